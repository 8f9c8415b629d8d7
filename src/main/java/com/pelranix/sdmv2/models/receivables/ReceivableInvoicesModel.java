/*
 * Keeps a local table of open receivable invoices and the payment each one is set to receive.
 * create loads JSON batches into the table. The list readers turn rows for one customer into
 * ReceivableInvoicesController objects. They keep only rows with a positive balance, limited to
 * the device's company and, when the settings say so, to the device's seller. The update methods
 * write back selection flags, payment and discount amounts, and the reduced balance. The static
 * debt and discount totals are filled in as a side effect of each list read, so
 * getTotalAmountOfDebt and getTotalDiscount only mean something after a read for the customer in
 * question.
 */
package com.pelranix.sdmv2.models.receivables;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.libs.ADGMath;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table model for receivable invoices. Column-name getters that are not declared here, such as the
 * company, invoice, cost-center, payment, customer, selected and payment-amount keys, are
 * inherited from CommonModel.
 */
public class ReceivableInvoicesModel extends CommonModel {

    /**
     * Supplies the CxC company code used in the customer join and the seller code used by the
     * seller filter, and is handed on to the CustomersModel and SettingsModel each reader creates.
     */
    private final DeviceSettingsController deviceSettings;
    private static final String TABLE_RECEIVABLE_INVOICES = "table_receivable_invoices";
    private static final String KEY_INVOICE_DATE = "invoice_date";
    private static final String KEY_INVOICE_AMOUNT = "invoice_amount";
    private static final String KEY_INVOICE_BALANCE = "invoice_balance";
    private static final String KEY_INVOICE_EXPIRATION_DATE = "invoice_expiration_date";
    private static final String KEY_SELLER_CODE = "seller_code";
    private static final String KEY_FUTURISTIC_CHECK = "futuristic_check";
    private static final String KEY_PENDING_AMOUNT = "pending_amount";
    private static final String KEY_DISCOUNT_AMOUNT = "discount_amount";
    private static final String KEY_DISCOUNT_PERCENT = "discount_percent";
    private static final String KEY_CREDIT_NOTE_AMOUNT = "credit_note_amount";
    /**
     * Static, so every instance of this model shares one running total; each list read overwrites
     * it, and a later read for another customer replaces the figure an earlier caller may still
     * expect.
     */
    private static double TotalAmountOfDebt = 0.0;
    /**
     * Shared across instances in the same way as the debt total; only the list readers write it,
     * through setTotalDiscount.
     */
    private static double TotalDiscount = 0.0;

    /**
     * invoice_id is the autoincrement key that the payment-amount updates match on, while
     * selection and balance updates match on the five text code columns instead. Amounts are REAL
     * columns, and selected and futuristic_check are integer flags.
     */
    private static final String CREATE_TABLE_RECEIVABLE_INVOICES = "CREATE TABLE "
            + getTableReceivableInvoices() + "("
            + getKeyInvoiceId() + " INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT 1,"
            + getKeyCompanyId() + " TEXT,"
            + getKeyInvoiceCode() + " TEXT,"
            + getKeyCostCenterCode() + " TEXT,"
            + getKeyPaymentCode() + " TEXT,"
            + getKeyCustomerCode() + " TEXT,"
            + getKeyInvoiceDate() + " DATE,"
            + getKeyInvoiceExpirationDate() + " DATE,"
            + getKeyInvoiceAmount() + " REAL,"
            + getKeyInvoiceBalance() + " REAL,"
            + getKeyPaymentAmount() + " REAL,"
            + getKeySelected() + " INTEGER,"
            + getKeySellerCode() + " TEXT,"
            + getKeyFuturisticCheck() + " INTEGER,"
            + getKeyPendingAmount() + " REAL,"
            + getKeyDiscountAmount() + " REAL,"
            + getKeyDiscountPercent() + " REAL,"
            + getKeyCreditNoteAmount() + " REAL"
            + ")";

    /**
     * Keeps the device settings for later SQL filters; the Activity goes to CommonModel, which
     * provides the activity, database handler and error display used throughout.
     */
    public ReceivableInvoicesModel(Activity _activity,
                                   DeviceSettingsController _deviceSettings) {
        super(_activity);
        deviceSettings = _deviceSettings;
    }

    public static String getTableReceivableInvoices() {
        return TABLE_RECEIVABLE_INVOICES;
    }

