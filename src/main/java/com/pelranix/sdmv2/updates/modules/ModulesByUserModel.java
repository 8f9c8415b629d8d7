/*
 * Keeps each user's list of modules, with a code, a display name and a visible flag, in one local
 * table, and moves rows between JSON, that table and ModulesByUserController objects. create wipes
 * the table and refills it from a JSON array, update rewrites the row found by user and code, get
 * reads back every row of one user, and deleteAllUsersModules empties the table for all users.
 * Each method opens its own DatabaseManager from the activity and the inherited database handler.
 * On a caught exception it shows the message, hands the exception to HandleTryCatchException and
 * returns its default value.
 */
package com.pelranix.sdmv2.updates.modules;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetLong;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModulesByUserModel extends CommonModel {
    private static final String TABLE_MODULES_BY_USER = "table_modules_by_user";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_MODULE_CODE = "module_code";
    private static final String KEY_MODULE_NAME = "module_name";
    private static final String KEY_VISIBLE = "visible";
    /**
     * There is no primary key or unique constraint, so nothing in the table stops two rows from
     * having the same user_id and module_code. user_id and visible default to 0. The getters
     * called here return compile-time constants, so their values are already set when this static
     * field is built.
     */
    private static final String CREATE_TABLE_MODULES_BY_USER = "CREATE TABLE " + getTableModulesByUser() + " ("
            + getKeyUserId() + " INTEGER DEFAULT 0," + getKeyModuleCode() + " TEXT," + getKeyModuleName()
            + " TEXT," + getKeyVisible() + " INTEGER DEFAULT 0)";

    public ModulesByUserModel(Activity activity) {
        super(activity);

    }


    public static String getTableModulesByUser() {
        return TABLE_MODULES_BY_USER;
    }

    public static String getKeyUserId() {
        return KEY_USER_ID;
    }

    public static String getKeyModuleCode() {
        return KEY_MODULE_CODE;
    }

    public static String getKeyModuleName() {
        return KEY_MODULE_NAME;
    }

    public static String getKeyVisible() {
        return KEY_VISIBLE;
    }

    public static String getCreateTableModulesByUser() {
        return CREATE_TABLE_MODULES_BY_USER;
    }


    /**
     * This replaces the table rather than merging into it: rows of every user are deleted before
     * the array is inserted. The return value is the result of the last insert, so for a
     * three-element array it is the third insert's result. It is 0 for an empty array or when a
     * JSONException stops the loop, in which case the rows inserted so far stay and the earlier
     * rows are already gone.
     */
    public long create(JSONArray modules) {
        long inserted_id = 0;
        try {
            deleteAllUsersModules();
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            for (int i = 0; i < modules.length(); i++) {
                JSONObject _modules = (JSONObject) modules.get(i);
                ContentValues values = new ContentValues();
                // Each element needs the user_id, module_code, module_name and visible keys.
                // getInt throws JSONException when a value is missing or not numeric.
                values.put(getKeyUserId(), _modules.getInt(getKeyUserId()));
                values.put(getKeyModuleCode(), _modules.getString(getKeyModuleCode()));
                values.put(getKeyModuleName(), _modules.getString(getKeyModuleName()));
                values.put(getKeyVisible(), _modules.getInt(getKeyVisible()));
                inserted_id = dataBaseManager.insert(getTableModulesByUser(), null, values);
            }

        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }


    /**
     * Matches on user_id and module_code, so only that module's row of the user gets the new
     * name and visible values.
     */
    public long update(ModulesByUserController modules) {
        long inserted_id = 0;
        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            ContentValues values = new ContentValues();
            values.put(getKeyUserId(), modules.getUser_id());
            values.put(getKeyModuleCode(), modules.getModule_code());
            values.put(getKeyModuleName(), modules.getModule_name());
            values.put(getKeyVisible(), modules.getVisible());
            // user_id and module_code are written with the same values used in the WHERE clause,
            // so they never change here. The result of DatabaseManager.update is returned as it
            // comes, or 0 if a SQLException is caught.
            inserted_id = dataBaseManager.update(getTableModulesByUser(), values, getKeyUserId() + " = ? AND "
                    + getKeyModuleCode() + " = ?",
                    new String[]{String.valueOf(modules.getUser_id()), String.valueOf(modules.getModule_code())});
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    public ArrayList<ModulesByUserController> get(int user_id) {
        ArrayList<ModulesByUserController> modules = new ArrayList<>();
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.query(getTableModulesByUser(), null, getKeyUserId() +
                    " = ?", new String[]{String.valueOf(user_id)});

            // A null or empty cursor, and a caught SQLException, each give an empty list, never
            // null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ModulesByUserController module = new ModulesByUserController();
                    module.setUser_id(ADGCursorGetLong.getLongByColumnName(cursor, getKeyUserId()));
                    module.setModule_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyModuleCode()));
                    module.setModule_name(ADGCursorGetString.getStringByColumnName(cursor, getKeyModuleName()));
                    module.setVisible(ADGCursorGetInt.getIntByColumnName(cursor, getKeyVisible()));
                    modules.add(module);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return modules;
    }

    /**
     * Passing null as the WHERE clause removes the rows of all users, not only the current one;
     * create depends on this to start from an empty table.
     */
    public void deleteAllUsersModules() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(getTableModulesByUser(), null, null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }
}
