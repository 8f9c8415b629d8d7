/*
 * Holds one snapshot of device and app state, filled entirely in the constructor from the current
 * user, BuildInfo, DeviceInfo, BuildConfig and PowerManager. The battery level starts at 50 until
 * a caller sets it. DeviceInfoTask replaces it with the measured percentage and then reads every
 * field into JSON.
 */
package com.pelranix.sdmv2.utils.device_info;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.pelranix.sdmv2.BuildConfig;
import com.pelranix.sdmv2.repositories.Repository;

class DeviceInfoModel {

    /**
     * Taken from Repository._User in the constructor without a null check, so callers must ensure
     * a user is set; DeviceInfoTask checks this first.
     */
    private int user_id;

    private int api_level;

    private int battery_level;

    /**
     * Holds what DeviceInfo.getImeiOrSerialString returns, which is the ANDROID_ID value from
     * getDeviceId.
     */
    private String imei;

    private String brand;

    private String model;

    private String android_version;

    private String android_version_release;

    /**
     * Version code and name of this app from BuildConfig at build time, not the Android version.
     */
    private int version_code;

    private String version_name;

    /**
     * Kept so the constructor can pass it to DeviceInfo and look up system services.
     */
    private Activity activity;

    /**
     * Defaults to false; the constructor only ever sets it to true.
     */
    private boolean power_save_mode;

    DeviceInfoModel(Activity activity) {
        // Must be stored first, since the IMEI step below reads the activity back through
        // getActivity.
        this.setActivity(activity);

        this.setUser_id(Repository._User.getUserID());

        this.setApi_level(BuildInfo.getAPILevel());

        this.setImei(DeviceInfo.getImeiOrSerialString(this.getActivity()));

        this.setBrand(BuildInfo.getBrand());

        this.setModel(BuildInfo.getModel());

        this.setAndroid_version(BuildInfo.getAndroidVersionNew());

        this.setAndroid_version_release(BuildInfo.getVersionRelease());

        this.setVersion_code(BuildConfig.VERSION_CODE);

        this.setVersion_name(BuildConfig.VERSION_NAME);

        // A fixed 50 until overwritten; DeviceInfoTask sets the measured value, which may be -1.
        this.setBattery_level(50);

        // If PowerManager is unavailable, power_save_mode keeps its default false.
        PowerManager power_manager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (power_manager != null) {
            if (power_manager.isPowerSaveMode()) {
                this.setPower_save_mode(true);
            }
        }
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getApi_level() {
        return api_level;
    }

    public void setApi_level(int api_level) {
        this.api_level = api_level;
    }

    public int getBattery_level() {
        return battery_level;
    }

    public void setBattery_level(int battery_level) {
        this.battery_level = battery_level;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAndroid_version() {
        return android_version;
    }

    public void setAndroid_version(String android_version) {
        this.android_version = android_version;
    }

    public String getAndroid_version_release() {
        return android_version_release;
    }

    public void setAndroid_version_release(String android_version_release) {
        this.android_version_release = android_version_release;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isPower_save_mode() {
        return power_save_mode;
    }

    public void setPower_save_mode(boolean power_save_mode) {
        this.power_save_mode = power_save_mode;
    }
}
