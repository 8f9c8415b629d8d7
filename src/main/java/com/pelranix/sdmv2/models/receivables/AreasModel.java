/*
 * Stores areas in two tables with identical columns, a temporary one and a final one. create
 * inserts rows from a JSON array into the temporary table without clearing it first, so deleteAll
 * is the step that empties it. saveInFinalTable replaces the final table's contents with a copy of
 * the temporary table. getArea and getAllAreas read only the final table and filter it by the
 * device's company cxc code, using trimmed comparison. getAllAreasList turns a list of areas into
 * paired display and value lists held by CommonModel.
 */
package com.pelranix.sdmv2.models.receivables;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.AreasController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreasModel extends CommonModel {
    //<editor-fold desc="Variables">
    private final DeviceSettingsController deviceSettings;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public AreasModel(Activity activity, DeviceSettingsController deviceSettings){
        super(activity);

        this.deviceSettings = deviceSettings;
    }
    //</editor-fold>

    //<editor-fold desc="SETTER´s and GETTER´s">
    private static final String TABLE_AREAS = "table_areas";
    public static String getTableAreas(){ return TABLE_AREAS; }

    private static final String TABLE_AREAS_TEMPORARY = "table_areas_temporary";
    public static String getTableAreasTemporary() { return TABLE_AREAS_TEMPORARY; }

    private static final String KEY_AREA_ID = "area_id";
    public static String getKeyAreaId(){ return KEY_AREA_ID; }

    private static final String KEY_AREA_NAME = "area_name";
    public static String getKeyAreaName(){ return KEY_AREA_NAME; }
    //</editor-fold>

    //<editor-fold desc="SQL's">
    public static String getCreateTableAreas(){
        return CREATE_TABLE_AREAS;
    }

    /**
     * The final and temporary schemas must keep the same columns in the same order, because
     * saveInFinalTable copies rows with INSERT ... SELECT *.
     */
    private final static String CREATE_TABLE_AREAS = "CREATE TABLE "+ TABLE_AREAS + "("
            + "company_id TEXT,"
            + KEY_AREA_ID + " INTEGER,"
            + "area_code TEXT,"
            + KEY_AREA_NAME + " TEXT,"
            + "seller_code TEXT,"
            + "day_id INTEGER"
            +")";

    public static String getCreateTableAreasTemporary(){
        return CREATE_TABLE_AREAS_TEMPORARY;
    }

    private final static String CREATE_TABLE_AREAS_TEMPORARY = "CREATE TABLE "+ TABLE_AREAS_TEMPORARY + "("
            + "company_id TEXT,"
            + KEY_AREA_ID + " INTEGER,"
            + "area_code TEXT,"
            + KEY_AREA_NAME + " TEXT,"
            + "seller_code TEXT,"
            + "day_id INTEGER"
            +")";
    //</editor-fold>

    //<editor-fold desc="Queries">
    public long create(JSONArray areas){
        // Holds the result of the last insert only, and stays 0 when the array is empty.
        long response = 0;

        try{
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);

            for (int i = 0; i < areas.length(); i++) {
                // A missing key or wrong type in any object throws JSONException. That ends the
                // loop at that element, while rows inserted earlier stay in the temporary table.
                JSONObject _area = (JSONObject) areas.get(i);

                ContentValues values = new ContentValues();

                values.put("company_id", _area.getString("company_id"));
                values.put(getKeyAreaId(), _area.getInt(getKeyAreaId()));
                values.put("area_code", _area.getString("area_code"));
                values.put(getKeyAreaName(), _area.getString(getKeyAreaName()));
                values.put("seller_code", _area.getString("seller_code"));
                values.put("day_id", _area.getInt("day_id"));

                // An insert failure is only reported, and the loop goes on with the next area.
                try{
                    response = dataBaseManager.insert(getTableAreasTemporary(), null, values);
                } catch (SQLException e){
                    showingErrorMessage(e.getMessage());
                }
            }
        } catch (JSONException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity,activity, e);
        }
        return response;
    }

    /**
     * area_code must not be null, because it is trimmed before the query and only SQLException is
     * caught here.
     */
    public AreasController getArea(String area_code){
        AreasController areaController = new AreasController();

        try{
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // The filter uses the company cxc code, not the company code that the products filter
            // uses.
            Cursor cursor = dataBaseManager.query(getTableAreas(), null,
                    "TRIM(company_id) = TRIM(?) AND TRIM(area_code) = TRIM(?)",
                    new String[]{String.valueOf(deviceSettings.getDeviceSettingCompanyCxc()), area_code.trim()});

            // Only the first match is mapped. When nothing matches, the returned controller has no
            // fields set by this method.
            if(cursor != null && cursor.moveToFirst()) {
                areaController.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, "company_id"));
                areaController.setAreaID(ADGCursorGetInt.getIntByColumnName(cursor,getKeyAreaId()));
                areaController.setAreaCode(ADGCursorGetString.getStringByColumnName(cursor, "area_code"));
                areaController.setAreaName(ADGCursorGetString.getStringByColumnName(cursor,getKeyAreaName()));
                areaController.setSellerCode(ADGCursorGetString.getStringByColumnName(cursor, "seller_code"));
                areaController.setDayID(ADGCursorGetInt.getIntByColumnName(cursor,"day_id"));
            }

            if(cursor != null) cursor.close();
        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity,activity, e);
        }

        return areaController;
    }

    public ArrayList<AreasController> getAllAreas(){
        ArrayList<AreasController> areas = new ArrayList<>();

        try{
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);

            Cursor cursor = dataBaseManager.query(getTableAreas(), null, "TRIM(company_id) = TRIM(?)",
                    new String[]{String.valueOf(deviceSettings.getDeviceSettingCompanyCxc())});

            if(cursor != null && cursor.moveToFirst()) {
                // do-while is used because moveToFirst has already placed the cursor on the first
                // row. Each row becomes its own controller.
                do {
                    AreasController areaController = new AreasController();

                    areaController.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, "company_id"));
                    areaController.setAreaID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyAreaId()));
                    areaController.setAreaCode(ADGCursorGetString.getStringByColumnName(cursor, "area_code"));
                    areaController.setAreaName(ADGCursorGetString.getStringByColumnName(cursor, getKeyAreaName()));
                    areaController.setSellerCode(ADGCursorGetString.getStringByColumnName(cursor, "seller_code"));
                    areaController.setDayID(ADGCursorGetInt.getIntByColumnName(cursor, "day_id"));

                    areas.add(areaController);
                } while (cursor.moveToNext());
            }

            if(cursor != null) cursor.close();
        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity,activity, e);
        }

        return areas;
    }
    //</editor-fold>

    //<editor-fold desc="Utils">
    public ArrayList<ArrayList<String>> getAllAreasList(ArrayList<AreasController> areasList){
        // Fills the inherited display and value lists in step, so index i of each refers to the
        // same area. For example, code "A1" with name "North" adds "A1 - North" for display and
        // "A1" as the value.
        clearAllModelsLists();

        for (int i = 0; i < areasList.size(); i++){
            ListDisplayAdapter.add( areasList.get(i).getAreaCode() + " - " + areasList.get(i).getAreaName());
            ListValuesAdapter.add(areasList.get(i).getAreaCode());
        }
        // add lists to list
        addListsToList();

        // Returns the inherited Lists field, not a new object.
        return  Lists;
    }

    public void saveInFinalTable(){
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // The final table is emptied before the copy. If the copy throws, it stays empty until
            // a later call succeeds.
            dataBaseManager.delete(getTableAreas(),null,null);
            dataBaseManager.execSQL("INSERT INTO " + TABLE_AREAS + " SELECT * FROM " + TABLE_AREAS_TEMPORARY);
        }catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity,activity, e);
        }
    }

    /**
     * Empties only the temporary table and leaves the final table as it is.
     */
    public void deleteAll(){
        try{
            new DatabaseManager(activity, dbHandler).delete(getTableAreasTemporary(), null, null);
        }catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity,activity, e);
        }
    }
    //</editor-fold>
}
