/*
 * Logs a user in against credentials stored on the device or against the configured host's web
 * service, and on a successful online check loads the returned configuration into local tables.
 * userLogin validates the static _userName and _userPassword and writes the name to the host
 * record. It then hands Connectivity.isNetworkAvailable two paths: checkUserInWS, and a lambda
 * whose messages cover the no-connection case. checkUserInWS posts the credentials and passes the
 * reply body to Receiving, which stores each JSON section through its model. On full success
 * setSetting builds device settings from the first user-company row and opens the dashboard; on a
 * failed section deleteAllData erases the listed tables.
 */
package com.pelranix.sdmv2.repositories;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.controllers.UsersCompaniesController;
import com.pelranix.sdmv2.controllers.UsersControllers;
import com.pelranix.sdmv2.models.inventoryAndBilling.SequenceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.WarehousesModel;
import com.pelranix.sdmv2.models.receivables.DaysModel;
import com.pelranix.sdmv2.models.system.BanksModel;
import com.pelranix.sdmv2.models.system.CollectorsModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.NCFSequenceModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.models.system.TypesPriceModel;
import com.pelranix.sdmv2.models.system.UsersCompaniesModel;
import com.pelranix.sdmv2.models.system.UsersModel;
import com.pelranix.sdmv2.models.system.UsersWarehousesModel;
import com.pelranix.sdmv2.models.visits.VisitTypeModel;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.modules.ModulesByUserModel;
import com.pelranix.sdmv2.updates.returns.ReturnModel;
import com.pelranix.sdmv2.updates.versions.VersionApi;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.internet.ADGVolley;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.pelranix.sdmv2.views.forms.LoginForm;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the static _Activity, _DeviceSetting, _User and sharedPreference values that its
 * methods read but never declare, so each call works on whatever activity and settings are current
 * at that moment.
 */
public class UsersRepository extends Repository {

    //region Declare variables.
    public static String _userName = "",  _userPassword = "";
    //endregion

