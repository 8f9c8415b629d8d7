/*
 * Keeps the line items of deals in the local SQLite table named here, built through the same
 * DatabaseManager wrapper in every method. JSON arrays go in through create, which writes one row
 * per element and reports the last row id through the inherited inserted_id field. get reads back
 * the lines of one deal for one company, joined with the deal header, products, units and
 * warehouses, as DetailsDealsController objects. delete removes lines by company and deal id. Each
 * method reports database errors through showingErrorMessage and HandleTryCatchException, then
 * returns normally.
 */
package com.pelranix.sdmv2.models.inventoryAndBilling;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DetailsDealsController;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsDeals extends CommonModel {
    private static final String TABLE_DETAILS_DEALS = "table_details_deals";
    private static final String KEY_DETAILS_DEALS_QUANTITY = "detail_deal_quantity";
    private static final String KEY_DETAILS_DEALS_PRICE = "detail_deal_price";

    /**
     * The table has no primary key or unique constraint, so the same company, deal and product can
     * be stored more than once. Quantity and price are REAL columns, so fractional quantities are
     * kept.
     */
    private static final String CREATE_TABLE_DETAILS_DEALS = "CREATE TABLE " + getTableDetailsDeals() + "("
            + getKeyCompanyId() + " TEXT," + getKeyDealId() + " INTEGER," + getKeyProductReference() + " TEXT,"
            + getKeyDetailsDealsQuantity() + " REAL," + getKeyDetailsDealsPrice() + " REAL," + getKeyUnitId()
            + " INTEGER," + getKeyWarehouseCode() + " TEXT)";

    //region Get Statics Variables
    public static String getTableDetailsDeals() {
        return TABLE_DETAILS_DEALS;
    }

    public static String getKeyDetailsDealsQuantity() {
        return KEY_DETAILS_DEALS_QUANTITY;
    }

    public static String getKeyDetailsDealsPrice() {
        return KEY_DETAILS_DEALS_PRICE;
    }

    public static String getCreateTableDetailsDeals() {
        return CREATE_TABLE_DETAILS_DEALS;
    }
    //endregion

    //region Constructor
    public DetailsDeals(Activity activity) {
        super(activity);
    }
    //endregion

    //region   ...Insert, Delete, Select method for DetailsDeals  Table......
    long create(JSONArray detailsDeals) {
        // Reset so an empty array returns 0. If an element fails partway through, the result is
        // the id of the last row inserted before the failure. Earlier rows stay inserted because
        // no transaction wraps the loop.
        inserted_id = 0;
        try {
            int length = detailsDeals.length();
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            for (int i = 0; i < length; i++) {
                // The cast throws if the element is not an object. Any missing key makes
                // getString, getInt or getDouble throw JSONException. The broad catch below
                // handles both, and the loop stops at that element.
                JSONObject _detailDeals = (JSONObject) detailsDeals.get(i);
                ContentValues values = new ContentValues();

                values.put(getKeyCompanyId(), _detailDeals.getString(getKeyCompanyId()));
                values.put(getKeyDealId(), _detailDeals.getInt(getKeyDealId()));
                values.put(getKeyProductReference(), _detailDeals.getString(getKeyProductReference()));
                values.put(getKeyDetailsDealsQuantity(), _detailDeals.getDouble(getKeyDetailsDealsQuantity()));
                values.put(getKeyDetailsDealsPrice(), _detailDeals.getDouble(getKeyDetailsDealsPrice()));
                values.put(getKeyUnitId(), _detailDeals.getInt(getKeyUnitId()));
                values.put(getKeyWarehouseCode(), _detailDeals.getString(getKeyWarehouseCode()));
                // Each pass overwrites inserted_id. For an array of three lines, the caller gets
                // only the third row's id.
                inserted_id = dataBaseManager.insert(getTableDetailsDeals(), null, values);
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * _DetailID is compared with the deal id column, so it selects every line of one deal rather
     * than a single detail row.
     */
    public ArrayList<DetailsDealsController> get(int _DetailID, String company_code) {
        ArrayList<DetailsDealsController> ListDetailDeals = new ArrayList<DetailsDealsController>();

        try {
            // Escape single quotes so the company code cannot break out of the SQL literal
            String escapedCompanyCode = company_code == null ? null : company_code.replace("'", "''");
            // Products are joined twice. p matches the header's product reference and p2 matches
            // the line's own product. Only p2's name is given a distinct alias, hd_product_name.
            // The inner joins drop lines whose header or product row is absent. The left joins
            // keep lines without a unit or warehouse, which leaves those names null.
            String SQLQuery = "SELECT dd.*, p. " + ProductsModel.getKeyProductName() + ", p2." + ProductsModel.getKeyProductName()
                    + " AS hd_product_name, u." + UnitsModel.getKeyUnitName()
                    + ", w." + WarehousesModel.getKeyWarehouseName()
                    + " FROM " + DetailsDeals.getTableDetailsDeals() + " dd "
                    + " INNER JOIN " + HeaderDealsModel.getTableHeaderDeals() + " hd ON(dd." + DetailsDeals.getKeyCompanyId() + " = hd."
                    + getKeyCompanyId() + " AND dd." + DetailsDeals.getKeyDealId() + " = hd."
                    + getKeyDealId() + ")"
                    + " INNER JOIN " + ProductsModel.getTableProducts() + " p ON(hd." + getKeyCompanyId() + " = p."
                    + getKeyCompanyId() + " AND hd." + getKeyProductReference() + " = p."
                    + getKeyProductReference() + ")"
                    + " INNER JOIN " + ProductsModel.getTableProducts() + " p2 ON(dd." + DetailsDeals.getKeyCompanyId() + " = p2."
                    + getKeyCompanyId() + " AND dd." + DetailsDeals.getKeyProductReference() + " = p2."
                    + getKeyProductReference() + ")"
                    + " LEFT JOIN " + UnitsModel.getTableUnits() + " u ON(dd." + DetailsDeals.getKeyUnitId() + " = u."
                    + getKeyUnitId() + ")"
                    + " LEFT JOIN " + WarehousesModel.getTableWarehouse() + " w ON(dd." + DetailsDeals.getKeyCompanyId() + " = w."
                    + getKeyCompanyId() + " AND dd." + DetailsDeals.getKeyWarehouseCode() + " = w."
                    + getKeyWarehouseCode() + ")"
                    + " WHERE TRIM(dd." + DetailsDeals.getKeyCompanyId() + ") = TRIM('" + escapedCompanyCode + "')"
                    + " AND dd." + DetailsDeals.getKeyDealId() + " = " + _DetailID;

            // Both sides of the company comparison are trimmed, so stored codes with padding
            // spaces still match. A null company_code is concatenated as the text null inside the
            // quotes.
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            // A query with no rows skips this block and returns the empty list.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                  /* ROWS */
                while (!cursor.isAfterLast()) {
                    DetailsDealsController detailDeals = new DetailsDealsController();

                    detailDeals.setDetailsDealsCompanyID(ADGCursorGetString.getStringByColumnName(cursor, DetailsDeals.getKeyCompanyId()));
                    detailDeals.setDetailsDealsID(ADGCursorGetInt.getIntByColumnName(cursor, DetailsDeals.getKeyDealId()));
                    detailDeals.setDetailsDealsProductReference(ADGCursorGetString.getStringByColumnName(cursor, DetailsDeals.getKeyProductReference()));
                    // The hd_product_name alias reads the name of the line's own product, taken
                    // from the p2 join.
                    detailDeals.setDetailsDealsProductName(ADGCursorGetString.getStringByColumnName(cursor, "hd_product_name"));
                    detailDeals.setDetailsDealsProductQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, DetailsDeals.getKeyDetailsDealsQuantity()));
                    detailDeals.setDetailsDealsProductPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, DetailsDeals.getKeyDetailsDealsPrice()));
                    detailDeals.setDetailsDealsUnitID(ADGCursorGetInt.getIntByColumnName(cursor, DetailsDeals.getKeyUnitId()));
                    detailDeals.setDetailsDealsUnitName(ADGCursorGetString.getStringByColumnName(cursor, UnitsModel.getKeyUnitName()));
                    detailDeals.setDetailsDealsWareHouseCode(ADGCursorGetString.getStringByColumnName(cursor, DetailsDeals.getKeyWarehouseCode()));
                    detailDeals.setDetailsDealsWareHouseName(ADGCursorGetString.getStringByColumnName(cursor, WarehousesModel.getKeyWarehouseName()));

                    ListDetailDeals.add(detailDeals);
                    // Every column is read by name, which is why the unit and warehouse names are
                    // looked up by their model keys.
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return ListDetailDeals;
    }

    /**
     * The condition contains only company and deal id, so every line of that deal is removed, not
     * just the line that was passed in.
     */
    void delete(DetailsDealsController detailDeals) {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Values are bound to the ? placeholders, with the integer deal id passed as its
            // decimal string.
            dataBaseManager.delete(DetailsDeals.getTableDetailsDeals(), DetailsDeals.getKeyCompanyId() + " = ? AND "
                    + DetailsDeals.getKeyDealId() + " = ?", new String[]{detailDeals.getDetailsDealsCompanyID(),
                    Integer.toString(detailDeals.getDetailsDealsID())});
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }
    //endregion
}
