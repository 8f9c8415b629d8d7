/*
 * Stores invoice deposits in two local SQLite tables, a header table and a detail table linked by
 * deposit_of_invoices_id, and handles the round trip of syncing them with a server. insert writes
 * the header, then its detail rows through insertDetails, then records an effective visit, and the
 * get overloads read headers back and attach their details. The status column drives sync: rows
 * with status 0 are read by getUnsynchronized and turned into JSON by sending and sendingDetails,
 * and getResponse hands the server reply to markAsSynchronized, which sets status 1 and stores the
 * server reference id. Each method opens its own DatabaseManager from the CommonModel activity and
 * database handler. On a caught error it shows the message, passes the exception to
 * HandleTryCatchException and returns its default value. insert and insertDetails share the
 * inherited inserted_id field, so they must run in that order.
 */
package com.pelranix.sdmv2.updates.deposit_of_invoices;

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

public class DepositOfInvoicesModel extends CommonModel {
    /**
     * Both tables use the same column names for deposit_of_invoices_id, company_id,
     * cost_center_code and customer_code. Detail rows point to their header only by holding the
     * same deposit_of_invoices_id value.
     */
    private static final String TABLE_DEPOSIT_OF_INVOICES = "table_deposit_of_invoices";
    private static final String TABLE_DEPOSIT_OF_INVOICES_DETAILS = "table_deposit_of_invoices_details";

    public static String getTableDepositOfInvoices() {
        return TABLE_DEPOSIT_OF_INVOICES;
    }

    public static String getTableDepositOfInvoicesDetails() {
        return TABLE_DEPOSIT_OF_INVOICES_DETAILS;
    }

    //Fields to table deposit_of_invoices
    private static final String KEY_DEPOSIT_OF_INVOICES_ID = "deposit_of_invoices_id";
    private static final String KEY_COMPANY_ID = "company_id";
    private static final String KEY_COST_CENTER_CODE = "cost_center_code";
    private static final String KEY_CUSTOMER_CODE = "customer_code";
    private static final String KEY_SELLER_CODE = "seller_code";
    private static final String KEY_DEPOSIT_OF_INVOICES_DATE = "deposit_of_invoices_date";
    private static final String KEY_DEPOSIT_OF_INVOICES_NOTE = "deposit_of_invoices_note";
    private static final String KEY_DEPOSIT_OF_INVOICES_TOTAL_AMOUNT = "deposit_of_invoices_total_amount";
    /**
     * Defaults to 0 in the table, but insert always writes the object's own printed value, and
     * setPrinted changes it later.
     */
    private static final String KEY_PRINTED = "printed";
    /**
     * 0 marks a row still to be sent: verifyUnsynchronized, unsyncBeforeToday and
     * getUnsynchronized all filter on status 0, and markAsSynchronized sets it to 1.
     */
    private static final String KEY_STATUS = "status";
    /**
     * Filled by markAsSynchronized from the server reply; before that it holds whatever value
     * insert copied from the object.
     */
    private static final String KEY_DEPOSIT_OF_INVOICES_ID_REFERENCE = "deposit_of_invoices_id_reference";
    private static final String KEY_START_DATE = "start_date";
    /**
     * insert overwrites this value with the current time from DateTime.getDateTime24, whatever the
     * object held before.
     */
    private static final String KEY_END_DATE = "end_date";


    public static String getKeyDepositOfInvoicesId() {
        return KEY_DEPOSIT_OF_INVOICES_ID;
    }

    public static String getKeyCompanyId() {
        return KEY_COMPANY_ID;
    }

    public static String getKeyCostCenterCode() {
        return KEY_COST_CENTER_CODE;
    }

    public static String getKeyCustomerCode() {
        return KEY_CUSTOMER_CODE;
    }

    public static String getKeySellerCode() {
        return KEY_SELLER_CODE;
    }

    public static String getKeyDepositOfInvoicesDate() {
        return KEY_DEPOSIT_OF_INVOICES_DATE;
    }

    public static String getKeyDepositOfInvoicesNote() {
        return KEY_DEPOSIT_OF_INVOICES_NOTE;
    }

    public static String getKeyDepositOfInvoicesTotalAmount() {
        return KEY_DEPOSIT_OF_INVOICES_TOTAL_AMOUNT;
    }

    public static String getKeyPrinted() {
        return KEY_PRINTED;
    }

    public static String getKeyStatus() {
        return KEY_STATUS;
    }

    public static String getKeyDepositOfInvoicesIdReference() {
        return KEY_DEPOSIT_OF_INVOICES_ID_REFERENCE;
    }

