/*
 * Lets the user pick one of a customer's invoices as the basis for a new return. onCreate reads
 * the customer code from the intent and looks the customer up synchronously. onResume then loads
 * the invoices on a background thread and hands them to ReturnInvoicesAdapter on the main thread,
 * so an unknown code leaves the list empty. The menu's search view drives the adapter filter.
 * Confirming a tapped invoice builds a ReturnNewHeader, stores it with ReturnNewModel.insertTemp
 * and hands ReturnNewProductListActivity to ADGCloseAndStartActivity. Back and the toolbar arrow
 * target CustomerDashActivity with the code, or CustomersList when there is none.
 */
package com.pelranix.sdmv2.updates.returns_new;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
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
import com.pelranix.sdmv2.repositories.ReturnInvoiceProductRepository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.lists.CustomersList;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReturnNewInvoiceListActivity extends SDMActivity implements ReturnInvoicesAdapter.ActionCallback {

    private TextView textViewCustomerName;
    private ProgressBar progressBar;

    /**
     * Trimmed code from the intent extras; it is empty when absent and never null after onCreate.
     */
    private String customer_code;
    /**
     * Null until getDataFromDatabase finds the customer, and loadInvoices does nothing while it is
     * null.
     */
    private CustomersController customer;

    private ReturnInvoiceProductModel returnInvoiceProductModel;

    /**
     * Taken when the screen is created and saved as the return's start date; the end date is taken
     * when an invoice is confirmed.
     */
    private String start_date;

    private ReturnInvoicesAdapter returnInvoicesAdapter;

    /**
     * Enabled from construction, so system back always goes through closeWindow.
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
        setContentView(R.layout.activity_return_new_invoice_list);

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        start_date = DateTime.getDateTime("yyyy-MM-dd HH:mm:ss");

        Bundle bundle = getIntent().getExtras();
        // A missing bundle or key gives an empty string, which both closeWindow and
        // getDataFromDatabase treat as no customer.
        customer_code = bundle != null && bundle.containsKey("customer_code") ? bundle.getString("customer_code", "").trim() : "";

        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        progressBar = findViewById(R.id.progressBar);

        returnInvoicesAdapter = new ReturnInvoicesAdapter(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(returnInvoicesAdapter);

        returnInvoiceProductModel = new ReturnInvoiceProductModel(this);

        // Runs here, before onResume, so customer is already resolved when loadInvoices first
        // checks it.
        getDataFromDatabase();
    }

    @Override
    public void onEdit(ReturnInvoiceProduct returnInvoiceProduct) {
        // setNewReturn runs only when the user confirms in the yes/no dialog.
        CreateDialog.YesNo(this, "Seleccionar factura", "¿Desea seleccionar la factura [" + returnInvoiceProduct.getInvoice_code() + "] para realizar la devolución?", () -> {
            setNewReturn(returnInvoiceProduct);
        });
    }

    @SuppressWarnings("unchecked")
    public void closeWindow() {
        if (this.customer_code != null && !this.customer_code.isEmpty()) {
            // Extras are passed as two arrays: the first holds the key names and the second holds
            // the values in the same order.
            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(new String[]{"customer_code"});
            putExtras.add(new String[]{this.customer_code});
            new ADGCloseAndStartActivity(this, false, CustomerDashActivity.class, R.string.app_name_large, putExtras);
        } else {
            new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large);
        }
    }

    private void getDataFromDatabase() {
        if (customer_code != null && !customer_code.isEmpty()) {
            CustomersModel customersModel = new CustomersModel(this, deviceSetting);
            customer = customersModel.getCustomerByCodeNew(this.customer_code, true, null);
            if (customer != null) {
                // The header shows code and name, such as "C01 - Name"; if no customer is found
                // the label keeps its layout text.
                String customerName = this.customer.getCustomerCode() + " - " + this.customer.getCustomerName();
                textViewCustomerName.setText(customerName);
            }
        }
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
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        search(searchView);
        return true;
    }

    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                returnInvoicesAdapter.getFilter().filter(newText);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Invoices reload each time the screen returns to the foreground, not only on first
        // creation.
        loadInvoices();
    }

    private void loadInvoices() {
        if (customer == null) {
            // Without a resolved customer the progress bar is never shown and the list stays
            // empty.
            return;
        }
        showProgressBar();
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executorService.execute(() -> {
            // deviceSetting and settingsController are not declared in this class, so they come
            // from SDMActivity. The query takes the customer code and the days limit for returns.
            ArrayList<ReturnInvoiceProduct> returnInvoiceProducts = returnInvoiceProductModel.getInvoices(customer.getCustomerCode(), settingsController.getDays_limit_for_returns());
            // Adapter changes must happen on the main thread, hence the post through a Handler on
            // the main Looper.
            handler.post(() -> {
                // clear() empties the list the adapter holds, which after the first load is the
                // list from the previous load, before the new one is set.
                this.returnInvoicesAdapter.clear();
                this.returnInvoicesAdapter.setReturnInvoiceProducts(returnInvoiceProducts);
                hideProgressBar();
            });
        });
    }

    private void setNewReturn(ReturnInvoiceProduct returnInvoiceProduct) {
        ReturnNewHeader returnHeader = new ReturnNewHeader();
        returnHeader.setCompany_id(returnInvoiceProduct.getCompany_id());
        returnHeader.setCustomer_code(returnInvoiceProduct.getCustomer_code());
        returnHeader.setReturn_date(DateTime.getDate());
        returnHeader.setSeller_code(deviceSetting.getDeviceSettingSellerCode());
        returnHeader.setInvoice_code(returnInvoiceProduct.getInvoice_code());
        returnHeader.setInvoice_date(returnInvoiceProduct.getInvoice_date());
        returnHeader.setStart_date(this.start_date);
        returnHeader.setEnd_date(DateTime.getDateTime("yyyy-MM-dd HH:mm:ss"));

        // Location is stored only when both settings equal 1; otherwise latitude and longitude
        // keep the defaults of ReturnNewHeader.
        if (settingsController.getRequiredActiveGPS() == 1 && settingsController.getControlLocationVendor() == 1) {
            double[] location = ReturnInvoiceProductRepository._getLocation(false);
            // The first element of the location array is used as latitude and the second as
            // longitude.
            returnHeader.setLatitude(location[0]);
            returnHeader.setLongitude(location[1]);
        }

        ReturnNewModel returnNewModel = new ReturnNewModel(this);
        boolean result = returnNewModel.insertTemp(returnHeader);
        // On failure the user stays on this screen with an alert, and no navigation happens.
        if (result) {
            new ADGCloseAndStartActivity(this, false, ReturnNewProductListActivity.class, R.string.app_name_large);
        } else {
            CreateDialog.MessageAlert(this, "Devolución", "No se pudo crear la devolución");
        }
    }
}
