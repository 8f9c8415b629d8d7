/*
 * Synchronizes customers with the server in one of two modes, chosen by the inherited receiving
 * flag. Receive mode asks getCount for the total, then pages through index with limit and offset,
 * handing each page to CustomersRepository.Receiving. Send mode posts every pending customer in
 * one putCustomers request. execute shows a horizontal progress dialog, does the network work on a
 * new single-thread executor, then posts the outcome back to the main looper. The worker passes
 * its outcome to the main-thread block only through the inherited error, warning and message
 * fields plus customerQuantity.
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
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarHorizontal;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarea asíncrona para sincronizar los clientes. Según el modo, recibe los clientes por bloques
 * o envía los clientes pendientes.
 */
public class TaskCustomerSynchronized extends SDMTask {

    /**
     * Created in execute, then used from the worker thread (setMax, setProgress) and the main
     * thread (dismiss), so execute must run before onProgressUpdate is called.
     */
    private CustomProgressBarHorizontal customProgressBarHorizontal;

    /**
     * Total reported by the count call in receive mode and shown in the sync log on success; it
     * stays 0 in send mode.
     */
    private int customerQuantity;

    public TaskCustomerSynchronized(Activity activity, String url, HashMap<String, String> postDataParams) {
        super(activity, url, postDataParams);
    }

