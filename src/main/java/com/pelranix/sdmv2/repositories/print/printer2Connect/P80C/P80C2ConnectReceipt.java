/*
 * Prints a payment receipt for one receivable on a Bluetooth printer through the AutoReplyPrint
 * library, and runs as a Runnable. Settings read once in the constructor fix the number of copies,
 * the pause between them and which sections appear. run switches the adapter on, then prints each
 * copy. For each copy it opens a Bluetooth SPP port, checks the printer status and sends logo,
 * header, body, footer and banner in that order. It then waits for the printer's result and closes
 * the port. Progress and toasts are posted to the UI thread; the worker itself blocks on sleeps
 * and port timeouts of up to 10 s.
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect.P80C;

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

public class P80C2ConnectReceipt extends Repository implements Runnable {
    private final String TAG = "P80C2Connect";
    private final ReceivablesHeaderController receiptHeader;
    private final ArrayList<ReceivableDetailsController> receiptsDetails;
    /**
     * Paper width in characters: the company name is cut to it, the signature rule is drawn at it,
     * and the detail row columns (15+12+13+8) add up to it.
     */
    private final int ChartLength = 48;
    /**
     * Always at least 1, because the constructor replaces a zero or negative setting with 1.
     */
    private final int copies;
    /**
     * Pause in milliseconds after each copy, the last one included.
     */
    private final int interval;
    private final String bluetoothAddress;
    private final CustomProgressBarSpinner progressDialog;
    /**
     * True only when the setting asks to hide headers and the receipt belongs to a company other
     * than the device's own. It then also turns off logo, banner and footer branding.
     */
    private final boolean notPrintHeader;
    private final boolean printLogo;
    private final boolean printBanner;
    private final boolean showCustomerBalance;
    private final Runnable markAsPrinted;
    private final Runnable cancelPermission;

    public P80C2ConnectReceipt(
            ReceivablesHeaderController receipt,
            ArrayList<ReceivableDetailsController> receiptsDetails,
            Runnable markAsPrinted,
            Runnable cancelPermission) {
        this.receiptHeader = receipt;
        this.receiptsDetails = receiptsDetails;
        // A print_copies setting of 0 or -2 gives one copy; 3 gives three.
        this.copies = (_SettingController.getPrint_copies() > 0) ?
                _SettingController.getPrint_copies() : 1;
        // The company comparison ignores case. With the setting at 1, a receipt for the device's
        // own company still gets its full header.
        this.notPrintHeader = _SettingController.getNot_print_header_on_receipts() == 1 &&
                !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(receipt.getCompanyID());
        this.printLogo = !this.notPrintHeader;
        this.printBanner = !this.notPrintHeader;
        this.showCustomerBalance = _SettingController.getShow_customer_balance_in_print() == 1;
        this.markAsPrinted = markAsPrinted;
        this.cancelPermission = cancelPermission;
        // With the wait setting on, the delay is in seconds, so 5 gives 5000 ms; with it off, the
        // pause is a fixed 1000 ms.
        this.interval = (_SettingController.getWait_to_print_copy() == 1) ?
                1000 * _SettingController.getWaiting_time_to_print_copy() : 1000;
        // The stored address is upper-cased and trimmed before being passed to CP_Port_OpenBtSpp.
        bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();
        progressDialog = new CustomProgressBarSpinner(_Activity.get());
        // Not cancelable, so the operator cannot close the dialog while copies are still printing.
        progressDialog.setCancelable(false);
    }

    @Override
    public void run() {
        // Printing goes ahead whatever EnableBluetooth finds. It shows a message when the adapter
        // cannot be switched on, and returns silently when a permission is missing.
        EnableBluetooth();
        SetPrinter();
    }

    /**
     * Acts only when an adapter exists and is switched off. Missing BLUETOOTH or BLUETOOTH_ADMIN
     * permission skips the enable attempt without a message.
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
            if (!adapter.enable()) {
                ShowMessage("Error al habilitar el adaptador bluetooth");
            }
        }
    }

    /**
     * Prints copies one after another and keeps one result per copy, so list position i is copy
     * i+1. The two callbacks run only if at least one copy succeeded.
     */
    private void SetPrinter() {
        ShowProgressDialog("Iniciando");
        List<PrintResult> results = new ArrayList<>();
        boolean printed = false;
        for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++) {
            Log.i(TAG, "Imprimiendo copia " + (nTestIndex + 1));
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));
            PrintResult result = null;
            try {
                // Any Throwable from Print, including one raised by a section method after the
                // port was closed, leaves result null; CalculateResults then counts that copy as
                // an open failure.
                result = Print();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
            results.add(result);
            Log.i(TAG, "No." + (nTestIndex + 1) + " Impresión " + ((result != null && result.result_code == PrintResult.Result_OK) ? "exitosa" : "fallida"));
            ShowMessage("No." + (nTestIndex + 1) + " Impresión " + ((result != null && result.result_code == PrintResult.Result_OK) ? "exitosa" : "fallida"));
            if (result != null && result.result_code == PrintResult.Result_OK) {
                printed = true;
            }
            // The prompt and pause give the operator time to remove the paper before the next port
            // is opened.
            ShowProgressDialog("Retire la copia " + (nTestIndex + 1));
            if (interval > 0) {
                try {
                    Thread.sleep(interval);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        }
        // The dialog is hidden only after the last pause, so it stays visible for the whole run.
        HideProgressDialog();
        {
            ShowMessage("Fin de la impresión" + "\r\n" + CalculateResults(results));
        }
        // cancelPermission runs before markAsPrinted; either is skipped when null. If every copy
        // failed, neither runs.
        if (printed) {
            if (cancelPermission != null)
                cancelPermission.run();
            if (markAsPrinted != null)
                markAsPrinted.run();
        }
    }

    /**
     * Opens a new SPP connection for each copy. The caller compares the returned pointer against
     * Pointer.NULL and checks it with CP_Port_IsOpened before use.
     */
    private Pointer OpenPort() {
        Pointer pointer = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(this.bluetoothAddress, 0);
        if (pointer != Pointer.NULL) {
            Log.i(TAG, "Puerto de impresión abierto");
        } else {
            Log.i(TAG, "Error al abrir el puerto de impresión");
        }
        ShowMessage(pointer != Pointer.NULL ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión");
        return pointer;
    }

    /**
     * Builds the end-of-run summary. Example with three copies: OK with open_ms 200, then null,
     * then EndQueryFailed. That gives one approval, an average of 200 ms, "2, " under open
     * failures and "3," under after-print failures.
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
        // The guard avoids dividing by zero. The average uses integer division, so 150 ms and 251
        // ms average to 200 ms.
        if (test_ok_count > 0) {
            msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms").append("\r\n");
        }
        // All three failure lines are written whenever any copy failed, even those with empty
        // lists. An empty results list yields only the approval count of 0.
        if (test_ok_count < results.size()) {
            msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
        }
        return msg.toString();
    }

    /**
     * open_ms covers only the port-opening call, not the printing. The port is closed in finally
     * only if it opened, so an exception from a section still releases it before reaching
     * SetPrinter.
     */
    private PrintResult Print() {
        PrintResult result = new PrintResult();
        long beginTime = System.currentTimeMillis();
        Pointer pointer = OpenPort();
        long endTime = System.currentTimeMillis();
        result.open_ms = endTime - beginTime;
        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(pointer)) {
            try {
            // Waits up to 3000 ms for real-time status; a zero return marks the copy
            // BeginQueryFailed and nothing is sent.
            if (AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(pointer, 3000) != 0) {
                // The buffer is cleared before any section is sent, so each copy starts from an
                // empty printer buffer.
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(pointer);
                PrintLogo(pointer);
                PrintHeader(pointer);
                PrintBody(pointer);
                PrintFooter(pointer);
                PrintBanner(pointer);
                // Waits up to 10000 ms for the printer to report that the whole job finished; a
                // false return means EndQueryFailed even though the data was sent.
                if (AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(pointer, 10000)) {
                    result.result_code = PrintResult.Result_OK;
                } else {
                    result.result_code = PrintResult.Result_EndQueryFailed;
                }
            } else {
                result.result_code = PrintResult.Result_BeginQueryFailed;
            }
            } finally {
                AutoReplyPrint.INSTANCE.CP_Port_Close(pointer);
            }
        } else {
            result.result_code = PrintResult.Result_OpenFailed;
        }
        return result;
    }

    private void PrintLogo(Pointer pointer) {
        if (printLogo) {
            // The logo is fetched from the host on every copy, with no caching between copies.
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
            P2ConnectUtils.PrintImage(pointer, bitmap);
        }
    }

    private void PrintHeader(Pointer pointer) {
        // With the header suppressed, only the receipt title is printed: no company, date or
        // collector.
        if (notPrintHeader) {
            P2ConnectUtils.PrintTitle(pointer, "RECIBO DE INGRESO\r\n\n");
        } else {
            // Company and collector are read from local models by the receipt's company ID and
            // collector code.
            CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(receiptHeader.getCompanyID());
            CollectorsController collector = new CollectorsModel(_Activity.get()).getCollector(receiptHeader.getCollectorCode(), receiptHeader.getCompanyID());

            // Names over 48 characters keep their first 48, with no newline added. Shorter names
            // are trimmed and get a newline.
            String companyName = company.getCompanyName().length() > ChartLength
                    ? company.getCompanyName().substring(0, ChartLength) : company.getCompanyName().trim() + "\n";
            String rnc = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
            // This is the time of printing; the receipt's own date is printed separately in the
            // body.
            String date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
            String sellerName = "COBRADOR: " + collector.getCollectorCode() + " - " + collector.getCollectorName() + "\r\n";

            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
            // Bold is turned on for the company name only and reset right after.
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, companyName);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, company.getCompanyAddress() + "\r\n");
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, rnc);
            P2ConnectUtils.PrintNormalText(pointer, date);
            P2ConnectUtils.PrintTitle(pointer, "RECIBO DE INGRESO\r\n\n");
            P2ConnectUtils.PrintNormalText(pointer, sellerName);
            P2ConnectUtils.PrintHorizontalLine(pointer, 1);
        }
    }

    private void PrintBody(Pointer pointer) {
        String receiptNumber = "RECIBO #: " + receiptHeader.getReceiptIncomeCode() + "\r\n";
        String date = "FECHA: " + receiptHeader.getReceiptIncomeDate() + "\r\n";
        String customer = "CLIENTE: " + receiptHeader.getCustomerCode() + " - " + receiptHeader.getCustomerName() + "\r\n";
        String amount = "MONTO PAGO: RD$ " + ADGString.DecimalFormat(receiptHeader.getReceiptIncomeAmount()) + "\r\n";
        String detailsHeader = "FACTURA" + ADGString.space(13) + "BALANCE" + ADGString.space(9) + "PAGO" + ADGString.space(2) + "ESTADO\r\n";

        P2ConnectUtils.PrintNormalText(pointer, receiptNumber);
        P2ConnectUtils.PrintNormalText(pointer, date);
        P2ConnectUtils.PrintNormalText(pointer, customer);

        // The pending balance is queried from local invoice data at print time, so reprints can
        // show a different figure.
        if (showCustomerBalance) {
            String customerBalance = "BALANCE PENDIENTE: RD$ "
                    + ADGString.DecimalFormat(new ReceivableInvoicesModel(_Activity.get(), _DeviceSetting)
                    .getCustomerBalance(receiptHeader.getCustomerCode())) + "\r\n";

            P2ConnectUtils.PrintNormalText(pointer, customerBalance);
        }

        P2ConnectUtils.PrintNormalText(pointer, amount);
        P2ConnectUtils.PrintHorizontalLine(pointer, 1);
        P2ConnectUtils.PrintDetailsHeader(pointer, detailsHeader);
        P2ConnectUtils.PrintHorizontalLine(pointer, 1);

        // Each row is padded to fixed widths. The code is left-aligned in 15 columns; balance and
        // payment are right-aligned in 12 and 13; status in 8.
        for (ReceivableDetailsController detail : receiptsDetails) {
            // The status counts payment and discount together. Balance 1000, payment 600 and
            // discount 100 give 700 < 1000, so "ABONO". Payment 900 with discount 100 reaches
            // 1000, so "SALDO".
            double payment = detail.getPaymentAmount() + detail.getDiscountAmount();
            String invoiceStatus = payment < detail.getInvoiceBalance() ? "ABONO" : "SALDO";
            // A non-empty payment code is appended to the invoice code after a hyphen, and the
            // padding is based on the combined length.
            String invoiceCode = !ADGString.emptyOrNull(detail.getPaymentCode()) ?
                    detail.getInvoiceCode() + "-" + detail.getPaymentCode() : detail.getInvoiceCode();

            String invoiceDetails = invoiceCode + ADGString.space(15 - invoiceCode.trim().length());
            invoiceDetails += ADGString.space(12 - ADGString.DecimalFormat(detail.getInvoiceBalance()).trim().length()) + ADGString.DecimalFormat(detail.getInvoiceBalance());
            // The payment column shows the payment amount alone; the discount appears only in the
            // total below.
            invoiceDetails += ADGString.space(13 - ADGString.DecimalFormat(detail.getPaymentAmount()).trim().length()) + ADGString.DecimalFormat(detail.getPaymentAmount());
            invoiceDetails += ADGString.space(8 - invoiceStatus.length()) + invoiceStatus;

            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, invoiceDetails + "\r\n");
        }

        P2ConnectUtils.PrintHorizontalLine(pointer, 1);
        // Discount is always printed, even when zero; each payment method appears only when its
        // amount is above zero.
        P2ConnectUtils.PrintNormalText(pointer, "DESCUENTO: RD$ " + ADGString.DecimalFormat(receiptHeader.getDiscountAmount()) + "\r\n");
        if (receiptHeader.getCashAmount() > 0) {
            P2ConnectUtils.PrintNormalText(pointer, "EFECTIVO: RD$ " + ADGString.DecimalFormat(receiptHeader.getCashAmount()) + "\r\n");
        }
        if (receiptHeader.getCheckAmount() > 0) {
            P2ConnectUtils.PrintNormalText(pointer, "CHEQUE: RD$ " + ADGString.DecimalFormat(receiptHeader.getCheckAmount()) + "\r\n");
            P2ConnectUtils.PrintNormalText(pointer, "BANCO: " + receiptHeader.getBankCode() + " - " + receiptHeader.getBankName() + "\r\n");
            P2ConnectUtils.PrintNormalText(pointer, "CHEQUE No.: " + receiptHeader.getCheckNumber() + "\r\n");
            // The deposit date appears only when the check's flag equals 1.
            if (receiptHeader.getFuturisticCheck() == 1) {
                P2ConnectUtils.PrintNormalText(pointer, "FECHA DEPOSITO: " + receiptHeader.getFuturisticCheckDate() + "\r\n");
            }
        }
        if (receiptHeader.getTransferAmount() > 0) {
            P2ConnectUtils.PrintNormalText(pointer, "TRANSFERENCIA: RD$ " + ADGString.DecimalFormat(receiptHeader.getTransferAmount()) + "\r\n");
            P2ConnectUtils.PrintNormalText(pointer, "ORIGEN: " + receiptHeader.getTransferOrigin() + "\r\n");
            P2ConnectUtils.PrintNormalText(pointer, "CUENTA: " + receiptHeader.getTransferAccount() + "\r\n");
            P2ConnectUtils.PrintNormalText(pointer, "REFERENCIA: " + receiptHeader.getTransferReference() + "\r\n");
            P2ConnectUtils.PrintNormalText(pointer, "FECHA: " + receiptHeader.getTransferDate() + "\r\n");
        }
        P2ConnectUtils.PrintHorizontalLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 3);
    }

    private void PrintFooter(Pointer pointer) {
        // Alignment and text scale are reset here because the previous sections may have changed
        // them.
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);
        // The signature rule is 48 underscores, one full line of paper width.
        P2ConnectUtils.PrintChartLine(pointer, "_", ChartLength);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "Firma Cobrador\r\n\n");

        // The branding line follows the header flag, so receipts for other companies omit it.
        if (!notPrintHeader) {
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "SDM - EXAMPLESOFT");
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        }
    }

    private void PrintBanner(Pointer pointer) {
        if (printBanner) {
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
            P2ConnectUtils.PrintImage(pointer, bitmap);
        }

        // The final feed runs whether or not a banner was printed.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 3);
    }

    /**
     * Posts to the UI thread, so it can be called from the print worker; the toast text is
     * captured at call time.
     */
    private void ShowMessage(String message) {
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * Reuses one dialog: each call replaces the message and shows the dialog only if it is hidden.
     */
    private void ShowProgressDialog(String message) {
        _Activity.get().runOnUiThread(() -> {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing())
                progressDialog.show();
        });
    }

    /**
     * Dismisses only if showing, so calling it twice is harmless.
     */
    private void HideProgressDialog() {
        _Activity.get().runOnUiThread(() -> {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        });
    }
}
