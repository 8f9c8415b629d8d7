/*
 * An activity that shows one stored quotation: the customer, the number, the date, the product
 * lines, the line count and the total. From its menu the quotation can be edited or copied into a
 * new quotation. The id arrives as the string extra "order_id" and is parsed once in onCreate.
 * onResume reloads the header, the lines and the customer on every return to the foreground, binds
 * the lines to the list and fills the text views. Back presses and the toolbar's up arrow both go
 * through closeWindow. Editing hands the id to QuotationsRepository through a static field, which
 * must be set before its editOrder runs.
 */
package com.pelranix.sdmv2.views.views;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.QuotationsDetailsAdapter;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.CustomersRepository;
import com.pelranix.sdmv2.repositories.QuotationsRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashQuotationModel;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.lists.QuotationsList;

import java.util.ArrayList;
import java.util.Locale;

public class QuotationView extends SDMActivity {

    TextView textViewCustomerName, textViewOrderAmount, textViewOrderQtyProducts;
    ListView orderProductsList;

    CustomersController customer;
    OrdersHeaderController ordersHeader;
    ArrayList<DetailsOfTheOrderController> listDetailsController;

    /**
     * Quotation id read from the launching intent; it stays 0 when the extra is absent and is used
     * for every load and for editing.
     */
    int _OrderID = 0;

