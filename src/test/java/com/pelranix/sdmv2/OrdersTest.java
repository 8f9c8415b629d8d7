package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.views.forms.OrderAddProductManualForm;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.pelranix.sdmv2.views.views.OrderInProcessViewDemo;
import com.pelranix.sdmv2.views.views.OrderSummaryInProcessView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /** A customer's order: a line from the manual form, one from the list's +/-, the order in process, the summary with 5% discount, saved. */
    @Test
    public void newOrderForCustomerIsSavedWithItsTotals() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.sql(dash, "UPDATE table_settings SET add_products_from_list = 1");
        ProductsList products = (ProductsList) Sales.newOrder(dash, "CL0001");
        ListView list = products.findViewById(R.id.listViewProducts);
        Sales.contextItem(list, Sales.row(list, "P003"), R.id.item_add_to_order);
        OrderAddProductManualForm form = Sales.next(products, OrderAddProductManualForm.class);
        ((EditText) form.findViewById(R.id.quantity_text)).setText("2");
        form.findViewById(R.id.addToCartBtn).performClick();

        products = Sales.next(form, ProductsList.class);
        ListView list2 = products.findViewById(R.id.listViewProducts);
        View row = list2.getAdapter().getView(Sales.row(list2, "P001"), null, list2);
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
        summary.findViewById(R.id.editTextDiscountPercent).performClick();
        Sales.keypad("5");
        // 5% only on the taxed line (exempt lines take no discount here): 255 x 5% = 12.75
        assertEquals("875.00", Sales.text(summary, R.id.textViewGrossAmount));
        assertEquals("12.75", Sales.text(summary, R.id.textViewDiscountAmount));
        assertEquals("45.90", Sales.text(summary, R.id.textViewTaxAmount));
        assertEquals("908.15", Sales.text(summary, R.id.textViewAmountNet));
        summary.findViewById(R.id.buttonOrderSave).performClick();
        Sales.next(summary, CustomerDashActivity.class);

        List<OrdersHeaderController> saved = new OrdersHeaderModel(dash, Repository._DeviceSetting).getAllOrdersHeader(null, false);
        assertEquals(1, saved.size());
        OrdersHeaderController order = saved.get(0);
        assertEquals("CL0001", order.getOrderCustomerCode());
        assertEquals(12.75, order.getOrderDiscountAmount(), 0.001);
        assertEquals(908.15, order.getOrderAmount(), 0.001);
        List<DetailsOfTheOrderController> lines = new DetailsOfTheOrdersModel(dash, Repository._DeviceSetting).get(order.getOrderID(), Repository._DeviceSetting.getDeviceSettingCompanyCatalogCode());
        assertEquals(2, lines.size());
    }
}
