/*
 * Fetches drop-size figures per classification from the configured host, either for orders or for
 * invoices, and hands them to DropSizeActivity. Each entry point shows a non-cancelable spinner
 * and builds a form-encoded POST. The request body comes from the device settings and the DropSize
 * filter, and the request is queued through AppController. The response parser turns each row into
 * a DropSizeChild holding its average amount per order or invoice, stores the list in
 * DropSizeActivity.items and then runs the caller's Runnable. Both entry points store their
 * request in the one static field, which the spinner's cancel button reads.
 */
package com.pelranix.sdmv2.updates.objectives.drop_size;

import android.app.Activity;
import android.widget.Toast;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DropSizeApi {


    /* ---------- Drop Size API --------- */
    public static StringRequest jsonArrayRequest;

    /**
     * Loads drop size per classification from orders between the filter's dates for its route
     * codes. The Runnable runs only when the server returns at least one row. It does not run on a
     * server error flag, an empty list, a network error or a missing host.
     */
    static void GetDropSizeOrders(Activity activity, DropSize dropSizeModel, Runnable runnable) {
        final CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
        customProgressBarSpinner.setMessage(activity.getString(R.string.getting_drop_size_waiting_message));
        customProgressBarSpinner.setCancelable(false);

        // The negative button both cancels the request and closes the spinner, so pressing it
        // means neither response callback runs for that request.
        customProgressBarSpinner.setNegativeButton(() -> {
            // jsonArrayRequest is null until the first request of either kind has been built,
            // which is why it is checked here.
            if (jsonArrayRequest != null) jsonArrayRequest.cancel();
            customProgressBarSpinner.dismiss();
        });

        customProgressBarSpinner.show();

        // The host record supplies both the base URL and the apikey header. The device settings
        // supply the company and seller codes that getParams reads later.
        HostsModel hostsModel = new HostsModel(Repository._Activity.get());
        final HostsController hostsController = hostsModel.getHost();
        DeviceSettingsModel deviceSettingsModel = new DeviceSettingsModel(activity);
        final DeviceSettingsController deviceSettingsController = deviceSettingsModel.getDeviceSettings();

        // Without a host record there is no URL. The spinner is closed, nothing is requested and
        // no message is shown.
        if (hostsController != null) {

            // getParams reads dropSizeModel when Volley builds the request body, not at this point.
            // The host ID is used as the base URL, so it is joined directly to the endpoint path.
            jsonArrayRequest = new StringRequest(Request.Method.POST, hostsController.getHostID() + "/objectives/dropSizeOrders/",
                    response -> {
                        // Parsing throws JSONException on malformed JSON or missing keys. The
                        // exception is printed and reported through HandleTryCatchException, and
                        // the spinner is still dismissed below.
                        try {

                            // receiving drop size orders
                            receivingDropSizeOrders(activity, response, runnable);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            new HandleTryCatchException(activity, activity, e);
                        }
                        // The spinner is dismissed only after parsing returns, so it stays up
                        // while the Runnable runs.
                        customProgressBarSpinner.dismiss();
                    },
                    error -> {
                        customProgressBarSpinner.dismiss();
                        // A null VolleyError still opens the error dialog, with an empty message
                        // instead of throwing.
                        CreateDialog.MessageError(activity, "Error", error != null ? error.getMessage() : "");
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    // The host password is sent as the apikey header on every drop-size request.
                    headers.put("apikey", hostsController.getHostPassword());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("company_id", deviceSettingsController.getDeviceSettingCompanyCode());
                    params.put("seller_code", deviceSettingsController.getDeviceSettingSellerCode());
                    params.put("from_date", dropSizeModel.getFromDate());
                    params.put("to_date", dropSizeModel.getToDate());
                    // Route codes travel as one string such as ('R1','R2'), built by
                    // getCodesString.
                    params.put("route_codes", getCodesString(dropSizeModel.getRouteCodes()));

                    return params;
                }
            };

            // Access the RequestQueue through your singleton class.
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);

        } else {
            customProgressBarSpinner.dismiss();
        }
    }


    /**
     * Builds a parenthesised list of single-quoted codes separated by commas. For example,
     * ["R1","R2","R3"] gives ('R1','R2','R3') and ["R1"] gives ('R1'). An empty list gives an
     * empty string with no parentheses. The list must not be null, since size() is called on it.
     */
    public static String getCodesString(ArrayList<String> codes) {
        StringBuilder text = new StringBuilder();
        if (codes.size() > 0) {
            text.append("(");
            for (int x = 0; x < codes.size(); x++) {
                text.append("'").append(codes.get(x)).append("'");
                // A comma follows every element except the last, so a one-element list gets none.
                if (codes.size() > 1 && x < (codes.size() - 1)) {
                    text.append(",");
                }
            }
            text.append(")");
        }

        return text.toString();
    }


    /**
     * Parses a response object that may carry an error flag and message, or a drop_size_orders
     * array. The error key is optional, and only a true value counts as failure.
     */
    private static void receivingDropSizeOrders(Activity activity, String response, Runnable runnable)
            throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        // When error is true, the message key must also be present, or getString throws
        // JSONException to the caller.
        if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
            // alert message
            CreateDialog.MessageError(activity, "Error", jsonObject.getString("message"));
        } else {
            // receiving drop size rows
            JSONArray jsonArray = jsonObject.getJSONArray("drop_size_orders");
            // An empty array leaves DropSizeActivity.items unchanged and shows a short toast
            // instead of running the Runnable.
            if (jsonArray.length() > 0) {
                JSONObject objectiveChild;
                DropSizeChild dropSizeChild;
                ArrayList<DropSizeChild> dropSizeChildArrayList = new ArrayList<>();
                for (int x = 0; x < jsonArray.length(); x++) {
                    objectiveChild = (JSONObject) jsonArray.get(x);
                    dropSizeChild = new DropSizeChild();
                    dropSizeChild.setClassification_code(objectiveChild.getString("classification_code"));
                    dropSizeChild.setClassification_name(objectiveChild.getString("classification_name"));
                    // The amount must be numeric and the quantity an integer-convertible value, or
                    // getDouble/getInt throw JSONException.
                    dropSizeChild.setOrders_amount(objectiveChild.getDouble("orders_amount"));
                    dropSizeChild.setOrders_quantity(objectiveChild.getInt("orders_quantity"));

                    // Drop size is the average amount per order: an amount of 1500.0 over a
                    // quantity of 3 gives 500.0. A quantity of 0 or less stores 0 instead of the
                    // Infinity, NaN or negative value the division would give.
                    if ( dropSizeChild.getOrders_quantity() > 0) {
                        dropSizeChild.setDrop_size_amount( dropSizeChild.getOrders_amount() / dropSizeChild.getOrders_quantity());
                    } else {
                        dropSizeChild.setDrop_size_amount(0);
                    }

                    dropSizeChildArrayList.add(dropSizeChild);
                }

                // Replaces the whole list the activity reads, with nothing merged from earlier
                // results. It is assigned before the Runnable so the Runnable sees the new rows.
                DropSizeActivity.items = dropSizeChildArrayList;

				if (runnable != null) {
					runnable.run();
				}
            } else {
                Toast.makeText(activity, activity.getString(R.string.drop_size_no_data_message), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Same flow as GetDropSizeOrders but against the dropSizeInvoices endpoint, with the same body
     * fields. It also writes the shared jsonArrayRequest field.
     */
    static void GetDropSizeInvoices(Activity activity, DropSize dropSizeModel, Runnable runnable) {
        final CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
        customProgressBarSpinner.setMessage(activity.getString(R.string.getting_drop_size_waiting_message));
        customProgressBarSpinner.setCancelable(false);

        customProgressBarSpinner.setNegativeButton(() -> {
            if (jsonArrayRequest != null) jsonArrayRequest.cancel();
            customProgressBarSpinner.dismiss();
        });

        customProgressBarSpinner.show();

        HostsModel hostsModel = new HostsModel(Repository._Activity.get());
        final HostsController hostsController = hostsModel.getHost();
        DeviceSettingsModel deviceSettingsModel = new DeviceSettingsModel(activity);
        final DeviceSettingsController deviceSettingsController = deviceSettingsModel.getDeviceSettings();

        if (hostsController != null) {

            jsonArrayRequest = new StringRequest(Request.Method.POST, hostsController.getHostID() + "/objectives/dropSizeInvoices/",
                    response -> {
                        try {

                            // receiving drop size invoices
                            receivingDropSizeInvoices(activity, response, runnable);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            new HandleTryCatchException(activity, activity, e);
                        }
                        customProgressBarSpinner.dismiss();
                    },
                    error -> {
                        // Unlike the orders request, a null error shows no dialog here. The
                        // spinner is dismissed either way.
                        if (error != null) {
                            CreateDialog.MessageError(activity, "Error", error.getMessage());
                        }
                        customProgressBarSpinner.dismiss();
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("apikey", hostsController.getHostPassword());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("company_id", deviceSettingsController.getDeviceSettingCompanyCode());
                    params.put("seller_code", deviceSettingsController.getDeviceSettingSellerCode());
                    params.put("from_date", dropSizeModel.getFromDate());
                    params.put("to_date", dropSizeModel.getToDate());
                    params.put("route_codes", getCodesString(dropSizeModel.getRouteCodes()));

                    return params;
                }
            };

            // Access the RequestQueue through your singleton class.
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);

        } else {
            customProgressBarSpinner.dismiss();
        }
    }

    /**
     * Mirrors receivingDropSizeOrders but reads the drop_size_invoices array and its invoice keys.
     */
    private static void receivingDropSizeInvoices(Activity activity, String response, Runnable runnable)
            throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
            // alert message
            CreateDialog.MessageError(activity, "Error", jsonObject.getString("message"));
        } else {
            // receiving drop size rows
            JSONArray jsonArray = jsonObject.getJSONArray("drop_size_invoices");
            if (jsonArray.length() > 0) {
                JSONObject objectiveChild;
                DropSizeChild dropSizeChild;
                ArrayList<DropSizeChild> dropSizeChildArrayList = new ArrayList<>();
                for (int x = 0; x < jsonArray.length(); x++) {
                    objectiveChild = (JSONObject) jsonArray.get(x);
                    dropSizeChild = new DropSizeChild();
                    dropSizeChild.setClassification_code(objectiveChild.getString("classification_code"));
                    dropSizeChild.setClassification_name(objectiveChild.getString("classification_name"));
                    // Invoice totals and counts are stored in the orders_amount and
                    // orders_quantity fields. This lets one DropSizeChild type carry both kinds
                    // through the same getters and the same average calculation.
                    dropSizeChild.setOrders_amount(objectiveChild.getDouble("invoices_amount"));
                    dropSizeChild.setOrders_quantity(objectiveChild.getInt("invoices_quantity"));

                    if ( dropSizeChild.getOrders_quantity() > 0) {
                        dropSizeChild.setDrop_size_amount( dropSizeChild.getOrders_amount() / dropSizeChild.getOrders_quantity());
                    } else {
                        dropSizeChild.setDrop_size_amount(0);
                    }

                    dropSizeChildArrayList.add(dropSizeChild);
                }

                DropSizeActivity.items = dropSizeChildArrayList;
				if (runnable != null) {
					runnable.run();
				}
            } else {
                Toast.makeText(activity, activity.getString(R.string.drop_size_no_data_message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*---------- Drop Size API --------- */
}
