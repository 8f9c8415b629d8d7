/*
 * Stores a wide settings record in SQLite through staging and final tables built from one column
 * list. createNewSetting empties the staging table and inserts one row per object of a JSON array.
 * saveSettingsInFinalTable then replaces the final table with a copy of the staging rows, so it
 * has to run after the staging load. getSettings reads the final-table row whose company id
 * matches the device's catalog code into a SettingsController, and updateSetting writes such an
 * object back by setting id. The product price is not read from storage; it is worked out per
 * transaction from customer, seller or product price types.
 */
package com.pelranix.sdmv2.models.system;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetLong;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data access for the settings tables on top of CommonModel, which supplies getActivity,
 * getDbHandler and showingErrorMessage. Each method that touches the database builds a fresh
 * DatabaseManager from those two getters instead of keeping one as a field. Errors are reported
 * through showingErrorMessage and HandleTryCatchException and never rethrown by the catch blocks,
 * so callers learn of a failure only through a zero return or a SettingsController left at its
 * defaults.
 */
public class SettingsModel extends CommonModel {

    /**
     * Final table that the rest of the app reads. getSettings queries it, updateSetting edits it
     * in place, and saveSettingsInFinalTable rebuilds it completely from the staging table.
     */
    private static final String TABLE_SETTINGS = "table_settings";
    /**
     * Staging table. createNewSetting fills it, deleteAllSettings empties it, and
     * saveSettingsInFinalTable uses it as the source for a full copy. Because of this split, a
     * JSON load that fails partway leaves the final table as it was until the copy step runs.
     */
    private static final String TABLE_SETTINGS_TEMPORARY = "table_settings_temporary";

    /**
     * Device-level configuration passed in by the constructor. getSettings uses its company
     * catalog code as the row filter, and getUsePrice uses its seller code and hands it on to
     * CustomersModel and SellersModel. If it is null, the first use throws NullPointerException,
     * which the surrounding catch-all blocks report instead of letting it propagate.
     */
    private final DeviceSettingsController deviceSettings;

    //Private keys Constants
    private static final String KEY_SETTING_ID = "setting_id";
    /**
     * Each column name here also serves as the JSON field name in createNewSetting, which reads
     * every value with the same string it then writes as the column. Renaming a constant therefore
     * changes both the table schema and the payload field that must be present, and a missing
     * field makes the JSON getter throw.
     */
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_ORDER_BOXES = "order_boxes";
    private static final String KEY_INVOICE_BOXES = "invoice_boxes";
    private static final String KEY_ALLOW_PRICE_CHANGES_IN_ORDERS = "allow_price_changes_in_orders";
    private static final String KEY_ALLOW_PRICE_CHANGES_ON_INVOICES = "allow_price_changes_on_invoices";
    private static final String KEY_TAX_IS_INCLUDED = "tax_is_included";
    private static final String KEY_CONTROL_EXISTENCE_ORDERS = "control_existence_orders";
    private static final String KEY_CONTROL_EXISTENCE_INVOICES = "control_existence_invoices";
    private static final String KEY_SHOW_EXISTENCE = "show_existence";
    /**
     * createNewSetting does not copy this column from JSON, so staged rows keep its default of 0.
     * getSettings never reads it from the cursor either; it overwrites the controller's product
     * price with getUsePrice's result. updateSetting does write it, so a getSettings then
     * updateSetting round trip stores that derived value here.
     */
    private static final String KEY_PRODUCT_PRICE = "product_price";
    /**
     * Selector that getUsePrice switches on when transaction is 1. Value 1 takes the price type
     * from the customer, 2 from the seller and 3 from the product price type column below. Any
     * other value, including the default 0, makes getUsePrice return 0.
     */
    private static final String KEY_PRICING_TYPE_IN_ORDERS = "pricing_type_in_orders";
    /**
     * The stored string is "type_product_prices_in_orders", which differs from the constant's
     * name. This is the price type getUsePrice returns for orders when the order pricing selector
     * is 3.
     */
    private static final String KEY_TYPE_PRODUCT_PRICES_ON_ORDERS = "type_product_prices_in_orders";
    /**
     * Invoice counterpart of the order pricing selector. getUsePrice reads it when transaction is
     * 2 and follows the same 1, 2, 3 rule.
     */
    private static final String KEY_PRICING_TYPE_ON_INVOICES = "pricing_type_on_invoices";
    /**
     * Price type getUsePrice returns for invoices when the invoice pricing selector is 3.
     */
    private static final String KEY_TYPE_PRODUCT_PRICES_ON_INVOICES = "type_product_prices_on_invoices";
    private static final String KEY_ALLOW_DISCOUNT_ON_ORDERS = "allow_discount_on_orders";
    private static final String KEY_ALLOW_DISCOUNT_ON_INVOICES = "allow_discount_on_invoices";
    private static final String KEY_ORIGIN_DISCOUNT_ORDERS = "origin_discount_orders";
    private static final String KEY_ORIGIN_DISCOUNT_BILLS = "origin_discount_bills";
    private static final String KEY_APPLY_AUTOMATIC_DISCOUNT_ON_INVOICES= "apply_automatic_discount_on_invoices";
    private static final String KEY_APPLY_AUTOMATIC_DISCOUNT_ON_ORDERS = "apply_automatic_discount_on_orders";
    private static final String KEY_DEFAULT_ORDER_TYPE = "default_order_type";
    /**
     * The stored column name is "default_type_invoice", singular, while the constant and its
     * getter use the plural form. Any raw SQL or JSON that names this column must use the string
     * value.
     */
    private static final String KEY_DEFAULT_TYPE_INVOICES = "default_type_invoice";
    private static final String KEY_SHOW_ONLY_CUSTOMERS_OF_THE_DAY = "show_only_customers_of_the_day";
    private static final String KEY_QUICK_ORDER = "quick_order";
    private static final String KEY_QUICK_BILL = "quick_bill";
    private static final String KEY_REMEMBER_CLIENT_SEARCH = "remember_client_search";
    private static final String KEY_REMEMBER_PRODUCT_SEARCH = "remember_product_search";
    private static final String KEY_REMEMBER_SELECTED_PRODUCT = "remember_selected_product";
    private static final String KEY_REMEMBER_SELECTED_CUSTOMER = "remember_selected_customer";
    private static final String KEY_PRINT_ORDER = "print_orders";
    private static final String KEY_PRINT_INVOICES = "print_invoices";
    //Immediate print
    private static final String KEY_PRINT_INVOICES_AUTOMATICALLY = "print_invoices_automatically";
    private static final String KEY_REPRINT_INVOICES = "reprint_invoices";
    private static final String KEY_CANCEL_BILLS = "cancel_bills";
    private static final String KEY_REQUIRE_GPS = "require_active_gps";
    private static final String KEY_GEOLOCATION_REQUIRE_IN_ORDER = "geolocation_require_in_order";
    private static final String KEY_GEOLOCATION_REQUIRE_INVOICES = "geolocation_require_invoices";
    private static final String KEY_ADD_ORDERS_WITH_CLICK = "add_orders_with_click";
    private static final String KEY_ADD_PRODUCT_WITH_CLICK = "add_product_with_click";
    private static final String KEY_CHANGE_SETTINGS = "change_settings";
    /**
     * Kept as TEXT and passed through unchanged in both directions. No date parsing or formatting
     * happens in this class, so whatever format the JSON source sends is exactly what getSettings
     * returns.
     */
    private static final String KEY_LAST_DATETIME_OF_SYNC = "last_datetime_of_sync";
    private static final String KEY_CUSTOMER_REQUIRED_LOCATION = "customer_required_location";
    /**
     * updateSetting puts none of the five location columns: this one, the user sync location time
     * key, use distance by user, distance between location and control location vendor. An update
     * therefore leaves their stored values as they were, and only a new staging load copied over
     * with saveSettingsInFinalTable changes them.
     */
    private static final String KEY_SYNC_LOCATION_TIME_BY_USER = "sync_location_time_by_user";
    private static final String KEY_USE_DISTANCE_BY_USER = "use_distance_by_user";
    private static final String KEY_DISTANCE_BETWEEN_LOCATION = "distance_between_location";
    private static final String KEY_CONTROL_LOCATION_VENDOR = "control_location_vendor";
    private static final String KEY_SHOW_IMG_PRODUCTS = "show_img_products";
    private static final String KEY_SYNC_TRANSACTION_COMPLETED = "sync_transaction_completed";
    private static final String KEY_SHOW_PRODUCT_EXISTENCE = "show_product_existence";
    private static final String KEY_SHOW_PRODUCT_WITHOUT_EXISTENCE = "show_product_without_existence";
    /**
     * One of only two REAL columns. It is read with JSONObject.getDouble on load and with the
     * double cursor helper in getSettings, so fractional amounts such as 150.75 survive the trip.
     */
    private static final String KEY_MINIMUM_AMOUNT_ORDER = "minimum_amount_order";
    private static final String KEY_CONTROL_MINIMUM_AMOUNT_ORDER = "control_minimum_amount_order";
    private static final String KEY_MINIMUM_AMOUNT_ORDER_GENERAL = "minimum_amount_order_general";
    private static final String KEY_MINIMUM_AMOUNT_ORDER_BY_USER = "minimum_amount_order_by_user";
    /**
     * The schema default is 1, but createNewSetting always supplies this value from JSON. The
     * default matters only for rows inserted without this column.
     */
    private static final String KEY_PRINT_COPIES = "print_copies";
    private static final String KEY_CONTROL_REPRINT = "control_reprint";
    private static final String KEY_COMPACT_PRODUCT_LIST = "compact_product_list";
    private static final String KEY_ALLOW_CHANGE_ORDER_TYPE = "allow_change_order_type";
    private static final String KEY_JUST_SELLER_INVOICES = "just_seller_invoices";
    private static final String KEY_NOT_ALLOW_DELETE_ORDERS = "not_allow_delete_orders";
    private static final String KEY_PRINT_TRANSACTION_COMPLETED = "print_transaction_completed";
    //Classification of advances by customer
    private static final String KEY_ADVANCES_CLASSIFICATION_BY_CUSTOMER = "advances_classification_by_customer";
    private static final String KEY_JUST_FUTURISTIC_CHECK_IN_PAYMENT = "just_futuristic_check_in_payment";
    private static final String KEY_RETURNED_CHECK_DOC_TYPE = "returned_check_doc_type";
    //Oldest invoice first
    private static final String KEY_PAYMENT_BY_OLDEST_INVOICE = "payment_by_oldest_invoice";
    private static final String KEY_SEND_INFORMATION_PERIODICALLY = "send_information_periodically";
    /**
     * The companion hour count is KEY_SYNC_LOCK_HOURS. Both are stored as plain integers and read
     * back independently; this class does not combine them.
     */
    private static final String KEY_SYNC_LOCK = "sync_lock";
    private static final String KEY_CONTROL_RECEIPTS_WITHOUT_DEPOSITS = "control_receipts_without_deposits";
    /**
     * Declared as DATE, but SQLite has no date storage class. The value arrives from JSON as a
     * string, is stored as given, and is read back as a string by getSettings.
     */
    private static final String KEY_BANK_DEPOSITS_START_DATE = "bank_deposits_start_date";
    private static final String KEY_SHOW_CUSTOMER_BALANCE_IN_PRINT = "show_customer_balance_in_print";
    private static final String KEY_USE_DEFAULT_RETURN_TYPES = "use_default_return_types";
    private static final String KEY_ORDER_BELOW_COST = "order_below_cost";
    private static final String KEY_LIVE_SEARCH = "live_search";
    private static final String KEY_DISCOUNT_ON_RECEIPTS = "discount_on_receipts";
    /**
     * REAL column read with getDouble on load and with the double cursor helper on read, like the
     * minimum order amount.
     */
    private static final String KEY_MAX_DISCOUNT_ON_RECEIPTS = "max_discount_on_receipts";
    private static final String KEY_DISCOUNT_TO_USE_ON_RECEIPTS = "discount_to_use_on_receipts";
    private static final String KEY_GEOLOCATION_REQUIRE_IN_RECEIPTS = "geolocation_require_in_receipts";
    //CREATE ONE ORDER FOR EACH WAREHOUSE
    private static final String KEY_SPLIT_ORDER_BY_WAREHOUSE = "split_order_by_warehouse";
    private static final String KEY_NOT_PRINT_HEADER_ON_RECEIPTS = "not_print_header_on_receipts";
    private static final String KEY_MAX_AMOUNT_BY_CREDIT_LIMITED = "max_amount_by_credit_limited";
    private static final String KEY_ENABLE_PRICE_SELECTION = "enable_price_selection";
    private static final String KEY_ALLOW_DISCOUNT_ON_PRODUCTS = "allow_discount_on_products";
    private static final String KEY_DISCOUNT_JUST_ON_NOT_EXPIRED_INVOICES = "discount_just_on_not_expired_invoices";
    private static final String KEY_NOT_ALLOW_DISCOUNT_ON_RETURNED_CHECK = "not_allow_discount_on_returned_check";
    private static final String KEY_APPLY_AUTOMATIC_DISCOUNT_ON_RECEIPTS = "apply_automatic_discount_on_receipts";
    /**
     * Together with the next six columns, these are the only price-related flags whose schema
     * default is 1 rather than 0. createNewSetting still reads each one from JSON, so the defaults
     * apply only to rows inserted without them.
     */
    private static final String KEY_PRICE_ONE = "price_one";
    private static final String KEY_PRICE_TWO = "price_two";
    private static final String KEY_PRICE_THREE = "price_three";
    private static final String KEY_PRICE_FOUR = "price_four";
    private static final String KEY_MINIMUM_PRICE = "minimum_price";
    private static final String KEY_MINIMUM_PRICE_WITH_DISCOUNT = "minimum_price_with_discount";
    private static final String KEY_MINIMUM_PRICE_BY_USER = "minimum_price_by_user";
    private static final String KEY_APPLY_DISCOUNT_TO_EXEMPT_PRODUCTS = "apply_discount_to_exempt_products";
    private static final String KEY_SHOW_PRODUCT_SECOND_REFERENCE = "show_product_second_reference";
    private static final String KEY_NOT_SHOW_AMOUNTS_IN_RETURNS = "not_show_amounts_in_returns";
    private static final String KEY_NOT_PRINT_ACCOUNT_STATEMENT = "not_print_account_statement";
    private static final String KEY_SAVE_ORDER_WITH_FINAL_DATE = "save_order_with_final_date";
    private static final String KEY_SAVE_GEOLOCATION_WHEN_STARTING_TRANSACTION = "save_geolocation_when_starting_transaction";
    private static final String KEY_APPLY_DISCOUNT_ON_PARTIAL_PAYMENT = "apply_discount_on_partial_payment";
    /**
     * Integer with default 0. It is copied, updated and read like the other integer flags; no day
     * arithmetic happens in this class.
     */
    private static final String KEY_DAYS_LIMIT_FOR_RETURNS= "days_limit_for_returns";
    private static final String KEY_DEFAULT_TRANSACTION = "default_transaction";
    private static final String KEY_SHOW_EXISTENCE_JUST_ASSIGNED_WAREHOUSE = "show_existence_just_assigned_warehouse";
    private static final String KEY_NOT_ALLOW_CASH_ORDER = "not_allow_cash_order";
    private static final String KEY_NOT_ALLOW_WAITING_ORDER = "not_allow_waiting_order";
    private static final String KEY_INSTANT_SYNC = "instant_sync";
    /**
     * TEXT column with no default. Like the default products order column, it is stored exactly as
     * the JSON string and returned as a string.
     */
    private static final String KEY_DEFAULT_FILTER = "default_filter";
    private static final String KEY_UNAUTHORIZED_PRINT_COPIES = "unauthorized_print_copies";
    private static final String KEY_MONEY_COUNTER_IN_BANK_DEPOSITS = "money_counter_in_bank_deposits";
    private static final String KEY_DEFAULT_PRODUCTS_ORDER = "default_products_order";
    private static final String KEY_STOP_SERVICES_IN_SLOW_CONNECTIVITY = "stop_services_in_slow_connectivity";
    private static final String KEY_NOT_PRINT_ORDERS_AUTOMATICALLY = "not_print_orders_automatically";
    private static final String KEY_WAIT_TO_PRINT_COPY = "wait_to_print_copy";
    /**
     * The schema default is 5, the only non-0, non-1 integer default in the table. It is carried
     * as a plain integer, and this class applies no unit or conversion.
     */
    private static final String KEY_WAITING_TIME_TO_PRINT_COPY = "waiting_time_to_print_copy";
    private static final String KEY_DELETE_FILTERS_IN_NEW_ORDER = "delete_filters_in_new_order";
    private static final String KEY_EXPIRED_INVOICES_DAYS = "expired_invoices_days";
    private static final String KEY_NOT_SELL_TO_CUSTOMERS_WITH_EXPIRED_INVOICES = "not_sell_to_customers_with_expired_invoices";
    private static final String KEY_SHOW_BRAND_IN_QUOTATION_SHARING = "show_brand_in_quotation_sharing";
    /**
     * Both quotation note columns default to an empty string rather than NULL, but
     * createNewSetting always overwrites them from JSON.
     */
    private static final String KEY_QUOTATION_NOTE_ONE = "quotation_note_one";
    private static final String KEY_QUOTATION_NOTE_TWO = "quotation_note_two";
    private static final String KEY_PAYMENT_WITH_TRANSFER_IN_RECEIPTS = "payment_with_transfer_in_receipts";
    private static final String KEY_ADD_PRODUCTS_FROM_LIST = "add_products_from_list";
    private static final String KEY_PRICE_SELECTION_BY_USER = "price_selection_by_user";
    private static final String KEY_CUT_OFF_TIME_FOR_PLACING_ORDERS = "cut_off_time_for_placing_orders";
    private static final String KEY_CUT_OFF_TIME_FOR_PLACING_ORDERS_BY_USER = "cut_off_time_for_placing_orders_by_user";
    private static final String KEY_APPLY_DISCOUNT_WITH_CREDIT_NOTE_RETURN = "apply_discount_with_credit_note_return";
    private static final String KEY_PRICE_ZERO_DAYS_CREDIT_CONDITION = "price_zero_days_credit_condition";
    /**
     * TEXT column whose default is a hex color literal. It is stored and returned as the raw
     * string, with no validation here.
     */
    private static final String KEY_COLOR_IN_REPORTS = "color_in_reports";
    private static final String KEY_SYNC_LOCK_HOURS = "sync_lock_hours";
    private static final String KEY_KEYBOARD_IN_PRODUCT_LIST = "keyboard_in_product_list";
    private static final String KEY_CREDIT_LIMIT_AS_MAXIMUM = "credit_limit_as_maximum";
    private static final String KEY_BLOCK_TRANSACTIONS_ON_CLOSED_CREDIT = "block_transactions_on_closed_credit";
    private static final String KEY_CONVERT_CASH_TO_ZERO_DAY_CREDIT = "convert_cash_to_zero_day_credit";

