/*
 * Builds a deposit-of-invoices receipt and prints it on whichever printer type the current user
 * has configured. printDepositOfInvoices may first ask the user to confirm. printOrEnabledPrinter
 * then loads the customer once and branches on the printer flags. Two types only get a warning
 * toast, two hand the job to runnable classes on a new thread, and the other two go through
 * PrinterRepository.init and printDDP. For those last two, a tagged-text receipt sized to 32 or 48
 * columns is printed between an optional logo and banner, and the markAsPrinted and
 * cancelPermission callbacks run only after the last copy is flushed.
 */
package com.pelranix.sdmv2.repositories.print;

import android.graphics.Bitmap;
import android.os.CountDownTimer;

import androidx.appcompat.app.AlertDialog;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.PrinterRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P58C.P58C2ConnectDepositOfInvoices;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P80C.P80C2ConnectDepositOfInvoices;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoices;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesItem;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.image.ImageUtil;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Every method is static and works on shared state such as _Activity, _User, _SettingController,
 * _Host and _DeviceSetting, not on instance fields.
 */
public class DepositOfInvoicesPrint extends Repository {

    /**
     * Public method print deposit of invoices
     */
    public static void printDepositOfInvoices(DepositOfInvoices depositOfInvoice, Runnable markAsPrinted, Runnable cancelPermission, boolean ask){

        // The print path is wrapped in one Runnable so the same code runs either as the dialog's
        // action or right away when ask is false.
        Runnable runnable = () -> printOrEnabledPrinter(depositOfInvoice, markAsPrinted, cancelPermission);

        if(ask){

            // With ask true, the runnable is handed to the yes/no dialog as its action, so nothing
            // prints or runs any callback until that dialog invokes it.
            CreateDialog.YesNo(
                    _Activity.get(),
                    _Activity.get().getString(R.string.app_name_large),
                    _Activity.get().getString(R.string.alert_dialog_message_print_deposit_of_invoices),
                    runnable,
                    R.mipmap.ic_print
            );

        } else {
            runnable.run();
        }
    }

