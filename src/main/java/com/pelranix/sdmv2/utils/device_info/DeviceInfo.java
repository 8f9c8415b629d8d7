/*
 * Reads identifiers and telephony details of the device through Android system services and shows
 * the current battery percentage in a dialog. Most getters return an empty string when the
 * TelephonyManager, the value or the READ_PHONE_STATE permission is missing. getDeviceId instead
 * returns the Settings.Secure value as it comes.
 */
package com.pelranix.sdmv2.utils.device_info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;

public class DeviceInfo {

    /**
     * Delegates to getDeviceId, so the result is the Settings.Secure ANDROID_ID value rather than
     * a telephony identifier, and it can be null when that setting has no value.
     */
    public static String getImeiOrSerialString(Activity activity) {
        String deviceId;

        deviceId = DeviceInfo.getDeviceId(activity);

        return deviceId;
    }

    public static String getSoftwareVersion(Activity activity) {
        TelephonyManager TelephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the software version is never queried and the caller gets an
        // empty string.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        // getDeviceSoftwareVersion is called twice, once for the null check and once for the
        // returned value.
        return TelephonyMgr != null && TelephonyMgr.getDeviceSoftwareVersion() != null ? TelephonyMgr.getDeviceSoftwareVersion() : "";
    }

    /**
     * Unlike getSoftwareVersion, this read has no permission check; a missing service or a null
     * name both yield "".
     */
    public static String getNetworkOperatorName(Activity activity) {
        TelephonyManager TelephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        return TelephonyMgr != null && TelephonyMgr.getNetworkOperatorName() != null ? TelephonyMgr.getNetworkOperatorName() : "";
    }

    public static String getSimOperator(Activity activity) {
        TelephonyManager TelephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        return TelephonyMgr != null && TelephonyMgr.getSimOperator() != null ? TelephonyMgr.getSimOperator() : "";
    }

    public static String getSimOperatorName(Activity activity) {
        TelephonyManager TelephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        return TelephonyMgr != null && TelephonyMgr.getSimOperatorName() != null ? TelephonyMgr.getSimOperatorName() : "";
    }

    @SuppressLint("HardwareIds")
    public static String getSimSerialNumber(Activity activity) {
        String SimSerialNumber = "";
        TelephonyManager TelephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        // All three conditions must hold, checked in order; otherwise the default "" from the
        // declaration is returned.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && TelephonyMgr != null && TelephonyMgr.getSimSerialNumber() != null) {
            SimSerialNumber = TelephonyMgr.getSimSerialNumber();
        }

        return SimSerialNumber;
    }

    public static void showBatteryLevel(Activity activity) {
        BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering on the first callback makes the receiver one-shot, so each call
                // shows one dialog, because the sticky ACTION_BATTERY_CHANGED broadcast is
                // delivered right after registration.
                context.unregisterReceiver(this);
                int rawLevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int level = -1;
                // Converts the raw level to a percentage, e.g. level 45 on scale 50 gives 4500 /
                // 50 = 90; missing extras keep -1, shown as "-1%".
                if (rawLevel >= 0 && scale > 0) {
                    level = (rawLevel * 100) / scale;
                }

                CreateDialog.Message(activity, "Battery Level", "Battery Level Remaining: " + level + "%", R.mipmap.ic_launcher);
            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // From Android 13 the overload taking an export flag is used; older releases only offer
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(batteryLevelReceiver, batteryLevelFilter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
        }
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return id;
    }
}
