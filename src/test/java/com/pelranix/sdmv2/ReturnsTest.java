/*
 * Runs the returns flow the way a seller does on the screens. It goes from a customer dashboard or
 * the customers list, through the invoice list, the product list and the summary, to the saved
 * return, and then checks the stored header, the visit detail, what the server received and the
 * printout. Each test first calls loggedInWithData to receive data and allowReturnsSince to set
 * the days limit, and then walks the screens in order. Each next screen is built from the intent
 * the previous one started, and the screens' own dialogs are answered. The static helpers at the
 * end do the waiting, layout and dialog handling, because Robolectric creates list rows only after
 * a measure and layout pass, and dialogs show up only through ShadowDialog.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.database.DBHandler;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.returns.ReturnModel;
import com.pelranix.sdmv2.updates.returns_new.*;
import com.pelranix.sdmv2.updates.sync.CustomerSync;
import com.pelranix.sdmv2.updates.sync.SyncBaseModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.views.lists.CustomersList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import server.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class ReturnsTest {

    /** The models keep their database helper in a static field: each test's application has its own database. */
    @Before
    public void freshDatabase() { CommonModel.dbHandler = null; }

    @Test
    public void returnFromTheCustomerDashboardIsKeptWithItsVisitSentAndPrinted() throws Exception {
        // vendedor2 belongs to company "02", as the filter on the server's returns shows below.
        DashboardActivity dash = loggedInWithData("vendedor2", "5678");
        // The limit must reach back to the date of invoice FS-000045, or the invoice list below
        // would be empty.
        allowReturnsSince(dash, "2026-11-10");
        NavigationView nav = dash.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_returns, 0);
        // Only the intent is checked: the returns list is not built here.
        assertEquals(ReturnsNewListActivity.class.getName(), App.next(dash).getComponent().getClassName());

        CustomerDashActivity cd = start(CustomerDashActivity.class, new Intent(dash, CustomerDashActivity.class).putExtra("customer_code", "CL1001"));
        click(cd.findViewById(R.id.customerOptionsRecyclerView), "Devolución");
        ReturnNewInvoiceListActivity invoices = start(ReturnNewInvoiceListActivity.class, App.next(cd));
        // Waits until exactly one returnable invoice is listed, then lays out the list so that row
        // 0 has a view holder to click.
        RecyclerView rows = rows(invoices, 1);
        assertNotNull(find(rows, "FS-000045"));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing the invoice asks for confirmation, and only the yes opens the product list.
        yes();
        ReturnNewProductListActivity products = start(ReturnNewProductListActivity.class, App.next(invoices));
        rows(products, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The quantity dialog's positive button stores the line with 5 units.
        quantity("5");
        shadowOf(products).clickMenuItem(R.id.return_summary);
        ReturnSummaryActivity summary = start(ReturnSummaryActivity.class, App.next(products));
        rows(summary, 1);
        ((Spinner) summary.findViewById(R.id.reasonTypeSpinner)).setSelection(2);
        // Spinner selections reach their listener through the main looper, so idling lets the
        // screen take position 2 before the note is typed. That position is saved as return type 3
        // with the reason "Error en pedido".
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) summary.findViewById(R.id.editTextNote)).setText("Pidió clavos de 3 pulgadas");
        shadowOf(summary).clickMenuItem(R.id.action_next);
        // Saving asks for confirmation. Without the yes, nothing is written and no intent is
        // started.
        yes();
        // The save goes back to the customer dashboard and carries the new return's id in the
        // "print" extra.
        Intent back = App.next(summary);
        assertEquals(CustomerDashActivity.class.getName(), back.getComponent().getClassName());

        // The extra is a long, read with a default of 0 and cast to the int that get takes.
        ReturnNewHeader h = new ReturnNewModel(summary).get((int) back.getLongExtra("print", 0));
        assertEquals("FS-000045", h.getInvoice_code());
        assertEquals(3, h.getReturn_type_id());
        assertEquals("Error en pedido", h.getReason());
        assertEquals("Pidió clavos de 3 pulgadas", h.getNote());
        assertEquals(1, h.getReturnItems().size());
        assertEquals(5.0, h.getReturnItems().get(0).getReturn_quantity(), 0);
        assertEquals(1, h.getStatus());
        // A saved return is expected to carry a positive reference id along with status 1.
        assertTrue(h.getReturn_id_reference() > 0);
        VisitModel visits = new VisitModel(summary, null);
        // The return is tied to today's visit of CL1001, and that visit's first detail carries
        // module MDEV with the return id as its transaction.
        var detail = visits.getDetails(visits.getVisit("CL1001", DateTime.getDate(), 0).getVisitID()).get(0);
        assertEquals("MDEV", detail.getModule_code());
        assertEquals(h.getReturn_id(), detail.getTransaction_id());
        // Takes the last return the server received for company "02". reduce((a, b) -> b) keeps
        // the latest, and orElseThrow fails the test if none was sent.
        Map<String, Object> sent = App.server().received("returns").stream().filter(r -> "02".equals(r.get("company_id"))).reduce((a, b) -> b).orElseThrow();
        assertEquals((long) h.getReturn_id(), ((Number) sent.get("return_id")).longValue());
        assertTrue(sent.get("return_detail").toString().contains("H002"));

        // The printer must be set up before the dashboard is built from the back intent, because
        // that dashboard asks to print and the yes below starts the print.
        printer(summary);
        CustomerDashActivity afterSave = start(CustomerDashActivity.class, back);
        yes();
        // The test waits until the printed text holds the invoice code and then checks that the
        // reason is printed too.
        assertTrue(App.waitUntil(() -> com.datecs.api.printer.PrintLog.printed.toString().contains("FS-000045")));
        assertTrue(com.datecs.api.printer.PrintLog.printed.toString().contains("Error en pedido"));
        // The returns list opened from the dashboard counts this return, and the stored return now
        // has its printed flag set to 1.
        ReturnsNewListActivity list = start(ReturnsNewListActivity.class, App.next(afterSave));
        assertEquals("1", ((TextView) list.findViewById(R.id.textViewReturnsQty)).getText().toString());
        assertEquals(1, new ReturnNewModel(list).get(h.getReturn_id()).getPrinted());
    }

    /** A return on the customer's last actions that the returns table does not hold (the older returns screen records its own so): its sheet ends its loading. */
    @Test
    public void returnSheetOfAReturnNotFoundEndsItsLoading() throws Exception {
        // Records a visit action for return 999, which no row of the returns table holds, so the
        // sheet must deal with a return that is not found.
        DashboardActivity dash = loggedInWithData("vendedor2", "5678");
        new VisitModel(dash, Repository._DeviceSetting).setEffectiveVisit("CL1001", 999, "Devolucion", Modules.getReturns_module_code(), DateTime.getDate(), DateTime.getDate());
        CustomerDashActivity cd = start(CustomerDashActivity.class, new Intent(dash, CustomerDashActivity.class).putExtra("customer_code", "CL1001"));
        CustomersTest.actions(cd).get("Devolucion").performClick();
        // The content layout is visible only once the sheet has finished loading.
        assertEquals(View.VISIBLE, CustomersTest.sheet(cd).findViewById(R.id.content_layout).getVisibility());
    }

    @Test
    public void returnRulesFromTheCustomerList() throws Exception {
        // Another device of seller V001 already sent its return 7: the server's sequence says so at login.
        post("/returns/putReturns/", "returns", "{\"returns\":[{\"company_id\":\"01\",\"seller_code\":\"V001\",\"return_id\":7,\"customer_code\":\"CL0003\"}]}");
        // The highest return id the server holds for company "01" and seller V001, which includes
        // the 7 posted just above. The device must continue from this number at login.
        long last = App.server().received("returns").stream().filter(r -> "01".equals(r.get("company_id")) && "V001".equals(r.get("seller_code")))
            .mapToLong(r -> ((Number) r.get("return_id")).longValue()).max().orElseThrow();
        DashboardActivity dash = loggedInWithData("vendedor", "1234");
        // This limit admits CL0002's invoice but not CL0001's older one.
        allowReturnsSince(dash, "2026-11-22");
        ((NavigationView) dash.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_customers, 0);
        CustomersList customers = start(CustomersList.class, App.next(dash));

        // CL0001's only invoice is older than the days allowed for returns.
        contextItem(customers, "CL0001", R.id.item_new_return);
        // Instead of opening a screen, CL0001's return item shows a dialog whose text contains
        // this message.
        assertNotNull(find(dialog().getWindow().getDecorView(), "no posee facturas disponibles"));

        contextItem(customers, "CL0002", R.id.item_new_return);
        ReturnNewInvoiceListActivity invoices = start(ReturnNewInvoiceListActivity.class, App.next(customers));
        rows(invoices, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        yes();
        ReturnNewProductListActivity products = start(ReturnNewProductListActivity.class, App.next(invoices));
        shadowOf(products).clickMenuItem(R.id.return_summary);
        ReturnSummaryActivity summary = start(ReturnSummaryActivity.class, App.next(products));
        // The summary starts with no product lines, since none was picked on the product list.
        rows(summary, 0);
        shadowOf(summary).clickMenuItem(R.id.action_next);
        // Continuing with an empty list shows the string from return_empty_product_list_message
        // and saves nothing, so the returns table stays empty.
        assertNotNull(find(dialog().getWindow().getDecorView(), summary.getString(R.string.return_empty_product_list_message)));
        ReturnNewModel returns = new ReturnNewModel(summary);
        assertTrue(returns.get().isEmpty());

        summary.findViewById(R.id.btnAddProduct).performClick();
        products = start(ReturnNewProductListActivity.class, App.next(summary));
        RecyclerView lines = rows(products, 1);
        // Of the three quantities, only 100 leaves a temporary detail behind, so 0 and 101 are
        // refused. Each pass reopens the first line's quantity dialog.
        for (String q : new String[]{"0", "101", "100"}) {
            lines.findViewHolderForAdapterPosition(0).itemView.performClick();
            quantity(q);
            assertEquals(q.equals("100"), returns.getDetailsTemp() != null);
        }
        // A company with no return types: the reason is typed.
        new ReturnModel(products).createNewReturnTypes(new JSONArray());
        shadowOf(products).clickMenuItem(R.id.return_summary);
        summary = start(ReturnSummaryActivity.class, App.next(products));
        rows(summary, 1);
        ((EditText) summary.findViewById(R.id.editTextReason)).setText("Sobrante de pedido");
        shadowOf(summary).clickMenuItem(R.id.action_next);
        yes();
        Intent back = App.next(summary);
        // The new return gets the server's last id plus one. If last is 7, the device saves return
        // 8, and the saved header is read back under that id.
        assertEquals(last + 1, back.getLongExtra("print", 0));
        ReturnNewHeader h = returns.get((int) (last + 1));
        assertEquals(100.0, h.getReturnItems().get(0).getReturn_quantity(), 0);
        assertEquals("Sobrante de pedido", h.getReason());
        // Once the return is saved, nothing is left in the temporary return.
        assertNull(returns.getTemp());
    }

    // ---- helpers

    static <T extends Activity> T start(Class<T> c, Intent i) { return Robolectric.buildActivity(c, i).setup().get(); }

    /** Logs in and runs the app's receive chain (customers, products, receivables, return-invoice products). */
    static DashboardActivity loggedInWithData(String user, String pass) throws Exception {
        // The dashboard must exist before CustomerSync starts, because the sync runs on it.
        DashboardActivity dash = start(DashboardActivity.class, App.login(user, pass));
        CompanyServer srv = App.server();
        // Each table to receive is set to true in the map, together with NOT_CANCELABLE. INSTANT
        // is false.
        HashMap<String, Boolean> map = new HashMap<>();
        for (String t : new String[]{CustomersModel.getTableCustomers(), CustomersModel.getTableCustomerSellerBrands(), ProductsModel.getTableProducts(),
            ProductsModel.getTableClassificationDiscount(), ReceivableInvoicesModel.getTableReceivableInvoices(), ReturnInvoiceProductModel.getTableReturnInvoiceProduct(), "NOT_CANCELABLE"})
            map.put(t, true);
        map.put("INSTANT", false);
        // syncLog is static, so it is cleared here. Otherwise the wait below could pass at once on
        // a log left by an earlier sync.
        SyncBaseModel.syncLog = null;
        new CustomerSync(dash, srv.url(), map);
        // The chain ends when the invoice lines that can be returned are stored and logged.
        assertTrue(App.waitUntil(() -> SyncBaseModel.syncLog != null
            && SyncBaseModel.syncLog.getDetails().stream().anyMatch(d -> d.getDescription().contains("devoluciones"))));
        return dash;
    }

    /** The company's limit of days for returns, set so that invoices from {@code date} on can be returned. */
    static void allowReturnsSince(Activity a, String date) {
        // The days from the given date up to today, plus 5. A date 10 days back sets a limit of
        // 15, which keeps invoices from that date inside it.
        long days = ChronoUnit.DAYS.between(LocalDate.parse(date), LocalDate.now()) + 5;
        // Updates every settings row, so it applies whatever the company.
        DBHandler.getInstance(a).getWritableDatabase().execSQL("UPDATE table_settings SET days_limit_for_returns = ?", new Object[]{days});
    }

    /** A paired, switched-on Bluetooth printer at the user's address, as the device would have it. */
    static void printer(Activity a) {
        String mac = "00:11:22:AA:BB:CC";
        // Stores the address for every user row, since the test does not pick one user.
        DBHandler.getInstance(a).getWritableDatabase().execSQL("UPDATE table_users SET user_bluetooh_address = ?", new Object[]{mac});
        // The permissions are granted before any Bluetooth call, which the adapter calls below and
        // the app's print step both need.
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
        android.bluetooth.BluetoothAdapter bt = a.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter();
        shadowOf(bt).setEnabled(true);
        // The printer counts as paired because the adapter's bonded set holds only the device with
        // the stored address.
        shadowOf(bt).setBondedDevices(new HashSet<>(List.of(bt.getRemoteDevice(mac))));
    }

    /** Long-presses the customer's row and picks the item of the context menu the app shows. */
    static void contextItem(CustomersList a, String customer, int item) throws Exception {
        ListView lv = a.findViewById(R.id.listViewCustomers);
        // Waits for the adapter's rows, then measures and lays out the list. Without a layout pass
        // the ListView has no child views to search.
        App.waitUntil(() -> lv.getCount() > 0);
        lv.measure(0, 0);
        // The 4000-pixel height lets every row of the test data become a child at once, so the
        // search below sees them all.
        lv.layout(0, 0, 480, 4000);
        View row = null;
        // Takes the first child row that shows the customer code anywhere in its text views.
        for (int k = 0; k < lv.getChildCount() && row == null; k++) if (find(lv.getChildAt(k), customer) != null) row = lv.getChildAt(k);
        assertTrue(lv.showContextMenuForChild(row));
        Dialog menu = dialog();
        // The context menu appears as an AlertDialog whose list items are the MenuItems. They are
        // matched by item id, not by position.
        ListView items = ((AlertDialog) menu).getListView();
        for (int k = 0; k < items.getCount(); k++)
            if (((android.view.MenuItem) items.getItemAtPosition(k)).getItemId() == item) { items.performItemClick(null, k, k); return; }
        fail("sin opción " + item);
    }

    /** A form POST to the server replacement, as a seller's other device would send it. */
    static void post(String path, String field, String json) throws Exception {
        // Sent straight to the test server's URL with the same apikey header the app sends.
        HttpURLConnection c = (HttpURLConnection) new URL(App.server().url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("apikey", App.API_KEY);
        // A form body: fixed user fields plus the given field, with its JSON URL-encoded as UTF-8.
        c.getOutputStream().write(("user_name=vendedor&user_password=81aaec388138a8a2b5d0e79943c660c6&" + field + "=" + URLEncoder.encode(json, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request, and anything but 200 fails the test.
        assertEquals(200, c.getResponseCode());
        // The body is read to the end so that the exchange completes before the test goes on.
        c.getInputStream().readAllBytes();
    }

    static RecyclerView rows(Activity a, int count) throws Exception {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Waits for an exact item count, so a list with more or fewer rows fails instead of going
        // on.
        assertTrue(App.waitUntil(() -> rv.getAdapter().getItemCount() == count));
        rv.measure(0, 0);
        // Lays out the list so that findViewHolderForAdapterPosition returns holders for the
        // visible rows.
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    static Dialog dialog() throws Exception {
        // The result of the wait is not checked. If no dialog shows in time, the latest dialog is
        // returned as it is.
        App.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Answers yes on the app's own dialog layout, which has a R.id.btnYes button.
     */
    static void yes() throws Exception { dialog().findViewById(R.id.btnYes).performClick(); }

    static void quantity(String q) throws Exception {
        // The quantity dialog is an androidx AlertDialog: its text is set and its positive button
        // pressed. Idling then runs the work that the click posts to the main looper.
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.editTextQuantity)).setText(q);
        ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static View find(View v, String text) {
        // Depth first, it returns the first TextView whose text contains the given text, so a
        // partial code can match a longer one.
        if (v instanceof TextView t && t.getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup g) for (int k = 0; k < g.getChildCount(); k++) { View r = find(g.getChildAt(k), text); if (r != null) return r; }
        return null;
    }

    static void click(ViewGroup g, String text) throws Exception {
        // Waits for the option rows, then clicks the first row that shows the text. If none does,
        // the test fails.
        App.waitUntil(() -> g.getChildCount() > 0);
        for (int k = 0; k < g.getChildCount(); k++) if (find(g.getChildAt(k), text) != null) { g.getChildAt(k).performClick(); return; }
        fail("sin " + text);
    }

    @Test
    public void aQuantityThatIsNoNumberIsRefusedAndTheSummaryKeepsReasonAndNoteOnReload() throws Exception {
        DashboardActivity dash = loggedInWithData("vendedor2", "5678");
        allowReturnsSince(dash, "2026-11-10");
        CustomerDashActivity cd = start(CustomerDashActivity.class, new Intent(dash, CustomerDashActivity.class).putExtra("customer_code", "CL1001"));
        click(cd.findViewById(R.id.customerOptionsRecyclerView), "Devolución");
        ReturnNewInvoiceListActivity invoices = start(ReturnNewInvoiceListActivity.class, App.next(cd));
        rows(invoices, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        yes();
        ReturnNewProductListActivity products = start(ReturnNewProductListActivity.class, App.next(invoices));
        rows(products, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        quantity(".");
        assertEquals("Digite una cantidad válida", ShadowToast.getTextOfLatestToast());
        assertNull(new ReturnNewModel(products).getDetailsTemp());
        quantity("5");
        shadowOf(products).clickMenuItem(R.id.return_summary);
        // The controller is kept so that the summary can be paused and resumed later.
        ActivityController<ReturnSummaryActivity> screen = Robolectric.buildActivity(ReturnSummaryActivity.class, App.next(products)).setup();
        ReturnSummaryActivity summary = screen.get();
        rows(summary, 1);
        ((Spinner) summary.findViewById(R.id.reasonTypeSpinner)).setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) summary.findViewById(R.id.editTextNote)).setText("Pidió clavos de 3 pulgadas");
        screen.pause().resume();   // back from another screen: the summary reloads
        // The wait is for the progress bar to hide, which marks the end of the reload. The save
        // happens only after it.
        assertTrue(App.waitUntil(() -> summary.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE));
        shadowOf(summary).clickMenuItem(R.id.action_next);
        yes();
        ReturnNewHeader h = new ReturnNewModel(summary).get((int) App.next(summary).getLongExtra("print", 0));
        // The reason type and the note set before the reload must both survive into the saved
        // return.
        assertEquals(3, h.getReturn_type_id());
        assertEquals("Pidió clavos de 3 pulgadas", h.getNote());
    }
}
