/*
 * Uploads, in one POST, the invoice deposits that the local DepositOfInvoicesModel reports as
 * unsynchronized, and shows the outcome. When deposits are not selected, the constructor goes
 * straight to BankDepositSync. Otherwise it collects pending rows through sending(), wraps them
 * under a deposit_of_invoices key and sends them as a form field; the server reply goes back to
 * the model through getResponse. When a hashMap is given, every path that avoids a network or
 * parse error ends by starting BankDepositSync. The optional runnable runs only after a server
 * reply has been parsed.
 */
package com.pelranix.sdmv2.updates.sync;

import android.app.Activity;
import android.widget.Toast;

import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesModel;
import com.pelranix.sdmv2.updates.sync_log.SyncLogApi;
import com.pelranix.sdmv2.updates.sync_log.SyncLogDetails;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositOfInvoicesSync extends SyncBaseModel {

    /**
     * Built once per instance from the activity. It supplies the pending rows and interprets the
     * server reply.
     */
    private final DepositOfInvoicesModel depositOfInvoicesModel;

    /**
     * runnable is a caller callback invoked after the upload reply; the chained BankDepositSync
     * calls receive null instead.
     */
    public DepositOfInvoicesSync(Activity activity, String url, HashMap<String, Boolean> hashMap, Runnable runnable) {
        super(activity, url, hashMap);
        depositOfInvoicesModel = new DepositOfInvoicesModel(activity);

        // If deposits are not flagged TRUE in the map, this step skips directly to the bank
        // deposit step with no request.
        if (hashMap != null && !Boolean.TRUE.equals(hashMap.get(DepositOfInvoicesModel.getTableDepositOfInvoices()))) {
            new BankDepositSync(activity, hostsController.getHostID(), hashMap, null);
        } else {

            CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
            customProgressBarSpinner.setMessage("Enviando depósitos de facturas...");
            customProgressBarSpinner.setCancelable(false);

            // No cancel button is added when the map exists but lacks NOT_CANCELABLE, since
            // Boolean.FALSE.equals(null) is false.
            if (hashMap == null || Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE"))) {
                customProgressBarSpinner.setNegativeButton(() -> {
                    if (jsonArrayRequest != null) {
                        jsonArrayRequest.cancel();
                    }
                    customProgressBarSpinner.dismiss();
                });
            }
            customProgressBarSpinner.show();

            // 0L is the not-synced value checked after the reply arrives.
            result = 0L;

            // When nothing is pending, the upload is skipped and only the warning and the chain
            // step run.
            if (depositOfInvoicesModel.verifyUnsynchronized()) {

                try {

                    JSONArray jsonArray = depositOfInvoicesModel.sending();
                    // An empty array from sending() takes the same warning path as having no
                    // pending rows.
                    if (jsonArray.length() > 0) {

                        JSONObject jsonObject = new JSONObject();
                        // The whole array is nested in one JSON object and sent as a single form
                        // field string, not as a JSON body.
                        jsonObject.put("deposit_of_invoices", jsonArray);

                        jsonArrayRequest = new StringRequest(Request.Method.POST, this.url + "/deposit_of_invoices/put/", response -> {

                            try {

                                JSONObject json = new JSONObject(response);

                                if (json.has("error") && json.getBoolean("error")) {
                                    FancyToast.makeText(activity, json.getString("message"), Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                                    updateLog(activity, json.getString("message"));
                                } else {

                                    // getResponse reads the reply and returns a long; 0L is
                                    // treated as failure and any other value as success.
                                    result = depositOfInvoicesModel.getResponse(response);

                                    if (result == 0L) {
                                        FancyToast.makeText(activity, "Los depósitos de facturas no fueron sincronizados", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                                        updateLog(activity, "Los depósitos de facturas no fueron sincronizados");
                                    } else {
                                        FancyToast.makeText(activity, "Depósitos de facturas sincronizados correctamente!", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                                        updateLog(activity, "Depósitos de facturas sincronizados correctamente!");
                                        // The sync log is sent only for a standalone run. Its
                                        // details already hold the entry added after the request
                                        // was queued, because this callback runs later.
                                        if (hashMap == null && syncLog != null && !syncLog.getDetails().isEmpty()) {
                                            SyncLogApi.SendSyncLog(activity, syncLog);
                                        }
                                    }
                                }

                                // Reached after both the error-flag branch and the result
                                // branches, so the spinner closes, the runnable runs and the chain
                                // continues even when the server reported an error.
                                customProgressBarSpinner.dismiss();

                                if (runnable != null) {
                                    runnable.run();
                                }

                                if (hashMap != null) {
                                    new BankDepositSync(activity, hostsController.getHostID(), hashMap, null);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                customProgressBarSpinner.dismiss();
                                new HandleTryCatchException(activity, activity, e);
                            }

                        }, error -> {
                            // A network failure neither calls the runnable nor starts
                            // BankDepositSync, so a chained run stops here.
                            customProgressBarSpinner.dismiss();
                            FancyToast.makeText(activity, "Los depósitos de facturas no fueron sincronizados", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                            updateLog(activity, "Los depósitos de facturas no fueron sincronizados");
                            if  (error != null) {
                                CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error));
                            }
                        }){
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                Map<String, String> headers = new HashMap<>();
                                headers.put("Content-Type", "application/x-www-form-urlencoded");
                                headers.put("apikey", hostsController.getHostPassword());
                                return headers;
                            }
                            // Read by Volley when the body is built; jsonObject was filled in the
                            // constructor before the request was created.
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("user_name", getSessionVars(activity)[0]);
                                params.put("user_password", getSessionVars(activity)[1]);
                                params.put("deposit_of_invoices", jsonObject.toString());
                                return params;
                            }
                        };
                        // 2500 ms initial timeout with up to 3 retries.
                        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
                    } else {
                        FancyToast.makeText(activity, "No existen depósitos de facturas pendientes de sincronización", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                        updateLog(activity, "No existen depósitos de facturas pendientes de sincronización");
                        customProgressBarSpinner.dismiss();

                        if (hashMap != null) {
                            new BankDepositSync(activity, hostsController.getHostID(), hashMap, null);
                        }
                    }

                    // Runs right after the request is queued, before any reply, so the sync log
                    // records this as a send with the number of rows uploaded.
                    if (jsonArray.length() > 0) {
                        syncLog.setSync_type("Envio");
                        syncLog.getDetails().add(new SyncLogDetails(deviceSetting.getDeviceSettingCompanyCode(), "Depositos de facturas", jsonArray.length()));
                    }

                }  catch (JSONException e) {
                    e.printStackTrace();
                    customProgressBarSpinner.dismiss();
                    new HandleTryCatchException(activity, activity, e);
                }
            } else {
                FancyToast.makeText(activity, "No existen depósitos de facturas pendientes de sincronización", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                updateLog(activity, "No existen depósitos de facturas pendientes de sincronización");
                customProgressBarSpinner.dismiss();

                if (hashMap != null) {
                    new BankDepositSync(activity, hostsController.getHostID(), hashMap, null);
                }
            }
        }
    }
}
