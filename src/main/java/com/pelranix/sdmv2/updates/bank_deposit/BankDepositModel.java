/*
 * Keeps bank deposits in a local SQLite table, reads them back with their linked receipt headers
 * and money counters, and builds and reads the JSON traded with a web service to sync them. The
 * status column drives the sync: sending() gathers status 0 rows into a JSON array, and after the
 * server replies, getResponse() passes the returned array to markAsSynchronized(), which sets
 * status 1 and stores the server's reference id. Each method opens its own DatabaseManager over
 * the inherited database handler. Failures are shown to the user and passed to
 * HandleTryCatchException rather than thrown, so callers see 0, false, null or empty results
 * instead of exceptions.
 */
package com.pelranix.sdmv2.updates.bank_deposit;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Base64;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetBlob;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.controllers.SequenceController;
import com.pelranix.sdmv2.models.inventoryAndBilling.SequenceModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CommonModel, which supplies getActivity, getDbHandler, showingErrorMessage and the
 * shared column-key getters used below without a class prefix, such as getKeyDateSent,
 * getKeyCustomerCode and getKeyBankCode.
 */
public class BankDepositModel extends CommonModel {

    /**
     * Table and column names are kept private and exposed through the public static getters below,
     * so code outside this class can name them without repeating the strings.
     */
    private final static String TABLE_BANK_DEPOSITS = "table_bank_deposits";
    private final static String KEY_BANK_DEPOSIT_ID = "bank_deposit_id";
    private final static String KEY_COMPANY_ID = "company_id";
    private final static String KEY_COST_CENTER_CODE = "cost_center_code";
    private final static String KEY_SELLER_CODE = "seller_code";
    private final static String KEY_BANK_DEPOSIT_DATE = "bank_deposit_date";
    private final static String KEY_RECEIPTS_DATE = "receipts_date";
    private final static String KEY_BANK_ACCOUNT = "bank_account";
    private final static String KEY_BANK_NAME = "bank_name";
    private final static String KEY_TOTAL_AMOUNT = "total_amount";
    private final static String KEY_NOTE = "note";
    /**
     * Holds an image name, written by setVoucherImage, as text; the voucher bytes themselves live
     * in the separate voucher BLOB column.
     */
    private final static String KEY_VOUCHER_IMAGE = "voucher_image";
    /**
     * 0 means not yet confirmed by the web service and 1 means confirmed: verifyUnsynchronized,
     * getHeadersUnsynchronized and unsyncBeforeToday filter on 0, and markAsSynchronized writes 1.
     */
    private final static String KEY_STATUS = "status";
    /**
     * Filled from the web service reply by markAsSynchronized; deposits created locally carry
     * whatever value the caller set.
     */
    private final static String KEY_BANK_DEPOSIT_ID_REFERENCE = "bank_deposit_id_reference";
    private final static String KEY_CASH_AMOUNT = "cash_amount";
    private final static String KEY_CHEQUE_AMOUNT = "cheque_amount";
    private final static String KEY_TO_DATE = "to_date";
    private final static String KEY_VOUCHER = "voucher";

    /**
     * Static, so a single value is shared by every instance of this model and lives as long as the
     * class; nothing in this class reads or writes it.
     */
    public static byte[] _Voucher = null;

    /**
     * The schema is assembled from the key getters during static initialization, which works
     * because each key is a compile-time constant. bank_deposit_id is an AUTOINCREMENT primary
     * key, so once insert seeds the first id, later rows count up from it. Date columns are
     * declared DATE but are read back with getString, and get(from,to) normalises them with
     * strftime before comparing.
     */
    private final static String CREATE_TABLE_BANK_DEPOSIT =
            "CREATE TABLE " + getTableBankDeposits() + "(" + getKeyBankDepositId() +
            " INTEGER PRIMARY KEY AUTOINCREMENT," + getKeyCompanyId() + " TEXT," +
            getKeyCostCenterCode() + " TEXT," + getKeySellerCode() + " TEXT," +
            getKeyBankDepositDate() + " DATE," + getKeyReceiptsDate() + " DATE," +
            getKeyBankName() + " TEXT," + getKeyBankAccount() + " TEXT," +
            getKeyTotalAmount() + " REAL," + getKeyNote() + " TEXT," +
            getKeyVoucherImage() + " TEXT," + getKeyStatus() + " INTEGER," +
            getKeyBankDepositIdReference() + " INTEGER," + getKeyCashAmount() + " REAL," +
            getKeyChequeAmount() + " REAL," + getKeyToDate() + " DATE," + getKeyVoucher() + " BLOB)";

