/*
 * Shows one saved order without editing it. The order id arrives as a string extra, and each
 * onResume reloads the header, its detail lines and the customer, binds the lines to a list and
 * fills the summary labels. The toolbar's navigation button and the system back button both go to
 * OrdersList through closeActivity. From the options menu the user can edit the order by handing
 * its id to OrdersRepository. The user can also start a new temporary order seeded with this
 * order's header and lines, which is refused while another temporary order is open.
 */
package com.pelranix.sdmv2.views.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.OrdersDetailsAdapter;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.CustomersRepository;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashModel;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.lists.OrdersList;

import java.util.ArrayList;
import java.util.Locale;

public class OrderView extends SDMActivity {
    /**
     * Id of the order shown; it stays 0 when the extra is missing, and displayData queries with
     * whatever value it holds.
     */
    int _OrderID = 0;
    CustomersController customer;
    OrdersHeaderController ordersHeader;
    ArrayList<DetailsOfTheOrderController> listDetailsController;

    TextView textViewCustomerName;
    TextView textViewOrderAmount;
    TextView textViewOrderQtyProducts;
    ListView orderProductsList;

    /**
     * Registered in onCreate with this activity as lifecycle owner, so while enabled it takes back
     * presses and routes them to closeActivity instead of the default finish.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeActivity();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_order);

        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        dispatcher.addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Pedido");
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(view -> closeActivity());

        Bundle bundleFromActivity = getIntent().getExtras();

        // getString with a default returns "0" when the value is null or not a String, so only a
        // non-numeric string reaches parseInt and makes it throw NumberFormatException.
        if (bundleFromActivity != null)
            if (bundleFromActivity.containsKey("order_id"))
                _OrderID = Integer.parseInt(bundleFromActivity.getString("order_id", "0"));

        linkObjectView();
    }

    private void closeActivity() {
        new ADGCloseAndStartActivity(this, false, OrdersList.class, R.string.app_name_large);
    }

    private void linkObjectView() {
        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        textViewOrderAmount = findViewById(R.id.textViewOrderAmount);
        textViewOrderQtyProducts = findViewById(R.id.textViewOrderQtyProducts);
        orderProductsList = findViewById(R.id.OrderProductsList);

        registerForContextMenu(orderProductsList);
    }

    public void onResume() {
        super.onResume();

        // Data is loaded here rather than in onCreate so that coming back to this screen from
        // another activity shows freshly read values.
        displayData();
    }

    private void displayData() {
        OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(this, deviceSetting);
        DetailsOfTheOrdersModel detailsModel = new DetailsOfTheOrdersModel(this, deviceSetting);
        CustomersModel customerModel = new CustomersModel(this, deviceSetting);

        ordersHeader = ordersHeaderModel.getOrderHeader(_OrderID);

        // Lines are fetched by order id and the device's company catalog code; this list also
        // feeds the amount, the product count and newOrder.
        listDetailsController = detailsModel.get(_OrderID, deviceSetting.getDeviceSettingCompanyCatalogCode());

        // customer can be null; setValueToObjectView then falls back to the cash-customer record
        // stored for this order id.
        customer = customerModel.getCustomerByCodeNew(ordersHeader.getOrderCustomerCode(), true, null);

        OrdersDetailsAdapter orderAdapter = new OrdersDetailsAdapter(this, listDetailsController);
        orderProductsList.setAdapter(orderAdapter);

        setValueToObjectView();
    }

    @SuppressLint({"DefaultLocale", "MutatingSharedPrefs"})
    private void setValueToObjectView() {
        if (customer != null) {
            textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
        } else {
            CustomerCashModel customerCashModel = new CustomerCashModel(this);
            CustomerCash customerCash = customerCashModel.get(ordersHeader.getOrderID());
            // Without a stored cash-customer record, the generic customer_cash string is shown.
            textViewCustomerName.setText(customerCash != null ? customerCash.getCustomer_name() : getString(R.string.customer_cash));
        }

        ((TextView) findViewById(R.id.textViewOrderId)).setText(getString(R.string.order_number) + " " + ordersHeader.getOrderID());
        ((TextView) findViewById(R.id.textViewOrderDate)).setText(ordersHeader.getOrderDateFinish());

        if (!listDetailsController.isEmpty()) {
            // The amount is getOrderItemTotalAmount of the last detail line, not a sum computed
            // here; Locale.US with %,.2f turns 1234.5 into "1,234.50" whatever the device locale.
            textViewOrderAmount.setText(getString(R.string.currency_rd) + " " +
                    String.format(Locale.US, "%,.2f", listDetailsController.get(listDetailsController.size() - 1).getOrderItemTotalAmount()));
            textViewOrderQtyProducts.setText(String.valueOf(listDetailsController.size()));
        } else {
            // With no lines, the amount and count labels keep their layout text and
            // OrdersRepository.orderNoHasProducts is called with this activity.
            OrdersRepository.orderNoHasProducts(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_order, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        /* Verify if is restrict or not active to disable item menu. | Verificar if está restringido o no activo par inhabilitar el item del menú*/
        if (!Repository.showModule(Modules.getOrders_module_code())) {
            // Disables whatever item sits at index 0 of menu_view_order, so this check depends on
            // the order of items in that menu resource.
            menu.getItem(0).setEnabled(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_add_order:
                addOrder();
                return true;

            case R.id.item_edit_order:
                editOrder();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void editOrder() {
        // OrdersRepository reads the id from its static field, so the field must be set before
        // editOrder is called.
        OrdersRepository._OrderID = _OrderID;

        OrdersRepository.editOrder();
    }

    private void addOrder() {
        // newOrder runs only when the user confirms the yes/no dialog.
        CreateDialog.YesNo(this, "Pedido nuevo", "¿Desea crear un nuevo pedido con estos datos?", this::newOrder, R.mipmap.ic_add_gray);
    }

    private void newOrder() {
        CustomersModel customersModel = new CustomersModel(this, deviceSetting);
        ArrayList<CustomersController> customerController = customersModel.getCustomerOrder();

        // Verify if there has temporary order in process.
        if (customerController != null && !customerController.isEmpty()) {
            CreateDialog.MessageAlert(this, "Pedido en proceso", "Existe un pedido en proceso, debe de finalizarlo o cancelarlo para proceder a realizar lo deseado");
            return;
        }

        // Add the good items to the temporary order. | Adiciona los artículos buenos a la orden temporal.
        if (customer == null) return;

        // A cash order has no customer record, so it returns above and is never seeded from here.
        // With a customer, this call is made before the temporary header is read below.
        CustomersRepository.goToOrderOrCreateNewOrderOrInvoice(customer, true);

        OrdersHeaderModel order = new OrdersHeaderModel(this, deviceSetting);
        OrdersHeaderController ordersHeaderTemporary = order.getOrderHeaderTemporary();

        // Either header being null ends the method with no message.
        if (ordersHeader == null) return;
        if (ordersHeaderTemporary == null) return;

        // Lines are inserted into the temporary order only when updateOrderHeaderTemporary returns
        // non-zero and this order has at least one line.
        if (order.updateOrderHeaderTemporary(ordersHeader, ordersHeaderTemporary) != 0) {
            if (listDetailsController != null)
                if (!listDetailsController.isEmpty()) {
                    DetailsOfTheOrdersModel detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(this, deviceSetting);
                    detailsOfTheOrdersModel.insertTempDetailsFromOrder(listDetailsController, ordersHeaderTemporary);
                }
        }
    }

}
