/*
 * Shows and finishes a quotation that is still being built. On every resume it reloads the
 * temporary header and detail lines, resolves the customer or a cash customer, recalculates the
 * totals held in QuotationsRepository static fields and copies them into the labels. A numeric
 * keyboard dialog changes the discount percent in that same shared state and recalculates. Saving
 * copies the note and order type into the repository, runs the order-type, minimum-amount and
 * credit-limit checks in that order, and then hands off to the repository save, split by warehouse
 * when configured. Holding copies the quotation into temp tables keyed by customer code.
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
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsTempModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderTempModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.UsersWarehousesModel;
import com.pelranix.sdmv2.repositories.QuotationsRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashQuotationDialog;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashQuotationModel;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.forms.QuotationAddProductExpressForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class QuotationSummaryInProcessView extends SDMActivity {

    //Variables para el contro del Customer Temporal.
    CustomersController customer;
    /**
     * Set to true only when no customer matched the header and no temporary cash customer exists.
     * save() then opens the cash customer dialog before saving.
     */
    boolean customerIsEmpty;
    // -->

    ArrayList<DetailsOfTheOrderController> listDetailsController;
    /**
     * Reloaded in every displayData call. Its customer code selects the customer and also keys
     * held quotations in saveOrderTemp.
     */
    OrdersHeaderController ordersHeaderController;
    DetailsOfTheQuotationsModel detailsModel;
    CustomersModel customerModel;
    /**
     * Entry i is read as the order-type value of spinner position i, both when selecting by value
     * and in configureQuotation. Its order must therefore follow the spinner's entries.
     */
    ArrayList<String> ListOrdersType = new ArrayList<>();

    TextView textViewCustomerName, textViewGrossAmount, textViewDiscountAmount, textViewTaxAmount, textViewAmountNet;
    EditText editTextDiscountPercent, editTextNote;
    Spinner spinnerOrderType;
    RelativeLayout orderTypeLayout;

    /**
     * Enabled from creation, so the system back gesture always goes through closeWindow instead of
     * simply finishing this activity.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    //--> Creacion del activity.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_order_summary_in_process);
        // Registering with this activity as lifecycle owner ties the callback to the activity's
        // lifecycle, so it stops handling back presses once the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle("Cotización");
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationOnClickListener(view -> closeWindow());

        // Created here because displayData, which runs from onResume after onCreate, reads the
        // temporary lines through it.
        detailsModel = new DetailsOfTheQuotationsModel(this, deviceSetting);
        // Must run before linkObjectView, because getSettingValuesToObjectsView looks up the
        // default order type in this list.
        fillListsArray();
        linkObjectView();
    }
    //<--

    //--> Llenar listas de array
    private void fillListsArray() {
        ListOrdersType.add("1");
        ListOrdersType.add("2");
        ListOrdersType.add("3");
    }
    //<--

    //--> Create the object form view.
    private void linkObjectView() {
        orderTypeLayout = findViewById(R.id.orderTypeLayout);

        MaterialButton buttonAddToOrder = findViewById(R.id.buttonAddToOrder), buttonOrderCancel = findViewById(R.id.buttonOrderCancel), buttonOrderSave = findViewById(R.id.buttonOrderSave);

        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        textViewGrossAmount = findViewById(R.id.textViewGrossAmount);
        textViewDiscountAmount = findViewById(R.id.textViewDiscountAmount);
        textViewTaxAmount = findViewById(R.id.textViewTaxAmount);
        textViewAmountNet = findViewById(R.id.textViewAmountNet);
        editTextDiscountPercent = findViewById(R.id.editTextDiscountPercent);
        editTextNote = findViewById(R.id.editTextNote);
        spinnerOrderType = findViewById(R.id.spinnerOrderType);

        buttonAddToOrder.setOnClickListener(clickEvents);
        buttonOrderCancel.setOnClickListener(clickEvents);
        buttonOrderSave.setOnClickListener(clickEvents);
        editTextDiscountPercent.setOnClickListener(clickEvents);
        // With no key listener the field cannot be typed into. A click opens the keyboard dialog,
        // which is the only way to change it.
        editTextDiscountPercent.setKeyListener(null);

        getSettingValuesToObjectsView();
    }
    //<--

    //--> Leer configuraciones a los objetos del view.
    private void getSettingValuesToObjectsView() {
        //--> Si el usuario puede cambiar el tipo de pedido muestra el spinner.
        spinnerOrderType.setSelection(ADGSpinner.SelectSpinnerItemByValue(spinnerOrderType, Integer.toString(settingsController.getDefaultOrderType()), ListOrdersType));
        // Shown for any non-zero flag, while displayData and configureQuotation only use the
        // spinner when the flag equals 1.
        orderTypeLayout.setVisibility(settingsController.getAllow_change_order_type() != 0 ? View.VISIBLE : View.GONE);
        //<--

        //--> Si el usuario puede ingresar descuentos en los pedidos.
        if (settingsController.getAllowDiscountOnOrders() == 0) {
            // Disables the field and hides the whole discount section. editDiscountPercent checks
            // the same setting again before it opens the keyboard.
            editTextDiscountPercent.setEnabled(false);
            findViewById(R.id.discountLayout).setVisibility(View.GONE);
        }
        //<--
    }
    //<--

    //--> Clik events.
    View.OnClickListener clickEvents = v -> {
        switch (v.getId()) {
            case R.id.buttonAddToOrder:
                addToOrder();
                break;

            case R.id.buttonOrderSave:
                save();
                break;

            case R.id.buttonOrderCancel:
                // Only delegates to the repository; this screen does not navigate away itself
                // here.
                QuotationsRepository.cancelTemporaryOrder();
                break;

            case R.id.editTextDiscountPercent:
                editDiscountPercent();
                break;
        }
    };
    //<--

    //--> Agregar producto a la orden.
    private void addToOrder() {
        //--> Se valida que tipo de registrar producto tiene configurado el sistema.
        if (settingsController.getQuickOrder() == 1) {
            // A quick-order setting of 1 leads to the express form. Any other value opens the
            // product list with extras built from two arrays paired by index, so key "order" gets
            // value "2".
            new ADGCloseAndStartActivity(this, false, QuotationAddProductExpressForm.class,
                    R.string.app_name_large);
        } else {
            String[] keyPutExtras = {"order"};
            String[] keyPutExtrasValues = {"2"};
            ArrayList<String[]> collectionPutExtras = new ArrayList<>();
            collectionPutExtras.add(keyPutExtras);
            collectionPutExtras.add(keyPutExtrasValues);
            new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, collectionPutExtras);
        }
        //<--
    }
    //<--

    //--> Editar el porcentaje de descuento.
    private void editDiscountPercent() {
        if (settingsController.getAllowDiscountOnOrders() == 1) {
            // The keyboard starts from the field's current text, and the confirm callback
            // recalculates the totals.
            displayKeyADGBoardAndGetValue(editTextDiscountPercent, "Descuento");
        }
    }
    //<--

    //<editor-fold desc="Menu.">
    //--> Opciones del menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_orders, menu);
        return true;
    }
    //<--

    //--> Accion para los item del menu_view_orders.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The calculator is standalone. Holding goes through saveOrderTemp, which asks for
        // confirmation first.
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
    //<--
    //</editor-fold>

    //--> Cerrar la ventana.
    public void closeWindow() {
        //--> Redireccionar depencendo de la configuracion [Express/Regualr].
        if (settingsController.getQuickOrder() == 1) {
            // Uses the same destinations as addToOrder, so back, toolbar navigation and the add
            // button all return to product entry.
            new ADGCloseAndStartActivity(this, false, QuotationAddProductExpressForm.class,
                    R.string.app_name_large);
        } else {
            String[] keyPutExtras = {"order"};
            String[] keyPutExtrasValues = {"2"};
            ArrayList<String[]> collectionPutExtras = new ArrayList<>();
            collectionPutExtras.add(keyPutExtras);
            collectionPutExtras.add(keyPutExtrasValues);
            new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, collectionPutExtras);
        }
        //<--
    }
    //<--

    //--> Teclado numerico para editar un valor y recalcular los totales.
    protected void displayKeyADGBoardAndGetValue(EditText _EditText, String _propertyName) {
        // The icon, title and button texts are static ADGAlertDialog state, so they must be set
        // before Custom builds the dialog.
        ADGAlertDialog.setIcon(6);
        ADGAlertDialog.setTitle(getString(R.string.dialog_calculator_title));
        ADGAlertDialog.setMessagePositiveButton("OK");
        ADGAlertDialog.setMessageNegativeButton("Cancelar");
        // The first callback links the keyboard layout to the trimmed field text. The second
        // writes the keyboard result back into the field and updates the totals.
        ADGAlertDialog.Custom(this, R.layout.view_keyboard,
                () -> ADGNumberKeyBoard.linkObjectADGCalculator(ADGAlertDialog.viewObject.get(), _propertyName, _EditText.getText().toString().trim()),
                () -> {
                    _EditText.setText(String.valueOf(ADGNumberKeyBoard.getValueToReturn()));
                    // Reset first, so an empty field leaves a 0.00 discount instead of the
                    // previous percent.
                    QuotationsRepository._OrderDiscountPercent = 0.00;
                    if (!ADGString.emptyOrNull(editTextDiscountPercent.getText().toString().trim())) {
                        // For example, the text "10.0" becomes a 10.0 percent discount that
                        // recalculateOrderDetail then applies.
                        QuotationsRepository._OrderDiscountPercent = Double.parseDouble(editTextDiscountPercent.getText().toString().trim());
                    }
                    QuotationsRepository.recalculateOrderDetail();
                    // The field is rewritten from the repository value, so it shows the percent
                    // the recalculation used.
                    editTextDiscountPercent.setText(String.valueOf(QuotationsRepository._OrderDiscountPercent));
                    textViewGrossAmount.setText(ADGString.DecimalFormat(QuotationsRepository._OrderGrossAmount));
                    textViewDiscountAmount.setText(ADGString.DecimalFormat(QuotationsRepository._OrderDiscountAmount));
                    textViewTaxAmount.setText(ADGString.DecimalFormat(QuotationsRepository._OrderTaxAmount));
                    textViewAmountNet.setText(ADGString.DecimalFormat(QuotationsRepository._OrderAmount));
                });
    }
    //<--

    //--> Refrescar los datos al volver a la ventana.
    @Override
    public void onResume() {
        // Reloads on every resume, so lines added in the product list or express form appear when
        // this screen comes back.
        super.onResume();
        displayData();
    }
    //<--

    //--> Mostrar los datos de la orden en proceso.
    private void displayData() {
        QuotationsHeaderModel orderHeaderTemporary = new QuotationsHeaderModel(this, deviceSetting);
        ordersHeaderController = orderHeaderTemporary.getOrderHeaderTemporary();
        listDetailsController = new ArrayList<>();
        // Lines are filtered by the device's company catalog code. The list is kept in a field
        // because saveOrderTemp copies it into the held quotation.
        listDetailsController = detailsModel.getAllOrdersItemsTemporary(deviceSetting.getDeviceSettingCompanyCatalogCode());
        customerModel = new CustomersModel(this, deviceSetting);
        // A null result means no customer for the header's code, and the screen falls back to the
        // cash customer display.
        customer = customerModel.getCustomerByCodeNew(ordersHeaderController.getOrderCustomerCode(), true, null);

        if (customer != null) {
            // The label shows the code, then " - " and the name when the name is not empty. With
            // an empty code it shows the name alone.
            if (!customer.getCustomerCode().isEmpty()) {
                textViewCustomerName.setText(customer.getCustomerCode());
                if (!customer.getCustomerName().isEmpty()) {
                    textViewCustomerName.setText(textViewCustomerName.getText() + " - " + customer.getCustomerName());
                }
            } else {
                textViewCustomerName.setText(customer.getCustomerName());
            }
            customerIsEmpty = false;
        } else {
            setCustomerCash();
        }

        // The four shared totals are zeroed before recalculateOrderDetail fills them from the
        // current lines, then each is formatted into its label.
        QuotationsRepository._OrderGrossAmount = 0.00;
        QuotationsRepository._OrderDiscountAmount = 0.00;
        QuotationsRepository._OrderTaxAmount = 0.00;
        QuotationsRepository._OrderAmount = 0.00;

        QuotationsRepository.recalculateOrderDetail();
        textViewGrossAmount.setText(ADGString.DecimalFormat(QuotationsRepository._OrderGrossAmount));
        textViewDiscountAmount.setText(ADGString.DecimalFormat(QuotationsRepository._OrderDiscountAmount));
        textViewTaxAmount.setText(ADGString.DecimalFormat(QuotationsRepository._OrderTaxAmount));
        textViewAmountNet.setText(ADGString.DecimalFormat(QuotationsRepository._OrderAmount));

        if (settingsController.getAllow_change_order_type() == 1) {
            // A positive order type stored in the header wins. Zero or less falls back to the
            // default order type from settings.
            spinnerOrderType.setSelection(ordersHeaderController.getOrderType() > 0
                    ? ADGSpinner.SelectSpinnerItemByValue(spinnerOrderType, Integer.toString(ordersHeaderController.getOrderType()), ListOrdersType)
                    : ADGSpinner.SelectSpinnerItemByValue(spinnerOrderType, Integer.toString(settingsController.getDefaultOrderType()), ListOrdersType));
        }
        // The discount field and note are always taken from the temporary header on resume,
        // replacing whatever the fields held before.
        editTextDiscountPercent.setText(String.valueOf(ordersHeaderController.getOrderDiscountPercent()));
        editTextNote.setText(ordersHeaderController.getOrderNote());
    }

    private void setCustomerCash(){
        // A stored temporary cash customer counts as a customer: its name is shown and the flag is
        // cleared. Without one, the generic cash label is shown and save asks for the data.
        CustomerCashQuotationModel customerCashModel = new CustomerCashQuotationModel(this);
        CustomerCash customerCash = customerCashModel.getTemp();
        if(customerCash != null){
            textViewCustomerName.setText(customerCash.getCustomer_name());
            customerIsEmpty = false;
        }else{
            textViewCustomerName.setText(getString(R.string.customer_cash));
            customerIsEmpty = true;
        }
    }
    //<--

    //--> Dejar la orden en espera.
    private void saveOrderTemp() {
        // Only a customer found by code can be held, since held quotations are stored and replaced
        // by customer code. Cash quotations get an alert instead.
        if (customer != null) {
            Runnable runnable = () -> {
                QuotationsHeaderTempModel ordersHeaderTempModel = new QuotationsHeaderTempModel(this, deviceSetting);
                DetailsOfTheQuotationsTempModel detailsOfTheOrdersTempModel = new DetailsOfTheQuotationsTempModel(this, deviceSetting);
                CustomerCashQuotationModel customerCashModel = new CustomerCashQuotationModel(this);
                QuotationsHeaderModel ordersModel = new QuotationsHeaderModel(this, deviceSetting);

                // An earlier held quotation for the same customer is replaced. Its detail rows are
                // deleted first, using the held header's ID, because that ID is lost once the
                // header row is gone.
                if (ordersHeaderTempModel.exist(ordersHeaderController.getOrderCustomerCode())) {
                    detailsOfTheOrdersTempModel.delete(ordersHeaderTempModel.get(ordersHeaderController.getOrderCustomerCode()).getOrderID());
                    ordersHeaderTempModel.delete(ordersHeaderController.getOrderCustomerCode());
                }
                // The ID of the new temp header links the copied detail rows to it.
                long orderID = ordersHeaderTempModel.create(ordersHeaderController);
                detailsOfTheOrdersTempModel.create(listDetailsController, orderID);
                customerModel.setCustomerTempQuotation(customer, 1);
                // Temporary cash customer data is cleared, so it does not carry over into the next
                // quotation.
                customerCashModel.deleteAllTemp();

                // The screen moves to the customer list only when deleting the working temporary
                // header removed at least one row. Otherwise it stays here.
                if (ordersModel.deleteOrdersHeaderTemporary() > 0) {
                    new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large);
                }
            };

            // The hold work is passed to a yes/no dialog as its action, so nothing is stored
            // unless the user confirms.
            CreateDialog.YesNo(this, "Cotización en espera", "¿Desea dejar esta cotización en espera?", runnable, R.mipmap.ic_sand_watch);
        } else {
            CreateDialog.MessageAlert(this, "Cotización al contado", "No es posible dejar cotizaciones al contado en espera.");
        }
    }
    //<--

    //--> Guardar la cotizacion.
    public void save() {
        if (customerIsEmpty) {
            // The cash customer dialog receives processSave as its callback, so the save continues
            // after the cash data is edited.
            new CustomerCashQuotationDialog(this, this::processSave).edit();
        } else {
            processSave();
        }
    }

    private void processSave() {
        UsersWarehousesModel usersWarehousesModel = new UsersWarehousesModel(this);
        // Warehouses for the device's seller are loaded before the checks run. They are only used
        // if the save is split by warehouse.
        ArrayList<UsersWarehousesController> usersWarehouses = usersWarehousesModel
                .getInOrder(deviceSetting.getDeviceSettingSellerCode());

        // Must run before the checks, because isValidOrderType reads the _OrderType set here.
        configureQuotation();

        // The checks run in this order, and the first one that fails ends the save without storing
        // anything.
        if (!isValidOrderType()) {
            return;
        }

        if (!validateMinimumAmount()) {
            return;
        }

        if (!validateCreditLimit()) {
            return;
        }

        executeSave(usersWarehouses);
    }

    private void configureQuotation() {
        QuotationsRepository._OrderNote = editTextNote.getText().toString().trim();
        // When changing is allowed, the value comes from the spinner position: position 1 maps to
        // "2" and so to type 2. Otherwise the configured default is used.
        QuotationsRepository._OrderType = settingsController.getAllow_change_order_type() == 1
                ? Integer.parseInt(ListOrdersType.get(spinnerOrderType.getSelectedItemPosition()))
                : settingsController.getDefaultOrderType();
    }

    private boolean isValidOrderType() {
        // Types 3 and above are rejected. With the listed values only 3 qualifies, so a default of
        // 3 with changes not allowed blocks every save.
        if (QuotationsRepository._OrderType >= 3) {
            QuotationsRepository.showingDiscountMessage("Favor seleccionar el tipo de pedido [Credito/Contado]");
            return false;
        }
        return true;
    }

    private boolean validateMinimumAmount() {
        // The check applies only when the setting equals 1. Then the net _OrderAmount must reach
        // the minimum: 90.00 against 100.00 shows an alert and returns false, while exactly 100.00
        // passes.
        if (settingsController.getControl_minimum_amount_order() != 1) {
            return true;
        }

        double minimumAmount = getMinimumAmount();

        if (QuotationsRepository._OrderAmount < minimumAmount) {
            CreateDialog.MessageAlert(this, "Monto mínimo configurado",
                    "El monto (" + ADGString.DecimalFormat(QuotationsRepository._OrderAmount) + ") no cumple con " +
                            "el monto mínimo configurado (" + ADGString.DecimalFormat(minimumAmount) + ").");
            return false;
        }

        return true;
    }

    private double getMinimumAmount() {
        // The general minimum takes priority over the per-user minimum. When neither is enabled
        // the minimum is 0.00, which any non-negative amount meets.
        if (settingsController.getMinimum_amount_order_general() == 1) {
            return settingsController.getMinimum_amount_order();
        }

        if (settingsController.getMinimum_amount_order_by_user() == 1) {
            return Repository._User.getMinimum_amount_order();
        }

        return 0.00;
    }

    private boolean validateCreditLimit() {
        // The check applies only when the setting equals 1. No customer, or a limit of zero or
        // less, is treated as no limit.
        if (settingsController.getMax_amount_by_credit_limited() != 1) {
            return true;
        }

        if (customer == null || customer.getCustomerCreditLimited() <= 0) {
            return true;
        }

        // Only amounts strictly above the limit are blocked. With a limit of 500.00, an amount of
        // 500.00 passes and 500.01 fails.
        if (QuotationsRepository._OrderAmount > customer.getCustomerCreditLimited()) {
            CreateDialog.MessageAlert(this, "Monto máximo excedido",
                    "No está permitido realizar cotizaciones con monto mayor al límite de crédito del cliente [" +
                            ADGString.DecimalFormat(customer.getCustomerCreditLimited()) + "].");
            return false;
        }

        return true;
    }

    private void executeSave(ArrayList<UsersWarehousesController> usersWarehouses) {
        // The save is split by warehouse only when the setting is 1 and the seller has at least
        // one warehouse. Otherwise a single quotation is saved.
        if (settingsController.getSplitOrderByWarehouse() == 1 && !usersWarehouses.isEmpty()) {
            QuotationsRepository.saveOrderByWarehouse(usersWarehouses);
        } else {
            QuotationsRepository.saveOrder();
        }
    }
    //<--
}
