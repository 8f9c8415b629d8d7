/*
 * Lets the user pick unpaid receivable invoices of one customer and save them as an invoice
 * deposit. onCreate reads the customer code from the intent extras and builds the invoice model,
 * then linkObjectView binds the views and fills the customer header. onResume rebuilds the invoice
 * list through displayData, so a new adapter replaces the old one each time the screen comes back
 * to the front. The save menu item calls nextWindow, which, after a yes/no confirmation, builds a
 * DepositOfInvoices with one item per selected invoice, inserts it, syncs it if the settings ask
 * for that, and then moves to the deposit list or the customer dashboard. Back and toolbar
 * navigation both leave through closeWindow.
 */
package com.pelranix.sdmv2.updates.deposit_of_invoices;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.sync.DepositOfInvoicesSync;
import com.pelranix.sdmv2.updates.sync.SyncBaseModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.List;

public class DepositOfInvoicesUnpaidListActivity extends SDMActivity {

    ListView invoicesListView;
    TextView textViewCustomerName, textViewCustomerBalance,textViewInvoiceQuantity;
    EditText editTextNote;

    /**
     * CustomerCode is an empty string when the intent carries no code; start_date is captured once
     * when the screen is created and stored as the deposit's start date, while the end date is
     * taken at confirmation.
     */
    String CustomerCode, start_date;
    /**
     * Holds the id returned by the insert; it is reset to 0 on every confirmation, and only a
     * positive value lets the flow continue to sync and close.
     */
    long deposit_of_invoices_id;
    CustomersController customer;
    ReceivableInvoicesModel receivableInvoiceModel;
    DepositOfInvoicesAdapter depositOfInvoicesAdapter;