    public static String getKeyStartDate() {
        return KEY_START_DATE;
    }

    public static String getKeyEndDate() {
        return KEY_END_DATE;
    }

    //Fields to table deposit_of_invoices_details
    private static final String KEY_INVOICE_CODE = "invoice_code";
    private static final String KEY_PAYMENT_CODE = "payment_code";
    private static final String KEY_INVOICE_DATE = "invoice_date";
    private static final String KEY_INVOICE_EXPIRATION_DATE = "invoice_expiration_date";
    /**
     * Stored as REAL and read back with getDouble, so amounts travel as doubles through both the
     * JSON payload and the objects.
     */
    private static final String KEY_INVOICE_AMOUNT = "invoice_amount";
    private static final String KEY_INVOICE_BALANCE = "invoice_balance";

    public static String getKeyInvoiceCode() {
        return KEY_INVOICE_CODE;
    }

    public static String getKeyPaymentCode() {
        return KEY_PAYMENT_CODE;
    }

    public static String getKeyInvoiceDate() {
        return KEY_INVOICE_DATE;
    }

    public static String getKeyInvoiceExpirationDate() {
        return KEY_INVOICE_EXPIRATION_DATE;
    }

    public static String getKeyInvoiceAmount() {
        return KEY_INVOICE_AMOUNT;
    }

    public static String getKeyInvoiceBalance() {
        return KEY_INVOICE_BALANCE;
    }

    /**
     * The activity goes to CommonModel, which supplies the getActivity, getDbHandler and
     * getDeviceSettings values used by every method here.
     */
    public DepositOfInvoicesModel(Activity activity) {
        super(activity);
    }

    private static final String CREATE_TABLE_DEPOSIT_OF_INVOICES =
            "CREATE TABLE " + getTableDepositOfInvoices() + "("
                    + getKeyDepositOfInvoicesId() + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + getKeyCompanyId() + " TEXT,"
                    + getKeyCostCenterCode() + " TEXT,"
                    + getKeyCustomerCode() + " TEXT,"
                    + getKeySellerCode() + " TEXT,"
                    + getKeyDepositOfInvoicesDate() + " DATE,"
                    + getKeyDepositOfInvoicesNote() + " TEXT,"
                    + getKeyDepositOfInvoicesTotalAmount() + " REAL,"
                    + getKeyPrinted() + " INTEGER DEFAULT 0,"
                    + getKeyStatus() + " INTEGER,"
                    + getKeyDepositOfInvoicesIdReference() + " INTEGER,"
                    + getKeyStartDate() + " DATETIME,"
                    + getKeyEndDate() + " DATETIME"
                    + ")";

    /**
     * The detail table has no primary key and no uniqueness rule, so any number of rows may carry
     * the same header id, including duplicates of one invoice.
     */
    private static final String CREATE_TABLE_DEPOSIT_OF_INVOICES_DETAILS =
            "CREATE TABLE " + getTableDepositOfInvoicesDetails() + "("
                    + getKeyDepositOfInvoicesId() + " INTEGER,"
                    + getKeyCompanyId() + " TEXT,"
                    + getKeyCostCenterCode() + " TEXT,"
                    + getKeyCustomerCode() + " TEXT,"
                    + getKeyInvoiceCode() + " TEXT,"
                    + getKeyPaymentCode() + " TEXT,"
                    + getKeyInvoiceDate() + " DATE,"
                    + getKeyInvoiceExpirationDate() + " DATE,"
                    + getKeyInvoiceAmount() + " REAL,"
                    + getKeyInvoiceBalance() + " REAL"
                    + ")";

    /**
     * The header id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite gives each new row an id above
     * any id used before. An id seeded by insert into an empty table therefore becomes the base
     * for later rows.
     */
    public static String getCreateTableDepositOfInvoices() {
        return CREATE_TABLE_DEPOSIT_OF_INVOICES;
    }

    public static String getCreateTableDepositOfInvoicesDetails() {
        return CREATE_TABLE_DEPOSIT_OF_INVOICES_DETAILS;
    }

