/*
 * Prints a receivable income receipt (a payment received against a customer's invoices) on
 * whichever printer model the current user is configured for. printReceivableIncome optionally
 * confirms with the user, then printOrEnabledPrinter loads the receipt's detail rows and
 * dispatches by printer type. Zebra and the 2Connect/POS models are handed off to their own
 * classes, while Datecs DPP-250/350 receipts are built here as tagged text and sent through the
 * shared PrinterRepository.printer. Two callbacks flow through every path, and printing code that
 * runs them invokes runAfterSendAPI before runAfterPrinting. The code reads shared state inherited
 * from Repository (_User, _Activity, _DeviceSetting, _SettingController, _Host) and leaves it
 * unchanged.
 */
package com.pelranix.sdmv2.repositories.print;

import android.graphics.Bitmap;
import android.os.CountDownTimer;

import androidx.appcompat.app.AlertDialog;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CollectorsController;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.ReceivableDetailsController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.models.receivables.ReceivableDetailsModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.system.CollectorsModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.repositories.PrinterRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P58C.P58C2ConnectReceipt;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P80C.P80C2ConnectReceipt;
import com.pelranix.sdmv2.repositories.print.printer2Connect.POS2CV10.POS2CV10Receipt;
import com.pelranix.sdmv2.repositories.print.zebra.ZebraReceiptIncome;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.image.ImageUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Stateless holder of static print routines; everything it reads comes from the static fields of
 * Repository, so those must be set up before any method here is called.
 */
public class ReceiptIncomePrint extends Repository {

    /** Print the receivable income, optionally asking the user first.
     * @param receivableHeader Recivable Header Controller Class.
     * @param runAfterPrinting Runnable run after printing.
     * @param runAfterSendAPI Runnable run after printing, before runAfterPrinting.
     * @param ask Boolean flag to ask to print the receivable or not.
     */
    public static void printReceivableIncome(ReceivablesHeaderController receivableHeader,
                                             Runnable runAfterPrinting,
                                             Runnable runAfterSendAPI,
                                             boolean ask) {
        // The whole print flow is wrapped in one runnable so the same work can either run right
        // away on the caller's thread or be handed to the confirmation dialog.
        Runnable runnable = () -> printOrEnabledPrinter(receivableHeader, runAfterPrinting, runAfterSendAPI);
        if (!ask)
            runnable.run();
        else {
            // With ask true, nothing prints here; the runnable is passed to CreateDialog.YesNo
            // together with the app title and the print-receivable message.
            CreateDialog.YesNo(_Activity.get(),
                    _Activity.get().getString(R.string.app_name_large),
                    _Activity.get().getString(R.string.alert_dialog_message_print_receivable),
                    runnable);
        }
    }