    static String getKeyInvoiceDate() {
        return KEY_INVOICE_DATE;
    }

    public static String getKeyInvoiceAmount() {
        return KEY_INVOICE_AMOUNT;
    }

    public static String getKeyInvoiceBalance() {
        return KEY_INVOICE_BALANCE;
    }

    public static String getCreateTableReceivableInvoices() {
        return CREATE_TABLE_RECEIVABLE_INVOICES;
    }

    /**
     * Returns the static debt total after ADGMath.roundToDecimals. It reflects whichever list read
     * ran last, and is zero if that read failed before it finished.
     */
    public double getTotalAmountOfDebt() {
        return ADGMath.roundToDecimals(TotalAmountOfDebt);
    }

    private static void setTotalAmountOfDebt(double _TotalAmountOfDebt) {
        TotalAmountOfDebt = _TotalAmountOfDebt;
    }

    /**
     * Returns the static discount total after rounding. Since a failed read does not reset it, it
     * may still hold the value from an earlier read.
     */
    public double getTotalDiscount() {
        return ADGMath.roundToDecimals(TotalDiscount);
    }

    public static void setTotalDiscount(double _TotalDiscount) {
        TotalDiscount = _TotalDiscount;
    }

    public static String getKeyInvoiceExpirationDate() {
        return KEY_INVOICE_EXPIRATION_DATE;
    }

    public static String getKeySellerCode() {
        return KEY_SELLER_CODE;
    }

    public static String getKeyFuturisticCheck() {
        return KEY_FUTURISTIC_CHECK;
    }

    public static String getKeyPendingAmount() {
        return KEY_PENDING_AMOUNT;
    }

    public static String getKeyDiscountAmount() {
        return KEY_DISCOUNT_AMOUNT;
    }

    public static String getKeyDiscountPercent() {
        return KEY_DISCOUNT_PERCENT;
    }

    public static String getKeyCreditNoteAmount() {
        return KEY_CREDIT_NOTE_AMOUNT;
    }

