/*
 * Checks or cancels a reprint permission for a transaction by posting the current user ID,
 * transaction type and transaction code to the active host. While the request runs, a blocking
 * spinner is shown. The JSON reply picks one of two caller-supplied callbacks. Both public methods
 * store the activity and the request in static state shared with the base repository, then queue
 * the request on the application-wide Volley queue. The private receivers decide the outcome: a
 * non-empty "reprint_permission" array runs the positive callback, and an empty one runs the
 * negative callback.
 */
package com.pelranix.sdmv2.updates.print;

import android.app.Activity;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReprintPermissionApi extends Repository {
    /**
     * Replaced on every call and read again inside getHeaders when Volley sends the request, so it
     * always reflects the host loaded by the latest call.
     */
    private static HostsController hostsController;
    /**
     * Holds the most recently built request, and the spinner's cancel button cancels whatever this
     * field holds at the moment of the click.
     */
    public static StringRequest jsonArrayRequest;

    /**
     * Shows the spinner, loads the host, builds the POST and queues it; results arrive later on
     * the Volley callbacks, so this method returns before either runnable runs.
     */
    public static void CheckPermission(Activity activity, String transaction_type, int transaction_code ,Runnable runnablePositive, Runnable runnableNegative){
        _Activity = new WeakReference<>(activity);

        CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
        customProgressBarSpinner.setMessage(activity.getString(R.string.checking_permission_message));
        customProgressBarSpinner.setCancelable(false);
        // A cancelled Volley request delivers to neither listener, so the spinner must be
        // dismissed here or it would stay on screen.
        customProgressBarSpinner.setNegativeButton(() -> {
            if(jsonArrayRequest != null){
                jsonArrayRequest.cancel();
            }
            customProgressBarSpinner.dismiss();
        });
        customProgressBarSpinner.show();

        HostsModel hostsModel = new HostsModel(activity);
        hostsController = hostsModel.getHost();

        // Called before the request is built because getParams reads _User only later, when Volley
        // assembles the form body.
        getUser();
        jsonArrayRequest = new StringRequest(Request.Method.POST, hostsController.getHostID() + "/reprint_permission/checkReprintPermission/", response -> {
            try {
                receivingCheckPermission(activity, response, runnablePositive, runnableNegative);
            } catch (JSONException e) {
                e.printStackTrace();
                new HandleTryCatchException(activity, activity, e);
            }
            customProgressBarSpinner.dismiss();
        }, error -> {
            // A network or HTTP failure shows the Volley message in an error dialog, and neither
            // runnable runs in that case.
            if(error != null)
                CreateDialog.MessageError(activity, "Error", error.getMessage());
            customProgressBarSpinner.dismiss();
        }){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                // The host password is sent as the "apikey" header alongside the form content
                // type.
                params.put("apikey", hostsController.getHostPassword());
                return params;
            }
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<String, String>();
                // Every value is sent as a form string, so transaction code 42 becomes "42".
                params.put("user_id", String.valueOf(_User.getUserID()));
                params.put("transaction_type", transaction_type);
                params.put("transaction_code", String.valueOf(transaction_code));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Reply handling: {"error":true,"message":"m"} shows "m" in an error dialog. An absent or
     * false "error" falls through to the array check, so {"reprint_permission":[{}]} runs the
     * positive runnable and {"reprint_permission":[]} runs the negative one. Null runnables are
     * skipped.
     */
    private static void receivingCheckPermission(Activity activity,String response, Runnable runnablePositive, Runnable runnableNegative) throws JSONException {
        try {
            JSONObject data = new JSONObject(response);

            if(data.has("error") && data.getBoolean("error")) {
                CreateDialog.MessageError(activity, "Error", data.getString("message"));
            } else {
                JSONArray array = data.getJSONArray("reprint_permission");

                if(array.length() > 0) {
                    if(runnablePositive != null) {
                        runnablePositive.run();
                    }
                } else {
                    if(runnableNegative != null) {
                        runnableNegative.run();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same spinner, host, user and form flow as CheckPermission, but it posts to the cancel
     * endpoint with the generic wait message; the reply is judged by the same array rule.
     */
    public static void CancelPermission(Activity activity, String transaction_type, int transaction_code ,Runnable runnablePositive, Runnable runnableNegative){
        _Activity = new WeakReference<>(activity);

        CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
        customProgressBarSpinner.setMessage(activity.getString(R.string.please_wait_message));
        customProgressBarSpinner.setCancelable(false);
        customProgressBarSpinner.setNegativeButton(() -> {
            if(jsonArrayRequest != null){
                jsonArrayRequest.cancel();
            }
            customProgressBarSpinner.dismiss();
        });
        customProgressBarSpinner.show();

        HostsModel hostsModel = new HostsModel(activity);
        hostsController = hostsModel.getHost();

        getUser();
        jsonArrayRequest = new StringRequest(Request.Method.POST, hostsController.getHostID() + "/reprint_permission/cancelReprintPermission/", response -> {
            try {
                receivingCancelPermission(activity, response, runnablePositive, runnableNegative);
            } catch (JSONException e) {
                e.printStackTrace();
                new HandleTryCatchException(activity, activity, e);
            }
            customProgressBarSpinner.dismiss();
        }, error -> {
            if(error != null)
                CreateDialog.MessageError(activity, "Error", error.getMessage());
            customProgressBarSpinner.dismiss();
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                params.put("apikey", hostsController.getHostPassword());
                return params;
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(_User.getUserID()));
                params.put("transaction_type", transaction_type);
                params.put("transaction_code", String.valueOf(transaction_code));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Applies the same error-flag and array-length rules as receivingCheckPermission to the cancel
     * reply.
     */
    private static void receivingCancelPermission(Activity activity,String response, Runnable runnablePositive, Runnable runnableNegative) throws JSONException {
        try {
            JSONObject data = new JSONObject(response);

            if(data.has("error") && data.getBoolean("error")) {
                CreateDialog.MessageError(activity, "Error", data.getString("message"));
            } else {
                JSONArray array = data.getJSONArray("reprint_permission");

                if(array.length() > 0) {
                    if(runnablePositive != null) {
                        runnablePositive.run();
                    }
                } else {
                    if(runnableNegative != null) {
                        runnableNegative.run();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
