/*
 * Records how the invoice held in temporary storage is paid, split into cash, check and card, and
 * then confirms it. onCreate looks up the views, then fillViewObjects loads the temporary invoice
 * header, its customer and the bank list, and sets the total due. Every edit in the six payment
 * fields reruns calculatePayment, which copies the field values into the activity's fields and
 * recomputes the difference. Save disables the menu item and calls saveInvoice, which validates
 * check and card details against the customer's rules before _save writes the values into the
 * header and passes it to InvoiceRepository; each refusal path enables the item again.
 */
package com.pelranix.sdmv2.views.forms;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGSpinner;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.BanksController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.BanksModel;
import com.pelranix.sdmv2.repositories.InvoiceRepository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.views.InvoiceSummaryInProcessView;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

public class InvoicePaymentMethodForm extends SDMActivity {

    /**
     * Customer of the temporary invoice; when the lookup returns null, validateCheckPayment skips
     * every customer permission rule.
     */
    CustomersController customer;
    InvoiceHeaderController invoiceHeader;
    /**
     * Banks for the device's company, in spinner row order shifted by one: spinner position n maps
     * to ListBanks.get(n - 1), and position 0 is treated as no bank chosen.
     */
    ArrayList<BanksController> ListBanks;

    TextView textViewCustomerName;
    CheckBox checkBoxFuturisticCheck;
    ImageButton futuristicCheckDateButton;
    TextView TextViewPaymentAmount;
    TextView TextViewDifferenceAmount;
    TextView TextViewFuturisticCheckDate;
    EditText editTextPaymentCash;
    EditText editTextPaymentCheck;
    EditText editTextPaymentCardNumber;
    EditText editTextPaymentCard;
    EditText editTextPaymentCheckAccount;
    EditText editTextPaymentCheckNumber;
    Spinner spinnerPaymentCheckBank;
    Spinner spinnerPaymentCardBank;

    MenuItem itemSave;

    String CustomerCode = "";
    String _CheckAccount = "";
    String _CheckNumber = "";
    String _CardNumber = "";
    /**
     * Starts as DateTime.getDate() in setFuturistCheck and is replaced by year-MM-dd text from the
     * date picker.
     */
    String futuristicCheckDate;

    /**
     * calculatePayment fills these amounts and the check and card text fields; _save reads these
     * fields rather than the views, so calculatePayment must run before it.
     */
    double _CashAmount = 0;
    double _CheckAmount = 0;
    double _CardAmount = 0;
    /**
     * _TotalPaymentAmount is the invoice amount the three payments must add up to.
     * _TotalDifference is the shortfall or the excess, never negative after calculatePayment, so
     * saving goes ahead only on an exact match.
     */
    double _TotalPaymentAmount = 0;
    double _TotalDifference = 0;


