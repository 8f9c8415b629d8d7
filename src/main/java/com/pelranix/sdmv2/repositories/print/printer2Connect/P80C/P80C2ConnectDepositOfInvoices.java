/*
 * Prints one or more copies of a deposit-of-invoices receipt to a Bluetooth printer through the
 * AutoReplyPrint library, posting all toasts and progress updates to the UI thread with
 * runOnUiThread. run first tries to switch the Bluetooth adapter on, then SetPrinter loops once
 * per copy. For each copy, Print opens the SPP port, checks printer status, clears the buffer,
 * sends logo, header, body, footer and banner in that order, waits for the print result and closes
 * the port. Per-copy results are summarized by CalculateResults, and if at least one copy
 * succeeded the cancelPermission and then markAsPrinted callbacks run.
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
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P2ConnectUtils;
import com.pelranix.sdmv2.repositories.print.printer2Connect.PrintResult;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoices;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesItem;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.image.ImageUtil;
import com.caysn.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.List;

public class P80C2ConnectDepositOfInvoices extends Repository implements Runnable {
    private final String TAG = "P80C2Connect";
    /**
     * Line width in characters, used to truncate the company name, lay out the invoice columns and
     * draw the signature line.
     */
    private final int ChartLength = 48;

    private final String bluetoothAddress;

    private final DepositOfInvoices depositOfInvoices;
    private final CustomersController customer;

    private final int copies;
    private final boolean printLogo;
    private final boolean printBanner;
    private final int interval;
    private final Runnable markAsPrinted;
    private final Runnable cancelPermission;

    private final CustomProgressBarSpinner progressDialog;

    public P80C2ConnectDepositOfInvoices(DepositOfInvoices depositOfInvoices, CustomersController customer,
                                         Runnable markAsPrinted, Runnable cancelPermission) {
        this.depositOfInvoices = depositOfInvoices;
        this.customer = customer;
        // Guarantees at least one copy: a setting of 0 or a negative value becomes 1.
        this.copies = _SettingController.getPrint_copies() > 0 ? _SettingController.getPrint_copies() : 1;
        this.printLogo = true;
        this.printBanner = true;
        this.markAsPrinted = markAsPrinted;
        this.cancelPermission = cancelPermission;
        // Pause between copies in milliseconds: with the wait flag set to 1 and a waiting time of
        // 5, this gives 5000. Otherwise it is a fixed 1000. A waiting time of 0 gives 0, and
        // SetPrinter then skips the sleep.
        this.interval = _SettingController.getWait_to_print_copy() == 1 ?
                1000 * _SettingController.getWaiting_time_to_print_copy() :
                1000;
        // The address is upper-cased and trimmed once here and is then passed unchanged to
        // CP_Port_OpenBtSpp for every copy.
        bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();
        progressDialog = new CustomProgressBarSpinner(_Activity.get());
        // Not cancelable, so the user cannot dismiss the spinner while copies are still printing.
        progressDialog.setCancelable(false);
    }

    public void run() {
        EnableBluetooth();
        SetPrinter();
    }

    /**
     * Acts only when an adapter exists and is disabled. If either BLUETOOTH or BLUETOOTH_ADMIN is
     * not granted, it returns silently. A false result from enable() is reported with a toast, and
     * printing proceeds either way.
     */
    private void EnableBluetooth() {
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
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

    private void SetPrinter() {
        ShowProgressDialog("Iniciando");
        List<PrintResult> results = new ArrayList<PrintResult>();
        boolean printed = false;
        for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++) {
            Log.i(TAG, "Imprimiendo copia " + (nTestIndex + 1));
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));
            PrintResult result = null;
            try {
                // Any Throwable from a copy is caught, so one failed copy does not stop the rest.
                // It leaves a null result, which CalculateResults counts as an open failure.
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
            // The user is prompted to remove the copy, and the sleep that follows runs after every
            // copy, including the last one.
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

        ShowMessage("Fin de la impresión\r\n" + CalculateResults(results));
        // The callbacks run only when at least one copy reported Result_OK. cancelPermission runs
        // before markAsPrinted, and a null callback is skipped.
        if (printed) {
            if(cancelPermission != null) {
                cancelPermission.run();
            }

            if(markAsPrinted != null) {
                markAsPrinted.run();
            }
        }
    }

    /**
     * Returns Pointer.NULL when the port could not be opened. Print does not compare against NULL
     * itself but asks CP_Port_IsOpened.
     */
    private Pointer OpenPort() {
        Pointer newPort = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);
        Log.i(TAG,
                newPort == Pointer.NULL
                        ? "Error al abrir el puerto de impresión"
                        : "Puerto de impresión abierto");
        ShowMessage(newPort != Pointer.NULL
                ? "Puerto de impresión abierto"
                : "Error al abrir el puerto de impresión");
        return newPort;
    }

    /**
     * Builds the summary toast. Example with three copies: OK with open_ms 200, OK with open_ms
     * 400, then null. This gives "Impresión aprobada: 2", an average of (200+400)/2 = 300ms using
     * integer division, and "Falló al abrir: 3, ". Failure lines appear only when fewer copies
     * succeeded than were attempted.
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
                // Result codes as set in Print()
                switch (result.result_code) {
                    case PrintResult.Result_OK:
                        test_ok_count++;
                        test_ok_open_ms += result.open_ms;
                        break;
                    case PrintResult.Result_OpenFailed:
                        open_failed_list.append((i + 1)).append(", ");
                        break;
                    case PrintResult.Result_BeginQueryFailed:
                        begin_query_failed_list.append((i + 1)).append(",");
                        break;
                    case PrintResult.Result_EndQueryFailed:
                        end_query_failed_list.append((i + 1)).append(",");
                        break;
                }
            } else {
                // A null result, from an exception in Print, is listed with the open failures.
                open_failed_list.append((i + 1)).append(", ");
            }
        }
        StringBuilder msg = new StringBuilder();
        msg.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");
        if (test_ok_count > 0) {
            msg.append("Tiempo promedio para abrir puertos: ").append((test_ok_open_ms / test_ok_count)).append("ms\r\n");
        }
        // When this block prints, all three failure lines are shown even if some are empty. The
        // open list is separated with ", " while the other two use ",".
        if (test_ok_count < results.size()) {
            msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
        }
        return msg.toString();
    }

    // Result codes: 0 = printed, -1 = port not opened, -2 = status query failed, -3 = print result query failed
    private PrintResult Print() {
        // open_ms covers only the time spent opening the port, not printing, and feeds the average
        // in CalculateResults.
        PrintResult result = new PrintResult();
        long beginTime = System.currentTimeMillis();
        Pointer port = OpenPort();
        long endTime = System.currentTimeMillis();
        result.open_ms = endTime - beginTime;
        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(port)) {
            try {
            // Waits up to 3000 ms for a real-time status reply. Only a nonzero reply leads to
            // printing; otherwise the copy is marked Result_BeginQueryFailed.
            if (AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(port, 3000) != 0) {
                // The printer buffer is cleared before any content is sent for this copy.
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(port);

                PrintLogo(port);
                PrintHeader(port);
                PrintBody(port);
                PrintFooter(port);
                PrintBanner(port);

                // Waits up to 10000 ms for the printer to report the job result, which decides
                // between Result_OK and Result_EndQueryFailed.
                if (AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(port, 10000)) {
                    result.result_code = PrintResult.Result_OK;
                } else {
                    result.result_code = PrintResult.Result_EndQueryFailed;
                }
            } else {
                result.result_code = PrintResult.Result_BeginQueryFailed;
            }
            } finally {
                // The finally block closes the port once it has opened, even if a print step
                // throws. The exception still propagates to SetPrinter's catch.
                AutoReplyPrint.INSTANCE.CP_Port_Close(port);
            }
        } else {
            // The port is not closed on this path, since CP_Port_IsOpened reported it was not
            // open.
            result.result_code = PrintResult.Result_OpenFailed;
        }
        return result;
    }

    private void PrintLogo(Pointer port) {
        if (printLogo) {
            // The logo is downloaded from the host again for every copy, because PrintLogo runs
            // inside Print.
            String url = _Host.getHostID() + "/logo.png";
            Bitmap bitmap = ImageUtil.GetImageFromUrl(url);
            P2ConnectUtils.PrintImage(port, bitmap);
        }
    }

    private void PrintHeader(Pointer port) {
        String RNC, companyInfo, date;
        CompaniesModel companiesModel = new CompaniesModel(_Activity.get());
        CompaniesController company = companiesModel.getCompany(depositOfInvoices.getCompany_id());
        SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(depositOfInvoices.getSeller_code());

        // A name longer than 48 characters is cut to 48 with no newline added. A shorter name is
        // trimmed and given a "\n".
        if (company.getCompanyName().length() > ChartLength) {
            companyInfo = company.getCompanyName().substring(0, ChartLength);
        } else {
            companyInfo = company.getCompanyName().trim() + "\n";
        }
        RNC = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
        // This is the time of printing; the deposit's own date is printed separately in PrintBody.
        date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
        String sellerInfo = "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, companyInfo);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, company.getCompanyAddress() + "\r\n");
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, RNC);
        P2ConnectUtils.PrintNormalText(port, date);

        // The title is split over two lines by its embedded "\r\n".
        P2ConnectUtils.PrintTitle(port, "DEPOSITO\r\nDE FACTURAS\r\n");

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        // The text scale is reset after PrintTitle so that the seller line prints at normal size.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 1);
        P2ConnectUtils.PrintNormalText(port, sellerInfo);

        P2ConnectUtils.PrintHorizontalLine(port, 1);
    }

    private void PrintBody(Pointer port) {
        String invoiceNumber;
        String invoiceBalance;

        String depositInfo = "DEPOSITO #: " + depositOfInvoices.getDeposit_of_invoices_id() + "\r\n";
        String depositDate = "FECHA: " + depositOfInvoices.getDeposit_of_invoices_date() + "\r\n";
        String customerInfo = "CLIENTE: " + customer.getCustomerCode() + " - " + customer.getCustomerName() + "\r\n\n";
        // "FACTURA" plus 9 spaces is 16 characters, which is ChartLength / 3. That puts "FECHA" at
        // the same column where each item's date starts.
        String detailsHeader = "FACTURA" + ADGString.space(9) + "FECHA" + ADGString.space(4) + "BALANCE\r\n";

        P2ConnectUtils.PrintNormalText(port, depositInfo);
        P2ConnectUtils.PrintNormalText(port, depositDate);
        P2ConnectUtils.PrintNormalText(port, customerInfo);

        P2ConnectUtils.PrintHorizontalLine(port, 1);
        P2ConnectUtils.PrintDetailsHeader(port, detailsHeader);
        P2ConnectUtils.PrintHorizontalLine(port, 1);

        // Each item prints two lines: invoice number and date, then the balance right-aligned.
        for (DepositOfInvoicesItem depositOfInvoicesItem : depositOfInvoices.getDepositOfInvoicesItems()) {
            if (depositOfInvoicesItem.getPayment_code() != null
                    && !depositOfInvoicesItem.getPayment_code().isEmpty()) {
                // When a payment code is present, it is joined to the invoice code with a hyphen.
                // A null or empty code prints the invoice code alone.
                invoiceNumber = depositOfInvoicesItem.getInvoice_code() + "-" + depositOfInvoicesItem.getPayment_code();
            } else {
                invoiceNumber = depositOfInvoicesItem.getInvoice_code();
            }
            invoiceBalance = ADGString.DecimalFormat(depositOfInvoicesItem.getInvoice_balance());

            // Pads the invoice number to 16 columns before the date. Example: a 4-character number
            // gets 16 - 4 = 12 spaces.
            invoiceNumber = invoiceNumber + ADGString.space(ChartLength / 3 - invoiceNumber.length()) + depositOfInvoicesItem.getInvoice_date() + "\r\n";
            // Right-aligns the balance to end at column 32, which is ChartLength * 2 / 3. Example:
            // an 8-character balance string gets 32 - 8 = 24 spaces in front.
            invoiceBalance = ADGString.space((ChartLength * 2 / 3) - invoiceBalance.length()) + invoiceBalance + "\r\n";

            P2ConnectUtils.PrintNormalText(port, invoiceNumber);
            P2ConnectUtils.PrintNormalText(port, invoiceBalance);
        }
        P2ConnectUtils.PrintHorizontalLine(port, 1);

        // The count is the size of the item list, so it matches the number of item pairs printed
        // above.
        P2ConnectUtils.PrintNormalText(port, "FACTURAS: " + depositOfInvoices.getDepositOfInvoicesItems().size() + "\r\n");
        P2ConnectUtils.PrintNormalText(port, "TOTAL: RD$" + ADGString.DecimalFormat(depositOfInvoices.getDeposit_of_invoices_total_amount()) + "\r\n");

        // The note line is printed only when the note is non-null and not empty.
        if(depositOfInvoices.getDeposit_of_invoices_note() != null
                && !depositOfInvoices.getDeposit_of_invoices_note().isEmpty()){
            P2ConnectUtils.PrintNormalText(port, "NOTA: " + depositOfInvoices.getDeposit_of_invoices_note() + "\r\n");
        }

        // Three blank lines separate the body from the signature line in PrintFooter.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
    }

    private void PrintFooter(Pointer port) {
        // Left alignment is set before the signature rule, which is 48 underscores spanning the
        // full line width.
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);
        P2ConnectUtils.PrintChartLine(port, "_", ChartLength);

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, "Firma Vendedor\r\n\n");
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, "SDM - PELRANIX");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 1);
    }

    private void PrintBanner(Pointer port) {
        // The banner image is optional, but the three-line feed at the end runs whether or not it
        // prints.
        if (printBanner) {
            String url = _Host.getHostID() + "/banner.png";
            Bitmap bitmap = ImageUtil.GetImageFromUrl(url);
            P2ConnectUtils.PrintImage(port, bitmap);
        }
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
    }

    private void ShowMessage(String message) {
        // Posting to the UI thread lets this be called from the printing loop. The message is
        // captured, so each toast shows the text it was given.
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    private void ShowProgressDialog(String message) {
        _Activity.get().runOnUiThread(() -> {
            progressDialog.setMessage(message);
            // show is called only when the spinner is hidden, so repeated calls from the copy loop
            // just replace its message.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        });
    }

    private void HideProgressDialog() {
        _Activity.get().runOnUiThread(() -> {
            // dismiss is guarded by isShowing, so calling this when no spinner is visible does
            // nothing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }
}
