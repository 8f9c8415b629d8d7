/*
 * Shows a form for a cash customer's details, prefilled from CustomerCashQuotationModel.getTemp,
 * and passes the edited record to that model's deleteAllTemp and insertTemp. edit inflates the
 * layout, binds the views and creates the model before it calls SetData, because SetData reads
 * both the views and the model. On accept, the required fields are checked and every value is
 * trimmed and upper-cased. The caller's Runnable then runs before the dialog closes.
 */
package com.pelranix.sdmv2.updates.order_cash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.pelranix.sdmv2.R;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.Objects;

public class CustomerCashQuotationDialog {

    RadioGroup rncOrIdRadioGroup;
    RadioButton rncRadioButton;
    RadioButton idCardRadioButton;
    EditText customerNameText;
    EditText customerRncText;
    EditText customerOwnerText;
    EditText customerOwnerIdText;
    EditText customerPhoneText;
    EditText customerCityText;
    EditText customerAddressText;
    Spinner ncfTypeSpinner;
    CustomerCashQuotationModel customerCashModel;
    Activity activity;
    Runnable runnable;

    public CustomerCashQuotationDialog(Activity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    public void edit() {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View edit_order_dialog_view = layoutInflater
                .inflate(R.layout.dialog_customer_cash, activity.findViewById(R.id.parent_layout));

        customerNameText = edit_order_dialog_view.findViewById(R.id.customerNameText);
        customerRncText = edit_order_dialog_view.findViewById(R.id.customerRncText);
        customerOwnerText = edit_order_dialog_view.findViewById(R.id.customerOwnerText);
        customerOwnerIdText = edit_order_dialog_view.findViewById(R.id.customerOwnerIdText);
        customerPhoneText = edit_order_dialog_view.findViewById(R.id.customerPhoneText);
        customerCityText = edit_order_dialog_view.findViewById(R.id.customerCityText);
        customerAddressText = edit_order_dialog_view.findViewById(R.id.customerAddressText);
        ncfTypeSpinner = edit_order_dialog_view.findViewById(R.id.ncfTypeSpinner);

        rncOrIdRadioGroup = edit_order_dialog_view.findViewById(R.id.rncOrIdRadioGroup);
        rncRadioButton = edit_order_dialog_view.findViewById(R.id.rncRadioButton);
        idCardRadioButton = edit_order_dialog_view.findViewById(R.id.idCardRadioButton);

        rncOrIdRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
        });

        // RNC is the default choice. SetData may switch to the ID card button when a stored RNC
        // has 11 characters.
        rncRadioButton.setChecked(true);

        customerCashModel = new CustomerCashQuotationModel(activity);

        SetData();

        AlertDialog.Builder alert = new AlertDialog.Builder(activity)
                .setView(edit_order_dialog_view)
                .setPositiveButton(activity.getString(R.string.dialog_accept), (dialogInterface, i) -> {
                })
                .setNegativeButton(activity.getString(R.string.ui_cancel), (dialogInterface, i) -> {
                });

        AlertDialog customerCashDialog = alert.create();
        customerCashDialog.show();

        // The button listeners are replaced after show(), since getButton returns null before
        // then. Unlike the builder's handlers, these do not dismiss the dialog automatically, so
        // it stays open when validation or saving fails.
        customerCashDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> customerCashDialog.dismiss());
        customerCashDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {

            // Name, owner, phone, city and address are required, while RNC and owner id may be
            // left blank. Input made only of whitespace counts as empty because of trim().
            if (!customerNameText.getText().toString().trim().isEmpty()
                    && !customerOwnerText.getText().toString().trim().isEmpty()
                    && !Objects.requireNonNull(customerPhoneText.getText()).toString().trim().isEmpty()
                    && !customerCityText.getText().toString().trim().isEmpty()
                    && !customerAddressText.getText().toString().trim().isEmpty()) {
                CustomerCash customerCash = new CustomerCash();
                // The form carries no order id, so 0 is stored.
                customerCash.setOrder_id(0);
                customerCash.setCustomer_name(customerNameText.getText().toString().trim().toUpperCase());
                customerCash.setCustomer_rnc(customerRncText.getText().toString().trim().toUpperCase());
                customerCash.setCustomer_owner(customerOwnerText.getText().toString().trim().toUpperCase());
                customerCash.setOwner_id(customerOwnerIdText.getText().toString().trim().toUpperCase());
                customerCash.setCustomer_phone(customerPhoneText.getText().toString().trim().toUpperCase());
                customerCash.setCustomer_city(customerCityText.getText().toString().trim().toUpperCase());
                customerCash.setCustomer_address(customerAddressText.getText().toString().trim().toUpperCase());
                // The spinner shows array_ncf_type_options, but the stored value comes from
                // array_ncf_type_values at the same position, so the two arrays must stay
                // parallel.
                customerCash.setNcf_type(
                        activity.getResources().getStringArray(R.array.array_ncf_type_values)
                                [ncfTypeSpinner.getSelectedItemPosition()]
                );
                customerCashModel.deleteAllTemp();
                // The Runnable runs and the dialog closes only when insertTemp returns true. On
                // false, the form stays open with the user's input.
                if (customerCashModel.insertTemp(customerCash)) {
                    if (runnable != null) {
                        runnable.run();
                    }
                    customerCashDialog.dismiss();
                }
            } else {
                FancyToast.makeText(activity, "Rellene los campos obligatorios (*)", FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
            }
        });

    }

    /**
     * Sets up the spinner and, when the model returns a temp record, copies its fields into the
     * form. With no record, only the spinner default is set.
     */
    private void SetData() {
        ArrayAdapter<String> ncf_type_adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_dropdown_item,
                activity.getResources().getStringArray(R.array.array_ncf_type_options));
        ncfTypeSpinner.setAdapter(ncf_type_adapter);

        CustomerCash customerCash = customerCashModel.getTemp();

        if (customerCash != null) {
            customerNameText.setText(customerCash.getCustomer_name());
            // The RNC length picks the radio button: 9 characters selects RNC, 11 selects ID card,
            // and any other length keeps the RNC default set in edit.
            if (customerCash.getCustomer_rnc().length() == 9) {
                rncRadioButton.setChecked(true);
            } else if (customerCash.getCustomer_rnc().length() == 11) {
                idCardRadioButton.setChecked(true);
            }
            customerRncText.setText(customerCash.getCustomer_rnc());
            customerOwnerText.setText(customerCash.getCustomer_owner());
            customerOwnerIdText.setText(customerCash.getOwner_id());
            customerPhoneText.setText(customerCash.getCustomer_phone());
            customerCityText.setText(customerCash.getCustomer_city());
            customerAddressText.setText(customerCash.getCustomer_address());
            ncfTypeSpinner.setSelection(getNcfTypeIndex(customerCash.getNcf_type()));
        } else {
            // Seleccionando el tipo de comprobante predeterminado.
            ncfTypeSpinner.setSelection(1);
        }
    }

    /**
     * Finds the spinner position of a stored NCF value by scanning array_ncf_type_values, which
     * lines up with the options array by index. String.matches treats ncfType as a regular
     * expression over the whole item, so plain text must equal the item exactly. For values [A, B,
     * C] and "C" it returns 2. With no match it falls back to 1, the same default SetData uses
     * when there is no record.
     */
    private int getNcfTypeIndex(String ncfType) {
        int index = 0;
        for (String item : activity.getResources().getStringArray(R.array.array_ncf_type_values)) {
            if (item.matches(ncfType)) {
                return index;
            }
            index++;
        }
        return 1;
    }

}
