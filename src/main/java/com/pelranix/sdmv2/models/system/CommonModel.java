/*
 * Base for the app's table models. It holds the column and parameter names shared across tables,
 * one DBHandler shared by every instance, and an Activity that supplies the context for database
 * access and error dialogs. Subclasses fill the parallel display and value lists, then pack them
 * into Lists with the display list first, for use by adapters. getDbHandler must not run before an
 * Activity is set, because the shared handler is built from it on first use. The two code-list
 * builders turn Java lists into parenthesised SQL fragments for IN clauses.
 */
package com.pelranix.sdmv2.models.system;

import android.app.Activity;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.repositories.database.DBHandler;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;

import java.util.ArrayList;

public class CommonModel {

    //region PROPERTIES
    public static final String KEY_USER_ID = "user_id";

    /**
     * These keys are protected, so subclasses and same-package code read them directly; the public
     * static getters below expose them to other callers.
     */
    protected static final String KEY_GROUP_CODE = "group_code",
            KEY_PRODUCT_CODE = "product_code",
            KEY_FAMILY_CODE = "family_code",
            KEY_PRODUCT_IN_STOCK = "product_in_stock",
            KEY_BRAND_ID = "brand_id",
            KEY_PRODUCT_TYPE_CODE = "product_type_code",
            KEY_PRODUCT_REFERENCE = "product_reference",
            KEY_SELECTED = "selected",
            KEY_COST_CENTER_CODE = "cost_center_code",
            KEY_PAYMENT_AMOUNT = "payment_amount",
            KEY_BANK_CODE = "bank_code",
            KEY_RECEIPT_INCOME_CODE = "receipt_income_code",
            KEY_PAYMENT_CODE = "payment_code",
            KEY_INVOICE_ID = "invoice_id",
            KEY_INVOICE_CODE = "invoice_code",
            KEY_DEAL_ID = "deal_id",
            KEY_CLASSIFICATION_CODE = "classification_code",
            KEY_SUBCLASSIFICATION_CODE = "subclassification_code",
            KEY_COUNTRY_ID = "country_id",
            KEY_PROVINCE_ID = "province_id",
            KEY_CITY_ID = "city_id",
            KEY_SECTOR_ID = "sector_id",
            KEY_VISIT_TYPE_ID = "visit_type_id",
            KEY_AREA_CODE = "area_code",
            KEY_COLLECTOR_CODE = "collector_code",
            KEY_UNIT_ID = "unit_id",
            KEY_BOX_CODE = "box_code",
            KEY_TYPE_ACCOUNT_RECEIVABLE_ID = "type_account_receivable_id",
            KEY_TYPE_PRICE_ID = "type_price_id",
            KEY_TEXT_SEARCH = "text_search",
            KEY_ORDER_ID = "order_id",
            KEY_LAST_SELECTION_LIST = "last_selection_list",
            KEY_BELONG_TO_AN_OFFER = "belong_to_an_offer",
            KEY_PRINTED = "printed";

    public static String KEY_DATE_SENT = "date_sent";

    public static final String
            // COMPANIES IDS
            KEY_COMPANY_ID = "company_id",
            KEY_WAREHOUSE_CODE = "warehouse_code",
            KEY_COMPANY_CXC = "company_cxc",
            //SELLER
            KEY_SELLER_CODE = "seller_code",
            KEY_COMPANY_CATALOG_ID = "company_catalog_id",
            //ROUTE
            KEY_ROUTE_CODE = "route_code",
            KEY_DAY_ID = "day_id",
            //STATUS
            KEY_STATUS = "status",
            KEY_UPDATING = "updating",

            KEY_CUSTOMER_CODE = "customer_code",
            KEY_LOCATION_DISTANCE = "location_distance",
            KEY_USER_SYNC_LOCATION_TIME = "user_sync_location_time",
            KEY_NCF_TYPE_DEFAULT = "ncf_type_default",
            KEY_WAREHOUSE_BILLING_CODE = "warehouse_billing_code";

    private static final String KEY_FILTER_OPTIONS = "filter_options";

    /**
     * Static, so one handler is shared by every model instance and subclass; getDbHandler creates
     * it lazily, and nothing here resets it.
     */
    public static DBHandler dbHandler = null;

    /**
     * Creates the shared handler from the application context on the first call only. Later calls
     * reuse it even if this instance's activity has changed or is null. The first call throws
     * NullPointerException if activity is null.
     */
    public DBHandler getDbHandler() {
        if (dbHandler == null) {
            dbHandler = DBHandler.getInstance(activity.getApplicationContext());
        }
        return dbHandler;
    }

    //--region GET KEYS

    public static String getKeyCompanyCxc() {
        return KEY_COMPANY_CXC;
    }

    public static String getKeyBelongToAnOffer() {
        return KEY_BELONG_TO_AN_OFFER;
    }

