/*
 * Prints a customer's statement of account on a receipt printer reached by binding an Android
 * service: the receivable invoices with their balances, a count and a total. run calls SetPrinter,
 * which repeats Print for the configured number of copies and pauses after each one. Each bind,
 * once connected, prints logo, header, body, footer and banner in that order, then unbinds. Copy
 * count, pause length and header visibility are fixed in the constructor from the shared settings.
 * Progress goes to the UI thread through one non-cancelable spinner. No result is reported back to
 * the caller.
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
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.image.ImageUtil;

import java.util.ArrayList;

import recieptservice.com.recieptservice.PrinterInterface;

public class POS2CV10StatementOfAccount extends Repository implements Runnable{
    private final String TAG = "2C-POS-V10";
    /**
     * Paper width in characters, used for separator lines and for right-aligning balances.
     */
    private final int ChartLength = 32;
    private final ArrayList<ReceivableInvoicesController> invoices;
    private final CustomersController customer;
    private final int copies;
    /**
     * True only when the hide-header setting is on and the device's company code differs, ignoring
     * case, from its receivables company code. It also turns off the logo, the banner and the
     * closing brand line.
     */
    private final boolean notPrintHeader;
    private final boolean printLogo;
    private final boolean printBanner;
    /**
     * Pause in milliseconds after each copy.
     */
    private final int interval;
    private final CustomProgressBarSpinner progressDialog;
    public POS2CV10StatementOfAccount(ArrayList<ReceivableInvoicesController> invoices, CustomersController customer) {
        this.invoices = invoices;
        this.customer = customer;
        // A setting of zero or below falls back to a single copy.
        copies = _SettingController.getPrint_copies() > 0 ? _SettingController.getPrint_copies() : 1;
        notPrintHeader = _SettingController.getNot_print_header_on_receipts() == 1 &&
                !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(_DeviceSetting.getDeviceSettingCompanyCxc());
        printLogo = !notPrintHeader;
        printBanner = !notPrintHeader;
        // With waiting enabled the value is read as seconds, so 3 gives 3000 ms; otherwise it is
        // 1000 ms. A value of 0 skips the sleep.
        interval = _SettingController.getWait_to_print_copy() == 1 ?
                1000 * _SettingController.getWaiting_time_to_print_copy()  : 1000;
        progressDialog = new CustomProgressBarSpinner(_Activity.get());
        progressDialog.setCancelable(false);

        // Lifts StrictMode checks on the constructing thread. The logo and banner downloads run
        // inside onServiceConnected, which Android calls on the main thread.
        StrictMode.ThreadPolicy gfgPolicy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(gfgPolicy);
    }

    @Override
    public void run() {
        SetPrinter();
    }


    /**
     * Blocks the calling thread for about copies times interval milliseconds. The printing for
     * each copy happens asynchronously in the service callback during the sleep.
     */
    public void SetPrinter() {
        ShowProgressDialog("Iniciando");

        for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++)
        {
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));
            // The bind result is ignored, so the loop always finishes every copy and ends with the
            // same message.
            Print();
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
    }

    /**
     * Only requests the binding; printing starts in onServiceConnected once the service is up.
     */
    private void Print() {
        Intent intent = new Intent();
        intent.setClassName("recieptservice.com.recieptservice", "recieptservice.com.recieptservice.service.PrinterService");
        Context context = _Activity.get();
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PrinterInterface printerInterface = PrinterInterface.Stub.asInterface(service);
                // Each section catches its own exceptions, so one failing section does not stop
                // the others.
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
                // Unbinds after one full statement, so every copy binds again.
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
                // The logo is downloaded on every copy and scaled to 384 pixels wide.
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

            // Reduced header with only the title.
            if (notPrintHeader) {
                printerInterface.setAlignment(1);
                printerInterface.setTextBold(true);
                printerInterface.setTextSize(36);
                printerInterface.printText("ESTADO DE CUENTA"  +"\r\n\n");
            }else {
                // The company and seller come from the device settings, not from the invoices.
                CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
                SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(_DeviceSetting.getDeviceSettingSellerCode());
                // Over 32 characters the name is cut to 32 without a newline. Shorter names are
                // trimmed and end in a newline.
                String companyName = company.getCompanyName().length() > 32 ? company.getCompanyName().substring(0, 32) : company.getCompanyName().trim() + "\n";
                String companyRncPhone = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
                // Date and time of printing.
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
                printerInterface.printText("ESTADO DE CUENTA"  +"\r\n");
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


            String customerCode ="CLIENTE: " + customer.getCustomerCode() + " - " + customer.getCustomerName() + "\r\n";
            // 7 + 9 + 5 + 4 + 7 = 32 characters. FECHA starts at column 16, where the invoice
            // dates start below.
            String detailsHeader = "FACTURA" + ADGString.space(9) + "FECHA" + ADGString.space(4) + "BALANCE";
            // Running sum of the printed balances, shown after the list.
            double total = 0;



            printerInterface.printText(customerCode);
            printerInterface.printText(ADGString.repeat("_", ChartLength));
            printerInterface.setTextBold(true);
            printerInterface.printText(detailsHeader);
            printerInterface.setTextBold(false);
            printerInterface.printText(ADGString.repeat("-", ChartLength));
            printerInterface.nextLine(1);

            for (ReceivableInvoicesController invoice : invoices) {
                // Balances are added as they are; a negative balance lowers the total.
                total += invoice.getInvoiceBalance();
                // Each balance goes on its own line, right-aligned to the paper width, so an
                // 8-character amount gets 24 leading spaces.
                String invoiceTotal = ADGString.space(ChartLength - ADGString.DecimalFormat(invoice.getInvoiceBalance()).length()) + ADGString.DecimalFormat(invoice.getInvoiceBalance()) + "\n";
                // The payment code is appended with a dash when present. For example, invoice F100
                // with payment P2 prints F100-P2.
                String invoiceCode = invoice.getPaymentCode() != null && !invoice.getPaymentCode().isEmpty() ? invoice.getInvoiceCode() + "-" + invoice.getPaymentCode() : invoice.getInvoiceCode();
                // The code is padded to 16 columns so the date lines up under FECHA. For example,
                // F100-P2 (7 characters) gets 9 spaces.
                String invoiceInfo = invoiceCode + ADGString.space(16 - invoiceCode.length()) + invoice.getInvoiceDate() + "\r\n";


                printerInterface.printText(invoiceInfo);
                printerInterface.printText(invoiceTotal);
            }

            printerInterface.printText(ADGString.repeat("-", ChartLength));
            // The count and the total come from the same list, so an empty list prints 0 invoices
            // and a zero total.
            printerInterface.printText("FACTURAS: " + invoices.size() + "\r\n");
            printerInterface.printText("TOTAL: RD$" + ADGString.DecimalFormat(total) + "\r\n");
            printerInterface.nextLine(2);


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

            // The brand line prints only with the full header.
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

                // A null image skips scaling but is still passed to printBitmap.
                Bitmap bitmap = ImageUtil.GetImageFromUrl(bannerUrl);
                if (bitmap != null) {
                    bitmap = ImageUtil.scaleImageToWidth(bitmap, 384);
                }

                printerInterface.setAlignment(1);
                printerInterface.printBitmap(bitmap);
            }

            // This feed runs whether or not the banner is printed.
            printerInterface.nextLine(3);
        } catch (Exception e) {
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }


    /**
     * Posts to the UI thread so printing threads and service callbacks can use it. Each message is
     * also logged at error level.
     */
    private void ShowMessage(String message) {
        _Activity.get().runOnUiThread(() -> {
            Log.e(TAG, message);
            Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Reuses the single spinner: it sets the text and shows the spinner only when it is hidden.
     */
    private void ShowProgressDialog(String message) {
        _Activity.get().runOnUiThread(() -> {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        });
    }

    private void HideProgressDialog() {
        _Activity.get().runOnUiThread(() -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }



}