    /**
     * Returns the new header id, or 0 when the argument is null or the header insert does not
     * report a positive id. The detail rows and the visit record depend on that id.
     */
    public long insert(DepositOfInvoices depositOfInvoices) {
        // insertDetails adds to this shared field, so it is reset here and then set to the header
        // row id before details are written.
        inserted_id = 0;
        long deposit_of_invoices_id = 0;

        if (depositOfInvoices != null) {
            try {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

                ContentValues values = new ContentValues();

                // The id is seeded only while the header table is empty. For example, if the
                // sequence record holds 57, the first header row gets id 58, and AUTOINCREMENT
                // continues from there. getCount returns 0 on a query error, which also leads into
                // this branch.
                if(getCount()<=0) {
                    //Obtenemos el ultimo id de la tabla secuencia para colocarlo como id a este nuevo registro.
                    SequenceModel sequenceModel = new SequenceModel(getActivity());
                    SequenceController sequenceController = sequenceModel.get();
                    if (sequenceController != null) {
                        // When the sequence value is 0 or below, or there is no sequence record,
                        // no id is put, and SQLite picks the id itself.
                        if (sequenceController.getDeposit_of_invoices_id() > 0) {
                            values.put(getKeyDepositOfInvoicesId(), sequenceController.getDeposit_of_invoices_id() + 1);
                        }
                    }
                }

                values.put(getKeyCompanyId(),depositOfInvoices.getCompany_id());
                values.put(getKeyCostCenterCode(),depositOfInvoices.getCost_center_code());
                values.put(getKeyCustomerCode(),depositOfInvoices.getCustomer_code());
                values.put(getKeySellerCode(),depositOfInvoices.getSeller_code());
                values.put(getKeyDepositOfInvoicesDate(),depositOfInvoices.getDeposit_of_invoices_date());
                values.put(getKeyDepositOfInvoicesNote(),depositOfInvoices.getDeposit_of_invoices_note());
                values.put(getKeyDepositOfInvoicesTotalAmount(),depositOfInvoices.getDeposit_of_invoices_total_amount());
                values.put(getKeyPrinted(),depositOfInvoices.getPrinted());
                values.put(getKeyStatus(),depositOfInvoices.getStatus());
                values.put(getKeyDepositOfInvoicesIdReference(),depositOfInvoices.getDeposit_of_invoices_id_reference());
                values.put(getKeyStartDate(),depositOfInvoices.getStart_date());
                // This writes the completion time back into the caller's object, so the same end
                // date is used for the stored row and for the visit record below.
                depositOfInvoices.setEnd_date(DateTime.getDateTime24());
                values.put(getKeyEndDate(),depositOfInvoices.getEnd_date());

                inserted_id = dataBaseManager.insert(getTableDepositOfInvoices(),null,values);

                if(inserted_id>0)
                {
                    deposit_of_invoices_id = inserted_id;

                    // Details are written only after the header has a positive id, and only when
                    // the item list is non-null and non-empty. A header can therefore exist with
                    // no detail rows.
                    if(depositOfInvoices.getDepositOfInvoicesItems()!=null && !depositOfInvoices.getDepositOfInvoicesItems().isEmpty())
                    {
                        insertDetails(inserted_id, depositOfInvoices.getDepositOfInvoicesItems());
                    }
                }

                // The visit is recorded whenever the header row exists; the result of
                // insertDetails is not checked. The long id is cast to int for setEffectiveVisit.
                if (deposit_of_invoices_id > 0) {
                    VisitModel visitModel = new VisitModel(getActivity(),getDeviceSettings());
                    visitModel.setEffectiveVisit(depositOfInvoices.getCustomer_code(),
                            (int)deposit_of_invoices_id,
                            "Deposito de facturas",
                            Modules.getDeposit_of_invoices_module_code(),
                            depositOfInvoices.getStart_date(),
                            depositOfInvoices.getEnd_date());
                }

            } catch (Exception e) {
                // This catch handles any exception, not only database errors. If the failure comes
                // after the header insert, for example in the visit step, deposit_of_invoices_id
                // is already positive and is still returned.
                showingErrorMessage(e.getMessage());
                new HandleTryCatchException(getActivity(), getActivity(), e);
            }
        }
        return deposit_of_invoices_id;
    } //Fin insert


