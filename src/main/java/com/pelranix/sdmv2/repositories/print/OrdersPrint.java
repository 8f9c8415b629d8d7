/*
 * Prints a sales order on whichever printer model the current user is set up for. printOrder can
 * first ask for confirmation in a yes/no dialog. printOrEnabledPrinter then loads the order's
 * detail lines and fills in customer fields for cash orders from a separate record. It dispatches
 * by model: Zebra through static fields on ZebraOrders, three models as Runnables on new threads,
 * and the two Datecs models through PrinterRepository.init and doJob. The Datecs path builds one
 * tagged-text string (header, item table, totals, signature line, footer) and prints a logo image,
 * that text and a banner image, then feeds paper.
 */
package com.pelranix.sdmv2.repositories.print;

import android.graphics.Bitmap;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.PrinterRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P58C.P58C2ConnectOrder;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P80C.P80C2ConnectOrder;
import com.pelranix.sdmv2.repositories.print.printer2Connect.POS2CV10.POS2CV10Order;
import com.pelranix.sdmv2.repositories.print.zebra.ZebraOrders;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.image.ImageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Only static methods appear here. They use _Activity, _DeviceSetting, _User and _Host without
 * declaring them, and they call getUser() before reading _User's printer-model flags.
 */
public class OrdersPrint extends Repository {

    /**
     * Entry point. When ask is true, the dispatch runs only if the user confirms in the dialog.
     * When ask is false, it runs at once on the calling thread.
     */
    public static void printOrder(OrdersHeaderController ordersHeaderController, boolean ask) {

        // The work is wrapped in one Runnable so both branches share it: the dialog receives it as
        // the yes action, and the else branch runs it directly.
        Runnable runnable = () -> OrdersPrint.printOrEnabledPrinter(ordersHeaderController);

        if (ask) {

            CreateDialog.YesNo(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _Activity.get().getString(R.string.alert_dialog_message_print_order), runnable, R.mipmap.ic_print);

        } else {

            runnable.run();

        }

    }

    /**
     * Loads the items, completes cash-customer data and picks a printing path. If none of the five
     * model flags below is set, nothing is printed and no message is shown.
     */
    private static void printOrEnabledPrinter(OrdersHeaderController ordersHeaderController) {

        getUser();

        DetailsOfTheOrdersModel detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(_Activity.get(), _DeviceSetting);

        // Detail lines are looked up by order ID together with the company catalog code from the
        // device settings. The list is then captured by the lambdas and Runnables below.
        final ArrayList<DetailsOfTheOrderController> detailsOfTheOrderControllers = detailsOfTheOrdersModel.get(ordersHeaderController.getOrderID(), _DeviceSetting.getDeviceSettingCompanyCatalogCode());

        // When the customer code is empty, the customer's name, address, phone and RNC are looked
        // up in a CustomerCash record keyed by the same order ID.
        if (ordersHeaderController.getOrderCustomerCode().isEmpty()) {

            final CustomerCashModel customerCashModel = new CustomerCashModel(_Activity.get());
            final CustomerCash customerCash = customerCashModel.get(ordersHeaderController.getOrderID());

            // If no such record exists, the header is left as it is, so the CLIENTE line prints an
            // empty code followed by " - " and whatever name the header holds.
            if (customerCash != null) {

                // These setters change the header object passed in, not a copy, so code that reads
                // it after printing sees the code "(AL CONTADO)" and the cash customer's data. The
                // address is built as city, a comma and a space, then the address: city X and
                // address Y give "X, Y".
                ordersHeaderController.setOrderCustomerCode("(AL CONTADO)");
                ordersHeaderController.setOrderCustomerName(customerCash.getCustomer_name());
                ordersHeaderController.setOrderCustomerAddress(customerCash.getCustomer_city() + ", " + customerCash.getCustomer_address());
                ordersHeaderController.setOrderCustomerPhone(customerCash.getCustomer_phone());
                ordersHeaderController.setOrderCustomerRNC(customerCash.getCustomer_rnc());

            }

        }

        // The flags are checked in this order and only the first match prints, so if more than one
        // were set the earlier model wins.
        if (_User.isZebraMZ320()) {

            printZebra(ordersHeaderController, detailsOfTheOrderControllers);

        } else if (_User.isDatecs250() || _User.isDatecs350()) {

            // For the Datecs models printing is deferred. printDDP is handed to
            // PrinterRepository.init as a Runnable instead of being called here.
            final Runnable runnable = () -> printDDP(ordersHeaderController, detailsOfTheOrderControllers);

            PrinterRepository.init(runnable);

        } else if (_User.isP80_2Connect()) {

            // Each of the remaining models gets its own printing Runnable. Each starts on a new
            // thread, so this method returns without waiting for the print to finish.
            new Thread(new P80C2ConnectOrder(ordersHeaderController, detailsOfTheOrderControllers)).start();

        } else if (_User.isP58_2Connect()) {

            new Thread(new P58C2ConnectOrder(ordersHeaderController, detailsOfTheOrderControllers)).start();

        } else if (_User.isPOS_2C_V10()) {

            new Thread(new POS2CV10Order(ordersHeaderController, detailsOfTheOrderControllers)).start();

        }

    }

