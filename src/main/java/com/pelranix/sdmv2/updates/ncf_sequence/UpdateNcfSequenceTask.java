/*
 * Sends every locally stored NCF sequence record to the server. Update reads the records on a
 * single background thread and calls Send only when there is at least one. Send turns them into a
 * JSON document under the key ncf_sequence and posts it as a form field to the host's settings
 * endpoint through the shared Volley queue, with the host password as the apikey header. The
 * server's reply and any error are only logged.
 */
package com.pelranix.sdmv2.updates.ncf_sequence;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.controllers.NCFSequenceController;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.NCFSequenceModel;
import com.pelranix.sdmv2.sdm.AppController;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNcfSequenceTask {
    private final NCFSequenceModel ncfTypesModel;
    private final HostsModel hostsModel;

    public UpdateNcfSequenceTask(NCFSequenceModel ncfTypesModel, HostsModel hostsModel) {
        this.ncfTypesModel = ncfTypesModel;
        this.hostsModel = hostsModel;
    }

    /**
     * Each call makes a new single-thread executor. Send only queues the request, so the work on
     * that thread ends before the server answers.
     */
    public void Update() {

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() -> {
            List<NCFSequenceController> ncfTypes = this.ncfTypesModel.get();
            if (!ncfTypes.isEmpty()) {

                Send(ncfTypes);
            }

            handler.post(() -> {

            });

        });
    }

    private void Send(List<NCFSequenceController> ncfTypes) {
        // Declared final so that the anonymous request's getParams can read it after Send has
        // returned.
        final JSONObject parent = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (NCFSequenceController ncfType : ncfTypes) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put(NCFSequenceModel.getKeyCompanyId(), ncfType.getCompany_id());
                jsonObject.put(NCFSequenceModel.getKeySellerCode(), ncfType.getSeller_code());
                jsonObject.put(NCFSequenceModel.getKeyBoxCode(), ncfType.getBox_code());
                jsonObject.put(NCFSequenceModel.getKeyNcfType(), ncfType.getNcf_type());
                jsonObject.put(NCFSequenceModel.getKeySequenceId(), ncfType.getSequence_id());
                jsonObject.put(NCFSequenceModel.getKeyNcfStart(), ncfType.getNcf_start());
                jsonObject.put(NCFSequenceModel.getKeyNcfEnd(), ncfType.getNcf_end());
                jsonObject.put(NCFSequenceModel.getKeyNcfCurrent(), ncfType.getNcf_current());

                jsonArray.put(jsonObject);
            }
            parent.put("ncf_sequence", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        HostsController hostsController = hostsModel.getHost();

        // The URL is the host id with the path appended as it stands, so a host id ending in a
        // slash yields a double slash before settings.
        StringRequest jsonArrayRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, hostsController.getHostID() + "/settings/updateNcfSequence/", response -> {
            try {

                JSONObject responseObject = new JSONObject(response.toString());
                Log.e("NCF Sequence", responseObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, volleyError -> {

            if (volleyError != null && volleyError.getMessage() != null) {
                Log.e("Error", volleyError.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("apikey", hostsController.getHostPassword());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> dataArray = new HashMap<>();

                // The whole JSON text is a single form value, so the server receives a field
                // ncf_sequence whose value is itself an object holding an ncf_sequence array.
                dataArray.put("ncf_sequence", parent.toString());

                return dataArray;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }
}
