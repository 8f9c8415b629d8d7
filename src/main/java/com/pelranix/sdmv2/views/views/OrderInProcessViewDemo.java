/*
 * Shows the order currently being built and lets the user add products, edit or remove lines,
 * cancel, finalize, or put the order on hold. displayData loads the temporary order header, the
 * customer named on it and the temporary detail lines. It hands the lines to the adapter and then
 * fills the customer panel and the totals footer. A null customer is treated as a cash sale, and
 * the name of the temporary cash customer is shown instead. The header, customer, detail list and
 * adapter are shared fields that later actions read. They are set once in displayData, so
 * linkObjectView must run before it to bind the views it writes to.
 */
package com.pelranix.sdmv2.views.views;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.OrdersDetailsAdapterDemo;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersTempModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderTempModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashDialog;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashModel;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.forms.OrderAddProductExpressForm;
import com.pelranix.sdmv2.views.forms.OrderAddProductManualForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.google.android.material.button.MaterialButton;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Passed to the adapter as its ActionCallback. Selection for the context menu is read back from
 * the adapter's own position rather than through this callback.
 */
public class OrderInProcessViewDemo extends SDMActivity implements OrdersDetailsAdapterDemo.ActionCallback {

    /**
     * Temporary order header loaded in displayData; its customer code drives the customer lookup
     * and the on-hold save.
     */
    OrdersHeaderController ordersHeaderController;
    CustomersModel customerModel;
    /**
     * Null when no customer matches the order's customer code, which this screen handles as a cash
     * order: the credit check is skipped and holding the order is refused.
     */
    CustomersController customer;

    ImageButton btnEditCustomerCash;
    TextView customer_name_text, address_text, phone_text, visit_text, credit_limit_text, balance_text, available_credit_text;
    RelativeLayout closed_credit_layout, customerLayout;
    TextView textViewOrderAmount, textViewOrderQtyProducts;
    RecyclerView orderProductsList;

    /**
     * Same list instance given to the adapter, so an index read from the adapter also indexes this
     * list.
     */
    ArrayList<DetailsOfTheOrderController> listDetailsController;
    OrdersDetailsAdapterDemo ordersDetailsAdapterDemo;

    /**
     * Number of lines at load time, set only in displayData; finalizeOrder uses it to decide
     * whether there is anything to finalize.
     */
    int _ItemQuantity=0;

    /**
     * The back button and the toolbar navigation icon both go through closeWindow. The views are
     * bound before displayData because displayData and setValueToObjectView write into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_order_in_process_demo);

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(view -> closeWindow());

        linkObjectView();
        displayData();
    }

    /**
     * All four buttons share the clickEvents listener, which tells them apart by view id. The
     * product list is registered for a context menu so that its lines can be edited or removed.
     */
    private void linkObjectView() {
        btnEditCustomerCash = findViewById(R.id.btnEditCustomerCash);

        customer_name_text = findViewById(R.id.customer_name_text);
        address_text = findViewById(R.id.address_text);
        phone_text = findViewById(R.id.phone_text);
        visit_text = findViewById(R.id.visit_text);
        credit_limit_text = findViewById(R.id.credit_limit_text);
        balance_text = findViewById(R.id.balance_text);
        available_credit_text = findViewById(R.id.available_credit_text);
        closed_credit_layout = findViewById(R.id.closed_credit_layout);
        customerLayout = findViewById(R.id.customerLayout);
        textViewOrderAmount = findViewById(R.id.textViewOrderAmount);
        textViewOrderQtyProducts = findViewById(R.id.textViewOrderQtyProducts);
        orderProductsList = findViewById(R.id.OrderProductsList);

        //<editor-fold desc="Button des padre">
        MaterialButton buttonAddToOrder = findViewById(R.id.buttonAddToOrder);
        MaterialButton buttonOrderCancel = findViewById(R.id.buttonOrderCancel);
        MaterialButton buttonOrderFinalize = findViewById(R.id.buttonOrderFinalize);
        //</editor-fold>

        //<editor-fold desc="Action click para los button">
        buttonAddToOrder.setOnClickListener(clickEvents);
        buttonOrderCancel.setOnClickListener(clickEvents);
        buttonOrderFinalize.setOnClickListener(clickEvents);
        btnEditCustomerCash.setOnClickListener(clickEvents);
        //</editor-fold>

        registerForContextMenu(orderProductsList);
    }

