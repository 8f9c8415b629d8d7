/*
 * Lists the products on the invoice of the current temporary return and lets the user search them,
 * choose one to return, or open the return summary. The temporary header from ReturnNewModel
 * supplies the customer code and invoice code, which fill the header labels and drive a background
 * product query whose result is posted back to the adapter on the main thread. When the adapter
 * reports a tapped product through onEdit, a ReturnNewItem is built from it and opened in
 * ReturnNewItemDialog, and a successful save triggers a snackbar and a reload. The back button and
 * toolbar navigation both leave through closeWindow to the customers list. Data is loaded in
 * onCreate and again on every onResume.
 */
package com.pelranix.sdmv2.updates.returns_new;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReturnNewProductListActivity extends SDMActivity implements ReturnInvoiceProductsAdapter.ActionCallback {

    private CustomersModel customersModel;
    private ReturnInvoiceProductModel returnInvoiceProductModel;
    private ReturnNewModel returnNewModel;
    private ReturnNewHeader returnNewHeader;
    private ReturnInvoiceProductsAdapter returnInvoiceProductsAdapter;
    private TextView textViewCustomerName, textViewInvoiceNumber, textViewInvoiceDate;
    private ProgressBar progressBar;
    /**
     * The callback is enabled from the start, so every back press goes to closeWindow instead of
     * the default back behaviour.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_new_product_list);
        getOnBackPressedDispatcher().addCallback(ReturnNewProductListActivity.this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        textViewInvoiceNumber = findViewById(R.id.invoice_number);
        textViewInvoiceDate = findViewById(R.id.date);
        progressBar = findViewById(R.id.progressBar);

        // The adapter gets this activity as its ActionCallback, which is how product taps reach
        // onEdit.
        returnInvoiceProductsAdapter = new ReturnInvoiceProductsAdapter(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(returnInvoiceProductsAdapter);

        customersModel = new CustomersModel(this, deviceSetting);
        returnInvoiceProductModel = new ReturnInvoiceProductModel(this);
        returnNewModel = new ReturnNewModel(this);
        // The models must already exist here, because getDataFromDatabase uses returnNewModel and
        // customersModel right away.
        getDataFromDatabase();
    }

    @Override
    public void onEdit(ReturnInvoiceProduct returnInvoiceProduct) {
        setItemToReturn(returnInvoiceProduct);
    }

    /**
     * Opens CustomersList through ADGCloseAndStartActivity; both the back callback and the toolbar
     * navigation icon call this method.
     */
    public void closeWindow() {
        new ADGCloseAndStartActivity(ReturnNewProductListActivity.this, false,
                CustomersList.class, R.string.app_name_large);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_return_invoice_list, menu);
        MenuItem menuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        // The search listener can only be attached here, once the menu and its SearchView action
        // view exist.
        search(searchView);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.return_summary) {
            gotToReturnSummary();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void search(SearchView mSearchView) {
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView, because filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke runs the adapter's own filter with the current text; returning
                // true marks the change as handled.
                returnInvoiceProductsAdapter.getFilter().filter(newText);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume shows fresh header and product data when the user comes back to this
        // screen.
        getDataFromDatabase();
    }

    private void getDataFromDatabase() {
        // The temporary return header is kept in a field, because loadProducts reads its customer
        // and invoice codes later on a background thread.
        this.returnNewHeader = returnNewModel.getTemp();
        // When no temporary return exists, the labels and the list are left as they are and no
        // product query runs.
        if (returnNewHeader != null) {
            CustomersController customer = customersModel.getCustomerByCodeNew(returnNewHeader.getCustomer_code(), true, null);
            if (customer != null) {
                final String customerName = customer.getCustomerCode() + " - " + customer.getCustomerName();
                textViewCustomerName.setText(customerName);
            }
            textViewInvoiceNumber.setText(returnNewHeader.getInvoice_code());
            textViewInvoiceDate.setText(returnNewHeader.getInvoice_date());
            loadProducts();
        }
    }

    private void loadProducts() {
        showProgressBar();
        // The product query runs off the main thread; the Handler on the main looper brings the
        // result back, because views may only be changed on the main thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executorService.execute(() -> {
            ArrayList<ReturnInvoiceProduct> returnInvoiceProducts = returnInvoiceProductModel.getItems(returnNewHeader.getCustomer_code(), returnNewHeader.getInvoice_code());
            handler.post(() -> {
                // The adapter is cleared before the new list is set, so rows from an earlier load
                // are dropped.
                this.returnInvoiceProductsAdapter.clear();
                this.returnInvoiceProductsAdapter.setReturnInvoiceProducts(returnInvoiceProducts);
                hideProgressBar();
            });
        });
    }

    private void gotToReturnSummary() {
        new ADGCloseAndStartActivity(ReturnNewProductListActivity.this, false,
                ReturnSummaryActivity.class, R.string.app_name_large);
    }

    /**
     * Copies the invoice product into a new ReturnNewItem. Its product_quantity becomes
     * item_quantity, which is the upper limit the dialog allows, and any earlier return_quantity
     * is carried over so the dialog shows the previous choice.
     */
    private void setItemToReturn(ReturnInvoiceProduct returnInvoiceProduct) {
        if (returnInvoiceProduct != null) {
            ReturnNewItem returnNewItem = new ReturnNewItem();
            returnNewItem.setCompany_id(returnInvoiceProduct.getCompany_id());
            returnNewItem.setInvoice_code(returnInvoiceProduct.getInvoice_code());
            returnNewItem.setProduct_reference(returnInvoiceProduct.getProduct_reference());
            returnNewItem.setProduct_name(returnInvoiceProduct.getProduct_name());
            returnNewItem.setItem_quantity(returnInvoiceProduct.getProduct_quantity());
            returnNewItem.setUnit_id(returnInvoiceProduct.getUnit_id());
            returnNewItem.setUnit_name(returnInvoiceProduct.getUnit_name());
            returnNewItem.setWarehouse_code(returnInvoiceProduct.getWarehouse_code());
            returnNewItem.setReturn_quantity(returnInvoiceProduct.getReturn_quantity());

            (new ReturnNewItemDialog(ReturnNewProductListActivity.this, returnNewItem, () -> {
                Snackbar.make(findViewById(android.R.id.content),
                        "Producto [" + returnInvoiceProduct.getProduct_reference() + "] agregado!", Snackbar.LENGTH_SHORT).show();
                // Reloading after a successful save lets the list reflect the product the dialog
                // has just marked as selected; no cancel callback is given, so Cancel only closes
                // the dialog.
                loadProducts();
            }, null)).edit();
        }
    }
}
