/*
 * Shows the totals of the temporary invoice and collects the invoice type, fiscal-receipt (NCF)
 * type, discount percent and note before saving through InvoiceRepository. The totals live in
 * static fields of InvoiceRepository. Each change, whether an NCF selection, a discount entry or
 * onResume, writes its input there, calls recalculateInvoiceDetail, and copies the four resulting
 * amounts into the text views. onCreate fills listInvoiceType before linkObjectView, because the
 * settings lookup in linkObjectView searches that list. onResume then reloads the header and
 * customer through displayData and reselects both spinners. NCF views are hidden for users whose
 * NCF setting is 2. With a setting of 1 and no available sequences, the screen closes to the
 * dashboard.
 */
package com.pelranix.sdmv2.views.views;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGAlertDialog;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
import com.pelranix.sdmv2.adgu.libs.ADGNumberKeyBoard;
import com.pelranix.sdmv2.adgu.libs.ADGSpinner;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.NCFSequenceModel;
import com.pelranix.sdmv2.repositories.InvoiceRepository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.google.android.material.button.MaterialButton;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Arrays;

public class InvoiceSummaryInProcessView extends SDMActivity {
    TextView textViewCustomerName, textViewCustomerRnc,
            textViewGrossAmount, textViewDiscountAmount, textViewTaxAmount, textViewAmountNet, textViewNCFType;
    EditText editTextDiscountPercent, editTextNote;
    MaterialButton buttonOrderSave;
    Spinner spinnerOrderType, spinnerNCFType;
    /**
     * Invoice-type values matched to spinnerOrderType by position: saveOrder parses the entry at
     * the selected position, so position 0 saves type 1.
     */
    public ArrayList<String> listInvoiceType = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_invoice_summary_in_process);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Factura");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        fillListsArray();
        linkObjectView();
    }

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    /**
     * Shared by the three buttons and the discount field. Each is dispatched on its view id.
     */
    View.OnClickListener clickEvents = v -> {
        switch (v.getId()) {
            case R.id.buttonOrderSave:
                saveOrder();
                break;
            case R.id.buttonAddToOrder:
                addToOrder();
                break;
            case R.id.buttonOrderCancel:
                InvoiceRepository.cancelTemporaryInvoice();
                break;
            case R.id.editTextDiscountPercent:
                editDiscountPercent();
                break;
        }
    };

    private void fillListsArray() {
        // Must be filled before linkObjectView runs, since getSettingValuesToObjectsView passes
        // this list to ADGSpinner.SelectSpinnerItemByValue.
        listInvoiceType.add("1");
        listInvoiceType.add("2");
        listInvoiceType.add("3");
    }

    private void linkObjectView() {
        MaterialButton buttonAddToOrder = findViewById(R.id.buttonAddToOrder);
        MaterialButton buttonOrderCancel = findViewById(R.id.buttonOrderCancel);
        buttonOrderSave = findViewById(R.id.buttonOrderSave);

        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        textViewCustomerRnc = findViewById(R.id.textViewCustomerRnc);
        textViewGrossAmount = findViewById(R.id.textViewGrossAmount);
        textViewDiscountAmount = findViewById(R.id.textViewDiscountAmount);
        textViewTaxAmount = findViewById(R.id.textViewTaxAmount);
        textViewAmountNet = findViewById(R.id.textViewAmountNet);
        textViewNCFType = findViewById(R.id.textViewNCFType);

        editTextDiscountPercent = findViewById(R.id.editTextDiscountPercent);
        editTextNote = findViewById(R.id.editTextNote);
        spinnerOrderType = findViewById(R.id.spinnerOrderType);
        spinnerNCFType = findViewById(R.id.spinnerNCFType);

        buttonAddToOrder.setOnClickListener(clickEvents);
        buttonOrderCancel.setOnClickListener(clickEvents);
        buttonOrderSave.setOnClickListener(clickEvents);

        editTextDiscountPercent.setOnClickListener(clickEvents);
        // With no key listener the field cannot be typed into. The discount then changes only
        // through the keypad dialog opened by the click listener.
        editTextDiscountPercent.setKeyListener(null);

        // Loads InvoiceRepository._User. The next line, saveOrder and displayData all read its NCF
        // setting.
        InvoiceRepository.getUser();

        if (InvoiceRepository._User.getUserGenerateNCF() == 2) {
            textViewNCFType.setVisibility(View.GONE);
            spinnerNCFType.setVisibility(View.GONE);
        }

        // Selects the default invoice type and applies the discount permission before the NCF
        // listener is attached.
        getSettingValuesToObjectsView();

        // Each NCF choice updates the repository type and recomputes the totals. Android also
        // calls this after displayData changes the selection with setSelection.
        spinnerNCFType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only positions 0 to 3 read the code array. The code is trimmed before it is
                // stored as CustomerNCFType and used by the recalculation.
                if (position >= 0 && position < 4) {
                    InvoiceRepository.CustomerNCFType = getResources().getStringArray(R.array.array_ncf_type_codes)[position].trim();
                    InvoiceRepository.recalculateInvoiceDetail();

                    textViewGrossAmount.setText(ADGString.DecimalFormat(InvoiceRepository._InvoiceGrossAmount));
                    textViewDiscountAmount.setText(ADGString.DecimalFormat(InvoiceRepository._InvoiceDiscountAmount));
                    textViewTaxAmount.setText(ADGString.DecimalFormat(InvoiceRepository._InvoiceTaxAmount));
                    textViewAmountNet.setText(ADGString.DecimalFormat(InvoiceRepository._InvoiceAmount));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getSettingValuesToObjectsView() {
        // The position returned by ADGSpinner.SelectSpinnerItemByValue for the settings default
        // type is selected. displayData later overrides it when the header carries its own type.
        spinnerOrderType.setSelection(ADGSpinner.SelectSpinnerItemByValue(spinnerOrderType, String.valueOf(settingsController.getDefaultTypeInvoices()), listInvoiceType));
        // A setting of 0 disables the discount field and hides its layout.
        if (settingsController.getAllowDiscountOnInvoices() == 0) {
            editTextDiscountPercent.setEnabled(false);
            findViewById(R.id.discountLayout).setVisibility(View.GONE);
        }
    }

    private void addToOrder() {
        String[] sKeys;
        String[] sValues;

        sKeys = new String[]{"order", "transaction"};
        sValues = new String[]{"0", "2"};

        ArrayList<String[]> listValues = new ArrayList<>();
        listValues.add(sKeys);
        listValues.add(sValues);

        new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large, listValues);
    }

    private void editDiscountPercent() {
        // Opens the keypad only when the setting is 1. This matches the layout being hidden when
        // the setting is 0.
        if (settingsController.getAllowDiscountOnInvoices() == 1) {
            displayKeyADGBoardAndGetValue(editTextDiscountPercent, "Descuento");
        }
    }

    private void saveOrder() {
        // The button stays disabled until _saveInvoice runs the callback passed to it, so extra
        // taps cannot start another save in the meantime.
        buttonOrderSave.setEnabled(false);
        InvoiceRepository._InvoiceNote = editTextNote.getText().toString().trim();
        // Converts the selected spinner position back to the numeric invoice type through
        // listInvoiceType.
        InvoiceRepository._InvoiceType = Integer.parseInt(listInvoiceType.get(spinnerOrderType.getSelectedItemPosition()));
        // Cleared first, so users with NCF setting 2 save an empty NCF type. Everyone else gets
        // the code at the NCF spinner's position.
        InvoiceRepository._InvoiceNCFType = "";

        if (InvoiceRepository._User.getUserGenerateNCF() != 2) {
            InvoiceRepository._InvoiceNCFType = getResources().getStringArray(R.array.array_ncf_type_codes)[spinnerNCFType.getSelectedItemPosition()];
        }

        InvoiceRepository._saveInvoice(() -> buttonOrderSave.setEnabled(true));
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_invoices, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.item_calculator) {
            new ADGCalculator(this);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void closeWindow() {
        new ADGCloseAndStartActivity(this, false, DashboardActivity.class, R.string.app_name_large);
    }

    /**
     * The first lambda links the keypad to the dialog view and seeds it with the field's current
     * text. The second lambda writes the keypad result back and recomputes the totals.
     */
    protected void displayKeyADGBoardAndGetValue(EditText _EditText, String _propertyName) {
        ADGAlertDialog.setIcon(6);
        ADGAlertDialog.setTitle(getString(R.string.dialog_calculator_title));
        ADGAlertDialog.setMessagePositiveButton("OK");
        ADGAlertDialog.setMessageNegativeButton("Cancelar");

        ADGAlertDialog.Custom(this,
                R.layout.view_keyboard,
                () -> ADGNumberKeyBoard.linkObjectADGCalculator(ADGAlertDialog.viewObject.get(), _propertyName, _EditText.getText().toString().trim()),
                () -> {
                    _EditText.setText(String.valueOf(ADGNumberKeyBoard.getValueToReturn()));

                    // Reset to 0 so that an empty field means no discount. A field reading "10"
                    // instead sets 10.0.
                    InvoiceRepository._InvoiceDiscountPercent = 0;

                    if (!ADGString.emptyOrNull(editTextDiscountPercent.getText().toString().trim())) {
                        InvoiceRepository._InvoiceDiscountPercent = Double.parseDouble(editTextDiscountPercent.getText().toString().trim());
                    }

                    // Re-reads the NCF code at the spinner's current position, so the
                    // recalculation uses the choice shown on screen.
                    InvoiceRepository.CustomerNCFType = getResources().getStringArray(R.array.array_ncf_type_codes)[spinnerNCFType.getSelectedItemPosition()];
                    InvoiceRepository.recalculateInvoiceDetail();

                    // The field is rewritten from the repository value, so an entry of "10"
                    // displays as "10.0".
                    editTextDiscountPercent.setText(String.valueOf(InvoiceRepository._InvoiceDiscountPercent));
                    textViewGrossAmount.setText(ADGString.DecimalFormat(InvoiceRepository._InvoiceGrossAmount));
                    textViewDiscountAmount.setText(ADGString.DecimalFormat(InvoiceRepository._InvoiceDiscountAmount));
                    textViewTaxAmount.setText(ADGString.DecimalFormat(InvoiceRepository._InvoiceTaxAmount));
                    textViewAmountNet.setText(ADGString.DecimalFormat(InvoiceRepository._InvoiceAmount));
                });
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the totals and selections are rebuilt from the stored temporary
        // header each time the screen comes back.
        super.onResume();
        displayData();
    }

    private void displayData() {
        InvoiceHeaderModel invoiceHeaderModel = new InvoiceHeaderModel(this, deviceSetting);
        InvoiceHeaderController invoiceHeaderController = invoiceHeaderModel.getInvoiceHeaderTemporary();
        CustomersModel customersModel = new CustomersModel(this, deviceSetting);
        CustomersController customersController;

        String ncf_type;
        ncf_type = invoiceHeaderController.getInvoiceNCFType();

        // The four totals are zeroed before recalculateInvoiceDetail fills them. The discount
        // percent is seeded from the header instead.
        InvoiceRepository._InvoiceGrossAmount = 0;
        InvoiceRepository._InvoiceDiscountAmount = 0;
        InvoiceRepository._InvoiceTaxAmount = 0;
        InvoiceRepository._InvoiceAmount = 0;
        InvoiceRepository._InvoiceDiscountPercent = invoiceHeaderController.getInvoiceDiscountPercent();

        customersController = customersModel.getCustomerByCodeNew(invoiceHeaderController.getInvoiceCustomerCode(), true, null);

        if (customersController != null) {
            textViewCustomerName.setText(customersController.getCustomerCode() + " - " + customersController.getCustomerName());
            textViewCustomerRnc.setText(customersController.getCustomerRNC().isEmpty() ? "RNC:" : "RNC: " + customersController.getCustomerRNC());

            // An empty NCF type on the header falls back to the customer's default invoice NCF
            // type. When no customer is found, the header value is kept as it is.
            if (ADGString.emptyOrNull(ncf_type)) {
                ncf_type = customersController.getCustomerNCFTypeInvoice();
            }
        }

        if (InvoiceRepository._User.getUserGenerateNCF() != 2) {
            NCFSequenceModel ncfSequenceModel = new NCFSequenceModel(this, deviceSetting);

            if (!ncfSequenceModel.getAvailable().isEmpty()) {
                // Selects the position at which ncf_type appears in the NCF code array. That
                // selection in turn triggers the spinner listener's recalculation.
                spinnerNCFType.setSelection(Arrays.asList(getResources().getStringArray(R.array.array_ncf_type_codes)).indexOf(ncf_type));
            } else {
                // A setting of 1 with no available sequences shows an error and leaves for the
                // dashboard. Other settings stay on the screen without selecting an NCF type.
                if (InvoiceRepository._User.getUserGenerateNCF() == 1) {
                    FancyToast.makeText(this, "No existen secuencias de Comprobante Fiscales.", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    closeWindow();
                }
            }
        }

        InvoiceRepository.recalculateInvoiceDetail();

        textViewGrossAmount.setText(ADGString.DecimalFormat(InvoiceRepository._InvoiceGrossAmount));
        textViewDiscountAmount.setText(ADGString.DecimalFormat(InvoiceRepository._InvoiceDiscountAmount));
        textViewTaxAmount.setText(ADGString.DecimalFormat(InvoiceRepository._InvoiceTaxAmount));
        textViewAmountNet.setText(ADGString.DecimalFormat(InvoiceRepository._InvoiceAmount));

        // A header type above 0 is kept. Otherwise the default invoice type from the settings is
        // selected.
        spinnerOrderType.setSelection((invoiceHeaderController.getInvoiceType() > 0) ?
                ADGSpinner.SelectSpinnerItemByValue(spinnerOrderType, Integer.toString(invoiceHeaderController.getInvoiceType()), listInvoiceType) :
                ADGSpinner.SelectSpinnerItemByValue(spinnerOrderType, String.valueOf(settingsController.getDefaultTypeInvoices()), listInvoiceType));

        // The header's discount percent and note are loaded into the fields, replacing whatever
        // was typed before the screen was paused.
        editTextDiscountPercent.setText(String.valueOf(invoiceHeaderController.getInvoiceDiscountPercent()));
        editTextNote.setText(invoiceHeaderController.getInvoiceNote());
    }
}
