/*
 * Runs the screen where a collector records one payment against all pending invoices of the
 * customer whose code arrives as the "customer_code" extra. On start it loads the customer, the
 * rounded debt total, the bank list and a partly filled receipt header. After that, every edit to
 * an input field re-runs calculatePayment, which refreshes the shared underscore fields and the
 * difference label. The save menu item recalculates, branches on the difference and check rules,
 * and hands the completed header to ReceivablesRepository. Back and toolbar navigation both return
 * to PendingInvoicesList with the same customer code.
 */
package com.pelranix.sdmv2.updates.statement_of_account;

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
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.system.BanksModel;
import com.pelranix.sdmv2.repositories.ReceivablesRepository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Payment form for all pending invoices of one customer. It splits the debt total into cash,
 * check and transfer, checks the check details against customer rules and earlier receipts, and
 * saves a receipt header.
 */
public class PendingInvoicesPaymentForm extends SDMActivity {

    /**
     * Controls for a post-dated check. futuristicCheckDate is today's date at start and is
     * replaced by the date picker's choice. It is only written to the header when a check amount
     * is saved with the box ticked.
     */
    CheckBox checkBoxFuturisticCheck;
    TextView TextViewFuturisticCheckDate;
    ImageButton futuristicCheckDateButton;
    String futuristicCheckDate;

    /**
     * Read from the intent extra in onCreate. It stays empty when the extra is missing, and is
     * sent back to the list screen on close.
     */
    String CustomerCode = "";
    TextView textViewCustomerName, TextViewPaymentAmount, TextViewDifferenceAmount;
    EditText editTextPaymentCash, editTextPaymentCheck, editTextPaymentCheckNumber, editTextPaymentCheckAccount, editTextPaymentNote, editTextPaymentTransfer;
    Spinner spinnerPaymentCheckBank;

    CustomersController customer;
    ArrayList<BanksController> ListBanks;
    ReceivableInvoicesModel invoicesModel;

    /**
     * Created anew in fillViewObjects with customer, seller and total data. The payment split,
     * bank and post-dated fields are added only at save time.
     */
    ReceivablesHeaderController ReceiptOfIncomeHeader;
    /**
     * These fields are reset and re-read from the inputs by every calculatePayment call, so save
     * code must run calculatePayment first to see the current input. _TotalPaymentAmount is the
     * exception: fillViewObjects sets it once.
     */
    String _CheckNumber = "";
    String _CheckAccount = "";
    String _PaymentNote = "";
    double _CashAmount = 0;
    double _CheckAmount = 0;
    double _TransferAmount = 0;
    double _TotalDiscountAmount = 0;
    double _TotalPaymentAmount = 0;
    double _TotalDifference = 0;

    /**
     * Captured on the first save tap, so enableOrDisableSaveButton has nothing to toggle before
     * then.
     */
    MenuItem menuItem;

