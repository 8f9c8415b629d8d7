/*
 * Reports a device snapshot to a server. sendDeviceInfo checks for a logged-in user and a current
 * activity on a background thread, then registers a one-shot battery receiver. That receiver's
 * callback builds a DeviceInfoModel with the measured battery level and hands it to
 * SendDeviceInfo. SendDeviceInfo serializes the model to JSON and posts it as one form field to
 * the host from HostsModel, with the host password as an apikey header, through the AppController
 * request queue. Responses and errors are only logged.
 */
package com.pelranix.sdmv2.utils.device_info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoTask {

    public void sendDeviceInfo() {
        // A new single-thread executor is created on every call; the background step only
        // registers the receiver, while reading and uploading happen later in onReceive.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            //Background work here
            if (Repository._User != null && Repository._User.getUserID() != 0) {
                if (Repository._Activity != null) {
                    BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // One-shot: the sticky battery broadcast arrives right after
                            // registration, and unregistering here limits each sendDeviceInfo call
                            // to one upload.
                            context.unregisterReceiver(this);
                            int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                            int batteryLevel = -1;
                            // For example, level 30 on scale 50 gives 3000 / 50 = 60; missing
                            // extras leave -1, which is sent as battery_level.
                            if (rawLevel >= 0 && scale > 0) {
                                batteryLevel = (rawLevel * 100) / scale;
                            }

                            // Built inside the callback, so user id and power-save state are read
                            // at the moment of the battery reading.
                            DeviceInfoModel deviceInfoModel = new DeviceInfoModel(Repository._Activity.get());

                            // Replaces the fixed 50 that the DeviceInfoModel constructor sets.
                            deviceInfoModel.setBattery_level(batteryLevel);

                            SendDeviceInfo(deviceInfoModel);
                        }
                    };
                    IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    // From Android 13 registration uses the overload with an export flag; earlier
                    // releases use the two-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        Repository._Activity.get().registerReceiver(batteryLevelReceiver, batteryLevelFilter, Context.RECEIVER_EXPORTED);
                    } else {
                        Repository._Activity.get().registerReceiver(batteryLevelReceiver, batteryLevelFilter);
                    }
                }
            }

            handler.post(() -> {
            });
        });
    }

    private void SendDeviceInfo(DeviceInfoModel deviceInfoModel) {
        // If any put throws, the stack trace is printed and the remaining keys are skipped, but
        // the request below is still sent with the keys added so far.
        JSONObject deviceObject = new JSONObject();
        try {
            deviceObject.put("user_id", deviceInfoModel.getUser_id());
            deviceObject.put("imei", deviceInfoModel.getImei());
            deviceObject.put("brand", deviceInfoModel.getBrand());
            deviceObject.put("model", deviceInfoModel.getModel());
            deviceObject.put("android_version", deviceInfoModel.getAndroid_version());
            deviceObject.put("android_version_release", deviceInfoModel.getAndroid_version_release());
            deviceObject.put("api_level", deviceInfoModel.getApi_level());
            deviceObject.put("battery_level", deviceInfoModel.getBattery_level());
            deviceObject.put("date", DateTime.getDateTime("yyyy-MM-dd HH:mm:ss"));
            deviceObject.put("version_code", deviceInfoModel.getVersion_code());
            deviceObject.put("version_name", deviceInfoModel.getVersion_name());
            deviceObject.put("power_save_mode", deviceInfoModel.isPower_save_mode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The host is looked up again for every send, using the activity currently stored in
        // Repository.
        HostsModel hostsModel = new HostsModel(Repository._Activity.get());
        HostsController hostsController = hostsModel.getHost();

        // The response is parsed as JSON and written to the log under the tag "Device"; a non-JSON
        // body only prints a stack trace.
        Response.Listener<String> respListener = response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);

                Log.e("Device", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };

        Response.ErrorListener respError = error -> {
            // Errors without a message are dropped without logging.
            if (error == null || error.getMessage() == null) {
                return;
            }

            Log.e("Error", error.getMessage());
        };

        // The target URL is the host ID followed by "/devices/putDevices/".
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST,
                hostsController.getHostID() + "/devices/putDevices/", respListener, respError) {
            @Override
            public Map<String, String> getHeaders()  {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // The host password travels as the apikey header on every request.
                headers.put("apikey", hostsController.getHostPassword());
                return headers;
            }

            /**
             * Form parameters of the request
             * */
            @Override
            protected Map<String, String> getParams() {
                // The whole JSON object goes as the string value of the single form field
                // "device", which Volley form-encodes.
                Map<String, String> user_info = new HashMap<>();
                user_info.put("device", deviceObject.toString());
                return user_info;
            }
        };

        // The request only enters the shared queue here; the listeners above run later, after the
        // network call completes.
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }
}
