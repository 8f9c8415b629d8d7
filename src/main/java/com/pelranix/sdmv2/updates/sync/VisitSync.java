/*
 * Sends unsynchronized visits to the server and then hands off to invoice synchronization, all
 * from the constructor. When the caller's flag map exists but does not mark the visit table,
 * visits are skipped and InvoiceSync starts at once. Otherwise a progress spinner is shown and
 * pending visits are read from VisitRepository as a JSON array. They are queued as a form-encoded
 * POST to url + "/visits/putVisits/" on the app-wide Volley queue. The response callback reports
 * the outcome with toasts, closes the spinner and runs endExecProc; a null map means a standalone
 * run that uploads syncLog, while a non-null map chains into InvoiceSync.
 */
package com.pelranix.sdmv2.updates.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.Toast;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.repositories.VisitRepository;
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

public class VisitSync extends SyncBaseModel {

    @SuppressLint("SetTextI18n")
    public VisitSync(Activity activity, String url, HashMap<String,Boolean> hm, Runnable endExecProc) {
        // super loads hostsController and may create the shared syncLog; both are used below.
        super(activity, url, hm);

        // Boolean.TRUE.equals treats a missing key like false, so a map without the visit table
        // skips visits; a null map always sends them.
        if (hm != null && !Boolean.TRUE.equals(hm.get(VisitModel.getTableVisit()))) {
            // Hands the same flag map to the invoice step, with no end callback.
            InvoiceSync invoicesSync = new InvoiceSync(activity, hostsController.getHostID(), hm,null);
        } else {
            CustomProgressBarSpinner spinner = new CustomProgressBarSpinner(activity);
            spinner.setMessage(activity.getString(R.string.sending_not_sales_visits_message));
            spinner.setCancelable(false);

            // A cancel button is added only when the map is null or "NOT_CANCELABLE" is explicitly
            // FALSE; a missing key gives no button. Cancelling skips endExecProc and the chain to
            // InvoiceSync.
            if (hm == null || Boolean.FALSE.equals(hm.get("NOT_CANCELABLE"))) {
                spinner.setNegativeButton(() -> {
                    if (jsonArrayRequest != null) jsonArrayRequest.cancel();
                    spinner.dismiss();
                });
            }

            spinner.show();

            // Reset so a value left over from an earlier run cannot count as success here.
            result = 0;
            boolean hasVisits = VisitRepository.verifyOrdersUnsynchronized();//Verificar si existen ordenes sin sincronizar

            if (hasVisits) {

                try {
                    /*Enviando las visitas no sincronizadas*/
                    final JSONArray sending = VisitRepository.Sending();
                    // An empty array is handled the same way as having nothing pending: a warning
                    // toast and, in chained runs, the hand-off to InvoiceSync.
                    if (sending.length() > 0) {
                        final JSONObject parent = new JSONObject();
                        // The array is wrapped as {"visits": [...]} and sent as the string value
                        // of the "visits" form field.
                        parent.put("visits", sending);
                        /*Webservice*/
                        jsonArrayRequest = new StringRequest(Request.Method.POST, this.url + "/visits/putVisits/",
                                response -> {
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(response);
                                        // A server error flag wins: getResponse is not called, so
                                        // result stays 0.
                                        if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                                            FancyToast.makeText(activity, jsonObject.optString("message", "Las visitas no fueron sincronizadas"), Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                                        } else {
                                            // getResponse turns the reply into a count; 0 means
                                            // the server accepted no visits.
                                            result = VisitRepository.getResponse(response);

                                            if (result == 0) {
                                                FancyToast.makeText(activity, "Las visitas no fueron sincronizadas", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                                            } else {
                                                FancyToast.makeText(activity, "Visitas sincronizadas correctamente!", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                                                updateLog(activity, "Visitas sincronizadas correctamente!");

                                                //INICIO SYNCLOG
                                                if (hm == null && syncLog != null && !syncLog.getDetails().isEmpty()) {
                                                    SyncLogApi.SendSyncLog(activity, syncLog);//Envío grupal de lotes de sincronizaciónes
                                                }
                                                //FIN SYNCLOG
                                            }

                                        }
                                        spinner.dismiss();

                                        //SE MANDA A EJECUTAR LA ACTIVIDAD DE QUIEN INVOCO LA SINCRONIZACIÓN UNA VEZ FINALIZADA LA OPERACION Y CERRADO EL PROGRESS DIALOG
                                        if(endExecProc!=null){
                                            endExecProc.run();
                                        }

                                        // Reached for every response that parses as JSON,
                                        // including one with the server error flag, so the chain
                                        // continues even when visits were rejected.
                                        if (hm != null) {
                                            InvoiceSync invoicesSync = new InvoiceSync(activity, hostsController.getHostID(), hm,null);
                                        }
                                    } catch (JSONException e) {
                                        // A reply that is not valid JSON closes the spinner but
                                        // runs neither endExecProc nor the chain to InvoiceSync.
                                        e.printStackTrace();
                                        spinner.dismiss();
                                        new HandleTryCatchException(activity, activity, e);
                                    }
                                },
                                error -> {
                                    // On a network or HTTP failure there is no endExecProc call
                                    // and no chain; VolleyErrorMsg turns the error into the dialog
                                    // text.
                                    spinner.dismiss();
                                    FancyToast.makeText(activity, "Las visitas no fueron sincronizadas", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                                    if (error != null) {
                                        CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error));
                                    }
                                }
                        ) {
                            @Override
                            public Map<String, String> getHeaders() {
                                HashMap<String, String> params = new HashMap<>();

                                //Add the header variables
                                params.put("Content-Type", "application/x-www-form-urlencoded");
                                // The apikey header is the host password, which only the
                                // three-argument base constructor loads.
                                params.put("apikey", hostsController.getHostPassword());
                                return params;
                            }

                            @Override
                            protected Map<String, String> getParams() {
                                // Volley calls this when it builds the body, so the stored
                                // credentials are read at send time, not when the object is
                                // constructed.
                                HashMap<String, String> params = new HashMap<>();
                                //Add the parameters
                                params.put("user_name", getSessionVars(activity)[0]);
                                params.put("user_password", getSessionVars(activity)[1]);
                                params.put("visits", parent.toString());
                                return params;
                            }
                        };

                        // 2500 ms first timeout and up to 3 retries, with each retry's timeout
                        // grown by the default backoff multiplier.
                        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(2500,
                                3,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
                    } else {//No hay nada pendiente por enviar...
                        FancyToast.makeText(activity, "No existen visitas pendientes de sincronización", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                        spinner.dismiss();
                        if (hm != null) {
                            InvoiceSync invoicesSync = new InvoiceSync(activity, hostsController.getHostID(), hm,null);
                        }
                    }
                    //START SYNCLOG SYNCHRONIZATION ITEMS DETAILS
                    if (sending.length() > 0) {
                        // Runs right after queuing, while the request is in flight. It switches
                        // the shared log from "Descarga" to "Envio" and records the visit count,
                        // which the success callback's non-empty check depends on.
                        syncLog.setSync_type("Envio");//SYNCHRONIZATION TYPE (SENDING OR RECEIVING)
                        syncLog.getDetails().add(new SyncLogDetails(deviceSetting.getDeviceSettingCompanyCode(), "Visitas", sending.length()));
                    }//END SYNCLOG SYNCHRONIZATION ITEMS DETAILS

                } catch (JSONException e) {
                    // Building the JSON failed, so nothing was queued and no chain or end callback
                    // runs.
                    e.printStackTrace();//HANDLE TRY CATCH ERROR
                    spinner.dismiss();
                    new HandleTryCatchException(activity, activity, e);
                }
            }
            else {//No hay nada pendiente por enviar...
                FancyToast.makeText(activity, "No existen visitas pendientes de sincronización", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                spinner.dismiss();
                if (hm != null) {
                    InvoiceSync invoicesSync = new InvoiceSync(activity, hostsController.getHostID(), hm,null);
                }
            }
        }
    }
}
