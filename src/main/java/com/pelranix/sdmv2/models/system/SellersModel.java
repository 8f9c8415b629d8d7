/*
 * SellersModel keeps the sellers list received as a JSON array in local SQLite tables and records
 * seller GPS positions. A sync first calls createNewSeller, which empties a temporary table and
 * inserts every JSON object into it. saveSellersInFinalTable then replaces the final table's rows
 * with that copy. getSeller and getAllSellers read the final table joined with the users-companies
 * table, filtered by the company code from the device settings. createSellerLocation writes a
 * position only when locationWasAlreadyTaken finds the seller's last stored position far enough
 * away and old enough. Errors are caught, shown and passed to HandleTryCatchException, and each
 * method then returns its default value.
 */
package com.pelranix.sdmv2.models.system;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.controllers.UsersControllers;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Model sellers
 * People sellers (Vendedores)
 *
 */
public class SellersModel extends CommonModel {

    /**
     * The table names and column names below are literal constants, so the static getters can
     * already return them while the CREATE statements are being built during class initialization.
     */
    private static final String TABLE_SELLERS = "table_sellers";
    private static final String TABLE_SELLERS_TEMPORARY = "table_sellers_temporary";
    private static final String KEY_SELLER_ID = "seller_id";
    private static final String KEY_SELLER_NAME = "seller_name";
    private static final String KEY_SELLER_PHONE = "seller_phone";
    private static final String KEY_SELLER_PRICE = "seller_price";
    private static final String KEY_SELLER_DISCOUNT_PERCENT = "seller_discount_percent";
    /**
     * Company id, seller code and warehouse code column names come from the parent model.
     * seller_id is the primary key, but createNewSeller writes the id from the JSON data instead
     * of letting SQLite generate one.
     */
    private static final String CREATE_TABLE_SELLERS = "CREATE TABLE " + getTableSellers() + " (" +
            getKeySellerId() + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            getKeyCompanyId() + " TEXT," +
            getKeySellerCode() + " TEXT," +
            getKeySellerName() + " TEXT," +
            getKeySellerPhone() + " TEXT," +
            getKeySellerPrice() + " INTEGER," +
            getKeySellerDiscountPercent() + " REAL," +
            getKeyWarehouseCode() + " TEXT)";
    /**
     * This table must keep exactly the same columns in the same order as the final table, because
     * saveSellersInFinalTable copies rows with INSERT ... SELECT *, which matches columns by
     * position and not by name.
     */
    private static final String CREATE_TABLE_SELLERS_TEMPORARY = "CREATE TABLE " + getTableSellersTemporary() + " (" +
            getKeySellerId() + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            getKeyCompanyId() + " TEXT," +
            getKeySellerCode() + " TEXT," +
            getKeySellerName() + " TEXT," +
            getKeySellerPhone() + " TEXT," +
            getKeySellerPrice() + " INTEGER," +
            getKeySellerDiscountPercent() + " REAL," +
            getKeyWarehouseCode() + " TEXT)";
    //locations
    private static final String TABLE_SELLERS_LOCATION = "table_sellers_location";
    private static final String KEY_SELLER_LATITUDE = "seller_latitude";
    private static final String KEY_SELLER_LONGITUDE = "seller_longitude";
    private static final String KEY_SELLER_LOCATION_DATETIME = "seller_location_datetime";
    /**
     * The location table has no key on seller_id, so it can hold many rows per seller. The
     * CURRENT_TIMESTAMP default applies only when an insert leaves the datetime column out.
     */
    private static final String CREATE_TABLE_SELLERS_LOCATION = "CREATE TABLE " + getTableSellersLocation() + " (" +
            getKeySellerId() + " INTEGER," +
            getKeyCompanyId() + " TEXT," +
            getKeySellerCode() + " TEXT," +
            getKeySellerLatitude() + " REAL," +
            getKeySellerLongitude() + " REAL," +
            getKeySellerLocationDatetime() + " DATETIME default CURRENT_TIMESTAMP)";

    //device settings controller
    private final DeviceSettingsController deviceSettings;

