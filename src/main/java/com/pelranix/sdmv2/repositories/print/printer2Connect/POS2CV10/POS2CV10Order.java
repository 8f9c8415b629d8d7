/*
 * Prints a sales order ("PEDIDO") ticket through a receipt printer that an external Android
 * service exposes, binding to that service once per copy. SetPrinter, reached through run, loops
 * over the copies and shows a progress dialog; Print binds the service, and the connection
 * callback prints the logo, header, body, footer and banner in that order, then unbinds. Each
 * section catches its own exceptions, so one failure still lets the later sections print. All
 * dialog and toast work is posted to the UI thread of the held activity.
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect.POS2CV10;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.image.ImageUtil;

import java.util.ArrayList;
import java.util.Locale;

import recieptservice.com.recieptservice.PrinterInterface;

/**
 * Implements Runnable so that SetPrinter, which sleeps between copies, can run on a worker thread
 * instead of blocking the UI thread.
 */
public class POS2CV10Order extends Repository implements Runnable {
    private final String TAG = "2C-POS-V10";
    private final OrdersHeaderController orderHeader;
    private final ArrayList<DetailsOfTheOrderController> orderDetails;
    /**
     * Both are fixed in the constructor: one copy, and a 1000 ms pause after each copy.
     */
    private final int copies, interval;
    private final boolean printLogo, printBanner;
    /**
     * Characters per printed line: dividers are this long, and the company name and product lines
     * are cut to it.
     */
    private final int ChartLength = 32;
    private final CustomProgressBarSpinner progressDialog;

    public POS2CV10Order(OrdersHeaderController orderHeader,
                         ArrayList<DetailsOfTheOrderController> orderDetails) {
        this.orderHeader = orderHeader;
        this.orderDetails = orderDetails;
        this.copies = 1;
        this.printLogo = true;
        this.printBanner = true;
        this.interval = 1000;
        // The dialog is bound to the current activity and made non-cancelable, so the user cannot
        // dismiss it while printing runs.
        this.progressDialog = new CustomProgressBarSpinner(_Activity.get());
        this.progressDialog.setCancelable(false);

        // permitAll lifts every thread-policy check, including the default network-on-main-thread
        // check, but only for the thread that builds this object.
        StrictMode.ThreadPolicy gfgPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(gfgPolicy);
    }

    @Override
    public void run(){
        SetPrinter();
    }

    public void SetPrinter() {
        ShowProgressDialog("Iniciando");
        // Copy numbers in the progress message start at 1, so the single default copy shows
        // "Imprimiendo copia 1".
        for (int nTestIndex = 0; nTestIndex < this.copies; nTestIndex++) {
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));
            Print();

            // The pause also follows the last copy, before the dialog is hidden; an interrupt is
            // only logged and the loop goes on.
            if (this.interval > 0) {
                try {
                    Thread.sleep(this.interval);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        }

        // Print returns once the bind request is made, and the sections print later in the
        // connection callback, so this can run before the ticket comes out.
        HideProgressDialog();
        ShowMessage("Fin de la impresión");
    }

