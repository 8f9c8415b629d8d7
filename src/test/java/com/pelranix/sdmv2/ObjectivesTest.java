/*
 * Runs the five objectives reports against the same seeded sales and checks their figures both
 * from the phone's tables and, where the screen offers it, from the server. report(n) logs in with
 * data, writes two orders and one visit both into the local tables and to the test server, opens
 * the objectives menu and picks entry n. The tests then choose dates with pick, switch the data
 * source with origin, and read the screens back. Values are read through text, which flattens a
 * view tree into a "|"-joined string, so each expected value is one such string. Before each test
 * the static database handler is cleared.
 */
package com.pelranix.sdmv2;

import static com.pelranix.sdmv2.ReturnsTest.dialog;
import static com.pelranix.sdmv2.ReturnsTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.navigation.NavigationView;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.repositories.database.DBHandler;
import com.pelranix.sdmv2.updates.objectives.ObjectivesActivity;
import com.pelranix.sdmv2.updates.objectives.distribution.MultiSpinnerSearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObjectivesTest {

    /**
     * Dropping the static handler makes sure no handler opened in an earlier test is reused.
     */
    @Before
    public void freshDatabase() { CommonModel.dbHandler = null; }

    @Test
    public void dayEffectivenessFromLocalTablesAndFromTheServer() throws Exception {
        Activity a = report(0);
        pick(() -> shadowOf(a).clickMenuItem(R.id.item_date), 2026, 12, 7);
        // Monday: CL0001 bought, CL0002 was only visited.
        assertEquals("2|1|0|0|1|2|1|50.00%", figures(a));
        assertEquals(List.of(1f, 0f, 0f, 1f), values(a, R.id.visitsDistributionPieChart));
        assertEquals(List.of(2f, 2f, 1f), values(a, R.id.effectiveColoredBar));
        ((TextView) a.findViewById(R.id.customersQty)).setText("");
        origin(a, 1);
        assertTrue(App.waitUntil(() -> !text(a.findViewById(R.id.customersQty)).isEmpty()));
        // The server returns the same figures because report() posted the same documents it wrote
        // locally.
        assertEquals("2|1|0|0|1|2|1|50.00%", figures(a));
        assertEquals(List.of(2f, 2f, 1f), values(a, R.id.effectiveColoredBar));
    }

    @Test
    public void distributionFromLocalTablesAndFromTheServer() throws Exception {
        Activity a = report(1);
        pick(() -> a.findViewById(R.id.fromDateBtn).performClick(), 2026, 12, 7);
        pick(() -> a.findViewById(R.id.toDateBtn).performClick(), 2026, 12, 8);
        // item_next asks for the results screen, and follow starts it from the intent just sent.
        shadowOf(a).clickMenuItem(R.id.item_next);
        Activity local = follow(a);
        ExpandableListView list = local.findViewById(R.id.expandableListView);
        assertEquals("4.0", text(local.findViewById(R.id.total)));
        // P001 is in both orders and P003 and P005 in one each, so the buyer counts are 2, 1 and
        // 1, and the total above is their sum, 4.0.
        assertEquals(List.of("P001 - Refresco de naranja 2 L|2/4", "P003 - Arroz selecto 10 lb|1/4", "P005 - Detergente en polvo 1 kg|1/4"), groups(list));
        assertEquals("CL0001|Colmado La Esperanza|850.00|10.0", text(list.getExpandableListAdapter().getChildView(0, 0, false, null, list)));

        // Customers that did not buy: refused until products are chosen, then the same answer here and from the server.
        a.findViewById(R.id.onlyCustomersNotBuyCheckBox).performClick();
        shadowOf(a).clickMenuItem(R.id.item_next);
        assertEquals("Aún no ha seleccionado ningún producto", text(dialog().findViewById(R.id.messageTxt)));
        choose(a.findViewById(R.id.productMultiSpinner), "P005");
        // The same request is run with origin 0 (local) and 1 (server), and both must give
        // identical results.
        for (int origin = 0; origin < 2; origin++) {
            origin(a, origin);
            shadowOf(a).clickMenuItem(R.id.item_next);
            Activity r = follow(a);
            // The server answer arrives later, so the test waits until the result screen has built
            // its list before reading it.
            assertTrue(App.waitUntil(() -> r.findViewById(R.id.expandableListView) != null));
            ExpandableListView l = r.findViewById(R.id.expandableListView);
            assertEquals("3.0", text(r.findViewById(R.id.total)));
            assertEquals(List.of("P005 - Detergente en polvo 1 kg|3/4"), groups(l));
            assertEquals(3, l.getExpandableListAdapter().getChildrenCount(0));
            // The first non-buyer listed is the customer who was only visited, so both its amount
            // and its quantity are zero.
            assertEquals("CL0002|Supermercado El Buen Precio|0.00|0.0", text(l.getExpandableListAdapter().getChildView(0, 0, false, null, l)));
        }
    }

    @Test
    public void dropSizeFromLocalTablesAndFromTheServer() throws Exception {
        Activity a = report(2);
        pick(() -> a.findViewById(R.id.fromDateBtn).performClick(), 2026, 12, 7);
        pick(() -> a.findViewById(R.id.toDateBtn).performClick(), 2026, 12, 8);
        ListView list = a.findViewById(R.id.listViewDropSize);
        // Drop size is computed over orders, so the orders radio button is chosen before reading.
        a.findViewById(R.id.radioButtonOrders).performClick();
        // For Bebidas, 850 + 425 = 1,275.00 over 2 orders gives 637.50. Limpieza and Alimentos
        // each come from one order.
        List<String> expected = List.of("BEB|Bebidas|1,275.00|2|637.50", "LIM|Limpieza|600.00|1|600.00", "ALI|Alimentos|1,550.00|1|1,550.00");
        // Both lists are sorted before comparing because the order of the rows is not part of the
        // check.
        assertEquals(expected.stream().sorted().toList(), rows(list).stream().sorted().toList());
        // The total amount is 1,275 + 600 + 1,550 = 3,425.00 over 4 category orders. The drop-size
        // total 2,787.50 is the sum of the three per-row values, not 3,425 / 4.
        assertEquals("3,425.00|4|2,787.50", totals(a));
        ((TextView) a.findViewById(R.id.totalAmount)).setText("");
        origin(a, 1);
        assertTrue(App.waitUntil(() -> !text(a.findViewById(R.id.totalAmount)).isEmpty()));
        assertEquals(expected.stream().sorted().toList(), rows(list).stream().sorted().toList());
        assertEquals("3,425.00|4|2,787.50", totals(a));
    }

    @Test
    public void sellerObjectivesForAPeriod() throws Exception {
        Activity a = report(3);
        pick(() -> a.findViewById(R.id.fromDateBtn).performClick(), 2026, 12, 1);
        pick(() -> a.findViewById(R.id.toDateBtn).performClick(), 2026, 12, 31);
        // Loading is asynchronous, so the test waits until the amount field is filled.
        shadowOf(a).clickMenuItem(R.id.item_load_data);
        assertTrue(App.waitUntil(() -> !text(a.findViewById(R.id.amountText)).isEmpty()));
        assertEquals("Meta de ventas diciembre 2026", text(((android.widget.Spinner) a.findViewById(R.id.spinnerObjectives)).getSelectedView()));
        // The daily amount is the objective divided by the work days: 450,000 / 25 = 18,000.00.
        assertEquals("2026-12-01|2026-12-31|450,000.00|25|18,000.00",
            String.join("|", text(a.findViewById(R.id.objectiveFromDateText)), text(a.findViewById(R.id.objectiveToDateText)),
                text(a.findViewById(R.id.amountText)), text(a.findViewById(R.id.workDaysText)), text(a.findViewById(R.id.dailyAmountText))));
        List<String> details = rows(a.findViewById(R.id.listViewObjectiveDetails));
        assertEquals(3, details.size());
        // The percentage is sold over objective times 100, printed without rounding: 1,275 /
        // 180,000 × 100 = 0.70833…%. The other rows give 1,550 / 60,000 × 100 = 2.5833…% and 600 /
        // 40,000 × 100 = 1.5%.
        assertTrue(details.get(0), details.get(0).startsWith("Bebidas|180,000.00|1,275.00|178,725.00|0.7083333333333334%"));
        assertTrue(details.get(1), details.get(1).startsWith("P003 - Arroz selecto 10 lb|") && details.get(1).endsWith("60,000.00|1,550.00|58,450.00|2.5833333333333335%"));
        assertTrue(details.get(2), details.get(2).contains("Hogar Limpio") && details.get(2).endsWith("40,000.00|600.00|39,400.00|1.5%"));
    }

    @Test
    public void dailyObjective() throws Exception {
        Activity a = report(4);
        pick(() -> a.findViewById(R.id.btnDate).performClick(), 2026, 12, 7);
        shadowOf(a).clickMenuItem(R.id.item_load_data);
        ListView list = a.findViewById(R.id.listViewObjectiveDetails);
        // The rows are filled after loading, so the test waits for an adapter holding all three
        // before reading.
        assertTrue(App.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        List<String> details = rows(list);
        // The daily goal is the period goal over 25 days: 180,000 / 25 = 7,200. With 850 sold,
        // 6,350 remains and 850 / 7,200 = 11.81%. The third row gives 600 / 1,600 = 37.50%, and
        // here percentages are rounded to two places.
        assertEquals("7,200.00|850.00|6,350.00|11.81%|Bebidas", details.get(0));
        assertEquals("2,400.00|0.00|2,400.00|0.0%|P003 - Arroz selecto 10 lb", details.get(1));
        assertEquals("1,600.00|600.00|1,000.00|37.50%|Hogar Limpio", details.get(2));
        View first = list.getAdapter().getView(0, null, list);
        // The row's pie chart shows what was sold against what remains for the day.
        assertEquals(List.of(850f, 6350f), values(first.findViewById(R.id.objectiveDetailPieChart)));
    }

    // ---- helpers

    /** Logs in with data, keeps the seller's documents of 7 and 8 December on the phone and on the server, opens report {@code n} of the objectives menu. */
    static Activity report(int n) throws Exception {
        var dash = ReturnsTest.loggedInWithData("vendedor", "1234");
        // These documents drive every expected figure. The first order sells P001 and P005 to
        // CL0001 on the first day. The second sells P001 and P003 to CL0003 on the next day. The
        // visit records CL0002 seen without a sale on the first day.
        order(dash, 9101, "CL0001", "2026-12-07 09:30:00", "P001", 10, 850, "P005", 2, 600);
        order(dash, 9102, "CL0003", "2026-12-08 10:15:00", "P001", 5, 425, "P003", 5, 1550);
        visit(dash, 9201, "CL0002", "2026-12-07 11:40:00");
        ((NavigationView) dash.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_objectives, 0);
        Intent i = App.next(dash);
        assertEquals(ObjectivesActivity.class.getName(), i.getComponent().getClassName());
        ObjectivesActivity menu = start(ObjectivesActivity.class, i);
        ListView options = menu.findViewById(R.id.listViewOptions);
        // The row view built for position n is passed along with n as both position and id, the
        // way a tap on that entry would arrive.
        options.performItemClick(options.getAdapter().getView(n, null, options), n, n);
        return follow(menu);
    }

    /** Starts the next screen {@code a} asked for. */
    static Activity follow(Activity a) throws Exception {
        Intent i = App.next(a);
        // The target class is resolved by name from the intent, so any activity the screen asks
        // for can be started without knowing it in advance.
        return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
    }

    /** An order kept on the phone and already received by the server: lines of reference, quantity, amount. */
    static void order(Activity a, int id, String customer, String date, Object... lines) throws Exception {
        SQLiteDatabase db = DBHandler.getInstance(a).getWritableDatabase();
        db.insert("table_orders_header", null, values("company_id", "01", "order_id", id, "customer_code", customer, "seller_code", "V001",
            "order_date", date, "order_date_finish", date, "status", 1));
        StringBuilder detail = new StringBuilder();
        // lines holds triples of reference, quantity and amount, so k steps by 3. A length that is
        // not a multiple of 3 throws ArrayIndexOutOfBoundsException.
        for (int k = 0; k < lines.length; k += 3) {
            db.insert("table_orders_details", null, values("company_id", "01", "order_id", id, "product_reference", lines[k],
                "order_item_quantity", lines[k + 1], "order_item_amount", lines[k + 2], "order_item_date", date, "status", 1));
            // The comma goes before every line except the first, which keeps the built JSON array
            // valid.
            detail.append(k > 0 ? "," : "").append(String.format("{\"product_reference\":\"%s\",\"order_item_quantity\":%s,\"order_item_amount\":%s}", lines[k], lines[k + 1], lines[k + 2]));
        }
        // order_detail is sent as a JSON string holding the detail object, not as a nested object;
        // JSONObject.quote adds the quotes and escapes the inner ones.
        ReturnsTest.post("/orders/putOrders/", "orders", String.format("{\"orders\":[{\"company_id\":\"01\",\"seller_code\":\"V001\",\"order_id\":%d,\"customer_code\":\"%s\","
            + "\"order_date\":\"%s\",\"order_date_finish\":\"%s\",\"order_detail\":%s}]}", id, customer, date, date, org.json.JSONObject.quote("{\"detail\":[" + detail + "]}")));
    }

    /** A visit without sale kept on the phone and received by the server. */
    static void visit(Activity a, int id, String customer, String date) throws Exception {
        DBHandler.getInstance(a).getWritableDatabase().insert("table_visit", null, values("company_id", "01", "visit_id", id, "customer_code", customer,
            "seller_code", "V001", "visit_type_id", 1, "visit_date", date, "status", 1));
        ReturnsTest.post("/visits/putVisits/", "visits", String.format("{\"visits\":[{\"company_id\":\"01\",\"seller_code\":\"V001\",\"visit_id\":%d,"
            + "\"customer_code\":\"%s\",\"visit_type_id\":1,\"visit_date\":\"%s\"}]}", id, customer, date));
    }

    /**
     * Takes alternating key and value arguments and stores every value as its String.valueOf text.
     * An odd count throws on the missing value.
     */
    static ContentValues values(Object... kv) {
        ContentValues v = new ContentValues();
        for (int k = 0; k < kv.length; k += 2) v.put((String) kv[k], String.valueOf(kv[k + 1]));
        return v;
    }

    /** Opens a date picker through {@code open} and sets the date (month 1-12). */
    static void pick(Runnable open, int year, int month, int day) throws Exception {
        open.run();
        DatePickerDialog d = (DatePickerDialog) dialog();
        // DatePickerDialog counts months from 0, so the month given as 1 to 12 is lowered by one.
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date listener's work run before the caller reads the
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Data origin menu: 0 local, 1 server. */
    static void origin(Activity a, int item) throws Exception {
        shadowOf(a).clickMenuItem(R.id.item_data_origin);
        ListView l = ((AlertDialog) dialog()).getListView();
        // The item index is used as the view's position and as its id.
        l.performItemClick(l.getAdapter().getView(item, null, l), item, item);
    }

    /** Ticks the entries containing {@code name} in a multi-choice spinner and applies the choice. */
    static void choose(MultiSpinnerSearch spinner, String name) throws Exception {
        spinner.performClick();
        AlertDialog d = (AlertDialog) dialog();
        ListView l = d.findViewById(R.id.alertSearchListView);
        for (int k = 0; k < l.getAdapter().getCount(); k++) {
            View row = l.getAdapter().getView(k, null, l);
            // Every row whose text contains name is clicked, so more than one entry can be ticked
            // by a single call.
            if (text(row).contains(name)) row.performClick();
        }
        // Only the positive button applies the ticks; idling afterwards lets the spinner's
        // listener run.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String figures(Activity a) {
        int[] ids = {R.id.customersQty, R.id.ordersQty, R.id.invoicesQty, R.id.receiptsQty, R.id.visitsQty, R.id.visitedCustomersQty, R.id.effectiveVisitsQty, R.id.effectivenessPercent};
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(text(a.findViewById(id)));
        return String.join("|", out);
    }

    static String totals(Activity a) {
        return String.join("|", text(a.findViewById(R.id.totalAmount)), text(a.findViewById(R.id.totalOrdersQuantityText)), text(a.findViewById(R.id.totalDropSizeText)));
    }

    static List<Float> values(Activity a, int chart) { return values(a.findViewById(chart)); }

    static List<Float> values(View chart) {
        List<Float> out = new ArrayList<>();
        // Only the first data set of the chart is read, as its entries' y values in order.
        for (Object e : ((Chart<?>) chart).getData().getDataSets().get(0).getYVals()) out.add(((Entry) e).getVal());
        return out;
    }

    static List<String> rows(ListView l) {
        Adapter ad = l.getAdapter();
        List<String> out = new ArrayList<>();
        // Each row is built with a null convertView, so every row gets its own new view.
        for (int k = 0; k < ad.getCount(); k++) out.add(text(ad.getView(k, null, l)));
        return out;
    }

    static List<String> groups(ExpandableListView l) {
        List<String> out = new ArrayList<>();
        for (int k = 0; k < l.getExpandableListAdapter().getGroupCount(); k++) out.add(text(l.getExpandableListAdapter().getGroupView(k, false, null, l)));
        return out;
    }

    /** The texts of a view and its children, joined with "|". */
    static String text(View v) {
        // Any TextView, including EditText and Button, returns its own text and its children are
        // not visited. Any other leaf yields an empty string.
        if (v instanceof TextView t) return t.getText().toString();
        List<String> out = new ArrayList<>();
        if (v instanceof ViewGroup g) for (int k = 0; k < g.getChildCount(); k++) out.add(text(g.getChildAt(k)));
        // Empty texts are dropped so blank views add no extra separators to the joined string.
        out.removeIf(String::isEmpty);
        return String.join("|", out);
    }
}