    /**
     * Private method for print or enabled printer (retry connection)
     * @param depositOfInvoice
     * @param cancelPermission
     */
    private static void printOrEnabledPrinter(DepositOfInvoices depositOfInvoice, Runnable markAsPrinted, Runnable cancelPermission){

        // Initiates sharePreference
        getUser();

        // The customer is looked up once here and the same controller is passed to every printer
        // path and every copy, so it is not fetched again per copy.
        CustomersController customersController = new CustomersModel(_Activity.get(), _DeviceSetting).getCustomerByCodeNew(depositOfInvoice.getCustomer_code(), true, null);

        // This type, and the one checked in the last branch, only shows a warning toast; neither
        // callback runs, so the deposit is not marked as printed.
        if(_User.isZebraMZ320()) {
            FancyToast.makeText(_Activity.get(), "Formato no disponible para ésta impresora", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        } else if(_User.isDatecs250() || _User.isDatecs350()){

            // Formatting and printing happen inside the init callback, so nothing is sent before
            // PrinterRepository.init invokes it.
            PrinterRepository.init(() -> {
                // Callbacks go only to the last copy. With 3 copies, printDDP runs with nulls,
                // then printDPPCopies(…, 2) prints once more with nulls and recurses with 1, and
                // that final call prints with markAsPrinted and cancelPermission.
                if (_SettingController.getPrint_copies() > 1) {
                    printDDP(depositOfInvoice, customersController, null, null);
                    printDPPCopies(depositOfInvoice, customersController, markAsPrinted, cancelPermission, _SettingController.getPrint_copies() - 1);
                } else {
                    printDDP(depositOfInvoice, customersController, markAsPrinted, cancelPermission);
                }
            });

        } else if(_User.isP80_2Connect()){

            // These printer types get their own runnable with the same four inputs, started on a
            // new thread; formatting and callback handling are left to that class.
            Thread thread = new Thread(new P80C2ConnectDepositOfInvoices(depositOfInvoice, customersController, markAsPrinted, cancelPermission));
            thread.start();

        } else if(_User.isP58_2Connect()){

            Thread thread = new Thread(new P58C2ConnectDepositOfInvoices(depositOfInvoice, customersController, markAsPrinted, cancelPermission));
            thread.start();

        }else if(_User.isPOS_2C_V10()) {
            FancyToast.makeText(_Activity.get(), "Formato no disponible para ésta impresora", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
    }

    /**
     * Prints the remaining copies, optionally showing a countdown before each one
     */
    private static void printDPPCopies(DepositOfInvoices depositOfInvoice, CustomersController customersController, Runnable markAsPrinted, Runnable cancelPermission, int copies){

        // Each step prints one copy and recurses with copies - 1 until copies is 1, which prints
        // the final copy with the real callbacks. Because of this, a copies value of 1 passed in
        // prints exactly one more receipt.
        Runnable copy = () -> {
            if (copies > 1){
                printDDP(depositOfInvoice, customersController, null, null);
                printDPPCopies(depositOfInvoice, customersController, markAsPrinted, cancelPermission, copies - 1);
            } else {
                printDDP(depositOfInvoice, customersController, markAsPrinted, cancelPermission);
            }
        };

        // When the wait setting equals 1, a non-cancellable countdown dialog is shown before each
        // extra copy. Any other value prints the next copy at once.
        if(_SettingController.getWait_to_print_copy() == 1) {
            // The dialog and CountDownTimer are built on the UI thread, because this method may be
            // reached from a printer job off the main thread.
            _Activity.get().runOnUiThread(() -> {
                final AlertDialog alertDialog = new AlertDialog.Builder(_Activity.get()).create();
                alertDialog.setTitle("Conteo para próxima copia:");
                // The seconds are padded to two digits, so a wait of 5 shows "00:05" and a wait of
                // 12 shows "00:12".
                alertDialog.setMessage("" + "00:" + new DecimalFormat("00").format(_SettingController.getWaiting_time_to_print_copy()));
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                // The timer ticks every second for waiting-time × 1000 ms. For a wait of 5, that
                // is 5000 ms, and onTick updates the shown seconds from millisUntilFinished /
                // 1000.
                new CountDownTimer(1000L * _SettingController.getWaiting_time_to_print_copy(), 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        alertDialog.setMessage("" + "00:" + new DecimalFormat("00").format((millisUntilFinished / 1000L)));
                    }

                    @Override
                    public void onFinish() {
                        // The isShowing check avoids dismissing a dialog that is no longer on
                        // screen before the next copy starts.
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        // The next copy, and any further countdowns, start only after the timer
                        // finishes, so copies are spaced by the configured wait.
                        copy.run();
                    }
                }.start();
            });
        } else {
            copy.run();
        }
    }

    /**
     * Private method for decide what type of model print
     * @param depositOfInvoice
     * @param customersController
     * @param cancelPermission
     */
    private static void printDDP(DepositOfInvoices depositOfInvoice, CustomersController customersController, Runnable markAsPrinted, Runnable cancelPermission){

        // Get sharedPreferences
        getUser();

        // getUser is called again here because this also runs for later copies. If neither flag is
        // set, nothing prints and the callbacks are dropped.
        if(_User.isDatecs250()){

            printDPP250(depositOfInvoice, customersController, markAsPrinted, cancelPermission);

        } else if(_User.isDatecs350()){

            printDPP350(depositOfInvoice, customersController, markAsPrinted, cancelPermission);

        }
    }

    /**
     * Private method to format and print deposit of invoice in datecs 250
     */
    private static void printDPP250(DepositOfInvoices dq, CustomersController customersController, Runnable markAsPrinted, Runnable cancelPermission){

        // The whole build-and-print sequence is one printer job, so text, images, feed and flush
        // go through the printer in this order.
        PrinterRepository.doJob(() -> {

            // Create new string builder
            StringBuilder sb = new StringBuilder();

            // Add getHeader
            sb.append(getHeader250(dq));

            // Print deposit number
            sb.append("{reset}{left}DEPOSITO #: " + dq.getDeposit_of_invoices_id() + "{br}");

            // Print deposit date
            sb.append("{reset}{left}FECHA: " + dq.getDeposit_of_invoices_date() + "{br}");

            // Print client
            sb.append("{reset}{left}{b}CLIENTE: " + customersController.getCustomerCode() + " - " + customersController.getCustomerName() + "{/b}{br}");

            // Separator line
            sb.append("{reset}" + ADGString.repeat("-", 32) + "{br}");

            // Print header
            sb.append("{reset}{left}{b}" + "FACTURA" + ADGString.space(9) + "FECHA" + ADGString.space(4) + "BALANCE" + "{/b}{br}");

            // Separator line
            sb.append("{reset}" + ADGString.repeat("-", 32) + "{br}");

            // Rows follow the 32-column header: "FACTURA" plus 9 spaces takes 16 columns, "FECHA"
            // plus 4 spaces ends at 25, and "BALANCE" ends at 32. Each item therefore uses two
            // lines, invoice and date on the first and the balance on the second.
            for (DepositOfInvoicesItem depositOfItem: dq.getDepositOfInvoicesItems()) {

                String balance = ADGString.DecimalFormat(depositOfItem.getInvoice_balance());
                String invoice = "";

                // A non-empty payment code is appended after a dash. Invoice "F100" with payment
                // "2" gives "F100-2", 6 characters, which is then padded with 10 spaces to reach
                // column 16.
                if (depositOfItem.getPayment_code() != null && !depositOfItem.getPayment_code().isEmpty()){
                    invoice = depositOfItem.getInvoice_code() + "-" + depositOfItem.getPayment_code();
                } else {
                    invoice = depositOfItem.getInvoice_code();
                }

                // Print item

                sb.append("{reset}{left}" + invoice + ADGString.space(16 - invoice.length()) + depositOfItem.getInvoice_date() + "{br}");

                // The balance is right-aligned to column 32. An 8-character balance string gets 32
                // - 8 = 24 leading spaces.
                sb.append("{reset}{left}" + ADGString.space(32 - balance.length()) + balance + "{br}");
            }

            // Separator line
            sb.append("{reset}" + ADGString.repeat("-", 32) + "{br}");

            // Print total facturas
            sb.append("{reset}{left}{b}" + "FACTURAS: " + dq.getDepositOfInvoicesItems().size() + "{/b}{br}");

            // Print Total
            sb.append("{reset}{left}{b}" + "TOTAL: RD$" + ADGString.DecimalFormat(dq.getDeposit_of_invoices_total_amount()) + "{/b}{br}");

            // The note line is added only when the note is non-null and non-empty; a blank line is
            // inserted above it on this layout.
            if (dq.getDeposit_of_invoices_note() != null && !dq.getDeposit_of_invoices_note().isEmpty()) {
                sb.append("{reset}{left}{br}" + "NOTA: " + dq.getDeposit_of_invoices_note() + "{br}");
            }

            // Signature line
            sb.append("{reset}{br}{br}" + ADGString.repeat("-", 32) + "{br}");

            // Print message
            sb.append("{reset}{center}{s}Firma{/s}" + "{w}{br}{br}");

            // Add getFooter
            sb.append(getFooter());

            try {

                // The logo is fetched from the host on each print and printed before the text. A
                // null result skips the image without failing the job.
                Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");

                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    // getPixels fills a row-major array of width × height ARGB ints with stride
                    // width, which is the form printImage takes along with the dimensions.
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pixels, width, height, 1, false);
                }

                // Print text
                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());

                // The banner is fetched the same way but printed after the text, so it ends up
                // below the footer.
                Bitmap banner = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");

                if (banner != null) {
                    int width = banner.getWidth();
                    int height = banner.getHeight();

                    int[] pixels = new int[width * height];
                    banner.getPixels(pixels, 0, width, 0, 0, width, height);

                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pixels, width, height, 1, false);
                }

                PrinterRepository.printer.reset();
                // reset, feedPaper(110) and flush come last, so everything queued above reaches
                // the printer before the callbacks run.
                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

                // cancelPermission runs before markAsPrinted, and both run only when no
                // IOException was thrown. Null callbacks, as used for intermediate copies, are
                // skipped.
                if (cancelPermission != null) {
                    cancelPermission.run();
                }

                if (markAsPrinted != null){
                    markAsPrinted.run();
                }

            }
            catch (IOException e) {
                e.printStackTrace();
                // On any IOException from fetching images or printing, neither callback runs. The
                // failure message is reported together with PrinterRepository.restart.
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);
            }

        });
    }

    /**
     * Private method to format and print deposit of invoice in datecs 350
     */
    private static void printDPP350(DepositOfInvoices dq, CustomersController customersController, Runnable markAsPrinted, Runnable cancelPermission){

        PrinterRepository.doJob(() -> {

            // Create new string builder
            StringBuilder sb = new StringBuilder();

            // Add getHeader
            sb.append(getHeader350(dq));

            // Print deposit number and date
            String deposit_id = "DEPOSITO #: " + dq.getDeposit_of_invoices_id();

            String date = "FECHA: " + dq.getDeposit_of_invoices_date();

            // Deposit number and date share one 48-column line, each in its own 24-column half.
            // "DEPOSITO #: 15" is 14 characters and gets 10 trailing spaces. The date part gets 24
            // minus its own length in leading spaces, so it ends at column 48.
            sb.append("{reset}{left}" + deposit_id + ADGString.space(24 - deposit_id.length()) + ADGString.space(24 - date.length()) + date + "{br}");

            // Print client
            sb.append("{reset}{left}{b}CLIENTE: " + customersController.getCustomerCode() + " - " + customersController.getCustomerName() + "{/b}{br}");

            // Separator line
            sb.append("{reset}" + ADGString.repeat("-", 48) + "{br}");

            // Print header
            sb.append("{reset}{left}{b}" + "FACTURA" + ADGString.space(14) + "FECHA" + ADGString.space(15) + "BALANCE" + "{/b}{br}");

            // Separator line
            sb.append("{reset}" + ADGString.repeat("-", 48) + "{br}");

            // Each item is a single 48-column row matching the header: invoice padded to 16, 3
            // spaces, the date, 3 spaces, then the balance right-aligned in 16. With a
            // 10-character date that totals 16 + 3 + 10 + 3 + 16 = 48.
            for (DepositOfInvoicesItem depositOfItem: dq.getDepositOfInvoicesItems()) {

                String balance = ADGString.DecimalFormat(depositOfItem.getInvoice_balance());
                String invoice = "";

                if (depositOfItem.getPayment_code() != null && !depositOfItem.getPayment_code().isEmpty()){
                    invoice = depositOfItem.getInvoice_code() + "-" + depositOfItem.getPayment_code();
                } else {
                    invoice = depositOfItem.getInvoice_code();
                }

                // Print item
                sb.append("{s}{reset}{left}" + invoice + ADGString.space(16 - invoice.length()) + ADGString.space(3) + depositOfItem.getInvoice_date() + ADGString.space(3) + ADGString.space(16 - balance.length()) + balance + "{br}{/s}");
            }

            // Separator line
            sb.append("{reset}" + ADGString.repeat("-", 48) + "{br}");

            // Print total facturas
            String total_fac = "TOTAL FACTURAS: " + dq.getDepositOfInvoicesItems().size();

            String total = "TOTAL: RD$" + ADGString.DecimalFormat(dq.getDeposit_of_invoices_total_amount());

            // Totals use the same two-half split as the deposit line: the count is left-aligned in
            // the first 24 columns and the amount is right-aligned to column 48.
            sb.append("{reset}{left}{b}" + total_fac + ADGString.space(24 - total_fac.length()) + ADGString.space(24 - total.length()) + total + "{/b}{br}");

            if (dq.getDeposit_of_invoices_note() != null && !dq.getDeposit_of_invoices_note().isEmpty()) {
                sb.append("{reset}{left}" + "NOTA: " + dq.getDeposit_of_invoices_note() + "{br}");
            }

            // Signature line
            sb.append("{reset}{br}{br}" + ADGString.repeat("-", 48) + "{br}");

            // Print message
            sb.append("{reset}{center}{s}Firma{/s}" + " {w}{br}{br}");

            // Add getFooter
            sb.append(getFooter());

            try {

                // Image and printing steps below match printDPP250, including the callback order
                // and error handling; only the text layout differs.
                Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");

                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pixels, width, height, 1, false);
                }

                // Print text
                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());

                Bitmap banner = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");

                if (banner != null) {
                    int width = banner.getWidth();
                    int height = banner.getHeight();

                    int[] pixels = new int[width * height];
                    banner.getPixels(pixels, 0, width, 0, 0, width, height);

                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pixels, width, height, 1, false);
                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

                if (cancelPermission != null) {
                    cancelPermission.run();
                }

                if (markAsPrinted != null){
                    markAsPrinted.run();
                }

            }
            catch (IOException e) {
                e.printStackTrace();
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);
            }

        });
    }

    /**
     * Returns a StringBuffer that the caller appends to its StringBuilder. Company and seller are
     * read from the database on every call, so each copy repeats these lookups.
     */
    private static StringBuffer getHeader250(DepositOfInvoices dq){

        final StringBuffer sb = new StringBuffer();

        // Initiates sharePreference
        getUser();

        // Get company details
        CompaniesController _Company = new CompaniesModel(_Activity.get()).getCompany(dq.getCompany_id());

        // Get seller
        SellersController _Seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(dq.getSeller_code());

        // Current date and time
        String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        // Name, address, RNC and phones each go on their own line to fit the 32-column width.
        sb.append("{reset}{center}{b}" + _Company.getCompanyName() + "{/b}{br}");
        sb.append("{reset}{left}{s}" + _Company.getCompanyAddress() + "{br}");
        sb.append("{left}" + _Company.getCompanyRnc() + "{br}");
        sb.append("{left}" + _Company.getCompanyPhones() + "{br}");
        // This FECHA is the moment of printing, in 12-hour format with an AM/PM marker, not the
        // deposit date printed below the header.
        sb.append("{left}FECHA: " + date + "{s}{br}{br}");

        // Centered title
        sb.append("{reset}{center}{b}{h}" + "DEPOSITO DE FACTURAS" + "{/h}{/b}{br}{br}");

        // Add left Seller
        sb.append("{reset}{left}VENDEDOR: " + _Seller.getSellerCode() + " - " + _Seller.getSellerName() + "{br}");

        // Separator line
        sb.append("{reset}" + ADGString.repeat("-", 32) + "{br}");

        return sb;
    }

    /**
     * Same content as getHeader250, but laid out for 48 columns: the separator is 48 dashes and
     * the title also carries the {w} tag.
     */
    private static StringBuffer getHeader350(DepositOfInvoices dof){

        final StringBuffer sb = new StringBuffer();

        // Initiates sharePreference
        getUser();

        // Get company details
        CompaniesController _Company = new CompaniesModel(_Activity.get()).getCompany(dof.getCompany_id());

        // Get seller
        SellersController _Seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(dof.getSeller_code());

        // Current date and time
        String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        sb.append("{reset}{center}{b}" + _Company.getCompanyName() + "{/b}{br}");
        sb.append("{reset}{left}" + _Company.getCompanyAddress() + "{br}");
        // The wider paper lets RNC and phones share one line, separated by a comma.
        sb.append("{reset}{left}" + _Company.getCompanyRnc() + ", " + _Company.getCompanyPhones() + "{br}");
        sb.append("{reset}{left}FECHA: " + date + "{br}{br}");

        // Centered title
        sb.append("{reset}{center}{b}{w}{h}" + "DEPOSITO DE FACTURAS" + "{/h}{/w}{/b}{br}{br}");

        // Add left Seller
        sb.append("{reset}{left}VENDEDOR: " + _Seller.getSellerCode() + " - " + _Seller.getSellerName() + "{br}");

        // Separator line
        sb.append("{reset}" + ADGString.repeat("-", 48) + "{br}");

        return sb;
    }

    /**
     * A fixed, centered single line appended after the signature block on both layouts.
     */
    private static StringBuffer getFooter(){

        final StringBuffer sb = new StringBuffer();

        // Print footer
        sb.append("{reset}{center}" + "SDM - ACMESOFT" + "{br}");

        return sb;
    }
}
