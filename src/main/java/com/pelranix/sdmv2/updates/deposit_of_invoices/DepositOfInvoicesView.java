/*
 * Shows one saved invoice deposit read-only and prints it on request. onCreate parses the deposit
 * id from the intent extras and binds the views; onResume reloads the deposit and its customer,
 * then displayData fills the header and the detail list. The print menu item calls
 * printDepositOfInvoices, which prints directly or, under reprint control, only after a server
 * permission check. A completed print raises the stored printed count and restarts this same
 * screen with the same id, so the new count is read back.
 */
package com.pelranix.sdmv2.updates.deposit_of_invoices;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.print.DepositOfInvoicesPrint;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.print.ReprintPermissionApi;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.internet.Connectivity;

import java.util.ArrayList;

public class DepositOfInvoicesView extends SDMActivity {

    DepositOfInvoicesModel depositOfInvoicesModel;
    TextView textViewCustomerName, textViewDepositId, textViewDepositDate, textViewInvoicesQty, textViewTotalAmount, textViewNote;

    DepositOfInvoices depositOfInvoices;
    ListView listViewDepositOfInvoicesItems;

    CustomersController customer;
    /**
     * 0 means there is nothing to load; onResume then skips the lookup and the views keep their
     * layout defaults.
     */
    int deposit_of_invoices_id;

