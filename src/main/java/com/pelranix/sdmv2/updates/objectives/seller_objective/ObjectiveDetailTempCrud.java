/*
 * Writes objective detail rows received as a JSON array into the temp table, and can empty that
 * table. Each array element is mapped column by column, using ObjectiveDetailDB's names as the
 * JSON keys. ObjectiveDetailCrud.insertFromTemp later copies these rows into the main table.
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

class ObjectiveDetailTempCrud extends CommonModel {



    ObjectiveDetailTempCrud(Activity activity) {
        super(activity);
    }

    /**
     * Deletes all temp rows. insertFromTemp copies whatever is here, so rows left from an earlier
     * batch would otherwise be copied again.
     */
    void cleanTable() {
        DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
        databaseManager.delete( ObjectiveDetailDB.getObjective_details_temp_table_key(), null, null);
    }


    /* --------------- Detail ----------------- */
    public long insert(JSONArray details) {
		// The sum of the values databaseManager.insert returned for each row, or 0 for an empty
		// array.
		long inserted_id = 0;
        try {
            DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());

            for (int x = 0; x < details.length(); x++) {
                // Each element must be an object with all nine keys. A missing key, or a value
                // getInt or getDouble cannot convert, throws JSONException, which ends the loop
                // and leaves the rows inserted so far in the table.
                JSONObject detailItem = (JSONObject) details.get(x);
                ContentValues contentValues = new ContentValues();
                contentValues.put( ObjectiveDetailDB.getCompany_id_key(),
                        detailItem.getString(ObjectiveDetailDB.getCompany_id_key()));
                contentValues.put( ObjectiveDetailDB.getSeller_code_key(),
                        detailItem.getString(ObjectiveDetailDB.getSeller_code_key()));
                contentValues.put( ObjectiveDetailDB.getProduct_reference_key(),
                        detailItem.getString(ObjectiveDetailDB.getProduct_reference_key()));
                contentValues.put( ObjectiveDetailDB.getClassification_code_key(),
                        detailItem.getString(ObjectiveDetailDB.getClassification_code_key()));
                contentValues.put( ObjectiveDetailDB.getSubclassification_code_key(),
                        detailItem.getString(ObjectiveDetailDB.getSubclassification_code_key()));
                contentValues.put( ObjectiveDetailDB.getFamily_code_key(),
                        detailItem.getString(ObjectiveDetailDB.getFamily_code_key()));
                contentValues.put( ObjectiveDetailDB.getObjective_id_key(),
                        detailItem.getInt(ObjectiveDetailDB.getObjective_id_key()));
                contentValues.put( ObjectiveDetailDB.getBrand_id_key(),
                        detailItem.getInt(ObjectiveDetailDB.getBrand_id_key()));
                contentValues.put( ObjectiveDetailDB.getAmount_key(),
                        detailItem.getDouble(ObjectiveDetailDB.getAmount_key()));
                inserted_id += databaseManager.insert( ObjectiveDetailDB.getObjective_details_temp_table_key(), null, contentValues);
            }

        } catch (JSONException e) {
            // The error is shown to the user and passed to HandleTryCatchException, and the
            // partial total is still returned.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

        return inserted_id;
    }

    /* --------------- Detail ----------------- */
}
