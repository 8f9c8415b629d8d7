/*
 * Lets a user look up one product by reference and enter the box and unit quantities of its
 * invoice line, with the quantity total and amount recomputed as they type. onCreate reads an
 * optional reference from the intent, resets InvoiceRepository and wires the views. Loading a
 * reference fetches the product, its units and any line already saved for it. Picking a unit sets
 * the unit id, conversion factor and price, and fills a price spinner with the prices the settings
 * allow. All these values sit in InvoiceRepository's static fields: calculateItems writes them,
 * and saveItemInInvoice hands off with a call that takes no arguments.
 */
package com.pelranix.sdmv2.views.forms;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.offers.OfferView;
import com.pelranix.sdmv2.updates.unit_details.UnitDetailAdapter;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * settingsController and deviceSetting are not declared in this class and are inherited through
 * SDMActivity; both are read throughout.
 */
public class InvoiceAddProductExpressForm extends SDMActivity {

    //Store and Variables
    List<ProductsController> ListProductsController;
    /**
     * Reference of the product being edited; the invoice-line lookup in getProductFromOrder uses
     * this field, not the text field, so the two can differ after a failed lookup or an edit not
     * yet confirmed.
     */
    String ProductReference;
    /**
     * Sent unchanged to the product query and as the "transaction" extra when opening ProductsList
     * or OfferView.
     */
    final int transaction = 2 ;
    //End Store and Variables

