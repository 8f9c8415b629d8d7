/*
 * Stores advance receipts in a local SQLite database through DatabaseManager, using two tables
 * with identical columns: a temporary one holding a receipt being drafted and a main one holding
 * saved receipts. A draft is written with insertTemp, changed column by column through the set
 * methods, read back with getTemp and cleared with deleteTemp. insert writes a finished receipt to
 * the main table and records an effective visit for its customer. Rows with status 0 count as
 * unsynchronized: sending turns them into a JSONArray, and getResponse hands the reply's array to
 * markAsSynchronized, which sets status 1 and stores the returned reference id. The list query
 * also leaves cash, check and total sums in public fields of the instance.
 */
package com.pelranix.sdmv2.updates.advance_receipt;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.SequenceController;
import com.pelranix.sdmv2.models.inventoryAndBilling.SequenceModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CommonModel, which supplies the activity, the database handler, the inserted_id field,
 * error display and the date-sent key used by sending, none of which is declared here.
 */
public class AdvanceReceiptModel extends CommonModel {

    /**
     * Name of the draft table; getCreateTableAdvanceReceiptTemporary gives it the same columns as
     * the main table, so the same keys and the same cursor-reading code serve both tables.
     */
    private static final String TABLE_ADVANCE_RECEIPT_TEMPORARY = "table_advance_receipt_temporary";
    /**
     * These column names are shared by both tables, by the cursor readers, by the JSON objects
     * built in sending and by the keys markAsSynchronized reads from the reply, so renaming one
     * changes all of those at once.
     */
    private static final String KEY_ADVANCE_RECEIPT_ID = "advance_receipt_id";
    private static final String KEY_COMPANY_ID = "company_id";
    private static final String KEY_COST_CENTER_CODE = "cost_center_code";
    private static final String KEY_CUSTOMER_CODE = "customer_code";
    private static final String KEY_DATE = "date";
    private static final String KEY_REFERENCE = "reference";
    private static final String KEY_CONCEPT_ONE = "concept_one";
    private static final String KEY_CONCEPT_TWO = "concept_two";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_CASH_AMOUNT = "cash_amount";
    private static final String KEY_CHECK_AMOUNT = "check_amount";
    private static final String KEY_CHECK_NUMBER = "check_number";
    private static final String KEY_CHECK_BANK = "check_bank";
    private static final String KEY_CARD_AMOUNT = "card_amount";
    private static final String KEY_CARD_NUMBER = "card_number";
    private static final String KEY_CARD_BANK = "card_bank";
    private static final String KEY_OTHERS_AMOUNT = "others_amount";
    private static final String KEY_PAYMENT_NOTE = "payment_note";
    /**
     * Status 0 marks a main-table row as unsynchronized for verifyUnsynchronized,
     * unsyncBeforeToday and getUnsynchronized; markAsSynchronized writes 1.
     */
    private static final String KEY_STATUS = "status";
    /**
     * Filled by markAsSynchronized from the advance_receipt_id_reference value of the matching
     * reply object.
     */
    private static final String KEY_ADVANCE_RECEIPT_ID_REFERENCE = "advance_receipt_id_reference";
    private static final String KEY_EDITING = "editing";
    private static final String KEY_COLLECTOR_CODE = "collector_code";
    /**
     * Defaults to 0 in both schemas; setPrinted changes it on a saved main-table row.
     */
    private static final String KEY_PRINTED = "printed";
    private static final String KEY_START_DATE = "start_date";
    /**
     * insert overwrites this with the current time when a receipt is saved; insertTemp stores
     * whatever the object carries.
     */
    private static final String KEY_END_DATE = "end_date";

    private static final String TABLE_ADVANCE_RECEIPT = "table_advance_receipt";
    /**
     * The id is INTEGER PRIMARY KEY AUTOINCREMENT, so when insert supplies no id SQLite assigns
     * one above any id used before in this table. The date filters in the list query and in
     * unsyncBeforeToday compare this date column with string arguments through ? placeholders.
     */
    private static final String CREATE_TABLE_ADVANCE_RECEIPT = "CREATE TABLE "
            + TABLE_ADVANCE_RECEIPT + "(" + KEY_ADVANCE_RECEIPT_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_COMPANY_ID
            + " TEXT," + KEY_COST_CENTER_CODE + " TEXT,"
            + KEY_CUSTOMER_CODE + " TEXT," + KEY_DATE
            + " DATE," + KEY_REFERENCE + " TEXT,"
            + KEY_CONCEPT_ONE + " TEXT," + KEY_CONCEPT_TWO + " TEXT,"
            + KEY_AMOUNT + " REAL," + KEY_CASH_AMOUNT + " REAL,"
            + KEY_CHECK_AMOUNT + " REAL," + KEY_CHECK_NUMBER
            + " TEXT," + KEY_CHECK_BANK + " TEXT," + KEY_CARD_AMOUNT
            + " REAL," + KEY_CARD_NUMBER + " TEXT," + KEY_CARD_BANK + " TEXT,"
            + KEY_OTHERS_AMOUNT + " REAL," + KEY_PAYMENT_NOTE + " TEXT,"
            + KEY_STATUS + " INTEGER," + KEY_ADVANCE_RECEIPT_ID_REFERENCE + " INTEGER,"
            + KEY_EDITING + " INTEGER," + KEY_COLLECTOR_CODE + " TEXT,"
            + KEY_PRINTED + " INTEGER DEFAULT 0,"
            + KEY_START_DATE + " DATETIME,"
            + KEY_END_DATE + " DATETIME"
            + ")";

