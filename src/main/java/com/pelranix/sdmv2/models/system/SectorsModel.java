/*
 * Runs the same staging flow for sectors, keyed by city id. A JSON array is written into a
 * temporary table, and the final table is then replaced by a copy of it. Calls are meant to run
 * deleteAll, then create, then saveInFinalTable. Until the last step, readers of the final table
 * still see the previous set.
 */
package com.pelranix.sdmv2.models.system;

import android.app.Activity;
import android.content.ContentValues;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectorsModel extends CommonModel {
    private static final String TABLE_SECTORS           = "table_sectors";
    private static final String TABLE_SECTORS_TEMPORARY = "table_sectors_temporary";
    private static final String KEY_SECTOR_NAME = "sector_name";

    /**
     * Both tables list city id, sector id and name in the same order. The INSERT ... SELECT * in
     * saveInFinalTable matches columns by position, so changing one definition alone breaks the
     * copy.
     */
    private static final String CREATE_TABLE_SECTORS =
            "CREATE TABLE " + getTableSectors() + "(" + getKeyCityId() + " INTEGER," + getKeySectorId()  + " INTEGER," + getKeySectorName()  + " TEXT)";
    private static final String CREATE_TABLE_SECTORS_TEMPORARY =
            "CREATE TABLE " + getTableSectorsTemporary() + "(" + getKeyCityId() + " INTEGER," + getKeySectorId()  + " INTEGER," + getKeySectorName()  + " TEXT)";

    public SectorsModel(Activity activity) {
        super(activity);
    }

    public static String getTableSectors() {
        return TABLE_SECTORS;
    }
    public static String getTableSectorsTemporary() {
        return TABLE_SECTORS_TEMPORARY;
    }
    public static String getKeySectorName() {
        return KEY_SECTOR_NAME;
    }
    public static String getCreateTableSectors() {
        return CREATE_TABLE_SECTORS;
    }
    public static String getCreateTableSectorsTemporary() {
        return CREATE_TABLE_SECTORS_TEMPORARY;
    }



    /**
     * For each element, reads city_id, sector_id and sector_name and inserts them into staging.
     * Example: three sectors give three inserts, and the result of the third is returned; an empty
     * array returns 0. On a JSONException the remaining elements are skipped and the earlier
     * inserts stay.
     */
    public long create(JSONArray sectors) {
        long inserted_id = 0;

        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            for(int i = 0; i < sectors.length(); i++)
            {
                JSONObject _sector = (JSONObject) sectors.get(i);

                ContentValues values = new ContentValues();
                values.put(getKeyCityId(), _sector.getInt("city_id"));
                values.put(getKeySectorId(), _sector.getInt("sector_id"));
                values.put(getKeySectorName(), _sector.getString("sector_name"));

                inserted_id = dataBaseManager.insert(getTableSectorsTemporary(), null, values);
            }
        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    public void saveInFinalTable()
    {
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The delete runs first so the copy replaces rows instead of appending them. If the
            // following INSERT fails, the deleted rows are not put back.
            dataBaseManager.delete(this.getTableSectors(), null, null);

            String SQLQuery = "INSERT INTO " + getTableSectors() + " SELECT * FROM " + getTableSectorsTemporary();
            dataBaseManager.execSQL(SQLQuery);

        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }

    /**
     * Clears only the temporary table; the final table keeps its rows.
     */
    public void deleteAll()
    {
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(this.getTableSectorsTemporary(), null, null);

        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }
}
