/*
 * Keeps the id-to-name list of units in a temporary table and a final table with identical
 * columns. createNewUnits fills the temporary table from JSON, deleteAll empties it, and
 * saveUnitsInFinalTable replaces the final table's rows with a copy of it. get looks a single unit
 * up in the final table, and UnitDetailModel joins that same final table to attach unit names.
 */
package com.pelranix.sdmv2.models.inventoryAndBilling;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.UnitsController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitsModel extends CommonModel {
    //TABLA UNITS
    private static final String TABLE_UNITS = "table_units";
    private static final String TABLE_UNITS_TEMPORARY = "table_units_temporary";
    private static final String KEY_UNIT_NAME = "unit_name";
    /**
     * The id column is written as the literal unit_id. UnitDetailModel's join compares its own
     * unit_id key against this column, so renaming it here breaks that join.
     */
    private static final String CREATE_TABLE_UNITS = "CREATE TABLE " + TABLE_UNITS + "("
            + "unit_id INTEGER,"
            + KEY_UNIT_NAME + " TEXT"
            + ")";

    /**
     * Must match CREATE_TABLE_UNITS column for column, because saveUnitsInFinalTable copies the
     * rows with SELECT *, which matches columns by position.
     */
    private static final String CREATE_TABLE_UNITS_TEMPORARY = "CREATE TABLE " + TABLE_UNITS_TEMPORARY + "("
            + "unit_id INTEGER,"
            + KEY_UNIT_NAME + " TEXT"
            + ")";

    /**
     * Indexes only the final table, which is the one both get and UnitDetailModel's join search by
     * unit id. The temporary table has no index.
     */
    private static final String CREATE_INDEX_UNITS_ID = "CREATE INDEX units_id_index ON " + getTableUnits() +
            " (" + getKeyUnitId() + ");";

    public static String getTableUnits() {
        return TABLE_UNITS;
    }

    public static String getTableUnitsTemporary(){
        return TABLE_UNITS_TEMPORARY;
    }

    public static String getKeyUnitName() {
        return KEY_UNIT_NAME;
    }

    public static String getCreateTableUnits() {
        return CREATE_TABLE_UNITS;
    }

    public static String getCreateTableUnitsTemporary(){ return  CREATE_TABLE_UNITS_TEMPORARY; }

    public static String getCreateIndexUnitsId(){return CREATE_INDEX_UNITS_ID;}

    public UnitsModel(Activity activity) {
        super(activity);
    }

    /**
     * Inserts each JSON element into the temporary table and returns the value from the last
     * insert call, or 0 for an empty array. Only JSONException is caught, so any other exception,
     * such as a ClassCastException from a non-object element, propagates to the caller.
     */
    public long createNewUnits(JSONArray units) {
        long inserted_id = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            for (int i = 0; i < units.length(); i++) {
                JSONObject _units = (JSONObject) units.get(i);
                ContentValues values = new ContentValues();
                values.put("unit_id", _units.getInt("unit_id"));
                values.put(KEY_UNIT_NAME, _units.getString("unit_name"));
                // Rows inserted before a failing element stay in the temporary table.
                inserted_id = dataBaseManager.insert(getTableUnitsTemporary(), null, values);
            }
        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

        return inserted_id;
    }

    /**
     * Deletes every row of the final table and then copies in all staged units. Only SQLException
     * is caught, so other runtime exceptions reach the caller.
     */
    public void saveUnitsInFinalTable(){
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            dataBaseManager.delete(getTableUnits(), null, null);
            dataBaseManager.execSQL("INSERT INTO " + getTableUnits() + " SELECT * FROM " + getTableUnitsTemporary());
        }catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity,activity,e);
        }
    }

    /**
     * Empties only the staging table. The final table is not touched.
     */
    public void deleteAll(){
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            dataBaseManager.delete(getTableUnitsTemporary(), null, null);
        }catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
    }

    /**
     * Returns a blank UnitsController when no unit has this id or the query fails, never null. If
     * the id appears more than once, only the first row is used.
     */
    public UnitsController get(int unit_id) {

        UnitsController unit = new UnitsController();

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery("SELECT * FROM " + getTableUnits() + " WHERE " + getKeyUnitId() + " = " + unit_id);
            if (cursor != null && cursor.moveToFirst()) {
                unit.setUnitID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                unit.setUnitName(ADGCursorGetString.getStringByColumnName(cursor, KEY_UNIT_NAME));
                cursor.close();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return unit;
    }
}
