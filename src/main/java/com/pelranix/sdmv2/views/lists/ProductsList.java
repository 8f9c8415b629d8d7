/*
 * Shows a searchable, paged product list and sends a tapped or long-pressed product to the
 * add-product form of the order, quotation or invoice in progress. onCreate records which
 * documents have temporary headers and reads the order and transaction extras, then linkObjectView
 * wires the views. onResume reloads the stored filter and calls displayData, which builds fresh
 * models and queues the query on a single-thread executor through displayDataTask. The footer
 * button runs loadMoreListView, which continues from the shared offset and appends rows to the
 * adapter. The shared productsFilter is edited by the advanced-search dialog, the config spinner,
 * the search box and the item handlers, and setProductsFilter writes it back before reloads and
 * navigation.
 */
package com.pelranix.sdmv2.views.lists;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import com.pelranix.sdmv2.adapter.ProductAdapter;
import com.pelranix.sdmv2.adgu.libs.ADGAlertDialog;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
import com.pelranix.sdmv2.adgu.libs.ADGKeyBoard;
import com.pelranix.sdmv2.adgu.libs.ADGSpinner;
import com.pelranix.sdmv2.controllers.BrandsController;
import com.pelranix.sdmv2.controllers.ClassificationsController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.HeaderDealsController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.ProductsFilterController;
import com.pelranix.sdmv2.controllers.SubClassificationsController;
import com.pelranix.sdmv2.controllers.UsersCompaniesController;
import com.pelranix.sdmv2.models.inventoryAndBilling.BrandsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.ClassificationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.HeaderDealsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.SubClassificationsModel;
import com.pelranix.sdmv2.models.products.ProductsFilterModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.UsersCompaniesModel;
import com.pelranix.sdmv2.repositories.Constant;
import com.pelranix.sdmv2.repositories.InvoiceRepository;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.repositories.QuotationsRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.share.ShareProductListRepository;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.historic.ProductHistoricActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.offers.BottomSheetOffersByQuantityDialogFragment;
import com.pelranix.sdmv2.updates.offers.OfferView;
import com.pelranix.sdmv2.updates.offers.OffersListActivity;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashModel;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashQuotationModel;
import com.pelranix.sdmv2.updates.products.ProductInfoTask;
import com.pelranix.sdmv2.updates.sync.InstantSyncActivity;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.forms.InvoiceAddProductManualForm;
import com.pelranix.sdmv2.views.forms.OrderAddProductManualForm;
import com.pelranix.sdmv2.views.forms.QuotationAddProductManualForm;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives selection events from all six spinners it owns through one onItemSelected, told apart
 * by view id, and search events through the two query callbacks.
 */
public class ProductsList extends SDMActivity implements AdapterView.OnItemSelectedListener, SearchView.OnQueryTextListener {
    SearchView searchView;
    /**
     * Quantity box filled by typing or by the fraction buttons; the same view is handed to every
     * new ProductAdapter built in displayData.
     */
    EditText fractional_quantity_text;
    CardView card_view_filter;
    TextView filterCardText, configFilterLabel;
    ListView productListView;
    /**
     * Rebuilt on each displayData run, so handlers that index its product list with _position see
     * the rows of the latest reload plus any load-more pages.
     */
    ProductAdapter productAdapter;
    ImageView imageViewSort;
    AlertDialog sortDialog;
    MaterialButton button_sync;
    TextView textViewMessage;
    CustomersModel customerModel;
    ProductsModel productsModel;
    InvoiceHeaderModel invoiceModel;
    OrdersHeaderModel orderModel;
    QuotationsHeaderModel quotationModel;
    /**
     * In-memory filter shared by the whole screen. It is loaded by getProductsFilter,
     * setConfigFilter and linksObjectToAlertDialog, changed by spinners and search callbacks, and
     * persisted by setProductsFilter. Several handlers call it without a null check, so one of
     * those loaders must have set it first.
     */
    ProductsFilterController productsFilter;
    /**
     * Rows of the last full reload; displayDataTask replaces it on every reload, while load more
     * appends to the adapter's list and leaves this field unchanged. The share menu item sends
     * this list.
     */
    ArrayList<ProductsController> ListProductsController;
    UsersCompaniesController userCompany;
    CustomersController customerOrder;
    /**
     * Set by showCustomer from the open document's customer. Because the order, quotation and
     * invoice blocks run in that order, the last one found wins. closeWindow uses it to return to
     * that customer's dashboard.
     */
    String customer_code;
    Activity activity;
    /**
     * The first five are bound only while the advanced-search dialog is open; configFilterSpinner
     * lives in the main layout and holds the one default filter chosen in settings.
     */
    Spinner spinnerProductClassifications,
            spinnerProductSubclassifications,
            spinnerProductBrands,
            spinnerProductFormat,
            spinnerProductOffer,
            configFilterSpinner;

    /**
     * Each holds parallel lists; the handlers read index 1 by spinner position to get the code or
     * id to store in the filter, so a spinner's order must match its list.
     */
    ArrayList<ArrayList<String>> classificationsLists,
            subclassificationsLists,
            brandsLists,
            configFilterLists;

    SubClassificationsModel subClassificationsModel;
    /**
     * Set once in onCreate from the temporary-header counts and not refreshed in onResume; the
     * item handlers, showCustomer and the query selection all read these flags.
     */
    boolean orderInProcess, invoiceInProcess, quotationInProcess;
    /**
     * offset counts rows already loaded. A reload resets it to 0 and adds the rows returned, up to
     * limit; each load more adds up to load_more_limit. For example, 100 rows on reload then two
     * full load-more pages give 120 and then 140.
     */
    int transaction, order, offset, limit = 100, load_more_limit = 20;

    /**
     * Reloads and "load more" queries run one after another on this executor, so they never touch
     * offset or ListProductsController at the same time.
     */
    private final ExecutorService productsExecutor = Executors.newSingleThreadExecutor();


    /**
     * The header models and the in-process flags are set before linkObjectView because
     * showCustomer, which it calls first, reads both. The data itself is loaded in onResume, not
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_products);

        // Back presses go through closeWindow, the same as the toolbar arrow, so the screen always
        // leaves by starting another screen.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> closeWindow());

        activity = this;

        invoiceModel = new InvoiceHeaderModel(this, deviceSetting);
        orderModel = new OrdersHeaderModel(this, deviceSetting);
        quotationModel = new QuotationsHeaderModel(this, deviceSetting);

        // Each exists call returns a count; any value above zero marks that document as in
        // progress for the rest of this screen's life.
        if (orderModel.existsOrderTemporary() > 0) {
            orderInProcess = true;
        }

        if (quotationModel.existsOrderTemporary() > 0) {
            quotationInProcess = true;
        }

        if (invoiceModel.existsInvoiceTemporary() > 0) {
            invoiceInProcess = true;
        }

        // A missing bundle or key gives order 0, for example when opened from the dashboard; an
        // extra "2" gives 2. A non-numeric value makes Integer.parseInt throw.
        Bundle bundle = getIntent().getExtras();
        /** 1 es pedido **/
        order = bundle != null && bundle.containsKey("order") && bundle.getString("order", "1") != null
                ? Integer.parseInt(bundle.getString("order", "1"))
                : 0;

        // transaction defaults to 1 when absent and is passed unchanged to every product query and
        // to the offer screens.
        transaction = bundle != null && bundle.containsKey("transaction") && bundle.getString("transaction", "1") != null
                ? Integer.parseInt(bundle.getString("transaction", "1"))
                : 1;

