/*
 * Shows one stored invoice read-only. onCreate reads the invoice ID from the launching intent and
 * binds the widgets. Every onResume then reloads the header, its line items and the customer, and
 * fills the screen. Back press and toolbar navigation both go through closeWindow, which returns
 * to InvoiceList; the edit menu item hands the current ID to InvoiceRepository through a static
 * field.
 */
package com.pelranix.sdmv2.views.views;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.InvoiceDetailsAdapter;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DetailsOfTheInvoiceController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.InvoiceRepository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.views.lists.InvoiceList;

import java.text.DecimalFormat;
import java.util.List;

public class InvoiceView extends SDMActivity {
    /**
     * Stays 0 when the intent has no "invoice_id" extra. It is set once in onCreate and read by
     * every later reload and by edit.
     */
    int _InvoiceID = 0;
    TextView
            textViewCustomerName,
            textViewOrderAmount,
            textViewOrderQtyProducts;
    ListView invoiceProductsList;
    InvoiceHeaderController invoiceHeaderController;
    List<DetailsOfTheInvoiceController> listDetailsController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_order);

        // The callback is enabled from construction, so back press always runs closeWindow instead
        // of the default behaviour, for as long as this activity lives.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Factura");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        Bundle extras = getIntent().getExtras();
        // The extra is read as a String and parsed, so "42" gives 42. A present but non-numeric
        // value makes parseInt throw NumberFormatException, and onCreate fails.
        _InvoiceID = (extras != null && extras.containsKey("invoice_id"))
                ? Integer.parseInt(extras.getString("invoice_id", "0"))
                :
                0;

        // This only binds the widgets. Data is loaded in onResume, which runs after onCreate, so
        // the views exist before displayData uses them.
        linkObjectView();
    }

    private final androidx.activity.OnBackPressedCallback onBackPressedCallback = new androidx.activity.OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    private void linkObjectView() {
        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        textViewOrderAmount = findViewById(R.id.textViewOrderAmount);
        textViewOrderQtyProducts = findViewById(R.id.textViewOrderQtyProducts);
        invoiceProductsList = findViewById(R.id.OrderProductsList);

        registerForContextMenu(invoiceProductsList);
    }

    public void closeWindow() {
        new ADGCloseAndStartActivity(this, false, InvoiceList.class, R.string.app_name_large);
    }

    @Override
    public void onResume() {
        super.onResume();
        displayData();
    }

    private void displayData() {
        DetailsOfTheInvoiceModel detailsOfTheActionModelModel = new DetailsOfTheInvoiceModel(this, deviceSetting);
        InvoiceHeaderModel invoiceHeaderTemporary = new InvoiceHeaderModel(this, deviceSetting);
        // Takes the first row returned for the ID, so the lookup must return at least one header;
        // an empty list makes get(0) throw.
        invoiceHeaderController = invoiceHeaderTemporary.getInvoiceHeader(_InvoiceID).get(0);
        listDetailsController = detailsOfTheActionModelModel.getAllInvoiceItems(_InvoiceID);
        InvoiceDetailsAdapter invoiceAdapter = new InvoiceDetailsAdapter(this, listDetailsController);
        invoiceProductsList.setAdapter(invoiceAdapter);

        // Both the header and the item list are loaded before this call, because
        // setValueToObjectView reads both fields.
        setValueToObjectView();
    }

    private void setValueToObjectView() {
        CustomersModel customerModel = new CustomersModel(this, deviceSetting);
        CustomersController customer = customerModel.getCustomerByCodeNew(invoiceHeaderController.getInvoiceCustomerCode(), true, null);
        if (customer != null) {
            textViewCustomerName.setText(customer.getCustomerName());
        }

        // With no items, the amount, count, ID and date views stay unfilled and
        // InvoiceRepository.invoiceNoHasProducts is called instead.
        if (listDetailsController.size() > 0) {
            // Shows getInvoiceItemTotalAmount of the last item in the list after the currency
            // string. "#,###.00" groups thousands and forces two decimals, so 1234.5 becomes
            // "1,234.50" and 0.5 becomes ".50".
            textViewOrderAmount.setText(
                    getString(R.string.currency_rd) +
                            new DecimalFormat("#,###.00")
                                    .format(listDetailsController.get(listDetailsController.size() - 1)
                                            .getInvoiceItemTotalAmount()));

            textViewOrderQtyProducts.setText(String.valueOf(listDetailsController.size()));

            ((TextView) findViewById(R.id.textViewOrderId)).setText("Factura #: " + invoiceHeaderController.getInvoiceID());
            ((TextView) findViewById(R.id.textViewOrderDate)).setText(invoiceHeaderController.getInvoiceDate());
        } else {
            InvoiceRepository.invoiceNoHasProducts(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_invoice, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_edit) {
            edit();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    private void edit() {
        // editInvoice takes no arguments, so the ID is placed in the static
        // InvoiceRepository._InvoiceID before the call.
        InvoiceRepository._InvoiceID = _InvoiceID;
        InvoiceRepository.editInvoice();
    }
}
