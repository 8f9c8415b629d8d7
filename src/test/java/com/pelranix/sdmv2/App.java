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
}
