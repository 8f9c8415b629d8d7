/*
 * Shows one product, chosen by the reference passed in the launching intent, as an editable order
 * line, with unit, warehouse and price spinners, unit and box quantities, list price and manual
 * discount. Totals are recomputed on every edit. Loading runs onCreate, linkObjectView, then
 * fillViewObjectFromDatabase, which fills shared static state in OrdersRepository (customer,
 * product, warehouse, discount percent). When the product is found, it also reloads any line
 * already in the order for the device's warehouse. The calculate flag keeps the text watchers
 * inert while fields are filled; once true, calculateItems parses the inputs into
 * OrdersRepository, runs its calculation and displays the results. Spinner selections set the unit
 * equivalence, list price and warehouse before recalculating, and saving hands the line to
 * OrdersRepository.addItemToCurrentOrder.
 */
package com.pelranix.sdmv2.views.forms;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.ClassificationDiscountController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.ProductWarehousesController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.UnitDetailController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.UnitDetailModel;
import com.pelranix.sdmv2.models.products.ProductWarehousesModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.product_warehouses.ProductWarehouseSpinnerAdapter;
import com.pelranix.sdmv2.updates.unit_details.UnitDetailAdapter;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends SDMActivity, whose deviceSetting, settingsController and sellerController fields supply
 * the device, company and seller settings read throughout.
 */
public class OrderAddProductManualForm extends SDMActivity {
    ProductWarehouseSpinnerAdapter productWarehouseSpinnerAdapter;
    UnitDetailAdapter unitDetailAdapter;
    UnitDetailController unitDetail;
    Spinner spinnerUnitDetail;
    Spinner spinnerWarehouse;
    TextView textViewProductDescription;
    TextView textViewProductReference;
    TextView textViewProductPackagingQuantity;
    MaterialButton addToCartBtn;
    /**
     * Product reference from the launching intent's "product_reference" extra, trimmed, or empty
     * when absent; it selects both the product and the saved order line.
     */
    String ProductReference;
    /**
     * Passed as the last argument of getProductsByNameOrReference when the product is looked up.
     */
    final int transaction = 1;
    /**
     * Search result for ProductReference; only its first entry is used, both as the product and
     * for the offer menu item.
     */
    List<ProductsController> ListProductsController;
    Toolbar toolbar;
    EditText quantity_text;
    EditText box_quantity_text;
    TextView total_quantity_text;
    TextView unit_quantity_label;
    EditText manual_discount_text;
    TextView manual_discount_label;
    TextView edit_list_price_label;
    EditText edit_list_price_text;
    TextView total_text;
    TextView discount_text;
    TextView tax_text;
    TextView subtotal_text;
    TextView offer_price_text;
    Spinner spinnerPrice;
    RelativeLayout offer_price_layout;
    RelativeLayout box_quantity_layout;
    ImageView ImageViewOffer;
    DetailsOfTheOrdersModel detailsOfTheOrdersModel;
    /**
     * Order line found for the product, catalog and a warehouse; getProductFromOrder replaces it
     * on each warehouse change, and an empty product reference on it means no line exists.
     */
    DetailsOfTheOrderController detail;
    MaterialButton plusPointTwoFiveBtn;
    MaterialButton plusPointFiveZeroBtn;
    MaterialButton plusPointSevenFiveBtn;
    MaterialButton plusOneBtn;
    MaterialButton clearAllBtn;
    ImageButton subtractQtyBtn;
    ImageButton sumQtyBtn;
    ImageButton subtractBoxQtyBtn;
    ImageButton sumBoxQtyBtn;
    /**
     * While false, calculateItems does nothing, so text set during loading or a warehouse switch
     * starts no calculation. It only becomes true after a product has been loaded, which is what
     * lets calculateItems use the product without a null check.
     */
    boolean calculate;
    /**
     * List price of a reopened order line, held until the price spinner or its hidden branch
     * writes it back once over the unit's price; null when there is nothing to restore.
     */
    String savedListPrice;

    /**
     * Price of the selected unit and price type, or of the chosen price spinner entry;
     * calculateItems restores it to the list price field when a quantity offer gives no price.
     */
    double selectedPrice = 0;

