/*
 * Adds one product line to the current quotation. The product reference comes from an intent extra
 * or is typed in. A lookup loads the product, its unit details and its warehouses into the shared
 * QuotationsRepository statics and fills the form. It applies a classification or customer
 * discount, restores a saved line for the same product and warehouse, and sets up the unit,
 * warehouse and price spinners. calculateItems copies the field values into QuotationsRepository,
 * which derives the totals shown in the result fields. The calculate flag holds back recalculation
 * while fields are filled from code, and saving goes through
 * QuotationsRepository.addItemToCurrentOrder.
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
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.offers.OfferView;
import com.pelranix.sdmv2.updates.product_warehouses.ProductWarehouseSpinnerAdapter;
import com.pelranix.sdmv2.updates.unit_details.UnitDetailAdapter;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity that holds the view references and the last lookup result, while the quantities, prices
 * and discounts it works with are stored in QuotationsRepository statics.
 */
public class QuotationAddProductExpressForm extends SDMActivity {

    final int transaction = 1;
    Toolbar toolbar;

    EditText EditTextProductReference, EditTextProductBoxQty, EditTextProductUniteQty;
    EditText EditTextProductPriceList, EditTextProductPriceNet, EditTextProductImporte;
    EditText EditTextProductQty, EditTextDiscount, EditTextManualDiscount;

    TextView textViewProductPackagingQuantity;
    TextView textViewProductDescription;
    TextView TextViewManualDiscountLabel;
    ImageView ImageViewOffer;
    Spinner spinnerUnitDetail, spinnerWarehouse, spinnerPrice;
    RelativeLayout offerPriceLayout;

    CustomersModel customersModel;
    ProductsModel productsModel;
    UnitDetailModel unitDetailModel;
    UnitDetailAdapter unitDetailAdapter;
    ProductWarehouseSpinnerAdapter productWarehouseSpinnerAdapter;
    ProductWarehousesModel productWarehousesModel;
    DetailsOfTheQuotationsModel detailsOfTheOrdersModel;

    DetailsOfTheOrderController detail;
    /**
     * Result of the last reference lookup, of which only element 0 is used. It stays null until
     * the first lookup, so the editor listener and the menu code check for null before using it.
     */
    List<ProductsController> ListProductsController;
    /**
     * Reference being worked on. It comes from the "product_reference" extra or from the reference
     * field, and is reset to empty when a lookup finds no product.
     */
    String ProductReference = "";
    /**
     * Gate for calculateItems. It starts false and is held false while fields are filled from
     * stored data, so each setText on a watched field does not recompute from half-filled input.
     */
    boolean calculate;
    /**
     * List price of a reopened line. setSpinnersPosition sets it, and the price spinner's first
     * pick or setSpinnerPrice's fallback writes it back once and then clears it.
     */
    String savedListPrice;

    @Override
    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        setContentView(R.layout.form_order_products_express);

        // The system back press and the toolbar's navigation icon both go through closeActivity,
        // so both leave the same way.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeActivity());

        Bundle bundle = getIntent().getExtras();

        // When there are no extras or the key is absent, the reference is empty, linkObjectView
        // skips the first lookup, and the form waits for a typed reference.
        ProductReference = bundle != null && bundle.containsKey("product_reference")
                ? bundle.getString("product_reference", "").trim()
                : "";

        // QuotationsRepository is reset before any lookup writes into it, and its _showDialog flag
        // is then cleared.
        QuotationsRepository.reset();
        QuotationsRepository._showDialog = false;

