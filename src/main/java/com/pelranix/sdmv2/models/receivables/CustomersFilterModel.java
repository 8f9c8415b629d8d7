/*
 * Keeps a single saved customer-list filter in a local SQLite table, keyed by the device's company
 * code. The constructor checks for a row with exists() and, if there is none, seeds one through
 * create(). create() builds the row from a CustomersFilterController, clears the table with
 * delete() and then inserts it, so saving always replaces rather than appends. get() reads the row
 * for the current company back into a new controller. The shared deviceSettings object provides
 * the company code that both lookups filter on.
 */
package com.pelranix.sdmv2.models.receivables;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.CustomersFilterController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.shashank.sony.fancytoastlib.FancyToast;

public class CustomersFilterModel extends CommonModel {
    /**
     * Supplies the company code that scopes get() and exists(); create() may also write an empty
     * string into it.
     */
    private final DeviceSettingsController deviceSettings;

    public CustomersFilterModel(Activity activity, DeviceSettingsController deviceSetting) {
        super(activity);

        this.deviceSettings = deviceSetting;

        // The seed is only written when no row matches the current company code, so filters saved
        // earlier survive reconstruction.
        if (!exists()) {
            CustomersFilterController customersFilter = new CustomersFilterController();
            // Day, area, route and receivable-type all start at -1, with an empty search text. The
            // display toggles start with code, name and owner/contact on (1) and the others off
            // (0).
            customersFilter.setCustomersFilterDayID(-1);
            customersFilter.setCustomersFilterAreaCode("-1");
            customersFilter.setCustomersFilterRouteCode("-1");
            customersFilter.setCustomersFilterTypesAccountReceivableCode("-1");
            customersFilter.setCustomersFilterShowing(0);
            customersFilter.setCustomersFilterTextSearch("");
            customersFilter.setCustomersFilterLastSelection(0);
            customersFilter.setCustomersFilterBalance(0);
            customersFilter.setCode(1);
            customersFilter.setName(1);
            customersFilter.setOwnerOrContact(1);
            customersFilter.setPhone(0);
            customersFilter.setAddress(0);
            customersFilter.setJustSellerCustomers(0);
            customersFilter.setTempOrder(0);
            // create() still applies the show-only-today setting, so the stored day can end up as
            // today's number rather than the -1 set above.
            this.create(customersFilter);
        }
    }

    /**
     * Column names for the option flags defined here; the company, day, area, route, type,
     * search-text and last-selection column names come from CommonModel getters.
     */
    private static final String KEY_OPTIONS_CUSTOMER_VISITS = "options_customer_visits";
    private static final String KEY_OPTIONS_CUSTOMER_BALANCE = "options_customer_balance";
    private static final String KEY_OPTIONS_CUSTOMER_CODE = "options_customer_code";
    private static final String KEY_OPTIONS_CUSTOMER_NAME = "options_customer_name";
    private static final String KEY_OPTIONS_CUSTOMER_OWNER = "options_customer_owner";
    private static final String KEY_OPTIONS_CUSTOMER_PHONE = "options_customer_phone";
    private static final String KEY_OPTIONS_CUSTOMER_ADDRESS = "options_customer_address";
    private static final String KEY_OPTIONS_JUST_SELLER_CUSTOMERS = "options_just_seller_customers";
    private static final String KEY_OPTIONS_TEMP_ORDER = "options_temp_order";
    private static final String TABLE_CUSTOMERS_FILTER = "table_customers_filter";
    /**
     * Sixteen columns: company code, area, route and type codes and search text are TEXT, while
     * the day id and every option flag are INTEGER. The table has no key or unique constraint, so
     * one row per company is kept by create() alone.
     */
    private static final String CREATE_TABLE_CUSTOMERS_FILTER = "CREATE TABLE " + TABLE_CUSTOMERS_FILTER + "(" +
            getKeyCompanyId() + " TEXT," +
            getKeyDayId() + " INTEGER," +
            getKeyAreaCode() + " TEXT," +
            getKeyRouteCode() + " TEXT," +
            getKeyTypeAccountReceivableId() + " TEXT," +
            getKeyOptionsCustomerVisits() + " INTEGER," +
            getKeyTextSearch() + " TEXT," +
            getKeyLastSelectionList() + " INTEGER," +
            getKeyOptionsCustomerBalance() + " INTEGER," +
            getKeyOptionsCustomerCode() + " INTEGER," +
            getKeyOptionsCustomerName() + " INTEGER," +
            getKeyOptionsCustomerOwner() + " INTEGER," +
            getKeyOptionsCustomerPhone() + " INTEGER," +
            getKeyOptionsCustomerAddress() + " INTEGER," +
            getKeyOptionsJustSellerCustomers() + " INTEGER," +
            getKeyOptionsTempOrder() + " INTEGER)";

