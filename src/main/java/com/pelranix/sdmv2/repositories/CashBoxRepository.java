/*
 * Prints cash-box closing reports on a Bluetooth receipt printer, in a 32-column layout or a
 * 48-column layout chosen by two printer-model checks on _User. print hands a retry routine to
 * PrinterRepository.init. That routine polls PrinterRepository.BLUETOOTH_IS_CONNECTED every 5
 * seconds on the main looper and, once the flag is true, picks one of ten report builders from the
 * static _printDetails selector and the model. Each builder first loads its data for the
 * fromDate–toDate range, then passes PrinterRepository.doJob a job that assembles tagged text,
 * prints it, feeds paper and flushes. The text opens with getHeader or getHeader350 and closes
 * with getFooter, and an IOException during printing goes to PrinterRepository.error with
 * PrinterRepository.restart.
 */
package com.pelranix.sdmv2.repositories;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.InventoryController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.controllers.ProductWarehousesController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.products.ProductWarehousesModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceipt;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewHeader;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.image.ImageUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Has only static members, so all callers share the one _printDetails selector. _Activity,
 * _DeviceSetting and _User are used without being declared here and come through Repository. Every
 * builder calls _Activity.get() both while loading data and while reporting a print failure.
 */
public class CashBoxRepository extends Repository {

