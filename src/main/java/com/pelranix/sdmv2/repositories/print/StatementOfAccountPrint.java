/*
 * Prints a customer's statement of account (receivable invoices, their balances and a total) on
 * whichever receipt printer the current user is set up for. The public entry can ask for a yes/no
 * confirmation first, then checks the printer type in order. One type receives its data through
 * static fields before a no-argument print call. Three others each get a runnable started on a new
 * thread. The remaining two share a tagged-text path built here at 32 or 48 columns, which prints
 * an optional logo, the text and an optional banner, then feeds and flushes; extra copies chain
 * recursively, optionally separated by an on-screen countdown.
 */
package com.pelranix.sdmv2.repositories.print;

import android.graphics.Bitmap;
import android.os.CountDownTimer;

import androidx.appcompat.app.AlertDialog;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.PrinterRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P58C.P58C2ConnectStatementOfAccount;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P80C.P80C2ConnectStatementOfAccount;
import com.pelranix.sdmv2.repositories.print.printer2Connect.POS2CV10.POS2CV10StatementOfAccount;
import com.pelranix.sdmv2.repositories.print.zebra.ZebraStatementOfAccount;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.image.ImageUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class StatementOfAccountPrint extends Repository {

    /**
     * The work is wrapped in a runnable so the same code can go to the confirmation dialog or run
     * at once; with wait_confirmation false no dialog is shown and printing starts on the calling
     * thread.
     */
    public static void printStatementOfAccount(final ArrayList<ReceivableInvoicesController> invoices, final CustomersController _Customer, boolean wait_confirmation) {
        final Runnable runnable = () -> printOrEnabledPrinter(invoices, _Customer);

        if (wait_confirmation)
            CreateDialog.YesNo(_Activity.get(), _Activity.get().getString(R.string.app_name_large),
                    _Activity.get().getString(R.string.alert_dialog_message_print_statement_of_account), runnable);
        else
            runnable.run();
    }

    private static void printOrEnabledPrinter(ArrayList<ReceivableInvoicesController> invoices, CustomersController _Customer) {
        // getUser() refreshes _User before the type checks. The first matching check wins, and if
        // none matches nothing prints and no error is shown.
        getUser();

        if (_User.isZebraMZ320()) {
            printZebra(invoices, _Customer);
        } else if (_User.isDatecs250() || _User.isDatecs350()) {
            // The first copy is printed inside the init callback and any extras are handed to
            // printDPPCopies. For example, a setting of 3 prints one copy here and passes 2 on. A
            // setting of 1, 0 or below prints exactly one copy.
            PrinterRepository.init(() -> {
                if (_SettingController.getPrint_copies() > 1) {
                    printDDP(invoices, _Customer);
                    printDPPCopies(invoices, _Customer, _SettingController.getPrint_copies() - 1);
                } else {
                    printDDP(invoices, _Customer);
                }
            });
        } else if (_User.isP80_2Connect()) {
            // Each of these branches hands the invoices and customer to a runnable on its own
            // thread, so this method returns before printing finishes.
            Thread thread = new Thread(new P80C2ConnectStatementOfAccount(invoices, _Customer));
            thread.start();
        } else if (_User.isP58_2Connect()) {
            Thread thread = new Thread(new P58C2ConnectStatementOfAccount(invoices, _Customer));
            thread.start();
        } else if (_User.isPOS_2C_V10()) {
            Thread thread = new Thread(new POS2CV10StatementOfAccount(invoices, _Customer));
            thread.start();
        }
    }

    private static void printZebra(ArrayList<ReceivableInvoicesController> invoices, CustomersController _Customer) {
        // printStatementOfAccount takes no arguments, so the data goes through shared static
        // fields that must be set before the call; a later call overwrites them.
        ZebraStatementOfAccount.invoices = invoices;
        ZebraStatementOfAccount.customer = _Customer;
        ZebraStatementOfAccount.printStatementOfAccount();
    }

    private static void printDDP(final ArrayList<ReceivableInvoicesController> invoices, final CustomersController _Customer) {
        // The type is checked again because this is also reached later from the copy chain; if
        // neither type matches, nothing prints.
        getUser();

        if (_User.isDatecs250())
            printDPP250(invoices, _Customer);
        else if (_User.isDatecs350())
            printDPP350(invoices, _Customer);
    }

    /**
     * Each step waits (if configured), prints one copy and recurses with copies - 1 until copies
     * reaches 1. For copies = 2 that means wait, print, wait, print. The caller passes at least 1;
     * any value of 1 or less still prints one copy.
     */
    private static void printDPPCopies(final ArrayList<ReceivableInvoicesController> invoices, final CustomersController _Customer, final int copies) {
        Runnable runnable = () -> {
            if (copies > 1) {
                printDDP(invoices, _Customer);
                printDPPCopies(invoices, _Customer, copies - 1);
            } else
                printDDP(invoices, _Customer);
        };

        // Only a setting of exactly 1 enables the countdown. The dialog is built on the UI thread
        // and cannot be cancelled or dismissed by touch, so the user cannot skip the wait.
        if (_SettingController.getWait_to_print_copy() == 1) {
            _Activity.get().runOnUiThread(() -> {
                final AlertDialog alertDialog = new AlertDialog.Builder(_Activity.get()).create();
                alertDialog.setTitle("Conteo para próxima copia:");
                alertDialog.setMessage("00:" + new DecimalFormat("00").format(_SettingController.getWaiting_time_to_print_copy()));
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);

                alertDialog.show();

                // The timer runs for the configured number of seconds and ticks every second. Its
                // callbacks run on the UI thread that created it, so the next copy is started from
                // there.
                new CountDownTimer(1000L * _SettingController.getWaiting_time_to_print_copy(), 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates the remaining time; 4987 ms shows as "00:04".
                        alertDialog.setMessage("00:" + new DecimalFormat("00").format(millisUntilFinished / 1000));
                    }

                    public void onFinish() {
                        // The isShowing check avoids dismissing a dialog that is no longer on
                        // screen before the next copy runs.
                        if (alertDialog.isShowing())
                            alertDialog.dismiss();

                        runnable.run();
                    }
                }.start();
            });
        } else
            runnable.run();
    }

    /**
     * 32-column layout. The text is built with brace tags ({b}, {br}, {s} and so on) that
     * printTaggedText interprets, and the whole job runs inside PrinterRepository.doJob.
     */
    private static void printDPP250(final ArrayList<ReceivableInvoicesController> invoices, final CustomersController _Customer) {
        PrinterRepository.doJob(() -> {
            StringBuilder sb = new StringBuilder();
            sb.append(getHeader250());

            sb.append("{reset}{left}{b}CLIENTE: ").append(_Customer.getCustomerCode()).append(" - ").append(_Customer.getCustomerName()).append("{/b}{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            // The column heading fills exactly 32 characters: "FACTURA" plus 9 spaces ends at 16,
            // "FECHA" plus 4 spaces ends at 25, and "BALANCE" ends at 32.
            sb.append("{reset}{left}{b}FACTURA").append(ADGString.space(9)).append("FECHA").append(ADGString.space(4)).append("BALANCE").append("{/b}{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            double total_balance = 0.00;
            // Each invoice takes two printed lines: number and date, then the balance
            // right-aligned. The running sum is kept as a double and formatted only once, after
            // the loop.
            for (ReceivableInvoicesController _Receivable_Invoice : invoices) {
                total_balance += _Receivable_Invoice.getInvoiceBalance();
                String invoice_balance = ADGString.DecimalFormat(_Receivable_Invoice.getInvoiceBalance());

                String invoice_number;
                // The payment code is joined with a hyphen only when it is non-null and non-empty;
                // invoice "F100" with payment "3" becomes "F100-3".
                if (_Receivable_Invoice.getPaymentCode() != null && !_Receivable_Invoice.getPaymentCode().isEmpty())
                    invoice_number = _Receivable_Invoice.getInvoiceCode() + "-" + _Receivable_Invoice.getPaymentCode();
                else
                    invoice_number = _Receivable_Invoice.getInvoiceCode();

                // The number is padded to 16 characters so the date starts at column 17; "F100-3"
                // (6 characters) gets 10 spaces.
                sb.append("{reset}{left}").append(invoice_number).append(ADGString.space(16 - invoice_number.length()));
                sb.append(_Receivable_Invoice.getInvoiceDate()).append("{br}");

                // Right-aligns the balance to column 32; a formatted balance of 8 characters gets
                // 24 leading spaces.
                sb.append("{reset}{left}").append(ADGString.space(32 - invoice_balance.length()));
                sb.append(invoice_balance).append("{br}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            // With an empty list this still prints a count of 0 and a zero total.
            sb.append("{reset}{left}{b}").append("FACTURAS: ").append(invoices.size()).append("{/b}{br}");
            sb.append("{reset}{left}{b}").append("TOTAL: RD$").append(ADGString.DecimalFormat(total_balance)).append("{/b}{br}");

            sb.append("{reset}{br}{br}").append(ADGString.repeat("-", 32)).append("{br}");

            sb.append("{reset}{center}{s}Firma{/s} {w}{br}{br}");

            sb.append(getFooter());

            // The order is logo, text, banner, then feed and flush. Each image is fetched from the
            // host on every print, including every copy, and a null result skips that image. The
            // pixels are copied row by row into an ARGB array of width times height, and reset()
            // returns the printer to defaults before each part.
            try {
                Bitmap bitmapImage;

                bitmapImage = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");

                if (bitmapImage != null) {
                    final int width = bitmapImage.getWidth();
                    final int height = bitmapImage.getHeight();
                    final int[] argb = new int[width * height];

                    bitmapImage.getPixels(argb, 0, width, 0, 0, width, height);

                    PrinterRepository.printer.reset();

                    PrinterRepository.printer.printImage(argb, width, height, 1, false);
                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());

                bitmapImage = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");

                if (bitmapImage != null) {
                    final int width = bitmapImage.getWidth();
                    final int height = bitmapImage.getHeight();
                    final int[] argb = new int[width * height];

                    bitmapImage.getPixels(argb, 0, width, 0, 0, width, height);

                    PrinterRepository.printer.reset();

                    PrinterRepository.printer.printImage(argb, width, height, 1, false);
                }

                PrinterRepository.printer.reset();
                // The paper feed pushes the signature area and footer past the tear bar, and flush
                // sends anything still buffered.
                PrinterRepository.printer.feedPaper(110);

                PrinterRepository.printer.flush();
            } catch (IOException e) {
                e.printStackTrace();

                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);
            }
        });
    }

    /**
     * 48-column layout. Unlike the 32-column version, each invoice fits on one small-font line
     * with number, date and balance.
     */
    private static void printDPP350(final ArrayList<ReceivableInvoicesController> invoices, final CustomersController _Customer) {
        PrinterRepository.doJob(() -> {
            StringBuilder sb = new StringBuilder();
            sb.append(getHeader350());

            sb.append("{reset}{left}{b}CLIENTE: ").append(_Customer.getCustomerCode()).append(" - ").append(_Customer.getCustomerName()).append("{/b}{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            // Heading positions: "FACTURA" plus 14 spaces ends at 21, "FECHA" plus 15 spaces ends
            // at 41, and "BALANCE" ends at 48.
            sb.append("{reset}{left}{b}FACTURA").append(ADGString.space(14)).append("FECHA").append(ADGString.space(15)).append("BALANCE").append("{/b}{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            double total_balance = 0.00;
            for (ReceivableInvoicesController _Receivable_Invoice : invoices) {
                total_balance += _Receivable_Invoice.getInvoiceBalance();
                String invoice_balance = ADGString.DecimalFormat(_Receivable_Invoice.getInvoiceBalance());

                String invoice_number;
                if (_Receivable_Invoice.getPaymentCode() != null && !_Receivable_Invoice.getPaymentCode().isEmpty())
                    invoice_number = _Receivable_Invoice.getInvoiceCode() + "-" + _Receivable_Invoice.getPaymentCode();
                else
                    invoice_number = _Receivable_Invoice.getInvoiceCode();

                // The number is padded to 16 characters plus 3 spaces, and after the date come 3
                // more spaces and the balance right-aligned in 16. With a 10-character date the
                // row totals 19 + 10 + 3 + 16 = 48 columns.
                sb.append("{s}{reset}{left}").append(invoice_number).append(ADGString.space(16 - invoice_number.length())).append(ADGString.space(3));
                sb.append(_Receivable_Invoice.getInvoiceDate()).append(ADGString.space(3)).append(ADGString.space(16 - invoice_balance.length())).append(invoice_balance).append("{br}{/s}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            String total_invoices = "TOTAL FACTURAS: " + invoices.size();
            String total = "TOTAL: RD$" + ADGString.DecimalFormat(total_balance);

            // The line is split into two 24-column halves: the count left-aligned in the first and
            // the total right-aligned in the second. "TOTAL FACTURAS: 5" (17 characters) gets 7
            // spaces, and "TOTAL: RD$500.00" (16 characters) gets 8 leading spaces.
            sb.append("{reset}{left}{b}").append(total_invoices).append(ADGString.space(24 - total_invoices.length())).append(ADGString.space(24 - total.length())).append(total).append("{/b}{br}");

            sb.append("{reset}{br}{br}").append(ADGString.repeat("-", 48)).append("{br}");

            sb.append("{reset}{center}{s}Firma{/s} {w}{br}{br}");

            sb.append(getFooter());

            try {
                Bitmap bitmapImage;

                bitmapImage = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");

                if (bitmapImage != null) {
                    final int width = bitmapImage.getWidth();
                    final int height = bitmapImage.getHeight();
                    final int[] argb = new int[width * height];

                    bitmapImage.getPixels(argb, 0, width, 0, 0, width, height);

                    PrinterRepository.printer.reset();

                    PrinterRepository.printer.printImage(argb, width, height, 1, false);
                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());

                bitmapImage = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");

                if (bitmapImage != null) {
                    final int width = bitmapImage.getWidth();
                    final int height = bitmapImage.getHeight();
                    final int[] argb = new int[width * height];

                    bitmapImage.getPixels(argb, 0, width, 0, 0, width, height);

                    PrinterRepository.printer.reset();

                    PrinterRepository.printer.printImage(argb, width, height, 1, false);
                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.feedPaper(110);

                PrinterRepository.printer.flush();
            } catch (IOException e) {
                e.printStackTrace();

                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);
            }
        });
    }

    /**
     * The company and seller are looked up from the device settings on every call, so each copy
     * shows a fresh print time. The date pattern uses a 12-hour clock with an AM/PM marker.
     */
    private static StringBuffer getHeader250() {
        StringBuffer sb = new StringBuffer();

        getUser();

        CompaniesModel _CompanyModel = new CompaniesModel(_Activity.get());
        CompaniesController _Company = _CompanyModel.getCompany(_DeviceSetting.getDeviceSettingCompanyCode());

        SellersModel _SellerModel = new SellersModel(_Activity.get(), _DeviceSetting);
        SellersController _Seller = _SellerModel.getSeller(_DeviceSetting.getDeviceSettingSellerCode());

        String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        sb.append("{reset}{center}{b}").append(_Company.getCompanyName()).append("{/b}{br}");
        sb.append("{reset}{left}{s}").append(_Company.getCompanyAddress()).append("{br}");
        sb.append("{left}").append(_Company.getCompanyRnc()).append("{br}");
        sb.append("{left}").append(_Company.getCompanyPhones()).append("{br}");
        sb.append("{left}FECHA: ").append(date).append("{/b}{br}{br}");
        // Title
        sb.append("{reset}{center}{b}{h}").append("ESTADO DE CUENTA").append("{/h}{/b}{br}{br}");
        // Seller
        sb.append("{reset}{left}VENDEDOR: ").append(_Seller.getSellerCode()).append(" - ").append(_Seller.getSellerName()).append("{br}");
        sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
        return sb;
    }

    /**
     * Same lookups as the 32-column header, but the RNC and phones share one line and the title
     * adds {w} for width.
     */
    private static StringBuffer getHeader350() {
        StringBuffer sb = new StringBuffer();

        getUser();

        CompaniesModel _CompanyModel = new CompaniesModel(_Activity.get());
        CompaniesController _Company = _CompanyModel.getCompany(_DeviceSetting.getDeviceSettingCompanyCode());

        SellersModel _SellerModel = new SellersModel(_Activity.get(), _DeviceSetting);
        SellersController _Seller = _SellerModel.getSeller(_DeviceSetting.getDeviceSettingSellerCode());

        String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        sb.append("{reset}{center}{b}").append(_Company.getCompanyName()).append("{/b}{br}");
        sb.append("{reset}{left}").append(_Company.getCompanyAddress()).append("{br}");
        sb.append("{reset}{left}").append(_Company.getCompanyRnc()).append(", ").append(_Company.getCompanyPhones()).append("{br}");
        sb.append("{reset}{left}FECHA: ").append(date).append("{br}{br}");
        // Title
        sb.append("{reset}{center}{b}{w}{h}").append("ESTADO DE CUENTA").append("{/h}{/w}{/b}{br}{br}");
        // Seller
        sb.append("{reset}{left}VENDEDOR: ").append(_Seller.getSellerCode()).append(" - ").append(_Seller.getSellerName()).append("{br}");
        sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
        return sb;
    }

    /**
     * A single fixed, centered line closes every statement in both layouts.
     */
    private static StringBuffer getFooter() {
        StringBuffer sb = new StringBuffer();

        sb.append("{reset}{center}").append("SDM - EXAMPLECORP").append("{br}");

        return sb;
    }

}
