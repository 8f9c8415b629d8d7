/*
 * Runs the main menu screen. On creation it checks for device settings, a host record and a login
 * session, then builds a list of modules with a matching list of menu entries. It also fills a
 * spinner of companies; choosing another company rewrites the stored device settings with that
 * company's codes and the user's seller, cost center, warehouse and collector. That switch is
 * blocked by a three-way prompt while an order is in process. The list, the spinner and the
 * password dialog for the settings entry all share the _position and _previous_position fields,
 * and the exit item and the back button both go through one exit confirmation.
 */
package com.pelranix.sdmv2.sdm;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.MainMenuAdapter;
import com.pelranix.sdmv2.adgu.libs.ADGAlertDialog;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
import com.pelranix.sdmv2.adgu.libs.ADGSpinner;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.controllers.UsersCompaniesController;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.MainMenuItem;
import com.pelranix.sdmv2.models.system.UsersCompaniesModel;
import com.pelranix.sdmv2.repositories.DeviceSettingsRepository;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptListActivity;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositListActivity;
import com.pelranix.sdmv2.updates.company_serial.CompanySerialActivity;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesListActivity;
import com.pelranix.sdmv2.updates.maps.MapView;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.objectives.ObjectivesActivity;
import com.pelranix.sdmv2.updates.returns_new.ReturnsNewListActivity;
import com.pelranix.sdmv2.updates.update.UpdateActivity;
import com.pelranix.sdmv2.utils.apk_updates.CheckUpdates;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.gps.ADGGPSTracker;
import com.pelranix.sdmv2.views.forms.AboutForm;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.InvoiceList;
import com.pelranix.sdmv2.views.lists.OrdersList;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.pelranix.sdmv2.views.lists.ReceiptIncomeList;
import com.pelranix.sdmv2.views.lists.VisitList;
import com.pelranix.sdmv2.views.views.OrderInProcessViewDemo;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;

public class MainActivity extends SDMActivity {


