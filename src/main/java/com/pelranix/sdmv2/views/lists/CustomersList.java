/*
 * Lists customers from local storage, filtered by a saved filter and the search text, and lets the
 * user sort them, page through them and start actions for one customer. onResume reloads the saved
 * filter and calls displayData, which queues a 200-row query on the single-thread executor and
 * then builds the adapter on the UI thread. The footer button queues further 50-row pages from the
 * shared offset. The advanced-search dialog, its spinners, the waiting-orders toggle and the
 * search view all edit the shared customersFilter, save it through setCustomersFilter and reload.
 * Context-menu actions go through saveGeolocation, which may store the customer's coordinates
 * before the chosen screen opens.
 */
package com.pelranix.sdmv2.views.lists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.CustomersAdapter;
import com.pelranix.sdmv2.adgu.libs.ADGAlertDialog;
import com.pelranix.sdmv2.adgu.libs.ADGKeyBoard;
import com.pelranix.sdmv2.adgu.libs.ADGSpinner;
import com.pelranix.sdmv2.controllers.AreasController;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.CustomersFilterController;
import com.pelranix.sdmv2.controllers.DaysController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.RoutesController;
import com.pelranix.sdmv2.controllers.TypesAccountReceivableController;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.receivables.AreasModel;
import com.pelranix.sdmv2.models.receivables.CustomersFilterModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.DaysModel;
import com.pelranix.sdmv2.models.receivables.RoutesModel;
import com.pelranix.sdmv2.models.receivables.TypesAccountReceivableModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.repositories.CustomersRepository;
import com.pelranix.sdmv2.repositories.InvoiceRepository;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.repositories.QuotationsRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceipt;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptActivity;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptModel;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.new_customers.NewCustomerActivity;
import com.pelranix.sdmv2.updates.returns_new.ReturnInvoiceProductModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewHeader;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewInvoiceListActivity;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewProductListActivity;
import com.pelranix.sdmv2.updates.sync.InstantSyncActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.gps.ADGGPSTracker;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.pelranix.sdmv2.views.forms.CustomerForm;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;
import com.pelranix.sdmv2.views.forms.VisitForm;
import com.pelranix.sdmv2.views.views.CustomersReadByBarCode;
import com.pelranix.sdmv2.views.views.OrderView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the spinner listener so that one onItemSelected serves all eight filter spinners of
 * the advanced-search dialog, and the query listener so that the search view can trigger reloads.
 */