    /**
     * @param activity Activity
     * @param deviceSettingsController DeviceSettingsController
     */
    public SellersModel(Activity activity, DeviceSettingsController deviceSettingsController) {
        super(activity);
        // Supplies the company code used to filter every seller query, and is passed on to
        // SettingsModel in locationWasAlreadyTaken.
        this.deviceSettings = deviceSettingsController;
    } //end public constructor

    public static String getTableSellers() {
        return TABLE_SELLERS.trim();
    }

    public static String getTableSellersTemporary() {
        return TABLE_SELLERS_TEMPORARY.trim();
    }

    public static String getKeySellerId() {
        return KEY_SELLER_ID.trim();
    }

    public static String getKeySellerLocationDatetime() {
        return KEY_SELLER_LOCATION_DATETIME;
    }

    public static String getKeySellerName() {
        return KEY_SELLER_NAME.trim();
    }

    public static String getKeySellerPhone() {
        return KEY_SELLER_PHONE.trim();
    }

    public static String getKeySellerPrice() {
        return KEY_SELLER_PRICE.trim();
    }

    public static String getKeySellerDiscountPercent() {
        return KEY_SELLER_DISCOUNT_PERCENT;
    }

    public static String getCreateTableSellers() {
        return CREATE_TABLE_SELLERS.trim();
    }

    public static String getCreateTableSellersTemporary() {
        return CREATE_TABLE_SELLERS_TEMPORARY.trim();
    }

    public static String getTableSellersLocation() {
        return TABLE_SELLERS_LOCATION;
    }

    public static String getKeySellerLatitude() {
        return KEY_SELLER_LATITUDE;
    }

    public static String getKeySellerLongitude() {
        return KEY_SELLER_LONGITUDE;
    }

    public static String getCreateTableSellersLocation() {
        return CREATE_TABLE_SELLERS_LOCATION;
    }