        // Must run after ProductReference is set, because linkObjectView starts the first lookup
        // only when the reference is not empty.
        linkObjectView();
    }

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeActivity();
        }
    };

    /**
     * Opens ProductsList with extras passed as two parallel arrays, keys then values, here the key
     * "order" with the value "2". The menu's list-products item builds the same extras.
     */
    private void closeActivity() {
        String[] keysOffer = new String[]{"order"};
        String[] valuesOffer = new String[]{"2"};
        ArrayList<String[]> putExtras = new ArrayList<>();
        putExtras.add(keysOffer);
        putExtras.add(valuesOffer);
        new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, putExtras);
    }

    /**
     * Creates the models and binds the views. Only when a reference arrived does it run a first
     * load, with calculate held false during the load and set true afterwards.
     */
    private void linkObjectView() {
        customersModel = new CustomersModel(this, deviceSetting);
        detailsOfTheOrdersModel = new DetailsOfTheQuotationsModel(this, deviceSetting);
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
        ImageViewOffer = findViewById(R.id.ImageViewOffer);
        TextViewManualDiscountLabel = findViewById(R.id.TextViewManualDiscountLabel);

        offerPriceLayout = findViewById(R.id.offerPriceLayout);
        // The offer price layout is hidden here, and nothing in this class makes it visible again.
        offerPriceLayout.setVisibility(View.GONE);

        // The editor listener covers the reference, box, unit and list price fields. It
        // recalculates and, on DONE, saves.
        EditTextProductReference.setOnEditorActionListener(EditorActionListener);
        EditTextProductBoxQty.setOnEditorActionListener(EditorActionListener);
        EditTextProductUniteQty.setOnEditorActionListener(EditorActionListener);
        EditTextProductPriceList.setOnEditorActionListener(EditorActionListener);

        // Text watchers cover only the box, unit and manual discount fields. Typing a list price
        // therefore recalculates only on an editor action or a price spinner pick.
        EditTextProductBoxQty.addTextChangedListener(textWatcherListener);
        EditTextProductUniteQty.addTextChangedListener(textWatcherListener);
        EditTextManualDiscount.addTextChangedListener(textWatcherListener);

        textViewProductDescription.setText("");
        textViewProductPackagingQuantity.setText("");
        ImageViewOffer.setVisibility(View.GONE);

        if (!ADGString.emptyOrNull(ProductReference)) {
            calculate = false;
            fillViewObjectFromDatabase();
            calculate = true;
        }
    }

    /**
     * Loads the product for ProductReference and fills the form from it. The three discount
     * statics are zeroed first so that a product without a discount does not inherit the previous
     * product's percent or net price.
     */
    private void fillViewObjectFromDatabase() {
        QuotationsRepository._OrderItemDiscountPercent = 0;
        QuotationsRepository._OrderItemDiscountAmount = 0;
        QuotationsRepository._OrderItemPriceNet = 0;

        // Only the first customer returned is used. If there is none,
        // QuotationsRepository.customer keeps whatever it already holds, and the discount block
        // below is skipped when that is null.
        ArrayList<CustomersController> customersOrder = customersModel.getCustomerQuotation();
        if (!customersOrder.isEmpty()) {
            QuotationsRepository.customer = customersModel.getCustomerQuotation().get(0);
        }

        // The lookup is by name or reference, and only element 0 of the result is used below.
        ListProductsController = productsModel.getProductsByNameOrReference(ProductReference,
                true,
                null,
                1);

        // The list price is made non-focusable when either the company setting or the user's
        // permission is 0. Nothing here makes it focusable again, so it stays blocked for later
        // lookups on this screen.
        if (settingsController.getAllowPriceChangeInOrders() == 0 || Repository._User.getAllow_price_changes() == 0) {
            EditTextProductPriceList.setFocusable(false);
        }

        if (!ListProductsController.isEmpty()){
            QuotationsRepository._ProductController = ListProductsController.get(0);
            toolbar.setTitle(QuotationsRepository._ProductController.getProductCode());

            // The loaded units are appended to the product controller's existing unit list rather
            // than replacing it.
            ArrayList<UnitDetailController> unitDetail = unitDetailModel.getAllUnits(QuotationsRepository._ProductController.getProductReference(),
                    settingsController);
            QuotationsRepository._ProductController.getUnitDetails().addAll(unitDetail);

            // Warehouses are looked up by the device's seller code first. Only when that returns
            // none does it fall back to the device's warehouse code.
            ArrayList<ProductWarehousesController> warehouses = productWarehousesModel.get(QuotationsRepository._ProductController, deviceSetting.getDeviceSettingSellerCode());
            if (warehouses.isEmpty()) {
                warehouses = productWarehousesModel.getByWarehouse(QuotationsRepository._ProductController,
                        deviceSetting.getDeviceSettingWarehouseCode());
            }
            QuotationsRepository._ProductController.setProductWarehouses(warehouses);

            // "N" products get digits-only input, and any other value, including null, allows
            // signed decimals. The unit spinner listener later sets this again from the selected
            // unit's fractional flag.
            if (QuotationsRepository._ProductController.getProductFractional() != null && QuotationsRepository._ProductController.getProductFractional().equals("N")) {
                //ProductFractional N = entero
                EditTextProductUniteQty.setInputType(InputType.TYPE_CLASS_NUMBER);
                EditTextProductBoxQty.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                EditTextProductUniteQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                EditTextProductBoxQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }

            textViewProductDescription.setText(QuotationsRepository._ProductController.getProductName());
            EditTextProductReference.setText(QuotationsRepository._ProductController.getProductReference());
            textViewProductPackagingQuantity.setText(String.valueOf(QuotationsRepository._ProductController.getProductPackaging()));
            // The product price is only the first value shown. A restored line and the unit
            // spinner listener overwrite it afterwards.
            EditTextProductPriceList.setText(String.valueOf(QuotationsRepository._ProductController.getProductPrice()));

            //Descuento
            if (QuotationsRepository.customer != null) {
                //Descuento por clasificación
                ClassificationDiscountController classificationDiscount = productsModel.getClassificationDiscount(settingsController.getCompanyID(), QuotationsRepository.customer.getCustomerCode(), QuotationsRepository._ProductController.getProductClassificationCode());

                // Products not marked "N" take the classification discount when one exists,
                // otherwise the customer's general percent when it is above 0, otherwise the 0 set
                // at the start. For example, a 5% classification with a 10% customer discount
                // gives 5%.
                if (!QuotationsRepository._ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N")) {
                    if (classificationDiscount != null) {
                        QuotationsRepository._OrderItemDiscountPercent = classificationDiscount.getPercent_discount();
                    } else if (QuotationsRepository.customer.getCustomerPercentDiscount() > 0) { //Si la clasificacion del producto no tiene descuento buscamos un general para el cliente
                        QuotationsRepository._OrderItemDiscountPercent = QuotationsRepository.customer.getCustomerPercentDiscount();
                    }
                }
            }

            //Si el producto tiene oferta
            ImageViewOffer.setVisibility(QuotationsRepository._ProductController.getProductOffer() == 1 ? View.VISIBLE : View.GONE);

            // The order matters here. The adapters must exist before getProductFromOrder fills the
            // fields, and setSpinnersPosition reads the detail that getProductFromOrder just
            // loaded.
            setSpinnerUnitDetail(QuotationsRepository._ProductController.getUnitDetails());
            setSpinnerWarehouses(QuotationsRepository._ProductController.getProductWarehouses());
            getProductFromOrder(deviceSetting.getDeviceSettingWarehouseCode());
            setSpinnersPosition();

            //Descuento manual
            if (settingsController.getAllow_discount_on_products() == 0 || (QuotationsRepository._ProductController.getProductPaysTax().equalsIgnoreCase("N") && settingsController.getApply_discount_to_exempt_products() == 0)) {
                findViewById(R.id.manualDiscountLayout).setVisibility(View.GONE);
            } else {
                TextViewManualDiscountLabel.setText("Desc. manual (" + sellerController.getSellerDiscountPercent() + "% max.):");
                if (sellerController.getSellerDiscountPercent() <= 0) {
                    EditTextManualDiscount.setEnabled(false);
                }
            }
        } else {
            // After an alert, the reference and the fields are cleared. ListProductsController is
            // now empty, so the editor listener neither recalculates nor saves until a lookup
            // succeeds.
            CreateDialog.MessageAlert(this, getString(R.string.app_name_large), "No existen productos con la referencia especificada [" + ProductReference + "].");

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
     * Handles editor actions from four fields. Only DONE, NEXT and action id 67 are acted on.
     * Returning false leaves the action unconsumed, so the keyboard's default handling still runs,
     * such as moving focus on NEXT.
     */
    TextView.OnEditorActionListener EditorActionListener = new TextView.OnEditorActionListener(){
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == 67) {
                switch (v.getId()){
                    case R.id.EditTextProductReference:
                        // A blank reference is ignored, so the previous product stays loaded.
                        if(!ADGString.emptyOrNull(QuotationAddProductExpressForm.this.EditTextProductReference.getText().toString().trim())){
                            ProductReference = EditTextProductReference.getText().toString().trim();
                            calculate = false;
                            fillViewObjectFromDatabase();
                        }
                        break;
                    case R.id.EditTextProductBoxQty:
                        // Starts at 0 so that an empty or unparsable box entry counts as no boxes.
                        QuotationsRepository._QtyBox = 0;

                        if(!ADGString.emptyOrNull(EditTextProductBoxQty.getText().toString().trim())) {
                            try {
                                QuotationsRepository._QtyBox = Double.parseDouble(EditTextProductBoxQty.getText().toString().trim());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        // When box sales are disabled, a positive box quantity is cleared with an
                        // alert. Clearing the text fires the watcher, which recalculates only if
                        // calculate is true at that moment.
                        if (settingsController.getOrderBoxes() == 0 && QuotationsRepository._QtyBox > 0) {
                            EditTextProductBoxQty.setText("");
                            QuotationsRepository._QtyBox = 0;
                            CreateDialog.MessageAlert(QuotationAddProductExpressForm.this, getString(R.string.app_name_large),  "El dispositivo esta configurado para no permitir ventas en Unidad Caja.");
                        }
                        break;
                }

                // For a reference lookup, calculate is switched back on before this calculateItems
                // call, so the new product is recalculated before any save, and later edits then
                // recalculate.
                if (ListProductsController  != null && !ListProductsController.isEmpty()) {
                    calculate = true;
                    calculateItems();
                    // Only DONE saves, while NEXT and action id 67 just recalculate. The save
                    // comes after calculateItems, so the repository holds values derived from the
                    // current fields.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        saveItemInOrder();
                    }
                }
            }
            return false;
        }
    };

    /**
     * Recomputes on every change to the box, unit or manual discount text, including changes made
     * by setText in code. That is why calculate is switched off around fills from code.
     */
    TextWatcher textWatcherListener = new TextWatcher() {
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
     * Reads the fields into QuotationsRepository, runs calculationsOrderItems, and writes back the
     * quantity, amount, discount and net price. Returns false only after clearing a box or unit
     * field that failed to parse. It returns true otherwise, including when calculate is false and
     * nothing is done.
     */
    public boolean calculateItems(){
        if (calculate) {
            // The four values are zeroed first so that an empty quantity field counts as 0.
            QuotationsRepository._QtyTotal = 0;
            QuotationsRepository._ItemAmount = 0;
            QuotationsRepository._QtyBox = 0;
            QuotationsRepository._QtyUnit = 0;

            if (!ADGString.emptyOrNull(EditTextProductBoxQty.getText().toString().trim())) {
                try {
                    // parseDouble yields Infinity for input beyond the double range, such as
                    // "1e400". That fails this check and leaves the box quantity at 0.
                    if (Double.parseDouble(EditTextProductBoxQty.getText().toString().trim()) < Double.MAX_VALUE) {
                        QuotationsRepository._QtyBox = Double.parseDouble(EditTextProductBoxQty.getText().toString().trim());
                    }
                } catch (Exception e) {
                    // Clearing the field re-enters calculateItems through the watcher. That inner
                    // pass sees an empty box, computes with 0, and this outer call then returns
                    // false.
                    EditTextProductBoxQty.setText("");
                    e.printStackTrace();
                    return false;
                }
            }

            if (!ADGString.emptyOrNull(EditTextProductUniteQty.getText().toString().trim())) {
                try {
                    if (Double.parseDouble(EditTextProductUniteQty.getText().toString().trim()) < Double.MAX_VALUE) {
                        QuotationsRepository._QtyUnit = Double.parseDouble(EditTextProductUniteQty.getText().toString().trim());
                    }
                } catch (Exception e) {
                    EditTextProductUniteQty.setText("");
                    e.printStackTrace();
                    return false;
                }
            }

            // An empty or unparsable list price becomes 0 and does not stop the calculation.
            if (ADGString.emptyOrNull(EditTextProductPriceList.getText().toString().trim())) {
                QuotationsRepository._ItemListPrice = 0;
            } else {
                try {
                    QuotationsRepository._ItemListPrice = Double.parseDouble(EditTextProductPriceList.getText().toString().trim());
                } catch (NumberFormatException e) {
                    QuotationsRepository._ItemListPrice = 0;
                    e.printStackTrace();
                }
            }

            // A parsed percent leaves _OrderItemManualDiscountAmount untouched here. The amount is
            // zeroed only when the field is empty or does not parse.
            if (ADGString.emptyOrNull(EditTextManualDiscount.getText().toString().trim())) {
                QuotationsRepository._OrderItemManualDiscountPercent = 0;
                QuotationsRepository._OrderItemManualDiscountAmount = 0;
            } else {
                try {
                    QuotationsRepository._OrderItemManualDiscountPercent = Double.parseDouble(EditTextManualDiscount.getText().toString().trim());
                } catch (NumberFormatException nex){
                    QuotationsRepository._OrderItemManualDiscountPercent = 0;
                    QuotationsRepository._OrderItemManualDiscountAmount = 0;
                    nex.printStackTrace();
                }
            }

            // The derived values are read back from _QtyTotal, _ItemAmount,
            // _OrderItemDiscountPercent and _OrderItemPriceNet.
            QuotationsRepository.calculationsOrderItems();

            EditTextProductQty.setText(String.valueOf(QuotationsRepository._QtyTotal));
            EditTextProductImporte.setText(ADGString.DecimalFormat(QuotationsRepository._ItemAmount));
            EditTextDiscount.setText(QuotationsRepository._OrderItemDiscountPercent + " %");
            // The net price is shown with grouping and two decimals in the default locale, so
            // 1234.5 appears as "1,234.50" in an English locale.
            EditTextProductPriceNet.setText(String.format(Locale.getDefault(),"%,.2f", QuotationsRepository._OrderItemPriceNet));
        }
        return true;
    }

    /**
     * Loads any saved line for this reference, catalog and warehouse into detail, which
     * setSpinnersPosition reads afterwards. When the loaded line has a non-empty product
     * reference, its values are copied into the fields. Otherwise the fields are left as they are.
     */
    private void getProductFromOrder(String warehouse_code) {
        detail = detailsOfTheOrdersModel.getOrderItem(ProductReference, deviceSetting.getDeviceSettingCompanyCatalogCode(), warehouse_code);

        if(!ADGString.emptyOrNull(detail.getOrderItemProductReference())) {
            // The box, unit and manual discount fields are watched, so these setText calls
            // recompute only when calculate is true. During a lookup or a warehouse change it is
            // false.
            EditTextProductBoxQty.setText(String.valueOf(detail.getOrderItemQuantityBox()));
            EditTextProductUniteQty.setText(String.valueOf(detail.getOrderItemQuantityUnit()));
            EditTextProductQty.setText(String.valueOf(detail.getOrderItemQuantity()));
            EditTextProductImporte.setText(ADGString.DecimalFormat(detail.getOrderItemAmount()));
            EditTextProductPriceList.setText(String.valueOf(detail.getOrderItemListPrice()));
            EditTextManualDiscount.setText(String.valueOf(detail.getOrderItemManualDiscountPercent()));
        }
    }

    /**
     * Positions the spinners from the line that getProductFromOrder loaded.
     */
    private void setSpinnersPosition() {
        // A saved line's price is kept to be written back after the unit's price.
        savedListPrice = ADGString.emptyOrNull(detail.getOrderItemProductReference()) ? null : String.valueOf(detail.getOrderItemListPrice());
        // With no saved line the unit id may be 0, and getSpinnerPosition then picks the default
        // sales unit. The unit listener that this selection fires overwrites the list price with
        // the unit price.
        spinnerUnitDetail.setSelection(getSpinnerPosition(QuotationsRepository._ProductController.getUnitDetails(), detail.getOrderItemUniteID()));
        // Selects the device's warehouse. The warehouse listener then clears the quantities and
        // reloads the line for that warehouse before recalculating.
        spinnerWarehouse.setSelection(getSpinnerWarehousesPosition(QuotationsRepository._ProductController.getProductWarehouses(), deviceSetting.getDeviceSettingWarehouseCode()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_order_products_manual,menu);
        return true;
    }

    /**
     * The offer item's visibility follows the loaded product's hasOffer. Before a successful
     * lookup it keeps the menu resource's state. Items 1, 2 and 5 are disabled by position, so
     * these indexes depend on the item order in menu_order_products_manual.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (ListProductsController != null && !ListProductsController.isEmpty()) {
            MenuItem menuItemOffer = menu.findItem(R.id.item_view_offer);
            menuItemOffer.setVisible(ListProductsController.get(0).hasOffer());
        }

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
    public boolean onOptionsItemSelected(MenuItem item ){
        switch (item.getItemId()) {
            case R.id.item_view_offer:
                // Opens OfferView with the product reference and transaction "1" only when the
                // product's offer flag is 1. Otherwise a warning toast is shown.
                if (ListProductsController  != null && ListProductsController.size() > 0) {
                    if (ListProductsController .get(0).getProductOffer() == 1) {
                        String[] keysOffer = new String[]{"product_reference", "transaction"};
                        String[] valuesOffer = new String[]{ListProductsController.get(0).getProductReference(), String.valueOf(1)};
                        ArrayList<String[]> putExtras = new ArrayList<>();
                        putExtras.add(keysOffer);
                        putExtras.add(valuesOffer);

                        new ADGCloseAndStartActivity(this, false, OfferView.class, R.string.app_name_large, putExtras);

                    } else {
                        FancyToast.makeText(QuotationAddProductExpressForm.this, getString(R.string.toast_not_marked_for_offer), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                    }
                }
                return true;
            case R.id.item_order_process:
                QuotationsRepository.goToOrderInProcess();
                return true;
            case R.id.item_save:
                // Saves without recalculating first, so it stores whatever the last calculateItems
                // left in QuotationsRepository.
                saveItemInOrder();
                return true;
            case R.id.item_customer_info:
                QuotationsRepository.displayCustomerInformation();
                return true;
            case R.id.item_calculator:
                new ADGCalculator(this);
                return true;
            case R.id.item_list_products:
                String[] keysOffer = new String[]{"order"};
                String[] valuesOffer = new String[]{"2"};
                ArrayList<String[]> putExtras = new ArrayList<>();
                putExtras.add(keysOffer);
                putExtras.add(valuesOffer);
                new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, putExtras);
                return true;
            case R.id.item_return:
                new ADGCloseAndStartActivity(this, true, DashboardActivity.class, R.string.app_name_large);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Delegates the save, relying on the QuotationsRepository statics already holding the derived
     * item values.
     */
    public void saveItemInOrder() {
        QuotationsRepository.addItemToCurrentOrder();
    }

    /**
     * Builds a new adapter for a non-empty unit list. For an empty list it clears the existing
     * adapter and sets it again, which is null if no adapter was ever built. The selection
     * listener is installed again on every call.
     */
    private void setSpinnerUnitDetail(ArrayList<UnitDetailController> unitDetail){
        if (unitDetail != null && !unitDetail.isEmpty()) {
            unitDetailAdapter = new UnitDetailAdapter(this.getApplicationContext(), unitDetail, this, deviceSetting, QuotationsRepository.customer);
        } else {
            if(unitDetailAdapter != null){
                unitDetailAdapter.clear();
                unitDetailAdapter.notifyDataSetChanged();
            }
        }

        spinnerUnitDetail.setAdapter(unitDetailAdapter);
        spinnerUnitDetail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int price_position;
                UnitDetailController unit = (UnitDetailController)adapterView.getItemAtPosition(i);

                if(unit != null) {
                    // A non-fractional unit gets digits-only input, and existing positive
                    // quantities are truncated, so 2.7 becomes 2. Zero or negative values are left
                    // as typed, and parse failures are only logged.
                    if(unit.getFractional() == 0){
                        EditTextProductUniteQty.setInputType(InputType.TYPE_CLASS_NUMBER);
                        EditTextProductBoxQty.setInputType(InputType.TYPE_CLASS_NUMBER);

                        try{
                            int qtyU;
                            qtyU = EditTextProductUniteQty.getText().toString().isEmpty() ? 0 : (int)Double.parseDouble(EditTextProductUniteQty.getText().toString());
                            int qtyB;
                            qtyB = EditTextProductBoxQty.getText().toString().isEmpty() ? 0 : (int)Double.parseDouble(EditTextProductBoxQty.getText().toString());

                            if (qtyU > 0)
                                EditTextProductUniteQty.setText(String.valueOf((qtyU)));
                            if (qtyB > 0)
                                EditTextProductBoxQty.setText(String.valueOf((qtyB)));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        EditTextProductUniteQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        EditTextProductBoxQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }

                    // "x" uses the unit factor as it is and "/" uses its inverse, so factor 12
                    // with "/" gives about 0.0833. Since matches needs a full-string match, any
                    // other operator text leaves the previous _QuantityEquivalent.
                    QuotationsRepository._UnitId = unit.getUnit_id();
                    if (unit.getUnit_add_subtract().matches("x")) {
                        QuotationsRepository._QuantityEquivalent = unit.getUnit_factor();
                    } else if (unit.getUnit_add_subtract().matches("/")){
                        QuotationsRepository._QuantityEquivalent = 1.0 / unit.getUnit_factor();
                    }

                    // Maps the user's price level to a zero-based index among the four levels.
                    // Level 4 gives index 3, and anything other than 2, 3 or 4 uses the first
                    // price at index 0.
                    int pos = Repository.getUserFirstActivePriceOrDefault(settingsController.getProductPrice());
                    switch (pos) {
                        case 2:
                            EditTextProductPriceList.setText(String.valueOf(unit.getUnit_second_price()));
                            price_position = 1;
                            break;
                        case 3:
                            EditTextProductPriceList.setText(String.valueOf(unit.getUnit_third_price()));
                            price_position = 2;
                            break;
                        case 4:
                            EditTextProductPriceList.setText(String.valueOf(unit.getUnit_fourth_price()));
                            price_position = 3;
                            break;
                        default:
                            EditTextProductPriceList.setText(String.valueOf(unit.getUnit_first_price()));
                            price_position = 0;
                            break;
                    }

                    // Runs after the list price is set, so the amount uses the newly selected
                    // unit's price.
                    calculateItems();

                    ArrayList<String> prices = new ArrayList<>();
                    // The minimum price level comes from the company setting, or from the user
                    // when per-user minimums are on and a user is loaded.
                    int minimum_price = settingsController.getMinimum_price();
                    if (settingsController.getMinimum_price_by_user() == 1 && Repository._User != null) {
                        minimum_price = Repository._User.getMinimum_price();
                    }

                    // Each enabled price at or above the minimum level is offered, with price one
                    // only when the minimum is exactly 1. For example, a minimum of 2 with all
                    // four enabled offers prices two, three and four.
                    if (settingsController.getPrice_one() == 1 && minimum_price == 1) {
                        prices.add(String.valueOf(unit.getUnit_first_price()));
                    }

                    if (settingsController.getPrice_two() == 1 && minimum_price <= 2) {
                        prices.add(String.valueOf(unit.getUnit_second_price()));
                    }

                    if (settingsController.getPrice_three() == 1 && minimum_price <= 3) {
                        prices.add(String.valueOf(unit.getUnit_third_price()));
                    }

                    if (settingsController.getPrice_four() == 1 && minimum_price <= 4) {
                        prices.add(String.valueOf(unit.getUnit_fourth_price()));
                    }

                    // _ItemMinimumPrice takes this unit's price at the minimum level. A level
                    // outside 1 to 4 leaves the previous value.
                    if (minimum_price == 1)
                        QuotationsRepository._ItemMinimumPrice = unit.getUnit_first_price();

                    if (minimum_price == 2)
                        QuotationsRepository._ItemMinimumPrice = unit.getUnit_second_price();

                    if (minimum_price == 3)
                        QuotationsRepository._ItemMinimumPrice = unit.getUnit_third_price();

                    if (minimum_price == 4)
                        QuotationsRepository._ItemMinimumPrice = unit.getUnit_fourth_price();

                    setSpinnerPrice(prices, price_position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * With unit_id 0, returns the first unit flagged as the default sales unit. Otherwise it
     * returns the first unit with that id, and 0 when nothing matches. For example, ids 5, 7, 9
     * with unit_id 7 give 1.
     */
    private int getSpinnerPosition(ArrayList<UnitDetailController> detailControllerArrayList, int unit_id) {
        int position = 0;
        for(UnitDetailController unitDetail : detailControllerArrayList){
            if(unit_id == 0 && unitDetail.getDefault_sales_unit() == 1){
                return position;
            }

            if(unitDetail.getUnit_id() == unit_id){
                return position;
            }
            position++;
        }
        return 0;
    }

    /**
     * Builds the warehouse adapter. An empty list hides the warehouse layout, and nothing here
     * shows it again for a later product that has warehouses.
     */
    private void setSpinnerWarehouses(ArrayList<ProductWarehousesController> warehouses){
        if(warehouses != null && !warehouses.isEmpty()) {
            productWarehouseSpinnerAdapter = new ProductWarehouseSpinnerAdapter(this.getApplicationContext(), warehouses);
        } else {
            findViewById(R.id.warehouseLayout).setVisibility(View.GONE);

            if(productWarehouseSpinnerAdapter != null){
                productWarehouseSpinnerAdapter.clear();
                productWarehouseSpinnerAdapter.notifyDataSetChanged();
            }
        }

        spinnerWarehouse.setAdapter(productWarehouseSpinnerAdapter);
        spinnerWarehouse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Switching warehouse stores its code and clears the quantity and amount fields with
            // calculate off, so the watcher does nothing. It then reloads that warehouse's saved
            // line and recalculates. The list price and manual discount keep their values unless a
            // saved line replaces them.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ProductWarehousesController warehouses = (ProductWarehousesController)adapterView.getItemAtPosition(i);
                if(warehouses != null) {
                    QuotationsRepository._WarehouseCode = warehouses.getWarehouseCode();

                    calculate = false;
                    QuotationAddProductExpressForm.this.EditTextProductBoxQty.setText("");
                    QuotationAddProductExpressForm.this.EditTextProductUniteQty.setText("");
                    QuotationAddProductExpressForm.this.EditTextProductQty.setText("");
                    QuotationAddProductExpressForm.this.EditTextProductImporte.setText("");

                    getProductFromOrder(warehouses.getWarehouseCode());

                    calculate = true;
                    calculateItems();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Returns the index of the first warehouse whose code matches warehouse_code through
     * String.matches, which treats it as a regular expression and needs a full match. Returns 0
     * when none matches.
     */
    private int getSpinnerWarehousesPosition(ArrayList<ProductWarehousesController> productWarehouses, String warehouse_code) {
        int position = 0;
        for(ProductWarehousesController controller : productWarehouses){
            if(controller.getWarehouseCode().matches(warehouse_code)){
                return position;
            }
            position++;
        }
        return 0;
    }

    /**
     * Fills the price spinner only when price selection is enabled and at least one price is
     * offered. Otherwise it hides the selector and writes back any saved line price directly.
     */
    private void setSpinnerPrice(ArrayList<String> pricesList, int position) {
        if(settingsController.getEnable_price_selection() == 1 && pricesList != null && !pricesList.isEmpty()){
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pricesList);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerPrice.setAdapter(spinnerArrayAdapter);

            // The entry equal to the unit price already set is selected. Without such an entry,
            // the index is clamped, since the list may hold fewer prices than it assumes: index 3
            // with two prices becomes 1.
            int i = pricesList.indexOf(EditTextProductPriceList.getText().toString());
            if (i < 0) {
                i = position > pricesList.size() - 1 ? pricesList.size() - 1 : position;
            }

            spinnerPrice.setSelection(i);
            // The listener is attached after setSelection. Its first call consumes savedListPrice,
            // and later picks copy the chosen price and recalculate.
            spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // A reopened line's saved price wins over the first pick.
                    EditTextProductPriceList.setText(savedListPrice != null ? savedListPrice : (String)adapterView.getItemAtPosition(i));
                    savedListPrice = null;
                    calculateItems();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            findViewById(R.id.priceSelectionLayout).setVisibility(View.GONE);
            // Without a price selector, this is the only place the saved line price replaces the
            // unit price the unit listener wrote.
            if (savedListPrice != null) {
                EditTextProductPriceList.setText(savedListPrice);
                savedListPrice = null;
            }
        }
    }
}