    /**
     * Static accessors let other classes use these table and column names without an instance.
     */
    public static String getTableCustomersFilter() {
        return TABLE_CUSTOMERS_FILTER;
    }

    public static String getKeyOptionsCustomerVisits() {
        return KEY_OPTIONS_CUSTOMER_VISITS;
    }

    public static String getCreateTableCustomersFilter() {
        return CREATE_TABLE_CUSTOMERS_FILTER;
    }

    public static String getKeyOptionsJustSellerCustomers() {
        return KEY_OPTIONS_JUST_SELLER_CUSTOMERS;
    }

    public static String getKeyOptionsCustomerBalance() {
        return KEY_OPTIONS_CUSTOMER_BALANCE;
    }

    public static String getKeyOptionsCustomerCode() {
        return KEY_OPTIONS_CUSTOMER_CODE;
    }

    public static String getKeyOptionsCustomerName() {
        return KEY_OPTIONS_CUSTOMER_NAME;
    }

    public static String getKeyOptionsCustomerOwner() {
        return KEY_OPTIONS_CUSTOMER_OWNER;
    }

    public static String getKeyOptionsCustomerPhone() {
        return KEY_OPTIONS_CUSTOMER_PHONE;
    }

    public static String getKeyOptionsCustomerAddress() {
        return KEY_OPTIONS_CUSTOMER_ADDRESS;
    }

    public static String getKeyOptionsTempOrder() {
        return KEY_OPTIONS_TEMP_ORDER;
    }

