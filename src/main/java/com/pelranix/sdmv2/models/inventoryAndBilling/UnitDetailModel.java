/*
 * Stores each product's unit options, meaning unit id, add/subtract text, factor, four price
 * levels and three flags, in a staging table and a final table that share one schema. Incoming
 * JSON rows are inserted into the temporary table by createNewUnitDetails, and
 * saveUnitsInFinalTable then replaces the final table's contents with a copy of them. deleteAll
 * empties the staging table, so the usual sequence is deleteAll, createNewUnitDetails, then
 * saveUnitsInFinalTable. getAllUnits, getUnit and getCount read only the final table. The two
 * reads join it with the units table for the unit name and pick one of the four prices from the
 * configured price level.
 */
package com.pelranix.sdmv2.models.inventoryAndBilling;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.controllers.UnitDetailController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitDetailModel extends CommonModel {
    //TABLA UNITSDETAILS
    private static final String TABLE_UNIT_DETAILS = "table_unit_details";
    /**
     * Staging table that receives rows from createNewUnitDetails before saveUnitsInFinalTable
     * copies them into the final table.
     */
    private static final String TABLE_UNITS_DETAILS_TEMPORARY = "table_unit_details_temporary";
    private static final String KEY_COMPANY_ID = "company_id";
    private static final String KEY_UNIT_ID = "unit_id";
    private static final String KEY_PRODUCT_REFERENCE = "product_reference";
    private static final String KEY_UNIT_ADD_SUBTRACT = "unit_add_subtract";
    private static final String KEY_UNIT_FACTOR = "unit_factor";
    private static final String KEY_UNIT_FIRST_PRICE = "unit_first_price";
    private static final String KEY_UNIT_SECOND_PRICE = "unit_second_price";
    private static final String KEY_UNIT_THIRD_PRICE = "unit_third_price";
    private static final String KEY_UNIT_FOURTH_PRICE = "unit_fourth_price";
    private static final String KEY_DEFAULT_SALES_UNIT = "default_sales_unit";
    private static final String KEY_DEFAULT_PURCHASES_UNIT = "default_purchases_unit";
    private static final String KEY_FRACTIONAL = "fractional";
    /**
     * Final table read by getAllUnits, getUnit and getCount. Its columns must keep the same order
     * and types as the temporary table, because the copy in saveUnitsInFinalTable is an INSERT ...
     * SELECT * that matches columns by position.
     */
    private static final String CREATE_TABLE_UNIT_DETAILS = "CREATE TABLE " + TABLE_UNIT_DETAILS + "("
            + KEY_COMPANY_ID + " TEXT,"
            + KEY_UNIT_ID + " INTEGER,"
            + KEY_PRODUCT_REFERENCE + " TEXT,"
            + KEY_UNIT_ADD_SUBTRACT + " TEXT,"
            + KEY_UNIT_FACTOR + " REAL,"
            + KEY_UNIT_FIRST_PRICE + " REAL,"
            + KEY_UNIT_SECOND_PRICE + " REAL,"
            + KEY_UNIT_THIRD_PRICE + " REAL,"
            + KEY_UNIT_FOURTH_PRICE + " REAL,"
            + KEY_DEFAULT_SALES_UNIT + " INTEGER DEFAULT 0,"
            + KEY_DEFAULT_PURCHASES_UNIT + " INTEGER DEFAULT 0,"
            + KEY_FRACTIONAL + " INTEGER DEFAULT 0"
            + ")";
    /**
     * Must stay column-for-column identical to CREATE_TABLE_UNIT_DETAILS. Adding, removing or
     * reordering a column in only one of the two breaks or misaligns the copy into the final
     * table.
     */
    private static final String CREATE_TABLE_UNIT_DETAILS_TEMPORARY = "CREATE TABLE " + TABLE_UNITS_DETAILS_TEMPORARY + "("
            + KEY_COMPANY_ID + " TEXT,"
            + KEY_UNIT_ID + " INTEGER,"
            + KEY_PRODUCT_REFERENCE + " TEXT,"
            + KEY_UNIT_ADD_SUBTRACT + " TEXT,"
            + KEY_UNIT_FACTOR + " REAL,"
            + KEY_UNIT_FIRST_PRICE + " REAL,"
            + KEY_UNIT_SECOND_PRICE + " REAL,"
            + KEY_UNIT_THIRD_PRICE + " REAL,"
            + KEY_UNIT_FOURTH_PRICE + " REAL,"
            + KEY_DEFAULT_SALES_UNIT + " INTEGER DEFAULT 0,"
            + KEY_DEFAULT_PURCHASES_UNIT + " INTEGER DEFAULT 0,"
            + KEY_FRACTIONAL + " INTEGER DEFAULT 0"
            + ")";


    public static String getTableUnitDetails() {
        return TABLE_UNIT_DETAILS;
    }

    public static String getTableUnitsDetailsTemporary(){
        return TABLE_UNITS_DETAILS_TEMPORARY;
    }

    public static String getKeyCompanyId() {
        return KEY_COMPANY_ID;
    }

    public static String getKeyUnitId() {
        return KEY_UNIT_ID;
    }

    public static String getKeyProductReference() {
        return KEY_PRODUCT_REFERENCE;
    }

    public static String getKeyUnitAddSubtract() {
        return KEY_UNIT_ADD_SUBTRACT;
    }

    public static String getKeyUnitFirstPrice() {
        return KEY_UNIT_FIRST_PRICE;
    }

    public static String getKeyUnitSecondPrice() {
        return KEY_UNIT_SECOND_PRICE;
    }

    public static String getKeyUnitThirdPrice() {
        return KEY_UNIT_THIRD_PRICE;
    }

    public static String getKeyUnitFactor() {
        return KEY_UNIT_FACTOR;
    }

    public static String getKeyUnitFourthPrice(){
        return KEY_UNIT_FOURTH_PRICE;
    }

    public static String getKeyDefaultSalesUnit() {
        return KEY_DEFAULT_SALES_UNIT;
    }

    public static String getKeyDefaultPurchasesUnit() {
        return KEY_DEFAULT_PURCHASES_UNIT;
    }

    public static String getKeyFractional() {
        return KEY_FRACTIONAL;
    }

    public static String getCreateTableUnitDetailsTemporary(){
        return CREATE_TABLE_UNIT_DETAILS_TEMPORARY;
    }

    public static String getCreateTableUnitDetails() {
        return CREATE_TABLE_UNIT_DETAILS;
    }

    public UnitDetailModel(Activity activity) {
        super(activity);
    }

    /**
     * Inserts every element of the array into the temporary table, not the final one. Returns the
     * value from the last insert call, or 0 when the array is empty or the first element fails. A
     * failure partway through stops the loop, leaves the rows already inserted in place and
     * returns the last successful insert's value.
     */
    public long createNewUnitDetails(JSONArray unit_details) {
        long inserted_id = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            for (int i = 0; i < unit_details.length(); i++) {
                // Each element must be a JSONObject. Any other type throws ClassCastException,
                // which the catch below handles like any other error.
                JSONObject unit_detail = (JSONObject) unit_details.get(i);
                ContentValues values = new ContentValues();
                // Every key is read with a strict getter, so a missing or non-convertible field
                // throws JSONException and ends the whole import at that element.
                values.put(getKeyCompanyId(), unit_detail.getString("company_id"));
                values.put(getKeyUnitId(), unit_detail.getInt("unit_id"));
                values.put(getKeyProductReference(), unit_detail.getString("product_reference"));
                values.put(getKeyUnitAddSubtract(), unit_detail.getString("unit_add_subtract"));
                values.put(getKeyUnitFirstPrice(), unit_detail.getDouble("unit_first_price"));
                values.put(getKeyUnitSecondPrice(), unit_detail.getDouble("unit_second_price"));
                values.put(getKeyUnitThirdPrice(), unit_detail.getDouble("unit_third_price"));
                values.put(getKeyUnitFourthPrice(), unit_detail.getDouble("unit_fourth_price"));
                values.put(getKeyUnitFactor(), unit_detail.getDouble("unit_factor"));
                values.put(getKeyDefaultSalesUnit(), unit_detail.getInt("default_sales_unit"));
                values.put(getKeyDefaultPurchasesUnit(), unit_detail.getInt("default_purchases_unit"));
                values.put(getKeyFractional(), unit_detail.getInt("fractional"));
                // Overwritten on every pass, so only the last row's result is returned.
                inserted_id = dataBaseManager.insert(getTableUnitsDetailsTemporary(), null, values);

            }
        } catch (Exception e) {
            // Catching Exception rather than only JSONException also covers ClassCastException and
            // database errors, so callers never see an exception from this method.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return inserted_id;
    }

    /**
     * Builds one UnitDetailController per final-table row whose product reference matches. Returns
     * an empty list when nothing matches or an error occurs, never null. Because the join is a
     * LEFT JOIN, detail rows whose unit id has no entry in the units table are still returned,
     * only without a unit name.
     */
    public ArrayList<UnitDetailController> getAllUnits(String product_reference, SettingsController settingsController) {
        ArrayList<UnitDetailController> unitDetails = new ArrayList<>();
        try {
            // single quotes are doubled so the reference stays inside the SQL literal
            String SQLQuery = "SELECT ud.*, u." + UnitsModel.getKeyUnitName() + " as " + UnitsModel.getKeyUnitName() + " FROM " + getTableUnitDetails() + " ud"
                    + " LEFT JOIN " + UnitsModel.getTableUnits() + " u"
                    + " ON ud." + getKeyUnitId() + " = u." + getKeyUnitId()
                    + " WHERE ud." + getKeyProductReference() + " = '" + String.valueOf(product_reference).replace("'", "''") + "'";
            // String.valueOf turns a null reference into the text "null", so a null argument
            // simply matches no rows instead of throwing.
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            // moveToFirst returns false on an empty result, which skips the loop and leaves the
            // list empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UnitDetailController unitDetail = new UnitDetailController();
                    unitDetail.setCompany_id(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    unitDetail.setUnit_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                    unitDetail.setProduct_reference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    unitDetail.setUnit_add_subtract(ADGCursorGetString.getStringByColumnName(cursor, getKeyUnitAddSubtract()));
                    unitDetail.setUnit_first_price(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyUnitFirstPrice()));
                    unitDetail.setUnit_second_price(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyUnitSecondPrice()));
                    unitDetail.setUnit_third_price(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyUnitThirdPrice()));
                    unitDetail.setUnit_fourth_price(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyUnitFourthPrice()));
                    unitDetail.setUnit_factor(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyUnitFactor()));
                    // Read through the alias in the SELECT, which keeps the joined column's plain
                    // name. It comes back empty when the LEFT JOIN found no matching unit.
                    unitDetail.setUnit_name(ADGCursorGetString.getStringByColumnName(cursor, UnitsModel.getKeyUnitName()));
                    unitDetail.setDefault_sales_unit(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDefaultSalesUnit()));
                    unitDetail.setDefault_purchases_unit(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDefaultPurchasesUnit()));
                    unitDetail.setFractional(ADGCursorGetInt.getIntByColumnName(cursor, getKeyFractional()));
                    // Picks the effective selling price from the configured level: 2, 3 and 4 map
                    // to the second, third and fourth price, and any other value, including 1 or
                    // 0, falls back to the first. For example, with prices 10, 9, 8 and 7 and a
                    // level of 3, unit_price becomes 8.
                    switch (settingsController.getProductPrice()) {
                        case 2:
                            unitDetail.setUnit_price(unitDetail.getUnit_second_price());
                            break;
                        case 3:
                            unitDetail.setUnit_price(unitDetail.getUnit_third_price());
                            break;
                        case 4:
                            unitDetail.setUnit_price(unitDetail.getUnit_fourth_price());
                            break;
                        default:
                            unitDetail.setUnit_price(unitDetail.getUnit_first_price());
                            break;
                    }

                    unitDetails.add(unitDetail);
                } while (cursor.moveToNext());
            }

            // Closing happens after the loop so the cursor is released whether or not any row
            // matched. An exception thrown earlier skips this close.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

        return unitDetails;
    }

    /**
     * Same query and mapping as getAllUnits, narrowed to a single unit id. The id is an int, so it
     * is concatenated without quotes. Only the first matching row is used.
     */
    public UnitDetailController getUnit(String product_reference, SettingsController settingsController, int unitId) {

        // Created before the query, so when no row matches or an error occurs, the caller receives
        // this blank controller rather than null.
        UnitDetailController unitDetail = new UnitDetailController();
        try {
            // single quotes are doubled so the reference stays inside the SQL literal
            String SQLQuery = "SELECT ud.*, u." + UnitsModel.getKeyUnitName() + " as " + UnitsModel.getKeyUnitName() + " FROM " + getTableUnitDetails() + " ud"
                    + " LEFT JOIN " + UnitsModel.getTableUnits() + " u"
                    + " ON ud." + getKeyUnitId() + " = u." + getKeyUnitId()
                    + " WHERE ud." + getKeyProductReference() + " = '" + String.valueOf(product_reference).replace("'", "''") + "'"
                    + " AND ud." + getKeyUnitId() + " = " + unitId + ";";
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.moveToFirst()) {
                unitDetail.setCompany_id(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                unitDetail.setUnit_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                unitDetail.setProduct_reference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                unitDetail.setUnit_add_subtract(ADGCursorGetString.getStringByColumnName(cursor, getKeyUnitAddSubtract()));
                unitDetail.setUnit_first_price(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyUnitFirstPrice()));
                unitDetail.setUnit_second_price(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyUnitSecondPrice()));
                unitDetail.setUnit_third_price(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyUnitThirdPrice()));
                unitDetail.setUnit_fourth_price(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyUnitFourthPrice()));
                unitDetail.setUnit_factor(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyUnitFactor()));
                unitDetail.setUnit_name(ADGCursorGetString.getStringByColumnName(cursor, UnitsModel.getKeyUnitName()));
                unitDetail.setDefault_sales_unit(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDefaultSalesUnit()));
                unitDetail.setDefault_purchases_unit(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDefaultPurchasesUnit()));
                unitDetail.setFractional(ADGCursorGetInt.getIntByColumnName(cursor, getKeyFractional()));
                // Same price-level mapping as in getAllUnits. The two switches must be changed
                // together or list and single-unit prices will differ.
                switch (settingsController.getProductPrice()) {
                    case 2:
                        unitDetail.setUnit_price(unitDetail.getUnit_second_price());
                        break;
                    case 3:
                        unitDetail.setUnit_price(unitDetail.getUnit_third_price());
                        break;
                    case 4:
                        unitDetail.setUnit_price(unitDetail.getUnit_fourth_price());
                        break;
                    default:
                        unitDetail.setUnit_price(unitDetail.getUnit_first_price());
                        break;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return unitDetail;
    }

    /**
     * Replaces the entire final table with the staged rows. Every existing final row is deleted
     * first, so afterwards the final table holds exactly what the temporary table held. The
     * temporary table itself is left untouched.
     */
    public void saveUnitsInFinalTable(){
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            dataBaseManager.delete(getTableUnitDetails(), null, null);
            // SELECT * copies by column position, which works only because both CREATE statements
            // list identical columns in identical order.
            dataBaseManager.execSQL("INSERT INTO " + getTableUnitDetails() + " SELECT * FROM " + getTableUnitsDetailsTemporary());
        }catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity,activity,e);
        }
    }

    /**
     * Clears only the staging table, typically before a fresh import. The final table keeps its
     * rows until saveUnitsInFinalTable runs.
     */
    public void deleteAll(){
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            dataBaseManager.delete(getTableUnitsDetailsTemporary(), null, null);
        }catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
    }

    /**
     * Counts rows in the final table, not the staging one, so it reflects only data already
     * promoted. It returns 0 when the table is empty or the query fails.
     */
    public long getCount(){
        long count = 0;
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            Cursor cursor = dataBaseManager.query(getTableUnitDetails(), new String[]{"count(*)"}, null,null);
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                // count(*) always yields a single row with the total in column 0.
                count = cursor.getLong(0);
            }

            if(cursor != null){
                cursor.close();
            }
        }catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

        return count;
    }
}
