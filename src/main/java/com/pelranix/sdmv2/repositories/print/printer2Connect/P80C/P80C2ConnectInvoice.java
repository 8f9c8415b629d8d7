/*
 * Prints one invoice on a Bluetooth receipt printer through the AutoReplyPrint library, meant to
 * run on a worker thread. run() first tries to switch the Bluetooth adapter on, then SetPrinter
 * loops over the copies. Each copy calls Print, which opens the port, checks the printer status,
 * sends logo, header, body, footer and banner in that order, confirms the result and closes the
 * port. The per-copy results are summarised by CalculateResults. The markAsPrinted callback fires
 * only if at least one copy succeeded. Progress and toasts are posted to the UI thread through the
 * activity held by the Repository base class.
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect.P80C;

import android.Manifest;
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
 * The class blocks on port I/O and Thread.sleep, and it sends every UI change through
 * runOnUiThread, so run() can be executed on a background thread without touching views directly.
 */
public class P80C2ConnectInvoice extends Repository implements Runnable {
    /**
     * The Bluetooth address comes from the current user's profile, uppercased and trimmed, and is
     * passed unchanged to CP_Port_OpenBtSpp.
     */
    private final String bluetoothAddress;

    private final InvoiceHeaderController invoiceHeader;

    private final ArrayList<DetailsOfTheInvoiceController> invoiceDetails;

    private final CustomProgressBarSpinner progressDialog;

    /**
     * Pause in milliseconds after each copy, fixed at 1000 by the constructor.
     */
    private final int interval;

    /**
     * Number of print attempts; the constructor fixes it at 1, so the loop in SetPrinter runs
     * once.
     */
    private final int copies;

    /**
     * Paper width in characters, used to cut company and product names and as the length of the
     * signature lines.
     */
    private final int ChartLength = 48;
    private final String TAG = "P80C2Connect";
    private final boolean printLogo;
    private final boolean printBanner;
    /**
     * Callback invoked on the printing thread after all copies, only when at least one copy
     * returned Result_OK; it may be null.
     */
    private final Runnable markAsPrinted;

    /**
     * Reads the user, activity and host state from Repository at construction time, so
     * _Activity.get() must already return a live activity here. The progress dialog is created
     * here but only shown later on the UI thread.
     */
    public P80C2ConnectInvoice(InvoiceHeaderController invoiceHeader, ArrayList<DetailsOfTheInvoiceController> invoiceDetails, Runnable markAsPrinted)
    {
        this.invoiceHeader = invoiceHeader;
        this.invoiceDetails = invoiceDetails;
        copies = 1;
        printLogo = true;
        printBanner = true;
        this.markAsPrinted = markAsPrinted;
        this.interval = 1000;

        bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();
        progressDialog = new CustomProgressBarSpinner(_Activity.get());
        // The dialog is made non-cancelable so the user cannot dismiss it while the port is busy.
        progressDialog.setCancelable(false);
    }

    @Override
    public void run() {
        // The adapter is switched on before the port is opened. If this returns early because
        // there is no adapter or a permission is missing, SetPrinter still runs and the failed
        // open is recorded as Result_OpenFailed.
        EnableBluetooth();
        SetPrinter();
    }

    /**
     * Acts only when the adapter is off and both BLUETOOTH and BLUETOOTH_ADMIN are granted; a
     * missing permission returns silently. BluetoothAdapter.enable() only starts the switch-on, so
     * the adapter may still be turning on when the port is opened.
     */
    private void EnableBluetooth()
    {
        BluetoothAdapter adapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
        if (adapter == null)
        {
            return;
        }

        if (!adapter.isEnabled()) {
            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (!adapter.enable())
            {
                ShowMessage("Error al habilitar el adaptador bluetooth");
            }
        }
    }

