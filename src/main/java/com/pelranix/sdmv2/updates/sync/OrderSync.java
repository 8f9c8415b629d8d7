/*
 * Sends unsynchronized orders to the server one per request and then optionally hands off to
 * QuotationSync. The constructor checks the map for the orders header table, shows a spinner and
 * reads the pending orders from OrdersRepository. It then calls Sync with index 0, and each
 * response listener sends the next order. When an order is rejected or the answer is empty or
 * fails, it is marked through modifyInvalidOrder where applicable, and a text report is mailed.
 * After the last response the spinner is dismissed, the runnable runs, and QuotationSync starts
 * for a chained run.
 */
package com.pelranix.sdmv2.updates.sync;

import android.app.Activity;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.sync_log.SyncLogApi;
import com.pelranix.sdmv2.updates.sync_log.SyncLogDetails;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.pelranix.sdmv2.utils.mail.Mail;
import com.pelranix.sdmv2.utils.mail.SendMail;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The spinner and runnable fields are shared between the constructor and the listeners that run
 * after each response.
 */
public class OrderSync extends SyncBaseModel {
    /**
     * Dismissed on an early exit, after the last order, or by the error listener.
     */
    CustomProgressBarSpinner customProgressBarSpinner;
    /**
     * Kept only when this step runs, and invoked once after the final order's response.
     */
    Runnable runnable;

