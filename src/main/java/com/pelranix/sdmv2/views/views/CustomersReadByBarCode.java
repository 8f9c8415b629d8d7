/*
 * Scans a barcode, takes its first six characters as a customer code and looks that customer up
 * through CustomersModel. Without a customer_code extra the screen shows the customer's details,
 * and an options menu whose rows open other screens with that code. With one, the scan must match
 * the expected code, and a positive action extra records an opening or closing read before moving
 * on to the order or invoice flow. CustomerCode is the shared state: it is emptied when a scan
 * starts, fails or is rejected, and the menu rows refuse to act while it is empty.
 */
package com.pelranix.sdmv2.views.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.MainMenuAdapter;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.MainMenuItem;
import com.pelranix.sdmv2.repositories.CustomersRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.sdm.android.IntentIntegrator;
import com.pelranix.sdmv2.sdm.android.IntentResult;
import com.pelranix.sdmv2.updates.maps.MapView;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.forms.CustomerForm;
import com.pelranix.sdmv2.views.forms.VisitForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.OrdersList;
import com.pelranix.sdmv2.views.lists.VisitList;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.List;

public class CustomersReadByBarCode extends SDMActivity {

    /**
     * Last customer returned by fillObjectView; null after a failed lookup, and handed to the
     * repository by the orders menu row.
     */
    CustomersController customer;
    ListView listViewCustomersOption;
    TextView textViewCustomerName, textViewCustomerAddress, textViewCustomerRNC, textViewCustomerPhone;
    /**
     * Screen classes in the same order as the menu rows, so a clicked row's position indexes
     * straight into this list.
     */
    List<Class<?>> modules = new ArrayList<>();
    /**
     * CustomerCode is the code from the current scan, empty until a scan yields an accepted
     * customer; SendCustomerCode is the code the caller expects, empty when the screen is opened
     * for plain lookup.
     */
    String CustomerCode = "", SendCustomerCode = "";
    /**
     * barCodeAction picks where a verified scan leads, with 0 meaning nowhere; barCodeEvent picks
     * an opening read (1) or a closing read (any other value). Both stay 0 when no extras arrive.
     */
    int barCodeAction = 0, barCodeEvent = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_customers_read_by_barcode);

        // Controla el evento de retroceso del dispositivo.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        // Extras are optional; with none, all three fields keep their defaults and the screen runs
        // in lookup mode.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            SendCustomerCode = bundle.containsKey("customer_code") ? bundle.getString("customer_code", "").trim() : "";
            // action and event arrive as strings; a value that is not a decimal integer, an empty
            // string included, makes parseInt throw NumberFormatException.
            barCodeAction = bundle.containsKey("action") ? Integer.parseInt(bundle.getString("action", "")) : 0;
            barCodeEvent = bundle.containsKey("event") ? Integer.parseInt(bundle.getString("event", "")) : 0;
        }

        // Must follow setContentView, because it looks up the views that later calls fill.
        linkObjectView();
    }

    private void linkObjectView() {
        Button buttonReadByBarCode = findViewById(R.id.ButtonReadByBarcode);
        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        textViewCustomerAddress = findViewById(R.id.textViewCustomerAddress);
        textViewCustomerRNC = findViewById(R.id.textViewCustomerRNC);
        textViewCustomerPhone = findViewById(R.id.textViewCustomerPhone);
        listViewCustomersOption = findViewById(R.id.ListViewCustomersOption);

        buttonReadByBarCode.setOnClickListener(clickEvent);

        // With an expected code the scanner opens straight away, so the user does not have to
        // press the button.
        if (SendCustomerCode.trim().length() > 0)
            scanBarCode();

        // Runs right after the scanner is launched; the scan result only arrives later in
        // onActivityResult, so this just sets the placeholder text.
        clearViewObject();
    }

    // Controla el evento de retroceso del dispositivo.
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {

        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    View.OnClickListener clickEvent = v -> {
        if (v.getId() == R.id.ButtonReadByBarcode)
            scanBarCode();
    };

    /**
     * Both back navigation and the toolbar's navigation icon end here, so both lead to
     * CustomersList in the same way.
     */
    private void closeWindow() {
        new ADGCloseAndStartActivity(CustomersReadByBarCode.this, false, CustomersList.class, R.string.app_name_large);
    }

    public void scanBarCode() {
        // Emptying the code first keeps the menu rows blocked until the new scan yields an
        // accepted customer.
        CustomerCode = "";
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // Any result without scanned contents ends in the warning toast and leaves CustomerCode
        // empty.
        CustomerCode = "";
        if (scanningResult != null && scanningResult.getContents() != null) {
            // El código del cliente son los primeros 6 caracteres leídos.
            CustomerCode = scanningResult.getContents().trim();
            // Math.min keeps short reads whole: a read of AB12 stays AB12, while ABC1234567
            // becomes ABC123.
            CustomerCode = CustomerCode.substring(0, Math.min(6, CustomerCode.length()));
            fillObjectView();
        } else
            FancyToast.makeText(this, "No se recibió ningún dato escaneado.", Toast.LENGTH_LONG, FancyToast.WARNING, false).show();
    }

    private void fillObjectView() {
        // Clears old details first, so a failed or rejected scan never leaves the previous
        // customer on screen.
        clearViewObject();
        CustomersModel customerModel = new CustomersModel(this, deviceSetting);
        customer = customerModel.getCustomerByCodeNew(CustomerCode, true, null);

        if (customer == null) {
            CreateDialog.MessageAlert(this, getString(R.string.app_name_large), "No se encontró ningún cliente que corresponda al código [ " + CustomerCode + "]");
            // Emptying the code keeps the menu rows from acting on a customer that was not found.
            CustomerCode = "";
        } else if (SendCustomerCode.trim().length() > 0) {
            // Case is ignored, so a scan of abc123 matches an expected ABC123.
            if (!CustomerCode.equalsIgnoreCase(SendCustomerCode)) {
                CreateDialog.MessageAlert(this, getString(R.string.app_name_large), "El Cliente código [ " + CustomerCode + "] no coincide con el cliente enviado para lectura [" + SendCustomerCode + "]");
                // The found customer stays in the customer field, but the empty code still blocks
                // the menu rows.
                CustomerCode = "";
            } else {
                // With action 0, a matching scan is accepted but nothing is recorded, shown or
                // opened. Otherwise event 1 records an opening read and any other event records a
                // closing read. Action 1 then goes to the order flow, action 3 (an invoice) goes to
                // the invoice flow after an opening read and to the invoice summary after a closing
                // read, and any other positive action opens the order summary.
                if (barCodeAction > 0) {
                    boolean response = barCodeEvent == 1;
                    // The read is stored through the model, and the matching flag is also set on
                    // the loaded customer object.
                    customerModel.setCustomerBarCodeRead(customer, response);
                    if (response)
                        customer.setCustomerBarCodeOpen(1);
                    else
                        customer.setCustomerBarCodeClose(1);

                    // Example: action 1 calls the repository with true and action 3 with event 1
                    // calls it with false; action 3 with event 0 opens InvoiceSummaryInProcessView
                    // and action 2 opens OrderSummaryInProcessView.
                    if (barCodeAction == 1 || (barCodeAction == 3 && response))
                        CustomersRepository._goToOrderOrCreateNewOrderOrInvoice(customer, barCodeAction == 1);
                    else {
                        new ADGCloseAndStartActivity(CustomersReadByBarCode.this, false, barCodeAction == 3 ? InvoiceSummaryInProcessView.class : OrderSummaryInProcessView.class, R.string.app_name_large);
                    }

                }
            }
        } else if (customer != null) {
            // Lookup mode: the details are shown and CustomerCode keeps the scanned code, which
            // unblocks the menu rows.
            textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
            textViewCustomerAddress.setText(customer.getCustomerAddress() + ", " + customer.getCustomerCityName());
            textViewCustomerRNC.setText(getString(R.string.rnc_label) + " " + customer.getCustomerRNC());
            textViewCustomerPhone.setText(customer.getCustomerPhone());
        } else {
            CreateDialog.MessageAlert(this, getString(R.string.app_name_large), "No se encontró ningún cliente que corresponda al código [ " + CustomerCode + "]");
            CustomerCode = "";
        }
    }

    /**
     * Depends on linkObjectView having bound the text views; called any earlier, it would
     * dereference null fields.
     */
    public void clearViewObject() {
        textViewCustomerName.setText(getString(R.string.customer_info_label));
        textViewCustomerAddress.setText(("").trim());
        textViewCustomerRNC.setText(("").trim());
        textViewCustomerPhone.setText(("").trim());
    }

    private void showingCustomerOptionsMenu() {
        final ArrayList<MainMenuItem> listMenuOptions = new ArrayList<>();

        // Cleared along with a fresh row list so that modules and rows stay index-aligned; adding
        // to one without the other would make a click open the wrong screen.
        modules.clear();

        // With no module list loaded, the three default rows are shown and the visit row opens
        // VisitForm; once modules are loaded, each row appears only if its module is enabled, and
        // the visit row opens VisitList instead.
        if (Repository._Modules == null || Repository._Modules.isEmpty()) {
            modules.add(OrdersList.class);
            modules.add(VisitForm.class);
            modules.add(MapView.class);

            listMenuOptions.add(new MainMenuItem(getString(R.string.option_orders), getString(R.string.option_orders_details), R.drawable.ic_order_task));
            listMenuOptions.add(new MainMenuItem(getString(R.string.option_visit), getString(R.string.option_visit_details), R.drawable.ic_visit));
            listMenuOptions.add(new MainMenuItem(getString(R.string.option_maps), getString(R.string.option_maps_details), R.drawable.ic_google_maps));
        } else {
            if (Repository.showModule(Modules.getOrders_module_code())) {
                modules.add(OrdersList.class);
                listMenuOptions.add(new MainMenuItem(getString(R.string.option_orders), getString(R.string.option_orders_details), R.drawable.ic_order_task));
            }

            if (Repository.showModule(Modules.getVisits_module_code())) {
                modules.add(VisitList.class);
                listMenuOptions.add(new MainMenuItem(getString(R.string.option_visit), getString(R.string.option_visit_details), R.drawable.ic_visit));
            }

            if (Repository.showModule(Modules.getMaps_module_code())) {
                modules.add(MapView.class);
                listMenuOptions.add(new MainMenuItem(getString(R.string.option_maps), getString(R.string.option_maps_details), R.drawable.ic_google_maps));
            }
        }

        // Customer info is always the last row, whichever modules are enabled.
        modules.add(CustomerForm.class);
        listMenuOptions.add(new MainMenuItem(getString(R.string.option_info), getString(R.string.option_info_details), R.drawable.ic_info));

        final MainMenuAdapter mainMenuAdapter = new MainMenuAdapter(getApplicationContext(), listMenuOptions);

        listViewCustomersOption.setAdapter(mainMenuAdapter);

        listViewCustomersOption.setOnItemClickListener((parent, view, position, id) -> {
            // A failed, mismatched or fresh scan leaves the code empty, so only the warning shows.
            if (ADGString.emptyOrNull(CustomerCode))
                FancyToast.makeText(this, "Aún no ha seleccionado un Cliente.", Toast.LENGTH_LONG, FancyToast.WARNING, false).show();
            else {
                // The orders row never opens OrdersList; it hands the customer to the repository
                // for an order or invoice. Every other row opens the class at the same index in
                // modules and passes the code under the "customer_code" key.
                if (modules.get(position) != OrdersList.class) {
                    // Extras travel as a list of two parallel arrays, keys first and values
                    // second, passed as the last argument to ADGCloseAndStartActivity.
                    String[] keysMap = new String[]{"customer_code"};
                    String[] valuesMap = new String[]{CustomerCode};

                    ArrayList<String[]> putExtras = new ArrayList<>();
                    putExtras.add(keysMap);
                    putExtras.add(valuesMap);

                    new ADGCloseAndStartActivity(CustomersReadByBarCode.this, false, modules.get(position), R.string.app_name_large, putExtras);
                } else if (position == 0)
                    CustomersRepository.setCustomerToOrderOrInvoice(customer, true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the menu follows Repository's module list as it stands each
        // time the screen comes back.
        showingCustomerOptionsMenu();
    }
}
