/*
 * Shows seller objectives for a chosen date range. Both dates start as today's date. Picking a new
 * date in either dialog re-reads the local headers into the spinner. The load-data menu item
 * checks connectivity, calls ObjectiveHeaderApi.Get for the current range, and refreshes the
 * spinner through a callback. Choosing a spinner item fills the summary fields and the detail
 * list. The objectives layout stays hidden until a query returns rows.
 */
package com.pelranix.sdmv2.updates.objectives.seller_objective;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.internet.Connectivity;

import java.util.Locale;

public class SellerObjectiveActivity extends SDMActivity {
    /**
     * Set to this in onCreate. It is the Context passed to dialogs, connectivity checks and the
     * CRUD classes.
     */
    Activity activity;

    ObjectiveDetailsAdapter objectiveDetailsAdapter;

    ObjectiveAdapter objectiveAdapter;
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            finish();
        }
    };

    TextView objectiveFromDateText, objectiveToDateText , amountText , workDaysText , dailyAmountText ;
    ListView listViewObjectiveDetails;
    Spinner spinnerObjectives;

    /**
     * Range bounds as text. The date pickers build them in zero-padded year-month-day form so the
     * text comparisons in ObjectiveHeaderCrud order correctly.
     */
    String fromDate, toDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_objective);

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        var toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

       activity = this;

        objectiveFromDateText = findViewById(R.id.objectiveFromDateText);
        objectiveToDateText = findViewById(R.id.objectiveToDateText);
        amountText = findViewById(R.id.amountText);
        workDaysText = findViewById(R.id.workDaysText);
        dailyAmountText = findViewById(R.id.dailyAmountText);
        listViewObjectiveDetails = findViewById(R.id.listViewObjectiveDetails);
        spinnerObjectives = findViewById(R.id.spinnerObjectives);

        // The layout starts hidden with blank fields. Nothing is queried until a date is picked or
        // data is loaded from the menu.
        findViewById(R.id.objectives_layout).setVisibility(View.INVISIBLE);
        clearObjectiveDetails();
        setDate();
    }
    public Activity getActivity(){
        return activity;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_objectives, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_load_data) {
            loadData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadData() {
        // The fetch runs only when Connectivity reports a network. setSpinnerObjectives is passed
        // to ObjectiveHeaderApi.Get as the callback for when its work finishes, so the spinner
        // reflects the newly stored rows.
        Runnable runnableConnectivity = () -> {

            Runnable swipeRefreshLayoutRunnable=()-> {
                setSpinnerObjectives();
            };
            ObjectiveHeaderApi.Get(getActivity(),fromDate,toDate,swipeRefreshLayoutRunnable);
        };

        Connectivity.isNetworkAvailable(getActivity(), true, runnableConnectivity);
    }

    private void setDate() {
        fromDate = DateTime.getDate();
        toDate = DateTime.getDate();
        ((TextView)findViewById(R.id.fromDateText)).setText(fromDate);
        ((TextView)findViewById(R.id.toDateText)).setText(toDate);

        findViewById(R.id.fromDateBtn).setOnClickListener(view->{
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, day) -> {
                // DatePicker gives a zero-based month, so 1 is added. %02d then pads the month and
                // day, so month index 0 becomes 01 and day 7 becomes 07, keeping the string order
                // equal to the date order.
                fromDate = year+"-"+String.format(Locale.getDefault(), "%02d",(month+1))+"-"+String.format(Locale.getDefault(), "%02d",day);
                ((TextView)findViewById(R.id.fromDateText)).setText(fromDate);
                setSpinnerObjectives();
            },  Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth())-1, Integer.parseInt(DateTime.getDay()));
            datePickerDialog.show();
        });

        findViewById(R.id.toDateBtn).setOnClickListener(view->{
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, day) -> {
                // This builds toDate the same way as fromDate, so both bounds compare consistently
                // as text.
                toDate = year+"-"+String.format(Locale.getDefault(), "%02d",(month+1))+"-"+String.format(Locale.getDefault(), "%02d",day);
                ((TextView)findViewById(R.id.toDateText)).setText(toDate);
                setSpinnerObjectives();
            },  Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth())-1, Integer.parseInt(DateTime.getDay()));
            datePickerDialog.show();
        });
    }
    /**
     * Rebuilds the spinner from the local table. With both bounds set, only objectives inside the
     * range are used. Otherwise all headers are used. The query runs once for the null check and
     * again to fill the adapter. When nothing matches, the old adapter is emptied and the layout
     * hidden.
     */
    private void setSpinnerObjectives(){
        ObjectiveHeaderCrud objectiveHeaderCrud = new ObjectiveHeaderCrud(getActivity());

        if(fromDate!=null && toDate!=null){
            if(objectiveHeaderCrud.getObjectives(fromDate, toDate) !=null){
                findViewById(R.id.objectives_layout).setVisibility(View.VISIBLE);
                objectiveAdapter = new ObjectiveAdapter(
                        getApplicationContext(), objectiveHeaderCrud.getObjectives(fromDate, toDate));
            }else {
                findViewById(R.id.objectives_layout).setVisibility(View.INVISIBLE);
                if(objectiveAdapter!=null){
                    objectiveAdapter.clear();
                    objectiveAdapter.notifyDataSetChanged();
                }
            }
        }
        else if(objectiveHeaderCrud.getObjectives()!=null) {
            findViewById(R.id.objectives_layout).setVisibility(View.VISIBLE);
            objectiveAdapter = new ObjectiveAdapter(
                    getApplicationContext(), objectiveHeaderCrud.getObjectives());
        }
        else{
            findViewById(R.id.objectives_layout).setVisibility(View.INVISIBLE);
            if(objectiveAdapter!=null){
                objectiveAdapter.clear();
                objectiveAdapter.notifyDataSetChanged();
            }
        }


        // The emptied adapter, or null if none was ever created, is attached when nothing matched.
        // A fresh listener replaces the previous one on every refresh.
        spinnerObjectives.setAdapter( objectiveAdapter);

        spinnerObjectives.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long itemId) {
               // A null item clears the summary, so fields from an earlier objective are not left
               // showing.
               ObjectiveHeader objective = (ObjectiveHeader) parent.getItemAtPosition(pos);
               if( objective!= null){
                   setObjectiveDetails(objective);
               } else{
                   clearObjectiveDetails();
               }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }
    private void clearObjectiveDetails(){
        objectiveFromDateText.setText("");
        objectiveToDateText.setText("");
        amountText.setText("");
        workDaysText.setText("");
        dailyAmountText.setText("");
    }
    /**
     * Fills the summary and detail list for one objective. The daily amount is month_objective
     * divided by work_days: 3000 over 20 days shows 150.00. With 0 work days the double division
     * gives Infinity, or NaN when the objective is also 0, and that text is displayed.
     */
    private void setObjectiveDetails(ObjectiveHeader objective) {
        if(objective.getFrom_date()!=null)
            objectiveFromDateText.setText(objective.getFrom_date());
        if(objective.getTo_date()!=null)
            objectiveToDateText.setText(objective.getTo_date());
        // %,.2f groups thousands and keeps two decimals using the device locale. In an English
        // locale, 12345.6 shows as 12,345.60.
        amountText.setText(String.format(Locale.getDefault(),"%,.2f",objective.getMonth_objective()));
        workDaysText.setText(String.valueOf(objective.getWork_days()));
        double daily_amount = (objective.getMonth_objective()/objective.getWork_days());
        dailyAmountText.setText(String.format(Locale.getDefault(),"%,.2f",daily_amount));

        // The details are read again by objective id rather than taken from those
        // ObjectiveHeaderCrud already attached to the header.
        ObjectiveDetailCrud objectiveDetailCrud = new ObjectiveDetailCrud(getActivity());
        var details = objectiveDetailCrud.getDetails(objective.getObjective_id());
        if(details!=null && !details.isEmpty()){
           objectiveDetailsAdapter= new ObjectiveDetailsAdapter(getActivity(),details,objective,deviceSetting);
           listViewObjectiveDetails.setAdapter(objectiveDetailsAdapter);
        }else {
            // When there are no details, the existing list is emptied so the previous objective's
            // lines do not remain on screen.
            if(objectiveDetailsAdapter!=null){
                objectiveDetailsAdapter.clear();
                objectiveDetailsAdapter.notifyDataSetChanged();
            }
        }
    }
}
