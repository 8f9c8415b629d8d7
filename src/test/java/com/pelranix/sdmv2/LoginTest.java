package com.pelranix.sdmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void userOfTheDataFileLogsInOnline() throws Exception {
        Intent intent = App.login("vendedor", "1234");
        assertNotNull(intent);
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
    }
}
