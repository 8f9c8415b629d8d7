/*
 * Lists saved bank deposits under a date filter and leads from them to the other deposit screens.
 * onResume stores the activity reference, builds a fresh BankDepositModel and shows today's
 * deposits. The options menu switches between today, all, one picked date or a picked range, and
 * each choice ends in setList, which replaces or empties the shown rows. The menu also offers sync
 * when that module is enabled. A long press opens a context menu that fetches the pressed deposit
 * and shows its money breakdown, prints it, opens its detail screen or previews its voucher.
 */
package com.pelranix.sdmv2.updates.bank_deposit;

import android.app.Activity;
import android.app.AlertDialog;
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
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.print.BankDepositPrint;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.sync.InstantSyncActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Locale;

public class BankDepositListActivity extends SDMActivity {
    /**
     * Enabled from creation, so a system back press returns to the dashboard through closeWindow.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    /**
     * Null until onResume calls setActivity; the button, menu and dialog handlers rely on it being
     * set by then.
     */
    Activity activity;
    View activity_layout;
    FloatingActionButton fabAddBankDeposit;

    TextView textViewBankDepositsQty;
    ListView listViewBankDeposits;

    BankDepositModel bankDepositModel;
    BankDeposit bankDeposit;
    /**
     * Kept between queries so that an empty result can clear the rows already shown.
     */
    BankDepositsListAdapter bankDepositsListAdapter;

    ReceivablesHeaderModel receivablesHeaderModel;

