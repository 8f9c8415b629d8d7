/*
 * Shows the advance receipts for one date, every date, a chosen date or a date range, and opens
 * sharing, printing, syncing or a new receipt from the toolbar, the list's long-press menu or the
 * add button. Each onResume rebuilds the model from the current activity, resets the list to
 * today's receipts and may auto-print the receipt whose id arrived in the "print" extra. Every
 * list refresh goes through setList, which either installs a fresh adapter or empties the current
 * one. Printing checks the reprint settings first and may ask the server for a reprint permission
 * before printing again.
 */
package com.pelranix.sdmv2.updates.advance_receipt;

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
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.print.AdvanceReceiptPrint;
import com.pelranix.sdmv2.repositories.share.ShareAdvanceReceiptRepository;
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
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Locale;

public class AdvanceReceiptListActivity extends SDMActivity {

    /**
     * Assigned in onResume; getActivity() returns this field, so any call that runs before the
     * first onResume gets null.
     */
    Activity activity;
    ListView listViewAdvanceReceipts;
    TextView textViewQty;
    AdvanceReceiptListAdapter advanceReceiptListAdapter;
    AdvanceReceiptModel advanceReceiptModel;
    /**
     * Dates built by the pickers as year-MM-dd strings; fromDate is always set by the first range
     * dialog before the second dialog opens.
     */
    String fromDate, toDate;
    /**
     * Stays true for the life of this instance, so the auto-print in onResume runs once even
     * though onResume runs again each time the activity returns to the foreground.
     */
    boolean printTransactionCompleted;

