/*
 * Uploads the bank deposits not yet synchronized to the server in one form-encoded POST, with a
 * progress spinner, toasts and base-class log entries. A null selection map runs the step
 * unconditionally; otherwise the map's bank-deposit flag must be true. It starts no further sync
 * class. Instead it sends the accumulated sync log through SyncLogApi, if the log has details,
 * after a successful upload, when nothing is pending, or when the table is not selected.
 */
package com.pelranix.sdmv2.updates.sync;

import android.app.Activity;

import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositModel;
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

public class BankDepositSync extends SyncBaseModel{

    private final BankDepositModel bankDepositModel;

    /**
     * The work happens in the constructor. The model is given deviceSetting, which relies on the
     * super call having set that base-class field first.
     */
    public BankDepositSync(final Activity activity, final String url, HashMap<String, Boolean> hashMap, final Runnable onSync){
        super(activity, url, hashMap);

        bankDepositModel = new BankDepositModel(activity, deviceSetting);

        // A missing key counts as not selected (Boolean.TRUE.equals(null) is false), so only the
        // log-sending else branch runs.
        if(hashMap == null || Boolean.TRUE.equals(hashMap.get(BankDepositModel.getTableBankDeposits()))){
            final CustomProgressBarSpinner sync_progress = new CustomProgressBarSpinner(activity);
            sync_progress.setMessage("Enviando depósitos bancarios...");
            sync_progress.setCancelable(false);
            // The button is added only when NOT_CANCELABLE is explicitly false; a map without that
            // key gets a spinner that cannot be cancelled.
            if(hashMap == null || Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE"))) {
                sync_progress.setNegativeButton(() -> {
                    // Before the request below is assigned, this only closes the spinner.
                    if (jsonArrayRequest != null) jsonArrayRequest.cancel();
                    sync_progress.dismiss();
                });
            }

            sync_progress.show();
            // Cleared so only this run's getResponse count decides success.
            result = 0L;

            if(bankDepositModel.verifyUnsynchronized()) {
                try {
                    final JSONArray jArray = bankDepositModel.sending();

                    // An empty array sends no request but still flushes any details already in
                    // syncLog.
                    if (jArray.length() > 0) {
                        final JSONObject jObject = new JSONObject();
                        jObject.put("bank_deposits", jArray);

                        // The array is wrapped as {"bank_deposits": [...]} and posted as a form
                        // field of that name.
                        jsonArrayRequest = new StringRequest(Request.Method.POST, this.url + "/bank_deposit/put/",
                                response -> {
                                    try {
                                        final JSONObject object = new JSONObject(response);

                                        // A server error flag skips getResponse, leaves result at
                                        // 0, and does not send the log.
                                        if (object.has("error") && object.getBoolean("error")) {
                                            FancyToast.makeText(activity, object.getString("message"), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                                            updateLog(activity, object.getString("message"));
                                        } else {
                                            result = bankDepositModel.getResponse(response);
                                            // Zero means the reply had no error flag but
                                            // getResponse counted no deposit as synchronized.
                                            if (result == 0) {
                                                FancyToast.makeText(activity, "Los depósitos bancarios no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                                                updateLog(activity, "Los depósitos bancarios no fueron sincronizados");
                                            } else {
                                                FancyToast.makeText(activity, "Depósitos bancarios sincronizados correctamente!", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                                                updateLog(activity, "Depósitos bancarios sincronizados correctamente!");
                                                // Unlike the advance-receipt step, the log is sent
                                                // here whether or not a map was given. This step's
                                                // detail is already in the list, added right after
                                                // queuing.
                                                if (syncLog != null && !syncLog.getDetails().isEmpty()) {
                                                    SyncLogApi.SendSyncLog(activity, syncLog);
                                                }
                                            }
                                        }
                                        sync_progress.dismiss();
                                        // onSync runs after any parsed reply, but not on a network
                                        // error or a malformed reply.
                                        if(onSync != null) onSync.run();
                                    } catch (JSONException e) {
                                        sync_progress.dismiss();
                                        e.printStackTrace();
                                        new HandleTryCatchException(activity, activity, e);
                                    }
                                }, error -> {

                            // On a network error, neither the sync log nor onSync is run.
                            sync_progress.dismiss();

                            FancyToast.makeText(activity, "Los depósitos bancarios no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                            updateLog(activity, "Los depósitos bancarios no fueron sincronizados");

                            if (error != null) {
                                CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error));
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() {
                                // Built by Volley when the request is prepared; the apikey comes
                                // from the current host.
                                final Map<String, String> headers = new HashMap<>();
                                headers.put("Content-Type", "application/x-www-form-urlencoded");
                                headers.put("apikey", hostsController.getHostPassword());
                                return headers;
                            }

                            @Override
                            protected Map<String, String> getParams() {
                                final Map<String, String> params = new HashMap<>();
                                // Index 0 of the session values is the user name and index 1 the
                                // password; both must exist.
                                params.put("user_name", getSessionVars(activity)[0]);
                                params.put("user_password", getSessionVars(activity)[1]);
                                params.put("bank_deposits", jObject.toString());
                                return params;
                            }
                        };
                        // 2500 ms timeout and up to 3 retries; with the default multiplier of 1,
                        // the timeout doubles each retry, to 5000, 10000 and 20000 ms.
                        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
                    } else {
                        FancyToast.makeText(activity, "No existen depósitos bancarios pendientes de sincronización", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                        updateLog(activity, "No existen depósitos bancarios pendientes de sincronización");
                        sync_progress.dismiss();
                        if (syncLog != null && !syncLog.getDetails().isEmpty()) {
                            SyncLogApi.SendSyncLog(activity, syncLog);
                        }
                    }

                    // This runs before any response callback, so, for example, 3 deposits add a
                    // detail with count 3 that the success handler then sends.
                    if(jArray.length() > 0) {
                        syncLog.setSync_type("Envio");
                        syncLog.getDetails().add(new SyncLogDetails(deviceSetting.getDeviceSettingCompanyCode(), "Depositos bancarios", jArray.length()));
                    }
                } catch (JSONException e) {
                    // A payload error closes the spinner without sending the sync log.
                    e.printStackTrace();
                    sync_progress.dismiss();
                    new HandleTryCatchException(activity, activity, e);
                }
            } else{
                // No unsynchronized deposits were found, so no payload is built; any existing log
                // details are still sent.
                FancyToast.makeText(activity, "No existen depósitos bancarios pendientes de sincronización", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                updateLog(activity, "No existen depósitos bancarios pendientes de sincronización");
                sync_progress.dismiss();
                if (syncLog != null && !syncLog.getDetails().isEmpty()) {
                    SyncLogApi.SendSyncLog(activity, syncLog);
                }
            }
        } else{
            // Bank deposits are skipped, but the log collected so far is still sent
            if (syncLog != null && !syncLog.getDetails().isEmpty()) {
                SyncLogApi.SendSyncLog(activity, syncLog);
            }
        }
    }
}