    private void SetPrinter()
    {
        ShowProgressDialog("Iniciando");

        List<PrintResult> results = new ArrayList<PrintResult>();
        boolean printed = false;
        // Each pass prints one copy. Any Throwable from Print is caught, so the loop continues
        // with a null result for that copy.
        for(int nTestIndex = 0; nTestIndex < copies; nTestIndex++){
            Log.i(TAG, "Ejecutando" + (nTestIndex + 1) + "prueba de carrera ");
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));
            PrintResult result = null;
            try {
                result = Print();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
            // A null result is still stored so that list index i maps to copy number i + 1 in
            // CalculateResults, which counts null as an open failure.
            results.add(result);
            Log.i(TAG, "No." + (nTestIndex + 1) + " Impresi\u00f3n " + ((result != null && result.result_code == PrintResult.Result_OK) ? "exitosa" : "fallida"));
            ShowMessage("No." + (nTestIndex + 1) + " Impresi\u00f3n " + ((result != null && result.result_code == PrintResult.Result_OK) ? "exitosa" : "fallida"));

            // One successful copy is enough to trigger markAsPrinted later, even if other copies
            // failed.
            if (result != null && result.result_code == PrintResult.Result_OK) {
                printed = true;
            }

            // The sleep also runs after the last copy, so the summary toast appears at least one
            // interval after printing ends.
            if (interval > 0) {
                try {
                    Thread.sleep(interval);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        }

        HideProgressDialog();

        ShowMessage("Fin de la impresi\u00f3n" + "\r\n" + CalculateResults(results));

        // Runs on this worker thread rather than the UI thread, after the progress dialog has been
        // asked to close.
        if (printed && this.markAsPrinted != null) {
            this.markAsPrinted.run();
        }
    }

    /**
     * Opens a Bluetooth SPP connection to the stored address. A failed open yields Pointer.NULL;
     * Print checks CP_Port_IsOpened instead of comparing with NULL.
     */
    private Pointer OpenPort()
    {
        Pointer hPrinter = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);
        Log.i(TAG, hPrinter == Pointer.NULL ? "Error al abrir el puerto de impresi\u00f3n" : "Puerto de impresi\u00f3n abierto");
        ShowMessage(hPrinter != Pointer.NULL ? "Puerto de impresi\u00f3n abierto" : "Error al abrir el puerto de impresi\u00f3n");
        return hPrinter;
    }

    /**
     * Builds the summary text. For results [OK with open_ms 150, OK with open_ms 251, null], it
     * reports 2 approved, an average of 401 / 2 = 200 ms (integer division) and "3, " under open
     * failures. Codes that match no case are counted in no list, but they still make the failure
     * lines appear.
     */
    private String CalculateResults(List<PrintResult> results)
    {
        long test_ok_count = 0;
        long test_ok_open_ms = 0;
        StringBuilder open_failed_list = new StringBuilder();
        StringBuilder begin_query_failed_list = new StringBuilder();
        StringBuilder end_query_failed_list = new StringBuilder();
        for (int i = 0; i < results.size(); i++) {
            PrintResult result = results.get(i);
            if (result != null) {
                switch (result.result_code) {
                    case PrintResult.Result_OK:
                        test_ok_count++;
                        test_ok_open_ms += result.open_ms;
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
                    default:
                        break;
                }
            } else {
                open_failed_list.append(i + 1).append(", ");
            }
        }

        StringBuilder msg = new StringBuilder();
        msg.append("Impresi\u00f3n aprobada: ").append(test_ok_count).append("\r\n");
        // The guard prevents a division by zero when no copy succeeded.
        if (test_ok_count > 0) {
            msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms").append("\r\n");
        }
        // When any copy is not OK, all three failure lines are printed, including any that have an
        // empty list.
        if (test_ok_count < results.size()) {
            msg.append("Fall\u00f3 al abrir: ").append(open_failed_list).append("\r\n");
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            msg.append("Consulta fallida despu\u00e9s de imprimir: ").append(end_query_failed_list).append("\r\n");
        }
        return msg.toString();
    }