    /** Load the receivable details and print them on the printer configured for the user.
     * @param receivableHeader Recivable Header Controller Class.
     */
    private static void printOrEnabledPrinter(ReceivablesHeaderController receivableHeader,
                                              Runnable runAfterPrinting,
                                              Runnable runAfterSendAPI) {
        // getUser() is called before _User is read so the printer-type checks below see the
        // current user's settings.
        getUser();
        // Details are loaded by the receipt code before the printer is known, so every non-Zebra
        // branch gets the same list; if no printer flag matches, nothing prints and neither
        // callback runs.
        ArrayList<ReceivableDetailsController> details =
                new ReceivableDetailsModel(_Activity.get(), _DeviceSetting).get(receivableHeader.getReceiptIncomeCode());
        // This branch hands over only the header; the loaded details are not used on the Zebra
        // path.
        if (_User.isZebraMZ320()) {
            // The Zebra class exposes static fields, so the callback must be set before printZebra
            // starts printing; runAfterSendAPI runs before runAfterPrinting, and each is skipped
            // when null.
            ZebraReceiptIncome.afterPrinting = () -> { if (runAfterSendAPI != null) runAfterSendAPI.run(); if (runAfterPrinting != null) runAfterPrinting.run(); };
            printZebra(receivableHeader);
        } else if (_User.isDatecs250() || _User.isDatecs350()) {
            // Datecs printing runs inside the callback given to PrinterRepository.init, so the
            // copies logic below starts only when init calls back.
            PrinterRepository.init(() -> {
                // For N copies the first print gets null callbacks and printDPPCopies prints the
                // remaining N-1, so the callbacks fire only once, after the last copy; with 1 copy
                // or fewer a single print carries them.
                if (_SettingController.getPrint_copies() > 1) {
                    printDDP(receivableHeader, details, null, null);
                    printDPPCopies(receivableHeader, details, runAfterPrinting, runAfterSendAPI,
                            _SettingController.getPrint_copies() - 1);
                } else {
                    printDDP(receivableHeader, details, runAfterPrinting, runAfterSendAPI);
                }
            });
        } else if (_User.isP80_2Connect()) {
            // Each 2Connect/POS printer class is a Runnable started on a new thread and receives
            // both callbacks, so this method returns before printing ends.
            new Thread(new P80C2ConnectReceipt(receivableHeader, details, runAfterPrinting, runAfterSendAPI)).start();
        } else if (_User.isP58_2Connect()) {
            new Thread(new P58C2ConnectReceipt(receivableHeader, details, runAfterPrinting, runAfterSendAPI)).start();
        } else if (_User.isPOS_2C_V10()) {
            new Thread(new POS2CV10Receipt(receivableHeader, details, runAfterPrinting, runAfterSendAPI)).start();
        }
    }

    /** Handler instance for zebra Receivable Income printer classs.
     * @param receivableHeader Recivable Header Controller Class.
     */
    private static void printZebra(ReceivablesHeaderController receivableHeader) {
        // The header is passed through a static field, so it must be assigned before the call that
        // reads it; concurrent Zebra prints would share this field.
        ZebraReceiptIncome.receivableHeader = receivableHeader;
        ZebraReceiptIncome.printReceivableIncome();
    }

