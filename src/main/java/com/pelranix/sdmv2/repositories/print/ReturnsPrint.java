/*
 * Prints a return receipt on the printer model selected for the current user, after an optional
 * yes/no prompt. printReturn hands off to printOrEnabledPrinter, which loads the return's items
 * and customer and then picks one route: Zebra through static fields on ZebraReturns, Datecs
 * 250/350 through PrinterRepository with optional extra copies, or one of three printer-specific
 * Runnables started on a new thread. On the Datecs route, tagged markup text is built from a
 * header, one block per item, a signature line and a footer, and is printed between an optional
 * logo image and an optional banner image. Only the final copy receives the cancelPermission and
 * markAsPrinted callbacks, so each runs at most once per call.
 */
package com.pelranix.sdmv2.repositories.print;

import android.graphics.Bitmap;
import android.os.CountDownTimer;

import androidx.appcompat.app.AlertDialog;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.PrinterRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P58C.P58C2ConnectReturn;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P80C.P80C2ConnectReturn;
import com.pelranix.sdmv2.repositories.print.printer2Connect.POS2CV10.POS2CV10Return;
import com.pelranix.sdmv2.repositories.print.zebra.ZebraReturns;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewHeader;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewItem;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.image.ImageUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds only static methods and reads the static state inherited from Repository (_Activity,
 * _User, _SettingController, _DeviceSetting, _Host), so results depend on whatever that state
 * holds when a print starts.
 */
public class ReturnsPrint extends Repository {

    /**
     * Both callbacks may be null; every route checks for null before running them. With ask false
     * the print starts at once on the calling thread.
     */
    public static void printReturn(ReturnNewHeader returnHeader, Runnable markAsPrinted, Runnable cancelPermission, boolean ask) {

        // Wrapped so that the same action can be passed to the yes/no dialog or run directly.
        Runnable runnable = () -> printOrEnabledPrinter(returnHeader, markAsPrinted, cancelPermission);

        // The runnable is given only to CreateDialog.YesNo, so choosing no prints nothing and runs
        // neither callback.
        if (ask)
            CreateDialog.YesNo(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _Activity.get().getString(R.string.alert_dialog_message_print_return), runnable);
        else
            runnable.run();
    }

    //region Print return

    private static void printOrEnabledPrinter(ReturnNewHeader returnHeader, Runnable markAsPrinted, Runnable cancelPermission) {

        // Called before _User is read so that the printer-model checks below see the value getUser
        // leaves.
        getUser();

        // Items are fetched once here and shared by every copy and every printer route.
        ArrayList<ReturnNewItem> returnItems = new ReturnNewModel(_Activity.get()).getDetails(returnHeader.getReturn_id());

        // The customer is resolved by the header's customer code; the Datecs layouts read its code
        // and name without a null check.
        CustomersController customer = new CustomersModel(_Activity.get(), _DeviceSetting).getCustomerByCodeNew(returnHeader.getCustomer_code(), true, null);

        // The checks are exclusive and tried in this order; if the user matches no model, nothing
        // prints and no callback runs.
        if (_User.isZebraMZ320()) {
            // Runs cancelPermission before markAsPrinted, the same order the Datecs route uses
            // after a successful flush.
            ZebraReturns.afterPrinting = () -> { if (cancelPermission != null) cancelPermission.run(); if (markAsPrinted != null) markAsPrinted.run(); };
            printZebra(returnHeader, returnItems, customer);
        } else if (_User.isDatecs250() || _User.isDatecs350()) {
            // Printing is deferred until PrinterRepository.init runs the given Runnable.
            PrinterRepository.init(() -> {
                // Example with 3 copies: one copy prints here with null callbacks, then
                // printDPPCopies is asked for the remaining 2.
                if (_SettingController.getPrint_copies() > 1) {
                    printDDP(returnHeader, returnItems, customer, null, null);
                    printDPPCopies(returnHeader, returnItems, customer, markAsPrinted, cancelPermission, (_SettingController.getPrint_copies() - 1));
                } else {
                    printDDP(returnHeader, returnItems, customer, markAsPrinted, cancelPermission);
                }
            });
        } else if (_User.isP80_2Connect()) {
            // Each of these three routes receives both callbacks directly, and the extra-copy
            // setting is not consulted for them.
            new Thread(new P80C2ConnectReturn(returnHeader, returnItems, customer, markAsPrinted, cancelPermission)).start();
        } else if (_User.isP58_2Connect()) {
            new Thread(new P58C2ConnectReturn(returnHeader, returnItems, customer, markAsPrinted, cancelPermission)).start();
        } else if (_User.isPOS_2C_V10()) {
            new Thread(new POS2CV10Return(returnHeader, returnItems, customer, markAsPrinted, cancelPermission)).start();
        }

    }

