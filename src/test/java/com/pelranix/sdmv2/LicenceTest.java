/*
 * Drives the licence screens under Robolectric and checks that a serial the test server refuses
 * shows the rejection message, leaves nothing validated and keeps the screen open. The
 * company-serial test walks from splash to dashboard to the company serial screen, with the hosts
 * lookup URL taken from a system property. tearDown clears that property after every test. The
 * user-serial test first stores a host row by hand, then reopens the user serial screen so it
 * reads that row. Both tests depend on App.freshDatabase running first, since the refused company
 * serial is checked by there being no host at all.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.widget.EditText;

import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.sdm.SplashScreenActivity;
import com.pelranix.sdmv2.updates.company_serial.CompanySerialActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.user_serial.UserSerialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device licence: the replacement refuses the company serial and the user serial, and the app says so. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    @Before
    public void setUp() { App.freshDatabase(); }

    /**
     * Clearing here rather than in the test means a failed assertion still cannot leave the test
     * server's URL in place for later test classes.
     */
    @After
    public void tearDown() { System.clearProperty("sdm.hosts.url"); }

    @Test
    public void companySerialIsRefusedOnFirstRun() throws Exception {
        // Must be set before the splash screen is built, because the screens started from it read
        // the hosts URL while the test is running.
        System.setProperty("sdm.hosts.url", App.server().url() + "/hosts");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // App.next(splash) gives the intent the splash asked for; the dashboard is only created,
        // not resumed, which is enough to hand on its next intent.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, App.next(splash)).create().get();
        CompanySerialActivity serial = Robolectric.buildActivity(CompanySerialActivity.class, App.next(dashboard)).setup().get();
        ((EditText) serial.findViewById(R.id.editTextSerial)).setText("CARIBE-0001");
        serial.findViewById(R.id.button_validate).performClick();

        assertTrue(App.waitUntil(() -> "El serial no es válido.".equals(App.shownMessage())));
        // A refused company serial must leave no host stored, so the next run still asks for a
        // serial.
        assertFalse(new HostsModel(serial).existsHosts(serial));
        // The screen stays open so the user can type another serial.
        assertFalse(serial.isFinishing());
    }

    @Test
    public void userSerialIsRefused() throws Exception {
        // The permission and a fixed Android ID are set up first; the assertion on the IMEI field
        // below expects exactly this ID.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e71d2b846");
        // This first instance is only a Context for HostsModel; it is replaced below once the host
        // row exists.
        UserSerialActivity screen = Robolectric.buildActivity(UserSerialActivity.class).create().get();
        HostsController host = new HostsController();   // as the hosts directory would have stored it
        host.setHostID(App.server().url());
        host.setHostPassword(App.API_KEY);
        host.setCompanySerial("CARIBE-0001");
        new HostsModel(screen).createNewHost(host);

        // Rebuilt with setup() so the new instance reads the stored host and fills its fields on
        // start.
        screen = Robolectric.buildActivity(UserSerialActivity.class).setup().get();
        assertEquals("5f3a9c0e71d2b846", ((EditText) screen.findViewById(R.id.editTextImei)).getText().toString());
        ((EditText) screen.findViewById(R.id.editTextUserSerial)).setText("US-7781-0042");
        screen.findViewById(R.id.button_validate).performClick();

        assertTrue(App.waitUntil(() -> "El serial no es válido.".equals(App.shownMessage())));
        // The validated flag of the stored host stays 0 after a refused user serial.
        assertEquals(0, new HostsModel(screen).getHost().getSerialValidated());
        assertFalse(screen.isFinishing());
    }
}
