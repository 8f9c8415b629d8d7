/*
 * Shows a dialog for entering the customer data of a cash order and saves it as a temporary record
 * through CustomerCashModel. edit inflates the form, checks the RNC radio button, creates the
 * model and calls SetData. SetData fills the NCF spinner and, if a temporary record exists, loads
 * it into the form. On accept the required fields are checked; when they are all filled, existing
 * temp records are deleted, the new record is inserted, and the runnable passed in runs before the
 * dialog closes. The spinner shows one string array, while the stored NCF type comes from a second
 * array at the same position, so both arrays must line up by index.
 */
package com.pelranix.sdmv2.updates.order_cash;

import android.app.Activity;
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

public class CustomerCashDialog {

    CustomerCashModel customerCashModel;

    Activity activity;
    /**
     * Runs after a successful save; it may be null, in which case saving just closes the dialog.
     */
    Runnable runnable;

    EditText customerNameText;
    EditText customerRncText;
    EditText customerOwnerText;
    EditText customerOwnerIdText;
    EditText customerPhoneText;
    EditText customerCityText;
    EditText customerAddressText;
    Spinner ncfTypeSpinner;

    RadioGroup rncOrIdRadioGroup;
    RadioButton rncRadioButton;
    RadioButton idCardRadioButton;

    public CustomerCashDialog(Activity activity, Runnable runnable) {

        this.activity = activity;

        this.runnable = runnable;
    }

    public void edit(){

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_customer_cash, activity.findViewById(R.id.parent_layout)); //getting view from what you want to inflate

        customerNameText = view.findViewById(R.id.customerNameText);
        customerRncText = view.findViewById(R.id.customerRncText);
        customerOwnerText = view.findViewById(R.id.customerOwnerText);
        customerOwnerIdText = view.findViewById(R.id.customerOwnerIdText);
        customerPhoneText = view.findViewById(R.id.customerPhoneText);
        customerCityText = view.findViewById(R.id.customerCityText);
        customerAddressText = view.findViewById(R.id.customerAddressText);

        ncfTypeSpinner =  view.findViewById(R.id.ncfTypeSpinner);

        rncOrIdRadioGroup = view.findViewById(R.id.rncOrIdRadioGroup);
        rncRadioButton = view.findViewById(R.id.rncRadioButton);
        idCardRadioButton = view.findViewById(R.id.idCardRadioButton);

        rncOrIdRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {

        });

        // Checked before SetData so that RNC is the selected option when no record exists or the
        // stored RNC is neither 9 nor 11 characters long.
        rncRadioButton.setChecked(true);

        // Created before SetData, which reads the stored record through it.
        customerCashModel = new CustomerCashModel(activity);

        SetData();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity).setView(view).setPositiveButton(activity.getString(R.string.dialog_accept), (dialogInterface, i) -> {

        }).setNegativeButton(activity.getString(R.string.ui_cancel), (dialogInterface, i) -> {

        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();

        // Listeners are set through getButton after show(), since the buttons do not exist before
        // then; setting the click handler this way keeps the dialog open unless dismiss is called.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(view1 -> dialog.dismiss());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view12 -> {

            // Name, owner, phone, city and address are required; RNC, owner id and NCF type are
            // not checked.
            if (!customerNameText.getText().toString().trim().isEmpty()
                  && !customerOwnerText.getText().toString().trim().isEmpty()
                  && !Objects.requireNonNull(customerPhoneText.getText()).toString().trim().isEmpty()
                  && !customerCityText.getText().toString().trim().isEmpty()
                  && !customerAddressText.getText().toString().trim().isEmpty()){

                CustomerCash customerCash = new CustomerCash();
                customerCash.setOrder_id(0);
                customerCash.setCustomer_name(customerNameText.getText().toString().trim().toUpperCase());
                customerCash.setCustomer_rnc(customerRncText.getText().toString().trim().toUpperCase());
                customerCash.setCustomer_owner(customerOwnerText.getText().toString().trim().toUpperCase());
                customerCash.setOwner_id(customerOwnerIdText.getText().toString().trim().toUpperCase());
                customerCash.setCustomer_phone(customerPhoneText.getText().toString().trim().toUpperCase());
                customerCash.setCustomer_city(customerCityText.getText().toString().trim().toUpperCase());
                customerCash.setCustomer_address(customerAddressText.getText().toString().trim().toUpperCase());
                // Stores the value rather than the label: the spinner position picks from
                // array_ncf_type_values, while the spinner itself shows array_ncf_type_options.
                customerCash.setNcf_type(activity.getResources().getStringArray(R.array.array_ncf_type_values)[ncfTypeSpinner.getSelectedItemPosition()]);

                // Old temp records are deleted before the insert. The runnable runs and the dialog
                // closes only when insertTemp returns true; otherwise the dialog stays open with
                // the entered data.
                customerCashModel.deleteAllTemp();
                if (customerCashModel.insertTemp(customerCash)){
                    if (runnable != null)
                        runnable.run();
                    dialog.dismiss();
                }

            } else {

                // Shown when any required field is empty or only whitespace; the dialog stays
                // open.
                FancyToast.makeText(
                   activity,
                   "Rellene los campos obligatorios (*)",
                   FancyToast.LENGTH_SHORT,
                   FancyToast.ERROR, false).show();
            }

        });

    }

    /**
     * Fills the spinner with the option labels, then loads the stored temp record into the form if
     * one exists; without one, the spinner starts at position 1.
     */
    private void SetData() {

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, activity.getResources().getStringArray(R.array.array_ncf_type_options));
        ncfTypeSpinner.setAdapter(arrayAdapter);

        CustomerCash customerCash = customerCashModel.getTemp();

        if (customerCash != null) {

            customerNameText.setText(customerCash.getCustomer_name());

            // An RNC of 9 characters selects the RNC button and one of 11 selects the ID card
            // button; any other length leaves the default set in edit.
            if (customerCash.getCustomer_rnc().length() == 9)
                rncRadioButton.setChecked(true);
            else if (customerCash.getCustomer_rnc().length() == 11)
                idCardRadioButton.setChecked(true);

            customerRncText.setText(customerCash.getCustomer_rnc());
            customerOwnerText.setText(customerCash.getCustomer_owner());
            customerOwnerIdText.setText(customerCash.getOwner_id());
            customerPhoneText.setText(customerCash.getCustomer_phone());
            customerCityText.setText(customerCash.getCustomer_city());
            customerAddressText.setText(customerCash.getCustomer_address());

            ncfTypeSpinner.setSelection(getNcfTypeIndex(customerCash.getNcf_type()));
        }
        else {
            ncfTypeSpinner.setSelection(1);
        }

    }

    /**
     * Walks array_ncf_type_values and returns the first position whose entry matches NcfType as a
     * regular expression, so a match at the third entry returns 2. With no match it falls back to
     * 1, the same position SetData uses when no record exists.
     */
    private int getNcfTypeIndex(String NcfType) {
        int position = 0;

        for (String item : activity.getResources().getStringArray(R.array.array_ncf_type_values)) {

            if (item.matches(NcfType))
                return position;
            position++;
        }

        return 1;
    }
}
