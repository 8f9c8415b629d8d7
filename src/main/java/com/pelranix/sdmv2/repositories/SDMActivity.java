/*
 * Base screen whose setup locks portrait orientation, requests runtime permissions, loads device,
 * general, seller, company and host settings from local models and copies them into static fields
 * of Repository, then installs a crash handler. The crash report carries company and seller
 * details only when both records were found. On each resume it sends the user to LoginForm unless
 * the screen is excluded or stored credentials exist. When vendor location control is on, it also
 * starts one repeating main-thread loop that enqueues a location work request every configured
 * number of minutes. The sharedPreference field is set only after getSettings in onCreate, so
 * session checks depend on onCreate having run, and onDestroy clears the loop. checkSyncLock,
 * checkReceiptsWithoutDeposits and checkWaitingOrders build blocking dialogs from local data.
 */
package com.pelranix.sdmv2.repositories;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.controllers.UsersControllers;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.models.system.UsersModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptModel;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositListActivity;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositModel;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesModel;
import com.pelranix.sdmv2.updates.modules.ModulesByUserModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.updates.sync.InstantSyncActivity;
import com.pelranix.sdmv2.utils.InsetsUtils;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.handle_errors.UnCaughtException;
import com.pelranix.sdmv2.views.forms.LoginForm;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fields below are filled by getSettings during onCreate and read by the check methods, so those
 * methods assume creation has finished.
 */
public class SDMActivity extends AppCompatActivity {

    protected CompaniesController company;
    protected HostsController host;
    protected SellersController sellerController;
    protected SettingsController settingsController;
    protected DeviceSettingsController deviceSetting;
    /**
     * Static, so it holds the milliseconds last computed by execJobs on any screen, for example
     * 300000 for 5 minutes.
     */
    public static int INTERVAL = 0;
    /**
     * Preference file and keys whose presence marks a logged-in session; notExistsSession needs
     * both keys to be present.
     */
    public final String MySharedPreference = "MySharedPreference";
    public final String MyNameKey = "nameKey";
    public final String MyPasswordKey = "passwordKey";
    public SharedPreferences sharedPreference;
    /**
     * Bound to the main looper, so each location send is posted from the UI thread.
     */
    private final Handler locationHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards execJobs so each instance keeps at most one chain of delayed runnables.
     */
    private boolean locationLoopStarted = false;

