package com.pelranix.sdmv2.views.forms;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGKeyBoard;
import com.pelranix.sdmv2.adgu.libs.ADGSpinner;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.sdm.DashboardSettings;

import java.util.ArrayList;

/**
 *  Clase que maneja la actividad para la informacion de la compañia.
 */
public class CompanyForm extends SDMActivity {

    Spinner spinner_companies;
    EditText editTextCompanyRNC,editTextCompanyPhones,editTextCompanyTown,editTextCompanyAddress;
    ArrayList<CompaniesController> companies;


    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    @Override
    public void onCreate(Bundle SavedInstanceState)
    {
        super.onCreate(SavedInstanceState);
        setContentView(R.layout.form_company);

        // Registrar el OnBackPressedCallback
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar myToolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationOnClickListener(v -> {
            closeWindow();
        });

        linkObjectView();

    }

    /**
     *  Método que cierra esta ventana.
     */
    private void closeWindow(){

        // Both back and toolbar navigation return to the settings dashboard.
        new ADGCloseAndStartActivity(this, false, DashboardSettings.class, R.string.app_name_large);
    }

    /**
     *  Método que enlaza los controles de la vista con los objetos del dispositivo.
     */
    public void linkObjectView(){

        ADGKeyBoard.hide(this);

        // Controles
        spinner_companies               = findViewById(R.id.spinnerCompany);
        editTextCompanyRNC              = findViewById(R.id.editTextCompanyRNC);
        editTextCompanyPhones           = findViewById(R.id.editTextCompanyPhones);
        editTextCompanyTown             = findViewById(R.id.editTextCompanyTown);
        editTextCompanyAddress          = findViewById(R.id.editTextCompanyAddress);

        // Todos los controles a Disabled
        editTextCompanyRNC.setEnabled(false);
        editTextCompanyPhones.setEnabled(false);
        editTextCompanyTown.setEnabled(false);
        editTextCompanyAddress.setEnabled(false);

        // Eventos
        spinner_companies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position is used as an index into companies, which assumes the
                // spinner lists are built in the same order.
                fillViewObjects(companies.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Runs after the listener is set, so the company preselected while filling the spinner
        // also fills the fields.
        getCompaniesFromLocalDatabase();
    }

    /**
     *  Método que carga la tabla "companies" de la base local.
     */
    public void getCompaniesFromLocalDatabase() {

        String[] _session_vars = getSessionVars();

        // Obteniendo las compañias para ser cargadas al spinner correspondiente.
        CompaniesModel companiesModel = new CompaniesModel(this);
        // companies must be assigned before the spinner is filled, because the selection listener
        // indexes into it.
        companies = companiesModel.getAllCompanies(_session_vars);
        ArrayList<ArrayList<String>> listsCompanies = companiesModel.getAllCompaniesLists(companies);

        // Llenando el spinner con las compañias existentes.
        ADGSpinner.FillAndSelectedSpinner(this, spinner_companies, listsCompanies, deviceSetting.getDeviceSettingCompanyCode());
    }

    /**
     *  Método que asigna los valores de cada controller en los controles relacionados.
     */
    public void fillViewObjects(CompaniesController _company){

        // Informaciones de la compañia
        editTextCompanyRNC.setText(_company.getCompanyRnc());
        editTextCompanyPhones.setText(_company.getCompanyPhones());
        editTextCompanyTown.setText(_company.getCompanyTown());
        editTextCompanyAddress.setText(_company.getCompanyAddress());
    }

}