    //  Report selector: 0 cuadre, 1 facturas, 2 reposicion, 3 inventario, 4 recibos
    public static int _printDetails = 0;
    /**
     * Wraps callPrint with the same two dates in a Runnable and passes it to
     * PrinterRepository.init, so printing starts whenever init runs that callback. The dates are
     * kept exactly as given. They feed the model queries and also appear as text on the printed
     * header, so they must be in the form both of those expect.
     */
    public static void print(String fromDate, String toDate) {
        Runnable callback = () -> {
            callPrint(fromDate, toDate);
        };
        PrinterRepository.init(callback);
    }
    //  Waits until the bluetooth printer is connected, retrying every 5 seconds
    private static void callPrint(String fromDate, String toDate) {
        // runOnUiThread moves the scheduling onto the UI thread. The Handler is built on the main
        // looper, so the connection check and all data loading in the chosen builder also run on
        // the main thread once the delay has passed.
        _Activity.get().runOnUiThread(() -> {
            // Each attempt waits 5000 ms before it reads the connection flag. A failed read calls
            // callPrint again, which schedules a fresh 5-second wait. Checks therefore repeat
            // every 5 seconds for as long as the flag stays false, and no retry count is kept.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (PrinterRepository.BLUETOOTH_IS_CONNECTED) {
                    // getUser() runs on every successful check, right before _User is read. Its
                    // 250 check selects the 32-column builders and its 350 check selects the
                    // 48-column ones. A user for whom both checks are false gets no report, and no
                    // message is shown.
                    getUser();
                    // _printDetails is read when the delayed check fires, not when print was
                    // called. Example: print is called while it is 1, it is set to 4 two seconds
                    // later, and the flag is true at the 5-second check, so the receipts report
                    // prints. Any value outside 0 to 4 prints nothing, and the chain then simply
                    // ends.
                    if (_printDetails == 0) {
                        if (_User.isDatecs250()) {
                            printCurrent(fromDate, toDate);
                        } else if (_User.isDatecs350()) {
                            printCurrent350(fromDate, toDate);
                        }
                    } else if (_printDetails == 1) {
                        if (_User.isDatecs250()) {
                            printCurrentDetailsInvoices(fromDate, toDate);
                        } else if (_User.isDatecs350()) {
                            printCurrentDetailsInvoices350(fromDate, toDate);
                        }
                    } else if (_printDetails == 2) {
                        if (_User.isDatecs250()) {
                            printCurrentRestocking(fromDate, toDate);
                        } else if (_User.isDatecs350()) {
                            printCurrentRestocking350(fromDate, toDate);
                        }
                    } else if (_printDetails == 3) {
                        if (_User.isDatecs250()) {
                            printCurrentInventoryList(fromDate, toDate);
                        } else if (_User.isDatecs350()) {
                            printCurrentInventoryList350(fromDate, toDate);
                        }
                    } else if (_printDetails == 4) {
                        if (_User.isDatecs250()) {
                            printCurrentDetailsReceipts(fromDate, toDate);
                        } else if (_User.isDatecs350()) {
                            printCurrentDetailsReceipts350(fromDate, toDate);
                        }
                    }
                } else {
                    // This call does not deepen the stack between attempts, because each call only
                    // posts a new delayed task and returns at once.
                    callPrint(fromDate, toDate);
                }
            }, 5000L);
        });
    }
    /**
     * Builds the 32-column CUADRE summary: document counts, credit and cash amounts per document
     * type, payment-method sums, total income and the restocked products list. All seven data
     * sources are queried here on the calling thread before doJob. The lambda captures the
     * results, so the printout shows the data as of this call, not as of when the job runs.
     */
    private static void printCurrent(String fromDate, String toDate) {
        //  Facturas
        InvoiceHeaderModel invoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        // The list this call returns is dropped. Only the totals fields read on the following
        // lines are used afterwards.
        invoiceHeaderModel.getAllInvoiceHeader(true, fromDate, toDate);
        double _InvoiceAmountTotal = invoiceHeaderModel._InvoiceAmount;
        double _InvoiceAmountCashTotal = invoiceHeaderModel._InvoiceAmountCash;
        // Go by where each local is appended further down. _DebtAmountOnInvoices, taken from
        // _InvoiceAmountCredit, fills the CREDITO column. _InvoiceAmountCreditTotal, taken from
        // _InvoiceAmountCash_, fills the CONTADO column. _InvoiceAmountCashTotal and
        // _InvoiceAmountCheckTotal feed the Efectivo and Cheques sums, and _InvoiceAmountTotal
        // feeds TOTAL.
        double _InvoiceAmountCreditTotal = invoiceHeaderModel._InvoiceAmountCash_;
        double _DebtAmountOnInvoices = invoiceHeaderModel._InvoiceAmountCredit;
        double _InvoiceAmountCheckTotal = invoiceHeaderModel._InvoiceAmountCheck;
        int _InvoiceValidTotal = invoiceHeaderModel._InvoiceValid;
        int _InvoiceNullTotal = invoiceHeaderModel._InvoiceNull;

        //  Pedidos
        OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
        // The orders list is also dropped. The credit amount, the cash amount and the order
        // quantity are read from the model's fields right after this call.
        ordersHeaderModel.getAllOrdersHeader(fromDate, toDate);
        double _DebtAmountOnOrders = ordersHeaderModel._OrderAmountCredit;
        double _OrderAmountCashTotal = ordersHeaderModel._OrderAmountCash;
        int _OrderTotal = ordersHeaderModel._OrderQty;

        //  Visitas
        VisitModel visitModel = new VisitModel(_Activity.get(), _DeviceSetting);
        // _VisitQty is the figure printed on the NO Venta row.
        visitModel.getAllVisit(fromDate, toDate);
        int _VisitTotal = visitModel._VisitQty;

        //  Reposicion
        DetailsOfTheInvoiceModel detailsOfTheInvoiceModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);
        // These are the restocked products for the range. The list drives the PRODUCTOS VENDIDOS
        // section, and its size is printed as TOTAL DE PRODUCTOS.
        ArrayList<InventoryController> ListInventoryController = detailsOfTheInvoiceModel.getRestocking(fromDate, toDate);

        //  Recibos
        ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);
        // The receipts list supplies the count and the first and last receipt codes.
        // get_TotalAmount and the _ReceivablesAmount fields of this same instance supply the
        // amounts, so the job must read this instance and not a fresh one.
        ArrayList<ReceivablesHeaderController> receipts = receivablesHeaderModel.getAll(fromDate, toDate);

        //  Devoluciones
        ReturnNewModel returnNewModel = new ReturnNewModel(_Activity.get());
        // Only the size of the returns list is printed, as the Dev/Vtas count. No returns amount
        // enters any sum or total on this report.
        ArrayList<ReturnNewHeader> returns = returnNewModel.get(fromDate, toDate);

        //  Adelantos
        AdvanceReceiptModel advanceReceiptModel = new AdvanceReceiptModel(_Activity.get());
        // The advances list gives the Adelantos count. The amounts come from get_TotalAmount and
        // the _AdvanceReceiptAmount fields of this model instance.
        ArrayList<AdvanceReceipt> advances = advanceReceiptModel.get(fromDate, toDate);

        // doJob is handed the text building and printing as a lambda. Everything the lambda uses
        // was loaded above and is captured as effectively final locals.
        PrinterRepository.doJob( () -> {
            StringBuilder sb = new StringBuilder();
            //  Header
            sb.append(getHeader("CUADRE", fromDate, toDate));

            // The range line prints only when at least one receipt exists. It takes the codes of
            // the first and last entries in the list order that getAll returned.
            if (null != receipts && !receipts.isEmpty()) {
                //  Recibos desde (primer recibo) hasta (ultimo recibo)
                sb.append("{reset}")
                        .append("Recibos: desde ")
                        .append(receipts.get(0).getReceiptIncomeCode())
                        .append(" hasta ")
                        .append(receipts.get(receipts.size() - 1).getReceiptIncomeCode())
                        .append("{br}");
            }
            // 32 dashes span one full line of this layout. Every padded row below is computed to
            // fill the same 32 columns.
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            //  Documentos | Validos | Nulos
            sb.append("{reset}")
                    .append("{b}")
                    .append("DOCUMENTOS")       //  10 chars
                    .append(ADGString.space(4)) //  4 chars
                    .append("VALIDOS")          //  7 chars
                    .append(ADGString.space(6))
                    .append("NULOS")            //  5 chars
                    .append("{/b}")
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            //  Facturas
            sb.append("{reset}")
                    .append("{left}")
                    .append("Facturas: ")                               //  10 chars
                    .append(ADGString.space(11 - String.valueOf(_InvoiceValidTotal).trim().length()))
                    .append(_InvoiceValidTotal)
                    .append(ADGString.space(11 - String.valueOf(_InvoiceNullTotal).trim().length()))
                    .append(_InvoiceNullTotal)
                    .append("{br}");
            //  Pedidos
            sb.append("{reset}")
                    .append("{left}")
                    .append("Pedidos:  ")                               //  10 chars
                    .append(ADGString.space(11 - String.valueOf(_OrderTotal).trim().length()))
                    .append(String.valueOf(_OrderTotal).trim())
                    .append(ADGString.space(10))                                            //  10 chars
                    .append("0")
                    .append("{br}");
            //  Recibos
            sb.append("{reset}")
                    .append("{left}")
                    .append("Recibos:  ")                               //  10 chars
                    .append(ADGString.space(11 - String.valueOf((null!=receipts && !receipts.isEmpty()) ? receipts.size() : 0).trim().length()))
                    .append(String.valueOf((null!=receipts && !receipts.isEmpty()) ? receipts.size() : 0).trim())
                    .append(ADGString.space(10))                                            //  10 chars
                    .append("0")
                    .append("{br}");
            //  Dev/Vtas
            sb.append("{reset}")
                    .append("{left}")
                    .append("Dev/Vtas: ")                               //  10 chars
                    .append(ADGString.space(11 - String.valueOf(returns.size()).trim().length()))
                    .append(String.valueOf(returns.size()).trim())
                    .append(ADGString.space(10))                                            //  10 chars
                    .append("0")
                    .append("{br}");
            //  Adelantos
            sb.append("{reset}")
                    .append("{left}")
                    .append("Adelantos:")                               //  10 chars
                    .append(ADGString.space(11 - String.valueOf(advances.size()).trim().length()))
                    .append(String.valueOf(advances.size()).trim())
                    .append(ADGString.space(10))                                            //  10 chars
                    .append("0")
                    .append("{br}");
            //  No Venta
            sb.append("{reset}")
                    .append("{left}")
                    .append("NO Venta: ")                               //  10 chars
                    .append(ADGString.space(11 - String.valueOf(_VisitTotal).trim().length()))
                    .append(String.valueOf(_VisitTotal).trim())
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            //  Documentos | Credito | Contado
            sb.append("{reset}")
                    .append("{b}")
                    .append("DOCUMENTOS")   //  10 chars
                    .append(ADGString.space(4))     //  4 chars
                    .append("CREDITO")      //  7 chars
                    .append(ADGString.space(4))
                    .append("CONTADO")      //  7 chars
                    .append("{/b}")
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            //  Facturas
            sb.append("{reset}")
                    .append("{left}")
                    .append("Facturas: ")                                                   //  10 chars
                    .append(ADGString.space(11 - ADGString.DecimalFormat(_DebtAmountOnInvoices).trim().length()))
                    .append(ADGString.DecimalFormat(_DebtAmountOnInvoices))
                    .append(ADGString.space(11 - ADGString.DecimalFormat(_InvoiceAmountCreditTotal).trim().length()))
                    .append(ADGString.DecimalFormat(_InvoiceAmountCreditTotal))
                    .append("{br}");
            //  Pedidos
            sb.append("{reset}")
                    .append("{left}")
                    .append("Pedidos:  ")                                                   //  10 chars
                    .append(ADGString.space(11 - ADGString.DecimalFormat(_DebtAmountOnOrders).trim().length()))
                    .append(ADGString.DecimalFormat(_DebtAmountOnOrders))
                    .append(ADGString.space(11 - ADGString.DecimalFormat(_OrderAmountCashTotal).trim().length()))
                    .append(ADGString.DecimalFormat(_OrderAmountCashTotal))
                    .append("{br}");
            //  Recibos will add 0.00 as debt amount on receipts credit
            double _DebtAmountOnReceipts = 0.00;
            // Receipts have no credit part here. A literal 0.00 is formatted into CREDITO, and the
            // full receivables total goes into CONTADO.
            sb.append("{reset}")
                    .append("{left}")
                    .append("Recibos:  ")                                                   //  10 chars
                    .append(ADGString.space(11 - ADGString.DecimalFormat(_DebtAmountOnReceipts).trim().length()))
                    .append(ADGString.DecimalFormat(_DebtAmountOnReceipts))
                    .append(ADGString.space(11 - ADGString.DecimalFormat(receivablesHeaderModel.get_TotalAmount()).trim().length()))
                    .append(ADGString.DecimalFormat(receivablesHeaderModel.get_TotalAmount()))
                    .append("{br}");
            //  Adelantos will add 0.00 as debt amount on advances
            double _DebtAmountOnAdvances = 0.00;
            // The same 0.00 scheme applies to advances. get_TotalAmount is evaluated twice on this
            // row, for the padding and for the text, and again in the TOTAL row below.
            sb.append("{reset}")
                    .append("{left}")
                    .append("Adelantos:")                                                   //  10 chars
                    .append(ADGString.space(11 - ADGString.DecimalFormat(_DebtAmountOnAdvances).trim().length()))
                    .append(ADGString.DecimalFormat(_DebtAmountOnAdvances))
                    .append(ADGString.space(11 - ADGString.DecimalFormat(advanceReceiptModel.get_TotalAmount()).trim().length()))
                    .append(ADGString.DecimalFormat(advanceReceiptModel.get_TotalAmount()))
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            //  Efectivo
            sb.append("{reset}")
                    .append("{left}")
                    .append("{b}")
                    .append("Efectivo: ")
                    .append(ADGString.space(22 - ADGString.DecimalFormat(_InvoiceAmountCashTotal + receivablesHeaderModel._ReceivablesAmountCash + advanceReceiptModel._AdvanceReceiptAmountCash).trim().length()))
                    .append(ADGString.DecimalFormat(_InvoiceAmountCashTotal + receivablesHeaderModel._ReceivablesAmountCash + advanceReceiptModel._AdvanceReceiptAmountCash))
                    .append("{/b}")
                    .append("{br}");
            //  Cheques
            sb.append("{reset}")
                    .append("{left}")
                    .append("{b}")
                    .append("Cheques:  ")
                    .append(ADGString.space(22 - ADGString.DecimalFormat(_InvoiceAmountCheckTotal + receivablesHeaderModel._ReceivablesAmountCheck + advanceReceiptModel._AdvanceReceiptAmountCheck).trim().length()))
                    .append(ADGString.DecimalFormat(_InvoiceAmountCheckTotal + receivablesHeaderModel._ReceivablesAmountCheck + advanceReceiptModel._AdvanceReceiptAmountCheck))
                    .append("{/b}")
                    .append("{br}");
            //  Futurista
            sb.append("{reset}")
                    .append("{left}")
                    .append("{b}")
                    .append("Futurista:")
                    .append(ADGString.space(22 - ADGString.DecimalFormat(receivablesHeaderModel._ReceivablesAmountFuturisticCheck).trim().length()))
                    .append(ADGString.DecimalFormat(receivablesHeaderModel._ReceivablesAmountFuturisticCheck))
                    .append("{/b}")
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            //  Total de ingresos
            sb.append("{reset}")
                    .append("{left}")
                    .append("{b}")
                    .append("TOTAL:")                                                       //  6 chars
                    .append(ADGString.space(26 - ("RD$ ".length() + ADGString.DecimalFormat(_InvoiceAmountTotal +
                            receivablesHeaderModel.get_TotalAmount() + advanceReceiptModel.get_TotalAmount()).trim().length())))
                    .append("RD$ ")                                                         //  4  chars
                    .append(ADGString.DecimalFormat((_InvoiceAmountTotal + receivablesHeaderModel.get_TotalAmount() +
                                    advanceReceiptModel.get_TotalAmount())))
                    .append("{/b}")
                    .append("{br}{br}");

            //  Productos vendidos
            if (!ListInventoryController.isEmpty()) {
                // The whole products section, headers included, is skipped when no restocked
                // products were found. The separator after the section prints either way.
                sb.append("{reset}")
                        .append("{center}")
                        .append("{b}PRODUCTOS VENDIDOS{/b}")
                        .append("{br}");
                sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

                // 10 + 14 + 8 = 32, so the last letter of CANTIDAD sits on column 32 above the
                // right-aligned quantities.
                sb.append("{reset}")
                        .append("{b}")
                        .append("REFERENCIA")           //  10 chars
                        .append(ADGString.space(14))
                        .append("CANTIDAD")             //  8 chars
                        .append("{/b}")
                        .append("{br}");
                sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

                // Each product takes two lines. The name prints in full on the first. The second
                // has the reference left-aligned in 18 columns and the quantity right-aligned in
                // the next 14. Example: a 6-character reference and quantity 12 give 12 spaces,
                // then 12 more spaces and 12, so 6 + 12 + 12 + 2 = 32.
                for (InventoryController inventoryController : ListInventoryController) {
                    sb.append("{reset}").append(inventoryController.getProductName()).append("{br}");

                    // The reference is measured trimmed but appended untrimmed, so the padding
                    // assumes it has no outer spaces. trim is called on it, so getProductReference
                    // must not return null here.
                    sb.append("{reset}")
                            .append(inventoryController.getProductReference())
                            .append(ADGString.space(18 - inventoryController.getProductReference().trim().length()))
                            .append(ADGString.space(14 - String.valueOf(inventoryController.getProductQuantity()).trim().length()))
                            .append(inventoryController.getProductQuantity())
                            .append("{br}");
                }
                sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
                // This is the number of entries in the list, not the sum of their quantities.
                sb.append("{reset}{b}TOTAL DE PRODUCTOS: ").append(ListInventoryController.size()).append("{/b}{br}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}{br}");
            //  Footer
            sb.append(getFooter());

            // The print order is: logo, text, banner, then feedPaper(110) and flush.
            // printer.reset() runs before each image and before the text. Both images are
            // optional: a null bitmap from getImageFromSD skips that image and raises no error.
            try {
                //  Try to print the logo image
                Bitmap bitmapImage = ImageUtil.getImageFromSD("SDMPICS", "logo");
                if (null != bitmapImage) {
                    int imageWidth = bitmapImage.getWidth();
                    int imageHeight = bitmapImage.getHeight();
                    // getPixels copies every pixel row by row, with the stride equal to the width.
                    // The array therefore holds width times height packed ARGB ints in the order
                    // printImage is given with the same width and height. Example: a 384 by 100
                    // image fills 38,400 ints.
                    int[] imagePixels = new int[imageWidth * imageHeight];
                    bitmapImage.getPixels(imagePixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                    //  Print image
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(imagePixels, imageWidth, imageHeight, 1, false);
                }
                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());
                //  Try to print the banner image
                Bitmap bitmapImageBanner = ImageUtil.getImageFromSD("SDMPICS", "banner");
                if (null != bitmapImageBanner) {
                    int imageBannerWidth = bitmapImageBanner.getWidth();
                    int imageBannerHeight = bitmapImageBanner.getHeight();
                    int[] imageBannerPixels = new int[imageBannerWidth * imageBannerHeight];
                    bitmapImageBanner.getPixels(imageBannerPixels, 0, imageBannerWidth, 0, 0, imageBannerWidth, imageBannerHeight);
                    //  Print image
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(imageBannerPixels, imageBannerWidth, imageBannerHeight, 1, false);
                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.feedPaper(110);

                // After flush this job ends without calling
                // PrinterRepository.closeActiveConnection. The text-only 32-column reports do call
                // it.
                PrinterRepository.printer.flush();
            } catch (IOException ex) {
                // Any IOException skips the rest of the job, including the paper feed. The stack
                // trace is printed, and error receives the failure text from resources, the
                // exception message and PrinterRepository.restart.
                ex.printStackTrace();
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + ex.getMessage(), PrinterRepository.restart);
            }
        });
    }
    /**
     * Gives the same data and sections as printCurrent, laid out on 48 columns with getHeader350.
     * The first field of each two-column row ends on column 29 (a 10-character label plus 19) and
     * the second on column 48. It also adds a bare Visitas label before NO Venta and indents the
     * payment sums and the grand total toward the right.
     */
    private static void printCurrent350(String fromDate, String toDate) {
        //  Facturas
        InvoiceHeaderModel invoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        // The same totals fields are read as in printCurrent, and each fills the same column
        // described there.
        invoiceHeaderModel.getAllInvoiceHeader(true, fromDate, toDate);
        double _InvoiceAmountTotal = invoiceHeaderModel._InvoiceAmount;
        double _InvoiceAmountCashTotal = invoiceHeaderModel._InvoiceAmountCash;
        double _InvoiceAmountCreditTotal = invoiceHeaderModel._InvoiceAmountCash_;
        double _DebtAmountOnInvoices = invoiceHeaderModel._InvoiceAmountCredit;
        double _InvoiceAmountCheckTotal = invoiceHeaderModel._InvoiceAmountCheck;
        int _InvoiceValidTotal = invoiceHeaderModel._InvoiceValid;
        int _InvoiceNullTotal = invoiceHeaderModel._InvoiceNull;

        //  Pedidos
        OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
        ordersHeaderModel.getAllOrdersHeader(fromDate, toDate);
        double _DebtAmountOnOrders = ordersHeaderModel._OrderAmountCredit;
        double _OrderAmountCashTotal = ordersHeaderModel._OrderAmountCash;
        int _OrderTotal = ordersHeaderModel._OrderQty;

        //  Visitas
        VisitModel visitModel = new VisitModel(_Activity.get(), _DeviceSetting);
        visitModel.getAllVisit(fromDate, toDate);
        int _VisitTotal = visitModel._VisitQty;

        //  Reposicion
        DetailsOfTheInvoiceModel detailsOfTheInvoiceModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);
        ArrayList<InventoryController> ListInventoryController = detailsOfTheInvoiceModel.getRestocking(fromDate, toDate);

        //  Recibos
        ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);
        ArrayList<ReceivablesHeaderController> receipts = receivablesHeaderModel.getAll(fromDate, toDate);

        //  Devoluciones
        ReturnNewModel returnNewModel = new ReturnNewModel(_Activity.get());
        ArrayList<ReturnNewHeader> returns = returnNewModel.get(fromDate, toDate);

        //  Adelantos
        AdvanceReceiptModel advanceReceiptModel = new AdvanceReceiptModel(_Activity.get());
        ArrayList<AdvanceReceipt> advances = advanceReceiptModel.get(fromDate, toDate);

        PrinterRepository.doJob( () -> {
            StringBuilder sb = new StringBuilder();
            //  Header
            sb.append(getHeader350("CUADRE", fromDate, toDate));
            
            if (null != receipts && !receipts.isEmpty()) {
                //  Recibos desde (primer recibo) hasta (ultimo recibo)
                sb.append("{reset}").append("Recibos: desde ").append(receipts.get(0).getReceiptIncomeCode())
                        .append(" hasta ").append(receipts.get(receipts.size() - 1).getReceiptIncomeCode()).append("{br}");
            }
            // 48 dashes make one full line here. Every padding width in this method is derived
            // from that 48.
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            //  Documentos | Validos | Nulos
            sb.append("{reset}")
                    .append("{b}")
                    .append("DOCUMENTOS")   //  10 chars
                    .append(ADGString.space(12))
                    .append("VALIDOS")      //  7 chars
                    .append(ADGString.space(14))
                    .append("NULOS")        //  5 chars
                    .append("{/b}")
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            //  Facturas
            sb.append("{reset}")
                    .append("{left}")
                    .append("Facturas: ")                                   //  10 chars
                    .append(ADGString.space(48 - 29
                            - (String.valueOf(_InvoiceValidTotal)).trim().length()))
                    .append(_InvoiceValidTotal)
                    .append(ADGString.space(48 - 29 - String.valueOf(_InvoiceNullTotal).trim().length()))
                    .append(_InvoiceNullTotal)
                    .append("{br}");
            //  Pedidos
            sb.append("{reset}")
                    .append("{left}")
                    .append("Pedidos:  ")                               //  10 chars
                    .append(ADGString.space(48 - 29
                            - (String.valueOf(_OrderTotal)).trim().length()))
                    .append(String.valueOf(_OrderTotal).trim())
                    .append(ADGString.space(18))
                    .append("0")
                    .append("{br}");
            //  Recibos
            sb.append("{reset}")
                    .append("{left}")
                    .append("Recibos:  ")                               //  10 chars
                    .append(ADGString.space(48 - 29
                            - (String.valueOf((null!=receipts && !receipts.isEmpty()) ? receipts.size() : 0).trim().length())))
                    .append(String.valueOf((null!=receipts && !receipts.isEmpty()) ? receipts.size() : 0).trim())
                    .append(ADGString.space(18))
                    .append("0")
                    .append("{br}");
            //  Dev/Vtas
            sb.append("{reset}")
                    .append("{left}")
                    .append("Dev/Vtas: ")                               //  10 chars
                    .append(ADGString.space(48 - 29
                            - (String.valueOf(returns.size())).trim().length()))
                    .append(String.valueOf(returns.size()).trim())
                    .append(ADGString.space(18))
                    .append("0")
                    .append("{br}");
            //  Adelantos
            sb.append("{reset}")
                    .append("{left}")
                    .append("Adelantos:")                               //  10 chars
                    .append(ADGString.space(48 - 29
                            - (String.valueOf(advances.size())).trim().length()))
                    .append(String.valueOf(advances.size()).trim())
                    .append(ADGString.space(18))
                    .append("0")
                    .append("{br}");
            //  Visitas
            sb.append("{reset}{left}").append("Visitas {br}");
            //  No Venta
            sb.append("{reset}")
                    .append("{left}")
                    .append("NO Venta: ")                               //  10 chars
                    .append(ADGString.space(48 - 29
                            - (String.valueOf(_VisitTotal)).trim().length()))
                    .append(String.valueOf(_VisitTotal).trim())
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            //  Documentos | Credito  | Contado
            sb.append("{reset}")
                    .append("{b}")
                    .append("DOCUMENTOS")   //  10 chars
                    .append(ADGString.space(12))
                    .append("CREDITO")      //  7 chars
                    .append(ADGString.space(12))
                    .append("CONTADO")      //  7 chars
                    .append("{/b}")
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            //  Facturas
            sb.append("{reset}")
                    .append("{left}")
                    .append("Facturas: ")                                                           //  10 chars
                    .append(ADGString.space(48 - 29 - (ADGString.DecimalFormat(_DebtAmountOnInvoices).trim().length())))
                    .append(ADGString.DecimalFormat(_DebtAmountOnInvoices))
                    .append(ADGString.space(48 - 29 - (ADGString.DecimalFormat(_InvoiceAmountCreditTotal).trim().length())))
                    .append(ADGString.DecimalFormat(_InvoiceAmountCreditTotal))
                    .append("{br}");
            //  Pedidos
            sb.append("{reset}")
                    .append("{left}")
                    .append("Pedidos:  ")                                                   //  10 chars
                    .append(ADGString.space(48 - 29 - (ADGString.DecimalFormat(_DebtAmountOnOrders).trim().length())))
                    .append(ADGString.DecimalFormat(_DebtAmountOnOrders))
                    .append(ADGString.space(48 - 29 - (ADGString.DecimalFormat(_OrderAmountCashTotal).trim().length())))
                    .append(ADGString.DecimalFormat(_OrderAmountCashTotal))
                    .append("{br}");
            //  Recibos will add 0.00 as debt amount on receipts credit
            double _DebtAmountOnReceipts = 0.00;
            // As in printCurrent, receipts carry a literal 0.00 as credit, and the whole
            // receivables total goes into CONTADO.
            sb.append("{reset}")
                    .append("{left}")
                    .append("Recibos:  ")                                                   //  10 chars
                    .append(ADGString.space(48 - 29 - (ADGString.DecimalFormat(_DebtAmountOnReceipts).trim().length())))
                    .append(ADGString.DecimalFormat(_DebtAmountOnReceipts))
                    .append(ADGString.space(48 - 29 - (ADGString.DecimalFormat(receivablesHeaderModel.get_TotalAmount()).trim().length())))
                    .append(ADGString.DecimalFormat(receivablesHeaderModel.get_TotalAmount()))
                    .append("{br}");
            //  Adelantos anticipos
            //  Adelantos will add 0.00 as debt amount on advances
            double _DebtAmountOnAdvances = 0.00;
            sb.append("{reset}")
                    .append("{left}")
                    .append("Adelantos:")                                                   //  10 chars
                    .append(ADGString.space(48 - 29 - (ADGString.DecimalFormat(_DebtAmountOnAdvances).trim().length())))
                    .append(ADGString.DecimalFormat(_DebtAmountOnAdvances))
                    .append(ADGString.space(48 - 29 - (ADGString.DecimalFormat(advanceReceiptModel.get_TotalAmount()).trim().length())))
                    .append(ADGString.DecimalFormat(advanceReceiptModel.get_TotalAmount()))
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            //  Efectivo | Cheques | Futurista
            sb.append("{reset}")
                    .append("{left}")
                    .append("{b}")
                    .append(ADGString.space(20))                                                        //  20 chars
                    .append("Efectivo:")                                                    //  9 chars
                    .append(ADGString.space(48 - 29 - (ADGString.DecimalFormat(_InvoiceAmountCashTotal + receivablesHeaderModel._ReceivablesAmountCash + advanceReceiptModel._AdvanceReceiptAmountCash).trim().length())))
                    .append(ADGString.DecimalFormat(_InvoiceAmountCashTotal + receivablesHeaderModel._ReceivablesAmountCash + advanceReceiptModel._AdvanceReceiptAmountCash))
                    .append("{/b}")
                    .append("{br}");
            // "Cheques:" is 8 characters, so a 21-space indent brings the label to column 29, the
            // same as the Efectivo line.
            sb.append("{reset}")
                    .append("{left}")
                    .append("{b}")
                    .append(ADGString.space(21))                                                        //  21 chars
                    .append("Cheques:")                                                    //  8 chars
                    .append(ADGString.space(48 - 29 - (ADGString.DecimalFormat(_InvoiceAmountCheckTotal + receivablesHeaderModel._ReceivablesAmountCheck + advanceReceiptModel._AdvanceReceiptAmountCheck).trim().length())))
                    .append(ADGString.DecimalFormat(_InvoiceAmountCheckTotal + receivablesHeaderModel._ReceivablesAmountCheck + advanceReceiptModel._AdvanceReceiptAmountCheck))
                    .append("{/b}")
                    .append("{br}");
            // The figure on this line comes from _ReceivablesAmountFuturisticCheck alone. Invoice
            // and advance amounts are not added to it.
            sb.append("{reset}")
                    .append("{left}")
                    .append("{b}")
                    .append(ADGString.space(21))                                                        //  21 chars
                    .append("Futurista:")                                                   //  10 chars
                    .append(ADGString.space(48 - 29 - (ADGString.DecimalFormat(receivablesHeaderModel._ReceivablesAmountFuturisticCheck).trim().length())))
                    .append(ADGString.DecimalFormat(receivablesHeaderModel._ReceivablesAmountFuturisticCheck))
                    .append("{/b}")
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            //  Total de ingresos
            sb.append("{reset}")
                    .append("{left}")
                    .append("{b}")
                    .append(ADGString.space(11))                                                        //  11 chars
                    .append("TOTAL DE INGRESOS:")                                           //  18 chars
                    .append(ADGString.space(48 - 29 - ("RD$ ".length() + ADGString.DecimalFormat(_InvoiceAmountTotal + receivablesHeaderModel.get_TotalAmount() + advanceReceiptModel.get_TotalAmount()).trim().length())))
                    .append("RD$ ")                                                             //  4 chars
                    .append(ADGString.DecimalFormat((_InvoiceAmountTotal + receivablesHeaderModel.get_TotalAmount() + advanceReceiptModel.get_TotalAmount())))
                    .append("{/b}")
                    .append("{br}{br}");

            //  Productos vendidos
            if (!ListInventoryController.isEmpty()) {
                sb.append("{reset}").append("{center}{b}PRODUCTOS VENDIDOS{/b}{br}");
                sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

                // 10 + 30 + 8 = 48, so CANTIDAD ends on column 48.
                sb.append("{reset}")
                        .append("{b}")
                        .append("REFERENCIA")           //  10 chars
                        .append(ADGString.space(30))
                        .append("CANTIDAD")             //  8 chars
                        .append("{/b}")
                        .append("{br}");
                sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

                for (InventoryController inventoryController : ListInventoryController) {
                    sb.append("{reset}").append(inventoryController.getProductName()).append("{br}");

                    // The reference fills 18 columns and the quantity is right-aligned in 30,
                    // padded from its String.valueOf length. Example: a 5-character reference and
                    // quantity 120 get 13 and 27 spaces, so 5 + 13 + 27 + 3 = 48.
                    sb.append("{reset}")
                            .append(inventoryController.getProductReference())
                            .append(ADGString.space(18 - inventoryController.getProductReference().trim().length()))
                            .append(ADGString.space(48 - 18 -
                                    String.valueOf(inventoryController.getProductQuantity()).trim().length()))       //  18 + 30 = 48
                            .append(inventoryController.getProductQuantity())
                            .append("{br}");
                }
                sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
                sb.append("{reset}{b}TOTAL DE PRODUCTOS: ").append(ListInventoryController.size()).append("{/b}{br}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}{br}");

            //  Footer message
            sb.append(getFooter());

            // Uses the same logo, text and banner sequence as printCurrent. The connection is
            // likewise left open after flush.
            try {
                //  Try to print the logo image
                Bitmap bitmapImage = ImageUtil.getImageFromSD("SDMPICS", "logo");
                if (null != bitmapImage) {
                    int imageWidth = bitmapImage.getWidth();
                    int imageHeight = bitmapImage.getHeight();
                    int[] imagePixels = new int[imageWidth * imageHeight];
                    bitmapImage.getPixels(imagePixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                    //  Print image
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(imagePixels, imageWidth, imageHeight, 1, false);
                }
                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());
                //  Try to print the banner image
                Bitmap bitmapImageBanner = ImageUtil.getImageFromSD("SDMPICS", "banner");
                if (null != bitmapImageBanner) {
                    int imageBannerWidth = bitmapImageBanner.getWidth();
                    int imageBannerHeight = bitmapImageBanner.getHeight();
                    int[] imageBannerPixels = new int[imageBannerWidth * imageBannerHeight];
                    bitmapImageBanner.getPixels(imageBannerPixels, 0, imageBannerWidth, 0, 0, imageBannerWidth, imageBannerHeight);
                    //  Print image
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(imageBannerPixels, imageBannerWidth, imageBannerHeight, 1, false);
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
     * Lists every invoice in the range on 32 columns with customer, NCF and amount. It then prints
     * counts by null flag and the sum of valid amounts. The list comes from the same
     * getAllInvoiceHeader(true, fromDate, toDate) call the summary makes, but here its return
     * value is kept.
     */
    private static void printCurrentDetailsInvoices(String fromDate, String toDate) {
        //  Facturas
        InvoiceHeaderModel invoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);

        ArrayList<InvoiceHeaderController> invoices = invoiceHeaderModel.getAllInvoiceHeader(true, fromDate, toDate);

        PrinterRepository.doJob(() -> {
            StringBuilder sb = new StringBuilder();
            //  Header
            sb.append(getHeader("CUADRE FACTURAS", fromDate, toDate));


            //  NCF | CLIENTE | MONTO
            sb.append("{reset}")
                    .append("{b}")
                    .append("NCF")
                    .append(ADGString.space(7))
                    .append("CLIENTE")
                    .append(ADGString.space(10))
                    .append("MONTO")
                    .append("{/b}")
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            // The counters are local to the job and are updated as each row is written, so the
            // totals describe exactly the rows printed above them.
            double _SubTotal = 0.0;
            int _TotalInvoicesValids = 0;
            int _TotalInvoicesNull = 0;
            for (InvoiceHeaderController invoiceHeaderController : invoices) {
                double _InvoiceTotal = 0.0;
                // A null flag of 0 counts as valid and adds the amount. A flag of 1 counts as null
                // and leaves _InvoiceTotal at 0.0, so that invoice prints 0. Any other value is
                // counted in neither total, but the invoice still prints with 0 and is included in
                // CANTIDAD DE FACT(S).
                if (invoiceHeaderController.getInvoiceNull() == 0) {
                    _InvoiceTotal = invoiceHeaderController.getInvoiceAmount();
                    _SubTotal += _InvoiceTotal;
                    _TotalInvoicesValids++;
                } else if (invoiceHeaderController.getInvoiceNull() == 1) {
                    _TotalInvoicesNull++;
                }
                // An empty NCF is replaced by 19 spaces so the amount column keeps its place. A
                // non-empty NCF is used as is, and the row totals 32 when it is 19 characters
                // long. isEmpty is called on it, so getInvoiceNCF must not return null.
                String NCF = !invoiceHeaderController.getInvoiceNCF().isEmpty() ? invoiceHeaderController.getInvoiceNCF() : ADGString.space(19);

                // The first line is the customer code in brackets, then the name passed through
                // ADGString.substring with 0 and 21. The 3 bracket characters plus 21 name
                // characters leave 8 columns for the code on a 32-column line.
                sb.append("[")                                                                        //  1 char
                        .append(invoiceHeaderController.getInvoiceCustomerCode())
                        .append("] ")                                                                       //  2 chars
                        .append(ADGString.substring(invoiceHeaderController.getInvoiceCustomerName(), 0, 21))
                        .append("{br}");
                // The second line is the NCF, then the amount right-aligned in 13. Example: a
                // 19-character NCF and an amount formatted as 8 characters give 19 + 5 + 8 = 32.
                sb.append(NCF)
                        .append(ADGString.space(13 - ADGString.DecimalFormat(_InvoiceTotal).trim().length()))
                        .append(ADGString.DecimalFormat(_InvoiceTotal))
                        .append("{br}{br}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
            // This is the full list size. It equals VALIDAS plus NULAS only when every null flag
            // is 0 or 1.
            sb.append("{reset}CANTIDAD DE FACT(S): ").append(invoices.size()).append("{br}");
            sb.append("{reset}CANTIDAD DE FACT(S) VALIDAS: ").append(_TotalInvoicesValids).append("{br}");
            sb.append("{reset}CANTIDAD DE FACT(S) NULAS: ").append(_TotalInvoicesNull).append("{br}");
            // MONTO TOTAL sums valid invoices only, because null invoices never add to _SubTotal.
            sb.append("{reset}MONTO TOTAL: RD$ ").append(ADGString.DecimalFormat(_SubTotal)).append("{br}{br}");
            //  Footer message
            sb.append(getFooter());

            // This report prints no images. After flush the job calls
            // PrinterRepository.closeActiveConnection, which is not reached if any earlier printer
            // call throws.
            try {
                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());

                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

                PrinterRepository.closeActiveConnection();
            } catch (IOException ex) {
                ex.printStackTrace();
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + ex.getMessage(), PrinterRepository.restart);
            }
        });
    }
    /**
     * This is the 48-column version. NCF and amount share the first line, and the bracketed
     * customer code and full name take the second. Logo and banner images come before and after
     * the text.
     */
    private static void printCurrentDetailsInvoices350(String fromDate, String toDate) {
        //  Facturas
        InvoiceHeaderModel invoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);

        ArrayList<InvoiceHeaderController> invoices = invoiceHeaderModel.getAllInvoiceHeader(true, fromDate, toDate);

        PrinterRepository.doJob(() -> {
            StringBuilder sb = new StringBuilder();
            //  Header
            sb.append(getHeader350("CUADRE FACTURAS", fromDate, toDate));

            //  NCF | CLIENTE | MONTO
            sb.append("{reset}")
                    .append("NCF")
                    .append(ADGString.space(13))
                    .append("CLIENTE")
                    .append(ADGString.space(9))
                    .append(ADGString.space(11))
                    .append("MONTO")
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            double _SubTotal = 0.0;
            int _TotalInvoicesValids = 0;
            int _TotalInvoicesNull = 0;
            for (InvoiceHeaderController invoiceHeaderController : invoices) {
                double _InvoiceTotal = 0.0;
                if (invoiceHeaderController.getInvoiceNull() == 0) {
                    _InvoiceTotal = invoiceHeaderController.getInvoiceAmount();
                    _SubTotal += _InvoiceTotal;
                    _TotalInvoicesValids++;
                } else if (invoiceHeaderController.getInvoiceNull() == 1) {
                    _TotalInvoicesNull++;
                }
                // The NCF is padded to 19, then the amount is right-aligned in 29, and 19 + 29 =
                // 48. Example: a 19-character NCF and a 9-character amount get 0 and 20 spaces.
                // Lengths are taken untrimmed here. An empty NCF gets its 19 columns from the
                // first padding alone.
                sb.append(invoiceHeaderController.getInvoiceNCF())
                        .append(ADGString.space(19 - invoiceHeaderController.getInvoiceNCF().length()))      //  NCF padded to 19
                        .append(ADGString.space(29 - ADGString.DecimalFormat(_InvoiceTotal).length()))      //  amount right aligned in 29
                        .append(ADGString.DecimalFormat(_InvoiceTotal))
                        .append("{br}");
                sb.append("[")                                                                        //  1 char
                        .append(invoiceHeaderController.getInvoiceCustomerCode())
                        .append("] ")                                                                       //  2 chars
                        .append(invoiceHeaderController.getInvoiceCustomerName())
                        .append("{br}{br}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
            sb.append("{reset}CANTIDAD DE FACT(S): ").append(invoices.size()).append("{br}");
            sb.append("{reset}CANTIDAD DE FACT(S) VALIDAS: ").append(_TotalInvoicesValids).append("{br}");
            sb.append("{reset}CANTIDAD DE FACT(S) NULAS: ").append(_TotalInvoicesNull).append("{br}");
            sb.append("{reset}MONTO TOTAL: RD$ ").append(ADGString.DecimalFormat(_SubTotal)).append("{br}{br}");
            //  Footer message
            sb.append(getFooter());

            // Prints logo, text and banner as printCurrent350 does. The connection is not closed
            // after flush.
            try {
                //  Try to print the logo image
                Bitmap bitmapImage = ImageUtil.getImageFromSD("SDMPICS", "logo");
                if (null != bitmapImage) {
                    int imageWidth = bitmapImage.getWidth();
                    int imageHeight = bitmapImage.getHeight();
                    int[] imagePixels = new int[imageWidth * imageHeight];
                    bitmapImage.getPixels(imagePixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                    //  Print image
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(imagePixels, imageWidth, imageHeight, 1, false);
                }
                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());
                //  Try to print the banner image
                Bitmap bitmapImageBanner = ImageUtil.getImageFromSD("SDMPICS", "banner");
                if (null != bitmapImageBanner) {
                    int imageBannerWidth = bitmapImageBanner.getWidth();
                    int imageBannerHeight = bitmapImageBanner.getHeight();
                    int[] imageBannerPixels = new int[imageBannerWidth * imageBannerHeight];
                    bitmapImageBanner.getPixels(imageBannerPixels, 0, imageBannerWidth, 0, 0, imageBannerWidth, imageBannerHeight);
                    //  Print image
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(imageBannerPixels, imageBannerWidth, imageBannerHeight, 1, false);
                }

                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();
            } catch (IOException ex) {
                ex.printStackTrace();
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + ex.getMessage(), PrinterRepository.restart);
            }
        });
    }
    /**
     * Lists the receipts in the range with number, date, customer and amount. It then totals cash,
     * ordinary checks and futuristic checks. Unlike the summary, it calls getAll with a condition
     * string and two flags instead of the date pair.
     */
    private static void printCurrentDetailsReceipts(String fromDate, String toDate) {
        //  Documentos
        ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);
        // The dates are joined as quoted text into a condition that compares them with SQLite's
        // date() of the receipt date. That function yields YYYY-MM-DD, so both bounds must use
        // that form. Both bounds are inclusive.
        String _where = " AND date(ri.receipt_income_date) >= '" + fromDate + "' AND date(ri.receipt_income_date) <= '" + toDate + "'";
        ArrayList<ReceivablesHeaderController> receipts = receivablesHeaderModel.getAll(_where, true, false);

        PrinterRepository.doJob(() -> {
            StringBuilder sb = new StringBuilder();
            //  Header
            sb.append(getHeader("CUADRE RECIBOS", fromDate, toDate));

            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
            //  CLIENTE | MONTO
            sb.append("{reset}")
                    .append("{b}")
                    .append("CLIENTE")
                    .append(ADGString.space(20))
                    .append("MONTO")
                    .append("{/b}")
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            double _SubTotal = 0.00;
            double _CashTotal = 0.00;
            double _CheckTotal = 0.00;
            double _CheckFuturisticTotal = 0.00;
            // Every receipt adds its full amount to the subtotal and its cash to EFECTIVO. Its
            // check amount goes to CHEQUE when getFuturisticCheck is 0, and to FUTURISTA for any
            // other value. Example: a 1000 receipt with 400 cash and a 600 futuristic check adds
            // 1000, 400 and 600 to subtotal, cash and futurista.
            for (ReceivablesHeaderController rec : receipts) {
                _SubTotal += rec.getReceiptIncomeAmount();
                _CashTotal += rec.getCashAmount();
                if (rec.getFuturisticCheck() == 0) {
                    _CheckTotal += rec.getCheckAmount();
                } else {
                    _CheckFuturisticTotal += rec.getCheckAmount();
                }
                // The number line is "No." plus the code padded to 10, then 12 spaces, then the
                // first 10 characters of the date, for 32 in all. substring(0, 10) throws if
                // getReceiptIncomeDate is shorter than 10 characters.
                String aux = "No." + rec.getReceiptIncomeCode();
                String _ReceiptIncomeAmount = ADGString.DecimalFormat(rec.getReceiptIncomeAmount());
                //  Receipt number and date
                sb.append("{reset}")
                        .append(aux)
                        .append(ADGString.space(10 - aux.length()))   //  receipt number
                        .append(ADGString.space(12))
                        .append(rec.getReceiptIncomeDate().substring(0, 10))    //  Date (first 10 chars)
                        .append("{br}");

                //  Customer
                sb.append("{reset}")
                        .append(rec.getCustomerCode())
                        .append(ADGString.space(1))
                        .append(ADGString.space(32 - 7 - _ReceiptIncomeAmount.length()))
                        .append(_ReceiptIncomeAmount)
                        .append("{br}{br}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
            // RECIBOS counts list entries. TOTAL is the sum of receipt amounts, so it can differ
            // from EFECTIVO plus CHEQUE plus FUTURISTA when a receipt's amount is not its cash
            // plus its check.
            sb.append("{reset}RECIBOS: ").append(receipts.size()).append("{br}");
            sb.append("{reset}EFECTIVO: ").append(ADGString.DecimalFormat(_CashTotal)).append("{br}");
            sb.append("{reset}CHEQUE: ").append(ADGString.DecimalFormat(_CheckTotal)).append("{br}");
            sb.append("{reset}FUTURISTA: ").append(ADGString.DecimalFormat(_CheckFuturisticTotal)).append("{br}");
            sb.append("{reset}{b}TOTAL: RD$ ").append(ADGString.DecimalFormat(_SubTotal)).append("{/b}{br}{br}");
            //  Footer message
            sb.append(getFooter());

            // Prints text only, then closes the connection after flush. If an earlier printer call
            // throws, error is shown and closeActiveConnection is not reached.
            try {
                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());

                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

                PrinterRepository.closeActiveConnection();
            } catch (IOException ex) {
                ex.printStackTrace();
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + ex.getMessage(), PrinterRepository.restart);
            }
        });
    }
    /**
     * Runs the same query and totals as printCurrentDetailsReceipts and builds its header with
     * getHeader, not getHeader350. Only the separators are 48 wide. The rows keep their 32-column
     * padding, so they stop short of the right edge. The connection is closed after flush.
     */
    private static void printCurrentDetailsReceipts350(String fromDate, String toDate) {
        //  Documentos
        ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);
        String _where = " AND date(ri.receipt_income_date) >= '" + fromDate + "' AND date(ri.receipt_income_date) <= '" + toDate + "'";
        ArrayList<ReceivablesHeaderController> receipts = receivablesHeaderModel.getAll(_where, true, false);

        PrinterRepository.doJob(() -> {
            StringBuilder sb = new StringBuilder();
            //  Header
            sb.append(getHeader("CUADRE RECIBOS", fromDate, toDate));

            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
            //  CLIENTE | MONTO
            sb.append("{reset}")
                    .append("{b}")
                    .append("CLIENTE")
                    .append(ADGString.space(20))
                    .append("MONTO")
                    .append("{/b}")
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            double _SubTotal = 0.00;
            double _CashTotal = 0.00;
            double _CheckTotal = 0.00;
            double _CheckFuturisticTotal = 0.00;
            for (ReceivablesHeaderController rec : receipts) {
                _SubTotal += rec.getReceiptIncomeAmount();
                _CashTotal += rec.getCashAmount();
                if (rec.getFuturisticCheck() == 0) {
                    _CheckTotal += rec.getCheckAmount();
                } else {
                    _CheckFuturisticTotal += rec.getCheckAmount();
                }
                String aux = "No." + rec.getReceiptIncomeCode();
                String _ReceiptIncomeAmount = ADGString.DecimalFormat(rec.getReceiptIncomeAmount());
                //  Receipt number and date
                sb.append("{reset}")
                        .append(aux)
                        .append(ADGString.space(10 - aux.length()))   //  receipt number
                        .append(ADGString.space(12))
                        .append(rec.getReceiptIncomeDate().substring(0, 10))    //  Date (first 10 chars)
                        .append("{br}");

                //  Customer
                sb.append("{reset}")
                        .append(rec.getCustomerCode())
                        .append(ADGString.space(1))
                        .append(ADGString.space(32 - 7 - _ReceiptIncomeAmount.length()))
                        .append(_ReceiptIncomeAmount)
                        .append("{br}{br}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
            sb.append("{reset}RECIBOS: ").append(receipts.size()).append("{br}");
            sb.append("{reset}EFECTIVO: ").append(ADGString.DecimalFormat(_CashTotal)).append("{br}");
            sb.append("{reset}CHEQUE: ").append(ADGString.DecimalFormat(_CheckTotal)).append("{br}");
            sb.append("{reset}FUTURISTA: ").append(ADGString.DecimalFormat(_CheckFuturisticTotal)).append("{br}");
            sb.append("{reset}{b}TOTAL: RD$ ").append(ADGString.DecimalFormat(_SubTotal)).append("{/b}{br}{br}");
            //  Footer message
            sb.append(getFooter());

            try {
                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());

                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

                PrinterRepository.closeActiveConnection();
            } catch (IOException ex) {
                ex.printStackTrace();
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + ex.getMessage(), PrinterRepository.restart);
            }
        });
    }
    /**
     * Prints the restocked products for the range on 32 columns: name on one line, reference and
     * quantity on the next, then a product count. As in the other reports, the query runs before
     * doJob.
     */
    private static void printCurrentRestocking(String fromDate, String toDate) {
        //  Reposicion
        DetailsOfTheInvoiceModel detailsOfTheInvoiceModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);

        ArrayList<InventoryController> inventories = detailsOfTheInvoiceModel.getRestocking(fromDate, toDate);

        PrinterRepository.doJob(() -> {
            StringBuilder sb = new StringBuilder();
            //  Header
            sb.append(getHeader("REPOSICION INV.", fromDate, toDate));

            //  Products inventory list
            sb.append("{reset}Referencia")
                    .append(ADGString.space( 14))
                    .append("Cantidad")
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            // With no products, only the column header and the closing separator print, and the
            // TOTAL line is left out.
            if (!inventories.isEmpty()) {
                for (InventoryController inventory : inventories) {
                    // The name is passed through ADGString.substring with 0 and 31. The quantity
                    // is formatted with DecimalFormat and right-aligned in 14 after an 18-column
                    // reference. Example: an 8-character reference and a 4-character quantity give
                    // 10 and 10 spaces, so 8 + 10 + 10 + 4 = 32.
                    sb.append("{reset}")
                            .append(ADGString.substring(inventory.getProductName(), 0, 31))
                            .append("{br}")
                            .append("{reset}")
                            .append(inventory.getProductReference())
                            .append(ADGString.space(18 - inventory.getProductReference().trim().length()))
                            .append(ADGString.space(14 - ADGString.DecimalFormat(inventory.getProductQuantity()).trim().length()))
                            .append(ADGString.DecimalFormat(inventory.getProductQuantity()))                        //  14 + 18 = 32
                            .append("{br}");
                }
                sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
                sb.append("{reset}")
                        .append("TOTAL DE PRODUCTOS: ").append(inventories.size())
                        .append("{br}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}{br}");
            //  Footer message
            sb.append(getFooter());

            // Prints text only, then closes the connection after flush.
            try {
                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());

                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

                PrinterRepository.closeActiveConnection();
            } catch (IOException ex) {
                ex.printStackTrace();
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + ex.getMessage(), PrinterRepository.restart);
            }
        });
    }
    /**
     * This is the 48-column version, with getHeader350, full product names, and logo and banner
     * images. The quantity is right-aligned in 30 after an 18-column reference.
     */
    private static void printCurrentRestocking350(String fromDate, String toDate) {
        //  Reposicion
        DetailsOfTheInvoiceModel detailsOfTheInvoiceModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);

        ArrayList<InventoryController> inventories = detailsOfTheInvoiceModel.getRestocking(fromDate, toDate);

        PrinterRepository.doJob(() -> {
            StringBuilder sb = new StringBuilder();
            //  Header
            sb.append(getHeader350("REPOSICION INV.", fromDate, toDate));

            //  Products inventory list
            sb.append("{reset}")
                    .append("{b}REFERENCIA")
                    .append(ADGString.space(30))
                    .append("CANTIDAD{/b}")
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            if (!inventories.isEmpty()) {
                for (InventoryController inventory : inventories) {
                    sb.append("{reset}").append(inventory.getProductName()).append("{br}");

                    // Example: a 6-character reference and a quantity formatted as 5 characters
                    // get 12 and 25 spaces, so 6 + 12 + 25 + 5 = 48.
                    sb.append("{reset}")
                            .append(inventory.getProductReference())
                            .append(ADGString.space(18 - inventory.getProductReference().trim().length()))
                            .append(ADGString.space(48 - 18 - ADGString.DecimalFormat(inventory.getProductQuantity()).trim().length()))        //  18 + 30 = 48
                            .append(ADGString.DecimalFormat(inventory.getProductQuantity()))
                            .append("{br}");
                }
                sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
                sb.append("{reset}")
                        .append("TOTAL DE PRODUCTOS: ").append(inventories.size())
                        .append("{br}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}{br}");
            //  Footer message
            sb.append(getFooter());

            // Prints logo, text and banner, then leaves the connection open after flush, like the
            // other image-printing versions.
            try {
                //  Try to print the logo image
                Bitmap bitmapImage = ImageUtil.getImageFromSD("SDMPICS", "logo");
                if (null != bitmapImage) {
                    int imageWidth = bitmapImage.getWidth();
                    int imageHeight = bitmapImage.getHeight();
                    int[] imagePixels = new int[imageWidth * imageHeight];
                    bitmapImage.getPixels(imagePixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                    //  Print image
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(imagePixels, imageWidth, imageHeight, 1, false);
                }
                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());
                //  Try to print the banner image
                Bitmap bitmapImageBanner = ImageUtil.getImageFromSD("SDMPICS", "banner");
                if (null != bitmapImageBanner) {
                    int imageBannerWidth = bitmapImageBanner.getWidth();
                    int imageBannerHeight = bitmapImageBanner.getHeight();
                    int[] imageBannerPixels = new int[imageBannerWidth * imageBannerHeight];
                    bitmapImageBanner.getPixels(imageBannerPixels, 0, imageBannerWidth, 0, 0, imageBannerWidth, imageBannerHeight);
                    //  Print image
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(imageBannerPixels, imageBannerWidth, imageBannerHeight, 1, false);
                }

                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();
            } catch (IOException ex) {
                ex.printStackTrace();
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + ex.getMessage(), PrinterRepository.restart);
            }
        });
    }
    /**
     * Prints the current stock per product from getInventoryList, keyed by the first session
     * variable. The dates filter nothing here and only appear in the header.
     */
    private static void printCurrentInventoryList(String fromDate, String toDate) {
        // getSessionVars() must return at least one element, because index 0 is read and is the
        // only one used.
        String[] _session = getSessionVars();

        //Lista de Inventario
        ProductWarehousesModel productWarehousesModel = new ProductWarehousesModel(_Activity.get(), _DeviceSetting);
        ArrayList<ProductWarehousesController> productWarehouses = productWarehousesModel.getInventoryList(_session[0]);

        PrinterRepository.doJob(() -> {
            StringBuilder sb = new StringBuilder();
            //  Header
            sb.append(getHeader("LISTADO DE INV.", fromDate, toDate));

            //  Products inventory list
            sb.append("{reset}Referencia")
                    .append(ADGString.space(12))
                    .append("Existencia")
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

            if (!productWarehouses.isEmpty()) {
                for (ProductWarehousesController productWarehouse : productWarehouses) {
                    // Uses the same two-line layout as the restocking report, with getInStock in
                    // place of quantity. Reference 18 and stock 14 make 32.
                    sb.append("{reset}")
                            .append(ADGString.substring(productWarehouse.getProductName(), 0, 31))
                            .append("{br}")
                            .append("{reset}")
                            .append(productWarehouse.getProductReference())
                            .append(ADGString.space(18 - productWarehouse.getProductReference().trim().length()))
                            .append(ADGString.space(14 - ADGString.DecimalFormat(productWarehouse.getInStock()).trim().length()))
                            .append(ADGString.DecimalFormat(productWarehouse.getInStock()))
                            .append("{br}");
                }
                sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
                sb.append("{reset}")
                        .append("TOTAL DE PRODUCTOS: ").append(productWarehouses.size())
                        .append("{br}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}").append("{br}");
            //  Footer message
            sb.append(getFooter());

            // Prints text only, then closes the connection after flush.
            try {
                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());

                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();

                PrinterRepository.closeActiveConnection();
            } catch (IOException ex) {
                ex.printStackTrace();
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + ex.getMessage(), PrinterRepository.restart);
            }
        });
    }
    /**
     * 48-column version. The header is "REFERENCIA" 10 + 28 + "EXISTENCIA" 10 = 48, rows are 18 +
     * 30 = 48, and logo and banner images are included.
     */
    private static void printCurrentInventoryList350(String fromDate, String toDate) {
        String[] _session = getSessionVars();

        //Lista de Inventario
        ProductWarehousesModel productWarehousesModel = new ProductWarehousesModel(_Activity.get(), _DeviceSetting);
        ArrayList<ProductWarehousesController> productWarehouses = productWarehousesModel.getInventoryList(_session[0]);

        PrinterRepository.doJob(() -> {
            StringBuilder sb = new StringBuilder();
            //  Header
            sb.append(getHeader350("LISTADO DE INV.", fromDate, toDate));

            //  Products inventory list
            sb.append("{reset}")
                    .append("{b}REFERENCIA")
                    .append(ADGString.space(28))
                    .append("EXISTENCIA{/b}")
                    .append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");

            if (!productWarehouses.isEmpty()) {
                for (ProductWarehousesController productWarehouse : productWarehouses) {
                    sb.append("{reset}").append(productWarehouse.getProductName()).append("{br}");

                    // Example: a 7-character reference and a stock formatted as 6 characters get
                    // 11 and 24 spaces, so 7 + 11 + 24 + 6 = 48.
                    sb.append("{reset}")
                            .append(productWarehouse.getProductReference())
                            .append(ADGString.space(18 - productWarehouse.getProductReference().trim().length()))
                            .append(ADGString.space(30 - ADGString.DecimalFormat(productWarehouse.getInStock()).trim().length()))        //  18 + 30 = 48
                            .append(ADGString.DecimalFormat(productWarehouse.getInStock()))
                            .append("{br}");
                }
                sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
                sb.append("{reset}")
                        .append("TOTAL DE PRODUCTOS: ").append(productWarehouses.size())
                        .append("{br}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}{br}");
            //  Footer message
            sb.append(getFooter());

            // The connection stays open after flush, as in the other image-printing versions.
            try {
                //  Try to print the logo image
                Bitmap bitmapImage = ImageUtil.getImageFromSD("SDMPICS", "logo");
                if (null != bitmapImage) {
                    int imageWidth = bitmapImage.getWidth();
                    int imageHeight = bitmapImage.getHeight();
                    int[] imagePixels = new int[imageWidth * imageHeight];
                    bitmapImage.getPixels(imagePixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                    //  Print image
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(imagePixels, imageWidth, imageHeight, 1, false);
                }
                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());
                //  Try to print the banner image
                Bitmap bitmapImageBanner = ImageUtil.getImageFromSD("SDMPICS", "banner");
                if (null != bitmapImageBanner) {
                    int imageBannerWidth = bitmapImageBanner.getWidth();
                    int imageBannerHeight = bitmapImageBanner.getHeight();
                    int[] imageBannerPixels = new int[imageBannerWidth * imageBannerHeight];
                    bitmapImageBanner.getPixels(imageBannerPixels, 0, imageBannerWidth, 0, 0, imageBannerWidth, imageBannerHeight);
                    //  Print image
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(imageBannerPixels, imageBannerWidth, imageBannerHeight, 1, false);
                }

                PrinterRepository.printer.feedPaper(110);
                PrinterRepository.printer.flush();
            } catch (IOException ex) {
                ex.printStackTrace();
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + ex.getMessage(), PrinterRepository.restart);
            }
        });
    }
    /**
     * Builds the 32-column header: company block, print time, centered report name, seller and
     * date range. Company and seller are looked up again on every call, by the codes held in
     * _DeviceSetting. It returns a StringBuffer that the caller appends to its own StringBuilder.
     */
    private static StringBuffer getHeader(String reportName, String fromDate, String toDate) {
        StringBuffer sb = new StringBuffer();
        CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
        SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(_DeviceSetting.getDeviceSettingSellerCode());

        // hh together with aa gives a 12-hour clock with an AM/PM marker, in day-month-year order.
        String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        // The address, RNC and phone lines carry the {s} tag here. getHeader350 prints the same
        // lines without it.
        sb.append("{reset}").append("{center}").append("{b}").append(company.getCompanyName()).append("{/b}").append("{br}");
        sb.append("{reset}").append("{left}").append("{s}").append(company.getCompanyAddress()).append("{br}");
        sb.append("{reset}").append("{left}").append("{s}").append("RNC: ").append(company.getCompanyRnc()).append("{br}");
        sb.append("{reset}").append("{left}").append("{s}").append("TEL(S): ").append(company.getCompanyPhones()).append("{br}");
        sb.append("{reset}").append("{left}").append("{s}").append("FECHA: ").append(date).append("{br}{br}");

        // The report name opens {b}{w}{h} and closes them in reverse order, so the tags nest
        // properly.
        sb.append("{reset}").append("{center}").append("{b}{w}{h}").append(reportName).append("{/h}{/w}{/b}").append("{br}{br}");
        sb.append("{reset}").append("{left}").append("VENDEDOR: ").append(seller.getSellerCode()).append(" - ").append(seller.getSellerName()).append("{br}");
        // The range prints only when both dates are non-null. Here Desde and Hasta go on separate
        // lines.
        if (fromDate != null && toDate != null) {
            sb.append("{reset}").append("{left}").append("Desde: ").append(fromDate).append("{br}");
            sb.append("{reset}").append("{left}").append("Hasta: ").append(toDate).append("{br}");
        }

        return sb;
    }
    /**
     * 48-column header. It does the same lookups and prints the same lines as getHeader, but
     * without {s}, with the seller line in bold, and with Desde and Hasta on one line.
     */
    private static StringBuffer getHeader350(String reportName, String fromDate, String toDate) {
        StringBuffer sb = new StringBuffer();
        CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
        SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(_DeviceSetting.getDeviceSettingSellerCode());

        String date = DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa");

        sb.append("{reset}").append("{center}").append("{b}").append(company.getCompanyName()).append("{/b}").append("{br}");
        sb.append("{reset}").append("{left}").append(company.getCompanyAddress()).append("{br}");
        sb.append("{reset}").append("{left}").append("RNC: ").append(company.getCompanyRnc()).append("{br}");
        sb.append("{reset}").append("{left}").append("TEL(S): ").append(company.getCompanyPhones()).append("{br}");
        sb.append("{reset}").append("{left}").append("FECHA: ").append(date).append("{br}{br}");

        sb.append("{reset}").append("{center}").append("{b}{w}{h}").append(reportName).append("{/h}{/w}{/b}").append("{br}{br}");
        sb.append("{reset}").append("{left}").append("{b}VENDEDOR: ").append(seller.getSellerCode()).append(" - ").append(seller.getSellerName()).append("{/b}").append("{br}");
        if (fromDate != null && toDate != null) {
            sb.append("{reset}").append("{left}").append("Desde: ").append(fromDate).append(" ").append("Hasta: ").append(toDate).append("{br}");
        }

        return sb;
    }
    /**
     * Every report ends with this footer: one fixed centered line, then a blank line.
     */
    private static StringBuffer getFooter() {
        StringBuffer sb = new StringBuffer();

        sb.append("{reset}").append("{center}").append("SDM - ACME").append("{br}{br}");

        return sb;
    }
}
