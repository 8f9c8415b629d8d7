/*
 * Shows a dashboard for one customer and is the screen other flows return to after finishing a
 * transaction. It reads `customer_code` from the launching intent, loads the customer, and fills
 * the header with address, phone, visit day, balance, credit limit and available credit. It then
 * builds three things: a grid of action options filtered by enabled modules, a list of recent
 * actions, and a list of receivable invoices. Each tap opens a bottom sheet or hands off to
 * another activity. The `customer` field is shared by the option lambdas, the bottom sheets and
 * the location editor. After the screen is built, `printTransaction` may print a transaction named
 * by the intent's `print` extras, and `printTransactionCompleted` stops it from printing again.
 */
package com.pelranix.sdmv2.updates.customer_dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.AreasController;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.controllers.RoutesController;
import com.pelranix.sdmv2.controllers.TypesPriceController;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.models.receivables.AreasModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.receivables.RoutesModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.TypesPriceModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.repositories.AdvanceReceiptRepository;
import com.pelranix.sdmv2.repositories.CustomersRepository;
import com.pelranix.sdmv2.repositories.DepositOfInvoicesRepository;
import com.pelranix.sdmv2.repositories.InvoiceRepository;
import com.pelranix.sdmv2.repositories.ReceivablesRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.ReturnRepository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.print.OrdersPrint;
import com.pelranix.sdmv2.repositories.print.QuotationsPrint;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceipt;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptActivity;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptModel;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesModel;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.returns_new.ReturnInvoiceProductModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewHeader;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewInvoiceListActivity;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewProductListActivity;
import com.pelranix.sdmv2.updates.sync.CustomerSendSync;
import com.pelranix.sdmv2.updates.sync.SyncBaseModel;
import com.pelranix.sdmv2.utils.adapter.SimpleDividerItemDecoration;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.gps.ADGGPSTracker;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.pelranix.sdmv2.views.forms.VisitForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.google.android.material.card.MaterialCardView;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;

/**
 * Implements three adapter callbacks that all use the name `onEdit` and differ only by parameter
 * type: `CustomerOption`, `ReceivableInvoicesController` or `CustomerAction`. Fields used here but
 * not declared here (`deviceSetting`, `settingsController`, `host`) are inherited from the
 * superclass chain.
 */
public class CustomerDashActivity extends SDMActivity implements CustomerOptionAdapter.ActionCallback, CustomerActionAdapter.ActionCallback, AccountStatementAdapter.ActionCallback {
    private Toolbar toolbar;
    private NestedScrollView nestedScrollView;
    //----- Customer Dash -----
    private RecyclerView customerOptionsRecyclerView;
    /**
     * Header texts, each filled once in `initializeObjects` and only when the customer lookup
     * succeeds; otherwise they keep whatever the layout sets.
     */
    private TextView customer_name_text, address_text, phone_text, visit_text, balance_text, credit_limit_text, available_credit_text;
    private MaterialCardView customer_card_view;
    private RelativeLayout closed_credit_layout;
    private ImageButton statementCardViewVisibilityBtn, lastActionsCardViewVisibilityBtn;
    private RecyclerView lastActionsRecyclerView, invoicesRecyclerView;
    /**
     * `transactions_layout` and `invoices_layout` are the collapsible bodies shown and hidden by
     * `showLastActions` and `showAccountStatement`; the two title layouts are extra tap targets
     * for the same toggles.
     */
    private RelativeLayout transactions_layout, invoices_layout, account_statement_title_layout, last_actions_title_layout;

    //---- Objects ----
    private CustomersController customer;
    /**
     * Looked up from the customer's area code, route code and company/price-type pair; they stay
     * null when no customer was found and are passed as they are to the info bottom sheet.
     */
    private AreasController area;
    private RoutesController route;
    private TypesPriceController typePrice;

    //------------
    private boolean statementCardViewVisibility;
    /**
     * Each flag records whether its section is expanded. The toggle methods decide what to do from
     * the flag alone, so it must agree with the section's real visibility, or the first tap would
     * set the same state again.
     */
    private boolean lastActionsCardViewVisibility;

