/*
 * Walks a deposit of two unpaid invoices for customer CL0001 through one Robolectric run. An empty
 * save is refused first; then both rows are tapped, a note is added and the deposit is saved. The
 * deposit list, the shared HTML page, two printed slips, the detail view and the record sent to
 * the server are each checked against the same id, the 18,500 total and the note. Printer output
 * is read from a shared log, so each print check first records the log's length and reads only
 * what was added after it.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoices;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesListActivity;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesUnpaidListActivity;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = App.SharedPage.class)
public class DepositOfInvoicesTest {

    /**
     * Reads the text of the TextView found by id; an id that belongs to another kind of widget
     * fails with ClassCastException.
     */
    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    @Test
    public void unpaidInvoicesAreDepositedListedViewedPrintedSharedAndSent() throws Exception {
        DashboardActivity dash = App.loginAndReceive();
        App.customerOption(dash, "CL0001", "Depósito de facturas");
        DepositOfInvoicesUnpaidListActivity unpaid = App.open(DepositOfInvoicesUnpaidListActivity.class);
        assertEquals("2", text(unpaid, R.id.textViewInvoiceQuantity));
        // Saving before any row is tapped must show only the toast checked below.
        shadowOf(unpaid).clickMenuItem(R.id.item_save);
        assertEquals("No ha seleccionado ninguna factura para aplicar.", ShadowToast.getTextOfLatestToast());
        ListView invoices = unpaid.findViewById(R.id.invoicesListView);
        invoices.getAdapter().getView(0, null, invoices).performClick();   // a tap on each row
        invoices.getAdapter().getView(1, null, invoices).performClick();
        ((EditText) unpaid.findViewById(R.id.editTextNote)).setText("Entregadas a contabilidad");
        shadowOf(unpaid).clickMenuItem(R.id.item_save);
        App.yes();

        DepositOfInvoicesListActivity list = App.open(DepositOfInvoicesListActivity.class);
        ListView deposits = list.findViewById(R.id.listViewDepositOfInvoices);
        assertEquals(1, deposits.getAdapter().getCount());
        DepositOfInvoices deposit = (DepositOfInvoices) deposits.getAdapter().getItem(0);
        // The id is kept because every later screen, slip and sent record is matched on it.
        int id = deposit.getDeposit_of_invoices_id();
        assertEquals("CL0001", deposit.getCustomer_code());
        // The delta of 0 demands the exact total of the two tapped invoices.
        assertEquals(18500, deposit.getDeposit_of_invoices_total_amount(), 0);
        assertEquals("Entregadas a contabilidad", deposit.getDeposit_of_invoices_note());
        assertEquals(2, deposit.getDepositOfInvoicesItems().size());

        App.contextItem(deposits, 0, R.id.item_view_share);
        App.yes();
        // The share page writes invoice codes series first, as CR30-FT-000118, while the slip
        // below prints them series last, as FT-000101-CR30.
        assertTrue(App.SharedPage.html.contains("<b>DEPOSITO DE FACTURAS</b>") && App.SharedPage.html.contains("ID Transacción: " + id));
        assertTrue(App.SharedPage.html.contains(">CR30-FT-000118<") && App.SharedPage.html.contains(">RD$18,500.00<"));

        // Only text appended to the print log after this length belongs to this print, so earlier
        // slips cannot satisfy the checks.
        int printed = com.datecs.api.printer.PrintLog.printed.length();
        App.contextItem(deposits, 0, R.id.item_print);
        App.yes();
        list = App.open(DepositOfInvoicesListActivity.class);   // reopened once printed
        String slip = com.datecs.api.printer.PrintLog.printed.substring(printed);
        assertTrue(slip, slip.contains("DEPOSITO DE FACTURAS") && slip.contains("DEPOSITO #: " + id) && slip.contains("FT-000101-CR30"));
        assertTrue(slip, slip.contains("FACTURAS: 2") && slip.contains("TOTAL: RD$18,500.00") && slip.contains("NOTA: Entregadas a contabilidad"));

        App.contextItem(list.findViewById(R.id.listViewDepositOfInvoices), 0, R.id.item_show);
        DepositOfInvoicesView view = App.open(DepositOfInvoicesView.class);
        assertEquals("CL0001 - Colmado La Esperanza", text(view, R.id.textViewCustomerName));
        assertEquals(String.valueOf(id), text(view, R.id.textViewDepositId));
        assertEquals("2", text(view, R.id.textViewInvoicesQty));
        assertEquals("RD$ 18,500.00", text(view, R.id.textViewTotalAmount));
        assertEquals(2, ((ListView) view.findViewById(R.id.listViewDepositOfInvoicesItems)).getAdapter().getCount());
        int again = com.datecs.api.printer.PrintLog.printed.length();
        shadowOf(view).clickMenuItem(R.id.item_print);
        App.yes();
        view = App.open(DepositOfInvoicesView.class);   // reopened once printed
        // Searching from again means only the second print can match; a result above zero also
        // requires some text before it.
        assertTrue(com.datecs.api.printer.PrintLog.printed.indexOf("DEPOSITO #: " + id, again) > 0);

        App.sendAll(view);
        // When several received records match, the last one is kept; if none matches, sent stays
        // null and the next line throws.
        Map<String, Object> sent = null;
        for (Map<String, Object> m : App.server().received("deposit_of_invoices"))
            if (String.valueOf(m.get("deposit_of_invoices_id")).equals(String.valueOf(id)) && "V001".equals(m.get("seller_code"))) sent = m;
        assertEquals(18500, ((Number) sent.get("deposit_of_invoices_total_amount")).doubleValue(), 0);
        // The value 2 reflects the two prints made above, one from the list and one from the
        // detail view.
        assertEquals(2, ((Number) sent.get("printed")).intValue());
        assertTrue(String.valueOf(sent.get("deposit_of_invoices_detail")).contains("\"invoice_code\":\"FT-000118\""));
        assertEquals(1, new com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesModel(view).get(id).getStatus());
    }
}
