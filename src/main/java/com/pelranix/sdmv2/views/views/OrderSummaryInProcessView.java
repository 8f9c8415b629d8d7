/*
 * Shows the in-process order with its customer, totals, discount, note and order type, and lets
 * the user add products, cancel, put the order on hold or save it. Each onResume, displayData
 * reloads the temporary header, detail lines and customer, zeroes the static totals in
 * OrdersRepository, recalculates them and fills the views. Saving goes save → processSave →
 * configureOrder → a chain of validations → executeSave. Order type, condition, note, discount and
 * totals are passed through OrdersRepository's static fields rather than as arguments. The save
 * button is disabled first, and the checks that stop the save enable it again.
 */
package com.pelranix.sdmv2.views.views;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGAlertDialog;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
import com.pelranix.sdmv2.adgu.libs.ADGNumberKeyBoard;
import com.pelranix.sdmv2.adgu.libs.ADGSpinner;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.UsersWarehousesController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersTempModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderTempModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.system.UsersWarehousesModel;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashDialog;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashModel;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.forms.OrderAddProductExpressForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

/**
 * Depends on deviceSetting and settingsController from SDMActivity; each setting flag is compared
 * against 0 or 1.
 */
public class OrderSummaryInProcessView extends SDMActivity {

    /**
     * These show OrdersRepository's static totals, formatted with ADGString.DecimalFormat after
     * each recalculation.
     */
    TextView textViewGrossAmount, textViewDiscountAmount, textViewAmountNet, textViewTaxAmount;
    /**
     * editTextDiscountPercent cannot be typed into because its key listener is removed. It changes
     * only through the keypad dialog opened on click.
     */
    EditText editTextDiscountPercent, editTextNote;

    /* CUSTOMER INFO */
    RelativeLayout customerLayout, orderTypeLayout, closed_credit_layout;
    /**
     * Spinner positions line up with ListOrdersType, so position i stands for the value
     * ListOrdersType.get(i).
     */
    Spinner spinnerOrderType;
    TextView textViewCustomerName, credit_limit_text, balance_text, available_credit_text, visit_text, phone_text, address_text;
    MaterialButton buttonOrderSave;

    /* MODELS / CONTROLLERS */
    OrdersHeaderController ordersHeaderController;
    DetailsOfTheOrdersModel detailsModel;
    /**
     * Filled in displayData; saveOrderTemp copies these lines into the hold tables.
     */
    ArrayList<DetailsOfTheOrderController> listDetailsController;
    CustomersModel customerModel;
    /**
     * When this is null, the screen treats the order as a cash order. It hides the customer panel,
     * blocks putting the order on hold and skips the customer-based checks.
     */
    CustomersController customer;

