/*
 * Lists return headers for a chosen date range and lets the user print, share or start returns
 * from the list. onResume rebuilds the ReturnModel and shows today's returns, and it may print one
 * return when the launching intent carries a "print" extra. The options menu switches between date
 * filters, each of which reloads the list through setList, and it also opens the calculator, the
 * return in process or synchronization. The context menu on a list row prints or shares that row's
 * ReturnHeader. Navigation leaves to the dashboard through closeWindow.
 */
package com.pelranix.sdmv2.updates.returns;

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
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.share.ShareReturnRepository;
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

public class ReturnsListActivity extends SDMActivity {

    /**
     * Set to this activity in onResume, so getActivity() returns null until the first resume.
     */
    Activity activity;
    ListView listViewReturns;
    ReturnListAdapter returnListAdapter;
    TextView textViewReturnsQty;
    ReturnModel returnModel;
    ReturnHeader returnHeader;
    /**
     * fromDate is filled by the first picker in showFromDateToDate and read by the second picker's
     * callback. Both use the yyyy-MM-dd form built there.
     */
    String fromDate, toDate;
    /**
     * Guards the print request from the launching intent so it runs at most once per instance,
     * even though onResume runs again after each return to this screen.
     */
    boolean printTransactionCompleted;

    /**
     * Sends the system back action to the dashboard instead of the default finish.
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
        setContentView(R.layout.activity_returns_list);

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        listViewReturns = findViewById(R.id.listViewReturns);
        textViewReturnsQty = findViewById(R.id.textViewReturnsQty);

        FloatingActionButton fabAddNew = findViewById(R.id.fabAddNew);
        // Passes the extras as two parallel arrays, keys then values, and tags the request with
        // this class's name under "transactionToDo".
        fabAddNew.setOnClickListener(view -> {
            String[] keys = {"transactionToDo"};
            String[] values = {ReturnsListActivity.class.getName()};
            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keys);
            putExtras.add(values);
            new ADGCloseAndStartActivity(ReturnsListActivity.this, false, CustomersList.class, R.string.app_name_large, putExtras);
        });

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listViewReturns);
    }

    @Override
    protected void onResume() {
        super.onResume();

        setActivity(this);
        // A new model is built on each resume, so the list reflects rows changed while the screen
        // was away. Each resume resets the view to today's returns.
        returnModel = new ReturnModel(getActivity());
        showTodayReturns();

        if (settingsController.getPrint_transaction_completed() == 1) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("print")) {
                // Integer.parseInt throws on a non-numeric extra. For example, "12 " trims to 12
                // and loads the return with id 12, while "0" prints nothing.
                int value = Integer.parseInt(bundle.getString("print", "0").trim());
                if (value > 0 && !printTransactionCompleted) {
                    printTransactionCompleted = true;
                    printReturn(returnModel.get(value), false);
                }
            }
        }
    }

    private void closeWindow() {
        new ADGCloseAndStartActivity(this, false, DashboardActivity.class, R.string.app_name_large);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_returns, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the in-process and sync items when Repository.showModule reports their module as
        // not enabled.
        if (!Repository.showModule(Modules.getReturns_module_code())) {
            menu.findItem(R.id.item_list_return_in_process).setVisible(false);
        }
        if (!Repository.showModule(Modules.getSync_module_code())) {
            menu.findItem(R.id.item_sync).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_calculator -> {
                new ADGCalculator(this);
                return true;
            }
            case R.id.item_list_return_in_process -> {
                goToReturnInProcess();
                return true;
            }
            case R.id.item_sync -> {
                // With instant sync off (0), the synchronization form opens directly. Any other
                // value asks for confirmation before opening the instant sync screen.
                if (settingsController.getInstant_sync() == 0) {
                    new ADGCloseAndStartActivity(getActivity(), false, SynchronizationForm.class, R.string.app_name_large);
                } else {
                    CreateDialog.YesNo(getActivity(), "Sincronizar", "¿Desea sincronizar los datos?",
                            () -> new ADGCloseAndStartActivity(getActivity(), false, InstantSyncActivity.class, R.string.app_name_large)
                            , R.drawable.ic_cloud_sync);
                }
                return true;
            }
            case R.id.only_today_returns -> {
                showTodayReturns();
                return true;
            }
            case R.id.show_all_returns -> {
                showAllReturns();
                return true;
            }
            case R.id.show_from_date_to_date -> {
                showFromDateToDate();
                return true;
            }
            case R.id.show_returns_by_date -> {
                showReturnsByDate();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ReturnHeader getReturnHeader() {
        return returnHeader;
    }

    public void setReturnHeader(ReturnHeader returnHeader) {
        this.returnHeader = returnHeader;
    }

    private void goToReturnInProcess() {
        // Stores the temporary header in the field. A null header means no return is in progress,
        // so a warning toast is shown instead of opening ReturnActivity.
        setReturnHeader(returnModel.getHeaderTemp());
        if (getReturnHeader() != null) {
            new ADGCloseAndStartActivity(getActivity(), false, ReturnActivity.class, R.string.app_name_large);
        } else {
            FancyToast.makeText(getActivity(), getActivity().getString(R.string.toast_not_return_in_process), Toast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
    }

    private void showAllReturns() {
        setList(returnModel.get());
    }

    private void showReturnsByDate() {
        // DatePickerDialog months are zero-based, so 1 is added when formatting and subtracted
        // from DateTime.getMonth() for the start date. Month index 2 and day 5 become "-03-05"
        // after the year.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (datePicker, year, month, dayOfMonth) ->
                setList(returnModel.get(year + "-" + String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth))),
                Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));
        datePickerDialog.show();
    }

    public void showFromDateToDate() {
        // The "to" picker is built first but shown last. It queries the range using the fromDate
        // already stored by the "from" picker.
        DatePickerDialog toDatePickerDialog = new DatePickerDialog(activity, (datePicker, year, month, dayOfMonth) -> {
            toDate = year + "-" + String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
            setList(returnModel.get(fromDate, toDate));
        }, Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));
        toDatePickerDialog.setTitle("Hasta fecha");

        // Shown first. Its callback saves fromDate and only then opens the "to" picker, so
        // dismissing this dialog cancels the whole range query.
        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(activity, (datePicker, year, month, dayOfMonth) -> {
            fromDate = year + "-" + String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
            toDatePickerDialog.show();
        }, Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));
        fromDatePickerDialog.setTitle("Desde fecha");
        fromDatePickerDialog.show();
    }

    private void showTodayReturns() {
        setList(returnModel.get(DateTime.getDate()));
    }

    private void setList(ArrayList<ReturnHeader> returnHeaders) {
        // A null or empty result clears the current adapter and sets the count to 0. If no adapter
        // exists yet, the list and the count label are left as they are.
        if (returnHeaders != null && !returnHeaders.isEmpty()) {
            // A fresh adapter is built for each non-empty result instead of updating the old one.
            returnListAdapter = new ReturnListAdapter(getActivity(), returnHeaders, deviceSetting);
            listViewReturns.setAdapter(returnListAdapter);
            textViewReturnsQty.setText(String.valueOf(returnHeaders.size()));
        } else {
            if (returnListAdapter != null) {
                returnListAdapter.clear();
                returnListAdapter.notifyDataSetChanged();
                textViewReturnsQty.setText("0");
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu_returns, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position is the long-pressed row. Items in this list are ReturnHeader objects
        // supplied by ReturnListAdapter.
        ReturnHeader returnHeader = (ReturnHeader) listViewReturns.getItemAtPosition(info.position);
        switch (item.getItemId()) {
            case R.id.item_print -> {
                printReturn(returnHeader, true);
                return true;
            }
            case R.id.item_view_share -> {
                ShareReturnRepository.Share(returnHeader);
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    private void deleteAdvanceReceipt(ReturnHeader returnHeader) {
        if (returnHeader != null) {
            // Only status 0 returns can be deleted, and any other status shows an
            // already-synchronized message. After confirmation, the header is deleted before its
            // details, and the list reloads to today's returns whatever filter was showing.
            if (returnHeader.getStatus() == 0) {
                CreateDialog.YesNo(getActivity(), "Eliminar devolución", "¿Desea eliminar la devolución?",
                        () -> {
                            returnModel.deleteHeader(returnHeader.getReturn_id());
                            returnModel.deleteDetails(returnHeader.getReturn_id());
                            showTodayReturns();
                        });
            } else {
                CreateDialog.MessageAlert(getActivity(), "Devolución", "Esta devolución ya ha sido sincronizado.");
            }
        }
    }

    private void printReturn(ReturnHeader returnHeader, boolean ask) {
        Runnable runnable = () -> getActivity().runOnUiThread(() -> Connectivity.isNetworkAvailable(getActivity(), true, () -> ReprintPermissionApi.CancelPermission(getActivity(), "DV", returnHeader.getReturn_id_reference(), () -> {
            returnModel.setPrinted(returnHeader, 1);
            new ADGCloseAndStartActivity(getActivity(), false, ReturnsListActivity.class, R.string.app_name_large);
        }, null)));

        if (returnHeader != null) {
            // The reprint check applies only when reprint control is on (non-zero) and the return
            // is already marked printed. The user is asked to confirm, network access is checked,
            // and then ReprintPermissionApi is asked about type "DV" with the return's reference
            // id. A denial shows a message.
            if (settingsController.getControl_reprint() != 0 && returnHeader.getPrinted() != 0) {
                CreateDialog.YesNo(getActivity(), "Devolución impresa",
                        "Esta devolución ya ha sido impresa, desea verificar si existe un permiso?",
                        () -> Connectivity.isNetworkAvailable(getActivity(), true, () -> ReprintPermissionApi.CheckPermission(getActivity(), "DV", returnHeader.getReturn_id_reference()
                                , () -> {
                                }
                                , () -> CreateDialog.MessageAlert(getActivity(), "Permiso denegado", "No se encontraron permisos de reimpresión para ésta transacción.")
                        )), R.mipmap.ic_print);
            }
        }

    }
}
