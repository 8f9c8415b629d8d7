/*
 * Handles return-invoice product data through ReturnInvoiceProductModel, taking the context from
 * the inherited _Activity. Receiving parses a server JSON response and shows the server's error
 * message in a dialog, or stores the "return_invoices_products" array. markAsSelected flags the
 * chosen products and warns with a toast when none could be marked.
 */
package com.pelranix.sdmv2.repositories;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.updates.returns_new.ReturnInvoiceProduct;
import com.pelranix.sdmv2.updates.returns_new.ReturnInvoiceProductModel;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnInvoiceProductRepository extends Repository {

    public static void Receiving(String _response, int _current, boolean _saveFinal){

        try {

            JSONObject response = new JSONObject(_response);

            // Only an "error" key that is present and true counts as a failure. A false or absent
            // flag goes on to storage, where a missing array throws the JSONException handled
            // below.
            if (response.has("error") && response.getBoolean("error")){
                CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), response.getString("message"));
            } else {
                ReturnInvoiceProductModel returnInvoiceProductModel = new ReturnInvoiceProductModel(_Activity.get());
                // _current is passed through unchanged to the model's create.
                returnInvoiceProductModel.create(response.getJSONArray("return_invoices_products"), _current);
            }

        } catch (JSONException e) {

            e.printStackTrace();
            // Any parse failure, including a missing key, is shown to the user as an error dialog
            // with the exception message.
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), e.getMessage());
        }
    }

    public static void markAsSelected(ArrayList<ReturnInvoiceProduct> returnInvoiceProducts){

        ReturnInvoiceProductModel returnInvoiceProductModel = new ReturnInvoiceProductModel(_Activity.get());

        // A positive count means at least one product row was marked.
        if (returnInvoiceProductModel.markAsSelected(returnInvoiceProducts) > 0){

            String[] extrasKeys = {"customer_code"};
            // The customer code comes from the first product, which exists whenever rows were
            // marked. Keys and values pair up by index across the two arrays.
            String[] extrasValues = {returnInvoiceProducts.get(0).getCustomer_code()};
            ArrayList<String[]> extras = new ArrayList<>();
            extras.add(extrasKeys);
            extras.add(extrasValues);

        } else {
            // Reached when no row was marked, including for an empty list.
            FancyToast.makeText(_Activity.get(), "Las facturas seleccionadas no pudieron ser marcadas para devolución.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
    }
}