    /* VARIABLES, ARRAY LIST */
    ArrayList<String> ListOrdersType = new ArrayList<>();
    /**
     * True only when there is neither a customer nor a temporary cash customer. In that case save
     * asks for cash customer data before processSave.
     */
    boolean customerIsEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_order_summary_in_process);
        // Back presses go to closeWindow, which opens another screen instead of just finishing
        // this one.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Pedido");
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon takes the same route as the back button.
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        // Created once and reused by every displayData call.
        detailsModel = new DetailsOfTheOrdersModel(this, deviceSetting);
        // Must run before linkObjectView, because getSettingValuesToObjectsView looks up spinner
        // items by value in ListOrdersType.
        fillListsArray();
        linkObjectView();
    }

    /**
     * Called once from onCreate; a second call would append the three values again.
     */
    private void fillListsArray() {
        ListOrdersType.add("1");
        ListOrdersType.add("2");
        ListOrdersType.add("3");
    }

    private void linkObjectView() {
        /* Layout */
        orderTypeLayout = findViewById(R.id.orderTypeLayout);
        /* Buttons */
        MaterialButton buttonAddToOrder = findViewById(R.id.buttonAddToOrder);
        MaterialButton buttonOrderCancel = findViewById(R.id.buttonOrderCancel);
        this.buttonOrderSave = findViewById(R.id.buttonOrderSave);
        /* Customer Info */
        this.textViewCustomerName = findViewById(R.id.textViewCustomerName);
        this.address_text = findViewById(R.id.address_text);
        this.phone_text = findViewById(R.id.phone_text);
        this.visit_text = findViewById(R.id.visit_text);
        this.credit_limit_text = findViewById(R.id.credit_limit_text);
        this.balance_text = findViewById(R.id.balance_text);
        this.available_credit_text = findViewById(R.id.available_credit_text);
        this.closed_credit_layout = findViewById(R.id.closed_credit_layout);
        this.customerLayout = findViewById(R.id.customerLayout);
        /* Order summary */
        this.textViewGrossAmount = findViewById(R.id.textViewGrossAmount);
        this.textViewDiscountAmount = findViewById(R.id.textViewDiscountAmount);
        this.textViewTaxAmount = findViewById(R.id.textViewTaxAmount);
        this.textViewAmountNet = findViewById(R.id.textViewAmountNet);
        this.editTextDiscountPercent = findViewById(R.id.editTextDiscountPercent);
        this.editTextNote = findViewById(R.id.editTextNote);
        this.spinnerOrderType = findViewById(R.id.spinnerOrderType);

        buttonAddToOrder.setOnClickListener(clickEvents);
        buttonOrderCancel.setOnClickListener(clickEvents);
        buttonOrderSave.setOnClickListener(clickEvents);
        // The discount field is registered for clicks so the keypad can open even though typing is
        // blocked.
        editTextDiscountPercent.setOnClickListener(clickEvents);

        // A null key listener stops keyboard input, so the discount only arrives through the
        // numeric keypad.
        editTextDiscountPercent.setKeyListener(null);

        // Sets defaults once. displayData may later override the spinner with the header's saved
        // type.
        getSettingValuesToObjectsView();
    }

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    private void getSettingValuesToObjectsView() {
        // ComboBox ORDER TYPE
        this.spinnerOrderType.setSelection(ADGSpinner.SelectSpinnerItemByValue(this.spinnerOrderType, Integer.toString(this.settingsController.getDefaultOrderType()), ListOrdersType));
        // Hidden when order type changes are not allowed; displayData may also hide it for
        // customers with closed credit.
        this.orderTypeLayout.setVisibility(this.settingsController.getAllow_change_order_type() == 0 ? View.GONE : View.VISIBLE);
        // Descuento
        if (this.settingsController.getAllowDiscountOnOrders() == 0) {
            this.editTextDiscountPercent.setEnabled(false);
            this.findViewById(R.id.discountLayout).setVisibility(View.GONE);
        }
    }

    /* Event OnClick */
    View.OnClickListener clickEvents = v -> {
        // Dispatches on view id; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.buttonOrderCancel:
                // Cancelling is done entirely by OrdersRepository; this screen does not refresh or
                // navigate afterwards.
                OrdersRepository.cancelTemporaryOrder();
                break;
            case R.id.buttonAddToOrder:
                addToOrder();
                break;
            case R.id.editTextDiscountPercent:
                editDiscountPercent();
                break;
            case R.id.buttonOrderSave:
                save();
                break;
        }
    };

    private void addToOrder() {
        // A quick-order setting of 1 opens the express add form; otherwise the products list
        // opens.
        if (this.settingsController.getQuickOrder() == 1) {
            new ADGCloseAndStartActivity(this, false, OrderAddProductExpressForm.class, R.string.app_name_large);
        } else {
            // Params go as two parallel arrays, one holding the key "order" and the other the
            // value "1".
            String[] array_data = {"order"}, array_value = {"1"};
            ArrayList<String[]> params = new ArrayList<>();
            params.add(array_data);
            params.add(array_value);
            new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, params);
        }
    }

    private void editDiscountPercent() {
        // Repeats the discount setting check, because the click listener is attached whether or
        // not discounts are allowed.
        if (this.settingsController.getAllowDiscountOnOrders() == 1) {
            displayKeyADGBoardAndGetValue(this.editTextDiscountPercent, "Descuento");
        }
    }

