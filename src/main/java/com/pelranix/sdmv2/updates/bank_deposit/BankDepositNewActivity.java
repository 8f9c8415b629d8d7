/*
 * Collects the criteria for a new bank deposit: a date range, a payment method, a bank account, an
 * optional note and a voucher image. The voucher bytes live in the static
 * BankDepositModel._Voucher, which this screen clears on creation and fills from the camera or the
 * gallery. The next menu action checks the dates and the account. It then asks
 * ReceivablesHeaderModel whether receipts without a bank deposit exist for those criteria. Only if
 * some exist does it hand the criteria as string extras to ReceiptsListForBankDepositActivity. The
 * system back button and the toolbar navigation both go through closeWindow to
 * BankDepositListActivity.
 */
package com.pelranix.sdmv2.updates.bank_deposit;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.BankAccountController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.system.BanksModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.image.ImageUtil;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Locale;

public class BankDepositNewActivity extends SDMActivity implements View.OnClickListener {
    /**
     * The callback is created enabled, so the system back button runs closeWindow instead of the
     * default finish.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    private Activity activity;
    private ProgressBar progressBar;

    private Spinner bankAccountSpinner;
    private String fromDate, toDate;
    private TextView fromDateText, toDateText, TextViewVoucher;
    private RadioButton radioButtonAll, radioButtonCash, radioButtonCheque;
    private EditText editTextNote;
    private BankAccountController bankAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_deposit_new);

        // Registering with this activity as lifecycle owner ties the callback to the activity's
        // lifecycle, so it is removed when the activity is destroyed.
        this.getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        this.activity = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(view -> closeWindow());

        ImageButton fromDateButton = findViewById(R.id.fromDateButton);
        ImageButton toDateButton = findViewById(R.id.toDateButton);

        ImageButton voucherDeleteButton = findViewById(R.id.voucherDeleteButton);
        ImageButton voucherButton = findViewById(R.id.voucherButton);
        ImageButton voucherPreviewButton = findViewById(R.id.voucherPreviewButton);
        ImageButton voucherStorageButton = findViewById(R.id.voucherStorageButton);

        // The shared static is cleared each time the screen is created, so a voucher from an
        // earlier deposit does not carry over.
        BankDepositModel._Voucher = null;
        voucherDeleteButton.setOnClickListener(v -> deleteVoucher());
        voucherButton.setOnClickListener(v -> getVoucherFromCamera());
        voucherStorageButton.setOnClickListener(v -> getVoucherFromStorage());
        // The preview receives the current bytes, which are null when no voucher has been loaded.
        voucherPreviewButton.setOnClickListener(v -> CreateDialog.previewImage(BankDepositNewActivity.this, BankDepositModel._Voucher));

        progressBar = findViewById(R.id.progressBar);
        bankAccountSpinner = findViewById(R.id.bankAccountSpinner);
        fromDateText = findViewById(R.id.fromDateText);
        toDateText = findViewById(R.id.toDateText);

        editTextNote = findViewById(R.id.editTextNote);

        TextViewVoucher = findViewById(R.id.TextViewVoucher);

        radioButtonAll = findViewById(R.id.radioButtonAll);
        radioButtonCash = findViewById(R.id.radioButtonCash);
        radioButtonCheque = findViewById(R.id.radioButtonCheque);

        hideProgressBar();

        fromDateButton.setOnClickListener(this);
        toDateButton.setOnClickListener(this);

        // Both ends of the range start as the string from DateTime.getDate(). The same strings are
        // later passed on unchanged.
        this.setFromDate(DateTime.getDate());
        this.setToDate(DateTime.getDate());

    }

    public Activity getActivity() {
        return this.activity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account list is rebuilt on every resume. Setting a new adapter resets the spinner
        // selection to its first item.
        this.SetBankAccounts();
    }

    public void closeWindow() {
        this.goToBankDepositListActivity();
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        // INVISIBLE keeps the bar's layout space, so the form does not shift when it is shown.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bank_deposit_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_next) {
            this.next();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.fromDateButton) {
            showFromDateDialog();
        } else if (id == R.id.toDateButton) {
            showToDateDialog();
        }
    }

    private void goToBankDepositListActivity() {
        // Passes 0 under the bank deposit id key to the list screen.
        String[] keys = {BankDepositModel.getKeyBankDepositId()};
        String[] values = {String.valueOf(0)};
        ArrayList<String[]> putExtras = new ArrayList<>();
        putExtras.add(keys);
        putExtras.add(values);
        new ADGCloseAndStartActivity(getActivity(), false, BankDepositListActivity.class, R.string.app_name_large, putExtras);
    }

    public void SetBankAccounts() {
        BanksModel banksModel = new BanksModel(this.getActivity());

        // The spinner shows each BankAccountController through its toString.
        ArrayAdapter<BankAccountController> sp = new ArrayAdapter<>(this.getActivity(),
                android.R.layout.simple_spinner_dropdown_item, banksModel.getBankAccounts());

        sp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankAccountSpinner.setAdapter(sp);
    }

    private void setFromDate(String fromDate) {
        this.fromDate = fromDate;
        fromDateText.setText(this.fromDate);
    }

    private void setToDate(String toDate) {
        this.toDate = toDate;
        toDateText.setText(this.toDate);
    }

    private void showFromDateDialog() {
        // The dialog opens on today. DateTime's month is reduced by 1 because the picker counts
        // months from 0. When a date is chosen, monthOfYear is raised by 1 and padded, so month 2
        // and day 5 become "-03-05" after the year.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this.getActivity(), (view, year, monthOfYear, dayOfMonth) -> {
            String date = year + "-" +
                    String.format(Locale.getDefault(), "%02d", (monthOfYear + 1)) + "-" +
                    String.format(Locale.getDefault(), "%02d", (dayOfMonth));
            setFromDate(date);
        }, Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));

        datePickerDialog.show();
    }

    private void showToDateDialog() {
        // Same conversion as the from-date dialog, but the result goes to the end of the range.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this.getActivity(), (view, year, monthOfYear, dayOfMonth) -> {
            String date = year + "-" +
                    String.format(Locale.getDefault(), "%02d", (monthOfYear + 1)) + "-" +
                    String.format(Locale.getDefault(), "%02d", (dayOfMonth));
            setToDate(date);
        }, Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth()) - 1, Integer.parseInt(DateTime.getDay()));

        datePickerDialog.show();
    }

    /**
     * The returned code goes both to getWithoutBankDeposit and to the payment_method extra. If no
     * button is checked, the result is 0, the same as "all".
     */
    private int getPaymentMethod() {
        //0 = Todas, 1 = Efectivo, 2 = Cheque
        if (radioButtonAll.isChecked()) {
            return 0;
        }

        if (radioButtonCash.isChecked()) {
            return 1;
        }

        if (radioButtonCheque.isChecked()) {
            return 2;
        }

        return 0;
    }

