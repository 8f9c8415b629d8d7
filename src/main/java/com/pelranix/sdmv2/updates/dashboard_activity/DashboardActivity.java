/*
 * Runs the app's main dashboard: a startup chain checks device settings, host registration and
 * login, then shows paged summaries for a date range, a navigation drawer that launches other
 * screens, and a company selector that rewrites the device settings. onCreate wires the toolbar,
 * floating buttons, pager and drawer, then calls checkSetting, which leads through
 * checkIfExistsSession to userOptionsMenu or setData; setData loads today's data and fills the
 * company spinner. The range and its caption are kept in fields, and viewpagerPosition lets
 * executeAllTask rebuild the pager and reopen the page the user was on. Menu and drawer entries
 * are hidden when Repository.showModule reports their module off, and back closes the drawer
 * before asking to exit.
 */
package com.pelranix.sdmv2.updates.dashboard_activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
import com.pelranix.sdmv2.adgu.libs.ADGSpinner;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.controllers.UsersCompaniesController;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.UsersCompaniesModel;
import com.pelranix.sdmv2.repositories.DeviceSettingsRepository;
import com.pelranix.sdmv2.repositories.InvoiceRepository;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.repositories.QuotationsRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.sdm.DashboardReports;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptListActivity;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositListActivity;
import com.pelranix.sdmv2.updates.company_serial.CompanySerialActivity;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesListActivity;
import com.pelranix.sdmv2.updates.maps.MapClusterActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.new_customers.NewCustomerListActivity;
import com.pelranix.sdmv2.updates.objectives.ObjectivesActivity;
import com.pelranix.sdmv2.updates.returns_new.ReturnsNewListActivity;
import com.pelranix.sdmv2.updates.routes.RouteActivity;
import com.pelranix.sdmv2.updates.sync.InstantSyncActivity;
import com.pelranix.sdmv2.updates.update.UpdateActivity;
import com.pelranix.sdmv2.utils.apk_updates.CheckUpdates;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.gps.ADGGPSTracker;
import com.pelranix.sdmv2.utils.secure_login.SecureSettingsLogin;
import com.pelranix.sdmv2.views.forms.AboutForm;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.InvoiceList;
import com.pelranix.sdmv2.views.lists.OrdersList;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.pelranix.sdmv2.views.lists.QuotationsList;
import com.pelranix.sdmv2.views.lists.ReceiptIncomeList;
import com.pelranix.sdmv2.views.lists.VisitList;
import com.pelranix.sdmv2.views.views.OrderInProcessViewDemo;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

/**
 * Serves as both the drawer's item listener and the click listener for the floating date buttons,
 * so both dispatch by id in onNavigationItemSelected and onClick. Fields such as
 * settingsController, deviceSetting, sellerController, host, _position and _previous_position are
 * not declared here and come from SDMActivity.
 */
