/*
 * Uploads locally stored quotations that are still unsynchronized, sending one quotation per POST
 * request. The constructor asks the repository for pending quotations, records their count in the
 * sync log, and starts Sync at index 0. Each response triggers the request for the next index, so
 * uploads run strictly one after another. When the last response arrives, the optional runnable
 * runs, and in chained mode (non-null hashMap) ReceiptIncomeSync starts next. A network error
 * stops the sequence; neither the runnable nor the next sync runs.
 */
package com.pelranix.sdmv2.updates.sync;

import android.app.Activity;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.repositories.QuotationsRepository;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.sync_log.SyncLogApi;
import com.pelranix.sdmv2.updates.sync_log.SyncLogDetails;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotationSync extends SyncBaseModel{

    /**
     * This runs once, after the response for the last quotation, whether or not each upload was
     * accepted.
     */
    Runnable runnable;
    CustomProgressBarSpinner customProgressBarSpinner;

    public QuotationSync(Activity activity, String url, HashMap<String, Boolean> hashMap, Runnable runnable){
        super(activity, url, hashMap);

        // Quotations are processed only when the map is null or the orders-header table key is
        // TRUE; any other case hands off to ReceiptIncomeSync.
        if(hashMap == null || Boolean.TRUE.equals(hashMap.get(QuotationsHeaderModel.getTableOrdersHeader()))){
            this.runnable = runnable;

            customProgressBarSpinner = new CustomProgressBarSpinner(activity);
            customProgressBarSpinner.setMessage(activity.getString(R.string.sending_quotations_message));
            customProgressBarSpinner.setCancelable(false);

            if(hashMap == null || Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE")))
                customProgressBarSpinner.setNegativeButton(() -> {
                    if(jsonArrayRequest != null)
                        jsonArrayRequest.cancel();

                    customProgressBarSpinner.dismiss();
                });

            customProgressBarSpinner.show();

            // This is reset before sending. Each response overwrites it with the value parsed by
            // QuotationsRepository.getResponse.
            result = 0L;

            if(QuotationsRepository.verifyOrdersUnsynchronized()){
                try{
                    JSONArray jsonArray = QuotationsRepository.Sending(true);

                    // An empty array finishes at once. In chained mode the next sync still starts.
                    if (jsonArray.length() > 0){
                        Sync(jsonArray,0);
                    }else {
                        FancyToast.makeText(activity, "No existen cotizaciones pendiente de sincronización",
                                FancyToast.LENGTH_SHORT ,FancyToast.WARNING,false).show();
                        updateLog(activity,"No existen cotizaciones pendiente de sincronización");

                        customProgressBarSpinner.dismiss();

                        if(hashMap != null)
                            new ReceiptIncomeSync(activity, hostsController.getHostID(), hashMap, null);
                    }

                    // Sync has only queued the first request at this point, and responses are
                    // delivered later on the main thread. The details added here are what the
                    // success handler checks before it sends the log.
                    if(jsonArray.length() > 0){
                        syncLog.setSync_type("Envío");
                        syncLog.getDetails().add(new SyncLogDetails(deviceSetting.getDeviceSettingCompanyCode(),"Cotizaciones", jsonArray.length()));
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    customProgressBarSpinner.dismiss();
                    new HandleTryCatchException(activity,activity, e);
                }
            }else {
                FancyToast.makeText(activity, "No existen cotizaciones pendiente de sincronización",
                        FancyToast.LENGTH_SHORT ,FancyToast.WARNING,false).show();
                updateLog(activity,"No existen pedidos cotizaciones de sincronización");

                customProgressBarSpinner.dismiss();

                if(hashMap != null){
                    new ReceiptIncomeSync(activity, hostsController.getHostID(), hashMap, null);
                }
            }
        }else{
            String hostID = this.hostsController.getHostID();

            new ReceiptIncomeSync(activity, hostID, hashMap, null);
        }
    }

    /**
     * Uploads the quotation at index i. Each response, successful or not, moves on to i + 1 until
     * the array is exhausted.
     */
    private void Sync(JSONArray jsonArray, int i){
        try{

            JSONObject object1 = jsonArray.getJSONObject(i);

            // The single quotation is wrapped as {"orders":[...]} so the request carries the same
            // shape as a batch.
            JSONArray jsonArray1 = new JSONArray();

            jsonArray1.put(object1);

            JSONObject parent1 = new JSONObject();
            parent1.put("orders",jsonArray1);

            jsonArrayRequest = new StringRequest(Request.Method.POST,String.format("%s/quotations/putOrders/", this.url),

                    response -> {
                        try {
                            // An empty body counts as a failed upload, but the sequence still
                            // continues.
                            if(response.isEmpty()){
                                FancyToast.makeText(activity,"Las cotizaciones no fueron sincronizadas",
                                        FancyToast.LENGTH_SHORT,FancyToast.WARNING,false).show();
                                updateLog(activity,"Las cotizaciones no fueron sincronizadas");
                            }else{

                                JSONObject jsonObject = new JSONObject(response);

                                // A server error flag shows the message but does not stop
                                // processing: result is still parsed from the same response.
                                if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                                    FancyToast.makeText(activity, jsonObject.getString("message"),
                                            FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                                    updateLog(activity, jsonObject.getString("message"));
                                }

                                // A result of 0 is treated as not synchronized; any other value
                                // counts as success.
                                result = QuotationsRepository.getResponse(response);

                                if(result == 0L){
                                    FancyToast.makeText(activity,"Las cotizaciones no fueron sincronizadas",
                                            FancyToast.LENGTH_SHORT,FancyToast.WARNING,false).show();
                                    updateLog(activity,"Las cotizaciones no fueron sincronizadas");
                                }
                                else{
                                    FancyToast.makeText(activity,"Cotizaciones sincronizadas correctamente!",
                                            FancyToast.LENGTH_SHORT,FancyToast.SUCCESS,false).show();
                                    updateLog(activity,"Cotizaciones sincronizadas correctamente!");

                                    // The log is sent only in standalone mode. In chained mode it
                                    // is left for later steps.
                                    if(hashMap == null && syncLog != null && !syncLog.getDetails().isEmpty())
                                        SyncLogApi.SendSyncLog(activity, syncLog);
                                }
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            new HandleTryCatchException(activity,activity, e);
                        }

                            // The next quotation is sent from this callback, including after JSON
                            // failures. For three quotations, the indexes are 0, 1 and 2, and the
                            // finishing branch runs after index 2.
                            if(i + 1 < jsonArray.length())
                                Sync(jsonArray,i + 1);
                            else{
                                customProgressBarSpinner.dismiss();

                                if(runnable != null)
                                    runnable.run();

                                if(hashMap != null)
                                    new ReceiptIncomeSync(activity, hostsController.getHostID(), hashMap, null);
                            }
                    },

                    error -> {
                        // This path stops the sequence: later quotations are not sent, and neither
                        // the runnable nor ReceiptIncomeSync runs.
                        customProgressBarSpinner.dismiss();

                        FancyToast.makeText(activity,"Las cotizaciones no fueron sincronizadas",
                                FancyToast.LENGTH_SHORT,FancyToast.WARNING,false).show();
                        updateLog(activity,"Las cotizaciones no fueron sincronizadas");
                        if (error != null) {
                            CreateDialog.MessageError(activity,"Intente de nuevo",
                                    VolleyErrorMsg.onErrorResponse(error));
                        }
                    }){

                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();

                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("apikey", hostsController.getHostPassword());

                    return headers;
                }

                protected Map<String, String> getParams(){
                    Map<String, String> params = new HashMap<>();

                    params.put("user_name",getSessionVars(activity)[0]);
                    params.put("user_password",getSessionVars(activity)[1]);
                    // The wrapped quotation is sent as a JSON string in the form field orders,
                    // next to the session credentials.
                    params.put("orders",parent1.toString());

                    return params;
                }
            };

            // With DefaultRetryPolicy(2500, 3, 1), the timeout doubles on each retry, giving up to
            // four attempts of 2.5 s, 5 s, 10 s and 20 s.
            int socketTimeout = 2500;

            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3,1);
            jsonArrayRequest.setRetryPolicy(policy);

            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        }catch (JSONException e){
            e.printStackTrace();
            new HandleTryCatchException(activity,activity, e);
        }
    }
}