    public static String getKeyUserSyncLocationTime() {
        return KEY_USER_SYNC_LOCATION_TIME;
    }

    public static String getKeyLocationDistance() {
        return KEY_LOCATION_DISTANCE;
    }

    public static String getKeyCompanyId() {
        return KEY_COMPANY_ID;
    }

    public static String getKeyClassificationCode() {
        return KEY_CLASSIFICATION_CODE;
    }

    public static String getKeySubClassificationCode() {
        return KEY_SUBCLASSIFICATION_CODE;
    }

    public static String getKeyBrandId() {
        return KEY_BRAND_ID;
    }

    public static String getKeyUnitId() {
        return KEY_UNIT_ID;
    }

    public static String getKeyProductReference() {
        return KEY_PRODUCT_REFERENCE;
    }

    public static String getKeySellerCode() {
        return KEY_SELLER_CODE;
    }

    public static String getKeyCustomerCode() {
        return KEY_CUSTOMER_CODE;
    }

    public static String getKeyCompanyCatalogId() {
        return KEY_COMPANY_CATALOG_ID;
    }

    public static String getKeyWarehouseCode() {
        return KEY_WAREHOUSE_CODE;
    }

    public static String getKeyAreaCode() {
        return KEY_AREA_CODE;
    }

    public static String getKeyCollectorCode() {
        return KEY_COLLECTOR_CODE;
    }

    /**
     * Flag kept for subclasses and callers; nothing in this class reads it.
     */
    protected boolean _limited = false;

    public boolean is_limited() {
        return _limited;
    }

    public void set_limited(boolean _limited) {
        this._limited = _limited;
    }

    public static String getKeyUpdating() {
        return KEY_UPDATING;
    }

    public ArrayList<ArrayList<String>> getLists() {
        return Lists;
    }

    public void setLists(ArrayList<ArrayList<String>> lists) {
        this.Lists = lists;
    }

    public ArrayList<String> getListDisplayAdapter() {
        return ListDisplayAdapter;
    }

    public void setListDisplayAdapter(ArrayList<String> listDisplayAdapter) {
        this.ListDisplayAdapter = listDisplayAdapter;
    }

    public ArrayList<String> getListValuesAdapter() {
        return ListValuesAdapter;
    }

    public void setListValuesAdapter(ArrayList<String> listValuesAdapter) {
        this.ListValuesAdapter = listValuesAdapter;
    }

    public long getInserted_id() {
        return inserted_id;
    }

    public void setInserted_id(long inserted_id) {
        this.inserted_id = inserted_id;
    }

    /**
     * Returns the same value as getKeySubClassificationCode.
     */
    public static String getKeySubclassificationCode() {
        return KEY_SUBCLASSIFICATION_CODE;
    }

    public static String getKeyProductTypeCode() {
        return KEY_PRODUCT_TYPE_CODE;
    }

    public static String getKeyFamilyCode() {
        return KEY_FAMILY_CODE;
    }

    public static String getKeyGroupCode() {
        return KEY_GROUP_CODE;
    }

    public static String getKeyRouteCode() {
        return KEY_ROUTE_CODE;
    }

    public static String getKeyDayId() {
        return KEY_DAY_ID;
    }

    public static String getKeyCountryId() {
        return KEY_COUNTRY_ID;
    }

    public static String getKeyProvinceId() {
        return KEY_PROVINCE_ID;
    }

    public static String getKeyCityId() {
        return KEY_CITY_ID;
    }

    public static String getKeySectorId() {
        return KEY_SECTOR_ID;
    }

    public static String getKeyTypeAccountReceivableId() {
        return KEY_TYPE_ACCOUNT_RECEIVABLE_ID;
    }

    public static String getKeyTypePriceId() {
        return KEY_TYPE_PRICE_ID;
    }

    public static String getKeyTextSearch() {
        return KEY_TEXT_SEARCH;
    }

    public static String getKeyOrderId() {
        return KEY_ORDER_ID;
    }

    public static String getKeyLastSelectionList() {
        return KEY_LAST_SELECTION_LIST;
    }

    public static String getKeyVisitTypeId() {
        return KEY_VISIT_TYPE_ID;
    }

    public static String getKeyDealId() {
        return KEY_DEAL_ID;
    }

    public static String getKeyStatus() {
        return KEY_STATUS;
    }

    public static String getKeyUserId() {
        return KEY_USER_ID;
    }

    public static String getKeyCostCenterCode() {
        return KEY_COST_CENTER_CODE;
    }

    public static String getKeyInvoiceCode() {
        return KEY_INVOICE_CODE;
    }

    public static String getKeyPaymentCode() {
        return KEY_PAYMENT_CODE;
    }

    public static String getKeyInvoiceId() {
        return KEY_INVOICE_ID;
    }

    public static String getKeyPaymentAmount() {
        return KEY_PAYMENT_AMOUNT;
    }

