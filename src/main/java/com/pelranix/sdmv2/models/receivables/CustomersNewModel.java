/*
 * Stores locally captured new customers and their commercial and bank references in two SQLite
 * tables, and exposes the column names and CREATE TABLE statements so the schema can be built
 * elsewhere. Writes go through createNewCustomers or upsert, which save the customer row with
 * status 0 and then pass the customer id to insertComercialReferences and insertBankReferences.
 * Those two methods tag each row of the one shared references table with type 1 or 2. Reads start
 * in getCustomersNew, which is limited to the company code from the device settings and fills each
 * customer's references with one query per type. unsynchronized checks for status 0 rows,
 * markCustomersNewAsSynchronized sets matching rows to 1, and delete removes a customer together
 * with its reference rows.
 */
package com.pelranix.sdmv2.models.receivables;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetBlob;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.models.system.CitiesModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.updates.new_customers.BankReference;
import com.pelranix.sdmv2.updates.new_customers.ComercialReference;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity, database handler, error display and shared column names such as company id, seller
 * code, route, area, day and status are called unqualified here and come from CommonModel.
 */
public class CustomersNewModel extends CommonModel {

    /**
     * The device settings are kept so that every read can filter rows to the company code
     * configured on the device.
     */
    public CustomersNewModel(Activity activity, DeviceSettingsController deviceSettingsController) {
        super(activity);
        deviceSettings = deviceSettingsController;
    }

    /**
     * Customer table name and its own column names; the company, seller, route, area, day and
     * status columns reuse the base class names, and the city column comes from CitiesModel.
     */
    private static final String TABLE_CUSTOMERS_NEW = "table_customers_new";
    private static final String KEY_CUSTOMER_ID = "customer_id";
    private static final String KEY_CUSTOMER_NAME = "customer_name";
    private static final String KEY_CUSTOMER_OWNER = "customer_owner";
    private static final String KEY_CUSTOMER_OWNER_IDENTIFICATION = "customer_owner_identification";
    private static final String KEY_CUSTOMER_PHONE = "customer_phone";
    private static final String KEY_CUSTOMER_ADDRESS = "customer_address";
    private static final String KEY_CUSTOMER_RNC = "customer_rnc";
    private static final String KEY_CUSTOMER_LONGITUDE = "customer_longitude";
    private static final String KEY_CUSTOMER_LATITUDE = "customer_latitude";
    private static final String KEY_CUSTOMER_CONTACT = "customer_contact";

    /**
     * One table holds both kinds of reference, and type_id separates them: the insert methods
     * write 1 for commercial and 2 for bank references, and only bank rows fill reference_account.
     */
    private static final String TABLE_CUSTOMERS_NEW_REFERENCES = "table_customers_new_references";
    private static final String KEY_REFERENCE_ID = "reference_id";
    private static final String KEY_TYPE_ID = "type_id";
    private static final String KEY_REFERENCE_NAME = "reference_name";
    private static final String KEY_REFERENCE_ADDRESS = "reference_address";
    private static final String KEY_REFERENCE_PHONE = "reference_phone";
    private static final String KEY_REFERENCE_ACCOUNT = "reference_account";

    /**
     * Notes, photo and date are columns of the customer table only.
     */
    private static final String KEY_NOTES = "notes";
    private static final String KEY_PHOTO = "photo";
    private static final String KEY_DATE = "date";
    /**
     * Source of the company code used in the WHERE clause of getCustomersNew.
     */
    private final DeviceSettingsController deviceSettings;

    public static String getTableCustomersNew() {
        return TABLE_CUSTOMERS_NEW;
    }

    public static String getKeyCustomerId() {
        return KEY_CUSTOMER_ID;
    }

    public static String getKeyCustomerName() {
        return KEY_CUSTOMER_NAME;
    }

