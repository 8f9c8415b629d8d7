/*
 * Shows the order currently being built, which is held as temporary header and detail rows. The
 * user can add, edit or remove products, cancel the order, finalize it or put it on hold. Each
 * onResume reloads the temporary header, its customer and the detail rows, stores the row count in
 * _ItemQuantity and refreshes the summary views; the buttons, menus and context menu then act on
 * that loaded state. A null customer is treated as a cash sale whose name comes from
 * CustomerCashModel's temporary record. Leaving the screen goes to the express add form or to the
 * product list, depending on the quick order setting.
 */
package com.pelranix.sdmv2.views.views;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.OrdersDetailsAdapter;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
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

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderInProcessView extends SDMActivity {
    /**
     * Count of detail rows from the last displayData. finalizeOrder relies on it, so it is 0 until
     * the first onResume.
     */
    int _ItemQuantity = 0;
    TextView
            textViewCustomerName,
            textViewOrderAmount,
            textViewOrderQtyProducts;
    ImageButton btnEditCustomerCash;
    ListView orderProductsList;
    OrdersHeaderController ordersHeaderController;
    /**
     * Null when the header's customer code finds no customer. setValueToObjectView and
     * saveOrderTemp both branch on it to tell a cash order from a customer order.
     */
    CustomersController customer;
    CustomersModel customerModel;
    /**
     * The adapter is built from this list, so the context menu positions index it directly.
     */
    ArrayList<DetailsOfTheOrderController> listDetailsController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_order_in_process);

        // The callback is enabled from construction, so back press always goes through closeWindow
        // instead of finishing the activity.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Pedido");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        linkObjectView();
    }

    private final androidx.activity.OnBackPressedCallback onBackPressedCallback =
            new androidx.activity.OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    closeWindow();
                }
            };

    private void linkObjectView() {
        btnEditCustomerCash = findViewById(R.id.btnEditCustomerCash);
        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        textViewOrderAmount = findViewById(R.id.textViewOrderAmount);
        textViewOrderQtyProducts = findViewById(R.id.textViewOrderQtyProducts);
        orderProductsList = findViewById(R.id.OrderProductsList);
        Button buttonAddToOrder = findViewById(R.id.buttonAddToOrder);
        Button OrderCancel = findViewById(R.id.buttonOrderCancel);
        Button orderFinalize = findViewById(R.id.buttonOrderFinalize);

        // One shared listener serves all four buttons and dispatches on the view ID.
        buttonAddToOrder.setOnClickListener(clickEvents);
        OrderCancel.setOnClickListener(clickEvents);
        orderFinalize.setOnClickListener(clickEvents);
        btnEditCustomerCash.setOnClickListener(clickEvents);
        // Enables long-press on product rows; onCreateContextMenu and onContextItemSelected below
        // handle it.
        registerForContextMenu(orderProductsList);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_orders, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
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

    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View view,
            ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);
        // For a ListView row, the menu info is an AdapterContextMenuInfo whose position is the row
        // that was pressed.
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;

        menu.setHeaderTitle("Opciones del producto:\n" + listDetailsController.get(info.position).getOrderItemProductName());

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu_products_order_in_process, menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Saved in the shared _position field so that editProduct reads the same row after the
        // switch.
        _position = info.position;

        switch (item.getItemId()) {
            case R.id.item_order_product_delete:
                removeProductFromOrder(listDetailsController.get(_position));
                return true;
            case R.id.item_order_product_edit:
                editProduct();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void removeProductFromOrder(final DetailsOfTheOrderController detail) {
        if (detail != null) {
            // The removal runs only after the user confirms. A null detail shows no dialog at all.
            CreateDialog.YesNo(this, getString(R.string.app_name_large), getString(R.string.alert_dialog_message_delete_product_from_order),
                    () -> OrdersRepository.removeCurrentProductFromOrder(detail, true));
        }
    }

    private void editProduct() {
        // The keys and values are added to the list in that order with matching indices, so
        // "product_reference" pairs with this row's reference.
        String[] keys = {"product_reference"};
        String[] values = {listDetailsController.get(_position).getOrderItemProductReference()};

        ArrayList<String[]> putExtras = new ArrayList<>();
        putExtras.add(keys);
        putExtras.add(values);
        new ADGCloseAndStartActivity(this, false, OrderAddProductManualForm.class, R.string.app_name_large, putExtras);
    }

    View.OnClickListener clickEvents = view -> {
        switch (view.getId()) {
            case R.id.btnEditCustomerCash:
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

    private void addToOrder() {
        // A quick order setting of 1 opens the express add form. Any other value opens
        // ProductsList with the extra "order" set to "1".
        if (settingsController.getQuickOrder() == 1) {
            new ADGCloseAndStartActivity(this, false, OrderAddProductExpressForm.class, R.string.app_name_large);
        } else {
            String[] keys = {"order"};
            String[] values = {"1"};

            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keys);
            putExtras.add(values);

            new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, putExtras);
        }
    }

    private void finalizeOrder() {
        // A count of 3 opens the summary view. A count of 0 calls
        // OrdersRepository.orderNoHasProducts instead.
        if (_ItemQuantity > 0) {
            new ADGCloseAndStartActivity(this, false, OrderSummaryInProcessView.class, R.string.app_name_large);
        } else {
            OrdersRepository.orderNoHasProducts(this);
        }
    }

    /**
     * Uses the same two destinations and the same extras as addToOrder.
     */
    public void closeWindow() {
        if (settingsController.getQuickOrder() == 1) {
            new ADGCloseAndStartActivity(this, false, OrderAddProductExpressForm.class, R.string.app_name_large);
        } else {
            String[] keys = {"order"};
            String[] values = {"1"};

            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keys);
            putExtras.add(values);

            new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, putExtras);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        displayData();
    }

    private void displayData() {
        OrdersHeaderModel orderHeaderTemporary = new OrdersHeaderModel(this, deviceSetting);
        DetailsOfTheOrdersModel detailsOfTheOrderModel = new DetailsOfTheOrdersModel(this, deviceSetting);
        // The header must load first because the customer lookup uses its customer code.
        ordersHeaderController = orderHeaderTemporary.getOrderHeaderTemporary();

        customerModel = new CustomersModel(this, deviceSetting);
        customer = customerModel.getCustomerByCodeNew(ordersHeaderController.getOrderCustomerCode(), true, null);
        // Detail rows are fetched by the device's company catalog code, not by an order ID.
        listDetailsController = detailsOfTheOrderModel.getTemporary(deviceSetting.getDeviceSettingCompanyCatalogCode());
        _ItemQuantity = listDetailsController.size();
        OrdersDetailsAdapter orderAdapter = new OrdersDetailsAdapter(this, listDetailsController);
        orderProductsList.setAdapter(orderAdapter);

        setValueToObjectView();
    }

    private void setValueToObjectView() {
        // For a known customer, the code and name are shown joined by " - " and the cash edit
        // button is hidden. Otherwise the button is visible and setCustomerCash fills the name.
        if (customer != null) {
            textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
            btnEditCustomerCash.setVisibility(View.INVISIBLE);
        } else {
            btnEditCustomerCash.setVisibility(View.VISIBLE);
            setCustomerCash();
        }

        // The zero amount is set first so an empty order still shows it. With items, it is
        // replaced by the last row's getOrderItemTotalAmount after the currency string and a
        // space, formatted with "#,###.00", so 2500 shows as "2,500.00".
        textViewOrderAmount.setText(getString(R.string.zero_amount));
        if (_ItemQuantity > 0) {
            textViewOrderAmount.setText(
                    getString(R.string.currency_rd) + " " + new DecimalFormat("#,###.00")
                            .format(listDetailsController.get(_ItemQuantity - 1).getOrderItemTotalAmount()));
            textViewOrderQtyProducts.setText(String.valueOf(_ItemQuantity));
        } else {
            // The item count view is left unchanged when the list is empty.
            OrdersRepository.orderNoHasProducts(this);
        }
    }

    private void editCustomerCash() {
        // Passing setCustomerCash as the callback lets the dialog refresh the shown name after
        // editing.
        new CustomerCashDialog(this, this::setCustomerCash).edit();
    }

    private void setCustomerCash() {
        CustomerCashModel customerCashModel = new CustomerCashModel(this);
        // With no temporary cash record, only the generic cash customer label is shown.
        CustomerCash customerCash = customerCashModel.getTemp();

        if (customerCash != null) {
            textViewCustomerName.setText(customerCash.getCustomer_name() + " (" + getString(R.string.customer_cash) + ")");
        } else {
            textViewCustomerName.setText(getString(R.string.customer_cash));
        }
    }

    private void saveOrderTemp() {
        // Only orders with a found customer can be put on hold; cash orders get a message instead.
        if (customer != null) {
            // These steps run only after the user confirms the dialog below.
            Runnable runnable = () -> {
                // Holding copies the in-process order into the held tables. Any held order for the
                // same customer code is replaced: its details are deleted first, using the ID read
                // from the held header, and then that header is deleted. The header must still
                // exist when its ID is read, which is why the details go first. A new header is
                // then created, and its returned ID links the copied detail rows.
                OrdersHeaderTempModel ordersHeaderTempModel = new OrdersHeaderTempModel(this, deviceSetting);
                DetailsOfTheOrdersTempModel detailsOfTheOrdersTempModel = new DetailsOfTheOrdersTempModel(this, deviceSetting);
                CustomerCashModel customerCashModel = new CustomerCashModel(this);

                OrdersHeaderModel ordersModel = new OrdersHeaderModel(this, deviceSetting);

                // Estructura del pedido
                long order_id;

                // Valido si existe un temporal previamente para sobrescribirlo
                if (ordersHeaderTempModel.exist(ordersHeaderController.getOrderCustomerCode())) {

                    // Eliminar detalles del pedido
                    detailsOfTheOrdersTempModel
                            .delete(ordersHeaderTempModel.get(ordersHeaderController.getOrderCustomerCode())
                                    .getOrderID());

                    // Elimina el encabezado del pedido
                    ordersHeaderTempModel.delete(ordersHeaderController.getOrderCustomerCode());
                }

                // Crear el encabezado del pedido
                order_id = ordersHeaderTempModel.create(ordersHeaderController);
                // Crear los detalles del pedido
                detailsOfTheOrdersTempModel.create(listDetailsController, order_id);
                // Actualizo las variables
                customerModel.setCustomerTempOrder(customer, 1);
                // After the copy and after the customer's flag is set to 1, the cash temporary
                // records are cleared and the in-process header is deleted. The screen moves to
                // CustomersList only if that delete reports at least one row removed.
                customerCashModel.deleteAllTemp();

                // Elimina el pedido temporal
                if (ordersModel.deleteOrdersHeaderTemporary() > 0) {
                    // Redirigir a la lista de clientes
                    new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large);
                }
            };

            CreateDialog.YesNo(this,
                    "Pedido en espera",
                    "¿Desea dejar este pedido en espera?", runnable,
                    R.mipmap.ic_sand_watch);
        } else {
            CreateDialog.MessageAlert(this,"Pedido al contado", "No es posible dejar pedidos al contado en espera.");
        }
    }
}
