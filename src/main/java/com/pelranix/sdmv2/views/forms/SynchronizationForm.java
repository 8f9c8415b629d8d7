/*
 * Drives a two-way data synchronization screen: the user picks receive or send mode through tabs
 * backed by hidden radio buttons, ticks which data groups to move, and starts the run from a
 * button or the menu. A run first checks the network and the device serial, asks for confirmation,
 * and then branches on the mode. In receive mode it posts credentials to the host's settings
 * endpoint, stores the returned settings and lookup tables on a background thread, and then starts
 * the customer and product download. In send mode it hands a map of table names to flags to the
 * send helper. The activity reference, the host, the settings and the device settings loaded in
 * onCreate are shared by every later step.
 */
package com.pelranix.sdmv2.views.forms;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGAlertDialog;
import com.pelranix.sdmv2.adgu.libs.ADGString;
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
import com.pelranix.sdmv2.models.inventoryAndBilling.WarehousesModel;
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
import com.pelranix.sdmv2.updates.sync.CustomerSendSync;
import com.pelranix.sdmv2.updates.sync.CustomerSync;
import com.pelranix.sdmv2.updates.sync.SendSynchronizedForm;
import com.pelranix.sdmv2.updates.sync.SyncBaseModel;
import com.pelranix.sdmv2.updates.user_serial.UserSerialApi;
import com.pelranix.sdmv2.updates.versions.VersionApi;
import com.pelranix.sdmv2.utils.InsetsUtils;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.device_info.DeviceInfo;
import com.pelranix.sdmv2.utils.device_info.DeviceInfoTask;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.internet.ADGVolley;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Activity that owns the checkbox state and passes it to the sync helpers as maps from table name
 * to whether that table should be processed.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class SynchronizationForm extends AppCompatActivity {

    /**
     * Set to this in onCreate before any model is built; getActivity returns null until then, so
     * the models must not be created earlier.
     */
    Activity activity;
    /**
     * Public so the sync helpers, which receive this activity, can write progress text into the
     * log; sync() and ReceivingSettings reset its text.
     */
    public TextView textViewSyncLog;
    RadioButton RadioButtonReceiving, RadioButtonSending;
    HostsController hostsController;
    HostsModel hostsModel;
    SettingsController settingsController;
    SettingsModel settingsModel;
    DeviceSettingsController deviceSetting;
    DeviceSettingsModel deviceSettingModel;
    /**
     * Holds the state the next showOrHideLog call will apply, not the current one, because that
     * method flips it after using it.
     */
    boolean showLog;
    /**
     * One box per data group; the two mode methods decide which boxes are visible, ticked and
     * enabled, and the request builders read their checked state.
     */
    CheckBox checkBoxCustomer,
            checkBoxCustomerNew,
            checkBoxReceivablesInvoices,
            checkBoxReturnInvoices,
            checkBoxProducts,
            checkBoxOrders,
            checkBoxReceiptIncome,
            checkBoxVisit,
            checkBoxInvoices,
            checkBoxReturns,
            checkBoxQuotations,
            checkBoxAdvanceReceipts,
            checkBoxSettings,
            checkBoxDepositOfInvoices,
            checkBoxBankDeposits;
    /**
     * Kept as a field so enableSync can disable it while a run is being prepared and enable it
     * again afterwards.
     */
    MaterialButton syncBtn;
    /**
     * Captured in onPrepareOptionsMenu; stays null until the menu has been prepared, which is why
     * enableSync checks it.
     */
    MenuItem menuItemSync;
    SellersController sellerController;
    CompaniesController company;
    /**
     * Filled by linksObjectToAlertDialog when the password dialog is built and read by
     * secureSettingLogin when its positive button is pressed.
     */
    EditText editTextPassword;

    /**
     * Back presses and the toolbar's navigation icon both close this screen and open the dashboard
     * through the same helper.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            new ADGCloseAndStartActivity(getActivity(), false, DashboardActivity.class, R.string.app_name_large);
        }
    };

    /**
     * Shared click handler for the log button, the sync button, the radio buttons and the
     * checkboxes that linkObjectView registers it on, dispatching on the view id.
     */
    CheckBox.OnClickListener buttonClickEvent = new CheckBox.OnClickListener() {
        public void onClick(View _view) {

            // Uses the view's class name to tell checkboxes from buttons and radio buttons:
            // "android.widget.CheckBox" has "CheckBox" after position 0, so isChecked reads the
            // box's state, while a RadioButton's name has no match and isChecked stays false.
            boolean isCheckBox = _view.getClass().getName().trim().indexOf("CheckBox") > 0;
            boolean isChecked = isCheckBox && ((CheckBox) _view).isChecked();

            switch (_view.getId()) {
                case R.id.buttonLog:
                    showOrHideLog();
                    break;
                case R.id.syncBtn:
                    sync();
                    break;
                case R.id.checkBoxAdvanceReceipts:
                    checkBoxAdvanceReceipts.setChecked(isChecked);
                    break;
                case R.id.checkBoxProducts:
                    checkBoxProducts.setChecked(isChecked);
                    break;
                case R.id.checkBoxCustomer:
                    checkBoxCustomer.setChecked(isChecked);
                    break;
                case R.id.checkBoxCustomerNew:
                    // In send mode a user whose customer flag is 0 cannot untick this box.
                    // Example: flag 0, sending checked, user unticks (isChecked false), so the
                    // expression is true and the box is ticked again; in receive mode it simply
                    // follows the click.
                    checkBoxCustomerNew.setChecked(
                            (Repository._User.getUserSyncCustomer() == 0 && RadioButtonSending.isChecked()) || isChecked
                    );
                    break;
                case R.id.checkBoxVisit:
                    checkBoxVisit.setChecked(
                            (Repository._User.getUserSyncVisit() == 0 && RadioButtonSending.isChecked()) || isChecked
                    );
                    break;
                case R.id.checkBoxOrders:
                    checkBoxOrders.setChecked(
                            (Repository._User.getUserSyncOrder() == 0 && RadioButtonSending.isChecked()) || isChecked
                    );
                    break;
                case R.id.checkBoxQuotations:
                    checkBoxQuotations.setChecked(isChecked);
                    break;
                case R.id.checkBoxReturns:
                    checkBoxReturns.setChecked(isChecked);
                    break;
                case R.id.checkBoxReceivablesInvoices:
                    checkBoxReceivablesInvoices.setChecked(
                            (Repository._User.getUserSyncInvoice() == 0 && RadioButtonSending.isChecked()) || isChecked
                    );
                    break;
                case R.id.checkBoxInvoices:
                    checkBoxInvoices.setChecked(
                            (Repository._User.getUserSyncInvoice() == 0 && RadioButtonSending.isChecked()) || isChecked
                    );
                    break;
                case R.id.checkBoxReturnInvoices:
                    checkBoxReturnInvoices.setChecked(isChecked);
                    break;
                case R.id.checkBoxReceiptIncome:
                    checkBoxReceiptIncome.setChecked(
                            (Repository._User.getUserSyncIncome() == 1 && RadioButtonSending.isChecked()) || isChecked
                    );
                    break;
                // The radio buttons only switch which boxes are shown and their defaults; the
                // chosen mode is read later by SyncData through RadioButtonReceiving.isChecked().
                case R.id.RadioButtonReceiving:
                    setReceiving();
                    break;
                case R.id.RadioButtonSending:
                    setSending();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);

        try {
            // Any exception from locking the orientation is swallowed so the screen still opens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.form_synchronization);
        InsetsUtils.applyAutoInsets(this);

        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is started.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v ->
                new ADGCloseAndStartActivity(getActivity(), false, DashboardActivity.class, R.string.app_name_large));

        // The tabs carry the mode in their tags; selecting one clicks the matching radio button so
        // the shared listener reconfigures the checkboxes.
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText("Recibir datos").setTag("RECIBIR"));
        tabs.addTab(tabs.newTab().setText("Enviar datos").setTag("ENVIAR"));
        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String tag = (String) tab.getTag();
                // A tab without a tag is treated as impossible and stops with an error instead of
                // silently doing nothing.
                if (tag == null) throw new AssertionError();
                // matches with a plain word acts as an exact comparison, so only the tags
                // "RECIBIR" and "ENVIAR" switch the mode.
                if(tag.matches("RECIBIR")) {
                    RadioButtonReceiving.performClick();
                    RadioButtonReceiving.setChecked(true);
                } else if(tag.matches("ENVIAR")) {
                    RadioButtonSending.performClick();
                    RadioButtonSending.setChecked(true);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // Must come before the model constructors below, because each of them is given
        // getActivity().
        setActivity(this);

        // Device settings are loaded first because the settings, seller and company lookups all
        // need values from them.
        deviceSettingModel = new DeviceSettingsModel(getActivity());
        deviceSetting = deviceSettingModel.getDeviceSettings();
        settingsModel = new SettingsModel(getActivity(), deviceSetting);
        settingsController = settingsModel.getSettings(1);
        hostsModel = new HostsModel(getActivity());
        hostsController = hostsModel.getHost();

        // seller and company
        sellerController = new SellersModel(getActivity(), deviceSetting).getSeller(deviceSetting.getDeviceSettingSellerCode());
        company = new CompaniesModel(getActivity()).get(deviceSetting.getDeviceSettingCompanyCode());

        // Set current Activity to repository
        Repository._Activity = new WeakReference<>(this);
        // Runs before linkObjectView, because setEntity and the click listener read
        // Repository._User once the views are linked.
        Repository.getUser();

        // Setting true and then calling showOrHideLog shows the log and leaves showLog false, so
        // the first press of the log button hides it.
        showLog = true;
        showOrHideLog();
        // Called last, because its initial click on the receive radio button needs the views, the
        // listener and the user loaded above.
        linkObjectView();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Looks up every widget, then registers the shared listener on only some of them; the
     * remaining boxes change state only through the mode methods and setEntity.
     */
    public void linkObjectView() {
        textViewSyncLog = findViewById(R.id.textViewSyncLog);

        MaterialButton buttonLog = findViewById(R.id.buttonLog);
        syncBtn = findViewById(R.id.syncBtn);

        checkBoxSettings = findViewById(R.id.checkBoxSettings);
        checkBoxCustomer = findViewById(R.id.checkBoxCustomer);
        checkBoxCustomerNew = findViewById(R.id.checkBoxCustomerNew);
        checkBoxReceivablesInvoices = findViewById(R.id.checkBoxReceivablesInvoices);
        checkBoxReturnInvoices = findViewById(R.id.checkBoxReturnInvoices);
        checkBoxProducts = findViewById(R.id.checkBoxProducts);
        checkBoxOrders = findViewById(R.id.checkBoxOrders);
        checkBoxQuotations = findViewById(R.id.checkBoxQuotations);
        checkBoxReceiptIncome = findViewById(R.id.checkBoxReceiptIncome);
        checkBoxVisit = findViewById(R.id.checkBoxVisit);
        checkBoxInvoices = findViewById(R.id.checkBoxInvoices);
        checkBoxReturns = findViewById(R.id.checkBoxReturns);
        checkBoxAdvanceReceipts = findViewById(R.id.checkBoxAdvanceReceipts);
        checkBoxDepositOfInvoices = findViewById(R.id.checkBoxDepositOfInvoices);
        checkBoxBankDeposits = findViewById(R.id.checkBoxBankDeposits);
        RadioButtonReceiving = findViewById(R.id.RadioButtonReceiving);
        RadioButtonSending = findViewById(R.id.RadioButtonSending);

        buttonLog.setOnClickListener(buttonClickEvent);
        syncBtn.setOnClickListener(buttonClickEvent);
        checkBoxSettings.setOnClickListener(buttonClickEvent);
        checkBoxCustomer.setOnClickListener(buttonClickEvent);
        checkBoxReceivablesInvoices.setOnClickListener(buttonClickEvent);
        checkBoxReturnInvoices.setOnClickListener(buttonClickEvent);
        checkBoxProducts.setOnClickListener(buttonClickEvent);
        checkBoxReceiptIncome.setOnClickListener(buttonClickEvent);
        RadioButtonReceiving.setOnClickListener(buttonClickEvent);
        RadioButtonSending.setOnClickListener(buttonClickEvent);

        // performClick runs the listener, which calls setReceiving, so the screen opens in receive
        // mode with its defaults applied.
        RadioButtonReceiving.performClick();
        RadioButtonReceiving.setChecked(true);
    }

    /**
     * In send mode, forces the boxes matching each user flag equal to 1 to be ticked and disabled.
     * Example: getUserSyncOrder() returns 1, so orders are always sent and the user cannot untick
     * them.
     */
    public void setEntity() {
        if (Repository._User.getUserSyncCustomer() == 1) {
            checkBoxCustomer.setChecked(true);
            checkBoxCustomer.setEnabled(false);
            checkBoxCustomerNew.setChecked(true);
            checkBoxCustomerNew.setEnabled(false);
        }
        if (Repository._User.getUserSyncIncome() == 1) {
            checkBoxReceiptIncome.setChecked(true);
            checkBoxReceiptIncome.setEnabled(false);
        }
        if (Repository._User.getUserSyncOrder() == 1) {
            checkBoxOrders.setChecked(true);
            checkBoxOrders.setEnabled(false);
        }
        if (Repository._User.getUserSyncInvoice() == 1) {
            checkBoxInvoices.setChecked(true);
            checkBoxInvoices.setEnabled(false);
        }
        if (Repository._User.getUserSyncVisit() == 1) {
            checkBoxVisit.setChecked(true);
            checkBoxVisit.setEnabled(false);
        }
    }

    /**
     * Nothing runs without a network; the mode is read when the connectivity callback fires, not
     * when the run started.
     */
    public void SyncData() {

        Connectivity.isNetworkAvailable(getActivity(), true, () -> {
            if (RadioButtonReceiving.isChecked()) syncSetting();
            else makeWebServicesRequestSending();
        });
    }

    /**
     * Receive path step one: downloads settings and lookup tables; the customer and product
     * download starts only from ReceivingSettings once settings are stored.
     */
    private void syncSetting() {

        // Downloading is refused while locally created customers are still unsent, so a receive
        // cannot run ahead of the pending customer upload.
        if (CustomersRepository.verifyCustomersUnsynchronized()) {
            CreateDialog.MessageAlert(this, "Envío pendiente", "Antes de descargar, envíe los clientes pendientes.");
            return;
        }

        // If no host is stored, the method returns without a request or message.
        if (hostsModel.existsHosts(getActivity())) {

            CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(this);
            customProgressBarSpinner.setMessage(getString(R.string.sync_progress_dialog_message));
            customProgressBarSpinner.setCancelable(false);
            customProgressBarSpinner.show();

            // Despite its name this is a form-encoded POST returning a string; the URL is the
            // stored host id followed by the settings path.
            StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST,
                    hostsController.getHostID() + "/settings/index/",
                    (Response.Listener<String>) _response -> {

                        // JSON parsing and database writes run off the main thread;
                        // ReceivingSettings therefore sends every UI change through runOnUiThread,
                        // and the spinner is dismissed only after it returns.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(() -> {
                            ReceivingSettings(_response);
                            runOnUiThread(customProgressBarSpinner::dismiss);
                        });
                    },
                    (Response.ErrorListener) error -> {
                        customProgressBarSpinner.dismiss();
                        ADGVolley.onErrorResponse(getActivity(), error, getString(R.string.app_name_large));
                    }) {

                // The stored host password is sent as the apikey header on every settings request.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("apikey", hostsController.getHostPassword());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    String[] _session_vars = SynchronizationForm.this.getSessionVars();
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", _session_vars[0]);
                    params.put("user_password", _session_vars[1]);
                    return params;
                }
            };

            // The default policy gives Volley's standard timeout and retry count.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy());

            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        }
    }

    /**
     * Runs on the executor thread. The "settings" and "users" arrays are required: getJSONArray
     * throws if either is missing, and that exception lands in the catch below, which shows its
     * message in an error dialog.
     */
    protected void ReceivingSettings(String _response) {

        try {
            JSONObject response = new JSONObject(_response);

            // Everything else is stored only when at least one settings row was created; a count
            // of 0 skips the whole update and shows the error toast.
            if ((settingsModel.createNewSetting(response.getJSONArray("settings")) > 0)) {

                settingsModel.saveSettingsInFinalTable();

                // Get users for login
                UsersModel userModel = new UsersModel(getActivity());
                // Users go through the same two steps as settings: create rows, and copy them to
                // the final table only when the count is above 0.
                if (userModel.createNewUsers(response.getJSONArray("users")) > 0)
                    userModel.saveUsersInFinalTable();

                // Each optional section is processed only when the key exists and its array has
                // elements, so a missing or empty array leaves the stored data untouched.
                if (response.has("users_companies") && response.getJSONArray("users_companies").length() > 0)
                    new UsersCompaniesModel(getActivity()).createNewUsersCompanies(response.getJSONArray("users_companies"));

                if (response.has("users_warehouses") && response.getJSONArray("users_warehouses").length() > 0)
                    new UsersWarehousesModel(getActivity()).createNewUsersWarehouses(response.getJSONArray("users_warehouses"));

                // Get banks
                if (response.has("banks") && response.getJSONArray("banks").length() > 0)
                    new BanksModel(getActivity()).createNewBanks(response.getJSONArray("banks"));

                if (response.has("bank_accounts") && response.getJSONArray("bank_accounts").length() > 0)
                    new BanksModel(getActivity()).createNewBankAccounts(response.getJSONArray("bank_accounts"));

                // Get sequences
                if (response.has("ncf_sequences") && response.getJSONArray("ncf_sequences").length() > 0)
                    new NCFSequenceModel(getActivity(), deviceSetting).create(response.getJSONArray("ncf_sequences"));

                if (response.has("sequences") && response.getJSONArray("sequences").length() > 0)
                    new SequenceModel(getActivity()).create(response.getJSONArray("sequences"));

                // Get visit types
                if (response.has("visit_types") && response.getJSONArray("visit_types").length() > 0)
                    new VisitTypeModel(getActivity(), deviceSetting).createNewVisitType(response.getJSONArray("visit_types"));

                // Get Modules
                if (response.has("modules_by_user") && response.getJSONArray("modules_by_user").length() > 0)
                    new ModulesByUserModel(getActivity()).create(response.getJSONArray("modules_by_user"));

                // Get return types
                if (response.has("return_types") && response.getJSONArray("return_types").length() > 0)
                    new ReturnModel(getActivity()).createNewReturnTypes(response.getJSONArray("return_types"));

                // Get sellers
                if (response.has("sellers") && response.getJSONArray("sellers").length() > 0) {
                    SellersModel sellersModel = new SellersModel(SynchronizationForm.this, deviceSetting);
                    if (sellersModel.createNewSeller(response.getJSONArray("sellers")) > 0)
                        sellersModel.saveSellersInFinalTable();
                }

                // Get collectors
                if (response.has("collectors") && response.getJSONArray("collectors").length() > 0) {
                    CollectorsModel collectorsModel = new CollectorsModel(SynchronizationForm.this);
                    if (collectorsModel.createNewCollector(response.getJSONArray("collectors")) > 0)
                        collectorsModel.saveCollectorsInFinalTable();
                }

                // Get discounts
                if (response.has("customers_discounts") && response.getJSONArray("customers_discounts").length() > 0)
                    new CustomerDiscountModel(getActivity()).create(response.getJSONArray("customers_discounts"));

                // Get discount details
                if (response.has("customers_discounts_details") && response.getJSONArray("customers_discounts_details").length() > 0)
                    new CustomerDiscountModel(getActivity()).createDetails(response.getJSONArray("customers_discounts_details"));

                // Get warehouses
                if (response.has("warehouses") && response.getJSONArray("warehouses").length() > 0) {
                    WarehousesModel warehousesModel = new WarehousesModel(SynchronizationForm.this);
                    if (warehousesModel.createNewWarehouse(response.getJSONArray("warehouses")) > 0)
                        warehousesModel.saveWarehousesInFinalTable();
                }

                // Get versions
                VersionApi.GetVersions(getActivity(), true);

                // Update download date synchronization
                deviceSettingModel.updateLastDownloadDate(DateTime.getDate(), DateTime.getTime());

                // The toast, log text and next request touch views, so they are posted to the UI
                // thread; starting the data download here chains it after a successful settings
                // save.
                runOnUiThread(() -> {
                    FancyToast.makeText(getActivity(), getString(R.string.setting_toast_saved_success),
                            Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();

                    textViewSyncLog.setText("Configuración sincronizada!\n");

                    makeWebServicesRequestReceiving();
                });

            } else {
                runOnUiThread(() -> FancyToast.makeText(getActivity(), getString(R.string.setting_toast_saved_error),
                        Toast.LENGTH_SHORT, FancyToast.ERROR, false).show());
            }

        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> CreateDialog.MessageError(getActivity(), getString(R.string.app_name_large), e.getMessage()));
        }
    }

    /**
     * Send path: fails with an error dialog unless at least one send box is ticked and a host
     * exists.
     */
    private void makeWebServicesRequestSending() {

        // Clears the shared log before a new send run.
        SyncBaseModel.syncLog = null;

        if ((checkBoxCustomer.isChecked() ||
                checkBoxCustomerNew.isChecked() ||
                checkBoxOrders.isChecked() ||
                checkBoxQuotations.isChecked() ||
                checkBoxVisit.isChecked() ||
                checkBoxReceiptIncome.isChecked() ||
                checkBoxInvoices.isChecked() ||
                checkBoxReturns.isChecked() ||
                checkBoxAdvanceReceipts.isChecked() ||
                checkBoxDepositOfInvoices.isChecked() ||
                checkBoxBankDeposits.isChecked()) && hostsModel.existsHosts(this)) {

            // Each key is a table name and each value is its box's state, so unticked tables are
            // still listed with false; products, receivable invoices and return invoices are not
            // part of a send.
            HashMap<String, Boolean> syncMap = new HashMap<>();
            syncMap.put(CustomersModel.getTableCustomers(), checkBoxCustomer.isChecked());
            syncMap.put(CustomersNewModel.getTableCustomersNew(), checkBoxCustomerNew.isChecked());
            syncMap.put(OrdersHeaderModel.getTableOrdersHeader(), checkBoxOrders.isChecked());
            syncMap.put(QuotationsHeaderModel.getTableOrdersHeader(), checkBoxQuotations.isChecked());
            syncMap.put(ReceivablesHeaderModel.getTableReceivableHeader(), checkBoxReceiptIncome.isChecked());
            syncMap.put(VisitModel.getTableVisit(), checkBoxVisit.isChecked());
            syncMap.put(InvoiceHeaderModel.getTableInvoiceHeader(), checkBoxInvoices.isChecked());
            syncMap.put(ReturnNewModel.getTableReturnsNewHeader(), checkBoxReturns.isChecked());
            syncMap.put(AdvanceReceiptModel.getTableAdvanceReceipt(), checkBoxAdvanceReceipts.isChecked());
            syncMap.put(DepositOfInvoicesModel.getTableDepositOfInvoices(), checkBoxDepositOfInvoices.isChecked());
            syncMap.put(BankDepositModel.getTableBankDeposits(), checkBoxBankDeposits.isChecked());

            // Added on every send run with false; its meaning lies in the sync helper that reads
            // the map.
            syncMap.put("NOT_CANCELABLE", false);

            // The helper runs the upload from its constructor and gets this activity for UI access
            // and the host id as base address.
            new CustomerSendSync(SynchronizationForm.this, hostsController.getHostID(), syncMap);
        } else
            CreateDialog.MessageError(getActivity(), getString(R.string.app_name_large), getString(R.string.alert_dialog_sync_data_empty));
    }

    /**
     * Receive path step two, started only from ReceivingSettings. If no receive box is ticked or
     * no host is stored, it returns silently.
     */
    private void makeWebServicesRequestReceiving() {

        SyncBaseModel.syncLog = null;
        if (checkBoxCustomer.isChecked() ||
                checkBoxReceivablesInvoices.isChecked() ||
                checkBoxProducts.isChecked() ||
                checkBoxReturnInvoices.isChecked()) {

            if (hostsModel.existsHosts(this)) {

                HashMap<String, Boolean> syncMap = new HashMap<>();
                // Added with false on every receive run, alongside NOT_CANCELABLE; both are read
                // by the sync helper.
                syncMap.put("INSTANT", false);
                syncMap.put(CustomersModel.getTableCustomers(), checkBoxCustomer.isChecked());
                // One box can drive two tables: the customer box also covers customer seller
                // brands, and the product box also covers the discount classification table.
                syncMap.put(CustomersModel.getTableCustomerSellerBrands(), checkBoxCustomer.isChecked());
                syncMap.put(ProductsModel.getTableProducts(), checkBoxProducts.isChecked());
                syncMap.put(ProductsModel.getTableClassificationDiscount(), checkBoxProducts.isChecked());
                syncMap.put(ReceivableInvoicesModel.getTableReceivableInvoices(), checkBoxReceivablesInvoices.isChecked());
                syncMap.put(ReturnInvoiceProductModel.getTableReturnInvoiceProduct(), checkBoxReturnInvoices.isChecked());
                syncMap.put("NOT_CANCELABLE", false);

                new CustomerSync(SynchronizationForm.this, hostsController.getHostID(), syncMap);
            }
        }
    }

    /**
     * Applies showLog and then flips it. INVISIBLE keeps the log's space in the layout, unlike the
     * GONE used for the checkboxes.
     */
    private void showOrHideLog() {

        findViewById(R.id.textViewSyncLog).setVisibility(showLog ? View.VISIBLE : View.INVISIBLE);
        ((Button) findViewById(R.id.buttonLog)).setCompoundDrawablesWithIntrinsicBounds(showLog ? R.mipmap.ic_up_gray : R.mipmap.ic_down_gray, 0, 0, 0);
        ((Button) findViewById(R.id.buttonLog)).setText(getString(showLog ? R.string.hide_log : R.string.show_log));
        showLog = !showLog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sync, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Cached on each menu preparation so enableSync can disable the menu entry during a run.
        menuItemSync = menu.findItem(R.id.item_sync);
        return true;
    }

    /**
     * The menu offers the same sync as the button, plus a password-protected screen for
     * synchronized data and a database upload.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.item_send_data_synchronized:
                sendDataSynchronized();
                return true;

            case R.id.item_send_database:
                showingSendDatabaseDialog();
                return true;

            case R.id.item_sync:
                sync();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Configures the shared dialog before showing it, because Custom reads the icon, title and
     * button captions set by these calls.
     */
    private void sendDataSynchronized() {

        ADGAlertDialog.setIcon(7);
        ADGAlertDialog.setTitle(getString(R.string.app_name_large));
        ADGAlertDialog.setMessagePositiveButton(getString(R.string.button_access));
        ADGAlertDialog.setMessageNegativeButton(getString(R.string.button_cancel));
        // The first callback binds the password field once the layout is inflated; the second
        // checks it when the positive button is pressed.
        ADGAlertDialog.Custom(getActivity(), R.layout.form_setting_signin, this::linksObjectToAlertDialog, this::secureSettingLogin);
    }

    private void enableSync(boolean value) {

        if (menuItemSync != null)
            menuItemSync.setEnabled(value);

        if (syncBtn != null)
            syncBtn.setEnabled(value);
    }

    /**
     * Steps of a run: lock the controls, show a spinner, check the network, check the device
     * serial with the server, ask for confirmation, then call SyncData.
     */
    private void sync() {

        // Disabled first so a second tap cannot start another run while this one is being set up.
        enableSync(false);
        SDMTask.syncLog = null;
        CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(SynchronizationForm.this);
        customProgressBarSpinner.setMessage(getString(R.string.please_wait_message));
        customProgressBarSpinner.setCancelable(false);
        // Cancelling the spinner only closes it and re-enables the controls; a network check
        // already started continues.
        customProgressBarSpinner.setNegativeButton(() -> {
            enableSync(true);
            customProgressBarSpinner.dismiss();
        });
        customProgressBarSpinner.show();

        // Used both when the network is available and as the failure callback, so the controls are
        // unlocked in either case.
        Runnable runnableHideDialog = () -> {
            customProgressBarSpinner.dismiss();
            enableSync(true);
        };

        Connectivity.isNetworkAvailable(getActivity(), true, false, () -> {
            runnableHideDialog.run();
            // Both the device serial and the host's stored user serial must be non-empty after
            // trimming; otherwise the run stops after the spinner closes, with no message.
            if (!DeviceInfo.getImeiOrSerialString(getActivity()).trim().matches("")
                    && !hostsController.getUserSerial().trim().matches("")) {

                UserSerialApi.CheckSerial(getActivity(), DeviceInfo.getImeiOrSerialString(getActivity()).trim(),
                        hostsController.getUserSerial().trim(), () -> {
                            textViewSyncLog.setText("");
                            // Device info and the NCF sequence update are started before SyncData,
                            // and only after the user confirms.
                            CreateDialog.YesNo(getActivity(), getString(R.string.app_name_large), getString(R.string.alert_dialog_confirm_sync_data), () -> {
                                new DeviceInfoTask().sendDeviceInfo();
                                new UpdateNcfSequenceTask(new NCFSequenceModel(SynchronizationForm.this, deviceSetting), new HostsModel(SynchronizationForm.this)).Update();
                                SyncData();
                            });
                        }, null);
            }
        }, runnableHideDialog);
    }

    /**
     * Opened only after secureSettingLogin accepts the password.
     */
    private void openSendSynchronizedForm() {
        Intent intent = new Intent(getActivity(), SendSynchronizedForm.class);
        startActivity(intent);
    }

    /**
     * Reads the shared dialog's inflated view; if it is null, editTextPassword keeps whatever it
     * held before.
     */
    public void linksObjectToAlertDialog() {

        View viewObjectDialog = ADGAlertDialog.getViewObject();
        if (viewObjectDialog != null)
            editTextPassword = viewObjectDialog.findViewById(R.id.EditTextPassword);
    }

    /**
     * Blank input shows a prompt; otherwise the MD5 of the trimmed password is compared with the
     * stored settings password ignoring case, so upper- and lowercase hex digests both match.
     */
    protected void secureSettingLogin() {

        String _password = editTextPassword.getText().toString().trim();

        if (!ADGString.emptyOrNull(_password)) {

            // Convertir password a MD5.
            _password = ADGString.md5(_password).trim();

            if (settingsController.getPassword().equalsIgnoreCase(_password)) {
                openSendSynchronizedForm();
            } else {
                CreateDialog.MessageAlert(getActivity(), getString(R.string.app_name_large), getString(R.string.invalid_password));
            }
        } else
            CreateDialog.MessageAlert(getActivity(), getString(R.string.app_name_large), getString(R.string.specify_password));
    }

    //------------------------------------------------
    // Send Database
    //------------------------------------------------
    public void showingSendDatabaseDialog() {

        // Confirmation comes first, then the network check, and only then is the database sent,
        // with getExceptionSubject identifying the sender.
        CreateDialog.YesNo(this, getString(R.string.app_name_large), getString(R.string.dialog_confirm_message_send_database), () -> {

            Connectivity.isNetworkAvailable(getActivity(), true, () -> new DatabaseUtils(getActivity(), getExceptionSubject()).SendDatabase());
        });
    }

    /**
     * Returns the stored user name at index 0 and password at index 1, with "" for a missing key.
     */
    public String[] getSessionVars() {
        SharedPreferences sharedPreference = getSharedPreferences("MySharedPreference", 0);
        return new String[]{sharedPreference.getString("nameKey", ""), sharedPreference.getString("passwordKey", "")};
    }

    /**
     * Example: company "Central", seller code "07" and seller name "Route A" give "Central (07 -
     * Route A)"; if either the company or the seller was not found, the result is "".
     */
    public String getExceptionSubject() {
        return (company != null) && (sellerController != null) ? company.getCompanyName() + " (" + sellerController.getSellerCode() + " - " + sellerController.getSellerName() + ")" : "";
    }

    /**
     * Receive mode: send-only boxes are unticked, disabled and removed from the layout, then the
     * four receive boxes and the settings box are shown, ticked and enabled.
     */
    private void setReceiving() {
        checkBoxOrders.setChecked(false);
        checkBoxOrders.setEnabled(false);
        checkBoxQuotations.setChecked(false);
        checkBoxQuotations.setEnabled(false);
        checkBoxVisit.setChecked(false);
        checkBoxVisit.setEnabled(false);
        checkBoxInvoices.setChecked(false);
        checkBoxInvoices.setEnabled(false);
        checkBoxReturns.setChecked(false);
        checkBoxReturns.setEnabled(false);
        checkBoxAdvanceReceipts.setChecked(false);
        checkBoxAdvanceReceipts.setEnabled(false);
        checkBoxDepositOfInvoices.setChecked(false);
        checkBoxDepositOfInvoices.setEnabled(false);
        checkBoxReceiptIncome.setChecked(false);
        checkBoxReceiptIncome.setEnabled(false);
        checkBoxCustomerNew.setChecked(false);
        checkBoxCustomerNew.setEnabled(false);
        checkBoxBankDeposits.setChecked(false);
        checkBoxBankDeposits.setEnabled(false);

        // GONE rather than INVISIBLE, so hidden boxes take no space in the list.
        checkBoxOrders.setVisibility(View.GONE);
        checkBoxQuotations.setVisibility(View.GONE);
        checkBoxVisit.setVisibility(View.GONE);
        checkBoxInvoices.setVisibility(View.GONE);
        checkBoxReturns.setVisibility(View.GONE);
        checkBoxAdvanceReceipts.setVisibility(View.GONE);
        checkBoxDepositOfInvoices.setVisibility(View.GONE);
        checkBoxReceiptIncome.setVisibility(View.GONE);
        checkBoxCustomerNew.setVisibility(View.GONE);
        checkBoxBankDeposits.setVisibility(View.GONE);

        checkBoxProducts.setChecked(true);
        checkBoxProducts.setEnabled(true);
        checkBoxCustomer.setChecked(true);
        checkBoxCustomer.setEnabled(true);
        checkBoxReceivablesInvoices.setChecked(true);
        checkBoxReceivablesInvoices.setEnabled(true);
        checkBoxReturnInvoices.setChecked(true);
        checkBoxReturnInvoices.setEnabled(true);

        // The settings box is only made visible, never ticked or given the listener's checked
        // state; the settings download in syncSetting runs regardless of it.
        checkBoxSettings.setVisibility(View.VISIBLE);
        checkBoxProducts.setVisibility(View.VISIBLE);
        checkBoxCustomer.setVisibility(View.VISIBLE);
        checkBoxReceivablesInvoices.setVisibility(View.VISIBLE);
        checkBoxReturnInvoices.setVisibility(View.VISIBLE);
    }

    /**
     * Send mode: receive-only boxes are unticked, disabled and hidden, every send box is ticked
     * and enabled, and the user's forced flags are applied last.
     */
    private void setSending() {
        checkBoxProducts.setChecked(false);
        checkBoxProducts.setEnabled(false);
        checkBoxReceivablesInvoices.setChecked(false);
        checkBoxReceivablesInvoices.setEnabled(false);
        checkBoxReturnInvoices.setChecked(false);
        checkBoxReturnInvoices.setEnabled(false);

        checkBoxSettings.setVisibility(View.GONE);
        checkBoxProducts.setVisibility(View.GONE);
        checkBoxReceivablesInvoices.setVisibility(View.GONE);
        checkBoxReturnInvoices.setVisibility(View.GONE);

        // The customer box appears in both modes and is re-ticked here because setReceiving may
        // have left it unticked.
        checkBoxOrders.setChecked(true);
        checkBoxOrders.setEnabled(true);
        checkBoxQuotations.setChecked(true);
        checkBoxQuotations.setEnabled(true);
        checkBoxVisit.setChecked(true);
        checkBoxVisit.setEnabled(true);
        checkBoxReceiptIncome.setChecked(true);
        checkBoxReceiptIncome.setEnabled(true);
        checkBoxCustomer.setChecked(true);
        checkBoxCustomer.setEnabled(true);
        checkBoxCustomerNew.setChecked(true);
        checkBoxCustomerNew.setEnabled(true);
        checkBoxInvoices.setChecked(true);
        checkBoxInvoices.setEnabled(true);
        checkBoxReturns.setChecked(true);
        checkBoxReturns.setEnabled(true);
        checkBoxAdvanceReceipts.setChecked(true);
        checkBoxAdvanceReceipts.setEnabled(true);
        checkBoxDepositOfInvoices.setChecked(true);
        checkBoxDepositOfInvoices.setEnabled(true);
        checkBoxBankDeposits.setChecked(true);
        checkBoxBankDeposits.setEnabled(true);

        checkBoxOrders.setVisibility(View.VISIBLE);
        checkBoxQuotations.setVisibility(View.VISIBLE);
        checkBoxVisit.setVisibility(View.VISIBLE);
        checkBoxReceiptIncome.setVisibility(View.VISIBLE);
        checkBoxCustomer.setVisibility(View.VISIBLE);
        checkBoxCustomerNew.setVisibility(View.VISIBLE);
        checkBoxInvoices.setVisibility(View.VISIBLE);
        checkBoxReturns.setVisibility(View.VISIBLE);
        checkBoxAdvanceReceipts.setVisibility(View.VISIBLE);
        checkBoxDepositOfInvoices.setVisibility(View.VISIBLE);
        checkBoxBankDeposits.setVisibility(View.VISIBLE);

        // Must run after the loop of enables above, since it disables the boxes the user is
        // required to send; called earlier, those boxes would be enabled again.
        setEntity();
    }
}
