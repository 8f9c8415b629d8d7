/*
 * Shows a spinner that cannot be cancelled, then on one background thread checks for pending
 * visits. If there are some, it posts them as a form-encoded request to the server's visits
 * endpoint through the app's Volley queue and waits on a latch until a listener answers. The
 * inherited error, warning and message fields pass the outcome from the listeners to a block
 * posted on the main looper. That block dismisses the spinner, shows an error, warning or success
 * toast, appends to the sync log in SendSynchronizedForm, and closes a VisitForm to open
 * VisitList.
 */
package com.pelranix.sdmv2.async_task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.repositories.VisitRepository;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.sync.SendSynchronizedForm;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.pelranix.sdmv2.views.forms.VisitForm;
import com.pelranix.sdmv2.views.lists.VisitList;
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

public class TaskVisitSynchronized extends SDMTask {

    /**
     * Passes the activity and the base server URL to SDMTask; the URL becomes the prefix of the
     * visits endpoint, and the activity supplies strings, dialogs and toasts.
     */
    public TaskVisitSynchronized(Activity activity, String url) {
        super(activity, url);
    }

    public void execute() {
        // Shown before the worker starts and dismissed only in the posted UI block, so
        // setCancelable(false) keeps the user on this screen until the reply is handled.
        CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(this.activity.get());
        customProgressBarSpinner.setMessage(this.activity.get().getString(R.string.sending_not_sales_visits_message));
        customProgressBarSpinner.setCancelable(false);
        customProgressBarSpinner.show();

        // A single-thread executor holds the blocking latch wait off the main thread, and the
        // main-looper Handler returns control to the UI once the wait ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            // These flags are shared by the worker, the Volley listeners and the UI block, so each
            // run clears them first and starts from the success message.
            this.error = false;
            this.warning = false;
            this.message = "Visitas sincronizadas correctamente!";

            // If no visits are pending, the request is skipped and the run reports a warning
            // instead.
            if (VisitRepository.verifyOrdersSynchronized()) {
                try {
                    final JSONArray jsonArray = VisitRepository.SendingSynchronized();
                    final JSONObject jsonObject = new JSONObject();
                    // The visits array is wrapped under the key visits, and that wrapper is sent
                    // whole as the visits form field in getParams.
                    jsonObject.put("visits", jsonArray);

                    // Counted down once by the response or the error listener, so the await below
                    // returns on either outcome with the flags already set.
                    CountDownLatch replied = new CountDownLatch(1);
                    StringRequest jsonArrayRequest = new StringRequest
                            (
                                    Request.Method.POST,
                                    this.url + "/visits/putVisits/",
                                    response -> {
                                        try {
                                            JSONObject jsonResponse = new JSONObject(response);
                                            // An error key that is true is a server rejection
                                            // whose message is shown, e.g.
                                            // {"error":true,"message":"x"} shows x; any other
                                            // parseable body, with or without an error key, is
                                            // passed to VisitRepository.getResponse.
                                            if (jsonResponse.has("error") && jsonResponse.getBoolean("error")) {
                                                this.error = true;
                                                this.message = jsonResponse.getString("message");
                                            } else {
                                                this.error = false;
                                                VisitRepository.getResponse(response);
                                            }
                                        } catch (JSONException e) {
                                            this.error = true;
                                            this.message = this.activity.get().getString(R.string.sync_visits_error_message);
                                            e.printStackTrace();
                                            new HandleTryCatchException(this.activity.get(), this.activity.get(),  e);
                                        } finally {
                                            // Releasing the latch in finally keeps the worker from
                                            // waiting forever when parsing throws.
                                            replied.countDown();
                                        }
                                    },
                                    volleyError -> {
                                        this.error = true;
                                        this.message = this.activity.get().getString(R.string.sync_visits_error_message);
                                        // The dialog shows Volley's own error text; the error
                                        // toast built from the fixed message still follows in the
                                        // UI block.
                                        if (volleyError != null) {
                                            CreateDialog.MessageError(this.activity.get(), "Error", volleyError.getMessage());
                                        }
                                        replied.countDown();
                                    }
                            )
                    {
                        // The apikey header comes from hostsController's host password, read when
                        // Volley asks for the headers.
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<>();
                            params.put("Content-Type", "application/x-www-form-urlencoded");
                            params.put("apikey", hostsController.getHostPassword());
                            return params;
                        }

                        // Sent as the form-encoded POST body: the user name and password are the
                        // first two session variables, followed by the serialized visits wrapper.
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("user_name", getSessionVars(TaskVisitSynchronized.this.activity.get())[0]);
                            params.put("user_password", getSessionVars(TaskVisitSynchronized.this.activity.get())[1]);
                            params.put("visits", jsonObject.toString());
                            return params;
                        }
                    };
                    // Queue first, then wait: awaiting before the request is queued would block
                    // with nothing left to count the latch down.
                    AppController.getInstance().addToRequestQueue(jsonArrayRequest);
                    replied.await();
                } catch (JSONException | InterruptedException e) {
                    e.printStackTrace();
                    new HandleTryCatchException(this.activity.get(), this.activity.get(),  e);
                }
            } else {
                this.error = false;
                this.warning = true;
                this.message = "No existen visitas pendiente de sincronización";
            }

            // This runs once the listeners above have handled the reply; the flags it reads are the
            // ones set in this block.
            handler.post(() -> {
                // Hide the progress spinner
                customProgressBarSpinner.dismiss();

                // Process the result
                if (this.error) {
                    FancyToast.makeText(this.activity.get(), this.message, FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    // The shared sync log in SendSynchronizedForm gets one line per run; on
                    // failure it is the fixed visits error string, not the server text.
                    if(this.activity.get() instanceof SendSynchronizedForm)
                        SendSynchronizedForm.textViewSyncLog.get().setText((SendSynchronizedForm.textViewSyncLog.get().getText() + this.activity.get().getString(R.string.sync_visits_error_message) + "\n"));
                } else {
                    // On success or warning the logged line is the current message, so "no pending
                    // visits" is logged too.
                    if(this.activity.get() instanceof  SendSynchronizedForm)
                        SendSynchronizedForm.textViewSyncLog.get().setText((SendSynchronizedForm.textViewSyncLog.get().getText() + this.message + "\n"));
                    if (this.warning) {
                        FancyToast.makeText(this.activity.get(), this.message, FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                    } else {
                        FancyToast.makeText(this.activity.get(), this.message, FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                    }
                }

                // A VisitForm is closed and replaced by the visit list whatever the outcome; other
                // activities stay open.
                if (this.activity.get() instanceof VisitForm)
                    new ADGCloseAndStartActivity(this.activity.get(), false, VisitList.class, R.string.app_name_large);
            });
        });
    }
}
