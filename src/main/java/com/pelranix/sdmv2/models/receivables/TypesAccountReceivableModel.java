/*
 * Keeps receivable-account types for the current company in SQLite using a staging flow. create
 * inserts parsed JSON rows into the temporary table, saveInFinalTable swaps the final table's
 * contents for a copy of the temporary rows, and deleteAll empties the temporary table.
 * getAllTypesAccountsReceivable reads only the final table, filtered by the company code from the
 * device settings. getAllTypesAccountsReceivableList turns that result into parallel display and
 * value lists held in fields inherited from CommonModel.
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
import com.pelranix.sdmv2.controllers.TypesAccountReceivableController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypesAccountReceivableModel extends CommonModel {

    /**
     * Column names: the id column name is returned as a literal by its getter, and the company
     * column comes from CommonModel.
     */
    private static final String KEY_TYPE_ACCOUNT_RECEIVABLE_CODE = "type_account_receivable_code";
    private static final String KEY_TYPE_ACCOUNT_RECEIVABLE_NAME = "type_account_receivable_name";

    /**
     * Supplies the company code the read query filters on.
     */
    private final DeviceSettingsController deviceSettings;

    private static final String TABLE_TYPES_ACCOUNTS_RECEIVABLE = "table_types_accounts_receivable";
    private static final String TABLE_TYPES_ACCOUNTS_RECEIVABLE_TEMPORARY = "table_types_accounts_receivable_temporary";

    /**
     * The column lists of the two tables must match in order, because saveInFinalTable copies with
     * INSERT ... SELECT *, which matches by position.
     */
    private static final String CREATE_TABLE_TYPES_ACCOUNTS_RECEIVABLE = "CREATE TABLE "
            + getTableTypesAccountsReceivable()
            + "(" + getKeyCompanyId() + " TEXT"
            + "," + getKeyTypeAccountReceivableId() + " INTEGER"
            + "," + getKeyTypeAccountReceivableCode() + " TEXT"
            + "," + getKeyTypeAccountReceivableName() + " TEXT"
            + ")";

    private static final String CREATE_TABLE_TYPES_ACCOUNTS_RECEIVABLE_TEMPORARY = "CREATE TABLE " + getTableTypesAccountsReceivableTemporary() + "("
            + getKeyCompanyId() + " TEXT"
            + "," + getKeyTypeAccountReceivableId() + " INTEGER"
            + "," + getKeyTypeAccountReceivableCode() + " TEXT"
            + "," + getKeyTypeAccountReceivableName() + " TEXT"
            + ")";

    public TypesAccountReceivableModel(Activity activity, DeviceSettingsController deviceSettingsController) {
        super(activity);
        this.deviceSettings = deviceSettingsController;
    }

    public static String getTableTypesAccountsReceivable() {
        return TABLE_TYPES_ACCOUNTS_RECEIVABLE;
    }

    public static String getTableTypesAccountsReceivableTemporary() {
        return TABLE_TYPES_ACCOUNTS_RECEIVABLE_TEMPORARY;
    }

    public static String getKeyTypeAccountReceivableId() {
        return "type_account_receivable_id";
    }

    public static String getKeyTypeAccountReceivableCode() {
        return KEY_TYPE_ACCOUNT_RECEIVABLE_CODE;
    }

    public static String getKeyTypeAccountReceivableName() {
        return KEY_TYPE_ACCOUNT_RECEIVABLE_NAME;
    }

    public static String getCreateTableTypesAccountsReceivable() {
        return CREATE_TABLE_TYPES_ACCOUNTS_RECEIVABLE;
    }

    public static String getCreateTableTypesAccountsReceivableTemporary() {
        return CREATE_TABLE_TYPES_ACCOUNTS_RECEIVABLE_TEMPORARY;
    }

    /**
     * Inserts one temporary-table row per JSON object and returns the value from the last insert
     * call, or 0 for an empty array. A missing key raises JSONException, which stops the loop and
     * keeps rows already inserted. SQLException is not caught here, so an insert failure passes
     * out of the method to the caller.
     */
    public long create(JSONArray typesAccountsReceivables) {
        long inserted_id = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            for (int i = 0; i < typesAccountsReceivables.length(); i++) {
                JSONObject typesAccountsReceivableJson = (JSONObject) typesAccountsReceivables.get(i);
                ContentValues values = new ContentValues();
                // The JSON keys are literal strings while the columns use the getters. The JSON
                // must carry company_id, type_account_receivable_id, type_account_receivable_code
                // and type_account_receivable_name.
                values.put(getKeyCompanyId(), typesAccountsReceivableJson.getString("company_id"));
                values.put(getKeyTypeAccountReceivableId(), typesAccountsReceivableJson.getInt("type_account_receivable_id"));
                values.put(getKeyTypeAccountReceivableCode(), typesAccountsReceivableJson.getString("type_account_receivable_code"));
                values.put(getKeyTypeAccountReceivableName(), typesAccountsReceivableJson.getString("type_account_receivable_name"));

                inserted_id = dataBaseManager.insert(getTableTypesAccountsReceivableTemporary(), null, values);
            }
        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Returns all types whose company matches the device's company code, ignoring surrounding
     * spaces on either side. The list is empty when no row matches or the query fails.
     */
    public ArrayList<TypesAccountReceivableController> getAllTypesAccountsReceivable() {
        ArrayList<TypesAccountReceivableController> typesAccountReceivables = new ArrayList<>();
        try {
            String SQLQuery = "SELECT * FROM " + getTableTypesAccountsReceivable()
                    + " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCode() + "');";
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null)
                if (cursor.moveToFirst()) {
                    do {
                        TypesAccountReceivableController typesAccountReceivable = new TypesAccountReceivableController();
                        typesAccountReceivable.setTypesAccountsReceivableCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                        typesAccountReceivable.setTypesAccountsReceivableID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyTypeAccountReceivableId()));
                        typesAccountReceivable.setTypesAccountsReceivableCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyTypeAccountReceivableCode()));
                        typesAccountReceivable.setTypesAccountsReceivableName(ADGCursorGetString.getStringByColumnName(cursor, getKeyTypeAccountReceivableName()));
                        typesAccountReceivables.add(typesAccountReceivable);
                    } while (cursor.moveToNext());
                }
            // Closed whether or not a row was found, so an empty result also releases the cursor.
            if( cursor != null){
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return typesAccountReceivables;
    }

    /**
     * Fills parallel lists. For code 01 named Invoice, the display list gets "01 - Invoice" and
     * the value list gets "01" at the same index, so a chosen display item maps back to its code.
     * The inherited Lists field itself is returned, not a copy.
     */
    public ArrayList<ArrayList<String>> getAllTypesAccountsReceivableList(ArrayList<TypesAccountReceivableController> typeAccountsReceivableList) {
        /* Clear all list */
        clearAllModelsLists();

        for (int i = 0; i < typeAccountsReceivableList.size(); i++) {
            ListDisplayAdapter.add(typeAccountsReceivableList.get(i).getTypesAccountsReceivableCode() + " - " + typeAccountsReceivableList.get(i).getTypesAccountsReceivableName());
            ListValuesAdapter.add(typeAccountsReceivableList.get(i).getTypesAccountsReceivableCode());
        }

        /* Add Lists to List */
        addListsToList();

        return Lists;
    }

    /**
     * The delete runs before the copy, so only the currently staged rows remain in the final
     * table; the temporary table is left filled.
     */
    public void saveInFinalTable() {
        try  {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(getTableTypesAccountsReceivable(), null,null);
            dataBaseManager.execSQL("INSERT INTO " + getTableTypesAccountsReceivable() + " SELECT * FROM " + getTableTypesAccountsReceivableTemporary());
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

    }

    /**
     * Clears only the staging rows, so the next create does not add to rows from an earlier run;
     * the final table is kept.
     */
    public void deleteAll() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(getTableTypesAccountsReceivableTemporary(), null,null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }

}
