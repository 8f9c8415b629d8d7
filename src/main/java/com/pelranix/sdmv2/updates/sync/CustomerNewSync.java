/*
 * Uploads locally created customers not yet synchronized, one customer per POST, then continues to
 * OrderSync when a table map is given. The constructor either skips straight to OrderSync or shows
 * a spinner, loads the pending customers and starts Sync at index 0. Each Sync response, whether
 * the server accepted the customer or flagged an error, triggers the next index. After the last
 * one, the spinner closes, the optional runnable runs and the chain moves on. A network error ends
 * the upload at that customer, without the runnable or OrderSync.
 */
package com.pelranix.sdmv2.updates.sync;

import android.app.Activity;

import com.pelranix.sdmv2.models.receivables.CustomersNewModel;
import com.pelranix.sdmv2.repositories.CustomersRepository;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.sync_log.SyncLogApi;
import com.pelranix.sdmv2.updates.sync_log.SyncLogDetails;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerNewSync extends SyncBaseModel {
    CustomProgressBarSpinner customProgressBarSpinner;
    /**
     * Runs once after the last customer response; it does not run when a network error stops the
     * chain.
     */
    Runnable runnable;

    public CustomerNewSync(Activity activity, String url, HashMap<String, Boolean> hashMap, Runnable runnable) {
        super(activity, url, hashMap);
        updateLog(activity, "\n\u2191 ENVIANDO DATOS \u2191\n");

        // With a map, this table is skipped unless its key holds TRUE, so a missing key also
        // skips.
        if (hashMap != null && !Boolean.TRUE.equals(hashMap.get(CustomersNewModel.getTableCustomersNew()))) {
            new OrderSync(activity, hostsController.getHostID(), hashMap, null);
        } else {
            this.runnable = runnable;

            customProgressBarSpinner = new CustomProgressBarSpinner(activity);
            customProgressBarSpinner.setMessage("Enviando clientes nuevos...");
            customProgressBarSpinner.setCancelable(false);
            if (hashMap == null || Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE"))) {
                customProgressBarSpinner.setNegativeButton(() -> {
                    if (jsonArrayRequest != null) {
                        jsonArrayRequest.cancel();
                    }
                    customProgressBarSpinner.dismiss();
                });
            }
            customProgressBarSpinner.show();

            // Reset before any request, so a value left from an earlier run cannot be read as this
            // run's result.
            result = 0L;
            // An empty pending check and an empty array both lead to the same warning, spinner
            // close and hand-off to OrderSync.
            if (CustomersRepository.verifyCustomerNewUnsynchronized()) {

                try {
                    JSONArray jsonArray = CustomersRepository.SendingNew();

                    if (jsonArray.length() > 0) {
                        Sync(jsonArray, 0);
                    } else {
                        FancyToast.makeText(activity, "No existen clientes nuevos pendiente de sincronización", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                        updateLog(activity, "No existen clientes nuevos pendiente de sincronización");
                        customProgressBarSpinner.dismiss();

                        if (hashMap != null) {
                            new OrderSync(activity, hostsController.getHostID(), hashMap, null);
                        }
                    }


                    // The log counts customers queued for upload, not the number the server
                    // accepted, and marks the run as a send.
                    if (jsonArray.length() > 0) {
                        syncLog.setSync_type("Envio");
                        syncLog.getDetails().add(new SyncLogDetails(deviceSetting.getDeviceSettingCompanyCode(), "Clientes nuevos", jsonArray.length()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    customProgressBarSpinner.dismiss();
                    new HandleTryCatchException(activity, activity, e);
                }
            } else {
                FancyToast.makeText(activity, "No existen clientes nuevos pendiente de sincronización", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                updateLog(activity, "No existen clientes nuevos pendiente de sincronización");
                customProgressBarSpinner.dismiss();

                if (hashMap != null) {
                    new OrderSync(activity, hostsController.getHostID(), hashMap, null);
                }
            }
        }
    }

    /**
     * Sends the customer at index i and recurses from its response callback, so customers go one
     * at a time in array order. With three pending customers, calls run for i = 0, 1 and 2. The
     * callback for i = 2 finishes the chain because 3 is not less than 3.
     */
    private void Sync(JSONArray dataSend, int i) {
        try {

            JSONObject data = dataSend.getJSONObject(i);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(data);

            JSONObject parent = new JSONObject();
            // Each request wraps a single customer as {"customers_new": [customer]} and sends it
            // as one form-field string.
            parent.put("customers_new", jsonArray);

            Response.Listener<String> response = _response -> {
                try {
                    JSONObject data_ = new JSONObject(_response);

                    if (data_.has("error") && data_.getBoolean("error")) {
                        FancyToast.makeText(activity, data_.getString("message"), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                        updateLog(activity, data_.getString("message"));
                    } else {
                        // A zero from the repository is reported as not synchronized; any other
                        // value counts as success.
                        result = CustomersRepository.getResponseNew(_response);
                        if (result == 0) {
                            FancyToast.makeText(activity, "Los clientes nuevos no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                            updateLog(activity, "Los clientes nuevos no fueron sincronizados");
                        } else {
                            FancyToast.makeText(activity, "Clientes nuevos sincronizados correctamente!", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                            updateLog(activity, "Clientes nuevos sincronizados correctamente!");
                            // Without a map, the sync log is sent here after each successful
                            // response.
                            if (hashMap == null) {
                                if (syncLog != null && !syncLog.getDetails().isEmpty()) {
                                    SyncLogApi.SendSyncLog(activity, syncLog);
                                }
                            }
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    new HandleTryCatchException(activity, activity, e);
                }

                // This step sits outside the try, so a server error flag or a JSON parse failure
                // still moves on to the next customer.
                if (i + 1 < dataSend.length()) {
                    Sync(dataSend, i + 1);
                } else {
                    customProgressBarSpinner.dismiss();
                    if (runnable != null) {
                        runnable.run();
                    }
                    if (hashMap != null) {
                        new OrderSync(activity, hostsController.getHostID(), hashMap, null);
                    }
                }
            };

            // A transport failure dismisses the spinner and stops, skipping the remaining
            // customers, the runnable and OrderSync.
            Response.ErrorListener error_ = error -> {
                customProgressBarSpinner.dismiss();

                FancyToast.makeText(activity, "Los clientes nuevos no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                updateLog(activity, "Los clientes nuevos no fueron sincronizados");

                if (error != null)
                    CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error));
            };

            jsonArrayRequest = new StringRequest(Request.Method.POST, url + "/customers/saveCustomerNew/", response, error_){
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("apikey", hostsController.getHostPassword());
                    return params;
                }
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_name", getSessionVars(activity)[0]);
                    params.put("user_password", getSessionVars(activity)[1]);

                    params.put("customers_new", parent.toString());

                    return params;
                }
            };

            // The first attempt waits 2.5 s, and multiplier 1 doubles the wait to 5, 10 and 20 s
            // over three retries.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 1));

            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            new HandleTryCatchException(activity, activity, e);
        }
    }
}