    /**
     * The customer id is an AUTOINCREMENT primary key, so inserts leave it out and SQLite assigns
     * it. The date column is declared DATETIME but is written and read back as the text from
     * DateTime.getDateTime24. Longitude and latitude are REAL and the photo is a BLOB.
     */
    private static final String CREATE_TABLE_CUSTOMERS_NEW =
            "CREATE TABLE " + getTableCustomersNew() + "(" +
                    getKeyCompanyId() + " TEXT," +
                    getKeyCustomerId() + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    getKeyCustomerName() + " TEXT," +
                    getKeyCustomerOwner() + " TEXT," +
                    getKeyCustomerOwnerIdentification() + " TEXT," +
                    getKeyCustomerPhone() + " TEXT," +
                    getKeySellerCode() + " TEXT," +
                    getKeyRouteCode() + " TEXT," +
                    getKeyAreaCode() + " TEXT," +
                    getKeyCustomerAddress() + " TEXT," +
                    getKeyCustomerRnc() + " TEXT," +
                    CitiesModel.getKeyCityName() + " TEXT," +
                    getKeyDayId() + " INTEGER," +
                    getKeyCustomerContact() + " TEXT," +
                    getKeyCustomerLongitude() + " REAL," +
                    getKeyCustomerLatitude() + " REAL," +
                    getKeyStatus() + " INTEGER," +
                    getKeyNotes() + " TEXT," +
                    getKeyPhoto() + " BLOB," +
                    getKeyDate() + " DATETIME" +
                    ")";

    public static String getKeyCustomerOwner() {
        return KEY_CUSTOMER_OWNER;
    }

    public static String getKeyCustomerOwnerIdentification() {
        return KEY_CUSTOMER_OWNER_IDENTIFICATION;
    }

    public static String getKeyCustomerPhone() {
        return KEY_CUSTOMER_PHONE;
    }

    public static String getKeyCustomerAddress() {
        return KEY_CUSTOMER_ADDRESS;
    }

    public static String getKeyCustomerRnc() {
        return KEY_CUSTOMER_RNC;
    }

    public static String getKeyCustomerLongitude() {
        return KEY_CUSTOMER_LONGITUDE;
    }

    public static String getKeyCustomerLatitude() {
        return KEY_CUSTOMER_LATITUDE;
    }

    public static String getKeyCustomerContact() {
        return KEY_CUSTOMER_CONTACT;
    }

    public static String getTableCustomersNewReferences() {
        return TABLE_CUSTOMERS_NEW_REFERENCES;
    }

    public static String getKeyReferenceId() {
        return KEY_REFERENCE_ID;
    }

    public static String getKeyTypeId() {
        return KEY_TYPE_ID;
    }

    public static String getKeyReferenceName() {
        return KEY_REFERENCE_NAME;
    }

    public static String getKeyReferenceAddress() {
        return KEY_REFERENCE_ADDRESS;
    }

    public static String getKeyReferencePhone() {
        return KEY_REFERENCE_PHONE;
    }

    public static String getKeyReferenceAccount() {
        return KEY_REFERENCE_ACCOUNT;
    }

    public static String getKeyNotes() {
        return KEY_NOTES;
    }

    public static String getKeyPhoto() {
        return KEY_PHOTO;
    }

    public static String getKeyDate() {
        return KEY_DATE;
    }

    /**
     * customer_id here links each reference to a customer row by value only. No foreign key is
     * declared, so delete and upsert remove reference rows themselves.
     */
    private static final String CREATE_TABLE_CUSTOMERS_NEW_REFERENCES =
            "CREATE TABLE " + getTableCustomersNewReferences() + "(" +
                    getKeyCompanyId() + " TEXT," +
                    getKeyReferenceId() + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    getKeyCustomerId() + " INTEGER," +
                    getKeyTypeId() + " INTEGER," +
                    getKeyReferenceName() + " TEXT," +
                    getKeyReferenceAddress() + " TEXT," +
                    getKeyReferencePhone() + " TEXT," +
                    getKeyReferenceAccount() + " TEXT" + ")";

    /**
     * Statement for the schema setup to run; it has no IF NOT EXISTS clause, so SQLite rejects it
     * if the table already exists.
     */
    public static String getCreateTableCustomersNew() {
        return CREATE_TABLE_CUSTOMERS_NEW;
    }

    public static String getCreateTableCustomersNewReferences() {
        return CREATE_TABLE_CUSTOMERS_NEW_REFERENCES;
    }

