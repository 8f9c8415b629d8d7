/*
 * Prints one quotation for an order on a receipt printer reached through a bound Android service;
 * it implements Runnable, so run() can start the work on another thread. SetPrinter loops over the
 * copies, binding the printer service once per copy and sleeping after each bind, while the
 * printing itself happens later in the connection callback. That callback calls the logo, header,
 * body, footer and banner sections in that order on one PrinterInterface. Text size, bold and
 * alignment set by one section stay in effect for the next, so the output depends on that order.
 * Progress and error messages are posted to the UI thread of the activity from _Activity.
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
 * Prints a quotation on the 2C POS V10 printer service.
 */
public class POS2CV10Quotation extends Repository implements Runnable{
    /**
     * Characters per printed line. Separator rules are this long, and the column header and each
     * detail row are built to exactly this width; the header is 4+6+6+1+4+4+7 = 32.
     */
    private final int ChartLength = 32;
    private final String TAG = "2C-POS-V10";
    private final OrdersHeaderController orderHeader;
    private final ArrayList<DetailsOfTheOrderController> orderDetails;
    /**
     * Both are set only in the constructor: one copy, with a 1000 ms pause after each bind.
     */
    private final int copies, interval;
    private final CustomProgressBarSpinner progressDialog;
    /**
     * Set only in the constructor, to true; when false, PrintLogo and PrintBanner skip their image
     * downloads.
     */
    private final boolean printLogo, printBanner;

    public POS2CV10Quotation(OrdersHeaderController orderHeader, ArrayList<DetailsOfTheOrderController> orderDetails){
        this.orderHeader = orderHeader;
        this.orderDetails = orderDetails;
        copies = 1;
        printLogo = true;
        printBanner = true;
        interval = 1000;
        // Built on the activity from _Activity.get() and made non-cancelable, so a back press or
        // an outside touch does not close it.
        progressDialog = new CustomProgressBarSpinner(_Activity.get());
        progressDialog.setCancelable(false);
        // StrictMode thread policy is per thread, so this turns off all checks only for the thread
        // that runs the constructor.
        StrictMode.ThreadPolicy gfgPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(gfgPolicy);
    }

    @Override
    public void run() {
        // All work is delegated to SetPrinter, so its sleeps block whichever thread runs this
        // Runnable.
        SetPrinter();
    }

