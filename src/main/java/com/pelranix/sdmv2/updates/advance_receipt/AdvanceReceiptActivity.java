/*
 * Form screen for the customer's in-progress (temporary) advance receipt, which it lets the user
 * finalize or cancel. Each `onResume` builds a fresh model, loads the temporary record and fills
 * the form. Every text watcher and the bank spinner then pass edits to the model's setters, and
 * the amount watchers also recompute the displayed difference. Finalizing validates the amounts
 * and check data, then after confirmation saves the temporary record as a new receipt, discards
 * the temporary one and can sync. Then it opens the customer dashboard with print extras. Back,
 * the toolbar arrow and Exit all route through `closeActivity`.
 */
package com.pelranix.sdmv2.updates.advance_receipt;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGSpinner;
import com.pelranix.sdmv2.controllers.BanksController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.BanksModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.sync.AdvanceReceiptSync;
import com.pelranix.sdmv2.updates.sync.SyncBaseModel;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * One `onClick` serves the three bottom buttons by switching on view id.
 */
public class AdvanceReceiptActivity extends SDMActivity implements View.OnClickListener {

    // region ========== General Fields =========================================================================================

    private Activity activity;

    // endregion

    // region ========== Control Fields =========================================================================================

    private TextView textViewCustomerName;
    /**
     * Shows amount minus cash minus check; it is updated only while amount is above zero.
     */
    private TextView textViewDifference;
    private EditText editTextReference;
    private EditText editTextConcept;
    private EditText editTextAmount;
    private EditText editTextCashAmount;
    private EditText editTextCheckAmount;
    /**
     * Position 0 is a placeholder entry, so bank list index is spinner position minus one.
     */
    private Spinner spinnerPaymentCheckBank;
    private EditText editTextCheckNumber;
    private EditText editTextPaymentNote;

    // endregion

    // region ========== Global Data Fields =========================================================================================

    private AdvanceReceiptModel advanceReceiptModel;
    /**
     * Temporary record loaded in `onResume` and reloaded when finalizing; `closeActivity` reads
     * its customer code to pick the destination.
     */
    private AdvanceReceipt advanceReceipt;
    /**
     * Banks in the same order as the spinner entries that follow the placeholder.
     */
    private ArrayList<BanksController> banksControllerList;

