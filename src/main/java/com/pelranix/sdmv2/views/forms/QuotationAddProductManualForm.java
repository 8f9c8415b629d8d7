/*
 * Lets the user set the quantity, unit, warehouse, price and manual discount for one product line
 * of the current quotation, and then save it. The product reference comes from the intent extras.
 * All working values live in static fields of QuotationsRepository: onCreate resets them,
 * fillViewObjectFromDatabase loads the customer, product, units, warehouses and discounts into
 * them, and calculateItems copies the form fields in, calls calculationsOrderItems and shows the
 * results. The calculate flag keeps text set by code during loading from triggering calculations.
 * A unit pick sets the list price and rebuilds the price spinner, and a warehouse pick reloads
 * that warehouse's saved line.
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
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.UnitDetailModel;
import com.pelranix.sdmv2.models.products.ProductWarehousesModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.QuotationsRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.offers.OfferView;
import com.pelranix.sdmv2.updates.product_warehouses.ProductWarehouseSpinnerAdapter;
import com.pelranix.sdmv2.updates.unit_details.UnitDetailAdapter;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.google.android.material.button.MaterialButton;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses deviceSetting, settingsController and sellerController without declaring them, so they come
 * from SDMActivity or its ancestors.
 */
public class QuotationAddProductManualForm extends SDMActivity {

    Toolbar toolbar;

    /**
     * The price spinner is filled only by setSpinnerPrice, which runs each time a unit is picked
     * in spinnerUnitDetail.
     */
    Spinner spinnerUnitDetail;
    Spinner spinnerWarehouse;
    Spinner spinnerPrice;

    UnitDetailAdapter unitDetailAdapter;
    UnitDetailController unitDetail;
    ProductWarehouseSpinnerAdapter productWarehouseSpinnerAdapter;

    TextView total_text;
    EditText box_quantity_text;
    EditText quantity_text;
    TextView total_quantity_text;
    TextView unit_quantity_label;
    TextView discount_text;
    TextView tax_text;
    TextView subtotal_text;
    TextView offer_price_text;
    RelativeLayout offer_price_layout;
    RelativeLayout box_quantity_layout;
    MaterialButton addToCartBtn;

    EditText edit_list_price_text;
    EditText manual_discount_text;
    TextView manual_discount_label;
    TextView edit_list_price_label;

    ImageButton subtractQtyBtn;
    ImageButton sumQtyBtn;
    ImageButton subtractBoxQtyBtn;
    ImageButton sumBoxQtyBtn;

    MaterialButton plusPointTwoFiveBtn;
    MaterialButton plusPointFiveZeroBtn;
    MaterialButton plusPointSevenFiveBtn;
    MaterialButton plusOneBtn;
    MaterialButton clearAllBtn;

    TextView textViewProductDescription;
    TextView textViewProductReference;
    TextView textViewProductPackagingQuantity;
    ImageView ImageViewOffer;

    /**
     * Created in fillViewObjectFromDatabase before getProductFromOrder first uses it.
     */
    DetailsOfTheQuotationsModel detailsOfTheOrdersModel;
    /**
     * The saved quotation line for the current product and warehouse, looked up by
     * getProductFromOrder; setSpinnersPosition reads it, so the lookup must run first.
     */
    DetailsOfTheOrderController detail;

    /**
     * Sent to OfferView as the "transaction" extra when the offer menu item is used.
     */
    final int transaction = 1;
    /**
     * Stays empty when the extra is missing, in which case the product lookup and the saved-line
     * lookup both use an empty reference.
     */
    String ProductReference = "";
    /**
     * The first entry is the product being edited; the offer menu item also reads it.
     */
    List<ProductsController> ListProductsController;
    /**
     * Starts false and is set true only once a product is loaded and its saved line restored;
     * while false, calculateItems does nothing, so a missing product leaves every calculation
     * switched off.
     */
    boolean calculate;
    /**
     * Holds a saved line's list price across the unit and price spinner callbacks; each path that
     * uses it resets it to null, so it is applied only once.
     */
    String savedListPrice;

    /**
     * Enabled from the start, so the system back action always goes through closeActivity instead
     * of simply finishing.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeActivity();
        }
    };

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.form_order_products_manual);

        // Tying the callback to this activity as lifecycle owner limits it to while the activity
        // is started.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> closeActivity());

        final Bundle extras = getIntent().getExtras();
        // Missing extras or a missing key both give an empty string; a present value is trimmed.
        ProductReference = extras != null && extras.containsKey("product_reference") ? extras.getString("product_reference", "").trim() : "";

        // Runs before anything is loaded into the repository below, so the reset cannot wipe the
        // values this form sets.
        QuotationsRepository.reset();
        QuotationsRepository._showDialog = false;

        linkObjectView();
    }

    /*
     * Controladores.
     * */

