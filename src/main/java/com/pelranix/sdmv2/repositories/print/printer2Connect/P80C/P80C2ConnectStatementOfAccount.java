/*
 * Prints a customer's statement of account on a Bluetooth receipt printer through the
 * AutoReplyPrint library, once for each configured copy. run() first tries to switch on the
 * Bluetooth adapter, then SetPrinter loops over the copies. Each Print call opens an SPP port to
 * the user's Bluetooth address, checks the printer status, and sends the logo, header, invoice
 * body, footer and banner in that order. It then waits for the print result and closes the port.
 * Settings read in the constructor stay fixed for the whole job, and progress and results reach
 * the screen through a spinner dialog and toasts posted to the UI thread.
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
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.controllers.SellersController;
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
 * run() blocks in Thread.sleep and in port calls and posts all UI work with runOnUiThread, so
 * running it on the UI thread would freeze the screen for the whole job.
 */
public class P80C2ConnectStatementOfAccount extends Repository implements Runnable {

    private final String TAG = "P80C2Connect";
    /**
     * Character width used both to cut a long company name and as the length of the signature
     * underline.
     */
    private final int ChartLength = 48;
    private final ArrayList<ReceivableInvoicesController> invoices;
    private final CustomersController customer;
    private final int copies;
    /**
     * Also drives printLogo and printBanner, switches the header to the title alone and drops the
     * brand line in the footer.
     */
    private final boolean notPrintHeader;
    private final boolean printLogo;
    private final boolean printBanner;
    private final int interval;
    private final String bluetoothAddress;
    private final CustomProgressBarSpinner progressDialog;

    public P80C2ConnectStatementOfAccount(ArrayList<ReceivableInvoicesController> invoices, CustomersController customer) {
        this.invoices = invoices;
        this.customer = customer;
        // A zero or negative copies setting falls back to a single copy.
        copies = _SettingController.getPrint_copies() > 0 ? _SettingController.getPrint_copies() : 1;
        // Headers are suppressed only when the setting is 1 and the device's company code differs,
        // ignoring case, from the Cxc company code; a matching code always prints the full header.
        notPrintHeader = _SettingController.getNot_print_header_on_receipts() == 1 && !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(_DeviceSetting.getDeviceSettingCompanyCxc());
        printLogo = !notPrintHeader;
        printBanner = !notPrintHeader;
        // With the wait setting at 1 the waiting time is taken as seconds, so 5 gives 5000 ms;
        // otherwise the pause is 1000 ms. A waiting time of 0 makes the pause 0, and the sleep in
        // SetPrinter is then skipped.
        interval = _SettingController.getWait_to_print_copy() == 1 ? (1000 * _SettingController.getWaiting_time_to_print_copy()) : 1000;
        // Upper-cased and trimmed once here, because this exact string is what CP_Port_OpenBtSpp
        // receives for every copy.
        bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();
        progressDialog = new CustomProgressBarSpinner(_Activity.get());
        // One dialog is reused across all copies, and it cannot be cancelled, so the user cannot
        // dismiss it mid-job.
        progressDialog.setCancelable(false);
    }

    @Override
    public void run() {
        // SetPrinter runs even if the adapter could not be enabled; the failure then shows up as a
        // port that will not open.
        EnableBluetooth();
        SetPrinter();
    }

