/*
 * An activity that shows one receivables receipt: its customer, date and discount, the cash,
 * cheque and transfer amounts, and the list of detail lines it covers with their total. The
 * receipt code arrives as the string extra "receipt_income_code" and is parsed in onCreate.
 * onResume reloads everything through the receivables and customer models on each return. Back
 * presses and the toolbar both leave through closeWindow to ReceiptIncomeList.
 */
package com.pelranix.sdmv2.views.views;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.ReceiptIncomeDetailsAdapter;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.ReceivableDetailsController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivableDetailsModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.views.lists.ReceiptIncomeList;

import java.text.DecimalFormat;
import java.util.List;

public class ReceiptIncomeView extends SDMActivity {

    TextView textViewCustomerName,
            textViewAmount,
            textViewOrderQtyProducts,
            textViewReceiptIncomeDate,
            textViewReceiptIncomeDiscount,
            textViewReceiptIncomeCash,
            textViewReceiptIncomeCheque,
            textViewReceiptIncomeTransfer;

    RelativeLayout
            receiptIncomeCashLayout,
            receiptIncomeChequeLayout,
            receiptIncomeTransferLayout;

    ListView invoicesListView;

    Toolbar toolbar;

    /**
     * Receipt code from the intent; it stays 0 when the extra is missing.
     */
    int receiptIncomeCode = 0;

    /**
     * Enabled from the start, so back always goes through closeWindow.
     */
    private final OnBackPressedCallback onBackPressedCallback =
            new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    closeWindow();
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_receipt_income_details);

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        // Kept as a field because its title is set later in displayData, once the receipt is
        // loaded.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> closeWindow());

        Bundle bundle = getIntent().getExtras();

        // Example: "120" gives 120, and no bundle or no key gives 0. Non-numeric text makes
        // Integer.parseInt throw.
        receiptIncomeCode = bundle != null && bundle.containsKey("receipt_income_code")
                ? Integer.parseInt(bundle.getString("receipt_income_code", "0"))
                : 0;

        linkObjectView();
    }

    private void linkObjectView() {
        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        textViewAmount = findViewById(R.id.textViewAmount);
        textViewReceiptIncomeDate = findViewById(R.id.textViewReceiptIncomeDate);
        textViewReceiptIncomeDiscount = findViewById(R.id.textViewReceiptIncomeDiscount);
        textViewReceiptIncomeCash = findViewById(R.id.textViewReceiptIncomeCash);
        textViewReceiptIncomeCheque = findViewById(R.id.textViewReceiptIncomeCheque);
        textViewReceiptIncomeTransfer = findViewById(R.id.textViewReceiptIncomeTransfer);
        textViewOrderQtyProducts = findViewById(R.id.textViewOrderQtyProducts);
        receiptIncomeCashLayout = findViewById(R.id.receiptIncomeCashLayout);
        receiptIncomeChequeLayout = findViewById(R.id.receiptIncomeChequeLayout);
        receiptIncomeTransferLayout = findViewById(R.id.receiptIncomeTransferLayout);
        invoicesListView = findViewById(R.id.ReceiptIncomeInvoicesList);
        // Long presses on invoice rows open a context menu.
        this.registerForContextMenu(invoicesListView);
    }

    public void closeWindow(){
        new ADGCloseAndStartActivity(ReceiptIncomeView.this, false, ReceiptIncomeList.class,R.string.app_name_large);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume keeps the screen in step with the stored receipt.
        displayData();
    }

    private void displayData() {

        ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(this, deviceSetting);
        ReceivableDetailsModel receivableDetailsModel = new ReceivableDetailsModel(this, deviceSetting);
        CustomersModel customerModel = new CustomersModel(this, deviceSetting);

        ReceivablesHeaderController receiptIncome = receivablesHeaderModel.getReceipt(receiptIncomeCode);

        List<ReceivableDetailsController> receiptIncomeDetails = receivableDetailsModel.get(receiptIncomeCode);

        // The adapter is bound before the header check, so the detail lines appear even when no
        // header is found.
        ReceiptIncomeDetailsAdapter receiptIncomeDetailsAdapter = new ReceiptIncomeDetailsAdapter(this, receiptIncomeDetails);
        invoicesListView.setAdapter(receiptIncomeDetailsAdapter);

        // When no header exists, every text view and payment row keeps its layout default.
        if (receiptIncome != null){

            toolbar.setTitle("Recibo: " + receiptIncome.getReceiptIncomeCode());

            // The customer is looked up with the receipt's customer code, using the same arguments
            // as the quotation screen.
            CustomersController customer = customerModel.getCustomerByCodeNew(receiptIncome.getCustomerCode(),true,null);

            textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());

            textViewReceiptIncomeDate.setText(DateTime.getDateFormat(receiptIncome.getReceiptIncomeDate()));

            textViewReceiptIncomeDiscount.setText(ADGString.DecimalFormat(receiptIncome.getDiscountAmount()));

            textViewReceiptIncomeCash.setText(ADGString.DecimalFormat(receiptIncome.getCashAmount()));

            textViewReceiptIncomeCheque.setText(ADGString.DecimalFormat(receiptIncome.getCheckAmount()));

            textViewReceiptIncomeTransfer.setText(ADGString.DecimalFormat(receiptIncome.getTransferAmount()));

            // A payment row shows only for an amount above zero. Example: cash 500, cheque 0 and
            // transfer 0 show the cash row alone.
            receiptIncomeCashLayout.setVisibility(receiptIncome.getCashAmount() > 0 ? View.VISIBLE : View.GONE);
            receiptIncomeChequeLayout.setVisibility(receiptIncome.getCheckAmount() > 0 ? View.VISIBLE : View.GONE);
            receiptIncomeTransferLayout.setVisibility(receiptIncome.getTransferAmount() > 0 ? View.VISIBLE : View.GONE);

            // The total and the line count are filled only when the receipt has detail lines.
            if (receiptIncomeDetails.size() > 0) {
                // The total comes from the model instance that loaded the receipt, with the
                // discount added back. Example: 9,500 plus a 500 discount shows "10,000.00". The
                // "#,###.00" pattern prints 0.5 as ".50", with no leading zero.
                textViewAmount.setText(getString(R.string.currency_rd) + " " + new DecimalFormat("#,###.00").format(receivablesHeaderModel.get_TotalAmount() + receiptIncome.getDiscountAmount()));
                textViewOrderQtyProducts.setText(String.valueOf(receiptIncomeDetails.size()));
            }

        }

    }
}
