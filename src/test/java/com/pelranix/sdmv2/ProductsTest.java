/*
 * Exercises the product catalogue after App.loginAndReceive(): paging with a load-more footer,
 * search by text and by code, the advanced brand filter, the offers filter, and sharing as HTML
 * captured by the App.SharedPage shadow. It also covers the context-menu actions that send a
 * product to the order, quotation or invoice in process, and those that show its information,
 * purchase history or offer. The static helpers read product references out of the list adapter
 * and poll until the expected ones appear, so the tests wait for the list to change instead of
 * reading it once.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelranix.sdmv2.adapter.ProductAdapter;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.views.lists.ProductsList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Installing App.SharedPage as a shadow is what lets the share step read the generated html
 * afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = App.SharedPage.class)
public class ProductsTest {

    static List<String> names(ListView list) throws InterruptedException {
        // The adapter is null until the list is first filled, so the helper waits for it before
        // reading.
        App.waitUntil(() -> list.getAdapter() != null);
        List<String> names = new ArrayList<>();
        // The load-more footer wraps the ProductAdapter in a HeaderViewListAdapter, so it is
        // unwrapped first; each product is then cast to ProductsController to take its reference.
        for (Object p : ((ProductAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getProducts())
            names.add(((ProductsController) p).getProductReference());
        return names;
    }

    /** Waits for the list to show these product references, in this order. */
    static void assertShown(ListView list, String... references) throws InterruptedException {
        // Inside the condition an InterruptedException counts as not yet shown; the final
        // assertEquals reports the actual list when waiting ends without a match.
        App.waitUntil(() -> { try { return names(list).equals(List.of(references)); } catch (InterruptedException e) { return false; } });
        assertEquals(List.of(references), names(list));
    }

    static void assertForm(Class<?> form, String product) throws InterruptedException {
        // Takes the intent App.started() returns and checks both the form class it targets and its
        // product_reference extra.
        Intent intent = App.started();
        assertEquals(form.getName(), intent.getComponent().getClassName());
        assertEquals(product, intent.getStringExtra("product_reference"));
    }

    @Test
    public void catalogueIsBrowsedSearchedFilteredPagedAndShared() throws Exception {
        DashboardActivity dash = App.loginAndReceive();
        dash.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) dash.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_products));
        Intent intent = shadowOf(dash).getNextStartedActivity();
        while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(ProductsList.class.getName())) intent = shadowOf(dash).getNextStartedActivity();
        ActivityController<ProductsList> controller = Robolectric.buildActivity(ProductsList.class, intent).create();
        // Only create() has run, so limit becomes 2 before start and resume load the first page,
        // which therefore holds P001 and P002.
        ReflectionHelpers.setField(controller.get(), "limit", 2);
        ProductsList list = controller.start().resume().visible().get();
        ListView products = list.findViewById(R.id.listViewProducts);

        assertShown(products, "P001", "P002");
        // Two rows precede the footer, so position 2 is the footer itself.
        products.getAdapter().getView(2, null, products).performClick();   // "load more" footer
        assertShown(products, "P001", "P002", "P003", "P004", "P005");
        App.customerOption(dash, "CL0001", "Cotización");   // with a quotation in process, "load more" keeps to the brands CL0001 buys
        ActivityController<ProductsList> quoting = Robolectric.buildActivity(ProductsList.class, App.started()).create();
        ReflectionHelpers.setField(quoting.get(), "limit", 2);
        ListView quoted = quoting.start().resume().visible().get().findViewById(R.id.listViewProducts);
        assertShown(quoted, "P001", "P003");
        // The quoting list also uses a limit of 2, so its footer again sits at position 2.
        quoted.getAdapter().getView(2, null, quoted).performClick();
        assertShown(quoted, "P001", "P003", "P004");
        // The first list's limit is raised to 100 so the searches and filters below are not cut to
        // one page.
        ReflectionHelpers.setField(list, "limit", 100);

        SearchView search = list.findViewById(R.id.searchView1);
        // Passing true submits the query at once; the empty query below clears the field without
        // submitting.
        search.setQuery("arroz", true);
        assertShown(products, "P003");
        search.setQuery("7460000000004", true);
        assertShown(products, "P004");
        search.setQuery("", false);

        System.setProperty("robolectric.useRealSpinnerSelection", "true");   // spinners report a selection after layout, as on a device
        try {
            shadowOf(list).clickMenuItem(R.id.item_advanced_search);
            AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
            Spinner brands = filter.findViewById(R.id.spinnerProductBrands);
            // Every brand whose label contains Sabor Criollo is selected in turn, so if several
            // matched, the last would win.
            for (int i = 0; i < brands.getCount(); i++) if (brands.getItemAtPosition(i).toString().contains("Sabor Criollo")) brands.setSelection(i);
            // Idling the main looper lets the spinner report its selection before OK is pressed.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertShown(products, "P001", "P003", "P004");
        } finally {
            // The property is cleared in finally, so later tests keep the default spinner
            // behaviour even if an assert fails.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        assertEquals("marcas", ((TextView) list.findViewById(R.id.filterCardText)).getText().toString());
        shadowOf(list).clickMenuItem(R.id.item_offer);
        assertShown(products, "P001", "P003");   // the received deals mark P003 as an offer too

        shadowOf(list).clickMenuItem(R.id.item_share);
        App.yes();
        assertTrue(App.SharedPage.html.contains("Lista de Productos"));
        assertTrue(App.SharedPage.html.contains(">Arroz selecto 10 lb<"));
        // Productos: 2 matches the two offer products listed when sharing, so the shared page
        // follows the filter in force.
        assertTrue(App.SharedPage.html.contains("Productos: 2"));
    }

    @Test
    public void productGoesToTheOrderQuotationOrInvoiceInProcess() throws Exception {
        DashboardActivity dash = App.loginAndReceive();
        ProductsList list = App.fromDrawer(dash, R.id.nav_products, ProductsList.class);
        App.contextItem(list.findViewById(R.id.listViewProducts), 0, R.id.item_add_to_order);
        // With nothing in process, adding to the order only shows this toast.
        assertEquals("No hay pedido en proceso", ShadowToast.getTextOfLatestToast());

        App.customerOption(dash, "CL0001", "Pedido");
        list = App.open(ProductsList.class);
        ListView products = list.findViewById(R.id.listViewProducts);
        assertShown(products, "P001", "P003", "P004");   // the brands CL0001 buys
        // Row 1 of the filtered list is P003, so the order form must receive P003.
        App.contextItem(products, 1, R.id.item_add_to_order);
        assertForm(com.pelranix.sdmv2.views.forms.OrderAddProductManualForm.class, "P003");

        App.customerOption(dash, "CL0002", "Cotización");
        list = App.open(ProductsList.class);
        products = list.findViewById(R.id.listViewProducts);
        assertShown(products, "P001", "P003", "P004");   // still the brands of the order's customer
        // Row 2 is P004, which must reach the quotation form.
        App.contextItem(products, 2, R.id.item_add_to_quotation);
        assertForm(com.pelranix.sdmv2.views.forms.QuotationAddProductManualForm.class, "P004");

        App.customerOption(dash, "CL0003", "Factura ranchera");
        list = App.open(ProductsList.class);
        products = list.findViewById(R.id.listViewProducts);
        assertShown(products, "P001", "P003", "P004");
        // Row 0 is P001, which must reach the invoice form.
        App.contextItem(products, 0, R.id.item_add_to_invoice);
        assertForm(com.pelranix.sdmv2.views.forms.InvoiceAddProductManualForm.class, "P001");
    }

    @Test
    public void productInformationShowsThePictureReceived() throws Exception {
        DashboardActivity dash = App.loginAndReceive();
        ProductsList list = App.fromDrawer(dash, R.id.nav_products, ProductsList.class);
        App.contextItem(list.findViewById(R.id.listViewProducts), 1, R.id.item_view_info);
        // The information dialog is waited for until its image view exists, the sign that the
        // picture has been attached.
        App.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().findViewById(R.id.imageViewProduct) != null);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Agua purificada 500 ml (paquete 24)", ((TextView) info.findViewById(R.id.productName)).getText().toString());
        assertEquals("Brisa del Mar", ((TextView) info.findViewById(R.id.productBrand)).getText().toString());
        assertEquals("210.00", ((TextView) info.findViewById(R.id.productPrice)).getText().toString());
        com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView picture = info.findViewById(R.id.imageViewProduct);
        assertEquals(4, picture.getSWidth());   // the 4x3 picture sent as the product's image
        assertEquals(3, picture.getSHeight());
    }

    @Test
    public void purchaseHistoryOfTheOrderCustomer() throws Exception {
        DashboardActivity dash = App.loginAndReceive();
        com.pelranix.sdmv2.controllers.DeviceSettingsController d = com.pelranix.sdmv2.repositories.Repository._DeviceSetting;
        com.pelranix.sdmv2.controllers.OrdersHeaderController past = new com.pelranix.sdmv2.controllers.OrdersHeaderController();   // an order of March, already finished
        past.setOrderCompanyID("01");
        past.setOrderCostCenterCode("CC01");
        past.setOrderCustomerCode("CL0001");
        past.setOrderSellerCode("V001");
        past.setOrderDate("2026-03-10 09:00:00");
        past.setOrderDateFinish("2026-03-10 09:30:00");
        // createNewOrder returns the new id, which is narrowed to int because the order line and
        // the history screen use it as an int.
        int orderId = (int) new com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel(dash, d).createNewOrder(past);
        com.pelranix.sdmv2.controllers.DetailsOfTheOrderController line = new com.pelranix.sdmv2.controllers.DetailsOfTheOrderController();
        line.setOrderItemCompanyID("01");
        line.setOrderItemCostCenterCode("CC01");
        line.setOrderItemID(orderId);
        line.setOrderItemProductReference("P003");
        line.setOrderItemWarehouseCode("A01");
        // One line of 12 units of P003 is the only purchase recorded, so the history below expects
        // a single March entry and totals of 12.0.
        line.setOrderItemQuantity(12);
        line.setOrderItemDate("2026-03-10 09:10:00");
        com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel lines = new com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel(dash, d);
        lines.add(line);
        // The line is added, saved into the final table for this order, and then removed from the
        // model.
        lines.saveOrderItemInFinalTable(orderId, "01");
        lines.remove(line, d);

        App.customerOption(dash, "CL0001", "Pedido");
        ProductsList list = App.open(ProductsList.class);
        ListView products = list.findViewById(R.id.listViewProducts);
        assertShown(products, "P001", "P003", "P004");
        App.contextItem(products, 1, R.id.item_view_historic);
        com.pelranix.sdmv2.updates.historic.ProductHistoricActivity historic = App.open(com.pelranix.sdmv2.updates.historic.ProductHistoricActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("CL0001 - Colmado La Esperanza", ((TextView) historic.findViewById(R.id.TextViewCustomerName)).getText().toString());
        // The year 2026 follows from the order date set above.
        assertEquals("2026", ((Spinner) historic.findViewById(R.id.spinnerYears)).getSelectedItem().toString());
        android.widget.ExpandableListView months = historic.findViewById(R.id.expandableListView);
        // Group indexes run 0 to 11, one per month, so March is group 2.
        assertEquals(12, months.getExpandableListAdapter().getGroupCount());
        assertEquals(1, months.getExpandableListAdapter().getChildrenCount(2));   // March
        assertEquals(0, months.getExpandableListAdapter().getChildrenCount(3));
        assertEquals("12.0", ((TextView) historic.findViewById(R.id.total)).getText().toString());
        assertEquals(String.valueOf(orderId), ((TextView) historic.findViewById(R.id.orderNumber)).getText().toString());
        assertEquals("12.0", ((TextView) historic.findViewById(R.id.quantity)).getText().toString());

        // Saving from the history opens the order form for the product whose history is shown.
        shadowOf(historic).clickMenuItem(R.id.item_save);
        Intent form = App.started();
        assertEquals(com.pelranix.sdmv2.views.forms.OrderAddProductManualForm.class.getName(), form.getComponent().getClassName());
        assertEquals("P003", form.getStringExtra("product_reference"));
    }

    @Test
    public void offersOfAProduct() throws Exception {
        DashboardActivity dash = App.loginAndReceive();
        ProductsList list = App.fromDrawer(dash, R.id.nav_products, ProductsList.class);
        ListView products = list.findViewById(R.id.listViewProducts);
        App.contextItem(products, 1, R.id.item_view_offer);
        // Row 1 is not marked for offer, so only a toast appears and no screen opens.
        assertEquals(list.getString(R.string.toast_not_marked_for_offer), ShadowToast.getTextOfLatestToast());
        App.contextItem(products, 0, R.id.item_view_offer);
        // Row 0, P001, has an offer, so OfferView opens for it.
        com.pelranix.sdmv2.updates.offers.OfferView offer = App.open(com.pelranix.sdmv2.updates.offers.OfferView.class);
        assertEquals("1", offer.getIntent().getStringExtra("deal_id"));
        assertEquals("P001", ((TextView) offer.findViewById(R.id.textViewProductReference)).getText().toString());
    }
}
