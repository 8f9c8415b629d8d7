/*
 * Caches subclassifications (company id, subclassification code, classification code, name) in two
 * SQLite tables with identical columns, a temporary one and a final one. create appends JSON rows
 * to the temporary table only. saveInFinalTable then replaces the final table's contents with a
 * copy of the temporary table. deleteAll empties the temporary table, and create never clears it
 * itself, so rows from earlier calls pile up there until deleteAll runs. Every read queries the
 * final table and keeps only rows whose trimmed company_id equals the trimmed company catalog code
 * from deviceSettings. getAllSubClassificationsList turns a fetched list into parallel display and
 * value lists.
 */
package com.pelranix.sdmv2.models.inventoryAndBilling;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.SubClassificationsController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Modelo SubClassificacion.
 */
public class SubClassificationsModel extends CommonModel {

    //Tablas
    private static final String TABLE_SUBCLASSIFICATIONS = "table_subclassifications";
    /**
     * Has the same columns as the final table. It receives every create insert, so readers see no
     * new data until saveInFinalTable copies it across.
     */
    private static final String TABLE_SUBCLASSIFICATIONS_TEMPORARY = "table_subclassifications_temporary";

    //Campos
    private static final String KEY_SUBCLASSIFICATION_NAME = "subclassification_name";

    //Script
    private static final String CREATE_TABLE_SUBCLASSIFICATION = "CREATE TABLE "
            + getTableSubclassifications()
            + "(" + "company_id" + " TEXT,"
            + "subclassification_code" + " TEXT,"
            + "classification_code" + " TEXT,"
            + getKeySubclassificationName() + " TEXT)";

    /**
     * Its column order must stay the same as the final table's script, because saveInFinalTable
     * copies rows with INSERT INTO ... SELECT *, which matches columns by position, not by name.
     */
    private static final String CREATE_TABLE_SUBCLASSIFICATION_TEMPORARY = "CREATE TABLE "
            + getTableSubclassificationsTemporary()
            + "(" + "company_id" + " TEXT,"
            + "subclassification_code" + " TEXT,"
            + "classification_code" + " TEXT,"
            + getKeySubclassificationName() + " TEXT)";

    /**
     * All three index scripts target only the final table. The temporary table has no indexes.
     */
    private static final String CREATE_INDEX_SUBCLASSIFICATION_COMPANY = "CREATE INDEX "
            + "subclassification_company_index"
            + " ON " + getTableSubclassifications() + " (" + getKeyCompanyId() + ");";

    /**
     * A two-column index with company id first, matching reads that filter by company and then by
     * classification.
     */
    private static final String CREATE_INDEX_SUBCLASSIFICATION_COMPANY_AND_CLASSIFICATION = "CREATE INDEX "
            + "subclassification_company_and_classification_index"
            + " ON " + getTableSubclassifications() + " ("
            + getKeyCompanyId() + ", "
            + getKeyClassificationCode() + ");";

    private static final String CREATE_INDEX_SUBCLASSIFICATION_CODE_AND_COMPANY = "CREATE INDEX "
            + "subclassification_code_and_company_index"
            + " ON " + getTableSubclassifications() + " ("
            + getKeyCompanyId() + ", "
            + getKeySubClassificationCode() + ");";

    //Atributos
    private final DeviceSettingsController deviceSettings;

    /**
     * Constructor de SubClasificaciones.
     *
     * @param activity       //Actividad.
     * @param deviceSettings //Ajustes del dispositivo.
     */
    public SubClassificationsModel(Activity activity, DeviceSettingsController deviceSettings) {
        super(activity);
        // Supplies the company catalog code that filters every read in this class.
        this.deviceSettings = deviceSettings;
    }

    /**
     * Obtiene el nombre de la tabla en sqlite.
     *
     * @return String
     */
    public static String getTableSubclassifications() {
        return TABLE_SUBCLASSIFICATIONS;
    }

    /**
     * Obtiene el nombre de la tabla en sqlite.
     *
     * @return String
     */
    public static String getTableSubclassificationsTemporary() {
        return TABLE_SUBCLASSIFICATIONS_TEMPORARY;
    }

    /**
     * Obtiene el nombre del campo en sqlite.
     *
     * @return String
     */
    public static String getKeySubclassificationName() {
        return KEY_SUBCLASSIFICATION_NAME;
    }

    /**
     * Obtiene el script de creación de sqlite.
     *
     * @return String
     */
    public static String getCreateTableSubClassification() {
        // Returns the same script as getCreateTableSubclassification, whose name differs only in
        // letter case.
        return CREATE_TABLE_SUBCLASSIFICATION;
    }

