/*
 * Prints a sales invoice on a Bluetooth receipt printer through the AutoReplyPrint library,
 * reporting progress and results to the user as it goes. The work starts in run(), which tries to
 * switch the Bluetooth adapter on and then prints the set number of copies. Each copy opens a
 * serial port to the stored printer address, checks the printer's status, sends logo, header,
 * body, footer and banner in that fixed order, waits for the print result, then closes the port. A
 * summary of all copies is shown at the end, and the supplied callback runs once if at least one
 * copy succeeded.
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect.P58C;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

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
import com.pelranix.sdmv2.repositories.print.printer2Connect.P2ConnectUtils;
import com.pelranix.sdmv2.repositories.print.printer2Connect.PrintResult;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.image.ImageUtil;
import com.caysn.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the user, host, activity and device settings through the inherited Repository members, and
 * keeps the invoice data and print options in final fields for the whole run.
 */
public class P58C2ConnectInvoice extends Repository implements Runnable
{
    /**
     * Printer MAC-style address, upper-cased and trimmed once in the constructor so every copy
     * opens the same port.
     */
    private final String bluetoothAddress;
    /**
     * Milliseconds to sleep after each copy, including the last one, so the final summary appears
     * about one second after the last print.
     */
    private final int interval;
    /**
     * Number of print attempts; fixed at 1 here, so the results list and the summary always
     * describe a single copy.
     */
    private final int copies;
    private final boolean printLogo;
    private final boolean printBanner;

    private final InvoiceHeaderController invoiceHeader;
    private final ArrayList<DetailsOfTheInvoiceController> invoiceDetails;

    /**
     * Callback run at most once after the loop, and only when some copy returned Result_OK; it may
     * be null.
     */
    private final Runnable markAsPrinted;
    private final CustomProgressBarSpinner progressDialog;

    private final String TAG = "P58C2Connect";
    /**
     * Character width used for the signature lines; the same 32 appears as the truncation limit
     * for names and as the width of the item columns.
     */
    private final int ChartLength = 32;

    /**
     * Does no Bluetooth or printer work itself; it only captures the data and builds the dialog,
     * which must therefore be created while the activity reference is valid.
     */
    public P58C2ConnectInvoice(InvoiceHeaderController _invoiceHeader, ArrayList<DetailsOfTheInvoiceController> _invoiceDetails, Runnable _markAsPrinted)
    {
        invoiceHeader = _invoiceHeader;
        invoiceDetails = _invoiceDetails;

        copies = 1;
        printLogo = true;
        printBanner = true;
        markAsPrinted = _markAsPrinted;

        interval = 1000;
        // Throws if the user has no stored Bluetooth address, because toUpperCase is called on the
        // returned value directly.
        bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();

        // Not cancelable, so the spinner stays until HideProgressDialog dismisses it after the
        // last copy.
        progressDialog = new CustomProgressBarSpinner(_Activity.get());
        progressDialog.setCancelable(false);
    }

    @Override
    public void run()
    {
        // The adapter check does not stop printing. SetPrinter runs whatever the outcome, and a
        // failed open surfaces later as result code -1.
        EnableBluetooth();
        SetPrinter();
    }

    //region Initialize

