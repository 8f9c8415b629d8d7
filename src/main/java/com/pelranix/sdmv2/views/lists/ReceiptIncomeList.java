/*
 * Shows the receipt-income list screen: it loads receipt headers through the model, lists them,
 * and shows their count and total amount. Each load goes through displayData, which is called on
 * every resume and from each filter menu item. A SQL fragment from the date pickers, or null,
 * narrows the query. When the print setting is on and the intent carries a nonzero "print" code,
 * displayData also prints that receipt once. Reprinting beyond the allowed copy count needs a
 * server reprint permission.
 */
package com.pelranix.sdmv2.views.lists;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.ReceiptIncomeAdapter;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.repositories.ReceivablesRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.print.ReceiptIncomePrint;
import com.pelranix.sdmv2.repositories.share.ShareReceiptRepository;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.print.ReprintPermissionApi;
import com.pelranix.sdmv2.updates.sync.InstantSyncActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;
import com.pelranix.sdmv2.views.views.ReceiptIncomeView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReceiptIncomeList extends SDMActivity
        implements AdapterView.OnItemSelectedListener {
    ReceivablesHeaderModel receivablesHeaderModel;
    ListView receiptIncomeListView;
    List<ReceivablesHeaderController> listHeaderController;
    TextView textViewReceiptIncomeQty, textViewReceiptIncomeAmount;
    String fromDate, toDate;
    /**
     * Set before the first direct print, so repeated displayData calls on this instance (each
     * resume and each filter) print the intent's receipt at most once.
     */
    boolean printTransactionCompleted;

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_receipt_income);

        // Back presses and the toolbar's navigation icon both go through closeWindow, so both
        // return to the dashboard.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> closeWindow());

        receivablesHeaderModel = new ReceivablesHeaderModel(this, this.deviceSetting);

        textViewReceiptIncomeQty = findViewById(R.id.textViewReceiptIncomeQty);
        textViewReceiptIncomeAmount = findViewById(R.id.textViewReceiptIncomeAmount);
        receiptIncomeListView = findViewById(R.id.listViewReceiptIncome);

        FloatingActionButton fabAddNew = findViewById(R.id.fabAddNew);
        // Opens the customer list with two single-element arrays, the name transactionToDo
        // followed by this class's name. This is the same name-then-value pairing that showReceipt
        // uses.
        fabAddNew.setOnClickListener(v -> {
            new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large,
                    new ArrayList<String[]>() {{
                        add(new String[]{ "transactionToDo" });
                        add(new String[]{ ReceiptIncomeList.class.getName() });
                    }});
        });

        registerForContextMenu(receiptIncomeListView);
    }

    /**
     * Returns the activity held by ReceivablesRepository rather than this instance; the sync
     * dialogs and print callbacks run against it.
     */
    public Activity getActivity() {
        return ReceivablesRepository._Activity.get();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume with today's receipts, the same view as the "receipt of the day"
        // menu item, so any earlier date filter is dropped.
        displayData(null, true, true);
    }

    /**
     * where is appended to the model's query and must start with " AND", or be null for no extra
     * filter; the two flags go straight to getAll.
     */
    private void displayData(String where, boolean onlySync, boolean onlyToday) {
        listHeaderController = new ArrayList<>();
        listHeaderController = receivablesHeaderModel.getAll(where, onlySync, onlyToday);

        ReceiptIncomeAdapter receiptIncomeAdapter = new ReceiptIncomeAdapter(this, listHeaderController);
        receiptIncomeListView.setAdapter(receiptIncomeAdapter);

        // The count comes from the loaded list; the total comes from the model.
        textViewReceiptIncomeQty.setText(String.valueOf(listHeaderController.size()));
        textViewReceiptIncomeAmount.setText("RD$" + ADGString.DecimalFormat(receivablesHeaderModel.get_TotalAmount()));

        // Impresión directa
        if (settingsController.getPrint_transaction_completed() == 0) return;

        int transactionCode = 0;
        Bundle data = getIntent().getExtras();
        if ( data != null && data.containsKey("print") ) {
            // A missing value defaults to "0" and disables direct printing; a non-numeric value
            // makes parseInt throw.
            transactionCode = Integer.parseInt(data.getString("print", "0").trim());
        }

        if (transactionCode == 0) return;

        if (!this.printTransactionCompleted) {
            this.printTransactionCompleted = true;
            // isPrintOffLine is false here, while the context-menu print passes true.
            printReceipt(receivablesHeaderModel.getReceipt(transactionCode), false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_list_receipt_income, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The sync item is hidden unless the sync module is enabled.
        if (!Repository.showModule(Modules.getSync_module_code())) {
            menu.findItem(R.id.item_sync).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.item_sync:
                sync();
                return true;

            case R.id.only_not_sync_receipt:
                // onlySync false lists the receipts that are not yet synced, with no date limit;
                // show_all_receipt passes true with no date limit.
                displayData(null, false, false);
                return true;

            case R.id.show_all_receipt:
                displayData(null, true, false);
                return true;

            case R.id.show_from_date_to_date:
                showFromDateToDate();
                return true;

            case R.id.show_receipt_by_date:
                showReceiptIncomeByDate();
                return true;

            case R.id.show_receipt_of_the_day:
                displayData(null, true, true);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void sync() {
        // A zero instant-sync setting opens the full synchronization form directly; otherwise the
        // user confirms and instant sync starts.
        if (settingsController.getInstant_sync() == 0) {
            new ADGCloseAndStartActivity(getActivity(), false, SynchronizationForm.class, R.string.app_name_large);
        } else {
            CreateDialog.YesNo(getActivity(), "Sincronizar",
                    "\u00BFDesea sincronizar los datos?",
                    () -> new ADGCloseAndStartActivity(getActivity(), false,
                            InstantSyncActivity.class, R.string.app_name_large),
                    R.drawable.ic_cloud_sync);
        }
    }

    public void showReceiptIncomeByDate() {
        DatePickerDialog receiptIncomeDate = new DatePickerDialog(this,
                (view, year, month, dayOfMonth) -> {
                    // The picker's month is zero-based, hence month+1, while DateTime's month is
                    // one-based, hence the -1 above. For example, month 2 and day 5 become
                    // "-03-05", matching date() output in SQLite.
                    String date = String.valueOf(year)+ "-" +
                            String.format(Locale.getDefault(),"%02d",month+1)+ "-" +
                            String.format(Locale.getDefault(),"%02d",dayOfMonth);
                    String filter = " AND date(ri.receipt_income_date) = '"+date+"'";
                    displayData(filter, true, false);
                },
                Integer.parseInt(DateTime.getYear()),
                Integer.parseInt(DateTime.getMonth())-1,
                Integer.parseInt(DateTime.getDay()));
        receiptIncomeDate.show();
    }

    /**
     * Asks for a range with two chained pickers; only the "from" picker is shown first.
     */
    public void showFromDateToDate() {
        DatePickerDialog receiptIncomeToDate = new DatePickerDialog(this,
                (view, year, month, dayOfMonth) -> {
                    toDate = String.valueOf(year)+ "-" +
                            String.format(Locale.getDefault(),"%02d",month+1)+ "-" +
                            String.format(Locale.getDefault(),"%02d",dayOfMonth);
                    // Both ends are inclusive. If fromDate is later than toDate, the filter
                    // matches no rows.
                    String filter = " AND date(ri.receipt_income_date) >= '"+fromDate+"'"+
                            " AND date(ri.receipt_income_date) <= '"+toDate+"'";
                    displayData(filter, true, false);
                },
                Integer.parseInt(DateTime.getYear()),
                Integer.parseInt(DateTime.getMonth())-1,
                Integer.parseInt(DateTime.getDay()));
        receiptIncomeToDate.setTitle("Hasta fecha");
        DatePickerDialog receiptIncomeFromDate = new DatePickerDialog(this,
                (view, year, month, dayOfMonth) -> {
                    fromDate = String.valueOf(year)+ "-" +
                            String.format(Locale.getDefault(),"%02d",month+1)+ "-" +
                            String.format(Locale.getDefault(),"%02d",dayOfMonth);
                    // fromDate is stored before the second picker opens, so the "to" callback
                    // always sees it; dismissing the first picker ends the flow with no reload.
                    receiptIncomeToDate.show();
                },
                Integer.parseInt(DateTime.getYear()),
                Integer.parseInt(DateTime.getMonth())-1,
                Integer.parseInt(DateTime.getDay()));
        receiptIncomeFromDate.setTitle("Desde fecha");
        receiptIncomeFromDate.show();
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // info.position indexes listHeaderController, which is the same list handed to the adapter
        // in displayData, so row and header stay in step.
        menu.setHeaderTitle("Opciones del recibo:\nNo.: "+listHeaderController.get(info.position).getReceiptIncomeCode());

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu_receipt_income, menu);
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The position is kept in the inherited field because showReceipt reads it later rather
        // than taking it as an argument.
        this._position = info.position;

        switch (item.getItemId()) {
            case R.id.item_view:
                showReceipt();
                return true;

            case R.id.item_view_print:
                printReceipt(listHeaderController.get(this._position), true);
                return true;

            case R.id.item_view_share:
                ShareReceiptRepository.Share(listHeaderController.get(this._position));
                return true;

            case R.id.item_view_voucher:
                CreateDialog.previewImage(getActivity(),
                        listHeaderController.get(this._position).getTransferVoucher());
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showReceipt() {
        new ADGCloseAndStartActivity(this, false, ReceiptIncomeView.class, R.string.app_name_large,
                new ArrayList<String[]>() {{
                    add(new String[]{ "receipt_income_code" });
                    // The receipt view receives the code as a string under the name
                    // receipt_income_code.
                    add(new String[]{ Integer.toString(listHeaderController.get(_position).getReceiptIncomeCode()) });
                }});
    }

    private void closeWindow() {
        new ADGCloseAndStartActivity(this, false, DashboardActivity.class, R.string.app_name_large);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The callback adds one to the printed count and reopens this list, so the new count shows.
     * For example, with control_reprint on and the copy limit at 2, counts 0 and 1 print directly
     * and count 2 goes to the permission flow. A count of 0 always prints, even with a limit of 0.
     */
    private void printReceipt(ReceivablesHeaderController receivableHeader, boolean isPrintOffLine) {
        if (receivableHeader == null) return;

        Runnable callback = () -> {
            // Si se imprime correctamente, se actualiza el conteo de impresiones.
            receivablesHeaderModel.setPrinted(receivableHeader, receivableHeader.getPrinted() + 1);

            new ADGCloseAndStartActivity(this.getActivity(), false,
                    ReceiptIncomeList.class, R.string.app_name_large);
        };

        // Si no limito las impresiones
        if (settingsController.getControl_reprint() == 0) {
            // With reprint control off, every print goes through and still bumps the count.
            ReceiptIncomePrint.printReceivableIncome(receivableHeader, callback, null, isPrintOffLine);
            return;
        }

        // Imprimir sin validar internet. Si la cantidad de impresiones aún no supera la cantidad de copias.
        if (receivableHeader.getPrinted() == 0 || receivableHeader.getPrinted() < settingsController.getUnauthorized_print_copies()) {
            ReceiptIncomePrint.printReceivableIncome(receivableHeader, callback, null, isPrintOffLine);
            return;
        }

        // Re-imprimir solo con un permiso de reimpresión. Si la cantidad de impresiones ya alcanza la cantidad de copias.
        CreateDialog.YesNo(this, "Recibo impreso",
                "Este recibo de ingreso ya ha sido impreso, desea verificar si existe un permiso?",
                () -> Connectivity.isNetworkAvailable(getActivity(), true,
                    () -> ReprintPermissionApi.CheckPermission(getActivity(), "RI", receivableHeader.getReceiptIncomeReference(),
                            () -> ReceiptIncomePrint.printReceivableIncome(receivableHeader, null,
                                    () -> getActivity().runOnUiThread(
                                            () -> Connectivity.isNetworkAvailable(getActivity(), true,
                                                    () -> ReprintPermissionApi.CancelPermission(getActivity(), "RI", receivableHeader.getReceiptIncomeReference(), callback, null))), isPrintOffLine),
                            () -> CreateDialog.MessageAlert(getActivity(), "Permiso denegado", "No se encontraron permisos de reimpresión para \u00E9sta transacci\u00F3n."))), R.mipmap.ic_print);
    }
}
