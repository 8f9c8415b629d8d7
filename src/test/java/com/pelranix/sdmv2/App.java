package com.pelranix.sdmv2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.views.forms.LoginForm;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import server.CompanyServer;

/** Test helpers: the company-server replacement on loopback, a validated device, and login through LoginForm. */
public final class App {

    public static final String API_KEY = "sdm-local-4b7e91c2";
    private static CompanyServer server;

    public static synchronized CompanyServer server() throws Exception {
        if (server == null) {
            server = new CompanyServer(0);
            server.start();
        }
        return server;
    }

    /** Runs the main looper until the condition holds (Volley answers through it). */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** The next screen of the app that {@code activity} started (system intents such as permission requests are passed over). */
    public static Intent next(Activity activity) throws InterruptedException {
        Intent[] intent = new Intent[1];
        waitUntil(() -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) { intent[0] = i; return true; }
            }
            return false;
        });
        return intent[0];
    }

    /** Seeds the app's own tables as a device whose serials were validated, pointing at the replacement. */
    public static void validatedDevice(Activity activity) throws Exception {
        HostsController host = new HostsController();
        host.setHostID(server().url());
        host.setHostPassword(API_KEY);
        host.setSerialValidated(1);
        new HostsModel(activity).createNewHost(host);
    }

    /** Logs in through LoginForm on a validated device; returns the intent it starts (the dashboard on success). */
    public static Intent login(String user, String password) throws Exception {
        CommonModel.dbHandler = null;   // the app keeps one database handler per process; each test has its own data directory
        LoginForm form = Robolectric.buildActivity(LoginForm.class).create().get();
        validatedDevice(form);
        form = Robolectric.buildActivity(LoginForm.class).setup().get();
        ((EditText) form.findViewById(R.id.editTextUserName)).setText(user);
        ((EditText) form.findViewById(R.id.editTextUserPassword)).setText(password);
        form.findViewById(R.id.button_login).performClick();
        return next(form);
    }

    public static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    // ---- area 3a (licence, login, receive)

    /** The message of the app's dialog shown last (CreateDialog's messageTxt), or null. */
    public static String shownMessage() {
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.widget.TextView t = d == null ? null : d.findViewById(R.id.messageTxt);
        return t == null ? null : t.getText().toString();
    }

    /** Run before each test (TestApp): the models keep one static DBHandler and FileProvider caches its roots, which would carry the previous test's folders over. */
    public static void freshDatabase() {
        if (com.pelranix.sdmv2.models.system.CommonModel.dbHandler != null) com.pelranix.sdmv2.models.system.CommonModel.dbHandler.close();
        com.pelranix.sdmv2.models.system.CommonModel.dbHandler = null;
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- products, receipts, advance receipts, bank deposits, deposits of invoices (area 7) ----

    /** Logs in on a fresh database and receives settings and data through SynchronizationForm's receive tab
     *  (SyncData: the step the sync button runs once the user serial is checked); the user grants the Bluetooth
     *  permissions the app asks for. Returns the dashboard. */
    public static com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity loginAndReceive() throws Exception {
        com.pelranix.sdmv2.models.system.CommonModel.dbHandler = null;
        com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity dash =
                Robolectric.buildActivity(com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity.class, login("vendedor", "1234")).setup().get();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
        com.pelranix.sdmv2.views.forms.SynchronizationForm sync = syncForm(dash);
        sync.SyncData();
        android.widget.TextView log = sync.findViewById(R.id.textViewSyncLog);
        if (!waitUntil(() -> log.getText().toString().contains("Detalles de facturas"))) throw new AssertionError("not received: " + log.getText());
        return dash;
    }

    /** Sends every kind of document through SynchronizationForm's send tab, as the sync button does. */
    public static void sendAll(Activity from) throws Exception {
        com.pelranix.sdmv2.views.forms.SynchronizationForm sync = syncForm(from);
        ((com.google.android.material.tabs.TabLayout) sync.findViewById(R.id.tabs)).getTabAt(1).select();
        sync.SyncData();
        android.widget.TextView log = sync.findViewById(R.id.textViewSyncLog);
        if (!waitUntil(() -> log.getText().toString().toLowerCase().contains("depósitos bancarios"))) throw new AssertionError("not sent: " + log.getText());
    }

    private static com.pelranix.sdmv2.views.forms.SynchronizationForm syncForm(Activity from) {
        return Robolectric.buildActivity(com.pelranix.sdmv2.views.forms.SynchronizationForm.class,
                new Intent(from, com.pelranix.sdmv2.views.forms.SynchronizationForm.class)).setup().get();
    }

    /** Picks the dashboard drawer item and builds the screen it starts. */
    public static <T extends Activity> T fromDrawer(com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity dash, int item, Class<T> screen) throws Exception {
        dash.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) dash.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return open(screen);
    }

    /** Builds (create, start, resume, visible) the screen the app started last; fails when it is another one. */
    public static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        Intent intent = started();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) throw new AssertionError("expected " + screen.getSimpleName() + ", started " + intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The last screen of the app started (system intents are passed over); waits for one when none is yet. */
    public static Intent started() throws InterruptedException {
        Intent[] intent = new Intent[1];
        waitUntil(() -> {
            for (Intent i; (i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) if (i.getComponent() != null) intent[0] = i;
            return intent[0] != null;
        });
        return intent[0];
    }

    /** Opens the customer's dashboard as CustomersList does and taps the option titled {@code title}. */
    public static com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity customerOption(Activity from, String customer, String title) {
        com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity dash = Robolectric.buildActivity(
                com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity.class,
                new Intent(from, com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity.class).putExtra("customer_code", customer)).setup().get();
        com.pelranix.sdmv2.updates.customer_dashboard.CustomerOptionAdapter options = (com.pelranix.sdmv2.updates.customer_dashboard.CustomerOptionAdapter)
                ((androidx.recyclerview.widget.RecyclerView) dash.findViewById(R.id.customerOptionsRecyclerView)).getAdapter();
        for (int i = 0; i < options.getItemCount(); i++)
            if (options.getCustomerOption(i).getTittle().equals(title)) dash.onEdit(options.getCustomerOption(i));
        shadowOf(Looper.getMainLooper()).idle();
        return dash;
    }

    /** Long-presses row {@code position} of a list, so the app builds its context menu, and picks item {@code itemId}. */
    public static void contextItem(android.widget.ListView list, int position, int itemId) throws InterruptedException {
        list.setSelection(position);
        for (int i = 0; i < 300 && list.getChildAt(position - list.getFirstVisiblePosition()) == null; i++) {   // frames (layout) come with the clock
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(5);
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) throw new AssertionError("no row " + position);
        list.showContextMenuForChild(row);
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int d = shown.size() - 1; d >= 0; d--) {
            android.widget.ListView items = shown.get(d) instanceof android.app.AlertDialog ? ((android.app.AlertDialog) shown.get(d)).getListView() : null;
            if (!shown.get(d).isShowing() || items == null || items.getAdapter() == null || !(items.getAdapter().getItem(0) instanceof android.view.MenuItem)) continue;
            for (int i = 0; i < items.getAdapter().getCount(); i++)
                if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) items.performItemClick(null, i, 0);
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        throw new AssertionError("no context menu shown");
    }

    /** Taps "Sí" on the app's latest yes/no dialog (CreateDialog.YesNo). */
    public static void yes() {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.btnYes) != null) {
                shown.get(i).findViewById(R.id.btnYes).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no yes/no dialog shown");
    }

    /** Title and text of the app's latest message dialog shown (CreateDialog.MessageAlert and the like), which is then closed. */
    public static String message() {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        android.app.Dialog d = null;
        for (android.app.Dialog x : shown) if (x.isShowing() && x.findViewById(R.id.messageTxt) != null) d = x;
        StringBuilder b = new StringBuilder();
        if (d == null) return null;
        for (int id : new int[]{R.id.titleTxt, R.id.messageTxt}) if (d.findViewById(id) != null) b.append(((android.widget.TextView) d.findViewById(id)).getText()).append('\n');
        d.dismiss();
        return b.toString();
    }

    /** The page a share screen renders into a WebView before it becomes a PDF: the HTML is kept and the page reported loaded. */
    @org.robolectric.annotation.Implements(android.webkit.WebView.class)
    public static class SharedPage extends org.robolectric.shadows.ShadowWebView {
        public static String html;

        @org.robolectric.annotation.Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            html = data;
            performSuccessfulPageLoadClientCallbacks();
        }
    }
}
