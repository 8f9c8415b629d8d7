/*
 * Uploads pending invoices in one putInvoices request, using the list from
 * InvoiceRepository.SendingSynchronized(true), and shows a spinner meanwhile. A single-thread
 * executor does the work, and a Handler on the main looper reports through the inherited error,
 * warning, message and result fields. A null reply or bad JSON yields the
 * sync_invoices_error_message resource as message; a server error flag yields the server's
 * message. After reporting, when the task came from InvoiceSummaryInProcessView, it closes that
 * screen and opens InvoiceList, whatever the outcome.
 */
package com.pelranix.sdmv2.async_task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.repositories.InvoiceRepository;
import com.pelranix.sdmv2.repositories.ServiceHandler;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.sync.SendSynchronizedForm;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.pelranix.sdmv2.views.lists.InvoiceList;
import com.pelranix.sdmv2.views.views.InvoiceSummaryInProcessView;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarea asíncrona para sincronizar las facturas rancheras.
 */
public class TaskInvoiceSynchronized extends SDMTask {

    public TaskInvoiceSynchronized(Activity activity, String url, HashMap<String, String> postDataParams) {
        super(activity, url, postDataParams);
    }

    public void execute() {
        CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity.get());
        customProgressBarSpinner.setMessage(activity.get().getString(R.string.sending_invoices_message));
        customProgressBarSpinner.setCancelable(false);
        customProgressBarSpinner.show();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            warning = false;
            error = false;
            message = "Facturas rancheras sincronizados correctamente!";
            // All shared fields are reset before each run so the main-thread block never sees
            // values from a previous execute.
            result = 0;
            // The server is contacted only when the repository reports invoices pending; otherwise
            // the run ends as a warning.
            if (InvoiceRepository.verifyInvoiceSynchronized()) {
                try {
                    JSONArray jsonInvoices = InvoiceRepository.SendingSynchronized(true);
                    JSONObject cl = new JSONObject();
                    cl.put("invoices", jsonInvoices);
                    ServiceHandler jsonParser = new ServiceHandler();
                    HashMap<String, String> postParams = new HashMap<>(this.postDataParams);
                    // The invoices array is wrapped under an invoices key and sent under the
                    // invoices parameter of a copy of the base parameters.
                    postParams.put("invoices", cl.toString());
                    String jsonStr = jsonParser.performPostCall(activity.get(), this.url + "/invoices/putInvoices/", ServiceHandler.POST, postParams);
                    // A null reply means nothing was sent, so the run ends as an error.
                    if (jsonStr != null) {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                            error = true;
                            message = jsonObject.getString("message");
                        } else {
                            error = false;
                            // getResponse returns a count; 0 from a valid reply is shown as a
                            // warning with the failure text, not as an error.
                            result = InvoiceRepository.getResponse(jsonStr);
                            if (result == 0) {
                                warning = true;
                                message = "Las facturas rancheras no fueron sincronizadas";
                            }
                        }
                    } else {
                        error = true;
                        message = activity.get().getString(R.string.sync_invoices_error_message);
                    }
                } catch (JSONException e) {
                    error = true;
                    message = activity.get().getString(R.string.sync_invoices_error_message);
                    Log.e("JSONError", e.getMessage());
                    new HandleTryCatchException(activity.get(), activity.get(), e);
                }
            } else {
                error = false;
                warning = true;
                message = "No existen facturas rancheras pendiente de sincronización";
            }
            // Runs on the main thread once the worker is done, and dismisses the spinner before
            // any toast.
            handler.post(() -> {
                customProgressBarSpinner.dismiss();
                if (error) {
                    FancyToast.makeText(activity.get(), message, FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    if (activity.get() instanceof SendSynchronizedForm) {
                        // On error the log gets the fixed resource text, not the server message
                        // shown in the toast.
                        SendSynchronizedForm.textViewSyncLog.get().setText(SendSynchronizedForm.textViewSyncLog.get().getText() + activity.get().getString(R.string.sync_invoices_error_message) + "\n");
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
                // This check sits outside the error branch, so the summary screen is replaced by
                // the invoice list even after a failed upload.
                if (activity.get() instanceof InvoiceSummaryInProcessView) {
                    new ADGCloseAndStartActivity(activity.get(), false, InvoiceList.class, R.string.app_name_large);
                }
            });
        });
    }
}