    /**
     * Always inserts a new customer row, even when the controller already carries an id, and
     * stamps it with status 0 and the current date and time. The id returned by the insert is
     * handed to the reference inserts so the references point at the new row. On an SQLException
     * the error is shown and reported, and the method returns the current inserted_id, which is 0
     * if the exception came from the customer insert.
     */
    public long createNewCustomers(CustomersController customer) {
        long inserted_id = 0;

        try {
            ContentValues values;
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            values = new ContentValues();

            values.put(getKeyCompanyId(), customer.getCustomerCompanyID());
            values.put(getKeyCustomerName(), customer.getCustomerName());
            values.put(getKeyCustomerOwner(), customer.getCustomerOwnerOrContact());
            values.put(getKeyCustomerOwnerIdentification(), customer.getCustomerOwnerIdentification());
            values.put(getKeyCustomerPhone(), customer.getCustomerPhone());
            values.put(getKeySellerCode(), customer.getCustomerSellerCode());
            values.put(getKeyRouteCode(), customer.getCustomerRouteCode());
            values.put(getKeyAreaCode(), customer.getCustomerAreaCode());
            values.put(getKeyCustomerAddress(), customer.getCustomerAddress());
            values.put(getKeyCustomerRnc(), customer.getCustomerRNC());
            values.put(CitiesModel.getKeyCityName(), customer.getCustomerCityName());
            values.put(getKeyDayId(), customer.getCustomerDayID());
            values.put(getKeyCustomerContact(), customer.getCustomerContact());
            values.put(getKeyCustomerLongitude(), customer.getCustomerLongitude());
            values.put(getKeyCustomerLatitude(), customer.getCustomerLatitude());
            // Status 0 marks the row as not yet sent; unsynchronized looks for it and
            // markCustomersNewAsSynchronized changes it to 1.
            values.put(getKeyStatus(), 0);
            values.put(getKeyNotes(), customer.getNotes());
            values.put(getKeyPhoto(), customer.getPhoto());
            // The date is taken at save time, not from the controller, so every save refreshes it.
            values.put(getKeyDate(), DateTime.getDateTime24());

            // The reference inserts below rely on this id. A null or empty reference list skips
            // its call, so a customer with no references gets no reference rows.
            inserted_id = dataBaseManager.insert(getTableCustomersNew(), null, values);

            //Colocando las referencias comerciales
            if (customer.getComercialReferences() != null && !customer.getComercialReferences().isEmpty())
                insertComercialReferences(customer, inserted_id, customer.getComercialReferences());

            //Colocando las referencias bancarias
            if (customer.getBankReferences() != null && !customer.getBankReferences().isEmpty())
                insertBankReferences(customer, inserted_id, customer.getBankReferences());

        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    /**
     * Updates the customer when the controller has a positive id and inserts it otherwise, then
     * rewrites its references. In the update branch the old reference rows are deleted first, so
     * the references are replaced as a whole, and a customer saved with empty lists ends up with
     * none. For example, customer 7 with two commercial references updates row 7, deletes every
     * reference row for that company and id 7, then inserts the two references under customer id
     * 7. In the update branch the returned value is whatever update reports, not a new id.
     */
    public long upsert(CustomersController customer) {
        long inserted_id = 0;

        try {
            ContentValues values;
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            values = new ContentValues();

            values.put(getKeyCompanyId(), customer.getCustomerCompanyID());
            values.put(getKeyCustomerName(), customer.getCustomerName());
            values.put(getKeyCustomerOwner(), customer.getCustomerOwnerOrContact());
            values.put(getKeyCustomerOwnerIdentification(), customer.getCustomerOwnerIdentification());
            values.put(getKeyCustomerPhone(), customer.getCustomerPhone());
            values.put(getKeySellerCode(), customer.getCustomerSellerCode());
            values.put(getKeyRouteCode(), customer.getCustomerRouteCode());
            values.put(getKeyAreaCode(), customer.getCustomerAreaCode());
            values.put(getKeyCustomerAddress(), customer.getCustomerAddress());
            values.put(getKeyCustomerRnc(), customer.getCustomerRNC());
            values.put(CitiesModel.getKeyCityName(), customer.getCustomerCityName());
            values.put(getKeyDayId(), customer.getCustomerDayID());
            values.put(getKeyCustomerContact(), customer.getCustomerContact());
            values.put(getKeyCustomerLongitude(), customer.getCustomerLongitude());
            values.put(getKeyCustomerLatitude(), customer.getCustomerLatitude());
            values.put(getKeyStatus(), 0);
            values.put(getKeyNotes(), customer.getNotes());
            values.put(getKeyPhoto(), customer.getPhoto());
            values.put(getKeyDate(), DateTime.getDateTime24());

            // The match needs both company id and customer id. The same args array is reused for
            // the reference delete, so both tables are filtered the same way.
            if (customer.getCustomerID() > 0) {
                String[] args = new String[]{customer.getCustomerCompanyID(), String.valueOf(customer.getCustomerID())};
                inserted_id = dataBaseManager.update(getTableCustomersNew(), values, getKeyCompanyId() + " = ? AND " + getKeyCustomerId() + " = ?", args);
                // Deleting before the reference inserts below keeps an edit from duplicating the
                // existing references.
                dataBaseManager.delete(getTableCustomersNewReferences(), getKeyCompanyId() + " = ? AND " + getKeyCustomerId() + " = ?", args);
            } else {
                // For a new customer, the references below use this generated id instead of
                // getCustomerID, which is 0 or less in this branch.
                inserted_id = dataBaseManager.insert(getTableCustomersNew(), null, values);
            }

            //Colocando las referencias comerciales
            if (customer.getComercialReferences() != null && !customer.getComercialReferences().isEmpty())
                insertComercialReferences(customer, (customer.getCustomerID() > 0) ? customer.getCustomerID() : inserted_id, customer.getComercialReferences());

            //Colocando las referencias bancarias
            if (customer.getBankReferences() != null && !customer.getBankReferences().isEmpty())
                insertBankReferences(customer, (customer.getCustomerID() > 0) ? customer.getCustomerID() : inserted_id, customer.getBankReferences());

        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    /**
     * Writes each commercial reference as a type 1 row under customer_id, for the customer's
     * company. Name, address and phone are stored, and reference_account is left unset. Returns
     * false when the summed insert results are not positive, or when an exception is caught, after
     * the error is shown and reported. Rows inserted before a failure stay in the table.
     */
    public boolean insertComercialReferences(CustomersController customer, long customer_id, ArrayList<ComercialReference> comercialReferences) {
        boolean result = true;

        try {
            ContentValues values;

            if (comercialReferences != null) {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

                for (ComercialReference comercialReference : comercialReferences) {
                    values = new ContentValues();

                    values.put(getKeyCompanyId(), customer.getCustomerCompanyID());
                    values.put(getKeyCustomerId(), customer_id);
                    // getComercialReferences filters on type 1, so changing the value here needs
                    // the same change there.
                    values.put(getKeyTypeId(), 1);
                    values.put(getKeyReferenceName(), comercialReference.getName());
                    values.put(getKeyReferenceAddress(), comercialReference.getAddress());
                    values.put(getKeyReferencePhone(), comercialReference.getPhone());

                    // The insert results are added up, so the check below treats the batch as
                    // failed only when the total is not positive.
                    inserted_id += dataBaseManager.insert(getTableCustomersNewReferences(), null, values);
                }
            }

            if (inserted_id <= 0)
                result = false;

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
            result = false;
        }

        return result;
    }

    /**
     * Works like insertComercialReferences for bank references, but uses type 2 and also stores
     * the account. The result starts as false and becomes true only when the summed insert results
     * are positive.
     */
    public boolean insertBankReferences(CustomersController customer, long customer_id, ArrayList<BankReference> bankReferences) {
        boolean result = false;

        try {
            ContentValues values;

            if (bankReferences != null) {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

                for (BankReference bankReference : bankReferences) {
                    values = new ContentValues();

                    values.put(getKeyCompanyId(), customer.getCustomerCompanyID());
                    values.put(getKeyCustomerId(), customer_id);
                    // Type 2 must match the filter in getBankReferences.
                    values.put(getKeyTypeId(), 2);
                    values.put(getKeyReferenceName(), bankReference.getName());
                    values.put(getKeyReferenceAddress(), bankReference.getAddress());
                    values.put(getKeyReferencePhone(), bankReference.getPhone());
                    values.put(getKeyReferenceAccount(), bankReference.getAccount());

                    inserted_id += dataBaseManager.insert(getTableCustomersNewReferences(), null, values);
                }
            }

            if (inserted_id > 0)
                result = true;

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
            result = false;
        }

        return result;
    }

    /**
     * Looks up one customer by id within the device's company, with its references loaded, and
     * returns null when nothing matches. The id is an int, so concatenating it into the filter
     * keeps that part of the SQL a plain number.
     */
    public CustomersController getCustomer(int customer_id) {
        ArrayList<CustomersController> customers = getCustomersNew(" AND c." + getKeyCustomerId() + " = " + customer_id);

        return (customers != null && !customers.isEmpty()) ? customers.get(0) : null;
    }

    /**
     * whereArgs is raw SQL appended after the company filter. It must therefore start with " AND "
     * and refer to the table through the alias c, as getCustomer and the status checks do; an
     * empty string returns every customer of the company. Results come back sorted by name. The
     * list is never null: on an SQLException the error is shown and the customers read so far are
     * returned, possibly without their references.
     */
    public ArrayList<CustomersController> getCustomersNew(String whereArgs) {
        ArrayList<CustomersController> customers = new ArrayList<>();
        Cursor cursor;

        // TRIM on both sides lets a company code stored with surrounding spaces still match the
        // device setting.
        String SQLQuery = "SELECT c.*" +
                " FROM " + getTableCustomersNew() + " c" +
                " WHERE TRIM(c." + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCode() + "')";

        // Grouping by the primary key yields one row per customer. The caller's filter is appended
        // before GROUP BY because SQL requires WHERE conditions to come first.
        SQLQuery += whereArgs +
                " GROUP BY c." + getKeyCustomerId() +
                " ORDER BY c." + getKeyCustomerName();

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            cursor = dataBaseManager.rawQuery(SQLQuery);

            // moveToFirst returns false on an empty result, so no customer is built and the list
            // stays empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CustomersController customer = new CustomersController();

                    customer.setCustomerCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    customer.setCustomerID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyCustomerId()));
                    customer.setCustomerName(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerName()));
                    customer.setCustomerOwnerOrContact(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerOwner()));
                    customer.setCustomerOwnerIdentification(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerOwnerIdentification()));
                    customer.setCustomerPhone(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerPhone()));
                    customer.setCustomerSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    customer.setCustomerRouteCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyRouteCode()));
                    customer.setCustomerAreaCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyAreaCode()));
                    customer.setCustomerAddress(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerAddress()));
                    customer.setCustomerRNC(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerRnc()));
                    customer.setCustomerCityName(ADGCursorGetString.getStringByColumnName(cursor, CitiesModel.getKeyCityName()));
                    customer.setCustomerDayID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDayId()));
                    customer.setCustomerContact(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerContact()));
                    customer.setCustomerLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCustomerLatitude()));
                    customer.setCustomerLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCustomerLongitude()));
                    customer.setCustomerStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    customer.setNotes(ADGCursorGetString.getStringByColumnName(cursor, getKeyNotes()));
                    // The photo comes back as the raw bytes stored in the BLOB column.
                    customer.setPhoto(ADGCursorGetBlob.getBlobByColumnName(cursor, getKeyPhoto()));
                    customer.setDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyDate()));

                    customers.add(customer);
                } while (cursor.moveToNext());
            }
            // The cursor is closed here, so the reference lookups below do not run while it is
            // still open.
            if (cursor != null) {
                cursor.close();
            }

            /* Get Comercial and Bank References */
            for (CustomersController customer : customers) {
                // Each customer costs two more queries, one per reference type, so a list of n
                // customers runs 2n + 1 queries in all.
                customer.setComercialReferences(getComercialReferences(customer));
                customer.setBankReferences(getBankReferences(customer));
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return customers;
    }

    /**
     * Reads the type 1 rows whose customer_id matches, filtering by customer id and type only, not
     * by company. Returns an empty list when there are no rows or on an SQLException.
     */
    public ArrayList<ComercialReference> getComercialReferences(CustomersController customer) {
        ArrayList<ComercialReference> comercialReferences = new ArrayList<>();

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // Both values go in as string selection args. SQLite compares them against the INTEGER
            // columns using the column affinity, so the text "5" matches the stored 5.
            String[] args = new String[]{String.valueOf(customer.getCustomerID()), String.valueOf(1)};
            Cursor cursor = dataBaseManager.query(getTableCustomersNewReferences(), null, getKeyCustomerId() + " =? AND " + getKeyTypeId() + " =?", args);

            // getCount is checked before moveToFirst, so an empty cursor skips the loop.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ComercialReference comercialReference = new ComercialReference();
                    // Only name, address and phone are read, because commercial references never
                    // store an account.
                    comercialReference.setName(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReferenceName())));
                    comercialReference.setAddress(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReferenceAddress())));
                    comercialReference.setPhone(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReferencePhone())));

                    comercialReferences.add(comercialReference);

                    cursor.moveToNext();
                }
                cursor.close();
            }

        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return comercialReferences;
    }

    /**
     * Reads the type 2 rows the same way as getComercialReferences and also reads the account
     * column.
     */
    public ArrayList<BankReference> getBankReferences(CustomersController customer) {
        ArrayList<BankReference> bankReferences = new ArrayList<>();

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            String[] args = new String[]{String.valueOf(customer.getCustomerID()), String.valueOf(2)};
            Cursor cursor = dataBaseManager.query(getTableCustomersNewReferences(), null, getKeyCustomerId() + " =? AND " + getKeyTypeId() + " =?", args);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    BankReference bankReference = new BankReference();
                    bankReference.setName(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReferenceName())));
                    bankReference.setAddress(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReferenceAddress())));
                    bankReference.setPhone(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReferencePhone())));
                    bankReference.setAccount(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReferenceAccount())));

                    bankReferences.add(bankReference);

                    cursor.moveToNext();
                }
                cursor.close();
            }

        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return bankReferences;
    }

    /**
     * True when the device's company has at least one customer with status 0, that is, one not yet
     * marked by markCustomersNewAsSynchronized. It loads full customers with their references only
     * to test whether the list is empty.
     */
    public boolean unsynchronized() {
        ArrayList<CustomersController> customers = getCustomersNew(" AND c." + getKeyStatus() + " = 0");

        return !customers.isEmpty();
    }

    /**
     * True when at least one customer of the device's company has status 1.
     */
    public boolean Synchronized() {
        ArrayList<CustomersController> customers = getCustomersNew(" AND c." + getKeyStatus() + " = 1");

        return !customers.isEmpty();
    }

    /**
     * Sets status 1 on each customer row that matches the company id, customer id and seller code
     * read from the objects in the array. Each element must be a JSONObject holding those three
     * keys. A missing key throws JSONException, which stops the loop and leaves the rows updated
     * before it marked. The returned value is the result of the last update only, and 0 for an
     * empty array.
     */
    public long markCustomersNewAsSynchronized(JSONArray customers) {
        long inserted_id = 0;
        JSONObject customerObject;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            for (int i = 0; i < customers.length(); i++) {
                customerObject = (JSONObject) customers.get(i);

                ContentValues values = new ContentValues();

                values.put(getKeyStatus(), 1);

                // Because the seller code is also matched, a row whose stored seller code differs
                // from the JSON value stays at status 0.
                inserted_id = dataBaseManager.update(getTableCustomersNew(), values, getKeyCompanyId() + " = ? AND " +
                                getKeyCustomerId() + " = ? AND " + getKeySellerCode() + " = ?",
                        new String[]{customerObject.getString(getKeyCompanyId()), customerObject.getString(getKeyCustomerId()),
                                customerObject.getString(getKeySellerCode())});
            }

        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    /**
     * Deletes the customer row and all of its reference rows, both matched by company id and
     * customer id. Returns true only when the customer delete removed at least one row. If nothing
     * matched, or the first delete threw, deleted stays 0 and the method returns false.
     */
    public boolean delete(CustomersController customer) {
        long deleted = 0;
        boolean result = true;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            String[] args = new String[]{customer.getCustomerCompanyID(), String.valueOf(customer.getCustomerID())};
            deleted = dataBaseManager.delete(getTableCustomersNew(), getKeyCompanyId() + " = ? AND " + getKeyCustomerId() + " = ?", args);
            // The reference delete's count is not checked, since a customer may have no
            // references.
            dataBaseManager.delete(getTableCustomersNewReferences(), getKeyCompanyId() + " = ? AND " + getKeyCustomerId() + " = ?", args);

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        // This check runs after the catch, so an exception from the reference delete still returns
        // true once the customer row was removed.
        if (deleted <= 0)
            result = false;

        return result;
    }
}