    /**
     * Running sums written by get(start, end): the cash and check amounts of the rows it returned.
     * They are reset at the start of each call, so they describe only the latest list query on
     * this instance.
     */
    public double _AdvanceReceiptAmountCash, _AdvanceReceiptAmountCheck;
    /**
     * Cash plus check over the latest list query; card and others amounts are never added to it.
     */
    public double _TotalAmount;

    /**
     * The sums start at zero, so reading them before any list query gives 0.
     */
    public AdvanceReceiptModel(Activity _activity) {
        super(_activity);
        _AdvanceReceiptAmountCash = 0;
        _AdvanceReceiptAmountCheck = 0;
        _TotalAmount = 0;
    }

    /**
     * The static accessors expose the table and column names, so other code can build queries
     * against the same schema without repeating the strings.
     */
    public static String getTableAdvanceReceipt(){
        return TABLE_ADVANCE_RECEIPT;
    }

    public static String getTableAdvanceReceiptTemporary(){
        return TABLE_ADVANCE_RECEIPT_TEMPORARY;
    }

    public static String getKeyAdvanceReceiptId(){
        return KEY_ADVANCE_RECEIPT_ID;
    }

    public static String getKeyCompanyId(){
        return KEY_COMPANY_ID;
    }

    public static String getKeyCostCenterCode(){
        return KEY_COST_CENTER_CODE;
    }

    public static String getKeyCustomerCode(){
        return KEY_CUSTOMER_CODE;
    }

    public static String getKeyDate(){
        return KEY_DATE;
    }

    public static String getKeyReference(){
        return KEY_REFERENCE;
    }

    public static String getKeyConceptOne(){
        return KEY_CONCEPT_ONE;
    }

    public static String getKeyConceptTwo(){
        return KEY_CONCEPT_TWO;
    }

    public static String getKeyAmount(){
        return KEY_AMOUNT;
    }

    public static String getKeyCashAmount(){
        return KEY_CASH_AMOUNT;
    }

    public static String getKeyCheckAmount(){
        return KEY_CHECK_AMOUNT;
    }

    public static String getKeyCheckNumber(){
        return KEY_CHECK_NUMBER;
    }

    public static String getKeyCheckBank(){
        return KEY_CHECK_BANK;
    }

    public static String getKeyCardAmount(){
        return KEY_CARD_AMOUNT;
    }

    public static String getKeyCardNumber(){
        return KEY_CARD_NUMBER;
    }

    public static String getKeyCardBank(){
        return KEY_CARD_BANK;
    }

    public static String getKeyOthersAmount(){
        return KEY_OTHERS_AMOUNT;
    }

    public static String getKeyPaymentNote(){
        return KEY_PAYMENT_NOTE;
    }

    /**
     * Column that markAsSynchronized fills from the reply.
     */
    public static String getKeyAdvanceReceiptIdReference(){
        return KEY_ADVANCE_RECEIPT_ID_REFERENCE;
    }

    public static String getKeyStatus(){
        return KEY_STATUS;
    }

    public static String getKeyEditing(){
        return KEY_EDITING;
    }

    public static String getKeyCollectorCode(){
        return KEY_COLLECTOR_CODE;
    }

    /**
     * Column changed by setPrinted.
     */
    public static String getKeyPrinted(){
        return KEY_PRINTED;
    }

    public static String getKeyStartDate(){
        return KEY_START_DATE;
    }

    public static String getKeyEndDate(){
        return KEY_END_DATE;
    }

    /**
     * Holds the value from the last get(start, end) call on this instance; before any such call it
     * is 0.
     */
    public double get_TotalAmount(){
        return _TotalAmount;
    }

    public void set_TotalAmount(double _TotalAmount){
        this._TotalAmount = _TotalAmount;
    }

    /**
     * Built on each call rather than held in a constant. It gives the same column list and types
     * as the main table, including the AUTOINCREMENT id and the printed default of 0.
     */
    public static String getCreateTableAdvanceReceiptTemporary(){
        return "CREATE TABLE "
                + TABLE_ADVANCE_RECEIPT_TEMPORARY + "(" + KEY_ADVANCE_RECEIPT_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_COMPANY_ID
                + " TEXT," + KEY_COST_CENTER_CODE + " TEXT,"
                + KEY_CUSTOMER_CODE + " TEXT," + KEY_DATE
                + " DATE," + KEY_REFERENCE + " TEXT,"
                + KEY_CONCEPT_ONE + " TEXT," + KEY_CONCEPT_TWO + " TEXT,"
                + KEY_AMOUNT + " REAL," + KEY_CASH_AMOUNT + " REAL,"
                + KEY_CHECK_AMOUNT + " REAL," + KEY_CHECK_NUMBER
                + " TEXT," + KEY_CHECK_BANK + " TEXT," + KEY_CARD_AMOUNT
                + " REAL," + KEY_CARD_NUMBER + " TEXT," + KEY_CARD_BANK + " TEXT,"
                + KEY_OTHERS_AMOUNT + " REAL," + KEY_PAYMENT_NOTE + " TEXT,"
                + KEY_STATUS + " INTEGER," + KEY_ADVANCE_RECEIPT_ID_REFERENCE + " INTEGER,"
                + KEY_EDITING + " INTEGER," + KEY_COLLECTOR_CODE + " TEXT,"
                + KEY_PRINTED + " INTEGER DEFAULT 0,"
                + KEY_START_DATE + " DATETIME,"
                + KEY_END_DATE + " DATETIME"
                + ")";
    }

    public static String getCreateTableAdvanceReceipt(){
        return CREATE_TABLE_ADVANCE_RECEIPT;
    }