    /**
     * Returns the row id reported by the insert, or 0 when an SQLException stops the
     * delete-and-insert step.
     */
    public long create(CustomersFilterController customersFilter) {
        long inserted_id = 0;

        //Evitar que sea null
        if (ADGString.emptyOrNull(deviceSettings.getDeviceSettingCompanyCode())) {
            deviceSettings.setDeviceSettingCompanyCode("");
        }

        // Reads settings record 1 to decide where the stored day comes from.
        SettingsController setting = new SettingsModel(getActivity(), this.getDeviceSettings()).getSettings(1);
        int day_id;
        /**
         * Si solo se muestran los clientes del dia, se usa el dia de hoy
         */
        if (setting.getShowOnlyCustomerOfDay() == 1) {
            day_id = DateTime.getDayOfWeekByNumber();
        } else {
            /**
             * De lo contrario utilizar el dia guardado en el filtro
             */
            day_id = customersFilter.getCustomersFilterDayID();
        }

        ContentValues values = new ContentValues();
        values.put(getKeyCompanyId(), deviceSettings.getDeviceSettingCompanyCode());
        values.put(getKeyDayId(), day_id);
        values.put(getKeyAreaCode(), customersFilter.getCustomersFilterAreaCode());
        values.put(getKeyRouteCode(), customersFilter.getCustomersFilterRouteCode());
        values.put(getKeyTypeAccountReceivableId(), customersFilter.getCustomersFilterTypesAccountReceivableCode());
        values.put(getKeyOptionsCustomerVisits(), customersFilter.getCustomersFilterShowing());
        values.put(getKeyTextSearch(), customersFilter.getCustomersFilterTextSearch());
        values.put(getKeyLastSelectionList(), customersFilter.getCustomersFilterLastSelection());
        values.put(getKeyOptionsCustomerBalance(), customersFilter.getCustomersFilterBalance());
        values.put(getKeyOptionsCustomerCode(), customersFilter.getCode());
        values.put(getKeyOptionsCustomerName(), customersFilter.getName());
        values.put(getKeyOptionsCustomerOwner(), customersFilter.getOwnerOrContact());
        values.put(getKeyOptionsCustomerPhone(), customersFilter.getPhone());
        values.put(getKeyOptionsCustomerAddress(), customersFilter.getAddress());
        values.put(getKeyOptionsJustSellerCustomers(), customersFilter.getJustSellerCustomers());
        values.put(getKeyOptionsTempOrder(), customersFilter.getTempOrder());

        // delete() handles its own SQLException, so the insert still runs if clearing the table
        // fails.
        try {
            //Delete
            delete();
            //Insert
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            inserted_id = dataBaseManager.insert(getTableCustomersFilter(), null, values);
        } catch (SQLException e) {
            // Only failures from the insert reach this handler. It shows a long error toast with
            // the message and passes the exception to HandleTryCatchException.
            FancyToast.makeText(this.getActivity(), this.getActivity().getString(R.string.filter_toast_error) + "\n" + e.getMessage(), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }

        return inserted_id;
    }

    /**
     * When no row matches the current company, the freshly constructed controller is returned
     * without any of these setters applied.
     */
    public CustomersFilterController get() {
        CustomersFilterController customersFilter = new CustomersFilterController();
        Cursor cursor;

        try {
            // TRIM on both sides tolerates leading or trailing spaces in either the stored or the
            // current code. Doubling single quotes keeps a code such as O'Neil from ending the SQL
            // string literal. String.valueOf turns a null code into the text "null".
            String SQLQuery = "SELECT * FROM " + getTableCustomersFilter() +
                    " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM('" + String.valueOf(deviceSettings.getDeviceSettingCompanyCode()).replace("'", "''") + "')";
            //Execute SQL
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            cursor = dataBaseManager.rawQuery(SQLQuery);

            // Only the first matching row is read; any further rows for the same company are
            // ignored.
            if (cursor != null && cursor.moveToFirst()) {
                customersFilter.setCustomersFilterDayID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDayId()));
                customersFilter.setCustomersFilterAreaCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyAreaCode()));
                customersFilter.setCustomersFilterRouteCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyRouteCode()));
                customersFilter.setCustomersFilterTypesAccountReceivableCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyTypeAccountReceivableId()));
                customersFilter.setCustomersFilterShowing(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOptionsCustomerVisits()));
                customersFilter.setCustomersFilterTextSearch(ADGCursorGetString.getStringByColumnName(cursor, getKeyTextSearch()));
                customersFilter.setCustomersFilterLastSelection(ADGCursorGetInt.getIntByColumnName(cursor, getKeyLastSelectionList()));
                customersFilter.setCustomersFilterBalance(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOptionsCustomerBalance()));
                customersFilter.setCode(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOptionsCustomerCode()));
                customersFilter.setName(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOptionsCustomerName()));
                customersFilter.setOwnerOrContact(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOptionsCustomerOwner()));
                customersFilter.setPhone(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOptionsCustomerPhone()));
                customersFilter.setAddress(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOptionsCustomerAddress()));
                customersFilter.setJustSellerCustomers(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOptionsJustSellerCustomers()));
                customersFilter.setTempOrder(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOptionsTempOrder()));
                // The cursor is closed inside this branch only, after every column has been
                // copied.
                cursor.close();
            }
        } catch (SQLException e) {
            // Errors are reported through showingErrorMessage and HandleTryCatchException, and the
            // method still returns the controller as built so far.
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }

        return customersFilter;
    }

    /**
     * No where clause is passed, so the delete is not limited to the current company's row.
     */
    private void delete() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            dataBaseManager.delete(getTableCustomersFilter(), null, null);
        } catch (SQLException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
    }

    /**
     * Uses the same trimmed, quote-escaped company match as get() and counts the matching rows. A
     * count of 1 or more yields true; for example, a table holding rows only for another company
     * gives 0 and false.
     */
    public boolean exists() {
        DatabaseManager dataBaseManager;
        Cursor cursor;

        try {
            dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            String SQLQuery = "SELECT * FROM " + getTableCustomersFilter() +
                    " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM('" + String.valueOf(deviceSettings.getDeviceSettingCompanyCode()).replace("'", "''") + "')";
            cursor = dataBaseManager.rawQuery(SQLQuery);

            if (cursor != null) {
                // Only the row count is needed, so the cursor is closed straight after reading it.
                inserted_id = cursor.getCount();
                cursor.close();
            }

        } catch (SQLException e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }

        return inserted_id > 0;
    }
}
