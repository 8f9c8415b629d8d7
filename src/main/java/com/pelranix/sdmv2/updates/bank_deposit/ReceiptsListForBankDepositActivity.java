/*
 * Lists the receipts available for a bank deposit, using the date range, bank and payment method
 * passed as intent extras, and lets the user tick them one by one or all at once. Each resume
 * re-queries the receipts and builds a fresh adapter over them. Saving requires at least one
 * ticked receipt and a confirmation, then sums the amounts into a BankDeposit, inserts it, links
 * the receipts to the new deposit id and moves to either the money counter or the deposit list.
 * Back and the toolbar arrow both return to the new-deposit screen.
 */
package com.pelranix.sdmv2.updates.bank_deposit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;

public class ReceiptsListForBankDepositActivity extends SDMActivity implements View.OnClickListener {

    /**
     * Kept so code inside the confirmation lambda can reach the Activity through getActivity.
     */
    private Activity activity;
    private String from_date;
    private String to_date;
    private String bank_name;
    private String bank_account;
    private int payment_method;
    private String note;
    private ReceivablesHeaderModel receivablesHeaderModel;
    private ArrayList<ReceivablesHeaderController> receipts;
    private TextView dateTxt, bankAccountTxt, paymentMethodTxt;
    private ListView listViewReceipts;
    private ReceiptsForBankDepositAdapter receiptsForBankDepositAdapter;

