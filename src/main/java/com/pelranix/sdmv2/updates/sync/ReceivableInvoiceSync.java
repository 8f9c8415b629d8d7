/*
 * Downloads accounts-receivable invoices from the server in pages and stores each page through
 * ReceivablesRepository. When a hashMap is given, it then continues a chained sync with
 * ReturnInvoiceProductSync. The constructor first asks /receivables/getCount/ for the total,
 * derives a page size and page count from it, and swaps the spinner for a horizontal progress bar
 * sized to that total. Receiving requests one page, parses and stores it on a background thread,
 * and then requests the next page from the UI thread, so pages are fetched one after another. The
 * jsonArrayRequest field holds the latest queued request, which lets either cancel button stop
 * whichever request is running.
 */
package com.pelranix.sdmv2.updates.sync;

import android.app.Activity;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.repositories.ReceivablesRepository;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.sync_log.SyncLogApi;
import com.pelranix.sdmv2.updates.sync_log.SyncLogDetails;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarHorizontal;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceivableInvoiceSync extends SyncBaseModel {

    /**
     * Created only once the total is known, which is why the count request's error listener checks
     * it for null.
     */
    private CustomProgressBarHorizontal customProgressBarHorizontal;

    public ReceivableInvoiceSync(Activity activity, String url, HashMap<String, Boolean> hashMap) {
        super(activity, url, hashMap);

        // Within a chain, invoices are downloaded only when the receivable invoices table's entry
        // is TRUE. Otherwise the chain moves directly to ReturnInvoiceProductSync.
        if(hashMap != null && !Boolean.TRUE.equals(hashMap.get(ReceivableInvoicesModel.getTableReceivableInvoices()))){
            new ReturnInvoiceProductSync(activity, hostsController.getHostID(), hashMap);
        }else{

            CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
            customProgressBarSpinner.setMessage(activity.getString(R.string.please_wait_message));
            customProgressBarSpinner.setCancelable(false);

            // Cancel is offered only without a hashMap, or when NOT_CANCELABLE is explicitly
            // FALSE; a missing key leaves no cancel button.
            if(hashMap == null || Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE")))
                customProgressBarSpinner.setNegativeButton(() -> {
                    if(jsonArrayRequest!=null)
                        jsonArrayRequest.cancel();

                    customProgressBarSpinner.dismiss();
                });

            customProgressBarSpinner.show();

            // Local receivables are cleared only when the first page is stored, so a failed
            // request leaves them as they were.

            try {
                jsonArrayRequest = new StringRequest(Request.Method.POST, this.url + "/receivables/getCount/",
                        response -> {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if(jsonObject.has("error") && jsonObject.getBoolean("error")){
                                    FancyToast.makeText(activity, jsonObject.getString("message"), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                                    updateLog(activity,jsonObject.getString("message"));
                                    customProgressBarSpinner.dismiss();
                                }else{
                                    JSONArray jsonArray = jsonObject.getJSONArray("receivables");
                                    // The total is read from the first element of receivables. An
                                    // empty array throws JSONException, which the catch below
                                    // reports after dismissing the spinner.
                                    int count = (jsonArray.getJSONObject(0)).getInt("receivable_invoice_quantity");
                                    // Page size and page count both come from the total. Receiving
                                    // stops after the call whose position plus one equals this
                                    // page count.
                                    int limit = _limited(count);
                                    int Iterator =  _iterator(count, limit);


                                    // The spinner covers only the count request. Download progress
                                    // is shown on a bar whose maximum is the invoice total.
                                    customProgressBarSpinner.dismiss();
                                    customProgressBarHorizontal = new CustomProgressBarHorizontal(activity);
                                    customProgressBarHorizontal.setMessage(activity.getString(R.string.downloading_cxc_invoices_message));
                                    customProgressBarHorizontal.setMax(count);
                                    customProgressBarHorizontal.setCancelable(false);

                                    if(hashMap == null || Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE")))
                                        customProgressBarHorizontal.setNegativeButton(() -> {
                                            if(jsonArrayRequest!=null)
                                                jsonArrayRequest.cancel();

                                            customProgressBarHorizontal.dismiss();
                                        });

                                    customProgressBarHorizontal.show();

                                    // Paging starts at offset 0 and position 0, with the total,
                                    // page size and page count fixed for the whole run.
                                    Receiving(count, 0, limit, Iterator, 0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                customProgressBarSpinner.dismiss();
                                new HandleTryCatchException(activity,activity, e);
                            }
                        },
                        error -> {
                            customProgressBarSpinner.dismiss();
                            // This listener can only fire for the count request, when the bar may
                            // not exist yet.
                            if(customProgressBarHorizontal != null)
                                customProgressBarHorizontal.dismiss();
                            FancyToast.makeText(activity, "Las facturas de CxC no fueron sincronizadas", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                            updateLog(activity,"Las facturas de CxC no fueron sincronizadas");
                            if (error != null)
                                CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error));
                        }
                ) {
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        headers.put("apikey", hostsController.getHostPassword());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_name", getSessionVars(activity)[0]);
                        params.put("user_password", getSessionVars(activity)[1]);
                        return params;
                    }
                };

                // Volley DefaultRetryPolicy: 5,000 ms initial timeout (50 * 100) and up to 3
                // retries. Each retry adds the current timeout times 1.0, so the timeout goes from
                // 5,000 to 10,000 to 20,000 ms.
                jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 100, 3, 1.0f));
                AppController.getInstance().addToRequestQueue(jsonArrayRequest);
            } catch (Exception e) {
                e.printStackTrace();
                new HandleTryCatchException(activity,activity, e);
            }
        }
    }



    /**
     * Fetches the page at _offset with size _limit and, after storing it, calls itself with
     * _offset + _limit and _position + 1. This repeats until _position + 1 equals _iterator or
     * _count is zero. For example, with _count 250, _limit 100 and _iterator 3, the calls use
     * offsets 0, 100 and 200 and the bar is set to 100 and then 200. The third call is stored as
     * the last page and ends the run.
     */
    public void Receiving(int _count, int _offset, int _limit, int _iterator, int _position){
        try{
            jsonArrayRequest = new StringRequest(Request.Method.POST, url + "/receivables/index/",
                    responseString -> {
                        // Store the page off the UI thread, then continue with the next page on the UI thread
                        ExecutorService executor = Executors.newSingleThreadExecutor();

                        // Each page gets a new single-thread executor, and the only task submitted
                        // to it is this parse-and-store step.
                        executor.execute(() -> {
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                if(jsonObject.has("error") && jsonObject.getBoolean("error")){
                                    // Toasts, log updates and dialog changes are sent back to the
                                    // main thread through runOnUiThread, since this code runs on
                                    // the executor's thread.
                                    activity.runOnUiThread(() -> {
                                        FancyToast.makeText(activity, jsonObject.optString("message"), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                                        updateLog(activity,jsonObject.optString("message"));
                                        customProgressBarHorizontal.dismiss();
                                    });
                                }else {
                                    // Set on the worker thread right before each page is stored.
                                    // It is held weakly, so this reference alone does not keep the
                                    // activity alive.
                                    ReceivablesRepository._Activity = new WeakReference<>(activity);
                                    // The third argument is true only for the page at position
                                    // _iterator - 1, which lets the repository tell the final page
                                    // apart.
                                    ReceivablesRepository.Receiving(responseString, _position, (_position + 1) == _iterator);

                                    activity.runOnUiThread(() -> {
                                        // With a zero total, the loop stops after the first page
                                        // whatever _iterator is.
                                        if ((_position + 1) != _iterator && _count != 0) {
                                            customProgressBarHorizontal.setProgress(_offset + _limit);
                                            Receiving(_count, _offset + _limit, _limit, _iterator, _position + 1);
                                        } else {
                                            // The logged and recorded figure is the total reported
                                            // by getCount, not a count of stored rows.
                                            updateLog(activity,"Facturas de CxC sincronizadas: " + _count);
                                            customProgressBarHorizontal.dismiss();

                                            syncLog.getDetails().add(new SyncLogDetails(deviceSetting.getDeviceSettingCompanyCode(), "Facturas", _count));

                                            // The sync log is sent only for a standalone run;
                                            // inside a chain, the collected details stay in
                                            // syncLog.
                                            if (hashMap == null && (syncLog != null && !syncLog.getDetails().isEmpty()))
                                                SyncLogApi.SendSyncLog(activity, syncLog);


                                            // Continues the chain only after the final page has
                                            // been stored.
                                            if (hashMap != null)
                                                new ReturnInvoiceProductSync(activity, hostsController.getHostID(), hashMap);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // A parse or storage failure is reported on the UI thread and
                                // stops paging; the chain is not continued.
                                e.printStackTrace();
                                activity.runOnUiThread(()->{
                                    customProgressBarHorizontal.dismiss();
                                    new HandleTryCatchException(activity,activity, e);
                                });
                            }
                        });
                    },
                    error -> {
                        // A failed page request ends the download at that page, and
                        // ReturnInvoiceProductSync is not started.
                        customProgressBarHorizontal.dismiss();
                        FancyToast.makeText(activity, "Las facturas de CxC no fueron sincronizadas", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                        updateLog(activity,"Las facturas de CxC no fueron sincronizadas");
                        if(error != null)
                            CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error));
                    })
            {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("apikey", hostsController.getHostPassword());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams(){
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", getSessionVars(activity)[0]);
                    params.put("user_password", getSessionVars(activity)[1]);
                    // limit and offset are sent as decimal strings and select which slice of
                    // invoices the server returns.
                    params.put("limit", String.valueOf(_limit));
                    params.put("offset", String.valueOf(_offset));
                    return params;
                }
            };

            // Every page request uses the same timeout and retry settings as the count request.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 100, 3, 1.0f));
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        } catch (Exception e) {
            e.printStackTrace();
            new HandleTryCatchException(activity,activity, e);
        }
    }
}