    /** Print multiple copies of receivable. Recursive call method for several receivable print copies.
     * @param receivableHeader Recivable Header Controller class instance.
     * @param details Receivable Details ArrayList of controller class.
     * @param runAfterPrinting Runnable object.
     * @param runAfterSendAPI Runnable object.
     * @param copies Number of copies.
     */
    private static void printDPPCopies(final ReceivablesHeaderController receivableHeader,
                                       final ArrayList<ReceivableDetailsController> details,
                                       final Runnable runAfterPrinting,
                                       final Runnable runAfterSendAPI,
                                       final int copies) {
        // Built once and run either at once or after the countdown; it prints one copy and
        // recurses while copies remain. Example with print_copies = 3: the caller prints copy 1
        // with nulls, then copies=2 prints copy 2 with nulls and recurses with copies=1, which
        // prints copy 3 with the real callbacks.
        Runnable nextCopy = () -> {
            if (copies > 1) {
                printDDP(receivableHeader, details, null, null);
                printDPPCopies(receivableHeader, details, runAfterPrinting, runAfterSendAPI,
                        copies - 1);
            } else {
                printDDP(receivableHeader, details, runAfterPrinting, runAfterSendAPI);
            }
        };
        // A wait_to_print_copy value of 1 turns on a visible pause before each extra copy; any
        // other value prints the next copy straight away.
        if (_SettingController.getWait_to_print_copy() == 1) {
            // The dialog and the CountDownTimer are created on the UI thread, since this method
            // may be reached from a non-UI thread through the PrinterRepository.init callback.
            _Activity.get().runOnUiThread(() -> {
                final AlertDialog alertDialog = new AlertDialog.Builder(_Activity.get()).create();
                alertDialog.setTitle("Conteo para próxima copia:");
                // The starting text shows the whole wait in seconds after a fixed "00:" prefix; a
                // wait of 5 shows "00:05".
                alertDialog.setMessage("00:" + new DecimalFormat("00").format(_SettingController.getWaiting_time_to_print_copy()));
                // Not cancelable and not closable by outside touch, so the user cannot dismiss the
                // countdown; only onFinish closes it.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                // Total duration is the wait setting in seconds converted to milliseconds, ticking
                // once per second.
                new CountDownTimer(1000L * _SettingController.getWaiting_time_to_print_copy(), 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Remaining milliseconds are integer-divided to whole seconds, so 4999 ms
                        // shows "00:04".
                        alertDialog.setMessage("00:" +
                                new DecimalFormat("00").format(millisUntilFinished / 1000L));
                    }

                    @Override
                    public void onFinish() {
                        // The dialog is dismissed only if still showing, and the next copy is
                        // printed after that, so the dialog is gone before nextCopy.run() starts
                        // the next print.
                        if (alertDialog.isShowing()) alertDialog.dismiss();
                        nextCopy.run();
                    }
                }.start();
            });
        } else {
            nextCopy.run();
        }
    }

    /**
     * Picks the 32-column DPP-250 or the 48-column DPP-350 layout from the user's printer flags;
     * getUser() is called again so each copy checks the current flags. If neither flag is set,
     * nothing prints and the callbacks are not run.
     */
    private static void printDDP(ReceivablesHeaderController receivableHeader,
                                 ArrayList<ReceivableDetailsController> details,
                                 final Runnable runAfterPrinting,
                                 final Runnable runAfterSendAPI) {
        getUser();
        if (_User.isDatecs250()) {
            printDPP250(receivableHeader, details, runAfterPrinting, runAfterSendAPI);
        } else if (_User.isDatecs350()) {
            printDPP350(receivableHeader, details, runAfterPrinting, runAfterSendAPI);
        }
    }

    /** Print receivable income on DPP-250 printer.
     * @param receivableHeader Recivable Header Controller class instance.
     * @param details Receivable Details ArrayList of controller class.
     * @param runAfterPrinting Runnable object.
     * @param runAfterSendAPI Runnable object.
     */
    private static void printDPP250(ReceivablesHeaderController receivableHeader,
                                    ArrayList<ReceivableDetailsController> details,
                                    final Runnable runAfterPrinting,
                                    final Runnable runAfterSendAPI) {
        // Everything below runs as a PrinterRepository job; the text is built first and then sent
        // in one printTaggedText call, with the optional logo before it and the optional banner
        // after it.
        PrinterRepository.doJob(() -> {
            StringBuilder sb = new StringBuilder();
            // When the company-header setting is 1 and the receipt belongs to a different company
            // than the device's, only a plain title is printed instead of the full company header;
            // the same test later skips the footer, logo and banner.
            if (_SettingController.getNot_print_header_on_receipts() == 1 &&
                    !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(receivableHeader.getCompanyID())) {
                sb.append("{reset}{center}{b}{h}").append("RECIBO DE INGRESO").append("{/h}{/b}{br}");
                sb.append("{br}");
            } else {
                sb.append(getHeader250(receivableHeader));
            }
            // Lines are laid out for a 32-character paper width, which the dash separators below
            // also use.
            sb.append("{reset}{left}").append("RECIBO #: ").append(receivableHeader.getReceiptIncomeCode())
                    .append("{br}");
            sb.append("{reset}{left}").append("FECHA: ").append(receivableHeader.getReceiptIncomeDate())
                    .append("{br}");
            sb.append("{reset}{left}{b}")
                    .append("CLIENTE: ").append(receivableHeader.getCustomerCode()).append(" - ").append(receivableHeader.getCustomerName())
                    .append("{/b}{br}");

            // The outstanding balance is read at print time by customer code, so it reflects local
            // invoice data when printing, not data saved with the receipt.
            if (_SettingController.getShow_customer_balance_in_print() == 1) {
                ReceivableInvoicesModel receivableInvoicesModel = new ReceivableInvoicesModel(_Activity.get(), _DeviceSetting);
                sb.append("{reset}{left}{b}")
                        .append("BALANCE PENDIENTE: RD$").append(ADGString.DecimalFormat(receivableInvoicesModel.getCustomerBalance(receivableHeader.getCustomerCode())))
                        .append("{/b}{br}");
            }
            sb.append("{reset}{left}{b}")
                    .append("MONTO PAGO: RD$").append(ADGString.DecimalFormat(receivableHeader.getReceiptIncomeAmount()))
                    .append("{/b}{br}");

            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            // The column header adds up to 32 characters: FACTURA (7) + 4 spaces + PAGO (4) + 10
            // spaces + BALANCE (7).
            sb.append("{reset}{left}{b}").append("FACTURA")
                    .append(ADGString.space(4)).append("PAGO").append(ADGString.space(10)).append("BALANCE").append("{/b}")
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 32))
                    .append("{br}");
            // Each detail prints on two lines: invoice code with the balance right-aligned to
            // column 32, then the payment and the ABONO/SALDO status.
            for (ReceivableDetailsController detail : details) {
                // The status test counts the discount as paid; 900 paid plus 100 discount against
                // a 1000 balance gives 1000.
                double payment = detail.getPaymentAmount() + detail.getDiscountAmount();
                String status;
                // Status matches the 48-column layout: a payment plus discount that reaches or
                // exceeds the balance prints SALDO.
                if (payment < detail.getInvoiceBalance()) status = "ABONO";
                else status = "SALDO";
                String invoice = detail.getInvoiceCode();
                // A payment code, when present, is joined to the invoice code with a dash, which
                // widens the invoice column.
                if (!ADGString.emptyOrNull(detail.getPaymentCode())) invoice += "-" + detail.getPaymentCode();
                // The invoice is padded to 16 characters and the balance is right-aligned in the
                // next 16. For a 7-character invoice and an 8-character formatted balance, that is
                // 9 spaces, then 8 spaces, then the balance. Width is measured on the trimmed text
                // but the untrimmed value is appended.
                sb.append("{reset}{left}").append(invoice).append(ADGString.space(16 - invoice.length()))
                        .append(ADGString.space(16 - ADGString.DecimalFormat(detail.getInvoiceBalance()).trim().length()))
                        .append(ADGString.DecimalFormat(detail.getInvoiceBalance()))
                        .append("{br}");
                // The second line starts at column 12, pads the payment to 16 characters and then
                // adds the 5-letter status, giving 11 + 16 + 5 = 32 characters.
                sb.append("{reset}{left}").append(ADGString.space(11))
                        .append(ADGString.DecimalFormat(detail.getPaymentAmount()))
                        .append(ADGString.space(16 - ADGString.DecimalFormat(detail.getPaymentAmount()).trim().length()))
                        .append(status)
                        .append("{br}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 32))
                    .append("{br}");

            sb.append("{reset}{left}").append("DESCUENTO: RD$").append(ADGString.DecimalFormat(receivableHeader.getDiscountAmount()))
                    .append("{br}");
            // Cash, check and transfer blocks print only for amounts above zero, so a receipt paid
            // in one method shows only that block.
            if (receivableHeader.getCashAmount() > 0) {
                sb.append("{reset}{left}").append("EFECTIVO: RD$").append(ADGString.DecimalFormat(receivableHeader.getCashAmount()))
                        .append("{br}");
            }

            if (receivableHeader.getCheckAmount() > 0) {
                sb.append("{reset}{left}").append("CHEQUE: RD$").append(ADGString.DecimalFormat(receivableHeader.getCheckAmount()))
                        .append("{br}");
                sb.append("{reset}{left}").append("BANCO: ").append(receivableHeader.getBankCode()).append(" - ").append(receivableHeader.getBankName())
                        .append("{br}");
                sb.append("{reset}{left}").append("CHEQUE No: ").append(receivableHeader.getCheckNumber())
                        .append("{br}");
                // The deposit date prints only when the check is marked with a futuristic-check
                // flag of 1.
                if (receivableHeader.getFuturisticCheck() == 1) {
                    sb.append("{reset}{left}").append("FECHA DEPOSITO: ").append(receivableHeader.getFuturisticCheckDate())
                            .append("{br}");
                }
            }

            if (receivableHeader.getTransferAmount() > 0) {
                sb.append("{reset}{left}").append("TRANSFERENCIA: RD$")
                        .append(ADGString.DecimalFormat(receivableHeader.getTransferAmount()))
                        .append("{br}");
                sb.append("{reset}{left}").append("ORIGEN: ").append(receivableHeader.getTransferOrigin())
                        .append("{br}");
                sb.append("{reset}{left}").append("CUENTA: ").append(receivableHeader.getTransferAccount())
                        .append("{br}");
                sb.append("{reset}{left}").append("REFERENCIA: ").append(receivableHeader.getTransferReference())
                        .append("{br}");
                sb.append("{reset}{left}").append("FECHA: ").append(receivableHeader.getTransferDate())
                        .append("{br}");
            }

            sb.append("{reset}{br}{br}").append(ADGString.repeat("-", 32))
                    .append("{br}");
            // The signature line follows two blank lines under a full-width rule, leaving space
            // for the collector to sign.
            sb.append("{reset}{center}{s}").append("FIRMA COBRADOR")
                    .append("{/s}{w}").append("{br}").append("{br}");

            // Same condition as the header choice: the footer is left out for receipts from
            // another company when the setting is on.
            if (_SettingController.getNot_print_header_on_receipts() == 1 &&
                    !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(receivableHeader.getCompanyID()))
                ;
            else
                sb.append(getFooter());
            try {
                if (_SettingController.getNot_print_header_on_receipts() == 1 &&
                        !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(receivableHeader.getCompanyID()))
                    ;
                else {
                    // The logo is fetched from the host address at print time; if it cannot be
                    // loaded (null bitmap) the receipt prints without it.
                    Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
                    if (bitmap != null) {
                        int width, height;
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                        // The bitmap is copied into a flat pixel array of width*height values, row
                        // by row with stride equal to width, which is the form printImage takes.
                        int[] pixels = new int[width * height];
                        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        // The printer is reset before each image and before the text, so
                        // formatting from the previous part does not carry over.
                        PrinterRepository.printer.reset();
                        PrinterRepository.printer.printImage(pixels, width, height, 1, false);
                    }
                }
                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());
                if (_SettingController.getNot_print_header_on_receipts() == 1 &&
                        !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(receivableHeader.getCompanyID()))
                    ;
                else {
                    // The banner follows the same rules as the logo but is printed after the text.
                    Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
                    if (bitmap != null) {
                        int width, height;
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                        int[] pixels = new int[width * height];
                        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        PrinterRepository.printer.reset();
                        PrinterRepository.printer.printImage(pixels, width, height, 1, false);
                    }
                }
                PrinterRepository.printer.reset();
                // Extra paper is fed and the buffer flushed before the callbacks run, so the
                // callbacks run only after the whole receipt has been sent.
                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();
                if (runAfterSendAPI != null) runAfterSendAPI.run();
                if (runAfterPrinting != null) runAfterPrinting.run();
            } catch (IOException e) {
                e.printStackTrace();
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);
            }
        });
    }

    /** Print receivable income on DPP-350 printer.
     * @param receivableHeader Recivable Header Controller class instance.
     * @param details Receivable Details ArrayList of controller class.
     * @param runAfterPrinting Runnable object.
     * @param runAfterSendAPI Runnable object.
     */
    private static void printDPP350(ReceivablesHeaderController receivableHeader,
                                    ArrayList<ReceivableDetailsController> details,
                                    final Runnable runAfterPrinting,
                                    final Runnable runAfterSendAPI) {
        // Same flow as the DPP-250 version, laid out for 48 columns, with the printed values and
        // the header, footer, logo and banner conditions unchanged.
        PrinterRepository.doJob(() -> {
            StringBuilder sb = new StringBuilder();
            if (_SettingController.getNot_print_header_on_receipts() == 1 &&
                    !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(receivableHeader.getCompanyID())) {
                sb.append("{reset}{center}{b}{w}{h}").append("RECIBO DE INGRESO").append("{/h}{/w}{/b}{br}");
                sb.append("{br}");
            } else {
                sb.append(getHeader350(receivableHeader));
            }

            String receipt_number = "RECIBO #: " + receivableHeader.getReceiptIncomeCode();
            String receipt_date = "FECHA: " + receivableHeader.getReceiptIncomeDate();
            // The receipt number is padded to 22 characters and the date right-aligned in the
            // remaining 26, putting both on one 48-character line.
            sb.append("{reset}{left}").append(receipt_number)
                    .append(ADGString.space(22 - receipt_number.length()))
                    .append(ADGString.space(26 - receipt_date.length()))
                    .append(receipt_date)
                    .append("{br}");
            sb.append("{reset}{left}{b}")
                    .append("CLIENTE: ").append(receivableHeader.getCustomerCode()).append(" - ").append(receivableHeader.getCustomerName())
                    .append("{/b}{br}");
            if (_SettingController.getShow_customer_balance_in_print() == 1) {
                ReceivableInvoicesModel receivableInvoicesModel = new ReceivableInvoicesModel(_Activity.get(), _DeviceSetting);
                sb.append("{reset}{left}{b}")
                        .append("BALANCE PENDIENTE: RD$ ").append(ADGString.DecimalFormat(receivableInvoicesModel.getCustomerBalance(receivableHeader.getCustomerCode())))
                        .append("{/b}{br}");
            }
            sb.append("{reset}{left}{b}")
                    .append("MONTO PAGO: RD$ ").append(ADGString.DecimalFormat(receivableHeader.getReceiptIncomeAmount()))
                    .append("{/b}{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48))
                    .append("{br}");
            // The column header adds up to 48 characters: FACTURA (7) + 13 spaces, BALANCE (7) + 9
            // spaces, PAGO (4) + 2 spaces, ESTADO (6).
            sb.append("{reset}{left}{b}")
                    .append("FACTURA").append(ADGString.space(8)).append(ADGString.space(5))
                    .append("BALANCE").append(ADGString.space(1)).append(ADGString.space(8)).append("PAGO")
                    .append(ADGString.space(1)).append(ADGString.space(1)).append("ESTADO")
                    .append("{/b}{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).
                    append("{br}");
            for (ReceivableDetailsController detail : details) {
                double payment = detail.getPaymentAmount() + detail.getDiscountAmount();
                String status;
                // As in the 32-column layout, this is a less-than test: a payment plus discount
                // that reaches or exceeds the balance prints SALDO.
                if (payment < detail.getInvoiceBalance()) status = "ABONO";
                else status = "SALDO";
                String invoice = detail.getInvoiceCode();
                if (!ADGString.emptyOrNull(detail.getPaymentCode())) invoice += "-" + detail.getPaymentCode();

                // One line per detail with fixed widths: invoice 15, balance right-aligned in 12,
                // payment right-aligned in 13 and status right-aligned in 8, which totals 48.
                String invoiceDetail = "";
                invoiceDetail += invoice + ADGString.space(15 - invoice.trim().length());
                invoiceDetail += ADGString.space(12 - ADGString.DecimalFormat(detail.getInvoiceBalance()).trim().length()) +
                        ADGString.DecimalFormat(detail.getInvoiceBalance());
                invoiceDetail += ADGString.space(13 - ADGString.DecimalFormat(detail.getPaymentAmount()).trim().length()) +
                        ADGString.DecimalFormat(detail.getPaymentAmount());
                // Both status words have 5 letters, so 3 spaces come before them to fill the
                // 8-character column.
                invoiceDetail += ADGString.space(8 - status.length()) + status;

                sb.append("{reset}{left}").append(invoiceDetail)
                        .append("{br}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 48)).
                    append("{br}");

            sb.append("{reset}{left}").append("DESCUENTO: RD$ ").append(ADGString.DecimalFormat(receivableHeader.getDiscountAmount()))
                    .append("{br}");
            if (receivableHeader.getCashAmount() > 0) {
                sb.append("{reset}{left}").append("EFECTIVO: RD$ ").append(ADGString.DecimalFormat(receivableHeader.getCashAmount()))
                        .append("{br}");
            }

            if (receivableHeader.getCheckAmount() > 0) {
                sb.append("{reset}{left}").append("CHEQUE: RD$ ").append(ADGString.DecimalFormat(receivableHeader.getCheckAmount()))
                        .append("{br}");
                sb.append("{reset}{left}").append("BANCO: ").append(receivableHeader.getBankCode()).append(" - ").append(receivableHeader.getBankName())
                        .append("{br}");
                sb.append("{reset}{left}").append("CHEQUE No.: ").append(receivableHeader.getCheckNumber())
                        .append("{br}");
                // The deposit date prints only when the futuristic-check flag is 1.
                if (receivableHeader.getFuturisticCheck() == 1)
                    sb.append("{reset}{left}").append("FECHA DEPOSITO: ").append(receivableHeader.getFuturisticCheckDate())
                            .append("{br}");
            }

            if (receivableHeader.getTransferAmount() > 0) {
                sb.append("{reset}{left}").append("TRANSFERENCIA: RD$").append(ADGString.DecimalFormat(receivableHeader.getTransferAmount()))
                        .append("{br}");
                sb.append("{reset}{left}").append("ORIGEN: ").append(receivableHeader.getTransferOrigin())
                        .append("{br}");
                sb.append("{reset}{left}").append("CUENTA: ").append(receivableHeader.getTransferAccount())
                        .append("{br}");
                sb.append("{reset}{left}").append("REFERENCIA: ").append(receivableHeader.getTransferReference())
                        .append("{br}");
                sb.append("{reset}{left}").append("FECHA: ").append(receivableHeader.getTransferDate())
                        .append("{br}");
            }

            sb.append("{reset}{br}{br}").append(ADGString.repeat("-", 48)).
                    append("{br}");
            sb.append("{reset}{center}{s}").append("FIRMA COBRADOR")
                    .append("{/s}{w}").append("{br}").append("{br}");

            if (_SettingController.getNot_print_header_on_receipts() == 1 &&
                    !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(receivableHeader.getCompanyID()))
                ;
            else
                sb.append(getFooter());

            try {
                // Skipped under the same company-header condition as the text header, so receipts
                // from another company carry no images.
                if (_SettingController.getNot_print_header_on_receipts() == 1 &&
                        !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(receivableHeader.getCompanyID()))
                    ;
                else {
                    Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
                    if (bitmap != null) {
                        int width, height;
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                        int[] pixels = new int[width * height];
                        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        PrinterRepository.printer.reset();
                        PrinterRepository.printer.printImage(pixels, width, height, 1, false);
                    }
                }
                PrinterRepository.printer.reset();
                // The text goes out in one call after the logo, so the logo appears above the
                // receipt body.
                PrinterRepository.printer.printTaggedText(sb.toString());
                if (_SettingController.getNot_print_header_on_receipts() == 1 &&
                        !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(receivableHeader.getCompanyID()))
                    ;
                else {
                    Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
                    if (bitmap != null) {
                        int width, height;
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                        int[] pixels = new int[width * height];
                        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        PrinterRepository.printer.reset();
                        PrinterRepository.printer.printImage(pixels, width, height, 1, false);
                    }
                }
                PrinterRepository.printer.reset();
                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();
                // Both callbacks run only after flush succeeds, in the order runAfterSendAPI and
                // then runAfterPrinting.
                if (runAfterSendAPI != null) runAfterSendAPI.run();
                if (runAfterPrinting != null) runAfterPrinting.run();
            } catch (IOException e) {
                e.printStackTrace();
                // The failure message joins the localized print-failure text with the exception
                // message.
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);
            }
        });
    }

    /** Create document header.
     * @param receivableHeader Receivable Header Controller class instance.
     */
    private static StringBuffer getHeader250(ReceivablesHeaderController receivableHeader) {
        // Builds the full 32-column company header. The printed date is the current device time in
        // 12-hour form with an AM/PM marker, not the receipt date.
        StringBuffer sb = new StringBuffer();
        getUser();
        CompaniesModel companyModel = new CompaniesModel(_Activity.get());
        CompaniesController company = companyModel.getCompany(receivableHeader.getCompanyID());

        CollectorsModel collectorModel = new CollectorsModel(_Activity.get());
        // The collector name is looked up with the device setting's collector and company codes,
        // while the printed collector code comes from the receipt header.
        CollectorsController collector = collectorModel.getCollector(_DeviceSetting.getDeviceSettingCollectorCode(), _DeviceSetting.getDeviceSettingCompanyCode());
        String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        sb.append("{reset}{center}{b}").append(company.getCompanyName()).append("{/b}{br}");
        // Address, tax number, phones and date are printed inside one {s}...{/s} span opened here
        // and closed after the date.
        sb.append("{reset}{left}{s}").append(company.getCompanyAddress())
                .append("{br}");
        sb.append("{left}").append(company.getCompanyRnc()).append("{br}");
        sb.append("{left}").append(company.getCompanyPhones()).append("{br}");
        sb.append("{left}").append("Fecha: ").append(date).append("{/s}").append("{br}").append("{br}");

        sb.append("{reset}{center}{b}{h}").append("RECIBO DE INGRESO").append("{/h}{/b}").append("{br}").append("{br}");

        sb.append("{reset}{left}").append("COBRADOR: ").append(receivableHeader.getCollectorCode()).append(" - ").append(collector.getCollectorName()).append("{br}");
        // The header ends with a 32-dash rule, so the caller's first receipt line follows the
        // rule.
        sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
        return sb;
    }

    /** Create document header.
     * @param receivableHeader Receivable Header Controller class instance.
     */
    private static StringBuffer getHeader350(ReceivablesHeaderController receivableHeader) {
        // Builds the 48-column company header with the same layout as getHeader250; the tax number
        // and phones share one line here.
        StringBuffer sb = new StringBuffer();
        getUser();
        CompaniesModel companyModel = new CompaniesModel(_Activity.get());
        CompaniesController company = companyModel.getCompany(receivableHeader.getCompanyID());

        CollectorsModel collectorModel = new CollectorsModel(_Activity.get());
        // Unlike getHeader250, the collector is looked up with the receipt header's collector and
        // company codes.
        CollectorsController collector = collectorModel.getCollector(receivableHeader.getCollectorCode(), receivableHeader.getCompanyID());
        String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        sb.append("{reset}{center}{b}").append(company.getCompanyName()).append("{/b}{br}");

        sb.append("{reset}{left}").append(company.getCompanyAddress())
                .append("{br}");
        sb.append("{reset}{left}").append(company.getCompanyRnc()).append(", ").append(company.getCompanyPhones())
                .append("{br}");
        sb.append("{reset}{left}").append("FECHA: ").append(date).append("{br}").append("{br}");

        // The title uses the {w} tag in addition to {b} and {h}, matching the plain title the 350
        // layout prints for receipts from another company.
        sb.append("{reset}{center}{b}{w}{h}").append("RECIBO DE INGRESO").append("{/h}{/w}{/b}").append("{br}").append("{br}");

        sb.append("{reset}{left}").append("COBRADOR: ").append(receivableHeader.getCollectorCode()).append(" - ").append(collector.getCollectorName()).append("{br}");
        sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
        return sb;
    }

    /** Create document footer */
    private static StringBuffer getFooter() {
        // Returns a single centered fixed line; callers skip it under the company-header
        // condition.
        StringBuffer sb = new StringBuffer();

        sb.append("{reset}{center}").append("SDM - NORTHWIND")
                .append("{br}");
        return sb;
    }
}