    protected int _previous_position = 0;
    protected int _position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure to set the orientation is ignored so that creation continues.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ex) {

        }

        // Settings must load before the crash handler is chosen below, because that choice reads
        // company and sellerController.
        setPermissions();
        getSettings();

        // notExistsSession and execJobs read this field, so they must not run before this line.
        sharedPreference = getSharedPreferences(MySharedPreference, Context.MODE_PRIVATE);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(false);

        // With company name X, seller code 7 and seller name Y, the handler gets the subject "X (7
        // - Y)" plus the labelled body; otherwise it uses the two-argument form.
        if (company != null && sellerController != null) {
            Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this, this, getExceptionSubject(), getExceptionBody()));
        } else {
            Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this, this));
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every screen that sets its layout by resource id gets insets applied right after the
        // layout is inflated.
        InsetsUtils.applyAutoInsets(this);
    }

    @Override
    protected void onResume() {
        // Runs before the location check; it can only open the login screen and does not stop the
        // rest of onResume.
        checkLoginStatus();

        // A value of 1 enables vendor location tracking; any other value starts no loop here.
        if (settingsController.getControlLocationVendor() == 1) {
            execJobs();
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The location loop of this screen ends with it.
        locationHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Permite cargar la configuración general del app
     */
    public void getSettings() {
        // Device settings load first because the settings and seller lookups take them as a
        // parameter, and the seller and company codes come from them.
        deviceSetting = new DeviceSettingsModel(this).getDeviceSettings();
        settingsController = new SettingsModel(this, deviceSetting).getSettings(1);
        sellerController = new SellersModel(this, deviceSetting).getSeller(deviceSetting.getDeviceSettingSellerCode());
        company = new CompaniesModel(this).get(deviceSetting.getDeviceSettingCompanyCode());
        host = new HostsModel(this).getHost();

        // A weak reference keeps the static holder from pinning a destroyed screen;
        // SDMLocationWorker reads it back with get().
        Repository._Activity = new WeakReference<>(this);
        Repository._SettingController = settingsController;
        Repository._DeviceSetting = deviceSetting;
        Repository._Seller = sellerController;
        Repository._Host = host;
        Repository._Company = company;
        Repository.getUser();
        // Modules load only when Repository.getUser has left a non-null user.
        if (Repository._User != null) {
            Repository._Modules = new ModulesByUserModel(this).get(Repository._User.getUserID());
        }
    }

    /**
     * Permite validar si ya se ha iniciado sesion en el app
     */
    public boolean checkLoginStatus() {
        // The match compares simple class names while ignoring case, so a subclass of an excluded
        // screen that has its own name is not excluded.
        String[] _classExclude = {"SplashScreenActivity", "LoginForm", "HostsForm"};
        boolean _return = false;
        for (String className : _classExclude) {
            if (className.equalsIgnoreCase(getClass().getSimpleName())) {
                _return = true;
                break;
            }
        }
        if (!_return) {
            goToLoginWindow();
        }
        // Returns true for excluded screens and false otherwise, whether or not a session exists.
        return _return;
    }

    public void goToLoginWindow() {
        // The login screen opens only when a credential key is missing.
        if (notExistsSession()) {
            new ADGCloseAndStartActivity(this, false, LoginForm.class, R.string.app_name_large);
        }
    }

    public boolean notExistsSession() {
        // Only the presence of the keys is checked, not the values stored under them.
        return !sharedPreference.contains(MyNameKey) || !sharedPreference.contains(MyPasswordKey);
    }

    public void closeSession() {
        // Re-reads the preference file so this method does not depend on onCreate having set the
        // field.
        sharedPreference = getSharedPreferences(MySharedPreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = sharedPreference.edit();
        // Removes every entry in the file, including both credential keys, so notExistsSession
        // returns true afterwards.
        _editor.clear();
        _editor.apply();
        _editor.commit();

        // Sends the whole task to the background instead of finishing this screen.
        moveTaskToBack(true);
    }

    public String[] getSessionVars() {
        sharedPreference = getSharedPreferences(MySharedPreference, Context.MODE_PRIVATE);
        String _user, _password;
        // A missing key yields an empty string; index 0 is the user and index 1 the password,
        // which is how getUserLocationTime reads them.
        _user = sharedPreference.getString(MyNameKey, "");
        _password = sharedPreference.getString(MyPasswordKey, "");

        return new String[]{_user, _password};
    }

    public String getExceptionSubject() {
        StringBuilder subject = new StringBuilder();
        // Returns an empty string when either record is missing.
        if (company != null && sellerController != null) {
            subject.append(company.getCompanyName());
            subject.append(" (");
            subject.append(sellerController.getSellerCode());
            subject.append(" - ");
            subject.append(sellerController.getSellerName());
            subject.append(")");
        }

        return subject.toString();
    }

    /**
     * Returns an empty builder when either record is missing; otherwise two labelled lines, each
     * followed by a blank line.
     */
    public StringBuilder getExceptionBody() {
        StringBuilder body = new StringBuilder();
        if (company != null && sellerController != null) {
            body = new StringBuilder();
            body.append("Compañía: ");
            body.append(company.getCompanyID());
            body.append(" - ");
            body.append(company.getCompanyName());
            body.append('\n');
            body.append('\n');

            body.append("Vendedor: ");
            body.append(sellerController.getSellerCode());
            body.append(" - ");
            body.append(sellerController.getSellerName());
            body.append('\n');
            body.append('\n');

        }

        return body;
    }

    public void execJobs() {

        if (notExistsSession()) return; // No ha iniciado sesión el usuario (Dejar de enviar ubicaciones)

        int minutes;
        // A value of 1 takes the minutes from the general settings; any other value takes them
        // from the logged-in user's record.
        if (settingsController.getSyncLocationTimeByUser() == 1) {
            minutes = settingsController.getSyncLocationTime();
        } else {
            minutes = getUserLocationTime();
        }

        if (minutes <= 0) return; // No existe configuracion (No se debe sincronizar ubicaciones)

        // Converts minutes to milliseconds, so 15 minutes gives 900000; above 35791 minutes the
        // product exceeds the int range.
        final int TIME = minutes * 60000;
        // Updated on every qualifying resume, even when the loop below is already running with an
        // older TIME.
        INTERVAL = TIME;

        // One loop per screen: a later resume leaves the running loop and its timing as they are.
        if (locationLoopStarted) return;
        // Set before posting so that a repeated resume on this instance returns at the check
        // above.
        locationLoopStarted = true;
        final Handler handler = locationHandler;
        // The first send happens one full interval after start. The runnable then reposts itself
        // with the TIME captured at start, so later setting changes do not alter its period.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendLocation();
                handler.postDelayed(this, TIME);
            }
        }, TIME);
    }

    private int getUserLocationTime() {
        // The stored credentials select the user row whose location minutes are returned.
        String[] _session = getSessionVars();

        UsersControllers user = new UsersModel(this).getUser(_session[0], _session[1]);
        return user.getUserSyncLocationTime();
    }

    public void sendLocation() {
        // Each call enqueues an independent one-time request; WorkManager runs SDMLocationWorker
        // off the main thread.
        WorkRequest workRequest = new OneTimeWorkRequest.Builder(SDMLocationWorker.class).build();
        WorkManager.getInstance(getApplicationContext()).enqueue(workRequest);
    }

    /**
     * Control de bloqueo por sincronizacion
     */
    public void checkSyncLock() {
        // Computed once before a branch is chosen; it only decides whether the message also
        // mentions pending transactions.
        boolean unSyncTransactions = checkUnSyncTransactions();

        // Runs when the dialog button is pressed: instant_sync 0 opens SynchronizationForm, and
        // any other value opens InstantSyncActivity.
        Runnable runnable = () -> {
            if (settingsController.getInstant_sync() == 0) {
                new ADGCloseAndStartActivity(this, false, SynchronizationForm.class, R.string.app_name_large);
            } else {
                new ADGCloseAndStartActivity(this, false, InstantSyncActivity.class, R.string.app_name_large);
            }
        };

        // Checks run in order: missing download date, a download date before today, elapsed hours
        // when the hour limit is positive, then pending transactions alone. The first matching
        // branch decides.
        if (deviceSetting.getLastDownloadDate() == null || deviceSetting.getLastDownloadDate().isEmpty()) {
            if (unSyncTransactions) {
                CreateDialog.MessageWithAction(this, "Sincronización pendiente", "Es necesario descargar los datos y enviar las transacciones pendientes para poder continuar.", "Ir", runnable);
            } else {
                CreateDialog.MessageWithAction(this, "Sincronización pendiente", "Es necesario descargar los datos para poder continuar.", "Ir", runnable);
            }
        } else if (DateTime.beforeToday(deviceSetting.getLastDownloadDate())) {
            if (unSyncTransactions) {
                CreateDialog.MessageWithAction(this, "Sincronización pendiente", "Es necesario descargar los datos y enviar las transacciones pendientes para poder continuar.", "Ir", runnable);
            } else {
                CreateDialog.MessageWithAction(this, "Sincronización pendiente", "Es necesario descargar los datos para poder continuar.", "Ir", runnable);
            }
        } else if (settingsController.getSync_lock_hours() > 0) {
            // With sync_lock_hours at 4, a difference of 4 or more shows the dialog and 3 shows
            // nothing.
            int hoursSinceLastSync = DateTime.timeDifference(deviceSetting.getLastDownloadHour(), DateTime.getTime());
            if (hoursSinceLastSync >= settingsController.getSync_lock_hours()) {
                if (unSyncTransactions) {
                    CreateDialog.MessageWithAction(this, "Sincronización pendiente", "Es necesario descargar los datos y enviar las transacciones pendientes para poder continuar.", "Ir", runnable);
                } else {
                    CreateDialog.MessageWithAction(this, "Sincronización pendiente", "Es necesario descargar los datos para poder continuar.", "Ir", runnable);
                }
            }
        } else if (unSyncTransactions) {
            CreateDialog.MessageWithAction(this, "Sincronización pendiente", "Es necesario enviar las transacciones pendientes para poder continuar.", "Ir", runnable);
        }
    }

    public boolean checkUnSyncTransactions() {
        // Models are checked in this order and the method stops at the first one reporting
        // unsynced records dated before today; invoices are checked last.
        if (new OrdersHeaderModel(this, deviceSetting).unsyncBeforeToday()) return true;
        if (new ReceivablesHeaderModel(this, deviceSetting).unsyncBeforeToday()) return true;
        if (new BankDepositModel(this, deviceSetting).unsyncBeforeToday()) return true;
        if (new ReturnNewModel(this).unsyncBeforeToday()) return true;
        if (new AdvanceReceiptModel(this).unsyncBeforeToday()) return true;
        if (new DepositOfInvoicesModel(this).unsyncBeforeToday()) return true;
        if (new VisitModel(this, deviceSetting).unsyncBeforeToday()) return true;
        return new InvoiceHeaderModel(this, deviceSetting).unsyncBeforeToday();
    }

    /**
     * Control de recibos sin depositos
     */
    public void checkReceiptsWithoutDeposits() {
        // Receipts are filtered from the configured bank deposit start date, and the dialog lists
        // each receipt's income date on its own line.
        ArrayList<ReceivablesHeaderController> receivablesHeaderControllers = new ReceivablesHeaderModel(this, deviceSetting).getWithoutBankDeposit(settingsController.getBank_deposits_start_date());
        if (receivablesHeaderControllers == null || receivablesHeaderControllers.isEmpty()) return;
        StringBuilder message = new StringBuilder("Existen recibos de ingreso sin depósito bancario:\n");
        for (ReceivablesHeaderController receivablesHeaderController : receivablesHeaderControllers) {
            message.append(receivablesHeaderController.getReceiptIncomeDate()).append("\n");
        }
        CreateDialog.MessageWithAction(this, "Recibos sin depósito", message.toString(), "Ir", () -> new ADGCloseAndStartActivity(this, false, BankDepositListActivity.class, R.string.app_name_large));
    }

    /**
     * Esta funcion permite mostrar mensajes si hay un pedido pendiente para el cliente seleccionado
     * Solo se debe utilizar esta funcion para mostrar los mensajes en los modulos que utilicen el menu principal
     * Para el resto de modulos de pedidos se debe desabilitar todos los estados de procesando, agregar condicion validando que debe ejecuta los mensajes llamando a esta funcion para crear un nuevo pedido
     */
    public void checkWaitingOrders() {

        // Only the first customer in the list is offered, even if several have orders in process.
        ArrayList<CustomersController> customerController = new CustomersModel(this, deviceSetting).getCustomerOrder();
        if (customerController == null || customerController.isEmpty()) return;

        // Yes hands that customer to CustomersRepository with true as the second argument. No
        // deletes the temporary order header and sets the modifying flag to 0.
        Runnable buttonYes = () -> CustomersRepository.goToOrderOrCreateNewOrderOrInvoice(customerController.get(0), true);
        Runnable buttonNo = () -> {
            OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(this, deviceSetting);
            ordersHeaderModel.deleteOrdersHeaderTemporary();
            ordersHeaderModel.setModifying(0);
        };

        CreateDialog.DeleteContinue(this, "Pedido en proceso!", "Hay un pedido en proceso para el cliente [" + customerController.get(0).getCustomerName() + "]. ¿Qué desea hacer?", buttonYes, buttonNo);
    }

    public void setPermissions() {
        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WAKE_LOCK,
        };

        // Copied into an ArrayList because Arrays.asList has a fixed size and cannot take the
        // version-specific additions below.
        ArrayList<String> new_permissions = new ArrayList<String>(Arrays.asList(PERMISSIONS));
        new_permissions.add(android.Manifest.permission.REQUEST_INSTALL_PACKAGES);
        // Each permission below is added only on devices at or above the API level named in its
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            new_permissions.add(Manifest.permission.FOREGROUND_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new_permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            new_permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            new_permissions.add(Manifest.permission.BLUETOOTH_SCAN);
            new_permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            new_permissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
        }

        PERMISSIONS = new_permissions.toArray(new String[0]);
        // When any one permission is missing, the whole list is requested, including those already
        // granted.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        // Solicita activar el bluetooth
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableBtIntent);
        }

        // A missing Bluetooth feature only produces a toast, and creation continues.
        PackageManager pm = getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            Toast.makeText(this, "FEATURE BLUETOOTH not supported", Toast.LENGTH_SHORT).show();
        }
        if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "FEATURE BLUETOOTH LE not supported", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns true when context or permissions is null or the list is empty; otherwise returns
     * false at the first permission not granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

}