    /**
     * Obtiene el script de creación de sqlite.
     *
     * @return String
     */
    public static String getCreateTableSubClassificationTemporary() {
        // Returns the same script as getCreateTableSubclassificationTemporary.
        return CREATE_TABLE_SUBCLASSIFICATION_TEMPORARY;
    }

    /**
     * Obtiene el script de creación de la tabla.
     *
     * @return String
     */
    public static String getCreateTableSubclassification() {
        return CREATE_TABLE_SUBCLASSIFICATION;
    }

    /**
     * Obtiene el script de creación de la tabla temporal.
     *
     * @return String
     */
    public static String getCreateTableSubclassificationTemporary() {
        return CREATE_TABLE_SUBCLASSIFICATION_TEMPORARY;
    }

    /**
     * Obtiene el script de creación del índice por compañía.
     *
     * @return String
     */
    public static String getCreateIndexSubclassificationCompany() {
        return CREATE_INDEX_SUBCLASSIFICATION_COMPANY;
    }

    /**
     * Obtiene el script de creación del índice por compañía y clasificación.
     *
     * @return String
     */
    public static String getCreateIndexSubclassificationCompanyAndClassification() {
        return CREATE_INDEX_SUBCLASSIFICATION_COMPANY_AND_CLASSIFICATION;
    }

    /**
     * Obtiene el script de creación de índice por código y compañía.
     *
     * @return String
     */
    public static String getCreateIndexSubclassificationCodeAndCompany() {
        return CREATE_INDEX_SUBCLASSIFICATION_CODE_AND_COMPANY;
    }

    /**
     * Registra un nuevo Registro de SubClasificaciones.
     *
     * @param subClassifications // Registro.
     * @return long // Identificador del nuevo registro.
     */
    public long create(JSONArray subClassifications) {
        long inserted_id = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);

            // An empty array inserts nothing and returns 0.
            for (int i = 0; i < subClassifications.length(); i++) {
                JSONObject _subClassifications = (JSONObject) subClassifications.get(i);
                ContentValues values = new ContentValues();
                // getString throws when a key is missing. The catch below handles it, and rows
                // inserted for earlier elements remain in the temporary table.
                values.put("company_id", _subClassifications.getString("company_id"));
                values.put("subclassification_code", _subClassifications.getString("subclassification_code"));
                values.put("classification_code", _subClassifications.getString("classification_code"));
                values.put(getKeySubclassificationName(), _subClassifications.getString(getKeySubclassificationName()));
                // Each insert overwrites inserted_id, so the value for the last element is
                // returned.
                inserted_id = dataBaseManager.insert(getTableSubclassificationsTemporary(), null, values);
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return inserted_id;
    }