    /**
     * Mirror the three amount fields; empty or non-numeric text counts as 0.
     */
    private double amount, cashAmount, checkAmount;
    /**
     * Last computed difference; it keeps its previous value (initially 0) while amount is 0 or
     * less, which finalizing rejects before reading it.
     */
    private double difference;
    /**
     * Id returned by the model's insert, handed to the dashboard under "print".
     */
    private long advance_receipt_id;

    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_receipt);

        // Sends the system back gesture through `closeActivity` so it navigates the same way as
        // the toolbar arrow and Exit.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        // Get Toolbar to setup Action Bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Especificamos la accion del flecha back del toolbar
        toolbar.setNavigationOnClickListener(view -> closeActivity());

        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        textViewDifference = findViewById(R.id.textViewDifference);

        final Button buttonExit = findViewById(R.id.buttonExit);
        final Button buttonCancel = findViewById(R.id.buttonCancel);
        final Button buttonFinalize = findViewById(R.id.buttonFinalize);
        spinnerPaymentCheckBank = findViewById(R.id.spinnerPaymentCheckBank);
        editTextReference = findViewById(R.id.editTextReference);
        editTextConcept = findViewById(R.id.editTextConcept);
        editTextAmount = findViewById(R.id.editTextAmount);
        editTextCashAmount = findViewById(R.id.editTextCashAmount);
        editTextCheckAmount = findViewById(R.id.editTextCheckAmount);
        editTextCheckNumber = findViewById(R.id.editTextCheckNumber);
        editTextPaymentNote = findViewById(R.id.editTextPaymentNote);

        buttonExit.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        buttonFinalize.setOnClickListener(this);

        spinnerPaymentCheckBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The model is null until `onResume`, so early selections are ignored; position 0
                // writes nothing.
                if(advanceReceiptModel != null && banksControllerList != null && !banksControllerList.isEmpty()) {
                    // Example: position 3 maps to `banksControllerList.get(2)`, whose bank code is
                    // stored.
                    if(position > 0) advanceReceiptModel.setCheckBank(banksControllerList.get(position-1).getBankCode());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // These watchers also fire when `setAdvanceReceiptDetails` calls `setText`, so loading the
        // form passes the same values back to the model.
        editTextReference.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void afterTextChanged(Editable editable) {
                if(advanceReceiptModel != null) advanceReceiptModel.setReference(editable.toString().trim());
            }
        });

        editTextConcept.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void afterTextChanged(Editable editable) {
                if(advanceReceiptModel != null) {
                    // The first 60 characters go to concept one and the rest to concept two. On
                    // reload the two parts are joined back together.
                    if(editable.toString().trim().length() <= 60) {
                        advanceReceiptModel.setConceptOne(editable.toString().trim());
                        advanceReceiptModel.setConceptTwo("");
                    }else{
                        // Example: a 75-character concept stores characters 0–59 in concept one
                        // and the last 15 in concept two.
                        advanceReceiptModel.setConceptOne(editable.toString().trim().substring(0, 60));
                        advanceReceiptModel.setConceptTwo(editable.toString().trim().substring(60));
                    }
                }
            }
        });

        editTextAmount.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void afterTextChanged(Editable editable) {
                // Empty or non-number text counts as 0 so that clearing the field resets the amount.
                amount = !editable.toString().trim().isEmpty() ? parseAmount(editable.toString().trim()) : 0;
                if(advanceReceiptModel != null) advanceReceiptModel.setAmount(amount);
                // Recomputed after every amount edit so the difference label and `difference`
                // track the fields.
                setDifference();
            }
        });

        editTextCashAmount.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void afterTextChanged(Editable editable) {
                // Same empty-or-invalid-means-0 rule as the total amount.
                cashAmount = !editable.toString().trim().isEmpty() ? parseAmount(editable.toString().trim()) : 0;
                if(advanceReceiptModel != null) advanceReceiptModel.setCashAmount(cashAmount);
                setDifference();
            }
        });

        editTextCheckAmount.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void afterTextChanged(Editable editable) {
                // Same rule; a nonzero check amount later makes the check number and bank
                // required.
                checkAmount = !editable.toString().trim().isEmpty() ? parseAmount(editable.toString().trim()) : 0;
                if(advanceReceiptModel != null) advanceReceiptModel.setCheckAmount(checkAmount);
                setDifference();
            }
        });

        editTextCheckNumber.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void afterTextChanged(Editable editable) {
                // Trimmed here, but the finalize check reads the field's raw text.
                if(advanceReceiptModel != null) advanceReceiptModel.setCheckNumber(editable.toString().trim());
            }
        });

        editTextPaymentNote.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void afterTextChanged(Editable editable) {
                if(advanceReceiptModel != null) advanceReceiptModel.setPaymentNote(editable.toString().trim());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keep a reference to this activity
        setActivity(this);
        // A new model per resume means the form is reloaded from the temporary record each time
        // the screen returns to the front.
        advanceReceiptModel = new AdvanceReceiptModel(getActivity());
        // May be null when no temporary record is returned; `setAdvanceReceiptDetails` then only
        // fills the bank spinner.
        advanceReceipt = advanceReceiptModel.getTemp();
        setAdvanceReceiptDetails();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonExit: closeActivity(); break;
            case R.id.buttonCancel: cancelAdvanceReceiptInProcess(); break;
            case R.id.buttonFinalize: finalizeAdvanceReceiptInProcess(); break;
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    // region ========== Custom Methods =========================================================================================

    private void cancelAdvanceReceiptInProcess() {
        final String title = "Cancelar recibo de adelanto";
        final String message = "¿Desea cancelar el recibo de adelanto en proceso?";

        CreateDialog.YesNo(getActivity(), title, message, () -> {
            // The temporary record is deleted only after the user answers yes; `advanceReceipt`
            // still holds the customer code, so closing returns to that customer's dashboard.
            advanceReceiptModel.deleteTemp();
            closeActivity();
        });
    }

    /**
     * Fills the bank spinner and, when a temporary record exists, the customer label and every
     * field, then syncs the amount fields and difference with it.
     */
    private void setAdvanceReceiptDetails() {
        // Obtener bancos de la compañia
        final BanksModel banksModel = new BanksModel(getActivity());
        // Banks of the device's company, with null passed through as the first argument.
        banksControllerList = banksModel.getAllBanks(null, deviceSetting.getDeviceSettingCompanyCode());
        // Converted into the list form that `ADGSpinner` fills the spinner from.
        ArrayList<ArrayList<String>> listBanks = banksModel.getAllBanksLists(banksControllerList);

        if(advanceReceipt != null) {
            final CustomersModel customersModel = new CustomersModel(getActivity(), deviceSetting);
            final CustomersController customer = customersModel
                    .getCustomerByCodeNew(advanceReceipt.getCustomer_code(), true, null);

            // Display customer information
            if(customer != null) textViewCustomerName.setText(customer
                    .getCustomerCode() + " - " + customer.getCustomerName());

            if(advanceReceipt.getReference() != null && !advanceReceipt.getReference().isEmpty())
                editTextReference.setText(advanceReceipt.getReference());

            // Joins concept one and two, undoing the 60-character split done by the concept
            // watcher.
            if(advanceReceipt.getConcept_one() != null && !advanceReceipt.getConcept_one().isEmpty())
                if(advanceReceipt.getConcept_two() != null && !advanceReceipt.getConcept_two().isEmpty())
                    editTextConcept.setText(advanceReceipt.getConcept_one() + advanceReceipt.getConcept_two());
                else editTextConcept.setText(advanceReceipt.getConcept_one());

            // Zero amounts leave the field empty rather than showing "0.0".
            if(advanceReceipt.getAmount() > 0)
                editTextAmount.setText(String.valueOf(advanceReceipt.getAmount()));

            if(advanceReceipt.getCash_amount() > 0)
                editTextCashAmount.setText(String.valueOf(advanceReceipt.getCash_amount()));

            if(advanceReceipt.getCheck_amount() > 0)
                editTextCheckAmount.setText(String.valueOf(advanceReceipt.getCheck_amount()));

            if(advanceReceipt.getCheck_number() != null && !advanceReceipt.getCheck_number().isEmpty())
                editTextCheckNumber.setText(advanceReceipt.getCheck_number());

            // Selects the stored bank code, or passes "0" when none is stored.
            ADGSpinner.FillAndSelectedSpinner(getActivity(), spinnerPaymentCheckBank, listBanks,
                    (advanceReceipt.getCheck_bank() != null && !advanceReceipt.getCheck_bank().isEmpty())
                            ? advanceReceipt.getCheck_bank()
                            : "0");

            if(advanceReceipt.getPayment_note() != null && !advanceReceipt.getPayment_note().isEmpty())
                editTextPaymentNote.setText(advanceReceipt.getPayment_note());

            // Set directly because `setText` was skipped for zero amounts, so the watchers would
            // not have reset these fields.
            amount = advanceReceipt.getAmount();
            cashAmount = advanceReceipt.getCash_amount();
            checkAmount = advanceReceipt.getCheck_amount();
            setDifference();
        }else ADGSpinner.FillAndSelectedSpinner(getActivity(), spinnerPaymentCheckBank, listBanks, "0");
    }

    /**
     * Example: "12.5" gives 12.5, while a lone "." or "-" typed mid-entry gives 0 instead of
     * throwing.
     */
    private static double parseAmount(String text) {
        try { return Double.parseDouble(text); } catch (NumberFormatException e) { return 0; }
    }

    /**
     * `BigDecimal.valueOf` uses each double's shortest decimal form, so 0.3 − 0.1 − 0.2 gives
     * exactly 0, where plain double math gives about −2.8E-17. Finalizing would wrongly reject
     * that tiny remainder, since it tests `difference != 0`.
     */
    private void setDifference() {
        if(amount > 0) {
            difference = BigDecimal.valueOf(amount).subtract(BigDecimal.valueOf(cashAmount))
                    .subtract(BigDecimal.valueOf(checkAmount)).doubleValue();
            String difference_text = String.valueOf(difference);
            // Example: amount 100, cash 60, check 15 shows "RD$ 25.0".
            textViewDifference.setText("RD$ " + difference_text);
        }
    }

    private void finalizeAdvanceReceiptInProcess() {
        // Validations run in order, and only the first failing one shows an alert.
        if(amount <= 0) {
            final String title = "Monto inválido";
            final String message = "Monto debe ser mayor a cero.";

            CreateDialog.MessageAlert(getActivity(), title, message);
        }else if(difference != 0) {
            final String title = "Desglose inválido";
            final String message = "El desglose debe ser igual al monto.";

            CreateDialog.MessageAlert(getActivity(), title, message);
        }else if(checkAmount > 0 && editTextCheckNumber.getText().toString().isEmpty()) {
            final String title = "Número de cheque inválido";
            final String message = "No se ha especificado el número de cheque.";

            CreateDialog.MessageAlert(getActivity(), title, message);
        }else if(checkAmount > 0 && spinnerPaymentCheckBank.getSelectedItemPosition() == 0) {
            final String title = "Banco inválido";
            final String message = "No se ha especificado el banco.";

            CreateDialog.MessageAlert(getActivity(), title, message);
        } else {
            // Runs only if the user confirms the dialog below.
            final Runnable runnable = () -> {
                // Go to save changes into the database
                advance_receipt_id = 0;
                // Re-read so the saved data reflects every edit passed to the model.
                advanceReceipt = advanceReceiptModel.getTemp();
                // A nonzero `editing` value is deleted first, so finishing an edit replaces the
                // earlier receipt instead of duplicating it.
                if(advanceReceipt.getEditing() != 0) advanceReceiptModel.delete(advanceReceipt.getEditing());
                advance_receipt_id = advanceReceiptModel.insert(advanceReceiptModel.getTemp());
                // The temporary record is cleared only after the insert has returned its id.
                advanceReceiptModel.deleteTemp();

                // Opens the customer dashboard with the new id and a flag asking it to print the
                // receipt.
                final Runnable closeActivity = () -> {
                    final Bundle bundle = new Bundle();
                    bundle.putString("customer_code", advanceReceipt.getCustomer_code());

                    bundle.putLong("print", advance_receipt_id);
                    bundle.putBoolean("print_advance_receipt", true);

                    new ADGCloseAndStartActivity(getActivity(), false, CustomerDashActivity.class, R.string.app_name_large, bundle);
                };

                // Sync is attempted only when this setting is 1; otherwise the screen closes right
                // away.
                if(settingsController.getSyncTransactionCompleted() == 1) {
                    Connectivity.isNetworkAvailable(getActivity(), false, false, () -> {
                        final HostsModel hostsModel = new HostsModel(getActivity());
                        final HostsController hostsController = hostsModel.getHost();
                        // Clears the shared static log before starting a new sync.
                        SyncBaseModel.syncLog = null;
                        // `closeActivity` is passed as the callback, so navigation is left to the
                        // sync.
                        new AdvanceReceiptSync(getActivity(), hostsController.getHostID(), null, closeActivity);
                    }, () -> {
                        FancyToast.makeText(getActivity(), "No existe conexión a Internet o Plan de datos para el dispositivo.",
                                FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                        // Without a network the receipt stays saved locally and the screen still
                        // closes after the toast.
                        closeActivity.run();
                    });
                } else closeActivity.run();
            };

            final String title = "Finalizar recibo de adelanto";
            final String message = "¿Desea finalizar el recibo de adelanto en proceso?";

            // Confirmation uses the green accept icon; cancelling leaves everything unsaved.
            CreateDialog.YesNo(getActivity(), title, message, runnable, R.mipmap.ic_accept_green);
        }
    }

    // endregion ===========================================================================================================

    // OVERRIDE THE DEFAULT BACK BUTTON OF THE DEVICE
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        // Enabled from creation, so back always goes through this callback.
        @Override
        public void handleOnBackPressed() {
            closeActivity();
        }
    };

    /**
     * Returns to the customer's dashboard when a customer code is known, otherwise to the receipt
     * list.
     */
    private void closeActivity() {
        if(advanceReceipt != null && advanceReceipt.getCustomer_code() != null && !advanceReceipt.getCustomer_code().isEmpty()) {
            // Extras go as two arrays, keys first and values second, matched by position.
            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(new String[]{"customer_code"});
            putExtras.add(new String[]{advanceReceipt.getCustomer_code()});

            new ADGCloseAndStartActivity(this, false, CustomerDashActivity.class, R.string.app_name_large, putExtras);
        }else {
            new ADGCloseAndStartActivity(getActivity(), false, AdvanceReceiptListActivity.class, R.string.app_name_large);
        }
    }
}