    public OrderSync(final Activity activity, String url, HashMap<String, Boolean> hashMap, Runnable runnable) {
        super(activity, url, hashMap);
        // A map lacking a TRUE entry for the orders header table skips to QuotationSync without
        // showing anything.
        if (hashMap == null || Boolean.TRUE.equals(hashMap.get(OrdersHeaderModel.getTableOrdersHeader()))) {
            this.runnable = runnable;
            customProgressBarSpinner = new CustomProgressBarSpinner(activity);
            customProgressBarSpinner.setMessage(activity.getString(R.string.sending_orders_message));
            customProgressBarSpinner.setCancelable(false);
            // The cancel button appears only for a null map or an explicit FALSE. A missing
            // "NOT_CANCELABLE" key means no button.
            if(hashMap == null || Boolean.FALSE.equals(hashMap.get("NOT_CANCELABLE"))){
                customProgressBarSpinner.setNegativeButton(() -> {
                    // Cancelling the request in flight suppresses both listeners, which also ends
                    // the chain of later orders.
                    if(jsonArrayRequest != null){ jsonArrayRequest.cancel(); }
                    customProgressBarSpinner.dismiss();
                });
            }
            customProgressBarSpinner.show();

            // Resets the inherited result before any response can set it.
            result = 0;
            if(OrdersRepository.verifyOrdersUnsynchronized()){
                try {
                    // This can still be empty after the check, which gives the same warning and
                    // hand-off as having no pending orders.
                    final JSONArray jsonArrayOrders = OrdersRepository.Sending(true);
                    if(!(jsonArrayOrders.length() > 0)){
                        FancyToast.makeText(activity, "No existen pedidos pendiente de sincronización", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                        updateLog(activity, "No existen pedidos pendiente de sincronización");
                        customProgressBarSpinner.dismiss();
                        if (hashMap != null) {
                            // With nothing to send, a chained run continues to QuotationSync.
                            new QuotationSync(activity, hostsController.getHostID(), hashMap, null);
                        }
                    } else {
                        // Queues only the first order and returns. The rest are sent from the
                        // response listener.
                        Sync(jsonArrayOrders, 0);
                    }

                    if((jsonArrayOrders.length() > 0)) {
                        syncLog.setSync_type("Envío");
                        // Records the number of pending orders, for example 4 orders give a detail
                        // with count 4.
                        syncLog.getDetails().add(new SyncLogDetails(deviceSetting.getDeviceSettingCompanyCode(), "Pedidos", jsonArrayOrders.length()));
                    }
                } catch (Exception e) { e.printStackTrace(); customProgressBarSpinner.dismiss(); new HandleTryCatchException(activity, activity, e); }
            } else {
                FancyToast.makeText(activity, "No existen pedidos pendiente de sincronización", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                updateLog(activity, "No existen pedidos pendiente de sincronización");
                customProgressBarSpinner.dismiss();
                if (hashMap != null) {
                    new QuotationSync(activity, hostsController.getHostID(), hashMap, null);
                }
            }
        } else {
            // Step not selected: the chain moves straight to QuotationSync.
            new QuotationSync(activity, hostsController.getHostID(), hashMap, null);
        }
    }

    // Sends one order per request and continues with the next one after each response
    private void Sync(JSONArray jsonArrayOrders, int i){
        try {
            final JSONObject jsonObjectOrder = jsonArrayOrders.getJSONObject(i);
            final JSONArray jsonArrayOrder = new JSONArray();
            jsonArrayOrder.put(jsonObjectOrder);
            final JSONObject parent = new JSONObject();
            // One order per payload, giving field text like {"orders":[{...one order...}]}.
            parent.put("orders", jsonArrayOrder);
            // The result variable is reset to 0 when the server flags an order as an error.
            jsonArrayRequest = new StringRequest(Request.Method.POST, url + "/orders/putOrders/", (response) -> {
                try {
                    JSONObject jsonObject;
                    if(!response.isEmpty()){
                        jsonObject = new JSONObject(response);
                        if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                            FancyToast.makeText(activity, jsonObject.getString("message"), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                            updateLog(activity, jsonObject.getString("message"));
                            result = 0;
                        } else { result = OrdersRepository.getResponse(response); }
                        if(result == 0){
                            // The order is marked through modifyInvalidOrder using its id key, or
                            // 0 when the key is absent.
                            OrdersRepository.modifyInvalidOrder(jsonObjectOrder.has(CommonModel.getKeyOrderId()) ? jsonObjectOrder.getInt(CommonModel.getKeyOrderId()) : 0);
                            FancyToast.makeText(activity, "Los pedidos no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                            updateLog(activity, "Los pedidos no fueron sincronizados");
                            // The report lists seller code and name, then company name, then the
                            // raw response and the order JSON. Any part whose repository object is
                            // null is left out.
                            StringBuilder body = new StringBuilder();
                            if(Repository._Seller != null){
                                body.append(Repository._Seller.getSellerCode()).append(" - ").append(Repository._Seller.getSellerName()).append("\n");
                            }

                            if(Repository._Company != null) { body.append(Repository._Company.getCompanyName()).append("\n\n"); }
                            body.append("result == 0:\n\n").append(response).append("\n\n");
                            body.append("Pedido::\n").append(jsonObjectOrder.toString());
                            // Mails the report in the background via SendMail.execute, once for
                            // each failed order.
                            new SendMail(activity, new Mail("sync-logger@mail.example", "OrderSync", body)).execute();
                        } else {
                            FancyToast.makeText(activity, "Pedidos sincronizados correctamente!", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                            updateLog(activity, "Pedidos sincronizados correctamente!");
                            // The sync log is sent only in a standalone run that has details. This
                            // happens after each accepted order.
                            if(hashMap == null && syncLog != null && !syncLog.getDetails().isEmpty()){ SyncLogApi.SendSyncLog(activity, syncLog); }
                        }
                    } else {
                        FancyToast.makeText(activity, "Los pedidos no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                        updateLog(activity, "Los pedidos no fueron sincronizados");

                        StringBuilder body = new StringBuilder();
                        if(Repository._Seller != null){
                            body.append(Repository._Seller.getSellerCode()).append(" - ").append(Repository._Seller.getSellerName()).append("\n");
                        }

                        if(Repository._Company != null) { body.append(Repository._Company.getCompanyName()).append("\n\n"); }
                        // An empty body cannot be parsed, so the report carries only the heading
                        // and the empty response, and no order is marked invalid.
                        body.append("Empty _response:\n").append(response);
                        new SendMail(activity, new Mail("sync-logger@mail.example", "OrderSync", body)).execute();
                    }

                } catch (JSONException e) { e.printStackTrace(); new HandleTryCatchException(activity, activity, e); }

                // Orders go strictly in sequence. Rejected, empty or unparsable responses still
                // continue the chain.
                if((i+1) < jsonArrayOrders.length()) { Sync(jsonArrayOrders, i+1); }
                else {
                    // End of the sequence. The spinner closes first, then the runnable runs, then
                    // a chained run starts QuotationSync.
                    customProgressBarSpinner.dismiss();
                    if(runnable != null) { runnable.run(); }
                    if(hashMap != null){ new QuotationSync(activity, hostsController.getHostID(), hashMap, null); }
                }
            }, (error) -> {
                // A transport failure after retries stops the chain. Later orders, the runnable
                // and QuotationSync do not run.
                customProgressBarSpinner.dismiss();
                FancyToast.makeText(activity, "Los pedidos no fueron sincronizados", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                updateLog(activity, "Los pedidos no fueron sincronizados");
                if(error != null) { CreateDialog.MessageError(activity, "Intente de nuevo", VolleyErrorMsg.onErrorResponse(error)); }

                StringBuilder body = new StringBuilder();
                if(Repository._Seller != null){
                    body.append(Repository._Seller.getSellerCode()).append(" - ").append(Repository._Seller.getSellerName()).append("\n");
                }
                if(Repository._Company != null) { body.append(Repository._Company.getCompanyName()).append("\n\n"); }
                // A null error still produces a report, with an empty text after the heading.
                body.append("volleyError:\n").append(error != null ? error.toString() : "");
                new SendMail(activity, new Mail("sync-logger@mail.example", "OrderSync", body)).execute();
            }){
                @Override public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // The body is form-encoded from getParams. The host password is sent as the
                    // apikey header.
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("apikey", hostsController.getHostPassword());
                    return headers;
                }
                @Override protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Element 0 of getSessionVars is sent as user_name and element 1 as
                    // user_password. The method is called once per field.
                    params.put("user_name", getSessionVars(activity)[0]);
                    params.put("user_password", getSessionVars(activity)[1]);
                    params.put("orders", parent.toString());
                    return params;
                }
            };
            // 2500 ms initial timeout and 3 retries. With the default multiplier of 1 the timeout
            // doubles: 2500, 5000, 10000 and 20000 ms.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Added to the shared request queue. The listeners run after this method has returned.
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        } catch (JSONException e) { e.printStackTrace(); new HandleTryCatchException(activity, activity, e); }
    }
}
