/*
 * Robolectric tests that drive the sales-order screens end to end and then check what the order
 * models stored. Each test starts from the dashboard returned by Sales.ready() and changes
 * settings, users, products or customers through SQL. It moves from screen to screen with
 * Sales.next, whose returned activity is the one the later steps act on. Finally it reads headers
 * and lines back through OrdersHeaderModel, DetailsOfTheOrdersModel and OrdersHeaderTempModel.
 * Those model queries share the static Repository._DeviceSetting, which supplies the catalog code
 * for every line lookup. Several tests build a fresh dashboard after an SQL change, so the screens
 * that follow are opened after that change.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.ProductWarehousesController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderTempModel;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashModel;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.OrdersList;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.views.forms.OrderAddProductExpressForm;
import com.pelranix.sdmv2.views.forms.OrderAddProductManualForm;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.pelranix.sdmv2.views.views.OrderInProcessViewDemo;
import com.pelranix.sdmv2.views.views.OrderSummaryInProcessView;
import com.pelranix.sdmv2.views.views.OrderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /** A customer's order: a line from the manual form, one from the list's +/-, the order in process, the summary with 5% discount, saved. */
    @Test
    public void newOrderForCustomerIsSavedWithItsTotals() throws Exception {
        DashboardActivity dash = Sales.ready();
        // Turning on adding products from the list makes the new order open on ProductsList, which
        // the cast just below relies on.
        Sales.sql(dash, "UPDATE table_settings SET add_products_from_list = 1");
        ProductsList products = (ProductsList) Sales.newOrder(dash, "CL0001");
        ListView list = products.findViewById(R.id.listViewProducts);
        // The context item on P003's row leads to the manual form, where the first line of 2 units
        // is entered.
        Sales.contextItem(list, Sales.row(list, "P003"), R.id.item_add_to_order);
        OrderAddProductManualForm form = Sales.next(products, OrderAddProductManualForm.class);
        ((EditText) form.findViewById(R.id.quantity_text)).setText("2");
        form.findViewById(R.id.addToCartBtn).performClick();

        // After the manual form adds its line, control returns to a new ProductsList, so the list
        // view is looked up again instead of reusing the first one.
        products = Sales.next(form, ProductsList.class);
        ListView list2 = products.findViewById(R.id.listViewProducts);
        int p001 = Sales.row(list2, "P001");   // waits for the list's first load
        View row = list2.getAdapter().getView(p001, null, list2);
        // The row view comes straight from the adapter. Four taps on plus and one on minus leave 3
        // units of P001, the quantity behind the 3 x 85 in the totals below.
        for (int i = 0; i < 4; i++) row.findViewById(R.id.addQtyBtn).performClick();
        row.findViewById(R.id.subtractQtyBtn).performClick();
        row.findViewById(R.id.addBtn).performClick();
        assertEquals("Producto agregado!", ShadowToast.getTextOfLatestToast());

        shadowOf(products).clickMenuItem(R.id.item_order_process);
        OrderInProcessViewDemo inProcess = Sales.next(products, OrderInProcessViewDemo.class);
        assertEquals("2", Sales.text(inProcess, R.id.textViewOrderQtyProducts));
        assertEquals("RD$920.90", Sales.text(inProcess, R.id.textViewOrderAmount));   // 2 x 310 (exento) + 3 x 85 + 18%
        inProcess.findViewById(R.id.buttonOrderFinalize).performClick();
        OrderSummaryInProcessView summary = Sales.next(inProcess, OrderSummaryInProcessView.class);
        // Tapping the discount field opens the keypad, and Sales.keypad enters 5 as the percent.
        summary.findViewById(R.id.editTextDiscountPercent).performClick();
        Sales.keypad("5");
        // 5% only on the taxed line (exempt lines take no discount here): 255 x 5% = 12.75
        assertEquals("875.00", Sales.text(summary, R.id.textViewGrossAmount));
        assertEquals("12.75", Sales.text(summary, R.id.textViewDiscountAmount));
        // The tax stays 18% of the undiscounted 255, so the discount here does not shrink the tax
        // base.
        assertEquals("45.90", Sales.text(summary, R.id.textViewTaxAmount));
        // Net = gross 875 - discount 12.75 + tax 45.90 = 908.15.
        assertEquals("908.15", Sales.text(summary, R.id.textViewAmountNet));
        summary.findViewById(R.id.buttonOrderSave).performClick();
        Sales.next(summary, CustomerDashActivity.class);

        // Passing a null filter and false asks for every stored header. Exactly one header proves
        // that saving wrote a single order for the customer, with the summary's discount and net.
        List<OrdersHeaderController> saved = new OrdersHeaderModel(dash, Repository._DeviceSetting).getAllOrdersHeader(null, false);
        assertEquals(1, saved.size());
        OrdersHeaderController order = saved.get(0);
        assertEquals("CL0001", order.getOrderCustomerCode());
        assertEquals(12.75, order.getOrderDiscountAmount(), 0.001);
        assertEquals(908.15, order.getOrderAmount(), 0.001);
        // Lines are read by the saved order's id and the catalog code. Both the manual-form line
        // and the list line must be there.
        List<DetailsOfTheOrderController> lines = new DetailsOfTheOrdersModel(dash, Repository._DeviceSetting).get(order.getOrderID(), Repository._DeviceSetting.getDeviceSettingCompanyCatalogCode());
        assertEquals(2, lines.size());
    }

    /** The rules of a line on the express form: each bad line refused with the app's message and not stored; a good one kept with its deal. */
    @Test
    public void lineRulesRefuseBadLines() throws Exception {
        DashboardActivity dash = Sales.ready();
        // These flags switch on the stock, price-change, minimum-price and discount checks. The
        // user-level price permission on the next statement is also needed before a typed price is
        // accepted at all.
        Sales.sql(dash, "UPDATE table_settings SET quick_order = 1, control_existence_orders = 1, allow_price_changes_in_orders = 1, minimum_price = 1, minimum_price_with_discount = 1");
        Sales.sql(dash, "UPDATE table_users SET allow_price_changes = 1");
        Activity form = Sales.newOrder(dash, "CL0001");
        assertTrue(form instanceof OrderAddProductExpressForm);
        DetailsOfTheOrdersModel lines = new DetailsOfTheOrdersModel(dash, Repository._DeviceSetting);

        // The arguments are reference, quantity, price and discount, with null leaving that field
        // untouched. Each refusal below shows its message in a dialog, and the following call
        // retries on the same form.
        Sales.express(form, "P001", "201", null, null);
        assertTrue(Sales.dialog(), Sales.dialog().endsWith("El producto [P001 - Refresco de naranja 2 L] no posee existencia [200.0] para suplir la cantidad especificada [201.0]: "));
        Sales.express(form, "P001", "2", "50", null);
        assertTrue(Sales.dialog(), Sales.dialog().endsWith("No está permitido utilizar precios que estén por debajo del costo."));
        // A price of 80 passes the cost check that refused 50 but still falls below the product's
        // minimum price.
        Sales.express(form, "P001", "2", "80", null);
        assertEquals("Precio mínimo configurado: El precio es menor al precio mínimo configurado.", Sales.dialog());
        // With a minimum of 6, a maximum of 12 and sales in multiples of the minimum, the
        // quantities below are tried: 2 is under 6, 10 is not a multiple of 6, and 18 is over 12.
        Sales.sql(dash, "UPDATE table_products SET minimum_sale = 6, maximum_sale = 12, sales_control_by_multiple = 1 WHERE product_reference = 'P001'");
        Sales.express(form, "P001", "2", null, null);
        assertEquals("Venta mínima: La cantidad [2.0] es menor a la venta mínima permitida [6.0] para este producto.", Sales.dialog());
        Sales.express(form, "P001", "10", null, null);
        assertTrue(Sales.dialog(), Sales.dialog().startsWith("Cantidad inválida: La cantidad [10.0] no es válida. Este producto debe venderse en múltiplos de [6.0]."));
        Sales.express(form, "P001", "18", null, null);
        assertEquals("Cantidad inválida: La cantidad [18.0] supera la venta máxima permitida [12.0] para este producto.", Sales.dialog());
        // A quantity of 12 now passes all three quantity rules, so only the 6% discount is
        // refused.
        Sales.express(form, "P001", "12", null, "6");
        assertTrue(Sales.dialog(), Sales.dialog().endsWith("Descuento mayor al descuento máximo permitido."));
        // None of the refused attempts left a temporary line behind.
        assertTrue(lines.getTemporary(Repository._DeviceSetting.getDeviceSettingCompanyCatalogCode()).isEmpty());

        // The same 12 units with a 5% discount are accepted, and the form reopens empty for the
        // next product.
        Sales.express(form, "P001", "12", null, "5");
        Sales.next(form, OrderAddProductExpressForm.class);
        List<DetailsOfTheOrderController> kept = lines.getTemporary(Repository._DeviceSetting.getDeviceSettingCompanyCatalogCode());
        assertEquals(1, kept.size());
        assertEquals(12, kept.get(0).getOrderItemQuantity(), 0);
        assertEquals(5, kept.get(0).getOrderItemManualDiscountPercent(), 0);
        assertEquals(1, kept.get(0).getOrderItemOfferID());   // "Por cada 10 refrescos, 1 gratis"
    }

    /** An order in process put on hold goes to the held-order tables; taking the customer again restores its lines. */
    @Test
    public void orderOnHoldIsTakenUpAgain() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.sql(dash, "UPDATE table_settings SET quick_order = 1");
        Activity form = Sales.newOrder(dash, "CL0002");
        OrderInProcessViewDemo inProcess = Sales.orderInProcess(form, "P002", "4");
        assertEquals("[CL0002] Supermercado El Buen Precio", Sales.text(inProcess, R.id.customer_name_text));
        // The menu item puts the order on hold, and the Yes answer confirms it before the app
        // returns to the customers list.
        shadowOf(inProcess).clickMenuItem(R.id.item_save_order_temp);
        Sales.answer(R.id.btnYes);
        CustomersList customers = Sales.next(inProcess, CustomersList.class);
        String catalog = Repository._DeviceSetting.getDeviceSettingCompanyCatalogCode();
        // After the hold, the held-order table has a header for the customer, and no order in
        // process remains, as the zero count shows.
        assertTrue(new OrdersHeaderTempModel(dash, Repository._DeviceSetting).exist("CL0002"));
        assertEquals(0, new OrdersHeaderModel(dash, Repository._DeviceSetting).existsOrderTemporary());

        ListView list = customers.findViewById(R.id.listViewCustomers);
        // Starting an order for the same customer finds the held order and asks whether to delete
        // it.
        Sales.contextItem(list, Sales.row(list, "CL0002"), R.id.item_add_order);
        assertEquals("Pedido en espera: Existe un pedido en espera para este cliente, ¿Desea eliminarlo?", Sales.dialog());
        Sales.answer(R.id.btnNo);   // take it up again
        Sales.next(customers, OrderAddProductExpressForm.class);
        // Taking the order up again moves its line back into the temporary lines with the same
        // product and quantity. The held header is gone afterwards.
        List<DetailsOfTheOrderController> lines = new DetailsOfTheOrdersModel(dash, Repository._DeviceSetting).getTemporary(catalog);
        assertEquals(1, lines.size());
        assertEquals("P002", lines.get(0).getOrderItemProductReference());
        assertEquals(4, lines.get(0).getOrderItemQuantity(), 0);
        assertFalse(new OrdersHeaderTempModel(dash, Repository._DeviceSetting).exist("CL0002"));
    }

    /** A cash order from the orders list, after an order of CL0003: none of CL0003's discounts; its customer's data asked on saving, kept with the order under an empty customer code and sent with it. */
    @Test
    public void cashOrderKeepsItsCustomerDataAndIsSent() throws Exception {
        DashboardActivity dash = Sales.ready();
        // A saved order for CL0003 comes first, so the cash order below is the second header and
        // must not pick up that customer's discounts.
        Sales.savedOrder(dash, "CL0003", "P005", "1");
        // With sync after a completed transaction turned on, saving the cash order also sends it,
        // which the status check further down relies on.
        Sales.sql(dash, "UPDATE table_settings SET quick_order = 1, sync_transaction_completed = 1");
        dash.findViewById(R.id.card_view_orders).performClick();
        OrdersList orders = Sales.next(dash, OrdersList.class);
        // The cash-order menu item opens the express form because quick order is on.
        shadowOf(orders).clickMenuItem(R.id.item_list_order_cash);
        OrderAddProductExpressForm form = Sales.next(orders, OrderAddProductExpressForm.class);
        Sales.express(form, "P005", "2", null, null);
        form = Sales.next(form, OrderAddProductExpressForm.class);
        // P005 was entered on the form just above, and this helper adds P004 and opens the order
        // in process. Together they give the 2 x P005 and 5 x P004 lines of the summary.
        OrderInProcessViewDemo inProcess = Sales.orderInProcess(form, "P004", "5");
        assertEquals("Contado", Sales.text(inProcess, R.id.customer_name_text));
        inProcess.findViewById(R.id.buttonOrderFinalize).performClick();
        OrderSummaryInProcessView summary = Sales.next(inProcess, OrderSummaryInProcessView.class);
        assertEquals("0.00", Sales.text(summary, R.id.textViewDiscountAmount));   // 2 x 145 (18%) + 5 x 60 (exento)
        assertEquals("52.20", Sales.text(summary, R.id.textViewTaxAmount));
        // Net = 290 + 300 + 52.20 (18% of 290) = 642.20, with no discount carried over from
        // CL0003.
        assertEquals("642.20", Sales.text(summary, R.id.textViewAmountNet));
        summary.findViewById(R.id.buttonOrderSave).performClick();
        // Saving a cash order asks for its customer's name and tax id before control returns to
        // the orders list.
        Sales.cashCustomer(summary, "Juan Pérez", "00112345678");
        Sales.next(summary, OrdersList.class);

        OrdersHeaderController order = new OrdersHeaderModel(dash, Repository._DeviceSetting).getAllOrdersHeader(null, false).get(1);   // after CL0003's
        assertEquals("", order.getOrderCustomerCode());
        CustomerCash customer = new CustomerCashModel(dash).get(order.getOrderID());
        // The cash customer is stored under the order's id, with the name upper-cased and the tax
        // id as typed.
        assertEquals("JUAN PÉREZ", customer.getCustomer_name());
        assertEquals("00112345678", customer.getCustomer_rnc());
        // The payloads recorded under "orders" are searched for this order's id. Comparing both
        // ids as strings avoids depending on the number type in the map. orElseThrow fails the
        // test if the order was never sent.
        Map<String, Object> sent = App.server().received("orders").stream().filter(o -> String.valueOf(o.get("order_id")).equals(String.valueOf(order.getOrderID()))).findFirst().orElseThrow();
        assertTrue(String.valueOf(sent.get("customer_cash")).contains("JUAN PÉREZ"));
        // Status 1 after sending is read from a fresh query, not from the header fetched before
        // the send.
        assertEquals(1, new OrdersHeaderModel(dash, Repository._DeviceSetting).getAllOrdersHeader(null, false).get(1).getOrderStatus());

        // The same on the products list's form (quick order off), after another order of CL0003.
        Sales.savedOrder(dash, "CL0003", "P005", "1");
        // With quick order off, the cash-order item opens ProductsList instead, so the same
        // discount rule is checked on the manual form.
        Sales.sql(dash, "UPDATE table_settings SET quick_order = 0");
        dash.findViewById(R.id.card_view_orders).performClick();
        orders = Sales.next(dash, OrdersList.class);
        shadowOf(orders).clickMenuItem(R.id.item_list_order_cash);
        ProductsList products = Sales.next(orders, ProductsList.class);
        ListView list = products.findViewById(R.id.listViewProducts);
        Sales.contextItem(list, Sales.row(list, "P005"), R.id.item_add_to_order);
        OrderAddProductManualForm manual = Sales.next(products, OrderAddProductManualForm.class);
        ((EditText) manual.findViewById(R.id.quantity_text)).setText("2");
        // The main looper is drained so that the form reacts to the typed quantity before the
        // discount field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.00", Sales.text(manual, R.id.discount_text));
    }

    /** The orders list: today's orders, all, one date, a range of dates; an order printed, viewed and repeated as a new order in process. */
    @Test
    public void ordersListFiltersViewsAndRepeats() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.savedOrder(dash, "CL0001", "P001", "3");
        // The second order is saved from a new dashboard activity instead of the first one.
        Sales.savedOrder(Robolectric.buildActivity(DashboardActivity.class).setup().get(), "CL0002", "P002", "2");
        // Moving CL0002's order to another day is what keeps it out of today's list, leaving only
        // CL0001's 300.90 (3 x 85 + 18%).
        Sales.sql(dash, "UPDATE table_orders_header SET order_date = '2026-03-10 10:00:00' WHERE customer_code = 'CL0002'");
        Sales.sql(dash, "UPDATE table_users SET user_printer = 4");
        // A new dashboard is built so that the orders list below is opened after the date and
        // printer changes.
        dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dash.findViewById(R.id.card_view_orders).performClick();
        OrdersList orders = Sales.next(dash, OrdersList.class);
        ListView list = orders.findViewById(R.id.listViewOrders);
        assertEquals("1", Sales.text(orders, R.id.textViewOrdersQty));
        assertEquals("RD$300.90", Sales.text(orders, R.id.textViewOrdersAmount));
        shadowOf(orders).clickMenuItem(R.id.show_all_orders);
        assertEquals("2", Sales.text(orders, R.id.textViewOrdersQty));
        assertEquals("RD$784.11", Sales.text(orders, R.id.textViewOrdersAmount));   // + 2 x 210 less 2.5% (CL0002's discount on drinks) + 18%
        shadowOf(orders).clickMenuItem(R.id.show_orders_by_date);
        // One picked date filters the list to that day, and only CL0002's order matches.
        Sales.pickDate(2026, 3, 10);
        assertEquals(1, list.getAdapter().getCount());
        Sales.row(list, "CL0002");
        // The range filter takes two picks, the start date and then the end date. Only CL0002's
        // order falls inside, with 483.21 = 409.50 + 18%.
        shadowOf(orders).clickMenuItem(R.id.show_from_date_to_date);
        Sales.pickDate(2026, 3, 1);
        Sales.pickDate(2026, 3, 31);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("RD$483.21", Sales.text(orders, R.id.textViewOrdersAmount));

        shadowOf(orders).clickMenuItem(R.id.show_all_orders);
        // The captured print output is emptied first, so the checks below see only this receipt.
        com.caysn.autoreplyprint.PrintLog.printed.setLength(0);
        Sales.contextItem(list, Sales.row(list, "CL0001"), R.id.item_view_print);   // on the user's P80 printer
        Sales.answer(R.id.btnYes);
        // Printing finishes asynchronously, so the test waits until the receipt's closing
        // signature line shows up before checking its customer and total lines.
        assertTrue(App.waitUntil(() -> com.caysn.autoreplyprint.PrintLog.printed.toString().contains("Firma Vendedor")));
        assertTrue(com.caysn.autoreplyprint.PrintLog.printed.toString().contains("CLIENTE: CL0001 - Colmado La Esperanza"));
        assertTrue(com.caysn.autoreplyprint.PrintLog.printed.toString().contains("TOTAL       300.90"));

        Sales.contextItem(list, Sales.row(list, "CL0001"), R.id.item_order_view);
        OrderView view = Sales.next(orders, OrderView.class);
        assertEquals("CL0001 - Colmado La Esperanza", Sales.text(view, R.id.textViewCustomerName));
        assertEquals("RD$ 300.90", Sales.text(view, R.id.textViewOrderAmount));
        // Repeating the viewed order after confirming turns it into a new order in process: one
        // temporary line of 3 units, with a temporary header for the same customer.
        shadowOf(view).clickMenuItem(R.id.item_add_order);
        Sales.answer(R.id.btnYes);
        Sales.next(view, OrderAddProductExpressForm.class);
        List<DetailsOfTheOrderController> lines = new DetailsOfTheOrdersModel(dash, Repository._DeviceSetting).getTemporary(Repository._DeviceSetting.getDeviceSettingCompanyCatalogCode());
        assertEquals(1, lines.size());
        assertEquals(3, lines.get(0).getOrderItemQuantity(), 0);
        assertEquals("CL0001", new OrdersHeaderModel(dash, Repository._DeviceSetting).getOrderHeaderTemporary().getOrderCustomerCode());
    }

    /** A saved order edited (back in process, saved over itself) and deleted; a synchronized order is neither, nor deleted when the settings forbid it. */
    @Test
    public void savedOrderIsEditedAndDeleted() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.savedOrder(dash, "CL0001", "P001", "3");
        Sales.savedOrder(Robolectric.buildActivity(DashboardActivity.class).setup().get(), "CL0002", "P002", "2");
        OrdersHeaderModel headers = new OrdersHeaderModel(dash, Repository._DeviceSetting);
        // The order id of CL0001's order is kept so the edit below can be checked against the same
        // number.
        int first = headers.getAllOrdersHeader(" AND h.customer_code = 'CL0001'", false).get(0).getOrderID();
        dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dash.findViewById(R.id.card_view_orders).performClick();
        OrdersList orders = Sales.next(dash, OrdersList.class);
        ListView list = orders.findViewById(R.id.listViewOrders);

        // Modifying the order after confirming reloads it into the order in process, showing its
        // saved 300.90.
        Sales.contextItem(list, Sales.row(list, "CL0001"), R.id.item_order_modify);
        Sales.answer(R.id.btnYes);
        OrderInProcessViewDemo inProcess = Sales.next(orders, OrderInProcessViewDemo.class);
        assertEquals("RD$300.90", Sales.text(inProcess, R.id.textViewOrderAmount));
        assertEquals(first, headers.getOrderHeader(first).getOrderModifying());   // marked with its own number
        inProcess.findViewById(R.id.buttonAddToOrder).performClick();
        Activity form = Sales.next(inProcess, OrderAddProductExpressForm.class);
        // P001 is entered again with 5 units. The amount asserted below is 5 x 85, not 8 x 85, so
        // the new quantity replaces the line's 3.
        inProcess = Sales.orderInProcess(form, "P001", "5");
        inProcess.findViewById(R.id.buttonOrderFinalize).performClick();
        OrderSummaryInProcessView summary = Sales.next(inProcess, OrderSummaryInProcessView.class);
        summary.findViewById(R.id.buttonOrderSave).performClick();
        Sales.next(summary, CustomerDashActivity.class);
        // Still two headers: the edited order was saved over itself instead of being added as a
        // third.
        assertEquals(2, headers.getAllOrdersHeader(null, false).size());
        assertEquals(501.50, headers.getAllOrdersHeader(" AND h.order_id = " + first, false).get(0).getOrderAmount(), 0.001);   // 5 x 85 + 18%, same order number
        // The modifying mark is cleared back to 0 once the edit is saved.
        assertEquals(0, headers.getOrderHeader(first).getOrderModifying());

        dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dash.findViewById(R.id.card_view_orders).performClick();
        orders = Sales.next(dash, OrdersList.class);
        ListView list2 = orders.findViewById(R.id.listViewOrders);
        Sales.contextItem(list2, Sales.row(list2, "CL0001"), R.id.item_order_delete);
        Sales.answer(R.id.btnYes);
        Sales.next(orders, OrdersList.class);
        assertEquals(1, headers.getAllOrdersHeader(null, false).size());
        // Deleting removes the header together with its lines.
        assertTrue(new DetailsOfTheOrdersModel(dash, Repository._DeviceSetting).get(first, Repository._DeviceSetting.getDeviceSettingCompanyCatalogCode()).isEmpty());

        // Marking every remaining order as synchronized makes the delete and modify items below
        // refuse the order.
        Sales.sql(dash, "UPDATE table_orders_header SET status = 1");
        dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dash.findViewById(R.id.card_view_orders).performClick();
        orders = Sales.next(dash, OrdersList.class);
        ListView list3 = orders.findViewById(R.id.listViewOrders);
        // Only one order is left, so position 0 is the synchronized order.
        Sales.contextItem(list3, 0, R.id.item_order_delete);
        assertEquals("Pedido sincronizado: Este pedido ya ha sido sincronizado, no se puede eliminar.", Sales.dialog());
        Sales.contextItem(list3, 0, R.id.item_order_modify);
        Sales.answer(R.id.btnYes);
        assertTrue(Sales.dialog(), Sales.dialog().endsWith("El pedido no puede ser modificado, porque ha sido sincronizado previamente."));
        // With deletion of orders forbidden in the settings, delete is refused with the settings'
        // message, and the header count stays at one.
        Sales.sql(dash, "UPDATE table_settings SET not_allow_delete_orders = 1");
        dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dash.findViewById(R.id.card_view_orders).performClick();
        orders = Sales.next(dash, OrdersList.class);
        Sales.contextItem(orders.findViewById(R.id.listViewOrders), 0, R.id.item_order_delete);
        assertEquals("No permitido: No está permitido eliminar pedidos.", Sales.dialog());
        assertEquals(1, headers.getAllOrdersHeader(null, false).size());
    }

    /** The summary's rules (minimum amount, credit limit, pending invoices) refuse with the app's messages; then the order is split by warehouse. */
    @Test
    public void summaryRulesAndSplitByWarehouse() throws Exception {
        DashboardActivity dash = Sales.ready();
        // Splitting by warehouse, a general minimum order amount of 1000 and a cap at the credit
        // limit are all switched on for the checks that follow.
        Sales.sql(dash, "UPDATE table_settings SET quick_order = 1, split_order_by_warehouse = 1, control_minimum_amount_order = 1, minimum_amount_order_general = 1, minimum_amount_order = 1000, max_amount_by_credit_limited = 1");
        Activity form = Sales.newOrder(dash, "CL0001");
        Sales.express(form, "P001", "3", null, null);
        form = Sales.next(form, OrderAddProductExpressForm.class);
        EditText reference = form.findViewById(R.id.EditTextProductReference);
        // The reference is confirmed with Next, so the form can then offer the product's
        // warehouses in the spinner.
        reference.setText("P003");
        reference.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        Spinner warehouses = form.findViewById(R.id.spinnerWarehouse);
        // Warehouse A02 is chosen for P003, so after the split P003 lands in a different order
        // from P001.
        for (int i = 0; i < warehouses.getCount(); i++)
            if (((ProductWarehousesController) warehouses.getItemAtPosition(i)).getWarehouseCode().equals("A02")) warehouses.setSelection(i);
        // The looper is drained so the warehouse pick takes effect before the units are typed.
        // Done then saves the line.
        shadowOf(Looper.getMainLooper()).idle();
        EditText units = form.findViewById(R.id.EditTextProductUniteQty);
        units.setText("2");
        units.onEditorAction(EditorInfo.IME_ACTION_DONE);
        form = Sales.next(form, OrderAddProductExpressForm.class);

        OrderSummaryInProcessView summary = summary(form);
        summary.findViewById(R.id.buttonOrderSave).performClick();
        // Total 920.90 = 300.90 (P001) + 620 (2 x 310, exempt), under the 1,000.00 minimum.
        assertEquals("Monto mínimo configurado: El monto del pedido (920.90) no cumple con el monto mínimo configurado (1,000.00).", Sales.dialog());

        Sales.sql(dash, "UPDATE table_settings SET minimum_amount_order = 900");
        Sales.sql(dash, "UPDATE table_customers SET customer_credit_limited = 900 WHERE customer_code = 'CL0001'");
        // Each retry goes back to the express form and reopens the summary, so the new settings
        // are read again.
        summary = summary(back(summary));
        summary.findViewById(R.id.buttonOrderSave).performClick();
        // A credit limit of 900 under the 920.90 total first brings up a warning, and after Yes
        // the maximum-amount rule refuses the order outright.
        assertTrue(Sales.dialog().startsWith("Crédito disponible: El monto [RD$920.90] es mayor al crédito disponible"));
        Sales.answer(R.id.btnYes);
        assertEquals("Monto máximo excedido: No está permitido realizar pedidos con monto mayor al límite de crédito del cliente [900.0].", Sales.dialog());

        // Credit is raised out of the way, and a pending-invoice limit of 2 is reached, so this
        // save is refused too.
        Sales.sql(dash, "UPDATE table_customers SET customer_credit_limited = 50000, pending_invoices_limit = 2 WHERE customer_code = 'CL0001'");
        summary = summary(back(summary));
        summary.findViewById(R.id.buttonOrderSave).performClick();
        assertEquals("Límite de facturas pendientes: Ha alcanzado el límite de facturas pendientes del cliente [2.00].", Sales.dialog());
        // None of the refused saves stored a header.
        assertEquals(0, new OrdersHeaderModel(dash, Repository._DeviceSetting).getAllOrdersHeader(null, false).size());

        // A limit of 3 lets the save through. The order is then split into two orders, one per
        // warehouse, each with one line.
        Sales.sql(dash, "UPDATE table_customers SET pending_invoices_limit = 3 WHERE customer_code = 'CL0001'");
        summary = summary(back(summary));
        summary.findViewById(R.id.buttonOrderSave).performClick();
        Sales.next(summary, OrdersList.class);
        List<OrdersHeaderController> orders = new OrdersHeaderModel(dash, Repository._DeviceSetting).getAllOrdersHeader(null, false);
        assertEquals(2, orders.size());
        DetailsOfTheOrdersModel details = new DetailsOfTheOrdersModel(dash, Repository._DeviceSetting);
        for (OrdersHeaderController order : orders) {
            List<DetailsOfTheOrderController> lines = details.get(order.getOrderID(), Repository._DeviceSetting.getDeviceSettingCompanyCatalogCode());
            assertEquals(1, lines.size());
            // P001's order keeps 300.90 with its tax, and P003's order is the exempt 2 x 310 =
            // 620.
            assertEquals(lines.get(0).getOrderItemProductReference().equals("P001") ? 300.90 : 620.0, order.getOrderAmount(), 0.001);
        }
    }

    /**
     * Goes from a form to the summary through the order in process. Finalizing may show the
     * available-credit warning first, and that is answered with Yes so the summary still opens.
     */
    private static OrderSummaryInProcessView summary(Activity form) throws Exception {
        shadowOf(form).clickMenuItem(R.id.item_order_process);
        OrderInProcessViewDemo inProcess = Sales.next(form, OrderInProcessViewDemo.class);
        inProcess.findViewById(R.id.buttonOrderFinalize).performClick();
        // Sales.dialog() is only matched by prefix, so any other dialog is left open.
        if (Sales.dialog().startsWith("Crédito disponible")) Sales.answer(R.id.btnYes);
        return Sales.next(inProcess, OrderSummaryInProcessView.class);
    }

    /**
     * Going back from the summary is expected to land on the express form again, which
     * summary(...) then accepts as its starting form.
     */
    private static Activity back(OrderSummaryInProcessView summary) throws Exception {
        summary.getOnBackPressedDispatcher().onBackPressed();
        return Sales.next(summary, OrderAddProductExpressForm.class);
    }

    /**
     * Clearing the keypad and pressing plus one gives 1, because the cleared field is taken as 0
     * before the increment.
     */
    @Test
    public void discountKeypadCountsAClearedFieldAsZero() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.sql(dash, "UPDATE table_settings SET quick_order = 1");
        Activity form = Sales.newOrder(dash, "CL0001");
        Sales.express(form, "P001", "3", null, null);
        OrderSummaryInProcessView summary = summary(Sales.next(form, OrderAddProductExpressForm.class));
        summary.findViewById(R.id.editTextDiscountPercent).performClick();
        android.app.AlertDialog keypad = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        keypad.findViewById(R.id.buttonClearAll).performClick();
        keypad.findViewById(R.id.buttonPlusOne).performClick();
        keypad.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0", Sales.text(summary, R.id.editTextDiscountPercent));
        // 1% of 3 x 85 = 255 gives 2.55.
        assertEquals("2.55", Sales.text(summary, R.id.textViewDiscountAmount));   // 1% of 3 x 85
    }

    /**
     * Minus on a line of one unit asks a question. Answering No keeps the line at 1, so plus then
     * gives 2.
     */
    @Test
    public void minusOnALineOfOneAnsweredNoLeavesItsQuantityForThePlus() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.sql(dash, "UPDATE table_settings SET quick_order = 1, add_products_from_list = 1");
        Activity form = Sales.newOrder(dash, "CL0001");
        OrderInProcessViewDemo inProcess = Sales.orderInProcess(form, "P001", "1");
        androidx.recyclerview.widget.RecyclerView lines = inProcess.findViewById(R.id.OrderProductsList);
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = lines.getAdapter();
        // The recycler row is created and bound by hand for position 0, so its buttons are live
        // without a layout pass.
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = adapter.createViewHolder(lines, 0);
        adapter.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.subtractQtyBtn).performClick();
        Sales.answer(R.id.btnNo);
        row.itemView.findViewById(R.id.addQtyBtn).performClick();
        List<DetailsOfTheOrderController> kept = new DetailsOfTheOrdersModel(dash, Repository._DeviceSetting).getTemporary(Repository._DeviceSetting.getDeviceSettingCompanyCatalogCode());
        // Two units prove that No left the quantity at 1 and did not remove or zero the line.
        assertEquals(2, kept.get(0).getOrderItemQuantity(), 0);
    }

    /** A saved order keeps the taxable base of its taxed lines. */
    @Test
    public void savedOrderKeepsItsTaxedAmount() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.savedOrder(dash, "CL0001", "P001", "3");
        OrdersHeaderController order = new OrdersHeaderModel(dash, Repository._DeviceSetting).getAllOrdersHeader(null, false).get(0);
        // The taxed amount is stored before tax, so it is 255 and not the 300.90 total.
        assertEquals(255.0, order.getOrderTaxedAmount(), 0.001);   // 3 x 85, the taxed line before its tax
    }

    /** The same when the order is split by warehouse, its prices without the tax. */
    @Test
    public void orderSplitByWarehouseKeepsItsTaxedAmount() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.sql(dash, "UPDATE table_settings SET split_order_by_warehouse = 1");
        Sales.savedOrder(dash, "CL0001", "P001", "3");
        OrdersHeaderController order = new OrdersHeaderModel(dash, Repository._DeviceSetting).getAllOrdersHeader(null, false).get(0);
        // Splitting by warehouse must still store 255 for the same 3 x P001.
        assertEquals(255.0, order.getOrderTaxedAmount(), 0.001);
    }

    /** A line whose product is no longer offered after a catalog sync (no stock left, products without stock hidden): the summary still opens with the order's totals. */
    @Test
    public void summaryOpensWhenALineProductIsNoLongerOffered() throws Exception {
        OrderInProcessViewDemo inProcess = inProcessWithAProductNoLongerOffered();
        inProcess.findViewById(R.id.buttonOrderFinalize).performClick();
        OrderSummaryInProcessView summary = Sales.next(inProcess, OrderSummaryInProcessView.class);
        assertEquals("255.00", Sales.text(summary, R.id.textViewGrossAmount));   // 3 x 85
    }

    /** A line saved at a price of its own, its product entered again on the express form with price selection on: the line keeps its price. */
    @Test
    public void reopenedLineKeepsItsOwnPrice() throws Exception {
        // The property is cleared in finally so that other tests keep the default spinner
        // behaviour even if this one fails.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");   // a spinner reports its pick on layout, as on a device
        try {
            DashboardActivity dash = Sales.ready();
            Sales.sql(dash, "UPDATE table_settings SET quick_order = 1, allow_price_changes_in_orders = 1, enable_price_selection = 1");
            Sales.sql(dash, "UPDATE table_users SET allow_price_changes = 1");
            Activity form = Sales.newOrder(dash, "CL0002");
            // P002 is first saved at a typed price of 230. Entering it again with 3 units must
            // update that same line without resetting its price.
            Sales.express(form, "P002", "2", "230", null);
            form = Sales.next(form, OrderAddProductExpressForm.class);
            Sales.express(form, "P002", "3", null, null);
            List<DetailsOfTheOrderController> lines = new DetailsOfTheOrdersModel(dash, Repository._DeviceSetting).getTemporary(Repository._DeviceSetting.getDeviceSettingCompanyCatalogCode());
            // One line with 3 units shows the second entry changed the existing line instead of
            // adding another.
            assertEquals(1, lines.size());
            assertEquals(3, lines.get(0).getOrderItemQuantity(), 0);
            assertEquals(230, lines.get(0).getOrderItemListPrice(), 0);   // not the unit's 225 of the price list
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** On a fresh express form, a box quantity of a lone point is taken as none on Next; a reference entered with Done after another product's units is saved at its own price. */
    @Test
    public void expressFormTakesAnUnfinishedBoxAndAReferenceSavedWithDone() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.sql(dash, "UPDATE table_settings SET quick_order = 1");
        Activity form = Sales.newOrder(dash, "CL0001");
        EditText box = form.findViewById(R.id.EditTextProductBoxQty);
        // A box quantity of just a point, confirmed with Next, must not stop the form. It counts
        // as no boxes.
        box.setText(".");
        box.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        EditText reference = form.findViewById(R.id.EditTextProductReference);
        reference.setText("P005");
        reference.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.EditTextProductUniteQty)).setText("3");
        reference.setText("P004");
        reference.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Sales.next(form, OrderAddProductExpressForm.class);
        List<DetailsOfTheOrderController> lines = new DetailsOfTheOrdersModel(dash, Repository._DeviceSetting).getTemporary(Repository._DeviceSetting.getDeviceSettingCompanyCatalogCode());
        assertEquals(1, lines.size());
        assertEquals("P004", lines.get(0).getOrderItemProductReference());
        assertEquals(60, lines.get(0).getOrderItemListPrice(), 0);   // not P005's 145
        // The line is saved at P004's own price of 60, with 3 x 60 = 180 and no tax because the
        // product is exempt.
        assertEquals(180, lines.get(0).getOrderItemAmount(), 0.001);   // 3 x 60, exempt
    }

    /** A line whose product is no longer offered still opens for editing from the order in process. */
    @Test
    public void lineOfAProductNoLongerOfferedOpensForEditing() throws Exception {
        OrderInProcessViewDemo inProcess = inProcessWithAProductNoLongerOffered();
        // The edit item is fed to the context-item handler directly with a fake menu item, since
        // no row long press is simulated.
        inProcess.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.item_order_product_edit).setTitle("Modificar"));   // the line's context item
        OrderAddProductManualForm manual = Sales.next(inProcess, OrderAddProductManualForm.class);
        // The manual form still opens for the line, with an empty description because the product
        // is no longer in the offered catalog.
        assertEquals("", Sales.text(manual, R.id.textViewProductDescription));
    }

    /** An order of 3 x P001 in process after P001 is no longer offered (no stock left, products without stock hidden). */
    private static OrderInProcessViewDemo inProcessWithAProductNoLongerOffered() throws Exception {
        // Hiding products without stock is turned on first, so that zeroing P001's stock after its
        // line is saved takes the product out of what the app offers.
        DashboardActivity dash = Sales.ready();
        Sales.sql(dash, "UPDATE table_settings SET quick_order = 1, show_product_without_existence = 0");
        Activity form = Sales.newOrder(dash, "CL0001");
        Sales.express(form, "P001", "3", null, null);
        form = Sales.next(form, OrderAddProductExpressForm.class);
        // Stock is cleared only after the line is stored, so the order in process holds a line
        // whose product is no longer offered.
        Sales.sql(dash, "UPDATE table_products SET product_in_stock = 0 WHERE product_reference = 'P001'");
        shadowOf(form).clickMenuItem(R.id.item_order_process);
        OrderInProcessViewDemo inProcess = Sales.next(form, OrderInProcessViewDemo.class);
        return inProcess;
    }
}
