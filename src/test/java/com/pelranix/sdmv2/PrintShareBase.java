/*
 * Base class for the print and share tests. Its setup logs in through App.login, receives
 * customers, products and receivables from the test server with CustomerSync, pairs a fake
 * Bluetooth printer and clears every print log; a second setup mounts shared storage. Helpers save
 * documents through the app's own models and return their ids. Other helpers pump the main looper
 * until a condition holds, and check what each printer library's static PrintLog received or what
 * a share intent carried. After each test, it waits until no thread is still running app code,
 * because printer logs, ShareTest's page field and the app's static state are all shared between
 * tests.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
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
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.UsersModel;
import com.pelranix.sdmv2.repositories.PrinterRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceipt;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptModel;
import com.pelranix.sdmv2.updates.bank_deposit.BankDeposit;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositModel;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoices;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesItem;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewHeader;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewItem;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.updates.sync.CustomerSync;
import com.pelranix.sdmv2.utils.date_time.DateTime;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Logged in with data received, a paired Bluetooth printer, documents saved through the app's models, and what printers got. */
public abstract class PrintShareBase {

    /**
     * Given both to the bonded fake device and to the user's printer row in printer(), so the two
     * addresses match.
     */
    static final String MAC = "00:11:22:33:44:55";
    /**
     * Printer type codes as stored in the user's printer column. log(p) maps each code to a
     * library print log: the first two codes share one log, and P80 and P58 fall through to the
     * last log.
     */
    static final int DATECS_250 = 1, DATECS_350 = 2, ZEBRA = 3, P80 = 4, P58 = 5, POS = 6;
    /**
     * Evaluated once, when the class is initialised, and used for document, deposit and return
     * dates.
     */
    static final String TODAY = DateTime.getDate();
    /**
     * Set up by the login before each test. Its context is what every model and DatabaseManager in
     * the helpers is built with.
     */
    DashboardActivity dash;

    /** Logged in, customers, products and receivables received, a paired Bluetooth printer, and nothing printed yet. */
    @Before
    public void loggedInWithData() throws Exception {
        CommonModel.dbHandler = null; // static state of the app, as a new install starts: its database helper
        PrinterRepository.BLUETOOTH_IS_CONNECTED = false; // and no printer connection
        // App.login supplies the launch intent for this user, and setup() takes the activity
        // through create, start and resume.
        dash = Robolectric.buildActivity(DashboardActivity.class, App.login("vendedor", "1234")).setup().get();
        HashMap<String, Boolean> receive = new HashMap<>();
        for (String t : new String[]{"table_customers", "table_products", "table_receivable_invoices"}) receive.put(t, true);
        // Asks the test server for just these three tables. Creating the sync is the only call
        // made, and the await below waits for rows to arrive.
        new CustomerSync(dash, App.server().url(), receive);
        // Receivables and products must have rows before any test builds documents. Customers are
        // not counted.
        assertTrue(await(() -> count("table_receivable_invoices") > 0 && count("table_products") > 0));
        Application app = RuntimeEnvironment.getApplication();
        // The Bluetooth connect and scan permissions are granted so the app can list bonded
        // devices on platform levels that require them.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(printer).setName("DPP-250");
        // This single bonded device is the only one the adapter reports.
        shadowOf(adapter).setBondedDevices(Set.of(printer));
        // The print logs are static buffers that outlive a test, so they are emptied here. Looping
        // p from 1 to 6 covers every type code, even though this clears some shared buffers more
        // than once.
        for (int p = 1; p <= 6; p++) log(p).setLength(0);
    }

    /** The print jobs' worker threads end inside the test that started them: what they post would land in the next test. */
    @After
    public void printJobsEnded() throws InterruptedException {
        assertTrue("trabajos de impresión sin terminar", jobsEnded());
    }

