/*
 * Shows one saved bank deposit read-only. onCreate binds the views and reads the deposit id from
 * the launching intent. onResume builds a fresh BankDepositModel, loads that deposit and fills the
 * header fields and the receipts list. The options menu opens either the money-counter breakdown
 * dialog or the voucher image, both reading the deposit loaded in onResume. Back and toolbar
 * navigation both return to the deposit list screen.
 */
package com.pelranix.sdmv2.updates.bank_deposit;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.image.ImageUtil;

public class BankDepositActivity extends SDMActivity {
    /**
     * Enabled from creation, so a system back press goes through closeWindow and returns to the
     * deposit list instead of simply finishing this screen.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    Activity activity;

    TextView   textViewDepositId;
    TextView   textViewDepositDate;
    TextView   textViewBankName;
    TextView   textViewAccount;
    TextView   textViewNote;
    TextView   textViewReceiptsQty;
    TextView   textViewTotalAmount;
    ListView   listViewBankDepositDetails;

    BankDepositModel bankDepositModel;
    BankDeposit bankDeposit;
    int bank_deposit_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bank_deposit_form);

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        // Stored for getActivity, which closeWindow, the model and the dialogs use as their
        // context.
        activity = this;

        // Reads the id that the list screen sends as a string extra, so "15" becomes 15. Without
        // the key the id is 0, and a null or non-String value falls back to "0". A non-numeric
        // string makes parseInt throw NumberFormatException.
        bank_deposit_id = (getIntent().getExtras() != null && getIntent().getExtras().containsKey(BankDepositModel.getKeyBankDepositId()))
                ? Integer.parseInt(getIntent().getExtras().getString(BankDepositModel.getKeyBankDepositId(), "0"))
                : 0;


        textViewDepositId = findViewById(R.id.textViewDepositId);
        textViewDepositDate = findViewById(R.id.textViewDepositDate);
        textViewBankName = findViewById(R.id.textViewBankName);
        textViewAccount = findViewById(R.id.textViewAccount);
        textViewNote = findViewById(R.id.textViewNote);
        textViewReceiptsQty = findViewById(R.id.textViewReceiptsQty);
        textViewTotalAmount = findViewById(R.id.textViewTotalAmount);
        listViewBankDepositDetails = findViewById(R.id.listViewBankDepositDetails);

        registerForContextMenu(listViewBankDepositDetails);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Hands the switch back to the deposit list screen to ADGCloseAndStartActivity; both the back
     * callback and the toolbar navigation call it.
     */
    public void closeWindow() {
        new ADGCloseAndStartActivity(getActivity(), false, BankDepositListActivity.class, R.string.app_name_large);
    }

    @Override
    public void onResume() {
        super.onResume();

        //Instances
        bankDepositModel = new BankDepositModel(getActivity(), deviceSetting);

        // An id of 0 from a missing extra skips loading, leaving bankDeposit null and the views
        // empty.
        if (bank_deposit_id > 0) {
            // Reloaded on every resume, so coming back to this screen shows the current stored
            // record; a null result keeps whatever the views showed before.
            bankDeposit = bankDepositModel.get(bank_deposit_id);

            if (bankDeposit != null) {
                displayData(bankDeposit);
            }
        }
    }

    private void displayData(BankDeposit bankDeposit) {
        if (bankDeposit != null) {
            textViewDepositId.setText(String.valueOf(bankDeposit.getBank_deposit_id()));
            textViewDepositDate.setText(DateTime.getDateFormat(bankDeposit.getBank_deposit_date()));
            textViewBankName.setText(bankDeposit.getBank_name());
            textViewAccount.setText(bankDeposit.getBank_account());
            textViewNote.setText(bankDeposit.getNote());
            // Needs a non-null details list; the count is how many receipts the deposit holds.
            textViewReceiptsQty.setText(String.valueOf(bankDeposit.getDetails().size()));
            // Builds the amount as the currency string, one space, then the total formatted by
            // ADGString.DecimalFormat.
            textViewTotalAmount.setText(getString(R.string.currency_rd) + ADGString.space(1) + ADGString.DecimalFormat(bankDeposit.getTotal_amount()));

            // A new adapter is built on every display, so the rows match the record just loaded.
            BankDepositDetailsAdapter bankDepositDetailsAdapter = new BankDepositDetailsAdapter(getApplicationContext(), bankDeposit.getDetails());
            listViewBankDepositDetails.setAdapter(bankDepositDetailsAdapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bank_deposit_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.item_money_counter:
                showMoneyCounter();
                return true;
            case R.id.item_show_voucher:
                showVoucher();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showVoucher() {
        // A deposit without a voucher picture shows the "Sin comprobante" alert instead of opening
        // the image.
        if (bankDeposit.getVoucher() != null) {
            // Passes the stored byte array to the preview dialog; this relies on bankDeposit
            // having been loaded in onResume.
            CreateDialog.previewImage(getActivity(), bankDeposit.getVoucher());
        } else {
            CreateDialog.MessageAlert(getActivity(), "Sin comprobante", "No existe comprobante para el depósito bancario.");
        }
    }

    private void showMoneyCounter() {
        // Show the money counters of the deposit
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle("Desglose");
        final BankDepositMoneyCounterAdapter bankDepositMoneyCounterAdapter = new BankDepositMoneyCounterAdapter(getActivity(), bankDeposit.getMoneyCounters());
        // The empty listener makes the rows display-only; picking one only closes the dialog.
        builderSingle.setAdapter(bankDepositMoneyCounterAdapter, (dialog, which) -> {
        });
        builderSingle.show();

    }

}
