/*
 * Robolectric tests that drive the app's screens end to end: the About screen's version and change
 * log, the update screen against local company servers serving edited version data, the periodic
 * update check, the calculator dialog, failure reporting through the log, and the dashboard's
 * location prompt. Each test logs in with App.login where it needs a session and waits for
 * background work with App.waitUntil, asserting that the wait succeeded. Small static helpers read
 * text out of views and list rows, search a dialog's view tree by text, press calculator keys and
 * collect the installer intent. The helpers are package-visible, so other tests in the package can
 * call them.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranix.autoupdate_library.StorageUtils;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.update.UpdateActivity;
import com.pelranix.sdmv2.updates.versions.VersionModel;
import com.pelranix.sdmv2.utils.apk_updates.CheckUpdates;
import com.pelranix.sdmv2.views.forms.AboutForm;
import com.pelranix.sdmv2.views.forms.SettingsForm;
import com.pelranix.sdmv2.views.lists.OrdersList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import server.CompanyServer;

/** About with the change log, the update, the calculator, errors and exit. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {

    /**
     * Calls HomeTest.fresh before every test; the tests below write settings, host and preference
     * data, so each relies on starting from that state rather than from what an earlier test left.
     */
    @Before
    public void freshDatabase() throws Exception {
        HomeTest.fresh();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the activity has no view with that id.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a new row view (no recycled view is passed) and reads one TextView in
     * it, so a row can be read even if the ListView never laid it out.
     */
    static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndTheChangeLogDownloadedAtLogin() throws Exception {
        AboutForm about = Robolectric.buildActivity(AboutForm.class).setup().get();
        ListView changes = about.findViewById(R.id.versionChangesListView);
        // Before any login the change log holds only the version bundled for 3.2.7.
        assertEquals(1, changes.getCount());
        assertEquals("Novedades de la versión 3.2.7:", row(changes, 0, R.id.versionChangesTittle));

        App.login("vendedor", "1234");
        // The lambda needs an effectively final variable, and about is reassigned below, hence
        // this copy.
        AboutForm first = about;
        assertTrue(App.waitUntil(() -> new VersionModel(first).get().size() == 2));
        // A new screen is built so that its list is filled from the two versions now stored, since
        // the first screen's list still shows one.
        about = Robolectric.buildActivity(AboutForm.class).setup().get();
        assertTrue(text(about, R.id.versionName).startsWith("3.2.7 ("));
        changes = about.findViewById(R.id.versionChangesListView);
        assertEquals(2, changes.getCount());
        assertEquals("Novedades de la versión 3.2.7:", row(changes, 0, R.id.versionChangesTittle));
        // Row 0 is the newest version (3.2.7) and row 1 the older one (3.2.6).
        assertEquals("- Bloqueo de la aplicación con transacciones por enviar o descarga pendiente.\n"
                + "- Montos de recibos y cheques futuristas sin aplicar restados del balance.\n", row(changes, 0, R.id.versionChanges));
        assertEquals("Novedades de la versión 3.2.6:", row(changes, 1, R.id.versionChangesTittle));
        shadowOf(about).clickMenuItem(R.id.item_list_update);
        // HomeTest.started returns the intent the menu item started, so the check is made on that
        // intent's target class.
        assertEquals(UpdateActivity.class.getName(), HomeTest.started(about).getComponent().getClassName());
    }

    @Test
    public void updateTellsWhetherANewerVersionExistsAndHandsTheDownloadToTheInstaller() throws Exception {
        // As on a device, the app runs in the process named after its package (WorkManager runs work only there).
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        App.login("vendedor", "1234");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        UpdateActivity current = update;
        // With the default server the installed version is current, so the title reports the app
        // as up to date and the download area stays hidden.
        assertTrue(App.waitUntil(() -> current.findViewById(R.id.new_update_layout).getVisibility() == View.VISIBLE));
        assertEquals(update.getString(R.string.app_already_updated), text(update, R.id.new_update_tittle));
        assertEquals(View.INVISIBLE, update.findViewById(R.id.new_update_download_layout).getVisibility());

        // A server requiring version 218: found from the drawer's entry, then downloaded on a click.
        Path data = Files.createTempFile("data", ".json");
        // The replace only works if data.json contains exactly that text, spacing included;
        // otherwise the server still offers 217 as optional, and the wait below fails.
        Files.writeString(data, Files.readString(Path.of("stubs/server/data.json")).replace("\"versionCode\": 217, \"required\": false", "\"versionCode\": 218, \"required\": true"));
        CompanyServer newer = new CompanyServer(0, data);
        newer.start();
        // The finally blocks stop each server even when an assertion fails, so a later test never
        // finds one still running.
        try {
            HostsModel hosts = new HostsModel(update);
            HostsController host = hosts.getHost();
            // Pointing the stored host at this server makes every later check, from any screen,
            // ask it instead of the default server.
            host.setHostID(newer.url());
            hosts.updateHost(host);

            UpdateActivity found = Robolectric.buildActivity(UpdateActivity.class).setup().get();
            assertTrue(App.waitUntil(() -> found.findViewById(R.id.new_update_download_layout).getVisibility() == View.VISIBLE));
            assertEquals(found.getString(R.string.update_found_tittle), text(found, R.id.new_update_tittle));
            assertEquals("Versión 3.2.7: mejoras en la sincronización.", text(found, R.id.new_update_message));
            found.findViewById(R.id.btnDownloadUpdate).performClick();
            // Collects the ACTION_VIEW intent that hands the APK to the package installer; its
            // authority must be the library's provider under this package, so the file is shared
            // by content URI.
            Intent install = installer();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(found.getPackageName() + ".com.pelranix.autoupdate_library.provider", install.getData().getAuthority());
            assertTrue(new File(StorageUtils.getCacheDirectory(found), "sdmv2.apk").length() > 0);
            // The progress label reaches 100% only once the download is complete; by then the APK
            // in the cache directory is non-empty.
            assertTrue(App.waitUntil(() -> text(found, R.id.progress_percent).equals("100%")));

            // At the dashboard's start (periodic checks on) the required update opens the update screen, which
            // downloads at once and cannot be left.
            new CommonModel(found).getDbHandler().getWritableDatabase().execSQL("UPDATE table_settings SET send_information_periodically = 1");
            DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            // A one-element array lets the lambda store the intent it found, because a lambda
            // cannot assign a local variable.
            Intent[] forced = new Intent[1];
            assertTrue(App.waitUntil(() -> (forced[0] = HomeTest.started(dashboard)) != null));
            assertEquals(UpdateActivity.class.getName(), forced[0].getComponent().getClassName());
            // Building the screen from the dashboard's own intent passes on whatever that intent
            // carries, so this screen behaves as a forced update and starts the download without a
            // click.
            UpdateActivity required = Robolectric.buildActivity(UpdateActivity.class, forced[0]).setup().get();
            assertEquals(Intent.ACTION_VIEW, installer().getAction());
            required.getOnBackPressedDispatcher().onBackPressed();
            // Back must neither start another screen nor finish this one, so a required update
            // cannot be left.
            assertNull(HomeTest.started(required));
            assertFalse(required.isFinishing());

            // Another company's server offering an optional newer version: the dashboard's check asks it (not the
            // server it asked first) and offers the update in a notification whose tap opens the update screen, which downloads.
            Files.writeString(data, Files.readString(Path.of("stubs/server/data.json")).replace("\"versionCode\": 217", "\"versionCode\": 218"));
            CompanyServer other = new CompanyServer(0, data);
            other.start();
            try {
                host.setHostID(other.url());
                hosts.updateHost(host);
                NotificationManager notifications = required.getSystemService(NotificationManager.class);
                // Clearing earlier notifications means the wait below can only succeed on one
                // posted by this dashboard's check.
                notifications.cancelAll();
                Robolectric.buildActivity(DashboardActivity.class).setup();
                assertTrue(App.waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
                // getSavedIntent returns the intent wrapped in the PendingIntent, which must be an
                // activity intent for UpdateActivity.
                PendingIntent tap = shadowOf(notifications).getAllNotifications().get(0).contentIntent;
                assertTrue(shadowOf(tap).isActivityIntent());
                assertEquals(UpdateActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
                // Opening the screen from the notification's intent must also start a download,
                // seen as a new installer intent.
                Robolectric.buildActivity(UpdateActivity.class, shadowOf(tap).getSavedIntent()).setup();
                assertEquals(Intent.ACTION_VIEW, installer().getAction());
            } finally {
                other.stop();
            }
        } finally {
            newer.stop();
        }
    }

    /** The periodic update check ends with the screen that started it, which it would otherwise keep alive, checking forever. */
    @Test
    public void periodicUpdateCheckEndsWithItsScreen() {
        ActivityController<AboutForm> about = Robolectric.buildActivity(AboutForm.class).setup();
        // The empty callback means nothing else is observed; only whether work stays queued after
        // the screen is gone.
        CheckUpdates.check(about.get(), () -> { });
        about.pause().stop().destroy();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Running the main looper ten minutes ahead executes any delayed posts; if the check
        // rescheduled itself, a next task time other than zero would remain.
        main.idleFor(Duration.ofMinutes(10));
        assertEquals(Duration.ZERO, main.getNextScheduledTaskTime());
    }

    /** The installer intent the download hands the APK to. */
    static Intent installer() throws InterruptedException {
        // Drains every activity start recorded on the application and keeps the last one that
        // carries data, skipping plain screen starts without a URI. Draining consumes those
        // starts, so later calls to HomeTest.started or installer see only newer ones.
        Intent[] install = new Intent[1];
        assertTrue(App.waitUntil(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) if (i.getData() != null) install[0] = i;
            return install[0] != null;
        }));
        return install[0];
    }

    /**
     * Depth-first search for the first TextView, buttons included, whose text equals the given
     * string exactly; returns null when none matches, which makes type throw NullPointerException
     * on an unknown key.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Types the keys on the calculator shown last and returns its display. */
    static String type(String... keys) {
        // Uses the most recently shown dialog of any kind, so the calculator must be the last
        // dialog opened before calling this.
        View calculator = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String key : keys) find(calculator, key).performClick();
        // Takes the display to be the first child of the body that holds the row of the "C" key; a
        // change to the calculator's layout breaks this lookup.
        LinearLayout body = (LinearLayout) find(calculator, "C").getParent().getParent();
        return ((TextView) body.getChildAt(0)).getText().toString();
    }

    @Test
    public void calculatorFromTheDashboardAndFromAListComputesWhatIsTyped() throws Exception {
        Intent intent = App.login("vendedor", "1234");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        dashboard.findViewById(R.id.fabCalculator).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Calculadora", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Multiplication binds tighter than addition: 12 + 3 × 4 = 12 + 12 = 24, not (12 + 3) × 4
        // = 60.
        assertEquals("24", type("1", "2", "+", "3", "×", "4", "="));
        // Continues from the shown 24: 24 ÷ 2 = 12; the next line divides by zero and expects the
        // message instead of a number.
        assertEquals("12", type("÷", "2", "="));
        assertEquals("No se puede dividir entre cero", type("÷", "0", "="));
        // C clears first, so 7.5 − 2 = 5.5 does not build on the error message.
        assertEquals("5.5", type("C", "7", ".", "5", "-", "2", "="));

        OrdersList orders = Robolectric.buildActivity(OrdersList.class).setup().get();
        shadowOf(orders).clickMenuItem(R.id.item_calculator);
        shadowOf(Looper.getMainLooper()).idle();
        // A calculator opened from a list starts empty; a leading minus makes the first operand
        // negative: −5 ÷ 4 = −1.25.
        assertEquals("-1.25", type("-", "5", "÷", "4", "="));
    }

    static String logged(String tag) {
        StringBuilder text = new StringBuilder();
        // Joins every message logged under the tag in order; gives an empty string when nothing
        // was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) text.append(item.msg);
        return text.toString();
    }

    @Test
    public void failuresAreShownAndReportedWithTheCompanyAndSeller() throws Exception {
        App.login("vendedor", "1234");
        // The report's first line is the company name and the seller's code and name in
        // parentheses; its next line names the company with its code.
        String subject = "Distribuidora Caribe Azul, SRL (V001 - Julio César Tavárez)";
        String body = "Compañía: 01 - Distribuidora Caribe Azul, SRL";

        // A caught failure: the server refuses a changed password, so its reply has no settings.
        SettingsForm form = Robolectric.buildActivity(SettingsForm.class).setup().get();
        // The name and key must be the ones the app reads, otherwise the server still gets the
        // right password and answers with settings.
        form.getSharedPreferences("MySharedPreference", Context.MODE_PRIVATE).edit().putString("passwordKey", "0000").commit();
        shadowOf(form).clickMenuItem(R.id.item_load);
        // The load asks for confirmation; pressing the dialog's yes button starts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // The load finishes off the main thread, so the test waits; org.json reports a missing key
        // as "No value for settings".
        assertTrue(App.waitUntil(() -> logged("HandleTryCatchException").contains("No value for settings")));
        assertTrue(logged("HandleTryCatchException").startsWith(subject + "\n" + body));
        assertEquals("Ha ocurrido un error: No value for settings", ShadowToast.getTextOfLatestToast());
        // The failure is shown both in a toast, with a prefix, and in a dialog with the bare
        // message.
        assertEquals("No value for settings", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTxt)).getText().toString());

        // An uncaught one, on any thread of a screen of the app.
        Thread thread = new Thread(() -> { throw new IllegalStateException("Falla de prueba"); });
        thread.start();
        // Joining waits until the thread has died, by which time its uncaught exception has been
        // handled and logged, so the assertions do not race it.
        thread.join();
        assertTrue(logged("UnCaughtException").contains(subject + "\n" + body));
        assertTrue(logged("UnCaughtException").contains("Falla de prueba"));
    }

    @Test
    public void dashboardAsksToTurnLocationOnWhenTheSettingRequiresIt() throws Exception {
        Intent intent = App.login("vendedor", "1234");
        // Clearing recorded dialogs keeps those shown by earlier steps, such as login, from
        // satisfying the null checks.
        ShadowDialog.reset();
        DashboardActivity plain = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        assertNull(ShadowDialog.getLatestDialog());

        // From here the setting requires location; permission granted with GPS on must still show
        // no prompt.
        new CommonModel(plain).getDbHandler().getWritableDatabase().execSQL("UPDATE table_settings SET require_active_gps = 1");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Both providers are turned off, the case in which the dashboard must prompt.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        // The prompt is shown through the main looper, so it is idled before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        Intent[] settings = new Intent[1];
        // Drains the dashboard's started activities and keeps the one that opens the system
        // location settings.
        for (Intent i; (i = shadowOf(dashboard).getNextStartedActivity()) != null; ) if (Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(i.getAction())) settings[0] = i;
        assertNotNull(settings[0]);
    }
}
