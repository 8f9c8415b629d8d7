/*
 * Builds and prints a sales invoice on the printer type set for the current user. printInvoice can
 * ask for confirmation first, then printOrEnabledPrinter loads the invoice's item lines and picks
 * one path. The ZebraInvoices path takes its data through static fields, three types get a
 * Runnable started on a new thread, and the two types behind printDDP go through
 * PrinterRepository.init and doJob. On that last path, printDPP250 and printDPP350 build a
 * brace-tagged text 32 or 48 columns wide from a header, the item table, payments, totals,
 * signature lines and getFooter. They then send a logo, the text and a banner to
 * PrinterRepository.printer. markAsCompleted is handed to each of the five printer paths so it can
 * follow the print.
 */
package com.pelranix.sdmv2.repositories.print;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.BanksController;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.DetailsOfTheInvoiceController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.system.BanksModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.PrinterRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P58C.P58C2ConnectInvoice;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P80C.P80C2ConnectInvoice;
import com.pelranix.sdmv2.repositories.print.printer2Connect.POS2CV10.POS2CV10Invoice;
import com.pelranix.sdmv2.repositories.print.zebra.ZebraInvoices;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.image.ImageUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The unqualified _Activity, _User, _DeviceSetting, _Host and getUser() used throughout are
 * inherited from Repository, so every method here is static and reads that shared state instead of
 * taking it as parameters.
 */
public class InvoicesPrint extends Repository {

    /**
     * When showMessage is true the print is wrapped in a runnable and handed to a yes/no dialog on
     * the current activity, so nothing is dispatched until the dialog invokes it. When false the
     * dispatch happens at once. markAsCompleted may be null, and the two tagged-text paths check
     * for that before running it.
     */
    public static void printInvoice(InvoiceHeaderController invoiceHeaderController, boolean showMessage, final Runnable markAsCompleted) {
        Runnable runnable = () -> printOrEnabledPrinter(invoiceHeaderController, markAsCompleted);
        if (showMessage) {
            CreateDialog.YesNo(_Activity.get(), _Activity.get().getString(R.string.app_name_large),
                    _Activity.get().getString(R.string.alert_dialog_message_print_invoice), runnable, R.mipmap.ic_print);
        } else {
            runnable.run();
        }
    }

    /**
     * The printer flags are tested in order and the first true one wins. If none of the five is
     * set, nothing is printed and markAsCompleted is never run.
     */
    private static void printOrEnabledPrinter(InvoiceHeaderController invoiceHeaderController, Runnable markAsCompleted) {
        // getUser() runs first so the _User flags tested below belong to the current user.
        getUser();

        DetailsOfTheInvoiceModel detailsOfTheInvoiceModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);
        // The item lines are fetched once by invoice ID, and this same list is handed to whichever
        // printer path is chosen.
        ArrayList<DetailsOfTheInvoiceController> detailsOfTheInvoiceControllers = detailsOfTheInvoiceModel.getAllInvoiceItems(invoiceHeaderController.getInvoiceID());