    /**
     * Enabled from creation, so the system back action never finishes the activity directly; it
     * always goes through closeWindow.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            PendingInvoicesPaymentForm.this.closeWindow();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_payment_method);

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        Bundle bundle = getIntent().getExtras();
        CustomerCode = (bundle != null && bundle.containsKey("customer_code")) ? bundle.getString("customer_code") : "";

        // Must precede setFuturistCheck, which uses the date views found here; linkObjectView also
        // loads all data through fillViewObjects.
        linkObjectView();

        setFuturistCheck();
    }

    public void linkObjectView() {
        ImageView cashButton = findViewById(R.id.cashButton);
        ImageView checkMoneyButton = findViewById(R.id.checkMoneyButton);
        ImageView transferMoneyButton = findViewById(R.id.transferMoneyButton);
        checkBoxFuturisticCheck = findViewById(R.id.checkBoxFuturisticCheck);
        TextViewFuturisticCheckDate = findViewById(R.id.TextViewFuturisticCheckDate);
        futuristicCheckDateButton = findViewById(R.id.futuristicCheckDateButton);
        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        TextViewPaymentAmount = findViewById(R.id.TextViewPaymentAmount);
        TextViewDifferenceAmount = findViewById(R.id.TextViewDifferenceAmount);

        editTextPaymentCash = findViewById(R.id.editTextPaymentCash);
        editTextPaymentCheck = findViewById(R.id.editTextPaymentCheck);
        editTextPaymentCheckNumber = findViewById(R.id.editTextPaymentCheckNumber);
        editTextPaymentCheckAccount = findViewById(R.id.editTextPaymentCheckAccount);
        editTextPaymentNote = findViewById(R.id.editTextPaymentNote);
        editTextPaymentTransfer = findViewById(R.id.editTextPaymentTransfer);

        spinnerPaymentCheckBank = findViewById(R.id.spinnerPaymentCheckBank);

        cashButton.setOnClickListener(buttonClickEvent);
        checkMoneyButton.setOnClickListener(buttonClickEvent);
        transferMoneyButton.setOnClickListener(buttonClickEvent);

        // Watchers sit on the number, account and note fields too, so the captured check and note
        // strings stay current, not just the amounts.
        editTextPaymentCash.addTextChangedListener(textWatcher);
        editTextPaymentCheck.addTextChangedListener(textWatcher);
        editTextPaymentCheckNumber.addTextChangedListener(textWatcher);
        editTextPaymentCheckAccount.addTextChangedListener(textWatcher);
        editTextPaymentNote.addTextChangedListener(textWatcher);
        editTextPaymentTransfer.addTextChangedListener(textWatcher);

        fillViewObjects();
    }

    /**
     * ADGCloseAndStartActivity receives extras as a list whose first array holds keys and second
     * holds values at matching positions.
     */
    private void closeWindow() {
        String[] keys = {"customer_code"};
        String[] values = {CustomerCode};

        ArrayList<String[]> putExtras = new ArrayList<>();

        putExtras.add(keys);
        putExtras.add(values);

        new ADGCloseAndStartActivity(PendingInvoicesPaymentForm.this, false, PendingInvoicesList.class, R.string.app_name_large, putExtras);
    }

