/*
 * Turns a SyncLog and its SyncLogDetails rows into JSON and posts it as one form field to the
 * configured host through the app's shared Volley queue. The JSON is built before any request
 * exists, so a serialization failure ends the call with nothing sent. The user credentials come
 * from the app's shared preferences, and the host's password goes in a header. SendSyncLog returns
 * as soon as the request is queued, and the server's answer reaches only the log.
 */
package com.pelranix.sdmv2.updates.sync_log;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.sdm.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a sync log to the company host. Fire and forget: the reply and any error are only logged.
 */
public class SyncLogApi {

    /**
     * POSTs {host}/sync_log/put/ with user_name, user_password and sync_log =
     * {"sync_log":{company_id, seller_code, date, sync_type, details:[{company_id, description,
     * quantity}]}}.
     */
    public static void SendSyncLog(Activity activity, SyncLog syncLog) {
        final HostsController host = new HostsModel(activity).getHost();
        final String payload;
        try {
            // Serialized before the request object is built, so the anonymous subclass only hands
            // back a ready string, and a JSONException is handled here instead of inside Volley.
            payload = toJson(syncLog).toString();
        } catch (JSONException e) {
            Log.e("SyncLogApi", e.getMessage());
            // When the log cannot be serialized nothing is queued, and the caller gets no signal
            // beyond this log line.
            return;
        }
        SharedPreferences preferences = activity.getSharedPreferences("MySharedPreference", Context.MODE_PRIVATE);
        // Missing preference keys give empty strings, so the request is still sent, just with
        // blank credentials.
        final String userName = preferences.getString("nameKey", "");
        final String userPassword = preferences.getString("passwordKey", "");

        // The path is appended directly to the host id, so the host id has to be the full base
        // URL.
        StringRequest request = new StringRequest(Request.Method.POST, host.getHostID() + "/sync_log/put/",
                response -> Log.i("SyncLogApi", response),
                error -> Log.e("SyncLogApi", String.valueOf(error.getMessage()))) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // The host's password travels as the apikey header, separate from the user name
                // and password sent in the body.
                params.put("apikey", host.getHostPassword());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these pairs into the POST body, which matches the
                // Content-Type set in getHeaders.
                Map<String, String> params = new HashMap<>();
                params.put("user_name", userName);
                params.put("user_password", userPassword);
                params.put("sync_log", payload);
                return params;
            }
        };
        // Only queues the request; the listeners run later, after the network call completes.
        AppController.getInstance().addToRequestQueue(request);
    }

    private static JSONObject toJson(SyncLog syncLog) throws JSONException {
        JSONObject log = new JSONObject();
        log.put("company_id", syncLog.getCompany_id());
        log.put("seller_code", syncLog.getSeller_code());
        log.put("date", syncLog.getDate());
        log.put("sync_type", syncLog.getSync_type());
        JSONArray details = new JSONArray();
        // A null details list still produces an empty "details" array, so the key is always
        // present in the JSON.
        if (syncLog.getDetails() != null) {
            for (SyncLogDetails detail : syncLog.getDetails()) {
                JSONObject item = new JSONObject();
                item.put("company_id", detail.getCompany_id());
                item.put("description", detail.getDescription());
                item.put("quantity", detail.getQuantity());
                details.put(item);
            }
        }
        log.put("details", details);
        return new JSONObject().put("sync_log", log);
    }
}
