/*
 * Uploads customers that are marked as unsynchronized locally, sent as one POST, and, in a
 * selective sync, moves on to CustomerNewSync. CustomersRepository builds the payload, which is
 * wrapped under "customers" and sent as a string form field. CustomersRepository.getResponse turns
 * the server reply into the inherited result count, and zero means nothing was accepted. The
 * sync-log detail is added right after the request is queued, so it is already present when the
 * success handler decides whether to send the log. Every path except a network error or a JSON
 * failure continues to CustomerNewSync when the flag map is present.
 */
package com.pelranix.sdmv2.updates.sync;

import android.app.Activity;

import com.pelranix.sdmv2.models.receivables.CustomersModel;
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

public class CustomerSendSync extends SyncBaseModel {

    public CustomerSendSync (Activity activity, String URL, HashMap<String, Boolean> hashMap) {
        super(activity, URL, hashMap);

        // A null map means a full sync; otherwise this table runs only when its entry is TRUE.
        if(hashMap == null || Boolean.TRUE.equals(hashMap.get(CustomersModel.getTableCustomers()))) {

            final CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
            customProgressBarSpinner.setMessage("Enviando clientes...");
            customProgressBarSpinner.setCancelable(false);
            // The cancel button appears only when the map is null or NOT_CANCELABLE is explicitly
            // FALSE.
            if (hashMap == null || Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE"))) {
                customProgressBarSpinner.setNegativeButton(() -> {
                    if (jsonArrayRequest != null) {
                        jsonArrayRequest.cancel();
                    }
                    customProgressBarSpinner.dismiss();
                });
            }
            customProgressBarSpinner.show();

            // Reset so the field reads 0 until a server reply has been parsed.
            result = 0;
            // The repository check can pass while Sending still returns an empty array, so the
            // length is tested again below.
            if(CustomersRepository.verifyCustomersUnsynchronized()) {
                try {
                    JSONArray customerSend = CustomersRepository.Sending();
                    if (customerSend.length() > 0) {
                        JSONObject jsonSend = new JSONObject();
                        jsonSend.put("customers", customerSend);

                        String url = this.url + "/customers/putCustomers/";

                        Response.Listener<String> response = result -> {
                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                                    FancyToast.makeText(activity, jsonObject.getString("message"), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                                    updateLog(activity, jsonObject.getString("message"));
                                } else {
                                    // The qualified name is needed because the lambda parameter
                                    // "result" hides the inherited field.
                                    CustomerSendSync.this.result = CustomersRepository.getResponse(result);
                                    // A count of zero means the server accepted none of the
                                    // customers, even though no error flag was set.
                                    if (CustomerSendSync.this.result == 0) {
                                        FancyToast.makeText(activity, "Los clientes no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                                        updateLog(activity, "Los clientes no fueron sincronizados");
                                    } else {
                                        FancyToast.makeText(activity, "Clientes sincronizados correctamente!", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                                        updateLog(activity, "Clientes sincronizados correctamente!");

                                        // The sync log is sent only in a full sync, and only after
                                        // a successful upload.
                                        if (hashMap == null && syncLog != null && !syncLog.getDetails().isEmpty()) {
                                            SyncLogApi.SendSyncLog(activity, syncLog);
                                        }
                                    }
                                }
                                // Dismissed after both the error-flag branch and the success
                                // branch.
                                customProgressBarSpinner.dismiss();

                                // The chain continues even after a failed upload; the network
                                // error listener below does not continue it, so a selective sync
                                // stops there.
                                if(hashMap != null) {
                                    new CustomerNewSync(activity, hostsController.getHostID(), hashMap, null);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                customProgressBarSpinner.dismiss();
                                new HandleTryCatchException(activity, activity, e);
                            }
                        };
                        Response.ErrorListener error = error1 -> {
                            customProgressBarSpinner.dismiss();
                            FancyToast.makeText(activity, "Los clientes no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                            updateLog(activity, "Los clientes no fueron sincronizados");
                            if (error1 != null) {
                                CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error1));
                            }
                        };

                        jsonArrayRequest = new StringRequest(Request.Method.POST, url, response, error) {
                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> params = new HashMap<>();
                                params.put("Content-Type", "application/x-www-form-urlencoded");
                                params.put("apikey", hostsController.getHostPassword());
                                return params;
                            }
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("user_name", getSessionVars(activity)[0]);
                                params.put("user_password", getSessionVars(activity)[1]);
                                // The payload travels as a JSON string inside a form-encoded
                                // field, not as a JSON body.
                                params.put("customers", jsonSend.toString());
                                return params;
                            }
                        };

                        // 2500 ms timeout, up to 3 retries, and no backoff growth.
                        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 1f));
                        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
                    } else {
                        FancyToast.makeText(activity, "No existen clientes pendiente de sincronizaci\u00f3n", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                        updateLog(activity, "No existen clientes pendiente de sincronizaci\u00f3n");
                        customProgressBarSpinner.dismiss();

                        if (hashMap != null) {
                            String hostID = hostsController.getHostID();
                            new CustomerNewSync(activity, hostID, hashMap, null);
                        }
                    }

                    // This runs synchronously before any response arrives, so the detail and the
                    // "Envio" type are set by the time the success handler checks syncLog.
                    if(customerSend.length() > 0) {
                        syncLog.setSync_type("Envio");
                        syncLog.getDetails().add(new SyncLogDetails(deviceSetting.getDeviceSettingCompanyCode(), "Clientes", customerSend.length()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    customProgressBarSpinner.dismiss();
                    new HandleTryCatchException(activity, activity, e);
                }
            } else {
                FancyToast.makeText(activity, "No existen clientes pendiente de sincronizaci\u00f3n", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                updateLog(activity, "No existen clientes pendiente de sincronizaci\u00f3n");
                customProgressBarSpinner.dismiss();

                if(hashMap != null) {
                    String hostID = hostsController.getHostID();
                    new CustomerNewSync(activity, hostID, hashMap, null);
                }
            }
        } else {
            // When customers are not selected, the upload is skipped and the chain continues with
            // CustomerNewSync.
            String hostID = hostsController.getHostID();
            new CustomerNewSync(activity,hostID, hashMap, null);
        }
    }
}
