/*
 * Builds and sends a printed quotation for one order to whichever printer type the current user
 * has enabled. printOrder optionally asks first, then printOrEnabledPrinter loads the order's item
 * lines, fills walk-in customer data into the header when the order has no customer code, and
 * dispatches on the user's printer flags. Two flags share a tagged-text path that waits for
 * PrinterRepository to connect and then composes a 32- or 48-column layout from
 * getHeader250/getHeader350, the item table, the totals and getFooter. Other branches hand the
 * header and lines to printer-specific classes, some on a new thread. Shared state comes from
 * Repository statics such as _Activity, _User, _DeviceSetting and _Host.
 */
package com.pelranix.sdmv2.repositories.print;

import android.graphics.Bitmap;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.PrinterRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P58C.P58C2ConnectQuotation;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P80C.P80C2ConnectQuotation;
import com.pelranix.sdmv2.repositories.print.printer2Connect.POS2CV10.POS2CV10Quotation;
import com.pelranix.sdmv2.repositories.print.zebra.ZebraQuotations;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.image.ImageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Stateless static helper; all inputs come through parameters or the inherited Repository statics,
 * which getUser refreshes before printer flags are read.
 */
public class QuotationsPrint extends Repository {

    /**
     * Entry point: when askBeforePrinting is true the print is wrapped as the dialog's action,
     * otherwise it starts at once on the calling thread.
     */
    public static void printOrder(final OrdersHeaderController ordersHeader, boolean askBeforePrinting) {

        Runnable next = () -> printOrEnabledPrinter(ordersHeader);

        if (askBeforePrinting) {

            CreateDialog.YesNo(
                    _Activity.get(),
                    _Activity.get().getString(R.string.app_name_large),
                    _Activity.get().getString(R.string.alert_dialog_message_print_quotation),
                    next,
                    R.mipmap.ic_print
            );

        }  else {

            next.run();

        }

    }

    /**
     * Gathers the data every branch needs, then dispatches on the printer flags in a fixed order,
     * so only the first matching flag prints. If no flag matches, nothing is printed and no
     * message is shown.
     */
    private static void printOrEnabledPrinter(OrdersHeaderController ordersHeader) {

        // Refreshes _User so the printer flags checked below reflect the current user.
        getUser();

        DetailsOfTheQuotationsModel _Model = new DetailsOfTheQuotationsModel(_Activity.get(), _DeviceSetting);
        // Item lines are read by order ID within the device's configured catalog code; the same
        // list object is passed to every branch.
        ArrayList<DetailsOfTheOrderController> details = _Model.getAllOrdersItems(ordersHeader.getOrderID(), _DeviceSetting.getDeviceSettingCompanyCatalogCode());

        // An empty customer code marks a cash sale whose customer details are stored separately,
        // keyed by the order ID.
        if (ordersHeader.getOrderCustomerCode().isEmpty()) {

            CustomerCashModel customerCashModel = new CustomerCashModel(_Activity.get());
            CustomerCash customerCash = customerCashModel.get(ordersHeader.getOrderID());

            // With no stored record the header keeps its empty customer fields and printing
            // continues anyway.
            if (customerCash != null) {

                // These setters change the caller's ordersHeader in place, so the placeholder code
                // and cash-customer data stay on that object after printing.
                ordersHeader.setOrderCustomerCode("(AL CONTADO)");
                ordersHeader.setOrderCustomerName(customerCash.getCustomer_name());
                // Address is printed as "city, address", for example city "Norte" and address
                // "Calle 5" give "Norte, Calle 5".
                ordersHeader.setOrderCustomerAddress(customerCash.getCustomer_city() + ", " + customerCash.getCustomer_address());
                ordersHeader.setOrderCustomerPhone(customerCash.getCustomer_phone());
                ordersHeader.setOrderCustomerRNC(customerCash.getCustomer_rnc());

            }

        }

        if (_User.isZebraMZ320()) {

            // Runs synchronously on the current thread, unlike the branches that start a new
            // Thread.
            printZebra(ordersHeader, details);

        } else if (_User.isDatecs250() || _User.isDatecs350()) {

            // The print is deferred: PrinterRepository.init receives it as a callback, so the
            // layout is built only after the printer setup there calls it.
            Runnable runnable = () -> printDDP(ordersHeader, details);
            PrinterRepository.init(runnable);

        } else if (_User.isP80_2Connect()) {

            // Each of these three branches runs its printer class as a Runnable on a fresh thread,
            // so this method returns before printing finishes.
            new Thread(new P80C2ConnectQuotation(ordersHeader, details)).start();

        } else if (_User.isP58_2Connect()) {

            new Thread(new P58C2ConnectQuotation(ordersHeader, details)).start();

        } else if (_User.isPOS_2C_V10()) {

            new Thread(new POS2CV10Quotation(ordersHeader, details)).start();

        }

    }