        linkObjectView();
    }

    /**
     * Labels of the sort dialog; their positions 0 to 3 are the values stored in
     * ProductsModel.sortOption and preselected when the dialog opens.
     */
    final CharSequence[] items = new CharSequence[]{
            "Código del producto",
            "Referencia del producto",
            "Nombre del producto",
            "Marca del producto",
    };

    /**
     * Enabled from creation; registered in onCreate against this activity's lifecycle.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    /**
     * With any document in process, goes to the customer dashboard carrying customer_code, or to
     * the customer list when no customer was resolved; with none, it goes to the main dashboard.
     */
    private void closeWindow() {
        if (OrdersRepository.existsOrderInProcess(false)
                || InvoiceRepository.existsInvoiceInProcess(false)
                || QuotationsRepository.existsOrderInProcess(false)
                || InvoiceRepository.existsInvoiceInProcess(false)) {
            if (customer_code != null && !customer_code.isEmpty()) {
                // Extras are passed as two arrays, keys first and values second, matched by index.
                ArrayList<String[]> putExtras = new ArrayList<>();
                putExtras.add(new String[]{"customer_code"});
                putExtras.add(new String[]{customer_code});

                new ADGCloseAndStartActivity(getActivity(), false, CustomerDashActivity.class, R.string.app_name_large, putExtras);
            } else {
                new ADGCloseAndStartActivity(getActivity(), false, CustomersList.class, R.string.app_name_large);
            }
        } else {
            new ADGCloseAndStartActivity(getActivity(), false, DashboardActivity.class, R.string.app_name_large);
        }
    }

    /**
     * Runs after onCreate and whenever the user returns from a form, so the list is requeried each
     * time. getProductsFilter must run first because it may put the remembered search text into
     * the SearchView, which displayData then reads back.
     */
    @Override
    public void onResume() {
        super.onResume();

        getProductsFilter();
        // Pushes the configured default order into the static ProductsModel setting before the
        // query is built.
        ProductsModel.setDefaultProductsOrder(settingsController.getDefault_products_order());

        displayData(searchView.getQuery().toString().trim());

    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * showCustomer runs before the list views are looked up; it reads its own views by id.
     * setConfigFilter also loads productsFilter from storage when a default filter is configured.
     */
    private void linkObjectView() {

        showCustomer();

        productListView = findViewById(R.id.listViewProducts);
        imageViewSort = findViewById(R.id.imageViewSort);
        button_sync = findViewById(R.id.button_sync);
        textViewMessage = findViewById(R.id.textViewMessage);
        searchView = findViewById(R.id.searchView1);
        card_view_filter = findViewById(R.id.card_view_filter);
        filterCardText = findViewById(R.id.filterCardText);
        configFilterLabel = findViewById(R.id.configFilterLabel);
        configFilterSpinner = findViewById(R.id.configFilterSpinner);
        fractional_quantity_text = findViewById(R.id.fractional_quantity_text);
        MaterialButton plusPointTwoFiveBtn = findViewById(R.id.plusPointTwoFiveBtn);
        MaterialButton plusPointFiveZeroBtn = findViewById(R.id.plusPointFiveZeroBtn);
        MaterialButton plusPointSevenFiveBtn = findViewById(R.id.plusPointSevenFiveBtn);
        MaterialButton plusOneBtn = findViewById(R.id.plusOneBtn);
        MaterialButton clearAllBtn = findViewById(R.id.clearAllBtn);

        // Each button adds its step to the current box value: from an empty box, 0.25 tapped twice
        // gives 0.5, and 1.0 once gives 1.0.
        plusPointTwoFiveBtn.setOnClickListener(view -> AddFractionalQuantity(0.25));
        plusPointFiveZeroBtn.setOnClickListener(view -> AddFractionalQuantity(0.50));
        plusPointSevenFiveBtn.setOnClickListener(view -> AddFractionalQuantity(0.75));
        plusOneBtn.setOnClickListener(view -> AddFractionalQuantity(1.0));
        clearAllBtn.setOnClickListener(view -> ClearFractionalQuantity());

        setConfigFilter();
        configFilterSpinner.setOnItemSelectedListener(this);

        // Turns on the ListView's built-in text filtering; the product search itself goes through
        // the SearchView callbacks.
        productListView.setTextFilterEnabled(true);

        setupSearchView();

        // Acts only when the add-with-click setting is 1. When module data is loaded, the target
        // follows the order extra and the in-process flags and is gated by module visibility and
        // stock; without module data it follows the order extra alone and opens the form directly.
        productListView.setOnItemClickListener((parent, view, position, id) -> {
            if (productAdapter.getProducts().size() >= position) {
                if (settingsController.getAddProductWithClick() == 1) {
                    ProductsController productsController = productAdapter.getProducts().get(position);
                    if (productsController != null) {
                        if (Repository._Modules != null && !Repository._Modules.isEmpty()) {
                            // The clicked position is stored in the filter and persisted before
                            // leaving, so the next displayData can scroll back to it when
                            // remembered selection is on.
                            _position = position;
                            productsFilter.setProductsFilterLastSelectionList(_position);
                            setProductsFilter();

                            String[] keysOrder = {"product_reference"};
                            String[] valuesOrder = {productsController.getProductReference()};

                            ArrayList<String[]> putExtras = new ArrayList<>();
                            putExtras.add(keysOrder);
                            putExtras.add(valuesOrder);

                            // exists holds the temporary-header count of the chosen document; it
                            // stays 0 when none of the three branches apply.
                            int exists = 0;

                            // The list opened for a quotation goes to it; otherwise an open order wins over an open quotation, and an open quotation
                            // wins over an open invoice. exists stays 0 when none of them apply,
                            // which leads to the warning toast.
                            if (order == 1 || (orderInProcess && order != 2)) {
                                exists = orderModel.existsOrderTemporary();
                            } else if (order == 2 || quotationInProcess) {
                                exists = quotationModel.existsOrderTemporary();
                            } else if (invoiceInProcess) {
                                exists = invoiceModel.existsInvoiceTemporary();
                            }

                            if (exists > 0) {
                                // Repeats the same branch order as above, so the form that opens
                                // belongs to the document whose count was just checked.
                                if (order == 1 || (orderInProcess && order != 2)) {
                                    // The form opens only when the stock check returns true and
                                    // the orders module is shown; otherwise the click does nothing
                                    // further here.
                                    if (OrdersRepository.checkStock(productsController)) {
                                        if (Repository.showModule(Modules.getOrders_module_code())) {
                                            new ADGCloseAndStartActivity(getActivity(), false, OrderAddProductManualForm.class, R.string.app_name_large, putExtras);
                                        }
                                    }
                                } else if (order == 2 || quotationInProcess) {
                                    if (QuotationsRepository.checkStock(productsController)) {
                                        if (Repository.showModule(Modules.getQuotation_module_code())) {
                                            new ADGCloseAndStartActivity(getActivity(), false, QuotationAddProductManualForm.class, R.string.app_name_large, putExtras);
                                        }
                                    }
                                } else if (invoiceInProcess) {
                                    if (InvoiceRepository.checkStock(productsController)) {
                                        if (Repository.showModule(Modules.getInvoicing_module_code())) {
                                            new ADGCloseAndStartActivity(getActivity(), false, InvoiceAddProductManualForm.class, R.string.app_name_large, putExtras);
                                        }
                                    }
                                }
                            } else {
                                // The warning follows the order extra only: order 0, the value
                                // when no extra was given, falls to the invoice message.
                                if (order == 1) {
                                    if (Repository.showModule(Modules.getOrders_module_code())) {
                                        FancyToast.makeText(getActivity(), getString(R.string.toast_not_exists), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                                    }
                                } else if (order == 2) {
                                    if (Repository.showModule(Modules.getQuotation_module_code())) {
                                        FancyToast.makeText(getActivity(),
                                                        getString(R.string.toast_not_exists_quotation),
                                                        FancyToast.LENGTH_LONG,
                                                        FancyToast.WARNING,
                                                        false)
                                                .show();
                                    }
                                } else {
                                    if (Repository.showModule(Modules.getInvoicing_module_code())) {
                                        FancyToast.makeText(getActivity(),
                                                        getString(R.string.toast_not_exists_invoice),
                                                        FancyToast.LENGTH_LONG,
                                                        FancyToast.WARNING,
                                                        false)
                                                .show();
                                    }
                                }
                            }
                        } else {
                            // Same bookkeeping as the module path, but with no stock or module
                            // checks: order 1 targets the order, 2 the quotation, any other value
                            // the invoice.
                            _position = position;
                            productsFilter.setProductsFilterLastSelectionList(_position);
                            setProductsFilter();

                            String[] keysOrder = {"product_reference"};
                            String[] valuesOrder = {productsController.getProductReference()};

                            ArrayList<String[]> putExtras = new ArrayList<>();
                            putExtras.add(keysOrder);
                            putExtras.add(valuesOrder);

                            int exists;

                            if (order == 1) {
                                exists = orderModel.existsOrderTemporary();
                            } else if (order == 2) {
                                exists = quotationModel.existsOrderTemporary();
                            } else {
                                exists = invoiceModel.existsInvoiceTemporary();
                            }

                            // Opens the add form whenever the chosen document has a positive
                            // temporary count; a count of 0 shows the matching warning below.
                            if (exists > 0) {
                                if (order == 1) {
                                    new ADGCloseAndStartActivity(getActivity(), false, OrderAddProductManualForm.class, R.string.app_name_large, putExtras);
                                } else if (order == 2) {
                                    new ADGCloseAndStartActivity(getActivity(), false, QuotationAddProductManualForm.class, R.string.app_name_large, putExtras);
                                } else {
                                    new ADGCloseAndStartActivity(getActivity(), false, InvoiceAddProductManualForm.class, R.string.app_name_large, putExtras);
                                }
                            } else {
                                if (order == 1) {
                                    FancyToast.makeText(getActivity(),
                                                    getString(R.string.toast_not_exists),
                                                    FancyToast.LENGTH_LONG,
                                                    FancyToast.WARNING,
                                                    false)
                                            .show();
                                } else if (order == 2) {
                                    FancyToast.makeText(getActivity(),
                                                    getString(R.string.toast_not_exists_quotation),
                                                    FancyToast.LENGTH_LONG,
                                                    FancyToast.WARNING,
                                                    false)
                                            .show();
                                } else {
                                    FancyToast.makeText(getActivity(),
                                                    getString(R.string.toast_not_exists_invoice),
                                                    FancyToast.LENGTH_LONG,
                                                    FancyToast.WARNING,
                                                    false)
                                            .show();
                                }
                            }
                        }
                    }
                }
            }
        });

        // The sort icon opens the single-choice dialog; choosing an option reloads the list.
        imageViewSort.setOnClickListener(v -> showOptionsSort());

        button_sync.setOnClickListener(v -> sync());

        // Long-press opens the context menu built in onCreateContextMenu for the pressed row.
        registerForContextMenu(productListView);

        ADGKeyBoard.hide(getActivity());

        // Adds the load-more footer in onCreate, before onResume's displayData sets the first
        // adapter.
        setLoadMoreItems();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_products, menu);

        return true;
    }

    /**
     * Hides menu entries whose module is not shown; a hidden products module removes both the
     * offer toggle and advanced search.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (!Repository.showModule(Modules.getOrders_module_code())) {
            menu.findItem(R.id.item_order_process).setVisible(false);
        }

        if (!Repository.showModule(Modules.getQuotation_module_code())) {
            menu.findItem(R.id.item_quotation_process).setVisible(false);
        }

        if (!Repository.showModule(Modules.getInvoicing_module_code())) {
            menu.findItem(R.id.item_invoice_process).setVisible(false);
        }

        if (!Repository.showModule(Modules.getProducts_module_code())) {
            menu.findItem(R.id.item_offer).setVisible(false);
            menu.findItem(R.id.item_advanced_search).setVisible(false);
        }

        if (!Repository.showModule(Modules.getSync_module_code())) {
            menu.findItem(R.id.item_sync).setVisible(false);
        }

        return true;
    }

    /**
     * item_offer breaks out of the switch instead of returning, so its return value comes from the
     * superclass call after the switch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_advanced_search:
                showAdvancedSearch();

                return true;
            case R.id.item_offer:
                showOffer();

                break;
            case R.id.item_calculator:
                new ADGCalculator(getActivity());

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
            // Shares ListProductsController, which holds only the last reload; pages added by load
            // more go to the adapter and are not in this list.
            case R.id.item_share:
                ShareProductListRepository.Share(ListProductsController);

                return true;
            case R.id.item_sync:
                sync();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Flips the offer filter between 0 and 1, persists it and reloads with the current search
     * text; a value of 2 from the spinner becomes 0.
     */
    private void showOffer() {
        productsFilter.setProductsFilterOffer(productsFilter.getProductsFilterOffer() == 0 ? 1 : 0);
        setProductsFilter();
        displayData(searchView.getQuery().toString().trim());
    }

    /**
     * With instant sync set to 0 the synchronization form opens at once; any other value first
     * asks for confirmation and then opens the instant sync screen.
     */
    private void sync() {
        if (settingsController.getInstant_sync() == 0) {
            new ADGCloseAndStartActivity(getActivity(), false, SynchronizationForm.class, R.string.app_name_large);
        } else {
            CreateDialog.YesNo(getActivity(),
                    "Sincronizar",
                    "¿Desea sincronizar los datos?",
                    () -> new ADGCloseAndStartActivity(getActivity(), false, InstantSyncActivity.class, R.string.app_name_large),
                    R.drawable.ic_cloud_sync);
        }
    }

    /**
     * linksObjectToAlertDialog fills the dialog once its view exists. The second callback persists
     * the spinner choices, reloads the list and rebuilds the config spinner from the stored filter
     * so both show the same selection.
     */
    private void showAdvancedSearch() {
        ADGAlertDialog.setIcon(5);
        ADGAlertDialog.setTitle(getString(R.string.item_advanced_search));
        ADGAlertDialog.setMessagePositiveButton("Procesar");
        ADGAlertDialog.setMessageNegativeButton("Cancelar");
        ADGAlertDialog.Custom(getActivity(), R.layout.filter_products, this::linksObjectToAlertDialog, () -> {
            setProductsFilter();
            displayData(searchView.getQuery().toString().trim());
            setConfigFilter();
        });
    }

    /**
     * The title comes from the pressed row's product name when the size check passes.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;

        if (productAdapter.getProducts().size() >= info.position) {
            ProductsController productsController = productAdapter.getProducts().get(info.position);
            if (productsController != null) {
                contextMenu.setHeaderTitle(productsController.getProductName());
            }
        } else {
            contextMenu.setHeaderTitle("");
        }

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.context_menu_products, contextMenu);

        // Items are disabled by fixed index, so their order in context_menu_products must stay: 0
        // and 4 need the orders module, 1 quotations, 2 invoicing.
        if (!Repository.showModule(Modules.getOrders_module_code())) {
            contextMenu.getItem(0).setEnabled(false);
            contextMenu.getItem(4).setEnabled(false);
        }
        if (!Repository.showModule(Modules.getInvoicing_module_code())) {
            contextMenu.getItem(2).setEnabled(false);
        }
        if (!Repository.showModule(Modules.getQuotation_module_code())) {
            contextMenu.getItem(1).setEnabled(false);
        }
    }

    /**
     * Stores the pressed row in _position and in the filter before dispatching; each action reads
     * _position, and most persist the filter through setProductsFilter before leaving.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        _position = info.position;
        productsFilter.setProductsFilterLastSelectionList(_position);

        switch (menuItem.getItemId()) {
            case R.id.item_add_to_order:
                addToOrder();

                return true;
            case R.id.item_add_to_quotation:
                addToQuotation();

                return true;
            case R.id.item_add_to_invoice:
                addToInvoice();

                return true;
            case R.id.item_view_historic:
                showHistoric();

                return true;
            case R.id.item_view_info:
                showInfo();

                return true;
            case R.id.item_view_offer:
                viewOffer();

                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Uses orderInProcess from onCreate rather than a fresh count. The form opens only when both
     * checkIfProductCantBeSold and checkStock return true; with no order in process the user gets
     * a warning instead.
     */
    private void addToOrder() {
        setProductsFilter();
        if (productAdapter.getProducts().size() >= _position) {
            ProductsController productsController = productAdapter.getProducts().get(_position);
            if (productsController != null) {
                String[] keysOrder = {"product_reference"};
                String[] valuesOrder = {productsController.getProductReference()};

                ArrayList<String[]> putExtras = new ArrayList<>();
                putExtras.add(keysOrder);
                putExtras.add(valuesOrder);

                if (orderInProcess) {
                    boolean cantBeSold = OrdersRepository.checkIfProductCantBeSold(productsController.getProductReference());
                    if (cantBeSold) {
                        if (OrdersRepository.checkStock(productsController)) {
                            new ADGCloseAndStartActivity(ProductsList.this, false, OrderAddProductManualForm.class, R.string.app_name_large, putExtras);
                        }
                    }
                } else {
                    FancyToast.makeText(getActivity(), getString(R.string.toast_not_exists), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                }
            }
        }
    }

    /**
     * Same flow as addToOrder for the quotation, keyed on quotationInProcess and the quotation
     * checks.
     */
    private void addToQuotation() {
        setProductsFilter();
        if (productAdapter.getProducts().size() >= _position) {
            ProductsController productsController = productAdapter.getProducts().get(_position);
            if (productsController != null) {
                String[] keysOrder = {"product_reference"};

                String[] valuesOrder = {productsController.getProductReference()};

                ArrayList<String[]> putExtras = new ArrayList<>();
                putExtras.add(keysOrder);
                putExtras.add(valuesOrder);

                if (quotationInProcess) {
                    boolean cantBeSold = QuotationsRepository.checkIfProductCantBeSold(productsController.getProductReference());
                    if (cantBeSold) {
                        if (QuotationsRepository.checkStock(productsController)) {
                            new ADGCloseAndStartActivity(ProductsList.this, false, QuotationAddProductManualForm.class, R.string.app_name_large, putExtras);
                        }
                    }
                } else {
                    FancyToast.makeText(getActivity(), getString(R.string.toast_not_exists_quotation), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                }
            }
        }
    }

    private void addToInvoice() {
        setProductsFilter();
        if (productAdapter.getProducts().size() >= _position) {
            ProductsController productsController = productAdapter.getProducts().get(_position);
            if (productsController != null) {
                String[] keysOrder = {"product_reference"};
                String[] valuesOrder = {productsController.getProductReference()};

                ArrayList<String[]> putExtras = new ArrayList<>();
                putExtras.add(keysOrder);
                putExtras.add(valuesOrder);

                // Unlike the order and quotation actions, this one queries the temporary invoice
                // count on each call instead of using the invoiceInProcess flag.
                if (invoiceModel.existsInvoiceTemporary() > 0) {
                    boolean cantBeSold = InvoiceRepository.checkIfProductCantBeSold(productsController.getProductReference());
                    if (cantBeSold) {
                        if (InvoiceRepository.checkStock(productsController)) {
                            new ADGCloseAndStartActivity(ProductsList.this, false, InvoiceAddProductManualForm.class, R.string.app_name_large, putExtras);
                        }
                    }
                } else {
                    FancyToast.makeText(getActivity(), getString(R.string.toast_not_exists_invoice), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                }
            }
        }
    }

    /**
     * A product with both a bonus offer (offer flag 1) and quantity offers gets a chooser: item 0
     * of array_offer_types opens the bonus offer and item 1 the quantity offers. One kind alone
     * opens directly, and none shows a warning.
     */
    private void viewOffer() {
        setProductsFilter();
        if (productAdapter.getProducts().size() >= _position) {
            ProductsController productsController = productAdapter.getProducts().get(_position);
            if (productsController != null) {

                if ((productsController.getProductOffer() == 1) && productsController.hasOfferByQuantity()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProductsList.this);
                    builder.setTitle("Ofertas")
                            .setItems(R.array.array_offer_types, (dialog, which) -> {
                                if (which == 0) {
                                    showProductBonusOffer(productsController);
                                } else if (which == 1) {
                                    showOfferByQuantity(productsController);
                                }
                            });
                    builder.create();
                    builder.show();
                } else if (productsController.getProductOffer() == 1) {
                    showProductBonusOffer(productsController);
                } else if (productsController.hasOfferByQuantity()) {
                    showOfferByQuantity(productsController);
                } else {
                    FancyToast.makeText(getActivity(),
                                    getString(R.string.toast_not_marked_for_offer),
                                    FancyToast.LENGTH_LONG,
                                    FancyToast.WARNING,
                                    false)
                            .show();
                }
            }
        }
    }

    /**
     * Looks up the deal headers for the product. Exactly one deal opens OfferView with its
     * deal_id; several open OffersListActivity with only the product and transaction; none shows a
     * warning.
     */
    private void showProductBonusOffer(ProductsController productsController) {
        if (productsController.getProductOffer() == 1) {
            HeaderDealsModel headerDealsModel = new HeaderDealsModel(this, deviceSetting);
            ArrayList<HeaderDealsController> headerDeals = headerDealsModel.getHeaderDealsList(productsController.getProductReference());

            if (!headerDeals.isEmpty()) {
                if (headerDeals.size() == 1) {
                    String[] keysOffer = {"product_reference", "transaction", "deal_id"};
                    String[] valuesOffer = {productsController.getProductReference(), String.valueOf(transaction), String.valueOf(headerDeals.get(0).getHeaderDealsID())};

                    ArrayList<String[]> putExtras = new ArrayList<>();
                    putExtras.add(keysOffer);
                    putExtras.add(valuesOffer);

                    // OrdersRepository._showDialog is set true for the check below and set back to
                    // false only when the check returns true, just before navigating.
                    OrdersRepository._showDialog = true;

                    if (OrdersRepository.checkIfProductCantBeSold(productsController.getProductReference())) {
                        OrdersRepository._showDialog = false;
                        new ADGCloseAndStartActivity(ProductsList.this, false, OfferView.class, R.string.app_name_large, putExtras);
                    }
                } else {
                    String[] keysOffer = {"product_reference", "transaction"};
                    String[] valuesOffer = {productsController.getProductReference(), String.valueOf(transaction)};

                    ArrayList<String[]> putExtras = new ArrayList<>();
                    putExtras.add(keysOffer);
                    putExtras.add(valuesOffer);

                    OrdersRepository._showDialog = true;

                    if (OrdersRepository.checkIfProductCantBeSold(productsController.getProductReference())) {
                        OrdersRepository._showDialog = false;
                        new ADGCloseAndStartActivity(ProductsList.this, false, OffersListActivity.class, R.string.app_name_large, putExtras);
                    }
                }
            } else {
                FancyToast.makeText(getActivity(), getString(R.string.toast_not_marked_for_offer), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            }
        }
    }

    /**
     * Opens the quantity-offer bottom sheet for the product; it does nothing when the product has
     * no quantity offers.
     */
    private void showOfferByQuantity(ProductsController productsController) {
        if (productsController.hasOfferByQuantity()) {
            BottomSheetOffersByQuantityDialogFragment bottomSheetOffersByQuantity = new BottomSheetOffersByQuantityDialogFragment(productsController);
            bottomSheetOffersByQuantity.show(getSupportFragmentManager(), bottomSheetOffersByQuantity.getTag());
        }
    }


    /**
     * Opens the product's history only while an order is in process; quotations and invoices in
     * progress get the order warning.
     */
    private void showHistoric() {
        setProductsFilter();
        if (productAdapter.getProducts().size() >= _position) {
            ProductsController productsController = productAdapter.getProducts().get(_position);
            if (productsController != null) {
                if (orderInProcess) {
                    String[] keysHistoric = {"product_reference"};
                    String[] valuesHistoric = {productsController.getProductReference()};

                    ArrayList<String[]> putExtras = new ArrayList<>();
                    putExtras.add(keysHistoric);
                    putExtras.add(valuesHistoric);

                    new ADGCloseAndStartActivity(ProductsList.this, false, ProductHistoricActivity.class, R.string.app_name_large, putExtras);
                } else {
                    FancyToast.makeText(getActivity(), getString(R.string.toast_not_exists), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                }
            }
        }
    }

    /**
     * Unlike the other context actions it does not persist the filter first; ProductInfoTask
     * receives the settings as well as the product.
     */
    private void showInfo() {
        if (productAdapter.getProducts().size() >= _position) {
            ProductsController productsController = productAdapter.getProducts().get(_position);
            if (productsController != null) {
                new ProductInfoTask(getActivity(), productsController, settingsController).execute();
            }
        }
    }

    /**
     * Returns without changes when the dialog view is null. Listeners are attached before the
     * spinners are filled. productsFilter is reloaded from storage here, so in-memory spinner
     * edits from an earlier dialog that were never persisted are dropped.
     */
    public void linksObjectToAlertDialog() {
        View viewObjectDialog = ADGAlertDialog.getViewObject();
        if (viewObjectDialog != null) {
            spinnerProductClassifications = viewObjectDialog.findViewById(R.id.spinnerProductClassifications);
            spinnerProductSubclassifications = viewObjectDialog.findViewById(R.id.spinnerProductSubclassifications);
            spinnerProductBrands = viewObjectDialog.findViewById(R.id.spinnerProductBrands);
            spinnerProductFormat = viewObjectDialog.findViewById(R.id.spinnerProductFormat);
            spinnerProductOffer = viewObjectDialog.findViewById(R.id.spinnerProductOffer);

            spinnerProductClassifications.setOnItemSelectedListener(this);
            spinnerProductSubclassifications.setOnItemSelectedListener(this);
            spinnerProductBrands.setOnItemSelectedListener(this);
            spinnerProductFormat.setOnItemSelectedListener(this);
            spinnerProductOffer.setOnItemSelectedListener(this);

            ProductsFilterModel productFilterModel = new ProductsFilterModel(this, deviceSetting);
            productsFilter = productFilterModel.getProductsFilter();

            // Classifications are read for the device's company catalog; the stored classification
            // code is passed as the value to select.
            ClassificationsModel classificationsModel = new ClassificationsModel(this);
            ArrayList<ClassificationsController> classificationsController = classificationsModel.get(deviceSetting.getDeviceSettingCompanyCatalogCode());
            classificationsLists = classificationsModel.getAllClassificationsList(classificationsController);

            ADGSpinner.FillAndSelectedSpinner(this, spinnerProductClassifications, classificationsLists, productsFilter.getProductsFilterClassificationCode());

            // Kept in a field because spinnerClassificationsSelected uses it to rebuild the
            // subclassification list each time the classification changes.
            subClassificationsModel = new SubClassificationsModel(this, deviceSetting);

            BrandsModel brandsModel = new BrandsModel(this);
            ArrayList<BrandsController> brandsController = brandsModel.get();
            brandsLists = brandsModel.getAllBrandsLists(brandsController);

            // The brand id is turned into a string so it can be matched against the brand list
            // values.
            ADGSpinner.FillAndSelectedSpinner(this, spinnerProductBrands, brandsLists, Integer.toString(productsFilter.getProductsFilterBrandID()));

            // Format and offer spinners are selected by looking up the stored value in the
            // Constant arrays; onItemSelected later stores the selected position back into the
            // filter.
            spinnerProductFormat.setSelection(ADGSpinner.SelectSpinnerItemByValue(spinnerProductFormat, Integer.toString(productsFilter.getProductsFilterFormat()), Constant.PRODUCTS_FORMAT));
            spinnerProductOffer.setSelection(ADGSpinner.SelectSpinnerItemByValue(spinnerProductOffer, Integer.toString(productsFilter.getProductsFilterOffer()), Constant.PRODUCTS_OFFER));
        }
    }

    /**
     * Persists the in-memory filter through createNewProductsFilter; called before navigation and
     * reloads so the stored filter matches what the user last chose.
     */
    public void setProductsFilter() {
        ProductsFilterModel productFilterModel = new ProductsFilterModel(this, deviceSetting);
        productFilterModel.createNewProductsFilter(productsFilter);
    }

    /**
     * Leaves productsFilter unchanged when nothing is stored. With remember-search set to 1, a
     * non-empty stored text goes back into the SearchView without submitting it, and the soft
     * keyboard is asked to show.
     */
    public void getProductsFilter() {
        ProductsFilterModel productFilterModel = new ProductsFilterModel(this, deviceSetting);

        if (productFilterModel.existsProductsFilter()) {
            productsFilter = productFilterModel.getProductsFilter();

            if (settingsController.getRememberProductSearch() == 1) {
                if (!productsFilter.getProductsFilterTextSearch().isEmpty()) {
                    searchView.setQuery(productsFilter.getProductsFilterTextSearch(), false);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
            }
        }
    }

    /**
     * Runs the product query on the screen's shared single-thread executor and returns at once. runnableBefore
     * and runnableAfter are posted to the UI thread, and the progress bar is hidden after
     * runnableAfter. ListProductsController and offset are written on the worker thread and read
     * later on the UI thread.
     */
    private void displayDataTask(Activity activity, String textNameOrCode, Runnable runnableBefore, Runnable runnableAfter) {

        // Reload and load more share this executor, so a load-more click made during a reload runs
        // only after the reload has reset and advanced offset.
        ExecutorService executorService = productsExecutor;
        // Bound to the main looper; its only use is the post at the end of the task.
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() -> {
            // runnableBefore is posted, not awaited, so it may still be queued on the UI thread
            // while the query runs.
            if (runnableBefore != null) {
                activity.runOnUiThread(runnableBefore);
            }

            // Default query without a customer code. offset goes to 0 first so a reload starts
            // from the first row; afterwards it equals the rows returned, for example 100 for a
            // full page or 37 when only 37 match.
            Runnable r = () -> {
                offset = 0;
                // The billing warehouse is used while an invoice is in process, otherwise the
                // user's regular warehouse; the same choice appears in every query on this screen.
                ListProductsController = productsModel.getAllProducts("",
                        productsFilter,
                        textNameOrCode,
                        InvoiceRepository.existsInvoiceInProcess(false) ? userCompany.getWarehouseBillingCode() : userCompany.getWarehouseCode(),
                        transaction,
                        limit,
                        offset);

                offset += ListProductsController.size();

                // The adapter is built and the progress bar hidden on the UI thread, after
                // ListProductsController has been assigned on the worker.
                activity.runOnUiThread(() -> {
                    if (runnableAfter != null) {
                        runnableAfter.run();
                    }

                    activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
                });
            };


            // The customer-specific query runs only when a document is open, seller brands exist
            // for some customer, and the open document's customer has at least one; every other
            // combination falls back to r.
            if (orderInProcess || quotationInProcess || invoiceModel.existsInvoiceTemporary() > 0) {
                if (customerModel.getCustomerSellerBrandsCount() > 0) {
                    // An open order takes precedence over a quotation, and a quotation over an
                    // invoice, so only one customer code is passed to the query.
                    if (orderInProcess) {
                        OrdersHeaderController ordersHeaderController = orderModel.getOrderHeaderTemporary();
                        // This overload adds the customer code to the query; offset is reset and
                        // advanced exactly as in r.
                        if (customerModel.getCustomerSellerBrandsCount(ordersHeaderController.getOrderCustomerCode()) > 0) {
                            offset = 0;
                            ListProductsController = productsModel.getAllProducts("",
                                    productsFilter,
                                    textNameOrCode,
                                    InvoiceRepository.existsInvoiceInProcess(false) ? userCompany.getWarehouseBillingCode() : userCompany.getWarehouseCode(),
                                    transaction,
                                    ordersHeaderController.getOrderCustomerCode(),
                                    limit,
                                    offset);
                            offset += ListProductsController.size();

                            activity.runOnUiThread(() -> {
                                if (runnableAfter != null) {
                                    runnableAfter.run();
                                }
                                activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
                            });
                        } else {
                            r.run();
                        }
                    } else if (quotationInProcess) {
                        // The quotation header comes from quotationModel but is read through the
                        // order header type, so getOrderCustomerCode gives its customer.
                        OrdersHeaderController ordersHeaderController = quotationModel.getOrderHeaderTemporary();
                        if (customerModel.getCustomerSellerBrandsCount(ordersHeaderController.getOrderCustomerCode()) > 0) {
                            offset = 0;
                            ListProductsController = productsModel.getAllProducts("",
                                    productsFilter,
                                    textNameOrCode,
                                    InvoiceRepository.existsInvoiceInProcess(false) ? userCompany.getWarehouseBillingCode() : userCompany.getWarehouseCode(),
                                    transaction,
                                    ordersHeaderController.getOrderCustomerCode(),
                                    limit,
                                    offset);
                            offset += ListProductsController.size();

                            activity.runOnUiThread(() -> {
                                if (runnableAfter != null) {
                                    runnableAfter.run();
                                }
                                activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
                            });
                        } else {
                            r.run();
                        }
                    } else if (invoiceModel.existsInvoiceTemporary() > 0) {
                        // The invoice branch checks the temporary count again instead of using
                        // invoiceInProcess, so an invoice opened after onCreate still selects this
                        // query.
                        InvoiceHeaderController invoiceHeaderController = invoiceModel.getInvoiceHeaderTemporary();
                        if (customerModel.getCustomerSellerBrandsCount(invoiceHeaderController.getInvoiceCustomerCode()) > 0) {
                            offset = 0;
                            ListProductsController = productsModel.getAllProducts("",
                                    productsFilter,
                                    textNameOrCode,
                                    InvoiceRepository.existsInvoiceInProcess(false) ? userCompany.getWarehouseBillingCode() : userCompany.getWarehouseCode(),
                                    transaction,
                                    invoiceHeaderController.getInvoiceCustomerCode(),
                                    limit,
                                    offset);
                            offset += ListProductsController.size();

                            activity.runOnUiThread(() -> {
                                if (runnableAfter != null) {
                                    runnableAfter.run();
                                }
                                activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
                            });
                        } else {
                            r.run();
                        }
                    }
                } else {
                    r.run();
                }
            } else {
                r.run();
            }

            handler.post(() -> {

            });
        });

    }

    /**
     * Must run on the UI thread: it updates the filter card and creates fresh customer, product
     * and company models before queueing the query. The before-runnable restores the list layout,
     * so a previous empty state is cleared before new results arrive.
     */
    public void displayData(String textNameOrCode) {
        showFilterCard();

        customerModel = new CustomersModel(getActivity(), deviceSetting);
        productsModel = new ProductsModel(getActivity(), deviceSetting);
        UsersCompaniesModel userCompanyModel = new UsersCompaniesModel(getActivity());
        // The company record is looked up by the device company code and the first session value;
        // the query reads its warehouse codes.
        userCompany = userCompanyModel.getUsersCompanies(deviceSetting.getDeviceSettingCompanyCode(), getSessionVars()[0]);

        Runnable runnableAfter = () -> {
            // A new adapter is built for every reload; it receives orderInProcess and the quantity
            // box.
            productAdapter = new ProductAdapter(getActivity(), ListProductsController, settingsController, deviceSetting, orderInProcess, fractional_quantity_text);
            productListView.setAdapter(productAdapter);

            if (ListProductsController != null && !ListProductsController.isEmpty()) {
                if (settingsController.getRememberSelectedProduct() == 1) {
                    if (productListView.getAdapter() != null) {
                        // Scrolls back to the stored row when the adapter count is at least that
                        // index; a sort change resets it to 0, so the list starts at the top.
                        if (productListView.getAdapter().getCount() >= productsFilter.getProductsFilterLastSelectionList()) {
                            productListView.setSelection(productsFilter.getProductsFilterLastSelectionList());
                        }
                    }
                }
            } else {
                // No rows: the list, sort icon and search box are hidden and the sync button and
                // message are shown in their place.
                button_sync.setVisibility(View.VISIBLE);
                textViewMessage.setVisibility(View.VISIBLE);
                productListView.setVisibility(View.GONE);
                imageViewSort.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);

                // A positive product count means the filter or search excluded everything, so the
                // sad icon replaces the button text and search and sort stay visible for changing
                // the criteria; a count of zero points the user to the download button.
                if (productsModel.getCount() > 0) {
                    button_sync.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_face_sad, 0, 0, 0);
                    button_sync.setText("");

                    textViewMessage.setText("No existen productos que cumplan con los criterios de búsqueda especificados");

                    imageViewSort.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.VISIBLE);
                } else {
                    textViewMessage.setText("No tiene productos actualmente. Presione el botón para descargar los productos.");
                }
            }
        };

        displayDataTask(getActivity(), textNameOrCode, () -> {
            button_sync.setVisibility(View.GONE);
            textViewMessage.setVisibility(View.GONE);
            productListView.setVisibility(View.VISIBLE);
            imageViewSort.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
        }, runnableAfter);
    }

    /**
     * Dialog spinners only change the in-memory filter, which is persisted when the dialog
     * completes; the config spinner persists and reloads at once through
     * configFilterSpinnerSelected.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinnerProductClassifications:
                spinnerClassificationsSelected();
                break;
            case R.id.spinnerProductSubclassifications:
                // subclassificationsLists is built by spinnerClassificationsSelected, so a
                // classification selection must have run before this case.
                productsFilter.setProductsFilterSubclassificationCode(subclassificationsLists.get(1).get(spinnerProductSubclassifications.getSelectedItemPosition()));
                break;
            case R.id.spinnerProductBrands:
                productsFilter.setProductsFilterBrandID(Integer.parseInt(brandsLists.get(1).get(spinnerProductBrands.getSelectedItemPosition())));
                break;
            case R.id.spinnerProductFormat:
                // Format and offer store the selected position itself as the filter value;
                // showFilterCard treats 0 as no filter.
                productsFilter.setProductsFilterFormat(spinnerProductFormat.getSelectedItemPosition());
                break;
            case R.id.spinnerProductOffer:
                productsFilter.setProductsFilterOffer(spinnerProductOffer.getSelectedItemPosition());
                break;
            case R.id.configFilterSpinner:
                configFilterSpinnerSelected();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Stores the chosen classification code, loads its subclassifications and refills the
     * subclassification spinner, passing the stored subclassification code as the value to select.
     */
    private void spinnerClassificationsSelected() {
        productsFilter.setProductsFilterClassificationCode(classificationsLists.get(1).get(spinnerProductClassifications.getSelectedItemPosition()));

        ArrayList<SubClassificationsController> subClassificationsControllers = subClassificationsModel.getAllSubclassifications(classificationsLists.get(1).get(spinnerProductClassifications.getSelectedItemPosition()));
        subclassificationsLists = subClassificationsModel.getAllSubClassificationsList(subClassificationsControllers);

        ADGSpinner.FillAndSelectedSpinner(this, spinnerProductSubclassifications, subclassificationsLists, productsFilter.getProductsFilterSubclassificationCode());
    }

    /**
     * Acts on the default filter type from settings: each known type writes one filter field from
     * the selected position, persists and reloads; any other value does nothing.
     */
    private void configFilterSpinnerSelected() {
        switch (settingsController.getDefault_filter()) {
            case "CLAS":
                productsFilter.setProductsFilterClassificationCode(configFilterLists.get(1).get(configFilterSpinner.getSelectedItemPosition()));
                setProductsFilter();
                displayData(searchView.getQuery().toString().trim());
                break;
            case "MARC":
                productsFilter.setProductsFilterBrandID(Integer.parseInt(configFilterLists.get(1).get(configFilterSpinner.getSelectedItemPosition())));
                setProductsFilter();
                displayData(searchView.getQuery().toString().trim());
                break;
            case "FORM":
                productsFilter.setProductsFilterFormat(configFilterSpinner.getSelectedItemPosition());
                setProductsFilter();
                displayData(searchView.getQuery().toString().trim());
                break;
            case "OFER":
                productsFilter.setProductsFilterOffer(configFilterSpinner.getSelectedItemPosition());
                setProductsFilter();
                displayData(searchView.getQuery().toString().trim());
                break;
            default:
                break;
        }
    }

    /**
     * Preselects the static ProductsModel.sortOption, so the choice carries over to later
     * instances of this screen. Choosing an option stores it, resets the remembered row to 0,
     * reloads and closes the dialog.
     */
    public void showOptionsSort() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Ordenar productos por:");

        builder.setSingleChoiceItems(items, ProductsModel.sortOption, (dialog, which) -> {
            switch (which) {
                case 0:
                    Toast.makeText(getApplicationContext(), "Ordenado por código del producto", Toast.LENGTH_SHORT).show();
                    ProductsModel.sortOption = 0;
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), "Ordenado por referencia del producto", Toast.LENGTH_SHORT).show();
                    ProductsModel.sortOption = 1;
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "Ordenado por nombre del producto", Toast.LENGTH_SHORT).show();
                    ProductsModel.sortOption = 2;
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "Ordenado por marca del producto", Toast.LENGTH_SHORT).show();
                    ProductsModel.sortOption = 3;
                    break;
            }

            productsFilter.setProductsFilterLastSelectionList(0);
            displayData(searchView.getQuery().toString().trim());

            sortDialog.dismiss();
        });
        // Kept in a field so the choice listener can dismiss it after reloading.
        sortDialog = builder.create();
        sortDialog.show();
    }

    /**
     * Three blocks, one per document: a found customer shows code and name; an order or quotation
     * in process without a customer shows the temporary cash customer, or a generic message when
     * none exists; otherwise the label is hidden. The invoice block has no cash case.
     */
    private void showCustomer() {
        OrdersHeaderController ordersHeaderController = orderModel.getOrderHeaderTemporary();
        customerModel = new CustomersModel(ProductsList.this, deviceSetting);
        customerOrder = customerModel.getCustomerByCodeNew(ordersHeaderController.getOrderCustomerCode(), true, null);

        if (customerOrder != null) {
            // Only the order block publishes the customer to OrdersRepository.customer.
            OrdersRepository.customer = customerOrder;
            customer_code = customerOrder.getCustomerCode();
            ((TextView) findViewById(R.id.customerNameOrder)).setText("Pedido en proceso: " + customerOrder.getCustomerCode() + " - " + customerOrder.getCustomerName());
        } else if (orderInProcess) {
            CustomerCashModel customerCashModel = new CustomerCashModel(this);
            CustomerCash customerCash = customerCashModel.getTemp();

            if (customerCash != null) {
                ((TextView) findViewById(R.id.customerNameOrder)).setText("Pedido en proceso: " + customerCash.getCustomer_name() + " (AL CONTADO)");
            } else {
                ((TextView) findViewById(R.id.customerNameOrder)).setText(getActivity().getString(R.string.order_in_process_customer_cash_message));
            }
        } else {
            findViewById(R.id.customerNameOrder).setVisibility(View.GONE);
        }

        ordersHeaderController = quotationModel.getOrderHeaderTemporary();
        customerOrder = customerModel.getCustomerByCodeNew(ordersHeaderController.getOrderCustomerCode(), true, null);

        if (customerOrder != null) {
            customer_code = customerOrder.getCustomerCode();
            ((TextView) findViewById(R.id.customerNameQuotation)).setText("Cotización en proceso: " + customerOrder.getCustomerCode() + " - " + customerOrder.getCustomerName());
        } else if (quotationInProcess) {
            CustomerCashQuotationModel customerCashModel = new CustomerCashQuotationModel(this);
            CustomerCash customerCash = customerCashModel.getTemp();

            if (customerCash != null) {
                ((TextView) findViewById(R.id.customerNameQuotation)).setText("Cotización en proceso: " + customerCash.getCustomer_name() + " (AL CONTADO)");
            } else {
                ((TextView) findViewById(R.id.customerNameQuotation)).setText(getActivity().getString(R.string.quotation_in_process_customer_cash_message));
            }
        } else {
            findViewById(R.id.customerNameQuotation).setVisibility(View.GONE);
        }

        InvoiceHeaderController invoiceHeaderController = invoiceModel.getInvoiceHeaderTemporary();
        CustomersController customer = customerModel.getCustomerByCodeNew(invoiceHeaderController.getInvoiceCustomerCode(), true, null);

        if (customer != null) {
            ((TextView) findViewById(R.id.customerNameInvoice)).setText("Factura en proceso: " + customer.getCustomerCode() + " - " + customer.getCustomerName());
            customer_code = customer.getCustomerCode();
        } else {
            findViewById(R.id.customerNameInvoice).setVisibility(View.GONE);
        }

        // The quantity keyboard appears only when both list settings are 1 and an order, quotation
        // or invoice is open.
        findViewById(R.id.quantity_keyboard_layout).setVisibility(
                (settingsController.getAdd_products_from_list() == 1
                    && settingsController.getKeyboard_in_product_list() == 1
                    && (orderInProcess || quotationInProcess || invoiceModel.existsInvoiceTemporary() > 0))
                        ? View.VISIBLE : View.GONE
        );
    }

    /**
     * onQueryTextChange below only handles a cleared box, so non-empty text reaches displayData
     * only through onQueryTextSubmit; the submit button is hidden when live search is 1.
     */
    private void setupSearchView() {
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(settingsController.getLive_search() != 1);
        searchView.setQueryHint("Escriba aquí su búsqueda");
    }

    /**
     * Clearing the box reloads without text and clears the stored search text in memory; it is
     * persisted later by setProductsFilter. Any exception, such as from a null productsFilter, is
     * printed and swallowed, and the event always counts as handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            if (TextUtils.isEmpty(newText)) {
                displayData("");
                productsFilter.setProductsFilterTextSearch("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Trims before use, so "  abc " both queries and is remembered as "abc"; empty text is ignored
     * here.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        try {
            if (!TextUtils.isEmpty(newText)) {
                displayData(newText.trim());
                productsFilter.setProductsFilterTextSearch(newText.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Starts hidden with empty text and shows the card only when some filter is active. A
     * classification or subclassification of "-1" and a brand, format or offer of 0 or less count
     * as unset; for example brand 5 and offer 1 give "marcas, oferta".
     */
    private void showFilterCard() {
        filterCardText.setText("");
        card_view_filter.setVisibility(View.GONE);

        String filterText = "";

        if (productsFilter != null) {
            if (!productsFilter.getProductsFilterClassificationCode().equals("-1")
                    || !productsFilter.getProductsFilterSubclassificationCode().equals("-1")
                    || productsFilter.getProductsFilterBrandID() > 0
                    || productsFilter.getProductsFilterFormat() > 0
                    || productsFilter.getProductsFilterOffer() > 0) {

                if (!productsFilter.getProductsFilterClassificationCode().equals("-1")) {
                    filterText += "clasificación";
                }

                if (!productsFilter.getProductsFilterSubclassificationCode().equals("-1")) {
                    if (!filterText.isEmpty()) {
                        filterText += ", subclasificación";
                    } else {
                        filterText = "subclasificación";
                    }
                }

                if (productsFilter.getProductsFilterBrandID() > 0) {
                    if (!filterText.isEmpty()) {
                        filterText += ", marcas";
                    } else {
                        filterText = "marcas";
                    }
                }

                if (productsFilter.getProductsFilterFormat() > 0) {
                    if (!filterText.isEmpty()) {
                        filterText += ", formato";
                    } else {
                        filterText = "formato";
                    }
                }

                if (productsFilter.getProductsFilterOffer() > 0) {
                    if (!filterText.isEmpty()) {
                        filterText += ", oferta";
                    } else {
                        filterText = "oferta";
                    }
                }

                // The outer condition already ensures at least one label was added, so this check
                // only guards the card update.
                if (!filterText.isEmpty()) {
                    filterCardText.setText(filterText);
                    card_view_filter.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Adds a blue button as the list footer; each click loads the next page using the SearchView
     * text at click time, which may differ from the text of the last reload if the user typed
     * without submitting.
     */
    private void setLoadMoreItems() {
        MaterialButton btnLoadExtra = new MaterialButton(this);
        btnLoadExtra.setText(getString(R.string.load_more_items));
        btnLoadExtra.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
        btnLoadExtra.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

        productListView.addFooterView(btnLoadExtra);

        btnLoadExtra.setOnClickListener(v -> loadMoreListView(this, searchView.getQuery().toString().trim()));

    }

    /**
     * Continues from the shared offset with load_more_limit and never resets it. Rows are appended
     * to the adapter's list on the UI thread and a toast shows the new total. For example, after a
     * 100-row reload a click asks for offset 100 with limit 20, and 20 rows move offset to 120.
     */
    private void loadMoreListView(Activity activity, String searchText) {
        ExecutorService executorService = productsExecutor;
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() -> {
            // The local ListProductsController shadows the field, so a page of results never
            // replaces the reload list used by sharing.
            Runnable r = () -> {
                ArrayList<ProductsController> ListProductsController = productsModel.getAllProducts("",
                        productsFilter,
                        searchText,
                        InvoiceRepository.existsInvoiceInProcess(false) ? userCompany.getWarehouseBillingCode() : userCompany.getWarehouseCode(),
                        transaction,
                        load_more_limit,
                        offset);

                // A null or empty page leaves offset unchanged and shows the "no more products"
                // snackbar, so the next click asks for the same offset again.
                if (ListProductsController != null && !ListProductsController.isEmpty()) {
                    // offset is advanced on the worker before the UI append runs, so a queued load
                    // more already starts after these rows.
                    offset += ListProductsController.size();

                    activity.runOnUiThread(() -> {
                        productAdapter.getProducts().addAll(ListProductsController);
                        productAdapter.notifyDataSetChanged();

                        Toast.makeText(activity, String.valueOf(productAdapter.getProducts().size()), Toast.LENGTH_SHORT).show();
                    });
                } else {
                    activity.runOnUiThread(() -> {
                        Snackbar.make(activity.findViewById(R.id.RelativeLayoutViewProducts), "No hay más productos para mostrar...", Snackbar.LENGTH_SHORT).show();
                    });
                }
            };

            // An open order, quotation or invoice selects the customer-brand query here, as in
            // displayDataTask. Any other state falls through to r.
            if (orderInProcess || quotationInProcess || invoiceModel.existsInvoiceTemporary() > 0) {
                if (customerModel.getCustomerSellerBrandsCount() > 0) {
                    // Order and quotation share one branch here: the order header is used when
                    // orderInProcess is set, otherwise the quotation header. Precedence matches
                    // displayDataTask.
                    if (orderInProcess || quotationInProcess) {
                        OrdersHeaderController ordersHeaderController = orderInProcess ? orderModel.getOrderHeaderTemporary() : quotationModel.getOrderHeaderTemporary();
                        if (customerModel.getCustomerSellerBrandsCount(ordersHeaderController.getOrderCustomerCode()) > 0) {
                            ArrayList<ProductsController> ListProductsController = productsModel.getAllProducts("",
                                    productsFilter,
                                    searchText,
                                    InvoiceRepository.existsInvoiceInProcess(false) ? userCompany.getWarehouseBillingCode() : userCompany.getWarehouseCode(),
                                    transaction,
                                    ordersHeaderController.getOrderCustomerCode(),
                                    load_more_limit,
                                    offset);

                            if (ListProductsController != null && !ListProductsController.isEmpty()) {
                                offset += ListProductsController.size();

                                activity.runOnUiThread(() -> {
                                    productAdapter.getProducts().addAll(ListProductsController);
                                    productAdapter.notifyDataSetChanged();

                                    Toast.makeText(activity, String.valueOf(productAdapter.getProducts().size()), Toast.LENGTH_SHORT).show();
                                });
                            } else {
                                activity.runOnUiThread(() -> {
                                    Snackbar.make(activity.findViewById(R.id.RelativeLayoutViewProducts), "No hay más productos para mostrar...", Snackbar.LENGTH_SHORT).show();
                                });
                            }
                        } else {
                            r.run();
                        }
                    } else if (invoiceModel.existsInvoiceTemporary() > 0) {
                        // As in the reload, the invoice branch queries the temporary count again
                        // instead of using the flag.
                        InvoiceHeaderController invoiceHeaderController = invoiceModel.getInvoiceHeaderTemporary();
                        if (customerModel.getCustomerSellerBrandsCount(invoiceHeaderController.getInvoiceCustomerCode()) > 0) {
                            ArrayList<ProductsController> ListProductsController = productsModel.getAllProducts("",
                                    productsFilter,
                                    searchText,
                                    InvoiceRepository.existsInvoiceInProcess(false) ? userCompany.getWarehouseBillingCode() : userCompany.getWarehouseCode(),
                                    transaction,
                                    invoiceHeaderController.getInvoiceCustomerCode(),
                                    load_more_limit,
                                    offset);

                            if (ListProductsController != null && !ListProductsController.isEmpty()) {
                                offset += ListProductsController.size();

                                activity.runOnUiThread(() -> {
                                    productAdapter.getProducts().addAll(ListProductsController);
                                    productAdapter.notifyDataSetChanged();

                                    Toast.makeText(activity, String.valueOf(productAdapter.getProducts().size()), Toast.LENGTH_SHORT).show();
                                });
                            } else {
                                activity.runOnUiThread(() -> {
                                    Snackbar.make(activity.findViewById(R.id.RelativeLayoutViewProducts), "No hay más productos para mostrar...", Snackbar.LENGTH_SHORT).show();
                                });
                            }
                        } else {
                            r.run();
                        }
                    }
                } else {
                    r.run();
                }
            } else {
                r.run();
            }

            handler.post(() -> {
            });
        });
    }

    @Override
    protected void onDestroy() {
        // shutdown lets a queued or running query finish but accepts no new ones, so a finishing
        // task can still post its UI update after this point.
        productsExecutor.shutdown();
        System.gc();
        super.onDestroy();
    }

    /**
     * An empty default filter hides the config row. Otherwise productsFilter is reloaded from
     * storage and the spinner is filled for the configured type; unknown types show "N/A" with the
     * spinner left as it was.
     */
    private void setConfigFilter() {
        if (settingsController.getDefault_filter().isEmpty()) {
            findViewById(R.id.configFilterLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.configFilterLayout).setVisibility(View.VISIBLE);
            ProductsFilterModel productFilterModel = new ProductsFilterModel(this, deviceSetting);
            productsFilter = productFilterModel.getProductsFilter();

            switch (settingsController.getDefault_filter()) {
                case "CLAS":
                    configFilterLabel.setText("Clasificación:");

                    ClassificationsModel classificationsModel = new ClassificationsModel(this);
                    ArrayList<ClassificationsController> classificationsControllers = classificationsModel.get(deviceSetting.getDeviceSettingCompanyCatalogCode());
                    // This spinner uses getAllClassificationsListNew, while the advanced-search
                    // dialog uses getAllClassificationsList.
                    configFilterLists = classificationsModel.getAllClassificationsListNew(classificationsControllers);

                    ADGSpinner.FillAndSelectedSpinner(this, configFilterSpinner, configFilterLists, productsFilter.getProductsFilterClassificationCode());
                    break;

                case "MARC":
                    configFilterLabel.setText("Marca:");

                    BrandsModel brandsModel = new BrandsModel(this);
                    ArrayList<BrandsController> brandsControllers = brandsModel.get();
                    configFilterLists = brandsModel.getAllBrandsLists(brandsControllers);

                    ADGSpinner.FillAndSelectedSpinner(this, configFilterSpinner, configFilterLists, Integer.toString(productsFilter.getProductsFilterBrandID()));
                    break;

                case "FORM":
                    configFilterLabel.setText("Formato:");

                    // Format and offer options come from string arrays; the selected position is
                    // what configFilterSpinnerSelected later stores, so the array order must match
                    // the values in the Constant arrays used for preselection.
                    ArrayList<String> arrayListFormats = new ArrayList<>(Arrays.asList(getActivity().getResources().getStringArray(R.array.array_products_format)));
                    ArrayAdapter<String> adapterFormat = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrayListFormats);
                    adapterFormat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    configFilterSpinner.setAdapter(adapterFormat);
                    configFilterSpinner.setSelection(ADGSpinner.SelectSpinnerItemByValue(configFilterSpinner, Integer.toString(productsFilter.getProductsFilterFormat()), Constant.PRODUCTS_FORMAT));
                    break;

                case "OFER":
                    configFilterLabel.setText("Oferta:");

                    ArrayList<String> arrayListOffer = new ArrayList<>(Arrays.asList(getActivity().getResources().getStringArray(R.array.array_product_offer)));
                    ArrayAdapter<String> adapterOffer = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrayListOffer);
                    adapterOffer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    configFilterSpinner.setAdapter(adapterOffer);
                    configFilterSpinner.setSelection(ADGSpinner.SelectSpinnerItemByValue(configFilterSpinner, Integer.toString(productsFilter.getProductsFilterOffer()), Constant.PRODUCTS_OFFER));
                    break;

                default:
                    configFilterLabel.setText("N/A");
                    break;
            }
        }
    }

    /**
     * Builds on the parsed box value, so an empty or non-numeric box counts as 0: "abc" plus 0.25
     * gives "0.25".
     */
    private void AddFractionalQuantity(double quantityToAdd) {
        double fractional_quantity = GetFractionalQuantity() + quantityToAdd;

        fractional_quantity_text.setText(String.valueOf(fractional_quantity));
    }

    /**
     * Sets the text "0", which GetFractionalQuantity parses back as 0.
     */
    private void ClearFractionalQuantity() {
        fractional_quantity_text.setText(String.valueOf(0));
    }

    /**
     * Trims, then returns 0 for an empty box or a value Double.parseDouble rejects; any other text
     * is returned as parsed, including negative values.
     */
    private double GetFractionalQuantity() {
        String text = fractional_quantity_text.getText().toString().trim();

        if (text.isEmpty()) {
            return 0;
        }

        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