    /**
     * Returning true makes the inflated order menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_view_orders, menu);
        return true;
    }

    /**
     * Handles the calculator and the put-on-hold items here and passes any other item to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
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

    /**
     * The adapter's current position selects the line. Actions are matched on the menu item's
     * literal title, so a title outside these two does nothing here.
     */
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem menuItem) {
        _position = ordersDetailsAdapterDemo.getPosition();

        if (menuItem.getTitle().equals("Modificar")) {
            editProduct();
        } else if (menuItem.getTitle().equals("Eliminar")) {
            removeProductFromOrder(listDetailsController.get(_position));
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onEdit(DetailsOfTheOrderController detail) {

    }

    // <editor-fold desc="Métodos">

    private void removeProductFromOrder(DetailsOfTheOrderController detail) {
        if (detail != null) {
            CreateDialog.YesNo(
                    this,
                    getString(R.string.app_name_large),
                    getString(R.string.alert_dialog_message_delete_product_from_order),

                    () -> OrdersRepository.removeCurrentProductFromOrder(detail, true)
            );
        }
    }

    /**
     * Extras are sent as two parallel arrays, the keys first and the values second. Here the
     * single pair is product_reference plus the reference of the selected line, which the manual
     * product form opens with.
     */
    private void editProduct() {
        String[] _keys = {
                "product_reference"
        };
        String[] _values = {
                listDetailsController.get(_position).getOrderItemProductReference()
        };

        ArrayList<String[]> _extras = new ArrayList<>();
        _extras.add(_keys);
        _extras.add(_values);

        new ADGCloseAndStartActivity(this, false, OrderAddProductManualForm.class, R.string.app_name_large, _extras);
    }

    //<editor-fold desc="Clic Events">

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        // Enabled from construction, so every back press is redirected to closeWindow instead of
        // the default finish.
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    /**
     * With quick order set to 1, the express entry form is opened. Any other value opens the
     * product list with the extra order=1, using the same key and value array layout as
     * editProduct.
     */
    private void addToOrder() {
        if (settingsController.getQuickOrder() == 1) {
            new ADGCloseAndStartActivity(
                    this,
                    false,
                    OrderAddProductExpressForm.class,
                    R.string.app_name_large
            );
        } else {
            String[] keys = {
                    "order"
            };
            String[] values = {
                    "1"
            };
            ArrayList<String[]> extras = new ArrayList<>();

            extras.add(keys);
            extras.add(values);

            new ADGCloseAndStartActivity(
                    this,
                    false,
                    ProductsList.class,
                    R.string.app_name_large,
                    extras
            );
        }
    }

    /**
     * An order with no lines goes to orderNoHasProducts. An unset order type of 0 is replaced by
     * the default from settings. For a credit order (type 1) with a known customer whose total
     * exceeds the available credit, the user must confirm first. For example, a total of 1500
     * against available credit of 1000 shows the dialog, and answering yes opens the summary. Cash
     * orders and totals within the credit limit go straight to the summary.
     */
    private void finalizeOrder() {
        if (_ItemQuantity > 0) {

            // Opening the summary is wrapped in a Runnable so that the same step can run directly
            // or as the dialog's yes action.
            Runnable dataReset = () -> {
                new ADGCloseAndStartActivity(this, false, OrderSummaryInProcessView.class, R.string.app_name_large);
            };

            // _OrderType is static repository state, so the default written here stays in place
            // after this screen closes.
            if (OrdersRepository._OrderType == 0) {
                OrdersRepository._OrderType = settingsController.getDefaultOrderType();
            }

            if (OrdersRepository._OrderType == 1 && customer != null && ordersDetailsAdapterDemo.getOrderTotal() > customer.getAvailableCredit()) {

                // Pedido al crédito mayor al crédito disponible.
                String orderTotalText = getString(R.string.currency_rd) + new DecimalFormat("#,###.00").format(ordersDetailsAdapterDemo.getOrderTotal());
                // The available credit comes from getAvailableCredit here, not from the limit
                // minus balance figure shown in the customer panel.
                String availableCreditText = "RD$" + ADGString.DecimalFormat(customer.getAvailableCredit());

                CreateDialog.YesNo(
                        OrderInProcessViewDemo.this,
                        "Crédito disponible",
                        "El monto [" + orderTotalText + "] es mayor al crédito disponible [" + availableCreditText + "]. ¿Desea continuar?",

                        () -> dataReset.run()
                );
            } else {
                dataReset.run();
            }
        } else {
            OrdersRepository.orderNoHasProducts(this);
        }
    }

    /**
     * Dispatches on the clicked view's id. Cancel goes straight to the repository, with no dialog
     * in this class.
     */
    View.OnClickListener clickEvents = view -> {
        switch (view.getId()) {
            case R.id.btnEditCustomerCash:
                // Editar usuario contado
                editCustomerCash();
                break;
            case R.id.buttonAddToOrder:
                addToOrder();
                break;
            case R.id.buttonOrderCancel:
                OrdersRepository.cancelTemporaryOrder();
                break;
            case R.id.buttonOrderFinalize:
                finalizeOrder();
                break;
        }
    };

    /**
     * Leaves for the product entry screen using the same quick-order branch as addToOrder, so back
     * navigation returns the user to adding products.
     */
    public void closeWindow() {
        if (settingsController.getQuickOrder() == 1) {
            new ADGCloseAndStartActivity(
                    OrderInProcessViewDemo.this,
                    false,
                    OrderAddProductExpressForm.class,
                    R.string.app_name_large
            );
        } else {
            String[] keys = {
                    "order"
            };
            String[] values = {
                    "1"
            };
            ArrayList<String[]> extras = new ArrayList<>();

            extras.add(keys);
            extras.add(values);

            new ADGCloseAndStartActivity(
                    OrderInProcessViewDemo.this,
                    false,
                    ProductsList.class,
                    R.string.app_name_large,
                    extras
            );
        }
    }

    //</editor-fold>

    private void displayData() {
        // El pedido...
        OrdersHeaderModel orderHeaderTemporary = new OrdersHeaderModel(this, deviceSetting);
        DetailsOfTheOrdersModel detailsModel = new DetailsOfTheOrdersModel(this, deviceSetting);

        // The temporary header is dereferenced on the next lookup without a null check, so this
        // screen expects one to exist.
        this.ordersHeaderController = orderHeaderTemporary.getOrderHeaderTemporary();

        // El cliente...
        customerModel = new CustomersModel(this, deviceSetting);
        // Looks the customer up by the order's customer code; a null result sends
        // setValueToObjectView down the cash-customer path.
        customer = customerModel.getCustomerByCodeNew(this.ordersHeaderController.getOrderCustomerCode(), true, null);

        // Productos
        listDetailsController = detailsModel.getTemporary(deviceSetting.getDeviceSettingCompanyCatalogCode());
        // Snapshot of the line count. Later changes made through the adapter do not update it.
        _ItemQuantity = listDetailsController.size();

        // SetOrderTotals is passed in so the adapter can refresh the amount and count footer. The
        // layout manager and adapter are attached before the list is set.
        ordersDetailsAdapterDemo = new OrdersDetailsAdapterDemo(this, this, settingsController, deviceSetting, this::SetOrderTotals);
        orderProductsList.setLayoutManager(new LinearLayoutManager(this));
        orderProductsList.setAdapter(ordersDetailsAdapterDemo);
        ordersDetailsAdapterDemo.set(listDetailsController);

        // Runs after the adapter holds the lines, because SetOrderTotals reads the total and item
        // count from the adapter.
        setValueToObjectView();
    }

    /**
     * For a customer, available credit is shown as limit minus balance; a limit of 5000 with a
     * balance of 3200 displays 1800. A nonzero closed-credit value shows the closed-credit banner.
     * The cash-customer edit button stays hidden for customer orders and is shown only for cash
     * orders.
     */
    private void setValueToObjectView() {

        if (customer != null) {
            customerLayout.setVisibility(View.VISIBLE);

            String name = "[" + customer.getCustomerCode() + "] " + customer.getCustomerName();
            customer_name_text.setText(name);
            address_text.setText(customer.getCustomerAddress() != null && !customer.getCustomerAddress().isEmpty() ? customer.getCustomerAddress() : "");
            phone_text.setText(customer.getCustomerPhone() != null && !customer.getCustomerPhone().isEmpty() ? customer.getCustomerPhone() : "");
            visit_text.setText(customer.getCustomerDayVisitName());
            balance_text.setText(ADGString.DecimalFormat(customer.getCustomerBalance()));
            credit_limit_text.setText(ADGString.DecimalFormat(customer.getCustomerCreditLimited()));
            available_credit_text.setText(ADGString.DecimalFormat(customer.getCustomerCreditLimited() - customer.getCustomerBalance()));
            closed_credit_layout.setVisibility(customer.getClosedCredit() != 0 ? View.VISIBLE : View.GONE);

            btnEditCustomerCash.setVisibility(View.INVISIBLE);

        } else {
            // Cash order: the customer panel is hidden and the name label shows the temporary cash
            // customer.
            customerLayout.setVisibility(View.GONE);
            btnEditCustomerCash.setVisibility(View.VISIBLE);
            setCustomerCash();
        }

        textViewOrderAmount.setText(getString(R.string.zero_amount));
        SetOrderTotals();
    }

    /**
     * The pattern #,###.00 always gives two decimals: 1234.5 becomes 1,234.50 after the currency
     * prefix. Because the integer part is optional in that pattern, 0.5 prints as .50. An item
     * count of zero triggers orderNoHasProducts on every refresh, the first display included.
     */
    private void SetOrderTotals() {

        String orderAmountSymbol = getString(R.string.currency_rd) + new DecimalFormat("#,###.00").format(ordersDetailsAdapterDemo.getOrderTotal());
        textViewOrderAmount.setText(orderAmountSymbol);
        textViewOrderQtyProducts.setText(String.valueOf(ordersDetailsAdapterDemo.getItemCount()));

        if (ordersDetailsAdapterDemo.getItemCount() == 0) {
            // El pedido no tiene productos.
            OrdersRepository.orderNoHasProducts(this);
        }
    }

    /**
     * setCustomerCash is the dialog's callback, so the name label refreshes after the cash
     * customer is edited.
     */
    private void editCustomerCash() {
        new CustomerCashDialog(this, this::setCustomerCash).edit();
    }

    /**
     * Shows the stored temporary cash customer's name followed by the cash-customer label in
     * parentheses, or the label alone when none is stored.
     */
    private void setCustomerCash() {
        CustomerCashModel customerCashModel = new CustomerCashModel(this);
        CustomerCash customerCash = customerCashModel.getTemp();

        if (customerCash != null) {
            customer_name_text.setText(
                    customerCash.getCustomer_name() + " (" + getString(R.string.customer_cash) + ")"
            );
        } else {
            customer_name_text.setText(getString(R.string.customer_cash));
        }
    }

    /**
     * Only orders with a customer can be held; cash orders get an alert. After confirmation, any
     * hold already saved for the same customer is replaced. The current header and lines are
     * copied into the hold tables, the customer is flagged with 1, and the temporary cash customer
     * data and temporary header are cleared. The customers list opens only if that header delete
     * removed at least one row.
     */
    private void saveOrderTemp() {
        if (customer != null) {

            Runnable runnable = () -> {
                OrdersHeaderTempModel ordersHeaderTempModel = new OrdersHeaderTempModel(this, deviceSetting);
                DetailsOfTheOrdersTempModel detailsOfTheOrdersTempModel = new DetailsOfTheOrdersTempModel(this, deviceSetting);
                CustomerCashModel customerCashModel = new CustomerCashModel(this);
                OrdersHeaderModel ordersModel = new OrdersHeaderModel(this, deviceSetting);

                // The old lines are deleted by the order ID read from the old hold header before
                // that header is deleted, since the ID can no longer be read afterwards.
                if (ordersHeaderTempModel.exist(ordersHeaderController.getOrderCustomerCode())) {
                    // Se elimina el pedido en espera anterior del cliente
                    detailsOfTheOrdersTempModel.delete(
                            ordersHeaderTempModel.get(ordersHeaderController.getOrderCustomerCode()).getOrderID()
                    );
                    ordersHeaderTempModel.delete(ordersHeaderController.getOrderCustomerCode());
                }
                // The new hold header's ID links the copied lines to it, so the header must be
                // created first.
                long orderID = ordersHeaderTempModel.create(ordersHeaderController);
                detailsOfTheOrdersTempModel.create(listDetailsController, orderID);
                customerModel.setCustomerTempOrder(customer, 1);
                customerCashModel.deleteAllTemp();
                if (ordersModel.deleteOrdersHeaderTemporary() > 0) {
                    new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large);
                }
            };

            CreateDialog.YesNo(
                    this,
                    "Pedido en espera",
                    "¿Desea dejar este pedido en espera?",

                    runnable,
                    R.mipmap.ic_sand_watch
            );
        } else {
            CreateDialog.MessageAlert(this,
                    "Pedido al contado",
                    "No es posible dejar pedidos al contado en espera."
            );
        }
    }
    // </editor-fold>
}
