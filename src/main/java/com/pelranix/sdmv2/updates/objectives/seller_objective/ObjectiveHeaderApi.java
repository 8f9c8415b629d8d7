/*
 * Downloads a seller's objectives from the stored host and replaces the locally saved objective
 * headers and details with the reply. Get and GetDailyObjectives each show a progress spinner and
 * read the host and device settings. When a host exists, they queue a form-encoded POST that
 * carries the host password as an apikey header, plus the company and seller codes. The two differ
 * only in path and date parameters. Both hand a successful reply to receiving, which clears the
 * temp and main tables, loads the objectives array into the header temp table, copies temp rows
 * into the main tables, clears the temp tables and then runs the caller's callback.
 */
package com.pelranix.sdmv2.updates.objectives.seller_objective;

import android.app.Activity;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectiveHeaderApi {

    /**
     * Static and shared by Get and GetDailyObjectives, so it holds the most recent request from
     * either. A spinner's cancel button cancels that request, which may have been created by the
     * other method.
     */
    public static StringRequest jsonArrayRequest;

    /**
     * Fetches objectives for a date range. On success it stores them and runs the callback through
     * receiving.
     */
    static void Get(Activity activity, String from_date, String to_date, Runnable runnable) {
        //region GeneralQueueRequest
        final CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
        customProgressBarSpinner.setMessage(activity.getString(R.string.getting_objectives_waiting_message));
        customProgressBarSpinner.setCancelable(false);
        // The spinner is not cancelable by back or outside taps, so this button is the user's only
        // way to stop waiting.
        customProgressBarSpinner.setNegativeButton(() -> {
            //Cancel Request
            if (jsonArrayRequest != null) {
                jsonArrayRequest.cancel();
            }
            customProgressBarSpinner.dismiss();
        });
        customProgressBarSpinner.show();


        // 2. setting params to send and sending request
        HostsModel hostsModel = new HostsModel(activity);
        final HostsController hostsController = hostsModel.getHost();
        DeviceSettingsModel deviceSettingsModel = new DeviceSettingsModel(activity);
        final DeviceSettingsController deviceSettingsController = deviceSettingsModel.getDeviceSettings();

        //Initialize stringrequest
        if (hostsController != null) {
            // Posts to the host id plus the objectives path. A JSONException from receiving is
            // reported through HandleTryCatchException, and the spinner is still dismissed
            // afterwards.
            jsonArrayRequest = new StringRequest(Request.Method.POST, hostsController.getHostID() + "/objectives/objectives/", response -> {
                try {
                    receiving(activity, response, runnable);
                } catch (JSONException e) {
                    e.printStackTrace();
                    new HandleTryCatchException(activity, activity, e);
                }
                customProgressBarSpinner.dismiss();
            }, volleyError -> {
                if (volleyError != null) {
                    CreateDialog.MessageError(activity, "Error", volleyError.getMessage());
                }
                customProgressBarSpinner.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    // The host password is sent as the apikey header.
                    headers.put("apikey", hostsController.getHostPassword());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap<>();
                    // Company and seller codes come from the device settings read before the
                    // request was built. The dates are sent exactly as the caller passed them.
                    parameters.put("company_id", deviceSettingsController.getDeviceSettingCompanyCode());
                    parameters.put("seller_code", deviceSettingsController.getDeviceSettingSellerCode());
                    parameters.put("from_date", from_date);
                    parameters.put("to_date", to_date);
                    return parameters;
                }
            };
            // Add the request to the RequestQueue.
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        } else {
            // Without a host record, no request is sent and the callback never runs; the spinner
            // just closes.
            customProgressBarSpinner.dismiss();
        }
        //endregion
    }

    /**
     * Treats a reply as a failure only when it has an error field that is true. Any other reply
     * replaces the stored objectives.
     */
    public static void receiving(Activity activity, String response_array_objectives, Runnable runnable) throws JSONException {
        //region validations
        JSONObject response_object_objectives = new JSONObject(response_array_objectives);
        // On error the server message is shown, and neither the tables nor the callback are
        // touched.
        if (response_object_objectives.has("error") && response_object_objectives.getBoolean("error")) {
            CreateDialog.MessageError(activity, "Error", response_object_objectives.getString("message"));
        } else {

            //region Insert in ObjectivesTemp - Deleting data
            ObjectiveHeaderTempCrud objectiveHeaderTempCrud = new ObjectiveHeaderTempCrud(activity);
            // All four tables are emptied before the objectives array is read. If that array is
            // missing, the resulting JSONException leaves the header and detail tables empty.
            objectiveHeaderTempCrud.cleanTable();
            //endregion

            //region Insert in Objectives - Deleting data
            ObjectiveHeaderCrud objectiveHeaderCrud = new ObjectiveHeaderCrud(activity);
            objectiveHeaderCrud.cleanTable();
            //endregion

            //region Insert in ObjectivesTemp - Deleting data
            ObjectiveDetailTempCrud objectiveDetailTempCrud = new ObjectiveDetailTempCrud(activity);
            objectiveDetailTempCrud.cleanTable();
            //endregion

            //region Insert in Objectives - Deleting data
            ObjectiveDetailCrud objectiveDetailCrud = new ObjectiveDetailCrud(activity);
            objectiveDetailCrud.cleanTable();
            //endregion

            //region Insert Temp Data
            if(objectiveHeaderTempCrud.insert(response_object_objectives.getJSONArray("objectives")) > 0){
                objectiveHeaderCrud.insertFromTemp();
                objectiveDetailCrud.insertFromTemp();
            }
            //endregion

            //region Delete Data in Temp Table
            objectiveHeaderTempCrud.cleanTable();
            objectiveDetailTempCrud.cleanTable();
            //endregion

            if(runnable != null){
                // Runs only on the success path, after the tables are rewritten, so the caller can
                // reload what is stored.
                runnable.run();
            }
        }
    }

    /**
     * Same flow as Get, against the daily objectives path with a single date parameter. The reply
     * goes through receiving, so it also replaces all stored objectives.
     */
    public static void GetDailyObjectives(Activity activity, String date, Runnable runnable) {
        //region GeneralQueueRequest
        final CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
        customProgressBarSpinner.setMessage(activity.getString(R.string.getting_objectives_waiting_message));
        customProgressBarSpinner.setCancelable(false);
        customProgressBarSpinner.setNegativeButton(() -> {
            //Cancel Request
            if (jsonArrayRequest != null) {
                jsonArrayRequest.cancel();
            }
            customProgressBarSpinner.dismiss();
        });
        customProgressBarSpinner.show();


        // 2. setting params to send and sending request
        HostsModel hostsModel = new HostsModel(activity);
        final HostsController hostsController = hostsModel.getHost();
        DeviceSettingsModel deviceSettingsModel = new DeviceSettingsModel(activity);
        final DeviceSettingsController deviceSettingsController = deviceSettingsModel.getDeviceSettings();

        //Initialize stringrequest
        if (hostsController != null) {
            jsonArrayRequest = new StringRequest(Request.Method.POST, hostsController.getHostID() + "/objectives/dailyObjectives/", response -> {
                try {
                    receiving(activity, response, runnable);
                } catch (JSONException e) {
                    e.printStackTrace();
                    new HandleTryCatchException(activity, activity, e);
                }
                customProgressBarSpinner.dismiss();
            }, volleyError -> {
                if (volleyError != null) {
                    CreateDialog.MessageError(activity, "Error", volleyError.getMessage());
                }
                customProgressBarSpinner.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("apikey", hostsController.getHostPassword());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("company_id", deviceSettingsController.getDeviceSettingCompanyCode());
                    parameters.put("seller_code", deviceSettingsController.getDeviceSettingSellerCode());
                    // The date is sent as given, without formatting.
                    parameters.put("date", date);
                    return parameters;
                }
            };
            // Add the request to the RequestQueue.
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        } else {
            customProgressBarSpinner.dismiss();
        }
        //endregion
    }
}
