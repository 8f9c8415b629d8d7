/*
 * Downloads the product catalogue from the host in two stages: a count request, then a series of
 * paged requests. A spinner is shown while the count is fetched, and a horizontal progress bar
 * replaces it for the paging. Receiving handles one page per call and calls itself again from the
 * UI thread, so pages are fetched one after another and never in parallel. The jsonArrayRequest
 * field always holds the request currently in flight, so the cancel buttons act on that request. A
 * null hashMap means a standalone sync that sends its own sync log; a non-null map makes this one
 * step of a chain that continues with ClassificationDiscountSync.
 */
package com.pelranix.sdmv2.updates.sync;

import android.app.Activity;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.repositories.ProductRepository;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.sync_log.SyncLogApi;
import com.pelranix.sdmv2.updates.sync_log.SyncLogDetails;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarHorizontal;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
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

public class ProductSync extends SyncBaseModel {

    /**
     * Created only after the count request succeeds, so it stays null until then; Receiving
     * dismisses it on every terminal path.
     */
    private CustomProgressBarHorizontal customProgressBarHorizontal;

    /**
     * The map selects which tables to sync. The products table runs only when its key is TRUE; any
     * other value skips straight to the next step in the chain.
     */
    public ProductSync(Activity activity, String url, HashMap<String, Boolean> hashMap){
        super(activity, url, hashMap);

        if(hashMap == null || Boolean.TRUE.equals(hashMap.get(ProductsModel.getTableProducts()))){
            CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
            customProgressBarSpinner.setMessage(activity.getString(R.string.please_wait_message));
            customProgressBarSpinner.setCancelable(false);

            // Boolean.FALSE.equals(null) is false, so a map that lacks the NOT_CANCELABLE key
            // gives no cancel button; only a null map or an explicit FALSE adds one.
            if(hashMap == null || Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE")))
                customProgressBarSpinner.setNegativeButton(() -> {
                    // Volley delivers neither callback for a cancelled request, so the chain stops
                    // here and no log entry is written.
                    if(jsonArrayRequest != null)
                        jsonArrayRequest.cancel();

                    customProgressBarSpinner.dismiss();
                });

            customProgressBarSpinner.show();

            try {
                String URL = String.format("%s/products/getCount/", this.url);

                jsonArrayRequest = new StringRequest(Request.Method.POST,URL,

                        response -> {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                                    FancyToast.makeText(activity,jsonObject.getString("message"),
                                            FancyToast.LENGTH_SHORT,FancyToast.ERROR,false).show();
                                    updateLog(activity,jsonObject.getString("message"));
                                    customProgressBarSpinner.dismiss();
                                } else {
                                    // The first element of the products array carries the total
                                    // count.
                                    JSONArray ar = jsonObject.getJSONArray("products");

                                    JSONObject object = (JSONObject) ar.get(0);

                                    int quantity = object.getInt("products_quantity");
                                    // In Receiving, limited is the page size sent as limit, and
                                    // iterator is the page number at which paging stops. For
                                    // example, if 250 products gave limited 100 and iterator 3,
                                    // the offsets would be 0, 100 and 200.
                                    int limited = _limited(quantity);
                                    int iterator = _iterator(quantity, limited);

                                    customProgressBarSpinner.dismiss();

                                    customProgressBarHorizontal = new CustomProgressBarHorizontal(activity);
                                    customProgressBarHorizontal.setMessage(activity.getString(R.string.downloading_products_message));
                                    // The maximum is the product count because progress is later
                                    // set to offset + limit.
                                    customProgressBarHorizontal.setMax(quantity);
                                    customProgressBarHorizontal.setCancelable(false);

                                    if (hashMap == null || Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE")))
                                        customProgressBarHorizontal.setNegativeButton(() -> {
                                            if (jsonArrayRequest != null)
                                                jsonArrayRequest.cancel();

                                            customProgressBarHorizontal.dismiss();
                                        });

                                    customProgressBarHorizontal.show();

                                    // The first page starts at offset 0 with page index 0.
                                    Receiving(quantity, 0, limited, iterator, 0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                customProgressBarSpinner.dismiss();
                                new HandleTryCatchException(activity,activity, e);
                            }
                        },

                        error -> {

                            customProgressBarSpinner.dismiss();
                            // The horizontal bar is only assigned in the success path, so it may
                            // not exist when the count request fails.
                            if (customProgressBarHorizontal != null)
                                customProgressBarHorizontal.dismiss();

                            FancyToast.makeText(activity,"Los productos no fueron sincronizados",
                                    FancyToast.LENGTH_SHORT,FancyToast.WARNING,false).show();
                            updateLog(activity,"Los productos no fueron sincronizados");

                            if (error != null) {
                                CreateDialog.MessageError(activity,"Intente de nuevo",
                                        VolleyErrorMsg.onErrorResponse(error));
                            }
                        }){

                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        // The host password is sent as the apikey header on every request of this
                        // sync.
                        headers.put("apikey", hostsController.getHostPassword());
                        return headers;
                    }

                    // Volley form-encodes this map as the POST body, which matches the
                    // Content-Type header.
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<>();

                        params.put("user_name", getSessionVars(activity)[0]);
                        params.put("user_password", getSessionVars(activity)[1]);

                        return params;
                    }
                };

                // With DefaultRetryPolicy(5000, 3, 1), the timeout grows by itself on each retry,
                // giving up to four attempts of 5 s, 10 s, 20 s and 40 s.
                int socketTimeout = 5000;

                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1);
                jsonArrayRequest.setRetryPolicy(policy);

                AppController.getInstance().addToRequestQueue(jsonArrayRequest);
            }
            catch (Exception e) {
                e.printStackTrace();
                new HandleTryCatchException(activity,activity, e);
            }
        }else{
            // Products are not selected, so the chain moves directly to the next sync.
            String hostID = this.hostsController.getHostID();

            new ClassificationDiscountSync(activity, hostID, hashMap);
        }
    }

    /**
     * Fetches one page of products at offset, stores it, and then either requests the next page or
     * finishes. Here process is the zero-based index of the page.
     */
    public void Receiving(int quantity, int offset, int limit, int iterator, int process){
        try {
            jsonArrayRequest = new StringRequest(Request.Method.POST,String.format("%s/products/index/", this.url),

                    response -> {

                        // Each page is parsed and stored off the UI thread
                        ExecutorService executor = Executors.newSingleThreadExecutor();

                        // Volley delivers responses on the main thread. The parsing and the
                        // repository write run on the worker, and every dialog, toast or log
                        // change goes back through runOnUiThread.
                        executor.execute(() -> {
                            try {

                                JSONObject jsonObject = new JSONObject(response);

                                if (jsonObject.has("error") && jsonObject.getBoolean("error")) {

                                    // The server reported an error, so paging stops here and no
                                    // further page is requested.
                                    activity.runOnUiThread(() -> {
                                        FancyToast.makeText(activity, jsonObject.optString("message"),
                                                FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                                        updateLog(activity, jsonObject.optString("message"));
                                        customProgressBarHorizontal.dismiss();
                                    });

                                }else{

                                    // The repository reaches the activity through this static weak
                                    // reference, so it must be set before Receiving stores the
                                    // page.
                                    ProductRepository._Activity = new WeakReference<>(activity);

                                    // The third argument is true only for the final page, when
                                    // process + 1 equals iterator.
                                    ProductRepository.Receiving(response,process,process + 1 == iterator);

                                    boolean isLastPage = process + 1 == iterator;

                                    activity.runOnUiThread(() -> {
                                        // A count of zero ends the sync after the first page,
                                        // whatever iterator holds.
                                        if (isLastPage || quantity == 0) {
                                            updateLog(activity,"Productos sincronizados: " + quantity);
                                            customProgressBarHorizontal.dismiss();

                                            // Product details are added to the shared sync log.
                                            // The log is sent here only in standalone mode; in
                                            // chained mode control passes to
                                            // ClassificationDiscountSync.
                                            syncLog.getDetails().add(new SyncLogDetails(deviceSetting.getDeviceSettingCompanyCode(),
                                                    "Productos", quantity));

                                            if(hashMap == null && syncLog != null && !syncLog.getDetails().isEmpty())
                                                SyncLogApi.SendSyncLog(activity, syncLog);

                                            if(hashMap != null){
                                                new ClassificationDiscountSync(activity, hostsController.getHostID(), hashMap);
                                            }
                                        } else {
                                            // Progress is set to the end of the page just stored.
                                            // With limit 100, after the page at offset 0 the bar
                                            // shows 100.
                                            customProgressBarHorizontal.setProgress(offset + limit);
                                            // The next page is requested only after this page has
                                            // been stored, which keeps pages in order.
                                            Receiving(quantity, offset + limit, limit, iterator, process + 1);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // This covers parsing and storage failures. The dialog work is
                                // posted to the UI thread because this code runs on the worker.
                                e.printStackTrace();
                                activity.runOnUiThread(() -> {
                                    customProgressBarHorizontal.dismiss();
                                    new HandleTryCatchException(activity,activity,e);
                                });
                            }
                        });
                    },

                    error -> {

                        // A failed page ends the whole product sync, and
                        // ClassificationDiscountSync is not started.
                        customProgressBarHorizontal.dismiss();

                        FancyToast.makeText(activity,"Los productos no fueron sincronizados",
                                FancyToast.LENGTH_SHORT,FancyToast.WARNING,false).show();
                        updateLog(activity,"Los productos no fueron sincronizados");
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

                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();

                    params.put("user_name", getSessionVars(activity)[0]);
                    params.put("user_password", getSessionVars(activity)[1]);
                    // The limit and offset values select the slice of products the server returns
                    // for this page.
                    params.put("limit", String.valueOf(limit));
                    params.put("offset", String.valueOf(offset));

                    return params;
                }
            };

            int socketTimeout = 5000;

            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1);
            jsonArrayRequest.setRetryPolicy(policy);

            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            new HandleTryCatchException(activity,activity, e);
        }
    }
}
