/*
 * Shows a dialog where the user sets how much of one invoice line to return, checks the value, and
 * on acceptance saves the line as a temporary return detail and marks the invoice product as
 * selected. The constructor only stores the activity, the item and two callbacks, and all the work
 * happens in edit(). That method inflates the layout, fills it from the item, shows the dialog and
 * then takes over both buttons. The ReturnNewItem passed in is changed in place with the chosen
 * quantity, and the success callback runs only after the temporary insert succeeds.
 */
package com.pelranix.sdmv2.updates.returns_new;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelranix.sdmv2.R;
import com.shashank.sony.fancytoastlib.FancyToast;

public class ReturnNewItemDialog {

    Activity activity;
    /**
     * runnable runs after a successful save and runnableCancel when Cancel is pressed; either may
     * be null, and each is checked before it runs.
     */
    Runnable runnable, runnableCancel;
    ReturnNewItem returnNewItem;
    EditText editTextQuantity;
    TextView product_name, product_reference, max_quantity;

    public ReturnNewItemDialog(Activity activity, ReturnNewItem returnNewItem, Runnable runnable, Runnable runnableCancel) {
        this.activity = activity;
        this.returnNewItem = returnNewItem;
        this.runnable = runnable;
        this.runnableCancel = runnableCancel;
    }

    public void edit() {
        View viewDialog = activity.getLayoutInflater().inflate(R.layout.edit_return_new_item_layout,
                (ViewGroup) activity.findViewById(R.id.parent_layout));
        editTextQuantity = viewDialog.findViewById(R.id.editTextQuantity);
        product_name = viewDialog.findViewById(R.id.product_name);
        product_reference = viewDialog.findViewById(R.id.product_reference);
        max_quantity = viewDialog.findViewById(R.id.max_quantity);


        if (returnNewItem != null) {
            String max_qty = "(Max. " + returnNewItem.getItem_quantity() + ")";
            product_name.setText(returnNewItem.getProduct_name());
            product_reference.setText(returnNewItem.getProduct_reference());
            max_quantity.setText(max_qty);
            // A positive quantity chosen earlier is shown for editing; otherwise the field
            // defaults to the full invoiced quantity, so a new line with return quantity 0
            // suggests returning everything.
            if (returnNewItem.getReturn_quantity() > 0) {
                editTextQuantity.setText(String.valueOf(returnNewItem.getReturn_quantity()));
            } else {
                editTextQuantity.setText(String.valueOf(returnNewItem.getItem_quantity()));
            }
        }

        // Button listeners are replaced after show() so the dialog stays open on invalid input
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(viewDialog)
                .setPositiveButton(activity.getString(R.string.dialog_accept), (dialog, which) -> {
                })
                .setNegativeButton(activity.getString(R.string.ui_cancel), (dialog, which) -> {
                });
        AlertDialog alertDialog = builder.create();
        // The dialog must be shown before getButton is called, because AlertDialog only creates
        // its buttons once it is shown.
        alertDialog.show();

        Button btnCancel, btnAccept;
        btnCancel = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // This replaces the builder's listener, so the cancel callback runs before the dialog is
        // dismissed.
        btnCancel.setOnClickListener(view -> {
            if (runnableCancel != null) {
                runnableCancel.run();
            }
            alertDialog.dismiss();
        });

        btnAccept = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnAccept.setOnClickListener(view -> {
            // Trimmed text matching the empty pattern means the field is blank or holds only
            // spaces.
            if (editTextQuantity.getText().toString().trim().matches("")) {
                FancyToast.makeText(activity, "Digite una cantidad válida", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
            } else {
                double quantity;
                try {
                    // The text is parsed as a double, so fractional amounts such as "1.5" are
                    // accepted and text that is not a number shows the error toast and leaves the
                    // dialog open.
                    quantity = Double.parseDouble(editTextQuantity.getText().toString().trim());
                } catch (NumberFormatException e) {
                    FancyToast.makeText(activity, "Digite una cantidad válida", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                    return;
                }
                // The accepted range is above 0 and up to the invoiced quantity. With a maximum of
                // 10, the values 0 and 10.5 are rejected and 10 passes. NaN also fails, because
                // every comparison with NaN is false.
                if (!(quantity > 0 && quantity <= returnNewItem.getItem_quantity())) {
                    FancyToast.makeText(activity, "Digite una cantidad válida", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                } else {
                    // The quantity is set on the item before the insert, so insertDetailTemp
                    // stores the new value.
                    returnNewItem.setReturn_quantity(quantity);
                    ReturnNewModel returnNewModel = new ReturnNewModel(activity);
                    // The invoice product is marked as selected and the success callback runs only
                    // when the temporary insert reports success.
                    if (returnNewModel.insertDetailTemp(returnNewItem)) {
                        ReturnInvoiceProductModel returnInvoiceProductModel = new ReturnInvoiceProductModel(activity);
                        returnInvoiceProductModel.markAsSelected(returnNewItem);
                        if (runnable != null) {
                            runnable.run();
                        }
                    } else {
                        FancyToast.makeText(activity, "No se pudo agregar el producto a la devolución", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                    }
                    // The dialog closes after any insert attempt, whether it succeeded or failed,
                    // but stays open after a validation error.
                    alertDialog.dismiss();
                }
            }
        });
    }
}
