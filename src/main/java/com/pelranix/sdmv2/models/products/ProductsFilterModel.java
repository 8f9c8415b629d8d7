/*
 * Keeps one row of product filter settings in SQLite and maps it to and from a
 * ProductsFilterController. The constructor first looks for a row whose company matches the device
 * settings' company code, and writes a default filter when none is found. createNewProductsFilter
 * empties the whole table before inserting, so a successful save leaves only the row just written.
 * Reads and the existence check both compare trimmed company codes, so a row stored under another
 * company counts as absent. Failures are shown as messages and passed to HandleTryCatchException;
 * none are rethrown.
 */
package com.pelranix.sdmv2.models.products;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ProductsFilterController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.shashank.sony.fancytoastlib.FancyToast;

public class ProductsFilterModel extends CommonModel {
    //<editor-fold desc="Variables">

    private final DeviceSettingsController deviceSettings;

    //</editor-fold>

    //<editor-fold desc="Constructor">
    public ProductsFilterModel(Activity activity, DeviceSettingsController deviceSettings){
        super(activity);

        // Must be assigned before the existence check below, because that query reads the company
        // code from these settings.
        this.deviceSettings = deviceSettings;

        // Runs on every construction. The defaults are written only when no row matches the
        // current company code, so a filter saved earlier for the same company is kept.
        if(!existsProductsFilter()){

            ProductsFilterController productsFilterController = new ProductsFilterController();
            // Default filter: classification, subclassification and brand set to -1, format and
            // offer 0, empty search text, last selection 0, code and name flags 1, price flag 0.
            productsFilterController.setProductsFilterClassificationCode("-1");
            productsFilterController.setProductsFilterSubclassificationCode("-1");
            productsFilterController.setProductsFilterBrandID(-1);
            productsFilterController.setProductsFilterFormat(0);
            productsFilterController.setProductsFilterOffer(0);
            productsFilterController.setProductsFilterTextSearch("");
            productsFilterController.setProductsFilterLastSelectionList(0);
            productsFilterController.setCode(1);
            productsFilterController.setName(1);
            productsFilterController.setPrice(0);

            // The insert also deletes any rows that other companies left in the table.
            createNewProductsFilter(productsFilterController);
        }
    }
    //</editor-fold>

    //<editor-fold desc="SETTER´s and GETTER´s">
    private static final String TABLE_PRODUCTS_FILTER = "table_products_filter";
    public static String getTableProductsFilter(){ return TABLE_PRODUCTS_FILTER; }

    private static final String KEY_OPTIONS_PRODUCT_OFFER = "options_product_offer";
    public static String getKeyOptionsProductOffer(){ return KEY_OPTIONS_PRODUCT_OFFER; }

    private static final String KEY_OPTIONS_PRODUCT_CODE = "options_product_code";

    private static final String KEY_OPTIONS_PRODUCT_NAME = "options_product_name";

    private static final String KEY_OPTIONS_PRODUCT_PRICE = "options_product_price";
    //</editor-fold>

    //<editor-fold desc="SQL's">
    public static String getCreateTableProductsFilter(){
        return CREATE_TABLE_PRODUCTS_FILTER;
    }

    /**
     * The numbered column comments give the table's column order. Offer is column 4 and format
     * column 5, which is why their puts below appear in swapped order.
     */
    private static final String CREATE_TABLE_PRODUCTS_FILTER = "CREATE TABLE "
            + TABLE_PRODUCTS_FILTER + "("
            // CHARTS
            + "company_id TEXT," //0
            + "classification_code TEXT," //1
            + "subclassification_code TEXT," //2
            + "brand_id INTEGER," //3
            + KEY_OPTIONS_PRODUCT_OFFER + " INTEGER," //4
            + ProductsModel.getKeyProductFormat() + " INTEGER," //5
            + "text_search TEXT," //6
            + "last_selection_list INTEGER," //7
            + KEY_OPTIONS_PRODUCT_CODE + " INTEGER," //8 SOLO INT
            + KEY_OPTIONS_PRODUCT_NAME + " INTEGER," //9 SOLO INT
            + KEY_OPTIONS_PRODUCT_PRICE + " INTEGER" //10 SOLO INT
            + ")";
    //</editor-fold>