    @SuppressLint("MissingPermission")
    private void EnableBluetooth()
    {
        // Only acts when an adapter exists and is off; an adapter that is already on, or a device
        // without one, skips straight to the end.
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled())
        {
            // Without either legacy Bluetooth permission the method returns silently and printing
            // still goes ahead with the adapter off.
            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED)
                return;

            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED)
                return;

            // enable() only requests the change, so a true result does not mean the adapter is
            // ready before the port is opened.
            if (!bluetoothAdapter.enable())
                ShowMessage("Error al habilitar el adaptador bluetooth");
        }

    }

    /**
     * Runs all copies in sequence on the calling thread; UI updates are posted to the activity, so
     * the spinner and toasts change while this thread blocks on printer I/O.
     */
    private void SetPrinter()
    {
        ShowProgressDialog("Iniciando");

        List<PrintResult> results = new ArrayList<>();
        boolean printed = false;

        for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++) {
            Log.i(TAG, "Ejecutando" + (nTestIndex + 1) + "prueba de carrera ");

            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));

            // Stays null when Print throws, and a null entry is later counted as an open failure
            // in the summary.
            PrintResult printResult = null;

            // Catching Throwable keeps one failed copy from ending the loop, so the dialog is
            // still hidden and the summary still shown.
            try {
                printResult = Print();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            results.add(printResult);
            Log.i(TAG, "No." + (nTestIndex + 1) + " Impresión " + (printResult != null && printResult.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));

            ShowMessage("No." + (nTestIndex + 1) + " Impresión " + (printResult != null && printResult.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));

            // A single successful copy is enough to mark the invoice printed, even if other copies
            // failed.
            if (null != printResult && printResult.result_code == PrintResult.Result_OK) {
                printed = true;
            }

            if (interval > 0) {
                try {
                    Thread.sleep(interval);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        HideProgressDialog();
        ShowMessage("Fin de la impresión\r\n" + CalculateResults(results));

        if (printed && markAsPrinted != null)
            markAsPrinted.run();
    }

    //endregion Initialize

    //region Methods

    private Pointer OpenPort()
    {
        // The second argument is passed to the library as 0; on failure the returned pointer
        // equals Pointer.NULL, which is what both messages test.
        Pointer pos_port = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);

        Log.i(TAG, pos_port == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto");
        ShowMessage(pos_port != Pointer.NULL ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión");
        return pos_port;
    }

    /**
     * Builds the end-of-job text from one result per copy, numbering copies from 1. For example,
     * results OK with open_ms 200, null, and OK with open_ms 400 give "Impresión aprobada: 2", an
     * average of (200+400)/2 = 300ms, and "2, " in the open-failed list.
     */
    private String CalculateResults(List<PrintResult> print_result_list)
    {
        long test_ok_count = 0;
        long test_ok_open_ms = 0;

        StringBuilder open_failed_list = new StringBuilder();
        StringBuilder begin_query_failed_list = new StringBuilder();
        StringBuilder end_query_failed_list = new StringBuilder();

        // Each entry lands in exactly one bucket; a result code outside the four known values is
        // counted nowhere.
        for (int i = 0; i < print_result_list.size(); i++) {
            PrintResult print_result = print_result_list.get(i);

            if (print_result != null)
            {
                // 0: success, -1: open failed, -2: query before printing failed, -3: query after printing failed
                switch (print_result.result_code) {
                    case PrintResult.Result_OK:
                        test_ok_count++;
                        test_ok_open_ms += print_result.open_ms;
                        break;

                    case PrintResult.Result_OpenFailed:
                        open_failed_list.append(i + 1).append(", ");
                        break;

                    case PrintResult.Result_BeginQueryFailed:
                        begin_query_failed_list.append(i + 1).append(",");
                        break;

                    case PrintResult.Result_EndQueryFailed:
                        end_query_failed_list.append(i + 1).append(",");
                        break;
                }
            }
            else
            {
                // A null result means Print threw, so the copy is reported under open failures
                // even if the port had opened.
                open_failed_list.append(i + 1).append(", ");
            }
        }

        StringBuilder statistic_msg = new StringBuilder();
        statistic_msg.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");
        if (test_ok_count > 0)
        {
            // Integer division of longs, so the average is truncated; the guard above avoids
            // dividing by zero when nothing succeeded.
            statistic_msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms\r\n");
        }
        // The three failure lines are printed only when some copy did not succeed, and each is
        // printed even when its list is empty.
        if (test_ok_count < print_result_list.size())
        {
            statistic_msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            statistic_msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            statistic_msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
        }
        return statistic_msg.toString();
    }

    /**
     * Measures only the time spent inside OpenPort, which includes posting its log and toast, and
     * stores it in open_ms before any status check.
     */
    private PrintResult Print()
    {
        PrintResult printResult = new PrintResult();

        long beginTime = System.currentTimeMillis();

        Pointer device = OpenPort();
        long endTime = System.currentTimeMillis();

        printResult.open_ms = endTime - beginTime;

        // Checks the port with IsOpened rather than comparing the pointer, and sets result code -1
        // without ever reaching the close call when this fails.
        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(device))
        {
            try {
            // A zero status from the real-time query counts as a failed check before printing, and
            // no content is sent in that case.
            if (AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(device, 3000) != 0)
            {
                // Clears anything left in the printer buffer so that only this invoice's sections
                // follow.
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(device);

                PrintLogo(device);           // Print logo

                PrintHeader(device);        // Print header

                PrintBody(device);          // Print body

                PrintFooter(device);        // Print footer

                PrintBanner(device);        // Print banner

                // Result_OK is set only when the printer confirms the job after all five sections;
                // otherwise the copy is reported as failing after printing.
                if (AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(device, 10000))
                {
                    printResult.result_code = PrintResult.Result_OK;
                }
                else
                {
                    printResult.result_code = PrintResult.Result_EndQueryFailed;
                }
            }
            else
            {
                printResult.result_code = PrintResult.Result_BeginQueryFailed;
            }
            } finally {
            // The port is closed for both -2 and -3, and also when a section throws. When the open failed, no close is attempted.
            AutoReplyPrint.INSTANCE.CP_Port_Close(device);
            }
        }
        else
        {
            printResult.result_code = PrintResult.Result_OpenFailed;
        }

        return printResult;
    }

    private void PrintLogo(Pointer device)
    {
        if (printLogo)
        {
            // The image is fetched from the host on the printing thread, so a slow host delays the
            // open port for that long.
            Bitmap logo = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
            P2ConnectUtils.PrintImage(device, logo);
        }
    }

    private void PrintHeader(Pointer device)
    {
        CompaniesController company = new CompaniesModel(_Activity.get())
                .getCompany(invoiceHeader.getInvoiceCompanyID());

        SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting)
                .getSeller(invoiceHeader.getInvoiceSellerCode());

        // Invoice type 1 prints "A CREDITO"; any other value prints "DE CONTADO".
        String type = invoiceHeader.getInvoiceType() == 1 ? "A CREDITO" : "DE CONTADO";

        // Names longer than 32 characters are cut to 32 with no newline added; shorter names are
        // trimmed and get a newline.
        String commercialName = company.getCompanyName().length() > 32 ? company.getCompanyName().substring(0, 32) : company.getCompanyName().trim() + "\n";
        String companyData = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
        String date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
        String seller_ = "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";

        //Company Name, Address & RNC
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(device, 1);
        // Bold is device state, so it is switched off again before the address so that only the
        // company name is bold.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(device, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(device, commercialName);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(device, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(device, company.getCompanyAddress() + "\r\n");
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(device, companyData);
        P2ConnectUtils.PrintNormalText(device, date);

        //Title Factura
        P2ConnectUtils.PrintTitle(device, "FACTURA\n" + type + "\r\n\n");

        //Info Seller
        P2ConnectUtils.PrintNormalText(device, seller_);

        P2ConnectUtils.PrintHorizontalLine(device, 1);
    }

    private void PrintBody(Pointer device)
    {
        String transactionID = "ID TRANSACCION: " + invoiceHeader.getInvoiceID() + "\r\n";
        String ncf = "NCF: " + invoiceHeader.getInvoiceNCF() + "\r\n";

        String validUntil = "VÁLIDA HASTA: " + invoiceHeader.getInvoiceNCFExpirationDate() + "\r\n";
        String dateTime = "FECHA: " + DateTime.formatDateTime(invoiceHeader.getInvoiceDate())[0] + " " + DateTime.formatDateTime(invoiceHeader.getInvoiceDate())[1] + "\r\n";
        String client = "CLIENTE: " + invoiceHeader.getInvoiceCustomerCode() + " - " + invoiceHeader.getInvoiceCustomerName() + "\r\n";
        String rnc = "RNC: " + (TextUtils.isEmpty(invoiceHeader.getInvoiceCustomerRNC()) ? "" : invoiceHeader.getInvoiceCustomerRNC()) + "\r\n";
        // The column header is 4+8+6+7+7 = 32 characters wide, matching the item lines below.
        String sectionHeader = "CANT" + ADGString.space(8) + "PRECIO" + ADGString.space(7) + "IMPORTE\r\n";

        //Invoice Info
        P2ConnectUtils.PrintNormalText(device, transactionID);
        P2ConnectUtils.PrintNormalText(device, ncf);
        P2ConnectUtils.PrintNormalText(device, validUntil);
        P2ConnectUtils.PrintNormalText(device, dateTime);
        P2ConnectUtils.PrintNormalText(device, client);
        P2ConnectUtils.PrintNormalText(device, rnc);

        P2ConnectUtils.PrintHorizontalLine(device, 1);

        P2ConnectUtils.PrintDetailsHeader(device, sectionHeader);

        P2ConnectUtils.PrintHorizontalLine(device, 1);

        for (DetailsOfTheInvoiceController invoiceDetail : this.invoiceDetails)
        {
            double import_ = invoiceDetail.getInvoiceItemListPrice() * invoiceDetail.getInvoiceItemQuantity();
            // Whole quantities print without a decimal part: 3.0 prints as "3", while 2.5 stays
            // "2.5".
            String quantity = invoiceDetail.getInvoiceItemQuantity() % 1 == 0 ? String.valueOf((int) invoiceDetail.getInvoiceItemQuantity()) : String.valueOf(invoiceDetail.getInvoiceItemQuantity());

            String productName = invoiceDetail.getInvoiceItemProductReference() + " - " + invoiceDetail.getInvoiceItemProductName();
            productName = productName.length() > 32 ? productName.substring(0, 32) : productName;

            // Lays out each item line as three fields of 8, 10 and 14 characters. The quantity is
            // left-aligned, and the price and amount are right-aligned by leading spaces. With
            // price 12.5, String.valueOf gives "12.5", so 10 - 4 = 6 spaces come before it.
            String productDetails = quantity + ADGString.space(8 - quantity.length()) +
                    ADGString.space(10 - String.valueOf(invoiceDetail.getInvoiceItemListPrice()).length()) + invoiceDetail.getInvoiceItemListPrice() +
                    ADGString.space(14 - ADGString.DecimalFormat(import_).length()) + ADGString.DecimalFormat(import_);

            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(device, productName + "\r\n");
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(device, productDetails + "\r\n");
        }

        P2ConnectUtils.PrintHorizontalLine(device, 1);

        // Each payment method prints only when its amount is above zero, so an invoice can show
        // one, several or none of these blocks.
        if (invoiceHeader.getCashAmount() > 0)
            //Payment Cash
            P2ConnectUtils.PrintNormalText(device, "EFECTIVO: RD$ " + ADGString.DecimalFormat(invoiceHeader.getCashAmount()) + "\r\n");

        if (invoiceHeader.getCheckAmount() > 0)
        {
            // Looks up the bank by account and device company code and reads the first match, so
            // an empty lookup makes get(0) throw and the copy is reported as failed.
            ArrayList<BanksController> checkBank = new BanksModel(_Activity.get())
                    .getBank(invoiceHeader.getBankAccount(), _DeviceSetting.getDeviceSettingCompanyCode());

            // Check payment
            P2ConnectUtils.PrintNormalText(device, "CHEQUE: RD$ " + ADGString.DecimalFormat(invoiceHeader.getCheckAmount()) + "\r\n");
            P2ConnectUtils.PrintNormalText(device, "CHEQUE No.: " + invoiceHeader.getCheckNumber() + "\r\n");
            P2ConnectUtils.PrintNormalText(device, "BANCO: " + invoiceHeader.getBankAccount() + " - " + checkBank.get(0).getBankName() + "\r\n");

            // The deposit date is printed only when the post-dated check flag equals 1.
            if (invoiceHeader.getFuturisticCheck() == 1)
                P2ConnectUtils.PrintNormalText(device, "FECHA DEPOSITO: " + invoiceHeader.getFuturisticCheckDate() + "\r\n");
        }

        if (invoiceHeader.getCardAmount() > 0)
        {
            ArrayList<BanksController> cardBank = new BanksModel(_Activity.get())
                    .getBank(invoiceHeader.getCardBank(), _DeviceSetting.getDeviceSettingCompanyCode());

            // Card payment
            P2ConnectUtils.PrintNormalText(device, "TARJETA: RD$ " + ADGString.DecimalFormat(invoiceHeader.getCardAmount()) + "\r\n");
            P2ConnectUtils.PrintNormalText(device, "TARJETA No.: " + invoiceHeader.getCardNumber() + "\r\n");
            P2ConnectUtils.PrintNormalText(device, "BANCO: " + invoiceHeader.getCardBank() + " - " + cardBank.get(0).getBankName() + "\r\n");
        }

        P2ConnectUtils.PrintHorizontalLine(device, 1);

        // Pads each amount to a fixed width after its label, 11 after the 10-character labels and
        // 13 after the 6-character ones. The variable itbis holds the DESCUENTO line and taxes the
        // ITBIS line; they print as subtotal, discount, ITBIS, total.
        String subTotal = "SUB-TOTAL " + ADGString.space(11 - ADGString.DecimalFormat(invoiceHeader.getInvoiceGrossAmount()).trim().length()) + ADGString.DecimalFormat(invoiceHeader.getInvoiceGrossAmount()) + "\r\n";
        String itbis = "DESCUENTO " + ADGString.space(11 - ADGString.DecimalFormat(invoiceHeader.getInvoiceDiscountAmount()).trim().length()) + ADGString.DecimalFormat(invoiceHeader.getInvoiceDiscountAmount()) + "\r\n";
        String taxes = "ITBIS " + ADGString.space(13 - ADGString.DecimalFormat(invoiceHeader.getInvoiceTaxAmount()).trim().length()) + ADGString.DecimalFormat(invoiceHeader.getInvoiceTaxAmount()) + "\r\n";
        String total = "TOTAL " + ADGString.space(13 - ADGString.DecimalFormat(invoiceHeader.getInvoiceAmount()).trim().length()) + ADGString.DecimalFormat(invoiceHeader.getInvoiceAmount()) + "\r\n";

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(device, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(device, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(device, subTotal);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(device, itbis);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(device, taxes);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(device, total);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(device, 0);

        if (invoiceHeader.getInvoiceNote() != null && !invoiceHeader.getInvoiceNote().isEmpty())
            P2ConnectUtils.PrintNormalText(device, "Nota: " + invoiceHeader.getInvoiceNote());

        // Right alignment and normal weight are left set here; the footer resets alignment before
        // printing.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(device, 2);
    }

    /**
     * Prints two signature lines, each a row of 32 underscores followed by its label and a blank
     * line, then a fixed closing text.
     */
    private void PrintFooter(Pointer device)
    {
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(device, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(device, 0, 0);

        P2ConnectUtils.PrintChartLine(device, "_", ChartLength);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(device, "Firma Vendedor\r\n\n");

        P2ConnectUtils.PrintChartLine(device, "_", ChartLength);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(device, "Firma Cliente\r\n\n");
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(device, "SDM - NORTHWIND");

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(device, 1);
    }

    private void PrintBanner(Pointer device)
    {
        if (printBanner)
        {
            Bitmap banner = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
            P2ConnectUtils.PrintImage(device, banner);
        }

        // The three-line feed runs even when the banner is off, so the paper always advances past
        // the last printed line.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(device, 3);
    }

    //endregion Methods

    //region Utils

    private void ShowMessage(String message)
    {
        // Posted to the UI thread so it can be called from the printing thread; the toast may
        // appear after later printer work has already begun.
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    private void ShowProgressDialog(String message)
    {
        _Activity.get().runOnUiThread(() ->
        {
            progressDialog.setMessage(message);
            // Reuses the same dialog across calls: each call only changes the message, and show()
            // runs just the first time.
            if (!progressDialog.isShowing())
                progressDialog.show();
        });
    }

    private void HideProgressDialog()
    {
        // Dismissal is posted like the other UI calls, so it runs after any earlier posted
        // progress updates.
        _Activity.get().runOnUiThread(progressDialog::dismiss);
    }

    //endregion Utils

}
