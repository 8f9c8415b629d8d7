/*
 * Shows the device's order headers in a list with their count and total amount, and lets the user
 * filter them, act on one order and print it. Each resume calls displayData, which asks
 * OrdersHeaderModel for headers matching an optional SQL fragment and a today-only flag, then
 * rebuilds the adapter and the totals, and may auto-print an order named in the "print" extra. A
 * long press opens a context menu whose choice stores the row position in _position, which print,
 * modify, delete, share and the printer picker's result all read. When the picker returns a
 * Bluetooth address, the connection is opened and callPrint polls until it can print the saved
 * order.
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
import com.pelranix.sdmv2.adapter.OrdersAdapter;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.repositories.CustomersRepository;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.repositories.PrinterRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.print.OrdersPrint;
import com.pelranix.sdmv2.repositories.share.ShareOrderRepository;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.sync.InstantSyncActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;
import com.pelranix.sdmv2.views.views.OrderView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List screen that handles the toolbar menu, the row context menu and the printer picker result,
 * and sends the user to the dashboard when leaving.
 */
public class OrdersList extends SDMActivity implements AdapterView.OnItemSelectedListener {

    ListView orderListView;
    /**
     * Rows currently shown; their indexes match ListView positions, so context-menu positions
     * index straight into this list until the next displayData replaces it.
     */
    List<OrdersHeaderController> listOrderHeaderController;
    OrdersHeaderModel orderHeaderModel;
    TextView textViewOrdersQty,textViewOrdersAmount;
    /**
     * Set the first time an automatic print runs, so the onResume calls that follow in the same
     * activity instance do not print the same order again.
     */
    boolean printTransactionCompleted;
    /**
     * Bounds chosen in showFromDateToDate as yyyy-MM-dd text; fromDate is always stored before the
     * second dialog opens.
     */
    String fromDate, toDate;
    /**
     * Order captured when a Bluetooth printer is picked, so callPrint prints that order even if
     * the list is reloaded while the connection is pending.
     */
    OrdersHeaderController orderToPrint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_orders);

        // Back presses go through closeWindow, which opens the dashboard instead of simply
        // finishing this screen.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((View view) -> closeWindow());

        textViewOrdersQty = findViewById(R.id.textViewOrdersQty);
        textViewOrdersAmount = findViewById(R.id.textViewOrdersAmount);
        orderListView = findViewById(R.id.listViewOrders);

        FloatingActionButton fabAddNewOrder = findViewById(R.id.fabAddNewOrder);
        fabAddNewOrder.setOnClickListener((View view) ->
                new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large));

        registerForContextMenu(orderListView);

        // One model serves every displayData call; the amount label reads its _OrderAmount field
        // after each query.
        orderHeaderModel = new OrdersHeaderModel(this, deviceSetting);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume shows orders created or edited elsewhere, and it resets any
        // date filter to today's orders.
        displayData(null, true);
    }

    /**
     * Callers pass whereArgs as null or as a fragment starting with " AND ", which the model
     * receives unchanged; onlyToday is true only for the default and "today" views.
     */
    private void displayData(String whereArgs, boolean onlyToday){
        listOrderHeaderController = new ArrayList<>();
        listOrderHeaderController = orderHeaderModel.getAllOrdersHeader(whereArgs, onlyToday);
        OrdersAdapter orderHeaderAdapter = new OrdersAdapter(this, listOrderHeaderController, settingsController);

        orderListView.setAdapter(orderHeaderAdapter);
        textViewOrdersQty.setText(String.valueOf(listOrderHeaderController.size()));
        // The total is taken from the model's _OrderAmount field rather than summed from the list,
        // and it is prefixed with "RD$".
        textViewOrdersAmount.setText("RD$" + ADGString.DecimalFormat(orderHeaderModel._OrderAmount));

        // Automatic printing needs print_transaction_completed equal to 1 and
        // not_print_orders_automatically equal to 0; any other combination skips it.
        if(settingsController.getPrint_transaction_completed() == 1){
            if(settingsController.getNot_print_orders_automatically() != 0) return;

            int order = 0;
            Bundle b = getIntent().getExtras();
            if(b != null){
                if(b.containsKey("print")){
                    // The extra is a string that is trimmed and parsed; when the key is absent the
                    // order stays 0, which skips printing, and a non-numeric value makes parseInt
                    // throw.
                    order = Integer.parseInt(b.getString("print", "0").trim());
                }
            }

            // For example, an intent carrying print "15" prints order 15 on the first resume and
            // sets the flag, so later resumes skip it.
            if(order > 0 && !printTransactionCompleted) {
                printTransactionCompleted = true;
                // The lookup uses onlyToday false so orders from any day are found, and it prints
                // the first header returned for that id.
                OrdersHeaderController orderHeader = orderHeaderModel.getAllOrdersHeader(" AND h.order_id = "+ order, false).get(0);
                OrdersPrint.printOrder(orderHeader, false);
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

        // The cash-order entry needs the orders module and cash orders allowed; the in-process
        // entry needs only the orders module, and sync needs the sync module.
        if(!Repository.showModule(Modules.getOrders_module_code()) || settingsController.getNot_allow_cash_order() == 1){
            menu.findItem(R.id.item_list_order_cash).setVisible(false);
        }

        if(!Repository.showModule(Modules.getOrders_module_code())){
            menu.findItem(R.id.item_order_process).setVisible(false);
        }

        if(!Repository.showModule(Modules.getSync_module_code())){
            menu.findItem(R.id.item_sync).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.item_calculator: new ADGCalculator(this);
                return  true;

            case R.id.item_list_order_cash:
                setOrderCash();
                return  true;

            case R.id.item_order_process:
                OrdersRepository.goToOrderInProcess();
                return true;

            case R.id.item_sync:
                sync();
                return true;

            case R.id.only_today_orders:
                displayData(null, true);
                return true;

            case R.id.show_all_orders:
                displayData(null, false);
                return true;

            case R.id.show_orders_by_date:
                showOrdersByDate();
                return true;

            case R.id.show_from_date_to_date:
                showFromDateToDate();
                return true;

            default: return super.onOptionsItemSelected(item);
        }
    }

    private void sync(){
        // With instant sync off, the synchronization form opens directly; otherwise a yes/no
        // dialog opens InstantSyncActivity only on yes.
        if(settingsController.getInstant_sync() == 0){
            new ADGCloseAndStartActivity(this, false, SynchronizationForm.class, R.string.app_name_large);
        }else {
            CreateDialog.YesNo(this,"Sincronizar","\u00bfDesea sincronizar los datos?",
                    ()->{ new ADGCloseAndStartActivity(this, false, InstantSyncActivity.class, R.string.app_name_large); },
                    R.drawable.ic_cloud_sync);
        }
    }

    public void showOrdersByDate(){
        // The picker starts on today's date; DateTime gives a 1-based month, so one is subtracted
        // for the 0-based picker.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) -> {
                    // The picker's month is 0-based, so monthOfYear 2 with day 5 becomes "-03-05";
                    // both parts are zero-padded to match the yyyy-MM-dd text that date() yields.
                    String date = year+"-"+String.format(Locale.getDefault(), "%02d",(monthOfYear + 1))+"-"+String.format(Locale.getDefault(), "%02d",dayOfMonth);
                    displayData(" AND date(h.order_date) = '"+ date + "'", false);
                },
                Integer.parseInt(DateTime.getYear()),
                Integer.parseInt(DateTime.getMonth())-1,
                Integer.parseInt(DateTime.getDay()));
        datePickerDialog.show();
    }

    /**
     * Two chained dialogs: the "from" dialog opens first, and its callback stores fromDate and
     * opens the "to" dialog, whose callback reloads with both bounds inclusive. Cancelling either
     * dialog leaves the list unchanged.
     */
    public void showFromDateToDate(){
        DatePickerDialog toDatePickerDialog = new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) -> {
                    toDate = year+"-"+String.format(Locale.getDefault(), "%02d",(monthOfYear + 1))+"-"+String.format(Locale.getDefault(), "%02d",dayOfMonth);
                    displayData(" AND date(h.order_date) >= '"+ fromDate + "' AND date(h.order_date) <= '" + toDate + "'", false);
                },
                Integer.parseInt(DateTime.getYear()),
                Integer.parseInt(DateTime.getMonth())-1,
                Integer.parseInt(DateTime.getDay()));
        toDatePickerDialog.setTitle("Hasta fecha");

        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) -> {
                    fromDate = year+"-"+String.format(Locale.getDefault(), "%02d",(monthOfYear + 1))+"-"+String.format(Locale.getDefault(), "%02d",dayOfMonth);
                    toDatePickerDialog.show();
                },
                Integer.parseInt(DateTime.getYear()),
                Integer.parseInt(DateTime.getMonth())-1,
                Integer.parseInt(DateTime.getDay()));
        fromDatePickerDialog.setTitle("Desde fecha");
        fromDatePickerDialog.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The cast works because only the ListView is registered for this menu; the header shows
        // the pressed row's order id.
        menu.setHeaderTitle("Pedido:\nNo.: "+listOrderHeaderController.get(info.position).getOrderID());
        getMenuInflater().inflate(R.menu.context_menu_orders, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The position is kept in _position because print, modify, delete and the printer
        // picker's result read it later.
        _position = info.position;
        switch (item.getItemId()){
            case R.id.item_order_delete:
                deleteOrder(listOrderHeaderController.get(_position));
                return true;
            case R.id.item_order_modify:
                modify();
                return true;
            case R.id.item_order_view:
                showOrder();
                return true;
            case R.id.item_view_print:
                print();
                return true;
            case R.id.item_view_share:
                ShareOrderRepository.Share(listOrderHeaderController.get(_position));
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    private void print(){
        // Prints only when the row at _position is not null, and passes true as the second
        // argument, where the automatic print in displayData passes false.
        if(listOrderHeaderController.get(_position) != null){
            OrdersPrint.printOrder(listOrderHeaderController.get(_position), true);
        }
    }

    private void modify(){
        // OrdersRepository works on its static _OrderID, so it has to be set before editOrder
        // runs.
        OrdersRepository._OrderID = listOrderHeaderController.get(_position).getOrderID();
        OrdersRepository.editOrder();
    }

    private void showOrder(){
        // Extras are passed as two parallel arrays, keys first and values second, with the order
        // id as text.
        String[] keys = {"order_id"};
        String[] values = {Integer.toString(listOrderHeaderController.get(_position).getOrderID())};

        ArrayList<String[]> putExtras = new ArrayList<>();

        putExtras.add(keys);
        putExtras.add(values);

        new ADGCloseAndStartActivity(this, false, OrderView.class, R.string.app_name_large, putExtras);
    }

    public void deleteOrder(OrdersHeaderController order){
        // Deleting needs the not-allow-delete setting equal to 0 and the order status equal to 0;
        // any other status is reported as an already synchronized order.
        if (settingsController.getNot_allow_delete_orders() == 0){
            if (order.getOrderStatus() == 0) {
                // The static id is set before deleteOrder because the repository reads it.
                OrdersRepository._OrderID =  listOrderHeaderController.get(_position).getOrderID();
                OrdersRepository.deleteOrder();
            }else CreateDialog.MessageAlert(this, "Pedido sincronizado","Este pedido ya ha sido sincronizado, no se puede eliminar.");
        }else CreateDialog.MessageAlert(this, "No permitido","No est\u00e1 permitido eliminar pedidos.");
    }

    /**
     * Created enabled, so it handles every back press while this screen is active.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    /**
     * Leaving opens the dashboard through the same helper used for the other screen changes.
     */
    private void closeWindow(){
        new ADGCloseAndStartActivity(this, false, DashboardActivity.class, R.string.app_name_large);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    /* ORDERS PRINT */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The static activity reference is pointed back at this screen, held weakly, once the
        // picker result arrives.
        Repository._Activity = new WeakReference<>(this);
        if (requestCode == PrinterRepository.REQUEST_GET_DEVICE) {
            if (resultCode == Activity.RESULT_OK) {
                String address = data.getStringExtra("device_address");

                // A valid Bluetooth MAC address starts a Bluetooth connection and the polling
                // print; any other text is treated as a network printer address, and no print is
                // started here.
                if(BluetoothAdapter.checkBluetoothAddress(address)){
                    orderToPrint = listOrderHeaderController.get(_position);
                    PrinterRepository.establishBluetoothConnection(address, null);
                    callPrint();
                }else  PrinterRepository.establishNetworkConnection(address);
            }
        }
    }

    // Retries every 5 seconds until the Bluetooth printer is connected, then prints
    public void callPrint(){

        // Polls on the main thread and reschedules itself until BLUETOOTH_IS_CONNECTED is true or
        // this screen is destroyed, with no other retry limit. It prints the order taken in
        // onActivityResult, before onResume reloads the list.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The check runs 5000 ms after each call, so the first print attempt comes at least five
        // seconds after the printer is picked.
        mainHandler.postDelayed(() -> {

            if (PrinterRepository.BLUETOOTH_IS_CONNECTED){
                OrdersRepository.printCurrentProductFromOrder(orderToPrint);
            }else if (!isDestroyed()) callPrint();

        }, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing restart and closing the connection on destroy ends printer activity; a pending
        // callPrint then stops retrying because isDestroyed is true.
        PrinterRepository.restart = false;
        PrinterRepository.closeActiveConnection();
    }

    private void setOrderCash(){
        if(settingsController.getNot_allow_cash_order() == 0){
            // A separate model instance is used here and captured by the dialog's lambda so it can
            // delete the temporary order later.
            OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(this, deviceSetting);
            // A count above 0 means a temporary cash order is still in progress; answering yes
            // deletes it before starting a new one, while answering no keeps it and does nothing.
            if(ordersHeaderModel.existsOrderTemporary() > 0) {
                CreateDialog.YesNo(this, "Pedido en proceso",
                        "Hay un pedido al contado en proceso, \u00bfDesea eliminarlo?", () -> {
                            ordersHeaderModel.deleteOrdersHeaderTemporary();
                            CustomersRepository._goToOrderOrCreateNewOrderOrInvoice(null, true);
                        });
            }else CustomersRepository._goToOrderOrCreateNewOrderOrInvoice(null, true);
        }else CreateDialog.MessageAlert(this, "Pedido al contado", "No est\u00e1 permitido realizar pedidos al contado!");
    }
}
