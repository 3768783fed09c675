/*
 * Builds the screen where a driver enters tiered fares. Each row in priceContainer has a distance
 * field, a distance-unit spinner, a price field and a currency spinner, and priceList holds one
 * FareTier per row. onCreate loads the currency list and the zip code's default currency from the
 * DAO before initViews, because initViews fills every currency spinner from them. It then either
 * seeds two new tiers or, in update mode, sorts the selected driver's saved tiers and writes them
 * into the rows, inflating extra rows as needed. addPriceRow and removePriceRow change rows and
 * priceList together, always at their ends. The plus, minus, focus, spinner and OK handlers are
 * separate listener classes built with this activity.
 */
package dvms.easygo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import adapter.SpinnerAdapter;
import dvms.easygo.crypto.EasyGoDao;
import dvms.easygo.util.AppHelper;
import dvms.easygo.model.AppData;
import dvms.easygo.model.Driver;
import dvms.easygo.model.FareTier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityDriverPrice extends AppCompatActivity {
    LinearLayout priceContainer;
    Button btnOk;
    ImageView btnMinus;
    ImageView btnPlus;

    AppData appData;

    /**
     * Kept in step with the rows: addPriceRow appends one FareTier and removePriceRow drops the
     * last one.
     */
    List priceList;
    List<FareTier> tiers;
    List<String> currencies;

    /**
     * Position of the zip code's currency in currencies. It stays 0 when no entry matches, so the
     * spinners then show the first currency.
     */
    int currencyIndex = 0;
    /**
     * Distance-unit selection for rows made later by addPriceRow. In update mode onCreate sets it
     * from the first saved row's tier.
     */
    int unitIndex = 0;
    boolean isUpdate = false;
    /**
     * Distance given to the first default tier when no saved tiers are loaded.
     */
    int defaultValue = 10;

    /**
     * Sets up the rows already in the layout. Rows are the children before the last three. The
     * child two from the end is the open-ended row, drawn with ic_larger and tagged TAG_POS 0, and
     * the loop below gives the earlier children TAG_POS 1, 2 and so on. This must run after
     * currencies and currencyIndex are set, because each currency spinner gets an adapter over
     * currencies and then selects currencyIndex.
     */
    private void initViews() {
        btnOk = (Button) findViewById(R.id.reg_two_btn_ok);
        btnOk.setOnClickListener(okListener);
        priceContainer = (LinearLayout) findViewById(R.id.reg_two_li_price_add);

        // Child 0 gets ic_less and unitIndex here. Its TAG_POS and its price focus listener come
        // from the loop below, which starts at i = 0.
        View view = priceContainer.getChildAt(0);
        EditText edDistance = (EditText) view.findViewById(R.id.item_price_add_ed_distance);
        Spinner spiDistanceUnit = (Spinner) view.findViewById(R.id.item_price_add_spinner_unit_distance);
        spiDistanceUnit.setOnItemSelectedListener(distanceSelectedListener);
        spiDistanceUnit.setSelection(unitIndex);

        Spinner spinner = (Spinner) view.findViewById(R.id.item_price_add_unit);
        // One adapter is shared by every currency spinner set up in this method. addPriceRow
        // builds its own adapter.
        SpinnerAdapter adapter = new SpinnerAdapter(this, currencies);
        spinner.setAdapter(adapter);
        spinner.setSelection(currencyIndex);

        edDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_less, 0, 0, 0);
        spinner.setOnItemSelectedListener(unitSelectedListener);

        // Its distance text is cleared, and TAG_POS 0 sets it apart from the numbered rows, which
        // start at 1.
        view = priceContainer.getChildAt(priceContainer.getChildCount() - 2);
        edDistance = (EditText) view.findViewById(R.id.item_price_add_ed_distance);
        edDistance.setTag(R.id.TAG_POS, 0);
        edDistance.setText("");
        edDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_larger, 0, 0, 0);
        EditText eText = (EditText) view.findViewById(R.id.item_price_add_ed_price);
        eText.setOnFocusChangeListener(focusListener);

        spiDistanceUnit = (Spinner) view.findViewById(R.id.item_price_add_spinner_unit_distance);
        spiDistanceUnit.setOnItemSelectedListener(distanceSelectedListener);

        spinner = (Spinner) view.findViewById(R.id.item_price_add_unit);
        spinner.setAdapter(adapter);
        spinner.setSelection(currencyIndex);
        spinner.setOnItemSelectedListener(unitSelectedListener);


        // The loop stops before the child three from the end, which is not set up as a row. With
        // four children only i = 0 runs, so child 0 gets TAG_POS 1.
        for (int i = 0; i < priceContainer.getChildCount() - 3; i++) {
            view = priceContainer.getChildAt(i);
            edDistance = (EditText) view.findViewById(R.id.item_price_add_ed_distance);
            edDistance.setTag(R.id.TAG_POS, i + 1);

            eText = (EditText) view.findViewById(R.id.item_price_add_ed_price);
            eText.setOnFocusChangeListener(focusListener);

            spiDistanceUnit = (Spinner) view.findViewById(R.id.item_price_add_spinner_unit_distance);
            spiDistanceUnit.setOnItemSelectedListener(distanceSelectedListener);

            spinner = (Spinner) view.findViewById(R.id.item_price_add_unit);
            spinner.setAdapter(adapter);
            spinner.setSelection(currencyIndex);
            spinner.setOnItemSelectedListener(unitSelectedListener);
        }

        btnPlus = (ImageView) findViewById(R.id.reg_two_img_plus);
        btnPlus.setOnClickListener(plusListener);
        btnMinus = (ImageView) findViewById(R.id.reg_two_img_minus);
        btnMinus.setOnClickListener(minusListener);

        AppHelper.logInfo("li co " + priceContainer.getChildCount() + " thang con");
    }

    /**
     * Inserts a new row just before the child three from the end, so it lands after the existing
     * numbered rows, and appends a blank FareTier to priceList. Example: with 4 children and a
     * priceList of size 2, index is 1, the new row gets TAG_POS 2, and the new tier also sits at
     * priceList index 2.
     */
    final void addPriceRow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated with no parent, so it has no layout params until addView gives it
        // the container's default LinearLayout params. The cast further down depends on addView
        // running first.
        View view = inflater.inflate(R.layout.item_price_add, null);
        int index = priceContainer.getChildCount() - 3;
        EditText edDistance = (EditText) view.findViewById(R.id.item_price_add_ed_distance);
        edDistance.setTag(R.id.TAG_POS, index + 1);
        edDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_less, 0, 0, 0);
        EditText eText = (EditText) view.findViewById(R.id.item_price_add_ed_price);
        eText.setOnFocusChangeListener(focusListener);

        Spinner spiDistanceUnit = (Spinner) view.findViewById(R.id.item_price_add_spinner_unit_distance);
        spiDistanceUnit.setOnItemSelectedListener(distanceSelectedListener);
        spiDistanceUnit.setSelection(unitIndex);

        Spinner spinner = (Spinner) view.findViewById(R.id.item_price_add_unit);
        SpinnerAdapter adapter = new SpinnerAdapter(this, currencies);
        spinner.setAdapter(adapter);
        spinner.setSelection(currencyIndex);
        spinner.setOnItemSelectedListener(unitSelectedListener);

        priceContainer.addView(view, index);
        FareTier price = new FareTier();
        priceList.add(price);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = AppHelper.dpToPx(15.0F, this);
        params.rightMargin = AppHelper.dpToPx(15.0F, this);
        params.topMargin = AppHelper.dpToPx(15.0F, this);
    }

    /**
     * Removes the row four from the end, which is the row addPriceRow inserted most recently, and
     * the last tier in priceList. With only four children that index would be 0, the first row,
     * and onCreate disables the minus button at that count.
     */
    final void removePriceRow() {
        priceContainer.removeViewAt(priceContainer.getChildCount() - 4);

        priceList.remove(priceList.size() - 1);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_two);
        appData = (AppData) getApplicationContext();
        // currencies and currencyIndex are set before initViews, which reads both.
        EasyGoDao dao = appData.getDao();
        currencies = dao.getCurrencies();
        AppHelper.logError("listcurrency = " + currencies.size());
        AppHelper.logError("app.getZipCode [" + appData.getZipcode() + "]");
        // The result is compared with equals below, so the lookup must return a non-null string.
        String default_currency = dao.findCurrencyByZipcode(appData.getZipcode());
        AppHelper.logInfo("currency lay tu Zip code " + default_currency);
        for (int i = 0; i < currencies.size(); i++) {
            if (default_currency.equals(currencies.get(i))) {
                currencyIndex = i;
                break;
            }
        }
        initViews();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(0);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_actionbar));

        Intent intent = getIntent();
        // The intent must carry this bundle. If the flagUpdate key is missing, getBoolean reads it
        // as false.
        Bundle bundle = intent.getBundleExtra("packagebundle");
        isUpdate = bundle.getBoolean("flagUpdate");

        AppHelper.logInfo("flagUpdate khi nhan = " + isUpdate);

        priceList = new ArrayList<FareTier>();
        Driver driver = appData.getSelectedDriver();
        // This branch seeds priceList when not updating, or when the driver has at most one saved
        // tier. Index 0 gets a tier with title code 1 and distance defaultValue, and index 1 gets
        // a blank tier. The rows keep the blank values set by initViews.
        if (!isUpdate || driver.getFareTiers() == null || driver.getFareTiers().size() <= 1) {
            FareTier priceAdd = new FareTier();
            priceAdd.setTitleCode(1);
            priceAdd.setDistanceKm(defaultValue);
            FareTier priceMax = new FareTier();
            priceList.add(priceAdd);
            priceList.add(priceMax);
        } else {
            actionBar.setTitle(R.string.title_update);
            AppHelper.logError("Driver id =" + driver.getDriverId());
            // priceList starts empty again. If the driver id is below 0 it stays empty and the
            // rows keep their blank state.
            priceList = new ArrayList<FareTier>();
            if (driver.getDriverId() > -1) {

                List savedTiers = driver.getFareTiers();
                // Sorts the driver's own list in place. After sorting, the last element goes to
                // priceList index 0 and the rest follow in order, so saved tiers [a, b, c, d]
                // become [d, a, b, c].
                Collections.sort(savedTiers, FareTier.kmOrder);
                FareTier price = (FareTier) savedTiers.get(savedTiers.size() - 1);
                priceList.add(price);
                for (int i = 0; i < savedTiers.size() - 1; i++) {
                    priceList.add((FareTier) savedTiers.get(i));
                }
                AppHelper.logError("list price size = " + priceList.size());

                AppHelper.logDebug("-=-=-=-=-=-=-=-=-=-=-=-");

                AppHelper.logInfo(price.getTierId() + "");

                AppHelper.logInfo(price.getTitleCode() + "");

                AppHelper.logInfo(price.getDistanceKm() + "");

                AppHelper.logInfo(price.getPrice() + "");

                AppHelper.logInfo(price.getKind() + "");

                AppHelper.logDebug("-=-=-=-=-=-=-=-=-=-=-=-");

                // The row two from the end shows priceList index 0 and keeps TAG_POS 0. Its tier
                // id is stored under TAG_ID_PRICE.
                View view = priceContainer.getChildAt(priceContainer.getChildCount() - 2);
                EditText edDistance = (EditText) view.findViewById(R.id.item_price_add_ed_distance);
                edDistance.setTag(R.id.TAG_ID_PRICE, price.getTierId());
                edDistance.setTag(R.id.TAG_POS, 0);
                edDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_larger, 0, 0, 0);
                edDistance.refreshDrawableState();
                edDistance.invalidate();

                EditText edPrice = (EditText) view.findViewById(R.id.item_price_add_ed_price);
                Spinner spiDistanceUnit = (Spinner) view.findViewById(R.id.item_price_add_spinner_unit_distance);
                spiDistanceUnit.setOnItemSelectedListener(distanceSelectedListener);
                spiDistanceUnit.setSelection(price.getKind());

                // This spinner's adapter was set in initViews. It keeps its earlier selection if
                // the currency is not in currencies.
                Spinner spinner = (Spinner) view.findViewById(R.id.item_price_add_unit);
                spinner.setOnItemSelectedListener(unitSelectedListener);
                for (int k = 0; k < currencies.size(); k++) {
                    if (price.getCurrency().equals(currencies.get(k))) {
                        spinner.setSelection(k);
                        break;
                    }
                }
                edPrice.setOnFocusChangeListener(focusListener);

                AppHelper.logInfo(price.getDistanceKm() + "");
                AppHelper.logInfo(price.getPrice() + "");
                edDistance.setText(price.getDistanceKm() + "");
                edPrice.setText(AppHelper.formatPrice(price.getPrice()) + "");
                // Child 0 shows priceList index 1 and is tagged TAG_POS 1.
                view = priceContainer.getChildAt(0);
                FareTier firstRowTier = (FareTier) priceList.get(1);
                edDistance = (EditText) view.findViewById(R.id.item_price_add_ed_distance);
                edDistance.setTag(R.id.TAG_POS, 1);
                edDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_less, 0, 0, 0);
                edDistance.refreshDrawableState();
                edDistance.invalidate();

                EditText eText = (EditText) view.findViewById(R.id.item_price_add_ed_price);
                eText.setOnFocusChangeListener(focusListener);
                edDistance.setText(firstRowTier.getDistanceKm() + "");
                edDistance.setTag(R.id.TAG_ID_PRICE, firstRowTier.getTierId());
                eText.setText(AppHelper.formatPrice(firstRowTier.getPrice()) + "");
                spiDistanceUnit = (Spinner) view.findViewById(R.id.item_price_add_spinner_unit_distance);
                spiDistanceUnit.setSelection(firstRowTier.getKind());
                // Rows added later with addPriceRow start with this distance unit.
                unitIndex = firstRowTier.getKind();
                spiDistanceUnit.setOnItemSelectedListener(distanceSelectedListener);
                spinner = (Spinner) view.findViewById(R.id.item_price_add_unit);
                spinner.setOnItemSelectedListener(unitSelectedListener);
                // Falls back to the default currency before trying to match the tier's currency.
                spinner.setSelection(currencyIndex);

                for (int k = 0; k < currencies.size(); k++) {
                    if (firstRowTier.getCurrency().equals(currencies.get(k))) {
                        spinner.setSelection(k);
                        break;
                    }
                }
                // Each remaining tier gets a freshly inflated row, inserted before the child three
                // from the end. Tracing four saved tiers and four children: priceList index 2 gets
                // insert index 1 and TAG_POS 2, then index 3 gets insert index 2 and TAG_POS 3, so
                // each TAG_POS matches its priceList index.
                for (int i = 2; i < priceList.size(); i++) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    FareTier fareTier = (FareTier) priceList.get(i);
                    View itemView = inflater.inflate(R.layout.item_price_add, null);
                    int index = priceContainer.getChildCount() - 3;
                    // The row is added before its params are read below, so getLayoutParams
                    // returns the container's LinearLayout params.
                    priceContainer.addView(itemView, index);
                    EditText edDistanceValue = (EditText) itemView.findViewById(R.id.item_price_add_ed_distance);
                    edDistanceValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_less, 0, 0, 0);
                    edDistanceValue.setTag(R.id.TAG_POS, index + 1);
                    EditText eTextValue = (EditText) itemView.findViewById(R.id.item_price_add_ed_price);
                    eTextValue.setOnFocusChangeListener(focusListener);

                    edDistanceValue.setTag(R.id.TAG_ID_PRICE, fareTier.getTierId());
                    edDistanceValue.setText(fareTier.getDistanceKm() + "");
                    eTextValue.setText(AppHelper.formatPrice(fareTier.getPrice()) + "");

                    Spinner spiDistance = (Spinner) itemView.findViewById(R.id.item_price_add_spinner_unit_distance);
                    spiDistance.setOnItemSelectedListener(distanceSelectedListener);
                    spiDistance.setSelection(fareTier.getKind());

                    Spinner spin = (Spinner) itemView.findViewById(R.id.item_price_add_unit);
                    spin.setOnItemSelectedListener(unitSelectedListener);
                    spin.setSelection(currencyIndex);
                    for (int k = 0; k < currencies.size(); k++) {
                        if (fareTier.getCurrency().equals(currencies.get(k))) {
                            spin.setSelection(k);
                            break;
                        }
                    }

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                    params.leftMargin = AppHelper.dpToPx(15.0F, this);
                    params.rightMargin = AppHelper.dpToPx(15.0F, this);
                    params.topMargin = AppHelper.dpToPx(15.0F, this);
                }
            }
        }
        // Four children means no rows were added, so the minus button starts disabled; otherwise
        // removePriceRow would target child 0.
        if (priceContainer.getChildCount() == 4) {
            btnMinus.setEnabled(false);
        }
    }

    /**
     * These fields are initialized when the activity is constructed, before onCreate, so the
     * listeners already exist when initViews and onCreate attach them. Each one receives this
     * activity.
     */
    AdapterView.OnItemSelectedListener unitSelectedListener = new CurrencySelectedListener(this);
    AdapterView.OnItemSelectedListener distanceSelectedListener = new DistanceUnitSelectedListener(this);
    View.OnFocusChangeListener focusListener = new PriceFocusChangeListener(this);
    View.OnClickListener plusListener = new AddViewClickListener(this);

    View.OnClickListener minusListener = new RemoveViewClickListener(this);
    View.OnClickListener okListener = new PriceSaveClickListener(this);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
