/*
 * Prints a return document while enforcing the reprint limits from settings. With reprint control
 * off, or while the copy count is under the unauthorized limit, it prints directly. Otherwise it
 * asks the user, checks the network and requests a reprint permission from the server, then prints
 * and cancels that permission. updatePrinted increments the printed count and reopens the returns
 * list activity.
 */
package com.pelranix.sdmv2.repositories;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.repositories.print.ReturnsPrint;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.print.ReprintPermissionApi;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewHeader;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnsNewListActivity;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.internet.Connectivity;

public class ReturnRepository extends Repository {

    public static void printReturn(ReturnNewHeader returnHeader, boolean alert){

        ReturnNewModel returnModel = new ReturnNewModel(_Activity.get());
        Runnable updatePrinted = () -> {

            returnModel.setPrinted(returnHeader, returnHeader.getPrinted() + 1);
            new ADGCloseAndStartActivity(_Activity.get(), false, ReturnsNewListActivity.class, R.string.app_name_large);
        };

        // A null header does nothing at all.
        if (returnHeader != null) {

            // A value of 0 means reprint control is off, so any number of copies prints.
            if (_SettingController.getControl_reprint() == 0) {

                ReturnsPrint.printReturn(returnHeader, updatePrinted, null, alert);

            } else {

                // With a limit of 2, a return printed 0 or 1 times prints freely, while one
                // printed twice needs a permission. The printed == 0 test allows the first print
                // even when the limit is 0.
                if (returnHeader.getPrinted() == 0 || returnHeader.getPrinted() < _SettingController.getUnauthorized_print_copies()) {

                    ReturnsPrint.printReturn(returnHeader, updatePrinted, null, alert);

                } else {

                    CreateDialog.YesNo(_Activity.get(), "Devolución impresa", "Esta devolución ya ha sido impresa, desea verificar si existe un permiso?", () -> {

                        Connectivity.isNetworkAvailable(_Activity.get(), true, () -> {

                            ReprintPermissionApi.CheckPermission(_Activity.get(), "DV", returnHeader.getReturn_id_reference(), () -> {

                                // In this path updatePrinted goes to CancelPermission instead of
                                // printReturn, so the count is raised through the permission
                                // cancel call.
                                ReturnsPrint.printReturn(returnHeader, null, () -> {

                                    // Moves back to the UI thread so the network check and
                                    // permission cancel start from the main thread.
                                    _Activity.get().runOnUiThread(() -> {

                                        Connectivity.isNetworkAvailable(_Activity.get(), true, () -> {

                                            ReprintPermissionApi.CancelPermission(_Activity.get(), "DV", returnHeader.getReturn_id_reference(), updatePrinted, null);
                                        });
                                    });
                                }, alert);
                            }, () -> {

                                // Runs when the permission check finds no reprint permission for
                                // this return.
                                CreateDialog.MessageAlert(_Activity.get(), "Permiso denegado", "No se encontraron permisos de reimpresión para ésta transacción.");
                            });
                        });

                    }, R.mipmap.ic_print);
                }
            }
        }
    }
}
