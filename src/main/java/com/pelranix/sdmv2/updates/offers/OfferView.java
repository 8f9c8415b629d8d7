/*
 * Screen that shows one deal of a product and adds it to an order or invoice in progress. onCreate
 * reads the product reference, transaction type and deal ID from the intent extras; linkObjectView
 * then binds the views, and fillObjectFromDatabase loads the deal header and its detail rows. The
 * quantity field is filled only through a number-keyboard dialog. Choosing save checks the
 * quantity and the deal's dates, finds whether a temporary order, a temporary invoice or both
 * exist, and hands the deal to OrdersRepository or InvoiceRepository through their static fields.
 * Back and the toolbar arrow return to OffersListActivity.
 */
package com.pelranix.sdmv2.updates.offers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.OfferDetailsAdapter;
import com.pelranix.sdmv2.adgu.libs.ADGAlertDialog;
import com.pelranix.sdmv2.adgu.libs.ADGNumberKeyBoard;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.DetailsDealsController;
import com.pelranix.sdmv2.controllers.HeaderDealsController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.UnitDetailController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsDeals;
import com.pelranix.sdmv2.models.inventoryAndBilling.HeaderDealsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.UnitDetailModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.repositories.InvoiceRepository;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OfferView extends SDMActivity {

    ListView offerProductsList;
    TextView textViewProductName;
    TextView textViewProductReference;
    TextView textViewValidityOffer;
    TextView textViewForPurchaseOf;
    EditText editTextOfferQuantity;
    RelativeLayout discountLayout;
    TextView textViewDiscount;
    /**
     * Loaded once in fillObjectFromDatabase. save reads its dates, and addToOrder and addToInvoice
     * read its quantity, unit and discount.
     */
    HeaderDealsController headerDeal;
    ProductsController product;

    /**
     * Passed back to OffersListActivity on close; defaults to 1 when the extra is missing.
     */
    int transaction = 1;
    int deal_id = 0;
    String ProductReference = "";
    /**
     * Registered in onCreate so that the system back action returns to the offer list instead of
     * only finishing this screen.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindows();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_detail_offer);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Oferta");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindows());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Every extra arrives as a string. transaction and deal_id are parsed with
            // Integer.parseInt, so they must hold whole numbers, for example "2" and "15".
            ProductReference = bundle.containsKey("product_reference") ? bundle.getString("product_reference", "").trim() : "";
            transaction = bundle.containsKey("transaction") ? Integer.parseInt(bundle.getString("transaction", "1")) : 1;
            deal_id = bundle.containsKey("deal_id") ? Integer.parseInt(bundle.getString("deal_id", "0")) : 0;
        }
        linkObjectView();
    }

    private void linkObjectView() {
        offerProductsList = findViewById(R.id.OfferProductsList);
        textViewProductName = findViewById(R.id.textViewProductName);
        textViewProductReference = findViewById(R.id.textViewProductReference);
        textViewValidityOffer = findViewById(R.id.textViewValidityOffer);
        textViewForPurchaseOf = findViewById(R.id.textViewForPurchaseOf);
        editTextOfferQuantity = findViewById(R.id.EditTextOfferQuantity);
        discountLayout = findViewById(R.id.discountLayout);
        textViewDiscount = findViewById(R.id.textViewDiscount);
        // With no key listener the field can't be edited by typing, so the only way to set the
        // quantity is the calculator opened by clickEvent.
        editTextOfferQuantity.setKeyListener(null);
        editTextOfferQuantity.setOnClickListener(clickEvent);
        fillObjectFromDatabase();
    }

    private void fillObjectFromDatabase() {
        HeaderDealsModel headerDealsModel = new HeaderDealsModel(this, deviceSetting);
        // headerDeal stays null when no deal matches, and save() then reports that no offer is
        // available.
        // The add-product forms open this screen with the product alone: its first deal is shown.
        ArrayList<HeaderDealsController> deals = headerDealsModel.getHeaderDealsList(ProductReference);
        if (deal_id == 0 && !deals.isEmpty()) deal_id = deals.get(0).getHeaderDealsID();
        headerDeal = headerDealsModel.getHeaderDeal(ProductReference, deal_id);

        if (headerDeal != null) {
            textViewProductName.setText(headerDeal.getHeaderDealsProductName());
            textViewProductReference.setText(headerDeal.getHeaderDealsProductReference());
            textViewValidityOffer.setText(headerDeal.getHeaderDealsStartDate() + " al " + headerDeal.getHeaderDealsEndDate());
            textViewForPurchaseOf.setText(String.valueOf(headerDeal.getHeaderDealsQuantity()));

            // Type 3 deals carry a percentage discount and show its row. For other types the row
            // is INVISIBLE, which hides it but keeps its space, and its text is still set.
            discountLayout.setVisibility(headerDeal.getHeaderDealType() == 3 ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
            textViewDiscount.setText(headerDeal.getDiscountPercent() + "%");

            displayData();
        }
    }

    View.OnClickListener clickEvent = clickedView -> {
        if (clickedView.getId() == R.id.EditTextOfferQuantity) {
            displayKeyADGBoardAndGetValue();
        }
    };

    /**
     * ADGAlertDialog is configured through static setters, so the icon, title and button labels
     * are set again on every call before Custom. The first callback seeds the calculator with the
     * field's current text. The second writes the value returned by ADGNumberKeyBoard back into
     * the field.
     */
    public void displayKeyADGBoardAndGetValue() {
        ADGAlertDialog.setIcon(6);
        ADGAlertDialog.setTitle(getString(R.string.dialog_calculator_title));
        ADGAlertDialog.setMessagePositiveButton("OK");
        ADGAlertDialog.setMessageNegativeButton("Cancelar");
        ADGAlertDialog.Custom(
                this,
                R.layout.view_keyboard,
                () -> ADGNumberKeyBoard.linkObjectADGCalculator(ADGAlertDialog.viewObject.get(), "Cantidad de la oferta", editTextOfferQuantity.getText().toString().trim()),
                () -> editTextOfferQuantity.setText(String.valueOf(ADGNumberKeyBoard.getValueToReturn()))
        );
    }

    /**
     * Sends product_reference and transaction back to OffersListActivity as a key array and a
     * value array in matching order; deal_id is not passed.
     */
    private void closeWindows() {
        String[] keysOffer = {"product_reference", "transaction"};
        String[] valuesOffer = {ProductReference, String.valueOf(transaction)};
        ArrayList<String[]> putExtras = new ArrayList<>();
        putExtras.add(keysOffer);
        putExtras.add(valuesOffer);
        new ADGCloseAndStartActivity(this, false, OffersListActivity.class, R.string.app_name_large, putExtras);
    }

    /**
     * Detail rows are fetched by the loaded deal's ID and the company catalog code from the device
     * settings. A new adapter is set on every call.
     */
    private void displayData() {
        DetailsDeals detailModel = new DetailsDeals(this);
        List<DetailsDealsController> ListDetailsDealsController = detailModel.get(headerDeal.getHeaderDealsID(), deviceSetting.getDeviceSettingCompanyCatalogCode());
        OfferDetailsAdapter offerAdapter = new OfferDetailsAdapter(this, ListDetailsDealsController);
        offerProductsList.setAdapter(offerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_offer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order: a deal must be loaded, a quantity must be entered, and today's date
     * from DateTime.getDate must fall between the deal's start and end, compared in yyyy-MM-dd
     * form. Only then is the target transaction sought. Each failed check shows its own message
     * and stops.
     */
    public void save() {
        if (headerDeal != null) {
            if (ADGString.emptyOrNull(editTextOfferQuantity.getText().toString())) {
                CreateDialog.MessageAlert(this, getString(R.string.app_name_large), "Favor especificar la cantidad deseada de la oferta");
            } else {
                if (DateTime.BetweenDates(headerDeal.getHeaderDealsStartDate(), headerDeal.getHeaderDealsEndDate(), DateTime.getDate(), "yyyy-MM-dd")) {
                    checkTransaccionInProcess();
                } else {
                    CreateDialog.MessageAlert(this, "Oferta vencida!", "Esta oferta está fuera del rango de vigencia, desde [" + headerDeal.getHeaderDealsStartDate() + "] hasta [" + headerDeal.getHeaderDealsEndDate() + "].");
                }
            }
        } else {
            CreateDialog.MessageAlert(this, getString(R.string.app_name_large), "No hay oferta disponible.");
        }

    }

    /**
     * The counts of temporary orders and invoices decide the target. When both are above zero the
     * user is asked; when one is above zero the deal is added there directly; when both are zero a
     * message is shown. For example, an open order with no invoice goes straight to addToOrder.
     */
    public void checkTransaccionInProcess() {
        OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(this, deviceSetting);
        InvoiceHeaderModel invoiceHeaderModel = new InvoiceHeaderModel(this, deviceSetting);
        boolean order = ordersHeaderModel.existsOrderTemporary() > 0;
        boolean invoice = invoiceHeaderModel.existsInvoiceTemporary() > 0;

        if (order && invoice) {
            chooseTransactionDialog();
        } else if (order) {
            addToOrder();
        } else if (invoice) {
            addToInvoice();
        } else {
            CreateDialog.MessageAlert(this, getString(R.string.app_name_large), "No hay ningún pedido o factura en proceso.");
        }
    }

    private void chooseTransactionDialog() {
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams")
        View alertLayout = inflater.inflate(R.layout.dialog_message_question_layout, findViewById(R.id.parent_layout));
        TextView titleTxt = alertLayout.findViewById(R.id.titleTxt);
        TextView messageTxt = alertLayout.findViewById(R.id.messageTxt);
        Button btnYes = alertLayout.findViewById(R.id.btnYes);
        Button btnNo = alertLayout.findViewById(R.id.btnNo);
        btnYes.setText("Pedido");
        btnNo.setText("Factura");
        titleTxt.setText("Agregar oferta");
        messageTxt.setText("Seleccione dónde desea agregar la oferta:");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alertLayout);
        builder.setCancelable(true);

        Dialog dialog = builder.create();
        // The no-title feature must be requested before show, because a window rejects feature
        // requests once its content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

        // The positive button means order and the negative one means invoice. Each adds the deal
        // first and then dismisses the dialog; cancelling the dialog adds nothing.
        btnYes.setOnClickListener(yesView -> {
            addToOrder();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        btnNo.setOnClickListener(noView -> {
            addToInvoice();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The product is looked up again by reference and the first result is taken, so the lookup
     * must return at least one product. Its unit list is extended with every unit stored for it
     * before getUnit picks the deal's unit from that list.
     */
    protected void addToOrder() {
        ProductsModel productModel = new ProductsModel(this, deviceSetting);
        product = productModel.getProductsByNameOrReference(ProductReference, true, null, 1).get(0);

        product.getUnitDetails().addAll(
                new UnitDetailModel(this).getAllUnits(product.getProductReference(), settingsController)
        );

        UnitDetailController unitDetail = product.getUnit(headerDeal.getUnitId());


        // OrdersRepository works on static fields. The activity, settings, warehouse and product
        // are handed over here, and the item quantities and prices are reset so that nothing left
        // from an earlier item carries over.
        OrdersRepository._Activity = new WeakReference<>(this);
        OrdersRepository._DeviceSetting = deviceSetting;
        OrdersRepository._WarehouseCode = deviceSetting.getDeviceSettingWarehouseCode();
        OrdersRepository._ProductController = product;


        OrdersRepository._UnitId = headerDeal.getUnitId();
        OrdersRepository._QtyBox = 0.0;
        OrdersRepository._QtyUnit = 0.0;
        OrdersRepository._ItemListPrice = 0.0;
        OrdersRepository._QtyTotal = 0.0;
        OrdersRepository._ItemAmount = 0.0;
        OrdersRepository._ItemMinimumPrice = 0.0;


        // Units ordered are the offer count times the deal's quantity: 3 offers of a deal for 12
        // give a _QtyUnit of 36. The price and unit factor come from the deal's unit.
        OrdersRepository._QtyUnit = Integer.parseInt(editTextOfferQuantity.getText().toString().trim()) * headerDeal.getHeaderDealsQuantity();
        OrdersRepository._ItemListPrice = unitDetail.getUnit_price();
        OrdersRepository._QuantityEquivalent = unitDetail.getUnit_factor();
        OrdersRepository._showDialog = true;
        OrdersRepository._DealId = headerDeal.getHeaderDealsID();
        // The discount percent is assigned only for type 3 deals; for other types the field keeps
        // whatever value it already held.
        if (headerDeal.getHeaderDealType() == 3) {
            OrdersRepository._OrderItemDiscountPercent = headerDeal.getDiscountPercent();
        }

        // Calculations run on the fields set above. The item is then added only when
        // checkIfProductCantBeSold returns true, with _showDialog cleared first.
        OrdersRepository.calculationsOrderItems();

        if (OrdersRepository.checkIfProductCantBeSold(ProductReference)) {
            OrdersRepository._showDialog = false;
            OrdersRepository.addItemToCurrentOrder(true);
        }
    }

    /**
     * Mirrors addToOrder for the invoice in progress, with these differences: the lookup passes 2
     * instead of 1, and the deal's unit is read directly by its ID. The offer count is also stored
     * in _OfferQuantity, and the discount percent is set for every deal type. No warehouse code or
     * minimum price is assigned.
     */
    protected void addToInvoice() {
        ProductsModel productModel = new ProductsModel(this, deviceSetting);
        product = productModel.getProductsByNameOrReference(ProductReference, true, null, 2).get(0);

        UnitDetailController unitDetail = new UnitDetailModel(this).getUnit(product.getProductReference(), settingsController, headerDeal.getUnitId());

        InvoiceRepository._Activity = new WeakReference<>(this);
        InvoiceRepository._DeviceSetting = deviceSetting;
        InvoiceRepository._ProductController = product;


        InvoiceRepository._UnitId = headerDeal.getUnitId();
        InvoiceRepository._QtyBox = 0.0;
        InvoiceRepository._QtyUnit = 0.0;
        InvoiceRepository._ItemListPrice = 0.0;
        InvoiceRepository._QtyTotal = 0.0;
        InvoiceRepository._ItemAmount = 0.0;


        // Both the offer count and the unit total are parsed from the field: 2 offers of a deal
        // for 6 give an _OfferQuantity of 2 and a _QtyUnit of 12.
        InvoiceRepository._OfferQuantity = Integer.parseInt(editTextOfferQuantity.getText().toString().trim());
        InvoiceRepository._QtyUnit = Integer.parseInt(editTextOfferQuantity.getText().toString().trim()) * headerDeal.getHeaderDealsQuantity();
        InvoiceRepository._ItemListPrice = unitDetail.getUnit_price();
        InvoiceRepository._QuantityEquivalent = unitDetail.getUnit_factor();
        InvoiceRepository._showDialog = true;
        InvoiceRepository._DealId = headerDeal.getHeaderDealsID();
        InvoiceRepository._InvoiceDiscountPercent = headerDeal.getDiscountPercent();


        InvoiceRepository.calculationsInvoiceItems();

        if (InvoiceRepository.checkIfProductCantBeSold(ProductReference)) {
            InvoiceRepository._showDialog = false;
            InvoiceRepository.addItemToCurrentInvoice();
        }
    }
}