    /**
     * Registers the back callback, wires the toolbar arrow to the same close path, resets the
     * order repository and then binds views. An absent extra leaves ProductReference empty, and
     * the product lookup then runs with that empty reference.
     */
    @Override
    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        setContentView(R.layout.form_order_products_manual);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> closeActivity());

        Bundle bundle = getIntent().getExtras();
        ProductReference = bundle != null && bundle.containsKey("product_reference") ? bundle.getString("product_reference", "").trim() : "";
        // The repository is reset before linkObjectView, which loads the customer, product and
        // discounts into the same static fields.
        OrdersRepository.reset();
        OrdersRepository._showDialog = false;
        linkObjectView();
    }

    /**
     * Leaves for the products list with one extra pair, key "order" and value "1"; the keys and
     * values arrays are the first and second entries of putExtras. Both the back button and the
     * toolbar arrow come here.
     */
    private void closeActivity() {
        String[] keysOffer = {"order"};
        String[] valuesOffer = {"1"};
        ArrayList<String[]> putExtras = new ArrayList<>();
        putExtras.add(keysOffer);
        putExtras.add(valuesOffer);

        new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, putExtras);
    }

    /**
     * Binds every view, attaches the editor-action and text-watcher listeners and connects the
     * buttons. The data load runs last, after all listeners are attached, so fields filled during
     * loading already have watchers but stay inert because calculate is still false.
     */
    private void linkObjectView() {
        spinnerUnitDetail = findViewById(R.id.spinnerUnitDetail);
        spinnerWarehouse = findViewById(R.id.spinnerWarehouse);
        spinnerPrice = findViewById(R.id.spinnerPrice);
        textViewProductDescription = findViewById(R.id.textViewProductDescription);
        textViewProductReference = findViewById(R.id.textViewProductReference);
        textViewProductPackagingQuantity = findViewById(R.id.textViewProductPackagingQuantity);
        quantity_text = findViewById(R.id.quantity_text);
        box_quantity_text = findViewById(R.id.box_quantity_text);
        total_quantity_text = findViewById(R.id.total_quantity_text);
        unit_quantity_label = findViewById(R.id.unit_quantity_label);
        total_text = findViewById(R.id.total_text);
        discount_text = findViewById(R.id.discount_text);
        tax_text = findViewById(R.id.tax_text);
        subtotal_text = findViewById(R.id.subtotal_text);
        offer_price_text = findViewById(R.id.offer_price_text);
        offer_price_layout = findViewById(R.id.offer_price_layout);
        box_quantity_layout = findViewById(R.id.box_quantity_layout);
        addToCartBtn = findViewById(R.id.addToCartBtn);
        edit_list_price_text = findViewById(R.id.edit_list_price_text);
        manual_discount_text = findViewById(R.id.manual_discount_text);
        manual_discount_label = findViewById(R.id.manual_discount_label);
        edit_list_price_label = findViewById(R.id.edit_list_price_label);
        subtractQtyBtn = findViewById(R.id.subtractQtyBtn);
        sumQtyBtn = findViewById(R.id.sumQtyBtn);
        subtractBoxQtyBtn = findViewById(R.id.subtractBoxQtyBtn);
        sumBoxQtyBtn = findViewById(R.id.sumBoxQtyBtn);
        plusPointTwoFiveBtn = findViewById(R.id.plusPointTwoFiveBtn);
        plusPointFiveZeroBtn = findViewById(R.id.plusPointFiveZeroBtn);
        plusPointSevenFiveBtn = findViewById(R.id.plusPointSevenFiveBtn);
        plusOneBtn = findViewById(R.id.plusOneBtn);
        clearAllBtn = findViewById(R.id.clearAllBtn);
        ImageViewOffer = findViewById(R.id.ImageViewOffer);

        // The manual discount field gets only the text watcher, not the editor-action listener, so
        // pressing done there neither recalculates through this path nor saves.
        quantity_text.setOnEditorActionListener(EditorActionListener);
        box_quantity_text.setOnEditorActionListener(EditorActionListener);
        edit_list_price_text.setOnEditorActionListener(EditorActionListener);
        quantity_text.addTextChangedListener(textWatcherListener);
        box_quantity_text.addTextChangedListener(textWatcherListener);
        edit_list_price_text.addTextChangedListener(textWatcherListener);
        manual_discount_text.addTextChangedListener(textWatcherListener);

        addToCartBtn.setOnClickListener(view -> saveItemInOrder());
        // Whole steps of one on the field beside each button; AddFractionalQuantity instead adds
        // to whichever quantity field has focus.
        subtractQtyBtn.setOnClickListener(v -> AddToQuantity(-1));
        sumQtyBtn.setOnClickListener(v -> AddToQuantity(1));
        subtractBoxQtyBtn.setOnClickListener(v -> AddToBoxQuantity(-1));
        sumBoxQtyBtn.setOnClickListener(v -> AddToBoxQuantity(1));
        plusPointTwoFiveBtn.setOnClickListener(v -> AddFractionalQuantity(0.25));
        plusPointFiveZeroBtn.setOnClickListener(v -> AddFractionalQuantity(0.5));
        plusPointSevenFiveBtn.setOnClickListener(v -> AddFractionalQuantity(0.75));
        plusOneBtn.setOnClickListener(v -> AddFractionalQuantity(1));
        clearAllBtn.setOnClickListener(v -> ClearFractionalQuantity());

        fillViewObjectFromDatabase();
    }

    /**
     * Loads the customer, product, units, warehouses and any saved line, and configures the form
     * from settings and permissions. The guards on _ProductController let the form open with no
     * product found: the fields then stay empty and calculate stays false.
     */
    private void fillViewObjectFromDatabase() {
        // Starts from the device's warehouse and zero item discounts, so values from a previously
        // opened product don't carry over.
        OrdersRepository._WarehouseCode = deviceSetting.getDeviceSettingWarehouseCode();
        OrdersRepository._OrderItemDiscountPercent = 0;
        OrdersRepository._OrderItemDiscountAmount = 0;
        OrdersRepository._OrderItemPriceNet = 0;
        OrdersRepository._OrderItemManualDiscountPercent = 0;
        OrdersRepository._OrderItemManualDiscountAmount = 0;
        CustomersModel customersModel = new CustomersModel(this, deviceSetting);
        UnitDetailModel unitDetailModel = new UnitDetailModel(this);
        ProductWarehousesModel productWarehousesModel = new ProductWarehousesModel(this, deviceSetting);
        ProductsModel productsModel = new ProductsModel(this, deviceSetting);
        detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(this, deviceSetting);
        ArrayList<CustomersController> customersOrder = customersModel.getCustomerOrder();

        // The first customer of the order is used; with none, the customer is null and the
        // customer-based discounts below are skipped.
        if (!customersOrder.isEmpty()) {
            OrdersRepository.customer = customersModel.getCustomerOrder().get(0);
        } else {
            OrdersRepository.customer = null;
        }

        ListProductsController = productsModel.getProductsByNameOrReference(ProductReference, true, null, transaction);

        // The first search result becomes the product, and the toolbar shows its code.
        if (!ListProductsController.isEmpty()) {
            OrdersRepository._ProductController = ListProductsController.get(0);
            toolbar.setTitle(OrdersRepository._ProductController.getProductCode());
        }

        // A setting of 0 hides box entry and focuses the unit quantity; any other value shows
        // boxes and focuses the box quantity first.
        int orderBoxes = settingsController.getOrderBoxes();

        if (orderBoxes == 0) {
            box_quantity_layout.setVisibility(View.GONE);
            unit_quantity_label.setVisibility(View.GONE);
            box_quantity_text.setEnabled(false);
            quantity_text.setFocusable(true);
            quantity_text.requestFocus();
        } else {
            box_quantity_layout.setVisibility(View.VISIBLE);
            unit_quantity_label.setVisibility(View.VISIBLE);
            box_quantity_text.setEnabled(true);
            box_quantity_text.setFocusable(true);
            box_quantity_text.requestFocus();
        }

        // Price editing needs both the company setting and the user's permission; either one at 0
        // makes the field unfocusable, though it still shows and receives the prices set from
        // code.
        if (settingsController.getAllowPriceChangeInOrders() == 0 || Repository._User.getAllow_price_changes() == 0) { // no dejar modificar el precio
            edit_list_price_text.setFocusable(false);
            edit_list_price_label.setText("Precio");
            findViewById(R.id.edit_list_price_image).setVisibility(View.GONE);
        } else {
            edit_list_price_text.setFocusable(true);
            edit_list_price_label.setText("Cambiar precio");
            findViewById(R.id.edit_list_price_image).setVisibility(View.VISIBLE);
        }

        if (OrdersRepository._ProductController != null) {
            // Units are appended to the product's own list, and that list is what the unit spinner
            // and getSpinnerPosition read.
            ArrayList<UnitDetailController> unit_details = unitDetailModel.getAllUnits(OrdersRepository._ProductController.getProductReference(), settingsController);
            OrdersRepository._ProductController.getUnitDetails().addAll(unit_details);
            ArrayList<ProductWarehousesController> warehouses = productWarehousesModel.get(OrdersRepository._ProductController, deviceSetting.getDeviceSettingSellerCode());

            // Warehouses are looked up by seller first; only when that finds none is the device's
            // warehouse code used as the fallback.
            if (warehouses.isEmpty()) {
                warehouses = productWarehousesModel.getByWarehouse(OrdersRepository._ProductController, deviceSetting.getDeviceSettingWarehouseCode());
            }

            OrdersRepository._ProductController.setProductWarehouses(warehouses);

            textViewProductDescription.setText(OrdersRepository._ProductController.getProductName());
            textViewProductReference.setText("REF: " + OrdersRepository._ProductController.getProductReference());
            textViewProductPackagingQuantity.setText(String.valueOf(OrdersRepository._ProductController.getProductPackaging()));
            // Seeds the list price with the product price; a saved line, the unit spinner or the
            // price spinner overwrites it later.
            edit_list_price_text.setText(String.valueOf(OrdersRepository._ProductController.getProductPrice()));
        }


        // Item discount percent, applied only when the accepts-discount flag isn't "N": the
        // product's own discount if above 0, else the customer's classification discount, else the
        // customer's percent if above 0. Example: product 0, no classification row, customer 5
        // gives 5; product 8 gives 8 whatever the customer has.
        if (OrdersRepository._ProductController != null && !OrdersRepository._ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N")) {
            if (OrdersRepository._ProductController.getProductDiscount() > 0) {
                OrdersRepository._OrderItemDiscountPercent = OrdersRepository._ProductController.getProductDiscount();
            } else {
                if (OrdersRepository.customer != null) { // si el producto tiene clasificación, y el cliente descuento por clasificación
                    ClassificationDiscountController classificationDiscount = productsModel.getClassificationDiscount(settingsController.getCompanyID(), OrdersRepository.customer.getCustomerCode(), OrdersRepository._ProductController.getProductClassificationCode());

                    if (classificationDiscount != null) {
                        OrdersRepository._OrderItemDiscountPercent = classificationDiscount.getPercent_discount();
                    } else {
                        if (OrdersRepository.customer.getCustomerPercentDiscount() > 0) {
                            OrdersRepository._OrderItemDiscountPercent = OrdersRepository.customer.getCustomerPercentDiscount();
                        }
                    }
                }
            }
        }

        // The offer icon shows for a flagged offer or for an offer by quantity.
        ImageViewOffer.setVisibility(OrdersRepository._ProductController != null && (OrdersRepository._ProductController.getProductOffer() == 1 || OrdersRepository._ProductController.hasOfferByQuantity()) ? View.VISIBLE : View.GONE);

        // A fractional flag of exactly "N" limits entry to whole numbers and disables the quarter
        // buttons; a null or other flag allows signed decimals. The selected unit's own fractional
        // setting overrides this in the unit spinner listener.
        if (OrdersRepository._ProductController != null && OrdersRepository._ProductController.getProductFractional() != null && OrdersRepository._ProductController.getProductFractional().equals("N")) {
            quantity_text.setInputType(InputType.TYPE_CLASS_NUMBER);
            box_quantity_text.setInputType(InputType.TYPE_CLASS_NUMBER);
            plusPointTwoFiveBtn.setEnabled(false);
            plusPointFiveZeroBtn.setEnabled(false);
            plusPointSevenFiveBtn.setEnabled(false);
        } else {
            quantity_text.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
            box_quantity_text.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
            plusPointTwoFiveBtn.setEnabled(true);
            plusPointFiveZeroBtn.setEnabled(true);
            plusPointSevenFiveBtn.setEnabled(true);
        }

        if (OrdersRepository._ProductController != null) {
            setSpinnerUnitDetail(OrdersRepository._ProductController.getUnitDetails());
            setSpinnerWarehouses(OrdersRepository._ProductController.getProductWarehouses());
        }

        // Beyond the exempt case, the manual discount is hidden when discounts are off or no
        // product is loaded; otherwise the label shows the seller's maximum, and a maximum of 0 or
        // less disables the field.
        if (settingsController.getAllow_discount_on_products() == 0 || OrdersRepository._ProductController == null || (OrdersRepository._ProductController.getProductPaysTax().equalsIgnoreCase("N") && settingsController.getApply_discount_to_exempt_products() == 0)) { // si el producto es exento, y no se apica descuento al producto
            findViewById(R.id.manual_discount_layout).setVisibility(View.GONE);
        } else {
            manual_discount_label.setText("Cambiar descuento (" + sellerController.getSellerDiscountPercent() + "% max.):");

            if (sellerController.getSellerDiscountPercent() <= 0) {
                manual_discount_text.setEnabled(false);
            }
        }

        // Saved line values are filled and spinners positioned with calculate off, so each setText
        // doesn't run calculateItems on a half-filled form.
        if (OrdersRepository._ProductController != null) {
            calculate = false;
            getProductFromOrder(deviceSetting.getDeviceSettingWarehouseCode());
            setSpinnersPosition();
            calculate = true;
        }
    }

    /**
     * Reads the order line for ProductReference, the company catalog and the given warehouse, and
     * copies its box, unit and total quantities, amount, list price and manual discount into the
     * fields. With no line the fields keep what they had; the warehouse listener clears the
     * quantities first, so a switch to a warehouse without a line starts empty.
     */
    private void getProductFromOrder(String warehouse_code) {
        detail = detailsOfTheOrdersModel.get(ProductReference, deviceSetting.getDeviceSettingCompanyCatalogCode(), warehouse_code);

        if (!ADGString.emptyOrNull(detail.getOrderItemProductReference())) {
            box_quantity_text.setText(String.valueOf(detail.getOrderItemQuantityBox()));
            quantity_text.setText(String.valueOf(detail.getOrderItemQuantityUnit()));
            total_quantity_text.setText(String.valueOf(detail.getOrderItemQuantity()));
            total_text.setText(ADGString.DecimalFormat(detail.getOrderItemAmount()));
            edit_list_price_text.setText(String.valueOf(detail.getOrderItemListPrice()));
            manual_discount_text.setText(String.valueOf(detail.getOrderItemManualDiscountPercent()));
        }
    }

    private void setSpinnersPosition() { // posiciona los spinners en el producto que ya se encuentra en el carro
        // The unit spinner takes the line's unit and the warehouse spinner the device's warehouse,
        // whose line was loaded. A detail with unit id 0 selects the default sales unit. A saved
        // line's price is kept to be written back after the unit's price.
        savedListPrice = ADGString.emptyOrNull(detail.getOrderItemProductReference()) ? null : String.valueOf(detail.getOrderItemListPrice());
        spinnerUnitDetail.setSelection(getSpinnerPosition(OrdersRepository._ProductController.getUnitDetails(), detail.getOrderItemUniteID()));
        spinnerWarehouse.setSelection(getSpinnerWarehousesPosition(OrdersRepository._ProductController.getProductWarehouses(), deviceSetting.getDeviceSettingWarehouseCode()));
    }

    /**
     * Enabled from creation, so back presses close to the products list instead of taking the
     * default back behaviour.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeActivity();
        }
    };

    /**
     * Done, next, and an action id equal to KeyEvent.KEYCODE_DEL recalculate; done also saves the
     * line. Returning false leaves the keyboard's default handling of the action in place, such as
     * moving focus on next.
     */
    TextView.OnEditorActionListener EditorActionListener = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == KeyEvent.KEYCODE_DEL) {
            calculateItems();
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveItemInOrder();
            }
        }
        return false;
    };

    /**
     * Runs calculateItems on every change of the quantity, box, price and manual discount fields,
     * including text set from code; calculateItems sets the price field itself, which re-enters it
     * through this watcher.
     */
    TextWatcher textWatcherListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            calculateItems();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Parses the four inputs into OrdersRepository, calls calculationsOrderItems, shows the
     * quantity, amount, discount, tax and subtotal left there, then applies any quantity offer.
     * Returns false only when a box or unit quantity fails to parse, after clearing that field;
     * every other path returns true, including when calculate is false and nothing happens.
     */
    public boolean calculateItems() {
        if (calculate) {
            // Quantities and totals are zeroed first, so an empty field counts as 0 rather than
            // keeping a previous value.
            OrdersRepository._QtyTotal = 0;
            OrdersRepository._ItemAmount = 0;
            OrdersRepository._QtyBox = 0;
            OrdersRepository._QtyUnit = 0;

            if (!ADGString.emptyOrNull(box_quantity_text.getText().toString().trim())) {
                try {
                    // A value not below Double.MAX_VALUE, such as "1e400" which parses to
                    // infinity, or "NaN", is ignored and the quantity stays 0. Text that doesn't
                    // parse clears the field, which recalculates through the watcher with it
                    // empty, and this call returns false.
                    if (Double.parseDouble(box_quantity_text.getText().toString().trim()) < Double.MAX_VALUE) {
                        OrdersRepository._QtyBox = Double.parseDouble(box_quantity_text.getText().toString().trim());
                    }
                } catch (Exception e) {
                    box_quantity_text.setText("");
                    e.printStackTrace();
                    return false;
                }
            }

            if (!ADGString.emptyOrNull(quantity_text.getText().toString().trim())) {
                try {
                    if (Double.parseDouble(quantity_text.getText().toString().trim()) < Double.MAX_VALUE) {
                        OrdersRepository._QtyUnit = Double.parseDouble(quantity_text.getText().toString().trim());
                    }
                } catch (Exception e) {
                    quantity_text.setText("");
                    e.printStackTrace();
                    return false;
                }
            }


            // An empty or unparseable price counts as 0 but, unlike the quantities, the field text
            // is left as typed.
            if (ADGString.emptyOrNull(edit_list_price_text.getText().toString().trim())) {
                OrdersRepository._ItemListPrice = 0;
            } else {
                try {
                    OrdersRepository._ItemListPrice = Double.parseDouble(edit_list_price_text.getText().toString().trim());
                } catch (NumberFormatException e) {
                    OrdersRepository._ItemListPrice = 0;
                    e.printStackTrace();
                }
            }

            // Only the percent is taken from the field; the manual discount amount is set to 0
            // here just when the field is empty or unparseable.
            if (ADGString.emptyOrNull(manual_discount_text.getText().toString().trim())) {
                OrdersRepository._OrderItemManualDiscountPercent = 0;
                OrdersRepository._OrderItemManualDiscountAmount = 0;
            } else {
                try {
                    OrdersRepository._OrderItemManualDiscountPercent = Double.parseDouble(manual_discount_text.getText().toString().trim());
                } catch (NumberFormatException e) {
                    OrdersRepository._OrderItemManualDiscountPercent = 0;
                    OrdersRepository._OrderItemManualDiscountAmount = 0;
                    e.printStackTrace();
                }
            }

            // The totals and amounts displayed next are read back from the repository after this
            // call.
            OrdersRepository.calculationsOrderItems();

            // The offer price resets to "0" and is overwritten only for a product with an offer by
            // quantity.
            offer_price_text.setText("0");

            total_quantity_text.setText(ADGString.DecimalFormat(OrdersRepository._QtyTotal));
            total_text.setText("$" + ADGString.DecimalFormat(OrdersRepository._ItemAmount));
            // Discount and subtotal are per-unit amounts times the total quantity: 3 units with a
            // discount amount of 1.5 show 4.5.
            discount_text.setText(ADGString.DecimalFormat(OrdersRepository._QtyTotal * OrdersRepository._OrderItemDiscountAmount));
            tax_text.setText(ADGString.DecimalFormat(OrdersRepository._ItemTaxAmount));
            subtotal_text.setText(ADGString.DecimalFormat(OrdersRepository._QtyTotal * OrdersRepository._ItemGrossPrice));

            if (OrdersRepository._ProductController.hasOfferByQuantity()) {
                // Offer lookup uses the quantity in base units: 2 of a unit with factor 12 give
                // 24. The offer price is per base unit, so the list price becomes equivalence
                // times offer price, 12 × 2.5 = 30.0 for the selected unit.
                double offer_quantity = OrdersRepository._QtyTotal * OrdersRepository._QuantityEquivalent;
                double price_offer = OrdersRepository._ProductController.getOfferByQuantityPrice(offer_quantity);
                offer_price_text.setText(String.valueOf(price_offer));

                if (price_offer > 0) {
                    double o_list_price = OrdersRepository._QuantityEquivalent * price_offer;

                    // Written only when it differs, because setText re-enters calculateItems
                    // through the watcher; with quantity and equivalence unchanged, the nested
                    // call parses the same value, finds it equal and stops.
                    if (o_list_price != OrdersRepository._ItemListPrice) {
                        edit_list_price_text.setText(String.valueOf(o_list_price));
                    }

                    offer_price_layout.setVisibility(View.VISIBLE);
                } else {
                    // Without a matching offer the list price returns to selectedPrice, so while
                    // this product has offers by quantity a price typed by hand is replaced on the
                    // next calculation.
                    if (OrdersRepository._ItemListPrice != selectedPrice) {
                        edit_list_price_text.setText(String.valueOf(selectedPrice));
                    }

                    offer_price_layout.setVisibility(View.GONE);
                }
            } else {
                offer_price_layout.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Inflates the menu; onPrepareOptionsMenu then adjusts items by id and by index.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_order_products_manual, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The offer item is visible only when the first found product has an offer; with no
        // product it keeps the menu resource's setting. Items at indexes 1, 2 and 5 are disabled
        // by module, so those indexes follow the item order in the menu resource.
        if (ListProductsController != null && !ListProductsController.isEmpty()) {
            MenuItem menuItemOffer = menu.findItem(R.id.item_view_offer);
            menuItemOffer.setVisible(ListProductsController.get(0).hasOffer());
        }
        //Validate if the module is enabled per database.
        if (!Repository.showModule(Modules.getCustomers_module_code())) {
            menu.getItem(1).setEnabled(false);
        }

        //Validate if the module is enabled per database.
        if (!Repository.showModule(Modules.getOrders_module_code())) {
            menu.getItem(2).setEnabled(false);
        }

        //Validate if the module is enabled per database.
        if (!Repository.showModule(Modules.getProducts_module_code())) {
            menu.getItem(5).setEnabled(false);
        }

        return true;
    }

    /**
     * Routes the calculator, offers, products list (same extras as closeActivity), customer info,
     * order in process and save items; anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_calculator) {
            new ADGCalculator(this);
            return true;
        } else if (id == R.id.item_view_offer) {
            OrdersRepository.showProductOffers();
            return true;
        } else if (id == R.id.item_list_products) {
            String[] keysOffer = {"order"};
            String[] valuesOffer = {"1"};
            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keysOffer);
            putExtras.add(valuesOffer);

            new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, putExtras);
            return true;
        } else if (id == R.id.item_customer_info) {
            OrdersRepository.displayCustomerInformation();
            return true;
        } else if (id == R.id.item_order_process) {
            OrdersRepository.goToOrderInProcess();
            return true;
        } else if (id == R.id.item_save) {
            saveItemInOrder();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reached from the add button, the done key and the save menu item; it passes true to
     * OrdersRepository.addItemToCurrentOrder.
     */
    public void saveItemInOrder() {
        OrdersRepository.addItemToCurrentOrder(true);
    }

    /**
     * Builds the unit adapter when units exist; with none, any earlier adapter is emptied and
     * kept, and if none existed the spinner gets a null adapter. The listener sets the unit, its
     * quantity equivalence, its price and the price spinner each time a unit is chosen.
     */
    private void setSpinnerUnitDetail(ArrayList<UnitDetailController> unit_details) {
        if (unit_details != null && !unit_details.isEmpty()) {
            unitDetailAdapter = new UnitDetailAdapter(getApplicationContext(), unit_details, this, deviceSetting, OrdersRepository.customer);
        } else {
            if (unitDetailAdapter != null) {
                unitDetailAdapter.clear();
                unitDetailAdapter.notifyDataSetChanged();
            }
        }

        spinnerUnitDetail.setAdapter(unitDetailAdapter);
        spinnerUnitDetail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                unitDetail = (UnitDetailController) adapterView.getItemAtPosition(i);

                if (unitDetail == null) {
                    return;
                }

                // A unit that isn't fractional switches both fields to whole numbers and truncates
                // their values: "2.75" becomes 2. Only positive results are written back, so "0.5"
                // stays as typed; text that doesn't parse leaves both fields unchanged.
                if (unitDetail.getFractional() == 0) {
                    quantity_text.setInputType(InputType.TYPE_CLASS_NUMBER);
                    box_quantity_text.setInputType(InputType.TYPE_CLASS_NUMBER);
                    plusPointTwoFiveBtn.setEnabled(false);
                    plusPointFiveZeroBtn.setEnabled(false);
                    plusPointSevenFiveBtn.setEnabled(false);

                    try {
                        int unitQuantity = quantity_text.getText().toString().isEmpty() ? 0 : (int)Double.parseDouble(quantity_text.getText().toString());
                        int boxQuantity = box_quantity_text.getText().toString().isEmpty() ? 0 : (int)Double.parseDouble(box_quantity_text.getText().toString());

                        if (unitQuantity > 0) {
                            quantity_text.setText(String.valueOf(unitQuantity));
                        }

                        if (boxQuantity > 0) {
                            box_quantity_text.setText(String.valueOf(boxQuantity));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    quantity_text.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                    box_quantity_text.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                    plusPointTwoFiveBtn.setEnabled(true);
                    plusPointFiveZeroBtn.setEnabled(true);
                    plusPointSevenFiveBtn.setEnabled(true);
                }
                OrdersRepository._UnitId = unitDetail.getUnit_id();
                // Equivalence to the base unit: "x" uses the factor and "/" its reciprocal, so
                // factor 4 gives 4 or 0.25; any other operator keeps the previous unit's
                // equivalence.
                OrdersRepository._QuantityEquivalent = "x".equals(unitDetail.getUnit_add_subtract()) ? unitDetail.getUnit_factor() : "/".equals(unitDetail.getUnit_add_subtract()) ? 1.0 / unitDetail.getUnit_factor() : OrdersRepository._QuantityEquivalent;

                // get price to use, if exists
                int priceType = OrdersRepository.getPriceToUse();
                int position = 0;

                // Price types 1 to 4 map to spinner positions 0 to 3; any other type starts at
                // position 0.
                if (priceType >= 1 && priceType <= 4) {
                    position = priceType - 1;
                }

                selectedPrice = unitDetail.getPrice(priceType);
                // Setting the unit's price recalculates through the watcher when calculate is
                // true, and the explicit call then runs again with the same inputs.
                edit_list_price_text.setText(String.valueOf(selectedPrice));
                calculateItems();

                ArrayList<String> prices = OrdersRepository.getPrices(unitDetail);

                // if the position has exceeded the array size
                position = Math.min(position, prices.size());

                // assigns the minimum sale price
                OrdersRepository._ItemMinimumPrice = unitDetail.getPrice(OrdersRepository.getMinimumPrice());

                // position may equal prices.size() after Math.min; setSpinnerPrice clamps it to
                // the last entry.
                setSpinnerPrice(prices, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Returns the index of the first unit with the given id or, for id 0, the first default sales
     * unit, whichever comes first; 0 when nothing matches or the list is empty. Example: ids [3,
     * 5, 7] with the default on 5 give 1 for id 0, 2 for id 7 and 0 for id 9.
     */
    private int getSpinnerPosition(ArrayList<UnitDetailController> unit_details, int unit_id) {
        int position = 0;

        for (UnitDetailController unitDetail : unit_details) {
            if (unit_id == 0 && unitDetail.getDefault_sales_unit() == 1) {
                return position;
            }

            if (unitDetail.getUnit_id() == unit_id) {
                return position;
            }

            position++;
        }

        return 0;
    }

    /**
     * String.matches treats warehouse_code as a regular expression that must match the whole code;
     * for plain letters and digits that is equality. No match, or an empty list, gives position 0.
     */
    private int getSpinnerWarehousesPosition(ArrayList<ProductWarehousesController> productWarehousesControllers, String warehouse_code) {
        int position = 0;
        for (ProductWarehousesController productWarehouses : productWarehousesControllers) {
            if (productWarehouses.getWarehouseCode().matches(warehouse_code)) {
                return position;
            }
            position++;
        }
        return 0;
    }

    /**
     * With no warehouses the warehouse row is hidden. Selecting a warehouse switches the line
     * being edited: quantities are cleared with calculate off, that warehouse's saved line is
     * loaded if any, and one calculation runs.
     */
    private void setSpinnerWarehouses(ArrayList<ProductWarehousesController> productWarehousesControllersList) {
        if (productWarehousesControllersList != null && !productWarehousesControllersList.isEmpty()) {
            productWarehouseSpinnerAdapter = new ProductWarehouseSpinnerAdapter(getApplicationContext(), productWarehousesControllersList);
        } else {
            findViewById(R.id.warehouseLayout).setVisibility(View.GONE);
            if (productWarehouseSpinnerAdapter != null) {
                productWarehouseSpinnerAdapter.clear();
                productWarehouseSpinnerAdapter.notifyDataSetChanged();
            }
        }

        spinnerWarehouse.setAdapter(productWarehouseSpinnerAdapter);
        spinnerWarehouse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ProductWarehousesController productWarehousesController = (ProductWarehousesController) parent.getItemAtPosition(position);

                if (productWarehousesController == null) {
                    return;
                }

                // The chosen warehouse becomes the repository's warehouse before its line is
                // loaded.
                OrdersRepository._WarehouseCode = productWarehousesController.getWarehouseCode();
                calculate = false;
                total_quantity_text.setText("");
                quantity_text.setText("");
                box_quantity_text.setText("");
                total_text.setText("0.00");
                getProductFromOrder(productWarehousesController.getWarehouseCode());
                calculate = true;
                calculateItems();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
    }

    /**
     * Hidden when price selection isn't set to 1 or there are no prices; a pending saved price is
     * written here in that case, since no price spinner listener will run.
     */
    private void setSpinnerPrice(ArrayList<String> prices, int position) {
        if (settingsController.getEnable_price_selection() != 1 || prices == null || prices.isEmpty()) {
            findViewById(R.id.priceSelectionLayout).setVisibility(View.GONE);
            if (savedListPrice != null) {
                edit_list_price_text.setText(savedListPrice);
                savedListPrice = null;
            }
            return;
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, prices);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPrice.setAdapter(spinnerArrayAdapter);

        // the entry equal to the unit price, else the position kept in range
        int i = prices.indexOf(edit_list_price_text.getText().toString().trim());
        // Entries are matched as text, so the price field's string must equal an entry exactly:
        // "12.5" and "12.50" differ.
        if (i >= 0) {
            position = i;
        } else if (position > prices.size() - 1) {
            position = prices.size() - 1;
        }

        // sets the prices and selects the position
        spinnerPrice.setSelection(position);

        spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Entry text that doesn't parse makes selectedPrice 0 while the field still
                // receives that text.
                String value = (String) parent.getItemAtPosition(position);

                try {
                    selectedPrice = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    selectedPrice = 0;
                    e.printStackTrace();
                }

                // setText already recalculates through the watcher. The explicit call below
                // recalculates again with the same input. A reopened line's saved price wins once.
                edit_list_price_text.setText(savedListPrice != null ? savedListPrice : value);
                savedListPrice = null;
                calculateItems();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Empty, missing or unparseable unit text counts as 0.
     */
    private double GetQuantity() {
        String quantityTxt = quantity_text != null ? quantity_text.getText().toString().trim() : "";

        if (quantityTxt.isEmpty()) {
            return 0;
        }

        double quantity = 0;

        try {
            quantity = Double.parseDouble(quantityTxt);
        } catch (NumberFormatException e) {
        }

        return quantity;
    }

    /**
     * Same rules as GetQuantity, for the box field.
     */
    private double GetBoxQuantity() {
        String quantityTxt = box_quantity_text != null ? box_quantity_text.getText().toString().trim() : "";

        if (quantityTxt.isEmpty()) {
            return 0;
        }

        double quantity = 0;

        try {
            quantity = Double.parseDouble(quantityTxt);
        } catch (NumberFormatException e) {
        }

        return quantity;
    }

    /**
     * Adds a step to the unit quantity, floored at 0: "0.5" minus 1 gives 0. The new text
     * recalculates through the watcher.
     */
    private void AddToQuantity(double quantityToAdd) {
        double quantity = GetQuantity();

        quantity += quantityToAdd;

        if (quantity < 0) {
            quantity = 0;
        }

        quantity_text.setText(ADGString.DecimalWithoutZeros(quantity));
    }

    private void AddToBoxQuantity(double quantityToAdd) {
        double quantity = GetBoxQuantity();

        quantity += quantityToAdd;

        if (quantity < 0) {
            quantity = 0;
        }

        box_quantity_text.setText(ADGString.DecimalWithoutZeros(quantity));
    }

    /**
     * Adds to whichever of the two quantity fields has focus; with focus elsewhere or nowhere,
     * nothing changes. The +1 button comes here, unlike the plus buttons beside each field.
     */
    private void AddFractionalQuantity(double quantityToAdd) {
        View focusedView = getCurrentFocus();

        if (focusedView instanceof EditText) {
            if (focusedView == quantity_text) {
                AddToQuantity(quantityToAdd);
            } else if (focusedView == box_quantity_text) {
                AddToBoxQuantity(quantityToAdd);
            }
        }
    }

    /**
     * Sets the focused quantity field to "0" rather than empty; focus on any other view does
     * nothing.
     */
    private void ClearFractionalQuantity() {
        View focusedView = getCurrentFocus();

        if (focusedView instanceof EditText) {
            if (focusedView == quantity_text) {
                quantity_text.setText(String.valueOf(0));
            } else if (focusedView == box_quantity_text) {
                box_quantity_text.setText(String.valueOf(0));
            }
        }
    }
}
