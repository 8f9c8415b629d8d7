/*
 * Lists the new customers stored on the device, filtered by creation date, and lets the user add,
 * open, delete or sync them. Each filter builds a SQL fragment that starts with " AND" and
 * compares the first ten characters of c.date, the yyyy-MM-dd part, then passes it to
 * CustomersNewModel.getCustomersNew. setList then puts the result into the ListView and the count
 * label. onResume rebuilds the model and reloads today's customers, so the list is fresh whenever
 * the screen comes back to the front. Navigation goes through ADGCloseAndStartActivity, and the
 * context menu acts on the long-pressed row.
 */
package com.pelranix.sdmv2.updates.new_customers;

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
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.models.receivables.CustomersNewModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.sync.InstantSyncActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Locale;

public class NewCustomerListActivity extends SDMActivity {

    /**
     * Set to this activity in onResume and read through getActivity by dialogs, adapters and
     * navigation; it stays null until the first onResume.
     */
    Activity activity;

    /**
     * Recreated on every onResume with the inherited deviceSetting; every query and deletion in
     * this screen goes through it.
     */
    CustomersNewModel customersNewModel;

    // Componentes de la vista
    ListView listViewNewCustomers;
    TextView quantity_text;
    /**
     * fromDate and toDate are fields because the start date is chosen in one dialog's callback and
     * read later in the other dialog's callback.
     */
    String fromDate;
    String toDate;
    /**
     * Replaced by setList on each non-empty result and stays null until a query first returns
     * rows; the context menu reads the selected row from its list.
     */
    NewCustomerAdapter newCustomerAdapter;

