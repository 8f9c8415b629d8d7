/*
 * Keeps per-warehouse stock for each product and company in a local SQLite table, and reads or
 * changes it for the rest of the app. Loading works in two stages: rows from a JSON array are
 * inserted into a temporary table of the same shape, then copied over the final table in one step,
 * so that readers see the old data until the copy runs. Each read builds its SQL by string
 * concatenation, escaping every value through one helper and trimming both sides of each
 * comparison. It maps the cursor rows into controller objects. Device settings supply the company
 * used for filtering, and a users-companies lookup supplies the billing warehouse of a user.
 * Failures are reported through the shared error handler instead of being thrown, so callers get
 * an empty or partial result.
 */
package com.pelranix.sdmv2.models.products;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ProductWarehousesController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.UsersCompaniesController;
import com.pelranix.sdmv2.models.inventoryAndBilling.WarehousesModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.UsersCompaniesModel;
import com.pelranix.sdmv2.models.system.UsersWarehousesModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductWarehousesModel extends CommonModel {

    /**
     * Holds two values used here: the catalog code, which is matched against the company column,
     * and the company code, which is used with a user name to find that user's billing warehouse.
     */
    private final DeviceSettingsController deviceSettings;
    public ProductWarehousesModel(Activity activity, DeviceSettingsController deviceSettingsController) {
        super(activity);
        deviceSettings = deviceSettingsController;
    }

    private static final String TABLE_PRODUCT_WAREHOUSES = "table_product_warehouses";
    private static final String TABLE_PRODUCT_WAREHOUSES_TEMPORARY = "table_product_warehouses_temporary";

    public static String getTableProductWarehouses() {
        return TABLE_PRODUCT_WAREHOUSES;
    }

    public static String getTableProductWarehousesTemporary() {
        return TABLE_PRODUCT_WAREHOUSES_TEMPORARY;
    }

    /**
     * The column order of this statement and the temporary one below must stay identical, because
     * the copy into the final table uses INSERT ... SELECT * and matches columns by position, not
     * by name.
     */
    private final static String CREATE_TABLE_PRODUCT_WAREHOUSES = "CREATE TABLE " + getTableProductWarehouses() + "("
            + getKeyCompanyId() + " TEXT,"
            + getKeyProductReference() + " TEXT,"
            + getKeyWarehouseCode() + " TEXT,"
            + getKeyProductInStock() + " REAL" + ")";

    public static String getCreateTableProductWarehouses() {
        return CREATE_TABLE_PRODUCT_WAREHOUSES;
    }

    /**
     * Staging table filled by createNewProductWarehouses and emptied by
     * deleteAllProductWarehouses; it has no index because it is only written to and then copied as
     * a whole.
     */
    private final static String CREATE_TABLE_PRODUCT_WAREHOUSES_TEMPORARY = "CREATE TABLE " + getTableProductWarehousesTemporary() + "("
            + getKeyCompanyId() + " TEXT,"
            + getKeyProductReference() + " TEXT,"
            + getKeyWarehouseCode() + " TEXT,"
            + getKeyProductInStock() + " REAL" + ")";

    public static String getCreateTableProductWarehousesTemporary() {
        return CREATE_TABLE_PRODUCT_WAREHOUSES_TEMPORARY;
    }

    /**
     * Covers the company, product and warehouse columns in that order on the final table only; it
     * is not unique, so duplicate rows for one key can exist.
     */
    private final static String CREATE_INDEX_PRODUCT_WAREHOUSES_CODE_COMPANY_PRODUCT = "CREATE INDEX product_warehouses_code_company_product_index ON "
            + getTableProductWarehouses()
            + " (" + getKeyCompanyId() + ", " + getKeyProductReference() + ", " + getKeyWarehouseCode() + ");";


    public static String getCreateIndexProductWarehousesCodeCompanyProduct() {
        return CREATE_INDEX_PRODUCT_WAREHOUSES_CODE_COMPANY_PRODUCT;
    }

    /**
     * Quotes any value as an SQL string literal with embedded single quotes doubled, so a
     * reference like O'Brien becomes 'O''Brien'. A null argument becomes the four-letter literal
     * 'null' through String.valueOf, so it never matches a SQL NULL.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Guards the one place where a caller's text goes into the SQL unquoted: only the five
     * arithmetic symbols pass, after trimming. For example " - " returns "-", while null is turned
     * into "" and, like "x" or "--", throws IllegalArgumentException.
     */
    private static String arithmeticOperator(String option) {
        String operator = option == null ? "" : option.trim();
        switch (operator) {
            case "+":
            case "-":
            case "*":
            case "/":
            case "%":
                return operator;
            default:
                throw new IllegalArgumentException("Unsupported stock operator: " + option);
        }
    }

    /**
     * Stages rows in the temporary table, not the final one; saveProductWarehousesInFinalTable
     * must run afterwards for the data to become visible to the readers. Each element must be a
     * JSON object with all four keys, or getString/getDouble throws. The return value is whatever
     * the last insert call produced, and it stays 0 for an empty array.
     */
    public long createNewProductWarehouses(JSONArray productWarehouses) {
        long inserted_id = 0;
        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // All inserts share one transaction. It is marked successful only after the loop
            // finishes, so a failure on any element ends the transaction without that mark.
            dataBaseManager.beginTransaction();
            try {
                for (int i = 0; i < productWarehouses.length(); i++) {

                    JSONObject _productWarehouses = (JSONObject) productWarehouses.get(i);

                    ContentValues values = new ContentValues();

                    values.put(getKeyCompanyId(), _productWarehouses.getString(getKeyCompanyId()));
                    values.put(getKeyProductReference(), _productWarehouses.getString(getKeyProductReference()));
                    values.put(getKeyWarehouseCode(), _productWarehouses.getString(getKeyWarehouseCode()));
                    values.put(getKeyProductInStock(), _productWarehouses.getDouble(getKeyProductInStock()));

                    // Overwritten on every pass, so only the result of the final row survives.
                    inserted_id = dataBaseManager.insert(getTableProductWarehousesTemporary(), null, values);
                }
                dataBaseManager.setTransactionSuccessful();
            } finally {
                dataBaseManager.endTransaction();
            }

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Looks up one row for the device's catalog company. If no row matches, the controller comes
     * back with none of its fields set, so callers cannot tell "not found" from an error by the
     * return value alone.
     */
    public ProductWarehousesController get(String productReference, String WarehouseCode) {

        ProductWarehousesController productWarehouses = new ProductWarehousesController();

        try {

            // TRIM on both sides lets padded values match, so stored " P1 " and argument "P1" are
            // treated as equal.
            String SQLQuery = "SELECT * FROM " + getTableProductWarehouses() + " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCatalogCode()) + ") AND TRIM(" + getKeyProductReference() + ") = TRIM(" + sqlLiteral(productReference) + ") AND TRIM(" + getKeyWarehouseCode() + ") = TRIM(" + sqlLiteral(WarehouseCode) + ")";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // Only the first matching row is read; any duplicates for the same company, product
            // and warehouse are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                productWarehouses.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                productWarehouses.setProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                productWarehouses.setWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                productWarehouses.setInStock(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductInStock()));
            }

            if (null != cursor) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return productWarehouses;
    }

    /**
     * Lists every warehouse that holds the product, for the product's own company rather than the
     * device setting. The inner join drops stock rows whose warehouse code has no entry in the
     * warehouse table for that company. Unlike the product lookup, the join compares raw untrimmed
     * values, so padding differences make a row disappear.
     */
    public ArrayList<ProductWarehousesController> get(ProductsController product) {

        ArrayList<ProductWarehousesController> productWarehouses = new ArrayList<>();

        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            String SQLQuery =
                    "SELECT pw.*, w." + WarehousesModel.getKeyWarehouseName() +
                            " FROM " + getTableProductWarehouses() + " pw" +
                            " INNER JOIN " + WarehousesModel.getTableWarehouse() + " w" +
                            " ON w." + getKeyCompanyId() + " = pw." + getKeyCompanyId() +
                            " AND w." + getKeyWarehouseCode() + " = pw." + getKeyWarehouseCode() +
                            " WHERE TRIM(pw." + getKeyCompanyId() + ") = TRIM(" + sqlLiteral(product.getProductCompanyID()) + ")" +
                            " AND TRIM(pw." + getKeyProductReference() + ") = TRIM(" + sqlLiteral(product.getProductReference()) + ")" +
                            " ORDER BY pw." + getKeyWarehouseCode() + " ASC;";
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // An empty cursor skips the loop and yields an empty list, and so does any exception
            // thrown before the first add.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ProductWarehousesController productWarehouse = new ProductWarehousesController();
                    productWarehouse.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    productWarehouse.setProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    productWarehouse.setWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                    productWarehouse.setInStock(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductInStock()));
                    productWarehouse.setWarehouseName(ADGCursorGetString.getStringByColumnName(cursor, WarehousesModel.getKeyWarehouseName()));
                    // The unit comes from the product argument, not from the database, so every
                    // row in the list carries the same unit.
                    productWarehouse.setUnitId(product.getProductUnitID());
                    productWarehouse.setUnitName(product.getProductUnitName());

                    productWarehouses.add(productWarehouse);

                    cursor.moveToNext();
                }
            }
            if (null != cursor) {
                cursor.close();
            }

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return productWarehouses;
    }

    /**
     * Same query as the product variant, but it takes the company and product from an order line.
     * It sets no unit id or name, because the order line supplies neither.
     */
    public ArrayList<ProductWarehousesController> get(DetailsOfTheOrderController detail) {

        ArrayList<ProductWarehousesController> productWarehouses = new ArrayList<>();

        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            String SQLQuery =
                    "SELECT pw.*, w." + WarehousesModel.getKeyWarehouseName() + " FROM " + getTableProductWarehouses() + " pw" +
                            " INNER JOIN " + WarehousesModel.getTableWarehouse() + " w" +
                            " ON w." + getKeyCompanyId() + " = pw." + getKeyCompanyId() +
                            " AND w." + getKeyWarehouseCode() + " = pw." + getKeyWarehouseCode() +
                            " WHERE TRIM(pw." + getKeyCompanyId() + ") = TRIM(" + sqlLiteral(detail.getOrderItemCompanyID()) + ")" +
                            " AND TRIM(pw." + getKeyProductReference() + ") = TRIM(" + sqlLiteral(detail.getOrderItemProductReference()) + ")" +
                            " ORDER BY pw." + getKeyWarehouseCode() + " ASC;";
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    ProductWarehousesController productWarehouse = new ProductWarehousesController();
                    productWarehouse.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    productWarehouse.setProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    productWarehouse.setWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                    productWarehouse.setInStock(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductInStock()));
                    productWarehouse.setWarehouseName(ADGCursorGetString.getStringByColumnName(cursor, WarehousesModel.getKeyWarehouseName()));

                    productWarehouses.add(productWarehouse);

                    cursor.moveToNext();
                }
            }
            if (null != cursor) {
                cursor.close();
            }

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return productWarehouses;
    }
    /**
     * Narrows the product query to a single warehouse code, trimmed like the other filters. The
     * result has at most one row per matching stock row, but it is still returned as a list; the
     * ORDER BY has no effect when a single code is requested.
     */
    public ArrayList<ProductWarehousesController> getByWarehouse(ProductsController product, String warehouse_code) {

        ArrayList<ProductWarehousesController> productWarehouses = new ArrayList<>();

        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            String SQLQuery =
                    "SELECT pw.*, w." + WarehousesModel.getKeyWarehouseName() + " FROM " + getTableProductWarehouses() + " pw" +
                            " INNER JOIN " + WarehousesModel.getTableWarehouse() + " w" +
                            " ON w." + getKeyCompanyId() + " = pw." + getKeyCompanyId() +
                            " AND w." + getKeyWarehouseCode() + " = pw." + getKeyWarehouseCode() +
                            " WHERE TRIM(pw." + getKeyCompanyId() + ") = TRIM(" + sqlLiteral(product.getProductCompanyID()) + ")" +
                            " AND TRIM(pw." + getKeyProductReference() + ") = TRIM(" + sqlLiteral(product.getProductReference()) + ")" +
                            " AND TRIM(pw." + getKeyWarehouseCode() + ") = TRIM(" + sqlLiteral(warehouse_code) + ")" +
                            " ORDER BY pw." + getKeyWarehouseCode() + " ASC;";
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ProductWarehousesController productWarehouse = new ProductWarehousesController();
                    productWarehouse.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    productWarehouse.setProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    productWarehouse.setWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                    productWarehouse.setInStock(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductInStock()));
                    productWarehouse.setWarehouseName(ADGCursorGetString.getStringByColumnName(cursor, WarehousesModel.getKeyWarehouseName()));
                    productWarehouse.setUnitId(product.getProductUnitID());
                    productWarehouse.setUnitName(product.getProductUnitName());

                    productWarehouses.add(productWarehouse);

                    cursor.moveToNext();
                }
            }
            if (null != cursor) {
                cursor.close();
            }

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return productWarehouses;
    }

    /**
     * Restricts the product's warehouses to those assigned to the given seller through the
     * users-warehouses table. Only warehouses with stock strictly above zero are kept, so zero or
     * negative balances are left out.
     */
    public ArrayList<ProductWarehousesController> get(ProductsController product, String seller_code) {

        ArrayList<ProductWarehousesController> productWarehouses = new ArrayList<>();

        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            String SQLQuery =
                    "SELECT pw.*, w." + WarehousesModel.getKeyWarehouseName() + " FROM " + getTableProductWarehouses() + " pw" +
                            " INNER JOIN " + WarehousesModel.getTableWarehouse() + " w" +
                            " ON w." + getKeyCompanyId() + " = pw." + getKeyCompanyId() +
                            " AND w." + getKeyWarehouseCode() + " = pw." + getKeyWarehouseCode() +
                            " INNER JOIN " + UsersWarehousesModel.getTableUsersWarehouses() + " uw" +
                            " ON uw." + getKeyCompanyId() + " = w." + getKeyCompanyId() +
                            " AND uw." + getKeyWarehouseCode() + " = w." + getKeyWarehouseCode() +
                            " WHERE TRIM(pw." + getKeyCompanyId() + ") = TRIM(" + sqlLiteral(product.getProductCompanyID()) + ")" +
                            " AND TRIM(pw." + getKeyProductReference() + ") = TRIM(" + sqlLiteral(product.getProductReference()) + ")" +
                            " AND uw." + getKeySellerCode() + " = " + sqlLiteral(seller_code) +
                            " AND pw." + getKeyProductInStock() + " > 0"+
                            " ORDER BY pw." + getKeyWarehouseCode() + " ASC;";
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ProductWarehousesController productWarehouse = new ProductWarehousesController();
                    productWarehouse.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    productWarehouse.setProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    productWarehouse.setWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                    productWarehouse.setInStock(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductInStock()));
                    productWarehouse.setWarehouseName(ADGCursorGetString.getStringByColumnName(cursor, WarehousesModel.getKeyWarehouseName()));
                    productWarehouse.setUnitId(product.getProductUnitID());
                    productWarehouse.setUnitName(product.getProductUnitName());

                    productWarehouses.add(productWarehouse);

                    cursor.moveToNext();
                }
            }
            if (null != cursor) {
                cursor.close();
            }

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return productWarehouses;
    }

    /**
     * Builds the stock list for the warehouse a user bills from, with product names joined in. The
     * user is looked up by company code, while the rows are filtered by catalog code. The lookup
     * runs before the try block, so an exception thrown inside it reaches the caller instead of
     * the error handler.
     */
    public ArrayList<ProductWarehousesController> getInventoryList(String userName) {

        UsersCompaniesModel userCompanyModel = new UsersCompaniesModel(getActivity());
        UsersCompaniesController userCompany = userCompanyModel.getUsersCompanies(deviceSettings.getDeviceSettingCompanyCode(), userName);

        ArrayList<ProductWarehousesController> productWarehousesList = new ArrayList<>();

        try {
            String SQLQuery = "SELECT pw.*, p." + ProductsModel.getKeyProductName() + " FROM " + getTableProductWarehouses() + " pw" +
                    " INNER JOIN " + ProductsModel.getTableProducts() + " p" +
                    " ON (pw." + getKeyCompanyId() + " = p." + getKeyCompanyId() +
                    " AND pw." + getKeyProductReference() + " = p." + getKeyProductReference() + ")" +
                    " WHERE TRIM(pw." + getKeyCompanyId() + ") = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCatalogCode()) + ")" +
                    " AND TRIM(pw." + getKeyWarehouseCode() + ") = TRIM(" + sqlLiteral(userCompany.getWarehouseBillingCode()) + ")";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // The do-while reads the row that moveToFirst already positioned on, then stops when
            // moveToNext returns false at the end.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ProductWarehousesController productWarehouses = new ProductWarehousesController();

                    productWarehouses.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    productWarehouses.setProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    productWarehouses.setProductName(ADGCursorGetString.getStringByColumnName(cursor, ProductsModel.getKeyProductName()));
                    productWarehouses.setWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                    productWarehouses.setInStock(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductInStock()));

                    productWarehousesList.add(productWarehouses);
                } while (cursor.moveToNext());
            }

            if (null != cursor) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return productWarehousesList;
    }

    /**
     * Replaces the whole final table with the staged rows. The delete and the insert are separate
     * statements with no transaction around them, so a failure between them leaves the final table
     * empty. The temporary table is not cleared here, so calling this twice copies the same staged
     * data again.
     */
    public void saveProductWarehousesInFinalTable() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Passing null as the where clause deletes every row, for every company.
            dataBaseManager.delete(getTableProductWarehouses(), null, null);
            String _SQL = "INSERT INTO " + getTableProductWarehouses() + " SELECT * FROM " + getTableProductWarehousesTemporary();
            dataBaseManager.execSQL(_SQL);
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

    }

    /**
     * Despite the name, this empties only the temporary staging table; the final table keeps its
     * data until saveProductWarehousesInFinalTable replaces it. Calling it before a fresh load
     * keeps the rows of an earlier load from being copied again.
     */
    public void deleteAllProductWarehouses() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(getTableProductWarehousesTemporary(), null, null);
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }

    /**
     * Applies stock = stock <option> quantity to the product in the user's billing warehouse for
     * the device's catalog company. For example, stock 10 with option "-" and quantity 3 becomes
     * 7, and with "*" and 2 becomes 20. Every matching row is changed, so duplicate rows for that
     * key all receive the same change. If no row matches, nothing is inserted.
     */
    public void updateStock(String product_reference, double quantity, String user_name, String option) {
        DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
        try {
            UsersCompaniesModel userCompanyModel = new UsersCompaniesModel(getActivity());
            UsersCompaniesController userCompany = userCompanyModel.getUsersCompanies(deviceSettings.getDeviceSettingCompanyCode(), user_name);

            // option is the arithmetic operator applied between the current stock and quantity
            String _SQL = "UPDATE " + getTableProductWarehouses() +
                    " SET " + getKeyProductInStock() + " = " + getKeyProductInStock() + " " + arithmeticOperator(option) + " " + quantity +
                    " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCatalogCode()) + ")" +
                    " AND TRIM(" + getKeyWarehouseCode() + ") =  TRIM(" + sqlLiteral(userCompany.getWarehouseBillingCode()) + ")" +
                    " AND TRIM(" + getKeyProductReference() + ") = TRIM(" + sqlLiteral(product_reference) + ")";

            // An invalid option throws from arithmeticOperator while the string is being built, so
            // no statement is run and the error goes to the shared handler.
            dataBaseManager.execSQL(_SQL);

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }

}
