/*
 * Robolectric tests drive the password-guarded settings area: the drawer's password prompt, the
 * four-row settings list, the device settings form with save and server reload, and the database
 * tools for export, send, selective delete and full erase. Each test starts from the database
 * reset by HomeTest.fresh, logs in through App.login, and builds activities one at a time. The
 * Intent captured by HomeTest.started from one screen is used to build the next. Static
 * package-private helpers drain the main looper, read or confirm the latest dialog, open list
 * options and count table rows. Every click that posts work is followed by idle() or yes() so the
 * asserted state is already in place.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.sdm.DashboardSettings;
import com.pelranix.sdmv2.updates.company_serial.CompanySerialActivity;
import com.pelranix.sdmv2.views.forms.DeleteDataFromTablesForm;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.versions.VersionModel;
import com.pelranix.sdmv2.views.forms.CompanyForm;
import com.pelranix.sdmv2.views.forms.SellerForm;
import com.pelranix.sdmv2.views.forms.SettingsForm;
import com.pelranix.sdmv2.views.lists.DatabaseToolsList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.Predicate;

/** Settings behind the password: company, seller, device settings and database tools. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs before every test, so each one begins from the same reset database; the values asserted
     * later, such as the company RNC and the seller's phones, are expected to be present after
     * this reset.
     */
    @Before
    public void freshDatabase() throws Exception {
        HomeTest.fresh();
    }

    /**
     * Runs every task queued on the main looper; work that clicks and selections post there only
     * runs when the looper is idled, so assertions made without this would see the old state.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the messageTxt view of the most recently shown dialog; that dialog must use a layout
     * holding this view, or the call fails with a NullPointerException.
     */
    static String shownMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTxt)).getText().toString();
    }

    /**
     * Clicks the yes button of the latest dialog, which is the confirmation each action here shows
     * first, and then drains the looper so the confirmed action's main-thread work has run.
     */
    static void yes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        idle();
    }

    /** Types the password in the dialog the drawer's settings entry opens, and accepts it. */
    static void typePassword(DashboardActivity dashboard, String password) {
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        // Handing the settings item to the activity's listener acts like a tap in the drawer; the
        // prompt it opens is then found as the latest AlertDialog.
        dashboard.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_settings));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.EditTextPassword)).setText(password);
        // The positive button runs the check, and its outcome is either a message dialog or a
        // started activity, which callers read afterwards.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Clicks the row at position, takes the Intent that click started and builds its target
     * through the full lifecycle from that same Intent, so any extras the list added reach the
     * form; the unchecked cast assumes the component is an Activity subclass.
     */
    static Activity option(Activity list, int position) {
        shadowOf((ListView) list.findViewById(R.id.listViewOptionsSettings)).performItemClick(position);
        Intent next = HomeTest.started(list);
        return Robolectric.buildActivity((Class<? extends Activity>) classOf(next), next).setup().get();
    }

    /**
     * Loads the class named by the Intent's explicit component; an unknown name becomes an
     * AssertionError that fails the test.
     */
    static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks the password gate in order (empty, wrong, correct) and then that each of the four
     * settings rows opens the expected form.
     */
    @Test
    public void settingsOpenOnlyWithThePasswordAndListTheirForms() throws Exception {
        Intent intent = App.login("vendedor", "1234");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        typePassword(dashboard, "");
        assertEquals(dashboard.getString(R.string.specify_password), shownMessage());
        typePassword(dashboard, "clave");
        assertEquals(dashboard.getString(R.string.invalid_password), shownMessage());
        // After a wrong password, no activity may have been started.
        assertNull(HomeTest.started(dashboard));
        typePassword(dashboard, "admin");
        Intent next = HomeTest.started(dashboard);
        assertEquals(DashboardSettings.class.getName(), next.getComponent().getClassName());

        DashboardSettings settings = Robolectric.buildActivity(DashboardSettings.class, next).setup().get();
        Activity company = option(settings, 0);
        assertEquals(CompanyForm.class, company.getClass());
        assertEquals("130000012", text(company, R.id.editTextCompanyRNC));
        assertEquals("Santo Domingo", text(company, R.id.editTextCompanyTown));
        // A fresh settings list is built from the same Intent before each option, so every row
        // click starts from a newly created list rather than one that has already launched a form.
        settings = Robolectric.buildActivity(DashboardSettings.class, next).setup().get();
        Activity seller = option(settings, 1);
        assertEquals(SellerForm.class, seller.getClass());
        assertEquals("809-555-1001", text(seller, R.id.editTextSellerPhones));
        assertEquals("5.0", text(seller, R.id.editTextSellerDiscountPercent));
        Spinner sellers = seller.findViewById(R.id.spinnerSeller);
        sellers.setSelection(sellers.getCount() - 1); // "Todos", after the sellers, names no one seller
        idle();
        assertEquals("Todos", sellers.getSelectedItem());
        // Choosing the all-sellers entry clears the per-seller fields instead of keeping the last
        // seller's values.
        assertEquals("", text(seller, R.id.editTextSellerPhones));
        assertEquals("", text(seller, R.id.editTextSellerDiscountPercent));
        settings = Robolectric.buildActivity(DashboardSettings.class, next).setup().get();
        assertEquals(SettingsForm.class, option(settings, 2).getClass());
        settings = Robolectric.buildActivity(DashboardSettings.class, next).setup().get();
        assertEquals(DatabaseToolsList.class, option(settings, 3).getClass());
    }

    /**
     * Reads the persisted settings through SettingsModel.getSettings(1), built with the stored
     * device settings, so asserts see what the database holds and not what the form shows.
     */
    static SettingsController stored(Activity activity) {
        return new SettingsModel(activity, new DeviceSettingsModel(activity).getDeviceSettings()).getSettings(1);
    }

    @Test
    public void deviceSettingsAreSavedAndReloadedFromTheServer() throws Exception {
        App.login("vendedor", "1234");
        SettingsForm form = Robolectric.buildActivity(SettingsForm.class).setup().get();
        CheckBox quickOrder = form.findViewById(R.id.checkBoxQuickOrder);
        assertFalse(quickOrder.isChecked());
        quickOrder.performClick();
        ((Spinner) form.findViewById(R.id.spinnerDefaultOrderType)).setSelection(1);
        idle();
        shadowOf(form).clickMenuItem(R.id.item_save);
        yes();
        // Spinner position 1 is stored as order type 2; later, stored type 1 comes back as
        // position 0, so the stored value is the position plus one.
        assertEquals(1, stored(form).getQuickOrder());
        assertEquals(2, stored(form).getDefaultOrderType());

        // Opened again, the form shows what is stored, and saving it untouched keeps it.
        form = Robolectric.buildActivity(SettingsForm.class).setup().get();
        assertTrue(((CheckBox) form.findViewById(R.id.checkBoxQuickOrder)).isChecked());
        assertEquals(1, ((Spinner) form.findViewById(R.id.spinnerDefaultOrderType)).getSelectedItemPosition());
        shadowOf(form).clickMenuItem(R.id.item_save);
        yes();
        assertEquals(2, stored(form).getDefaultOrderType());

        // Reload: the server's settings replace the local ones, and the change log comes along.
        new VersionModel(form).delete();
        shadowOf(form).clickMenuItem(R.id.item_load);
        yes();
        // The lambda below can only capture an effectively final local, and form has been
        // reassigned, hence this copy.
        SettingsForm loaded = form;
        // The reload finishes asynchronously, so the test polls until quick order is back to 0 and
        // exactly two version rows exist.
        assertTrue(App.waitUntil(() -> stored(loaded).getQuickOrder() == 0 && new VersionModel(loaded).get().size() == 2));
        assertEquals(1, stored(form).getDefaultOrderType());
        assertFalse(((CheckBox) form.findViewById(R.id.checkBoxQuickOrder)).isChecked());
        assertEquals(0, ((Spinner) form.findViewById(R.id.spinnerDefaultOrderType)).getSelectedItemPosition());
    }

    /** A reload the server cannot answer: the error is shown and the progress spinner goes with it. */
    @Test
    public void failedReloadLeavesNoSpinner() throws Exception {
        App.login("vendedor", "1234");
        SettingsForm form = Robolectric.buildActivity(SettingsForm.class).setup().get();
        HostsModel hosts = new HostsModel(form);
        HostsController host = hosts.getHost();
        // Pointing the stored host at a path the test server does not serve makes the reload
        // request fail.
        host.setHostID(App.server().url() + "/sin-ruta");
        hosts.updateHost(host);
        shadowOf(form).clickMenuItem(R.id.item_load);
        yes();
        Predicate<Dialog> spinner = d -> d instanceof androidx.appcompat.app.AlertDialog;   // the progress spinner, the form's only AppCompat dialog
        assertTrue(App.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Ha ocurrido un error al realizar la petición")));
        // The spinner must have been shown at some point, and the next check requires that none is
        // still showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(spinner));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(spinner.and(Dialog::isShowing)));
    }

    /**
     * Counts the table's rows with DatabaseUtils.queryNumEntries on the app's readable database.
     */
    static long rows(Activity activity, String table) {
        return DatabaseUtils.queryNumEntries(new CommonModel(activity).getDbHandler().getReadableDatabase(), table);
    }

    /**
     * Builds the tools list from an explicit Intent; it is called again before erase-all so that
     * click starts from a new list.
     */
    static DatabaseToolsList tools() {
        return Robolectric.buildActivity(DatabaseToolsList.class, new Intent(RuntimeEnvironment.getApplication(), DatabaseToolsList.class)).setup().get();
    }

    @Test
    public void databaseToolsExportSendDeleteChosenDataAndEraseAll() throws Exception {
        App.login("vendedor", "1234");
        DatabaseToolsList tools = tools();
        // Seeds customers, an order, a visit, a deposit and a temporary quotation, so that both
        // the selective delete and the erase-all have data to remove.
        HomeTest.insert(tools, "table_customers", "company_id", "01", "customer_code", "CL0001", "customer_name", "Colmado La Esperanza");
        HomeTest.order(tools, "table_orders_header", "CL0001", "2020-02-10", 700, 0, 0);
        HomeTest.insert(tools, "table_visit", "company_id", "01", "customer_code", "CL0001", "seller_code", "V001", "visit_type_id", 1, "status", 0);
        HomeTest.insert(tools, "table_bank_deposits", "company_id", "01", "seller_code", "V001", "total_amount", 500, "status", 0);
        HomeTest.order(tools, "table_quotations_header_temp", "CL0001", "2020-02-10", 300, 0, 0);

        // Export: a copy of the SQLite file in the databases folder of the external storage.
        shadowOf((ListView) tools.findViewById(R.id.listViewOptionsSettings)).performItemClick(0);
        yes();
        File exported = new File(Environment.getExternalStorageDirectory(), "databases/SDMDB");
        assertTrue(App.waitUntil(exported::exists));
        // The exported copy is opened read-only, and its single order row shows it holds the data
        // inserted above.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(exported.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(copy, "table_orders_header"));
        copy.close();

        // Send: the file goes to the chooser as a stream.
        shadowOf((ListView) tools.findViewById(R.id.listViewOptionsSettings)).performItemClick(1);
        yes();
        Intent chooser = shadowOf(tools).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = shadowOf(tools).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The streamed file must be a content URI whose authority is the package name plus this
        // provider suffix.
        assertEquals(tools.getPackageName() + ".com.pelranix.autoupdate_library.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // Delete chosen data: nothing chosen is refused; orders and visits go, customers stay.
        shadowOf((ListView) tools.findViewById(R.id.listViewOptionsSettings)).performItemClick(2);
        Intent next = HomeTest.started(tools);
        DeleteDataFromTablesForm delete = Robolectric.buildActivity(DeleteDataFromTablesForm.class, next).setup().get();
        // Deleting with no checkbox ticked must be refused with the empty-selection message.
        shadowOf(delete).clickMenuItem(R.id.item_delete);
        yes();
        assertEquals(delete.getString(R.string.alert_dialog_delete_data_empty), shownMessage());
        delete.findViewById(R.id.checkBoxOrders).performClick();
        delete.findViewById(R.id.checkBoxVisit).performClick();
        shadowOf(delete).clickMenuItem(R.id.item_delete);
        yes();
        assertEquals(0, rows(delete, "table_orders_header"));
        assertEquals(0, rows(delete, "table_visit"));
        assertEquals(1, rows(delete, "table_customers"));

        // Erase all: the device is back to its first run.
        tools = tools();
        shadowOf((ListView) tools.findViewById(R.id.listViewOptionsSettings)).performItemClick(3);
        yes();
        // Erase-all ends by starting the dashboard again.
        assertEquals(DashboardActivity.class.getName(), HomeTest.started(tools).getComponent().getClassName());
        assertEquals(0, rows(tools, "table_customers"));
        assertEquals(0, rows(tools, "table_device_settings"));
        assertEquals(0, rows(tools, "table_hosts"));
        // Every user table must be empty, not just the three named ones; each table's name is used
        // as the assertion message, so a failure names the table.
        try (android.database.Cursor names = new CommonModel(tools).getDbHandler().getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null)) {
            while (names.moveToNext()) assertEquals(names.getString(0), 0, rows(tools, names.getString(0)));
        }
        // Only create() is run, which is enough for a dashboard on an erased database to route to
        // the company serial screen.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).create().get();
        assertEquals(CompanySerialActivity.class.getName(), HomeTest.started(dashboard).getComponent().getClassName());
    }
}
