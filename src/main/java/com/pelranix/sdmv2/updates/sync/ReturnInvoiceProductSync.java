/*
 * Downloads invoice-line rows used for returns from the server, one page at a time. The
 * constructor first asks the getCount endpoint for the row total. It then swaps the spinner for a
 * horizontal bar sized to that total and calls Receiving. Receiving fetches pages of 1000 rows,
 * parses each on a background thread and hands it to ReturnInvoiceProductRepository. It asks for
 * the next page from the UI thread only after the previous one has been stored. The progress bar
 * field and the inherited jsonArrayRequest are shared by the constructor and every Receiving call,
 * and the last page sends the sync log and, in instant mode, starts CustomerSendSync.
 */
package com.pelranix.sdmv2.updates.sync;

import android.app.Activity;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.repositories.ReturnInvoiceProductRepository;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.returns_new.ReturnInvoiceProductModel;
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

public class ReturnInvoiceProductSync extends SyncBaseModel {
    /**
     * Created in the count listener and used by every Receiving call, which dismisses and advances
     * it without a null check, so Receiving must not run before the count reply has built it.
     */
    private CustomProgressBarHorizontal customProgressBarHorizontal;

    /**
     * A null hashMap means a standalone run: this step runs and a cancel button is shown. With a
     * map, the step runs only when the key for this table is TRUE. NOT_CANCELABLE must be FALSE to
     * get a cancel button, so a missing key also means no button. INSTANT TRUE chains to
     * CustomerSendSync once the step is done or skipped.
     */
    public ReturnInvoiceProductSync(Activity activity, String url, HashMap<String, Boolean> hashMap) {
        super(activity, url, hashMap);

        if (hashMap == null ||
            Boolean.TRUE.equals(hashMap.get(ReturnInvoiceProductModel.getTableReturnInvoiceProduct())) ) {
            CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
            customProgressBarSpinner.setMessage(activity.getString(R.string.please_wait_message));
            customProgressBarSpinner.setCancelable(false);
            if (hashMap == null ||
                    Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE")) ) {
                customProgressBarSpinner.setNegativeButton(() -> {
                    // Cancels whichever request the inherited field holds at that moment; before
                    // the count reply arrives, that is the count request.
                    if (jsonArrayRequest != null) {
                        jsonArrayRequest.cancel();
                    }
                    customProgressBarSpinner.dismiss();
                });
            }

            customProgressBarSpinner.show();
            try {
                // The count request carries only the session credentials; its reply is read as a
                // return_invoices_products array whose first element holds the total quantity.
                String urlTmp = this.url + "/return_invoices_products/getCount/";
                Response.Listener<String> listener = response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // An error reply ends the sync here: the spinner closes and no page is
                        // requested, so this path never reaches CustomerSendSync.
                        if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                            FancyToast.makeText(
                                    activity,
                                    jsonObject.getString("message"),
                                    FancyToast.LENGTH_SHORT,
                                    FancyToast.ERROR,
                                    false
                            ).show();

                            updateLog(activity, jsonObject.getString("message"));
                            customProgressBarSpinner.dismiss();
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("return_invoices_products");

                            // An empty array makes get(0) throw JSONException, which the catch
                            // below turns into a call to the error handler after closing the
                            // spinner.
                            int count = ((JSONObject) jsonArray.get(0))
                                                 .getInt("return_invoices_products_quantity");
                               // Page size, passed to Receiving as both the request limit and the
                               // step added to the offset for each next page.
                               int limit = 1000;
                               // Receiving stops when the page index plus one equals this value,
                               // so it sets how many pages are fetched; for pageCount 3, pages are
                               // requested at offsets 0, 1000 and 2000 with indexes 0, 1 and 2.
                               int pageCount = _iterator(count, limit);
                               int offSet = 0;
                               int i = 0;

                               // The spinner is replaced by a determinate bar whose maximum is the
                               // row total.
                               customProgressBarSpinner.dismiss();

                                customProgressBarHorizontal = new CustomProgressBarHorizontal(activity);
                                customProgressBarHorizontal.setMessage(activity.getString(R.string.downloading_invoice_details_for_returns_message));
                                customProgressBarHorizontal.setMax(count);
                                customProgressBarHorizontal.setCancelable(false);
                                if (hashMap == null ||
                                        Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE")) ) {
                                    customProgressBarHorizontal.setNegativeButton(() -> {
                                        if (jsonArrayRequest != null) {
                                            jsonArrayRequest.cancel();
                                        }
                                        customProgressBarHorizontal.dismiss();
                                    });
                                }

                                customProgressBarHorizontal.show();

                               // Starts the page chain at offset 0 and index 0; every later page
                               // is requested from inside Receiving.
                               Receiving(count, offSet, limit, pageCount, i);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        customProgressBarSpinner.dismiss();
                        new HandleTryCatchException(activity, activity, ex);
                    }
                };
                Response.ErrorListener errorListener = error -> {
                    customProgressBarSpinner.dismiss();
                    // The horizontal bar exists only after a count reply has been parsed, so it
                    // may still be null here.
                    if (customProgressBarHorizontal != null) {
                        customProgressBarHorizontal.dismiss();
                    }
                    FancyToast.makeText(
                            activity,
                            "Los detalles de facturas para devoluciones no fueron sincronizados",
                            FancyToast.LENGTH_SHORT,
                            FancyToast.WARNING,
                            false
                    ).show();

                    updateLog(activity, "Los detalles de facturas para devoluciones no fueron sincronizados");

                    if (error != null) {
                        CreateDialog.MessageError(
                                activity,
                                "Intente de nuevo",
                                VolleyErrorMsg.onErrorResponse(error)
                        );
                    }
                };

                // Kept in the inherited field so the cancel button can reach the request in
                // flight.
                jsonArrayRequest = new StringRequest(Request.Method.POST, urlTmp, listener, errorListener) {
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        // The apikey header comes from the host record; the Content-Type matches
                        // the form-encoded fields Volley builds from getParams.
                        headers.put("apikey", hostsController.getHostPassword());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("user_name", getSessionVars(activity)[0]);
                        params.put("user_password", getSessionVars(activity)[1]);

                        return params;
                    }
                };

