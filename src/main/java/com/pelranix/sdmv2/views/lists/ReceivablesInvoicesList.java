/*
 * Shows a customer's statement of account: the customer code comes from the intent, and the screen
 * lists that customer's receivable invoices with name, balance and invoice count. The user selects
 * invoices in the adapter and continues with the button; the selection is passed on only when
 * every selected invoice belongs to one company. The menu also prints or shares the statement,
 * opens a calculator or starts sync.
 */
package com.pelranix.sdmv2.views.lists;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.ReceivablesInvoicesAdapter;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.repositories.ReceivablesRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.print.StatementOfAccountPrint;
import com.pelranix.sdmv2.repositories.share.ShareAccountStatementRepository;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.sync.InstantSyncActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ReceivablesInvoicesList extends SDMActivity {
    ArrayList<ReceivableInvoicesController> listReceivablesInvoice;
    ReceivableInvoicesModel receivableInvoiceModel;
    ReceivablesInvoicesAdapter receivableInvoiceAdapter;
    CustomersController customer;
    ListView listViewStatementOfAccount;
    TextView textViewCustomerName, textViewCustomerBalance, textViewInvoiceQuantity;
    /**
     * Empty string when the intent has no customer_code; closeWindow uses this to decide where to
     * return.
     */
    String CustomerCode;

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_statement_of_account);

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> closeWindow());

        Bundle data = getIntent().getExtras();
        CustomerCode = (data != null && data.containsKey("customer_code")) ? data.getString("customer_code", "").trim() : "";

        // Overwrites the shared start time each time this screen is created.
        ReceivablesRepository.start_date = DateTime.getDateTime24();

        receivableInvoiceModel = new ReceivableInvoicesModel(this, this.deviceSetting);

        // Must run after the model is built, because fillObject calls displayData, which uses
        // receivableInvoiceModel.
        linkObjectView();
    }

    private void closeWindow() {
        // A known customer returns to that customer's dashboard with the code passed along;
        // otherwise the customer list opens.
        if (CustomerCode != null && !CustomerCode.isEmpty()) {
            new ADGCloseAndStartActivity(this, false, CustomerDashActivity.class, R.string.app_name_large,
                    new ArrayList<String[]>() {{
                        add(new String[]{ "customer_code" });
                        add(new String[]{ CustomerCode });
                    }});
        } else {
            new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_list_statement_of_account, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (!Repository.showModule(Modules.getSync_module_code())) {
            menu.findItem(R.id.item_sync).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()){

            case R.id.item_calculator:
                new ADGCalculator(this);
                return true;

            case R.id.item_print:
                printStatementOfAccount();
                return true;

            case R.id.item_share:
                // Shares the customer and invoice list loaded in fillObject/displayData; customer
                // is null if the lookup found nothing.
                ShareAccountStatementRepository.Share(customer, listReceivablesInvoice);
                return true;

            case R.id.item_sync:
                sync();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void sync() {
        if (settingsController.getInstant_sync() == 0) {
            new ADGCloseAndStartActivity(this, false, SynchronizationForm.class, R.string.app_name_large);
        } else {
            CreateDialog.YesNo(this, "Sincronizar",
                    "\u00BFDesea sincronizar los datos?",
                    () -> new ADGCloseAndStartActivity(this, false,
                            InstantSyncActivity.class, R.string.app_name_large),
                    R.drawable.ic_cloud_sync);
        }
    }

    public void linkObjectView () {
        listViewStatementOfAccount = findViewById(R.id.listViewStatementOfAccount);
        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        textViewCustomerBalance = findViewById(R.id.textViewCustomerBalance);
        textViewInvoiceQuantity = findViewById(R.id.textViewInvoiceQuantity);

        FloatingActionButton btn_fab_next = findViewById(R.id.btn_fab_next);
        btn_fab_next.setOnClickListener(v -> nextWindow());

        // Fills the header first, then loads the invoice list.
        fillObject();
    }

    private void fillObject() {
        CustomersModel customerModel = new CustomersModel(this, deviceSetting);
        customer = customerModel.getCustomerByCodeNew(CustomerCode, true, null);
        // When no customer matches, the name and balance views keep their layout text, but the
        // invoice list still loads.
        if (customer != null) {
            textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
            textViewCustomerBalance.setText("RD$" + ADGString.DecimalFormat(customer.getCustomerBalance()));
        }
        displayData();
    }

    public void displayData () {
        // Reloads the list on each call and replaces the adapter, which clears any selection held
        // by the old adapter.
        listReceivablesInvoice = receivableInvoiceModel.getAll(CustomerCode, false);
        receivableInvoiceAdapter = new ReceivablesInvoicesAdapter(this, listReceivablesInvoice, deviceSetting, settingsController);
        listViewStatementOfAccount.setAdapter(receivableInvoiceAdapter);
        // The count shown is the adapter's row count, not the number of selected invoices.
        textViewInvoiceQuantity.setText(String.valueOf(receivableInvoiceAdapter.getCount()));
    }

    public void nextWindow() {
        // With nothing selected, a warning toast shows; with mixed companies, an alert shows and
        // nothing is passed on.
        ArrayList<ReceivableInvoicesController> selectedInvoices = receivableInvoiceAdapter.getSelectedInvoices();
        if (!selectedInvoices.isEmpty()) {
            if (checkCompanies(selectedInvoices)) {
                // Send selected invoice to ReceivablesRepository
                ReceivablesRepository.markInvoicesAsSelected(receivableInvoiceAdapter.getSelectedInvoices());
            } else {
                // Only select invoices that belong to the same company
                CreateDialog.MessageAlert(this, "Facturas de otras compa\u00F1\u00EDas", "Seleccione s\u00F3lo facturas que pertenezcan a la misma compa\u00F1\u00EDa.");
            }
        } else {
            FancyToast.makeText(this, "No ha seleccionado ninguna factura para aplicar.",
                    Toast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
    }

    /**
     * Returns true only when the selected invoices hold exactly one distinct company ID. For
     * example, IDs A,A give a set of size 1 (true), A,B give size 2 (false), and an empty list
     * gives 0 (false). HashSet keeps null, so all-null IDs also count as one company.
     */
    public boolean checkCompanies(ArrayList<ReceivableInvoicesController> selectedInvoices) {
        ArrayList<String> companies = new ArrayList<>();
        for (ReceivableInvoicesController invoice : selectedInvoices) {
            companies.add(invoice.getCompanyID());
        }
        Set<String> companiesSet = new HashSet<>(companies);
        return companiesSet.size() == 1;
    }

    private void printStatementOfAccount() {
        // A zero setting means printing is allowed; an empty or unloaded list gives an alert
        // instead of a print.
        if (settingsController.getNot_print_account_statement() == 0) {
            if (listReceivablesInvoice == null || listReceivablesInvoice.isEmpty()) {
                CreateDialog.MessageAlert(this, getString(R.string.app_name_large),
                        "No hay facturas disponibles para imprimir.");
            } else {
                StatementOfAccountPrint.printStatementOfAccount(listReceivablesInvoice, customer, true);
            }
        } else {
            CreateDialog.MessageAlert(this, "Imprimir estado de cuenta",
                    "No est\u00E1 permitido imprimir estados de cuenta");
        }
    }
}
