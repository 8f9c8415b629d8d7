/*
 * Downloads the customer-seller-brand table from the server in pages, throttled to one request at
 * a time. The constructor first asks for a record count, then swaps its spinner for a horizontal
 * progress bar and calls Receiving for page 0. Each page's response queues the next page's request
 * from its callback, so pages arrive strictly in order. The inherited jsonArrayRequest always
 * holds the request in flight, and the cancel buttons cancel it. After the last page the code
 * either sends the sync log, when the flag map is null, or hands off to ProductSync, when the map
 * is present.
 */
package com.pelranix.sdmv2.updates.sync;

import android.app.Activity;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.CustomersRepository;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.sync_log.SyncLogApi;
import com.pelranix.sdmv2.updates.sync_log.SyncLogDetails;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarHorizontal;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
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

public class CustomerSellerBrandsSync extends SyncBaseModel {

    /**
     * Set only inside the count response; Receiving's callbacks dismiss it without a null check,
     * so Receiving relies on the constructor having created it first.
     */
    private CustomProgressBarHorizontal customProgressBarHorizontal;

    public CustomerSellerBrandsSync(Activity activity, String URL, HashMap<String, Boolean> hashMap) {
        super(activity, URL, hashMap);

        // A null map means a full sync of every table; otherwise this table runs only when its
        // entry is TRUE, and a missing or FALSE entry skips straight to ProductSync.
        if(hashMap == null || Boolean.TRUE.equals(hashMap.get(CustomersModel.getTableCustomerSellerBrands()))) {

            final CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
            customProgressBarSpinner.setMessage(activity.getString(R.string.please_wait_message));
            customProgressBarSpinner.setCancelable(false);
            // The cancel button appears only when the map is null or NOT_CANCELABLE is explicitly
            // FALSE; a missing key means no button.
            if (hashMap == null || Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE"))) {
                customProgressBarSpinner.setNegativeButton(() -> {
                    // Cancels whichever request the field currently holds; a cancelled Volley
                    // request delivers no callback, so the page chain stops there.
                    if (jsonArrayRequest != null) {
                        jsonArrayRequest.cancel();
                    }
                    customProgressBarSpinner.dismiss();
                });
            }
            customProgressBarSpinner.show();

            try {
                String url = this.url + "/customers/getCustomerSellerBrandsCount/";

                Response.Listener<String> responseListener = response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Failure is reported inside a normal response body; a body without an
                        // "error" key is treated as success.
                        if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                            FancyToast.makeText(activity, jsonObject.getString("message"), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                            updateLog(activity, jsonObject.getString("message"));
                            customProgressBarSpinner.dismiss();
                        } else {

                            JSONArray jsonArray = jsonObject.getJSONArray("customer_seller_brands");

                            // The total is read from the first element of the
                            // customer_seller_brands array; an empty array throws JSONException,
                            // which the catch below handles.
                            int quantity = ((JSONObject)jsonArray.get(0)).getInt("customer_seller_brands_quantity");
                            // The page size and page count come from the base class helpers;
                            // Receiving stops when num_iterator + 1 equals this page count.
                            int limit = _limited(quantity);
                            int iterator = _iterator(quantity, limit);

                            customProgressBarSpinner.dismiss();

                            customProgressBarHorizontal = new CustomProgressBarHorizontal(activity);
                            customProgressBarHorizontal.setMessage(activity.getString(R.string.downloading_customers_sellers_brands_message));
                            // The maximum is the record count, so setProgress(offset + limit) in
                            // Receiving reads as records downloaded.
                            customProgressBarHorizontal.setMax(quantity);
                            customProgressBarHorizontal.setCancelable(false);
                            if (hashMap == null || Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE"))) {
                                customProgressBarHorizontal.setNegativeButton(() -> {
                                    if (jsonArrayRequest != null) {
                                        jsonArrayRequest.cancel();
                                    }
                                    customProgressBarHorizontal.dismiss();
                                });
                            }
                            customProgressBarHorizontal.show();

                            Receiving(quantity, 0, limit, iterator, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        customProgressBarSpinner.dismiss();
                        new HandleTryCatchException(activity, activity, e);
                    }
                };

                Response.ErrorListener errorListener = error -> {
                    customProgressBarSpinner.dismiss();
                    // A null check is needed because this error can fire before the horizontal bar
                    // exists.
                    if (customProgressBarHorizontal != null) {
                        customProgressBarHorizontal.dismiss();
                    }
                    FancyToast.makeText(activity, "Los clientes por vendedores y marcas no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                    updateLog(activity, "Los clientes por vendedores y marcas no fueron sincronizados");
                    if (error != null) {
                        CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error));
                    }
                };

                // The field is reassigned so the cancel button and later pages target the current
                // request.
                jsonArrayRequest = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                        // The host password goes in a header, while the session user name and
                        // password are sent as form fields.
                        params.put("apikey", hostsController.getHostPassword());
                        return params;
                    }
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_name", getSessionVars(activity)[0]);
                        params.put("user_password", getSessionVars(activity)[1]);
                        return params;
                    }
                };

                // 5000 ms timeout, up to 3 retries, and a backoff multiplier of 1, so the timeout
                // does not grow between retries.
                jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
                AppController.getInstance().addToRequestQueue(jsonArrayRequest);

            } catch (Exception e) {
                e.printStackTrace();
                new HandleTryCatchException(activity, activity, e);
            }

        } else {
            // When this table is not selected, the chain continues with ProductSync without
            // contacting the server.
            String hostID = hostsController.getHostID();
            new ProductSync(activity,hostID, hashMap);
        }
    }

    /**
     * "num_iterator" is the zero-based page index and "iterator" is the total page count. For
     * example, with a page size of 500, page 0 asks for offset 0 and page 1 asks for offset 500.
     */
    public void Receiving (int quantity, int offset, int limit, int iterator, int num_iterator) {
        try {
            String url = this.url + "/customers/customerSellerBrands/";

            // Parsing and storing a page run on a new single-thread executor to keep the work off
            // the main thread; every UI change is posted back through runOnUiThread.
            Response.Listener<String> response = result -> {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(() -> {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                            activity.runOnUiThread(() -> {
                                FancyToast.makeText(activity, jsonObject.optString("message"), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                                updateLog(activity, jsonObject.optString("message"));
                                customProgressBarHorizontal.dismiss();
                            });
                        } else {

                            CustomersRepository._Activity = new WeakReference<Activity>(activity);
                            // Passes the page index and a flag for the last page; with a page
                            // count of 3, pages 0 and 1 pass false and page 2 passes true.
                            CustomersRepository.ReceivingCustomerSellerBrands(result, num_iterator, num_iterator + 1 == iterator);

                            activity.runOnUiThread(() -> {
                                // A zero count also ends the chain after the first page, whatever
                                // the page count is.
                                if (num_iterator + 1 == iterator || quantity == 0) {

                                    updateLog(activity, "Clientes por vendedores y marcas sincronizados: " + quantity);

                                    customProgressBarHorizontal.dismiss();
                                    // Records the full count from the first request, not the
                                    // number of rows actually parsed.
                                    syncLog.getDetails().add(new SyncLogDetails(deviceSetting.getDeviceSettingCompanyCode(), "Clientes por vendedores y marcas", quantity));
                                    // Only a full sync (null map) sends the log here; a selective
                                    // sync moves on to ProductSync instead.
                                    if(hashMap == null && syncLog != null && !syncLog.getDetails().isEmpty()) {
                                        SyncLogApi.SendSyncLog(activity, syncLog);
                                    }

                                    if(hashMap != null) {
                                        new ProductSync(activity, hostsController.getHostID(), hashMap);
                                    }
                                } else {
                                    // Progress jumps to the end of the page just stored; with a
                                    // limit of 500, page 0 sets 500 and page 1 sets 1000.
                                    customProgressBarHorizontal.setProgress(offset + limit);
                                    // The next page is requested only after this page has been
                                    // stored, with the offset advanced by one page and the index
                                    // by one.
                                    Receiving(quantity, offset + limit, limit, iterator, num_iterator + 1);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.runOnUiThread(() -> {
                            customProgressBarHorizontal.dismiss();
                            new HandleTryCatchException(activity, activity, e);
                        });
                    }
                });
            };

            // A failure on any page dismisses the bar and requests no further pages; neither the
            // sync log nor ProductSync is reached.
            final Response.ErrorListener error = error1 -> {
                customProgressBarHorizontal.dismiss();
                FancyToast.makeText(activity, "Los clientes por vendedores y marcas no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                updateLog(activity, "Los clientes por vendedores y marcas no fueron sincronizados");
                if (error1 != null) {
                    CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error1));
                }
            };

            jsonArrayRequest = new StringRequest(Request.Method.POST, url, response, error) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("apikey", hostsController.getHostPassword());
                    return params;
                }
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", getSessionVars(activity)[0]);
                    params.put("user_password", getSessionVars(activity)[1]);
                    // The limit and offset select the slice of records for this page on the
                    // server.
                    params.put("limit", String.valueOf(limit));
                    params.put("offset", String.valueOf(offset));
                    return params;
                }
            };

            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        } catch (Exception e) {
            e.printStackTrace();
            new HandleTryCatchException(activity, activity, e);
        }

    }
}
