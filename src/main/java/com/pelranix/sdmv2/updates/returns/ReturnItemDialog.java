/*
 * Shows a dialog for changing one return line's quantity and price. The constructor only stores
 * the activity, settings, item and callback. edit() inflates the form, prefills it from the item,
 * and on accept checks and parses both fields before writing them through a new ReturnModel. It
 * then runs the callback and dismisses.
 */
package com.pelranix.sdmv2.updates.returns;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;

public class ReturnItemDialog
{
    Activity activity;
    SettingsController settings;
    ReturnItem returnItem;

    /**
     * Invoked after a successful accept, even when the item is null. It may itself be null.
     */
    Runnable runnable;

    public ReturnItemDialog(Activity activity, SettingsController settings, ReturnItem returnItem, Runnable runnable)
    {
        this.activity = activity;
        this.settings = settings;
        this.returnItem = returnItem;
        this.runnable = runnable;
    }
    /**
     * Shows quantity and price for the item. On accept, a blank or invalid field raises an alert and nothing
     * is saved; otherwise both values are written by product reference and the runnable is called.
     */
    public void edit()
    {
        String titulo;
        // Uses the product name as the title when there is one. Otherwise, or when the item is
        // null, it uses the generic edit title.
        if(returnItem != null && !returnItem.getProduct_name().isEmpty())
            titulo = returnItem.getProduct_name();
        else
            titulo = activity.getString(R.string.edit_return_item);
        LayoutInflater adbInflater = activity.getLayoutInflater();

        View view = adbInflater.inflate(R.layout.edit_return_item_layout, (ViewGroup) activity.findViewById(R.id.parent_layout));

        final EditText editTextQuantity =  view.findViewById(R.id.editTextQuantity);
        final EditText editTextPrice =  view.findViewById(R.id.editTextPrice);

        // The price row is hidden, but the field is still prefilled below, so it passes the checks
        // and the stored price is written back unchanged.
        if(settings.getNot_show_amounts_in_returns() == 1){
            view.findViewById(R.id.price_layout).setVisibility(View.INVISIBLE);
        }

        if(returnItem != null){
            // String.valueOf of a double gives text such as "3.0", which Double.parseDouble reads
            // back as 3.0.
            editTextQuantity.setText(String.valueOf(returnItem.getItem_quantity()));
            editTextPrice.setText(String.valueOf(returnItem.getItem_price()));
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(activity)
             .setTitle(titulo)

                .setView(view)
                .setNegativeButton(activity.getString(R.string.ui_cancel), (dialog, which) -> {
            dialog.dismiss();
        }).setPositiveButton(activity.getString(R.string.dialog_accept), (dialog, which) -> {
            // Matching the empty pattern against trimmed text is true only for blank or
            // whitespace-only input.
            if (editTextQuantity.getText().toString().trim().matches("")) {
                CreateDialog.MessageAlert(activity, "Cantidad inválida", "Digite una cantidad válida");
            } else if (editTextPrice.getText().toString().trim().matches("")) {
                CreateDialog.MessageAlert(activity, "Precio inválido", "Digite un precio válido");
            } else {
                double quantity;
                double price;
                // Each field is parsed on its own so the alert names the field that failed. The
                // return skips saving and the callback.
                try {
                    quantity = Double.parseDouble(editTextQuantity.getText().toString().trim());
                } catch (NumberFormatException e) {
                    CreateDialog.MessageAlert(activity, "Cantidad inválida", "Digite una cantidad válida");
                    return;
                }
                try {
                    price = Double.parseDouble(editTextPrice.getText().toString().trim());
                } catch (NumberFormatException e) {
                    CreateDialog.MessageAlert(activity, "Precio inválido", "Digite un precio válido");
                    return;
                }
                // With a null item nothing is saved, but the callback below still runs.
                if (returnItem != null) {
                    ReturnModel returnModel = new ReturnModel(activity);
                    // Quantity and price are saved in two separate calls, both keyed by the item's
                    // product reference.
                    returnModel.setItemQty(returnItem.getProduct_reference(), quantity);
                    returnModel.setItemPrice(returnItem.getProduct_reference(), price);
                }
                if (runnable != null) {
                    runnable.run();
                }
                dialog.dismiss();

            }
        });
        ad.show();
    }
}