    /**
     * Enabled from creation, so the system back gesture always goes through closeWindow instead of
     * the default finish.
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
        setContentView(R.layout.activity_receipts_for_bank_deposit);

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        this.activity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(view -> closeWindow());

        this.dateTxt = findViewById(R.id.dateTxt);
        this.bankAccountTxt = findViewById(R.id.bankAccountTxt);
        this.paymentMethodTxt = findViewById(R.id.paymentMethodTxt);

        this.listViewReceipts = findViewById(R.id.listViewReceipts);

        CheckBox checkBoxSelectAll = findViewById(R.id.checkBoxSelectAll);
        checkBoxSelectAll.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // A missing key gives an empty string; the today default applies only when the key exists
        // but maps to null.
        this.from_date = (bundle != null && bundle.containsKey("from_date")) ? bundle.getString("from_date", DateTime.getDate()).trim() : "";
        this.to_date = (bundle != null && bundle.containsKey("to_date")) ? bundle.getString("to_date", DateTime.getDate()).trim() : "";
        this.bank_name = (bundle != null && bundle.containsKey("bank_name")) ? bundle.getString("bank_name", "").trim() : "";
        this.bank_account = (bundle != null && bundle.containsKey("bank_account")) ? bundle.getString("bank_account", "").trim() : "";
        this.note = (bundle != null && bundle.containsKey("note")) ? bundle.getString("note", "").trim() : "";
        // The method arrives as text and is parsed here, so a non-numeric extra throws
        // NumberFormatException during onCreate.
        this.payment_method = (bundle != null && bundle.containsKey("payment_method")) ? Integer.parseInt(bundle.getString("payment_method", "0").trim()) : 0;
    }

    public Activity getActivity() {
        return this.activity;
    }

    //<editor-fold desc="Close window">
    public void closeWindow() {
        new ADGCloseAndStartActivity(this, false, BankDepositNewActivity.class, R.string.app_name_large);
    }
    //</editor-fold>

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen reloads the receipts and rebuilds the
        // adapter.
        displayData();
    }

    //<editor-fold desc="Toolbar">
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_receipts_for_bank_deposit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // Save starts the deposit flow; select-range only consumes the click.
                next();
                return true;
            case R.id.action_select_range:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //</editor-fold>

    @Override
    public void onClick(View view) {
        // The cast happens before the id check, which holds because only the select-all checkbox
        // is registered with this listener.
        boolean checked = ((CheckBox) view).isChecked();
        if (view.getId() == R.id.checkBoxSelectAll) {
            setSelected(checked);
        }
    }

    private void displayData() {
        String text = "Desde " + this.from_date + " hasta " + this.to_date;
        this.dateTxt.setText(text);

        text = this.bank_account + " / " + this.bank_name;
        this.bankAccountTxt.setText(text);

        // Maps 0 to cash and/or cheque, 1 to cash, 2 to cheque; any other value leaves the label
        // blank.
        this.paymentMethodTxt.setText(this.payment_method == 0 ? "Efectivo y/o cheque" : this.payment_method == 1 ? "Efectivo" : this.payment_method == 2 ? "Cheque" : "");
        this.receivablesHeaderModel = new ReceivablesHeaderModel(this, this.deviceSetting);

        this.receipts = this.receivablesHeaderModel.getForBankDeposit(this.from_date, this.to_date, 0, this.payment_method);

        setReceiptsList();
    }

    private void setReceiptsList() {
        // A new adapter is created over the same list each time, so selection flags on the
        // receipts survive the rebuild.
        this.receiptsForBankDepositAdapter = new ReceiptsForBankDepositAdapter(this, this.receipts, this.deviceSetting);
        this.listViewReceipts.setAdapter(this.receiptsForBankDepositAdapter);
        this.receiptsForBankDepositAdapter.notifyDataSetChanged();
    }

    private void setSelected(boolean selected) {
        // With no receipts nothing changes, although the select-all checkbox still shows its new
        // tick.
        if (this.receipts != null && !this.receipts.isEmpty()) {
            for (int i = 0; i < this.receipts.size(); i++) {
                this.receipts.get(i).setSelected(selected);
            }
            // Rebuilding the adapter redraws every row so its checkbox matches the flags just set.
            setReceiptsList();
        }
    }

    private void next() {
        // The adapter holds this.receipts, so this reads the flags set by row taps and by
        // select-all alike.
        ArrayList<ReceivablesHeaderController> headers = this.receiptsForBankDepositAdapter.getSelectedReceipts();
        if (headers == null || headers.isEmpty()) {
            FancyToast.makeText(this, "No ha seleccionado ning\u00fan recibo.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            return;
        }

        // Everything inside the lambda runs only after the user answers yes.
        CreateDialog.YesNo(this, "Crear dep\u00f3sito", "\u00bfDesea crear el dep\u00f3sito bancario con los recibos seleccionados?", () -> {

            // For example, a receipt of 100 (cash 60, cheque 40) plus a cash receipt of 50 gives
            // total 150, cash 110 and cheque 40; the total comes from the receipt amounts, not
            // from cash plus cheque.
            double total_amount = 0d, cash_amount = 0d, cheque_amount = 0d;
            for (ReceivablesHeaderController header : headers) {
                total_amount += header.getReceiptIncomeAmount();
                cash_amount += header.getCashAmount();
                cheque_amount += header.getCheckAmount();
            }

            BankDeposit bankDeposit = new BankDeposit();
            bankDeposit.setCompany_id(this.deviceSetting.getDeviceSettingCompanyCode());
            bankDeposit.setCost_center_code(this.deviceSetting.getDeviceSettingCostCenterCode());
            bankDeposit.setSeller_code(this.deviceSetting.getDeviceSettingSellerCode());
            bankDeposit.setBank_deposit_date(DateTime.getDateTime("yyyy-MM-dd HH:mm:ss"));
            // The first and last selected receipts, in list order, give the start and end dates;
            // with one receipt both are the same date.
            bankDeposit.setReceipts_date(DateTime.getDateFormat(headers.get(0).getReceiptIncomeDate()));
            bankDeposit.setTo_date(DateTime.getDateFormat(headers.get(headers.size() - 1).getReceiptIncomeDate()));
            bankDeposit.setTotal_amount(total_amount);
            bankDeposit.setDetails(headers);
            bankDeposit.setNote(this.note);
            bankDeposit.setBank_name(this.bank_name);
            bankDeposit.setBank_account(this.bank_account);
            bankDeposit.setCash_amount(cash_amount);
            bankDeposit.setCheque_amount(cheque_amount);
            bankDeposit.setVoucher(BankDepositModel._Voucher);

            BankDepositModel bankDepositModel = new BankDepositModel(getActivity(), this.deviceSetting);
            long bank_deposit_id = bankDepositModel.insert(bankDeposit);
            // Only a positive insert id counts as success; otherwise the dialog closes without
            // linking receipts or leaving the screen.
            if (bank_deposit_id > 0) {
                // Links the selected receipt headers to the new deposit id.
                this.receivablesHeaderModel.setBankDeposit(bankDeposit.getDetails(), bank_deposit_id);

                // The money counter opens only when that setting is 1 and the deposit has cash; a
                // cheque-only deposit goes straight to the list.
                if (this.settingsController.getMoney_counter_in_bank_deposits() == 1 && bankDeposit.getCash_amount() > 0) {
                    goToMoneyCounterActivity(bank_deposit_id);
                } else {
                    goToBankDepositListActivity(bank_deposit_id);
                }
            }
        }, R.mipmap.ic_accept_green);
    }

    /**
     * Extras go as two parallel arrays, keys first and values second, matched by index.
     */
    private void goToBankDepositListActivity(long bank_deposit_id) {
        String[] keys = new String[]{BankDepositModel.getKeyBankDepositId()};
        String[] values = new String[]{String.valueOf(bank_deposit_id)};
        ArrayList<String[]> putExtras = new ArrayList<>();
        putExtras.add(keys);
        putExtras.add(values);
        new ADGCloseAndStartActivity(getActivity(), false, BankDepositListActivity.class, R.string.app_name_large, putExtras);
    }

    private void goToMoneyCounterActivity(long bank_deposit_id) {
        String[] keys = new String[]{BankDepositModel.getKeyBankDepositId()};
        String[] values = new String[]{String.valueOf(bank_deposit_id)};
        ArrayList<String[]> putExtras = new ArrayList<>();
        putExtras.add(keys);
        putExtras.add(values);
        new ADGCloseAndStartActivity(getActivity(), false, BankDepositMoneyCounterActivity.class, R.string.app_name_large, putExtras);
    }
}