    /**
     * Kept so lambdas and closeWindow can reach the activity through getActivity().
     */
    Activity activity;

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_deposit_of_invoices_form);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> closeWindow());

        activity = this;

        // The id arrives as a string extra, which matches how printDepositOfInvoices passes it
        // when it reopens this screen, and a missing key gives 0.
        deposit_of_invoices_id = (getIntent().getExtras() != null && getIntent().getExtras().containsKey(DepositOfInvoicesModel.getKeyDepositOfInvoicesId())) ? Integer.parseInt(getIntent().getExtras().getString(DepositOfInvoicesModel.getKeyDepositOfInvoicesId(),"0")) : 0;

        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        textViewDepositId = findViewById(R.id.textViewDepositId);
        textViewDepositDate = findViewById(R.id.textViewDepositDate);
        textViewInvoicesQty = findViewById(R.id.textViewInvoicesQty);
        textViewTotalAmount = findViewById(R.id.textViewTotalAmount);
        textViewNote = findViewById(R.id.textViewNote);

        listViewDepositOfInvoicesItems = findViewById(R.id.listViewDepositOfInvoicesItems);

        registerForContextMenu(listViewDepositOfInvoicesItems);
    }

    public Activity getActivity() {
        return  activity;
    }

    public void closeWindow() {
        // Back and toolbar navigation both return to the deposit list.
        new ADGCloseAndStartActivity(getActivity(),false, DepositOfInvoicesListActivity.class, R.string.app_name_large);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The model and the record are reloaded on every resume so that a changed printed count is
        // used by the next print decision.
        depositOfInvoicesModel = new DepositOfInvoicesModel(getActivity());

        if (deposit_of_invoices_id > 0) {
            depositOfInvoices = depositOfInvoicesModel.get(deposit_of_invoices_id);
            if(depositOfInvoices != null) {
                // The customer is looked up only when the deposit exists, because its code comes
                // from the deposit record.
                customer = new CustomersModel(getActivity(), deviceSetting).getCustomerByCodeNew(depositOfInvoices.getCustomer_code(), true, null);
            }
        }

        displayData();
    }

    private void displayData() {
        if (customer != null) {
            textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
        }

        if (depositOfInvoices != null) {
            textViewDepositId.setText(String.valueOf(depositOfInvoices.getDeposit_of_invoices_id()));
            textViewDepositDate.setText(depositOfInvoices.getDeposit_of_invoices_date());
            // The invoice count is the size of the deposit's item list.
            textViewInvoicesQty.setText(String.valueOf(depositOfInvoices.getDepositOfInvoicesItems().size()));
            // Formats the total as the currency string, one space, and the formatted amount.
            textViewTotalAmount.setText(getString(R.string.currency_rd) + ADGString.space(1) + ADGString.DecimalFormat(depositOfInvoices.getDeposit_of_invoices_total_amount()));
            textViewNote.setText(depositOfInvoices.getDeposit_of_invoices_note());

            // The detail adapter is built with the application context, not the activity.
            DepositOfInvoicesDetailsAdapter depositOfInvoicesDetailsAdapter = new DepositOfInvoicesDetailsAdapter(getApplicationContext(), depositOfInvoices.getDepositOfInvoicesItems());
            listViewDepositOfInvoicesItems.setAdapter(depositOfInvoicesDetailsAdapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_deposit_of_invoices, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_print) {
            printDepositOfInvoices();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void printDepositOfInvoices() {
        Runnable success = () -> {
            // After a print, the printed counter is stored as the previous value plus one, and the
            // screen is reopened with the id passed as parallel key and value arrays.
            depositOfInvoicesModel.setPrinted(depositOfInvoices, depositOfInvoices.getPrinted() + 1);

            String[] importantValuesKey = { DepositOfInvoicesModel.getKeyDepositOfInvoicesId() };
            String[] importantValuesValue = { String.valueOf(depositOfInvoices.getDeposit_of_invoices_id()) };

            ArrayList<String[]> importantValues = new ArrayList<>();

            importantValues.add(importantValuesKey);
            importantValues.add(importantValuesValue);

            new ADGCloseAndStartActivity(getActivity(), false, DepositOfInvoicesView.class, R.string.app_name_large, importantValues);
        };


        // Runs on the UI thread, checks the network, then cancels the reprint permission for this
        // deposit's reference id and runs success, so the counter is updated only through that
        // path.
        Runnable cancelPermission = () -> getActivity().runOnUiThread(() -> Connectivity.isNetworkAvailable(getActivity(), true, () -> {
            ReprintPermissionApi.CancelPermission(getActivity(), "DF", depositOfInvoices.getDeposit_of_invoices_id_reference(), success, null);
        }));

        // Nothing happens when no deposit was loaded.
        if (depositOfInvoices != null) {
            // With reprint control off (0), every print goes straight through and runs success
            // afterwards.
            if (settingsController.getControl_reprint() == 0) {
                DepositOfInvoicesPrint.printDepositOfInvoices(depositOfInvoices, success, null, true);
            } else {
                // Once the allowed copies are used up, a reprint needs a permission from the server
                if (depositOfInvoices.getPrinted() == 0 || depositOfInvoices.getPrinted() < settingsController.getUnauthorized_print_copies()){
                    // With unauthorized copies set to 2, printed counts 0 and 1 print directly,
                    // and at 2 the user is asked to check for a permission; a count of 0 always
                    // prints, even when the allowance is 0.
                    DepositOfInvoicesPrint.printDepositOfInvoices(depositOfInvoices, success, null, true);
                } else {
                    // Runs only if the user agrees; it checks the network and then asks the server
                    // for a reprint permission under the "DF" code and the deposit's reference id.
                    Runnable ok = () -> {
                        Connectivity.isNetworkAvailable(getActivity(), true, () -> {
                            ReprintPermissionApi.CheckPermission(getActivity(), "DF", depositOfInvoices.getDeposit_of_invoices_id_reference(), () -> {
                                // This print passes no success runnable and puts cancelPermission
                                // in the slot the direct prints leave null, so the granted
                                // permission is cancelled before the counter is raised.
                                DepositOfInvoicesPrint.printDepositOfInvoices(depositOfInvoices, null, cancelPermission, true);
                            }, () -> {
                                // When the server reports no permission, only an alert is shown
                                // and the printed count stays the same.
                                CreateDialog.MessageAlert(getActivity(), "Permiso denegado", "No se encontraron permisos de reimpresión para ésta transacción.");
                            });
                        });
                    };

                    CreateDialog.YesNo(getActivity(), "Depósito impreso", "Este depósito de facturas ya ha sido impreso, desea verificar si existe un permiso?", ok, R.mipmap.ic_print);
                }
            }
        }
    }
}
