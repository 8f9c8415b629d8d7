/*
 * Uploads newly created customers in one saveCustomerNew request, but only when
 * CustomersRepository reports any pending, and shows a spinner meanwhile. The work runs on a
 * single-thread executor, and a Handler on the main looper reports the outcome. The outcome lives
 * in the inherited error, warning, message and result fields. error covers a server error flag, a
 * null reply or bad JSON. warning covers nothing pending, or a repository count of 0.
 */
package com.pelranix.sdmv2.async_task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.repositories.CustomersRepository;
import com.pelranix.sdmv2.repositories.ServiceHandler;
import com.pelranix.sdmv2.updates.sync.SendSynchronizedForm;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarea asíncrona para sincronizar los clientes nuevos.
 */
public class TaskCustomersNewSynchronized extends SDMTask {

    public TaskCustomersNewSynchronized(Activity activity, String url, HashMap<String, String> postDataParams) {
        super(activity, url, postDataParams);
    }

    public void execute() {
        CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity.get());
        customProgressBarSpinner.setMessage(activity.get().getString(R.string.sending_new_customers_message));
        customProgressBarSpinner.setCancelable(false);
        customProgressBarSpinner.show();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            warning = false;
            error = false;
            message = "Clientes nuevos sincronizados correctamente!";
            // result holds the count returned by getResponseNew; it stays 0 unless a valid reply
            // is processed.
            result = 0;
            if (CustomersRepository.verifyCustomerNewSynchronized()) {
                try {
                    JSONArray jsonCustomers = CustomersRepository.SendingNewSynchronized();
                    JSONObject cl = new JSONObject();
                    // The array is wrapped under the customers_new key and then sent under a
                    // parameter of the same name.
                    cl.put("customers_new", jsonCustomers);
                    ServiceHandler jsonParser = new ServiceHandler();
                    // A copy keeps the extra parameter out of the shared postDataParams.
                    HashMap<String, String> postParams = new HashMap<>(this.postDataParams);
                    postParams.put("customers_new", cl.toString());
                    String jsonStr = jsonParser.performPostCall(activity.get(), this.url + "/customers/saveCustomerNew/", ServiceHandler.POST, postParams);
                    // A null reply marks the run as an error.
                    if (jsonStr != null) {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                            error = true;
                            message = jsonObject.getString("message");
                        } else {
                            error = false;
                            result = CustomersRepository.getResponseNew(jsonStr);
                            // A well-formed reply that yields a count of 0 is not an error, but it
                            // is reported as a warning with the failure text.
                            if (result == 0) {
                                warning = true;
                                message = "Los clientes nuevos no fueron sincronizados";
                            }
                        }
                    } else {
                        error = true;
                        message = "Los clientes nuevos no fueron sincronizados";
                    }
                } catch (JSONException e) {
                    error = true;
                    message = "Los clientes nuevos no fueron sincronizados";
                    Log.e("JSONError", e.getMessage());
                    new HandleTryCatchException(activity.get(), activity.get(), e);
                }
            } else {
                error = false;
                warning = true;
                message = "No existen clientes nuevos pendiente de sincronización";
            }
            handler.post(() -> {
                customProgressBarSpinner.dismiss();
                if (error) {
                    FancyToast.makeText(activity.get(), message, FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    // The log text is built from textViewSyncLog before the activity check but
                    // written only for SendSynchronizedForm. The logged line is a fixed string
                    // resource, not the server message.
                    String txt = (SendSynchronizedForm.textViewSyncLog.get().getText() + activity.get().getString(R.string.sync_customers_error_message) + "\n");
                    if (activity.get() instanceof SendSynchronizedForm) {
                        SendSynchronizedForm.textViewSyncLog.get().setText(txt);
                    }
                } else {
                    // On success or warning the log gets message itself, so it reads "pending
                    // none" or "not synchronized" as well as success.
                    String txt = (SendSynchronizedForm.textViewSyncLog.get().getText() + message + "\n");
                    if (activity.get() instanceof SendSynchronizedForm) {
                        SendSynchronizedForm.textViewSyncLog.get().setText(txt);
                    }
                    // Warning covers both the nothing-pending case and a count of 0 from the
                    // repository.
                    if (warning) {
                        FancyToast.makeText(activity.get(), message, FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                    } else {
                        FancyToast.makeText(activity.get(), message, FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                    }
                }
            });
        });
    }
}
