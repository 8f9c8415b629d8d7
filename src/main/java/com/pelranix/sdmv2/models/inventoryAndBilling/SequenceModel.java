/*
 * Stores a set of integer counters, one column per document kind (order, invoice, receipt, return,
 * advance receipt, invoice deposit, bank deposit, quotation), in one local SQLite table. create
 * empties the table through the private delete and then writes one row per element of a JSON
 * array. get returns only the first row, and getAll returns every row. Every method builds a
 * DatabaseManager from the activity and database handler held by CommonModel. Database and JSON
 * errors are reported through showingErrorMessage and HandleTryCatchException, and the method then
 * returns its default value.
 */
package com.pelranix.sdmv2.models.inventoryAndBilling;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.SequenceController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelo Secuencias.
 */
public class SequenceModel extends CommonModel {

    //Tabla
    private static final String TABLE_SEQUENCE = "table_sequence";

    //Campos
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_INVOICE_ID = "invoice_id";
    private static final String KEY_RECEIPT_INCOME_ID = "receipt_income_id";
    private static final String KEY_RETURN_ID = "return_id";
    private static final String KEY_ADVANCE_RECEIPT_ID = "advance_receipt_id";
    private static final String KEY_DEPOSIT_OF_INVOICES_ID = "deposit_of_invoices_id";
    private static final String KEY_BANK_DEPOSIT_ID = "bank_deposit_id";
    private static final String KEY_QUOTATION_ID = "quotation_id";

    //Script
    private static final String CREATE_TABLE_SEQUENCE = "CREATE TABLE "
            + getTableSequence() + "(" + getKeyOrderId()
            + " INTEGER," + getKeyInvoiceId()
            + " INTEGER," + getKeyReceiptIncomeId()
            + " INTEGER," + getKeyReturnId()
            + " INTEGER," + getKeyAdvanceReceiptId()
            + " INTEGER," + getKeyDepositOfInvoicesId()
            + " INTEGER," + getKeyBankDepositId()
            + " INTEGER," + getKeyQuotationId() + " INTEGER)";

    /**
     * Constructor de la clase secuencias.
     *
     * @param activity   //Actividad.
     */
    public SequenceModel(Activity activity) {
        // The activity is handed to CommonModel, and getActivity() and getDbHandler() supply every
        // DatabaseManager built below.
        super(activity);
    }

    /**
     * Obtiene el nombre de la tabla en sqlite.
     *
     * @return String
     */
    public static String getTableSequence() {
        return TABLE_SEQUENCE;
    }

    /**
     * Obtiene el nombre de el campo en sqlite.
     *
     * @return String
     */
    public static String getKeyOrderId() {
        return KEY_ORDER_ID;
    }

    /**
     * Obtiene el nombre de el campo en sqlite.
     *
     * @return String
     */
    public static String getKeyInvoiceId() {
        return KEY_INVOICE_ID;
    }

    /**
     * Obtiene el nombre de el campo en sqlite.
     *
     * @return String
     */
    public static String getKeyReceiptIncomeId() {
        return KEY_RECEIPT_INCOME_ID;
    }

    /**
     * Obtiene el nombre de el campo en sqlite.
     *
     * @return String
     */
    public static String getKeyReturnId() {
        return KEY_RETURN_ID;
    }

    /**
     * Obtiene el nombre de el campo en sqlite.
     *
     * @return String
     */
    public static String getKeyAdvanceReceiptId() {
        return KEY_ADVANCE_RECEIPT_ID;
    }

    /**
     * Obtiene el nombre de el campo en sqlite.
     *
     * @return String
     */
    public static String getKeyDepositOfInvoicesId() {
        return KEY_DEPOSIT_OF_INVOICES_ID;
    }

    /**
     * Obtiene el nombre de el campo en sqlite.
     *
     * @return String
     */
    public static String getKeyBankDepositId() {
        return KEY_BANK_DEPOSIT_ID;
    }

    /**
     * Obtiene el nombre de el campo en sqlite.
     *
     * @return String
     */
    public static String getKeyQuotationId() {
        return KEY_QUOTATION_ID;
    }

    /**
     * Obtiene el script de sqlite de creación.
     *
     * @return String
     */
    public static String getCreateTableSequence() {
        // All eight columns are plain INTEGER with no key or constraint. After each create the
        // table holds exactly the rows of the array passed to that call.
        return CREATE_TABLE_SEQUENCE;
    }