    /**
     * The DDL is built once when the class initializes. The KEY constants are compile-time
     * constants, so they are available regardless of the order in which they are declared. There
     * is no PRIMARY KEY or UNIQUE constraint, so several rows may share a setting_id or company
     * id. Column order matters: saveSettingsInFinalTable copies rows with SELECT *, which matches
     * columns by position.
     */
    private static final String CREATE_TABLE_SETTINGS = "CREATE TABLE " + getTableSettings() + " ("
            + getKeySettingId() + " INTEGER DEFAULT 1"
            + "," + getKeyCompanyId() + " TEXT"
            + "," + getKeyPassword() + " TEXT"
            + "," + getKeyOrderBoxes() + " INTEGER DEFAULT 0"
            + "," + getKeyInvoiceBoxes() + " INTEGER DEFAULT 0"
            + "," + getKeyAllowPriceChangesInOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyAllowPriceChangesOnInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyTaxIsIncluded() + " INTEGER DEFAULT 0"
            + "," + getKeyControlExistenceOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyControlExistenceInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyShowExistence() + " INTEGER DEFAULT 0"
            + "," + getKeyProductPrice() + " INTEGER DEFAULT 0"
            + "," + getKeyPricingTypeInOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyTypeProductPricesOnOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyPricingTypeOnInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyTypeProductPricesOnInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyAllowDiscountOnOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyAllowDiscountOnInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyOriginDiscountOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyOriginDiscountBills() + " INTEGER DEFAULT 0"
            + "," + getKeyApplyAutomaticDiscountOnInvoices() + " DATETIME DEFAULT CURRENT_TIMESTAMP"
            + "," + getKeyApplyAutomaticDiscountOnOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyDefaultOrderType() + " INTEGER DEFAULT 0"
            + "," + getKeyDefaultTypeInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyShowOnlyCustomersOfTheDay() + " INTEGER DEFAULT 0"
            + "," + getKeyQuickOrder() + " INTEGER DEFAULT 0"
            + "," + getKeyQuickBill() + " INTEGER DEFAULT 0"
            + "," + getKeyRememberClientSearch() + " INTEGER DEFAULT 0"
            + "," + getKeyRememberProductSearch() + " INTEGER DEFAULT 0"
            + "," + getKeyRememberSelectedProduct() + " INTEGER DEFAULT 0"
            + "," + getKeyRememberSelectedCustomer() + " INTEGER DEFAULT 0"
            + "," + getKeyPrintOrder() + " INTEGER DEFAULT 0"
            + "," + getKeyPrintInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyPrintInvoicesAutomatically() + " INTEGER DEFAULT 0"
            + "," + getKeyReprintInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyCancelBills() + " INTEGER DEFAULT 0"
            + "," + getKeyRequireGps() + " INTEGER DEFAULT 0"
            + "," + getKeyGeolocationRequireInOrder() + " INTEGER DEFAULT 0"
            + "," + getKeyGeolocationRequireInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyAddOrdersWithClick() + " INTEGER DEFAULT 0"
            + "," + getKeyAddProductWithClick() + " INTEGER DEFAULT 0"
            + "," + getKeyChangeSettings() + " INTEGER DEFAULT 0"
            + "," + getKeyLastDatetimeOfSync() + " TEXT"
            + "," + getKeyCustomerRequiredLocation() + " INTEGER DEFAULT 0"
            + "," + getKeySyncLocationTimeByUser() + " INTEGER DEFAULT 0"
            + "," + getKeyUserSyncLocationTime() + " INTEGER DEFAULT 0"
            + "," + getKeyUseDistanceByUser() + " INTEGER DEFAULT 0"
            + "," + getKeyDistanceBetweenLocation() + " INTEGER DEFAULT 0"
            + "," + getKeyControlLocationVendor() + " INTEGER DEFAULT 0"
            + "," + getKeyShowImgProducts() + " INTEGER DEFAULT 0"
            + "," + getKeySyncTransactionCompleted() + " INTEGER DEFAULT 0"
            + "," + getKeyShowProductExistence() + " INTEGER DEFAULT 0"
            + "," + getKeyShowProductWithoutExistence() + " INTEGER DEFAULT 0"
            + "," + getKeyMinimumAmountOrder() + " REAL DEFAULT 0"
            + "," + getKeyControlMinimumAmountOrder() + " INTEGER DEFAULT 0"
            + "," + getKeyMinimumAmountOrderGeneral() + " INTEGER DEFAULT 0"
            + "," + getKeyMinimumAmountOrderByUser() + " INTEGER DEFAULT 0"
            + "," + getKeyPrintCopies() + " INTEGER DEFAULT 1"
            + "," + getKeyControlReprint() + " INTEGER DEFAULT 0"
            + "," + getKeyCompactProductList() + " INTEGER DEFAULT 0"
            + "," + getKeyAllowChangeOrderType() + " INTEGER DEFAULT 1"
            + "," + getKeyJustSellerInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyNotAllowDeleteOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyPrintTransactionCompleted() + " INTEGER DEFAULT 0"
            + "," + getKeyAdvancesClassificationByCustomer() + " INTEGER DEFAULT 0"
            + "," + getKeyJustFuturisticCheckInPayment() + " INTEGER DEFAULT 1"
            + "," + getKeyReturnedCheckDocType() + " TEXT"
            + "," + getKeyPaymentByOldestInvoice() + " INTEGER DEFAULT 0"
            + "," + getKeySendInformationPeriodically() + " INTEGER DEFAULT 0"
            + "," + getKeySyncLock() + " INTEGER DEFAULT 0"
            + "," + getKeyControlReceiptsWithoutDeposits() + " INTEGER DEFAULT 0"
            + "," + getKeyBankDepositsStartDate() + " DATE"
            + "," + getKeyShowCustomerBalanceInPrint() + " INTEGER DEFAULT 0"
            + "," + getKeyUseDefaultReturnTypes() + " INTEGER DEFAULT 0"
            + "," + getKeyOrderBelowCost() + " INTEGER DEFAULT 0"
            + "," + getKeyLiveSearch() + " INTEGER DEFAULT 1"
            + "," + getKeyDiscountOnReceipts() + " INTEGER DEFAULT 0"
            + "," + getKeyMaxDiscountOnReceipts() + " REAL DEFAULT 0"
            + "," + getKeyDiscountToUseOnReceipts() + " INTEGER DEFAULT 1"
            + "," + getKeyGeolocationRequireInReceipts() + " INTEGER DEFAULT 0"
            + "," + getKeySplitOrderByWarehouse() + " INTEGER DEFAULT 0"
            + "," + getKeyNotPrintHeaderOnReceipts() + " INTEGER DEFAULT 0"
            + "," + getKeyMaxAmountByCreditLimited() + " INTEGER DEFAULT 0"
            + "," + getKeyEnablePriceSelection() + " INTEGER DEFAULT 0"
            + "," + getKeyAllowDiscountOnProducts() + " INTEGER DEFAULT 0"
            + "," + getKeyDiscountJustOnNotExpiredInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyNotAllowDiscountOnReturnedCheck() + " INTEGER DEFAULT 0"
            + "," + getKeyApplyAutomaticDiscountOnReceipts() + " INTEGER DEFAULT 0"
            + "," + getKeyPriceOne() + " INTEGER DEFAULT 1"
            + "," + getKeyPriceTwo() + " INTEGER DEFAULT 1"
            + "," + getKeyPriceThree() + " INTEGER DEFAULT 1"
            + "," + getKeyPriceFour() + " INTEGER DEFAULT 1"
            + "," + getKeyMinimumPrice() + " INTEGER DEFAULT 1"
            + "," + getKeyMinimumPriceWithDiscount() + " INTEGER DEFAULT 1"
            + "," + getKeyApplyDiscountToExemptProducts() + " INTEGER DEFAULT 1"
            + "," + getKeyMinimumPriceByUser() + " INTEGER DEFAULT 0"
            + "," + getKeyShowProductSecondReference() + " INTEGER DEFAULT 0"
            + "," + getKeyNotShowAmountsInReturns() + " INTEGER DEFAULT 0"
            + "," + getKeyNotPrintAccountStatement() + " INTEGER DEFAULT 0"
            + "," + getKeySaveOrderWithFinalDate() + " INTEGER DEFAULT 0"
            + "," + getKeySaveGeolocationWhenStartingTransaction() + " INTEGER DEFAULT 0"
            + "," + getKeyApplyDiscountOnPartialPayment() + " INTEGER DEFAULT 0"
            + "," + getKeyDaysLimitForReturns() + " INTEGER DEFAULT 0"
            + "," + getKeyDefaultTransaction() + " INTEGER DEFAULT 1"
            + "," + getKeyShowExistenceJustAssignedWarehouse() + " INTEGER DEFAULT 0"
            + "," + getKeyNotAllowCashOrder() + " INTEGER DEFAULT 0"
            + "," + getKeyNotAllowWaitingOrder() + " INTEGER DEFAULT 0"
            + "," + getKeyInstantSync() + " INTEGER DEFAULT 0"
            + "," + getKeyDefaultFilter() + " TEXT"
            + "," + getKeyUnauthorizedPrintCopies() + " INTEGER DEFAULT 0"
            + "," + getKeyMoneyCounterInBankDeposits() + " INTEGER DEFAULT 0"
            + "," + getKeyDefaultProductsOrder() + " TEXT"
            + "," + getKeyStopServicesInSlowConnectivity() + " INTEGER DEFAULT 0"
            + "," + getKeyNotPrintOrdersAutomatically() + " INTEGER DEFAULT 0"
            + "," + getKeyWaitToPrintCopy() + " INTEGER DEFAULT 0"
            + "," + getKeyWaitingTimeToPrintCopy() + " INTEGER DEFAULT 5"
            + "," + getKeyDeleteFiltersInNewOrder() + " INTEGER DEFAULT 0"
            + "," + getKeyExpiredInvoicesDays() + " INTEGER DEFAULT 0"
            + "," + getKeyNotSellToCustomersWithExpiredInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyShowBrandInQuotationSharing() + " INTEGER DEFAULT 0"
            + "," + getKeyQuotationNoteOne() + " TEXT DEFAULT ''"
            + "," + getKeyQuotationNoteTwo() + " TEXT DEFAULT ''"
            + "," + getKeyPaymentWithTransferInReceipts() + " INTEGER DEFAULT 0"
            + "," + getKeyAddProductsFromList() + " INTEGER DEFAULT 0"
            + "," + getKeyPriceSelectionByUser() + " INTEGER DEFAULT 0"
            + "," + getKeyCutOffTimeForPlacingOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyCutOffTimeForPlacingOrdersByUser() + " INTEGER DEFAULT 0"
            + "," + getKeyApplyDiscountWithCreditNoteReturn() + " INTEGER DEFAULT 0"
            + "," + getKeyPriceZeroDaysCreditCondition() + " INTEGER DEFAULT 0"
            + "," + getKeyColorInReports() + " TEXT DEFAULT '#78909c'"
            + "," + getKeySyncLockHours() + " INTEGER DEFAULT 0"
            + "," + getKeyKeyboardInProductList() + " INTEGER DEFAULT 0"
            + "," + getKeyCreditLimitAsMaximum() + " INTEGER DEFAULT 0"
            + "," + getKeyBlockTransactionsOnClosedCredit() + " INTEGER DEFAULT 0"
            + "," + getKeyConvertCashToZeroDayCredit() + " INTEGER DEFAULT 0"
            + ")";

