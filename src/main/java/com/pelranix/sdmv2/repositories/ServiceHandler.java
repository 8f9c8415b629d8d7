/*
 * Performs one blocking HTTP GET or POST with form-encoded parameters and returns the reply text.
 * performPostCall reads the host record for the apikey header and builds the query with
 * getPostDataString. It reduces every failure, including any status other than 200, to null.
 */
package com.pelranix.sdmv2.repositories;

import android.app.Activity;
import android.util.Log;

import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.HostsModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP calls to the company host (run it off the main thread). Every call carries the
 * host password as the apikey header, like the Volley requests.
 */
public class ServiceHandler {

    /**
     * Method selectors for performPostCall. POST sends a body, and any other value, not only GET,
     * is sent as a GET.
     */
    public final static int GET = 1;
    public final static int POST = 2;

    /**
     * Sends params form-urlencoded (in the body for POST, in the query for GET) and returns the
     * reply body as UTF-8 text, or null when the call fails or the status is not 200.
     */
    public String performPostCall(Activity activity, String requestURL, int method, HashMap<String, String> params) {
        HttpURLConnection connection = null;
        try {
            HostsController host = new HostsModel(activity).getHost();
            String query = getPostDataString(params);
            URL url = new URL(method == POST || query.isEmpty() ? requestURL : requestURL + "?" + query);
            connection = (HttpURLConnection) url.openConnection();
            // Both connect and read wait 15 seconds. A timeout surfaces as an exception and ends
            // in the null return below.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod(method == POST ? "POST" : "GET");
            connection.setRequestProperty("apikey", host.getHostPassword());
            if (method == POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200, such as 201 or 204, returns null without reading the
            // body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            try (InputStream in = connection.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1)
                    out.write(buffer, 0, count);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // String.valueOf passes the text "null" when an exception carries no message.
            Log.e("ServiceHandler", String.valueOf(e.getMessage()));
            return null;
        } finally {
            // Runs on every path, including the early null returns, so the connection is always
            // released.
            if (connection != null)
                connection.disconnect();
        }
    }

    private String getPostDataString(HashMap<String, String> params) throws Exception {
        StringBuilder result = new StringBuilder();
        if (params == null)
            return "";
        // HashMap iteration order is unspecified, so parameter order in the encoded string can
        // vary. A null value is sent empty: {k=null} becomes k=.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0)
                result.append('&');
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