    /**
     * Enabled from construction (`true`), so every system back press goes to `closeWindow` instead
     * of the default finish.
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
        setContentView(R.layout.activity_customer_dash);

        // Registering with this activity as the lifecycle owner ties the callback to the
        // activity's lifecycle, so it is removed when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        // Order matters: `initializeObjects` dereferences every view field, so the views must be
        // looked up first or those calls would hit null.
        linkObjectsWithViews();
        initializeObjects();

        // Runs after the screen and its data are built, so any "print?" dialog appears over a
        // finished dashboard.
        printTransaction();
    }

    /**
     * Returns this activity typed as `Activity`; used as the context for models, dialogs and
     * navigation throughout the class.
     */
    private Activity getActivity() {
        return this;
    }

    /**
     * Every id must exist in `activity_customer_dash`; a missing one leaves its field null and
     * fails later in `initializeObjects` or in a toggle.
     */
    public void linkObjectsWithViews() {
        //----- Default -----
        toolbar = findViewById(R.id.toolbar);
        nestedScrollView = findViewById(R.id.nestedScrollView);

        //----- Customer Dash -----
        customerOptionsRecyclerView = findViewById(R.id.customerOptionsRecyclerView);
        customer_name_text = findViewById(R.id.customer_name_text);
        address_text = findViewById(R.id.address_text);
        phone_text = findViewById(R.id.phone_text);
        visit_text = findViewById(R.id.visit_text);
        balance_text = findViewById(R.id.balance_text);
        credit_limit_text = findViewById(R.id.credit_limit_text);
        available_credit_text = findViewById(R.id.available_credit_text);
        customer_card_view = findViewById(R.id.customer_card_view);
        closed_credit_layout = findViewById(R.id.closed_credit_layout);
        statementCardViewVisibilityBtn = findViewById(R.id.statementCardViewVisibilityBtn);
        lastActionsRecyclerView = findViewById(R.id.lastActionsRecyclerView);
        invoicesRecyclerView = findViewById(R.id.invoicesRecyclerView);
        transactions_layout = findViewById(R.id.transactions_layout);
        lastActionsCardViewVisibilityBtn = findViewById(R.id.lastActionsCardViewVisibilityBtn);
        invoices_layout = findViewById(R.id.invoices_layout);
        account_statement_title_layout = findViewById(R.id.account_statement_title_layout);
        last_actions_title_layout = findViewById(R.id.last_actions_title_layout);
    }