    /**
     * Returns a PrintResult whose code is set on every branch. The open time covers the whole
     * OpenPort call, including posting its toast. Exceptions thrown by the print steps propagate
     * to SetPrinter after the finally block has closed the port.
     */
    private PrintResult Print()
    {
        PrintResult result = new PrintResult();

        /* Try to open the port */
        long beginTime = System.currentTimeMillis();
        Pointer hPrinter = OpenPort();
        long endTime = System.currentTimeMillis();
        result.open_ms = endTime - beginTime;
        // Only an opened port reaches the status query. The finally block closes the port even if
        // a print step throws.
        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(hPrinter)) {
            try {
            /* query printer status real time, ensure that it is ready to print */
            if (AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(hPrinter, 3000) != 0) {
                /* clear printer buffer */
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(hPrinter);

                /* print the invoice */
                PrintLogo(hPrinter);
                // The call order is the paper order: the logo is sent first and the banner last,
                // before the final print-result query.
                PrintHeader(hPrinter);
                PrintBody(hPrinter);
                PrintFooter(hPrinter);
                PrintBanner(hPrinter);

                /* query print result, ensure that the print work successfully */
                if (AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(hPrinter, 10000)) {
                    /* OK */
                    result.result_code = PrintResult.Result_OK;
                } else { /* query print result failed */
                    /* ERROR */
                    result.result_code = PrintResult.Result_EndQueryFailed;
                }
            } else { /* query printer status real time failed */
                /* ERROR */
                result.result_code = PrintResult.Result_BeginQueryFailed;
            }
            } finally {
                // Closing here releases the connection before the next copy opens a new one.
                AutoReplyPrint.INSTANCE.CP_Port_Close(hPrinter);
            }
        } else { /* open port failed */
            /* ERROR */
            result.result_code = PrintResult.Result_OpenFailed;
        }