                // 5000 ms timeout and up to 3 retries with Volley's default backoff multiplier.
                jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                        5000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                );

                AppController.getInstance().addToRequestQueue(jsonArrayRequest);

            } catch (Exception e) {
                e.printStackTrace();
                new HandleTryCatchException(activity, activity, e);
            }
        } else {
            // Step skipped: any log details gathered so far are still sent, and instant mode still
            // moves on to CustomerSendSync.
            if (syncLog != null &&
                !syncLog.getDetails().isEmpty() ) {
                SyncLogApi.SendSyncLog(activity, syncLog);
            }

            if (hashMap != null &&
                Boolean.TRUE.equals(hashMap.get("INSTANT")) ) {
                String hostID = hostsController.getHostID();
                 new CustomerSendSync(activity, hostID, hashMap);
            }
        }
    }

    /**
     * Fetches the page at offset start and, once it is stored, calls itself with start + limit and
     * i + 1, so only one page request is in flight at a time. count, limit and pageCount stay
     * fixed through the chain and decide when it ends.
     */
    public void Receiving(int count, int start, int limit, int pageCount, int i) {
        try {
            String urlTmp = url + "/return_invoices_products/index/";
            Response.Listener<String> listener = response -> {
                // A new single-thread executor is made for each page so parsing and storing run
                // off the thread Volley delivers on; every UI change goes back through
                // runOnUiThread.
                ExecutorService executor = Executors.newSingleThreadExecutor();

                /*
                 * Parses and stores the page off the main thread
                 */
                executor.execute(() -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // An error reply stops the chain: no later page is requested and the log
                        // is not sent.
                        if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                            activity.runOnUiThread(() -> {
                                FancyToast.makeText(
                                        activity,
                                        jsonObject.optString("message"),
                                        FancyToast.LENGTH_SHORT,
                                        FancyToast.ERROR,
                                        false
                                ).show();

                                updateLog(activity, jsonObject.optString("message"));
                                customProgressBarHorizontal.dismiss();
                            });
                        } else {
                            // The repository is given the activity as a weak reference before each
                            // page is handed over.
                            ReturnInvoiceProductRepository._Activity = new WeakReference<>(activity);
                            // Passes the raw reply, the page index and whether this is the last
                            // page; this call returns before the UI step below is posted.
                            ReturnInvoiceProductRepository.Receiving(response, i, i + 1 == pageCount);

                            activity.runOnUiThread(() -> {
                                // The chain ends on the last page or when the total is 0; with a
                                // total of 0, one page request at offset 0 is still made before
                                // this check ends it.
                                if (i + 1 == pageCount || count == 0) {
                                    updateLog(activity, "Detalles de facturas para devoluciones sincronizados: " + count);
                                    customProgressBarHorizontal.dismiss();

                                    // Records the row total reported by the count request, not the
                                    // number of rows parsed from the pages.
                                    syncLog.getDetails().add(
                                            new SyncLogDetails(
                                                    deviceSetting.getDeviceSettingCompanyCode(),
                                                    "Detalles de facturas para devoluciones",
                                                    count
                                            )
                                    );

                                    if (syncLog != null &&
                                            !syncLog.getDetails().isEmpty()) {
                                        SyncLogApi.SendSyncLog(activity, syncLog);
                                    }

                                    if (hashMap != null &&
                                            Boolean.TRUE.equals(hashMap.get("INSTANT")) ) {
                                        new CustomerSendSync(activity, hostsController.getHostID(), hashMap);
                                    }
                                }else{
                                    // Progress is set to the offset of the next page; with a total
                                    // of 2500 and pageCount 3 it reads 1000 and then 2000 before
                                    // the last page closes the bar.
                                    customProgressBarHorizontal.setProgress(start + limit);
                                    // The next request is queued from the UI thread only after
                                    // this page has been stored, which keeps pages strictly in
                                    // order.
                                    Receiving(count, start + limit, limit, pageCount, i + 1);
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        activity.runOnUiThread(() -> {
                            customProgressBarHorizontal.dismiss();
                            new HandleTryCatchException(activity, activity, ex);
                        });
                    }
                });
            };
            // A network failure after Volley's retries ends the chain at this page; pages already
            // handled are not requested again.
            Response.ErrorListener errorListener = error -> {
                customProgressBarHorizontal.dismiss();
                FancyToast.makeText(
                        activity,
                        "Los detalles de facturas para devoluciones no fueron sincronizados",
                        FancyToast.LENGTH_SHORT,
                        FancyToast.WARNING,
                        false
                ).show();

                updateLog(activity, "Los detalles de facturas para devoluciones no fueron sincronizados");

                if (error != null) {
                    CreateDialog.MessageError(
                            activity,
                            "Intente de nuevo",
                            VolleyErrorMsg.onErrorResponse(error)
                    );
                }
            };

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
                    // limit and offset select the page; offset is start, which grows by limit on
                    // each recursive call.
                    params.put("limit", String.valueOf(limit));
                    params.put("offset", String.valueOf(start));

                    return params;
                }
            };

            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            );

            AppController.getInstance().addToRequestQueue(jsonArrayRequest);

        } catch (Exception e) {
            e.printStackTrace();
            new HandleTryCatchException(activity, activity, e);
        }
    }
}