    //<editor-fold desc="Queries">
    public long createNewProductsFilter(ProductsFilterController productsFilterController){
        // Stays 0 when the insert throws. Otherwise it holds whatever DatabaseManager.insert
        // returns.
        long response = 0;

        // Clears every row, not only this company's, so the table holds at most the row inserted
        // below.
        deleteProductsFilter(); // SIEMPRE SERÁ UNO

        // A null or empty company code is replaced with "" on the shared settings object itself,
        // so other holders of deviceSettings see "" afterwards. The row is then stored with
        // company_id "".
        if(ADGString.emptyOrNull(deviceSettings.getDeviceSettingCompanyCode())) deviceSettings.setDeviceSettingCompanyCode("");

        ContentValues values = new ContentValues();
        values.put("company_id", deviceSettings.getDeviceSettingCompanyCode()); //0
        values.put("classification_code", productsFilterController.getProductsFilterClassificationCode()); //1
        values.put("subclassification_code", productsFilterController.getProductsFilterSubclassificationCode()); //2
        values.put("brand_id", productsFilterController.getProductsFilterBrandID()); //3
        // ContentValues is keyed by column name, so the order of these puts does not matter.
        values.put(ProductsModel.getKeyProductFormat(), productsFilterController.getProductsFilterFormat());//5
        values.put(getKeyOptionsProductOffer(), productsFilterController.getProductsFilterOffer());//4
        values.put("text_search", productsFilterController.getProductsFilterTextSearch()); //6
        values.put("last_selection_list", productsFilterController.getProductsFilterLastSelectionList()); //7
        values.put(KEY_OPTIONS_PRODUCT_CODE, productsFilterController.getCode()); // 8
        values.put(KEY_OPTIONS_PRODUCT_NAME, productsFilterController.getName()); // 9
        values.put(KEY_OPTIONS_PRODUCT_PRICE, productsFilterController.getPrice()); // 10


        try{
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            response = dataBaseManager.insert(getTableProductsFilter(), null, values);
        } catch (Exception e){
            // The user sees the localized error text with the exception message on a second line.
            // The method then returns 0.
            FancyToast.makeText(activity, activity.getString(R.string.filter_toast_error)+"\n"+e.getMessage(), FancyToast.LENGTH_LONG, FancyToast.ERROR,false).show();
            new HandleTryCatchException(activity,activity, e);
        }

        return response;
    }

    /**
     * Always returns a new controller. When no row matches or the query fails, it comes back with
     * only the values ProductsFilterController sets on construction.
     */
    public ProductsFilterController getProductsFilter(){
        ProductsFilterController productsFilterController = new ProductsFilterController();

        try{
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Both sides are trimmed, so a stored " 01" matches a current code of "01".
            Cursor cursor = dataBaseManager.query(getTableProductsFilter(), null, "TRIM(company_id) = TRIM(?)",
                    new String[]{String.valueOf(deviceSettings.getDeviceSettingCompanyCode())});

            // Only the first matching row is read. The save path normally leaves no more than one
            // row.
            if(cursor != null && cursor.moveToFirst()) {
                productsFilterController.setProductsFilterClassificationCode(ADGCursorGetString.getStringByColumnName(cursor, "classification_code")); // 1
                productsFilterController.setProductsFilterSubclassificationCode(ADGCursorGetString.getStringByColumnName(cursor, "subclassification_code")); // 2
                productsFilterController.setProductsFilterBrandID(ADGCursorGetInt.getIntByColumnName(cursor, "brand_id")); // 3
                productsFilterController.setProductsFilterFormat(ADGCursorGetInt.getIntByColumnName(cursor, ProductsModel.getKeyProductFormat()));//5
                productsFilterController.setProductsFilterOffer(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOptionsProductOffer()));//4
                productsFilterController.setProductsFilterTextSearch(ADGCursorGetString.getStringByColumnName(cursor, "text_search")); // 6
                productsFilterController.setProductsFilterLastSelectionList(ADGCursorGetInt.getIntByColumnName(cursor, "last_selection_list")); // 7
                productsFilterController.setCode(ADGCursorGetInt.getIntByColumnName(cursor, KEY_OPTIONS_PRODUCT_CODE)); // 8
                productsFilterController.setName(ADGCursorGetInt.getIntByColumnName(cursor, KEY_OPTIONS_PRODUCT_NAME)); // 9
                productsFilterController.setPrice(ADGCursorGetInt.getIntByColumnName(cursor, KEY_OPTIONS_PRODUCT_PRICE)); // 10
            }

            // The cursor is closed here on the normal path, whether or not a row was found.
            if(cursor != null) cursor.close();
        } catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity,activity, e);
        }

        return productsFilterController;
    }

    /**
     * A null where clause deletes all rows.
     */
    public void deleteProductsFilter(){
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            dataBaseManager.delete(getTableProductsFilter(), null, null);
        } catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity,activity, e);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Utils">
    public boolean existsProductsFilter(){
        // Stays false when the query throws, so a failed lookup makes the constructor write the
        // defaults.
        boolean response = false;

        try{
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            Cursor cursor = dataBaseManager.query(getTableProductsFilter(), null, "TRIM(company_id) = TRIM(?)",
                    new String[]{String.valueOf(deviceSettings.getDeviceSettingCompanyCode())});

            // Becomes true only when at least one row matches the current company code.
            if(cursor != null && cursor.moveToFirst())
                response = cursor.getCount() > 0;

            if(cursor != null) cursor.close();
        } catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity,activity, e);
        }

        return response;
    }
    //</editor-fold>
}
