/*
 * Prints a deposit-of-invoices receipt on a Bluetooth receipt printer through the AutoReplyPrint
 * library, one or more copies, and reports progress with toasts and a progress dialog. Calling run
 * first tries to switch the Bluetooth adapter on, then SetPrinter loops over the copy count. Each
 * copy goes through Print, which opens an SPP port, checks printer status, clears the buffer,
 * writes logo, header, body, footer and banner in that order, waits for the print result and
 * closes the port. The PrintResult of every copy is kept and summarised by CalculateResults at the
 * end. UI work is posted to the activity's UI thread, while the printing loop and the pause
 * between copies block the thread that calls run.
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

public class P58C2ConnectDepositOfInvoices extends Repository implements Runnable {
    private final String TAG = "P58C2Connect";
    /**
     * Line width in characters; the header truncation, the invoice column padding and the
     * signature line all measure against it.
     */
    private final int ChartLength = 32;
    private final DepositOfInvoices depositOfInvoices;
    private final CustomersController customer;
    /**
     * At least 1: a configured copy count of zero or less falls back to a single copy.
     */
    private final int copies;
    private final boolean printLogo;
    private final boolean printBanner;
    private final Runnable markAsPrinted;
    private final Runnable cancelPermission;
    /**
     * Pause in milliseconds after each copy. With waiting enabled (flag 1) and a configured wait
     * of 5, this is 5000 ms; otherwise it stays at 1000 ms.
     */
    private final int interval;
    /**
     * Upper-cased and trimmed once here; OpenPort passes it unchanged for every copy.
     */
    private final String bluetoothAddress;
    private final CustomProgressBarSpinner progressDialog;

    public P58C2ConnectDepositOfInvoices(DepositOfInvoices depositOfInvoices, CustomersController customer, Runnable markAsPrinted, Runnable cancelPermission) {
        this.depositOfInvoices = depositOfInvoices;
        this.customer = customer;
        this.copies = _SettingController.getPrint_copies() > 0 ? _SettingController.getPrint_copies() : 1;
        this.printLogo = true;
        this.printBanner = true;
        this.markAsPrinted = markAsPrinted;
        this.cancelPermission = cancelPermission;
        this.interval = _SettingController.getWait_to_print_copy() == 1 ?
                1000 * _SettingController.getWaiting_time_to_print_copy() : 1000;
        this.bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();
        this.progressDialog = new CustomProgressBarSpinner(_Activity.get());
        // Not cancelable, so the user cannot dismiss the dialog while copies are still printing;
        // only HideProgressDialog closes it.
        this.progressDialog.setCancelable(false);
    }

    @Override
    public void run() {
        // Enabling is attempted before printing but its failure does not stop SetPrinter; a port
        // that cannot open then shows up as an open failure per copy.
        EnableBluetooth();
        SetPrinter();
    }

    /**
     * Turns the adapter on. It returns silently if either permission is missing. It shows an
     * error only when the adapter is off, both permissions are granted and it cannot be turned on.
     */
    private void EnableBluetooth() {
        // When getBluetoothAdapter returns null, nothing is done and printing still proceeds.
        BluetoothAdapter adapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
        if (adapter != null) {
            if (!adapter.isEnabled()) {
                if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                boolean enabled = adapter.enable();
                if (!enabled) {
                    ShowMessage("Error al habilitar el adaptador bluetooth");
                }
            }
        }
    }

    private void SetPrinter() {
        ShowProgressDialog("Iniciando");
        List<PrintResult> results = new ArrayList<PrintResult>();

        boolean printed = false;
        // Each iteration opens, prints and closes its own port, so one failed copy does not
        // prevent the next from being tried.
        for (int nTestIndex = 0; nTestIndex < copies; ++nTestIndex) {
            Log.i(TAG, "Imprimiendo copia " + (nTestIndex + 1));
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));

            PrintResult result = null;

            try {
                // A Throwable from Print leaves result null; it is still added so list positions
                // match copy numbers, and CalculateResults counts a null as an open failure.
                result = Print();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
            results.add(result);

            Log.i(TAG, "No." + (nTestIndex + 1) + " Impresión " +
                    (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));

            ShowMessage("No." + (nTestIndex + 1) + " Impresión " +
                    (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));

            // A single successful copy is enough for the callbacks after the loop to run.
            if (result != null && result.result_code == PrintResult.Result_OK) {
                printed = true;
            }

            ShowProgressDialog("Retire la copia " + (nTestIndex + 1));

            // The sleep also follows the last copy, so 2 copies at 1000 ms add 2000 ms before the
            // final summary.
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

        // The callbacks run only after every copy has been attempted, cancelPermission before
        // markAsPrinted; if no copy succeeded, neither runs.
        if (printed) {
            if (cancelPermission != null) {
                cancelPermission.run();
            }

            if (markAsPrinted != null) {
                markAsPrinted.run();
            }
        }
    }

    private Pointer OpenPort() {
        // The returned pointer equals Pointer.NULL when opening fails, which drives the log and
        // toast text; Print then checks it again with CP_Port_IsOpened.
        Pointer port = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);
        Log.i(TAG, port == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto");
        ShowMessage(port != Pointer.NULL ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión");

        return port;
    }

    /**
     * Builds the closing summary. For results [OK with open 200 ms, null, OK with open 400 ms] it
     * reports 2 approved, an average open time of 300 ms, and "2, " under open failures.
     */
    private String CalculateResults(List<PrintResult> results) {
        long test_ok_count = 0l;
        long test_ok_open_ms = 0l;
        StringBuilder open_failed_list = new StringBuilder();
        StringBuilder begin_query_failed_list = new StringBuilder();
        StringBuilder end_query_failed_list = new StringBuilder();

        for (int i = 0; i < results.size(); ++i) {
            PrintResult result = results.get(i);
            if (result != null) {
                switch (result.result_code) {
                    case PrintResult.Result_OK:
                        ++test_ok_count;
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
        // The average is only computed when at least one copy succeeded, which keeps the division
        // away from zero.
        if (test_ok_count > 0) {
            msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms\r\n");
        }
        // Failure lines appear only when some copy did not succeed; each list holds 1-based copy
        // numbers.
        if (test_ok_count < results.size()) {
            msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
        }
        return msg.toString();
    }

    // Result codes: 0 printed, -1 port not opened, -2 status query failed, -3 print result query failed
    private PrintResult Print() {
        // open_ms is timed around OpenPort only, so it covers the SPP connection but not the
        // printing.
        PrintResult result = new PrintResult();

        long begin_open_ms = System.currentTimeMillis();
        Pointer port = OpenPort();
        long end_open_ms = System.currentTimeMillis();
        result.open_ms = end_open_ms - begin_open_ms;
        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(port)) {
            try {
            // The do-while(false) lets a failed status query break out and skip all printing,
            // while the surrounding finally still closes the opened port.
            do {
                // Waits up to 3 seconds for a real-time status; a return of 0 is treated as the
                // printer not answering.
                int status = AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(port, 3 * 1000);
                if (status == 0) {
                    result.result_code = PrintResult.Result_BeginQueryFailed;
                    break;
                }

                // Clearing the buffer first keeps leftover data from an earlier job out of this
                // copy.
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(port);

                PrintLogo(port);

                PrintHeader(port);

                PrintBody(port);

                PrintFooter(port);

                PrintBanner(port);

                // Waits up to 10 seconds for the printer to confirm the whole job; only a
                // confirmation marks the copy as OK.
                if (AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(port, 10 * 1000)) {
                    result.result_code = PrintResult.Result_OK;
                } else {
                    result.result_code = PrintResult.Result_EndQueryFailed;
                }

            } while (false);

            } finally {
                AutoReplyPrint.INSTANCE.CP_Port_Close(port);
            }
        } else {
            result.result_code = PrintResult.Result_OpenFailed;
        }

        return result;
    }

    private void PrintLogo(Pointer port) {
        if (printLogo) {
            // The logo is fetched from the host again for every copy, on the printing thread.
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
            P2ConnectUtils.PrintImage(port, bitmap);
        }
    }

    private void PrintHeader(Pointer port) {
        CompaniesController company = (new CompaniesModel(_Activity.get())).getCompany(depositOfInvoices.getCompany_id());
        SellersController seller = (new SellersModel(_Activity.get(), _DeviceSetting)).getSeller(depositOfInvoices.getSeller_code());
        // A name longer than ChartLength is cut to its first 32 characters; a shorter one is
        // trimmed and ends with a newline.
        String companyName = company.getCompanyName().length() > ChartLength ? company.getCompanyName().substring(0, ChartLength) : company.getCompanyName().trim() + "\n";
        String rnc = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
        // The date is the current device time at printing, not the deposit's own date, which
        // PrintBody prints separately.
        String date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
        String sellerName = "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, companyName);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, company.getCompanyAddress() + "\r\n");
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, rnc);

        P2ConnectUtils.PrintNormalText(port, date);

        P2ConnectUtils.PrintTitle(port, "DEPOSITO\r\nDE FACTURAS\r\n");

        // Alignment, normal scale and bold are set again after the title so the seller line prints
        // with them.
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 1);

        P2ConnectUtils.PrintNormalText(port, sellerName);

        P2ConnectUtils.PrintHorizontalLine(port, 1);
    }

    private void PrintBody(Pointer port) {
        String depositId = "DEPOSITO #: " + depositOfInvoices.getDeposit_of_invoices_id() + "\r\n";
        String depositDate = "FECHA: " + depositOfInvoices.getDeposit_of_invoices_date() + "\r\n";
        String customerName = "CLIENTE: " + customer.getCustomerCode() + " - " + customer.getCustomerName() + "\r\n\n";
        // The header columns add up to the 32-character width: "FACTURA" plus 9 spaces is 16,
        // "FECHA" plus 4 spaces is 9, and "BALANCE" is 7.
        String detailsHeader = "FACTURA" + ADGString.space(9) + "FECHA" + ADGString.space(4) + "BALANCE\r\n";

        P2ConnectUtils.PrintNormalText(port, depositId);
        P2ConnectUtils.PrintNormalText(port, depositDate);
        P2ConnectUtils.PrintNormalText(port, customerName);

        P2ConnectUtils.PrintHorizontalLine(port, 1);

        P2ConnectUtils.PrintDetailsHeader(port, detailsHeader);

        P2ConnectUtils.PrintHorizontalLine(port, 1);

        for (DepositOfInvoicesItem depositOfInvoicesItem : depositOfInvoices.getDepositOfInvoicesItems()) {
            // The payment code is appended with a dash only when it is present and not empty;
            // otherwise the invoice code stands alone.
            String invoice_number = depositOfInvoicesItem.getPayment_code() != null && !depositOfInvoicesItem.getPayment_code().isEmpty() ?
                    depositOfInvoicesItem.getInvoice_code() + "-" + depositOfInvoicesItem.getPayment_code() :
                    depositOfInvoicesItem.getInvoice_code();
            String invoice_balance = ADGString.DecimalFormat(depositOfInvoicesItem.getInvoice_balance());

            // Pads the invoice number so the date starts at column 16, under "FECHA": a
            // 5-character number such as "F-001" gets 32 - 16 - 5 = 11 spaces.
            invoice_number += ADGString.space(ChartLength - 16 - invoice_number.length()) + depositOfInvoicesItem.getInvoice_date() + "\r\n";
            // Right-aligns the balance to the full width: an 8-character amount gets 24 leading
            // spaces, placing it under "BALANCE" on its own line.
            invoice_balance = ADGString.space(ChartLength - invoice_balance.length()) + invoice_balance + "\r\n";

            P2ConnectUtils.PrintNormalText(port, invoice_number);
            P2ConnectUtils.PrintNormalText(port, invoice_balance);
        }

        P2ConnectUtils.PrintHorizontalLine(port, 1);

        // The invoice count is the item list size, so it matches the rows printed above.
        P2ConnectUtils.PrintNormalText(port, "FACTURAS: " + depositOfInvoices.getDepositOfInvoicesItems().size() + "\r\n");
        P2ConnectUtils.PrintNormalText(port, "TOTAL: RD$" + ADGString.DecimalFormat(depositOfInvoices.getDeposit_of_invoices_total_amount()) + "\r\n");

        // The note line is printed only when the note is neither null nor empty.
        if(depositOfInvoices.getDeposit_of_invoices_note() != null && !depositOfInvoices.getDeposit_of_invoices_note().isEmpty()) {
            P2ConnectUtils.PrintNormalText(port, "NOTA: " + depositOfInvoices.getDeposit_of_invoices_note() + "\r\n");
        }

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
    }

    private void PrintFooter(Pointer port) {
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);
        // A full-width row of underscores, printed left-aligned, gives the signature line above
        // the "Firma Vendedor" label.
        P2ConnectUtils.PrintChartLine(port, "_", ChartLength);

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, "Firma Vendedor" + "\r\n\n");
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, "SDM - ACMESOFT");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 1);
    }

    private void PrintBanner(Pointer port) {
        if (printBanner) {
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
            P2ConnectUtils.PrintImage(port, bitmap);
        }
        // The three feed lines are printed even when the banner is off, which leaves blank paper
        // after the footer.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
    }

    /**
     * Posts a long toast to the UI thread, so it can be called from the printing thread.
     */
    private void ShowMessage(String message) {
        _Activity.get().runOnUiThread(() -> {
            Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Reuses the single dialog: later calls only replace its text, and it is shown only if it is
     * not already visible.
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
     * Dismisses only when showing, so calling it with the dialog already closed does nothing.
     */
    private void HideProgressDialog() {
        _Activity.get().runOnUiThread(() -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }
}
