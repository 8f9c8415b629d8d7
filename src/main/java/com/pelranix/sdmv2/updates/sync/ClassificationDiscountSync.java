/*
 * Downloads classification discounts from the host in pages, then hands off to the
 * receivable-invoice sync. The constructor posts to a count endpoint and reads the total from the
 * first element of "classification_discount". It derives a page size and a page count, swaps its
 * spinner for a horizontal progress bar and calls Receiving for the first page. Each Receiving
 * call posts limit and offset, stores the page on a background thread, then on the UI thread
 * either requests the next page or finishes and sends the sync log. The shared jsonArrayRequest
 * field holds the latest request, so the cancel buttons stop whichever page is in flight.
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

public class ClassificationDiscountSync extends SyncBaseModel {

    /**
     * Created by the count callback in the constructor, then advanced or dismissed by every
     * Receiving call.
     */
    private CustomProgressBarHorizontal customProgressBarHorizontal;

    /**
     * A null map runs this table alone and stops when done. A non-null map selects tables and
     * makes this class continue to ReceivableInvoiceSync whether the table ran or was skipped.
     */
    public ClassificationDiscountSync(Activity activity, String url2, HashMap<String, Boolean> hashMap) {
        super(activity, url2, hashMap);

        // Runs when no map is given or the map holds TRUE for this table; a missing key or FALSE
        // takes the else branch.
        if (hashMap == null || Boolean.TRUE.equals(hashMap.get(ProductsModel.getTableClassificationDiscount()))) {
            CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
            customProgressBarSpinner.setMessage(activity.getString(R.string.please_wait_message));
            customProgressBarSpinner.setCancelable(false);
            // Boolean.FALSE.equals(null) is false, so a map without a NOT_CANCELABLE key gets no
            // cancel button; only a null map or an explicit FALSE adds one.
            if (hashMap == null || Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE"))) {
                customProgressBarSpinner.setNegativeButton(() -> {
                    if (jsonArrayRequest != null) {
                        jsonArrayRequest.cancel();
                    }
                    customProgressBarSpinner.dismiss();
                });
            }
            customProgressBarSpinner.show();

            try {
                String url = this.url + "/products/getClassificationDiscountCount/";
                Response.Listener<String> response = _response -> {
                    try {
                        JSONObject data_ = new JSONObject(_response);

                        if (data_.has("error") && data_.getBoolean("error")) {
                            FancyToast.makeText(activity, data_.getString("message"), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                            updateLog(activity, data_.getString("message"));
                            customProgressBarSpinner.dismiss();
                        } else {
                            JSONArray jsonArray = data_.getJSONArray("classification_discount");
                            // get(0) throws JSONException on an empty array, and the catch below
                            // then dismisses the spinner and reports the error.
                            int quantity = ((JSONObject) jsonArray.get(0)).getInt("classification_discount_quantity");

                            // Receiving uses LIMIT as the step for limit and offset, and ITERATOR
                            // as the number of pages: it stops when its page index plus one equals
                            // ITERATOR.
                            int LIMIT = _limited(quantity);
                            int ITERATOR = _iterator(quantity, LIMIT);
                            int OFFSET = 0;

                            customProgressBarSpinner.dismiss();

                            customProgressBarHorizontal = new CustomProgressBarHorizontal(activity);
                            customProgressBarHorizontal.setMessage(activity.getString(R.string.downloading_classification_discounts_message));
                            // The bar counts records, not pages, because Receiving sets progress
                            // to OFFSET + LIMIT.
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

                            Receiving(quantity, OFFSET, LIMIT, ITERATOR, 0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        customProgressBarSpinner.dismiss();
                        new HandleTryCatchException(activity, activity, e);
                    }
                };
                Response.ErrorListener error = error_ -> {
                    customProgressBarSpinner.dismiss();
                    // The horizontal bar exists only after a count response succeeded, so it can
                    // still be null here.
                    if (customProgressBarHorizontal != null)
                        customProgressBarHorizontal.dismiss();

                    FancyToast.makeText(activity, "Los descuentos por clasificación no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                    updateLog(activity, "Los descuentos por clasificación no fueron sincronizados");

                    if (error_ != null)
                        CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error_));
                };

                jsonArrayRequest = new StringRequest(Request.Method.POST, url, response, error) {
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                        params.put("apikey", hostsController.getHostPassword());
                        return params;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("user_name", getSessionVars(activity)[0]);
                        params.put("user_password", getSessionVars(activity)[1]);

                        return params;
                    }
                };

                // With multiplier 1, Volley adds the current timeout to itself on each retry, so
                // the four attempts wait 5, 10, 20 and 40 seconds.
                jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));

                AppController.getInstance().addToRequestQueue(jsonArrayRequest);

            } catch (Exception e) {
                e.printStackTrace();
                new HandleTryCatchException(activity, activity, e);
            }
        } else {
            // A skipped table sends no request here and moves straight on with the current host
            // ID.
            String host_id = hostsController.getHostID();

            new ReceivableInvoiceSync(activity, host_id, hashMap);
        }
    }

    /**
     * Fetches one page and requests the next from its own callback, so pages go strictly one after
     * another. ITERATOR_TWO is the zero-based page index. With quantity 250, LIMIT 100 and
     * ITERATOR 3, calls run at offsets 0, 100 and 200 with indexes 0, 1 and 2. Progress goes to
     * 100, then 200, and index 2 ends the chain because 2 + 1 == 3.
     */
    public void Receiving(int quantity, int OFFSET, int LIMIT, int ITERATOR, int ITERATOR_TWO) {

        try {
            String url = this.url + "/products/classificationDiscount/";
            jsonArrayRequest = new StringRequest(Request.Method.POST, url, _response -> {
                // Parse and store the page off the UI thread
                ExecutorService executorService = Executors.newSingleThreadExecutor();

                // UI work inside this task is posted back with runOnUiThread, because the dialogs
                // and toasts must be touched on the main thread.
                executorService.execute(() -> {
                 try {
                    JSONObject data_ = new JSONObject(_response);
                    if (data_.has("error") && data_.getBoolean("error")) {
                        activity.runOnUiThread(() -> {
                            FancyToast.makeText(activity, data_.optString("message"), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                            updateLog(activity, data_.optString("message"));
                            customProgressBarHorizontal.dismiss();
                        });
                    } else {
                        // The activity is set as a weak reference before each page, so the
                        // repository can reach it without keeping it alive.
                        ProductRepository._Activity = new WeakReference<>(activity);
                        ProductRepository.ReceivingClassificationDiscount(_response, ITERATOR_TWO, ITERATOR_TWO + 1 == ITERATOR);

                        activity.runOnUiThread(() -> {

                                // A total of zero ends the chain after the first page, whatever
                                // ITERATOR is.
                                if (ITERATOR_TWO + 1 != ITERATOR && quantity != 0) {
                                    customProgressBarHorizontal.setProgress(OFFSET + LIMIT);
                                    // This call comes from a later network callback, not from the
                                    // same stack, so the page count does not deepen the call
                                    // stack.
                                    Receiving(quantity, OFFSET + LIMIT, LIMIT, ITERATOR, ITERATOR_TWO + 1);
                                } else {
                                    updateLog(activity, "Descuentos por clasificación sincronizados: " + quantity);

                                    customProgressBarHorizontal.dismiss();

                                    syncLog.getDetails().add(new SyncLogDetails(deviceSetting.getDeviceSettingCompanyCode(), "Descuentos por clasificacion", quantity));

                                    if (syncLog != null && !syncLog.getDetails().isEmpty()) {
                                        SyncLogApi.SendSyncLog(activity, syncLog);
                                    }

                                    // Only a run with a map continues the chain; a null map ends
                                    // after this table.
                                    if (hashMap != null) {
                                        new ReceivableInvoiceSync(activity, hostsController.getHostID(), hashMap);
                                    }

                                }

                        });
                    }
                }catch(final Exception e){
                    // Any failure while parsing or storing dismisses the bar and stops the chain,
                    // so later pages are not requested.
                    e.printStackTrace();
                    activity.runOnUiThread(() -> {
                        customProgressBarHorizontal.dismiss();
                        new HandleTryCatchException(activity, activity, e);
                    });
                }
                });

            }, error_ -> {
                // A network failure on any page stops the chain here. Nothing here undoes pages
                // already stored, and ReceivableInvoiceSync is not started.
                customProgressBarHorizontal.dismiss();

                FancyToast.makeText(activity, "Los descuentos por clasificación no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                updateLog(activity, "Los descuentos por clasificación no fueron sincronizados");

                if (error_ != null)
                    CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error_));
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("apikey", hostsController.getHostPassword());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_name", getSessionVars(activity)[0]);
                    params.put("user_password", getSessionVars(activity)[1]);
                    // LIMIT and OFFSET are captured from this call's arguments, so each request
                    // carries its own page window.
                    params.put("limit", String.valueOf(LIMIT));
                    params.put("offset", String.valueOf(OFFSET));

                    return params;
                }
            };

            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));

            AppController.getInstance().addToRequestQueue(jsonArrayRequest);

        } catch (Exception e) {
            e.printStackTrace();
            new HandleTryCatchException(activity, activity, e);
        }
    }
}
