/*
 * Shows a fixed menu of five objective reports and opens the matching screen when a row is tapped.
 * onCreate builds four parallel arrays in the same order: enum keys, titles, descriptions and
 * icons. It hands the display arrays to ObjectivesAdapter and maps a tapped row's position back to
 * an enum key through options_calls. Back presses and the toolbar's navigation button both go
 * through closeWindow, which leaves through ADGCloseAndStartActivity toward DashboardActivity
 * instead of simply finishing.
 */
package com.pelranix.sdmv2.updates.objectives;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.ObjectivesAdapter;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.objectives.daily_objective.DailyObjectiveActivity;
import com.pelranix.sdmv2.updates.objectives.day_effectiveness.DayEffectivenessActivity;
import com.pelranix.sdmv2.updates.objectives.distribution.DistributionActivity;
import com.pelranix.sdmv2.updates.objectives.drop_size.DropSizeActivity;
import com.pelranix.sdmv2.updates.objectives.seller_objective.SellerObjectiveActivity;

import java.lang.ref.WeakReference;

public class ObjectivesActivity extends SDMActivity {

    /**
     * Keys for the menu rows, which the item click switch dispatches on. A new report needs a
     * value here, an entry in each of the four arrays and a case in the switch.
     */
    public enum options_type {
        day_effectiveness,
        distribution,
        drop_size,
        seller_objective,
        daily_objective
    }

    /**
     * Enabled from construction, so every system back press is routed to closeWindow instead of
     * the default finish.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
           closeWindow();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Publishes this screen in Repository's shared static slot. Because it is a WeakReference,
        // that slot does not keep the activity from being garbage collected after it is destroyed.
        Repository._Activity = new WeakReference<>(this);

        // The index in each array is the row position, so options_calls[i], options[i],
        // options_details[i] and icons[i] all describe row i. The four arrays must keep the same
        // length and order, or a tap opens the wrong screen or indexes out of bounds.
        final options_type[] options_calls = {options_type.day_effectiveness,
                                          options_type.distribution,
                                          options_type.drop_size,
                                          options_type.seller_objective,
                                          options_type.daily_objective};

        final String[] options = {getString(R.string.day_effectiveness),
                                    getString(R.string.distribution),
                                    getString(R.string.drop_size),
                                    getString(R.string.seller_objective_title),
                                    getString(R.string.daily_objective_title)};

        final String[] options_details = {getString(R.string.day_effectiveness_details),
                getString(R.string.distribution_details),
                getString(R.string.drop_size_details),
                getString(R.string.seller_objective_description),
                getString(R.string.daily_objective_description)};

        final int[] icons = {R.drawable.ic_chart,
                R.drawable.ic_distribution,
                R.drawable.drop_size,
                R.drawable.ic_chart_128_2,
                R.drawable.ic_piechart_128};

        setContentView(R.layout.activity_objectives);

        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is started.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        ListView listView = findViewById(R.id.listViewOptions);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(view -> closeWindow());

        ObjectivesAdapter objectivesAdapter = new ObjectivesAdapter(getApplicationContext(), options, options_details, icons);

        listView.setAdapter(objectivesAdapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {

            // Example: a tap on position 2 reads drop_size and opens DropSizeActivity. Every enum
            // value has its own case, so no default branch is reached.
            switch (options_calls[position]) {

                case day_effectiveness:
                    openDayEffectivenessActivity();
                    break;
                case distribution:
                    openDistributionActivity();
                    break;
                case drop_size:
                    openDropSizeActivity();
                    break;
                case seller_objective:
                    openSellerObjectiveActivity();
                    break;
                case daily_objective:
                    openDailyObjectiveActivity();
                    break;
            }

        });
    }

    /**
     * Shared exit path for back presses and the toolbar. The false flag, the DashboardActivity
     * target and the app name string are passed unchanged to ADGCloseAndStartActivity.
     */
    private void closeWindow() {
        new ADGCloseAndStartActivity(ObjectivesActivity.this, false, DashboardActivity.class, R.string.app_name_large);
    }

    /**
     * Each open method starts its screen on top of this one without finishing it, so this menu
     * stays below it on the back stack.
     */
    private void openDayEffectivenessActivity() {
        Intent intent = new Intent(ObjectivesActivity.this, DayEffectivenessActivity.class);
        startActivity(intent);
    }

    private void openDistributionActivity() {
        Intent intent = new Intent(ObjectivesActivity.this, DistributionActivity.class);
        startActivity(intent);
    }

    private void openDropSizeActivity() {
        Intent intent = new Intent(ObjectivesActivity.this, DropSizeActivity.class);
        startActivity(intent);
    }

    private void openSellerObjectiveActivity() {
        Intent intent = new Intent(ObjectivesActivity.this, SellerObjectiveActivity.class);
        startActivity(intent);
    }

    private void openDailyObjectiveActivity() {
        Intent intent = new Intent(ObjectivesActivity.this, DailyObjectiveActivity.class);
        startActivity(intent);
    }

}