    /**
     * Shared by the two pickers of showFromDateToDate: the first picker writes fromDate, and the
     * second writes toDate before the range query runs.
     */
    String toDate;
    String fromDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_deposit_list);

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        activity_layout = findViewById(R.id.activity_layout);
        listViewBankDeposits = findViewById(R.id.listViewBankDeposits);
        textViewBankDepositsQty = findViewById(R.id.textViewBankDepositsQty);
        fabAddBankDeposit = findViewById(R.id.fabAddBankDeposit);

        // Opens the new-deposit screen through ADGCloseAndStartActivity.
        fabAddBankDeposit.setOnClickListener(view -> new ADGCloseAndStartActivity(getActivity(), false, BankDepositNewActivity.class, R.string.app_name_large));

        registerForContextMenu(listViewBankDeposits);

        //Instances
        receivablesHeaderModel = new ReceivablesHeaderModel(this, deviceSetting);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the model is built, since the model and every dialog take getActivity as
        // their context.
        setActivity(this);

        //Instances
        bankDepositModel = new BankDepositModel(getActivity(), deviceSetting);

        // Every resume resets the filter to today's deposits, dropping any filter picked before
        // leaving the screen.
        showOnlyToday();
    }

    private void closeWindow() {
        new ADGCloseAndStartActivity(getActivity(), false, DashboardActivity.class, R.string.app_name_large);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_bank_deposits, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        //Verify if the sync module is available
        if(!Repository.showModule(Modules.getSync_module_code())){
            menu.findItem(R.id.item_sync).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_sync:
                sync();
                return true;
            case R.id.only_today:
                showOnlyToday();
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
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void sync() {
        // An instant_sync value of 0 opens the full synchronization form directly; any other value
        // asks for confirmation first and then opens the instant sync screen.
        if(settingsController.getInstant_sync() == 0){
            //Instant sync is false
            new ADGCloseAndStartActivity(getActivity(), false, SynchronizationForm.class, R.string.app_name_large);
        } else {
            //Instant sync is true
            CreateDialog.YesNo(getActivity(), "Sincronizar", "¿Desea sincronizar los datos?", () -> {
                //Sync
                new ADGCloseAndStartActivity(getActivity(), false, InstantSyncActivity.class, R.string.app_name_large);
            }, R.drawable.ic_cloud_sync);
        }
    }


    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void showAll() {
        setList(bankDepositModel.get());
    }

    private void showByDate() {
        // Create the DatePicker
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, dayOfMonth) -> {
            // Show the deposits of the chosen date
            setList(bankDepositModel.get(year + "-" + String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth)));
        }, Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));

        datePickerDialog.show();
    }

    /**
     * Chains two pickers. The start picker is shown first; its callback stores fromDate and then
     * shows the end picker, whose callback stores toDate and runs the range query. Cancelling
     * either picker leaves the list unchanged.
     */
    public void showFromDateToDate() {
        //End date picker, shown after the start date is chosen
        DatePickerDialog toDatePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, dayOfMonth) -> {
            this.toDate = year + "-" + String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
            // Uses the fromDate that the start picker stored in the same run.
            setList(bankDepositModel.get(fromDate, toDate));
        }, Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));
        toDatePickerDialog.setTitle("Hasta fecha");

        //Start date picker, shown first
        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, dayOfMonth) -> {
            this.fromDate = year + "-" + String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
            toDatePickerDialog.show();
        }, Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));
        fromDatePickerDialog.setTitle("Desde fecha");
        fromDatePickerDialog.show();
    }

    private void showOnlyToday() {
        setList(bankDepositModel.get(DateTime.getDate()));
    }

    /**
     * A non-empty result gets a new adapter and its size as the count. A null or empty result
     * clears the existing adapter and sets the count to 0; before any adapter exists, the list and
     * count are left as they are.
     */
    private void setList(ArrayList<BankDeposit> bankDeposits) {
        if (bankDeposits != null && !bankDeposits.isEmpty()) {
            bankDepositsListAdapter = new BankDepositsListAdapter(getActivity(), bankDeposits);
            listViewBankDeposits.setAdapter(bankDepositsListAdapter);
            textViewBankDepositsQty.setText(String.valueOf(bankDeposits.size()));
        } else {
            //No records found on the database
            if (bankDepositsListAdapter != null) {
                // clear empties the adapter's list, and notifyDataSetChanged redraws the now-empty
                // view.
                bankDepositsListAdapter.clear();
                bankDepositsListAdapter.notifyDataSetChanged();
                textViewBankDepositsQty.setText("0");
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Built anew on every long press on the deposits list.
        menu.setHeaderTitle("Opciones para el depósito");
        getMenuInflater().inflate(R.menu.context_menu_bank_deposits, menu);
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Looks up the long-pressed row by its position and keeps it in the bankDeposit field
        // before dispatching on the chosen item.
        bankDeposit = (BankDeposit) listViewBankDeposits.getItemAtPosition(info.position);

        switch (item.getItemId()) {
            case R.id.item_money_counter:
                showMoneyCounter(bankDeposit);
                return true;
            case R.id.item_print:
                print(bankDeposit);
                return true;
            case R.id.item_show:
                goToBankDeposit(bankDeposit);
                return true;
            case R.id.item_show_voucher:
                showVoucher(bankDeposit);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void goToBankDeposit(BankDeposit bankDeposit) {
        if (bankDeposit != null) {
            // The launcher takes extras as two parallel arrays, keys then values; the detail
            // screen reads this key with getString and parses it back to an int.
            String[] keys = {BankDepositModel.getKeyBankDepositId()};
            String[] values = {String.valueOf(bankDeposit.getBank_deposit_id())};
            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keys);
            putExtras.add(values);

            new ADGCloseAndStartActivity(getActivity(), false, BankDepositActivity.class, R.string.app_name_large, putExtras);
        }
    }

    private void showMoneyCounter(BankDeposit bankDeposit) {
        if(bankDeposit != null) {
            // When there are no breakdown rows, the dialog is not shown at all.
            if (!bankDeposit.getMoneyCounters().isEmpty()) {
                // Show the money counters of the deposit
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                builderSingle.setTitle("Desglose");
                final BankDepositMoneyCounterAdapter bankDepositMoneyCounterAdapter = new BankDepositMoneyCounterAdapter(getActivity(), bankDeposit.getMoneyCounters());
                // The empty listener makes the rows display-only; picking one only closes the
                // dialog.
                builderSingle.setAdapter(bankDepositMoneyCounterAdapter, (dialog, which) -> {
                });
                builderSingle.show();
            }
        }
    }

    private void showVoucher(BankDeposit bankDeposit) {
        // Passes the deposit's voucher bytes to the preview dialog.
        CreateDialog.previewImage(getActivity(), bankDeposit.getVoucher());
    }

    private void print(BankDeposit bankDeposit) {
        if(bankDeposit != null){
            // Sends the deposit to BankDepositPrint; a null row from the context menu prints
            // nothing.
            BankDepositPrint.printDeposit(bankDeposit, true);
        }
    }

}
