/*
 * Lists saved returns, showing today's on each resume, with menu filters for all returns, a single
 * date or a from-to range. Other menu items open the return in progress, a calculator or sync, and
 * each row's context menu prints or shares that return. When the print-on-completion setting is 1
 * and the intent carries a positive "print" id, resume prints that return once per instance.
 * Printing follows the reprint control: once the printed count reaches the allowed unauthorized
 * copies, an online permission must be found before printing, and that permission is cancelled
 * afterwards. Each print that reaches the close step raises the printed counter and restarts this
 * list.
 */
package com.pelranix.sdmv2.updates.returns_new;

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
import com.pelranix.sdmv2.repositories.print.ReturnsPrint;
import com.pelranix.sdmv2.repositories.share.ShareReturnNewRepository;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.print.ReprintPermissionApi;
import com.pelranix.sdmv2.updates.returns.ReturnsListActivity;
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

public class ReturnsNewListActivity extends SDMActivity {
    //Views
    ListView listViewReturns;
    TextView textViewReturnsQty;
    //Objects
    Activity activity;
    ReturnNewHeader returnHeader;
    /**
     * Set by the first range picker before the second one is shown, so it is ready when toDate
     * triggers the query.
     */
    String fromDate;
    String toDate;
    /**
     * Stays true for the life of this instance, so later resumes with the same intent do not print
     * the return again.
     */
    boolean printTransactionCompleted;
    ReturnNewListAdapter returnListAdapter;
    ReturnNewModel returnModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_returns_list);

        // Add back button action
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        //Find views
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());
        listViewReturns        = findViewById(R.id.listViewReturns);
        textViewReturnsQty     = findViewById(R.id.textViewReturnsQty);
        FloatingActionButton fabAddNew = findViewById(R.id.fabAddNew);

        fabAddNew.setOnClickListener(view ->{
            // Extras are passed as parallel arrays of names and values, here key transactionToDo
            // mapped to the old returns list class name.
            String[] extNm = { "transactionToDo"};
            String[] extVl = { ReturnsListActivity.class.getName()};
            ArrayList<String[]> extras = new ArrayList<>();
            extras.add(extNm);
            extras.add(extVl);
            new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large, extras);
        });

        //Register context menu
        registerForContextMenu(listViewReturns);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActivity(this);
        returnModel = new ReturnNewModel(getActivity());
        // Every resume resets the list to today's returns, dropping any filter chosen before.
        showTodayReturns();
        if (settingsController.getPrint_transaction_completed() == 1) {
            Bundle extras = getIntent().getExtras();
            int return_id = 0;
            if (extras != null)
                if (extras.containsKey("print"))
                    return_id = Integer.parseInt(extras.getString("print", "0").trim());
            if (return_id > 0)
                if (!printTransactionCompleted) {
                    this.printTransactionCompleted = true;
                    printReturn(returnModel.get(return_id), false);
                }
        }
    }

    private void closeWindow() {
        new ADGCloseAndStartActivity(this, false, DashboardActivity.class, R.string.app_name_large);
    }

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list_returns, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Disables the item at index 0 of the inflated menu when the customers module is not
        // shown.
        if (!Repository.showModule(Modules.getCustomers_module_code()))
            menu.getItem(0).setEnabled(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //Menu
            case R.id.item_list_return_in_process:
                goToReturnInProcess();
                return true;
            case R.id.show_all_returns:
                showAllReturns();
                return true;
            case R.id.show_returns_by_date:
                showReturnsByDate();
                return true;
            case R.id.only_today_returns:
                showTodayReturns();
                return true;
            case R.id.show_from_date_to_date:
                showFromDateToDate();
                return true;
            case R.id.item_calculator:
                new ADGCalculator(getActivity());
                return true;
            case R.id.item_sync:
                sync();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sync() {
        // A setting of 0 opens the full synchronization form; any other value asks for
        // confirmation and opens instant sync.
        if (settingsController.getInstant_sync() == 0)
            new ADGCloseAndStartActivity(getActivity(), false, SynchronizationForm.class, R.string.app_name_large);
        else {
            CreateDialog.YesNo(getActivity(), "Sincronizar", "¿Desea sincronizar los datos?", () -> new ADGCloseAndStartActivity(getActivity(), false, InstantSyncActivity.class, R.string.app_name_large),
                    R.drawable.ic_cloud_sync);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ReturnNewHeader getReturnHeader() {
        return returnHeader;
    }

    public void setReturnHeader(ReturnNewHeader returnHeader) {
        this.returnHeader = returnHeader;
    }

    //Context Menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.context_menu_returns, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position is the long-pressed row, so the header acted on matches the row the user
        // held.
        ReturnNewHeader returnHeader = (ReturnNewHeader) listViewReturns.getItemAtPosition(info.position);
        switch (item.getItemId()) {
            case R.id.item_print: {
                printReturn(returnHeader, true);
                return true;
            }
            case R.id.item_view_share: {
                ShareReturnNewRepository.Share(returnHeader);
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    //Methods
    private void goToReturnInProcess() {
        // Only opens the summary when a temporary header exists; otherwise a warning toast is
        // shown.
        setReturnHeader(returnModel.getTemp());
        if (getReturnHeader() != null)
            new ADGCloseAndStartActivity(getActivity(), false, ReturnSummaryActivity.class, R.string.app_name_large);
        else
            FancyToast.makeText(getActivity(), getActivity().getString(R.string.toast_not_return_in_process), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
    }

    private void showAllReturns() {
        setList(returnModel.get());
    }

    private void showReturnsByDate() {
        // Picker months start at 0, so 1 is added and both parts are zero-padded: month index 0
        // with day 7 gives "-01-07".
        DatePickerDialog.OnDateSetListener listener = (datePicker, year, month, dayOfMonth) ->
                setList(returnModel.get(year + "-" +
                        String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" +
                        String.format(Locale.getDefault(), "%02d", dayOfMonth)));
        // The picker opens on the current date; 1 is subtracted from the month to match the
        // picker's 0-based months.
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                activity,
                listener,
                Integer.parseInt(DateTime.getYear()),
                Integer.parseInt(DateTime.getMonth()) - 1,
                Integer.parseInt(DateTime.getDay()));
        datePickerDialog.show();
    }

    public void showFromDateToDate() {
        // The range is picked in two dialogs: "from" first, whose listener opens "to"; cancelling
        // either leaves the list as it was.
        DatePickerDialog.OnDateSetListener toDateListener = (datePicker, year, month, dayOfMonth) -> {
            toDate = (year + "-" +
                    String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" +
                    String.format(Locale.getDefault(), "%02d", (dayOfMonth)));
            setList(returnModel.get(fromDate, toDate));
        };
        DatePickerDialog datePickerToDate = new DatePickerDialog(activity, toDateListener,
                Integer.parseInt(DateTime.getYear()),
                Integer.parseInt(DateTime.getMonth()) - 1,
                Integer.parseInt(DateTime.getDay()));
        datePickerToDate.setTitle("Hasta fecha");

        DatePickerDialog.OnDateSetListener fromDateListener = (datePicker, year, month, dayOfMonth) -> {
            fromDate = (year + "-" +
                    String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" +
                    String.format(Locale.getDefault(), "%02d", (dayOfMonth)));
            datePickerToDate.show();
        };

        DatePickerDialog datePickerFromDate = new DatePickerDialog(activity, fromDateListener,
                Integer.parseInt(DateTime.getYear()),
                Integer.parseInt(DateTime.getMonth()) - 1,
                Integer.parseInt(DateTime.getDay()));
        datePickerFromDate.setTitle("Desde fecha");
        datePickerFromDate.show();
    }

    private void showTodayReturns() {
        setList(returnModel.get(DateTime.getDate()));
    }

    private void setList(ArrayList<ReturnNewHeader> returns) {
        // A null or empty result clears an existing adapter and shows 0; on the first load with no
        // adapter yet, the list and count stay as laid out.
        if (returns != null && !returns.isEmpty()) {
            returnListAdapter = new ReturnNewListAdapter(getActivity(), returns, deviceSetting);
            listViewReturns.setAdapter(returnListAdapter);
            textViewReturnsQty.setText(String.valueOf(returns.size()));
        } else if (returnListAdapter != null) {
            returnListAdapter.clear();
            returnListAdapter.notifyDataSetChanged();
            textViewReturnsQty.setText("0");
        }
    }

    private void printReturn(ReturnNewHeader returnNewHeader, boolean askCopies){
        // Raises the stored printed count by one and restarts this list, so the row shows the new
        // count.
        Runnable close = () -> {
            returnModel.setPrinted(returnNewHeader, returnNewHeader.getPrinted() + 1);
            new ADGCloseAndStartActivity(getActivity(), false, ReturnsNewListActivity.class, R.string.app_name_large);
        };
        if (returnNewHeader != null) {
            // A control setting of 0 prints freely; otherwise a permission is needed only when the
            // return was printed before and its count has reached the limit, e.g. limit 1 and
            // count 1, while a count of 0 always prints directly.
            if (settingsController.getControl_reprint() == 0)
                ReturnsPrint.printReturn(returnNewHeader, close, null, askCopies);
            else if (returnNewHeader.getPrinted() != 0 && returnNewHeader.getPrinted() >= settingsController.getUnauthorized_print_copies())
                CreateDialog.YesNo(getActivity(), "Devolución impresa", "Esta devolución ya ha sido impresa, desea verificar si existe un permiso?",
                        () -> Connectivity.isNetworkAvailable(getActivity(), true,
                                () -> ReprintPermissionApi.CheckPermission(getActivity(), "DV", returnNewHeader.getReturn_id_reference(),
                                        () -> ReturnsPrint.printReturn(returnNewHeader, null, () -> getActivity().runOnUiThread(() ->
                                                        Connectivity.isNetworkAvailable(getActivity(), true,
                                                                () -> ReprintPermissionApi.CancelPermission(getActivity(), "DV", returnNewHeader.getReturn_id_reference(), close, null))), askCopies),
                                        () -> CreateDialog.MessageAlert(getActivity(), "Permiso denegado", "No se encontraron permisos de reimpresión para ésta transacción."))),
                        R.mipmap.ic_print);
            else
                ReturnsPrint.printReturn(returnNewHeader, close, null, askCopies);
        }
    }
}
