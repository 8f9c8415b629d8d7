/*
 * Drives the receipt screens under Robolectric: the statement of account, selected unpaid
 * invoices, the amount form and the payment method form, then checks the stored receipt, its
 * details, invoice balances, printing, sharing and sending. The static helpers chain these
 * screens: amountForm reaches an invoice's amount form, paymentOf applies an amount and opens
 * payment, and pay saves in cash or by check and returns the receipt code from the customer
 * dashboard's intent. App.open returns the screen opened by the step before, and App.waitUntil
 * waits for lists that fill after the screen opens. Each test starts from App.loginAndReceive, so
 * the seeded invoices and balances are the same at each start.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranix.sdmv2.controllers.ReceivableDetailsController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivableDetailsModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.views.forms.ChangePaymentAmountForm;
import com.pelranix.sdmv2.views.forms.PaymentMethodForm;
import com.pelranix.sdmv2.views.lists.ReceiptIncomeList;
import com.pelranix.sdmv2.views.lists.ReceivablesInvoicesList;
import com.pelranix.sdmv2.views.lists.UnpaidBillsList;
import com.pelranix.sdmv2.views.views.ReceiptIncomeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * The SharedPage shadow keeps the HTML of a shared page in App.SharedPage.html, which the share
 * checks read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = App.SharedPage.class)
public class ReceiptsTest {

    /**
     * Reads a TextView's text as a String for the equality checks.
     */
    static String text(android.app.Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** The payment screen of a receipt made through the screens: the customer's first open invoice, paying {@code amount}. */
    static PaymentMethodForm paymentOf(android.app.Activity from, String customer, String amount) throws Exception {
        // The amount form is the only place a part payment can be typed; the amount replaces the
        // invoice's full balance.
        ChangePaymentAmountForm form = amountForm(from, customer);
        ((EditText) form.findViewById(R.id.editTextInvoicePaymentAmount)).setText(amount);
        shadowOf(form).clickMenuItem(R.id.item_apply_amount);
        // Applying returns to the unpaid bills list, whose next button opens the payment method
        // form.
        App.open(UnpaidBillsList.class).findViewById(R.id.button_next).performClick();
        return App.open(PaymentMethodForm.class);
    }

    /** The amount form of the customer's first open invoice, reached through the statement of account. */
    static ChangePaymentAmountForm amountForm(android.app.Activity from, String customer) throws Exception {
        // The customer's statement of account option opens the invoice list for that customer.
        App.customerOption(from, customer, "Estado de cuenta");
        ReceivablesInvoicesList invoices = App.open(ReceivablesInvoicesList.class);
        ListView rows = invoices.findViewById(R.id.listViewStatementOfAccount);
        // Rows are added after the list screen opens, so the check box is reached only once a
        // child exists.
        App.waitUntil(() -> rows.getChildCount() > 0);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.checkBoxSelectedInvoice)).performClick();
        invoices.findViewById(R.id.btn_fab_next).performClick();
        UnpaidBillsList unpaid = App.open(UnpaidBillsList.class);
        ListView selected = unpaid.findViewById(R.id.listViewReceivablesInvoice);
        App.waitUntil(() -> selected.getChildCount() > 0);
        // A long click on the selected invoice opens its amount form.
        selected.getChildAt(0).performLongClick();
        return App.open(ChangePaymentAmountForm.class);
    }

    /**
     * Fills the check fields; bank is a spinner position, not a code, and position 1 is saved as
     * bank code BCA in the check test.
     */
    static void check(PaymentMethodForm payment, String number, String account, int bank) {
        ((EditText) payment.findViewById(R.id.editTextPaymentCheckNumber)).setText(number);
        ((EditText) payment.findViewById(R.id.editTextPaymentCheckAccount)).setText(account);
        ((android.widget.Spinner) payment.findViewById(R.id.spinnerPaymentCheckBank)).setSelection(bank);
    }

    /** A receipt made through the screens, in cash or by check; returns its code. */
    static int pay(android.app.Activity from, String customer, String amount, boolean byCheck) throws Exception {
        PaymentMethodForm payment = paymentOf(from, customer, amount);
        // For check payments the check fields are filled before saving; cash needs no other field.
        payment.findViewById(byCheck ? R.id.checkMoneyButton : R.id.cashButton).performClick();
        if (byCheck) check(payment, "7788", "200-11", 1);
        shadowOf(payment).clickMenuItem(R.id.item_save);
        // The customer dashboard gets the new receipt's code as the long extra "print", narrowed
        // to int; 0 means no code was passed.
        return (int) App.open(CustomerDashActivity.class).getIntent().getLongExtra("print", 0);
    }

    /**
     * A check payment missing its fields is refused with a list of what is missing; a number
     * already used on the same account asks for confirmation before saving.
     */
    @Test
    public void aCheckNeedsItsNumberBankAndAccountAndAReusedOneIsConfirmed() throws Exception {
        DashboardActivity dash = App.loginAndReceive();
        // The first receipt uses check 7788 on account 200-11, so the second one below reuses it.
        int first = pay(dash, "CL0001", "1000", true);
        PaymentMethodForm payment = paymentOf(dash, "CL0001", "500");
        payment.findViewById(R.id.checkMoneyButton).performClick();
        shadowOf(payment).clickMenuItem(R.id.item_save);
        // All three missing fields are listed in one message, each on its own line.
        assertEquals("Favor completar los siguientes datos:\nNúmero de Cheque.\nBanco Comercial.\nCuenta bancaria.\n\n", App.message());
        check(payment, "7788", "200-11", 1);
        shadowOf(payment).clickMenuItem(R.id.item_save);
        // The repeated check number and account make the save stop for confirmation.
        assertEquals("Favor revisar los siguientes datos:\nEl número de cheque [7788] para la cuenta [200-11]. ¿Desea reutilizarlo?\n", App.message());
        // The save is chosen again, and the yes answer confirms reusing the check.
        shadowOf(payment).clickMenuItem(R.id.item_save);
        App.yes();
        int second = (int) App.open(CustomerDashActivity.class).getIntent().getLongExtra("print", 0);
        ReceivablesHeaderController reused = new ReceivablesHeaderModel(dash, Repository._DeviceSetting).getReceipt(second);
        // Receipt codes follow each other: the reused-check receipt is the next code.
        assertEquals(first + 1, second);
        assertEquals(500, reused.getCheckAmount(), 0);
        assertEquals("BCA", reused.getBankCode());
        assertEquals("7788", reused.getCheckNumber());
        // Both receipts went to the customer's first invoice: 10,500 − 1,000 − 500 = 9,000.
        assertEquals(9000, new ReceivableInvoicesModel(dash, Repository._DeviceSetting).getAll("CL0001", false).get(0).getInvoiceBalance(), 0);
    }

    /**
     * A cash receipt for part of one invoice: its checks, stored effects, printing, listing,
     * viewing, sharing and sending.
     */
    @Test
    public void newReceiptLowersTheInvoiceBalancesAndIsPrintedListedViewedSharedAndSent() throws Exception {
        DashboardActivity dash = App.loginAndReceive();
        App.customerOption(dash, "CL0001", "Estado de cuenta");
        ReceivablesInvoicesList invoices = App.open(ReceivablesInvoicesList.class);
        assertEquals("2", text(invoices, R.id.textViewInvoiceQuantity));
        invoices.findViewById(R.id.btn_fab_next).performClick();
        // With no invoice ticked, next shows a toast and stays on the list.
        assertEquals("No ha seleccionado ninguna factura para aplicar.", ShadowToast.getTextOfLatestToast());
        ListView rows = invoices.findViewById(R.id.listViewStatementOfAccount);
        App.waitUntil(() -> rows.getChildCount() > 0);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.checkBoxSelectedInvoice)).performClick();   // FT-000101
        invoices.findViewById(R.id.btn_fab_next).performClick();

        UnpaidBillsList unpaid = App.open(UnpaidBillsList.class);
        assertEquals("1", text(unpaid, R.id.textViewInvoiceQuantity));
        ListView selected = unpaid.findViewById(R.id.listViewReceivablesInvoice);
        App.waitUntil(() -> selected.getChildCount() > 0);
        selected.getChildAt(0).performLongClick();
        ChangePaymentAmountForm amount = App.open(ChangePaymentAmountForm.class);
        ((EditText) amount.findViewById(R.id.editTextInvoicePaymentAmount)).setText("12000");
        shadowOf(amount).clickMenuItem(R.id.item_apply_amount);
        // 12,000 is more than the invoice's balance, so the form refuses it and stays open.
        assertEquals("El Monto a pagar no puede ser mayor al balance de la Factura.", ShadowToast.getTextOfLatestToast());
        ((EditText) amount.findViewById(R.id.editTextInvoicePaymentAmount)).setText("4000");
        shadowOf(amount).clickMenuItem(R.id.item_apply_amount);
        unpaid = App.open(UnpaidBillsList.class);
        // The list shows the 4,000.00 applied instead of the invoice balance.
        assertEquals("RD$ 4,000.00", text(unpaid, R.id.TextViewInvoicePaymentAmount));
        unpaid.findViewById(R.id.button_next).performClick();

        PaymentMethodForm payment = App.open(PaymentMethodForm.class);
        ((EditText) payment.findViewById(R.id.editTextPaymentCash)).setText("3000");
        shadowOf(payment).clickMenuItem(R.id.item_save);
        // 3,000 typed as cash differs from the 4,000 applied, so saving is refused.
        assertEquals("Favor revisar existe diferencia entre el monto a pagar y el monto aplicado.", ShadowToast.getTextOfLatestToast());
        // After the cash button the stored cash amount is the full 4,000, as checked below.
        payment.findViewById(R.id.cashButton).performClick();
        shadowOf(payment).clickMenuItem(R.id.item_save);

        CustomerDashActivity customer = App.open(CustomerDashActivity.class);
        int id = (int) customer.getIntent().getLongExtra("print", 0);
        // The print_receipt extra makes the customer dashboard offer printing, answered below.
        assertTrue(customer.getIntent().getBooleanExtra("print_receipt", false));
        ReceivablesHeaderController receipt = new ReceivablesHeaderModel(customer, Repository._DeviceSetting).getReceipt(id);
        assertEquals(4000, receipt.getReceiptIncomeAmount(), 0);
        assertEquals(4000, receipt.getCashAmount(), 0);
        assertEquals("CL0001", receipt.getCustomerCode());
        List<ReceivableDetailsController> details = new ReceivableDetailsModel(customer, Repository._DeviceSetting).get(id);
        assertEquals(1, details.size());
        assertEquals("FT-000101", details.get(0).getInvoiceCode());
        List<ReceivableInvoicesController> open = new ReceivableInvoicesModel(customer, Repository._DeviceSetting).getAll("CL0001", false);
        // The paid invoice drops from 10,500 to 6,500; the second one keeps 8,000.
        assertEquals(6500, open.get(0).getInvoiceBalance(), 0);
        assertEquals(8000, open.get(1).getInvoiceBalance(), 0);
        // The customer balance is the sum of the open invoices: 6,500 + 8,000 = 14,500.
        assertEquals(14500, new CustomersModel(customer, Repository._DeviceSetting).getCustomerByCodeNew("CL0001", true, null).getCustomerBalance(), 0);

        // The log length before printing lets the searches below look only at text added from here
        // on.
        int printed = com.datecs.api.printer.PrintLog.printed.length();
        App.yes();   // "¿Desea imprimir la transacción realizada?"
        assertTrue(App.waitUntil(() -> com.datecs.api.printer.PrintLog.printed.indexOf("FIRMA COBRADOR", printed) > 0));
        String slip = com.datecs.api.printer.PrintLog.printed.substring(printed);
        // The slip is passed as the message so a failed check shows what was printed.
        assertTrue(slip, slip.contains("RECIBO DE INGRESO") && slip.contains("RECIBO #: " + id) && slip.contains("CLIENTE: CL0001 - Colmado La Esperanza"));
        assertTrue(slip, slip.contains("FT-000101-CR30") && slip.contains("EFECTIVO: RD$4,000.00"));

        ReceiptIncomeList list = App.open(ReceiptIncomeList.class);   // where the app goes once the receipt is printed
        assertEquals("1", text(list, R.id.textViewReceiptIncomeQty));
        assertEquals("RD$4,000.00", text(list, R.id.textViewReceiptIncomeAmount));
        ListView receipts = list.findViewById(R.id.listViewReceiptIncome);
        // The context menu's view item opens the receipt details for the first receipt listed.
        App.contextItem(receipts, 0, R.id.item_view);
        ReceiptIncomeView view = App.open(ReceiptIncomeView.class);
        assertEquals("CL0001 - Colmado La Esperanza", text(view, R.id.textViewCustomerName));
        assertEquals("RD$ 4,000.00", text(view, R.id.textViewAmount));
        assertEquals("4,000.00", text(view, R.id.textViewReceiptIncomeCash));
        // The check section is hidden for a receipt paid only in cash.
        assertEquals(android.view.View.GONE, view.findViewById(R.id.receiptIncomeChequeLayout).getVisibility());
        assertEquals(1, ((ListView) view.findViewById(R.id.ReceiptIncomeInvoicesList)).getAdapter().getCount());

        // The list is reopened from the drawer to reach the share item from a fresh screen.
        list = App.fromDrawer(dash, R.id.nav_cxc, ReceiptIncomeList.class);
        App.contextItem(list.findViewById(R.id.listViewReceiptIncome), 0, R.id.item_view_share);
        App.yes();
        // The shared page writes the invoice code in the reverse order from the printed slip.
        assertTrue(App.SharedPage.html.contains("RECIBO DE INGRESO") && App.SharedPage.html.contains("CR30-FT-000101"));
        assertTrue(App.SharedPage.html.contains("<td><b>RD$ 4,000.00</b></td>"));

        // Sending everything marks the receipt as sent and printed in its stored status.
        App.sendAll(list);
        receipt = new ReceivablesHeaderModel(list, Repository._DeviceSetting).getReceipt(id);
        assertEquals(1, receipt.getReceiptIncomeStatus());
        assertEquals(1, receipt.getPrinted());
        Map<String, Object> sent = null;
        // Matches the received receipt by code and seller; a receipt with no match leaves sent
        // null and fails at its first use.
        for (Map<String, Object> m : App.server().received("receipts"))
            if (String.valueOf(m.get("receipt_income_code")).equals(String.valueOf(id)) && "V001".equals(m.get("seller_code"))) sent = m;
        // The reference stored on the device must equal the one the server received.
        assertEquals(((Number) sent.get("receipt_income_reference")).longValue(), receipt.getReceiptIncomeReference());
        assertEquals(4000, ((Number) sent.get("cash_amount")).doubleValue(), 0);
        // The details sent carry the invoice's balance after the payment, 6,500.
        assertTrue(String.valueOf(sent.get("details")).contains("\"new_balance\":6500"));
    }

    /**
     * An invoice with a pending amount shows and prints its balance less that amount, and the
     * amount form refuses paying the pending part again.
     */
    @Test
    public void statementOfAccountShowsAndPrintsAPendingAmountThatCannotBePaidAgain() throws Exception {
        DashboardActivity dash = App.loginAndReceive();   // FT-000120: balance 42,300.00 of which 2,300.00 is pending
        App.customerOption(dash, "CL0002", "Estado de cuenta");
        ReceivablesInvoicesList invoices = App.open(ReceivablesInvoicesList.class);
        ListView rows = invoices.findViewById(R.id.listViewStatementOfAccount);
        App.waitUntil(() -> rows.getChildCount() > 0);
        // The row shows the whole balance, 42,300.00, with the pending 2,300.00 on its own
        // labelled line.
        assertEquals("RD$ 42,300.00", ((TextView) rows.getChildAt(0).findViewById(R.id.TextViewInvoiceBalance)).getText().toString());
        assertEquals("Monto pendiente:", ((TextView) rows.getChildAt(0).findViewById(R.id.FuturisticCheckAmountLabel)).getText().toString());
        assertEquals("2,300.00", ((TextView) rows.getChildAt(0).findViewById(R.id.FuturisticCheckAmount)).getText().toString());
        shadowOf(invoices).clickMenuItem(R.id.item_share);   // the statement of account
        App.yes();
        assertTrue(App.SharedPage.html.contains("<b>ESTADO DE CUENTA</b>") && App.SharedPage.html.contains("FT-000120"));
        int printed = com.datecs.api.printer.PrintLog.printed.length();
        shadowOf(invoices).clickMenuItem(R.id.item_print);
        App.yes();
        // The printed total is the balance less the pending amount: 42,300 − 2,300 = 40,000.
        assertTrue(App.waitUntil(() -> com.datecs.api.printer.PrintLog.printed.indexOf("TOTAL: RD$40,000.00", printed) > 0));
        assertTrue(com.datecs.api.printer.PrintLog.printed.indexOf("ESTADO DE CUENTA", printed) > 0);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.checkBoxSelectedInvoice)).performClick();
        invoices.findViewById(R.id.btn_fab_next).performClick();
        UnpaidBillsList unpaid = App.open(UnpaidBillsList.class);
        ListView selected = unpaid.findViewById(R.id.listViewReceivablesInvoice);
        App.waitUntil(() -> selected.getChildCount() > 0);
        selected.getChildAt(0).performLongClick();
        ChangePaymentAmountForm form = App.open(ChangePaymentAmountForm.class);
        // The amount form starts from the 40,000.00 that can still be paid, not from the 42,300.00
        // balance.
        assertEquals(form.getString(R.string.currency_rd) + " 40,000.00", text(form, R.id.TextViewInvoiceBalance));
        ((EditText) form.findViewById(R.id.editTextInvoicePaymentAmount)).setText("42300");
        shadowOf(form).clickMenuItem(R.id.item_apply_amount);
        // 42,300 covers the pending amount too, so it is refused as above the balance.
        assertEquals("El Monto a pagar no puede ser mayor al balance de la Factura.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editTextInvoicePaymentAmount)).setText("40000");
        shadowOf(form).clickMenuItem(R.id.item_apply_amount);
        // The full 40,000 is accepted and shown on the unpaid bills list.
        assertEquals("RD$ 40,000.00", text(App.open(UnpaidBillsList.class), R.id.TextViewInvoicePaymentAmount));
    }

    /** A part payment that with the invoice's credit note covers the invoice to the cent keeps the discount typed for it. */
    @Test
    public void partPaymentCoveringTheInvoiceWithItsCreditNoteKeepsItsDiscount() throws Exception {
        // The settings turn receipt discounts on, allow up to 10, refuse them on part payments and
        // allow them when the credit note covers the rest.
        DashboardActivity dash = App.loginAndReceive();
        Sales.sql(dash, "UPDATE table_settings SET discount_on_receipts = 1, discount_to_use_on_receipts = 3, max_discount_on_receipts = 10,"
                + " apply_discount_on_partial_payment = 0, apply_discount_with_credit_note_return = 1");
        // The invoice is set so its credit note and balance add up to exactly its amount.
        Sales.sql(dash, "UPDATE table_receivable_invoices SET invoice_amount = 1000.30, credit_note_amount = 300.10, invoice_balance = 700.20 WHERE invoice_code = 'FT-000101'");
        ChangePaymentAmountForm form = amountForm(dash, "CL0001");   // FT-000101
        ((EditText) form.findViewById(R.id.editTextInvoicePaymentAmount)).setText("700.20");   // 300.10 + 700.20 = 1000.30
        ((EditText) form.findViewById(R.id.editTextInvoiceDiscount)).setText("5");
        // A payment of 700.20 is partial on its own, but with the 300.10 credit note it covers the
        // 1,000.30, so the 5% is kept.
        shadowOf(form).clickMenuItem(R.id.item_apply_amount);
        UnpaidBillsList unpaid = App.open(UnpaidBillsList.class);
        ListView paid = unpaid.findViewById(R.id.listViewReceivablesInvoice);
        App.waitUntil(() -> paid.getChildCount() > 0);
        // The discount is taken on the payment typed, not on the invoice amount.
        assertEquals("35.01", ((TextView) paid.getChildAt(0).findViewById(R.id.TextViewDiscount)).getText().toString());   // 5% of 700.20
        // The amount to pay is the payment less its discount: 700.20 − 35.01 = 665.19.
        assertEquals("RD$ 665.19", text(unpaid, R.id.TextViewInvoicePaymentAmount));
    }
}
