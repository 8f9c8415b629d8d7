/*
 * Prints a cash-box invoice summary for a date range on a Bluetooth thermal printer through the
 * AutoReplyPrint library. run first tries to switch on the Bluetooth adapter, then SetPrinter
 * loops over the copies, calling Print for each one. Print opens an SPP port to the user's stored
 * address, checks the printer status, sends the logo, header, body, footer and banner in that
 * order, waits for the print result and closes the port. The per-copy results are summarized by
 * CalculateResults. Toasts and the progress dialog are posted through runOnUiThread, so run can
 * execute off the UI thread.
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect.P58C;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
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

@SuppressWarnings("All")
public class P58C2ConnectCashBoxInvoices extends Repository implements Runnable {

    private final String TAG = "P58C2Connect";
    /**
     * Maximum number of characters kept from the company name in the header.
     */
    private final int ChartLength = 32;

    /**
     * Both dates are passed to the invoice query, and they are printed in the header only when
     * neither is null.
     */
    private final String fromDate;
    private final String toDate;

    private final String bluetoothAddress;
    private final int copies;
    private final boolean printLogo;
    private final boolean printBanner;
    /**
     * Pause in milliseconds after each copy, while the progress dialog asks the user to remove it.
     */
    private final int interval;
    private final CustomProgressBarSpinner progressDialog;

    /**
     * Fixes the job at one copy, with logo and banner enabled and a one-second pause between
     * copies. The dialog is made non-cancelable so the user cannot dismiss it while printing runs.
     */
    public P58C2ConnectCashBoxInvoices(String fromDate, String toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;

        this.copies = 1;
        this.printLogo = true;
        this.printBanner = true;
        this.interval = 1000;

        // The stored address is upper-cased and trimmed before it is used to open the Bluetooth
        // SPP port.
        this.bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();

        progressDialog = new CustomProgressBarSpinner(_Activity.get());
        progressDialog.setCancelable(false);
    }

    @Override
    public void run() {
        // The adapter is enabled before any port is opened; SetPrinter runs even if enabling fails
        // or is skipped.
        EnableBluetooth();
        SetPrinter();
    }

    /**
     * Returns silently when there is no adapter, when it is already on, or when either Bluetooth
     * permission is missing. A message is shown only when enable() itself returns false.
     */
    private void EnableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
        if (mBluetoothAdapter == null) return;

        if (!mBluetoothAdapter.isEnabled()) {

            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (!mBluetoothAdapter.enable()) {
                ShowMessage("Error al habilitar el adaptador bluetooth");
            }
        }
    }

    private void SetPrinter() {
        ShowProgressDialog("Iniciando");
        List<PrintResult> results = new ArrayList<>();
        // Each iteration prints one full copy. A Throwable from Print is caught so the remaining
        // copies still run.
        for (int nTestIndex = 0; nTestIndex < copies; ++nTestIndex) {
            Log.i(TAG, "Imprimiendo copia " + (nTestIndex + 1));
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));
            PrintResult result = null;
            try {
                result = Print();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
            // A null result is kept in the list so that list positions stay aligned with copy
            // numbers; CalculateResults counts null as an open failure.
            results.add(result);

            Log.i(TAG, "No." + (nTestIndex + 1) + " Impresión " + ((result != null && result.result_code == PrintResult.Result_OK) ? "exitosa" : "fallida"));
            ShowMessage("No." + (nTestIndex + 1) + " Impresión " + ((result != null && result.result_code == PrintResult.Result_OK) ? "exitosa" : "fallida"));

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
        // The summary is shown after the dialog is hidden, listing every copy's outcome.
        ShowMessage("Fin de la impresión" + "\r\n" + CalculateResults(results));
    }

    private Pointer OpenPort() {
        // A failed open returns Pointer.NULL, which is logged and toasted here; Print then detects
        // it through CP_Port_IsOpened.
        Pointer port = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);
        Log.i(TAG, port == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto");
        ShowMessage(port != Pointer.NULL ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión");
        return port;
    }

    /**
     * Counts successful copies and sums their open times for an average, and collects the 1-based
     * copy numbers for each failure kind. For example, results [OK 200 ms, null, OK 401 ms] give
     * "Impresión aprobada: 2", an average of 300 ms (integer division of 601 by 2) and "Falló al
     * abrir: 2, ". The failure lines appear only when at least one copy was not OK.
     */
    private String CalculateResults(List<PrintResult> results) {
        long test_ok_count = 0;
        long test_ok_open_ms = 0;
        StringBuilder open_failed_list = new StringBuilder();
        StringBuilder begin_query_failed_list = new StringBuilder();
        StringBuilder end_query_failed_list = new StringBuilder();
        for (int i = 0; i < results.size(); ++i) {
            PrintResult result = results.get(i);
            if (result != null) {
                switch (result.result_code) {
                    case PrintResult.Result_OK:
                        test_ok_count += 1;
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
                }
            } else {
                open_failed_list.append(i + 1).append(", ");
            }
        }

        StringBuilder msg = new StringBuilder();
        msg.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");
        if (test_ok_count > 0) {
            msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms\r\n");
        }
        if (test_ok_count < results.size()) {
            msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
        }
        return msg.toString();
    }

    /**
     * open_ms measures OpenPort, including posting its toast. If any print section throws, the
     * finally block still closes the port. The exception then reaches SetPrinter, which records
     * null for that copy, so the copy is reported as an open failure.
     */
    private PrintResult Print() {
        PrintResult result = new PrintResult();

        long beginTime = System.currentTimeMillis();
        Pointer port = OpenPort();
        long endTime = System.currentTimeMillis();
        result.open_ms = endTime - beginTime;

        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(port)) {
            try {

            // A non-zero status within 3000 ms is treated as the printer responding. The printer
            // buffer is cleared before the sections are sent.
            if (AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(port, 3000) != 0) {
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(port);

                PrintLogo(port);
                PrintHeader(port);
                PrintBody(port);
                PrintFooter(port);
                PrintBanner(port);

                // Waits up to 10000 ms for the printer to confirm that the whole job was printed.
                if (AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(port, 10000)) {
                    result.result_code = PrintResult.Result_OK; //Impresión exitosa
                } else {
                    result.result_code = PrintResult.Result_EndQueryFailed; //Consulta fallida después de imprimir
                }
            } else {
                result.result_code = PrintResult.Result_BeginQueryFailed; //Consulta fallida antes de imprimir
            }

            } finally {
            AutoReplyPrint.INSTANCE.CP_Port_Close(port);
            }
        } else {
            result.result_code = PrintResult.Result_OpenFailed; //Error al abrir el puerto de impresión
        }

        return result;
    }

    /**
     * Fetches logo.png from the host ID used as a base URL, and prints it only when printLogo is
     * set.
     */
    private void PrintLogo(Pointer port) {
        if (printLogo) {
            String url = _Host.getHostID() + "/logo.png";
            Bitmap bitmap = ImageUtil.GetImageFromUrl(url);
            P2ConnectUtils.PrintImage(port, bitmap);
        }
    }

    /**
     * Company and seller are looked up by the codes stored in the device settings.
     */
    private void PrintHeader(Pointer port) {

        CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
        SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(_DeviceSetting.getDeviceSettingSellerCode());

        String companyName = "";
        // A name longer than the limit is cut to its first 32 characters with no newline appended.
        // A shorter name is trimmed and given a newline.
        if (company.getCompanyName().length() > ChartLength) {
            companyName = company.getCompanyName().substring(0, ChartLength);
        } else {
            companyName = company.getCompanyName().trim() + "\n";
        }

        String rnc_phones = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
        String date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";

        String sellerName = "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        // Bold is switched on only around the company name and reset to 0 right after it.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, companyName);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, company.getCompanyAddress() + "\r\n");
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, rnc_phones);
        P2ConnectUtils.PrintNormalText(port, date);
        P2ConnectUtils.PrintTitle(port, "CUADRE FACTURAS\r\n\n");

        P2ConnectUtils.PrintNormalText(port, sellerName);

        if (fromDate != null && toDate != null) {
            P2ConnectUtils.PrintNormalText(port, "Desde: " + fromDate + "\r\n");
            P2ConnectUtils.PrintNormalText(port, "Hasta: " + toDate + "\r\n");
        }
    }

    /**
     * Lists every invoice returned for the date range, then prints the counts and the total
     * amount.
     */
    private void PrintBody(Pointer port) {

        InvoiceHeaderModel invoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        ArrayList<InvoiceHeaderController> invoices = invoiceHeaderModel.getAllInvoiceHeader(true, fromDate, toDate);

        P2ConnectUtils.PrintHorizontalLine(port, 1);
        P2ConnectUtils.PrintDetailsHeader(port, "NCF" + ADGString.space(7) + "CLIENTE" + ADGString.space(10) + "MONTO\r\n");
        P2ConnectUtils.PrintHorizontalLine(port, 1);

        double totalAmount = 0;
        int validInvoices = 0;
        int nullInvoices = 0;

        for (InvoiceHeaderController invoice : invoices) {

            double amount = 0;

            // Only invoices flagged 0 add to the total and the valid count. Invoices flagged 1 are
            // counted as null and printed with amount 0. Any other flag value is counted in
            // neither, but still appears in the overall count.
            if (invoice.getInvoiceNull() == 0) {
                amount = invoice.getInvoiceAmount();
                totalAmount += amount;
                validInvoices += 1;

            } else if (invoice.getInvoiceNull() == 1) {
                nullInvoices += 1;
            }

            // The NCF is padded to 19 columns and the amount is right-aligned in 13, filling 32
            // columns. For example, an 11-character NCF gets 8 spaces, and an 8-character
            // formatted amount gets 5 leading spaces.
            String NCF = invoice.getInvoiceNCF() + ADGString.space(19 - invoice.getInvoiceNCF().length()) + ADGString.space(13 - ADGString.DecimalFormat(amount).length()) + ADGString.DecimalFormat(amount);
            // The customer name is limited through ADGString.substring(0, 21) so that the code
            // prefix and name stay on one line.
            String customer = "[" + invoice.getInvoiceCustomerCode() + "] " + ADGString.substring(invoice.getInvoiceCustomerName(), 0, 21);
            P2ConnectUtils.PrintNormalText(port, customer + "\r\n");
            P2ConnectUtils.PrintNormalText(port, NCF + "\r\n\n");
        }

        P2ConnectUtils.PrintHorizontalLine(port, 1);
        // This count includes valid, null and any other flagged invoices.
        P2ConnectUtils.PrintNormalText(port, "CANTIDAD DE FACT(S): " + invoices.size() + "\r\n");
        P2ConnectUtils.PrintNormalText(port, "CANTIDAD DE FACT(S) VALIDAS: " + validInvoices + "\r\n");
        P2ConnectUtils.PrintNormalText(port, "CANTIDAD DE FACT(S) NULAS: " + nullInvoices + "\r\n");
        P2ConnectUtils.PrintNormalText(port, "MONTO TOTAL: RD$ " + ADGString.DecimalFormat(totalAmount) + "\r\n\n");

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
    }

    private void PrintFooter(Pointer port) {
        // Resets the text scale before the fixed footer line, so the footer is not printed at a
        // scale left by an earlier section.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, "SDM - EXAMPLESOFT");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 1);
    }

    /**
     * Fetches banner.png in the same way as the logo. The three-line feed runs even when the
     * banner is disabled.
     */
    private void PrintBanner(Pointer port) {

        if (printBanner) {
            String url = _Host.getHostID() + "/banner.png";
            Bitmap bitmap = ImageUtil.GetImageFromUrl(url);
            P2ConnectUtils.PrintImage(port, bitmap);
        }
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
    }

    /**
     * Posts the toast to the UI thread, so it can be called from the printing thread.
     */
    private void ShowMessage(String message) {
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * Updates the message on the one shared dialog and shows it only if it is not already visible,
     * so repeated calls do not stack dialogs.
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
     * Dismisses the dialog only if it is showing, so calling this when the dialog is already
     * hidden does nothing.
     */
    private void HideProgressDialog() {
        _Activity.get().runOnUiThread(() -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }
}