    /**
     * Each item becomes one detail row. The header id always comes from the parameter, not from
     * the item's own id field. Each insert's return value is added to the shared inserted_id, and
     * the method returns true when the sum is positive. Called from insert, the sum starts at the
     * header id: with header 58 and detail inserts returning 3 and 4, inserted_id ends at 65.
     */
    public boolean insertDetails(long deposit_of_invoices_id, ArrayList<DepositOfInvoicesItem> depositOfInvoicesItems) {
        try
        {
            // A null list inserts nothing and the result depends only on the value inserted_id
            // already holds.
            if(depositOfInvoicesItems!=null)
            {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());

                for (DepositOfInvoicesItem depositOfInvoicesItem : depositOfInvoicesItems)
                {
                    ContentValues values = new ContentValues();

                    values.put(getKeyDepositOfInvoicesId(), deposit_of_invoices_id);
                    values.put(getKeyCompanyId(), depositOfInvoicesItem.getCompany_id());
                    values.put(getKeyCostCenterCode(), depositOfInvoicesItem.getCost_center_code());
                    values.put(getKeyCustomerCode(), depositOfInvoicesItem.getCustomer_code());
                    values.put(getKeyInvoiceCode(), depositOfInvoicesItem.getInvoice_code());
                    values.put(getKeyPaymentCode(), depositOfInvoicesItem.getPayment_code());
                    values.put(getKeyInvoiceDate(), depositOfInvoicesItem.getInvoice_date());
                    values.put(getKeyInvoiceExpirationDate(), depositOfInvoicesItem.getInvoice_expiration_date());
                    values.put(getKeyInvoiceAmount(), depositOfInvoicesItem.getInvoice_amount());
                    values.put(getKeyInvoiceBalance(), depositOfInvoicesItem.getInvoice_balance());

                    inserted_id = inserted_id + dataBaseManager.insert(getTableDepositOfInvoicesDetails(),null,values);
                } //Fin for
            }

            return inserted_id > 0;
        } //Fin del try
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(),e);
        }
        return false;
    } //Fin del insertDetails


    /**
     * Returns the header with its detail items attached, or null when no row has that id. Only
     * SQLException is caught, so an IllegalArgumentException from getColumnIndexOrThrow, raised
     * for a missing column, reaches the caller.
     */
    public DepositOfInvoices get(int deposit_of_invoices_id) {
        DepositOfInvoices depositOfInvoices = null;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            String[] args = {String.valueOf(deposit_of_invoices_id)};

            Cursor cursor = dataBaseManager.query(
                    getTableDepositOfInvoices(),
                    null,
                    getKeyDepositOfInvoicesId() + " =?",
                    args);

            if (cursor != null) {
                // moveToFirst fails on an empty result, and depositOfInvoices stays null, which is
                // how callers detect a missing id.
                if (cursor.moveToFirst()) {

                    depositOfInvoices = new DepositOfInvoices();
                    depositOfInvoices.setDeposit_of_invoices_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyDepositOfInvoicesId())));
                    depositOfInvoices.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCompanyId())));
                    depositOfInvoices.setCost_center_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCostCenterCode())));
                    depositOfInvoices.setCustomer_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerCode())));
                    depositOfInvoices.setSeller_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeySellerCode())));
                    depositOfInvoices.setDeposit_of_invoices_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyDepositOfInvoicesDate())));
                    depositOfInvoices.setDeposit_of_invoices_note(cursor.getString(cursor.getColumnIndexOrThrow(getKeyDepositOfInvoicesNote())));
                    depositOfInvoices.setDeposit_of_invoices_total_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyDepositOfInvoicesTotalAmount())));
                    depositOfInvoices.setPrinted(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyPrinted())));
                    depositOfInvoices.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyStatus())));
                    depositOfInvoices.setDeposit_of_invoices_id_reference(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyDepositOfInvoicesIdReference())));
                    depositOfInvoices.setStart_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyStartDate())));
                    depositOfInvoices.setEnd_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyEndDate())));
                    // The cursor is closed before getDetails runs its own query on the detail
                    // table.
                    cursor.close();

                    depositOfInvoices.setDepositOfInvoicesItems(getDetails(deposit_of_invoices_id));
                }
            }
        } catch (SQLException se) {
            showingErrorMessage(se.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),se);
        }
        return depositOfInvoices;
    } //Fin del get por id


    /**
     * Delegates to get(""), which delegates to get("", "") and so reads every header.
     */
    public ArrayList<DepositOfInvoices> get() {
        return get("");
    } //Fin del get


    /**
     * With a non-empty date, get(date, "") takes the single-date branch and matches
     * deposit_of_invoices_date exactly.
     */
    public ArrayList<DepositOfInvoices> get(String date) {
        return get(date,"");
    } //Fin del get


    /**
     * Picks one of three queries: a range when both bounds are non-empty, an exact date when only
     * fromDate is non-empty, and otherwise all rows. Every returned header has its detail list
     * loaded, and an empty result gives an empty list, never null.
     */
    public ArrayList<DepositOfInvoices> get(String fromDate, String toDate) {
        ArrayList<DepositOfInvoices> depositOfInvoicesList = new ArrayList<>();

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = null;

            // Both bounds are inclusive. SQLite compares them against the stored values, so the
            // bounds must be written in the same format as the stored dates for the range to
            // match.
            if(fromDate!=null && !fromDate.isEmpty() && toDate!=null && ! toDate.isEmpty()){
                cursor = dataBaseManager.query(
                        getTableDepositOfInvoices(),
                        null,
                        getKeyDepositOfInvoicesDate() + " >=? AND " + getKeyDepositOfInvoicesDate() + " <=?",
                        new String[]{fromDate,toDate});
            }
            else if(fromDate!=null && !fromDate.isEmpty()){
                // Reached when toDate is null or empty. The date must equal the stored value
                // exactly, so a value that carries a time part would not match a plain date.
                cursor = dataBaseManager.query(
                        getTableDepositOfInvoices(),
                        null,
                        getKeyDepositOfInvoicesDate() + " =?",
                        new String[]{fromDate});
            }
            else{
                // Also reached when only toDate is given, so a lone upper bound returns every row.
                cursor = dataBaseManager.query(
                        getTableDepositOfInvoices(),
                        null,
                        null,
                        null);
            }

            // An empty result skips the loop and returns the empty list created above.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    DepositOfInvoices depositOfInvoices = new DepositOfInvoices();
                    depositOfInvoices.setDeposit_of_invoices_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyDepositOfInvoicesId())));
                    depositOfInvoices.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCompanyId())));
                    depositOfInvoices.setCost_center_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCostCenterCode())));
                    depositOfInvoices.setCustomer_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerCode())));
                    depositOfInvoices.setSeller_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeySellerCode())));
                    depositOfInvoices.setDeposit_of_invoices_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyDepositOfInvoicesDate())));
                    depositOfInvoices.setDeposit_of_invoices_note(cursor.getString(cursor.getColumnIndexOrThrow(getKeyDepositOfInvoicesNote())));
                    depositOfInvoices.setDeposit_of_invoices_total_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyDepositOfInvoicesTotalAmount())));
                    depositOfInvoices.setPrinted(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyPrinted())));
                    depositOfInvoices.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyStatus())));
                    depositOfInvoices.setDeposit_of_invoices_id_reference(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyDepositOfInvoicesIdReference())));
                    depositOfInvoices.setStart_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyStartDate())));
                    depositOfInvoices.setEnd_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyEndDate())));

                    depositOfInvoicesList.add(depositOfInvoices);

                    cursor.moveToNext();
                } //Fin while

                // The cursor is closed before the loop below, because each getDetails call runs
                // one more query per header.
                cursor.close();

                for (DepositOfInvoices depositOfInvoices : depositOfInvoicesList) {
                    depositOfInvoices.setDepositOfInvoicesItems(getDetails(depositOfInvoices.getDeposit_of_invoices_id()));
                }

            } //Fin if
        } catch (SQLException se) {
            showingErrorMessage(se.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),se);
        }
        return depositOfInvoicesList;
    } //Fin del get


    /**
     * Returns the detail rows for one header id, in the order the query yields them. The list is
     * empty, never null, when there are no rows or a SQLException occurs.
     */
    public ArrayList<DepositOfInvoicesItem> getDetails(int deposit_of_invoices_id) {
        ArrayList<DepositOfInvoicesItem> depositOfInvoicesItems = new ArrayList<>();

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            String[] args = {String.valueOf(deposit_of_invoices_id)};

            Cursor cursor = dataBaseManager.query(
                    getTableDepositOfInvoicesDetails(),
                    null,
                    getKeyDepositOfInvoicesId() + " =?",
                    args);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    DepositOfInvoicesItem depositOfInvoicesItem = new DepositOfInvoicesItem();
                    depositOfInvoicesItem.setDeposit_of_invoices_id(
                            cursor.getInt(cursor.getColumnIndexOrThrow(getKeyDepositOfInvoicesId())));
                    depositOfInvoicesItem.setCompany_id(
                            cursor.getString(cursor.getColumnIndexOrThrow(getKeyCompanyId())));
                    depositOfInvoicesItem.setCost_center_code(
                            cursor.getString(cursor.getColumnIndexOrThrow(getKeyCostCenterCode())));
                    depositOfInvoicesItem.setCustomer_code(
                            cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerCode())));
                    depositOfInvoicesItem.setInvoice_code(
                            cursor.getString(cursor.getColumnIndexOrThrow(getKeyInvoiceCode())));
                    depositOfInvoicesItem.setPayment_code(
                            cursor.getString(cursor.getColumnIndexOrThrow(getKeyPaymentCode())));
                    depositOfInvoicesItem.setInvoice_date(
                            cursor.getString(cursor.getColumnIndexOrThrow(getKeyInvoiceDate())));
                    depositOfInvoicesItem.setInvoice_expiration_date(
                            cursor.getString(cursor.getColumnIndexOrThrow(getKeyInvoiceExpirationDate())));
                    depositOfInvoicesItem.setInvoice_amount(
                            cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyInvoiceAmount())));
                    depositOfInvoicesItem.setInvoice_balance(
                            cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyInvoiceBalance())));

                    depositOfInvoicesItems.add(depositOfInvoicesItem);

                    cursor.moveToNext();
                } //Fin while
                cursor.close();
            } //Fin if
        } catch (SQLException se) {
            showingErrorMessage(se.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),se);
        }
        return depositOfInvoicesItems;
    } //Fin getDetails


    /**
     * Deletes the header row with this id from the header table. Returns true only when the delete
     * reports at least one affected row, so an unknown id gives false. The detail table is not
     * touched by this method.
     */
    public boolean delete(int deposit_of_invoices_id) {
        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());

            long id = dataBaseManager.delete(
                    getTableDepositOfInvoices(),
                    getKeyDepositOfInvoicesId() + " =?",
                    new String[] { String.valueOf(deposit_of_invoices_id)});

            return id>0;

        } //Fin del try
        catch (SQLException se)
        {
            showingErrorMessage(se.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),se);
        }
        return  false;
    } //Fin del delete


    /**
     * Changes only the printed column of the header whose id comes from the object. The object
     * must not be null: only SQLException is caught, so other exceptions reach the caller. Returns
     * true when at least one row was updated.
     */
    public boolean setPrinted(DepositOfInvoices depositOfInvoices, int printed) {
        ContentValues values = new ContentValues();
        values.put(getKeyPrinted(),printed);

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());
            long id = dataBaseManager.update(
                    getTableDepositOfInvoices(),
                    values,
                    getKeyDepositOfInvoicesId() + " =?",
                    new String[] { String.valueOf(depositOfInvoices.getDeposit_of_invoices_id()) });

            return id>0;

        } catch (SQLException se) {
            showingErrorMessage(se.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(),se);
        }
        return false;
    } //Fin setPrinted


    /**
     * Counts all header rows. insert uses this count to decide whether to seed the first id, and a
     * query error returns 0.
     */
    public long getCount() {
        long count = 0;

        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = dataBaseManager.query(
                    getTableDepositOfInvoices(),
                    new String[]{"count(*)"},
                    null,
                    null);

            if(cursor != null)
            {
                if(cursor.moveToFirst())
                {
                    // A count(*) query always yields exactly one row, so this reads column 0 of
                    // that row.
                    count = cursor.getLong(0);
                    cursor.close();
                }
            }

        } catch(SQLException se){
            showingErrorMessage(se.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),se);
        }
        return count;
    }


    /**
     * Returns true when at least one header still has status 0. Returns false on zero rows and on
     * a database error.
     */
    public boolean verifyUnsynchronized() {
        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = dataBaseManager.query(
                    getTableDepositOfInvoices(),
                    new String[]{"count(*)"},
                    getKeyStatus() + " =?",
                    new String[]{String.valueOf(0)});

            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                long count = cursor.getInt(0);
                cursor.close();

                return count > 0;
            }

        } catch(SQLException se){
            showingErrorMessage(se.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),se);
        }
        return false;
    } //Fin verifyUnsynchronized()


    /**
     * Counts status-0 headers whose date is before DateTime.getDate(), so unsent deposits dated
     * today are not counted. The comparison is done by SQLite, so stored dates must share the
     * format DateTime.getDate returns.
     */
    public boolean unsyncBeforeToday() {
        boolean unsynchronized = false;
        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = dataBaseManager.query(
                    getTableDepositOfInvoices(),
                    new String[]{"count(*)"},
                    getKeyStatus() + " = ? AND " + getKeyDepositOfInvoicesDate() + " < ?",
                    new String[]{String.valueOf(0),DateTime.getDate()});

            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                long count = cursor.getInt(0);
                cursor.close();
                unsynchronized = count>0;
            }

        } catch(SQLException se){
            showingErrorMessage(se.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),se);
        }
        return unsynchronized;
    }


    /**
     * Reads every status-0 header without attaching detail items. sending fetches each header's
     * details separately through sendingDetails.
     */
    public ArrayList<DepositOfInvoices> getUnsynchronized() {
        ArrayList<DepositOfInvoices> depositOfInvoicesList = new ArrayList<>();

        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = dataBaseManager.query(
                    getTableDepositOfInvoices(),
                    null,
                    getKeyStatus() + " =?",
                    new String[]{String.valueOf(0)});

            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();

                while (!cursor.isAfterLast())
                {
                    DepositOfInvoices depositOfInvoices = new DepositOfInvoices();
                    depositOfInvoices.setDeposit_of_invoices_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyDepositOfInvoicesId())));
                    depositOfInvoices.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCompanyId())));
                    depositOfInvoices.setCost_center_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCostCenterCode())));
                    depositOfInvoices.setCustomer_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerCode())));
                    depositOfInvoices.setSeller_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeySellerCode())));
                    depositOfInvoices.setDeposit_of_invoices_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyDepositOfInvoicesDate())));
                    depositOfInvoices.setDeposit_of_invoices_note(cursor.getString(cursor.getColumnIndexOrThrow(getKeyDepositOfInvoicesNote())));
                    depositOfInvoices.setDeposit_of_invoices_total_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyDepositOfInvoicesTotalAmount())));
                    depositOfInvoices.setPrinted(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyPrinted())));
                    depositOfInvoices.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyStatus())));
                    depositOfInvoices.setDeposit_of_invoices_id_reference(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyDepositOfInvoicesIdReference())));
                    depositOfInvoices.setStart_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyStartDate())));
                    depositOfInvoices.setEnd_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyEndDate())));

                    depositOfInvoicesList.add(depositOfInvoices);

                    cursor.moveToNext();
                }
                cursor.close();

            } //Fin if

        } catch(SQLException se){
            showingErrorMessage(se.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),se);
        }

        return depositOfInvoicesList;
    } //Fin getUnsynchronized()


    /**
     * Builds one JSON object for each unsynchronized header, with its columns, a send timestamp
     * and its details. No local row is changed here; status changes only once the server reply
     * passes through getResponse. Any exception stops the loop, and the objects built so far are
     * still returned.
     */
    public JSONArray sending() {
        JSONArray jsonArray = new JSONArray();
        try
        {

            ArrayList<DepositOfInvoices> depositOfInvoicesList = getUnsynchronized();

            if(depositOfInvoicesList!=null && !depositOfInvoicesList.isEmpty())
            {
                for (DepositOfInvoices depositOfInvoices : depositOfInvoicesList)
                {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put(getKeyDepositOfInvoicesId(),depositOfInvoices.getDeposit_of_invoices_id());
                    jsonObject.put(getKeyCompanyId(),depositOfInvoices.getCompany_id());
                    jsonObject.put(getKeyCostCenterCode(),depositOfInvoices.getCost_center_code());
                    jsonObject.put(getKeyCustomerCode(),depositOfInvoices.getCustomer_code());
                    jsonObject.put(getKeySellerCode(),depositOfInvoices.getSeller_code());
                    jsonObject.put(getKeyDepositOfInvoicesDate(),depositOfInvoices.getDeposit_of_invoices_date());
                    jsonObject.put(getKeyDepositOfInvoicesNote(),depositOfInvoices.getDeposit_of_invoices_note());
                    jsonObject.put(getKeyDepositOfInvoicesTotalAmount(),depositOfInvoices.getDeposit_of_invoices_total_amount());
                    jsonObject.put(getKeyPrinted(),depositOfInvoices.getPrinted());
                    jsonObject.put(getKeyStatus(),depositOfInvoices.getStatus());
                    jsonObject.put(getKeyDepositOfInvoicesIdReference(),depositOfInvoices.getDeposit_of_invoices_id_reference());
                    // The send time is taken at build time and goes only into the payload; it is
                    // not stored in the table.
                    jsonObject.put(CommonModel.getKeyDateSent(),DateTime.getDateTime24());
                    jsonObject.put(getKeyStartDate(),depositOfInvoices.getStart_date());
                    jsonObject.put(getKeyEndDate(),depositOfInvoices.getEnd_date());

                    // The details go in as a JSON text string produced by sendingDetails, not as a
                    // nested array, so the receiver must parse this value a second time.
                    jsonObject.put("deposit_of_invoices_detail", sendingDetails(depositOfInvoices.getDeposit_of_invoices_id()));

                    jsonArray.put(jsonObject);

                }
            }
        } catch(Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),e);
        }
        return jsonArray;
    } //Fin sending



    /**
     * Returns a JSON text of the form {"detail":[...]}, built from the stored detail rows of the
     * given header. With no rows, or on an error before the array is added, it returns the empty
     * object "{}".
     */
    public String sendingDetails(int deposit_of_invoices_id)
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            ArrayList<DepositOfInvoicesItem> depositOfInvoicesItems = getDetails(deposit_of_invoices_id);

            if(depositOfInvoicesItems!=null && ! depositOfInvoicesItems.isEmpty())
            {
                JSONArray jsonArray = new JSONArray();

                for (DepositOfInvoicesItem depositOfInvoicesItem : depositOfInvoicesItems)
                {
                    JSONObject object = new JSONObject();
                    object.put(getKeyDepositOfInvoicesId(), depositOfInvoicesItem.getDeposit_of_invoices_id());
                    object.put(getKeyCompanyId(), depositOfInvoicesItem.getCompany_id());
                    object.put(getKeyCostCenterCode(), depositOfInvoicesItem.getCost_center_code());
                    object.put(getKeyCustomerCode(), depositOfInvoicesItem.getCustomer_code());
                    object.put(getKeyInvoiceCode(), depositOfInvoicesItem.getInvoice_code());
                    object.put(getKeyPaymentCode(), depositOfInvoicesItem.getPayment_code());
                    object.put(getKeyInvoiceDate(), depositOfInvoicesItem.getInvoice_date());
                    object.put(getKeyInvoiceExpirationDate(), depositOfInvoicesItem.getInvoice_expiration_date());
                    object.put(getKeyInvoiceAmount(), depositOfInvoicesItem.getInvoice_amount());
                    object.put(getKeyInvoiceBalance(), depositOfInvoicesItem.getInvoice_balance());

                    jsonArray.put(object);
                }

                jsonObject.put("detail", jsonArray);
            }
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return jsonObject.toString();
    } //Fin sendingDetails


    /**
     * Expects an object that has an optional boolean "error" and a "message" string. When error is
     * absent or false, it expects a "deposit_of_invoices" array for markAsSynchronized. Returns
     * what markAsSynchronized returns, or 0 when the server reported an error or parsing failed.
     */
    public long getResponse(String response) {
        long marked = 0;

        try {

            JSONObject result = new JSONObject(response);

            // The error branch runs only when the key exists and is true. A non-boolean "error"
            // value makes getBoolean throw, and the catch below reports that exception instead.
            if(result.has("error") && result.getBoolean("error"))
            {
                CreateDialog.MessageError(getActivity(),
                        getActivity().getString(R.string.app_name_large),
                        result.getString("message"));
            }
            else
            {
                // A reply with no "deposit_of_invoices" array throws a JSONException here, which
                // the catch below shows in an error dialog.
                marked = markAsSynchronized(result.getJSONArray("deposit_of_invoices"));
            }

        }
        catch (Exception e)
        {
            // Parse failures and any exception from markAsSynchronized are reported in a dialog
            // titled with the app name, and marked stays 0.
            CreateDialog.MessageError(getActivity(),getActivity().getString(R.string.app_name_large), e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return marked;
    } //Fin getResponse


    /**
     * For each element, the header row matching both company_id and deposit_of_invoices_id gets
     * the server reference id and status 1. Every element must hold those three keys; a
     * JSONException stops the loop, and earlier updates stay applied.
     */
    public long markAsSynchronized(JSONArray data) {
        // This local variable hides the inherited inserted_id field, so syncing leaves the counter
        // that insert and insertDetails share unchanged.
        long inserted_id = 0;
        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            for (int i = 0; i < data.length(); i++)
            {
                // The cast requires each element to be a JSON object. A ClassCastException is not
                // a JSONException, so it propagates to getResponse's catch instead of the one
                // below.
                JSONObject jsonObject = (JSONObject) data.get(i);

                ContentValues values = new ContentValues();

                // The reference is read as text. The column has INTEGER affinity, so SQLite stores
                // numeric text as an integer.
                values.put(getKeyDepositOfInvoicesIdReference(), jsonObject.getString(getKeyDepositOfInvoicesIdReference()));
                values.put(getKeyStatus(), 1);

                // Each update overwrites the variable, so the method returns the row count of the
                // last element only. For example, three elements matching 1, 1 and 0 rows return
                // 0, and an empty array returns 0.
                inserted_id = dataBaseManager.update(
                        getTableDepositOfInvoices(),
                        values,
                        getKeyCompanyId() + " = ? AND " + getKeyDepositOfInvoicesId() + " = ?",
                        new String[]{jsonObject.getString(getKeyCompanyId()), jsonObject.getString(getKeyDepositOfInvoicesId())});
            }

        }
        catch (JSONException je)
        {
            showingErrorMessage(je.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), je);
        }
        return inserted_id;
    } //Fin del markAsSynchronized

}