    /**
     * Obtiene todos los registros de la tabla.
     *
     * @param classifications //Clasificaciones.
     * @return ArrayList
     */
    public ArrayList<SubClassificationsController> getAllSubClassifications(ArrayList<String> classifications) {
        ArrayList<SubClassificationsController> subClassificationsList = new ArrayList<>();

        try {
            // TRIM on both sides ignores leading and trailing spaces, so a stored " C01 " matches
            // a device code of "C01". The company code is placed into the SQL text as it is.
            String SQLQuery = "SELECT * FROM " + getTableSubclassifications() + " WHERE TRIM(" + "company_id" + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCatalogCode() + "')";

            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        SubClassificationsController subClassifications = new SubClassificationsController();
                        subClassifications.setSubClassificationCompanyID(ADGCursorGetString.getStringByColumnName(cursor, "company_id"));
                        subClassifications.setSubClassificationCode(ADGCursorGetString.getStringByColumnName(cursor, "subclassification_code"));
                        subClassifications.setSubClassificationName(ADGCursorGetString.getStringByColumnName(cursor, getKeySubclassificationName()));
                        subClassifications.setClassificationCode(ADGCursorGetString.getStringByColumnName(cursor, "classification_code"));

                        // Filters in Java rather than in SQL. A row is kept only if its
                        // classification code matches some entry of the classifications argument,
                        // so an empty argument list yields an empty result.
                        for (int x = 0; x < classifications.size(); x++) {
                            // String.matches uses the row's classification code as a regular
                            // expression that must match the whole list entry. break stops at the
                            // first hit, so each row is added at most once.
                            if (classifications.get(x).matches(subClassifications.getClassificationCode())) {
                                subClassificationsList.add(subClassifications);
                                break;
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

        // Never null. The list is empty on no rows, no matching classification, or any exception.
        return subClassificationsList;
    }

    /**
     * Obtiene el Listado de SubClasificaciones.
     *
     * @param classification //Clasificacion.
     * @return ArrayList
     */
    public ArrayList<SubClassificationsController> getAllSubclassifications(String classification) {
        ArrayList<SubClassificationsController> subClassificationsList = new ArrayList<>();

        try {
            // Las comillas simples se duplican para que el valor no altere la consulta.
            String SQLQuery = "SELECT * FROM " + getTableSubclassifications() + " WHERE TRIM(" + "company_id" + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCatalogCode() + "')"
                    + " and " + "classification_code" + " = '" + String.valueOf(classification).replace("'", "''") + "'";

            // Unlike company_id, classification_code is compared exactly, without TRIM.
            // String.valueOf turns a null classification into the text "null", so a null argument
            // matches only rows whose code is literally that.
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        SubClassificationsController subClassifications = new SubClassificationsController();
                        subClassifications.setSubClassificationCompanyID(ADGCursorGetString.getStringByColumnName(cursor, "company_id"));
                        subClassifications.setSubClassificationCode(ADGCursorGetString.getStringByColumnName(cursor, "subclassification_code"));
                        subClassifications.setSubClassificationName(ADGCursorGetString.getStringByColumnName(cursor, getKeySubclassificationName()));
                        subClassifications.setClassificationCode(ADGCursorGetString.getStringByColumnName(cursor, "classification_code"));
                        // Every row for the company and classification is added in cursor order,
                        // with no Java-side filtering.
                        subClassificationsList.add(subClassifications);
                    } while (cursor.moveToNext());
                }
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return subClassificationsList;
    }

    /**
     * Obtiene el listado con formato de código y nombre de las SubClasificaciones.
     *
     * @param subClassificationsList //Listado de SubClasificaciones.
     * @return ArrayList
     */
    public ArrayList<ArrayList<String>> getAllSubClassificationsList(ArrayList<SubClassificationsController> subClassificationsList) {
        clearAllModelsLists();

        // Both lists are filled in the same loop, so index i in each refers to the same
        // subclassification. A code "A1" named "Bolts" adds "A1 - Bolts" for display and "A1" as
        // the value.
        for (int i = 0; i < subClassificationsList.size(); i++) {
            ListDisplayAdapter.add(subClassificationsList.get(i).getSubClassificationCode() + " - " + subClassificationsList.get(i).getSubClassificationName());
            ListValuesAdapter.add(subClassificationsList.get(i).getSubClassificationCode());
        }
        addListsToList();

        // Returns the Lists field held by CommonModel, not a new local list.
        return Lists;
    }

    /**
     * Obtiene el registro de SubClasificacion por el código.
     *
     * @param _subClassificationCode //Código de la SubClasificación.
     * @return SubClassificationsController
     */
    public SubClassificationsController getSubClassification(String _subClassificationCode) {
        // A controller is always returned. When no row matches, or the lookup throws, its fields
        // stay at their defaults rather than the method returning null.
        SubClassificationsController subClassificationsList = new SubClassificationsController();

        try {
            // Las comillas simples se duplican para que el valor no altere la consulta.
            String SQLQuery = "SELECT * FROM " + getTableSubclassifications() + " WHERE TRIM("
                    + "company_id" + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCatalogCode() + "')"
                    + " AND TRIM(" + "subclassification_code" + ") = TRIM('" + _subClassificationCode.trim().replace("'", "''") + "')";

            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);

            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only company id, code and name are copied here. Unlike the list readers,
                    // this method never sets the classification code.
                    subClassificationsList.setSubClassificationCompanyID(ADGCursorGetString.getStringByColumnName(cursor, "company_id"));
                    subClassificationsList.setSubClassificationCode(ADGCursorGetString.getStringByColumnName(cursor, "subclassification_code"));
                    subClassificationsList.setSubClassificationName(ADGCursorGetString.getStringByColumnName(cursor, getKeySubclassificationName()));
                }
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return subClassificationsList;
    }

    /**
     * Inicia el proceso de copiado de la información en tabla temporal a tabla definitiva.
     */
    public void saveInFinalTable() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // The final table is emptied first so the copy replaces it rather than adding to it.
            // If the copy then fails, the final table is left empty.
            dataBaseManager.delete(getTableSubclassifications(), null, null);
            // Copies every row of the temporary table, including any left over from earlier create
            // calls that were not cleared by deleteAll.
            dataBaseManager.execSQL("INSERT INTO " + getTableSubclassifications() + " SELECT * FROM " + getTableSubclassificationsTemporary());
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

    }

    /**
     * Elimina todos los registros.
     */
    public void deleteAll() {
        try {
            // Empties only the temporary table. The final table keeps its rows until the next
            // saveInFinalTable.
            new DatabaseManager(activity, dbHandler).delete(getTableSubclassificationsTemporary(), null, null);
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
    }
}
