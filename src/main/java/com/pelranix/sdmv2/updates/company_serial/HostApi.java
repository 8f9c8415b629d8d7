/*
 * Posts a company serial to the hosts service as the form field client_serial. The URL is taken
 * from the system property sdm.hosts.url when set. The request goes through the app-wide Volley
 * queue held by AppController. The JSON reply is parsed into a host record saved with HostsModel,
 * and either the success or the negative callback runs. Both the response path and the error path
 * restore the progress bar and validate button when the caller is a CompanySerialActivity.
 */
package com.pelranix.sdmv2.updates.company_serial;

import android.app.Activity;
import android.view.View;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class HostApi {

    /**
     * Holds the request built by the latest GetHost call; each call overwrites it.
     */
    public static StringRequest jsonArrayRequest;

    /**
     * The success runnable runs only after the host is saved, and runnableNegative only when the
     * reply is rejected. Neither runs on a network error or when saving fails.
     */
    static void GetHost(Activity activity, String company_serial, Runnable runnable, Runnable runnableNegative) {
        // Respuesta de servidor
        jsonArrayRequest = new StringRequest(Request.Method.POST, System.getProperty("sdm.hosts.url", "https://hosts-service.example/hosts"), response -> {
            // The reply is parsed before the views are reset. If parsing throws, for example
            // because the reply is not a JSON object, the reset is skipped and the exception goes
            // to HandleTryCatchException.
            try {
                receivingHost(activity, response, runnable, runnableNegative);
                activity.runOnUiThread(() -> {

                    // The view reset applies only when the caller is a CompanySerialActivity.
                    if (activity instanceof CompanySerialActivity) {
                        activity.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                        activity.findViewById(R.id.button_validate).setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                new HandleTryCatchException(activity, activity, e);
            }

        }, error -> activity.runOnUiThread(() -> {
            // On failure the error's message is shown in a dialog, and the views are restored
            // whether or not an error object was passed.
            if (error != null) {
                CreateDialog.MessageError(activity, "Error", error.getMessage());
            }
            if (activity instanceof CompanySerialActivity) {
                activity.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.button_validate).setVisibility(View.VISIBLE);
            }
        })) {

            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> headers = new HashMap<>();
                // Form encoding matches getParams, whose map Volley sends as the POST body.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<>();
                params.put("client_serial", company_serial);
                return params;
            }
        };

        // Añadir petición a cola de peticiones.
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * An "error" key is checked first, so a reply that has it is treated as invalid even if it
     * also carries the host fields. A reply missing any of the three host keys is treated the same
     * way.
     */
    private static void receivingHost(Activity activity, String data, Runnable runnable, Runnable runnableNegative) throws JSONException {

        JSONObject jsonObject = new JSONObject(data);
        if (jsonObject.has("error")) {
            CreateDialog.MessageAlert(activity, "Serial inválido", activity.getString(R.string.invalid_serial_message));
            if (runnableNegative != null) {
                runnableNegative.run();
            }
        } else if (jsonObject.has("client_serial_number") && jsonObject.has("client_host") && jsonObject.has("api_key")) {
            final HostsController host = new HostsController();
            host.setCompanySerial(jsonObject.getString("client_serial_number"));
            host.setHostID(jsonObject.getString("client_host"));
            host.setHostPassword(jsonObject.getString("api_key"));

            HostsModel hostModel = new HostsModel(activity);
            // Only a positive result from createNewHost counts as saved. Zero or less shows the
            // save-error dialog and runs neither callback.
            if (hostModel.createNewHost(host) > 0) {
                FancyToast.makeText(activity, activity.getString(R.string.valid_serial_message), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                if (runnable != null) {
                    runnable.run();
                }
            } else {
                CreateDialog.MessageError(activity, "Error al guardar", activity.getString(R.string.not_saved_serial_message));
            }
        } else {
            CreateDialog.MessageAlert(activity, "Serial inválido", activity.getString(R.string.invalid_serial_message));
            if (runnableNegative != null) {
                runnableNegative.run();
            }
        }
    }

}
