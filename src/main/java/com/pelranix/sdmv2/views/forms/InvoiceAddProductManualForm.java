/*
 * A single product is added to the current invoice by hand on this Android screen, with its
 * quantity, sales unit and price chosen here. onCreate reads the product reference, resets
 * InvoiceRepository and binds the views, then loads the product, its units, the invoice customer
 * and any line already on the invoice for that reference. Every edit, button press or unit choice
 * ends in calculateItems. It writes the parsed quantities and list price into InvoiceRepository's
 * static fields, has InvoiceRepository.calculationsInvoiceItems run, and shows the results. Saving
 * passes no arguments, so the form and the repository share their data only through that static
 * state.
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
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DetailsOfTheInvoiceController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.UnitDetailController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.UnitDetailModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.InvoiceRepository;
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

public class InvoiceAddProductManualForm extends SDMActivity {

    /**
     * Passed as the transaction type to the product search; goToProductsActivity and showOffer
     * send the same value as the literal 2.
     */
    final int transaction = 2;
    List<ProductsController> ListProductsController;
    /**
     * Stays empty when the intent carries no "product_reference" extra, and the product search
     * then runs with an empty reference.
     */
    String ProductReference = "";
    TextView textViewProductDescription;
    TextView textViewProductReference;
    TextView textViewProductPackagingQuantity;
    EditText quantity_text;
    TextView total_quantity_text;
    TextView total_text;
    EditText edit_list_price_text;
    TextView offer_price_text;
    TextView subtotal_text;
    TextView discount_text;
    TextView tax_text;
    TextView manual_discount_label;
    TextView edit_list_price_label;
    DetailsOfTheInvoiceController detail;
    DetailsOfTheInvoiceModel detailsOfTheOrdersModel;
    UnitDetailAdapter unitDetailAdapter;
    ProductWarehouseSpinnerAdapter productWarehouseSpinnerAdapter;
    RelativeLayout offer_price_layout;
    Spinner spinnerUnitDetail;
    Spinner spinnerWarehouse;
    Spinner spinnerPrice;
    Toolbar toolbar;
    EditText box_quantity_text;
    EditText manual_discount_text;
    MaterialButton addToCartBtn;
    ImageButton subtractQtyBtn;
    ImageButton subtractBoxQtyBtn;
    ImageButton sumQtyBtn;
    ImageButton sumBoxQtyBtn;
    MaterialButton plusPointTwoFiveBtn;
    MaterialButton plusPointFiveZeroBtn;
    MaterialButton plusPointSevenFiveBtn;
    MaterialButton plusOneBtn;
    MaterialButton clearAllBtn;
    RelativeLayout offerPriceLayout;
    ImageView ImageViewOffer;
    UnitDetailController unitDetail;
    boolean calculate;
    /**
     * Holds the list price of a line reopened from the invoice until setSpinnerPrice writes it
     * into the price field and sets it back to null, so the unit price written on unit selection
     * does not replace it.
     */
    String savedListPrice;
    RelativeLayout box_quantity_layout;
    TextView unit_quantity_label;
    /**
     * This callback is enabled from the start, so the system back action always goes to the
     * product list, the same as the toolbar's navigation button.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            goToProductsActivity();
        }
    };

    @Override
    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        setContentView(R.layout.form_order_products_manual);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> goToProductsActivity());

        // The reference is trimmed because it is used both as a search key and to look up an
        // existing invoice line.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("product_reference")) {
            ProductReference = extras.getString("product_reference", "").trim();
        }
        // The order matters: the repository is reset and its dialog flag cleared before
        // linkObjectView, whose load writes _ProductController, customer and the unit fields into
        // InvoiceRepository.
        InvoiceRepository.reset();
        InvoiceRepository._showDialog = false;

        linkObjectView();
    }


    /**
     * Binds every view and wires its listeners before the database load, so that the setText calls
     * made during the load already trigger recalculation.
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

        quantity_text.setOnEditorActionListener(EditorActionListener);
        box_quantity_text.setOnEditorActionListener(EditorActionListener);
        edit_list_price_text.setOnEditorActionListener(EditorActionListener);
        // All four inputs share one watcher, so each keystroke and each programmatic setText
        // recalculates the line.
        quantity_text.addTextChangedListener(textWatcherListener);
        box_quantity_text.addTextChangedListener(textWatcherListener);
        edit_list_price_text.addTextChangedListener(textWatcherListener);
        // The manual discount field is watched, but its layout is hidden during the load, so its
        // value never reaches calculateItems.
        manual_discount_text.addTextChangedListener(textWatcherListener);
        addToCartBtn.setOnClickListener(view -> saveItemInInvoice());
        subtractQtyBtn.setOnClickListener(view -> AddToQuantity(-1));
        sumQtyBtn.setOnClickListener(view -> AddToQuantity(1));
        subtractBoxQtyBtn.setOnClickListener(view -> AddToBoxQuantity(-1));
        sumBoxQtyBtn.setOnClickListener(view -> AddToBoxQuantity(1));
        // The four fraction buttons add to whichever quantity field has focus; see
        // AddFractionalQuantity.
        plusPointTwoFiveBtn.setOnClickListener(view -> AddFractionalQuantity(0.25));
        plusPointFiveZeroBtn.setOnClickListener(view -> AddFractionalQuantity(0.5));
        plusPointSevenFiveBtn.setOnClickListener(view -> AddFractionalQuantity(0.75));
        plusOneBtn.setOnClickListener(view -> AddFractionalQuantity(1));
        clearAllBtn.setOnClickListener(view -> ClearFractionalQuantity());

        // The warehouse and offer price sections are always hidden on this form, whatever the
        // settings.
        findViewById(R.id.warehouseLayout).setVisibility(View.GONE);
        findViewById(R.id.offer_price_layout).setVisibility(View.GONE);

        // Runs last, so every field filled here passes through the text watchers already attached
        // above.
        fillViewObjectFromDatabase();
    }

    TextWatcher textWatcherListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            calculateItems();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * The switch has only a default branch, so all three fields behave alike. Done, Next and an
     * action id equal to KEYCODE_DEL recalculate, and Done also saves the item. The listener
     * returns false so the editor's default handling still runs, for example moving focus on Next.
     */
    TextView.OnEditorActionListener EditorActionListener = (TextView v, int actionId, KeyEvent event) -> {
        boolean return_value = false;
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == KeyEvent.KEYCODE_DEL) {
            switch (v.getId()) {
                default:
                    calculateItems();
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        saveItemInInvoice();
                    }
                    break;
            }
        }
        return return_value;
    };

    /**
     * Returns false only when a quantity field holds text that cannot be parsed. No caller in this
     * class reads the result.
     */
    public boolean calculateItems() {

        // The four totals are zeroed first, so a blank field counts as 0 and no value from the
        // previous pass survives.
        InvoiceRepository._QtyTotal = 0;
        InvoiceRepository._ItemAmount = 0;

        InvoiceRepository._QtyBox = 0;
        InvoiceRepository._QtyUnit = 0;

        if (!ADGString.emptyOrNull(box_quantity_text.getText().toString().trim())) {
            try {
                // Parsing "1e400" gives Infinity and parsing "NaN" gives NaN, and neither is below
                // MAX_VALUE. In both cases _QtyBox stays 0 while the text remains in the field.
                if (Double.parseDouble(box_quantity_text.getText().toString().trim()) < Double.MAX_VALUE) {
                    InvoiceRepository._QtyBox = Double.parseDouble(box_quantity_text.getText().toString().trim());
                }
            } catch (Exception e) {
                // On text such as "-" or "1.2.3" the field is emptied and the method stops. The
                // repository calculation and the displayed totals are then not refreshed.
                box_quantity_text.setText("");
                e.printStackTrace();
                return false;
            }
        }

        if (!ADGString.emptyOrNull(quantity_text.getText().toString().trim())) {
            try {
                if (Double.parseDouble(quantity_text.getText().toString().trim()) < Double.MAX_VALUE) {
                    InvoiceRepository._QtyUnit = Double.parseDouble(quantity_text.getText().toString().trim());
                }
            } catch (Exception e) {
                // When this fails, _QtyBox has already been set from the box field but the price
                // has not been read yet.
                quantity_text.setText("");
                e.printStackTrace();
                return false;
            }
        }

        // A blank or unparseable price becomes 0. Unlike the quantities, the field keeps its text
        // and the calculation still runs.
        if (ADGString.emptyOrNull(edit_list_price_text.getText().toString().trim())) {
            InvoiceRepository._ItemListPrice = 0;
        } else {
            try {
                InvoiceRepository._ItemListPrice = Double.parseDouble(edit_list_price_text.getText().toString().trim());
            } catch (NumberFormatException e) {
                InvoiceRepository._ItemListPrice = 0;
                e.printStackTrace();
            }
        }

        // Every value shown below is read from InvoiceRepository after this call.
        InvoiceRepository.calculationsInvoiceItems();
        // The offer price always reads 0, and its layout is hidden in linkObjectView.
        offer_price_text.setText("0");
        total_quantity_text.setText(ADGString.DecimalFormat(InvoiceRepository._QtyTotal));
        total_text.setText(ADGString.DecimalFormat(InvoiceRepository._ItemAmount));
        // Discount and subtotal are per-unit amounts multiplied here by the total quantity. For
        // example, _QtyTotal 3 and _ItemGrossPrice 2.5 show a subtotal of 7.5. Total and tax are
        // shown exactly as the repository holds them.
        discount_text.setText(ADGString.DecimalFormat((InvoiceRepository._QtyTotal * InvoiceRepository._ItemDiscountAmount)));
        tax_text.setText(ADGString.DecimalFormat(InvoiceRepository._ItemTaxAmount));
        subtotal_text.setText(ADGString.DecimalFormat((InvoiceRepository._QtyTotal * InvoiceRepository._ItemGrossPrice)));
        return true;
    }

    /**
     * Loads the product and its defaults into the form. It also writes _ProductController and
     * customer into InvoiceRepository before the unit adapter, which receives that customer, is
     * built.
     */
    private void fillViewObjectFromDatabase() {

        UnitDetailModel unitDetailModel = new UnitDetailModel(this);

        // This focus choice is overridden by the getOrderBoxes block at the end of the method,
        // which decides the final focus.
        if (settingsController.getInvoiceBoxes() == 0) {
            quantity_text.setFocusable(true);
            quantity_text.requestFocus();
        }

        // The field only loses focus. The code still writes prices into it on load and on unit or
        // price selection.
        if (settingsController.getAllowPriceChangeOnInvoices() == 0) {
            edit_list_price_text.setFocusable(false);
        }

        ProductsModel productsModel = new ProductsModel(this, deviceSetting);
        // Only the first match is used. A reference that matches several products loads the first
        // one the model returns.
        ListProductsController = productsModel.getProductsByNameOrReference(ProductReference, true, null, transaction);
        // A reference that matches no product (one no longer offered) leaves the form empty.
        if (ListProductsController.isEmpty())
            return;
        ProductsController products = ListProductsController.get(0);

        InvoiceRepository._ProductController = products;

        // The unit rows are appended to the product's own list. That same list then feeds the unit
        // spinner and the lookup of the unit saved on an existing line.
        products.getUnitDetails().addAll(unitDetailModel.getAllUnits(products.getProductReference(), settingsController));

        CustomersModel customersModel = new CustomersModel(this, deviceSetting);
        // The first invoice customer becomes InvoiceRepository.customer, and setSpinnerUnitDetail
        // hands it to UnitDetailAdapter below, so this step must come first.
        ArrayList<CustomersController> customersOrder = customersModel.getCustomerInvoice();
        if (!customersOrder.isEmpty()) {
            InvoiceRepository.customer = customersModel.getCustomerInvoice().get(0);
        }

        textViewProductDescription.setText(products.getProductName());
        textViewProductReference.setText(products.getProductReference());
        textViewProductPackagingQuantity.setText(String.valueOf(products.getProductPackaging()));
        // The product's base price is written first. The unit spinner's selection listener
        // replaces it with the chosen unit's price when it fires.
        edit_list_price_text.setText(String.valueOf(InvoiceRepository._ProductController.getProductPrice()));
        ImageViewOffer.setVisibility((products.getProductOffer() == 1) ? View.VISIBLE : View.GONE);

        toolbar.setTitle(InvoiceRepository._ProductController.getProductCode());

        setSpinnerUnitDetail(products.getUnitDetails());

        // Only an exact "N" limits the fields to unsigned whole numbers and disables the fraction
        // buttons, while null or any other value allows signed decimals. The unit spinner later
        // reapplies this from the unit's own fractional flag.
        if (InvoiceRepository._ProductController.getProductFractional() != null && InvoiceRepository._ProductController.getProductFractional().equals("N")) {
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

        findViewById(R.id.manual_discount_layout).setVisibility(View.GONE);

        // When the product is already on the invoice, this fills the quantities, the saved price
        // and the saved unit, replacing the defaults written above.
        getProductFromInvoice(products.getUnitDetails());

        // With order boxes off, the box field is hidden and disabled, so its value stays at
        // whatever the load put there.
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
    }

    /**
     * An empty product reference on the returned detail means the product is not yet on the
     * invoice, and the form keeps its defaults.
     */
    private void getProductFromInvoice(ArrayList<UnitDetailController> unitDetails) {

        DetailsOfTheInvoiceModel detailsInvoice = new DetailsOfTheInvoiceModel(this, deviceSetting);
        DetailsOfTheInvoiceController detail = detailsInvoice.get(ProductReference);

        if (!ADGString.emptyOrNull(detail.getInvoiceItemProductReference())) {
            box_quantity_text.setText(String.valueOf(detail.getInvoiceItemQuantityBox()));
            quantity_text.setText(String.valueOf(detail.getInvoiceItemQuantityUnit()));
            total_quantity_text.setText(String.valueOf(detail.getInvoiceItemQuantity()));
            total_text.setText(ADGString.DecimalFormat(detail.getInvoiceItemAmount()));
            // Kept so that setSpinnerPrice restores this price after the unit selection has
            // written the unit's price into the field.
            savedListPrice = String.valueOf(detail.getInvoiceItemListPrice());
            edit_list_price_text.setText(savedListPrice);
            // A saved unit id of 0 selects the default sales unit; see getSpinnerPosition.
            spinnerUnitDetail.setSelection(getSpinnerPosition(unitDetails, detail.getInvoiceItemUniteID()));

            // The saved offer id is carried into the repository so the line keeps its offer when
            // saved again.
            InvoiceRepository._DealId = detail.getInvoiceItemOfferID();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_invoice_products_manual, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The offer item is shown only when the loaded product reports an offer, and is left as
        // inflated when nothing was found.
        if (ListProductsController != null && !ListProductsController.isEmpty()) {
            MenuItem menuItemOffer = menu.findItem(R.id.item_view_offer);
            menuItemOffer.setVisible(ListProductsController.get(0).hasOffer());
        }
        if (!Repository.showModule(Modules.getCustomers_module_code())) {
            // Items are addressed by position, not id, so reordering menu_invoice_products_manual
            // changes which items these three checks disable.
            menu.getItem(1).setEnabled(false);
        }
        if (!Repository.showModule(Modules.getInvoicing_module_code())) {
            menu.getItem(2).setEnabled(false);
        }
        if (!Repository.showModule(Modules.getProducts_module_code())) {
            menu.getItem(5).setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true. Unknown ids go to the base class.
        int id = item.getItemId();

        if (id == R.id.item_calculator) {
            new ADGCalculator(this);
            return true;
        }
        if (id == R.id.item_view_offer) {
            showOffer();
            return true;
        }
        if (id == R.id.item_list_products) {
            goToProductsActivity();
            return true;
        }
        if (id == R.id.item_customer_info) {
            InvoiceRepository.displayCustomerInformation();
            return true;
        }
        if (id == R.id.item_invoice_process) {
            InvoiceRepository.goToInvoiceInProcess();
            return true;
        }
        if (id == R.id.item_save) {
            saveItemInInvoice();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The extras are given as a key array and a value array, paired by index. With an invoice in
     * process the list opens with order "0" and transaction "2".
     */
    private void goToProductsActivity() {
        if (InvoiceRepository.existsInvoiceInProcess(false)) {
            String[] keys = {"order", "transaction"};
            String[] values = {"0", String.valueOf(2)};
            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keys);
            putExtras.add(values);
            new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, putExtras);
        } else {
            new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large);
        }
    }

    /**
     * Opens the offer screen only when the product's offer flag is 1. Otherwise it warns, and with
     * no product loaded it does nothing.
     */
    private void showOffer() {
        if (ListProductsController != null && !ListProductsController.isEmpty()) {
            if (ListProductsController.get(0).getProductOffer() == 1) {
                String[] keysOffer = {"product_reference", "transaction"};
                String[] valuesOffer = {ListProductsController.get(0).getProductReference(), String.valueOf(2)};
                ArrayList<String[]> putExtras = new ArrayList<>();
                putExtras.add(keysOffer);
                putExtras.add(valuesOffer);
                new ADGCloseAndStartActivity(this, false, OfferView.class, R.string.app_name_large, putExtras);
            } else {
                FancyToast.makeText(this, getString(R.string.toast_not_marked_for_offer), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            }
        }
    }

    /**
     * No values are passed, so the line saved is built from whatever calculateItems and the unit
     * listener last wrote into InvoiceRepository.
     */
    public void saveItemInInvoice() {
        InvoiceRepository.addItemToCurrentInvoice();
    }

    /**
     * With a non-empty list a new adapter is built. An empty or null list clears the previous
     * adapter, or sets a null adapter if none exists.
     */
    private void setSpinnerUnitDetail(ArrayList<UnitDetailController> unitDetails) {

        if ((unitDetails != null) && (!unitDetails.isEmpty())) {
            unitDetailAdapter = new UnitDetailAdapter(getApplicationContext(), unitDetails, this, deviceSetting, InvoiceRepository.customer);
        } else if (unitDetailAdapter != null) {
            unitDetailAdapter.clear();
            unitDetailAdapter.notifyDataSetChanged();
        }

        spinnerUnitDetail.setAdapter(unitDetailAdapter);

        spinnerUnitDetail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                // Each unit choice resets input types, the unit id, the quantity equivalent, the
                // price field and the price list, and then recalculates.
                UnitDetailController unitDetail = (UnitDetailController) parent.getItemAtPosition(position);

                if (unitDetail != null) {

                    if (unitDetail.getFractional() == 0) {
                        quantity_text.setInputType(InputType.TYPE_CLASS_NUMBER);
                        box_quantity_text.setInputType(InputType.TYPE_CLASS_NUMBER);
                        plusPointTwoFiveBtn.setEnabled(false);
                        plusPointFiveZeroBtn.setEnabled(false);
                        plusPointSevenFiveBtn.setEnabled(false);
                        try {

                            // Switching to a whole-number unit truncates positive quantities, so
                            // "2.75" becomes "2". A value such as "0.5" or "-1.5" truncates to 0
                            // or -1 and is left as typed.
                            int unitQty = (quantity_text.getText().toString().isEmpty()) ? 0 : (int) Double.parseDouble(quantity_text.getText().toString());
                            int boxQty = (box_quantity_text.getText().toString().isEmpty()) ? 0 : (int) Double.parseDouble(box_quantity_text.getText().toString());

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
                    InvoiceRepository._UnitId = unitDetail.getUnit_id();

                    // matches() needs the whole string, so only exactly "x" or "/" is recognised.
                    // With "/" and a factor of 12 the equivalent is 1/12, about 0.0833. Any other
                    // operator leaves the previous _QuantityEquivalent in place.
                    if (unitDetail.getUnit_add_subtract().matches("x")) {
                        InvoiceRepository._QuantityEquivalent = unitDetail.getUnit_factor();
                    } else if (unitDetail.getUnit_add_subtract().matches("/")) {
                        InvoiceRepository._QuantityEquivalent = (1.0 / unitDetail.getUnit_factor());
                    }

                    int price_position;
                    // Price levels 2 to 4 select that price and list index 1 to 3, and any other
                    // setting uses the first price and index 0. The index is only a fallback,
                    // because setSpinnerPrice first looks for the entry matching the price text.
                    switch (settingsController.getProductPrice()) {
                        case 2:
                            edit_list_price_text.setText(String.valueOf(unitDetail.getUnit_second_price()));
                            price_position = 1;
                            break;
                        case 3:
                            edit_list_price_text.setText(String.valueOf(unitDetail.getUnit_third_price()));
                            price_position = 2;
                            break;
                        case 4:
                            edit_list_price_text.setText(String.valueOf(unitDetail.getUnit_fourth_price()));
                            price_position = 3;
                            break;
                        default:
                            edit_list_price_text.setText(String.valueOf(unitDetail.getUnit_first_price()));
                            price_position = 0;
                            break;
                    }

                    // Runs after the new unit id, equivalent and price are stored, so the totals
                    // reflect the chosen unit.
                    calculateItems();

                    //Se establecen los precios para la lista de opciones
                    ArrayList<String> prices = new ArrayList<>();

                    int minimum_price;

                    // A per-user minimum applies only when the setting is 1 and a user is logged
                    // in. Otherwise the global minimum is used.
                    if (settingsController.getMinimum_price_by_user() == 1
                            && Repository._User != null) {
                        minimum_price = Repository._User.getMinimum_price();
                    } else {
                        minimum_price = settingsController.getMinimum_price();
                    }

                    // Price one needs a minimum of exactly 1, while the others need the minimum at
                    // or below their level. With minimum 3 and all four prices enabled, the list
                    // holds the third and fourth prices, and a minimum of 0 drops only price one.
                    if (settingsController.getPrice_one() == 1
                            && minimum_price == 1) {
                        prices.add(String.valueOf(unitDetail.getUnit_first_price()));
                    }

                    if (settingsController.getPrice_two() == 1
                            && minimum_price <= 2) {
                        prices.add(String.valueOf(unitDetail.getUnit_second_price()));
                    }

                    if (settingsController.getPrice_three() == 1
                            && minimum_price <= 3) {
                        prices.add(String.valueOf(unitDetail.getUnit_third_price()));
                    }

                    if (settingsController.getPrice_four() == 1
                            && minimum_price <= 4) {
                        prices.add(String.valueOf(unitDetail.getUnit_fourth_price()));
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
     * Returns the index of the first unit matching unit_id, or, when unit_id is 0, the first
     * default sales unit. For unit_id 0 and units [A, B default] the result is 1. With no match or
     * an empty list it falls back to 0.
     */
    private int getSpinnerPosition(ArrayList<UnitDetailController> unitDetails, int unit_id) {
        int position = 0;
        for (UnitDetailController unitDetail : unitDetails) {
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

    private void setSpinnerPrice(ArrayList<String> prices, int position) {
        // Both the list entries and the price field come from String.valueOf on a double, so the
        // indexOf below matches the unit price exactly. A hand-typed "12.50" would not match
        // "12.5".
        if (settingsController.getEnable_price_selection() == 1 && prices != null && !prices.isEmpty()) {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, prices);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerPrice.setAdapter(spinnerArrayAdapter);
            // The entry equal to the unit price is selected; failing that, the requested index is
            // clamped to the last entry: with three prices and position 3, index 2 is selected.
            int i = prices.indexOf(edit_list_price_text.getText().toString().trim());
            if (i < 0) {
                i = (position > prices.size() - 1) ? prices.size() - 1 : position;
            }
            spinnerPrice.setSelection(i);

            // A new listener replaces the old one on each unit selection, so only the current
            // unit's price list drives the field.
            spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The initial selection also arrives here, so the price field is replaced by
                    // the selected list entry right after the unit price was written, unless a
                    // reopened line's saved price is pending.
                    if (savedListPrice != null) {
                        edit_list_price_text.setText(savedListPrice);
                        savedListPrice = null;
                    } else {
                        edit_list_price_text.setText((String) parent.getItemAtPosition(position));
                    }
                    calculateItems();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            // The price list is hidden when price selection is off or no level qualifies; the
            // unit's default price, or a reopened line's saved price, then stays in the field.
            findViewById(R.id.priceSelectionLayout).setVisibility(View.GONE);
            if (savedListPrice != null) {
                edit_list_price_text.setText(savedListPrice);
                savedListPrice = null;
            }
        }

    }

    /**
     * Returns 0 for a missing view, blank text or unparseable text alike, without touching the
     * field.
     */
    private double GetQuantity() {
        String quantity = "";
        if (quantity_text != null) {
            quantity = quantity_text.getText().toString().trim();
        }
        double value = 0.0;
        if (quantity.isEmpty()) {
            return value;
        }
        try {
            value = Double.parseDouble(quantity);
        } catch (NumberFormatException e) {
        }
        return value;
    }

    /**
     * Mirrors GetQuantity for the box field: blank or unparseable text counts as 0.
     */
    private double GetBoxQuantity() {
        String quantity = "";
        if (box_quantity_text != null) {
            quantity = box_quantity_text.getText().toString().trim();
        }
        double value = 0.0;
        if (quantity.isEmpty()) {
            return value;
        }
        try {
            value = Double.parseDouble(quantity);
        } catch (NumberFormatException e) {
        }
        return value;
    }

    /**
     * The result is clamped at 0. A quantity of "0.5" minus 1 gives 0, not -0.5. The new text then
     * triggers recalculation through the watcher.
     */
    private void AddToQuantity(double quantityToAdd) {
        double quantity = GetQuantity();
        quantity += quantityToAdd;
        if (quantity < 0) {
            quantity = 0;
        }
        quantity_text.setText(ADGString.DecimalWithoutZeros(quantity));
    }

    /**
     * Same clamping for boxes: 1 box minus 1 gives 0, and 0 minus 1 stays 0.
     */
    private void AddToBoxQuantity(double quantityToAdd) {
        double quantity = GetBoxQuantity();
        quantity += quantityToAdd;
        if (quantity < 0) {
            quantity = 0;
        }
        box_quantity_text.setText(ADGString.DecimalWithoutZeros(quantity));
    }

    /**
     * Adds to whichever quantity field has focus. When focus is anywhere else, including the price
     * field, or nowhere, the press does nothing.
     */
    private void AddFractionalQuantity(double quantityToAdd) {
        View focus = getCurrentFocus();
        if (focus instanceof EditText) {
            if (focus == quantity_text) {
                AddToQuantity(quantityToAdd);
            } else if (focus == box_quantity_text) {
                AddToBoxQuantity(quantityToAdd);
            }
        }
    }

    /**
     * Sets the focused quantity field to "0" rather than clearing it, and leaves any other field
     * unchanged.
     */
    private void ClearFractionalQuantity() {
        View focus = getCurrentFocus();
        if (focus instanceof EditText) {
            if (focus == quantity_text) {
                quantity_text.setText(String.valueOf(0));
            } else if (focus == box_quantity_text) {
                box_quantity_text.setText(String.valueOf(0));
            }
        }
    }
}