    /**
     * Crea el registro
     *
     * @param sequences //Registro.
     * @return long //Identificador del nuevo registro.
     */
    public long create(JSONArray sequences) {
        // Stays 0 when the array is empty or when the first element fails to parse, so 0 means
        // nothing was inserted.
        long inserted_id = 0;

        try {
            // The clear runs before any element is read, so an empty array, or one whose first
            // element is bad, still leaves the table empty. Each call replaces the previous rows
            // and never merges with them.
            delete();
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            for (int i = 0; i < sequences.length(); i++) {
                // The cast expects every array element to be a JSON object. A different element
                // type raises ClassCastException, which the JSONException handler below does not
                // catch.
                JSONObject _sequences = (JSONObject) sequences.get(i);
                ContentValues values = new ContentValues();
                // getInt throws JSONException when a key is missing or its value cannot be read as
                // a number; org.json accepts numeric strings such as "12". With three elements
                // where the third lacks quotation_id, the first two rows stay inserted and the id
                // of the second insert is returned.
                values.put(getKeyOrderId(), _sequences.getInt(getKeyOrderId()));
                values.put(getKeyInvoiceId(), _sequences.getInt(getKeyInvoiceId()));
                values.put(getKeyReceiptIncomeId(), _sequences.getInt(getKeyReceiptIncomeId()));
                values.put(getKeyReturnId(), _sequences.getInt(getKeyReturnId()));
                values.put(getKeyAdvanceReceiptId(), _sequences.getInt(getKeyAdvanceReceiptId()));
                values.put(getKeyDepositOfInvoicesId(), _sequences.getInt(getKeyDepositOfInvoicesId()));
                values.put(getKeyBankDepositId(), _sequences.getInt(getKeyBankDepositId()));
                values.put(getKeyQuotationId(), _sequences.getInt(getKeyQuotationId()));

                // Each insert overwrites inserted_id, so the caller gets only the value returned
                // for the last element.
                inserted_id = dataBaseManager.insert(getTableSequence(), null, values);
            }

        } catch (JSONException e) {
            // After the error is reported, execution falls through and returns whatever
            // inserted_id held at the failure.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Obtiene el registro.
     *
     * @return SequenceController
     */
    public SequenceController get() {
        // Stays null when the table is empty or the query throws SQLException, so callers must
        // check for null.
        SequenceController sequence = null;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.query(getTableSequence(), null, null, null);

            if (cursor != null) {
                // Only the first row is read. If create stored several rows, the others are
                // ignored, and the query has no ORDER BY to choose which row comes first.
                if (cursor.moveToFirst()) {
                    sequence = new SequenceController();
                    sequence.setOrder_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                    sequence.setInvoice_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceId()));
                    sequence.setReceipt_income_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReceiptIncomeId()));
                    sequence.setReturn_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReturnId()));
                    sequence.setAdvance_receipt_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyAdvanceReceiptId()));
                    sequence.setDeposit_of_invoices_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDepositOfInvoicesId()));
                    sequence.setBank_deposit_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyBankDepositId()));
                    sequence.setQuotation_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyQuotationId()));
                }
            }
            // The cursor is closed whether or not a row was found, before the controller is
            // returned.
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return sequence;
    }

    /**
     * Obtiene todos los registros almacenados localmente.
     *
     * @return ArrayList
     */
    public ArrayList<SequenceController> getAll() {
        // Always returns a list and never null. It is empty when the table has no rows or the
        // query fails.
        ArrayList<SequenceController> sequences = new ArrayList<>();
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.query(getTableSequence(), null, null, null);

            if (cursor != null) {
                // The count check keeps the do-while from reading an empty cursor. The loop body
                // runs once per row, and moveToNext ends it after the last row.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        SequenceController sequence = new SequenceController();
                        sequence.setOrder_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                        sequence.setInvoice_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceId()));
                        sequence.setReceipt_income_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReceiptIncomeId()));
                        sequence.setReturn_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReturnId()));
                        sequence.setAdvance_receipt_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyAdvanceReceiptId()));
                        sequence.setDeposit_of_invoices_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDepositOfInvoicesId()));
                        sequence.setBank_deposit_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyBankDepositId()));
                        sequence.setQuotation_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyQuotationId()));
                        sequences.add(sequence);
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return sequences;
    }

    /**
     * Elimina el registro.
     */
    private void delete() {
        // Private and called only from create, so the table is emptied only as the first step of a
        // reload.
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // A null where clause and null arguments delete every row in the table.
            dataBaseManager.delete(getTableSequence(), null, null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }

}