    private void EnableBluetooth() {
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                // A missing permission returns quietly, leaving the adapter off with no message to
                // the user.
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

    private void SetPrinter() {
        ShowProgressDialog("Iniciando");
        final List<PrintResult> results = new ArrayList<>();

        // Each copy opens and closes its own port, so one failed copy does not stop the later
        // ones.
        for (int i = 0; i < copies; i += 1) {
            Log.i(TAG, "Imprimiendo copia " + (i + 1));
            ShowProgressDialog("Imprimiendo copia " + (i + 1));

            PrintResult result = null;
            // Catching Throwable keeps the loop going; a thrown copy leaves result null, which
            // CalculateResults counts as an open failure.
            try {
                result = Print();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            results.add(result);
            Log.i(TAG, "No." + (i + 1) + " Impresión " + ((result != null && result.result_code == PrintResult.Result_OK) ? "exitosa" : "fallida"));
            ShowMessage("No." + (i + 1) + " Impresión " + ((result != null && result.result_code == PrintResult.Result_OK) ? "exitosa" : "fallida"));
            ShowProgressDialog("Retire la copia " + (i + 1));

            // The pause also follows the last copy, so the final summary appears one interval
            // after printing ends.
            if (interval > 0) {
                try {
                    Thread.sleep(interval);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        HideProgressDialog();
        ShowMessage("Fin de la impresión" + "\r\n" + CalculateResults(results));
    }

    private Pointer OpenPort() {
        // Failure is detected by comparing the returned handle with Pointer.NULL.
        Pointer handle = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);
        Log.i(TAG, handle == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto");
        ShowMessage(handle != Pointer.NULL ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión");
        return handle;
    }

    /**
     * Turns the per-copy results into a summary. For example, with OK (200 ms), null and OK (400
     * ms), it reports 2 approved, an average open time of 300 ms by integer division, and "2, " in
     * the open-failure list.
     */
    private String CalculateResults(List<PrintResult> results) {
        long test_ok_count = 0;
        long test_ok_open_ms = 0;
        StringBuilder open_failed_list = new StringBuilder();
        StringBuilder begin_query_failed_list = new StringBuilder();
        StringBuilder end_query_failed_list = new StringBuilder();

        for (int i = 0; i < results.size(); i += 1) {
            PrintResult result = results.get(i);
            if (result == null) {
                open_failed_list.append((i + 1)).append(", ");
            } else {
                switch (result.result_code) {
                    case PrintResult.Result_OK: {
                        ++test_ok_count;
                        test_ok_open_ms += result.open_ms;
                        break;
                    }
                    case PrintResult.Result_EndQueryFailed: {
                        end_query_failed_list.append((i + 1)).append(",");
                        break;
                    }
                    case PrintResult.Result_BeginQueryFailed: {
                        begin_query_failed_list.append((i + 1)).append(",");
                        break;
                    }
                    case PrintResult.Result_OpenFailed: {
                        open_failed_list.append((i + 1)).append(", ");
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        StringBuilder msg = new StringBuilder();
        msg.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");

        if (test_ok_count > 0) {
            msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms\r\n");
        }

        // The three failure lines are added together whenever any copy was not OK, even when some
        // of the lists are empty.
        if (test_ok_count < results.size()) {
            msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
        }
        return msg.toString();
    }

    private PrintResult Print() {
        PrintResult result = new PrintResult();
        // Only port opening is timed; printing time is not part of open_ms.
        long begin_time = System.currentTimeMillis();
        Pointer handle = OpenPort();
        long end_time = System.currentTimeMillis();
        result.open_ms = end_time - begin_time;
        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(handle)) {
            try {
            // A status query with a 3000 ms timeout must return nonzero before anything is sent;
            // zero records BeginQueryFailed, and no content is printed.
            if (AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(handle, 3000) != 0) {
                // The printer buffer is cleared before the new content is sent.
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(handle);
                //Imprime el logo si está habilitado
                PrintLogo(handle);
                //Imprime el encabezado
                PrintHeader(handle);
                //Imprime los detalles del cuerpo de la facturación
                PrintBody(handle);
                //Imprime el footer de la facturación
                PrintFooter(handle);
                //Imprime el banner si está habilitado
                PrintBanner(handle);
                // Waits up to 10000 ms for the printer to confirm the job.
                if (AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(handle, 10000)) {
                    result.result_code = PrintResult.Result_OK;
                } else {
                    result.result_code = PrintResult.Result_EndQueryFailed;
                }
            } else {
                result.result_code = PrintResult.Result_BeginQueryFailed;
            }
            } finally {
                AutoReplyPrint.INSTANCE.CP_Port_Close(handle);
            }
        } else {
            result.result_code = PrintResult.Result_OpenFailed;
        }
        return result;
    }

    private void PrintLogo(Pointer handle){
        if (printLogo) {
            // The logo is downloaded from the host again for every copy.
            Bitmap bmp = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
            P2ConnectUtils.PrintImage(handle, bmp);
        }
    }

    private void PrintHeader(Pointer handle){
        // When headers are suppressed, only the document title is printed.
        if (notPrintHeader) {
            P2ConnectUtils.PrintTitle(handle, "ESTADO DE CUENTA\r\n\n");
        } else {
            CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
            SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(_DeviceSetting.getDeviceSettingSellerCode());

            // A name longer than 48 characters is cut to its first 48 and gets no newline; a
            // shorter one is trimmed and ends with "\n".
            String nmCompany = company.getCompanyName().length() > ChartLength ? company.getCompanyName().substring(0, ChartLength) : company.getCompanyName().trim() + "\n";
            String rnc = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
            String date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
            String nmSeller = "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";

            // The company name is printed centred and in bold, and bold is turned off again before
            // the address.
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, nmCompany);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, company.getCompanyAddress() + "\r\n");
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, rnc);
            P2ConnectUtils.PrintNormalText(handle, date);
            P2ConnectUtils.PrintTitle(handle, "ESTADO DE CUENTA\r\n\n");
            P2ConnectUtils.PrintNormalText(handle, nmSeller);
        }
    }

    private void PrintBody(Pointer handle){
        String nmCustomer = "CLIENTE: " + customer.getCustomerCode() + " - " + customer.getCustomerName() + "\r\n";
        // Column captions spaced to sit above the invoice, date and balance columns built in the
        // loop below.
        String detailsHeader = "FACTURA" + ADGString.space(14) + "FECHA" + ADGString.space(15) + "BALANCE\r\n";

        P2ConnectUtils.PrintNormalText(handle, nmCustomer);
        P2ConnectUtils.PrintHorizontalLine(handle, 1);
        P2ConnectUtils.PrintDetailsHeader(handle, detailsHeader);
        P2ConnectUtils.PrintHorizontalLine(handle, 1);

        double sumTotal = 0.00;

        for (ReceivableInvoicesController balance : invoices) {
            sumTotal += balance.getInvoiceBalance();
            // When a payment code is present it is appended, so F100 with payment P7 prints as
            // F100-P7.
            String invoiceCode = balance.getPaymentCode() != null && !balance.getPaymentCode().isEmpty() ? balance.getInvoiceCode() + "-" + balance.getPaymentCode() : balance.getInvoiceCode();
            String balanceAmount = ADGString.DecimalFormat(balance.getInvoiceBalance());
            // Pads the invoice code to 16 columns and right-aligns the balance in 16 columns. A
            // 4-character code gets 12 spaces, and an 8-character amount gets 8 leading spaces.
            String receivableInvoicesDetails = invoiceCode + ADGString.space(16 - invoiceCode.length()) + ADGString.space(3) + balance.getInvoiceDate() + ADGString.space(3) + ADGString.space(16 - balanceAmount.length()) + balanceAmount + "\r\n";
            P2ConnectUtils.PrintNormalText(handle, receivableInvoicesDetails);
        }

        // Counts every invoice passed in, whatever its balance.
        String invoicesAmount = "FACTURAS: " + invoices.size() + "\r\n";
        String totalAmountFormat = "TOTAL: " + "RD$" + ADGString.DecimalFormat(sumTotal) + "\r\n";

        P2ConnectUtils.PrintHorizontalLine(handle, 1);
        P2ConnectUtils.PrintNormalText(handle, invoicesAmount);
        P2ConnectUtils.PrintNormalText(handle, totalAmountFormat);
        P2ConnectUtils.PrintHorizontalLine(handle, 1);

        // Feeds three blank lines to leave room above the signature line.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 3);
    }

    private void PrintFooter(Pointer handle){
        // Resets to left alignment and normal text scale so the underline spans the full width,
        // then centres the caption.
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        P2ConnectUtils.PrintChartLine(handle, "_", ChartLength);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Firma Vendedor\r\n\n");
        // The brand line appears only when the full header was printed.
        if (!notPrintHeader) {
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "SDM - ACMESOFT");
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        }
    }

    private void PrintBanner(Pointer handle){
        if (printBanner) {
            Bitmap bmp = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
            P2ConnectUtils.PrintImage(handle, bmp);
        }
        // The feed runs even when no banner is printed, so the paper always advances after the
        // job.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 3);
    }

    private void ShowMessage(final String message) {
        // Posted to the UI thread because this runs on the printing thread.
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    private void ShowProgressDialog(final String message) {
        _Activity.get().runOnUiThread(() -> {
            progressDialog.setMessage(message);
            // Showing only when hidden lets repeated calls just update the message on the single
            // dialog.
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
