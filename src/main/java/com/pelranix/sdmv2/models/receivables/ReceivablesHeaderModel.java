/*
 * Keeps receipt-income headers in a local SQLite table and moves them between that table and
 * ReceivablesHeaderController objects. Saving a header is a chain: the row is updated or inserted,
 * and then ReceivableDetailsModel, CustomersModel and VisitModel are called, in that order, with
 * the resulting receipt code. The readers build SQL text from the device settings' company, seller
 * and collector codes plus caller-supplied fragments. They join customers, sellers and banks and
 * copy cursor columns into new controllers. The getAll and getForBankDeposit readers also reset
 * and refill the public amount fields and the private total, so those fields describe only the
 * latest such call; smaller methods update the sync status, printed flag and bank-deposit id of
 * rows found by receipt code.
 */
package com.pelranix.sdmv2.models.receivables;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetBlob;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.controllers.SequenceController;
import com.pelranix.sdmv2.models.inventoryAndBilling.SequenceModel;
import com.pelranix.sdmv2.models.system.BanksModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.updates.dashboard_activity.TopIncome;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.objectives.day_effectiveness.EffectivenessController;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on CommonModel for getActivity, getDbHandler, the inherited inserted_id field,
 * getCodesString, the error display used in the catch blocks, and the shared column-name getters
 * such as getKeyCompanyId, getKeyStatus and getKeyReceiptIncomeCode. Every method opens its own
 * DatabaseManager over that handler rather than holding one.
 */
public class ReceivablesHeaderModel extends CommonModel {

    /**
     * Table and column names. Each KEY_ constant has a public static getter, and most SQL in this
     * class refers to columns through those getters rather than literal text.
     */
    private static final String TABLE_RECEIVABLE_HEADER = "table_receivable_header";
    private static final String KEY_RECEIPT_INCOME_DATE = "receipt_income_date";
    private static final String KEY_RECEIPT_INCOME_AMOUNT = "receipt_income_amount";
    private static final String KEY_CASH_AMOUNT = "cash_amount";
    private static final String KEY_CHECK_NUMBER = "check_number";
    private static final String KEY_CHECK_ACCOUNT = "check_account";
    private static final String KEY_CHECK_AMOUNT = "check_amount";
    /**
     * Stored as INTEGER. getAll(fromDate, toDate) treats 0 as an ordinary check and any other
     * value as a future-dated one when it splits the check totals.
     */
    private static final String KEY_FUTURISTIC_CHECK = "futuristic_check";
    private static final String KEY_FUTURISTIC_CHECK_DATE = "futuristic_check_date";
    private static final String KEY_RECEIPT_INCOME_REFERENCE = "receipt_income_reference";
    private static final String KEY_PAYMENT_NOTE = "payment_note";
    private static final String KEY_PRINTED = "printed";
    private static final String KEY_BANK_DEPOSIT_ID = "bank_deposit_id";
    /**
     * On save this column gets the same getCheckAccount value as check_account, and it is the
     * column the readers copy back into setCheckAccount. The get lookup filters on check_account
     * instead.
     */
    private static final String KEY_CHECK_BANK_ACCOUNT = "check_bank_account";
    private static final String KEY_DISCOUNT_AMOUNT = "discount_amount";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_START_DATE = "start_date";
    private static final String KEY_END_DATE = "end_date";
    /**
     * The transfer columns carry DEFAULT values in the CREATE statement: empty text, a fixed date
     * text and a zero amount. A row inserted without them still reads back non-null, except the
     * voucher BLOB, which has no default.
     */
    private static final String KEY_TRANSFER_ORIGIN = "transfer_origin";
    private static final String KEY_TRANSFER_DATE = "transfer_date";
    private static final String KEY_TRANSFER_AMOUNT = "transfer_amount";
    private static final String KEY_TRANSFER_VOUCHER = "transfer_voucher";
    private static final String KEY_TRANSFER_REFERENCE = "transfer_reference";
    private static final String KEY_TRANSFER_ACCOUNT = "transfer_account";
    /**
     * Source of the company CxC, seller and collector codes that scope the queries. It is also
     * handed to every other model this class constructs.
     */
    private final DeviceSettingsController deviceSettings;
    
    /**
     * The getter calls work during class initialization because the KEY_ values are compile-time
     * String constants and CommonModel is initialized before this class. receipt_income_code is
     * INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns an id above the largest ever used
     * unless the insert supplies one, which createNewReceivableHeader does for the first row.
     * printed and bank_deposit_id default to 0, which is the value getWithoutBankDeposit and
     * getForBankDeposit(…, 0, …) look for on new rows.
     */
    private static final String CREATE_TABLE_RECEIVABLE_HEADER =
            "CREATE TABLE " + getTableReceivableHeader() + "(" +
                    getKeyCompanyId() + " TEXT," +
                    getKeyCostCenterCode() + " TEXT," +
                    getKeyReceiptIncomeCode() + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    getKeyCustomerCode() + " TEXT," +
                    getKeySellerCode() + " TEXT," +
                    getKeyReceiptIncomeDate() + " DATE," +
                    getKeyReceiptIncomeAmount() + " REAL," +
                    getKeyCashAmount() + " REAL," +
                    getKeyCheckAmount() + " REAL," +
                    getKeyCheckAccount() + " REAL," +
                    getKeyCheckNumber() + " TEXT," +
                    getKeyBankCode() + " TEXT," +
                    getKeyStatus() + " INTEGER," +
                    getKeyReceiptIncomeReference() + " INTEGER," +
                    getKeyCollectorCode() + " TEXT," +
                    getKeyFuturisticCheck() + " INTEGER," +
                    getKeyFuturisticCheckDate() + " TEXT," +
                    getKeyPaymentNote() + " TEXT," +
                    getKeyPrinted() + " INTEGER DEFAULT 0," +
                    getKeyBankDepositId() + " INTEGER DEFAULT 0," +
                    getKeyCheckBankAccount() + " TEXT," +
                    getKeyDiscountAmount() + " REAL," +
                    getKeyLatitude() + " REAL," +
                    getKeyLongitude() + " REAL," +
                    getKeyStartDate() + " DATETIME," +
                    getKeyEndDate() + " DATETIME," +
                    getKeyTransferOrigin() + " TEXT DEFAULT ''," +
                    getKeyTransferAccount() + " TEXT DEFAULT ''," +
                    getKeyTransferDate() + " TEXT DEFAULT '1000-01-01'," +
                    getKeyTransferReference() + " TEXT DEFAULT ''," +
                    getKeyTransferAmount() + " REAL DEFAULT 0," +
                    getKeyTransferVoucher() + " BLOB" +
                    ")";


    /**
     * Passes the activity to CommonModel. The settings controller is kept for query scoping and
     * for building ReceivableDetailsModel, CustomersModel and VisitModel.
     */
    public ReceivablesHeaderModel(Activity _activity, DeviceSettingsController deviceSettingsController) {
        super(_activity);
        this.deviceSettings = deviceSettingsController;
    }

    public static String getTableReceivableHeader() {
        return TABLE_RECEIVABLE_HEADER;
    }

    public static String getKeyReceiptIncomeDate() {
        return KEY_RECEIPT_INCOME_DATE;
    }

    public static String getKeyReceiptIncomeAmount() {
        return KEY_RECEIPT_INCOME_AMOUNT;
    }

    public static String getKeyCashAmount() {
        return KEY_CASH_AMOUNT;
    }

    public static String getKeyCheckNumber() {
        return KEY_CHECK_NUMBER;
    }

    public static String getKeyCheckAccount() {
        return KEY_CHECK_ACCOUNT;
    }

    public static String getKeyCheckAmount() {
        return KEY_CHECK_AMOUNT;
    }

    /**
     * Returns the DDL text built above; nothing in this class executes it.
     */
    public static String getCreateTableReceivableHeader() {
        return CREATE_TABLE_RECEIVABLE_HEADER;
    }

    //VALUES
    private double _TotalAmount = 0.0;
    /**
     * Public totals that the getAll and getForBankDeposit readers refill from the rows they
     * return, summing the cash, check and transfer amounts of each row. They are shared across
     * calls, so read them right after the list call they belong to, because the next list call
     * resets them.
     */
    public double _ReceivablesAmountCash = 0.0;
    public double _ReceivablesAmountCheck = 0.0;
    /**
     * Only getAll(fromDate, toDate) adds to this field. getAll(String, boolean, boolean) resets it
     * to 0, and both getForBankDeposit readers leave it as it was.
     */
    public double _ReceivablesAmountFuturisticCheck = 0.0;
    public double _ReceivablesAmountTransfer = 0.0;

    /**
     * Sum of cash, check and transfer over the last list read, with the discount excluded. It is
     * set only when the query returned rows, so after an empty result it still holds the earlier
     * call's total.
     */
    public double get_TotalAmount() {
        return _TotalAmount;
    }

