/*
 * Builds a bank deposit receipt as tagged text and prints it on a Datecs 250 or Datecs 350
 * printer. printDeposit optionally asks for confirmation first. printOrEnabledPrinter checks the
 * user's printer model and shows a warning for unsupported ones. For Datecs models it initialises
 * the printer with printDDP as the callback, which picks the layout for the model. printDPP250 and
 * printDPP350 assemble the header, receipt lines, totals, optional money breakdown, note,
 * signature and footer. They then send logo, text and banner to PrinterRepository.printer, using
 * the _User, _Activity, _SettingController and _Host state inherited from Repository.
 */
package com.pelranix.sdmv2.repositories.print;

import android.graphics.Bitmap;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.PrinterRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.bank_deposit.BankDeposit;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositMoneyCounter;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.image.ImageUtil;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.IOException;

public class BankDepositPrint extends Repository {

    /**
     * With ask true, the print runnable is handed to CreateDialog.YesNo along with the app title
     * and confirmation message. With ask false it runs at once on the calling thread.
     */
    public static void printDeposit(BankDeposit deposit, boolean ask) {
        Runnable run = () -> printOrEnabledPrinter(deposit);

        if (ask) {
            CreateDialog.YesNo(_Activity.get(), _Activity.get().getString(R.string.app_name_large),
                    _Activity.get().getString(R.string.alert_dialog_message_print_bank_deposit),
                    run,
                    R.mipmap.ic_print);
        } else
            run.run();
    }

