/*
 * Prints a deposit of invoices under the same reprint rule. Reprint control off, or a count below
 * the allowed copies, prints at once. Beyond that, the user may check for a reprint permission
 * with the "DF" code, and the document is printed only if one exists.
 */
package com.pelranix.sdmv2.repositories;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.repositories.print.DepositOfInvoicesPrint;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoices;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesListActivity;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesModel;
import com.pelranix.sdmv2.updates.print.ReprintPermissionApi;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.internet.Connectivity;

public class DepositOfInvoicesRepository extends Repository {

    public static void printDepositOfInvoices(DepositOfInvoices depositOfInvoices, boolean ask){

        DepositOfInvoicesModel depositOfInvoicesModel = new DepositOfInvoicesModel(_Activity.get());

        // A completed print stores the print count plus one and reopens
        // DepositOfInvoicesListActivity.
        Runnable onSuccess = () -> {
            depositOfInvoicesModel.setPrinted(depositOfInvoices, depositOfInvoices.getPrinted() + 1);
            new ADGCloseAndStartActivity(_Activity.get(), false, DepositOfInvoicesListActivity.class, R.string.app_name_large);
        };

        // Passed only to the permitted reprint. After the network check it calls CancelPermission
        // for this deposit's reference and hands it onSuccess, so the counter and the return to
        // the list depend on that call.
        Runnable onCancel = () -> _Activity.get().runOnUiThread(() -> Connectivity.isNetworkAvailable(_Activity.get(), true, () ->
                ReprintPermissionApi.CancelPermission(_Activity.get(), "DF", depositOfInvoices.getDeposit_of_invoices_id_reference(), onSuccess, null)));

        if (depositOfInvoices != null) {
            if(_SettingController.getControl_reprint() == 0){
                DepositOfInvoicesPrint.printDepositOfInvoices(depositOfInvoices, onSuccess, null, ask);
            } else {
                // With a limit of 1, count 0 prints and count 1 opens the dialog. With a limit of
                // 0, the == 0 test still allows the first print.
                if(depositOfInvoices.getPrinted() == 0 || depositOfInvoices.getPrinted() < _SettingController.getUnauthorized_print_copies()) {
                    DepositOfInvoicesPrint.printDepositOfInvoices(depositOfInvoices, onSuccess, null, ask);
                } else {
                    CreateDialog.YesNo(_Activity.get(), "Depósito impreso", "Este depósito de facturas " +
                                    "ya ha sido impreso, desea verificar si existe un permiso?",
                            () -> Connectivity.isNetworkAvailable(_Activity.get(), true, () ->                          // YES
                                    ReprintPermissionApi.CheckPermission(_Activity.get(), "DF", depositOfInvoices.getDeposit_of_invoices_id_reference(),
                                    () -> DepositOfInvoicesPrint.printDepositOfInvoices(depositOfInvoices, null, onCancel, ask),
                                            () -> CreateDialog.MessageAlert(_Activity.get(), "Permiso denegado",
                                                    "No se encontraron permisos de reimpresión para ésta transacción."))),
                            R.mipmap.ic_print);

                }
            }
        }
    }
}