    /**
     * Passed to every ReceivablesHeaderModel this class creates, both when loading deposits and
     * when building the detail payload.
     */
    private final DeviceSettingsController deviceSettings;

    /**
     * <h1>BankDepositModel</h1>
     * <p>
     * Constructor
     * </p>
     */
    public BankDepositModel(Activity activity, DeviceSettingsController deviceSettings) {
        // The activity goes to CommonModel, which provides getActivity and the database handler
        // that every method here opens a DatabaseManager on.
        super(activity);
        this.deviceSettings = deviceSettings;
    }

    public static String getTableBankDeposits() {
        return TABLE_BANK_DEPOSITS;
    }

    public static String getKeyBankDepositId() {
        return KEY_BANK_DEPOSIT_ID;
    }

    public static String getKeyCompanyId() {
        return KEY_COMPANY_ID;
    }

    public static String getKeyCostCenterCode() {
        return KEY_COST_CENTER_CODE;
    }

    public static String getKeySellerCode() {
        return KEY_SELLER_CODE;
    }

    public static String getKeyBankDepositDate() {
        return KEY_BANK_DEPOSIT_DATE;
    }

    public static String getKeyReceiptsDate() {
        return KEY_RECEIPTS_DATE;
    }

    public static String getKeyBankAccount() {
        return KEY_BANK_ACCOUNT;
    }

    public static String getKeyBankName() {
        return KEY_BANK_NAME;
    }

    public static String getKeyTotalAmount() {
        return KEY_TOTAL_AMOUNT;
    }

    public static String getKeyNote() {
        return KEY_NOTE;
    }

    public static String getKeyVoucherImage() {
        return KEY_VOUCHER_IMAGE;
    }

    public static String getKeyStatus() {
        return KEY_STATUS;
    }

    public static String getKeyBankDepositIdReference() {
        return KEY_BANK_DEPOSIT_ID_REFERENCE;
    }

    /**
     * Returns the CREATE TABLE statement only; this class never runs it, so table creation is up
     * to whoever builds the database.
     */
    public static String getCreateTableBankDeposit() {
        return CREATE_TABLE_BANK_DEPOSIT;
    }

    public static String getKeyCashAmount() {
        return KEY_CASH_AMOUNT;
    }

    public static String getKeyChequeAmount() {
        return KEY_CHEQUE_AMOUNT;
    }

    public static String getKeyToDate() {
        return KEY_TO_DATE;
    }

    public static String getKeyVoucher() {
        return KEY_VOUCHER;
    }