    /**
     * The three static fields must be assigned before ZebraReturns.printReturn is called, because
     * they are its only inputs here.
     */
    private static void printZebra(ReturnNewHeader returnHeader, ArrayList<ReturnNewItem> returnItems, CustomersController customer) {
        ZebraReturns.returnHeader = returnHeader;
        ZebraReturns.returnItems = returnItems;
        ZebraReturns.customer = customer;
        ZebraReturns.printReturn();
    }

    /**
     * Prints the remaining copies one after another by recursing. Example with copies = 2: one
     * copy prints with null callbacks, then the method recurses with 1, and that final copy gets
     * markAsPrinted and cancelPermission. When called with 1, only the final copy prints.
     */
    private static void printDPPCopies(ReturnNewHeader returnHeader, ArrayList<ReturnNewItem> returnItems, CustomersController customer, Runnable markAsPrinted, Runnable cancelPermission, int copies) {
        Runnable runnable = () -> {
            if (copies > 1) {
                printDDP(returnHeader, returnItems, customer, null, null);
                printDPPCopies(returnHeader, returnItems, customer, markAsPrinted, cancelPermission, (copies - 1));
            } else {
                printDDP(returnHeader, returnItems, customer, markAsPrinted, cancelPermission);
            }
        };

        // When the wait setting equals 1, each remaining copy is delayed by a countdown. Any other
        // value prints the copy immediately.
        if (_SettingController.getWait_to_print_copy() == 1) {
            // The dialog and the CountDownTimer are both created inside runOnUiThread, so the
            // timer's ticks and onFinish also run on the UI thread, and so does the copy it then
            // prints.
            _Activity.get().runOnUiThread(() -> {
                AlertDialog alertDialog = new AlertDialog.Builder(_Activity.get()).create();
                alertDialog.setTitle("Conteo para próxima copia:");
                // Example with a waiting time of 5: the message starts as "00:05" and is refreshed
                // once per second as the timer runs.
                alertDialog.setMessage("00:" + new DecimalFormat("00").format(_SettingController.getWaiting_time_to_print_copy()));
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();

                // Duration is the waiting time in seconds times 1000 ms, ticking every 1000 ms.
                new CountDownTimer((1000L * _SettingController.getWaiting_time_to_print_copy()), 1000) {
                    public void onTick(long millisUntilFinished) {
                        alertDialog.setMessage("00:" + new DecimalFormat("00").format(millisUntilFinished / 1000));
                    }

                    // The dialog cannot be cancelled by the user, so the copy is only printed from
                    // here, after the full countdown.
                    public void onFinish() {
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }

                        runnable.run();
                    }
                }.start();
            });
        } else {
            runnable.run();
        }
    }

    /**
     * Reads _User again at each copy, so the model check is made per copy rather than once per
     * job.
     */
    private static void printDDP(ReturnNewHeader returnHeader, ArrayList<ReturnNewItem> returnItems, CustomersController customer, Runnable markAsPrinted, Runnable cancelPermission) {
        getUser();
        if (_User.isDatecs250()) {
            printDPP250(returnHeader, returnItems, customer, markAsPrinted, cancelPermission);
        } else if (_User.isDatecs350()) {
            printDPP350(returnHeader, returnItems, customer, markAsPrinted, cancelPermission);
        }
    }

    /**
     * Narrow layout: every line is sized to 32 characters. The item count is read before the job
     * is queued.
     */
    private static void printDPP250(ReturnNewHeader returnHeader, ArrayList<ReturnNewItem> returnItems, CustomersController customer, Runnable markAsPrinted, Runnable cancelPermission) {
        int length = returnItems.size();
        PrinterRepository.doJob(() -> {
            StringBuilder sb = new StringBuilder();

            sb.append(getHeader250(returnHeader));

            // The header's invoice date is printed in the body, while the header shows the moment
            // of printing.
            sb.append("{reset}{left}ID TRANSACCION: ").append(returnHeader.getReturn_id()).append("{br}");
            sb.append("{reset}{left}{b}").append("CLIENTE: ").append(customer.getCustomerCode()).append(" - ").append(customer.getCustomerName()).append("{/b}{br}{br}");
            sb.append("{reset}{left}").append("FACTURA: ").append(returnHeader.getInvoice_code()).append("{br}");
            sb.append("{reset}{left}").append("FECHA: ").append(returnHeader.getInvoice_date()).append("{br}");
            // The reason line appears only when the reason is non-null and not empty.
            if (returnHeader.getReason() != null && !returnHeader.getReason().isEmpty())
                sb.append("{reset}{left}").append("Razon: ").append(returnHeader.getReason()).append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
            // The column title spans 32 characters: 10 for REFERENCIA, 8 + 10 spaces, then 4 for
            // CANT.
            sb.append("{reset}{left}{b}").append("REFERENCIA").append(ADGString.space(8)).append(ADGString.space(10)).append("CANT").append("{/b}{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            ProductsController productsController;

            // One ProductsModel is reused for every item lookup in this layout.
            ProductsModel productsModel = new ProductsModel(_Activity.get(), _DeviceSetting);

            for (int i = 0; i < length; i++) {
                productsController = productsModel.getProductByReferenceWithoutExistence(returnItems.get(i).getProduct_reference(), true, null, 1);

                // The reference is padded to 18 characters and the quantity right-aligned in 14,
                // making 32. Example: a 5-character reference gets 13 spaces, and a 4-character
                // quantity string gets 10 spaces before it.
                sb.append("{reset}{left}").append(productsController.getProductReference()).append(ADGString.space(18 - productsController.getProductReference().length())).append(ADGString.space(14 - ADGString.DecimalFormat(returnItems.get(i).getReturn_quantity()).length())).append(ADGString.DecimalFormat(returnItems.get(i).getReturn_quantity())).append("{br}");

                // Names longer than 32 characters are cut to their first 32 so that each name fits
                // on one small-font line.
                if (productsController.getProductName().length() > 32) {
                    sb.append("{reset}{left}{s}").append(productsController.getProductName().substring(0, 32)).append("{/s}{br}");
                } else {
                    sb.append("{reset}{left}{s}").append(productsController.getProductName()).append("{/s}{br}");
                }
            }

            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            // Two blank lines, then a rule that serves as the seller's signature line above the
            // caption.
            sb.append("{reset}{br}{br}").append(ADGString.repeat("-", 32)).append("{br}");
            sb.append("{reset}{center}{s}Firma Vendedor{/s}{w}{br}{br}");

            sb.append(getFooter());

            try {
                // The logo is fetched from the host before any text. A null bitmap skips the
                // image, and the receipt still prints.
                Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
                if (bitmap != null) {
                    int x = bitmap.getWidth();
                    int y = bitmap.getHeight();
                    int[] intArray = new int[x * y];
                    // getPixels fills intArray row by row, with a stride equal to the width, so
                    // the array holds exactly x * y pixels.
                    bitmap.getPixels(intArray, 0, x, 0, 0, x, y);
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(intArray, x, y, 1, false);
                }
                // reset precedes each print call so that formatting left by an earlier image or
                // text does not carry over.
                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());

                // The banner follows the receipt text and is likewise optional.
                Bitmap bitmap2 = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
                if (bitmap2 != null) {
                    int x2 = bitmap2.getWidth();
                    int y2 = bitmap2.getHeight();
                    int[] intArray2 = new int[x2 * y2];
                    bitmap2.getPixels(intArray2, 0, x2, 0, 0, x2, y2);
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(intArray2, x2, y2, 1, false);
                }

                PrinterRepository.printer.reset();
                // Paper is fed and the buffer flushed before the callbacks, so a flush failure
                // skips them.
                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

                // Reached only when every printer call succeeded; cancelPermission runs first,
                // then markAsPrinted.
                if (cancelPermission != null) {
                    cancelPermission.run();
                }

                if (markAsPrinted != null) {
                    markAsPrinted.run();
                }

            } catch (IOException e) {
                e.printStackTrace();
                // An IOException leaves the return unmarked and reports the message through
                // PrinterRepository.error together with PrinterRepository.restart.
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);
            }
        });
    }

    /**
     * Same sequence as printDPP250, but with a 48-character width, normal-size item names and a
     * new ProductsModel for each item.
     */
    private static void printDPP350(ReturnNewHeader returnHeader, ArrayList<ReturnNewItem> returnItems, CustomersController customer, Runnable markAsPrinted, Runnable cancelPermission) {
        int length = returnItems.size();
        PrinterRepository.doJob(() -> {
            StringBuilder sb = new StringBuilder();

            sb.append(getHeader350(returnHeader));

            sb.append("{reset}{left}ID TRANSACCION: ").append(returnHeader.getReturn_id()).append("{br}");
            sb.append("{reset}{left}{b}").append("CLIENTE: ").append(customer.getCustomerCode()).append(" - ").append(customer.getCustomerName()).append("{/b}{br}{br}");
            sb.append("{reset}{left}").append("FACTURA: ").append(returnHeader.getInvoice_code()).append("{br}");
            sb.append("{reset}{left}").append("FECHA: ").append(returnHeader.getInvoice_date()).append("{br}");
            if (returnHeader.getReason() != null && !returnHeader.getReason().isEmpty())
                sb.append("{reset}{left}").append("Razon: ").append(returnHeader.getReason()).append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
            // 10 + 8 + 26 + 4 = 48, so CANT ends at the right edge, matching the item lines below.
            sb.append("{reset}{left}{b}").append("REFERENCIA").append(ADGString.space(8)).append(ADGString.space(26)).append("CANT").append("{/b}{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            ProductsController productsController;

            for (int i = 0; i < length; i++) {
                productsController = new ProductsModel(_Activity.get(), _DeviceSetting).getProductByReferenceWithoutExistence(returnItems.get(i).getProduct_reference(), true, null, 1);

                // The reference is padded to 18 and the quantity right-aligned in 30, making 48
                // characters.
                sb.append("{reset}{left}").append(productsController.getProductReference()).append(ADGString.space(18 - productsController.getProductReference().length())).append(ADGString.space(30 - ADGString.DecimalFormat(returnItems.get(i).getReturn_quantity()).length())).append(ADGString.DecimalFormat(returnItems.get(i).getReturn_quantity())).append("{br}");

                // Names over 48 characters are cut to 48 so that each stays on one line.
                if (productsController.getProductName().length() > 48) {
                    sb.append("{reset}{left}").append(productsController.getProductName().substring(0, 48)).append("{br}");
                } else {
                    sb.append("{reset}{left}").append(productsController.getProductName()).append("{br}");
                }
            }

            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            sb.append("{reset}{br}{br}").append(ADGString.repeat("-", 48)).append("{br}");
            sb.append("{reset}{center}{s}Firma Vendedor{/s}{w}{br}{br}");

            sb.append(getFooter());

            try {
                Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
                if (bitmap != null) {
                    int x = bitmap.getWidth();
                    int y = bitmap.getHeight();
                    int[] intArray = new int[x * y];
                    bitmap.getPixels(intArray, 0, x, 0, 0, x, y);
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(intArray, x, y, 1, false);
                }
                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());

                Bitmap bitmap2 = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
                if (bitmap2 != null) {
                    int x2 = bitmap2.getWidth();
                    int y2 = bitmap2.getHeight();
                    int[] intArray2 = new int[x2 * y2];
                    bitmap2.getPixels(intArray2, 0, x2, 0, 0, x2, y2);
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(intArray2, x2, y2, 1, false);
                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

                if (cancelPermission != null) {
                    cancelPermission.run();
                }

                if (markAsPrinted != null) {
                    markAsPrinted.run();
                }

            } catch (IOException e) {
                e.printStackTrace();
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);
            }
        });
    }

    /**
     * Builds the 32-column header from the company and seller named on the return header. Neither
     * lookup result is null-checked before use.
     */
    private static StringBuffer getHeader250(ReturnNewHeader returnHeader) {
        StringBuffer sb = new StringBuffer();

        getUser();

        CompaniesController _Company = new CompaniesModel(_Activity.get()).getCompany(returnHeader.getCompany_id());

        SellersController _Seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(returnHeader.getSeller_code());

        // The printed date is the time of printing, not the invoice date shown later in the body.
        String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        sb.append("{reset}{center}{b}").append(_Company.getCompanyName()).append("{/b}{br}");
        sb.append("{reset}{left}{s}").append(_Company.getCompanyAddress()).append("{br}");
        sb.append("{left}").append(_Company.getCompanyRnc()).append("{br}");
        sb.append("{left}").append(_Company.getCompanyPhones()).append("{br}");
        sb.append("{left}").append("FECHA: ").append(date).append("{/s}{br}{br}");

        // Heading lines that mark the receipt as a temporary return document.
        sb.append("{reset}{center}{b}{h}").append("DEVOLUCION").append("{/h}{/b}{br}");
        sb.append("{reset}{center}").append("DOCUMENTO TEMPORAL").append("{br}{br}");

        sb.append("{reset}{left}").append("VENDEDOR: ").append(_Seller.getSellerCode()).append(" - ").append(_Seller.getSellerName()).append("{br}");
        sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
        return sb;
    }

    /**
     * Wider variant of getHeader250: the RNC and phones share one line, and the title adds the {w}
     * tag.
     */
    private static StringBuffer getHeader350(ReturnNewHeader returnHeader) {
        StringBuffer sb = new StringBuffer();

        getUser();

        CompaniesController _Company = new CompaniesModel(_Activity.get()).getCompany(returnHeader.getCompany_id());

        SellersController _Seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(returnHeader.getSeller_code());

        String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        sb.append("{reset}{center}{b}").append(_Company.getCompanyName()).append("{/b}{br}");
        sb.append("{reset}{left}").append(_Company.getCompanyAddress()).append("{br}");
        sb.append("{reset}{left}").append(_Company.getCompanyRnc()).append(", ").append(_Company.getCompanyPhones()).append("{br}");
        sb.append("{reset}{left}").append("FECHA: ").append(date).append("{br}{br}");

        sb.append("{reset}{center}{b}{w}{h}").append("DEVOLUCION").append("{/h}{/w}{/b}{br}");
        sb.append("{reset}{center}{b}").append("DOCUMENTO TEMPORAL").append("{/b}{br}{br}");

        sb.append("{reset}{left}").append("VENDEDOR: ").append(_Seller.getSellerCode()).append(" - ").append(_Seller.getSellerName()).append("{br}");
        sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
        return sb;
    }

    /**
     * Footer text is fixed and is shared by both Datecs layouts.
     */
    private static StringBuffer getFooter() {
        StringBuffer sb = new StringBuffer();
        sb.append("{reset}{center}").append("SDM - PELRANIX").append("{br}");
        return sb;
    }

    //endregion
}
