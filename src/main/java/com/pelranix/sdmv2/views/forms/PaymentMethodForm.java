/*
 * Records how a customer's outstanding receivables balance is paid, split across cash, check and,
 * when settings allow it, bank transfer, and saves it as one receipt header. onCreate reads the
 * customer code and links the views, then loads the customer, the debt total, the banks and the
 * bank accounts, and prepares the header. Each change in a watched input runs calculatePayment,
 * which parses the inputs into shared fields and refreshes the remaining difference. The toolbar
 * save recalculates, validates by payment type and hands the completed header to
 * ReceivablesRepository. Back or the toolbar arrow reopens the unpaid bills list for the same
 * customer.
 */
package com.pelranix.sdmv2.views.forms;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGSpinner;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.BankAccountController;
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
import com.pelranix.sdmv2.utils.image.ImageUtil;
import com.pelranix.sdmv2.views.lists.UnpaidBillsList;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Locale;

public class PaymentMethodForm extends SDMActivity{

    /**
     * Parsed by calculatePayment and copied into the header by _save; strings start empty so an
     * untouched form writes empty values.
     */
    String _CheckNumber = "", _CheckAccount = "", _TransferOrigin = "", _TransferReference = "", _PaymentNote = "";
    /**
     * _TotalPaymentAmount is the debt total rounded to cents in fillViewObjects; _TotalDifference
     * is that total minus the three applied amounts and must round to zero cents before a save
     * proceeds.
     */
    double _CashAmount = 0, _CheckAmount = 0, _TransferAmount = 0, _TotalDiscountAmount = 0, _TotalPaymentAmount = 0, _TotalDifference = 0;
    /**
     * Transfer voucher image as bytes, null while none is loaded; preview, delete and _save all
     * read it.
     */
    byte[] _Voucher = null;

    String CustomerCode;
    CustomersController customer;
    /**
     * Created and partly filled in fillViewObjects, then completed by saveReceiptOfIncome and
     * _save just before it is handed to the repository.
     */
    ReceivablesHeaderController ReceiptOfIncomeHeader;
    /**
     * Spinner position p maps to index p - 1 in these lists, so position 0 has no entry; the
     * validators reject it.
     */
    ArrayList<BankAccountController> ListBankAccounts;
    ArrayList<BanksController> ListBanks;

    TextView textViewCustomerName, TextViewPaymentAmount, TextViewDifferenceAmount;
    TextView TextViewFuturisticCheckDate, TextViewTransferDate, TextViewTransferVoucher;
    ImageButton futuristicCheckDateButton, transferDateButton;
    CheckBox checkBoxFuturisticCheck;
    EditText editTextPaymentCash, editTextPaymentCheck, editTextPaymentTransfer;
    EditText editTextPaymentCheckNumber, editTextPaymentCheckAccount, editTextPaymentNote;
    EditText editTextPaymentTransferOrigin, editTextPaymentTransferReference;
    Spinner spinnerPaymentCheckBank, spinnerPaymentTransferAccount;

    /**
     * Holds the last toolbar item tapped and stays null until the first tap, so enable and disable
     * do nothing before then.
     */
    MenuItem menuItem;
    /**
     * Dates built from the pickers as year, two-digit month and two-digit day joined by hyphens;
     * before any pick they hold DateTime.getDate().
     */
    String futuristicCheckDate, transferDate;

