/*
 * Drives the home dashboard under Robolectric. Each test logs in as one of several sellers, fills
 * the local database with rows and checks what the dashboard shows or starts. The date-range test
 * clicks a FAB and polls until the pager shows the range label and cards, then reads each figure
 * from whichever attached page holds its view. Drawer, toolbar and KPI-card checks follow the
 * user's modules, while company switching, back handling and the exit dialog are checked against
 * device settings, the temporary order table and the stored session. fresh runs before every test
 * to reset statics that outlive one activity.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuItem;

import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.pelranix.sdmv2.sdm.DashboardReports;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptListActivity;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesListActivity;
import com.pelranix.sdmv2.updates.maps.MapClusterActivity;
import com.pelranix.sdmv2.updates.new_customers.NewCustomerListActivity;
import com.pelranix.sdmv2.updates.objectives.ObjectivesActivity;
import com.pelranix.sdmv2.updates.returns_new.ReturnsNewListActivity;
import com.pelranix.sdmv2.updates.routes.RouteActivity;
import com.pelranix.sdmv2.updates.sync.InstantSyncActivity;
import com.pelranix.sdmv2.updates.update.UpdateActivity;
import com.pelranix.sdmv2.sdm.MainActivity;
import com.pelranix.sdmv2.views.forms.AboutForm;
import com.pelranix.sdmv2.views.forms.DeliveryForm;
import com.pelranix.sdmv2.views.views.OrderInProcessView;
import com.pelranix.sdmv2.views.forms.LoginForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.OrdersList;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.pelranix.sdmv2.views.lists.QuotationsList;
import com.pelranix.sdmv2.views.lists.ReceiptIncomeList;
import com.pelranix.sdmv2.views.lists.VisitList;

import com.github.mikephil.charting.data.ChartData;
import com.pelranix.sdmv2.graphics.HorizontalBarChartClass;
import com.pelranix.sdmv2.graphics.PieChartClass;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.views.views.OrderInProcessViewDemo;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The home screen: KPIs of the dashboard for each range. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs before every test so that no database handler or file-provider roots carry over from
     * the previous test.
     */
    @Before
    public void freshDatabase() throws Exception {
        fresh();
    }

    /** Each test starts on a new device: the app's database handler and FileProvider's roots are kept in statics. */
    static void fresh() throws Exception {
        // Dropping the cached handler makes the next CommonModel open a database for this test's
        // application.
        CommonModel.dbHandler = null;
        // sCache is a private static field of FileProvider, reached by reflection; clearing its
        // map makes the roots be built again for the new context.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * pairs alternates column name and value, so an odd count throws
     * ArrayIndexOutOfBoundsException on the last name. Every value is stored as its String.valueOf
     * text, and insertOrThrow raises SQLException when the row is refused, which fails the test at
     * once.
     */
    static void insert(Activity activity, String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        new CommonModel(activity).getDbHandler().getWritableDatabase().insertOrThrow(table, null, values);
    }

    /**
     * Writes an order-shaped header into the given table, which is also used for quotations. The
     * date gets a fixed 09:30:00 time, and company 01, seller V001, type 1 and status 0 are always
     * set.
     */
    static void order(Activity a, String table, String customer, String date, double gross, double discount, double tax) {
        insert(a, table, "company_id", "01", "customer_code", customer, "seller_code", "V001", "order_date", date + " 09:30:00",
                "order_gross_amount", gross, "order_discount_amount", discount, "order_tax_amount", tax, "order_type", 1, "status", 0);
    }

    /** The page of the pager that holds the view {@code id}. */
    static ViewGroup page(DashboardActivity dashboard, int id) {
        // Only pages the pager currently has attached are searched, so a page not yet built gives
        // null.
        ViewPager pager = dashboard.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).findViewById(id) != null) return (ViewGroup) pager.getChildAt(i);
        return null;
    }

    /**
     * Fails with NullPointerException when page has no view with that id.
     */
    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Clicks a FAB and waits until the main page shows the range labelled {@code label}. */
    static ViewGroup range(DashboardActivity dashboard, int fab, String label) throws Exception {
        // A fab of 0 clicks nothing and only waits, for a range already chosen through a date
        // picker or shown at start.
        if (fab != 0) dashboard.findViewById(fab).performClick();
        // Every page is looked up again on each poll, since the pages may be rebuilt while the
        // range loads. The top-sales page may be missing at first, hence its null check; the
        // assertion fails when App.waitUntil returns false.
        assertTrue(App.waitUntil(() -> page(dashboard, R.id.card_view_pie_layout) != null
                && text(page(dashboard, R.id.card_view_pie_layout), R.id.dateFilterText).equals(label)
                && page(dashboard, R.id.card_view_pie_layout).findViewById(R.id.card_view_pie_layout).getVisibility() == View.VISIBLE
                && page(dashboard, R.id.card_view_customers_layout).findViewById(R.id.card_view_customers_layout).getVisibility() == View.VISIBLE
                && page(dashboard, R.id.card_view_income_layout).findViewById(R.id.card_view_income_layout).getVisibility() == View.VISIBLE
                && page(dashboard, R.id.card_view_top_sales_layout) != null
                && page(dashboard, R.id.card_view_top_sales_layout).findViewById(R.id.card_view_top_sales_layout).getVisibility() == View.VISIBLE));
        return page(dashboard, R.id.card_view_pie_layout);
    }

    /** The app screen last started by {@code activity} (permission requests passed over), or null. */
    static Intent started(Activity activity) {
        // getNextStartedActivity removes each intent it returns, so intents without a component,
        // and everything before the returned intent, are used up; a later call sees only newer
        // starts.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) if (i.getComponent() != null) return i;
        return null;
    }

    /**
     * Expects the newest dialog to be a showing DatePickerDialog; otherwise the cast or a null
     * dialog fails.
     */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 2 becomes index 1, February.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper delivers the date callback before the caller checks the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dashboardShowsTheFiguresOfEachRange() throws Exception {
        Intent intent = App.login("vendedor", "1234");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        String today = DateTime.getDate();
        LocalDate yesterday = LocalDate.parse(today).minusDays(1);
        insert(dashboard, "table_customers", "company_id", "01", "customer_code", "CL0001", "customer_name", "Colmado La Esperanza");
        insert(dashboard, "table_customers", "company_id", "01", "customer_code", "CL0002", "customer_name", "Supermercado El Buen Precio");
        // Today's orders come to 1000 - 100 + 162 = 1062 and 500 - 0 + 0 = 500, which give the
        // count 2 and RD$ 1,562.00 asserted below.
        order(dashboard, "table_orders_header", "CL0001", today, 1000, 100, 162);
        order(dashboard, "table_orders_header", "CL0002", today, 500, 0, 0);
        // Yesterday's and the 2020 orders lie outside today and serve the month and chosen-date
        // checks.
        order(dashboard, "table_orders_header", "CL0002", yesterday.toString(), 200, 0, 0);
        order(dashboard, "table_orders_header", "CL0001", "2020-02-10", 700, 0, 0);
        // A quotation of 300 plus 54 tax gives the RD$ 354.00 for today.
        order(dashboard, "table_quotations_header", "CL0002", today, 300, 0, 54);
        // 250 + 45 gives RD$ 295.00, which is also the invoice average, since there is only one
        // invoice.
        insert(dashboard, "table_invoice_header", "company_id", "01", "customer_code", "CL0001", "seller_code", "V001", "invoice_date", today,
                "invoice_gross_amount", 250, "invoice_discount_amount", 0, "invoice_tax_amount", 45, "invoice_type", 2, "invoice_null", 0, "invoice_confirmed", 1);
        insert(dashboard, "table_receivable_header", "company_id", "01", "customer_code", "CL0001", "seller_code", "V001", "collector_code", "C001",
                "receipt_income_date", today, "receipt_income_amount", 1500, "cash_amount", 1500, "check_amount", 0, "status", 0);
        // The single visit today gives the visit count of 1.
        insert(dashboard, "table_visit", "company_id", "01", "customer_code", "CL0002", "seller_code", "V001", "visit_type_id", 1, "visit_date", today + " 10:00:00", "status", 0);

        // Today (the FAB, as at start).
        ViewGroup main = range(dashboard, R.id.fabToday, "Datos del día");
        assertEquals("2", text(main, R.id.customersQtyText));
        assertEquals("1", text(main, R.id.visitsQtyText));
        assertEquals("2", text(main, R.id.ordersQtyText));
        assertEquals("RD$ 1,562.00", text(main, R.id.ordersAmountText));
        assertEquals("1", text(main, R.id.quotationsQtyText));
        assertEquals("RD$ 354.00", text(main, R.id.quotationsAmountText));
        assertEquals("1", text(main, R.id.invoicesQtyText));
        assertEquals("RD$ 295.00", text(main, R.id.invoicesAmountText));
        assertEquals("1", text(main, R.id.incomeQtyText));
        assertEquals("RD$ 1,500.00", text(main, R.id.incomeAmountText));
        ChartData<?> pie = ((PieChartClass) main.findViewById(R.id.visitsDistributionPieChart)).getData();
        assertEquals("[Pedidos, Cotizaciones, Cobros, No venta, Facturas]", pie.getXVals().toString());
        ViewGroup orders = page(dashboard, R.id.card_view_top_sales_layout);
        // 1,562 spread over two orders gives the average of RD$ 781.00.
        assertEquals("RD$ 781.00", text(orders, R.id.averageText));
        assertEquals("[CL0001, CL0002]", ((HorizontalBarChartClass) orders.findViewById(R.id.topSalesHorizontalBar)).getData().getXVals().toString());

        // This month: yesterday's order counts when yesterday is in this month; the 2020 one never does.
        main = range(dashboard, R.id.fabMonth, "Datos del mes");
        // The expected count is "3" when yesterday falls in the current month (today's two orders
        // plus yesterday's). On the first day of a month, yesterday falls in the previous month
        // and only "2" remains.
        assertEquals(yesterday.getMonth() == LocalDate.parse(today).getMonth() ? "3" : "2", text(main, R.id.ordersQtyText));
        // This week runs from its Monday to today even where weeks start on another day (Sunday in es-DO):
        // here a locale whose week starts today.
        Locale locale = Locale.getDefault();
        // getValue runs from Monday 1 to Sunday 7, and % 7 maps Sunday to index 0. On a Wednesday
        // (3) the tag therefore ends in fw-wed, and the locale's week starts today.
        Locale.setDefault(Locale.forLanguageTag("es-DO-u-fw-" + new String[]{"sun", "mon", "tue", "wed", "thu", "fri", "sat"}[LocalDate.parse(today).getDayOfWeek().getValue() % 7]));
        // The default locale is restored in finally, so a failed wait does not leave the changed
        // week start for later code.
        try {
            main = range(dashboard, R.id.fabWeek, "Datos de la semana");
        } finally {
            Locale.setDefault(locale);
        }
        // Today's quotation must count whichever day the locale's week starts on.
        assertEquals("1", text(main, R.id.quotationsQtyText));

        // A chosen date, then a chosen range.
        dashboard.findViewById(R.id.fabFromDate).performClick();
        // 10 February 2020 holds only the 700 order, so one order, RD$ 700.00, no visits and a pie
        // with only Pedidos follow.
        pickDate(2020, 2, 10);
        main = range(dashboard, 0, "Datos del 2020-02-10");
        assertEquals("1", text(main, R.id.ordersQtyText));
        assertEquals("RD$ 700.00", text(main, R.id.ordersAmountText));
        assertEquals("0", text(main, R.id.visitsQtyText));
        assertEquals("[Pedidos]", ((PieChartClass) main.findViewById(R.id.visitsDistributionPieChart)).getData().getXVals().toString());
        dashboard.findViewById(R.id.fabCustomDate).performClick();
        // Two pickers appear in turn: the first sets the start of the range and the second its
        // end.
        pickDate(2020, 1, 1);
        pickDate(2020, 12, 31);
        main = range(dashboard, 0, "Datos desde 2020-01-01 hasta 2020-12-31");
        assertEquals("1", text(main, R.id.ordersQtyText));
        // Only CL0001 has a 2020 row, so the customer figure follows the chosen range rather than
        // the whole customer table.
        assertEquals("1", text(main, R.id.customersQtyText));

        // The receipts and invoices pages of today: top customers and averages.
        ((ViewPager) dashboard.findViewById(R.id.viewpager)).setCurrentItem(4, false);
        dashboard.findViewById(R.id.fabToday).performClick();
        assertTrue(App.waitUntil(() -> page(dashboard, R.id.topIncomesHorizontalBar) != null && page(dashboard, R.id.topSalesHorizontalBar) != null
                && ((HorizontalBarChartClass) page(dashboard, R.id.topIncomesHorizontalBar).findViewById(R.id.topIncomesHorizontalBar)).getData() != null
                && ((HorizontalBarChartClass) page(dashboard, R.id.topSalesHorizontalBar).findViewById(R.id.topSalesHorizontalBar)).getData() != null));
        ViewGroup receipts = page(dashboard, R.id.topIncomesHorizontalBar), invoices = page(dashboard, R.id.topSalesHorizontalBar);
        assertEquals("[CL0001]", ((HorizontalBarChartClass) receipts.findViewById(R.id.topIncomesHorizontalBar)).getData().getXVals().toString());
        // Averages are polled on their own because they may fill in after the charts; one receipt
        // of 1,500 and one invoice of 295 give those averages.
        assertTrue(App.waitUntil(() -> text(receipts, R.id.averageText).equals("RD$ 1,500.00") && text(invoices, R.id.averageText).equals("RD$ 295.00")));
        assertEquals("[CL0001]", ((HorizontalBarChartClass) invoices.findViewById(R.id.topSalesHorizontalBar)).getData().getXVals().toString());
    }

    @Test
    public void drawerAndToolbarShowTheUsersModulesAndEachEntryOpensItsScreen() throws Exception {
        // vendedor2 lacks invoicing (MFAC) and bank deposits (MBAN); company 02 syncs instantly.
        Intent intent = App.login("vendedor2", "5678");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        Menu drawer = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu toolbar = ((Toolbar) dashboard.findViewById(R.id.toolbar)).getMenu();
        // Modules the user lacks must be hidden in both the drawer and the toolbar, while orders
        // and sync stay visible.
        assertFalse(drawer.findItem(R.id.nav_invoices).isVisible());
        assertFalse(drawer.findItem(R.id.nav_bank_deposits).isVisible());
        assertFalse(toolbar.findItem(R.id.item_invoice_process).isVisible());
        assertTrue(toolbar.findItem(R.id.item_order_process).isVisible());
        assertTrue(toolbar.findItem(R.id.item_sync).isVisible());

        Object[][] entries = {{R.id.nav_orders, OrdersList.class}, {R.id.nav_quotations, QuotationsList.class},
                {R.id.nav_customers, CustomersList.class}, {R.id.nav_customers_new, NewCustomerListActivity.class},
                {R.id.nav_products, ProductsList.class}, {R.id.nav_cxc, ReceiptIncomeList.class},
                {R.id.nav_returns, ReturnsNewListActivity.class}, {R.id.nav_advance_receipts, AdvanceReceiptListActivity.class},
                {R.id.nav_visits, VisitList.class}, {R.id.nav_deposit_of_invoices, DepositOfInvoicesListActivity.class},
                {R.id.nav_reports, DashboardReports.class}, {R.id.nav_objectives, ObjectivesActivity.class},
                {R.id.nav_map, MapClusterActivity.class}, {R.id.nav_route, RouteActivity.class},
                {R.id.nav_update, UpdateActivity.class}, {R.id.nav_info, AboutForm.class}};
        // A new dashboard is built for each entry because selecting an entry finishes the
        // dashboard, as the loop asserts.
        for (Object[] entry : entries) {
            MenuItem item = drawer.findItem((int) entry[0]);
            assertTrue(item.getTitle().toString(), item.isVisible());
            dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
            dashboard.onNavigationItemSelected(item);
            Intent next = started(dashboard);
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            assertTrue(dashboard.isFinishing());
            // The target screen, started with the same intent, must not finish at once.
            assertFalse(Robolectric.buildActivity(((Class<? extends Activity>) entry[1]), next).setup().get().isFinishing());
        }

        // Sync asks first when the company syncs instantly.
        dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        dashboard.onNavigationItemSelected(drawer.findItem(R.id.nav_sync));
        // Nothing may start until the confirmation dialog is answered.
        assertNull(started(dashboard));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals(InstantSyncActivity.class.getName(), started(dashboard).getComponent().getClassName());

        // The KPI cards open their lists only for the modules the user has.
        dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        // A fab of 0 waits for the today range the dashboard shows at start.
        ViewGroup main = range(dashboard, 0, "Datos del día");
        // vendedor2 has no invoicing module, so the invoices card starts nothing, while the orders
        // card opens OrdersList.
        main.findViewById(R.id.card_view_invoices).performClick();
        assertNull(started(dashboard));
        main.findViewById(R.id.card_view_orders).performClick();
        assertEquals(OrdersList.class.getName(), started(dashboard).getComponent().getClassName());
    }

    static String device(Activity activity) {
        // Joins the fields in the order company, seller, cost centre, warehouse and collector, so
        // a wrong field shows up in one string comparison.
        DeviceSettingsController d = new DeviceSettingsModel(activity).getDeviceSettings();
        return d.getDeviceSettingCompanyCode() + " " + d.getDeviceSettingSellerCode() + " " + d.getDeviceSettingCostCenterCode() + " "
                + d.getDeviceSettingWarehouseCode() + " " + d.getDeviceSettingCollectorCode();
    }

    static Spinner companies(DashboardActivity dashboard) {
        // The company spinner sits in the drawer's first header view.
        return ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.companySpinner);
    }

    static void choose(Spinner spinner, int position) {
        // Idling delivers the spinner's selection callback, which is where the company switch or
        // its question happens.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void companyFromTheDrawerHeaderAsksFirstWhenAnOrderIsInProcess() throws Exception {
        // vendedor4 works for companies 01 (seller V002) and 02 (seller V101).
        Intent intent = App.login("vendedor4", "4321");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        Spinner spinner = companies(dashboard);
        assertEquals(2, spinner.getCount());
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals("01 V002 CC01 A02 C001", device(dashboard));
        choose(spinner, 1);
        assertEquals("02 V101 CC02 A11 C101", device(dashboard));

        // An order in process of company 02: "Cancelar" and "Sí" (open it) keep company 02.
        insert(dashboard, "table_orders_header_temporary", "company_id", "02", "customer_code", "CL1001", "seller_code", "V101", "order_date", DateTime.getDate());
        choose(spinner, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling puts the spinner back on company 02.
        assertEquals(1, spinner.getSelectedItemPosition());
        choose(spinner, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "Sí" opens the order in process, and both the spinner and the stored settings stay on
        // company 02.
        assertEquals(OrderInProcessViewDemo.class.getName(), started(dashboard).getComponent().getClassName());
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals("02 V101 CC02 A11 C101", device(dashboard));

        // On a new dashboard (company 02 stored, second in the list), "No" discards the order and switches.
        dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        spinner = companies(dashboard);
        // The new dashboard selects the stored company 02 at position 1.
        assertEquals(1, spinner.getSelectedItemPosition());
        choose(spinner, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01 V002 CC01 A02 C001", device(dashboard));
        // "No" empties the temporary order table as well as switching the company.
        assertEquals(0, DatabaseUtils.queryNumEntries(new CommonModel(dashboard).getDbHandler().getReadableDatabase(), "table_orders_header_temporary"));
    }

    /** Clicks the dialog's "Sí" with System.exit trapped; true when the app asked to end the process. */
    @SuppressWarnings("removal")
    static boolean yesEndsTheProcess() {
        // checkPermission allows everything so that only exits are stopped; checkExit turns
        // System.exit into an exception that carries the status.
        SecurityManager trap = new SecurityManager() {
            @Override public void checkPermission(java.security.Permission permission) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        };
        System.setSecurityManager(trap);
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
            // A click that returns normally means no exit was requested.
            return false;
        } catch (SecurityException exit) {
            // Only exit status 0 counts; any other status returns false.
            return exit.getMessage().equals("exit 0");
        } finally {
            // Removed even when the click throws something else, so code that runs later does so
            // without the trap.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void exitAsksThenEndsTheSession() throws Exception {
        Intent intent = App.login("vendedor", "1234");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        SharedPreferences session = dashboard.getSharedPreferences("MySharedPreference", Context.MODE_PRIVATE);
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);

        // Back with the drawer open does not ask (it closes the drawer); then it asks, and "No" keeps everything.
        drawer.openDrawer(GravityCompat.START, false);
        // Resetting clears the remembered latest dialog, so the null check below proves that back
        // opened none.
        ShadowDialog.reset();
        dashboard.getOnBackPressedDispatcher().onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        drawer.closeDrawer(GravityCompat.START, false);
        dashboard.getOnBackPressedDispatcher().onBackPressed();
        // "No" must keep the activity open and the stored login name.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertFalse(dashboard.isFinishing());
        assertTrue(session.contains("nameKey"));

        // "Salir" in the drawer: "Sí" ends the session and the process.
        dashboard.onNavigationItemSelected(((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_exit));
        // The dialog shown must carry the exit message, not that of some other question.
        assertEquals(dashboard.getString(R.string.exit_app_alert_dialog_message), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTxt)).getText().toString());
        assertTrue(yesEndsTheProcess());
        // Both stored login keys must be gone after "Sí".
        assertFalse(session.contains("nameKey"));
        assertFalse(session.contains("passwordKey"));
        assertTrue(dashboard.isFinishing());

        // Any screen now asks for the login again.
        AboutForm next = Robolectric.buildActivity(AboutForm.class).setup().get();
        // With the session gone, AboutForm starts LoginForm.
        assertEquals(LoginForm.class.getName(), started(next).getComponent().getClassName());
    }

    @Test
    public void screensNothingOpensStartDirectlyAndTheOlderHomeExitsFromItsMenu() throws Exception {
        Intent dashboardIntent = App.login("vendedor", "1234");
        // Each of these screens must be declared in the manifest and stay open when started
        // directly.
        for (Class<? extends Activity> screen : List.of(MainActivity.class, DeliveryForm.class, OrderInProcessView.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
            assertNotNull(screen.getName(), intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0));
            assertFalse(screen.getName(), Robolectric.buildActivity(screen, intent).setup().get().isFinishing());
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The older home's exit item must lead to a dialog whose "Sí" ends the process with status
        // 0 and clears the stored name.
        shadowOf(main).clickMenuItem(R.id.item_exit_app);
        assertTrue(yesEndsTheProcess());
        assertFalse(main.getSharedPreferences("MySharedPreference", Context.MODE_PRIVATE).contains("nameKey"));
    }
}
