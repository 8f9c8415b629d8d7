/*
 * Shows one customer's unpaid invoices before a receipt is taken, with their count and the total
 * to collect. onCreate reads the customer code from the extras and builds the invoice model.
 * linkObjectView binds the views and, through fillObject, loads the customer and picks
 * max_discount. displayData then loads the invoices and, when automatic discount is on, applies
 * prompt-payment discounts and writes each invoice's payment back through the model. fillObject
 * must run before displayData, because setDiscountForPromptPayment reads the loaded customer.
 * Long-press, the next button and back all leave this screen, each carrying customer_code.
 */
package com.pelranix.sdmv2.views.lists;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.UnpaidBillsAdapter;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
import com.pelranix.sdmv2.adgu.libs.ADGKeyBoard;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomerDiscount;
import com.pelranix.sdmv2.controllers.CustomerDiscountDetails;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.models.receivables.CustomerDiscountModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.views.forms.ChangePaymentAmountForm;
import com.pelranix.sdmv2.views.forms.PaymentMethodForm;

import java.util.ArrayList;
import java.util.Locale;

public class UnpaidBillsList extends SDMActivity {
    TextView textViewCustomerName, TextViewInvoicePaymentAmount, textViewCustomerBalance, textViewInvoiceQuantity;
    ReceivableInvoicesModel receivableInvoiceModel;
    ListView receivableInvoiceListView;
    CustomersController customer;
    String CustomerCode;
    ArrayList<ReceivableInvoicesController> ListReceivablesInvoice;
    /**
     * Ceiling passed to ChangePaymentAmountForm on long-press. It stays 0 unless fillObject finds
     * receipt discounts enabled and a source that yields a value.
     */
    double max_discount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_unpaid_bills);

        this.getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        Bundle extras = getIntent().getExtras();
        // Missing extras or a missing key both leave the code empty instead of null.
        CustomerCode = extras != null && extras.containsKey("customer_code") ? extras.getString("customer_code", "") : "";

        receivableInvoiceModel = new ReceivableInvoicesModel(this, deviceSetting);

        // Must precede displayData, which writes to the TextViews bound here and relies on the
        // customer loaded by fillObject.
        linkObjectView();
        displayData();
    }

    /**
     * Intent values travel as two parallel arrays, keys first and values second, matched by index.
     * Returning to ReceivablesInvoicesList with the customer code lets that screen reopen on the
     * same customer.
     */
    private void closeWindow() {
        String[] keys = {"customer_code"};
        String[] values = {CustomerCode};
        ArrayList<String[]> intentValues = new ArrayList<>();
        intentValues.add(keys);
        intentValues.add(values);

        new ADGCloseAndStartActivity(this, false, ReceivablesInvoicesList.class, R.string.app_name_large, intentValues);
    }

    /**
     * Enabled from creation, so the system back action takes the same exit as the toolbar
     * navigation icon.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_list_unpaid_bills, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.item_calculator)
        {
            new ADGCalculator(this);
            return true;
        }
        else{
            return super.onOptionsItemSelected(item);
        }
    }

    public void linkObjectView(){
        receivableInvoiceListView = findViewById(R.id.listViewReceivablesInvoice);
        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        TextViewInvoicePaymentAmount = findViewById(R.id.TextViewInvoicePaymentAmount);
        textViewCustomerBalance = findViewById(R.id.textViewCustomerBalance);
        textViewInvoiceQuantity = findViewById(R.id.textViewInvoiceQuantity);
        Button buttonNext = findViewById(R.id.button_next);

        // The position indexes ListReceivablesInvoice, which is the same list handed to the
        // adapter in displayData, so rows and invoices line up.
        receivableInvoiceListView.setOnItemLongClickListener((parent, view, position, id) -> {
            ReceivableInvoicesController item = ListReceivablesInvoice.get(position);

            String[] keys = {"customer_code", "invoice_id", "max_discount"};
            // max_discount is whatever fillObject chose when the screen was created, for example 0
            // when receipt discounts are off.
            String[] values = {item.getCustomerCode(), String.valueOf(item.getInvoiceID()), String.valueOf(max_discount)};
            ArrayList<String[]> intentValues = new ArrayList<>();
            intentValues.add(keys);
            intentValues.add(values);

            new ADGCloseAndStartActivity(this, false, ChangePaymentAmountForm.class, R.string.app_name_large, intentValues);
            return true;
        });

        buttonNext.setOnClickListener(clickEvents);
        ADGKeyBoard.hide(this);
        fillObject();
    }

    View.OnClickListener clickEvents = view -> {
        if(view.getId() == R.id.button_next) {
            nextWindow();
        }
    };

    private void fillObject(){
        CustomersModel customerModel = new CustomersModel(this, deviceSetting);
        // When no customer comes back, the name and balance labels keep their layout text and the
        // customer-based discount source is skipped.
        customer = customerModel.getCustomerByCodeNew(CustomerCode,true,null);

        if(customer != null){
            textViewCustomerName.setText(customer.getCustomerCode() + " - "+ customer.getCustomerName());
            textViewCustomerBalance.setText((ADGString.DecimalFormat(customer.getCustomerBalance())));
        }

        // Receipt discounts are on only when the setting is 1. The source then chooses the
        // ceiling: 1 takes the customer's percent, 2 the seller's, and 3 the configured maximum.
        // Any other value leaves max_discount at 0.
        if(settingsController.getDiscount_on_receipts() == 1) {
            switch (settingsController.getDiscount_to_use_on_receipts()) {
                case 1:
                    if(customer != null){
                        max_discount = customer.getCustomerPercentDiscount();
                    }
                    break;
                case 2:
                    if(sellerController != null){
                        max_discount = sellerController.getSellerDiscountPercent();
                    }
                    break;
                case 3:
                    max_discount = settingsController.getMax_discount_on_receipts();
                    break;
            }
        }
    }

    public void displayData(){
        ListReceivablesInvoice = new ArrayList<>();
        // Replaces the empty list created on the previous line.
        ListReceivablesInvoice = receivableInvoiceModel.getAll(CustomerCode, true);

        // With automatic discount on, the header total is summed from the adjusted invoices.
        // Otherwise it comes straight from the model's total debt.
        if(settingsController.getApply_automatic_discount_on_receipts() == 1) {
            setDiscountForPromptPayment();
        }
        else{
            TextViewInvoicePaymentAmount.setText(("RD$ "
                    + ADGString.DecimalFormat(receivableInvoiceModel.getTotalAmountOfDebt())));
        }

        UnpaidBillsAdapter receivablesInvoiceAdapter = new UnpaidBillsAdapter(UnpaidBillsList.this, ListReceivablesInvoice);
        receivableInvoiceListView.setAdapter(receivablesInvoiceAdapter);
        textViewInvoiceQuantity.setText(String.valueOf(receivablesInvoiceAdapter.getCount()));
    }

    public void nextWindow(){
        String[] keys = {"customer_code"};
        String[] values = {CustomerCode};
        ArrayList<String[]> intentValues = new ArrayList<>();
        intentValues.add(keys);
        intentValues.add(values);

        new ADGCloseAndStartActivity(this, false, PaymentMethodForm.class, R.string.app_name_large, intentValues);
    }

    /**
     * Only invoices set to pay their full balance are touched. Invoices marked futuristic are
     * zeroed, and the rest must pass the expiry, returned-check and partial-payment rules before a
     * discount tier is sought from the days since the invoice date. Every invoice, changed or not,
     * is added to the total and saved through changePaymentAmount.
     */
    private void setDiscountForPromptPayment(){
        double TotalPaymentAmount = 0;
        boolean applyDiscount;
        CustomerDiscountModel customerDiscountModel = new CustomerDiscountModel(this);
        CustomerDiscount customerDiscount;

        for(ReceivableInvoicesController invoice : ListReceivablesInvoice){
            // Exact double comparison. An invoice whose payment amount was already edited away
            // from its balance keeps that amount.
            if(invoice.getPaymentAmount() == invoice.getInvoiceBalance()){

                // Clearing payment and discount makes this invoice add 0 to the total.
                if(invoice.getFuturisticCheck() == 1)
                {
                    invoice.setPaymentAmount(0);
                    invoice.setDiscountAmount(0);
                    invoice.setDiscountPercent(0);
                }
                else{
                    // Despite the name, true means the invoice is excluded: the rule is enabled
                    // and the expiration date is before today.
                    boolean apply_discount_just_on_not_expired_invoices = settingsController.getDiscount_just_on_not_expired_invoices() == 1 && DateTime.beforeToday(invoice.getExpirationDate());

                    // Excludes invoices whose code starts with the configured returned-check
                    // document type. An empty type turns the rule off.
                    boolean not_allow_discount_on_returned_check = settingsController.getNot_allow_discount_on_returned_check() == 1
                            && !settingsController.getReturned_check_doc_type().isEmpty()
                            && invoice.getInvoiceCode().startsWith(settingsController.getReturned_check_doc_type());

                    if(!apply_discount_just_on_not_expired_invoices && !not_allow_discount_on_returned_check){
                        boolean is_available_to_apply_for_discount = true;
                        // True when discounts are not allowed on partial payments (setting 0) and
                        // part of the invoice has already been paid, because the balance is below
                        // the amount.
                        boolean apply_discount_on_partial_payment = settingsController.getApply_discount_on_partial_payment() == 0
                                && invoice.getInvoiceBalance() < invoice.getInvoiceAmount();

                        if(apply_discount_on_partial_payment){
                            is_available_to_apply_for_discount = false;

                            // Exception for credit notes: the balance plus the credit note,
                            // rounded to 2 decimals, must equal the invoice amount. Example:
                            // amount 1000, balance 800 and credit 200 give 1000.00, so it is
                            // eligible; a credit of 150 gives 950, so it is not.
                            if(settingsController.getApply_discount_with_credit_note_return() == 1){
                                if(invoice.getCreditNoteAmount() > 0){
                                    double AvailableInvoiceMount = Double.parseDouble(String.format(Locale.US,"%.2f", invoice.getInvoiceBalance() + invoice.getCreditNoteAmount()));
                                    is_available_to_apply_for_discount = AvailableInvoiceMount == invoice.getInvoiceAmount();
                                }
                            }
                        }

                        applyDiscount = is_available_to_apply_for_discount;

                        if(applyDiscount){
                            customerDiscount = customerDiscountModel.get(customer.getDiscountId());

                            if(customerDiscount != null && !customerDiscount.getCustomerDiscountDetails().isEmpty()){
                                // Age of the invoice in days, from the invoice date to today, both
                                // parsed as yyyy-MM-dd.
                                long DaysBetween = DateTime.DaysBetween(invoice.getInvoiceDate(), DateTime.getDate(), "yyyy-MM-dd");
                                for(CustomerDiscountDetails details : customerDiscount.getCustomerDiscountDetails())
                                {
                                    // Tier bounds are inclusive on both ends, and the break makes
                                    // the first matching tier win.
                                    if(DaysBetween >= details.getFrom_days() && DaysBetween <= details.getTo_days())
                                    {
                                        // Example: balance 1000 at 2 percent gives a discount of
                                        // 20.00 and a payment of 980.00. Locale.US keeps a dot as
                                        // the decimal separator, so parseDouble accepts the
                                        // rounded text.
                                        double DiscountAmount = Double.parseDouble(String.format(Locale.US,"%.2f", invoice.getInvoiceBalance() * (details.getDiscount_percent() / 100)));
                                        double PaymentAmount = Double.parseDouble(String.format(Locale.US,"%.2f", invoice.getInvoiceBalance() - DiscountAmount));

                                        invoice.setPaymentAmount(PaymentAmount);
                                        invoice.setDiscountAmount(DiscountAmount);
                                        invoice.setDiscountPercent(details.getDiscount_percent());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Payment plus discount is counted, so a discounted invoice still adds its full
            // balance (980 + 20 = 1000).
            TotalPaymentAmount += invoice.getPaymentAmount() + invoice.getDiscountAmount();
            // Runs for every invoice, including ones left unchanged, so the stored payment matches
            // what the list shows.
            receivableInvoiceModel.changePaymentAmount(invoice);
        }
        TextViewInvoicePaymentAmount.setText(("RD$ " + ADGString.DecimalFormat(TotalPaymentAmount)));
    }
}