    /**
     * Enabled from the start, so a back press always goes through closeWindow instead of the
     * default finish.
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
        setContentView(R.layout.form_payment_method);

        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((View view) -> closeWindow());

        Bundle bundle = getIntent().getExtras();
        // Missing extras or a missing key give an empty code, which fillViewObjects still uses for
        // its queries.
        CustomerCode = bundle != null && bundle.containsKey("customer_code") ? bundle.getString("customer_code") : "";

        // linkObjectView ends by calling fillViewObjects, so data is loaded before the date
        // handlers are set up.
        linkObjectView();

        setFuturistCheck();
        setTransferPayment();
    }

    /**
     * Finds the views and attaches the shared click listener and text watcher. The transfer origin
     * and reference fields get no watcher, so their text is read only when save runs
     * calculatePayment.
     */
    public void linkObjectView(){

        checkBoxFuturisticCheck = findViewById(R.id.checkBoxFuturisticCheck);
        TextViewFuturisticCheckDate = findViewById(R.id.TextViewFuturisticCheckDate);
        TextViewTransferDate = findViewById(R.id.TextViewTransferDate);
        TextViewTransferVoucher = findViewById(R.id.TextViewTransferVoucher);
        futuristicCheckDateButton = findViewById(R.id.futuristicCheckDateButton);
        transferDateButton = findViewById(R.id.transferDateButton);

        ImageView cashButton = findViewById(R.id.cashButton);
        ImageView checkMoneyButton = findViewById(R.id.checkMoneyButton);
        ImageView transferMoneyButton = findViewById(R.id.transferMoneyButton);
        ImageButton transferVoucherDeleteButton = findViewById(R.id.transferVoucherDeleteButton);
        ImageButton transferVoucherButton = findViewById(R.id.transferVoucherButton);
        ImageButton transferVoucherPreviewButton = findViewById(R.id.transferVoucherPreviewButton);
        ImageButton transferVoucherStorageButton = findViewById(R.id.transferVoucherStorageButton);

        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        TextViewPaymentAmount = findViewById(R.id.TextViewPaymentAmount);
        TextViewDifferenceAmount = findViewById(R.id.TextViewDifferenceAmount);
        editTextPaymentCash = findViewById(R.id.editTextPaymentCash);
        editTextPaymentCheck = findViewById(R.id.editTextPaymentCheck);
        editTextPaymentCheckNumber = findViewById(R.id.editTextPaymentCheckNumber);
        editTextPaymentCheckAccount = findViewById(R.id.editTextPaymentCheckAccount);
        editTextPaymentTransferOrigin =  findViewById(R.id.editTextPaymentTransferOrigin);
        editTextPaymentTransferReference =  findViewById(R.id.editTextPaymentTransferReference);
        editTextPaymentNote = findViewById(R.id.editTextPaymentNote);
        editTextPaymentTransfer = findViewById(R.id.editTextPaymentTransfer);
        spinnerPaymentCheckBank = findViewById(R.id.spinnerPaymentCheckBank);
        spinnerPaymentTransferAccount = findViewById(R.id.spinnerPaymentTransferAccount);

        cashButton.setOnClickListener(buttonClickEvent);
        checkMoneyButton.setOnClickListener(buttonClickEvent);
        transferMoneyButton.setOnClickListener(buttonClickEvent);
        transferVoucherDeleteButton.setOnClickListener(buttonClickEvent);
        transferVoucherButton.setOnClickListener(buttonClickEvent);
        transferVoucherPreviewButton.setOnClickListener(buttonClickEvent);
        transferVoucherStorageButton.setOnClickListener(buttonClickEvent);

        editTextPaymentCash.addTextChangedListener(textWatcher);
        editTextPaymentCheck.addTextChangedListener(textWatcher);
        editTextPaymentCheckNumber.addTextChangedListener(textWatcher);
        editTextPaymentCheckAccount.addTextChangedListener(textWatcher);
        editTextPaymentNote.addTextChangedListener(textWatcher);
        editTextPaymentTransfer.addTextChangedListener(textWatcher);

        // The transfer card is shown only when the setting returns exactly 1; any other value
        // hides it with GONE.
        findViewById(R.id.card_view_transfer).setVisibility(
                settingsController.getPayment_with_transfer_in_receipts() == 1 ? View.VISIBLE : View.GONE
        );

        fillViewObjects();
    }