    /**
     * Enabled from the start, so the system back action is routed to closeWindow instead of the
     * default finish.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_deposit_of_invoices);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> closeWindow());


        // Taken here rather than at save time so the stored start and end dates span the whole
        // time the user spent on this screen.
        start_date = DateTime.getDateTime24();
        Bundle extras = getIntent().getExtras();
        // The extra is trimmed; a missing extras bundle or key yields an empty code, which
        // closeWindow treats as "no customer".
        CustomerCode = extras != null && extras.containsKey("customer_code") ? extras.getString("customer_code","").trim() : "";

        // deviceSetting is inherited from the SDMActivity hierarchy and must be ready before this
        // point.
        receivableInvoiceModel = new ReceivableInvoicesModel(this,deviceSetting);

        linkObjectView();
    }

    private void closeWindow()
    {
        // With a customer code, return to that customer's dashboard; otherwise fall back to the
        // customer list.
        if (CustomerCode != null && !CustomerCode.isEmpty()) {
            ArrayList<String[]>extras = new ArrayList<>();

            // Extras go to ADGCloseAndStartActivity as two parallel arrays, keys first and values
            // second, matched by index.
            extras.add(new String[] { "customer_code" });
            extras.add(new String[] { CustomerCode });

            new ADGCloseAndStartActivity(this, false, CustomerDashActivity.class, R.string.app_name_large,extras);
        } else {
            new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Because the list is reloaded on every resume, any invoice selections held by the
        // previous adapter are lost.
        displayData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_deposit_of_invoices_unpaid_list,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only item_save is handled here; any other item goes to the superclass.
        if (item.getItemId() == R.id.item_save) {
            nextWindow();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void linkObjectView() {
        invoicesListView = findViewById(R.id.invoicesListView);
        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        textViewCustomerBalance = findViewById(R.id.textViewCustomerBalance);
        textViewInvoiceQuantity = findViewById(R.id.textViewInvoiceQuantity);
        editTextNote = findViewById(R.id.editTextNote);

        fillObject();
    }

    private void fillObject() {
        // If no customer matches the code, the header views keep their layout text and nextWindow
        // falls back to CustomerCode for the deposit.
        customer = new CustomersModel(this,deviceSetting).getCustomerByCodeNew(CustomerCode, true, null);

        if(customer != null) {
            textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
            // The currency string and the formatted balance are joined with no space between them.
            textViewCustomerBalance.setText(getString(R.string.currency_rd) + ADGString.DecimalFormat(customer.getCustomerBalance()));
        }
    }

    public void displayData() {
        List<ReceivableInvoicesController> invoicesList = receivableInvoiceModel.getAll(CustomerCode, false);

        depositOfInvoicesAdapter = new DepositOfInvoicesAdapter(this, invoicesList);
        invoicesListView.setAdapter(depositOfInvoicesAdapter);

        // Shows the number of invoices listed, not the number selected.
        textViewInvoiceQuantity.setText(String.valueOf(depositOfInvoicesAdapter.getCount()));
    }

    public void nextWindow() {
        // The selection comes from the adapter built in displayData; an empty selection skips the
        // dialog and shows a warning toast instead.
        ArrayList<ReceivableInvoicesController> arraySelectedItems = depositOfInvoicesAdapter.getSelectedInvoices();

        if (!arraySelectedItems.isEmpty()) {
            // Runs only when the user answers yes in the confirmation dialog.
            Runnable ok = () -> {
                deposit_of_invoices_id = 0;

                DepositOfInvoicesModel depositOfInvoicesModel = new DepositOfInvoicesModel(this);

                DepositOfInvoices depositOfInvoices = new DepositOfInvoices();

                depositOfInvoices.setCompany_id(deviceSetting.getDeviceSettingCompanyCxc());
                depositOfInvoices.setCost_center_code(deviceSetting.getDeviceSettingCostCenterCode());
                // Prefer the code from the customer record, and use the intent code when the
                // lookup returned null.
                depositOfInvoices.setCustomer_code(customer != null ? customer.getCustomerCode() : CustomerCode);
                depositOfInvoices.setSeller_code(deviceSetting.getDeviceSettingSellerCode());
                depositOfInvoices.setDeposit_of_invoices_date(DateTime.getDate());
                depositOfInvoices.setDeposit_of_invoices_note(editTextNote.getText().toString().trim());
                depositOfInvoices.setStart_date(start_date);
                // The end date is stamped at confirmation, after the start date taken in onCreate.
                depositOfInvoices.setEnd_date(DateTime.getDateTime24());

                // The deposit total is the sum of invoice balances, not invoice amounts; for
                // example, selected balances of 150.00 and 49.50 give 199.50, whatever the
                // original amounts were.
                double total_balance = 0;

                ArrayList<DepositOfInvoicesItem> depositOfInvoicesItems = new ArrayList<>();

                for( ReceivableInvoicesController invoice : arraySelectedItems) {
                    DepositOfInvoicesItem depositOfInvoicesItem = new DepositOfInvoicesItem();

                    depositOfInvoicesItem.setCompany_id(invoice.getCompanyID());
                    depositOfInvoicesItem.setCost_center_code(invoice.getCostCenterCode());
                    depositOfInvoicesItem.setCustomer_code(invoice.getCustomerCode());
                    depositOfInvoicesItem.setInvoice_code(invoice.getInvoiceCode());
                    depositOfInvoicesItem.setPayment_code(invoice.getPaymentCode());
                    depositOfInvoicesItem.setInvoice_date(invoice.getInvoiceDate());
                    depositOfInvoicesItem.setInvoice_expiration_date(invoice.getExpirationDate());
                    depositOfInvoicesItem.setInvoice_amount(invoice.getInvoiceAmount());
                    depositOfInvoicesItem.setInvoice_balance(invoice.getInvoiceBalance());

                    depositOfInvoicesItems.add(depositOfInvoicesItem);
                    total_balance += depositOfInvoicesItem.getInvoice_balance();
                }

                depositOfInvoices.setDeposit_of_invoices_total_amount(total_balance);
                depositOfInvoices.setDepositOfInvoicesItems(depositOfInvoicesItems);

                // A result of 0 or less stops here with no message, and the user stays on this
                // screen.
                deposit_of_invoices_id = depositOfInvoicesModel.insert(depositOfInvoices);

                if (deposit_of_invoices_id > 0) {
                    // runClose picks where to go once the save is done: with
                    // print_transaction_completed at 0, the deposit list; otherwise the customer
                    // dashboard, with extras carrying the new id under "print" and the
                    // print_deposit_of_invoices flag.
                    Runnable runClose = () -> {
                        if(settingsController.getPrint_transaction_completed() == 0) {
                            new ADGCloseAndStartActivity(this, false, DepositOfInvoicesListActivity.class, R.string.app_name_large);
                        } else {
                            Bundle extras = new Bundle();
                            extras.putString("customer_code", depositOfInvoices.getCustomer_code());
                            extras.putLong("print", deposit_of_invoices_id);
                            extras.putBoolean("print_deposit_of_invoices", true);

                            new ADGCloseAndStartActivity(this, false, CustomerDashActivity.class, R.string.app_name_large, extras);
                        }
                    };

                    // Sync runs only when the setting equals 1; runClose is handed to the sync as
                    // its callback, and without a connection it runs right after the error toast.
                    if(settingsController.getSyncTransactionCompleted() == 1) {
                        Runnable runConnection = () -> {
                            // Clears the shared static sync log before a new sync starts.
                            SyncBaseModel.syncLog = null;

                            new DepositOfInvoicesSync(this, host.getHostID(), null, runClose);
                        };

                        Runnable runNoconnection = () -> {
                            FancyToast.makeText(this, "No existe conexión a Internet o Plan de datos para el dispositivo.", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();

                            runClose.run();
                        };

                        // Chooses between the sync runnable and the no-connection runnable based
                        // on network availability.
                        Connectivity.isNetworkAvailable(this,false, false, runConnection, runNoconnection);
                    } else {
                        runClose.run();
                    }
                }
            };

            CreateDialog.YesNo(this, "Depósito de facturas", "¿Está seguro que desea crear este depósito?", ok);
        } else {
            FancyToast.makeText(this, "No ha seleccionado ninguna factura para aplicar.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
    }
}