    /**
     * Only the isDatecs250 and isDatecs350 models get a deposit format. The other models get a
     * warning toast.
     */
    private static void printOrEnabledPrinter(BankDeposit deposit) {
        // getUser() is called before any _User check, so the printer model read below comes from
        // that call. A model that matches none of the branches gets neither a print nor a toast.
        getUser();

        if (_User.isZebraMZ320()) {
            FancyToast.makeText(_Activity.get(), "Formato no disponible para ésta impresora", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        } else if (_User.isDatecs250() || _User.isDatecs350()) {
            // Printing is deferred to the init callback, so printDDP only runs once
            // PrinterRepository.init invokes it.
            PrinterRepository.init(() -> printDDP(deposit));
        } else if (_User.isP80_2Connect()) {
            FancyToast.makeText(_Activity.get(), "Formato no disponible para ésta impresora", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        } else if (_User.isP58_2Connect() || _User.isPOS_2C_V10()) {
            FancyToast.makeText(_Activity.get(), "Formato no disponible para ésta impresora", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
    }

    private static void printDDP(BankDeposit deposit) {
        // _User is read again here because this runs later, from the init callback, rather than
        // inside printOrEnabledPrinter.
        getUser();

        if (_User.isDatecs250())
            printDPP250(deposit);
        else if (_User.isDatecs350())
            printDPP350(deposit);
    }

    private static void printDPP250(BankDeposit deposit) {
        // The whole receipt is built and sent inside the doJob lambda, so any IOException from the
        // printer is handled by the catch at the end of this lambda.
        PrinterRepository.doJob(() -> {
            StringBuilder sbprint = new StringBuilder();

            // The header already ends with a 32-dash separator, so the deposit fields print
            // directly under the seller line.
            sbprint.append(getHeader250(deposit));

            sbprint.append("{reset}{left}DEPOSITO #: ").append(deposit.getBank_deposit_id()).append("{br}");
            sbprint.append("{reset}{left}FECHA: ").append(deposit.getBank_deposit_date()).append("{br}");
            sbprint.append("{reset}{left}BANCO: ").append(deposit.getBank_name()).append("{br}");
            sbprint.append("{reset}{left}CUENTA: ").append(deposit.getBank_account()).append("{br}");

            // 32 is the line width this layout assumes for the Datecs 250, and the same count is
            // used for every full-width separator below.
            sbprint.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
            // The heading spans exactly 32 characters: CLIENTE (7) + 1 space + FECHA (5) + 5 + 9
            // spaces + MONTO (5) = 32. This puts MONTO at the right edge.
            sbprint.append("{reset}{left}{b}CLIENTE")
                    .append(ADGString.space(1))
                    .append("FECHA")
                    .append(ADGString.space(5))
                    .append(ADGString.space(9))
                    .append("MONTO")
                    .append("{/b}{br}");
            sbprint.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            // Each receipt takes two lines: the customer name in small font, then code, date and
            // amount.
            for (ReceivablesHeaderController receipt : deposit.getDetails()) {
                sbprint.append("{reset}{left}{s}").append(receipt.getCustomerName()).append("{br}");
                // The amount is right-aligned by padding to 14 characters after the date. For
                // example, a formatted amount 8 characters long gets 14 - 8 = 6 spaces.
                // getReceiptIncomeDate must be at least 10 characters, or substring(0, 10) throws
                // StringIndexOutOfBoundsException.
                sbprint.append("{reset}{left}")
                        .append(receipt.getCustomerCode())
                        .append(ADGString.space(2))
                        .append(receipt.getReceiptIncomeDate().substring(0, 10))
                        .append(ADGString.space(14 - ADGString.DecimalFormat(receipt.getReceiptIncomeAmount()).length()))
                        .append(ADGString.DecimalFormat(receipt.getReceiptIncomeAmount()))
                        .append("{br}");
            }

            sbprint.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            // Cash, cheque and total come straight from the deposit's stored amounts. They are not
            // summed from the receipt lines above.
            sbprint.append("{reset}{left}")
                    .append("EFECTIVO: RD$").append(ADGString.DecimalFormat(deposit.getCash_amount()))
                    .append("{br}");
            sbprint.append("{reset}{left}")
                    .append("CHEQUE: RD$").append(ADGString.DecimalFormat(deposit.getCheque_amount()))
                    .append("{br}");
            sbprint.append("{reset}{left}{b}")
                    .append("TOTAL: RD$").append(ADGString.DecimalFormat(deposit.getTotal_amount()))
                    .append("{/b}{br}");

            // The breakdown prints only when the setting equals 1 and the deposit has at least one
            // money counter. The null check comes before isEmpty so a missing list is skipped
            // rather than dereferenced.
            if (_SettingController.getMoney_counter_in_bank_deposits() == 1 && deposit.getMoneyCounters() != null && !deposit.getMoneyCounters().isEmpty()) {
                // 12 dashes + DESGLOSE (8) + 12 dashes gives a 32-character centred title.
                sbprint.append("{reset}{br}")
                        .append(ADGString.repeat("-", 12))
                        .append("DESGLOSE")
                        .append(ADGString.repeat("-", 12))
                        .append("{br}");

                // MONEDA (6) + 3 + CANTIDAD (8) + 10 + MONTO (5) also totals 32 characters,
                // matching the row layout below.
                sbprint.append("{reset}{left}{b}MONEDA")
                        .append(ADGString.space(3))
                        .append("CANTIDAD")
                        .append(ADGString.space(10))
                        .append("MONTO")
                        .append("{/b}{br}");

                sbprint.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

                for (BankDepositMoneyCounter item : deposit.getMoneyCounters()) {
                    // Each row is 32 characters: the denomination left-aligned in 8, one space,
                    // the count right-aligned in 8, then denomination times count right-aligned in
                    // 15. For example, a count of 5 gets 8 - 1 = 7 leading spaces. A product that
                    // formats to 9 characters gets 15 - 9 = 6.
                    sbprint.append("{reset}{left}")
                            .append(ADGString.DecimalFormat(item.getDenomination()))
                            .append(ADGString.space(8 - ADGString.DecimalFormat(item.getDenomination()).length())) //Add spaces
                            .append(ADGString.space(1))
                            .append(ADGString.space(8 - String.valueOf(item.getCounter()).length())) //Add spaces
                            .append(item.getCounter())
                            .append(ADGString.space(15 - ADGString.DecimalFormat(item.getDenomination() * item.getCounter()).length())) //Add spaces
                            .append(ADGString.DecimalFormat((item.getDenomination() * item.getCounter())))
                            .append("{br}"); //End line
                }
            }

            // The note line is added only for a non-null, non-empty note, so deposits without one
            // print no NOTA label.
            if (deposit.getNote() != null && !deposit.getNote().isEmpty()) {
                sbprint.append("{reset}{left}{br}")
                        .append("NOTA: ")
                        .append(deposit.getNote())
                        .append("{br}");
            }

            // Two blank lines leave room to sign above the dashed line, and the small "Firma"
            // caption sits under it.
            sbprint.append("{reset}{br}{br}").append(ADGString.repeat("-", 32)).append("{br}");
            sbprint.append("{reset}{center}{s}Firma{/s}{w}{br}{br}");

            sbprint.append(getFooter());

            try {
                // The logo is fetched from the host on each print. When the fetch returns null,
                // the text still prints without it.
                Bitmap logo = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
                if (logo != null) {
                    int mWidth = logo.getWidth();
                    int mHeight = logo.getHeight();
                    // getPixels fills the array row by row with mWidth as the stride, which is the
                    // width * height layout printImage receives along with the same dimensions.
                    int[] imgData = new int[mWidth * mHeight];
                    logo.getPixels(imgData, 0, mWidth, 0, 0, mWidth, mHeight);
                    // reset is issued before every image and before the text so formatting from
                    // the previous block does not carry over.
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(imgData, mWidth, mHeight, 1, false);
                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sbprint.toString());

                // The banner is printed after the text, so the order on paper is logo, receipt
                // text, banner.
                Bitmap banner = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
                if (banner != null) {
                    int mWidth = banner.getWidth();
                    int mHeight = banner.getHeight();
                    int[] imgData = new int[mWidth * mHeight];
                    banner.getPixels(imgData, 0, mWidth, 0, 0, mWidth, mHeight);
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(imgData, mWidth, mHeight, 1, false);
                }

                PrinterRepository.printer.reset();
                // Paper is fed 110 before flush, so the last printed line clears the tear bar once
                // buffered data reaches the printer.
                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException from fetching, printing or flushing is reported with the
                // localized failure text plus the exception message. PrinterRepository.restart is
                // passed along with it.
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);
            }
        });
    }

    private static void printDPP350(BankDeposit deposit) {
        // Same flow as printDPP250. The only change is that full-width separators use 48 dashes
        // for the wider Datecs 350 paper.
        PrinterRepository.doJob(() -> {
            StringBuilder sbprint = new StringBuilder();

            // getHeader350 ends with a 48-dash separator, matching the separators in this method.
            sbprint.append(getHeader350(deposit));

            sbprint.append("{reset}{left}DEPOSITO #: ").append(deposit.getBank_deposit_id()).append("{br}");
            sbprint.append("{reset}{left}FECHA: ").append(deposit.getBank_deposit_date()).append("{br}");
            sbprint.append("{reset}{left}BANCO: ").append(deposit.getBank_name()).append("{br}");
            sbprint.append("{reset}{left}CUENTA: ").append(deposit.getBank_account()).append("{br}");

            sbprint.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
            // This heading and the receipt rows keep the 32-character spacing of the 250 layout,
            // so columns end before the 48-dash separators do.
            sbprint.append("{reset}{left}{b}CLIENTE")
                    .append(ADGString.space(1))
                    .append("FECHA")
                    .append(ADGString.space(5))
                    .append(ADGString.space(9))
                    .append("MONTO")
                    .append("{/b}{br}");
            sbprint.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            for (ReceivablesHeaderController receipt : deposit.getDetails()) {
                sbprint.append("{reset}{left}{s}").append(receipt.getCustomerName()).append("{br}");
                // Same alignment as the 250 layout: the amount is padded to end 14 characters
                // after the 10-character date.
                sbprint.append("{reset}{left}")
                        .append(receipt.getCustomerCode())
                        .append(ADGString.space(2))
                        .append(receipt.getReceiptIncomeDate().substring(0, 10))
                        .append(ADGString.space(14 - ADGString.DecimalFormat(receipt.getReceiptIncomeAmount()).length()))
                        .append(ADGString.DecimalFormat(receipt.getReceiptIncomeAmount()))
                        .append("{br}");
            }

            sbprint.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            sbprint.append("{reset}{left}")
                    .append("EFECTIVO: RD$").append(ADGString.DecimalFormat(deposit.getCash_amount()))
                    .append("{br}");
            sbprint.append("{reset}{left}")
                    .append("CHEQUE: RD$").append(ADGString.DecimalFormat(deposit.getCheque_amount()))
                    .append("{br}");
            sbprint.append("{reset}{left}{b}")
                    .append("TOTAL: RD$").append(ADGString.DecimalFormat(deposit.getTotal_amount()))
                    .append("{/b}{br}");

            // Same condition as the 250 layout: the setting must be 1 and the counter list present
            // and non-empty.
            if (_SettingController.getMoney_counter_in_bank_deposits() == 1 && deposit.getMoneyCounters() != null && !deposit.getMoneyCounters().isEmpty()) {
                sbprint.append("{reset}{br}")
                        .append(ADGString.repeat("-", 12))
                        .append("DESGLOSE")
                        .append(ADGString.repeat("-", 12))
                        .append("{br}");

                sbprint.append("{reset}{left}{b}MONEDA")
                        .append(ADGString.space(3))
                        .append("CANTIDAD")
                        .append(ADGString.space(10))
                        .append("MONTO")
                        .append("{/b}{br}");

                // The breakdown separator is 48 wide, while the DESGLOSE title above stays at 32
                // characters.
                sbprint.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

                for (BankDepositMoneyCounter item : deposit.getMoneyCounters()) {
                    // Rows keep the 8 + 1 + 8 + 15 = 32 character layout, so on this printer they
                    // fill only part of the line.
                    sbprint.append("{reset}{left}")
                            .append(ADGString.DecimalFormat(item.getDenomination()))
                            .append(ADGString.space(8 - ADGString.DecimalFormat(item.getDenomination()).length())) //Add spaces
                            .append(ADGString.space(1))
                            .append(ADGString.space(8 - String.valueOf(item.getCounter()).length())) //Add spaces
                            .append(item.getCounter())
                            .append(ADGString.space(15 - ADGString.DecimalFormat(item.getDenomination() * item.getCounter()).length())) //Add spaces
                            .append(ADGString.DecimalFormat((item.getDenomination() * item.getCounter())))
                            .append("{br}"); //End line
                }
            }

            if (deposit.getNote() != null && !deposit.getNote().isEmpty()) {
                sbprint.append("{reset}{left}{br}")
                        .append("NOTA: ")
                        .append(deposit.getNote())
                        .append("{br}");
            }

            // The signature line spans the full 48-character width on this model.
            sbprint.append("{reset}{br}{br}").append(ADGString.repeat("-", 48)).append("{br}");
            sbprint.append("{reset}{center}{s}Firma{/s}{w}{br}{br}");

            sbprint.append(getFooter());

            try {
                // Logo, text, banner, paper feed and flush are sent in the same order as for the
                // 250.
                Bitmap logo = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
                if (logo != null) {
                    int mWidth = logo.getWidth();
                    int mHeight = logo.getHeight();
                    int[] imgData = new int[mWidth * mHeight];
                    logo.getPixels(imgData, 0, mWidth, 0, 0, mWidth, mHeight);
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(imgData, mWidth, mHeight, 1, false);
                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sbprint.toString());

                Bitmap banner = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
                if (banner != null) {
                    int mWidth = banner.getWidth();
                    int mHeight = banner.getHeight();
                    int[] imgData = new int[mWidth * mHeight];
                    banner.getPixels(imgData, 0, mWidth, 0, 0, mWidth, mHeight);
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(imgData, mWidth, mHeight, 1, false);
                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

            } catch (IOException e) {
                e.printStackTrace();
                // Failures are reported the same way as in printDPP250, with the message and
                // PrinterRepository.restart.
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);
            }
        });
    }

    /**
     * Company and seller are loaded fresh from their models on each call, keyed by the deposit's
     * company id and seller code. The printed date is the current time, not the deposit date.
     */
    private static StringBuffer getHeader250(BankDeposit deposit) {
        StringBuffer sb = new StringBuffer();

        CompaniesController _Company = new CompaniesModel(_Activity.get()).getCompany(deposit.getCompany_id());
        SellersController _Seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(deposit.getSeller_code());
        // The pattern uses a 12-hour clock (hh) with an AM/PM marker (aa), so for example 14:05
        // prints as 02:05:00 with PM.
        String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        sb.append("{reset}{center}{b}").append(_Company.getCompanyName()).append("{/b}{br}");
        sb.append("{reset}{left}{s}").append(_Company.getCompanyAddress()).append("{br}");

        // These two lines only set alignment, so they stay in the small font enabled on the
        // address line until the next reset.
        sb.append("{left}").append(_Company.getCompanyRnc()).append("{br}");
        sb.append("{left}").append(_Company.getCompanyPhones()).append("{br}");

        sb.append("{left}FECHA: ").append(date).append("{s}{br}{br}");

        // {h} enlarges the title, and the two breaks separate it from the seller line.
        sb.append("{reset}{center}{b}{h}").append("DEPOSITO BANCARIO").append("{/h}{/b}{br}{br}");

        sb.append("{reset}{left}VENDEDOR: ")
                .append(_Seller.getSellerCode())
                .append(" - ")
                .append(_Seller.getSellerName())
                .append("{br}");

        sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

        return sb;
    }

    /**
     * Identical to getHeader250 except for the 48-dash closing separator.
     */
    private static StringBuffer getHeader350(BankDeposit deposit) {
        StringBuffer sb = new StringBuffer();

        CompaniesController _Company = new CompaniesModel(_Activity.get()).getCompany(deposit.getCompany_id());
        SellersController _Seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(deposit.getSeller_code());
        String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        sb.append("{reset}{center}{b}").append(_Company.getCompanyName()).append("{/b}{br}");
        sb.append("{reset}{left}{s}").append(_Company.getCompanyAddress()).append("{br}");

        sb.append("{left}").append(_Company.getCompanyRnc()).append("{br}");
        sb.append("{left}").append(_Company.getCompanyPhones()).append("{br}");

        sb.append("{left}FECHA: ").append(date).append("{s}{br}{br}");

        sb.append("{reset}{center}{b}{h}").append("DEPOSITO BANCARIO").append("{/h}{/b}{br}{br}");

        sb.append("{reset}{left}VENDEDOR: ")
                .append(_Seller.getSellerCode())
                .append(" - ")
                .append(_Seller.getSellerName())
                .append("{br}");

        sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

        return sb;
    }

    /**
     * The footer is a single centred line appended after the signature caption in both layouts.
     */
    private static StringBuffer getFooter() {
        StringBuffer sb = new StringBuffer();
        sb.append("{reset}{center}").append("SDM - NORTHWIND SOFT").append("{br}");
        return sb;
    }
}