    private void next() {
        // Each early return below hides the progress bar again, so it never stays visible after a
        // failed check.
        showProgressBar();

        // The flow continues only when DateTime.GreaterThan(fromDate, toDate) returns true;
        // otherwise the invalid-date alert is shown and the flow stops.
        if (!DateTime.GreaterThan(fromDate, toDate)) {
            CreateDialog.MessageAlert(getActivity(), "Fecha inválida", "La fecha inicial es mayor a la fecha final.");
            hideProgressBar();
            return;
        }

        // Stored in a field because goToReceiptsList reads the bank name and account from it. It
        // is null when the spinner has no items.
        bankAccount = (BankAccountController) bankAccountSpinner.getSelectedItem();

        if (bankAccount == null) {
            CreateDialog.MessageAlert(getActivity(), "Cuenta bancaria", "Seleccione una cuenta bancaria.");
            hideProgressBar();
            return;
        }

        // deviceSetting is not declared here, so it comes from SDMActivity.
        ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(getActivity(), deviceSetting);
        ArrayList<ReceivablesHeaderController> receivables = receivablesHeaderModel.getWithoutBankDeposit(fromDate, toDate, getPaymentMethod());

        // A null result and an empty list are treated alike: the user is told there is nothing to
        // deposit.
        if (receivables == null || receivables.isEmpty()) {
            CreateDialog.MessageAlert(getActivity(), "Sin transacciones", "No existen recibos de ingreso sin depósito bancario bajo los criterios seleccionados.");
            hideProgressBar();
            return;
        }

        goToReceiptsList();

        hideProgressBar();
    }

