/*
 * Keeps the app's local SQLite store: an encrypted country list, a record of order, state and user
 * triples already seen, one row of reference-data version numbers, and suggestion tables for
 * vehicle makes, models, years, trims, vehicle types and companies. Construction has
 * DatabaseOpenHelper copy the bundled database from assets when none can be opened, then creates
 * the remaining tables and seeds version row 1. Most read methods open a connection through the
 * helper into the shared database field, walk a cursor, close it and close the helper before
 * returning. insertCountry and the insert and clear methods for suggestions use the field as it
 * stands, so a caller opens a writable connection, calls them, then calls closeDatabase. Country
 * name, zipcode, dial code and currency are stored as AES ciphertext blobs; reads pass each blob
 * through AesCipher.toHex, decrypt it, decode it as UTF-8 and trim it.
 */
package dvms.easygo.crypto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import dvms.easygo.model.CarTrim;
import dvms.easygo.model.ModelItem;
import dvms.easygo.model.NamedItem;
import dvms.easygo.model.Country;
import dvms.easygo.model.YearItem;
import dvms.easygo.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class EasyGoDao {
    /**
     * The single helper owns the connection; closeDatabase closes it, which also closes whatever
     * SQLiteDatabase it last handed out.
     */
    private DatabaseOpenHelper helper;
    boolean initialized = false;
    /**
     * Holds the most recently opened connection; each open call replaces it, and after
     * closeDatabase it still points at the closed database.
     */
    private SQLiteDatabase database;
    /**
     * Package-visible so DatabaseOpenHelper's onCreate and onUpgrade build the same table. Columns
     * are read by position (0 _id, 1 name, 2 zipcode, 3 code, 4 zone, 5 col_order, 6 col_currency)
     * in getCountry and getAllCountries, so reordering them breaks those reads.
     */
    static String countriesTableSql = "CREATE TABLE IF NOT EXISTS countries ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name BLOB NOT NULL, zipcode BLOB NOT NULL, code BLOB NOT NULL, zone TEXT, col_order INTEGER, col_currency BLOB NOT NULL );";
    static String tabOrderTableSql = "CREATE TABLE IF NOT EXISTS tab_order(_id INTEGER PRIMARY KEY AUTOINCREMENT, col_order INTEGER, col_state_order INTEGER, col_user INTEGER);";
    /**
     * Holds one row, _id 1, with four version numbers that getVersionData returns and
     * updateVersionData overwrites.
     */
    private static String versionDataTableSql = "CREATE TABLE IF NOT EXISTS tab_versiondata(_id INTEGER PRIMARY KEY, col_ver_country INTEGER, col_ver_vehicle INTEGER, col_ver_company INTEGER, col_ver_make INTEGER);";
    private static String suggestMakeTableSql = "CREATE TABLE IF NOT EXISTS tab_suggest_make(_id INTEGER PRIMARY KEY, col_make TEXT);";
    /**
     * The suggestion tables form a chain: col_make_id refers to a make _id, col_model_id to a
     * model _id and col_yearl_id to a year _id, which getModels, getYears and getTrims follow one
     * level at a time.
     */
    private static String suggestModelTableSql = "CREATE TABLE IF NOT EXISTS tab_suggest_model(_id INTEGER PRIMARY KEY, col_model TEXT, col_make_id INTEGER);";
    private static String suggestYearTableSql = "CREATE TABLE IF NOT EXISTS tab_suggest_year(_id INTEGER PRIMARY KEY, col_year TEXT, col_model_id INTEGER);";
    private static String suggestTrimTableSql = "CREATE TABLE IF NOT EXISTS tab_suggest_trim(_id INTEGER PRIMARY KEY, col_trim TEXT,col_yearl_id INTEGER);";
    private static String suggestVehicleTableSql = "CREATE TABLE IF NOT EXISTS tab_suggest_vehicle(_id INTEGER PRIMARY KEY, col_vec_type TEXT NOT NULL);";
    private static String suggestCompanyTableSql = "CREATE TABLE IF NOT EXISTS tab_suggest_company(_id INTEGER PRIMARY KEY, col_company TEXT NOT NULL);";

    /**
     * prepareDatabase must run before initTables. Creating tables first would create the file,
     * databaseExists would then report it present, and the asset copy would never happen. The
     * argument is the still-null field, which prepareDatabase does not read.
     */
    public EasyGoDao(Context context) {
        helper = new DatabaseOpenHelper(context);
        helper.prepareDatabase(database);
        initTables();
    }

    /**
     * The countries table is not created here; it comes from the copied asset database or from the
     * helper's onCreate. IF NOT EXISTS makes every later construction repeat these statements
     * harmlessly.
     */
    private void initTables() {
        openWritableDatabase();
        database.execSQL(tabOrderTableSql);
        database.execSQL(versionDataTableSql);
        database.execSQL(suggestVehicleTableSql);
        database.execSQL(suggestCompanyTableSql);
        database.execSQL(suggestMakeTableSql);
        database.execSQL(suggestModelTableSql);
        database.execSQL(suggestYearTableSql);
        database.execSQL(suggestTrimTableSql);
        // kiem tra neu chua co data  duoc tao ban dau
        String countsql = "SELECT COUNT(*) FROM tab_versiondata;";
        // The version row is seeded only when the table is empty, so versions saved through
        // updateVersionData survive later constructions. On a first run getVersionData then
        // returns [1, 0, 0, 0].
        Cursor cursor = database.rawQuery(countsql, null);
        if (cursor.moveToNext()) {
            if (cursor.getInt(0) == 0) {
                AppHelper.logError("DA che dc du liee *************************************************************");
                ContentValues values = new ContentValues();
                values.put("_id", 1);
                values.put("col_ver_country", 1);
                values.put("col_ver_vehicle", 0);
                values.put("col_ver_company", 0);
                values.put("col_ver_make", 0);
                database.insert("tab_versiondata", null, values);
            } else {// khong lam gi ca
                AppHelper.logError("khi next dc KHONG  che dc du liee *************************************************************");
            }

        } else {
            AppHelper.logError(" khong next dc KHONG che dc du liee *************************************************************");
        }
        cursor.close();
        closeDatabase();
    }

    // tra ve true neu order chua co trong tab_order
    public boolean isNewOrder(int idOrder, int stateOrder, int userid) {
        // Returns true only when no row matches all three values. After insertOrder(42, 2, 7),
        // isNewOrder(42, 2, 7) is false while isNewOrder(42, 3, 7) is still true. The string
        // arguments compare as numbers because the columns have INTEGER affinity.
        int ret = 1;
        openReadableDatabase();
        AppHelper.logError("idOrder[" + idOrder + "]  stateOrder[" + stateOrder
                + "] user[" + userid + "]");
        String sql = "Select _id from tab_order where col_order=? and col_state_order=? and col_user=?;";
        String[] args = new String[] { idOrder + "", stateOrder + "",
                userid + "" };
        Cursor cursor = database.rawQuery(sql, args);
        ret = cursor.getCount();
        cursor.close();
        closeDatabase();
        return ret <= 0;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. Nothing stops duplicate
     * triples, so callers check isNewOrder first.
     */
    public long insertOrder(int idOrder, int stateOrder, int userid) {
        long ret = 0;
        ContentValues values = new ContentValues();
        values.put("col_order", idOrder);
        values.put("col_state_order", stateOrder);
        values.put("col_user", userid);
        AppHelper.logError("Insert Tab Order ");
        AppHelper.logError("idorder[" + idOrder + "] - stateorder["
                + stateOrder + "] - uesid[" + userid + "]");
        openWritableDatabase();
        ret = database.insert("tab_order", null, values);
        closeDatabase();
        return ret;
    }

    // hien thong tin cua country
    public Country getCountry(int id) {
        // Returns null both when no row has this id and when any decryption or decoding fails. The
        // early return closes the cursor and connection itself. Column 6, the currency, is not
        // read, so the returned Country has no currency set.
        Country country = null;
        openReadableDatabase();
        String sql = "select * from countries where _id =?;";
        String[] args = new String[] { "" + id };
        Cursor cursor = database.rawQuery(sql, args);
        if (cursor.moveToNext()) {
            try {
                country = new Country();
                country.setId(id);
                AesCipher cipher = new AesCipher();
                // Each blob is turned into a hex string before decrypting, because decrypt takes
                // the hex form of the ciphertext.
                byte[] nameBlob = cipher
                        .decrypt(AesCipher.toHex(cursor.getBlob(1)));

                byte[] zipcodeBlob = cipher.decrypt(AesCipher.toHex(cursor
                        .getBlob(2)));

                byte[] codeBlob = cipher.decrypt(AesCipher.toHex(cursor
                        .getBlob(3)));

                String zone = cursor.getString(4);
                int order = cursor.getInt(5);
                String name = new String(nameBlob, "UTF-8");
                System.out.println("NAME " + name);

                country.setName(new String(nameBlob, "UTF-8").trim());
                country.setZipcode(new String(zipcodeBlob, "UTF-8").trim());
                country.setDialCode(new String(codeBlob, "UTF-8").trim());
                country.setZone(zone);
                country.setOrder(order);

            } catch (Exception ex) {
                ex.printStackTrace();
                cursor.close();
                closeDatabase();
                return null;
            }
        }
        cursor.close();
        closeDatabase();
        return country;

    }

    // insert thong tin country cua trep di
    public long insertCountry(Country country) {
        // Uses the database field without opening or closing it, so a writable connection must
        // already be open. Returns the row id, -1 when the insert fails, or 0 when an exception is
        // caught, for example a null field on the Country. Zone is stored as plain text so
        // getZones can sort and deduplicate it in SQL.
        long ret = 0;
        ContentValues values = new ContentValues();
        try {
            AesCipher cipher = new AesCipher();
            byte[] encryptedName = cipher.encrypt(country.getName().trim());

            byte[] encryptedCode = cipher.encrypt(country.getDialCode().trim());

            byte[] encryptedZipcode = cipher.encrypt(country.getZipcode()
                    .trim());
            byte[] encryptedCurrency = cipher.encrypt(country.getCurrency().trim());
            String zone = country.getZone().trim();
            values.put("name", encryptedName); // String name
            values.put("zone", zone);
            values.put("code", encryptedCode);
            values.put("zipcode", encryptedZipcode);
            values.put("col_order", country.getOrder());
            values.put("col_currency", encryptedCurrency);
            ret = database.insert("countries", null, values);
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return ret;

    }

    // xoa het cac tinh
    public int deleteCountries() {
        // Returns the number of rows removed; the table itself remains.
        int result = 0;
        openWritableDatabase();
        result = database.delete("countries", null, null);
        closeDatabase();
        return result;
    }

    /*
     * find country by Zipcode
     */

    public Country findCountryByZipcode(String zipcode) {
        // The zipcode is encrypted, so matching cannot happen in SQL: every row is decrypted and
        // compared in turn. The stored value is trimmed but the argument is not, and case is
        // ignored, so "ab1" matches a stored "AB1 ". Returns an empty Country when nothing
        // matches, and null if getCountry fails on the matched id. Rows that fail to decrypt are
        // skipped.
        Country result = new Country();
        AesCipher cipher = new AesCipher();
        openReadableDatabase();
        String sql = "select _id,zipcode from countries;";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {

            try {
                byte[] zipcodeBlob = cipher.decrypt(AesCipher.toHex(cursor
                        .getBlob(1)));
                String zipcodeFromDatabase = new String(zipcodeBlob, "UTF-8");
                System.out.println("da tim thay zipcode " + zipcodeFromDatabase);
                if (zipcode.equalsIgnoreCase(zipcodeFromDatabase.trim())) {
                    result = getCountry(cursor.getInt(0));
                    AppHelper.logError("country is  = ");
                    break;
                }

            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }
        cursor.close();
        closeDatabase();
        return result;
    }

    /**
     * Matches the same way as findCountryByZipcode and decrypts the currency only for the first
     * matching row. Returns an empty string when no row matches.
     */
    public String findCurrencyByZipcode(String zipcode) {
        String result = "";
        AesCipher cipher = new AesCipher();
        openReadableDatabase();
        String sql = "select col_currency,zipcode from countries;";
        Cursor cursor = database.rawQuery(sql, null);

        while (cursor.moveToNext()) {

            try {
                byte[] zipcodeBlob = cipher.decrypt(AesCipher.toHex(cursor
                        .getBlob(1)));
                String zipcodeFromDatabase = new String(zipcodeBlob, "UTF-8");
                if (zipcode.equalsIgnoreCase(zipcodeFromDatabase.trim())) {
                    byte[] currencyBlob = cipher.decrypt(AesCipher.toHex(cursor
                            .getBlob(0)));
                    result = new String(currencyBlob, "UTF-8").trim();
                    break;
                }

            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }
        cursor.close();
        closeDatabase();
        return result;
    }

    /*
     * lay zones
     */
    public List getZones() {
        // Zones are plain text, so DISTINCT and ORDER BY work on real values. A NULL zone comes
        // back as a null element, and SQLite sorts it first in ascending order.
        List result = new ArrayList();
        openReadableDatabase();
        String sql = "select distinct zone from countries order by zone asc;";
        Cursor cursor = database.rawQuery(sql, null);

        try {
            while (cursor.moveToNext()) {

                result.add(cursor.getString(0));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        cursor.close();
        closeDatabase();

        return result;

    }

    /*
     * lay tat zoen tinh
     */
    public List getAllCountries() {
        // Sorted by col_order. The inner catch skips only the row that fails, so one bad row does
        // not empty the list. The outer catch covers failures in creating the cipher or running
        // the query.
        List result = new ArrayList();

        openReadableDatabase();
        try {
            AesCipher cipher = new AesCipher();
            String sql = "select * from countries order by col_order asc;";
            Cursor cursor = database.rawQuery(sql, null);
            Country country = null;
            while (cursor.moveToNext()) {
                try {
                int id = cursor.getInt(0); // get id
                byte[] nameBlob = cipher.decrypt(AesCipher.toHex(cursor
                        .getBlob(1)));
                byte[] zipBlob = cipher.decrypt(AesCipher.toHex(cursor
                        .getBlob(2)));
                byte[] codeBlob = cipher.decrypt(AesCipher.toHex(cursor
                        .getBlob(3)));
                String zone = cursor.getString(4);
                int order = cursor.getInt(5);

                byte[] currencyBlob = cipher.decrypt(AesCipher.toHex(cursor
                        .getBlob(6)));

                country = new Country();
                country.setId(id);
                country
                        .setName(new String(nameBlob, "UTF-8").trim());
                country.setDialCode(new String(codeBlob,
                        "UTF-8").trim());
                country.setZipcode(new String(zipBlob, "UTF-8").trim());
                country.setZone(zone);
                country.setOrder(order);
                // currency
                country.setCurrency(new String(currencyBlob,
                        "UTF-8").trim());
                result.add(country);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        closeDatabase();

        return result;

    }

    /**
     * DISTINCT compares the stored ciphertext bytes, not the decrypted text, so the list can
     * repeat a currency that was stored as different bytes.
     */
    public List getCurrencies() {
        List result = new ArrayList();

        openReadableDatabase();

        String sql = "select distinct  col_currency from countries;";
        Cursor cursor = database.rawQuery(sql, null);
        AesCipher cipher = new AesCipher();
        while (cursor.moveToNext()) {

            try {
                byte[] currencyBlob = cipher.decrypt(AesCipher.toHex(cursor
                        .getBlob(0)));

                result.add(new String(currencyBlob, "UTF-8").trim());
            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }
        cursor.close();
        closeDatabase();

        return result;

    }

    /*
     * mo data base read
     */
    public void openReadableDatabase() {
        // Overwrites the shared field; the helper hands back its cached connection while one is
        // open.
        Log.d("SQLite connect", "Open read");
        database = helper.getReadableDatabase();
    }

    /*
     * mo data base write
     */
    public void openWritableDatabase() {
        Log.d("SQLite connect", "Open write");
        database = helper.getWritableDatabase();
    }

    /*
     * insert vehicle
     */

    public void insertVehicle(int id, String type) {
        // Needs an open writable connection, as insertCompany and insertMake do. The _id is
        // supplied by the caller, so a duplicate id makes insert return -1, and that result is
        // discarded.
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("col_vec_type", type);

        database.insert("tab_suggest_vehicle", null, values);
    }

    /*
     * cap nhat cac gia tri version trong tab_versiondata
     */
    public void updateVersionData(int countryVersion, int vehicleVersion,
                                  int companyVersion, int makeVersion) {
        // Updates only row _id 1, the row seeded by initTables; if that row is missing, nothing
        // changes.
        ContentValues values = new ContentValues();
        values.put("col_ver_country", countryVersion);
        values.put("col_ver_vehicle", vehicleVersion);
        values.put("col_ver_company", companyVersion);
        values.put("col_ver_make", makeVersion);
        openWritableDatabase();
        database.update("tab_versiondata", values, "_id=?", new String[] { "1" });
        closeDatabase();
    }

    /**
     * insert company
     */
    public void insertCompany(int id, String company) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("col_company", company);
        database.insert("tab_suggest_company", null, values);
    }

    /*
     * insert make
     */

    public void insertMake(int id, String make) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("col_make", make);

        database.insert("tab_suggest_make", null, values);
    }

    /*
     * Lay data tu bang tab_versiondata (col_ver_country)
     * (col_ver_vehicle)
     * (col_ver_company)
     * (col_ver_make)
     */

    public int[] getVersionData() {
        // Index order is country, vehicle, company, make. Only the first row is read, and all four
        // values stay 0 if the table is empty.
        int result[] = new int[4];
        openReadableDatabase();
        String countsql = "SELECT col_ver_country,col_ver_vehicle,col_ver_company,col_ver_make FROM tab_versiondata";
        Cursor cursor = database.rawQuery(countsql, null);
        if (cursor.moveToNext()) {
            AppHelper.logError("Next dc roi");
            result[0] = cursor.getInt(0);
            result[1] = cursor.getInt(1);
            result[2] = cursor.getInt(2);
            result[3] = cursor.getInt(3);
        } else {
            AppHelper.logError("ko next dc");
        }
        cursor.close();

        closeDatabase();
        return result;
    }

    /*
     * lay tat ca make
     */
    public List getMakes() {
        // Each NamedItem carries the make _id, which is the value getModels expects as makeId.
        List result = new ArrayList();
        openReadableDatabase();
        String sql = "SELECT _id,col_make FROM tab_suggest_make;";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            result.add(new NamedItem(cursor.getInt(0), cursor.getString(1)));
        }
        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Works on the already open connection and removes makes only; models, years and trims that
     * refer to them stay in place.
     */
    public void clearMakes() {

        database.delete("tab_suggest_make", null, null);
    }

    public void clearVehicles() {
        database.delete("tab_suggest_vehicle", null, null);
    }

    public void clearCompanies() {
        database.delete("tab_suggest_company", null, null);
    }

    // lay tat ca cac loai xe
    public List getVehicleTypes() {
        List result = new ArrayList();
        openReadableDatabase();
        String sql = "SELECT col_vec_type FROM tab_suggest_vehicle;";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            result.add(cursor.getString(0));

        }
        cursor.close();
        closeDatabase();

        return result;
    }

    // lay tet ca cac companies
    public List getCompanies() {
        List result = new ArrayList();
        openReadableDatabase();
        String sql = "SELECT col_company FROM tab_suggest_company;";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            result.add(cursor.getString(0));
        }
        cursor.close();
        closeDatabase();

        return result;
    }

    /*
     * lay ra danh sach ten xe tu make _ id
     */
    public List getModels(int makeId) {
        // Returns the models whose col_make_id equals makeId, each built as ModelItem(model _id,
        // makeId, name).
        List result = new ArrayList();
        openReadableDatabase();
        String sql = "SELECT _id,col_model FROM tab_suggest_model WHERE col_make_id=?;";
        String[] args = new String[] { makeId + "" };
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            ModelItem model = new ModelItem(cursor.getInt(0), makeId,
                    cursor.getString(1));
            AppHelper.logError("model DB = " + cursor.getInt(0) + ","
                    + makeId + "," + cursor.getString(1));
            result.add(model);
        }
        cursor.close();
        closeDatabase();

        return result;

    }

    /**
     * Returns the years for one model, each built as YearItem(year _id, modelId, year text); a
     * year _id is the key getTrims filters by.
     */
    public List getYears(int modelId) {
        List result = new ArrayList();
        openReadableDatabase();
        String sql = "SELECT _id,col_year FROM tab_suggest_year WHERE col_model_id=?;";
        String[] args = new String[] { modelId + "" };
        Cursor cursor = database.rawQuery(sql, args);
        AppHelper.logError("cursor.count[" + cursor.getCount() + "]");
        while (cursor.moveToNext()) {
            YearItem yearItem = new YearItem(cursor.getInt(0), modelId,
                    cursor.getString(1));
            AppHelper.logInfo("Year DB = " + cursor.getInt(0) + ","
                    + modelId + "," + cursor.getString(1));
            result.add(yearItem);
        }
        cursor.close();
        closeDatabase();

        return result;

    }

    // lay toan bo ra TRim
    public List getTrims(int yearId) {
        // Filters on col_yearl_id, spelled as in the trim table's schema, and returns CarTrim(trim
        // _id, yearId, trim text) for each row.
        List result = new ArrayList();
        openReadableDatabase();
        String sql = "SELECT _id,col_trim FROM tab_suggest_trim WHERE col_yearl_id=?;";
        String[] args = new String[] { yearId + "" };
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            CarTrim trimItem = new CarTrim(cursor.getInt(0), yearId,
                    cursor.getString(1));
            AppHelper.logError("TRim = " + cursor.getInt(0) + "," + yearId
                    + "," + cursor.getString(1));
            result.add(trimItem);
        }
        cursor.close();
        closeDatabase();

        return result;

    }

    // dong ket noi database
    public void closeDatabase() {
        // Closes the helper's connection. Cursors from it become unusable, which is why each
        // reader closes its cursor before calling this.
        Log.d("SQLite connect", "close connect");
        helper.close();
    }
}
