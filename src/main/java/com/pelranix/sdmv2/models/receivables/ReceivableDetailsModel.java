/*
 * Stores per-invoice payment details for receipts in one SQLite table, where a row is identified
 * by company, cost center, receipt income code, invoice code and payment code.
 * createNewReceivableDetails pulls a customer's invoices through ReceivableInvoicesModel, writes
 * or updates one row per invoice with a computed new balance, and then passes each invoice back to
 * that model. The get overloads read rows into ReceivableDetailsController objects, two of them
 * joining the invoices table for the invoice date. getCountDistinct counts distinct invoice codes
 * whose receipt header date falls in a range, and each database call catches SQLException, reports
 * it and returns the result built so far.
 */
package com.pelranix.sdmv2.models.receivables;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ReceivableDetailsController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

public class ReceivableDetailsModel extends CommonModel {

    private static final String TABLE_RECEIVABLES_DETAILS = "table_receivable_details";
    private static final String KEY_INVOICE_BALANCE = "invoice_balance";
    private static final String KEY_PAYMENT_AMOUNT = "payment_amount";
    private static final String KEY_DISCOUNT_AMOUNT = "discount_amount";
    private static final String KEY_DISCOUNT_PERCENT = "discount_percent";
    private static final String KEY_NEW_BALANCE = "new_balance";

    /**
     * The five key column names come from CommonModel; the five amount columns are REAL.
     */
    private static final String CREATE_TABLE_RECEIVABLES_DETAILS = "CREATE TABLE " +
            getTableReceivablesDetails() + "(" +
            getKeyCompanyId() + " TEXT," +
            getKeyCostCenterCode() + " TEXT," +
            getKeyReceiptIncomeCode() + " INTEGER, " +
            getKeyInvoiceCode() + " TEXT," +
            getKeyPaymentCode() + " TEXT," +
            getKeyInvoiceBalance() + " REAL," +
            getKeyPaymentAmount() + " REAL," +
            getKeyDiscountAmount() + " REAL," +
            getKeyDiscountPercent() + " REAL," +
            getKeyNewBalance() + " REAL)";

    /**
     * Handed to each ReceivableInvoicesModel that createNewReceivableDetails creates.
     */
    private final DeviceSettingsController deviceSettings;

    public static String getTableReceivablesDetails() {
        return TABLE_RECEIVABLES_DETAILS;
    }

    public static String getKeyInvoiceBalance() {
        return KEY_INVOICE_BALANCE;
    }

    public static String getKeyPaymentAmount() {
        return KEY_PAYMENT_AMOUNT;
    }

    public static String getKeyDiscountAmount() {
        return KEY_DISCOUNT_AMOUNT;
    }

    public static String getKeyDiscountPercent() {
        return KEY_DISCOUNT_PERCENT;
    }

    public static String getKeyNewBalance() {
        return KEY_NEW_BALANCE;
    }

    public static String getCreateTableReceivablesDetails() {
        return CREATE_TABLE_RECEIVABLES_DETAILS;
    }