        return result;
    }

    /**
     * Downloads the logo from the host on this thread for every copy, then sends the bitmap
     * through P2ConnectUtils.
     */
    private void PrintLogo(Pointer handle)
    {
        if (printLogo)
        {
            // The host ID is used directly as the URL prefix.
            Bitmap image = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
            P2ConnectUtils.PrintImage(handle, image);
        }
    }

    /**
     * Loads the company by the invoice's company ID and the seller by seller code, then prints the
     * centered company block, the current time, the invoice type title and the seller line.
     */
    private void PrintHeader(Pointer handle)
    {
        CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(invoiceHeader.getInvoiceCompanyID());

        SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(invoiceHeader.getInvoiceSellerCode());

        String invoiceType;

        // Invoice type 1 prints as credit; any other value prints as cash.
        if (invoiceHeader.getInvoiceType() == 1)
        {
            invoiceType = "A CREDITO";
        }
        else
        {
            invoiceType = "DE CONTADO";
        }

        String companyName;

        // A name longer than 48 characters is cut to 48 with no newline appended. A shorter name
        // is trimmed and given a trailing "\n".
        if (company.getCompanyName().length() > ChartLength)
        {
            companyName = company.getCompanyName().substring(0, ChartLength);
        }
        else
        {
            companyName = company.getCompanyName().trim() + "\n";
        }

        String rnc = "RNC #: "+ company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
        // This is the device time at print time; the invoice's own date is printed separately in
        // PrintBody.
        String date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
        String sellerName = "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 1);
        // Bold is switched on for the company name only and off again before the address.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, companyName);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, company.getCompanyAddress() + "\r\n");
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, rnc);
        P2ConnectUtils.PrintNormalText(handle, date);
        P2ConnectUtils.PrintTitle(handle, "FACTURA " + invoiceType + "\r\n\n");
        P2ConnectUtils.PrintNormalText(handle, sellerName);
        P2ConnectUtils.PrintHorizontalLine(handle, 1);
    }

    /**
     * Prints the transaction block, one two-line entry per invoice detail, the payment methods
     * with amounts above zero, and then the right-aligned totals and the optional note.
     */
    private void PrintBody(Pointer handle)
    {
        String transactionId = "ID TRANSACCION: " + invoiceHeader.getInvoiceID() + "\r\n";
        String ncf = "NCF: " + invoiceHeader.getInvoiceNCF() + "\r\n";
        String expirationDate = "V\u00c1LIDA HASTA: " + invoiceHeader.getInvoiceNCFExpirationDate() + "\r\n";
        // formatDateTime is called twice; elements 0 and 1 are joined with a space.
        String date = "FECHA: " + DateTime.formatDateTime(invoiceHeader.getInvoiceDate())[0] + " " +
                DateTime.formatDateTime(invoiceHeader.getInvoiceDate())[1] + "\r\n";
        String customer = "CLIENTE: " + invoiceHeader.getInvoiceCustomerCode() + " - " + invoiceHeader.getInvoiceCustomerName() + "\r\n";
        // A null or empty customer RNC prints as the bare label "RNC: ".
        String rnc = "RNC: " + (TextUtils.isEmpty(invoiceHeader.getInvoiceCustomerRNC()) ? "" : invoiceHeader.getInvoiceCustomerRNC()) + "\r\n";
        // The column header is exactly 48 characters: 10 + 10 spaces, 4 + 2, 6 + 9, and 7. This
        // matches the 18/6/8/16 widths of the detail lines below.
        String detailsHeader = "REFERENCIA" + ADGString.space(10) +
                "CANT" + ADGString.space(2) +
                "PRECIO" + ADGString.space(9) +
                "IMPORTE" + "\r\n";

        P2ConnectUtils.PrintNormalText(handle, transactionId);
        P2ConnectUtils.PrintNormalText(handle, ncf);
        P2ConnectUtils.PrintNormalText(handle, expirationDate);
        P2ConnectUtils.PrintNormalText(handle, date);
        P2ConnectUtils.PrintNormalText(handle, customer);
        P2ConnectUtils.PrintNormalText(handle, rnc);
        P2ConnectUtils.PrintHorizontalLine(handle, 1);
        P2ConnectUtils.PrintDetailsHeader(handle, detailsHeader);
        P2ConnectUtils.PrintHorizontalLine(handle, 1);

        for (DetailsOfTheInvoiceController detail : invoiceDetails)
        {
            // The line amount is computed here as list price times quantity, not read from the
            // detail.
            double amount = (detail.getInvoiceItemListPrice() * detail.getInvoiceItemQuantity());
            String quantity;

            // Whole quantities lose the decimal part: 3.0 prints as "3", while 2.5 prints as
            // "2.5".
            if (detail.getInvoiceItemQuantity() % 1 == 0)
            {
                quantity = String.valueOf((int) detail.getInvoiceItemQuantity());
            }
            else
            {
                quantity = String.valueOf(detail.getInvoiceItemQuantity());
            }

            String productName;

            // The product name gets its own line, cut to 48 characters, above the numeric line.
            if (detail.getInvoiceItemProductName().length() > ChartLength)
            {
                productName = detail.getInvoiceItemProductName().substring(0, ChartLength);
            }
            else
            {
                productName = detail.getInvoiceItemProductName();
            }

            // The reference is left-padded to 18 characters. Quantity, price and amount are
            // right-aligned in 6, 8 and 16 characters. For example, reference "AB12" gets 14
            // spaces and quantity "3" gets 5 leading spaces. The price uses String.valueOf on the
            // double, while the amount uses ADGString.DecimalFormat.
            String productDetails = detail.getInvoiceItemProductReference() + ADGString.space(18 - detail.getInvoiceItemProductReference().length()) +
                    ADGString.space(6 - quantity.length()) + quantity +
                    ADGString.space(8 - String.valueOf(detail.getInvoiceItemListPrice()).length()) + detail.getInvoiceItemListPrice() +
                    ADGString.space(16 - ADGString.DecimalFormat(amount).length()) + ADGString.DecimalFormat(amount);

            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, productName + "\r\n");
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, productDetails + "\r\n");
        }

        P2ConnectUtils.PrintHorizontalLine(handle, 1);

        // Each payment method is printed only when its amount is above zero, so a mixed payment
        // prints several blocks.
        if (invoiceHeader.getCashAmount() > 0.0)
        {
            P2ConnectUtils.PrintNormalText(handle, "EFECTIVO: " + "RD$ " + ADGString.DecimalFormat(invoiceHeader.getCashAmount()) + "\r\n");
        }

        if (invoiceHeader.getCheckAmount() > 0.0)
        {
            // Banks are looked up by account and device company code, and the first match supplies
            // the printed bank name.
            ArrayList<BanksController> banks = new BanksModel(_Activity.get()).getBank(invoiceHeader.getBankAccount(), _DeviceSetting.getDeviceSettingCompanyCode());

            P2ConnectUtils.PrintNormalText(handle, "CHEQUE: " + "RD$ " + ADGString.DecimalFormat(invoiceHeader.getCheckAmount()) + "\r\n");
            P2ConnectUtils.PrintNormalText(handle, "CHEQUE No.: " + invoiceHeader.getCheckNumber() + "\r\n");
            P2ConnectUtils.PrintNormalText(handle, "BANCO: " + invoiceHeader.getBankAccount() + " - " + banks.get(0).getBankName() + "\r\n");

            // A futuristic-check flag of 1 adds the deposit date line; any other value omits it.
            if (invoiceHeader.getFuturisticCheck() == 1)
            {
                P2ConnectUtils.PrintNormalText(handle, "FECHA DEPOSITO: " + invoiceHeader.getFuturisticCheckDate() + "\r\n");
            }
        }

        if (invoiceHeader.getCardAmount() > 0.0)
        {
            ArrayList<BanksController> banks = new BanksModel(_Activity.get()).getBank(invoiceHeader.getCardBank(), _DeviceSetting.getDeviceSettingCompanyCode());

            P2ConnectUtils.PrintNormalText(handle, "TARJETA: " + "RD$ " + ADGString.DecimalFormat(invoiceHeader.getCardAmount()) + "\r\n");
            P2ConnectUtils.PrintNormalText(handle, "TARJETA No.: " + invoiceHeader.getCardNumber() + "\r\n");
            P2ConnectUtils.PrintNormalText(handle, "BANCO: " + invoiceHeader.getCardBank() + " - " + banks.get(0).getBankName() + "\r\n");
        }

        P2ConnectUtils.PrintHorizontalLine(handle, 1);

        // Each total is padded so that label plus amount reaches a fixed width: 21 characters for
        // SUB-TOTAL and DESCUENTO, 19 for ITBIS and TOTAL. For example, an 8-character formatted
        // amount after SUB-TOTAL gets 3 spaces. Padding is based on the trimmed length, but the
        // untrimmed string is printed.
        String subtotal = "SUB-TOTAL " +
                ADGString.space(11 - ADGString.DecimalFormat(invoiceHeader.getInvoiceGrossAmount()).trim().length()) +
                ADGString.DecimalFormat(invoiceHeader.getInvoiceGrossAmount()) + "\r\n";

        String discount = "DESCUENTO " +
                ADGString.space(11 - ADGString.DecimalFormat(invoiceHeader.getInvoiceDiscountAmount()).trim().length()) +
                ADGString.DecimalFormat(invoiceHeader.getInvoiceDiscountAmount()) + "\r\n";

        String tax = "ITBIS " +
                ADGString.space(13 - ADGString.DecimalFormat(invoiceHeader.getInvoiceTaxAmount()).trim().length()) +
                ADGString.DecimalFormat(invoiceHeader.getInvoiceTaxAmount()) + "\r\n";

        String total = "TOTAL " +
                ADGString.space(13 - ADGString.DecimalFormat(invoiceHeader.getInvoiceAmount()).trim().length()) +
                ADGString.DecimalFormat(invoiceHeader.getInvoiceAmount()) + "\r\n";

        // The alignment and text scale set here stay in effect for the note. PrintFooter resets
        // both, so it must run after this method.
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, subtotal);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, discount);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, tax);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, total);

        // The note is printed only when non-null and non-empty, with no newline of its own; the
        // feed below ends the line.
        if (invoiceHeader.getInvoiceNote() != null && !invoiceHeader.getInvoiceNote().isEmpty())
        {
            P2ConnectUtils.PrintNormalText(handle, "Nota: " + invoiceHeader.getInvoiceNote());
        }

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);
    }

    /**
     * Restores the alignment and scale changed by PrintBody, then prints two 48-underscore
     * signature lines with captions and a fixed trailer.
     */
    private void PrintFooter(Pointer handle)
    {
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        P2ConnectUtils.PrintChartLine(handle, "_", ChartLength);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Firma Vendedor" + "\r\n\n");
        P2ConnectUtils.PrintChartLine(handle, "_", ChartLength);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Firma Cliente" + "\r\n\n");
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "SDM - PELRANIX");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
    }
    /**
     * Fetches the banner the same way as the logo. The three-line feed runs even when the banner
     * is skipped, so the receipt still gets its final margin.
     */
    private void PrintBanner(Pointer handle)
    {
        if (printBanner)
        {
            Bitmap image = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
            P2ConnectUtils.PrintImage(handle, image);
        }
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 3);
    }

    /**
     * Posts a long toast to the UI thread, so it can be called from the printing thread.
     */
    private void ShowMessage(final String message) {
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * Updates the message on every call and shows the dialog only if it is hidden, so successive
     * calls just change the text.
     */
    private void ShowProgressDialog(final String message) {
        _Activity.get().runOnUiThread(() ->
        {
            progressDialog.setMessage(message);

            if (!progressDialog.isShowing())
            {
                progressDialog.show();
            }
        });
    }

    /**
     * Dismisses only when showing, so calling it with the dialog already closed does nothing.
     */
    private void HideProgressDialog() {
        _Activity.get().runOnUiThread(() ->
        {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        });
    }
}
