/*
 * Prints a receipts summary ("CUADRE RECIBOS") for a date range on a Bluetooth SPP printer through
 * the AutoReplyPrint library, and reports progress and results to the user. run() first tries to
 * switch on the Bluetooth adapter and then prints each copy. For each copy, Print() opens the
 * port, checks the printer status, sends the logo, header, body, footer and banner in that order,
 * waits for the print result and closes the port. Each copy's PrintResult is collected and
 * summarized in a final toast. Toasts and the shared progress dialog are always posted to the
 * activity's UI thread, so these helpers can be called from whichever thread runs run().
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect.P80C;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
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

public class P80C2ConnectCashBoxReceipts extends Repository implements Runnable
{
    private final String TAG = "P80C2Connect";

    private final CustomProgressBarSpinner progressDialog;
    private final String bluetoothAddress;
    private final String fromDate;
    private final String toDate;
    private final int copies;
    private final boolean printLogo;
    private final boolean printBanner;
    private final int interval;

    /**
     * Maximum number of characters of the company name printed in the header; longer names are cut
     * to this length.
     */
    private final int ChartLength = 48;

    /**
     * Settings are fixed here: one copy, logo and banner on, and a 1000 ms pause after each copy.
     * The printer address comes from the current user, upper-cased and trimmed. The dialog needs
     * _Activity.get() to return a live activity at construction time.
     */
    public P80C2ConnectCashBoxReceipts(String fromDate, String toDate)
    {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.copies = 1;
        this.printLogo = true;
        this.printBanner = true;
        this.interval = 1000;
        this.bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();

        progressDialog = new CustomProgressBarSpinner(_Activity.get());
        progressDialog.setCancelable(false);
    }

    @Override
    public void run()
    {
        // Order matters: the adapter is enabled before any port is opened. If enabling silently
        // returns, printing still runs, and a port that fails to open is recorded as
        // Result_OpenFailed.
        EnableBluetooth();
        SetPrinter();
    }

    /**
     * Acts only when an adapter exists and is off. A missing BLUETOOTH or BLUETOOTH_ADMIN
     * permission makes it return without any message. Only a false result from enable() is
     * reported.
     */
    private void EnableBluetooth()
    {
        BluetoothAdapter adapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
        if (adapter != null) {
            if (!adapter.isEnabled()) {
                if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (!adapter.enable()) {
                    ShowMessage("Error al habilitar el adaptador bluetooth");
                }
            }
        }
    }

    /**
     * Runs one print attempt per copy, showing progress in the shared dialog, then hides the
     * dialog and toasts the summary built by CalculateResults.
     */
    private void SetPrinter()
    {
        ShowProgressDialog("Iniciando");

        List<PrintResult> results = new ArrayList<>();

        for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++) {
            Log.i(TAG, "Imprimiendo copia " + (nTestIndex + 1));
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));

            PrintResult result = null;
            try {
                // Any Throwable from Print() leaves result null. Null is still added, so list
                // position i always matches copy i+1, and CalculateResults counts it as an open
                // failure.
                result = Print();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }

            results.add(result);

            Log.i(TAG, "No." + (nTestIndex + 1) + " Impresión " + ((result != null && result.result_code == PrintResult.Result_OK) ? "exitosa" : "fallida"));
            ShowMessage("No." + (nTestIndex + 1) + " Impresión " + ((result != null && result.result_code == PrintResult.Result_OK) ? "exitosa" : "fallida"));

            ShowProgressDialog("Retire la copia " + (nTestIndex + 1));
            // The pause runs after every copy, including the last, before the dialog is hidden.
            if (interval > 0) {
                try { Thread.sleep(interval); } catch (Throwable tr) { tr.printStackTrace(); }
            }
        }

        HideProgressDialog();
        ShowMessage("Fin de la impresión" + "\r\n" + CalculateResults(results));
    }

    /**
     * Opens the Bluetooth SPP port for the stored address. A Pointer.NULL result is logged and
     * toasted as a failure, but it is still returned, and Print decides through CP_Port_IsOpened.
     */
    private Pointer OpenPort()
    {
        Pointer port = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);

        Log.i(TAG,(port == Pointer.NULL) ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto");
        ShowMessage( (port != Pointer.NULL) ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión");

        return port;
    }

    /**
     * Builds the summary text. Example: results OK (open 200 ms), null, OK (open 400 ms) give
     * "Impresión aprobada: 2", an average of 600/2 = 300 ms, and "Falló al abrir: 2, ". A code
     * matching no case is listed nowhere, but it still triggers the failure section.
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
                        ++test_ok_count;
                        test_ok_open_ms += result.open_ms;
                        break;
                    case PrintResult.Result_OpenFailed: {
                        open_failed_list.append(i + 1).append(", ");
                        break;
                    }
                    case PrintResult.Result_BeginQueryFailed: {
                        begin_query_failed_list.append(i + 1).append(",");
                        break;
                    }
                    case PrintResult.Result_EndQueryFailed: {
                        end_query_failed_list.append(i + 1).append(",");
                        break;
                    }
                }
            } else {
                open_failed_list.append(i + 1).append(", ");
            }
        }

        StringBuilder msg = new StringBuilder();
        msg.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");

        // Skipping the average when nothing succeeded avoids a long division by zero, which would
        // throw ArithmeticException. The average uses integer division, so 500/3 reports 166 ms.
        if (test_ok_count > 0) {
            msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms\r\n");
        }

        // Failure lists are printed only when at least one copy did not succeed, and they may be
        // empty for a given stage.
        if (test_ok_count < results.size()) {
            msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
        }

        return msg.toString();
    }

    /**
     * open_ms covers only the OpenPort call, including posting its toast. If the port never
     * opened, Result_OpenFailed is set and Close is not called.
     */
    private PrintResult Print()
    {
        PrintResult ret = new PrintResult();
        long nBeginTime = System.currentTimeMillis();

        Pointer port = OpenPort();
        long nEndTime = System.currentTimeMillis();
        ret.open_ms = nEndTime - nBeginTime;

        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(port)) {
            try {
            // A non-zero reply to the status query (3000 ms timeout) is needed before anything is
            // sent. Otherwise the copy ends as Result_BeginQueryFailed.
            if (AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(port, 3000) != 0) {
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(port);

                PrintLogo(port);
                PrintHeader(port);
                PrintBody(port);
                PrintFooter(port);
                PrintBanner(port);

                // Waits up to 10000 ms for the printer to report the job. Success is the only way
                // to reach Result_OK.
                if (AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(port, 10000)) {
                    ret.result_code = PrintResult.Result_OK;
                } else {
                    ret.result_code = PrintResult.Result_EndQueryFailed;
                }
            } else {
                ret.result_code = PrintResult.Result_BeginQueryFailed;
            }
            } finally {
            AutoReplyPrint.INSTANCE.CP_Port_Close(port);
            }
        } else {
            ret.result_code = PrintResult.Result_OpenFailed;
        }

        return ret;
    }

    /**
     * The logo is downloaded from the host again for every copy, on the printing thread.
     */
    private void PrintLogo(Pointer port)
    {
        if (this.printLogo) {
            Bitmap bitMap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
            P2ConnectUtils.PrintImage(port, bitMap);
        }
    }

    /**
     * Loads the company and seller by the codes in the device settings, then prints them centered
     * with the company name in bold.
     */
    private void PrintHeader(Pointer port)
    {
        CompaniesModel companiesModel = new CompaniesModel(_Activity.get());
        CompaniesController company = companiesModel.getCompany(_DeviceSetting.getDeviceSettingCompanyCode());

        SellersModel sellersModel = new SellersModel(_Activity.get(), _DeviceSetting );
        SellersController seller = sellersModel.getSeller(_DeviceSetting.getDeviceSettingSellerCode());

        // A name longer than 48 characters is cut to 48 with no newline appended, so the address
        // text follows it directly. A shorter name is trimmed and ends with "\n".
        String companyName = (company.getCompanyName().length() > ChartLength) ? company.getCompanyName().substring(0, ChartLength) : company.getCompanyName().trim() + "\n";
        String rnc = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
        String date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
        String sellerName = "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() +"\r\n";

        // 1 = centered alignment
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);

        // Bold is switched off right after the name, so only the name prints bold.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, companyName);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, company.getCompanyAddress() + "\r\n");
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, rnc);
        P2ConnectUtils.PrintNormalText(port, date);
        P2ConnectUtils.PrintTitle(port, "CUADRE RECIBOS" + "\r\n\n");
        P2ConnectUtils.PrintNormalText(port, sellerName);
        // The date range is printed only when both bounds are present.
        if (fromDate != null && toDate != null)
        {
            P2ConnectUtils.PrintNormalText(port, "Desde: " + fromDate + "\r\n");
            P2ConnectUtils.PrintNormalText(port, "Hasta: " + toDate + "\r\n");
        }
    }

    /**
     * Queries receipts in the range, prints two lines per receipt, then the counts and totals.
     */
    private void PrintBody(Pointer port)
    {
        ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting );
        // The clause compares date(ri.receipt_income_date) inclusively against both bounds. Each
        // bound is quoted and escaped by sqlEscapeString, and the clause is appended to the
        // model's own query.
        String whereArgs = " AND date(ri.receipt_income_date) >= " + DatabaseUtils.sqlEscapeString(String.valueOf(this.fromDate)) + " AND date(ri.receipt_income_date) <= " + DatabaseUtils.sqlEscapeString(String.valueOf(this.toDate));

        ArrayList<ReceivablesHeaderController> receipts = receivablesHeaderModel.getAll(whereArgs, true, false);

        P2ConnectUtils.PrintHorizontalLine(port, 1);
        P2ConnectUtils.PrintDetailsHeader(port, "CLIENTE" + ADGString.space(20) + "MONTO" + "\r\n");
        P2ConnectUtils.PrintHorizontalLine(port, 1);

        double totalAmount = 0;
        double cashAmount = 0;
        double chequeAmount = 0;
        double futuristic = 0;

        // Every receipt adds to the total and cash sums. Its check amount goes to CHEQUE when
        // getFuturisticCheck() is 0 and to FUTURISTA for any other value.
        for (ReceivablesHeaderController receipt : receipts)
        {
            totalAmount = totalAmount + receipt.getReceiptIncomeAmount();
            cashAmount = cashAmount + receipt.getCashAmount();
            if (receipt.getFuturisticCheck() == 0)
                chequeAmount = chequeAmount + receipt.getCheckAmount();
            else
                futuristic = futuristic + receipt.getCheckAmount();

            String receipt_number = "No." + receipt.getReceiptIncomeCode();
            String receipt_amount = ADGString.DecimalFormat(receipt.getReceiptIncomeAmount());

            // Line one pads the receipt number to 10 characters, adds 12 spaces, then the first 10
            // characters of the date. Example: "No.123" gets 4 + 12 spaces. A date shorter than 10
            // characters makes substring throw.
            P2ConnectUtils.PrintNormalText(port,  receipt_number + ADGString.space(10 - receipt_number.length()) + ADGString.space(12) + receipt.getReceiptIncomeDate().substring(0,10) + "\r\n");
            // Line two pads the customer code to 6 characters and right-aligns the amount in 26.
            // Example: an 8-character amount gets 18 spaces, so it ends at column 32.
            P2ConnectUtils.PrintNormalText(port,  receipt.getCustomerCode() + ADGString.space(6 - receipt.getCustomerCode().length()) + ADGString.space(26 - receipt_amount.length()) + receipt_amount + "\r\n\n");
        }

        P2ConnectUtils.PrintHorizontalLine(port, 1);
        // RECIBOS counts every returned receipt. Only the grand total carries the "RD$" prefix.
        P2ConnectUtils.PrintNormalText(port,  "RECIBOS: "+ receipts.size() + "\r\n");
        P2ConnectUtils.PrintNormalText(port,  "EFECTIVO: "+ ADGString.DecimalFormat(cashAmount) + "\r\n");
        P2ConnectUtils.PrintNormalText(port,  "CHEQUE: "+ ADGString.DecimalFormat(chequeAmount) + "\r\n");
        P2ConnectUtils.PrintNormalText(port,  "FUTURISTA: "+ ADGString.DecimalFormat(futuristic) + "\r\n");
        P2ConnectUtils.PrintNormalText(port,  "TOTAL: RD$ "+ ADGString.DecimalFormat(totalAmount) + "\r\n\n");

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
    }

    /**
     * Resets the text scale, centers, and prints the fixed footer line followed by one feed.
     */
    private void PrintFooter(Pointer port)
    {
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, "SDM - SAMPLECORP");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 1);
    }

    /**
     * The banner image is optional, but the three-line feed that ends the job always runs.
     */
    private void PrintBanner(Pointer port)
    {
        if (this.printBanner) {
            Bitmap bitMap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
            P2ConnectUtils.PrintImage(port, bitMap);
        }

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
    }

    /**
     * Posts a long toast on the UI thread so it can be called from the printing thread.
     */
    private void ShowMessage(String message)
    {
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * Updates the message of the one shared dialog and shows it only if hidden, so repeated calls
     * during the loop reuse the same dialog.
     */
    private void ShowProgressDialog(String message)
    {
        _Activity.get().runOnUiThread(() -> {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        });
    }

    /**
     * Dismisses the dialog only if it is showing, so an extra call does nothing.
     */
    private void HideProgressDialog()
    {
        _Activity.get().runOnUiThread(() -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }
}
