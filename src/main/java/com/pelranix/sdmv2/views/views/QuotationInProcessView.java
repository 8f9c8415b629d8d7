/*
 * Shows the quotation currently being built. onCreate loads the temporary quotation header, its
 * customer and its lines once, binds the lines to a list and fills the summary labels. Buttons
 * cancel the quotation, go to its summary, add products or edit the cash customer, and a long
 * press on a line offers editing or removing it. Back and the toolbar navigation return to the
 * product-entry screen rather than leaving the flow. The options menu opens a calculator or parks
 * the quotation as a pending temp quotation, which is allowed only for a registered customer.
 */
package com.pelranix.sdmv2.views.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.QuotationsDetailsAdapter;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsTempModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderTempModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.QuotationsRepository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashQuotationDialog;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashQuotationModel;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.forms.QuotationAddProductExpressForm;
import com.pelranix.sdmv2.views.forms.QuotationAddProductManualForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.google.android.material.button.MaterialButton;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class QuotationInProcessView extends SDMActivity {
    /**
     * Edit button for the cash customer; it is made visible only when the quotation has no
     * registered customer.
     */
    ImageButton btnEditCustomerCash;
    CustomersController customer;
    CustomersModel customerModel;
    /**
     * Quotations reuse the order header and line controller types, filled here by the quotation
     * models.
     */
    OrdersHeaderController ordersHeaderController;
    ArrayList<DetailsOfTheOrderController> listDetailsController;

    TextView textViewCustomerName;
    TextView textViewOrderAmount;
    TextView textViewOrderQtyProducts;
    ListView orderProductsList;
    /**
     * Number of lines loaded by displayData; finalizeOrder and the amount display branch on it
     * being above zero.
     */
    int _ItemQuantity = 0;

    private final OnBackPressedCallback onBackPressedCallback =
            new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    closeWindow();
                }
            };

    //EVENTS
    View.OnClickListener clickEvents = view -> {
        // One listener serves the four buttons wired in linkObjectView and dispatches on the
        // clicked view's id; other ids are ignored.
        switch (view.getId()) {
            case R.id.buttonOrderCancel:
                QuotationsRepository.cancelTemporaryOrder();
                break;
            case R.id.buttonOrderFinalize:
                finalizeOrder();
                break;
            case R.id.buttonAddToOrder:
                addToOrder();
                break;
            case R.id.btnEditCustomerCash:
                editCustomerCash();
                break;
            default:
                break;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_order_in_process);

        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        dispatcher.addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Cotización");
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(view -> closeWindow());

        linkObjectView();
        // Data is loaded only at creation, not in onResume, so the screen reflects the quotation
        // as it stood when this activity was created.
        displayData();
    }

    private void linkObjectView() {
        btnEditCustomerCash = findViewById(R.id.btnEditCustomerCash);
        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        textViewOrderAmount = findViewById(R.id.textViewOrderAmount);
        textViewOrderQtyProducts = findViewById(R.id.textViewOrderQtyProducts);
        orderProductsList = findViewById(R.id.OrderProductsList);

        MaterialButton buttonAddToOrder = findViewById(R.id.buttonAddToOrder);
        MaterialButton buttonOrderCancel = findViewById(R.id.buttonOrderCancel);
        MaterialButton buttonOrderFinalize = findViewById(R.id.buttonOrderFinalize);

        buttonAddToOrder.setOnClickListener(clickEvents);
        buttonOrderCancel.setOnClickListener(clickEvents);
        buttonOrderFinalize.setOnClickListener(clickEvents);

        btnEditCustomerCash.setOnClickListener(clickEvents);

        // Enables long-press menus on the lines, handled by onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(orderProductsList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_orders, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_calculator:
                new ADGCalculator(this);
                return true;
            case R.id.item_save_order_temp:
                saveOrderTemp();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoSource) {
        super.onCreateContextMenu(menu, view, menuInfoSource);

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoSource;
        // The adapter position indexes listDetailsController directly, so the list and the adapter
        // must keep the same order.
        menu.setHeaderTitle("Opciones del producto:\n" + listDetailsController.get(menuInfo.position).getOrderItemProductName());

        getMenuInflater().inflate(R.menu.context_menu_products_order_in_process, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The pressed position is kept in _position because editProduct reads it from there
        // instead of taking a parameter.
        _position = menuInfo.position;

        switch (item.getItemId()) {
            case R.id.item_order_product_edit:
                editProduct();
                return true;

            case R.id.item_order_product_delete:
                QuotationsRepository.removeProductFromOrder(listDetailsController.get(_position));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void editProduct() {
        // put extras
        String[] keys = new String[]{"product_reference"};
        // Extras travel as two parallel arrays, keys first and values second, paired by index;
        // here the single key product_reference carries the pressed line's product reference.
        String[] values = new String[]{listDetailsController.get(_position).getOrderItemProductReference()};

        ArrayList<String[]> putExtras = new ArrayList<>();
        putExtras.add(keys);
        putExtras.add(values);

        new ADGCloseAndStartActivity(this, false, QuotationAddProductManualForm.class, R.string.app_name_large, putExtras);
    }

    private void finalizeOrder() {
        // The summary screen opens only when at least one line was loaded; otherwise
        // QuotationsRepository.orderNoHasProducts handles the empty case.
        if (_ItemQuantity > 0)
            new ADGCloseAndStartActivity(this, false, QuotationSummaryInProcessView.class, R.string.app_name_large);
        else
            QuotationsRepository.orderNoHasProducts(this);
    }

    private void addToOrder() {
        // A quick order setting of 1 selects the express product form; any other value opens
        // ProductsList with the extra order set to "2".
        if (settingsController.getQuickOrder() == 1)
            new ADGCloseAndStartActivity(this, false, QuotationAddProductExpressForm.class, R.string.app_name_large);
        else {
            // put extras
            String[] keys = new String[]{"order"};
            String[] values = new String[]{"2"};

            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keys);
            putExtras.add(values);

            new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, putExtras);
        }
    }

    /**
     * Same destinations as addToOrder, so going back leads to the product-entry screen chosen by
     * the quick order setting.
     */
    public void closeWindow() {
        if (settingsController.getQuickOrder() == 1)
            new ADGCloseAndStartActivity(this, false, QuotationAddProductExpressForm.class, R.string.app_name_large);
        else {
            // put extras
            String[] keys = new String[]{"order"};
            String[] values = new String[]{"2"};

            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keys);
            putExtras.add(values);

            new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, putExtras);
        }
    }

    private void displayData() {
        QuotationsHeaderModel orderHeaderTemporary = new QuotationsHeaderModel(this, deviceSetting);
        DetailsOfTheQuotationsModel detailsModel = new DetailsOfTheQuotationsModel(this, deviceSetting);

        ordersHeaderController = orderHeaderTemporary.getOrderHeaderTemporary();

        customerModel = new CustomersModel(this, deviceSetting);
        // customer is null for a cash quotation. This switches setValueToObjectView to the
        // cash-customer display and makes saveOrderTemp refuse to park it.
        customer = customerModel.getCustomerByCodeNew(ordersHeaderController.getOrderCustomerCode(), true, null);

        listDetailsController = detailsModel.getAllOrdersItemsTemporary(
                deviceSetting.getDeviceSettingCompanyCatalogCode());

        _ItemQuantity = listDetailsController.size();

        QuotationsDetailsAdapter orderAdapter = new QuotationsDetailsAdapter(this, listDetailsController);
        orderProductsList.setAdapter(orderAdapter);

        setValueToObjectView();
    }

    @SuppressLint("DefaultLocale")
    private void setValueToObjectView() {
        // Customer.
        if (customer != null) {
            textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
            // INVISIBLE hides the button but keeps its space in the layout.
            btnEditCustomerCash.setVisibility(View.INVISIBLE);
        } else {
            btnEditCustomerCash.setVisibility(View.VISIBLE);
            setCustomerCash();
        }

        // Set first so that an empty quotation shows the zero_amount string; it is replaced below
        // when lines exist.
        textViewOrderAmount.setText(getString(R.string.zero_amount));

        // Order amount.
        if (_ItemQuantity > 0) {
            DecimalFormat formatter = new DecimalFormat("#,###.00");
            // As on the order screen, the amount is the last line's getOrderItemTotalAmount. The
            // pattern "#,###.00" follows the device's default locale and requires no integer
            // digit, so 1234.5 gives "1,234.50" in a US-style locale and 0.5 gives ".50".
            textViewOrderAmount.setText(getString(R.string.currency_rd) + " " + formatter.format(listDetailsController.get(_ItemQuantity - 1).getOrderItemTotalAmount()));

            //Total products quantity.
            textViewOrderQtyProducts.setText(String.valueOf(_ItemQuantity));
        } else {
            // With no lines, the count label keeps its layout text and the repository's
            // empty-quotation handling runs.
            QuotationsRepository.orderNoHasProducts(this);
        }
    }

    private void editCustomerCash() {
        // setCustomerCash is handed to the dialog as its callback, so the name label can be
        // refreshed by re-reading the stored cash customer.
        CustomerCashQuotationDialog dialog = new CustomerCashQuotationDialog(this, this::setCustomerCash);
        dialog.edit();
    }

    @SuppressLint("DefaultLocale")
    private void setCustomerCash() {
        CustomerCashQuotationModel customerCashModel = new CustomerCashQuotationModel(this);

        // The temporary cash customer of the quotation.
        CustomerCash customer = customerCashModel.getTemp();

        // The local customer shadows the field; a stored name is shown followed by the
        // customer_cash text in parentheses, and without a record only the customer_cash text
        // appears.
        textViewCustomerName.setText(customer != null ? customer.getCustomer_name() + " (" + getString(R.string.customer_cash) + ")" : getString(R.string.customer_cash));
    }

    // it will save all order data to temp orders (cuentas pendientes)
    private void saveOrderTemp() {
        // Only quotations with a registered customer can be parked; cash quotations get an alert
        // instead.
        if (customer != null) {
            // The runnable runs only if the user answers yes in the dialog below.
            Runnable runnable = () -> {
                QuotationsHeaderTempModel ordersHeaderTempModel = new QuotationsHeaderTempModel(this, deviceSetting);
                DetailsOfTheQuotationsTempModel detailsOfTheOrdersTempModel = new DetailsOfTheQuotationsTempModel(this, deviceSetting);

                CustomerCashQuotationModel customerCashModel = new CustomerCashQuotationModel(this);
                QuotationsHeaderModel ordersModel = new QuotationsHeaderModel(this, deviceSetting);

                // An existing pending quotation for the same customer code is replaced. Its lines
                // are deleted first, using the id read from its header, and only then is that
                // header deleted.
                if (ordersHeaderTempModel.exist(ordersHeaderController.getOrderCustomerCode())) {
                    detailsOfTheOrdersTempModel.delete(ordersHeaderTempModel.get(ordersHeaderController.getOrderCustomerCode()).getOrderID());
                    ordersHeaderTempModel.delete(ordersHeaderController.getOrderCustomerCode());
                }

                // NEW ORDER
                long order_id = ordersHeaderTempModel.create(ordersHeaderController);
                // The new lines are linked to the id returned by create for the new temp header.
                detailsOfTheOrdersTempModel.create(listDetailsController, order_id);

                // After the lines are stored, the customer is flagged, all temporary cash-customer
                // data is cleared and the in-process header is removed. CustomersList opens only
                // if that removal deletes at least one row.
                customerModel.setCustomerTempQuotation(customer, 1);

                /*Clean all data from customer cash*/
                customerCashModel.deleteAllTemp();

                // Remove the record of order in process.
                if (ordersModel.deleteOrdersHeaderTemporary() > 0)
                    new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large);
            };
            CreateDialog.YesNo(this, "Cotización en espera", "¿Desea dejar esta cotización en espera?", runnable, R.mipmap.ic_sand_watch);
        } else
            CreateDialog.MessageAlert(this, "Cotización al contado", "No es posible dejar cotizaciones al contado en espera.");
    }
}
