/*
 * Drives the first launch of the app under Robolectric and checks which screen each step leads to.
 * The splash activity is fully set up and App.next reads the intent it started, which must name
 * the dashboard. The dashboard is only created from that intent, must already be finishing, and
 * its own started intent must name CompanySerialActivity. That screen is set up, must have its
 * serial field and validate button, and is rendered to target/start.png.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelranix.sdmv2.sdm.SplashScreenActivity;
import com.pelranix.sdmv2.updates.company_serial.CompanySerialActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The program's start on a fresh install: Splash → Dashboard → CompanySerialActivity; leaves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Renders the activity's decor view off screen at a fixed 480 by 854 and writes it as a PNG to
     * target/<name>. The target directory must already exist, since FileOutputStream does not
     * create it, and an existing file of that name is overwritten.
     */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888);
        // Measuring with EXACTLY specs forces the root to the bitmap's size whatever its layout
        // params ask for, and laying it out at the origin makes draw cover the whole bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(854, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 854);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void freshInstallLeadsToCompanySerial() throws Exception {
        // The hosts URL property points at the test server's /hosts path and is set before the
        // splash activity is built.
        System.setProperty("sdm.hosts.url", App.server().url() + "/hosts");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent toDashboard = App.next(splash);
        assertEquals(DashboardActivity.class.getName(), toDashboard.getComponent().getClassName());

        // On a first run the dashboard finishes in onCreate, so Android neither starts nor resumes it.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, toDashboard).create().get();
        assertTrue(dashboard.isFinishing());
        Intent toSerial = App.next(dashboard);
        assertEquals(CompanySerialActivity.class.getName(), toSerial.getComponent().getClassName());

        CompanySerialActivity serial = Robolectric.buildActivity(CompanySerialActivity.class, toSerial).setup().get();
        assertNotNull(serial.findViewById(R.id.editTextSerial));
        assertNotNull(serial.findViewById(R.id.button_validate));
        screenshot(serial, "start.png");
    }
}
