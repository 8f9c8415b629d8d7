/*
 * Reads and maintains the objective details table through DatabaseManager. insertFromTemp copies
 * rows that ObjectiveDetailTempCrud wrote to the temp table, and cleanTable empties the main
 * table. getCount and getDetails look rows up by objective_id. Each method opens its own
 * DatabaseManager over the activity and database handler inherited from CommonModel.
 */
package com.pelranix.sdmv2.updates.objectives.seller_objective;

import android.app.Activity;
import android.database.Cursor;

import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.models.system.CommonModel;

import java.util.ArrayList;

public class ObjectiveDetailCrud extends CommonModel {



    public ObjectiveDetailCrud(Activity activity) {
        super(activity);
    }

    /**
     * The null selection deletes every row of the main table. The temp table is left as it is.
     */
    void cleanTable() {
        DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
        databaseManager.delete(ObjectiveDetailDB.getObjective_details_table_key(), null, null);
    }


    /* --------------- Detail ----------------- */
    void insertFromTemp() {
        // The plain select * copy works because ObjectiveDetailDB creates both tables with the
        // same columns in the same order. The temp table keeps its rows afterwards, so calling
        // this twice without clearing it inserts the same rows twice.
        DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
        databaseManager.rawQuery("insert into "
                + ObjectiveDetailDB.getObjective_details_table_key() + " select * from "
                + ObjectiveDetailDB.getObjective_details_temp_table_key());

    }


    /**
     * Counts the rows for one objective. It returns 0 when rawQuery gives no cursor or anything
     * throws, since the exception is only printed.
     */
    public long getCount(int objective_id) {
        long number_of_rows = 0;
        try {
            Cursor cursor;
            DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            cursor = databaseManager.rawQuery("select count(*) from " +
                    ObjectiveDetailDB.getObjective_details_table_key() + " where " +
                    ObjectiveDetailDB.getObjective_id_key()
                    + " = " + objective_id);

            // count(*) without grouping yields exactly one row, so this guard matters only when
            // rawQuery returns null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int quantity = cursor.getInt(0);
                number_of_rows = quantity;
            }

            if (cursor != null) cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return number_of_rows;
    }

    /**
     * Returns every row for the objective as ObjectiveDetail objects. It returns null, not an
     * empty list, when there are no rows or the query fails before the list is created, so callers
     * must check for null. If reading throws partway, the rows read so far are returned.
     */
    public ArrayList<ObjectiveDetail> getDetails(int objective_id) {
        ArrayList<ObjectiveDetail> objectiveDetailArrayList = null;

        try {
            Cursor cursor;
            DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            cursor = databaseManager.rawQuery("select * from " +
                    ObjectiveDetailDB.getObjective_details_table_key() + " where " +
                    ObjectiveDetailDB.getObjective_id_key()
                    + " = " + objective_id);

            if (cursor != null && cursor.getCount() > 0) {

                objectiveDetailArrayList = new ArrayList<>();

                cursor.moveToFirst();
                ObjectiveDetail objectiveDetail;

                while (!cursor.isAfterLast()) {
                    objectiveDetail = new ObjectiveDetail();
                    // getColumnIndexOrThrow throws when a column is missing, which ends the loop
                    // through the catch below.
                    objectiveDetail.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(
                            ObjectiveDetailDB.getCompany_id_key())));
                    objectiveDetail.setSeller_code(cursor.getString(
                            cursor.getColumnIndexOrThrow(ObjectiveDetailDB.getSeller_code_key())));
                    objectiveDetail.setProduct_reference(cursor.getString(
                            cursor.getColumnIndexOrThrow(ObjectiveDetailDB.getProduct_reference_key())));
                    objectiveDetail.setClassification_code(cursor.getString(
                            cursor.getColumnIndexOrThrow(ObjectiveDetailDB.getClassification_code_key())));
                    objectiveDetail.setSubclassification_code(cursor.getString(
                            cursor.getColumnIndexOrThrow(ObjectiveDetailDB.getSubclassification_code_key())));
                    objectiveDetail.setFamily_code(cursor.getString(
                            cursor.getColumnIndexOrThrow(ObjectiveDetailDB.getFamily_code_key())));
                    objectiveDetail.setObjective_id(cursor.getInt(
                            cursor.getColumnIndexOrThrow(ObjectiveDetailDB.getObjective_id_key())));
                    objectiveDetail.setBrand_id(cursor.getInt(
                            cursor.getColumnIndexOrThrow(ObjectiveDetailDB.getBrand_id_key())));
                    objectiveDetail.setAmount(cursor.getDouble(
                            cursor.getColumnIndexOrThrow(ObjectiveDetailDB.getAmount_key())));
                    
                    objectiveDetailArrayList.add(objectiveDetail);
                    
                    cursor.moveToNext();
                }
            }

            if (cursor != null) cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return objectiveDetailArrayList;
    }

    /* --------------- Detail ----------------- */
}
