/*
 * Stores a seller's location fix in local storage and, when that insert succeeds, posts it to the
 * configured host. saveLocation writes the coordinates and a timestamp onto the shared
 * Repository._Seller object, inserts it through SellersModel, and then hands a runnable to
 * Connectivity.isNetworkAvailable. When that runnable runs, it builds a form-encoded Volley POST.
 * The request uses the host record for the URL and API key, the session variables for credentials,
 * the JSON produced by Sending, and customer codes taken from the temporary order and invoice
 * headers. Every step reads the activity from Repository._Activity.
 */
package com.pelranix.sdmv2.repositories.location;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtils {

    public void saveLocation(Location location){

        if (location != null) {

            // This is the shared repository object, not a copy, so the new coordinates and time
            // are visible to any other code using Repository._Seller.
            SellersController seller = Repository._Seller;
            seller.setLongitude(location.getLongitude());
            seller.setLatitude(location.getLatitude());
            seller.setSellerLocationDateTime(DateTime.getDateTime24());

            SellersModel sellersModel = new SellersModel(Repository._Activity.get(), Repository._DeviceSetting);
            // The upload happens only when the insert returns a positive value. A zero or negative
            // result stops the chain here.
            if (sellersModel.createSellerLocation(seller) > 0) {

                sendToWebservices(seller);
            }
        }
    }

    private void sendToWebservices(SellersController seller) {

        // The upload is wrapped in a runnable so that Connectivity decides whether and when it
        // runs.
        Runnable runnableConnectivity = () -> sendLocationToWebService(seller);
        Connectivity.isNetworkAvailable(Repository._Activity.get(), false, runnableConnectivity);
    }

    private void sendLocationToWebService(SellersController seller) {

        HostsModel hostsModel = new HostsModel(Repository._Activity.get());
        HostsController host = hostsModel.getHost();
        // The JSON is built now, so the request body carries this snapshot even if the seller
        // object changes before Volley sends it.
        String data = Sending(seller);

        // If no host is configured, the method ends without sending anything or reporting it.
        if (hostsModel.existsHosts(Repository._Activity.get())) {

            // The path is appended to the host ID, so a host ID of X gives
            // X/sellers/saveLocations/.
            String url_path = host.getHostID() + "/sellers/saveLocations/";

            StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, url_path, _response -> {

                Log.e("XXx", _response);

            }, error -> {


            }) {
                @Override
                public Map<String, String> getHeaders() {

                    // The apikey header carries the host password from the local host record.
                    Map<String, String> _params = new HashMap<>();
                    _params.put("Content-Type", "application/x-www-form-urlencoded");
                    _params.put("apikey", host.getHostPassword());
                    return _params;
                }

                @Override
                protected Map<String, String> getParams() {

                    // Index 0 is sent as the user name and index 1 as the password.
                    String[] _session_vars = Repository.getSessionVars();
                    Map<String, String> _data = new HashMap<>();
                    _data.put("user_name", _session_vars[0]);
                    _data.put("user_password", _session_vars[1]);
                    _data.put("sellers", data);
                    // These customer lookups query the local models only when Volley asks for the
                    // body, not when the request is created.
                    _data.put("customer_code_order", getCustomerOrder(Repository._Activity.get()));
                    _data.put("customer_code_invoice", getCustomerInvoice(Repository._Activity.get()));
                    return _data;
                }

            };

            // Queued on the app-wide Volley queue, and the response is handled asynchronously.
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        }
    }

    /**
     * Builds a one-element array under "sellers", for example {"sellers":[{company, code,
     * latitude, longitude, datetime}]}, with each key name taken from the model classes.
     */
    public String Sending(SellersController model) {

        JSONObject parent = new JSONObject();
        JSONObject jsonObject;
        JSONArray jsonArray;

        jsonObject = new JSONObject();
        jsonArray = new JSONArray();

        try {


            jsonObject.put(CommonModel.getKeyCompanyId(), model.getSellerCompanyID());
            jsonObject.put(SellersModel.getKeySellerCode(), model.getSellerCode());
            jsonObject.put(SellersModel.getKeySellerLatitude(), model.getLatitude());
            jsonObject.put(SellersModel.getKeySellerLongitude(), model.getLongitude());
            jsonObject.put(SellersModel.getKeySellerLocationDatetime(), model.getSellerLocationDateTime());

            jsonArray.put(jsonObject);
            parent.put("sellers", jsonArray);

        } catch (JSONException e) {
            // On a JSONException an error message is shown, and the method still returns parent,
            // which may lack the "sellers" entry.
            CommonModel commonModel = new CommonModel(Repository._Activity.get());
            commonModel.showingErrorMessage(e.getMessage());
        }

        return parent.toString();
    }

    /**
     * Finds the customer on the temporary order header and returns that customer's code, or an
     * empty string when the lookup returns null.
     */
    private String getCustomerOrder(Activity activity) {

        DeviceSettingsController deviceSettingsController = new DeviceSettingsModel(activity).getDeviceSettings();
        OrdersHeaderController ordersHeaderController = new OrdersHeaderModel(activity, deviceSettingsController).getOrderHeaderTemporary();
        CustomersController customersController = new CustomersModel(activity, deviceSettingsController).getCustomerByCodeNew(ordersHeaderController.getOrderCustomerCode(), true, null);
        if(customersController != null)
            return customersController.getCustomerCode();

        return "";
    }

    /**
     * Does the same as getCustomerOrder, but starts from the temporary invoice header.
     */
    private String getCustomerInvoice(Activity activity) {

        DeviceSettingsController deviceSettingsController = new DeviceSettingsModel(activity).getDeviceSettings();
        InvoiceHeaderController invoiceHeaderController = new InvoiceHeaderModel(activity, deviceSettingsController).getInvoiceHeaderTemporary();
        CustomersController customersController = new CustomersModel(activity, deviceSettingsController).getCustomerByCodeNew(invoiceHeaderController.getInvoiceCustomerCode(), true, null);
        if(customersController != null)
            return customersController.getCustomerCode();

        return "";
    }

}
