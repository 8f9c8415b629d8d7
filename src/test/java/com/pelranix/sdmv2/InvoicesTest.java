package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.system.NCFSequenceModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.views.forms.InvoiceAddProductExpressForm;
import com.pelranix.sdmv2.views.forms.InvoicePaymentMethodForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.InvoiceList;
import com.pelranix.sdmv2.views.views.InvoiceInProcessView;
import com.pelranix.sdmv2.views.views.InvoiceSummaryInProcessView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InvoicesTest {

    /** A credit invoice from the invoices list: lines on the express form, in process, summary with its NCF type, saved with the next NCF number, sent. */
    @Test
    public void creditInvoiceTakesTheNextNcf() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.sql(dash, "UPDATE table_settings SET quick_bill = 1, sync_transaction_completed = 1");
        dash.findViewById(R.id.card_view_invoices).performClick();
        InvoiceList invoices = Sales.next(dash, InvoiceList.class);
        invoices.findViewById(R.id.fabAddNew).performClick();
        Activity form = Sales.fromCustomer(Sales.next(invoices, CustomersList.class), "CL0002", R.id.item_add_invoice);
        assertTrue(form instanceof InvoiceAddProductExpressForm);
        Sales.express(form, "P001", "3", null, null);
        form = Sales.next(form, InvoiceAddProductExpressForm.class);
        Sales.express(form, "P004", "5", null, null);
        form = Sales.next(form, InvoiceAddProductExpressForm.class);
        shadowOf(form).clickMenuItem(R.id.item_invoice_process);
        InvoiceInProcessView inProcess = Sales.next(form, InvoiceInProcessView.class);
        assertEquals("2", Sales.text(inProcess, R.id.textViewOrderQtyProducts));
        inProcess.findViewById(R.id.buttonOrderFinalize).performClick();
        InvoiceSummaryInProcessView summary = Sales.next(inProcess, InvoiceSummaryInProcessView.class);
        assertEquals("555.00", Sales.text(summary, R.id.textViewGrossAmount));   // 3 x 85 + 5 x 60 (exempt)
        assertEquals("45.90", Sales.text(summary, R.id.textViewTaxAmount));
        assertEquals("600.90", Sales.text(summary, R.id.textViewAmountNet));
        int counter = new NCFSequenceModel(dash, Repository._DeviceSetting).getAvailable("01").get(0).getNcf_current();
        summary.findViewById(R.id.buttonOrderSave).performClick();
        Sales.next(summary, CustomerDashActivity.class);

        InvoiceHeaderController invoice = new InvoiceHeaderModel(dash, Repository._DeviceSetting).getAllInvoiceHeader(null, false, true).get(0);
        assertEquals("01", invoice.getInvoiceNCFType());   // the customer's: crédito fiscal
        assertEquals(String.format("B01%08d", counter + 1), invoice.getInvoiceNCF());
        assertEquals(counter + 1, new NCFSequenceModel(dash, Repository._DeviceSetting).getAvailable("01").get(0).getNcf_current());
        assertEquals(600.90, invoice.getInvoiceAmount(), 0.001);
        Map<String, Object> sent = App.server().received("invoices").stream().filter(i -> invoice.getInvoiceNCF().equals(i.get("invoice_ncf"))).findFirst().orElseThrow();
        assertEquals("CL0002", sent.get("customer_code"));
        assertTrue(App.server().received("ncf_sequences").stream().anyMatch(n -> "01".equals(n.get("ncf_type")) && String.valueOf(counter + 1).equals(String.valueOf(n.get("ncf_current")))));
    }

    /** A cash invoice paid part in cash and part by a post-dated check: the payment form keeps amounts, bank and check date; an overpayment is refused. */
    @Test
    public void cashInvoicePaidWithCashAndCheck() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.sql(dash, "UPDATE table_settings SET quick_bill = 1");
        Sales.sql(dash, "UPDATE table_customers SET allow_futuristic_check = 1 WHERE customer_code = 'CL0001'");
        dash.findViewById(R.id.card_view_invoices).performClick();
        InvoiceList invoices = Sales.next(dash, InvoiceList.class);
        invoices.findViewById(R.id.fabAddNew).performClick();
        Activity form = Sales.fromCustomer(Sales.next(invoices, CustomersList.class), "CL0001", R.id.item_add_invoice);
        Sales.express(form, "P001", "4", null, null);
        form = Sales.next(form, InvoiceAddProductExpressForm.class);
        shadowOf(form).clickMenuItem(R.id.item_invoice_process);
        InvoiceInProcessView inProcess = Sales.next(form, InvoiceInProcessView.class);
        inProcess.findViewById(R.id.buttonOrderFinalize).performClick();
        InvoiceSummaryInProcessView summary = Sales.next(inProcess, InvoiceSummaryInProcessView.class);
        ((Spinner) summary.findViewById(R.id.spinnerOrderType)).setSelection(1);   // contado
        summary.findViewById(R.id.buttonOrderSave).performClick();
        InvoicePaymentMethodForm pay = Sales.next(summary, InvoicePaymentMethodForm.class);
        assertEquals("RD$ 401.20", Sales.text(pay, R.id.TextViewPaymentAmount));   // 4 x 85 + 18%

        ((EditText) pay.findViewById(R.id.editTextPaymentCash)).setText("500");
        shadowOf(pay).clickMenuItem(R.id.item_save);
        assertTrue(new InvoiceHeaderModel(dash, Repository._DeviceSetting).getAllInvoiceHeader(null, false, true).isEmpty());

        ((EditText) pay.findViewById(R.id.editTextPaymentCash)).setText("100");
        ((EditText) pay.findViewById(R.id.editTextPaymentCheck)).setText("301.20");
        ((EditText) pay.findViewById(R.id.editTextPaymentCheckNumber)).setText("000123");
        ((EditText) pay.findViewById(R.id.editTextPaymentCheckAccount)).setText("555-1");
        ((Spinner) pay.findViewById(R.id.spinnerPaymentCheckBank)).setSelection(2);
        ((CheckBox) pay.findViewById(R.id.checkBoxFuturisticCheck)).setChecked(true);
        pay.findViewById(R.id.futuristicCheckDateButton).performClick();
        Sales.pickDate(2027, 1, 15);
        shadowOf(pay).clickMenuItem(R.id.item_save);
        Sales.next(pay, CustomerDashActivity.class);

        InvoiceHeaderController invoice = new InvoiceHeaderModel(dash, Repository._DeviceSetting).getAllInvoiceHeader(null, false, true).get(0);
        assertEquals(2, invoice.getInvoiceType());
        assertEquals(100, invoice.getCashAmount(), 0.001);
        assertEquals(301.20, invoice.getCheckAmount(), 0.001);
        assertEquals("BRS", invoice.getBankAccount());
        assertEquals(1, invoice.getFuturisticCheck());
        assertEquals("2027-01-15", invoice.getFuturisticCheckDate());
        assertEquals("02", invoice.getInvoiceNCFType());   // the customer's: consumidor final
    }
}
