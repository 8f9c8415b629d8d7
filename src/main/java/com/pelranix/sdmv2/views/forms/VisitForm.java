/*
 * Creates a visit record for a customer and saves it, optionally syncing it at once. onCreate
 * records a start time, builds the model and a blank VisitController, reads the customer_code and
 * visit_id extras, then runs linkObjectView, getDataFromDatabase and setCustomerData in that
 * order. Those steps load an existing visit when an id is given, fill the visit type spinner and
 * copy the customer's company and code into the controller. The spinner listener keeps
 * visitTypeMissing in step with the selection, and saveVisit, started from the menu save item,
 * refuses to save while it is true. closeWindows returns to the customer dashboard when a customer
 * code is known, otherwise to the visit list.
 */
package com.pelranix.sdmv2.views.forms;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGSpinner;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.VisitController;
import com.pelranix.sdmv2.controllers.VisitTypeController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.models.visits.VisitTypeModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.VisitRepository;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.sync.SyncBaseModel;
import com.pelranix.sdmv2.updates.sync.VisitSync;
import com.pelranix.sdmv2.updates.user_serial.UserSerialApi;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.device_info.DeviceInfo;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.pelranix.sdmv2.views.lists.VisitList;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;

public class VisitForm extends SDMActivity {
    TextView textViewCustomerName;
    EditText editTextVisitNote;


    Spinner spinnerVisitTypes;
    ArrayList<VisitTypeController> visitTypesList;

    VisitController visitController;
    VisitModel visitModel;

    String CustomerCode, start_date;
    int visitID;

    /**
     * Starts true, so saving is blocked until the spinner reports a row that maps to a real visit
     * type.
     */
    boolean visitTypeMissing = true;

    /**
     * Enabled from creation; a back press closes with response true, unlike the save paths, which
     * pass false.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindows(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_visit);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindows(true));

        start_date = DateTime.getDateTime24();

        /*
        * Instancias de modelos
        * */
        visitModel = new VisitModel(this, deviceSetting);
        visitController = new VisitController();

        Bundle bundle = getIntent().getExtras();
        // A missing bundle or key gives an empty code and id 0; visit_id arrives as a string and
        // is parsed, so "42" becomes 42.
        CustomerCode = (bundle != null ? (bundle.containsKey("customer_code") ? bundle.getString("customer_code", "").trim() : "") : "");
        visitID      = (bundle != null ? (bundle.containsKey("visit_id")      ? Integer.parseInt(bundle.getString("visit_id",       "")) : 0 ) : 0 );

