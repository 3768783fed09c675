/*
 * Second registration step, where the user edits a fare table: each row pairs a distance, a price,
 * a distance unit and a currency. The rows live in priceContainer. The "less than" rows come
 * first, and after them sit three fixed tail children, of which the second-to-last is the "larger
 * than" row. addPriceRow and removePriceRow insert and drop rows just in front of that tail and
 * keep the prices list in step. onCreate loads or restores the currency list and spinner
 * positions, and onCreateView wires the layout. In update mode, onResume refills the rows from the
 * selected driver's saved tiers.
 */
package dvms.easygo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import dvms.easygo.ActivityDriverReg;
import dvms.easygo.R;
import adapter.SpinnerAdapter;
import dvms.easygo.crypto.EasyGoDao;
import dvms.easygo.model.AppData;
import dvms.easygo.model.Driver;
import dvms.easygo.model.FareTier;
import dvms.easygo.util.AppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FragmentRegTwo extends Fragment
{
	/**
	 * Host activity, taken in onCreate; it supplies the inflater, the update mode and the context
	 * for dp conversion.
	 */
	ActivityDriverReg activity;
	AppData appData;
	/**
	 * Comes from AppData; after a restore, a new EasyGoDao is built if AppData returned none.
	 */
	private EasyGoDao database;
	/**
	 * Currency names, sorted in onCreateView; posCurrency and every currency spinner position
	 * index into this sorted order, and the list is saved across recreation.
	 */
	List<String> currencies;
	/**
	 * Copied from the activity on each resume, and saved and restored with the instance state.
	 */
	boolean updateFlag = false;
	List<FareTier> tiers;
	/**
	 * One FareTier per price row. Rows added by hand append a blank tier. In update mode, index 0
	 * holds the tier of the larger-than row and the rest follow in row order, so the tail entry
	 * always belongs to the last inserted row.
	 */
	private List prices;

	// add price
	private Button okButton;
	ImageView minusButton;
	private ImageView plusButton;
	LinearLayout priceContainer;
	/**
	 * Index of the default currency in the sorted list, used as the starting selection of every
	 * currency spinner; it stays 0 on a first start when the zipcode's currency is not found.
	 */
	int posCurrency = 0;
	/**
	 * Selection for the distance-unit spinner of new rows; in update mode it is taken from the
	 * first tier's kind.
	 */
	int posKm = 0;
	/**
	 * Only carried through the saved instance state in this class.
	 */
	private boolean runOnce = false;

	// ///////////////////////// Listener////////////////////////
	private View.OnClickListener okListener = new SubmitPricesClickListener(this);
	private View.OnClickListener plusListener = new AddPriceViewClickListener(this);
	private View.OnClickListener minusListener = new RemovePriceViewClickListener(
			this);
	private View.OnFocusChangeListener priceFocusListener = new PriceFormatFocusListener(
			this);
	private View.OnFocusChangeListener distanceFocusListener = new SmallTallCheckFocusListener(
			this);
	private AdapterView.OnItemSelectedListener unitSelectedListener = new CurrencySelectedListener(
			this);
	private AdapterView.OnItemSelectedListener distanceUnitListener = new DistanceUnitSelectedListener(
			this);

	/**
	 * Inserts a blank "less than" row just in front of the three tail children and appends a
	 * matching blank tier to prices. The new distance defaults to the previous row's value plus
	 * one, and the larger-than row gets the same value: with the previous row at 5, both the new
	 * row and the larger-than row show 6.
	 */
	final void addPriceRow()
	{
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the row has no layout params until addView gives it
		// default ones; that is why the margins are set only after the insert.
		View priceRow = inflater.inflate(R.layout.item_price_add, null);

		// Position in front of the tail. With the four base children this is 1, so the row lands
		// right after the first row and gets TAG_POS 2.
		int index = priceContainer.getChildCount() - 3;
		View previousRow = priceContainer.getChildAt(index - 1);
		EditText edDistance = (EditText) priceRow
				.findViewById(R.id.item_price_add_ed_distance);
		edDistance.setTag(R.id.TAG_POS, index + 1);
		edDistance.setTag(R.id.TAG_ID_PRICE, -1);
		edDistance.setOnFocusChangeListener(distanceFocusListener);
		edDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_less,
				0, 0, 0);
		if (previousRow != null)
		{

			EditText previousDistance = (EditText) previousRow
					.findViewById(R.id.item_price_add_ed_distance);
			previousDistance.setTag(R.id.TAG_ID_PRICE, -1);
			// An empty or non-numeric previous distance makes parseInt throw. The exception is
			// printed, the new row keeps an empty distance, and the larger-than row is left as it
			// was.
			try
			{
				int currentKm = Integer
						.parseInt(previousDistance.getText().toString());
				int nextKm = currentKm + 1;
				edDistance.setText(nextKm + "");
				EditText lastEdDistance = (EditText) priceContainer.getChildAt(
						priceContainer.getChildCount() - 2)
						.findViewById(R.id.item_price_add_ed_distance);
				lastEdDistance.setText(nextKm + "");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		EditText edPrice = (EditText) priceRow
				.findViewById(R.id.item_price_add_ed_price);
		edPrice.setOnFocusChangeListener(priceFocusListener);

		Spinner spDistance = (Spinner) priceRow
				.findViewById(R.id.item_price_add_spinner_unit_distance);
		spDistance.setOnItemSelectedListener(distanceUnitListener);
		spDistance.setSelection(posKm);

		// don vi tien te
		Spinner currency = (Spinner) priceRow
				.findViewById(R.id.item_price_add_unit);
		// Each added row gets its own adapter over the same currency list.
		SpinnerAdapter adapterCurrency = new SpinnerAdapter(activity, currencies);
		currency.setAdapter(adapterCurrency);
		currency.setSelection(posCurrency);
		currency.setOnItemSelectedListener(unitSelectedListener);

		priceContainer.addView(priceRow, index);
		// add into list of prices
		FareTier tier = new FareTier();
		// Tiers are appended in the same order as rows are inserted, which removePriceRow relies
		// on when it drops both tails together.
		prices.add(tier);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) priceRow
				.getLayoutParams();
		layoutParams.leftMargin = AppHelper.dpToPx(15.0F, activity);
		layoutParams.rightMargin = AppHelper.dpToPx(15.0F, activity);
		layoutParams.topMargin = AppHelper.dpToPx(15.0F, activity);
	}

	/**
	 * Wires the rows already in the inflated layout: the first row at index 0, the larger-than row
	 * at childCount - 2, and every less-than row from 0 to childCount - 4. That last loop also
	 * covers child 0, which is how the first row gets TAG_POS 1 and its price listener. All of
	 * these rows share one currency adapter and start with TAG_ID_PRICE -1, meaning no stored
	 * tier. onCreateView calls this after posCurrency is computed.
	 */
	private void initViews(View views)
	{
		okButton = (Button) views.findViewById(R.id.reg_two_btn_ok);
		okButton.setOnClickListener(okListener);

		priceContainer = (LinearLayout) views.findViewById(R.id.reg_two_li_price_add);
		// one adapter shared by all currency spinners
		SpinnerAdapter adapterCurrency;
		// first child
		{
			View viewFirst = priceContainer.getChildAt(0);

			EditText firstEdDistance = (EditText) viewFirst
					.findViewById(R.id.item_price_add_ed_distance);
			firstEdDistance.setTag(R.id.TAG_ID_PRICE, -1);
			firstEdDistance.setOnFocusChangeListener(distanceFocusListener);
			// distancetUnit

			Spinner spFirstUnitDistance = (Spinner) viewFirst
					.findViewById(R.id.item_price_add_spinner_unit_distance);
			spFirstUnitDistance.setOnItemSelectedListener(distanceUnitListener);
			spFirstUnitDistance.setSelection(posKm);

			Spinner spFirstUnit = (Spinner) viewFirst
					.findViewById(R.id.item_price_add_unit);
			adapterCurrency = new SpinnerAdapter(activity,
					currencies);
			spFirstUnit.setAdapter(adapterCurrency);
			spFirstUnit.setSelection(posCurrency);
			firstEdDistance.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_less, 0, 0, 0);

			spFirstUnit.setOnItemSelectedListener(unitSelectedListener);
		}
		// last child
		{
			// The larger-than row is the only one with TAG_POS 0 and the "larger" icon, and its
			// distance is cleared.
			View viewLast = priceContainer.getChildAt(priceContainer.getChildCount() - 2);

			EditText lastEdDistance = (EditText) viewLast
					.findViewById(R.id.item_price_add_ed_distance);
			lastEdDistance.setTag(R.id.TAG_POS, 0);
			lastEdDistance.setTag(R.id.TAG_ID_PRICE, -1);
			lastEdDistance.setText("");
			lastEdDistance.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_larger, 0, 0, 0);

			EditText edPrice = (EditText) viewLast
					.findViewById(R.id.item_price_add_ed_price);
			edPrice.setOnFocusChangeListener(priceFocusListener);
			edPrice.setTag(R.id.TAG_ID_PRICE, -1);

			// distance unit
			Spinner spinnerDis = (Spinner) viewLast
					.findViewById(R.id.item_price_add_spinner_unit_distance);
			spinnerDis.setOnItemSelectedListener(distanceUnitListener);

			Spinner spLastUnit = (Spinner) viewLast
					.findViewById(R.id.item_price_add_unit);
			spLastUnit.setAdapter(adapterCurrency);
			spLastUnit.setSelection(posCurrency);
			spLastUnit.setOnItemSelectedListener(unitSelectedListener);
		}
		// center child
		for (int i = 0; i < priceContainer.getChildCount() - 3; i++)
		{
			View viewLast = priceContainer.getChildAt(i);

			EditText lastEdDistance = (EditText) viewLast
					.findViewById(R.id.item_price_add_ed_distance);
			lastEdDistance.setOnFocusChangeListener(distanceFocusListener);
			lastEdDistance.setTag(R.id.TAG_POS, i + 1);
			lastEdDistance.setTag(R.id.TAG_ID_PRICE, -1);

			// prices
			EditText edPrice = (EditText) viewLast
					.findViewById(R.id.item_price_add_ed_price);
			edPrice.setOnFocusChangeListener(priceFocusListener);

			Spinner spinnerDis = (Spinner) viewLast
					.findViewById(R.id.item_price_add_spinner_unit_distance);
			spinnerDis.setOnItemSelectedListener(distanceUnitListener);

			Spinner spLastUnit = (Spinner) viewLast
					.findViewById(R.id.item_price_add_unit);
			spLastUnit.setAdapter(adapterCurrency);
			spLastUnit.setSelection(posCurrency);
			spLastUnit.setOnItemSelectedListener(unitSelectedListener);
		}

		// plus minus
		plusButton = (ImageView) views.findViewById(R.id.reg_two_img_plus);
		plusButton.setOnClickListener(plusListener);

		minusButton = (ImageView) views.findViewById(R.id.reg_two_img_minus);
		minusButton.setOnClickListener(minusListener);

		AppHelper.logInfo("li co " + priceContainer.getChildCount() + " thang con");

	}

	/**
	 * Drops the last less-than row, the child just before the three tail children, together with
	 * the last tier in prices. It then copies the distance of the row that is now last into the
	 * larger-than row. With rows at 2, 5 and 8 km, removing the 8 row leaves the larger-than row
	 * showing 5.
	 */
	final void removePriceRow()
	{
		priceContainer.removeViewAt(priceContainer.getChildCount() - 4);
		prices.remove(prices.size() - 1);// remove tail

		View farBefore = priceContainer
				.getChildAt(priceContainer.getChildCount() - 4);
		// after view tail will be same far before view
		EditText edFar = (EditText) farBefore
				.findViewById(R.id.item_price_add_ed_distance);
		AppHelper.logError("Ed.gettext(" + edFar.getText().toString() + ")");
		View after = priceContainer
				.getChildAt(priceContainer.getChildCount() - 2);
		EditText edAfter = (EditText) after
				.findViewById(R.id.item_price_add_ed_distance);
		if (edFar != null && edAfter != null)
			edAfter.setText(edFar.getText().toString());
	}

	/**
	 * Sorts currencies, then finds the currency for the app's zipcode and stores its index in
	 * posCurrency before initViews applies it to every spinner. If nothing matches, posCurrency
	 * keeps its earlier value: 0 on a first start, or the restored one.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View views = inflater.inflate(R.layout.layout_fragment_two, container,
				false);

		Collections.sort(currencies);
		AppHelper.logError("listcurrency = " + currencies.size());
		AppHelper.logError("app.getCountryCode ["
				+ appData.getZipcode() + "]");

		String currency = database.findCurrencyByZipcode(appData
				.getZipcode());
		AppHelper.logInfo("currency lay tu country code " + currency);
		for (int i = 0; i < currencies.size(); i++)
		{
			if(currency.equals(currencies.get(i)))
			{
				posCurrency = i;
				break;
			}
		}
		initViews(views);
		return views;
	}

	/**
	 * On recreation, restores the currency list and spinner positions from the bundle keys written
	 * in onSaveInstanceState, so the two sets of keys must stay in step. On a first start, the
	 * list comes from the database.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		activity = (ActivityDriverReg) getActivity();
		appData = (AppData) activity.getApplicationContext();
		database = appData.getDao();

		if (savedInstanceState != null)
		{
			currencies = savedInstanceState.getStringArrayList("key");
			if (database == null)
			{
				database = new EasyGoDao(getActivity());
			}
			runOnce = savedInstanceState.getBoolean("runonce");
			posCurrency = savedInstanceState.getInt("posCurrency");
			posKm = savedInstanceState.getInt("posKm");
			updateFlag = savedInstanceState.getBoolean("flagUpdate");
		} else
		{
			currencies = database.getCurrencies();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The cast requires the list to be an ArrayList at runtime; the key names match those read
		// back in onCreate.
		outState.putStringArrayList("key", (ArrayList<String>) currencies);
		outState.putBoolean("runonce", runOnce);
		outState.putInt("posCurrency", posCurrency);
		outState.putInt("posKm", posKm);
		outState.putBoolean("flagUpdate", updateFlag);
	}

	/**
	 * In update mode with more than one saved tier, rebuilds prices and the rows. Tiers are sorted
	 * by FareTier.kmOrder; the last goes to the larger-than row and prices[0], the first to the
	 * first row and prices[1], and the rest to newly inserted rows. Example: saved tiers of 10, 2
	 * and 5 km sort to 2, 5, 10 and give prices [10, 2, 5]. The larger-than row shows 10, the
	 * first row 2, and one inserted row 5. The size > 1 check is what makes prices.get(1) exist.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// Kept across resumes: it holds one tier per row added on screen, and the rows stay.
		if (this.prices == null) this.prices = new ArrayList();
		Driver driver = appData.getSelectedDriver();
		updateFlag = activity.isUpdate();
		if (updateFlag && driver.getFareTiers() != null
				&& driver.getFareTiers().size() > 1)
		{
			AppHelper.logError("Driver id =" + driver.getDriverId());

			if (driver.getDriverId() > -1)
			{
				List list = driver.getFareTiers();

				// Sorts the driver's own list in place.
				Collections.sort(list, FareTier.kmOrder);

				FareTier lastPrice = (FareTier) list.get(list.size() - 1);

				// The rows are rebuilt from the saved tiers below, so the list starts again too.
				prices.clear();
				prices.add(lastPrice);
				for (int i = 0; i < list.size() - 1; i++)
				{
					FareTier tier = (FareTier) list.get(i);
					prices.add(tier);
				}
				AppHelper.logError("list price size = " + prices.size());

				AppHelper.logDebug("-=-=-=-=-=-=-=-=-=-=-=-");
				AppHelper.logInfo(lastPrice.getTierId() + "");
				AppHelper.logInfo(lastPrice.getTitleCode() + "");
				AppHelper.logInfo(lastPrice.getDistanceKm() + "");
				AppHelper.logInfo(lastPrice.getPrice() + "");
				AppHelper.logInfo(lastPrice.getKind() + "");
				AppHelper.logDebug("-=-=-=-=-=-=-=-=-=-=-=-");

				// add into last view price list
				View viewLast = priceContainer.getChildAt(priceContainer.getChildCount() - 2);

				EditText lastEdDistance = (EditText) viewLast
						.findViewById(R.id.item_price_add_ed_distance);
				// The stored tier id replaces the -1 that initViews put in the tag.
				lastEdDistance.setTag(R.id.TAG_ID_PRICE, lastPrice.getTierId());
				lastEdDistance.setTag(R.id.TAG_POS, 0);
				lastEdDistance.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_larger, 0, 0, 0);
				lastEdDistance.refreshDrawableState();
				lastEdDistance.invalidate();
				EditText edPrice = (EditText) viewLast
						.findViewById(R.id.item_price_add_ed_price);
				// distance km
				Spinner lastSpinnerDis = (Spinner) viewLast
						.findViewById(R.id.item_price_add_spinner_unit_distance);
				lastSpinnerDis
						.setOnItemSelectedListener(distanceUnitListener);
				// The tier's kind is used directly as the distance-unit spinner position.
				lastSpinnerDis.setSelection(lastPrice.getKind());
				// add currency
				Spinner unitSpinner = (Spinner) viewLast
						.findViewById(R.id.item_price_add_unit);
				unitSpinner.setOnItemSelectedListener(unitSelectedListener);
				// Selects the tier's currency by name; if the name is absent, the spinner keeps
				// its earlier selection.
				for (int i = 0; i < currencies.size(); i++)
				{
					String currencyName = currencies.get(i);
					// value of currency
					if (lastPrice.getCurrency().equals(currencyName))
					{
						unitSpinner.setSelection(i);
						break;
					}
				}

				edPrice.setOnFocusChangeListener(priceFocusListener);
				AppHelper.logInfo(lastPrice.getDistanceKm() + "");
				AppHelper.logInfo(lastPrice.getPrice() + "");
				lastEdDistance.setText(lastPrice.getDistanceKm() + "");
				edPrice.setText(AppHelper.formatPrice(lastPrice.getPrice())
						+ "");

				// first child of place
				{
					View viewFirst = priceContainer.getChildAt(0);
					FareTier firstItem = (FareTier) prices.get(1);

					EditText firstEdDistance = (EditText) viewFirst
							.findViewById(R.id.item_price_add_ed_distance);
					firstEdDistance.setTag(R.id.TAG_POS, 1);
					firstEdDistance.setOnFocusChangeListener(distanceFocusListener);
					firstEdDistance.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_less, 0, 0, 0);
					firstEdDistance.refreshDrawableState();
					firstEdDistance.invalidate();
					EditText firstPriceEdit = (EditText) viewFirst
							.findViewById(R.id.item_price_add_ed_price);
					firstPriceEdit.setOnFocusChangeListener(priceFocusListener);
					firstEdDistance.setText(firstItem.getDistanceKm() + "");
					firstEdDistance.setTag(R.id.TAG_ID_PRICE,
							firstItem.getTierId());
					firstPriceEdit.setText(AppHelper.formatPrice(firstItem
							.getPrice()) + "");

					// distance right
					Spinner spinnerDis = (Spinner) viewFirst
							.findViewById(R.id.item_price_add_spinner_unit_distance);
					spinnerDis.setSelection(firstItem.getKind());
					// Rows added later by hand take the first tier's distance unit.
					this.posKm = firstItem.getKind();
					spinnerDis.setOnItemSelectedListener(distanceUnitListener);

					Spinner firstUnitSpinner = (Spinner) viewFirst
							.findViewById(R.id.item_price_add_unit);
					firstUnitSpinner.setOnItemSelectedListener(unitSelectedListener);
					// Starts on the default currency, then switches to the tier's own currency
					// when its name is found.
					firstUnitSpinner.setSelection(posCurrency);
					for (int i = 0; i < currencies.size(); i++)
					{
						String currencyName = currencies.get(i);
						// value of currency
						if (firstItem.getCurrency().equals(currencyName))
						{
							firstUnitSpinner.setSelection(i);
							break;
						}
					}
				}

				// Clears inserted rows by repeatedly removing child 1, the row after the first. It
				// stops when the count drops to 4, the first row plus the three tail children,
				// before the saved tiers are inserted again.
				if (priceContainer.getChildCount() > 4)
				{
					// refresh views
					AppHelper.logError("li child count "
							+ priceContainer.getChildCount());
					for (int i = 0; i < priceContainer.getChildCount() - 1; i++)
					{
						priceContainer.removeViewAt(1);

						if (priceContainer.getChildCount() == 4)
						{
							break;
						}
					}
					AppHelper.logError("li child count da~ xoa"
							+ priceContainer.getChildCount());
				}
				Iterator it = prices.iterator();
				while (it.hasNext())
				{
					FareTier tier = (FareTier) it.next();
					AppHelper.logError("KM +" + tier.getDistanceKm());
				}

				// Starts at 2 because prices[0] and prices[1] already fill the larger-than row and
				// the first row. Each further tier is inserted in front of the tail, so the rows
				// follow ascending order with TAG_POS 2, 3 and so on.
				for (int i = 2; i < prices.size(); i++)
				{
					LayoutInflater inflater = (LayoutInflater) activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					FareTier priceItem = (FareTier) prices.get(i);

					View priceRow = inflater
							.inflate(R.layout.item_price_add, null);
					int index = priceContainer.getChildCount() - 3;

					priceContainer.addView(priceRow, index);
					// information of price
					EditText edDistance = (EditText) priceRow
							.findViewById(R.id.item_price_add_ed_distance);
					edDistance.setOnFocusChangeListener(distanceFocusListener);
					edDistance.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_less, 0, 0, 0);
					edDistance.setTag(R.id.TAG_POS, index + 1);
					EditText edPriceValue = (EditText) priceRow
							.findViewById(R.id.item_price_add_ed_price);
					edPriceValue.setOnFocusChangeListener(priceFocusListener);
					edDistance
							.setTag(R.id.TAG_ID_PRICE, priceItem.getTierId());

					edDistance.setText(priceItem.getDistanceKm() + "");
					edPriceValue.setText(AppHelper.formatPrice(priceItem
							.getPrice()) + "");

					// right distance in km
					Spinner spinnerDis = (Spinner) priceRow
							.findViewById(R.id.item_price_add_spinner_unit_distance);
					spinnerDis.setOnItemSelectedListener(distanceUnitListener);
					spinnerDis.setSelection(priceItem.getKind());
					// unit on price
					unitSpinner = (Spinner) priceRow
							.findViewById(R.id.item_price_add_unit);
					// Unlike in initViews, each rebuilt row gets its own adapter.
					SpinnerAdapter adapterCurrency = new SpinnerAdapter(
							activity, currencies);
					unitSpinner.setAdapter(adapterCurrency);
					unitSpinner.setOnItemSelectedListener(unitSelectedListener);
					unitSpinner.setSelection(posCurrency);
					for (int j = 0; j < currencies.size(); j++)
					{
						String currencyName = currencies.get(j);
						// value of currency
						if (priceItem.getCurrency().equals(currencyName))
						{
							unitSpinner.setSelection(j);
							break;
						}
					}

					// The params exist only after addView, as in addPriceRow.
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) priceRow
							.getLayoutParams();
					layoutParams.leftMargin = AppHelper.dpToPx(15.0F, activity);
					layoutParams.rightMargin = AppHelper.dpToPx(15.0F, activity);
					layoutParams.topMargin = AppHelper.dpToPx(15.0F, activity);

				}

			}
		}

	}

}
