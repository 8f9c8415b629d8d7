/*
 * Stores and reads the denomination counts of bank deposits in one SQLite table. Static getters
 * expose the table name, the column names and the CREATE statement, so other code can build the
 * schema and queries from the same strings. Each instance method opens its own DatabaseManager
 * over the activity and the handler from CommonModel. On an SQL failure a method shows the error
 * through showingErrorMessage and HandleTryCatchException, then returns 0, an empty list or false.
 * A bank deposit id of zero or less means every row, both for reading and for deleting.
 */
package com.pelranix.sdmv2.updates.bank_deposit;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;
import java.util.Collections;

public class BankDepositMoneyCounterModel extends CommonModel {

    /**
     * These column names are used in the CREATE statement, in ContentValues keys and in cursor
     * lookups, so renaming one changes all three uses together.
     */
    private static final String TABLE_BANK_DEPOSIT_MONEY_COUNTER = "table_bank_deposit_money_counter";
    private static final String KEY_COUNTER_ID = "counter_id";
    private static final String KEY_BANK_DEPOSIT_ID = "bank_deposit_id";
    private static final String KEY_DENOMINATION = "denomination";
    private static final String KEY_COUNTER = "counter";
    private static final String KEY_COIN = "coin";

    public BankDepositMoneyCounterModel(Activity activity) {
        super(activity);
    }

    public static String getTableBankDepositMoneyCounter() {
        return TABLE_BANK_DEPOSIT_MONEY_COUNTER;
    }
    public static String getKeyCounterId() {
        return KEY_COUNTER_ID;
    }
    public static String getKeyBankDepositId() {
        return KEY_BANK_DEPOSIT_ID;
    }

    public static String getKeyDenomination() {
        return KEY_DENOMINATION;
    }

    public static String getKeyCounter() {
        return KEY_COUNTER;
    }

    public static String getKeyCoin() {
        return KEY_COIN;
    }

    //Start create table sql
    private static final String CREATE_TABLE_BANK_DEPOSIT_MONEY_COUNTER = "CREATE TABLE "
            + getTableBankDepositMoneyCounter() + "("
            + getKeyCounterId() + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + getKeyBankDepositId() + " INTEGER,"
            + getKeyDenomination() + " REAL,"
            + getKeyCounter() + " INTEGER,"
            + getKeyCoin() + " INTEGER)";

    /**
     * counter_id is assigned by SQLite through AUTOINCREMENT, so insert never sets it.
     * Denomination is REAL so that non-integer denominations fit. The coin flag is held as an
     * INTEGER.
     */
    public static String getCreateTableBankDepositMoneyCounter() {
        return CREATE_TABLE_BANK_DEPOSIT_MONEY_COUNTER;
    }
    //End create table sql



    public long insert(BankDepositMoneyCounter bankDepositMoneyCounter) {
        // Wraps the single item in a mutable list so that both overloads share one insert path,
        // and returns whatever that path returns.
        ArrayList<BankDepositMoneyCounter> bankDepositMoneyCounters = new ArrayList<>(Collections.singletonList(bankDepositMoneyCounter));
        return this.insert(bankDepositMoneyCounters);
    }

