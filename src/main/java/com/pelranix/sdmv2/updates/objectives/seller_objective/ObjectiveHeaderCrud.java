/*
 * Keeps the local objective header table loaded and reads it back. cleanTable empties the table,
 * and insertFromTemp then appends every row staged in the temp table. The three getObjectives
 * overloads each run one query and turn every row into an ObjectiveHeader. For each row they also
 * fetch its detail lines from ObjectiveDetailCrud by objective id. Read methods catch any
 * exception and print it instead of throwing, so callers get 0 or null rather than an error.
 */
package com.pelranix.sdmv2.updates.objectives.seller_objective;

import android.app.Activity;
import android.database.Cursor;

import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.models.system.CommonModel;

import java.util.ArrayList;

public class ObjectiveHeaderCrud extends CommonModel {
    public ObjectiveHeaderCrud(Activity activity) {
        super(activity);
    }

    // Doubles single quotes so the value can sit inside a SQL string literal
    private static String escapeSqlValue(String value) {
        // A quote inside the value, as in O'Neil, becomes O''Neil, so it cannot end the literal
        // early. A null value passes through, and the caller's string concatenation then writes
        // the text null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * No where clause is given, so the whole table is cleared. Call this before insertFromTemp,
     * because that method only appends and would otherwise duplicate rows already present.
     */
    void cleanTable() {
        DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
        databaseManager.delete(ObjectiveHeaderDB.getObjective_header_table_key(), null, null);
    }

    void insertFromTemp() {
        DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
        // The select * copies columns by position, not by name. It only lines up because both
        // CREATE statements in ObjectiveHeaderDB list the same columns in the same order.
        String query = "insert into " +ObjectiveHeaderDB.getObjective_header_table_key()+" select * from "+ ObjectiveHeaderDB.getObjective_header_temp_table_key();
        databaseManager.rawQuery(query);
    }

    public long getCount() {
        // The count is read into an int and widened to long on return. It stays 0 when the cursor
        // is null or when the query throws.
        int count = 0;
        try {

            DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = databaseManager.rawQuery("select count(*) from " + ObjectiveHeaderDB.getObjective_header_table_key());
            // count(*) yields exactly one row, so this guard only matters when DatabaseManager
            // hands back a null cursor.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Returns every header in the table. It returns null, not an empty list, when the table has no
     * rows.
     */
    public ArrayList<ObjectiveHeader> getObjectives() {
        ArrayList<ObjectiveHeader> objectives = null;
        try {

            DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = databaseManager.rawQuery("select * from " + ObjectiveHeaderDB.getObjective_header_table_key());
            if (cursor != null && cursor.getCount() > 0) {
                // The list is only created once at least one row exists. setSpinnerObjectives
                // relies on that null to mean nothing to show.
                objectives = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    var objective = new ObjectiveHeader();

                    // Columns are looked up by name, so column order does not matter here, unlike
                    // in insertFromTemp. A missing column makes getColumnIndexOrThrow throw, and
                    // the catch below swallows it.
                    objective.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getCompany_id_key())));
                    objective.setObjective_name(cursor.getString(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getObjective_name_key())));
                    objective.setFrom_date(cursor.getString(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getFrom_date_key())));
                    objective.setTo_date(cursor.getString(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getTo_date_key())));
                    objective.setObjective_id(cursor.getInt(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getObjective_id_key())));
                    objective.setWork_days(cursor.getInt(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getWork_days_key())));
                    objective.setValue_type(cursor.getInt(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getValue_type_key())));
                    objective.setMonth_objective(cursor.getDouble(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getMonth_objective_key())));

                    // This runs one detail query per header row, so the number of queries grows
                    // with the number of objectives returned.
                    ObjectiveDetailCrud objectiveDetailCrud = new ObjectiveDetailCrud( getActivity());
                    objective.setDetails(objectiveDetailCrud.getDetails(objective.getObjective_id()));

                    objectives.add(objective);

                    cursor.moveToNext();
                }

            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return objectives;
    }
    /**
     * Returns objectives that lie wholly inside the range: they start on or after from_date and
     * end on or before to_date. The date columns are TEXT, so the comparison is on characters. It
     * only orders correctly for zero-padded year-month-day strings like the ones
     * SellerObjectiveActivity builds. A range whose start is after its end matches nothing and
     * returns null.
     */
    ArrayList<ObjectiveHeader> getObjectives(String from_date ,String to_date) {
        ArrayList<ObjectiveHeader> objectives = null;
        try {

            DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = databaseManager.rawQuery("select * from " + ObjectiveHeaderDB.getObjective_header_table_key() +
                    " where "+ObjectiveHeaderDB.getFrom_date_key()+" >= '"+escapeSqlValue(from_date)+"' and "+ObjectiveHeaderDB.getTo_date_key()+" <= '"+escapeSqlValue(to_date)+"'");
            if (cursor != null && cursor.getCount() > 0) {
                objectives = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    var objective = new ObjectiveHeader();

                    objective.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getCompany_id_key())));
                    objective.setObjective_name(cursor.getString(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getObjective_name_key())));
                    objective.setFrom_date(cursor.getString(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getFrom_date_key())));
                    objective.setTo_date(cursor.getString(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getTo_date_key())));
                    objective.setObjective_id(cursor.getInt(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getObjective_id_key())));
                    objective.setWork_days(cursor.getInt(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getWork_days_key())));
                    objective.setValue_type(cursor.getInt(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getValue_type_key())));
                    objective.setMonth_objective(cursor.getDouble(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getMonth_objective_key())));

                    ObjectiveDetailCrud objectiveDetailCrud = new ObjectiveDetailCrud( getActivity());
                    objective.setDetails(objectiveDetailCrud.getDetails(objective.getObjective_id()));

                    objectives.add(objective);

                    cursor.moveToNext();
                }

            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return objectives;
    }
    /**
     * Returns objectives that are active on the given date. BETWEEN includes both ends, so an
     * objective whose from_date or to_date equals the date is matched.
     */
    public ArrayList<ObjectiveHeader> getObjectives(String date) {
        ArrayList<ObjectiveHeader> objectives = null;
        try {

            DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The date is the tested value here, and the row's two date columns serve as the
            // bounds. This is the reverse of the range overload, where the row dates are tested
            // against the arguments.
            Cursor cursor = databaseManager.rawQuery(
                    "select * from " + ObjectiveHeaderDB.getObjective_header_table_key() +
                            " where '"+escapeSqlValue(date)+"' between "+
                            ObjectiveHeaderDB.getFrom_date_key()+" and " +ObjectiveHeaderDB.getTo_date_key());
            if (cursor != null && cursor.getCount() > 0) {
                objectives = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    var objective = new ObjectiveHeader();

                    objective.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getCompany_id_key())));
                    objective.setObjective_name(cursor.getString(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getObjective_name_key())));
                    objective.setFrom_date(cursor.getString(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getFrom_date_key())));
                    objective.setTo_date(cursor.getString(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getTo_date_key())));
                    objective.setObjective_id(cursor.getInt(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getObjective_id_key())));
                    objective.setWork_days(cursor.getInt(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getWork_days_key())));
                    objective.setValue_type(cursor.getInt(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getValue_type_key())));
                    objective.setMonth_objective(cursor.getDouble(cursor.getColumnIndexOrThrow(ObjectiveHeaderDB.getMonth_objective_key())));

                    ObjectiveDetailCrud objectiveDetailCrud = new ObjectiveDetailCrud( getActivity());
                    objective.setDetails(objectiveDetailCrud.getDetails(objective.getObjective_id()));

                    objectives.add(objective);

                    cursor.moveToNext();
                }

            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return objectives;
    }
}
