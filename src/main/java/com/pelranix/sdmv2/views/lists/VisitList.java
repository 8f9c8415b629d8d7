/*
 * Lists the seller's visits and lets the options menu filter them to all, today only, one picked
 * date or a picked range, each by reloading through displayData. onResume reloads all visits, so
 * the list is fresh whenever the screen returns. The activity registers itself in VisitRepository
 * through a weak reference. Long-press on a row offers delete, done by the repository, or edit in
 * VisitForm. The add button opens CustomersList tagged with this class's name. Sync is offered
 * only when its module is shown, and leaving goes to the dashboard.
 */
package com.pelranix.sdmv2.views.lists;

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
import com.pelranix.sdmv2.adapter.VisitAdapter;
import com.pelranix.sdmv2.controllers.VisitController;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.VisitRepository;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.sync.InstantSyncActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;
import com.pelranix.sdmv2.views.forms.VisitForm;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class VisitList extends SDMActivity implements AdapterView.OnItemSelectedListener {
    ListView visitListView;
    ArrayList<VisitController> listVisitController;
    VisitModel visitModel;
    TextView textViewVisitQty;
    /**
     * fromDate is set by the first range picker and read inside the second picker's callback, so
     * it must be filled before that callback runs.
     */
    String fromDate, toDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_visit);

        this.getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        visitModel = new VisitModel(this, deviceSetting);

        // A weak reference lets the repository reach this screen without keeping the activity
        // alive after it is destroyed.
        VisitRepository._Activity = new WeakReference<>(this);
        visitListView = findViewById(R.id.listViewVisit);
        textViewVisitQty = findViewById(R.id.textViewVisitQty);
        FloatingActionButton fabAddNew = findViewById(R.id.fabAddNew);

        fabAddNew.setOnClickListener(view -> {
            String[] keys = {"transactionToDo"};
            // The receiving list gets this class's fully qualified name as transactionToDo.
            String[] values = {VisitList.class.getName()};
            ArrayList<String[]> intentValues = new ArrayList<>();
            intentValues.add(keys);
            intentValues.add(values);

            new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large, intentValues);
        });

        // Enables long-press menus on rows, built in onCreateContextMenu.
        registerForContextMenu(visitListView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Always reloads without a filter, so a date filter chosen earlier is dropped after the
        // screen is paused and resumed.
        displayData(null, false);
    }

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    /**
     * whereArgs is a condition fragment beginning with AND on the visit alias v, or null for no
     * extra filter. todayVisits asks the model for today's visits only.
     */
    private void displayData(String whereArgs, boolean todayVisits) {
        listVisitController = new ArrayList<>();
        // Replaces the empty list created on the previous line. The same list backs both the count
        // label and the adapter.
        listVisitController = visitModel.getAllVisit(whereArgs, todayVisits);
        VisitAdapter visitAdapter = new VisitAdapter(VisitList.this, listVisitController);

        textViewVisitQty.setText(
                String.valueOf(listVisitController.size())
        );

        visitListView.setAdapter(visitAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_list_visit, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides the sync entry when the sync module is not enabled. findItem relies on
        // menu_list_visit containing item_sync.
        if(!Repository.showModule(Modules.getSync_module_code())){
            MenuItem sync = menu.findItem(R.id.item_sync);
            sync.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.item_show_all_visits:
                displayData(null, false);
                return true;
            case R.id.item_only_today_visits:
                displayData(null, true);
                return true;
            case R.id.item_show_visits_by_date:
                showVisitsByDate();
                return true;
            case R.id.show_from_date_to_date:
                showFromDateToDate();
                return true;
            case R.id.item_sync:
                sync();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void sync()
    {
        // A setting of 0 opens the full synchronization form directly. Otherwise a yes/no
        // confirmation guards the instant sync screen.
        if(settingsController.getInstant_sync() == 0){
            new ADGCloseAndStartActivity(this, false, SynchronizationForm.class, R.string.app_name_large);
        } else {

            CreateDialog.YesNo(this, "Sincronizar", "\u00bfDesea sincronizar los datos?", () -> {
                new ADGCloseAndStartActivity(this, false, InstantSyncActivity.class, R.string.app_name_large);
            }, R.drawable.ic_cloud_sync);
        }
    }

    public void showVisitsByDate(){
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
            // DatePickerDialog months are zero-based, hence the +1 here and the -1 on the initial
            // month. Month and day are zero-padded to yyyy-MM-dd, so month index 2 becomes 03.
            String Date = year + "-" + String.format(Locale.getDefault(),"%02d",  (monthOfYear + 1)) + "-" + String.format(Locale.getDefault(),"%02d",  dayOfMonth);

            // The picked date is compared with only the date part of v.visit_date.
            displayData(" AND date(v.visit_date) = '" + Date + "'", false);
        }, Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));

        datePickerDialog.show();
    }

    public void showFromDateToDate(){
        // Built first so the from-date callback can open it. Like the from-date picker, it starts
        // on today.
        DatePickerDialog toDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
            toDate = year + "-" + String.format(Locale.getDefault(),"%02d",  (monthOfYear + 1)) + "-" + String.format(Locale.getDefault(),"%02d",  dayOfMonth);

            // Both bounds are inclusive. A to-date earlier than the from-date returns no rows.
            displayData(" AND date(v.visit_date) >= "
                    + "'" + fromDate + "'" +
                    " AND date(v.visit_date) <= " +
                    "'" + toDate + "'", false);
        }, Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));

        toDialog.setTitle("Hasta fecha");

        // Shown first. Confirming stores fromDate and then opens the to-date picker; cancelling
        // either picker leaves the list unchanged.
        DatePickerDialog fromDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
            fromDate = year + "-" + String.format(Locale.getDefault(),"%02d",  (monthOfYear + 1)) + "-" + String.format(Locale.getDefault(),"%02d",  dayOfMonth);
            toDialog.show();
        }, Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));

        fromDialog.setTitle("Desde fecha");
        fromDialog.show();
    }

    // Context Menu
    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // info.position indexes listVisitController, the list the current adapter was built from.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        menu.setHeaderTitle("Opciones de la visita:"
                + "\nCliente: " + listVisitController.get(info.position).getVisitCustomerName()
        );

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu_visit, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;

        switch (item.getItemId()){
            case R.id.item_visit_delete:
                // Removal is handed to VisitRepository. This method does not reload the list
                // itself.
                VisitRepository.removeVisit(listVisitController.get(position));
                return true;
            case R.id.item_visit_modify:
                editVisit(position);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * VisitForm receives the visit id and customer code of the chosen row.
     */
    private void editVisit(int position){
        String[] keys = {"visit_id", "customer_code"};
        String[] values = {
                Integer.toString(listVisitController.get(position).getVisitID()),
                listVisitController.get(position).getVisitCustomerCode()
        };
        ArrayList<String[]> intentValues = new ArrayList<>();
        intentValues.add(keys);
        intentValues.add(values);
        new ADGCloseAndStartActivity(this, false, VisitForm.class, R.string.app_name_large, intentValues);
    }

    private void closeWindow() {
        // Back and the toolbar navigation icon both return to the dashboard.
        new ADGCloseAndStartActivity(VisitList.this, false, DashboardActivity.class, R.string.app_name_large);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