    /**
     * One listener serves all seven buttons and dispatches on the view id. Being a field
     * initializer, it exists before linkObjectView attaches it.
     */
    View.OnClickListener buttonClickEvent = v -> {
        int id=v.getId();

        switch (id){
            case R.id.cashButton:
                setCash();
                break;
            case R.id.checkMoneyButton:
                setCheque();
                break;
            case R.id.transferMoneyButton:
                setTransfer();
                break;
            case R.id.transferVoucherDeleteButton:
                deleteTransferVoucher();
                break;
            case R.id.transferVoucherButton:
                getTransferVoucherFromCamera();
                break;
            case R.id.transferVoucherPreviewButton:
                // Passes _Voucher as it stands, which is null when no voucher is loaded.
                CreateDialog.previewImage(this, _Voucher);
                break;
            case R.id.transferVoucherStorageButton:
                getTransferVoucherFromStorage();
                break;
        }
    };

    /**
     * onTextChanged also fires on programmatic setText calls, so the quick-fill buttons refresh
     * the totals as well as typing does.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            calculatePayment();
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Clears the other two amounts and puts the whole total into cash. Each setText reruns
     * calculatePayment, so after the last call the difference is zero; for a total of 150.25 cash
     * reads "150.25" and check and transfer parse as 0.
     */
    private void setCash(){
        editTextPaymentCheck.setText("");
        editTextPaymentTransfer.setText("");

        editTextPaymentCash.setText(String.valueOf(_TotalPaymentAmount));
    }

    /**
     * Same scheme as setCash, with the whole total placed in the check field.
     */
    private void setCheque(){
        editTextPaymentCash.setText("");
        editTextPaymentTransfer.setText("");

        editTextPaymentCheck.setText(String.valueOf(_TotalPaymentAmount));
    }

    /**
     * Same scheme as setCash, with the whole total placed in the transfer field.
     */
    private void setTransfer(){
        editTextPaymentCash.setText("");
        editTextPaymentCheck.setText("");

        editTextPaymentTransfer.setText(String.valueOf(_TotalPaymentAmount));
    }

    private void closeWindow() {

        // Extras go as a keys array followed by a values array at matching positions, so the list
        // screen reopens for this customer.
        String[] keys = new String[] {"customer_code"};
        String[] values = new String[] {CustomerCode};
        ArrayList<String[]> putExtras = new ArrayList<>();

        putExtras.add(keys);
        putExtras.add(values);

        new ADGCloseAndStartActivity(this, false,
                UnpaidBillsList.class, R.string.app_name_large, putExtras);
    }

