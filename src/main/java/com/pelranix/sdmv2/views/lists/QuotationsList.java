/*
 * Lists saved quotation headers with their count and total amount and reloads them on every
 * resume. displayData is the one path that queries QuotationsHeaderModel and rebinds the list; the
 * menu filters and date pickers only build the condition it receives. A long press records the row
 * in _position, so a Bluetooth printer chosen later in onActivityResult prints that same
 * quotation. callPrint waits for the printer by re-posting itself. Back, the toolbar arrow and the
 * new-quotation button leave through ADGCloseAndStartActivity.
 */
package com.pelranix.sdmv2.views.lists;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.QuotationsAdapter;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.repositories.CustomersRepository;
import com.pelranix.sdmv2.repositories.PrinterRepository;
import com.pelranix.sdmv2.repositories.QuotationsRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.print.QuotationsPrint;
import com.pelranix.sdmv2.repositories.share.ShareQuotationRepository;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.sync.InstantSyncActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;
import com.pelranix.sdmv2.views.views.QuotationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists quotation headers, the counterpart of OrdersList: today by default, or all, one date or a
 * date range from the menu. A long press on a row gives delete, modify, view, print and share.
 */
public class QuotationsList extends SDMActivity {

    ListView quotationListView;
    /**
     * The rows on screen, in adapter order; list and context-menu positions index into it, so it
     * is replaced together with the adapter.
     */
    List<OrdersHeaderController> listQuotationHeaderController;
    QuotationsHeaderModel quotationHeaderModel;
    TextView textViewQuotationsQty, textViewQuotationsAmount;
    /**
     * Stops the automatic print from the "print" extra from running again, since displayData runs
     * on every resume.
     */
    boolean printTransactionCompleted;
    /**
     * fromDate is set by the first picker and read when the second one closes; both hold
     * yyyy-MM-dd text.
     */
    String fromDate, toDate;
    /**
     * The quotation captured when a Bluetooth printer is chosen; callPrint prints it once the
     * printer connects.
     */
    OrdersHeaderController quotationToPrint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_orders);

        // Back goes to closeWindow, so leaving opens the dashboard instead of returning to the
        // previous screen.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Cotizaciones");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((View view) -> closeWindow());

        textViewQuotationsQty = findViewById(R.id.textViewOrdersQty);
        textViewQuotationsAmount = findViewById(R.id.textViewOrdersAmount);
        quotationListView = findViewById(R.id.listViewOrders);

        FloatingActionButton fabAddNew = findViewById(R.id.fabAddNewOrder);
        fabAddNew.setOnClickListener((View view) ->
                new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large));

        // Lets a long press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(quotationListView);

        // Created in onCreate so it exists before onResume calls displayData.
        quotationHeaderModel = new QuotationsHeaderModel(this, deviceSetting);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up edits, deletions or new quotations made in other
        // screens, and resets any date filter back to today.
        displayData(null, true);
    }

    private void displayData(String whereArgs, boolean onlyToday) {
        // Callers pass null or a condition fragment that starts with AND and refers to the h
        // alias; onlyToday is passed along with it.
        listQuotationHeaderController = quotationHeaderModel.getAllOrdersHeader(whereArgs, onlyToday);
        quotationListView.setAdapter(new QuotationsAdapter(this, listQuotationHeaderController, settingsController));
        textViewQuotationsQty.setText(String.valueOf(listQuotationHeaderController.size()));
        // The total is taken from the model right after the query, not summed here from the rows.
        textViewQuotationsAmount.setText("RD$" + ADGString.DecimalFormat(quotationHeaderModel._OrderAmount));

        // Automatic printing after a save happens only when the print-on-completion setting equals
        // 1.
        if (settingsController.getPrint_transaction_completed() == 1) {
            int quotation = 0;
            Bundle b = getIntent().getExtras();
            if (b != null && b.containsKey("print")) {
                // The "print" extra holds the saved quotation id as text.
                quotation = Integer.parseInt(b.getString("print", "0").trim());
            }

            // Printed once per instance of this screen.
            if (quotation > 0 && !printTransactionCompleted) {
                printTransactionCompleted = true;
                // The id is matched without the today limit, so a quotation from any day can be
                // printed; the first matching row is used.
                OrdersHeaderController quotationHeader = quotationHeaderModel.getAllOrdersHeader(" AND h.order_id = " + quotation, false).get(0);
                QuotationsPrint.printOrder(quotationHeader, false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_orders, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Without the quotation module, both the cash-quotation item and the in-process item are
        // hidden.
        if (!Repository.showModule(Modules.getQuotation_module_code())) {
            menu.findItem(R.id.item_list_order_cash).setVisible(false);
            menu.findItem(R.id.item_order_process).setVisible(false);
        }

        if (!Repository.showModule(Modules.getSync_module_code())) {
            menu.findItem(R.id.item_sync).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_calculator: new ADGCalculator(this);
                return true;

            case R.id.item_list_order_cash:
                setQuotationCash();
                return true;

            case R.id.item_order_process:
                QuotationsRepository.goToOrderInProcess();
                return true;

            case R.id.item_sync:
                sync();
                return true;

            case R.id.only_today_orders:
                // Show-all uses the same path with no condition and the today limit off.
                displayData(null, true);
                return true;

            case R.id.show_all_orders:
                displayData(null, false);
                return true;

            case R.id.show_orders_by_date:
                showQuotationsByDate();
                return true;

            case R.id.show_from_date_to_date:
                showFromDateToDate();
                return true;

            default: return super.onOptionsItemSelected(item);
        }
    }

    private void sync() {
        // An instant_sync value of 0 opens the full synchronization form; any other value asks for
        // confirmation, then opens the instant sync screen.
        if (settingsController.getInstant_sync() == 0) {
            new ADGCloseAndStartActivity(this, false, SynchronizationForm.class, R.string.app_name_large);
        } else {
            CreateDialog.YesNo(this, "Sincronizar", "\u00bfDesea sincronizar los datos?",
                    () -> new ADGCloseAndStartActivity(this, false, InstantSyncActivity.class, R.string.app_name_large),
                    R.drawable.ic_cloud_sync);
        }
    }

    private String pickedDate(int year, int monthOfYear, int dayOfMonth) {
        // Picker months run from 0 to 11, so one is added and both parts are padded: month index 0
        // and day 7 give "-01-07". The result has the text form SQLite's date() returns, so the
        // equality and range checks compare like with like.
        return year + "-" + String.format(Locale.getDefault(), "%02d", (monthOfYear + 1)) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
    }

    public void showQuotationsByDate() {
        // The picker opens on today; DateTime's month is treated as 1-based, hence the minus one.
        new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) ->
                        displayData(" AND date(h.order_date) = '" + pickedDate(year, monthOfYear, dayOfMonth) + "'", false),
                Integer.parseInt(DateTime.getYear()),
                Integer.parseInt(DateTime.getMonth()) - 1,
                Integer.parseInt(DateTime.getDay())).show();
    }

    public void showFromDateToDate() {
        // The end-date picker is built first so that the start picker's listener can open it.
        DatePickerDialog toDatePickerDialog = new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) -> {
                    toDate = pickedDate(year, monthOfYear, dayOfMonth);
                    // Both ends are inclusive, because date() drops the time part before
                    // comparing, so quotations on the end day itself are listed.
                    displayData(" AND date(h.order_date) >= '" + fromDate + "' AND date(h.order_date) <= '" + toDate + "'", false);
                },
                Integer.parseInt(DateTime.getYear()),
                Integer.parseInt(DateTime.getMonth()) - 1,
                Integer.parseInt(DateTime.getDay()));
        toDatePickerDialog.setTitle("Hasta fecha");

        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) -> {
                    fromDate = pickedDate(year, monthOfYear, dayOfMonth);
                    // Only choosing a start date opens the end picker, so cancelling the first
                    // dialog leaves the current list as it is.
                    toDatePickerDialog.show();
                },
                Integer.parseInt(DateTime.getYear()),
                Integer.parseInt(DateTime.getMonth()) - 1,
                Integer.parseInt(DateTime.getDay()));
        fromDatePickerDialog.setTitle("Desde fecha");
        fromDatePickerDialog.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The header shows the quotation number of the long-pressed row.
        menu.setHeaderTitle("Cotizaci\u00f3n:\nNo.: " + listQuotationHeaderController.get(info.position).getOrderID());
        getMenuInflater().inflate(R.menu.context_menu_orders, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Kept on the activity so that onActivityResult, after the printer picker returns, can
        // find the same row.
        _position = info.position;
        OrdersHeaderController quotation = listQuotationHeaderController.get(_position);
        switch (item.getItemId()) {
            case R.id.item_order_delete:
                deleteQuotation(quotation);
                return true;
            case R.id.item_order_modify:
                // The id is handed over through a static field on QuotationsRepository, which has
                // to be set before editOrder runs.
                QuotationsRepository._OrderID = quotation.getOrderID();
                QuotationsRepository.editOrder();
                return true;
            case R.id.item_order_view:
                showQuotation(quotation);
                return true;
            case R.id.item_view_print:
                QuotationsPrint.printOrder(quotation, true);
                return true;
            case R.id.item_view_share:
                ShareQuotationRepository.Share(quotation);
                return true;
            default: return super.onContextItemSelected(item);
        }
    }

    private void showQuotation(OrdersHeaderController quotation) {
        // The first array holds the extra names and the second their values, matched by index.
        ArrayList<String[]> putExtras = new ArrayList<>();
        putExtras.add(new String[]{"order_id"});
        putExtras.add(new String[]{Integer.toString(quotation.getOrderID())});

        new ADGCloseAndStartActivity(this, false, QuotationView.class, R.string.app_name_large, putExtras);
    }

    public void deleteQuotation(OrdersHeaderController quotation) {
        // Only quotations not yet synchronized (status 0) can be deleted.
        if (quotation.getOrderStatus() == 0) {
            // Same static hand-off as for editing, set before deleteOrder runs.
            QuotationsRepository._OrderID = quotation.getOrderID();
            QuotationsRepository.deleteOrder();
        } else CreateDialog.MessageAlert(this, "Cotizaci\u00f3n sincronizada", "Esta cotizaci\u00f3n ya ha sido sincronizada, no se puede eliminar.");
    }

    /**
     * Created with the instance and enabled from the start, so it is ready when onCreate registers
     * it.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    private void closeWindow() {
        new ADGCloseAndStartActivity(this, false, DashboardActivity.class, R.string.app_name_large);
    }

    /* QUOTATIONS PRINT */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Points Repository._Activity back at this screen on every result, before the printer code
        // below runs.
        Repository._Activity = new WeakReference<>(this);
        // Request code 0 returns the printer chosen in "device_address".
        if (requestCode == PrinterRepository.REQUEST_GET_DEVICE && resultCode == Activity.RESULT_OK) {
            String address = data.getStringExtra("device_address");

            // A valid Bluetooth address takes the connect-then-poll path; any other address is
            // treated as a network printer, which is only connected here, not printed to.
            if (BluetoothAdapter.checkBluetoothAddress(address)) {
                // The row picked in the context menu before the printer picker opened.
                quotationToPrint = listQuotationHeaderController.get(_position);
                PrinterRepository.establishBluetoothConnection(address, null);
                callPrint();
            } else PrinterRepository.establishNetworkConnection(address);
        }
    }

    // Retries every 5 seconds until the Bluetooth printer is connected, then prints; stops once this screen is destroyed
    public void callPrint() {
        // Each attempt posts a new delayed task, so the first check happens five seconds after the
        // call, even if the printer is already connected.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (PrinterRepository.BLUETOOTH_IS_CONNECTED) {
                // One print per successful check, after which the chain stops re-posting.
                QuotationsRepository.printCurrentProductFromOrder(quotationToPrint);
            } else if (!isDestroyed()) callPrint();
        }, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared restart flag, then closes whichever printer connection is open.
        PrinterRepository.restart = false;
        PrinterRepository.closeActiveConnection();
    }

    private void setQuotationCash() {
        // A separate model instance, used only to check for and delete the temporary quotation.
        QuotationsHeaderModel quotationsHeaderModel = new QuotationsHeaderModel(this, deviceSetting);
        // A quotation already in process must be dropped, after confirming, before a cash one starts.
        if (quotationsHeaderModel.existsOrderTemporary() > 0) {
            CreateDialog.YesNo(this, "Cotizaci\u00f3n en proceso",
                    "Hay una cotizaci\u00f3n en proceso, \u00bfDesea eliminarla?", () -> {
                        quotationsHeaderModel.deleteOrdersHeaderTemporary();
                        // After the deletion this makes the same call as the path with nothing
                        // pending, with a null first argument.
                        CustomersRepository._goToQuotationOrCreateNew(null, true);
                    });
        } else CustomersRepository._goToQuotationOrCreateNew(null, true);
    }
}
