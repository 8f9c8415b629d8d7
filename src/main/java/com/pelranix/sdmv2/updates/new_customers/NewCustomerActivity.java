/*
 * Lets the user create or edit a customer across two tabs: general information and references.
 * onCreate reads an optional customer id from the intent, loads that customer or starts an empty
 * one, and hands the same customer object to both tab fragments through the pager adapter. The
 * save menu item blocks customers that are already synced and checks the required fields, then
 * asks for confirmation before save() runs. save() copies the fragment fields into the customer
 * and upserts it. When the sync flag is on, it checks the network and the device serial before
 * starting a customer sync, and otherwise returns to the customer list.
 */
package com.pelranix.sdmv2.updates.new_customers;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.receivables.CustomersNewModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.sync.CustomerNewSync;
import com.pelranix.sdmv2.updates.sync.SyncBaseModel;
import com.pelranix.sdmv2.updates.user_serial.UserSerialApi;
import com.pelranix.sdmv2.utils.device_info.DeviceInfo;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;

public class NewCustomerActivity extends SDMActivity {

    private Activity activity;
    /**
     * Guards save() against running twice, for example from repeated confirmations. It is reset
     * only when the upsert fails, so after a successful save any further calls return at once.
     */
    boolean saving = false;
    /**
     * Stays 0 for a new customer and becomes positive only when the intent carries an id.
     */
    int customerId = 0;
    private CustomersNewModel customerModel;
    /**
     * Shared customer object that both fragments receive and that save() fills and upserts. It
     * must be final before the adapter creates the fragments, because each fragment keeps the
     * reference it was given.
     */
    private CustomersController customer;
    private GeneralInfoFragment generalInfoFragment;
    private ReferencesFragment referencesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_customer);
        // System back takes the same exit as the toolbar navigation button, closeWindow().
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        activity = this;

        customer = new CustomersController();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        ViewPager2 viewPager = findViewById(R.id.container);
        TabLayout tabLayout = findViewById(R.id.tabs);


        Bundle extras;

        extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey(CustomersNewModel.getKeyCustomerId())) {
                // The id arrives as a string extra; the "0" default keeps customerId at 0, so the
                // screen stays in new-customer mode.
                customerId = Integer.parseInt(extras.getString(CustomersNewModel.getKeyCustomerId(), "0"));
            }
        }

        customerModel = new CustomersNewModel(getActivity(), deviceSetting);

        if (customerId > 0) {
            // Replaces the empty controller with the stored record, so the fragments show its
            // values and the upsert updates it.
            customer = customerModel.getCustomer(customerId);
        }

        // The adapter is set only after customer is resolved, because createFragment passes the
        // current customer to each fragment.
        DemoAdapter adapter = new DemoAdapter(this);
        viewPager.setAdapter(adapter);

        // Tab titles follow the same position order in which DemoAdapter creates its fragments: 0
        // is general info, 1 is references.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            switch (position) {
                case 0:
                    tab.setText("Información general");
                    break;
                case 1:
                    tab.setText("Referencias");
                    break;
            }
        }).attach();

    }

    public void closeWindow() {
        // Leaves this screen and opens the new-customer list.
        new ADGCloseAndStartActivity(getActivity(), true, NewCustomerListActivity.class, R.string.app_name_large);
    }

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    public Activity getActivity() {
        return activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_customers_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.item_save) {
            Save();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * A customer whose status is above 0 has already been synced and only gets a message.
     * Otherwise the required fields are validated, and the confirmation dialog calls save() on
     * yes.
     */
    private void Save() {
        if (customer.getCustomerStatus() > 0) {
            CreateDialog.MessageAlert(getActivity(), "Cliente sincronizado", "El cliente no puede ser modificado, porque ha sido sincronizado previamente.");
        } else {
            if (checkData()) {
                CreateDialog.YesNo(this, getString(R.string.app_name_large), getString(R.string.dialog_cofirm_message_save), this::save, R.mipmap.ic_accept_green);
            }
        }
    }

    /**
     * Checks every required field before deciding, so the alert lists all missing ones at once.
     * For example, an empty name and phone give "- Nombre comercial\n- Teléfono\n" and a false
     * result. It reads generalInfoFragment, which exists only after the adapter has created tab 0.
     */
    private boolean checkData() {

        boolean value = true;
        String message = "";

        if (generalInfoFragment.editTextCustomerName.getText().toString().isEmpty()) {
            value = false;
            message += "- Nombre comercial\n";
        }
        if (generalInfoFragment.editTextCustomerRNC.getText().toString().isEmpty()) {
            value = false;
            message += "- RNC\n";
        }
        if (generalInfoFragment.editTextCustomerOwner.getText().toString().isEmpty()) {
            value = false;
            message += "- Propietario\n";
        }
        if (generalInfoFragment.editTextCustomerOwnerIdentification.getText().toString().isEmpty()) {
            value = false;
            message += "- Cédula\n";
        }
        if (generalInfoFragment.editTextCustomerPhone.getText().toString().isEmpty()) {
            value = false;
            message += "- Teléfono\n";
        }
        if (generalInfoFragment.editTextAdministrator.getText().toString().isEmpty()) {
            value = false;
            message += "- Administrador\n";
        }
        if (generalInfoFragment.editTextCustomerAddress.getText().toString().isEmpty()) {
            value = false;
            message += "- Dirección\n";
        }

        if (!value) {
            CreateDialog.MessageAlert(getActivity(), "Campos obligatorios", message);
        }

        return value;
    }

    public void save() {

        // A second call while a save is pending, or after a successful one, does nothing.
        if (saving)
            return;

        saving = true;

        customer.setCustomerCompanyID(deviceSetting.getDeviceSettingCompanyCode());
        customer.setCustomerSellerCode(sellerController.getSellerCode());
        customer.setCustomerName(generalInfoFragment.editTextCustomerName.getText().toString());
        customer.setCustomerRNC(generalInfoFragment.editTextCustomerRNC.getText().toString());
        customer.setCustomerOwnerOrContact(generalInfoFragment.editTextCustomerOwner.getText().toString());
        customer.setCustomerOwnerIdentification(generalInfoFragment.editTextCustomerOwnerIdentification.getText().toString());
        customer.setCustomerPhone(generalInfoFragment.editTextCustomerPhone.getText().toString());
        customer.setCustomerCityName(generalInfoFragment.editTextAdministrator.getText().toString());
        customer.setCustomerAddress(generalInfoFragment.editTextCustomerAddress.getText().toString());
        // Notes may have null text, in which case an empty string is stored.
        customer.setNotes(generalInfoFragment.editTextNotes.getText() != null ? generalInfoFragment.editTextNotes.getText().toString() : "");
        customer.setPhoto(generalInfoFragment != null ? generalInfoFragment._Photo : null);

        // Coordinates are parsed only when the text is non-empty; otherwise the customer keeps its
        // current value.
        if (!generalInfoFragment.editTextCustomerLatitude.getText().toString().matches("")) {
            customer.setCustomerLatitude(Double.parseDouble(generalInfoFragment.editTextCustomerLatitude.getText().toString()));
        }

        if (!generalInfoFragment.editTextCustomerLongitude.getText().toString().matches("")) {
            customer.setCustomerLongitude(Double.parseDouble(generalInfoFragment.editTextCustomerLongitude.getText().toString()));
        }

        // The selected spinner position indexes both the code list areasLists.get(1) and
        // areasList, so the two must stay aligned. The code "-1" marks the placeholder entry, and
        // then no area is set. Route and day follow the same rule.
        if (!generalInfoFragment.areasLists.get(1).get(generalInfoFragment.spinnerCustomerArea.getSelectedItemPosition()).equalsIgnoreCase("-1")) {
            customer.setCustomerAreaCode(generalInfoFragment.areasList.get(generalInfoFragment.spinnerCustomerArea.getSelectedItemPosition()).getAreaCode());
        }

        if (!generalInfoFragment.routesLists.get(1).get(generalInfoFragment.spinnerCustomerRoute.getSelectedItemPosition()).equalsIgnoreCase("-1")) {
            customer.setCustomerRouteCode(generalInfoFragment.routesList.get(generalInfoFragment.spinnerCustomerRoute.getSelectedItemPosition()).getRouteCode());
        }

        if (!generalInfoFragment.daysLists.get(1).get(generalInfoFragment.spinnerCustomerDay.getSelectedItemPosition()).equalsIgnoreCase("-1")) {
            customer.setCustomerDayID(generalInfoFragment.dayList.get(generalInfoFragment.spinnerCustomerDay.getSelectedItemPosition()).getDayID());
        }

        // The references fragment exists only once the adapter has created tab 1. Until then, and
        // for null lists, empty lists are stored instead.
        customer.setComercialReferences(referencesFragment != null && referencesFragment.comercialReferences != null ? referencesFragment.comercialReferences : new ArrayList<>());
        customer.setBankReferences(referencesFragment != null && referencesFragment.bankReferences != null ? referencesFragment.bankReferences : new ArrayList<>());

        // Any positive upsert result counts as success.
        if (customerModel.upsert(customer) > 0) {

            FancyToast.makeText(getActivity(), "Cliente creado correctamente", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

            // Syncing is attempted only when this setting equals 1; for any other value the screen
            // goes straight back to the list.
            if (settingsController.getSyncTransactionCompleted() == 1) {

                // Runs only when a network is available. It loads the host and verifies the device
                // serial before syncing. If the device id or the host's user serial is blank,
                // neither callback runs and the screen stays open.
                Runnable runnableConnectivity = () -> {
                    HostsModel hm = new HostsModel(getActivity());
                    HostsController hc = hm.getHost();

                    Runnable runnableSerial = () -> {

                        Runnable runnable = () -> new ADGCloseAndStartActivity(getActivity(), false, NewCustomerListActivity.class, R.string.app_name_large);


                        // Clears the static sync log before a new sync starts.
                        SyncBaseModel.syncLog = null;
                        // The sync receives the runnable that reopens the customer list.
                        new CustomerNewSync(getActivity(), hc.getHostID(), null, runnable);

                    };

                    Runnable runnableNegative = () -> new ADGCloseAndStartActivity(getActivity(), false, NewCustomerListActivity.class, R.string.app_name_large);

                    if (!DeviceInfo.getImeiOrSerialString(getActivity()).trim().matches("")
                            && !hc.getUserSerial().trim().matches("")) {

                        UserSerialApi.CheckSerial(getActivity(),
                                DeviceInfo.getImeiOrSerialString(getActivity()).trim(),
                                hc.getUserSerial().trim(),
                                runnableSerial,
                                runnableNegative);
                    }
                };

                // Without a network the customer remains saved locally; the user is told and
                // returned to the list.
                Runnable runnableNegative = () -> {
                    FancyToast.makeText(getActivity(), "No existe conexión a Internet o Plan de datos para el dispositivo.", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    new ADGCloseAndStartActivity(getActivity(), false, NewCustomerListActivity.class, R.string.app_name_large);
                };

                Connectivity.isNetworkAvailable(getActivity(), false, false, runnableConnectivity, runnableNegative);

            } else {
                new ADGCloseAndStartActivity(getActivity(), false, NewCustomerListActivity.class, R.string.app_name_large);
            }

        } else {
            FancyToast.makeText(getActivity(), "Ha ocurrido un error al guardar el cliente nuevo.", FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
            // Only a failed upsert clears the flag, so the user can try saving again.
            saving = false;
        }
    }

    /**
     * Creates each tab's fragment on demand and stores it on the activity, so checkData() and
     * save() can read its fields. Both fragments share the activity's customer. getItemCount is 2,
     * so the blank Fragment fallback is never reached for valid positions.
     */
    private class DemoAdapter extends FragmentStateAdapter {
        public DemoAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    NewCustomerActivity.this.generalInfoFragment = new GeneralInfoFragment();

                    generalInfoFragment.deviceSettings = deviceSetting;
                    generalInfoFragment.customer = customer;

                    return NewCustomerActivity.this.generalInfoFragment;
                case 1:
                    NewCustomerActivity.this.referencesFragment = new ReferencesFragment();
                    NewCustomerActivity.this.referencesFragment.customer = customer;
                    return NewCustomerActivity.this.referencesFragment;
            }

            return new Fragment();
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }
}
