/*
 * Shows a spinner that cannot be cancelled, then on one background thread checks for pending
 * receivable income receipts. If there are some, it posts them as a form-encoded request to the
 * server's receipt_income endpoint through the app's Volley queue and waits on a latch until a
 * listener reports back. The inherited error, warning and message fields carry the outcome from
 * the listeners to a block posted on the main looper. That block dismisses the spinner, shows a
 * toast, appends a line to the sync log in SendSynchronizedForm, and closes a PaymentMethodForm to
 * open ReceiptIncomeList.
 */
package com.pelranix.sdmv2.async_task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.repositories.ReceivablesRepository;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.sync.SendSynchronizedForm;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.pelranix.sdmv2.views.forms.PaymentMethodForm;
import com.pelranix.sdmv2.views.lists.ReceiptIncomeList;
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

public class TaskReceivableIncomeSynchronized extends SDMTask{

    /**
     * Hands the activity and the base server URL to SDMTask; the URL is later prefixed to the
     * endpoint path, and the activity is read through activity.get() for strings, dialogs and
     * toasts.
     */
    public TaskReceivableIncomeSynchronized(Activity activity, String url) {
        super(activity, url);
    }

    public void execute() {
        // The spinner is shown before the worker starts and is dismissed only in the posted UI
        // block at the end, so setCancelable(false) holds the screen for the whole round trip.
        CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(this.activity.get());
        customProgressBarSpinner.setMessage(this.activity.get().getString(R.string.sending_income_receipts_message));
        customProgressBarSpinner.setCancelable(false);
        customProgressBarSpinner.show();

        // The blocking wait runs on its own single-thread executor so it never ties up the main
        // thread; the Handler bound to the main looper brings the result back to the UI.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            // The flags live on the task object and are shared between this worker, the Volley
            // listeners and the UI block, so they are reset at the start of each run; the default
            // message is the success text.
            this.warning = false;
            this.error = false;
            this.message = "Recibos de ingresos sincronizados correctamente";

            // When nothing is pending, no request is sent and the run ends in the warning branch
            // below.
            if (ReceivablesRepository.verifyReceiptIncomeSynchronized()) {
                try {
                    final JSONArray jsonArray = ReceivablesRepository.SendingReceiptIncomeSynchronized();
                    final JSONObject jsonObject = new JSONObject();
                    // Receipts travel under the key orders; the wrapper object is serialized later
                    // into the receipt_income form field by getParams.
                    jsonObject.put("orders", jsonArray);

                    // One-shot latch: whichever listener runs counts it down, so the await below
                    // returns after either a reply or a network error, and the flags those
                    // listeners set are in place before the UI block is posted.
                    CountDownLatch replied = new CountDownLatch(1);
                    StringRequest jsonArrayRequest = new StringRequest
                            (
                                    Request.Method.POST,
                                    this.url + "/receipt_income/putReceiptIncome/",
                                    response -> {
                                        try {
                                            JSONObject jsonResponse = new JSONObject(response);
                                            // A body whose error key is true counts as a rejection
                                            // and its message is shown, e.g.
                                            // {"error":true,"message":"x"} gives an error toast
                                            // reading x; any other parseable body, including one
                                            // with no error key, goes to the repository.
                                            if (jsonResponse.has("error") && jsonResponse.getBoolean("error")) {
                                                this.error = true;
                                                this.message = jsonResponse.getString("message");
                                            } else {
                                                this.error = false;
                                                ReceivablesRepository.getReceiptIncomeResponse(response);
                                            }
                                        } catch (JSONException e) {
                                            this.error = true;
                                            this.message = this.activity.get().getString(R.string.sync_receipt_income_error_message);
                                            e.printStackTrace();
                                            new HandleTryCatchException(this.activity.get(), this.activity.get(),  e);
                                        } finally {
                                            // In finally so the worker waiting on the latch is
                                            // released on every path, including a parse failure.
                                            replied.countDown();
                                        }
                                    },
                                    volleyError -> {
                                        this.error = true;
                                        this.message = this.activity.get().getString(R.string.sync_receipt_income_error_message);
                                        // A dialog with Volley's message is shown on top of the
                                        // error toast that the UI block shows later.
                                        if (volleyError != null) {
                                            CreateDialog.MessageError(this.activity.get(), "Error", volleyError.getMessage());
                                        }
                                        replied.countDown();
                                    }
                            )
                    {
                        // The apikey header is taken from hostsController's host password each
                        // time Volley builds the request.
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<>();
                            params.put("Content-Type", "application/x-www-form-urlencoded");
                            params.put("apikey", hostsController.getHostPassword());
                            return params;
                        }

                        // Volley form-encodes this map as the POST body; the user name and
                        // password are the first two entries of the session variables array.
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("user_name", getSessionVars(TaskReceivableIncomeSynchronized.this.activity.get())[0]);
                            params.put("user_password", getSessionVars(TaskReceivableIncomeSynchronized.this.activity.get())[1]);
                            params.put("receipt_income", jsonObject.toString());
                            return params;
                        }
                    };

                    // The order matters: the request must be queued before the await, or nothing
                    // would ever count the latch down.
                    AppController.getInstance().addToRequestQueue(jsonArrayRequest);
                    replied.await();
                } catch (JSONException | InterruptedException e) {
                    e.printStackTrace();
                    new HandleTryCatchException(this.activity.get(), this.activity.get(),  e);
                }
            } else {
                this.error = false;
                this.warning = true;
                this.message = "No existen recibos de ingresos pendiente de sincronización";
            }

            // This is posted once the listeners above have handled the reply.
            handler.post(() -> {
                // Hide the progress spinner
                customProgressBarSpinner.dismiss();

                // Process the result
                if (this.error) {
                    FancyToast.makeText(this.activity.get(), this.message, FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    // In SendSynchronizedForm the shared sync log text view gains one line per
                    // run; on failure that line is the fixed error string, not the server's
                    // message.
                    if(this.activity.get() instanceof SendSynchronizedForm)
                        SendSynchronizedForm.textViewSyncLog.get().setText((SendSynchronizedForm.textViewSyncLog.get().getText() + this.activity.get().getString(R.string.sync_receipt_income_error_message) + "\n"));
                } else {
                    // On success or warning, the log line is the current message, so the "nothing
                    // pending" text is logged as well.
                    if(this.activity.get() instanceof  SendSynchronizedForm)
                        SendSynchronizedForm.textViewSyncLog.get().setText((SendSynchronizedForm.textViewSyncLog.get().getText() + this.message + "\n"));
                    if (this.warning) {
                        FancyToast.makeText(this.activity.get(), this.message, FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                    } else {
                        FancyToast.makeText(this.activity.get(), this.message, FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                    }
                }

                // Only a PaymentMethodForm is closed and replaced by the receipt list, and this
                // happens whatever the outcome.
                if (this.activity.get() instanceof PaymentMethodForm)
                    new ADGCloseAndStartActivity(this.activity.get(), false, ReceiptIncomeList.class, R.string.app_name_large);
            });
        });
    }
}
