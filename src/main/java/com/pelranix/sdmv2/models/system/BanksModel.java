/*
 * Keeps two local tables, banks and bank accounts, each holding a company id, a bank code or
 * account number, and a bank name. It turns their rows into controller objects and into
 * display/value list pairs. Each create method first wipes its table and then inserts one row per
 * JSON object, so a call replaces the whole table with the given array. getAllBanks and getBank
 * read the banks of one company through raw SQL, while getBankAccounts reads every account row
 * with no company filter. The two list builders call clearAllModelsLists and then fill the
 * inherited display and value lists.
 */
package com.pelranix.sdmv2.models.system;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.BankAccountController;
import com.pelranix.sdmv2.controllers.BanksController;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BanksModel extends CommonModel
{

    private static final String TABLE_BANKS = "table_banks";
    private static final String TABLE_BANK_ACCOUNTS = "table_bank_accounts";

    private static final String KEY_BANK_ACCOUNT = "bank_account";
    private static final String KEY_BANK_NAME = "bank_name";

    /**
     * Every column is TEXT, so company ids, bank codes and account numbers are stored and compared
     * as strings, including in the TRIM comparison in getAllBanks.
     */
    private static final String CREATE_TABLE_BANKS = "CREATE TABLE "+ getTableBanks() +"(" +
            getKeyCompanyId() + " TEXT," +
            getKeyBankCode() + " TEXT," +
            getKeyBankName() + " TEXT )";

    private static final String CREATE_TABLE_BANK_ACCOUNTS = "CREATE TABLE "+ getTableBankAccounts() +"(" +
            getKeyCompanyId() + " TEXT," +
            getKeyBankAccount() + " TEXT," +
            getKeyBankName() + " TEXT )";

    public BanksModel(Activity activity)
    {
        super(activity);
    }

    public static String getTableBanks() {
        return TABLE_BANKS;
    }
    public static String getTableBankAccounts() {
        return TABLE_BANK_ACCOUNTS;
    }
    public static String getKeyBankAccount(){return KEY_BANK_ACCOUNT;}
    public static String getKeyBankName(){return KEY_BANK_NAME;}
    public static String getCreateTableBankAccounts() {return CREATE_TABLE_BANK_ACCOUNTS;}
    public static String getCreateTableBanks() {return CREATE_TABLE_BANKS;}

    public long createNewBanks(JSONArray banks)
    {
        // inserted_id is an inherited field. It is reset here so that an empty array returns 0,
        // and after the loop it holds the result of the last insert.
        inserted_id = 0;

        try {
            // The table is cleared before any JSON is read, so a JSONException partway through
            // leaves only the rows inserted before it. deleteAllBanks reports its own SQLException
            // and does not rethrow it, so inserting goes on even if the delete failed.
            deleteAllBanks();
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            for (int i = 0; i < banks.length(); i++) {
                JSONObject _bank = (JSONObject) banks.get(i);
                ContentValues values = new ContentValues();

                values.put(getKeyCompanyId(), _bank.getString(getKeyCompanyId()));
                values.put(getKeyBankCode(), _bank.getString(getKeyBankCode()));
                values.put(getKeyBankName(), _bank.getString(getKeyBankName()));

                // A failed insert is reported and skipped, and the loop goes on to the remaining
                // rows. In that case inserted_id keeps the value from the previous row.
                try {
                    inserted_id = dataBaseManager.insert(getTableBanks(), null, values);
                } catch (SQLException e) {
                    showingErrorMessage(e.getMessage());
                    new HandleTryCatchException(getActivity(), getActivity(), e);
                }
            }
        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }
    public long createNewBankAccounts(JSONArray bank_accounts)
    {
        inserted_id = 0;

        try {
            // Follows the same replace-all sequence as createNewBanks, applied to the accounts
            // table with the account number in place of the bank code.
            deleteAllBankAccounts();
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            for (int i = 0; i < bank_accounts.length(); i++) {
                JSONObject bank_account = (JSONObject) bank_accounts.get(i);
                ContentValues values = new ContentValues();

                values.put(getKeyCompanyId(), bank_account.getString(getKeyCompanyId()));
                values.put(getKeyBankAccount(), bank_account.getString(getKeyBankAccount()));
                values.put(getKeyBankName(), bank_account.getString(getKeyBankName()));

                try {
                    inserted_id = dataBaseManager.insert(getTableBankAccounts(), null, values);
                } catch (SQLException e) {
                    showingErrorMessage(e.getMessage());
                    new HandleTryCatchException(getActivity(), getActivity(), e);
                }
            }
        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * whereArgs is appended raw after the company condition and before ORDER BY, so it must start
     * with a connector such as " AND ..." and carry its own quoting, as getBank does. A null
     * company_code becomes the text "null" through String.valueOf.
     */
    public ArrayList<BanksController> getAllBanks(String whereArgs, String company_code)
    {
        ArrayList<BanksController> ListBanks = new ArrayList<BanksController>();

        // Single quotes are doubled so the value stays inside the SQL string literal
        String SQLQuery = "SELECT * FROM " + getTableBanks() + " WHERE TRIM("+ getKeyCompanyId()+") = TRIM('"+String.valueOf(company_code).replace("'", "''")+"')";

        if (!ADGString.emptyOrNull(whereArgs))
            SQLQuery = SQLQuery + whereArgs;

        SQLQuery = SQLQuery + " ORDER BY " + getKeyBankCode() + ";";

        DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
        Cursor c = dataBaseManager.rawQuery(SQLQuery);

        // The do-while reads the current row before moving, so it relies on rawQuery returning
        // either null or a cursor already placed on a row. A null cursor yields an empty list.
        if (c != null)
        {
            do {
                BanksController bank = new BanksController();

                bank.setCompanyCode(ADGCursorGetString.getStringByColumnName(c,getKeyCompanyId()));
                bank.setBankCode(ADGCursorGetString.getStringByColumnName(c,getKeyBankCode()));
                bank.setBankName(ADGCursorGetString.getStringByColumnName(c,getKeyBankName()));

                ListBanks.add(bank);

            } while (c.moveToNext());
            c.close();
        }

        return ListBanks;
    }

    public ArrayList<BanksController> getBank(String _bank_code, String company_code)
    {
        // Example: a bank code A'B becomes an equality test on the bank code column against
        // 'A''B', which getAllBanks places after the company filter.
        String whereArgs = " AND " + getKeyBankCode() +" = '"+  String.valueOf(_bank_code).replace("'", "''") +"'";
        return getAllBanks(whereArgs,company_code);
    }

    /**
     * Index 0 of both lists is the placeholder with value "0", so position i+1 maps to ListBanks
     * index i. For bank code 01 named Central, the entry shows "01 - Central" with the value "01".
     * The result is the inherited Lists field, with the display list first and the value list
     * second.
     */
    public ArrayList<ArrayList<String>> getAllBanksLists(ArrayList<BanksController> ListBanks)
    {
        clearAllModelsLists();

        ListDisplayAdapter.add("Seleccione un banco");
        ListValuesAdapter.add("0");
        for (int i=0; i<ListBanks.size(); i++)
        {
            ListDisplayAdapter.add(ListBanks.get(i).getBankCode() +" - "+ ListBanks.get(i).getBankName());
            ListValuesAdapter.add(ListBanks.get(i).getBankCode());
        }

        Lists.add(ListDisplayAdapter);
        Lists.add(ListValuesAdapter);

        return Lists;
    }

    /**
     * Removes every row of the banks table. A SQLException is reported and swallowed, so the
     * caller cannot tell whether the delete failed.
     */
    private void deleteAllBanks()
    {
        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(getTableBanks(),null,null);
        }catch(SQLException e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }

    private void deleteAllBankAccounts()
    {
        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(getTableBankAccounts(),null,null);
        }catch(SQLException e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }
    /**
     * Walks the cursor from the first row until it is past the last one. An empty table or a null
     * cursor gives an empty list, and on a SQLException the rows collected so far are returned.
     */
    public ArrayList<BankAccountController> getBankAccounts(){

        Cursor cursor;
        ArrayList<BankAccountController> bank_accounts = new ArrayList<BankAccountController>();

        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            cursor = dataBaseManager.query(getTableBankAccounts(),null,null,null);

            if (cursor != null && cursor.getCount() > 0) {
                // Unirse a la primera fila de un resultado
                cursor.moveToFirst();
                // Revisar hasta alcanzar el ultimo renglon en el resultado
                while (!cursor.isAfterLast()) {

                    BankAccountController bank_account = new BankAccountController();

                    // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                    // missing, and the SQLException catch does not handle it.
                    bank_account.setCompanyCode(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCompanyId())));
                    bank_account.setBankAccount(cursor.getString(cursor.getColumnIndexOrThrow(getKeyBankAccount())));
                    bank_account.setBankName(cursor.getString(cursor.getColumnIndexOrThrow(getKeyBankName())));

                    bank_accounts.add(bank_account);
                    cursor.moveToNext();
                }
            }

            if (cursor != null) {
                cursor.close();
            }

        }catch (SQLException e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return bank_accounts;
    }

    /**
     * Uses the same layout as getAllBanksLists: the placeholder "0" comes first, then entries such
     * as "[Central] 123" whose value is the account number "123".
     */
    public ArrayList<ArrayList<String>> getAllBankAccountsLists(ArrayList<BankAccountController> ListBankAccounts)
    {
        clearAllModelsLists();

        ListDisplayAdapter.add("Seleccione una cuenta");
        ListValuesAdapter.add("0");
        for (int i=0; i<ListBankAccounts.size(); i++)
        {
            ListDisplayAdapter.add("[" + ListBankAccounts.get(i).getBankName() + "] " + ListBankAccounts.get(i).getBankAccount());
            ListValuesAdapter.add(ListBankAccounts.get(i).getBankAccount());
        }

        Lists.add(ListDisplayAdapter);
        Lists.add(ListValuesAdapter);

        return Lists;
    }
}