    // Components view
    Toolbar toolbar;
    ImageView ImageViewOffer;
    Spinner spinnerUnitDetail;
    Spinner spinnerPrice;
    /**
     * Price from an existing invoice line, held until the unit spinner has overwritten the price
     * fields, then written back once and set to null.
     */
    String savedListPrice;
    TextView textViewProductDescription;
    EditText EditTextProductReference;
    TextView textViewProductPackagingQuantity;
    EditText EditTextProductBoxQty;
    EditText EditTextProductPriceList;
    EditText EditTextProductUniteQty;
    EditText EditTextProductPriceNet;
    EditText EditTextProductQty;
    EditText EditTextProductImporte;
    RelativeLayout offerPriceLayout;
    /**
     * Kept as a field so an empty unit list can clear the adapter built for an earlier product.
     */
    UnitDetailAdapter unitDetailAdapter;
    //End area Components

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true ) {
        @Override
        public void handleOnBackPressed() {
            // Back goes to the products list, the same as the toolbar's navigation arrow and the
            // list menu item.
            goToProductsActivity();
        }
    };

    /**
     * The product reference may come in as an intent extra; without it the form opens empty and
     * waits for a reference typed into the field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_order_products_express);

        // The callback is tied to this activity's lifecycle, so the dispatcher stops using it once
        // the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> goToProductsActivity());

        Bundle bundle = getIntent().getExtras();
        ProductReference = "";
        if(bundle != null && bundle.containsKey("product_reference")) {//Se obtiene la información enviada desde el activity anterior
            // The default of "" plus trim means a missing or blank extra leaves ProductReference
            // empty, and linkObjectView then skips the database load.
            ProductReference = bundle.getString("product_reference","").trim();
        }
        // Shared invoice state is reset before any view is linked, because the listeners wired
        // next write straight into InvoiceRepository.
        InvoiceRepository.reset();
        InvoiceRepository._showDialog = false;
        linkObjectView();
    }

    /**
     * Views must be found before any listener is attached, and the listeners before the load,
     * because the load fills fields whose watchers call calculateItems.
     */
    private void linkObjectView() {
        spinnerUnitDetail = findViewById(R.id.spinnerUnitDetail);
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
        ImageViewOffer = findViewById(R.id.ImageViewOffer);
        offerPriceLayout = findViewById(R.id.offerPriceLayout);
        // The offer price block starts hidden, and nothing in this class shows it again.
        offerPriceLayout.setVisibility(View.GONE);
        // Reference, box, unit and list price fields all share one editor-action handler, which
        // switches on the view id.
        EditTextProductReference.setOnEditorActionListener(EditorActionListener);
        EditTextProductBoxQty.setOnEditorActionListener(EditorActionListener);
        EditTextProductUniteQty.setOnEditorActionListener(EditorActionListener);
        EditTextProductPriceList.setOnEditorActionListener(EditorActionListener);
        // Only the two quantity fields recalculate on each keystroke; a price edit is picked up on
        // the next quantity change, on an editor action, or on a spinner choice.
        EditTextProductBoxQty.addTextChangedListener(textWatcherListener);
        EditTextProductUniteQty.addTextChangedListener(textWatcherListener);
        textViewProductDescription.setText("");
        textViewProductPackagingQuantity.setText("");
        ImageViewOffer.setVisibility(View.GONE);
        if (!ADGString.emptyOrNull(ProductReference)) {
            fillViewObjectFromDatabase();
        }
    }

    /**
     * Runs on every text change in the box or unit field, including setText calls made by this
     * class. Clearing or filling those fields therefore also refreshes the totals.
     */
    TextWatcher textWatcherListener = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            calculateItems();
        }
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Confirming the reference field reloads the product; confirming the box field checks that box
     * sales are allowed. Any of the accepted actions then recalculates once a product is loaded.
     */
    TextView.OnEditorActionListener EditorActionListener = (v, actionId, event) -> {
        // Only Done also saves the line. Returning false lets the keyboard's default handling
        // still run, such as moving focus to the next field.
        if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == 67) {//Enter on keyboard for next field
            switch(v.getId()) {
                case R.id.EditTextProductReference:
                    if (!ADGString.emptyOrNull(EditTextProductReference.getText().toString().trim())) {
                        ProductReference = EditTextProductReference.getText().toString().trim();
                        fillViewObjectFromDatabase();
                    }
                    break;
                case R.id.EditTextProductBoxQty:
                    // Reset first so an empty field means zero boxes and not the previous value.
                    InvoiceRepository._QtyBox = 0;
                    if (!ADGString.emptyOrNull(EditTextProductBoxQty.getText().toString().trim())) {
                        InvoiceRepository._QtyBox = Double.parseDouble(EditTextProductBoxQty.getText().toString().trim());
                    }
                    // With box invoicing off, any positive box count is wiped and the user is told
                    // why. A zero or empty count passes without a message.
                    if (settingsController.getInvoiceBoxes() == 0) {
                        if (InvoiceRepository._QtyBox > 0) {
                            EditTextProductBoxQty.setText("");
                            InvoiceRepository._QtyBox = 0;
                            CreateDialog.MessageAlert(InvoiceAddProductExpressForm.this, getString(R.string.app_name_large), "El dispositivo esta configurado para no permitir ventas en Unidad Caja.");
                        }
                    }
                    break;
                default:
                    break;
            }
            // Nothing is computed or saved until a lookup has returned at least one product.
            if (ListProductsController!=null && ListProductsController.size()>0) {
                calculateItems();
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveItemInInvoice();
                }
            }
        }
        return false;
    };

    //Calculate Invoice Items
    public boolean calculateItems() {
        // All four figures start at zero so an empty field counts as zero rather than leaving an
        // earlier value behind.
        InvoiceRepository._QtyTotal = 0;
        InvoiceRepository._ItemAmount = 0;
        InvoiceRepository._QtyBox = 0;
        InvoiceRepository._QtyUnit = 0;
        if (!ADGString.emptyOrNull(EditTextProductBoxQty.getText().toString().trim())) {
            try {
                // A value such as 1e400 parses to Infinity, which fails this test, so the box
                // count stays 0; NaN fails it too.
                if (Double.parseDouble(EditTextProductBoxQty.getText().toString().trim()) < Double.MAX_VALUE) {
                    InvoiceRepository._QtyBox = Double.parseDouble(EditTextProductBoxQty.getText().toString().trim());
                }
            } catch (Exception e) {
                // Clearing the field fires the text watcher, which runs calculateItems again with
                // the now-empty field before this call returns false.
                EditTextProductBoxQty.setText("");
                e.printStackTrace();
                return false;
            }
        }

        if (!ADGString.emptyOrNull(EditTextProductUniteQty.getText().toString().trim())) {
            try {
                if (Double.parseDouble(EditTextProductUniteQty.getText().toString().trim()) < Double.MAX_VALUE) {
                    InvoiceRepository._QtyUnit = Double.parseDouble(EditTextProductUniteQty.getText().toString().trim());
                }
            } catch (Exception e) {
                EditTextProductUniteQty.setText("");
                e.printStackTrace();
                return false;
            }
        }

        // Unlike the quantity fields, an unreadable price falls back to 0 without clearing the
        // field or stopping the calculation.
        if (ADGString.emptyOrNull(EditTextProductPriceList.getText().toString().trim())) {
            InvoiceRepository._ItemListPrice = 0;
        } else {
            try {
                InvoiceRepository._ItemListPrice = Double.parseDouble(EditTextProductPriceList.getText().toString().trim());
            } catch (NumberFormatException e) {
                InvoiceRepository._ItemListPrice = 0;
                e.printStackTrace();
            }
        }

        // Only _QtyTotal and _ItemAmount are read back from this call, into the quantity and
        // amount fields.
        InvoiceRepository.calculationsInvoiceItems();
        // The quantity is shown as the raw double text, for example "3.0", while the amount goes
        // through ADGString.DecimalFormat.
        EditTextProductQty.setText(String.valueOf(InvoiceRepository._QtyTotal));          // Item Quantity
        EditTextProductImporte.setText(ADGString.DecimalFormat(InvoiceRepository._ItemAmount));   // Item Amount
        return true;
    }

    //Load View Object
    private void fillViewObjectFromDatabase() {
        UnitDetailModel unitDetailModel = new UnitDetailModel(InvoiceAddProductExpressForm.this);
        // The price field is made non-focusable when price changes are off; nothing in this class
        // makes it focusable again for a later product.
        if(settingsController.getAllowPriceChangeOnInvoices() == 0) {
            EditTextProductPriceList.setFocusable(false);
        }

        ProductsModel model = new ProductsModel(InvoiceAddProductExpressForm.this, deviceSetting);
        // The lookup can return several matches; only the first element is used, here and in the
        // menu and offer code.
        ListProductsController = model.getProductsByNameOrReference(ProductReference, true,null, transaction);

        CustomersModel customersModel = new CustomersModel(this, deviceSetting);
        // The first invoice customer becomes InvoiceRepository.customer, which is later passed to
        // the unit adapter. With no customer the earlier value stays.
        ArrayList<CustomersController> customersOrder = customersModel.getCustomerInvoice();
        if (!customersOrder.isEmpty()) {

            InvoiceRepository.customer = customersModel.getCustomerInvoice().get(0);
        }
        // Every field is blanked and savedListPrice dropped, so nothing from the previous product
        // survives a new lookup. The box and unit clears also fire the text watcher.
        textViewProductDescription.setText("");
        EditTextProductReference.setText("");
        textViewProductPackagingQuantity.setText("");
        EditTextProductPriceList.setText("");
        EditTextProductPriceNet.setText("");
        savedListPrice = null;
        EditTextProductUniteQty.setText("");
        EditTextProductBoxQty.setText("");
        EditTextProductQty.setText("");
        // An empty result leaves the fields blank and shows an alert instead.
        if(!ListProductsController.isEmpty()) {
            InvoiceRepository._ProductController = ListProductsController.get(0);
            // The toolbar shows the product code, while the reference goes into the reference
            // field below.
            toolbar.setTitle(InvoiceRepository._ProductController.getProductCode());
            ProductsController productsController = ListProductsController.get(0);
            // Units from the unit model are appended to the product's own unit list, which then
            // feeds both the unit spinner and the position lookup.
            productsController.getUnitDetails().addAll(unitDetailModel.getAllUnits(productsController.getProductReference(), settingsController));
            // Only "N" limits the quantity fields to whole numbers; null or any other value allows
            // decimals. The unit spinner sets the input type again for each unit.
            if(InvoiceRepository._ProductController.getProductFractional()!= null
                    && InvoiceRepository._ProductController.getProductFractional().equals("N")){
                EditTextProductUniteQty.setInputType( InputType.TYPE_CLASS_NUMBER);
                EditTextProductBoxQty.setInputType( InputType.TYPE_CLASS_NUMBER);
            }else{
                EditTextProductUniteQty.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                EditTextProductBoxQty.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            textViewProductDescription.setText(productsController.getProductName());
            EditTextProductReference.setText(productsController.getProductReference());
            textViewProductPackagingQuantity.setText(String.valueOf(productsController.getProductPackaging()));

            // The product price is a first value; choosing a unit replaces it with that unit's
            // price.
            EditTextProductPriceList.setText(String.valueOf(productsController.getProductPrice()));
            EditTextProductPriceNet.setText(String.valueOf(productsController.getProductPrice()));

            // The offer icon follows the product's offer flag, while the offer menu item follows
            // hasOffer().
            ImageViewOffer.setVisibility((productsController.getProductOffer() == 1) ? View.VISIBLE : View.GONE);

            InvoiceRepository._ProductController = productsController;
            // setAdapter does not call the selection listener right away; the callback comes
            // later, after getProductFromOrder has set savedListPrice and the spinner position.
            // The saved price can then win over the unit's price.
            setSpinnerUnitDetail(productsController.getUnitDetails());
            getProductFromOrder(productsController.getUnitDetails());
        }else{
            // The reference is cleared after the alert so the next confirmation starts from an
            // empty field.
            CreateDialog.MessageAlert(this, getString(R.string.app_name_large), "No existen productos con la referencia especificada [" + ProductReference + "].");
            ProductReference = "";
            EditTextProductReference.setText(ProductReference);
        }
    }

    /**
     * Takes the unit list so the saved line's unit id can be turned into a spinner position.
     */
    private void getProductFromOrder(ArrayList<UnitDetailController> unitDetailControllerArrayList){
        // The saved line is looked up by the reference field of this class, the one just loaded.
        DetailsOfTheInvoiceController detail = new DetailsOfTheInvoiceModel(InvoiceAddProductExpressForm.this, deviceSetting).get(ProductReference);
        // An empty product reference means this product has no line in the invoice yet, so the
        // cleared fields stay blank.
        if(!ADGString.emptyOrNull(detail.getInvoiceItemProductReference())){
            EditTextProductBoxQty.setText(String.valueOf(detail.getInvoiceItemQuantityBox()));
            EditTextProductUniteQty.setText(String.valueOf(detail.getInvoiceItemQuantityUnit()));
            EditTextProductQty.setText(String.valueOf(detail.getInvoiceItemQuantity()));
            EditTextProductImporte.setText(ADGString.DecimalFormat(detail.getInvoiceItemAmount()));
            // The price stored in the invoice line replaces the product price set above, and is
            // written back after the unit's price.
            savedListPrice = String.valueOf(detail.getInvoiceItemListPrice());
            EditTextProductPriceList.setText(savedListPrice);
            // Unit id 0 selects the default sales unit; an id not in the list selects position 0.
            spinnerUnitDetail.setSelection(getSpinnerPosition(unitDetailControllerArrayList, detail.getInvoiceItemUniteID()));
        }
    }

    //Options Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item positions in this menu resource are what onPrepareOptionsMenu disables by
        // index.
        getMenuInflater().inflate(R.menu.menu_invoice_products_manual, menu);

        return true;
    }

    /**
     * Runs each time the menu is about to show, so the offer item follows whichever product was
     * loaded last.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (ListProductsController!=null && !ListProductsController.isEmpty()) {
            // With no product loaded, the offer item keeps the visibility set in the menu
            // resource.
            MenuItem item = menu.findItem(R.id.item_view_offer);
            item.setVisible(ListProductsController.get(0).hasOffer());
        }

        // Items are disabled by position, not by id: 1, 2 and 5 must stay the customer, invoicing
        // and products items in the menu resource for each module check to hit the right item.
        if (!Repository.showModule(Modules.getCustomers_module_code())) {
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
        switch (item.getItemId()){
            case R.id.item_calculator:
                // Constructing ADGCalculator is the whole action; the instance is not kept.
                new ADGCalculator(InvoiceAddProductExpressForm.this);
                return true;

            case R.id.item_customer_info:
                InvoiceRepository.displayCustomerInformation();
                return true;

            case R.id.item_save:
                saveItemInInvoice();
                return true;

            case R.id.item_view_offer:
                showOffer();
                return true;

            case R.id.item_invoice_process:
                InvoiceRepository.goToInvoiceInProcess();
                return true;

            case R.id.item_return:
                // The dashboard is opened with a true flag, where the product list is opened with
                // false.
                new ADGCloseAndStartActivity(InvoiceAddProductExpressForm.this, true, DashboardActivity.class, R.string.app_name_large);
                return true;
            case R.id.item_list_products:
                goToProductsActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both paths open ProductsList. Only when an invoice is in process do they add extras, given
     * as a key array and a value array matched by index.
     */
    private void goToProductsActivity() {
        if (InvoiceRepository.existsInvoiceInProcess(false)) {
                String[] keysOffer = new String[]{"order", "transaction"};
                // "order" is sent as "0" and "transaction" as this form's transaction value.
                String[] valuesOffer = new String[]{"0", String.valueOf(transaction)};
                ArrayList<String[]> putExtras = new ArrayList<>();
                putExtras.add(keysOffer);
                putExtras.add(valuesOffer);
                new ADGCloseAndStartActivity(InvoiceAddProductExpressForm.this, false, ProductsList.class, R.string.app_name_large, putExtras);
        } else {
            new ADGCloseAndStartActivity(InvoiceAddProductExpressForm.this, false, ProductsList.class, R.string.app_name_large);
        }
    }

    /**
     * Does nothing before a product is loaded. Otherwise it opens OfferView for the first product,
     * or shows a warning when its offer flag is not 1.
     */
    private void showOffer(){
        if(ListProductsController!=null && ListProductsController.size()>0) {
            // This checks getProductOffer() == 1, a different test from the hasOffer() call that
            // controls the menu item's visibility.
            if (ListProductsController.get(0).getProductOffer() == 1) {
                String[] keysOffer = new String[]{"product_reference", "transaction"};
                // The product reference sent is the loaded product's, not the text now in the
                // reference field.
                String[] valuesOffer = new String[]{ListProductsController.get(0).getProductReference(), String.valueOf(transaction)};
                ArrayList<String[]> putExtras = new ArrayList<>();
                putExtras.add(keysOffer);
                putExtras.add(valuesOffer);
                new ADGCloseAndStartActivity(InvoiceAddProductExpressForm.this, false, OfferView.class, R.string.app_name_large, putExtras);
            }else{
                FancyToast.makeText(this,getString(R.string.toast_not_marked_for_offer),FancyToast.LENGTH_LONG,FancyToast.WARNING,false).show();
            }
        }
    }

    //Save invoice in progress
    public void saveItemInInvoice() {
        // matches("") is true only for an empty string, so text of only spaces still counts as a
        // reference.
        if (!EditTextProductReference.getText().toString().matches("")) {//The item has a product reference
            // No arguments are passed; the line is built from InvoiceRepository's static fields
            // that calculateItems and the unit spinner have set.
            InvoiceRepository.addItemToCurrentInvoice();
        }
    }

    /**
     * A non-empty list gets a new adapter. An empty list clears any earlier adapter, and with none
     * yet the spinner gets a null adapter.
     */
    private void setSpinnerUnitDetail(ArrayList<UnitDetailController> listUnitDetailController) {
        if (listUnitDetailController != null && !listUnitDetailController.isEmpty()) {
            unitDetailAdapter = new UnitDetailAdapter(getApplicationContext(), listUnitDetailController, InvoiceAddProductExpressForm.this, deviceSetting, InvoiceRepository.customer);
        } else {
            if (unitDetailAdapter != null) {
                unitDetailAdapter.clear();
                unitDetailAdapter.notifyDataSetChanged();
            }
        }
        spinnerUnitDetail.setAdapter(unitDetailAdapter);
        // The listener is replaced on every load, so only the latest product's units drive the
        // fields.
        spinnerUnitDetail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            /**
             * Callback method to be invoked when an item in this view has been
             * selected. This callback is invoked only when the newly selected
             * position is different from the previously selected position or if
             * there was no selected item.
             * <p>
             * Implementers can call getItemAtPosition(position) if they need to access the
             * data associated with the selected item.
             *
             * @param parent   The AdapterView where the selection happened
             * @param view     The view within the AdapterView that was clicked
             * @param position The position of the view in the adapter
             * @param id       The row id of the item that is selected
             */
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any prices the user picked or typed before are replaced here by the unit's
                // price.
                UnitDetailController unitDetailController = (UnitDetailController) parent.getItemAtPosition(position);

                // Default index into the price spinner, matched to the price tier chosen below: 0
                // for the first price, up to 3 for the fourth.
                int spiner_price_position = 0;
                if (unitDetailController !=null){
                    // For a whole-number unit, quantities already typed are cut down to integers;
                    // for example "2.7" becomes "2".
                    if (unitDetailController.getFractional() == 0) {
                        EditTextProductUniteQty.setInputType(InputType.TYPE_CLASS_NUMBER);
                        EditTextProductBoxQty.setInputType(InputType.TYPE_CLASS_NUMBER);

                        // Transform data to correct value
                        try {
                            int unit_qt = EditTextProductUniteQty.getText().toString().isEmpty() ? 0 : (int) Double.parseDouble(EditTextProductUniteQty.getText().toString());
                            int box_qt = EditTextProductBoxQty.getText().toString().isEmpty() ? 0 : (int) Double.parseDouble(EditTextProductBoxQty.getText().toString());

                            // Only positive results are written back, so "0.5", which truncates to
                            // 0, stays as typed. A parse failure also leaves the text as it was.
                            if(unit_qt > 0) EditTextProductUniteQty.setText(String.valueOf(unit_qt));
                            if(box_qt > 0) EditTextProductBoxQty.setText(String.valueOf(box_qt));

                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                    }else{
                        EditTextProductUniteQty.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        EditTextProductBoxQty.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                    // The unit id is stored whenever a unit is selected, even when it is the same
                    // as before.
                    InvoiceRepository._UnitId = unitDetailController.getUnit_id();

                    // "x" stores the factor and "/" its inverse. Factor 12 gives 12 or about
                    // 0.0833; any other operator keeps the previous equivalent.
                    if (unitDetailController.getUnit_add_subtract().matches("x")) {
                        InvoiceRepository._QuantityEquivalent = unitDetailController.getUnit_factor();
                    } else if (unitDetailController.getUnit_add_subtract().matches("/")) {
                        InvoiceRepository._QuantityEquivalent = 1.0 / unitDetailController.getUnit_factor();
                    }
                    // The price setting chooses which of the four unit prices fills both price
                    // fields. Values 2 to 4 pick that tier, and anything else picks the first.
                    switch (settingsController.getProductPrice()) {
                        case 2:
                            EditTextProductPriceList.setText(String.valueOf(unitDetailController.getUnit_second_price()));
                            EditTextProductPriceNet.setText(String.valueOf(unitDetailController.getUnit_second_price()));
                            spiner_price_position = 1;
                            break;
                        case 3:
                            EditTextProductPriceList.setText(String.valueOf(unitDetailController.getUnit_third_price()));
                            EditTextProductPriceNet.setText(String.valueOf(unitDetailController.getUnit_third_price()));
                            spiner_price_position = 2;
                            break;
                        case 4:
                            EditTextProductPriceList.setText(String.valueOf(unitDetailController.getUnit_fourth_price()));
                            EditTextProductPriceNet.setText(String.valueOf(unitDetailController.getUnit_fourth_price()));
                            spiner_price_position = 3;
                            break;
                        default:
                            EditTextProductPriceList.setText(String.valueOf(unitDetailController.getUnit_first_price()));
                            EditTextProductPriceNet.setText(String.valueOf(unitDetailController.getUnit_first_price()));
                            break;
                    }
                    // Totals are recomputed with the unit price before the price spinner is
                    // rebuilt. A saved line price is restored and recalculated afterwards.
                    calculateItems();

                    ArrayList<String> prices = new ArrayList<>();
                    int minimum_price;
                    // The per-user minimum price applies only when the setting asks for it and a
                    // user is logged in; otherwise the device-wide minimum applies.
                    if (settingsController.getMinimum_price_by_user() == 1 && Repository._User != null) {
                        minimum_price = Repository._User.getMinimum_price();
                    } else {
                        minimum_price = settingsController.getMinimum_price();
                    }
                    // A tier is listed when it is enabled and not below the minimum. With a
                    // minimum of 3 and all tiers on, the list is third then fourth; the first
                    // price needs a minimum of exactly 1.
                    if (settingsController.getPrice_one() == 1 && minimum_price == 1) {
                        prices.add(String.valueOf(unitDetailController.getUnit_first_price()));
                    }
                    if (settingsController.getPrice_two() == 1 && minimum_price <= 2) {
                        prices.add(String.valueOf(unitDetailController.getUnit_second_price()));
                    }
                    if (settingsController.getPrice_three() == 1 && minimum_price <= 3) {
                        prices.add(String.valueOf(unitDetailController.getUnit_third_price()));
                    }
                    if (settingsController.getPrice_four() == 1 && minimum_price <= 4) {
                        prices.add(String.valueOf(unitDetailController.getUnit_fourth_price()));
                    }
                    // spiner_price_position is an index into all four tiers, while the list may
                    // hold fewer entries; setSpinnerPrice reconciles the two.
                    setSpinnerPrice(prices, spiner_price_position);
                }
            }

            /**
             * Callback method to be invoked when the selection disappears from this
             * view. The selection can disappear for instance when touch is activated
             * or when the adapter becomes empty.
             *
             * @param parent The AdapterView that now contains no selected item.
             */
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The unit_id 0 check comes before the id match, so with id 0 the first default sales unit
     * wins. With units [id 5, id 7 default], id 0 gives 1, id 7 gives 1, and id 9 falls through to
     * 0.
     */
    private int getSpinnerPosition(ArrayList<UnitDetailController> unitDetailControllers, int unit_id){
        int position = 0;
        for(UnitDetailController unitDetailController :unitDetailControllers) {
            if (unit_id == 0 && unitDetailController.getDefault_sales_unit() == 1) {
                return position;
            }
            if(unitDetailController.getUnit_id() == unit_id){
                return position;
            }
            position++;
        }
        // No match, including an empty list, selects the first position.
        return 0;
    }

    /**
     * With price selection off or no price to offer, the price row is hidden and any saved line
     * price is restored here. Otherwise the spinner is rebuilt and its callback does the restore.
     */
    private void setSpinnerPrice(ArrayList<String> prices, int position) {
        if ( (settingsController.getEnable_price_selection() !=1) || (prices == null) || (prices.isEmpty()) ) {
           findViewById(R.id.priceSelectionLayout).setVisibility(View.GONE);
           // This path is the only place that restores savedListPrice when no price spinner is
           // shown; it is cleared before recalculating so it is used once.
           if (savedListPrice != null) {
               EditTextProductPriceList.setText(savedListPrice);
               savedListPrice = null;
               calculateItems();
           }
        } else {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_spinner_item,
                    prices
            );
            // A new adapter is built for each unit selection, because each unit has its own
            // prices.
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerPrice.setAdapter(spinnerArrayAdapter);
            // The entry equal to the unit price already set is selected. Without such an entry,
            // the preferred position is clamped to the last entry when fewer prices were listed.
            // For example, position 3 with two prices selects index 1.
            int selection = prices.indexOf(EditTextProductPriceList.getText().toString());
            // indexOf compares text exactly. The field and the list entries are both written with
            // String.valueOf of a double, so a price of 12.5 is "12.5" in each.
            if (selection < 0) {
                selection = position > prices.size() - 1 ? prices.size() - 1 : position;
            }
            spinnerPrice.setSelection(selection);
            // The listener is attached after setSelection, but the spinner still reports the
            // selection later, which is when a saved line price is put back.
            spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                /**
                 * Callback method to be invoked when an item in this view has been
                 * selected. This callback is invoked only when the newly selected
                 * position is different from the previously selected position or if
                 * there was no selected item.
                 * <p>
                 * Implementers can call getItemAtPosition(position) if they need to access the
                 * data associated with the selected item.
                 *
                 * @param parent   The AdapterView where the selection happened
                 * @param view     The view within the AdapterView that was clicked
                 * @param position The position of the view in the adapter
                 * @param id       The row id of the item that is selected
                 */
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen price, or a reopened line's saved price once, goes into both the
                    // list and net price fields before the totals are recalculated.
                    String price = savedListPrice != null ? savedListPrice : (String) parent.getItemAtPosition(position);
                    savedListPrice = null;
                    EditTextProductPriceList.setText(price);
                    EditTextProductPriceNet.setText(price);
                    // Recalculating here keeps the amount in line with the price, since price
                    // edits have no text watcher of their own.
                    calculateItems();
                }

                /**
                 * Callback method to be invoked when the selection disappears from this
                 * view. The selection can disappear for instance when touch is activated
                 * or when the adapter becomes empty.
                 *
                 * @param parent The AdapterView that now contains no selected item.
                 */
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }
}
