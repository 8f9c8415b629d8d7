/*
 * Uploads the advance receipts not yet synchronized to the server in one form-encoded POST, and
 * reports the outcome through a progress spinner, toasts and the log entries kept by the base
 * class. With a null selection map the step always runs on its own, and it sends the collected
 * sync log itself after a successful upload. With a map, the step runs only if the map marks the
 * advance-receipt table true. It then constructs DepositOfInvoicesSync with the same map after a
 * parsed server reply, when nothing is pending, or when the table is not selected, so the steps
 * run one after another.
 */
package com.pelranix.sdmv2.updates.sync;

import android.app.Activity;

import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptModel;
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

public class AdvanceReceiptSync extends SyncBaseModel{

    private final AdvanceReceiptModel advanceReceiptModel;

    /**
     * All work happens in the constructor, so creating the object starts the sync. A null hashMap
     * means a standalone run; otherwise it is the table-selection map passed along the chain.
     */
    public AdvanceReceiptSync(final Activity activity, final String url, HashMap<String, Boolean> hashMap, final Runnable onSync){
        super(activity, url, hashMap);

        advanceReceiptModel = new AdvanceReceiptModel(activity);

        // A missing key counts as not selected, because Boolean.TRUE.equals(null) is false, so a
        // map without this table's entry goes straight to the else branch.
        if(hashMap == null || Boolean.TRUE.equals(hashMap.get(AdvanceReceiptModel.getTableAdvanceReceipt()))){
            final CustomProgressBarSpinner sync_progress = new CustomProgressBarSpinner(activity);
            sync_progress.setMessage("Enviando recibos de adelanto...");
            sync_progress.setCancelable(false);
            // The cancel button appears only when NOT_CANCELABLE is explicitly false. For example,
            // a map holding just the table flag gives no button, while a null map always gives
            // one.
            if(hashMap == null || Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE"))) {
                sync_progress.setNegativeButton(() -> {
                    // jsonArrayRequest is still null until the request is built below, so a tap
                    // before then only closes the spinner.
                    if (jsonArrayRequest != null) jsonArrayRequest.cancel();
                    sync_progress.dismiss();
                });
            }

            sync_progress.show();
            // Reset so a count from an earlier run is not read; the response handler overwrites it
            // with the value from getResponse.
            result = 0L;

            if(advanceReceiptModel.verifyUnsynchronized()) {

                try {

                    final JSONArray jArray = advanceReceiptModel.sending();

                    // The request is built only for a non-empty payload; an empty array is handled
                    // like having no pending receipts.
                    if (jArray.length() > 0) {

                        final JSONObject jObject = new JSONObject();
                        jObject.put("advance_receipts", jArray);

                        // The array is wrapped as {"advance_receipts": [...]} and sent as a form
                        // field of the same name, not as a raw JSON body.
                        jsonArrayRequest = new StringRequest(Request.Method.POST, this.url + "/advance_receipts/putAdvanceReceipts/",
                                (String response) -> {
                                    try {
                                        final JSONObject responseObject = new JSONObject(response);
                                        // A reply flagged error true is shown and logged with the
                                        // server's message, and getResponse is not called, so
                                        // result stays 0.
                                        if (responseObject.has("error") && responseObject.getBoolean("error")) {
                                            FancyToast.makeText(activity, responseObject.getString("message"), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                                            updateLog(activity, responseObject.getString("message"));
                                        } else {

                                            result = advanceReceiptModel.getResponse(response);

                                            // Zero means the reply parsed without an error flag
                                            // but getResponse counted nothing as synchronized.
                                            if (result == 0) {
                                                FancyToast.makeText(activity, "Los recibos de adelanto no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                                                updateLog(activity, "Los recibos de adelanto no fueron sincronizados");
                                            } else {
                                                FancyToast.makeText(activity, "Recibos de adelanto sincronizados correctamente!", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                                                updateLog(activity, "Recibos de adelanto sincronizados correctamente!");
                                                // The log is sent here only in standalone mode. The
                                                // detail for this upload was added just after
                                                // queuing, which runs before this asynchronous
                                                // callback, so the list holds it.
                                                if (hashMap == null && syncLog != null && !syncLog.getDetails().isEmpty()) {
                                                    SyncLogApi.SendSyncLog(activity, syncLog);
                                                }
                                            }
                                        }
                                        sync_progress.dismiss();

                                        // onSync runs after any parsed reply, including a
                                        // server-reported error, but not after a network error or
                                        // a malformed reply.
                                        if (onSync != null) onSync.run();

                                        if (hashMap != null) {
                                            new DepositOfInvoicesSync(activity, hostsController.getHostID(), hashMap, null);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        sync_progress.dismiss();
                                        new HandleTryCatchException(activity, activity, e);
                                    }
                                }, error -> {

                            // The network-error path ends the step: neither onSync nor the next
                            // sync class runs from here.
                            sync_progress.dismiss();

                            FancyToast.makeText(activity, "Los recibos de adelanto no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                            updateLog(activity, "Los recibos de adelanto no fueron sincronizados");

                            if (error != null) {
                                CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error));
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() {
                                // Headers and parameters are produced by Volley when it builds the
                                // request, so host and session values are read then, not when the
                                // request is queued.
                                final Map<String, String> headers = new HashMap<>();
                                headers.put("Content-Type", "application/x-www-form-urlencoded");
                                headers.put("apikey", hostsController.getHostPassword());
                                return headers;
                            }

                            @Override
                            protected Map<String, String> getParams() {
                                final Map<String, String> params = new HashMap<>();
                                // getSessionVars must return at least two entries, the user name
                                // at index 0 and the password at index 1; it is called once for
                                // each.
                                params.put("user_name", getSessionVars(activity)[0]);
                                params.put("user_password", getSessionVars(activity)[1]);
                                params.put("advance_receipts", jObject.toString());
                                return params;
                            }
                        };
                        // Timeout 2500 ms with up to 3 retries. With the default multiplier of 1,
                        // each retry doubles the timeout: 2500, 5000, 10000 and 20000 ms, for at
                        // most four attempts.
                        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
                    } else {
                        FancyToast.makeText(activity, "No existen recibos de adelanto pendientes de sincronización", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                        updateLog(activity, "No existen recibos de adelanto pendientes de sincronización");
                        sync_progress.dismiss();
                        if(hashMap != null) {
                            new DepositOfInvoicesSync(activity, hostsController.getHostID(), hashMap, null);
                        }
                    }

                    // This runs synchronously right after queuing, before any response arrives.
                    // For example, 4 receipts add a detail with count 4 to syncLog, so the success
                    // handler finds a non-empty list.
                    if(jArray.length() > 0) {
                        syncLog.setSync_type("Envio");
                        syncLog.getDetails().add(new SyncLogDetails(deviceSetting.getDeviceSettingCompanyCode(), "Pagos adelantados", jArray.length()));
                    }
                } catch (JSONException e) {
                    // If building the payload fails, the spinner closes and no further sync class
                    // is started.
                    e.printStackTrace();
                    sync_progress.dismiss();
                    new HandleTryCatchException(activity, activity, e);
                }
            } else{
                FancyToast.makeText(activity, "No existen recibos de adelanto pendientes de sincronización", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                updateLog(activity, "No existen recibos de adelanto pendientes de sincronización");
                sync_progress.dismiss();
                if(hashMap != null) {
                    new DepositOfInvoicesSync(activity, hostsController.getHostID(), hashMap, null);
                }
            }
        } else{
            // Table not selected: no spinner or request is made, and control passes straight to
            // the next step with the same non-null map.
            new DepositOfInvoicesSync(activity, hostsController.getHostID(), hashMap, null);
        }
    }
}
