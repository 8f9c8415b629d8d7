/*
 * Stores and reads sales visits and their per-transaction detail rows in two local SQLite tables,
 * scoped to the company and seller codes in the device settings given to the constructor. create
 * writes visits by updating a matching row or else inserting one, and leaves status at 0.
 * markVisitsAsSynchronized later sets status 1 and a server reference from a JSON array, so status
 * 0 marks pending visits and status 1 sent ones. Read paths build VisitController objects either
 * from joins with the visit-type and customer tables or from the visit table alone, and only the
 * latter attaches detail rows. setEffectiveVisit links the two tables by reusing today's pending
 * visit for a customer, or creating one, before adding a detail row.
 */
package com.pelranix.sdmv2.models.visits;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.VisitController;
import com.pelranix.sdmv2.controllers.VisitDetailController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerAction;
import com.pelranix.sdmv2.updates.objectives.day_effectiveness.EffectivenessController;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitModel extends CommonModel{

    //VISIT
    private final static String TABLE_VISIT = "table_visit";
    /**
     * Local autoincrement key; detail rows point back to it through their own visit_id column.
     */
    private final static String KEY_VISIT_ID = "visit_id";
    private final static String KEY_VISIT_NOTE = "visit_note";
    private final static String KEY_VISIT_DATE = "visit_date";

    /**
     * Set to 0 by create and later overwritten with the value found under this same key in each
     * JSON object passed to markVisitsAsSynchronized.
     */
    private static final String KEY_VISIT_ID_REFERENCE = "visit_id_reference";

    /**
     * create always puts visit_date into its ContentValues, even when the value is null, so the
     * CURRENT_TIMESTAMP default never applies to rows written through create.
     */
    private final static String CREATE_TABLE_VISIT = "CREATE TABLE " + TABLE_VISIT + "("
            + getKeyCompanyId() + " TEXT," + KEY_VISIT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            +  KEY_VISIT_ID_REFERENCE + " INTEGER," + getKeyCustomerCode() + " TEXT," + getKeySellerCode() + " TEXT,"
            + getKeyVisitTypeId() + " INTEGER," + KEY_VISIT_NOTE + " TEXT," + KEY_VISIT_DATE + " DATETIME default CURRENT_TIMESTAMP,"
            + getKeyLatitude() + " REAL," + getKeyLongitude() + " REAL," + getKeyStatus() + " INTEGER)";

    //DETAILS
    private final static String TABLE_VISIT_DETAILS = "table_visit_details";
    /**
     * Detail rows are tied to a visit by visit_id alone, with no company column and no foreign
     * key, so deleteVisit and deleteAllVisit leave them in place.
     */
    private final static String KEY_VISIT_DETAIL_ID = "visit_detail_id";
    private final static String KEY_MODULE_CODE = "module_code";
    private final static String KEY_TRANSACTION_ID = "transaction_id";
    private final static String KEY_TRANSACTION_NAME = "transaction_name";
    private final static String KEY_START_DATE = "start_date";
    private final static String KEY_END_DATE = "end_date";
    /**
     * These two coordinate keys sit with the detail keys but are used by table_visit, through
     * getKeyLongitude and getKeyLatitude in CREATE_TABLE_VISIT; the details table has no
     * coordinate columns.
     */
    private final static String KEY_LONGITUDE = "longitude";
    private final static String KEY_LATITUDE = "latitude";

    /**
     * start_date and end_date have no default and are stored exactly as createVisitDetail receives
     * them.
     */
    private final static String CREATE_TABLE_VISIT_DETAILS = "CREATE TABLE " + TABLE_VISIT_DETAILS + "("
            + KEY_VISIT_DETAIL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + KEY_VISIT_ID + " INTEGER,"
            + KEY_MODULE_CODE + " TEXT," + KEY_TRANSACTION_ID + " INTEGER," + KEY_TRANSACTION_NAME + " TEXT,"
            + KEY_START_DATE + " DATETIME," + KEY_END_DATE + " DATETIME)";

    /**
     * The company and seller codes are read from this object on every query, so a settings change
     * takes effect on the next call.
     */
    private final DeviceSettingsController deviceSettings;
    /**
     * Starts at 0 and grows by one for each row read by getAllVisit and getAllToSend; those
     * methods add to it and do not reset it, so two calls returning 3 rows each leave it at 6.
     */
    public int _VisitQty = 0;

    public VisitModel(Activity activity, DeviceSettingsController deviceSettings) {
        super(activity);

        this.deviceSettings = deviceSettings;
    }

    /**
     * These static accessors expose table names, column keys and create statements without needing
     * an instance.
     */
    public static String getTableVisit() {
        return TABLE_VISIT;
    }

    public static String getKeyVisitId() {
        return KEY_VISIT_ID;
    }

    public static String getKeyVisitNote() {
        return KEY_VISIT_NOTE;
    }

    public static String getKeyVisitDate() {
        return KEY_VISIT_DATE;
    }

    public static String getKeyVisitIdReference() {
        return KEY_VISIT_ID_REFERENCE;
    }

    public static String getCreateTableVisit() {
        return CREATE_TABLE_VISIT;
    }

    public static String getTableVisitDetails() {
        return TABLE_VISIT_DETAILS;
    }

    public static String getKeyVisitDetailId() {
        return KEY_VISIT_DETAIL_ID;
    }

    public static String getKeyModuleCode() {
        return KEY_MODULE_CODE;
    }

    public static String getKeyTransactionId() {
        return KEY_TRANSACTION_ID;
    }

    public static String getKeyTransactionName() {
        return KEY_TRANSACTION_NAME;
    }

    public static String getKeyStartDate() {
        return KEY_START_DATE;
    }

    public static String getKeyEndDate() {
        return KEY_END_DATE;
    }

    public static String getKeyLongitude() {
        return KEY_LONGITUDE;
    }

    public static String getKeyLatitude() {
        return KEY_LATITUDE;
    }

    public static String getCreateTableVisitDetails() {
        return CREATE_TABLE_VISIT_DETAILS;
    }

    /**
     * sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so O'Neil
     * becomes 'O''Neil'. String.valueOf turns a null argument into the four-letter text null,
     * which is then quoted like any other word.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Upsert for one visit: update first, insert only when the update reports 0, and return the
     * result of whichever step ran last.
     */
    public long create(VisitController visit){
        // inserted_id is an inherited field shared with deleteVisit and createVisitDetail;
        // resetting it keeps a failed call from returning an earlier call's value.
        inserted_id = 0;

        try{
            ContentValues values = new ContentValues();
            values.put(getKeyCompanyId(), visit.getVisitCompanyID());
            values.put(getKeyCustomerCode(), visit.getVisitCustomerCode());
            values.put(getKeySellerCode(), visit.getVisitSellerCode());
            values.put(getKeyVisitTypeId(), visit.getVisitTypeID());
            values.put(KEY_VISIT_NOTE, visit.getVisitNote());
            values.put(KEY_VISIT_DATE, visit.getVisitDate());
            // Status and reference are reset even when an existing row is updated, so editing a
            // sent visit makes it pending again and clears its server reference.
            values.put(getKeyStatus(), 0);
            values.put(getKeyVisitIdReference(), 0);
            values.put(getKeyLatitude(), visit.getLatitude());
            values.put(getKeyLongitude(), visit.getLongitude());

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // The match needs company, customer and visit id together; a visit whose id has no
            // stored row matches nothing and falls through to the insert.
            String[] args = new String[]{visit.getVisitCompanyID(), visit.getVisitCustomerCode(), String.valueOf(visit.getVisitID())};
            inserted_id = dataBaseManager.update(TABLE_VISIT, values, getKeyCompanyId() + " = ? AND " + getKeyCustomerCode() + " = ? AND " + KEY_VISIT_ID + " = ?", args);

            // In the insert case the caller receives the insert's result, which setEffectiveVisit
            // uses as the new visit id; in the update case it receives the update's result
            // instead.
            if(inserted_id == 0){
                inserted_id = dataBaseManager.insert(TABLE_VISIT, null, values);
            }
        }catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }
    /**
     * Reads one visit with its type name and customer fields. When no row matches, or the inner
     * joins drop it for lack of a type or customer row, the method returns a new VisitController
     * with default fields rather than null.
     */
    public VisitController get(int id){
        VisitController visit = new VisitController();

        try {
            String SQLQuery = "SELECT v.*, vt." + VisitTypeModel.getKeyVisitTypeName() + ", c." + CustomersModel.getKeyCustomerName() + ", c." + CustomersModel.getKeyCustomerAddress() + ", c."
                    + CustomersModel.getKeyCustomerRnc() + ", c." + CustomersModel.getKeyCustomerPhone() + " FROM " + TABLE_VISIT + " v INNER JOIN " + VisitTypeModel.getTableVisitType() + " vt ON(v." + getKeyCompanyId()
                    + " = vt." + getKeyCompanyId() + " AND v." + getKeyVisitTypeId() + " = vt." + getKeyVisitTypeId() + ")"
                    + " INNER JOIN " + CustomersModel.getTableCustomers() + " c ON(v." + getKeyCompanyId() + " = c." + getKeyCompanyId() + " AND v." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + ") WHERE TRIM(v." + getKeyCompanyId() + ") = TRIM(" + quote(deviceSettings.getDeviceSettingCompanyCode()) + ")"
                    + " AND " + KEY_VISIT_ID + " = " + id;

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if (cursor != null && cursor.moveToFirst()) {
                visit.setVisitCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                visit.setVisitID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyVisitId()));
                visit.setVisitCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                visit.setVisitCustomerName(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));
                visit.setVisitCustomerAddress(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerAddress()));
                visit.setVisitCustomerRNC(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerRnc()));
                visit.setVisitCustomerPhone(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerPhone()));
                visit.setVisitSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                visit.setVisitTypeID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyVisitTypeId()));
                visit.setVisitTypeName(ADGCursorGetString.getStringByColumnName(cursor, VisitTypeModel.getKeyVisitTypeName()));
                visit.setVisitNote(ADGCursorGetString.getStringByColumnName(cursor, KEY_VISIT_NOTE));
                visit.setVisitDate(ADGCursorGetString.getStringByColumnName(cursor, KEY_VISIT_DATE));
                visit.setVisitStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                visit.setVisitIDReference(ADGCursorGetInt.getIntByColumnName(cursor, KEY_VISIT_ID_REFERENCE));
                visit.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLatitude()));
                visit.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLongitude()));

                cursor.close();
            }
        }catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return visit;
    }
    /**
     * Lists the current company's visits with joined type and customer data. whereArgs is appended
     * as raw SQL after the company condition, so it must begin with " AND ", as
     * unsyncBeforeToday's argument does.
     */
    public ArrayList<VisitController> getAllVisit(String whereArgs, boolean onlyToDay){
        ArrayList<VisitController> visits = new ArrayList<>();

        try {
            String SQLQuery = "SELECT v.*, vt." + VisitTypeModel.getKeyVisitTypeName() + ", c." + CustomersModel.getKeyCustomerName() + ", c." + CustomersModel.getKeyCustomerAddress() + ", c."
                    + CustomersModel.getKeyCustomerRnc() + ", c." + CustomersModel.getKeyCustomerPhone() + " FROM " + TABLE_VISIT + " v INNER JOIN " + VisitTypeModel.getTableVisitType() + " vt ON(v." + getKeyCompanyId()
                    + " = vt." + getKeyCompanyId() + " AND v." + getKeyVisitTypeId() + " = vt." + getKeyVisitTypeId() + ")"
                    + " INNER JOIN " + CustomersModel.getTableCustomers() + " c ON(v." + getKeyCompanyId() + " = c." + getKeyCompanyId() + " AND v." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + ") WHERE TRIM(v." + getKeyCompanyId() + ") = TRIM(" + quote(deviceSettings.getDeviceSettingCompanyCode()) + ")";

            if (!ADGString.emptyOrNull(whereArgs)) {
                SQLQuery = SQLQuery + whereArgs;
            }

            if(onlyToDay){
                // SQLite's date() yields YYYY-MM-DD, so a row matches only when DateTime.getDate()
                // returns today in that same form.
                SQLQuery = SQLQuery + " AND date(v." + KEY_VISIT_DATE + ") = '" + DateTime.getDate() + "'";
            }

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if(cursor != null && cursor.moveToFirst()){
                cursor.moveToFirst();

                while (!cursor.isAfterLast()){
                    VisitController visit = new VisitController();
                    visit.setVisitCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    visit.setVisitID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyVisitId()));
                    visit.setVisitCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    visit.setVisitCustomerName(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));
                    visit.setVisitCustomerAddress(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerAddress()));
                    visit.setVisitCustomerRNC(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerRnc()));
                    visit.setVisitCustomerPhone(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerPhone()));
                    visit.setVisitSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    visit.setVisitTypeID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyVisitTypeId()));
                    visit.setVisitTypeName(ADGCursorGetString.getStringByColumnName(cursor, VisitTypeModel.getKeyVisitTypeName()));
                    visit.setVisitNote(ADGCursorGetString.getStringByColumnName(cursor, KEY_VISIT_NOTE));
                    visit.setVisitDate(ADGCursorGetString.getStringByColumnName(cursor, KEY_VISIT_DATE));
                    visit.setVisitStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    visit.setVisitIDReference(ADGCursorGetInt.getIntByColumnName(cursor, KEY_VISIT_ID_REFERENCE));
                    visit.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLatitude()));
                    visit.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLongitude()));
                    visits.add(visit);

                    _VisitQty++;
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return visits;
    }
    /**
     * Status 0 means not yet sent, as create sets it.
     */
    public ArrayList<VisitController> getAllToSend(){
        return getAllToSend(0);
    }
    /**
     * Unlike the joined queries, it reads all stored columns of table_visit and attaches the
     * detail rows for each visit.
     */
    public ArrayList<VisitController> getAllToSend(int status){
        ArrayList<VisitController> visits = new ArrayList<>();

        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // No joins here, so every company visit in that status is returned even without
            // customer or type rows. Customer and type names are left unset. Company_id is
            // compared exactly, without the TRIM used in the joined queries.
            Cursor cursor = dataBaseManager.query(TABLE_VISIT, null, getKeyCompanyId() + " = ? AND " + getKeyStatus() + " = ? ", new String[]{deviceSettings.getDeviceSettingCompanyCode(), String.valueOf(status)});

            if(cursor != null && cursor.moveToFirst()){
                cursor.moveToFirst();

                while (!cursor.isAfterLast()){
                    VisitController visit = new VisitController();
                    visit.setVisitCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    visit.setVisitID(ADGCursorGetInt.getIntByColumnName(cursor, KEY_VISIT_ID));
                    visit.setVisitCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    visit.setVisitSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    visit.setVisitTypeID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyVisitTypeId()));
                    visit.setVisitNote(ADGCursorGetString.getStringByColumnName(cursor, KEY_VISIT_NOTE));
                    visit.setVisitDate(ADGCursorGetString.getStringByColumnName(cursor, KEY_VISIT_DATE));
                    visit.setVisitStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    visit.setVisitIDReference(ADGCursorGetInt.getIntByColumnName(cursor, KEY_VISIT_ID_REFERENCE));
                    visit.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLatitude()));
                    visit.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLongitude()));
                    // Issues one getDetails query per visit, so loading N visits costs N+1
                    // queries.
                    visit.setVisitDetails(getDetails(visit.getVisitID()));
                    visits.add(visit);

                    _VisitQty++;
                    cursor.moveToNext();
                }

                cursor.close();
            }
        }catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return visits;
    }
    /**
     * Lists the company's visits in an inclusive date range. When either bound is empty the range
     * filter is dropped and every company visit is returned. A null bound throws
     * NullPointerException, which the SQLException catch does not handle.
     */
    public ArrayList<VisitController> getAllVisit(String fromDate, String toDate){
        ArrayList<VisitController> visits = new ArrayList<>();

        try{
            String SQLQuery = "SELECT v.*, vt." + VisitTypeModel.getKeyVisitTypeName() + ", c." + CustomersModel.getKeyCustomerName() + ", c." + CustomersModel.getKeyCustomerAddress() + ", c."
                    + CustomersModel.getKeyCustomerRnc() + ", c." + CustomersModel.getKeyCustomerPhone() + " FROM " + TABLE_VISIT + " v INNER JOIN " + VisitTypeModel.getTableVisitType() + " vt ON(v." + getKeyCompanyId()
                    + " = vt." + getKeyCompanyId() + " AND v." + getKeyVisitTypeId() + " = vt." + getKeyVisitTypeId() + ")"
                    + " INNER JOIN " + CustomersModel.getTableCustomers() + " c ON(v." + getKeyCompanyId() + " = c." + getKeyCompanyId() + " AND v." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + ") WHERE TRIM(v." + getKeyCompanyId() + ") = TRIM(" + quote(deviceSettings.getDeviceSettingCompanyCode()) + ")";

            if(!fromDate.isEmpty() && !toDate.isEmpty()){
                // Both bounds compare against date(visit_date); passing the same day as fromDate
                // and toDate returns only that day's visits.
                SQLQuery = SQLQuery + " AND date(v." + KEY_VISIT_DATE + ") >= " + quote(fromDate) + " AND date(v." + KEY_VISIT_DATE + ") <= " + quote(toDate);
            }

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if(cursor != null && cursor.moveToFirst()){
                cursor.moveToFirst();

                while (!cursor.isAfterLast()){
                    VisitController visit = new VisitController();
                    visit.setVisitCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    visit.setVisitID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyVisitId()));
                    visit.setVisitCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    visit.setVisitCustomerName(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));
                    visit.setVisitCustomerAddress(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerAddress()));
                    visit.setVisitCustomerRNC(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerRnc()));
                    visit.setVisitCustomerPhone(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerPhone()));
                    visit.setVisitSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    visit.setVisitTypeID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyVisitTypeId()));
                    visit.setVisitTypeName(ADGCursorGetString.getStringByColumnName(cursor, VisitTypeModel.getKeyVisitTypeName()));
                    visit.setVisitNote(ADGCursorGetString.getStringByColumnName(cursor, KEY_VISIT_NOTE));
                    visit.setVisitDate(ADGCursorGetString.getStringByColumnName(cursor, KEY_VISIT_DATE));
                    visit.setVisitStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    visit.setVisitIDReference(ADGCursorGetInt.getIntByColumnName(cursor, KEY_VISIT_ID_REFERENCE));
                    visit.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLatitude()));
                    visit.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLongitude()));
                    visits.add(visit);

                    _VisitQty++;
                    cursor.moveToNext();
                }

                cursor.close();
            }
        }catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return visits;
    }
    /**
     * Counts this seller's visits for the company on one day, limited to customers whose day_id
     * equals dayOfWeek. It can be narrowed to one customer and to a set of routes, and it returns
     * 0 when the query fails or yields no row.
     */
    public long getCountByDate(String date, EffectivenessController effectivenessController, String dayOfWeek, ArrayList<String> routeCodes){
        long value = 0;

        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // LIKE with date plus % is a prefix match, so a visit_date holding that date followed
            // by a time still counts. The join matches customer code only; the company filter
            // applies to the visit side.
            String SQLQuery = "select count(*) from " + TABLE_VISIT + " o inner join table_customers c on o." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + " where o." + getKeySellerCode() + " = " + quote(deviceSettings.getDeviceSettingSellerCode()) + " and o." + getKeyCompanyId() + " = " + quote(deviceSettings.getDeviceSettingCompanyCode()) + " and o." + KEY_VISIT_DATE + " like " + quote(date + "%") + " and c." + getKeyDayId() + " = " + quote(dayOfWeek);

            if(effectivenessController != null){
                // A non-null effectivenessController narrows the count to its customer code.
                SQLQuery = SQLQuery + " and o." + getKeyCustomerCode() + " = " + quote(effectivenessController.getCustomer_code());
            }

            if(routeCodes != null && routeCodes.size() > 0){
                // The route list is turned into the IN operand by the inherited getCodesString; an
                // empty or null list adds no route filter.
                SQLQuery = SQLQuery + " and c." + getKeyRouteCode() + " in " + getCodesString(routeCodes);
            }

            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if(cursor != null && cursor.moveToFirst()) {
                // count(*) is column 0 and always yields one row, which is 0 when nothing matches.
                value = cursor.getLong(0);

                cursor.close();
            }
        }catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return value;
    }
    /**
     * No where clause is passed, so the delete covers every company's visits, and
     * table_visit_details is left untouched.
     */
    public long deleteAllVisit(){
        long record = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            record = dataBaseManager.delete(TABLE_VISIT, null, null);
        }catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return record;
    }
    /**
     * Deletes the visit row matched by company and local id; its detail rows stay. The inherited
     * inserted_id field holds the delete's result.
     */
    public long deleteVisit(VisitController visit){
        inserted_id = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String[] args = new String[]{visit.getVisitCompanyID(), String.valueOf(visit.getVisitID())};
            inserted_id = dataBaseManager.delete(TABLE_VISIT, getKeyCompanyId() + " = ? AND " + KEY_VISIT_ID + " = ?", args);
        }catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }
    /**
     * Applies the server's reply: each JSON object must carry the company-id, visit_id and
     * visit_id_reference keys. Its row is set to status 1 and given that reference.
     */
    public long markVisitsAsSynchronized(JSONArray visits){
        // This local variable shadows the inherited field of the same name, so this method leaves
        // the field unchanged.
        long inserted_id = 0;

        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            for (int i = 0; i < visits.length(); i++) {
                JSONObject _visit = (JSONObject) visits.get(i);

                ContentValues values = new ContentValues();
                // The reference is put as a string; the INTEGER column's affinity stores numeric
                // text as an integer.
                values.put(getKeyVisitIdReference(), _visit.getString(KEY_VISIT_ID_REFERENCE));
                values.put(getKeyStatus(), 1);

                String[] args = new String[]{_visit.getString(getKeyCompanyId()), _visit.getString(KEY_VISIT_ID)};
                // Each pass overwrites the result, so with three objects the caller sees only the
                // third update's result.
                inserted_id = dataBaseManager.update(TABLE_VISIT, values, getKeyCompanyId() + " = ? AND " + KEY_VISIT_ID + " = ?", args);
            }
        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }
    /**
     * Loads every pending visit with its details just to test for at least one; this also adds to
     * _VisitQty.
     */
    public boolean unsynchronized(){
        ArrayList<VisitController> visits = getAllToSend();
        return visits.size() > 0;
    }
    public boolean unsyncBeforeToday(){
        // The date test compares text: a timestamp from an earlier day sorts below today's bare
        // date, while a timestamp from today shares that date as a prefix and is longer, so it
        // sorts above and is excluded. This holds only when both values use the same date format.
        String where = " AND v." + getKeyStatus() + " = 0 AND v." + KEY_VISIT_DATE + " < '" + DateTime.getDate() + "'";
        // Because this path uses the joined query, pending visits lacking a matching type or
        // customer row are not seen.
        ArrayList<VisitController> visits = getAllVisit(where, false);

        return visits.size() > 0;
    }
    /**
     * True when at least one visit of the current company has status 1.
     */
    public boolean Synchronized(){
        // Goes through getAllToSend, which has no joins, and so also loads each visit's details.
        ArrayList<VisitController> visits = getAllToSend(1);
        return visits.size() > 0;
    }
    /**
     * Filters on visit_id alone, without a company condition; returns an empty list when there are
     * no rows.
     */
    public ArrayList<VisitDetailController> getDetails(int visit_id){
        ArrayList<VisitDetailController> visitDetails = new ArrayList<>();

        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.query(TABLE_VISIT_DETAILS, null, KEY_VISIT_ID + " = ?", new String[]{String.valueOf(visit_id)});

            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    VisitDetailController visitDetailController = new VisitDetailController();
                    visitDetailController.setVisit_detail_id(ADGCursorGetInt.getIntByColumnName(cursor, KEY_VISIT_DETAIL_ID));
                    visitDetailController.setVisit_id(ADGCursorGetInt.getIntByColumnName(cursor, KEY_VISIT_ID));
                    visitDetailController.setModule_code(ADGCursorGetString.getStringByColumnName(cursor, KEY_MODULE_CODE));
                    visitDetailController.setTransaction_id(ADGCursorGetInt.getIntByColumnName(cursor, KEY_TRANSACTION_ID));
                    visitDetailController.setTransaction_name(ADGCursorGetString.getStringByColumnName(cursor, KEY_TRANSACTION_NAME));
                    visitDetailController.setStart_date(ADGCursorGetString.getStringByColumnName(cursor, KEY_START_DATE));
                    visitDetailController.setEnd_date(ADGCursorGetString.getStringByColumnName(cursor, KEY_END_DATE));

                    visitDetails.add(visitDetailController);
                    cursor.moveToNext();
                }

                cursor.close();
            }
        }catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return visitDetails;
    }
    /**
     * Inserts one detail row as given, without checking that the referenced visit exists.
     */
    public long createVisitDetail(VisitDetailController visitDetail){
        inserted_id = 0;
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_VISIT_ID, visitDetail.getVisit_id());
            values.put(KEY_MODULE_CODE, visitDetail.getModule_code());
            values.put(KEY_TRANSACTION_ID, visitDetail.getTransaction_id());
            values.put(KEY_TRANSACTION_NAME, visitDetail.getTransaction_name());
            values.put(KEY_START_DATE, visitDetail.getStart_date());
            values.put(KEY_END_DATE, visitDetail.getEnd_date());

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            inserted_id = dataBaseManager.insert(TABLE_VISIT_DETAILS, null, values);
        }catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }
    /**
     * Finds a visit for a customer on one date in one status. There is no company or seller
     * filter, and only the first matching row is read. Type id and coordinates are not copied, and
     * the method returns null when nothing matches.
     */
    public VisitController getVisit(String customer_code, String date, int status){
        VisitController visit = null;

        try{
            // TRIM on both sides lets codes stored with padding still match; date() reduces the
            // stored timestamp to its day part before the comparison.
            String SQLQuery = "SELECT * FROM " + getTableVisit() + " WHERE TRIM(" + getKeyCustomerCode() + ") = TRIM(" + quote(customer_code) + ") AND date(" + KEY_VISIT_DATE + ") = " + quote(date) + " AND "  + getKeyStatus() + " = " + status + ";";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if(cursor != null && cursor.moveToFirst()) {
                visit = new VisitController();
                visit.setVisitCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                visit.setVisitID(ADGCursorGetInt.getIntByColumnName(cursor, KEY_VISIT_ID));
                visit.setVisitCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                visit.setVisitSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                visit.setVisitNote(ADGCursorGetString.getStringByColumnName(cursor, KEY_VISIT_NOTE));
                visit.setVisitDate(ADGCursorGetString.getStringByColumnName(cursor, KEY_VISIT_DATE));
                visit.setVisitStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                visit.setVisitIDReference(ADGCursorGetInt.getIntByColumnName(cursor, KEY_VISIT_ID_REFERENCE));

                cursor.close();
            }
        }catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return visit;
    }
    /**
     * Records one transaction against today's pending visit for the customer and creates that
     * visit first when none exists.
     */
    public void setEffectiveVisit(String customer_code, int transaction_id, String transaction_name, String module_code, String start_date, String end_date) {
        try{
            VisitDetailController visitDetailController = new VisitDetailController();
            visitDetailController.setTransaction_id(transaction_id);
            visitDetailController.setTransaction_name(transaction_name);
            visitDetailController.setModule_code(module_code);
            visitDetailController.setStart_date(start_date);
            visitDetailController.setEnd_date(end_date);

            // Only status 0 is reused, so after today's visit has been marked sent a later
            // transaction starts a new pending visit for the same customer.
            VisitController visitController = getVisit(customer_code, DateTime.getDate(), 0);

            if(visitController != null){
                visitDetailController.setVisit_id(visitController.getVisitID());
            }else{
                visitController = new VisitController();
                visitController.setVisitCompanyID(deviceSettings.getDeviceSettingCompanyCode());
                visitController.setVisitCustomerCode(customer_code);
                visitController.setVisitSellerCode(deviceSettings.getDeviceSettingSellerCode());
                // Type 0 is stored; get and getAllVisit inner-join on the visit type, so they show
                // this visit only if a type row with id 0 exists for the company.
                visitController.setVisitTypeID(0);
                visitController.setVisitNote("");
                // A full timestamp works with both the date() comparisons and the LIKE prefix
                // match used elsewhere in this class.
                visitController.setVisitDate(DateTime.getDateTime("yyyy-MM-dd HH:mm:ss"));

                // The long result of create is narrowed to int and used as the new visit's id.
                visitDetailController.setVisit_id((int) create(visitController));
            }

            createVisitDetail(visitDetailController);
        }catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }
    /**
     * Returns up to 20 recent actions for this customer by the current seller, one row per grouped
     * visit and detail combination, newest start_date first.
     */
    public ArrayList<CustomerAction> getCustomerActions(String customer_code){
        ArrayList<CustomerAction> customerActions = new ArrayList<>();

        try{
            // The LEFT JOIN keeps visits with no details; for those rows the coalesce calls supply
            // detail id 0, module 'MVIS', transaction id 0, the name 'No venta', and the visit
            // date as both start and end.
            String SQLQuery = "SELECT h.company_id, h.visit_id, h.visit_id_reference, h.customer_code, h.seller_code, h.visit_type_id, h.visit_date, h.status, coalesce(d.visit_detail_id, 0) visit_detail_id, coalesce(d.module_code, 'MVIS') module_code, " +
                    "coalesce(d.transaction_id, 0) transaction_id, coalesce(d.transaction_name, 'No venta') transaction_name, coalesce(d.start_date, h.visit_date) start_date, coalesce(d.end_date, h.visit_date) end_date " +
                    "FROM table_visit h LEFT JOIN table_visit_details d ON (d.visit_id = h.visit_id) " +
                    "WHERE h.company_id = " + quote(deviceSettings.getDeviceSettingCompanyCode()) + " AND h.customer_code = " + quote(customer_code) + " AND h.seller_code = " + quote(deviceSettings.getDeviceSettingSellerCode()) + " " +
                    "GROUP BY h.company_id, h.customer_code, h.seller_code, h.visit_type_id, h.status, module_code, transaction_id " +
                    "ORDER BY start_date desc LIMIT 20;";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // With no rows the list stays empty.
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    CustomerAction customerAction = new CustomerAction();
                    customerAction.setVisit_id(ADGCursorGetInt.getIntByColumnName(cursor, KEY_VISIT_ID));
                    customerAction.setVisit_type_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyVisitTypeId()));
                    customerAction.setStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    customerAction.setVisit_detail_id(ADGCursorGetInt.getIntByColumnName(cursor, KEY_VISIT_DETAIL_ID));
                    customerAction.setTransaction_id(ADGCursorGetInt.getIntByColumnName(cursor, KEY_TRANSACTION_ID));
                    customerAction.setCompany_id(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    customerAction.setCustomer_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    customerAction.setSeller_code(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    customerAction.setVisit_date(ADGCursorGetString.getStringByColumnName(cursor, KEY_VISIT_DATE));
                    customerAction.setModule_code(ADGCursorGetString.getStringByColumnName(cursor, KEY_MODULE_CODE));
                    customerAction.setTransaction_name(ADGCursorGetString.getStringByColumnName(cursor, KEY_TRANSACTION_NAME));
                    customerAction.setStart_date(ADGCursorGetString.getStringByColumnName(cursor, KEY_START_DATE));
                    customerAction.setEnd_date(ADGCursorGetString.getStringByColumnName(cursor, KEY_END_DATE));

                    customerActions.add(customerAction);
                    cursor.moveToNext();
                }

                cursor.close();
            }
        }catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return customerActions;
    }
}
