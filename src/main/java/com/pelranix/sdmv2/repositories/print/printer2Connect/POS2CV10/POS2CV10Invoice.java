/*
 * Prints one sales invoice on a 32-character, 384-pixel roll printer by binding to an external
 * receipt printer service and driving it through PrinterInterface. run() calls SetPrinter, which
 * calls Print once per copy; Print requests a bind, and the connection callback prints the logo,
 * header, body, footer and banner in that order, then unbinds. Printer settings for alignment,
 * bold and size persist between these calls, so each section inherits the state the previous one
 * left. Progress and error messages reach the screen through runOnUiThread on the activity from
 * _Activity.get().
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect.POS2CV10;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.BanksController;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.DetailsOfTheInvoiceController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.system.BanksModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.image.ImageUtil;

import java.util.ArrayList;

import recieptservice.com.recieptservice.PrinterInterface;

/**
 * Calling run() on the UI thread would block it, because SetPrinter sleeps interval milliseconds
 * after each copy.
 */
public class POS2CV10Invoice extends Repository implements Runnable {
    private final String TAG = "2C-POS-V10";
    private final InvoiceHeaderController invoiceHeader;
    private final ArrayList<DetailsOfTheInvoiceController> invoiceDetails;
    /**
     * Set to 1 by the constructor, so SetPrinter's loop makes a single Print call.
     */
    private final int copies;
    private final boolean printLogo;
    private final boolean printBanner;
    private final CustomProgressBarSpinner progressDialog;
    private final Runnable markAsPrinted;
    /**
     * Pause in milliseconds after each Print call, the last one included.
     */
    private final int interval;

    // Roll paper: 384px 32 caracteres
    private final int ChartLength = 32;
    /**
     * Fixes copies at 1, enables logo and banner, and sets a 1000 ms interval. permitAll lifts
     * StrictMode checks, network access included, on the constructing thread. The image downloads
     * happen in onServiceConnected, which Android runs on the main thread.
     */
    public POS2CV10Invoice(
            InvoiceHeaderController invoiceHeader,
            ArrayList<DetailsOfTheInvoiceController> invoiceDetails,
            Runnable markAsPrinted)
    {
        this.invoiceHeader = invoiceHeader;
        this.invoiceDetails = invoiceDetails;
        this.copies = 1;
        this.printLogo = true;
        this.printBanner = true;
        this.markAsPrinted = markAsPrinted;
        this.interval = 1000;

        // Needs a live activity from _Activity.get() at construction time; the dialog cannot be
        // cancelled by the user.
        progressDialog = new CustomProgressBarSpinner(_Activity.get());
        progressDialog.setCancelable(false);

        StrictMode.ThreadPolicy gfgPolicy =
                new StrictMode
                        .ThreadPolicy
                        .Builder()
                        .permitAll()
                        .build();

        StrictMode.setThreadPolicy(gfgPolicy);
    }

    @Override
    public void run() {
        SetPrinter();
    }