    /**
     * Must keep exactly the same columns in exactly the same order as CREATE_TABLE_SETTINGS,
     * because the INSERT ... SELECT * in saveSettingsInFinalTable pairs columns by position. When
     * adding a setting, append it at the same position in both statements and also extend
     * createNewSetting, updateSetting and getSettings.
     */
    private static final String CREATE_TABLE_SETTINGS_TEMPORARY = "CREATE TABLE " + getTableSettingsTemporary() + " ("
            + getKeySettingId() + " INTEGER DEFAULT 1"
            + "," + getKeyCompanyId() + " TEXT"
            + "," + getKeyPassword() + " TEXT"
            + "," + getKeyOrderBoxes() + " INTEGER DEFAULT 0"
            + "," + getKeyInvoiceBoxes() + " INTEGER DEFAULT 0"
            + "," + getKeyAllowPriceChangesInOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyAllowPriceChangesOnInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyTaxIsIncluded() + " INTEGER DEFAULT 0"
            + "," + getKeyControlExistenceOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyControlExistenceInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyShowExistence() + " INTEGER DEFAULT 0"
            + "," + getKeyProductPrice() + " INTEGER DEFAULT 0"
            + "," + getKeyPricingTypeInOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyTypeProductPricesOnOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyPricingTypeOnInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyTypeProductPricesOnInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyAllowDiscountOnOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyAllowDiscountOnInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyOriginDiscountOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyOriginDiscountBills() + " INTEGER DEFAULT 0"
            + "," + getKeyApplyAutomaticDiscountOnInvoices() + " DATETIME DEFAULT CURRENT_TIMESTAMP"
            + "," + getKeyApplyAutomaticDiscountOnOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyDefaultOrderType() + " INTEGER DEFAULT 0"
            + "," + getKeyDefaultTypeInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyShowOnlyCustomersOfTheDay() + " INTEGER DEFAULT 0"
            + "," + getKeyQuickOrder() + " INTEGER DEFAULT 0"
            + "," + getKeyQuickBill() + " INTEGER DEFAULT 0"
            + "," + getKeyRememberClientSearch() + " INTEGER DEFAULT 0"
            + "," + getKeyRememberProductSearch() + " INTEGER DEFAULT 0"
            + "," + getKeyRememberSelectedProduct() + " INTEGER DEFAULT 0"
            + "," + getKeyRememberSelectedCustomer() + " INTEGER DEFAULT 0"
            + "," + getKeyPrintOrder() + " INTEGER DEFAULT 0"
            + "," + getKeyPrintInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyPrintInvoicesAutomatically() + " INTEGER DEFAULT 0"
            + "," + getKeyReprintInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyCancelBills() + " INTEGER DEFAULT 0"
            + "," + getKeyRequireGps() + " INTEGER DEFAULT 0"
            + "," + getKeyGeolocationRequireInOrder() + " INTEGER DEFAULT 0"
            + "," + getKeyGeolocationRequireInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyAddOrdersWithClick() + " INTEGER DEFAULT 0"
            + "," + getKeyAddProductWithClick() + " INTEGER DEFAULT 0"
            + "," + getKeyChangeSettings() + " INTEGER DEFAULT 0"
            + "," + getKeyLastDatetimeOfSync() + " TEXT"
            + "," + getKeyCustomerRequiredLocation() + " INTEGER DEFAULT 0"
            + "," + getKeySyncLocationTimeByUser() + " INTEGER DEFAULT 0"
            + "," + getKeyUserSyncLocationTime() + " INTEGER DEFAULT 0"
            + "," + getKeyUseDistanceByUser() + " INTEGER DEFAULT 0"
            + "," + getKeyDistanceBetweenLocation() + " INTEGER DEFAULT 0"
            + "," + getKeyControlLocationVendor() + " INTEGER DEFAULT 0"
            + "," + getKeyShowImgProducts() + " INTEGER DEFAULT 0"
            + "," + getKeySyncTransactionCompleted() + " INTEGER DEFAULT 0"
            + "," + getKeyShowProductExistence() + " INTEGER DEFAULT 0"
            + "," + getKeyShowProductWithoutExistence() + " INTEGER DEFAULT 0"
            + "," + getKeyMinimumAmountOrder() + " REAL DEFAULT 0"
            + "," + getKeyControlMinimumAmountOrder() + " INTEGER DEFAULT 0"
            + "," + getKeyMinimumAmountOrderGeneral() + " INTEGER DEFAULT 0"
            + "," + getKeyMinimumAmountOrderByUser() + " INTEGER DEFAULT 0"
            + "," + getKeyPrintCopies() + " INTEGER DEFAULT 1"
            + "," + getKeyControlReprint() + " INTEGER DEFAULT 0"
            + "," + getKeyCompactProductList() + " INTEGER DEFAULT 0"
            + "," + getKeyAllowChangeOrderType() + " INTEGER DEFAULT 1"
            + "," + getKeyJustSellerInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyNotAllowDeleteOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyPrintTransactionCompleted() + " INTEGER DEFAULT 0"
            + "," + getKeyAdvancesClassificationByCustomer() + " INTEGER DEFAULT 0"
            + "," + getKeyJustFuturisticCheckInPayment() + " INTEGER DEFAULT 1"
            + "," + getKeyReturnedCheckDocType() + " TEXT"
            + "," + getKeyPaymentByOldestInvoice() + " INTEGER DEFAULT 0"
            + "," + getKeySendInformationPeriodically() + " INTEGER DEFAULT 0"
            + "," + getKeySyncLock() + " INTEGER DEFAULT 0"
            + "," + getKeyControlReceiptsWithoutDeposits() + " INTEGER DEFAULT 0"
            + "," + getKeyBankDepositsStartDate() + " DATE"
            + "," + getKeyShowCustomerBalanceInPrint() + " INTEGER DEFAULT 0"
            + "," + getKeyUseDefaultReturnTypes() + " INTEGER DEFAULT 0"
            + "," + getKeyOrderBelowCost() + " INTEGER DEFAULT 0"
            + "," + getKeyLiveSearch() + " INTEGER DEFAULT 1"
            + "," + getKeyDiscountOnReceipts() + " INTEGER DEFAULT 0"
            + "," + getKeyMaxDiscountOnReceipts() + " REAL DEFAULT 0"
            + "," + getKeyDiscountToUseOnReceipts() + " INTEGER DEFAULT 1"
            + "," + getKeyGeolocationRequireInReceipts() + " INTEGER DEFAULT 0"
            + "," + getKeySplitOrderByWarehouse() + " INTEGER DEFAULT 0"
            + "," + getKeyNotPrintHeaderOnReceipts() + " INTEGER DEFAULT 0"
            + "," + getKeyMaxAmountByCreditLimited() + " INTEGER DEFAULT 0"
            + "," + getKeyEnablePriceSelection() + " INTEGER DEFAULT 0"
            + "," + getKeyAllowDiscountOnProducts() + " INTEGER DEFAULT 0"
            + "," + getKeyDiscountJustOnNotExpiredInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyNotAllowDiscountOnReturnedCheck() + " INTEGER DEFAULT 0"
            + "," + getKeyApplyAutomaticDiscountOnReceipts() + " INTEGER DEFAULT 0"
            + "," + getKeyPriceOne() + " INTEGER DEFAULT 1"
            + "," + getKeyPriceTwo() + " INTEGER DEFAULT 1"
            + "," + getKeyPriceThree() + " INTEGER DEFAULT 1"
            + "," + getKeyPriceFour() + " INTEGER DEFAULT 1"
            + "," + getKeyMinimumPrice() + " INTEGER DEFAULT 1"
            + "," + getKeyMinimumPriceWithDiscount() + " INTEGER DEFAULT 1"
            + "," + getKeyApplyDiscountToExemptProducts() + " INTEGER DEFAULT 1"
            + "," + getKeyMinimumPriceByUser() + " INTEGER DEFAULT 0"
            + "," + getKeyShowProductSecondReference() + " INTEGER DEFAULT 0"
            + "," + getKeyNotShowAmountsInReturns() + " INTEGER DEFAULT 0"
            + "," + getKeyNotPrintAccountStatement() + " INTEGER DEFAULT 0"
            + "," + getKeySaveOrderWithFinalDate() + " INTEGER DEFAULT 0"
            + "," + getKeySaveGeolocationWhenStartingTransaction() + " INTEGER DEFAULT 0"
            + "," + getKeyApplyDiscountOnPartialPayment() + " INTEGER DEFAULT 0"
            + "," + getKeyDaysLimitForReturns() + " INTEGER DEFAULT 0"
            + "," + getKeyDefaultTransaction() + " INTEGER DEFAULT 1"
            + "," + getKeyShowExistenceJustAssignedWarehouse() + " INTEGER DEFAULT 0"
            + "," + getKeyNotAllowCashOrder() + " INTEGER DEFAULT 0"
            + "," + getKeyNotAllowWaitingOrder() + " INTEGER DEFAULT 0"
            + "," + getKeyInstantSync() + " INTEGER DEFAULT 0"
            + "," + getKeyDefaultFilter() + " TEXT"
            + "," + getKeyUnauthorizedPrintCopies() + " INTEGER DEFAULT 0"
            + "," + getKeyMoneyCounterInBankDeposits() + " INTEGER DEFAULT 0"
            + "," + getKeyDefaultProductsOrder() + " TEXT"
            + "," + getKeyStopServicesInSlowConnectivity() + " INTEGER DEFAULT 0"
            + "," + getKeyNotPrintOrdersAutomatically() + " INTEGER DEFAULT 0"
            + "," + getKeyWaitToPrintCopy() + " INTEGER DEFAULT 0"
            + "," + getKeyWaitingTimeToPrintCopy() + " INTEGER DEFAULT 5"
            + "," + getKeyDeleteFiltersInNewOrder() + " INTEGER DEFAULT 0"
            + "," + getKeyExpiredInvoicesDays() + " INTEGER DEFAULT 0"
            + "," + getKeyNotSellToCustomersWithExpiredInvoices() + " INTEGER DEFAULT 0"
            + "," + getKeyShowBrandInQuotationSharing() + " INTEGER DEFAULT 0"
            + "," + getKeyQuotationNoteOne() + " TEXT DEFAULT ''"
            + "," + getKeyQuotationNoteTwo() + " TEXT DEFAULT ''"
            + "," + getKeyPaymentWithTransferInReceipts() + " INTEGER DEFAULT 0"
            + "," + getKeyAddProductsFromList() + " INTEGER DEFAULT 0"
            + "," + getKeyPriceSelectionByUser() + " INTEGER DEFAULT 0"
            + "," + getKeyCutOffTimeForPlacingOrders() + " INTEGER DEFAULT 0"
            + "," + getKeyCutOffTimeForPlacingOrdersByUser() + " INTEGER DEFAULT 0"
            + "," + getKeyApplyDiscountWithCreditNoteReturn() + " INTEGER DEFAULT 0"
            + "," + getKeyPriceZeroDaysCreditCondition() + " INTEGER DEFAULT 0"
            + "," + getKeyColorInReports() + " TEXT DEFAULT '#78909c'"
            + "," + getKeySyncLockHours() + " INTEGER DEFAULT 0"
            + "," + getKeyKeyboardInProductList() + " INTEGER DEFAULT 0"
            + "," + getKeyCreditLimitAsMaximum() + " INTEGER DEFAULT 0"
            + "," + getKeyBlockTransactionsOnClosedCredit() + " INTEGER DEFAULT 0"
            + "," + getKeyConvertCashToZeroDayCredit() + " INTEGER DEFAULT 0"
            + ")";

    /**
     * The activity goes to CommonModel, where the database helpers and error reporting obtain
     * their context. The device settings controller is kept for company and seller lookups.
     */
    public SettingsModel(Activity activity, DeviceSettingsController deviceSettingsController) {
        super(activity);
        deviceSettings = deviceSettingsController;
    }

    /**
     * Name of the final table that getSettings queries.
     */
    public static String getTableSettings() {
        return TABLE_SETTINGS;
    }

    /**
     * Name of the staging table that createNewSetting fills.
     */
    public static String getTableSettingsTemporary() {
        return TABLE_SETTINGS_TEMPORARY;
    }

    /**
     * Column that updateSetting uses in its WHERE clause to choose which final-table rows to
     * overwrite.
     */
    public static String getKeySettingId() {
        return KEY_SETTING_ID;
    }

    public static String getKeyPassword() {
        return KEY_PASSWORD;
    }

    public static String getKeyOrderBoxes() {
        return KEY_ORDER_BOXES;
    }

    public static String getKeyInvoiceBoxes() {
        return KEY_INVOICE_BOXES;
    }

    public static String getKeyAllowPriceChangesInOrders() {
        return KEY_ALLOW_PRICE_CHANGES_IN_ORDERS;
    }

    public static String getKeyAllowPriceChangesOnInvoices() {
        return KEY_ALLOW_PRICE_CHANGES_ON_INVOICES;
    }

    public static String getKeyTaxIsIncluded() {
        return KEY_TAX_IS_INCLUDED;
    }