    public void SetPrinter(){
        ShowProgressDialog("Iniciando");
        // bindService returns at once, so each pass only starts a connection; the pages print
        // later in onServiceConnected, and the sleep is the only gap between successive binds.
        for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++) {
            ShowProgressDialog("Imprimiendo copia "+ (nTestIndex+1));
            Print();

            if (interval > 0) {
                try {
                    Thread.sleep(interval);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        }

        // Runs once the loop ends; nothing here waits for onServiceConnected, so this step does
        // not depend on the copies having finished printing.
        HideProgressDialog();
        ShowMessage("Fin de la impresi\u00f3n");
    }

    private void Print(){
        Intent intent = new Intent();
        // Explicit intent naming the receipt service's package and class; BIND_AUTO_CREATE below
        // starts the service if it is not already running.
        intent.setClassName("recieptservice.com.recieptservice",
                "recieptservice.com.recieptservice.service.PrinterService");

        Context context = _Activity.get();
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Wraps the binder in the AIDL proxy; each call on it below is a remote call that
                // can throw, and those exceptions are caught inside each section.
                PrinterInterface printerInterface = PrinterInterface.Stub.asInterface(service);

                try {

                    // Each section catches its own exceptions, so a failure in one, such as an
                    // image that cannot be fetched, is shown as a message and the following
                    // sections still print.
                    PrintLogo(printerInterface);
                    PrintHeader(printerInterface);
                    PrintBody(printerInterface);
                    PrintFooter(printerInterface);
                    PrintBanner(printerInterface);

                } catch (Exception e) {

                    e.printStackTrace();
                    ShowMessage(e.getMessage());

                }
                // Releases this copy's binding once all sections are sent; each copy binds with
                // its own new connection.
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Android calls this only when the service's process is lost, not after the
                // unbindService call above.
                ShowMessage("Printer Service Disconnected");
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * @param printerInterface ~ Printer offered by the service
     */
    private void PrintLogo(PrinterInterface printerInterface){
        try {

            if(printLogo) {
                // The logo URL is the host ID from _Host followed by /logo.png, and the image is
                // fetched again for every copy.
                Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() +"/logo.png");
                // 384 is the width both the logo and the banner are scaled to.
                bitmap = ImageUtil.scaleImageToWidth(bitmap, 384);

                // Alignment value 1 is also used for the company name, the title and the footer.
                printerInterface.setAlignment(1);
                printerInterface.printBitmap(bitmap);
            }

        }catch (Exception e){
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }

    /**
     * @param printerInterface ~ Printer offered by the service
     */
    private void PrintHeader(PrinterInterface printerInterface){
        try {

            // The company is looked up by the order's company ID, and the seller by the order's
            // seller code together with _DeviceSetting.
            CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(orderHeader.getOrderCompanyID());
            SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(orderHeader.getOrderSellerCode());

            // A name over 32 characters is cut to its first 32 and gets no newline of its own; a
            // shorter one is trimmed and ends with a newline.
            String companyName = (company.getCompanyName().length() > ChartLength
                    ? company.getCompanyName().substring(0, ChartLength)
                    : company.getCompanyName().trim()+"\n");

            String subHeader1 = "RNC #: " + company.getCompanyRnc() +", "+ company.getCompanyPhones() +"\r\n";
            // Uses the moment of printing, not the order date printed in PrintBody, in a 12-hour
            // pattern with an AM/PM marker; the extra \n leaves a blank line.
            String subHeader2 = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
            String subHeader3 = "VENDEDOR: "+seller.getSellerCode() +" - "+ seller.getSellerName()+"\r\n";

            printerInterface.setAlignment(1);
            printerInterface.setTextBold(true);
            printerInterface.printText(companyName);
            printerInterface.setTextBold(false);

            // Size 18 covers the address and the RNC/phone line; the size 24 set below stays in
            // effect for all of PrintBody, which sets no size.
            printerInterface.setTextSize(18);
            printerInterface.printText(company.getCompanyAddress()+"\r\n");
            printerInterface.printText(subHeader1);
            printerInterface.setAlignment(0);
            printerInterface.printText(subHeader2);

            printerInterface.setAlignment(1);
            printerInterface.setTextBold(true);
            printerInterface.setTextSize(36);
            printerInterface.printText("COTIZACION\r\n\n");

            printerInterface.setTextSize(24);
            // Alignment 0 and bold off carry into PrintBody, which starts printing without
            // resetting them.
            printerInterface.setAlignment(0);
            printerInterface.setTextBold(false);

            printerInterface.printText(subHeader3);
            printerInterface.printText(ADGString.repeat("-", ChartLength ));
            printerInterface.nextLine(1);

        }catch (Exception e){
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }

    /**
     * @param printerInterface ~ Printer offered by the service
     */
    private void PrintBody(PrinterInterface printerInterface){
        try {

            String orderId = "ID TRANSACCION: "+ orderHeader.getOrderID() +"\r\n";
            // formatDateTime is called twice, and parts [0] and [1] of its result are joined with
            // a space.
            String orderDate = "FECHA: " + DateTime.formatDateTime(orderHeader.getOrderDate())[0] +" "+
                    DateTime.formatDateTime(orderHeader.getOrderDate())[1] +"\r\n";

            String orderCustomer = "CLIENTE: " + orderHeader.getOrderCustomerCode() +" - "+
                    orderHeader.getOrderCustomerName() +"\r\n";

            String columnName = "CANT"+ ADGString.space( 6 ) +"PRECIO"+ ADGString.space( 1 ) +
                    "DESC"  + ADGString.space(4) + "IMPORTE";

            printerInterface.printText(orderId);
            printerInterface.printText(orderDate);
            printerInterface.printText(orderCustomer);
            printerInterface.printText(ADGString.repeat("_", ChartLength ));
            printerInterface.setTextBold(true);
            printerInterface.printText(columnName);
            printerInterface.setTextBold(false);
            printerInterface.printText(ADGString.repeat("-", ChartLength));
            printerInterface.nextLine(1);

            String detail;
            double lineTotal;
            String discount;
            String quantity;

            for (DetailsOfTheOrderController item : orderDetails) {

                // The line amount is list price times quantity; the item discount is only shown as
                // a percentage and is not subtracted here.
                lineTotal = (item.getOrderItemListPrice() * item.getOrderItemQuantity());
                // Whole numbers are printed without decimals
                discount = (item.getOrderItemDiscountPercent() % 1 == 0.00)
                        ? (int)item.getOrderItemDiscountPercent()+"%"
                        : item.getOrderItemDiscountPercent()+"%";
                // Same rule as the discount: 3.0 prints as 3 and 1.5 as 1.5.
                quantity = (item.getOrderItemQuantity() % 1 == 0.00)
                        ? String.valueOf((int) item.getOrderItemQuantity())
                        : String.valueOf(item.getOrderItemQuantity());

                // Builds a 32-character row: quantity left-aligned in 6, then price right-aligned
                // in 10, discount in 5 and the line amount with two decimals in 11. Example:
                // quantity 2, price 150.5, discount 10, amount 301.0 give "2" plus 5 spaces, 5
                // spaces plus "150.5", 2 spaces plus "10%", and 5 spaces plus "301.00". Locale.US
                // keeps a point as the decimal separator. The price uses Java's default double
                // text, so 150.0 prints as 150.0.
                detail = quantity+ ADGString.space(6 - quantity.length()) +
                        ADGString.space(10 - String.valueOf(item.getOrderItemListPrice()).length()) +
                        item.getOrderItemListPrice() + ADGString.space(5 - discount.length()) + discount +
                        ADGString.space(11 - String.format(Locale.US,"%.2f", lineTotal).length()) +
                        String.format(Locale.US,"%.2f", lineTotal)+"\n";

                String itemDetail = item.getOrderItemProductReference()+" - "+ item.getOrderItemProductName();

                // Same 32-character cut as the company name; the product text prints on its own
                // line under its row.
                itemDetail = (itemDetail.length() > ChartLength
                        ? itemDetail.substring(0, ChartLength)
                        : itemDetail + "\n");

                printerInterface.printText(detail);
                printerInterface.printText(itemDetail);
            }

            printerInterface.printText(ADGString.repeat("-", ChartLength ));
            printerInterface.nextLine(1);

            // Each total is its label plus spaces that bring the trimmed amount up to 12
            // characters; an 8-character amount gets 4 spaces. The labels differ in length, so
            // these lines differ in width.
            String subTotal = "SUB-TOTAL "+ ADGString.space(12-
                    ADGString.DecimalFormat(orderHeader.getOrderGrossAmount()).trim().length()) +
                    ADGString.DecimalFormat(orderHeader.getOrderGrossAmount())+"\r\n";

            String orderDisc = "DESCUENTO "+ ADGString.space(12-
                    ADGString.DecimalFormat(orderHeader.getOrderDiscountAmount()).trim().length()) +
                    ADGString.DecimalFormat(orderHeader.getOrderDiscountAmount())+"\r\n";

            String orderTax = "ITBIS "+ ADGString.space(12-
                    ADGString.DecimalFormat(orderHeader.getOrderTaxAmount()).trim().length()) +
                    ADGString.DecimalFormat(orderHeader.getOrderTaxAmount())+"\r\n";

            String total = "TOTAL "+ ADGString.space(12-
                    ADGString.DecimalFormat(orderHeader.getOrderAmount()).trim().length()) +
                    ADGString.DecimalFormat(orderHeader.getOrderAmount())+"\r\n";

            // Alignment value 2 and bold cover the four total lines; bold is switched off
            // afterwards, while alignment 2 stays in effect until PrintFooter sets 1.
            printerInterface.setAlignment(2);
            printerInterface.setTextBold(true);
            printerInterface.printText(subTotal);
            printerInterface.printText(orderDisc);
            printerInterface.printText(orderTax);
            printerInterface.printText(total);
            printerInterface.setTextBold(false);
            printerInterface.nextLine(2);

        }catch (Exception e){
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }

    /**
     * @param printerInterface ~ Printer offered by the service
     */
    private void PrintFooter(PrinterInterface printerInterface){
        try {

            printerInterface.setAlignment(1);
            printerInterface.setTextSize(24);
            // A 32-character underscore rule forms the signature line above the label.
            printerInterface.printText(ADGString.repeat("_", ChartLength ));
            printerInterface.nextLine( 1);

            printerInterface.setTextSize(18);
            printerInterface.printText("Firma Vendedor");
            printerInterface.nextLine( 2);

            printerInterface.setTextSize(24);
            printerInterface.printText("SDM - PELRANIX");
            printerInterface.nextLine( 1);

        }catch (Exception e){
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }

    /**
     * @param printerInterface ~ Printer offered by the service
     */
    private void PrintBanner(PrinterInterface printerInterface){
        try {

            if(printBanner) {
                Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() +"/banner.png");

                // Scaling is skipped when the download returns null.
                if(bitmap != null)
                    bitmap = ImageUtil.scaleImageToWidth(bitmap, 384);

                printerInterface.setAlignment(1);
                printerInterface.printBitmap(bitmap);
            }

            // The three line feeds run even when printBanner is false, so the paper always
            // advances after the footer.
            printerInterface.nextLine(3);

        }catch (Exception e){
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }

    /**
     * @param message ~ Message that is going to be shown
     */
    private void ShowMessage(String message) {
        // Posted to the UI thread, which Toast requires, because callers here may run on other
        // threads; each message is also logged at error level under TAG.
        _Activity.get().runOnUiThread(() -> {
            Log.e(TAG, message);
            Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show();
        });
    }

    /**
     * @param message ~ Message that is going to be displayed.
     */
    private void ShowProgressDialog(String message){
        _Activity.get().runOnUiThread(() -> {
            progressDialog.setMessage(message);
            // The dialog is shown only once; later calls only change its message, so all copies
            // share one dialog.
            if(!progressDialog.isShowing())
                progressDialog.show();
        });
    }

    private void HideProgressDialog(){
        // Posted to the UI thread like the show call, so it runs after any show posted earlier.
        _Activity.get().runOnUiThread(() -> {
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        });
    }
}
