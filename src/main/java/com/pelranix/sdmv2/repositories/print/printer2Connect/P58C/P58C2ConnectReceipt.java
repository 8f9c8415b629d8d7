/*
 * Prints a receivables payment receipt on a Bluetooth SPP printer through the AutoReplyPrint
 * library, using one port session per copy. run() first tries to switch the Bluetooth adapter on,
 * then SetPrinter loops over the configured copies and calls Print for each one. Print opens the
 * port, checks real-time status, writes logo, header, body, footer and banner in that order, waits
 * for the print result and closes the port. Each copy's PrintResult is summarized in a toast by
 * CalculateResults, and if at least one copy succeeded the cancelPermission and then markAsPrinted
 * callbacks run. Settings read once in the constructor fix copies, wait interval, header, logo and
 * banner visibility and balance display, and all UI feedback is posted through runOnUiThread so
 * run can execute on a worker thread.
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
import com.pelranix.sdmv2.controllers.CollectorsController;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.ReceivableDetailsController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.system.CollectorsModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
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

public class P58C2ConnectReceipt extends Repository implements Runnable {
    private final String TAG = "P58C2Connect";

    private final ReceivablesHeaderController receiptHeader;
    private final ArrayList<ReceivableDetailsController> receiptsDetails;

    private final String bluetoothAddress;
    private final int interval, copies;

    private final boolean notPrintHeader;
    private final boolean printLogo;
    private final boolean printBanner;
    private final boolean showCustomerBalance;

    private final Runnable markAsPrinted;
    private final Runnable cancelPermission;

    /**
     * Width of a printed line in characters: company names longer than this are cut to it, and the
     * footer's signature line is this many underscores.
     */
    private final int ChartLength = 32;

    private final CustomProgressBarSpinner progressDialog;

    public P58C2ConnectReceipt(
            ReceivablesHeaderController receipt,
            ArrayList<ReceivableDetailsController> receiptsDetails,
            Runnable markAsPrinted,
            Runnable cancelPermission
    ) {
        super();

        this.receiptHeader = receipt;
        this.receiptsDetails = receiptsDetails;

        // At least one copy is always printed: a setting of 0 or a negative value becomes 1.
        this.copies = _SettingController.getPrint_copies() > 0 ? _SettingController.getPrint_copies() : 1;
        // True only when the setting is 1 and the receipt's company differs, ignoring case, from
        // the device's company; it also turns off the logo, banner and footer brand line, and
        // reduces the header to the title.
        this.notPrintHeader = _SettingController.getNot_print_header_on_receipts() == 1 && !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(receipt.getCompanyID());
        this.printLogo = !this.notPrintHeader;
        this.printBanner = !this.notPrintHeader;
        this.showCustomerBalance = _SettingController.getShow_customer_balance_in_print() == 1;

        this.markAsPrinted = markAsPrinted;
        this.cancelPermission = cancelPermission;

        // Milliseconds to pause after each copy: with the wait setting at 1, a waiting time of 5
        // gives 5000; otherwise the pause is 1000. A waiting time of 0 gives 0, and SetPrinter
        // then skips the sleep.
        this.interval = _SettingController.getWait_to_print_copy() == 1 ? 1000 * _SettingController.getWaiting_time_to_print_copy() : 1000;
        // Normalized to upper case without surrounding blanks before it is handed to
        // CP_Port_OpenBtSpp on every copy.
        this.bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();

        // Built from the current activity, so one must be set before construction; it is not
        // cancelable, which keeps the user from dismissing it while copies print.
        this.progressDialog = new CustomProgressBarSpinner(_Activity.get());
        this.progressDialog.setCancelable(false);
    }

    @Override
    public void run() {
        // BluetoothAdapter.enable() returns before the adapter is actually on, and no wait
        // follows, so printing starts right after the request.
        EnableBluetooth();
        SetPrinter();
    }

    /**
     * Reports an adapter that cannot be switched on, and returns without a message if either
     * permission is missing; run() goes on to SetPrinter in every case.
     */
    private void EnableBluetooth() {
        BluetoothAdapter adapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
        if (adapter != null && !adapter.isEnabled()) {
            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if(!adapter.enable()){
                ShowMessage("Error al habilitar el adaptador bluetooth");
            }
        }
    }

    /**
     * Runs every copy even if earlier ones failed; a copy counts as printed only when Print
     * returns Result_OK.
     */
    private void SetPrinter() {
        ShowProgressDialog("Iniciando");

        List<PrintResult> results = new ArrayList<>();

        boolean printed = false;
        for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++) {
            Log.i(TAG, "Imprimiendo copia " + (nTestIndex + 1));
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));

            // A Throwable from Print leaves result null, and the null is still added so that list
            // positions keep matching copy numbers in CalculateResults.
            PrintResult result = null;
            try {
                result = Print();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            results.add(result);

            Log.i(TAG, "No." + (nTestIndex + 1) + " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));
            ShowMessage("No." + (nTestIndex + 1) + " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));
            // Becomes true if any single copy succeeds, which is enough for the callbacks below to
            // run.
            if (result != null && result.result_code == PrintResult.Result_OK) printed = true;

            ShowProgressDialog("Retire la copia " + (nTestIndex + 1));
            // The pause also follows the last copy, so the summary toast and callbacks come one
            // interval after the final print.
            if(interval > 0) {
                try {
                    Thread.sleep(interval);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        HideProgressDialog();

        ShowMessage("Fin de la impresión\r\n" + CalculateResults(results));

        // cancelPermission runs before markAsPrinted, and neither runs when every copy failed.
        if(printed) {
            if (this.cancelPermission != null) {
                this.cancelPermission.run();
            }

            if (this.markAsPrinted != null) {
                this.markAsPrinted.run();
            }
        }
    }

    /**
     * On failure the returned handle is Pointer.NULL; Print decides success with CP_Port_IsOpened
     * rather than by comparing the handle.
     */
    private Pointer OpenPort() {
        Pointer hPort = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);
        Log.i(TAG, hPort == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto");

        ShowMessage(hPort != Pointer.NULL ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión");

        return hPort;
    }

    /**
     * Builds the summary from 1-based copy numbers: for results OK, null, EndQueryFailed it
     * reports 1 approved, the OK copy's open time as the average, "2, " under open failures and
     * "3," under end query failures.
     */
    private String CalculateResults(List<PrintResult> results) {
        long test_ok_count = 0;
        long test_ok_open_ms = 0;
        StringBuilder open_failed_list = new StringBuilder();
        StringBuilder begin_query_failed_list = new StringBuilder();
        StringBuilder end_query_failed_list = new StringBuilder();

        for (int i = 0; i < results.size(); i++) {
            PrintResult result = results.get(i);
            // A null entry, from an exception in Print, is counted as an open failure.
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
                }
            } else {
                open_failed_list.append(i + 1).append(", ");
            }
        }

        StringBuilder msg = new StringBuilder();

        msg.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");
        // Guarding on the count avoids dividing by zero; the average is integer division, so 250
        // ms and 251 ms over two copies give 250.
        if (test_ok_count > 0) {
            msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms\r\n");
        }
        // Failure lists are shown only when some copy did not succeed, and all three lists appear
        // even if some are empty.
        if (test_ok_count < results.size()) {
            msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
        }

        return msg.toString();
    }

    /**
     * open_ms covers only OpenPort, including posting its toast. If any drawing step throws, the
     * finally block still closes the port and the exception reaches SetPrinter, which records a
     * null result.
     */
    private PrintResult Print() {
        PrintResult result = new PrintResult();

        long beginTime = System.currentTimeMillis();
        Pointer hPort = OpenPort();
        long endTime = System.currentTimeMillis();
        result.open_ms = endTime - beginTime;

        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(hPort)) {
            try {
            // A zero return is treated as BeginQueryFailed, and nothing is sent to the printer.
            int queryRet = AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(hPort, 3000);

            if (queryRet != 0) {
                // The buffer is cleared so leftover data from an earlier session is not printed
                // ahead of this receipt.
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(hPort);

                PrintLogo(hPort);
                PrintHeader(hPort);
                PrintBody(hPort);
                PrintFooter(hPort);
                PrintBanner(hPort);

                // A false result means the printer did not confirm the job in time and the copy is
                // recorded as EndQueryFailed, though its content was already sent.
                boolean bRet = AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(hPort, 10000);
                if (bRet) {
                    result.result_code = PrintResult.Result_OK;
                } else {
                    result.result_code = PrintResult.Result_EndQueryFailed;
                }
            } else {
                result.result_code = PrintResult.Result_BeginQueryFailed;
            }
            } finally {
            AutoReplyPrint.INSTANCE.CP_Port_Close(hPort);
            }
        } else {
            result.result_code = PrintResult.Result_OpenFailed;
        }

        return result;
    }

    private void PrintLogo(Pointer hPort) {
        if (this.printLogo) {
            // The logo is downloaded from the host again for every copy.
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
            P2ConnectUtils.PrintImage(hPort, bitmap);
        }
    }

    private void PrintHeader(Pointer hPort) {
        // With the header suppressed, only the receipt title is printed, with no company, date or
        // collector data.
        if (this.notPrintHeader) {
            String title = "RECIBO DE\nINGRESO\r\n\n";
            P2ConnectUtils.PrintTitle(hPort, title);
        } else {
            CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(receiptHeader.getCompanyID());
            CollectorsController collector = new CollectorsModel(_Activity.get()).getCollector(receiptHeader.getCollectorCode(), receiptHeader.getCompanyID());

            String companyName;
            // Names over 32 characters are cut to their first 32 with no newline added; shorter
            // names are trimmed and end with a newline.
            if(company.getCompanyName().length() > ChartLength){
                companyName = company.getCompanyName().substring(0, ChartLength);
            }else{
                companyName = company.getCompanyName().trim() + "\n";
            }

            String rnc = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
            // The header date is the time of printing, unlike the receipt date printed in the
            // body.
            String date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
            String title = "RECIBO DE\nINGRESO\r\n\n";
            String collectorName = "COBRADOR: " + collector.getCollectorCode() + " - " + collector.getCollectorName() + "\r\n";

            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPort, 1);
            // Bold is switched on only for the company name and turned off before the address.
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hPort, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, companyName);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hPort, 0);

            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, company.getCompanyAddress() + "\r\n");
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, rnc);

            P2ConnectUtils.PrintNormalText(hPort, date);
            P2ConnectUtils.PrintTitle(hPort, title);
            P2ConnectUtils.PrintNormalText(hPort, collectorName);
            P2ConnectUtils.PrintHorizontalLine(hPort, 1);
        }
    }

    private void PrintBody(Pointer hPort) {
        String receiptNumber = "RECIBO #: " + receiptHeader.getReceiptIncomeCode() + "\r\n";
        String date = "FECHA: " + receiptHeader.getReceiptIncomeDate() + "\r\n";
        String customer = "CLIENTE: " + receiptHeader.getCustomerCode() + " - " + receiptHeader.getCustomerName() + "\r\n";
        String amount = "MONTO PAGO: RD$ " + ADGString.DecimalFormat(receiptHeader.getReceiptIncomeAmount()) + "\r\n";
        // Column titles for the two-line detail rows printed in the loop below.
        String detailsHeader = "FACTURA" + ADGString.space(4) + "PAGO" + ADGString.space(10) + "BALANCE\r\n";

        P2ConnectUtils.PrintNormalText(hPort, receiptNumber);
        P2ConnectUtils.PrintNormalText(hPort, date);
        P2ConnectUtils.PrintNormalText(hPort, customer);

        if (showCustomerBalance) {
            String customerBalance = "BALANCE PENDIENTE: RD$ " + ADGString.DecimalFormat(new ReceivableInvoicesModel(_Activity.get(), _DeviceSetting).getCustomerBalance(receiptHeader.getCustomerCode())) + "\r\n";
            P2ConnectUtils.PrintNormalText(hPort, customerBalance);
        }

        P2ConnectUtils.PrintNormalText(hPort, amount);
        P2ConnectUtils.PrintHorizontalLine(hPort, 1);

        P2ConnectUtils.PrintDetailsHeader(hPort, detailsHeader);
        P2ConnectUtils.PrintHorizontalLine(hPort, 1);
        for (ReceivableDetailsController detail : receiptsDetails) {
            // The discount counts toward settling the invoice: a balance of 1000 with 900 paid and
            // 100 discount gives 1000 >= 1000, so SALDO; with no discount it would be ABONO.
            double payment = (detail.getPaymentAmount() + detail.getDiscountAmount());
            String invoiceStatus = payment >= detail.getInvoiceBalance() ? "SALDO" : "ABONO";
            // The payment code is appended after a dash only when present, so it takes part in the
            // padding of the next line.
            String invoiceCode = ADGString.emptyOrNull(detail.getPaymentCode()) ?
                    detail.getInvoiceCode() : detail.getInvoiceCode() + "-" + detail.getPaymentCode();
            // Invoice code padded to 16 columns, then the balance right-aligned in the next 16:
            // code "F001" gets 12 spaces, and an 8-character balance gets 8 spaces before it, 32
            // characters in all.
            String invoiceDetails = invoiceCode + ADGString.space(16 - invoiceCode.trim().length()) + ADGString.space(16 - ADGString.DecimalFormat(detail.getInvoiceBalance()).trim().length()) + ADGString.DecimalFormat(detail.getInvoiceBalance());
            P2ConnectUtils.PrintNormalText(hPort, invoiceDetails + "\r\n");

            // The second row indents the payment by 11 columns, pads it to 16 and ends with the
            // SALDO or ABONO status.
            String invoiceDetails1 = ADGString.space(11) + ADGString.DecimalFormat(detail.getPaymentAmount()) + ADGString.space(16 - ADGString.DecimalFormat(detail.getPaymentAmount()).trim().length()) + invoiceStatus;
            P2ConnectUtils.PrintNormalText(hPort, invoiceDetails1 + "\r\n");
        }
        P2ConnectUtils.PrintHorizontalLine(hPort, 1);

        P2ConnectUtils.PrintNormalText(hPort, "DESCUENTO: RD$ " + ADGString.DecimalFormat(receiptHeader.getDiscountAmount()) + "\r\n");

        // Each payment method is printed only when its amount is positive, so a receipt paid in
        // cash alone shows only the EFECTIVO line.
        if (receiptHeader.getCashAmount() > 0) {
            P2ConnectUtils.PrintNormalText(hPort, "EFECTIVO: RD$ " + ADGString.DecimalFormat(receiptHeader.getCashAmount()) + "\r\n");
        }

        if (receiptHeader.getCheckAmount() > 0) {
            P2ConnectUtils.PrintNormalText(hPort, "CHEQUE: RD$ " + ADGString.DecimalFormat(receiptHeader.getCheckAmount()) + "\r\n");
            P2ConnectUtils.PrintNormalText(hPort, "BANCO: " + receiptHeader.getBankCode() + " - " + receiptHeader.getBankName() + "\r\n");
            P2ConnectUtils.PrintNormalText(hPort, "CHEQUE No.: " + receiptHeader.getCheckNumber() + "\r\n");

            // The deposit date is added only for checks flagged with 1.
            if (receiptHeader.getFuturisticCheck() == 1) {
                P2ConnectUtils.PrintNormalText(hPort, "FECHA DEPOSITO: " + receiptHeader.getFuturisticCheckDate() + "\r\n");
            }
        }

        if (receiptHeader.getTransferAmount() > 0) {
            P2ConnectUtils.PrintNormalText(hPort, "TRANSFERENCIA: RD$ " + ADGString.DecimalFormat(receiptHeader.getTransferAmount()) + "\r\n");
            P2ConnectUtils.PrintNormalText(hPort, "ORIGEN: " + receiptHeader.getTransferOrigin() + "\r\n");
            P2ConnectUtils.PrintNormalText(hPort, "CUENTA: " + receiptHeader.getTransferAccount() + "\r\n");
            P2ConnectUtils.PrintNormalText(hPort, "REFERENCIA: " + receiptHeader.getTransferReference() + "\r\n");
            P2ConnectUtils.PrintNormalText(hPort, "FECHA: " + receiptHeader.getTransferDate() + "\r\n");
        }

        P2ConnectUtils.PrintHorizontalLine(hPort, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hPort, 3);
    }

    private void PrintFooter(Pointer hPort) {
        // Alignment and scale are reset here because the body's helpers may have left other
        // settings in place.
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPort, 0); // 0- left
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hPort, 0, 0);

        P2ConnectUtils.PrintChartLine(hPort, "_", ChartLength);

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPort, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, "Firma Cobrador" + "\r\n\n");

        // The brand line follows the same rule as the logo and banner: it is printed only when the
        // header is.
        if (!this.notPrintHeader) {
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hPort, 0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPort, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, "SDM - ACME SOFTWARE");
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hPort, 1);
        }
    }

    private void PrintBanner(Pointer hPort) {
        if (this.printBanner) {
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
            P2ConnectUtils.PrintImage(hPort, bitmap);
        }

        // The three-line feed runs whether or not the banner printed, so the last text clears the
        // print head.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hPort, 3);
    }

    /**
     * Toasts are posted to the UI thread because the methods that call this run on the thread
     * executing run().
     */
    private void ShowMessage(String message) {
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * One dialog is reused: later calls only replace its message, and show() is called only when
     * it is hidden.
     */
    private void ShowProgressDialog(String message){
        _Activity.get().runOnUiThread(() -> {
            progressDialog.setMessage(message);
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
        });
    }

    /**
     * Dismisses only if showing, so an extra call does nothing.
     */
    private void HideProgressDialog(){
        _Activity.get().runOnUiThread(() -> {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        });
    }
}