    public static String getKeyControlExistenceOrders() {
        return KEY_CONTROL_EXISTENCE_ORDERS;
    }

    public static String getKeyControlExistenceInvoices() {
        return KEY_CONTROL_EXISTENCE_INVOICES;
    }

    public static String getKeyShowExistence() {
        return KEY_SHOW_EXISTENCE;
    }

    public static String getKeyProductPrice() {
        return KEY_PRODUCT_PRICE;
    }

    public static String getKeyPricingTypeInOrders() {
        return KEY_PRICING_TYPE_IN_ORDERS;
    }

    public static String getKeyTypeProductPricesOnOrders() {
        return KEY_TYPE_PRODUCT_PRICES_ON_ORDERS;
    }

    public static String getKeyPricingTypeOnInvoices() {
        return KEY_PRICING_TYPE_ON_INVOICES;
    }

    public static String getKeyTypeProductPricesOnInvoices() {
        return KEY_TYPE_PRODUCT_PRICES_ON_INVOICES;
    }

    public static String getKeyAllowDiscountOnOrders() {
        return KEY_ALLOW_DISCOUNT_ON_ORDERS;
    }

    public static String getKeyAllowDiscountOnInvoices() {
        return KEY_ALLOW_DISCOUNT_ON_INVOICES;
    }

    public static String getKeyOriginDiscountOrders() {
        return KEY_ORIGIN_DISCOUNT_ORDERS;
    }

    public static String getKeyOriginDiscountBills() {
        return KEY_ORIGIN_DISCOUNT_BILLS;
    }

    public static String getKeyApplyAutomaticDiscountOnInvoices() {
        return KEY_APPLY_AUTOMATIC_DISCOUNT_ON_INVOICES;
    }

    public static String getKeyApplyAutomaticDiscountOnOrders() {
        return KEY_APPLY_AUTOMATIC_DISCOUNT_ON_ORDERS;
    }

    public static String getKeyDefaultOrderType() {
        return KEY_DEFAULT_ORDER_TYPE;
    }

    public static String getKeyDefaultTypeInvoices() {
        return KEY_DEFAULT_TYPE_INVOICES;
    }

    public static String getKeyShowOnlyCustomersOfTheDay() {
        return KEY_SHOW_ONLY_CUSTOMERS_OF_THE_DAY;
    }

    public static String getKeyQuickOrder() {
        return KEY_QUICK_ORDER;
    }

    public static String getKeyQuickBill() {
        return KEY_QUICK_BILL;
    }

    public static String getKeyRememberClientSearch() {
        return KEY_REMEMBER_CLIENT_SEARCH;
    }

    public static String getKeyRememberProductSearch() {
        return KEY_REMEMBER_PRODUCT_SEARCH;
    }

    public static String getKeyRememberSelectedProduct() {
        return KEY_REMEMBER_SELECTED_PRODUCT;
    }

    public static String getKeyRememberSelectedCustomer() {
        return KEY_REMEMBER_SELECTED_CUSTOMER;
    }

    public static String getKeyPrintOrder() {
        return KEY_PRINT_ORDER;
    }

    public static String getKeyPrintInvoices() {
        return KEY_PRINT_INVOICES;
    }

    public static String getKeyPrintInvoicesAutomatically() {
        return KEY_PRINT_INVOICES_AUTOMATICALLY;
    }

    public static String getKeyReprintInvoices() {
        return KEY_REPRINT_INVOICES;
    }

    public static String getKeyCancelBills() {
        return KEY_CANCEL_BILLS;
    }

    public static String getKeyRequireGps() {
        return KEY_REQUIRE_GPS;
    }

    public static String getKeyGeolocationRequireInOrder() {
        return KEY_GEOLOCATION_REQUIRE_IN_ORDER;
    }

    public static String getKeyGeolocationRequireInvoices() {
        return KEY_GEOLOCATION_REQUIRE_INVOICES;
    }

    public static String getKeyAddOrdersWithClick() {
        return KEY_ADD_ORDERS_WITH_CLICK;
    }

    public static String getKeyAddProductWithClick() {
        return KEY_ADD_PRODUCT_WITH_CLICK;
    }

    public static String getKeyChangeSettings() {
        return KEY_CHANGE_SETTINGS;
    }

    public static String getKeyLastDatetimeOfSync() {
        return KEY_LAST_DATETIME_OF_SYNC;
    }

    /**
     * Returns the DDL for the final table. Nothing in this class executes it, so the table exists
     * only if a caller runs this string against the database.
     */
    public static String getCreateTableSettings() {
        return CREATE_TABLE_SETTINGS;
    }

    /**
     * Returns the DDL for the staging table. Like the final-table DDL, it is not executed anywhere
     * in this class.
     */
    public static String getCreateTableSettingsTemporary() {
        return CREATE_TABLE_SETTINGS_TEMPORARY;
    }

    public static String getKeyCustomerRequiredLocation() {
        return KEY_CUSTOMER_REQUIRED_LOCATION;
    }

    /**
     * This and the following one-line getters only expose column names, so callers can refer to
     * these columns without repeating the literal strings.
     */
    public static String getKeyShowImgProducts() { return KEY_SHOW_IMG_PRODUCTS; }

    public static String getKeySyncTransactionCompleted() { return KEY_SYNC_TRANSACTION_COMPLETED; }

    public static String getKeySyncLocationTimeByUser() { return KEY_SYNC_LOCATION_TIME_BY_USER; }

    public static String getKeyUseDistanceByUser() { return KEY_USE_DISTANCE_BY_USER; }

    public static String getKeyDistanceBetweenLocation() { return KEY_DISTANCE_BETWEEN_LOCATION; }

    public static String getKeyControlLocationVendor() { return KEY_CONTROL_LOCATION_VENDOR;}

    public static String getKeyShowProductExistence() {return KEY_SHOW_PRODUCT_EXISTENCE;}

    public static String getKeyShowProductWithoutExistence() {return KEY_SHOW_PRODUCT_WITHOUT_EXISTENCE;}

    public static String getKeyMinimumAmountOrder() {return KEY_MINIMUM_AMOUNT_ORDER;}

    public static String getKeyControlMinimumAmountOrder() {return KEY_CONTROL_MINIMUM_AMOUNT_ORDER;}

    public static String getKeyMinimumAmountOrderGeneral() {return KEY_MINIMUM_AMOUNT_ORDER_GENERAL;}

    public static String getKeyMinimumAmountOrderByUser() {return KEY_MINIMUM_AMOUNT_ORDER_BY_USER;}

    public static String getKeyPrintCopies() {
        return KEY_PRINT_COPIES;
    }

    public static String getKeyControlReprint() {
        return KEY_CONTROL_REPRINT;
    }

    public static String getKeyCompactProductList() { return KEY_COMPACT_PRODUCT_LIST; }

    public static String getKeyAllowChangeOrderType() { return KEY_ALLOW_CHANGE_ORDER_TYPE; }

    public static String getKeyJustSellerInvoices() { return KEY_JUST_SELLER_INVOICES; }

    public static String getKeyNotAllowDeleteOrders() { return KEY_NOT_ALLOW_DELETE_ORDERS; }

    public static String getKeyPrintTransactionCompleted() { return KEY_PRINT_TRANSACTION_COMPLETED; }

    public static String getKeyAdvancesClassificationByCustomer() { return KEY_ADVANCES_CLASSIFICATION_BY_CUSTOMER; }

    public static String getKeyJustFuturisticCheckInPayment() { return KEY_JUST_FUTURISTIC_CHECK_IN_PAYMENT; }

    public static String getKeyReturnedCheckDocType() { return KEY_RETURNED_CHECK_DOC_TYPE; }

    public static String getKeyPaymentByOldestInvoice() { return KEY_PAYMENT_BY_OLDEST_INVOICE; }

    public static String getKeySendInformationPeriodically() { return KEY_SEND_INFORMATION_PERIODICALLY; }

    public static String getKeySyncLock() { return KEY_SYNC_LOCK; }

    public static String getKeyControlReceiptsWithoutDeposits() { return KEY_CONTROL_RECEIPTS_WITHOUT_DEPOSITS; }

    public static String getKeyBankDepositsStartDate() { return KEY_BANK_DEPOSITS_START_DATE; }

    public static String getKeyShowCustomerBalanceInPrint() { return KEY_SHOW_CUSTOMER_BALANCE_IN_PRINT; }

    public static String getKeyUseDefaultReturnTypes() { return KEY_USE_DEFAULT_RETURN_TYPES; }

    public static String getKeyOrderBelowCost() { return KEY_ORDER_BELOW_COST; }

    public static String getKeyLiveSearch() { return KEY_LIVE_SEARCH; }

    public static String getKeyDiscountOnReceipts() { return KEY_DISCOUNT_ON_RECEIPTS; }

    public static String getKeyMaxDiscountOnReceipts() { return KEY_MAX_DISCOUNT_ON_RECEIPTS; }

    public static String getKeyDiscountToUseOnReceipts() { return KEY_DISCOUNT_TO_USE_ON_RECEIPTS; }

    public static String getKeyGeolocationRequireInReceipts() { return KEY_GEOLOCATION_REQUIRE_IN_RECEIPTS; }

    public static String getKeySplitOrderByWarehouse() { return KEY_SPLIT_ORDER_BY_WAREHOUSE; }

    public static String getKeyNotPrintHeaderOnReceipts() { return KEY_NOT_PRINT_HEADER_ON_RECEIPTS; }

    public static String getKeyMaxAmountByCreditLimited() { return KEY_MAX_AMOUNT_BY_CREDIT_LIMITED; }

    public static String getKeyEnablePriceSelection() { return KEY_ENABLE_PRICE_SELECTION; }

    public static String getKeyAllowDiscountOnProducts() { return KEY_ALLOW_DISCOUNT_ON_PRODUCTS; }

    public static String getKeyDiscountJustOnNotExpiredInvoices() { return KEY_DISCOUNT_JUST_ON_NOT_EXPIRED_INVOICES; }

    public static String getKeyNotAllowDiscountOnReturnedCheck() { return KEY_NOT_ALLOW_DISCOUNT_ON_RETURNED_CHECK; }

    public static String getKeyApplyAutomaticDiscountOnReceipts() { return KEY_APPLY_AUTOMATIC_DISCOUNT_ON_RECEIPTS; }

    public static String getKeyPriceOne() { return KEY_PRICE_ONE; }

    public static String getKeyPriceTwo() { return KEY_PRICE_TWO; }

    public static String getKeyPriceThree() { return KEY_PRICE_THREE; }

    public static String getKeyPriceFour() { return KEY_PRICE_FOUR; }

    public static String getKeyMinimumPrice() { return KEY_MINIMUM_PRICE; }

    public static String getKeyMinimumPriceWithDiscount() { return KEY_MINIMUM_PRICE_WITH_DISCOUNT; }

    public static String getKeyApplyDiscountToExemptProducts() { return KEY_APPLY_DISCOUNT_TO_EXEMPT_PRODUCTS; }

    public static String getKeyMinimumPriceByUser() { return KEY_MINIMUM_PRICE_BY_USER; }

    public static String getKeyShowProductSecondReference() { return KEY_SHOW_PRODUCT_SECOND_REFERENCE; }

    public static String getKeyNotShowAmountsInReturns() { return KEY_NOT_SHOW_AMOUNTS_IN_RETURNS; }

    public static String getKeyNotPrintAccountStatement() { return KEY_NOT_PRINT_ACCOUNT_STATEMENT; }

    public static String getKeySaveOrderWithFinalDate() { return KEY_SAVE_ORDER_WITH_FINAL_DATE; }

    public static String getKeySaveGeolocationWhenStartingTransaction() { return KEY_SAVE_GEOLOCATION_WHEN_STARTING_TRANSACTION; }

    public static String getKeyApplyDiscountOnPartialPayment() { return KEY_APPLY_DISCOUNT_ON_PARTIAL_PAYMENT; }

    public static String getKeyDaysLimitForReturns() { return KEY_DAYS_LIMIT_FOR_RETURNS; }

    public static String getKeyDefaultTransaction() { return KEY_DEFAULT_TRANSACTION; }

    public static String getKeyShowExistenceJustAssignedWarehouse() { return KEY_SHOW_EXISTENCE_JUST_ASSIGNED_WAREHOUSE; }

    public static String getKeyNotAllowCashOrder() { return KEY_NOT_ALLOW_CASH_ORDER; }

    public static String getKeyNotAllowWaitingOrder() { return KEY_NOT_ALLOW_WAITING_ORDER; }

    public static String getKeyInstantSync() { return KEY_INSTANT_SYNC; }

    public static String getKeyDefaultFilter() { return KEY_DEFAULT_FILTER; }

    public static String getKeyUnauthorizedPrintCopies() { return KEY_UNAUTHORIZED_PRINT_COPIES; }

    public static String getKeyMoneyCounterInBankDeposits() { return KEY_MONEY_COUNTER_IN_BANK_DEPOSITS; }

    public static String getKeyDefaultProductsOrder() {return KEY_DEFAULT_PRODUCTS_ORDER; }

    public static String getKeyStopServicesInSlowConnectivity() { return KEY_STOP_SERVICES_IN_SLOW_CONNECTIVITY; }

    public static String getKeyNotPrintOrdersAutomatically() { return KEY_NOT_PRINT_ORDERS_AUTOMATICALLY; }

    public static String getKeyWaitToPrintCopy() { return KEY_WAIT_TO_PRINT_COPY; }

    public static String getKeyWaitingTimeToPrintCopy() { return KEY_WAITING_TIME_TO_PRINT_COPY; }

    public static String getKeyDeleteFiltersInNewOrder() { return KEY_DELETE_FILTERS_IN_NEW_ORDER; }

    public static String getKeyExpiredInvoicesDays() { return KEY_EXPIRED_INVOICES_DAYS; }

    public static String getKeyNotSellToCustomersWithExpiredInvoices() { return KEY_NOT_SELL_TO_CUSTOMERS_WITH_EXPIRED_INVOICES; }

    public static String getKeyShowBrandInQuotationSharing() { return KEY_SHOW_BRAND_IN_QUOTATION_SHARING; }

    public static String getKeyQuotationNoteOne() { return KEY_QUOTATION_NOTE_ONE; }

    public static String getKeyQuotationNoteTwo() { return KEY_QUOTATION_NOTE_TWO; }

    public static String getKeyPaymentWithTransferInReceipts() { return KEY_PAYMENT_WITH_TRANSFER_IN_RECEIPTS; }

