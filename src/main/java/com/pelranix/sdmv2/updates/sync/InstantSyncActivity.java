/*
 * Runs a download sync each time the screen opens, and again whenever the sync menu item is
 * chosen. onCreate loads the device settings, app settings, host, seller and company into fields
 * that later callbacks read. SyncData then chains several callbacks: a connectivity check, a
 * serial check, sending device info and NCF sequence updates, and a second connectivity check.
 * Only after these does syncSetting POST stored credentials to the host's settings endpoint.
 * ReceivingSettings writes the returned arrays to local tables and, only if settings were saved,
 * starts the table sync through CustomerSync. Progress is appended to textViewSyncLog, and a menu
 * item can also send the database after confirmation.
 */
package com.pelranix.sdmv2.updates.sync;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.async_task.SDMTask;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.SequenceModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.CustomerDiscountModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.CustomersNewModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.system.BanksModel;
import com.pelranix.sdmv2.models.system.CollectorsModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.NCFSequenceModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.models.system.UsersCompaniesModel;
import com.pelranix.sdmv2.models.system.UsersModel;
import com.pelranix.sdmv2.models.system.UsersWarehousesModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.models.visits.VisitTypeModel;
import com.pelranix.sdmv2.repositories.CustomersRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.database.DatabaseUtils;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptModel;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositModel;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesModel;
import com.pelranix.sdmv2.updates.modules.ModulesByUserModel;
import com.pelranix.sdmv2.updates.ncf_sequence.UpdateNcfSequenceTask;
import com.pelranix.sdmv2.updates.returns.ReturnModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnInvoiceProductModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.updates.user_serial.UserSerialApi;
import com.pelranix.sdmv2.updates.versions.VersionApi;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.device_info.DeviceInfo;
import com.pelranix.sdmv2.utils.device_info.DeviceInfoTask;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.internet.ADGVolley;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstantSyncActivity extends AppCompatActivity {

    /**
     * Holds this activity once setActivity runs in onCreate, and every model and callback reads it
     * through getActivity(), so it must be set before any model is built.
     */
    Activity activity;
    HostsModel hostsModel;
    HostsController hostsController;
    SettingsModel settingsModel;
    SettingsController settingsController;
    /**
     * deviceSetting supplies the seller and company codes and is passed into the settings, seller,
     * NCF sequence and visit type models, so it has to be loaded first.
     */
    DeviceSettingsModel deviceSettingModel;
    DeviceSettingsController deviceSetting;
    SellersController sellerController;
    CompaniesController company;
    /**
     * Log text is accumulated by reading the current text and concatenating to it, so clearing it
     * in runnableSerial starts a fresh log for each run.
     */
    public TextView textViewSyncLog;
    /**
     * Enabled from construction, so the system back action runs closeWindow instead of the default
     * finish.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    @Override
    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);

        // Forzar orientación vertical
        try{
            // A failure to lock the orientation is ignored so it cannot stop the screen from being
            // created.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch (Exception ignored){ }

        setContentView(R.layout.activity_instant_sync);

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        // Must come before the model constructors below, because they receive getActivity() and
        // would otherwise get null.
        setActivity(this);

        deviceSettingModel = new DeviceSettingsModel(getActivity());
        deviceSetting = deviceSettingModel.getDeviceSettings();

        settingsModel = new SettingsModel(getActivity(), deviceSetting);
        // Reads the settings record with id 1 through the model that was built with deviceSetting.
        settingsController = settingsModel.getSettings(1);

        hostsModel = new HostsModel(getActivity());
        hostsController = hostsModel.getHost();

        SellersModel sellerModel = new SellersModel(getActivity(), deviceSetting);
        // Either of these may come back null; getExceptionSubject checks both before using them.
        sellerController = sellerModel.getSeller(deviceSetting.getDeviceSettingSellerCode());

        CompaniesModel companiesModel = new CompaniesModel(getActivity());
        company = companiesModel.get(deviceSetting.getDeviceSettingCompanyCode());

        // Registered as a static weak reference, so Repository can reach this activity without
        // keeping it alive after it is destroyed.
        Repository._Activity = new WeakReference<>(this);
        Repository.getUser();

        textViewSyncLog = findViewById(R.id.textViewSyncLog);

        // Sync starts automatically on every creation, including after the activity is recreated.
        SyncData();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void closeWindow() {
        // Leaves through ADGCloseAndStartActivity toward DashboardActivity, which is used by both
        // the back callback and the toolbar navigation.
        new ADGCloseAndStartActivity(getActivity(), false, DashboardActivity.class, R.string.app_name_large);
    }

    /**
     * Resets SDMTask.syncLog and shows a non-cancelable spinner whose negative button dismisses
     * it. It then passes two runnables to Connectivity.isNetworkAvailable: runnableConnectivity,
     * which hides the spinner and checks the serial, and runnableHideDialog, which only hides the
     * spinner.
     */
    public void SyncData(){
        SDMTask.syncLog = null;

        CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
        customProgressBarSpinner.setMessage(getString(R.string.dialog_please_wait));
        customProgressBarSpinner.setCancelable(false);
        customProgressBarSpinner.setNegativeButton(customProgressBarSpinner::dismiss);
        customProgressBarSpinner.show();

        Runnable runnableHideDialog = customProgressBarSpinner::dismiss;

        // Handed to UserSerialApi.CheckSerial as its callback. It clears the log, sends device
        // info and updates NCF sequences, then checks the network again before downloading in
        // syncSetting.
        Runnable runnableSerial = () -> {
            textViewSyncLog.setText("");
            new DeviceInfoTask().sendDeviceInfo();

            new UpdateNcfSequenceTask(new NCFSequenceModel(this, deviceSetting), new HostsModel(this)).Update();

            Runnable runnableConnectivity1 = this::syncSetting;

            Connectivity.isNetworkAvailable(getActivity(), true, runnableConnectivity1);
        };

        Runnable runnableConnectivity = () -> {
            // The spinner is dismissed before the serial check, so no dialog is shown while
            // CheckSerial runs.
            runnableHideDialog.run();

            // A trimmed string matches "" only when it is empty, so the check runs only when both
            // the device IMEI or serial and the host's user serial are non-blank. If either is
            // blank, the chain ends here and nothing is downloaded.
            if (!DeviceInfo.getImeiOrSerialString(getActivity()).trim().matches("") && !hostsController.getUserSerial().trim().matches("")) {
                UserSerialApi.CheckSerial(getActivity(), DeviceInfo.getImeiOrSerialString(getActivity()).trim(), hostsController.getUserSerial().trim(), runnableSerial, null);
            }
        };

        Connectivity.isNetworkAvailable(getActivity(), true, false, runnableConnectivity, runnableHideDialog);
    }

    /**
     * Blocks the download with an alert while customers are still unsynchronized. The POST is
     * queued only when a host is stored, and if no host exists the method returns silently.
     */
    private void syncSetting() {
        if (CustomersRepository.verifyCustomersUnsynchronized()) {
            CreateDialog.MessageAlert(this, "Envío pendiente", "Antes de descargar, envíe los clientes pendientes.");
            return;
        }

        if (hostsModel.existsHosts(getActivity())) {
            String text = textViewSyncLog.getText() + "\u2193 RECIBIENDO DATOS \u2193\n\n";
            textViewSyncLog.setText(text);

            CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(getActivity());
            customProgressBarSpinner.show(getActivity().getString(R.string.sync_progress_dialog_message), false);

            // The host ID is used as the base URL, so "/settings/index/" is appended to it. The
            // body is read as a string and parsed as a JSON object later in ReceivingSettings.
            StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, hostsController.getHostID() + "/settings/index/", _response -> {

                // The spinner is dismissed only after ReceivingSettings returns, so it stays up
                // while every table is written and the next sync stage is queued.
                ReceivingSettings(_response);

                customProgressBarSpinner.dismiss();

            }, error -> {
                customProgressBarSpinner.dismiss();
                // On a network or HTTP error nothing is written and the chain stops after the
                // error is reported.
                ADGVolley.onErrorResponse(getActivity(), error, getString(R.string.app_name_large));
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    // The host password is sent as the apikey header on this request.
                    headers.put("apikey", hostsController.getHostPassword());

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    // Index 0 is the stored user name and index 1 the password, and both become
                    // empty strings when nothing was saved.
                    String[] _session_vars = getSessionVars();
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", _session_vars[0]);
                    params.put("user_password", _session_vars[1]);

                    return params;
                }
            };

            // Sets Volley's default timeout and retry count explicitly on this request.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy());

            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        }
    }

    /**
     * Everything depends on createNewSetting reporting more than zero rows. A zero result only
     * shows an error toast, and no other table, the download date and the next stage are all
     * skipped. The "settings" and "users" arrays are read with getJSONArray and must be present; a
     * missing one throws JSONException into the catch below. Every later key is optional, and a
     * key that is absent or holds an empty array, such as "banks": [], is skipped without touching
     * its table.
     */
    protected void ReceivingSettings(String _response) {
        try {
            JSONObject response = new JSONObject(_response);

            if (settingsModel.createNewSetting(response.getJSONArray("settings")) > 0) {
                // Users, sellers and collectors use the same two-step pattern, where the second
                // call runs only when the first reports at least one row.
                settingsModel.saveSettingsInFinalTable();

                UsersModel userModel = new UsersModel(getActivity());

                if (userModel.createNewUsers(response.getJSONArray("users")) > 0) {
                    userModel.saveUsersInFinalTable();
                }

                if (response.has("users_companies")) {
                    if (response.getJSONArray("users_companies").length() > 0) {
                        UsersCompaniesModel usersCompaniesModel = new UsersCompaniesModel(getActivity());
                        usersCompaniesModel.createNewUsersCompanies(response.getJSONArray("users_companies"));
                    }
                }

                if (response.has("users_warehouses")) {
                    if (response.getJSONArray("users_warehouses").length() > 0) {
                        UsersWarehousesModel usersWarehousesModel = new UsersWarehousesModel(getActivity());
                        usersWarehousesModel.createNewUsersWarehouses(response.getJSONArray("users_warehouses"));
                    }
                }

                if (response.has("banks")) {
                    if (response.getJSONArray("banks").length() > 0) {
                        BanksModel bankModel = new BanksModel(getActivity());
                        bankModel.createNewBanks(response.getJSONArray("banks"));
                    }
                }

                // Bank accounts are written through their own BanksModel call, independent of
                // whether the "banks" array was present.
                if (response.has("bank_accounts")) {
                    if (response.getJSONArray("bank_accounts").length() > 0) {
                        BanksModel bankModel = new BanksModel(getActivity());
                        bankModel.createNewBankAccounts(response.getJSONArray("bank_accounts"));
                    }
                }

                if (response.has("ncf_sequences")) {
                    if (response.getJSONArray("ncf_sequences").length() > 0) {
                        NCFSequenceModel ncfSequenceModel = new NCFSequenceModel(getActivity(), deviceSetting);
                        ncfSequenceModel.create(response.getJSONArray("ncf_sequences"));
                    }
                }

                if (response.has("sequences")) {
                    if (response.getJSONArray("sequences").length() > 0) {
                        SequenceModel sequenceModel = new SequenceModel(getActivity());
                        sequenceModel.create(response.getJSONArray("sequences"));
                    }
                }

                if (response.has("visit_types")) {
                    if (response.getJSONArray("visit_types").length() > 0) {
                        VisitTypeModel visitTypeModel = new VisitTypeModel(getActivity(), deviceSetting);
                        visitTypeModel.createNewVisitType(response.getJSONArray("visit_types"));
                    }
                }

                if (response.has("modules_by_user")) {
                    if (response.getJSONArray("modules_by_user").length() > 0) {
                        ModulesByUserModel modulesByUserModel = new ModulesByUserModel(getActivity());
                        modulesByUserModel.create(response.getJSONArray("modules_by_user"));
                    }
                }

                if (response.has("return_types")) {
                    if (response.getJSONArray("return_types").length() > 0) {
                        ReturnModel returnModel = new ReturnModel(getActivity());
                        returnModel.createNewReturnTypes(response.getJSONArray("return_types"));
                    }
                }

                if (response.has("sellers")) {
                    if (response.getJSONArray("sellers").length() > 0) {
                        SellersModel sellersModel = new SellersModel(this, deviceSetting);
                        if (sellersModel.createNewSeller(response.getJSONArray("sellers")) > 0) {
                            sellersModel.saveSellersInFinalTable();
                        }
                    }
                }

                if (response.has("collectors")) {
                    if (response.getJSONArray("collectors").length() > 0) {
                        CollectorsModel collectorsModel = new CollectorsModel(this);
                        if (collectorsModel.createNewCollector(response.getJSONArray("collectors")) > 0) {
                            collectorsModel.saveCollectorsInFinalTable();
                        }
                    }
                }

                if (response.has("customers_discounts")) {
                    if (response.getJSONArray("customers_discounts").length() > 0) {
                        CustomerDiscountModel customerDiscountModel = new CustomerDiscountModel(getActivity());
                        customerDiscountModel.create(response.getJSONArray("customers_discounts"));
                    }
                }

                if (response.has("customers_discounts_details")) {
                    if (response.getJSONArray("customers_discounts_details").length() > 0) {
                        CustomerDiscountModel customerDiscountModel = new CustomerDiscountModel(getActivity());
                        customerDiscountModel.createDetails(response.getJSONArray("customers_discounts_details"));
                    }
                }

                // Runs only after every array above has been processed. The last download date is
                // recorded only on this success path, before the confirmation toast and log line.
                VersionApi.GetVersions(getActivity(), true);

                deviceSettingModel.updateLastDownloadDate(DateTime.getDate(), DateTime.getTime());

                FancyToast.makeText(getActivity(), getString(R.string.setting_toast_saved_success), FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();

                String text = textViewSyncLog.getText() + "Configuración sincronizada!\n";
                textViewSyncLog.setText(text);

                // The table sync stage starts only from here, so it never runs when saving
                // settings failed.
                makeWebServicesRequestReceiving();
            } else {
                FancyToast.makeText(getActivity(), getString(R.string.setting_toast_saved_error), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
            }
        } catch (JSONException e) {
            // A JSON error can occur after some tables were already written, because nothing above
            // is rolled back. The message is shown in an error dialog and the table sync is not
            // started.
            e.printStackTrace();

            CreateDialog.MessageError(getActivity(), getString(R.string.app_name_large), e.getMessage());
        }
    }

    /**
     * Resets SyncBaseModel.syncLog and, only when a host exists, builds a map of table names to
     * true for CustomerSync. It adds the two extra keys "INSTANT" and "NOT_CANCELABLE" alongside
     * those names.
     */
    private void makeWebServicesRequestReceiving() {
        SyncBaseModel.syncLog = null;

        if (hostsModel.existsHosts(this)) {
            // Because this is a HashMap, any two getters that return the same table name end up as
            // a single entry.
            HashMap<String, Boolean> syncMap = new HashMap<>();
            syncMap.put(CustomersModel.getTableCustomers(), true);
            syncMap.put(CustomersModel.getTableCustomerSellerBrands(), true);
            syncMap.put(ProductsModel.getTableProducts(), true);
            syncMap.put(ProductsModel.getTableClassificationDiscount(), true);
            syncMap.put(ReceivableInvoicesModel.getTableReceivableInvoices(), true);
            syncMap.put(ReturnInvoiceProductModel.getTableReturnInvoiceProduct(), true);
            syncMap.put("INSTANT", true);
            syncMap.put(CustomersNewModel.getTableCustomersNew(), true);
            syncMap.put(OrdersHeaderModel.getTableOrdersHeader(), true);
            syncMap.put(QuotationsHeaderModel.getTableOrdersHeader(), true);
            syncMap.put(ReceivablesHeaderModel.getTableReceivableHeader(), true);
            syncMap.put(VisitModel.getTableVisit(), true);
            syncMap.put(InvoiceHeaderModel.getTableInvoiceHeader(), true);
            syncMap.put(ReturnNewModel.getTableReturnsNewHeader(), true);
            syncMap.put(AdvanceReceiptModel.getTableAdvanceReceipt(), true);
            syncMap.put(DepositOfInvoicesModel.getTableDepositOfInvoices(), true);
            syncMap.put(BankDepositModel.getTableBankDeposits(), true);
            syncMap.put("NOT_CANCELABLE", true);

            // The CustomerSync instance isn't kept; it receives this activity, the host ID used as
            // the base URL, and the map built above.
            new CustomerSync(this, hostsController.getHostID(), syncMap);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sync, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.id.item_sync:
                // Re-runs the whole chain, including the connectivity and serial checks, rather
                // than calling syncSetting directly.
                SyncData();
                return true;
            case R.id.item_send_database:
                sendDatabase();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation first, then checks the network, and only then builds DatabaseUtils
     * with the exception subject and sends the database.
     */
    public void sendDatabase() {
        Runnable runnable = () -> {
            Runnable runnableConnectivity = () -> {
                DatabaseUtils databaseUtils = new DatabaseUtils(getActivity(), getExceptionSubject());
                databaseUtils.SendDatabase();
            };

            Connectivity.isNetworkAvailable(getActivity(), true, runnableConnectivity);
        };

        CreateDialog.YesNo(this, getString(R.string.app_name_large), getString(R.string.dialog_confirm_message_send_database), runnable);
    }

    public String[] getSessionVars() {
        // GET SHARED PREFERENCE
        SharedPreferences sharedPreference = getSharedPreferences("MySharedPreference", Context.MODE_PRIVATE);

        // Reads the same keys that getParams sends as user_name and user_password, defaulting each
        // to an empty string.
        return new String[]{sharedPreference.getString("nameKey", ""), sharedPreference.getString("passwordKey", "")};
    }

    /**
     * Builds "company (seller code - seller name)"; for example company name X, seller code 7 and
     * seller name Y give "X (7 - Y)". It stays empty when the company or seller is null.
     */
    public String getExceptionSubject() {
        String subject = "";

        if (company != null) {
            if (sellerController != null) {
                subject = company.getCompanyName() + " (" + sellerController.getSellerCode() + " - " + sellerController.getSellerName() + ")";
            }
        }

        return subject;
    }
}
