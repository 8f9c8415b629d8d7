package com.pelranix.sdmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DetailsOfTheInvoiceController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.models.system.UsersModel;
import com.pelranix.sdmv2.repositories.DeviceListActivity;
import com.pelranix.sdmv2.repositories.PrinterRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceipt;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptListActivity;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptModel;
import com.pelranix.sdmv2.updates.bank_deposit.BankDeposit;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositListActivity;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositModel;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoices;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesItem;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesListActivity;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesModel;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesView;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewHeader;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewItem;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnsNewListActivity;
import com.pelranix.sdmv2.updates.sync.CustomerSync;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.views.lists.InvoiceList;
import com.pelranix.sdmv2.views.lists.OrdersList;
import com.pelranix.sdmv2.views.lists.ReceiptIncomeList;
import com.pelranix.sdmv2.views.lists.ReceivablesInvoicesList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Each kind of document printed from its own screen on every printer type table_users.user_printer can name. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    static final String MAC = "00:11:22:33:44:55";
    static final int DATECS_250 = 1, DATECS_350 = 2, ZEBRA = 3, P80 = 4, P58 = 5, POS = 6;
    static final String TODAY = DateTime.getDate();
    DashboardActivity dash;

    /** Logged in, customers, products and receivables received, a paired Bluetooth printer, and nothing printed yet. */
    @Before
    public void loggedInWithData() throws Exception {
        CommonModel.dbHandler = null; // the app keeps its database helper in a static field: a new test is a new install
        dash = Robolectric.buildActivity(DashboardActivity.class, App.login("vendedor", "1234")).setup().get();
        HashMap<String, Boolean> receive = new HashMap<>();
        for (String t : new String[]{"table_customers", "table_products", "table_receivable_invoices"}) receive.put(t, true);
        new CustomerSync(dash, App.server().url(), receive);
        assertTrue(await(() -> count("table_receivable_invoices") > 0 && count("table_products") > 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Set.of(ShadowBluetoothDevice.newInstance(MAC)));
        for (int p = 1; p <= 6; p++) log(p).setLength(0);
    }

    // ---------- printing each document

    @Test
    public void ordersPrintOnEveryPrinterType() throws Exception {
        int id = order();
        for (int p = 1; p <= 6; p++) {
            printer(p);
            OrdersList list = Robolectric.buildActivity(OrdersList.class).setup().get();
            context(list, R.id.item_view_print, 0);
            yes();
            printed(p, "PEDIDO", "Colmado La Esperanza", "Refresco de naranja 2 L", "850.00", "1,003.00");
        }
    }


    @Test
    public void invoicesPrintOnEveryPrinterTypeAndAreMarkedPrinted() throws Exception {
        int id = invoice();
        for (int p = 1; p <= 6; p++) {
            printer(p);
            InvoiceList list = Robolectric.buildActivity(InvoiceList.class).setup().get();
            context(list, R.id.item_view_print, 0);
            yes();
            printed(p, "FACTURA", "Supermercado El Buen", "Arroz selecto 10 lb", "1,250.00");
            assertTrue(await(() -> new InvoiceHeaderModel(dash, Repository._DeviceSetting).getInvoiceHeader(id).get(0).getInvoicePrinted() == 1));
        }
    }

    @Test
    public void quotationsPrintOnEveryPrinterTypeFromTheCustomerDashboard() throws Exception {
        long id = quotation();
        for (int p = 1; p <= 6; p++) {
            printer(p);
            Intent saved = new Intent(dash, CustomerDashActivity.class).putExtra("customer_code", "CL0001").putExtra("print", id).putExtra("print_quotation", true);
            Robolectric.buildActivity(CustomerDashActivity.class, saved).setup();
            yes();
            printed(p, "COTIZACION", "Colmado La Esperanza", "Refresco de naranja 2 L", "1,003.00");
        }
    }

    @Test
    public void returnsPrintOnEveryPrinterTypeAndCountThePrint() throws Exception {
        int id = returnOfGoods();
        for (int p = 1; p <= 6; p++) {
            printer(p);
            ReturnsNewListActivity list = Robolectric.buildActivity(ReturnsNewListActivity.class).setup().get();
            context(list, R.id.item_print, 0);
            yes();
            printed(p, "DEVOLUCION", "Colmado La Esperan", "Refresco de naranja 2 L", "FT-000101");
            int times = p;
            assertTrue("impresiones contadas: " + new ReturnNewModel(dash).get(id).getPrinted(), await(() -> new ReturnNewModel(dash).get(id).getPrinted() == times));
        }
    }

    @Test
    public void statementsOfAccountPrintOnEveryPrinterType() throws Exception {
        for (int p = 1; p <= 6; p++) {
            printer(p);
            ReceivablesInvoicesList list = Robolectric.buildActivity(ReceivablesInvoicesList.class,
                    new Intent(dash, ReceivablesInvoicesList.class).putExtra("customer_code", "CL0001")).setup().get();
            shadowOf(list).clickMenuItem(R.id.item_print);
            yes();
            printed(p, "ESTADO DE", "Colmado La Esperan", "FT-000101", "FT-000118", "18,500.00");
        }
    }

    @Test
    public void receiptsPrintOnEveryPrinterTypeAndCountThePrint() throws Exception {
        int id = receipt(0);
        for (int p = 1; p <= 6; p++) {
            printer(p);
            ReceiptIncomeList list = Robolectric.buildActivity(ReceiptIncomeList.class).setup().get();
            context(list, R.id.item_view_print, 0);
            yes();
            printed(p, "Colmado La Esperan", "2,500.00");
            int times = p;
            assertTrue("impresiones contadas: " + receiptPrints(id), await(() -> receiptPrints(id) == times));
        }
    }

    @Test
    public void depositsOfInvoicesPrintOnTheirPrintersAndOthersAreTold() throws Exception {
        int id = depositOfInvoices();
        int[] times = {0};
        for (int p = 1; p <= 6; p++) {
            printer(p);
            DepositOfInvoicesListActivity list = Robolectric.buildActivity(DepositOfInvoicesListActivity.class).setup().get();
            context(list, R.id.item_print, 0);
            yes();
            if (p == ZEBRA || p == POS) unavailable(p);
            else {
                printed(p, "DEPOSITO", "Colmado La Esperanza", "FT-000118", "8,000.00");
                int expected = ++times[0];
                assertTrue(await(() -> depositPrints(id) == expected));
            }
        }
    }

    @Test
    public void advanceReceiptsPrintOnDatecsAndOthersAreTold() throws Exception {
        int id = advanceReceipt();
        for (int p = 1; p <= 6; p++) {
            printer(p);
            AdvanceReceiptListActivity list = Robolectric.buildActivity(AdvanceReceiptListActivity.class).setup().get();
            context(list, R.id.item_print, 0);
            yes();
            if (p == DATECS_250 || p == DATECS_350) {
                printed(p, "PAGO ADELANTADO", "Colmado La Esperanza", "Anticipo pedido navidad", "3,000.00");
                int times = p;
                assertTrue(await(() -> new AdvanceReceiptModel(dash).get(id).getPrinted() == times));
            } else unavailable(p);
        }
    }

    @Test
    public void bankDepositsPrintOnDatecsAndOthersAreTold() throws Exception {
        bankDeposit();
        for (int p = 1; p <= 6; p++) {
            printer(p);
            BankDepositListActivity list = Robolectric.buildActivity(BankDepositListActivity.class).setup().get();
            context(list, R.id.item_print, 0);
            yes();
            if (p == DATECS_250 || p == DATECS_350) printed(p, "Banco Caribe", "100-200300-1", "Colmado La Esperanza", "2,500.00");
            else unavailable(p);
        }
    }

    @Test
    public void printerChosenFromThePairedDevicesPrintsTheOrderAndIsAskedForAgainOnReturn() throws Exception {
        order();
        printer(DATECS_250);
        PrinterRepository.BLUETOOTH_IS_CONNECTED = false;
        for (int visit = 1; visit <= 2; visit++) {
            ActivityController<OrdersList> screen = Robolectric.buildActivity(OrdersList.class).setup();
            OrdersList list = screen.get();
            ListView rows = list.findViewById(R.id.listViewOrders);
            rows.getAdapter().getView(0, null, rows).findViewById(R.id.ImageViewPrint).performClick();
            yes();
            ShadowActivity.IntentForResult ask = shadowOf(list).getNextStartedActivityForResult();
            assertNotNull("visita " + visit + ": no se pidió la impresora", ask);
            assertEquals("visita " + visit, DeviceListActivity.class.getName(), ask.intent.getComponent().getClassName());
            DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class, ask.intent).setup().get();
            ListView found = findList(picker.getWindow().getDecorView());
            found.performItemClick(null, 0, 0);
            assertTrue(picker.isFinishing());
            assertEquals(MAC, shadowOf(picker).getResultIntent().getStringExtra("device_address"));
            shadowOf(list).receiveResult(ask.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            printed(DATECS_250, "Colmado La Esperanza", "Refresco de naranja", "1,003.00");
            screen.pause().stop().destroy();
            ShadowBluetoothDevice.reset(); // Robolectric hands out one socket; a device gives a new one for the next connection
        }
    }

    // ---------- reprints under the server's control

    @Test
    public void receiptReprintUsesTheServersPermissionOnceAndIsRefusedWithoutIt() throws Exception {
        int id = receipt(9001);
        set(ReceivablesHeaderModel.getTableReceivableHeader(), ReceivablesHeaderModel.getKeyPrinted(), 2);
        set(SettingsModel.getTableSettings(), "control_reprint", 1);
        printer(DATECS_250);
        ReceiptIncomeList list = Robolectric.buildActivity(ReceiptIncomeList.class).setup().get();
        context(list, R.id.item_view_print, 0);
        yes();
        yes();
        printed(DATECS_250, "Colmado La Esperanza", "2,500.00");
        assertTrue(await(() -> receiptPrints(id) == 3));

        list = Robolectric.buildActivity(ReceiptIncomeList.class).setup().get();
        context(list, R.id.item_view_print, 0);
        yes();
        assertTrue(await(() -> showing("No se encontraron permisos de reimpresión")));
        assertEquals("", log(DATECS_250).toString());
        assertEquals(3, receiptPrints(id));
    }

    @Test
    public void depositReprintFromItsScreenAsksTheServerForItsReference() throws Exception {
        int id = depositOfInvoices();
        set(DepositOfInvoicesModel.getTableDepositOfInvoices(), DepositOfInvoicesModel.getKeyDepositOfInvoicesIdReference(), 9003);
        set(DepositOfInvoicesModel.getTableDepositOfInvoices(), DepositOfInvoicesModel.getKeyPrinted(), 2);
        set(SettingsModel.getTableSettings(), "control_reprint", 1);
        printer(P80);
        Intent shown = new Intent(dash, DepositOfInvoicesView.class).putExtra(DepositOfInvoicesModel.getKeyDepositOfInvoicesId(), String.valueOf(id));
        DepositOfInvoicesView screen = Robolectric.buildActivity(DepositOfInvoicesView.class, shown).setup().get();
        shadowOf(screen).clickMenuItem(R.id.item_print);
        yes();
        yes();
        printed(P80, "DEPOSITO", "FT-000118", "8,000.00");
        assertTrue(await(() -> depositPrints(id) == 3));
    }

    // ---------- helpers

    /** Sets a column on every row of a table, as the server or earlier work would have left it. */
    void set(String table, String column, Object value) {
        ContentValues cv = new ContentValues();
        cv.put(column, String.valueOf(value));
        new DatabaseManager(dash, new UsersModel(dash).getDbHandler()).update(table, cv, null, null);
    }

    /** A dialog showing the given text. */
    static boolean showing(String text) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return true;
        return false;
    }

    static ListView findList(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /** An unsupported format is refused with a message and nothing reaches the printer. */
    static void unavailable(int p) throws Exception {
        await(() -> "Formato no disponible para ésta impresora".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Formato no disponible para ésta impresora", ShadowToast.getTextOfLatestToast());
        assertEquals("", log(p).toString());
        ShadowToast.reset();
    }

    /** What the printer of type p has been sent. */
    static StringBuffer log(int p) {
        if (p == DATECS_250 || p == DATECS_350) return com.datecs.api.printer.PrintLog.printed;
        if (p == ZEBRA) return com.zebra.sdk.comm.PrintLog.printed;
        if (p == POS) return recieptservice.com.recieptservice.PrintLog.printed;
        return com.caysn.autoreplyprint.PrintLog.printed;
    }

    /** Waits until printer p has printed every part, fails with what it printed otherwise, and clears its log. */
    static String printed(int p, String... parts) throws Exception {
        BooleanSupplier all = () -> { for (String s : parts) if (!log(p).toString().contains(s)) return false; return true; };
        boolean ok = await(all);
        String text = log(p).toString();

        assertTrue("impresora " + p + " recibió:\n" + text, ok);
        log(p).setLength(0);
        return text;
    }

    /** Runs the main looper, advancing its clock, until the condition holds (about 10 s at most). */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** The user's printer as the server would send it: type and Bluetooth address in table_users. */
    void printer(int type) {
        ContentValues cv = new ContentValues();
        cv.put(UsersModel.getKeyUserPrinter(), type);
        cv.put(UsersModel.getKeyUserBluetoothAddress(), MAC);
        new DatabaseManager(dash, new UsersModel(dash).getDbHandler()).update(UsersModel.getTableUsers(), cv, null, null);
    }

    int receiptPrints(int id) { return new ReceivablesHeaderModel(dash, Repository._DeviceSetting).getReceipt(id).getPrinted(); }

    int depositPrints(int id) { return new DepositOfInvoicesModel(dash).get(id).getPrinted(); }

    int count(String table) {
        try (android.database.Cursor c = new DatabaseManager(dash, new UsersModel(dash).getDbHandler()).rawQuery("SELECT COUNT(*) FROM " + table)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Chooses a context-menu item on the row at position, as a long press would. */
    static void context(Activity activity, int itemId, int position) {
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        activity.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return info; }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers yes in the app's last question dialog. */
    static void yes() throws InterruptedException {
        android.view.View[] yes = new android.view.View[1];
        await(() -> {
            List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--)
                if (shown.get(i).isShowing() && (yes[0] = shown.get(i).findViewById(R.id.btnYes)) != null) return true;
            return false;
        });
        if (yes[0] != null) {
            yes[0].performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        android.app.Dialog last = ShadowDialog.getLatestDialog();
        throw new AssertionError("sin pregunta: " + (last == null ? "" : texts(last.getWindow().getDecorView())) + " / aviso: " + ShadowToast.getTextOfLatestToast());
    }

    static String texts(android.view.View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    // ---------- documents, saved through the app's models

    int order() {
        OrdersHeaderController h = new OrdersHeaderController();
        h.setOrderCompanyID("01"); h.setOrderCostCenterCode("CC01"); h.setOrderCustomerCode("CL0001"); h.setOrderSellerCode("V001");
        h.setOrderDate(DateTime.getDateTime24()); h.setOrderDateFinish(DateTime.getDateTime24()); h.setOrderType(1); h.setOrderDetailsCount(1);
        h.setOrderGrossAmount(850); h.setOrderTaxAmount(153); h.setOrderTaxedAmount(850);
        OrdersHeaderModel headers = new OrdersHeaderModel(dash, Repository._DeviceSetting);
        long id = headers.createNewOrder(h);
        DetailsOfTheOrdersModel details = new DetailsOfTheOrdersModel(dash, Repository._DeviceSetting);
        details.add(orderLine((int) id));
        assertEquals(1, details.saveOrderItemInFinalTable(id, "01"));
        return (int) id;
    }

    static DetailsOfTheOrderController orderLine(int id) {
        DetailsOfTheOrderController l = new DetailsOfTheOrderController();
        l.setOrderItemCompanyID("01"); l.setOrderItemCostCenterCode("CC01"); l.setOrderItemID(id); l.setOrderItemProductReference("P001");
        l.setOrderItemWarehouseCode("A01"); l.setOrderItemUniteID(1); l.setOrderItemQuantity(10); l.setOrderItemQuantityUnit(10);
        l.setOrderItemListPrice(85); l.setOrderItemSalePrice(85); l.setOrderItemAmount(850); l.setOrderItemTaxAmount(153); l.setOrderItemTaxPercent(18);
        l.setQuantityEquivalent(1); l.setOrderItemDate(DateTime.getDateTime24());
        return l;
    }

    int invoice() {
        DetailsOfTheInvoiceController l = new DetailsOfTheInvoiceController();
        l.setInvoiceItemCompanyID("01"); l.setInvoiceItemCostCenterCode("CC01"); l.setInvoiceItemProductReference("P003"); l.setInvoiceItemWarehouseCode("A01");
        l.setInvoiceItemUniteID(1); l.setInvoiceItemQuantity(5); l.setInvoiceItemQuantityUnit(5); l.setInvoiceItemListPrice(250); l.setInvoiceItemSalePrice(250);
        l.setInvoiceItemAmount(1250); l.setQuantityEquivalent(1); l.setInvoiceItemDate(DateTime.getDateTime24());
        DetailsOfTheInvoiceModel details = new DetailsOfTheInvoiceModel(dash, Repository._DeviceSetting);
        details.insert(new ArrayList<>(List.of(l)));
        InvoiceHeaderController h = new InvoiceHeaderController();
        h.setInvoiceCompanyID("01"); h.setInvoiceCostCenterCode("CC01"); h.setInvoiceCustomerCode("CL0002"); h.setInvoiceSellerCode("V001"); h.setInvoiceBox("CJ01");
        h.setInvoiceDate(DateTime.getDateTime24()); h.setInvoiceDateFinish(DateTime.getDateTime24()); h.setInvoiceType(1);
        h.setInvoiceGrossAmount(1250); h.setInvoiceConfirmed(1); h.setInvoiceDetailsCount(1); h.setFuturisticCheckDate("1000-01-01");
        InvoiceHeaderModel headers = new InvoiceHeaderModel(dash, Repository._DeviceSetting);
        assertTrue(headers.createNewInvoice(h) > 0);
        details.setInvoiceItemID(headers.inserted_id);
        assertTrue(details.saveInvoiceItemInFinalTable(headers.inserted_id, "vendedor") > 0);
        return (int) headers.inserted_id;
    }

    long quotation() {
        OrdersHeaderController h = new OrdersHeaderController();
        h.setOrderCompanyID("01"); h.setOrderCostCenterCode("CC01"); h.setOrderCustomerCode("CL0001"); h.setOrderSellerCode("V001");
        h.setOrderDate(DateTime.getDateTime24()); h.setOrderDateFinish(DateTime.getDateTime24()); h.setOrderType(1); h.setOrderDetailsCount(1);
        h.setOrderGrossAmount(850); h.setOrderTaxAmount(153); h.setOrderTaxedAmount(850);
        QuotationsHeaderModel headers = new QuotationsHeaderModel(dash, Repository._DeviceSetting);
        long id = headers.createNewOrder(h);
        DetailsOfTheQuotationsModel details = new DetailsOfTheQuotationsModel(dash, Repository._DeviceSetting);
        details.addItemToOrder(orderLine((int) id));
        assertEquals(1, details.saveOrderItemInFinalTable(id, "01"));
        return id;
    }

    int returnOfGoods() {
        ReturnNewItem item = new ReturnNewItem();
        item.setCompany_id("01"); item.setInvoice_code("FT-000101"); item.setProduct_reference("P001"); item.setProduct_name("Refresco de naranja 2 L");
        item.setItem_quantity(60); item.setReturn_quantity(4); item.setUnit_id(1); item.setUnit_name("Unidad"); item.setWarehouse_code("A01");
        ReturnNewModel returns = new ReturnNewModel(dash);
        assertTrue(returns.insertDetailTemp(item));
        ReturnNewHeader h = new ReturnNewHeader();
        h.setCompany_id("01"); h.setCustomer_code("CL0001"); h.setSeller_code("V001"); h.setInvoice_code("FT-000101"); h.setInvoice_date("2026-10-28");
        h.setReturn_date(TODAY); h.setStart_date(DateTime.getDateTime24()); h.setReason("Producto vencido"); h.setReturn_type_id(1);
        return (int) returns.insert(h);
    }

    /** A receipt paying 2,500.00 of invoice FT-000101, already sent to the server under the given reference. */
    int receipt(int reference) {
        ReceivableInvoicesModel invoices = new ReceivableInvoicesModel(dash, Repository._DeviceSetting);
        ArrayList<ReceivableInvoicesController> open = invoices.getAll("CL0001", false);
        ReceivableInvoicesController paid = open.stream().filter(i -> i.getInvoiceCode().equals("FT-000101")).findFirst().get();
        invoices.markInvoicesAsSelected(new ArrayList<>(List.of(paid)));
        invoices.changePaymentAmount(paid, 2500, 0, 0);
        ReceivablesHeaderController h = new ReceivablesHeaderController();
        h.setCompanyID("01"); h.setCostCenterCode("CC01"); h.setCustomerCode("CL0001"); h.setSellerCode("V001"); h.setCollectorCode("C001");
        h.setReceiptIncomeDate(DateTime.getDateTime24()); h.setStartDate(DateTime.getDateTime24()); h.setReceiptIncomeAmount(2500); h.setCashAmount(2500);
        h.setFuturisticCheckDate("1000-01-01");
        int id = (int) new ReceivablesHeaderModel(dash, Repository._DeviceSetting).createNewReceivableHeader(h);
        assertTrue(id > 0);
        if (reference > 0) {
            ContentValues cv = new ContentValues();
            cv.put(ReceivablesHeaderModel.getKeyReceiptIncomeReference(), reference);
            cv.put(ReceivablesHeaderModel.getKeyStatus(), 1);
            new DatabaseManager(dash, new UsersModel(dash).getDbHandler()).update(ReceivablesHeaderModel.getTableReceivableHeader(), cv, null, null);
        }
        return id;
    }

    int depositOfInvoices() {
        DepositOfInvoicesItem item = new DepositOfInvoicesItem();
        item.setCompany_id("01"); item.setCost_center_code("CC01"); item.setCustomer_code("CL0001"); item.setInvoice_code("FT-000118"); item.setPayment_code("CR30");
        item.setInvoice_date("2026-11-20"); item.setInvoice_expiration_date("2026-12-20"); item.setInvoice_amount(8000); item.setInvoice_balance(8000);
        DepositOfInvoices d = new DepositOfInvoices();
        d.setCompany_id("01"); d.setCost_center_code("CC01"); d.setCustomer_code("CL0001"); d.setSeller_code("V001"); d.setDeposit_of_invoices_date(TODAY);
        d.setStart_date(DateTime.getDateTime24()); d.setDeposit_of_invoices_total_amount(8000); d.setDeposit_of_invoices_note("Entrega de facturas");
        d.setDepositOfInvoicesItems(new ArrayList<>(List.of(item)));
        return (int) new DepositOfInvoicesModel(dash).insert(d);
    }

    int advanceReceipt() {
        AdvanceReceipt a = new AdvanceReceipt();
        a.setCompany_id("01"); a.setCost_center_code("CC01"); a.setCustomer_code("CL0001"); a.setCollector_code("C001"); a.setDate(TODAY);
        a.setStart_date(DateTime.getDateTime24()); a.setReference("AR-1"); a.setConcept_one("Anticipo pedido navidad"); a.setConcept_two("");
        a.setAmount(3000); a.setCash_amount(3000); a.setPayment_note("");
        return (int) new AdvanceReceiptModel(dash).insert(a);
    }

    /** A bank deposit of today's receipt. */
    int bankDeposit() {
        BankDeposit b = new BankDeposit();
        b.setCompany_id("01"); b.setCost_center_code("CC01"); b.setSeller_code("V001"); b.setBank_deposit_date(TODAY); b.setReceipts_date(TODAY); b.setTo_date(TODAY);
        b.setBank_name("Banco Caribe Atlántico"); b.setBank_account("100-200300-1"); b.setTotal_amount(2500); b.setCash_amount(2500); b.setNote("");
        int id = (int) new BankDepositModel(dash, Repository._DeviceSetting).insert(b);
        ReceivablesHeaderModel receipts = new ReceivablesHeaderModel(dash, Repository._DeviceSetting);
        receipts.setBankDeposit(new ArrayList<>(List.of(receipts.getReceipt(receipt(0)))), id);
        return id;
    }
}