public class DashboardActivity extends SDMActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Holds this instance so lambdas and dialogs can reach it through getActivity.
     */
    Activity activity;
    /**
     * Current summary range and its caption; executeAllTask overwrites all three, while the range
     * picker sets fromDate early and toDate only after its second dialog.
     */
    String dateFilter, fromDate, toDate;
    FloatingActionMenu floating_menu;
    ViewPager viewPager;
    CircleIndicator indicator;
    /**
     * Index of the last page the user selected, starting at 0; it survives adapter swaps so a new
     * date range reopens the same page.
     */
    int viewpagerPosition;
    DrawerLayout drawer;
    NavigationView navigationView;
    /**
     * Companies in the same order as the spinner rows built from them in fillSpinner, so a spinner
     * position indexes straight into this list.
     */
    ArrayList<CompaniesController> companies;
    Spinner companySpinner;

    /**
     * Replaces the default back behaviour: back first closes an open drawer, otherwise asks
     * whether to leave the app.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Registered with this activity as lifecycle owner, so the callback is only active while
        // the activity is started and is removed when it is destroyed.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //FAB
        FloatingActionButton fabCalculator = findViewById(R.id.fabCalculator);
        FloatingActionButton fabCustomDate = findViewById(R.id.fabCustomDate);
        FloatingActionButton fabFromDate = findViewById(R.id.fabFromDate);
        FloatingActionButton fabMonth = findViewById(R.id.fabMonth);
        FloatingActionButton fabWeek = findViewById(R.id.fabWeek);
        FloatingActionButton fabToday = findViewById(R.id.fabToday);
        fabCalculator.setOnClickListener(this);
        fabCustomDate.setOnClickListener(this);
        fabFromDate.setOnClickListener(this);
        fabMonth.setOnClickListener(this);
        fabWeek.setOnClickListener(this);
        fabToday.setOnClickListener(this);
        floating_menu = findViewById(R.id.floating_menu);

        //viewpage
        viewPager = findViewById(R.id.viewpager);
        indicator = findViewById(R.id.indicator);

        // Only two of the three callbacks do work: selection updates viewpagerPosition and scroll
        // state drives toggleRefreshing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                viewpagerPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager.SCROLL_STATE_IDLE, so true is passed once a swipe has
                // settled and false while dragging or settling.
                toggleRefreshing(state == 0);
            }
        });

        drawer = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation button; syncState after adding the listener
        // makes the icon match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each menu icon's own colours instead of tinting them all alike.
        navigationView.setItemIconTintList(null);

        activity = this;

        // Runs the startup chain: device settings, host registration, login, module-based menu
        // hiding, then the first data load. That chain may call finish and start another screen,
        // yet the setting checks below still run in this same onCreate.
        checkSetting();

        // With periodic reporting set to 1, an update check runs in the background; its callback
        // opens UpdateActivity with search_update set to 1, the extras built as a keys array and a
        // values array paired by index.
        if (settingsController.getSend_information_periodically() == 1) {
            CheckUpdates.checkInBackground(this, () -> {
                String[] keys = {"search_update"};
                String[] values = {String.valueOf(1)};
                ArrayList<String[]> putExtras = new ArrayList<>();
                putExtras.add(keys);
                putExtras.add(values);
                new ADGCloseAndStartActivity(this, false, UpdateActivity.class, R.string.app_name_large, putExtras);
            });
        }

        // Each of these three guards reads its own setting and runs the matching inherited check
        // only when the value is exactly 1.
        if (settingsController.getSync_lock() == 1) {
            checkSyncLock();
        }

        if (settingsController.getControl_receipts_without_deposits() == 1) {
            checkReceiptsWithoutDeposits();
        }

        if (settingsController.getNot_allow_waiting_order() == 1) {
            checkWaitingOrders();
        }

    }

    /**
     * Returns the instance saved in onCreate; it is null if called before onCreate assigns it.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * With the drawer open this only closes it; with it closed the exit confirmation is shown.
     */
    public void closeWindow() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            closeApplication();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    /**
     * Hides toolbar shortcuts for orders, quotations, invoicing and sync when their module is off.
     * This method only hides items and never makes them visible again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem order_process = menu.findItem(R.id.item_order_process);
        MenuItem quotation_process = menu.findItem(R.id.item_quotation_process);
        MenuItem invoice_process = menu.findItem(R.id.item_invoice_process);
        MenuItem sync_process = menu.findItem(R.id.item_sync);

        if (!Repository.showModule(Modules.getOrders_module_code())) {
            order_process.setVisible(false);
        }

        if (!Repository.showModule(Modules.getQuotation_module_code())) {
            quotation_process.setVisible(false);
        }

        if (!Repository.showModule(Modules.getInvoicing_module_code())) {
            invoice_process.setVisible(false);
        }

        if (!Repository.showModule(Modules.getSync_module_code())) {
            sync_process.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id returns true to consume the tap; any other id is passed to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.item_invoice_process:
                InvoiceRepository.goToInvoiceInProcess();
                return true;
            case R.id.item_order_process:
                OrdersRepository.goToOrderInProcess();
                return true;
            case R.id.item_quotation_process:
                QuotationsRepository.goToOrderInProcess();
                return true;
            case R.id.item_sync:
                sync();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Setting instant_sync 0 opens the full synchronization form directly; any other value asks
     * for confirmation first and then opens the instant sync screen.
     */
    private void sync() {

        if (settingsController.getInstant_sync() == 0) {
            new ADGCloseAndStartActivity(getActivity(), false, SynchronizationForm.class, R.string.app_name_large);
        } else {
            CreateDialog.YesNo(getActivity(), "Sincronizar", "¿Desea sincronizar los datos?", () -> {
                new ADGCloseAndStartActivity(getActivity(), false, InstantSyncActivity.class, R.string.app_name_large);
            }, R.drawable.ic_cloud_sync);
        }
    }

    /**
     * Every drawer entry either opens a screen through ADGCloseAndStartActivity or runs a local
     * helper. The method returns true for all ids, including unlisted ones, which tells
     * NavigationView to show the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_advance_receipts:
                new ADGCloseAndStartActivity(this, false, AdvanceReceiptListActivity.class, R.string.app_name_large);
                return true;
            case R.id.nav_bank_deposits:
                new ADGCloseAndStartActivity(this, false, BankDepositListActivity.class, R.string.app_name_large);
                return true;
            case R.id.nav_customers:
                new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large);
                return true;
            case R.id.nav_customers_new:
                new ADGCloseAndStartActivity(this, false, NewCustomerListActivity.class, R.string.app_name_large);
                return true;
            case R.id.nav_cxc:
                new ADGCloseAndStartActivity(this, false, ReceiptIncomeList.class, R.string.app_name_large);
                return true;
            case R.id.nav_deposit_of_invoices:
                new ADGCloseAndStartActivity(this, false, DepositOfInvoicesListActivity.class, R.string.app_name_large);
                return true;
            case R.id.nav_exit:
                closeApplication();
                return true;
            case R.id.nav_info:
                new ADGCloseAndStartActivity(this, false, AboutForm.class, R.string.app_name_large);
                return true;
            case R.id.nav_invoices:
                new ADGCloseAndStartActivity(this, false, InvoiceList.class, R.string.app_name_large);
                return true;
            case R.id.nav_map:
                new ADGCloseAndStartActivity(this, false, MapClusterActivity.class, R.string.app_name_large);
                return true;
            case R.id.nav_objectives:
                new ADGCloseAndStartActivity(this, false, ObjectivesActivity.class, R.string.app_name_large);
                return true;
            case R.id.nav_orders:
                new ADGCloseAndStartActivity(this, false, OrdersList.class, R.string.app_name_large);
                return true;
            case R.id.nav_products:
                goToProductsActivity();
                return true;
            case R.id.nav_quotations:
                new ADGCloseAndStartActivity(this, false, QuotationsList.class, R.string.app_name_large);
                return true;
            case R.id.nav_reports:
                new ADGCloseAndStartActivity(this, false, DashboardReports.class, R.string.app_name_large);
                return true;
            case R.id.nav_returns:
                new ADGCloseAndStartActivity(this, false, ReturnsNewListActivity.class, R.string.app_name_large);
                return true;
            case R.id.nav_route:
                new ADGCloseAndStartActivity(this, false, RouteActivity.class, R.string.app_name_large);
                return true;
            case R.id.nav_settings:
                SecureSettings();
                return true;
            case R.id.nav_sync:
                sync();
                return true;
            case R.id.nav_update:
                new ADGCloseAndStartActivity(this, false, UpdateActivity.class, R.string.app_name_large);
                return true;
            case R.id.nav_visits:
                new ADGCloseAndStartActivity(this, false, VisitList.class, R.string.app_name_large);
                return true;
        }
        return true;
    }

    /**
     * Chooses the products list's extras by which document is being built, and an order in process
     * wins over an invoice in process. With an order the extras are order=1 and transaction=1;
     * with only an invoice they are order=0 and transaction=2; with neither, no extras are passed.
     */
    private void goToProductsActivity() {
        if (OrdersRepository.existsOrderInProcess(false)) {
            String[] keys = {"order", "transaction"};
            String[] values = {String.valueOf(1), String.valueOf(1)};
            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keys);
            putExtras.add(values);
            new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, putExtras);
        } else if (InvoiceRepository.existsInvoiceInProcess(false)) {
            String[] keys = {"order", "transaction"};
            String[] values = {String.valueOf(0), String.valueOf(2)};
            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keys);
            putExtras.add(values);
            new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, putExtras);
        } else {
            new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large);
        }
    }

    /**
     * Closes the drawer before starting the password-protected settings login, which receives the
     * stored settings password.
     */
    private void SecureSettings() {
        closeDrawer();
        SecureSettingsLogin secureSettingsLogin = new SecureSettingsLogin(this, settingsController.getPassword());
    }

    /**
     * On confirmation the session is closed, this activity finished, and System.exit(0) ends the
     * whole process rather than just this screen.
     */
    private void closeApplication() {
        CreateDialog.YesNo(
                getActivity(),
                getString(R.string.app_name_large),
                getString(R.string.exit_app_alert_dialog_message),
                () -> {
                    closeSession();
                    finish();
                    System.exit(0);
                },
                R.mipmap.ic_exit_app
        );
    }

    /**
     * A stored device setting count above 0 goes straight to the session check; otherwise the
     * session is closed and host registration decides whether to continue.
     */
    private void checkSetting() {
        if (deviceSetting.getDeviceSettingExists() > 0) {
            checkIfExistsSession();
        } else {
            closeSession();
            checkIfExistsHostSetting();
        }
    }

    private void checkIfExistsHostSetting() {
        host = new HostsController();
        // The host record loaded by HostsModel replaces the controller created on the line above.
        host = new HostsModel(this).getHost();

        // A non-empty host ID sends startup on to the session check; an empty ID finishes this
        // screen and opens the company serial screen instead.
        if (!host.getHostID().isEmpty()) {
            checkIfExistsSession();
        } else {
            finish();
            Intent intent = new Intent(getApplicationContext(), CompanySerialActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The dashboard continues only when checkLoginStatus returns false; true sends the user to the
     * login window. When no module list is loaded, menu hiding is skipped and every drawer entry
     * stays visible.
     */
    private void checkIfExistsSession() {
        if (!checkLoginStatus()) {
            checkSettingLocation();

            if (Repository._Modules != null && !Repository._Modules.isEmpty()) {
                userOptionsMenu();
            } else {
                setData();
            }

        } else {
            goToLoginWindow();
        }
    }

    /**
     * Acts only when settings require active GPS (value 1): if the tracker reports that no
     * location can be obtained, it shows the alert leading to location settings. It runs at
     * startup and again after a company switch, whose settings may differ.
     */
    protected void checkSettingLocation() {
        if (settingsController.getRequiredActiveGPS() == 1) {

            ADGGPSTracker gps = new ADGGPSTracker(this);

            if (!gps.canGetLocation()) {
                gps.showSettingsAlert();
            }

        }
    }

    /**
     * Hides each drawer entry whose module is off, then loads the data. The customers module gates
     * both the customer list and the new customers entry, and the maps module gates both map and
     * route. Info, update and exit are not checked here and stay visible.
     */
    private void userOptionsMenu() {
        if (!Repository.showModule(Modules.getOrders_module_code())) {
            navigationView.getMenu().findItem(R.id.nav_orders).setVisible(false);
        }

        if (!Repository.showModule(Modules.getQuotation_module_code())) {
            navigationView.getMenu().findItem(R.id.nav_quotations).setVisible(false);
        }

        if (!Repository.showModule(Modules.getCustomers_module_code())) {
            navigationView.getMenu().findItem(R.id.nav_customers).setVisible(false);
        }

        if (!Repository.showModule(Modules.getCustomers_module_code())) {
            navigationView.getMenu().findItem(R.id.nav_customers_new).setVisible(false);
        }

        if (!Repository.showModule(Modules.getProducts_module_code())) {
            navigationView.getMenu().findItem(R.id.nav_products).setVisible(false);
        }

        if (!Repository.showModule(Modules.getReceivables_module_code())) {
            navigationView.getMenu().findItem(R.id.nav_cxc).setVisible(false);
        }

        if (!Repository.showModule(Modules.getInvoicing_module_code())) {
            navigationView.getMenu().findItem(R.id.nav_invoices).setVisible(false);
        }

        if (!Repository.showModule(Modules.getReturns_module_code())) {
            navigationView.getMenu().findItem(R.id.nav_returns).setVisible(false);
        }

        if (!Repository.showModule(Modules.getAdvance_receipts_module_code())) {
            navigationView.getMenu().findItem(R.id.nav_advance_receipts).setVisible(false);
        }

        if (!Repository.showModule(Modules.getVisits_module_code())) {
            navigationView.getMenu().findItem(R.id.nav_visits).setVisible(false);
        }

        if (!Repository.showModule(Modules.getBank_deposit_module_code())) {
            navigationView.getMenu().findItem(R.id.nav_bank_deposits).setVisible(false);
        }

        if (!Repository.showModule(Modules.getDeposit_of_invoices_module_code())) {
            navigationView.getMenu().findItem(R.id.nav_deposit_of_invoices).setVisible(false);
        }

        if (!Repository.showModule(Modules.getReports_module_code())) {
            navigationView.getMenu().findItem(R.id.nav_reports).setVisible(false);
        }

        if (!Repository.showModule(Modules.getObjectives_module_code())) {
            navigationView.getMenu().findItem(R.id.nav_objectives).setVisible(false);
        }

        if (!Repository.showModule(Modules.getSync_module_code())) {
            navigationView.getMenu().findItem(R.id.nav_sync).setVisible(false);
        }

        if (!Repository.showModule(Modules.getSettings_module_code())) {
            navigationView.getMenu().findItem(R.id.nav_settings).setVisible(false);
        }

        if (!Repository.showModule(Modules.getMaps_module_code())) {
            navigationView.getMenu().findItem(R.id.nav_map).setVisible(false);

            navigationView.getMenu().findItem(R.id.nav_route).setVisible(false);
        }

        setData();
    }

    /**
     * Loads today's summary first, then fills the drawer header with the seller line and company
     * spinner. The item listener is set before fillSpinner selects the current company, so if that
     * initial selection reaches onItemSelected, changeDeviceSetting sees the same company and only
     * records the position.
     */
    private void setData() {
        executeAllTask("Datos del día", DateTime.getDate(), DateTime.getDate());
        View view = navigationView.getHeaderView(0);
        companySpinner = view.findViewById(R.id.companySpinner);
        TextView userTextView = view.findViewById(R.id.userTextView);

        // Shows code and name joined by a dash, or an empty line when no seller is loaded.
        userTextView.setText(sellerController != null ? sellerController.getSellerCode() + " - " + sellerController.getSellerName() : "");

        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                closeDrawer();
                // Indexing companies by position holds because the spinner rows come from that
                // same list in fillSpinner.
                changeDeviceSetting(companies.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fillSpinner();
    }

    /**
     * Reads companies for the current session, turns them into spinner rows and selects the row
     * matching the device's company code. The selected index is read back from ADGSpinner.position
     * and stored as both _position and _previous_position, making the current company the baseline
     * that changeDeviceSetting returns to.
     */
    private void fillSpinner() {
        String[] _session_vars = getSessionVars();
        CompaniesModel companiesModel = new CompaniesModel(this);
        companies = companiesModel.getAllCompanies(_session_vars);
        ArrayList<ArrayList<String>> listsCompanies = companiesModel.getAllCompaniesLists(companies);
        ADGSpinner.FillAndSelectedSpinner(this, companySpinner, listsCompanies, deviceSetting.getDeviceSettingCompanyCode(), R.layout.nav_spinner_item, R.layout.nav_spinner_dropdown_item);
        _position = ADGSpinner.position;
        _previous_position = _position;
    }

    /**
     * Switches the device to the chosen company or restores the spinner. With a different company
     * and no order in process, company, catalog and receivables codes plus the user's per-company
     * codes are written to deviceSetting and saved. Example: baseline 0, user picks row 2 of
     * another company, nothing pending, so _previous_position becomes 2 and the device uses that
     * company. With an order in process a three-way dialog runs instead, and nothing is saved
     * until the order is resolved.
     */
    protected void changeDeviceSetting(CompaniesController companiesController) {
        _position = companySpinner.getSelectedItemPosition();

        if (!companiesController.getCompanyID().matches(deviceSetting.getDeviceSettingCompanyCode())) {

            if (OrdersRepository.existsOrderInProcess(false)) {
                // Only asks when the row really changed; reselecting the baseline row does
                // nothing.
                if (_previous_position != _position) {
                    // First action returns to the previous row and opens the order in process;
                    // second deletes the temporary order headers and retries; third only returns
                    // to the previous row.
                    CreateDialog.YesNoNeutral(this, "Pedido en proceso!", getString(R.string.alert_order_exists), () -> {
                        companySpinner.setSelection(_previous_position);
                        _position = _previous_position;
                        new ADGCloseAndStartActivity(getActivity(), false, OrderInProcessViewDemo.class, R.string.app_name_large);
                    }, () -> {
                        OrdersHeaderModel orderHeader = new OrdersHeaderModel(getActivity(), deviceSetting);
                        long deleted = orderHeader.deleteOrdersHeaderTemporary();

                        // Retries only when at least one header was deleted; with the order gone,
                        // the recursive call takes the saving branch below. When nothing is
                        // deleted no further step runs.
                        if (deleted > 0) {
                            FancyToast.makeText(getActivity(), getString(R.string.toast_success_remove_order), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                            changeDeviceSetting(companies.get(_position));
                        }
                    }, () -> {
                        companySpinner.setSelection(_previous_position);
                        _position = _previous_position;
                    });
                }

            } else {

                _previous_position = _position;
                deviceSetting.setDeviceSettingCompanyCode(companiesController.getCompanyID());
                deviceSetting.setDeviceSettingCompanyCatalogCode(companiesController.getCompanyCatalogID());
                deviceSetting.setDeviceSettingCompanyCxc(companiesController.getCompanyCxc());

                String[] _session = getSessionVars();

                UsersCompaniesModel usersCompaniesModel = new UsersCompaniesModel(this);
                // The user-company link is looked up by company ID and the first session value,
                // and supplies the seller, cost center, warehouse and collector codes set below.
                UsersCompaniesController usersCompanies = usersCompaniesModel.getUsersCompanies(companiesController.getCompanyID(), _session[0]);

                deviceSetting.setDeviceSettingSellerCode(usersCompanies.getSellerCode());
                deviceSetting.setDeviceSettingCostCenterCode(usersCompanies.getCostCenterCode());
                deviceSetting.setDeviceSettingWarehouseCode(usersCompanies.getWarehouseCode());
                deviceSetting.setDeviceSettingCollectorCode(usersCompanies.getCollectorCode());
                // Saved before getSettings and the GPS check run, so both come after this write.
                DeviceSettingsRepository.setSettingsDevice(deviceSetting);

                getSettings();

                checkSettingLocation();
            }
        } else {
            // Same company as the device already uses: the row becomes the new baseline without
            // touching settings.
            _previous_position = _position;
        }
    }

    private void closeDrawer() {
        drawer.closeDrawer(GravityCompat.START);
    }

    private void showByDate() {
        // Date Select Listener.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, year, month, dayOfMonth) -> {
            // DatePickerDialog months are 0-based, so 1 is added and both parts are zero-padded:
            // month index 0 and day 7 become Y-01-07 for year Y. The chosen day is used as both
            // ends of the range.
            String date = year + "-" + String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
            executeAllTask("Datos del " + date, date, date);
        }, Integer.parseInt(DateTime.getYear()), (Integer.parseInt(DateTime.getMonth()) - 1), Integer.parseInt(DateTime.getDay()));
        datePickerDialog.show();
    }

    /**
     * Two chained pickers for a range. The end dialog is built first so the start callback can
     * show it: choosing the start stores fromDate and opens the second picker, and choosing the
     * end stores toDate and reloads. Cancelling the second dialog leaves fromDate set but reloads
     * nothing.
     */
    private void showFromDateToDate() {

        DatePickerDialog toDatePickerDialog = new DatePickerDialog(this, (datePicker, year, month, dayOfMonth) -> {
            toDate = year + "-" + String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
            executeAllTask("Datos desde " + fromDate + " hasta " + toDate, fromDate, toDate);
        }, Integer.parseInt(DateTime.getYear()), (Integer.parseInt(DateTime.getMonth()) - 1), Integer.parseInt(DateTime.getDay()));

        toDatePickerDialog.setTitle("Hasta fecha");

        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(this, (datePicker, year, month, dayOfMonth) -> {

            fromDate = year + "-" + String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);

            toDatePickerDialog.show();

        }, Integer.parseInt(DateTime.getYear()), (Integer.parseInt(DateTime.getMonth()) - 1), Integer.parseInt(DateTime.getDay()));

        fromDatePickerDialog.setTitle("Desde fecha");
        fromDatePickerDialog.show();
    }

    /**
     * Stores the range and caption, then rebuilds the pager with a fresh adapter for that range.
     * The indicator is bound after setAdapter and registered as a data set observer so its dots
     * follow the page count; setCurrentItem then returns to the page last selected. Every date
     * button and picker ends here.
     */
    private void executeAllTask(String date_filter, String from_date, String to_date) {
        this.dateFilter = date_filter;
        this.fromDate = from_date;
        this.toDate = to_date;

        DashPagerAdapter customPagerAdapter = new DashPagerAdapter(this, deviceSetting, date_filter, from_date, to_date);
        viewPager.setAdapter(customPagerAdapter);
        indicator.setViewPager(viewPager);
        customPagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());
        viewPager.setCurrentItem(viewpagerPosition);
    }

    public void toggleRefreshing(boolean enabled) {
    }

    @Override
    public void onClick(View v) {
        // Date buttons map to ranges ending today: today only, first day of week to today, or
        // first day of month to today. fabFromDate opens the single-day picker and fabCustomDate
        // the two-step range picker.
        switch (v.getId()) {
            case R.id.fabCalculator:
                ADGCalculator adgCalculator = new ADGCalculator(getActivity());
                break;
            case R.id.fabCustomDate:
                showFromDateToDate();
                break;
            case R.id.fabFromDate:
                showByDate();
                break;
            case R.id.fabMonth:
                executeAllTask("Datos del mes", DateTime.getFirstDateOfMonth(), DateTime.getDate());
                break;
            case R.id.fabToday:
                executeAllTask("Datos del día", DateTime.getDate(), DateTime.getDate());
                break;
            case R.id.fabWeek:
                executeAllTask("Datos de la semana", DateTime.getFirstDateOfWeek(), DateTime.getDate());
                break;
        }
    }
}