    /**
     * Companies shown in the spinner, in spinner row order; filled by fillSpinner and indexed by
     * spinner position.
     */
    ArrayList<CompaniesController> companies;
    /**
     * Activity classes in the same order as the rows of the menu list, so a tapped row's position
     * picks the activity to open.
     */
    ArrayList<Class<?>> modules = new ArrayList<Class<?>>();
    /**
     * Password field of the settings sign-in dialog; assigned only by linksObjectToAlertDialog.
     */
    EditText editTextPassword;
    Spinner spinnerCompanies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first, because it may build the menu, send the user to login, or finish this
        // activity and open the company serial screen.
        checkSetting();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // The update check starts only when the launching intent carries "check_updates" with
            // the exact value "1"; any other value or a missing key skips it.
            if (extras.containsKey("check_updates") && extras.getString("check_updates") != null) {
                String check_updates = extras.getString("check_updates");
                if (check_updates != null && check_updates.matches("1")) {
                    // The callback passes extras as a list whose first array holds the keys and
                    // second the values, paired by index, here search_update=1.
                    CheckUpdates.checkInBackground(this, () -> {
                        String[] keys = {"search_update"};
                        String[] values = {String.valueOf(1)};
                        ArrayList<String[]> putExtras = new ArrayList<>();
                        putExtras.add(keys);
                        putExtras.add(values);
                        new ADGCloseAndStartActivity(this, false, UpdateActivity.class, R.string.app_name_large, putExtras);
                    });
                }
            }
        }


        //VALIDACIÓN DE BLOQUEO DE SINCRONIZACIÓN
        if (settingsController.getSync_lock() == 1) {
            // Both checks below depend only on their settings flag being exactly 1, and run after
            // the menu or login has been chosen.
            checkSyncLock();
        }

        if (settingsController.getControl_receipts_without_deposits() == 1) {
            checkReceiptsWithoutDeposits();
        }
    } //END onCreate


    private void checkSetting() {
        // A positive count means device settings are stored, so the session is checked directly.
        // Otherwise the session is closed first and the host record decides what happens next.
        if (deviceSetting.getDeviceSettingExists() > 0)
            checkIfExistsSession();
        else {
            closeSession();
            checkIfExistsHostSetting();
        }
    } //END checkSettings

    private void checkIfExistsHostSetting() {
        HostsModel hostModel = new HostsModel(this);
        host = new HostsController();
        host = hostModel.getHost();

        // A non-empty host ID allows the normal session check. With no host, this activity
        // finishes and the company serial screen opens instead.
        if (host.getHostID().length() > 0)
            checkIfExistsSession();
        else {
            finish();
            Intent i = new Intent(getApplicationContext(), CompanySerialActivity.class);
            startActivity(i);
        }
    }//END checkIfExistsHostSetting


    private void checkIfExistsSession() {

        // When checkLoginStatus returns false the main layout and menu are built here; when it
        // returns true the login window is opened instead.
        if (!checkLoginStatus()) {
            setContentView(R.layout.activity_main);
            Toolbar toolbar = findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);

            // With no module list loaded, every module is shown; otherwise only the modules that
            // Repository.showModule allows are shown.
            if (Repository._Modules == null || Repository._Modules.isEmpty())
                allOptionsMenu();
            else
                userOptionsMenu();

        } else
            goToLoginWindow();

    }//END checkIfExistsSession


    /**
     * Only acts when the settings require active GPS (flag 1). If the tracker reports that no
     * location can be obtained, it shows the GPS settings alert.
     */
    protected void checkSettingLocation() {
        if (settingsController.getRequiredActiveGPS() == 1) {
            //Verificación de localización
            ADGGPSTracker gps = new ADGGPSTracker(this);

            // check if GPS enabled
            if (!gps.canGetLocation())
                gps.showSettingsAlert();
        }
    }

    /**
     * Builds the menu from the permitted modules. Each block adds its activity class to modules
     * and its entry to items together, so the two lists stay index-aligned for the click listener.
     * Example: if only orders and sync are allowed, the lists hold orders, sync and info, and
     * tapping row 1 opens SynchronizationForm. Info (AboutForm) is always appended last.
     */
    private void userOptionsMenu() {
        //VALIDACIÓN DE LOCALIZACIÓN
        checkSettingLocation();

        //OPTIONS MENU
        //>> Variables
        modules.clear();
        ArrayList<MainMenuItem> items = new ArrayList<>();

        //ORDERS
        if (Repository.showModule(Modules.getOrders_module_code())) {
            modules.add(OrdersList.class);
            items.add(new MainMenuItem(getString(R.string.option_orders), getString(R.string.option_orders_details), R.drawable.ic_cart_circle));

        }
        //CUSTOMERS
        if (Repository.showModule(Modules.getCustomers_module_code())) {
            modules.add(CustomersList.class);
            items.add(new MainMenuItem(getString(R.string.option_customers), getString(R.string.option_customers_details), R.drawable.ic_customer_circle_128));

        }

        //PRODUCTS
        if (Repository.showModule(Modules.getProducts_module_code())) {
            modules.add(ProductsList.class);
            items.add(new MainMenuItem(getString(R.string.option_products), getString(R.string.option_products_details), R.drawable.ic_products_circle));

        }
        //RECEIVABLE
        if (Repository.showModule(Modules.getReceivables_module_code())) {
            modules.add(ReceiptIncomeList.class);
            items.add(new MainMenuItem(getString(R.string.option_receivable), getString(R.string.option_receivable_details), R.drawable.ic_money_circle_128));

        }

        //BILLING
        if (Repository.showModule(Modules.getInvoicing_module_code())) {
            modules.add(InvoiceList.class);
            items.add(new MainMenuItem(getString(R.string.option_billing), getString(R.string.option_billing_details), R.drawable.ic_cashier_circle_128));

        }

        //RETURNS
        if (Repository.showModule(Modules.getReturns_module_code())) {
            modules.add(ReturnsNewListActivity.class);
            items.add(new MainMenuItem(getString(R.string.option_returns), getString(R.string.option_returns_details), R.drawable.ic_returns));

        }

        //ADVANCE RECEIPTS
        if (Repository.showModule(Modules.getAdvance_receipts_module_code())) {
            modules.add(AdvanceReceiptListActivity.class);
            items.add(new MainMenuItem(getString(R.string.option_advance_receipts), getString(R.string.option_advance_receipts_details), R.drawable.advance_receipt_128));

        }

        //VISITS
        if (Repository.showModule(Modules.getVisits_module_code())) {
            modules.add(VisitList.class);
            items.add(new MainMenuItem(getString(R.string.option_visit), getString(R.string.option_visit_details), R.drawable.ic_visit_circle_128));

        }

        //BANK DEPOSIT
        if (Repository.showModule(Modules.getBank_deposit_module_code())) {
            modules.add(BankDepositListActivity.class);
            items.add(new MainMenuItem(getString(R.string.option_bank_deposit), getString(R.string.option_bank_deposit_details), R.drawable.img_bank_deposit));

        }

        //DEPOSIT OF INVOICES
        if (Repository.showModule(Modules.getDeposit_of_invoices_module_code())) {
            modules.add(DepositOfInvoicesListActivity.class);
            items.add(new MainMenuItem(getString(R.string.option_deposit_of_invoices), getString(R.string.option_deposit_of_invoices_details), R.drawable.img_deposit_of_invoices));

        }

        //MAPS
        if (Repository.showModule(Modules.getMaps_module_code())) {
            modules.add(MapView.class);
            items.add(new MainMenuItem(getString(R.string.option_maps), getString(R.string.option_maps_details), R.drawable.ic_map_circle_128));

        }

        //SYNC
        if (Repository.showModule(Modules.getSync_module_code())) {
            modules.add(SynchronizationForm.class);
            items.add(new MainMenuItem(getString(R.string.option_sync), getString(R.string.option_sync_details), R.drawable.ic_sync_circle_128));

        }

        //REPORTS
        if (Repository.showModule(Modules.getReports_module_code())) {
            modules.add(DashboardReports.class);
            items.add(new MainMenuItem(getString(R.string.option_reports), getString(R.string.option_reports_details), R.drawable.ic_reports_circle_128));

        }

        //OBJECTIVES
        if (Repository.showModule(Modules.getObjectives_module_code())) {
            modules.add(ObjectivesActivity.class);
            items.add(new MainMenuItem(getString(R.string.option_objectives), getString(R.string.option_objectives_details), R.drawable.ic_objectives_circle_128));

        }


        //CTRL
        if (Repository.showModule(Modules.getSettings_module_code())) {
            modules.add(DashboardSettings.class);
            items.add(new MainMenuItem(getString(R.string.option_control), getString(R.string.option_control_main_details), R.drawable.ic_settings_circle_128));

        }

        //INFO
        modules.add(AboutForm.class);
        items.add(new MainMenuItem(getString(R.string.option_info), getString(R.string.option_info_details), R.drawable.ic_info_circle_128));

        //Set List View
        setListView(new MainMenuAdapter(getApplicationContext(), items));

    }//END options menu


    /**
     * Builds the full menu of 16 entries. The classes are added first and the entries second, so
     * the two blocks must keep the same order to stay aligned by position.
     */
    private void allOptionsMenu() {
        //VALIDACIÓN DE LOCALIZACIÓN
        checkSettingLocation();

        //OPTIONS MENU
        //>> Variables
        modules.clear();
        ArrayList<MainMenuItem> items = new ArrayList<>();
        //Se agregan las clases de los módulos
        modules.add(OrdersList.class);
        modules.add(CustomersList.class);
        modules.add(ProductsList.class);
        modules.add(ReceiptIncomeList.class);
        modules.add(InvoiceList.class);
        modules.add(ReturnsNewListActivity.class);
        modules.add(AdvanceReceiptListActivity.class);
        modules.add(VisitList.class);
        modules.add(BankDepositListActivity.class);
        modules.add(DepositOfInvoicesListActivity.class);
        modules.add(MapView.class);
        modules.add(SynchronizationForm.class);
        modules.add(DashboardReports.class);
        modules.add(ObjectivesActivity.class);
        modules.add(DashboardSettings.class);
        modules.add(AboutForm.class);

        //Se añaden las opciones para el menú
        items.add(new MainMenuItem(getString(R.string.option_orders), getString(R.string.option_orders_details), R.drawable.ic_cart_circle));
        items.add(new MainMenuItem(getString(R.string.option_customers), getString(R.string.option_customers_details), R.drawable.ic_customer_circle_128));
        items.add(new MainMenuItem(getString(R.string.option_products), getString(R.string.option_products_details), R.drawable.ic_products_circle));
        items.add(new MainMenuItem(getString(R.string.option_receivable), getString(R.string.option_receivable_details), R.drawable.ic_money_circle_128));
        items.add(new MainMenuItem(getString(R.string.option_billing), getString(R.string.option_billing_details), R.drawable.ic_cashier_circle_128));
        items.add(new MainMenuItem(getString(R.string.option_returns), getString(R.string.option_returns_details), R.drawable.ic_returns));
        items.add(new MainMenuItem(getString(R.string.option_advance_receipts), getString(R.string.option_advance_receipts_details), R.drawable.advance_receipt_128));
        items.add(new MainMenuItem(getString(R.string.option_visit), getString(R.string.option_visit_details), R.drawable.ic_visit_circle_128));
        items.add(new MainMenuItem(getString(R.string.option_bank_deposit), getString(R.string.option_bank_deposit_details), R.drawable.img_bank_deposit));
        items.add(new MainMenuItem(getString(R.string.option_deposit_of_invoices), getString(R.string.option_deposit_of_invoices_details), R.drawable.img_deposit_of_invoices));
        items.add(new MainMenuItem(getString(R.string.option_maps), getString(R.string.option_maps_details), R.drawable.ic_map_circle_128));
        items.add(new MainMenuItem(getString(R.string.option_sync), getString(R.string.option_sync_details), R.drawable.ic_sync_circle_128));
        items.add(new MainMenuItem(getString(R.string.option_reports), getString(R.string.option_reports_details), R.drawable.ic_reports_circle_128));
        items.add(new MainMenuItem(getString(R.string.option_objectives), getString(R.string.option_objectives_details), R.drawable.ic_objectives_circle_128));
        items.add(new MainMenuItem(getString(R.string.option_control), getString(R.string.option_control_main_details), R.drawable.ic_settings_circle_128));
        items.add(new MainMenuItem(getString(R.string.option_info), getString(R.string.option_info_details), R.drawable.ic_info_circle_128));
        //Set List View
        setListView(new MainMenuAdapter(getApplicationContext(), items));

    }//END all options menu

    /**
     * Attaches the menu adapter, wires the company spinner and the list click handler. The spinner
     * listener is installed before fillSpinner, and its callback reads the companies list that
     * fillSpinner assigns.
     */
    private void setListView(MainMenuAdapter mainMenuAdapter) {
        //**************
        //Set List View
        ListView listView = findViewById(R.id.listViewOptions);
        listView.setAdapter(mainMenuAdapter);

        //Spinner
        spinnerCompanies = findViewById(R.id.spinnerCompanies);
        spinnerCompanies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                changeDeviceSetting(companies.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Loads the companies and preselects the stored company, setting _position and
        // _previous_position to that row.
        fillSpinner();

        //Set Listener to View Items
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped row is kept in the shared _position field because openNewActivity reads
            // it later, possibly only after the password dialog is confirmed.
            _position = position;
            // The settings entry is protected. It opens a sign-in dialog instead of starting the
            // activity, and only a correct password leads to openNewActivity.
            if (modules.get(_position).equals(DashboardSettings.class)) {
                ADGAlertDialog.setIcon(7);
                ADGAlertDialog.setTitle(getString(R.string.app_name_large));
                ADGAlertDialog.setMessagePositiveButton(getString(R.string.button_access));
                ADGAlertDialog.setMessageNegativeButton(getString(R.string.button_cancel));

                // The static setters above configure this dialog and must run before Custom.
                // secureSettingLogin reads editTextPassword, which is set only by
                // linksObjectToAlertDialog, so it depends on that callback having run first.
                ADGAlertDialog.Custom(this, R.layout.form_setting_signin, this::linksObjectToAlertDialog, this::secureSettingLogin);
            } else
                openNewActivity();

        });//END list view listener

    }//END set list View

    /**
     * Binds editTextPassword to the dialog's inflated view. If the dialog has no view yet, the
     * field keeps its earlier value.
     */
    public void linksObjectToAlertDialog() {
        View viewObjectDialog = ADGAlertDialog.getViewObject();
        if (viewObjectDialog != null)
            editTextPassword = viewObjectDialog.findViewById(R.id.EditTextPassword);
    }

    /**
     * Opens the class at the current _position in modules. The spinner code also writes _position,
     * so this relies on the list click having set it just before.
     */
    protected void openNewActivity() {
        new ADGCloseAndStartActivity(this, false, modules.get(_position), R.string.app_name_large);
    }

    /**
     * An empty or null entry shows the "specify password" message. Otherwise the trimmed input is
     * MD5-hashed through ADGString and compared, ignoring case, with the password stored in the
     * settings; a match opens the selected module and a mismatch shows the "invalid password"
     * message.
     */
    protected void secureSettingLogin() {
        String _password = editTextPassword.getText().toString().trim();
        String _message;

        if (!ADGString.emptyOrNull(_password)) {
            _password = ADGString.md5(_password).trim();
            if (settingsController.getPassword().equalsIgnoreCase(_password))
                openNewActivity();
            else {
                _message = getString(R.string.invalid_password);
                CreateDialog.MessageAlert(this, getString(R.string.app_name_large), _message);
            }
        } else {
            _message = getString(R.string.specify_password);
            CreateDialog.MessageAlert(this, getString(R.string.app_name_large), _message);
        }

    }//END secureSettingLogin

    /**
     * Called with the company of the selected spinner row. If it is the company already stored,
     * only _previous_position is updated.
     */
    protected void changeDeviceSetting(CompaniesController companiesController) {
        _position = spinnerCompanies.getSelectedItemPosition();
        // The company ID is compared with the stored company code through String.matches.
        if (!companiesController.getCompanyID().matches(deviceSetting.getDeviceSettingCompanyCode())) {

            // An order in process blocks the switch. The prompt is shown only when the row really
            // changed, so re-selecting the previous row below does not prompt again.
            if (OrdersRepository.existsOrderInProcess(false)) {
                if (_previous_position != _position) {

                    CreateDialog.YesNoNeutral(this, getString(R.string.app_name_large),
                            getString(R.string.alert_order_exists),
                            () -> {
                                //YES
                                spinnerCompanies.setSelection(_previous_position);
                                // Yes: the spinner goes back to the previous company and the
                                // in-process order screen opens. Re-selecting the previous row
                                // fires onItemSelected again; that company matches the stored
                                // code, so the nested call only resets _previous_position.
                                _position = _previous_position;
                                new ADGCloseAndStartActivity(MainActivity.this, false, OrderInProcessViewDemo.class, R.string.app_name_large);
                            },
                            () -> {
                                //NEUTRAL
                                //Se crea instancia del modelo de pedidos
                                OrdersHeaderModel orderHeader = new OrdersHeaderModel(MainActivity.this, deviceSetting);

                                // Neutral: the temporary order headers are deleted. Only if at
                                // least one was deleted is a toast shown and the switch retried
                                // for the row at _position; if none was deleted, the spinner stays
                                // on the new row and the stored company is unchanged.
                                if (orderHeader.deleteOrdersHeaderTemporary() > 0) {
                                    FancyToast.makeText(MainActivity.this, getString(R.string.toast_success_remove_order), FancyToast.LENGTH_LONG,
                                            FancyToast.SUCCESS, false).show();
                                    changeDeviceSetting(companies.get(_position));
                                }
                            },
                            () -> {
                                //NO
                                spinnerCompanies.setSelection(_previous_position);
                                // No: the spinner and _position return to the previous row, and
                                // the stored company is kept.
                                _position = _previous_position;
                            });
                }
            } else {

                // From here the switch is accepted, and this row becomes the one to return to if a
                // later switch is refused.
                _previous_position = _position;
                //Se actualiza la información de la compañía seleccionada
                deviceSetting.setDeviceSettingCompanyCode(companiesController.getCompanyID());
                deviceSetting.setDeviceSettingCompanyCatalogCode(companiesController.getCompanyCatalogID());
                deviceSetting.setDeviceSettingCompanyCxc(companiesController.getCompanyCxc());

                //Se obtiene el vendedor para la sesión seleccionada
                String[] _session = getSessionVars();
                UsersCompaniesModel usersCompaniesModel = new UsersCompaniesModel(MainActivity.this);
                UsersCompaniesController usersCompanies = usersCompaniesModel.getUsersCompanies(companiesController.getCompanyID(), _session[0]);
                deviceSetting.setDeviceSettingSellerCode(usersCompanies.getSellerCode());
                deviceSetting.setDeviceSettingCostCenterCode(usersCompanies.getCostCenterCode());
                deviceSetting.setDeviceSettingWarehouseCode(usersCompanies.getWarehouseCode());
                deviceSetting.setDeviceSettingCollectorCode(usersCompanies.getCollectorCode());

                //Se guarda la configuración del dispositivo
                DeviceSettingsRepository.setSettingsDevice(deviceSetting);
                //Se recarga la información de las configuraciones
                getSettings();

                //VALIDACIÓN DE LOCALIZACIÓN
                checkSettingLocation();
            }

        } else
            _previous_position = _position;
    }

    /**
     * Gets the companies for the current session, turns them into spinner lists and selects the
     * stored company's row. ADGSpinner.position is read right after filling, and both positions
     * are set equal so the first selection is not treated as a change.
     */
    private void fillSpinner() {
        //Llena un Spinner con todas las empresas
        String[] _session_vars = getSessionVars();
        CompaniesModel companiesModel = new CompaniesModel(this);
        companies = companiesModel.getAllCompanies(_session_vars);
        final ArrayList<ArrayList<String>> listsCompanies = companiesModel.getAllCompaniesLists(companies);

        ADGSpinner.FillAndSelectedSpinner(this, spinnerCompanies, listsCompanies, deviceSetting.getDeviceSettingCompanyCode());
        _position = ADGSpinner.position;
        _previous_position = _position;

    }//END fillSpinner

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }//END OptionsMenu

    /**
     * Opens a calculator or asks to exit; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.item_calculator:
                new ADGCalculator(this);
                return true;
            case R.id.item_exit_app:
                closeApplication();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only on "yes" is the session closed, the activity finished and the process ended with
     * System.exit(0). Dismissing the dialog leaves the app as it is.
     */
    private void closeApplication() {
        CreateDialog.YesNo(this, getString(R.string.app_name_large),
                getString(R.string.exit_app_alert_dialog_message),
                () -> {
                    //YES
                    closeSession();
                    finish();
                    System.exit(0);
                }, R.mipmap.ic_exit_app);
    }

    /**
     * The back button does not simply leave this screen; it asks the same exit question as the
     * menu item.
     */
    @Override
    public void onBackPressed() {
        closeApplication();
    }//END onBackPressed

    @Override
    public void onResume() {
        super.onResume();
    }
}//END