    public void execute() {
        customProgressBarHorizontal = new CustomProgressBarHorizontal(activity.get());
        customProgressBarHorizontal.setMessage(receiving ? activity.get().getString(R.string.downloading_customers_message) : activity.get().getString(R.string.sending_customers_message));
        // Max stays 0 until the total is known; the worker later replaces it with customerQuantity
        // or the length of the pending array.
        customProgressBarHorizontal.setMax(0);
        customProgressBarHorizontal.setCancelable(false);
        customProgressBarHorizontal.show();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            // The shared result fields are reset at the start of every run, so a second execute on
            // the same instance does not carry over flags from the earlier one.
            customerQuantity = 0;
            error = false;
            warning = false;
            message = "Clientes sincronizados correctamente!";
            HashMap<String, String> postParams;
            ServiceHandler jsonParser = new ServiceHandler();
            if (receiving) {
                // Receive mode asks for the total first so the download can be paged. A null reply
                // skips paging and ends as an error.
                String jsonStr = jsonParser.performPostCall(activity.get(), this.url + "/customers/getCount/", ServiceHandler.POST, this.postDataParams);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObjectCount = new JSONObject(jsonStr);
                        if (jsonObjectCount.has("error") && jsonObjectCount.getBoolean("error")) {
                            error = true;
                            message = jsonObjectCount.getString("message");
                        } else {
                            JSONArray jsonArrayCustomerQuantity = jsonObjectCount.getJSONArray("customers");
                            // The count reply must hold a customers array whose first element has
                            // customers_quantity; if either is missing, a JSONException is thrown
                            // and caught below.
                            customerQuantity = ((JSONObject) jsonArrayCustomerQuantity.get(0)).getInt("customers_quantity");
                            int items = 0;
                            // _limited is the page size sent as limit, and _iterator is the number
                            // of page requests. For example, a page size of 100 over three passes
                            // sends offsets 0, 100 and 200.
                            int _limited = _limited(customerQuantity);
                            int _iterator = _iterator(customerQuantity, _limited);
                            customProgressBarHorizontal.setMax(customerQuantity);
                            for (int i = 0; i < _iterator; i++) {
                                // Each page starts from a fresh copy of the base parameters, so
                                // limit and offset never leak into this.postDataParams.
                                postParams = new HashMap<>(this.postDataParams);
                                postParams.put("limit", String.valueOf(_limited));
                                postParams.put("offset", String.valueOf(items));
                                String strReceived = jsonParser.performPostCall(activity.get(), this.url + "/customers/index/", ServiceHandler.POST, postParams);
                                // A null page stops paging at once. Pages that Receiving has
                                // already stored are kept.
                                if (strReceived == null) {
                                    error = true;
                                    message = "Error al sincronizar los clientes.";
                                    break;
                                }
                                JSONObject jsonObject = new JSONObject(strReceived);
                                // An error reply sets the flag but does not break, and items is
                                // not advanced. The next pass asks for the same offset, and the
                                // loop still runs all _iterator passes.
                                if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                                    error = true;
                                    message = jsonObject.getString("message");
                                } else {
                                    // The repository reads the activity from a static weak
                                    // reference, so it is set before every Receiving call.
                                    CustomersRepository._Activity = new WeakReference<>(activity.get());
                                    // The last argument tells the repository whether this is the
                                    // final page. With three pages, only the call with i = 2 gets
                                    // true.
                                    CustomersRepository.Receiving(strReceived, i, i + 1 == _iterator);
                                    items += _limited;
                                    // Progress counts the items requested so far, so it can exceed
                                    // customerQuantity on the last page when the total is not a
                                    // multiple of the page size.
                                    onProgressUpdate(items + "");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Parse failures are reported here and set error, so the main-thread
                        // branch shows the error result.
                        error = true;
                        message = "Error al sincronizar los clientes.";
                        Log.e("JSONError", e.getMessage());
                        new HandleTryCatchException(activity.get(), activity.get(), e);
                    }
                } else {
                    error = true;
                    message = "Error al sincronizar los clientes.";
                }
            } else {
                // Send mode contacts the server only when the repository reports pending
                // customers; otherwise it ends as a warning.
                if (CustomersRepository.verifyCustomersSynchronized()) {
                    try {
                        JSONArray jsonCustomers = CustomersRepository.SendingSynchronized();
                        customProgressBarHorizontal.setMax(jsonCustomers.length());
                        // An empty array sends no request and leaves error and warning false, so
                        // the success message is shown.
                        if (jsonCustomers.length() > 0) {
                            JSONObject cl = new JSONObject();
                            cl.put("customers", jsonCustomers);
                            postParams = new HashMap<>(this.postDataParams);
                            // The whole list goes as one JSON string under the customers
                            // parameter, wrapped in an object that also uses the customers key.
                            postParams.put("customers", cl.toString());
                            String jsonStr = jsonParser.performPostCall(activity.get(), this.url + "/customers/putCustomers/", ServiceHandler.POST, postParams);
                            if (jsonStr != null) {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                                    error = true;
                                    message = jsonObject.getString("message");
                                } else {
                                    error = false;
                                    CustomersRepository.getResponse(jsonStr);
                                }
                            } else {
                                error = true;
                                message = "Error al sincronizar los clientes.";
                            }
                        }
                    } catch (JSONException e) {
                        error = true;
                        message = "Error al sincronizar los clientes.";
                        Log.e("JSONError", e.getMessage());
                        new HandleTryCatchException(activity.get(), activity.get(), e);
                    }
                } else {
                    error = false;
                    warning = true;
                    message = "No existen clientes pendiente de sincronización.";
                }
            }
            // Runs on the main thread after the worker finishes. It dismisses the dialog, then
            // reports error first, then warning, then success.
            handler.post(() -> {
                customProgressBarHorizontal.dismiss();
                if (!error) {
                    if (warning) {
                        FancyToast.makeText(activity.get(), message, FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                        // The sync log is the static textViewSyncLog of SendSynchronizedForm, and
                        // it is written only when that form started the task.
                        if (activity.get() instanceof SendSynchronizedForm) {
                            SendSynchronizedForm.textViewSyncLog.get().setText(SendSynchronizedForm.textViewSyncLog.get().getText() + message + "\n");
                        }
                    } else {
                        FancyToast.makeText(activity.get(), message, FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                        // On success, receive mode logs the customer count and send mode logs the
                        // message.
                        if (receiving) {
                            if (activity.get() instanceof SendSynchronizedForm) {
                                SendSynchronizedForm.textViewSyncLog.get().setText(SendSynchronizedForm.textViewSyncLog.get().getText() + "Clientes sincronizados: " + customerQuantity + "\n");
                            }
                        } else {
                            if (activity.get() instanceof SendSynchronizedForm) {
                                SendSynchronizedForm.textViewSyncLog.get().setText(SendSynchronizedForm.textViewSyncLog.get().getText() + message + "\n");
                            }
                        }
                    }
                } else {
                    FancyToast.makeText(activity.get(), message, FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    // The error branch logs a fixed text rather than message, and it does not
                    // check the activity type first.
                    SendSynchronizedForm.textViewSyncLog.get().setText(SendSynchronizedForm.textViewSyncLog.get().getText() + "Error al sincronizar los clientes.\n");
                }
            });
        });
    }

    /**
     * Actualiza el progreso del progress bar
     *
     * @param progress -> progreso del progress bar.
     */
    protected void onProgressUpdate(String... progress) {
        // Progress arrives as text and is parsed back to an int. It is called from the worker
        // thread with the running item count.
        customProgressBarHorizontal.setProgress(Integer.parseInt(progress[0]));
    }
}