    /**
     * Wires the toolbar and the options grid, loads the customer named in the intent, fills the
     * header, sets the section toggles, loads the last-actions and invoice lists, then scrolls to
     * the top.
     */
    public void initializeObjects() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> closeWindow());

        //----- Option icon list -----
        CustomerOptionAdapter customerOptionAdapter = new CustomerOptionAdapter(this);
        // Five columns per row. With every module enabled, `getCustomerOptions` yields ten
        // options, which fill two full rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        customerOptionsRecyclerView.setLayoutManager(layoutManager);
        customerOptionsRecyclerView.setAdapter(customerOptionAdapter);
        // The options are built before the customer is loaded. That works because each lambda
        // reads the `customer` field when tapped, not when built, so it sees the value assigned
        // below.
        customerOptionAdapter.setCustomerOptions(getCustomerOptions());

        // Stays empty when the intent has no extras or no `customer_code` key; a present value is
        // trimmed of surrounding spaces before lookup.
        String customer_code = "";
        //----- Get data from previous activity -----
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("customer_code")) {
            customer_code = bundle.getString("customer_code", "").trim();
        }

        // The result can be null (checked next). In that case the header is not filled,
        // `area`/`route`/`typePrice` stay null, and `onEdit` ignores option taps.
        customer = new CustomersModel(this, deviceSetting).getCustomerByCodeNew(customer_code, true, null);
        if (customer != null) {
            toolbar.setTitle("Cliente: " + customer.getCustomerCode());
            customer_name_text.setText(customer.getCustomerName());
            // A null or empty address becomes an empty string, so the view never shows the text
            // "null"; the phone below gets the same treatment.
            address_text.setText((customer.getCustomerAddress() != null && !customer.getCustomerAddress().isEmpty()) ? customer.getCustomerAddress() : "");
            phone_text.setText((customer.getCustomerPhone() != null && !customer.getCustomerPhone().isEmpty()) ? customer.getCustomerPhone() : "");
            visit_text.setText(customer.getCustomerDayVisitName());
            balance_text.setText(ADGString.DecimalFormat(customer.getCustomerBalance()));
            credit_limit_text.setText(ADGString.DecimalFormat(customer.getCustomerCreditLimited()));
            // Available credit is limit minus balance. For example, limit 10000 and balance 2500
            // show 7500; a balance above the limit gives a negative figure.
            available_credit_text.setText(ADGString.DecimalFormat(customer.getCustomerCreditLimited() - customer.getCustomerBalance()));
            // Any nonzero `closedCredit` value shows the closed-credit banner; only 0 hides it.
            closed_credit_layout.setVisibility(customer.getClosedCredit() == 0 ? View.GONE : View.VISIBLE);
            //----- Objects -----
            area = new AreasModel(getActivity(), deviceSetting).getArea(customer.getCustomerAreaCode());
            route = new RoutesModel(getActivity(), deviceSetting).getRoute(customer.getCustomerRouteCode());
            typePrice = new TypesPriceModel(getActivity()).getTypePrice(customer.getCustomerCompanyID(), customer.getCustomerTypePriceID());
        }

        customer_card_view.setOnClickListener(view -> showCustomerInfoBottomSheet());

        //----- Last actions -----
        lastActionsCardViewVisibilityBtn.setOnClickListener(view -> showLastActions());
        last_actions_title_layout.setOnClickListener(view -> showLastActions());

        //----- Account status receivables -----
        statementCardViewVisibilityBtn.setOnClickListener(view -> showAccountStatement());
        account_statement_title_layout.setOnClickListener(view -> showAccountStatement());
        // Initial state: the account statement starts collapsed and the last actions start
        // expanded, matching the flags' meaning described at their declaration.
        statementCardViewVisibility = false;
        lastActionsCardViewVisibility = true;

        //----- Last actions list -----
        CustomerActionAdapter customerActionAdapter = new CustomerActionAdapter(this);
        lastActionsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        lastActionsRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        lastActionsRecyclerView.setAdapter(customerActionAdapter);
        // Recent actions load only for a found customer; otherwise the adapter is left without
        // data.
        if (customer != null) {
            customerActionAdapter.setCustomerActions(new VisitModel(getActivity(), deviceSetting).getCustomerActions(customer.getCustomerCode()));
        }

        //----- Invoices list -----
        ArrayList<ReceivableInvoicesController> listReceivablesInvoice = new ReceivableInvoicesModel(this, deviceSetting).getAll(customer_code, false);
        AccountStatementAdapter accountStatementAdapter = new AccountStatementAdapter(this);
        invoicesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        invoicesRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        invoicesRecyclerView.setAdapter(accountStatementAdapter);

        accountStatementAdapter.set(listReceivablesInvoice);
        // Both calls are made after the lists are attached so the nested scroll view ends up at
        // its top edge rather than at a list that grabbed focus.
        nestedScrollView.fullScroll(View.FOCUS_UP);
        nestedScrollView.scrollTo(0, 0);
    }

    /**
     * Shared exit path for the toolbar navigation icon and the back-press callback; it hands off
     * to `ADGCloseAndStartActivity` with `CustomersList` as the target class.
     */
    public void closeWindow() {
        new ADGCloseAndStartActivity(getActivity(), false, CustomersList.class, R.string.app_name_large);
    }

    @Override
    public void onEdit(CustomerOption customerOption) {
        // Options without an action, or tapped when no customer was found, are ignored.
        if (customerOption.getAction() != null && customer != null) {
            // Runs synchronously on the calling thread, which for an adapter click is the main
            // thread, so each option's work and dialogs start right away.
            customerOption.getAction().run();
        }
    }

    /**
     * Tap on a row of the receivable-invoices list; a null row is ignored.
     */
    @Override
    public void onEdit(ReceivableInvoicesController invoice) {
        if (invoice != null) {
            showPendingInvoiceBottomSheet(invoice);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_customer_dash, menu);
        return true;
    }

    /**
     * Only `item_info` is handled here; any other item, including the toolbar's own, falls through
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //----- Info -----
        if (id == R.id.item_info) {
            showCustomerInfoBottomSheet();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //----- Customer Options: ------
    private ArrayList<CustomerOption> getCustomerOptions() {
        // An option is added only when `Repository.showModule` returns true for its module code.
        // The order of these checks is the order of icons in the grid. Each option carries a
        // title, a short code, an icon and the Runnable that `onEdit` runs.
        ArrayList<CustomerOption> customerOptions = new ArrayList<>();

        if (Repository.showModule(Modules.getOrders_module_code())) {
            customerOptions.add(new CustomerOption("Pedido", "PED", R.mipmap.ic_order_gray,
                    () -> CustomersRepository.setCustomerToOrderOrInvoice(customer, true)));
        }
        if (Repository.showModule(Modules.getQuotation_module_code())) {
            customerOptions.add(new CustomerOption("Cotización", "COT", R.mipmap.ic_basket_gray,
                    () -> CustomersRepository.setCustomerToQuotation(customer, true)));
        }

        // Uses the same helper as "Pedido" but with `false` instead of `true`, which is the only
        // difference between the two options.
        if (Repository.showModule(Modules.getInvoicing_module_code())) {
            customerOptions.add(new CustomerOption("Factura ranchera", "FAC", R.mipmap.ic_invoice_gray,
                    () -> CustomersRepository.setCustomerToOrderOrInvoice(customer, false)));
        }

        if (Repository.showModule(Modules.getReceivables_module_code())) {
            customerOptions.add(new CustomerOption("Estado de cuenta", "CXC", R.mipmap.ic_balance_gray,
                    () -> CustomersRepository.statementOfAccount(customer)));
        }

        // This lambda and the visit one call `customer.getCustomerCode()` directly; they depend on
        // `onEdit` having already rejected a null customer.
        if (Repository.showModule(Modules.getReturns_module_code())) {
            customerOptions.add(new CustomerOption("Devolución", "DEV", R.mipmap.ic_return_gray,
                    () -> setNewReturn(customer.getCustomerCode())));
        }

        if (Repository.showModule(Modules.getAdvance_receipts_module_code())) {
            customerOptions.add(new CustomerOption("Pago adelantado", "PAG", R.mipmap.ic_cash_in_hand_gray,
                    () -> setAdvanceReceipt(customer)));
        }

        if (Repository.showModule(Modules.getDeposit_of_invoices_module_code())) {
            customerOptions.add(new CustomerOption("Depósito de facturas", "DEP", R.mipmap.ic_list_gray,
                    () -> CustomersRepository.viewInvoicesToDeposit(customer)));
        }

        if (Repository.showModule(Modules.getVisits_module_code())) {
            customerOptions.add(new CustomerOption("Visita no venta", "VIS", R.mipmap.ic_briefcase_gray,
                    () -> makeNewVisit(customer.getCustomerCode())));
        }

        // The maps module adds two options, for editing the location and for viewing it on the
        // map.
        if (Repository.showModule(Modules.getMaps_module_code())) {
            customerOptions.add(new CustomerOption("Editar ubicación", "UBI", R.mipmap.ic_location_edit_gray, this::editCustomerLocation));
            customerOptions.add(new CustomerOption("Ver en mapa", "MAP", R.mipmap.ic_my_location_gray,
                    () -> CustomersRepository.viewCustomerInMap(getActivity(), customer)));
        }

        return customerOptions;
    }

    /**
     * Handles the one temporary return header stored by `ReturnNewModel`. With none, it starts a
     * new return directly. With one, it asks whether to discard it or resume it, whichever
     * customer it belongs to.
     */
    private void setNewReturn(String customer_code) {
        ReturnNewModel returnNewModel = new ReturnNewModel(getActivity());
        ReturnNewHeader returnHeaderTemp = returnNewModel.getTemp();

        // Resumes the stored return at its product list without touching the temporary data.
        Runnable runnableGoToReturnInProcess = () -> {
            new ADGCloseAndStartActivity(getActivity(), false, ReturnNewProductListActivity.class, R.string.app_name_large);
        };

        // A new return needs at least one of this customer's invoices within the configured days
        // limit for returns; with none, only an alert is shown.
        Runnable runnableNewReturn = () -> {
            //----- Verify invoices available for Returns -----
            ReturnInvoiceProductModel returnInvoiceProductModel = new ReturnInvoiceProductModel(getActivity());
            if (returnInvoiceProductModel.getCount(customer_code, settingsController.getDays_limit_for_returns()) > 0) { //Exists invoices
                // `putExtras` holds a key array followed by a value array of equal length, paired
                // by position, here one pair for `customer_code`.
                ArrayList<String[]> putExtras = new ArrayList<>();
                String[] keysCustomer = {"customer_code"};
                String[] valuesCustomer = {customer_code};

                putExtras.add(keysCustomer);
                putExtras.add(valuesCustomer);

                new ADGCloseAndStartActivity(getActivity(), false, ReturnNewInvoiceListActivity.class, R.string.app_name_large, putExtras);
            } else {
                CreateDialog.MessageAlert(getActivity(), "Sin facturas", "Este cliente no posee facturas disponibles para devolución.");
            }
        };

        // Clears the temporary header, its details and the products' selected marks before
        // starting over, so the new return does not inherit rows from the discarded one.
        Runnable runnableDeleteReturnInProcess = () -> {
            returnNewModel.deleteTemp();
            returnNewModel.deleteDetailsTemp();
            new ReturnInvoiceProductModel(getActivity()).markAsNotSelected();
            runnableNewReturn.run();
        };

        // The two branches differ only in message wording, depending on whether the pending return
        // is for this customer. In both, the first runnable discards and restarts, the second
        // resumes, and the third slot is null.
        if (returnHeaderTemp != null) {
            if (returnHeaderTemp.getCustomer_code().equals(customer_code)) {
                CreateDialog.YesNoNeutral(getActivity(), "Devolución en proceso",
                        "Existe una devolución en proceso para este cliente. ¿Desea eliminarla?",
                        runnableDeleteReturnInProcess, runnableGoToReturnInProcess, null
                );
            } else {
                CreateDialog.YesNoNeutral(getActivity(), "Devolución en proceso",
                        "Existe una devolución en proceso. ¿Desea eliminarla?",
                        runnableDeleteReturnInProcess, runnableGoToReturnInProcess, null
                );
            }
        } else {
            runnableNewReturn.run();
        }
    }

    /**
     * Unlike returns, a pending advance receipt for the same customer is resumed without asking;
     * only one for a different customer triggers the discard-or-resume dialog.
     */
    private void setAdvanceReceipt(CustomersController customer) {
        AdvanceReceiptModel advanceReceiptModel = new AdvanceReceiptModel(getActivity());
        AdvanceReceipt advanceReceiptTemp = advanceReceiptModel.getTemp();

        Runnable goToAdvanceReceiptInProcess = () -> {
            new ADGCloseAndStartActivity(getActivity(), false, AdvanceReceiptActivity.class, R.string.app_name_large);
        };

        Runnable newAdvanceReceipt = () -> {
            AdvanceReceipt advanceReceipt = new AdvanceReceipt();
            // The company defaults to the device's company. It is replaced below only under the
            // by-customer classification setting.
            advanceReceipt.setCompany_id(deviceSetting.getDeviceSettingCompanyCode());

            // Both conditions must hold: the setting equals 1 and the customer's NCF type is "5".
            // Even then, the company with code "0005" replaces the default only if it exists.
            if (settingsController.getAdvances_classification_by_customer() == 1) {
                if (customer.getCustomerNCFType().equals("5")) {
                    CompaniesController company = new CompaniesModel(getActivity()).get("0005");
                    if (company != null) advanceReceipt.setCompany_id(company.getCompanyID());
                }
            }

            // The new receipt starts with id 0, status 0 and editing 0. Its start and end dates
            // both get the current 24-hour date-time.
            advanceReceipt.setAdvance_receipt_id(0);
            advanceReceipt.setCost_center_code(deviceSetting.getDeviceSettingCostCenterCode());
            advanceReceipt.setCustomer_code(customer.getCustomerCode());
            advanceReceipt.setDate(DateTime.getDate());
            advanceReceipt.setStatus(0);
            advanceReceipt.setEditing(0);
            advanceReceipt.setCollector_code(deviceSetting.getDeviceSettingCollectorCode());
            advanceReceipt.setStart_date(DateTime.getDateTime24());
            advanceReceipt.setEnd_date(DateTime.getDateTime24());

            //----- Save temp
            if (advanceReceiptModel.insertTemp(advanceReceipt)) {
                goToAdvanceReceiptInProcess.run();
            }
        };

        if (advanceReceiptTemp != null) {
            //----- Existe un pago en proceso -----
            if (advanceReceiptTemp.getCustomer_code().equals(customer.getCustomerCode())) {
                goToAdvanceReceiptInProcess.run();
            } else {
                // Confirming deletes the other customer's pending receipt, then creates a fresh
                // one for this customer; the second runnable resumes the pending one instead.
                CreateDialog.YesNoNeutral(getActivity(), "Pago adelantado en proceso",
                        "Existe un pago adelantado en proceso. ¿Desea eliminarlo?", () -> {
                    advanceReceiptModel.deleteTemp();
                    newAdvanceReceipt.run();
                }, goToAdvanceReceiptInProcess, null);
            }
        } else {
            newAdvanceReceipt.run();
        }
    }

    /**
     * Opens `VisitForm` with `visit_id` "0" alongside the customer code, in the same parallel
     * key/value array format used for returns.
     */
    private void makeNewVisit(String customer_code) {
        //----- Put extra -----
        String[] keysVisit = {"customer_code", "visit_id"};
        String[] valuesVisit = {customer_code, "0"};
        ArrayList<String[]> putExtras = new ArrayList<>();

        putExtras.add(keysVisit);
        putExtras.add(valuesVisit);

        new ADGCloseAndStartActivity(getActivity(), false, VisitForm.class, R.string.app_name_large, putExtras);
    }

    //----- BottomSheet -----
    public void showCustomerInfoBottomSheet() {
        // Does nothing when no customer was loaded, so the menu item and the card tap are both
        // inert. `area`, `route` and `typePrice` may still be null here.
        if (customer != null) {
            BottomSheetCustomerInfoDialogFragment bottomSheetCustomerInfoDialogFragment = new BottomSheetCustomerInfoDialogFragment();
            bottomSheetCustomerInfoDialogFragment.setData(customer, area, route, typePrice);
            bottomSheetCustomerInfoDialogFragment.show(getSupportFragmentManager(), bottomSheetCustomerInfoDialogFragment.getTag());
        }
    }

    //----- Last actions -----
    @Override
    public void onEdit(CustomerAction customerAction) {
        // Dispatches on the action's module code: five codes open their own bottom sheet, and any
        // other code only shows a short toast with the transaction name.
        switch (customerAction.getModule_code()) {
            case "MPED":
                showOrderBottomSheet(customerAction);
                break;
            case "MFAC":
                showInvoiceBottomSheet(customerAction);
                break;
            case "MCOT":
                showQuotationBottomSheet(customerAction);
                break;
            case "MCXC":
                showReceiptBottomSheet(customerAction);
                break;
            case "MDEV":
                showReturnBottomSheet(customerAction);
                break;
            default:
                Toast.makeText(this, customerAction.getTransaction_name(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The order and quotation sheets also receive the loaded customer, which may be null; the
     * invoice and return sheets receive only the action data.
     */
    public void showOrderBottomSheet(CustomerAction customerAction) {
        if (customerAction != null) {
            BottomSheetOrderDialogFragment bottomSheetOrderDialogFragment = new BottomSheetOrderDialogFragment();
            bottomSheetOrderDialogFragment.setData(customer, customerAction, deviceSetting);
            bottomSheetOrderDialogFragment.show(getSupportFragmentManager(), bottomSheetOrderDialogFragment.getTag());
        }
    }

    public void showInvoiceBottomSheet(CustomerAction customerAction) {
        if (customerAction != null) {
            BottomSheetInvoiceDialogFragment bottomSheetInvoiceDialogFragment = new BottomSheetInvoiceDialogFragment();
            bottomSheetInvoiceDialogFragment.setData(customerAction, deviceSetting);
            bottomSheetInvoiceDialogFragment.show(getSupportFragmentManager(), bottomSheetInvoiceDialogFragment.getTag());
        }
    }

    public void showQuotationBottomSheet(CustomerAction customerAction) {
        if (customerAction != null) {
            BottomSheetQuotationDialogFragment bottomSheetQuotationDialogFragment = new BottomSheetQuotationDialogFragment();
            bottomSheetQuotationDialogFragment.setData(customer, customerAction, deviceSetting);
            bottomSheetQuotationDialogFragment.show(getSupportFragmentManager(), bottomSheetQuotationDialogFragment.getTag());
        }
    }

    /**
     * The receipt sheet is the only action sheet that also receives `settingsController`.
     */
    public void showReceiptBottomSheet(CustomerAction customerAction) {
        if (customerAction != null) {
            BottomSheetReceiptDialogFragment bottomSheetReceiptDialogFragment = new BottomSheetReceiptDialogFragment();
            bottomSheetReceiptDialogFragment.setData(customerAction, deviceSetting, settingsController);
            bottomSheetReceiptDialogFragment.show(getSupportFragmentManager(), bottomSheetReceiptDialogFragment.getTag());
        }
    }

    public void showReturnBottomSheet(CustomerAction customerAction) {
        if (customerAction != null) {
            BottomSheetReturnDialogFragment bottomSheetReturnDialogFragment = new BottomSheetReturnDialogFragment();
            bottomSheetReturnDialogFragment.setData(customerAction);
            bottomSheetReturnDialogFragment.show(getSupportFragmentManager(), bottomSheetReturnDialogFragment.getTag());
        }
    }

    //----- Location -----
    private void editCustomerLocation() {
        // Chained steps: a yes/no confirmation, then a network check, then a GPS read, then a
        // local update and upload. If GPS cannot provide a location, only the settings alert is
        // shown and nothing is saved.
        CreateDialog.YesNo(getActivity(), "Editar geolocalización",
                "¿Desea editar la geolocalización al cliente [" + customer.getCustomerCode() + "]?",
                () -> Connectivity.isNetworkAvailable(getActivity(), true, () -> {
                    ADGGPSTracker gps = new ADGGPSTracker(getActivity());
                    if (!gps.canGetLocation()) {
                        gps.showSettingsAlert();
                    } else {
                        // The coordinates are written into the in-memory customer before the
                        // database update, so they stay on the object even if the update reports
                        // failure.
                        customer.setCustomerLatitude(gps.getLatitude());
                        customer.setCustomerLongitude(gps.getLongitude());
                        //---- Save and upload to server ----
                        long resultUpdate = new CustomersModel(getActivity(), deviceSetting).updateCustomerGeolocation(customer);
                        // A result greater than 0 counts as saved; 0 or a negative value shows the
                        // error toast and skips the upload.
                        if (resultUpdate > 0) {
                            //----- Upload to server -----
                            SyncBaseModel.syncLog = null;
                            new CustomerSendSync(getActivity(), host.getHostID(), null);

                            FancyToast.makeText(getActivity(), getString(R.string.toast_geolocation_saved_sucess),
                                    FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                        } else {
                            FancyToast.makeText(getActivity(), getString(R.string.toast_geolocation_saved_error),
                                    FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                        }
                    }
                }));
    }

    //----- Widgets -----
    private void showAccountStatement() {
        // Flips the statement section. Collapsing shows the up arrow and expanding shows the down
        // arrow; `showLastActions` uses the same icon rule.
        if (statementCardViewVisibility) {
            statementCardViewVisibility = false;
            invoices_layout.setVisibility(View.GONE);
            statementCardViewVisibilityBtn.setImageResource(R.drawable.ic_arrow_up_24);
        } else {
            statementCardViewVisibility = true;
            invoices_layout.setVisibility(View.VISIBLE);
            statementCardViewVisibilityBtn.setImageResource(R.drawable.ic_arrow_down_24);
        }
    }

    private void showLastActions() {
        if (lastActionsCardViewVisibility) {
            lastActionsCardViewVisibility = false;
            transactions_layout.setVisibility(View.GONE);
            lastActionsCardViewVisibilityBtn.setImageResource(R.drawable.ic_arrow_up_24);
        } else {
            lastActionsCardViewVisibility = true;
            transactions_layout.setVisibility(View.VISIBLE);
            lastActionsCardViewVisibilityBtn.setImageResource(R.drawable.ic_arrow_down_24);
        }
    }

    //----- Statement of account -----
    public void showPendingInvoiceBottomSheet(ReceivableInvoicesController invoice) {
        // Opened from `onEdit(ReceivableInvoicesController)`; this sheet receives the invoice,
        // device settings and `settingsController`.
        if (invoice != null) {
            BottomSheetPendingInvoiceDialogFragment bottomSheetPendingInvoiceDialogFragment = new BottomSheetPendingInvoiceDialogFragment();
            bottomSheetPendingInvoiceDialogFragment.setData(invoice, deviceSetting, settingsController);
            bottomSheetPendingInvoiceDialogFragment.show(getSupportFragmentManager(), bottomSheetPendingInvoiceDialogFragment.getTag());
        }
    }

    //---------- Print -----------
    boolean printTransactionCompleted;

    /**
     * Called only from `onCreate` in this class. It returns at once if a print already ran, or if
     * the `print` extra is missing or 0. A nonzero `print` is the id of the transaction to print.
     */
    private void printTransaction() {
        if (printTransactionCompleted) return;

        long print = 0;
        //----- Get data from previous activity -----
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("print")) {
            print = bundle.getLong("print", 0);
        }
        if (print == 0) return;

        // A setting of 1 prints without asking; any other value asks first, and declining prints
        // nothing.
        if (settingsController.getPrint_transaction_completed() == 1) {
            Print(print);
        } else {
            // Copied into a variable that is never reassigned, because the lambda cannot capture
            // `print`, which is assigned twice.
            long finalPrint = print;
            CreateDialog.YesNo(this, "Imprimir transacción", "¿Desea imprimir la transacción realizada?",
                    () -> {
                        Print(finalPrint);
                    }
            );
        }
    }

    /**
     * Exactly one branch runs, checked in a fixed order: order, quotation, receipt, invoice,
     * advance receipt, return, deposit. For example, if both `print_order` and `print_invoice` are
     * true, only the order prints. With no flag set, nothing prints and
     * `printTransactionCompleted` stays false.
     */
    private void Print(long value) {
        //----- Get data from previous activity -----
        Bundle bundle = getIntent().getExtras();
        //----- Printing -----
        boolean print_order = bundle.containsKey("print_order") && bundle.getBoolean("print_order", false);
        boolean print_quotation = bundle.containsKey("print_quotation") && bundle.getBoolean("print_quotation", false);
        boolean print_receipt = bundle.containsKey("print_receipt") && bundle.getBoolean("print_receipt", false);
        boolean print_invoice = bundle.containsKey("print_invoice") && bundle.getBoolean("print_invoice", false);
        boolean print_advance_receipt = bundle.containsKey("print_advance_receipt") && bundle.getBoolean("print_advance_receipt", false);
        boolean print_return = bundle.containsKey("print_return") && bundle.getBoolean("print_return", false);
        boolean print_deposit_of_invoices = bundle.containsKey("print_deposit_of_invoices") && bundle.getBoolean("print_deposit_of_invoices", false);

        if (print_order) {
            // For orders, a setting of 1 skips printing entirely and leaves
            // `printTransactionCompleted` false.
            if (settingsController.getNot_print_orders_automatically() == 1) return;

            // Set before the lookup and print call in every branch, so `printTransaction` will not
            // print this transaction again, whatever the printing code does.
            printTransactionCompleted = true;
            OrdersHeaderModel orderHeaderModel = new OrdersHeaderModel(this, deviceSetting);
            // Builds a filter on `h.order_id` from the id and prints the first matching header.
            ArrayList<OrdersHeaderController> allOrdersHeader = orderHeaderModel.getAllOrdersHeader(" AND h.order_id = " + value, false);
            OrdersPrint.printOrder(allOrdersHeader.get(0), false);
        } else if (print_quotation) {
            printTransactionCompleted = true;
            QuotationsHeaderModel quotationHeaderModel = new QuotationsHeaderModel(this, deviceSetting);
            // Quotations reuse the order header type and the same `h.order_id` filter, then print
            // through the quotation printer.
            ArrayList<OrdersHeaderController> allOrdersHeader = quotationHeaderModel.getAllOrdersHeader(" AND h.order_id = " + value, false);
            QuotationsPrint.printOrder(allOrdersHeader.get(0), false);
        } else if (print_receipt) {
            printTransactionCompleted = true;
            ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(this, deviceSetting);
            // The long id is narrowed to int for this lookup and for the advance-receipt, return
            // and deposit lookups below, so only ids within int range map to the same value.
            ReceivablesRepository.printReceipt(receivablesHeaderModel.getReceipt((int) value), settingsController, false);
        } else if (print_invoice) {
            printTransactionCompleted = true;
            // Invoices are fetched with the full long id, without narrowing.
            InvoiceRepository.printInvoice(InvoiceRepository.getInvoice(value), false);
        } else if (print_advance_receipt) {
            printTransactionCompleted = true;
            AdvanceReceiptModel advanceReceiptModel = new AdvanceReceiptModel(getActivity());
            AdvanceReceiptRepository.printAdvanceReceipt(advanceReceiptModel.get((int) value), false);
        } else if (print_return) {
            printTransactionCompleted = true;
            ReturnNewModel returnModel = new ReturnNewModel(getActivity());
            ReturnRepository.printReturn(returnModel.get((int) value), false);
        } else if (print_deposit_of_invoices) {
            printTransactionCompleted = true;
            DepositOfInvoicesModel depositOfInvoicesModel = new DepositOfInvoicesModel(getActivity());
            DepositOfInvoicesRepository.printDepositOfInvoices(depositOfInvoicesModel.get((int) value), false);
        }
    }
}
