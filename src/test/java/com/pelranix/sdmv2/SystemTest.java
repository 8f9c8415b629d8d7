package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranix.autoupdate_library.StorageUtils;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.update.UpdateActivity;
import com.pelranix.sdmv2.updates.versions.VersionModel;
import com.pelranix.sdmv2.views.forms.AboutForm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import server.CompanyServer;

/** About with the change log, the update, the calculator, errors and exit. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {

    @Before
    public void freshDatabase() {
        CommonModel.dbHandler = null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndTheChangeLogDownloadedAtLogin() throws Exception {
        AboutForm about = Robolectric.buildActivity(AboutForm.class).setup().get();
        ListView changes = about.findViewById(R.id.versionChangesListView);
        assertEquals(1, changes.getCount());
        assertEquals("Novedades de la versión 3.2.7:", row(changes, 0, R.id.versionChangesTittle));

        App.login("vendedor", "1234");
        AboutForm first = about;
        assertTrue(App.waitUntil(() -> new VersionModel(first).get().size() == 2));
        about = Robolectric.buildActivity(AboutForm.class).setup().get();
        assertTrue(text(about, R.id.versionName).startsWith("3.2.7 ("));
        changes = about.findViewById(R.id.versionChangesListView);
        assertEquals(2, changes.getCount());
        assertEquals("Novedades de la versión 3.2.7:", row(changes, 0, R.id.versionChangesTittle));
        assertEquals("- Bloqueo de la aplicación con transacciones por enviar o descarga pendiente.\n"
                + "- Montos de recibos y cheques futuristas sin aplicar restados del balance.\n", row(changes, 0, R.id.versionChanges));
        assertEquals("Novedades de la versión 3.2.6:", row(changes, 1, R.id.versionChangesTittle));
        shadowOf(about).clickMenuItem(R.id.item_list_update);
        assertEquals(UpdateActivity.class.getName(), HomeTest.started(about).getComponent().getClassName());
    }

    @Test
    public void updateTellsWhetherANewerVersionExistsAndHandsTheDownloadToTheInstaller() throws Exception {
        // As on a device, the app runs in the process named after its package (WorkManager runs work only there).
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        App.login("vendedor", "1234");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        UpdateActivity current = update;
        assertTrue(App.waitUntil(() -> current.findViewById(R.id.new_update_layout).getVisibility() == View.VISIBLE));
        assertEquals(update.getString(R.string.app_already_updated), text(update, R.id.new_update_tittle));
        assertEquals(View.INVISIBLE, update.findViewById(R.id.new_update_download_layout).getVisibility());

        // A server requiring version 218: found from the drawer's entry, then downloaded on a click.
        Path data = Files.createTempFile("data", ".json");
        Files.writeString(data, Files.readString(Path.of("stubs/server/data.json")).replace("\"versionCode\": 217, \"required\": false", "\"versionCode\": 218, \"required\": true"));
        CompanyServer newer = new CompanyServer(0, data);
        newer.start();
        try {
            HostsModel hosts = new HostsModel(update);
            HostsController host = hosts.getHost();
            host.setHostID(newer.url());
            hosts.updateHost(host);

            UpdateActivity found = Robolectric.buildActivity(UpdateActivity.class).setup().get();
            assertTrue(App.waitUntil(() -> found.findViewById(R.id.new_update_download_layout).getVisibility() == View.VISIBLE));
            assertEquals(found.getString(R.string.update_found_tittle), text(found, R.id.new_update_tittle));
            assertEquals("Versión 3.2.7: mejoras en la sincronización.", text(found, R.id.new_update_message));
            found.findViewById(R.id.btnDownloadUpdate).performClick();
            Intent install = installer();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(found.getPackageName() + ".com.pelranix.autoupdate_library.provider", install.getData().getAuthority());
            assertTrue(new File(StorageUtils.getCacheDirectory(found), "sdmv2.apk").length() > 0);
            assertTrue(App.waitUntil(() -> text(found, R.id.progress_percent).equals("100%")));

            // At the dashboard's start (periodic checks on) the required update opens the update screen, which
            // downloads at once and cannot be left.
            new CommonModel(found).getDbHandler().getWritableDatabase().execSQL("UPDATE table_settings SET send_information_periodically = 1");
            DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            Intent[] forced = new Intent[1];
            assertTrue(App.waitUntil(() -> (forced[0] = HomeTest.started(dashboard)) != null));
            assertEquals(UpdateActivity.class.getName(), forced[0].getComponent().getClassName());
            UpdateActivity required = Robolectric.buildActivity(UpdateActivity.class, forced[0]).setup().get();
            assertEquals(Intent.ACTION_VIEW, installer().getAction());
            required.getOnBackPressedDispatcher().onBackPressed();
            assertNull(HomeTest.started(required));
            assertFalse(required.isFinishing());
        } finally {
            newer.stop();
        }
    }

    /** The installer intent the download hands the APK to. */
    static Intent installer() throws InterruptedException {
        Intent[] install = new Intent[1];
        assertTrue(App.waitUntil(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) if (i.getData() != null) install[0] = i;
            return install[0] != null;
        }));
        return install[0];
    }
}
