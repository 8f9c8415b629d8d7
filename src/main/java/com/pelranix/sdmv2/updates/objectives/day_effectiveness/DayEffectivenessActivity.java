package com.pelranix.sdmv2.updates.objectives.day_effectiveness;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.RoutesController;
import com.pelranix.sdmv2.graphics.ColoredBarClass;
import com.pelranix.sdmv2.graphics.PieChartClass;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.receivables.RoutesModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.updates.objectives.distribution.KeyPairBoolData;
import com.pelranix.sdmv2.updates.objectives.distribution.MultiSpinnerSearch;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.internet.Connectivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Class controller for Activity of Effectiveness View
 */

public class DayEffectivenessActivity extends SDMActivity {
    CustomersModel customerModel;
    OrdersHeaderModel ordersHeaderModel;
    InvoiceHeaderModel invoiceHeaderModel;
    VisitModel visitModel;
    ReceivablesHeaderModel receivablesHeaderModel;
    /**
     * Data source selector: 0 reads the local database and 1 calls the web service. It also serves
     * as the checked index in the origin dialog, so those values must keep matching the dialog's
     * item order.
     */
    int dataOrigin;
    /**
     * The date and day number from the last buildData call. Route changes reuse them to rebuild,
     * so only buildData writes them.
     */
    String date;
    int dayNumber;
    /**
     * One shared list that the spinner callback clears and refills in place. It is passed by
     * reference to every count query and to the web request. It is empty when no route is
     * selected.
     */
    ArrayList<String> routeCodes = new ArrayList<>();
    PieChartClass visitsDistributionPieChart;
    ColoredBarClass effectiveColoredBar;
    /**
     * Totals for the current build. Every build resets or overwrites them before they are shown.
     */
    long customersQty, ordersQty, invoicesQty, visitsQty, receiptsQty;
    int visitedCustomers, effectiveVisits;

    /**
     * Executes when Activity is created
     *
     * @param savedInstanceState Bundle object
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_day_effectiveness);
        // Add the back button handling
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        // Set the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Listen to the click of the toolbar go back button and close this view
        toolbar.setNavigationOnClickListener(view -> finish());
        // Set the Local origin data by default
        dataOrigin = 0;
        // Create the pie chart object
        visitsDistributionPieChart = findViewById(R.id.visitsDistributionPieChart);
        // Create the colored bar object
        effectiveColoredBar = findViewById(R.id.effectiveColoredBar);
        // Create the Customer model object
        customerModel = new CustomersModel(this, deviceSetting);
        // Create the Order header model object
        ordersHeaderModel = new OrdersHeaderModel(this, deviceSetting);
        // Create the Invoice header model object
        invoiceHeaderModel = new InvoiceHeaderModel(this, deviceSetting);
        // Create the visit model object
        visitModel = new VisitModel(this, deviceSetting);
        // Create the Receivables header model object
        receivablesHeaderModel = new ReceivablesHeaderModel(this, deviceSetting);
        // Fill the route spinner with all the routes
        setRoute();
        // Prepare the data with the current date and its day of the week
        buildData(DateTime.getDate(), DateTime.getDayNumber(DateTime.getDate()));
    }

    /**
     * Executes when the back button is clicked
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Click on the back button
            finish();
        }
    };

    /**
     * Create the options menu bar
     *
     * @param menu Menu object
     * @return a boolean value
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.menu_effectiveness, menu);
        return true;
    }

    /**
     * Executes every option selected from menu bar options
     *
     * @param item MenuItem object
     * @return a boolean value
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here
        int id = item.getItemId();
        // Two options: select the data origin or pick a date
        switch (id) {
            case R.id.item_data_origin:
                showOptionsDataOrigin();
                return true;
            case R.id.item_date:
                setDate();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialog box of data origin, used to choose the data source
     */
    AlertDialog sortDialog;
    /**
     * Static, so the parser in DayEffectivenessApi can hand rows to the activity. It outlives any
     * one activity instance. Both build paths set it to null first so stale rows are never shown.
     */
    static ArrayList<EffectivenessController> effectivenessControllers;

    public static ArrayList<EffectivenessController> getEffectivenessControllers() {
        return effectivenessControllers;
    }

    public static void setEffectivenessControllers(ArrayList<EffectivenessController> effectivenessControllers) {
        DayEffectivenessActivity.effectivenessControllers = effectivenessControllers;
    }