    public static String getKeyReceiptIncomeCode() {
        return KEY_RECEIPT_INCOME_CODE;
    }

    public static String getKeyBankCode() {
        return KEY_BANK_CODE;
    }

    public static String getKeySelected() {
        return KEY_SELECTED;
    }

    public static String getKeyFilterOptions() {
        return KEY_FILTER_OPTIONS;
    }

    public static String getKeyDateSent() {
        return KEY_DATE_SENT;
    }

    public static String getKeyProductCode() {
        return KEY_PRODUCT_CODE;
    }

    /**
     * Outer list holding the display list and then the values list, once addListsToList or a
     * subclass has packed them; index 0 is shown and index 1 holds the values.
     */
    public ArrayList<ArrayList<String>> Lists;
    /**
     * Text shown for each choice; it is kept index-aligned with ListValuesAdapter, so position i
     * in one matches position i in the other.
     */
    public ArrayList<String> ListDisplayAdapter;
    public ArrayList<String> ListValuesAdapter;
    /**
     * Row id kept for callers; it starts at 0 and changes here only through setInserted_id.
     */
    public long inserted_id = 0;
    public Activity activity;

    //endregion

    public CommonModel(Activity activity) {
        // The lists start empty rather than null, so subclasses can add to them without a null
        // check.
        this.activity = activity;
        Lists = new ArrayList<>();
        ListDisplayAdapter = new ArrayList<>();
        ListValuesAdapter = new ArrayList<>();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Assigns fresh lists instead of clearing the old ones, so any list a caller got earlier from
     * getLists or the adapter getters keeps its contents.
     */
    public void clearAllModelsLists() {
        this.Lists = new ArrayList<>();
        this.ListDisplayAdapter = new ArrayList<>();
        this.ListValuesAdapter = new ArrayList<>();
    }

    public void addListsToList() {
        this.ListDisplayAdapter.add("Todos");
        this.ListValuesAdapter.add("-1");
        this.Lists.add(ListDisplayAdapter);
        this.Lists.add(ListValuesAdapter);
    }

    /**
     * Builds a new DeviceSettingsModel with this model's activity on each call and returns what it
     * reads; nothing is cached.
     */
    public DeviceSettingsController getDeviceSettings() {
        DeviceSettingsModel dsm = new DeviceSettingsModel(activity);
        return dsm.getDeviceSettings();
    }

    public void showingErrorMessage(final String _message) {
        // With no activity the message is dropped silently. runOnUiThread lets database code on a
        // worker thread report errors, because dialogs have to be shown on the UI thread.
        if (activity != null) {
            activity.runOnUiThread(() -> CreateDialog
                    .MessageError(
                            activity,
                            activity.getString(R.string.app_name_large),
                            _message));
        }
    }

    /**
     * Empties each named table in array order; the null where clause and null arguments delete
     * every row. The handler comes from the given activity's application context, while the
     * DatabaseManager receives this model's own activity field. An empty array deletes nothing.
     */
    public void eraseData(Activity _Activity, String[] _Tables) {
        DBHandler dbHandler = DBHandler.getInstance(_Activity.getApplicationContext());
        DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
        for (String _table : _Tables) {
            dataBaseManager.delete(_table, null, null);
        }
    }

    public static String getKeyBoxCode() {
        return KEY_BOX_CODE;
    }

    public static String getKeyWarehouseBillingCode() {
        return KEY_WAREHOUSE_BILLING_CODE;
    }

    public static String getKeyNcfTypeDefault() {
        return KEY_NCF_TYPE_DEFAULT;
    }

    public static String getKeyProductInStock() {
        return KEY_PRODUCT_IN_STOCK;
    }

    public static String getKeyPrinted() {
        return KEY_PRINTED;
    }

    /**
     * Builds a quoted SQL value list for an IN clause: ["A1", "B2"] gives ('A1','B2') and an empty
     * list gives (). A null element becomes the text null through String.valueOf and is quoted as
     * 'null'.
     */
    public String getCodesString(ArrayList<String> codes) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(");
        for (int x = 0; x < codes.size(); x++) {
            // Quotes inside a code are doubled so they stay part of the SQL literal
            stringBuilder.append("'").append(String.valueOf(codes.get(x)).replace("'", "''")).append("'");
            // Adds a comma after every element except the last, so a one-element list gives ('A1')
            // with no comma.
            if (codes.size() > 1 && x < codes.size() - 1) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    /**
     * Works like getCodesString but leaves values unquoted, for numbers: [3, 7] gives (3,7), an
     * empty list gives (), and a null element is written as null.
     */
    protected String getCodesInteger(ArrayList<Integer> codes) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(");
        for (int x = 0; x < codes.size(); x++) {
            stringBuilder.append(codes.get(x));
            if (codes.size() > 1 && x < codes.size() - 1) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
