/*
 * Sends all unsynchronized invoices in a single POST and then optionally hands off to ReturnSync.
 * The constructor checks the map for the invoice header table, shows a cancelable spinner and
 * reads the pending invoices from InvoiceRepository. If there are any, it wraps the whole array
 * into one request. The response listener reports the outcome, dismisses the spinner, runs the
 * runnable and starts ReturnSync for a chained run. With a null map the run is standalone and no
 * later step starts.
 */
package com.pelranix.sdmv2.updates.sync;

import android.app.Activity;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.repositories.InvoiceRepository;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.sync_log.SyncLogApi;
import com.pelranix.sdmv2.updates.sync_log.SyncLogDetails;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state used by the listeners comes from the inherited fields or from captured final locals.
 */
public class InvoiceSyncOld extends SyncBaseModel {
    public InvoiceSyncOld(final Activity activity, String url, HashMap<String, Boolean> hashMap, final Runnable runnable) {
        super(activity, url, hashMap);
        // A missing or non-TRUE entry for the invoice header table skips the step and goes to
        // ReturnSync.
        if (hashMap == null || Boolean.TRUE.equals(hashMap.get(InvoiceHeaderModel.getTableInvoiceHeader()))) {
            // A final local, so the cancel lambda and the response listeners can capture it.
            final CustomProgressBarSpinner customProgressBarSpinner;
            customProgressBarSpinner = new CustomProgressBarSpinner(activity);
            customProgressBarSpinner.setMessage(activity.getString(R.string.sending_invoices_message));
            customProgressBarSpinner.setCancelable(false);
            // Here the cancel button is always added, regardless of any "NOT_CANCELABLE" entry.
            // Cancelling stops Volley from calling either listener.
            customProgressBarSpinner.setNegativeButton(() -> {
                if(jsonArrayRequest != null){ jsonArrayRequest.cancel(); }
                customProgressBarSpinner.dismiss();
            });
            customProgressBarSpinner.show();
            // Resets the inherited result before the request is sent.
            result = 0;
            // Sending can still return an empty array after this check, which leads to the same
            // warning as the else branch.
            if(InvoiceRepository.verifyInvoiceUnsynchronized()){
                try {
                    //region Sync invoices
                    final JSONArray jsonArrayInvoices = InvoiceRepository.Sending(true);
                    if(jsonArrayInvoices.length() > 0){
                        final JSONObject parent = new JSONObject();
                        // Every pending invoice goes in one payload, for example
                        // {"invoices":[inv1,inv2,inv3]}, so the server answers once for the whole
                        // batch.
                        parent.put("invoices", jsonArrayInvoices);
                        jsonArrayRequest = new StringRequest(Request.Method.POST, url + "/invoices/putInvoices/", (response) -> {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // When the server sets error to true, only its message is shown
                                // and getResponse is not consulted, so result stays 0.
                                if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                                    FancyToast.makeText(activity, jsonObject.getString("message"), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                                    updateLog(activity, jsonObject.getString("message"));
                                } else {
                                    // A result of 0 from getResponse means the batch was not
                                    // synchronized. Any other value is treated as success.
                                    result = InvoiceRepository.getResponse(response);
                                    if(result == 0){
                                        FancyToast.makeText(activity, "Las facturas rancheras no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                                        updateLog(activity, "Las facturas rancheras no fueron sincronizados");
                                    } else {
                                        FancyToast.makeText(activity, "Facturas rancheras sincronizados correctamente!", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                                        updateLog(activity, "Facturas rancheras sincronizados correctamente!");
                                        // Sends the sync log only for a standalone run that
                                        // recorded details.
                                        if(hashMap == null && syncLog != null && !syncLog.getDetails().isEmpty()){ SyncLogApi.SendSyncLog(activity, syncLog); }
                                    }
                                }

                                // These follow-up steps run after a response that parsed as JSON,
                                // whatever the server's verdict.
                                customProgressBarSpinner.dismiss();
                                if(runnable != null) { runnable.run(); }
                                // A chained run continues to ReturnSync even after a rejected
                                // batch.
                                if(hashMap != null){ new ReturnSync(activity, hostsController.getHostID(), hashMap, null); }
                            } catch (JSONException e) { e.printStackTrace(); new HandleTryCatchException(activity, activity, e); }
                        }, (error) -> {
                            // A transport failure after retries closes the spinner and reports the
                            // error. The runnable and ReturnSync are not run on this path.
                            customProgressBarSpinner.dismiss();
                            FancyToast.makeText(activity, "Las facturas rancheras no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                            updateLog(activity, "Las facturas rancheras no fueron sincronizados");
                            if(error != null) { CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error)); }
                        }){
                            @Override public Map<String, String> getHeaders() {
                                HashMap<String, String> headers = new HashMap<String, String>();
                                // The body is form-encoded from getParams. The host password is
                                // sent as the apikey header.
                                headers.put("Content-Type", "application/x-www-form-urlencoded");
                                headers.put("apikey", hostsController.getHostPassword());
                                return headers;
                            }
                            @Override protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                // Credentials come from getSessionVars: element 0 as user_name and
                                // element 1 as user_password.
                                params.put("user_name", getSessionVars(activity)[0]);
                                params.put("user_password", getSessionVars(activity)[1]);
                                params.put("invoices", parent.toString());
                                return params;
                            }
                        };
                        // 2500 ms initial timeout and 3 retries. With the default multiplier of 1
                        // the timeout doubles on each retry, for up to four attempts.
                        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
                    } else {
                        FancyToast.makeText(activity, "No existen facturas rancheras pendientes de sincronización", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                        updateLog(activity, "No existen facturas rancheras pendientes de sincronización");
                        customProgressBarSpinner.dismiss();
                        if (hashMap != null) {
                            // With nothing to send, a chained run still moves on to ReturnSync.
                            new ReturnSync(activity, hostsController.getHostID(), hashMap, null);
                        }
                    }
                    //endregion

                    if((jsonArrayInvoices.length() > 0)) {
                        // The log detail records the batch size, for example 5 invoices sent in
                        // one request give a count of 5.
                        syncLog.setSync_type("Envio");
                        syncLog.getDetails().add(new SyncLogDetails(deviceSetting.getDeviceSettingCompanyCode(), "Facturas rancheras", jsonArrayInvoices.length()));
                    }
                } catch (JSONException e) { e.printStackTrace(); new HandleTryCatchException(activity, activity, e); }
            } else {
                FancyToast.makeText(activity, "No existen facturas rancheras pendientes de sincronización", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                updateLog(activity, "No existen facturas rancheras pendientes de sincronización");
                customProgressBarSpinner.dismiss();
                if (hashMap != null) {
                    // Nothing is pending, so only a chained run continues to the next step.
                    new ReturnSync(activity, hostsController.getHostID(), hashMap, null);
                }
            }
        } else {
            // Step not selected: no spinner and no request are created.
            new ReturnSync(activity, hostsController.getHostID(), hashMap, null);
        }
    }
}
