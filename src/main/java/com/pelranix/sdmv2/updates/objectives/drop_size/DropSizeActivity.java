/*
 * Lists drop-size rows per classification, each with an orders amount, an orders quantity and a
 * drop-size amount, with totals, for a date range and a set of routes. The data comes from orders
 * or invoices, chosen by radio button, read from either local storage or web services, chosen in a
 * dialog. The filters live in dropSizeModel, and every filter change (date pick, route selection,
 * radio click, data origin) ends in setList. The local path loads the static items list at once.
 * The web path goes through a connectivity check to DropSizeApi with a runnable that redraws the
 * list and totals from items afterwards.
 */
package com.pelranix.sdmv2.updates.objectives.drop_size;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.RoutesController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.receivables.RoutesModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.updates.objectives.distribution.KeyPairBoolData;
import com.pelranix.sdmv2.updates.objectives.distribution.MultiSpinnerSearch;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.internet.Connectivity;

import java.util.ArrayList;
import java.util.Locale;

public class DropSizeActivity extends SDMActivity implements View.OnClickListener {
    /**
     * Holds this activity so getActivity() can return it as the context for models and dialogs.
     */
    Activity activity;
    DetailsOfTheInvoiceModel detailsOfTheInvoiceModel;
    DetailsOfTheOrdersModel detailsOfTheOrdersModel;
    DropSize dropSizeModel;
    DropSizeAdapter dropSizeAdapter;

    ListView listViewDropSize;
    RadioButton radioButtonOrders;
    RadioButton radioButtonInvoices;

    /**
     * Static, so it is shared by every instance and outlives a recreated activity; both the local
     * load and the web-services runnable read it.
     */
    static ArrayList<DropSizeChild> items;

