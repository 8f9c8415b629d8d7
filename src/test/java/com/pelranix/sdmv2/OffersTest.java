/*
 * Drives the sales screens through the Sales helpers to check offers and order lines. The first
 * test turns on quick billing by SQL, then adds a deal for P001 from its offers to an order in
 * process and checks the stored temporary line. With a new dashboard, it then adds the same deal
 * to an invoice, where the answer to the destination dialog routes it, and checks the sold line
 * and its free gift line. The second test turns on stock control and gives P003 two quantity
 * tiers. It then checks the warehouse stock dialog, the stock refusal in the form, a line in
 * another unit and the tier price, and finally the three temporary order lines. Settings are
 * always changed by SQL before the screens that use them are opened.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelranix.sdmv2.controllers.DetailsOfTheInvoiceController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.ProductWarehousesController;
import com.pelranix.sdmv2.controllers.UnitDetailController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.offers.BottomSheetOffersByQuantityDialogFragment;
import com.pelranix.sdmv2.updates.offers.OfferView;
import com.pelranix.sdmv2.updates.offers.OffersListActivity;
import com.pelranix.sdmv2.views.forms.InvoiceAddProductExpressForm;
import com.pelranix.sdmv2.views.forms.OrderAddProductManualForm;
import com.pelranix.sdmv2.views.lists.ProductsList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        // The deal is found by its validity text, and its row view is tapped as the user would tap
        // it.
        int row = Sales.row(deals, "2026-01-01 al 2027-12-31");
        deals.performItemClick(deals.getAdapter().getView(row, null, deals), row, 0);
        OfferView offer = Sales.next(offers, OfferView.class);
        assertEquals("2026-01-01 al 2027-12-31", Sales.text(offer, R.id.textViewValidityOffer));
        offer.findViewById(R.id.EditTextOfferQuantity).performClick();
        // Tapping the quantity field opens the keypad, and Sales.keypad types the digits into it.
        Sales.keypad("2");
        shadowOf(offer).clickMenuItem(R.id.item_save);
        Sales.next(offer, ProductsList.class);
        // The lines of the order in process are read back from temporary storage for the device's
        // catalog code.
        List<DetailsOfTheOrderController> lines = new DetailsOfTheOrdersModel(dash, Repository._DeviceSetting).getTemporary(Repository._DeviceSetting.getDeviceSettingCompanyCatalogCode());
        assertEquals(1, lines.size());
        assertEquals(20, lines.get(0).getOrderItemQuantity(), 0);   // 2 times "10 refrescos"
        assertEquals(1, lines.get(0).getOrderItemOfferID());

        // A new dashboard is built so the invoice starts from the main screen while the order
        // stays in process.
        dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Activity form = Sales.newInvoice(dash, "CL0001");
        offer = offer(form, "P001");
        offer.findViewById(R.id.EditTextOfferQuantity).performClick();
        Sales.keypad("3");
        shadowOf(offer).clickMenuItem(R.id.item_save);
        // With both an order and an invoice in process, saving the offer asks where to add it.
        assertEquals("Agregar oferta: Seleccione dónde desea agregar la oferta:", Sales.dialog());
        Sales.answer(R.id.btnNo);   // Factura
        Sales.next(offer, InvoiceAddProductExpressForm.class);
        List<DetailsOfTheInvoiceController> items = new DetailsOfTheInvoiceModel(dash, Repository._DeviceSetting).getTemporary(null);
        assertEquals(2, items.size());
        // The sold line comes first and the gift line second.
        DetailsOfTheInvoiceController sold = items.get(0), gift = items.get(1);
        // Three deals of 10 units each give 30 units on the sold line.
        assertEquals(30, sold.getInvoiceItemQuantity(), 0);
        assertEquals(1, sold.getInvoiceItemOfferID());
        assertEquals(3, gift.getInvoiceItemQuantity(), 0);   // 1 free per 10
        // The gift line has list price 0 and is marked as belonging to an offer.
        assertEquals(0, gift.getInvoiceItemListPrice(), 0);
        assertEquals(1, gift.getInvoiceItemBelongToAnOffer());
    }

    /** Stock by warehouse (the list's dialog, the form's warehouse spinner and its stock rule), a line in another unit, and the quantity tiers: their sheet and their price. */
    @Test
    public void warehousesUnitsAndQuantityTiersOfALine() throws Exception {
        DashboardActivity dash = Sales.ready();
        Sales.sql(dash, "UPDATE table_settings SET control_existence_orders = 1");
        // P003 gets two tiers: 12 units at 300 and 24 units at 290.
        Sales.sql(dash, "UPDATE table_products SET offer_by_quantity_one = 12, offer_by_quantity_price_one = 300, offer_by_quantity_two = 24, offer_by_quantity_price_two = 290 WHERE product_reference = 'P003'");
        ProductsList products = (ProductsList) Sales.newOrder(dash, "CL0001");
        ListView list = products.findViewById(R.id.listViewProducts);
        int p001 = Sales.row(list, "P001");   // waits for the list's first load
        android.view.View row = list.getAdapter().getView(p001, null, list);
        row.findViewById(R.id.btnWarehouses).performClick();
        // The latest dialog's decor view is searched for text, and the test waits because the
        // warehouse names arrive after the dialog opens.
        android.view.View stock = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        App.waitUntil(() -> Sales.shows(stock, "Almacén Norte"));
        assertTrue(Sales.shows(stock, "Almacén Principal"));
        ShadowDialog.getLatestDialog().dismiss();

        Sales.contextItem(list, Sales.row(list, "P001"), R.id.item_add_to_order);
        OrderAddProductManualForm form = Sales.next(products, OrderAddProductManualForm.class);
        Spinner warehouses = form.findViewById(R.id.spinnerWarehouse);
        // The warehouse is chosen by its code, and idling the looper lets the spinner's selection
        // listener update the form.
        warehouses.setSelection(position(warehouses, "A02"));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.quantity_text)).setText("41");
        form.findViewById(R.id.addToCartBtn).performClick();
        // A02 holds 40 units, so asking for 41 is refused with control_existence_orders on; 5 is
        // then accepted.
        assertTrue(Sales.dialog(), Sales.dialog().contains("no posee existencia [40.0] para suplir la cantidad especificada [41.0]"));
        ((EditText) form.findViewById(R.id.quantity_text)).setText("5");
        form.findViewById(R.id.addToCartBtn).performClick();
        products = Sales.next(form, ProductsList.class);

        ListView list2 = products.findViewById(R.id.listViewProducts);
        Sales.contextItem(list2, Sales.row(list2, "P001"), R.id.item_add_to_order);
        form = Sales.next(products, OrderAddProductManualForm.class);
        Spinner units = form.findViewById(R.id.spinnerUnitDetail);
        // The unit is picked by unit id 3, not by position, so the order of the spinner's entries
        // does not matter.
        for (int i = 0; i < units.getCount(); i++) if (((UnitDetailController) units.getItemAtPosition(i)).getUnit_id() == 3) units.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1000.0", Sales.text(form, R.id.edit_list_price_text));   // the box of 12
        ((EditText) form.findViewById(R.id.quantity_text)).setText("2");
        form.findViewById(R.id.addToCartBtn).performClick();
        products = Sales.next(form, ProductsList.class);

        ListView list3 = products.findViewById(R.id.listViewProducts);
        Sales.contextItem(list3, Sales.row(list3, "P003"), R.id.item_add_to_order);
        form = Sales.next(products, OrderAddProductManualForm.class);
        shadowOf(form).clickMenuItem(R.id.item_view_offer);
        shadowOf(Looper.getMainLooper()).idle();
        ListView kinds = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();   // P003 has a deal too: bonus or quantity
        // Entry 1 of the chooser is the quantity-tier kind, which opens the bottom sheet read
        // below.
        kinds.performItemClick(kinds.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is found among the form's fragments by its class, and its view gives the tier
        // fields.
        android.view.View sheet = form.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BottomSheetOffersByQuantityDialogFragment).findFirst().orElseThrow().getView();
        assertEquals("12.00", ((TextView) sheet.findViewById(R.id.offer_one_quantity_text)).getText().toString());
        assertEquals("290.00", ((TextView) sheet.findViewById(R.id.offer_two_price_text)).getText().toString());
        ((EditText) form.findViewById(R.id.quantity_text)).setText("12");
        // A quantity of 12 reaches the first tier, so the list price becomes 300 as soon as the
        // text changes.
        assertEquals("300.0", Sales.text(form, R.id.edit_list_price_text));
        form.findViewById(R.id.addToCartBtn).performClick();
        Sales.next(form, ProductsList.class);

        List<DetailsOfTheOrderController> lines = new DetailsOfTheOrdersModel(dash, Repository._DeviceSetting).getTemporary(Repository._DeviceSetting.getDeviceSettingCompanyCatalogCode());
        assertEquals(3, lines.size());
        // The lines are found by reference and warehouse because the check does not depend on
        // their order. The box line kept warehouse A01.
        DetailsOfTheOrderController north = line(lines, "P001", "A02"), boxes = line(lines, "P001", "A01"), tier = line(lines, "P003", "A01");
        assertEquals(5, north.getOrderItemQuantity(), 0);
        assertEquals(3, boxes.getOrderItemUniteID());
        // One box of unit 3 counts as 12 base units, which matches its list price of 1000.
        assertEquals(12, boxes.getQuantityEquivalent(), 0);
        assertEquals(1000, boxes.getOrderItemListPrice(), 0);
        assertEquals(300, tier.getOrderItemListPrice(), 0);
    }

    private static int position(Spinner spinner, String warehouse) {
        // The position is matched on the warehouse code. An AssertionError naming the code is
        // thrown if it is absent.
        for (int i = 0; i < spinner.getCount(); i++) if (((ProductWarehousesController) spinner.getItemAtPosition(i)).getWarehouseCode().equals(warehouse)) return i;
        throw new AssertionError(warehouse);
    }

    private static DetailsOfTheOrderController line(List<DetailsOfTheOrderController> lines, String reference, String warehouse) {
        // orElseThrow fails the test when no line has that reference and warehouse; if several
        // match, only the first is returned.
        return lines.stream().filter(l -> l.getOrderItemProductReference().equals(reference) && l.getOrderItemWarehouseCode().equals(warehouse)).findFirst().orElseThrow();
    }

    /** From an express form: the offer screen of the product typed in. */
    private static OfferView offer(Activity form, String reference) throws Exception {
        android.widget.EditText ref = form.findViewById(R.id.EditTextProductReference);
        ref.setText(reference);
        // The editor action submits the typed reference, as the keyboard's next key would, before
        // the offers item is asked for.
        ref.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_NEXT);
        shadowOf(form).clickMenuItem(R.id.item_view_offer);
        return Sales.next(form, OfferView.class);
    }
}