    /**
     * ZebraOrders.printOrder takes no arguments, so the header and lines are handed over by
     * assigning its static fields first. A later call replaces both values.
     */
    private static void printZebra(OrdersHeaderController ordersHeaderController, ArrayList<DetailsOfTheOrderController> detailsOfTheOrderControllers) {

        ZebraOrders.ordersHeaderController = ordersHeaderController;
        ZebraOrders.detailsOfTheOrderControllers = detailsOfTheOrderControllers;
        ZebraOrders.printOrder();

    }

    // region Datecs

    private static void printDDP(OrdersHeaderController ordersHeaderController, ArrayList<DetailsOfTheOrderController> detailsOfTheOrderControllers) {

        // getUser() is called again because this runs later, from the Runnable given to
        // PrinterRepository.init, and the model flags then choose the 32-column or 48-column
        // layout.
        getUser();

        if (_User.isDatecs250()) {

            printDPP250(ordersHeaderController, detailsOfTheOrderControllers);

        } else if (_User.isDatecs350()) {

            printDPP350(ordersHeaderController, detailsOfTheOrderControllers);

        }

    }

    /**
     * Builds a 32-character-wide receipt as tagged text and prints it inside
     * PrinterRepository.doJob through PrinterRepository.printer. The braced tags are passed
     * unchanged to printTaggedText.
     */
    private static void printDPP250(final OrdersHeaderController ordersHeaderController, final ArrayList<DetailsOfTheOrderController> detailsOfTheOrderControllers) {

        PrinterRepository.doJob(() -> {

            final StringBuilder textToPrint = new StringBuilder();

            // The header comes first. Then come the transaction ID, the order date and the
            // customer, and then the column titles between two 32-dash rules.
            StringBuffer stringBuffer = getHeader250(ordersHeaderController);
            textToPrint.append(stringBuffer);

            textToPrint.append("{reset}").append("{left}").append("ID TRANSACCION: ").append(ordersHeaderController.getOrderID()).append("{br}");
            // formatDateTime is called twice on the order date, and elements 0 and 1 of its result
            // are joined by one space. The header's FECHA line shows the time of printing, while
            // this line shows the order's own date.
            textToPrint.append("{reset}").append("{left}").append("FECHA: ").append(DateTime.formatDateTime(ordersHeaderController.getOrderDate())[0]).append(" ").append(DateTime.formatDateTime(ordersHeaderController.getOrderDate())[1]).append("{br}");
            textToPrint.append("{reset}").append("{left}").append("CLIENTE: ").append(ordersHeaderController.getOrderCustomerCode()).append(" - ").append(ordersHeaderController.getOrderCustomerName()).append("{br}");
            textToPrint.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
            // The titles are spaced to sit over the four item columns: CANT plus 6 spaces fills
            // 10, PRECIO plus 1 fills 17, DESC plus 4 fills 25, and IMPORTE ends at 32.
            textToPrint.append("{b}").append("CANT").append(ADGString.space(2)).append(ADGString.space(4)).append("PRECIO").append(ADGString.space(1)).append("DESC").append(ADGString.space(4)).append("IMPORTE").append("{/b}").append("{br}");
            textToPrint.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            for (final DetailsOfTheOrderController detailsOfTheOrderController : detailsOfTheOrderControllers) {

                // Each item prints as one 32-character column line and then a product line. The
                // amount is list price times quantity, before any discount. Worked widths:
                // quantity "3" gets 5 spaces to fill 6, price text "125.5" gets 5 leading spaces
                // to fill 10, "10%" gets 2 to fill 5, and "376.50" gets 5 to fill 11, so 6 + 10 +
                // 5 + 11 = 32.
                double grossAmount = detailsOfTheOrderController.getOrderItemListPrice() * detailsOfTheOrderController.getOrderItemQuantity();

                // A whole-number percent loses its decimal part, so 10.0 prints as "10%" while
                // 12.5 stays "12.5%". The list price is not trimmed this way and uses Java's
                // double text, so 125.0 prints as "125.0".
                String discountPercent = detailsOfTheOrderController.getOrderItemDiscountPercent() + "%";
                String quantity = String.valueOf(detailsOfTheOrderController.getOrderItemQuantity());

                if (detailsOfTheOrderController.getOrderItemDiscountPercent() % 1 == 0) {

                    discountPercent = (int) detailsOfTheOrderController.getOrderItemDiscountPercent() + "%";

                }

                // Quantity 3.0 becomes "3", while a fractional quantity such as 2.5 keeps its
                // decimal text.
                if (detailsOfTheOrderController.getOrderItemQuantity() % 1 == 0) {

                    quantity = String.valueOf((int) detailsOfTheOrderController.getOrderItemQuantity());

                }

                // Columna 1.

                textToPrint.append("{s}").append("{reset}").append("{left}").append(quantity)
                        .append(ADGString.space(6 - quantity.length()))

                        // Colunma 2.

                        .append(ADGString.space(10 - String.valueOf(detailsOfTheOrderController.getOrderItemListPrice()).length()))
                        .append(detailsOfTheOrderController.getOrderItemListPrice())

                        // Columna 3.

                        .append(ADGString.space(5 - discountPercent.length())).append(discountPercent)

                        // Columa 4.

                        .append(ADGString.space(11 - String.format(Locale.US, "%.2f", grossAmount).length()))
                        .append(String.format(Locale.US, "%.2f", grossAmount))
                        .append("{br}")
                        .append("{/s}");

                // On this layout the product line is the reference, " - " and the name, with no
                // length limit, unlike the 48-column layout, which cuts the name.
                String product = detailsOfTheOrderController.getOrderItemProductReference() + " - " + detailsOfTheOrderController.getOrderItemProductName();

                textToPrint.append("{reset}").append("{left}").append("{s}").append(product).append("{/s}").append("{br}");

            }

            // The totals below come from the order header rather than from adding up the printed
            // item lines.
            textToPrint.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            textToPrint.append("{reset}").append("{right}").append("SUB-TOTAL").append(" {b}");
            // Each total is right-aligned by padding with 15 minus the length of its trimmed
            // formatted text. The formatted value is then appended untrimmed.
            textToPrint.append(ADGString.space(15 - ADGString.DecimalFormat(ordersHeaderController.getOrderGrossAmount()).trim().length()));
            textToPrint.append(ADGString.DecimalFormat(ordersHeaderController.getOrderGrossAmount())).append("{/b}").append("{br}");

            textToPrint.append("{reset}").append("{right}").append("DESCUENTO").append(" {b}");
            textToPrint.append(ADGString.space(15 - ADGString.DecimalFormat(ordersHeaderController.getOrderDiscountAmount()).trim().length()));
            textToPrint.append(ADGString.DecimalFormat(ordersHeaderController.getOrderDiscountAmount())).append("{/b}").append("{br}");

            textToPrint.append("{reset}").append("{right}").append("ITBIS").append(" {b}");
            textToPrint.append(ADGString.space(15 - ADGString.DecimalFormat(ordersHeaderController.getOrderTaxAmount()).trim().length()));
            textToPrint.append(ADGString.DecimalFormat(ordersHeaderController.getOrderTaxAmount())).append("{/b}").append("{br}");

            textToPrint.append("{reset}").append("{right}").append("TOTAL").append(" {b}");
            textToPrint.append(ADGString.space(15 - ADGString.DecimalFormat(ordersHeaderController.getOrderAmount()).trim().length()));
            textToPrint.append(ADGString.DecimalFormat(ordersHeaderController.getOrderAmount())).append("{/b}").append("{br}");

            // Two blank lines and a dash rule leave room for a signature above the centered label
            // that follows.
            textToPrint.append("{reset}").append("{br}").append("{br}").append(ADGString.repeat("-", 32)).append("{br}");

            // Firma.

            textToPrint.append("{reset}").append("{center}").append("{s}").append("Firma Vendedor").append("{/s}").append(" {w}").append("{br}").append("{br}");

            // The footer is the last part of the text. The images are sent separately, around this
            // text.
            stringBuffer = getFooter();
            textToPrint.append(stringBuffer);

            try {

                // Output order is logo, tagged text, banner, then a paper feed of 110 and flush,
                // with reset() before each step. The logo is fetched at print time from the host
                // ID plus "/logo.png". If it comes back null, it is skipped and the text still
                // prints.
                Bitmap logo = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/" + "logo.png");

                if (logo != null) {

                    // getPixels with stride w copies the whole bitmap row by row into pix, which
                    // holds w*h ints. For example, a 200x100 logo fills 20000 entries.
                    int w = logo.getWidth(), h = logo.getHeight();
                    int[] pix = new int[w * h];
                    logo.getPixels(pix, 0, w, 0, 0, w, h);

                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pix, w, h, 1, false);

                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(textToPrint.toString());

                // The banner is fetched from the same host with "/banner.png" and, like the logo,
                // is skipped when null.
                Bitmap fotter = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/" + "banner.png");

                if (fotter != null) {

                    int w = fotter.getWidth(), h = fotter.getHeight();
                    int[] pix = new int[w * h];
                    fotter.getPixels(pix, 0, w, 0, 0, w, h);

                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pix, w, h, 1, false);

                }

                // The feed and flush are the last calls of the job.
                PrinterRepository.printer.reset();
                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

            } catch (final IOException e) {

                e.printStackTrace();

                // An IOException from any call in this block sends the failure message, with the
                // exception's message appended, to PrinterRepository.error together with
                // PrinterRepository.restart. Output sent before the failure is not taken back.
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);

            }

        });

    }

    /**
     * Follows the same flow as printDPP250 but is laid out for 48 characters. The item line adds a
     * reference column, the product name goes alone on the next line cut to 48 characters, and the
     * totals use {w} where printDPP250 uses {b}.
     */
    private static void printDPP350(final OrdersHeaderController ordersHeaderController, final ArrayList<DetailsOfTheOrderController> detailsOfTheOrderControllers) {

        PrinterRepository.doJob(() -> {

            final StringBuilder textToPrint = new StringBuilder();

            StringBuffer stringBuffer = getHeader350(ordersHeaderController);
            textToPrint.append(stringBuffer);

            textToPrint.append("{reset}").append("{left}").append("ID TRANSACCION: ").append(ordersHeaderController.getOrderID()).append("{br}");
            textToPrint.append("{reset}").append("{left}").append("FECHA: ").append(DateTime.formatDateTime(ordersHeaderController.getOrderDate())[0]).append(" ").append(DateTime.formatDateTime(ordersHeaderController.getOrderDate())[1]).append("{br}");
            textToPrint.append("{reset}").append("{left}").append("CLIENTE: ").append(ordersHeaderController.getOrderCustomerCode()).append(" - ").append(ordersHeaderController.getOrderCustomerName()).append("{br}");
            textToPrint.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
            // Titles: REFERENCIA plus 9 spaces fills 19, CANT plus 4 fills 27, PRECIO plus 1 fills
            // 34, DESC plus 3 fills 41, and IMPORTE ends at 48.
            textToPrint.append("{reset}").append("{left}").append("{b}").append("REFERENCIA").append(ADGString.space(8)).append(ADGString.space(1)).append("CANT").append(ADGString.space(1)).append(ADGString.space(3)).append("PRECIO").append(ADGString.space(1)).append("DESC").append(ADGString.space(3)).append("IMPORTE").append("{/b}").append("{br}");
            textToPrint.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            for (final DetailsOfTheOrderController detailsOfTheOrderController : detailsOfTheOrderControllers) {

                // Column widths are reference 18 plus one space, quantity 5, price 9, discount 5
                // and amount 10, so 18 + 1 + 5 + 9 + 5 + 10 = 48. For example, reference "A-100"
                // gets 13 spaces, and amount "376.50" gets 4 leading spaces.
                double grossAmount = detailsOfTheOrderController.getOrderItemListPrice() * detailsOfTheOrderController.getOrderItemQuantity();

                String discountPercent = detailsOfTheOrderController.getOrderItemDiscountPercent() + "%";
                String quantity = String.valueOf(detailsOfTheOrderController.getOrderItemQuantity());

                // Same whole-number trimming as the 32-column layout: 10.0 prints as "10%" and
                // quantity 3.0 prints as "3".
                if (detailsOfTheOrderController.getOrderItemDiscountPercent() % 1 == 0) {

                    discountPercent = (int) detailsOfTheOrderController.getOrderItemDiscountPercent() + "%";

                }

                if (detailsOfTheOrderController.getOrderItemQuantity() % 1 == 0) {

                    quantity = String.valueOf((int) detailsOfTheOrderController.getOrderItemQuantity());

                }

                // Columna 1: Referencia.

                textToPrint.append("{s}")
                        .append("{reset}")
                        .append("{left}")
                        .append(detailsOfTheOrderController.getOrderItemProductReference())
                        .append(ADGString.space(18 - detailsOfTheOrderController.getOrderItemProductReference().length()))
                        .append(ADGString.space(1))

                        // Colunma 2: Cantidad.

                        .append(quantity)
                        .append(ADGString.space(5 - quantity.length()))

                        // Columna 3: Precio.

                        .append(ADGString.space(9 - String.valueOf(detailsOfTheOrderController.getOrderItemListPrice()).length()))
                        .append(detailsOfTheOrderController.getOrderItemListPrice())

                        // Columna 4 Descuento.

                        .append(ADGString.space(5 - discountPercent.length()))
                        .append(discountPercent)

                        // Columa 5: Importe.

                        .append(ADGString.space(10 - String.format(Locale.US, "%.2f", grossAmount).length()))
                        .append(String.format(Locale.US, "%.2f", grossAmount))
                        .append("{br}")
                        .append("{/s}");

                // Producto (en la siguiente línea).

                if (detailsOfTheOrderController.getOrderItemProductName().length() > 48) {

                    // Names longer than 48 characters are cut to their first 48 to match the line
                    // width, so a 60-character name loses its last 12 characters.
                    textToPrint.append("{s}")
                            .append("{reset}")
                            .append("{left}")
                            .append(detailsOfTheOrderController.getOrderItemProductName().substring(0, 48))
                            .append("{br}")
                            .append("{/s}");

                } else {

                    // Names of 48 characters or fewer print whole.
                    textToPrint.append("{s}")
                            .append("{reset}")
                            .append("{left}")
                            .append(detailsOfTheOrderController.getOrderItemProductName())
                            .append("{br}")
                            .append("{/s}");

                }

            }

            // As in the 32-column layout, the totals come from the header and are padded to 15 by
            // trimmed length.
            textToPrint.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            textToPrint.append("{reset}").append("{right}").append("SUB-TOTAL").append(" {w}");
            textToPrint.append(ADGString.space(15 - ADGString.DecimalFormat(ordersHeaderController.getOrderGrossAmount()).trim().length()));
            textToPrint.append(ADGString.DecimalFormat(ordersHeaderController.getOrderGrossAmount())).append("{/w}").append("{br}");

            textToPrint.append("{reset}").append("{right}").append("DESCUENTO").append(" {w}");
            textToPrint.append(ADGString.space(15 - ADGString.DecimalFormat(ordersHeaderController.getOrderDiscountAmount()).trim().length()));
            textToPrint.append(ADGString.DecimalFormat(ordersHeaderController.getOrderDiscountAmount())).append("{/w}").append("{br}");

            textToPrint.append("{reset}").append("{right}").append("ITBIS").append(" {w}");
            textToPrint.append(ADGString.space(15 - ADGString.DecimalFormat(ordersHeaderController.getOrderTaxAmount()).trim().length()));
            textToPrint.append(ADGString.DecimalFormat(ordersHeaderController.getOrderTaxAmount())).append("{/w}").append("{br}");

            textToPrint.append("{reset}").append("{right}").append("TOTAL").append(" {w}");
            textToPrint.append(ADGString.space(15 - ADGString.DecimalFormat(ordersHeaderController.getOrderAmount()).trim().length()));
            textToPrint.append(ADGString.DecimalFormat(ordersHeaderController.getOrderAmount())).append("{/w}").append("{br}");

            // The blank lines, the 48-dash rule and the centered label form the signature area.
            textToPrint.append("{reset}").append("{br}").append("{br}").append(ADGString.repeat("-", 48)).append("{br}");

            // Firma.

            textToPrint.append("{reset}").append("{center}").append("{s}").append("Firma Vendedor").append("{/s}").append(" {w}").append("{br}").append("{br}");

            stringBuffer = getFooter();
            textToPrint.append(stringBuffer);

            try {

                // Same image sequence as printDPP250: optional logo, text, optional banner, feed
                // of 110, flush.
                Bitmap logo = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/" + "logo.png");

                if (logo != null) {

                    int w = logo.getWidth(), h = logo.getHeight();
                    int[] pix = new int[w * h];
                    logo.getPixels(pix, 0, w, 0, 0, w, h);

                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pix, w, h, 1, false);

                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(textToPrint.toString());

                Bitmap fotter = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/" + "banner.png");

                if (fotter != null) {

                    int w = fotter.getWidth(), h = fotter.getHeight();
                    int[] pix = new int[w * h];
                    fotter.getPixels(pix, 0, w, 0, 0, w, h);

                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(pix, w, h, 1, false);

                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

            } catch (final IOException e) {

                e.printStackTrace();

                // Failures are reported the same way as in printDPP250, through
                // PrinterRepository.error with PrinterRepository.restart.
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);

            }

        });

    }

    /**
     * Builds the 32-column header. Company name comes first, then address, RNC, phones and the
     * print date and time, each on its own line inside the small-text tag. Then come the title,
     * the seller line and a 32-dash rule. The company is found by the order's company ID and the
     * seller by the order's seller code, using the device settings.
     */
    private static StringBuffer getHeader250(OrdersHeaderController ordersHeaderController) {

        final StringBuffer stringBuffer = new StringBuffer();

        getUser();

        final CompaniesModel _CompanyModel = new CompaniesModel(_Activity.get());
        final CompaniesController _Company = _CompanyModel.getCompany(ordersHeaderController.getOrderCompanyID());

        final SellersModel _SellerModel = new SellersModel(_Activity.get(), _DeviceSetting);
        final SellersController _Seller = _SellerModel.getSeller(ordersHeaderController.getOrderSellerCode());

        // The pattern gives day-month-year with a 12-hour clock and an AM/PM marker. This is the
        // moment of printing; the order's own date is added later by the caller.
        final String currentDateAndTime = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        // Company fields are appended as returned by getCompany, one per line.
        stringBuffer.append("{reset}").append("{center}").append("{b}").append(_Company.getCompanyName()).append("{/b}");
        stringBuffer.append("{br}").append("{reset}").append("{left}").append("{s}").append(_Company.getCompanyAddress());
        stringBuffer.append("{br}").append("{left}").append(_Company.getCompanyRnc());
        stringBuffer.append("{br}").append("{left}").append(_Company.getCompanyPhones());
        stringBuffer.append("{br}").append("{left}").append("FECHA: ").append(currentDateAndTime).append("{/s}").append("{br}").append("{br}");

        // The PEDIDO title is wrapped in the {b}, {w} and {h} tags, which are closed in reverse
        // order.
        stringBuffer.append("{reset}").append("{center}").append("{b}").append("{w}").append("{h}").append("PEDIDO").append("{/h}").append("{/w}").append("{/b}").append("{br}").append("{br}");

        stringBuffer.append("{reset}").append("{left}").append("VENDEDOR: ").append(_Seller.getSellerCode()).append(" - ").append(_Seller.getSellerName()).append("{br}");
        stringBuffer.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

        return stringBuffer;

    }

    /**
     * Builds the 48-column header with the same data as getHeader250, but without the small-text
     * tag. Each line starts with its own {reset}, and RNC and phones share one line separated by
     * ", ".
     */
    private static StringBuffer getHeader350(OrdersHeaderController ordersHeaderController) {

        final StringBuffer stringBuffer = new StringBuffer();

        getUser();

        final CompaniesModel _CompanyModel = new CompaniesModel(_Activity.get());
        final CompaniesController _Company = _CompanyModel.getCompany(ordersHeaderController.getOrderCompanyID());

        final SellersModel _SellerModel = new SellersModel(_Activity.get(), _DeviceSetting);
        final SellersController _Seller = _SellerModel.getSeller(ordersHeaderController.getOrderSellerCode());

        final String currentDateAndTime = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        stringBuffer.append("{reset}").append("{center}").append("{b}").append(_Company.getCompanyName()).append("{/b}").append("{br}");
        stringBuffer.append("{reset}").append("{left}").append(_Company.getCompanyAddress()).append("{br}");
        stringBuffer.append("{reset}").append("{left}").append(_Company.getCompanyRnc()).append(", ").append(_Company.getCompanyPhones()).append("{br}");
        stringBuffer.append("{reset}").append("{left}").append("FECHA: ").append(currentDateAndTime).append("{br}").append("{br}");

        stringBuffer.append("{reset}").append("{center}").append("{b}").append("{w}").append("{h}").append("PEDIDO").append("{/h}").append("{/w}").append("{/b}").append("{br}").append("{br}");

        stringBuffer.append("{reset}").append("{left}").append("VENDEDOR: ").append(_Seller.getSellerCode()).append(" - ").append(_Seller.getSellerName()).append("{br}");
        // The rule is 48 dashes to match the width of the item table that follows.
        stringBuffer.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

        return stringBuffer;

    }

    /**
     * Used by both layouts. It returns a single centered line that is appended after the signature
     * area.
     */
    private static StringBuffer getFooter() {

        final StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("{reset}").append("{center}").append("SDM - ACMESOFT").append("{br}");

        return stringBuffer;

    }
    // endregion

}
