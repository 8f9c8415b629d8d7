/*
 * Lists invoice headers with their count and total amount, and offers filtering, sync, printing,
 * editing, viewing and voiding. Each onResume reloads today's invoices, and menu filters reload
 * through displayData, which replaces the adapter and the totals together. Context-menu actions
 * store the long-pressed row in _position. Edit and void also copy its id and null flag into
 * static fields of InvoiceRepository before calling its static operations. When the screen is
 * opened with extra "print" equal to 1, every load schedules a delayed print of the invoice that
 * InvoiceRepository reports as pending.
 */
package com.pelranix.sdmv2.views.lists;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.InvoiceAdapter;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.repositories.InvoiceRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.print.InvoicesPrint;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.sync.InstantSyncActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;
import com.pelranix.sdmv2.views.views.InvoiceView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InvoiceList extends SDMActivity implements AdapterView.OnItemSelectedListener {

    /**
     * 1 when the launching intent carried "print" with value "1" after trimming; otherwise 0.
     */
    int _print;
    /**
     * Rows currently shown. Context-menu positions index into this list, so it must be the same
     * list the adapter in displayData was given.
     */
    List<InvoiceHeaderController> listInvoiceHeaderController;

    TextView textViewInvoiceQty;
    TextView textViewInvoiceAmount;
    ListView invoiceListView;
    InvoiceHeaderModel invoiceHeaderModel;
    /**
     * Set by the first picker in showFromDateToDate and read by the second, in yyyy-MM-dd form.
     */
    String fromDate;
    String toDate;
    /**
     * The same object as this, assigned in onCreate. getActivity returns it for sync navigation
     * and for the print callback.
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

        setContentView(R.layout.view_invoice);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        activity = this;
        // deviceSetting is inherited from SDMActivity, as are settingsController and _position
        // used later.
        invoiceHeaderModel = new InvoiceHeaderModel(this, deviceSetting);

        textViewInvoiceQty = findViewById(R.id.textViewInvoiceQty);
        textViewInvoiceAmount = findViewById(R.id.textViewInvoiceAmount);
        invoiceListView = findViewById(R.id.listViewInvoice);

        FloatingActionButton fabNew = findViewById(R.id.fabAddNew);
        // A new invoice starts at the customer list. extras holds a key array followed by a value
        // array, here transactionToDo mapped to this class's fully qualified name.
        fabNew.setOnClickListener(view -> {
            String[] key = new String[]{"transactionToDo"};
            String[] value = new String[]{InvoiceList.class.getName()};
            ArrayList<String[]> extras = new ArrayList<>();
            extras.add(key);
            extras.add(value);
            new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large, extras);
        });

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(invoiceListView);

        Bundle extras = getIntent().getExtras();
        // A value of " 1 " trims and parses to 1, and a missing key gives 0. A non-numeric value
        // makes parseInt throw NumberFormatException.
        _print = extras != null && extras.containsKey("print") ? Integer.parseInt(extras.getString("print", "0").trim()) : 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is loaded here rather than in onCreate, so each return to the foreground
        // refreshes the rows and totals and resets the filter to today.
        displayData( null, true);
    }

    //Data manipulation
    private void displayData(String whereStatement, boolean getToday) {
        // whereStatement is a clause that starts with " AND ", or null for no extra filter.
        // getToday limits the query to today's invoices.
        listInvoiceHeaderController = new ArrayList<>();
        listInvoiceHeaderController = invoiceHeaderModel.getAllInvoiceHeader(whereStatement, getToday, true);
        InvoiceAdapter invoiceHeaderAdapter = new InvoiceAdapter(this, listInvoiceHeaderController);

        invoiceListView.setAdapter(invoiceHeaderAdapter);
        textViewInvoiceQty.setText(String.valueOf(listInvoiceHeaderController.size()));
        // The total is read from invoiceHeaderModel._AllInvoiceAmount after the query, formatted
        // by ADGString.DecimalFormat and prefixed with "RD$".
        textViewInvoiceAmount.setText("RD$" + ADGString.DecimalFormat(invoiceHeaderModel._AllInvoiceAmount));

        // displayData runs on every resume and every filter change, so with _print == 1 each load
        // schedules another print attempt 5000 ms later. The attempt prints only when
        // getInvoiceForPrinted returns an id above 0.
        if (_print == 1){

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                long invoiceID = InvoiceRepository.getInvoiceForPrinted();

                if (invoiceID > 0){
                    InvoiceRepository.printInvoice(InvoiceRepository.getInvoice(invoiceID), false);
                }

            }, 5000);
        }

    }

    //Android menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_list_invoice, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs before the menu is shown. Invoice-in-process and sync items are hidden when
        // Repository.showModule reports their module as not enabled.
        if (!Repository.showModule(Modules.getInvoicing_module_code()))
            menu.findItem(R.id.item_invoice_process).setVisible(false);
        if (!Repository.showModule(Modules.getSync_module_code()))
            menu.findItem(R.id.item_sync).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.item_calculator:
                new ADGCalculator(this);
                return true;
            case R.id.item_invoice_process:
                InvoiceRepository.goToInvoiceInProcess();
                return true;
            case R.id.item_only_today_invoices:
                displayData( null, true);
                return true;
            case R.id.item_show_all_invoices:
                displayData( null, false);
                return true;
            case R.id.item_show_invoices_by_date:
                showInvoicesByDate();
                return true;
            case R.id.item_sync:
                sync();
                return true;
            case R.id.show_from_date_to_date:
                showFromDateToDate();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void sync() {
        // Instant sync 0 opens SynchronizationForm directly. Any other value first asks for
        // confirmation and then opens InstantSyncActivity.
        if (settingsController.getInstant_sync() == 0) {
            new ADGCloseAndStartActivity(getActivity(), false, SynchronizationForm.class, R.string.app_name_large);
        } else {
            CreateDialog.YesNo(getActivity(), "Sincronizar", "¿Desea sincronizar los datos?", () -> new ADGCloseAndStartActivity(getActivity(), false, InstantSyncActivity.class, R.string.app_name_large), R.drawable.ic_cloud_sync);
        }
    }

    public void showInvoicesByDate() {
        // The picker's month is zero-based, hence m + 1. Month 0 and day 5 become "01" and "05",
        // so schDate has the form yyyy-MM-dd and matches date(h.invoice_date).
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, y, m, d) -> {
            String month = String.format(Locale.getDefault(), "%02d", m + 1);
            String day = String.format(Locale.getDefault(), "%02d", d);
            String schDate = y + "-" + month + "-" + day;

            displayData( " AND date(h.invoice_date) = '" + schDate + "'", false);
        }, Integer.parseInt(DateTime.getYear()),
                Integer.parseInt(DateTime.getMonth()) - 1,
                Integer.parseInt(DateTime.getDay()));
        datePickerDialog.show();
    }

    public void showFromDateToDate() {
        // This picker is built first but shown only from the from-date callback, so the user picks
        // from, then to. Both bounds are inclusive; if the from picker is dismissed, the filter is
        // never applied.
        DatePickerDialog toDatePickerDialog = new DatePickerDialog(this, (datePicker, y, m, d) -> {
            String month = String.format(Locale.getDefault(), "%02d", m + 1);
            String day = String.format(Locale.getDefault(), "%02d", d);
            toDate = y + "-" + month + "-" + day;
            displayData( " AND date(h.invoice_date) >= '" + fromDate + "' AND date(h.invoice_date) <= '" + toDate + "'", false);
        }, Integer.parseInt(DateTime.getYear()),
                Integer.parseInt(DateTime.getMonth()) - 1,
                Integer.parseInt(DateTime.getDay()));
        toDatePickerDialog.setTitle("Hasta fecha");

        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(this, (datePicker, y, m, d) -> {
            String month = String.format(Locale.getDefault(), "%02d", m + 1);
            String day = String.format(Locale.getDefault(), "%02d", d);
            fromDate = y + "-" + month + "-" + day;
            toDatePickerDialog.show();
        }, Integer.parseInt(DateTime.getYear()),
                Integer.parseInt(DateTime.getMonth()) - 1,
                Integer.parseInt(DateTime.getDay()));
        fromDatePickerDialog.setTitle("Desde fecha");
        fromDatePickerDialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

    }


    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The header shows the id of the long-pressed row, looked up by the same position the
        // adapter uses.
        menu.setHeaderTitle("Opciones de la factura:\nNo.: " + listInvoiceHeaderController.get(info.position).getInvoiceID());
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu_invoice, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Both static fields are cleared before every context action so values from an earlier
        // action do not carry over. Edit and void set them again from the selected row.
        InvoiceRepository._InvoiceID = 0;
        InvoiceRepository._InvoiceNull = 0;
        _position = info.position;

        switch (item.getItemId()) {
            case R.id.item_invoice_modify:
                editInvoice();
                return true;
            case R.id.item_invoice_view:
                showInvoice();
                return true;
            case R.id.item_view_null:
                cancelInvoice();
                return true;
            case R.id.item_view_print:
                printInvoice(listInvoiceHeaderController.get(_position));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showInvoice() {
        String[] key = new String[]{"invoice_id"};
        String[] value = new String[]{Integer.toString(listInvoiceHeaderController.get(_position).getInvoiceID())};
        ArrayList<String[]> extras = new ArrayList<>();
        extras.add(key);
        extras.add(value);
        new ADGCloseAndStartActivity(this, false, InvoiceView.class, R.string.app_name_large, extras);
    }

    private void editInvoice() {
        // InvoiceRepository.editInvoice takes its invoice from these static fields, so they must
        // be set before the call.
        InvoiceRepository._InvoiceID = listInvoiceHeaderController.get(_position).getInvoiceID();
        InvoiceRepository._InvoiceNull = listInvoiceHeaderController.get(_position).getInvoiceNull();
        InvoiceRepository.editInvoice();
    }

    private void cancelInvoice() {
        // Voiding is allowed only when getCancelBills is 1; otherwise an alert is shown and
        // nothing changes.
        if (settingsController.getCancelBills() == 1) {
            InvoiceRepository._InvoiceID = listInvoiceHeaderController.get(_position).getInvoiceID();
            InvoiceRepository._InvoiceNull = listInvoiceHeaderController.get(_position).getInvoiceNull();
            InvoiceRepository.markInvoiceAsNull();
        } else {
            CreateDialog.MessageAlert(this, "Anular facturas", "No está permitido anular facturas!");
        }
    }

    private void closeWindow() {
        new ADGCloseAndStartActivity(this, false, DashboardActivity.class, R.string.app_name_large);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * operation is given to InvoicesPrint.printInvoice. It marks the invoice as printed and then
     * restarts InvoiceList, which reloads the list through onResume. An invoice already printed is
     * sent to print again only when reprinting is enabled (getReprintInvoices not 0); otherwise a
     * warning toast is shown.
     */
    private void printInvoice(InvoiceHeaderController paramInvoice) {

        Runnable operation = () -> {
            invoiceHeaderModel.markInvoiceAsPrinted(paramInvoice.getInvoiceID());
            new ADGCloseAndStartActivity(getActivity(), false, InvoiceList.class, R.string.app_name_large);
        };

        if (paramInvoice.getInvoicePrinted() == 1) {
            if (settingsController.getReprintInvoices() == 0) {
                FancyToast.makeText(this,
                        "La Factura ya fue impresa previamente.",
                        FancyToast.LENGTH_LONG,
                        FancyToast.WARNING,
                        false).show();
            } else {
                InvoicesPrint.printInvoice(paramInvoice, true, operation);
            }
        } else {
            InvoicesPrint.printInvoice(paramInvoice, true, operation);
        }
    }
}