    /*------------------------------------------------------------------------------------------------------------------
        Eventos para la toma y calculo del monto pagado al cliente
    */
    public void calculatePayment(){

        // Each amount is trimmed and parsed. Empty text counts as 0, and so does text
        // Double.parseDouble rejects such as "12,5", so a half-typed number never stops the
        // recalculation.
        try {
            _CashAmount = !ADGString.emptyOrNull(editTextPaymentCash.getText().toString().trim()) ?
                            Double.parseDouble(editTextPaymentCash.getText().toString().trim()) : 0;
        }catch (NumberFormatException e){
            _CashAmount = 0;
            e.printStackTrace();
        }
        try {
            _CheckAmount = !ADGString.emptyOrNull(editTextPaymentCheck.getText().toString().trim()) ?
                            Double.parseDouble(editTextPaymentCheck.getText().toString().trim()) : 0;
        }catch (NumberFormatException e){
            _CheckAmount = 0;
            e.printStackTrace();
        }
        try {
            _TransferAmount = !ADGString.emptyOrNull(editTextPaymentTransfer.getText().toString().trim()) ?
                            Double.parseDouble(editTextPaymentTransfer.getText().toString().trim()) : 0;
        }catch (NumberFormatException e){
            _TransferAmount = 0;
            e.printStackTrace();
        }

        // Unlike the other text fields, the check number is stored without trimming.
        _CheckNumber = !ADGString.emptyOrNull(editTextPaymentCheckNumber.getText().toString()) ?
                        editTextPaymentCheckNumber.getText().toString() :  "";
        _CheckAccount = !ADGString.emptyOrNull(editTextPaymentCheckAccount.getText().toString()) ?
                        editTextPaymentCheckAccount.getText().toString().trim() : "";
        _TransferOrigin = !ADGString.emptyOrNull(editTextPaymentTransferOrigin.getText().toString()) ?
                        editTextPaymentTransferOrigin.getText().toString().trim() : "";
        _TransferReference = !ADGString.emptyOrNull(editTextPaymentTransferReference.getText().toString()) ?
                        editTextPaymentTransferReference.getText().toString().trim() : "";
        _PaymentNote = !ADGString.emptyOrNull(editTextPaymentNote.getText().toString()) ?
                        editTextPaymentNote.getText().toString().trim() : "";

        // Compares whole cents to warn about overpayment. With a total of 100.00 and 100.50
        // applied, round(-0.5 * 100) = -50 and the toast shows; a float residue of -0.001 gives
        // round(-0.1) = 0 and no warning. The toast repeats on every change while the amount stays
        // too high.
        if (Math.round((_TotalPaymentAmount - (_CashAmount + _CheckAmount + _TransferAmount)) * 100) < 0){
            FancyToast.makeText(this, "El monto del pago no puede ser mayor al total a pagar", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }

        // Stored unrounded; only the display is formatted, and saveReceiptOfIncome rounds to cents
        // again before comparing.
        _TotalDifference = _TotalPaymentAmount - (_CashAmount + _CheckAmount + _TransferAmount);
        TextViewDifferenceAmount.setText(getString(R.string.currency_rd) + " " + ADGString.DecimalFormat(_TotalDifference));
    }

    /*
        Eventos para crear el recibo de ingreso
    */
    protected void saveReceiptOfIncome(boolean isToReuseCheck){

        // The receipt is saved only when the applied amounts cancel the total to the cent. Any
        // remaining or excess amount leaves the difference nonzero, and the save button is
        // re-enabled.
        if (Math.round(_TotalDifference * 100) != 0) {
            FancyToast.makeText(PaymentMethodForm.this, "Favor revisar existe diferencia entre el monto a pagar y el monto aplicado.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            enableSaveButton();

        }else if(_CheckAmount > 0){

            // A check needs its fields validated, and a transfer next to it is validated too.
            // validateTransferPayment rejects any nonzero check amount, so a check combined with a
            // transfer never saves.
            if (validateCheckPayment(isToReuseCheck) && (_TransferAmount <= 0 || validateTransferPayment())) {

                // A checked box stores flag 1 with the picked date; otherwise flag 0 with the
                // fixed date 1000-01-01.
                if (checkBoxFuturisticCheck != null) {
                    ReceiptOfIncomeHeader.setFuturisticCheck(checkBoxFuturisticCheck.isChecked() ? 1 : 0);
                    ReceiptOfIncomeHeader.setFuturisticCheckDate(checkBoxFuturisticCheck.isChecked() ? futuristicCheckDate : "1000-01-01");
                }

                _save();

            } else
                enableSaveButton();

        } else {

            // Without a check the futuristic flag is always cleared and its date field gets the
            // fixed value 1000-01-01.
            ReceiptOfIncomeHeader.setFuturisticCheck(0);
            ReceiptOfIncomeHeader.setFuturisticCheckDate("1000-01-01");

            // A transfer must pass validation and records the picked transfer date; a cash-only
            // receipt saves directly with 1000-01-01 in the transfer date. Each failed validation
            // re-enables save, which save() had disabled.
            if (_TransferAmount > 0) {

                if (validateTransferPayment()) {
                    ReceiptOfIncomeHeader.setTransferDate(transferDate);
                    _save();
                } else
                    enableSaveButton();

            } else{
                ReceiptOfIncomeHeader.setTransferDate("1000-01-01");
                _save();
            }
        }
    }

    /**
     * Copies the parsed values into the header, resolves the bank and account codes from the
     * spinners, then hands the header to the repository.
     */
    public void _save(){

        ReceiptOfIncomeHeader.setCashAmount(_CashAmount);
        ReceiptOfIncomeHeader.setCheckAmount(_CheckAmount);
        ReceiptOfIncomeHeader.setTransferAmount(_TransferAmount);
        ReceiptOfIncomeHeader.setCheckAccount(_CheckAccount);
        ReceiptOfIncomeHeader.setCheckNumber(_CheckNumber);
        ReceiptOfIncomeHeader.setTransferOrigin(_TransferOrigin);
        ReceiptOfIncomeHeader.setTransferReference(_TransferReference);
        ReceiptOfIncomeHeader.setTransferVoucher(_Voucher);
        ReceiptOfIncomeHeader.setPaymentNote(_PaymentNote);

        // Position p selects ListBanks.get(p - 1); position 2 gives the second bank. A position
        // larger than the list size gives an empty code, and with no check amount the code is
        // always empty.
        if (_CheckAmount > 0 && ListBanks != null)
            ReceiptOfIncomeHeader.setBankCode(ListBanks.size() < spinnerPaymentCheckBank.getSelectedItemPosition() ? "" :
                    ListBanks.get(spinnerPaymentCheckBank.getSelectedItemPosition() - 1).getBankCode());
        else ReceiptOfIncomeHeader.setBankCode("");

        // Same mapping for the transfer account spinner against ListBankAccounts, with an empty
        // account when no transfer amount is set.
        if (_TransferAmount > 0 && ListBankAccounts != null)
            ReceiptOfIncomeHeader.setTransferAccount(ListBankAccounts.size() < spinnerPaymentTransferAccount.getSelectedItemPosition() ? "" :
                    ListBankAccounts.get(spinnerPaymentTransferAccount.getSelectedItemPosition() - 1).getBankAccount());
        else ReceiptOfIncomeHeader.setTransferAccount("");

        // Every receipt saved here starts with status 0 and the start date the repository holds at
        // that moment.
        ReceiptOfIncomeHeader.setReceiptIncomeStatus(0);
        ReceiptOfIncomeHeader.setStartDate(ReceivablesRepository.start_date);

        // enableSaveButton is passed to the repository save as its callback.
        ReceivablesRepository.saveReceiptOfIncome(ReceiptOfIncomeHeader, this::enableSaveButton);
    }

    /**
     * Collects every missing item into one newline-separated message and shows a single alert.
     * Only when all items pass and the check is not being reused does it look for an existing
     * receipt with the same customer, number, bank and account.
     */
    public boolean validateCheckPayment(boolean isToReuseCheck){
        boolean _return = true;
        String _message = "";

        if (ADGString.emptyOrNull(editTextPaymentCheckNumber.getText().toString())){
            _return = false;
            _message += "Número de Cheque.\n";
        }

        // Position 0 means no bank was chosen; the check applies only when the bank list was
        // loaded.
        if (ListBanks != null && spinnerPaymentCheckBank.getSelectedItemPosition() == 0){
            _return = false;
            _message += "Banco Comercial.\n";
        }

        if (ADGString.emptyOrNull(editTextPaymentCheckAccount.getText().toString().trim())){
            _return = false;
            _message += "Cuenta bancaria.\n";
        }

        // A customer with allowCheck 0 is rejected outright. With the futuristic box checked,
        // allowFuturisticCheck 0 is rejected, and so is any cash amount when the just-futuristic
        // setting equals 1. A null customer skips these rules.
        if (customer != null) {
            if (customer.getAllowCheck() == 0) {
                _return = false;
                _message += "No se permite cheque a este cliente.\n";
            } else if (checkBoxFuturisticCheck != null && checkBoxFuturisticCheck.isChecked()) {
                if (customer.getAllowFuturisticCheck() == 0) {
                    _return = false;
                    _message += "No se permite cheque futurista a este cliente.\n";
                } else if (settingsController.getJust_futuristic_check_in_payment() == 1 && _CashAmount > 0) {
                    _return = false;
                    _message += "No se permite pago en efectivo y cheque futurista en el mismo recibo.\n";
                }
            }
        }

        if (!_return){
            CreateDialog.MessageAlert(this, "Favor completar los siguientes datos:", _message);
        }
        else if (customer != null && !isToReuseCheck) {

            // Same position-to-bank mapping as _save, so the lookup and the saved header use the
            // same code.
            String bank_code;
            if (ListBanks.size() < spinnerPaymentCheckBank.getSelectedItemPosition())
                bank_code = "";
            else bank_code = ListBanks.get(spinnerPaymentCheckBank.getSelectedItemPosition() - 1).getBankCode();

            if (verifyCheckExistence(
                    customer.getCustomerCode(),
                    editTextPaymentCheckNumber.getText().toString().trim(),
                    bank_code,
                    editTextPaymentCheckAccount.getText().toString().trim()
            )) {

                // A match returns false so the caller re-enables save. Answering yes runs
                // saveReceiptOfIncome(true), which repeats the validation with the amounts already
                // parsed but skips this lookup.
                _return = false;
                Runnable runnable = () -> saveReceiptOfIncome(true);
                CreateDialog.YesNo(this, "Favor revisar los siguientes datos:",
                        "El número de cheque [" + editTextPaymentCheckNumber.getText().toString().trim() + "] para la cuenta [" +
                        editTextPaymentCheckAccount.getText().toString().trim() + "]. ¿Desea reutilizarlo?", runnable);
            }
        }

        return _return;
    }

    /**
     * Requires an account and a reference, and rejects any cash or check amount next to a
     * transfer, so a receipt that passes carries transfer only.
     */
    public boolean validateTransferPayment(){
        boolean _return = true;
        String _message = "";

        // Position 0 of the account spinner means no account was chosen.
        if (ListBanks != null && spinnerPaymentTransferAccount.getSelectedItemPosition() == 0){
            _return = false;
            _message += "Cuenta bancaria.\n";
        }

        if (ADGString.emptyOrNull(editTextPaymentTransferReference.getText().toString().trim())){
            _return = false;
            _message += "Referencia.\n";
        }

        if (_CashAmount > 0) {
            _return = false;
            _message += "No se permite pago en efectivo y transferencia en el mismo recibo.\n";
        }

        if (_CheckAmount > 0) {
            _return = false;
            _message += "No se permite pago en cheque y transferencia en el mismo recibo.\n";
        }

        if (!_return){
            CreateDialog.MessageAlert(this, "Favor completar los siguientes datos:", _message);
        }

        return _return;
    }

    /*
        Métodos para llenar campos de la vista
    */
    public void fillViewObjects(){

        // The customer may come back null; the name label is then left empty.
        customer = new CustomersModel(this, deviceSetting).getCustomerByCodeNew(CustomerCode, true, null);
        textViewCustomerName.setText(customer != null ? customer.getCustomerCode() + " - " + customer.getCustomerName() : "");

        ReceivableInvoicesModel invoicesModel = new ReceivableInvoicesModel(this, deviceSetting);
        // Here the invoice list only supplies the company ID for the header.
        ArrayList<ReceivableInvoicesController> ListInvoices = invoicesModel.getAll(CustomerCode, true);

        // Formatting with Locale.US keeps "." as the decimal separator that parseDouble expects,
        // and "%.2f" rounds to cents: 1234.567 becomes "1234.57" and then 1234.57.
        _TotalPaymentAmount = Double.parseDouble(String.format(Locale.US, "%.2f", invoicesModel.getTotalAmountOfDebt()));
        _TotalDiscountAmount = Double.parseDouble(String.format(Locale.US, "%.2f", invoicesModel.getTotalDiscount()));

        TextViewPaymentAmount.setText(getString(R.string.currency_rd) + " " + ADGString.DecimalFormat(_TotalPaymentAmount));
        // Nothing is applied yet, so the difference label starts equal to the total.
        TextViewDifferenceAmount.setText(getString(R.string.currency_rd) + " " + ADGString.DecimalFormat(_TotalPaymentAmount));

        BanksModel banksModel = new BanksModel(this);
        ListBanks = banksModel.getAllBanks(null, deviceSetting.getDeviceSettingCompanyCode());
        ArrayList<ArrayList<String>> listBanks = banksModel.getAllBanksLists(ListBanks);
        // Both spinners are filled from lists built from the loaded models and preselect "0".
        ADGSpinner.FillAndSelectedSpinner(this, spinnerPaymentCheckBank, listBanks, "0");

        ListBankAccounts = banksModel.getBankAccounts();
        ArrayList<ArrayList<String>> listBankAccounts = banksModel.getAllBankAccountsLists(ListBankAccounts);
        ADGSpinner.FillAndSelectedSpinner(this, spinnerPaymentTransferAccount, listBankAccounts, "0");

        ReceiptOfIncomeHeader = new ReceivablesHeaderController();
        // Takes the company ID from the first invoice, or from the device setting when the
        // customer has no invoices.
        ReceiptOfIncomeHeader.setCompanyID(ListInvoices.size() > 0 ? ListInvoices.get(0).getCompanyID() : deviceSetting.getDeviceSettingCompanyCxc());
        ReceiptOfIncomeHeader.setCostCenterCode(deviceSetting.getDeviceSettingCostCenterCode());
        ReceiptOfIncomeHeader.setSellerCode(deviceSetting.getDeviceSettingSellerCode());
        ReceiptOfIncomeHeader.setCustomerCode(CustomerCode);
        ReceiptOfIncomeHeader.setReceiptIncomeDate(DateTime.getDateTime24());
        ReceiptOfIncomeHeader.setReceiptIncomeAmount(_TotalPaymentAmount);
        ReceiptOfIncomeHeader.setCollectorCode(deviceSetting.getDeviceSettingCollectorCode());
        // The header receives the discount straight from the model, while _TotalDiscountAmount
        // keeps the copy rounded to cents.
        ReceiptOfIncomeHeader.setDiscountAmount(invoicesModel.getTotalDiscount());
    }

    /*
        Metodos para manejar la opcion de chequa futurista
    */
    private void setFuturistCheck(){

        // Starts from DateTime.getDate() so the label shows a value before any pick.
        futuristicCheckDate = DateTime.getDate();
        TextViewFuturisticCheckDate.setText(futuristicCheckDate);

        // The date label and button stay disabled until the checkbox is ticked; the listener below
        // toggles both together.
        TextViewFuturisticCheckDate.setEnabled(false);
        futuristicCheckDateButton.setEnabled(false);
        futuristicCheckDateButton.setOnClickListener(view->{
            // The picker opens on the DateTime parts, with the month reduced by 1 because
            // DatePickerDialog months are zero-based.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    (datePicker, year, month, day) -> {
                        // Adds 1 back to the zero-based month and pads to two digits: month index
                        // 2 and day 5 give "-03-05" after the year.
                        futuristicCheckDate = year + "-" + String.format(Locale.getDefault(), "%02d", month + 1) + "-" + String.format(Locale.getDefault(), "%02d", day);
                        TextViewFuturisticCheckDate.setText(futuristicCheckDate);
                    },
                    Integer.parseInt(DateTime.getYear()),
                    Integer.parseInt(DateTime.getMonth()) - 1,
                    Integer.parseInt(DateTime.getDay()));
            datePickerDialog.show();
        });

        checkBoxFuturisticCheck.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            TextViewFuturisticCheckDate.setEnabled(isChecked);
            futuristicCheckDateButton.setEnabled(isChecked);
        });
    }

    private void setTransferPayment(){

        // Same date scheme as the futuristic check, but the transfer date button is always
        // enabled.
        transferDate = DateTime.getDate();
        TextViewTransferDate.setText(transferDate);

        transferDateButton.setOnClickListener(view->{
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    (datePicker, year, month, day) -> {
                        transferDate = year + "-" + String.format(Locale.getDefault(), "%02d", month + 1) + "-" + String.format(Locale.getDefault(), "%02d", day);
                        TextViewTransferDate.setText(transferDate);
                    },
                    Integer.parseInt(DateTime.getYear()),
                    Integer.parseInt(DateTime.getMonth()) - 1,
                    Integer.parseInt(DateTime.getDay()));
            datePickerDialog.show();
        });
    }

    /**
     * True when the headers model returns at least one matching receipt; a null result counts as
     * none.
     */
    private boolean verifyCheckExistence(String customer_code, String check_number, String bank_code, String check_account){

        ReceivablesHeaderModel headersModel = new ReceivablesHeaderModel(this, deviceSetting);

        ArrayList<ReceivablesHeaderController> receivablesHeaders = headersModel.get(
                customer_code, check_number, bank_code, check_account
        );
        return receivablesHeaders != null && !receivablesHeaders.isEmpty();
    }

    /*
        Metodos para habilitar o deshabilitar boton de guardar en menu del toolbar
    */
    private void enableSaveButton(){
        // Acts only when the stored item is the save item, so other menu taps never toggle it.
        if(menuItem != null && menuItem.getItemId() == R.id.item_save)
            menuItem.setEnabled(true);
    }

    private void disableSaveButton(){
        if(menuItem != null && menuItem.getItemId() == R.id.item_save)
            menuItem.setEnabled(false);
    }

    /*
        Metodos para cargar la toolbar
    */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pending_invoices_payment_method, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The item is kept so later callbacks can re-enable save after a failed or finished
        // attempt.
        menuItem = item;

        if (item.getItemId() == R.id.item_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
        Guarda el recibo deshabilitando el boton de guardar mientras se procesa
    */
    private void save(){

        // Disabled first so a second tap cannot start another save while this one is being
        // validated or stored.
        disableSaveButton();

        // Recalculates so the latest amounts and the unwatched transfer origin and reference are
        // read before validating.
        calculatePayment();
        saveReceiptOfIncome(false);
    }

    /*
        Métodos para agregar, limpiar o mostrar comprobante de transferencia
    */
    ActivityResultLauncher<Intent> activityResultLauncherCamera = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {

                // Without an output URI, ACTION_IMAGE_CAPTURE returns a small bitmap in the "data"
                // extra, which becomes the voucher.
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null)
                        SetTransferVoucher((Bitmap) data.getExtras().get("data"));
                }
            });

    /**
     * Both launchers are registered as field initializers, during construction, which the Activity
     * Result API requires before the activity starts.
     */
    ActivityResultLauncher<Intent> activityResultLauncherStorage = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {

                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();

                    if (data != null) {
                        // The picked image URI is decoded to a bitmap by ImageUtil; a null URI
                        // leaves the voucher unchanged.
                        Uri image_uri = data.getData();
                        if (image_uri != null)
                            SetTransferVoucher(ImageUtil.uriToBitmap(this, image_uri));
                    }
                }
            });

    private void deleteTransferVoucher() {
        // Clearing asks for confirmation first; with no voucher loaded it only shows a warning.
        if (_Voucher != null){
            CreateDialog.YesNo(this, "Eliminar comprobante", "¿Desea eliminar el comprobante?",
                    () -> {
                        _Voucher = null;
                        TextViewTransferVoucher.setText(R.string.transfer_voucher_not_loaded);
                    });
        } else {
            FancyToast.makeText(this, "Comprobante no cargado.", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
        }
    }

    private void getTransferVoucherFromCamera(){
        Intent cameraIntent=new  Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activityResultLauncherCamera.launch(cameraIntent);
    }

    private void getTransferVoucherFromStorage(){
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activityResultLauncherStorage.launch(galleryIntent);
    }

    private void SetTransferVoucher(Bitmap bitmap) {

        if (bitmap != null) {

            // The bitmap is stored as bytes; more than 500000 bytes triggers a single pass through
            // ImageUtil.resize, and the result is not checked again.
            _Voucher = ImageUtil.getByteArray(bitmap);

            if(_Voucher.length > 500000)
                _Voucher = ImageUtil.resize(_Voucher);

            // A null bitmap skips this branch, keeps any earlier voucher and only shows an error
            // toast.
            TextViewTransferVoucher.setText(R.string.transfer_voucher_loaded);

            FancyToast.makeText(this, "Comprobante cargado.", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();

        } else FancyToast.makeText(this, "Comprobante no pudo ser cargado.", FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
    }
}