    public void showOptionsDataOrigin() {
        // Dialog box to choose the data origin
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Origen de datos:");
        // The item order must equal the dataOrigin values: index 0 is Local and index 1 is
        // WebServices.
        CharSequence[] items = new CharSequence[]{
                "Local",
                "WebServices"
        };
        // Select choices from the list
        builder.setSingleChoiceItems(items, dataOrigin, (dialog, item) -> {
            // Selecting an item immediately rebuilds from the chosen source with the stored date
            // and routes.
            switch (item) {
                case 0:
                    // Local data
                    dataOrigin = 0;
                    ((TextView) findViewById(R.id.dataOriginTxt)).setText(getString(R.string.data_origin_local));
                    // Prepare the data
                    buildDataLocal();
                    break;
                case 1:
                    // Data from web services
                    dataOrigin = 1;
                    ((TextView) findViewById(R.id.dataOriginTxt)).setText(getString(R.string.data_origin_webservices));
                    // Prepare the data
                    Runnable runnableConnectivity = this::buildDataWebServices;
                    // Collect the data via web services only when connectivity exists
                    Connectivity.isNetworkAvailable(this, true, runnableConnectivity);
                    break;
            }
            // sortDialog is assigned before show(), so it is set by the time a choice is clicked.
            sortDialog.dismiss();
        });
        sortDialog = builder.create();
        // Display the dialog box
        sortDialog.show();
    }

