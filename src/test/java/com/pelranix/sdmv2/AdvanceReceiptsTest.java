/*
 * Tests the advance-payment receipt from the customer's option through the checks the finalize
 * button makes, saving, the printed slip, the list, the shared page and sending. Each test logs in
 * and receives data on a fresh database, then drives the app's screens in the order a user would.
 * Refusals are read back as the title and text of the message dialog, which is closed so the next
 * click can show its own. The first test follows one receipt from its form to the server; the
 * second checks that a cash-and-check breakdown in cents is accepted when it adds up.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceipt;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptActivity;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptListActivity;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptModel;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * The WebView shadow keeps the HTML that the share screen loads, so the shared page can be checked
 * without rendering a PDF.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = App.SharedPage.class)
public class AdvanceReceiptsTest {

    /**
     * Typing into the field fires its text watchers, which is how the difference label gets
     * updated.
     */
    static void set(android.app.Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    /**
     * App.message closes the dialog it reads, so each refusal is read from a dialog that was just
     * shown.
     */
    static String finalizeRefused(AdvanceReceiptActivity a) {
        a.findViewById(R.id.buttonFinalize).performClick();
        return App.message();
    }

    @Test
    public void advanceReceiptIsCheckedSavedPrintedListedSharedAndSent() throws Exception {
        DashboardActivity dash = App.loginAndReceive();
        App.customerOption(dash, "CL0002", "Pago adelantado");
        AdvanceReceiptActivity receipt = App.open(AdvanceReceiptActivity.class);
        assertEquals("CL0002 - Supermercado El Buen Precio", ((TextView) receipt.findViewById(R.id.textViewCustomerName)).getText().toString());

        // With the amount left empty, the finalize button refuses first on the amount.
        assertEquals("Monto inválido\nMonto debe ser mayor a cero.\n", finalizeRefused(receipt));
        set(receipt, R.id.editTextAmount, ".");
        // A lone "." counts as no amount at all, rather than as zero or a parse failure.
        assertEquals("Monto inválido\nMonto debe ser mayor a cero.\n", finalizeRefused(receipt));
        set(receipt, R.id.editTextAmount, "1500");
        set(receipt, R.id.editTextCashAmount, "1000");
        // The breakdown of 1000 in cash against an amount of 1500 is refused until the parts add
        // up.
        assertEquals("Desglose inválido\nEl desglose debe ser igual al monto.\n", finalizeRefused(receipt));
        set(receipt, R.id.editTextCheckAmount, "500");
        // With 1000 in cash and 500 by check, the breakdown meets the amount of 1500, so the
        // difference reads zero.
        assertEquals("RD$ 0.0", ((TextView) receipt.findViewById(R.id.textViewDifference)).getText().toString());
        // The check number is required before the bank, so this step shows which of the two the
        // app checks first.
        assertEquals("Número de cheque inválido\nNo se ha especificado el número de cheque.\n", finalizeRefused(receipt));
        set(receipt, R.id.editTextCheckNumber, "000451");
        assertEquals("Banco inválido\nNo se ha especificado el banco.\n", finalizeRefused(receipt));
        Spinner banks = receipt.findViewById(R.id.spinnerPaymentCheckBank);
        // Picks the bank by the text on its label rather than its position, since the order
        // depends on the data that was received.
        for (int i = 0; i < banks.getCount(); i++) if (banks.getItemAtPosition(i).toString().contains("Reservas")) banks.setSelection(i);
        set(receipt, R.id.editTextReference, "Abono pedido mayo");
        set(receipt, R.id.editTextConcept, "Pago adelantado de la mercancía solicitada para la temporada escolar, entrega en junio");
        receipt.findViewById(R.id.buttonFinalize).performClick();
        // Confirms the save dialog; the app then goes back to the customer's dashboard with the
        // new receipt's id in its intent.
        App.yes();

        CustomerDashActivity customer = App.open(CustomerDashActivity.class);
        // The receipt id arrives as a long extra and is narrowed to the int that
        // AdvanceReceiptModel.get expects.
        int id = (int) customer.getIntent().getLongExtra("print", 0);
        assertTrue(customer.getIntent().getBooleanExtra("print_advance_receipt", false));
        AdvanceReceiptModel model = new AdvanceReceiptModel(customer);
        // Once the receipt is finalized, the model has no draft receipt left.
        assertNull(model.getTemp());
        AdvanceReceipt saved = model.get(id);
        assertEquals(1500, saved.getAmount(), 0);
        assertEquals(1000, saved.getCash_amount(), 0);
        assertEquals(500, saved.getCheck_amount(), 0);
        assertEquals("BRS", saved.getCheck_bank());
        assertEquals("000451", saved.getCheck_number());
        // The concept is cut to its first 60 characters; the rest of the typed text is not kept in
        // this field.
        assertEquals("Pago adelantado de la mercancía solicitada para la temporada", saved.getConcept_one());   // 60 characters
        assertEquals("CL0002", saved.getCustomer_code());
        assertEquals("C001", saved.getCollector_code());

        // The slip is the part of the print log that comes after this offset, so earlier output is
        // left out.
        int printed = com.datecs.api.printer.PrintLog.printed.length();
        // Confirms the print dialog; after printing, the app opens the list of advance receipts.
        App.yes();
        AdvanceReceiptListActivity list = App.open(AdvanceReceiptListActivity.class);   // where the app goes once printed
        String slip = com.datecs.api.printer.PrintLog.printed.substring(printed);
        assertTrue(slip, slip.contains("PAGO ADELANTADO") && slip.contains("ID TRANSACCION: " + id) && slip.contains("CLIENTE: CL0002 - Supermercado El Buen Precio"));
        assertTrue(slip, slip.contains("MONTO: RD$1,500.00") && slip.contains("CHEQUE #: 000451") && slip.contains("BANCO: BRS-Banco Reservas del Sur"));

        // The count label shows the one receipt saved by this test.
        assertEquals("1", ((TextView) list.findViewById(R.id.textViewQty)).getText().toString());
        // The share context item asks for confirmation before it renders the page.
        App.contextItem(list.findViewById(R.id.listViewAdvanceReceipts), 0, R.id.item_view_share);
        App.yes();
        assertTrue(App.SharedPage.html.contains("<b>PAGO ADELANTADO</b>") && App.SharedPage.html.contains("ID Transacción: " + id));
        assertTrue(App.SharedPage.html.contains(">Abono pedido mayo<") && App.SharedPage.html.contains(">RD$1,500.00<"));

        // After sending, the receipt is marked as sent and as printed.
        App.sendAll(list);
        saved = model.get(id);
        assertEquals(1, saved.getStatus());
        assertEquals(1, saved.getPrinted());
        Map<String, Object> sent = null;
        // Picks the posted record by receipt id and collector, because the server keeps every
        // document it has received.
        for (Map<String, Object> m : App.server().received("advance_receipts"))
            if (String.valueOf(m.get("advance_receipt_id")).equals(String.valueOf(id)) && "C001".equals(m.get("collector_code"))) sent = m;
        // The reference stored on the device matches the one that was posted.
        assertEquals(((Number) sent.get("advance_receipt_id_reference")).intValue(), saved.getAdvance_receipt_id_reference());
        assertEquals(500, ((Number) sent.get("check_amount")).doubleValue(), 0);
    }

    /**
     * As doubles, 0.1 + 0.2 is not exactly 0.3, yet the difference still shows zero and finalizing
     * is accepted.
     */
    @Test
    public void breakdownWithCentsThatAddUpFinalizesTheReceipt() throws Exception {
        DashboardActivity dash = App.loginAndReceive();
        App.customerOption(dash, "CL0002", "Pago adelantado");
        AdvanceReceiptActivity receipt = App.open(AdvanceReceiptActivity.class);
        set(receipt, R.id.editTextAmount, "0.3");
        set(receipt, R.id.editTextCashAmount, "0.1");
        set(receipt, R.id.editTextCheckAmount, "0.2");
        set(receipt, R.id.editTextCheckNumber, "000452");
        Spinner banks = receipt.findViewById(R.id.spinnerPaymentCheckBank);
        // The bank at position 1 is chosen here, so the check's bank check passes.
        banks.setSelection(1);
        assertEquals("RD$ 0.0", ((TextView) receipt.findViewById(R.id.textViewDifference)).getText().toString());
        receipt.findViewById(R.id.buttonFinalize).performClick();
        App.yes();

        CustomerDashActivity customer = App.open(CustomerDashActivity.class);
        AdvanceReceipt saved = new AdvanceReceiptModel(customer).get((int) customer.getIntent().getLongExtra("print", 0));
        assertEquals(0.3, saved.getAmount(), 0);
    }
}