// OPTION MENUS / TOOL BAR

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_orders, menu);
        return true;
    }

    /* Acciones con el item seleccionado del menu de opciones */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_calculator:
                // Opens the calculator; the menu stays handled here without touching the order.
                new ADGCalculator(this);
                return true;
            case R.id.item_save_order_temp:
                saveOrderTemp();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /* Evento del menu cerrar ventana */
    public void closeWindow() {
        // Mirrors addToOrder, but without quick order it opens OrderInProcessViewDemo with the
        // same "order" = "1" params instead of the products list.
        if (this.settingsController.getQuickOrder() == 1) {
            new ADGCloseAndStartActivity(this, false, OrderAddProductExpressForm.class, R.string.app_name_large);
        } else {
            String[] array_data = {"order"}, array_value = {"1"};
            ArrayList<String[]> params = new ArrayList<>();
            params.add(array_data);
            params.add(array_value);
            new ADGCloseAndStartActivity(this, false, OrderInProcessViewDemo.class, R.string.app_name_large, params);
        }
    }

    /**
     * Objeto del teclado para obtener valores
     */
    protected void displayKeyADGBoardAndGetValue(final EditText _EditText, final String _propertyName) {
        // ADGAlertDialog is configured through static setters, so icon, title and button texts are
        // set on every call before Custom.
        ADGAlertDialog.setIcon(6);
        ADGAlertDialog.setTitle(getString(R.string.dialog_calculator_title));
        ADGAlertDialog.setMessagePositiveButton("OK");
        ADGAlertDialog.setMessageNegativeButton("Cancelar");
        // The first callback wires the keypad into the dialog view and starts it from the field's
        // current trimmed text. The second runs on OK.
        ADGAlertDialog.Custom(this, R.layout.view_keyboard,
                () -> ADGNumberKeyBoard.linkObjectADGCalculator(ADGAlertDialog.viewObject.get(), _propertyName, _EditText.getText().toString().trim()),
                () -> {
                    // The discount is reset to 0 and then parsed only when the text is non-empty,
                    // so a blank entry removes the discount. The normalised double is written
                    // back: a keypad value of 5 ends as "5.0".
                    _EditText.setText(String.valueOf(ADGNumberKeyBoard.getValueToReturn()));
                    OrdersRepository._OrderDiscountPercent = 0;
                    if (!ADGString.emptyOrNull(editTextDiscountPercent.getText().toString().trim())) {
                        OrdersRepository._OrderDiscountPercent = Double.parseDouble(editTextDiscountPercent.getText().toString().trim());
                    }
                    // Recalculation refreshes the static totals that the four lines below display.
                    OrdersRepository.recalculateOrderDetail();
                    editTextDiscountPercent.setText(String.valueOf(OrdersRepository._OrderDiscountPercent));
                    textViewGrossAmount.setText(ADGString.DecimalFormat(OrdersRepository._OrderGrossAmount));
                    textViewDiscountAmount.setText(ADGString.DecimalFormat(OrdersRepository._OrderDiscountAmount));
                    textViewTaxAmount.setText(ADGString.DecimalFormat(OrdersRepository._OrderTaxAmount));
                    textViewAmountNet.setText(ADGString.DecimalFormat(OrdersRepository._OrderAmount));
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up lines added in the product screens opened from here.
        displayData();
    }

    private void displayData() {
        OrdersHeaderModel orderHeaderTemporary = new OrdersHeaderModel(this, deviceSetting);
        // The order header comes from the temporary order table; its customer code drives the
        // customer lookup below.
        ordersHeaderController = orderHeaderTemporary.getOrderHeaderTemporary();
        // Detail
        this.listDetailsController = new ArrayList<>();
        // Detail lines are limited to the device's company catalog code.
        this.listDetailsController = detailsModel.getTemporary(deviceSetting.getDeviceSettingCompanyCatalogCode());
        customerModel = new CustomersModel(this, deviceSetting);
        customer = customerModel.getCustomerByCodeNew(ordersHeaderController.getOrderCustomerCode(), true, null);

        /* CUSTOMER */
        if (customer != null) {
            this.customerLayout.setVisibility(View.VISIBLE);
            // The order type row is hidden when changes are disallowed or the customer has closed
            // credit (value 1).
            this.orderTypeLayout.setVisibility(this.settingsController.getAllow_change_order_type() == 0 || customer != null && customer.getClosedCredit() == 1 ? View.GONE : View.VISIBLE);

            // With code "100" and name "ABC" the label reads "100 - ABC". With an empty name it
            // shows only the code, and with an empty code only the name.
            if (!customer.getCustomerCode().isEmpty()) {
                this.textViewCustomerName.setText(customer.getCustomerCode());
                if (!customer.getCustomerName().isEmpty())
                    this.textViewCustomerName.setText(this.textViewCustomerName.getText() + " - " + customer.getCustomerName());
            } else {
                this.textViewCustomerName.setText(customer.getCustomerName());
            }
            // A null or empty address or phone is shown as an empty string.
            this.address_text.setText(customer.getCustomerAddress() != null && !customer.getCustomerAddress().isEmpty() ? customer.getCustomerAddress() : "");
            this.phone_text.setText(customer.getCustomerPhone() != null && !customer.getCustomerPhone().isEmpty() ? customer.getCustomerPhone() : "");
            this.visit_text.setText(customer.getCustomerDayVisitName());
            this.balance_text.setText(ADGString.DecimalFormat(customer.getCustomerBalance()));
            this.credit_limit_text.setText(ADGString.DecimalFormat(customer.getCustomerCreditLimited()));
            this.available_credit_text.setText(ADGString.DecimalFormat(customer.getAvailableCredit()));
            // The closed-credit banner appears for any non-zero closed-credit value.
            this.closed_credit_layout.setVisibility(customer.getClosedCredit() == 0 ? View.GONE : View.VISIBLE);
            customerIsEmpty = false;
        } else {
            this.customerLayout.setVisibility(View.GONE);
            // With no customer record, setCustomerCash decides customerIsEmpty.
            setCustomerCash();
        }

        // The totals are zeroed before recalculateOrderDetail, so the four amounts shown come from
        // this recalculation.
        OrdersRepository._OrderGrossAmount = 0;
        OrdersRepository._OrderDiscountAmount = 0;
        OrdersRepository._OrderTaxAmount = 0;
        OrdersRepository._OrderAmount = 0;
        OrdersRepository.recalculateOrderDetail();
        this.textViewGrossAmount.setText(ADGString.DecimalFormat(OrdersRepository._OrderGrossAmount));
        this.textViewDiscountAmount.setText(ADGString.DecimalFormat(OrdersRepository._OrderDiscountAmount));
        this.textViewTaxAmount.setText(ADGString.DecimalFormat(OrdersRepository._OrderTaxAmount));
        this.textViewAmountNet.setText(ADGString.DecimalFormat(OrdersRepository._OrderAmount));

        // Only when type changes are allowed does a saved header type above 0 win; otherwise the
        // default type is reselected.
        if (this.settingsController.getAllow_change_order_type() == 1) {
            if (ordersHeaderController.getOrderType() > 0) {
                this.spinnerOrderType.setSelection(ADGSpinner.SelectSpinnerItemByValue(this.spinnerOrderType, Integer.toString(ordersHeaderController.getOrderType()), ListOrdersType));
            } else {
                this.spinnerOrderType.setSelection(ADGSpinner.SelectSpinnerItemByValue(this.spinnerOrderType, Integer.toString(this.settingsController.getDefaultOrderType()), ListOrdersType));
            }
        }

        // Discount and note are restored from the temporary header on each resume.
        this.editTextDiscountPercent.setText(String.valueOf(ordersHeaderController.getOrderDiscountPercent()));
        this.editTextNote.setText(ordersHeaderController.getOrderNote());
    }

    private void setCustomerCash() {
        CustomerCashModel customerCashModel = new CustomerCashModel(this);
        // A stored temporary cash customer supplies the name; without one, the generic cash label
        // is shown.
        CustomerCash customerCash = customerCashModel.getTemp();
        if (customerCash != null) {
            this.textViewCustomerName.setText(customerCash.getCustomer_name());
            customerIsEmpty = false;
        } else {
            this.textViewCustomerName.setText(getString(R.string.customer_cash));
            customerIsEmpty = true;
        }
    }

    private void saveOrderTemp() {
        // Cash orders have no customer code to hold them under, so putting them on hold is
        // refused.
        if (this.customer == null) {
            CreateDialog.MessageAlert(this, "Pedido al contado", "No es posible dejar pedidos al contado en espera.");
            return;
        }
        CreateDialog.YesNo(this, "Pedido en espera", "¿Desea dejar este pedido en espera?", () -> {
            OrdersHeaderTempModel ordersHeaderTempModel = new OrdersHeaderTempModel(this, deviceSetting);
            DetailsOfTheOrdersTempModel detailsOfTheOrdersTempModel = new DetailsOfTheOrdersTempModel(this, deviceSetting);
            CustomerCashModel customerCashModel = new CustomerCashModel(this);
            OrdersHeaderModel ordersModel = new OrdersHeaderModel(this, deviceSetting);
            long order_id;
            // A held order already present for this customer code is replaced. Its detail lines
            // are deleted first, while the header still exists to supply the order ID.
            if (ordersHeaderTempModel.exist(this.ordersHeaderController.getOrderCustomerCode())) {
                detailsOfTheOrdersTempModel.delete(ordersHeaderTempModel.get(this.ordersHeaderController.getOrderCustomerCode()).getOrderID());
                ordersHeaderTempModel.delete(this.ordersHeaderController.getOrderCustomerCode());

            }
            // The new held header's ID links the copied detail lines to it.
            order_id = ordersHeaderTempModel.create(this.ordersHeaderController);
            detailsOfTheOrdersTempModel.create(listDetailsController, order_id);

            // Marks the customer as having a held order and clears temporary cash data. The
            // in-process header is then deleted, and the customers list opens only if at least one
            // row was removed.
            customerModel.setCustomerTempOrder(customer, 1);
            customerCashModel.deleteAllTemp();
            boolean isDeleted = ordersModel.deleteOrdersHeaderTemporary() > 0;
            if (isDeleted)
                new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large);
        }, R.mipmap.ic_sand_watch);
    }

    public void save() {
        // Disabled to stop a second tap from starting a second save while checks or dialogs are
        // pending.
        buttonOrderSave.setEnabled(false);
        if (!this.customerIsEmpty) {
            processSave();
        } else {
            // With no customer at all, the cash customer dialog collects the data and then calls
            // processSave.
            new CustomerCashDialog(this, OrderSummaryInProcessView.this::processSave).edit();
        }
    }

    private void processSave() {
        UsersWarehousesModel usersWarehousesModel = new UsersWarehousesModel(this);
        // The seller's warehouses are loaded up front; executeSave uses them only when splitting
        // by warehouse.
        ArrayList<UsersWarehousesController> usersWarehousesController = usersWarehousesModel.getInOrder(deviceSetting.getDeviceSettingSellerCode());

        // configureOrder must run first, because every check below reads the _OrderType and
        // _OrderAmount statics.
        configureOrder();
        if (!isValidOrderType()) return;
        // False here can also mean "asked the user": the credit dialog then runs the remaining
        // checks and the save itself.
        if (!validateCreditAvailable(usersWarehousesController)) return;
        if (!validateMinimumAmount()) return;
        if (!validateCreditLimit()) return;
        if (!validatePendingInvoicesLimit()) return;

        executeSave(usersWarehousesController);
    }

    private void configureOrder() {
        OrdersRepository._OrderNote = editTextNote.getText().toString().trim();
        if (this.settingsController.getAllow_change_order_type() == 1) {
            // Position 1 maps to "2" and is parsed to order type 2.
            OrdersRepository._OrderType = Integer.parseInt(ListOrdersType.get(spinnerOrderType.getSelectedItemPosition()));
        } else {
            OrdersRepository._OrderType = this.settingsController.getDefaultOrderType();
        }
        // Condition is 0 for type 2, for no customer or for closed credit; otherwise it is the
        // customer's credit condition. It is set before the conversion below, so type 2 turned
        // into type 1 keeps condition 0.
        OrdersRepository._OrderCondition = OrdersRepository._OrderType == 2 || customer == null ? 0 : customer.getClosedCredit() == 1 ? 0 : customer.getCreditCondition();

        if (OrdersRepository._OrderType == 2 && settingsController.getConvert_cash_to_zero_day_credit() == 1) {
            OrdersRepository._OrderType = 1;
        }
    }

    private boolean isValidOrderType() {
        // Only types 1 and 2 pass; type 3, or a default setting of 3 or more, ends here.
        if (OrdersRepository._OrderType >= 3) {
            OrdersRepository.showingDiscountMessage("Favor seleccionar el tipo de pedido [Credito/Contado]");
            buttonOrderSave.setEnabled(true);
            return false;
        }
        return true;
    }

    private boolean validateCreditAvailable(ArrayList<UsersWarehousesController> usersWarehousesController) {
        // Only credit orders (type 1) with a customer are checked. An amount of 1500 against 1000
        // of available credit opens the prompt; 900 passes.
        if (!(OrdersRepository._OrderType == 1 && customer != null && OrdersRepository._OrderAmount > customer.getAvailableCredit())) {
            return true;
        }

        String amountOrder = "RD$" + ADGString.DecimalFormat(OrdersRepository._OrderAmount);
        String availableCredit = "RD$" + ADGString.DecimalFormat(customer.getAvailableCredit());

        // Yes re-runs the later checks and saves; No only enables the button again. Returning
        // false stops processSave, so the save does not run twice.
        CreateDialog.YesNo(this, "Crédito disponible",
                "El monto [" + amountOrder + "] es mayor al crédito disponible [" + availableCredit + "]. ¿Desea continuar?",
                () -> {
                    if (!validateMinimumAmount()) return;
                    if (!validateCreditLimit()) return;
                    if (!validatePendingInvoicesLimit()) return;
                    executeSave(usersWarehousesController);
                }, () -> buttonOrderSave.setEnabled(true));

        return false;
    }

    private boolean validateMinimumAmount() {
        // With minimum-amount control off, every amount passes.
        if (this.settingsController.getControl_minimum_amount_order() != 1) return true;

        double amountMinimumOrder = getMinimumAmount();
        // A minimum of 500 rejects an order of 450; exactly 500 passes.
        if (OrdersRepository._OrderAmount < amountMinimumOrder) {
            CreateDialog.MessageAlert(this, "Monto mínimo configurado", "El monto del pedido (" + ADGString.DecimalFormat(OrdersRepository._OrderAmount) + ") no cumple con el monto mínimo configurado (" + ADGString.DecimalFormat(amountMinimumOrder) + ").");
            buttonOrderSave.setEnabled(true);
            return false;
        }
        return true;
    }

    private double getMinimumAmount() {
        // The general minimum takes precedence over the per-user one. With neither enabled the
        // minimum is 0, so any non-negative amount passes.
        if (this.settingsController.getMinimum_amount_order_general() == 1) return settingsController.getMinimum_amount_order();
        if (this.settingsController.getMinimum_amount_order_by_user() == 1) return Repository._User.getMinimum_amount_order();
        return 0;
    }

    private boolean validateCreditLimit() {
        if (this.settingsController.getMax_amount_by_credit_limited() != 1) return true;
        // A missing customer, or a limit of 0 or less, means no cap applies.
        if (this.customer == null || this.customer.getCustomerCreditLimited() <= 0) return true;

        // Strictly greater: an order equal to the credit limit is allowed.
        if (OrdersRepository._OrderAmount > customer.getCustomerCreditLimited()) {
            CreateDialog.MessageAlert(this, "Monto máximo excedido", "No está permitido realizar pedidos con monto mayor al límite de crédito del cliente [" + customer.getCustomerCreditLimited() + "].");
            buttonOrderSave.setEnabled(true);
            return false;
        }
        return true;
    }

    private boolean validatePendingInvoicesLimit() {
        // A limit of 0 or less turns the pending-invoice check off.
        if (this.customer == null || this.customer.getPendingInvoicesLimit() <= 0) return true;

        ReceivableInvoicesModel receivableInvoiceModel = new ReceivableInvoicesModel(this, deviceSetting);
        int countPendingInvoices = receivableInvoiceModel.getCount(customer.getCustomerCode());

        // Reaching the limit blocks: with a limit of 3 and 3 pending invoices the save stops.
        if (countPendingInvoices >= this.customer.getPendingInvoicesLimit()) {
            CreateDialog.MessageAlert(this, "Límite de facturas pendientes", "Ha alcanzado el límite de facturas pendientes del cliente [" + ADGString.DecimalFormat(customer.getPendingInvoicesLimit()) + "].");
            buttonOrderSave.setEnabled(true);
            return false;
        }
        return true;
    }

    private void executeSave(ArrayList<UsersWarehousesController> usersWarehousesController) {
        // Splitting applies only when the setting is on and the seller has warehouses. Otherwise a
        // single save runs, and its callback enables the button again.
        if (settingsController.getSplitOrderByWarehouse() == 1 && !usersWarehousesController.isEmpty()) {
            OrdersRepository.saveOrderByWarehouse(usersWarehousesController);
        } else {
            OrdersRepository.saveOrder(() -> buttonOrderSave.setEnabled(true));
        }
    }
}
