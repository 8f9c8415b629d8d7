/*
 * Drives the receivables payment screens under Robolectric: from the dashboard, through a
 * customer's statement of account, the unpaid bills list and the payment method form, and then
 * reads the saved receipt back through ReceivablesHeaderModel to check its amounts. Each test
 * starts from Sales.ready() and from the unpaid helper, which selects the customer's two pending
 * invoices. Some tests first change payment amounts or database settings. Refusals are checked by
 * their toast or dialog text, and one test also confirms that a refused save writes no receipt.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.views.forms.ChangePaymentAmountForm;
import com.pelranix.sdmv2.views.forms.PaymentMethodForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.ReceivablesInvoicesList;
import com.pelranix.sdmv2.views.lists.UnpaidBillsList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentFormsTest {

    /** A customer's pending invoices: one's amount to pay changed (more than its balance refused), then both paid by cash and check. */
    @Test
    public void changedAmountAndPaymentMethodMakeTheReceipt() throws Exception {
        DashboardActivity dash = Sales.ready();
        UnpaidBillsList unpaid = unpaid(dash);
        // The two selected invoices total 18,500.00. FT-000101 holds 10,500.00 of that, so
        // FT-000118 carries 8,000.00.
        assertEquals("RD$ 18,500.00", Sales.text(unpaid, R.id.TextViewInvoicePaymentAmount));

        ListView bills = unpaid.findViewById(R.id.listViewReceivablesInvoice);
        // The row's view is built straight from the adapter and passed to the list's own
        // long-click listener, which is how the change-amount form for that one invoice is opened.
        int row = Sales.row(bills, "FT-000101");
        View rowView = bills.getAdapter().getView(row, null, bills);
        bills.getOnItemLongClickListener().onItemLongClick(bills, rowView, row, 0);
        ChangePaymentAmountForm change = Sales.next(unpaid, ChangePaymentAmountForm.class);
        ((EditText) change.findViewById(R.id.editTextInvoicePaymentAmount)).setText("11000");
        // 11,000 is more than FT-000101's balance, so applying it is expected to be refused by a
        // toast while the form stays open for another try.
        shadowOf(change).clickMenuItem(R.id.item_apply_amount);
        assertEquals("El Monto a pagar no puede ser mayor al balance de la Factura.", ShadowToast.getTextOfLatestToast());   // balance 10,500
        ((EditText) change.findViewById(R.id.editTextInvoicePaymentAmount)).setText("5000");
        // 5,000 is within the balance, so applying it leads back to the bills list.
        shadowOf(change).clickMenuItem(R.id.item_apply_amount);
        unpaid = Sales.next(change, UnpaidBillsList.class);
        // 5,000 now paid on FT-000101 plus the 8,000 of FT-000118 gives the new 13,000.00 total.
        assertEquals("RD$ 13,000.00", Sales.text(unpaid, R.id.TextViewInvoicePaymentAmount));

        unpaid.findViewById(R.id.button_next).performClick();
        PaymentMethodForm pay = Sales.next(unpaid, PaymentMethodForm.class);
        ((EditText) pay.findViewById(R.id.editTextPaymentCash)).setText("3000");
        ((EditText) pay.findViewById(R.id.editTextPaymentCheck)).setText("10000");
        ((EditText) pay.findViewById(R.id.editTextPaymentCheckNumber)).setText("000777");
        ((EditText) pay.findViewById(R.id.editTextPaymentCheckAccount)).setText("100-5");
        ((Spinner) pay.findViewById(R.id.spinnerPaymentCheckBank)).setSelection(1);
        // 3,000 in cash plus 10,000 by check equals the 13,000 to pay, so the save is expected to
        // reach the customer dashboard.
        shadowOf(pay).clickMenuItem(R.id.item_save);
        Sales.next(pay, CustomerDashActivity.class);

        // Exactly one saved header shows that this single save wrote one receipt, with the whole
        // 13,000 as its income amount.
        List<ReceivablesHeaderController> receipts = new ReceivablesHeaderModel(dash, Repository._DeviceSetting).getAll(null, true, false);
        assertEquals(1, receipts.size());
        assertEquals(13000, receipts.get(0).getReceiptIncomeAmount(), 0.001);
        assertEquals(3000, receipts.get(0).getCashAmount(), 0.001);
        assertEquals(10000, receipts.get(0).getCheckAmount(), 0.001);
        // The bank chosen at spinner position 1 is expected to be stored under this code.
        assertEquals("BCA", receipts.get(0).getBankCode());
    }

    /** A receipt paid by transfer with the voucher photographed; a transfer mixed with cash is refused. */
    @Test
    public void transferWithItsVoucher() throws Exception {
        DashboardActivity dash = Sales.ready();
        // Turns on transfers in receipts directly in the settings table before any payment screen
        // is opened.
        Sales.sql(dash, "UPDATE table_settings SET payment_with_transfer_in_receipts = 1");
        UnpaidBillsList unpaid = unpaid(dash);
        unpaid.findViewById(R.id.button_next).performClick();
        PaymentMethodForm pay = Sales.next(unpaid, PaymentMethodForm.class);
        pay.findViewById(R.id.transferMoneyButton).performClick();
        ((Spinner) pay.findViewById(R.id.spinnerPaymentTransferAccount)).setSelection(1);
        ((EditText) pay.findViewById(R.id.editTextPaymentTransferReference)).setText("TRF-2026-01");
        pay.findViewById(R.id.transferVoucherButton).performClick();
        // The voucher button must start a camera capture for a result. The test takes that pending
        // request and answers it itself.
        Intent camera = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Replies with a 40 by 30 bitmap in the data extra, the way a thumbnail capture returns
        // its image. The form must then report the voucher as loaded.
        shadowOf(pay).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertEquals("Comprobante cargado", Sales.text(pay, R.id.TextViewTransferVoucher));

        ((EditText) pay.findViewById(R.id.editTextPaymentTransfer)).setText("18000");
        ((EditText) pay.findViewById(R.id.editTextPaymentCash)).setText("500");
        shadowOf(pay).clickMenuItem(R.id.item_save);
        // 18,000 by transfer plus 500 in cash would cover the 18,500 total, yet the mix itself is
        // refused. The dialog text is also the failure message, so a different refusal shows up in
        // the report.
        assertTrue(Sales.dialog(), Sales.dialog().contains("No se permite pago en efectivo y transferencia en el mismo recibo."));

        ((EditText) pay.findViewById(R.id.editTextPaymentCash)).setText("");
        ((EditText) pay.findViewById(R.id.editTextPaymentTransfer)).setText("18500");
        // The transfer alone, for the full 18,500, is expected to be accepted.
        shadowOf(pay).clickMenuItem(R.id.item_save);
        Sales.next(pay, CustomerDashActivity.class);
        ReceivablesHeaderController receipt = new ReceivablesHeaderModel(dash, Repository._DeviceSetting).getAll(null, true, false).get(0);
        assertEquals(18500, receipt.getTransferAmount(), 0.001);
        // The transfer account at spinner position 1 is expected to be stored as this account
        // number.
        assertEquals("100-200300-1", receipt.getTransferAccount());
        assertEquals("TRF-2026-01", receipt.getTransferReference());
        // For the photographed voucher, only its presence is checked, not its content.
        assertNotNull(receipt.getTransferVoucher());
    }

    /** A check together with a transfer is refused; cash and check in cents that add up to the total are saved. */
    @Test
    public void checkWithTransferRefusedAndSplitInCentsSaved() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.sql(dash, "UPDATE table_settings SET payment_with_transfer_in_receipts = 1");
        // Raising FT-000118's balance to 8,000.30 puts cents into the total, so the split below
        // must add up to the exact cent.
        Sales.sql(dash, "UPDATE table_receivable_invoices SET invoice_balance = 8000.30 WHERE invoice_code = 'FT-000118'");
        UnpaidBillsList unpaid = unpaid(dash);
        // 10,500.00 plus 8,000.30 gives 18,500.30.
        assertEquals("RD$ 18,500.30", Sales.text(unpaid, R.id.TextViewInvoicePaymentAmount));
        unpaid.findViewById(R.id.button_next).performClick();
        PaymentMethodForm pay = Sales.next(unpaid, PaymentMethodForm.class);
        ((EditText) pay.findViewById(R.id.editTextPaymentCheck)).setText("15500.30");
        ((EditText) pay.findViewById(R.id.editTextPaymentCheckNumber)).setText("000888");
        ((EditText) pay.findViewById(R.id.editTextPaymentCheckAccount)).setText("100-5");
        ((Spinner) pay.findViewById(R.id.spinnerPaymentCheckBank)).setSelection(1);
        ((EditText) pay.findViewById(R.id.editTextPaymentTransfer)).setText("3000");
        ((Spinner) pay.findViewById(R.id.spinnerPaymentTransferAccount)).setSelection(1);
        ((EditText) pay.findViewById(R.id.editTextPaymentTransferReference)).setText("TRF-2026-02");
        shadowOf(pay).clickMenuItem(R.id.item_save);
        // 15,500.30 by check plus 3,000 by transfer equals the total, so only the rule against a
        // check with a transfer can be what refuses it.
        assertTrue(Sales.dialog(), Sales.dialog().contains("No se permite pago en cheque y transferencia en el mismo recibo."));
        // A refused save must leave no receipt header behind.
        assertTrue(new ReceivablesHeaderModel(dash, Repository._DeviceSetting).getAll(null, true, false).isEmpty());

        ((EditText) pay.findViewById(R.id.editTextPaymentTransfer)).setText("");
        ((EditText) pay.findViewById(R.id.editTextPaymentCash)).setText("3000.26");
        ((EditText) pay.findViewById(R.id.editTextPaymentCheck)).setText("15500.04");
        // 3,000.26 in cash plus 15,500.04 by check is exactly 18,500.30. The check number, account
        // and bank from the refused attempt are still filled in the form.
        shadowOf(pay).clickMenuItem(R.id.item_save);
        Sales.next(pay, CustomerDashActivity.class);
        ReceivablesHeaderController receipt = new ReceivablesHeaderModel(dash, Repository._DeviceSetting).getAll(null, true, false).get(0);
        assertEquals(3000.26, receipt.getCashAmount(), 0.001);
        assertEquals(15500.04, receipt.getCheckAmount(), 0.001);
        // The transfer field was emptied, so the stored transfer amount is zero.
        assertEquals(0, receipt.getTransferAmount(), 0.001);
    }

    /** From the customers card: CL0001's statement of account, both pending invoices chosen, on to the bills to pay. */
    private static UnpaidBillsList unpaid(DashboardActivity dash) throws Exception {
        dash.findViewById(R.id.card_view_customers).performClick();
        CustomersList customers = Sales.next(dash, CustomersList.class);
        ListView cl = customers.findViewById(R.id.listViewCustomers);
        // The statement of account is opened from CL0001's row context menu.
        Sales.contextItem(cl, Sales.row(cl, "CL0001"), R.id.item_statement_of_account);
        ReceivablesInvoicesList pending = Sales.next(customers, ReceivablesInvoicesList.class);
        // Each invoice's checkbox is clicked on a view built from the adapter, so the selection
        // goes through the checkbox's own click handler. Both invoices are selected before moving
        // on to the bills to pay.
        ListView invoices = pending.findViewById(R.id.listViewStatementOfAccount);
        for (String code : new String[]{"FT-000101", "FT-000118"})
            invoices.getAdapter().getView(Sales.row(invoices, code), null, invoices).findViewById(R.id.checkBoxSelectedInvoice).performClick();
        pending.findViewById(R.id.btn_fab_next).performClick();
        return Sales.next(pending, UnpaidBillsList.class);
    }
}