    public ReceivableDetailsModel(Activity activity, DeviceSettingsController context) {
        super(activity);
        deviceSettings = context;
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns the update count for the last invoice, or the insert result when that update matched
     * no row; 0 when the customer has no invoices.
     */
    long createNewReceivableDetails(String CustomerCode, int IncomeCode) {
        inserted_id = 0;

        try {
            ArrayList<ReceivableInvoicesController> invoices;

            ReceivableInvoicesModel rpModel = new ReceivableInvoicesModel(activity, deviceSettings);
            invoices = rpModel.getAll(CustomerCode, true);

            double newBalance;

            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            for (ReceivableInvoicesController invoice : invoices) {

                ContentValues initialValues = new ContentValues();
                initialValues.put(CommonModel.getKeyCompanyId(), invoice.getCompanyID());
                initialValues.put(CommonModel.getKeyCostCenterCode(), invoice.getCostCenterCode());
                initialValues.put(CommonModel.getKeyReceiptIncomeCode(), IncomeCode);
                initialValues.put(CommonModel.getKeyInvoiceCode(), invoice.getInvoiceCode());
                initialValues.put(CommonModel.getKeyPaymentCode(), invoice.getPaymentCode());
                initialValues.put(KEY_INVOICE_BALANCE, invoice.getInvoiceBalance());
                initialValues.put(KEY_PAYMENT_AMOUNT, invoice.getPaymentAmount());
                initialValues.put(KEY_DISCOUNT_AMOUNT, invoice.getDiscountAmount());
                initialValues.put(KEY_DISCOUNT_PERCENT, invoice.getDiscountPercent());
                // For example, an invoice balance of 100.0 with a payment of 30.0 and a discount
                // of 5.0 stores a new balance of 65.0; the discount percent is stored but takes no
                // part in this sum.
                newBalance = invoice.getInvoiceBalance() - (invoice.getPaymentAmount() + invoice.getDiscountAmount());
                initialValues.put(KEY_NEW_BALANCE, newBalance);

                // Matching on all five key columns gives one row per receipt and invoice payment,
                // so running this again for the same income code overwrites the amounts instead of
                // adding a second row.
                String _whereClause = getKeyCompanyId() + " = ? AND " + getKeyCostCenterCode() + " = ? AND "
                        + getKeyReceiptIncomeCode() + " = ? AND " + getKeyInvoiceCode() + " = ? AND "
                        + getKeyPaymentCode() + " = ?";
                // Values follow the placeholders in order; the income code is bound as text and
                // compared with the INTEGER column, where SQLite's type affinity converts it for
                // the match.
                String[] args = {invoice.getCompanyID(), invoice.getCostCenterCode(), Integer.toString(IncomeCode),
                        invoice.getInvoiceCode(), invoice.getPaymentCode()};

                // Update the existing row; insert it when none matched
                inserted_id = dataBaseManager.update(getTableReceivablesDetails(), initialValues, _whereClause, args);
                if (inserted_id == 0) {
                    inserted_id = dataBaseManager.insert(getTableReceivablesDetails(), null, initialValues);
                }

                // The detail row already holds the amounts copied from the invoice above, so
                // whatever these calls change on the invoice, including the zeros passed for the
                // three amounts, does not alter the stored row.
                rpModel.changeInvoiceBalance(invoice);
                rpModel.changePaymentAmount(invoice, 0.0, 0.0, 0.0);

            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return inserted_id;
    }

    /**
     * Reads the detail rows for one receipt income code together with the invoice date. The LEFT
     * JOIN keeps detail rows that have no matching invoice, leaving their invoice date null.
     * DISTINCT drops repeated rows when several invoice rows share the same company, invoice code
     * and payment code, since cost center is not part of the join.
     */
    public ArrayList<ReceivableDetailsController> get(int _IncomeCode) {
        ArrayList<ReceivableDetailsController> listDetails = new ArrayList<>();

        try {
            ReceivableDetailsController rdController;
            // _IncomeCode is an int, so only a number is placed into the WHERE clause.
            String _SQLQuery = "SELECT DISTINCT d.*, i." + ReceivableInvoicesModel.getKeyInvoiceDate() +
                    " FROM " + getTableReceivablesDetails() + " d " +
                    "LEFT JOIN " + ReceivableInvoicesModel.getTableReceivableInvoices() + " i ON(" +
                    "d." + getKeyCompanyId() + " = i." + getKeyCompanyId() + " AND " +
                    "d." + getKeyInvoiceCode() + " = i." + getKeyInvoiceCode() + " AND " +
                    "d." + getKeyPaymentCode() + " = i." + getKeyPaymentCode() + ")  WHERE " +
                    "d." + getKeyReceiptIncomeCode() + " = " + _IncomeCode;

            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);

            Cursor cursor = dataBaseManager.rawQuery(_SQLQuery);
            if (cursor != null) {

                do {
                    rdController = new ReceivableDetailsController();

                    rdController.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    rdController.setCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    rdController.setReceiptIncomeCode(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReceiptIncomeCode()));
                    rdController.setInvoiceCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceCode()));
                    rdController.setPaymentCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyPaymentCode()));
                    rdController.setInvoiceDate(ADGCursorGetString.getStringByColumnName(cursor, ReceivableInvoicesModel.getKeyInvoiceDate()));
                    rdController.setInvoiceBalance(ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_INVOICE_BALANCE));
                    rdController.setPaymentAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_PAYMENT_AMOUNT));
                    rdController.setDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_DISCOUNT_AMOUNT));
                    rdController.setDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_DISCOUNT_PERCENT));
                    rdController.setNewBalance(ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_NEW_BALANCE));

                    listDetails.add(rdController);

                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return listDetails;
    }

    /**
     * Removes every row of the details table, since no WHERE clause is given, and returns the
     * count DatabaseManager.delete reports, or 0 when an SQLException was caught.
     */
    long deleteAll() {
        long record = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            record = dataBaseManager.delete(getTableReceivablesDetails(), null, null);

        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

        return record;
    }

    /**
     * Every returned row matches all three values exactly. Unlike the other two overloads, this
     * one reads no invoice date, so that field stays unset on the returned controllers.
     */
    public ArrayList<ReceivableDetailsController> get(String company_id, String invoice_code, String payment_code) {

        ArrayList<ReceivableDetailsController> details = new ArrayList<>();

        try {

            // Each value is escaped and wrapped in quotes; an invoice code such as A'1 becomes
            // 'A''1' in the query, so the apostrophe is matched as a character instead of ending
            // the literal.
            String _SQLQuery = "SELECT * FROM " + getTableReceivablesDetails() +
                    " WHERE " + getKeyCompanyId() + " = '" + escapeSqlValue(company_id) + "' AND " +
                    getKeyInvoiceCode() + " = '" + escapeSqlValue(invoice_code) + "' AND " +
                    getKeyPaymentCode() + " = '" + escapeSqlValue(payment_code) + "';";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(_SQLQuery);
            if (cursor != null) {
                do {
                    ReceivableDetailsController rdController = new ReceivableDetailsController();

                    rdController.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    rdController.setCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    rdController.setReceiptIncomeCode(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReceiptIncomeCode()));
                    rdController.setInvoiceCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceCode()));
                    rdController.setPaymentCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyPaymentCode()));
                    rdController.setInvoiceBalance(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceBalance()));
                    rdController.setPaymentAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyPaymentAmount()));
                    rdController.setDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyDiscountAmount()));
                    rdController.setDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyDiscountPercent()));
                    rdController.setNewBalance(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyNewBalance()));

                    details.add(rdController);

                } while (cursor.moveToNext());
            }

            if (cursor != null) cursor.close();

        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return details;
    }

    /**
     * Uses the same join as get(int) over every detail row but without DISTINCT, so a detail row
     * that matches several invoice rows appears once per match.
     */
    public ArrayList<ReceivableDetailsController> get() {

        ArrayList<ReceivableDetailsController> details = new ArrayList<>();

        try {

            String _SQLQuery = "SELECT d.*, i." + ReceivableInvoicesModel.getKeyInvoiceDate() +
                    " FROM " + getTableReceivablesDetails() + " d " +
                    "LEFT JOIN " + ReceivableInvoicesModel.getTableReceivableInvoices() + " i ON(" +
                    "d." + getKeyCompanyId() + " = i." + getKeyCompanyId() + " AND " +
                    "d." + getKeyInvoiceCode() + " = i." + getKeyInvoiceCode() + " AND " +
                    "d." + getKeyPaymentCode() + " = i." + getKeyPaymentCode() + ");";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = dataBaseManager.rawQuery(_SQLQuery);
            if (cursor != null) {
                do {
                    ReceivableDetailsController rdController = new ReceivableDetailsController();

                    rdController.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    rdController.setCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    rdController.setReceiptIncomeCode(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReceiptIncomeCode()));
                    rdController.setInvoiceCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceCode()));
                    rdController.setPaymentCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyPaymentCode()));
                    rdController.setInvoiceDate(ADGCursorGetString.getStringByColumnName(cursor, ReceivableInvoicesModel.getKeyInvoiceDate()));
                    rdController.setInvoiceBalance(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceBalance()));
                    rdController.setPaymentAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyPaymentAmount()));
                    rdController.setDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyDiscountAmount()));
                    rdController.setDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyDiscountPercent()));
                    rdController.setNewBalance(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyNewBalance()));

                    details.add(rdController);

                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return details;
    }

    /**
     * Both bounds are inclusive and are compared against date(receipt_income_date). Because the
     * WHERE clause tests header columns, detail rows whose income code has no header are dropped:
     * their null date fails both comparisons. An invoice code paid on several receipts in the
     * range is counted once.
     */
    public long getCountDistinct(String fromDate, String toDate) {
        long value = 0;

        try {
            DatabaseManager dbManager = new DatabaseManager(getActivity(), getDbHandler());

            // The inner SELECT DISTINCT collapses repeated invoice codes before COUNT runs; for
            // example, codes X, X and Y in range give 2.
            String sqlQuery = "SELECT COUNT(" + getKeyInvoiceCode() + ") from " +
                    "(SELECT DISTINCT " + getKeyInvoiceCode() +
                    " FROM " + getTableReceivablesDetails() + " d " +
                    "LEFT JOIN table_receivable_header h " +
                    "ON h." + getKeyReceiptIncomeCode() + " = d." + getKeyReceiptIncomeCode() +
                    " WHERE date(h.receipt_income_date) >= '" + escapeSqlValue(fromDate) + "'" +
                    " AND date(h.receipt_income_date) <= '" + escapeSqlValue(toDate) + "');";

            Cursor cursor = dbManager.rawQuery(sqlQuery);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column 0 holds the single COUNT value; value stays 0 when the cursor is null
                    // or has no row.
                    value = cursor.getLong(0);
                }

            }
            if (cursor != null) cursor.close();

        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return value;
    }
}