public class CustomersList extends SDMActivity implements
    Spinner.OnItemSelectedListener,
    SearchView.OnQueryTextListener {

  TextView
          textViewMessage;
  ListView
          customerListView;
  CardView
          card_view_filter;
  Spinner
          spinnerVisitsDays,
          spinnerAreas,
          spinnerRoutes,
          spinnerTypeAccountsReceivable,
          spinnerVisitsOptions,
          spinnerBalanceOptions,
          spinnerSellerOptions,
          spinnerTempOptions;
  TextView
          filterCardText;
  CustomersController
          customer;
  MaterialButton
          button_sync;
  /**
   * Each of these lists holds "0", "1", "2" in that order. linksObjectToAlertDialog uses them to
   * turn a stored filter integer into a spinner position, and onItemSelected stores the position
   * back as the integer, so list index and stored value must stay equal.
   */
  ArrayList<String>
          ListCustomerVisitOptions,
          ListCustomerBalanceOptions,
          ListCustomerSellerOptions,
          ListTempOrderOptions;
  /**
   * Each is the list-of-lists built by its model for a spinner. onItemSelected reads the inner
   * list at index 1, at the spinner's selected position, as the code or ID to store, so that inner
   * list must line up row for row with the spinner's entries.
   */
  ArrayList<ArrayList<String>>
          daysLists,
          areasLists,
          routesLists,
          typesAccountsReceivableList;
  SearchView
          searchView;
  ImageView
          imageViewSort;
  /**
   * Set to true in onCreate and cleared when the intent carries "show_context_menu".
   * linkObjectView reads it once to decide whether the list gets a context menu.
   */
  private boolean
          showContextMenu;
  CustomersAdapter
          customersAdapter;
  AlertDialog
          sortDialog;
  /**
   * Rows of the latest full reload, replaced on the executor thread by displayDataTask and handed
   * to a new adapter. Later pages are appended to the adapter's own list instead.
   */
  ArrayList<CustomersController>
          customersController;
  CustomersModel
          customersModel;
  /**
   * Number of rows loaded so far, used as the start of the next page. Example: a reload returning
   * 200 rows sets it to 200; a following page of 50 raises it to 250, so the next page starts at
   * row 250.
   */
  int offset;

  /**
   * Shared filter object that the dialog, spinners, search view and temp-order toggle all edit. It
   * is loaded in onResume only when a saved filter exists, or lazily when the dialog opens, so it
   * can still be null; showFilterCard checks for that.
   */
  CustomersFilterController
          customersFilter;

  Activity activity;
  /**
   * Holds the intent's "transactionToDo" extra, or an empty string when the intent has no extras
   * or no such key.
   */
  String transactionToDo;

  /**
   * Reloads and "load more" queries run one after another on this executor, so they never touch
   * offset or customersController at the same time.
   */
  private final ExecutorService customersExecutor = Executors.newSingleThreadExecutor();

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.view_customers);

    // Routes the system back action through closeWindow, so back and the toolbar arrow both return
    // to the dashboard in the same way.
    getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(view -> closeWindow());

    // Kept so that lambdas and getActivity can reach this instance when they run later.
    activity = this;
    customersModel = new CustomersModel(this,deviceSetting);

    //Se muestra el context menu
    setShowContextMenu(true);
    Bundle extras = getIntent().getExtras();
    transactionToDo = extras != null && extras.containsKey("transactionToDo") ? extras.getString("transactionToDo") : "";

    // Only the presence of the key is checked; any value, even "true", turns the context menu off.
    if(extras != null && extras.containsKey("show_context_menu")){
      setShowContextMenu(false);
    }

    // Must come after setContentView, because it looks up views from this layout, and after the
    // context-menu flag is settled, because it reads that flag.
    linkObjectView();
  }

  @SuppressLint("SetTextI18n")
  public void linkObjectView(){

    // The three options of each fixed spinner are the strings "0", "1", "2", matching the integers
    // stored in the filter.
    ListCustomerVisitOptions    = new ArrayList<>();
    ListCustomerVisitOptions.add("0");
    ListCustomerVisitOptions.add("1");
    ListCustomerVisitOptions.add("2");

    ListCustomerBalanceOptions  = new ArrayList<>();
    ListCustomerBalanceOptions.add("0");
    ListCustomerBalanceOptions.add("1");
    ListCustomerBalanceOptions.add("2");

    ListCustomerSellerOptions  = new ArrayList<>();
    ListCustomerSellerOptions.add("0");
    ListCustomerSellerOptions.add("1");
    ListCustomerSellerOptions.add("2");

    ListTempOrderOptions  = new ArrayList<>();
    ListTempOrderOptions.add("0");
    ListTempOrderOptions.add("1");
    ListTempOrderOptions.add("2");

    customerListView      = findViewById(R.id.listViewCustomers);
    imageViewSort         = findViewById(R.id.imageViewSort);
    button_sync           = findViewById(R.id.button_sync);
    textViewMessage       = findViewById(R.id.textViewMessage);
    searchView            = findViewById(R.id.searchView1);
    card_view_filter      = findViewById(R.id.card_view_filter);
    filterCardText        = findViewById(R.id.filterCardText);

    customerListView.setTextFilterEnabled(true);

    setupSearchView();

    // Tapping a row opens the customer dashboard. The extras list carries a key array and then a
    // value array, paired by index, here only "customer_code".
    customerListView.setOnItemClickListener((parent, view, position, id) -> {

      _position = position;
      // The position indexes the adapter's current list, which includes rows appended by "load
      // more".
      customer = customersAdapter.getCustomers().get(_position);

      ArrayList<String[]> putExtras = new ArrayList<>();
      String[] keysCustomer = {"customer_code"};
      String[] valuesCustomer = {customer.getCustomerCode()};

      putExtras.add(keysCustomer);
      putExtras.add(valuesCustomer);

      new ADGCloseAndStartActivity(getActivity(), false, CustomerDashActivity.class, R.string.app_name_large, putExtras);
    });

    imageViewSort.setOnClickListener(clickListener);

    // When the flag is false the list is never registered, so a long press shows no menu.
    if (isShowContextMenu()) {
      registerForContextMenu(customerListView);
    }

    ADGKeyBoard.hide(getActivity());
    // Adds the "load more" footer once here; later reloads only swap the adapter and keep the
    // footer.
    setLoadMoreItems();

    // Runs checkWaitingOrders only when this setting equals 1.
    if (settingsController.getNot_allow_waiting_order() == 1) {
      checkWaitingOrders();
    }
  }

  public Activity getActivity() {
    return activity;
  }

  @Override
  public void onResume() {
    // The filter is read before displayData so that the query uses it. The query text comes from
    // the search view, which getCustomersFilter may have just refilled.
    super.onResume();
    getCustomersFilter();
    displayData(searchView.getQuery().toString().trim());
  }

  /**
   * Lleva la funcion del en el back button pressed al OnBackPressedDispatcher
   */
  private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
    @Override
    public void handleOnBackPressed() {
      closeWindow();
    }
  };

  /**
   * Returns to DashboardActivity; both the toolbar arrow and the back callback come here.
   */
  private void closeWindow() {
    new ADGCloseAndStartActivity(getActivity(), false, DashboardActivity.class, R.string.app_name_large);
  }

  //region Menu superior
  public boolean onCreateOptionsMenu(Menu menu) {
    this.getMenuInflater().inflate(R.menu.menu_list_customers, menu);
    return true;
  }

  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    // Items are hidden when their module is not enabled according to Repository.showModule; the
    // customers module controls three items at once.
    if (!Repository.showModule(Modules.getCustomers_module_code())) {
      menu.findItem(R.id.item_customer_add).setVisible(false);
      menu.findItem(R.id.item_list_read_barcode).setVisible(false);
      menu.findItem(R.id.item_advanced_search).setVisible(false);
    }

    if (!Repository.showModule(Modules.getOrders_module_code())) {
      menu.findItem(R.id.item_order_process).setVisible(false);
    }

    if (!Repository.showModule(Modules.getQuotation_module_code())) {
      menu.findItem(R.id.item_quotation_process).setVisible(false);
    }

    if (!Repository.showModule(Modules.getInvoicing_module_code())) {
      menu.findItem(R.id.item_invoice_process).setVisible(false);
    }

    if (!Repository.showModule(Modules.getSync_module_code())) {
      menu.findItem(R.id.item_sync).setVisible(false);
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Each handled item returns true; any other id is passed to the superclass.
    switch (item.getItemId()) {
      case R.id.item_advanced_search:
        showAdvancedSearch();
        return true;
      case R.id.item_customer_add:
        new ADGCloseAndStartActivity(getActivity(), false, NewCustomerActivity.class, R.string.app_name_large);
        return true;
      case R.id.item_list_read_barcode:
        new ADGCloseAndStartActivity(getActivity(), false, CustomersReadByBarCode.class, R.string.app_name_large);
        return true;
      case R.id.item_sync:
        sync();
        return true;
      case R.id.item_order_process:
        OrdersRepository.goToOrderInProcess();
        return true;
      case R.id.item_quotation_process:
        QuotationsRepository.goToOrderInProcess();
        return true;
      case R.id.item_invoice_process:
        InvoiceRepository.goToInvoiceInProcess();
        return true;
      case R.id.item_temp_orders:
        showTempOrders();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Activa/desactiva el filtro para los clientes con pedidos en espera
   */
  private void showTempOrders() {
    // Any non-zero value becomes 0 and 0 becomes 1. Example: 0 gives 1; 1 or 2 (the spinner allows
    // 2) gives 0. The filter is saved before the reload.
    customersFilter.setTempOrder(customersFilter.getTempOrder() == 0 ? 1 : 0);
    setCustomersFilter();
    displayData(searchView.getQuery().toString().trim());
  }

  private void sync() {
    // With instant sync set to 0 the synchronization form opens at once; otherwise the user
    // confirms first and InstantSyncActivity opens.
    if (settingsController.getInstant_sync() == 0) {
      new ADGCloseAndStartActivity(getActivity(), false, SynchronizationForm.class, R.string.app_name_large);
    } else {
      CreateDialog.YesNo(getActivity(), "Sincronizar", "¿Desea sincronizar los datos?", () -> new ADGCloseAndStartActivity(getActivity(), false, InstantSyncActivity.class, R.string.app_name_large), R.drawable.ic_cloud_sync);
    }
  }
  //endregion

  /**
   * Muestra el diálogo con las opciones para buscar los clientes
   */
  private void showAdvancedSearch() {
    // The static ADGAlertDialog setters configure the dialog before Custom shows it.
    // linksObjectToAlertDialog binds the filter layout, and the last callback saves the filter and
    // reloads with the current search text. Spinner choices change customersFilter in memory as
    // soon as they are made.
    ADGAlertDialog.setIcon(5);
    ADGAlertDialog.setTitle(getString(R.string.item_advanced_search));
    ADGAlertDialog.setMessagePositiveButton("Procesar");
    ADGAlertDialog.setMessageNegativeButton("Cancelar");
    ADGAlertDialog.Custom(getActivity(), R.layout.filter_customers, this::linksObjectToAlertDialog, () -> {
      setCustomersFilter();
      displayData(searchView.getQuery().toString().trim());
    });

  }

  public void linksObjectToAlertDialog() {
    View viewObjectDialog = ADGAlertDialog.getViewObject();
    // Nothing is bound when the dialog view is missing.
    if (viewObjectDialog != null) {
      //linking
      spinnerVisitsDays           = viewObjectDialog.findViewById(R.id.spinnerVisitsDays);
      spinnerAreas                = viewObjectDialog.findViewById(R.id.spinnerAreas);
      spinnerRoutes               = viewObjectDialog.findViewById(R.id.spinnerRoutes);
      spinnerTypeAccountsReceivable = viewObjectDialog.findViewById(R.id.spinnerTypeAccountsReceivable);
      spinnerVisitsOptions        = viewObjectDialog.findViewById(R.id.spinnerVisitsOptions);
      spinnerBalanceOptions       = viewObjectDialog.findViewById(R.id.spinnerBalanceOptions);
      spinnerSellerOptions        = viewObjectDialog.findViewById(R.id.spinnerSellerOptions);
      spinnerTempOptions          = viewObjectDialog.findViewById(R.id.spinnerTempOptions);

      spinnerVisitsDays.setOnItemSelectedListener(this);
      spinnerAreas.setOnItemSelectedListener(this);
      spinnerRoutes.setOnItemSelectedListener(this);
      spinnerTypeAccountsReceivable.setOnItemSelectedListener(this);
      spinnerVisitsOptions.setOnItemSelectedListener(this);
      spinnerBalanceOptions.setOnItemSelectedListener(this);
      spinnerSellerOptions.setOnItemSelectedListener(this);
      spinnerTempOptions.setOnItemSelectedListener(this);

      // Loads the saved filter here when onResume found none to load.
      if (customersFilter == null) {
        customersFilter = new CustomersFilterModel(this,deviceSetting).get();
      }

      DaysModel daysModel = new DaysModel(this);
      ArrayList<DaysController> daysController = daysModel.getAllDays();
      daysLists = daysModel.getAllDaysLists(daysController);
      // The day ID is stored as an integer, so it is turned into text to match the spinner values.
      ADGSpinner.FillAndSelectedSpinner(this, spinnerVisitsDays, daysLists, Integer.toString(customersFilter.getCustomersFilterDayID()));

      AreasModel areasModel = new AreasModel(this,deviceSetting);
      ArrayList<AreasController> areasController = areasModel.getAllAreas();
      areasLists = areasModel.getAllAreasList(areasController);
      ADGSpinner.FillAndSelectedSpinner(this, spinnerAreas, areasLists, customersFilter.getCustomersFilterAreaCode());

      RoutesModel routesModel = new RoutesModel(this,deviceSetting);
      ArrayList<RoutesController> routesController = routesModel.getAllRoutes();
      routesLists = routesModel.getAllRoutesLists(routesController);
      ADGSpinner.FillAndSelectedSpinner(this, spinnerRoutes, routesLists, customersFilter.getCustomersFilterRouteCode());

      TypesAccountReceivableModel typeAccountsReceivableModel = new TypesAccountReceivableModel(this,deviceSetting);
      ArrayList<TypesAccountReceivableController> typeAccountReceivableController = typeAccountsReceivableModel.getAllTypesAccountsReceivable();
      typesAccountsReceivableList = typeAccountsReceivableModel.getAllTypesAccountsReceivableList(typeAccountReceivableController);
      ADGSpinner.FillAndSelectedSpinner(this, spinnerTypeAccountsReceivable, typesAccountsReceivableList, customersFilter.getCustomersFilterTypesAccountReceivableCode());

      // Maps each stored integer to its spinner position. Example: a balance value of 2 becomes
      // "2", found at index 2 of ListCustomerBalanceOptions.
      spinnerVisitsOptions.setSelection(ADGSpinner.SelectSpinnerItemByValue(spinnerVisitsOptions, Integer.toString(customersFilter.getCustomersFilterShowing()), ListCustomerVisitOptions));
      spinnerBalanceOptions.setSelection(ADGSpinner.SelectSpinnerItemByValue(spinnerBalanceOptions, Integer.toString(customersFilter.getCustomersFilterBalance()), ListCustomerBalanceOptions));
      spinnerSellerOptions.setSelection(ADGSpinner.SelectSpinnerItemByValue(spinnerSellerOptions, Integer.toString(customersFilter.getJustSellerCustomers()), ListCustomerSellerOptions));
      spinnerTempOptions.setSelection(ADGSpinner.SelectSpinnerItemByValue(spinnerTempOptions, Integer.toString(customersFilter.getTempOrder()), ListTempOrderOptions));
    }
  }

  /**
   * Almacena el filtro con las opciones actuales seleccionadas por el usuario
   * para buscar a los clientes
   */
  public void setCustomersFilter() {
    // Writes the whole current filter object, including the last selection and the search text.
    new CustomersFilterModel(this,deviceSetting).create(customersFilter);
  }

  /**
   * When no saved filter exists, customersFilter keeps its current value, which may be null.
   */
  public void getCustomersFilter() {
    CustomersFilterModel customerFilterModel = new CustomersFilterModel(this,deviceSetting);
    if (customerFilterModel.exists()) {
      customersFilter = customerFilterModel.get();
      /** Mostrar solamente los clientes del día actual */
      if(settingsController.getShowOnlyCustomerOfDay() == 1){
        // Overrides the saved day with today's day number on every resume while this setting is 1.
        customersFilter.setCustomersFilterDayID(DateTime.getDayNumber(DateTime.getDate()));
      }

      // Restores the remembered search text only when the setting is 1 and the text is not empty.
      // Passing false puts the text in the box without submitting it.
      if(settingsController.getRememberClientSearch() == 1 && !customersFilter.getCustomersFilterTextSearch().isEmpty()){
        searchView.setQuery(customersFilter.getCustomersFilterTextSearch(), false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      }
    }
  }

  //region Menu contextual
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // The header reads the name from the adapter row under the long-pressed position.
    menu.setHeaderTitle("Opciones del cliente:\n" + customersAdapter.getCustomers().get(info.position).getCustomerName());
    getMenuInflater().inflate(R.menu.context_menu_customers, menu);

    //Oculta el menú según los módulos activos
    if(!Repository.showModule(Modules.getOrders_module_code())){
      menu.getItem(0).setEnabled(false);
      menu.getItem(0).setVisible(false);

      menu.getItem(8).setEnabled(false);
      menu.getItem(8).setVisible(false);
    }

    if(!Repository.showModule(Modules.getQuotation_module_code())){
      menu.getItem(1).setEnabled(false);
      menu.getItem(1).setVisible(false);
    }

    if(!Repository.showModule(Modules.getInvoicing_module_code())){
      menu.getItem(2).setEnabled(false);
      menu.getItem(2).setVisible(false);
    }

    if(!Repository.showModule(Modules.getReceivables_module_code())){
      menu.getItem(3).setEnabled(false);
      menu.getItem(3).setVisible(false);
    }

    if(!Repository.showModule(Modules.getReturns_module_code())){
      menu.getItem(4).setEnabled(false);
      menu.getItem(4).setVisible(false);
    }

    if(!Repository.showModule(Modules.getAdvance_receipts_module_code())){
      menu.getItem(5).setEnabled(false);
      menu.getItem(5).setVisible(false);
    }

    if(!Repository.showModule(Modules.getDeposit_of_invoices_module_code())){
      menu.getItem(6).setEnabled(false);
      menu.getItem(6).setVisible(false);
    }

    if(!Repository.showModule(Modules.getVisits_module_code())){
      menu.getItem(7).setEnabled(false);
      menu.getItem(7).setVisible(false);
    }

    if(!Repository.showModule(Modules.getMaps_module_code())){
      menu.getItem(9).setEnabled(false);
      menu.getItem(9).setVisible(false);
    }

    if(!Repository.showModule(Modules.getCustomers_module_code())){
      menu.getItem(10).setEnabled(false);
      menu.getItem(10).setVisible(false);
    }

  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // Stores and saves the pressed position as the last selection before acting, so a later reload
    // can scroll back to this customer.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    _position = info.position;
    customersFilter.setCustomersFilterLastSelection(_position);
    setCustomersFilter();
    customer = customersAdapter.getCustomers().get(_position);

    switch (item.getItemId()) {
      case R.id.item_view_info:
        ShowCustomerInfo();
        return true;
      case R.id.item_add_order:
        // The same repository call serves orders (true) and invoices (false). All actions except
        // viewing info go through saveGeolocation first.
        saveGeolocation(() -> CustomersRepository.setCustomerToOrderOrInvoice(customer, true));
        return true;
      case R.id.item_add_quotation:
        saveGeolocation(() -> CustomersRepository.setCustomerToQuotation(customer, true));
        return true;
      case R.id.item_add_invoice:
        saveGeolocation(() -> CustomersRepository.setCustomerToOrderOrInvoice(customer, false));
        return true;
      case R.id.item_view_not_sale_visit:
        saveGeolocation(() -> makeNewVisit(customer.getCustomerCode()));
        return true;
      case R.id.item_view_last_order:
        saveGeolocation(() -> showLastOrder(customer.getCustomerCode()));
        return true;
      case R.id.item_advance_receipt:
        saveGeolocation(() -> setAdvanceReceipt(customer));
        return true;
        case R.id.item_new_return:
          saveGeolocation(() -> setNewReturn(customer.getCustomerCode()));
        return true;
      case R.id.item_statement_of_account:
        saveGeolocation(() -> CustomersRepository.statementOfAccount(customer));
        return true;
      case R.id.item_deposit_of_invoices:
        saveGeolocation(() -> CustomersRepository.viewInvoicesToDeposit(customer));
        return true;
      case R.id.item_view_map:
        saveGeolocation(() -> CustomersRepository.viewCustomerInMap(this,customer));
        return true;
    }

    // Items not handled here are passed to the superclass options handler.
    return (super.onOptionsItemSelected(item));
  }

  /**
   * Muestra la información completa del cliente
   */
  private void ShowCustomerInfo() {
    // Opens CustomerForm with the selected customer's code as the only extra.
    String[] keysCustomer = {"customer_code"};
    String[] valuesCustomer = {customer.getCustomerCode()};

    ArrayList<String[]> putExtras = new ArrayList<>();
    putExtras.add(keysCustomer);
    putExtras.add(valuesCustomer);

    new ADGCloseAndStartActivity(getActivity(), false, CustomerForm.class, R.string.app_name_large, putExtras);
  }

  /**
   * Crea una visita sin venta para el cliente seleccionado
   * @param customer_code Código del cliente
   */
  private void makeNewVisit(String customer_code) {
    // Starts VisitForm with visit_id "0" for the given customer.
    String[] keysVisit = {"customer_code", "visit_id"};
    String[] valuesVisit = {customer_code, "0"};

    ArrayList<String[]> putExtras = new ArrayList<>();
    putExtras.add(keysVisit);
    putExtras.add(valuesVisit);

    new ADGCloseAndStartActivity(getActivity(), false, VisitForm.class, R.string.app_name_large, putExtras);
  }

  /**
   * Abre la ventana de sincronización
   */
  private void Sync() {
    // Used by the sync button's click listener and works the same way as sync: the form opens at
    // once when instant sync is 0, otherwise after a yes/no confirmation.
    if (settingsController.getInstant_sync() == 0) {
      new ADGCloseAndStartActivity(getActivity(), false, SynchronizationForm.class, R.string.app_name_large);
    } else {
      Runnable runnable = () -> {
        new ADGCloseAndStartActivity(getActivity(), false, InstantSyncActivity.class, R.string.app_name_large);
      };
      CreateDialog.YesNo(getActivity(), "Sincronizar", "¿Desea sincronizar los datos?", runnable, R.drawable.ic_cloud_sync);
    }
  }

  /**
   * Ejecuta una tarea para mostrar/buscar los datos de clientes en segundo plano
   */
  private void displayDataTask(Activity activity, String textNameOrCode, Runnable runnableBefore, Runnable runnableAfter) {
    // Uses the shared executor, so this reload waits for any queued "load more" and the reverse.
    ExecutorService executorService = customersExecutor;
    Handler handler = new Handler(Looper.getMainLooper());

    executorService.execute(() -> {
      // Sección previa
      if (runnableBefore != null) {
        // runnableBefore is only posted to the UI thread; the query below can start before it has
        // run.
        activity.runOnUiThread(runnableBefore);
      }

      // Carga de los datos y sección posterior
      Runnable task = () -> {
        // A reload always restarts paging. Example: if the query returns 137 rows, offset ends at
        // 137 and the next page asks from row 137.
        offset = 0;

        //Carga 200 registros
        customersController = new CustomersModel(activity, deviceSetting).get("", customersFilter, textNameOrCode, 200, 0);
        offset += customersController.size();

        if (runnableAfter != null) {
          activity.runOnUiThread(runnableAfter);
        }
        // Posted after runnableAfter, so the progress bar hides once the new list or message has
        // been set up.
        activity.runOnUiThread(()-> activity.findViewById(R.id.progressBar).setVisibility(View.GONE));
      };

      // Runs on the executor thread; only the posted runnables touch views.
      task.run();

      handler.post(() -> {});
    });
  }

  /**
   * Muestra los datos de los clientes (este metodo es llamado desde el OnResume)
   * @param textNameOrCode Contiene el "query" que se va a buscar de nombre o código
   */
  public void displayData(String textNameOrCode){
    // Updates the filter summary card on the calling UI thread before the query is queued.
    showFilterCard();

    Runnable runnableBefore = () -> {
        customerListView.setVisibility(View.VISIBLE);
        imageViewSort.setVisibility(View.VISIBLE);
        button_sync.setVisibility(View.GONE);
        textViewMessage.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
    };

    Runnable runnableAfter = () -> {
      // Reads the field the executor has just filled; this runs after the assignment because it
      // was posted afterwards.
      if (customersController != null && customersController.size() > 0) {
        customersAdapter = new CustomersAdapter(getActivity(), customersController);
        customerListView.setAdapter(customersAdapter);

        //Se posiciona en el último cliente seleccionado
        if (settingsController.getRememberSelectedCustomer() == 1 && customerListView.getAdapter() != null && customerListView.getAdapter().getCount() >= customersFilter.getCustomersFilterLastSelection()) {
          customerListView.setSelection(customersFilter.getCustomersFilterLastSelection());
        }

      } else {
        customerListView.setVisibility(View.GONE);
        imageViewSort.setVisibility(View.GONE);
        button_sync.setVisibility(View.VISIBLE);
        textViewMessage.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);

        // Tells apart "no rows match" (the table has rows) from an empty table. In the first case
        // the search and sort controls stay visible and a message explains the empty result.
        long rows = customersModel.getCount();
        if (rows > 0) {
          button_sync.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_face_sad, 0, 0, 0);
          button_sync.setText("");
          imageViewSort.setVisibility(View.VISIBLE);
          searchView.setVisibility(View.VISIBLE);
          String text = "No existen clientes que cumplan con los criterios de búsqueda especificados";
          textViewMessage.setText(text);
          activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
        } else {
          // With an empty table the sync button keeps its layout look and runs Sync through
          // clickListener.
          button_sync.setOnClickListener(clickListener);
        }
      }
    };

    displayDataTask(getActivity(), textNameOrCode, runnableBefore, runnableAfter);
  }

  //endregion

  //region Class onItemSelected
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Each case writes one filter field; codes come from index 1 of the matching list at the
    // selected position.
    switch (parent.getId()) {
      case R.id.spinnerVisitsDays:
        // Day values are parsed from text to int, since the list stores them as strings.
        customersFilter.setCustomersFilterDayID(Integer.parseInt(daysLists.get(1).get(spinnerVisitsDays.getSelectedItemPosition())));
        break;
      case R.id.spinnerAreas:
        customersFilter.setCustomersFilterAreaCode(areasLists.get(1).get(spinnerAreas.getSelectedItemPosition()));
        break;
      case R.id.spinnerRoutes:
        customersFilter.setCustomersFilterRouteCode(routesLists.get(1).get(spinnerRoutes.getSelectedItemPosition()));
        break;
      case R.id.spinnerTypeAccountsReceivable:
        customersFilter.setCustomersFilterTypesAccountReceivableCode(typesAccountsReceivableList.get(1).get(spinnerTypeAccountsReceivable.getSelectedItemPosition()));
        break;
      case R.id.spinnerVisitsOptions:
        // The position is stored directly as the option value, which works because the options are
        // "0", "1", "2" in that order.
        customersFilter.setCustomersFilterShowing(spinnerVisitsOptions.getSelectedItemPosition());
        break;
      case R.id.spinnerBalanceOptions:
        customersFilter.setCustomersFilterBalance(spinnerBalanceOptions.getSelectedItemPosition());
        break;
      case R.id.spinnerSellerOptions:
        customersFilter.setJustSellerCustomers(spinnerSellerOptions.getSelectedItemPosition());
        break;
      case R.id.spinnerTempOptions:
        customersFilter.setTempOrder(spinnerTempOptions.getSelectedItemPosition());
        break;
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {
  }
  //endregion

  //region Ordenamiento de los clientes

  public boolean isShowContextMenu() {
    return showContextMenu;
  }

  public void setShowContextMenu(boolean _showContextMenu) {
    showContextMenu = _showContextMenu;
  }

  public void showOptionsSort(){
    // The chosen order is kept in the static CustomersModel.sortOption, shared by every
    // CustomersModel instance; the dialog opens with the current value checked.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(true);
    builder.setTitle("Ordenar clientes por:");
    builder.setSingleChoiceItems(
            new CharSequence[]{"Código de cliente","ID del cliente","Nombre comercial","Orden de ruta"},
            CustomersModel.sortOption,
            (dialog, item) -> {
              switch (item) {
                case 0:
                  Toast.makeText(getApplicationContext(), "Ordenado por código de cliente", Toast.LENGTH_SHORT).show();
                  CustomersModel.sortOption = 0;
                  break;
                case 1:
                  Toast.makeText(getApplicationContext(), "Ordenado por ID del cliente", Toast.LENGTH_SHORT).show();
                  CustomersModel.sortOption = 1;
                  break;
                case 2:
                  Toast.makeText(getApplicationContext(), "Ordenado por nombre comercial", Toast.LENGTH_SHORT).show();
                  CustomersModel.sortOption = 2;
                  break;
                case 3:
                  Toast.makeText(getApplicationContext(), "Ordenado por orden de ruta", Toast.LENGTH_SHORT).show();
                  CustomersModel.sortOption = 3;
                  break;
              }
              // Reinicia el seleccionado en la lista
              customersFilter.setCustomersFilterLastSelection(0);

              // Busca los datos manteniendo lo ya escrito
              displayData(searchView.getQuery().toString().trim());

              sortDialog.dismiss();
            });
    sortDialog = builder.create();
    sortDialog.show();
  }

  /**
   * One listener serves both the sort icon and the sync button, telling them apart by view ID.
   */
  View.OnClickListener clickListener = v -> {
    switch (v.getId()) {
      case R.id.button_sync:
        Sync();
        break;
      case R.id.imageViewSort:
        showOptionsSort();
        break;
    }
  };
  //endregion

  /**
   * Muestra el último pedido del cliente
   * @param customer_code Código del cliente
   */
  private void showLastOrder(String customer_code){
    ArrayList<OrdersHeaderController> ListOrderHeaderController;
    // Takes the first element of the returned list as the order to open; an empty list shows a
    // warning instead.
    ListOrderHeaderController = new OrdersHeaderModel(this,deviceSetting).getCustomerOrdersByDateDesc(null, false, customer_code);
    if (ListOrderHeaderController.size() > 0) {
      String[] keysOrder = {"order_id"};
      String[] valuesOrder = {Integer.toString(ListOrderHeaderController.get(0).getOrderID())};

      ArrayList<String[]> putExtras = new ArrayList<>();
      putExtras.add(keysOrder);
      putExtras.add(valuesOrder);

      new ADGCloseAndStartActivity(getActivity(), false, OrderView.class, R.string.app_name_large, putExtras);

    } else {
      FancyToast.makeText(getActivity(), getString(R.string.toast_customer_not_orders), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
    }
  }

  /**
   * Se dirige a realizar un pago adelantado para el cliente seleccionado
   * @param customer Objeto de cliente para realizar el pago adelantado
   */
  private void setAdvanceReceipt(CustomersController customer){
    // Only one temporary advance receipt is handled at a time. With none, a new one is created;
    // for the same customer, the one in process is reopened; for another customer, the user
    // chooses between deleting it and starting anew, or going back to it.
    AdvanceReceiptModel advanceReceiptModel = new AdvanceReceiptModel(getActivity());

    AdvanceReceipt advanceReceiptTemp = advanceReceiptModel.getTemp();
    Runnable goToAdvanceReceiptInProcess = () -> new ADGCloseAndStartActivity(getActivity(), false, AdvanceReceiptActivity.class, R.string.app_name_large);
    Runnable newAdvanceReceipt = () -> {
      AdvanceReceipt advanceReceipt = new AdvanceReceipt();
      // Starts from the device's company. When the setting is 1 and the customer's NCF type equals
      // "5", it uses the company found under code "0005", if that lookup returns one.
      advanceReceipt.setCompany_id(deviceSetting.getDeviceSettingCompanyCode());
      if(settingsController.getAdvances_classification_by_customer() == 1 && customer.getCustomerNCFType().equals("5")){
        CompaniesController company = new CompaniesModel(getActivity()).get("0005");
        if(company != null){
          advanceReceipt.setCompany_id(company.getCompanyID());
        }
      }
      advanceReceipt.setAdvance_receipt_id(0);
      advanceReceipt.setCost_center_code(deviceSetting.getDeviceSettingCostCenterCode());
      advanceReceipt.setCustomer_code(customer.getCustomerCode());
      advanceReceipt.setDate(DateTime.getDate());
      advanceReceipt.setStatus(0);
      advanceReceipt.setEditing(0);
      advanceReceipt.setCollector_code(deviceSetting.getDeviceSettingCollectorCode());
      advanceReceipt.setStart_date(DateTime.getDateTime24());
      advanceReceipt.setEnd_date(DateTime.getDateTime24());
      // Opens the receipt screen only when the temporary record was inserted.
      if(advanceReceiptModel.insertTemp(advanceReceipt)){
        goToAdvanceReceiptInProcess.run();
      }
    };

    if(advanceReceiptTemp != null){
      if(advanceReceiptTemp.getCustomer_code().equals(customer.getCustomerCode())){
        goToAdvanceReceiptInProcess.run();
      } else {
        // The first callback deletes the receipt in process and creates one for this customer; the
        // second reopens the one in process; the third is null.
        CreateDialog.YesNoNeutral(getActivity(), "Pago adelantado en proceso", "Existe un pago adelantado en proceso. ¿Desea eliminarlo?",
                () -> {
                  advanceReceiptModel.deleteTemp();
                  newAdvanceReceipt.run();
                },
                goToAdvanceReceiptInProcess,
                null);
      }
    } else {
      newAdvanceReceipt.run();
    }
  }

  /**
   * Configura el searchview de la lsita de clientes
   */
  private void setupSearchView() {
    searchView.setIconifiedByDefault(false);
    searchView.setOnQueryTextListener(this);
    // The submit button is hidden when live search is 1. Either way, onQueryTextChange reloads
    // only when the text becomes empty, so other searches run on submit.
    searchView.setSubmitButtonEnabled(settingsController.getLive_search() != 1);
    searchView.setQueryHint("Escriba aquí su búsqueda");
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    try{
      // Clearing the box reloads without a text filter and empties the stored search text; the
      // text is saved only the next time setCustomersFilter runs.
      if (TextUtils.isEmpty(newText)) {
        displayData("");
        customersFilter.setCustomersFilterTextSearch("");
      }
    }  catch (Exception e){
      e.printStackTrace();
    }
    return true;
  }

  @Override
  public boolean onQueryTextSubmit(String newText) {
    try{
      // Empty submissions are ignored; otherwise the trimmed text drives the reload and is kept in
      // the filter.
      if (!TextUtils.isEmpty(newText)) {
        displayData(newText.trim());
        customersFilter.setCustomersFilterTextSearch(newText.trim());
      }
    }  catch (Exception e){
      e.printStackTrace();
    }

    return true;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * Muestra/esconde los datos del CardView seún el filtro de cliente
   */
  private void showFilterCard(){
    // The card is hidden first and shown only when at least one filter is active. Area, route and
    // account-type codes of "-1" count as no filter; the numeric options count when above 0.
    // Example: day 3 and balance 1 give "día de visita, balance".
    filterCardText.setText("");
    card_view_filter.setVisibility(View.GONE);
    StringBuilder textFilters = new StringBuilder();

    if(customersFilter != null && (customersFilter.getCustomersFilterDayID() > 0  ||
            !customersFilter.getCustomersFilterAreaCode().equals("-1") ||
            !customersFilter.getCustomersFilterRouteCode().equals("-1") ||
            !customersFilter.getCustomersFilterTypesAccountReceivableCode().equals("-1") ||
            customersFilter.getCustomersFilterShowing() > 0 ||
            customersFilter.getCustomersFilterBalance() > 0 ||
            customersFilter.getJustSellerCustomers() > 0 ||
            customersFilter.getTempOrder() > 0)) {
      if(customersFilter.getCustomersFilterDayID() > 0){
        textFilters = new StringBuilder("día de visita");
      }

      if(!customersFilter.getCustomersFilterAreaCode().equals("-1")){
        if(!textFilters.toString().isEmpty()){
          textFilters.append(", zonas");
        } else {
          textFilters = new StringBuilder("zonas");
        }
      }

      if(!customersFilter.getCustomersFilterRouteCode().equals("-1")){
        if(!textFilters.toString().isEmpty()){
          textFilters.append(", rutas");
        } else {
          textFilters = new StringBuilder("rutas");
        }
      }

      if(!customersFilter.getCustomersFilterTypesAccountReceivableCode().equals("-1")){
        if(!textFilters.toString().isEmpty()){
          textFilters.append(", cxc/canal");
        } else {
          textFilters = new StringBuilder("cxc/canal");
        }
      }

      if(customersFilter.getCustomersFilterShowing() > 0){
        if(!textFilters.toString().isEmpty()){
          textFilters.append(", visitados");
        } else {
          textFilters = new StringBuilder("visitados");
        }
      }

      if(customersFilter.getCustomersFilterBalance() > 0){
        if(!textFilters.toString().isEmpty()){
          textFilters.append(", balance");
        } else {
          textFilters = new StringBuilder("balance");
        }
      }

      if(customersFilter.getJustSellerCustomers() > 0){
        if(!textFilters.toString().isEmpty()){
          textFilters.append(", vendedor");
        } else {
          textFilters = new StringBuilder("vendedor");
        }
      }

      if(customersFilter.getTempOrder() > 0){
        if(!textFilters.toString().isEmpty()){
          textFilters.append(", pedidos en espera");
        } else {
          textFilters = new StringBuilder("pedidos en espera");
        }
      }

      if(!textFilters.toString().isEmpty()){
        filterCardText.setText(textFilters.toString());
        card_view_filter.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Agrega un botón al final del ListView para cargar más ítems
   */
  private void setLoadMoreItems(){
    // The footer button always asks for the next page using the current search-box text.
    MaterialButton btnLoadExtra = new MaterialButton(this);
    btnLoadExtra.setText(getString(R.string.load_more_items));
    btnLoadExtra.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
    btnLoadExtra.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    customerListView.addFooterView(btnLoadExtra);
    btnLoadExtra.setOnClickListener(v -> loadMoreListView(this, searchView.getQuery().toString().trim()));
  }

  /**
   * Carga 50 registros más a los existentes
   */
  @SuppressLint("NotifyDataSetChanged")
  private void loadMoreListView(Activity activity, String searchText) {
    ExecutorService executorService = customersExecutor;
    Handler handler = new Handler(Looper.getMainLooper());
    executorService.execute(() -> {
      // Asks for 50 rows starting at offset. Example: after a first load of 200, it reads from row
      // 200; if 30 come back, offset becomes 230.
      ArrayList<CustomersController> itemsToAdd = customersModel.get("", customersFilter, searchText,50,offset);

      if (itemsToAdd != null && !itemsToAdd.isEmpty()) {
        offset += itemsToAdd.size();
        activity.runOnUiThread(() -> {
          // Rows are appended to the adapter's existing list on the UI thread, keeping the earlier
          // rows and the scroll position.
          customersAdapter.getCustomers().addAll(itemsToAdd);
          customersAdapter.notifyDataSetChanged();
          // The toast shows the total number of rows now in the list.
          Toast.makeText(activity, String.valueOf(customersAdapter.getCustomers().size()),Toast.LENGTH_SHORT).show();
        });
      } else {
        // An empty or null page leaves offset unchanged and shows a snackbar instead.
        activity.runOnUiThread(() -> Snackbar.make(activity.findViewById(R.id.RelativeLayoutViewCustomers), "No hay más clientes para mostrar...", Snackbar.LENGTH_SHORT).show());
      }
      handler.post(() -> {});
    });
  }

  @Override
  protected void onDestroy() {
    // Shutting down the executor lets queued loads finish but refuses new ones.
    customersExecutor.shutdown();
    System.gc();
    super.onDestroy();
  }

  private void saveGeolocation(Runnable runnableAfter){
    // Asks only when the setting is 1 and both coordinates are exactly 0. Answering no still runs
    // the action, without saving a location.
    if (settingsController.getSave_geolocation_when_starting_transaction() == 1 && customer.getCustomerLatitude() == 0 && customer.getCustomerLongitude() == 0) {
      CreateDialog.YesNo(this,
              getString(R.string.app_name_large),
              "¿Desea guardar la geolocalización del cliente?",
              () -> getGeolocation(runnableAfter),
              runnableAfter);
    } else {
      runnableAfter.run();
    }
  }

  private void getGeolocation(Runnable runnableAfter) {
    // The GPS step runs inside the network-availability callback. If location cannot be read, the
    // settings alert is shown and the action does not run.
    Connectivity.isNetworkAvailable(this, true, () -> {
      ADGGPSTracker gps = new ADGGPSTracker(this);
      if (!gps.canGetLocation()) {
        //Show Settings
        gps.showSettingsAlert();
      } else {
        // Updates the in-memory customer first, so the saved row and the action that follows see
        // the new coordinates.
        customer.setCustomerLatitude(gps.getLatitude());
        customer.setCustomerLongitude(gps.getLongitude());
        saveGeolocationData();
        runnableAfter.run();
      }
    });
  }

  /**
   * Guarda los datos de geolocalización del cliente
   */
  public void saveGeolocationData(){
    CustomersModel customerModel = new CustomersModel(this, deviceSetting);
    // Success is decided by the update touching more than zero rows.
    if (customerModel.updateCustomerGeolocation(customer) > 0) {
      FancyToast.makeText(this, getString(R.string.toast_geolocation_saved_sucess), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
    } else {
      FancyToast.makeText(this, getString(R.string.toast_geolocation_saved_error), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
    }
  }

  /**
   * Only one temporary return is handled at a time. If one exists, for this or another customer,
   * the user may delete it and start a new return here or go back to the one in process.
   */
  private void setNewReturn(String customer_code) {
    ReturnNewModel returnNewModel = new ReturnNewModel(getActivity());
    ReturnNewHeader returnHeaderTemp = returnNewModel.getTemp();
    Runnable runnableGoToReturnInProcess = () -> new ADGCloseAndStartActivity(getActivity(), false, ReturnNewProductListActivity.class, R.string.app_name_large);
    Runnable runnableNewReturn =  () -> {
                                   ReturnInvoiceProductModel returnInvoiceProductModel = new ReturnInvoiceProductModel(getActivity());
                                   // Opens the invoice list only if the customer has returnable
                                   // invoice products within the configured day limit; otherwise
                                   // an alert is shown.
                                   if (returnInvoiceProductModel.getCount(customer_code , settingsController.getDays_limit_for_returns()) > 0) {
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
    // Clears the header and details, and frees the invoice products that were marked selected,
    // before starting the new return.
    Runnable runnableDeleteReturnInProcess =  () -> {
                                              returnNewModel.deleteTemp();
                                              returnNewModel.deleteDetailsTemp();  //Se eliminan los detalles de la devolución
                                              new ReturnInvoiceProductModel(getActivity()).markAsNotSelected();  //Se liberan los verdaderos detalles de la devolución
                                              runnableNewReturn.run();
    };
    if(returnHeaderTemp != null){
      if(returnHeaderTemp.getCustomer_code().equals(customer_code)){
        CreateDialog.YesNoNeutral(getActivity(), "Devolución en proceso", "Existe una devolución en proceso para este cliente. ¿Desea eliminarla?",
                runnableDeleteReturnInProcess,
                runnableGoToReturnInProcess,
                null);
      } else {
        CreateDialog.YesNoNeutral(getActivity(), "Devolución en proceso", "Existe una devolución en proceso. ¿Desea eliminarla?",
                runnableDeleteReturnInProcess,
                runnableGoToReturnInProcess,
                null);
      }
    } else {
      runnableNewReturn.run();
    }
  }
}
