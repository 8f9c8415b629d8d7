/*
 * Returns to the dashboard by handing the current activity, DashboardActivity and the large app
 * name string to ADGCloseAndStartActivity.
 */
package com.pelranix.sdmv2.repositories;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;

public class MainRepository extends Repository {

    public static void goToMain() {
        new ADGCloseAndStartActivity(_Activity.get(), false, DashboardActivity.class, R.string.app_name_large);
    }
}
