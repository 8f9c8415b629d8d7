/*
 * Keeps the device's product catalog and per-customer classification discounts in SQLite. Synced
 * JSON batches go first into staging tables inside a transaction. saveProductsInFinalTable and
 * saveClassificationDiscountInFinalTable then replace the final tables with a positional SELECT *
 * copy, so each staging table must keep its final table's column order. The read paths build one
 * SQL string from joins, the company scope, filter and search clauses, the sort and a limit, then
 * map each row to a ProductsController priced from the settings' price list. The static sortOption
 * and the inherited _limited flag are shared state that the query builders read while they
 * assemble the SQL.
 */
package com.pelranix.sdmv2.models.products;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.ClassificationDiscountController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.ProductsFilterController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.controllers.UnitDetailController;
import com.pelranix.sdmv2.models.inventoryAndBilling.BrandsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.ClassificationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.HeaderDealsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.SubClassificationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.UnitsModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsModel extends CommonModel {

    /**
     * Staging copy of the product table. createNewProduct fills it batch by batch, and
     * saveProductsInFinalTable copies it wholesale into TABLE_PRODUCTS, so batches can be loaded
     * without touching the final table until that copy runs.
     */
    private static final String TABLE_PRODUCTS_TEMPORARY = "table_products_temporary";
    /**
     * Final product table. Every listing query, the count and the order, quotation, invoice and
     * offer flag updates in this class work on it.
     */
    private static final String TABLE_PRODUCTS = "table_products";
    /**
     * Primary key of both product tables. It is declared INTEGER PRIMARY KEY, so SQLite stores it
     * as the rowid and one id can exist only once per table.
     */
    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_PRODUCT_CODE = "product_code";
    private static final String KEY_PRODUCT_NAME = "product_name";
    private static final String KEY_PRODUCT_PAYS_TAX = "product_pays_tax";
    /**
     * Tax percent is REAL and is written and read as a double, with no range check anywhere in
     * this class.
     */
    private static final String KEY_PRODUCT_TAX_PERCENT = "product_tax_percent";
    /**
     * Overall stock column. The queries alias the warehouse-level column of the same name as
     * product_for_sale, so a cursor lookup by this name still returns the product table's value.
     */
    private static final String KEY_PRODUCT_IN_STOCK = "product_in_stock";
    /**
     * DATE column that defaults to CURRENT_TIMESTAMP, but createNewProduct always supplies the
     * value from the JSON, so the default never applies to synced rows.
     */
    private static final String KEY_PRODUCT_LAST_UPDATE_DATE = "product_last_update_date";
    private static final String KEY_PRODUCT_PACKAGING = "product_packaging";
    private static final String KEY_PRODUCT_FIRST_PRICE = "product_first_price";
    private static final String KEY_PRODUCT_SECOND_PRICE = "product_second_price";
    private static final String KEY_PRODUCT_THIRD_PRICE = "product_third_price";
    private static final String KEY_PRODUCT_FOURTH_PRICE = "product_fourth_price";
    /**
     * Integer flag where 1 marks an offer. markedProductToOffer sets it, and the offer filters of
     * the listing methods test it.
     */
    private static final String KEY_PRODUCT_OFFER = "product_offer";
    /**
     * Stored as TEXT and passed through to the controller as a string; no method in this class
     * interprets it.
     */
    private static final String KEY_PRODUCT_ACCEPTS_DISCOUNT = "product_accepts_discount";
    /**
     * Integer format code, matched by the format filter only when the filter value is above 0.
     */
    private static final String KEY_PRODUCT_FORMAT = "product_format";
    /**
     * Flag column set through addOrRemoveProductToOrder and reset by removeAllProductFromOrder.
     * createNewProduct always writes 0 into it, whatever the JSON holds.
     */
    private static final String KEY_PRODUCT_IN_ORDER = "product_in_order";
    /**
     * Column of both classification discount tables, read back as a double in
     * getClassificationDiscount.
     */
    private static final String KEY_PERCENT_DISCOUNT = "percent_discount";
    /**
     * Final per-customer discount table, read by getClassificationDiscount and replaced by
     * saveClassificationDiscountInFinalTable.
     */
    private static final String TABLE_CLASSIFICATION_DISCOUNT = "table_classification_discount";
    /**
     * Temporary counterpart of the discount table, loaded in batches by
     * createNewClassificationDiscount.
     */
    private static final String TABLE_CLASSIFICATION_DISCOUNT_TEMP = "table_classification_discount_temp";
    private static final String KEY_PRODUCT_USE = "product_use";
    /**
     * Invoice flag, written per reference by addOrRemoveProductToInvoice and reset for the whole
     * company by removeAllProductFromInvoice. It starts at 0 for every loaded product.
     */
    private static final String KEY_PRODUCT_IN_INVOICE = "product_in_invoice";
    /**
     * Stored as TEXT. The base unit detail built in the five-argument getAllProducts treats "N" as
     * not fractional (0) and any other value as fractional (1).
     */
    private static final String KEY_PRODUCT_FRACTIONAL = "product_fractional";
    private static final String KEY_PRODUCT_LAST_COST = "product_last_cost";
    /**
     * Written from a JSON string into an INTEGER column and read back as an int; SQLite's integer
     * affinity turns numeric text such as "1" into 1.
     */
    private static final String KEY_ORDER_BELOW_COST = "order_below_cost";
    private static final String KEY_PRODUCT_SECOND_REFERENCE = "product_second_reference";
    /**
     * Quotation flag with the same life cycle as the order flag: it is 0 after a load, changed per
     * product, and reset for the whole company.
     */
    private static final String KEY_PRODUCT_IN_QUOTATION = "product_in_quotation";
    /**
     * Minimum and maximum sale quantities are stored and returned as doubles; this class enforces
     * neither limit.
     */
    private static final String KEY_MINIMUM_SALE = "minimum_sale";
    private static final String KEY_MAXIMUM_SALE = "maximum_sale";
    private static final String KEY_PRODUCT_DISCOUNT = "product_discount";
    /**
     * The five quantity columns pair by position with the five quantity-price columns below. The
     * paged getAllProducts overloads count any quantity above zero as an offer when filtering by
     * offer.
     */
    private static final String KEY_OFFER_BY_QUANTITY_ONE = "offer_by_quantity_one";
    private static final String KEY_OFFER_BY_QUANTITY_TWO = "offer_by_quantity_two";
    private static final String KEY_OFFER_BY_QUANTITY_THREE = "offer_by_quantity_three";
    private static final String KEY_OFFER_BY_QUANTITY_FOUR = "offer_by_quantity_four";
    private static final String KEY_OFFER_BY_QUANTITY_FIVE = "offer_by_quantity_five";
    private static final String KEY_OFFER_BY_QUANTITY_PRICE_ONE = "offer_by_quantity_price_one";
    private static final String KEY_OFFER_BY_QUANTITY_PRICE_TWO = "offer_by_quantity_price_two";
    private static final String KEY_OFFER_BY_QUANTITY_PRICE_THREE = "offer_by_quantity_price_three";
    private static final String KEY_OFFER_BY_QUANTITY_PRICE_FOUR = "offer_by_quantity_price_four";
    private static final String KEY_OFFER_BY_QUANTITY_PRICE_FIVE = "offer_by_quantity_price_five";
    /**
     * Expiration date has DATE affinity but is written and read as a plain string.
     */
    private static final String KEY_EXPIRATION_DATE = "expiration_date";
    private static final String KEY_LONG_DESCRIPTION = "long_description";
    /**
     * The image column and the four image-name columns are text values that are copied through
     * unchanged.
     */
    private static final String KEY_IMAGE = "image";
    private static final String KEY_IMAGE_NAME_1 = "image_name1";
    private static final String KEY_IMAGE_NAME_2 = "image_name2";
    private static final String KEY_IMAGE_NAME_3 = "image_name3";
    private static final String KEY_IMAGE_NAME_4 = "image_name4";
    /**
     * Declared INTEGER but written from a JSON string, relying on SQLite's integer affinity to
     * store numeric text as a number; it is read back with the int cursor helper.
     */
    private static final String KEY_SALES_CONTROL_BY_MULTIPLE = "sales_control_by_multiple";
    //Comandos
    private static final String CREATE_TABLE_PRODUCTS = "CREATE TABLE "
            + getTableProducts()
            + " ("
            + getKeyCompanyId()+ " TEXT,"
            + getKeyProductId() + " INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT 1,"
            + getKeyProductCode() + " TEXT,"
            + getKeyProductReference() + " TEXT,"
            + getKeyProductName() + " TEXT,"
            + getKeyBrandId() + " INTEGER,"
            + getKeyUnitId() + " INTEGER,"
            + getKeyClassificationCode() + " TEXT,"
            + getKeySubClassificationCode() + " TEXT,"
            + getKeyProductPaysTax() + " TEXT,"
            + getKeyProductTaxPercent() + " REAL,"
            + getKeyProductInStock() + " REAL,"
            + getKeyProductLastUpdateDate() + " DATE DEFAULT CURRENT_TIMESTAMP,"
            + getKeyProductPackaging() + " REAL,"
            + getKeyProductFirstPrice() + " REAL,"
            + getKeyProductSecondPrice() + " REAL,"
            + getKeyProductThirdPrice() + " REAL,"
            + getKeyProductFourthPrice() + " REAL,"
            + getKeyProductTypeCode() + " TEXT,"
            + getKeyFamilyCode() + " TEXT,"
            + getKeyGroupCode() + " TEXT,"
            + getKeyProductOffer() + " INTEGER,"
            + getKeyProductAcceptsDiscount() + " TEXT,"
            + getKeyProductFormat() + " INTEGER,"
            + getKeyProductInOrder() + " INTEGER,"
            + getKeyProductInInvoice() + " INTEGER,"
            + getKeyProductUse() + " TEXT,"
            + getKeyProductFractional() + " TEXT,"
            + getKeyProductLastCost() + " REAL,"
            + getKeyOrderBelowCost() + " INTEGER,"
            + getKeyProductSecondReference() + " TEXT,"
            + getKeyProductInQuotation() + " INTEGER,"
            + getKeyMinimumSale() + " REAL,"
            + getKeyMaximumSale() + " REAL,"
            + getKeyProductDiscount() + " REAL,"
            + getKeyOfferByQuantityOne() + " REAL," +
            getKeyOfferByQuantityTwo() + " REAL," +
            getKeyOfferByQuantityThree() + " REAL," +
            getKeyOfferByQuantityFour() + " REAL," +
            getKeyOfferByQuantityFive() + " REAL," +
            getKeyOfferByQuantityPriceOne() + " REAL," +
            getKeyOfferByQuantityPriceTwo() + " REAL," +
            getKeyOfferByQuantityPriceThree() + " REAL," +
            getKeyOfferByQuantityPriceFour() + " REAL," +
            getKeyOfferByQuantityPriceFive() + " REAL," +
            getKeyExpirationDate() + " DATE," +
            getKeyLongDescription() + " TEXT," +
            getKeyImage() + " TEXT," +
            getKeyImageName1() + " TEXT," +
            getKeyImageName2() + " TEXT," +
            getKeyImageName3() + " TEXT," +
            getKeyImageName4() + " TEXT," +
            getKeySalesControlByMultiple() + " INTEGER)";
    
    /**
     * Repeats the column list and column order of CREATE_TABLE_PRODUCTS exactly, because
     * saveProductsInFinalTable copies with INSERT ... SELECT *, which matches columns by position.
     * Adding a column to one statement and not at the same place in the other shifts or breaks
     * that copy. The getters called here can run during static initialization because the KEY_
     * constants are compile-time constants and the superclass is initialized first.
     */
    private static final String CREATE_TABLE_PRODUCTS_TEMPORARY = "CREATE TABLE "
            + getTableProductsTemporary()
            + " ("
            + getKeyCompanyId() + " TEXT,"
            + getKeyProductId() + " INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT 1,"
            + getKeyProductCode() + " TEXT,"
            + getKeyProductReference() + " TEXT,"
            + getKeyProductName() + " TEXT,"
            + getKeyBrandId() + " INTEGER,"
            + getKeyUnitId() + " INTEGER,"
            + getKeyClassificationCode() + " TEXT,"
            + getKeySubClassificationCode() + " TEXT,"
            + getKeyProductPaysTax() + " TEXT,"
            + getKeyProductTaxPercent() + " REAL,"
            + getKeyProductInStock() + " REAL,"
            + getKeyProductLastUpdateDate() + " DATE DEFAULT CURRENT_TIMESTAMP,"
            + getKeyProductPackaging() + " REAL,"
            + getKeyProductFirstPrice() + " REAL,"
            + getKeyProductSecondPrice() + " REAL,"
            + getKeyProductThirdPrice() + " REAL,"
            + getKeyProductFourthPrice() + " REAL,"
            + getKeyProductTypeCode() + " TEXT,"
            + getKeyFamilyCode() + " TEXT,"
            + getKeyGroupCode() + " TEXT,"
            + getKeyProductOffer() + " INTEGER,"
            + getKeyProductAcceptsDiscount() + " TEXT,"
            + getKeyProductFormat() + " INTEGER,"
            + getKeyProductInOrder() + " INTEGER,"
            + getKeyProductInInvoice() + " INTEGER,"
            + getKeyProductUse() + " TEXT,"
            + getKeyProductFractional() + " TEXT,"
            + getKeyProductLastCost() + " REAL,"
            + getKeyOrderBelowCost() + " INTEGER,"
            + getKeyProductSecondReference() + " TEXT,"
            + getKeyProductInQuotation() + " INTEGER,"
            + getKeyMinimumSale() + " REAL,"
            + getKeyMaximumSale() + " REAL,"
            + getKeyProductDiscount() + " REAL,"
            + getKeyOfferByQuantityOne() + " REAL," +
            getKeyOfferByQuantityTwo() + " REAL," +
            getKeyOfferByQuantityThree() + " REAL," +
            getKeyOfferByQuantityFour() + " REAL," +
            getKeyOfferByQuantityFive() + " REAL," +
            getKeyOfferByQuantityPriceOne() + " REAL," +
            getKeyOfferByQuantityPriceTwo() + " REAL," +
            getKeyOfferByQuantityPriceThree() + " REAL," +
            getKeyOfferByQuantityPriceFour() + " REAL," +
            getKeyOfferByQuantityPriceFive() + " REAL," +
            getKeyExpirationDate() + " DATE," +
            getKeyLongDescription() + " TEXT," +
            getKeyImage() + " TEXT," +
            getKeyImageName1() + " TEXT," +
            getKeyImageName2() + " TEXT," +
            getKeyImageName3() + " TEXT," +
            getKeyImageName4() + " TEXT," +
            getKeySalesControlByMultiple() + " INTEGER)";

    /**
     * Has no primary key or unique constraint, so the same company, customer and classification
     * triple can be stored more than once. getClassificationDiscount uses only the first matching
     * row the cursor returns.
     */
    private static final String CREATE_TABLE_CLASSIFICATION_DISCOUNT = "CREATE TABLE "
            + getTableClassificationDiscount()
            + "("
            + getKeyCompanyId() + " TEXT,"
            + getKeyCustomerCode() + " TEXT,"
            + getKeyClassificationCode() + " TEXT,"
            + getKeyPercentDiscount() + " REAL)";

    /**
     * Declares the same four columns in the same order as the final discount table, which
     * saveClassificationDiscountInFinalTable needs for its positional SELECT * copy.
     */
    private static final String CREATE_TABLE_CLASSIFICATION_DISCOUNT_TEMP = "CREATE TABLE "
            + getTableClassificationDiscountTemp()
            + "("
            + getKeyCompanyId() + " TEXT,"
            + getKeyCustomerCode() + " TEXT,"
            + getKeyClassificationCode() + " TEXT,"
            + getKeyPercentDiscount() + " REAL)";

    //Creación de índices para las tablas
    private static final String CREATE_INDEX_PRODUCTS_COMPANY = "CREATE INDEX products_company_index ON "
            + getTableProducts()
            + " (" + getKeyCompanyId() + ");";
    /**
     * Its leading columns, company_id then product_reference, match the company and reference
     * conditions that the flag updates below use.
     */
    private static final String CREATE_INDEX_PRODUCTS_COMPANY_REFERENCE_CODE_NAME = "CREATE INDEX products_company_reference_code_name_index ON "
            + getTableProducts()
            + " (" + getKeyCompanyId() + ", " + getKeyProductReference() + ", " + getKeyProductCode() + ", " + getKeyProductName() + ");";
    /**
     * Places brand_id right after company_id, so lookups that narrow by company and brand before
     * reference, code or name can use it.
     */
    private static final String CREATE_INDEX_PRODUCTS_COMPANY_BRAND_REFERENCE_CODE_NAME = "CREATE INDEX products_company_brand_reference_code_name_index ON "
            + getTableProducts()
            + " (" + getKeyCompanyId() + ", " + getKeyBrandId() + ", " + getKeyProductReference() + ", " + getKeyProductCode() + ", " + getKeyProductName() + ");";
    /**
     * Supplies the company catalog code that scopes every query and update, and the seller code
     * used in the customer brand restriction. markedProductToOffer is the only method that checks
     * it for null.
     */
    private final DeviceSettingsController deviceSettings;
    // Option for the order of the products
    public static int sortOption = 1;

    /**
     * Only stores the settings. No table is created or read at construction; the activity goes to
     * the superclass and is later passed to DatabaseManager and HandleTryCatchException.
     */
    public ProductsModel(Activity activity, DeviceSettingsController deviceSettings) {
        super(activity);
        this.deviceSettings = deviceSettings;
    }

    /**
     * Name of the staging table that batch loads write and that saveProductsInFinalTable reads.
     */
    public static String getTableProductsTemporary() {
        return TABLE_PRODUCTS_TEMPORARY;
    }

    /**
     * Returns DDL text only. This class never executes any of its CREATE statements; they are
     * handed out through these getters.
     */
    public static String getCreateTableProductsTemporary() {
        return CREATE_TABLE_PRODUCTS_TEMPORARY;
    }

    public static String getTableProducts() {
        return TABLE_PRODUCTS;
    }

    public static String getKeyProductId() {
        return KEY_PRODUCT_ID;
    }

    public static String getKeyProductCode() {
        return KEY_PRODUCT_CODE;
    }

    public static String getKeyProductName() {
        return KEY_PRODUCT_NAME;
    }

    public static String getKeyProductPaysTax() {
        return KEY_PRODUCT_PAYS_TAX;
    }

    public static String getKeyProductTaxPercent() {
        return KEY_PRODUCT_TAX_PERCENT;
    }

    public static String getKeyProductInStock() {
        return KEY_PRODUCT_IN_STOCK;
    }

    public static String getKeyProductLastUpdateDate() {
        return KEY_PRODUCT_LAST_UPDATE_DATE;
    }

    public static String getKeyProductPackaging() {
        return KEY_PRODUCT_PACKAGING;
    }

    public static String getKeyProductFirstPrice() {
        return KEY_PRODUCT_FIRST_PRICE;
    }

    public static String getKeyProductSecondPrice() {
        return KEY_PRODUCT_SECOND_PRICE;
    }

    public static String getKeyProductThirdPrice() {
        return KEY_PRODUCT_THIRD_PRICE;
    }

    public static String getKeyProductFourthPrice() {
        return KEY_PRODUCT_FOURTH_PRICE;
    }

    public static String getKeyProductOffer() {
        return KEY_PRODUCT_OFFER;
    }

    public static String getKeyProductAcceptsDiscount() {
        return KEY_PRODUCT_ACCEPTS_DISCOUNT;
    }

    /**
     * Package-private, unlike the other key getters, so code outside this package cannot reach the
     * format column name through it.
     */
    static String getKeyProductFormat() {
        return KEY_PRODUCT_FORMAT;
    }

    public static String getCreateTableProducts() {
        return CREATE_TABLE_PRODUCTS;
    }

    public static String getKeyProductInOrder() {
        return KEY_PRODUCT_IN_ORDER;
    }

    public static String getKeyPercentDiscount() {
        return KEY_PERCENT_DISCOUNT;
    }

    public static String getKeyProductUse() {
        return KEY_PRODUCT_USE;
    }

    public static String getKeyProductInInvoice() {
        return KEY_PRODUCT_IN_INVOICE;
    }

    public static String getKeyProductFractional() {
        return KEY_PRODUCT_FRACTIONAL;
    }

    public static String getKeyProductLastCost() {
        return KEY_PRODUCT_LAST_COST;
    }

    public static String getKeyOrderBelowCost() {
        return KEY_ORDER_BELOW_COST;
    }

    public static String getKeyProductSecondReference() {
        return KEY_PRODUCT_SECOND_REFERENCE;
    }

    public static String getKeyProductInQuotation() {
        return KEY_PRODUCT_IN_QUOTATION;
    }

    public static String getKeyMinimumSale() {
        return KEY_MINIMUM_SALE;
    }

    public static String getKeyMaximumSale() {
        return KEY_MAXIMUM_SALE;
    }

    public static String getKeyProductDiscount() {
        return KEY_PRODUCT_DISCOUNT;
    }

    public static String getKeyOfferByQuantityOne() {
        return KEY_OFFER_BY_QUANTITY_ONE;
    }

    public static String getKeyOfferByQuantityTwo() {
        return KEY_OFFER_BY_QUANTITY_TWO;
    }

    public static String getKeyOfferByQuantityThree() {
        return KEY_OFFER_BY_QUANTITY_THREE;
    }

    public static String getKeyOfferByQuantityFour() {
        return KEY_OFFER_BY_QUANTITY_FOUR;
    }

    public static String getKeyOfferByQuantityFive() {
        return KEY_OFFER_BY_QUANTITY_FIVE;
    }

    public static String getKeyOfferByQuantityPriceOne() {
        return KEY_OFFER_BY_QUANTITY_PRICE_ONE;
    }

    public static String getKeyOfferByQuantityPriceTwo() {
        return KEY_OFFER_BY_QUANTITY_PRICE_TWO;
    }

    public static String getKeyOfferByQuantityPriceThree() {
        return KEY_OFFER_BY_QUANTITY_PRICE_THREE;
    }

    public static String getKeyOfferByQuantityPriceFour() {
        return KEY_OFFER_BY_QUANTITY_PRICE_FOUR;
    }

    public static String getKeyOfferByQuantityPriceFive() {
        return KEY_OFFER_BY_QUANTITY_PRICE_FIVE;
    }

    public static String getKeyExpirationDate() {
        return KEY_EXPIRATION_DATE;
    }

    public static String getKeyLongDescription() {
        return KEY_LONG_DESCRIPTION;
    }

    public static String getKeyImage() {
        return KEY_IMAGE;
    }

    public static String getKeyImageName1() {
        return KEY_IMAGE_NAME_1;
    }

    public static String getKeyImageName2() {
        return KEY_IMAGE_NAME_2;
    }

    public static String getKeyImageName3() {
        return KEY_IMAGE_NAME_3;
    }

    public static String getKeyImageName4() {
        return KEY_IMAGE_NAME_4;
    }

    public static String getKeySalesControlByMultiple() {
        return KEY_SALES_CONTROL_BY_MULTIPLE;
    }

    public static String getTableClassificationDiscount() {
        return TABLE_CLASSIFICATION_DISCOUNT;
    }

    public static String getTableClassificationDiscountTemp() {
        return TABLE_CLASSIFICATION_DISCOUNT_TEMP;
    }

    public static String getCreateTableClassificationDiscount() {
        return CREATE_TABLE_CLASSIFICATION_DISCOUNT;
    }

    public static String getCreateTableClassificationDiscountTemp() {
        return CREATE_TABLE_CLASSIFICATION_DISCOUNT_TEMP;
    }

    /**
     * Index DDL for the final product table only; no index statement for the staging table is
     * defined here.
     */
    public static String getCreateIndexProductsCompany() {
        return CREATE_INDEX_PRODUCTS_COMPANY;
    }

    public static String getCreateIndexProductsCompanyReferenceCodeName() {
        return CREATE_INDEX_PRODUCTS_COMPANY_REFERENCE_CODE_NAME;
    }

    public static String getCreateIndexProductsCompanyBrandReferenceCodeName() {
        return CREATE_INDEX_PRODUCTS_COMPANY_BRAND_REFERENCE_CODE_NAME;
    }

    /**
     * Loads one batch of products into the staging table, then their warehouse assignments.
     * _current is the batch position: 0 first clears staging and all warehouse assignments, and
     * any other value appends to what earlier batches stored. Returns the value of the batch's
     * last insert, or 0 when the array is empty or an exception stops the method before any insert
     * completes.
     */
    public long createNewProduct(JSONArray products, final int _current) {
        long inserted_id = 0;
        try {
            // Created before the batch check, so the same instance serves both the first-batch
            // cleanup and the assignment inserts after the product transaction.
            ProductWarehousesModel productWarehouses = new ProductWarehousesModel(getActivity(), deviceSettings);
            // Clearing happens only for batch 0. Calling with 0 for a later batch discards the
            // batches already loaded.
            if (_current == 0) {
                productWarehouses.deleteAllProductWarehouses(); //Se eliminan las asignaciones anteriores de bodegas y productos
                deleteAllProducts(); //Se eliminan los productos anteriores para volverse a insertar los nuevos
            }
            // now insert the new products into the temporary table
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // All inserts of the batch share one transaction. setTransactionSuccessful is reached
            // only when every row was read from the JSON and inserted without an exception, and
            // the finally block ends the transaction either way.
            dataBaseManager.beginTransaction();
            try {
                for (int i = 0; i < products.length(); i++) {
                    // Each get call throws JSONException when its key is absent or cannot be
                    // converted. One product missing a field therefore stops the whole batch, and
                    // the exception falls through to the outer catch.
                    JSONObject product = (JSONObject) products.get(i);
                    ContentValues values = new ContentValues();
                    values.put(getKeyCompanyId(), product.getString(getKeyCompanyId()));
                    // product_id comes from the JSON, so the rowid key takes the server's id and
                    // the AUTOINCREMENT default is not used.
                    values.put(getKeyProductId(), product.getInt(getKeyProductId()));
                    values.put(getKeyProductCode(), product.getString(getKeyProductCode()));
                    values.put(getKeyProductReference(), product.getString(getKeyProductReference()));
                    values.put(getKeyProductSecondReference(), product.getString(getKeyProductSecondReference()));
                    values.put(getKeyProductName(), product.getString(getKeyProductName()));
                    values.put(getKeyBrandId(), product.getInt(getKeyBrandId()));
                    values.put(getKeyUnitId(), product.getInt(getKeyUnitId()));
                    values.put(getKeyClassificationCode(), product.getString(getKeyClassificationCode()));
                    values.put(getKeySubClassificationCode(), product.getString(getKeySubClassificationCode()));
                    values.put(getKeyProductPaysTax(), product.getString(getKeyProductPaysTax()));
                    values.put(getKeyProductTaxPercent(), product.getDouble(getKeyProductTaxPercent()));
                    values.put(getKeyProductInStock(), product.getDouble(getKeyProductInStock())); //Existencia
                    values.put(getKeyProductLastUpdateDate(), product.getString(getKeyProductLastUpdateDate()));
                    values.put(getKeyProductPackaging(), product.getDouble(getKeyProductPackaging()));
                    values.put(getKeyProductFirstPrice(), product.getDouble(getKeyProductFirstPrice()));
                    values.put(getKeyProductSecondPrice(), product.getDouble(getKeyProductSecondPrice()));
                    values.put(getKeyProductThirdPrice(), product.getDouble(getKeyProductThirdPrice()));
                    values.put(getKeyProductFourthPrice(), product.getDouble(getKeyProductFourthPrice()));
                    values.put(getKeyProductTypeCode(), product.getString(getKeyProductTypeCode()));
                    values.put(getKeyFamilyCode(), product.getString(getKeyFamilyCode()));
                    values.put(getKeyGroupCode(), product.getString(getKeyGroupCode()));
                    values.put(getKeyProductOffer(), product.getInt(getKeyProductOffer()));
                    values.put(getKeyProductAcceptsDiscount(), product.getString(getKeyProductAcceptsDiscount()));
                    values.put(getKeyProductFormat(), product.getInt(getKeyProductFormat()));
                    // The invoice, order and quotation flags start at 0 for every loaded product
                    // instead of coming from the JSON, so a fresh load leaves no product marked.
                    values.put(getKeyProductInInvoice(), 0);
                    values.put(getKeyProductInOrder(), 0);
                    values.put(getKeyProductUse(), product.getString(getKeyProductUse()));
                    values.put(getKeyProductFractional(), product.getString(getKeyProductFractional()));
                    // Last cost arrives as a string, but the column is REAL. SQLite's REAL
                    // affinity stores numeric text such as "12.50" as the number 12.5.
                    values.put(getKeyProductLastCost(), product.getString(getKeyProductLastCost()));
                    values.put(getKeyOrderBelowCost(), product.getString(getKeyOrderBelowCost()));
                    values.put(getKeyProductInQuotation(), 0);
                    values.put(getKeyMinimumSale(), product.getDouble(getKeyMinimumSale()));
                    values.put(getKeyMaximumSale(), product.getDouble(getKeyMaximumSale()));
                    values.put(getKeyProductDiscount(), product.getDouble(getKeyProductDiscount()));
                    values.put(getKeyOfferByQuantityOne(), product.getDouble(getKeyOfferByQuantityOne()));
                    values.put(getKeyOfferByQuantityTwo(), product.getDouble(getKeyOfferByQuantityTwo()));
                    values.put(getKeyOfferByQuantityThree(), product.getDouble(getKeyOfferByQuantityThree()));
                    values.put(getKeyOfferByQuantityFour(), product.getDouble(getKeyOfferByQuantityFour()));
                    values.put(getKeyOfferByQuantityFive(), product.getDouble(getKeyOfferByQuantityFive()));
                    values.put(getKeyOfferByQuantityPriceOne(), product.getDouble(getKeyOfferByQuantityPriceOne()));
                    values.put(getKeyOfferByQuantityPriceTwo(), product.getDouble(getKeyOfferByQuantityPriceTwo()));
                    values.put(getKeyOfferByQuantityPriceThree(), product.getDouble(getKeyOfferByQuantityPriceThree()));
                    values.put(getKeyOfferByQuantityPriceFour(), product.getDouble(getKeyOfferByQuantityPriceFour()));
                    values.put(getKeyOfferByQuantityPriceFive(), product.getDouble(getKeyOfferByQuantityPriceFive()));
                    values.put(getKeyExpirationDate(), product.getString(getKeyExpirationDate()));
                    values.put(getKeyLongDescription(), product.getString(getKeyLongDescription()));
                    values.put(getKeyImage(), product.getString(getKeyImage()));
                    values.put(getKeyImageName1(), product.getString(getKeyImageName1()));
                    values.put(getKeyImageName2(), product.getString(getKeyImageName2()));
                    values.put(getKeyImageName3(), product.getString(getKeyImageName3()));
                    values.put(getKeyImageName4(), product.getString(getKeyImageName4()));
                    values.put(getKeySalesControlByMultiple(), product.getString(getKeySalesControlByMultiple()));
                    // Each insert overwrites inserted_id, so only the last row's result is kept
                    // after the loop; for a batch of three products it is the value from the third
                    // insert.
                    inserted_id = dataBaseManager.insert(getTableProductsTemporary(), null, values);
                }
                dataBaseManager.setTransactionSuccessful();
            } finally {
                dataBaseManager.endTransaction();
            }
            //Para insertar las asignaciones de bodegas a productos
            for (int i = 0; i < products.length(); i++) {
                // Warehouse assignments are written after the product transaction has ended and
                // outside it. A failure here leaves the batch's products in staging while the
                // remaining assignments are missing.
                JSONObject product = (JSONObject) products.get(i);
                // Products without a product_warehouses key, or with an empty array, are skipped.
                // Each non-empty array is passed whole to createNewProductWarehouses.
                if (product.has("product_warehouses") && product.getJSONArray("product_warehouses").length() > 0) {
                    productWarehouses.createNewProductWarehouses(product.getJSONArray("product_warehouses"));
                }
            }
        } catch (Exception e) {
            // A failure in any step is reported through the inherited showingErrorMessage and
            // HandleTryCatchException. The method still returns whatever inserted_id held at that
            // point.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Loads one batch of classification discounts into the temporary discount table with the same
     * batch rule as createNewProduct: _current 0 empties the temporary table first, other values
     * append. The final discount table is untouched until saveClassificationDiscountInFinalTable
     * runs.
     */
    public long createNewClassificationDiscount(JSONArray classificationDiscount, final int _current) {
        long inserted_id = 0;
        try {
            if (_current == 0) {
                deleteAllClassificationDiscountTemp(); //Se eliminan los descuentos anteriores para volverse a insertar los nuevos
            }
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // One transaction per batch. A row missing company, customer, classification or
            // percent stops the loop before setTransactionSuccessful is reached.
            dataBaseManager.beginTransaction();
            try {
                for (int i = 0; i < classificationDiscount.length(); i++) {
                    JSONObject _classificationDiscount = (JSONObject) classificationDiscount.get(i);
                    ContentValues values = new ContentValues();
                    values.put(getKeyCompanyId(), _classificationDiscount.getString(getKeyCompanyId()));
                    values.put(getKeyCustomerCode(), _classificationDiscount.getString(getKeyCustomerCode()));
                    values.put(getKeyClassificationCode(), _classificationDiscount.getString(getKeyClassificationCode()));
                    values.put(getKeyPercentDiscount(), _classificationDiscount.getDouble(getKeyPercentDiscount()));
                    // Only the last insert's result survives the loop and becomes the return
                    // value; it stays 0 for an empty array.
                    inserted_id = dataBaseManager.insert(getTableClassificationDiscountTemp(), null, values);
                }
                dataBaseManager.setTransactionSuccessful();
            } finally {
                dataBaseManager.endTransaction();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Builds and runs the general product listing for the company in the device settings, capped
     * at 150 rows, or at 1 when the inherited _limited flag is set. whereArgs is raw SQL appended
     * after every other condition, so it must begin with AND. transaction selects the settings
     * and, when it is 2, switches stock to the warehouse quantity. Returns an empty list when
     * nothing matches or the query fails.
     */
    public ArrayList<ProductsController> getAllProducts(final String whereArgs, final ProductsFilterController productFilterController, final String optionsFilters, final String warehouseCode, final int transaction) {
        ArrayList<ProductsController> products = new ArrayList<>();
        String SQLQuery;
        //Se especifica la consulta
        SettingsModel settingsModel = new SettingsModel(getActivity(), deviceSettings);
        // The settings drive three later choices: which price list becomes the product price,
        // whether zero-stock products are dropped, and whether stock comes from the warehouse
        // join.
        SettingsController settingController = settingsModel.getSettings(transaction);
        // Only name columns come from the joined tables, so cursor lookups by company_id,
        // brand_id, unit_id or the code columns resolve to the product table's own columns from
        // p.*. Classification and subclassification are inner joins, so a product whose codes have
        // no matching row for its company is left out. The warehouse code sits in the ON clause,
        // so a product with no row for that warehouse still appears. TRIM on both sides lets a
        // stored company id "01 " match a setting of "01".
        SQLQuery = "SELECT p.*, b." + BrandsModel.getKeyBrandName()
                + ", c." + ClassificationsModel.getKeyClassificationName()
                + ", sc." + SubClassificationsModel.getKeySubclassificationName()
                + ", f." + ProductFamiliesModel.getKeyFamilyName()
                + ", t." + ProductTypesModel.getKeyProductTypeName()
                + ", g." + ProductGroupsModel.getKeyGroupName()
                + ", u." + UnitsModel.getKeyUnitName()
                + ", hd." + getKeyDealId()
                + ", pw." + getKeyProductInStock() + " AS product_for_sale "//Existencia por bodega
                + " FROM " + getTableProducts() + " p "
                + " LEFT JOIN " + BrandsModel.getTableBrands() + " b ON (p." + getKeyBrandId() + " = b." + getKeyBrandId() + ") "
                + " INNER JOIN " + ClassificationsModel.getTableClassifications() + " c ON (p." + getKeyCompanyId() + " = c." + getKeyCompanyId() + " AND p." + getKeyClassificationCode() + " = c." + getKeyClassificationCode() + ") "
                + " INNER JOIN " + SubClassificationsModel.getTableSubclassifications() + " sc ON (p." + getKeyCompanyId() + " = sc." + getKeyCompanyId() + " AND p." + getKeyClassificationCode() + " = sc." + getKeyClassificationCode()
                + " AND p." + getKeySubClassificationCode() + " = sc." + getKeySubClassificationCode() + ") "
                + " LEFT JOIN " + ProductFamiliesModel.getTableProductFamilies() + " f ON (p." + getKeyCompanyId() + " = f." + getKeyCompanyId() + " AND p." + getKeyFamilyCode() + " = f." + getKeyFamilyCode() + ") "
                + " LEFT JOIN " + ProductGroupsModel.getTableProductGroups() + " g ON (p." + getKeyCompanyId() + " = g." + getKeyCompanyId() + " AND p." + getKeyGroupCode() + " = g." + getKeyGroupCode() + ") "
                + " LEFT JOIN " + ProductTypesModel.getTableProductTypes() + " t ON (p." + getKeyCompanyId() + " = t." + getKeyCompanyId() + " AND p." + getKeyProductTypeCode() + " = t." + getKeyProductTypeCode() + ") "
                + " LEFT JOIN " + UnitsModel.getTableUnits() + " u ON (p." + getKeyUnitId() + " = u." + getKeyUnitId() + ") "
                + " LEFT JOIN " + HeaderDealsModel.getTableHeaderDeals() + " hd ON (p." + getKeyCompanyId() + " = hd." + getKeyCompanyId() + " AND p." + getKeyProductReference() + " = hd." + getKeyProductReference() + ") "
                + " LEFT JOIN " + ProductWarehousesModel.getTableProductWarehouses() + " pw ON (p." + getKeyCompanyId() + " = pw." + getKeyCompanyId() + " AND p." + getKeyProductReference() + " = pw." + getKeyProductReference() + " AND pw." + getKeyWarehouseCode() + " = '" + escapeLiteral(warehouseCode) + "') "
                + " WHERE TRIM(p."+getKeyCompanyId() + ") = TRIM('" + escapeLiteral(this.deviceSettings.getDeviceSettingCompanyCatalogCode()) + "')";

        // A null filter controller skips all of these conditions. Classification and
        // subclassification use "-1" as the no-filter value, and brand and format apply only above
        // 0. Offer 1 keeps products whose product_offer is 1, offer 2 keeps those whose
        // product_offer is 0, and any other offer value adds nothing.
        if (productFilterController != null) {
            if (!productFilterController.getProductsFilterClassificationCode().equals("-1")) {
                SQLQuery += " AND TRIM(p." + getKeyClassificationCode() + ") = " + "TRIM('" + escapeLiteral(productFilterController.getProductsFilterClassificationCode()) + "') ";
            }
            if (!productFilterController.getProductsFilterSubclassificationCode().equals("-1")) {
                SQLQuery += " AND TRIM(p." + getKeySubClassificationCode() + ") = " + "TRIM('" + escapeLiteral(productFilterController.getProductsFilterSubclassificationCode()) + "') ";
            }
            if (productFilterController.getProductsFilterBrandID() > 0) {
                // Brand id and format are ints, so they are concatenated without quotes or
                // escaping.
                SQLQuery += " AND p." + getKeyBrandId() + " = " + productFilterController.getProductsFilterBrandID();
            }
            if (productFilterController.getProductsFilterFormat() > 0) {
                SQLQuery += " AND p." + getKeyProductFormat() + " = " + productFilterController.getProductsFilterFormat();
            }
            if (productFilterController.getProductsFilterOffer() > 0) {
                // This overload tests only product_offer. The paged overloads also count any
                // quantity-offer threshold above zero as an offer.
                if (productFilterController.getProductsFilterOffer() == 1) {
                    SQLQuery += " AND p." + getKeyProductOffer() + " = 1";
                }
                if (productFilterController.getProductsFilterOffer() == 2) {
                    SQLQuery += " AND p." + getKeyProductOffer() + " = 0";
                }
            }
        }
        // The free-text search in optionsFilters is added after the structured filters as one
        // parenthesised OR group.
        SQLQuery =getFilterClause(settingController,productFilterController,optionsFilters,SQLQuery);
        //Se eliminan los productos sin existencias
        if (settingController.getShow_product_without_existence() == 0) {
            // Tests the product table's overall stock, not the warehouse quantity, even when the
            // mapped stock is later taken from product_for_sale. A product with 5 units overall
            // and 0 in the chosen warehouse passes.
            SQLQuery += " AND p." + getKeyProductInStock() + " > 0";
        }
        // whereArgs is appended only inside these four branches, together with the ORDER BY, so
        // with a sortOption outside 0 to 3 neither is added. sortOption is static, so a change
        // made through setDefaultProductsOrder affects every instance.
        if (sortOption == 0) {
            SQLQuery += whereArgs + " ORDER BY p." + getKeyProductId() + " ASC";
        } else if (sortOption == 1) {
            SQLQuery += whereArgs + " ORDER BY p." + getKeyProductReference() + " ASC";
        } else if (sortOption == 2) {
            SQLQuery += whereArgs + " ORDER BY p." + getKeyProductName() + " ASC";
        } else if (sortOption == 3) {
            SQLQuery += whereArgs + " ORDER BY p." + getKeyBrandId() + " ASC";
        }

        // _limited is a one-shot flag. The search helpers set it just before calling, and it is
        // reset here so the next call on this instance returns up to 150 rows again.
        SQLQuery += (_limited) ? " LIMIT 1" : " LIMIT 150";
        _limited = false;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The query runs through rawQuery with no bound arguments, so every value placed in
            // the SQL has already been escaped or is numeric.
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            // moveToFirst is false for an empty result, which leaves the list empty and skips the
            // unit-detail step.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ProductsController product = new ProductsController();
                    // Columns are looked up by name, so the order of the SELECT list does not
                    // matter here, but each name must stay unique in the result.
                    product.setProductCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    product.setProductID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductId()));
                    product.setProductCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductCode()));
                    product.setProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    product.setProductSecondReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductSecondReference()));
                    product.setProductName(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductName()));
                    product.setProductBrandID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyBrandId()));
                    product.setProductBrandName(ADGCursorGetString.getStringByColumnName(cursor, BrandsModel.getKeyBrandName()));
                    product.setProductUnitID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                    product.setProductUnitName(ADGCursorGetString.getStringByColumnName(cursor, UnitsModel.getKeyUnitName()));
                    product.setProductClassificationCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyClassificationCode()));
                    product.setProductClassificationName(ADGCursorGetString.getStringByColumnName(cursor, ClassificationsModel.getKeyClassificationName()));
                    product.setProductSubClassificationCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySubClassificationCode()));
                    product.setProductSubclassificationName(ADGCursorGetString.getStringByColumnName(cursor, SubClassificationsModel.getKeySubclassificationName()));
                    product.setProductPaysTax(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductPaysTax()));
                    product.setProductTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductTaxPercent()));
                    product.setProductInStock(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductInStock()));
                    // Stock switches to the warehouse quantity when the settings' existence mode
                    // is 2, when transaction is 2, or when the just-assigned-warehouse setting is
                    // 1. Otherwise the overall stock read on the line above stays.
                    if (settingController.getShowExistence() == 2 || transaction == 2 || settingController.getShow_existence_just_assigned_warehouse() == 1) {
                        product.setProductInStock(ADGCursorGetDouble.getDoubleByColumnName(cursor, "product_for_sale"));
                    }
                    product.setProductLastUpdateDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductLastUpdateDate()));
                    product.setProductPackaging(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductPackaging()));
                    product.setProductFirstPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductFirstPrice()));
                    product.setProductSecondPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductSecondPrice()));
                    product.setProductThirdPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductThirdPrice()));
                    product.setProductFourthPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductFourthPrice()));
                    product.setProductFamilyCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyFamilyCode()));//p.family_code
                    product.setProductFamilyName(ADGCursorGetString.getStringByColumnName(cursor, ProductFamiliesModel.getKeyFamilyName()));
                    product.setProductGroupCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyGroupCode()));
                    product.setProductGroupName(ADGCursorGetString.getStringByColumnName(cursor, ProductGroupsModel.getKeyGroupName()));
                    product.setProductOffer(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductOffer()));
                    product.setProductAcceptsDiscount(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductAcceptsDiscount()));
                    product.setProductFormat(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductFormat()));
                    product.setProductInOrder(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductInOrder()));
                    product.setProductInInvoice(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductInInvoice()));
                    product.setProductUse(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductUse()));
                    product.setProductFractional(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductFractional()));
                    product.setProductLastCost(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductLastCost()));
                    product.setOrderBelowCost(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderBelowCost()));
                    product.setProductInQuotation(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductInQuotation()));
                    product.setMinimumSale(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyMinimumSale()));
                    product.setMaximumSale(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyMaximumSale()));
                    product.setProductDiscount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductDiscount()));
                    product.setOfferByQuantityOne(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityOne()));
                    product.setOfferByQuantityTwo(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityTwo()));
                    product.setOfferByQuantityThree(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityThree()));
                    product.setOfferByQuantityFour(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityFour()));
                    product.setOfferByQuantityFive(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityFive()));
                    product.setOfferByQuantityPriceOne(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceOne()));
                    product.setOfferByQuantityPriceTwo(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceTwo()));
                    product.setOfferByQuantityPriceThree(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceThree()));
                    product.setOfferByQuantityPriceFour(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceFour()));
                    product.setOfferByQuantityPriceFive(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceFive()));
                    product.setExpirationDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyExpirationDate()));
                    product.setLongDescription(ADGCursorGetString.getStringByColumnName(cursor, getKeyLongDescription()));
                    product.setImage(ADGCursorGetString.getStringByColumnName(cursor, getKeyImage()));
                    product.setImageName1(ADGCursorGetString.getStringByColumnName(cursor, getKeyImageName1()));
                    product.setImageName2(ADGCursorGetString.getStringByColumnName(cursor, getKeyImageName2()));
                    product.setImageName3(ADGCursorGetString.getStringByColumnName(cursor, getKeyImageName3()));
                    product.setImageName4(ADGCursorGetString.getStringByColumnName(cursor, getKeyImageName4()));
                    product.setSalesControlByMultiple(ADGCursorGetInt.getIntByColumnName(cursor, getKeySalesControlByMultiple()));
                    // Price list 2, 3 or 4 picks the matching price; 1 and any other value fall to
                    // the first price. With prices 10, 12, 15 and 20 and setting 3, productPrice
                    // becomes 15.
                    switch (settingController.getProductPrice()) {
                        case 2:
                            product.setProductPrice(product.getProductSecondPrice());
                            break;
                        case 3:
                            product.setProductPrice(product.getProductThirdPrice());
                            break;
                        case 4:
                            product.setProductPrice(product.getProductFourthPrice());
                            break;
                        default:
                            product.setProductPrice(product.getProductFirstPrice());
                            break;
                    }
                    products.add(product);
                } while (cursor.moveToNext());
                // Closed once all rows are copied and before the unit details are built, since
                // that loop reads only the controllers.
                cursor.close();
                // Every product gets its own base unit as the first unit detail
                for (ProductsController productsController : products) {
                    // Each product gets a fresh list, so no two products share a unit-detail list.
                    ArrayList<UnitDetailController> unitDetails = new ArrayList<UnitDetailController>();
                    UnitDetailController unitDetail = new UnitDetailController();
                    unitDetail.setCompany_id(productsController.getProductCompanyID());
                    unitDetail.setProduct_reference(productsController.getProductReference());
                    unitDetail.setUnit_id(productsController.getProductUnitID());
                    unitDetail.setUnit_first_price(productsController.getProductFirstPrice());
                    unitDetail.setUnit_second_price(productsController.getProductSecondPrice());
                    unitDetail.setUnit_third_price(productsController.getProductThirdPrice());
                    unitDetail.setUnit_fourth_price(productsController.getProductFourthPrice());
                    // unit_price copies the price already chosen by the price-list switch, so the
                    // base unit carries the same price as the product.
                    unitDetail.setUnit_price(productsController.getProductPrice());
                    unitDetail.setUnit_name(productsController.getProductUnitName());
                    // Every base unit gets factor 1 and the "x" operation, the same values in all
                    // four listing methods.
                    unitDetail.setUnit_factor(1);
                    unitDetail.setUnit_add_subtract("x");
                    // Only this overload sets fractional: "N" gives 0, and any other value,
                    // including an empty string, gives 1. A null value would make equals throw,
                    // sending control to the catch below and leaving the later products without
                    // unit details.
                    unitDetail.setFractional((productsController.getProductFractional().equals("N")) ? 0 : 1);
                    //Agregamos el objeto a la colección de detalles
                    unitDetails.add(0, unitDetail);
                    //Se asigna el arreglo de detalles de unidades de productos
                    productsController.setUnitDetails(unitDetails);
                }
            }
        } catch (Exception e) {
            // Errors are reported and not rethrown. The caller gets the products mapped before the
            // failure, or an empty list if the query itself failed.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return products;
    }
    
    /**
     * Paged variant of the listing. It uses the same settings, filters, search and sort, but its
     * rows are bounded by limit and offset instead of the _limited flag, which it neither reads
     * nor resets. It has no deals join, and its offer filter also looks at the quantity offers. A
     * limit of 0 or less returns every matching row.
     */
    public ArrayList<ProductsController> getAllProducts(final String whereArgs, final ProductsFilterController productFilterController, final String optionsFilters, final String warehouseCode, final int transaction, final int limit, final int offset) {
        ArrayList<ProductsController> products = new ArrayList<>();
        String SQLQuery;
        //Se especifica la consulta
        final SettingsModel settingsModel = new SettingsModel(getActivity(), this.deviceSettings);
        SettingsController settingController = settingsModel.getSettings(transaction);
        // Same column rules as the first overload, minus the deal id. Each ON clause names the
        // joined table first, which does not change which rows match.
        SQLQuery = "SELECT p.*, b." + BrandsModel.getKeyBrandName()
                + ", c." + ClassificationsModel.getKeyClassificationName()
                + ", sc." + SubClassificationsModel.getKeySubclassificationName()
                + ", f." + ProductFamiliesModel.getKeyFamilyName()
                + ", t." + ProductTypesModel.getKeyProductTypeName()
                + ", g." + ProductGroupsModel.getKeyGroupName()
                + ", u." + UnitsModel.getKeyUnitName()
                + ", pw." + getKeyProductInStock() + " AS product_for_sale "//Existencia por bodega
                + " FROM " + getTableProducts() + " p "
                + " INNER JOIN " + ClassificationsModel.getTableClassifications() + " c ON (c." + getKeyCompanyId() + " = p." + getKeyCompanyId() + " AND c." + getKeyClassificationCode() + " = p." + getKeyClassificationCode() + ") "
                + " INNER JOIN " + SubClassificationsModel.getTableSubclassifications() + " sc ON (sc." + getKeyCompanyId() + " = p." + getKeyCompanyId() + " AND sc." + getKeyClassificationCode() + " = p." + getKeyClassificationCode() + " AND sc." + getKeySubClassificationCode() + " = p." + getKeySubClassificationCode() + ") "
                + " LEFT JOIN " + BrandsModel.getTableBrands() + " b ON (b." + getKeyBrandId() + " = p." + getKeyBrandId() + ") "
                + " LEFT JOIN " + ProductFamiliesModel.getTableProductFamilies() + " f ON (f." + getKeyCompanyId() + " = p." + getKeyCompanyId() + " AND f." + getKeyFamilyCode() + " = p." + getKeyFamilyCode() + ") "
                + " LEFT JOIN " + ProductGroupsModel.getTableProductGroups() + " g ON (g." + getKeyCompanyId() + " = p." + getKeyCompanyId() + " AND g." + getKeyGroupCode() + " = p." + getKeyGroupCode() + ") "
                + " LEFT JOIN " + ProductTypesModel.getTableProductTypes() + " t ON (t." + getKeyCompanyId() + " = p." + getKeyCompanyId() + " AND t." + getKeyProductTypeCode() + " = p." + getKeyProductTypeCode() + ") "
                + " LEFT JOIN " + UnitsModel.getTableUnits() + " u ON (u." + getKeyUnitId() + " = p." + getKeyUnitId() + ") "
                + " LEFT JOIN " + ProductWarehousesModel.getTableProductWarehouses() + " pw ON (pw." + getKeyCompanyId() + " = p." + getKeyCompanyId() + " AND pw." + getKeyProductReference() + " = p." + getKeyProductReference() + " AND pw." + getKeyWarehouseCode() + " = '" + escapeLiteral(warehouseCode) + "')"
                + " WHERE TRIM(p."+getKeyCompanyId() + ") = TRIM('" + escapeLiteral(this.deviceSettings.getDeviceSettingCompanyCatalogCode()) + "')";

        // Same structured filters as the first overload; only the offer test below differs.
        if (productFilterController != null) {
            if (!productFilterController.getProductsFilterClassificationCode().equals("-1")) {
                SQLQuery += " AND TRIM(p." + getKeyClassificationCode() + ") = " + "TRIM('" + escapeLiteral(productFilterController.getProductsFilterClassificationCode()) + "') ";
            }
            if (!productFilterController.getProductsFilterSubclassificationCode().equals("-1")) {
                SQLQuery += " AND TRIM(p." + getKeySubClassificationCode() + ") = " + "TRIM('" + escapeLiteral(productFilterController.getProductsFilterSubclassificationCode()) + "') ";
            }
            if (productFilterController.getProductsFilterBrandID() > 0) {
                SQLQuery += " AND p." + getKeyBrandId() + " = " + productFilterController.getProductsFilterBrandID();
            }
            if (productFilterController.getProductsFilterFormat() > 0) {
                SQLQuery += " AND p." + getKeyProductFormat() + " = " + productFilterController.getProductsFilterFormat();
            }
            if (productFilterController.getProductsFilterOffer() > 0) {
                if (productFilterController.getProductsFilterOffer() == 1) {
                    // Offer 1 keeps a product when product_offer is 1 or any of the five quantity
                    // thresholds is above 0, so a product with product_offer 0 and a threshold of
                    // 12 counts as an offer.
                    SQLQuery += " AND (p." + getKeyProductOffer() + " = 1 OR p." + getKeyOfferByQuantityOne() + " > 0 OR p." + getKeyOfferByQuantityTwo() + " > 0 OR p." + getKeyOfferByQuantityThree() + " > 0 OR p." + getKeyOfferByQuantityFour() + " > 0 OR p." + getKeyOfferByQuantityFive() + " > 0)";
                }
                if (productFilterController.getProductsFilterOffer() == 2) {
                    // Offer 2 requires product_offer 0 and all five thresholds equal to 0, the
                    // complement of offer 1 for non-null values.
                    SQLQuery += " AND (p." + getKeyProductOffer() + " = 0 AND p." + getKeyOfferByQuantityOne() + " = 0 AND p." + getKeyOfferByQuantityTwo() + " = 0 AND p." + getKeyOfferByQuantityThree() + " = 0 AND p." + getKeyOfferByQuantityFour() + " = 0 AND p." + getKeyOfferByQuantityFive() + " = 0)";
                }
            }
        }
        // Search text is added after the structured filters, as in every listing method.
        SQLQuery =getFilterClause(settingController,productFilterController,optionsFilters,SQLQuery);
        //Se eliminan los productos sin existencias
        if (settingController.getShow_product_without_existence() == 0) {
            // Tests the overall stock column, as in the first overload.
            SQLQuery += " AND p." + getKeyProductInStock() + " > 0";
        }
        // Without a matching sortOption, no ORDER BY and no whereArgs are added, and LIMIT with
        // OFFSET then pages over rows in no defined order.
        if (sortOption == 0) {
            SQLQuery += whereArgs + " ORDER BY p." + getKeyProductId() + " ASC";
        } else if (sortOption == 1) {
            SQLQuery += whereArgs + " ORDER BY p." + getKeyProductReference() + " ASC";
        } else if (sortOption == 2) {
            SQLQuery += whereArgs + " ORDER BY p." + getKeyProductName() + " ASC";
        } else if (sortOption == 3) {
            SQLQuery += whereArgs + " ORDER BY p." + getKeyBrandId() + " ASC";
        }
        
        // Paging example: limit 50 and offset 100 returns matches 101 to 150 in sort order. A
        // limit of 0 adds no clause, so the offset is ignored as well.
        if (limit > 0) {
            SQLQuery += " LIMIT " + limit + " OFFSET " + offset;
        }

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            final Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ProductsController product = new ProductsController();
                    product.setProductCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    product.setProductID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductId()));
                    product.setProductCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductCode()));
                    product.setProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    product.setProductSecondReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductSecondReference()));
                    product.setProductName(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductName()));
                    product.setProductBrandID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyBrandId()));
                    product.setProductBrandName(ADGCursorGetString.getStringByColumnName(cursor, BrandsModel.getKeyBrandName()));
                    product.setProductUnitID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                    product.setProductUnitName(ADGCursorGetString.getStringByColumnName(cursor, UnitsModel.getKeyUnitName()));
                    product.setProductClassificationCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyClassificationCode()));
                    product.setProductClassificationName(ADGCursorGetString.getStringByColumnName(cursor, ClassificationsModel.getKeyClassificationName()));
                    product.setProductSubClassificationCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySubClassificationCode()));
                    product.setProductSubclassificationName(ADGCursorGetString.getStringByColumnName(cursor, SubClassificationsModel.getKeySubclassificationName()));
                    product.setProductPaysTax(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductPaysTax()));
                    product.setProductTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductTaxPercent()));
                    product.setProductInStock(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductInStock()));
                    // transaction 2 uses the warehouse quantity regardless of the two settings.
                    if (settingController.getShowExistence() == 2 || transaction == 2  || settingController.getShow_existence_just_assigned_warehouse() == 1) {
                        product.setProductInStock(ADGCursorGetDouble.getDoubleByColumnName(cursor, "product_for_sale"));
                    }
                    product.setProductLastUpdateDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductLastUpdateDate()));
                    product.setProductPackaging(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductPackaging()));
                    product.setProductFirstPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductFirstPrice()));
                    product.setProductSecondPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductSecondPrice()));
                    product.setProductThirdPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductThirdPrice()));
                    product.setProductFourthPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductFourthPrice()));
                    product.setProductFamilyCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyFamilyCode()));//p.family_code
                    product.setProductFamilyName(ADGCursorGetString.getStringByColumnName(cursor, ProductFamiliesModel.getKeyFamilyName()));
                    product.setProductGroupCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyGroupCode()));
                    product.setProductGroupName(ADGCursorGetString.getStringByColumnName(cursor, ProductGroupsModel.getKeyGroupName()));
                    product.setProductOffer(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductOffer()));
                    product.setProductAcceptsDiscount(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductAcceptsDiscount()));
                    product.setProductFormat(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductFormat()));
                    product.setProductInOrder(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductInOrder()));
                    product.setProductInInvoice(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductInInvoice()));
                    product.setProductUse(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductUse()));
                    product.setProductFractional(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductFractional()));
                    product.setProductLastCost(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductLastCost()));
                    product.setOrderBelowCost(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderBelowCost()));
                    product.setProductInQuotation(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductInQuotation()));
                    product.setMinimumSale(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyMinimumSale()));
                    product.setMaximumSale(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyMaximumSale()));
                    product.setProductDiscount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductDiscount()));
                    product.setOfferByQuantityOne(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityOne()));
                    product.setOfferByQuantityTwo(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityTwo()));
                    product.setOfferByQuantityThree(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityThree()));
                    product.setOfferByQuantityFour(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityFour()));
                    product.setOfferByQuantityFive(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityFive()));
                    product.setOfferByQuantityPriceOne(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceOne()));
                    product.setOfferByQuantityPriceTwo(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceTwo()));
                    product.setOfferByQuantityPriceThree(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceThree()));
                    product.setOfferByQuantityPriceFour(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceFour()));
                    product.setOfferByQuantityPriceFive(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceFive()));
                    product.setExpirationDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyExpirationDate()));
                    product.setLongDescription(ADGCursorGetString.getStringByColumnName(cursor, getKeyLongDescription()));
                    product.setImage(ADGCursorGetString.getStringByColumnName(cursor, getKeyImage()));
                    product.setImageName1(ADGCursorGetString.getStringByColumnName(cursor, getKeyImageName1()));
                    product.setImageName2(ADGCursorGetString.getStringByColumnName(cursor, getKeyImageName2()));
                    product.setImageName3(ADGCursorGetString.getStringByColumnName(cursor, getKeyImageName3()));
                    product.setImageName4(ADGCursorGetString.getStringByColumnName(cursor, getKeyImageName4()));
                    product.setSalesControlByMultiple(ADGCursorGetInt.getIntByColumnName(cursor, getKeySalesControlByMultiple()));
                    // Same price-list choice as the first overload; the unit detail below copies
                    // the result.
                    switch (settingController.getProductPrice()) {
                        case 2:
                            product.setProductPrice(product.getProductSecondPrice());
                            break;
                        case 3:
                            product.setProductPrice(product.getProductThirdPrice());
                            break;
                        case 4:
                            product.setProductPrice(product.getProductFourthPrice());
                            break;
                        default:
                            product.setProductPrice(product.getProductFirstPrice());
                            break;
                    }
                    products.add(product);
                } while (cursor.moveToNext());
                cursor.close();
                // Every product gets its own base unit as the first unit detail
                for (ProductsController productsController : products) {
                    ArrayList<UnitDetailController> unitDetails = new ArrayList<UnitDetailController>();
                    UnitDetailController unitDetail = new UnitDetailController();
                    unitDetail.setCompany_id(productsController.getProductCompanyID());
                    unitDetail.setProduct_reference(productsController.getProductReference());
                    unitDetail.setUnit_id(productsController.getProductUnitID());
                    unitDetail.setUnit_first_price(productsController.getProductFirstPrice());
                    unitDetail.setUnit_second_price(productsController.getProductSecondPrice());
                    unitDetail.setUnit_third_price(productsController.getProductThirdPrice());
                    unitDetail.setUnit_fourth_price(productsController.getProductFourthPrice());
                    unitDetail.setUnit_price(productsController.getProductPrice());
                    unitDetail.setUnit_name(productsController.getProductUnitName());
                    unitDetail.setUnit_factor(1);
                    // Unlike the first overload, fractional is not set on the unit detail here, so
                    // it keeps the value UnitDetailController starts with.
                    unitDetail.setUnit_add_subtract("x");
                    //Agregamos el objeto a la colección de detalles
                    unitDetails.add(0, unitDetail);
                    //Se asigna el arreglo de detalles de unidades de productos
                    productsController.setUnitDetails(unitDetails);
                }
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return products;
    }
    
    /**
     * Paged listing limited to the brands assigned to the given customer for this device's seller.
     * Everything else matches the other paged overload: the quantity-aware offer filter, the
     * search clause, the stock filter, the sort, and LIMIT with OFFSET when limit is above 0. The
     * customer code is escaped before it is placed in the subquery.
     */
    public ArrayList<ProductsController> getAllProducts(final String whereArgs,
            final ProductsFilterController productFilterController, 
            final String optionsFilters, final String warehouseCode,
            final int transaction, final String customer_code,
            final int limit, final int offset) {
        ArrayList<ProductsController> products = new ArrayList<>();
        String SQLQuery;
        //Se especifica la consulta
        final SettingsModel settingsModel = new SettingsModel(getActivity(), this.deviceSettings);
        SettingsController settingController = settingsModel.getSettings(transaction);
        // The IN subquery keeps a product only when its brand_id appears among the
        // customer-seller-brand rows for this company, seller and customer_code. Unlike the outer
        // company test, these comparisons are exact, with no TRIM. A product with a null brand_id
        // never satisfies IN.
        SQLQuery = "SELECT p.*, b." + BrandsModel.getKeyBrandName()
                + ", c." + ClassificationsModel.getKeyClassificationName()
                + ", sc." + SubClassificationsModel.getKeySubclassificationName()
                + ", f." + ProductFamiliesModel.getKeyFamilyName()
                + ", t." + ProductTypesModel.getKeyProductTypeName()
                + ", g." + ProductGroupsModel.getKeyGroupName()
                + ", u." + UnitsModel.getKeyUnitName()
                + ", pw." + getKeyProductInStock() + " AS product_for_sale "//Existencia por bodega
                + " FROM " + getTableProducts() + " p "
                + " LEFT JOIN " + BrandsModel.getTableBrands() + " b ON (p." + getKeyBrandId() + " = b." + getKeyBrandId() + ") "
                + " INNER JOIN " + ClassificationsModel.getTableClassifications() + " c ON (p." + getKeyCompanyId() + " = c." + getKeyCompanyId() + " AND p." + getKeyClassificationCode() + " = c." + getKeyClassificationCode() + ") "
                + " INNER JOIN " + SubClassificationsModel.getTableSubclassifications() + " sc ON (p." + getKeyCompanyId() + " = sc." + getKeyCompanyId() + " AND p." + getKeyClassificationCode() + " = sc." + getKeyClassificationCode()
                + " AND p." + getKeySubClassificationCode() + " = sc." + getKeySubClassificationCode() + ") "
                + " LEFT JOIN " + ProductFamiliesModel.getTableProductFamilies() + " f ON (p." + getKeyCompanyId() + " = f." + getKeyCompanyId() + " AND p." + getKeyFamilyCode() + " = f." + getKeyFamilyCode() + ") "
                + " LEFT JOIN " + ProductGroupsModel.getTableProductGroups() + " g ON (p." + getKeyCompanyId() + " = g." + getKeyCompanyId() + " AND p." + getKeyGroupCode() + " = g." + getKeyGroupCode() + ") "
                + " LEFT JOIN " + ProductTypesModel.getTableProductTypes() + " t ON (p." + getKeyCompanyId() + " = t." + getKeyCompanyId() + " AND p." + getKeyProductTypeCode() + " = t." + getKeyProductTypeCode() + ") "
                + " LEFT JOIN " + UnitsModel.getTableUnits() + " u ON (p." + getKeyUnitId() + " = u." + getKeyUnitId() + ") "
                + " LEFT JOIN " + ProductWarehousesModel.getTableProductWarehouses() + " pw ON (p." + getKeyCompanyId() + " = pw." + getKeyCompanyId() + " AND p." + getKeyProductReference() + " = pw." + getKeyProductReference() + " AND pw." + getKeyWarehouseCode() + " = '" + escapeLiteral(warehouseCode) + "')"
                + " WHERE TRIM(p."+getKeyCompanyId() + ") = TRIM('" + escapeLiteral(this.deviceSettings.getDeviceSettingCompanyCatalogCode()) + "') "
                + " AND p." + getKeyBrandId() + " IN (select csb." + getKeyBrandId() + " from " + CustomersModel.getTableCustomerSellerBrands() + " csb where csb." + getKeyCompanyId() + " = '" + escapeLiteral(this.deviceSettings.getDeviceSettingCompanyCatalogCode()) + "' and csb." + getKeySellerCode() + " = '" + escapeLiteral(this.deviceSettings.getDeviceSettingSellerCode()) + "' and csb." + getKeyCustomerCode() + " = '" + escapeLiteral(customer_code) + "')";

        if (productFilterController != null) {
            if (!productFilterController.getProductsFilterClassificationCode().equals("-1")) {
                SQLQuery += " AND TRIM(p." + getKeyClassificationCode() + ") = " + "TRIM('" + escapeLiteral(productFilterController.getProductsFilterClassificationCode()) + "') ";
            }
            if (!productFilterController.getProductsFilterSubclassificationCode().equals("-1")) {
                SQLQuery += " AND TRIM(p." + getKeySubClassificationCode() + ") = " + "TRIM('" + escapeLiteral(productFilterController.getProductsFilterSubclassificationCode()) + "') ";
            }
            // A brand filter narrows the result further within the customer's allowed brands;
            // choosing a brand outside them returns no rows.
            if (productFilterController.getProductsFilterBrandID() > 0) {
                SQLQuery += " AND p." + getKeyBrandId() + " = " + productFilterController.getProductsFilterBrandID();
            }
            if (productFilterController.getProductsFilterFormat() > 0) {
                SQLQuery += " AND p." + getKeyProductFormat() + " = " + productFilterController.getProductsFilterFormat();
            }
            if (productFilterController.getProductsFilterOffer() > 0) {
                if (productFilterController.getProductsFilterOffer() == 1) {
                    SQLQuery += " AND (p." + getKeyProductOffer() + " = 1 OR p." + getKeyOfferByQuantityOne() + " > 0 OR p." + getKeyOfferByQuantityTwo() + " > 0 OR p." + getKeyOfferByQuantityThree() + " > 0 OR p." + getKeyOfferByQuantityFour() + " > 0 OR p." + getKeyOfferByQuantityFive() + " > 0)";
                }
                if (productFilterController.getProductsFilterOffer() == 2) {
                    SQLQuery += " AND (p." + getKeyProductOffer() + " = 0 AND p." + getKeyOfferByQuantityOne() + " = 0 AND p." + getKeyOfferByQuantityTwo() + " = 0 AND p." + getKeyOfferByQuantityThree() + " = 0 AND p." + getKeyOfferByQuantityFour() + " = 0 AND p." + getKeyOfferByQuantityFive() + " = 0)";
                }
            }
        }
        SQLQuery =getFilterClause(settingController,productFilterController,optionsFilters,SQLQuery);
        //Se eliminan los productos sin existencias
        if (settingController.getShow_product_without_existence() == 0) {
            // The zero-stock rule still applies in this customer-scoped listing and still tests
            // the overall stock column.
            SQLQuery += " AND p." + getKeyProductInStock() + " > 0";
        }
        if (sortOption == 0) {
            SQLQuery += whereArgs + " ORDER BY p." + getKeyProductId() + " ASC";
        } else if (sortOption == 1) {
            SQLQuery += whereArgs + " ORDER BY p." + getKeyProductReference() + " ASC";
        } else if (sortOption == 2) {
            SQLQuery += whereArgs + " ORDER BY p." + getKeyProductName() + " ASC";
        } else if (sortOption == 3) {
            SQLQuery += whereArgs + " ORDER BY p." + getKeyBrandId() + " ASC";
        }
        
        // Same paging rule: LIMIT and OFFSET are added only when limit is above 0.
        if (limit > 0) {
            SQLQuery += " LIMIT " + limit + " OFFSET " + offset;
        }

        // A trailing semicolon ends the statement after LIMIT or ORDER BY, so nothing may be
        // appended after this line.
        SQLQuery +=  ";";
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            final Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ProductsController product = new ProductsController();
                    product.setProductCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    product.setProductID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductId()));
                    product.setProductCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductCode()));
                    product.setProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    product.setProductSecondReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductSecondReference()));
                    product.setProductName(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductName()));
                    product.setProductBrandID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyBrandId()));
                    product.setProductBrandName(ADGCursorGetString.getStringByColumnName(cursor, BrandsModel.getKeyBrandName()));
                    product.setProductUnitID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                    product.setProductUnitName(ADGCursorGetString.getStringByColumnName(cursor, UnitsModel.getKeyUnitName()));
                    product.setProductClassificationCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyClassificationCode()));
                    product.setProductClassificationName(ADGCursorGetString.getStringByColumnName(cursor, ClassificationsModel.getKeyClassificationName()));
                    product.setProductSubClassificationCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySubClassificationCode()));
                    product.setProductSubclassificationName(ADGCursorGetString.getStringByColumnName(cursor, SubClassificationsModel.getKeySubclassificationName()));
                    product.setProductPaysTax(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductPaysTax()));
                    product.setProductTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductTaxPercent()));
                    product.setProductInStock(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductInStock()));
                    if (settingController.getShowExistence() == 2 || transaction == 2  || settingController.getShow_existence_just_assigned_warehouse() == 1) {
                        product.setProductInStock(ADGCursorGetDouble.getDoubleByColumnName(cursor, "product_for_sale"));
                    }
                    product.setProductLastUpdateDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductLastUpdateDate()));
                    product.setProductPackaging(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductPackaging()));
                    product.setProductFirstPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductFirstPrice()));
                    product.setProductSecondPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductSecondPrice()));
                    product.setProductThirdPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductThirdPrice()));
                    product.setProductFourthPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductFourthPrice()));
                    product.setProductFamilyCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyFamilyCode()));//p.family_code
                    product.setProductFamilyName(ADGCursorGetString.getStringByColumnName(cursor, ProductFamiliesModel.getKeyFamilyName()));
                    product.setProductGroupCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyGroupCode()));
                    product.setProductGroupName(ADGCursorGetString.getStringByColumnName(cursor, ProductGroupsModel.getKeyGroupName()));
                    product.setProductOffer(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductOffer()));
                    product.setProductAcceptsDiscount(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductAcceptsDiscount()));
                    product.setProductFormat(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductFormat()));
                    product.setProductInOrder(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductInOrder()));
                    product.setProductInInvoice(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductInInvoice()));
                    product.setProductUse(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductUse()));
                    product.setProductFractional(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductFractional()));
                    product.setProductLastCost(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductLastCost()));
                    product.setOrderBelowCost(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderBelowCost()));
                    product.setProductInQuotation(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductInQuotation()));
                    product.setMinimumSale(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyMinimumSale()));
                    product.setMaximumSale(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyMaximumSale()));
                    product.setProductDiscount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductDiscount()));
                    product.setOfferByQuantityOne(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityOne()));
                    product.setOfferByQuantityTwo(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityTwo()));
                    product.setOfferByQuantityThree(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityThree()));
                    product.setOfferByQuantityFour(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityFour()));
                    product.setOfferByQuantityFive(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityFive()));
                    product.setOfferByQuantityPriceOne(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceOne()));
                    product.setOfferByQuantityPriceTwo(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceTwo()));
                    product.setOfferByQuantityPriceThree(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceThree()));
                    product.setOfferByQuantityPriceFour(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceFour()));
                    product.setOfferByQuantityPriceFive(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceFive()));
                    product.setExpirationDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyExpirationDate()));
                    product.setLongDescription(ADGCursorGetString.getStringByColumnName(cursor, getKeyLongDescription()));
                    product.setImage(ADGCursorGetString.getStringByColumnName(cursor, getKeyImage()));
                    product.setImageName1(ADGCursorGetString.getStringByColumnName(cursor, getKeyImageName1()));
                    product.setImageName2(ADGCursorGetString.getStringByColumnName(cursor, getKeyImageName2()));
                    product.setImageName3(ADGCursorGetString.getStringByColumnName(cursor, getKeyImageName3()));
                    product.setImageName4(ADGCursorGetString.getStringByColumnName(cursor, getKeyImageName4()));
                    product.setSalesControlByMultiple(ADGCursorGetInt.getIntByColumnName(cursor, getKeySalesControlByMultiple()));
                    switch (settingController.getProductPrice()) {
                        case 2:
                            product.setProductPrice(product.getProductSecondPrice());
                            break;
                        case 3:
                            product.setProductPrice(product.getProductThirdPrice());
                            break;
                        case 4:
                            product.setProductPrice(product.getProductFourthPrice());
                            break;
                        default:
                            product.setProductPrice(product.getProductFirstPrice());
                            break;
                    }

                    products.add(product);
                } while (cursor.moveToNext());
                cursor.close();
                // Every product gets its own base unit as the first unit detail
                for (ProductsController productsController : products) {
                    ArrayList<UnitDetailController> unitDetails = new ArrayList<UnitDetailController>();
                    UnitDetailController unitDetail = new UnitDetailController();
                    unitDetail.setCompany_id(productsController.getProductCompanyID());
                    unitDetail.setProduct_reference(productsController.getProductReference());
                    unitDetail.setUnit_id(productsController.getProductUnitID());
                    unitDetail.setUnit_first_price(productsController.getProductFirstPrice());
                    unitDetail.setUnit_second_price(productsController.getProductSecondPrice());
                    unitDetail.setUnit_third_price(productsController.getProductThirdPrice());
                    unitDetail.setUnit_fourth_price(productsController.getProductFourthPrice());
                    unitDetail.setUnit_price(productsController.getProductPrice());
                    unitDetail.setUnit_name(productsController.getProductUnitName());
                    unitDetail.setUnit_factor(1);
                    // As in the other paged overload, no fractional value is set on the base unit.
                    unitDetail.setUnit_add_subtract("x");
                    //Agregamos el objeto a la colección de detalles
                    unitDetails.add(0, unitDetail);
                    //Se asigna el arreglo de detalles de unidades de productos
                    productsController.setUnitDetails(unitDetails);
                }
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return products;
    }

    /**
     * Unbounded listing that differs from the first getAllProducts in three ways: it has no
     * subclassification filter, it never drops zero-stock products whatever the settings say, and
     * it adds no LIMIT. It still applies the company scope, the classification, brand, format and
     * offer filters, the search text, the sort and whereArgs, and maps rows the same way.
     */
    public ArrayList<ProductsController> getAllProductsArrayList(final String whereArgs, final ProductsFilterController productFilterController, final String optionsFilters, final  String warehouseCode, final int transaction) {
        ArrayList<ProductsController> products = new ArrayList<>();
        String SQLQuery;
        //Se especifica la consulta
        SettingsModel settingsModel = new SettingsModel(getActivity(), deviceSettings);
        SettingsController settingController = settingsModel.getSettings(transaction);
        SQLQuery = "SELECT p.*, b." + BrandsModel.getKeyBrandName()
                + ", c." + ClassificationsModel.getKeyClassificationName()
                + ",  sc." + SubClassificationsModel.getKeySubclassificationName()
                + ", f." + ProductFamiliesModel.getKeyFamilyName()
                + ",  t." + ProductTypesModel.getKeyProductTypeName()
                + ", g." + ProductGroupsModel.getKeyGroupName()
                + ", u." + UnitsModel.getKeyUnitName()
                + ", hd." + getKeyDealId()
                + ", pw." + getKeyProductInStock() + " AS product_for_sale "//Existencia por bodega
                + " FROM " + getTableProducts() + " p "
                + " LEFT JOIN " + BrandsModel.getTableBrands() + " b ON (p." + getKeyBrandId() + " = b." + getKeyBrandId() + ") "
                + " INNER JOIN " + ClassificationsModel.getTableClassifications() + " c ON (p." + getKeyCompanyId() + " = c." + getKeyCompanyId() + " AND p." + getKeyClassificationCode() + " = c." + getKeyClassificationCode() + ") "
                + " INNER JOIN " + SubClassificationsModel.getTableSubclassifications() + " sc ON (p." + getKeyCompanyId() + " = sc." + getKeyCompanyId() + " AND p." + getKeyClassificationCode() + " = sc." + getKeyClassificationCode()
                + " AND p." + getKeySubClassificationCode() + " = sc." + getKeySubClassificationCode() + ") "
                + " LEFT JOIN " + ProductFamiliesModel.getTableProductFamilies() + " f ON (p." + getKeyCompanyId() + " = f." + getKeyCompanyId() + " AND p." + getKeyFamilyCode() + " = f." + getKeyFamilyCode() + ") "
                + " LEFT JOIN " + ProductGroupsModel.getTableProductGroups() + " g ON (p." + getKeyCompanyId() + " = g." + getKeyCompanyId() + " AND p." + getKeyGroupCode() + " = g." + getKeyGroupCode() + ") "
                + " LEFT JOIN " + ProductTypesModel.getTableProductTypes() + " t ON (p." + getKeyCompanyId() + " = t." + getKeyCompanyId() + " AND p." + getKeyProductTypeCode() + " = t." + getKeyProductTypeCode() + ") "
                + " LEFT JOIN " + UnitsModel.getTableUnits() + " u ON (p." + getKeyUnitId() + " = u." + getKeyUnitId() + ") "
                + " LEFT JOIN " + HeaderDealsModel.getTableHeaderDeals() + " hd ON (p." + getKeyCompanyId() + " = hd." + getKeyCompanyId() + " AND p." + getKeyProductReference() + " = hd." + getKeyProductReference() + ") "
                + " LEFT JOIN " + ProductWarehousesModel.getTableProductWarehouses() + " pw ON (p." + getKeyCompanyId() + " = pw." + getKeyCompanyId() + " AND p." + getKeyProductReference() + " = pw." + getKeyProductReference() + " AND pw." + getKeyWarehouseCode() + " = '" + escapeLiteral(warehouseCode) + "') "
                + " WHERE TRIM(p."+getKeyCompanyId() + ") = TRIM('" + escapeLiteral(this.deviceSettings.getDeviceSettingCompanyCatalogCode()) + "')";

        // Subclassification is not filtered here, even when the controller sets one.
        if (productFilterController != null) {
            if (!productFilterController.getProductsFilterClassificationCode().equals("-1")) {
                SQLQuery += " AND TRIM(p." + getKeyClassificationCode() + ") = " + "TRIM('" + escapeLiteral(productFilterController.getProductsFilterClassificationCode()) + "') ";
            }
            if (productFilterController.getProductsFilterBrandID() > 0) {
                SQLQuery += " AND p." + getKeyBrandId() + " = " + productFilterController.getProductsFilterBrandID();
            }
            if (productFilterController.getProductsFilterFormat() > 0) {
                SQLQuery += " AND p." + getKeyProductFormat() + " = " + productFilterController.getProductsFilterFormat();
            }
            // The offer filter of this method looks only at product_offer, as in the first
            // overload.
            if (productFilterController.getProductsFilterOffer() > 0) {
                if (productFilterController.getProductsFilterOffer() == 1) {
                    SQLQuery += " AND p." + getKeyProductOffer() + " = 1";
                }
                if (productFilterController.getProductsFilterOffer() == 2) {
                    SQLQuery += " AND p." + getKeyProductOffer() + " = 0";
                }
            }
        }
        SQLQuery =getFilterClause(settingController,productFilterController,optionsFilters,SQLQuery);
        // Clears _limited without reading it, so a flag a caller set beforehand has no effect on
        // this query, and no LIMIT is added at all.
        _limited = false;
        // No stock condition precedes the sort, so products with zero stock are returned.
        if (sortOption == 0) {
            SQLQuery += whereArgs + " ORDER BY p." + getKeyProductId() + " ASC";
        } else if (sortOption == 1) {
            SQLQuery += whereArgs + " ORDER BY p." + getKeyProductReference() + " ASC";
        } else if (sortOption == 2) {
            SQLQuery += whereArgs + " ORDER BY p." + getKeyProductName() + " ASC";
        } else if (sortOption == 3) {
            SQLQuery += whereArgs + " ORDER BY p." + getKeyBrandId() + " ASC";
        }

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Every matching row is loaded into memory, because this method does not page.
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ProductsController product = new ProductsController();
                    product.setProductCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    product.setProductID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductId()));
                    product.setProductCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductCode()));
                    product.setProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    product.setProductSecondReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductSecondReference()));
                    product.setProductName(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductName()));
                    product.setProductBrandID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyBrandId()));
                    product.setProductBrandName(ADGCursorGetString.getStringByColumnName(cursor, BrandsModel.getKeyBrandName()));
                    product.setProductUnitID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                    product.setProductUnitName(ADGCursorGetString.getStringByColumnName(cursor, UnitsModel.getKeyUnitName()));
                    product.setProductClassificationCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyClassificationCode()));
                    product.setProductClassificationName(ADGCursorGetString.getStringByColumnName(cursor, ClassificationsModel.getKeyClassificationName()));
                    product.setProductSubClassificationCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySubClassificationCode()));
                    product.setProductSubclassificationName(ADGCursorGetString.getStringByColumnName(cursor, SubClassificationsModel.getKeySubclassificationName()));
                    product.setProductPaysTax(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductPaysTax()));
                    product.setProductTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductTaxPercent()));
                    product.setProductInStock(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductInStock()));
                    if (settingController.getShowExistence() == 2 || transaction == 2 || settingController.getShow_existence_just_assigned_warehouse() == 1) {
                        product.setProductInStock(ADGCursorGetDouble.getDoubleByColumnName(cursor, "product_for_sale"));
                    }
                    product.setProductLastUpdateDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductLastUpdateDate()));
                    product.setProductPackaging(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductPackaging()));
                    product.setProductFirstPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductFirstPrice()));
                    product.setProductSecondPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductSecondPrice()));
                    product.setProductThirdPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductThirdPrice()));
                    product.setProductFourthPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductFourthPrice()));
                    product.setProductFamilyCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyFamilyCode()));//p.family_code
                    product.setProductFamilyName(ADGCursorGetString.getStringByColumnName(cursor, ProductFamiliesModel.getKeyFamilyName()));
                    product.setProductGroupCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyGroupCode()));
                    product.setProductGroupName(ADGCursorGetString.getStringByColumnName(cursor, ProductGroupsModel.getKeyGroupName()));
                    product.setProductOffer(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductOffer()));
                    product.setProductAcceptsDiscount(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductAcceptsDiscount()));
                    product.setProductFormat(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductFormat()));
                    product.setProductInOrder(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductInOrder()));
                    product.setProductInInvoice(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductInInvoice()));
                    product.setProductUse(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductUse()));
                    product.setProductFractional(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductFractional()));
                    product.setProductLastCost(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductLastCost()));
                    product.setOrderBelowCost(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderBelowCost()));
                    product.setProductInQuotation(ADGCursorGetInt.getIntByColumnName(cursor, getKeyProductInQuotation()));
                    product.setMinimumSale(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyMinimumSale()));
                    product.setMaximumSale(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyMaximumSale()));
                    product.setProductDiscount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductDiscount()));
                    product.setOfferByQuantityOne(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityOne()));
                    product.setOfferByQuantityTwo(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityTwo()));
                    product.setOfferByQuantityThree(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityThree()));
                    product.setOfferByQuantityFour(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityFour()));
                    product.setOfferByQuantityFive(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityFive()));
                    product.setOfferByQuantityPriceOne(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceOne()));
                    product.setOfferByQuantityPriceTwo(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceTwo()));
                    product.setOfferByQuantityPriceThree(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceThree()));
                    product.setOfferByQuantityPriceFour(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceFour()));
                    product.setOfferByQuantityPriceFive(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOfferByQuantityPriceFive()));
                    product.setExpirationDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyExpirationDate()));
                    product.setLongDescription(ADGCursorGetString.getStringByColumnName(cursor, getKeyLongDescription()));
                    product.setImage(ADGCursorGetString.getStringByColumnName(cursor, getKeyImage()));
                    product.setImageName1(ADGCursorGetString.getStringByColumnName(cursor, getKeyImageName1()));
                    product.setImageName2(ADGCursorGetString.getStringByColumnName(cursor, getKeyImageName2()));
                    product.setImageName3(ADGCursorGetString.getStringByColumnName(cursor, getKeyImageName3()));
                    product.setImageName4(ADGCursorGetString.getStringByColumnName(cursor, getKeyImageName4()));
                    product.setSalesControlByMultiple(ADGCursorGetInt.getIntByColumnName(cursor, getKeySalesControlByMultiple()));
                    switch (settingController.getProductPrice()) {
                        case 2:
                            product.setProductPrice(product.getProductSecondPrice());
                            break;
                        case 3:
                            product.setProductPrice(product.getProductThirdPrice());
                            break;
                        case 4:
                            product.setProductPrice(product.getProductFourthPrice());
                            break;
                        default:
                            product.setProductPrice(product.getProductFirstPrice());
                            break;
                    }
                    products.add(product);
                } while (cursor.moveToNext());
                cursor.close();
                // Every product gets its own base unit as the first unit detail
                for (ProductsController productsController : products) {
                    ArrayList<UnitDetailController> unitDetails = new ArrayList<UnitDetailController>();
                    UnitDetailController unitDetail = new UnitDetailController();
                    unitDetail.setCompany_id(productsController.getProductCompanyID());
                    unitDetail.setProduct_reference(productsController.getProductReference());
                    unitDetail.setUnit_id(productsController.getProductUnitID());
                    unitDetail.setUnit_first_price(productsController.getProductFirstPrice());
                    unitDetail.setUnit_second_price(productsController.getProductSecondPrice());
                    unitDetail.setUnit_third_price(productsController.getProductThirdPrice());
                    unitDetail.setUnit_fourth_price(productsController.getProductFourthPrice());
                    unitDetail.setUnit_price(productsController.getProductPrice());
                    unitDetail.setUnit_name(productsController.getProductUnitName());
                    unitDetail.setUnit_factor(1);
                    unitDetail.setUnit_add_subtract("x");
                    //Agregamos el objeto a la colección de detalles
                    unitDetails.add(0, unitDetail);
                    //Se asigna el arreglo de detalles de unidades de productos
                    productsController.setUnitDetails(unitDetails);
                }
            }
        } catch (Exception e) {
            // Same error handling as the other listings: the products mapped so far are returned.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return products;
    }

    /**
     * Searches by name or reference through the first getAllProducts, with no search-text filter
     * and an empty warehouse code. unique true means an exact reference match limited to one row;
     * false means a substring search on name or reference capped at 150 rows. A null product_name
     * throws before any query runs.
     */
    public ArrayList<ProductsController> getProductsByNameOrReference(String product_name, boolean unique, final ProductsFilterController productFilterController, final int transaction) {
        // Sets the inherited one-shot flag just before the call that consumes it; another query on
        // this instance in between would consume it instead.
        _limited = unique;
        String whereArgs;
        // Quotes are doubled so the search text stays inside its SQL literal
        String search = product_name.trim().replace("'", "''");
        // Example: "AB-1" with unique true becomes TRIM(p.product_reference) = TRIM('AB-1'); with
        // unique false it matches any name or reference containing AB-1. Percent and underscore in
        // the text are not escaped, so they act as LIKE wildcards.
        if (unique) {
            whereArgs = " AND TRIM(p." + getKeyProductReference() + ") = " + "TRIM('" + search + "')";
        } else {
            whereArgs = " AND (p." + getKeyProductName() + " LIKE '%" + search + "%'" + " OR " + "p." + getKeyProductReference() + " LIKE '%" + search + "%')";
        }
        // The empty warehouse code makes the warehouse join match only rows whose warehouse code
        // is empty, which decides the stock value when a warehouse-based stock setting is on.
        return getAllProducts(whereArgs, productFilterController, null, "", transaction);
    }

    /**
     * Same search as getProductsByNameOrReference, but returns only the first product. get(0)
     * throws IndexOutOfBoundsException when nothing matches or the query failed, and this method
     * does not catch it.
     */
    public ProductsController getProductByReference(String product_name, boolean unique, final ProductsFilterController productFilterController, final int transaction) {
        _limited = unique;
        String whereArgs;
        // Quotes are doubled so the search text stays inside its SQL literal
        String search = product_name.trim().replace("'", "''");
        if (unique) {
            whereArgs = " AND TRIM(p." + getKeyProductReference() + ") = " + "TRIM('" + search + "')";
        } else {
            whereArgs = " AND (p." + getKeyProductName() + " LIKE '%" + search + "%'" + " OR " + "p." + getKeyProductReference() + " LIKE '%" + search + "%')";
        }
        // With unique false, this is the first of up to 150 matches in the current sort order, not
        // necessarily an exact match.
        return getAllProducts(whereArgs, productFilterController, null, "", transaction).get(0);
    }

    /**
     * Variant that reads through getAllProductsArrayList, so a product with zero stock is still
     * found. It throws the same IndexOutOfBoundsException when nothing matches.
     */
    public ProductsController getProductByReferenceWithoutExistence(String product_name, boolean unique, final ProductsFilterController productFilterController, final int transaction) {
        _limited = unique;
        String whereArgs;
        // Quotes are doubled so the search text stays inside its SQL literal
        String search = product_name.trim().replace("'", "''");
        if (unique) {
            whereArgs = " AND TRIM(p." + getKeyProductReference() + ") = " + "TRIM('" + search + "')";
        } else {
            whereArgs = " AND (p." + getKeyProductName() + " LIKE '%" + search + "%'" + " OR " + "p." + getKeyProductReference() + " LIKE '%" + search + "%')";
        }
        // The exact-reference condition, not a LIMIT, bounds the result, and get(0) takes the
        // first match in sort order.
        return getAllProductsArrayList(whereArgs, productFilterController, null, "", transaction).get(0);
    }

    /**
     * Replaces the final product table with the staging contents. The delete and the copy run as
     * two separate statements with no transaction opened here, so a failing copy leaves the final
     * table empty. Staging is not cleared afterwards; the next batch-0 load empties it.
     */
    public void saveProductsInFinalTable() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Deleted first because the copy inserts every staging row with its product_id, and an
            // old row with the same id in the final table would collide with the new one.
            dataBaseManager.delete(getTableProducts(), null, null);
            dataBaseManager.execSQL("INSERT INTO " + getTableProducts() + " SELECT * FROM " + getTableProductsTemporary());
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
    }

    /**
     * Empties only the staging table; the final table keeps its rows until
     * saveProductsInFinalTable replaces them. createNewProduct calls this for its first batch.
     */
    public void deleteAllProducts() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(getTableProductsTemporary(), null, null);
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
    }

    /**
     * Empties only the temporary discount table; createNewClassificationDiscount calls it when a
     * load starts with batch 0.
     */
    private void deleteAllClassificationDiscountTemp() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(TABLE_CLASSIFICATION_DISCOUNT_TEMP, null, null);
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
    }

    /**
     * Empties both product tables and returns what delete reported for the final table, for
     * example 320 after clearing 320 products; the staging table's count is discarded. Warehouse
     * assignments and the discount tables are not touched.
     */
    public long clearAllProducts() {
        long record = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            record = dataBaseManager.delete(getTableProducts(), null, null);
            dataBaseManager.delete(getTableProductsTemporary(), null, null);
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return record;
    }

    /**
     * Sets product_in_order to _add_or_remove for the product with this reference in the device's
     * company and returns the update result. The company comparison is exact, unlike the TRIM
     * comparison of the listing queries, so a stored id with surrounding spaces is listed but not
     * updated. Only the final table changes; a later saveProductsInFinalTable overwrites it with
     * staging rows whose flags are 0.
     */
    public long addOrRemoveProductToOrder(String _product_reference, int _add_or_remove) {
        long updated_id = 0;
        ContentValues values = new ContentValues();
        values.put(getKeyProductInOrder(), _add_or_remove);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Company and reference travel as bound arguments, so no escaping is needed here.
            updated_id = dataBaseManager.update(getTableProducts(), values, getKeyCompanyId()+ " = ? AND " + getKeyProductReference() + " = ?", new String[]{deviceSettings.getDeviceSettingCompanyCatalogCode(), _product_reference});
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return updated_id;
    }

    /**
     * Quotation counterpart of addOrRemoveProductToOrder. It writes product_in_quotation with the
     * same exact company and reference match.
     */
    public long addOrRemoveProductToQuotation(String _product_reference, int _add_or_remove) {
        long updated_id = 0;
        ContentValues values = new ContentValues();
        values.put(getKeyProductInQuotation(), _add_or_remove);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            updated_id = dataBaseManager.update(getTableProducts(), values, getKeyCompanyId() + " = ? AND " + getKeyProductReference() + " = ?", new String[]{this.deviceSettings.getDeviceSettingCompanyCatalogCode(), _product_reference});
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return updated_id;
    }

    /**
     * Same update as the reference overload, taking the reference from the order detail. A null
     * detail throws inside the try and is reported like any other failure.
     */
    public long addOrRemoveProductToOrder(DetailsOfTheOrderController detail, int _add_or_remove) {
        long updated_id = 0;
        ContentValues values = new ContentValues();
        values.put(getKeyProductInOrder(), _add_or_remove);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            updated_id = dataBaseManager.update(getTableProducts(), values, getKeyCompanyId()+ " = ? AND " + getKeyProductReference() + " = ?", new String[]{deviceSettings.getDeviceSettingCompanyCatalogCode(), detail.getOrderItemProductReference()});
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return updated_id;
    }

    /**
     * Quotation-flag counterpart that takes its reference from an order detail; it is matched the
     * same way as the other flag updates.
     */
    public long addOrRemoveProductToQuotation(DetailsOfTheOrderController detail, int _add_or_remove) {
        long updated_id = 0;
        ContentValues values = new ContentValues();
        values.put(getKeyProductInQuotation(), _add_or_remove);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            updated_id = dataBaseManager.update(getTableProducts(), values, getKeyCompanyId()+ " = ? AND " + getKeyProductReference() + " = ?", new String[]{deviceSettings.getDeviceSettingCompanyCatalogCode(), detail.getOrderItemProductReference()});
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return updated_id;
    }

    /**
     * Applies one invoice flag value to each reference in the list, with one update per reference.
     * The returned value is only the last update's result, and 0 for an empty list. A failure
     * stops the loop, so earlier references keep the new flag and later ones do not.
     */
    public long addOrRemoveProductToInvoice(ArrayList<String> list_product_references, int _add_or_remove) {
        long updated_id = 0;
        ContentValues values = new ContentValues();
        // One ContentValues serves every update, because the flag value does not change between
        // references.
        values.put(getKeyProductInInvoice(), _add_or_remove);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            for (String product_reference : list_product_references) {
                updated_id = dataBaseManager.update(getTableProducts(), values, getKeyCompanyId()+ " = ? AND " + getKeyProductReference() + " = ?", new String[]{deviceSettings.getDeviceSettingCompanyCatalogCode(), product_reference});
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return updated_id;
    }

    /**
     * Resets product_in_order to 0 for every product of the device's company in one update; rows
     * of other companies are unchanged.
     */
    public void removeAllProductFromOrder() {
        ContentValues values = new ContentValues();
        values.put(getKeyProductInOrder(), 0);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.update(getTableProducts(), values, getKeyCompanyId()+ " = ?", new String[]{deviceSettings.getDeviceSettingCompanyCatalogCode()});
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
    }

    /**
     * Same company-wide reset, applied to the quotation flag.
     */
    public void removeAllProductFromQuotation() {
        ContentValues values = new ContentValues();
        values.put(getKeyProductInQuotation(), 0);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.update(getTableProducts(), values, getKeyCompanyId()+ " = ?", new String[]{deviceSettings.getDeviceSettingCompanyCatalogCode()});
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
    }

    /**
     * Same company-wide reset, applied to the invoice flag.
     */
    public void removeAllProductFromInvoice() {
        ContentValues values = new ContentValues();
        values.put(getKeyProductInInvoice(), 0);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.update(getTableProducts(), values, getKeyCompanyId()+ " = ?", new String[]{deviceSettings.getDeviceSettingCompanyCatalogCode()});
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
    }

    /**
     * Marks one product as an offer by setting product_offer to 1. It uses the inherited
     * inserted_id field rather than a local, so the field is reset to 0 on each call and keeps
     * this call's result afterwards. With no device settings or no company catalog code, it
     * returns 0 without touching the database.
     */
    public long markedProductToOffer(String _ProductReference) {
        inserted_id = 0;
        if(deviceSettings!=null && deviceSettings.getDeviceSettingCompanyCatalogCode()!=null) {
            ContentValues values = new ContentValues();
            values.put(KEY_PRODUCT_OFFER, 1);
            try {
                DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
                inserted_id = dataBaseManager.update(getTableProducts(), values, getKeyCompanyId()+ " = ? AND " + getKeyProductReference() + " = ?", new String[]{deviceSettings.getDeviceSettingCompanyCatalogCode(), _ProductReference});
            } catch (Exception e) {
                showingErrorMessage(e.getMessage());
                new HandleTryCatchException(getActivity(), getActivity(), e);
            }
        }
        return inserted_id;
    }
    
    /**
     * Counts rows in the final product table only, across all companies; staging rows are not
     * included. Returns 0 when the cursor is null or empty, or when the query fails.
     */
    public long getCount() {
        long count = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.query(getTableProducts(), new String[]{"count(*)"}, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // count(*) yields exactly one row, so the first column of the first row holds the
                // total.
                cursor.moveToFirst();
                count = cursor.getLong(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
        return count;
    }

    /**
     * Looks up the discount for one company, customer and classification in the final discount
     * table, using exact matches. Returns null when no row matches or the query fails, so callers
     * must check for null. When several rows match, the first one the cursor returns wins.
     */
    public ClassificationDiscountController getClassificationDiscount(final String company_id, final String customer_code, final String classification_code) {
        ClassificationDiscountController classificationDiscount = null;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The selection uses ? placeholders, so the three codes are bound rather than
            // concatenated and need no escaping.
            Cursor cursor = dataBaseManager.query(getTableClassificationDiscount(), null, getKeyCompanyId()+ " =? AND " + getKeyCustomerCode() + " =? AND " + getKeyClassificationCode() + " =?", new String[]{company_id, customer_code, classification_code});
            if (cursor != null && cursor.moveToFirst()) {
                classificationDiscount = new ClassificationDiscountController();
                classificationDiscount.setCompany_id(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                classificationDiscount.setCustomer_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                classificationDiscount.setClassification_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyClassificationCode()));
                classificationDiscount.setPercent_discount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyPercentDiscount()));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return classificationDiscount;
    }

    /**
     * Replaces the final discount table with the temporary table's rows, then empties the
     * temporary table, unlike the product copy, which leaves staging filled. The three statements
     * run one after another with no transaction opened here.
     */
    public void saveClassificationDiscountInFinalTable() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Cleared before the copy, so rows from an earlier load do not remain next to the new
            // ones.
            dataBaseManager.delete(getTableClassificationDiscount(), null, null);
            // Positional SELECT * copy; both discount tables declare company, customer,
            // classification and percent in that order.
            dataBaseManager.execSQL("INSERT INTO " + getTableClassificationDiscount() + " SELECT * FROM " + getTableClassificationDiscountTemp());
            // Emptied only after the copy, so a failed copy leaves the loaded discounts in the
            // temporary table.
            dataBaseManager.delete(getTableClassificationDiscountTemp(), null, null);
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
        }
    }
    
    /**
     * Maps a settings code to sortOption: "COD" and the empty string give 0 (product id), "REF"
     * gives 1 (reference), "NOM" gives 2 (name), and "MAR" gives 3 (brand id). Any other code
     * leaves the current value, which starts at 1. A null argument throws NullPointerException
     * from the switch. The field is static, so the change applies to every ProductsModel.
     */
    public static void setDefaultProductsOrder(String DefaultProductsOrder){
        switch (DefaultProductsOrder) {
            case "COD":
            case "":
                ProductsModel.sortOption = 0;
                break;
            case "REF":
                ProductsModel.sortOption = 1;
                break;
            case "NOM":
                ProductsModel.sortOption = 2;
                break;
            case "MAR":
                ProductsModel.sortOption = 3;
                break;
        }
    }

    /*
     * Doubles the single quotes of a value placed inside a SQL string literal
     */
    private static String escapeLiteral(String value) {
        // String.valueOf turns a null value into the text null, so a null warehouse or customer
        // code is compared as 'null' instead of failing. Example: O'Brien becomes O''Brien.
        return String.valueOf(value).replace("'", "''");
    }

    /*
     * Builds one clause per column in which every non-empty token must match with LIKE
     */
    private List<String> buildColumnTokenFilters(String[] columns, String[] tokens) {
        // Returns one clause per column, but only for columns that received at least one token;
        // getFilterClause joins them with OR.
        List<String> clauses = new ArrayList<>();
        for (String col : columns) {
            StringBuilder sb = new StringBuilder("(");
            boolean first = true;
            for (String raw : tokens) {
                // split(" ") yields empty strings for repeated spaces, so tokens are trimmed and
                // empty ones skipped. Splitting "red  box" on single spaces gives red, an empty
                // token and box.
                String tok = raw.trim();
                if (!tok.isEmpty()) {
                    if (!first) sb.append(" AND ");
                    // Example with tokens red and box on product_name: (p.product_name LIKE
                    // '%red%' AND p.product_name LIKE '%box%'). A product matches a column's
                    // clause only when that one column contains every token.
                    sb.append("p.").append(col)
                            .append(" LIKE '%")
                            .append(tok.replace("'", "''"))
                            .append("%'");
                    first = false;
                }
            }
            sb.append(")");
            // first stays true when every token was blank, and the empty "()" is then dropped
            // instead of becoming invalid SQL.
            if (!first) {
                clauses.add(sb.toString());
            }
        }
        return clauses;
    }

    /**
     * Appends the free-text search to SQLQuery and returns the new string. It acts only when
     * optionsFilters is non-empty and a filter controller exists, and each of code, name and price
     * is enabled only by a value of exactly 1. The resulting clauses are joined with OR and
     * wrapped in one parenthesised AND term, so they cannot loosen the company or structured
     * filters before them.
     */
    private String getFilterClause(SettingsController settingController,ProductsFilterController productFilterController,String optionsFilters, String SQLQuery){
        if (!ADGString.emptyOrNull(optionsFilters) && productFilterController != null) {
            // When all three options are 0 or below, nothing is added. A value above 1 passes this
            // test but enables no clause below, which also adds nothing.
            if (productFilterController.getCode() <= 0
                    && productFilterController.getName() <= 0
                    && productFilterController.getPrice() <= 0) {
            } else {
                // Split the search term into individual tokens
                String[] tokens = optionsFilters.split(" ");
                List<String> filterClauses = new ArrayList<>();

                // Code search spans reference, code and second reference, and all tokens must
                // appear in the same column. Example: "AB 12" matches reference "AB-120", but not
                // a product with AB only in its code and 12 only in its reference.
                if (productFilterController.getCode() == 1) {
                    String[] codeCols = {
                        getKeyProductReference(),
                        getKeyProductCode(),
                        getKeyProductSecondReference()
                    };
                    filterClauses.addAll(buildColumnTokenFilters(codeCols, tokens));
                }

                // Name search uses the same every-token-in-one-column rule, on the name column
                // alone.
                if (productFilterController.getName() == 1) {
                    String[] nameCols = { getKeyProductName() };
                    filterClauses.addAll(buildColumnTokenFilters(nameCols, tokens));
                }

                // Price search applies only when the whole text is digits, so "150" qualifies but
                // "150 box" or "15.5" does not. The regex limits the text to a plain number, which
                // is then concatenated unquoted.
                if (productFilterController.getPrice() == 1
                        && optionsFilters.matches("[0-9]+")) {
                    String priceCol;
                    // Picks the column of the active price list, so the search compares the same
                    // price the listing shows; setting 3 with search 150 gives
                    // p.product_third_price >= 150.
                    switch (settingController.getProductPrice()) {
                        case 1:
                            priceCol = getKeyProductFirstPrice();
                            break;
                        case 2:
                            priceCol = getKeyProductSecondPrice();
                            break;
                        case 3:
                            priceCol = getKeyProductThirdPrice();
                            break;
                        case 4:
                            priceCol = getKeyProductFourthPrice();
                            break;
                        default:
                            priceCol = getKeyProductFirstPrice();
                            break;
                    }
                    // numeric filter is already single-clause
                    filterClauses.add("p." + priceCol + " >= " + optionsFilters);
                }

                // Example with code and name on and search "ab": three code clauses and one name
                // clause give AND ((p.product_reference LIKE '%ab%') OR (p.product_code LIKE
                // '%ab%') OR (p.product_second_reference LIKE '%ab%') OR (p.product_name LIKE
                // '%ab%')).
                if (!filterClauses.isEmpty()) {
                    SQLQuery += " AND (" + TextUtils.join(" OR ", filterClauses) + ")";
                }
            }
        }        
        // Returns the input unchanged when no clause was built.
        return SQLQuery;
    }
}
