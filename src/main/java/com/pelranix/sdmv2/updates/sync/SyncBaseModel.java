/*
 * Shared base for the sync jobs. Each constructor stores the activity, the server url and the
 * caller's flag map, then loads the device settings. It installs a process-wide uncaught exception
 * handler, which carries the company and seller identity when both can be found. It also creates
 * the static syncLog once, so later sync objects add their details to the same record. The helpers
 * page downloads (_limited, _iterator), read the stored login (getSessionVars) and echo progress
 * on the sync screens (updateLog).
 */
package com.pelranix.sdmv2.updates.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.updates.sync_log.SyncLog;
import com.pelranix.sdmv2.updates.sync_log.SyncLogDetails;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.handle_errors.UnCaughtException;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SyncBaseModel {

    public boolean receiving = true;
    /**
     * Count taken from the last server response; VisitSync resets it to 0 and treats 0 as "nothing
     * was synchronized".
     */
    public long result = 0;
    public String url;
    public CompaniesController company;
    public DeviceSettingsController deviceSetting;
    public Activity activity;
    public SellersController sellerController;
    public HostsController hostsController;
    /**
     * Only the four-argument constructor sets this; it stays null otherwise.
     */
    public HashMap<String, String> postDataParams;
    /**
     * Caller's per-table flags and may be null; VisitSync reads the visit table name and
     * "NOT_CANCELABLE" from it and passes it on to the next sync step.
     */
    HashMap<String, Boolean> hashMap;
    /**
     * Static, so it is shared by every instance and survives between sync runs; a constructor
     * creates it only while it is null and device settings exist, starting with type "Descarga"
     * and an empty detail list.
     */
    public static SyncLog syncLog;

    /**
     * Kept on the instance so a spinner cancel button can cancel the in-flight request.
     */
    StringRequest jsonArrayRequest;

    /**
     * Only this constructor loads the host record into hostsController; code that needs the host
     * ID or the apikey password must come through here.
     */
    public SyncBaseModel(Activity activity, String url, HashMap<String, Boolean> hm) {

        this.activity = activity;
        this.url = url;
        this.hashMap=hm;

        HostsModel hostsModel = new HostsModel(activity);
        hostsController = hostsModel.getHost();

        DeviceSettingsModel deviceSettingModel = new DeviceSettingsModel(activity);
        deviceSetting = deviceSettingModel.getDeviceSettings();

        //region EXCEPTIONS DIALOG
        if (deviceSetting != null) {

            SellersModel sellerModel = new SellersModel(activity, deviceSetting);
            // These are locals that shadow the fields, so this constructor leaves the company and
            // sellerController fields null and builds the subject and body inline instead of
            // through getExceptionSubject and getExceptionBody.
            SellersController sellerController = sellerModel.getSeller(deviceSetting.getDeviceSettingSellerCode());

            CompaniesModel companiesModel = new CompaniesModel(activity);
            CompaniesController company = companiesModel.get(deviceSetting.getDeviceSettingCompanyCode());

            if (sellerController != null && company != null) {
                String subject = company.getCompanyName() + " (" + sellerController.getSellerCode() +
                        " - " + sellerController.getSellerName() + ") ";

                StringBuilder body = new StringBuilder();
                body.append("Compañía: " + company.getCompanyID() + " - " + company.getCompanyName() + '\n' + '\n');
                body.append("Vendedor: " + sellerController.getSellerCode() + " - " + sellerController.getSellerName() + '\n' + '\n');

                // The default handler is global to the process, so each new sync object replaces
                // the one set by the previous object.
                Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(activity, activity, subject, body));
            } else {
                Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(activity, activity));
            }
        } else {
            Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(activity, activity));
        }
        //endregion

        if (syncLog == null && deviceSetting != null) {
            //START SYNCLOG
            syncLog = new SyncLog(deviceSetting.getDeviceSettingCompanyCode(), deviceSetting.getDeviceSettingSellerCode(), DateTime.getDateTime("yyyy-MM-dd HH:mm:ss"), "Descarga", new ArrayList<>());
            //END SYNCLOG
        }

    }

    /**
     * Unlike the other constructor, this one fills the company and sellerController fields but
     * never sets hostsController, which stays null.
     */
    public SyncBaseModel(Activity activity, String url,  HashMap<String, String> postDataParams, HashMap<String, Boolean> hm) {

        this.activity = activity;
        this.url = url;
        this.postDataParams = postDataParams;
        this.hashMap=hm;
        //region EXCEPTIONS DIALOG
        DeviceSettingsModel deviceSettingModel = new DeviceSettingsModel(activity);
        deviceSetting = deviceSettingModel.getDeviceSettings();

        if (deviceSetting != null) {

            SellersModel sellerModel = new SellersModel(activity, deviceSetting);
            sellerController = sellerModel.getSeller(deviceSetting.getDeviceSettingSellerCode());

            CompaniesModel companiesModel = new CompaniesModel(activity);
            company = companiesModel.get(deviceSetting.getDeviceSettingCompanyCode());

            if (sellerController != null && company != null) {
                // Both helpers read the fields assigned just above, so those assignments must come
                // first.
                Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(activity, activity, getExceptionSubject(), getExceptionBody()));
            } else {
                Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(activity, activity));
            }
        } else {
            Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(activity, activity));
        }
        //endregion

        if (syncLog == null && deviceSetting != null) {
            //START SYNCLOG
            syncLog = new SyncLog(deviceSetting.getDeviceSettingCompanyCode(), deviceSetting.getDeviceSettingSellerCode(), DateTime.getDateTime("yyyy-MM-dd HH:mm:ss"), "Descarga", new ArrayList<>());
            //END SYNCLOG
        }

    }

    /**
     * Page size by total row count: 750 gives 100 and 5000 gives 200, because only counts strictly
     * above 5000 get 500; zero or negative gives 0.
     */
    public int _limited(int total_count) {
        int limit = 0;
        if (total_count > 5000) {
            limit =500;
        } else if (total_count >= 1000) {
            limit = 200;
        } else if (total_count >= 500) {
            limit = 100;
        } else if (total_count >= 100) {
            limit = 50;
        } else if (total_count > 0) {
            limit = 20;
        }
        return limit;
    }

    /**
     * Ceiling division giving the number of pages; for example, 750 rows with limit 100 gives 7
     * with a remainder, so 8. limit must be nonzero whenever total_count > 0, which _limited
     * guarantees for the same count.
     */
    protected int _iterator(int total_count, int limit) {
        int _return = 0;
        if (total_count > 0) {
            if (total_count % limit == 0) {
                _return = total_count / limit;
            } else {
                _return = (total_count / limit) + 1;
            }
        }

        return _return;
    }

    /**
     * Returns {user name, password} from the private "MySharedPreference" store; missing keys come
     * back as empty strings rather than null.
     */
    public String[] getSessionVars(Activity activity) {

        String[] _return = new String[2];

        final String MyPREFERENCES = "MySharedPreference";
        final String Name = "nameKey";
        final String Password = "passwordKey";

        SharedPreferences sharedPreference = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        _return[0] = sharedPreference.getString(Name, "");
        _return[1] = sharedPreference.getString(Password, "");

        return _return;
    }


    /**
     * Returns an empty string unless both fields are set, which the three-argument constructor
     * never does.
     */
    private String getExceptionSubject() {
        String subject = "";
        if (company != null && sellerController != null) {
            subject = company.getCompanyName() + " (" + sellerController.getSellerCode() + " - " + sellerController.getSellerName() + ")";
        }
        return subject;
    }

    private StringBuilder getExceptionBody() {
        StringBuilder body = new StringBuilder();
        if (company != null && sellerController != null) {
            body = new StringBuilder();
            body.append("Compañía: " + company.getCompanyID() + " - " + company.getCompanyName() + '\n' + '\n');
            body.append("Vendedor: " + sellerController.getSellerCode() + " - " + sellerController.getSellerName() + '\n' + '\n');
        }
        return body;
    }
    /**
     * Appends one line to textViewSyncLog, but only on the two sync screens and only if that view
     * exists; calls from any other activity do nothing.
     */
    @SuppressLint("SetTextI18n")
    public void updateLog(Activity activity, String message) {
        if (activity instanceof SynchronizationForm || activity instanceof InstantSyncActivity) {
            TextView textview = activity.findViewById(R.id.textViewSyncLog);
            if (textview != null) {
                textview.setText(textview.getText() + message + "\n");
            }
        }
    }

}
