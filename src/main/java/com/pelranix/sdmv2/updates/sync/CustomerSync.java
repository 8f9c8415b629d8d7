/*
 * Downloads the customer list from the server in pages, hands each page to CustomersRepository and
 * shows progress while it runs. The constructor first posts to the count endpoint, sizes a page
 * with _limited and a page count with _iterator, then starts Receiving at offset 0. Each page's
 * response is stored on a worker thread and the next page is requested from the UI thread, so
 * pages are fetched one after another. The shared jsonArrayRequest field holds the request in
 * flight, and the cancel buttons cancel that request. When a hashMap is given, the class is one
 * step of a chain and finishes by starting CustomerSellerBrandsSync.
 */
package com.pelranix.sdmv2.updates.sync;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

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
import com.android.volley.AuthFailureError;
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

public class CustomerSync extends SyncBaseModel  {

    /**
     * Created only when the count response arrives and stays null until then, so the count error
     * handler checks it before dismissing.
     */
    private CustomProgressBarHorizontal customProgressBarHorizontal;

    /**
     * A null hashMap means a standalone sync that sends its own sync log at the end. A non-null
     * map selects which tables to sync and makes this step hand over to the next sync.
     */
    public CustomerSync(Activity activity, String url, HashMap<String, Boolean> hashMap) {
        super(activity, url, hashMap);

        // If customers are not flagged TRUE in the map (false or absent), this step is skipped and
        // the chain moves directly to the next step without any request.
        if (hashMap != null && !Boolean.TRUE.equals(hashMap.get(CustomersModel.getTableCustomers()))) {
            new CustomerSellerBrandsSync(activity, hostsController.getHostID(), hashMap);
        } else {
            CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
            customProgressBarSpinner.setMessage(activity.getString(R.string.please_wait_message));
            customProgressBarSpinner.setCancelable(false);

            // The cancel button appears only for a standalone run or when NOT_CANCELABLE is
            // explicitly FALSE. A map that lacks the key gives no button, because
            // Boolean.FALSE.equals(null) is false.
            if (hashMap == null || Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE"))) {
                customProgressBarSpinner.setNegativeButton(() -> {
                    // The field points at whichever request is in flight, so once Receiving has
                    // replaced it, cancelling here stops a page request instead.
                    if (jsonArrayRequest != null) {
                        jsonArrayRequest.cancel();
                    }
                    customProgressBarSpinner.dismiss();
                });
            }

            customProgressBarSpinner.show();

            try {

                // Only the total is fetched here; the rows come from /customers/index/ in
                // Receiving.
                String full_url = this.url + "/customers/getCount/";

                Response.Listener<String> listener = response -> {
                    try {

                        JSONObject json = new JSONObject(response);

                        if (json.has("error") && json.getBoolean("error")) {
                            FancyToast.makeText(activity, json.getString("message"), Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                            updateLog(activity, json.getString("message"));
                            customProgressBarSpinner.dismiss();
                        } else {

                            JSONArray customers = json.getJSONArray("customers");

                            int customerQuantity = 0;
                            // An empty customers array leaves the quantity at 0. Receiving still
                            // requests one page and then ends on customerQuantity == 0.
                            if (customers.length() > 0) {
                                JSONObject jsonObject = (JSONObject) customers.get(0);
                                customerQuantity = jsonObject.getInt("customers_quantity");
                            }

                            // _limited picks the page size and _iterator the number of pages from
                            // the total. Both results are logged and then passed unchanged to
                            // Receiving.
                            int limited = _limited(customerQuantity);
                            int iterators = _iterator(customerQuantity, limited);

                            Log.e("customerQuantity", String.valueOf(customerQuantity));
                            Log.e("limited", String.valueOf(limited));
                            Log.e("iterator", String.valueOf(iterators));

                            int limitInitial = 0;

                            customProgressBarSpinner.dismiss();
                            // The spinner is replaced by a determinate bar whose maximum is the
                            // customer count, so setProgress(offset + limit) in Receiving moves it
                            // page by page.
                            customProgressBarHorizontal = new CustomProgressBarHorizontal(activity);
                            customProgressBarHorizontal.setMessage(activity.getString(R.string.downloading_customers_message));
                            customProgressBarHorizontal.setMax(customerQuantity);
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

                            // Starts with page index 0 at offset 0. For example, with limit 500
                            // and 3 pages, offsets 0, 500 and 1000 are requested in turn.
                            Receiving(customerQuantity, limitInitial, limited, iterators, 0);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        customProgressBarSpinner.dismiss();
                        new HandleTryCatchException(activity, activity, e);
                    }

                };

                // Covers failure of the count request, so no paging starts. A detail dialog is
                // shown only when Volley supplies an error object.
                Response.ErrorListener errorListener = error -> {
                    customProgressBarSpinner.dismiss();
                    if (customProgressBarHorizontal != null) {
                        customProgressBarHorizontal.dismiss();
                    }
                    FancyToast.makeText(activity, "Los clientes no fueron sincronizados", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                    updateLog(activity, "Los clientes no fueron sincronizados");
                    if  (error != null) {
                        CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error));
                    }
                };

                // Stored in the shared field so the spinner's cancel button can reach it.
                jsonArrayRequest = new StringRequest(Request.Method.POST, full_url, listener, errorListener){
                    // Each request in this class sends the host password from hostsController as
                    // the apikey header, with a form-encoded body.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        headers.put("apikey", hostsController.getHostPassword());
                        return headers;
                    }

                    // Volley calls this when building the body, so the session user name and
                    // password are read at send time, not when the request is created.
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_name", getSessionVars(activity)[0]);
                        params.put("user_password", getSessionVars(activity)[1]);
                        return params;
                    }
                };
                // 5000 ms initial timeout with up to 3 retries, using Volley's default backoff
                // multiplier.
                jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(jsonArrayRequest);

            } catch (Exception e) {
                e.printStackTrace();
                new HandleTryCatchException(activity, activity, e);
            }
        }
    }

    // Downloads customers page by page, chaining the next request until every page is stored.
    public void Receiving(int customerQuantity, int limitInitial, int limit, int iterator, int i) {

        // Each call issues one page request. The response handler calls Receiving again with
        // offset + limit and i + 1, so the next call happens only after a page has been stored.
        try {

            jsonArrayRequest = new StringRequest(Request.Method.POST, url + "/customers/index/", response -> {

                // Parsing and storing the page runs on a separate single-thread executor so that
                // the UI thread, where Volley delivers responses, is not blocked. Every UI change
                // afterwards goes back through runOnUiThread.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(() -> {
                    try {

                        JSONObject json = new JSONObject(response);

                        // A server-reported error stops the chain: no further page is requested
                        // and the next sync is not started.
                        if (json.has("error") && json.getBoolean("error")) {
                            activity.runOnUiThread(() -> {
                                FancyToast.makeText(activity, json.optString("message"), Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                                updateLog(activity, json.optString("message"));
                                customProgressBarHorizontal.dismiss();
                            });
                            return;
                        }

                        // The repository reads the activity through this static weak reference, so
                        // it must be set before Receiving is called; it does not keep the activity
                        // alive.
                        CustomersRepository._Activity = new WeakReference<>(activity);
                        // Passes the page index and whether this is the last page (i + 1 ==
                        // iterator). For example, the flag is true for i = 2 when iterator is 3.
                        CustomersRepository.Receiving(response, i, ((i + 1) == iterator));

                        activity.runOnUiThread(() -> {
                            // Finishing also on customerQuantity == 0 ends an empty download after
                            // its single page, whatever the page count says.
                            if (((i + 1) == iterator) || customerQuantity == 0) {
                                updateLog(activity, "Clientes sincronizados: "+customerQuantity );
                                customProgressBarHorizontal.dismiss();
                                // Runs once, after the last page, so customers with temporary
                                // orders and quotations are marked against the complete stored
                                // list.
                                CustomersRepository.markCustomersWithTempOrders(activity, deviceSetting);
                                CustomersRepository.markCustomersWithTempQuotations(activity, deviceSetting);
                                // Records the total from the count request, not the number of rows
                                // the pages returned.
                                syncLog.getDetails().add(new SyncLogDetails(deviceSetting.getDeviceSettingCompanyCode(),"Clientes", customerQuantity));
                                // Only a standalone run sends the sync log here. In a chain, the
                                // entry stays in syncLog and is not sent by this class.
                                if (hashMap == null && syncLog != null && !syncLog.getDetails().isEmpty()) {
                                    SyncLogApi.SendSyncLog(activity, syncLog);
                                }

                                if (hashMap != null) {
                                    new CustomerSellerBrandsSync(activity, hostsController.getHostID(), hashMap);
                                }

                                return;
                            }

                            // Progress reports the end of the page just stored, e.g. 500 after a
                            // first page of 500. The next page then starts at that offset.
                            customProgressBarHorizontal.setProgress(limitInitial + limit);
                            Receiving(customerQuantity, limitInitial + limit, limit, iterator, i + 1);
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.runOnUiThread(() -> {
                            customProgressBarHorizontal.dismiss();
                            new HandleTryCatchException(activity, activity, e);
                        });

                    }
                });

            }, error -> {
                // A failed page request ends the download at that page, and the next sync is not
                // started.
                customProgressBarHorizontal.dismiss();
                FancyToast.makeText(activity, "Los clientes no fueron sincronizados", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                updateLog(activity, "Los clientes no fueron sincronizados");

                if  (error != null) {
                    CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error));
                }

            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("apikey", hostsController.getHostPassword());
                    return headers;
                }

                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", getSessionVars(activity)[0]);
                    params.put("user_password", getSessionVars(activity)[1]);
                    // limit is the page size, and offset is the running start position, which
                    // grows by limit on every call.
                    params.put("limit", String.valueOf(limit));
                    params.put("offset", String.valueOf(limitInitial));
                    return params;
                }
            };

            // Same retry settings as the count request.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);

        } catch (Exception e) {
            e.printStackTrace();
            new HandleTryCatchException(activity, activity, e);
        }
    }
}