    /**
     * Back press and the toolbar arrow both leave through closeWindow, which hands over to
     * ADGCloseAndStartActivity with InvoiceSummaryInProcessView as the target.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_invoice_payment_method);

        //region back event definition
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        //endregion

        //region Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> closeWindow());
        //endregion

        Bundle bundle = getIntent().getExtras();

        // Missing extras or a missing key leave CustomerCode as an empty string rather than null.
        CustomerCode = (bundle != null && bundle.containsKey("customer_code")) ? bundle.getString("customer_code") : "";

        // linkObjectView must run before setFuturistCheck, which uses the date label, date button
        // and checkbox that linkObjectView looks up.
        linkObjectView();
        setFuturistCheck();
    }

    public void linkObjectView() {

        ImageView cashButton = findViewById(R.id.cashButton);
        ImageView checkMoneyButton = findViewById(R.id.checkMoneyButton);
        ImageView cardMoneyButton = findViewById(R.id.cardMoneyButton);

        checkBoxFuturisticCheck = findViewById(R.id.checkBoxFuturisticCheck);
        futuristicCheckDateButton = findViewById(R.id.futuristicCheckDateButton);

        textViewCustomerName = findViewById(R.id.textViewCustomerName);

        TextViewPaymentAmount = findViewById(R.id.TextViewPaymentAmount);
        TextViewDifferenceAmount = findViewById(R.id.TextViewDifferenceAmount);
        TextViewFuturisticCheckDate = findViewById(R.id.TextViewFuturisticCheckDate);


        editTextPaymentCash = findViewById(R.id.editTextPaymentCash);

        editTextPaymentCheck = findViewById(R.id.editTextPaymentCheck);
        editTextPaymentCheckNumber = findViewById(R.id.editTextPaymentCheckNumber);
        editTextPaymentCheckAccount = findViewById(R.id.editTextPaymentCheckAccount);

        editTextPaymentCard = findViewById(R.id.editTextPaymentCard);
        editTextPaymentCardNumber = findViewById(R.id.editTextPaymentCardNumber);

        spinnerPaymentCheckBank = findViewById(R.id.spinnerPaymentCheckBank);
        spinnerPaymentCardBank = findViewById(R.id.spinnerPaymentCardBank);

        cashButton.setOnClickListener(buttonClickEvent);
        checkMoneyButton.setOnClickListener(buttonClickEvent);
        cardMoneyButton.setOnClickListener(buttonClickEvent);

        // All six fields share one watcher, so editing a check number, account or card number also
        // reruns calculatePayment and keeps those text fields current.
        editTextPaymentCash.addTextChangedListener(textWatcher);
        editTextPaymentCheck.addTextChangedListener(textWatcher);
        editTextPaymentCheckNumber.addTextChangedListener(textWatcher);
        editTextPaymentCheckAccount.addTextChangedListener(textWatcher);
        editTextPaymentCard.addTextChangedListener(textWatcher);
        editTextPaymentCardNumber.addTextChangedListener(textWatcher);

        // Runs after the watchers are attached but sets only labels and spinners, not watched
        // fields, so loading triggers no recalculation.
        fillViewObjects();
    }

    private void closeWindow() {
        new ADGCloseAndStartActivity(this, false, InvoiceSummaryInProcessView.class, R.string.app_name_large);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Also fires for the setText calls made by the quick-fill buttons.
            calculatePayment();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * Sums with BigDecimal so that cash 0.1 plus check 0.2 compares equal to a due amount of 0.3;
     * adding the doubles directly gives 0.30000000000000004 and would look like an overpayment.
     */
    public void calculatePayment() {

        _TotalDifference = 0;

        _CashAmount = parseAmount(editTextPaymentCash);
        _CheckAmount = parseAmount(editTextPaymentCheck);
        _CheckNumber = !ADGString.emptyOrNull(editTextPaymentCheckNumber.getText().toString()) ? editTextPaymentCheckNumber.getText().toString().trim() : "";
        _CheckAccount = !ADGString.emptyOrNull(editTextPaymentCheckAccount.getText().toString()) ? editTextPaymentCheckAccount.getText().toString().trim() : "";
        _CardAmount = parseAmount(editTextPaymentCard);
        _CardNumber = !ADGString.emptyOrNull(editTextPaymentCardNumber.getText().toString()) ? editTextPaymentCardNumber.getText().toString().trim() : "";

        final BigDecimal _TotalToPay = BigDecimal.valueOf(_CashAmount).add(BigDecimal.valueOf(_CheckAmount)).add(BigDecimal.valueOf(_CardAmount));
        final BigDecimal _TotalDue = BigDecimal.valueOf(_TotalPaymentAmount);

        // Example: due 1000 with cash 600 and check 300 gives a difference of 100 shown in the
        // label; cash 1200 alone warns instead and stores 200.
        if (_TotalToPay.compareTo(_TotalDue) > 0) {

            FancyToast.makeText(this, "El monto en efectivo, cheque y tarjeta no puede ser mayor al total a pagar", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            // The excess counts as a difference, so saving refuses it.
            _TotalDifference = _TotalToPay.subtract(_TotalDue).doubleValue();

        } else {

            _TotalDifference = _TotalDue.subtract(_TotalToPay).doubleValue();
            TextViewDifferenceAmount.setText(getString(R.string.currency_rd) + " " + ADGString.DecimalFormat(_TotalDifference));
        }
    }

    /**
     * Blank or non-numeric text, such as a lone "." while typing, counts as zero instead of
     * throwing, so the watcher can run on every keystroke.
     */
    private double parseAmount(EditText editText) {
        String text = editText.getText().toString().trim();
        if (ADGString.emptyOrNull(text)) return 0;
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Each button puts the whole invoice amount into one method and clears the other two first.
     * Clearing first matters: with check holding 1000, pressing cash would otherwise briefly total
     * 2000 and show the overpayment warning.
     */
    View.OnClickListener buttonClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View sender) {

            switch (sender.getId()) {

                case R.id.cashButton:
                    editTextPaymentCheck.setText("");
                    editTextPaymentCard.setText("");
                    // String.valueOf on the double amount gives text such as "1500.0", which
                    // parseAmount reads back unchanged.
                    editTextPaymentCash.setText(String.valueOf(invoiceHeader.getInvoiceAmount()));
                    break;
                case R.id.checkMoneyButton:
                    editTextPaymentCash.setText("");
                    editTextPaymentCard.setText("");
                    editTextPaymentCheck.setText(String.valueOf(invoiceHeader.getInvoiceAmount()));
                    break;
                case R.id.cardMoneyButton:
                    editTextPaymentCash.setText("");
                    editTextPaymentCheck.setText("");
                    editTextPaymentCard.setText(String.valueOf(invoiceHeader.getInvoiceAmount()));
                    break;
            }
        }
    };

