/*
 * Shows a customer's pending receivable invoices and spreads a typed payment amount over them, so
 * the user can choose which invoices a receipt will pay. onCreate reads the customer code, binds
 * the views, loads the customer and the discount ceiling through linkObjectView and fillObject,
 * and then loads the invoice list. onResume and every edit of the amount field call
 * applyNewAmount, which pays invoices in list order and keeps the unallocated remainder in
 * difference. Taps toggle single invoices through applyNewAmountOnSelected, and long presses open
 * a discount dialog. Both change the shared invoice list in place and rebuild the adapter through
 * displayData. The save button runs nextWindow, which checks the selection before passing it to
 * ReceivablesRepository.
 */
package com.pelranix.sdmv2.updates.statement_of_account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGAlertDialog;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomerDiscount;
import com.pelranix.sdmv2.controllers.CustomerDiscountDetails;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.models.receivables.CustomerDiscountModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.repositories.ReceivablesRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.print.StatementOfAccountPrint;
import com.pelranix.sdmv2.repositories.share.SharePendingInvoiceRepository;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class PendingInvoicesList extends SDMActivity
{
    /**
     * Loaded by fillObject from CustomerCode and left null when no customer matches.
     * applyNewAmount reads its discount id when automatic discounts are on, and share and print
     * also use it.
     */
    CustomersController customer;
    ListView listViewStatementOfAccount;
    TextView textViewCustomerName, textViewCustomerBalance, textViewInvoiceQuantity, textViewDifference;
    EditText editTextAmount, editTextInvoiceDiscount, editTextDiscountAmount;

    PendingInvoicesAdapter pendingInvoicesAdapter;

    /**
     * Holds the invoices that every allocation step changes in place, including payment, discount
     * and selected flags. Each adapter built in displayData wraps this same list, so changes show
     * up after the next rebuild.
     */
    ArrayList<ReceivableInvoicesController> ListReceivablesInvoice;

    /**
     * These dialog views, like the two discount EditTexts, are bound again each time the discount
     * dialog opens. The dialog's apply callback reads the EditTexts bound by its own setup
     * callback.
     */
    TextView TextViewInvoiceNumber, TextViewInvoiceDiscountLabel, TextViewDiscountAmountLabel;

    String CustomerCode;

    /**
     * paymentAmount is the last parsed value of the amount field. max_discount is the percent
     * ceiling from fillObject and stays 0 when no discount source applies. difference is the
     * amount left after allocation, changed by manual toggles and checked by nextWindow.
     */
    double paymentAmount = 0, max_discount = 0, difference;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pending_invoices_list);
        // Sends the system back action through closeWindow(true) instead of the default finish, so
        // back and the toolbar arrow go to the same place.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> closeWindow(true));

        Bundle extras = getIntent().getExtras();
        // A missing extra, or no extras at all, leaves an empty code. closeWindow then returns to
        // the customer list instead of the dashboard.
        CustomerCode = extras != null && extras.containsKey("customer_code") ? extras.getString("customer_code", "").trim() : "";

        // Stores the current date-time in a static field of ReceivablesRepository when this screen
        // opens.
        ReceivablesRepository.start_date = DateTime.getDateTime24();

        // fillObject runs inside this call, so the customer and max_discount are set before any
        // invoice is loaded.
        linkObjectView();

        ReceivableInvoicesModel receivableInvoices = new ReceivableInvoicesModel(this, deviceSetting);
        // Loaded after the listeners are attached. This is fine because the listeners read the
        // list only when they fire, and onResume, which runs applyNewAmount over the list, comes
        // after onCreate.
        ListReceivablesInvoice = receivableInvoices.getToCxC(CustomerCode, false);
    }

    private void closeWindow(boolean Response)
    {
        // If the invoices to pay come from a Customer Dashboard,
        // close this activity and re-create the Customer Dashboard.
        if (CustomerCode != null && !CustomerCode.isEmpty())
        {
            ArrayList<String[]> ViewToSend = new ArrayList<>();
            ViewToSend.add(new String[]{ "customer_code" });
            ViewToSend.add(new String[]{ CustomerCode });

            // The dashboard is always started with false here, whatever Response is. Response only
            // reaches the customer-list branch below.
            new ADGCloseAndStartActivity(this, false, CustomerDashActivity.class, R.string.app_name_large, ViewToSend);
        }
        else
            new ADGCloseAndStartActivity(this, Response, CustomersList.class, R.string.app_name_large);
    }

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true)
    {
        @Override
        public void handleOnBackPressed()
        {
            closeWindow(true);
        }
    };

    View.OnClickListener clickEvents = v -> {
        // Any other view that shares this listener is ignored.
        if (v.getId() == R.id.saveButton)
            nextWindow();
    };

    @Override
    public void onResume()
    {
        super.onResume();
        // Resets before parsing, so an empty or unparseable amount field gives an allocation of
        // zero. That allocation still rebuilds the list and labels.
        paymentAmount = 0.00;

        if (editTextAmount != null && !editTextAmount.getText().toString().trim().isEmpty())
        {
            try
            {
                paymentAmount = Double.parseDouble(editTextAmount.getText().toString().trim());
            }
            catch (NumberFormatException nfe)
            {
                paymentAmount = 0.00;
            }
        }

        applyNewAmount(paymentAmount); // Calcular Pendientes Aqui...
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_list_statement_of_account, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Items are addressed by position, so reordering menu_list_statement_of_account changes
        // which items these module checks disable.
        if (!Repository.showModule(Modules.getOrders_module_code()))
            menu.getItem( 0 ).setEnabled(false);

        if (!Repository.showModule(Modules.getCustomers_module_code()))
            menu.getItem( 1 ).setEnabled(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.item_return:
                // Passes false, unlike back and the toolbar arrow, which pass true. Both paths
                // still go to the dashboard when a customer code is present.
                closeWindow(false);
                return true;

            case R.id.item_print:
                printStatementOfAccount();
                return true;

            case R.id.item_list_customers:
                // Goes to the customer list even when the screen was opened from a customer
                // dashboard.
                new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large);
                return true;

            case R.id.item_share:
                SharePendingInvoiceRepository.Share(customer, ListReceivablesInvoice);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void linkObjectView()
    {
        listViewStatementOfAccount = findViewById(R.id.listViewStatementOfAccount);

        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        textViewCustomerBalance = findViewById(R.id.textViewCustomerBalance);
        textViewInvoiceQuantity = findViewById(R.id.textViewInvoiceQuantity);
        textViewDifference  = findViewById(R.id.textViewDifference);

        ImageView saveButton = findViewById(R.id.saveButton);
        editTextAmount = findViewById(R.id.editTextAmount);

        saveButton.setOnClickListener(clickEvents);

        // Runs before the invoice list exists, so it must not touch ListReceivablesInvoice.
        fillObject();

        editTextAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each keystroke reparses the whole field and reallocates all invoices from scratch.
            // Partial input such as "-" or "." fails to parse and allocates 0 until it becomes a
            // number.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                paymentAmount = 0.0;

                if (!ADGString.emptyOrNull(s.toString().trim()))
                {
                    try
                    {
                        paymentAmount = Double.parseDouble(s.toString().trim());
                    }
                    catch (NumberFormatException nfe)
                    {
                        paymentAmount = 0.0;
                        nfe.printStackTrace();
                    }
                }

                applyNewAmount(paymentAmount);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listViewStatementOfAccount.setOnItemClickListener((parent, preview, position, id) -> {
            if (ListReceivablesInvoice != null)
            {
                if (!ListReceivablesInvoice.isEmpty())
                {
                    // Invoices flagged with a futuristic check cannot be toggled. applyNewAmount
                    // also always gives them zero payment and zero discount.
                    if (ListReceivablesInvoice.get(position).getFuturisticCheck() == 1)
                        CreateDialog.MessageAlert(PendingInvoicesList.this, "Factura con cheque futurista", "La factura [" + ListReceivablesInvoice.get(position).getInvoiceCode() + "] tiene un cheque futurista, no se permite aplicar otro pago.");
                    else
                        applyNewAmountOnSelected(position); // Calcular Pendientes Aqui...
                }
            }
        });

        listViewStatementOfAccount.setOnItemLongClickListener((parent, view, position, id) -> {

            Runnable runnableAll = () -> {

                ADGAlertDialog.setTitle("Descuento");
                ADGAlertDialog.setMessagePositiveButton("Aplicar");
                ADGAlertDialog.setMessageNegativeButton("Cancelar");

                // The first callback fills the form and the second runs on "Aplicar". The second
                // uses editTextInvoiceDiscount as bound by the first.
                ADGAlertDialog.Custom(PendingInvoicesList.this, R.layout.form_change_discount, () -> {
                    View viewDialogDiscountCustomer = ADGAlertDialog.getViewObject();

                    if (viewDialogDiscountCustomer != null)
                    {
                        TextViewInvoiceNumber = viewDialogDiscountCustomer.findViewById(R.id.TextViewInvoiceNumber);
                        TextViewInvoiceDiscountLabel = viewDialogDiscountCustomer.findViewById(R.id.TextViewInvoiceDiscountLabel);
                        editTextInvoiceDiscount = viewDialogDiscountCustomer.findViewById(R.id.editTextInvoiceDiscount);
                        TextViewDiscountAmountLabel = viewDialogDiscountCustomer.findViewById(R.id.TextViewDiscountAmountLabel);
                        editTextDiscountAmount = viewDialogDiscountCustomer.findViewById(R.id.editTextDiscountAmount);

                        TextViewInvoiceNumber.setText(ListReceivablesInvoice.get(position).getInvoiceCode());
                        // The ceiling shown is both a percent and an amount on the invoice
                        // balance. For example, a balance of 1000 with max_discount 5 shows 5.0%
                        // and RD$50.00.
                        TextViewInvoiceDiscountLabel.setText("Desc. (" + max_discount + "% max.):");
                        TextViewDiscountAmountLabel.setText("Desc. (RD$" + ADGString.DecimalFormat(ListReceivablesInvoice.get(position).getInvoiceBalance() * (max_discount / 100)) + " max.):");

                        if (settingsController.getDiscount_on_receipts() == 1)
                        {
                            // When automatic discounts are on, the percent is read-only here
                            // because applyNewAmount sets it from the discount tiers.
                            editTextInvoiceDiscount.setEnabled(settingsController.getApply_automatic_discount_on_receipts() != 1);
                            editTextInvoiceDiscount.setText(String.valueOf(ListReceivablesInvoice.get(position).getDiscountPercent()));
                            editTextDiscountAmount.setText(ADGString.DecimalFormat(ListReceivablesInvoice.get(position).getInvoiceBalance() * (ListReceivablesInvoice.get(position).getDiscountPercent() / 100)));
                        }

                        editTextInvoiceDiscount.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) { }

                            // Recomputes the amount preview from the typed percent after each
                            // edit. Text that does not parse counts as 0%, so the preview shows 0.
                            @Override
                            public void afterTextChanged(Editable s)
                            {
                                double DiscountPercent = 0;
                                if (s != null)
                                {
                                    if (!s.toString().isEmpty())
                                    {
                                        try
                                        {
                                            DiscountPercent = Double.parseDouble(s.toString().trim());
                                        }
                                        catch (NumberFormatException nfe)
                                        {
                                            DiscountPercent = 0;
                                        }
                                    }
                                }

                                editTextDiscountAmount.setText(ADGString.DecimalFormat(ListReceivablesInvoice.get(position).getInvoiceBalance() * (DiscountPercent / 100)));
                            }
                        });
                    }

                }, () -> {

                    // The percent is rounded to two decimals before the ceiling check. For
                    // example, 4.999 becomes 5.0 and passes a 5% ceiling.
                    double newDiscountPercent = !ADGString.emptyOrNull(editTextInvoiceDiscount.getText().toString()) ? Double.parseDouble(String.format(Locale.US, "%.2f", Double.valueOf(editTextInvoiceDiscount.getText().toString()))) : 0;

                    // On this path nothing on the invoice changes and the dialog's values are
                    // dropped.
                    if (newDiscountPercent > max_discount)
                        FancyToast.makeText(PendingInvoicesList.this, "El descuento a aplicar (" + newDiscountPercent + "%) es mayor que el permitido (" + max_discount + "%).", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                    else
                    {
                        // The amount is the balance times the percent, rounded to cents. For
                        // example, 1234.56 at 3% gives 37.0368, which becomes 37.04.
                        double newDiscountAmount = Double.parseDouble(String.format(Locale.US, "%.2f", Double.valueOf(ListReceivablesInvoice.get(position).getInvoiceBalance() * (newDiscountPercent/100))));
                        ListReceivablesInvoice.get(position).setPaymentAmount(ListReceivablesInvoice.get(position).getPaymentAmount());
                        ListReceivablesInvoice.get(position).setDiscountPercent(newDiscountPercent);
                        ListReceivablesInvoice.get(position).setDiscountAmount(newDiscountAmount);

                        // Rebuilds the list at the edited row before reallocating. applyNewAmount
                        // then rebuilds it again and scrolls back to the top.
                        displayData(position);

                        paymentAmount = 0.00;

                        if (editTextAmount != null && !editTextAmount.getText().toString().trim().isEmpty())
                            paymentAmount = Double.parseDouble(editTextAmount.getText().toString().trim());

                        // Reallocation is needed because the new discount changes what each
                        // invoice still owes, so the payments and the difference must be spread
                        // again.
                        applyNewAmount(paymentAmount);
                    }
                });
            };

            // These two checks block the dialog for the same invoices that applyNewAmount strips
            // of their discount. They test the expiration date and the returned-check code prefix.
            if (settingsController.getDiscount_just_on_not_expired_invoices() == 1 && DateTime.beforeToday(ListReceivablesInvoice.get(position).getExpirationDate()))
                CreateDialog.MessageAlert(PendingInvoicesList.this, "Factura vencida", "No está permitido aplicar descuentos a facturas vencidas.");
            else if (settingsController.getNot_allow_discount_on_returned_check() == 1 && !settingsController.getReturned_check_doc_type().isEmpty() && ListReceivablesInvoice.get(position).getInvoiceCode().startsWith(settingsController.getReturned_check_doc_type()))
                CreateDialog.MessageAlert(PendingInvoicesList.this, "Cheque devuelto", "No está permitido aplicar descuentos a facturas por cheques devueltos.");
            else
                runnableAll.run();

           // Returning true consumes the long press, so no item click fires after it.
           return true;
        });
    }

    private void fillObject()
    {
        CustomersModel customers = new CustomersModel(this, deviceSetting);
        // With an empty code, whether a customer is returned depends on getCustomerByCodeNew. A
        // null result leaves both header labels unset.
        customer = customers.getCustomerByCodeNew(CustomerCode, true, null);

        if (customer != null)
        {
            textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
            textViewCustomerBalance.setText(" RD$ " + ADGString.DecimalFormat(customer.getCustomerBalance()));
        }

        // When receipt discounts are off, or the source setting is not 1, 2 or 3, max_discount
        // stays 0. The dialog then rejects any percent above zero.
        if (settingsController.getDiscount_on_receipts() == 1)
        {
            switch (settingsController.getDiscount_to_use_on_receipts()) {
                case 1: // Descuento del cliente
                    if (customer != null)
                        max_discount = customer.getCustomerPercentDiscount();
                break;
                case 2: // Descuento del vendedor
                    if (sellerController != null)
                        max_discount = sellerController.getSellerDiscountPercent();
                break;
                case 3: // descuento configurado manualmente en Settings.
                    max_discount = settingsController.getMax_discount_on_receipts();
                break;
            }
        }
    }

    /**
     * Builds a new adapter each time instead of notifying the old one. The position only sets the
     * scroll, and the count label shows every invoice, not just the selected ones.
     */
    public void displayData(int position)
    {
        pendingInvoicesAdapter = new PendingInvoicesAdapter(this, ListReceivablesInvoice, deviceSetting, settingsController);
        listViewStatementOfAccount.setAdapter(pendingInvoicesAdapter);
        listViewStatementOfAccount.setSelection(position);

        textViewInvoiceQuantity.setText(String.valueOf(pendingInvoicesAdapter.getCount()));
    }

    /**
     * Pays invoices in list order until the amount runs out. For example, 1500 over net balances
     * of 1000 and 800 pays 1000, then 500, and leaves a difference of 0. An amount of 2000 pays
     * both and leaves 200, which nextWindow rejects.
     */
    private void applyNewAmount(double amount)
    {
        double TotalDebt = 0;
        CustomerDiscountModel discountModel = new CustomerDiscountModel(this);

        for (int x = 0; x < ListReceivablesInvoice.size(); x++)
        {
            // Invoices blocked from discounts lose theirs. The others take the first tier whose
            // inclusive from–to day range contains the invoice's age in days, and if no tier
            // matches they keep their current discount.
            if (settingsController.getApply_automatic_discount_on_receipts() == 1)
            {
                if ((settingsController.getDiscount_just_on_not_expired_invoices() == 1 && DateTime.beforeToday(ListReceivablesInvoice.get(x).getExpirationDate()))
                        || (settingsController.getNot_allow_discount_on_returned_check() == 1 && !settingsController.getReturned_check_doc_type().isEmpty() && ListReceivablesInvoice.get(x).getInvoiceCode().startsWith(settingsController.getReturned_check_doc_type())))
                {
                    ListReceivablesInvoice.get(x).setDiscountPercent(0);
                    ListReceivablesInvoice.get(x).setDiscountAmount(0);
                }
                else
                {
                    long daysBetween = DateTime.DaysBetween(ListReceivablesInvoice.get(x).getInvoiceDate(), DateTime.getDate(), "yyyy-MM-dd");
                    // Looked up once per invoice. This needs customer to be loaded whenever
                    // automatic discounts are on.
                    CustomerDiscount discount = discountModel.get(customer.getDiscountId());

                    if (discount != null && !discount.getCustomerDiscountDetails().isEmpty())
                    {
                        for (CustomerDiscountDetails element : discount.getCustomerDiscountDetails())
                        {
                            if (daysBetween >= element.getFrom_days() && daysBetween <= element.getTo_days())
                            {
                                ListReceivablesInvoice.get(x).setDiscountPercent(element.getDiscount_percent());
                                ListReceivablesInvoice.get(x).setDiscountAmount(Double.parseDouble(String.format(Locale.US, "%.2f", Double.valueOf(ListReceivablesInvoice.get(x).getInvoiceBalance() * (ListReceivablesInvoice.get(x).getDiscountPercent()/100)))));
                                break;
                            }
                        }
                    }
                }
            }

            // The balance adds the net still owed using the discount amount held at this point.
            // This happens before the payment branch below recomputes that amount from the
            // percent.
            TotalDebt += (ListReceivablesInvoice.get(x).getInvoiceBalance() - ListReceivablesInvoice.get(x).getDiscountAmount());

            // A negative typed amount, such as "-5", clears the payment and discount on every
            // invoice and leaves the negative value as the difference.
            if (amount >= 0)
            {
                if (ListReceivablesInvoice.get(x).getFuturisticCheck() != 1)
                {
                    // When the amount exactly equals the net, the else branch pays it in full with
                    // the same result. Once the amount reaches 0, each later invoice gets 0 and
                    // ends up unselected.
                    if (amount > (ListReceivablesInvoice.get(x).getInvoiceBalance() - ListReceivablesInvoice.get(x).getDiscountAmount()))
                    {
                        double payment = Double.parseDouble(String.format(Locale.US, "%.2f", Double.valueOf(ListReceivablesInvoice.get(x).getInvoiceBalance() - ListReceivablesInvoice.get(x).getDiscountAmount())));
                        double discount = Double.parseDouble(String.format(Locale.US, "%.2f", Double.valueOf(ListReceivablesInvoice.get(x).getInvoiceBalance() * (ListReceivablesInvoice.get(x).getDiscountPercent()/100))));

                        ListReceivablesInvoice.get(x).setPaymentAmount(payment);
                        ListReceivablesInvoice.get(x).setDiscountAmount(discount);
                    }
                    else
                    {
                        double discount = Double.parseDouble(String.format(Locale.US, "%.2f", Double.valueOf(ListReceivablesInvoice.get(x).getInvoiceBalance() * (ListReceivablesInvoice.get(x).getDiscountPercent()/100))));
                        ListReceivablesInvoice.get(x).setPaymentAmount(amount);
                        ListReceivablesInvoice.get(x).setDiscountAmount(discount);
                    }

                    // The running amount is reduced only when this invoice actually received a
                    // payment. It is reduced by the payment alone, as the discount is not paid
                    // out of the typed amount; applyNewAmountOnSelected gives back the same sum
                    // when an invoice is deselected.
                    if (ListReceivablesInvoice.get(x).getPaymentAmount() > 0)
                        amount = Double.parseDouble(String.format(Locale.US, "%.2f", Double.valueOf(amount - ListReceivablesInvoice.get(x).getPaymentAmount())));
                }
                else
                {
                    // Invoices with a futuristic check are skipped without using any of the
                    // amount, so it passes on to the next invoice.
                    ListReceivablesInvoice.get(x).setPaymentAmount(0);
                    ListReceivablesInvoice.get(x).setDiscountAmount(0);
                }
            }
            else
            {
                ListReceivablesInvoice.get(x).setPaymentAmount(0);
                ListReceivablesInvoice.get(x).setDiscountAmount(0);
            }

            // Selection is derived from the payment, so manual toggles made earlier are lost on
            // every reallocation.
            ListReceivablesInvoice.get(x).setSelected(ListReceivablesInvoice.get(x).getPaymentAmount() > 0);
        }

        textViewDifference.setText(" RD$ " + ADGString.DecimalFormat(amount));
        textViewCustomerBalance.setText(" RD$ " + ADGString.DecimalFormat(TotalDebt));

        // Saved for applyNewAmountOnSelected and nextWindow. They continue from this remainder
        // instead of the text field.
        difference = amount;
        displayData(0);
    }

    /**
     * Toggles one invoice by hand without reallocating the others. Deselecting returns its payment
     * to difference. Selecting is possible only while difference is positive, and it
     * pays the invoice in full or pays whatever difference is left.
     */
    private void applyNewAmountOnSelected(int position)
    {
        if (ListReceivablesInvoice.get(position) != null)
        {
            if (ListReceivablesInvoice.get(position).isSelected())
            {
                // An already selected invoice with a zero payment cannot be deselected here.
                if (ListReceivablesInvoice.get(position).getPaymentAmount() > 0)
                {
                    difference += ListReceivablesInvoice.get(position).getPaymentAmount();

                    ListReceivablesInvoice.get(position).setPaymentAmount(0);
                    // Multiplying by 0 always leaves a zero discount amount, while the percent is
                    // kept for when the invoice is selected again.
                    ListReceivablesInvoice.get(position).setDiscountAmount( (ListReceivablesInvoice.get(position).getDiscountPercent() / 100) * 0 );
                    ListReceivablesInvoice.get(position).setSelected(false);

                    displayData(position);
                }
            }
            else
            {
                // With no positive difference left, a tap on an unselected invoice changes nothing
                // but refreshes the difference label.
                if (difference > 0)
                {
                    // The discount is not rounded here, while the payment is rounded to cents. For
                    // example, a balance of 1000 at 0% with 300 left pays 300 and leaves 0, and
                    // with 1200 left it pays 1000 and leaves 200.
                    double discountAmount = (ListReceivablesInvoice.get(position).getInvoiceBalance() * (ListReceivablesInvoice.get(position).getDiscountPercent()/100));

                    if (difference >= (ListReceivablesInvoice.get(position).getInvoiceBalance() - discountAmount))
                    {
                        double payment = Double.parseDouble(String.format(Locale.US, "%.2f", Double.valueOf(ListReceivablesInvoice.get(position).getInvoiceBalance() - discountAmount)));

                        ListReceivablesInvoice.get(position).setPaymentAmount(payment);
                        ListReceivablesInvoice.get(position).setDiscountAmount(discountAmount);
                        difference = Double.parseDouble(String.format(Locale.US, "%.2f", Double.valueOf(difference - payment)));
                    }
                    else
                    {
                        ListReceivablesInvoice.get(position).setPaymentAmount(difference);
                        ListReceivablesInvoice.get(position).setDiscountAmount(discountAmount);
                        difference = 0;
                    }

                    ListReceivablesInvoice.get(position).setSelected(true);

                    displayData(position);
                }
            }

            textViewDifference.setText(" RD$ " + ADGString.DecimalFormat(difference));
        }
    }

    public void nextWindow()
    {
        // Taken from the adapter, so displayData must have run. onResume ensures this through
        // applyNewAmount.
        ArrayList<ReceivableInvoicesController> SelectedInvoice = pendingInvoicesAdapter.getSelectedInvoices();

        if (SelectedInvoice.size() > 0)
        {
            if (checkCompanies(SelectedInvoice))
            {
                // A positive difference means part of the typed amount was not placed on any
                // selected invoice. A zero or negative difference lets the save continue.
                if (difference > 0)
                    CreateDialog.MessageAlert(PendingInvoicesList.this,"Diferencia en monto","Monto a pagar mayor que el balance total de las facturas seleccionadas.");
                else if (checkDiscounts(SelectedInvoice))
                    ReceivablesRepository.markPendingInvoicesAsSelected(SelectedInvoice);
            }
            else
                CreateDialog.MessageAlert(PendingInvoicesList.this,"Facturas de otras compañías","Seleccione sólo facturas que pertenezcan a la misma compañía.");
        }
        else
            FancyToast.makeText(this, "No ha seleccionado ninguna factura para aplicar.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
    }

    /**
     * Returns true only when every selected invoice shares one company id. An empty list gives
     * false, and null ids count as one value.
     */
    public boolean checkCompanies(ArrayList<ReceivableInvoicesController> SelectedInvoice)
    {
        ArrayList<String> companies = new ArrayList<>();

        for (ReceivableInvoicesController invoice : SelectedInvoice)
            companies.add(invoice.getCompanyID());

        Set<String> companiesCheck = new HashSet<>(companies);

        return (companiesCheck.size() == 1);
    }

    private boolean checkDiscounts(ArrayList<ReceivableInvoicesController> invoicesList)
    {
        // With partial-payment discounts off, a discounted invoice must be fully settled. For
        // example, a balance of 1000 with a discount of 50 and a payment of 900 leaves 50 and is
        // rejected, while a payment of 950 passes.
        if (settingsController.getApply_discount_on_partial_payment() == 0)
        {
            for (ReceivableInvoicesController element : invoicesList)
            {
                if (element.getDiscountAmount() > 0 && (element.getInvoiceBalance() - (element.getPaymentAmount() + element.getDiscountAmount())) > 0)
                {
                    CreateDialog.MessageAlert(this, "Descuento en abono", "No está permitido realizar descuentos a abonos [Factura: " + element.getInvoiceCode() + "].");
                    // Stops at the first offending invoice, so only that invoice is named in the
                    // alert.
                    return false;
                }
            }
        }

        return true;
    }

    private void printStatementOfAccount()
    {
        // A setting of 0 allows printing, and any other value blocks it.
        if (settingsController.getNot_print_account_statement() == 0)
        {
            if (ListReceivablesInvoice != null && !ListReceivablesInvoice.isEmpty())
                StatementOfAccountPrint.printStatementOfAccount(ListReceivablesInvoice, customer, true);
            else
                CreateDialog.MessageAlert(this, getString(R.string.app_name_large), "No hay facturas disponibles para imprimir.");
        }
        else
            CreateDialog.MessageAlert(this,"Imprimir estado de cuenta","No está permitido imprimir estados de cuenta");
    }
}
