/*
 * Keeps a list of days in SQLite using two tables with identical columns, a temporary one and a
 * final one. createNewDays clears the temporary table and fills it from a JSON array.
 * saveDaysInFinalTable then replaces the final table's contents with a copy of the temporary one,
 * so the final table changes only when that second call runs. getDay and getAllDays read only the
 * final table, and getAllDaysLists turns their results into parallel display and value lists held
 * by the inherited list fields.
 */
package com.pelranix.sdmv2.models.receivables;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DaysController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaysModel extends CommonModel {

    private static final String TABLE_DAYS = "table_days";
    private static final String TABLE_DAYS_TEMPORARY = "table_days_temporary";

    private static final String KEY_DAY_NAME = "day_name";

    /**
     * Both CREATE statements define the same two columns in the same order, which
     * saveDaysInFinalTable depends on when it copies rows with SELECT *.
     */
    private static final String CREATE_TABLE_DAYS = "CREATE TABLE " +
            getTableDays() + "(" +
            "day_id" + " INTEGER," +
            getKeyDayName() + " TEXT)";
    private static final String CREATE_TABLE_DAYS_TEMPORARY = "CREATE TABLE " +
            getTableDaysTemporary() + "(" +
            "day_id" + " INTEGER," +
            getKeyDayName() + " TEXT)";

    public static String getTableDays() {
        return TABLE_DAYS;
    }

    public static String getTableDaysTemporary() {
        return TABLE_DAYS_TEMPORARY;
    }

    static String getKeyDayName() {
        return KEY_DAY_NAME;
    }

    public static String getCreateTableDays() {
        return CREATE_TABLE_DAYS;
    }

    public static String getCreateTableDaysTemporary() {
        return CREATE_TABLE_DAYS_TEMPORARY;
    }

    public DaysModel(Activity activity) {
        super(activity);
    }

    /**
     * Returns the id reported for the last insert, or 0 when the array is empty or its first
     * element fails to parse. A JSONException stops the loop at that element, so earlier rows stay
     * in the temporary table and later ones are never written.
     */
    public long createNewDays(JSONArray jsonArray_days) {

        long inserted_id = 0;

        try {

            // Clearing first means each call leaves only this array's days in the temporary table
            // rather than appending them to an earlier batch.
            deleteAllDays();

            DatabaseManager dbManager = new DatabaseManager(activity, dbHandler);

            for (int x = 0; x < jsonArray_days.length(); x++) {

                JSONObject _day = ((JSONObject) jsonArray_days.get(x));
                ContentValues initialValues = new ContentValues();

                // Each element must carry an integer day_id and a string day_name; getInt and
                // getString throw JSONException otherwise, which ends the loop.
                initialValues.put("day_id", _day.getInt("day_id"));
                initialValues.put(getKeyDayName(), _day.getString(getKeyDayName()));
                inserted_id = dbManager.insert(getTableDaysTemporary(), null, initialValues);

            }

        } catch (JSONException e) {

            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);

        }
        return inserted_id;
    }

    /**
     * When no row matches, or an SQLException is caught, the controller comes back as constructed,
     * with neither setter called.
     */
    public DaysController getDay(int dayID) {

        DaysController clDays = new DaysController();

        try {

            DatabaseManager dbManager = new DatabaseManager(activity, dbHandler);

            // dayID is an int, so the concatenation can only place a number into the query.
            String SQLQuery = "SELECT * FROM " + getTableDays() + " WHERE " + "day_id" + " = " + dayID;
            Cursor cursor = dbManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.moveToFirst()) {

                clDays.setDayID(ADGCursorGetInt.getIntByColumnName(cursor, "day_id"));
                clDays.setDayName(ADGCursorGetString.getStringByColumnName(cursor, getKeyDayName()));

            }
            if (cursor != null) cursor.close();

        } catch (SQLException e) {

            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return clDays;
    }

    /**
     * Rows come back in the order the cursor yields them; an empty table or a caught SQLException
     * gives an empty list.
     */
    public ArrayList<DaysController> getAllDays() {

        ArrayList<DaysController> alDays = new ArrayList<>();

        try {

            DatabaseManager dbManager = new DatabaseManager(activity, dbHandler);

            String SQLQuery = "SELECT * FROM " + getTableDays();
            Cursor cursor = dbManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.moveToFirst()) {

                do {

                    DaysController clDays = new DaysController();

                    clDays.setDayID(ADGCursorGetInt.getIntByColumnName(cursor, "day_id"));
                    clDays.setDayName(ADGCursorGetString.getStringByColumnName(cursor, getKeyDayName()));

                    alDays.add(clDays);

                } while (cursor.moveToNext());
            }

            if (cursor != null) cursor.close();

        } catch (SQLException e) {

            e.printStackTrace();
            new HandleTryCatchException(activity, activity, e);
        }

        return alDays;
    }

    /**
     * The two adapter lists are filled in step, so index i of each refers to the same day; for
     * example, a day with id 3 and name "Wed" adds "Wed" to the display list and "3" to the values
     * list. Clearing the inherited lists first keeps results from an earlier call from being mixed
     * in.
     */
    public ArrayList<ArrayList<String>> getAllDaysLists(ArrayList<DaysController> alDays) {

        clearAllModelsLists();

        for (int x = 0; x < alDays.size(); x++) {

            DaysController clDay = alDays.get(x);
            ListDisplayAdapter.add(clDay.getDayName());
            ListValuesAdapter.add(Integer.toString(clDay.getDayID()));

        }

        addListsToList();
        return Lists;

    }

    /**
     * Deleting before the copy keeps the final table from holding both the old and the new days;
     * the temporary table itself is left as it was.
     */
    public void saveDaysInFinalTable() {

        try {

            DatabaseManager dbManager = new DatabaseManager(activity, dbHandler);

            dbManager.delete(getTableDays(), null, null);
            dbManager.execSQL("INSERT INTO " + getTableDays() + " SELECT * FROM " + getTableDaysTemporary());

        } catch (SQLException e) {

            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);

        }
    }

    /**
     * Used only by createNewDays to empty the temporary table before a new batch; the final table
     * is untouched.
     */
    private void deleteAllDays() {

        try {

            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            dataBaseManager.delete(getTableDaysTemporary(), null, null);

        } catch (SQLException e) {

            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

    }

}