        if (_User.isZebraMZ320()) {
            // afterPrinting is a static field and must be assigned before printZebra starts
            // printing. It holds the callback of the most recent call only.
            ZebraInvoices.afterPrinting = markAsCompleted;
            printZebra(invoiceHeaderController, detailsOfTheInvoiceControllers);
        } else if (_User.isDatecs250() || _User.isDatecs350()) {
            Runnable runnable = () -> printDDP(invoiceHeaderController, detailsOfTheInvoiceControllers, markAsCompleted);
            // For these two types the job is not run here. It is handed to PrinterRepository.init,
            // so the text is built only when that setup invokes the runnable.
            PrinterRepository.init(runnable);
        } else if (_User.isP80_2Connect()) {
            // The remaining three types each get their own Runnable class, run on a fresh thread,
            // so this method returns before printing ends. The callback is passed into those
            // classes.
            Thread thread = new Thread(new P80C2ConnectInvoice(invoiceHeaderController, detailsOfTheInvoiceControllers, markAsCompleted));
            thread.start();
        } else if (_User.isP58_2Connect()) {
            Thread thread = new Thread(new P58C2ConnectInvoice(invoiceHeaderController, detailsOfTheInvoiceControllers, markAsCompleted));
            thread.start();
        } else if (_User.isPOS_2C_V10()) {
            Thread thread = new Thread(new POS2CV10Invoice(invoiceHeaderController, detailsOfTheInvoiceControllers, markAsCompleted));
            thread.start();
        }
    }

    /**
     * ZebraInvoices keeps its input in static fields. Both must be assigned before printInvoice
     * reads them, and a later invoice overwrites them.
     */
    private static void printZebra(InvoiceHeaderController invoiceHeaderController, ArrayList<DetailsOfTheInvoiceController> detailsOfTheInvoiceControllers) {
        ZebraInvoices.invoiceHeaderController = invoiceHeaderController;
        ZebraInvoices.detailsOfTheInvoiceControllers = detailsOfTheInvoiceControllers;
        ZebraInvoices.printInvoice();
    }

    /**
     * getUser() is refreshed again because this runs later, from the init callback. isDatecs250
     * selects the 32-column layout and isDatecs350 the 48-column layout.
     */
    private static void printDDP(final InvoiceHeaderController invoiceHeaderController, ArrayList<DetailsOfTheInvoiceController> detailsOfTheInvoiceControllers, Runnable markAsCompleted) {
        getUser();
        if (_User.isDatecs250()) {
            printDPP250(invoiceHeaderController, detailsOfTheInvoiceControllers, markAsCompleted);
        } else if (_User.isDatecs350()) {
            printDPP350(invoiceHeaderController, detailsOfTheInvoiceControllers, markAsCompleted);
        }
    }

    /**
     * The text is built and printed inside the doJob lambda. The print order is logo, tagged text,
     * banner, then a paper feed, and the callback runs only after the final flush succeeds.
     */
    private static void printDPP250(final InvoiceHeaderController invoiceHeaderController, final ArrayList<DetailsOfTheInvoiceController> detailsOfTheInvoiceControllers, Runnable markAsCompleted) {
        // An invoice type of 1 gives the title "FACTURA A CREDITO". Any other value, such as 0 or
        // 2, gives "FACTURA DE CONTADO".
        final String invoiceTypeText = invoiceHeaderController.getInvoiceType() == 1 ? "A CREDITO" : "DE CONTADO";

        // Everything inside this lambda, including the bank and header database lookups and both
        // image downloads, runs only when PrinterRepository.doJob invokes it.
        PrinterRepository.doJob(() -> {
            BanksModel banksModel = new BanksModel(_Activity.get());
            StringBuilder sb = new StringBuilder();
            sb.append(getHeader250("FACTURA " + invoiceTypeText, invoiceHeaderController));
            sb.append("{reset}{left}ID TRANSACCION: ").append(invoiceHeaderController.getInvoiceID()).append("{br}");
            sb.append("{reset}{left}NCF: ").append(invoiceHeaderController.getInvoiceNCF()).append("{br}");
            sb.append("{reset}{left}VÁLIDA HASTA: ").append(invoiceHeaderController.getInvoiceNCFExpirationDate()).append("{br}{br}");
            // formatDateTime returns an array, and its first two entries are printed joined by a
            // space. It is called twice with the same invoice date.
            sb.append("{reset}{left}FECHA: ").append(DateTime.formatDateTime(invoiceHeaderController.getInvoiceDate())[0]).append(" ").append(DateTime.formatDateTime(invoiceHeaderController.getInvoiceDate())[1]).append("{br}");
            sb.append("{reset}{left}CLIENTE: ").append(invoiceHeaderController.getInvoiceCustomerCode()).append(" - ").append(invoiceHeaderController.getInvoiceCustomerName()).append("{br}");
            // A null or empty RNC prints as the bare label instead of the text "null".
            sb.append("{reset}{left}RNC: ").append(TextUtils.isEmpty(invoiceHeaderController.getInvoiceCustomerRNC()) ? "" : invoiceHeaderController.getInvoiceCustomerRNC()).append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
            // The heading spacing lines up with the item rows below: quantity in 8 columns, price
            // ending at column 18, amount ending at column 32.
            sb.append("{reset}{left}{b}CANT").append(ADGString.space(4)).append(ADGString.space(4)).append("PRECIO").append(ADGString.space(7)).append("IMPORTE{/b}{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
            for (DetailsOfTheInvoiceController detailsOfTheInvoiceController : detailsOfTheInvoiceControllers) {
                // Each item takes two rows. The first row has reference and name in small text,
                // and the name is not truncated in this layout.
                String name = detailsOfTheInvoiceController.getInvoiceItemProductReference() + " - " + detailsOfTheInvoiceController.getInvoiceItemProductName();

                sb.append("{reset}{left}{s}").append(name).append("{/s}{br}");
                // The row amount is list price times quantity, e.g. 40.0 × 2.5 = 100.0. Discounts
                // only appear in the totals block below.
                double subTotal = detailsOfTheInvoiceController.getInvoiceItemListPrice() * detailsOfTheInvoiceController.getInvoiceItemQuantity();

                String quantity;
                // A whole quantity such as 3.0 prints as "3". A fractional one such as 2.5 keeps
                // its decimals through String.valueOf.
                if (detailsOfTheInvoiceController.getInvoiceItemQuantity() % 1.0 == 0.00) {
                    quantity = String.valueOf((int) detailsOfTheInvoiceController.getInvoiceItemQuantity());
                } else {
                    quantity = String.valueOf(detailsOfTheInvoiceController.getInvoiceItemQuantity());
                }

                // The row fills 32 columns: quantity left-aligned in 8, price right-aligned in 10,
                // amount right-aligned in 14 (8+10+14=32). For example, quantity "3" is followed
                // by 7 spaces, and price 12.5 ("12.5", 4 chars) gets 6 leading spaces. The price
                // uses Java's default double text, while the amount goes through
                // ADGString.DecimalFormat.
                sb.append("{s}{reset}{left}")
                        .append(quantity).append(ADGString.space(8 - quantity.length()))
                        .append(ADGString.space(10 - String.valueOf(detailsOfTheInvoiceController.getInvoiceItemListPrice()).length()))
                        .append(detailsOfTheInvoiceController.getInvoiceItemListPrice())
                        .append(ADGString.space(14 - ADGString.DecimalFormat(subTotal).length()))
                        .append(ADGString.DecimalFormat(subTotal)).append("{br}{/s}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
            // Each payment block prints only when its amount is above zero. A split payment
            // therefore lists cash, check and card in that order, and a zero amount leaves its
            // block out entirely.
            if (invoiceHeaderController.getCashAmount() > 0.00) {
                sb.append("{reset}{left}EFECTIVO: RD$ ").append(ADGString.DecimalFormat(invoiceHeaderController.getCashAmount())).append("{br}");
            }
            if (invoiceHeaderController.getCheckAmount() > 0.00) {
                // The bank name comes from the check's bank account code within the device's
                // company code, and only the first returned row is used.
                ArrayList<BanksController> banksControllers = banksModel.getBank(invoiceHeaderController.getBankAccount(), _DeviceSetting.getDeviceSettingCompanyCode());
                sb.append("{reset}{left}CHEQUE: RD$ ").append(ADGString.DecimalFormat(invoiceHeaderController.getCheckAmount())).append("{br}");
                sb.append("{reset}{left}CHEQUE No.: ").append(invoiceHeaderController.getCheckNumber()).append("{br}");
                sb.append("{reset}{left}BANCO: ").append(invoiceHeaderController.getBankAccount()).append(" - ").append(banksControllers.get(0).getBankName()).append("{br}");
                // The deposit date line is added only when getFuturisticCheck() equals exactly 1.
                if (invoiceHeaderController.getFuturisticCheck() == 1) {
                    sb.append("{reset}{left}FECHA DEPOSITO: ").append(invoiceHeaderController.getFuturisticCheckDate()).append("{br}");
                }
            }
            if (invoiceHeaderController.getCardAmount() > 0.00) {
                // The card's bank is looked up the same way, by the card bank code and company
                // code. The card block starts with an extra blank line.
                ArrayList<BanksController> banksControllers = banksModel.getBank(invoiceHeaderController.getCardBank(), _DeviceSetting.getDeviceSettingCompanyCode());
                sb.append("{br}{reset}{left}TARJETA: RD$ ").append(ADGString.DecimalFormat(invoiceHeaderController.getCardAmount())).append("{br}");
                sb.append("{reset}{left}TARJETA No.: ").append(invoiceHeaderController.getCardNumber()).append("{br}");
                sb.append("{reset}{left}BANCO: ").append(invoiceHeaderController.getCardBank()).append(" - ").append(banksControllers.get(0).getBankName()).append("{br}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            // Each total is right-aligned. The padding is 15 minus the trimmed length of the
            // formatted amount, so a 9-character amount gets 6 spaces after its label.
            sb.append("{reset}{right}SUB-TOTAL {b}").append(ADGString.space(15 - ADGString.DecimalFormat(invoiceHeaderController.getInvoiceGrossAmount()).trim().length())).append(ADGString.DecimalFormat(invoiceHeaderController.getInvoiceGrossAmount())).append("{/b}{br}");
            sb.append("{reset}{right}ITBIS {b}").append(ADGString.space(15 - ADGString.DecimalFormat(invoiceHeaderController.getInvoiceTaxAmount()).trim().length())).append(ADGString.DecimalFormat(invoiceHeaderController.getInvoiceTaxAmount())).append("{/b}{br}");
            sb.append("{reset}{right}DESCUENTO {b}").append(ADGString.space(15 - ADGString.DecimalFormat(invoiceHeaderController.getInvoiceDiscountAmount()).trim().length())).append(ADGString.DecimalFormat(invoiceHeaderController.getInvoiceDiscountAmount())).append("{/b}{br}");
            sb.append("{reset}{right}TOTAL {b}").append(ADGString.space(15 - ADGString.DecimalFormat(invoiceHeaderController.getInvoiceAmount()).trim().length())).append(ADGString.DecimalFormat(invoiceHeaderController.getInvoiceAmount())).append("{/b}{br}");
            // The note line is skipped when the note is null or empty.
            if (invoiceHeaderController.getInvoiceNote() != null && !invoiceHeaderController.getInvoiceNote().isEmpty()) {
                sb.append("{br}{reset}{left}Nota: ").append(invoiceHeaderController.getInvoiceNote()).append("{br}");
            }
            // Two blank lines above each dashed rule leave room for a handwritten signature, and
            // the caption is centered beneath it.
            sb.append("{reset}{br}{br}").append(ADGString.repeat("-", 32)).append("{br}");
            sb.append("{reset}{center}{s}Firma Vendedor{/s}{w}{br}{br}");
            sb.append("{reset}{br}{br}").append(ADGString.repeat("-", 32)).append("{br}");
            sb.append("{reset}{center}{s}Firma Cliente{/s}{w}{br}{br}");
            // getFooter closes the text with a fixed centered line.
            sb.append(getFooter());

            try {
                // The logo is fetched from a path under _Host.getHostID(). A null result skips the
                // image, and the text still prints.
                Bitmap image = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
                if (image != null) {
                    int width = image.getWidth();
                    int height = image.getHeight();
                    // The array holds width*height pixels. getPixels with offset 0 and stride
                    // width fills it row by row, the layout printImage then reads with the same
                    // width and height.
                    int[] pixels = new int[width * height];
                    image.getPixels(pixels, 0, width, 0, 0, width, height);
                    // The printer is reset before each block so style settings from the previous
                    // output do not carry into the image or text.
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pixels, width, height, 1, false);
                }
                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());

                // The banner is fetched and printed after the text in the same way as the logo,
                // and it is skipped on a null result.
                image = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
                if (image != null) {
                    int width = image.getWidth();
                    int height = image.getHeight();
                    int[] pixels = new int[width * height];
                    image.getPixels(pixels, 0, width, 0, 0, width, height);
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pixels, width, height, 1, false);
                }

                PrinterRepository.printer.reset();
                // feedPaper(110) advances the paper after the last block, and flush sends whatever
                // is still buffered. The callback follows only if all of these returned without an
                // IOException.
                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

                if (markAsCompleted != null) {
                    markAsCompleted.run();
                }
            } catch (IOException e) {
                // On an IOException the stack trace is logged, and PrinterRepository.error
                // receives the failure message with the exception text plus
                // PrinterRepository.restart. markAsCompleted is not run in that case.
                e.printStackTrace();
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);
            }
        });


    }

    /**
     * This is the same flow as printDPP250 laid out for 48 columns. The item table gains a
     * reference column, product names are cut to 48 characters, the totals use wide text, and
     * discount is listed before tax.
     */
    private static void printDPP350(final InvoiceHeaderController invoiceHeaderController, final ArrayList<DetailsOfTheInvoiceController> detailsOfTheInvoiceControllers, Runnable markAsCompleted) {
        final String invoiceTypeText = invoiceHeaderController.getInvoiceType() == 1 ? "A CREDITO" : "DE CONTADO";

        PrinterRepository.doJob(() -> {
            BanksModel banksModel = new BanksModel(_Activity.get());
            StringBuilder sb = new StringBuilder();
            sb.append(getHeader350("FACTURA " + invoiceTypeText, invoiceHeaderController));
            sb.append("{reset}{left}ID TRANSACCION: ").append(invoiceHeaderController.getInvoiceID()).append("{br}");
            sb.append("{reset}{left}NCF: ").append(invoiceHeaderController.getInvoiceNCF()).append("{br}");
            sb.append("{reset}{left}VÁLIDA HASTA: ").append(invoiceHeaderController.getInvoiceNCFExpirationDate()).append("{br}{br}");
            sb.append("{reset}{left}FECHA: ").append(DateTime.formatDateTime(invoiceHeaderController.getInvoiceDate())[0]).append(" ").append(DateTime.formatDateTime(invoiceHeaderController.getInvoiceDate())[1]).append("{br}");
            sb.append("{reset}{left}CLIENTE: ").append(invoiceHeaderController.getInvoiceCustomerCode()).append(" - ").append(invoiceHeaderController.getInvoiceCustomerName()).append("{br}");
            sb.append("{reset}{left}RNC: ").append(TextUtils.isEmpty(invoiceHeaderController.getInvoiceCustomerRNC()) ? "" : invoiceHeaderController.getInvoiceCustomerRNC()).append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
            // The headings match the row layout below: reference in 18 columns, quantity ending at
            // 24, price at 32, amount at 48.
            sb.append("{reset}{left}{b}REFERENCIA").append(ADGString.space(8)).append(ADGString.space(2)).append("CANT").append(ADGString.space(2)).append("PRECIO").append(ADGString.space(6)).append(ADGString.space(3)).append("IMPORTE{/b}{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
            for (DetailsOfTheInvoiceController detailsOfTheInvoiceController : detailsOfTheInvoiceControllers) {

                // Names longer than 48 characters are cut to their first 48, so a 60-character
                // name loses its last 12. Shorter names print whole.
                if (detailsOfTheInvoiceController.getInvoiceItemProductName().length() > 48) {
                    sb.append("{s}{reset}{left}").append(detailsOfTheInvoiceController.getInvoiceItemProductName().substring(0, 48)).append("{br}{/s}");
                } else {
                    sb.append("{s}{reset}{left}").append(detailsOfTheInvoiceController.getInvoiceItemProductName()).append("{br}{/s}");
                }

                double subTotal = detailsOfTheInvoiceController.getInvoiceItemListPrice() * detailsOfTheInvoiceController.getInvoiceItemQuantity();

                String quantity;
                if (detailsOfTheInvoiceController.getInvoiceItemQuantity() % 1.0 == 0.00) {
                    quantity = String.valueOf((int) detailsOfTheInvoiceController.getInvoiceItemQuantity());
                } else {
                    quantity = String.valueOf(detailsOfTheInvoiceController.getInvoiceItemQuantity());
                }

                // The row fills 48 columns: reference left-aligned in 18, quantity right-aligned
                // in 6, price right-aligned in 8, amount right-aligned in 16 (18+6+8+16=48). For
                // example, reference "AB-100" gets 12 trailing spaces and quantity "12" gets 4
                // leading spaces.
                sb.append("{s}{reset}{left}")
                        .append(detailsOfTheInvoiceController.getInvoiceItemProductReference())
                        .append(ADGString.space(18 - detailsOfTheInvoiceController.getInvoiceItemProductReference().length()))
                        .append(ADGString.space(6 - quantity.length())).append(quantity)
                        .append(ADGString.space(8 - String.valueOf(detailsOfTheInvoiceController.getInvoiceItemListPrice()).length()))
                        .append(detailsOfTheInvoiceController.getInvoiceItemListPrice())
                        .append(ADGString.space(16 - ADGString.DecimalFormat(subTotal).length()))
                        .append(ADGString.DecimalFormat(subTotal)).append("{br}{/s}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
            if (invoiceHeaderController.getCashAmount() > 0.00) {
                sb.append("{reset}{left}EFECTIVO: RD$ ").append(ADGString.DecimalFormat(invoiceHeaderController.getCashAmount())).append("{br}");
            }
            if (invoiceHeaderController.getCheckAmount() > 0.00) {
                ArrayList<BanksController> banksControllers = banksModel.getBank(invoiceHeaderController.getBankAccount(), _DeviceSetting.getDeviceSettingCompanyCode());
                sb.append("{reset}{left}CHEQUE: RD$ ").append(ADGString.DecimalFormat(invoiceHeaderController.getCheckAmount())).append("{br}");
                sb.append("{reset}{left}CHEQUE No.: ").append(invoiceHeaderController.getCheckNumber()).append("{br}");
                sb.append("{reset}{left}BANCO: ").append(invoiceHeaderController.getBankAccount()).append(" - ").append(banksControllers.get(0).getBankName()).append("{br}");
                if (invoiceHeaderController.getFuturisticCheck() == 1) {
                    sb.append("{reset}{left}FECHA DEPOSITO: ").append(invoiceHeaderController.getFuturisticCheckDate()).append("{br}");
                }
            }
            if (invoiceHeaderController.getCardAmount() > 0.00) {
                ArrayList<BanksController> banksControllers = banksModel.getBank(invoiceHeaderController.getCardBank(), _DeviceSetting.getDeviceSettingCompanyCode());
                sb.append("{br}{reset}{left}TARJETA: RD$ ").append(ADGString.DecimalFormat(invoiceHeaderController.getCardAmount())).append("{br}");
                sb.append("{reset}{left}TARJETA No.: ").append(invoiceHeaderController.getCardNumber()).append("{br}");
                sb.append("{reset}{left}BANCO: ").append(invoiceHeaderController.getCardBank()).append(" - ").append(banksControllers.get(0).getBankName()).append("{br}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
            // Totals print in wide style. SUB-TOTAL and DESCUENTO pad to 11 minus the trimmed
            // amount length, while the shorter labels ITBIS and TOTAL pad to 13.
            sb.append("{reset}{right}SUB-TOTAL {w}").append(ADGString.space(11 - ADGString.DecimalFormat(invoiceHeaderController.getInvoiceGrossAmount()).trim().length())).append(ADGString.DecimalFormat(invoiceHeaderController.getInvoiceGrossAmount())).append("{/w}{br}");
            sb.append("{reset}{right}DESCUENTO {w}").append(ADGString.space(11 - ADGString.DecimalFormat(invoiceHeaderController.getInvoiceDiscountAmount()).trim().length())).append(ADGString.DecimalFormat(invoiceHeaderController.getInvoiceDiscountAmount())).append("{/w}{br}");
            sb.append("{reset}{right}ITBIS {w}").append(ADGString.space(13 - ADGString.DecimalFormat(invoiceHeaderController.getInvoiceTaxAmount()).trim().length())).append(ADGString.DecimalFormat(invoiceHeaderController.getInvoiceTaxAmount())).append("{/w}{br}");
            sb.append("{reset}{right}TOTAL {w}").append(ADGString.space(13 - ADGString.DecimalFormat(invoiceHeaderController.getInvoiceAmount()).trim().length())).append(ADGString.DecimalFormat(invoiceHeaderController.getInvoiceAmount())).append("{/w}{br}");
            if (invoiceHeaderController.getInvoiceNote() != null && !invoiceHeaderController.getInvoiceNote().isEmpty()) {
                sb.append("{br}{reset}{left}Nota: ").append(invoiceHeaderController.getInvoiceNote()).append("{br}");
            }
            sb.append("{reset}{br}{br}").append(ADGString.repeat("-", 48)).append("{br}");
            sb.append("{reset}{center}{s}Firma Vendedor{/s}{w}{br}{br}");
            sb.append("{reset}{br}{br}").append(ADGString.repeat("-", 48)).append("{br}");
            sb.append("{reset}{center}{s}Firma Cliente{/s}{w}{br}{br}");
            sb.append(getFooter());

            try {
                // The image and print sequence is identical to the 32-column layout, and an
                // IOException anywhere in it skips the callback.
                Bitmap image = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
                if (image != null) {
                    int width = image.getWidth();
                    int height = image.getHeight();
                    int[] pixels = new int[width * height];
                    image.getPixels(pixels, 0, width, 0, 0, width, height);
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pixels, width, height, 1, false);
                }
                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());

                image = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
                if (image != null) {
                    int width = image.getWidth();
                    int height = image.getHeight();
                    int[] pixels = new int[width * height];
                    image.getPixels(pixels, 0, width, 0, 0, width, height);
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pixels, width, height, 1, false);
                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

                if (markAsCompleted != null) {
                    markAsCompleted.run();
                }
            } catch (IOException e) {
                e.printStackTrace();
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);
            }
        });


    }

    /**
     * The company is looked up by the invoice's company ID and the seller by the invoice's seller
     * code. Address, RNC, phones and print date are set in one small-text span, the title is bold
     * and tall, and a 32-dash rule closes the header.
     */
    private static StringBuffer getHeader250(String reportName, InvoiceHeaderController invoiceHeaderController) {
        StringBuffer sb = new StringBuffer();

        getUser();

        CompaniesModel companiesModel = new CompaniesModel(_Activity.get());
        CompaniesController _Company = companiesModel.getCompany(invoiceHeaderController.getInvoiceCompanyID());

        SellersModel sellersModel = new SellersModel(_Activity.get(), _DeviceSetting);
        SellersController _Seller = sellersModel.getSeller(invoiceHeaderController.getInvoiceSellerCode());

        // This is the device's current time, in 12-hour form with an AM/PM marker. It records when
        // the invoice was printed, while the invoice date itself appears as FECHA after the
        // header.
        String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        // The buffer is returned as a StringBuffer and appended whole to the caller's
        // StringBuilder, so the header always comes first in the printed text.
        sb.append("{reset}{center}{b}").append(_Company.getCompanyName()).append("{/b}");
        sb.append("{br}{left}{s}").append(_Company.getCompanyAddress());
        sb.append("{br}{left}").append(_Company.getCompanyRnc());
        sb.append("{br}{left}").append(_Company.getCompanyPhones());
        sb.append("{br}{left}Fecha: ").append(date).append("{/s}{br}{br}");
        sb.append("{reset}{center}{b}{h}").append(reportName).append("{/h}{/b}{br}{br}");
        sb.append("{reset}{left}VENDEDOR: ").append(_Seller.getSellerCode()).append(" - ").append(_Seller.getSellerName()).append("{br}");
        sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

        return sb;
    }

    /**
     * This works like getHeader250 but for 48 columns. The company lines stay at normal size, RNC
     * and phones share one line separated by a comma, the title is also wide, and the closing rule
     * is 48 dashes.
     */
    private static StringBuffer getHeader350(String reportName, InvoiceHeaderController invoiceHeaderController) {
        StringBuffer sb = new StringBuffer();

        getUser();

        CompaniesModel companiesModel = new CompaniesModel(_Activity.get());
        CompaniesController _Company = companiesModel.getCompany(invoiceHeaderController.getInvoiceCompanyID());

        SellersModel sellersModel = new SellersModel(_Activity.get(), _DeviceSetting);
        SellersController _Seller = sellersModel.getSeller(invoiceHeaderController.getInvoiceSellerCode());

        String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        // Each line starts with its own {reset}, so the alignment and styles of one line never
        // carry into the next.
        sb.append("{reset}{center}{b}").append(_Company.getCompanyName()).append("{/b}{br}");
        sb.append("{reset}{left}").append(_Company.getCompanyAddress()).append("{br}");
        sb.append("{reset}{left}").append(_Company.getCompanyRnc()).append(", ").append(_Company.getCompanyPhones()).append("{br}");
        sb.append("{reset}{left}FECHA: ").append(date).append("{br}{br}");
        sb.append("{reset}{center}{b}{w}{h}").append(reportName).append("{/h}{/w}{/b}{br}{br}");
        sb.append("{reset}{left}VENDEDOR: ").append(_Seller.getSellerCode()).append(" - ").append(_Seller.getSellerName()).append("{br}");
        sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

        return sb;
    }

    /**
     * Returns the single centered closing line that both layouts append after the signature block.
     */
    private static StringBuffer getFooter() {
        StringBuffer sb = new StringBuffer();

        sb.append("{reset}{center}").append("SDM - PELRANIX").append("{br}");

        return sb;
    }

}