    /**
     * Calculate the difference between amounts
     * payment and total amount of the debt
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Also fires for programmatic setText calls, such as those from the quick-pay buttons,
            // so the difference label follows them.
            calculatePayment();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Empty or unparsable amount fields count as 0, so a stray character silently zeroes that part
     * of the split instead of blocking the user.
     */
    public void calculatePayment() {
        _TotalDifference = 0;
        _CashAmount = 0;
        _CheckAmount = 0;
        _TransferAmount = 0;
        _CheckNumber = "";
        _CheckAccount = "";
        _PaymentNote = "";

        if (!ADGString.emptyOrNull(editTextPaymentCash.getText().toString().trim())) {
            try {
                _CashAmount = Double.parseDouble(editTextPaymentCash.getText().toString().trim());
            } catch (NumberFormatException e) {
                _CashAmount = 0;
                e.printStackTrace();
            }
        }

        if (!ADGString.emptyOrNull(editTextPaymentCheck.getText().toString().trim())) {
            try {
                _CheckAmount = Double.parseDouble(editTextPaymentCheck.getText().toString().trim());
            } catch (NumberFormatException e) {
                _CheckAmount = 0;
                e.printStackTrace();
            }
        }

        if (!ADGString.emptyOrNull(editTextPaymentTransfer.getText().toString().trim())) {
            try {
                _TransferAmount = Double.parseDouble(editTextPaymentTransfer.getText().toString().trim());
            } catch (NumberFormatException e) {
                _TransferAmount = 0;
                e.printStackTrace();
            }
        }

        // The check number is kept as typed, while account and note are trimmed.
        if (!ADGString.emptyOrNull(editTextPaymentCheckNumber.getText().toString()))
            _CheckNumber = editTextPaymentCheckNumber.getText().toString();

        if (!ADGString.emptyOrNull(editTextPaymentCheckAccount.getText().toString()))
            _CheckAccount = editTextPaymentCheckAccount.getText().toString().trim();

        if (!ADGString.emptyOrNull(editTextPaymentNote.getText().toString()))
            _PaymentNote = editTextPaymentNote.getText().toString().trim();

        // Compares in whole cents, so an excess under half a cent rounds to 0 and gives no
        // warning. Transfer is left out of this test, so cash plus check alone are capped at the
        // total.
        if (Math.round((_CashAmount + _CheckAmount - _TotalPaymentAmount) * 100) > 0)
            FancyToast.makeText(this, "El monto en efectivo y cheque no puede ser mayor al total a pagar", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();

        // Rounded to cents so the exact != 0 test in saveReceiptOfIncome works. Example: total
        // 1500.00, cash 1000 and check 300.50 give round(19950) / 100.0 = 199.5.
        _TotalDifference = Math.round((_TotalPaymentAmount - (_CashAmount + _CheckAmount + _TransferAmount)) * 100) / 100.0;

        TextViewDifferenceAmount.setText(getString(R.string.currency_rd) + " " + ADGString.DecimalFormat(_TotalDifference));
    }

    View.OnClickListener buttonClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each button clears the other two amount fields and puts the whole total in its own,
            // so the split becomes a single method. Each setText fires the watcher, leaving a
            // final difference of 0. String.valueOf(1500.0) gives "1500.0", which parses back
            // unchanged.
            switch (view.getId()) {
                case R.id.cashButton:
                    editTextPaymentCheck.setText("");
                    editTextPaymentTransfer.setText("");
                    editTextPaymentCash.setText(String.valueOf(_TotalPaymentAmount));
                    break;
                case R.id.checkMoneyButton:
                    editTextPaymentCash.setText("");
                    editTextPaymentTransfer.setText("");
                    editTextPaymentCheck.setText(String.valueOf(_TotalPaymentAmount));
                    break;
                case R.id.transferMoneyButton:
                    editTextPaymentCash.setText("");
                    editTextPaymentCheck.setText("");
                    editTextPaymentTransfer.setText(String.valueOf(_TotalPaymentAmount));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The save button was disabled by the caller. On both validation failures it is re-enabled
     * here; after _save only the repository callback re-enables it. A zero difference with a check
     * goes through validateCheckPayment. Any other zero-difference receipt is saved as not
     * post-dated with the placeholder date "1000-01-01".
     */
    protected void saveReceiptOfIncome() {
        if (_TotalDifference != 0) {
            FancyToast.makeText(this, "Favor revisar existe diferencia entre el monto a pagar y el monto aplicado.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();

            enableOrDisableSaveButton(true);
        } else if (_CheckAmount > 0) {
            if (validateCheckPayment()) {
                if (checkBoxFuturisticCheck != null) {
                    if (checkBoxFuturisticCheck.isChecked()) {
                        ReceiptOfIncomeHeader.setFuturisticCheck(1);
                        ReceiptOfIncomeHeader.setFuturisticCheckDate(futuristicCheckDate);
                    } else {
                        ReceiptOfIncomeHeader.setFuturisticCheck(0);
                        ReceiptOfIncomeHeader.setFuturisticCheckDate("1000-01-01");
                    }
                }

                _save();
            } else
                enableOrDisableSaveButton(true);
        } else {
            ReceiptOfIncomeHeader.setFuturisticCheck(0);
            ReceiptOfIncomeHeader.setFuturisticCheckDate("1000-01-01");
            _save();
        }
    }

    /**
     * Copies the latest calculatePayment results into the header, stores a placeholder transfer
     * date, resolves the bank code and passes the header to the repository.
     */
    public void _save() {
        ReceiptOfIncomeHeader.setCashAmount(_CashAmount);
        ReceiptOfIncomeHeader.setCheckAmount(_CheckAmount);
        ReceiptOfIncomeHeader.setTransferAmount(_TransferAmount);
        ReceiptOfIncomeHeader.setCheckAccount(_CheckAccount);
        ReceiptOfIncomeHeader.setCheckNumber(_CheckNumber);
        ReceiptOfIncomeHeader.setPaymentNote(_PaymentNote);
        ReceiptOfIncomeHeader.setTransferDate("1000-01-01");

        // Spinner position 0 is treated as no bank, so position p maps to ListBanks entry p−1; for
        // example, position 3 reads ListBanks.get(2). A position larger than the list size stores
        // an empty code.
        if (_CheckAmount > 0 && ListBanks != null) {
            int size = ListBanks.size();
            int selectedItemPosition = spinnerPaymentCheckBank.getSelectedItemPosition();

            if (size < selectedItemPosition)
                ReceiptOfIncomeHeader.setBankCode("");
            else
                ReceiptOfIncomeHeader.setBankCode(ListBanks.get(spinnerPaymentCheckBank.getSelectedItemPosition() - 1).getBankCode());
        } else
            ReceiptOfIncomeHeader.setBankCode("");

        ReceiptOfIncomeHeader.setReceiptIncomeStatus(0);

        // Handed to the repository as its callback; it is the only way the save button comes back
        // on after a save attempt reaches _save.
        Runnable runnable = () -> enableOrDisableSaveButton(true);

        ReceiptOfIncomeHeader.setStartDate(ReceivablesRepository.start_date);

        ReceivablesRepository.saveReceiptOfIncome(ReceiptOfIncomeHeader, runnable);
    }

    /**
     * Gathers every missing field and customer-rule violation into one message dialog and returns
     * false if any exist. Only when all pass does it look for an earlier receipt with the same
     * customer, check number, bank and account. That search is also skipped when the customer
     * record was not found.
     */
    public boolean validateCheckPayment() {
        boolean _return = true;
        String _message = "";

        if (ADGString.emptyOrNull(editTextPaymentCheckNumber.getText().toString())) {
            _return = false;
            _message += "Número de Cheque.\n";
        }

        // When the bank list failed to load, no bank is required.
        if (ListBanks != null && spinnerPaymentCheckBank.getSelectedItemPosition() == 0) {
            _return = false;
            _message += "Banco Comercial.\n";
        }

        if (ADGString.emptyOrNull(editTextPaymentCheckAccount.getText().toString().trim())) {
            _return = false;
            _message += "Cuenta bancaria.\n";
        }

        // A customer with AllowCheck 0 rejects any check. Otherwise, a ticked post-dated box is
        // rejected when the customer disallows post-dated checks. It is also rejected when the
        // just_futuristic_check_in_payment setting is 1 and any cash is entered.
        if (customer != null) {
            if (customer.getAllowCheck() == 0) {
                _return = false;
                _message += "No se permite cheque a este cliente.\n";
            } else if (checkBoxFuturisticCheck != null && checkBoxFuturisticCheck.isChecked())
                if (customer.getAllowFuturisticCheck() == 0) {
                    _return = false;
                    _message += "No se permite cheque futurista a este cliente.\n";
                } else if (settingsController.getJust_futuristic_check_in_payment() == 1 && _CashAmount > 0) {
                    _return = false;
                    _message += "No se permite pago en efectivo y cheque futurista en el mismo recibo.\n";
                }
        }

        if (!_return) {
            CreateDialog.MessageAlert(this, "Favor completar los siguientes datos:", _message);
        } else {
            if (customer != null) {
                String bank_code;

                // Same position-to-index mapping as in _save, so the duplicate lookup uses the
                // bank code that would be stored.
                if (ListBanks.size() < spinnerPaymentCheckBank.getSelectedItemPosition())
                    bank_code = "";
                else
                    bank_code = ListBanks.get(spinnerPaymentCheckBank.getSelectedItemPosition() - 1).getBankCode();

                if (verifyCheckExistence(customer.getCustomerCode(), editTextPaymentCheckNumber.getText().toString().trim(), bank_code, editTextPaymentCheckAccount.getText().toString().trim())) {
                    _return = false;
                    CreateDialog.MessageAlert(this, getString(R.string.app_name_large), "El número de cheque [" + editTextPaymentCheckNumber.getText().toString().trim() + "] para la cuenta [" + editTextPaymentCheckAccount.getText().toString().trim() + "] ya ha sido utilizado.");
                }
            }
        }
        return _return;
    }

    /**
     * Formatting with Locale.US keeps "." as the decimal mark, so parseDouble accepts the
     * two-decimal string in any device locale. Example: 1234.5678 becomes "1234.57", then 1234.57.
     * The difference label starts equal to the total because nothing has been entered yet.
     */
    public void fillViewObjects() {
        ReceiptOfIncomeHeader = new ReceivablesHeaderController();

        CustomersModel customerModel = new CustomersModel(this, deviceSetting);
        customer = customerModel.getCustomerByCodeNew(CustomerCode, true, null);

        if (customer != null)
            textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());

        invoicesModel = new ReceivableInvoicesModel(this, deviceSetting);
        ArrayList<ReceivableInvoicesController> ListInvoices = invoicesModel.getAll(CustomerCode, true);

        _TotalPaymentAmount = Double.parseDouble(String.format(Locale.US, "%.2f", invoicesModel.getTotalAmountOfDebt()));
        _TotalDiscountAmount = Double.parseDouble(String.format(Locale.US, "%.2f", invoicesModel.getTotalDiscount()));

        TextViewPaymentAmount.setText(getString(R.string.currency_rd) + " " + ADGString.DecimalFormat(_TotalPaymentAmount));
        TextViewDifferenceAmount.setText(getString(R.string.currency_rd) + " " + ADGString.DecimalFormat(_TotalPaymentAmount));

        BanksModel bankModel = new BanksModel(this);
        ListBanks = bankModel.getAllBanks(null, deviceSetting.getDeviceSettingCompanyCode());
        ArrayList<ArrayList<String>> ListBanksSpinner = bankModel.getAllBanksLists(ListBanks);
        ADGSpinner.FillAndSelectedSpinner(this, spinnerPaymentCheckBank, ListBanksSpinner, "0");

        // The company comes from the first pending invoice; with no invoices it falls back to the
        // device's receivables company.
        ReceiptOfIncomeHeader.setCompanyID(ListInvoices.size() > 0 ? ListInvoices.get(0).getCompanyID() : deviceSetting.getDeviceSettingCompanyCxc());
        ReceiptOfIncomeHeader.setCostCenterCode(deviceSetting.getDeviceSettingCostCenterCode());
        ReceiptOfIncomeHeader.setSellerCode(deviceSetting.getDeviceSettingSellerCode());
        ReceiptOfIncomeHeader.setCustomerCode(CustomerCode);
        ReceiptOfIncomeHeader.setReceiptIncomeDate(DateTime.getDateTime24());
        ReceiptOfIncomeHeader.setReceiptIncomeAmount(_TotalPaymentAmount);
        ReceiptOfIncomeHeader.setCollectorCode(deviceSetting.getDeviceSettingCollectorCode());
        // Stores the discount as returned by the model, not the two-decimal value kept in
        // _TotalDiscountAmount.
        ReceiptOfIncomeHeader.setDiscountAmount(invoicesModel.getTotalDiscount());
    }

    /**
     * Starts with today's date and disables the date controls, which unlock only while the
     * checkbox is ticked. The picker's month is zero-based, so one is subtracted when opening it
     * and added when reading the choice. For example, monthOfYear 2 and day 5 produce "-03-05"
     * after the year.
     */
    private void setFuturistCheck() {
        futuristicCheckDate = DateTime.getDate();
        TextViewFuturisticCheckDate.setText(futuristicCheckDate);
        TextViewFuturisticCheckDate.setEnabled(false);
        futuristicCheckDateButton.setEnabled(false);

        futuristicCheckDateButton.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(PendingInvoicesPaymentForm.this, (datePicker, year, monthOfYear, dayOfMonth) -> {
                futuristicCheckDate = year + "-" + String.format(Locale.getDefault(), "%02d", monthOfYear + 1) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
                TextViewFuturisticCheckDate.setText(futuristicCheckDate);
            }, Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));

            datePickerDialog.show();
        });