    /**
     * Saves a finished receipt to the main table and returns its new row id, or 0 when the receipt
     * is null or the insert fails. It overwrites the receipt's end date with the current time
     * before writing, so the caller's object changes too. On success it records an effective visit
     * for the customer spanning the start date to that end date.
     */
    public long insert(AdvanceReceipt advanceReceipt) {
        // inserted_id is inherited state. Resetting it first makes a skipped or failed insert
        // return 0 instead of a value left from an earlier call.
        inserted_id = 0;
        DatabaseManager databaseManager;
        ContentValues values;
        if(advanceReceipt != null){
            try{
                databaseManager = new DatabaseManager(getActivity(), getDbHandler());
                values = new ContentValues();
                // The id is set by hand only when the main table holds no rows, so that ids
                // continue from the stored sequence. For example, a sequence id of 57 gives this
                // row id 58, and later rows get 59, 60 and so on from AUTOINCREMENT. With no
                // sequence or a sequence id of 0, SQLite chooses the id. getCount also returns 0
                // when its query fails, which takes this same path.
                if(getCount() <= 0) {
                    // Get sequence
                    SequenceModel sequenceModel = new SequenceModel(getActivity());
                    SequenceController sequence = sequenceModel.get();
                    if(sequence != null && sequence.getAdvance_receipt_id() > 0){
                        values.put(getKeyAdvanceReceiptId(), sequence.getAdvance_receipt_id() + 1);
                    }
                }
                values.put(getKeyCompanyId(), advanceReceipt.getCompany_id());
                values.put(getKeyCostCenterCode(), advanceReceipt.getCost_center_code());
                values.put(getKeyCustomerCode(), advanceReceipt.getCustomer_code());
                values.put(getKeyDate(), advanceReceipt.getDate());
                values.put(getKeyReference(), advanceReceipt.getReference());
                values.put(getKeyConceptOne(), advanceReceipt.getConcept_one());
                values.put(getKeyConceptTwo(), advanceReceipt.getConcept_two());
                values.put(getKeyAmount(), advanceReceipt.getAmount());
                values.put(getKeyCashAmount(), advanceReceipt.getCash_amount());
                values.put(getKeyCheckAmount(), advanceReceipt.getCheck_amount());
                values.put(getKeyCheckNumber(), advanceReceipt.getCheck_number());
                values.put(getKeyCheckBank(), advanceReceipt.getCheck_bank());
                values.put(getKeyCardAmount(), advanceReceipt.getCard_amount());
                values.put(getKeyCardNumber(), advanceReceipt.getCard_number());
                values.put(getKeyCardBank(), advanceReceipt.getCard_bank());
                values.put(getKeyOthersAmount(), advanceReceipt.getOthers_amount());
                values.put(getKeyPaymentNote(), advanceReceipt.getPayment_note());
                values.put(getKeyStatus(), advanceReceipt.getStatus());
                values.put(getKeyAdvanceReceiptIdReference(), advanceReceipt.getAdvance_receipt_id_reference());
                values.put(getKeyEditing(), advanceReceipt.getEditing());
                values.put(getKeyCollectorCode(), advanceReceipt.getCollector_code());
                values.put(getKeyPrinted(), advanceReceipt.getPrinted());
                values.put(getKeyStartDate(), advanceReceipt.getStart_date());
                // The end time is taken at save time, so the stored row and the visit share the
                // same end stamp.
                advanceReceipt.setEnd_date(DateTime.getDateTime24());
                values.put(getKeyEndDate(), advanceReceipt.getEnd_date());
                inserted_id = databaseManager.insert(getTableAdvanceReceipt(), null, values);
                // The visit is recorded only after the row exists. The new id is narrowed to int
                // to link the visit to this receipt, so an id above Integer.MAX_VALUE would wrap.
                if(inserted_id > 0){
                    VisitModel visitModel = new VisitModel(getActivity(), getDeviceSettings());
                    visitModel.setEffectiveVisit(advanceReceipt.getCustomer_code(), (int) inserted_id,
                            "Recibo de adelanto", Modules.getAdvance_receipts_module_code(),
                            advanceReceipt.getStart_date(), advanceReceipt.getEnd_date());
                }

            }catch(Exception e){
                // Any exception, including one from the visit step, is shown and reported. If the
                // row was already inserted, the method still returns its id even though the visit
                // may not have been recorded.
                showingErrorMessage(e.getMessage());
                new HandleTryCatchException(getActivity(), getActivity(), e);
            }
        }
        return inserted_id;
    }

    /**
     * Writes the draft to the temporary table and returns true when the insert yields an id above
     * 0. Unlike insert, it leaves the id to SQLite, keeps the end date already on the object and
     * records no visit. It does not clear the table first. getTemp reads only the first row and
     * the set methods change every row, so an older draft left in the table would hide this one
     * and be edited along with it.
     */
    public boolean insertTemp(AdvanceReceipt advanceReceipt) {
        inserted_id = 0;
        DatabaseManager databaseManager;
        ContentValues values;
        if(advanceReceipt != null){
            try{
                databaseManager = new DatabaseManager(getActivity(), getDbHandler());
                values = new ContentValues();
                values.put(getKeyCompanyId(), advanceReceipt.getCompany_id());
                values.put(getKeyCostCenterCode(), advanceReceipt.getCost_center_code());
                values.put(getKeyCustomerCode(), advanceReceipt.getCustomer_code());
                values.put(getKeyDate(), advanceReceipt.getDate());
                values.put(getKeyReference(), advanceReceipt.getReference());
                values.put(getKeyConceptOne(), advanceReceipt.getConcept_one());
                values.put(getKeyConceptTwo(), advanceReceipt.getConcept_two());
                values.put(getKeyAmount(), advanceReceipt.getAmount());
                values.put(getKeyCashAmount(), advanceReceipt.getCash_amount());
                values.put(getKeyCheckAmount(), advanceReceipt.getCheck_amount());
                values.put(getKeyCheckNumber(), advanceReceipt.getCheck_number());
                values.put(getKeyCheckBank(), advanceReceipt.getCheck_bank());
                values.put(getKeyCardAmount(), advanceReceipt.getCard_amount());
                values.put(getKeyCardNumber(), advanceReceipt.getCard_number());
                values.put(getKeyCardBank(), advanceReceipt.getCard_bank());
                values.put(getKeyOthersAmount(), advanceReceipt.getOthers_amount());
                values.put(getKeyPaymentNote(), advanceReceipt.getPayment_note());
                values.put(getKeyStatus(), advanceReceipt.getStatus());
                values.put(getKeyAdvanceReceiptIdReference(), advanceReceipt.getAdvance_receipt_id_reference());
                values.put(getKeyEditing(), advanceReceipt.getEditing());
                values.put(getKeyCollectorCode(), advanceReceipt.getCollector_code());
                values.put(getKeyPrinted(), advanceReceipt.getPrinted());
                values.put(getKeyStartDate(), advanceReceipt.getStart_date());
                values.put(getKeyEndDate(), advanceReceipt.getEnd_date());
                inserted_id = databaseManager.insert(getTableAdvanceReceiptTemporary(), null, values);
                return (inserted_id > 0);

            }catch(Exception e){
                showingErrorMessage(e.getMessage());
                new HandleTryCatchException(getActivity(), getActivity(), e);
            }
        }
        // Reached for a null receipt or after an exception.
        return false;
    }

