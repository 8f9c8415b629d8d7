/*
 * Robolectric tests that drive the sales screens end to end, from the dashboard's new invoice
 * through the express or manual product form, the invoice in process, the summary and the payment
 * form, and then check the saved rows through the models and what the test server received. Each
 * test begins from Sales.ready() and then changes settings, users or customers with SQL, so the
 * flow it sees depends on those updates. Sales.next is handed the current screen and the class
 * expected after it, and its result is the screen driven next. The two private helpers repeat
 * shared paths: a cash invoice brought up to its payment form, and the invoices list opened from a
 * newly set up dashboard.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.NCFSequenceModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.views.forms.InvoiceAddProductExpressForm;
import com.pelranix.sdmv2.views.forms.InvoiceAddProductManualForm;
import com.pelranix.sdmv2.views.forms.InvoicePaymentMethodForm;
import com.pelranix.sdmv2.views.lists.InvoiceList;
import com.pelranix.sdmv2.views.views.CustomersReadByBarCode;
import com.pelranix.sdmv2.views.views.InvoiceInProcessView;
import com.pelranix.sdmv2.views.views.InvoiceSummaryInProcessView;
import com.pelranix.sdmv2.views.views.InvoiceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * Runs each test under Robolectric, so the activities, menus, dialogs and toasts are real Android
 * objects, and shadowOf reaches their test-side controls.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoicesTest {

    /** A credit invoice from the invoices list: lines on the express form, in process, summary with its NCF type, saved with the next NCF number, sent. */
    @Test
    public void creditInvoiceTakesTheNextNcf() throws Exception {
        // Gives the dashboard every other step starts from; the models below are also built with
        // it as their context.
        DashboardActivity dash = Sales.ready();
        // quick_bill = 1 makes a new invoice open on the express form, as the next assertion
        // checks; manualFormClearsAnUnfinishedBoxQuantity sets it to 0 and gets a product list
        // instead.
        Sales.sql(dash, "UPDATE table_settings SET quick_bill = 1, sync_transaction_completed = 1");
        Activity form = Sales.newInvoice(dash, "CL0002");
        assertTrue(form instanceof InvoiceAddProductExpressForm);
        // After each express entry the test asks Sales.next for the express form again, so the
        // form stays open for the next line.
        Sales.express(form, "P001", "3", null, null);
        form = Sales.next(form, InvoiceAddProductExpressForm.class);
        Sales.express(form, "P004", "5", null, null);
        form = Sales.next(form, InvoiceAddProductExpressForm.class);
        shadowOf(form).clickMenuItem(R.id.item_invoice_process);
        InvoiceInProcessView inProcess = Sales.next(form, InvoiceInProcessView.class);
        // The count is of lines, not units: two products, P001 and P004, whatever their
        // quantities.
        assertEquals("2", Sales.text(inProcess, R.id.textViewOrderQtyProducts));
        inProcess.findViewById(R.id.buttonOrderFinalize).performClick();
        InvoiceSummaryInProcessView summary = Sales.next(inProcess, InvoiceSummaryInProcessView.class);
        assertEquals("555.00", Sales.text(summary, R.id.textViewGrossAmount));   // 3 x 85 + 5 x 60 (exempt)
        // 18% of the taxed line only: 255.00 x 0.18 = 45.90; the 300.00 of P004 adds no tax.
        assertEquals("45.90", Sales.text(summary, R.id.textViewTaxAmount));
        // 555.00 + 45.90 = 600.90.
        assertEquals("600.90", Sales.text(summary, R.id.textViewAmountNet));
        summary.findViewById(R.id.editTextDiscountPercent).performClick();
        Sales.keypad("5");
        assertEquals("27.75", Sales.text(summary, R.id.textViewDiscountAmount));   // 5% of each line: 12.75 + 15.00
        // The tax is taken again after the discount: (255.00 - 12.75) x 0.18 = 242.25 x 0.18 =
        // 43.605, shown as 43.61; net is 555.00 - 27.75 + 43.61 = 570.86.
        assertEquals("570.86", Sales.text(summary, R.id.textViewAmountNet));   // tax on the taxed line after its discount: 43.61
        // The counter of the first available type 01 sequence is read before saving, so the number
        // the save takes can be predicted from it.
        int counter = new NCFSequenceModel(dash, Repository._DeviceSetting).getAvailable("01").get(0).getNcf_current();
        summary.findViewById(R.id.buttonOrderSave).performClick();
        Sales.next(summary, CustomerDashActivity.class);

        InvoiceHeaderController invoice = new InvoiceHeaderModel(dash, Repository._DeviceSetting).getAllInvoiceHeader(null, false, true).get(0);
        assertEquals("01", invoice.getInvoiceNCFType());   // the customer's: crédito fiscal
        // The NCF is B01 plus the new counter zero-padded to eight digits; a counter of 41 before
        // saving gives B0100000042.
        assertEquals(String.format("B01%08d", counter + 1), invoice.getInvoiceNCF());
        // The sequence is read again from the database, so this checks that the save stored the
        // increased counter, not only that it used it.
        assertEquals(counter + 1, new NCFSequenceModel(dash, Repository._DeviceSetting).getAvailable("01").get(0).getNcf_current());
        assertEquals(570.86, invoice.getInvoiceAmount(), 0.001);
        // Looks up the sent invoice by its NCF among everything the test server got on invoices;
        // orElseThrow fails the test if none was sent.
        Map<String, Object> sent = App.server().received("invoices").stream().filter(i -> invoice.getInvoiceNCF().equals(i.get("invoice_ncf"))).findFirst().orElseThrow();
        assertEquals("CL0002", sent.get("customer_code"));
        // A substring check on the text form of invoice_detail, so it depends on how the amount is
        // written there: 45.9, not 45.90.
        assertTrue(String.valueOf(sent.get("invoice_detail")).contains("\"invoice_item_tax_amount\":45.9"));   // the P001 line's tax: 3 x 15.30
        // The save also records a visit action named Factura for the customer that carries the new
        // invoice's id.
        assertTrue(new VisitModel(dash, Repository._DeviceSetting).getCustomerActions("CL0002").stream().anyMatch(a -> "Factura".equals(a.getTransaction_name()) && a.getTransaction_id() == invoice.getInvoiceID()));
        // The new counter must also be sent; both sides are compared as text, so the check passes
        // only if the received value prints as the plain integer.
        assertTrue(App.server().received("ncf_sequences").stream().anyMatch(n -> "01".equals(n.get("ncf_type")) && String.valueOf(counter + 1).equals(String.valueOf(n.get("ncf_current")))));
    }

    /** A seller who must read the customer's code when an invoice opens and when it is saved: each read goes on with the invoice. */
    @Test
    public void invoiceBehindTheBarCodeReadsStaysAnInvoice() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.sql(dash, "UPDATE table_settings SET quick_bill = 1");
        // With this value the app asks for the customer's code both when the invoice opens and
        // when it is saved, as the two scans below show.
        Sales.sql(dash, "UPDATE table_users_companies SET required_bar_code = 4");
        Activity reader = Sales.newInvoice(dash, "CL0002");
        // The reader comes first instead of the express form that quick_bill would otherwise open.
        assertTrue(reader instanceof CustomersReadByBarCode);
        CustomersTest.scan(reader, "CL0002");
        Activity form = Sales.next(reader, InvoiceAddProductExpressForm.class);
        CustomersModel customers = new CustomersModel(dash, Repository._DeviceSetting);
        // After the scan, the customer is set as the invoice customer while no order customer is
        // set.
        assertEquals("CL0002", customers.getCustomerInvoice().get(0).getCustomerCode());
        assertTrue(customers.getCustomerOrder().isEmpty());
        Sales.express(form, "P001", "2", null, null);
        form = Sales.next(form, InvoiceAddProductExpressForm.class);
        shadowOf(form).clickMenuItem(R.id.item_invoice_process);
        InvoiceInProcessView inProcess = Sales.next(form, InvoiceInProcessView.class);
        inProcess.findViewById(R.id.buttonOrderFinalize).performClick();
        InvoiceSummaryInProcessView summary = Sales.next(inProcess, InvoiceSummaryInProcessView.class);
        summary.findViewById(R.id.buttonOrderSave).performClick();
        // The first save does not store the invoice; it leads to a second reading of the code.
        reader = Sales.next(summary, CustomersReadByBarCode.class);
        CustomersTest.scan(reader, "CL0002");
        // After the second scan the summary opens again and must be saved a second time to finish.
        summary = Sales.next(reader, InvoiceSummaryInProcessView.class);
        summary.findViewById(R.id.buttonOrderSave).performClick();
        Sales.next(summary, CustomerDashActivity.class);
        assertEquals("CL0002", new InvoiceHeaderModel(dash, Repository._DeviceSetting).getAllInvoiceHeader(null, false, true).get(0).getInvoiceCustomerCode());
    }

    /** A cash invoice paid part in cash and part by a post-dated check: the payment form keeps amounts, bank and check date; an overpayment is refused. */
    @Test
    public void cashInvoicePaidWithCashAndCheck() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.sql(dash, "UPDATE table_settings SET quick_bill = 1");
        // Lets this customer pay by post-dated check; the check-date steps below rely on it.
        Sales.sql(dash, "UPDATE table_customers SET allow_futuristic_check = 1 WHERE customer_code = 'CL0001'");
        InvoicePaymentMethodForm pay = cashInvoicePayment(dash, "CL0001");

        ((EditText) pay.findViewById(R.id.editTextPaymentCash)).setText("500");
        // Cash of 500 against a 401.20 total is an overpayment; the assertion after it shows
        // nothing was saved.
        shadowOf(pay).clickMenuItem(R.id.item_save);
        assertTrue(new InvoiceHeaderModel(dash, Repository._DeviceSetting).getAllInvoiceHeader(null, false, true).isEmpty());

        ((EditText) pay.findViewById(R.id.editTextPaymentCash)).setText("");
        // The card button sets the whole amount as card, so the save fails only on the missing
        // card number and bank.
        pay.findViewById(R.id.cardMoneyButton).performClick();   // all by card, without its number and bank
        shadowOf(pay).clickMenuItem(R.id.item_save);
        // Sales.dialog gives the text of the open dialog; it lists each missing field on its own
        // line.
        assertEquals("Favor completar los siguientes datos:: Número de tarjeta.\nBanco Comercial para tarjeta.\n", Sales.dialog());
        assertTrue(new InvoiceHeaderModel(dash, Repository._DeviceSetting).getAllInvoiceHeader(null, false, true).isEmpty());

        ((EditText) pay.findViewById(R.id.editTextPaymentCard)).setText("");
        ((EditText) pay.findViewById(R.id.editTextPaymentCash)).setText("100");
        ((EditText) pay.findViewById(R.id.editTextPaymentCheck)).setText("301.20");
        ((EditText) pay.findViewById(R.id.editTextPaymentCheckNumber)).setText("000123");
        ((EditText) pay.findViewById(R.id.editTextPaymentCheckAccount)).setText("555-1");
        ((Spinner) pay.findViewById(R.id.spinnerPaymentCheckBank)).setSelection(2);
        ((CheckBox) pay.findViewById(R.id.checkBoxFuturisticCheck)).setChecked(true);
        // The date picked here is the check's date, stored in the header below.
        pay.findViewById(R.id.futuristicCheckDateButton).performClick();
        Sales.pickDate(2027, 1, 15);
        // Cash 100 plus check 301.20 equals the 401.20 total exactly, so this save goes through.
        shadowOf(pay).clickMenuItem(R.id.item_save);
        Sales.next(pay, CustomerDashActivity.class);

        InvoiceHeaderController invoice = new InvoiceHeaderModel(dash, Repository._DeviceSetting).getAllInvoiceHeader(null, false, true).get(0);
        // The contado choice made on the summary is stored as invoice type 2.
        assertEquals(2, invoice.getInvoiceType());
        assertEquals(100, invoice.getCashAmount(), 0.001);
        assertEquals(301.20, invoice.getCheckAmount(), 0.001);
        // The bank picked at position 2 of the check bank spinner is stored under this code.
        assertEquals("BRS", invoice.getBankAccount());
        assertEquals(1, invoice.getFuturisticCheck());
        assertEquals("2027-01-15", invoice.getFuturisticCheckDate());
        // The NCF type follows the customer: CL0001 gets 02 where CL0002 got 01 in the credit
        // test.
        assertEquals("02", invoice.getInvoiceNCFType());   // the customer's: consumidor final
    }

    /** A cash invoice of 4 x P001 for the customer, from the invoices list to its payment form. */
    private static InvoicePaymentMethodForm cashInvoicePayment(DashboardActivity dash, String customer) throws Exception {
        // Opens on the express form only if the caller has set quick_bill = 1, as both callers do.
        Activity form = Sales.newInvoice(dash, customer);
        Sales.express(form, "P001", "4", null, null);
        form = Sales.next(form, InvoiceAddProductExpressForm.class);
        shadowOf(form).clickMenuItem(R.id.item_invoice_process);
        InvoiceInProcessView inProcess = Sales.next(form, InvoiceInProcessView.class);
        inProcess.findViewById(R.id.buttonOrderFinalize).performClick();
        InvoiceSummaryInProcessView summary = Sales.next(inProcess, InvoiceSummaryInProcessView.class);
        ((Spinner) summary.findViewById(R.id.spinnerOrderType)).setSelection(1);   // contado
        summary.findViewById(R.id.buttonOrderSave).performClick();
        InvoicePaymentMethodForm pay = Sales.next(summary, InvoicePaymentMethodForm.class);
        // 4 x 85 = 340.00, plus 18% tax of 61.20, gives 401.20.
        assertEquals("RD$ 401.20", Sales.text(pay, R.id.TextViewPaymentAmount));   // 4 x 85 + 18%
        return pay;
    }

    /** A cash invoice: a lone decimal point begins the cash, a short payment leaves the save item usable, the total split in cents between cash and card is saved. */
    @Test
    public void cashInvoiceSplitInCentsBetweenCashAndCard() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.sql(dash, "UPDATE table_settings SET quick_bill = 1");
        InvoicePaymentMethodForm pay = cashInvoicePayment(dash, "CL0002");

        // The toolbar's own menu is used below so that the save item can be both run and checked
        // for being enabled.
        Menu menu = ((Toolbar) pay.findViewById(R.id.toolbar)).getMenu();
        ((EditText) pay.findViewById(R.id.editTextPaymentCash)).setText(".");
        ((EditText) pay.findViewById(R.id.editTextPaymentCash)).setText("100.10");
        // 100.10 in cash leaves 401.20 - 100.10 = 301.10 unpaid, so the save must not go through.
        menu.performIdentifierAction(R.id.item_save, 0);   // 301.10 short
        // A refused save must leave the item enabled, or the later full payment could not be
        // saved.
        assertTrue(menu.findItem(R.id.item_save).isEnabled());
        ((EditText) pay.findViewById(R.id.editTextPaymentCard)).setText("301.10");
        ((EditText) pay.findViewById(R.id.editTextPaymentCardNumber)).setText("4111");
        ((Spinner) pay.findViewById(R.id.spinnerPaymentCardBank)).setSelection(1);
        // 100.10 + 301.10 = 401.20, the full total, with the card number and bank given.
        menu.performIdentifierAction(R.id.item_save, 0);
        Sales.next(pay, CustomerDashActivity.class);

        InvoiceHeaderController invoice = new InvoiceHeaderModel(dash, Repository._DeviceSetting).getAllInvoiceHeader(null, false, true).get(0);
        assertEquals(100.10, invoice.getCashAmount(), 0.001);
        assertEquals(301.10, invoice.getCardAmount(), 0.001);
    }

    /** The invoices list: today's and all invoices, one printed (a reprint refused when the settings forbid it), one viewed, one edited (same number and NCF), one voided; voiding refused when the settings forbid it. */
    @Test
    public void invoicesListViewsEditsAndVoids() throws Exception {
        // Both invoices are saved before the list opens, so the list loads them at creation.
        DashboardActivity dash = Sales.ready();
        Sales.savedInvoice(dash, "CL0001", "P001", "2");
        // The second invoice is saved from a newly set up dashboard rather than the one above.
        Sales.savedInvoice(Robolectric.buildActivity(DashboardActivity.class).setup().get(), "CL0002", "P004", "10");
        InvoiceHeaderModel headers = new InvoiceHeaderModel(dash, Repository._DeviceSetting);
        // Kept from before the edit so its id and NCF can be compared with the edited invoice
        // later.
        InvoiceHeaderController first = headers.getAllInvoiceHeader(" AND h.customer_code = 'CL0001'", false, true).get(0);
        // Gives the CL0002 invoice a fixed date so that only the CL0001 invoice is in the list's
        // default view; the show-all item then brings both.
        Sales.sql(dash, "UPDATE table_invoice_header SET invoice_date = '2026-03-10 10:00:00' WHERE customer_code = 'CL0002'");
        Sales.sql(dash, "UPDATE table_users SET user_printer = 4");
        InvoiceList invoices = invoiceList();
        ListView list = invoices.findViewById(R.id.listViewInvoice);
        assertEquals("1", Sales.text(invoices, R.id.textViewInvoiceQty));
        shadowOf(invoices).clickMenuItem(R.id.item_show_all_invoices);
        assertEquals("2", Sales.text(invoices, R.id.textViewInvoiceQty));
        // 2 x 85 = 170.00 plus 18% is 200.60; 10 x 60 = 600.00 is exempt; together 800.60.
        assertEquals("RD$800.60", Sales.text(invoices, R.id.textViewInvoiceAmount));   // 2 x 85 + 18% and 10 x 60

        // Clears the print log so the check below sees only this print.
        com.caysn.autoreplyprint.PrintLog.printed.setLength(0);
        Sales.contextItem(list, Sales.row(list, "CL0002"), R.id.item_view_print);   // on the user's P80 printer, then marked printed
        Sales.answer(R.id.btnYes);
        invoices = Sales.next(invoices, InvoiceList.class);
        String second = headers.getAllInvoiceHeader(" AND h.customer_code = 'CL0002'", false, true).get(0).getInvoiceNCF();
        // The printed text must hold the invoice's NCF; the log is also the failure message.
        assertTrue(com.caysn.autoreplyprint.PrintLog.printed.toString(), com.caysn.autoreplyprint.PrintLog.printed.toString().contains(second));
        // Printing sets the invoice's printed flag to 1, which is what makes the later reprint
        // check apply.
        assertEquals(1, headers.getAllInvoiceHeader(" AND h.customer_code = 'CL0002'", false, true).get(0).getInvoicePrinted());
        // With reprints forbidden, printing the already printed CL0002 invoice is refused with a
        // toast instead of a dialog.
        Sales.sql(dash, "UPDATE table_settings SET reprint_invoices = 0");
        // A new list is opened so it is built under the changed setting.
        invoices = invoiceList();
        shadowOf(invoices).clickMenuItem(R.id.item_show_all_invoices);
        list = invoices.findViewById(R.id.listViewInvoice);
        Sales.contextItem(list, Sales.row(list, "CL0002"), R.id.item_view_print);
        assertEquals("La Factura ya fue impresa previamente.", ShadowToast.getTextOfLatestToast());

        Sales.contextItem(list, Sales.row(list, "CL0001"), R.id.item_invoice_view);
        InvoiceView view = Sales.next(invoices, InvoiceView.class);
        // The CL0001 invoice has one line, P001.
        assertEquals("1", Sales.text(view, R.id.textViewOrderQtyProducts));
        assertEquals("Factura #: " + first.getInvoiceID(), Sales.text(view, R.id.textViewOrderId));

        invoices = invoiceList();
        ListView list2 = invoices.findViewById(R.id.listViewInvoice);
        // Editing asks for confirmation before the invoice opens in process.
        Sales.contextItem(list2, Sales.row(list2, "CL0001"), R.id.item_invoice_modify);
        Sales.answer(R.id.btnYes);
        InvoiceInProcessView inProcess = Sales.next(invoices, InvoiceInProcessView.class);
        CustomersModel customers = new CustomersModel(dash, Repository._DeviceSetting);
        // The invoice's customer is set as invoice customer, and no order customer is left from
        // before.
        assertEquals("CL0001", customers.getCustomerInvoice().get(0).getCustomerCode());   // the invoice's customer, no order in process
        assertTrue(customers.getCustomerOrder().isEmpty());
        inProcess.findViewById(R.id.buttonAddToOrder).performClick();
        Activity form = Sales.next(inProcess, InvoiceAddProductExpressForm.class);
        EditText reference = form.findViewById(R.id.EditTextProductReference);
        reference.setText("P001");
        reference.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // Typing the reference of a product already on the invoice brings back its line quantity,
        // 2, for change.
        assertEquals("2", Sales.text(form, R.id.EditTextProductUniteQty));   // the invoice's line, shown to be changed
        Sales.express(form, "P001", "5", null, null);
        form = Sales.next(form, InvoiceAddProductExpressForm.class);
        shadowOf(form).clickMenuItem(R.id.item_invoice_process);
        inProcess = Sales.next(form, InvoiceInProcessView.class);
        inProcess.findViewById(R.id.buttonOrderFinalize).performClick();
        InvoiceSummaryInProcessView summary = Sales.next(inProcess, InvoiceSummaryInProcessView.class);
        summary.findViewById(R.id.buttonOrderSave).performClick();
        Sales.next(summary, CustomerDashActivity.class);
        List<InvoiceHeaderController> all = headers.getAllInvoiceHeader(null, false, true);
        // Still two invoices: the edit rewrote the CL0001 invoice instead of adding one.
        assertEquals(2, all.size());
        InvoiceHeaderController edited = headers.getAllInvoiceHeader(" AND h.invoice_id = " + first.getInvoiceID(), false, true).get(0);
        // The line now has 5 units: 5 x 85 = 425.00 plus 18% = 501.50.
        assertEquals(501.50, edited.getInvoiceAmount(), 0.001);
        // The edit keeps the invoice's NCF; no new number is taken.
        assertEquals(first.getInvoiceNCF(), edited.getInvoiceNCF());

        // cancel_bills = 1 allows voiding, so the confirmed void goes through and sets the
        // invoice's null flag.
        Sales.sql(dash, "UPDATE table_settings SET cancel_bills = 1");
        invoices = invoiceList();
        ListView list3 = invoices.findViewById(R.id.listViewInvoice);
        Sales.contextItem(list3, Sales.row(list3, "CL0001"), R.id.item_view_null);
        Sales.answer(R.id.btnYes);
        Sales.next(invoices, InvoiceList.class);
        assertEquals(1, headers.getAllInvoiceHeader(" AND h.invoice_id = " + first.getInvoiceID(), false, true).get(0).getInvoiceNull());

        // With voiding forbidden the same menu item shows a dialog and voids nothing.
        Sales.sql(dash, "UPDATE table_settings SET cancel_bills = 0");
        invoices = invoiceList();
        shadowOf(invoices).clickMenuItem(R.id.item_show_all_invoices);
        ListView list4 = invoices.findViewById(R.id.listViewInvoice);
        Sales.contextItem(list4, Sales.row(list4, "CL0002"), R.id.item_view_null);
        assertEquals("Anular facturas: No está permitido anular facturas!", Sales.dialog());
    }

    /**
     * Opens the invoices list through the dashboard's invoices card on a newly set up dashboard,
     * so each call gets a list built from the current data and settings.
     */
    private static InvoiceList invoiceList() throws Exception {
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dash.findViewById(R.id.card_view_invoices).performClick();
        return Sales.next(dash, InvoiceList.class);
    }

    /** A saved invoice keeps the taxable base of its taxed lines. */
    @Test
    public void savedInvoiceKeepsItsTaxedAmount() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.savedInvoice(dash, "CL0002", "P001", "3");
        InvoiceHeaderController invoice = new InvoiceHeaderModel(dash, Repository._DeviceSetting).getAllInvoiceHeader(null, false, true).get(0);
        // The taxed amount is stored in the header on its own; here 255.0 against a total that
        // includes its tax.
        assertEquals(255.0, invoice.getInvoiceTaxedAmount(), 0.001);   // 3 x 85, the taxed line before its tax
    }

    /** The customer dashboard's sheet of an invoice whose product a later receive no longer brings: the invoice, with no lines. */
    @Test
    public void invoiceSheetOpensForAnInvoiceWithoutLines() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.savedInvoice(dash, "CL0001", "P001", "2");
        // Deletes the product after the invoice is saved, so the invoice's line no longer has a
        // product row.
        Sales.sql(dash, "DELETE FROM table_products WHERE product_reference = 'P001'");
        CustomerDashActivity customer = Robolectric.buildActivity(CustomerDashActivity.class, new Intent(dash, CustomerDashActivity.class).putExtra("customer_code", "CL0001")).setup().get();
        CustomersTest.actions(customer).get("Factura").performClick();
        // The sheet still opens and shows a quantity of 0 instead of failing on the missing
        // product.
        assertEquals("0", CustomersTest.sheetText(customer, R.id.quantity_text));
    }

    /** A list price left as a lone decimal point on the express form counts as no price while the units are typed. */
    @Test
    public void expressFormTakesAnUnfinishedListPrice() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.sql(dash, "UPDATE table_settings SET quick_bill = 1");
        Activity form = Sales.newInvoice(dash, "CL0002");
        EditText reference = form.findViewById(R.id.EditTextProductReference);
        reference.setText("P004");
        // Moving on from the reference field loads P004 into the form before its price and units
        // are set.
        reference.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        ((EditText) form.findViewById(R.id.EditTextProductPriceList)).setText(".");
        ((EditText) form.findViewById(R.id.EditTextProductUniteQty)).setText("5");
        // A price of only "." counts as zero, so 5 units give 0.00 instead of an error.
        assertEquals("0.00", Sales.text(form, R.id.EditTextProductImporte));
        ((EditText) form.findViewById(R.id.EditTextProductPriceList)).setText("60");
        ((EditText) form.findViewById(R.id.EditTextProductUniteQty)).setText("5");
        assertEquals("300.00", Sales.text(form, R.id.EditTextProductImporte));   // exempt: 5 x 60
    }

    /** A lone minus sign typed in the box field of the invoice's product form is cleared; the units typed stay. */
    @Test
    public void manualFormClearsAnUnfinishedBoxQuantity() throws Exception {
        DashboardActivity dash = Sales.ready();
        // quick_bill = 0 opens a product list in place of the express form; order_boxes = 1 is set
        // for the box field checked below.
        Sales.sql(dash, "UPDATE table_settings SET quick_bill = 0, order_boxes = 1");
        Activity products = Sales.newInvoice(dash, "CL0002");
        ListView list = products.findViewById(R.id.listViewProducts);
        // Adds P004 from the list's row menu, which opens the manual form for that product.
        Sales.contextItem(list, Sales.row(list, "P004"), R.id.item_add_to_invoice);
        InvoiceAddProductManualForm form = Sales.next(products, InvoiceAddProductManualForm.class);
        ((EditText) form.findViewById(R.id.quantity_text)).setText("5");
        ((EditText) form.findViewById(R.id.box_quantity_text)).setText("-");
        // A lone minus sign is cleared from the box field.
        assertEquals("", Sales.text(form, R.id.box_quantity_text));
        // Clearing the box field leaves the units field as typed.
        assertEquals("5", Sales.text(form, R.id.quantity_text));
    }

    /** A line whose product is no longer offered still opens for editing from the invoice in process. */
    @Test
    public void lineOfAProductNoLongerOfferedOpensForEditing() throws Exception {
        DashboardActivity dash = Sales.ready();
        // With products out of stock hidden, P001 is taken out of the offer after its line is
        // added.
        Sales.sql(dash, "UPDATE table_settings SET quick_bill = 1, show_product_without_existence = 0");
        Activity form = Sales.newInvoice(dash, "CL0001");
        Sales.express(form, "P001", "3", null, null);
        form = Sales.next(form, InvoiceAddProductExpressForm.class);
        // The stock goes to zero only after the line is on the invoice, so the line refers to a
        // product no longer offered.
        Sales.sql(dash, "UPDATE table_products SET product_in_stock = 0 WHERE product_reference = 'P001'");
        shadowOf(form).clickMenuItem(R.id.item_invoice_process);
        InvoiceInProcessView inProcess = Sales.next(form, InvoiceInProcessView.class);
        // Row 0 is the only line, the P001 one.
        Sales.contextItem(inProcess.findViewById(R.id.OrderProductsList), 0, R.id.item_invoice_product_edit);
        InvoiceAddProductManualForm manual = Sales.next(inProcess, InvoiceAddProductManualForm.class);
        // The manual form opens with an empty product description instead of failing.
        assertEquals("", Sales.text(manual, R.id.textViewProductDescription));
    }
}