    public long insert(ArrayList<BankDepositMoneyCounter> bankDepositMoneyCounters) {
        // inserted_id is not declared here, so it is inherited from CommonModel. It is reset first
        // so that a value left by an earlier call cannot be returned.
        inserted_id = 0;
        try {
            // A null or empty list never touches the database and ends in the final return 0.
            if (bankDepositMoneyCounters != null && !bankDepositMoneyCounters.isEmpty()) {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                for (BankDepositMoneyCounter bankDepositMoneyCounter : bankDepositMoneyCounters) {
                    ContentValues values = new ContentValues();
                    values.put(getKeyBankDepositId(), bankDepositMoneyCounter.getBank_deposit_id());
                    values.put(getKeyDenomination(), bankDepositMoneyCounter.getDenomination());
                    values.put(getKeyCounter(), bankDepositMoneyCounter.getCounter());
                    // The boolean is stored as 1 or 0, and get() maps it back by comparing with 1.
                    values.put(getKeyCoin(), bankDepositMoneyCounter.isCoin() ? 1 : 0);
                    // Each pass overwrites inserted_id, so after the loop it holds only the id of
                    // the last row. For example, three rows given ids 7, 8 and 9 make the method
                    // return 9.
                    inserted_id = dataBaseManager.insert(getTableBankDepositMoneyCounter(), null, values);
                }

                // A last id that is not positive falls through to return 0, whatever happened to
                // the earlier rows.
                if (inserted_id > 0) {
                    return inserted_id;
                }
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return 0;
    }

    public long getCount() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor Cursor = dataBaseManager.query(getTableBankDepositMoneyCounter(), null, null, null);
            // moveToFirst is false for an empty table, so an empty table takes the final return 0.
            if (Cursor != null && Cursor.moveToFirst()) {
                long recordCount = Cursor.getCount();
                Cursor.close();
                return recordCount;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return 0;
    }

    public ArrayList<BankDepositMoneyCounter> get() {
        // An id of 0 takes the unfiltered branch of get(int), so this returns every row.
        return get(0);
    }

    public ArrayList<BankDepositMoneyCounter> get(int bank_deposit_id) {
        ArrayList<BankDepositMoneyCounter> bankDepositMoneyCounters = new ArrayList<>();
        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor data;
            // A positive id filters on bank_deposit_id through a bound argument; zero or a
            // negative id reads the whole table.
            if (bank_deposit_id > 0) {
                data = dataBaseManager.query(getTableBankDepositMoneyCounter(), null,
                        getKeyBankDepositId() + " = ?",
                        new String[]{String.valueOf(bank_deposit_id)});
            } else {
                data = dataBaseManager.query(getTableBankDepositMoneyCounter(), null, null, null);
            }

            // A null cursor or one with no rows leaves the list empty, and the caller receives
            // that empty list.
            if (data != null && data.getCount() > 0) {
                data.moveToFirst();

                while (!data.isAfterLast()) {
                    BankDepositMoneyCounter bankDepositMoneyCounter = new BankDepositMoneyCounter();
                    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column.
                    // That is not an SQLException, so the catch below does not handle it.
                    bankDepositMoneyCounter.setCounter_id(data.getInt(data.getColumnIndexOrThrow(getKeyCounterId())));
                    bankDepositMoneyCounter.setBank_deposit_id(data.getInt(data.getColumnIndexOrThrow(getKeyBankDepositId())));
                    bankDepositMoneyCounter.setDenomination(data.getDouble(data.getColumnIndexOrThrow(getKeyDenomination())));
                    bankDepositMoneyCounter.setCounter(data.getInt(data.getColumnIndexOrThrow(getKeyCounter())));
                    // Only the stored value 1 reads back as a coin; any other integer becomes
                    // false.
                    bankDepositMoneyCounter.setCoin(data.getInt(data.getColumnIndexOrThrow(getKeyCoin())) == 1);
                    bankDepositMoneyCounters.add(bankDepositMoneyCounter);
                    data.moveToNext();
                }
                data.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return bankDepositMoneyCounters;
    }

    public boolean delete() {
        // An id of 0 takes the unfiltered branch of delete(int), which removes every row in the
        // table.
        return delete(0);
    }

    public boolean delete(int bank_deposit_id) {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            boolean success;
            if (bank_deposit_id > 0) {
                // The result is true only when at least one row was removed, so a deposit with no
                // counters gives false even though nothing failed.
                success = dataBaseManager.delete(getTableBankDepositMoneyCounter(), getKeyBankDepositId() + " =?",
                        new String[]{String.valueOf(bank_deposit_id)}) > 0;
            } else {
                success = dataBaseManager.delete(getTableBankDepositMoneyCounter(), null, null) > 0;
            }

            return success;
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return false;
    }
}
