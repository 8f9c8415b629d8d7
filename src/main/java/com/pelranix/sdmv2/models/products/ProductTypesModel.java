/*
 * Keeps product types in two local tables that have the same columns. create stages rows from a
 * JSON array in the temporary table, and saveInFinalTable replaces the main table's contents with
 * a copy of the temporary rows. deleteAll empties only the temporary table, so without it rows
 * staged by earlier create calls are copied again. getAllProductTypes reads only the main table,
 * keeping rows whose company_id matches the device's company catalog code. Each database method
 * opens a new DatabaseManager on the inherited activity and dbHandler, and reports SQL or JSON
 * failures through the message and handler pair.
 */
package com.pelranix.sdmv2.models.products;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ProductTypesController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ProductTypesModel extends CommonModel {

    private static final String TABLE_PRODUCT_TYPES = "table_product_types";
    private static final String TABLE_PRODUCT_TYPES_TEMPORARY = "table_product_types_temporary";
    private static final String KEY_PRODUCT_TYPE_ID = "product_type_id";
    private static final String KEY_PRODUCT_TYPE_NAME = "product_type_name";
    // Supplies the company catalog code that filters getAllProductTypes; it is not used when
    // writing rows.
    private final DeviceSettingsController deviceSettings;

    public static String getTableProductTypes() {
        return TABLE_PRODUCT_TYPES;
    }

    public static String getTableProductTypesTemporary() {
        return TABLE_PRODUCT_TYPES_TEMPORARY;
    }

    static String getKeyProductTypeName() {
        return KEY_PRODUCT_TYPE_NAME;
    }

    // Columns are declared in the same order as in the temporary table, because saveInFinalTable
    // copies with SELECT * and matches columns by position.
    private static final String CREATE_TABLE_PRODUCT_TYPES =  "CREATE TABLE "
            + TABLE_PRODUCT_TYPES + "("
            + "company_id TEXT,"
            + KEY_PRODUCT_TYPE_ID + " INTEGER,"
            + "product_type_code TEXT,"
            + KEY_PRODUCT_TYPE_NAME + " TEXT)";

    private static final String CREATE_TABLE_PRODUCT_TYPES_TEMPORARY =  "CREATE TABLE "
            + TABLE_PRODUCT_TYPES_TEMPORARY + "("
            + "company_id TEXT,"
            + KEY_PRODUCT_TYPE_ID + " INTEGER,"
            + "product_type_code TEXT,"
            + KEY_PRODUCT_TYPE_NAME + " TEXT)";

    public static String getCreateTableProductTypes() {
        return CREATE_TABLE_PRODUCT_TYPES;
    }

    public static String getCreateTableProductTypesTemporary() {
        return CREATE_TABLE_PRODUCT_TYPES_TEMPORARY;
    }

    public static String getKeyProductTypeId() {
        return KEY_PRODUCT_TYPE_ID;
    }

    // Both indexes exist only on the main table, which is the one filtered by company_id when
    // reading; the temporary table is only written and copied.
    private static final String CREATE_INDEX_PRODUCT_TYPES_COMPANY = "CREATE INDEX product_types_company_index ON "
            + getTableProductTypes()
            + " (" + getKeyCompanyId() + ");";

    private static final String CREATE_INDEX_PRODUCT_TYPES_COMPANY_AND_CODE = "CREATE INDEX product_types_company_and_code_index ON "
            + getTableProductTypes()
            + " (" + getKeyCompanyId() + ", " + getKeyProductTypeCode() + ");";

    public static String getCreateIndexProductTypesCompany() {
        return CREATE_INDEX_PRODUCT_TYPES_COMPANY;
    }

    public static String getCreateIndexProductTypesCompanyAndCode() {
        return CREATE_INDEX_PRODUCT_TYPES_COMPANY_AND_CODE;
    }

    public ProductTypesModel(Activity theActivity, DeviceSettingsController DeviceSettings) {
        super(theActivity);
        deviceSettings = DeviceSettings;
    }
    // Each array element must have company_id, product_type_id, product_type_code and
    // product_type_name, or the getter throws JSONException. The result is the value from the last
    // insert call, or 0 if the array is empty.
    public long create(JSONArray productTypes) {
        long inserted_id = 0L;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            for (int i = 0; i < productTypes.length(); i++) {
                JSONObject _productTypes = (JSONObject) productTypes.get(i);
                ContentValues values = new ContentValues();
                values.put("company_id", _productTypes.getString("company_id"));
                values.put(KEY_PRODUCT_TYPE_ID, _productTypes.getInt(KEY_PRODUCT_TYPE_ID));
                values.put("product_type_code", _productTypes.getString("product_type_code"));
                values.put(KEY_PRODUCT_TYPE_NAME, _productTypes.getString(KEY_PRODUCT_TYPE_NAME));
                // Rows always go to the temporary table, so the product types read by
                // getAllProductTypes change only after saveInFinalTable runs.
                inserted_id = dataBaseManager.insert(
                        TABLE_PRODUCT_TYPES_TEMPORARY,
                        null,
                        values);
            }
        } catch (JSONException e) {
            // A failure on element i stops the loop, but rows 0 to i-1 stay inserted, and the id
            // from row i-1 (or 0) is still returned.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return inserted_id;
    }

    public ArrayList<ProductTypesController> getAllProductTypes() {
        ArrayList<ProductTypesController> productTypesList = new ArrayList<>();
        try {
            // Single quotes are doubled so the code stays inside the SQL string literal
            String companyCode = String.valueOf(deviceSettings.getDeviceSettingCompanyCatalogCode()).replace("'", "''");
            // TRIM on both sides makes padding irrelevant, so a stored " C1 " matches a code of
            // "C1".
            String SQLQuery = "SELECT * FROM " + TABLE_PRODUCT_TYPES + " WHERE TRIM(company_id) = TRIM('" + companyCode + "')";
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            // An empty result or a null cursor skips the loop, and the method returns an empty
            // list instead of null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Columns are read by name, so this mapping does not depend on the table's
                    // column order.
                    ProductTypesController productTypes = new ProductTypesController();
                    productTypes.setProductTypeCompanyID(ADGCursorGetString.getStringByColumnName(cursor, "company_id"));
                    productTypes.setProductTypeID(ADGCursorGetInt.getIntByColumnName(cursor, KEY_PRODUCT_TYPE_ID));
                    productTypes.setProductTypeCode(ADGCursorGetString.getStringByColumnName(cursor, "product_type_code"));
                    productTypes.setProductTypeName(ADGCursorGetString.getStringByColumnName(cursor, KEY_PRODUCT_TYPE_NAME));
                    productTypesList.add(productTypes);
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return productTypesList;
    }

    public void saveInFinalTable() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Clearing the main table first makes the copy below a full replacement; without it,
            // each save would append duplicates of every product type.
            dataBaseManager.delete(TABLE_PRODUCT_TYPES, null, null);
            // Copies every staged row, whatever its company_id, so the main table holds all
            // companies and filtering happens only when reading.
            dataBaseManager.execSQL("INSERT INTO " + TABLE_PRODUCT_TYPES + " SELECT * FROM " + TABLE_PRODUCT_TYPES_TEMPORARY);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
    }

    public void deleteAll() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Empties only the temporary table and leaves the main table untouched, so
            // getAllProductTypes still returns the last saved set.
            dataBaseManager.delete(TABLE_PRODUCT_TYPES_TEMPORARY, null, null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
    }

}
