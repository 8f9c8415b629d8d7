/*
 * Stores and reads rows that link a deal id to customer codes for one company, in a three-column
 * SQLite table whose CREATE statement is exposed for table setup. Rows arrive as a JSON array and
 * are inserted one at a time. Reads and the bulk delete are limited to the company code held by
 * the injected device settings. Database and JSON failures are caught inside each method, reported
 * through showingErrorMessage or a log entry plus HandleTryCatchException, and turned into default
 * results.
 */
package com.pelranix.sdmv2.models.inventoryAndBilling;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.OffersCustomersController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersCustomersModel extends CommonModel {

    /**
     * Supplies the company code used by getOffersCustomers and deleteAllOffersCustomers;
     * deleteAllOffersCustomers does nothing when it is null.
     */
    private final DeviceSettingsController deviceSettings;
    /**
     * Table name shared by the CREATE statement and every insert, query and delete in this class.
     */
    private static final String TABLE_OFFERS_CUSTOMER = "table_offers_customer";

    /* CreateTableOffersCustomer */
    private static final String CREATE_TABLE_OFFERS_CUSTOMER = "CREATE TABLE " + getTableOffersCustomer() +
            "(" + getKeyCompanyId() + " TEXT," +
                  getKeyDealId() + " INTEGER," +
                  getKeyCustomerCode() + " TEXT)";

    public OffersCustomersModel(Activity activity, DeviceSettingsController deviceSettings){
        super(activity);
        this.deviceSettings = deviceSettings;
    }

    /* GET Values */
    public static String getTableOffersCustomer() {
        return TABLE_OFFERS_CUSTOMER;
    }

    /* GET CreatingTableOffersCustomer */
    public static String getCreateTableOffersCustomer(){
        return CREATE_TABLE_OFFERS_CUSTOMER;
    }

    /* Create */
    public long createNewOffersCustomers(JSONArray OffersCustomers){
        // Holds the row id of the most recent successful insert. The result is 0 for an empty
        // array and otherwise reflects only the last row that went in; it is not a count.
        long inserted_id = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Each element must carry company id, deal id and customer code. A missing key or a
            // non-numeric deal id throws JSONException, which ends the loop but keeps the rows
            // already inserted.
            for (int i = 0; i < OffersCustomers.length(); i++) {
                JSONObject _offersCustomers = (JSONObject) OffersCustomers.get(i);

                ContentValues values = new ContentValues();
                values.put(getKeyCompanyId(), _offersCustomers.getString(getKeyCompanyId()));
                values.put(getKeyDealId(), _offersCustomers.getInt(getKeyDealId()));
                values.put(getKeyCustomerCode(), _offersCustomers.getString(getKeyCustomerCode()));
                // A failed insert is logged and skipped, so the remaining elements are still
                // tried.
                try {
                    inserted_id = dataBaseManager.insert(getTableOffersCustomer(),  null, values);
                } catch (SQLException ex) {
                    Log.e("TAG", ex.getMessage());
                    new HandleTryCatchException(getActivity(),getActivity(), ex);
                }
            }
        }catch (JSONException ex){
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(), ex);
        }
        return inserted_id;
    }

    /* Consult */
    public ArrayList<OffersCustomersController> getOffersCustomers(int deal_id){

        ArrayList<OffersCustomersController> ListOffersCustomers = new ArrayList<OffersCustomersController>();

        try {
            // Company codes are compared after trimming both sides, so stored codes with
            // surrounding spaces still match; deal_id is concatenated as a bare number.
            String SQLQuery = "SELECT * FROM " + getTableOffersCustomer() +
                    " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCode() + "') " +
                    " AND " + getKeyDealId() + " = " + deal_id + ";";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            final Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // moveToFirst is false for an empty result, leaving the list empty; otherwise each row
            // adds one controller.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    OffersCustomersController offersCustomers = new OffersCustomersController();
                    offersCustomers.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    offersCustomers.setDealID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                    offersCustomers.setCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    ListOffersCustomers.add(offersCustomers);
                } while (cursor.moveToNext() );
            }

            if(cursor != null){
                cursor.close();
            }

        } catch (SQLException ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(), ex);
        }

        return ListOffersCustomers;
    }

    /* Delete */
    public void deleteAllOffersCustomers() {
        try {
            if(deviceSettings != null){
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                // Unlike the query above, this match on company id is exact with no TRIM, and rows
                // of other companies are kept.
                dataBaseManager.delete(getTableOffersCustomer(), getKeyCompanyId() + " = ?", new String[]{deviceSettings.getDeviceSettingCompanyCode()});
            }
        } catch (SQLException ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(), ex);
        }
    }
}
