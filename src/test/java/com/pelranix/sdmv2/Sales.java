package com.pelranix.sdmv2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.returns_new.ReturnInvoiceProductModel;
import com.pelranix.sdmv2.updates.sync.CustomerSync;
import com.pelranix.sdmv2.updates.sync.SyncBaseModel;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.OrdersList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Helpers of the orders, quotations and invoices tests: a logged-in device with the data received, screens followed. */
@SuppressWarnings("unchecked")
final class Sales {

    /** Logs in as vendedor and runs the app's receive chain (CustomerSync … ReturnInvoiceProductSync) until its last step has logged. */
    static DashboardActivity ready() throws Exception {
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class, App.login("vendedor", "1234")).setup().get();
        HashMap<String, Boolean> map = new HashMap<>();
        for (String t : new String[]{CustomersModel.getTableCustomers(), CustomersModel.getTableCustomerSellerBrands(), ProductsModel.getTableProducts(),
                ProductsModel.getTableClassificationDiscount(), ReceivableInvoicesModel.getTableReceivableInvoices(), ReturnInvoiceProductModel.getTableReturnInvoiceProduct()})
            map.put(t, true);
        map.put("INSTANT", false);
        map.put("NOT_CANCELABLE", false);
        SyncBaseModel.syncLog = null;
        new CustomerSync(dash, App.server().url(), map);
        if (!App.waitUntil(() -> SyncBaseModel.syncLog != null && SyncBaseModel.syncLog.getDetails().stream().anyMatch(d -> d.getDescription().startsWith("Detalles de facturas"))))
            throw new AssertionError("no terminó la recepción");
        return dash;
    }

    /** From the dashboard's orders card, its FAB and the customer's context item: the screen the new order opens (ProductsList or the express form). */
    static Activity newOrder(DashboardActivity dash, String customer) throws Exception {
        dash.findViewById(R.id.card_view_orders).performClick();
        OrdersList orders = next(dash, OrdersList.class);
        orders.findViewById(R.id.fabAddNewOrder).performClick();
        return fromCustomer(next(orders, CustomersList.class), customer, R.id.item_add_order);
    }

    /** From the dashboard's invoices card, a new invoice for the customer; the screen it opens. */
    static Activity newInvoice(DashboardActivity dash, String customer) throws Exception {
        dash.findViewById(R.id.card_view_invoices).performClick();
        Activity invoices = next(dash, com.pelranix.sdmv2.views.lists.InvoiceList.class);
        invoices.findViewById(R.id.fabAddNew).performClick();
        return fromCustomer(next(invoices, CustomersList.class), customer, R.id.item_add_invoice);
    }

    /** Picks a customer's context item in the customers list; the screen it opens. */
    static Activity fromCustomer(CustomersList customers, String customer, int item) throws Exception {
        ListView list = customers.findViewById(R.id.listViewCustomers);
        contextItem(list, row(list, customer), item);
        Intent i = App.next(customers);
        if (i == null) throw new AssertionError("no se abrió nada: " + dialog());
        return (Activity) Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** Types a value on the app's number keypad dialog (digits) and presses OK. */
    static void keypad(String digits) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        int[] keys = {R.id.buttonZero, R.id.buttonOne, R.id.buttonTwo, R.id.buttonThree, R.id.buttonFour, R.id.buttonFive, R.id.buttonSix, R.id.buttonSeven, R.id.buttonEight, R.id.buttonNine};
        for (char c : digits.toCharArray()) d.findViewById(keys[c - '0']).performClick();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the express form: types the reference (Next), then price (when given), manual discount (when given) and units (Done saves the line). */
    static void express(Activity form, String reference, String units, String price, String discount) {
        EditText ref = form.findViewById(R.id.EditTextProductReference);
        ref.setText(reference);
        ref.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        shadowOf(Looper.getMainLooper()).idle();
        if (price != null) ((EditText) form.findViewById(R.id.EditTextProductPriceList)).setText(price);
        if (discount != null) ((EditText) form.findViewById(R.id.EditTextManualDiscount)).setText(discount);
        EditText qty = form.findViewById(R.id.EditTextProductUniteQty);
        qty.setText(units);
        qty.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One line entered on the order's express form, then the order in process opened from its menu. */
    static com.pelranix.sdmv2.views.views.OrderInProcessViewDemo orderInProcess(Activity form, String reference, String units) throws Exception {
        express(form, reference, units, null, null);
        form = next(form, com.pelranix.sdmv2.views.forms.OrderAddProductExpressForm.class);
        shadowOf(form).clickMenuItem(R.id.item_order_process);
        return next(form, com.pelranix.sdmv2.views.views.OrderInProcessViewDemo.class);
    }

    /** A saved order made through the express form (quick_order on), the order in process and the summary; back on the dashboard afterwards. */
    static void savedOrder(DashboardActivity dash, String customer, String reference, String units) throws Exception {
        sql(dash, "UPDATE table_settings SET quick_order = 1");
        Activity inProcess = orderInProcess(newOrder(dash, customer), reference, units);
        inProcess.findViewById(R.id.buttonOrderFinalize).performClick();
        Activity summary = next(inProcess, com.pelranix.sdmv2.views.views.OrderSummaryInProcessView.class);
        summary.findViewById(R.id.buttonOrderSave).performClick();
        if (App.next(summary) == null) throw new AssertionError("no se guardó el pedido: " + dialog());
    }

    /** Picks a date on the date picker shown last and presses OK. */
    static void pickDate(int year, int month, int day) {
        android.app.DatePickerDialog d = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month - 1, day);
        d.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the app's cash-customer dialog (shown last) and accepts it. */
    static void cashCustomer(Activity a, String name, String rnc) {
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        String[][] fields = {{"customerNameText", name}, {"customerRncText", rnc}, {"customerOwnerText", name},
                {"customerPhoneText", "809-555-7777"}, {"customerCityText", "Santo Domingo"}, {"customerAddressText", "C/ Primera 1"}};
        for (String[] f : fields) ((EditText) d.findViewById(a.getResources().getIdentifier(f[0], "id", a.getPackageName()))).setText(f[1]);
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A saved credit invoice made through the invoices list, the express form (quick_bill on), in process and summary. */
    static void savedInvoice(DashboardActivity dash, String customer, String reference, String units) throws Exception {
        sql(dash, "UPDATE table_settings SET quick_bill = 1");
        Activity form = newInvoice(dash, customer);
        express(form, reference, units, null, null);
        form = next(form, com.pelranix.sdmv2.views.forms.InvoiceAddProductExpressForm.class);
        shadowOf(form).clickMenuItem(R.id.item_invoice_process);
        Activity inProcess = next(form, com.pelranix.sdmv2.views.views.InvoiceInProcessView.class);
        inProcess.findViewById(R.id.buttonOrderFinalize).performClick();
        Activity summary = next(inProcess, com.pelranix.sdmv2.views.views.InvoiceSummaryInProcessView.class);
        summary.findViewById(R.id.buttonOrderSave).performClick();
        if (App.next(summary) == null) throw new AssertionError("no se guardó la factura: " + dialog());
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Runs SQL on the app's database (a setting the device received otherwise, a stock level). */
    static void sql(Activity activity, String sql, Object... args) {
        com.pelranix.sdmv2.repositories.database.DBHandler.getInstance(activity).getWritableDatabase().execSQL(sql, args);
    }

    /** Builds (created, started, resumed) the next screen that {@code from} started; fails when none. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent i = App.next(from);
        if (i == null) throw new AssertionError("no se abrió " + screen.getSimpleName());
        if (!i.getComponent().getClassName().equals(screen.getName())) throw new AssertionError("se abrió " + i.getComponent().getClassName() + " en lugar de " + screen.getSimpleName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** Position of the first row of the list that shows {@code text} (waits for the rows). */
    static int row(ListView list, String text) throws InterruptedException {
        App.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (shows(list.getAdapter().getView(i, null, list), text)) return i;
        throw new AssertionError("ninguna fila muestra " + text);
    }

    static boolean shows(android.view.View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof android.view.ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
        return false;
    }

    /** Long-presses row {@code position} of a list and picks the context item {@code itemId}. */
    static void contextItem(ListView list, int position, int itemId) throws InterruptedException {
        App.waitUntil(() -> list.getChildCount() > 0);
        list.setSelection(position);
        App.waitUntil(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) { items.performItemClick(null, i, 0); break; }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the app's dialog shown last (R.id.btnYes, btnNo, btnOk, …). */
    static void answer(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Title and message of the app's dialog shown last. */
    static String dialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || d.findViewById(R.id.messageTxt) == null) return "";
        TextView title = d.findViewById(R.id.titleTxt);
        return (title == null ? "" : title.getText() + ": ") + ((TextView) d.findViewById(R.id.messageTxt)).getText();
    }
}
