package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.pelranix.sdmv2.controllers.DetailsOfTheInvoiceController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.offers.OfferView;
import com.pelranix.sdmv2.updates.offers.OffersListActivity;
import com.pelranix.sdmv2.views.forms.InvoiceAddProductExpressForm;
import com.pelranix.sdmv2.views.forms.OrderAddProductManualForm;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.InvoiceList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    /** A deal taken from the product's offers into the order in process, then, with an invoice also in process, into the invoice with its gift line. */
    @Test
    public void dealFromTheOffersGoesToTheOrderAndTheInvoice() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.sql(dash, "UPDATE table_settings SET quick_bill = 1");
        ProductsList products = (ProductsList) Sales.newOrder(dash, "CL0001");
        ListView list = products.findViewById(R.id.listViewProducts);
        Sales.contextItem(list, Sales.row(list, "P001"), R.id.item_add_to_order);
        OrderAddProductManualForm manual = Sales.next(products, OrderAddProductManualForm.class);
        shadowOf(manual).clickMenuItem(R.id.item_view_offer);
        OffersListActivity offers = Sales.next(manual, OffersListActivity.class);
        assertEquals("Refresco de naranja 2 L", Sales.text(offers, R.id.textViewProductName));
        ListView deals = offers.findViewById(R.id.OffersProductsList);
        int row = Sales.row(deals, "2026-01-01 al 2027-12-31");
        deals.performItemClick(deals.getAdapter().getView(row, null, deals), row, 0);
        OfferView offer = Sales.next(offers, OfferView.class);
        assertEquals("2026-01-01 al 2027-12-31", Sales.text(offer, R.id.textViewValidityOffer));
        offer.findViewById(R.id.EditTextOfferQuantity).performClick();
        Sales.keypad("2");
        shadowOf(offer).clickMenuItem(R.id.item_save);
        Sales.next(offer, ProductsList.class);
        List<DetailsOfTheOrderController> lines = new DetailsOfTheOrdersModel(dash, Repository._DeviceSetting).getTemporary(Repository._DeviceSetting.getDeviceSettingCompanyCatalogCode());
        assertEquals(1, lines.size());
        assertEquals(20, lines.get(0).getOrderItemQuantity(), 0);   // 2 times "10 refrescos"
        assertEquals(1, lines.get(0).getOrderItemOfferID());

        dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dash.findViewById(R.id.card_view_invoices).performClick();
        InvoiceList invoices = Sales.next(dash, InvoiceList.class);
        invoices.findViewById(R.id.fabAddNew).performClick();
        Activity form = Sales.fromCustomer(Sales.next(invoices, CustomersList.class), "CL0001", R.id.item_add_invoice);
        offer = offer(form, "P001");
        offer.findViewById(R.id.EditTextOfferQuantity).performClick();
        Sales.keypad("3");
        shadowOf(offer).clickMenuItem(R.id.item_save);
        assertEquals("Agregar oferta: Seleccione dónde desea agregar la oferta:", Sales.dialog());
        Sales.answer(R.id.btnNo);   // Factura
        Sales.next(offer, InvoiceAddProductExpressForm.class);
        List<DetailsOfTheInvoiceController> items = new DetailsOfTheInvoiceModel(dash, Repository._DeviceSetting).getTemporary(null);
        assertEquals(2, items.size());
        DetailsOfTheInvoiceController sold = items.get(0), gift = items.get(1);
        assertEquals(30, sold.getInvoiceItemQuantity(), 0);
        assertEquals(1, sold.getInvoiceItemOfferID());
        assertEquals(3, gift.getInvoiceItemQuantity(), 0);   // 1 free per 10
        assertEquals(0, gift.getInvoiceItemListPrice(), 0);
        assertEquals(1, gift.getInvoiceItemBelongToAnOffer());
    }

    /** From an express form: the offer screen of the product typed in. */
    private static OfferView offer(Activity form, String reference) throws Exception {
        android.widget.EditText ref = form.findViewById(R.id.EditTextProductReference);
        ref.setText(reference);
        ref.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_NEXT);
        shadowOf(form).clickMenuItem(R.id.item_view_offer);
        return Sales.next(form, OfferView.class);
    }
}
