/*
 * Shows the settings dashboard: a list of four options (company, seller, device control and
 * database tools), each opening its own screen when tapped. The screen-opening work is done by
 * ADGCloseAndStartActivity, and both the toolbar's navigation button and the menu's return item go
 * back to DashboardActivity through closeWindow.
 */
package com.pelranix.sdmv2.sdm;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.SettingsOptionsAdapter;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.views.forms.CompanyForm;
import com.pelranix.sdmv2.views.forms.SellerForm;
import com.pelranix.sdmv2.views.forms.SettingsForm;
import com.pelranix.sdmv2.views.lists.DatabaseToolsList;

public class DashboardSettings extends SDMActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These four arrays are read in parallel by position. The adapter gets the texts and
        // icons, and the click listener indexes targetClasses with the tapped row, so an entry
        // added or moved in one array must be added or moved in all four.
        final Class<?>[] targetClasses = new Class<?>[]{
                CompanyForm.class,
                SellerForm.class,
                SettingsForm.class,
                DatabaseToolsList.class
        };

        final String[] options = {
                getString(R.string.option_company),
                getString(R.string.option_seller),
                getString(R.string.option_control),
                getString(R.string.option_database_tools)
        };

        final String[] options_details = {
                getString(R.string.option_company_details),
                getString(R.string.option_seller_details),
                getString(R.string.option_control_details),
                getString(R.string.option_database_tools_details)
        };

        final int[] icons = {
                R.drawable.ic_company,
                R.drawable.ic_seller,
                R.drawable.ic_device_setting,
                R.drawable.ic_database_tools
        };

        setContentView(R.layout.view_dashboard_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation (back) button returns to the dashboard the same way the menu's
        // return item does.
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        ListView listView = findViewById(R.id.listViewOptionsSettings);
        SettingsOptionsAdapter SettingOptionsAdapter = new SettingsOptionsAdapter(getApplicationContext(), options, options_details, icons);
        listView.setAdapter(SettingOptionsAdapter);

        // Example: tapping the third row (position 2) opens SettingsForm. The same false flag and
        // app name resource are passed as in closeWindow.
        listView.setOnItemClickListener((parent, view, position, id) -> new ADGCloseAndStartActivity(this, false, targetClasses[position], R.string.app_name_large));

    }//END onCreate

    /**
     * Returns to DashboardActivity through ADGCloseAndStartActivity; shared by the toolbar
     * navigation button and the return menu item.
     */
    private void closeWindow() {
        new ADGCloseAndStartActivity(this, false, DashboardActivity.class, R.string.app_name_large);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_general, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_return_app) {
            closeWindow();
        }
        // Returns true for every item, so even unmatched ids count as handled and never reach the
        // superclass.
        return true;
    }


}//END
