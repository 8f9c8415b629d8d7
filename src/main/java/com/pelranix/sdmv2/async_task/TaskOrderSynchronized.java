/*
 * Uploads pending orders through Volley instead of ServiceHandler. The worker thread builds a
 * StringRequest for putOrders and adds it to AppController's queue. It then blocks on a
 * CountDownLatch until one of the Volley callbacks counts it down, and then posts the report to
 * the main looper. The callbacks write the inherited error, warning, message and result fields
 * that the main-thread block reads after the latch. The request carries the apikey header from
 * hostsController and the credentials from getSessionVars, instead of constructor parameters.
 */
package com.pelranix.sdmv2.async_task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.sync.SendSynchronizedForm;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.pelranix.sdmv2.views.lists.OrdersList;
import com.pelranix.sdmv2.views.views.OrderSummaryInProcessView;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarea asíncrona para sincronizar los pedidos.
 */
public class TaskOrderSynchronized extends SDMTask {

    public TaskOrderSynchronized(Activity activity, String url) {
        // Unlike the other tasks, no parameter map is passed; the request body is built in
        // getParams.
        super(activity, url);
    }

    public void execute() {
        CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity.get());
        customProgressBarSpinner.setMessage(activity.get().getString(R.string.sending_orders_message));
        customProgressBarSpinner.setCancelable(false);
        customProgressBarSpinner.show();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            warning = false;
            error = false;
            message = "Pedidos sincronizados correctamente!";
            // Fields are reset before the request so that the callbacks alone decide the outcome.
            result = 0;
            // Orders are sent only when the repository reports some pending; otherwise the run
            // ends as a warning.
            if (OrdersRepository.verifyOrdersSynchronized()) {
                try {
                    JSONArray jsonOrders = OrdersRepository.SendingSynchronized();
                    JSONObject ord = new JSONObject();
                    ord.put("orders", jsonOrders);
                    // The request goes through Volley, so its callbacks run later, apart from this
                    // worker thread, which waits for them before it reports.
                    CountDownLatch replied = new CountDownLatch(1);
                    StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST,
                            url + "/orders/putOrders/",
                            response -> {
                                // Only this callback reads the server reply.
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                                        error = true;
                                        message = jsonObject.getString("message");
                                    } else {
                                        error = false;
                                        // getResponse returns a count, and 0 turns a successful
                                        // reply into a warning.
                                        result = OrdersRepository.getResponse(response);
                                        if (result == 0) {
                                            warning = true;
                                            message = "Los pedidos no fueron sincronizados";
                                        }
                                    }
                                } catch (JSONException e) {
                                    error = true;
                                    message = activity.get().getString(R.string.sync_orders_error_message);
                                    e.printStackTrace();
                                    new HandleTryCatchException(activity.get(), activity.get(), e);
                                } finally {
                                    // Counting down in finally releases the waiting worker even
                                    // when parsing or getResponse throws.
                                    replied.countDown();
                                }
                            },
                            error -> {
                                // Here error is the Volley error parameter, which hides the error
                                // flag, so the flag is set through the enclosing instance. A network
                                // failure also shows a dialog.
                                TaskOrderSynchronized.this.error = true;
                                message = activity.get().getString(R.string.sync_orders_error_message);
                                if (error != null) {
                                    CreateDialog.MessageError(activity.get(), "Error", error.getMessage());
                                }
                                // Each callback counts down once, which matches the latch count of
                                // 1 and lets await return.
                                replied.countDown();
                            }
                    ) {
                        @Override
                        public Map<String, String> getHeaders() {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Content-Type", "application/x-www-form-urlencoded");
                            params.put("apikey", hostsController.getHostPassword());
                            return params;
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            HashMap<String, String> postParams = new HashMap<>();
                            // getSessionVars is read twice: index 0 for the user name and index 1
                            // for the password.
                            postParams.put("user_name", getSessionVars(activity.get())[0]);
                            postParams.put("user_password", getSessionVars(activity.get())[1]);
                            // The orders JSON is captured from the worker when the request is
                            // built, and Volley reads it later when the body is encoded.
                            postParams.put("orders", ord.toString());
                            return postParams;
                        }
                    };
                    // The request is only queued here; nothing is parsed on this thread.
                    AppController.getInstance().addToRequestQueue(jsonArrayRequest);
                    // This blocks the worker thread, not the main thread, so the main-thread
                    // callbacks can still run while it waits.
                    replied.await();
                } catch (JSONException | InterruptedException e) {
                    e.printStackTrace();
                    new HandleTryCatchException(activity.get(), activity.get(), e);
                }
            } else {
                error = false;
                warning = true;
                message = "No existen pedidos sincronizados";
            }
            // Runs on the main thread after the latch opens. It reads the fields set by whichever
            // callback ran.
            handler.post(() -> {
                customProgressBarSpinner.dismiss();
                if (error) {
                    FancyToast.makeText(activity.get(), message, FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    if (activity.get() instanceof SendSynchronizedForm) {
                        // The log line on error is the fixed sync_orders_error_message resource,
                        // not the server message.
                        SendSynchronizedForm.textViewSyncLog.get().setText(SendSynchronizedForm.textViewSyncLog.get().getText() + activity.get().getString(R.string.sync_orders_error_message) + "\n");
                    }
                } else {
                    if (activity.get() instanceof SendSynchronizedForm) {
                        SendSynchronizedForm.textViewSyncLog.get().setText(SendSynchronizedForm.textViewSyncLog.get().getText() + message + "\n");
                    }
                    if (warning) {
                        FancyToast.makeText(activity.get(), message, FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                    } else {
                        FancyToast.makeText(activity.get(), message, FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                    }
                }
                // Runs after either branch, so a failed upload still returns the summary screen to
                // the orders list.
                if (activity.get() instanceof OrderSummaryInProcessView) {
                    new ADGCloseAndStartActivity(activity.get(), false, OrdersList.class, R.string.app_name_large);
                }
            });
        });
    }
}
