/*
 * Prints a receipt reconciliation slip for a date range on a Bluetooth printer through the
 * AutoReplyPrint library, and reports how each attempt went. run() first tries to switch on the
 * Bluetooth adapter, then SetPrinter repeats Print once per copy. Each Print opens an SPP port to
 * the user's printer address and checks the printer's real-time status. It then sends the logo,
 * header, body, footer and banner in that order, asks for the print result and closes the port.
 * The per-copy PrintResult objects are summed up by CalculateResults into a final toast, and every
 * dialog or toast update is posted to the UI thread through the shared activity.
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

public class P58C2ConnectCashBoxReceipts extends Repository implements Runnable {

    private final String TAG = "P58C2Connect";

    /*Parámetros de impresión*/
    private final String bluetoothAddress;
    /**
     * Both dates go into the SQL filter in PrintBody as quoted text compared with SQLite date(),
     * which yields yyyy-MM-dd, so they must use that same format to compare correctly.
     */
    private final String fromDate;
    private final String toDate;
    private final int copies;
    /**
     * Pause after every copy, the last one included, while the dialog tells the user to remove the
     * printed copy.
     */
    private final int interval;
    private final boolean printLogo;
    private final boolean printBanner;
    private final int ChartLength = 32;

    /**
     * One dialog reused across all copies; it is made non-cancelable in the constructor so it
     * stays up until HideProgressDialog runs.
     */
    private final CustomProgressBarSpinner progressDialog;

    /**
     * Print settings are fixed here: one copy, logo and banner on, and a one-second pause. The
     * dialog is bound to the activity current at construction time.
     */
    public P58C2ConnectCashBoxReceipts(String fromDate, String toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.copies = 1; /* Number of times to print. */
        this.printLogo = true; /* Print logo. */
        this.printBanner = true; /* Print banner. */
        this.interval = 1000; /* The interval (in milliseconds) between 2 prints. */
        this.bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();
        progressDialog = new CustomProgressBarSpinner(_Activity.get());
        progressDialog.setCancelable(false);
    }

    @Override
    public void run() {
        // The adapter is switched on before any port is opened; BluetoothAdapter.enable() only
        // starts turning the radio on, so the first open may still find it off.
        EnableBluetooth();
        SetPrinter();
    }

    /**
     * Returns without a message when BLUETOOTH or BLUETOOTH_ADMIN is not granted. It reports an
     * error only when the adapter cannot be switched on.
     */
    private void EnableBluetooth() {
        // A null adapter means the device has no Bluetooth, and the method then does nothing.
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                if (!bluetoothAdapter.enable()) {
                    ShowMessage("Error al habilitar el adaptador bluetooth");
                }
            }
        }
    }

    /**
     * Runs on the calling thread and blocks it for the whole job, including the Thread.sleep
     * pauses; UI changes go through the posting helpers.
     */
    private void SetPrinter() {
        ShowProgressDialog("Iniciando");
        List<PrintResult> results = new ArrayList<PrintResult>();
        for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++) {
            Log.i(TAG, "Imprimiendo copia " + (nTestIndex + 1));
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));
            PrintResult result = null;
            // Throwable is caught so that a failure inside one copy, including a native or JNA
            // error, records a null result and the loop moves on to the next copy.
            try {
                result = Print();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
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
        ShowMessage("Fin de la impresión" + "\r\n" + CalculateResults(results));
    }

    /**
     * CP_Port_OpenBtSpp returns Pointer.NULL when the port cannot be opened; Print relies on
     * CP_Port_IsOpened to decide what to do next.
     */
    private Pointer OpenPort() {
        Pointer port_instance = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);
        Log.i(TAG, port_instance == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto");
        ShowMessage(port_instance != Pointer.NULL ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión");
        return port_instance;
    }

    /**
     * Counts successes, averages their port-open time and lists failed copy numbers by cause, with
     * copies numbered from 1. Example: results [OK with 200 ms, null, OK with 400 ms] give
     * "Impresión aprobada: 2", an average of 300 ms, and "2, " in the open-failure list. The
     * average uses integer division, so 200 and 401 ms give 300.
     */
    private String CalculateResults(List<PrintResult> results) {
        long test_ok_count = 0;
        long test_ok_open_ms = 0;
        StringBuilder open_failed_list = new StringBuilder();
        StringBuilder begin_query_failed_list = new StringBuilder();
        StringBuilder end_query_failed_list = new StringBuilder();

        for (int i = 0; i < results.size(); i++) {
            PrintResult result = results.get(i);
            if (result != null) {
                switch (result.result_code) {
                    case PrintResult.Result_OK: { /* Pos_QueryPrintResult return OK. */
                        test_ok_count++;
                        test_ok_open_ms += result.open_ms;
                    }
                    break;
                    case PrintResult.Result_OpenFailed: { /* Port_OpenBtSpp failed. */
                        open_failed_list.append(i + 1).append(", ");
                    }
                    break;
                    case PrintResult.Result_BeginQueryFailed: { /* Pos_QueryRTStatus failed in begin. */
                        begin_query_failed_list.append(i + 1).append(",");
                    }
                    break;
                    case PrintResult.Result_EndQueryFailed: { /* Pos_QueryPrintResult failed in end. */
                        end_query_failed_list.append(i + 1).append(",");
                    }
                    break;
                }
            } else {
                // A null entry means Print threw, and it is listed with the port-open failures.
                open_failed_list.append(i + 1).append(", ");
            }
        }

        StringBuilder msg = new StringBuilder();
        msg.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");
        if (test_ok_count > 0) {
            msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms").append("\r\n");
        }
        // All three failure lines appear whenever at least one copy did not succeed, even when
        // some of their lists are empty.
        if (test_ok_count < results.size()) {
            msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
        }
        return msg.toString();
    }

    /**
     * open_ms measures only the time OpenPort takes, and ShowMessage inside it just posts a toast.
     */
    private PrintResult Print() {
        PrintResult result = new PrintResult();

        long begin_time_ms = System.currentTimeMillis();
        Pointer port_instance = OpenPort();
        long end_time_ms = System.currentTimeMillis();

        result.open_ms = end_time_ms - begin_time_ms;

        // Three outcomes: port not opened (OpenFailed), no status reply within 3000 ms
        // (BeginQueryFailed), or no confirmed result within 10000 ms after sending
        // (EndQueryFailed).
        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(port_instance)) {
            try {
            if (AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(port_instance, 3000/*QUERY_TIMEOUT_MS*/) != 0) {
                // The printer buffer is cleared before the slip's sections are sent.
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(port_instance);

                PrintLogo(port_instance);
                PrintHeader(port_instance);
                PrintBody(port_instance);
                PrintFooter(port_instance);
                PrintBanner(port_instance);

                if (AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(port_instance, 10000/*PRINT_RESULT_TIMEOUT_MS*/)) {
                    result.result_code = PrintResult.Result_OK;
                } else {
                    result.result_code = PrintResult.Result_EndQueryFailed;
                }
            } else {
                result.result_code = PrintResult.Result_BeginQueryFailed;
            }
            } finally {
                AutoReplyPrint.INSTANCE.CP_Port_Close(port_instance);
            }
        } else {
            result.result_code = PrintResult.Result_OpenFailed;
        }

        return result;
    }

    /**
     * The logo is downloaded again from the host for every copy.
     */
    private void PrintLogo(Pointer port_instance) {
        if (printLogo) {
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
            P2ConnectUtils.PrintImage(port_instance, bitmap);
        }
    }

    /**
     * Company and seller are looked up by the codes in the device settings each time the header
     * prints.
     */
    private void PrintHeader(Pointer port_instance) {
        CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
        SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(_DeviceSetting.getDeviceSettingSellerCode());

        // Names longer than 32 characters are cut to 32 with no line break added; shorter names
        // are trimmed and end with "\n".
        String company_name = company.getCompanyName().length() > 32 ? company.getCompanyName().substring(0, 32) : company.getCompanyName().trim() + "\n";
        String company_rnc = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
        String date_now = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
        String sellerNameText = "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port_instance, 1);
        // Bold is switched on only for the company name and switched off right after it.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port_instance, 1);

        /*Imprimir el nombre de la empresa*/
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port_instance, company_name);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port_instance, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port_instance, company.getCompanyAddress() + "\r\n");

        /*Imprimir el RNC de la empresa*/
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port_instance, company_rnc);

        /*Imprimir la fecha y la hora*/
        P2ConnectUtils.PrintNormalText(port_instance, date_now);

        /*Imprimir el título del cuadre*/
        P2ConnectUtils.PrintTitle(port_instance, "CUADRE RECIBOS\r\n\n");

        /*Imprimir la información del vendedor*/
        P2ConnectUtils.PrintNormalText(port_instance, sellerNameText);

        // The range lines are printed only when both dates are set.
        if (fromDate != null && toDate != null) {
            P2ConnectUtils.PrintNormalText(port_instance, "Desde: " + this.fromDate + "\r\n");
            P2ConnectUtils.PrintNormalText(port_instance, "Hasta: " + this.toDate + "\r\n");
        }
    }

    private void PrintBody(Pointer port_instance) {
        final ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);
        // The filter is appended to the model's query and keeps receipts whose income date falls
        // inside the range, with both ends included.
        String whereArgs = " AND date(ri.receipt_income_date) >= '" + fromDate + "' AND date(ri.receipt_income_date) <= '" + toDate + "'";
        ArrayList<ReceivablesHeaderController> receipts = receivablesHeaderModel.getAll(whereArgs, true, false);

        P2ConnectUtils.PrintHorizontalLine(port_instance, 1);
        // 7 + 20 + 5 characters, so the column titles span 32 columns.
        P2ConnectUtils.PrintDetailsHeader(port_instance, "CLIENTE" + ADGString.space(20) + "MONTO\r\n");
        P2ConnectUtils.PrintHorizontalLine(port_instance, 1);

        double totalAmount = 0;
        double cashAmount = 0;
        double chequeAmount = 0;
        double futuristic = 0;

        for (final ReceivablesHeaderController receipt : receipts) {
            totalAmount += receipt.getReceiptIncomeAmount();
            cashAmount += receipt.getCashAmount();

            // Check amounts are split by the futuristic flag. Example: a receipt of 1000 with 600
            // cash and a 400 check whose flag is 1 adds 1000 to the total, 600 to cash and 400 to
            // futuristic, and nothing to cheque.
            if (receipt.getFuturisticCheck() == 0) {
                chequeAmount += receipt.getCheckAmount();
            } else {
                futuristic += receipt.getCheckAmount();
            }

            String receipt_number = "No." + receipt.getReceiptIncomeCode();
            String receipt_amount = ADGString.DecimalFormat(receipt.getReceiptIncomeAmount());

            // The receipt number is padded to 10 columns, then 12 spaces and the first 10
            // characters of the date, giving 32. Example: "No.15" gets 5 padding spaces.
            P2ConnectUtils.PrintNormalText(port_instance, receipt_number +
                    ADGString.space(10 - receipt_number.length()) +
                    ADGString.space(12) +
                    receipt.getReceiptIncomeDate().substring(0, 10) +
                    "\r\n");

            // The customer code is padded to 6 columns and the amount is right-aligned in the
            // remaining 26. Example: an 8-character amount follows 18 spaces.
            P2ConnectUtils.PrintNormalText(port_instance, receipt.getCustomerCode() + ADGString.space(6 - receipt.getCustomerCode().length()) + ADGString.space(26 - receipt_amount.length()) + receipt_amount + "\r\n\n");
        }

        P2ConnectUtils.PrintHorizontalLine(port_instance, 1);

        /*IMPRIMIENDO TOTALES DEL CUADRE*/
        P2ConnectUtils.PrintNormalText(port_instance, "RECIBOS: " + receipts.size() + "\r\n");
        P2ConnectUtils.PrintNormalText(port_instance, "EFECTIVO: " + ADGString.DecimalFormat(cashAmount) + "\r\n");
        P2ConnectUtils.PrintNormalText(port_instance, "CHEQUE: " + ADGString.DecimalFormat(chequeAmount) + "\r\n");
        P2ConnectUtils.PrintNormalText(port_instance, "FUTURISTA: " + ADGString.DecimalFormat(futuristic) + "\r\n");
        P2ConnectUtils.PrintNormalText(port_instance, "TOTAL: RD$ " + ADGString.DecimalFormat(totalAmount) + "\r\n\n");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port_instance, 3);
    }

    /**
     * The footer text is centered and followed by one line feed.
     */
    private void PrintFooter(Pointer port_instance) {
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port_instance, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port_instance, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port_instance, "APP - EXAMPLE SYSTEMS");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port_instance, 1);
    }

    private void PrintBanner(Pointer port_instance) {
        if (printBanner) {
            Bitmap banner = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
            P2ConnectUtils.PrintImage(port_instance, banner);
        }
        // The feed runs whether or not the banner is printed, so every slip ends with three blank
        // lines.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port_instance, 3);
    }

    /**
     * Toasts are posted to the UI thread so they can be raised from the thread that runs this
     * Runnable.
     */
    private void ShowMessage(String message) {
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * The message is updated each time, but show() is called only when the dialog is hidden, so
     * repeated calls reuse the one dialog.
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
     * Dismisses only a dialog that is showing, so calling it when the dialog is already hidden
     * does nothing.
     */
    private void HideProgressDialog() {
        _Activity.get().runOnUiThread(() -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }
}