    /**
     * Picker callbacks write these as year-month-day strings with zero-padded month and day.
     */
    String fromDate, toDate;

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            finish();
        }
    };

    /**
     * 0 means local and 1 means web services; it is also the checked index in the data origin
     * dialog.
     */
    int dataOriginOption;
    /**
     * Kept in a field so the choice listener, built before the dialog exists, can dismiss it.
     */
    AlertDialog sortDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drop_size);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());

        activity = this;
        dataOriginOption = 0;
        listViewDropSize = findViewById(R.id.listViewDropSize);
        dropSizeModel = new DropSize();
        // getActivity() returns the field set just above, so activity must be assigned before
        // these models are built.
        detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(getActivity(), deviceSetting);
        detailsOfTheInvoiceModel = new DetailsOfTheInvoiceModel(getActivity(), deviceSetting);
        radioButtonOrders =  findViewById(R.id.radioButtonOrders);
        radioButtonInvoices =  findViewById(R.id.radioButtonInvoices);

        radioButtonOrders.setOnClickListener(this);
        radioButtonInvoices.setOnClickListener(this);

        // setDate fills the model's dates before the first setList; no routes are selected at that
        // point.
        setDate();
        setRoute();
        setList();

    }

    public Activity getActivity(){ return activity; }

    /**
     * Both dates start at DateTime.getDate(), and each picker always opens on the current date,
     * not on the chosen one; every pick updates the label and the model and then reloads.
     */
    private void setDate(){
        fromDate = DateTime.getDate();
        toDate = DateTime.getDate();

        ((TextView) findViewById(R.id.fromDateText)).setText(fromDate);
        ((TextView) findViewById(R.id.toDateText)).setText(toDate);

        dropSizeModel.setFromDate(fromDate);
        dropSizeModel.setToDate(toDate);

        findViewById(R.id.fromDateBtn).setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    (datePicker, year, month, dayOfMonth) -> {
                        // DatePicker months are zero-based, so month 2 with day 7 gives a suffix
                        // of "-03-07" after adding 1 and padding.
                        fromDate = year + "-" + String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
                        ((TextView) findViewById(R.id.fromDateText)).setText(fromDate);
                        dropSizeModel.setFromDate(fromDate);
                        setList();
                    },
                    Integer.parseInt(DateTime.getYear()),
                    Integer.parseInt(DateTime.getMonth()) - 1,
                    Integer.parseInt(DateTime.getDay())
            );

            datePickerDialog.show();
        });

        findViewById(R.id.toDateBtn).setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    (datePicker, year, month, dayOfMonth) -> {
                        toDate = year + "-" + String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
                        ((TextView) findViewById(R.id.toDateText)).setText(toDate);
                        dropSizeModel.setToDate(toDate);
                        setList();
                    },
                    Integer.parseInt(DateTime.getYear()),
                    Integer.parseInt(DateTime.getMonth()) - 1,
                    Integer.parseInt(DateTime.getDay())
            );

            datePickerDialog.show();
        });
    }

    /**
     * Builds one spinner entry per route, labelled "code - name", with 1-based ids and nothing
     * selected; each selection change rebuilds the model's route codes and reloads.
     */
    private void setRoute() {
        RoutesModel routesModel = new RoutesModel(this, deviceSetting);
        ArrayList<RoutesController> routesControllers = routesModel.getAllRoutes();

        MultiSpinnerSearch routeMultiSpinner;
        routeMultiSpinner = findViewById(R.id.routeMultiSpinner);
        final ArrayList<KeyPairBoolData> listArray = new ArrayList<>();
        for (int i = 0; i < routesControllers.size(); i++) {
            KeyPairBoolData h = new KeyPairBoolData();
            h.setId(i + 1);
            h.setName(routesControllers.get(i).getRouteCode() + " - " + routesControllers.get(i).getRouteName());
            h.setCode(routesControllers.get(i).getRouteCode());
            h.setSelected(false);
            listArray.add(h);
        }

        routeMultiSpinner.setItems(listArray, "Seleccione la ruta", -1, items -> {
            // Cleared first so that deselected routes drop out and codes are not added twice on
            // repeated selections.
            dropSizeModel.getRouteCodes().clear();
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).isSelected()) {
                    dropSizeModel.getRouteCodes().add(items.get(j).getCode());
                }
            }

            setList();
        });
    }

    /**
     * Sums the three columns over items, giving zeros when items is null or empty; rows of 100.00
     * and 50.50 give 150.50 in the amount total, shown with locale grouping.
     */
    private void setTotals(){
        double orders_amount, drop_size_amount;
        orders_amount = drop_size_amount = 0.0;
        int orders_quantity = 0;
        if(items != null && items.size() > 0){
            for(DropSizeChild dropSizeChild : items){
                orders_amount += dropSizeChild.getOrders_amount();
                orders_quantity += dropSizeChild.getOrders_quantity();
                // The drop-size total is a plain sum of the row values, not the amount total
                // divided by the quantity total.
                drop_size_amount += dropSizeChild.getDrop_size_amount();
            }
        }

        ((TextView) findViewById(R.id.totalAmount)).setText(String.format(Locale.getDefault(), "%,.2f", orders_amount));
        ((TextView) findViewById(R.id.totalOrdersQuantityText)).setText(String.valueOf(orders_quantity));
        ((TextView) findViewById(R.id.totalDropSizeText)).setText(String.format(Locale.getDefault(), "%,.2f", drop_size_amount));
    }

    @Override
    public void onClick(View view) {
        // Both buttons only reload; setList and its helpers check which one is checked.
        switch (view.getId()){
            case R.id.radioButtonInvoices:
                setList();
                break;
            case R.id.radioButtonOrders:
                setList();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_drop_size, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_data_origin) {
            showOptionsDataOrigin();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showOptionsDataOrigin(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Origen de datos:");
        // The choice index matches dataOriginOption, so the current origin appears pre-selected.
        builder.setSingleChoiceItems(new CharSequence[] {"Local","WebServices"},
                dataOriginOption, (dialog, item) -> {
                    switch (item) {
                        case 0:
                            dataOriginOption = 0;
                            ((TextView) findViewById(R.id.dataOriginTxt)).setText(getString(R.string.data_origin_local));
                            setList();
                            break;
                        case 1:
                            dataOriginOption = 1;
                            ((TextView) findViewById(R.id.dataOriginTxt)).setText(getString(R.string.data_origin_webservices));
                            setList();
                            break;
                    }
                    // Dismissed after setList has started, whichever option was picked.
                    sortDialog.dismiss();
                }
        );
        sortDialog = builder.create();
        sortDialog.show();
    }

    /**
     * Any value other than 0 or 1 leaves the list unchanged.
     */
    private void setList(){
        if(dataOriginOption == 0)
            setListLocal();
        else if(dataOriginOption == 1) {
            Runnable runnableConnectivity = this::setListWebServices;
            // The web load is passed as a runnable to the connectivity helper instead of being
            // called directly.
            Connectivity.isNetworkAvailable(getActivity(), true, runnableConnectivity);
        }
    }

    private void setListLocal(){
        // If neither button is checked, items keeps the rows from the previous load.
        if(radioButtonOrders.isChecked()){
            ((TextView) findViewById(R.id.ordersQuantityText)).setText(getString(R.string.orders_header));
            items = detailsOfTheOrdersModel.getItemsToDropSize(dropSizeModel);
        }else if(radioButtonInvoices.isChecked()){
            ((TextView) findViewById(R.id.ordersQuantityText)).setText(getString(R.string.invoices_header));
            items = detailsOfTheInvoiceModel.get(dropSizeModel);
        }

        // A non-empty result gets a new adapter; otherwise an existing adapter is emptied so stale
        // rows vanish, and if none exists the list stays blank.
        if(items != null && items.size() > 0) {
            dropSizeAdapter = new DropSizeAdapter(getApplicationContext(), items);
            listViewDropSize.setAdapter(dropSizeAdapter);
        }else if(dropSizeAdapter != null){
            dropSizeAdapter.clear();
            dropSizeAdapter.notifyDataSetChanged();
        }

        setTotals();
    }

    private void setListWebServices(){
        // Repeats the display steps of setListLocal but does not load items itself; it is given to
        // DropSizeApi to run after the request and reads whatever items holds at that point.
        Runnable runnable = () -> {
            if(radioButtonOrders.isChecked()){
                ((TextView) findViewById(R.id.ordersQuantityText)).setText(getString(R.string.orders_header));
            }else if(radioButtonInvoices.isChecked()){
                ((TextView) findViewById(R.id.ordersQuantityText)).setText(getString(R.string.invoices_header));
            }

            if(items != null && items.size() > 0) {
                dropSizeAdapter = new DropSizeAdapter(getApplicationContext(), items);
                listViewDropSize.setAdapter(dropSizeAdapter);
            }else if(dropSizeAdapter != null){
                dropSizeAdapter.clear();
                dropSizeAdapter.notifyDataSetChanged();
            }

            setTotals();
        };

        // With neither button checked no request is made, so the runnable never runs.
        if(radioButtonOrders.isChecked()) {
            DropSizeApi.GetDropSizeOrders(this, dropSizeModel, runnable);
        }else if(radioButtonInvoices.isChecked()){
            DropSizeApi.GetDropSizeInvoices(this, dropSizeModel, runnable);
        }
    }
}
