/*
 * Stores each company's visit types in a local SQLite table and reads back the ones for the
 * company set on the device. createNewVisitType upserts each JSON entry keyed on company ID plus
 * visit type ID. getAllVisitType filters by the company code from the DeviceSettingsController
 * given to the constructor. getAllVisitTypeList turns that result into the inherited display and
 * value lists used by list adapters.
 */
package com.pelranix.sdmv2.models.visits;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.VisitTypeController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitTypeModel extends CommonModel {
    /**
     * Read only by getAllVisitType, which uses its company code as the row filter.
     */
    private final DeviceSettingsController deviceSettings;
    private static final String TABLE_VISIT_TYPE = "table_visit_type";
    private static final String KEY_VISIT_TYPE_NAME = "visit_type_name";
    /**
     * There is no key constraint; the pair of company ID and visit type ID stays unique only
     * through the update-then-insert step in createNewVisitType.
     */
    private static final String CREATE_TABLE_VISIT_TYPE = "CREATE TABLE " + getTableVisitType()
            + "(" + getKeyCompanyId() + " TEXT,"
            + getKeyVisitTypeId() + " INTEGER,"
            + getKeyVisitTypeName() + " TEXT)";
    //Constructor
    public VisitTypeModel(Activity _context, DeviceSettingsController _deviceSettingsController) {
        super(_context);
        this.deviceSettings = _deviceSettingsController;
    }
    //Getters
    public static String getTableVisitType() {
        return TABLE_VISIT_TYPE;
    }
    public static String getKeyVisitTypeName() {
        return KEY_VISIT_TYPE_NAME;
    }
    public static String getCreateTableVisitType() {
        return CREATE_TABLE_VISIT_TYPE;
    }

    //Insert/Create and Update
    public long createNewVisitType (JSONArray _visitType) {
        // inserted_id is an inherited field. It ends up holding the last element's outcome, which
        // is either an update count or an insert result: if element one is new (insert returns 7)
        // and element two already exists (update count 1), the method returns 1.
        inserted_id = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            for(int i=0; i < _visitType.length(); i++) {
                JSONObject _the_visit_type = (JSONObject)_visitType.get(i);
                //Content values
                ContentValues values = new ContentValues();
                values.put(getKeyCompanyId(), _the_visit_type.getString(getKeyCompanyId()));
                values.put(getKeyVisitTypeId(), _the_visit_type.getInt(getKeyVisitTypeId()));
                values.put(getKeyVisitTypeName(), _the_visit_type.getString(getKeyVisitTypeName()));
                //Try to update first. If the record doesn't exist, insert it
                try {
                    // org.json's getString turns the numeric ID into text, so 3 becomes "3" as a
                    // where argument.
                    String[] whereArgs = {_the_visit_type.getString(getKeyCompanyId()),
                            _the_visit_type.getString(getKeyVisitTypeId())};
                    inserted_id = dataBaseManager.update(getTableVisitType(),
                            values,
                            getKeyCompanyId() + " = ? AND " + getKeyVisitTypeId() + " = ?",
                            whereArgs);
                    // A zero update count means no row had this company and type ID, so the values
                    // are inserted as a new row.
                    if (inserted_id == 0) {
                        inserted_id = dataBaseManager.insert(getTableVisitType(), null, values);
                    }
                } catch (SQLException e) {
                    showingErrorMessage(e.getMessage());
                    new HandleTryCatchException(getActivity(), getActivity(), e);
                }
            }
        } catch (JSONException e) {
            // A bad element stops the loop; upserts already made for earlier elements are kept.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    //Public methods
    public ArrayList<VisitTypeController> getAllVisitType () {
        ArrayList<VisitTypeController> visitTypes = new ArrayList<>();
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            //Escape single quotes so the value stays inside the SQL literal
            String companyCode = deviceSettings.getDeviceSettingCompanyCode();
            // Quotes are doubled because the code is concatenated into the SQL; TRIM on both sides
            // lets a stored " ABC " match a device code "ABC".
            if (companyCode != null) {
                companyCode = companyCode.replace("'", "''");
            }
            //Query
            Cursor cursor = dataBaseManager.rawQuery("SELECT * FROM " + getTableVisitType()
                + " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM('" + companyCode + "')"
                + ";");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        VisitTypeController visitType = new VisitTypeController();
                        visitType.setVisitTypeCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                        visitType.setVisitTypeID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyVisitTypeId()));
                        visitType.setVisitTypeName(ADGCursorGetString.getStringByColumnName(cursor, getKeyVisitTypeName()));
                        visitTypes.add(visitType);
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return visitTypes;
    }

    /**
     * Builds two index-aligned lists: for ID 2 named "Sale", the display list gets "2 - Sale" and
     * the value list gets "2".
     */
    public ArrayList<ArrayList<String >> getAllVisitTypeList (ArrayList<VisitTypeController> _all_visit_type) {
        // The inherited lists are cleared first so that repeated calls do not append to entries
        // from an earlier call.
        clearAllModelsLists();
        for (int i = 0; i < _all_visit_type.size(); i++) {
            ListDisplayAdapter.add(_all_visit_type.get(i).getVisitTypeID() + " - " + _all_visit_type.get(i).getVisitTypeName());
            ListValuesAdapter.add(Integer.toString(_all_visit_type.get(i).getVisitTypeID()));
        }
        // The filled display and value lists are added to the inherited Lists field, which is what
        // the method returns.
        addListsToList();
        return this.Lists;
    }
}
