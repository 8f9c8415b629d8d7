/*
 * Tests the sending side of synchronization end to end: documents are saved on the device through
 * the app's own models and sent to a local CompanyServer, and the device rows are compared with
 * what the server kept. Each test gets a new server and database, since start drops the static
 * database helper and sets a fixed ANDROID_ID first. Most tests begin with loggedInAndReceived,
 * which logs in, stores the server's URL as the host with pointAt and runs the download, so seeded
 * documents can refer to downloaded customers and products. rows flattens device tables into
 * strings, and server.received(kind) lists what the server kept.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.tabs.TabLayout;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.controllers.NCFSequenceController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.controllers.VisitController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.CustomersNewModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.NCFSequenceModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.database.DBHandler;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceipt;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptModel;
import com.pelranix.sdmv2.updates.bank_deposit.BankDeposit;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositModel;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoices;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesItem;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesModel;
import com.pelranix.sdmv2.updates.ncf_sequence.UpdateNcfSequenceTask;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewHeader;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.updates.sync.InstantSyncActivity;
import com.pelranix.sdmv2.updates.sync.OrderSync;
import com.pelranix.sdmv2.updates.sync.SendSynchronizedForm;
import com.pelranix.sdmv2.utils.device_info.DeviceInfoTask;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import server.CompanyServer;
import server.MailServer;

/** The send side of sync: the send tab and instant sync, resend of synchronized data, device/NCF reports, seller locations, the mailed order report. */
@RunWith(RobolectricTestRunner.class)
public class SyncSendTest {

    /**
     * The server of the current test, replaced in start and stopped in stop; tests read what it
     * kept through received with a kind name such as "orders".
     */
    private CompanyServer server;

    @Before
    public void start() throws Exception {
        CommonModel.dbHandler = null; // the app keeps its database helper in a static: each test opens its own database
        // The device report test expects this same string as the imei the device sends.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9f3c2a71b0e4d865");
        // Built with 0 rather than a fixed port; tests reach it only through url(), which pointAt
        // stores as the host.
        server = new CompanyServer(0);
        server.start();
    }

    @After
    public void stop() { server.stop(); }