        linkObjectView();
    }

    private void linkObjectView() {
        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        editTextVisitNote = findViewById(R.id.editTextVisitNote);

        spinnerVisitTypes = findViewById(R.id.spinnerVisitType);
        spinnerVisitTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reset first, so a row past the end of visitTypesList leaves the type marked
                // missing.
                visitTypeMissing = true;
                if (position < visitTypesList.size()) {
                    visitController.setVisitTypeID(visitTypesList.get(position).getVisitTypeID());
                    visitTypeMissing = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });



        getDataFromDatabase();
    }

    private void getDataFromDatabase() {
        if (visitID > 0) {
            // The stored visit replaces the blank controller, and its customer code overrides the
            // one from the extras.
            visitController = visitModel.get(visitID);
            visitID = visitController.getVisitID();
            CustomerCode = visitController.getVisitCustomerCode();
            editTextVisitNote.setText(visitController.getVisitNote());
        }

        VisitTypeModel visitTypesModel = new VisitTypeModel(this, deviceSetting);
        visitTypesList = visitTypesModel.getAllVisitType();
        ArrayList<ArrayList<String>> listsVisitTypes = visitTypesModel.getAllVisitTypeList(visitTypesList);
        // Preselects the row matching the controller's visit type id, which is the stored type
        // when a visit was loaded.
        ADGSpinner.FillAndSelectedSpinner(this, spinnerVisitTypes, listsVisitTypes, Integer.toString(visitController.getVisitTypeID()));

        setCustomerData();
    }


    private void setCustomerData() {
        if (!ADGString.emptyOrNull(CustomerCode)) {
            // When no customer is found, the name stays blank and the controller gets no company
            // or customer code.
            CustomersController customer = new CustomersModel(this, deviceSetting).getCustomerByCodeNew(CustomerCode, true, null);
            if (customer != null) {
                visitController.setVisitCompanyID(customer.getCustomerCompanyID());
                visitController.setVisitCustomerCode(customer.getCustomerCode());
                textViewCustomerName.setText(customer.getCustomerName());
            }
        }
    }



    protected void closeWindows(boolean response) {
        // A known customer code routes back to that customer's dashboard, carrying the code as an
        // extra.
        if (CustomerCode!= null && !CustomerCode.isEmpty()) {
            ArrayList<String[]> putExtras = new ArrayList<>();
            // Keys and values are passed as two parallel arrays, here one key followed by its
            // value.
            putExtras.add(new String[]{"customer_code"});
            putExtras.add(new String[]{CustomerCode});
            new ADGCloseAndStartActivity(this, false, CustomerDashActivity.class, R.string.app_name_large, putExtras);
        } else {
            new ADGCloseAndStartActivity(this, response, VisitList.class, R.string.app_name_large);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_visits, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_save) {
            saveVisit(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveVisit(MenuItem item) {
        // Disabled so a second tap cannot start another save; each failure path re-enables it, and
        // success closes the form.
        item.setEnabled(false);

        if (visitTypeMissing) {
            FancyToast.makeText(this, "Favor seleccionar un tipo de visita", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
            item.setEnabled(true);
        } else {
            /* fill and save the visit */
            visitController.setVisitDate(DateTime.getDateTime24());
            visitController.setVisitNote(editTextVisitNote.getText().toString().trim());
            // sellerController and settingsController are inherited from SDMActivity.
            visitController.setVisitSellerCode(sellerController.getSellerCode());
            // Location is stored only when both settings equal 1; element 0 of the returned array
            // is latitude and element 1 is longitude.
            if (settingsController.getRequiredActiveGPS() == 1 && settingsController.getControlLocationVendor() == 1) {
                double[] location = VisitRepository._getLocation(false);
                visitController.setLatitude(location[0]);
                visitController.setLongitude(location[1]);
            }

            // A positive result from create counts as saved; otherwise the user is told and may
            // retry.
            if (visitModel.create(visitController) > 0) {
                if (settingsController.getSyncTransactionCompleted() == 1) {
                    syncVisits();
                } else {
                    FancyToast.makeText(this, "Visita NO venta guardada correctamente!", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                    closeWindows(false);
                }
            } else {
                FancyToast.makeText(this, "Visita NO venta no guardada!", FancyToast.LENGTH_LONG, FancyToast.CONFUSING, false).show();
                item.setEnabled(true);
            }
        }
    }


    private void syncVisits() {
        // The first callback runs when a network is available, the second when none is available.
        Connectivity.isNetworkAvailable(this, false, false, () -> {
            /* checking the serial number */
            if (!DeviceInfo.getImeiOrSerialString(this).trim().matches("") && !host.getUserSerial().trim().matches("")) {
                // A passing serial check runs sync; a failing one closes the form without syncing.
                UserSerialApi.CheckSerial(this, DeviceInfo.getImeiOrSerialString(this).trim(), host.getUserSerial().trim(), this::sync, () -> closeWindows(false));
            }
        }, () -> {
            FancyToast.makeText(this, "No existe conexión a Internet o Plan de datos para el dispositivo.", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
            closeWindows(false);
        });
    }

    private void sync() {
        // Clears the shared static log before a new sync starts.
        SyncBaseModel.syncLog = null;
        // The form closes through the callback VisitSync receives, so closing waits for that
        // callback.
        new VisitSync(this, host.getHostID(), null, () -> closeWindows(false));
    }
}