    // Activity.
    private void closeActivity() {
        // The extras list holds a keys array followed by a values array whose entries pair up by
        // index, here order=2; the products-list menu item builds the same list.
        final String[] keysOffer = {"order"};
        final String[] valuesOffer = {"2"};

        ArrayList<String[]> putExtras = new ArrayList<>();
        putExtras.add(keysOffer);
        putExtras.add(valuesOffer);


        new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, putExtras);
    }

    /**
     * The listeners are attached before fillViewObjectFromDatabase writes into the fields, so
     * those writes fire the TextWatcher; calculateItems ignores them because calculate is still
     * false.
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

        // manual_discount_text gets only the text watcher below, so pressing Done in it does not
        // save.
        quantity_text.setOnEditorActionListener(EditorActionListener);
        box_quantity_text.setOnEditorActionListener(EditorActionListener);
        edit_list_price_text.setOnEditorActionListener(EditorActionListener);

        // Every change to these four fields, typed or set by code, reaches calculateItems.
        quantity_text.addTextChangedListener(textWatcherListener);
        box_quantity_text.addTextChangedListener(textWatcherListener);
        edit_list_price_text.addTextChangedListener(textWatcherListener);
        manual_discount_text.addTextChangedListener(textWatcherListener);

        addToCartBtn.setOnClickListener(v -> saveItemInOrder());

        // Steps of one; AddToQuantity and AddToBoxQuantity keep the result from going below zero.
        subtractQtyBtn.setOnClickListener(v -> AddToQuantity(-1));
        sumQtyBtn.setOnClickListener(v -> AddToQuantity(1));
        subtractBoxQtyBtn.setOnClickListener(v -> AddToBoxQuantity(-1));
        sumBoxQtyBtn.setOnClickListener(v -> AddToBoxQuantity(1));

        // These act on whichever quantity field has focus, so the focus chosen further down
        // decides their default target.
        plusPointTwoFiveBtn.setOnClickListener(v -> AddFractionalQuantity(0.25));
        plusPointFiveZeroBtn.setOnClickListener(v -> AddFractionalQuantity(0.5));
        plusPointSevenFiveBtn.setOnClickListener(v -> AddFractionalQuantity(0.75));
        plusOneBtn.setOnClickListener(v -> AddFractionalQuantity(1));
        clearAllBtn.setOnClickListener(v -> ClearFractionalQuantity());

        fillViewObjectFromDatabase();
    }

    private void fillViewObjectFromDatabase() {
        // Item discounts are zeroed so a previous product's values do not carry into this one.
        QuotationsRepository._WarehouseCode = deviceSetting.getDeviceSettingWarehouseCode();
        QuotationsRepository._OrderItemDiscountPercent = 0;
        QuotationsRepository._OrderItemDiscountAmount = 0;
        QuotationsRepository._OrderItemPriceNet = 0;
        QuotationsRepository._OrderItemManualDiscountPercent = 0;
        QuotationsRepository._OrderItemManualDiscountAmount = 0;

        // Valores, modelos y adaptadores
        final CustomersModel customersModel = new CustomersModel(this, deviceSetting);
        final UnitDetailModel unitDetailModel = new UnitDetailModel(this);
        final ProductWarehousesModel productWarehousesModel = new ProductWarehousesModel(this, deviceSetting);
        final ProductsModel productsModel = new ProductsModel(this, deviceSetting);
        detailsOfTheOrdersModel = new DetailsOfTheQuotationsModel(this, deviceSetting);

        ArrayList<CustomersController> customersOrder = customersModel.getCustomerQuotation();
        // When the quotation has no customer, customer is not assigned here, and the discount
        // block below is skipped if it is null.
        if (!customersOrder.isEmpty())
            QuotationsRepository.customer = customersModel.getCustomerQuotation().get(0);

        // Only the first match is used. An empty result leaves _ProductController unset here, and
        // every product step below then checks for null and skips.
        ListProductsController = productsModel.getProductsByNameOrReference(ProductReference, true, null, 1);
        if (!ListProductsController.isEmpty()) {
            QuotationsRepository._ProductController = ListProductsController.get(0);
            toolbar.setTitle(QuotationsRepository._ProductController.getProductCode());
        }

        // With box ordering off (0), the box input is hidden and disabled and the unit field takes
        // focus; otherwise the box field takes focus.
        if (settingsController.getOrderBoxes() == 0) {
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

        // Price typing needs both the company setting and the user's permission to be nonzero; if
        // either is off, the field only changes through the unit, price or offer logic.
        if (settingsController.getAllowPriceChangeInOrders() != 0 && Repository._User.getAllow_price_changes() != 0) {
            edit_list_price_text.setFocusable(true);
            edit_list_price_label.setText("Cambiar precio");
            findViewById(R.id.edit_list_price_image).setVisibility(View.VISIBLE);
        } else {
            edit_list_price_text.setFocusable(false);
            edit_list_price_label.setText("Precio");
            findViewById(R.id.edit_list_price_image).setVisibility(View.GONE);
        }

        if (QuotationsRepository._ProductController != null) {
            // addAll appends to the product's existing unit list instead of replacing it.
            QuotationsRepository._ProductController.getUnitDetails().addAll(unitDetailModel.getAllUnits(QuotationsRepository._ProductController.getProductReference(), settingsController));

            // Warehouses are looked up by seller code first, and by the device's warehouse code
            // only if that returns nothing.
            ArrayList<ProductWarehousesController> productWarehouses = productWarehousesModel.get(QuotationsRepository._ProductController, deviceSetting.getDeviceSettingSellerCode());
            if (productWarehouses.isEmpty())
                productWarehouses = productWarehousesModel.getByWarehouse(QuotationsRepository._ProductController, deviceSetting.getDeviceSettingWarehouseCode());

            QuotationsRepository._ProductController.setProductWarehouses(productWarehouses);
        }

        if (QuotationsRepository._ProductController != null)
            textViewProductDescription.setText(QuotationsRepository._ProductController.getProductName());

        if (QuotationsRepository._ProductController != null)
            textViewProductReference.setText(QuotationsRepository._ProductController.getProductReference());

        if (QuotationsRepository._ProductController != null)
            textViewProductPackagingQuantity.setText(String.valueOf(QuotationsRepository._ProductController.getProductPackaging()));

        if (QuotationsRepository._ProductController != null)
            edit_list_price_text.setText(String.valueOf(QuotationsRepository._ProductController.getProductPrice()));

        // Needs both a customer and a product, and the product must not be marked "N" for
        // discounts. A classification discount wins over the customer's own percent, e.g. 5% by
        // classification and 10% for the customer gives 5%; with neither, the 0 set above stays.
        if (QuotationsRepository.customer != null && QuotationsRepository._ProductController != null) {
            ClassificationDiscountController classificationDiscount = productsModel.getClassificationDiscount(settingsController.getCompanyID(), QuotationsRepository.customer.getCustomerCode(), QuotationsRepository._ProductController.getProductClassificationCode());

            if (!QuotationsRepository._ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N")) {
                if (classificationDiscount != null)
                    QuotationsRepository._OrderItemDiscountPercent = classificationDiscount.getPercent_discount();
                else if (QuotationsRepository.customer.getCustomerPercentDiscount() > 0)
                    QuotationsRepository._OrderItemDiscountPercent = QuotationsRepository.customer.getCustomerPercentDiscount();
            }
        }

        // The offer icon shows only when the product's offer flag equals 1.
        ImageViewOffer.setVisibility(QuotationsRepository._ProductController != null && QuotationsRepository._ProductController.getProductOffer() == 1 ? View.VISIBLE : View.GONE);

        // The selection listeners attached here run on later selection events, including the ones
        // set by setSpinnersPosition, by which time calculate is back on.
        if (QuotationsRepository._ProductController != null) {
            setSpinnerUnitDetail(QuotationsRepository._ProductController.getUnitDetails());
            setSpinnerWarehouses(QuotationsRepository._ProductController.getProductWarehouses());
        }

        // Only an explicit "N" limits input to unsigned whole numbers and disables the quarter
        // buttons; null or any other value allows signed decimals. plusOneBtn stays enabled in
        // both cases. A unit pick later applies its own fractional rule.
        if (QuotationsRepository._ProductController != null && QuotationsRepository._ProductController.getProductFractional() != null && QuotationsRepository._ProductController.getProductFractional().equals("N")) {
            quantity_text.setInputType(InputType.TYPE_CLASS_NUMBER);
            box_quantity_text.setInputType(InputType.TYPE_CLASS_NUMBER);
            plusPointTwoFiveBtn.setEnabled(false);
            plusPointFiveZeroBtn.setEnabled(false);
            plusPointSevenFiveBtn.setEnabled(false);
        } else {
            quantity_text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            box_quantity_text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            plusPointTwoFiveBtn.setEnabled(true);
            plusPointFiveZeroBtn.setEnabled(true);
            plusPointSevenFiveBtn.setEnabled(true);
        }

        // The manual discount field shows only when the product discount setting is on, a product
        // is loaded, and either the product pays tax or the exempt-product setting is on. A seller
        // limit of 0 or less keeps it visible but disabled.
        if (settingsController.getAllow_discount_on_products() != 0 && QuotationsRepository._ProductController != null && (!QuotationsRepository._ProductController.getProductPaysTax().equalsIgnoreCase("N") || settingsController.getApply_discount_to_exempt_products() != 0)) {
            manual_discount_label.setText("Cambiar descuento (" + sellerController.getSellerDiscountPercent() + "% max.):");

            if (sellerController.getSellerDiscountPercent() <= 0)
                manual_discount_text.setEnabled(false);
        } else
            findViewById(R.id.manual_discount_layout).setVisibility(View.GONE);

        // Si edit.
        if (QuotationsRepository._ProductController != null) {
            // Turned off so that restoring the saved line and moving the spinners do not run a
            // calculation on half-restored fields.
            calculate = false;

            getProductFromOrder(deviceSetting.getDeviceSettingWarehouseCode());
            setSpinnersPosition();

            calculate = true;
        }
    }

    private void getProductFromOrder(String warehouse_code) {
        // detail is used without a null check; an empty or null product reference in it means
        // there is no saved line, and then the form fields are left as they are.
        detail = detailsOfTheOrdersModel.getOrderItem(ProductReference, deviceSetting.getDeviceSettingCompanyCatalogCode(), warehouse_code);

        if (!ADGString.emptyOrNull(detail.getOrderItemProductReference())) {
            // Restores the saved box, unit and total quantities, the amount, the list price and
            // the manual discount percent.
            box_quantity_text.setText(String.valueOf(detail.getOrderItemQuantityBox()));
            quantity_text.setText(String.valueOf(detail.getOrderItemQuantityUnit()));
            total_quantity_text.setText(String.valueOf(detail.getOrderItemQuantity()));
            total_text.setText(ADGString.DecimalFormat(detail.getOrderItemAmount()));
            edit_list_price_text.setText(String.valueOf(detail.getOrderItemListPrice()));
            manual_discount_text.setText(String.valueOf(detail.getOrderItemManualDiscountPercent()));
        }
    }

    private void setSpinnersPosition() {
        // A saved unit id of 0 selects the default sales unit (see getSpinnerPosition). A saved
        // line's price is kept to be written back after the unit's price.
        savedListPrice = ADGString.emptyOrNull(detail.getOrderItemProductReference()) ? null : String.valueOf(detail.getOrderItemListPrice());
        // Moving the spinners fires their listeners, which set the unit price, rebuild the price
        // list and reload the warehouse's saved line.
        spinnerUnitDetail.setSelection(getSpinnerPosition(QuotationsRepository._ProductController.getUnitDetails(), detail.getOrderItemUniteID()));
        spinnerWarehouse.setSelection(getSpinnerWarehousesPosition(QuotationsRepository._ProductController.getProductWarehouses(), deviceSetting.getDeviceSettingWarehouseCode()));
    }

    /**
     * Returns false only when a quantity field fails to parse. That field is then cleared, and
     * clearing it fires the watcher again, which recalculates with that field counted as 0. In
     * every other case it returns true, including when calculate is false and nothing is done.
     */
    public boolean calculateItems() {
        if (calculate) {
            // Zeroed first so an empty field counts as 0 and no value from the previous call
            // survives.
            QuotationsRepository._QtyTotal = 0;
            QuotationsRepository._ItemAmount = 0;
            QuotationsRepository._QtyBox = 0;
            QuotationsRepository._QtyUnit = 0;

            if (!ADGString.emptyOrNull(box_quantity_text.getText().toString().trim())) // Caja
            {
                try {
                    // A value too large for a double, such as "1e400", parses to Infinity, fails
                    // this check and leaves _QtyBox at 0. Text like "-" throws and clears the
                    // field.
                    if (Double.parseDouble(box_quantity_text.getText().toString().trim()) < Double.MAX_VALUE)
                        QuotationsRepository._QtyBox = Double.parseDouble(box_quantity_text.getText().toString().trim());
                } catch (Exception ex) {
                    box_quantity_text.setText("");
                    ex.printStackTrace();
                    return false;
                }
            }

            if (!ADGString.emptyOrNull(quantity_text.getText().toString().trim())) // Unidades
            {
                try {
                    if (Double.parseDouble(quantity_text.getText().toString().trim()) < Double.MAX_VALUE)
                        QuotationsRepository._QtyUnit = Double.parseDouble(quantity_text.getText().toString().trim());
                } catch (Exception ex) {
                    quantity_text.setText("");
                    ex.printStackTrace();
                    return false;
                }
            }

            // An empty or unparsable price becomes 0; unlike the quantities, the field is not
            // cleared.
            if (ADGString.emptyOrNull(edit_list_price_text.getText().toString().trim()))
                QuotationsRepository._ItemListPrice = 0.0;
            else {
                try {
                    QuotationsRepository._ItemListPrice = Double.parseDouble(edit_list_price_text.getText().toString().trim());
                } catch (NumberFormatException ex) {
                    QuotationsRepository._ItemListPrice = 0.0;
                    ex.printStackTrace();
                }
            }

            // A parsed percent is stored as typed. The manual discount amount is zeroed here only
            // when the field is empty or unparsable.
            if (ADGString.emptyOrNull(manual_discount_text.getText().toString().trim())) {
                QuotationsRepository._OrderItemManualDiscountPercent = 0.0;
                QuotationsRepository._OrderItemManualDiscountAmount = 0.0;
            } else {
                try {
                    QuotationsRepository._OrderItemManualDiscountPercent = Double.parseDouble(manual_discount_text.getText().toString().trim());
                } catch (NumberFormatException ex) {
                    QuotationsRepository._OrderItemManualDiscountPercent = 0.0;
                    QuotationsRepository._OrderItemManualDiscountAmount = 0.0;
                    ex.printStackTrace();
                }
            }

            // Works from the shared quantities, price and discount fields set above; the totals,
            // tax, gross price and discount amount it leaves in the repository are shown below.
            QuotationsRepository.calculationsOrderItems();

            // Reset so a stale offer price is not shown when the product has no quantity offer.
            offer_price_text.setText("0");

            total_quantity_text.setText(ADGString.DecimalFormat(QuotationsRepository._QtyTotal));
            total_text.setText(ADGString.DecimalFormat(QuotationsRepository._ItemAmount));
            // Discount and subtotal are per-unit amounts times the total quantity, e.g. 3 units
            // with a 2.5 discount amount show 7.5 before formatting.
            discount_text.setText(ADGString.DecimalFormat(QuotationsRepository._QtyTotal * QuotationsRepository._OrderItemDiscountAmount));
            tax_text.setText(ADGString.DecimalFormat(QuotationsRepository._ItemTaxAmount));
            subtotal_text.setText(ADGString.DecimalFormat(QuotationsRepository._QtyTotal * QuotationsRepository._ItemGrossPrice));

            // Ofertas.
            if (QuotationsRepository._ProductController.hasOfferByQuantity()) {
                double quantityEquivalent = QuotationsRepository._QtyTotal * QuotationsRepository._QuantityEquivalent;
                double offerByQuantityPrice = QuotationsRepository._ProductController.getOfferByQuantityPrice(quantityEquivalent);

                offer_price_text.setText(String.valueOf(offerByQuantityPrice));

                if (offerByQuantityPrice > 0) {
                    final double price = QuotationsRepository._QuantityEquivalent * offerByQuantityPrice;

                    // Writing the price fires the watcher and runs calculateItems again with the
                    // offer price; this check stops that from repeating once the price already
                    // matches.
                    if (price != QuotationsRepository._ItemListPrice) {
                        edit_list_price_text.setText(String.valueOf(price));
                    }

                    offer_price_layout.setVisibility(View.VISIBLE);
                } else
                    offer_price_layout.setVisibility(View.GONE);
            } else
                offer_price_layout.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_order_products_manual, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The offer item's visibility follows hasOffer on the first product and is left as
        // inflated when no product was found.
        if (ListProductsController != null && !ListProductsController.isEmpty()) {
            final MenuItem menuItemOffer = menu.findItem(R.id.item_view_offer);
            menuItemOffer.setVisible(ListProductsController.get(0).hasOffer());
        }

        // Si el modulo no esta activo, entonces deshabilitamos el menu.
        if (!Repository.showModule(Modules.getCustomers_module_code()))
            menu.getItem(1).setEnabled(false);

        if (!Repository.showModule(Modules.getOrders_module_code()))
            menu.getItem(2).setEnabled(false);

        if (!Repository.showModule(Modules.getProducts_module_code()))
            menu.getItem(5).setEnabled(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_calculator:
                // Opens the calculator without leaving this form.
                new ADGCalculator(this);
                return true;
            case R.id.item_customer_info:
                QuotationsRepository.displayCustomerInformation();
                return true;
            case R.id.item_list_products:
                // Same navigation and extras as closeActivity.
                final String[] keysOffer = {"order"};
                final String[] valuesOffer = {"2"};

                ArrayList<String[]> putExtras = new ArrayList<>();
                putExtras.add(keysOffer);
                putExtras.add(valuesOffer);


                new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, putExtras);
                return true;
            case R.id.item_order_process:
                QuotationsRepository.goToOrderInProcess();
                return true;
            case R.id.item_save:
                saveItemInOrder();
                return true;
            case R.id.item_view_offer:
                // Opens OfferView only when the product's offer flag is 1; otherwise a warning
                // toast is shown and the form stays open.
                if (ListProductsController != null && !ListProductsController.isEmpty()) {
                    if (ListProductsController.get(0).getProductOffer() == 1) {
                        final String[] keysOffer2 = {"product_reference", "transaction"};
                        final String[] valuesOffer2 = {ListProductsController.get(0).getProductReference(), String.valueOf(transaction)};

                        ArrayList<String[]> putExtras2 = new ArrayList<>();
                        putExtras2.add(keysOffer2);
                        putExtras2.add(valuesOffer2);

                        new ADGCloseAndStartActivity(this, false, OfferView.class, R.string.app_name_large, putExtras2);
                    } else
                        FancyToast.makeText(this, getString(R.string.toast_not_marked_for_offer), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Guardar.
     * */
    // Click item
    public void saveItemInOrder() {
        QuotationsRepository.addItemToCurrentOrder();
    }

    /*
     * Cascadas para spinners.
     * */
    // Unit details.
    private void setSpinnerUnitDetail(ArrayList<UnitDetailController> unitDetails) {
        // A new adapter is built only for a non-empty list; otherwise any previous adapter is
        // emptied and set again, which may be null.
        if (unitDetails != null && !unitDetails.isEmpty())
            unitDetailAdapter = new UnitDetailAdapter(getApplicationContext(), unitDetails, this, deviceSetting, QuotationsRepository.customer);
        else {
            if (unitDetailAdapter != null) {
                unitDetailAdapter.clear();
                unitDetailAdapter.notifyDataSetChanged();
            }
        }

        spinnerUnitDetail.setAdapter(unitDetailAdapter);
        spinnerUnitDetail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen unit decides input rules, quantity equivalent, list price, minimum
                // price and the price choices, in that order.
                final UnitDetailController unitDetail = (UnitDetailController) parent.getItemAtPosition(position);
                if (unitDetail != null) {
                    // A non-fractional unit truncates the current quantities, e.g. "2.75" becomes
                    // 2. "0.5" truncates to 0, which fails the check below, so that text is left
                    // as it is.
                    if (unitDetail.getFractional() == 0) {
                        quantity_text.setInputType(InputType.TYPE_CLASS_NUMBER);
                        box_quantity_text.setInputType(InputType.TYPE_CLASS_NUMBER);
                        plusPointTwoFiveBtn.setEnabled(false);
                        plusPointFiveZeroBtn.setEnabled(false);
                        plusPointSevenFiveBtn.setEnabled(false);
                        try {
                            int unitQty = quantity_text.getText().toString().isEmpty() ? 0 : (int) Double.parseDouble(quantity_text.getText().toString());
                            int boxQty = box_quantity_text.getText().toString().isEmpty() ? 0 : (int) Double.parseDouble(box_quantity_text.getText().toString());
                            if (unitQty > 0) {
                                quantity_text.setText(String.valueOf(unitQty));
                            }
                            if (boxQty > 0) {
                                box_quantity_text.setText(String.valueOf(boxQty));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        quantity_text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        box_quantity_text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        plusPointTwoFiveBtn.setEnabled(true);
                        plusPointFiveZeroBtn.setEnabled(true);
                        plusPointSevenFiveBtn.setEnabled(true);
                    }

                    QuotationsRepository._UnitId = unitDetail.getUnit_id();
                    // "x" uses the factor as is and "/" uses its reciprocal, e.g. factor 4 gives
                    // 0.25. Any other marker leaves the previous equivalent in place.
                    if (unitDetail.getUnit_add_subtract().matches("x"))
                        QuotationsRepository._QuantityEquivalent = unitDetail.getUnit_factor();
                    else if (unitDetail.getUnit_add_subtract().matches("/"))
                        QuotationsRepository._QuantityEquivalent = (1.0 / unitDetail.getUnit_factor());

                    // Price levels 2 to 4 map to positions 1 to 3; level 1 or any other value
                    // falls to the first price at position 0.
                    int price_position = 0;
                    // Cual precio, segun el tipo de facturacion.
                    switch (Repository.getUserFirstActivePriceOrDefault(settingsController.getProductPrice())) {
                        default:
                            price_position = 0;
                            edit_list_price_text.setText(String.valueOf(unitDetail.getUnit_first_price()));
                            break;
                        case 2:
                            price_position = 1;
                            edit_list_price_text.setText(String.valueOf(unitDetail.getUnit_second_price()));
                            break;
                        case 3:
                            price_position = 2;
                            edit_list_price_text.setText(String.valueOf(unitDetail.getUnit_third_price()));
                            break;
                        case 4:
                            price_position = 3;
                            edit_list_price_text.setText(String.valueOf(unitDetail.getUnit_fourth_price()));
                            break;
                    }
                    // Runs with the new unit price before the price spinner is rebuilt, which may
                    // then replace the price.
                    calculateItems();
                    // Precios.
                    ArrayList<String> prices = new ArrayList<>();
                    // The user's minimum level replaces the company's only when the per-user
                    // setting is 1 and a user is set.
                    int minimum_price = settingsController.getMinimum_price();
                    if (settingsController.getMinimum_price_by_user() == 1 && Repository._User != null)
                        minimum_price = Repository._User.getMinimum_price();
                    // The first price is listed only when the minimum level is exactly 1. A higher
                    // level n is listed when it is enabled and the minimum is n or lower, e.g.
                    // minimum 3 with all enabled gives the third and fourth prices. Positions in
                    // this list therefore need not match price_position.
                    if (settingsController.getPrice_one() == 1) {
                        if (minimum_price == 1) {
                            prices.add(String.valueOf(unitDetail.getUnit_first_price()));
                        }
                    }
                    if (settingsController.getPrice_two() == 1) {
                        if (minimum_price <= 2) {
                            prices.add(String.valueOf(unitDetail.getUnit_second_price()));
                        }
                    }
                    if (settingsController.getPrice_three() == 1) {
                        if (minimum_price <= 3) {
                            prices.add(String.valueOf(unitDetail.getUnit_third_price()));
                        }
                    }
                    if (settingsController.getPrice_four() == 1) {
                        if (minimum_price <= 4) {
                            prices.add(String.valueOf(unitDetail.getUnit_fourth_price()));
                        }
                    }
                    // Records the price at the minimum level; a level outside 1 to 4 leaves the
                    // previous minimum in place.
                    if (minimum_price == 1) {
                        QuotationsRepository._ItemMinimumPrice = unitDetail.getUnit_first_price();
                    }
                    if (minimum_price == 2) {
                        QuotationsRepository._ItemMinimumPrice = unitDetail.getUnit_second_price();
                    }
                    if (minimum_price == 3) {
                        QuotationsRepository._ItemMinimumPrice = unitDetail.getUnit_third_price();
                    }
                    if (minimum_price == 4) {
                        QuotationsRepository._ItemMinimumPrice = unitDetail.getUnit_fourth_price();
                    }
                    setSpinnerPrice(prices, price_position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * A unit_id of 0 matches the first default sales unit, or any unit whose own id is 0,
     * whichever comes first; with no match the first position is used.
     */
    private int getSpinnerPosition(ArrayList<UnitDetailController> unitDetails, final int unit_id) {
        int position = 0;
        for (UnitDetailController unitDetail : unitDetails) {
            if (unit_id == 0 && unitDetail.getDefault_sales_unit() == 1)
                return position;
            else if (unitDetail.getUnit_id() == unit_id)
                return position;
            else
                position++;
        }

        return 0;
    }

    // Warehouse
    private void setSpinnerWarehouses(ArrayList<ProductWarehousesController> productWarehouses) {
        // With no warehouses the whole warehouse section is hidden.
        if (productWarehouses != null && !productWarehouses.isEmpty()) {
            productWarehouseSpinnerAdapter = new ProductWarehouseSpinnerAdapter(getApplicationContext(), productWarehouses);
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
                // Fires for the initial selection as well, so the saved line is restored here
                // again for the selected warehouse.
                final ProductWarehousesController productWarehouse = (ProductWarehousesController) parent.getItemAtPosition(position);

                if (productWarehouse != null) {
                    QuotationsRepository._WarehouseCode = productWarehouse.getWarehouseCode();

                    // Off while the fields are cleared and the saved line reloaded, so no
                    // calculation runs on a half-cleared form. The price and manual discount
                    // fields are not cleared here.
                    calculate = false;

                    total_quantity_text.setText("");
                    quantity_text.setText("");
                    box_quantity_text.setText("");
                    total_text.setText("0.00");

                    // For a warehouse with no saved line, the quantity fields stay empty and count
                    // as 0 below.
                    getProductFromOrder(productWarehouse.getWarehouseCode());

                    calculate = true;

                    calculateItems();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * String.matches treats warehouse_code as a pattern over the whole code; with no match the
     * first position is used.
     */
    private int getSpinnerWarehousesPosition(ArrayList<ProductWarehousesController> productWarehouses, final String warehouse_code) {
        int position = 0;
        for (ProductWarehousesController productWarehouse : productWarehouses) {
            if (productWarehouse.getWarehouseCode().matches(warehouse_code))
                return position;
            else
                position++;
        }

        return 0;
    }

    // Price
    private void setSpinnerPrice(ArrayList<String> prices, int position) {
        // When price selection is off or no price is listed, the section is hidden and a saved
        // line's price is written back directly in place of the unit price.
        if (settingsController.getEnable_price_selection() != 1 || prices == null || prices.isEmpty()) {
            findViewById(R.id.priceSelectionLayout).setVisibility(View.GONE);
            if (savedListPrice != null)
                edit_list_price_text.setText(savedListPrice);
            savedListPrice = null;
        } else {
            final ArrayAdapter<String> dataAdapter;

            dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, prices);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerPrice.setAdapter(dataAdapter);
            // The entry equal to the unit price is selected; failing that, the position is clamped:
            // for example, position 3 with two listed prices becomes 1.
            int i = prices.indexOf(edit_list_price_text.getText().toString().trim());
            position = i >= 0 ? i : position > prices.size() - 1 ? prices.size() - 1 : position;
            spinnerPrice.setSelection(position);
            spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A reopened line's saved price wins over the first pick.
                    String price = savedListPrice != null ? savedListPrice : (String) parent.getItemAtPosition(position);
                    // Cleared so later picks use the value from the spinner.
                    savedListPrice = null;

                    // Setting the text already runs calculateItems through the watcher; the call
                    // after it recalculates once more with the same values.
                    edit_list_price_text.setText(price);
                    calculateItems();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    private double getUnitPrice() {
        if (unitDetail != null) {
            // Cual precio, segun el tipo de facturacion.
            switch (Repository.getUserFirstActivePriceOrDefault(settingsController.getProductPrice())) {
                default:
                    return unitDetail.getUnit_first_price();
                case 2:
                    return unitDetail.getUnit_second_price();
                case 3:
                    return unitDetail.getUnit_third_price();
                case 4:
                    return unitDetail.getUnit_fourth_price();
            }
        }

        return 0.0;
    }

    /*
     * Listeners.
     * */
    // Text Editor Listener
    TextView.OnEditorActionListener EditorActionListener = (v, actionId, event) -> {

        // Both Done and Next recalculate; only Done also saves the line. Returning false lets the
        // keyboard carry on with its usual action, such as moving focus.
        if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == KeyEvent.KEYCODE_DEL)) {
            switch (v.getId()) {
                default:
                    calculateItems();
                    // Click item
                    if ((actionId == EditorInfo.IME_ACTION_DONE))
                        saveItemInOrder();

                    break;
            }
        }

        return false;
    };

    // Text Change Listener
    TextWatcher textWatcherListener = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            calculateItems();
        }
    };

    /**
     * An absent view, empty text or unparsable text all give 0 without touching the field, unlike
     * calculateItems, which clears a bad field.
     */
    private double GetQuantity() {
        String quantityText = quantity_text != null ? quantity_text.getText().toString().trim() : "";

        if (quantityText.isEmpty())
            return 0.0;
        else {
            double quantity = 0.0;
            try {
                quantity = Double.parseDouble(quantityText);
            } catch (NumberFormatException ignored) {
            }
            return quantity;
        }
    }

    /**
     * Same rules as GetQuantity, applied to the box quantity field.
     */
    private double GetBoxQuantity() {
        String quantityText = box_quantity_text != null ? box_quantity_text.getText().toString().trim() : "";

        if (quantityText.isEmpty())
            return 0.0;
        else {
            double quantity = 0.0;
            try {
                quantity = Double.parseDouble(quantityText);
            } catch (NumberFormatException ignored) {
            }
            return quantity;
        }
    }

    // Sumar cantidad fraccionada.
    private void AddToQuantity(double quantityToAdd) {
        double quantity = GetQuantity();
        quantity += quantityToAdd;

        if (quantity < 0.0)
            quantity = 0.0;

        quantity_text.setText(ADGString.DecimalWithoutZeros(quantity));
    }

    // Sumar cantidad fraccionada caja.
    private void AddToBoxQuantity(double quantityToAdd) {
        double quantity = GetBoxQuantity();
        quantity += quantityToAdd;

        if (quantity < 0.0)
            quantity = 0.0;

        box_quantity_text.setText(ADGString.DecimalWithoutZeros(quantity));
    }

    // Fraccionada.
    private void AddFractionalQuantity(double quantityToAdd) {
        View focus = this.getCurrentFocus();

        if (focus instanceof EditText) {
            if (focus == quantity_text) {
                AddToQuantity(quantityToAdd);
            } else if (focus == box_quantity_text) {
                AddToBoxQuantity(quantityToAdd);
            }
        }
    }

    // Resetear entrada.
    private void ClearFractionalQuantity() {
        View focus = this.getCurrentFocus();

        if (focus instanceof EditText) {
            if (focus == quantity_text) {
                quantity_text.setText(String.valueOf(0));
            } else if (focus == box_quantity_text) {
                box_quantity_text.setText(String.valueOf(0));
            }
        }
    }
}
