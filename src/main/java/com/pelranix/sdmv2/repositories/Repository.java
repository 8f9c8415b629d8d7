/*
 * Holds app-wide static state and small helpers that read it. That state is the current activity
 * (held weakly), the logged-in user, settings, company, seller, host and the per-user module list.
 * getUser calls getSessionVars to read the stored name and password from private shared
 * preferences, then loads the matching user into _User. _Activity must therefore be set before
 * either call, and the price helper needs _User loaded. The return repositories extend this class
 * to use these fields directly.
 */
package com.pelranix.sdmv2.repositories;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.controllers.UsersControllers;
import com.pelranix.sdmv2.models.system.UsersModel;
import com.pelranix.sdmv2.updates.modules.ModulesByUserController;
import com.pelranix.sdmv2.utils.gps.ADGGPSTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Repository {

    static final String MyNameKey = "nameKey";
    static final String MyPasswordKey = "passwordKey";
    private final static String MySharedPreference = "MySharedPreference";
    public final static String email = "mailer@mail.example", password= "YOUR_MAIL_PASSWORD";
    public static CompaniesController _Company;
    public static SettingsController _SettingController;
    /**
     * get() returns null once the activity has been garbage collected, because a weak reference
     * does not keep it alive.
     */
    public static WeakReference<Activity> _Activity;
    public static UsersControllers _User;
    public static SellersController _Seller;
    public static boolean _showDialog = false;
    public static SharedPreferences sharedPreference;
    public static DeviceSettingsController _DeviceSetting;
    public static HostsController _Host;
    public static final String host_url = "https://server.example/hosts";
    /**
     * A null or empty list means no per-user restrictions, so showModule reports every module as
     * visible.
     */
    public static ArrayList<ModulesByUserController> _Modules;

    public static String[] getSessionVars() {

        // This also reassigns the shared sharedPreference field. Missing keys become empty
        // strings, so the result always has two entries: [0] is the name and [1] is the password.
        sharedPreference = _Activity.get().getSharedPreferences(MySharedPreference, Context.MODE_PRIVATE);
        return new String[]{sharedPreference.getString(MyNameKey, ""), sharedPreference.getString(MyPasswordKey, "")};
    }

    public static void getUser() {

        String[] _session = getSessionVars();
        UsersModel _UserModel = new UsersModel(_Activity.get());
        // _User is replaced by whatever UsersModel returns for the stored credentials.
        _User = _UserModel.getUser(_session[0], _session[1]);
    }

    public static double[] _getLocation(boolean dialog) {

        // Both entries start at 0.0, so {0.0, 0.0} comes back whenever the tracker cannot get a
        // location.
        double[] _locations = new double[2];
        ADGGPSTracker gps = new ADGGPSTracker(_Activity.get());

        if (!gps.canGetLocation()) {

            if (dialog) {
                gps.showSettingsAlert();
            }

        } else {

            _locations[0] = gps.getLatitude();
            _locations[1] = gps.getLongitude();
        }

        return _locations;
    }

    public static boolean showModule(String module_code){

        if( _Modules == null || _Modules.isEmpty() ) return true;

        // The first matching module decides the visibility
        for (ModulesByUserController module : _Modules){
            // matches treats module_code as a regular expression that must cover the whole stored
            // code, not as plain equality. For example, "VEN.*" matches "VENTAS". Only a visible
            // flag of 1 shows the module, and a code with no matching entry falls through to true.
            if (module.getModule_code().matches(module_code))
                return module.getVisible() == 1;
        }

        return true;
    }

    public static BluetoothAdapter getBluetoothAdapter(Context context){

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on devices without Bluetooth support.
        return bluetoothManager.getAdapter();
    }

    /**
     * Returns the requested price level (1 to 4) only when the user's matching flag equals 1;
     * otherwise it returns 1. For example, 3 with price three disabled gives 1, and 0 or 5 also
     * give 1.
     */
    public static int getUserFirstActivePriceOrDefault(int product_price){

        if (product_price == 1 && _User.getPrice_one() == 1){
            return product_price;
        } else if (product_price == 2 && _User.getPrice_two() == 1){
            return product_price;
        } else if (product_price == 3 && _User.getPrice_three() == 1){
            return product_price;
        } else if (product_price == 4 && _User.getPrice_four() == 1){
            return product_price;
        }

        return  1;
    }
}