    /**
     * Private, so only the list readers in this class change the total.
     */
    private void set_TotalAmount(double _TotalAmount) {
        this._TotalAmount = _TotalAmount;
    }

    public static String getKeyFuturisticCheck() {
        return KEY_FUTURISTIC_CHECK;
    }

    public static String getKeyFuturisticCheckDate() {
        return KEY_FUTURISTIC_CHECK_DATE;
    }

    public static String getKeyReceiptIncomeReference() {
        return KEY_RECEIPT_INCOME_REFERENCE;
    }

    public static String getKeyPaymentNote() {
        return KEY_PAYMENT_NOTE;
    }

    public static String getKeyPrinted() {
        return KEY_PRINTED;
    }

    public static String getKeyBankDepositId() {
        return KEY_BANK_DEPOSIT_ID;
    }

    public static String getKeyCheckBankAccount() {
        return KEY_CHECK_BANK_ACCOUNT;
    }

    public static String getKeyDiscountAmount() {
        return KEY_DISCOUNT_AMOUNT;
    }

    public static String getKeyLatitude() {
        return KEY_LATITUDE;
    }

    public static String getKeyLongitude() {
        return KEY_LONGITUDE;
    }

    public static String getKeyEndDate() {
        return KEY_END_DATE;
    }

    public static String getKeyStartDate() {
        return KEY_START_DATE;
    }

    public static String getKeyTransferOrigin() {
        return KEY_TRANSFER_ORIGIN;
    }

    public static String getKeyTransferAccount() {
        return KEY_TRANSFER_ACCOUNT;
    }

    public static String getKeyTransferDate() {
        return KEY_TRANSFER_DATE;
    }

    public static String getKeyTransferReference() {
        return KEY_TRANSFER_REFERENCE;
    }

    public static String getKeyTransferAmount() {
        return KEY_TRANSFER_AMOUNT;
    }

    public static String getKeyTransferVoucher() {
        return KEY_TRANSFER_VOUCHER;
    }

    /**
     * Saves one header plus its follow-up records and returns the header's receipt code. It
     * returns 0 when the header was neither updated nor inserted, or when an SQLException was
     * thrown before that. The controller's code decides between updating an existing row and
     * inserting a new one. On success the controller receives the saved code, details are created
     * for it, the customer balance is adjusted and the visit is marked effective. The results of
     * the detail and balance steps never change the returned value.
     */
    public long createNewReceivableHeader(ReceivablesHeaderController _Receivable) {
        // Reset the inherited field, which in turn carries the update, insert, detail and balance
        // results of this call.
        inserted_id = 0;
        // Header id that is returned and used for the visit. It is kept apart from inserted_id,
        // which the detail and balance results overwrite.
        long _firstID = 0;
        try {
            DatabaseManager dbManager = new DatabaseManager(getActivity(), getDbHandler());
            ContentValues values = new ContentValues();
            //VALIDATE ID FROM ERP ONLY FIRST REGISTER
            if (getCount() <= 0) {
                // get may return null; the test below then leaves the id to SQLite.
                SequenceModel _Sequence = new SequenceModel(getActivity());
                SequenceController sequence = _Sequence.get();
                if (sequence != null && sequence.getReceipt_income_id() > 0) {
                    //INSERT NEXT ID
                    values.put(getKeyReceiptIncomeCode(), sequence.getReceipt_income_id() + 1);
                }
            }
            // The same values object drives both the update and the insert below, so every column
            // set here lands in the row either way.
            values.put(getKeyCompanyId(), _Receivable.getCompanyID()); // ID Empresa
            values.put(getKeyCostCenterCode(), _Receivable.getCostCenterCode()); // Centro de costo
            values.put(getKeyCustomerCode(), _Receivable.getCustomerCode()); // ID Cliente
            values.put(getKeySellerCode(), _Receivable.getSellerCode()); // ID Vendedor
            values.put(getKeyReceiptIncomeDate(), _Receivable.getReceiptIncomeDate()); // Fecha del recibo
            values.put(getKeyReceiptIncomeAmount(), _Receivable.getReceiptIncomeAmount()); // Monto de Receivables
            values.put(getKeyCashAmount(), _Receivable.getCashAmount());
            values.put(getKeyCheckAmount(), _Receivable.getCheckAmount());
            values.put(getKeyCheckAccount(), _Receivable.getCheckAccount());
            values.put(getKeyCheckNumber(), _Receivable.getCheckNumber());
            values.put(getKeyBankCode(), _Receivable.getBankCode());
            values.put(getKeyStatus(), _Receivable.getReceiptIncomeStatus());
            // Because these values also drive the update, re-saving an existing receipt resets its
            // reference to 0 as well.
            values.put(getKeyReceiptIncomeReference(), 0); // Marca los ingresos por sincronizar
            values.put(getKeyCollectorCode(), _Receivable.getCollectorCode()); // Id de colector
            values.put(getKeyFuturisticCheck(), _Receivable.getFuturisticCheck());
            values.put(getKeyFuturisticCheckDate(), _Receivable.getFuturisticCheckDate());
            values.put(getKeyPaymentNote(), _Receivable.getPaymentNote());
            values.put(getKeyPrinted(), _Receivable.getPrinted());
            values.put(getKeyBankDepositId(), _Receivable.getBankDepositId());
            // Receives getCheckAccount, the same value as check_account above. The readers return
            // the account from this column.
            values.put(getKeyCheckBankAccount(), _Receivable.getCheckAccount()); // Cuenta del banco de cheque
            values.put(getKeyDiscountAmount(), _Receivable.getDiscountAmount()); // Descuento aplicado
            values.put(getKeyLatitude(), _Receivable.getLatitude());
            values.put(getKeyLongitude(), _Receivable.getLongitude());
            values.put(getKeyStartDate(), _Receivable.getStartDate());
            // The end time is the device's current date-time at save, while the start time comes
            // from the controller.
            values.put(getKeyEndDate(), DateTime.getDateTime24());
            values.put(getKeyTransferOrigin(), _Receivable.getTransferOrigin());
            values.put(getKeyTransferAccount(), _Receivable.getTransferAccount());
            values.put(getKeyTransferDate(), _Receivable.getTransferDate());
            values.put(getKeyTransferReference(), _Receivable.getTransferReference());
            values.put(getKeyTransferAmount(), _Receivable.getTransferAmount());
            values.put(getKeyTransferVoucher(), _Receivable.getTransferVoucher());
            //UPDATE WITH ID OF APP
            inserted_id = dbManager.update(getTableReceivableHeader(), values,
                    getKeyReceiptIncomeCode() + " = ?",
                    new String[]{String.valueOf(_Receivable.getReceiptIncomeCode())});
            //NO EXISTING ROW UPDATED
            if (inserted_id == 0) {
                //INSERT NEW ROW
                inserted_id = dbManager.insert(getTableReceivableHeader(), null, values);
            } else {
                // An update count is not an id, so the existing row's code is taken from the
                // controller instead.
                inserted_id = _Receivable.getReceiptIncomeCode();
            }
            // Details, balance and the detail-gated balance step follow only a header that was
            // saved.
            if (inserted_id > 0) {
                //FLAG FOR VISIT
                _firstID = inserted_id;
                //UPDATE ID OF CONTROLLER
                _Receivable.setReceiptIncomeCode((int) inserted_id);
                ReceivableDetailsModel _ReceivableDetails = new ReceivableDetailsModel(getActivity(), deviceSettings);
                // Details are created from the customer code and receipt code. Their result
                // replaces inserted_id and gates the balance update.
                inserted_id = _ReceivableDetails.createNewReceivableDetails(_Receivable.getCustomerCode(), _Receivable.getReceiptIncomeCode());
                if (inserted_id > 0) {
                    CustomersModel _Customers = new CustomersModel(getActivity(), deviceSettings);
                    // The balance step receives the receipt amount plus the discount: 900 paid
                    // with a 100 discount passes 1000 for the customer. It runs only when the
                    // detail step returned a positive value.
                    inserted_id = _Customers.updateCustomerBalance(_Receivable.getCustomerCode(), (_Receivable.getReceiptIncomeAmount()+ _Receivable.getDiscountAmount()));
                }
            }
            //UPDATE VISIT TO EFFECTIVE
            if (_firstID > 0) {
                VisitModel _Visit = new VisitModel(getActivity(), deviceSettings);
                // The receipt code is passed as the document id, the label text and receivables
                // module code tag the visit, and the receipt date is given for both date
                // arguments.
                _Visit.setEffectiveVisit(_Receivable.getCustomerCode(), (int) _firstID, "Recibo de ingreso", Modules.getReceivables_module_code(), _Receivable.getReceiptIncomeDate(), _Receivable.getReceiptIncomeDate());
            }
        } catch (SQLException e) {
            // Only SQLException is caught. Any other exception from this method or the models it
            // calls reaches the caller, and anything already written stays written.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), getActivity(), e);
        }
        // Still the header code when a later step failed or threw. It is 0 only when the header
        // step itself did not succeed.
        return _firstID;
    }

