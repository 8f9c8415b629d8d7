/*
 * Stores customer discounts as header rows and day-range detail rows in two tables that share
 * discount_id. create and createDetails each empty their table and then insert every element of a
 * JSON array, so each call replaces that whole table. get reads one header by id and attaches its
 * details through getDetails, and returns null when no header matches. All access goes through the
 * activity and database handler from CommonModel.
 */
package com.pelranix.sdmv2.models.receivables;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.CustomerDiscount;
import com.pelranix.sdmv2.controllers.CustomerDiscountDetails;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDiscountModel extends CommonModel {

    //<editor-fold desc="Constructor">
    public CustomerDiscountModel(Activity activity){
        super(activity);
    }
    //</editor-fold>

    //<editor-fold desc="SETTER´s and GETTER´s">
    private static final String TABLE_CUSTOMER_DISCOUNT = "table_customer_discount";
    public static String getTableCustomerDiscount(){ return TABLE_CUSTOMER_DISCOUNT; }

    private static final String TABLE_CUSTOMER_DISCOUNT_DETAILS = "table_customer_discount_details";
    public static String getTableCustomerDiscountDetails(){ return TABLE_CUSTOMER_DISCOUNT_DETAILS; }

    private static final String KEY_DISCOUNT_ID = "discount_id";
    public static String getKeyDiscountId(){ return KEY_DISCOUNT_ID; }

    private static final String KEY_DISCOUNT_NAME = "discount_name";
    public static String getKeyDiscountName(){ return KEY_DISCOUNT_NAME; }

    private static final String KEY_FROM_DAYS = "from_days";
    public static String getKeyFromDays(){ return KEY_FROM_DAYS; }

    private static final String KEY_TO_DAYS = "to_days";
    public static String getKeyToDays(){ return KEY_TO_DAYS; }

    private static final String KEY_DISCOUNT_PERCENT = "discount_percent";
    public static String getKeyDiscountPercent(){ return KEY_DISCOUNT_PERCENT; }
    //</editor-fold>

    //<editor-fold desc="SQL´s">
    public static String getCreateTableCustomerDiscount(){
        return CREATE_TABLE_CUSTOMER_DISCOUNT;
    }

    private static final String CREATE_TABLE_CUSTOMER_DISCOUNT = "CREATE TABLE "
            + getTableCustomerDiscount() + "("
            + getKeyDiscountId() + " INTEGER,"
            + getKeyDiscountName() + " TEXT" + ")";

    public static String getCreateTableCustomerDiscountDetails(){
        return CREATE_TABLE_CUSTOMER_DISCOUNT_DETAILS;
    }

    private static final String CREATE_TABLE_CUSTOMER_DISCOUNT_DETAILS = "CREATE TABLE "
            + getTableCustomerDiscountDetails() + "("
            + getKeyDiscountId() + " INTEGER,"
            + getKeyFromDays() + " INTEGER,"
            + getKeyToDays() + " INTEGER,"
            + getKeyDiscountPercent() + " REAL" + ")";
    //</editor-fold>

    //<editor-fold desc="Queries">
    public long create(JSONArray customer_discounts){
        // Holds the result of the last header insert, and stays 0 when the array is empty.
        long response = 0;

        try{

            // delete catches its own SQLException, so the inserts below still run even if clearing
            // failed.
            delete();

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            for (int i = 0; i < customer_discounts.length(); i++) {
                // A JSONException stops at this element. The old rows are already deleted, so the
                // table keeps only the headers inserted before the bad one.
                JSONObject _customerDiscount = (JSONObject) customer_discounts.get(i);

                ContentValues values = new ContentValues();

                values.put(getKeyDiscountId(),_customerDiscount.getInt(getKeyDiscountId()));
                values.put(getKeyDiscountName(),_customerDiscount.getString(getKeyDiscountName()));

                // A failed insert is reported, and the loop continues with the next discount.
                try{
                    response = dataBaseManager.insert(getTableCustomerDiscount(), null, values);
                } catch (SQLException e){
                    showingErrorMessage(e.getMessage());
                }
            }

        } catch (JSONException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(), e);
        }
        return response;
    }

    public long createDetails(JSONArray customer_discount_details){
        long response = 0;

        try{

            // Detail rows are cleared separately from headers. Refreshing one table leaves the
            // other as it was.
            deleteDetails();

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            for (int i = 0; i < customer_discount_details.length(); i++) {
                JSONObject _customerDiscountDetails = (JSONObject) customer_discount_details.get(i);

                ContentValues values = new ContentValues();

                // Each detail row carries its header's discount_id. For example, discount 3 might
                // have one row for 0 to 30 days at 5.0 and another for 31 to 60 days at 2.5.
                values.put(getKeyDiscountId(),_customerDiscountDetails.getInt(getKeyDiscountId()));
                values.put(getKeyFromDays(),_customerDiscountDetails.getInt(getKeyFromDays()));
                values.put(getKeyToDays(),_customerDiscountDetails.getInt(getKeyToDays()));
                // The percent is read with getDouble and stored in the REAL column, so fractional
                // values such as 2.5 are kept.
                values.put(getKeyDiscountPercent(),_customerDiscountDetails.getDouble(getKeyDiscountPercent()));

                try{
                    response = dataBaseManager.insert(getTableCustomerDiscountDetails(), null, values);
                } catch (SQLException e){
                    showingErrorMessage(e.getMessage());
                }
            }

        } catch (JSONException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(), e);
        }
        return response;
    }

    /**
     * Private because it is used only by create, which refills the table right after clearing it.
     */
    private void delete(){
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(getTableCustomerDiscount(), null, null);
        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(), e);
        }
    }

    private void deleteDetails(){
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(getTableCustomerDiscountDetails(), null, null);
        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(), e);
        }
    }

    /**
     * Returns null, not an empty object, when no header matches or the query fails. Callers must
     * check for null.
     */
    public CustomerDiscount get(int discount_id){
        CustomerDiscount customerDiscount = null;

        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.query(getTableCustomerDiscount(),null,getKeyDiscountId()+" = ?",
                    new String[]{String.valueOf(discount_id)});

            if(cursor != null && cursor.moveToFirst()) {
                customerDiscount = new CustomerDiscount();

                customerDiscount.setDiscount_id(ADGCursorGetInt.getIntByColumnName(cursor,getKeyDiscountId()));
                customerDiscount.setDiscount_name(ADGCursorGetString.getStringByColumnName(cursor, getKeyDiscountName()));

                // Details are loaded by a second query using the id just read from the row, while
                // the header cursor is still open.
                customerDiscount.setCustomerDiscountDetails(getDetails(customerDiscount.getDiscount_id()));
            }

            if(cursor != null) cursor.close();
        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(), e);
        }

        return customerDiscount;
    }

    /**
     * Returns an empty list when the id has no details or the query fails. With the example above,
     * discount 3 yields two entries.
     */
    public ArrayList<CustomerDiscountDetails> getDetails(int discount_id) {

        ArrayList<CustomerDiscountDetails> customerDiscountDetailsArrayList = new ArrayList<>();

        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Unlike get, this query passes the to_days column name as an extra argument to
            // DatabaseManager.query.
            Cursor cursor = dataBaseManager.query(getTableCustomerDiscountDetails(),null,getKeyDiscountId()+" = ?",
                    new String[]{String.valueOf(discount_id)},getKeyToDays());

            if(cursor != null && cursor.moveToFirst()) {
                // do-while reads the row that moveToFirst positioned before advancing, so no
                // detail row is skipped.
                do{
                    CustomerDiscountDetails customerDiscountDetails = new CustomerDiscountDetails();

                    customerDiscountDetails.setDiscount_id(ADGCursorGetInt.getIntByColumnName(cursor,getKeyDiscountId()));
                    customerDiscountDetails.setFrom_days(ADGCursorGetInt.getIntByColumnName(cursor, getKeyFromDays()));
                    customerDiscountDetails.setTo_days(ADGCursorGetInt.getIntByColumnName(cursor, getKeyToDays()));
                    customerDiscountDetails.setDiscount_percent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyDiscountPercent()));

                    customerDiscountDetailsArrayList.add(customerDiscountDetails);

                } while (cursor.moveToNext());
            }

            if(cursor != null) cursor.close();
        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(), e);
        }

        return customerDiscountDetailsArrayList;
    }

    //</editor-fold>
}
