/*
 * Drives the customer screens end to end under Robolectric against a CompanyServer that is built
 * for each test and reached only through server.url(). loggedInWithData logs in, points the stored
 * host at that server and runs the CustomerSync receive chain, so every test that uses it starts
 * from the same customers, products and pending invoices. Tests then open screens with open(),
 * follow each screen that the app starts with next(), answer the app's dialogs with yes() or
 * dialogMessage(), and read back what was stored through the model classes. Orders, quotations,
 * invoices and returns are written straight through their models by the helpers at the end. Two
 * pieces of static state are reset between tests: the server, and CustomersModel.sortOption.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.datecs.api.printer.PrintLog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.maps.android.clustering.ClusterManager;
import com.pelranix.sdmv2.adapter.CustomersAdapter;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DetailsOfTheInvoiceController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.controllers.VisitController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.CustomersNewModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.models.system.UsersCompaniesModel;
import com.pelranix.sdmv2.models.system.UsersModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.maps.MapClusterActivity;
import com.pelranix.sdmv2.updates.maps.MapView;
import com.pelranix.sdmv2.updates.maps.MyItem;
import com.pelranix.sdmv2.updates.new_customers.NewCustomerActivity;
import com.pelranix.sdmv2.updates.new_customers.NewCustomerListActivity;
import com.pelranix.sdmv2.updates.returns_new.ReturnInvoiceProductModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewHeader;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewItem;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.updates.statement_of_account.PendingInvoicesList;
import com.pelranix.sdmv2.updates.statement_of_account.PendingInvoicesPaymentForm;
import com.pelranix.sdmv2.updates.sync.CustomerNewSync;
import com.pelranix.sdmv2.updates.sync.CustomerSendSync;
import com.pelranix.sdmv2.updates.sync.CustomerSync;
import com.pelranix.sdmv2.updates.sync.SyncBaseModel;
import com.pelranix.sdmv2.updates.sync.VisitSync;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.views.forms.CustomerForm;
import com.pelranix.sdmv2.views.forms.InvoiceAddProductManualForm;
import com.pelranix.sdmv2.views.forms.OrderAddProductManualForm;
import com.pelranix.sdmv2.views.forms.QuotationAddProductManualForm;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;
import com.pelranix.sdmv2.views.forms.VisitForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.pelranix.sdmv2.views.lists.ReceivablesInvoicesList;
import com.pelranix.sdmv2.views.lists.VisitList;
import com.pelranix.sdmv2.views.views.CustomersReadByBarCode;
import com.pelranix.sdmv2.views.views.CustomersReadByBarCodeQuotation;
import com.pelranix.sdmv2.views.views.OrderSummaryInProcessView;
import com.pelranix.sdmv2.views.views.QuotationSummaryInProcessView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CompanyServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/** Customers, customer dashboard, visits, new customers, statement of account and maps. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    /** This test's own server replacement, so that what one test sends is not mistaken for another's. */
    static CompanyServer server;

    /**
     * A new server per test, started before anything logs in, because loggedInWithData copies
     * server.url() into the stored host.
     */
    @Before
    public void startServer() throws Exception {
        server = new CompanyServer(0);
        server.start();
    }

    /**
     * CustomersModel.sortOption is static, so a sort picked in one test would outlive it; 2 is the
     * value put back after each test.
     */
    @After
    public void stopServerAndDefaultSort() {
        server.stop();
        CustomersModel.sortOption = 2;
    }

    // ---- the jobs, each from its screens

    @Test
    public void customerListSearchesFiltersSortsPagesAndOffersTheCustomerMenu() throws Exception {
        // The dashboard returned here is also the Context used later for models built outside any
        // screen.
        Activity home = loggedInWithData();
        CustomersList list = open(CustomersList.class);
        // shown() polls until exactly four codes are listed, then the order is compared.
        assertEquals(List.of("CL0004", "CL0001", "CL0003", "CL0002"), shown(list, 4)); // by name

        SearchView search = list.findViewById(R.id.searchView1);
        // Submitting "farmacia" leaves one customer; clearing the query without submitting brings
        // all four back, so the list also reacts to the text itself.
        search.setQuery("farmacia", true);
        assertEquals(List.of("CL0003"), shown(list, 1));
        search.setQuery("", false);
        assertEquals(4, shown(list, 4).size());

        shadowOf(list).clickMenuItem(R.id.item_advanced_search);
        idle();
        // Position 1 of the routes spinner is R02; idling after setSelection lets the selection
        // listener run before the positive button reads it.
        Spinner routes = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spinnerRoutes);
        assertEquals("R02 - Ruta Gazcue", routes.getItemAtPosition(1).toString());
        routes.setSelection(1);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the two customers on R02 remain, and the filter card names the kind of filter in
        // use.
        assertEquals(List.of("CL0004", "CL0003"), shown(list, 2));
        assertEquals("rutas", text(list, R.id.filterCardText));

        list.findViewById(R.id.imageViewSort).performClick();
        // Item 0 of the sort dialog sorts by code; the reload is awaited by polling until CL0003
        // comes first, then the full order is checked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // by code
        App.waitUntil(() -> codes(list).get(0).equals("CL0003"));
        assertEquals(List.of("CL0003", "CL0004"), codes(list));

        // per-customer menu: 11 actions; information opens the customer record
        ListView lv = list.findViewById(R.id.listViewCustomers);
        // After the sort, position 1 is CL0004; the call returns every item of the context menu,
        // of which there are 11.
        List<MenuItem> items = contextItem(list, lv, 1, R.id.item_view_info);
        assertEquals(11, items.size());
        // Compares the started intent's extras with those of an intent that customer() builds for
        // CL0004, as strings, so only the extras must match.
        assertEquals(customer(CustomerForm.class, "CL0004").getExtras().toString(), next(list, CustomerForm.class).getExtras().toString());
        contextItem(list, lv, 0, R.id.item_view_not_sale_visit);
        Intent visit = next(list, VisitForm.class);
        assertEquals("CL0003", visit.getStringExtra("customer_code"));
        assertEquals("0", visit.getStringExtra("visit_id"));
        // A plain tap, with no menu, on row 0 (CL0003) opens that customer's dashboard.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertEquals("CL0003", next(list, CustomerDashActivity.class).getStringExtra("customer_code"));

        // paging: 200 rows first, 50 more from the footer
        JSONObject template = new JSONObject(Files.readString(Path.of("stubs/server/data.json"))).getJSONObject("tables").getJSONArray("customers").getJSONObject(0);
        JSONArray many = new JSONArray();
        for (int i = 0; i < 230; i++)
            many.put(new JSONObject(template.toString()).put("customer_code", String.format("CX%04d", i)).put("customer_name", String.format("Cliente %03d", i)));
        CustomersModel model = new CustomersModel(home, device(home));
        // The 230 rows go to the staging table first and are then moved to the final table,
        // leaving 4 + 230 = 234 customers.
        model.createNewCustomers(many, 1);
        model.saveCustomersInFinalTable();
        CustomersList big = open(CustomersList.class);
        shadowOf(big).clickMenuItem(R.id.item_advanced_search); // all routes again
        idle();
        ((Spinner) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spinnerRoutes)).setSelection(2);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the first page of 200 rows is loaded at first.
        assertEquals(200, shown(big, 200).size());
        ListView blv = big.findViewById(R.id.listViewCustomers);
        // The adapter's last position is the list footer; clicking its view loads the next page,
        // and since only 34 rows remain the total becomes 234.
        blv.getAdapter().getView(blv.getAdapter().getCount() - 1, null, blv).performClick();
        assertEquals(234, shown(big, 234).size());
    }

    @Test
    public void modulesHiddenForTheUserAreLeftOutOfTheCustomerMenuAndDashboard() throws Exception {
        // This user has only two customers, and only the menu items still visible after hiding are
        // compared, in order.
        loggedInWithData("vendedor2", "5678"); // invoicing hidden for this user
        CustomersList list = open(CustomersList.class);
        assertEquals(List.of("CL1002", "CL1001"), shown(list, 2));
        List<String> visible = new ArrayList<>();
        // The id 0 passed to contextItem is used here only to read the menu's items back.
        for (MenuItem item : contextItem(list, list.findViewById(R.id.listViewCustomers), 0, 0)) if (item.isVisible()) visible.add(item.getTitle().toString());
        assertEquals(List.of("Nuevo pedido", "Nueva cotización", "Estado de cuenta", "Devolución", "Pago adelantado", "Depósito de facturas", "Visita no venta",
                "Último pedido", "Ver en mapa", "Información"), visible);
        CustomerDashActivity dash = open(CustomerDashActivity.class, customer(CustomerDashActivity.class, "CL1001"));
        layout(dash);
        RecyclerView options = dash.findViewById(R.id.customerOptionsRecyclerView);
        // Nine options instead of the ten shown to the default user; the loop checks the laid-out
        // children for the hidden invoice option.
        assertEquals(9, options.getAdapter().getItemCount());
        for (int i = 0; i < options.getChildCount(); i++) assertNotEquals("Factura ranchera", ((TextView) options.getChildAt(i).findViewById(R.id.option_tittle)).getText().toString());
    }

    @Test
    public void anEmptyCustomerListOffersToSynchronize() throws Exception {
        // Logs in without running the receive chain, so the customer table is still empty.
        Robolectric.buildActivity(DashboardActivity.class, App.login("vendedor", "1234")).setup();
        CustomersList list = open(CustomersList.class);
        // The sync button appears once the empty list is loaded, and the list itself is then gone.
        App.waitUntil(() -> list.findViewById(R.id.button_sync).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.listViewCustomers).getVisibility());
        list.findViewById(R.id.button_sync).performClick();
        next(list, SynchronizationForm.class);
    }

    @Test
    public void customerDashboardShowsAccountOptionsLastActionsAndPrintsTheReceiptJustMade() throws Exception {
        Activity home = loggedInWithData();
        // The four helpers store one document of each kind for CL0001, and these become the
        // dashboard's last actions.
        int order = order(home);
        long quotation = quotation(home);
        int invoice = invoice(home);
        returnOfGoods(home);
        CustomerDashActivity dash = open(CustomerDashActivity.class, customer(CustomerDashActivity.class, "CL0001"));
        // Available credit is the limit less the balance: 50,000.00 - 18,500.00 = 31,500.00.
        assertEquals("18,500.00", text(dash, R.id.balance_text));
        assertEquals("50,000.00", text(dash, R.id.credit_limit_text));
        assertEquals("31,500.00", text(dash, R.id.available_credit_text));
        assertEquals(View.GONE, dash.findViewById(R.id.closed_credit_layout).getVisibility());
        layout(dash);
        RecyclerView options = dash.findViewById(R.id.customerOptionsRecyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) titles.add(((TextView) options.getChildAt(i).findViewById(R.id.option_tittle)).getText().toString());
        assertEquals(List.of("Pedido", "Cotización", "Factura ranchera", "Estado de cuenta", "Devolución", "Pago adelantado", "Depósito de facturas",
                "Visita no venta", "Editar ubicación", "Ver en mapa"), titles);

        // pending invoices and the sheet of one
        dash.findViewById(R.id.statementCardViewVisibilityBtn).performClick();
        layout(dash);
        RecyclerView invoices = dash.findViewById(R.id.invoicesRecyclerView);
        assertEquals(2, invoices.getAdapter().getItemCount());
        invoices.getChildAt(0).performClick();
        // The sheet of the first pending invoice shows its number followed by its term.
        assertEquals("FT-000101 - CR30", sheetText(dash, R.id.TextViewInvoiceNumber));

        // last actions: each opens the sheet of its document
        Map<String, View> actions = actions(dash);
        assertEquals(Set.of("Pedido", "Cotización", "Factura", "Devolucion"), actions.keySet());
        actions.get("Pedido").performClick();
        // The sheet of each document shows the id that its helper returned.
        assertEquals(String.valueOf(order), sheetText(dash, R.id.id_text));
        assertEquals("1", sheetText(dash, R.id.quantity_text));
        actions.get("Cotización").performClick();
        assertEquals(String.valueOf(quotation), sheetText(dash, R.id.id_text));
        actions.get("Factura").performClick();
        assertEquals(String.valueOf(invoice), sheetText(dash, R.id.id_text));
        actions.get("Devolucion").performClick();
        assertEquals("FT-000101", sheetText(dash, R.id.invoice_text));

        // duplicating the order starts a new one for the customer with the same lines
        actions.get("Pedido").performClick();
        // Duplicating asks for confirmation, which yes() gives, and then opens the product list
        // for the same customer.
        sheet(dash).findViewById(R.id.btnDuplicate).performClick();
        idle();
        yes();
        next(dash, ProductsList.class);
        assertEquals("CL0001", customers(home).getCustomerOrder().get(0).getCustomerCode());
        // The duplicate's single line sits among the temporary order lines of company "01".
        assertEquals(1, new DetailsOfTheOrdersModel(home, device(home)).getTemporary("01").size());

        // information sheet; a new location taken on the spot is saved and sent
        dash = open(CustomerDashActivity.class, customer(CustomerDashActivity.class, "CL0001"));
        shadowOf(dash).clickMenuItem(R.id.item_info);
        idle();
        List<Fragment> fragments = dash.getSupportFragmentManager().getFragments();
        // The information sheet is the newest fragment of the dashboard.
        View info = fragments.get(fragments.size() - 1).getView();
        assertEquals("R01 - Ruta Los Mina", ((TextView) info.findViewById(R.id.route_text)).getText().toString());
        assertEquals("Pedro Julio Almonte", ((TextView) info.findViewById(R.id.owner_text)).getText().toString());
        // The fix must exist before the option is tapped, because the location is taken when the
        // user confirms.
        gps(18.4901, -69.8675);
        option(dash, "Editar ubicación");
        assertEquals("¿Desea editar la geolocalización al cliente [CL0001]?", yes());
        // Status 0 together with the new latitude shows the location was saved and then sent; the
        // server copy is checked after.
        App.waitUntil(() -> stored(home, "CL0001").getCustomerStatus() == 0 && stored(home, "CL0001").getCustomerLatitude() == 18.4901);
        assertEquals(-69.8675, stored(home, "CL0001").getCustomerLongitude(), 1e-9);
        assertEquals("18.4901", received("customer_locations", "CL0001").get("customer_latitude").toString());

        // a receipt made from the statement comes back here and prints on the user's printer
        printer(home);
        // printer() has just cleared the print log, so the texts checked below come only from this
        // receipt.
        Intent back = payInCash(home, "CL0001", "12000");
        dash = open(CustomerDashActivity.class, back);
        assertEquals("¿Desea imprimir la transacción realizada?", yes());
        App.waitUntil(() -> PrintLog.printed.toString().contains("12,000.00"));
        assertTrue(PrintLog.printed.toString(), PrintLog.printed.toString().contains("Colmado La Esperanza"));
        // After the 12,000.00 cash receipt the balance drops from 18,500.00 to 6,500.00.
        assertEquals("6,500.00", text(open(CustomerDashActivity.class, customer(CustomerDashActivity.class, "CL0001")), R.id.balance_text));
    }

    @Test
    public void customerRecordSavesANewLocationThatIsSent() throws Exception {
        loggedInWithData();
        CustomerForm form = open(CustomerForm.class, customer(CustomerForm.class, "CL0003"));
        assertEquals("CL0003 - Farmacia San Rafael", text(form, R.id.editTextCustomerName));
        assertEquals("R02 - Ruta Gazcue", text(form, R.id.editTextCustomerRoute));
        assertEquals("80,000.00", text(form, R.id.editTextCustomerCreditLimited));
        gps(18.4755, -69.9123);
        // The geolocation button fills latitude and longitude from the fix set by gps().
        form.findViewById(R.id.button_load_geolocation).performClick();
        assertEquals("18.4755", text(form, R.id.editTextCustomerLatitude));
        assertEquals("-69.9123", text(form, R.id.editTextCustomerLongitude));
        shadowOf(form).clickMenuItem(R.id.item_save);
        yes();
        CustomersController saved = stored(form, "CL0003");
        assertEquals(18.4755, saved.getCustomerLatitude(), 1e-9);
        assertEquals(-69.9123, saved.getCustomerLongitude(), 1e-9);
        // Saving marks the customer with status 1, and a completed send brings it back to 0, as
        // awaited below.
        assertEquals(1, saved.getCustomerStatus()); // pending send

        // the send the form makes once the user serial is confirmed (the replacement refuses the serial)
        SyncBaseModel.syncLog = null;
        new CustomerSendSync(form, new HostsModel(form).getHost().getHostID(), null);
        App.waitUntil(() -> stored(form, "CL0003").getCustomerStatus() == 0);
        Map<String, Object> sent = received("customer_locations", "CL0003");
        assertEquals("CL0003", sent.get("customer_code"));
        assertEquals(18.4755, Double.parseDouble(sent.get("customer_latitude").toString()), 1e-9);
        assertEquals(-69.9123, Double.parseDouble(sent.get("customer_longitude").toString()), 1e-9);
        assertEquals(0, stored(form, "CL0003").getCustomerStatus());
    }

    @Test
    public void orderQuotationAndInvoiceStartForTheCustomerFromTheListAndTheDashboard() throws Exception {
        Activity home = loggedInWithData();
        // With add-by-click on, tapping a product opens the manual form of the document being
        // made, which tapFirstProduct returns.
        settings(home, st -> st.setAddProductWithClick(1));
        // (with several in process, the product list serves the order first, then the quotation)
        CustomerDashActivity dash = open(CustomerDashActivity.class, customer(CustomerDashActivity.class, "CL0003"));
        option(dash, "Factura ranchera");
        Intent products = next(dash, ProductsList.class);
        // Starting an invoice passes order "0" and transaction "2", while starting an order passes
        // order "1", as checked further down.
        assertEquals("0", products.getStringExtra("order"));
        assertEquals("2", products.getStringExtra("transaction"));
        assertEquals("CL0003", new InvoiceHeaderModel(home, device(home)).getInvoiceHeaderTemporary().getInvoiceCustomerCode());
        assertEquals(InvoiceAddProductManualForm.class.getName(), tapFirstProduct(products).getComponent().getClassName());

        dash = open(CustomerDashActivity.class, customer(CustomerDashActivity.class, "CL0001"));
        option(dash, "Cotización");
        products = next(dash, ProductsList.class);
        assertEquals("CL0001", new QuotationsHeaderModel(home, device(home)).getOrderHeaderTemporary().getOrderCustomerCode());
        assertEquals("CL0001", customers(home).getCustomerQuotation().get(0).getCustomerCode());
        assertEquals(QuotationAddProductManualForm.class.getName(), tapFirstProduct(products).getComponent().getClassName());

        CustomersList list = open(CustomersList.class);
        shown(list, 4);
        // The row is found by code, because the list order depends on the sort option.
        contextItem(list, list.findViewById(R.id.listViewCustomers), position(list, "CL0002"), R.id.item_add_order);
        products = next(list, ProductsList.class);
        assertEquals("1", products.getStringExtra("order"));
        assertEquals("CL0002", new OrdersHeaderModel(home, device(home)).getOrderHeaderTemporary().getOrderCustomerCode());
        assertEquals("CL0002", customers(home).getCustomerOrder().get(0).getCustomerCode());
        assertEquals(OrderAddProductManualForm.class.getName(), tapFirstProduct(products).getComponent().getClassName());
    }

    @Test
    public void startingAnOrderChecksCutOffExpiredInvoicesClosedCreditOrderInProcessAndLocation() throws Exception {
        Activity home = loggedInWithData();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Sets the cut-off to the current hour, so the current time is already past it; at hour 0
        // it becomes 1 and the check below is skipped.
        settings(home, st -> st.setCut_off_time_for_placing_orders(Math.max(hour, 1)));
        CustomerDashActivity dash = open(CustomerDashActivity.class, customer(CustomerDashActivity.class, "CL0003"));
        option(dash, "Pedido");
        if (hour >= 1) {
            assertTrue(dialogMessage(), dialogMessage().startsWith("Se ha superado la hora límite configurada para realizar pedidos"));
            assertTrue(customers(home).getCustomerOrder().isEmpty());
        }
        // Cut-off 0 takes the hour limit out of play; with 0 days allowed, any invoice past its
        // due date blocks CL0001, and closed credit blocks CL0004.
        settings(home, st -> { st.setCut_off_time_for_placing_orders(0); st.setNot_sell_to_customers_with_expired_invoices(1); st.setExpired_invoices_days(0);
            st.setBlock_transactions_on_closed_credit(1); });
        dash = open(CustomerDashActivity.class, customer(CustomerDashActivity.class, "CL0001")); // FT-000101 expired 2026-11-27
        option(dash, "Pedido");
        assertEquals("Acción NO permitida: cliente posee facturas con más de 0 días, comuníquese con el departamento de crédito.", dialogMessage());
        dash = open(CustomerDashActivity.class, customer(CustomerDashActivity.class, "CL0004"));
        assertEquals(View.VISIBLE, dash.findViewById(R.id.closed_credit_layout).getVisibility());
        option(dash, "Pedido");
        assertEquals("No está permitido realizar transacciones a clientes con crédito cerrado.", dialogMessage());
        assertTrue(customers(home).getCustomerOrder().isEmpty());

        // GPS required: no fix, no order; with a fix the order keeps where it was started
        settings(home, st -> st.setRequiredActiveGPS(1));
        dash = open(CustomerDashActivity.class, customer(CustomerDashActivity.class, "CL0003"));
        option(dash, "Pedido");
        assertEquals("No es posible determinar su ubicación para realizar el pedido.", dialogMessage());
        gps(18.47, -69.9);
        option(dash, "Pedido");
        next(dash, ProductsList.class);
        OrdersHeaderController started = new OrdersHeaderModel(home, device(home)).getOrderHeaderTemporary();
        assertEquals("CL0003", started.getOrderCustomerCode());
        assertEquals(18.47, started.getLatitude(), 1e-9);
        assertEquals(-69.9, started.getLongitude(), 1e-9);

        // another customer while that order is in process: keep it, or drop it for the new one
        dash = open(CustomerDashActivity.class, customer(CustomerDashActivity.class, "CL0002"));
        option(dash, "Pedido");
        assertEquals(dash.getString(R.string.customer_alert_order_options), dialogMessage());
        // btnNo keeps the order in process for CL0003 and still opens the product list; answering
        // yes on the next try replaces it with a CL0002 order.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnNo).performClick();
        next(dash, ProductsList.class);
        assertEquals("CL0003", customers(home).getCustomerOrder().get(0).getCustomerCode());
        option(dash, "Pedido");
        yes();
        next(dash, ProductsList.class);
        assertEquals("CL0002", customers(home).getCustomerOrder().get(0).getCustomerCode());
        assertEquals("CL0002", new OrdersHeaderModel(home, device(home)).getOrderHeaderTemporary().getOrderCustomerCode());

        // a customer without location when it is required: the device's position is saved for the customer first
        settings(home, st -> { st.setRequiredActiveGPS(0); st.setCustomerRequiredLocation(1); });
        // A latitude and longitude of 0 are stored to make CL0004 a customer without a location.
        CustomersController noLocation = stored(home, "CL0004");
        noLocation.setCustomerLatitude(0);
        noLocation.setCustomerLongitude(0);
        customers(home).updateCustomerGeolocation(noLocation);
        // The closed-credit block is lifted so that CL0004 can start a document at all.
        settings(home, st -> st.setBlock_transactions_on_closed_credit(0));
        dash = open(CustomerDashActivity.class, customer(CustomerDashActivity.class, "CL0004"));
        option(dash, "Cotización");
        // On confirmation, the device position from the last gps() call is saved for the customer
        // before the quotation starts.
        assertEquals(dash.getString(R.string.customer_dialog_not_exists_location), yes());
        next(dash, ProductsList.class);
        assertEquals(18.47, stored(home, "CL0004").getCustomerLatitude(), 1e-9);
        assertEquals(-69.9, stored(home, "CL0004").getCustomerLongitude(), 1e-9);
        assertEquals("CL0004", customers(home).getCustomerQuotation().get(0).getCustomerCode());
    }

    @Test
    public void aQuotationPutOnHoldIsResumedWithItsLines() throws Exception {
        Activity home = loggedInWithData();
        CustomerDashActivity dash = open(CustomerDashActivity.class, customer(CustomerDashActivity.class, "CL0001"));
        option(dash, "Cotización");
        next(dash, ProductsList.class);
        OrdersHeaderController started = new QuotationsHeaderModel(home, device(home)).getOrderHeaderTemporary();
        // The line is added directly to the temporary quotation id, with product P001 and quantity
        // 10 from line().
        new DetailsOfTheQuotationsModel(home, device(home)).addItemToOrder(line(started.getOrderID())); // a line as the product form adds it
        QuotationSummaryInProcessView summary = open(QuotationSummaryInProcessView.class);
        shadowOf(summary).clickMenuItem(R.id.item_save_order_temp);
        yes();
        next(summary, CustomersList.class);
        // Putting the quotation on hold leaves no temporary quotation, and returns to the customer
        // list.
        assertEquals(0, new QuotationsHeaderModel(home, device(home)).existsOrderTemporary());

        dash = open(CustomerDashActivity.class, customer(CustomerDashActivity.class, "CL0001"));
        option(dash, "Cotización");
        assertEquals("Existe una cotización en espera para este cliente, ¿Desea eliminarla?", dialogMessage());
        // Keeping the held quotation resumes it for CL0001, with its line, and starts no order.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnNo).performClick(); // keep it
        next(dash, ProductsList.class);
        assertEquals("CL0001", new QuotationsHeaderModel(home, device(home)).getOrderHeaderTemporary().getOrderCustomerCode());
        assertEquals("CL0001", customers(home).getCustomerQuotation().get(0).getCustomerCode());
        assertTrue(customers(home).getCustomerOrder().isEmpty());
        List<DetailsOfTheOrderController> lines = new DetailsOfTheQuotationsModel(home, device(home)).getAllOrdersItemsTemporary("01");
        assertEquals(1, lines.size());
        assertEquals("P001", lines.get(0).getOrderItemProductReference());
        assertEquals(10, lines.get(0).getOrderItemQuantity(), 0.001);
    }

    @Test
    public void customersAreCheckedInAndOutByBarCode() throws Exception {
        Activity home = loggedInWithData();
        // free reading: the scanned customer and its options
        CustomersList list = open(CustomersList.class);
        shadowOf(list).clickMenuItem(R.id.item_list_read_barcode);
        CustomersReadByBarCode reader = open(CustomersReadByBarCode.class, next(list, CustomersReadByBarCode.class));
        reader.findViewById(R.id.ButtonReadByBarcode).performClick();
        // A code with a suffix after the customer code still selects CL0002.
        scan(reader, "CL0002-7701");
        assertEquals("CL0002 - Supermercado El Buen Precio", text(reader, R.id.textViewCustomerName));
        ListView options = reader.findViewById(R.id.ListViewCustomersOption);
        // Four options for a free reading; position 3 opens the customer record.
        assertEquals(4, options.getAdapter().getCount());
        options.performItemClick(null, 3, 3);
        assertEquals("CL0002", next(reader, CustomerForm.class).getStringExtra("customer_code"));

        // a seller who must read the customer's code when an order opens and when it is saved
        ContentValues mode = new ContentValues();
        mode.put(UsersCompaniesModel.getKeyRequiredBarCode(), 4);
        // An update with no where clause changes every user-company row, so the bar-code mode
        // applies to the logged-in user.
        new DatabaseManager(home, customers(home).getDbHandler()).update(UsersCompaniesModel.getTableUsersCompanies(), mode, null, null);
        CustomerDashActivity dash = open(CustomerDashActivity.class, customer(CustomerDashActivity.class, "CL0001"));
        option(dash, "Pedido");
        Intent check = next(dash, CustomersReadByBarCode.class);
        // Opening an order now goes to a reader that carries the customer, an action and an event,
        // and no order exists until the read matches.
        assertEquals(List.of("CL0001", "1", "1"), List.of(check.getStringExtra("customer_code"), check.getStringExtra("action"), check.getStringExtra("event")));
        assertTrue(customers(home).getCustomerOrder().isEmpty());
        reader = open(CustomersReadByBarCode.class, check);
        // The reader opened with these extras starts a scan by itself, which scan() answers; after
        // the mismatch the button asks for another scan.
        scan(reader, "CL0002"); // the wrong customer
        assertEquals("El Cliente código [ CL0002] no coincide con el cliente enviado para lectura [CL0001]", dialogMessage());
        assertTrue(customers(home).getCustomerOrder().isEmpty());
        reader.findViewById(R.id.ButtonReadByBarcode).performClick();
        scan(reader, "CL0001");
        next(reader, ProductsList.class);
        assertEquals("CL0001", customers(home).getCustomerOrder().get(0).getCustomerCode());

        // saving the order asks for the closing read first
        OrderSummaryInProcessView summary = open(OrderSummaryInProcessView.class);
        summary.findViewById(R.id.buttonOrderSave).performClick();
        idle();
        // Saving the order asks for a second read, with action and event "2"; a matching read
        // records the closing read on the customer.
        check = next(summary, CustomersReadByBarCode.class);
        assertEquals(List.of("CL0001", "2", "2"), List.of(check.getStringExtra("customer_code"), check.getStringExtra("action"), check.getStringExtra("event")));
        reader = open(CustomersReadByBarCode.class, check);
        scan(reader, "CL0001");
        next(reader, OrderSummaryInProcessView.class);
        assertEquals(1, stored(home, "CL0001").getCustomerBarCodeClose());

        // the same for a quotation
        dash = open(CustomerDashActivity.class, customer(CustomerDashActivity.class, "CL0003"));
        option(dash, "Cotización");
        // Quotations use a reader screen of their own, and a matching read starts the quotation.
        CustomersReadByBarCodeQuotation quotationReader = open(CustomersReadByBarCodeQuotation.class, next(dash, CustomersReadByBarCodeQuotation.class));
        scan(quotationReader, "CL0003");
        next(quotationReader, ProductsList.class);
        assertEquals("CL0003", customers(home).getCustomerQuotation().get(0).getCustomerCode());
    }

    @Test
    public void barCodeFirstOptionOpensVisitsWhenOrdersAndQuotationsAreHidden() throws Exception {
        Activity home = loggedInWithData();
        // Hides the order and quotation modules for the user by changing their rows directly.
        Sales.sql(home, "UPDATE table_modules_by_user SET visible = 0 WHERE module_code IN ('MPED', 'MCOT')");
        for (Class<? extends Activity> screen : List.of(CustomersReadByBarCode.class, CustomersReadByBarCodeQuotation.class)) {
            // Each reader is opened with no customer extra, so it waits for the button before
            // scanning.
            Activity reader = open(screen);
            reader.findViewById(R.id.ButtonReadByBarcode).performClick();
            scan(reader, "CL0002");
            ListView options = reader.findViewById(R.id.ListViewCustomersOption);
            assertEquals(3, options.getAdapter().getCount()); // visits, map, info
            options.performItemClick(null, 0, 0);
            assertEquals("CL0002", next(reader, VisitList.class).getStringExtra("customer_code"));
        }
        assertTrue(customers(home).getCustomerOrder().isEmpty());
        assertTrue(customers(home).getCustomerQuotation().isEmpty());
    }

    @Test
    public void visitWithoutSaleIsRecordedListedFilteredSentAndDeleted() throws Exception {
        loggedInWithData();
        CustomerDashActivity dash = open(CustomerDashActivity.class, customer(CustomerDashActivity.class, "CL0001"));
        option(dash, "Visita no venta");
        VisitForm form = open(VisitForm.class, next(dash, VisitForm.class));
        assertEquals("Colmado La Esperanza", text(form, R.id.textViewCustomerName));
        Spinner types = form.findViewById(R.id.spinnerVisitType);
        assertEquals("2 - No tiene dinero", types.getItemAtPosition(1).toString());
        // Idling after each setSelection lets the spinner listener run before save reads the
        // chosen type.
        types.setSelection(types.getCount() - 1); // "Todos" is no visit type
        idle();
        shadowOf(form).clickMenuItem(R.id.item_save);
        // Saving with no real visit type only shows a toast and starts no screen.
        assertEquals("Favor seleccionar un tipo de visita", ShadowToast.getTextOfLatestToast());
        types.setSelection(1);
        idle();
        ((EditText) form.findViewById(R.id.editTextVisitNote)).setText("Volver el viernes");
        shadowOf(form).clickMenuItem(R.id.item_save);
        dash = open(CustomerDashActivity.class, next(form, CustomerDashActivity.class));
        VisitModel visits = new VisitModel(form, device(form));
        VisitController v = visits.getAllVisit(null, false).get(0);
        // Position 1 of the spinner is visit type 2.
        assertEquals(2, v.getVisitTypeID());
        assertEquals("Volver el viernes", v.getVisitNote());
        assertEquals("CL0001", v.getVisitCustomerCode());
        layout(dash);
        RecyclerView actions = dash.findViewById(R.id.lastActionsRecyclerView);
        assertEquals("No venta", ((TextView) actions.getChildAt(0).findViewById(R.id.action_text)).getText().toString());

        VisitList list = open(VisitList.class);
        assertEquals("1", text(list, R.id.textViewVisitQty));
        contextItem(list, list.findViewById(R.id.listViewVisit), 0, R.id.item_visit_modify);
        form = open(VisitForm.class, next(list, VisitForm.class));
        assertEquals("Volver el viernes", text(form, R.id.editTextVisitNote));
        ((EditText) form.findViewById(R.id.editTextVisitNote)).setText("Volver el lunes");
        shadowOf(form).clickMenuItem(R.id.item_save);
        next(form, CustomerDashActivity.class);
        // Editing saves over the existing visit, so the count stays at one.
        assertEquals(1, visits.getAllVisit(null, false).size());
        v = visits.getAllVisit(null, false).get(0);
        assertEquals("Volver el lunes", v.getVisitNote());
        list = open(VisitList.class);
        shadowOf(list).clickMenuItem(R.id.item_only_today_visits);
        assertEquals("1", text(list, R.id.textViewVisitQty));
        shadowOf(list).clickMenuItem(R.id.item_show_visits_by_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based; a day with no visits leaves the count at "0", and
        // "all" brings it back to "1".
        picker.updateDate(2020, 0, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", text(list, R.id.textViewVisitQty));
        shadowOf(list).clickMenuItem(R.id.item_show_all_visits);
        assertEquals("1", text(list, R.id.textViewVisitQty));

        // the send the form makes once the user serial is confirmed
        SyncBaseModel.syncLog = null;
        new VisitSync(list, new HostsModel(list).getHost().getHostID(), null, null);
        // Visits use status 1 for sent, unlike customers, where a send returns status to 0.
        App.waitUntil(() -> visits.getAllVisit(null, false).get(0).getVisitStatus() == 1);
        Map<String, Object> sent = received("visits", "CL0001");
        assertEquals("CL0001", sent.get("customer_code"));
        assertEquals("Volver el lunes", sent.get("visit_note"));
        // The type is read as a Number, so the check holds whether the JSON number was read as an
        // Integer or a Long.
        assertEquals(2L, ((Number) sent.get("visit_type_id")).longValue());
        assertEquals(1, visits.getAllVisit(null, false).get(0).getVisitStatus());

        contextItem(list, list.findViewById(R.id.listViewVisit), 0, R.id.item_visit_delete);
        // The confirmation names the visit id and the customer; after yes the list is started
        // again.
        assertEquals("¿Desea eliminar la visita No. " + v.getVisitID() + " del cliente CL0001 - Colmado La Esperanza?", yes());
        assertTrue(visits.getAllVisit(null, false).isEmpty());
        next(list, VisitList.class);
    }

    @Test
    public void newCustomerIsRegisteredWithPhotoAndReferencesListedAndSent() throws Exception {
        Activity home = loggedInWithData();
        // The fix is set before the form opens, and the form fills the latitude from it.
        gps(18.51, -69.88);
        CustomersList list = open(CustomersList.class);
        shadowOf(list).clickMenuItem(R.id.item_customer_add);
        NewCustomerActivity form = open(NewCustomerActivity.class, next(list, NewCustomerActivity.class));
        layout(form);
        idle();
        shadowOf(form).clickMenuItem(R.id.item_save);
        // Saving with empty fields lists the missing ones, the trade name and RNC first.
        assertTrue(dialogMessage().startsWith("- Nombre comercial\n- RNC\n"));
        String[][] fields = {{"editTextCustomerName", "Colmado Los Primos"}, {"editTextCustomerRNC", "131000222"}, {"editTextCustomerOwner", "Luis Primo"},
                {"editTextCustomerOwnerIdentification", "001-0000001-1"}, {"editTextCustomerPhone", "809-555-7777"}, {"editTextAdministrator", "Ana Primo"},
                {"editTextCustomerAddress", "C/ 5 No. 3, Villa Duarte"}, {"editTextNotes", "Abre a las 7"}};
        // Each field is found by its resource name through getIdentifier, which avoids a separate
        // R.id line per field.
        for (String[] f : fields) ((EditText) form.findViewById(form.getResources().getIdentifier(f[0], "id", form.getPackageName()))).setText(f[1]);
        assertEquals("18.51", text(form, R.id.editTextCustomerLatitude)); // the device's position
        ((Spinner) form.findViewById(R.id.spinnerCustomerRoute)).setSelection(0);
        form.findViewById(R.id.photoButton).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera result carries a 40 x 30 bitmap under "data", after which the photo label
        // changes.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(form.getString(R.string.photo_loaded), text(form, R.id.TextViewPhoto));

        ((ViewPager2) form.findViewById(R.id.container)).setCurrentItem(1, false);
        // The references page is created only after switching pages, so the screen is laid out and
        // idled before its fields are looked up.
        layout(form);
        idle();
        ((EditText) form.findViewById(R.id.companyNameEditText)).setText("Distribuidora Norte");
        ((EditText) form.findViewById(R.id.companyAddressEditText)).setText("Av. Norte 1");
        ((EditText) form.findViewById(R.id.companyPhoneEditText)).setText("809-555-1111");
        form.findViewById(R.id.btnComercialReference).performClick();
        ((EditText) form.findViewById(R.id.bankNameEditText)).setText("Banco Caribe Atlántico");
        ((EditText) form.findViewById(R.id.bankAddressEditText)).setText("Av. Duarte 10");
        ((EditText) form.findViewById(R.id.bankAccountEditText)).setText("100-999");
        ((EditText) form.findViewById(R.id.bankPhoneEditText)).setText("809-555-2222");
        form.findViewById(R.id.btnBankReference).performClick();
        idle();
        // Each add button puts one reference in its own list: one commercial and one bank.
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.comercialRecView)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.bankRecView)).getAdapter().getItemCount());
        shadowOf(form).clickMenuItem(R.id.item_save);
        yes();
        NewCustomerListActivity customersNew = open(NewCustomerListActivity.class, next(form, NewCustomerListActivity.class));
        assertEquals("1", text(customersNew, R.id.quantity_text));
        CustomersNewModel model = new CustomersNewModel(home, device(home));
        CustomersController saved = model.getCustomersNew("").get(0);
        assertEquals("Colmado Los Primos", saved.getCustomerName());
        assertEquals("R01", saved.getCustomerRouteCode());
        assertEquals(18.51, saved.getCustomerLatitude(), 1e-9);

        // the send the form makes once the user serial is confirmed
        SyncBaseModel.syncLog = null;
        new CustomerNewSync(customersNew, new HostsModel(home).getHost().getHostID(), null, null);
        // New customers also read status 1 once sent; the last customers_new document carries the
        // photo and both references in one JSON array.
        App.waitUntil(() -> model.getCustomersNew("").get(0).getCustomerStatus() == 1);
        List<Map<String, Object>> all = server.received("customers_new");
        Map<String, Object> sent = all.get(all.size() - 1);
        assertEquals("Colmado Los Primos", sent.get("customer_name"));
        assertEquals("001-0000001-1", sent.get("customer_owner_identification"));
        assertFalse(sent.get("photo").toString().isEmpty());
        JSONArray references = new JSONObject(sent.get("customer_references").toString()).getJSONArray("reference");
        assertEquals(2, references.length());
        assertTrue(references.toString().contains("Distribuidora Norte") && references.toString().contains("100-999"));
        assertEquals(1, model.getCustomersNew("").get(0).getCustomerStatus());

        customersNew = open(NewCustomerListActivity.class);
        contextItem(customersNew, customersNew.findViewById(R.id.listViewNewCustomers), 0, R.id.item_delete);
        // A customer that has been sent cannot be deleted; the list reports this instead.
        assertEquals("El cliente no puede ser eliminado porque ha sido sincronizado previamente.", dialogMessage());
    }

    @Test
    public void pendingInvoicesArePaidOldestFirstWithDiscountAndCheckAndTheOtherSettingOpensTheStatement() throws Exception {
        Activity home = loggedInWithData();
        // Oldest-first payment with receipt discounts allowed up to 5 %, so the 2 % given below is
        // within the limit.
        settings(home, st -> { st.setPayment_by_oldest_invoice(1); st.setDiscount_on_receipts(1); st.setDiscount_to_use_on_receipts(3); st.setMax_discount_on_receipts(5); });
        CustomersList list = open(CustomersList.class);
        shown(list, 4);
        contextItem(list, list.findViewById(R.id.listViewCustomers), position(list, "CL0001"), R.id.item_statement_of_account);
        PendingInvoicesList pending = open(PendingInvoicesList.class, next(list, PendingInvoicesList.class));
        assertEquals("2", text(pending, R.id.textViewInvoiceQuantity));
        ((EditText) pending.findViewById(R.id.editTextAmount)).setText("12000");
        // 12,000 is spread oldest first: 10,500.00 clears FT-000101 and the remaining 1,500.00
        // goes to FT-000118.
        assertEquals(List.of("FT-000101 10,500.00", "FT-000118 1,500.00"), payments(pending)); // oldest first
        ListView rows = pending.findViewById(R.id.listViewStatementOfAccount);
        rows.performItemClick(null, 1, 1); // untick the second invoice
        // With the second invoice unticked, 12,000 - 10,500 = 1,500.00 of the amount is left over,
        // and save refuses it.
        assertEquals(" RD$ 1,500.00", text(pending, R.id.textViewDifference));
        pending.findViewById(R.id.saveButton).performClick();
        assertEquals("Monto a pagar mayor que el balance total de las facturas seleccionadas.", dialogMessage());

        // a 2 % discount (5 % allowed) settles the first invoice with 210.00 less; those 210.00 of the typed amount go to the next one
        discountFirst(pending, rows, "12000");
        // 2 % of 10,500 is 210, so FT-000101 needs 10,290.00 and 12,000 - 10,290 = 1,710.00 goes
        // to FT-000118.
        assertEquals(List.of("FT-000101 10,290.00", "FT-000118 1,710.00"), payments(pending));
        pending.findViewById(R.id.saveButton).performClick();

        PendingInvoicesPaymentForm pay = open(PendingInvoicesPaymentForm.class, next(pending, PendingInvoicesPaymentForm.class));
        assertEquals("RD$ 12,000.00", text(pay, R.id.TextViewPaymentAmount));
        pay.findViewById(R.id.checkMoneyButton).performClick();
        ((EditText) pay.findViewById(R.id.editTextPaymentCheckNumber)).setText("000123");
        ((EditText) pay.findViewById(R.id.editTextPaymentCheckAccount)).setText("555-1");
        ((Spinner) pay.findViewById(R.id.spinnerPaymentCheckBank)).setSelection(1);
        shadowOf(pay).clickMenuItem(R.id.item_save);
        Intent back = next(pay, CustomerDashActivity.class);
        assertTrue(back.getBooleanExtra("print_receipt", false));
        ReceivablesHeaderController receipt = new ReceivablesHeaderModel(home, device(home)).getReceipt((int) back.getLongExtra("print", 0));
        assertEquals(12000, receipt.getReceiptIncomeAmount(), 0.001);
        assertEquals(12000, receipt.getCheckAmount(), 0.001);
        assertEquals("000123", receipt.getCheckNumber());
        assertEquals("BCA", receipt.getBankCode());
        assertEquals(210, receipt.getDiscountAmount(), 0.001);
        // The balance falls by both payment and discount: 18,500 - 12,000 - 210 = 6,290.
        assertEquals(6290, stored(home, "CL0001").getCustomerBalance(), 0.001);

        // a transfer counts in the difference and is kept on the receipt as its transfer amount
        pending = open(PendingInvoicesList.class, customer(PendingInvoicesList.class, "CL0001"));
        ((EditText) pending.findViewById(R.id.editTextAmount)).setText("3000");
        pending.findViewById(R.id.saveButton).performClick();
        pay = open(PendingInvoicesPaymentForm.class, next(pending, PendingInvoicesPaymentForm.class));
        pay.findViewById(R.id.transferMoneyButton).performClick();
        // A transfer covering the full 3,000 leaves no difference, and no cash is recorded.
        assertEquals("RD$ 0.00", text(pay, R.id.TextViewDifferenceAmount));
        shadowOf(pay).clickMenuItem(R.id.item_save);
        receipt = new ReceivablesHeaderModel(home, device(home)).getReceipt((int) next(pay, CustomerDashActivity.class).getLongExtra("print", 0));
        assertEquals(3000, receipt.getTransferAmount(), 0.001);
        assertEquals(0, receipt.getCashAmount(), 0.001);

        // with the other setting the statement opens the older statement screen
        settings(home, st -> st.setPayment_by_oldest_invoice(0));
        list = open(CustomersList.class);
        shown(list, 4);
        contextItem(list, list.findViewById(R.id.listViewCustomers), position(list, "CL0002"), R.id.item_statement_of_account);
        // With oldest-first off, the statement opens the older screen for the customer.
        assertEquals("CL0002", next(list, ReceivablesInvoicesList.class).getStringExtra("customer_code"));
    }

    /** A discounted invoice unticked and ticked again by hand gives back and takes again only what it was paid, never more than its net. */
    @Test
    public void aDiscountedInvoiceTickedAgainTakesOnlyItsNet() throws Exception {
        Activity home = loggedInWithData();
        settings(home, st -> { st.setPayment_by_oldest_invoice(1); st.setDiscount_on_receipts(1); st.setDiscount_to_use_on_receipts(3); st.setMax_discount_on_receipts(5); });
        PendingInvoicesList pending = open(PendingInvoicesList.class, customer(PendingInvoicesList.class, "CL0001"));
        ListView rows = pending.findViewById(R.id.listViewStatementOfAccount);
        discountFirst(pending, rows, "10400");
        // 10,400 - 10,290 = 110.00 is left for FT-000118 after the discounted first invoice.
        assertEquals(List.of("FT-000101 10,290.00", "FT-000118 110.00"), payments(pending));
        rows.performItemClick(null, 0, 0);
        // Unticking the first invoice gives back exactly what it was paid, 10,290.00, and not its
        // gross 10,500.00.
        assertEquals(" RD$ 10,290.00", text(pending, R.id.textViewDifference));
        rows.performItemClick(null, 1, 1);
        // With the second unticked too, ticking the first again takes its 10,290.00 net out of
        // 10,400, leaving 110.00.
        rows.performItemClick(null, 0, 0);
        assertEquals(List.of("FT-000101 10,290.00", "FT-000118 0.00"), payments(pending));   // 10,290.00 + 210.00 discount settle its 10,500.00
        assertEquals(" RD$ 110.00", text(pending, R.id.textViewDifference));
    }

    /** Types the amount and gives the first invoice a 2 % discount by a long click. */
    private static void discountFirst(PendingInvoicesList pending, ListView rows, String amount) {
        ((EditText) pending.findViewById(R.id.editTextAmount)).setText(amount);
        // The long-click listener is called directly with a null view, which opens the discount
        // dialog for row 0.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        idle();
        AlertDialog discount = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) discount.findViewById(R.id.editTextInvoiceDiscount)).setText("2");
        discount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void customersWithALocationBecomeMarkersOneOrAll() throws Exception {
        Activity home = loggedInWithData();
        gps(18.48, -69.93);
        CustomersList list = open(CustomersList.class);
        shown(list, 4);
        contextItem(list, list.findViewById(R.id.listViewCustomers), position(list, "CL0002"), R.id.item_view_map);
        MapView one = open(MapView.class, next(list, MapView.class));
        // The map screen is still open, and onMapReady is then called by hand with a map that
        // records markers.
        assertFalse(one.isFinishing());
        List<MarkerOptions> markers = new ArrayList<>();
        one.onMapReady(map(markers));
        // One customer gives two markers: the device position first, then the customer at its
        // stored coordinates.
        assertEquals(2, markers.size());
        assertEquals("Aquí estoy yo", markers.get(0).getTitle());
        assertEquals(new LatLng(18.48, -69.93), markers.get(0).getPosition());
        assertEquals("Supermercado El Buen Precio", markers.get(1).getTitle());
        assertEquals(new LatLng(18.492, -69.859), markers.get(1).getPosition());

        MapView all = open(MapView.class);
        markers.clear();
        all.onMapReady(map(markers));
        // Without a customer extra, every customer with a location is drawn, plus the device
        // marker: 1 + 4 = 5.
        assertEquals(5, markers.size());
    }

    @Test
    public void theHomeMapClustersTheCustomersWithALocation() throws Exception {
        Activity home = loggedInWithData();
        gps(18.48, -69.93);
        List<MarkerOptions> markers = new ArrayList<>();
        // Zeroing CL0004's location leaves it out of the clustered items.
        CustomersController noLocation = stored(home, "CL0004");
        noLocation.setCustomerLatitude(0);
        noLocation.setCustomerLongitude(0);
        customers(home).updateCustomerGeolocation(noLocation);
        DashboardActivity dash = open(DashboardActivity.class);
        dash.onNavigationItemSelected(((NavigationView) dash.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_map));
        MapClusterActivity clustered = open(MapClusterActivity.class, next(dash, MapClusterActivity.class));
        assertFalse(clustered.isFinishing());
        clustered.onMapReady(map(markers));
        // Only the device marker goes onto the map directly; customers are added to the cluster
        // manager instead.
        assertEquals(List.of("Aquí estoy yo"), markers.stream().map(MarkerOptions::getTitle).collect(Collectors.toList()));
        // The cluster manager is a private field, read by reflection to list the clustered items.
        Field f = MapClusterActivity.class.getDeclaredField("clusterManager");
        f.setAccessible(true);
        List<String> items = new ArrayList<>();
        for (Object item : ((ClusterManager<?>) f.get(clustered)).getAlgorithm().getItems())
            items.add(((MyItem) item).getTitle());
        Collections.sort(items);
        assertEquals(List.of("Colmado La Esperanza", "Farmacia San Rafael", "Supermercado El Buen Precio"), items);
    }

    // ---- helpers

    /** Logs in, opens the dashboard and runs the app's receive chain (customers, products, receivables, return invoices). */
    static DashboardActivity loggedInWithData() throws Exception {
        return loggedInWithData("vendedor", "1234");
    }

    static DashboardActivity loggedInWithData(String user, String password) throws Exception {
        // Builds the dashboard with the login intent and then points the stored host at this
        // test's server.
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, App.login(user, password)).setup().get();
        HostsModel hosts = new HostsModel(d);
        HostsController host = hosts.getHost();
        host.setHostID(server.url());
        hosts.updateHost(host);
        HashMap<String, Boolean> m = new HashMap<>();
        // Each table set to true is received by the chain; the two flags below are set to false.
        for (String t : new String[]{CustomersModel.getTableCustomers(), CustomersModel.getTableCustomerSellerBrands(), ProductsModel.getTableProducts(),
                ProductsModel.getTableClassificationDiscount(), ReceivableInvoicesModel.getTableReceivableInvoices(), ReturnInvoiceProductModel.getTableReturnInvoiceProduct()})
            m.put(t, true);
        m.put("INSTANT", false);
        m.put("NOT_CANCELABLE", false);
        SyncBaseModel.syncLog = null;
        new CustomerSync(d, server.url(), m);
        // the chain's last step stores the invoices' products for returns
        assertTrue("receive chain finished", App.waitUntil(() -> rows(d, ReturnInvoiceProductModel.getTableReturnInvoiceProduct()) > 0));
        idle();
        return d;
    }

    static long rows(Activity a, String table) {
        // Opens its own read-only connection to SDMDB, so the count does not depend on any model;
        // no row counts as 0.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("SDMDB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT count(*) FROM " + table, null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    static void idle() {
        // Advances the main looper by 100 ms, so work posted with short delays also runs, not only
        // work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The next screen {@code from} starts, which must be {@code screen}. */
    static Intent next(Activity from, Class<?> screen) throws InterruptedException {
        // App.next gives the intent the activity started; the class name is compared because the
        // component holds the target screen.
        Intent i = App.next(from);
        assertNotNull("no screen started, expected " + screen.getSimpleName(), i);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    static Intent customer(Class<?> screen, String code) {
        // Starts an intent for any screen with only the customer_code extra.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("customer_code", code);
    }

    /** Lays the screen out as a device would before a touch. */
    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // Exact 480 x 2400 measure specs make lists create their rows, since getChildAt returns
        // only rows that are laid out.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
    }

    /** Long-presses a row of a list and picks {@code itemId} from the context menu the app shows; returns the menu's items. */
    static List<MenuItem> contextItem(Activity a, ListView lv, int position, int itemId) {
        layout(a);
        // The child index is offset by the first visible position, because ListView children hold
        // only visible rows.
        lv.getChildAt(position - lv.getFirstVisiblePosition()).showContextMenu();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) items.add((MenuItem) menu.getListView().getAdapter().getItem(i));
        // Clicks every item whose id matches; an id with no match leaves the menu unused, and the
        // items are still returned.
        for (int i = 0; i < items.size(); i++) if (items.get(i).getItemId() == itemId) shadowOf(menu).clickOnItem(i);
        idle();
        return items;
    }

    /** The app's own yes/no dialog (CreateDialog): its message; answers yes. */
    static String yes() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Expects the app's own dialog layout; a framework dialog without messageTxt would give a
        // null here.
        String message = ((TextView) d.findViewById(R.id.messageTxt)).getText().toString();
        d.findViewById(R.id.btnYes).performClick();
        idle();
        return message;
    }

    static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when there is no dialog or no message view, so callers compare text rather
        // than fail on a null.
        TextView m = d == null ? null : d.findViewById(R.id.messageTxt);
        return m == null ? "" : m.getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The last document of a kind the server replacement received for a customer (the server lives for the whole run). */
    static Map<String, Object> received(String kind, String customer) throws Exception {
        List<Map<String, Object>> all = server.received(kind);
        // Searches from the newest document backwards, and fails the test when the customer never
        // appears.
        for (int i = all.size() - 1; i >= 0; i--) if (customer.equals(all.get(i).get("customer_code"))) return all.get(i);
        throw new AssertionError("nothing received for " + customer);
    }

    /** Changes the company settings stored on the device, as the settings screen does. */
    static void settings(Activity a, Consumer<SettingsController> change) {
        SettingsModel model = new SettingsModel(a, device(a));
        // Edits settings row 1 and asserts the update changed at least one row.
        SettingsController s = model.getSettings(1);
        change.accept(s);
        assertTrue(model.updateSetting(s) > 0);
    }

    /** The device's GPS: location allowed, provider on, a fix at lat/lng. */
    static void gps(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        // Grants location permissions, enables the GPS provider and posts a fix time-stamped now.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    static CustomersController stored(Activity a, String code) {
        // A new model is built on every call, so each reading comes from the database.
        return customers(a).getCustomerByCodeNew(code, true, null);
    }

    static CustomersModel customers(Activity a) {
        return new CustomersModel(a, device(a));
    }

    static DeviceSettingsController device(Activity a) {
        return new DeviceSettingsModel(a).getDeviceSettings();
    }

    static List<String> codes(CustomersList list) {
        List<String> out = new ArrayList<>();
        ListView lv = list.findViewById(R.id.listViewCustomers);
        // An empty list is returned while the list is hidden or has no adapter, which lets shown()
        // keep polling.
        if (lv.getVisibility() != View.VISIBLE || lv.getAdapter() == null) return out;
        // The adapter is unwrapped from HeaderViewListAdapter, because the list carries a footer.
        for (CustomersController c : ((CustomersAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).getCustomers()) out.add(c.getCustomerCode());
        return out;
    }

    static List<String> shown(CustomersList list, int expected) throws InterruptedException {
        // The result of waitUntil is ignored, so a wrong count shows up in the caller's
        // assertEquals with the codes actually listed.
        App.waitUntil(() -> codes(list).size() == expected);
        return codes(list);
    }

    static int position(CustomersList list, String code) {
        // Gives -1 for a code not listed, and contextItem then cannot find the row.
        return codes(list).indexOf(code);
    }

    /** Taps the dashboard option titled {@code title}. */
    static void option(CustomerDashActivity dash, String title) {
        layout(dash);
        // Only laid-out children are searched; fail() ends the test when no title matches.
        RecyclerView options = dash.findViewById(R.id.customerOptionsRecyclerView);
        for (int i = 0; i < options.getChildCount(); i++)
            if (((TextView) options.getChildAt(i).findViewById(R.id.option_tittle)).getText().toString().equals(title)) {
                options.getChildAt(i).performClick();
                idle();
                return;
            }
        fail("no option " + title);
    }

    /** The rows of the dashboard's last actions by transaction name. */
    static Map<String, View> actions(CustomerDashActivity dash) {
        layout(dash);
        RecyclerView rv = dash.findViewById(R.id.lastActionsRecyclerView);
        Map<String, View> out = new HashMap<>();
        // Rows are keyed by their text in a HashMap, so two rows with the same title keep only the
        // later one.
        for (int i = 0; i < rv.getChildCount(); i++) out.put(((TextView) rv.getChildAt(i).findViewById(R.id.action_text)).getText().toString(), rv.getChildAt(i));
        return out;
    }

    /** The bottom sheet shown last, once its data is loaded. */
    static View sheet(CustomerDashActivity dash) throws InterruptedException {
        // An array lets the lambda hand back the view it found; the sheet counts as ready only
        // once its content layout is visible.
        View[] sheet = new View[1];
        App.waitUntil(() -> {
            List<Fragment> f = dash.getSupportFragmentManager().getFragments();
            sheet[0] = f.isEmpty() ? null : f.get(f.size() - 1).getView();
            return sheet[0] != null && sheet[0].findViewById(R.id.content_layout).getVisibility() == View.VISIBLE;
        });
        return sheet[0];
    }

    static String sheetText(CustomerDashActivity dash, int id) throws InterruptedException {
        return ((TextView) sheet(dash).findViewById(id)).getText().toString();
    }

    /** Opens the product list the app started and taps its first product; returns the form it opens. */
    static Intent tapFirstProduct(Intent products) throws InterruptedException {
        ProductsList screen = open(ProductsList.class, products);
        ListView lv = screen.findViewById(R.id.listViewProducts);
        // Products load in the background, so the first tap waits for a non-empty adapter.
        App.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        lv.performItemClick(null, 0, 0);
        return App.next(screen);
    }

    /** Invoice number and payment of each row of the pending-invoice list. */
    static List<String> payments(PendingInvoicesList pending) {
        layout(pending);
        ListView lv = pending.findViewById(R.id.listViewStatementOfAccount);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            // Keeps the first word of the number, such as "FT-000101" from "FT-000101 - CR30", and
            // drops the "RD$ " prefix from the amount.
            out.add(((TextView) r.findViewById(R.id.TextViewInvoiceNumber)).getText().toString().split(" ")[0] + " "
                    + ((TextView) r.findViewById(R.id.TextViewInvoicePaymentAmount)).getText().toString().replace("RD$ ", ""));
        }
        return out;
    }

    /** Pays a customer's oldest pending invoices in cash through the statement screens; returns the screen the saved receipt opens. */
    static Intent payInCash(Activity home, String code, String amount) throws Exception {
        // Turns oldest-first payment on, so the typed amount spreads over invoices without ticking
        // them.
        settings(home, st -> st.setPayment_by_oldest_invoice(1));
        PendingInvoicesList pending = open(PendingInvoicesList.class, customer(PendingInvoicesList.class, code));
        ((EditText) pending.findViewById(R.id.editTextAmount)).setText(amount);
        pending.findViewById(R.id.saveButton).performClick();
        PendingInvoicesPaymentForm pay = open(PendingInvoicesPaymentForm.class, next(pending, PendingInvoicesPaymentForm.class));
        pay.findViewById(R.id.cashButton).performClick();
        shadowOf(pay).clickMenuItem(R.id.item_save);
        return next(pay, CustomerDashActivity.class);
    }

    /** A paired Datecs printer for the user. */
    static void printer(Activity a) {
        Context app = RuntimeEnvironment.getApplication();
        // Grants Bluetooth permissions, enables the adapter and bonds a device whose address is
        // then stored for the user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Set.of(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        ContentValues cv = new ContentValues();
        cv.put(UsersModel.getKeyUserPrinter(), 1);
        cv.put(UsersModel.getKeyUserBluetoothAddress(), "00:11:22:33:44:55");
        // A null where clause gives every user row the printer type and the address.
        new DatabaseManager(a, new UsersModel(a).getDbHandler()).update(UsersModel.getTableUsers(), cv, null, null);
        // Clears the shared print log so that later checks see only what is printed from here on.
        PrintLog.printed.setLength(0);
    }

    /** The scanner app answers the screen's scan request with the code read. */
    static void scan(Activity screen, String code) {
        // Consumes the scan request that the screen started, and fails if none was started or its
        // action is not the scan action.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        idle();
    }

    /** A Google map that renders nothing and keeps the markers it is given (the Maps SDK cannot draw here). */
    static GoogleMap map(List<MarkerOptions> markers) throws Exception {
        // Static interface fields of both factories are replaced with proxies, so their static
        // methods work without the Maps runtime.
        for (Class<?> factory : new Class<?>[]{CameraUpdateFactory.class, BitmapDescriptorFactory.class})
            for (Field f : factory.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && f.getType().isInterface()) {
                    f.setAccessible(true);
                    f.set(null, fake(f.getType(), markers));
                }
        return new GoogleMap((IGoogleMapDelegate) fake(IGoogleMapDelegate.class, markers));
    }

    static Object fake(Class<?> type, List<MarkerOptions> markers) {
        // Any call with a single MarkerOptions argument is recorded; primitive results are zero or
        // false, interface results are further proxies, and all others are null.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (args != null && args.length == 1 && args[0] instanceof MarkerOptions) markers.add((MarkerOptions) args[0]);
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            if (r == long.class) return 0L;
            return r.isInterface() ? fake(r, markers) : null;
        });
    }

    // documents saved as their screens save them (other areas drive those screens)

    static OrdersHeaderController header() {
        OrdersHeaderController h = new OrdersHeaderController();
        h.setOrderCompanyID("01"); h.setOrderCostCenterCode("CC01"); h.setOrderCustomerCode("CL0001"); h.setOrderSellerCode("V001");
        // Gross 850 and tax 153 match the line built below: 18 % of 850 is 153.
        h.setOrderDate(DateTime.getDateTime24()); h.setOrderDateFinish(DateTime.getDateTime24()); h.setOrderType(1); h.setOrderDetailsCount(1);
        h.setOrderGrossAmount(850); h.setOrderTaxAmount(153); h.setOrderTaxedAmount(850);
        return h;
    }

    static DetailsOfTheOrderController line(int id) {
        DetailsOfTheOrderController l = new DetailsOfTheOrderController();
        l.setOrderItemCompanyID("01"); l.setOrderItemCostCenterCode("CC01"); l.setOrderItemID(id); l.setOrderItemProductReference("P001");
        l.setOrderItemWarehouseCode("A01"); l.setOrderItemUniteID(1); l.setOrderItemQuantity(10); l.setOrderItemQuantityUnit(10);
        // 10 units at 85 give an amount of 850.
        l.setOrderItemListPrice(85); l.setOrderItemSalePrice(85); l.setOrderItemAmount(850); l.setOrderItemTaxAmount(153); l.setOrderItemTaxPercent(18);
        l.setQuantityEquivalent(1); l.setOrderItemDate(DateTime.getDateTime24());
        return l;
    }

    static int order(Activity a) {
        OrdersHeaderModel headers = new OrdersHeaderModel(a, device(a));
        // A zero position is passed for the order's start.
        headers.setCustomerToOrder(null, new double[2]);
        long id = headers.createNewOrder(header());
        DetailsOfTheOrdersModel details = new DetailsOfTheOrdersModel(a, device(a));
        details.add(line((int) id));
        // Saves the one line to the final table; the temporary header is then deleted, so no order
        // stays in process.
        assertEquals(1, details.saveOrderItemInFinalTable(id, "01"));
        headers.deleteOrdersHeaderTemporary();
        return (int) id;
    }

    static long quotation(Activity a) {
        long id = new QuotationsHeaderModel(a, device(a)).createNewOrder(header());
        DetailsOfTheQuotationsModel details = new DetailsOfTheQuotationsModel(a, device(a));
        details.addItemToOrder(line((int) id));
        assertEquals(1, details.saveOrderItemInFinalTable(id, "01"));
        return id;
    }

    static int invoice(Activity a) {
        DetailsOfTheInvoiceController l = new DetailsOfTheInvoiceController();
        l.setInvoiceItemCompanyID("01"); l.setInvoiceItemCostCenterCode("CC01"); l.setInvoiceItemProductReference("P003"); l.setInvoiceItemWarehouseCode("A01");
        l.setInvoiceItemUniteID(1); l.setInvoiceItemQuantity(5); l.setInvoiceItemQuantityUnit(5); l.setInvoiceItemListPrice(250); l.setInvoiceItemSalePrice(250);
        // 5 units of P003 at 250 give the 1,250 line amount.
        l.setInvoiceItemAmount(1250); l.setQuantityEquivalent(1); l.setInvoiceItemDate(DateTime.getDateTime24());
        DetailsOfTheInvoiceModel details = new DetailsOfTheInvoiceModel(a, device(a));
        details.insert(new ArrayList<>(List.of(l)));
        InvoiceHeaderController h = new InvoiceHeaderController();
        h.setInvoiceCompanyID("01"); h.setInvoiceCostCenterCode("CC01"); h.setInvoiceCustomerCode("CL0001"); h.setInvoiceSellerCode("V001"); h.setInvoiceBox("CJ01");
        h.setInvoiceDate(DateTime.getDateTime24()); h.setInvoiceDateFinish(DateTime.getDateTime24()); h.setInvoiceType(1); h.setInvoiceNCFType("");
        h.setInvoiceGrossAmount(1250); h.setInvoiceConfirmed(1); h.setInvoiceDetailsCount(1); h.setFuturisticCheckDate("1000-01-01");
        InvoiceHeaderModel headers = new InvoiceHeaderModel(a, device(a));
        assertTrue(headers.createNewInvoice(h) > 0);
        // Lines are inserted before the header, then given the header's inserted_id and moved to
        // the final table.
        details.setInvoiceItemID(headers.inserted_id);
        assertTrue(details.saveInvoiceItemInFinalTable(headers.inserted_id, "vendedor") > 0);
        return (int) headers.inserted_id;
    }

    static int returnOfGoods(Activity a) {
        ReturnNewItem item = new ReturnNewItem();
        item.setCompany_id("01"); item.setInvoice_code("FT-000101"); item.setProduct_reference("P001"); item.setProduct_name("Refresco de naranja 2 L");
        // Four of the sixty units invoiced on FT-000101 are returned.
        item.setItem_quantity(60); item.setReturn_quantity(4); item.setUnit_id(1); item.setUnit_name("Unidad"); item.setWarehouse_code("A01");
        ReturnNewModel returns = new ReturnNewModel(a);
        assertTrue(returns.insertDetailTemp(item));
        ReturnNewHeader h = new ReturnNewHeader();
        h.setCompany_id("01"); h.setCustomer_code("CL0001"); h.setSeller_code("V001"); h.setInvoice_code("FT-000101"); h.setInvoice_date("2026-10-28");
        h.setReturn_date(DateTime.getDate()); h.setStart_date(DateTime.getDateTime24()); h.setReason("Producto vencido"); h.setReturn_type_id(1);
        return (int) returns.insert(h);
    }

    @Test
    public void aPaymentSplitInCentsBetweenCashAndTransferIsSaved() throws Exception {
        Activity home = loggedInWithData();
        settings(home, st -> st.setPayment_by_oldest_invoice(1));
        PendingInvoicesList pending = open(PendingInvoicesList.class, customer(PendingInvoicesList.class, "CL0001"));
        ((EditText) pending.findViewById(R.id.editTextAmount)).setText("100.30");
        pending.findViewById(R.id.saveButton).performClick();
        PendingInvoicesPaymentForm pay = open(PendingInvoicesPaymentForm.class, next(pending, PendingInvoicesPaymentForm.class));
        ((EditText) pay.findViewById(R.id.editTextPaymentCash)).setText("50.10");
        ((EditText) pay.findViewById(R.id.editTextPaymentTransfer)).setText("50.20");
        shadowOf(pay).clickMenuItem(R.id.item_save);
        ReceivablesHeaderController receipt = new ReceivablesHeaderModel(home, device(home)).getReceipt((int) next(pay, CustomerDashActivity.class).getLongExtra("print", 0));
        // Cash 50.10 plus transfer 50.20 make the 100.30 typed; each is checked to within 0.001.
        assertEquals(50.10, receipt.getCashAmount(), 0.001);
        assertEquals(50.20, receipt.getTransferAmount(), 0.001);
    }
}
