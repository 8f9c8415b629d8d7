/*
 * Stores company records in two SQLite tables with identical columns: a temporary staging table
 * and a final table. createNewCompany empties the staging table and fills it from a JSON array.
 * saveCompaniesInFinalTable then replaces the final table's contents with a copy of the staging
 * rows, so those two calls must run in that order. getCompany, getAllCompanies and
 * getAllCompaniesLists read the staging table, while get reads the final one; each row is copied
 * column by column into a CompaniesController, and SQL errors are reported through the inherited
 * error dialog.
 */
package com.pelranix.sdmv2.models.system;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompaniesModel extends CommonModel {

    //region Properties
    //Companies Table
    private static final String TABLE_COMPANIES = "table_companies",
            KEY_COMPANY_NAME = "company_name",
            KEY_COMPANY_ADDRESS = "company_address",
            KEY_COMPANY_TOWN = "company_town",
            KEY_COMPANY_PHONES = "company_phones",
            KEY_COMPANY_RNC = "company_rnc",
            KEY_COMPANY_OWNER = "company_owner",
            KEY_COMPANY_CXC = "company_cxc";
    /**
     * The method calls return the right names during static initialisation, because the fields
     * they read are compile-time constants and are set before other static initialisers run. All
     * nine columns are TEXT with no key or uniqueness constraint, so duplicate company ids can be
     * stored.
     */
    private static final String CREATE_TABLE_COMPANIES = "CREATE TABLE " + getTableCompanies() + " ("
            + getKeyCompanyId() + " TEXT,"
            + getKeyCompanyCatalogId() + " TEXT,"
            + getKeyCompanyName() + " TEXT,"
            + getKeyCompanyAddress() + " TEXT,"
            + getKeyCompanyTown() + " TEXT,"
            + getKeyCompanyPhones() + " TEXT,"
            + getKeyCompanyRnc() + " TEXT,"
            + getKeyCompanyOwner() + " TEXT,"
            + getKeyCompanyCxc() + " TEXT)";

    //Companies Table Temporary
    private final static String TABLE_COMPANIES_TEMPORARY = "table_companies_temporary";
    /**
     * The column list and order must stay identical to CREATE_TABLE_COMPANIES, because
     * saveCompaniesInFinalTable copies rows with SELECT * and inserts them by position.
     */
    private static final String CREATE_TABLE_COMPANIES_TEMPORARY = "CREATE TABLE " + getTableCompaniesTemporary() + " ("
            + getKeyCompanyId() + " TEXT,"
            + getKeyCompanyCatalogId() + " TEXT,"
            + getKeyCompanyName() + " TEXT,"
            + getKeyCompanyAddress() + " TEXT,"
            + getKeyCompanyTown() + " TEXT,"
            + getKeyCompanyPhones() + " TEXT,"
            + getKeyCompanyRnc() + " TEXT,"
            + getKeyCompanyOwner() + " TEXT,"
            + getKeyCompanyCxc() + " TEXT)";


    //region GET KEYS
    public static String getTableCompanies() {
        return TABLE_COMPANIES.trim();
    }

    public static String getKeyCompanyName() {
        return KEY_COMPANY_NAME.trim();
    }

    public static String getKeyCompanyAddress() {
        return KEY_COMPANY_ADDRESS.trim();
    }

    public static String getKeyCompanyTown() {
        return KEY_COMPANY_TOWN.trim();
    }

    public static String getKeyCompanyPhones() {
        return KEY_COMPANY_PHONES.trim();
    }

    public static String getKeyCompanyRnc() {
        return KEY_COMPANY_RNC.trim();
    }

    public static String getKeyCompanyOwner() {
        return KEY_COMPANY_OWNER.trim();
    }

    /**
     * Hides CommonModel.getKeyCompanyCxc; both return company_cxc.
     */
    public static String getKeyCompanyCxc() {
        return KEY_COMPANY_CXC;
    }

    public static String getCreateTableCompanies() {
        return CREATE_TABLE_COMPANIES.trim();
    }

    public static String getTableCompaniesTemporary() {
        return TABLE_COMPANIES_TEMPORARY;
    }

    public static String getCreateTableCompaniesTemporary() {
        return CREATE_TABLE_COMPANIES_TEMPORARY;
    }
    //endregion

    //region Methods
    public CompaniesModel(Activity activity) {
        super(activity);
    }

    /**
     * Returns the row id of the last insert, or 0 when the array is empty or the first element
     * fails. Each element must be a JSONObject holding all nine keys. A missing key throws
     * JSONException, which stops the loop, leaves the earlier rows in the staging table and shows
     * the message. An element that is not a JSONObject makes the cast throw ClassCastException,
     * which is not caught here.
     */
    public long createNewCompany(JSONArray companies) {
        long inserted_id = 0;
        try {
            // Se borran todos los datos de la tabla temporal
            this.deleteAllCompanies();

            JSONObject _company;
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            for (int i = 0; i < companies.length(); i++) {
                _company = (JSONObject) companies.get(i);

                ContentValues values = new ContentValues();
                values.put(getKeyCompanyId(), _company.getString(getKeyCompanyId()));
                values.put(getKeyCompanyCatalogId(), _company.getString(getKeyCompanyCatalogId()));
                values.put(getKeyCompanyName(), _company.getString(getKeyCompanyName()));
                values.put(getKeyCompanyAddress(), _company.getString(getKeyCompanyAddress()));
                values.put(getKeyCompanyTown(), _company.getString(getKeyCompanyTown()));
                values.put(getKeyCompanyPhones(), _company.getString(getKeyCompanyPhones()));
                values.put(getKeyCompanyRnc(), _company.getString(getKeyCompanyRnc()));
                values.put(getKeyCompanyOwner(), _company.getString(getKeyCompanyOwner()));
                values.put(getKeyCompanyCxc(), _company.getString(getKeyCompanyCxc()));
                // Every insert targets the staging table; the final table is untouched until
                // saveCompaniesInFinalTable runs.
                inserted_id = dataBaseManager.insert(CompaniesModel.getTableCompaniesTemporary(), null, values);
            }
        } catch (JSONException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Looks up one company in the staging table, ignoring leading and trailing spaces on both
     * sides; quotes in the id are doubled so they stay inside the literal. Only the first matching
     * row is read. It always returns a controller: when no row matches or the query fails, the
     * controller is the fresh one with nothing set. A null company_id throws at trim.
     */
    public CompaniesController getCompany(String company_id) {
        CompaniesController companyController = new CompaniesController();
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery("SELECT * FROM " + CompaniesModel.getTableCompaniesTemporary() + " WHERE TRIM(" + CompaniesModel.getKeyCompanyId() + ") = TRIM('" + company_id.trim().replace("'", "''") + "');");
            if (cursor != null && cursor.moveToFirst()) {
                companyController.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyId()));
                companyController.setCompanyCatalogID(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyCatalogId()));
                companyController.setCompanyName(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyName()));
                companyController.setCompanyAddress(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyAddress()));
                companyController.setCompanyTown(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyTown()));
                companyController.setCompanyPhones(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyPhones()));
                companyController.setCompanyRnc(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyRnc()));
                companyController.setCompanyOwner(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyOwner()));
                companyController.setCompanyCxc(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyCxc()));
            }
            // The cursor is closed whether or not a row matched.
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return companyController;
    }


    /**
     * Runs the same lookup as getCompany but against the final table, and returns null when no row
     * matches or the query fails, so callers must check for null.
     */
    public CompaniesController get(String company_id) {
        CompaniesController companyController = null;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery("SELECT * FROM " + CompaniesModel.getTableCompanies() + " WHERE TRIM(" + CompaniesModel.getKeyCompanyId() + ") = TRIM('" + company_id.trim().replace("'", "''") + "');");
            if (cursor != null && cursor.moveToFirst()) {
                companyController = new CompaniesController();
                companyController.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyId()));
                companyController.setCompanyCatalogID(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyCatalogId()));
                companyController.setCompanyName(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyName()));
                companyController.setCompanyAddress(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyAddress()));
                companyController.setCompanyTown(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyTown()));
                companyController.setCompanyPhones(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyPhones()));
                companyController.setCompanyRnc(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyRnc()));
                companyController.setCompanyOwner(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyOwner()));
                companyController.setCompanyCxc(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyCxc()));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return companyController;
    }

    /**
     * With _user null it returns every staging row. Otherwise _user[0] is compared with the user
     * nickname and _user[1] with the password, both trimmed, and only companies linked to that
     * user through the users-companies table are returned. A company linked to more than one
     * matching user row appears once per join row. With no results it returns an empty list rather
     * than null.
     */
    public ArrayList<CompaniesController> getAllCompanies(String[] _user) {
        ArrayList<CompaniesController> companies = new ArrayList<>();
        try {
            CompaniesController company;
            Cursor cursor;
            DatabaseManager dataBaseManager;

            // The alias c lets the joins below refer to the staging table's company id.
            String SQLQuery = "SELECT c.*  FROM " + getTableCompaniesTemporary() + " AS c";
            if (_user != null) {
                SQLQuery += " INNER JOIN " + UsersCompaniesModel.getTableUsersCompanies() + " AS uc" +
                        " ON(c." + CompaniesModel.getKeyCompanyId() + " = " +
                        "uc." + CompaniesModel.getKeyCompanyId() + " ) " +
                        "INNER JOIN " + UsersModel.getTableUsers() + " AS u " +
                        "ON(uc.user_id = u.user_id) " +
                        "WHERE TRIM(u." + UsersModel.getKeyUserNickname() + ") = " +
                        "TRIM('" + _user[0].trim().replace("'", "''") + "') AND TRIM(u." + UsersModel.getKeyUserPassword() + ") = " +
                        "TRIM('" + _user[1].trim().replace("'", "''") + "')";
            }
            dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    company = new CompaniesController();
                    company.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyId()));
                    company.setCompanyCatalogID(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyCatalogId()));
                    company.setCompanyName(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyName()));
                    company.setCompanyAddress(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyAddress()));
                    company.setCompanyTown(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyTown()));
                    company.setCompanyPhones(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyPhones()));
                    company.setCompanyRnc(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyRnc()));
                    company.setCompanyOwner(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyOwner()));
                    company.setCompanyCxc(ADGCursorGetString.getStringByColumnName(cursor, CompaniesModel.getKeyCompanyCxc()));
                    companies.add(company);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return companies;
    }

    /**
     * Replaces the model lists, then for each company adds "id - name" to the display list and the
     * id to the values list; id "01" with name "Main" gives "01 - Main" and "01". Unlike
     * addListsToList, it adds no "-1" entry. The returned object is the model's Lists field
     * itself; a later clearAllModelsLists gives the model new lists and leaves the returned one
     * unchanged.
     */
    public ArrayList<ArrayList<String>> getAllCompaniesLists(ArrayList<CompaniesController> companiesList) {
        this.clearAllModelsLists();

        for (int i = 0; i < companiesList.size(); i++) {
            this.ListDisplayAdapter.add(companiesList.get(i).getCompanyID() + " - " + companiesList.get(i).getCompanyName());
            this.ListValuesAdapter.add(companiesList.get(i).getCompanyID());
        }

        this.Lists.add(ListDisplayAdapter);
        this.Lists.add(ListValuesAdapter);
        return this.Lists;
    }

    /**
     * Removes every staging row; createNewCompany calls it first, so each load starts from an
     * empty staging table.
     */
    private void deleteAllCompanies() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            dataBaseManager.delete(this.getTableCompaniesTemporary(), null, null);
        } catch (SQLException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
    }

    /**
     * Empties the final table, then copies every staging row into it by column position. If the
     * staging table is empty, the final table ends up empty.
     */
    public void saveCompaniesInFinalTable() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            dataBaseManager.delete(this.getTableCompanies(), null, null);
            dataBaseManager.execSQL("INSERT INTO " + this.getTableCompanies() + " SELECT * FROM " + this.getTableCompaniesTemporary());
        } catch (SQLException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
    }
    //endregion
}