    /**
     * The target class takes its input through static fields, so both must be assigned before
     * printOrder is called; a later call overwrites them.
     */
    private static void printZebra(OrdersHeaderController ordersHeader, ArrayList<DetailsOfTheOrderController> details) {

        ZebraQuotations.ordersHeaderController = ordersHeader;
        ZebraQuotations.detailsOfTheOrderControllers = details;

        ZebraQuotations.printOrder();

    }

    /**
     * Callback run from PrinterRepository.init; calls getUser again so _User is set when the
     * callback runs, then picks the 32-column or 48-column layout.
     */
    private static void printDDP(final OrdersHeaderController ordersHeader, ArrayList<DetailsOfTheOrderController> details) {

        getUser();

        if (_User.isDatecs250()) {

            printDPP250(ordersHeader, details);

        } else if (_User.isDatecs350()) {

            printDPP350(ordersHeader, details);

        }

    }

    /**
     * Builds a 32-column tagged-text quotation and submits it as a PrinterRepository job. Order is
     * logo image, text, banner image, paper feed, flush.
     */
    private static void printDPP250(final OrdersHeaderController ordersHeader, ArrayList<DetailsOfTheOrderController> details) {

        PrinterRepository.doJob(() -> {

            StringBuilder builder = new StringBuilder();

            builder.append(getHeader250(ordersHeader));

            builder.append("{reset}{left}ID TRANSACCION: ").append(ordersHeader.getOrderID()).append("{br}");
            // formatDateTime is called twice and its first two array elements are joined with a
            // space.
            builder.append("{reset}{left}FECHA: ").append(DateTime.formatDateTime(ordersHeader.getOrderDate())[0]).append(" ").append(DateTime.formatDateTime(ordersHeader.getOrderDate())[1]).append("{br}");
            builder.append("{reset}{left}CLIENTE: ").append(ordersHeader.getOrderCustomerCode()).append(" - ").append(ordersHeader.getOrderCustomerName()).append("{br}");

            builder.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            // Column header widths add up to the 32-character divider: 4+2+4 for quantity, 6+1 for
            // price, 4+4 for discount and 7 for amount.
            builder.append("CANT").append(ADGString.space(2))
                    .append(ADGString.space(4)).append("PRECIO").append(ADGString.space(1))
                    .append("DESC").append(ADGString.space(4)).append("IMPORTE").append("{/b}{br}");

            builder.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            for (DetailsOfTheOrderController d : details) {

                // Line amount is list price times quantity; the discount percentage is printed
                // beside it but not applied in this figure.
                double amount = d.getOrderItemListPrice() * d.getOrderItemQuantity();

                String discount = d.getOrderItemDiscountPercent() + "%";
                String quantity = String.valueOf(d.getOrderItemQuantity());

                // String.valueOf on a double prints a trailing ".0", so whole numbers are cast to
                // int first: 10.0 prints as "10%" and quantity 3.0 as "3", while 2.5 stays "2.5".
                if (d.getOrderItemDiscountPercent() % 1 == 0)
                    discount = (int) d.getOrderItemDiscountPercent() + "%";

                if (d.getOrderItemQuantity() % 1 == 0)
                    quantity = String.valueOf((int) d.getOrderItemQuantity());

                // Fixed-width row of 6+10+5+11 = 32 columns. Quantity is left-aligned; price,
                // discount and amount are right-aligned by padding with width minus text length.
                // Example: quantity "3" gets 5 spaces, price 12.5 ("12.5") gets 6, "10%" gets 2,
                // amount 37.5 formats as "37.50" and gets 6. A value longer than its width leaves
                // a zero or negative count for ADGString.space.
                builder.append("{s}{reset}{left}")
                        .append(quantity).append(ADGString.space(6 - (quantity).length()))
                        .append(ADGString.space(10 - String.valueOf(d.getOrderItemListPrice()).length())).append(d.getOrderItemListPrice())
                        .append(ADGString.space(5 - discount.length())).append(discount)
                        .append(ADGString.space(11 - String.format(Locale.US, "%.2f", amount).length())).append(String.format(Locale.US, "%.2f", amount))
                        .append("{br}{/s}");

                // On this layout reference and name share a second line and are not truncated, so
                // long names rely on the printer to wrap.
                String product = d.getOrderItemProductReference() + " - " + d.getOrderItemProductName();
                builder.append("{reset}{left}")
                        .append("{s}").append(product).append("{/s}{br}");

            }

            builder.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
            // Each total is right-padded into a 15-character field using the trimmed length of the
            // formatted value, while the untrimmed value is what gets appended.
            builder.append("{reset}{right}SUB-TOTAL {b}").append(ADGString.space(15 - ADGString.DecimalFormat(ordersHeader.getOrderGrossAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderGrossAmount())).append("{/b}{br}");
            builder.append("{reset}{right}DESCUENTO {b}").append(ADGString.space(15 - ADGString.DecimalFormat(ordersHeader.getOrderDiscountAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderDiscountAmount())).append("{/b}{br}");
            builder.append("{reset}{right}ITBIS {b}").append(ADGString.space(15 - ADGString.DecimalFormat(ordersHeader.getOrderTaxAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderTaxAmount())).append("{/b}{br}");
            builder.append("{reset}{right}TOTAL {b}").append(ADGString.space(15 - ADGString.DecimalFormat(ordersHeader.getOrderAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderAmount())).append("{/b}{br}");
            builder.append("{reset}{br}{br}").append(ADGString.repeat("-", 32)).append("{br}");
            builder.append("{reset}{center}{s}Firma Vendedor{/s} {w}{br}{br}");

            builder.append(getFooter());

            try {

                // The logo is fetched from the host's base ID path on each print; a null bitmap
                // simply skips the image, while an IOException from any printer call jumps to the
                // catch.
                Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");

                if (bitmap != null) {

                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    // Buffer size w*h holds one ARGB int per pixel, filled row by row with stride
                    // w by getPixels.
                    int pixels[] = new int[w * h];

                    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

                    // reset is issued before each image and before the text so formatting from the
                    // previous block does not carry over.
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pixels, w, h, 1, false);

                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(builder.toString());

                bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");

                if (bitmap != null) {

                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    int pixels[] = new int[w * h];

                    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pixels, w, h, 1, false);

                }

                PrinterRepository.printer.reset();
                // Feeds paper after the last block and flushes so the buffered output is sent to
                // the printer.
                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

            } catch (IOException ex) {

                ex.printStackTrace();

                // Reports the failure with the exception message and passes
                // PrinterRepository.restart as the follow-up action.
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + ex.getMessage(), PrinterRepository.restart);

            }

        });
    }

    /**
     * Same flow as printDPP250 but with a 48-column table: the reference gets its own column and
     * the product name goes on the following line.
     */
    private static void printDPP350(final OrdersHeaderController ordersHeader, ArrayList<DetailsOfTheOrderController> details) {

        PrinterRepository.doJob(() -> {

            StringBuilder builder = new StringBuilder();

            builder.append(getHeader350(ordersHeader));

            builder.append("{reset}{left}ID TRANSACCION: ").append(ordersHeader.getOrderID()).append("{br}");
            builder.append("{reset}{left}FECHA: ").append(DateTime.formatDateTime(ordersHeader.getOrderDate())[0]).append(" ").append(DateTime.formatDateTime(ordersHeader.getOrderDate())[1]).append("{br}");
            builder.append("{reset}{left}CLIENTE: ").append(ordersHeader.getOrderCustomerCode()).append(" - ").append(ordersHeader.getOrderCustomerName()).append("{br}");

            builder.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            // Header widths add up to 48: 10+8+1 for the reference, 4+1+3 for quantity, 6+1 for
            // price, 4+3 for discount and 7 for amount.
            builder.append("{reset}{left}{b}REFERENCIA").append(ADGString.space(8)).append(ADGString.space(1))
                    .append("CANT").append(ADGString.space(1)).append(ADGString.space(3)).append("PRECIO")
                    .append(ADGString.space(1)).append("DESC").append(ADGString.space(3)).append("IMPORTE").append("{/b}{br}");

            builder.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            for (DetailsOfTheOrderController d : details) {

                double amount = d.getOrderItemListPrice() * d.getOrderItemQuantity();

                String discount = d.getOrderItemDiscountPercent() + "%";
                String quantity = String.valueOf(d.getOrderItemQuantity());

                if (d.getOrderItemDiscountPercent() % 1 == 0)
                    discount = (int) d.getOrderItemDiscountPercent() + "%";

                if (d.getOrderItemQuantity() % 1 == 0)
                    quantity = String.valueOf((int) d.getOrderItemQuantity());

                // Row of 18+1+5+9+5+10 = 48 columns. Example: reference "A-100" gets 13 padding
                // spaces plus the separating one, quantity "12" gets 3, price "8.75" gets 5, "5%"
                // gets 3 and amount "105.00" gets 4.
                builder.append("{s}{reset}{left}")
                        .append(d.getOrderItemProductReference())
                        .append(ADGString.space(18 - d.getOrderItemProductReference().length())).append(ADGString.space(1))
                        .append(quantity).append(ADGString.space(5 - quantity.length()))
                        .append(ADGString.space(9 - String.valueOf(d.getOrderItemListPrice()).length())).append(d.getOrderItemListPrice())
                        .append(ADGString.space(5 - discount.length())).append(discount)
                        .append(ADGString.space(10 - String.format(Locale.US, "%.2f", amount).length()))
                        .append(String.format(Locale.US, "%.2f", amount))
                        .append("{br}{/s}");

                // Names longer than the 48-column line are cut to their first 48 characters so
                // each item keeps to one name line; shorter names print whole.
                if (d.getOrderItemProductName().length() > 48) {

                    builder.append("{s}{reset}{left}")
                            .append(d.getOrderItemProductName().substring(0, 48))
                            .append("{br}{/s}");

                } else {

                    builder.append("{s}{reset}{left}")
                            .append(d.getOrderItemProductName())
                            .append("{br}{/s}");

                }

            }

            builder.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
            // Totals use the same 15-character right alignment as the 32-column layout, but wrap
            // the values in {w} tags instead of {b}.
            builder.append("{reset}{right}SUB-TOTAL {w}").append(ADGString.space(15 - ADGString.DecimalFormat(ordersHeader.getOrderGrossAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderGrossAmount())).append("{/w}{br}");
            builder.append("{reset}{right}DESCUENTO {w}").append(ADGString.space(15 - ADGString.DecimalFormat(ordersHeader.getOrderDiscountAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderDiscountAmount())).append("{/w}{br}");
            builder.append("{reset}{right}ITBIS {w}").append(ADGString.space(15 - ADGString.DecimalFormat(ordersHeader.getOrderTaxAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderTaxAmount())).append("{/w}{br}");
            builder.append("{reset}{right}TOTAL {w}").append(ADGString.space(15 - ADGString.DecimalFormat(ordersHeader.getOrderAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderAmount())).append("{/w}{br}");
            builder.append("{reset}{br}{br}").append(ADGString.repeat("-", 48)).append("{br}");
            builder.append("{reset}{center}{s}Firma Vendedor{/s} {w}{br}{br}");

            builder.append(getFooter());

            try {

                Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");

                if (bitmap != null) {

                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    int pixels[] = new int[w * h];

                    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pixels, w, h, 1, false);

                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(builder.toString());

                bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");

                if (bitmap != null) {

                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    int pixels[] = new int[w * h];

                    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pixels, w, h, 1, false);

                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

            } catch (IOException ex) {

                ex.printStackTrace();

                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + ex.getMessage(), PrinterRepository.restart);

            }

        });
    }

    /**
     * Company header for the 32-column layout. The company is looked up by the order's company ID
     * and the seller by the order's seller code.
     */
    private static StringBuffer getHeader250(final OrdersHeaderController ordersHeader) {

        StringBuffer archivo = new StringBuffer();

        getUser();

        CompaniesModel _CompanyModel = new CompaniesModel(_Activity.get());
        CompaniesController _Company = _CompanyModel.getCompany(ordersHeader.getOrderCompanyID());

        SellersModel _SellerModel = new SellersModel(_Activity.get(), _DeviceSetting);
        SellersController _Seller = _SellerModel.getSeller(ordersHeader.getOrderSellerCode());

        // Printed date is the current time at printing, separate from the order date that the body
        // prints.
        final String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        archivo.append("{reset}{center}{b}").append(_Company.getCompanyName()).append("{/b}");
        // On this narrow layout address, RNC and phones each take their own line within one {s}
        // block.
        archivo.append("{br}{reset}{left}{s}").append(_Company.getCompanyAddress());
        archivo.append("{br}{left}").append(_Company.getCompanyRnc());
        archivo.append("{br}{left}").append(_Company.getCompanyPhones());
        archivo.append("{br}{left}FECHA: ").append(date).append("{/s}{br}{br}");
        archivo.append("{reset}{center}{b}{w}{h}").append("COTIZACION").append("{/h}{/w}{/b}{br}{br}");
        archivo.append("{reset}{left}VENDEDOR: ").append(_Seller.getSellerCode()).append(" - ").append(_Seller.getSellerName()).append("{br}");
        archivo.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

        return archivo;
    }

    /**
     * Company header for the 48-column layout, using the same lookups as getHeader250 but putting
     * RNC and phones together on one line.
     */
    private static StringBuffer getHeader350(final OrdersHeaderController ordersHeader) {

        StringBuffer archivo = new StringBuffer();

        getUser();

        CompaniesModel _CompanyModel = new CompaniesModel(_Activity.get());
        CompaniesController _Company = _CompanyModel.getCompany(ordersHeader.getOrderCompanyID());

        SellersModel _SellerModel = new SellersModel(_Activity.get(), _DeviceSetting);
        SellersController _Seller = _SellerModel.getSeller(ordersHeader.getOrderSellerCode());

        final String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        archivo.append("{reset}{center}{b}").append(_Company.getCompanyName()).append("{/b}{br}");
        archivo.append("{reset}{left}").append(_Company.getCompanyAddress()).append("{br}");
        archivo.append("{reset}{left}").append(_Company.getCompanyRnc()).append(", ").append(_Company.getCompanyPhones()).append("{br}");
        archivo.append("{reset}{left}FECHA: ").append(date).append("{br}{br}");
        archivo.append("{reset}{center}{b}{w}{h}").append("COTIZACION").append("{/h}{/w}{/b}{br}{br}");
        archivo.append("{reset}{left}VENDEDOR: ").append(_Seller.getSellerCode()).append(" - ").append(_Seller.getSellerName()).append("{br}");
        // The header ends with a divider, so the body's first lines follow directly after it.
        archivo.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

        return archivo;
    }

    /**
     * Fixed centered footer line appended after the signature area on both tagged-text layouts.
     */
    private static StringBuffer getFooter() {

        StringBuffer footer = new StringBuffer();

        footer.append("{reset}{center}").append("SDM - ACME SOFTWARE").append("{br}");

        return footer;
    }

}