    /**
     * Print only requests a bind and returns at once. The service prints later, in
     * onServiceConnected. The final message and markAsPrinted can therefore run before the printer
     * has produced anything; only the interval sleep separates them.
     */
    public void SetPrinter() {
        ShowProgressDialog("Iniciando");

        boolean printed = false;
        for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++) {
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));

            // The |= keeps printed true once any bind is accepted. With copies 1 and bindService
            // returning false, printed stays false and markAsPrinted is skipped.
            printed |= Print();

            // With copies 1 and interval 1000, SetPrinter takes at least one second even when the
            // bind fails.
            if(interval > 0) {
                try {
                    Thread.sleep(interval);
                }
                catch (Throwable tr) {
                    // An interrupted sleep is only logged, and the loop carries on with the next
                    // copy.
                    tr.printStackTrace();
                }
            }
        }

        // Ocultando la ventana de progreso
        HideProgressDialog();

        // Mostrando el mensaje final
        ShowMessage("Fin de la impresión");

        // markAsPrinted is optional, and it depends only on bind acceptance, not on whether any
        // section printed without error.
        if (printed && markAsPrinted != null) {
            markAsPrinted.run();
        }
    }

    /**
     * Builds an explicit intent by package and class name and returns bindService's result. Each
     * call registers a fresh ServiceConnection, and that connection unbinds itself once its
     * sections are printed.
     */
    private boolean Print(){
        Intent intent = new Intent();
        intent.setClassName("recieptservice.com.recieptservice",
                "recieptservice.com.recieptservice.service.PrinterService");

        Context context = _Activity.get();
        return context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                PrinterInterface invokeService = PrinterInterface.Stub.asInterface(iBinder);

                // Each Print* method catches its own exceptions, so a failure in one section is
                // shown as a toast and the following sections still print.
                try {
                    PrintLogo(invokeService);
                    PrintHeader(invokeService);
                    PrintBody(invokeService);
                    PrintFooter(invokeService);
                    PrintBanner(invokeService);
                } catch (Exception e) {
                    e.printStackTrace();

                    ShowMessage(e.getMessage());
                }
                // Unbinding here releases the service after every copy, so the next Print call
                // binds anew.
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Android calls this only when the service connection is lost, not after the
                // unbindService call above.
                ShowMessage("Printer Service Disconnected");
            }

        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Downloads logo.png from the host, scales it to the 384-pixel paper width and prints it.
     * Errors are toasted rather than thrown, so the header still prints.
     */
    private void PrintLogo(PrinterInterface invokeService) {
        try {
            if (this.printLogo) {
                Bitmap logo = ImageUtil.scaleImageToWidth(ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png"), 384);

                invokeService.setAlignment(1);
                invokeService.printBitmap(logo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }

    /**
     * Looks up the company by the invoice's company ID and the seller by its seller code, builds
     * the header lines, and prints them. It ends with size 24, no bold and alignment 0, and
     * PrintBody prints with those settings.
     */
    private void PrintHeader(PrinterInterface invokeService) {
        try {
            CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(invoiceHeader.getInvoiceCompanyID());
            SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(invoiceHeader.getInvoiceSellerCode());

            // Invoice type 1 prints the credit label; every other value prints the cash label.
            String InvoiceType = (invoiceHeader.getInvoiceType() == 1) ? ("A CREDITO") : ("DE CONTADO");
            // A name longer than 32 characters is cut to its first 32 with no newline added. A
            // shorter one is trimmed and gets "\n". For example, a 40-character name prints 32
            // characters, and a 20-character name prints 20 characters plus a newline.
            String companyName = (company.getCompanyName().length() > ChartLength) ? (company.getCompanyName().substring(0, ChartLength)) : (company.getCompanyName().trim() + "\n");
            String companyRNCPhones = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
            // This is the device's current time at printing; PrintBody prints the invoice's own
            // date separately.
            String dateTtime = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
            String sellerCodeName = "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";

            // Title 1
            invokeService.setAlignment(1);
            invokeService.setTextBold(true);
            invokeService.printText(companyName);

            invokeService.setTextBold(false);
            invokeService.setTextSize(18f);
            invokeService.printText(company.getCompanyAddress() + "\r\n");
            invokeService.printText(companyRNCPhones);

            //Datetime
            invokeService.setAlignment(0);
            invokeService.printText(dateTtime);

            // Title 2
            invokeService.setAlignment(1);
            invokeService.setTextBold(true);
            invokeService.setTextSize(36f);
            invokeService.printText("FACTURA " + InvoiceType + "\r\n\n");

            // Detail seller information
            invokeService.setTextSize(24f);
            invokeService.setAlignment(0);
            invokeService.setTextBold(false);

            invokeService.printText(sellerCodeName);
            // 32 dashes span one full line at this text size.
            invokeService.printText(ADGString.repeat("-", 32));
            invokeService.nextLine(1);
        } catch (Exception e) {
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }

    /**
     * Prints identifiers and customer, one row pair per detail item, the payment blocks, the
     * totals and the note. An exception anywhere stops the rest of the body, and the catch only
     * shows a toast.
     */
    private void PrintBody(PrinterInterface invokeService) {
        try {
            String invoiceID = "ID TRANSACCION: " + invoiceHeader.getInvoiceID() + "\r\n";
            String invoiceNCF = "NCF: " + invoiceHeader.getInvoiceNCF() + "\r\n";
            String invoiceExpirationDate = "VÁLIDA HASTA: " + invoiceHeader.getInvoiceNCFExpirationDate() + "\r\n";
            String invoiceDate = "FECHA: " + DateTime.formatDateTime(invoiceHeader.getInvoiceDate())[0] + " " + DateTime.formatDateTime(invoiceHeader.getInvoiceDate())[1] + "\r\n";
            String customerInfo = "CLIENTE: " + invoiceHeader.getInvoiceCustomerCode() + " - " + invoiceHeader.getInvoiceCustomerName() + "\r\n";
            String rnc = "RNC: " + ((TextUtils.isEmpty(invoiceHeader.getInvoiceCustomerRNC())) ? ("") : (invoiceHeader.getInvoiceCustomerRNC())) + "\r\n";
            // 4 + 8 + 6 + 7 + 7 characters make the heading exactly 32 wide, matching the item
            // rows below.
            String insDet = "CANT" + ADGString.space(8)
                    + "PRECIO" + ADGString.space(7)
                    + "IMPORTE";

            invokeService.printText(invoiceID);
            invokeService.printText(invoiceNCF);
            invokeService.printText(invoiceExpirationDate);

            invokeService.printText(invoiceDate);

            invokeService.printText(customerInfo);
            invokeService.printText(rnc);
            invokeService.printText(ADGString.repeat("_", ChartLength));
            invokeService.setTextBold(true);
            invokeService.printText(insDet);

            invokeService.setTextBold(false);
            invokeService.printText(ADGString.repeat("-", ChartLength));
            invokeService.nextLine(1);

            int Length = 32;
            for (DetailsOfTheInvoiceController invoiceDetail : invoiceDetails) {
                // Details quantity, price, amount and material name
                double invoiceItemAmount = invoiceDetail.getInvoiceItemListPrice() * invoiceDetail.getInvoiceItemQuantity();
                // Whole quantities drop the decimal part: 3.0 prints "3", while 2.5 prints "2.5".
                String quantity = (invoiceDetail.getInvoiceItemQuantity() % 1 == 0) ? (String.valueOf((int) invoiceDetail.getInvoiceItemQuantity())) : (String.valueOf(invoiceDetail.getInvoiceItemQuantity()));
                String materialInfo = invoiceDetail.getInvoiceItemProductReference() + " - " + invoiceDetail.getInvoiceItemProductName();
                // Same rule as the company name: over 32 characters is cut without a newline,
                // otherwise "\n" is appended.
                materialInfo = (materialInfo.length() > Length) ? (materialInfo.substring(0, Length)) : (materialInfo + "\n");
                // Quantity is left-aligned in 8 columns, price is right-aligned in 10, and amount
                // is right-aligned in 14, 32 in total. For example, quantity 3 and price 12.5 give
                // "3" plus 7 spaces, then 6 spaces and "12.5". If the formatted amount has n
                // characters, 14 - n spaces precede it.
                String insertDetails =
                        quantity + ADGString.space(8 - quantity.length()) +
                                ADGString.space(10 - String.valueOf(invoiceDetail.getInvoiceItemListPrice()).length()) + invoiceDetail.getInvoiceItemListPrice() +
                                ADGString.space(14 - ADGString.DecimalFormat(invoiceItemAmount).length()) + ADGString.DecimalFormat(invoiceItemAmount);

                invokeService.printText(materialInfo);
                invokeService.printText(insertDetails);
            }

            invokeService.printText(ADGString.repeat("-", 32));
            invokeService.nextLine(1);

            // Each payment method prints only when its amount is above zero, so a mixed payment
            // prints several blocks.
            if (invoiceHeader.getCashAmount() > 0.00) {
                invokeService.printText("EFECTIVO: RD$ "
                        + ADGString.DecimalFormat(invoiceHeader.getCashAmount()) + "\r\n");
            }

            if (invoiceHeader.getCheckAmount() > 0.00) {
                // The bank name comes from the first lookup result. An empty list makes get(0)
                // throw, and the catch then ends the body before the totals and the note.
                ArrayList<BanksController> checkBank = new BanksModel(_Activity.get()).getBank(invoiceHeader.getBankAccount(), _DeviceSetting.getDeviceSettingCompanyCode());

                invokeService.printText("CHEQUE: RD$ "
                        + ADGString.DecimalFormat(invoiceHeader.getCheckAmount()) + "\r\n");

                invokeService.printText("CHEQUE No.: "
                        + invoiceHeader.getCheckNumber() + "\r\n");

                invokeService.printText("BANCO: "
                        + invoiceHeader.getBankAccount() + " - "
                        + checkBank.get(0).getBankName() + "\r\n");

                // A flag of 1 adds the deposit date; any other value omits it.
                if (invoiceHeader.getFuturisticCheck() == 1) {
                    invokeService.printText("FECHA DEPOSITO: "
                            + invoiceHeader.getFuturisticCheckDate() + "\r\n");
                }
            }

            // The card bank is looked up the same way as the check bank, with the same get(0)
            // dependence on a non-empty result.
            if (invoiceHeader.getCardAmount() > 0.00) {
                ArrayList<BanksController> check = new BanksModel(_Activity.get()).getBank(invoiceHeader.getCardBank(), _DeviceSetting.getDeviceSettingCompanyCode());

                invokeService.printText("TARJETA: RD$ "
                        + ADGString.DecimalFormat(invoiceHeader.getCardAmount()) + "\r\n");

                invokeService.printText("TARJETA No.: "
                        + invoiceHeader.getCardNumber() + "\r\n");

                invokeService.printText("BANCO: "
                        + invoiceHeader.getCardBank() + " - "
                        + check.get(0).getBankName() + "\r\n");
            }

            invokeService.printText(ADGString.repeat("-", 32));
            invokeService.nextLine(1);

            // Padding is computed from the trimmed amount but appends the untrimmed one. When the
            // two match, SUB-TOTAL and DESCUENTO lines are 10 + 11 = 21 characters, and ITBIS and
            // TOTAL are 6 + 13 = 19.
            String subTototal = "SUB-TOTAL "
                    + ADGString.space(11 - ADGString.DecimalFormat(invoiceHeader.getInvoiceGrossAmount()).trim().length())
                    + ADGString.DecimalFormat(invoiceHeader.getInvoiceGrossAmount()) + "\r\n";

            String discount = "DESCUENTO "
                    + ADGString.space(11 - ADGString.DecimalFormat(invoiceHeader.getInvoiceDiscountAmount()).trim().length())
                    + ADGString.DecimalFormat(invoiceHeader.getInvoiceDiscountAmount()) + "\r\n";

            String itbis = "ITBIS "
                    + ADGString.space(13 - ADGString.DecimalFormat(invoiceHeader.getInvoiceTaxAmount()).trim().length())
                    + ADGString.DecimalFormat(invoiceHeader.getInvoiceTaxAmount()) + "\r\n";
            String total = "TOTAL "
                    + ADGString.space(13 - ADGString.DecimalFormat(invoiceHeader.getInvoiceAmount()).trim().length())
                    + ADGString.DecimalFormat(invoiceHeader.getInvoiceAmount()) + "\r\n";

            // Only the totals use alignment 2 and bold; both are reset right after, so the note
            // prints like the rest of the body.
            invokeService.setAlignment(2);
            invokeService.setTextBold(true);
            invokeService.printText(subTototal);
            invokeService.printText(discount);
            invokeService.printText(itbis);
            invokeService.printText(total);

            invokeService.setAlignment(0);
            invokeService.setTextBold(false);

            invokeService.nextLine(1);

            // The note prints only when it is non-null and non-empty.
            if (invoiceHeader.getInvoiceNote() != null && !invoiceHeader.getInvoiceNote().isEmpty()) {
                invokeService.printText("Nota: " + invoiceHeader.getInvoiceNote());
            }

            invokeService.nextLine(2);
        } catch (Exception e) {
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }

    /**
     * Prints two signature rules with captions, then the brand line. Size alternates between 24
     * for the rules and 18 for the captions, and it ends at 24.
     */
    private void PrintFooter(PrinterInterface invokeService) {
        try {
            invokeService.setAlignment(1);
            invokeService.setTextSize(24f);
            invokeService.printText(ADGString.repeat("_", ChartLength));
            invokeService.nextLine(1);
            invokeService.setTextSize(18f);
            invokeService.printText("Firma Vendedor");
            invokeService.nextLine(2);

            invokeService.setTextSize(24f);
            invokeService.printText(ADGString.repeat("_", ChartLength));
            invokeService.nextLine(1);
            invokeService.setTextSize(18f);
            invokeService.printText("Firma Cliente");
            invokeService.nextLine(2);

            invokeService.setTextSize(24f);
            invokeService.printText("SDM - PELRANIX");
            invokeService.nextLine(1);
        } catch (Exception e) {
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }

    /**
     * When the download returns null, scaling is skipped and that null bitmap goes to printBitmap
     * as is. The three-line feed runs whether or not printBanner is set.
     */
    private void PrintBanner(PrinterInterface invokeService) {
        try {
            if (this.printBanner) {
                Bitmap banner = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");

                if (banner != null) {
                    banner = ImageUtil.scaleImageToWidth(banner, 384);
                }

                invokeService.setAlignment(1);
                invokeService.printBitmap(banner);
            }

            invokeService.nextLine(3);
        }catch (Exception e){
            e.printStackTrace();
            ShowMessage(e.getMessage());
        }
    }

    /**
     * Logs at error level and shows a long toast. Both run on the UI thread, so this can be called
     * from the worker thread and from the service callback.
     */
    private void ShowMessage(String message) {
        _Activity.get().runOnUiThread(() -> {
            Log.e(TAG, message);

            Toast.makeText(_Activity.get(),
                            message,
                            Toast.LENGTH_LONG)
                    .show();
        });
    }

    /**
     * Repeated calls only replace the text; show() runs only while the dialog is hidden.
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
     * The isShowing check makes extra calls harmless when the dialog was never shown.
     */
    private void HideProgressDialog() {
        _Activity.get().runOnUiThread(() -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }
}