    public static String getKeyAddProductsFromList() { return KEY_ADD_PRODUCTS_FROM_LIST; }

    public static String getKeyPriceSelectionByUser() { return KEY_PRICE_SELECTION_BY_USER; }

    public static String getKeyCutOffTimeForPlacingOrders() { return KEY_CUT_OFF_TIME_FOR_PLACING_ORDERS; }

    public static String getKeyCutOffTimeForPlacingOrdersByUser() { return KEY_CUT_OFF_TIME_FOR_PLACING_ORDERS_BY_USER; }

    public static String getKeyApplyDiscountWithCreditNoteReturn() { return KEY_APPLY_DISCOUNT_WITH_CREDIT_NOTE_RETURN; }

    public static String getKeyPriceZeroDaysCreditCondition() { return KEY_PRICE_ZERO_DAYS_CREDIT_CONDITION; }

    public static String getKeyColorInReports() { return KEY_COLOR_IN_REPORTS; }

    public static String getKeySyncLockHours() { return KEY_SYNC_LOCK_HOURS; }

    public static String getKeyKeyboardInProductList() { return KEY_KEYBOARD_IN_PRODUCT_LIST; }

    public static String getKeyCreditLimitAsMaximum() { return KEY_CREDIT_LIMIT_AS_MAXIMUM; }

    public static String getKeyBlockTransactionsOnClosedCredit() { return KEY_BLOCK_TRANSACTIONS_ON_CLOSED_CREDIT; }

    public static String getKeyConvertCashToZeroDayCredit() { return KEY_CONVERT_CASH_TO_ZERO_DAY_CREDIT; }

