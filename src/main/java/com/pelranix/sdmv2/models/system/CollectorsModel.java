/*
 * Stages collectors from a JSON array in a temporary table, copies them into the final collectors
 * table, and looks one up by code and company. createNewCollector empties and refills the
 * temporary table, then saveCollectorsInFinalTable replaces the final table with that content.
 * Both steps must run, in that order, before getCollector can see new data. A lookup finds a
 * collector only if the users-companies table has a row with the same collector code and company
 * id.
 */
package com.pelranix.sdmv2.models.system;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.CollectorsController;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectorsModel extends CommonModel
{
    private static final String TABLE_COLLECTORS_TEMPORARY = "table_collectors_temporary";
    private static final String TABLE_COLLECTORS = "table_collectors";

    private static final String KEY_COLLECTOR_ID = "collector_id";
    private static final String KEY_COLLECTOR_CODE = "collector_code";
    private static final String KEY_COLLECTOR_NAME = "collector_name";

    /**
     * collector_id is an AUTOINCREMENT primary key, but rows are inserted with the id taken from
     * the JSON. The identical column order of both tables lets the SELECT * copy keep those ids
     * unchanged.
     */
    private static final String CREATE_TABLE_COLLECTORS = "CREATE TABLE " + getTableCollectors() + " (" +
            getKeyCollectorId() + " INTEGER PRIMARY KEY AUTOINCREMENT,"+
            getKeyCompanyId() + " TEXT,"+
            getKeyCollectorCode() + " TEXT,"+
            getKeyCollectorName() + " TEXT)";

    private static final String CREATE_TABLE_COLLECTORS_TEMPORARY = "CREATE TABLE " + getTableCollectorsTemporary() + " (" +
            getKeyCollectorId() + " INTEGER PRIMARY KEY AUTOINCREMENT,"+
            getKeyCompanyId() + " TEXT,"+
            getKeyCollectorCode() + " TEXT,"+
            getKeyCollectorName() + " TEXT)";

    public CollectorsModel(Activity activity)
    {
        super(activity);
    }

    public static String getTableCollectorsTemporary() {
        return TABLE_COLLECTORS_TEMPORARY;
    }

    public static String getTableCollectors() {
        return TABLE_COLLECTORS;
    }

    public static String getKeyCollectorId() {
        return KEY_COLLECTOR_ID;
    }

    public static String getKeyCollectorCode() {
        return KEY_COLLECTOR_CODE;
    }

    public static String getKeyCollectorName() {
        return KEY_COLLECTOR_NAME;
    }
    public static String getCreateTableCollectors() {return CREATE_TABLE_COLLECTORS;}
    public static String getCreateTableCollectorsTemporary() {return CREATE_TABLE_COLLECTORS_TEMPORARY;}

    /**
     * Unlike CitiesModel.create, this method clears the temporary table first, so each call stages
     * exactly the given array. SQLException from insert is unchecked and not caught here. A
     * JSONException stops the loop but keeps earlier rows. Returns 0 for an empty array, otherwise
     * the result of the last insert.
     */
    public long createNewCollector(JSONArray collector)
    {
        long inserted_id = 0;

        try {
            deleteAllCollectors();
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());

            for(int i = 0; i < collector.length(); i++)
            {
                JSONObject _collector = (JSONObject) collector.get(i);
                ContentValues values = new ContentValues();

                values.put(getKeyCollectorId(), _collector.getInt(getKeyCollectorId()));
                values.put(getKeyCompanyId(), _collector.getString(getKeyCompanyId()));
                values.put(getKeyCollectorCode(), _collector.getString(getKeyCollectorCode()));
                values.put(getKeyCollectorName(), _collector.getString(getKeyCollectorName()));

                inserted_id = dataBaseManager.insert(getTableCollectorsTemporary(), null, values);
            }
        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Always returns a CollectorsController, never null. When no row matches or a SQLException
     * occurs, the returned object has had none of its setters called.
     */
    public CollectorsController getCollector(String collector_code, String company_code)
    {
        CollectorsController collector = new CollectorsController();
        // The inner join drops collectors with no users-companies row for the same code and
        // company. Both sides are trimmed, so " 7 " matches "7". collector_code is also trimmed in
        // Java, so a null code throws NullPointerException, while a null company_code becomes the
        // text "null".
        try
        {
            // Single quotes are doubled so the values stay inside the SQL string literals
            String SQLQuery = "SELECT c.* FROM "+ getTableCollectors() +" c " +
                    " INNER JOIN " + UsersCompaniesModel.getTableUsersCompanies()+" uc" +
                    " ON(c." + getKeyCollectorCode()+" = uc." + getKeyCollectorCode() +
                    " AND c." + getKeyCompanyId()+" = uc." + getKeyCompanyId() + ")" +
                    " WHERE TRIM(c." + getKeyCompanyId()+") = TRIM('"+String.valueOf(company_code).replace("'", "''")+"')" +
                    " AND TRIM(c." + getKeyCollectorCode()+ ") = TRIM('"+collector_code.trim().replace("'", "''")+"')";

            Cursor cursor;
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            cursor = dataBaseManager.rawQuery(SQLQuery);
            // moveToFirst returns false for an empty result, so the fields are set only from the
            // first matching row, and only when such a row exists.
            if(cursor != null && cursor.moveToFirst())
            {
                collector.setCollectorID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyCollectorId()));
                collector.setCollectorCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                collector.setCollectorCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCollectorCode()));
                collector.setCollectorName(ADGCursorGetString.getStringByColumnName(cursor, getKeyCollectorName()));

            }
            if(cursor != null)
                cursor.close();

        }catch(SQLException e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return collector;
    }

    /**
     * Deletes the final table's rows and then copies all staged rows into it. The temporary table
     * keeps its content. A SQLException from either step is reported and not rethrown.
     */
    public void saveCollectorsInFinalTable()
    {
        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(getTableCollectors(),null,null);
            dataBaseManager.execSQL("INSERT INTO " + getTableCollectors() + " SELECT * FROM "+ getTableCollectorsTemporary());
        }catch (SQLException e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }

    /**
     * Clears only the temporary table, so createNewCollector starts from an empty stage. The final
     * table keeps its rows until saveCollectorsInFinalTable runs.
     */
    private void deleteAllCollectors()
    {
        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(getTableCollectorsTemporary(),null,null);
        }catch (SQLException e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }
}