    /** Logs in, points the device at this test's server and downloads customers and products through the receive tab. */
    private SynchronizationForm loggedInAndReceived() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, App.login("vendedor", "1234")).setup().get();
        // The host is rewritten once the dashboard is set up, so the sync screen opened next talks
        // to this test's server.
        pointAt(dashboard, server);
        // Clicking the sync item makes the dashboard start the sync screen; App.next takes that
        // started intent so Robolectric can build the activity from it.
        shadowOf(dashboard).clickMenuItem(R.id.item_sync);
        SynchronizationForm form = Robolectric.buildActivity(SynchronizationForm.class, App.next(dashboard)).setup().get();
        form.SyncData();
        TextView log = form.findViewById(R.id.textViewSyncLog);
        // Reaching the invoice details line is taken as the end of the download; assertTrue fails
        // the test if waitUntil gives up first.
        assertTrue(App.waitUntil(() -> log.getText().toString().contains("Detalles de facturas")));
        return form;
    }

    /**
     * Reads the device's host record, replaces only its host ID with the server's URL and writes
     * it back, so a host password set earlier stays as it was.
     */
    static void pointAt(Activity a, CompanyServer s) {
        HostsModel hosts = new HostsModel(a);
        HostsController host = hosts.getHost();
        host.setHostID(s.url());
        hosts.updateHost(host);
    }

    /** An order of 10 units of P001 for CL0001, saved with its line (its visit opens with it). */
    static OrdersHeaderController seedOrder(Activity a, DeviceSettingsController d) {
        OrdersHeaderController order = new OrdersHeaderController();
        order.setOrderCompanyID(d.getDeviceSettingCompanyCode());
        order.setOrderCostCenterCode(d.getDeviceSettingCostCenterCode());
        order.setOrderCustomerCode("CL0001");
        order.setOrderSellerCode(d.getDeviceSettingSellerCode());
        order.setOrderDate("2026-12-01 10:00:00");
        order.setOrderDateFinish("2026-12-01 10:00:00");
        // 850 is the line's 10 units at 85 each, so the header and its line agree.
        order.setOrderGrossAmount(850);
        order.setOrderDetailsCount(1);
        OrdersHeaderModel orders = new OrdersHeaderModel(a, d);
        // The new order's ID is what ties the line to it below.
        long orderId = orders.createNewOrder(order);
        DetailsOfTheOrdersModel lines = new DetailsOfTheOrdersModel(a, d);
        DetailsOfTheOrderController line = new DetailsOfTheOrderController();
        line.setOrderItemCompanyID(d.getDeviceSettingCompanyCode());
        line.setOrderItemCostCenterCode(d.getDeviceSettingCostCenterCode());
        line.setOrderItemProductReference("P001");
        line.setOrderItemWarehouseCode(d.getDeviceSettingWarehouseCode());
        line.setOrderItemUniteID(1);
        line.setOrderItemQuantity(10);
        line.setOrderItemSalePrice(85);
        line.setOrderItemAmount(850);
        lines.add(line);
        // The line is added first and given the order's ID, then moved to the final table with the
        // catalog code; the assert requires exactly one saved line.
        lines.setOrderItemID(orderId);
        assertEquals(1, lines.saveOrderItemInFinalTable(orderId, d.getDeviceSettingCompanyCatalogCode()));
        return order;
    }

    /** One document of each kind, saved through the app's own models (an order also opens the customer's visit). */
    static void seedDocuments(Activity a) {
        // The device settings come from the static the app fills at login, so callers run this
        // only after loggedInAndReceived.
        DeviceSettingsController d = Repository._DeviceSetting;
        String company = d.getDeviceSettingCompanyCode(), seller = d.getDeviceSettingSellerCode(), cc = d.getDeviceSettingCostCenterCode(), now = "2026-12-01 10:00:00";

        CustomersController located = new CustomersController();
        located.setCustomerCompanyID(company);
        located.setCustomerCode("CL0001");
        located.setCustomerLatitude(18.4861);
        located.setCustomerLongitude(-69.9312);
        // An update count of 1 means CL0001 is already on the device, so this needs the download
        // to have run.
        assertEquals(1, new CustomersModel(a, d).updateCustomerGeolocation(located));

        CustomersController fresh = new CustomersController();
        fresh.setCustomerCompanyID(company);
        fresh.setCustomerSellerCode(seller);
        fresh.setCustomerName("Colmado Nuevo Amanecer");
        assertTrue(new CustomersNewModel(a, d).createNewCustomers(fresh) > 0);

        OrdersHeaderController order = seedOrder(a, d);
        // The same header is reused for the quotation; its ID is set back to 0 before the
        // quotation model saves it as a new row.
        order.setOrderID(0);
        assertTrue(new QuotationsHeaderModel(a, d).createNewOrder(order) > 0);

        VisitController noSale = new VisitController();
        noSale.setVisitCompanyID(company);
        // A second visit, for CL0002 with no sale, beside the one the order opened; the send test
        // therefore expects two visits on the server.
        noSale.setVisitCustomerCode("CL0002");
        noSale.setVisitSellerCode(seller);
        noSale.setVisitTypeID(1);
        noSale.setVisitDate(now);
        assertTrue(new VisitModel(a, d).create(noSale) > 0);

        InvoiceHeaderController invoice = new InvoiceHeaderController();
        invoice.setInvoiceCompanyID(company);
        invoice.setInvoiceCostCenterCode(cc);
        invoice.setInvoiceCustomerCode("CL0001");
        invoice.setInvoiceSellerCode(seller);
        invoice.setInvoiceDate(now);
        invoice.setInvoiceDateFinish(now);
        invoice.setInvoiceGrossAmount(850);
        invoice.setInvoiceConfirmed(1);
        assertTrue(new InvoiceHeaderModel(a, d).createNewInvoice(invoice) > 0);

        ReceivablesHeaderController receipt = new ReceivablesHeaderController();
        receipt.setCompanyID(company);
        receipt.setCostCenterCode(cc);
        receipt.setCustomerCode("CL0001");
        receipt.setSellerCode(seller);
        receipt.setCollectorCode(d.getDeviceSettingCollectorCode());
        receipt.setReceiptIncomeDate(now);
        receipt.setReceiptIncomeAmount(500);
        receipt.setCashAmount(500);
        assertTrue(new ReceivablesHeaderModel(a, d).createNewReceivableHeader(receipt) > 0);

        ReturnNewHeader ret = new ReturnNewHeader();
        ret.setCompany_id(company);
        ret.setCustomer_code("CL0001");
        ret.setSeller_code(seller);
        ret.setInvoice_code("FT-000101");
        ret.setReturn_date(now);
        ret.setReturn_type_id(1);
        assertTrue(new ReturnNewModel(a).insert(ret) > 0);

        AdvanceReceipt advance = new AdvanceReceipt();
        advance.setCompany_id(company);
        advance.setCost_center_code(cc);
        advance.setCustomer_code("CL0001");
        advance.setCollector_code(d.getDeviceSettingCollectorCode());
        advance.setDate(now);
        advance.setAmount(1000);
        advance.setCash_amount(1000);
        assertTrue(new AdvanceReceiptModel(a).insert(advance) > 0);

        DepositOfInvoices deposit = new DepositOfInvoices();
        deposit.setCompany_id(company);
        deposit.setCost_center_code(cc);
        deposit.setCustomer_code("CL0001");
        deposit.setSeller_code(seller);
        deposit.setDeposit_of_invoices_date(now);
        // The deposit's total, 10500, equals the amount of its only invoice.
        deposit.setDeposit_of_invoices_total_amount(10500);
        DepositOfInvoicesItem item = new DepositOfInvoicesItem();
        item.setCompany_id(company);
        item.setInvoice_code("FT-000101");
        item.setCustomer_code("CL0001");
        item.setInvoice_amount(10500);
        deposit.setDepositOfInvoicesItems(new ArrayList<>(List.of(item)));
        assertTrue(new DepositOfInvoicesModel(a).insert(deposit) > 0);

        BankDeposit bank = new BankDeposit();
        bank.setCompany_id(company);
        bank.setCost_center_code(cc);
        bank.setSeller_code(seller);
        bank.setBank_deposit_date(now);
        bank.setBank_name("Banco Caribe Atlántico");
        bank.setBank_account("100-200300-1");
        bank.setTotal_amount(500);
        bank.setCash_amount(500);
        assertTrue(new BankDepositModel(a, d).insert(bank) > 0);
    }

    /** table, status column value once synchronized, server reference column ("" when the kind has none), kind kept by the server */
    static final String[][] KINDS = {
        {"table_customers", "0", "", "customer_locations"}, {"table_customers_new", "1", "", "customers_new"},
        {"table_orders_header", "1", "order_id_reference", "orders"}, {"table_quotations_header", "1", "order_id_reference", "quotations"},
        {"table_receivable_header", "1", "receipt_income_reference", "receipts"}, {"table_visit", "1", "visit_id_reference", "visits"},
        {"table_invoice_header", "1", "invoice_id_reference", "invoices"}, {"table_returns_new_header", "1", "return_id_reference", "returns"},
        {"table_advance_receipt", "1", "advance_receipt_id_reference", "advance_receipts"},
        {"table_deposit_of_invoices", "1", "deposit_of_invoices_id_reference", "deposit_of_invoices"},
        {"table_bank_deposits", "1", "bank_deposit_id_reference", "bank_deposits"}};

    /**
     * Runs a raw query on the app's own database, reads every column as a string, joins each row's
     * columns with '|' and ends each row with ';'; no rows give the empty string. Two rows with
     * status 1 and references 7 and 9 give "1|7;1|9;". A NULL column comes out as the text null.
     */
    static String rows(Activity a, String sql) {
        StringBuilder b = new StringBuilder();
        try (Cursor c = DBHandler.getInstance(a).getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) b.append(i > 0 ? "|" : "").append(c.getString(i));
                b.append(';');
            }
        }
        return b.toString();
    }

    /** The resend screen, opened from the sync screen's menu with the administrator's password. */
    private static SendSynchronizedForm resendScreen(SynchronizationForm form) throws Exception {
        // The menu item first asks for a password; entering admin and pressing the positive button
        // lets the resend screen start, and App.next hands its intent to Robolectric.
        shadowOf(form).clickMenuItem(R.id.item_send_data_synchronized);
        AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) signIn.findViewById(R.id.EditTextPassword)).setText("admin");
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return Robolectric.buildActivity(SendSynchronizedForm.class, App.next(form)).setup().get();
    }

    /** The send tab run once, documents synchronized: where the send and resend tests start. */
    private SynchronizationForm sent() throws Exception {
        SynchronizationForm form = loggedInAndReceived();
        // Documents are seeded after the download so they can use the downloaded customer and
        // product.
        seedDocuments(form);
        ((TabLayout) form.findViewById(R.id.tabs)).getTabAt(1).select();
        // With the send tab selected, the same SyncData call runs the send; the bank deposits line
        // is taken as its end.
        form.SyncData();
        TextView log = form.findViewById(R.id.textViewSyncLog);
        assertTrue(App.waitUntil(() -> log.getText().toString().contains("Depósitos bancarios sincronizados")));
        return form;
    }

    /**
     * For every kind in KINDS, builds the expected device rows from the server's copies: the
     * synchronized status value, then the server's reference when the kind has one, sorted by that
     * reference to match the query's ORDER BY. For visits with references r1 below r2 the
     * expectation is "1|r1;1|r2;". Customers are limited to CL0001, the only one given a location;
     * every kind must have reached the server once, visits twice.
     */
    @Test
    public void sendTabSendsEveryKindOfDocumentAndMarksItSynchronized() throws Exception {
        SynchronizationForm form = sent();
        for (String[] k : KINDS) {
            StringBuilder expected = new StringBuilder();
            List<Map<String, Object>> kept = server.received(k[3]);
            // References are compared as longs through Number, whatever numeric type the server's
            // map holds.
            if (!k[2].isEmpty()) kept.sort(Comparator.comparing(m -> ((Number) m.get(k[2])).longValue()));
            for (Map<String, Object> m : kept) expected.append(k[1]).append(k[2].isEmpty() ? "" : "|" + m.get(k[2])).append(';');
            String where = k[0].equals("table_customers") ? " WHERE customer_code = 'CL0001'" : "";
            assertEquals(k[0], expected.toString(), rows(form, "SELECT status" + (k[2].isEmpty() ? "" : ", " + k[2]) + " FROM " + k[0] + where + (k[2].isEmpty() ? "" : " ORDER BY " + k[2])));
            assertEquals(k[3], k[0].equals("table_visit") ? 2 : 1, kept.size());
        }
        // The newest sync_log entry must be a send with one detail per entry of KINDS, eleven in
        // all.
        Map<String, Object> sent = server.received("sync_log").get(server.received("sync_log").size() - 1);
        assertEquals("Envio", sent.get("sync_type"));
        assertEquals(KINDS.length, ((List<?>) sent.get("details")).size());
    }

    /**
     * After a normal send, the device is pointed at a second, empty server, and each of the six
     * radio kinds is resent to it, first with a revoked apikey, then with the valid one.
     */
    @Test
    public void resendOfSynchronizedDataReachesAServerThatLostIt() throws Exception {
        SynchronizationForm form = sent();
        CompanyServer lost = new CompanyServer(0);
        lost.start();
        try {
            pointAt(form, lost);
            SendSynchronizedForm resend = resendScreen(form);
            TextView log = resend.findViewById(R.id.textViewSyncLog);
            // radios and kinds are parallel arrays: the radio at each index resends the kind at
            // the same index.
            int[] radios = {R.id.radioButtonCustomers, R.id.radioButtonCustomersNew, R.id.radioButtonOrders, R.id.radioButtonReceiptIncome, R.id.radioButtonVisits, R.id.radioButtonInvoices};
            String[] kinds = {"customer_locations", "customers_new", "orders", "receipts", "visits", "invoices"};
            HostsModel hosts = new HostsModel(form);
            for (String apikey : new String[]{"clave-revocada", App.API_KEY}) {   // first a server that refuses the device, then one that takes it
                HostsController host = hosts.getHost();
                host.setHostPassword(apikey);
                hosts.updateHost(host);
                // The log is cleared for each apikey so the count of lines waited for starts again
                // from one.
                log.setText("");
                for (int i = 0; i < radios.length; i++) {
                    resend.findViewById(radios[i]).performClick();
                    resend.findViewById(R.id.button_sync).performClick();
                    ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
                    // Each resend adds one line ending in a newline, so after the radio at index i
                    // the log holds i + 1 of them; for orders, the third, the wait is for 3. The
                    // count is copied to a local so the lambda can capture it.
                    long lines = i + 1;
                    assertTrue(kinds[i], App.waitUntil(() -> log.getText().toString().chars().filter(c -> c == '\n').count() == lines));
                    String kind = kinds[i];
                    // With the valid key the kind must arrive; with the revoked key the latest
                    // toast must be the invalid apikey message and the server must hold nothing of
                    // that kind.
                    if (apikey.equals(App.API_KEY)) assertTrue(kind, App.waitUntil(() -> !lost.received(kind).isEmpty()));
                    else assertEquals(kind, "Clave de acceso (apikey) inválida|0", ShadowToast.getTextOfLatestToast() + "|" + lost.received(kind).size());
                }
            }
            assertEquals(server.received("visits").size(), lost.received("visits").size());   // the visits that orders opened too
        } finally {
            // Stopped in finally so a failed assertion does not leave the second server running.
            lost.stop();
        }
    }

    /**
     * Calls DeviceInfoTask and UpdateNcfSequenceTask directly once the sync screen is open, then
     * checks the device report and the NCF counters the server kept.
     */
    @Test
    public void afterTheSerialCheckTheDeviceAndItsNcfCountersAreReported() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, App.login("vendedor", "1234")).setup().get();
        pointAt(dashboard, server);
        shadowOf(dashboard).clickMenuItem(R.id.item_sync);
        SynchronizationForm form = Robolectric.buildActivity(SynchronizationForm.class, App.next(dashboard)).setup().get();
        // A sticky battery broadcast of level 37 out of scale 100 is in place before the device
        // report is sent; the server must get 37 as battery_level.
        form.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 100));
        new DeviceInfoTask().sendDeviceInfo();
        new UpdateNcfSequenceTask(new NCFSequenceModel(form, Repository._DeviceSetting), new HostsModel(form)).Update();
        assertTrue(App.waitUntil(() -> !server.received("devices").isEmpty() && !server.received("ncf_sequences").isEmpty()));
        Map<String, Object> device = server.received("devices").get(0);
        // user_id 1 is expected for the vendedor login, and the imei is the ANDROID_ID set in
        // start.
        assertEquals(1L, ((Number) device.get("user_id")).longValue());
        assertEquals("9f3c2a71b0e4d865", device.get("imei"));
        assertEquals(37L, ((Number) device.get("battery_level")).longValue());
        // Both sides are flattened to type:current; in their own order, so the counters must match
        // in value and in order.
        StringBuilder local = new StringBuilder(), sent = new StringBuilder();
        for (NCFSequenceController n : new NCFSequenceModel(form, Repository._DeviceSetting).get())
            local.append(n.getNcf_type()).append(':').append(n.getNcf_current()).append(';');
        for (Map<String, Object> n : server.received("ncf_sequences")) sent.append(n.get("ncf_type")).append(':').append(n.get("ncf_current")).append(';');
        assertEquals(local.toString(), sent.toString());
    }

    /** The fused location provider of Google Play services, answered from the device's GPS (Robolectric's LocationManager). */
    @Implements(className = "com.google.android.gms.location.LocationServices", isInAndroidSdk = false)
    public static class ShadowFusedLocation {
        /**
         * Replaces LocationServices.getFusedLocationProviderClient with a dynamic proxy of the
         * client interface: getCurrentLocation and getLastLocation both return a completed Task
         * holding the last GPS location Robolectric's LocationManager knows, and every other
         * method returns null. The location is read at each call, so it is whatever was last
         * simulated, or null if none was.
         */
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            LocationManager gps = context.getSystemService(LocationManager.class);
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(), new Class<?>[]{FusedLocationProviderClient.class},
                (proxy, method, args) -> method.getName().matches("getCurrentLocation|getLastLocation") ? Tasks.forResult(gps.getLastKnownLocation(LocationManager.GPS_PROVIDER)) : null);
        }
    }

    /**
     * Applies the shadow above; Google Play services' location package is listed as instrumented
     * so Robolectric can shadow a class outside the Android SDK.
     */
    @Test
    @Config(shadows = ShadowFusedLocation.class, instrumentedPackages = "com.google.android.gms.location")
    public void sellerPositionIsTakenFromTheGpsAndUploadedEveryInterval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication.setProcessName(app.getApplicationInfo().processName);
        WorkManagerImpl.setDelegate(null); // WorkManager keeps its instance in a static: this test's application starts its own
        // Permissions are granted and a GPS position simulated before the dashboard is built, so
        // the proxy's last known location is this position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.4722);
        fix.setLongitude(-69.8923);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, App.login("vendedor2", "5678")).setup().get();
        pointAt(dashboard, server);
        // The main looper is advanced 14 minutes, one short of the interval, and nothing may have
        // been uploaded yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        // A condition that never holds makes waitUntil run until it gives up, leaving time for any
        // upload started so far to reach the server before the empty check.
        App.waitUntil(() -> false);
        assertTrue(server.received("seller_locations").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // the user's interval: 15 minutes
        assertTrue(App.waitUntil(() -> !server.received("seller_locations").isEmpty()));
        Map<String, Object> sent = server.received("seller_locations").get(0);
        // Company 02 and seller V101 are what the vendedor2 login is expected to carry, with the
        // simulated coordinates.
        assertEquals("02|V101|18.4722|-69.8923", sent.get("company_id") + "|" + sent.get("seller_code") + "|" + sent.get("seller_latitude") + "|" + sent.get("seller_longitude"));
        // The device table must hold exactly one row, with the same values and the same timestamp
        // as the upload.
        assertEquals("02|V101|18.4722|-69.8923|" + sent.get("seller_location_datetime") + ";", rows(dashboard, "SELECT company_id, seller_code, seller_latitude, seller_longitude, seller_location_datetime FROM table_sellers_location"));
    }

    @Test
    public void anOrderTheServerRefusesStaysPendingAndIsReportedByMail() throws Exception {
        // A local mail server built with 0; the sdm.smtp properties point the app at it and are
        // cleared in finally so later tests don't see them.
        MailServer mail = new MailServer(0);
        System.setProperty("sdm.smtp.host", "127.0.0.1");
        System.setProperty("sdm.smtp.port", String.valueOf(mail.port()));
        try {
            SynchronizationForm form = loggedInAndReceived();
            seedOrder(form, Repository._DeviceSetting);
            HostsModel hosts = new HostsModel(form);
            HostsController host = hosts.getHost();
            // The revoked apikey makes the server refuse the order.
            host.setHostPassword("clave-revocada");
            hosts.updateHost(host);
            // Constructing OrderSync with the host URL is all that starts the send; nothing else
            // is called before waiting for the mail.
            new OrderSync(form, host.getHostID(), null, null);
            assertTrue(App.waitUntil(() -> !mail.received().isEmpty()));
            MailServer.Message m = mail.received().get(0);
            // The SMTP user must be the address in Repository.email and the recipient the sync
            // logger.
            assertEquals(Repository.email + ">" + "sync-logger@mail.example", m.user() + ">" + m.to());
            // The raw message text is parsed with JavaMail into a MimeMessage; a session with
            // empty Properties is enough just to parse.
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(m.text().getBytes(StandardCharsets.UTF_8)));
            String body = (String) message.getContent();
            assertEquals("OrderSync", message.getSubject());
            // The body carries the server's error and the refused order as JSON; order_id 1 is the
            // only order on the fresh database.
            assertTrue(body, body.contains("Clave de acceso (apikey) inválida") && body.contains("\"order_id\":1,\"customer_code\":\"CL0001\""));
            // The refused order never reached the server, and its row keeps status 0.
            assertTrue(server.received("orders").isEmpty());
            assertEquals("0;", rows(form, "SELECT status FROM table_orders_header"));
        } finally {
            mail.stop();
            System.clearProperty("sdm.smtp.host");
            System.clearProperty("sdm.smtp.port");
        }
    }

    @Test
    public void instantSyncGoesOnFromReceivingIntoSendingThePendingDocuments() throws Exception {
        SynchronizationForm form = loggedInAndReceived();
        seedOrder(form, Repository._DeviceSetting);
        // The instant sync screen is built without an intent; its private syncSetting, the step
        // run after the serial check, is called by reflection.
        InstantSyncActivity instant = Robolectric.buildActivity(InstantSyncActivity.class).setup().get();
        Method afterSerialCheck = InstantSyncActivity.class.getDeclaredMethod("syncSetting");
        afterSerialCheck.setAccessible(true);
        afterSerialCheck.invoke(instant);
        TextView log = instant.findViewById(R.id.textViewSyncLog);
        // The lowercase bank deposits line is taken as the end of the run; the invoice details
        // line must come before ENVIANDO DATOS, so receiving ends before sending starts.
        assertTrue(App.waitUntil(() -> log.getText().toString().contains("depósitos bancarios")));
        String text = log.getText().toString();
        assertTrue(text, text.indexOf("Detalles de facturas") < text.indexOf("ENVIANDO DATOS") && text.contains("Pedidos sincronizados correctamente!"));
        // The order and the visit it opened must be marked 1 and hold the reference the server
        // gave them.
        assertEquals("1|" + server.received("orders").get(0).get("order_id_reference") + ";", rows(form, "SELECT status, order_id_reference FROM table_orders_header"));
        assertEquals("1|" + server.received("visits").get(0).get("visit_id_reference") + ";", rows(form, "SELECT status, visit_id_reference FROM table_visit"));

        CustomersController moved = new CustomersController();   // a location saved on the device, not yet sent
        moved.setCustomerCompanyID(Repository._DeviceSetting.getDeviceSettingCompanyCode());
        moved.setCustomerCode("CL0001");
        moved.setCustomerLatitude(18.4861);
        moved.setCustomerLongitude(-69.9312);
        assertEquals(1, new CustomersModel(form, Repository._DeviceSetting).updateCustomerGeolocation(moved));
        // A second run while a customer location is still pending must stop and show this message.
        afterSerialCheck.invoke(instant);
        assertEquals("Envío pendiente\nAntes de descargar, envíe los clientes pendientes.\n", App.message());
        // The pending row is left as it was: same coordinates and status 1, the unsent value,
        // where KINDS gives 0 once synchronized.
        assertEquals("18.4861|-69.9312|1;", rows(form, "SELECT customer_latitude, customer_longitude, status FROM table_customers WHERE customer_code = 'CL0001'"));
    }

    /**
     * The device is pointed at a server that was started only to get a URL and then stopped, so
     * nothing answers there; each radio kind is resent and must leave exactly its own error line
     * in the log.
     */
    @Test
    public void resendToAServerThatCannotBeReachedIsReportedAsAnError() throws Exception {
        SynchronizationForm form = sent();
        CompanyServer gone = new CompanyServer(0);
        gone.start();
        pointAt(form, gone);
        gone.stop();
        SendSynchronizedForm resend = resendScreen(form);
        TextView log = resend.findViewById(R.id.textViewSyncLog);
        int[] radios = {R.id.radioButtonCustomers, R.id.radioButtonCustomersNew, R.id.radioButtonOrders, R.id.radioButtonReceiptIncome, R.id.radioButtonVisits, R.id.radioButtonInvoices};
        String[] errors = {"Error al sincronizar los clientes.", "Error al enviar clientes nuevos", "Error al enviar pedidos", "Error al enviar recibos de ingreso", "Error al enviar visitas", "Error al enviar facturas"};
        for (int i = 0; i < radios.length; i++) {
            log.setText("");
            resend.findViewById(radios[i]).performClick();
            resend.findViewById(R.id.button_sync).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
            // Any text in the log ends the wait; it must then be just that kind's error and a
            // newline.
            assertTrue(errors[i], App.waitUntil(() -> !log.getText().toString().isEmpty()));
            assertEquals(errors[i] + "\n", log.getText().toString());
        }
    }
}