    private void goToReceiptsList() {
        // Keys and values pair up by index, with keys at position 0 and values at position 1. The
        // payment method is read from the radio buttons again here, and the note is trimmed. The
        // voucher is not among the extras; it travels only through the static field.
        String[] keys = {"from_date", "to_date", "payment_method", "bank_name", "bank_account", "note"};
        String[] values = {this.fromDate, this.toDate, String.valueOf(getPaymentMethod()),
                bankAccount.getBankName(), bankAccount.getBankAccount(), editTextNote.getText().toString().trim()};
        ArrayList<String[]> putExtras = new ArrayList<>();
        putExtras.add(keys);
        putExtras.add(values);
        new ADGCloseAndStartActivity(getActivity(), false, ReceiptsListForBankDepositActivity.class, R.string.app_name_large, putExtras);
    }


    //**************** Attached documents
    private void deleteVoucher() {
        // Confirmation is asked only when a voucher is loaded; otherwise a warning toast is shown
        // and nothing changes.
        if (BankDepositModel._Voucher != null) {
            CreateDialog.YesNo(this, "Eliminar comprobante", "¿Desea eliminar el comprobante?", () -> {
                BankDepositModel._Voucher = null;
                TextViewVoucher.setText(R.string.transfer_voucher_not_loaded);
            });
        } else {
            FancyToast.makeText(this, "Comprobante no cargado.", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
        }
    }

    private void getVoucherFromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activityResultLauncherCamera.launch(cameraIntent);
    }

    private void getVoucherFromStorage() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activityResultLauncherStorage.launch(galleryIntent);
    }

    /**
     * Both launchers are registered in field initializers, which the Activity Result API requires
     * to happen before the activity is started.
     */
    ActivityResultLauncher<Intent> activityResultLauncherCamera = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        // A capture intent without an output Uri returns only a small thumbnail
                        // Bitmap, under the "data" extra.
                        SetVoucher((Bitmap) data.getExtras().get("data"));
                    }
                }
            }
    );

    ActivityResultLauncher<Intent> activityResultLauncherStorage = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        // The picked image's Uri is turned into a Bitmap. A null Uri is ignored
                        // and the current voucher is kept.
                        Uri image_uri = data.getData();
                        if (image_uri != null) {
                            SetVoucher(ImageUtil.uriToBitmap(BankDepositNewActivity.this, image_uri));
                        }
                    }
                }
            }
    );

    /**
     * A null bitmap shows an error toast and leaves any earlier voucher in place.
     */
    private void SetVoucher(Bitmap bitmap) {
        if (bitmap != null) {
            BankDepositModel._Voucher = ImageUtil.getByteArray(bitmap);
            // Arrays over 500000 bytes are replaced by the output of ImageUtil.resize. For
            // example, 600000 bytes are resized, while 400000 bytes are kept as they are.
            if (BankDepositModel._Voucher.length > 500000) {
                BankDepositModel._Voucher = ImageUtil.resize(BankDepositModel._Voucher);
            }
            TextViewVoucher.setText(R.string.transfer_voucher_loaded);
            FancyToast.makeText(this, "Comprobante cargado.", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
        } else {
            FancyToast.makeText(this, "Comprobante no pudo ser cargado.", FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
        }
    }
}
