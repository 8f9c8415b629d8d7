/*
 * Checks login against the local data and the server. App.login returns the dashboard intent after
 * an online login. The test then reads back, through the models, every setting and catalogue the
 * login stored: device codes, company, admin settings, the user with its hashed password, the
 * seller and the NCF sequences. With the network marked disconnected, the form is then driven by
 * hand. A wrong password gets the local error and a right one still reaches the dashboard, so the
 * offline path checks the stored user. The second test has a validated device but no stored user,
 * and expects the server's own message and nothing stored.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.models.system.NCFSequenceModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.models.system.UsersModel;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.views.forms.LoginForm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() { App.freshDatabase(); }

    /** LoginForm on the device as it is (no seeding), with the user's entries, after a tap on the login button. */
    private static LoginForm tapLogin(String user, String password) {
        // setup() runs the full create-start-resume cycle, so the views exist and their click
        // listeners are attached before the text is set and the button clicked.
        LoginForm form = Robolectric.buildActivity(LoginForm.class).setup().get();
        ((EditText) form.findViewById(R.id.editTextUserName)).setText(user);
        ((EditText) form.findViewById(R.id.editTextUserPassword)).setText(password);
        form.findViewById(R.id.button_login).performClick();
        return form;
    }

    @Test
    public void userOfTheDataFileLogsInOnlineThenOffline() throws Exception {
        Intent intent = App.login("vendedor", "1234");
        assertNotNull(intent);
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());

        LoginForm form = Robolectric.buildActivity(LoginForm.class).create().get();
        DeviceSettingsController device = new DeviceSettingsModel(form).getDeviceSettings();
        assertEquals("01", device.getDeviceSettingCompanyCode());
        assertEquals("01", device.getDeviceSettingCompanyCatalogCode());
        assertEquals("V001", device.getDeviceSettingSellerCode());
        assertEquals("CC01", device.getDeviceSettingCostCenterCode());
        assertEquals("A01", device.getDeviceSettingWarehouseCode());
        assertEquals("C001", device.getDeviceSettingCollectorCode());
        assertEquals("Distribuidora Caribe Azul, SRL", new CompaniesModel(form).getCompany("01").getCompanyName());
        // Settings keep the MD5 of the password, not the plain text, so the expected value is
        // hashed the same way.
        assertEquals(ADGString.md5("admin"), new SettingsModel(form, device).getSettings(1).getPassword());
        // getUser looks the user up by name together with the MD5 of the password, so passing the
        // plain text would find nothing.
        assertEquals("Julio César Tavárez", new UsersModel(form).getUser("vendedor", ADGString.md5("1234")).getUserName());
        assertEquals("A01", new SellersModel(form, device).getSeller("V001").getSellerWarehouseCode());
        // Four NCF sequences are stored for this device.
        assertEquals(4, new NCFSequenceModel(form, device).get().size());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network is made the active one, so the two logins below must be
        // decided from local data only.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        LoginForm wrong = tapLogin("vendedor", "4321");
        // This is the local refusal message, worded differently from the server's message in the
        // other test, which tells the two paths apart.
        assertTrue(App.waitUntil(() -> "Usuario o clave de atenticación incorrecta.".equals(App.shownMessage())));
        assertFalse(wrong.isFinishing());
        // The correct password now succeeds without a network, which proves the online login above
        // stored the user.
        Intent offline = App.next(tapLogin("vendedor", "1234"));
        assertEquals(DashboardActivity.class.getName(), offline.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        App.validatedDevice(Robolectric.buildActivity(LoginForm.class).create().get());
        LoginForm form = tapLogin("vendedor", "9999");
        // Without stored users, the login goes to the server and its message is shown as received.
        assertTrue(App.waitUntil(() -> "Usuario o contraseña incorrectos".equals(App.shownMessage())));
        assertFalse(form.isFinishing());
        // A refused login must not store any user; UsersExists returning 0 checks this.
        assertEquals(0, new UsersModel(form).UsersExists());
    }
}