    /**
     * Loads a JSON array of setting objects into the staging table only. The final table is not
     * touched until saveSettingsInFinalTable runs. Returns the value from the last insert call, or
     * 0 when the array is empty or the first object fails to parse.
     */
    public long createNewSetting(JSONArray settings) {

        // Stays 0 if the loop body never reaches an insert. Each successful insert overwrites it,
        // so it holds only the result of the last one.
        long inserted_id = 0;

        try {

            // Empties the staging table first, so the load replaces the previous contents instead
            // of adding to them. Any failure inside deleteAllSettings is caught and reported
            // there, and loading then continues into a table that may still hold old rows.
            deleteAllSettings();

            // One manager is shared by every insert in the loop, so the objects do not each build
            // their own.
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // The catch below only handles JSONException. A null array throws NullPointerException
            // here, which leaves the method uncaught.
            for (int i = 0; i < settings.length(); i++) {

                // settings.get(i) throws JSONException if the index has no value. The cast throws
                // ClassCastException if the element is not an object, and that exception is not
                // handled by the JSONException catch.
                JSONObject _settings = (JSONObject) settings.get(i);

                ContentValues values = new ContentValues();
                // The id is read as a string but stored in an INTEGER column. SQLite's integer
                // affinity converts numeric text such as "1" to the integer 1, so the WHERE clause
                // in updateSetting can still match it.
                values.put(getKeySettingId(), _settings.getString(getKeySettingId()));
                // This value must equal the device's company catalog code, or getSettings will not
                // find the row after it is copied to the final table.
                values.put(getKeyCompanyId(), _settings.getString(getKeyCompanyId()));
                values.put(getKeyPassword(), _settings.getString(getKeyPassword()));
                // JSONObject.getInt throws JSONException if the field is missing or cannot be read
                // as a number. That exception ends the loop, but rows already inserted for earlier
                // objects stay in the staging table.
                values.put(getKeyOrderBoxes(), _settings.getInt(getKeyOrderBoxes()));
                values.put(getKeyInvoiceBoxes(), _settings.getInt(getKeyInvoiceBoxes()));
                values.put(getKeyAllowPriceChangesInOrders(), _settings.getInt(getKeyAllowPriceChangesInOrders()));
                values.put(getKeyAllowPriceChangesOnInvoices(), _settings.getInt(getKeyAllowPriceChangesOnInvoices()));
                values.put(getKeyTaxIsIncluded(), _settings.getInt(getKeyTaxIsIncluded()));
                values.put(getKeyControlExistenceOrders(), _settings.getInt(getKeyControlExistenceOrders()));
                values.put(getKeyControlExistenceInvoices(), _settings.getInt(getKeyControlExistenceInvoices()));
                values.put(getKeyShowExistence(), _settings.getInt(getKeyShowExistence()));
                // No product price value is put between show existence and the pricing type, so
                // the staged row takes that column's default of 0.
                values.put(getKeyPricingTypeInOrders(), _settings.getInt(getKeyPricingTypeInOrders()));
                values.put(getKeyTypeProductPricesOnOrders(), _settings.getInt(getKeyTypeProductPricesOnOrders()));
                values.put(getKeyPricingTypeOnInvoices(), _settings.getInt(getKeyPricingTypeOnInvoices()));
                values.put(getKeyTypeProductPricesOnInvoices(), _settings.getInt(getKeyTypeProductPricesOnInvoices()));
                values.put(getKeyAllowDiscountOnOrders(), _settings.getInt(getKeyAllowDiscountOnOrders()));
                values.put(getKeyAllowDiscountOnInvoices(), _settings.getInt(getKeyAllowDiscountOnInvoices()));
                values.put(getKeyOriginDiscountOrders(), _settings.getInt(getKeyOriginDiscountOrders()));
                values.put(getKeyOriginDiscountBills(), _settings.getInt(getKeyOriginDiscountBills()));
                // ContentValues is keyed by column name, so the order of these put calls does not
                // have to match the order of columns in the CREATE statement. Every name put here
                // must exist in the staging table.
                values.put(getKeyApplyAutomaticDiscountOnOrders(), _settings.getInt(getKeyApplyAutomaticDiscountOnOrders()));
                values.put(getKeyApplyAutomaticDiscountOnInvoices(), _settings.getString(getKeyApplyAutomaticDiscountOnInvoices()));
                values.put(getKeyDefaultOrderType(), _settings.getInt(getKeyDefaultOrderType()));
                values.put(getKeyDefaultTypeInvoices(), _settings.getInt(getKeyDefaultTypeInvoices()));
                values.put(getKeyShowOnlyCustomersOfTheDay(), _settings.getInt(getKeyShowOnlyCustomersOfTheDay()));
                values.put(getKeyQuickOrder(), _settings.getInt(getKeyQuickOrder()));
                values.put(getKeyQuickBill(), _settings.getInt(getKeyQuickBill()));
                values.put(getKeyRememberClientSearch(), _settings.getInt(getKeyRememberClientSearch()));
                values.put(getKeyRememberProductSearch(), _settings.getInt(getKeyRememberProductSearch()));
                values.put(getKeyRememberSelectedProduct(), _settings.getInt(getKeyRememberSelectedProduct()));
                values.put(getKeyRememberSelectedCustomer(), _settings.getInt(getKeyRememberSelectedCustomer()));
                values.put(getKeyPrintOrder(), _settings.getInt(getKeyPrintOrder()));
                values.put(getKeyPrintInvoices(), _settings.getInt(getKeyPrintInvoices()));
                values.put(getKeyPrintInvoicesAutomatically(), _settings.getInt(getKeyPrintInvoicesAutomatically()));
                values.put(getKeyReprintInvoices(), _settings.getInt(getKeyReprintInvoices()));
                values.put(getKeyCancelBills(), _settings.getInt(getKeyCancelBills()));
                values.put(getKeyRequireGps(), _settings.getInt(getKeyRequireGps()));
                values.put(getKeyGeolocationRequireInOrder(), _settings.getInt(getKeyGeolocationRequireInOrder()));
                values.put(getKeyGeolocationRequireInvoices(), _settings.getInt(getKeyGeolocationRequireInvoices()));
                values.put(getKeyAddOrdersWithClick(), _settings.getInt(getKeyAddOrdersWithClick()));
                values.put(getKeyAddProductWithClick(), _settings.getInt(getKeyAddProductWithClick()));
                values.put(getKeyChangeSettings(), _settings.getInt(getKeyChangeSettings()));
                // The sync timestamp is taken as a JSON string and stored unchanged in the TEXT
                // column.
                values.put(getKeyLastDatetimeOfSync(), _settings.getString(getKeyLastDatetimeOfSync()));
                values.put(getKeyCustomerRequiredLocation(), _settings.getInt(getKeyCustomerRequiredLocation()));
                values.put(getKeySyncLocationTimeByUser(), _settings.getInt(getKeySyncLocationTimeByUser()));
                // This key comes through getKeyUserSyncLocationTime, which is not declared in this
                // class but is called like the local static getters. Its column sits right after
                // the sync location time by user column in both CREATE statements.
                values.put(getKeyUserSyncLocationTime(), _settings.getInt(getKeyUserSyncLocationTime()));
                values.put(getKeyUseDistanceByUser(), _settings.getInt(getKeyUseDistanceByUser()));
                values.put(getKeyDistanceBetweenLocation(), _settings.getInt(getKeyDistanceBetweenLocation()));
                values.put(getKeyControlLocationVendor(), _settings.getInt(getKeyControlLocationVendor()));
                values.put(getKeyShowImgProducts(), _settings.getInt(getKeyShowImgProducts()));
                values.put(getKeySyncTransactionCompleted(),_settings.getInt(getKeySyncTransactionCompleted()));
                values.put(getKeyShowProductExistence(), _settings.getInt(getKeyShowProductExistence()));
                values.put(getKeyShowProductWithoutExistence(), _settings.getInt(getKeyShowProductWithoutExistence()));
                // getDouble keeps any fractional part of the minimum order amount for the REAL
                // column.
                values.put(getKeyMinimumAmountOrder(), _settings.getDouble(getKeyMinimumAmountOrder()));
                values.put(getKeyControlMinimumAmountOrder(), _settings.getInt(getKeyControlMinimumAmountOrder()));
                values.put(getKeyMinimumAmountOrderGeneral(), _settings.getInt(getKeyMinimumAmountOrderGeneral()));
                values.put(getKeyMinimumAmountOrderByUser(), _settings.getInt(getKeyMinimumAmountOrderByUser()));
                values.put(getKeyPrintCopies(), _settings.getInt(getKeyPrintCopies()));
                values.put(getKeyControlReprint(), _settings.getInt(getKeyControlReprint()));
                values.put(getKeyCompactProductList(), _settings.getInt(getKeyCompactProductList()));
                values.put(getKeyAllowChangeOrderType(), _settings.getInt(getKeyAllowChangeOrderType()));
                values.put(getKeyJustSellerInvoices(), _settings.getInt(getKeyJustSellerInvoices()));
                values.put(getKeyNotAllowDeleteOrders(), _settings.getInt(getKeyNotAllowDeleteOrders()));
                values.put(getKeyPrintTransactionCompleted(), _settings.getInt(getKeyPrintTransactionCompleted()));
                values.put(getKeyAdvancesClassificationByCustomer(), _settings.getInt(getKeyAdvancesClassificationByCustomer()));
                values.put(getKeyJustFuturisticCheckInPayment(), _settings.getInt(getKeyJustFuturisticCheckInPayment()));
                // String value for a TEXT column with no default. A missing field still throws
                // here, even though the column itself could hold NULL.
                values.put(getKeyReturnedCheckDocType(), _settings.getString(getKeyReturnedCheckDocType()));
                values.put(getKeyPaymentByOldestInvoice(), _settings.getInt(getKeyPaymentByOldestInvoice()));
                values.put(getKeySendInformationPeriodically(), _settings.getInt(getKeySendInformationPeriodically()));
                values.put(getKeySyncLock(), _settings.getInt(getKeySyncLock()));
                values.put(getKeyControlReceiptsWithoutDeposits(), _settings.getInt(getKeyControlReceiptsWithoutDeposits()));
                // The deposit start date passes through as a string into the DATE column, with no
                // format check.
                values.put(getKeyBankDepositsStartDate(), _settings.getString(getKeyBankDepositsStartDate()));
                values.put(getKeyShowCustomerBalanceInPrint(), _settings.getInt(getKeyShowCustomerBalanceInPrint()));
                values.put(getKeyUseDefaultReturnTypes(), _settings.getInt(getKeyUseDefaultReturnTypes()));
                values.put(getKeyOrderBelowCost(), _settings.getInt(getKeyOrderBelowCost()));
                values.put(getKeyLiveSearch(), _settings.getInt(getKeyLiveSearch()));
                values.put(getKeyDiscountOnReceipts(), _settings.getInt(getKeyDiscountOnReceipts()));
                values.put(getKeyMaxDiscountOnReceipts(), _settings.getDouble(getKeyMaxDiscountOnReceipts()));
                values.put(getKeyDiscountToUseOnReceipts(), _settings.getDouble(getKeyDiscountToUseOnReceipts()));
                values.put(getKeyGeolocationRequireInReceipts(), _settings.getInt(getKeyGeolocationRequireInReceipts()));
                values.put(getKeySplitOrderByWarehouse(), _settings.getInt(getKeySplitOrderByWarehouse()));
                values.put(getKeyNotPrintHeaderOnReceipts(), _settings.getInt(getKeyNotPrintHeaderOnReceipts()));
                values.put(getKeyMaxAmountByCreditLimited(), _settings.getInt(getKeyMaxAmountByCreditLimited()));
                values.put(getKeyEnablePriceSelection(), _settings.getInt(getKeyEnablePriceSelection()));
                values.put(getKeyAllowDiscountOnProducts(), _settings.getInt(getKeyAllowDiscountOnProducts()));
                values.put(getKeyDiscountJustOnNotExpiredInvoices(), _settings.getInt(getKeyDiscountJustOnNotExpiredInvoices()));
                values.put(getKeyNotAllowDiscountOnReturnedCheck(), _settings.getInt(getKeyNotAllowDiscountOnReturnedCheck()));
                values.put(getKeyApplyAutomaticDiscountOnReceipts(), _settings.getInt(getKeyApplyAutomaticDiscountOnReceipts()));
                values.put(getKeyPriceOne(), _settings.getInt(getKeyPriceOne()));
                values.put(getKeyPriceTwo(), _settings.getInt(getKeyPriceTwo()));
                values.put(getKeyPriceThree(), _settings.getInt(getKeyPriceThree()));
                values.put(getKeyPriceFour(), _settings.getInt(getKeyPriceFour()));
                values.put(getKeyMinimumPrice(), _settings.getInt(getKeyMinimumPrice()));
                values.put(getKeyMinimumPriceWithDiscount(), _settings.getInt(getKeyMinimumPriceWithDiscount()));
                values.put(getKeyApplyDiscountToExemptProducts(), _settings.getInt(getKeyApplyDiscountToExemptProducts()));
                values.put(getKeyMinimumPriceByUser(), _settings.getInt(getKeyMinimumPriceByUser()));
                values.put(getKeyShowProductSecondReference(), _settings.getInt(getKeyShowProductSecondReference()));
                values.put(getKeyNotShowAmountsInReturns(), _settings.getInt(getKeyNotShowAmountsInReturns()));
                values.put(getKeyNotPrintAccountStatement(), _settings.getInt(getKeyNotPrintAccountStatement()));
                values.put(getKeySaveOrderWithFinalDate(), _settings.getInt(getKeySaveOrderWithFinalDate()));
                values.put(getKeySaveGeolocationWhenStartingTransaction(), _settings.getInt(getKeySaveGeolocationWhenStartingTransaction()));
                values.put(getKeyApplyDiscountOnPartialPayment(), _settings.getInt(getKeyApplyDiscountOnPartialPayment()));
                values.put(getKeyDaysLimitForReturns(), _settings.getInt(getKeyDaysLimitForReturns()));
                values.put(getKeyDefaultTransaction(), _settings.getInt(getKeyDefaultTransaction()));
                values.put(getKeyShowExistenceJustAssignedWarehouse(), _settings.getInt(getKeyShowExistenceJustAssignedWarehouse()));
                values.put(getKeyNotAllowCashOrder(), _settings.getInt(getKeyNotAllowCashOrder()));
                values.put(getKeyNotAllowWaitingOrder(), _settings.getInt(getKeyNotAllowWaitingOrder()));
                values.put(getKeyInstantSync(), _settings.getInt(getKeyInstantSync()));
                // Default filter and, a few lines below, default products order are both copied as
                // strings into TEXT columns with no default.
                values.put(getKeyDefaultFilter(), _settings.getString(getKeyDefaultFilter()));
                values.put(getKeyUnauthorizedPrintCopies(), _settings.getInt(getKeyUnauthorizedPrintCopies()));
                values.put(getKeyMoneyCounterInBankDeposits(), _settings.getInt(getKeyMoneyCounterInBankDeposits()));
                values.put(getKeyDefaultProductsOrder(), _settings.getString(getKeyDefaultProductsOrder()));
                values.put(getKeyStopServicesInSlowConnectivity(), _settings.getInt(getKeyStopServicesInSlowConnectivity()));
                values.put(getKeyNotPrintOrdersAutomatically(), _settings.getInt(getKeyNotPrintOrdersAutomatically()));
                values.put(getKeyWaitToPrintCopy(), _settings.getInt(getKeyWaitToPrintCopy()));
                values.put(getKeyWaitingTimeToPrintCopy(), _settings.getInt(getKeyWaitingTimeToPrintCopy()));
                values.put(getKeyDeleteFiltersInNewOrder(), _settings.getInt(getKeyDeleteFiltersInNewOrder()));
                values.put(getKeyExpiredInvoicesDays(), _settings.getInt(getKeyExpiredInvoicesDays()));
                values.put(getKeyNotSellToCustomersWithExpiredInvoices(), _settings.getInt(getKeyNotSellToCustomersWithExpiredInvoices()));
                values.put(getKeyShowBrandInQuotationSharing(), _settings.getInt(getKeyShowBrandInQuotationSharing()));
                values.put(getKeyQuotationNoteOne(), _settings.getString(getKeyQuotationNoteOne()));
                values.put(getKeyQuotationNoteTwo(), _settings.getString(getKeyQuotationNoteTwo()));
                values.put(getKeyPaymentWithTransferInReceipts(), _settings.getString(getKeyPaymentWithTransferInReceipts()));
                values.put(getKeyAddProductsFromList(), _settings.getInt(getKeyAddProductsFromList()));
                values.put(getKeyPriceSelectionByUser(), _settings.getInt(getKeyPriceSelectionByUser()));
                values.put(getKeyCutOffTimeForPlacingOrders(), _settings.getInt(getKeyCutOffTimeForPlacingOrders()));
                values.put(getKeyCutOffTimeForPlacingOrdersByUser(), _settings.getInt(getKeyCutOffTimeForPlacingOrdersByUser()));
                values.put(getKeyApplyDiscountWithCreditNoteReturn(), _settings.getInt(getKeyApplyDiscountWithCreditNoteReturn()));
                values.put(getKeyPriceZeroDaysCreditCondition(), _settings.getInt(getKeyPriceZeroDaysCreditCondition()));
                // The report color string replaces the column's hex default for every loaded row.
                values.put(getKeyColorInReports(), _settings.getString(getKeyColorInReports()));
                values.put(getKeySyncLockHours(), _settings.getInt(getKeySyncLockHours()));
                values.put(getKeyKeyboardInProductList(), _settings.getInt(getKeyKeyboardInProductList()));
                values.put(getKeyCreditLimitAsMaximum(), _settings.getInt(getKeyCreditLimitAsMaximum()));
                values.put(getKeyBlockTransactionsOnClosedCredit(), _settings.getInt(getKeyBlockTransactionsOnClosedCredit()));
                values.put(getKeyConvertCashToZeroDayCredit(), _settings.getInt(getKeyConvertCashToZeroDayCredit()));

                // One row per JSON object. With three objects, the staging table ends up with
                // three rows, and inserted_id holds the value returned by the third insert.
                inserted_id = dataBaseManager.insert(getTableSettingsTemporary(), null, values);
            }

        } catch (JSONException e) {
            // Reached when any JSON getter fails. The message is shown, the exception is passed to
            // HandleTryCatchException, and the method still returns. The staging table keeps the
            // rows inserted before the failure, and the final table is unchanged.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        // Zero here means either an empty array or a failure on the first object. A non-zero value
        // does not show whether later objects failed.
        return inserted_id;

    }

    /**
     * Writes a SettingsController back into the final table, not the staging table, for every row
     * whose setting_id equals the controller's id. Columns not put below keep their stored values.
     * Returns the value from DatabaseManager.update, or 0 if any exception occurs.
     */
    public long updateSetting(SettingsController _settings) {

        // Despite the name, this holds the result of an update call, not an insert.
        long inserted_id = 0;

        try {

            // A fresh manager for this single update.
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            ContentValues values = new ContentValues();
            // The company id is also overwritten. If a caller changes it, getSettings will only
            // find this row under the new company code afterwards.
            values.put(getKeyCompanyId(), _settings.getCompanyID());
            values.put(getKeyPassword(), _settings.getPassword());
            values.put(getKeyOrderBoxes(), _settings.getOrderBoxes());
            values.put(getKeyInvoiceBoxes(), _settings.getInvoiceBoxes());
            values.put(getKeyAllowPriceChangesInOrders(), _settings.getAllowPriceChangeInOrders());
            values.put(getKeyAllowPriceChangesOnInvoices(), _settings.getAllowPriceChangeOnInvoices());
            values.put(getKeyTaxIsIncluded(), _settings.getTaxIsInclude());
            values.put(getKeyControlExistenceOrders(), _settings.getControlExistenceOrder());
            values.put(getKeyControlExistenceInvoices(), _settings.getControlExistenceInvoices());
            values.put(getKeyShowExistence(), _settings.getShowExistence());
            // Writes whatever product price the controller holds. After getSettings, that is the
            // value derived by getUsePrice for the transaction passed there, not a value read from
            // this column.
            values.put(getKeyProductPrice(), _settings.getProductPrice());
            values.put(getKeyPricingTypeInOrders(), _settings.getPricingTypeInOrders());
            values.put(getKeyTypeProductPricesOnOrders(), _settings.getTypeProductPricesInOrders());
            values.put(getKeyPricingTypeOnInvoices(), _settings.getPricingTypeOnInvoices());
            values.put(getKeyTypeProductPricesOnInvoices(), _settings.getTypeProductPricesOnInvoices());
            values.put(getKeyAllowDiscountOnOrders(), _settings.getAllowDiscountOnOrders());
            values.put(getKeyAllowDiscountOnInvoices(), _settings.getAllowDiscountOnInvoices());
            values.put(getKeyOriginDiscountOrders(), _settings.getOriginDiscountOrders());
            values.put(getKeyOriginDiscountBills(), _settings.getOriginDiscountBills());
            values.put(getKeyApplyAutomaticDiscountOnOrders(), _settings.getApplyAutomaticDiscountOnOrders());
            values.put(getKeyApplyAutomaticDiscountOnInvoices(), _settings.getApplyAutomaticDiscountOnInvoices());
            values.put(getKeyDefaultOrderType(), _settings.getDefaultOrderType());
            values.put(getKeyDefaultTypeInvoices(), _settings.getDefaultTypeInvoices());
            values.put(getKeyShowOnlyCustomersOfTheDay(), _settings.getShowOnlyCustomerOfDay());
            values.put(getKeyQuickOrder(), _settings.getQuickOrder());
            values.put(getKeyQuickBill(), _settings.getQuickBill());
            values.put(getKeyRememberClientSearch(), _settings.getRememberClientSearch());
            values.put(getKeyRememberProductSearch(), _settings.getRememberProductSearch());
            values.put(getKeyRememberSelectedProduct(), _settings.getRememberSelectedProduct());
            values.put(getKeyRememberSelectedCustomer(), _settings.getRememberSelectedCustomer());
            values.put(getKeyPrintOrder(), _settings.getPrintOrders());
            values.put(getKeyPrintInvoices(), _settings.getPrintInvoices());
            values.put(getKeyPrintInvoicesAutomatically(), _settings.getPrintInvoicesAutomatically());
            values.put(getKeyReprintInvoices(), _settings.getReprintInvoices());
            values.put(getKeyCancelBills(), _settings.getCancelBills());
            values.put(getKeyRequireGps(), _settings.getRequiredActiveGPS());
            values.put(getKeyGeolocationRequireInOrder(), _settings.getGeolocationRequiredInOrder());
            values.put(getKeyGeolocationRequireInvoices(), _settings.getGeolocationRequiredInvoices());
            values.put(getKeyAddOrdersWithClick(), _settings.getAddOrdersWithClick());
            values.put(getKeyAddProductWithClick(), _settings.getAddProductWithClick());
            values.put(getKeyChangeSettings(), _settings.getChangeSettings());
            // The last sync time is written back as the controller's string, so the format is
            // whatever the controller was given.
            values.put(getKeyLastDatetimeOfSync(), _settings.getLastDateTimeOfSync());
            // From here on, the five location columns are skipped; the list continues with show
            // img products and leaves those stored values unchanged.
            values.put(getKeyCustomerRequiredLocation(), _settings.getCustomerRequiredLocation());
            values.put(getKeyShowImgProducts(), _settings.getShowImgProducts());
            values.put(getKeySyncTransactionCompleted(), _settings.getSyncTransactionCompleted());
            values.put(getKeyShowProductExistence(), _settings.getShow_product_existence());
            values.put(getKeyShowProductWithoutExistence(), _settings.getShow_product_without_existence());
            // The minimum order amount goes back into the REAL column, so fractional values are
            // kept.
            values.put(getKeyMinimumAmountOrder(), _settings.getMinimum_amount_order());
            values.put(getKeyControlMinimumAmountOrder(), _settings.getControl_minimum_amount_order());
            values.put(getKeyMinimumAmountOrderGeneral(), _settings.getMinimum_amount_order_general());
            values.put(getKeyMinimumAmountOrderByUser(), _settings.getMinimum_amount_order_by_user());
            values.put(getKeyPrintCopies(), _settings.getPrint_copies());
            values.put(getKeyControlReprint(), _settings.getControl_reprint());
            values.put(getKeyCompactProductList(), _settings.getCompact_product_list());
            values.put(getKeyAllowChangeOrderType(), _settings.getAllow_change_order_type());
            values.put(getKeyJustSellerInvoices(), _settings.getJust_seller_invoices());
            values.put(getKeyNotAllowDeleteOrders(), _settings.getNot_allow_delete_orders());
            values.put(getKeyPrintTransactionCompleted(), _settings.getPrint_transaction_completed());
            values.put(getKeyAdvancesClassificationByCustomer(), _settings.getAdvances_classification_by_customer());
            values.put(getKeyJustFuturisticCheckInPayment(), _settings.getJust_futuristic_check_in_payment());
            values.put(getKeyReturnedCheckDocType(), _settings.getReturned_check_doc_type());
            values.put(getKeyPaymentByOldestInvoice(), _settings.getPayment_by_oldest_invoice());
            values.put(getKeySendInformationPeriodically(), _settings.getSend_information_periodically());
            values.put(getKeySyncLock(), _settings.getSync_lock());
            values.put(getKeyControlReceiptsWithoutDeposits(), _settings.getControl_receipts_without_deposits());
            // The deposit start date is written as the controller's string. SQLite stores it as
            // given in the DATE-typed column.
            values.put(getKeyBankDepositsStartDate(), _settings.getBank_deposits_start_date());
            values.put(getKeyShowCustomerBalanceInPrint(), _settings.getShow_customer_balance_in_print());
            values.put(getKeyUseDefaultReturnTypes(), _settings.getUse_default_return_types());
            values.put(getKeyOrderBelowCost(), _settings.getOrder_below_cost());
            values.put(getKeyLiveSearch(), _settings.getLive_search());
            values.put(getKeyDiscountOnReceipts(), _settings.getDiscount_on_receipts());
            values.put(getKeyMaxDiscountOnReceipts(), _settings.getMax_discount_on_receipts());
            values.put(getKeyDiscountToUseOnReceipts(), _settings.getDiscount_to_use_on_receipts());
            values.put(getKeyGeolocationRequireInReceipts(), _settings.getGeolocationRequiredInReceipts());
            values.put(getKeySplitOrderByWarehouse(), _settings.getSplitOrderByWarehouse());
            values.put(getKeyNotPrintHeaderOnReceipts(), _settings.getNot_print_header_on_receipts());
            values.put(getKeyMaxAmountByCreditLimited(), _settings.getMax_amount_by_credit_limited());
            values.put(getKeyEnablePriceSelection(), _settings.getEnable_price_selection());
            values.put(getKeyAllowDiscountOnProducts(), _settings.getAllow_discount_on_products());
            values.put(getKeyDiscountJustOnNotExpiredInvoices(), _settings.getDiscount_just_on_not_expired_invoices());
            values.put(getKeyNotAllowDiscountOnReturnedCheck(), _settings.getNot_allow_discount_on_returned_check());
            values.put(getKeyApplyAutomaticDiscountOnReceipts(), _settings.getApply_automatic_discount_on_receipts());
            values.put(getKeyPriceOne(), _settings.getPrice_one());
            values.put(getKeyPriceTwo(), _settings.getPrice_two());
            values.put(getKeyPriceThree(), _settings.getPrice_three());
            values.put(getKeyPriceFour(), _settings.getPrice_four());
            values.put(getKeyMinimumPrice(), _settings.getMinimum_price());
            values.put(getKeyMinimumPriceWithDiscount(), _settings.getMinimum_price_with_discount());
            values.put(getKeyApplyDiscountToExemptProducts(), _settings.getApply_discount_to_exempt_products());
            values.put(getKeyMinimumPriceByUser(), _settings.getMinimum_price_by_user());
            values.put(getKeyShowProductSecondReference(), _settings.getShow_product_second_reference());
            values.put(getKeyNotShowAmountsInReturns(), _settings.getNot_show_amounts_in_returns());
            values.put(getKeyNotPrintAccountStatement(), _settings.getNot_print_account_statement());
            values.put(getKeySaveOrderWithFinalDate(), _settings.getSave_order_with_final_date());
            values.put(getKeySaveGeolocationWhenStartingTransaction(), _settings.getSave_geolocation_when_starting_transaction());
            values.put(getKeyApplyDiscountOnPartialPayment(), _settings.getApply_discount_on_partial_payment());
            values.put(getKeyDaysLimitForReturns(), _settings.getDays_limit_for_returns());
            // The default transaction value is written like any other integer flag; this class
            // does not use it to choose the transaction passed to getSettings.
            values.put(getKeyDefaultTransaction(), _settings.getDefault_transaction());
            values.put(getKeyShowExistenceJustAssignedWarehouse(), _settings.getShow_existence_just_assigned_warehouse());
            values.put(getKeyNotAllowCashOrder(), _settings.getNot_allow_cash_order());
            values.put(getKeyNotAllowWaitingOrder(), _settings.getNot_allow_waiting_order());
            values.put(getKeyInstantSync(), _settings.getInstant_sync());
            values.put(getKeyDefaultFilter(), _settings.getDefault_filter());
            values.put(getKeyUnauthorizedPrintCopies(), _settings.getUnauthorized_print_copies());
            values.put(getKeyMoneyCounterInBankDeposits(), _settings.getMoney_counter_in_bank_deposits());
            values.put(getKeyDefaultProductsOrder(), _settings.getDefault_products_order());
            values.put(getKeyStopServicesInSlowConnectivity(), _settings.getStop_services_in_slow_connectivity());
            values.put(getKeyNotPrintOrdersAutomatically(), _settings.getNot_print_orders_automatically());
            values.put(getKeyWaitToPrintCopy(), _settings.getWait_to_print_copy());
            values.put(getKeyWaitingTimeToPrintCopy(), _settings.getWaiting_time_to_print_copy());
            values.put(getKeyDeleteFiltersInNewOrder(), _settings.getDelete_filters_in_new_order());
            values.put(getKeyExpiredInvoicesDays(), _settings.getExpired_invoices_days());
            values.put(getKeyNotSellToCustomersWithExpiredInvoices(), _settings.getNot_sell_to_customers_with_expired_invoices());
            values.put(getKeyShowBrandInQuotationSharing(), _settings.getShow_brand_in_quotation_sharing());
            values.put(getKeyQuotationNoteOne(), _settings.getQuotation_note_one());
            values.put(getKeyQuotationNoteTwo(), _settings.getQuotation_note_two());
            // Written from the controller's getter. The cursor read in getSettings treats this
            // column as an integer.
            values.put(getKeyPaymentWithTransferInReceipts(), _settings.getPayment_with_transfer_in_receipts());
            values.put(getKeyAddProductsFromList(), _settings.getAdd_products_from_list());
            values.put(getKeyPriceSelectionByUser(), _settings.getPrice_selection_by_user());
            values.put(getKeyCutOffTimeForPlacingOrders(), _settings.getCut_off_time_for_placing_orders());
            values.put(getKeyCutOffTimeForPlacingOrdersByUser(), _settings.getCut_off_time_for_placing_orders_by_user());
            values.put(getKeyApplyDiscountWithCreditNoteReturn(), _settings.getApply_discount_with_credit_note_return());
            values.put(getKeyPriceZeroDaysCreditCondition(), _settings.getPrice_zero_days_credit_condition());
            values.put(getKeyColorInReports(), _settings.getColor_in_reports());
            values.put(getKeySyncLockHours(), _settings.getSync_lock_hours());
            values.put(getKeyKeyboardInProductList(), _settings.getKeyboard_in_product_list());
            values.put(getKeyCreditLimitAsMaximum(), _settings.getCredit_limit_as_maximum());
            values.put(getKeyBlockTransactionsOnClosedCredit(), _settings.getBlock_transactions_on_closed_credit());
            // Last column written. A new setting has to be added here too, or updates will leave
            // its stored value unchanged.
            values.put(getKeyConvertCashToZeroDayCredit(), _settings.getConvert_cash_to_zero_day_credit());

            // The id is bound as a string. SQLite applies numeric affinity to the bound value when
            // comparing it with the INTEGER setting_id column, so an id of 1 bound as "1" matches
            // rows holding 1. Every row sharing that id is overwritten, since the column is not
            // unique.
            inserted_id = dataBaseManager.update(getTableSettings(),
                    values, getKeySettingId() + " = ?",
                    new String[]{ String.valueOf(_settings.getSettingID()) });

        } catch (Exception e) {
            // Any exception, including a null controller, is reported and ends in a 0 return, so
            // callers cannot tell a failure from an update that matched no rows.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;

    }

    /**
     * Builds a SettingsController from the final-table row for the device's company. The
     * transaction argument, 1 for orders and 2 for invoices, only affects the derived product
     * price. The returned object is never null; if no row matches or reading fails, it keeps
     * whatever defaults SettingsController sets itself.
     */
    public SettingsController getSettings(int transaction) {

        // Created before the try block so the method still returns an object on every path,
        // including a thrown exception or an empty result.
        SettingsController setting = new SettingsController();

        try {

            // A fresh manager for this read.
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // Filters on company id using the device's catalog code as the bound argument. A null
            // column list is passed instead of naming columns, and each value is then looked up by
            // name below.
            Cursor cursor = dataBaseManager.query(getTableSettings(),
                    null,
                    getKeyCompanyId() + " = ?",
                    new String[]{ deviceSettings.getDeviceSettingCompanyCatalogCode() }
            );

            // Only the first matching row is read. If several rows share the company id, the rest
            // are ignored, and SQL row order is not defined without ORDER BY.
            if (cursor != null && cursor.moveToFirst()) {

                // The cursor helpers look columns up by name, so these reads do not depend on the
                // column order in the CREATE statements.
                setting.setSettingID(ADGCursorGetLong.getLongByColumnName(cursor, getKeySettingId()));
                setting.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                setting.setPassword(ADGCursorGetString.getStringByColumnName(cursor, getKeyPassword()));
                setting.setOrderBoxes(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderBoxes()));
                setting.setInvoiceBoxes(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceBoxes()));
                setting.setAllowPriceChangeInOrders(ADGCursorGetInt.getIntByColumnName(cursor, getKeyAllowPriceChangesInOrders()));
                setting.setAllowPriceChangeOnInvoices(ADGCursorGetInt.getIntByColumnName(cursor, getKeyAllowPriceChangesOnInvoices()));
                setting.setTaxIsInclude(ADGCursorGetInt.getIntByColumnName(cursor, getKeyTaxIsIncluded()));
                setting.setControlExistenceOrder(ADGCursorGetInt.getIntByColumnName(cursor, getKeyControlExistenceOrders()));
                setting.setControlExistenceInvoices(ADGCursorGetInt.getIntByColumnName(cursor, getKeyControlExistenceInvoices()));
                setting.setShowExistence(ADGCursorGetInt.getIntByColumnName(cursor, getKeyShowExistence()));
                setting.setPricingTypeInOrders(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPricingTypeInOrders()));
                setting.setTypeProductPricesInOrders(ADGCursorGetInt.getIntByColumnName(cursor, getKeyTypeProductPricesOnOrders()));
                setting.setPricingTypeOnInvoices(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPricingTypeOnInvoices()));
                setting.setTypeProductPricesOnInvoices(ADGCursorGetInt.getIntByColumnName(cursor, getKeyTypeProductPricesOnInvoices()));
                setting.setAllowDiscountOnOrders(ADGCursorGetInt.getIntByColumnName(cursor, getKeyAllowDiscountOnOrders()));
                setting.setAllowDiscountOnInvoices(ADGCursorGetInt.getIntByColumnName(cursor, getKeyAllowDiscountOnInvoices()));
                setting.setOriginDiscountOrders(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOriginDiscountOrders()));
                setting.setOriginDiscountBills(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOriginDiscountBills()));
                setting.setApplyAutomaticDiscountOnOrders(ADGCursorGetInt.getIntByColumnName(cursor, getKeyApplyAutomaticDiscountOnOrders()));
                setting.setApplyAutomaticDiscountOnInvoices(ADGCursorGetInt.getIntByColumnName(cursor, getKeyApplyAutomaticDiscountOnInvoices()));
                setting.setDefaultOrderType(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDefaultOrderType()));
                setting.setDefaultTypeInvoices(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDefaultTypeInvoices()));
                setting.setShowOnlyCustomerOfDay(ADGCursorGetInt.getIntByColumnName(cursor, getKeyShowOnlyCustomersOfTheDay()));
                setting.setQuickOrder(ADGCursorGetInt.getIntByColumnName(cursor, getKeyQuickOrder()));
                setting.setQuickBill(ADGCursorGetInt.getIntByColumnName(cursor, getKeyQuickBill()));
                setting.setRememberClientSearch(ADGCursorGetInt.getIntByColumnName(cursor, getKeyRememberClientSearch()));
                setting.setRememberProductSearch(ADGCursorGetInt.getIntByColumnName(cursor, getKeyRememberProductSearch()));
                setting.setRememberSelectedProduct(ADGCursorGetInt.getIntByColumnName(cursor, getKeyRememberSelectedProduct()));
                setting.setRememberSelectedCustomer(ADGCursorGetInt.getIntByColumnName(cursor, getKeyRememberSelectedCustomer()));
                setting.setPrintOrders(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPrintOrder()));
                setting.setPrintInvoices(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPrintInvoices()));
                setting.setPrintInvoicesAutomatically(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPrintInvoicesAutomatically()));
                setting.setReprintInvoices(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReprintInvoices()));
                setting.setCancelBills(ADGCursorGetInt.getIntByColumnName(cursor, getKeyCancelBills()));
                setting.setRequiredActiveGPS(ADGCursorGetInt.getIntByColumnName(cursor, getKeyRequireGps()));
                setting.setGeolocationRequiredInOrder(ADGCursorGetInt.getIntByColumnName(cursor, getKeyGeolocationRequireInOrder()));
                setting.setGeolocationRequiredInvoices(ADGCursorGetInt.getIntByColumnName(cursor, getKeyGeolocationRequireInvoices()));
                setting.setAddOrdersWithClick(ADGCursorGetInt.getIntByColumnName(cursor, getKeyAddOrdersWithClick()));
                setting.setAddProductWithClick(ADGCursorGetInt.getIntByColumnName(cursor, getKeyAddProductWithClick()));
                setting.setChangeSettings(ADGCursorGetInt.getIntByColumnName(cursor, getKeyChangeSettings()));
                // The sync timestamp comes back as the raw stored string.
                setting.setLastDateTimeOfSync(ADGCursorGetString.getStringByColumnName(cursor, getKeyLastDatetimeOfSync()));
                setting.setCustomerRequiredLocation(ADGCursorGetInt.getIntByColumnName(cursor, getKeyCustomerRequiredLocation()));
                setting.setSyncLocationTimeByUser(ADGCursorGetInt.getIntByColumnName(cursor, getKeySyncLocationTimeByUser()));
                // This reads the column named by getKeyUserSyncLocationTime into the controller's
                // sync location time, separate from the by-user flag on the previous line.
                setting.setSyncLocationTime(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUserSyncLocationTime()));
                setting.setUseDistanceByUser(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUseDistanceByUser()));
                setting.setDistanceBetweenLocation(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDistanceBetweenLocation()));
                setting.setControlLocationVendor(ADGCursorGetInt.getIntByColumnName(cursor, getKeyControlLocationVendor()));
                // This must come after the pricing selectors and product price type fields above
                // are set, because getUsePrice reads them from this same controller. The product
                // price column is not read from the cursor at all. For example, an order with a
                // stored order pricing selector of 3 and order product price type 2 gets product
                // price 2.
                setting.setProductPrice(getUsePrice(setting, transaction));
                setting.setShowImgProducts(ADGCursorGetInt.getIntByColumnName(cursor, getKeyShowImgProducts()));
                setting.setSyncTransactionCompleted(ADGCursorGetInt.getIntByColumnName(cursor, getKeySyncTransactionCompleted()));
                setting.setShow_product_existence(ADGCursorGetInt.getIntByColumnName(cursor, getKeyShowProductExistence()));
                setting.setShow_product_without_existence(ADGCursorGetInt.getIntByColumnName(cursor, getKeyShowProductWithoutExistence()));
                // The double helper preserves the REAL minimum amount, for example 150.75, which
                // an integer read would truncate to 150.
                setting.setMinimum_amount_order(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyMinimumAmountOrder()));
                setting.setControl_minimum_amount_order(ADGCursorGetInt.getIntByColumnName(cursor, getKeyControlMinimumAmountOrder()));
                setting.setMinimum_amount_order_general(ADGCursorGetInt.getIntByColumnName(cursor, getKeyMinimumAmountOrderGeneral()));
                setting.setMinimum_amount_order_by_user(ADGCursorGetInt.getIntByColumnName(cursor, getKeyMinimumAmountOrderByUser()));
                setting.setPrint_copies(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPrintCopies()));
                setting.setControl_reprint(ADGCursorGetInt.getIntByColumnName(cursor, getKeyControlReprint()));
                setting.setCompact_product_list(ADGCursorGetInt.getIntByColumnName(cursor, getKeyCompactProductList()));
                setting.setAllow_change_order_type(ADGCursorGetInt.getIntByColumnName(cursor, getKeyAllowChangeOrderType()));
                setting.setJust_seller_invoices(ADGCursorGetInt.getIntByColumnName(cursor, getKeyJustSellerInvoices()));
                setting.setNot_allow_delete_orders(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNotAllowDeleteOrders()));
                setting.setPrint_transaction_completed(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPrintTransactionCompleted()));
                setting.setAdvances_classification_by_customer(ADGCursorGetInt.getIntByColumnName(cursor, getKeyAdvancesClassificationByCustomer()));
                setting.setJust_futuristic_check_in_payment(ADGCursorGetInt.getIntByColumnName(cursor, getKeyJustFuturisticCheckInPayment()));
                // The returned check document type comes back as a string, and may be null if the
                // column was never filled.
                setting.setReturned_check_doc_type(ADGCursorGetString.getStringByColumnName(cursor, getKeyReturnedCheckDocType()));
                setting.setPayment_by_oldest_invoice(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPaymentByOldestInvoice()));
                setting.setSend_information_periodically(ADGCursorGetInt.getIntByColumnName(cursor, getKeySendInformationPeriodically()));
                setting.setSync_lock(ADGCursorGetInt.getIntByColumnName(cursor, getKeySyncLock()));
                setting.setControl_receipts_without_deposits(ADGCursorGetInt.getIntByColumnName(cursor, getKeyControlReceiptsWithoutDeposits()));
                setting.setBank_deposits_start_date(ADGCursorGetString.getStringByColumnName(cursor, getKeyBankDepositsStartDate()));
                setting.setShow_customer_balance_in_print(ADGCursorGetInt.getIntByColumnName(cursor, getKeyShowCustomerBalanceInPrint()));
                setting.setUse_default_return_types(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUseDefaultReturnTypes()));
                setting.setOrder_below_cost(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderBelowCost()));
                setting.setLive_search(ADGCursorGetInt.getIntByColumnName(cursor, getKeyLiveSearch()));
                setting.setDiscount_on_receipts(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDiscountOnReceipts()));
                // Max discount on receipts is read as a double from its REAL column. The discount
                // to use on the next line is read as an integer.
                setting.setMax_discount_on_receipts(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyMaxDiscountOnReceipts()));
                setting.setDiscount_to_use_on_receipts(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDiscountToUseOnReceipts()));
                setting.setGeolocationRequiredInReceipts(ADGCursorGetInt.getIntByColumnName(cursor, getKeyGeolocationRequireInReceipts()));
                setting.setSplitOrderByWarehouse(ADGCursorGetInt.getIntByColumnName(cursor, getKeySplitOrderByWarehouse()));
                setting.setNot_print_header_on_receipts(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNotPrintHeaderOnReceipts()));
                setting.setMax_amount_by_credit_limited(ADGCursorGetInt.getIntByColumnName(cursor, getKeyMaxAmountByCreditLimited()));
                setting.setEnable_price_selection(ADGCursorGetInt.getIntByColumnName(cursor, getKeyEnablePriceSelection()));
                setting.setAllow_discount_on_products(ADGCursorGetInt.getIntByColumnName(cursor, getKeyAllowDiscountOnProducts()));
                setting.setDiscount_just_on_not_expired_invoices(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDiscountJustOnNotExpiredInvoices()));
                setting.setNot_allow_discount_on_returned_check(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNotAllowDiscountOnReturnedCheck()));
                setting.setApply_automatic_discount_on_receipts(ADGCursorGetInt.getIntByColumnName(cursor, getKeyApplyAutomaticDiscountOnReceipts()));
                setting.setPrice_one(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPriceOne()));
                setting.setPrice_two(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPriceTwo()));
                setting.setPrice_three(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPriceThree()));
                setting.setPrice_four(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPriceFour()));
                setting.setMinimum_price(ADGCursorGetInt.getIntByColumnName(cursor, getKeyMinimumPrice()));
                setting.setMinimum_price_with_discount(ADGCursorGetInt.getIntByColumnName(cursor, getKeyMinimumPriceWithDiscount()));
                setting.setApply_discount_to_exempt_products(ADGCursorGetInt.getIntByColumnName(cursor, getKeyApplyDiscountToExemptProducts()));
                setting.setMinimum_price_by_user(ADGCursorGetInt.getIntByColumnName(cursor, getKeyMinimumPriceByUser()));
                setting.setShow_product_second_reference(ADGCursorGetInt.getIntByColumnName(cursor, getKeyShowProductSecondReference()));
                setting.setNot_show_amounts_in_returns(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNotShowAmountsInReturns()));
                setting.setNot_print_account_statement(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNotPrintAccountStatement()));
                setting.setSave_order_with_final_date(ADGCursorGetInt.getIntByColumnName(cursor, getKeySaveOrderWithFinalDate()));
                setting.setSave_geolocation_when_starting_transaction(ADGCursorGetInt.getIntByColumnName(cursor, getKeySaveGeolocationWhenStartingTransaction()));
                setting.setApply_discount_on_partial_payment(ADGCursorGetInt.getIntByColumnName(cursor, getKeyApplyDiscountOnPartialPayment()));
                setting.setDays_limit_for_returns(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDaysLimitForReturns()));
                setting.setDefault_transaction(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDefaultTransaction()));
                setting.setShow_existence_just_assigned_warehouse(ADGCursorGetInt.getIntByColumnName(cursor, getKeyShowExistenceJustAssignedWarehouse()));
                setting.setNot_allow_cash_order(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNotAllowCashOrder()));
                setting.setNot_allow_waiting_order(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNotAllowWaitingOrder()));
                setting.setInstant_sync(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInstantSync()));
                // Default filter and default products order are both returned as raw strings from
                // TEXT columns.
                setting.setDefault_filter(ADGCursorGetString.getStringByColumnName(cursor, getKeyDefaultFilter()));
                setting.setUnauthorized_print_copies(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnauthorizedPrintCopies()));
                setting.setMoney_counter_in_bank_deposits(ADGCursorGetInt.getIntByColumnName(cursor, getKeyMoneyCounterInBankDeposits()));
                setting.setDefault_products_order(ADGCursorGetString.getStringByColumnName(cursor, getKeyDefaultProductsOrder()));
                setting.setStop_services_in_slow_connectivity(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStopServicesInSlowConnectivity()));
                setting.setNot_print_orders_automatically(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNotPrintOrdersAutomatically()));
                setting.setWait_to_print_copy(ADGCursorGetInt.getIntByColumnName(cursor, getKeyWaitToPrintCopy()));
                setting.setWaiting_time_to_print_copy(ADGCursorGetInt.getIntByColumnName(cursor, getKeyWaitingTimeToPrintCopy()));
                setting.setDelete_filters_in_new_order(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDeleteFiltersInNewOrder()));
                setting.setExpired_invoices_days(ADGCursorGetInt.getIntByColumnName(cursor, getKeyExpiredInvoicesDays()));
                setting.setNot_sell_to_customers_with_expired_invoices(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNotSellToCustomersWithExpiredInvoices()));
                setting.setShow_brand_in_quotation_sharing(ADGCursorGetInt.getIntByColumnName(cursor, getKeyShowBrandInQuotationSharing()));
                setting.setQuotation_note_one(ADGCursorGetString.getStringByColumnName(cursor, getKeyQuotationNoteOne()));
                setting.setQuotation_note_two(ADGCursorGetString.getStringByColumnName(cursor, getKeyQuotationNoteTwo()));
                setting.setPayment_with_transfer_in_receipts(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPaymentWithTransferInReceipts()));
                setting.setAdd_products_from_list(ADGCursorGetInt.getIntByColumnName(cursor, getKeyAddProductsFromList()));
                setting.setPrice_selection_by_user(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPriceSelectionByUser()));
                setting.setCut_off_time_for_placing_orders(ADGCursorGetInt.getIntByColumnName(cursor, getKeyCutOffTimeForPlacingOrders()));
                setting.setCut_off_time_for_placing_orders_by_user(ADGCursorGetInt.getIntByColumnName(cursor, getKeyCutOffTimeForPlacingOrdersByUser()));
                setting.setApply_discount_with_credit_note_return(ADGCursorGetInt.getIntByColumnName(cursor, getKeyApplyDiscountWithCreditNoteReturn()));
                setting.setPrice_zero_days_credit_condition(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPriceZeroDaysCreditCondition()));
                // Returns the stored report color string, which is the hex default only for rows
                // inserted without this column.
                setting.setColor_in_reports(ADGCursorGetString.getStringByColumnName(cursor, getKeyColorInReports()));
                setting.setSync_lock_hours(ADGCursorGetInt.getIntByColumnName(cursor, getKeySyncLockHours()));
                setting.setKeyboard_in_product_list(ADGCursorGetInt.getIntByColumnName(cursor, getKeyKeyboardInProductList()));
                setting.setCredit_limit_as_maximum(ADGCursorGetInt.getIntByColumnName(cursor, getKeyCreditLimitAsMaximum()));
                setting.setBlock_transactions_on_closed_credit(ADGCursorGetInt.getIntByColumnName(cursor, getKeyBlockTransactionsOnClosedCredit()));
                // Last cursor read. A new setting needs a matching line here, or the controller
                // will keep its own default for it.
                setting.setConvert_cash_to_zero_day_credit(ADGCursorGetInt.getIntByColumnName(cursor, getKeyConvertCashToZeroDayCredit()));

                // Closed only on this path, after every column has been read.
                cursor.close();

            }

        } catch (Exception e) {
            // Any exception while reading is reported, and the partly filled controller is still
            // returned. Setters that ran before the failure keep their values, and the rest stay
            // at their defaults.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        // Always a non-null controller, so callers cannot use null to detect that no setting was
        // found.
        return setting;

    }

    /**
     * Used only by createNewSetting. It removes every row from the staging table, and only that
     * table; the final table keeps its contents.
     */
    private void deleteAllSettings() {

        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // A null WHERE clause with null arguments deletes all rows of the staging table.
            dataBaseManager.delete(getTableSettingsTemporary(), null, null);

        } catch (Exception e) {
            // Errors are reported but not rethrown, so createNewSetting goes on loading even if
            // this delete fails.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

    }

    /**
     * Publishes the staged settings: empties the final table, then copies every staging row into
     * it. Calling it before createNewSetting has loaded anything copies whatever the staging table
     * currently holds; an empty staging table leaves the final table empty.
     */
    public void saveSettingsInFinalTable() {

        try {

            // A fresh manager shared by the delete and the copy that follow.
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // Clearing the final table first keeps the copy from stacking duplicate rows on top of
            // an older load.
            dataBaseManager.delete(getTableSettings(), null, null);

            // Copies by position, not by name, because SELECT * is inserted without a column list.
            // This only lines up because both CREATE statements declare the same columns in the
            // same order. With two staged rows, the final table ends up with exactly those two
            // rows.
            dataBaseManager.execSQL("INSERT INTO "
                    + getTableSettings() + " SELECT * FROM "
                    + getTableSettingsTemporary());

        } catch (Exception e) {
            // A failure in either step is reported, and the method returns normally. The delete
            // and the copy are separate calls here.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

    }

    /**
     * Derives the price type for one transaction from the pricing selector matching it. Selector 1
     * consults the current customer, selector 2 the device's seller, and selector 3 the product
     * price type setting. Unknown transactions and unknown selectors give 0.
     */
    private int getUsePrice(SettingsController settingController, int transaction) {

        // Stays 0 when the selector matches none of the three cases, for example the schema
        // default of 0.
        int priceToUse = 0;
        int settingPrice;

        // transaction 1 = order, 2 = invoice
        if (transaction == 1) {
            // For orders, the order pricing selector decides which source applies.
            settingPrice = settingController.getPricingTypeInOrders();
        } else if (transaction == 2) {
            // For invoices, the invoice pricing selector decides.
            settingPrice = settingController.getPricingTypeOnInvoices();
        } else
            return 0;

        // No default branch: any selector other than 1, 2 or 3 skips the switch and returns the
        // initial 0.
        switch (settingPrice) {
            // Price taken from the customer
            case 1:

                ArrayList<CustomersController>customersController;

                if (transaction == 1) {
                    // Looks up the customer of the current order through a new CustomersModel
                    // sharing the same activity and device settings.
                    customersController = new CustomersModel(
                            getActivity(),
                            deviceSettings).getCustomerOrder();
                    // If there is no order customer, the quotation customer is tried instead, so a
                    // quotation also drives the order price type.
                    if (customersController.isEmpty()) {
                        customersController = new CustomersModel(
                                getActivity(),
                                deviceSettings).getCustomerQuotation();
                    }

                } else {
                    // For invoices, only the invoice customer is consulted, with no quotation
                    // fallback.
                    customersController = new CustomersModel(
                            getActivity(),
                            deviceSettings).getCustomerInvoice();
                }

                // When no customer is found, the method falls back to the selector value itself
                // instead of 0.
                if (!customersController.isEmpty()) {

                    // Uses only the first customer in the list. A non-zero customer price type
                    // wins. Otherwise the result is the pricing selector, which is 1 in this
                    // branch. For example, a customer price type of 3 gives 3, and a customer
                    // price type of 0 gives 1.
                    priceToUse = customersController.get(0).getCustomerTypePriceID() != 0 ? customersController.get(0).getCustomerTypePriceID() :
                            transaction == 1 ? settingController.getPricingTypeInOrders() : settingController.getPricingTypeOnInvoices();

                } else {

                    // With no customer at all, the selector is returned, which is 1 inside this
                    // case.
                    priceToUse = transaction == 1 ? settingController.getPricingTypeInOrders() :
                            settingController.getPricingTypeOnInvoices();

                }
                break;
            // Price taken from the seller
            case 2:
                // Loads the seller matching the device's seller code through a new SellersModel.
                SellersController sellersController = new SellersModel(
                        getActivity(),
                        deviceSettings).getSeller(deviceSettings.getDeviceSettingSellerCode());

                // A seller price of 0 falls back to the controller's current product price. For
                // example, a seller price of 4 gives 4, while 0 gives whatever getProductPrice
                // holds at that moment. In getSettings, that is the value before this method's
                // result is stored.
                priceToUse = (sellersController.getSellerPrice() == 0) ? settingController.getProductPrice() : sellersController.getSellerPrice();
                break;
            // Price type configured for products
            case 3:
                // Returns the product price type stored for the current transaction type, either
                // orders or invoices.
                priceToUse = transaction == 1 ? settingController.getTypeProductPricesInOrders()
                        : settingController.getTypeProductPricesOnInvoices();
                break;
        }

        // getSettings stores this as the controller's product price.
        return priceToUse;

    }

}