    public static void userLogin() {
        // Update host user.
        HostsModel hostModel = new HostsModel(_Activity.get());
        // The host user is written before validation runs, so even an empty name is saved to the
        // host record before the alert returns.
        HostsController hostController = hostModel.getHost();
        hostController.setHostUser(_userName);
        hostModel.updateHost(hostController);
        // validate user name and password.
        boolean _response = true;
        // Each missing field appends one line, so with both fields empty the alert body is
        // "-Nombre de usuario. \n-Contraseña. \n".
        String _message = "";
        if (ADGString.emptyOrNull(_userName)) {
            _response = false;
            _message = _message + "-Nombre de usuario. \n";
        }
        if (ADGString.emptyOrNull(_userPassword)) {
            _response = false;
            _message = _message + "-Contraseña. \n";
        }
        // Returning here means no network check or request happens while either credential is
        // empty.
        if (!_response) {
            CreateDialog.MessageAlert(_Activity.get(), "Favor especificar:", _message);
            return;
        }
        // Look up the user stored in the device, used when there is no connection.
        UsersModel _userModel = new UsersModel(_Activity.get());
        // The local lookup is done before the connectivity check so the no-connection lambda can
        // read the result without touching the database again.
        UsersControllers _userController = _userModel.getUser(_userName, _userPassword);

        // Checking user in web service.
        Connectivity.isNetworkAvailable(_Activity.get(), false, false, UsersRepository::checkUserInWS, () -> {

            // A device with no stored settings and no matching local user cannot log in offline at
            // all, so it gets the no-connection message instead of a wrong-credentials one.
            if (_DeviceSetting.getDeviceSettingExists() == 0 && ADGString.emptyOrNull(_userController.getUserNickName())) {
                CreateDialog.MessageAlert(_Activity.get(), "Sin conexión", "No existe conexión a Internet o Plan de datos para el dispositivo.");
            }
            else if (!ADGString.emptyOrNull(_userController.getUserNickName())) {
                registerSession();
                String[] keys = {"check_updates"};
                String[] values = {"1"};
                // The extras list holds the keys array first and the values array second, paired
                // by index, so "check_updates" maps to "1".
                ArrayList<String[]> putExtras = new ArrayList<>();
                putExtras.add(keys);
                putExtras.add(values);
                new ADGCloseAndStartActivity(_Activity.get(), false, DashboardActivity.class, R.string.app_name_large, putExtras);
            }
            else {
                // Reached when the device already has settings but no stored user matches the
                // given name and password.
                CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "Usuario o clave de atenticación incorrecta.");
            }
        });
    }

    /**
     * Saves the current credentials under nameKey and passwordKey; apply queues the write to disk
     * asynchronously rather than blocking the caller.
     */
    private static void registerSession() {
        SharedPreferences.Editor _edit = sharedPreference.edit();
        _edit.putString("nameKey", _userName);
        _edit.putString("passwordKey", _userPassword);
        _edit.apply();
    }

    private static void checkUserInWS() {
        //region Get host information.
        HostsModel hostsModel = new HostsModel(_Activity.get());
        // The host row supplies both the base URL and the apikey header for the request below.
        HostsController host = hostsModel.getHost();
        // With no host configured the method returns before showing any progress indicator, so
        // nothing is left on screen to reset.
        if (!hostsModel.existsHosts(_Activity.get()))
            return;
        //endregion
        //region Start a progress dialog.
        CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(_Activity.get());
        // On the login screen the login button is hidden behind the inline progress bar, which
        // also blocks a second tap; any other screen gets the spinner dialog instead.
        if (_Activity.get() instanceof LoginForm) {
            _Activity.get().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            _Activity.get().findViewById(R.id.button_login).setVisibility(View.INVISIBLE);
        }
        else {
            customProgressBarSpinner.show(_Activity.get().getString(R.string.sync_progress_dialog_message), false);
        }
        //endregion
        // Build the POST request that checks the user in the web service.
        StringRequest jsonArrayRequest = new StringRequest (Request.Method.POST, host.getHostID() + "/settings/checkusersinws/",
        (String _response) -> {
            // Receiving runs before the indicator is reset, so the login button reappears only
            // after the reply has been handled and any resulting dialog is up.
            Receiving(_response);
            if (_Activity.get() instanceof LoginForm) {
                _Activity.get().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                _Activity.get().findViewById(R.id.button_login).setVisibility(View.VISIBLE);
            }
            else {
                customProgressBarSpinner.dismiss();
            }
        }, (VolleyError error) -> {
            // The error path restores the same controls as the success path, so a failed request
            // never leaves the button hidden or the spinner showing.
            ADGVolley.onErrorResponse(_Activity.get(), error, _Activity.get().getString(R.string.app_name_large));
            if (_Activity.get() instanceof LoginForm) {
                _Activity.get().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                _Activity.get().findViewById(R.id.button_login).setVisibility(View.VISIBLE);
            }
            else {
                customProgressBarSpinner.dismiss();
            }
        }) {
            // The host password travels as the apikey header, and the form-urlencoded content type
            // matches how Volley encodes the map returned by getParams.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type","application/x-www-form-urlencoded");
                headers.put("apikey", host.getHostPassword());
                return headers;
            }
            @Override
            protected Map<String, String> getParams(){
                // The credentials are sent as form fields user_name and user_password in the POST
                // body.
                Map<String, String> params = new HashMap<>();
                params.put("user_name", _userName);
                params.put("user_password", _userPassword);
                return params;
            }
        };
        // Start the queue request.
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Parses the reply body; when it carries error set to true, only the server message is shown
     * and nothing is stored.
     */
    public static void Receiving(String _response) {
        try {
            JSONObject response = new JSONObject(_response);
            if (response.has("error") && response.getBoolean("error")) {
                CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), response.getString("message"));
            }
            else {
                // The else-if chain stops at the first repository that reports unsynchronized
                // records, since a single one is enough to trigger the prompt.
                boolean doc = false;
                // Verify if there are pending documents to process.
                //region Verify Pending Documents.
                if (OrdersRepository.verifyOrdersUnsynchronized()) doc = true;
                else if (VisitRepository.verifyOrdersUnsynchronized()) doc = true;
                else if (ReceivablesRepository.verifyReceiptIncomeUnsynchronized()) doc = true;
                else if (InvoiceRepository.verifyInvoiceUnsynchronized()) doc = true;
                else if (CustomersRepository.verifyCustomerNewUnsynchronized()) doc = true;
                //endregion
                // Execute main update function.
                Runnable runnable = () -> {
                    // The four required sections (companies, settings, users, users_companies) are
                    // read with getJSONArray, which throws JSONException when a key is absent;
                    // every later section is guarded by has and a length check, so a missing or
                    // empty array there is skipped without marking failure.
                    try {
                        //region Companies.
                        String _message = "Los datos siguientes no pudieron ser configurados en el dispositivo, favor verificar que existan en el webservices.";
                        boolean value = true;
                        CompaniesModel companiesModel = new CompaniesModel(_Activity.get());
                        // The create call returns a count, and only a count above zero leads to
                        // the save into the final table; zero marks the whole configuration as
                        // failed.
                        if (companiesModel.createNewCompany(response.getJSONArray("companies")) > 0) {
                            companiesModel.saveCompaniesInFinalTable();
                        } else {
                            _message = _message + "\n-Compañías";
                            value = false;
                        }
                        //endregion
                        //region Settings
                        SettingsModel settingsModel = new SettingsModel(_Activity.get(), _DeviceSetting);
                        if (settingsModel.createNewSetting(response.getJSONArray("settings")) > 0) {
                            settingsModel.saveSettingsInFinalTable();
                        } else {
                            _message = _message + "\n-Configuraciones";
                            value = false;
                        }
                        //endregion
                        //region Users.
                        UsersModel userModel = new UsersModel(_Activity.get());
                        if (userModel.createNewUsers(response.getJSONArray("users")) > 0) {
                            userModel.saveUsersInFinalTable();
                        } else {
                            _message = _message + "\n-Usuarios ";
                            value = false;
                        }
                        //endregion
                        //region Users Companies.
                        UsersCompaniesModel usersCompaniesModel = new UsersCompaniesModel(_Activity.get());
                        // Users-companies has no final-table step, and a zero count is the only
                        // outcome treated as failure here.
                        if (usersCompaniesModel.createNewUsersCompanies(response.getJSONArray("users_companies")) == 0) {
                            _message = _message + "\n-Usuarios/Compañías";
                            value = false;
                        }
                        //endregion
                        //region Users Warehouses.
                        if (response.has("users_warehouses") && response.getJSONArray("users_warehouses").length() > 0) {
                            UsersWarehousesModel usersWarehousesModel = new UsersWarehousesModel(_Activity.get());
                            usersWarehousesModel.createNewUsersWarehouses(response.getJSONArray("users_warehouses"));
                        }
                        //endregion
                        //region NCF Sequences.
                        if (response.has("ncf_sequences") && response.getJSONArray("ncf_sequences").length() > 0) {
                            NCFSequenceModel ncfSequenceModel = new NCFSequenceModel(_Activity.get(), _DeviceSetting);
                            ncfSequenceModel.create(response.getJSONArray("ncf_sequences"));
                        }
                        //endregion
                        //region Banks.
                        if (response.has("banks") && response.getJSONArray("banks").length() > 0) {
                            BanksModel bankModel = new BanksModel(_Activity.get());
                            if (bankModel.createNewBanks(response.getJSONArray("banks")) == 0) {
                                _message = _message + "\n-Bancos Comerciales";
                                value = false;
                            }
                        }
                        // A fresh BanksModel is built for the accounts, so this block does not
                        // depend on the banks block having run.
                        if (response.has("bank_accounts") && response.getJSONArray("bank_accounts").length() > 0) {
                            BanksModel bankModel = new BanksModel(_Activity.get());
                            if (bankModel.createNewBankAccounts(response.getJSONArray("bank_accounts")) == 0) {
                                _message = _message + "\n-Cuentas bancarias";
                                value = false;
                            }
                        }
                        //endregion
                        //region Sellers.
                        if (response.has("sellers") && response.getJSONArray("sellers").length() > 0) {
                            SellersModel sellersModel = new SellersModel(_Activity.get(), _DeviceSetting);
                            if (sellersModel.createNewSeller(response.getJSONArray("sellers")) > 0) {
                                sellersModel.saveSellersInFinalTable();
                            } else {
                                _message = _message + "\n-Vendedores";
                                value = false;
                            }
                        }
                        //endregion
                        //region Collectors
                        if (response.has("collectors") && response.getJSONArray("collectors").length() > 0) {
                            CollectorsModel collectorsModel = new CollectorsModel(_Activity.get());
                            if (collectorsModel.createNewCollector(response.getJSONArray("collectors")) > 0) {
                                collectorsModel.saveCollectorsInFinalTable();
                            } else {
                                _message = _message + "\n-Cobradores";
                                value = false;
                            }
                        }
                        //endregion
                        //region Warehouses.
                        if (response.has("warehouses") && response.getJSONArray("warehouses").length() > 0) {
                            WarehousesModel warehousesModel = new WarehousesModel(_Activity.get());
                            if (warehousesModel.createNewWarehouse(response.getJSONArray("warehouses")) > 0) {
                                warehousesModel.saveWarehousesInFinalTable();
                            } else {
                                _message = _message + "\n-Almacenes";
                                value = false;
                            }
                        }
                        //endregion
                        //region Types Price.
                        if (response.has("types_price") && response.getJSONArray("types_price").length() > 0) {
                            TypesPriceModel typesPriceModel = new TypesPriceModel(_Activity.get());
                            if (typesPriceModel.createNewTypePrice(response.getJSONArray("types_price")) > 0) {
                                typesPriceModel.saveTypePriceInFinalTable();
                            } else {
                                _message = _message + "\n-Tipos de precios";
                                value = false;
                            }
                        }
                        //endregion
                        //region Days.
                        if (response.has("days") && response.getJSONArray("days").length() > 0) {
                            DaysModel daysModel = new DaysModel(_Activity.get());
                            if (daysModel.createNewDays(response.getJSONArray("days")) > 0) {
                                daysModel.saveDaysInFinalTable();
                            } else {
                                _message = _message + "\n-Dias de visitas";
                                value = false;
                            }
                        }
                        //endregion
                        //region Visits Type.
                        if (response.has("visit_types") && response.getJSONArray("visit_types").length() > 0) {
                            VisitTypeModel visitTypeModel = new VisitTypeModel(_Activity.get(), _DeviceSetting);
                            if (visitTypeModel.createNewVisitType(response.getJSONArray("visit_types")) == 0) {
                                _message = _message + "\n-Tipos de visitas";
                                value = false;
                            }
                        }
                        //endregion
                        //region Sequences
                        if (response.has("sequences") && response.getJSONArray("sequences").length() > 0) {
                            SequenceModel sequenceModel = new SequenceModel(_Activity.get());
                            if (sequenceModel.create(response.getJSONArray("sequences")) == 0) {
                                _message = _message + "\n-Secuencias";
                                value = false;
                            }
                        }
                        //endregion
                        //region Modules By User
                        if (response.has("modules_by_user") && response.getJSONArray("modules_by_user").length() > 0) {
                            ModulesByUserModel modulesByUserModel = new ModulesByUserModel(_Activity.get());
                            // Modules and return types use <= 0, so a negative result from create
                            // counts as failure just like zero.
                            if (modulesByUserModel.create(response.getJSONArray("modules_by_user")) <= 0) {
                                _message = _message + "\n-Módulos por usuario";
                                value = false;
                            }
                        }
                        //endregion
                        //region Types of Return.
                        if (response.has("return_types") && response.getJSONArray("return_types").length() > 0) {
                            ReturnModel returnModel = new ReturnModel(_Activity.get());
                            if (returnModel.createNewReturnTypes(response.getJSONArray("return_types")) <= 0) {
                                _message = _message + "\n-Tipos de devoluciones";
                                value = false;
                            }
                        }
                        //endregion
                        VersionApi.GetVersions(_Activity.get(), false);
                        //region Messages to user.
                        if (!value) {
                            deleteAllData();
                            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _message);
                        } else {
                            FancyToast.makeText(_Activity.get(), "Configuración realizada correctamente!", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                            setSetting();
                        }
                        //endregion
                    } catch (JSONException e) {
                        // This path does not call deleteAllData, so sections stored before the
                        // exception (for example a missing "users" key after companies and
                        // settings were saved) stay in the database.
                        e.printStackTrace();
                        CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), e.getMessage());
                    }
                };
                // With pending documents the update is handed to a yes/no dialog as a runnable
                // rather than run at once; otherwise it runs immediately on this thread.
                if (doc) CreateDialog.YesNo(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _Activity.get().getString(R.string.unsynchronized_alert_dialog_message), runnable);
                else runnable.run();
            }
        } catch (JSONException e) {
            // Reached when the body is not valid JSON or when error is present but not a boolean;
            // in both cases nothing is stored.
            e.printStackTrace();
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), e.getMessage());
        }
    }

    private static void setSetting() {
        UsersCompaniesModel usersCompaniesModel = new UsersCompaniesModel(_Activity.get());
        // Only the first row matters below, so the list must be non-empty; get(0) on an empty list
        // throws IndexOutOfBoundsException.
        ArrayList<UsersCompaniesController> usersCompanies = usersCompaniesModel.getAllUsersCompanies(_userName, _userPassword);
        DeviceSettingsController dsc = new DeviceSettingsController();
        dsc.setDeviceSettingCompanyCode(usersCompanies.get(0).getCompanyID());
        CompaniesModel companiesModel = new CompaniesModel(_Activity.get());
        // The company is looked up by the same first-row ID, and it supplies the catalog and cxc
        // codes for the device settings.
        CompaniesController company = companiesModel.getCompany(usersCompanies.get(0).getCompanyID());
        dsc.setDeviceSettingCompanyCatalogCode(company.getCompanyCatalogID());
        dsc.setDeviceSettingCompanyCxc(company.getCompanyCxc());
        dsc.setDeviceSettingSellerCode(usersCompanies.get(0).getSellerCode());
        dsc.setDeviceSettingCostCenterCode(usersCompanies.get(0).getCostCenterCode());
        dsc.setDeviceSettingWarehouseCode(usersCompanies.get(0).getWarehouseCode());
        dsc.setDeviceSettingCollectorCode(usersCompanies.get(0).getCollectorCode());
        // Device settings are stored before the session and user are refreshed, so getUser runs
        // after the new configuration is in place and before _User is read on the next line.
        DeviceSettingsRepository.setSettingsDevice(dsc);
        registerSession();
        getUser();
        // Any value other than 2 takes the branch whose message treats the user as set up to use
        // NCF, which then requires at least one NCF sequence to be stored.
        if (_User.getUserGenerateNCF() != 2) {
            NCFSequenceModel ncfSequenceModel = new NCFSequenceModel(_Activity.get(), dsc);
            // The NCF model is built with the new settings object, and an empty result wipes the
            // configuration just as a failed section in Receiving does.
            if (ncfSequenceModel.get().isEmpty()) {
                deleteAllData();
                CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El usuario [" + _User.getUserName() + "] fue configurado para utilizar NCF y no se encontró ningún NCF definido en el webservices");
            } else {
                String[] keys = {"check_updates"};
                String[] values = {"1"};
                ArrayList<String[]> putExtras = new ArrayList<>();
                putExtras.add(keys);
                putExtras.add(values);
                new ADGCloseAndStartActivity(_Activity.get(), false, DashboardActivity.class, R.string.app_name_large, putExtras);
            }
        } else {
            // Users whose NCF flag equals 2 skip the sequence check and go straight to the
            // dashboard with the same check_updates extra.
            String[] keys = {"check_updates"};
            String[] values = {"1"};
            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keys);
            putExtras.add(values);
            new ADGCloseAndStartActivity(_Activity.get(), false, DashboardActivity.class, R.string.app_name_large, putExtras);
        }
    }

    private static void deleteAllData() {
        // Lists final and temporary tables for each model that exposes both, plus the single
        // tables for users-companies, banks and visit types.
        String[] _tables = {
                CompaniesModel.getTableCompanies(), CompaniesModel.getTableCompaniesTemporary(),
                SettingsModel.getTableSettings(), SettingsModel.getTableSettingsTemporary(),
                UsersModel.getTableUsers(), UsersModel.getTableUsersTemporary(),
                UsersCompaniesModel.getTableUsersCompanies(),
                BanksModel.getTableBanks(),
                SellersModel.getTableSellers(), SellersModel.getTableSellersTemporary(),
                CollectorsModel.getTableCollectors(), CollectorsModel.getCreateTableCollectorsTemporary(),
                WarehousesModel.getTableWarehouse(), WarehousesModel.getTableWarehouseTemporary(),
                TypesPriceModel.getTableTypesPrice(), TypesPriceModel.getTableTypesPriceTemporary(),
                DaysModel.getTableDays(), DaysModel.getTableDaysTemporary(),
                VisitTypeModel.getTableVisitType()
        };
        CommonModel commonModel = new CommonModel(_Activity.get());
        // All listed tables are cleared in one call through CommonModel, so a failed setup can be
        // retried from an empty state.
        commonModel.eraseData(_Activity.get(), _tables);
    }
}