    private void Print() {
        Intent intent = new Intent();
        // Explicit intent that names the receipt service by package and class name.
        intent.setClassName("recieptservice.com.recieptservice", "recieptservice.com.recieptservice.service.PrinterService");
        Context context = _Activity.get();
        // BIND_AUTO_CREATE starts the service if it is not running; the callbacks arrive on the
        // main thread.
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                ShowMessage("Printer Service Disconnected");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PrinterInterface printerInterface = PrinterInterface.Stub.asInterface(service);

                // The order matters because printer settings carry over: PrintBody never sets a
                // size, so it prints at size 24 with alignment 0, as PrintHeader left them.
                try {
                    PrintLogo(printerInterface);
                    PrintHeader(printerInterface);
                    PrintBody(printerInterface);
                    PrintFooter(printerInterface);
                    PrintBanner(printerInterface);

                } catch (Exception e) {
                    e.printStackTrace();
                    ShowMessage(e.getMessage());
                }
                // Unbinding here ends this copy's connection, so each copy binds and releases its
                // own.
                context.unbindService(this);
            }
        }, Context.BIND_AUTO_CREATE);
    }

    private void PrintLogo(PrinterInterface printerInterface) {
        try {
            if (this.printLogo) {
                Bitmap bmp = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
                // Scaled to 384 pixels wide, the same width the banner uses.
                bmp = ImageUtil.scaleImageToWidth(bmp, 384);

                // Alignment 1 is used for the logo, company block, title, footer and banner; 0 for
                // the date and seller lines and the item table; 2 for the totals.
                printerInterface.setAlignment(1);
                printerInterface.printBitmap(bmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }

    private void PrintHeader(PrinterInterface printerInterface) {
        try {
            //Get company
            CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(orderHeader.getOrderCompanyID());

            //Get Seller
            SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(orderHeader.getOrderSellerCode());

            //Prepare strings
            String compName = company.getCompanyName().length() > ChartLength ? company.getCompanyName().substring(0, ChartLength) : company.getCompanyName().trim() + "\n";
            // The RNC and phones share one line, followed by CRLF.
            String rncPhones = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones()+ "\r\n";
            // This is the current device time at printing, not the order date, which PrintBody
            // prints.
            String dateRel = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
            String sellerCode = "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";

            //Print Info
            printerInterface.setAlignment(1);
            printerInterface.setTextBold(true);
            printerInterface.printText(compName);
            printerInterface.setTextBold(false);
            // Size 18 covers the address, RNC line and print date; the title is then raised to 36
            // and the seller line set to 24.
            printerInterface.setTextSize(18);
            printerInterface.printText(company.getCompanyAddress() + "\r\n");
            printerInterface.printText(rncPhones);
            printerInterface.setAlignment(0);
            printerInterface.printText(dateRel);

            //Document Name
            printerInterface.setAlignment(1);
            printerInterface.setTextBold(true);
            printerInterface.setTextSize(36);
            printerInterface.printText(("PEDIDO\r\n\n"));

            //Seller Code
            printerInterface.setTextSize(24);
            printerInterface.setAlignment(0);
            printerInterface.setTextBold(false);
            printerInterface.printText(sellerCode);

            //Divider
            printerInterface.printText(ADGString.repeat("-", ChartLength));

            // The 32-dash divider carries no newline of its own, so this feed ends its line.
            printerInterface.nextLine(1);
        } catch (Exception e) {
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }

    private void PrintBody(PrinterInterface printerInterface) {
        try {
            String transactionID = "ID TRANSACCION: " + orderHeader.getOrderID() + "\r\n";
            String transactionDate = "FECHA: " + DateTime.formatDateTime(orderHeader.getOrderDate())[0] + " " + DateTime.formatDateTime(orderHeader.getOrderDate())[1]  +"\r\n";
            String customer = "CLIENTE: " + orderHeader.getOrderCustomerCode() + " - " + orderHeader.getOrderCustomerName()  + "\r\n";
            // If space(n) gives n spaces, the header is 4+6+6+1+4+4+7 = 32 characters, exactly one
            // line.
            String tabInfo = "CANT" + ADGString.space((6)) + "PRECIO" + ADGString.space(1) + "DESC" + ADGString.space(4) + "IMPORTE";

            printerInterface.printText(transactionID);
            printerInterface.printText(transactionDate);
            printerInterface.printText(customer);
            printerInterface.printText(ADGString.repeat("_", ChartLength));
            printerInterface.setTextBold(true);
            printerInterface.printText(tabInfo);
            printerInterface.setTextBold(false);
            printerInterface.printText(ADGString.repeat("-", ChartLength));
            printerInterface.nextLine(1);

            for (DetailsOfTheOrderController detail: orderDetails) {
                // The line amount is list price times quantity, taken before any discount.
                double importe = detail.getOrderItemListPrice() * detail.getOrderItemQuantity();
                // Whole values drop the decimal part: 10.0 prints "10%" and 12.5 prints "12.5%";
                // quantities follow the same rule just below.
                String discPer = detail.getOrderItemDiscountPercent() % 1 == 0 ?
                        (int) detail.getOrderItemDiscountPercent() + "%":
                        detail.getOrderItemDiscountPercent() + "%";

                String qty = detail.getOrderItemQuantity()  % 1 == 0 ?
                        String.valueOf((int) detail.getOrderItemQuantity()):
                        String.valueOf(detail.getOrderItemQuantity());

                // The columns are 6, 10, 5 and 11 wide (32 in all). Quantity is left-aligned;
                // price, discount and amount are right-aligned. Example: qty 2, price 150.0, 10%:
                // "2"+5 spaces, 5 spaces+"150.0", 2 spaces+"10%", 5 spaces+"300.00". Price uses
                // the plain double text, while the amount uses two decimals in Locale.US so the
                // separator is always a dot.
                String line1 = qty + ADGString.space(6 - qty.length()) +
                        ADGString.space(10 - String.valueOf(detail.getOrderItemListPrice()).length()) +
                        detail.getOrderItemListPrice() +
                        ADGString.space(5 - discPer.length()) + discPer +
                        ADGString.space(11 - String.format(Locale.US,"%.2f", importe).length()) + String.format(Locale.US,"%.2f", importe) + "\n";

                String line2 = detail.getOrderItemProductReference() + " - " + detail.getOrderItemProductName();

                // The reference and name line is cut to 32 characters so it stays on one printed
                // line.
                line2 = line2.length() > ChartLength ? line2.substring(0,ChartLength) : line2;

                printerInterface.printText(line1);
                printerInterface.printText(line2 + "\n");
            }

            printerInterface.printText(ADGString.repeat("-", ChartLength));
            printerInterface.nextLine(1);

            // Each label is followed by 12 minus the trimmed amount length in spaces; an
            // 8-character amount gets 4. The untrimmed text is what is printed.
            String subTotal = "SUB-TOTAL " + ADGString.space((12-ADGString.DecimalFormat(orderHeader.getOrderGrossAmount()).trim().length())) + ADGString.DecimalFormat(orderHeader.getOrderGrossAmount()) + "\r\n";
            String discount = "DESCUENTO " + ADGString.space((12-ADGString.DecimalFormat(orderHeader.getOrderDiscountAmount()).trim().length())) + ADGString.DecimalFormat(orderHeader.getOrderDiscountAmount()) + "\r\n";
            String tax = "ITBIS " + ADGString.space((12-ADGString.DecimalFormat(orderHeader.getOrderTaxAmount()).trim().length())) + ADGString.DecimalFormat(orderHeader.getOrderTaxAmount()) + "\r\n";
            String total = "TOTAL " + ADGString.space((12-ADGString.DecimalFormat(orderHeader.getOrderAmount()).trim().length())) + ADGString.DecimalFormat(orderHeader.getOrderAmount()) + "\r\n";

            printerInterface.setAlignment(2);
            printerInterface.setTextBold(true);
            printerInterface.printText(subTotal);
            printerInterface.printText(discount);
            printerInterface.printText(tax);
            printerInterface.printText(total);
            printerInterface.setTextBold(false);
            // Two blank lines separate the totals from the signature block.
            printerInterface.nextLine(2);
        } catch (Exception e) {
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }

    private void PrintFooter(PrinterInterface printerInterface){
        try {
            printerInterface.setAlignment(1);
            printerInterface.setTextSize(24);
            // The 32-underscore line, centred, is the blank the seller signs above "Firma
            // Vendedor".
            printerInterface.printText(ADGString.repeat("_", ChartLength));
            printerInterface.nextLine(1);
            printerInterface.setTextSize(18);
            printerInterface.printText("Firma Vendedor");
            printerInterface.nextLine(2);
            printerInterface.setTextSize(24);
            printerInterface.printText("SDM - PELRANIX");
            printerInterface.nextLine(1);
        } catch (Exception e) {
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }

    private void PrintBanner(PrinterInterface printerInterface) {
        try {
            if (this.printBanner) {
                Bitmap bmp = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
                // Scaling is skipped when the download gives null.
                if (bmp != null) bmp = ImageUtil.scaleImageToWidth(bmp, 384);

                printerInterface.setAlignment(1);
                printerInterface.printBitmap(bmp);
            }
            // The three-line feed runs whether or not a banner is printed.
            printerInterface.nextLine(3);
        } catch (Exception e) {
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }

    /**
     * Toasts must be shown from the UI thread, and this is called both from SetPrinter, which may
     * run on a worker thread, and from the connection callback.
     */
    private void ShowMessage(String msg){
        _Activity.get().runOnUiThread(() -> {
            Log.e(TAG, msg);
            Toast.makeText(_Activity.get(), msg, Toast.LENGTH_LONG).show();
        });
    }

    /**
     * The dialog is shown only if hidden, so later calls just update its message.
     */
    private void ShowProgressDialog(String msg) {
        _Activity.get().runOnUiThread(() -> {
            progressDialog.setMessage(msg);

            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
        });
    }
    /**
     * Guarded by isShowing, so calling it when the dialog is already closed does nothing.
     */
    private void HideProgressDialog(){
        _Activity.get().runOnUiThread(() -> {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        });
    }
}