        checkBoxFuturisticCheck.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            TextViewFuturisticCheckDate.setEnabled(isChecked);
            futuristicCheckDateButton.setEnabled(isChecked);
        });
    }

    /**
     * Returns true when at least one stored receipt header matches all four values; a null or
     * empty result means the check is unused.
     */
    private boolean verifyCheckExistence(String customer_code, String check_number, String bank_code, String check_account) {
        ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(this, deviceSetting);

        ArrayList<ReceivablesHeaderController> receivablesHeaders = receivablesHeaderModel.get(customer_code, check_number, bank_code, check_account);

        return !(receivablesHeaders == null || receivablesHeaders.isEmpty());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pending_invoices_payment_method, menu);
        return true;
    }

    /**
     * Disabling first blocks repeated taps while saving. calculatePayment then refreshes the
     * amounts from the fields before saveReceiptOfIncome reads them. Other items fall through to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_save) {
            menuItem = item;

            enableOrDisableSaveButton(false);
            calculatePayment();
            saveReceiptOfIncome();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing until a save tap has stored menuItem, and only toggles that save item.
     */
    private void enableOrDisableSaveButton(boolean enable) {
        if (menuItem != null && menuItem.getItemId() == R.id.item_save)
            menuItem.setEnabled(enable);
    }
}