    /**
     * Recomputes first so the decision uses the current field text. Any difference blocks the
     * save. A check amount needs check validation, plus card validation when a card amount is also
     * present. A card amount alone needs card validation, and cash alone saves directly.
     */
    protected void saveInvoice() {

        calculatePayment();
        String _msg;

        if (_TotalDifference > 0) {

            _msg = "Favor revisar existe diferencia entre el monto a pagar y el monto aplicado.";
            FancyToast.makeText(this, _msg, FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            if (itemSave != null) itemSave.setEnabled(true);

        } else if (_CheckAmount > 0) {

            if (_CardAmount > 0) {

                if (validateCheckPayment() && validateCardPayment()) {

                    // The deferred check flag and date are written only on check paths: a ticked
                    // box stores the picked date, otherwise the placeholder "1000-01-01".
                    invoiceHeader.setFuturisticCheck((checkBoxFuturisticCheck != null && checkBoxFuturisticCheck.isChecked()) ? 1 : 0);
                    invoiceHeader.setFuturisticCheckDate((checkBoxFuturisticCheck != null && checkBoxFuturisticCheck.isChecked()) ? futuristicCheckDate : "1000-01-01");
                    _save();
                }
            } else if (validateCheckPayment()) {
                invoiceHeader.setFuturisticCheck((checkBoxFuturisticCheck != null && checkBoxFuturisticCheck.isChecked()) ? 1 : 0);
                invoiceHeader.setFuturisticCheckDate((checkBoxFuturisticCheck != null && checkBoxFuturisticCheck.isChecked()) ? futuristicCheckDate : "1000-01-01");
                _save();
            }
        } else if (_CardAmount > 0) {

            if (validateCardPayment()) _save();

        } else {

            _save();

        }
    }

    /**
     * Writes the values from the last calculatePayment into the header and marks it confirmed
     * before handing it to the repository.
     */
    public void _save() {

        invoiceHeader.setCashAmount(_CashAmount);
        invoiceHeader.setCheckAmount(_CheckAmount);
        invoiceHeader.setCheckAccount(_CheckAccount);
        invoiceHeader.setCheckNumber(_CheckNumber);
        invoiceHeader.setCardAmount(_CardAmount);
        invoiceHeader.setCardNumber(_CardNumber);
        invoiceHeader.setInvoiceConfirmed(1);

        if (_CheckAmount > 0 && ListBanks != null) {
            // Row 0 is the no-bank row, so position 3 reads ListBanks.get(2); validation has
            // already refused position 0 whenever ListBanks is non-null. A position above the list
            // size yields an empty bank code.
            invoiceHeader.setBankAccount((ListBanks.size() < spinnerPaymentCheckBank.getSelectedItemPosition()) ? "" : ListBanks.get(spinnerPaymentCheckBank.getSelectedItemPosition() - 1).getBankCode());
        } else {
            invoiceHeader.setBankAccount("");
        }

        if (_CardAmount > 0 && ListBanks != null) {
            invoiceHeader.setCardBank((ListBanks.size() < spinnerPaymentCardBank.getSelectedItemPosition()) ? "" : ListBanks.get(spinnerPaymentCardBank.getSelectedItemPosition() - 1).getBankCode());
        } else {
            invoiceHeader.setCardBank("");
        }

        // Whichever path set the flag, a header without the flag always carries the placeholder
        // date.
        if (invoiceHeader.getFuturisticCheck() == 0) invoiceHeader.setFuturisticCheckDate("1000-01-01");

        // The callback enables Save again. saveInvoice reaches this point only from
        // onOptionsItemSelected, which sets itemSave first.
        InvoiceRepository.markInvoiceConfirmed(invoiceHeader, () -> {
            itemSave.setEnabled(true);
        });
    }

    /**
     * Collects every missing item into one message instead of stopping at the first, so one dialog
     * lists all problems. The bank choice is checked only when the bank list loaded.
     */
    public boolean validateCheckPayment() {

        boolean _return = true;
        String _message = "";

        if (ADGString.emptyOrNull(editTextPaymentCheckNumber.getText().toString())) {
            _return = false;
            _message += "Número de Cheque.\n";
        }

        if (ListBanks != null) {
            if (spinnerPaymentCheckBank.getSelectedItemPosition() == 0) {
                _return = false;
                _message += "Banco Comercial.\n";
            }
        }

        if (ADGString.emptyOrNull(editTextPaymentCheckAccount.getText().toString())) {
            _return = false;
            _message += "Cuenta bancaria para cheque.\n";
        }

        if (customer != null) {

            if (customer.getAllowCheck() == 0) {

                _return = false;
                _message += "No se permite cheque a este cliente.\n";

            } else {

                if (checkBoxFuturisticCheck != null && checkBoxFuturisticCheck.isChecked()) {

                    if (customer.getAllowFuturisticCheck() == 0) {

                        _return = false;
                        _message += "No se permite cheque futurista a este cliente.\n";

                    } else if (settingsController.getJust_futuristic_check_in_payment() == 1) {

                        if (_CashAmount > 0) {
                            _return = false;
                            _message += "No se permite pago en efectivo y cheque futurista en el mismo recibo.\n";
                        }

                    }
                }

            }

        }

        // Enables Save again because onOptionsItemSelected disabled it before calling saveInvoice.
        if (!_return) {
            if (itemSave != null) itemSave.setEnabled(true);
            CreateDialog.MessageAlert(this, "Favor completar los siguientes datos:", _message);
        }
        return _return;
    }

    /**
     * Same pattern as validateCheckPayment: the missing card number and card bank are gathered
     * into one dialog, and Save is enabled again on failure.
     */
    public boolean validateCardPayment() {
        boolean _return = true;
        String _message = "";

        if (ADGString.emptyOrNull(editTextPaymentCardNumber.getText().toString())) {
            _return = false;
            _message += "Número de tarjeta.\n";
        }

        if (ListBanks != null) {
            if (spinnerPaymentCardBank.getSelectedItemPosition() == 0) {
                _return = false;
                _message += "Banco Comercial para tarjeta.\n";
            }
        }

        if (!_return) {
            if (itemSave != null) itemSave.setEnabled(true);
            CreateDialog.MessageAlert(this, "Favor completar los siguientes datos:", _message);
        }

        return _return;
    }

    public void fillViewObjects() {

        invoiceHeader = new InvoiceHeaderController();
        InvoiceHeaderModel invoicesModel = new InvoiceHeaderModel(this, deviceSetting);
        // The empty controller created above is replaced at once by the stored temporary header.
        invoiceHeader = invoicesModel.getInvoiceHeaderTemporary();

        CustomersModel customerModel = new CustomersModel(this, deviceSetting);
        // Looks the customer up by the header's own customer code, not by CustomerCode from the
        // intent.
        customer = customerModel.getCustomerByCodeNew(invoiceHeader.getInvoiceCustomerCode(), true, null);

        if (customer != null)
            textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());

        TextViewPaymentAmount.setText(getString(R.string.currency_rd) + " " + ADGString.DecimalFormat(invoiceHeader.getInvoiceAmount()));
        TextViewDifferenceAmount.setText(getString(R.string.currency_rd) + " " + ADGString.DecimalFormat(invoiceHeader.getInvoiceAmount()));

        // Both totals start at the invoice amount, matching the two labels: with nothing entered,
        // the whole amount is outstanding.
        _TotalPaymentAmount = invoiceHeader.getInvoiceAmount();
        _TotalDifference = invoiceHeader.getInvoiceAmount();

        BanksModel bankModel = new BanksModel(this);

        ListBanks = bankModel.getAllBanks(null, deviceSetting.getDeviceSettingCompanyCode());
        ArrayList<ArrayList<String>> listBanks = bankModel.getAllBanksLists(ListBanks);

        // Both spinners get the same rows, so a given position maps to the same ListBanks entry
        // for check and card.
        ADGSpinner.FillAndSelectedSpinner(this, spinnerPaymentCheckBank, listBanks, "0");
        ADGSpinner.FillAndSelectedSpinner(this, spinnerPaymentCardBank, listBanks, "0");

    }

