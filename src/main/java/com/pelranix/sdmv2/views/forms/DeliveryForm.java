/*
 * Android screen for starting a delivery: it shows one customer's details and lets the user pick
 * an invoice date. onCreate reads an optional "customer_code" extra, then linkObjectView binds the
 * views and calls fillObject, which looks the customer up through CustomersModel and fills the
 * text views. setDateTime runs last and builds the date picker that the read-only date field
 * opens. The customer button, the back callback and most menu items leave this screen by handing a
 * target activity to ADGCloseAndStartActivity.
 */
package com.pelranix.sdmv2.views.forms;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGCalculator;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.OrdersList;
import com.pelranix.sdmv2.views.views.CustomersReadByBarCode;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DeliveryForm extends SDMActivity {
    public EditText editTextInvoiceDate;
    public TextView TextViewCustomerName, TextViewCustomerOwnerOrContact, TextViewCustomerAddress, TextViewCustomerBalance, TextViewCustomerPhone;
    String CustomerCode;
    private DatePickerDialog fromDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    /**
     * Created enabled (true), so the system back action runs this handler and goes to
     * DashboardActivity instead of the default back behaviour.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            new ADGCloseAndStartActivity(DeliveryForm.this, false, DashboardActivity.class, R.string.app_name_large);
        }
    };

    @Override
    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        setContentView(R.layout.form_delivery);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        // Publishes this activity through a static weak reference, so the shared field does not
        // keep the screen alive after it is destroyed.
        Repository._Activity = new WeakReference<>(this);
        // Pattern gives a two-digit day, a two-digit month and a four-digit year separated by
        // slashes. Locale.US keeps the digits Western regardless of the device language.
        setDateFormatter(new SimpleDateFormat("dd/MM/yyyy", Locale.US));

        // Obteniendo el codigo de cliente que mandaron por parametro
        Bundle bundle = getIntent().getExtras();
        // Falls back to an empty string when there are no extras or the key is absent, which
        // fillObject treats as "no customer".
        CustomerCode = bundle != null && bundle.containsKey("customer_code") ? bundle.getString("customer_code", "") : "";

        linkObjectView();
        setDateTime();
    }

    private void linkObjectView() {
        editTextInvoiceDate = findViewById(R.id.editTextInvoiceDate);
        TextViewCustomerName = findViewById(R.id.TextViewCustomerName);
        TextViewCustomerOwnerOrContact = findViewById(R.id.TextViewCustomerOwnerOrContact);
        TextViewCustomerAddress = findViewById(R.id.TextViewCustomerAddress);
        TextViewCustomerBalance = findViewById(R.id.TextViewCustomerBalance);
        TextViewCustomerPhone = findViewById(R.id.TextViewCustomerPhone);

        ImageButton ImageButtonCustomer = findViewById(R.id.ImageButtonCustomer);
        ImageButtonCustomer.setOnClickListener(clickEvent);

        // A null key listener stops typed input, so the date can only be set through the picker
        // dialog.
        editTextInvoiceDate.setKeyListener(null);
        editTextInvoiceDate.setOnClickListener(clickEvent);
        // A first tap on an unfocused field may only give it focus, so focus gain forwards to
        // performClick to open the picker in that case too.
        editTextInvoiceDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) editTextInvoiceDate.performClick();
        });
        // Llenando los datos del cliente según el codigo mandado por parametro
        fillObject();
    }

    private void fillObject() {
        // With an empty code, or a lookup that returns null, the customer views keep whatever the
        // layout defined.
        if (!ADGString.emptyOrNull(CustomerCode)) {
            CustomersController customer = new CustomersModel(this, deviceSetting).getCustomerByCodeNew(CustomerCode, true, null);
            if (customer != null) {
                TextViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
                TextViewCustomerOwnerOrContact.setText(customer.getCustomerOwnerOrContact());
                TextViewCustomerAddress.setText(customer.getCustomerAddress());
                // The balance line is the localized label, then the literal "RD$", then the value
                // formatted by ADGString.DecimalFormat.
                TextViewCustomerBalance.setText(getString(R.string.customer_balance) + " RD$ " + ADGString.DecimalFormat(customer.getCustomerBalance()));
                TextViewCustomerPhone.setText(customer.getCustomerPhone());
            }
        }
    }

    /**
     * Shared by the customer button and the date field, so the switch tells them apart by view id.
     */
    View.OnClickListener clickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ImageButtonCustomer:
                    DeliveryForm.this.getCustomerForDelivery();
                    break;

                case R.id.editTextInvoiceDate:
                    // fromDatePickerDialog is assigned in setDateTime, which onCreate calls after
                    // linkObjectView has attached this listener.
                    fromDatePickerDialog.show();
                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delivery, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_return:
                closeWindow();
                return true;
            case R.id.item_calculator:
                new ADGCalculator(this);
                return true;
            case R.id.item_order_process:
                OrdersRepository.goToOrderInProcess();
                return true;
            case R.id.item_order_list:
                new ADGCloseAndStartActivity(this, false, OrdersList.class, R.string.app_name_large);
                return true;
            case R.id.item_list_read_barcode:
                new ADGCloseAndStartActivity(this, false, CustomersReadByBarCode.class, R.string.app_name_large);
                return true;
            default:
                // Items not handled here go to the superclass, which may handle them or return
                // false.
                return super.onOptionsItemSelected(item);
        }
    }

    private void closeWindow() {
        new ADGCloseAndStartActivity(this, false, DashboardActivity.class, R.string.app_name_large);
    }

    public SimpleDateFormat getDateFormatter() {
        return dateFormatter;
    }

    public void setDateFormatter(SimpleDateFormat dateFormatter) {
        this.dateFormatter = dateFormatter;
    }

    private void setDateTime() {
        final Calendar newCalendar = Calendar.getInstance();
        // The dialog opens on today's date. Calendar months are zero-based, and the listener's
        // month is passed straight back into Calendar.set, so no offset is applied in either
        // direction.
        fromDatePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
            Calendar newDate = Calendar.getInstance();
            // Only year, month and day are replaced, and the time of day left from getInstance is
            // dropped by the date-only formatter.
            newDate.set(year, monthOfYear, dayOfMonth);
            editTextInvoiceDate.setText(getDateFormatter().format(newDate.getTime()));
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    protected void getCustomerForDelivery() {
        // Extras travel as two parallel arrays, keys first and values second, paired by index.
        // Here "show_context_menu" pairs with the string "false", not a boolean.
        ArrayList<String[]> putExtras = new ArrayList<>();
        String[] keysCustomer = {"show_context_menu"};
        String[] valuesCustomer = {"false"};
        putExtras.add(keysCustomer);
        putExtras.add(valuesCustomer);

        new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large, putExtras);
    }
}
