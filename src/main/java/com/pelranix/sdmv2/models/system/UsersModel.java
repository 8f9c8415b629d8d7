/*
 * Keeps a local copy of user accounts and their per-user settings in an SQLite database, using a
 * staging table and a final table with the same columns. Incoming user records arrive as a JSON
 * array: createNewUsers empties the staging table and inserts each record there, and
 * saveUsersInFinalTable then replaces the final table's contents with a copy of the staging rows,
 * so the two calls must run in that order. Login lookups go through getUser, which counts the rows
 * in the final table via UsersExists and only then queries by nickname and password in
 * getLocalUser. A matched row is copied into a UsersControllers object, and its printer code is
 * turned into a set of boolean flags by setPrinter.
 */
package com.pelranix.sdmv2.models.system;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.UsersControllers;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersModel extends CommonModel {
    // Users Table
    private static final String TABLE_USERS = "table_users";
    /**
     * Staging table: createNewUsers writes here, and saveUsersInFinalTable copies from here into
     * TABLE_USERS.
     */
    private static final String TABLE_USERS_TEMPORARY = "table_users_temporary";

    //Columns Users Table
    private static final String KEY_USER_NICKNAME = "user_nickname";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_PASSWORD = "user_password";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_CREATED_AT = "user_created_at";

    private static final String KEY_USER_NOT_REQUIRE_ACTIVE_GPS = "user_not_require_active_gps";

    private static final String KEY_USER_BLUETOOTH_ADDRESS = "user_bluetooh_address";
    private static final String KEY_USER_PRINTER = "user_printer";

    private static final String KEY_USER_GENERATE_NCF = "user_generate_ncf";

    private static final String KEY_USER_SYNC_INCOME = "user_sync_income";
    private static final String KEY_USER_SYNC_INVOICE = "user_sync_invoice";
    private static final String KEY_USER_SYNC_CUSTOMER = "user_sync_customer";
    private static final String KEY_USER_SYNC_VISIT = "user_sync_visit";
    private static final String KEY_USER_SYNC_ORDER = "user_sync_order";

    private static final String KEY_MINIMUM_AMOUNT_ORDER = "minimum_amount_order";
    private static final String KEY_MINIMUM_PRICE = "minimum_price";
    private static final String KEY_PRICE_ONE = "price_one";
    private static final String KEY_PRICE_TWO = "price_two";
    private static final String KEY_PRICE_THREE = "price_three";
    private static final String KEY_PRICE_FOUR = "price_four";
    private static final String KEY_CUT_OFF_TIME_FOR_PLACING_ORDERS = "cut_off_time_for_placing_orders";
    private static final String KEY_ALLOW_PRICE_CHANGES = "allow_price_changes";
    private static final String KEY_MINIMUM_PRICE_CREDIT_GREATER_OR_EQUAL_30_DAYS = "minimum_price_credit_greater_or_equal_30_days";



    /**
     * The builder calls getters that return the constants declared above; those constants are
     * compile-time String literals, so they already hold their values when this field is
     * initialized. If a key constant were computed at runtime and declared below this line, the
     * getter would return null here. The column order must match CREATE_TABLE_USERS_TEMPORARY
     * exactly, because the copy in saveUsersInFinalTable uses SELECT * without naming columns.
     */
    private static final String CREATE_TABLE_USERS = "CREATE TABLE " + getTableUsers() + "("
            + getKeyUserId() + " INTEGER," +
            getKeyUserName() + " TEXT," +
            getKeyUserNickname() + " TEXT," +
            getKeyUserPassword() + " TEXT," +
            getKeyUserEmail() + " TEXT," +
            getKeyUserCreatedAt() + " DATE DEFAULT CURRENT_TIMESTAMP," +
            getKeyUserBluetoothAddress() + " TEXT," +
            getKeyUserPrinter() + " INTEGER," +
            getKeyUserGenerateNcf() + " INTEGER," +
            getKeyUserSyncCustomer() + " INTEGER," +
            getKeyUserSyncIncome() + " INTEGER," +
            getKeyUserSyncInvoice() + " INTEGER," +
            getKeyUserSyncVisit() + " INTEGER," +
            getKeyUserSyncOrder() + " INTEGER," +
            getKeyUserSyncLocationTime() + " INTEGER," +
            getKeyLocationDistance() + " INTEGER," +
            getKeyUserNotRequireActiveGps() + " INTEGER," +
            getKeyMinimumAmountOrder() + " REAL," +
            getKeyMinimumPrice() + " INTEGER DEFAULT 1," +
            getKeyPriceOne() + " INTEGER DEFAULT 1," +
            getKeyPriceTwo() + " INTEGER DEFAULT 1," +
            getKeyPriceThree() + " INTEGER DEFAULT 1," +
            getKeyPriceFour() + " INTEGER DEFAULT 1," +
            getKeyCutOffTimeForPlacingOrders() + " INTEGER DEFAULT 0," +
            getKeyAllowPriceChanges() + " INTEGER DEFAULT 1," +
            getKeyMinimumPriceCreditGreaterOrEqual30Days() + " INTEGER DEFAULT 0)";


    /**
     * Same columns, types and defaults in the same order as CREATE_TABLE_USERS. Adding, removing
     * or reordering a column in one statement but not the other breaks the positional INSERT ...
     * SELECT * copy.
     */
    private static final String CREATE_TABLE_USERS_TEMPORARY = "CREATE TABLE " + getTableUsersTemporary() + "("
            + getKeyUserId() + " INTEGER," +
            getKeyUserName() + " TEXT," +
            getKeyUserNickname() + " TEXT," +
            getKeyUserPassword() + " TEXT," +
            getKeyUserEmail() + " TEXT," +
            getKeyUserCreatedAt() + " DATE DEFAULT CURRENT_TIMESTAMP," +
            getKeyUserBluetoothAddress() + " TEXT," +
            getKeyUserPrinter() + " INTEGER," +
            getKeyUserGenerateNcf() + " INTEGER," +
            getKeyUserSyncCustomer() + " INTEGER," +
            getKeyUserSyncIncome() + " INTEGER," +
            getKeyUserSyncInvoice() + " INTEGER," +
            getKeyUserSyncVisit() + " INTEGER," +
            getKeyUserSyncOrder() + " INTEGER," +
            getKeyUserSyncLocationTime() + " INTEGER," +
            getKeyLocationDistance() + " INTEGER," +
            getKeyUserNotRequireActiveGps() + " INTEGER," +
            getKeyMinimumAmountOrder() + " REAL," +
            getKeyMinimumPrice() + " INTEGER DEFAULT 1," +
            getKeyPriceOne() + " INTEGER DEFAULT 1," +
            getKeyPriceTwo() + " INTEGER DEFAULT 1," +
            getKeyPriceThree() + " INTEGER DEFAULT 1," +
            getKeyPriceFour() + " INTEGER DEFAULT 1," +
            getKeyCutOffTimeForPlacingOrders() + " INTEGER DEFAULT 0," +
            getKeyAllowPriceChanges() + " INTEGER DEFAULT 1," +
            getKeyMinimumPriceCreditGreaterOrEqual30Days() + " INTEGER DEFAULT 0)";


    /**
     * The DEFAULT clauses in this statement, such as 1 for the price flags and 0 for the cut-off
     * time, only apply to inserts that leave a column out. createNewUsers always supplies every
     * column.
     */
    public static String getCreateTableUsers(){
        return CREATE_TABLE_USERS;
    }

    public static String getCreateTableUsersTemporary(){
        return CREATE_TABLE_USERS_TEMPORARY;
    }

    public static String getTableUsers() {
        return TABLE_USERS;
    }

    public static String getTableUsersTemporary() {
        return TABLE_USERS_TEMPORARY;
    }


    public static String getKeyUserNickname() {
        return KEY_USER_NICKNAME;
    }

    public static String getKeyUserName() {
        return KEY_USER_NAME;
    }

    public static String getKeyUserPassword() {
        return KEY_USER_PASSWORD;
    }

    public static String getKeyUserEmail() {
        return KEY_USER_EMAIL;
    }

    public static String getKeyUserCreatedAt() {
        return KEY_USER_CREATED_AT;
    }

    public static String getKeyUserNotRequireActiveGps() {
        return KEY_USER_NOT_REQUIRE_ACTIVE_GPS;
    }



    public static String getKeyUserBluetoothAddress() {
        return KEY_USER_BLUETOOTH_ADDRESS;
    }

    public static String getKeyUserPrinter() {
        return KEY_USER_PRINTER;
    }

    public static String getKeyUserGenerateNcf() {
        return KEY_USER_GENERATE_NCF;
    }

    public static String getKeyUserSyncIncome() {
        return KEY_USER_SYNC_INCOME;
    }

    public static String getKeyUserSyncInvoice() {
        return KEY_USER_SYNC_INVOICE;
    }

    public static String getKeyUserSyncCustomer() {
        return KEY_USER_SYNC_CUSTOMER;
    }

    public static String getKeyUserSyncVisit() {
        return KEY_USER_SYNC_VISIT;
    }

    public static String getKeyUserSyncOrder() {
        return KEY_USER_SYNC_ORDER;
    }


    public static String getKeyMinimumAmountOrder() {
        return KEY_MINIMUM_AMOUNT_ORDER;
    }

    public static String getKeyMinimumPrice() {
        return KEY_MINIMUM_PRICE;
    }

    public static String getKeyPriceOne() {
        return KEY_PRICE_ONE;
    }

    public static String getKeyPriceTwo() {
        return KEY_PRICE_TWO;
    }

    public static String getKeyPriceThree() {
        return KEY_PRICE_THREE;
    }

    public static String getKeyPriceFour() {
        return KEY_PRICE_FOUR;
    }

    public static String getKeyCutOffTimeForPlacingOrders() {
        return KEY_CUT_OFF_TIME_FOR_PLACING_ORDERS;
    }

    public static String getKeyAllowPriceChanges() {
        return KEY_ALLOW_PRICE_CHANGES;
    }

    public static String getKeyMinimumPriceCreditGreaterOrEqual30Days() {
        return KEY_MINIMUM_PRICE_CREDIT_GREATER_OR_EQUAL_30_DAYS;
    }





    public UsersModel(Activity context) {
        super(context);
    }


    /**
     * Returns the row id reported for the last insert, or 0 if the array is empty or a JSON error
     * occurs before any insert succeeds. For example, an array of three users clears the staging
     * table, inserts three rows, and returns the id of the third.
     */
    public long createNewUsers(JSONArray _users ){

        long inserted_id = 0;

        try{
            // The staging table is emptied first, so each call replaces the staged users rather
            // than adding to them. Rows already in the final table are not touched here.
            deleteAllUsers();

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            for (int i = 0; i < _users.length(); i ++){

                // The loop bounds keep the index in range, so get(i) does not fail on position. An
                // element that is not a JSONObject fails the cast with a ClassCastException, which
                // the JSONException handler below does not catch.
                JSONObject _user = (JSONObject) _users.get(i);

                ContentValues values = new ContentValues();
                // Each getInt, getString and getDouble throws JSONException when its key is
                // missing or its value cannot be converted. That exits the whole loop, and users
                // inserted before that point stay in the staging table.
                values.put(getKeyUserId(), _user.getInt(getKeyUserId()));
                values.put(getKeyUserName(), _user.getString(getKeyUserName()));
                values.put(getKeyUserNickname(), _user.getString(getKeyUserNickname()));
                values.put(getKeyUserEmail(), _user.getString(getKeyUserEmail()));
                values.put(getKeyUserPassword(), _user.getString(getKeyUserPassword()));
                values.put(getKeyUserCreatedAt(), _user.getString(getKeyUserCreatedAt()));
                values.put(getKeyUserBluetoothAddress(), _user.getString(getKeyUserBluetoothAddress()));
                values.put(getKeyUserPrinter(), _user.getInt(getKeyUserPrinter()));
                values.put(getKeyUserGenerateNcf(), _user.getInt(getKeyUserGenerateNcf()));
                values.put(getKeyUserSyncCustomer(), _user.getInt(getKeyUserSyncCustomer()));
                values.put(getKeyUserSyncIncome(), _user.getInt(getKeyUserSyncIncome()));
                values.put(getKeyUserSyncInvoice(), _user.getInt(getKeyUserSyncInvoice()));
                values.put(getKeyUserSyncOrder(), _user.getInt(getKeyUserSyncOrder()));
                values.put(getKeyUserSyncVisit(), _user.getInt(getKeyUserSyncVisit()));
                values.put(getKeyUserSyncLocationTime(), _user.getInt(getKeyUserSyncLocationTime()));
                values.put(getKeyLocationDistance(), _user.getInt(getKeyLocationDistance()));
                values.put(getKeyUserNotRequireActiveGps(), _user.getInt(getKeyUserNotRequireActiveGps()));
                // Read as a double because the column is declared REAL. Every other numeric
                // setting is read with getInt.
                values.put(getKeyMinimumAmountOrder(), _user.getDouble(getKeyMinimumAmountOrder()));
                values.put(getKeyMinimumPrice(), _user.getInt(getKeyMinimumPrice()));
                values.put(getKeyPriceOne(), _user.getInt(getKeyPriceOne()));
                values.put(getKeyPriceTwo(), _user.getInt(getKeyPriceTwo()));
                values.put(getKeyPriceThree(), _user.getInt(getKeyPriceThree()));
                values.put(getKeyPriceFour(), _user.getInt(getKeyPriceFour()));
                values.put(getKeyCutOffTimeForPlacingOrders(), _user.getInt(getKeyCutOffTimeForPlacingOrders()));
                values.put(getKeyAllowPriceChanges(), _user.getInt(getKeyAllowPriceChanges()));
                values.put(getKeyMinimumPriceCreditGreaterOrEqual30Days(), _user.getInt(getKeyMinimumPriceCreditGreaterOrEqual30Days()));

                try{
                    // inserted_id is overwritten on every pass, so only the id of the last insert
                    // survives to the return.
                    inserted_id = dataBaseManager.insert(
                            getTableUsersTemporary(),
                            null,
                            values
                    );
                }catch (SQLException e) {
                    // A failed insert for one user is only shown as a message, and the loop moves
                    // on to the next user. JSON errors, by contrast, are also passed to
                    // HandleTryCatchException.
                    showingErrorMessage(e.getMessage());
                }
            }
        }catch (JSONException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    /**
     * Deletes every row of the staging table: passing null for both the where clause and its
     * arguments means no row filter. The final table is left as it is.
     */
    private void deleteAllUsers(){

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            dataBaseManager.delete(
                    getTableUsersTemporary(),
                    null,
                    null
            );
        }catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

    }


/**
 * Returns an empty UsersControllers when the final table has no rows, without running the
 * credential query. Otherwise it returns whatever getLocalUser produces, which is also an empty
 * object when nothing matches.
 */
public UsersControllers getUser(String _userName, String _userPassword){

    UsersControllers user = new UsersControllers();

    if(UsersExists() > 0){

        user = getLocalUser(_userName, _userPassword);
    }


    return user;
}

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSqlLiteral(String value) {
        // Doubling each quote keeps a value such as O'Neil inside the literal as 'O''Neil'. A null
        // input returns null, and string concatenation then writes the four letters null into the
        // query.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Only the final table is searched, so users that are staged but not yet copied by
     * saveUsersInFinalTable cannot be found. With no matching row, the returned object is the
     * freshly constructed one and setPrinter is not applied to it.
     */
    public UsersControllers getLocalUser(String _userName, String _userPassword) {


        UsersControllers user = new UsersControllers();
        try {


            // TRIM is applied to both the stored column and the supplied value, so leading or
            // trailing spaces on either side do not prevent a match. For example, a stored
            // nickname of "ana " matches an input of " ana".
            String SQLQuery =  "SELECT * FROM " + getTableUsers()
                + " WHERE TRIM(" + getKeyUserNickname() + ") = TRIM('" + escapeSqlLiteral(_userName) + "')"
                + " AND  TRIM(" + getKeyUserPassword() + ") = TRIM('" + escapeSqlLiteral(_userPassword) + "')";


            DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = databaseManager.rawQuery(SQLQuery);

            // Only the first matching row is read. If several rows share the same trimmed nickname
            // and password, the rest are ignored.
            if (cursor != null && cursor.moveToFirst()) {

                // Each value is looked up by column name rather than position, so these reads keep
                // working if the column order changes.
                user.setUserID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUserId()));
                user.setUserName(ADGCursorGetString.getStringByColumnName(cursor, getKeyUserName()));
                user.setUserNickName(ADGCursorGetString.getStringByColumnName(cursor, getKeyUserNickname()));
                user.setUserEmail(ADGCursorGetString.getStringByColumnName(cursor, getKeyUserEmail()));
                user.setUserPassword(ADGCursorGetString.getStringByColumnName(cursor, getKeyUserPassword()));
                user.setUserCreatedAt(ADGCursorGetString.getStringByColumnName(cursor, getKeyUserCreatedAt()));
                user.setUserBluetoothAddress(ADGCursorGetString.getStringByColumnName(cursor, getKeyUserBluetoothAddress()));
                user.setUserPrinter(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUserPrinter()));
                user.setUserGenerateNCF(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUserGenerateNcf()));
                user.setUserSyncCustomer(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUserSyncCustomer()));
                user.setUserSyncIncome(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUserSyncIncome()));
                user.setUserSyncOrder(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUserSyncOrder()));
                user.setUserSyncInvoice(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUserSyncInvoice()));
                user.setUserSyncVisit(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUserSyncVisit()));
                user.setUserSyncLocationTime(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUserSyncLocationTime()));
                user.setUserLocationDistance(ADGCursorGetInt.getIntByColumnName(cursor, getKeyLocationDistance()));
                user.setUserNotRequireActiveGPS(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUserNotRequireActiveGps()));
                user.setMinimum_amount_order(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyMinimumAmountOrder()));
                user.setMinimum_price(ADGCursorGetInt.getIntByColumnName(cursor, getKeyMinimumPrice()));
                user.setPrice_one(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPriceOne()));
                user.setPrice_two(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPriceTwo()));
                user.setPrice_three(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPriceThree()));
                user.setPrice_four(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPriceFour()));
                user.setCut_off_time_for_placing_orders(ADGCursorGetInt.getIntByColumnName(cursor, getKeyCutOffTimeForPlacingOrders()));
                user.setAllow_price_changes(ADGCursorGetInt.getIntByColumnName(cursor, getKeyAllowPriceChanges()));
                user.setMinimum_price_credit_greater_or_equal_30_days(ADGCursorGetInt.getIntByColumnName(cursor, getKeyMinimumPriceCreditGreaterOrEqual30Days()));

                // Derives the printer flags from the printer code that was just read, so it must
                // run after setUserPrinter.
                setPrinter(user);

            }

            if(cursor != null){
                cursor.close();
            }

        }catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return user;

    }

    /**
     * Returns the number of rows in the final table, or 0 when the table is empty. For example,
     * with 4 rows moveToFirst succeeds and getCount gives 4. With 0 rows moveToFirst fails and the
     * value stays 0.
     */
    public long UsersExists() {

        // inserted_id is not declared in this class, so it is a field inherited from CommonModel
        // rather than a local. Resetting it here keeps a value from an earlier call from being
        // returned as the count.
        inserted_id = 0;
        try{

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // Selects every row only to count them; the count comes from getCount and no column
            // values are read.
            Cursor cursor = dataBaseManager.rawQuery("SELECT * FROM " + getTableUsers() + ";");


            if (cursor != null && cursor.moveToFirst()) {

                inserted_id = cursor.getCount();
            }

            if(cursor != null){
                cursor.close();
            }

        }catch (Exception e){
            // This handler catches any Exception, not only SQLException. After a failure the
            // method returns whatever inserted_id held at that point, which is 0 if the error came
            // before the count.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    /**
     * Call this after createNewUsers has filled the staging table. The staging rows are copied,
     * not moved, so they remain in the staging table afterwards.
     */
    public void saveUsersInFinalTable() {

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // The delete runs as a separate statement before the copy. If the copy then fails, the
            // final table stays empty until a later call succeeds.
            dataBaseManager.delete(
                    getTableUsers(),
                    null,
                    null
            );

            // SELECT * copies columns by position, which is why both CREATE statements must list
            // the same columns in the same order.
            dataBaseManager.execSQL("INSERT INTO " + getTableUsers() + " SELECT * FROM " + getTableUsersTemporary());
        }catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }

    /**
     * Turns the numeric printer code into exactly one true flag among six. The result depends only
     * on getUserPrinter.
     */
    public void setPrinter(UsersControllers _user){

        // All six flags are cleared first, so a flag left true by an earlier call on the same
        // object cannot stay set beside the new one.
        _user.setDatecs250(false);
        _user.setDatecs350(false);
        _user.setZebraMZ320(false);
        _user.setP80_2Connect(false);
        _user.setP58_2Connect(false);
        _user.setPOS_2C_V10(false);

        // Codes 1 to 6 each select the flag at that position in the reset list above. For example,
        // code 4 leaves only the fourth flag, set by setP80_2Connect, true.
        switch(_user.getUserPrinter()){
            case 1 :
                _user.setDatecs250(true);
                break;
            case 2 :
                _user.setDatecs350(true);
                break;
            case 3 :
                _user.setZebraMZ320(true);
                break;
            case 4 :
                _user.setP80_2Connect(true);
                break;
            case 5 :
                _user.setP58_2Connect(true);
                break;
            case 6 :
                _user.setPOS_2C_V10(true);
                break;
            // Any code outside 1 to 6, including 0 or a negative value, selects the same flag as
            // code 1.
            default :
                _user.setDatecs250(true);
                break;
        }
    }
}
