/*
 * Stages objective headers received as JSON into the temp table. cleanTable empties it, and insert
 * writes the eight fields of each object as one row. insert then passes that object's "details"
 * array to ObjectiveDetailTempCrud. ObjectiveHeaderCrud.insertFromTemp later copies the staged
 * rows into the main table.
 */
package com.pelranix.sdmv2.updates.objectives.seller_objective;

import android.app.Activity;
import android.content.ContentValues;

import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ObjectiveHeaderTempCrud extends CommonModel {
    ObjectiveHeaderTempCrud(Activity activity) {
        super(activity);
    }

    void cleanTable() {
        DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
        databaseManager.delete(ObjectiveHeaderDB.getObjective_header_temp_table_key(), null, null);
    }

    /**
     * Returns the sum of the values DatabaseManager.insert gives back for each row, not a row
     * count. For example, two rows returning 4 and 5 give 9.
     */
    public long insert(JSONArray jsonArray) {
        long inserted_id = 0;
        try {
            DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                // The element must be a JSONObject. Any other type throws ClassCastException,
                // which the JSONException catch below does not handle.
                JSONObject jo = (JSONObject) jsonArray.get(idx);
                ContentValues cv = new ContentValues();

                // Each getString, getInt and getDouble throws JSONException if its key is missing
                // or has the wrong type. That stops the whole loop, but rows inserted before the
                // failure stay in the table.
                cv.put(ObjectiveHeaderDB.getCompany_id_key(),jo.getString(ObjectiveHeaderDB.getCompany_id_key()));
                cv.put(ObjectiveHeaderDB.getObjective_name_key(),jo.getString(ObjectiveHeaderDB.getObjective_name_key()));
                cv.put(ObjectiveHeaderDB.getFrom_date_key(),jo.getString(ObjectiveHeaderDB.getFrom_date_key()));
                cv.put(ObjectiveHeaderDB.getTo_date_key(),jo.getString(ObjectiveHeaderDB.getTo_date_key()));
                cv.put(ObjectiveHeaderDB.getObjective_id_key(),jo.getInt(ObjectiveHeaderDB.getObjective_id_key()));
                cv.put(ObjectiveHeaderDB.getWork_days_key(),jo.getInt(ObjectiveHeaderDB.getWork_days_key()));
                cv.put(ObjectiveHeaderDB.getValue_type_key(),jo.getInt(ObjectiveHeaderDB.getValue_type_key()));
                cv.put(ObjectiveHeaderDB.getMonth_objective_key(),jo.getDouble(ObjectiveHeaderDB.getMonth_objective_key()));

                inserted_id = inserted_id +
                        databaseManager.insert(ObjectiveHeaderDB.getObjective_header_temp_table_key(),
                                null,cv);

                ObjectiveDetailTempCrud objectiveDetailTempCrud= new ObjectiveDetailTempCrud(activity);
                // Details are stored after their header row. An object without a "details" array
                // throws here, after its header is already inserted.
                objectiveDetailTempCrud.insert(jo.getJSONArray("details"));
            }

        } catch (JSONException jse) {
            showingErrorMessage(jse.getMessage());
            new HandleTryCatchException(activity, activity, jse);
        }
        return inserted_id;
    }
}
