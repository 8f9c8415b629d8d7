/*
 * Uploads locally stored income receipts to the server one at a time. When run as part of a
 * chained sync, it then passes control to VisitSync. The constructor decides from the hashMap
 * flags whether to run at all, shows a progress spinner, loads pending receipts from
 * ReceivablesRepository and starts Sync at index 0. Sync posts a single receipt and calls itself
 * for the next index from inside its response listener, so requests go out strictly in sequence.
 * After the last response it dismisses the spinner, runs the optional runnable and continues the
 * chain.
 */
package com.pelranix.sdmv2.updates.sync;

import android.app.Activity;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.repositories.ReceivablesRepository;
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

public class ReceiptIncomeSync extends SyncBaseModel{

    /**
     * Kept as a field because the listeners in Sync dismiss it after the last receipt, long after
     * the constructor has returned.
     */
    CustomProgressBarSpinner customProgressBarSpinner;
    /**
     * Optional callback run once after the final receipt response is handled; it is stored only on
     * the path that actually sends receipts.
     */
    Runnable runnable;

    public ReceiptIncomeSync(final Activity activity, String url, final HashMap<String, Boolean> hashMap, Runnable runnable){
        super(activity, url, hashMap);

        // A non-null hashMap means this step is part of a chain. Unless the receivable header
        // table's entry is TRUE, receipts are skipped and the chain moves straight on to
        // VisitSync; a missing entry counts as not selected.
        if(hashMap != null && !Boolean.TRUE.equals(hashMap.get(ReceivablesHeaderModel.getTableReceivableHeader()))){
            new VisitSync(activity, hostsController.getHostID(), hashMap, null);

        }else{
            this.runnable = runnable;

            customProgressBarSpinner = new CustomProgressBarSpinner(activity);
            customProgressBarSpinner.setMessage(activity.getString(R.string.sending_income_receipts_message));
            customProgressBarSpinner.setCancelable(false);

            // The cancel button appears only when there is no hashMap or its NOT_CANCELABLE entry
            // is explicitly FALSE; a missing entry leaves the dialog without one.
            if(hashMap == null || Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE")))
                customProgressBarSpinner.setNegativeButton(() -> {
                    // Cancelling the in-flight request also stops the loop, because the next
                    // receipt is only posted from the response listener.
                    if(jsonArrayRequest!=null)
                        jsonArrayRequest.cancel();

                    customProgressBarSpinner.dismiss();
                });

            customProgressBarSpinner.show();

            // Reset so that an earlier outcome does not carry into this run; each response
            // overwrites it.
            result = 0;
            boolean receiptIncomeUnsynchronized = ReceivablesRepository.verifyReceiptIncomeUnsynchronized();

            if(receiptIncomeUnsynchronized){
                try {
                    JSONArray jsonArray = ReceivablesRepository.SendingReceiptIncome();
                    // The repository may still return an empty array after reporting
                    // unsynchronized receipts, so that case ends with the same warning and chain
                    // hand-off as the branch below.
                    if(jsonArray.length()>0) {
                        Sync(jsonArray, 0);
                    }else{
                        FancyToast.makeText(activity, "No existen recibos pendiente de sincronización", FancyToast.LENGTH_SHORT,FancyToast.WARNING,false).show();
                        updateLog(activity, "No existen recibos pendiente de sincronización");
                        customProgressBarSpinner.dismiss();

                        if(hashMap != null)
                            new VisitSync(activity, hostsController.getHostID(), hashMap, null);
                    }

                    // These details are added after Sync has only queued the first request. Volley
                    // delivers the response later on the main thread, so the entry is already
                    // present when a success checks whether to send the log.
                    if(jsonArray.length()>0) {
                        syncLog.setSync_type("Envio");
                        syncLog.getDetails().add(new SyncLogDetails(deviceSetting.getDeviceSettingCompanyCode(), "Recibos de ingreso", jsonArray.length()));
                    }
                } catch (Exception e) {
                    // A failure while loading the receipts ends the run here, and neither the
                    // runnable nor VisitSync is invoked.
                    e.printStackTrace();
                    customProgressBarSpinner.dismiss();
                    new HandleTryCatchException(activity,activity, e);
                }
            }else{
                FancyToast.makeText(activity, "No existen recibos pendiente de sincronización", FancyToast.LENGTH_SHORT,FancyToast.WARNING,false).show();
                updateLog(activity, "No existen recibos pendiente de sincronización");
                customProgressBarSpinner.dismiss();

                if(hashMap != null)
                    new VisitSync(activity, hostsController.getHostID(), hashMap, null);
            }
        }
    }


    /**
     * Posts the receipt at index, wrapped as a one-element receipt_income array, and recurses from
     * the response listener; index must be below jsonArray.length(). With three receipts the calls
     * are Sync(0), Sync(1) and Sync(2), each started by the previous response, and the third
     * response finishes the run.
     */
    private void Sync(JSONArray jsonArray, int index){
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            JSONArray jsonArray1 = new JSONArray();
            jsonArray1.put(jsonObject);

            JSONObject parent = new JSONObject();
            parent.put("receipt_income",jsonArray1);

            jsonArrayRequest = new StringRequest(Request.Method.POST, url + "/receipt_income/putReceiptIncome/",
                    response -> {
                        try {
                            // An empty body is reported as not synchronized, but it does not stop
                            // the loop; control still reaches the next-index check below.
                            if (response.isEmpty()) {
                                FancyToast.makeText(activity, "Los recibos no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                                updateLog(activity, "Los recibos no fueron sincronizados");
                            }else {
                                JSONObject jsonObject1 = new JSONObject(response);
                                // A true error flag takes precedence over the payload. Otherwise
                                // the repository parses the response, and a zero result is
                                // reported as not synchronized.
                                if(jsonObject1.has("error") && jsonObject1.getBoolean("error")) {
                                    FancyToast.makeText(activity, jsonObject1.getString("message"), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                                    updateLog(activity, jsonObject1.getString("message"));
                                    result = 0;
                                }else {
                                    result = ReceivablesRepository.getReceiptIncomeResponse(response);
                                }

                                if (result == 0) {
                                    FancyToast.makeText(activity, "Los recibos no fueron sincronizados", FancyToast.LENGTH_SHORT,FancyToast.WARNING,false).show();
                                    updateLog(activity, "Los recibos no fueron sincronizados");
                                } else {
                                    FancyToast.makeText(activity, "Recibos sincronizados correctamente!", FancyToast.LENGTH_SHORT,FancyToast.SUCCESS,false).show();
                                    updateLog(activity, "Recibos sincronizados correctamente!");


                                    // Only standalone runs (no hashMap) send the sync log, and
                                    // this check runs after every successful receipt.
                                    if(hashMap==null && (syncLog!=null && !syncLog.getDetails().isEmpty()))
                                        SyncLogApi.SendSyncLog(activity, syncLog);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed response is reported, yet execution falls through to the
                            // next-index check, so the remaining receipts are still posted.
                            e.printStackTrace();
                            new HandleTryCatchException(activity,activity, e);
                        }

                        if(index+1<jsonArray.length())
                            Sync(jsonArray, index+1);
                        else {
                            customProgressBarSpinner.dismiss();
                            if(runnable!=null)
                                runnable.run();

                            if(hashMap!=null)
                                new VisitSync(activity, hostsController.getHostID(), hashMap, null);
                        }
                    },
                    error -> {
                        // A network or server error ends the run at this receipt. Later receipts
                        // are not posted, and neither the runnable nor VisitSync is called.
                        customProgressBarSpinner.dismiss();
                        FancyToast.makeText(activity, "Los recibos no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                        updateLog(activity, "Los recibos no fueron sincronizados");
                        if (error != null)
                            CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error));
                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    // The host password travels as the apikey header on every request.
                    headers.put("apikey", hostsController.getHostPassword());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", getSessionVars(activity)[0]);
                    params.put("user_password", getSessionVars(activity)[1]);
                    // The wrapped single-receipt object is sent as a JSON string inside a form
                    // field, matching the form-urlencoded content type declared above.
                    params.put("receipt_income", parent.toString());
                    return params;
                }
            };

            // Volley DefaultRetryPolicy: 2,500 ms initial timeout (25 * 100) and up to 3 retries.
            // Each retry adds the current timeout times 1.0, so the timeout goes from 2,500 to
            // 5,000 to 10,000 ms.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(25 * 100, 3, 1.0f));
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        } catch (Exception e) {
            e.printStackTrace();
            new HandleTryCatchException(activity,activity, e);
        }
    }
}
