/*
 * Prints an advance receipt while enforcing a reprint limit. When reprint control is off, or the
 * receipt is still under its allowed copies, it prints directly. Otherwise it asks the user
 * whether to look up a reprint permission over the network, and prints only if one is found. The
 * onSuccess and onCancel callbacks connect the printer helper, the model's print counter and the
 * permission API.
 */
package com.pelranix.sdmv2.repositories;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.repositories.print.AdvanceReceiptPrint;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceipt;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptListActivity;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptModel;
import com.pelranix.sdmv2.updates.print.ReprintPermissionApi;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.internet.Connectivity;

public class AdvanceReceiptRepository extends Repository {

    public static void printAdvanceReceipt(AdvanceReceipt advanceReceipt, boolean ask){

        AdvanceReceiptModel advanceReceiptModel = new AdvanceReceiptModel(_Activity.get());

        // A completed print adds one to the stored print count and returns to
        // AdvanceReceiptListActivity.
        Runnable onSuccess = () -> {
            advanceReceiptModel.setPrinted(advanceReceipt, advanceReceipt.getPrinted() + 1);
            new ADGCloseAndStartActivity(_Activity.get(), false, AdvanceReceiptListActivity.class, R.string.app_name_large);
        };

        // Used only on the permitted-reprint path. It gives Connectivity.isNetworkAvailable a step
        // that calls CancelPermission for this receipt's reference under the "RA" code, passing
        // onSuccess. The count increment and the return to the list therefore follow that call,
        // not the print itself.
        Runnable onCancel = () -> _Activity.get().runOnUiThread(() -> Connectivity.isNetworkAvailable(_Activity.get(), true, () ->
                ReprintPermissionApi.CancelPermission(_Activity.get(), "RA", advanceReceipt.getAdvance_receipt_id_reference(), onSuccess, null)));

        if (advanceReceipt != null) {
            if(_SettingController.getControl_reprint() == 0){
                AdvanceReceiptPrint.printAdvanceReceipt(advanceReceipt, onSuccess, null, ask);
            } else {
                // With a limit of 2, counts 0 and 1 print directly and a count of 2 opens the
                // dialog. The == 0 test lets a never-printed receipt print once even when the
                // limit is 0.
                if(advanceReceipt.getPrinted() == 0 || advanceReceipt.getPrinted() < _SettingController.getUnauthorized_print_copies()) {
                    AdvanceReceiptPrint.printAdvanceReceipt(advanceReceipt, onSuccess, null, ask);
                } else {
                    CreateDialog.YesNo(_Activity.get(), "Recibo impreso", "Este recibo de adelanto " +
                                    "ya ha sido impreso, desea verificar si existe un permiso?",
                            () -> Connectivity.isNetworkAvailable(_Activity.get(), true, () ->                       // YES
                                    ReprintPermissionApi.CheckPermission(_Activity.get(), "RA", advanceReceipt.getAdvance_receipt_id_reference(),
                            () -> AdvanceReceiptPrint.printAdvanceReceipt(advanceReceipt, null, onCancel, ask),
                                            () -> CreateDialog.MessageAlert(_Activity.get(), "Permiso denegado",
                                                    "No se encontraron permisos de reimpresión para ésta transacción."))),
                            R.mipmap.ic_print);

                }
            }
        }
    }
}