    static boolean jobsEnded() throws InterruptedException {
        // Polls every live thread's stack. The calling thread is excluded because its own stack
        // always holds test classes from the app's package.
        return await(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey() != Thread.currentThread() && printing(t.getValue())));
    }

    /** A thread running the app's code, other than one idling in its own Looper (a Zebra job keeps its own while connect's alert is up). */
    static boolean printing(StackTraceElement[] stack) {
        boolean app = false;
        for (StackTraceElement frame : stack) {
            // A Looper.loop frame anywhere in the stack marks the thread as idling, whatever app
            // frames sit around it.
            if (frame.getClassName().equals("android.os.Looper") && frame.getMethodName().equals("loop")) return false;
            // Any frame in the app's package counts as app code, test classes included.
            app |= frame.getClassName().startsWith("com.pelranix.sdmv2");
        }
        return app;
    }

    // ---------- sharing

    static final String EMAIL = "compras@esperanza.example";

    /** Shared storage as on a device: one mounted directory holds the public Documents folder. */
    @Before
    public void sharedStorage() throws Exception {
        Path sdcard = Files.createDirectories(Paths.get("target", "sdcard").toAbsolutePath()); // one place for every test, as FileProvider keeps its roots
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        // The storage root and the public directory point to the same folder, so public folders
        // resolve beneath it.
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        // Cleared so that shared() only sees a page rendered during this test.
        ShareTest.RenderingWebView.html = null;
    }

    /** The customers' e-mail addresses as the server would send them. */
    void customersWithEmail() {
        set(CustomersModel.getTableCustomers(), CustomersModel.getKeyCustomerEmail(), EMAIL);
    }

    /** Checks the page the share built, then the share intent the PDF was handed to (subject, type, file), and returns that intent. */
    Intent shared(String subject, String... htmlParts) throws Exception {
        // Waits until a page has been recorded in the static html field; the parts are then
        // matched as plain substrings of it.
        assertTrue("no se creó la página", await(() -> ShareTest.RenderingWebView.html != null));
        for (String part : htmlParts) assertTrue(part + " no está en:\n" + ShareTest.RenderingWebView.html, ShareTest.RenderingWebView.html.contains(part));
        // Runs what the main looper still holds, so that the share intent gets started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser;
        // Skips other started activities until the first chooser is found; null means the queue
        // ran out without one.
        do chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        assertNotNull("no se abrió el menú de compartir", chooser);
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The subject only has to start with the given text, and a failure reports the actual
        // subject.
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(subject));
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is opened through the content resolver, as a receiving app would, and must
        // begin with the PDF signature.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(pdf)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("%PDF"));
        }
        // Cleared again so that a later share in the same test is awaited afresh.
        ShareTest.RenderingWebView.html = null;
        return send;
    }

    // ---------- helpers

    /** Sets a column on every row of a table, as the server or earlier work would have left it. */
    void set(String table, String column, Object value) {
        ContentValues cv = new ContentValues();
        cv.put(column, String.valueOf(value));
        // The null where clause updates every row of the table.
        new DatabaseManager(dash, new UsersModel(dash).getDbHandler()).update(table, cv, null, null);
    }

    /** A dialog showing the given text. */
    static boolean showing(String text) {
        // Only dialogs still showing are searched, and the text may appear anywhere in the joined
        // texts of the dialog's view tree.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return true;
        return false;
    }

    /**
     * Depth-first search that returns the first ListView in a view tree, or null when there is
     * none.
     */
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
        unavailable(p, "Formato no disponible para ésta impresora");
    }

    static void unavailable(int p, String message) throws Exception {
        // The await result is ignored, because the assertion right after reports a missing or
        // different message.
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // An empty log proves that nothing reached the printer.
        assertEquals("", log(p).toString());
        // Reset so that a later check does not mistake this toast for the latest one.
        ShadowToast.reset();
    }

    /** What the printer of type p has been sent. */
    static StringBuffer log(int p) {
        // Any code other than the four named here, including P80 and P58, falls through to the
        // last library's log.
        if (p == DATECS_250 || p == DATECS_350) return com.datecs.api.printer.PrintLog.printed;
        if (p == ZEBRA) return com.zebra.sdk.comm.PrintLog.printed;
        if (p == POS) return recieptservice.com.recieptservice.PrintLog.printed;
        return com.caysn.autoreplyprint.PrintLog.printed;
    }

    /** Waits until printer p has printed every part and its job has ended, fails with what it printed otherwise, and clears its log. */
    static String printed(int p, String... parts) throws Exception {
        // Every part must be present, in any order and anywhere in the log.
        BooleanSupplier all = () -> { for (String s : parts) if (!log(p).toString().contains(s)) return false; return true; };
        // Text can arrive before the job's thread has finished, so jobsEnded is also awaited.
        // Because of the short-circuit, it is skipped when the parts never arrive.
        boolean ok = await(all) && jobsEnded();
        String text = log(p).toString();
        assertTrue("impresora " + p + " recibió:\n" + text, ok);
        // Clearing after reading lets the next call check only what was printed after this one.
        log(p).setLength(0);
        return text;
    }

    /** Runs the main looper, advancing its clock, until the condition holds (about 10 s at most). */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 100 ms of looper time plus a 20 ms real sleep: that is 50 s on the
        // main-looper clock but about 10 s of wall time, which gives background threads real time
        // to run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** The user's printer as the server would send it: type and Bluetooth address in table_users. */
    void printer(int type) {
        ShadowBluetoothDevice.reset(); // Robolectric hands out one socket, closed by the reports; a device gives a new one per connection
        ContentValues cv = new ContentValues();
        cv.put(UsersModel.getKeyUserPrinter(), type);
        cv.put(UsersModel.getKeyUserBluetoothAddress(), MAC);
        // With no where clause, every user row gets this printer type and address.
        new DatabaseManager(dash, new UsersModel(dash).getDbHandler()).update(UsersModel.getTableUsers(), cv, null, null);
    }

    int receiptPrints(int id) { return new ReceivablesHeaderModel(dash, Repository._DeviceSetting).getReceipt(id).getPrinted(); }

    int depositPrints(int id) { return new DepositOfInvoicesModel(dash).get(id).getPrinted(); }

    int count(String table) {
        // The table name is joined into the SQL, so only fixed table names from the tests belong
        // here. The try-with-resources closes the cursor.
        try (android.database.Cursor c = new DatabaseManager(dash, new UsersModel(dash).getDbHandler()).rawQuery("SELECT COUNT(*) FROM " + table)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Chooses a context-menu item on the row at position, as a long press would. */
    static void context(Activity activity, int itemId, int position) {
        // No target view is given, and the position doubles as the row id.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        // Overriding getMenuInfo hands the row position to the activity's handler, as a real long
        // press would.
        activity.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return info; }
        });
        // Runs anything the handler posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers yes in the app's last question dialog. */
    static void yes() throws InterruptedException {
        // A one-element array, so the lambda can pass the found button out.
        android.view.View[] yes = new android.view.View[1];
        await(() -> {
            List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
            // Dialogs are searched from the newest backwards, so the most recent question wins.
            for (int i = shown.size() - 1; i >= 0; i--)
                if (shown.get(i).isShowing() && (yes[0] = shown.get(i).findViewById(R.id.btnYes)) != null) return true;
            return false;
        });
        // The await result is not used. A null button means no showing dialog offered one within
        // the wait.
        if (yes[0] != null) {
            yes[0].performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        android.app.Dialog last = ShadowDialog.getLatestDialog();
        // The failure message gives the latest dialog's text and the latest toast, to show what
        // the app did instead.
        throw new AssertionError("sin pregunta: " + (last == null ? "" : texts(last.getWindow().getDecorView())) + " / aviso: " + ShadowToast.getTextOfLatestToast());
    }

    static String texts(android.view.View v) {
        // A TextView's text is taken with a trailing space and its children are not descended
        // into. Buttons and EditTexts are TextViews, so their texts count too.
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
        // These totals match the single line: 10 units at 85 is 850, and 18 percent of 850 is 153.
        h.setOrderGrossAmount(850); h.setOrderTaxAmount(153); h.setOrderTaxedAmount(850);
        OrdersHeaderModel headers = new OrdersHeaderModel(dash, Repository._DeviceSetting);
        // createNewOrder returns the new header id, and the line is tied to that id.
        long id = headers.createNewOrder(h);
        DetailsOfTheOrdersModel details = new DetailsOfTheOrdersModel(dash, Repository._DeviceSetting);
        details.add(orderLine((int) id));
        // Moving the added line into the final table must report exactly one saved item.
        assertEquals(1, details.saveOrderItemInFinalTable(id, "01"));
        return (int) id;
    }

    /**
     * One line of 10 units of P001 at 85, amount 850 with 153 of tax at 18 percent, tied to the
     * given header id. order() and quotation() both use it.
     */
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
        // 5 units at 250 give the 1,250 amount, which is also the header's gross amount below.
        l.setInvoiceItemAmount(1250); l.setQuantityEquivalent(1); l.setInvoiceItemDate(DateTime.getDateTime24());
        DetailsOfTheInvoiceModel details = new DetailsOfTheInvoiceModel(dash, Repository._DeviceSetting);
        // The detail line is inserted before the header exists. It is only tied to the invoice
        // once the header has been created.
        details.insert(new ArrayList<>(List.of(l)));
        InvoiceHeaderController h = new InvoiceHeaderController();
        h.setInvoiceCompanyID("01"); h.setInvoiceCostCenterCode("CC01"); h.setInvoiceCustomerCode("CL0002"); h.setInvoiceSellerCode("V001"); h.setInvoiceBox("CJ01");
        h.setInvoiceDate(DateTime.getDateTime24()); h.setInvoiceDateFinish(DateTime.getDateTime24()); h.setInvoiceType(1);
        h.setInvoiceGrossAmount(1250); h.setInvoiceConfirmed(1); h.setInvoiceDetailsCount(1); h.setFuturisticCheckDate("1000-01-01");
        InvoiceHeaderModel headers = new InvoiceHeaderModel(dash, Repository._DeviceSetting);
        assertTrue(headers.createNewInvoice(h) > 0);
        // inserted_id is read from the header model after createNewInvoice, and the details model
        // needs it before it saves the lines under that invoice.
        details.setInvoiceItemID(headers.inserted_id);
        assertTrue(details.saveInvoiceItemInFinalTable(headers.inserted_id, "vendedor") > 0);
        return (int) headers.inserted_id;
    }

    /**
     * Same header and line as order(), but saved through the quotation models and returned as the
     * long id.
     */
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
        // Returns 4 of the 60 units of P001 on FT-000101. The line is stored with insertDetailTemp
        // before the header insert.
        assertTrue(returns.insertDetailTemp(item));
        ReturnNewHeader h = new ReturnNewHeader();
        h.setCompany_id("01"); h.setCustomer_code("CL0001"); h.setSeller_code("V001"); h.setInvoice_code("FT-000101"); h.setInvoice_date("2026-10-28");
        h.setReturn_date(TODAY); h.setStart_date(DateTime.getDateTime24()); h.setReason("Producto vencido"); h.setNote(""); h.setReturn_type_id(1);
        return (int) returns.insert(h);
    }

    /** A receipt paying 2,500.00 of invoice FT-000101, already sent to the server under the given reference. */
    int receipt(int reference) {
        ReceivableInvoicesModel invoices = new ReceivableInvoicesModel(dash, Repository._DeviceSetting);
        ArrayList<ReceivableInvoicesController> open = invoices.getAll("CL0001", false);
        // get() throws if the received data has no open FT-000101 for CL0001.
        ReceivableInvoicesController paid = open.stream().filter(i -> i.getInvoiceCode().equals("FT-000101")).findFirst().get();
        invoices.markInvoicesAsSelected(new ArrayList<>(List.of(paid)));
        // The invoice is marked selected and given a 2,500 payment before the header is created,
        // the same amount as the header's income and cash.
        invoices.changePaymentAmount(paid, 2500, 0, 0);
        ReceivablesHeaderController h = new ReceivablesHeaderController();
        h.setCompanyID("01"); h.setCostCenterCode("CC01"); h.setCustomerCode("CL0001"); h.setSellerCode("V001"); h.setCollectorCode("C001");
        h.setReceiptIncomeDate(DateTime.getDateTime24()); h.setStartDate(DateTime.getDateTime24()); h.setReceiptIncomeAmount(2500); h.setCashAmount(2500);
        h.setFuturisticCheckDate("1000-01-01");
        int id = (int) new ReceivablesHeaderModel(dash, Repository._DeviceSetting).createNewReceivableHeader(h);
        assertTrue(id > 0);
        // A reference of 0 or less skips this update, and bankDeposit() passes 0.
        if (reference > 0) {
            ContentValues cv = new ContentValues();
            cv.put(ReceivablesHeaderModel.getKeyReceiptIncomeReference(), reference);
            cv.put(ReceivablesHeaderModel.getKeyStatus(), 1);
            // With no where clause, every receipt header row gets this reference and status 1, not
            // only the new one.
            new DatabaseManager(dash, new UsersModel(dash).getDbHandler()).update(ReceivablesHeaderModel.getTableReceivableHeader(), cv, null, null);
        }
        return id;
    }

    int depositOfInvoices() {
        DepositOfInvoicesItem item = new DepositOfInvoicesItem();
        item.setCompany_id("01"); item.setCost_center_code("CC01"); item.setCustomer_code("CL0001"); item.setInvoice_code("FT-000118"); item.setPayment_code("CR30");
        // One invoice whose balance equals its 8,000 amount. The deposit total below is that same
        // 8,000.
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
        // The whole 3,000 advance is paid in cash.
        a.setAmount(3000); a.setCash_amount(3000); a.setPayment_note("");
        return (int) new AdvanceReceiptModel(dash).insert(a);
    }

    /** A bank deposit of today's receipt. */
    int bankDeposit() {
        BankDeposit b = new BankDeposit();
        b.setCompany_id("01"); b.setCost_center_code("CC01"); b.setSeller_code("V001"); b.setBank_deposit_date(TODAY); b.setReceipts_date(TODAY); b.setTo_date(TODAY);
        b.setBank_name("Banco Caribe Atlántico"); b.setBank_account("100-200300-1"); b.setTotal_amount(2500); b.setCash_amount(2500); b.setNote("");
        // The deposit is saved first, so that its id can be assigned to the receipt.
        int id = (int) new BankDepositModel(dash, Repository._DeviceSetting).insert(b);
        ReceivablesHeaderModel receipts = new ReceivablesHeaderModel(dash, Repository._DeviceSetting);
        // receipt(0) makes a new 2,500 cash receipt without a reference, matching the deposit's
        // 2,500 total, and links it to this deposit.
        receipts.setBankDeposit(new ArrayList<>(List.of(receipts.getReceipt(receipt(0)))), id);
        return id;
    }
}

