/*
 * Uploads unsynchronized returns to the server in one POST and, when run as part of a chain, hands
 * control to AdvanceReceiptSync. The constructor checks the hashMap flags and asks ReturnNewModel
 * for pending returns. It wraps them in a JSON object under returns and sends it with the session
 * credentials. The reply goes back to ReturnNewModel, whose result picks the success or failure
 * message, and the optional runnable runs after any reply that parses. A null hashMap marks a
 * standalone run, which sends the sync log itself and does not chain.
 */
package com.pelranix.sdmv2.updates.sync;

import android.app.Activity;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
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

public class ReturnSync extends SyncBaseModel {

    /**
     * Created before the flag check; used to find and serialize pending returns and to process the
     * server reply.
     */
    private final ReturnNewModel returnNewModel;

    /**
     * A null hashMap means standalone: the step runs and a cancel button is shown. With a map, the
     * step runs only if the returns header table key is TRUE. It ends by starting
     * AdvanceReceiptSync unless the request fails or a reply or body cannot be parsed. runnable
     * may be null.
     */
    public ReturnSync(Activity activity, String url, HashMap<String, Boolean> hashMap, Runnable runnable) {
        super(activity, url, hashMap);

        returnNewModel = new ReturnNewModel(activity);

        if (hashMap == null ||
                Boolean.TRUE.equals(hashMap.get(ReturnNewModel.getTableReturnsNewHeader())) ) {

            CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
            customProgressBarSpinner.setMessage(activity.getString(R.string.sending_returns_message));
            customProgressBarSpinner.setCancelable(false);

            if (hashMap == null ||
                    Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE")) ) {
                customProgressBarSpinner.setNegativeButton(() -> {
                    if (jsonArrayRequest != null) {
                        jsonArrayRequest.cancel();
                    }
                    customProgressBarSpinner.dismiss();
                });
            }

            customProgressBarSpinner.show();
            // The inherited result is reset so a value from an earlier run is not read before this
            // reply arrives.
            result = 0L;

            // verifyUnsynchronized gates the query; sending can still return an empty array, which
            // is treated the same as having no pending returns.
            if (returnNewModel.verifyUnsynchronized()) {
                try {
                    JSONArray data = returnNewModel.sending();

                    if (data.length() > 0) {
                        JSONObject mainObject = new JSONObject();
                        // The body is an object with a returns key holding the array; it is sent
                        // as the text of one form field, not as a JSON request body.
                        mainObject.put("returns", data);
                        final JSONObject returns = mainObject;

                        String urlTmp = this.url + "/returns/putReturns/";
                        Response.Listener<String> listener = response -> {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                                    FancyToast.makeText(
                                            activity,
                                            jsonObject.getString("message"),
                                            FancyToast.LENGTH_SHORT,
                                            FancyToast.ERROR,
                                            false
                                    ).show();
                                    updateLog(activity, jsonObject.getString("message"));
                                } else {
                                    // getResponse turns the reply into a long; 0 is treated as
                                    // nothing synchronized and any other value as success.
                                    result = returnNewModel.getResponse(response);

                                    if (result == 0L) {
                                        FancyToast.makeText(
                                                activity,
                                                "Las devoluciones no fueron sincronizados",
                                                FancyToast.LENGTH_SHORT,
                                                FancyToast.WARNING,
                                                false
                                        ).show();
                                        updateLog(activity, "Las devoluciones no fueron sincronizados");
                                    } else {
                                        FancyToast.makeText(
                                                activity,
                                                "Devoluciones sincronizados correctamente!",
                                                FancyToast.LENGTH_SHORT,
                                                FancyToast.SUCCESS,
                                                false
                                        ).show();
                                        updateLog(activity, "Devoluciones sincronizados correctamente!");

                                        // Only a standalone run sends the log here; in a chain
                                        // this step does not send it.
                                        if (hashMap == null &&
                                            syncLog != null &&
                                            !syncLog.getDetails().isEmpty() ) {
                                            SyncLogApi.SendSyncLog(activity, syncLog);
                                        }
                                    }
                                }
                                // Reached after both an error-flag reply and a processed reply, so
                                // the runnable and the chain run in both cases; a JSONException
                                // skips them.
                                customProgressBarSpinner.dismiss();
                                if (runnable != null) {
                                    runnable.run();
                                }
                                if (hashMap != null) {
                                    // Passes the same hashMap on so the next step reads the same
                                    // flags.
                                    new AdvanceReceiptSync(activity, hostsController.getHostID(), hashMap, null);
                                }
                            } catch (JSONException ex) {
                                customProgressBarSpinner.dismiss();
                                ex.printStackTrace();
                                new HandleTryCatchException(activity, activity, ex);
                            }
                        };
                        Response.ErrorListener errorListener = error -> {
                            customProgressBarSpinner.dismiss();
                            FancyToast.makeText(
                                    activity,
                                    "Las devoluciones no fueron sincronizados",
                                    FancyToast.LENGTH_SHORT,
                                    FancyToast.WARNING,
                                    false
                            ).show();
                            updateLog(activity, "Las devoluciones no fueron sincronizados");

                            if (error != null) {
                                CreateDialog.MessageError(
                                        activity,
                                        "Intente de nuevo",
                                        VolleyErrorMsg.onErrorResponse(error)
                                );
                            }
                        };

                        // Held in the inherited field so the cancel button can abort it.
                        jsonArrayRequest = new StringRequest(Request.Method.POST, urlTmp, listener, errorListener) {
                            @Override
                            public Map<String, String> getHeaders() {
                                HashMap<String, String> headers = new HashMap<>();
                                headers.put("Content-Type", "application/x-www-form-urlencoded");
                                headers.put("apikey", hostsController.getHostPassword());
                                return headers;
                            }

                            @Override
                            protected Map<String, String> getParams() {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("user_name", getSessionVars(activity)[0]);
                                params.put("user_password", getSessionVars(activity)[1]);
                                params.put("returns", returns.toString());

                                return params;
                            }
                        };

                        // 2500 ms timeout and up to 3 retries with Volley's default backoff
                        // multiplier.
                        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                                2500,
                                3,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                        );

                        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
                    } else {
                        FancyToast.makeText(
                                activity,
                                "No existen devoluciones pendientes de sincronización",
                                FancyToast.LENGTH_SHORT,
                                FancyToast.WARNING,
                                false
                        ).show();
                        updateLog(activity, "No existen devoluciones pendientes de sincronización");
                        customProgressBarSpinner.dismiss();

                        if (hashMap != null) {
                            new AdvanceReceiptSync(activity, hostsController.getHostID(), hashMap, null);
                        }
                    }

                    // Runs right after the request is queued, before any reply, so the log detail
                    // counts the returns sent rather than those the server accepted; the sync type
                    // becomes Envio only when something was sent.
                    if(data.length() > 0){
                        syncLog.setSync_type("Envio");
                        syncLog.getDetails().add(new SyncLogDetails(
                                deviceSetting.getDeviceSettingCompanyCode(),
                                "Devoluciones",
                                data.length()
                        ));
                    }
                } catch (JSONException ex) {
                    // A JSONException while building or sending the body closes the spinner
                    // without chaining to AdvanceReceiptSync.
                    ex.printStackTrace();
                    customProgressBarSpinner.dismiss();
                    new HandleTryCatchException(activity, activity, ex);
                }
            } else {
                FancyToast.makeText(
                        activity,
                        "No existen devoluciones pendientes de sincronización",
                        FancyToast.LENGTH_SHORT,
                        FancyToast.WARNING,
                        false
                ).show();
                updateLog(activity, "No existen devoluciones pendientes de sincronización");
                customProgressBarSpinner.dismiss();

                if (hashMap != null) {
                    new AdvanceReceiptSync(activity, hostsController.getHostID(), hashMap, null);
                }
            }
        }else{
            // Skipped step: hashMap is non-null here, since a null map always runs the step, so
            // the chain moves straight on.
            new AdvanceReceiptSync(activity, hostsController.getHostID(), hashMap, null);
        }
    }
}
