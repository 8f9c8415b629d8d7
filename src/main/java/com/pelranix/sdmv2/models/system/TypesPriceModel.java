package com.pelranix.sdmv2.models.system;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.TypesPriceController;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model types price
 */
public class TypesPriceModel extends CommonModel {

    private static final String TABLE_TYPES_PRICE = "table_types_price";
    private static final String TABLE_TYPES_PRICE_TEMPORARY = "table_types_price_temporary";
    private static final String KEY_TYPE_PRICE_NAME = "type_price_name";

    /**
     * There is no primary key, so duplicate company/type pairs can be stored, and getTypePrice
     * returns the first match.
     */
    private static final String CREATE_TABLE_TYPES_PRICE = "CREATE TABLE " + getTableTypesPrice() + " (" +
            getKeyCompanyId() + " TEXT," +
            getKeyTypePriceId() + " INTEGER," +
            getKeyTypePriceName() + " TEXT)";

    /**
     * This must keep the final table's column order, because saveTypePriceInFinalTable copies with
     * SELECT *.
     */
    private static final String CREATE_TABLE_TYPES_PRICE_TEMPORARY = "CREATE TABLE " + getTableTypesPriceTemporary() + " (" +
            getKeyCompanyId() + " TEXT," +
            getKeyTypePriceId() + " INTEGER," +
            getKeyTypePriceName() + " TEXT)";

    /**
     * Class constructor
     *
     * @param activity Activity
     */
    public TypesPriceModel(Activity activity) {
        super(activity);
    } //end public constructor

    public static String getTableTypesPrice() {
        return TABLE_TYPES_PRICE;
    }

    public static String getTableTypesPriceTemporary() {
        return TABLE_TYPES_PRICE_TEMPORARY;
    }

    public static String getKeyTypePriceId() {
        return "type_price_id";
    }

    public static String getKeyTypePriceName() {
        return KEY_TYPE_PRICE_NAME;
    }

    public static String getCreateTableTypesPrice() {
        return CREATE_TABLE_TYPES_PRICE;
    }

    public static String getCreateTableTypesPriceTemporary() {
        return CREATE_TABLE_TYPES_PRICE_TEMPORARY;
    }

    /**
     * Create new type price
     *
     * @param types_prices JSONArray of types prices
     * @return long
     */
    public long createNewTypePrice(JSONArray types_prices) {
        // This returns the last insert's result, or 0 for an empty array. A JSONException stops
        // the loop and keeps rows already inserted.
        long inserted_id = 0;
        // One controller is reused for every element. All three fields are overwritten before they
        // are read, so nothing carries over between rows.
        TypesPriceController types_price = new TypesPriceController();
        try {
            // Staging is emptied first; the final table changes only in saveTypePriceInFinalTable.
            this.deleteAllTypesPrice();
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            for(int i = 0; i < types_prices.length(); i++) {
                //init
                JSONObject _types_prices = (JSONObject) types_prices.get(i);
                // JSON field names are literals here, independent of the column-name getters, so
                // renaming a column does not change what is read from the payload.
                types_price.setTypePriceCompanyID(_types_prices.getString("company_id"));
                types_price.setTypePricePriceID(_types_prices.getInt("type_price_id"));
                types_price.setTypePricePriceName(_types_prices.getString("type_price_name"));
                //init content values
                ContentValues values = new ContentValues();
                values.put(this.getKeyCompanyId(), types_price.getTypePriceCompanyID());
                values.put(this.getKeyTypePriceId(), types_price.getTypePricePriceID());
                values.put(this.getKeyTypePriceName(), types_price.getTypePricePriceName());
                //execute insert query
                inserted_id = dataBaseManager.insert(this.getTableTypesPriceTemporary(), null, values);
            }
        } //end try
        catch(JSONException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        //return the last inserted id
        return inserted_id;
    } //end createNewTypePrice

    /**
     * Get a TypesPriceController object with type price information
     *
     * @param company_id String
     * @param type_price_id int
     * @return TypesPriceController
     */
    public TypesPriceController getTypePrice(String company_id, int type_price_id) {
        TypesPriceController type_price = new TypesPriceController();
        Cursor cursor;
        try {
            // The company is trimmed on both sides and its quotes are doubled. The id is an int
            // and goes in unquoted. A null company_id throws NullPointerException, which is not
            // caught. When nothing matches, a default controller is returned.
            String SQLQuery = "SELECT * FROM " + this.getTableTypesPrice() + " WHERE TRIM(" + this.getKeyCompanyId() + ") = TRIM('" + company_id.trim().replace("'", "''") +
                    "') AND " + this.getKeyTypePriceId() + " = " + type_price_id;
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            cursor = dataBaseManager.rawQuery(SQLQuery);
            if(cursor != null && cursor.moveToFirst()) {
                type_price.setTypePriceCompanyID(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyCompanyId()));
                type_price.setTypePricePriceID(ADGCursorGetInt.getIntByColumnName(cursor, this.getKeyTypePriceId()));
                type_price.setTypePricePriceName(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyTypePriceName()));
            }
            if(cursor != null) {
                cursor.close();
            }
        } //end try
        catch (SQLException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return type_price;
    } //end getTypePrice

    /**
     * Insert types price from temp table to not temp table
     *
     * - Insert types price information
     * - The rows of the table will be deleted on every sync session
     * - Reset table types price
     */
    public void saveTypePriceInFinalTable() {
        // The final table is emptied and then refilled from staging, so an empty staging table
        // leaves it empty.
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            //this will delete all rows of table types price
            dataBaseManager.delete(this.getTableTypesPrice(), null, null);
            //execute raw query statement
            dataBaseManager.execSQL("INSERT INTO " + this.getTableTypesPrice() + " SELECT * FROM " + this.getTableTypesPriceTemporary());
        } //end try
        catch (SQLException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
    } //end saveTypePriceInFinalTable

    /**
     * Deletes all rows from temporary table of types price
     *
     * - The rows of the table will be deleted
     */
    public void deleteAllTypesPrice() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            //this will delete all rows of temporary table types price
            dataBaseManager.delete(this.getTableTypesPriceTemporary(), null, null);
        } //end try
        catch (SQLException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
    } //end deleteAllTypesPrice

} //end class
