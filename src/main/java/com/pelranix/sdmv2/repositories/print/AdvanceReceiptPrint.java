/*
 * Builds an advance-payment receipt as tagged text and prints it on the two supported receipt
 * printer models, using a 32-column layout for one model and a 48-column layout for the other.
 * printAdvanceReceipt can ask for confirmation first. printOrEnabledPrinter then checks the user's
 * printer model, shows a warning for the other models, and prints one or more copies inside
 * PrinterRepository.init. Extra copies are chained through printDPPCopies, optionally with a
 * countdown dialog between them, and only the last copy gets the caller's callbacks. Each job
 * joins a header, the body and a footer, then sends a logo, the text and a banner to
 * PrinterRepository.printer.
 */
package com.pelranix.sdmv2.repositories.print;

import android.graphics.Bitmap;
import android.os.CountDownTimer;

import androidx.appcompat.app.AlertDialog;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.BanksController;
import com.pelranix.sdmv2.controllers.CollectorsController;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.BanksModel;
import com.pelranix.sdmv2.models.system.CollectorsModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.repositories.PrinterRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceipt;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.image.ImageUtil;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AdvanceReceiptPrint extends Repository {

    /**
     * Entry point. When show_dialog is true, doPrint is handed to the yes/no dialog instead of
     * being run, so printing starts from that dialog's action. When it is false, the print starts
     * at once.
     */
    public static void printAdvanceReceipt(AdvanceReceipt advance_receipt, Runnable markReceiveAsPrinted, Runnable cancel_permission, boolean show_dialog) {
        Runnable doPrint = () -> {
            printOrEnabledPrinter(advance_receipt, markReceiveAsPrinted, cancel_permission);
        };

        if (show_dialog) {
            CreateDialog.YesNo(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _Activity.get().getString(R.string.alert_dialog_message_print_advance_receipt), doPrint);
        } else {
            doPrint.run();
        }
    }

    /**
     * Chooses what to do from the user's printer model. Only the isDatecs250 and isDatecs350
     * branches print anything. The other listed models get a warning toast, and a model that
     * matches no branch is silently ignored.
     */
    private static void printOrEnabledPrinter(AdvanceReceipt advance_receipt, Runnable markReceiveAsPrinted, Runnable cancel_permission) {
        getUser();
        // Only Datecs 250 and 350 have this format. The other models get a warning.
        if (_User.isZebraMZ320()) {
            FancyToast.makeText(_Activity.get(), "Formato no disponible para ésta impresora", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
        else if (_User.isDatecs250() || _User.isDatecs350()) {
            // All printing runs inside the callback given to PrinterRepository.init, so nothing is
            // sent before that call hands control back.
            PrinterRepository.init(() -> {
                // With several copies configured, the first print gets null callbacks and the
                // remaining count goes to printDPPCopies, which passes the real callbacks only to
                // the final copy. For example, a setting of 3 prints one here and then 2 more. A
                // setting of 1, 0 or less prints exactly once, with the callbacks.
                if (_SettingController.getPrint_copies() > 1) {
                    printDDP(advance_receipt, null, null);
                    printDPPCopies(advance_receipt, markReceiveAsPrinted, cancel_permission, _SettingController.getPrint_copies() - 1);
                } else {
                    printDDP(advance_receipt, markReceiveAsPrinted, cancel_permission);
                }
            });
        }
        else if (_User.isP80_2Connect()) {
            FancyToast.makeText(_Activity.get(), "Formato no disponible para ésta impresora", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
        else if (_User.isP58_2Connect() || _User.isPOS_2C_V10()) {
            FancyToast.makeText(_Activity.get(), "Formato no disponible para ésta impresora", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
    }

    /**
     * Recursive copy chain. The copies argument is how many prints are still due. Each step prints
     * one copy with null callbacks and recurses with copies - 1, until copies is 1, when the last
     * print gets markReceiveAsPrinted and cancel_permission. Tracing copies=2: print(null),
     * recurse with 1, print(callbacks). Both callbacks therefore run at most once per chain.
     */
    private static void printDPPCopies(AdvanceReceipt advance_receipt, Runnable markReceiveAsPrinted, Runnable cancel_permission, int copies) {
        Runnable doNext = () -> {
            if (copies > 1) {
                printDDP(advance_receipt, null, null);
                printDPPCopies(advance_receipt, markReceiveAsPrinted, cancel_permission, copies - 1);
            } else {
                printDDP(advance_receipt, markReceiveAsPrinted, cancel_permission);
            }
        };

        // When the wait-before-copy setting equals 1, the next copy is held back behind a
        // countdown of getWaiting_time_to_print_copy() seconds. Any other value prints the next
        // copy straight away.
        if (_SettingController.getWait_to_print_copy() == 1) {
            // The dialog and the CountDownTimer are built on the UI thread. Dialogs must be shown
            // there, and CountDownTimer posts its ticks to the Looper of the thread that creates
            // it.
            _Activity.get().runOnUiThread(() -> {
                final AlertDialog alertDialog = new AlertDialog.Builder(_Activity.get()).create();

                alertDialog.setTitle("Conteo para próxima copia:");
                // The minutes part is fixed text, and the seconds are padded to at least two
                // digits, so a 7-second wait first shows 00:07.
                alertDialog.setMessage("00:" + new DecimalFormat("00").format(_SettingController.getWaiting_time_to_print_copy()));
                // The dialog cannot be dismissed by back press or outside touch, so the user
                // cannot skip the wait. It closes only in onFinish.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();

                // The total time is the setting in seconds converted to milliseconds, with a tick
                // every second. Each tick rewrites the message with the whole seconds left, using
                // integer division of millisUntilFinished by 1000.
                new CountDownTimer(_SettingController.getWaiting_time_to_print_copy() * 1000L, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        alertDialog.setMessage("00:" + new DecimalFormat("00").format(millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        // The dismiss is guarded with isShowing, and the next copy starts only
                        // after the countdown ends.
                        if (alertDialog.isShowing()) { alertDialog.dismiss(); }
                        doNext.run();
                    }
                }.start();
            });
        } else {
            doNext.run();
        }
    }

    /**
     * Sends one print to the layout that matches the current printer model. Any other model prints
     * nothing, and its callbacks are never run.
     */
    private static void printDDP(AdvanceReceipt advance_receipt, Runnable markReceiveAsPrinted, Runnable cancel_permission) {
        getUser();
        if (_User.isDatecs250()) {
            printDPP250(advance_receipt, markReceiveAsPrinted, cancel_permission);
        }
        else if (_User.isDatecs350()) {
            printDPP350(advance_receipt, markReceiveAsPrinted, cancel_permission);
        }
    }

//  region PRINT DATECS 250

    private static void printDPP250(AdvanceReceipt advance_receipt, Runnable markReceiveAsPrinted, Runnable cancel_permission) {
        // The customer is looked up by code before the job is queued, and the job lambda captures
        // the result. Its name is printed on the CLIENTE line.
        CustomersController customer = new CustomersModel(_Activity.get(), _DeviceSetting).getCustomerByCodeNew(advance_receipt.getCustomer_code(), true, null);

        // Builds the whole tagged-text receipt and sends it inside a PrinterRepository.doJob job.
        // Brace tags such as {b}, {br} and {center} are markup for printTaggedText.
        PrinterRepository.doJob(() -> {
            StringBuilder sb = new StringBuilder();

            sb.append(getHeader250(advance_receipt));

            sb.append("{reset}{left}ID TRANSACCION: ").append(advance_receipt.getAdvance_receipt_id()).append("{br}");
            sb.append("{reset}{left}FECHA: ").append(advance_receipt.getDate()).append("{br}");
            sb.append("{reset}{left}{b}CLIENTE: ").append(advance_receipt.getCustomer_code()).append(" - ").append(customer.getCustomerName()).append("{/b}").append("{br}{br}");

            // Optional lines (reference, concept, note) print only when their value is non-null
            // and non-empty.
            if ((advance_receipt.getReference() != null) && (!advance_receipt.getReference().isEmpty())) {
                sb.append("{reset}{left}REFERENCIA: ").append(advance_receipt.getReference()).append("{br}");
            }

            // concept_two is printed only when concept_one is present, and the two are joined with
            // no separator.
            if ((advance_receipt.getConcept_one() != null) && (!advance_receipt.getConcept_one().isEmpty())) {
                if ((advance_receipt.getConcept_two() != null) && (!advance_receipt.getConcept_two().isEmpty())) {
                    sb.append("{reset}{left}CONCEPTO: ").append(advance_receipt.getConcept_one()).append(advance_receipt.getConcept_two()).append("{br}");
                } else {
                    sb.append("{reset}{left}CONCEPTO: ").append(advance_receipt.getConcept_one()).append("{br}");
                }
            }

            // The 32-character divider matches the line width of this layout and is used for every
            // rule in the 250 header and body.
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
            sb.append("{reset}{left}{b}MONTO: RD$").append(ADGString.DecimalFormat(advance_receipt.getAmount())).append("{/b}{br}");

            // Cash and check lines appear only for amounts above zero, so a receipt paid fully in
            // one method shows just that method. A check also adds its number and, when found, its
            // bank.
            if (advance_receipt.getCash_amount() > 0) { sb.append("{reset}{left}EFECTIVO: RD$").append(ADGString.DecimalFormat(advance_receipt.getCash_amount())).append("{br}"); }
            if (advance_receipt.getCheck_amount() > 0) {
                sb.append("{reset}{left}CHEQUE: RD$").append(ADGString.DecimalFormat(advance_receipt.getCheck_amount())).append("{br}");
                sb.append("{reset}{left}CHEQUE #: ").append(advance_receipt.getCheck_number()).append("{br}");

                //  BUSCAMOS EL BANCO
                ArrayList<BanksController> banks = new BanksModel(_Activity.get()).getBank(advance_receipt.getCheck_bank(), _DeviceSetting.getDeviceSettingCompanyCode());

                // The bank is searched by the check's bank code within the device's company. Only
                // the first match is printed, and the line is skipped when the search returns null
                // or an empty list.
                if ((banks != null) && (!banks.isEmpty())) {
                    sb.append("{reset}{left}BANCO: ").append(banks.get(0).getBankCode()).append("-").append(banks.get(0).getBankName()).append("{br}");
                }
            }

            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            if ((advance_receipt.getPayment_note() != null) && (!advance_receipt.getPayment_note().isEmpty())) { sb.append("{reset}{left}NOTA: ").append(advance_receipt.getPayment_note()).append("{br}"); }

            // Two blank lines leave room for a handwritten signature above the divider.
            sb.append("{reset}{br}{br}").append(ADGString.repeat("-", 32)).append("{br}");
            sb.append("{reset}{center}{s}FIRMA COBRADOR{/s}{w}{br}{br}");

            sb.append(getFooter());

            // These locals are reused for the logo and then the banner. Each bitmap is unpacked
            // into an ARGB int array of width*height, written row by row with a stride of width.
            Bitmap bitmap;
            int width;
            int height;
            int[] pixels;

            try {

                // The logo is fetched from the host's /logo.png and printed above the text only
                // when the fetch returns a bitmap. A null result just leaves the logo out.
                if ((bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png")) != null) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                    pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                    // The printer is reset before each block (image, text, image, feed), so
                    // formatting from one block does not carry into the next.
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pixels, width, height, 1, false);
                }

                PrinterRepository.printer.reset();

                PrinterRepository.printer.printTaggedText(sb.toString());

                // The banner from /banner.png is printed below the text on the same terms as the
                // logo.
                if ((bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png")) != null) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                    pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pixels, width, height, 1, false);
                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.feedPaper(110);
                // flush pushes the buffered output to the printer. The callbacks run only after
                // flush returns without an IOException.
                PrinterRepository.printer.flush();

                // cancel_permission runs before markReceiveAsPrinted. Both are null for every copy
                // except the last.
                if (cancel_permission != null) { cancel_permission.run(); }
                if (markReceiveAsPrinted != null) { markReceiveAsPrinted.run(); }

            } catch (IOException ex) {
                ex.printStackTrace();
                // On an IOException neither callback runs, so the receipt is not marked as
                // printed. The failure message and PrinterRepository.restart are passed to
                // PrinterRepository.error.
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + ex.getMessage(), PrinterRepository.restart);
            }
        });
    }

//  endregion

//  region PRINTER DATECS 350

    private static void printDPP350(AdvanceReceipt advance_receipt, Runnable markReceiveAsPrinted, Runnable cancel_permission) {
        // Same flow as the 250 job, but the text is laid out for 48 columns and several pairs of
        // fields share one line.
        CustomersController customer = new CustomersModel(_Activity.get(), _DeviceSetting).getCustomerByCodeNew(advance_receipt.getCustomer_code(), true, null);

        PrinterRepository.doJob(() -> {
            StringBuilder sb = new StringBuilder();

            sb.append(getHeader350(advance_receipt));

            // The ID is padded to 15 characters so FECHA starts at a fixed column. "ID
            // TRANSACCION: " is 16 characters, so FECHA begins after 31 characters. An ID of 4
            // characters, for example, gets 11 spaces.
            sb.append("{reset}{left}ID TRANSACCION: ").append(advance_receipt.getAdvance_receipt_id()).append(ADGString.space(15 - (String.valueOf(advance_receipt.getAdvance_receipt_id()).length()))).
                    append("FECHA: ").append(advance_receipt.getDate()).append("{br}");
            sb.append("{reset}{left}{b}CLIENTE: ").append(advance_receipt.getCustomer_code()).append(" - ").append(customer.getCustomerName()).append("{/b}").append("{br}");

            if ((advance_receipt.getReference() != null) && (!advance_receipt.getReference().isEmpty())) { sb.append("{reset}{left}REFERENCIA: ").append(advance_receipt.getReference()).append("{br}"); }

            if ((advance_receipt.getConcept_one() != null) && (!advance_receipt.getConcept_one().isEmpty())) {
                if ((advance_receipt.getConcept_two() != null) && (!advance_receipt.getConcept_two().isEmpty())) {
                    sb.append("{reset}{left}CONCEPTO: ").append(advance_receipt.getConcept_one()).append(advance_receipt.getConcept_two()).append("{br}");
                } else {
                    sb.append("{reset}{left}CONCEPTO: ").append(advance_receipt.getConcept_one()).append("{br}");
                }
            }

            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            if (advance_receipt.getCash_amount() > 0) {

                // With cash present, the amount and the cash share one 48-character line split
                // into two 24-character halves. The left half is "MONTO: RD$" (10), the amount and
                // 14 - len spaces. The right half is 24 - (13 + len) spaces, then "EFECTIVO: RD$"
                // (13) and the cash figure, so it is right-aligned. With 8-character figures:
                // 10+8+6 = 24 and 3+13+8 = 24. The tags take no columns.
                sb.append("{reset}{left}{b}MONTO: RD$").append(ADGString.DecimalFormat(advance_receipt.getAmount())).append("{/b}")
                        .append(ADGString.space(14 - (ADGString.DecimalFormat(advance_receipt.getAmount()).length()))).
                        append(ADGString.space(24 - ("EFECTIVO: RD$".length() + (ADGString.DecimalFormat(advance_receipt.getCash_amount()).length())))).append("EFECTIVO: RD$")
                        .append(ADGString.DecimalFormat(advance_receipt.getCash_amount())).append("{br}");

            } else { sb.append("{reset}{left}{b}MONTO: RD$").append(ADGString.DecimalFormat(advance_receipt.getAmount())).append("{/b}{br}"); }

            if (advance_receipt.getCheck_amount() > 0) {

                // Same two-half layout. "CHEQUE: RD$" (11) plus the amount and 13 - len spaces
                // fill 24 columns. The check number is right-aligned in the other 24, after 24 -
                // (10 + its length) spaces. The bank goes on its own line below.
                sb.append("{reset}{left}CHEQUE: RD$").append(ADGString.DecimalFormat(advance_receipt.getCheck_amount())).append(ADGString.space((13 - (ADGString.DecimalFormat(advance_receipt.getCheck_amount()).length())))).
                        append(ADGString.space(24 - (("CHEQUE #: ").length() + advance_receipt.getCheck_number().length()))).append("CHEQUE #: ").append(advance_receipt.getCheck_number()).append("{br}");

                //  BUSCAMOS EL BANCO
                BanksModel banksModel = new BanksModel(_Activity.get());
                ArrayList<BanksController> banks = banksModel.getBank(advance_receipt.getCheck_bank(), _DeviceSetting.getDeviceSettingCompanyCode());

                if ((banks != null) && (!banks.isEmpty())) { sb.append("{reset}{left}BANCO: ").append(banks.get(0).getBankCode()).append("-").append(banks.get(0).getBankName()).append("{br}"); }

            }

            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            if ((advance_receipt.getPayment_note() != null) && (!advance_receipt.getPayment_note().isEmpty())) { sb.append("{reset}{left}NOTA: ").append(advance_receipt.getPayment_note()).append("{br}"); }

            // Uses the same signature gap as the 250 layout, with a 48-character divider.
            sb.append("{reset}{br}{br}").append(ADGString.repeat("-", 48)).append("{br}");
            sb.append("{reset}{center}{s}FIRMA COBRADOR{/s}{w}{br}{br}");

            sb.append(getFooter());

            Bitmap bitmap;
            int width;
            int height;
            int[] pixels;

            try {

                if ((bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png")) != null) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                    pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pixels, width, height, 1, false);
                }

                PrinterRepository.printer.reset();

                PrinterRepository.printer.printTaggedText(sb.toString());

                if ((bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png")) != null) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                    pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pixels, width, height, 1, false);
                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

                if (cancel_permission != null) { cancel_permission.run(); }
                if (markReceiveAsPrinted != null) { markReceiveAsPrinted.run(); }

            } catch (IOException ex) {
                ex.printStackTrace();
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + ex.getMessage(), PrinterRepository.restart);
            }
        });
    }

//  endregion

//  region HEADER

    private static StringBuffer getHeader250(AdvanceReceipt advance_receipt) {
        // Builds the 32-column header: company block, a title, and the collector. The company and
        // collector are looked up by the receipt's company id, and the collector also by its
        // collector code.
        StringBuffer sb = new StringBuffer();

        getUser();

        //  COMPANY
        CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(advance_receipt.getCompany_id());

        //  COLLECTOR
        CollectorsController collectorsController = new CollectorsModel(_Activity.get()).getCollector(advance_receipt.getCollector_code(), advance_receipt.getCompany_id());
        // The header FECHA is the current device time on a 12-hour clock with an AM/PM marker. The
        // body's FECHA is the receipt's own stored date.
        String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        // Only the company name is centred and bold. The {s} opened on the address line stays on
        // through the phone line and closes after the header date.
        sb.append("{reset}{center}{b}").append(company.getCompanyName()).append("{/b}{br}");
        sb.append("{reset}{left}{s}").append(company.getCompanyAddress()).append("{br}");
        sb.append("{left}").append(company.getCompanyRnc()).append("{br}");
        sb.append("{left}").append(company.getCompanyPhones()).append("{br}");
        sb.append("{left}FECHA: ").append(date).append("{/s}{br}{br}");

        // The title uses {h} inside bold. The 350 header adds {w} to the same title.
        sb.append("{reset}{center}{b}{h}").append("PAGO ADELANTADO").append("{/h}{/b}{br}{br}");

        sb.append("{reset}{left}COBRADOR: ").append(collectorsController.getCollectorCode()).append(" - ").append(collectorsController.getCollectorName()).append("{br}");
        sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

        return sb;
    }

    /**
     * Same lookups and order as getHeader250, but formatted for 48 columns.
     */
    private static StringBuffer getHeader350(AdvanceReceipt advance_receipt) {
        StringBuffer sb = new StringBuffer();
        getUser();

        //  COMPANY
        CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(advance_receipt.getCompany_id());

        //  COLLECTOR
        CollectorsController collectorsController = new CollectorsModel(_Activity.get()).getCollector(advance_receipt.getCollector_code(), advance_receipt.getCompany_id());
        String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        sb.append("{reset}{center}{b}").append(company.getCompanyName()).append("{/b}{br}");
        sb.append("{reset}{left}").append(company.getCompanyAddress()).append("{br}");
        // The wider line fits the RNC and phones on one row, separated by a comma.
        sb.append("{reset}{left}").append(company.getCompanyRnc()).append(", ").append(company.getCompanyPhones()).append("{br}");
        sb.append("{reset}{left}FECHA: ").append(date).append("{br}{br}");

        sb.append("{reset}{center}{b}{w}{h}").append("PAGO ADELANTADO").append("{/h}{/w}{/b}{br}{br}");

        sb.append("{reset}{left}COBRADOR: ").append(collectorsController.getCollectorCode()).append(" - ").append(collectorsController.getCollectorName()).append("{br}");
        sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

        return sb;
    }

//  endregion

//  region FOOTER SECTION

    private static StringBuffer getFooter() {
        // The same footer is shared by both layouts. It is one centred line added after the
        // signature area.
        StringBuffer sb = new StringBuffer();

        sb.append("{reset}{center}").append("SDM - PELRANIX").append("{br}");

        return sb;
    }

//  endregion

}
