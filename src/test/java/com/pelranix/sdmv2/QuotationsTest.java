/*
 * Drives the quotation screens of the sales app end to end under Robolectric, from the dashboard
 * card through customer choice, product lines, the in-process view, the summary and saving, then
 * checks the result in the database models, in the fake server's received data and in the printer
 * log. Each test first prepares its data with Sales.ready and direct SQL updates, then moves
 * screen to screen with Sales.next, which takes the screen just opened from the one before. The
 * saved header, its lines and the customer's flags are read back through the same models the app
 * uses, so the assertions see what the screens wrote. Rebuilding DashboardActivity starts a fresh
 * pass over the same stored data.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.ProductWarehousesController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashQuotationModel;
import com.pelranix.sdmv2.views.forms.QuotationAddProductExpressForm;
import com.pelranix.sdmv2.views.forms.QuotationAddProductManualForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.pelranix.sdmv2.views.lists.QuotationsList;
import com.pelranix.sdmv2.views.views.QuotationInProcessView;
import com.pelranix.sdmv2.views.views.QuotationSummaryInProcessView;
import com.pelranix.sdmv2.views.views.QuotationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * Robolectric runs each test against shadowed Android classes, so clicks, menus and dialogs run on
 * the JVM without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class QuotationsTest {

    /** A quotation from the quotations list: a customer, a line tapped in the products list, in process, summary, saved, sent, listed, printed, viewed and repeated. */
    @Test
    public void newQuotationIsSavedSentAndViewed() throws Exception {
        // Sales.ready gives a dashboard over seeded data that every later step reads; the SQL
        // updates below must come before the screens open, since the screens read the settings as
        // they load.
        DashboardActivity dash = Sales.ready();
        // With add-by-click on, tapping a product row opens the manual add form, which the steps
        // below depend on.
        Sales.sql(dash, "UPDATE table_settings SET add_product_with_click = 1, sync_transaction_completed = 1");
        Sales.sql(dash, "UPDATE table_customers SET customer_ncf_type = '3' WHERE customer_code = 'CL0001'");   // exempt of tax
        Sales.sql(dash, "UPDATE table_users SET user_printer = 4");
        dash.findViewById(R.id.card_view_quotations).performClick();
        QuotationsList quotations = Sales.next(dash, QuotationsList.class);
        quotations.findViewById(R.id.fabAddNewOrder).performClick();
        // The in-process order row is inserted after the customer list is reached and removed at
        // the next SQL step, once the form is open, so only the product tap sees it.
        Sales.sql(dash, "INSERT INTO table_orders_header_temporary (company_id, customer_code) VALUES ('01', 'CL0002')");   // an order left in process: the tap still goes to the quotation
        ProductsList products = (ProductsList) Sales.fromCustomer(Sales.next(quotations, CustomersList.class), "CL0001", R.id.item_add_quotation);
        ListView list = products.findViewById(R.id.listViewProducts);
        int row = Sales.row(list, "P001");
        // performItemClick needs a real row view, so the adapter builds one for the row found by
        // reference.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        QuotationAddProductManualForm form = Sales.next(products, QuotationAddProductManualForm.class);
        Sales.sql(dash, "DELETE FROM table_orders_header_temporary");
        ((EditText) form.findViewById(R.id.quantity_text)).setText("4");
        form.findViewById(R.id.addToCartBtn).performClick();
        // Adding to the cart returns to the products list, where the menu moves the quotation on
        // to processing.
        products = Sales.next(form, ProductsList.class);
        shadowOf(products).clickMenuItem(R.id.item_quotation_process);
        QuotationInProcessView inProcess = Sales.next(products, QuotationInProcessView.class);
        inProcess.findViewById(R.id.buttonOrderFinalize).performClick();
        QuotationSummaryInProcessView summary = Sales.next(inProcess, QuotationSummaryInProcessView.class);
        // 4 units give a gross of 340.00, so the unit price is 85.00; the tax is 0.00 because the
        // customer was marked tax-exempt above.
        assertEquals("340.00", Sales.text(summary, R.id.textViewGrossAmount));
        assertEquals("0.00", Sales.text(summary, R.id.textViewTaxAmount));
        summary.findViewById(R.id.buttonOrderSave).performClick();
        // After saving, the app goes to the customer dashboard; reaching it confirms the save
        // ended.
        Sales.next(summary, CustomerDashActivity.class);

        // get(0) relies on this being the only quotation stored.
        OrdersHeaderController quotation = new QuotationsHeaderModel(dash, Repository._DeviceSetting).getAllOrdersHeader(null, false).get(0);
        assertEquals("CL0001", quotation.getOrderCustomerCode());
        assertEquals(340.0, quotation.getOrderAmount(), 0.001);
        // The fake server's received quotations are matched by order_id as text, since the id
        // types may differ; orElseThrow fails the test if nothing was sent.
        Map<String, Object> sent = App.server().received("quotations").stream().filter(q -> String.valueOf(q.get("order_id")).equals(String.valueOf(quotation.getOrderID()))).findFirst().orElseThrow();
        assertEquals("CL0001", sent.get("customer_code"));
        assertTrue(String.valueOf(sent.get("order_detail")).contains("P001"));
        // Read again after sending: the status is expected to be 1 once the quotation has gone to
        // the server.
        assertEquals(1, new QuotationsHeaderModel(dash, Repository._DeviceSetting).getAllOrdersHeader(null, false).get(0).getOrderStatus());

        // A new dashboard makes the quotations list load again from the database, not from the
        // screens already open.
        dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dash.findViewById(R.id.card_view_quotations).performClick();
        quotations = Sales.next(dash, QuotationsList.class);
        assertEquals("1", Sales.text(quotations, R.id.textViewOrdersQty));
        // The list total shows the 340.00 saved above with the currency prefix.
        assertEquals("RD$340.00", Sales.text(quotations, R.id.textViewOrdersAmount));
        ListView rows = quotations.findViewById(R.id.listViewOrders);
        // The print log is emptied so the contains checks below see only this slip.
        com.caysn.autoreplyprint.PrintLog.printed.setLength(0);
        Sales.contextItem(rows, Sales.row(rows, "CL0001"), R.id.item_view_print);   // on the user's P80 printer
        Sales.answer(R.id.btnYes);
        // Printing finishes after the dialog answer returns, so the test waits until this closing
        // text is in the log before checking the rest.
        assertTrue(App.waitUntil(() -> com.caysn.autoreplyprint.PrintLog.printed.toString().contains("Firma Vendedor")));
        assertTrue(com.caysn.autoreplyprint.PrintLog.printed.toString().contains("COTIZACION"));
        // The padding between label and amount is part of the expected line of the printed layout.
        assertTrue(com.caysn.autoreplyprint.PrintLog.printed.toString().contains("TOTAL       340.00"));
        Sales.contextItem(rows, Sales.row(rows, "CL0001"), R.id.item_order_view);
        QuotationView view = Sales.next(quotations, QuotationView.class);
        assertEquals("CL0001 - Colmado La Esperanza", Sales.text(view, R.id.textViewCustomerName));
        assertEquals("1", Sales.text(view, R.id.textViewOrderQtyProducts));
        shadowOf(view).clickMenuItem(R.id.item_add_order);   // the same lines again, as a new quotation in process
        // Answering yes starts the copy; the products list opens with the lines already in the
        // temporary tables.
        Sales.answer(R.id.btnYes);
        products = Sales.next(view, ProductsList.class);
        // Temporary lines are read for the device's catalog code; one line of 4 shows the repeat
        // copied the saved line's quantity.
        List<DetailsOfTheOrderController> again = new DetailsOfTheQuotationsModel(dash, Repository._DeviceSetting).getAllOrdersItemsTemporary(Repository._DeviceSetting.getDeviceSettingCompanyCatalogCode());
        assertEquals(1, again.size());
        assertEquals(4, again.get(0).getOrderItemQuantity(), 0);
        shadowOf(products).clickMenuItem(R.id.item_quotation_process);   // put on hold from the summary: the customer marked with a held quotation
        inProcess = Sales.next(products, QuotationInProcessView.class);
        inProcess.findViewById(R.id.buttonOrderFinalize).performClick();
        summary = Sales.next(inProcess, QuotationSummaryInProcessView.class);
        // Holding from the summary keeps the quotation in the temporary tables instead of saving
        // it.
        shadowOf(summary).clickMenuItem(R.id.item_save_order_temp);
        Sales.answer(R.id.btnYes);
        CustomersController held = new CustomersModel(dash, Repository._DeviceSetting).getCustomerByCodeNew("CL0001", true, null);
        // The held quotation sets only the customer's quotation flag; the order flag stays 0.
        assertEquals(1, held.getCustomerTempQuotation());
        assertEquals(0, held.getCustomerTempOrder());
    }

    /** A cash quotation from the list's menu with a discount deal on its line, its customer asked on saving; the list edits (given up) and deletes it. */
    @Test
    public void cashQuotationIsSavedAndDeleted() throws Exception {
        // Same seeded start as the first test, with quick order on so the list's cash menu opens
        // the express form.
        DashboardActivity dash = Sales.ready();
        Sales.sql(dash, "UPDATE table_settings SET quick_order = 1");
        // Deal 1 becomes a percent discount of 10, which the express line below picks up.
        Sales.sql(dash, "UPDATE table_header_deals SET header_deal_type = 3, discount_percent = 10 WHERE deal_id = 1");   // 10% off from 10
        dash.findViewById(R.id.card_view_quotations).performClick();
        QuotationsList quotations = Sales.next(dash, QuotationsList.class);
        shadowOf(quotations).clickMenuItem(R.id.item_list_order_cash);
        Activity form = Sales.next(quotations, QuotationAddProductExpressForm.class);
        // Sales.express adds P001 with quantity 10; the form opens again, ready for the next line.
        Sales.express(form, "P001", "10", null, null);
        form = Sales.next(form, QuotationAddProductExpressForm.class);
        DetailsOfTheOrderController line = new DetailsOfTheQuotationsModel(dash, Repository._DeviceSetting).getAllOrdersItemsTemporary(Repository._DeviceSetting.getDeviceSettingCompanyCatalogCode()).get(0);
        assertEquals(1, line.getOrderItemOfferID());
        assertEquals(10, line.getOrderItemDiscountPercent(), 0);
        // 10 × 85.00 = 850.00, less 10% = 765.00, plus 18% tax = 902.70.
        assertEquals(902.70, line.getOrderItemAmount(), 0.001);   // 10 x (85 - 10%) + 18%
        shadowOf(form).clickMenuItem(R.id.item_order_process);
        QuotationInProcessView inProcess = Sales.next(form, QuotationInProcessView.class);
        inProcess.findViewById(R.id.buttonOrderFinalize).performClick();
        QuotationSummaryInProcessView summary = Sales.next(inProcess, QuotationSummaryInProcessView.class);
        summary.findViewById(R.id.editTextDiscountPercent).performClick();
        Sales.keypad("5");
        // The deal's 85.00 (10% of 850.00) plus 5% of 765.00 (38.25) gives 123.25.
        assertEquals("123.25", Sales.text(summary, R.id.textViewDiscountAmount));   // the deal's 85.00 and 5% of the 765.00 left
        // 850.00 − 123.25 + 137.70 = 864.45, where 137.70 is 18% of 765.00: the tax is on the
        // amount before the 5%.
        assertEquals("864.45", Sales.text(summary, R.id.textViewAmountNet));
        summary.findViewById(R.id.buttonOrderSave).performClick();
        // Saving a cash quotation asks for the customer's name and id before the list opens again.
        Sales.cashCustomer(summary, "María Gómez", "131000999");
        quotations = Sales.next(summary, QuotationsList.class);

        QuotationsHeaderModel headers = new QuotationsHeaderModel(dash, Repository._DeviceSetting);
        OrdersHeaderController quotation = headers.getAllOrdersHeader(null, false).get(0);
        // A cash quotation stores an empty customer code; the name lives in the cash-customer
        // model, upper-cased.
        assertEquals("", quotation.getOrderCustomerCode());
        assertEquals(864.45, quotation.getOrderAmount(), 0.001);
        assertEquals("MARÍA GÓMEZ", new CustomerCashQuotationModel(dash).get(quotation.getOrderID()).getCustomer_name());
        ListView rows = quotations.findViewById(R.id.listViewOrders);
        // The list row is found by the cash customer's upper-cased name, as the list shows it.
        Sales.contextItem(rows, Sales.row(rows, "MARÍA GÓMEZ"), R.id.item_order_modify);
        Sales.answer(R.id.btnYes);
        inProcess = Sales.next(quotations, QuotationInProcessView.class);
        assertEquals("1", Sales.text(inProcess, R.id.textViewOrderQtyProducts));
        // While being edited, a quotation's modifying field holds its own id.
        assertEquals(quotation.getOrderID(), headers.getOrderHeader(quotation.getOrderID()).getOrderModifying());
        inProcess.findViewById(R.id.buttonOrderCancel).performClick();   // the edit given up: the quotation stays as it was
        Sales.answer(R.id.btnYes);
        Sales.next(inProcess, CustomersList.class);
        // Cancelling the edit sets the field back to 0, leaving the saved quotation as it was.
        assertEquals(0, headers.getOrderHeader(quotation.getOrderID()).getOrderModifying());

        // A fresh dashboard gives a list loaded from the database before the delete.
        dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dash.findViewById(R.id.card_view_quotations).performClick();
        quotations = Sales.next(dash, QuotationsList.class);
        rows = quotations.findViewById(R.id.listViewOrders);
        Sales.contextItem(rows, Sales.row(rows, "MARÍA GÓMEZ"), R.id.item_order_delete);
        Sales.answer(R.id.btnYes);
        Sales.next(quotations, QuotationsList.class);
        // After the delete no quotation header is left.
        assertTrue(headers.getAllOrdersHeader(null, false).isEmpty());
    }

    /** A line of the device's warehouse (not the first one listed) edited from the quotation in process opens with its quantity; once its product is no longer offered, it still opens. */
    @Test
    public void quotationLineOpensForEditing() throws Exception {
        // The property is read when the spinner lays out, so it is set before any screen opens.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");   // a spinner reports its pick on layout, as on a device
        try {
            DashboardActivity dash = Sales.ready();
            // With products without stock hidden, the list shows only products that have stock.
            Sales.sql(dash, "UPDATE table_settings SET add_product_with_click = 1, show_product_without_existence = 0");
            // The device warehouse is set to A02, which is not the first warehouse P003 lists.
            Sales.sql(dash, "UPDATE table_device_settings SET warehouse_code = 'A02'");   // P003 is in A01 and A02
            dash.findViewById(R.id.card_view_quotations).performClick();
            QuotationsList quotations = Sales.next(dash, QuotationsList.class);
            quotations.findViewById(R.id.fabAddNewOrder).performClick();
            ProductsList products = (ProductsList) Sales.fromCustomer(Sales.next(quotations, CustomersList.class), "CL0001", R.id.item_add_quotation);
            ListView list = products.findViewById(R.id.listViewProducts);
            int row = Sales.row(list, "P003");
            list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
            QuotationAddProductManualForm form = Sales.next(products, QuotationAddProductManualForm.class);
            Spinner warehouses = form.findViewById(R.id.spinnerWarehouse);
            // The spinner is searched by warehouse code since its order of rows isn't fixed by
            // this test.
            for (int i = 0; i < warehouses.getCount(); i++)
                if (((ProductWarehousesController) warehouses.getItemAtPosition(i)).getWarehouseCode().equals("A02")) warehouses.setSelection(i);
            // Running the main looper delivers the selection to the form's listener before the
            // quantity is typed.
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) form.findViewById(R.id.quantity_text)).setText("4");
            form.findViewById(R.id.addToCartBtn).performClick();
            products = Sales.next(form, ProductsList.class);

            shadowOf(products).clickMenuItem(R.id.item_quotation_process);
            QuotationInProcessView inProcess = Sales.next(products, QuotationInProcessView.class);
            ListView lines = inProcess.findViewById(R.id.OrderProductsList);
            Sales.contextItem(lines, Sales.row(lines, "P003"), R.id.item_order_product_edit);
            form = Sales.next(inProcess, QuotationAddProductManualForm.class);
            // The quantity comes back as "4.0", the stored number shown as a decimal.
            assertEquals("4.0", Sales.text(form, R.id.quantity_text));
            // The edit form reopens on the line's own warehouse, not on the spinner's first row.
            assertEquals("A02", ((ProductWarehousesController) ((Spinner) form.findViewById(R.id.spinnerWarehouse)).getSelectedItem()).getWarehouseCode());

            // Zeroing P003's stock takes it out of the offered products while its quotation line
            // remains.
            Sales.sql(dash, "UPDATE table_products SET product_in_stock = 0 WHERE product_reference = 'P003'");
            form.getOnBackPressedDispatcher().onBackPressed();
            products = Sales.next(form, ProductsList.class);
            shadowOf(products).clickMenuItem(R.id.item_quotation_process);
            inProcess = Sales.next(products, QuotationInProcessView.class);
            // Row 0 is used because P003 is no longer in the list text to search by.
            Sales.contextItem(inProcess.findViewById(R.id.OrderProductsList), 0, R.id.item_order_product_edit);
            form = Sales.next(inProcess, QuotationAddProductManualForm.class);
            // The form still opens for the line, with an empty product description.
            assertEquals("", Sales.text(form, R.id.textViewProductDescription));
        } finally {
            // The property is cleared in finally so other tests keep the default spinner
            // behaviour, even when an assertion fails.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }
}
