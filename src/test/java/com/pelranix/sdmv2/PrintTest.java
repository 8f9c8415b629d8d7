/*
 * Drives each printable document (orders, invoices, quotations, returns, statements of account,
 * receipts, deposits of invoices, advance receipts and bank deposits) through the screen a user
 * prints it from. PrintShareBase helpers seed the record, select a printer type, open a row's
 * context menu, answer the dialog and read back what the printer received. Most tests loop p from
 * 1 to 6 so one record goes out on each printer type in turn, which lets a per-record print
 * counter be checked against the pass number. Later tests cover choosing a printer through
 * DeviceListActivity, lifecycle changes during a print, timed copies, server-controlled reprints
 * and paths where nothing may print or be counted.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.models.receivables.ReceivableDetailsModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.models.system.UsersModel;
import com.pelranix.sdmv2.repositories.DeviceListActivity;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.print.zebra.ZebraReturns;
import com.pelranix.sdmv2.repositories.print.zebra.ZebraStatementOfAccount;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptListActivity;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptModel;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositListActivity;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesListActivity;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesModel;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesView;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnsNewListActivity;
import com.pelranix.sdmv2.views.lists.InvoiceList;
import com.pelranix.sdmv2.views.lists.OrdersList;
import com.pelranix.sdmv2.views.lists.QuotationsList;
import com.pelranix.sdmv2.views.lists.ReceiptIncomeList;
import com.pelranix.sdmv2.views.lists.ReceivablesInvoicesList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Each kind of document printed from its own screen on every printer type table_users.user_printer can name. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest extends PrintShareBase {

    // ---------- printing each document

    @Test
    public void ordersPrintOnEveryPrinterType() throws Exception {
        // The order is seeded once, before the loop; each pass builds a fresh OrdersList after
        // printer(p), so every screen starts with that pass's printer type already in place.
        order();
        for (int p = 1; p <= 6; p++) {
            printer(p);
            OrdersList list = Robolectric.buildActivity(OrdersList.class).setup().get();
            // Index 0 targets the first row of the list; yes() then accepts the dialog that
            // follows the menu choice, before the printout is checked.
            context(list, R.id.item_view_print, 0);
            yes();
            // The amounts are matched as formatted text, so a printout that drops the thousands
            // separator (1003.00 instead of 1,003.00) fails here.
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
            // The printed flag can be written after the printout, so await polls, rereading the
            // invoice header from the database each time until it reports 1.
            assertTrue(await(() -> new InvoiceHeaderModel(dash, Repository._DeviceSetting).getInvoiceHeader(id).get(0).getInvoicePrinted() == 1));
        }
    }

    @Test
    public void quotationsPrintOnEveryPrinterTypeFromTheCustomerDashboard() throws Exception {
        long id = quotation();
        for (int p = 1; p <= 6; p++) {
            printer(p);
            // No row is tapped: the dashboard starts with a print extra holding the quotation id
            // and print_quotation set to true, and setup() alone must lead to the dialog and the
            // printout.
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
            // times copies p because the lambda needs an effectively final value; one print per
            // pass means that after pass 3 the stored counter must read 3.
            int times = p;
            // The message repeats the counter as read at assert time, so a failure shows the count
            // that was actually stored.
            assertTrue("impresiones contadas: " + new ReturnNewModel(dash).get(id).getPrinted(), await(() -> new ReturnNewModel(dash).get(id).getPrinted() == times));
        }
    }

    @Test
    public void statementsOfAccountPrintOnEveryPrinterType() throws Exception {
        for (int p = 1; p <= 6; p++) {
            printer(p);
            ReceivablesInvoicesList list = Robolectric.buildActivity(ReceivablesInvoicesList.class,
                    new Intent(dash, ReceivablesInvoicesList.class).putExtra("customer_code", "CL0001")).setup().get();
            // Statements come from the options menu of the customer's receivables list rather than
            // from a row, so the customer_code extra decides whose statement is built.
            shadowOf(list).clickMenuItem(R.id.item_print);
            yes();
            printed(p, "ESTADO DE", "Colmado La Esperan", "FT-000101", "FT-000118", "18,500.00");
        }
    }

    @Test
    public void zebraReturnAndStatementJobsEndOnceSent() throws Exception {
        // Both Zebra jobs run in one test, so the thread check at the end covers the returns job
        // and the statement job together.
        returnOfGoods();
        printer(ZEBRA);
        context(Robolectric.buildActivity(ReturnsNewListActivity.class).setup().get(), R.id.item_print, 0);
        yes();
        printed(ZEBRA, "DEVOLUCION");
        shadowOf(Robolectric.buildActivity(ReceivablesInvoicesList.class,
                new Intent(dash, ReceivablesInvoicesList.class).putExtra("customer_code", "CL0001")).setup().get()).clickMenuItem(R.id.item_print);
        yes();
        printed(ZEBRA, "ESTADO DE");
        // Scans the stack of every live thread for a frame of ZebraReturns or
        // ZebraStatementOfAccount; await polls until none is left, so a job whose thread lingers
        // after sending fails with the message given.
        assertTrue("hilos de impresión Zebra sin terminar", await(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().equals(ZebraReturns.class.getName()) || f.getClassName().equals(ZebraStatementOfAccount.class.getName()))));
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
        // A one-element array carries the number of passes that really printed, because ZEBRA and
        // POS passes print nothing; the lambda captures expected, a final copy taken after the
        // increment.
        int[] times = {0};
        for (int p = 1; p <= 6; p++) {
            printer(p);
            DepositOfInvoicesListActivity list = Robolectric.buildActivity(DepositOfInvoicesListActivity.class).setup().get();
            context(list, R.id.item_print, 0);
            yes();
            // For ZEBRA and POS the unavailable outcome is expected instead of a printout, and the
            // counter is left untouched.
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
            // Only the two Datecs types print advance receipts; every other type must end in
            // unavailable(p).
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
            // Bank deposits have no print counter to check, only the bank name, the account
            // string, the customer and the amount on the printout.
            if (p == DATECS_250 || p == DATECS_350) printed(p, "Banco Caribe", "100-200300-1", "Colmado La Esperanza", "2,500.00");
            else unavailable(p);
        }
    }

    @Test
    public void printerChosenFromThePairedDevicesPrintsTheOrderAndIsAskedForAgainOnReturn() throws Exception {
        order();
        printer(DATECS_250);
        // Two visits run the same flow, so the second shows the printer is asked for again after
        // the first screen is destroyed.
        for (int visit = 1; visit <= 2; visit++) {
            ActivityController<OrdersList> screen = Robolectric.buildActivity(OrdersList.class).setup();
            OrdersList list = screen.get();
            ListView rows = list.findViewById(R.id.listViewOrders);
            // The print icon of row 0 is clicked through the view the adapter builds, the path a
            // tap on the row takes, instead of the context menu.
            rows.getAdapter().getView(0, null, rows).findViewById(R.id.ImageViewPrint).performClick();
            yes();
            // After the dialog the list must have started DeviceListActivity for a result; a null
            // here means it printed or stopped without asking.
            ShadowActivity.IntentForResult ask = shadowOf(list).getNextStartedActivityForResult();
            assertNotNull("visita " + visit + ": no se pidió la impresora", ask);
            assertEquals("visita " + visit, DeviceListActivity.class.getName(), ask.intent.getComponent().getClassName());
            DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class, ask.intent).setup().get();
            ListView found = findList(picker.getWindow().getDecorView());
            // Clicking the first paired device must finish the picker with device_address set to
            // MAC.
            found.performItemClick(null, 0, 0);
            assertTrue(picker.isFinishing());
            assertEquals(MAC, shadowOf(picker).getResultIntent().getStringExtra("device_address"));
            // The picker's result is handed back to the list by hand; the pending print can only
            // go out once this arrives.
            shadowOf(list).receiveResult(ask.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            printed(DATECS_250, "Colmado La Esperanza", "Refresco de naranja", "1,003.00");
            screen.pause().stop().destroy();
            // printer(DATECS_250) runs again before the next visit, so both visits start from the
            // same setting.
            printer(DATECS_250);
        }
    }

    /** A Bluetooth printer that never connects: the order's and the quotation's wait for it ends when its screen closes, instead of keeping the screen alive. */
    @Test
    public void waitForAPrinterThatNeverConnectsEndsWithTheScreen() {
        ActivityController<OrdersList> screen = Robolectric.buildActivity(OrdersList.class).setup();
        // No record is seeded here: the print is started directly on a screen that is destroyed at
        // once, leaving a connection wait that never succeeds.
        screen.get().callPrint();
        screen.pause().stop().destroy();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Five seconds of main-looper time are run; a next task time of Duration.ZERO means
        // nothing is left queued, so no retry outlived the destroyed screen.
        main.idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, main.getNextScheduledTaskTime());
        ActivityController<QuotationsList> quotations = Robolectric.buildActivity(QuotationsList.class).setup();
        quotations.get().callPrint();
        quotations.pause().stop().destroy();
        main.idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, main.getNextScheduledTaskTime());
    }

    @Test
    public void printerChosenForAnEarlierDaysDocumentPrintsItAfterTheListReloadsToToday() throws Exception {
        // The date is set before today's order exists, so today's order keeps the current date and
        // the two differ only by day.
        int earlier = order();
        set(OrdersHeaderModel.getTableOrdersHeader(), OrdersHeaderModel.getKeyOrderDate(), "2020-01-05 09:30:00");
        int today = order();
        printer(DATECS_250);
        // The trailing newline in the expected text keeps ID 1 from matching inside ID 12.
        String text = printFirstOfAllThroughThePicker(Robolectric.buildActivity(OrdersList.class).setup(), "ID TRANSACCION: " + earlier + "\n");
        assertFalse(text, text.contains("ID TRANSACCION: " + today + "\n"));

        long earlierQuotation = quotation();
        set(QuotationsHeaderModel.getTableOrdersHeader(), QuotationsHeaderModel.getKeyOrderDate(), "2020-01-05 09:30:00");
        long todayQuotation = quotation();
        printer(DATECS_250);
        text = printFirstOfAllThroughThePicker(Robolectric.buildActivity(QuotationsList.class).setup(), "ID TRANSACCION: " + earlierQuotation + "\n");
        assertFalse(text, text.contains("ID TRANSACCION: " + todayQuotation + "\n"));
    }

    /** Shows every document, prints the first (an earlier day's) from its row, picks the paired printer and comes back as on a device: onActivityResult, then onResume reloading today's list; returns what the printer got. */
    static String printFirstOfAllThroughThePicker(ActivityController<? extends android.app.Activity> screen, String expected) throws Exception {
        android.app.Activity list = screen.get();
        // show_all_orders lists earlier days too, which is what puts the earlier document at row
        // 0.
        shadowOf(list).clickMenuItem(R.id.show_all_orders);
        ListView rows = list.findViewById(R.id.listViewOrders);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ImageViewPrint).performClick();
        yes();
        ShadowActivity.IntentForResult ask = shadowOf(list).getNextStartedActivityForResult();
        DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class, ask.intent).setup().get();
        findList(picker.getWindow().getDecorView()).performItemClick(null, 0, 0);
        // pause, stop and restart mirror leaving for the picker and coming back; the result is
        // delivered before resume, the order a device uses, and resume then reloads the list.
        screen.pause().stop().restart();
        shadowOf(list).receiveResult(ask.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        screen.resume();
        // After the reload only today's document is listed, yet the printout must still be the
        // earlier one chosen before it.
        assertEquals(1, rows.getAdapter().getCount());
        String text = printed(DATECS_250, expected);
        screen.pause().stop().destroy();
        return text;
    }

    @Test
    public void printerThatIsNoLongerPairedIsReportedAndNothingPrints() throws Exception {
        order();
        printer(DATECS_250);
        context(Robolectric.buildActivity(OrdersList.class).setup().get(), R.id.item_view_print, 0);
        yes();
        printed(DATECS_250, "PEDIDO");
        // A first print with the configured device proves the setup works; the user's Bluetooth
        // address is then changed to one absent from the paired list.
        String other = "00:11:22:33:44:66";
        set(UsersModel.getTableUsers(), UsersModel.getKeyUserBluetoothAddress(), other);
        context(Robolectric.buildActivity(OrdersList.class).setup().get(), R.id.item_view_print, 0);
        yes();
        // The second attempt must report that exact address in its message.
        unavailable(DATECS_250, "El dispositivo configurado [" + other + "] no aparece en la lista de dispositivos conectados.");
    }

    @Test
    public void extraCopiesFollowACountdownAndThePrintIsCountedOnce() throws Exception {
        int id = receipt(0);
        set(SettingsModel.getTableSettings(), "print_copies", 2);
        set(SettingsModel.getTableSettings(), "wait_to_print_copy", 1);
        set(SettingsModel.getTableSettings(), "waiting_time_to_print_copy", 3);
        printer(DATECS_350);
        ReceiptIncomeList list = Robolectric.buildActivity(ReceiptIncomeList.class).setup().get();
        context(list, R.id.item_view_print, 0);
        yes();
        // The countdown text must appear while the second copy is pending.
        assertTrue(await(() -> showing("Conteo para próxima copia:")));
        // split with limit -1 keeps trailing empty pieces, so a length of 3 means the customer
        // name occurs exactly twice, once per copy; jobsEnded() then confirms the print work
        // finished.
        assertTrue(await(() -> log(DATECS_350).toString().split("Colmado La Esperanza", -1).length == 3) && jobsEnded());
        // Copies add nothing to the counter: two copies still count as one print.
        assertEquals(1, receiptPrints(id));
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
        // Two yes() calls answer the two dialogs the reprint path raises before printing.
        yes();
        printed(DATECS_250, "Colmado La Esperanza", "2,500.00");
        // 2 earlier prints plus this one give 3.
        assertTrue(await(() -> receiptPrints(id) == 3));

        // A second reprint finds no permission left: the message is shown, nothing reaches the
        // printer and the count stays at 3.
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
        // The deposit is opened on its own view, with its id passed as a String extra, rather than
        // from the list.
        Intent shown = new Intent(dash, DepositOfInvoicesView.class).putExtra(DepositOfInvoicesModel.getKeyDepositOfInvoicesId(), String.valueOf(id));
        DepositOfInvoicesView screen = Robolectric.buildActivity(DepositOfInvoicesView.class, shown).setup().get();
        shadowOf(screen).clickMenuItem(R.id.item_print);
        yes();
        yes();
        printed(P80, "DEPOSITO", "FT-000118", "8,000.00");
        // As with receipts, 2 earlier prints plus this reprint give 3.
        assertTrue(await(() -> depositPrints(id) == 3));
    }

    @Test
    public void invoiceIsNotMarkedPrintedWhenThePrinterServiceCannotBeBound() throws Exception {
        int id = invoice();
        printer(POS);
        // Declaring this service component unbindable makes binding to it fail, the case of a POS
        // printer service that cannot be reached.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName("recieptservice.com.recieptservice", "recieptservice.com.recieptservice.service.PrinterService"));
        InvoiceList list = Robolectric.buildActivity(InvoiceList.class).setup().get();
        context(list, R.id.item_view_print, 0);
        yes();
        // The end-of-print toast must still appear and the print work must finish, even though the
        // printer log stays empty.
        assertTrue(await(() -> "Fin de la impresión".equals(ShadowToast.getTextOfLatestToast())) && jobsEnded());
        assertEquals("", log(POS).toString());
        // The printed flag must remain 0, because no printout was produced.
        assertEquals(0, new InvoiceHeaderModel(dash, Repository._DeviceSetting).getInvoiceHeader(id).get(0).getInvoicePrinted());
    }

    @Test
    public void overpaidInvoiceIsPrintedAsSettledOnTheNarrowDatecs() throws Exception {
        receipt(0);
        set(ReceivableDetailsModel.getTableReceivablesDetails(), ReceivableDetailsModel.getKeyPaymentAmount(), 11000);
        printer(DATECS_250);
        ReceiptIncomeList list = Robolectric.buildActivity(ReceiptIncomeList.class).setup().get();
        context(list, R.id.item_view_print, 0);
        yes();
        String text = printed(DATECS_250, "FT-000101", "11,000.00");
        assertTrue(text, text.contains("SALDO") && !text.contains("ABONO"));
    }

    @Test
    public void zebraReceiptSendsEachCommandOnItsOwnLine() throws Exception {
        receipt(0);
        printer(ZEBRA);
        ReceiptIncomeList list = Robolectric.buildActivity(ReceiptIncomeList.class).setup().get();
        context(list, R.id.item_view_print, 0);
        yes();
        String text = printed(ZEBRA, "RECIBO DE INGRESO", "FT-000101", "Firma cobrador");
        // Each line that starts like a command must match one whole command. A line such as
        // "CENTERT 7 0 10 20 X", with two commands run together, passes the first check but fails
        // the strict pattern.
        for (String line : text.split("\r?\n"))
            if (line.matches("(T|SET|CENTER|LEFT).*"))
                assertTrue(line, line.matches("T( \\d+){4}( .*)?|SETMAG \\d+ \\d+|SETBOLD \\d+|CENTER|LEFT"));
    }
}