    /**
     * Set the MultiSpinner control of routes
     *
     */
    private void setRoute() {
        // Create the route model object
        RoutesModel routesModel = new RoutesModel(this, deviceSetting);
        // Get all the routes
        ArrayList<RoutesController> routesControllers = routesModel.getAllRoutes();
        // Get the MultiSpinnerSearch control of routes
        MultiSpinnerSearch routeMultiSpinner = findViewById(R.id.routeMultiSpinner);
        // Generate the list of Key Pair data values
        ArrayList<KeyPairBoolData> listArray = new ArrayList<>();
        for (int i = 0; i < routesControllers.size(); i++) {
            KeyPairBoolData h = new KeyPairBoolData();
            // Ids start at 1 and follow the order of getAllRoutes. The spinner only gets a key;
            // the route code travels in setCode.
            h.setId(i + 1);
            h.setName(routesControllers.get(i).getRouteCode() + " - " + routesControllers.get(i).getRouteName());
            h.setCode(routesControllers.get(i).getRouteCode());
            h.setSelected(false);
            listArray.add(h);
        }
        // Fill the MultiSpinerSearch control with the list of Key Pair data previously generated
        routeMultiSpinner.setItems(listArray, "Seleccione la ruta", -1, items -> {
            // Clear the route codes ArrayList
            routeCodes.clear();
            // Add the routes codes selected
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    routeCodes.add(items.get(i).getCode());
                }
            }
            // Prepare the data if date and day of the week are valid
            if (date != null && dayNumber > 0 && !date.matches("")) {
                buildData(date, dayNumber);
            }
        });
    }

    /**
     * Prepare the data from the selected data origin
     *
     * @param date      a date value
     * @param dayNumber a day order
     */
    private void buildData(String date, int dayNumber) {
        // Store the selection before branching, so later origin or route changes rebuild the same
        // day.
        this.date = date;
        this.dayNumber = dayNumber;
        // Build the data
        if (dataOrigin == 0) {
            // Data from local database
            buildDataLocal();
        } else if (dataOrigin == 1) {
            // Data from web services
            Runnable runnableConnectivity = this::buildDataWebServices;
            // Collect the data via web services only when connectivity exists
            Connectivity.isNetworkAvailable(this, true, runnableConnectivity);
        }
    }

    /**
     * Gets data from local database
     *
     */
    private void buildDataLocal() {
        // Set the date object with the format
        String str = ("Fecha: " + date + " (" + DateTime.getDayText(date)) + ")";
        ((TextView) findViewById(R.id.dateTxt)).setText(str);
        // Clear the effectiveness Arraylist
        setEffectivenessControllers(null);
        // Initialice variables to Zero
        visitedCustomers = effectiveVisits = 0;
        // Get the customers count
        customersQty = customerModel.getCountByDayOfWeek(String.valueOf(dayNumber), routeCodes);
        // Get the order count
        ordersQty = ordersHeaderModel.getCountByDate(date, null, String.valueOf(dayNumber), routeCodes);
        // Get the invoice count
        invoicesQty = invoiceHeaderModel.getCountByDate(date, null, String.valueOf(dayNumber), routeCodes);
        // Get the receipt count
        receiptsQty = receivablesHeaderModel.getCountByDate(date, null, String.valueOf(dayNumber), routeCodes);
        // Get the visits count
        visitsQty = visitModel.getCountByDate(date, null, String.valueOf(dayNumber), routeCodes);
        // Set the counts that were collected to its control
        ((TextView) findViewById(R.id.customersQty)).setText(String.valueOf(customersQty));
        ((TextView) findViewById(R.id.ordersQty)).setText(String.valueOf(ordersQty));
        ((TextView) findViewById(R.id.invoicesQty)).setText(String.valueOf(invoicesQty));
        ((TextView) findViewById(R.id.receiptsQty)).setText(String.valueOf(receiptsQty));
        ((TextView) findViewById(R.id.visitsQty)).setText(String.valueOf(visitsQty));
        ((TextView) findViewById(R.id.effectivenessPercent)).setText(getString(R.string.day_effectiveness_hint));
        // Set the float and string data for the pie chart
        float[] ydata = {ordersQty, invoicesQty, receiptsQty, visitsQty};
        // Labels match ydata by position; reordering one array without the other mislabels the
        // slices.
        String[] xdata = {"Pedidos", "Facturas", "Cobros", "Visitas no venta"};
        // Generate the pie chart
        visitsDistributionPieChart.setPieChart("", ydata, xdata, "");
        // Generate the effectiveness Arraylist data from local data
        setEffectivenessControllers(customerModel.getCustomersByDayOfWeek(String.valueOf(dayNumber)));
        if (getEffectivenessControllers() != null && getEffectivenessControllers().size() > 0) {
            for (EffectivenessController effectivenessController :
                    getEffectivenessControllers()) {
                // Get all the counts of orders, invoices, receipts and visits of every customer
                effectivenessController.setOrder_quantity(ordersHeaderModel.getCountByDate(date, effectivenessController, String.valueOf(dayNumber), routeCodes));
                effectivenessController.setInvoice_quantity(invoiceHeaderModel.getCountByDate(date, effectivenessController, String.valueOf(dayNumber), routeCodes));
                effectivenessController.setReceipts_quantity(receivablesHeaderModel.getCountByDate(date, effectivenessController, String.valueOf(dayNumber), routeCodes));
                effectivenessController.setVisit_quantity(visitModel.getCountByDate(date, effectivenessController, String.valueOf(dayNumber), routeCodes));
                // A customer counts as visited when any of the four counts is above zero. It
                // counts as effective only with an order, invoice or receipt. A customer with only
                // a visit is visited but not effective.
                if (effectivenessController.getOrder_quantity() > 0 || effectivenessController.getInvoice_quantity() > 0
                        || effectivenessController.getReceipts_quantity() > 0 || effectivenessController.getVisit_quantity() > 0)
                    visitedCustomers++;
                if (effectivenessController.getOrder_quantity() > 0 || effectivenessController.getInvoice_quantity() > 0
                        || effectivenessController.getReceipts_quantity() > 0)
                    effectiveVisits++;
            }
        }
        // Set the customer count and effective visits found
        ((TextView) findViewById(R.id.visitedCustomersQty)).setText(String.valueOf(visitedCustomers));
        ((TextView) findViewById(R.id.effectiveVisitsQty)).setText(String.valueOf(effectiveVisits));
        // Create the effective visits colored bar
        String[] xdata2 = {"Clientes", "Visitados", "Visitas efectivas"};
        // Positions match xdata2: customers, visited, effective.
        float[] ydata2 = {customersQty, visitedCustomers, effectiveVisits};
        effectiveColoredBar.setColoredBarChart("", xdata2, ydata2, "Efectividad");
        // Calculate the day effectiveness percentage
        if (customersQty > 0) {
            // The float cast avoids integer division. Example: 3 effective out of 8 customers is
            // 37.50%. The decimal separator follows the device locale. With no customers, the hint
            // text set earlier stays.
            str = String.format(Locale.getDefault(), "%.02f", ((float) effectiveVisits) / customersQty * 100) + "%";
            ((TextView) findViewById(R.id.effectivenessPercent)).setText(str);
        }
    }

    /**
     * Gets data from web services
     *
     */
    private void buildDataWebServices() {
        // Clear the effectiveness Arraylist
        setEffectivenessControllers(null);
        // This runs only after a successful parse with at least one row. With no host, an error
        // reply or an empty array, the screen keeps its previous figures.
        Runnable runnable = this::setDataWebServices;
        DayEffectivenessApi.GetDayEffectiveness(this, routeCodes, String.valueOf(dayNumber), date, runnable);
    }

    /**
     * Set the data of the effectiveness from web services
     *
     */
    private void setDataWebServices() {
        // Set the date object with the format
        String str = ("Fecha: " + date + " (" + DateTime.getDayText(date)) + ")";
        ((TextView) findViewById(R.id.dateTxt)).setText(str);
        // Initialice variables to Zero
        visitedCustomers = effectiveVisits = 0;
        // Reset every total, because the loop below adds into them.
        customersQty = ordersQty = invoicesQty = receiptsQty = visitsQty = 0;
        if (effectivenessControllers != null) {
            // Get the customers count
            customersQty = effectivenessControllers.size();
        }
        // Set the counts that were collected to its control
        ((TextView) findViewById(R.id.customersQty)).setText(String.valueOf(customersQty));
        ((TextView) findViewById(R.id.effectivenessPercent)).setText(getString(R.string.day_effectiveness_hint));
        // This reads the static list the API stored just before invoking this callback.
        for (EffectivenessController effectivenessController :
                getEffectivenessControllers()) {
            // Get all the counts of orders, invoices, receipts and visits of every customer
            ordersQty += effectivenessController.getOrder_quantity();
            invoicesQty += effectivenessController.getInvoice_quantity();
            receiptsQty += effectivenessController.getReceipts_quantity();
            visitsQty += effectivenessController.getVisit_quantity();
            // These are the same visited and effective rules as the local build, so both sources
            // give comparable figures.
            if (effectivenessController.getOrder_quantity() > 0 || effectivenessController.getInvoice_quantity() > 0
                    || effectivenessController.getReceipts_quantity() > 0 || effectivenessController.getVisit_quantity() > 0)
                visitedCustomers++;
            if (effectivenessController.getOrder_quantity() > 0 || effectivenessController.getInvoice_quantity() > 0
                    || effectivenessController.getReceipts_quantity() > 0)
                effectiveVisits++;
        }
        // Set the counts that were collected to its control
        ((TextView) findViewById(R.id.ordersQty)).setText(String.valueOf(ordersQty));
        ((TextView) findViewById(R.id.invoicesQty)).setText(String.valueOf(invoicesQty));
        ((TextView) findViewById(R.id.receiptsQty)).setText(String.valueOf(receiptsQty));
        ((TextView) findViewById(R.id.visitsQty)).setText(String.valueOf(visitsQty));
        // Set the customer count and effective visits found
        ((TextView) findViewById(R.id.visitedCustomersQty)).setText(String.valueOf(visitedCustomers));
        ((TextView) findViewById(R.id.effectiveVisitsQty)).setText(String.valueOf(effectiveVisits));
        // Set the float and string data for the pie chart
        float[] ydata = {ordersQty, invoicesQty, receiptsQty, visitsQty};
        String[] xdata = {"Pedidos", "Facturas", "Cobros", "Visitas no venta"};
        // Generate the pie chart
        visitsDistributionPieChart.setPieChart("", ydata, xdata, "");
        // Create the effective visits colored bar
        String[] xdata2 = {"Clientes", "Visitados", "Visitas efectivas"};
        float[] ydata2 = {customersQty, visitedCustomers, effectiveVisits};
        effectiveColoredBar.setColoredBarChart("", xdata2, ydata2, "Efectividad");
        // Calculate the day effectiveness percentage
        if (customersQty > 0) {
            // This is the same formula as the local build, guarded against division by zero.
            str = String.format(Locale.getDefault(), "%.02f", ((float) effectiveVisits) / customersQty * 100) + "%";
            ((TextView) findViewById(R.id.effectivenessPercent)).setText(str);
        }
    }

    /**
     * Set the date and day of the week of the effectiveness
     *
     */
    private void setDate() {
        // DatePickerDialog months run from zero. The month is shifted by one on the way out and
        // back by one for the initial value. Month index 2 becomes "03", giving a yyyy-MM-dd
        // string.
        DatePickerDialog mDatePicker = new DatePickerDialog(this, (datePicker, year, month, dayOfMonth) -> {
            // Add the date and day of the week on date text view
            buildData(year + "-"
                    + String.format(Locale.getDefault(), "%02d", (month + 1)) + "-"
                    + String.format(Locale.getDefault(), "%02d", (dayOfMonth)), DateTime.getDayNumber(year + "-" + String.format(Locale.getDefault(), "%02d", month + 1) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth)));
        }, Integer.parseInt(DateTime.getYear()), (Integer.parseInt(DateTime.getMonth())) - 1, Integer.parseInt(DateTime.getDay()));
        // Show the calendar
        mDatePicker.show();
    }
}
