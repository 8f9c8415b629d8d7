package com.pelranix.sdmv2.updates.objectives.day_effectiveness;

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
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API Calls to web services in DayEffectivenessActivity.java
 */

class DayEffectivenessApi {
    /**
     * API global variable used for the WebService request calls
     */
    public static StringRequest jsonArrayRequest;

    /**
     * Web Service call that loads the day effectiveness data
     *
     */
    static void GetDayEffectiveness(Activity _activity, ArrayList<String> route_codes,
                                    String day_of_week, String date, Runnable runnable) {
        // Create the progress spinner bar
        CustomProgressBarSpinner progressBarSpinner = new CustomProgressBarSpinner(_activity);
        // Set the message to progress spinner
        progressBarSpinner.setMessage(_activity.getString(R.string.getting_effectiveness_waiting_message));
        //Makes the progress spinner not cancelable
        progressBarSpinner.setCancelable(false);
        // Stop the active transaction and dismiss the spinner
        progressBarSpinner.setNegativeButton(() -> {
            // Only the request held in the static field is cancelled. It is null if no request was
            // ever built.
            if (jsonArrayRequest != null)
                jsonArrayRequest.cancel();
            progressBarSpinner.dismiss();
        });

        // Show the progress spinner bar
        progressBarSpinner.show();

        // Load host data
        HostsModel hostsModel = new HostsModel(Repository._Activity.get());
        // The host comes from Repository._Activity, not from the caller's activity.
        final HostsController hostsController = hostsModel.getHost();

        // Create the object for use device settings model class
        DeviceSettingsModel device_settings_model = new DeviceSettingsModel(_activity);
        // Create the object for use device settings controller class
        final DeviceSettingsController device_settings_controller = device_settings_model.getDeviceSettings();

        // With no host configured, no request is sent, the runnable never runs and only the
        // spinner is closed.
        if (hostsController != null) {
            // Set the call of the parameters and service
            jsonArrayRequest =
                    new StringRequest(Request.Method.POST, hostsController.getHostID() + "/objectives/dayEffectiveness/",
                            response -> {
                                // Success receiving the data....
                                try {
                                    // The runnable runs inside the parse on Volley's delivery
                                    // thread, after the static list has been set.
                                    receivingDayEffectiveness(_activity, response, runnable);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    new HandleTryCatchException(_activity, _activity, e);
                                }
                                // The spinner closes after parsing, whether or not a JSONException
                                // was reported.
                                progressBarSpinner.dismiss();
                            }, volleyError -> {
                        // Error receiving the data....
                        if (volleyError != null) {
                            // The message and the error object are both shown in the dialog.
                            CreateDialog.MessageError(_activity, "Error", volleyError.getMessage() + "\n" + volleyError);
                        }
                        progressBarSpinner.dismiss();
                    }) {
                        /**
                         * Creates the headers of a Post through StringRequest
                         *
                         * @return as a header map
                         */
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<>();
                            params.put("Content-Type", "application/x-www-form-urlencoded");
                            // The host password is sent as the apikey header on every call.
                            params.put("apikey", hostsController.getHostPassword());
                            return params;
                        }

                        /**
                         * Creates the parameters of a Post through StringRequest
                         *
                         * @return as a parameter map
                         */
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("company_id", device_settings_controller.getDeviceSettingCompanyCode());
                            params.put("seller_code", device_settings_controller.getDeviceSettingSellerCode());
                            // Routes are sent as one string built by getCodesString, not as
                            // repeated fields.
                            params.put("route_codes", getCodesString(route_codes));
                            params.put("day_of_week", day_of_week);
                            // The date is sent in the form buildData received it.
                            params.put("date", date);
                            return params;
                        }
                    };
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        } else
            progressBarSpinner.dismiss();
    }

    /**
     * Wraps each code in single quotes and the whole list in parentheses. ["R1","R2"] gives
     * "('R1','R2')", ["R1"] gives "('R1')", and an empty list gives "".
     */
    public static String getCodesString(ArrayList<String> codes) {
        StringBuilder text = new StringBuilder();
        if (codes.size() > 0) {
            text.append("(");
            for (int i = 0; i < codes.size(); i++) {
                text.append("'").append(codes.get(i)).append("'");
                if (codes.size() > 1 && i < codes.size() - 1) {
                    text.append(",");
                }
            }
            text.append(")");
        }
        return text.toString();
    }

    /**
     * Parse the response and set the day effectiveness data
     *
     * @param _activity Activity object
     * @param response  to the request
     * @throws JSONException
     */
    private static void receivingDayEffectiveness(Activity _activity, String response, Runnable runnable) throws JSONException {
        JSONObject mainObject = new JSONObject(response);
        // Check if error is present in the response
        if (!mainObject.has("error") || !mainObject.getBoolean("error")) {
            // Get the day effectiveness array object from the response
            JSONArray catalogArray = mainObject.getJSONArray("day_effectiveness");
            // An empty array only shows a toast. The list stays null from buildDataWebServices and
            // the runnable is not called.
            if (catalogArray.length() > 0) {
                ArrayList<EffectivenessController> effectivenessControllers = new ArrayList<>();
                for (int x = 0; x < catalogArray.length(); x++) {
                    // Get JsonObject from JsonArray
                    JSONObject receivedJSONObject = (JSONObject) catalogArray.get(x);
                    // Create the object of effectiveness controller class
                    EffectivenessController effectivenessController = new EffectivenessController();
                    // Fill the Effectiveness controller with the JSONArray data
                    effectivenessController.setCompany_id(receivedJSONObject.getString("company_id"));
                    // getInt, getLong and getString throw on a missing or mistyped key. That
                    // abandons the whole reply and ends in the handler around
                    // receivingDayEffectiveness.
                    effectivenessController.setCustomer_id(receivedJSONObject.getInt("customer_id"));
                    effectivenessController.setCustomer_code(receivedJSONObject.getString("customer_code"));
                    effectivenessController.setCustomer_name(receivedJSONObject.getString("customer_name"));
                    effectivenessController.setSeller_code(receivedJSONObject.getString("seller_code"));
                    effectivenessController.setDay_id(receivedJSONObject.getInt("day_id"));
                    effectivenessController.setOrder_quantity(receivedJSONObject.getLong("order_quantity"));
                    effectivenessController.setInvoice_quantity(receivedJSONObject.getLong("invoice_quantity"));
                    effectivenessController.setVisit_quantity(receivedJSONObject.getLong("visit_quantity"));
                    effectivenessController.setReceipts_quantity(receivedJSONObject.getLong("receipts_quantity"));
                    // Add effectiveness controller to effectiveness Arraylist
                    effectivenessControllers.add(effectivenessController);
                }
                // Set the effectiveness Arraylist to its effectiveness Arraylist object
                DayEffectivenessActivity.setEffectivenessControllers(effectivenessControllers);
                // Run the instruction once
                if (runnable != null) {
                    runnable.run();
                }
            } else
                Toast.makeText(_activity, _activity.getString(R.string.effectiveness_no_data_message), Toast.LENGTH_SHORT).show();
        } else {
            // Error was found
            CreateDialog.MessageError(_activity, "Error", mainObject.getString("message"));
        }
    }
}