    /**
     * Enabled from the start, so every back press is routed to closeWindow instead of the default
     * finish.
     */
    private final OnBackPressedCallback onBackPressedCallback =
            new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    closeWindow();
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_order);

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Cotización");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> closeWindow());

        Bundle _bundle = getIntent().getExtras();

        // Examples: an extra of "57" gives 57, and no bundle or no key gives 0. A present key
        // holding non-numeric text makes Integer.parseInt throw NumberFormatException.
        _OrderID = _bundle != null && _bundle.containsKey("order_id")
                ? Integer.parseInt(_bundle.getString("order_id", "0"))
                : 0;

        // Only the view references are bound here; data is loaded in onResume, which runs after
        // onCreate, so these fields are set by then.
        linkObjectView();
    }

    private void linkObjectView() {
        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        textViewOrderAmount = findViewById(R.id.textViewOrderAmount);
        textViewOrderQtyProducts = findViewById(R.id.textViewOrderQtyProducts);
        orderProductsList = findViewById(R.id.OrderProductsList);
        // Long presses on product rows open a context menu.
        this.registerForContextMenu(orderProductsList);
    }

    public void closeWindow() {
        new ADGCloseAndStartActivity(QuotationView.this, false, QuotationsList.class, R.string.app_name_large);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume makes changes from the edit screen appear when the user comes
        // back.
        displayData();
    }

    private void displayData() {
        QuotationsHeaderModel orderHeaderTemporary = new QuotationsHeaderModel(this, deviceSetting);
        DetailsOfTheQuotationsModel detailsModel = new DetailsOfTheQuotationsModel(this, deviceSetting);
        CustomersModel customerModel = new CustomersModel(this, deviceSetting);

        // The header is read first because its customer code drives the customer lookup below.
        ordersHeader = orderHeaderTemporary.getOrderHeader(_OrderID);

        // The lines for this quotation are filtered by the device's company catalog code.
        listDetailsController = detailsModel.getAllOrdersItems(_OrderID, deviceSetting.getDeviceSettingCompanyCatalogCode());

        // This can yield null, and setValueToObjectView then falls back to cash-customer data.
        customer = customerModel.getCustomerByCodeNew(ordersHeader.getOrderCustomerCode(), true, null);

        QuotationsDetailsAdapter orderAdapter = new QuotationsDetailsAdapter(this, listDetailsController);

        orderProductsList.setAdapter(orderAdapter);

        setValueToObjectView();
    }

    private void setValueToObjectView() {

        // Fallback chain: a registered customer shows "code - name"; otherwise the cash-customer
        // record stored for this quotation id is used; otherwise the generic customer_cash label
        // is shown.
        if (customer != null) {
            textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
        } else {
            CustomerCashQuotationModel customerCashModel = new CustomerCashQuotationModel(this);
            CustomerCash customerCash = customerCashModel.get(ordersHeader.getOrderID());
            if (customerCash != null)
                textViewCustomerName.setText(customerCash.getCustomer_name());
            else
                textViewCustomerName.setText(getString(R.string.customer_cash));
        }

        ((TextView) findViewById(R.id.textViewOrderId)).setText(getString(R.string.order_number) + " " + ordersHeader.getOrderID());
        ((TextView) findViewById(R.id.textViewOrderDate)).setText(ordersHeader.getOrderDateFinish());

        if (listDetailsController.size() > 0) {
            // The last detail row carries the quotation's total amount
            textViewOrderAmount.setText(getString(R.string.currency_rd) + " " + String.format(Locale.US, "%,.2f", listDetailsController.get(listDetailsController.size() - 1).getOrderItemTotalAmount()));
            // The count is the number of detail rows, not the sum of unit quantities.
            textViewOrderQtyProducts.setText(String.valueOf(listDetailsController.size()));
        } else {
            // With no lines, the amount and count views keep their layout defaults and the empty
            // case is handed to the repository helper.
            QuotationsRepository.orderNoHasProducts(this);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_order, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The item is chosen by position 0, so this depends on the item order in menu_view_order;
        // it is disabled when the orders module is not shown.
        if (!Repository.showModule(Modules.getOrders_module_code())){
            menu.getItem(0).setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.item_add_order:{
                addOrder();
                return true;
            }
            case R.id.item_edit_order:{
                editOrder();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void editOrder() {
        // editOrder takes no arguments and reads the id from this static field, so the assignment
        // must come first.
        QuotationsRepository._OrderID = _OrderID;
        QuotationsRepository.editOrder();
    }

    private void addOrder() {
        // newOrder is passed to the dialog as its action rather than being called here.
        CreateDialog.YesNo(QuotationView.this,
                "Cotización nueva",
                "¿Desea crear una nueva cotización con estos datos?",
                this::newOrder,
                R.mipmap.ic_add_gray);
    }

    private void newOrder() {
        CustomersModel customersModel = new CustomersModel(this, deviceSetting);

        ArrayList<CustomersController> customerController = customersModel.getCustomerQuotation();

        // A non-empty result means another quotation is still in progress, and the copy is
        // refused.
        if (customerController != null && customerController.size() > 0) {
            CreateDialog.MessageAlert(this, "Cotización en proceso", "Existe una cotización en proceso, debe de finalizarla o cancelarla para proceder a realizar lo deseado");
        } else {
            // Only a registered customer can start the copy; quotations shown with cash-customer
            // data do nothing here.
            if (customer != null) {
                // This runs before the temporary header is fetched below, so that fetch sees its
                // effects.
                CustomersRepository._goToQuotationOrCreateNew(customer, true);

                QuotationsHeaderModel orderModel = new QuotationsHeaderModel(this, deviceSetting);

                OrdersHeaderController ordersHeaderTemporary = orderModel.getOrderHeaderTemporary();

                if (ordersHeader != null && ordersHeaderTemporary != null) {
                    // The stored header's data goes into the temporary header; a returned id of 0
                    // is treated as failure and no lines are copied.
                    long id = orderModel.updateOrderHeaderTemporary(ordersHeader, ordersHeaderTemporary);
                    if (id != 0) {
                        // Lines are copied only when the shown quotation has any.
                        if (listDetailsController != null && listDetailsController.size() > 0) {
                            DetailsOfTheQuotationsModel detailsOfTheOrdersModel = new DetailsOfTheQuotationsModel(this, deviceSetting);
                            detailsOfTheOrdersModel.insertTempDetailsFromOrder(listDetailsController, ordersHeaderTemporary);
                        }
                    }

                }
            }
        }
    }
}
