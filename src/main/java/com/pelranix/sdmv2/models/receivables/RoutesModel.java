/*
 * Stores route records for the current company in SQLite using a staging flow. create writes
 * parsed JSON rows into the temporary table. saveInFinalTable replaces the final table's contents
 * with a copy of the temporary rows, and deleteAll empties the temporary table. The read methods
 * getRoute and getAllRoutes query only the final table, filtered by the company code from the
 * device settings, and turn cursor rows into RoutesController objects. getAllRoutesLists turns
 * such a list into parallel display and value lists held in fields inherited from CommonModel.
 * JSON and SQL errors are shown to the user and passed to HandleTryCatchException rather than
 * thrown to the caller.
 */
package com.pelranix.sdmv2.models.receivables;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.RoutesController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutesModel extends CommonModel {

    /**
     * Final table read by the query methods; TABLE_ROUTES_TEMPORARY is the staging table that
     * create fills.
     */
    private static final String TABLE_ROUTES = "table_routes";
        private static final String TABLE_ROUTES_TEMPORARY = "table_routes_temporary";
    
        /**
         * Route-specific column names; the company, route code, seller code and day id columns
         * come from the CommonModel getters.
         */
        private static final String KEY_ROUTE_ID = "route_id";
        private static final String KEY_ROUTE_NAME = "route_name";
        private static final String KEY_ROUTE_ORDER = "route_order";

        /**
         * Both CREATE statements must keep the same columns in the same order, because
         * saveInFinalTable copies with INSERT ... SELECT *, which matches columns by position, not
         * by name.
         */
        private static final String CREATE_TABLE_ROUTES = "CREATE TABLE " + getTableRoutes() 
            + "(" + getKeyCompanyId() + " TEXT"
            + "," + getKeyRouteId() + " INTEGER"
            + "," + getKeyRouteCode() + " TEXT"
            + "," + getKeyRouteName() + " TEXT"
            + "," + getKeySellerCode() + " TEXT"
            + "," + getKeyRouteOrder() + " INTEGER"
            + "," + getKeyDayId() + " INTEGER"
            + ")";

        private static final String CREATE_TABLE_ROUTES_TEMPORARY = "CREATE TABLE " + getTableRoutesTemporary() 
            + "(" + getKeyCompanyId() + " TEXT"
            + "," + getKeyRouteId() + " INTEGER"
            + "," + getKeyRouteCode() + " TEXT"
            + "," + getKeyRouteName() + " TEXT"
            + "," + getKeySellerCode() + " TEXT"
            + "," + getKeyRouteOrder() + " INTEGER"
            + "," + getKeyDayId() + " INTEGER"
            + ")";
    
        /**
         * Supplies the company code that every read query filters on.
         */
        private final DeviceSettingsController deviceSettings;
    
        public RoutesModel(Activity activity, DeviceSettingsController deviceSettingsController) {
            super(activity);
            this.deviceSettings = deviceSettingsController;
        }
    
        public static String getTableRoutes() {
            return TABLE_ROUTES;
        }
    
        public static String getTableRoutesTemporary() {
            return TABLE_ROUTES_TEMPORARY;
        }
    
        public static String getKeyRouteId() {
            return KEY_ROUTE_ID;
        }
    
        public static String getKeyRouteName() {
            return KEY_ROUTE_NAME;
        }

        public static String getKeyRouteOrder() {
            return KEY_ROUTE_ORDER;
        }
        
        public static String getCreateTableRoutes() {
            return CREATE_TABLE_ROUTES;
        }

        public static String getCreateTableRoutesTemporary() {
            return CREATE_TABLE_ROUTES_TEMPORARY;
        }

        /**
         * Parses each JSON object into a row and inserts it into the temporary table, never the
         * final one. The result is the value from the last insert call, or 0 when the array is
         * empty. A missing or mistyped JSON key throws JSONException, which ends the loop and
         * leaves earlier rows in place. An SQLException on one row is reported and the loop moves
         * on to the next row.
         */
        public long create(JSONArray routes) {
            long inserted_id = 0;
            try  {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                
                for (  int i = 0; i < routes.length(); i++ ) {
                    // Each element must be a JSONObject whose keys are named like the columns:
                    // company id, route id, route code, route name, route order, seller code and
                    // day id.
                    JSONObject routeJson = (JSONObject) routes.get(i);
                    ContentValues values = new ContentValues();
                    values.put(getKeyCompanyId(), routeJson.getString(getKeyCompanyId()));
                    values.put(getKeyRouteId(), routeJson.getInt(getKeyRouteId()));
                    values.put(getKeyRouteCode(), routeJson.getString(getKeyRouteCode()));
                    values.put(getKeyRouteName(), routeJson.getString(getKeyRouteName()));
                    values.put(getKeyRouteOrder(), routeJson.getInt(getKeyRouteOrder()));
                    values.put(getKeySellerCode(), routeJson.getString(getKeySellerCode()));
                    values.put(getKeyDayId(), routeJson.getInt(getKeyDayId()));
                    try {
                        inserted_id = dataBaseManager.insert(getTableRoutesTemporary(), null, values);
                    } catch (SQLException e) {
                        showingErrorMessage(e.getMessage());
                    }
                }
            } catch (JSONException e) {
                showingErrorMessage(e.getMessage());
                new HandleTryCatchException(getActivity(), getActivity(), e);
            }
            return inserted_id;
        }
    
        public RoutesController getRoute(String route_code) {
            RoutesController route = new RoutesController();
            try {
                // TRIM on both sides lets padded values match, so a stored code " R01 " matches
                // the argument "R01". Single quotes in the route code are doubled so the code
                // stays one SQL string literal: R'1 becomes 'R''1'.
                String SQLQuery = "SELECT * FROM " + getTableRoutes() 
                    + " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCode() + "')"
                    + "  AND TRIM(" + getKeyRouteCode() + ") = TRIM('" + route_code.trim().replace("'", "''") + "');";
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
                if (cursor != null)
                    if (cursor.moveToFirst()) {
                        route.setRouteCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                        route.setRouteID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyRouteId()));
                        route.setRouteCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyRouteCode()));
                        route.setRouteName(ADGCursorGetString.getStringByColumnName(cursor, getKeyRouteName()));
                        route.setRouteSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                        route.setRouteOrder(ADGCursorGetInt.getIntByColumnName(cursor, getKeyRouteOrder()));
                        route.setRouteDayID((ADGCursorGetInt.getIntByColumnName(cursor, getKeyDayId())));
                    }
                // Closed outside the moveToFirst check so an empty result also releases the
                // cursor.
                if( cursor != null){
                    cursor.close();
                }
            } catch (SQLException e){
                showingErrorMessage(e.getMessage());
                new HandleTryCatchException(getActivity(), getActivity(), e);
            }
            return route;
        }
    
        /**
         * Returns every route of the device's company from the final table, in the order the query
         * yields them. The list is empty when no row matches or the query fails.
         */
        public ArrayList<RoutesController> getAllRoutes() {
            ArrayList<RoutesController> routes = new ArrayList<>();
            try {
                String SQLQuery = "SELECT * FROM " + getTableRoutes()
                    + " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCode() + "');";
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
                if (cursor != null)
                    if (cursor.moveToFirst() )
                        do {
                            RoutesController route = new RoutesController();
                            route.setRouteCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                            route.setRouteID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyRouteId()));
                            route.setRouteCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyRouteCode()));
                            route.setRouteName(ADGCursorGetString.getStringByColumnName(cursor, getKeyRouteName()));
                            route.setRouteSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                            route.setRouteOrder(ADGCursorGetInt.getIntByColumnName(cursor, getKeyRouteOrder()));
                            route.setRouteDayID((ADGCursorGetInt.getIntByColumnName(cursor, getKeyDayId())));
                            routes.add(route);
                        } while (cursor.moveToNext());
                if( cursor != null){
                    cursor.close();
                }
            } catch (SQLException e){
                showingErrorMessage(e.getMessage());
                new HandleTryCatchException(getActivity(), getActivity(), e);
            }
            return routes;
        }
    
        /**
         * Builds two parallel lists from the given routes. For route code R01 named North, the
         * display list gets "R01 - North" and the value list gets "R01" at the same index, so a
         * picked display row maps back to its code.
         */
        public ArrayList<ArrayList<String>> getAllRoutesLists(ArrayList<RoutesController> _routesList) {
            /* Clear all list */
            clearAllModelsLists();
    
            for (int i = 0; i < _routesList.size(); i++) {
                ListDisplayAdapter.add(_routesList.get(i).getRouteCode()+ " - " + _routesList.get(i).getRouteName());
                ListValuesAdapter.add(_routesList.get(i).getRouteCode());
            }
    
            /* Add Lists to Lists */
            addListsToList();
    
            // The inherited Lists field itself is returned, not a new copy.
            return Lists;
        }
    
        /**
         * Replaces the final table with the current temporary rows. The delete runs before the
         * copy, so rows from an earlier sync never stay next to new ones. The temporary table is
         * not cleared here.
         */
        public void saveInFinalTable() {
            try  {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                dataBaseManager.delete(getTableRoutes(), null, null);
                dataBaseManager.execSQL("INSERT INTO " + getTableRoutes() + " SELECT * FROM " + getTableRoutesTemporary());
            } catch (SQLException e) {
                showingErrorMessage(e.getMessage());
                new HandleTryCatchException(getActivity(), getActivity(), e);
            }

        }

    /**
     * Empties only the temporary table, so the next create does not append to rows staged before;
     * the final table stays as it is.
     */
    public void deleteAll() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(getTableRoutesTemporary(), null,null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }

}
