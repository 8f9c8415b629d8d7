/*
 * Shows the temporary invoice being built and routes the user to add, edit, remove, cancel or
 * finalize it. onCreate binds the views first and then calls displayData, because displayData
 * fills those views. displayData loads the temporary header and detail rows, then fills the list
 * and the customer, amount and count fields. The loaded listDetailsController and its size in
 * _ItemQuantity are later read by the context menu, by edit and delete, and by finalizeOrder.
 * Every way out, whether back press, the navigation icon or a forward action, leaves through
 * ADGCloseAndStartActivity.
 */
package com.pelranix.sdmv2.views.views;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.InvoiceDetailsAdapter;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DetailsOfTheInvoiceController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.NCFSequenceModel;
import com.pelranix.sdmv2.repositories.InvoiceRepository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.forms.InvoiceAddProductExpressForm;
import com.pelranix.sdmv2.views.forms.InvoiceAddProductManualForm;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.google.android.material.button.MaterialButton;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class InvoiceInProcessView extends SDMActivity {

    TextView textViewCustomerName, textViewOrderAmount, textViewOrderQtyProducts;
    ListView orderProductsList;
    InvoiceHeaderController invoiceHeaderController;
    /**
     * Rows of the temporary invoice. The same list is handed to the adapter, so a list position
     * from the context menu indexes straight into it.
     */
    List<DetailsOfTheInvoiceController> listDetailsController;
    /**
     * Row count cached by displayData. Zero marks an empty invoice and blocks finalizeOrder.
     */
    int _ItemQuantity = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_invoice_in_process);
        // Back presses go through closeWindow, so they end at the dashboard the same way as the
        // toolbar navigation icon.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Factura");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        // Must run before displayData, which sets the adapter on orderProductsList and writes into
        // the text views bound here.
        linkObjectView();
        displayData();
    }

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    /**
     * One listener serves all three buttons and dispatches on the view id. A click from any other
     * id does nothing.
     */
    View.OnClickListener clickEvents = v -> {
        switch (v.getId()) {
            case R.id.buttonAddToOrder:
                addToOrder();
                break;
            case R.id.buttonOrderCancel:
                InvoiceRepository.cancelTemporaryInvoice();
                break;
            case R.id.buttonOrderFinalize:
                finalizeOrder();
                break;
        }
    };

    private void linkObjectView() {
        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        textViewOrderAmount = findViewById(R.id.textViewOrderAmount);
        textViewOrderQtyProducts = findViewById(R.id.textViewOrderQtyProducts);
        orderProductsList = findViewById(R.id.OrderProductsList);

        MaterialButton buttonAddToOrder = findViewById(R.id.buttonAddToOrder);
        MaterialButton buttonOrderCancel = findViewById(R.id.buttonOrderCancel);
        MaterialButton buttonOrderFinalize = findViewById(R.id.buttonOrderFinalize);

        buttonAddToOrder.setOnClickListener(clickEvents);
        buttonOrderCancel.setOnClickListener(clickEvents);
        buttonOrderFinalize.setOnClickListener(clickEvents);

        // A long press on a row now triggers onCreateContextMenu, with AdapterContextMenuInfo as
        // the menu info.
        registerForContextMenu(orderProductsList);
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_invoices, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.item_calculator) {
            new ADGCalculator(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void closeWindow() {
        // Used by both the navigation icon and the back callback to leave for DashboardActivity.
        new ADGCloseAndStartActivity(this, false, DashboardActivity.class, R.string.app_name_large);
    }

    @Override
    public void onCreateContextMenu(ContextMenu _menu, @NonNull View _view, ContextMenu.ContextMenuInfo _menuInfo) {
        super.onCreateContextMenu(_menu, _view, _menuInfo);

        // The cast holds because the list view is the only view registered for a context menu.
        // info.position selects the row whose product name heads the menu.
        AdapterView.AdapterContextMenuInfo _info = (AdapterView.AdapterContextMenuInfo) _menuInfo;
        _menu.setHeaderTitle("Opciones del producto:\n" + listDetailsController.get(_info.position).getInvoiceItemProductName());

        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.context_menu_products_invoice_in_process, _menu);
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem _item) {
        AdapterView.AdapterContextMenuInfo _info;

        _info = (AdapterView.AdapterContextMenuInfo) _item.getMenuInfo();

        // The position is stored so that editProduct and deleteProduct, which take no arguments,
        // act on the row that was long-pressed.
        _position = _info.position;

        switch (_item.getItemId()) {
            case R.id.item_invoice_product_edit:
                editProduct();
                return true;
            case R.id.item_invoice_product_delete:
                deleteProduct();
                return true;
        }

        return super.onOptionsItemSelected(_item);
    }

    private void editProduct() {
        // Only rows whose offer flag is 0 can be edited. The product reference is passed as a key
        // array followed by a value array of matching order, so "product_reference" pairs with
        // that row's reference.
        if (listDetailsController.get(_position).getInvoiceItemBelongToAnOffer() == 0) {
            String[] sKeys = {"product_reference"};
            String[] sValues = {listDetailsController.get(_position).getInvoiceItemProductReference()};
            ArrayList<String[]> listValues = new ArrayList<>();
            listValues.add(sKeys);
            listValues.add(sValues);
            new ADGCloseAndStartActivity(this, false, InvoiceAddProductManualForm.class, R.string.app_name_large, listValues);
        } else {
            CreateDialog.MessageAlert(this, getString(R.string.app_name_large), "El producto pertenece a una oferta no puede ser modificado.");
        }
    }

    private void deleteProduct() {
        // Same offer rule as editing. A flag of 0 lets InvoiceRepository remove this detail row,
        // and any other value only shows the alert.
        if (listDetailsController.get(_position).getInvoiceItemBelongToAnOffer() == 0) {
            InvoiceRepository.removeProductFromInvoice(listDetailsController.get(_position));
        } else {
            CreateDialog.MessageAlert(this, getString(R.string.app_name_large), "El producto pertenece a una oferta no puede ser eliminado de la Factura.");
        }
    }

    private void addToOrder() {
        // A quick-bill setting of 1 opens the express form. Any other value opens ProductsList
        // with order "0" and transaction "2", passed as parallel key and value arrays.
        if (settingsController.getQuickBill() == 1) {
            new ADGCloseAndStartActivity(this, false, InvoiceAddProductExpressForm.class, R.string.app_name_large);
        } else {
            String[] sKeys;
            String[] sValues;

            sKeys = new String[]{"order", "transaction"};
            sValues = new String[]{"0", "2"};

            ArrayList<String[]> listValues = new ArrayList<>();
            listValues.add(sKeys);
            listValues.add(sValues);

            new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, listValues);
        }
    }

    private void finalizeOrder() {
        // With no rows, InvoiceRepository.invoiceNoHasProducts handles the empty invoice and the
        // summary is never opened.
        if (_ItemQuantity > 0) {
            boolean GoToInvoiceSummaryInProcess = true;

            // The fiscal-sequence check is skipped when no user is loaded or when the user's NCF
            // setting is 2.
            if (InvoiceRepository._User != null && InvoiceRepository._User.getUserGenerateNCF() != 2) {
                NCFSequenceModel ncfSequenceModel = new NCFSequenceModel(this, deviceSetting);

                // Only a setting of 1 blocks on an empty list of available sequences. Other
                // values, such as 0, go on to the summary even when no sequence exists.
                if (ncfSequenceModel.getAvailable().isEmpty() && InvoiceRepository._User.getUserGenerateNCF() == 1) {
                    GoToInvoiceSummaryInProcess = false;
                    FancyToast.makeText(this, "No existen secuencias de Comprobante Fiscales.", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                }
            }


            if (GoToInvoiceSummaryInProcess) {
                new ADGCloseAndStartActivity(this, false, InvoiceSummaryInProcessView.class, R.string.app_name_large);
            }
        } else {
            InvoiceRepository.invoiceNoHasProducts(this);
        }
    }

    private void displayData() {
        InvoiceHeaderModel invoiceHeaderModel = new InvoiceHeaderModel(this, deviceSetting);
        DetailsOfTheInvoiceModel detailsOfTheInvoiceModel = new DetailsOfTheInvoiceModel(this, deviceSetting);

        invoiceHeaderController = invoiceHeaderModel.getInvoiceHeaderTemporary();
        // The result replaces the previous list, and _ItemQuantity is recomputed from it right
        // after, so the two stay in step.
        listDetailsController = detailsOfTheInvoiceModel.getTemporary(null);

        _ItemQuantity = listDetailsController.size();

        InvoiceDetailsAdapter invoiceAdapter = new InvoiceDetailsAdapter(this, listDetailsController);
        orderProductsList.setAdapter(invoiceAdapter);

        setValueToObjectView();
    }

    private void setValueToObjectView() {
        CustomersModel customersModel = new CustomersModel(this, deviceSetting);
        CustomersController customersController;

        // The customer comes from the header's customer code. When no customer is found, the name
        // field keeps its prior text.
        customersController = customersModel.getCustomerByCodeNew(invoiceHeaderController.getInvoiceCustomerCode(), true, null);

        if (customersController != null) {
            textViewCustomerName.setText(customersController.getCustomerCode() + " - " + customersController.getCustomerName());
        }

        // The zero amount is written first, so an empty invoice still shows it.
        textViewOrderAmount.setText(getString(R.string.zero_amount));

        if (_ItemQuantity > 0) {
            // The amount shown is the invoice total read from the last detail row. For example,
            // 1234.5 formatted with "#,###.00" becomes "1,234.50" after the currency_rd prefix.
            textViewOrderAmount.setText(getString(R.string.currency_rd) + new DecimalFormat("#,###.00").format(listDetailsController.get(_ItemQuantity - 1).getInvoiceItemTotalAmount()));
            textViewOrderQtyProducts.setText(String.valueOf(_ItemQuantity));
        } else {
            // With no rows the count field is not written, and the empty-invoice handling from
            // InvoiceRepository runs instead.
            InvoiceRepository.invoiceNoHasProducts(this);
        }
    }
}
