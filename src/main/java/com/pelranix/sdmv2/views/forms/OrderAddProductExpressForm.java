/*
 * Lets the user look up one product by reference and enter box and unit quantities, price and
 * manual discount for a line of the current order, showing quantity, amount, discount and net
 * price as they change. A lookup loads the customer, unit details, warehouses and discount percent
 * into the shared static fields of OrdersRepository, fills the spinners and copies in any existing
 * line for that product. Every recalculation copies the field values into those statics, calls
 * OrdersRepository.calculationsOrderItems and writes the results back to the fields. The calculate
 * flag is switched off while fields are filled from stored data, so the text watchers do not
 * compute on half-filled input. Saving hands the shared state to
 * OrdersRepository.addItemToCurrentOrder, and leaving restarts the product list.
 */
package com.pelranix.sdmv2.views.forms;

import android.app.AlertDialog;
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
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.offers.BottomSheetOffersByQuantityDialogFragment;
import com.pelranix.sdmv2.updates.offers.OfferView;
import com.pelranix.sdmv2.updates.product_warehouses.ProductWarehouseSpinnerAdapter;
import com.pelranix.sdmv2.updates.unit_details.UnitDetailAdapter;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrderAddProductExpressForm extends SDMActivity {

    /**
     * Sent as the "transaction" extra when ProductBonusOffer opens OfferView.
     */
    final int        transaction        = 1;
    CustomersModel               customersModel;
    DetailsOfTheOrdersModel      detailsOfTheOrdersModel;
    UnitDetailModel              unitDetailModel;
    ProductWarehousesModel       productWarehousesModel;
    ProductsModel                productsModel;
    DetailsOfTheOrderController  detail;
    /**
     * Result of the last reference lookup. Only element 0 is used. It stays null until a lookup
     * runs, and while it is null or empty the editor action neither recalculates nor saves and the
     * offer menu item is left as inflated.
     */
    List<ProductsController>     ListProductsController;
    /**
     * Gate for calculateItems: while false that method returns true without reading or writing
     * anything. Code that fills fields from the database turns it off first and back on
     * afterwards.
     */
    boolean                      calculate;
    /**
     * Price of an order line that already exists, held from setSpinnersPosition until
     * setSpinnerPrice or the first price-spinner pick writes it into the list price field and
     * clears it. While null, the unit or price selection decides the price.
     */
    String                       savedListPrice;
    Spinner                      spinnerWarehouse;
    Spinner                      spinnerUnitDetail;
    Spinner                      spinnerPrice;
    TextView                     textViewProductDescription;
    EditText                     EditTextProductReference;
    TextView                     textViewProductPackagingQuantity;
    EditText                     EditTextProductBoxQty;
    EditText                     EditTextProductPriceList;
    EditText                     EditTextProductUniteQty;
    EditText                     EditTextProductPriceNet;
    EditText                     EditTextProductQty;
    EditText                     EditTextProductImporte;
    EditText                     EditTextDiscount;
    UnitDetailController         unitDetail;
    ProductWarehouseSpinnerAdapter productWarehouseSpinnerAdapter;
    UnitDetailAdapter            unitDetailAdapter;
    EditText                     EditTextManualDiscount;
    EditText                     EditTextProductOfferPrice;
    RelativeLayout              offerPriceLayout;
    ImageView                    ImageViewOffer;
    ImageView                   ImageViewOfferPrice;
    /**
     * Reference being edited. It comes from the "product_reference" extra or the reference field,
     * and is cleared when a lookup finds nothing.
     */
    String                       ProductReference   = "";
    TextView                    TextViewManualDiscountLabel;
    Toolbar toolbar;
    /**
     * Hardware or gesture back goes through closeActivity, so it lands on the product list instead
     * of finishing to whatever screen was below.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeActivity();
        }
    };
    /**
     * Added to the box, unit and manual discount fields only, so each keystroke there
     * recalculates, subject to the calculate flag. Writes to the list price field do not
     * recalculate through this watcher.
     */
    TextWatcher   textWatcherListener        = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            calculateItems();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Shared by the reference, box, unit and list price fields. The field is told apart by its
     * view id.
     */
    TextView.OnEditorActionListener EditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done and Next both run the block. Done also saves the line further down.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == KeyEvent.KEYCODE_DEL) {

                switch (v.getId()) {
                    // A new reference reloads everything with calculate off. A blank reference
                    // keeps the product already shown.
                    case R.id.EditTextProductReference:
                        if (!ADGString.emptyOrNull(EditTextProductReference.getText().toString().trim())) {
                            ProductReference = EditTextProductReference.getText().toString().trim();
                            calculate = false;
                            fillViewObjectFromDatabase();
                        }
                        break;
                    case R.id.EditTextProductBoxQty:
                        // The box count is parsed first so the setting check below sees the typed
                        // value. A blank or unparsable entry counts as 0.
                        OrdersRepository._QtyBox = 0.00;
                        if (!ADGString.emptyOrNull(EditTextProductBoxQty.getText().toString().trim())) {
                            try {
                                OrdersRepository._QtyBox = Double.parseDouble(EditTextProductBoxQty.getText().toString().trim());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // With boxes turned off in settings, any positive box count is refused.
                        // For example, typing 3 clears the field, resets _QtyBox to 0 and shows an
                        // alert.
                        if (settingsController.getOrderBoxes() == 0 && OrdersRepository._QtyBox > 0) {
                            EditTextProductBoxQty.setText("");
                            OrdersRepository._QtyBox = 0.00;
                            CreateDialog.MessageAlert(OrderAddProductExpressForm.this, getString(R.string.app_name_large), "El dispositivo esta configurado para no permitir ventas en Unidad Caja.");
                        }

                        break;
                }

                // Runs only once a product has loaded. For the reference case this is the point
                // where calculate turns back on after the reload.
                if (ListProductsController != null && !ListProductsController.isEmpty()) {
                    // calculate is switched back on before the call below. From here on, edits
                    // to the box, unit and manual discount fields recalculate.
                    calculate = true;
                    calculateItems();
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        saveItemInOrder();
                    }
                }
            }
            // Returning false leaves the keyboard's own action, such as moving focus, to run as
            // well.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);

        setContentView(R.layout.form_order_products_express);
        // Registered with this activity as owner, so the callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeActivity());
        Bundle bundle = getIntent().getExtras();

        // The extra is optional. Without it the form opens empty and waits for a reference to be
        // typed.
        if (bundle != null) {
            if ((bundle.containsKey("product_reference"))) {
                ProductReference = bundle.getString("product_reference", "").trim();
            }
        }

        // The shared order-item state is reset before linkObjectView can load a product into it,
        // so values from an earlier screen do not leak into this line.
        OrdersRepository.reset();
        OrdersRepository._showDialog = false;
        // Must come after setContentView, because it looks up every view by id.
        linkObjectView();
    }

    private void closeActivity() {
        // ADGCloseAndStartActivity pairs the two arrays by index, so this sends the extra "order"
        // with value "1".
        String[]           keysOffer   = {"order"};
        String[]           valuesOffer = {"1"};
        ArrayList<String[]> putExtras   = new ArrayList<>();
        putExtras.add(keysOffer);
        putExtras.add(valuesOffer);
        new ADGCloseAndStartActivity(OrderAddProductExpressForm.this, false, ProductsList.class, R.string.app_name_large, putExtras);
    }

    /**
     * Builds the data models, binds the views, wires all listeners and, when a reference came in
     * the intent, loads that product.
     */
    private void linkObjectView() {
        customersModel = new CustomersModel(this, deviceSetting);
        detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(this, deviceSetting);
        unitDetailModel = new UnitDetailModel(this);
        productWarehousesModel = new ProductWarehousesModel(this, deviceSetting);
        productsModel = new ProductsModel(this, deviceSetting);
        spinnerUnitDetail = findViewById(R.id.spinnerUnitDetail);
        spinnerWarehouse = findViewById(R.id.spinnerWarehouse);
        spinnerPrice = findViewById(R.id.spinnerPrice);
        textViewProductDescription = findViewById(R.id.textViewProductDescription);
        EditTextProductReference = findViewById(R.id.EditTextProductReference);
        textViewProductPackagingQuantity = findViewById(R.id.textViewProductPackagingQuantity);
        EditTextProductBoxQty = findViewById(R.id.EditTextProductBoxQty);
        EditTextProductPriceList = findViewById(R.id.EditTextProductPriceList);
        EditTextProductUniteQty = findViewById(R.id.EditTextProductUniteQty);
        EditTextProductPriceNet = findViewById(R.id.EditTextProductPriceNet);
        EditTextProductQty = findViewById(R.id.EditTextProductQty);
        EditTextProductImporte = findViewById(R.id.EditTextProductImporte);
        EditTextDiscount = findViewById(R.id.EditTextDiscount);
        EditTextManualDiscount = findViewById(R.id.EditTextManualDiscount);
        EditTextProductOfferPrice = findViewById(R.id.EditTextProductOfferPrice);
        ImageViewOffer = findViewById(R.id.ImageViewOffer);
        ImageViewOfferPrice = findViewById(R.id.ImageViewOfferPrice);
        TextViewManualDiscountLabel   = findViewById(R.id.TextViewManualDiscountLabel);
        offerPriceLayout = findViewById(R.id.offerPriceLayout);
        // The list price field gets the editor action but not the text watcher, so a typed price
        // is only used once Done or Next is pressed, or on the next change to a quantity or
        // discount field.
        EditTextProductReference.setOnEditorActionListener(EditorActionListener);
        EditTextProductBoxQty.setOnEditorActionListener(EditorActionListener);
        EditTextProductUniteQty.setOnEditorActionListener(EditorActionListener);
        EditTextProductPriceList.setOnEditorActionListener(EditorActionListener);
        EditTextProductBoxQty.addTextChangedListener(textWatcherListener);
        EditTextProductUniteQty.addTextChangedListener(textWatcherListener);
        EditTextManualDiscount.addTextChangedListener(textWatcherListener);
        ImageViewOfferPrice.setOnClickListener(view -> showProductOffers());
        textViewProductDescription.setText("");
        textViewProductPackagingQuantity.setText("");
        ImageViewOffer.setVisibility(View.GONE);
        // Filling happens with calculate off. Turning it back on afterwards lets later user edits
        // recalculate.
        if (!ADGString.emptyOrNull(ProductReference)) {
            calculate = false;
            fillViewObjectFromDatabase();
            calculate = true;
        }
    }
    /**
     * Loads the product for ProductReference and prepares the whole form for it, or clears the
     * form when nothing matches.
     */
    private void fillViewObjectFromDatabase() {
        // Discount and net price are zeroed first so a previous product's discount cannot carry
        // over when the new one earns none.
        OrdersRepository._OrderItemDiscountPercent = 0.00;
        OrdersRepository._OrderItemDiscountAmount = 0.00;
        OrdersRepository._OrderItemPriceNet = 0.00;

        ArrayList<CustomersController> customersOrder = customersModel.getCustomerOrder();
        // With no customer on the current order (a cash order), OrdersRepository.customer is cleared.
        // The classification and customer discounts below need a customer.
        if (!customersOrder.isEmpty()) {
            OrdersRepository.customer = customersModel.getCustomerOrder().get(0);
        } else {
            OrdersRepository.customer = null;
        }

        // Whatever comes back, only element 0 is used further on.
        ListProductsController = productsModel.getProductsByNameOrReference(ProductReference, true, null, 1);

        // Either the company setting or the user's permission alone is enough to make the list
        // price field non-focusable.
        if ((settingsController.getAllowPriceChangeInOrders() == 0) || (Repository._User.getAllow_price_changes() == 0)) {
            EditTextProductPriceList.setFocusable(false);
        }

        if (!ListProductsController.isEmpty()) {
            OrdersRepository._ProductController = ListProductsController.get(0);

            toolbar.setTitle(OrdersRepository._ProductController.getProductCode());

            // Units are appended to the product's own unit list, which then feeds the unit spinner
            // and the position lookup.
            ArrayList<UnitDetailController> unitDetailControllers = unitDetailModel.getAllUnits(OrdersRepository._ProductController.getProductReference(), settingsController);

            OrdersRepository._ProductController.getUnitDetails().addAll(unitDetailControllers);

            // Warehouses are first looked up by the device's seller code. Only when that finds
            // none is the device's warehouse code used.
            ArrayList<ProductWarehousesController> productWarehouses = productWarehousesModel.get(OrdersRepository._ProductController, deviceSetting.getDeviceSettingSellerCode());
            if(productWarehouses.isEmpty()) {
                productWarehouses = productWarehousesModel.getByWarehouse(OrdersRepository._ProductController, deviceSetting.getDeviceSettingWarehouseCode());
            }

            OrdersRepository._ProductController.setProductWarehouses(productWarehouses);

            // "N" means whole quantities only. Any other value, including null, allows signed
            // decimals. The unit spinner listener can override this per unit.
            if (OrdersRepository._ProductController.getProductFractional() != null && OrdersRepository._ProductController.getProductFractional().equals("N")) {
                EditTextProductUniteQty.setInputType(InputType.TYPE_CLASS_NUMBER);
                EditTextProductBoxQty.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                EditTextProductUniteQty.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                EditTextProductBoxQty.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
            }

            textViewProductDescription.setText(OrdersRepository._ProductController.getProductName());
            EditTextProductReference.setText(OrdersRepository._ProductController.getProductReference());
            textViewProductPackagingQuantity.setText(String.valueOf(OrdersRepository._ProductController.getProductPackaging()));
            EditTextProductPriceList.setText(String.valueOf(OrdersRepository._ProductController.getProductPrice()));

            // Discount priority: the product's own percent if above 0, then the classification
            // discount for this customer and product classification, then the customer's percent
            // if above 0. For example, a product at 0%, no classification row and a customer at 5%
            // gives 5%. A product that refuses discounts ("N", any case) or a cash order with no
            // customer gets 0.
            if (!OrdersRepository._ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N")) {

                if (OrdersRepository._ProductController.getProductDiscount() > 0) {
                    OrdersRepository._OrderItemDiscountPercent = OrdersRepository._ProductController.getProductDiscount();
                } else {
                    if(OrdersRepository.customer != null) {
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

            // The offer icon shows for a bonus offer (flag 1) or a quantity offer. The offer price
            // row shows only for quantity offers.
            ImageViewOffer.setVisibility((OrdersRepository._ProductController != null && ((OrdersRepository._ProductController.getProductOffer() == 1) || OrdersRepository._ProductController.hasOfferByQuantity())) ? View.VISIBLE : View.GONE);

            findViewById(R.id.offerPriceLayout).setVisibility(OrdersRepository._ProductController.hasOfferByQuantity() ? View.VISIBLE : View.GONE);

            // Order matters: getProductFromOrder sets detail, and setSpinnersPosition reads detail
            // to choose the unit and keep the saved price.
            setSpinnerUnitDetail(OrdersRepository._ProductController.getUnitDetails());
            setSpinnerWarehouses(OrdersRepository._ProductController.getProductWarehouses());
            getProductFromOrder(deviceSetting.getDeviceSettingWarehouseCode());
            setSpinnersPosition();
            
            // The manual discount row is hidden when the company disallows product discounts, or
            // when the product is tax-exempt ("N") and discounts on exempt products are off.
            // Otherwise the label shows the seller's maximum percent, and a maximum of 0 or less
            // disables the field.
            if (settingsController.getAllow_discount_on_products() == 0 || (OrdersRepository._ProductController.getProductPaysTax().equalsIgnoreCase("N") && settingsController.getApply_discount_to_exempt_products() == 0)) {
                findViewById(R.id.manualDiscountLayout).setVisibility(View.GONE);
            }else {
                TextViewManualDiscountLabel.setText("Desc. manual (" + sellerController.getSellerDiscountPercent() + "% max.):");
                if (sellerController.getSellerDiscountPercent()<=0) {
                    EditTextManualDiscount.setEnabled(false);
                }
            }

        } else {
            // With no match the reference and fields are cleared. ListProductsController is now
            // empty, so further editor actions neither calculate nor save.
            CreateDialog.MessageAlert(OrderAddProductExpressForm.this, getString(R.string.app_name_large), "No existen productos con la referencia especificada [" + ProductReference + "].");
            ProductReference = "";
            textViewProductDescription.setText("");
            EditTextProductReference.setText("");
            textViewProductPackagingQuantity.setText("");
            EditTextProductPriceList.setText("");
            EditTextProductPriceNet.setText("");
            EditTextProductUniteQty.setText("");
            EditTextProductBoxQty.setText("");
            EditTextProductQty.setText("");
        }
    }

    /**
     * Returns false only when the box or unit text fails to parse, after clearing that field. It
     * returns true in every other case, including when calculate is off.
     */
    public boolean calculateItems() {
        if (calculate) {

            // Totals are zeroed first so a blank box or unit field counts as 0.
            OrdersRepository._QtyTotal = 0.00;
            OrdersRepository._ItemAmount = 0.00;
            OrdersRepository._QtyBox = 0.00;
            OrdersRepository._QtyUnit = 0.00;

            if (!ADGString.emptyOrNull(EditTextProductBoxQty.getText().toString().trim())) {
                try {
                    // A value that parses to infinity, such as "1e400", fails this test and leaves
                    // the quantity at 0.
                    if (Double.parseDouble(EditTextProductBoxQty.getText().toString().trim()) < Double.MAX_VALUE) {
                        OrdersRepository._QtyBox = Double.parseDouble(EditTextProductBoxQty.getText().toString().trim());
                    }
                } catch (Exception e) {
                    // Clearing the field fires the text watcher, which runs this method again with
                    // the field blank.
                    EditTextProductBoxQty.setText("");
                    e.printStackTrace();
                    return false;
                }
            }

            if (!ADGString.emptyOrNull(EditTextProductUniteQty.getText().toString().trim())) {
                try {
                    if (Double.parseDouble(EditTextProductUniteQty.getText().toString().trim()) < Double.MAX_VALUE) {
                        OrdersRepository._QtyUnit = Double.parseDouble(EditTextProductUniteQty.getText().toString().trim());
                    }
                } catch (Exception e) {
                    EditTextProductUniteQty.setText("");
                    e.printStackTrace();
                    return false;
                }
            }

            // Empty or unparsable price text counts as 0.
            try {
                OrdersRepository._ItemListPrice = ADGString.emptyOrNull(EditTextProductPriceList.getText().toString().trim()) ? 0 : Double.parseDouble(EditTextProductPriceList.getText().toString().trim());
            } catch (NumberFormatException e) {
                OrdersRepository._ItemListPrice = 0;
                e.printStackTrace();
            }

            // A blank or unparsable manual discount zeroes both percent and amount. A valid entry
            // sets only the percent here.
            if(ADGString.emptyOrNull(EditTextManualDiscount.getText().toString().trim())){
                OrdersRepository._OrderItemManualDiscountPercent = 0;
                OrdersRepository._OrderItemManualDiscountAmount = 0;
            }else{
                try {
                    OrdersRepository._OrderItemManualDiscountPercent = Double.parseDouble(EditTextManualDiscount.getText().toString().trim());
                }catch (NumberFormatException ex){
                    OrdersRepository._OrderItemManualDiscountPercent = 0;
                    OrdersRepository._OrderItemManualDiscountAmount = 0;
                    ex.printStackTrace();
                }
            }

            // The results shown below come from this call, using the box, unit, list price and
            // discount values set above and _QuantityEquivalent set by the unit spinner.
            OrdersRepository.calculationsOrderItems();

            EditTextProductQty.setText(String.valueOf(OrdersRepository._QtyTotal));
            EditTextProductImporte.setText(ADGString.DecimalFormat(OrdersRepository._ItemAmount));
            EditTextDiscount.setText(OrdersRepository._OrderItemDiscountPercent + " %");
            // Shown with grouping separators and two decimals in the device's locale.
            EditTextProductPriceNet.setText(String.format(Locale.getDefault(),"%,.2f", OrdersRepository._OrderItemPriceNet));
            EditTextProductOfferPrice.setText("0");

            // With a quantity offer, the price comes from the offer table for the quantity counted
            // in base units. For example, 2 boxes at a factor of 12 give 24 units, and an offer
            // price of 1.50 per unit becomes a list price of 18.0. The list price field has no
            // text watcher, so the new price only counts from the next calculation.
            if (OrdersRepository._ProductController.hasOfferByQuantity()) {
                if(OrdersRepository._QtyTotal > 0.00) {
                    offerPriceLayout.setVisibility(View.VISIBLE);

                    double unitQty = OrdersRepository._QtyTotal * OrdersRepository._QuantityEquivalent;

                    double offerPrice = OrdersRepository._ProductController.getOfferByQuantityPrice(unitQty);
                    EditTextProductOfferPrice.setText(String.valueOf(offerPrice));

                    if (offerPrice > 0.00) {
                        double offerByQuantityPrice = offerPrice * OrdersRepository._QuantityEquivalent;

                        if (offerByQuantityPrice != OrdersRepository._ItemListPrice) {
                            EditTextProductPriceList.setText(String.valueOf(offerByQuantityPrice));
                        }
                    } else {
                        // No offer tier applies: fall back to the unit's price for the configured
                        // level, or else the product's base price.
                        double price = getUnitPrice();
                        if (price <= 0) {
                            price = OrdersRepository._ProductController.getProductPrice();
                        }
                        if (price != OrdersRepository._ItemListPrice) {
                            EditTextProductPriceList.setText(String.valueOf(price));
                        }
                    }
                }else{
                    offerPriceLayout.setVisibility(View.GONE);
                }
            } else {
                offerPriceLayout.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Loads the existing order line for this product, the company catalog and the given warehouse
     * into detail. An empty reference on the result means no line exists, and the fields are then
     * left as they are. Callers turn calculate off around it, because these setText calls fire the
     * text watcher.
     */
    private void getProductFromOrder(String warehouse_code) {
        detail = detailsOfTheOrdersModel.get(ProductReference, deviceSetting.getDeviceSettingCompanyCatalogCode(), warehouse_code);
        if (!ADGString.emptyOrNull(detail.getOrderItemProductReference())) {
            EditTextProductBoxQty.setText(String.valueOf(detail.getOrderItemQuantityBox()));
            EditTextProductUniteQty.setText(String.valueOf(detail.getOrderItemQuantityUnit()));
            EditTextProductQty.setText(String.valueOf(detail.getOrderItemQuantity()));
            EditTextProductImporte.setText(ADGString.DecimalFormat(detail.getOrderItemAmount()));
            EditTextProductPriceList.setText(String.valueOf(detail.getOrderItemListPrice()));
            EditTextManualDiscount.setText(String.valueOf(detail.getOrderItemManualDiscountPercent()));
        }
    }

    private void setSpinnersPosition() {
        // Selects the unit already on the order line, or the default sales unit when the line has
        // none. The line's saved price is kept to be written back after the unit's price.
        savedListPrice = ADGString.emptyOrNull(detail.getOrderItemProductReference()) ? null : String.valueOf(detail.getOrderItemListPrice());
        spinnerUnitDetail.setSelection(getSpinnerPosition(OrdersRepository._ProductController.getUnitDetails(), detail.getOrderItemUniteID()));
        // Selects the device's warehouse, or the first entry when it is not in the list.
        spinnerWarehouse.setSelection(getSpinnerWarehousesPosition(OrdersRepository._ProductController.getProductWarehouses(), deviceSetting.getDeviceSettingWarehouseCode()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_order_products_manual, menu);
        return true;
    }

    /**
     * The offer item is shown according to whether the loaded product has an offer.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (ListProductsController != null && !ListProductsController.isEmpty()) {
            MenuItem menuItemOffer = menu.findItem(R.id.item_view_offer);
            menuItemOffer.setVisible(ListProductsController.get(0).hasOffer());
        }

        // These items are addressed by position in menu_order_products_manual, so reordering that
        // menu changes which items get disabled.
        if (!Repository.showModule(Modules.getCustomers_module_code())) {
            menu.getItem(1).setEnabled(false);
        }
        if (!Repository.showModule(Modules.getOrders_module_code())) {
            menu.getItem(2).setEnabled(false);
        }
        if (!Repository.showModule(Modules.getProducts_module_code())) {
            menu.getItem(5).setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_view_offer:
                showProductOffers();
                return true;
            // Saves with the values from the last calculation. A price typed without pressing Done
            // or Next is not recalculated first.
            case R.id.item_save:
                saveItemInOrder();
                return true;
            case R.id.item_order_process:
                OrdersRepository.goToOrderInProcess();
                return true;
            case R.id.item_customer_info:
                OrdersRepository.displayCustomerInformation();
                return true;
            case R.id.item_calculator:
                new ADGCalculator(this);
                return true;
            // Does the same as closeActivity.
            case R.id.item_list_products: {
                String[]             keysOffer   = {"order"};
                String[]             valuesOffer = {"1"};
                ArrayList<String[]> putExtras   = new ArrayList<>();
                putExtras.add(keysOffer);
                putExtras.add(valuesOffer);
                new ADGCloseAndStartActivity(OrderAddProductExpressForm.this, false, ProductsList.class, R.string.app_name_large, putExtras);
            }
            return true;
            case R.id.item_return:
                new ADGCloseAndStartActivity(OrderAddProductExpressForm.this, true, DashboardActivity.class, R.string.app_name_large);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // *** Operaciones Base de Datos ***
    public void saveItemInOrder() {
        // Hands over the shared OrdersRepository state that calculateItems last filled. The Done
        // key recalculates just before calling this.
        OrdersRepository.addItemToCurrentOrder( true);
    }

    // *** Funciones del Objeto ***
    // ** Establecer el Spinner de Unidades de Empaque **
    private void setSpinnerUnitDetail(ArrayList<UnitDetailController> unitDetailControllers) {
        if (unitDetailControllers == null || unitDetailControllers.isEmpty()) {
            if (unitDetailAdapter != null) {
                unitDetailAdapter.clear();
                unitDetailAdapter.notifyDataSetChanged();
            }
        } else {
            unitDetailAdapter = new UnitDetailAdapter(getApplicationContext(), unitDetailControllers, this, deviceSetting, OrdersRepository.customer);
        }

        spinnerUnitDetail.setAdapter(unitDetailAdapter);
        spinnerUnitDetail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                unitDetail = (UnitDetailController) parent.getItemAtPosition(position);
                if (unitDetail != null) {
                    // For a whole-number unit, quantities already typed are cut to integers, so
                    // "2.75" becomes "2". Values of 0 or less are left as typed. Each setText
                    // recalculates through the watcher.
                    if(unitDetail.getFractional() == 0) {
                        EditTextProductUniteQty.setInputType(InputType.TYPE_CLASS_NUMBER);
                        EditTextProductBoxQty.setInputType(InputType.TYPE_CLASS_NUMBER);

                        try {
                            int unitQty = EditTextProductUniteQty.getText().toString().isEmpty() ? 0 : (int)Double.parseDouble(EditTextProductUniteQty.getText().toString());
                            int boxQty = EditTextProductBoxQty.getText().toString().isEmpty() ? 0 : (int)Double.parseDouble(EditTextProductBoxQty.getText().toString());

                            if(unitQty > 0) {
                                EditTextProductUniteQty.setText(String.valueOf(unitQty));
                            }
                            if(boxQty > 0) {
                                EditTextProductBoxQty.setText(String.valueOf(boxQty));
                            }

                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }else{
                        EditTextProductUniteQty.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                        EditTextProductBoxQty.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                    }

                    OrdersRepository._UnitId = unitDetail.getUnit_id();

                    // "x" makes the unit worth factor base units, and "/" worth 1/factor, so a
                    // factor of 12 gives 12 or about 0.0833. Any other value keeps the previous
                    // equivalent.
                    if (unitDetail.getUnit_add_subtract().matches("x")) {
                        OrdersRepository._QuantityEquivalent = unitDetail.getUnit_factor();
                    } else if (unitDetail.getUnit_add_subtract().matches("/")) {
                        OrdersRepository._QuantityEquivalent = (1.00 / unitDetail.getUnit_factor());
                    }

                    // The price level is 1-based and comes from the user's first active price or
                    // the default in settings. It is turned into a 0-based index over all four
                    // levels, and the list price is set from that level of this unit. Levels other
                    // than 2 to 4 use the first price.
                    int spinnerPositionPrice = Repository.getUserFirstActivePriceOrDefault(settingsController.getProductPrice()) - 1;

                    switch (spinnerPositionPrice + 1) {
                        case 2:
                            EditTextProductPriceList.setText(String.valueOf(unitDetail.getUnit_second_price()));
                            spinnerPositionPrice = 1;
                            break;
                        case 3:
                            EditTextProductPriceList.setText(String.valueOf(unitDetail.getUnit_third_price()));
                            spinnerPositionPrice = 2;
                            break;
                        case 4:
                            EditTextProductPriceList.setText(String.valueOf(unitDetail.getUnit_fourth_price()));
                            spinnerPositionPrice = 3;
                            break;
                        default:
                            EditTextProductPriceList.setText(String.valueOf(unitDetail.getUnit_first_price()));
                            spinnerPositionPrice = 0;
                            break;
                    }

                    // Recalculates right away with the new equivalent and price, before the price
                    // spinner is rebuilt.
                    calculateItems();

                    ArrayList<String> prices = new ArrayList<>();
                    // The minimum level comes from company settings, or from the user when
                    // per-user minimums are on and a user exists.
                    int              minimumPrice = settingsController.getMinimum_price();

                    if (settingsController.getMinimum_price_by_user() == 1 && Repository._User != null) {
                        minimumPrice = Repository._User.getMinimum_price();
                    }

                    // A level enters the list only if it is enabled and not below the minimum
                    // level. Each dropped level under the selected one moves the index down by
                    // one. Example: all four levels enabled, minimum 2, selected level 3 (index
                    // 2): level 1 drops, the index becomes 1, and the list [p2, p3, p4] selects
                    // p3.
                    if ((settingsController.getPrice_one() == 1) && (minimumPrice == 1)) {
                        prices.add(String.valueOf(unitDetail.getUnit_first_price()));
                    } else {
                        if (spinnerPositionPrice > 0) {
                            spinnerPositionPrice -= 1;
                        }
                    }

                    if ((settingsController.getPrice_two() == 1) && (minimumPrice <= 2)) {
                        prices.add(String.valueOf(unitDetail.getUnit_second_price()));
                    } else {
                        if (spinnerPositionPrice >= 1) {
                            spinnerPositionPrice -= 1;
                        }
                    }

                    if ((settingsController.getPrice_three() == 1) && (minimumPrice <= 3)) {
                        prices.add(String.valueOf(unitDetail.getUnit_third_price()));
                    } else {
                        if (spinnerPositionPrice >= 2) {
                            spinnerPositionPrice -= 1;
                        }
                    }

                    if ((settingsController.getPrice_four() == 1) && (minimumPrice <= 4)) {
                        prices.add(String.valueOf(unitDetail.getUnit_fourth_price()));
                    } else {
                        if (spinnerPositionPrice >= 3) {
                            spinnerPositionPrice -= 1;
                        }
                    }

                    // The floor price is the unit's price at the minimum level. A minimum outside
                    // 1 to 4 leaves the previous value.
                    if (minimumPrice == 1) {
                        OrdersRepository._ItemMinimumPrice = unitDetail.getUnit_first_price();
                    }

                    if (minimumPrice == 2) {
                        OrdersRepository._ItemMinimumPrice = unitDetail.getUnit_second_price();
                    }

                    if (minimumPrice == 3) {
                        OrdersRepository._ItemMinimumPrice = unitDetail.getUnit_third_price();
                    }

                    if (minimumPrice == 4) {
                        OrdersRepository._ItemMinimumPrice = unitDetail.getUnit_fourth_price();
                    }

                    setSpinnerPrice(prices, spinnerPositionPrice);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    // ** Establecer la posición por defecto del objeto spinner de unidades de Empaque **
    private int getSpinnerPosition(ArrayList<UnitDetailController> unitDetailControllers, int unit_id) {
        int i = 0;
        for (UnitDetailController unitDetails : unitDetailControllers) {
            // Si no existe una unidad en el pedido: Obtenemos la definida como default.
            if (unit_id == 0 && unitDetails.getDefault_sales_unit() == 1) {
                return i;
            }
            // La unidad existe en el pedido, por lo que obtenemos la misma.
            if (unitDetails.getUnit_id() == unit_id) {
                // Devolvemos la posición.
                return i;
            }

            i += 1;
        }

        return 0;
    }

    // ** Establecer el Spinner de Bodegas**
    private void setSpinnerWarehouses(ArrayList<ProductWarehousesController> productWarehousesControllers) {
        if (productWarehousesControllers == null || productWarehousesControllers.isEmpty()) {
            findViewById(R.id.warehouseLayout).setVisibility(View.GONE);
            if (productWarehouseSpinnerAdapter != null) {
                productWarehouseSpinnerAdapter.clear();
                productWarehouseSpinnerAdapter.notifyDataSetChanged();
            }
        } else {
            productWarehouseSpinnerAdapter = new ProductWarehouseSpinnerAdapter(getApplicationContext(), productWarehousesControllers);
        }

        spinnerWarehouse.setAdapter(productWarehouseSpinnerAdapter);
        spinnerWarehouse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ProductWarehousesController productWarehouse = (ProductWarehousesController) parent.getItemAtPosition(position);
                if (productWarehouse != null) {
                    // Quantities are cleared with calculate off, then refilled only if this
                    // warehouse already has a line. The list price and manual discount keep their
                    // earlier text when it has none.
                    OrdersRepository._WarehouseCode = productWarehouse.getWarehouseCode();
                    calculate = false;
                    EditTextProductBoxQty.setText("");
                    EditTextProductUniteQty.setText("");
                    EditTextProductQty.setText("");
                    EditTextProductImporte.setText("");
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

    // ** Establecer la posición por defecto del objeto spinner de Bodegas **
    private int getSpinnerWarehousesPosition(ArrayList<ProductWarehousesController> productWarehousesControllers, String warehouse_code) {
        int i = 0;
        for (ProductWarehousesController productWarehouses : productWarehousesControllers) {
            // Comparar códigos de bodega.
            if (productWarehouses.getWarehouseCode().matches(warehouse_code)) {
                return i;
            }

            i += 1;
        }
        // Por defecto
        return 0;
    }

    // ** Establecer el Spinner de Precios**
    private void setSpinnerPrice(ArrayList<String> prices, int currentPriceIndex) {
        if (settingsController.getEnable_price_selection() == 1 && prices != null && !prices.isEmpty()) {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, prices);

            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerPrice.setAdapter(spinnerArrayAdapter);

            int position = (currentPriceIndex > (prices.size() - 1)) ? (prices.size() - 1) : currentPriceIndex;
            spinnerPrice.setSelection(position);

            spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A reopened line's saved price wins over the first pick.
                    EditTextProductPriceList.setText(savedListPrice != null ? savedListPrice : (String) parent.getItemAtPosition(position));
                    savedListPrice = null;
                    calculateItems();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            // When price selection is off or no level qualifies, the price row is hidden. The list
            // price field then keeps the value set by the unit listener, or a reopened line's
            // saved price.
            findViewById(R.id.priceSelectionLayout).setVisibility(View.GONE);
            if (savedListPrice != null) {
                EditTextProductPriceList.setText(savedListPrice);
                savedListPrice = null;
            }
        }
    }

    /**
     * Works only once a product is loaded. With both offer kinds, a chooser opens where entry 0 is
     * the bonus offer and entry 1 the quantity offer. With one kind it opens directly, and with
     * none a warning toast is shown.
     */
    private void showProductOffers() {
        if (ListProductsController != null && !ListProductsController.isEmpty()) {

            if (ListProductsController.get(0).getProductOffer() == 1 && OrdersRepository._ProductController.hasOfferByQuantity()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Ofertas")
                        .setItems(R.array.array_offer_types, (dialog, which) -> {
                            if (which == 0) {
                                ProductBonusOffer();
                            } else if (which == 1) {
                                showOfferByQuantity();
                            }
                        });
                builder.create();
                builder.show();
            } else {
                if (ListProductsController.get(0).getProductOffer() == 1) {
                    ProductBonusOffer();
                } else {
                    if (OrdersRepository._ProductController.hasOfferByQuantity()) {
                        showOfferByQuantity();
                    } else {
                        FancyToast.makeText(this, getString(R.string.toast_not_marked_for_offer), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                    }
                }
            }
        }
    }

    /**
     * Opens OfferView with the product reference and the transaction value as extras, through the
     * same helper used to leave this screen.
     */
    private void ProductBonusOffer() {
        if (ListProductsController.get(0).getProductOffer() == 1) {
            String[]             keysOffer   = {"product_reference", "transaction"};
            String[]             valuesOffer = {ListProductsController.get(0).getProductReference(), String.valueOf(transaction)};
            ArrayList<String[]> putExtras   = new ArrayList<>();
            putExtras.add(keysOffer);
            putExtras.add(valuesOffer);
            new ADGCloseAndStartActivity(OrderAddProductExpressForm.this, false, OfferView.class, R.string.app_name_large, putExtras);
        }
    }

    /**
     * Returns the selected unit's price for the level in settings, or 0 when no unit has been
     * selected. Unlike the unit listener, it reads the level without the per-user lookup.
     * calculateItems uses it when no quantity offer tier applies.
     */
    private double getUnitPrice() {
        double price = 0;
        if(unitDetail != null) {
            int userPrices = settingsController.getProductPrice();
            switch (userPrices) {
                case 1:
                    price = unitDetail.getUnit_first_price();
                    break;
                case 2:
                    price = unitDetail.getUnit_second_price();
                    break;
                case 3:
                    price = unitDetail.getUnit_third_price();
                    break;
                case 4:
                    price = unitDetail.getUnit_fourth_price();
                    break;
                default:
                    price = unitDetail.getUnit_first_price();
                    break;
            }
        }

        return price;
    }

    /**
     * Opens a bottom sheet built from the current product, and only when that product has quantity
     * offers.
     */
    private void showOfferByQuantity(){
        if (OrdersRepository._ProductController.hasOfferByQuantity()) {
            BottomSheetOffersByQuantityDialogFragment bottomSheetOffersByQuantity = new BottomSheetOffersByQuantityDialogFragment(OrdersRepository._ProductController);
            bottomSheetOffersByQuantity.show(getSupportFragmentManager(), bottomSheetOffersByQuantity.getTag());
        }
    }

}
