/*
 * Posts a user serial and device identifier as form fields to the stored host's user_serial
 * endpoint through the app's Volley queue, shows progress while waiting, and interprets the JSON
 * reply. A non-empty "user_serial" array counts as valid: the host record gets the user, the
 * serial and flag 1 (only when the caller is UserSerialActivity), and the positive callback runs.
 * An empty array writes flag 0, warns the user and runs the negative callback. The calling
 * activity and the pending request are kept in static fields, so each new call replaces them and
 * the helper methods act on the most recent caller.
 */
package com.pelranix.sdmv2.updates.user_serial;

import android.app.Activity;
import android.view.View;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.sync.InstantSyncActivity;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API class for validating user serial numbers.
 */
public class UserSerialApi {

    /**
     * Set at the start of each CheckSerial; validSerial and invalidSerial use it rather than the
     * activity argument.
     */
    private static WeakReference<Activity> activityWeakReference;
    /**
     * Kept static so the spinner's cancel button can reach the pending request.
     */
    private static StringRequest jsonArrayRequest;


    /**
     * Checks a user serial against the host.
     *
     * @param activity Passes the current activity as a parameter
     * @param imei     Passes the current imei as a parameter
     **/

    public static void CheckSerial(final Activity activity, final String imei, final String user_serial, Runnable runnablePositive, Runnable runnableNegative) {
        activityWeakReference = new WeakReference<>(activity);
        final CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
        // In UserSerialActivity the layout's progress bar stands in for the validate button; any
        // other caller gets a modal spinner whose button cancels the request and closes it.
        if (activity instanceof UserSerialActivity) {
            activity.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.button_validate).setVisibility(View.INVISIBLE);
        } else {
            customProgressBarSpinner.setMessage(activity.getString(R.string.please_wait_message));
            customProgressBarSpinner.setCancelable(false);
            customProgressBarSpinner.setNegativeButton(() -> {
                if (jsonArrayRequest != null) {
                    jsonArrayRequest.cancel();
                }
                customProgressBarSpinner.dismiss();
            });
            customProgressBarSpinner.show();
        }

        // Host data comes through Repository._Activity, not the activity argument; for a host ID
        // of H the URL is H/user_serial/userSerial/.
        HostsController hostsController = new HostsModel(Repository._Activity.get()).getHost();
        String URL = hostsController.getHostID() + "/user_serial/userSerial/";
        // The reply is parsed before the progress UI is restored; if parsing throws, control jumps
        // to the catch, so the restore lines after receivingUserSerial do not run.
        jsonArrayRequest = new StringRequest(Request.Method.POST, URL, response -> {
            try {
                receivingUserSerial(activity, response, runnablePositive, runnableNegative);
                if (activity instanceof UserSerialActivity) {
                    activity.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                    activity.findViewById(R.id.button_validate).setVisibility(View.VISIBLE);
                } else {
                    customProgressBarSpinner.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                new HandleTryCatchException(activity, activity, e);
            }

        }, error -> {
            // A non-null Volley error shows its message; the progress UI is restored whether or
            // not the error is null.
            if (error != null) {
                CreateDialog.MessageError(activity, "Error", error.getMessage());
            }
            if (activity instanceof UserSerialActivity) {
                activity.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.button_validate).setVisibility(View.VISIBLE);
            } else {
                customProgressBarSpinner.dismiss();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // The API key sent with the request is the password stored in the host record.
                headers.put("apikey", hostsController.getHostPassword());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley encodes these as the form body of the POST.
                Map<String, String> params = new HashMap<>();
                params.put("user_serial", user_serial);
                params.put("imei", imei);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Receiving user serial
     *
     * @param activity        Passes the current activity as a parameter
     * @param response        Passes the current response as a parameter
     * @param runnablePositive Passes a runnablePositive callback as a parameter
     * @param runnableNegative Passes a runnableNegative callback as a parameter
     * @throws JSONException Returns an exception
     */
    private static void receivingUserSerial(Activity activity, String response, Runnable runnablePositive, Runnable runnableNegative) throws JSONException {
        // Either an "error"/"message" pair or a "user_serial" array is expected; a missing array
        // or field throws JSONException to the caller's catch.
        JSONObject jsonObject = new JSONObject(response);
        // A reported error only shows a dialog, so neither callback runs.
        if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
            CreateDialog.MessageError(activity, "Error", jsonObject.getString("message"));
        } else {
            JSONArray jsonArray = jsonObject.getJSONArray("user_serial");
            int len = jsonArray.length();
            if (len > 0) {
                // Only the first entry is used. Example:
                // {"user_serial":[{"user_nickname":"u","user_serial":"s"}]} calls validSerial("u",
                // "s").
                JSONObject jsonObject1 = (JSONObject) jsonArray.get(0);
                String user = jsonObject1.getString("user_nickname");
                String user_serial = jsonObject1.getString("user_serial");
                validSerial(user, user_serial, runnablePositive);
            } else {
                invalidSerial(runnableNegative);
            }
        }
    }

    /**
     * Valid serial
     */
    private static void validSerial(String user, String user_serial, Runnable runnablePositive) {
        // The host record is updated only for UserSerialActivity; other callers just get the toast
        // and the callback.
        if (activityWeakReference.get() instanceof UserSerialActivity) {
            HostsModel hostModel = new HostsModel(activityWeakReference.get());
            HostsController hostController = hostModel.getHost();
            hostController.setHostUser(user);
            hostController.setUserSerial(user_serial);
            hostController.setSerialValidated(1);
            hostModel.updateHost(hostController);
        }
        FancyToast.makeText(activityWeakReference.get(), activityWeakReference.get().getString(R.string.valid_serial_message), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
        // A null callback is allowed and skipped.
        if (runnablePositive != null) {
            runnablePositive.run();
        }
    }

    /**
     * Invalid serial
     *
     * @param runnableNegative Passes a runnableNegative callback as a parameter
     */
    private static void invalidSerial(Runnable runnableNegative) {
        HostsModel hostModel = new HostsModel(activityWeakReference.get());
        HostsController hostController = hostModel.getHost();
        // Flag 0 is written for any caller, so the next time UserSerialActivity opens it will not
        // skip ahead to LoginForm.
        hostController.setSerialValidated(0);
        hostModel.updateHost(hostController);
        // These three activities get a blocking alert; any other caller gets a warning toast.
        if (activityWeakReference.get() instanceof UserSerialActivity || activityWeakReference.get() instanceof SynchronizationForm || activityWeakReference.get() instanceof InstantSyncActivity) {
            CreateDialog.MessageAlert(activityWeakReference.get(), "Serial inválido", activityWeakReference.get().getString(R.string.invalid_serial_message));
        } else {
            FancyToast.makeText(activityWeakReference.get(), activityWeakReference.get().getString(R.string.invalid_serial_message), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
        if (runnableNegative != null) {
            runnableNegative.run();
        }
    }

}
