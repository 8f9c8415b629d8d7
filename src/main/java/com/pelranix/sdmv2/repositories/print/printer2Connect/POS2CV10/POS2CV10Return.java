/*
 * Prints a product return receipt on a receipt printer that is reached by binding an Android
 * service, and runs as a Runnable. The constructor reads from the shared settings the copy count,
 * the pause between copies and whether the company header is shown. run calls SetPrinter, which
 * loops over the copies. For each copy, Print binds the service and, once it connects, prints
 * logo, header, body, footer and banner in that order, then unbinds. Progress and messages go to
 * the UI thread through one non-cancelable spinner. After the loop the two optional callbacks run
 * if at least one bind request was accepted.
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect.POS2CV10;

import android.app.Service;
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
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewHeader;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewItem;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.image.ImageUtil;

import java.util.ArrayList;

import recieptservice.com.recieptservice.PrinterInterface;

public class POS2CV10Return extends Repository implements Runnable{
    private final String TAG = "2C-POS-V10";
    /**
     * Paper width in characters. Separator lines repeat a character this many times, and the
     * detail columns are padded so they add up to it.
     */
    private final int ChartLength = 32;
    private final ReturnNewHeader returnHeader;
    private final ArrayList<ReturnNewItem> returnItems;
    private final CustomersController customer;
    private final int copies;
    /**
     * True only when the hide-header setting is on and the return belongs to a company other than
     * the device's. It also turns off the logo, the banner and the closing brand line.
     */
    private final boolean notPrintHeader;
    private final boolean printLogo;
    private final boolean printBanner;
    /**
     * Optional callbacks that may be null. SetPrinter runs them after the copies loop when
     * printing was started.
     */
    private final Runnable markAsPrinted, cancelPermission;
    /**
     * Pause in milliseconds after each copy.
     */
    private final int interval;
    private final CustomProgressBarSpinner progressDialog;
    public POS2CV10Return(ReturnNewHeader returnHeader, ArrayList<ReturnNewItem> returnItems, CustomersController customer, Runnable markAsPrinted, Runnable cancelPermission) {
        this.returnHeader = returnHeader;
        this.returnItems = returnItems;
        this.customer = customer;
        // A setting of zero or below falls back to a single copy.
        copies = _SettingController.getPrint_copies() > 0 ? _SettingController.getPrint_copies() : 1;
        notPrintHeader = _SettingController.getNot_print_header_on_receipts() == 1 &&
                !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(returnHeader.getCompany_id());
        printLogo = !notPrintHeader;
        printBanner = !notPrintHeader;
        this.markAsPrinted = markAsPrinted;
        this.cancelPermission = cancelPermission;
        // With waiting enabled, the stored value is read as seconds, so 5 gives 5000 ms; otherwise
        // a fixed 1000 ms is used. A stored 0 gives 0, and the sleep in SetPrinter is then
        // skipped.
        interval = _SettingController.getWait_to_print_copy() == 1 ?
                1000 * _SettingController.getWaiting_time_to_print_copy()  : 1000;
        progressDialog = new CustomProgressBarSpinner(_Activity.get());
        progressDialog.setCancelable(false);


        // Lifts all StrictMode checks for the thread running this constructor. PrintLogo and
        // PrintBanner fetch images over the network inside onServiceConnected, which Android
        // delivers on the main thread.
        StrictMode.ThreadPolicy gfgPolicy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(gfgPolicy);
    }

    @Override
    public void run() {
        SetPrinter();
    }


    /**
     * Blocks the calling thread for roughly copies times interval milliseconds, while dialog
     * updates are posted to the UI thread. Print only issues the bind request, so each copy is
     * actually printed later in the service callback while this loop sleeps.
     */
    public void SetPrinter() {
        ShowProgressDialog("Iniciando");

        boolean printed = false;
        for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++)
        {
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));
            // Combined with OR: true if any bind request was accepted. It does not confirm that
            // paper came out.
            printed |= Print();
            ShowProgressDialog("Retire la copia " + (nTestIndex + 1));

            if (interval > 0) {
                try {
                    Thread.sleep(interval);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        }

        HideProgressDialog();
        ShowMessage("Fin de la impresi\u00f3n");

        // cancelPermission runs before markAsPrinted. Neither runs when every bind request was
        // refused.
        if (printed)
        {
            if (cancelPermission != null)
                cancelPermission.run();
            if (markAsPrinted != null)
                markAsPrinted.run();
        }
    }

    /**
     * Returns the result of bindService at once. The receipt itself is printed in
     * onServiceConnected after the service comes up.
     */
    private boolean Print() {
        Intent intent = new Intent();
        intent.setClassName("recieptservice.com.recieptservice", "recieptservice.com.recieptservice.service.PrinterService");
        Context context = _Activity.get();
        return context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PrinterInterface printerInterface = PrinterInterface.Stub.asInterface(service);
                // Each section catches its own exceptions, so a failing section is reported and
                // skipped while the later sections still print.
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
                // Releases the binding after one full receipt, so every copy binds anew.
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                ShowMessage("Printer Service Disconnected");
            }
        }, Service.BIND_AUTO_CREATE);
    }

    private void PrintLogo(PrinterInterface printerInterface) {
        try {
            if (printLogo) {
                // The logo is fetched from the host on every copy and scaled to 384 pixels wide
                // before printing.
                String logoUrl = _Host.getHostID() + "/logo.png";
                Bitmap bitmap = ImageUtil.GetImageFromUrl(logoUrl);
                bitmap = ImageUtil.scaleImageToWidth(bitmap, 384);
                printerInterface.setAlignment(1);
                printerInterface.printBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }

    private void PrintHeader(PrinterInterface printerInterface) {
        try {

            // Reduced header: only the document title, with no company, date or seller data.
            if (notPrintHeader) {
                printerInterface.setAlignment(1);
                printerInterface.setTextBold(true);
                printerInterface.setTextSize(36);
                printerInterface.printText("DEVOLUCION"  +"\r\n\n");
            }else {
                // The company is looked up by the return's company id and the seller by the
                // return's seller code, not by the device's own.
                CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(returnHeader.getCompany_id());
                SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(returnHeader.getSeller_code());
                // Names longer than 32 characters are cut to 32 with no newline added. Shorter
                // names are trimmed and end in a newline.
                String companyName = company.getCompanyName().length() > 32 ? company.getCompanyName().substring(0, 32) : company.getCompanyName().trim() + "\n";
                String companyRncPhone = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
                // This is the time of printing, not the return date, which PrintBody prints
                // separately.
                String date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
                String sellerInfo ="VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";

                printerInterface.setAlignment(1);
                printerInterface.setTextBold(true);
                printerInterface.printText(companyName);
                printerInterface.setTextBold(false);
                printerInterface.setTextSize(18);
                printerInterface.printText(company.getCompanyAddress() + "\r\n");
                printerInterface.printText(companyRncPhone);
                printerInterface.setAlignment(0);
                printerInterface.printText(date);
                printerInterface.setAlignment(1);
                printerInterface.setTextBold(true);
                printerInterface.setTextSize(36);
                printerInterface.printText("DEVOLUCION"  +"\r\n");
                printerInterface.setTextSize(24);
                printerInterface.printText("DOCUMENTO TEMPORAL\r\n\n");
                printerInterface.setTextSize(24);
                printerInterface.setAlignment(0);
                printerInterface.setTextBold(false);
                printerInterface.printText(sellerInfo);
                printerInterface.printText(ADGString.repeat("-", ChartLength));
                printerInterface.nextLine(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }



    private void PrintBody(PrinterInterface printerInterface) {
        try {

            String transactionId = "ID TRANSACCION: " + returnHeader.getReturn_id() + "\r\n";
            String returnDate = "FECHA: " + returnHeader.getReturn_date() + "\r\n";
            String customerCode ="CLIENTE: " + customer.getCustomerCode() + " - " + customer.getCustomerName() + "\r\n";
            String invoiceCode = "FACTURA: " + returnHeader.getInvoice_code() + "\r\n";
            String invoiceDate = "Fecha: " + returnHeader.getInvoice_date() + "\r\n";
            // Empty string when there is no reason, and the line is then skipped below.
            String reason = returnHeader.getReason() != null && !returnHeader.getReason().isEmpty() ? "Razon: " + returnHeader.getReason() + "\r\n" : "";
            // 10 + 18 + 4 = 32 characters, matching ChartLength.
            String detailsHeader = "REFERENCIA" + ADGString.space(18) +  "CANT";



            printerInterface.printText(transactionId);
            printerInterface.printText(returnDate);
            printerInterface.printText(customerCode);
            printerInterface.printText(invoiceCode);
            printerInterface.printText(invoiceDate);
            if (!reason.isEmpty())
                printerInterface.printText(reason);
            printerInterface.printText(ADGString.repeat("_", ChartLength));
            printerInterface.setTextBold(true);
            printerInterface.printText(detailsHeader);
            printerInterface.setTextBold(false);
            printerInterface.printText(ADGString.repeat("-", ChartLength));
            printerInterface.nextLine(1);

            for (ReturnNewItem detail : returnItems) {
                // Each item triggers a product lookup by reference. The reference and name printed
                // are the looked-up product's, not the item's.
                ProductsController product = new ProductsModel(_Activity.get(), _DeviceSetting).getProductByReferenceWithoutExistence(detail.getProduct_reference(), true, null, 1);
                // The reference is padded to 18 columns, then the quantity is right-aligned in 14,
                // for 32 in all. For example, reference AB123 (5 characters) gets 13 spaces, and a
                // 4-character quantity gets 10.
                String returnDetails = product.getProductReference() +  ADGString.space(18 - product.getProductReference().length()) +  ADGString.space(14 - ADGString.DecimalFormat(detail.getReturn_quantity()).length()) + ADGString.DecimalFormat(detail.getReturn_quantity());
                // Same cut as the company name: over 32 characters it is truncated with no
                // newline; otherwise a newline is appended.
                String productName = product.getProductName().length() > 32 ? product.getProductName().substring(0, 32) : product.getProductName() + "\n";
                printerInterface.printText(returnDetails);
                printerInterface.printText(productName);
            }

            printerInterface.printText(ADGString.repeat("-", ChartLength));
            printerInterface.nextLine(3);


        } catch (Exception e) {
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }



    private void PrintFooter(PrinterInterface printerInterface) {
        try {
            printerInterface.setAlignment(1);
            printerInterface.setTextSize(24);
            printerInterface.printText(ADGString.repeat("_", ChartLength));
            printerInterface.nextLine(1);
            printerInterface.setTextSize(18);
            printerInterface.printText("Firma Vendedor");
            printerInterface.nextLine(2);

            // The brand line prints only together with the full header.
            if (!notPrintHeader) {
                printerInterface.setTextSize(24);
                printerInterface.printText("SDM - PELRANIX");
                printerInterface.nextLine(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }



    private void PrintBanner(PrinterInterface printerInterface) {
        try {
            if (printBanner) {
                String bannerUrl = _Host.getHostID() + "/banner.png";

                // Unlike the logo, a null banner image skips scaling but is still passed to
                // printBitmap.
                Bitmap bitmap = ImageUtil.GetImageFromUrl(bannerUrl);
                if (bitmap != null) {
                    bitmap = ImageUtil.scaleImageToWidth(bitmap, 384);
                }

                printerInterface.setAlignment(1);
                printerInterface.printBitmap(bitmap);
            }

            // This paper feed runs even when the banner is off.
            printerInterface.nextLine(3);
        } catch (Exception e) {
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }


    /**
     * Posts to the UI thread, so it can be called from the printing thread and from service
     * callbacks. Every message is also logged at error level.
     */
    private void ShowMessage(String message) {
        _Activity.get().runOnUiThread(() -> {
            Log.e(TAG, message);
            Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Updates the text of the shared spinner and shows it only if it is hidden, so repeated calls
     * reuse one dialog.
     */
    private void ShowProgressDialog(String message) {
        _Activity.get().runOnUiThread(() -> {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        });
    }

    /**
     * Also posted to the UI thread, so it runs after the message updates queued before it.
     */
    private void HideProgressDialog() {
        _Activity.get().runOnUiThread(() -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }



}