    /**
     * Inserts one batch of invoice JSON objects inside a single transaction and returns the row id
     * of the last insert, or 0 when the array is empty. Passing _current as 0 clears the table
     * first, so the first batch replaces the old data and later batches append to it.
     */
    public long create(JSONArray receivablesInvoices, int _current) {

        // inserted_id is an inherited field that the update methods also reuse as an affected-row
        // counter, so its value only means something right after the call that set it.
        inserted_id = 0;

        try {

            // The delete runs before and outside the transaction below, so rows deleted here stay
            // deleted even if the batch that follows fails.
            if (_current == 0) {
                deleteAll();
            }

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            dataBaseManager.beginTransaction();

            try {

                // If any object lacks a key read below, getString, getDouble or getInt throws
                // JSONException. That skips setTransactionSuccessful, so the batch is not marked
                // successful, and the error is shown through the handler below.
                int length = receivablesInvoices.length();

                for (int i = 0; i < length; i++) {

                    JSONObject _receivablesInvoices = (JSONObject) receivablesInvoices.get(i);

                    ContentValues values = new ContentValues();

                    // The stored balance is the server balance minus the amount already pending,
                    // formatted to two decimals with Locale.US so Double.valueOf always sees a dot
                    // as the decimal separator. For example, 150.456 − 50.2 = 100.256, which
                    // becomes "100.26" and then 100.26.
                    String invoice_balance = String.format(Locale.US, "%.2f", (_receivablesInvoices.getDouble(getKeyInvoiceBalance()) - _receivablesInvoices.getDouble(getKeyPendingAmount())));

                    values.put(getKeyCompanyId(), _receivablesInvoices.getString(getKeyCompanyId()));
                    values.put(getKeyInvoiceCode(), _receivablesInvoices.getString(getKeyInvoiceCode()));
                    values.put(getKeyCostCenterCode(), _receivablesInvoices.getString(getKeyCostCenterCode()));
                    values.put(getKeyPaymentCode(), _receivablesInvoices.getString(getKeyPaymentCode()));
                    values.put(getKeyCustomerCode(), _receivablesInvoices.getString(getKeyCustomerCode()));
                    values.put(getKeyInvoiceDate(), _receivablesInvoices.getString(getKeyInvoiceDate()));
                    values.put(getKeyInvoiceExpirationDate(), _receivablesInvoices.getString(getKeyInvoiceExpirationDate()));
                    values.put(getKeyInvoiceAmount(), _receivablesInvoices.getDouble(getKeyInvoiceAmount()));
                    values.put(getKeyInvoiceBalance(), Double.valueOf(invoice_balance));
                    // Payment, selection and discount always start at zero on load. The readers
                    // then fall back to the balance as the default payment until
                    // changePaymentAmount stores a positive value.
                    values.put(getKeyPaymentAmount(), 0);
                    values.put(getKeySelected(), 0);
                    values.put(getKeySellerCode(), _receivablesInvoices.getString(getKeySellerCode()));
                    // getInt throws JSONException when the value cannot be read as an int, which
                    // aborts the whole batch like a missing key does.
                    values.put(getKeyFuturisticCheck(), _receivablesInvoices.getInt(getKeyFuturisticCheck()));
                    values.put(getKeyPendingAmount(), _receivablesInvoices.getDouble(getKeyPendingAmount()));
                    values.put(getKeyDiscountAmount(), 0);
                    values.put(getKeyDiscountPercent(), 0);
                    values.put(getKeyCreditNoteAmount(), _receivablesInvoices.getDouble(getKeyCreditNoteAmount()));

                    inserted_id = dataBaseManager.insert(getTableReceivableInvoices(), null, values);
                }
                // Reached only when every object in the array was read without an exception.
                dataBaseManager.setTransactionSuccessful();
            } finally {
                // endTransaction runs in finally, so the transaction is closed whether the loop
                // finished or threw.
                dataBaseManager.endTransaction();
            }

        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        // On a JSON failure this returns whatever id was last set before the failing object, or 0
        // if it failed on the first one.
        return inserted_id;
    }

    /**
     * Counts rows by running the full list read, so it also overwrites the shared debt and
     * discount totals with this customer's figures.
     */
    public int getCount(String CustomerCode) {
        ArrayList<ReceivableInvoicesController> ListReceivableInvoices = _getAll(0, CustomerCode, false);
        return ListReceivableInvoices.size();
    }

    public ArrayList<ReceivableInvoicesController> getAll(String CustomerCode, boolean _selected) {
        return _getAll(0, CustomerCode, _selected);
    }

    /**
     * Returns the same filtered rows as getAll, but oldest invoice date first and with payment and
     * discount zeroed, so nothing is pre-filled.
     */
    public ArrayList<ReceivableInvoicesController> getToCxC(String CustomerCode, boolean _selected) {
        return _getToCxC(0, CustomerCode, _selected);
    }

    public ArrayList<ReceivableInvoicesController> getAllArrayList(String CustomerCode, boolean _selected) {
        return _getAllArrayList(0, CustomerCode, _selected);
    }

    /**
     * Builds the customer's open-invoice list. InvoiceID > 0 narrows it to one row, and _selected
     * keeps only rows whose selected flag is 1. It recomputes the shared totals from each row's
     * payment and discount.
     */
    private ArrayList<ReceivableInvoicesController> _getAll(int InvoiceID, String CustomerCode, boolean _selected) {

        Cursor cursor = null;
        double _totalAmount = 0;
        double _totalDiscount = 0;
        ArrayList<ReceivableInvoicesController> ListReceivableInvoices = new ArrayList<>();

        try {

            // The debt total is cleared up front, so if anything below throws SQLException the
            // debt total reads as zero while the discount total keeps its old value.
            setTotalAmountOfDebt(0);

            CustomersModel customerModel = new CustomersModel(getActivity(), deviceSettings);
            // The query uses the code returned in this customer record rather than the raw
            // argument; the code relies on this lookup returning a non-null record.
            CustomersController customer = customerModel.getCustomerByCodeNew(CustomerCode, true, null);

            SettingsModel settingsModel = new SettingsModel(getActivity(), deviceSettings);
            SettingsController settingController = settingsModel.getSettings(1);

            // The INNER JOIN drops invoices whose customer has no row for the device's CxC
            // company. TRIM on both sides lets codes match despite surrounding spaces, for example
            // "C01 " matches "C01". A balance of 0 or less marks a settled invoice, and such rows
            // are never listed.
            String SQLQuery = "SELECT ri.*, c." + CustomersModel.getKeyCustomerName() + " FROM " + getTableReceivableInvoices() + " AS ri "
                    + "INNER JOIN " + CustomersModel.getTableCustomers() + " AS c ON(c." + getKeyCompanyId() + " = '" + escapeSqlLiteral(deviceSettings.getDeviceSettingCompanyCxc()) + "' AND ri." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + ") "
                    + "WHERE TRIM(ri." + getKeyCustomerCode() + ") = TRIM('" + escapeSqlLiteral(customer.getCustomerCode()) + "') AND ri." + getKeyInvoiceBalance() + " > 0 ";

            if (_selected) {
                SQLQuery += " AND ri." + getKeySelected() + " = 1 ";
            }

            if (InvoiceID > 0) {
                SQLQuery += " AND ri." + getKeyInvoiceId() + " = " + InvoiceID;
            }

            // A setting value of 1 restricts the list to invoices of the device's own seller; any
            // other value shows every seller's invoices.
            if (settingController.getJust_seller_invoices() == 1) {
                SQLQuery += " AND ri." + getKeySellerCode() + " = '" + escapeSqlLiteral(deviceSettings.getDeviceSettingSellerCode()) + "'";
            }

            SQLQuery += " ORDER BY ri." + getKeyInvoiceCode() + ", ri." + getKeyPaymentCode() + ", ri." + getKeyInvoiceDate() + ", ri." + getKeyInvoiceExpirationDate() + " ASC;";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            cursor = dataBaseManager.rawQuery(SQLQuery);
            // The loop reads the current row before moving, so it relies on rawQuery returning a
            // cursor already positioned on its first row whenever it is non-null.
            if (cursor != null) {

                do {
                    ReceivableInvoicesController receivableInvoice = new ReceivableInvoicesController();

                    receivableInvoice.setInvoiceID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceId()));
                    receivableInvoice.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    receivableInvoice.setInvoiceCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceCode()));
                    receivableInvoice.setCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    receivableInvoice.setPaymentCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyPaymentCode()));
                    receivableInvoice.setCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    receivableInvoice.setInvoiceDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceDate()));
                    receivableInvoice.setExpirationDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceExpirationDate()));
                    receivableInvoice.setInvoiceAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceAmount()));
                    receivableInvoice.setInvoiceBalance(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceBalance()));
                    receivableInvoice.setSeller_code(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    receivableInvoice.setFuturisticCheck(ADGCursorGetInt.getIntByColumnName(cursor, getKeyFuturisticCheck()));
                    receivableInvoice.setPendingAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyPendingAmount()));
                    receivableInvoice.setDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyDiscountAmount()));
                    receivableInvoice.setDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyDiscountPercent()));
                    receivableInvoice.setCreditNoteAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCreditNoteAmount()));

                    // Every row comes back unselected, whatever the stored selected flag is, so
                    // callers must set selection themselves.
                    receivableInvoice.setSelected(false);
                    // The payment defaults to the whole balance unless a positive payment was
                    // stored. For example, stored 0 and balance 80 gives a payment of 80, while
                    // stored 30 gives 30. Storing 0 again therefore brings back the full-balance
                    // default.
                    receivableInvoice.setPaymentAmount((ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyPaymentAmount()) > 0 ? ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyPaymentAmount()) : ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceBalance())));

                    _totalAmount += receivableInvoice.getPaymentAmount();
                    _totalDiscount += receivableInvoice.getDiscountAmount();

                    ListReceivableInvoices.add(receivableInvoice);
                } while (cursor.moveToNext());
            }

            // The totals are published only after the loop finishes, so they match the returned
            // list.
            setTotalAmountOfDebt(_totalAmount);
            setTotalDiscount(_totalDiscount);

            // The cursor is closed only on the normal path; when the loop throws, this line is not
            // reached.
            if (cursor != null) {
                cursor.close();
            }

        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return ListReceivableInvoices;
    }

    /**
     * Same filters as _getAll, but used to start a fresh collection: rows are sorted by invoice
     * date first, and payment and discount are forced to zero.
     */
    private ArrayList<ReceivableInvoicesController> _getToCxC(int InvoiceID, String CustomerCode, boolean _selected) {

        Cursor cursor = null;
        double _totalAmount = 0;
        double _totalDiscount = 0;
        ArrayList<ReceivableInvoicesController> ListReceivableInvoices = new ArrayList<>();

        try {

            setTotalAmountOfDebt(0);

            CustomersModel customerModel = new CustomersModel(getActivity(), deviceSettings);
            CustomersController customer = customerModel.getCustomerByCodeNew(CustomerCode, true, null);

            SettingsModel settingsModel = new SettingsModel(getActivity(), deviceSettings);
            SettingsController settingController = settingsModel.getSettings(1);

            String SQLQuery = "SELECT ri.*, c." + CustomersModel.getKeyCustomerName() + " FROM " + getTableReceivableInvoices() + " AS ri "
                    + "INNER JOIN " + CustomersModel.getTableCustomers() + " AS c ON(c." + getKeyCompanyId() + " = '" + escapeSqlLiteral(deviceSettings.getDeviceSettingCompanyCxc()) + "' AND ri." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + ") "
                    + "WHERE TRIM(ri." + getKeyCustomerCode() + ") = TRIM('" + escapeSqlLiteral(customer.getCustomerCode()) + "') AND ri." + getKeyInvoiceBalance() + " > 0 ";

            if (_selected) {
                SQLQuery += " AND ri." + getKeySelected() + " = 1 ";
            }

            if (InvoiceID > 0) {
                SQLQuery += " AND ri." + getKeyInvoiceId() + " = " + InvoiceID;
            }

            if (settingController.getJust_seller_invoices() == 1) {
                SQLQuery += " AND ri." + getKeySellerCode() + " = '" + escapeSqlLiteral(deviceSettings.getDeviceSettingSellerCode()) + "'";
            }

            // Sorting by date ascending puts the oldest invoice first, followed by invoice and
            // payment code.
            SQLQuery += " ORDER BY ri." + getKeyInvoiceDate() + " ASC, ri." + getKeyInvoiceCode() + ", ri." + getKeyPaymentCode() + ";";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null) {

                do {
                    ReceivableInvoicesController receivableInvoice = new ReceivableInvoicesController();

                    receivableInvoice.setInvoiceID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceId()));
                    receivableInvoice.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    receivableInvoice.setInvoiceCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceCode()));
                    receivableInvoice.setCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    receivableInvoice.setPaymentCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyPaymentCode()));
                    receivableInvoice.setCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    receivableInvoice.setInvoiceDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceDate()));
                    receivableInvoice.setExpirationDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceExpirationDate()));
                    receivableInvoice.setInvoiceAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceAmount()));
                    receivableInvoice.setInvoiceBalance(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceBalance()));
                    receivableInvoice.setSeller_code(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    receivableInvoice.setFuturisticCheck(ADGCursorGetInt.getIntByColumnName(cursor, getKeyFuturisticCheck()));
                    receivableInvoice.setPendingAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyPendingAmount()));

                    // Credit notes are still read from storage, unlike discount and payment, which
                    // are reset just below.
                    receivableInvoice.setCreditNoteAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCreditNoteAmount()));

                    // Zeroing the discount and payment ignores any stored values, so both shared
                    // totals always end up 0 after this read.
                    receivableInvoice.setDiscountAmount(0);
                    receivableInvoice.setDiscountPercent(0);

                    receivableInvoice.setSelected(false);
                    receivableInvoice.setPaymentAmount(0);

                    _totalAmount += receivableInvoice.getPaymentAmount();
                    _totalDiscount += receivableInvoice.getDiscountAmount();

                    ListReceivableInvoices.add(receivableInvoice);
                } while (cursor.moveToNext());
            }

            setTotalAmountOfDebt(_totalAmount);
            setTotalDiscount(_totalDiscount);

            if (cursor != null) {
                cursor.close();
            }

        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return ListReceivableInvoices;
    }

    /**
     * Adds up the positive balances of one customer's invoices, with the same seller filter as the
     * list readers. Unlike them, it uses the raw code with no customer lookup and no company join,
     * and it leaves the shared totals untouched. For example, balances of 120.5 and 30 return
     * 150.5.
     */
    public double getCustomerBalance(String customer_code) {

        Cursor cursor = null;
        double _totalAmount = 0;

        try {

            SettingsModel settingsModel = new SettingsModel(getActivity(), deviceSettings);
            SettingsController settingController = settingsModel.getSettings(1);

            // Because the code is trimmed and escaped in SQL only, a code such as "C01 " matches
            // rows stored as "C01".
            String SQLQuery = "SELECT ri.* FROM " + getTableReceivableInvoices() + " AS ri WHERE TRIM(ri." + getKeyCustomerCode() + ") = TRIM('" + escapeSqlLiteral(customer_code) + "') AND ri." + getKeyInvoiceBalance() + " > 0";

            if (settingController.getJust_seller_invoices() == 1) {
                SQLQuery += " AND ri." + getKeySellerCode() + " = '" + escapeSqlLiteral(deviceSettings.getDeviceSettingSellerCode()) + "'";
            }

            SQLQuery += " ORDER BY ri." + getKeyInvoiceCode() + ", ri." + getKeyPaymentCode() + ", ri." + getKeyInvoiceDate() + ", ri." + getKeyInvoiceExpirationDate() + " ASC;";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null) {

                try {
                    // Checking getCount and calling moveToFirst makes an empty result return 0
                    // without reading any row.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            // The WHERE clause already excludes rows with a balance of 0 or less,
                            // so this check only adds a rows that pass it twice.
                            if (ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceBalance()) > 0) {
                                _totalAmount += ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceBalance());
                            }
                            cursor.moveToNext();
                        }
                    }
                } catch (Throwable t) {
                    // Close the cursor before propagating the failure
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        t.addSuppressed(closeError);
                    }
                    // Only SQLException is caught by the outer handler. Any other rethrown error
                    // leaves the method and reaches the caller.
                    throw t;
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return _totalAmount;
    }

    /**
     * Produces the same list as _getAll, with the same query, order, payment defaulting and total
     * updates, through a separate code path.
     */
    private ArrayList<ReceivableInvoicesController> _getAllArrayList(int InvoiceID, String CustomerCode, boolean _selected) {

        Cursor cursor = null;
        double _totalAmount = 0;
        double _totalDiscount = 0;
        ArrayList<ReceivableInvoicesController> ListReceivableInvoices = new ArrayList<>();

        try {

            setTotalAmountOfDebt(0);

            CustomersModel customerModel = new CustomersModel(getActivity(), deviceSettings);
            CustomersController customer = customerModel.getCustomerByCodeNew(CustomerCode, true, null);

            SettingsModel settingsModel = new SettingsModel(getActivity(), deviceSettings);
            SettingsController settingController = settingsModel.getSettings(1);

            String SQLQuery = "SELECT ri.*, c." + CustomersModel.getKeyCustomerName() + " FROM " + getTableReceivableInvoices() + " AS ri "
                    + "INNER JOIN " + CustomersModel.getTableCustomers() + " AS c ON(c." + getKeyCompanyId() + " = '" + escapeSqlLiteral(deviceSettings.getDeviceSettingCompanyCxc()) + "' AND ri." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + ") "
                    + "WHERE TRIM(ri." + getKeyCustomerCode() + ") = TRIM('" + escapeSqlLiteral(customer.getCustomerCode()) + "') AND ri." + getKeyInvoiceBalance() + " > 0 ";

            if (_selected) {
                SQLQuery += " AND ri." + getKeySelected() + " = 1 ";
            }

            if (InvoiceID > 0) {
                SQLQuery += " AND ri." + getKeyInvoiceId() + " = " + InvoiceID;
            }

            if (settingController.getJust_seller_invoices() == 1) {
                SQLQuery += " AND ri." + getKeySellerCode() + " = '" + escapeSqlLiteral(deviceSettings.getDeviceSettingSellerCode()) + "'";
            }

            SQLQuery += " ORDER BY ri." + getKeyInvoiceCode() + ", ri." + getKeyPaymentCode() + ", ri." + getKeyInvoiceDate() + ", ri." + getKeyInvoiceExpirationDate() + " ASC;";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null) {
                do {
                    ReceivableInvoicesController receivableInvoice = new ReceivableInvoicesController();

                    receivableInvoice.setInvoiceID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceId()));
                    receivableInvoice.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    receivableInvoice.setInvoiceCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceCode()));
                    receivableInvoice.setCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    receivableInvoice.setPaymentCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyPaymentCode()));
                    receivableInvoice.setCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    receivableInvoice.setInvoiceDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceDate()));
                    receivableInvoice.setExpirationDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceExpirationDate()));
                    receivableInvoice.setInvoiceAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceAmount()));
                    receivableInvoice.setInvoiceBalance(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceBalance()));
                    receivableInvoice.setSeller_code(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    receivableInvoice.setFuturisticCheck(ADGCursorGetInt.getIntByColumnName(cursor, getKeyFuturisticCheck()));
                    receivableInvoice.setPendingAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyPendingAmount()));
                    receivableInvoice.setDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyDiscountAmount()));
                    receivableInvoice.setDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyDiscountPercent()));
                    receivableInvoice.setCreditNoteAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCreditNoteAmount()));

                    receivableInvoice.setSelected(false);
                    // Same fallback as the main reader: a stored payment of 0 or less is replaced
                    // by the invoice balance.
                    receivableInvoice.setPaymentAmount((ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyPaymentAmount()) > 0 ? ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyPaymentAmount()) : ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceBalance())));

                    _totalAmount += receivableInvoice.getPaymentAmount();
                    _totalDiscount += receivableInvoice.getDiscountAmount();

                    ListReceivableInvoices.add(receivableInvoice);
                } while (cursor.moveToNext());
            }

            setTotalAmountOfDebt(_totalAmount);
            setTotalDiscount(_totalDiscount);

            if (cursor != null) {
                cursor.close();
            }

        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return ListReceivableInvoices;
    }

    /**
     * Deletes every row, since there is no where clause. It returns what the delete reports, or 0
     * when SQLException is caught.
     */
    public long deleteAll() {

        long record = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            record = dataBaseManager.delete(getTableReceivableInvoices(), null, null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return record;
    }

    /**
     * Passing an InvoiceID of 0 or less drops the id filter, so the call then returns the whole
     * filtered list like getAll.
     */
    public ArrayList<ReceivableInvoicesController> getInvoice(int InvoiceID, String CustomerCode, boolean _selected) {
        return _getAll(InvoiceID, CustomerCode, _selected);
    }

    /**
     * Marks the given invoices as selected and returns the total number of rows updated. It has no
     * try/catch, so database errors reach the caller.
     */
    public long markInvoicesAsSelected(ArrayList<ReceivableInvoicesController> _ListInvoices) {

        inserted_id = 0;

        DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

        ContentValues _values = new ContentValues();
        // The reset has no where clause, so it clears the flag on every row for every customer;
        // only the invoices passed in end up selected. An empty list therefore just clears all
        // selections.
        _values.put(getKeySelected(), 0);
        dataBaseManager.update(getTableReceivableInvoices(), _values, null, null);

        // Rows are matched on five trimmed codes rather than invoice_id, so one invoice can update
        // several rows if their codes agree, and the returned count adds them all up.
        String _whereClause = "TRIM(" + getKeyCompanyId() + ") = TRIM(?) " +
                "AND TRIM(" + getKeyCostCenterCode() + ") = TRIM(?) " +
                "AND TRIM(" + getKeyInvoiceCode() + ") = TRIM(?) " +
                "AND TRIM(" + getKeyPaymentCode() + ") = TRIM(?) " +
                "AND TRIM(" + getKeyCustomerCode() + ") = TRIM(?)";

        for (ReceivableInvoicesController invoice : _ListInvoices) {

            _values = new ContentValues();
            _values.put(getKeySelected(), 1);

            // A null code on any invoice throws NullPointerException at trim, after the global
            // reset has already run and after earlier invoices in the list were updated.
            String[] args = new String[]{invoice.getCompanyID().trim(),
                    invoice.getCostCenterCode().trim(),
                    invoice.getInvoiceCode().trim(),
                    invoice.getPaymentCode().trim(),
                    invoice.getCustomerCode().trim()};

            long _update = dataBaseManager.update(getTableReceivableInvoices(), _values, _whereClause, args);
            inserted_id += _update;
        }
        return inserted_id;
    }

    /**
     * Writes the invoice's own payment, discount amount and discount percent to its row by
     * invoice_id, and returns the updated-row count. An id that matches no row gives 0.
     */
    public long changePaymentAmount(ReceivableInvoicesController invoice) {

        inserted_id = 0;

        DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

        ContentValues _values = new ContentValues();
        _values.put(getKeyPaymentAmount(), invoice.getPaymentAmount());
        _values.put(getKeyDiscountAmount(), invoice.getDiscountAmount());
        _values.put(getKeyDiscountPercent(), invoice.getDiscountPercent());

        String[] args = new String[]{String.valueOf(invoice.getInvoiceID())};
        inserted_id = dataBaseManager.update(getTableReceivableInvoices(), _values, getKeyInvoiceId() + " = ?", args);

        return inserted_id;
    }

    /**
     * List form of the per-invoice update: each row gets its own values, and the counts are added
     * together. An empty list returns 0.
     */
    public long changePaymentAmount(ArrayList<ReceivableInvoicesController> receivableInvoicesControllers) {

        inserted_id = 0;

        DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

        for (ReceivableInvoicesController invoice : receivableInvoicesControllers) {
            ContentValues _values = new ContentValues();
            _values.put(getKeyPaymentAmount(), invoice.getPaymentAmount());
            _values.put(getKeyDiscountAmount(), invoice.getDiscountAmount());
            _values.put(getKeyDiscountPercent(), invoice.getDiscountPercent());

            String[] args = new String[]{String.valueOf(invoice.getInvoiceID())};
            inserted_id += dataBaseManager.update(getTableReceivableInvoices(), _values, getKeyInvoiceId() + " = ?", args);
        }

        return inserted_id;
    }

    /**
     * Stores the given values on the invoice's row rather than the ones held on the controller;
     * only the invoice's id is read from it.
     */
    public long changePaymentAmount(ReceivableInvoicesController invoice, double paymentAmount, double discountPercent, double discountAmount) {

        inserted_id = 0;

        DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

        ContentValues _values = new ContentValues();
        _values.put(getKeyPaymentAmount(), paymentAmount);
        _values.put(getKeyDiscountAmount(), discountAmount);
        _values.put(getKeyDiscountPercent(), discountPercent);

        String[] args = new String[]{String.valueOf(invoice.getInvoiceID())};
        inserted_id = dataBaseManager.update(getTableReceivableInvoices(), _values, getKeyInvoiceId() + " = ?", args);

        return inserted_id;
    }

    /**
     * Writes the same payment and discount figures to every listed invoice and returns the total
     * number of rows updated.
     */
    public long changePaymentAmount(ArrayList<ReceivableInvoicesController> invoices, double paymentAmount, double discountPercent, double discountAmount) {

        inserted_id = 0;

        DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

        for (ReceivableInvoicesController invoice : invoices) {
            ContentValues _values = new ContentValues();
            _values.put(getKeyPaymentAmount(), paymentAmount);
            _values.put(getKeyDiscountAmount(), discountAmount);
            _values.put(getKeyDiscountPercent(), discountPercent);

            String[] args = new String[]{String.valueOf(invoice.getInvoiceID())};
            inserted_id += dataBaseManager.update(getTableReceivableInvoices(), _values, getKeyInvoiceId() + " = ?", args);
        }

        return inserted_id;
    }

    /**
     * Writes the balance left after paying, based on the balance held on the controller rather
     * than the one stored in the table. Calling it twice with the same controller gives the same
     * result instead of deducting the payment twice.
     */
    long changeInvoiceBalance(ReceivableInvoicesController invoice) {

        inserted_id = 0;

        try {

            ContentValues values = new ContentValues();

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            String whereClause = "TRIM(" + getKeyCompanyId() + ") = TRIM(?) " +
                    "AND TRIM(" + getKeyCostCenterCode() + ") = TRIM(?) " +
                    "AND TRIM(" + getKeyInvoiceCode() + ") = TRIM(?) " +
                    "AND TRIM(" + getKeyPaymentCode() + ") = TRIM(?) " +
                    "AND TRIM(" + getKeyCustomerCode() + ") = TRIM(?)";

            // New balance = balance − (payment + discount). For example, 100 − (60 + 5) = 35. With
            // 100 − (95 + 5) = 0 the row reaches zero and drops out of every reader, because they
            // all require a balance above 0.
            values.put(getKeyInvoiceBalance(), (invoice.getInvoiceBalance() - (invoice.getPaymentAmount() + invoice.getDiscountAmount())));

            // Uses the same five-code match as markInvoicesAsSelected, so duplicate code
            // combinations all receive the same new balance.
            String[] args = new String[]{invoice.getCompanyID().trim(),
                    invoice.getCostCenterCode().trim(),
                    invoice.getInvoiceCode().trim(),
                    invoice.getPaymentCode().trim(),
                    invoice.getCustomerCode().trim()};

            inserted_id = dataBaseManager.update(getTableReceivableInvoices(), values, whereClause, args);
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // For example, O'Neil becomes O''Neil. A null is passed back unchanged, and when
        // concatenated it becomes the text null inside the quotes, so it is compared as the
        // literal string "null".
        return value == null ? null : value.replace("'", "''");
    }

}