    // Al ir atrás se cierra la ventana y se vuelve al dashboard
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_customer_list);

        // Registra la devolución de llamada de OnBackPressedCallback
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        // Inicializar toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        // Inicializar componentes de la vista
        listViewNewCustomers = findViewById(R.id.listViewNewCustomers);
        quantity_text = findViewById(R.id.quantity_text);
        FloatingActionButton fabAddNew = findViewById(R.id.fabAddNew);
        // The floating button and the add menu item both call addNewCustomer, so both open the
        // form without a customer id.
        fabAddNew.setOnClickListener(view -> addNewCustomer());

        // Definir context menu
        registerForContextMenu(listViewNewCustomers);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity field must be set before the model is built, since the constructor receives
        // getActivity(). Reloading today's list here shows changes made in other screens on
        // return, and it resets any date filter the user had chosen.
        setActivity(this);
        customersNewModel = new CustomersNewModel(getActivity(), deviceSetting);
        // Cargar los clientes nuevos del día
        showOnlyToday();
    }

    /**
     * Both the back gesture and the toolbar navigation icon come here, so both lead to
     * DashboardActivity.
     */
    private void closeWindow() {
        new ADGCloseAndStartActivity(
            this,
            false,
            DashboardActivity.class,
            R.string.app_name_large
        );
    }

    /**
     * Inflar el menú de opciones
     * @param menu Menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_customer_list, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Opcion de sincronizacion, se oculta si el módulo no está habilitado
        if (!Repository.showModule(Modules.getSync_module_code())) {
            menu.findItem(R.id.item_sync).setVisible(false);
        }
        return true;
    }

    /**
     * Controlar opciones del menú de opciones
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_customer_add:
                addNewCustomer();
                return true;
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
        // An instant_sync value of 0 opens the full synchronization form at once; any other value
        // first asks for confirmation and then opens InstantSyncActivity.
        if (settingsController.getInstant_sync() == 0) {
            new ADGCloseAndStartActivity(
                getActivity(),
                false,
                SynchronizationForm.class,
                R.string.app_name_large
            );
        } else {
            CreateDialog.YesNo(
                getActivity(),
                "Sincronizar",
                "¿Desea sincronizar los datos?",
                () -> new ADGCloseAndStartActivity(
                    getActivity(),
                    false,
                    InstantSyncActivity.class,
                    R.string.app_name_large
                ),
                R.drawable.ic_cloud_sync
            );
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void showAll() {
        // No date clause is appended here, unlike the other show methods.
        setList(customersNewModel.getCustomersNew(""));
    }

    private void showByDate() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(
            getActivity(),
            (datePicker, year, month, dayOfMonth) -> {
                // DatePicker months are zero-based, so one is added, and month and day are
                // zero-padded so the string matches the first ten characters of c.date; for
                // example month 2 and day 5 give "-03-05".
                String date = year + "-" + String.format(Locale.getDefault(), "%02d", month + 1) + "-" + String.format(
                    Locale.getDefault(),
                    "%02d",
                    dayOfMonth
                );
                String whereArgs = " AND SUBSTR(c.date, 1, 10) = '" + date + "'";
                setList(customersNewModel.getCustomersNew(whereArgs));
            },
            Integer.parseInt(DateTime.getYear()),
            Integer.parseInt(DateTime.getMonth()) - 1,
            Integer.parseInt(DateTime.getDay())
        );
        datePickerDialog.show();
    }

    /**
     * Muestra el listview con los clientes nuevos entre la fecha desde y la fecha hasta que se ingresen
     */
    public void showFromDateToDate() {

        // The "to" dialog is built first because the "from" callback has to reference it in order
        // to open it. The range is inclusive at both ends, and comparing zero-padded yyyy-MM-dd
        // strings orders them the same way as the dates they hold.
        DatePickerDialog toDatePickerDialog = new DatePickerDialog(
            getActivity(),
            (datePicker, year, month, dayOfMonth) -> {
                toDate =
                    year +
                    "-" +
                    String.format(Locale.getDefault(), "%02d", month + 1) +
                    "-" +
                    String.format(Locale.getDefault(), "%02d", dayOfMonth);
                String whereArgs =
                    " AND SUBSTR(c.date, 1, 10) >= '" +
                    fromDate +
                    "' AND SUBSTR(c.date, 1, 10) <= '" +
                    toDate +
                    "'";
                setList(customersNewModel.getCustomersNew(whereArgs));
            },
            Integer.parseInt(DateTime.getYear()),
            Integer.parseInt(DateTime.getMonth()) - 1,
            Integer.parseInt(DateTime.getDay())
        );

        toDatePickerDialog.setTitle("Hasta fecha");

        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(
            getActivity(),
            (datePicker, year, month, dayOfMonth) -> {
                fromDate =
                    year +
                    "-" +
                    String.format(Locale.getDefault(), "%02d", month + 1) +
                    "-" +
                    String.format(Locale.getDefault(), "%02d", dayOfMonth);
                // Choosing a start date only stores it and opens the second picker. The list
                // reloads only after an end date is picked, so cancelling the second dialog leaves
                // the list as it was while fromDate keeps the new value.
                toDatePickerDialog.show();
            },
            Integer.parseInt(DateTime.getYear()),
            Integer.parseInt(DateTime.getMonth()) - 1,
            Integer.parseInt(DateTime.getDay())
        );

        fromDatePickerDialog.setTitle("Desde fecha");

        // Only the "from" dialog is shown here; the chain continues from its callback.
        fromDatePickerDialog.show();
    }

    /**
     * Muestra el listview con todos los clientes nuevos registrados en el dia
     */
    private void showOnlyToday() {
        // The match works only when DateTime.getDate() returns the same ten-character yyyy-MM-dd
        // form that the pickers build.
        setList(
            customersNewModel.getCustomersNew(" AND SUBSTR(c.date, 1, 10) = '" + DateTime.getDate() + "'")
        );
    }

    private void setList(ArrayList<CustomersController> listNewCustomers) {
        // A non-empty result gets a new adapter and its size as the count. A null or empty result
        // clears the existing adapter and sets the count to 0. When no adapter exists yet, an
        // empty result changes nothing, so the label keeps whatever it showed.
        if (listNewCustomers != null && !listNewCustomers.isEmpty()) {
            newCustomerAdapter = new NewCustomerAdapter(getActivity(), listNewCustomers);
            listViewNewCustomers.setAdapter(newCustomerAdapter);
            quantity_text.setText(String.valueOf(listNewCustomers.size()));
        } else {
            if (newCustomerAdapter != null) {
                newCustomerAdapter.clear();
                newCustomerAdapter.notifyDataSetChanged();
                quantity_text.setText("0");
            }
        }
    }

    @Override
    public void onCreateContextMenu(
        ContextMenu menu,
        View v,
        ContextMenu.ContextMenuInfo menuInfo
    ) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.context_menu_new_customer, menu);
    }

    /**
     * Definir las opciones para el menu contextual
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Rows exist only after setList has installed an adapter, so newCustomerAdapter is set by
        // the time a row's context menu opens; info.position indexes the adapter's list directly.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        CustomersController newCustomer = newCustomerAdapter
            .getCustomerControllers()
            .get(info.position);
        switch (item.getItemId()) {
            case R.id.item_delete:
                deleteNewCustomer(newCustomer);
                return true;
            case R.id.item_show:
                goToNewCustomer(newCustomer);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void goToNewCustomer(CustomersController customer) {
        if (customer != null) {
            // Extras are passed as two index-aligned arrays, the first holding key names and the
            // second their values; here a single pair carries the customer id under
            // CustomersNewModel's key.
            String[] name = { CustomersNewModel.getKeyCustomerId() };
            String[] value = { String.valueOf(customer.getCustomerID()) };
            ArrayList<String[]> arrayValues = new ArrayList<>();
            arrayValues.add(name);
            arrayValues.add(value);
            new ADGCloseAndStartActivity(
                getActivity(),
                false,
                NewCustomerActivity.class,
                R.string.app_name_large,
                arrayValues
            );
        }
    }

    private void addNewCustomer() {
        new ADGCloseAndStartActivity(
            getActivity(),
            false,
            NewCustomerActivity.class,
            R.string.app_name_large
        );
    }

    private void deleteNewCustomer(CustomersController customer) {
        if (customer != null) {
            // A status above 0 marks a customer that was already synchronized and cannot be
            // deleted; only status 0 or lower reaches the confirmation dialog.
            if (customer.getCustomerStatus() > 0) {
                CreateDialog.MessageAlert(
                    getActivity(),
                    "Cliente sincronizado",
                    "El cliente no puede ser eliminado porque ha sido sincronizado previamente."
                );
            } else {
                Runnable runnable = () -> {
                    // The deletion runs only after the user confirms. On success the list reloads
                    // with today's filter, whichever filter was active. When delete returns false,
                    // nothing is shown and the list stays as it was.
                    if (customersNewModel.delete(customer)) {
                        FancyToast
                            .makeText(
                                getActivity(),
                                "Cliente nuevo eliminado de manera satisfactoria.",
                                FancyToast.LENGTH_LONG,
                                FancyToast.SUCCESS,
                                false
                            )
                            .show();
                        showOnlyToday();
                    }
                };
                CreateDialog.YesNo(
                    this,
                    getString(R.string.app_name_large),
                    "¿Desea eliminar el cliente nuevo?",
                    runnable
                );
            }
        }
    }
}