    /**
     * Back presses go to closeWindow instead of the default back behaviour.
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

        setContentView(R.layout.activity_advance_receipt_list);

        this.getOnBackPressedDispatcher().addCallback(this, this.onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(view -> closeWindow());

        listViewAdvanceReceipts = findViewById(R.id.listViewAdvanceReceipts);
        textViewQty = findViewById(R.id.textViewQty);

        FloatingActionButton fabAddNew = findViewById(R.id.fabAddNew);
        fabAddNew.setOnClickListener(view -> {
            // Extras are passed as two parallel arrays, keys first and values second, matched by
            // index; here the current activity's class name goes under "transactionToDo".
            String[] inputValuesKeys = {"transactionToDo"};
            String[] inputValues = {getActivity().getClass().getName()};
            ArrayList<String[]> valuesArray = new ArrayList<>();
            valuesArray.add(inputValuesKeys);
            valuesArray.add(inputValues);
            // Only the constructor call matters; the variable is never read.
            ADGCloseAndStartActivity changeActivity = new ADGCloseAndStartActivity(getActivity(), false, CustomersList.class, R.string.app_name_large, valuesArray);
        });

        // Lets a long press on a row open the menu built in onCreateContextMenu, which
        // onContextItemSelected then handles.
        registerForContextMenu(listViewAdvanceReceipts);

    }

    @Override
    protected void onResume() {
        super.onResume();
        setActivity(this);

        // Built again on each resume from the activity just stored by setActivity, so it must
        // follow that call.
        advanceReceiptModel = new AdvanceReceiptModel(getActivity());

        // Every resume resets the list to today's receipts, so a filter chosen earlier is lost.
        showToday();

        if (settingsController.getPrint_transaction_completed()==1) {

            // The "print" extra is a numeric string: " 12 " trims to 12 and triggers a print,
            // while a missing key leaves 0 and nothing is printed; a non-numeric value makes
            // parseInt throw.
            Bundle inputValues = getIntent().getExtras();
            int advanceReceiptId = 0;
            if (inputValues != null && inputValues.containsKey("print")) {
                advanceReceiptId = Integer.parseInt(inputValues.getString("print", "0").trim());
            }
            if (advanceReceiptId > 0 && !printTransactionCompleted) {
                printTransactionCompleted = true;
                // The receipt is loaded again by id, and fromList is false because the print was
                // not started from the list.
                printAdvanceReceipt(advanceReceiptModel.get(advanceReceiptId), false);
            }
        }
    }

    private void closeWindow() {
        ADGCloseAndStartActivity close = new ADGCloseAndStartActivity(getActivity(), false, DashboardActivity.class, R.string.app_name_large);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_advance_receipts, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Menu items for modules that are not enabled are hidden each time the menu is prepared.
        if (!Repository.showModule(Modules.getAdvance_receipts_module_code())) {
            MenuItem pageItem = menu.findItem(R.id.item_list_advance_receipt_in_process);
            pageItem.setVisible(false);
        }

        if (!Repository.showModule(Modules.getSync_module_code())) {
            MenuItem item = menu.findItem(R.id.item_sync);
            item.setVisible(false);
        }

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.show_all:
                showAll();
                return true;
            case R.id.show_only_today:
                showToday();
                return true;
            case R.id.show_by_date:
                showByDate();
                return true;
            case R.id.show_from_date_to_date:
                showFromDateToDate();
                return true;
            case R.id.item_calculator:
                // Only the constructor call matters; the variable is never read.
                ADGCalculator calculator = new ADGCalculator(this);
                return true;
            case R.id.item_list_advance_receipt_in_process:
                goToReceiptInProcess();
                return true;
            case R.id.item_sync:
                sync();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void sync() {

        // With instant sync off (0) the sync form opens directly; any other value asks for
        // confirmation and then opens InstantSyncActivity.
        if (settingsController.getInstant_sync()==0) {
            new ADGCloseAndStartActivity(getActivity(), false, SynchronizationForm.class, R.string.app_name_large);
        } else {
            CreateDialog.YesNo(getActivity(), "Sincronizar", "¿Desea sincronizar los datos?", () ->
                    new ADGCloseAndStartActivity(getActivity(), false, InstantSyncActivity.class, R.string.app_name_large), R.drawable.ic_cloud_sync);
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.context_menu_advance_receipts, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // info.position is the index of the row that was long-pressed, and the adapter item at
        // that index is an AdvanceReceipt.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        AdvanceReceipt advanceReceipt = (AdvanceReceipt) listViewAdvanceReceipts.getItemAtPosition(info.position);

        switch (item.getItemId()) {
            case R.id.item_view_share:
                ShareAdvanceReceiptRepository.Share(advanceReceipt);
                return true;
            case R.id.item_print:
                printAdvanceReceipt(advanceReceipt, true);
                return true;
        }
        // Items other than share and print fall through to the superclass.
        return super.onContextItemSelected(item);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void goToReceiptInProcess() {
        // A non-null temporary record from the model opens AdvanceReceiptActivity; null shows a
        // warning toast instead.
        if (advanceReceiptModel.getTemp() != null) {
            new ADGCloseAndStartActivity(getActivity(), false, AdvanceReceiptActivity.class, R.string.app_name_large);
        } else {
            FancyToast.makeText(getActivity(), getActivity().getString(R.string.toast_not_advance_receipt_in_process), FancyToast.LENGTH_LONG, FancyToast.WARNING,false).show();
        }
    }

    private void showAll() {
        setList(advanceReceiptModel.get());
    }

    private void showByDate() {

        final DatePickerDialog showByDate = new DatePickerDialog(getActivity(),
                (datePicker, year, month, dayOfMonth) -> {
                    // DatePicker months are zero-based, so one is added, and month and day are
                    // padded to two digits; month 2 and day 5 give "<year>-03-05". For the same
                    // reason the picker starts at DateTime.getMonth() minus one.
                    String date = year + "-" + String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
                    setList(advanceReceiptModel.get(date));
                }
                , Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));
        showByDate.show();
    }

    public void showFromDateToDate() {

        // The "to" dialog is created first so the "from" dialog's callback can open it. The chain
        // is "from" pick, then store fromDate, then show "to", then store toDate and query the
        // range. Cancelling either dialog leaves the list as it was.
        final DatePickerDialog toDate = new DatePickerDialog(getActivity(),
                (datePicker, year, month, dayOfMonth) -> {
                    this.toDate = year + "-" + String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
                    setList(advanceReceiptModel.get(this.fromDate, this.toDate));
                }
                , Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));
        toDate.setTitle("Hasta fecha");

        final DatePickerDialog fromDate = new DatePickerDialog(getActivity(),
                (datePicker, year, month, dayOfMonth) -> {
                    this.fromDate = year + "-" + String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
                    toDate.show();
                }
                , Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));
        fromDate.setTitle("Desde fecha");
        fromDate.show();
    }

    private void showToday() {
        // Same query as showByDate, using the current date from DateTime.
        setList(advanceReceiptModel.get(DateTime.getDate()));
    }

    private void setList(ArrayList<AdvanceReceipt> advanceReceipts) {
        // A non-empty result gets a new adapter and its count. A null or empty result clears the
        // existing adapter and sets the count to 0. If no adapter exists yet, both the list and
        // the count are left untouched.
        if (advanceReceipts != null && !advanceReceipts.isEmpty()) {
            advanceReceiptListAdapter = new AdvanceReceiptListAdapter(getActivity(), advanceReceipts, deviceSetting);
            listViewAdvanceReceipts.setAdapter(advanceReceiptListAdapter);
            textViewQty.setText(String.valueOf(advanceReceipts.size()));
        } else if (advanceReceiptListAdapter != null) {
            // clear() empties the list object held by the adapter, which is the list that setList
            // passed to it earlier.
            advanceReceiptListAdapter.clear();
            advanceReceiptListAdapter.notifyDataSetChanged();
            textViewQty.setText("0");
        }
    }

    private void editAdvanceReceipt(AdvanceReceipt advanceReceipt) {

        if (advanceReceipt != null) {
            // Only receipts with status 0, which the adapter shows with the not-synced icon, can
            // be edited; any other status shows an alert.
            if (advanceReceipt.getStatus() == 0) {
                // The receipt is marked as being edited with its own id and stored as the
                // temporary record before AdvanceReceiptActivity opens.
                advanceReceipt.setEditing(advanceReceipt.getAdvance_receipt_id());
                advanceReceiptModel.insertTemp(advanceReceipt);
                new ADGCloseAndStartActivity(getActivity(), false, AdvanceReceiptActivity.class, R.string.app_name_large);
            } else {
                CreateDialog.MessageAlert(getActivity(), "Pago sincronizado", "Este pago ya ha sido sincronizado.");
            }
        }

    }

    private void deleteAdvanceReceipt(AdvanceReceipt advanceReceipt) {

        if (advanceReceipt != null) {
            if (advanceReceipt.getStatus() == 0) {
                // The delete runs only after the user confirms, and the list then reloads today's
                // receipts.
                CreateDialog.YesNo(getActivity(), "Eliminar pago adelantado", "¿Desea eliminar el recibo de adelanto?", () -> {
                    advanceReceiptModel.delete(advanceReceipt.getAdvance_receipt_id());
                    showToday();
                });
            } else {
                CreateDialog.MessageAlert(getActivity(), "Pago adelantado sincronizado", "Este pago ya ha sido sincronizado.");
            }
        }

    }

    private void printAdvanceReceipt(AdvanceReceipt advanceReceipt, boolean fromList) {

        Runnable PRINT_SUCCESS = () -> {
            // After a successful print the printed count goes up by one, and the current activity
            // class is started again so the list reloads.
            advanceReceiptModel.setPrinted(advanceReceipt, advanceReceipt.getPrinted() + 1);
            new ADGCloseAndStartActivity(getActivity(), false, getActivity().getClass(), R.string.app_name_large);
        };

        // Runs on the UI thread. After a network check, it cancels the permission using the
        // receipt's reference id and passes PRINT_SUCCESS as the callback.
        Runnable PRINT_ERROR = () -> getActivity().runOnUiThread(() -> Connectivity.isNetworkAvailable(getActivity(), true, () -> ReprintPermissionApi.CancelPermission(getActivity(), "RA", advanceReceipt.getAdvance_receipt_id_reference(), PRINT_SUCCESS, null)));

        if (advanceReceipt != null) {

            // With reprint control off (0), the receipt prints with no count checks.
            if (settingsController.getControl_reprint() == 0) {
                AdvanceReceiptPrint.printAdvanceReceipt(advanceReceipt, PRINT_SUCCESS, null, fromList);
            } else {
                // A receipt needs a permission once printed is nonzero and at least the allowed
                // unauthorized copies: with a limit of 1, printed 1 asks, printed 0 prints
                // directly. With a limit of 0, printed 0 still prints because of the nonzero
                // check. On the permission path the print call gets no success callback and gets
                // PRINT_ERROR as its error callback.
                if (advanceReceipt.getPrinted() != 0 && advanceReceipt.getPrinted() >= settingsController.getUnauthorized_print_copies()) {
                    CreateDialog.YesNo(getActivity(), "Recibo impreso", "Este recibo de adelanto ya ha sido impreso, desea verificar si existe un permiso?", () -> Connectivity.isNetworkAvailable(getActivity(), true, () -> ReprintPermissionApi.CheckPermission(getActivity(), "RA", advanceReceipt.getAdvance_receipt_id_reference(), () -> AdvanceReceiptPrint.printAdvanceReceipt(advanceReceipt, null, PRINT_ERROR, fromList), () -> CreateDialog.MessageAlert(getActivity(), "Permiso denegado", "No se encontraron permisos de reimpresión para ésta transacción."))), R.mipmap.ic_print);
                } else {
                    AdvanceReceiptPrint.printAdvanceReceipt(advanceReceipt, PRINT_SUCCESS, null, fromList);
                }
            }
        }
    }

}