    /**
     * Loads one receipt from the main table by id, or returns null when no row matches. Only
     * SQLException is caught here, so the IllegalArgumentException that getColumnIndexOrThrow
     * throws for a missing column reaches the caller.
     */
    public AdvanceReceipt get(int advance_receipt_id){
        AdvanceReceipt advanceReceipt = null;
        String whereClause, whereArgs[];
        Cursor cursor;

        try{
            DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            whereClause = getKeyAdvanceReceiptId() + " =?";
            whereArgs = new String[]{ String.valueOf(advance_receipt_id) };
            cursor = databaseManager.query(getTableAdvanceReceipt(),
                    null, whereClause, whereArgs);

            // moveToFirst returns false on an empty result, which leaves advanceReceipt null. The
            // id is the primary key, so at most one row can match.
            if (cursor != null && cursor.moveToFirst()) {
                advanceReceipt = new AdvanceReceipt();
                advanceReceipt.setAdvance_receipt_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyAdvanceReceiptId())));
                advanceReceipt.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCompanyId())));
                advanceReceipt.setCost_center_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCostCenterCode())));
                advanceReceipt.setCustomer_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerCode())));
                advanceReceipt.setDate(cursor.getString(cursor.getColumnIndexOrThrow(getKeyDate())));
                advanceReceipt.setReference(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReference())));
                advanceReceipt.setConcept_one(cursor.getString(cursor.getColumnIndexOrThrow(getKeyConceptOne())));
                advanceReceipt.setConcept_two(cursor.getString(cursor.getColumnIndexOrThrow(getKeyConceptTwo())));
                advanceReceipt.setAmount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyAmount())));
                advanceReceipt.setCash_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyCashAmount())));
                advanceReceipt.setCheck_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyCheckAmount())));
                advanceReceipt.setCheck_number(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCheckNumber())));
                advanceReceipt.setCheck_bank(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCheckBank())));
                advanceReceipt.setCard_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyCardAmount())));
                advanceReceipt.setCard_number(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCardNumber())));
                advanceReceipt.setCard_bank(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCardBank())));
                advanceReceipt.setOthers_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyOthersAmount())));
                advanceReceipt.setPayment_note(cursor.getString(cursor.getColumnIndexOrThrow(getKeyPaymentNote())));
                advanceReceipt.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyStatus())));
                advanceReceipt.setAdvance_receipt_id_reference(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyAdvanceReceiptIdReference())));
                advanceReceipt.setEditing(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyEditing())));
                advanceReceipt.setCollector_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCollectorCode())));
                advanceReceipt.setPrinted(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyPrinted())));
                advanceReceipt.setStart_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyStartDate())));
                advanceReceipt.setEnd_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyEndDate())));
                cursor.close();
            }
        }catch(SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return advanceReceipt;
    }

    /**
     * No date: the chain ends in get("", ""), which returns every row of the main table.
     */
    public ArrayList<AdvanceReceipt> get(){
        return get("");
    }
    /**
     * One date: exact match on the date column.
     */
    public ArrayList<AdvanceReceipt> get(String _date){
        return get(_date, "");
    }
    /**
     * Lists receipts from the main table filtered by date and, as a side effect, refills the cash,
     * check and total fields of this instance. Both dates give an inclusive range, and a start
     * date alone gives an exact match. An empty start date returns every row even when an end date
     * is given. Both arguments must be non-null, since isEmpty is called on each and only
     * SQLException is caught.
     */
    public ArrayList<AdvanceReceipt> get(String _start_date, String _end_date){
        ArrayList<AdvanceReceipt> advance_receipts = new ArrayList<>();
        Cursor cursor;
        String StrWhere;
        _AdvanceReceiptAmountCash = 0;
        _AdvanceReceiptAmountCheck = 0;
        set_TotalAmount(0);
        // This local shadows the field of the same name. The field is reset above and written
        // through set_TotalAmount after the rows are read, so with no matching rows it stays zero.
        double _TotalAmount = 0;
        try{
            DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if(!_start_date.isEmpty() && !_end_date.isEmpty()) {
                // Both bounds are inclusive and are compared with the stored values as given, so
                // they must use the same format as the date column for the range to select the
                // intended rows.
                StrWhere = getKeyDate() + " >=? AND " + getKeyDate() + " <=?";
                cursor = databaseManager.query(getTableAdvanceReceipt(),
                        null, StrWhere, new String[]{_start_date, _end_date});
            }else if(!_start_date.isEmpty()){
                cursor = databaseManager.query(getTableAdvanceReceipt(),
                        null, getKeyDate() + " =?", new String[]{_start_date});
            }else{
                cursor = databaseManager.query(getTableAdvanceReceipt(),
                        null, null, null);
            }
            // With no rows the list comes back empty and all three sums keep the zeros set above.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    AdvanceReceipt advance_receipt = new AdvanceReceipt();
                    advance_receipt.setAdvance_receipt_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyAdvanceReceiptId())));
                    advance_receipt.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCompanyId())));
                    advance_receipt.setCost_center_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCostCenterCode())));
                    advance_receipt.setCustomer_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerCode())));
                    advance_receipt.setDate(cursor.getString(cursor.getColumnIndexOrThrow(getKeyDate())));
                    advance_receipt.setReference(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReference())));
                    advance_receipt.setConcept_one(cursor.getString(cursor.getColumnIndexOrThrow(getKeyConceptOne())));
                    advance_receipt.setConcept_two(cursor.getString(cursor.getColumnIndexOrThrow(getKeyConceptTwo())));
                    advance_receipt.setAmount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyAmount())));
                    advance_receipt.setCash_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyCashAmount())));
                    advance_receipt.setCheck_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyCheckAmount())));
                    advance_receipt.setCheck_number(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCheckNumber())));
                    advance_receipt.setCheck_bank(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCheckBank())));
                    advance_receipt.setCard_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyCardAmount())));
                    advance_receipt.setCard_number(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCardNumber())));
                    advance_receipt.setCard_bank(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCardBank())));
                    advance_receipt.setOthers_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyOthersAmount())));
                    advance_receipt.setPayment_note(cursor.getString(cursor.getColumnIndexOrThrow(getKeyPaymentNote())));
                    advance_receipt.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyStatus())));
                    advance_receipt.setAdvance_receipt_id_reference(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyAdvanceReceiptIdReference())));
                    advance_receipt.setEditing(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyEditing())));
                    advance_receipt.setCollector_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCollectorCode())));
                    advance_receipt.setPrinted(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyPrinted())));
                    advance_receipt.setStart_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyStartDate())));
                    advance_receipt.setEnd_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyEndDate())));
                    // Example: one row with cash 100 and check 50, and another with cash 20 and
                    // card 30, give total 150 + 20 = 170, cash 120 and check 50. Card and others
                    // amounts never enter the sums.
                    _TotalAmount += advance_receipt.getCash_amount() + advance_receipt.getCheck_amount();
                    _AdvanceReceiptAmountCash += advance_receipt.getCash_amount();
                    _AdvanceReceiptAmountCheck += advance_receipt.getCheck_amount();

                    advance_receipts.add(advance_receipt);
                    cursor.moveToNext();
                }
                // The total is copied to the field only after every row has been read. If an
                // SQLException stops the loop midway, _TotalAmount stays 0 while the cash and
                // check fields hold partial sums.
                set_TotalAmount(_TotalAmount);
                cursor.close();
            }
        }catch(SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return advance_receipts;
    }

    /**
     * Returns the first row of the temporary table as the current draft, or null when the table is
     * empty. The query has no ordering, so with several rows SQLite decides which one comes first.
     */
    public AdvanceReceipt getTemp(){
        AdvanceReceipt advanceReceipt = null;
        Cursor cursor;
        try{
            DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            cursor = databaseManager.query(getTableAdvanceReceiptTemporary(),
                    null, null, null);

            // Only one row is read even if the table holds more.
            if (cursor != null && cursor.moveToFirst()) {
                advanceReceipt = new AdvanceReceipt();
                advanceReceipt.setAdvance_receipt_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyAdvanceReceiptId())));
                advanceReceipt.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCompanyId())));
                advanceReceipt.setCost_center_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCostCenterCode())));
                advanceReceipt.setCustomer_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerCode())));
                advanceReceipt.setDate(cursor.getString(cursor.getColumnIndexOrThrow(getKeyDate())));
                advanceReceipt.setReference(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReference())));
                advanceReceipt.setConcept_one(cursor.getString(cursor.getColumnIndexOrThrow(getKeyConceptOne())));
                advanceReceipt.setConcept_two(cursor.getString(cursor.getColumnIndexOrThrow(getKeyConceptTwo())));
                advanceReceipt.setAmount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyAmount())));
                advanceReceipt.setCash_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyCashAmount())));
                advanceReceipt.setCheck_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyCheckAmount())));
                advanceReceipt.setCheck_number(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCheckNumber())));
                advanceReceipt.setCheck_bank(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCheckBank())));
                advanceReceipt.setCard_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyCardAmount())));
                advanceReceipt.setCard_number(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCardNumber())));
                advanceReceipt.setCard_bank(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCardBank())));
                advanceReceipt.setOthers_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyOthersAmount())));
                advanceReceipt.setPayment_note(cursor.getString(cursor.getColumnIndexOrThrow(getKeyPaymentNote())));
                advanceReceipt.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyStatus())));
                advanceReceipt.setAdvance_receipt_id_reference(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyAdvanceReceiptIdReference())));
                advanceReceipt.setEditing(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyEditing())));
                advanceReceipt.setCollector_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCollectorCode())));
                advanceReceipt.setPrinted(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyPrinted())));
                advanceReceipt.setStart_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyStartDate())));
                advanceReceipt.setEnd_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyEndDate())));
                cursor.close();
            }
        }catch(SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return advanceReceipt;
    }

    /**
     * Deletes one receipt when the id is positive; zero or a negative id deletes every row of the
     * main table, which delete() relies on. Returns true only when at least one row was removed,
     * so deleting an absent id returns false.
     */
    public boolean delete(int advance_receipt_id){
        String whereClause;
        String[] whereArgs;
        try{
            DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if(advance_receipt_id > 0){
                whereClause = getKeyAdvanceReceiptId() + " =?";
                whereArgs = new String[]{ String.valueOf(advance_receipt_id)};
                if(databaseManager.delete(getTableAdvanceReceipt(), whereClause, whereArgs) > 0){
                    return true;
                }
            }else{
                if(databaseManager.delete(getTableAdvanceReceipt(),
                        null, null) > 0){
                    return true;
                }
            }
        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return false;
    }

    /**
     * Clears the whole main table, synchronized rows included, by passing 0.
     */
    public boolean delete(){
        return delete(0);
    }

    /**
     * Empties the temporary table. It returns false when the table was already empty, so false on
     * its own does not indicate an error.
     */
    public boolean deleteTemp(){
        try{
            DatabaseManager databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if(databaseManager.delete(getTableAdvanceReceiptTemporary(),
                    null, null) > 0){
                return true;
            }
        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return false;
    }

    /**
     * Reports whether any main-table row still has status 0 by selecting count(*). An aggregate
     * without grouping yields one row, so the result depends only on whether that count is above
     * 0.
     */
    public boolean verifyUnsynchronized(){
        boolean result = false;
        Cursor cursor;
        DatabaseManager databaseManager;
        String whereClause;
        try{
            databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            whereClause = getKeyStatus() + " =?";
            cursor = databaseManager.query(getTableAdvanceReceipt(),
                    new String[]{ "count(*)" }, whereClause, new String[]{String.valueOf(0)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if(cursor.getInt(0) > 0){
                    result = true;
                }
                cursor.close();
            }
        }catch(SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return result;
    }

    /**
     * Works like verifyUnsynchronized, but counts only status-0 rows whose date compares below
     * DateTime.getDate(). Rows dated today are ignored, so it returns false when every pending
     * receipt carries today's date.
     */
    public boolean unsyncBeforeToday(){
        boolean result = false;
        Cursor cursor;
        DatabaseManager databaseManager;
        String where_clause;
        try{
            databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The status is bound as the string "0" and the date as the string from
            // DateTime.getDate(), both through placeholders.
            where_clause = getKeyStatus()+ " = ? AND " + getKeyDate() + " < ?";
            cursor = databaseManager.query(getTableAdvanceReceipt(),
                    new String[]{ "count(*)"}, where_clause,
                    new String[]{String.valueOf(0), DateTime.getDate()});

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if(cursor.getInt(0) > 0){
                    result = true;
                }
                cursor.close();
            }
        }catch(SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return result;
    }

    /**
     * Returns every status-0 receipt, or null rather than an empty list when there are none;
     * sending checks for null before looping. Unlike the date query, it leaves the sum fields
     * untouched.
     */
    public ArrayList<AdvanceReceipt> getUnsynchronized(){
        ArrayList<AdvanceReceipt> advance_receipts = null;
        Cursor cursor;
        DatabaseManager databaseManager;
        String whereClause;
        try{
            databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            whereClause = getKeyStatus() + " =?";
            cursor = databaseManager.query(getTableAdvanceReceipt(),
                    null, whereClause, new String[]{String.valueOf(0)});
            // The list is created only when rows exist, so callers must handle null.
            if (cursor != null && cursor.getCount() > 0) {
                advance_receipts = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AdvanceReceipt advanceReceipt = new AdvanceReceipt();
                    advanceReceipt.setAdvance_receipt_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyAdvanceReceiptId())));
                    advanceReceipt.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCompanyId())));
                    advanceReceipt.setCost_center_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCostCenterCode())));
                    advanceReceipt.setCustomer_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerCode())));
                    advanceReceipt.setDate(cursor.getString(cursor.getColumnIndexOrThrow(getKeyDate())));
                    advanceReceipt.setReference(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReference())));
                    advanceReceipt.setConcept_one(cursor.getString(cursor.getColumnIndexOrThrow(getKeyConceptOne())));
                    advanceReceipt.setConcept_two(cursor.getString(cursor.getColumnIndexOrThrow(getKeyConceptTwo())));
                    advanceReceipt.setAmount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyAmount())));
                    advanceReceipt.setCash_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyCashAmount())));
                    advanceReceipt.setCheck_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyCheckAmount())));
                    advanceReceipt.setCheck_number(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCheckNumber())));
                    advanceReceipt.setCheck_bank(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCheckBank())));
                    advanceReceipt.setCard_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyCardAmount())));
                    advanceReceipt.setCard_number(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCardNumber())));
                    advanceReceipt.setCard_bank(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCardBank())));
                    advanceReceipt.setOthers_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyOthersAmount())));
                    advanceReceipt.setPayment_note(cursor.getString(cursor.getColumnIndexOrThrow(getKeyPaymentNote())));
                    advanceReceipt.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyStatus())));
                    advanceReceipt.setAdvance_receipt_id_reference(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyAdvanceReceiptIdReference())));
                    advanceReceipt.setEditing(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyEditing())));
                    advanceReceipt.setCollector_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCollectorCode())));
                    advanceReceipt.setPrinted(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyPrinted())));
                    advanceReceipt.setStart_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyStartDate())));
                    advanceReceipt.setEnd_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyEndDate())));

                    advance_receipts.add(advanceReceipt);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }catch(SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return advance_receipts;
    }

    /**
     * Builds the payload to send: one JSONObject per unsynchronized receipt, keyed by the column
     * names, plus a sent timestamp. It returns an empty array when nothing is pending. If building
     * fails it returns an array holding only the receipts built before the failure.
     */
    public JSONArray sending(){
        JSONArray data = new JSONArray();
        ArrayList<AdvanceReceipt> advance_receipts;
        try{
            advance_receipts = getUnsynchronized();
            // Guards against the null that getUnsynchronized returns when nothing is pending.
            if(advance_receipts != null && !advance_receipts.isEmpty()){
                for(AdvanceReceipt advanceReceipt : advance_receipts){
                    JSONObject advance_receipt = new JSONObject();
                    advance_receipt.put(getKeyAdvanceReceiptId(), advanceReceipt.getAdvance_receipt_id());
                    advance_receipt.put(getKeyCompanyId(), advanceReceipt.getCompany_id());
                    advance_receipt.put(getKeyCostCenterCode(), advanceReceipt.getCost_center_code());
                    advance_receipt.put(getKeyCustomerCode(), advanceReceipt.getCustomer_code());
                    advance_receipt.put(getKeyDate(), advanceReceipt.getDate());
                    advance_receipt.put(getKeyReference(), advanceReceipt.getReference());
                    advance_receipt.put(getKeyConceptOne(), advanceReceipt.getConcept_one());
                    advance_receipt.put(getKeyConceptTwo(), advanceReceipt.getConcept_two());
                    advance_receipt.put(getKeyAmount(), advanceReceipt.getAmount());
                    advance_receipt.put(getKeyCashAmount(), advanceReceipt.getCash_amount());
                    advance_receipt.put(getKeyCheckAmount(), advanceReceipt.getCheck_amount());
                    advance_receipt.put(getKeyCheckNumber(), advanceReceipt.getCheck_number());
                    advance_receipt.put(getKeyCheckBank(), advanceReceipt.getCheck_bank());
                    advance_receipt.put(getKeyCardAmount(), advanceReceipt.getCard_amount());
                    advance_receipt.put(getKeyCardNumber(), advanceReceipt.getCard_number());
                    advance_receipt.put(getKeyCardBank(), advanceReceipt.getCard_bank());
                    advance_receipt.put(getKeyOthersAmount(), advanceReceipt.getOthers_amount());
                    advance_receipt.put(getKeyPaymentNote(), advanceReceipt.getPayment_note());
                    advance_receipt.put(getKeyStatus(), advanceReceipt.getStatus());
                    advance_receipt.put(getKeyAdvanceReceiptIdReference(), advanceReceipt.getAdvance_receipt_id_reference());
                    advance_receipt.put(getKeyEditing(), advanceReceipt.getEditing());
                    advance_receipt.put(getKeyCollectorCode(), advanceReceipt.getCollector_code());
                    advance_receipt.put(getKeyPrinted(), advanceReceipt.getPrinted());
                    // The date-sent key comes from CommonModel and is not a column of these
                    // tables. It is stamped separately for each record at build time.
                    advance_receipt.put(getKeyDateSent(), DateTime.getDateTime24());
                    advance_receipt.put(getKeyStartDate(), advanceReceipt.getStart_date());
                    advance_receipt.put(getKeyEndDate(), advanceReceipt.getEnd_date());

                    data.put(advance_receipt);
                }
            }
        }catch(Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return data;
    }

    /**
     * Parses the reply text. When error is true it shows the reply's message and returns 0;
     * otherwise it passes the advance_receipts array to markAsSynchronized and returns that
     * result. An absent or false error flag counts as success. Malformed JSON, a missing array, a
     * missing message or a non-boolean error value throws, is caught, is shown in a dialog and
     * leads to a return of 0.
     */
    public long getResponse(String _response){
        long _return = 0;
        try{
            JSONObject response = new JSONObject(_response);
            if(response.has("error") &&
                    response.getBoolean("error")){
                CreateDialog.MessageError(getActivity(), getActivity().getString(R.string.app_name_large), response.getString("message"));
            } else {
                _return = markAsSynchronized(response.getJSONArray("advance_receipts"));
            }
        }catch(Exception e){
            CreateDialog.MessageError(getActivity(), getActivity().getString(R.string.app_name_large), e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return _return;
    }

    /**
     * For each object in the array, sets status 1 and copies its advance_receipt_id_reference onto
     * the main-table row matching both its company_id and its advance_receipt_id. Each object must
     * carry all three keys; getString throws on a missing one, which ends the loop with the
     * earlier rows already updated. Returns what the last update returned rather than a sum, and 0
     * for an empty array.
     */
    public long markAsSynchronized(JSONArray advance_receipts){
        ContentValues values;
        DatabaseManager databaseManager;
        JSONObject advance_receipt;
        // This local shadows the inherited inserted_id and holds update results, not insert ids.
        long inserted_id = 0;
        try{
            databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            for(int i = 0; i < advance_receipts.length(); i++){
                advance_receipt = (JSONObject) advance_receipts.get(i);
                values = new ContentValues();
                values.put(getKeyAdvanceReceiptIdReference(), advance_receipt.getString(getKeyAdvanceReceiptIdReference()));
                // Status 1 drops the row from verifyUnsynchronized, unsyncBeforeToday and
                // getUnsynchronized, and therefore from the next call to sending.
                values.put(getKeyStatus(), 1);

                // Both the company and the id must match, so an object whose company differs from
                // the stored row updates nothing for that row.
                inserted_id = databaseManager.update(getTableAdvanceReceipt(),
                        values, getKeyCompanyId()+" = ? AND "+getKeyAdvanceReceiptId()+" = ?",
                        new String[]{ advance_receipt.getString(getKeyCompanyId()),
                                advance_receipt.getString(getKeyAdvanceReceiptId())});
            }
        }catch(JSONException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    //region set methods
    public boolean setReference(String _reference) {
        // Like each setter below except setPrinted, this updates the column in every row of the
        // temporary table because no where clause is given. It returns true only when the update
        // reports more than zero rows, so an empty draft table gives false.
        boolean result = false;
        ContentValues values = new ContentValues();
        DatabaseManager databaseManager;
        values.put(getKeyReference(), _reference);

        try {
            databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if (databaseManager.update(getTableAdvanceReceiptTemporary(),
                    values, null, null) > 0) {
                result = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return result;
    }

    /**
     * Writes concept_one to every draft row; the main table is not touched until the receipt is
     * saved through insert.
     */
    public boolean setConceptOne(String concept_one){
        boolean result = false;
        ContentValues values = new ContentValues();
        DatabaseManager databaseManager;
        values.put(getKeyConceptOne(), concept_one);

        try{
            databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if(databaseManager.update(getTableAdvanceReceiptTemporary(),
                    values, null, null) > 0){
                result = true;
            }
        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return result;
    }

    /**
     * Same pattern as setConceptOne, for concept_two.
     */
    public boolean setConceptTwo(String concept_two){
        boolean result = false;
        ContentValues values = new ContentValues();
        DatabaseManager databaseManager;
        values.put(getKeyConceptTwo(), concept_two);

        try{
            databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if(databaseManager.update(getTableAdvanceReceiptTemporary(),
                    values, null, null) > 0){
                result = true;
            }
        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return result;
    }

    /**
     * Stores only the amount column. Nothing here compares it with the cash, check, card or others
     * amounts, so callers must keep those consistent.
     */
    public boolean setAmount(double amount){
        boolean result = false;
        ContentValues values = new ContentValues();
        DatabaseManager databaseManager;
        values.put(getKeyAmount(), amount);

        try{
            databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if(databaseManager.update(getTableAdvanceReceiptTemporary(),
                    values, null, null) > 0){
                result = true;
            }
        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return result;
    }

    /**
     * Changes only the draft. The sum fields of this instance come from the main table through
     * get(start, end) and are not updated here.
     */
    public boolean setCashAmount(double cash_amount){
        boolean result = false;
        ContentValues values = new ContentValues();
        DatabaseManager databaseManager;
        values.put(getKeyCashAmount(), cash_amount);

        try{
            databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if(databaseManager.update(getTableAdvanceReceiptTemporary(),
                    values, null, null) > 0){
                result = true;
            }
        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return result;
    }

    /**
     * Changes the draft's check amount only; the total column and the sum fields are left as they
     * were.
     */
    public boolean setCheckAmount(double check_amount){
        boolean result = false;
        ContentValues values = new ContentValues();
        DatabaseManager databaseManager;
        values.put(getKeyCheckAmount(), check_amount);

        try{
            databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if(databaseManager.update(getTableAdvanceReceiptTemporary(),
                    values, null, null) > 0){
                result = true;
            }
        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return result;
    }

    /**
     * A null check number is stored as SQL NULL through ContentValues.
     */
    public boolean setCheckNumber(String check_number){
        boolean result = false;
        ContentValues values = new ContentValues();
        DatabaseManager databaseManager;
        values.put(getKeyCheckNumber(), check_number);

        try{
            databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if(databaseManager.update(getTableAdvanceReceiptTemporary(),
                    values, null, null) > 0){
                result = true;
            }
        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return result;
    }

    /**
     * Same pattern as setCheckNumber, for the bank of the check.
     */
    public boolean setCheckBank(String check_bank){
        boolean result = false;
        ContentValues values = new ContentValues();
        DatabaseManager databaseManager;
        values.put(getKeyCheckBank(), check_bank);

        try{
            databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if(databaseManager.update(getTableAdvanceReceiptTemporary(),
                    values, null, null) > 0){
                result = true;
            }
        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return result;
    }

    /**
     * Overwrites the note in every draft row; there is no append.
     */
    public boolean setPaymentNote(String payment_note){
        boolean result = false;
        ContentValues values = new ContentValues();
        DatabaseManager databaseManager;
        values.put(getKeyPaymentNote(), payment_note);

        try{
            databaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if(databaseManager.update(getTableAdvanceReceiptTemporary(),
                    values, null, null) > 0){
                result = true;
            }
        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return result;
    }

    /**
     * Unlike the other setters, this targets the main table and a single row matched by the id of
     * the given receipt. The receipt must be non-null and already saved; otherwise no row matches
     * and false is returned.
     */
    public boolean setPrinted(AdvanceReceipt advanceReceipt, int printed){
        boolean result = false;
        ContentValues values = new ContentValues();
        DatabaseManager dataBaseManager;

        values.put(getKeyPrinted(), printed);

        try{
            dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if(dataBaseManager.update(getTableAdvanceReceipt(), values,
                    getKeyAdvanceReceiptId() + " = ?",
                    new String[]{String.valueOf(advanceReceipt.getAdvance_receipt_id())}) > 0){
                result = true;
            }
        }catch(SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return result;
    }
    //endregion

    //region get values
    public long getCount(){
        // Counts all rows of the main table. It returns 0 both for an empty table and when the
        // query fails, and insert treats the two cases alike when deciding whether to seed the id
        // from the sequence.
        long value = 0;
        DatabaseManager dataBaseManager;
        Cursor cursor;

        try{
            dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            cursor = dataBaseManager.query(getTableAdvanceReceipt(),
                    new String[]{ "count(*)" }, null, null);
            // getLong(0) reads the single count(*) column; if the cursor is null or empty, the
            // value stays 0.
            if(cursor != null && cursor.moveToFirst()){
                value = cursor.getLong(0);
                cursor.close();
            }
        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return value;
    }

    //endregion

}