    /**
     * Create new seller in temporary table
     *
     * @param sellers JSONArray
     * @return long
     */
    public long createNewSeller(JSONArray sellers) {
        // Stays 0 when the array is empty or the first element fails to parse. Otherwise it holds
        // the result of the last insert, not the number of rows inserted.
        long inserted_id = 0;
        try {
            // Empties the temporary table first, so each sync replaces its contents rather than
            // appending to them.
            this.deleteAllSellers();
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            // If an element is missing a key or has a value of the wrong type, the JSONException
            // ends the loop. Rows inserted before that element remain in the temporary table.
            for(int i = 0; i < sellers.length(); i++) {
                //init
                JSONObject _seller = (JSONObject) sellers.get(i);
                //init content values
                ContentValues values = new ContentValues();
                // getInt and getDouble throw JSONException when the value is missing or cannot be
                // converted. The string getters throw when the key is missing.
                values.put(this.getKeySellerId(), _seller.getInt(this.getKeySellerId())); //INT
                values.put(this.getKeyCompanyId(), _seller.getString(this.getKeyCompanyId()));
                values.put(this.getKeySellerCode(), _seller.getString(this.getKeySellerCode()));
                values.put(this.getKeySellerName(), _seller.getString(this.getKeySellerName()));
                values.put(this.getKeySellerPhone(), _seller.getString(this.getKeySellerPhone()));
                values.put(this.getKeySellerPrice(), _seller.getInt(this.getKeySellerPrice())); //INT
                values.put(this.getKeySellerDiscountPercent(), _seller.getDouble(this.getKeySellerDiscountPercent()));
                values.put(this.getKeyWarehouseCode(), _seller.getString(this.getKeyWarehouseCode()));
                //execute insert query
                inserted_id = dataBaseManager.insert(this.getTableSellersTemporary(), null, values);
            }
        } //end try
        catch(JSONException e) {
            // Only JSON errors are caught here; an SQLException thrown by the insert is not
            // handled by this method.
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        //return the last inserted id
        return inserted_id;
    } //end createNewSeller

    /**
     * Get a SellersController object with seller's information
     *
     * @param seller_code String
     * @return SellersController
     */
    public SellersController getSeller(String seller_code) {
        SellersController seller = new SellersController();
        Cursor cursor;
        try {
            // The inner join drops any seller with no users-companies row that has the same seller
            // code and company id. Single quotes in the seller code are doubled, so O'B becomes
            // O''B before it is placed in the literal. Both sides of each filter are trimmed, so
            // padded values still match.
            String SQLQuery = "SELECT s.*, uc." + UsersCompaniesModel.getKeyRequiredBarCode() +
                    " FROM " + getTableSellers() + " s " +
                    " INNER JOIN " + UsersCompaniesModel.getTableUsersCompanies() + " uc ON(s." + getKeySellerCode() + " = uc." + getKeySellerCode() + " AND s." + getKeyCompanyId() + " = uc." + getKeyCompanyId() +
                    ") WHERE TRIM(s." + getKeyCompanyId() + ") = TRIM('" + this.deviceSettings.getDeviceSettingCompanyCode() + "') AND TRIM(s." + getKeySellerCode() + ") = TRIM('" + seller_code.trim().replace("'", "''") + "')";
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            cursor = dataBaseManager.rawQuery(SQLQuery);
            // Only the first matching row is read. With no match, the caller gets a new
            // SellersController with unset fields, never null.
            if(cursor != null && cursor.moveToFirst()) {
                seller.setSellerID(ADGCursorGetInt.getIntByColumnName(cursor, this.getKeySellerId()));
                seller.setSellerCompanyID(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyCompanyId()));
                seller.setSellerCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeySellerCode()));
                seller.setSellerName(ADGCursorGetString.getStringByColumnName(cursor, this.getKeySellerName()));
                seller.setSellerPhone(ADGCursorGetString.getStringByColumnName(cursor, this.getKeySellerPhone()));
                seller.setSellerPrice(ADGCursorGetInt.getIntByColumnName(cursor, this.getKeySellerPrice()));
                seller.setSellerDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, this.getKeySellerDiscountPercent()));
                seller.setSellerWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyWarehouseCode()));
                // The bar code flag is read from the users-companies side of the join, not from
                // the sellers table.
                seller.setSellerRequiredBarCode(ADGCursorGetInt.getIntByColumnName(cursor, UsersCompaniesModel.getKeyRequiredBarCode()));
            }
            if(cursor != null) {
                cursor.close();
            }
        } //end try
        catch (SQLException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return seller;
    } //end getSeller

    /**
     * Get an ArrayList of SellersController with sellers information
     *
     * @return ArrayList<SellersController>
     */
    public ArrayList<SellersController> getAllSellers() {
        ArrayList<SellersController> sellers = new ArrayList<>();
        Cursor cursor;
        try {
            // Same join and company filter as getSeller, but with no seller code condition, so
            // every seller of the device's company is returned.
            String SQLQuery = "SELECT s.*, uc." + UsersCompaniesModel.getKeyRequiredBarCode() +
                    " FROM " + getTableSellers() + " s " +
                    " INNER JOIN " + UsersCompaniesModel.getTableUsersCompanies() + " uc ON(s." + getKeySellerCode() + " = uc." + getKeySellerCode() + " AND s." + getKeyCompanyId() + " = uc." + getKeyCompanyId() +
                    ") WHERE TRIM(s." + getKeyCompanyId() + ") = TRIM('" + this.deviceSettings.getDeviceSettingCompanyCode() + "');";
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            cursor = dataBaseManager.rawQuery(SQLQuery);
            if(cursor != null && cursor.moveToFirst()) {
                // A do-while loop is used because moveToFirst has already placed the cursor on the
                // first row. A plain while loop on moveToNext would skip that row.
                do {
                    SellersController seller = new SellersController();
                    seller.setSellerID(ADGCursorGetInt.getIntByColumnName(cursor, this.getKeySellerId()));
                    seller.setSellerCompanyID(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyCompanyId()));
                    seller.setSellerCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeySellerCode()));
                    seller.setSellerName(ADGCursorGetString.getStringByColumnName(cursor, this.getKeySellerName()));
                    seller.setSellerPhone(ADGCursorGetString.getStringByColumnName(cursor, this.getKeySellerPhone()));
                    seller.setSellerPrice(ADGCursorGetInt.getIntByColumnName(cursor, this.getKeySellerPrice()));
                    seller.setSellerDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, this.getKeySellerDiscountPercent()));
                    seller.setSellerWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyWarehouseCode()));
                    seller.setSellerRequiredBarCode(ADGCursorGetInt.getIntByColumnName(cursor, UsersCompaniesModel.getKeyRequiredBarCode()));

                    sellers.add(seller);
                } while (cursor.moveToNext());
            }
            if(cursor != null) {
                cursor.close();
            }
        } //end try
        catch (SQLException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        // An empty list is returned when there are no rows or the query fails.
        return sellers;
    } //end getAllSellers

    /**
     * Fill the list and spinners with sellers information
     *
     * @param sellerList ArrayList<SellersController>
     * @return ArrayList<ArrayList<String>>
     */
    public ArrayList<ArrayList<String>> getAllSellersLists(ArrayList<SellersController> sellerList) {
        // Clears the inherited lists first so that repeated calls do not pile up entries from
        // earlier calls.
        this.clearAllModelsLists();
        for(int i = 0; i < sellerList.size(); i++) {
            // Display and value entries are added in pairs, so index i of both lists refers to the
            // same seller. For example, code V01 with name Main gives the display text "V01 -
            // Main" and the value "V01".
            this.ListDisplayAdapter.add(sellerList.get(i).getSellerCode() + " - " + sellerList.get(i).getSellerName());
            this.ListValuesAdapter.add(sellerList.get(i).getSellerCode());
        } //end for sellers list
        // Gathers the two lists into the inherited Lists field, which is returned to the caller
        // and reused on the next call.
        this.addListsToList();
        return this.Lists;
    } //end getAllSellersLists

    /**
     * Insert sellers from temp table to not temp table
     *
     * - Insert sellers information
     * - The rows of the table will be deleted on every sync session
     * - Reset table sellers
     */
    public void saveSellersInFinalTable() {
        // The delete must come before the copy, so that the final table ends up holding only the
        // rows of the latest sync. Because the rows keep their ids from the temporary table,
        // removing the old rows first also prevents primary key clashes. The temporary table is
        // not emptied here; the next createNewSeller call empties it.
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            //this will delete all rows of table sellers
            dataBaseManager.delete(this.getTableSellers(), null, null);
            //execute raw query statement
            dataBaseManager.execSQL("INSERT INTO " + this.getTableSellers() + " SELECT * FROM " + this.getTableSellersTemporary());
        } //end try
        catch (SQLException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
    } //end saveSellersInFinalTable

    /**
     * Deletes all rows from temporary table of sellers
     *
     * - The rows of the table will be deleted
     */
    public void deleteAllSellers() {
        // Passing a null where clause to delete removes every row of the temporary table.
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            //this will delete all rows of temporary table sellers
            dataBaseManager.delete(this.getTableSellersTemporary(), null, null);
        } //end try
        catch (SQLException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
    } //end deleteAllSellers

    /**
     * Query if sellers exist in the database
     * @return number of rows in the sellers table
     */
    public long sellersExists() {
        // Returns the number of rows in the final sellers table across all companies, or 0 when it
        // is empty or the query fails. The query loads every row only so that getCount can be
        // read.
        long rows_count = 0;
        Cursor cursor;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            //set sql query
            String SQLQuery = "SELECT * FROM " + this.getTableSellers();
            //execute raw query statement
            cursor = dataBaseManager.rawQuery(SQLQuery);
            if(cursor != null && cursor.moveToFirst()) {
                //get rows count
                rows_count = cursor.getCount();
            }
            if(cursor != null) {
                cursor.close();
            }
        } //end try
        catch (SQLException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return rows_count;
    } //end sellersExists

    /**
     * Create new seller location
     * @param seller E seller
     */
    public long createSellerLocation(SellersController seller) {
        // A return value of 0 means either that the position was skipped because it was too close
        // or too recent, or that the insert failed.
        if(this.locationWasAlreadyTaken(seller)) {
            return 0;
        }
        long inserted_id = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            //init content values
            ContentValues values = new ContentValues();
            values.put(this.getKeySellerId(), seller.getSellerID());
            values.put(this.getKeyCompanyId(), seller.getSellerCompanyID());
            values.put(this.getKeySellerCode(), seller.getSellerCode());
            values.put(this.getKeySellerLatitude(), seller.getLatitude());
            values.put(this.getKeySellerLongitude(), seller.getLongitude());
            // The datetime stored here is later parsed as yyyy-MM-dd HH:mm:ss by
            // locationWasAlreadyTaken. A value in any other format causes a ParseException on the
            // next check.
            values.put(this.getKeySellerLocationDatetime(), seller.getSellerLocationDateTime());
            //execute insert query
            inserted_id = dataBaseManager.insert(this.getTableSellersLocation(), null, values);
        } //end try
        catch (SQLException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return inserted_id;
    } //end createSellerLocation

    /**
     * Check whether the seller's last stored location is close enough in distance or time
     * @return true if the location must not be stored again
     */
    public boolean locationWasAlreadyTaken(SellersController seller) {
        boolean _return = false;
        Cursor cursor;
        try {
            // The query takes the newest row for this seller code only, without a company filter.
            // Sorting the datetime text in descending order gives chronological order because the
            // yyyy-MM-dd HH:mm:ss format sorts the same way as text.
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            //set sql query
            String SQLQuery = "SELECT * FROM " + this.getTableSellersLocation() + " where " + this.getKeySellerCode() + " = '" + String.valueOf(seller.getSellerCode()).replace("'", "''") + "' ORDER BY " + this.getKeySellerLocationDatetime() + " DESC  LIMIT 1";
            //execute raw query statement
            cursor = dataBaseManager.rawQuery(SQLQuery);
            // When the seller has no stored row, this method returns false, so a seller's first
            // position is always stored.
            if(cursor != null && cursor.moveToFirst()) {
                // prev location
                Location previousLocation = new Location("previousLocation");
                previousLocation.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, this.getKeySellerLongitude()));
                previousLocation.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, this.getKeySellerLatitude()));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // diff is the time in milliseconds from the last stored position to the new one.
                // If either text fails to parse, the ParseException is caught and the method
                // returns false, so the new position is stored.
                long diff = Objects.requireNonNull(sdf.parse(seller.getSellerLocationDateTime())).getTime() - Objects.requireNonNull(sdf.parse(cursor.getString(cursor.getColumnIndexOrThrow(this.getKeySellerLocationDatetime())))).getTime();

                // current location
                Location currentLocation = new Location("currentLocation");
                currentLocation.setLongitude(seller.getLongitude());
                currentLocation.setLatitude(seller.getLatitude());

                // Reads settings row 1 to decide where the distance threshold, in meters, comes
                // from.
                SettingsController settingsController = new SettingsModel(this.getActivity(), this.deviceSettings).getSettings(1);
                int meters;
                // A value of 0 selects the global distance from the settings. Any other value
                // selects the distance configured for the user in the current session, found by
                // the first two session values.
                if(settingsController.getUseDistanceByUser() == 0) {
                    meters = settingsController.getDistanceBetweenLocation();
                }
                else {
                    String [] session = Repository.getSessionVars();
                    UsersModel usersModel = new UsersModel(this.getActivity());
                    UsersControllers usersControllers = usersModel.getUser(session[0],session[1]);
                    meters = usersControllers.getUserLocationDistance();
                }

                // distanceTo returns meters. For example, if the last stored point is 30 m away
                // and the threshold is 50, then 30 < 50 gives true and the new point is skipped.
                _return = previousLocation.distanceTo(currentLocation) < meters;

                // The time rule overrides the distance result. A new position that is far away but
                // is stamped less than SDMActivity.INTERVAL after the last one, compared directly
                // with diff in milliseconds, is still skipped. A negative diff also counts as too
                // soon. A position is stored only when it is both far enough away and late enough.
                if(diff < SDMActivity.INTERVAL) {
                    _return = true;
                }
            }
            if(cursor != null) {
                cursor.close();
            }
        } //end try
        catch (SQLException | ParseException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return _return;
    } //end locationWasAlreadyTaken

} //end class