    /**
     * The date label and picker button start disabled and follow the checkbox; the picker opens on
     * today's date.
     */
    private void setFuturistCheck() {

        futuristicCheckDate = DateTime.getDate();
        TextViewFuturisticCheckDate.setText(futuristicCheckDate);
        TextViewFuturisticCheckDate.setEnabled(false);
        futuristicCheckDateButton.setEnabled(false);

        futuristicCheckDateButton.setOnClickListener(view -> {

            DatePickerDialog datePickerDialog;

            datePickerDialog = new DatePickerDialog(this, (datePicker, year, monthOfYear, dayOfMonth) -> {

                // DatePicker months are zero-based, hence +1 here and -1 when seeding the dialog;
                // March arrives as 2 and is written as 03.
                futuristicCheckDate = year + "-" + String.format(Locale.getDefault(), "%02d", (monthOfYear + 1)) + "-" + String.format(Locale.getDefault(), "%02d", (dayOfMonth));
                TextViewFuturisticCheckDate.setText(futuristicCheckDate);

            }, Integer.parseInt(DateTime.getYear()), (Integer.parseInt(DateTime.getMonth()) - 1), Integer.parseInt(DateTime.getDay()));

            datePickerDialog.show();

        });

        checkBoxFuturisticCheck.setOnCheckedChangeListener((compoundButton, b) -> {

            TextViewFuturisticCheckDate.setEnabled(b);
            futuristicCheckDateButton.setEnabled(b);

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_invoice_payment_method, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Disabling the item before saving stops a second tap from starting another save; every
        // refusal path and the repository callback enable it again.
        if (item.getItemId() == R.id.item_save) {

            itemSave = item;
            item.setEnabled(false);
            saveInvoice();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }
}