    /**
     * Reads the configured company's headers with customer and bank data. With _synchronized false
     * only status 0 rows are read; with true no status filter is added, so rows of every status
     * come back. onlyToday keeps rows whose receipt day equals DateTime.getDate(). _whereArg is
     * appended verbatim after the fixed filters and must begin with " AND ". The amount fields are
     * reset and refilled, with no future-dated split.
     */
    public ArrayList<ReceivablesHeaderController> getAll(String _whereArg, boolean _synchronized, boolean onlyToday) {
        // Local grand total, copied into _TotalAmount once the rows are read.
        double ReceivablesTotalAmount = 0;
        // Cleared so the fields hold only this call's sums. The future-dated total stays 0 because
        // this method never adds to it.
        _ReceivablesAmountCash = 0;
        _ReceivablesAmountCheck = 0;
        _ReceivablesAmountFuturisticCheck = 0;
        _ReceivablesAmountTransfer = 0;
        ArrayList<ReceivablesHeaderController> ListHeader = new ArrayList<>();
        try {
            // Customers and sellers are inner joins, so a receipt whose customer, or whose seller
            // for the configured company, is missing is left out. Banks is a left join, so
            // receipts without a bank still appear with a null bank name. The company test trims
            // both sides, so padded codes still match, while the seller and bank joins compare the
            // company code without trimming.
            String _SQLQuery = "SELECT b.bank_code,ri.*, c." + CustomersModel.getKeyCustomerName() + ", c." + CustomersModel.getKeyCustomerRnc() + ",  c." + CustomersModel.getKeyCustomerAddress() + ", c." + CustomersModel.getKeyCustomerPhone() + ", b." + BanksModel.getKeyBankName() + ", c." + CustomersModel.getKeyCustomerBalance() + ", c." + CustomersModel.getKeyCustomerEmail() + " FROM " + getTableReceivableHeader() + " ri INNER JOIN " + CustomersModel.getTableCustomers() + " c ON(ri." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + ") INNER JOIN " + SellersModel.getTableSellers() + " s ON(s." + getKeyCompanyId() + " = '" + deviceSettings.getDeviceSettingCompanyCxc() + "' AND ri." + getKeySellerCode() + " = s." + getKeySellerCode() + ") LEFT JOIN " + BanksModel.getTableBanks() + " b ON(b." + getKeyCompanyId() + " = '" + deviceSettings.getDeviceSettingCompanyCxc() + "' AND ri." + getKeyBankCode() + " = b." + getKeyBankCode() + " AND ri." + getKeyBankCode() + " IS NOT NULL ) WHERE TRIM(c." + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCxc() + "')";
            if (!_synchronized) {
                // Status 0 is the unsynchronized state; markReceiptIncomeAsSynchronized sets
                // matching rows to 1.
                _SQLQuery += " AND ri." + getKeyStatus() + " = 0";
            }
            if (onlyToday) {
                // date() reduces a stored date-time to its day part before the text comparison.
                // DateTime.getDate must produce the same day format for today's receipts to match.
                _SQLQuery += " AND date(ri." + getKeyReceiptIncomeDate() + ") = '" + DateTime.getDate() + "'";
            }
            if (!ADGString.emptyOrNull(_whereArg)) {
                // Added after the fixed filters and before ORDER BY, so a fragment such as " AND
                // ri.receipt_income_code = 5" narrows the result. Text without a leading AND
                // breaks the SQL.
                _SQLQuery += _whereArg;
            }
            // Lowest receipt code first. Because AUTOINCREMENT only hands out rising codes, this
            // follows insertion order for auto-assigned rows.
            _SQLQuery += " ORDER BY ri." + getKeyReceiptIncomeCode() + " ASC;";
            DatabaseManager dbManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dbManager.rawQuery(_SQLQuery);
            // A null or empty cursor yields an empty list and leaves _TotalAmount unchanged.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // One fresh controller per row. Every value is looked up by column name, so
                    // the select list and the key getters must agree.
                    ReceivablesHeaderController ReceivablesHeaderCtrl = new ReceivablesHeaderController();
                    ReceivablesHeaderCtrl.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    ReceivablesHeaderCtrl.setCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    ReceivablesHeaderCtrl.setReceiptIncomeCode(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReceiptIncomeCode()));
                    ReceivablesHeaderCtrl.setCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    ReceivablesHeaderCtrl.setSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    ReceivablesHeaderCtrl.setCustomerName(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));
                    ReceivablesHeaderCtrl.setCustomerAddress(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerAddress()));
                    ReceivablesHeaderCtrl.setCustomerRNC(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerRnc()));
                    ReceivablesHeaderCtrl.setCustomerPhone(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerPhone()));
                    ReceivablesHeaderCtrl.setReceiptIncomeDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyReceiptIncomeDate()));
                    ReceivablesHeaderCtrl.setReceiptIncomeAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyReceiptIncomeAmount()));
                    ReceivablesHeaderCtrl.setCashAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCashAmount()));
                    ReceivablesHeaderCtrl.setCheckAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCheckAmount()));
                    // The check account comes from check_bank_account, the column
                    // createNewReceivableHeader fills with the same value as check_account.
                    ReceivablesHeaderCtrl.setCheckAccount(ADGCursorGetString.getStringByColumnName(cursor, getKeyCheckBankAccount()));
                    ReceivablesHeaderCtrl.setCheckNumber(ADGCursorGetString.getStringByColumnName(cursor, getKeyCheckNumber()));
                    // The select lists b.bank_code before ri.*, so the cursor has two columns with
                    // this name. One is b.bank_code, which is null when no bank matched, and the
                    // other is the receipt's own value; keep this in mind when changing the select
                    // list.
                    ReceivablesHeaderCtrl.setBankCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyBankCode()));
                    ReceivablesHeaderCtrl.setBankName(ADGCursorGetString.getStringByColumnName(cursor, BanksModel.getKeyBankName()));
                    ReceivablesHeaderCtrl.setReceiptIncomeStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    ReceivablesHeaderCtrl.setCollectorCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCollectorCode()));
                    ReceivablesHeaderCtrl.setFuturisticCheck(ADGCursorGetInt.getIntByColumnName(cursor, getKeyFuturisticCheck()));
                    ReceivablesHeaderCtrl.setFuturisticCheckDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyFuturisticCheckDate()));
                    ReceivablesHeaderCtrl.setPaymentNote(ADGCursorGetString.getStringByColumnName(cursor, getKeyPaymentNote()));
                    ReceivablesHeaderCtrl.setPrinted(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPrinted()));
                    ReceivablesHeaderCtrl.setReceiptIncomeReference(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReceiptIncomeReference()));
                    // The balance comes from the joined customers row as it is stored at read
                    // time, not as it was when the receipt was made.
                    ReceivablesHeaderCtrl.setCustomerBalance(ADGCursorGetDouble.getDoubleByColumnName(cursor, CustomersModel.getKeyCustomerBalance()));
                    ReceivablesHeaderCtrl.setBankDepositId(ADGCursorGetInt.getIntByColumnName(cursor, getKeyBankDepositId()));
                    ReceivablesHeaderCtrl.setDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyDiscountAmount()));
                    ReceivablesHeaderCtrl.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLatitude()));
                    ReceivablesHeaderCtrl.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLongitude()));
                    ReceivablesHeaderCtrl.setCustomerEmail(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerEmail()));
                    ReceivablesHeaderCtrl.setStartDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyStartDate()));
                    ReceivablesHeaderCtrl.setEndDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyEndDate()));
                    ReceivablesHeaderCtrl.setTransferOrigin(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferOrigin()));
                    ReceivablesHeaderCtrl.setTransferAccount(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferAccount()));
                    ReceivablesHeaderCtrl.setTransferDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferDate()));
                    ReceivablesHeaderCtrl.setTransferReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferReference()));
                    ReceivablesHeaderCtrl.setTransferAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyTransferAmount()));
                    ReceivablesHeaderCtrl.setTransferVoucher(ADGCursorGetBlob.getBlobByColumnName(cursor, getKeyTransferVoucher()));
                    //AMOUNTS
                    ReceivablesTotalAmount += (ReceivablesHeaderCtrl.getCashAmount() + ReceivablesHeaderCtrl.getCheckAmount() + ReceivablesHeaderCtrl.getTransferAmount());
                    // The grand total on the line above adds cash, check and transfer but not the
                    // discount: a row with 500 cash, 300 check and 200 transfer adds 1000 whatever
                    // its discount. The three fields here collect the same parts, so their sum
                    // equals the grand total.
                    _ReceivablesAmountCash += ReceivablesHeaderCtrl.getCashAmount();
                    _ReceivablesAmountCheck += ReceivablesHeaderCtrl.getCheckAmount();
                    _ReceivablesAmountTransfer += ReceivablesHeaderCtrl.getTransferAmount();
                    //ADD FINAL RECEIPT
                    ListHeader.add(ReceivablesHeaderCtrl);
                    // Advance before the loop test; isAfterLast ends the loop after the last row.
                    cursor.moveToNext();
                }
                // Reached only when rows were found, so an empty result never changes the total.
                set_TotalAmount(ReceivablesTotalAmount);
                cursor.close();
            }
        } catch (SQLException e) {
            // showingErrorMessage is not called here, only HandleTryCatchException. Rows read
            // before the failure are still returned.
            new HandleTryCatchException(this.getActivity(), getActivity(), e);
        }
        return ListHeader;
    }

    /**
     * Ranks customers by how much they paid, using receipts of the configured seller, collector
     * and company grouped per customer. Each group is counted as quantity and summed as amount,
     * with the largest amount first and at most limit rows. A customer with receipts of 200 and
     * 300 yields quantity 2 and amount 500. whereArg is appended before GROUP BY and must begin
     * with " AND ".
     */
    public ArrayList<TopIncome> getTopIncomes(String whereArg, int limit) {
        ArrayList<TopIncome> listReceipts = new ArrayList<>();
        try {
            // customer_name is written as literal text in the select, while the reader below looks
            // it up through CustomersModel.getKeyCustomerName, so both must name the same column.
            String SQLQuery = "SELECT count(*) as quantity, c.customer_name, ri." + getKeyCustomerCode() + ", SUM(ri." + getKeyReceiptIncomeAmount() + ") as amount FROM " + getTableReceivableHeader() + " ri INNER JOIN " + CustomersModel.getTableCustomers() + " c ON(ri." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + ") WHERE TRIM(ri." + getKeySellerCode() + ") = TRIM('" + deviceSettings.getDeviceSettingSellerCode() + "') AND TRIM(ri." + getKeyCollectorCode() + ") = TRIM('" + deviceSettings.getDeviceSettingCollectorCode() + "') AND TRIM(c." + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCxc() + "')";
            if (!ADGString.emptyOrNull(whereArg)) {
                SQLQuery += whereArg;
            }
            // Grouping by code and name together keeps the name selectable. LIMIT takes the int
            // directly, and SQLite treats a negative limit as no limit.
            SQLQuery += " GROUP BY ri." + getKeyCustomerCode() + ", c.customer_name ORDER BY amount DESC LIMIT " + limit + ";";
            DatabaseManager dbManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dbManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TopIncome topIncome = new TopIncome();
                    // quantity and amount are the aliases from the SELECT, so renaming them there
                    // breaks these lookups.
                    topIncome.setQuantity(ADGCursorGetInt.getIntByColumnName(cursor, "quantity"));
                    topIncome.setAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, "amount"));
                    topIncome.setCustomer_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    topIncome.setCustomer_name(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));
                    listReceipts.add(topIncome);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (SQLException e) {
            new HandleTryCatchException(this.getActivity(), getActivity(), e);
        }
        return listReceipts;
    }

    /**
     * Finds the configured company's receipts for one customer that used one specific check,
     * matching check number, bank code and check_account exactly. Each argument is quoted as text,
     * so a null argument becomes the word null and does not match a NULL column. The amount fields
     * and total are left untouched.
     */
    public ArrayList<ReceivablesHeaderController> get(String customer_code, String check_number, String bank_code, String check_account) {
        ArrayList<ReceivablesHeaderController> ListHeader = new ArrayList<>();
        try {
            // Filters on check_account, while the returned controller's account is read from
            // check_bank_account. Both are written with the same value on save.
            String _SQLQuery = "SELECT b.bank_code,ri.*, c." + CustomersModel.getKeyCustomerName() + ", c." + CustomersModel.getKeyCustomerRnc() + ",  c." + CustomersModel.getKeyCustomerAddress() + ", c." + CustomersModel.getKeyCustomerPhone() + ", b." + BanksModel.getKeyBankName() + ", c." + CustomersModel.getKeyCustomerBalance() + ", c." + CustomersModel.getKeyCustomerEmail() + " FROM " + getTableReceivableHeader() + " ri INNER JOIN " + CustomersModel.getTableCustomers() + " c ON(ri." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + ") INNER JOIN " + SellersModel.getTableSellers() + " s ON(s." + getKeyCompanyId() + " = '" + deviceSettings.getDeviceSettingCompanyCxc() + "' AND ri." + getKeySellerCode() + " = s." + getKeySellerCode() + ") LEFT JOIN " + BanksModel.getTableBanks() + " b ON(b." + getKeyCompanyId() + " = '" + deviceSettings.getDeviceSettingCompanyCxc() + "' AND ri." + getKeyBankCode() + " = b." + getKeyBankCode() + " AND ri." + getKeyBankCode() + " IS NOT NULL ) WHERE TRIM(c." + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCxc() + "') AND ri." + getKeyCustomerCode() + " = '" + customer_code + "' AND ri." + getKeyCheckNumber() + " = '" + check_number + "' AND ri." + getKeyBankCode() + " = '" + bank_code + "' AND ri." + getKeyCheckAccount() + " = '" + check_account + "';";
            DatabaseManager dbManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dbManager.rawQuery(_SQLQuery);
            // Rows are mapped the same way as in getAll. There is no ORDER BY, so row order is
            // whatever SQLite returns.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ReceivablesHeaderController ReceivablesHeaderCtrl = new ReceivablesHeaderController();
                    ReceivablesHeaderCtrl.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    ReceivablesHeaderCtrl.setCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    ReceivablesHeaderCtrl.setReceiptIncomeCode(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReceiptIncomeCode()));
                    ReceivablesHeaderCtrl.setCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    ReceivablesHeaderCtrl.setSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    ReceivablesHeaderCtrl.setCustomerName(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));
                    ReceivablesHeaderCtrl.setCustomerAddress(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerAddress()));
                    ReceivablesHeaderCtrl.setCustomerRNC(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerRnc()));
                    ReceivablesHeaderCtrl.setCustomerPhone(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerPhone()));
                    ReceivablesHeaderCtrl.setReceiptIncomeDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyReceiptIncomeDate()));
                    ReceivablesHeaderCtrl.setReceiptIncomeAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyReceiptIncomeAmount()));
                    ReceivablesHeaderCtrl.setCashAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCashAmount()));
                    ReceivablesHeaderCtrl.setCheckAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCheckAmount()));
                    ReceivablesHeaderCtrl.setCheckAccount(ADGCursorGetString.getStringByColumnName(cursor, getKeyCheckBankAccount()));
                    ReceivablesHeaderCtrl.setCheckNumber(ADGCursorGetString.getStringByColumnName(cursor, getKeyCheckNumber()));
                    ReceivablesHeaderCtrl.setBankCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyBankCode()));
                    ReceivablesHeaderCtrl.setBankName(ADGCursorGetString.getStringByColumnName(cursor, BanksModel.getKeyBankName()));
                    ReceivablesHeaderCtrl.setReceiptIncomeStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    ReceivablesHeaderCtrl.setCollectorCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCollectorCode()));
                    ReceivablesHeaderCtrl.setFuturisticCheck(ADGCursorGetInt.getIntByColumnName(cursor, getKeyFuturisticCheck()));
                    ReceivablesHeaderCtrl.setFuturisticCheckDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyFuturisticCheckDate()));
                    ReceivablesHeaderCtrl.setPaymentNote(ADGCursorGetString.getStringByColumnName(cursor, getKeyPaymentNote()));
                    ReceivablesHeaderCtrl.setPrinted(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPrinted()));
                    ReceivablesHeaderCtrl.setReceiptIncomeReference(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReceiptIncomeReference()));
                    ReceivablesHeaderCtrl.setCustomerBalance(ADGCursorGetDouble.getDoubleByColumnName(cursor, CustomersModel.getKeyCustomerBalance()));
                    ReceivablesHeaderCtrl.setBankDepositId(ADGCursorGetInt.getIntByColumnName(cursor, getKeyBankDepositId()));
                    ReceivablesHeaderCtrl.setDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyDiscountAmount()));
                    ReceivablesHeaderCtrl.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLatitude()));
                    ReceivablesHeaderCtrl.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLongitude()));
                    ReceivablesHeaderCtrl.setCustomerEmail(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerEmail()));
                    ReceivablesHeaderCtrl.setStartDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyStartDate()));
                    ReceivablesHeaderCtrl.setEndDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyEndDate()));
                    ReceivablesHeaderCtrl.setTransferOrigin(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferOrigin()));
                    ReceivablesHeaderCtrl.setTransferAccount(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferAccount()));
                    ReceivablesHeaderCtrl.setTransferDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferDate()));
                    ReceivablesHeaderCtrl.setTransferReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferReference()));
                    ReceivablesHeaderCtrl.setTransferAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyTransferAmount()));
                    ReceivablesHeaderCtrl.setTransferVoucher(ADGCursorGetBlob.getBlobByColumnName(cursor, getKeyTransferVoucher()));
                    //ADD FINAL RECEIPT
                    ListHeader.add(ReceivablesHeaderCtrl);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (SQLException e) {
            new HandleTryCatchException(this.getActivity(), getActivity(), e);
        }
        return ListHeader;
    }

    /**
     * Lists the distinct days that still have receipts with bank_deposit_id 0, as controllers
     * holding only a receipt date. A non-empty fromDate limits the days to fromDate up to, but not
     * including, today. An empty string applies no date limit, so today and all earlier days are
     * included. fromDate must not be null, because isEmpty is called on it. No company, seller or
     * status filter is applied.
     */
    public ArrayList<ReceivablesHeaderController> getWithoutBankDeposit(String fromDate) {
        ArrayList<ReceivablesHeaderController> ListHeader = new ArrayList<>();
        try {
            // date() is aliased back to receipt_income_date so the reader below finds it under the
            // usual column name. Each row holds a day without its time part.
            String _SQLQuery = "SELECT date(ri." + getKeyReceiptIncomeDate() + ") " + getKeyReceiptIncomeDate() + " FROM " + getTableReceivableHeader() + " ri WHERE " + getKeyBankDepositId() + " = 0";
            if (!fromDate.isEmpty()) {
                _SQLQuery += " AND date(ri." + getKeyReceiptIncomeDate() + ") >= '" + fromDate + "' AND date(ri." + getKeyReceiptIncomeDate() + ") < '" + DateTime.getDate() + "'";
            }
            // Grouping on the day collapses many receipts into one row per day.
            _SQLQuery += " GROUP BY date(ri." + getKeyReceiptIncomeDate() + ")";
            DatabaseManager dbManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dbManager.rawQuery(_SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Only the receipt date is filled; every other controller field keeps its
                    // default.
                    ReceivablesHeaderController ReceivablesHeaderCtrl = new ReceivablesHeaderController();
                    ReceivablesHeaderCtrl.setReceiptIncomeDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyReceiptIncomeDate()));
                    //ADD FINAL RECEIPT
                    ListHeader.add(ReceivablesHeaderCtrl);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (SQLException e) {
            new HandleTryCatchException(this.getActivity(), getActivity(), e);
        }
        return ListHeader;
    }

    /**
     * Works like the one-argument version but adds an inclusive end date and a payment filter. The
     * date range applies only when both bounds are non-null and non-empty; otherwise every
     * undeposited day is returned, today included. payment_method 1 keeps cash-only receipts (cash
     * above 0, check 0), 2 keeps check-only receipts, and any other value adds no payment filter.
     * Transfer amounts are never tested, and a receipt with 100 cash and 50 check passes neither 1
     * nor 2.
     */
    public ArrayList<ReceivablesHeaderController> getWithoutBankDeposit(String from_date, String to_date, int payment_method) {
        ArrayList<ReceivablesHeaderController> ListHeader = new ArrayList<>();
        try {
            String _SQLQuery = "SELECT date(ri." + getKeyReceiptIncomeDate() + ") " + getKeyReceiptIncomeDate() + " FROM " + getTableReceivableHeader() + " ri WHERE " + getKeyBankDepositId() + " = 0";
            if (from_date != null && !from_date.isEmpty() && to_date != null && !to_date.isEmpty()) {
                // <= makes to_date inclusive, unlike the "< today" bound of the other overload.
                _SQLQuery = _SQLQuery + " AND date(ri." + getKeyReceiptIncomeDate() + ") >= '" + from_date + "' AND date(ri." + getKeyReceiptIncomeDate() + ") <= '" + to_date + "'";
            }
            if (payment_method == 1) {
                _SQLQuery = _SQLQuery + " AND ri." + getKeyCashAmount() + " > 0 AND " + getKeyCheckAmount() + " = 0";
            } else if (payment_method == 2) {
                _SQLQuery = _SQLQuery + " AND ri." + getKeyCheckAmount() + " > 0 AND " + getKeyCashAmount() + " = 0";
            }
            _SQLQuery += " GROUP BY date(ri." + getKeyReceiptIncomeDate() + ")";
            DatabaseManager dbManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dbManager.rawQuery(_SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ReceivablesHeaderController ReceivablesHeaderCtrl = new ReceivablesHeaderController();
                    ReceivablesHeaderCtrl.setReceiptIncomeDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyReceiptIncomeDate()));
                    //ADD FINAL RECEIPT
                    ListHeader.add(ReceivablesHeaderCtrl);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (SQLException e) {
            new HandleTryCatchException(this.getActivity(), getActivity(), e);
        }
        return ListHeader;
    }

    /**
     * Reads every header of the configured company with customer and bank data, whatever its
     * status, with optional inclusive bounds on the receipt day. Each bound is applied on its own,
     * so a null or empty one leaves that side open. There is no ORDER BY. This is the only reader
     * that fills _ReceivablesAmountFuturisticCheck, moving future-dated check amounts out of the
     * check total.
     */
    public ArrayList<ReceivablesHeaderController> getAll(String fromDate, String toDate) {
        double ReceivablesTotalAmount = 0;
        _ReceivablesAmountCash = 0;
        _ReceivablesAmountCheck = 0;
        _ReceivablesAmountFuturisticCheck = 0;
        _ReceivablesAmountTransfer = 0;
        ArrayList<ReceivablesHeaderController> ListHeader = new ArrayList<>();
        try {
            // Same joins and company filter as getAll(String, boolean, boolean), without its
            // status filter.
            String _SQLQuery = "SELECT b.bank_code,ri.*, c." + CustomersModel.getKeyCustomerName() + ", c." + CustomersModel.getKeyCustomerRnc() + ", c." + CustomersModel.getKeyCustomerAddress() + ", c." + CustomersModel.getKeyCustomerPhone() + ", b." + BanksModel.getKeyBankName() + ", c." + CustomersModel.getKeyCustomerBalance() + ", c." + CustomersModel.getKeyCustomerEmail() + " FROM " + getTableReceivableHeader() + " ri INNER JOIN " + CustomersModel.getTableCustomers() + " c ON(ri." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + ") INNER JOIN " + SellersModel.getTableSellers() + " s ON(s." + getKeyCompanyId() + " = '" + deviceSettings.getDeviceSettingCompanyCxc() + "' AND ri." + getKeySellerCode() + " = s." + getKeySellerCode() + ") LEFT JOIN " + BanksModel.getTableBanks() + " b ON(b." + getKeyCompanyId() + " = '" + deviceSettings.getDeviceSettingCompanyCxc() + "' AND ri." + getKeyBankCode() + " = b." + getKeyBankCode() + " AND ri." + getKeyBankCode() + " IS NOT NULL ) WHERE TRIM(c." + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCxc() + "')";
            if (fromDate != null && !fromDate.isEmpty()) {
                _SQLQuery = _SQLQuery + " AND date(ri." + getKeyReceiptIncomeDate() + ") >= '" + fromDate + "'";
            }
            if (toDate != null && !toDate.isEmpty()) {
                _SQLQuery = _SQLQuery + " AND date(ri." + getKeyReceiptIncomeDate() + ") <= '" + toDate + "'";
            }
            DatabaseManager dbManager = new DatabaseManager(this.getActivity(), getDbHandler());
            Cursor cursor = dbManager.rawQuery(_SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ReceivablesHeaderController ReceivablesHeaderCtrl = new ReceivablesHeaderController();
                    ReceivablesHeaderCtrl.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    ReceivablesHeaderCtrl.setCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    ReceivablesHeaderCtrl.setReceiptIncomeCode(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReceiptIncomeCode()));
                    ReceivablesHeaderCtrl.setCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    ReceivablesHeaderCtrl.setSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    ReceivablesHeaderCtrl.setCustomerName(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));
                    ReceivablesHeaderCtrl.setCustomerAddress(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerAddress()));
                    ReceivablesHeaderCtrl.setCustomerRNC(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerRnc()));
                    ReceivablesHeaderCtrl.setCustomerPhone(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerPhone()));
                    ReceivablesHeaderCtrl.setReceiptIncomeDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyReceiptIncomeDate()));
                    ReceivablesHeaderCtrl.setReceiptIncomeAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyReceiptIncomeAmount()));
                    ReceivablesHeaderCtrl.setCashAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCashAmount()));
                    ReceivablesHeaderCtrl.setCheckAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCheckAmount()));
                    ReceivablesHeaderCtrl.setCheckAccount(ADGCursorGetString.getStringByColumnName(cursor, getKeyCheckBankAccount()));
                    ReceivablesHeaderCtrl.setCheckNumber(ADGCursorGetString.getStringByColumnName(cursor, getKeyCheckNumber()));
                    ReceivablesHeaderCtrl.setBankCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyBankCode()));
                    ReceivablesHeaderCtrl.setBankName(ADGCursorGetString.getStringByColumnName(cursor, BanksModel.getKeyBankName()));
                    ReceivablesHeaderCtrl.setReceiptIncomeStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    ReceivablesHeaderCtrl.setCollectorCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCollectorCode()));
                    ReceivablesHeaderCtrl.setFuturisticCheck(ADGCursorGetInt.getIntByColumnName(cursor, getKeyFuturisticCheck()));
                    ReceivablesHeaderCtrl.setFuturisticCheckDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyFuturisticCheckDate()));
                    ReceivablesHeaderCtrl.setPaymentNote(ADGCursorGetString.getStringByColumnName(cursor, getKeyPaymentNote()));
                    ReceivablesHeaderCtrl.setPrinted(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPrinted()));
                    ReceivablesHeaderCtrl.setReceiptIncomeReference(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReceiptIncomeReference()));
                    ReceivablesHeaderCtrl.setCustomerBalance(ADGCursorGetDouble.getDoubleByColumnName(cursor, CustomersModel.getKeyCustomerBalance()));
                    ReceivablesHeaderCtrl.setBankDepositId(ADGCursorGetInt.getIntByColumnName(cursor, getKeyBankDepositId()));
                    ReceivablesHeaderCtrl.setDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyDiscountAmount()));
                    ReceivablesHeaderCtrl.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLatitude()));
                    ReceivablesHeaderCtrl.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLongitude()));
                    ReceivablesHeaderCtrl.setCustomerEmail(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerEmail()));
                    ReceivablesHeaderCtrl.setStartDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyStartDate()));
                    ReceivablesHeaderCtrl.setEndDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyEndDate()));
                    ReceivablesHeaderCtrl.setTransferOrigin(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferOrigin()));
                    ReceivablesHeaderCtrl.setTransferAccount(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferAccount()));
                    ReceivablesHeaderCtrl.setTransferDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferDate()));
                    ReceivablesHeaderCtrl.setTransferReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferReference()));
                    ReceivablesHeaderCtrl.setTransferAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyTransferAmount()));
                    ReceivablesHeaderCtrl.setTransferVoucher(ADGCursorGetBlob.getBlobByColumnName(cursor, getKeyTransferVoucher()));

                    //AMOUNTS
                    ReceivablesTotalAmount += (ReceivablesHeaderCtrl.getCashAmount() + ReceivablesHeaderCtrl.getCheckAmount() + ReceivablesHeaderCtrl.getTransferAmount());
                    // Cash and transfer go straight to their fields. The grand total above still
                    // counts every check, future-dated or not.
                    _ReceivablesAmountCash += ReceivablesHeaderCtrl.getCashAmount();
                    _ReceivablesAmountTransfer += ReceivablesHeaderCtrl.getTransferAmount();
                    //FUTURISTIC CHECKS
                    if(ReceivablesHeaderCtrl.getFuturisticCheck() == 0){
                        _ReceivablesAmountCheck += ReceivablesHeaderCtrl.getCheckAmount();
                    }else{
                        _ReceivablesAmountFuturisticCheck += ReceivablesHeaderCtrl.getCheckAmount();
                    }
                    //ADD FINAL RECEIPT
                    ListHeader.add(ReceivablesHeaderCtrl);
                    cursor.moveToNext();
                }
                set_TotalAmount(ReceivablesTotalAmount);
                cursor.close();
            }
        } catch (SQLException e) {
            // The message is shown before the exception goes to HandleTryCatchException. Rows read
            // before the failure are still returned.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), getActivity(), e);
        }
        return ListHeader;
    }

    /**
     * Reads the company's headers that carry one bank_deposit_id, using the same joins as getAll.
     * That id is either 0, for receipts not yet deposited, or the id written by setBankDeposit.
     * Dates apply only when both are given and are inclusive. payment_method 1 and 2 select
     * cash-only and check-only receipts as in getWithoutBankDeposit. The cash, check and transfer
     * totals are refilled, but the future-dated one is not touched.
     */
    public ArrayList<ReceivablesHeaderController> getForBankDeposit(String from_date, String to_date, int bank_deposit_id, int payment_method) {
        double ReceivablesTotalAmount = 0;
        _ReceivablesAmountCash = 0;
        _ReceivablesAmountCheck = 0;
        _ReceivablesAmountTransfer = 0;
        ArrayList<ReceivablesHeaderController> receivablesHeaders = new ArrayList<>();
        try {
            String _SQLQuery = "SELECT b.bank_code,ri.*, c." + CustomersModel.getKeyCustomerName() + ", c." + CustomersModel.getKeyCustomerRnc() + ", c." + CustomersModel.getKeyCustomerAddress() + ", c." + CustomersModel.getKeyCustomerPhone() + ", b." + BanksModel.getKeyBankName() + ", c." + CustomersModel.getKeyCustomerBalance() + ", c." + CustomersModel.getKeyCustomerEmail() + " FROM " + getTableReceivableHeader() + " ri INNER JOIN " + CustomersModel.getTableCustomers() + " c ON(ri." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + ") INNER JOIN " + SellersModel.getTableSellers() + " s ON(s." + getKeyCompanyId() + " = '" + deviceSettings.getDeviceSettingCompanyCxc() + "' AND ri." + getKeySellerCode() + " = s." + getKeySellerCode() + ") LEFT JOIN " + BanksModel.getTableBanks() + " b ON(b." + getKeyCompanyId() + " = '" + deviceSettings.getDeviceSettingCompanyCxc() + "' AND ri." + getKeyBankCode() + " = b." + getKeyBankCode() + " AND ri." + getKeyBankCode() + " IS NOT NULL ) WHERE TRIM(c." + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCxc() + "')";
            if (from_date != null && !from_date.isEmpty() && to_date != null && !to_date.isEmpty()) {
                _SQLQuery = _SQLQuery + " AND date(ri." + getKeyReceiptIncomeDate() + ") >= '" + from_date + "' AND date(ri." + getKeyReceiptIncomeDate() + ") <= '" + to_date + "'";
            }
            // Always applied, so passing 0 selects receipts still waiting for a deposit.
            _SQLQuery = _SQLQuery + " AND " + getKeyBankDepositId() + " = " + String.valueOf(bank_deposit_id);
            if (payment_method == 1) {
                _SQLQuery = _SQLQuery + " AND ri." + getKeyCashAmount() + " > 0 AND " + getKeyCheckAmount() + " = 0";
            } else if (payment_method == 2) {
                _SQLQuery = _SQLQuery + " AND ri." + getKeyCheckAmount() + " > 0 AND " + getKeyCashAmount() + " = 0";
            }
            // Sorted as text by the stored receipt date, earliest first.
            _SQLQuery += " ORDER BY ri." + getKeyReceiptIncomeDate() + " ASC;";
            DatabaseManager dbManager = new DatabaseManager(this.getActivity(), getDbHandler());
            Cursor cursor = dbManager.rawQuery(_SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ReceivablesHeaderController ReceivablesHeaderCtrl = new ReceivablesHeaderController();
                    ReceivablesHeaderCtrl.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    ReceivablesHeaderCtrl.setCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    ReceivablesHeaderCtrl.setReceiptIncomeCode(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReceiptIncomeCode()));
                    ReceivablesHeaderCtrl.setCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    ReceivablesHeaderCtrl.setSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    ReceivablesHeaderCtrl.setCustomerName(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));
                    ReceivablesHeaderCtrl.setCustomerAddress(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerAddress()));
                    ReceivablesHeaderCtrl.setCustomerRNC(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerRnc()));
                    ReceivablesHeaderCtrl.setCustomerPhone(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerPhone()));
                    ReceivablesHeaderCtrl.setReceiptIncomeDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyReceiptIncomeDate()));
                    ReceivablesHeaderCtrl.setReceiptIncomeAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyReceiptIncomeAmount()));
                    ReceivablesHeaderCtrl.setCashAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCashAmount()));
                    ReceivablesHeaderCtrl.setCheckAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCheckAmount()));
                    ReceivablesHeaderCtrl.setCheckAccount(ADGCursorGetString.getStringByColumnName(cursor, getKeyCheckBankAccount()));
                    ReceivablesHeaderCtrl.setCheckNumber(ADGCursorGetString.getStringByColumnName(cursor, getKeyCheckNumber()));
                    ReceivablesHeaderCtrl.setBankCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyBankCode()));
                    ReceivablesHeaderCtrl.setBankName(ADGCursorGetString.getStringByColumnName(cursor, BanksModel.getKeyBankName()));
                    ReceivablesHeaderCtrl.setReceiptIncomeStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    ReceivablesHeaderCtrl.setCollectorCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCollectorCode()));
                    ReceivablesHeaderCtrl.setFuturisticCheck(ADGCursorGetInt.getIntByColumnName(cursor, getKeyFuturisticCheck()));
                    ReceivablesHeaderCtrl.setFuturisticCheckDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyFuturisticCheckDate()));
                    ReceivablesHeaderCtrl.setPaymentNote(ADGCursorGetString.getStringByColumnName(cursor, getKeyPaymentNote()));
                    ReceivablesHeaderCtrl.setPrinted(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPrinted()));
                    ReceivablesHeaderCtrl.setReceiptIncomeReference(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReceiptIncomeReference()));
                    ReceivablesHeaderCtrl.setCustomerBalance(ADGCursorGetDouble.getDoubleByColumnName(cursor, CustomersModel.getKeyCustomerBalance()));
                    ReceivablesHeaderCtrl.setBankDepositId(ADGCursorGetInt.getIntByColumnName(cursor, getKeyBankDepositId()));
                    ReceivablesHeaderCtrl.setDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyDiscountAmount()));
                    ReceivablesHeaderCtrl.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLatitude()));
                    ReceivablesHeaderCtrl.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLongitude()));
                    ReceivablesHeaderCtrl.setCustomerEmail(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerEmail()));
                    ReceivablesHeaderCtrl.setStartDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyStartDate()));
                    ReceivablesHeaderCtrl.setEndDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyEndDate()));
                    ReceivablesHeaderCtrl.setTransferOrigin(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferOrigin()));
                    ReceivablesHeaderCtrl.setTransferAccount(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferAccount()));
                    ReceivablesHeaderCtrl.setTransferDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferDate()));
                    ReceivablesHeaderCtrl.setTransferReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferReference()));
                    ReceivablesHeaderCtrl.setTransferAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyTransferAmount()));
                    ReceivablesHeaderCtrl.setTransferVoucher(ADGCursorGetBlob.getBlobByColumnName(cursor, getKeyTransferVoucher()));
                    //AMOUNTS
                    ReceivablesTotalAmount += (ReceivablesHeaderCtrl.getCashAmount() + ReceivablesHeaderCtrl.getCheckAmount() + ReceivablesHeaderCtrl.getTransferAmount());
                    // Checks are not split by the future-dated flag here; every check amount goes
                    // to _ReceivablesAmountCheck.
                    _ReceivablesAmountCash += ReceivablesHeaderCtrl.getCashAmount();
                    _ReceivablesAmountCheck += ReceivablesHeaderCtrl.getCheckAmount();
                    _ReceivablesAmountTransfer += ReceivablesHeaderCtrl.getTransferAmount();
                    //ADD FINAL RECEIPT
                    receivablesHeaders.add(ReceivablesHeaderCtrl);
                    cursor.moveToNext();
                }
                // Reached only when rows were found; otherwise the earlier total stays.
                set_TotalAmount(ReceivablesTotalAmount);
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), getActivity(), e);
        }
        return receivablesHeaders;
    }

    /**
     * Same as the four-argument getForBankDeposit without the date and payment filters or the
     * ORDER BY. It returns all of the company's headers tied to one bank_deposit_id and refills
     * the same totals.
     */
    public ArrayList<ReceivablesHeaderController> getForBankDeposit(int bank_deposit_id) {
        double ReceivablesTotalAmount = 0;
        _ReceivablesAmountCash = 0;
        _ReceivablesAmountCheck = 0;
        _ReceivablesAmountTransfer = 0;
        ArrayList<ReceivablesHeaderController> receivablesHeaders = new ArrayList<>();
        try {
            String _SQLQuery = "SELECT b.bank_code,ri.*, c." + CustomersModel.getKeyCustomerName() + ", c." + CustomersModel.getKeyCustomerRnc() + ", c." + CustomersModel.getKeyCustomerAddress() + ", c." + CustomersModel.getKeyCustomerPhone() + ", b." + BanksModel.getKeyBankName() + ", c." + CustomersModel.getKeyCustomerBalance() + ", c." + CustomersModel.getKeyCustomerEmail() + " FROM " + getTableReceivableHeader() + " ri INNER JOIN " + CustomersModel.getTableCustomers() + " c ON(ri." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + ") INNER JOIN " + SellersModel.getTableSellers() + " s ON(s." + getKeyCompanyId() + " = '" + deviceSettings.getDeviceSettingCompanyCxc() + "' AND ri." + getKeySellerCode() + " = s." + getKeySellerCode() + ") LEFT JOIN " + BanksModel.getTableBanks() + " b ON(b." + getKeyCompanyId() + " = '" + deviceSettings.getDeviceSettingCompanyCxc() + "' AND ri." + getKeyBankCode() + " = b." + getKeyBankCode() + " AND ri." + getKeyBankCode() + " IS NOT NULL ) WHERE TRIM(c." + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCxc() + "') AND " + getKeyBankDepositId() + " = " + String.valueOf(bank_deposit_id);
            DatabaseManager dbManager = new DatabaseManager(this.getActivity(), getDbHandler());
            Cursor cursor = dbManager.rawQuery(_SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ReceivablesHeaderController ReceivablesHeaderCtrl = new ReceivablesHeaderController();
                    ReceivablesHeaderCtrl.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    ReceivablesHeaderCtrl.setCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    ReceivablesHeaderCtrl.setReceiptIncomeCode(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReceiptIncomeCode()));
                    ReceivablesHeaderCtrl.setCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    ReceivablesHeaderCtrl.setSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    ReceivablesHeaderCtrl.setCustomerName(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));
                    ReceivablesHeaderCtrl.setCustomerAddress(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerAddress()));
                    ReceivablesHeaderCtrl.setCustomerRNC(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerRnc()));
                    ReceivablesHeaderCtrl.setCustomerPhone(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerPhone()));
                    ReceivablesHeaderCtrl.setReceiptIncomeDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyReceiptIncomeDate()));
                    ReceivablesHeaderCtrl.setReceiptIncomeAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyReceiptIncomeAmount()));
                    ReceivablesHeaderCtrl.setCashAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCashAmount()));
                    ReceivablesHeaderCtrl.setCheckAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCheckAmount()));
                    ReceivablesHeaderCtrl.setCheckAccount(ADGCursorGetString.getStringByColumnName(cursor, getKeyCheckBankAccount()));
                    ReceivablesHeaderCtrl.setCheckNumber(ADGCursorGetString.getStringByColumnName(cursor, getKeyCheckNumber()));
                    ReceivablesHeaderCtrl.setBankCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyBankCode()));
                    ReceivablesHeaderCtrl.setBankName(ADGCursorGetString.getStringByColumnName(cursor, BanksModel.getKeyBankName()));
                    ReceivablesHeaderCtrl.setReceiptIncomeStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    ReceivablesHeaderCtrl.setCollectorCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCollectorCode()));
                    ReceivablesHeaderCtrl.setFuturisticCheck(ADGCursorGetInt.getIntByColumnName(cursor, getKeyFuturisticCheck()));
                    ReceivablesHeaderCtrl.setFuturisticCheckDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyFuturisticCheckDate()));
                    ReceivablesHeaderCtrl.setPaymentNote(ADGCursorGetString.getStringByColumnName(cursor, getKeyPaymentNote()));
                    ReceivablesHeaderCtrl.setPrinted(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPrinted()));
                    ReceivablesHeaderCtrl.setReceiptIncomeReference(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReceiptIncomeReference()));
                    ReceivablesHeaderCtrl.setCustomerBalance(ADGCursorGetDouble.getDoubleByColumnName(cursor, CustomersModel.getKeyCustomerBalance()));
                    ReceivablesHeaderCtrl.setBankDepositId(ADGCursorGetInt.getIntByColumnName(cursor, getKeyBankDepositId()));
                    ReceivablesHeaderCtrl.setDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyDiscountAmount()));
                    ReceivablesHeaderCtrl.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLatitude()));
                    ReceivablesHeaderCtrl.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyLongitude()));
                    ReceivablesHeaderCtrl.setCustomerEmail(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerEmail()));
                    ReceivablesHeaderCtrl.setStartDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyStartDate()));
                    ReceivablesHeaderCtrl.setEndDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyEndDate()));
                    ReceivablesHeaderCtrl.setTransferOrigin(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferOrigin()));
                    ReceivablesHeaderCtrl.setTransferAccount(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferAccount()));
                    ReceivablesHeaderCtrl.setTransferDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferDate()));
                    ReceivablesHeaderCtrl.setTransferReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyTransferReference()));
                    ReceivablesHeaderCtrl.setTransferAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyTransferAmount()));
                    ReceivablesHeaderCtrl.setTransferVoucher(ADGCursorGetBlob.getBlobByColumnName(cursor, getKeyTransferVoucher()));
                    //AMOUNTS
                    ReceivablesTotalAmount += (ReceivablesHeaderCtrl.getCashAmount() + ReceivablesHeaderCtrl.getCheckAmount() + ReceivablesHeaderCtrl.getTransferAmount());
                    // Same accumulation as the four-argument version; checks are not split by the
                    // future-dated flag.
                    _ReceivablesAmountCash += ReceivablesHeaderCtrl.getCashAmount();
                    _ReceivablesAmountCheck += ReceivablesHeaderCtrl.getCheckAmount();
                    _ReceivablesAmountTransfer += ReceivablesHeaderCtrl.getTransferAmount();
                    //ADD FINAL RECEIPT
                    receivablesHeaders.add(ReceivablesHeaderCtrl);
                    cursor.moveToNext();
                }
                set_TotalAmount(ReceivablesTotalAmount);
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), getActivity(), e);
        }
        return receivablesHeaders;
    }

    /**
     * Counts receipts written by the configured seller for customers of the configured company
     * whose day id equals _DayID and whose receipt date starts with _Date. A non-null
     * Effectiveness narrows the count to that controller's customer. A non-empty _RoutesID narrows
     * it to customers on those routes. Returns 0 when nothing matches or an SQLException is
     * caught.
     */
    public long getCountByDate(String _Date, EffectivenessController Effectiveness, String _DayID, ArrayList<String> _RoutesID) {
        long Count = 0;
        try {
            DatabaseManager dbManager = new DatabaseManager(this.getActivity(), getDbHandler());
            // LIKE with a trailing % matches any stored value that begins with _Date. A day-only
            // _Date therefore counts every time on that day, and an empty _Date matches all dates.
            // The customers table is named here as literal text rather than through
            // CustomersModel.
            String _SQLQuery = "SELECT COUNT(*) FROM " + getTableReceivableHeader() + " o INNER JOIN table_customers c ON o." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + " WHERE o." + getKeySellerCode() + " = '" + deviceSettings.getDeviceSettingSellerCode() + "' AND c." + getKeyCompanyId() + " = '" + deviceSettings.getDeviceSettingCompanyCxc() + "' AND o." + getKeyReceiptIncomeDate() + " LIKE '" + _Date + "%' AND c." + getKeyDayId() + " = '" + _DayID + "'";
            if (Effectiveness != null) {
                _SQLQuery += " AND o." + getKeyCustomerCode() + " = '" + Effectiveness.getCustomer_code() + "'";
            }
            if (_RoutesID != null && !_RoutesID.isEmpty()) {
                // getCodesString must return the parenthesised list that IN requires, or this SQL
                // does not parse.
                _SQLQuery += " AND c." + getKeyRouteCode() + " IN " + getCodesString(_RoutesID);
            }
            Cursor cursor = dbManager.rawQuery(_SQLQuery);
            if (cursor != null) {
                // COUNT(*) yields one row. The moveToFirst test guards the read, and Count stays 0
                // if it returns false.
                if (cursor.moveToFirst()) {
                    Count = cursor.getLong(0);
                }
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), getActivity(), e);
        }
        return Count;
    }

    /**
     * Counts rows by loading the whole table into a cursor and taking its size.
     * createNewReceivableHeader treats a result of 0 or less as an empty table when seeding the
     * first receipt code. Any SQLException also yields 0.
     */
    public long getCount() {
        long Count = 0;
        try {
            DatabaseManager dbManager = new DatabaseManager(this.getActivity(), getDbHandler());
            // No selection and no arguments, so every row of the table is counted.
            Cursor cursor = dbManager.query(getTableReceivableHeader(), null, null, null);
            if (cursor != null) {
                Count = cursor.getCount();
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), getActivity(), e);
        }
        return Count;
    }

    /**
     * Looks up one receipt code through getAll with _synchronized true, so status is ignored. The
     * list is empty when the code is absent or the joins drop the row. As a side effect it resets
     * and refills the amount fields.
     */
    public ArrayList<ReceivablesHeaderController> getReceiptIncome(int _ReceiptIncomeCode) {
        return getAll(" AND ri." + getKeyReceiptIncomeCode() + " = " + _ReceiptIncomeCode, true, false);
    }

    /**
     * Returns the first row of the same lookup, or null when there is none. getAll never returns
     * null, so the null test only matters for the empty case.
     */
    public ReceivablesHeaderController getReceipt(int _ReceiptCode) {
        ArrayList<ReceivablesHeaderController> list = getAll(" AND ri." + getKeyReceiptIncomeCode() + " = " + _ReceiptCode, true, false);
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * True when at least one status-0 receipt of the configured company survives the customer and
     * seller joins.
     */
    public boolean unsynchronized() {
        return getAll(null, false, false).size() > 0;
    }

    /**
     * The same test limited to receipts whose stored date, compared as text, sorts before
     * DateTime.getDate(). When both use the same day format, a date-time stamped today compares
     * greater than today's bare date and is left out.
     */
    public boolean unsyncBeforeToday() {
        return getAll(" AND ri." + getKeyReceiptIncomeDate() + " < '" + DateTime.getDate() + "'", false, false).size() > 0;
    }

    /**
     * With _synchronized true, getAll adds no status filter. This therefore returns true when any
     * joined receipt of the company exists, synchronized or not.
     */
    public boolean Synchronized() {
        return getAll(null, true, false).size() > 0;
    }

    /**
     * Empties the header table and then, through ReceivableDetailsModel, the detail table. It
     * returns the deleted-header count DatabaseManager reports. An SQLException during the header
     * delete skips the detail delete.
     */
    public long deleteAll() {
        long record = 0;
        try {
            DatabaseManager dbManager = new DatabaseManager(this.getActivity(), getDbHandler());
            record = dbManager.delete(getTableReceivableHeader(), null, null);
            ReceivableDetailsModel _ReceivableDetails = new ReceivableDetailsModel(getActivity(), deviceSettings);
            _ReceivableDetails.deleteAll();
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), getActivity(), e);
        }
        return record;
    }

    /**
     * Marks rows as synchronized from a JSON array whose objects hold company id, receipt income
     * code and receipt income reference under the column names used here. Each matching row gets
     * that reference and status 1, which takes it out of the unsynchronized readers. Only the last
     * update's result is returned, and an empty array returns 0. A missing key throws
     * JSONException and stops the loop, leaving earlier rows updated. SQLException is not caught
     * here.
     */
    public long markReceiptIncomeAsSynchronized(JSONArray jsonArray) {
        long inserted_id = 0;
        try {
            DatabaseManager dbManager = new DatabaseManager(getActivity(), getDbHandler());
            for (int x = 0; x < jsonArray.length(); x++) {
                // Each element must be a JSONObject. Anything else fails the cast with a
                // ClassCastException, which is not caught.
                JSONObject JsonObject = (JSONObject) jsonArray.get(x);
                ContentValues values = new ContentValues();
                // getString passes the reference as text. The INTEGER column's affinity stores
                // numeric text as an integer.
                values.put(getKeyReceiptIncomeReference(), JsonObject.getString(getKeyReceiptIncomeReference()));
                values.put(getKeyStatus(), 1);
                // Both company and code must match, so an entry for another company leaves this
                // table unchanged.
                inserted_id = dbManager.update(getTableReceivableHeader(), values,
                        getKeyCompanyId() + " = ? AND " + getKeyReceiptIncomeCode() + " = ?",
                        new String[]{JsonObject.getString(getKeyCompanyId()), JsonObject.getString(getKeyReceiptIncomeCode())});
            }
        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Writes the printed flag for the controller's receipt code and returns true when at least one
     * row was updated. It returns false when no row has that code or an SQLException is caught.
     */
    public boolean setPrinted(ReceivablesHeaderController receivablesHeaderController, int printed) {
        ContentValues values = new ContentValues();
        values.put(getKeyPrinted(), printed);
        boolean sent = false;
        try {
            DatabaseManager dbManager = new DatabaseManager(this.getActivity(), getDbHandler());
             return dbManager.update(getTableReceivableHeader(), values,
                    getKeyReceiptIncomeCode() + " = ?",
                    new String[]{String.valueOf(receivablesHeaderController.getReceiptIncomeCode())}) > 0;
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), getActivity(), e);
        }
        return sent;
    }

    /**
     * Assigns one bank deposit id to each listed receipt, one update per receipt code, reusing the
     * same values object; update results are not checked. An SQLException stops the remaining
     * updates but keeps those already made. Passing 0 makes the receipts count as undeposited
     * again for getWithoutBankDeposit and getForBankDeposit.
     */
    public void setBankDeposit(ArrayList<ReceivablesHeaderController> receivablesHeaderControllerArrayList, long bankDepositId) {
        ContentValues values = new ContentValues();
        values.put(getKeyBankDepositId(), bankDepositId);
        try {
            DatabaseManager dbManager = new DatabaseManager(this.getActivity(), getDbHandler());
            for (ReceivablesHeaderController ReceivablesHeaderCtrl : receivablesHeaderControllerArrayList) {
                dbManager.update(getTableReceivableHeader(), values, getKeyReceiptIncomeCode() + " =?", new String[]{String.valueOf(ReceivablesHeaderCtrl.getReceiptIncomeCode())});
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), getActivity(), e);
        }
    }

}