    /**
     * <h1>insert</h1>
     * <p>
     * En este método se insertan los datos de Depósitos Bancarios
     * </p>
     *
     * @param bankDeposit: Modelo que contiene los datos del Depósito Bancario
     * @return long
     */
    public long insert(BankDeposit bankDeposit) {
        // inserted_id is inherited state, reset on each call; the method returns the local
        // bank_deposit instead, which stays 0 for a null argument, a failed insert or any
        // exception.
        inserted_id = 0;
        long bank_deposit = 0;
        try {
            if (bankDeposit != null) {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                ContentValues contentValues = new ContentValues();
                // The id is seeded from the stored sequence only while the table is empty: with a
                // sequence bank_deposit_id of 41, the first row gets 42, and AUTOINCREMENT then
                // hands out 43, 44 and so on. With no sequence row, or a value of 0, no id is put
                // and AUTOINCREMENT starts on its own. getCount reads the whole table, so this
                // check costs one full query per insert.
                if (getCount() <= 0) {
                    SequenceModel sequenceModel = new SequenceModel(getActivity());
                    SequenceController sequence = sequenceModel.get();
                    if (sequence != null) {
                        if (sequence.getBank_deposit_id() > 0) {
                            contentValues.put(getKeyBankDepositId(), sequence.getBank_deposit_id() + 1);
                        }
                    }
                }
                // Every remaining column is copied as is, status included, so the caller decides
                // whether the new row starts unsynchronized (0) and gets picked up by sending().
                contentValues.put(getKeyCompanyId(), bankDeposit.getCompany_id());
                contentValues.put(getKeyCostCenterCode(), bankDeposit.getCost_center_code());
                contentValues.put(getKeySellerCode(), bankDeposit.getSeller_code());
                contentValues.put(getKeyBankDepositDate(), bankDeposit.getBank_deposit_date());
                contentValues.put(getKeyReceiptsDate(), bankDeposit.getReceipts_date());
                contentValues.put(getKeyBankName(), bankDeposit.getBank_name());
                contentValues.put(getKeyBankAccount(), bankDeposit.getBank_account());
                contentValues.put(getKeyTotalAmount(), bankDeposit.getTotal_amount());
                contentValues.put(getKeyNote(), bankDeposit.getNote());
                contentValues.put(getKeyVoucherImage(), bankDeposit.getVoucher_image());
                contentValues.put(getKeyStatus(), bankDeposit.getStatus());
                contentValues.put(getKeyBankDepositIdReference(), bankDeposit.getBank_deposit_id_reference());
                contentValues.put(getKeyCashAmount(), bankDeposit.getCash_amount());
                contentValues.put(getKeyChequeAmount(), bankDeposit.getCheque_amount());
                contentValues.put(getKeyToDate(), bankDeposit.getTo_date());
                contentValues.put(getKeyVoucher(), bankDeposit.getVoucher());
                // The return value is treated as the new row id; values of 0 or below leave the
                // method's result at 0.
                inserted_id = dataBaseManager.insert(getTableBankDeposits(), null, contentValues);
                if (inserted_id > 0) {
                    bank_deposit = inserted_id;
                }
            }
        } catch (Exception ex) {
            // This catches every Exception, not only SQLException, so a failing insert is reported
            // to the user and never reaches the caller.
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), ex);
        }
        return bank_deposit;
    }

    public long getCount() {
        // Returns 0 for an empty table, a null cursor or an SQLException; otherwise returns the
        // number of rows in the table.
        long count = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Selects every column of every row only to read the cursor's row count, so the cost
            // grows with table size and voucher BLOB sizes.
            Cursor cursor = dataBaseManager.query(getTableBankDeposits(), null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getCount();
                    cursor.close();
                }
            }
        } catch (SQLException ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), ex);
        }
        return count;
    }

    /**
     * Loads one deposit by its local id together with its receipt headers and money counters;
     * returns null when no row matches or the query throws SQLException.
     */
    public BankDeposit get(int bank_deposit_id) {
        BankDeposit bankDeposit = null;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.query(getTableBankDeposits(), null, getKeyBankDepositId()
                            + " = ?", new String[] { String.valueOf(bank_deposit_id) });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    bankDeposit = new BankDeposit();
                    bankDeposit.setBank_deposit_id(cursor.getInt(cursor
                            .getColumnIndexOrThrow(getKeyBankDepositId())));
                    bankDeposit.setCompany_id(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyCompanyId())));
                    bankDeposit.setCost_center_code(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyCostCenterCode())));
                    bankDeposit.setSeller_code(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeySellerCode())));
                    bankDeposit.setBank_deposit_date(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyBankDepositDate())));
                    bankDeposit.setReceipts_date(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyReceiptsDate())));
                    bankDeposit.setBank_name(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyBankName())));
                    bankDeposit.setBank_account(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyBankAccount())));
                    bankDeposit.setTotal_amount(cursor.getDouble(cursor
                            .getColumnIndexOrThrow(getKeyTotalAmount())));
                    bankDeposit.setNote(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyNote())));
                    bankDeposit.setVoucher_image(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyVoucherImage())));
                    bankDeposit.setStatus(cursor.getInt(cursor
                            .getColumnIndexOrThrow(getKeyStatus())));
                    bankDeposit.setBank_deposit_id_reference(cursor.getInt(cursor
                            .getColumnIndexOrThrow(getKeyBankDepositIdReference())));
                    bankDeposit.setCash_amount(cursor.getDouble(cursor
                            .getColumnIndexOrThrow(getKeyCashAmount())));
                    bankDeposit.setCheque_amount(cursor.getDouble(cursor
                            .getColumnIndexOrThrow(getKeyChequeAmount())));
                    bankDeposit.setTo_date(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyToDate())));
                    bankDeposit.setVoucher(ADGCursorGetBlob.getBlobByColumnName(cursor, getKeyVoucher()));
                    // The cursor is closed before the related lookups run, so the receipt-header
                    // and money-counter models do their own queries without this cursor still
                    // open.
                    cursor.close();
                    // Related rows are looked up by the local bank_deposit_id, not by
                    // bank_deposit_id_reference from the server.
                    bankDeposit.setDetails(new ReceivablesHeaderModel(getActivity(), deviceSettings)
                            .getForBankDeposit(bankDeposit.getBank_deposit_id()));
                    bankDeposit.setMoneyCounters(new BankDepositMoneyCounterModel(getActivity())
                            .get(bankDeposit.getBank_deposit_id()));
                }
            }
        } catch (SQLException ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), ex);
        }
        return bankDeposit;
    }

    /**
     * <h1>get</h1>
     * <p>
     * En este método se obtienen todos los Depósitos Bancarios
     * </p>
     *
     * @return Array de Depósitos Bancarios
     */
    public ArrayList<BankDeposit> get() {
        // An empty from_date makes get(from,to) take its unfiltered branch, so this returns every
        // deposit with its details.
        return get("");
    }

    /**
     * With to_date empty, a non-empty date takes the single-day branch and returns only deposits
     * whose bank_deposit_date falls on that day; an empty date returns all deposits.
     */
    public ArrayList<BankDeposit> get(String date) {
        return get(date, "");
    }

    /**
     * <h1>get</h1>
     * <p>
     * En este método se obtienen los Depósitos Bancarios del rango de fechas indicado
     * </p>
     *
     * @return Array de Depósitos Bancarios
     */
    public ArrayList<BankDeposit> get(String from_date, String to_date) {
        // Neither argument may be null: isEmpty on null throws NullPointerException, which the
        // SQLException handler below does not catch.
        Cursor cursor;
        ArrayList<BankDeposit> bankDepositArrayList = new ArrayList<>();
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Both bounds set gives an inclusive range. strftime('%Y-%m-%d', ...) cuts a stored
            // date-time down to its day, so a deposit at any hour on to_date still matches. The
            // arguments are compared as text, so they must use the same zero-padded year-month-day
            // layout to order correctly.
            if ((!from_date.isEmpty()) && (!to_date.isEmpty())) {
                cursor = dataBaseManager.query(getTableBankDeposits(),
                        null, "strftime('%Y-%m-%d'," + getKeyBankDepositDate() + ") >= ? AND " +
                        "strftime('%Y-%m-%d'," + getKeyBankDepositDate() + ") <= ?",
                        new String[] { from_date, to_date });
            } else if (!from_date.isEmpty()){
                // Only from_date set gives an exact-day match. A to_date passed with an empty
                // from_date is ignored and falls through to the unfiltered branch.
                cursor = dataBaseManager.query(getTableBankDeposits(),
                        null, "strftime('%Y-%m-%d'," + getKeyBankDepositDate() + ") = ?",
                        new String[] { from_date });
            } else {
                // No from_date: every row is returned, whatever to_date holds.
                cursor = dataBaseManager.query(getTableBankDeposits(),
                        null, null, null);
            }
            // With no matching rows the list is returned empty, never null, unlike
            // getHeadersUnsynchronized.
            if (cursor != null && cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    BankDeposit bankDeposit = new BankDeposit();
                    bankDeposit.setBank_deposit_id(cursor.getInt(cursor
                            .getColumnIndexOrThrow(getKeyBankDepositId())));
                    bankDeposit.setCompany_id(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyCompanyId())));
                    bankDeposit.setCost_center_code(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyCostCenterCode())));
                    bankDeposit.setSeller_code(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeySellerCode())));
                    bankDeposit.setBank_deposit_date(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyBankDepositDate())));
                    bankDeposit.setReceipts_date(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyReceiptsDate())));
                    bankDeposit.setBank_name(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyBankName())));
                    bankDeposit.setBank_account(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyBankAccount())));
                    bankDeposit.setTotal_amount(cursor.getDouble(cursor
                            .getColumnIndexOrThrow(getKeyTotalAmount())));
                    bankDeposit.setNote(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyNote())));
                    bankDeposit.setVoucher_image(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyVoucherImage())));
                    bankDeposit.setStatus(cursor.getInt(cursor
                            .getColumnIndexOrThrow(getKeyStatus())));
                    bankDeposit.setBank_deposit_id_reference(cursor.getInt(cursor
                            .getColumnIndexOrThrow(getKeyBankDepositIdReference())));
                    bankDeposit.setCash_amount(cursor.getDouble(cursor
                            .getColumnIndexOrThrow(getKeyCashAmount())));
                    bankDeposit.setCheque_amount(cursor.getDouble(cursor
                            .getColumnIndexOrThrow(getKeyChequeAmount())));
                    bankDeposit.setTo_date(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyToDate())));
                    bankDeposit.setVoucher(ADGCursorGetBlob.getBlobByColumnName(cursor, getKeyVoucher()));
                    bankDepositArrayList.add(bankDeposit);
                }
                // Related data is attached in a second pass after the cursor is closed. One model
                // of each kind serves the whole list, making one receipt-header query and one
                // counter query per deposit, so ten deposits mean twenty extra queries.
                cursor.close();
                ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(getActivity(), deviceSettings);
                BankDepositMoneyCounterModel bankDepositMoneyCounterModel = new BankDepositMoneyCounterModel(getActivity());
                for (BankDeposit bankDeposit : bankDepositArrayList) {
                    bankDeposit.setDetails(receivablesHeaderModel.getForBankDeposit(bankDeposit.getBank_deposit_id()));
                    bankDeposit.setMoneyCounters(bankDepositMoneyCounterModel.get(bankDeposit.getBank_deposit_id()));
                }
            }
        } catch (SQLException ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), ex);
        }
        return bankDepositArrayList;
    }

    /**
     * <h1>getResponse</h1>
     * <p>
     * En este método se marcarán como sincronizados los Depósitos Bancarios enviados
     * </p>
     *
     * @param response: String con el Response traido desde el WebService
     * @return long
     */
    public long getResponse(String response) {
        long sequence;
        try {
            // A response that is not valid JSON, or that lacks the bank_deposits array when error
            // is absent or false, throws and ends in the catch block with a result of 0.
            JSONObject jsonObject_response = new JSONObject(response);
            // A missing error key counts as success; only an explicit true takes the error branch.
            if (jsonObject_response.has("error") && jsonObject_response.getBoolean("error")) {
                // A server-reported failure shows the server's message and marks nothing, so the
                // deposits stay at status 0 and are sent again next time.
                CreateDialog.MessageError(getActivity(), getActivity().getString(R.string.app_name_large),
                        jsonObject_response.getString("message"));
                sequence = 0;
            } else {
                // The result is whatever markAsSynchronized returns, which reflects only the last
                // update in the array.
                sequence = markAsSynchronized(jsonObject_response.getJSONArray("bank_deposits"));
            }
        } catch (Exception ex) {
            // Any exception is shown in a dialog with its own message and also passed to
            // HandleTryCatchException, so the user may see it reported twice.
            sequence = 0;
            CreateDialog.MessageError(getActivity(), getActivity().getString(R.string.app_name_large),
                    ex.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), ex);

        }
        return sequence;
    }

    /**
     * <h1>markAsSynchronized</h1>
     * <p>
     * En la función se marcan todos como sincronizados y asigna el Id regresado por el WebService
     * </p>
     *
     * @param jsonArray_bankDeposits_in: Array de Depósitos Bancarios sincronizados
     * @return long
     */
    public long markAsSynchronized(JSONArray jsonArray_bankDeposits_in) {
        // This local shadows the inherited inserted_id field and holds the return value of the
        // most recent update.
        long inserted_id = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Rows are updated one at a time and this method opens no transaction, so a
            // JSONException on element 3 leaves elements 0 to 2 already marked and the rest
            // untouched. An empty array updates nothing and returns 0.
            for (int i = 0; i < jsonArray_bankDeposits_in.length(); i++) {
                JSONObject jsonObject_sync_in = (JSONObject) jsonArray_bankDeposits_in.get(i);
                ContentValues contentValues = new ContentValues();
                // Each element must carry bank_deposit_id_reference, company_id and
                // bank_deposit_id, since getString on a missing key throws JSONException. The
                // reference is put as a string, and the INTEGER affinity of the column stores
                // numeric text as an integer.
                contentValues.put(getKeyBankDepositIdReference(), jsonObject_sync_in
                        .getString(getKeyBankDepositIdReference()));
                contentValues.put(getKeyStatus(), 1);
                // Rows are matched on both company_id and the local id, so the same local id under
                // another company is not touched. Only the last update's result is kept: if the
                // last of three elements matches no row, the method returns 0 even when the first
                // two were marked.
                inserted_id = dataBaseManager.update(getTableBankDeposits(), contentValues,
                        getKeyCompanyId() + " = ? AND " + getKeyBankDepositId() + " = ?",
                        new String[] { jsonObject_sync_in.getString(getKeyCompanyId()),
                                jsonObject_sync_in.getString(getKeyBankDepositId()) });
            }
        } catch (JSONException ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), ex);
        }
        return inserted_id;
    }

    /**
     * Removes only the deposit row; the receipt headers and money counters linked to this id are
     * not touched here. Returns true only when at least one row was deleted, and false when no row
     * matched or an SQLException occurred.
     */
    public boolean delete(int bank_deposit_id) {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            long rowsAffected = dataBaseManager.delete(getTableBankDeposits(),
                    getKeyBankDepositId() + " =?", new String[] { String.valueOf(bank_deposit_id) });
            if (rowsAffected > 0) {
                return true;
            }
        } catch (SQLException ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), ex);
        }
        return false;
    }

    /**
     * <h1>verifyUnsynchronized</h1>
     * <p>
     * Verifica si cuenta con Depósitos Bancarios no sincronizados
     * </p>
     *
     * @return true: Encontró registros no sincronizados, false: No encontró registros no sincronizados
     */
    public boolean verifyUnsynchronized() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // count(*) always yields exactly one row, even when nothing matches, so the answer
            // comes from the count value and not from the cursor's row count. The bound "0" is
            // compared against an INTEGER column, whose affinity turns it into the number 0.
            Cursor cursor = dataBaseManager.query(getTableBankDeposits(),
                    new String[] { "count(*)" }, getKeyStatus() + " =?",
                    new String[]{String.valueOf(0)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long count = cursor.getInt(0);
                cursor.close();
                if (count > 0) {
                    return true;
                }
            }
        } catch (SQLException ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), ex);
        }
        return false;
    }

    /**
     * <h1>sending</h1>
     * <p>
     * En esta función se crea el Array de Depósitos Bancarios no sincronizados
     * </p>
     *
     * @return JSONArray
     */
    public JSONArray sending() {
        // Builds one JSON object per unsynchronized deposit; an empty array means there is nothing
        // to send. It does not change any status, since marking happens only through getResponse
        // after the server replies, so two calls without a reply in between send the same deposits
        // twice.
        JSONArray jsonArray_sending = new JSONArray();
        try {
            // getHeadersUnsynchronized returns null rather than an empty list when no rows match,
            // which is why both checks are needed.
            ArrayList<BankDeposit> bankDeposits_array = getHeadersUnsynchronized();
            if (bankDeposits_array != null && !bankDeposits_array.isEmpty()) {
                for (BankDeposit bankDeposit : bankDeposits_array) {
                    JSONObject jsonObject_sending = new JSONObject();
                    // The local id and company_id are sent because markAsSynchronized expects each
                    // reply element to carry this same pair in order to find the row to mark.
                    jsonObject_sending.put(getKeyBankDepositId(), bankDeposit.getBank_deposit_id());
                    jsonObject_sending.put(getKeyCompanyId(), bankDeposit.getCompany_id());
                    jsonObject_sending.put(getKeyCostCenterCode(), bankDeposit.getCost_center_code());
                    jsonObject_sending.put(getKeySellerCode(), bankDeposit.getSeller_code());
                    jsonObject_sending.put(getKeyBankDepositDate(), bankDeposit.getBank_deposit_date());
                    jsonObject_sending.put(getKeyReceiptsDate(), bankDeposit.getReceipts_date());
                    jsonObject_sending.put(getKeyBankName(), bankDeposit.getBank_name());
                    jsonObject_sending.put(getKeyBankAccount(), bankDeposit.getBank_account());
                    jsonObject_sending.put(getKeyTotalAmount(), bankDeposit.getTotal_amount());
                    jsonObject_sending.put(getKeyNote(), bankDeposit.getNote());
                    jsonObject_sending.put(getKeyVoucherImage(), bankDeposit.getVoucher_image());
                    // status and bank_deposit_id_reference are read from the table but left out of
                    // the payload.
                    jsonObject_sending.put(getKeyCashAmount(), bankDeposit.getCash_amount());
                    jsonObject_sending.put(getKeyChequeAmount(), bankDeposit.getCheque_amount());
                    // The send time is stamped when the object is built with
                    // DateTime.getDateTime24, so objects in one call carry nearly the same value;
                    // the key name comes from the inherited getter.
                    jsonObject_sending.put(getKeyDateSent(), DateTime.getDateTime24());
                    // The detail and money-counter payloads are put as strings, so they appear in
                    // the JSON as escaped text such as "{\"detail\":[...]}" rather than as nested
                    // objects, and a receiver needs a second parse to read them. Each call makes
                    // its own query for this deposit.
                    jsonObject_sending.put("bank_deposit_detail", sendingDetails(bankDeposit.getBank_deposit_id()));
                    jsonObject_sending.put("bank_deposit_money_counter", sendingMoneyCounter(bankDeposit.getBank_deposit_id()));
                    jsonObject_sending.put(getKeyToDate(), bankDeposit.getTo_date());
                    String voucher = "";
                    if (bankDeposit.getVoucher() != null) {
                        // Base64.DEFAULT inserts line breaks in long output. A
                        // deposit without a voucher sends an empty string rather than omitting the
                        // key.
                        voucher = Base64.encodeToString(bankDeposit.getVoucher(), Base64.DEFAULT);
                    }
                    jsonObject_sending.put(getKeyVoucher(), voucher);
                    jsonArray_sending.put(jsonObject_sending);
                }
            }
        } catch (Exception ex) {
            // Any exception stops the loop and the method returns the objects built so far, so the
            // caller can end up sending a partial array without knowing it.
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), ex);
        }
        return jsonArray_sending;
    }

    /**
     * <h1>getHeadersUnsynchronized</h1>
     * <p>
     * Obtiene todos los Depósitos Bancarios no sincronizados
     * </p>
     *
     * @return ArrayList de Depósitos Bancarios no sincronizados
     */
    public ArrayList<BankDeposit> getHeadersUnsynchronized() {
        // Returns null, not an empty list, when nothing is unsynchronized or the query throws.
        // Unlike get, it attaches no receipt headers or counters; sending fetches those separately
        // through sendingDetails and sendingMoneyCounter.
        ArrayList<BankDeposit> bankDepositArrayList = null;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.query(getTableBankDeposits(),
                    null, getKeyStatus() + " =?",
                    new String[]{String.valueOf(0)});
            if (cursor != null && cursor.getCount() > 0) {
                bankDepositArrayList = new ArrayList<>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    BankDeposit bankDeposit = new BankDeposit();
                    bankDeposit.setBank_deposit_id(cursor.getInt(cursor
                            .getColumnIndexOrThrow(getKeyBankDepositId())));
                    bankDeposit.setCompany_id(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyCompanyId())));
                    bankDeposit.setCost_center_code(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyCostCenterCode())));
                    bankDeposit.setSeller_code(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeySellerCode())));
                    bankDeposit.setBank_deposit_date(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyBankDepositDate())));
                    bankDeposit.setReceipts_date(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyReceiptsDate())));
                    bankDeposit.setBank_name(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyBankName())));
                    bankDeposit.setBank_account(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyBankAccount())));
                    bankDeposit.setTotal_amount(cursor.getDouble(cursor
                            .getColumnIndexOrThrow(getKeyTotalAmount())));
                    bankDeposit.setNote(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyNote())));
                    bankDeposit.setVoucher_image(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyVoucherImage())));
                    bankDeposit.setStatus(cursor.getInt(cursor
                            .getColumnIndexOrThrow(getKeyStatus())));
                    bankDeposit.setBank_deposit_id_reference(cursor.getInt(cursor
                            .getColumnIndexOrThrow(getKeyBankDepositIdReference())));
                    bankDeposit.setCash_amount(cursor.getDouble(cursor
                            .getColumnIndexOrThrow(getKeyCashAmount())));
                    bankDeposit.setCheque_amount(cursor.getDouble(cursor
                            .getColumnIndexOrThrow(getKeyChequeAmount())));
                    bankDeposit.setTo_date(cursor.getString(cursor
                            .getColumnIndexOrThrow(getKeyToDate())));
                    bankDeposit.setVoucher(ADGCursorGetBlob.getBlobByColumnName(cursor, getKeyVoucher()));
                    bankDepositArrayList.add(bankDeposit);
                }
                cursor.close();
            }
        } catch (SQLException ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), ex);
        }
        return bankDepositArrayList;
    }

    /**
     * <h1>sendingDetails</h1>
     * <p>
     * Este método prepara los encabezados de recibos del Depósito Bancario
     * </p>
     *
     * @param bank_deposit_id: Id del Depósito Bancario
     * @return String con la lista de encabezado en formato JsonObject
     */
    public String sendingDetails(int bank_deposit_id) {
        // Wraps the receipt headers linked to the deposit as {"detail":[...]} and returns that as
        // text. With no linked headers the result is {"detail":[]}, and if an exception is thrown
        // before the array is attached the result is {}.
        JSONObject jsonObject_parent = new JSONObject();
        try {
            JSONArray jsonArray_details = new JSONArray();
            ArrayList<ReceivablesHeaderController> relationalArray =
                    new ReceivablesHeaderModel(getActivity(), deviceSettings)
                            .getForBankDeposit(bank_deposit_id);
            if (relationalArray != null && !relationalArray.isEmpty()) {
                for (ReceivablesHeaderController receivablesHeaderController : relationalArray) {
                    JSONObject jsonObject_detail = new JSONObject();
                    // Keys come from three places, namely CommonModel, ReceivablesHeaderModel and
                    // inherited getters, so renaming a column constant in any of them changes the
                    // field names the server receives.
                    jsonObject_detail.put(CommonModel.getKeyCompanyId(), receivablesHeaderController.getCompanyID());
                    jsonObject_detail.put(CommonModel.getKeyCostCenterCode(), receivablesHeaderController.getCostCenterCode());
                    jsonObject_detail.put(getKeyReceiptIncomeCode(), receivablesHeaderController.getReceiptIncomeCode());
                    jsonObject_detail.put(ReceivablesHeaderModel.getKeyReceiptIncomeDate(), receivablesHeaderController.getReceiptIncomeDate());
                    jsonObject_detail.put(getKeyCustomerCode(), receivablesHeaderController.getCustomerCode());
                    jsonObject_detail.put(CommonModel.getKeySellerCode(), receivablesHeaderController.getSellerCode());
                    jsonObject_detail.put(ReceivablesHeaderModel.getKeyReceiptIncomeAmount(), receivablesHeaderController.getReceiptIncomeAmount());
                    jsonObject_detail.put(getKeyBankCode(), receivablesHeaderController.getBankCode());
                    jsonObject_detail.put(getKeyCollectorCode(), receivablesHeaderController.getCollectorCode());
                    jsonObject_detail.put(ReceivablesHeaderModel.getKeyBankDepositId(), receivablesHeaderController.getBankDepositId());
                    jsonObject_detail.put(ReceivablesHeaderModel.getKeyReceiptIncomeReference(), receivablesHeaderController.getReceiptIncomeReference());
                    jsonArray_details.put(jsonObject_detail);
                }
            }
            jsonObject_parent.put("detail", jsonArray_details);
        } catch (Exception e) {
            showingErrorMessage(" Mi Error: " + e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return jsonObject_parent.toString();
    }

    /**
     * <h1>sendingMoneyCounter</h1>
     * <p>
     * Prepara los contadores de Depósitos Bancarios
     * </p>
     * @param bank_deposit_id: Id del Depósito Bancario
     * @return Los Contadores de Depósitos Bancarios preparados
     */
    public String sendingMoneyCounter(int bank_deposit_id) {
        // Same shape as sendingDetails under the key money_counter, with one object per counter
        // row holding its id, deposit id, denomination and count. An empty list gives
        // {"money_counter":[]}, and an early exception gives {}.
        JSONObject jsonObject_parent = new JSONObject();
        try {
            JSONArray jsonArray_details = new JSONArray();
            ArrayList<BankDepositMoneyCounter> relationalArray = new BankDepositMoneyCounterModel(getActivity())
                    .get(bank_deposit_id);
            if (relationalArray != null && !relationalArray.isEmpty()) {
                for (BankDepositMoneyCounter bankDepositMoneyCounter : relationalArray) {
                    JSONObject jsonObject_detail = new JSONObject();
                    jsonObject_detail.put(BankDepositMoneyCounterModel.getKeyCounterId(), bankDepositMoneyCounter.getCounter_id());
                    jsonObject_detail.put(BankDepositMoneyCounterModel.getKeyBankDepositId(), bankDepositMoneyCounter.getBank_deposit_id());
                    jsonObject_detail.put(BankDepositMoneyCounterModel.getKeyDenomination(), bankDepositMoneyCounter.getDenomination());
                    jsonObject_detail.put(BankDepositMoneyCounterModel.getKeyCounter(), bankDepositMoneyCounter.getCounter());
                    jsonArray_details.put(jsonObject_detail);
                }
            }
            jsonObject_parent.put("money_counter", jsonArray_details);
        } catch (Exception e) {
            showingErrorMessage(" Mi Error: " + e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return jsonObject_parent.toString();
    }

    /**
     * <h1>unsyncBeforeToday</h1>
     * <p>
     * Verifica si hay Depósitos Bancarios no sincronizados anteriores al día de hoy
     * </p>
     *
     * @return true: Si hay Depósitos Bancarios no sincronizados anteriores al día de hoy, de lo contrario false
     */
    public boolean unsyncBeforeToday() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Counts status 0 rows whose bank_deposit_date is earlier than DateTime.getDate().
            // Unlike get(from,to), the column is compared as raw text with no strftime, so the
            // result is correct only when both values share the same year-first, zero-padded
            // layout.
            Cursor cursor = dataBaseManager.query(getTableBankDeposits(), new String[]{"count(*)"},
                    getKeyStatus() + " = ? AND " + getKeyBankDepositDate() + " < ?",
                    new String[]{String.valueOf(0), DateTime.getDate()});
            // As in verifyUnsynchronized, count(*) returns one row, so the decision rests on the
            // count value being above 0.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long count = cursor.getInt(0);
                cursor.close();
                if (count > 0) {
                    return true;
                }
            }
        } catch (SQLException ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), ex);
        }
        return false;
    }

    /**
     * Writes only the image name into voucher_image, matching on the local id, and leaves the
     * voucher bytes unchanged. A null bankDeposit throws NullPointerException, which the
     * SQLException handler does not catch. Returns true when a row was updated.
     */
    public boolean setVoucherImage(BankDeposit bankDeposit, String image_name) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(getKeyVoucherImage(), image_name);
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            long rowsAffected = dataBaseManager.update(getTableBankDeposits(), contentValues,
                    getKeyBankDepositId() + " =?",
                    new String[] { String.valueOf(bankDeposit.getBank_deposit_id()) });
            return rowsAffected > 0;
        } catch (SQLException ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), ex);
        }
        return false;
    }
}
