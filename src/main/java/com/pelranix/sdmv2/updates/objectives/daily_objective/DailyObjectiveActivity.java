/*
 * Shows one day's objectives and, for the selected one, each item's daily target set against what
 * was sold. The chosen day is held in the date field as a year-month-day string. setDate fills it
 * with today, the date button replaces it, and every change reloads the spinner from the local
 * ObjectiveHeaderCrud store. The menu's load action goes through Connectivity, asks
 * ObjectiveHeaderApi for that day's objectives, and then rebuilds the spinner from local storage.
 * Choosing a spinner entry loads its ObjectiveDetail rows into a new DayObjectiveDetailAdapter,
 * together with the header, the date and the inherited device settings.
 */
package com.pelranix.sdmv2.updates.objectives.daily_objective;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.updates.objectives.seller_objective.ObjectiveAdapter;
import com.pelranix.sdmv2.updates.objectives.seller_objective.ObjectiveDetail;
import com.pelranix.sdmv2.updates.objectives.seller_objective.ObjectiveDetailCrud;
import com.pelranix.sdmv2.updates.objectives.seller_objective.ObjectiveHeader;
import com.pelranix.sdmv2.updates.objectives.seller_objective.ObjectiveHeaderApi;
import com.pelranix.sdmv2.updates.objectives.seller_objective.ObjectiveHeaderCrud;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.internet.Connectivity;

import java.util.ArrayList;
import java.util.Locale;

public class DailyObjectiveActivity extends SDMActivity implements  View.OnClickListener {

    /**
     * Set to this in onCreate and returned by getActivity. The API, CRUD and adapter calls all
     * receive it as their activity.
     */
    Activity activity;
    /**
     * date is the selected day in year-month-day form and drives every query on this screen.
     * btnDateText is the label shown on the date button.
     */
    String date, btnDateText;
    Button btnDate;
    Spinner spinnerObjectives;
    ListView listViewObjectiveDetails;
    /**
     * Kept as fields so that a later reload can empty the existing adapters when a day has no
     * data, instead of leaving old rows on screen.
     */
    ObjectiveAdapter objectiveAdapter;
    DayObjectiveDetailAdapter dayObjectiveDetailAdapter;

    /**
     * A back press only finishes this screen, returning to whatever started it.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_objective);

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(view -> finish());

        activity = this;

        btnDate = findViewById(R.id.btnDate);
        spinnerObjectives = findViewById(R.id.spinnerObjectives);
        listViewObjectiveDetails = findViewById(R.id.listViewObjectiveDetails);

        // Must run after the views are found, because it writes the button label and fills the
        // spinner immediately.
        setDate();
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onClick(View v) {}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_objectives, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // item_load_data is the only item handled here; any other id goes to the superclass.
        if (item.getItemId() == R.id.item_load_data){
            loadData();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The API call is wrapped in a runnable handed to Connectivity.isNetworkAvailable. The API in
     * turn receives setSpinnerObjectives as the runnable to run when it finishes, so the spinner
     * is rebuilt from local storage after a download. date is read when the outer runnable runs,
     * not when the menu item is tapped.
     */
    private void loadData() {

        // Validate if we have internet
        // --------------------------------------------------------------------
        final Runnable runnableConnectivity = () -> {

            // Run runnable when the api process finish
            final Runnable runnable = this::setSpinnerObjectives;

            // Call HTTP API service passing runnable parameter
            // --------------------------------------------------------------------
             ObjectiveHeaderApi.GetDailyObjectives(getActivity(), date, runnable);
        };

        Connectivity.isNetworkAvailable(getActivity(), true, runnableConnectivity);
    }

    private void setDate() {
        date = DateTime.getDate();
        // The label pairs the date with DateTime.getDayText for that same date, in the form
        // "Fecha: <date> (<day text>)".
        btnDateText = "Fecha: " + date + " (" + DateTime.getDayText(date) + ")";
        btnDate.setText(btnDateText);
        btnDate.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (datePicker, year, month, dayOfMonth) -> {

                // DatePicker months are zero-based, so one is added before formatting. Month and
                // day are zero-padded to two digits, so month index 0 and day 5 produce
                // year-01-05.
                date = year + "-" + String.format(Locale.getDefault(), "%02d", month + 1) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
                btnDateText = "Fecha: " + date + " (" + DateTime.getDayText(date) + ")";
                btnDate.setText(btnDateText);
                setSpinnerObjectives();
            }, Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));
            datePickerDialog.show();
        });
        // Fills the spinner for today's date before the user picks any day.
        setSpinnerObjectives();
    }

    private void setSpinnerObjectives() {

        ObjectiveHeaderCrud objectiveHeaderCrud = new ObjectiveHeaderCrud(getActivity());

        // With a date, only that day's objectives are listed; a null date falls back to the
        // unfiltered getObjectives(). When the chosen day has no objectives, the spinner and
        // detail adapters are emptied so rows from the previous day disappear.
        if(date != null) {
            if(objectiveHeaderCrud.getObjectives(date) != null) {
                objectiveAdapter = new ObjectiveAdapter(getApplicationContext(), objectiveHeaderCrud.getObjectives(date));
            } else {
                if(objectiveAdapter != null) {
                    objectiveAdapter.clear();
                    objectiveAdapter.notifyDataSetChanged();
                }
                if(dayObjectiveDetailAdapter != null) {
                    dayObjectiveDetailAdapter.clear();
                    dayObjectiveDetailAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if(objectiveHeaderCrud.getObjectives() != null) {
                objectiveAdapter = new ObjectiveAdapter(getApplicationContext(), objectiveHeaderCrud.getObjectives());
            } else {
                if(objectiveAdapter != null) {
                    objectiveAdapter.clear();
                    objectiveAdapter.notifyDataSetChanged();
                }
            }
        }

        // The listener is attached again on every reload. Each selection loads that objective's
        // details, including the selection the spinner makes by itself after a new adapter is set.
        spinnerObjectives.setAdapter(objectiveAdapter);
        spinnerObjectives.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ObjectiveHeader objectiveHeader = (ObjectiveHeader) parent.getItemAtPosition(position);
                if (objectiveHeader != null) {
                    setDayObjectiveDetails(objectiveHeader);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Details are read from local storage by objective id. A non-empty list gets a fresh adapter,
     * while an empty or null result clears the current adapter so the list does not keep the
     * previous objective's rows.
     */
    private void setDayObjectiveDetails(ObjectiveHeader objective){

        ObjectiveDetailCrud objectiveDetailCrud = new ObjectiveDetailCrud(getActivity());

        ArrayList<ObjectiveDetail> objectiveDetails = objectiveDetailCrud.getDetails(objective.getObjective_id());

        if (objectiveDetails != null && !objectiveDetails.isEmpty()) {
            dayObjectiveDetailAdapter = new DayObjectiveDetailAdapter(getActivity(), objectiveDetails, objective, date, this.deviceSetting);
            listViewObjectiveDetails.setAdapter(dayObjectiveDetailAdapter);
        } else {
            if(dayObjectiveDetailAdapter != null) {
                dayObjectiveDetailAdapter.clear();
                dayObjectiveDetailAdapter.notifyDataSetChanged();
            }
        }

    }
    
}
