/*
 * Lists invoice deposits for a date filter and lets the user print, view or share one, start a new
 * deposit from the customer list, or sync. Each onResume builds a fresh model and reloads today's
 * deposits. If the launching intent carries a positive "print" id and the print-on-completion
 * setting is on, that deposit is printed once. The menu filters (all, one date, date range, today)
 * all feed setList, which swaps in a new adapter or empties the current one. Printing either goes
 * straight to the printer or, when reprint control is on and the copy limit is reached, first asks
 * an online service for a reprint permission.
 */
package com.pelranix.sdmv2.updates.deposit_of_invoices;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.print.DepositOfInvoicesPrint;
import com.pelranix.sdmv2.repositories.share.ShareInvoiceDepositRepository;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.print.ReprintPermissionApi;
import com.pelranix.sdmv2.updates.sync.InstantSyncActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Locale;

public class DepositOfInvoicesListActivity extends SDMActivity {
    /**
     * Set in onResume and returned by getActivity(), so the click and dialog handlers built here
     * use it only after the first resume.
     */
    Activity activity;
    DepositOfInvoicesModel depositOfInvoicesModel;
    ListView listViewDepositOfInvoices;
    TextView textViewDepositOfInvoicesQty;
    DepositOfInvoicesListAdapter depositOfInvoicesListAdapter;
    String fromDate;
    String toDate;
    /**
     * Stops the "print" extra from printing again on later resumes of this same instance, since
     * the intent and its extras stay the same while the activity lives.
     */
    boolean printTransactionCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_of_invoices_list);
        OnBackPressedDispatcher onBackPressedDispatcher = getOnBackPressedDispatcher();
        // Registered for this activity's lifecycle, so the system back action goes through
        // closeWindow like the toolbar's navigation button.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        listViewDepositOfInvoices = findViewById(R.id.listViewDepositOfInvoices);
        textViewDepositOfInvoicesQty = findViewById(R.id.textViewDepositOfInvoicesQty);

        FloatingActionButton fabAddNew = findViewById(R.id.fabAddNew);
        fabAddNew.setOnClickListener(view -> {
            // Hands this class's name to the customer list under "transactionToDo" as a two-row
            // extra: first the keys, then the values at matching positions.
            String[] keys = {"transactionToDo"};
            String[] values = {DepositOfInvoicesListActivity.class.getName()};
            ArrayList<String[]> extra = new ArrayList<>();
            extra.add(keys);
            extra.add(values);
            new ADGCloseAndStartActivity(getActivity(), false, CustomersList.class, R.string.app_name_large, extra);
        });
        // Long-pressing a row opens the menu built in onCreateContextMenu and handled in
        // onContextItemSelected.
        registerForContextMenu(listViewDepositOfInvoices);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActivity(this);
        // Rebuilt on every resume, so the list reflects changes made in screens opened from here.
        depositOfInvoicesModel = new DepositOfInvoicesModel(getActivity());
        showOnlyToday();
        if (settingsController.getPrint_transaction_completed() == 1) {
            Bundle extras = getIntent().getExtras();
            int idPrint = 0;
            if (extras != null) {
                if (extras.containsKey("print")) {
                    // A non-numeric value makes parseInt throw here; "0" or a missing key leaves
                    // idPrint at 0, which skips printing.
                    idPrint = Integer.parseInt(extras.getString("print", "0").trim());
                }
            }
            if (idPrint > 0) {
                if (!printTransactionCompleted) {
                    printTransactionCompleted = true;
                    // A null result is passed on, and printDepositOfInvoices then does nothing.
                    DepositOfInvoices depositOfInvoices = depositOfInvoicesModel.get(idPrint);
                    printDepositOfInvoices(depositOfInvoices, false);
                }
            }
        }
    }

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    private void closeWindow() {
        // Both back paths end here and open the dashboard.
        new ADGCloseAndStartActivity(DepositOfInvoicesListActivity.this, false, DashboardActivity.class, R.string.app_name_large);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_deposit_of_invoices, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the sync entry when the sync module is not enabled, so sync() is only reachable
        // when it is.
        if (!Repository.showModule(Modules.getSync_module_code())) {
            menu.findItem(R.id.item_sync).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_sync:
                sync();
                return true;
            case R.id.show_all:
                showAll();
                return true;
            case R.id.show_by_date:
                showByDate();
                return true;
            case R.id.show_from_date_to_date:
                showFromDateToDate();
                return true;
            case R.id.only_today:
                showOnlyToday();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void sync() {
        // A value of 0 opens the synchronization form directly; any other value asks for
        // confirmation and then opens the instant sync screen.
        if (settingsController.getInstant_sync() == 0) {
            new ADGCloseAndStartActivity(getActivity(), false, SynchronizationForm.class, R.string.app_name_large);
        } else {
            CreateDialog.YesNo(getActivity(), "Sincronizar", "¿Desea sincronizar los datos?", () -> new ADGCloseAndStartActivity(getActivity(), false, InstantSyncActivity.class, R.string.app_name_large), R.drawable.ic_cloud_sync);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void showAll() {
        setList(depositOfInvoicesModel.get());
    }

    private void showByDate() {
        // The picker's month is zero-based, so month 1 and day 5 give "-02-05" after the year; the
        // date string is built as year-MM-dd.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, dayOfMonth) -> {
            String date = year + "-" + String.format(Locale.getDefault(), "%02d", month + 1) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
            setList(depositOfInvoicesModel.get(date));
        }, Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));
        datePickerDialog.show();
    }

    public void showFromDateToDate() {
        // Built first but shown only from the "from" dialog's callback, so the range query runs
        // after both dates are picked, in from-then-to order.
        DatePickerDialog toDateDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, dayOfMonth) -> {
            toDate = year + "-" + String.format(Locale.getDefault(), "%02d", month + 1) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
            setList(depositOfInvoicesModel.get(fromDate, toDate));
        }, Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));
        toDateDialog.setTitle("Hasta fecha");
        // Stores fromDate in a field and then opens the "to" dialog; if that dialog is cancelled,
        // no query runs and fromDate simply stays set.
        DatePickerDialog fromDateDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, dayOfMonth) -> {
            fromDate = year + "-" + String.format(Locale.getDefault(), "%02d", month + 1) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
            toDateDialog.show();
        }, Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));
        fromDateDialog.setTitle("Desde fecha");
        fromDateDialog.show();
    }

    private void showOnlyToday() {
        setList(depositOfInvoicesModel.get(DateTime.getDate()));
    }

    private void setList(ArrayList<DepositOfInvoices> depositOfInvoices) {
        // On the first load there is no adapter yet, so an empty result changes nothing and the
        // count label keeps its layout text.
        if (depositOfInvoices == null || depositOfInvoices.isEmpty()) {
            if (depositOfInvoicesListAdapter != null) {
                // clear() empties the list the adapter was built with and notifies; the count is
                // then reset to "0".
                depositOfInvoicesListAdapter.clear();
                depositOfInvoicesListAdapter.notifyDataSetChanged();
                textViewDepositOfInvoicesQty.setText("0");
            }
        } else {
            // A fresh adapter is made for each non-empty result rather than refilling the old one.
            depositOfInvoicesListAdapter = new DepositOfInvoicesListAdapter(getActivity(), depositOfInvoices, deviceSetting);
            listViewDepositOfInvoices.setAdapter(depositOfInvoicesListAdapter);
            textViewDepositOfInvoicesQty.setText(String.valueOf(depositOfInvoices.size()));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.context_menu_deposit_of_invoices, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the pressed row's index in the ListView, used to fetch the bound
        // deposit from the adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        DepositOfInvoices depositOfInvoices = (DepositOfInvoices) listViewDepositOfInvoices.getItemAtPosition(info.position);
        switch (item.getItemId()) {
            case R.id.item_print: {
                printDepositOfInvoices(depositOfInvoices, true);
                return true;
            }
            case R.id.item_show: {
                goToDepositOfInvoices(depositOfInvoices);
                return true;
            }
            case R.id.item_view_share: {
                ShareInvoiceDepositRepository.Share(depositOfInvoices);
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void goToDepositOfInvoices(DepositOfInvoices depositOfInvoices) {
        if (depositOfInvoices != null) {
            // Opens the detail view with the deposit id passed as a string under the model's id
            // key.
            String[] keys = {DepositOfInvoicesModel.getKeyDepositOfInvoicesId()};
            String[] values = {String.valueOf(depositOfInvoices.getDeposit_of_invoices_id())};
            ArrayList<String[]> extra = new ArrayList<>();
            extra.add(keys);
            extra.add(values);
            new ADGCloseAndStartActivity(getActivity(), false, DepositOfInvoicesView.class, R.string.app_name_large, extra);
        }
    }

    private void printDepositOfInvoices(DepositOfInvoices depositOfInvoices, boolean share) {
        Runnable handleUpdatePrinted = () -> {
            // Adds one to the stored print count, then opens this list again so the row's printed
            // icon reflects it.
            depositOfInvoicesModel.setPrinted(depositOfInvoices, depositOfInvoices.getPrinted() + 1);
            new ADGCloseAndStartActivity(getActivity(), false, DepositOfInvoicesListActivity.class, R.string.app_name_large);
        };
        // Runs on the UI thread, checks the network, then cancels the reprint permission for type
        // "DF" and this deposit's reference id, with handleUpdatePrinted passed as the follow-up.
        Runnable handleCancelPermission = () -> getActivity().runOnUiThread(() -> Connectivity.isNetworkAvailable(getActivity(), true, () -> ReprintPermissionApi.CancelPermission(getActivity(), "DF", depositOfInvoices.getDeposit_of_invoices_id_reference(), handleUpdatePrinted, null)));
        if (depositOfInvoices != null) {
            // With reprint control off (0), every print goes straight through and counts a copy.
            if (settingsController.getControl_reprint() == 0) {
                DepositOfInvoicesPrint.printDepositOfInvoices(depositOfInvoices, handleUpdatePrinted, null, share);
            } else {
                // A permission is needed only when the deposit has been printed and its count has
                // reached the allowed copies: with a limit of 1, a count of 1 needs permission; a
                // count of 0 never does, even with a limit of 0.
                if (depositOfInvoices.getPrinted() != 0 && depositOfInvoices.getPrinted() >= settingsController.getUnauthorized_print_copies()) {
                    // On confirmation it checks the network and asks the service for a "DF"
                    // permission. If granted, it prints with handleCancelPermission in place of
                    // handleUpdatePrinted. If not, it shows a denial alert.
                    CreateDialog.YesNo(getActivity(), "Depósito impreso", "Este depósito de facturas ya ha sido impreso, desea verificar si existe un permiso?",
                            () -> Connectivity.isNetworkAvailable(getActivity(), true, () -> ReprintPermissionApi.CheckPermission(getActivity(), "DF", depositOfInvoices.getDeposit_of_invoices_id_reference(),
                                    () -> DepositOfInvoicesPrint.printDepositOfInvoices(depositOfInvoices, null, handleCancelPermission, share),
                                    () -> CreateDialog.MessageAlert(getActivity(), "Permiso denegado", "No se encontraron permisos de reimpresión para ésta transacción."))), R.mipmap.ic_print);
                } else {
                    // Still under the copy limit, so it prints normally and the count is raised
                    // through handleUpdatePrinted.
                    DepositOfInvoicesPrint.printDepositOfInvoices(depositOfInvoices, handleUpdatePrinted, null, share);
                }
            }
        }
    }
}
