/*
 * Sends unsynchronized invoices to the server one at a time and then optionally hands off to
 * ReturnSync. The constructor checks whether the invoice header table is selected in the map,
 * shows a progress spinner and reads the pending invoices from InvoiceRepository. It then calls
 * Sync with index 0. Each response listener sends the next invoice, so requests never overlap.
 * After the last response the spinner is dismissed, the stored runnable runs, and ReturnSync
 * starts when a map was given. A null map means a standalone run: every step runs and no later
 * step is started.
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
 * The spinner, runnable and inherited fields such as jsonArrayRequest and result are shared
 * between the constructor and the asynchronous listeners in Sync.
 */
public class InvoiceSync extends SyncBaseModel {
    /**
     * Created only when this step runs. It is dismissed on each early exit, after the last
     * response, or by the error listener.
     */
    CustomProgressBarSpinner customProgressBarSpinner;
    /**
     * Stored only when the step is selected, and run once, after the response to the last invoice.
     */
    Runnable runnable;

    public InvoiceSync(final Activity activity, String url, HashMap<String, Boolean> hashMap, Runnable runnable) {
        super(activity, url, hashMap);
        // Boolean.TRUE.equals treats a missing key as false, so a map without the invoice header
        // table entry skips straight to ReturnSync.
        if (hashMap == null || Boolean.TRUE.equals(hashMap.get(InvoiceHeaderModel.getTableInvoiceHeader()))) {
            this.runnable = runnable;
            customProgressBarSpinner = new CustomProgressBarSpinner(activity);
            customProgressBarSpinner.setMessage(activity.getString(R.string.sending_invoices_message));
            customProgressBarSpinner.setCancelable(false);
            // The cancel button is added only for a null map or an explicit FALSE. A map with no
            // "NOT_CANCELABLE" key gives null, which is not FALSE, so no button is shown.
            if(hashMap == null || Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE"))){
                customProgressBarSpinner.setNegativeButton(() -> {
                    // Cancelling the request in flight means Volley delivers none of its
                    // listeners, so the chain of later invoices stops there.
                    if(jsonArrayRequest != null){ jsonArrayRequest.cancel(); }
                    customProgressBarSpinner.dismiss();
                });
            }
            customProgressBarSpinner.show();
            // Resets the inherited result before any response can set it.
            result = 0;
            // Even when this check passes, Sending may still return an empty array, which is
            // handled the same way as no pending invoices.
            if(InvoiceRepository.verifyInvoiceUnsynchronized()){
                try {
                    final JSONArray jsonArrayInvoices = InvoiceRepository.Sending(true);
                    if(!(jsonArrayInvoices.length() > 0)){
                        FancyToast.makeText(activity, "No existen facturas pendiente de sincronización", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                        updateLog(activity, "No existen facturas pendiente de sincronización");
                        customProgressBarSpinner.dismiss();
                        if (hashMap != null) {
                            // In a chained run the next step still starts when there is nothing to
                            // send. A standalone run just ends.
                            new ReturnSync(activity, hostsController.getHostID(), hashMap, null);
                        }
                    } else {
                        // Only queues the first request and returns at once. The remaining
                        // invoices are sent from the response listener.
                        Sync(jsonArrayInvoices, 0);
                    }

                    // Records the invoice count in the sync log, for example 3 pending invoices
                    // give a detail with count 3.
                    if((jsonArrayInvoices.length() > 0)) {
                        syncLog.setSync_type("Envío");
                        syncLog.getDetails().add(new SyncLogDetails(deviceSetting.getDeviceSettingCompanyCode(), "Facturas rancheras", jsonArrayInvoices.length()));
                    }
                } catch (Exception e) { e.printStackTrace(); customProgressBarSpinner.dismiss(); new HandleTryCatchException(activity, activity, e); }
            } else {
                FancyToast.makeText(activity, "No existen facturas pendiente de sincronización", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                updateLog(activity, "No existen facturas pendiente de sincronización");
                customProgressBarSpinner.dismiss();
                if (hashMap != null) {
                    new ReturnSync(activity, hostsController.getHostID(), hashMap, null);
                }
            }
        } else {
            // Step not selected: nothing is shown or sent, and the chain moves on to ReturnSync.
            new ReturnSync(activity, hostsController.getHostID(), hashMap, null);
        }
    }

    // Sends one invoice per request and continues with the next one after each response
    private void Sync(JSONArray jsonArrayInvoices, int i){
        try {
            // The index is always below the array length, because the first call uses 0 on a
            // non-empty array and later calls check i+1 first.
            JSONObject jsonObjectInvoice = jsonArrayInvoices.getJSONObject(i);
            final JSONArray jsonArrayInvoice = new JSONArray();
            jsonArrayInvoice.put(jsonObjectInvoice);
            final JSONObject parent = new JSONObject();
            // Wraps the single invoice, so the posted field holds text like {"invoices":[{...one
            // invoice...}]}.
            parent.put("invoices", jsonArrayInvoice);
            jsonArrayRequest = new StringRequest(Request.Method.POST, url + "/invoices/putInvoices/", (response) -> {
                try {
                    JSONObject jsonObject;
                    if(!response.isEmpty()){
                        jsonObject = new JSONObject(response);
                        // The server's error message is shown, but the response is still passed to
                        // getResponse below, which decides the success or failure toast.
                        if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                            FancyToast.makeText(activity, jsonObject.getString("message"), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                            updateLog(activity, jsonObject.getString("message"));
                        }

                        // A result of 0 counts as not synchronized. Any other value counts as
                        // success.
                        result = InvoiceRepository.getResponse(response);
                        if(result == 0){
                            FancyToast.makeText(activity, "Las facturas no fueron sincronizadas", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                            updateLog(activity, "Las facturas no fueron sincronizadas");
                        } else {
                            FancyToast.makeText(activity, "Facturas sincronizadas correctamente!", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                            updateLog(activity, "Facturas sincronizadas correctamente!");
                            // Only in standalone mode, and only when details were recorded. This
                            // runs on every accepted invoice, so three accepted invoices send the
                            // log three times.
                            if(hashMap == null && syncLog != null && !syncLog.getDetails().isEmpty()){ SyncLogApi.SendSyncLog(activity, syncLog); }
                        }
                    } else {
                        FancyToast.makeText(activity, "Las facturas no fueron sincronizadas", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                        updateLog(activity, "Las facturas no fueron sincronizadas");
                    }

                } catch (JSONException e) { e.printStackTrace(); new HandleTryCatchException(activity, activity, e); }

                // Invoices go strictly in sequence. A failed, empty or unreadable response does
                // not stop the chain.
                if((i+1) < jsonArrayInvoices.length()) { Sync(jsonArrayInvoices, i+1); }
                else {
                    // End of the sequence. The spinner closes before the runnable, and the next
                    // chained step starts last.
                    customProgressBarSpinner.dismiss();
                    if (runnable != null) { runnable.run(); }
                    if(hashMap != null){ new ReturnSync(activity, hostsController.getHostID(), hashMap, null); }
                }
            }, (error) -> {
                // A transport failure after retries ends the sequence. Later invoices are not
                // sent, and neither the runnable nor ReturnSync runs.
                customProgressBarSpinner.dismiss();
                FancyToast.makeText(activity, "Las facturas no fueron sincronizadas", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                updateLog(activity, "Las facturas no fueron sincronizadas");
                if(error != null) { CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error)); }
            }){
                @Override public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // The body is form-encoded from getParams, matching this content type. The
                    // host password is sent as the apikey header.
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("apikey", hostsController.getHostPassword());
                    return headers;
                }
                @Override protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // getSessionVars is called once per field; index 0 supplies user_name and
                    // index 1 supplies user_password.
                    params.put("user_name", getSessionVars(activity)[0]);
                    params.put("user_password", getSessionVars(activity)[1]);
                    params.put("invoices", parent.toString());
                    return params;
                }
            };
            // 2500 ms initial timeout and 3 retries. With Volley's default multiplier of 1 the
            // timeout doubles on each retry: 2500, 5000, 10000 and 20000 ms over four attempts.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the app-wide request queue. The listeners fire later, after this method
            // has returned.
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        } catch (JSONException e) { e.printStackTrace(); new HandleTryCatchException(activity, activity, e); }
    }
}
