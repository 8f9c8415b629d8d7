/*
 * Prints a customer's statement of account on a Bluetooth receipt printer through the
 * AutoReplyPrint library, one or more copies in a row. run() first tries to turn on the Bluetooth
 * adapter, then SetPrinter loops over the copies. Each copy calls Print, which opens the port,
 * checks status, sends logo, header, invoice body, footer and banner in that order, then waits for
 * the printer's result and closes the port. Settings read once in the constructor decide the copy
 * count, the pause between copies and whether the company header, logo and banner appear. Progress
 * and results reach the user through a spinner dialog and toasts posted to the UI thread, and a
 * summary of all copies ends the run.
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

public class P58C2ConnectStatementOfAccount extends Repository implements Runnable {

    private final String TAG = "P58C2Connect";

    private final ArrayList<ReceivableInvoicesController> invoices;
    private final CustomersController customer;
    private final CustomProgressBarSpinner progressDialog;
    private final boolean printBanner;
    private final boolean printLogo;
    /**
     * Printable width in characters, used to right-align balances and to split each invoice line
     * into a 16-column code part and a date part.
     */
    private final int ChartLength = 32;
    /**
     * Pause in milliseconds after each copy, fixed in the constructor.
     */
    private final int interval;
    private final int copies;
    private final boolean notPrintHeader;
    private final String bluetoothAddress;

    /**
     * All settings are read here once, so changes made while printing do not affect this job.
     */
    public P58C2ConnectStatementOfAccount(ArrayList<ReceivableInvoicesController> invoices, CustomersController customer){

        this.invoices = invoices;
        this.customer = customer;
        // A copies setting of zero or less still prints one copy.
        copies = _SettingController.getPrint_copies() > 0 ? _SettingController.getPrint_copies() : 1;
        // The header is left out only when the setting equals 1 and the device's company code
        // differs from its Cxc code; otherwise the header, logo and banner are all printed.
        notPrintHeader = _SettingController.getNot_print_header_on_receipts() == 1 && !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(_DeviceSetting.getDeviceSettingCompanyCxc());
        printLogo = !notPrintHeader;
        printBanner = !notPrintHeader;
        // With waiting enabled the setting counts seconds, e.g. 5 gives 5000 ms; otherwise the
        // pause is 1000 ms. A waiting time of 0 gives 0 and the sleep is skipped.
        interval = (_SettingController.getWait_to_print_copy() == 1) ? 1000 * _SettingController.getWaiting_time_to_print_copy() : 1000;
        bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();

        // Not cancelable, so the user cannot dismiss the spinner while copies are still printing.
        progressDialog = new CustomProgressBarSpinner(_Activity.get());
        progressDialog.setCancelable(false);

    }

    /**
     * Thread.sleep between copies blocks whichever thread runs this, while all UI work is posted
     * through runOnUiThread.
     */
    @Override
    public void run() {
        // Printing goes ahead even if the adapter could not be enabled; a failed port open then
        // shows up in the results.
        EnableBluetooth();
        SetPrinter();
    }

    private void EnableBluetooth(){
        // A null adapter, or one that is already on, leaves this method without doing anything.
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                // A missing permission ends the check without a message. With both permissions
                // granted, a disabled adapter is turned on, and reported if that fails.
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

    private void SetPrinter(){
        
        ShowProgressDialog("Iniciando");

        List<PrintResult> print_results = new ArrayList<PrintResult>();

        // Each copy opens and closes its own port, so one failed copy does not stop the next.
        for (int i = 0; i < copies; i++) {
            Log.i(TAG, "Imprimiendo copia " + (i+1));
            ShowProgressDialog("Imprimiendo copia " + (i+1));

            // If Print throws, result stays null and CalculateResults counts that copy as an open
            // failure.
            PrintResult result = null;
            try {
                result = Print();
            }catch (Throwable ex){
                ex.printStackTrace();
            }

            print_results.add(result);
            Log.i(TAG, "No." + (i+1) + " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));
            ShowMessage("No." + (i+1) + " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));

            ShowProgressDialog("Retire la copia " + (i+1));

            // The pause also runs after the last copy, before the dialog is hidden.
            if(interval > 0){
                try {
                    Thread.sleep(interval);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }

        }

        HideProgressDialog();

        ShowMessage("Fin de la impresión\r\n" + CalculateResults(print_results));

    }

    private Pointer OpenPort(){

        // The address is the upper-cased, trimmed one from the user record; a failed open returns
        // Pointer.NULL.
        Pointer port = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);
        Log.i(TAG, port == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto");
        ShowMessage(port != Pointer.NULL ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión");
        return port;

    }

    /**
     * Builds the end-of-run summary from one entry per copy, numbering copies from 1 in the
     * failure lists.
     */
    private String CalculateResults(List<PrintResult> print_results) {

        long test_ok_count = 0;
        long test_ok_open_ms = 0;
        StringBuilder open_failed_list = new StringBuilder();
        StringBuilder begin_query_failed_list = new StringBuilder();
        StringBuilder end_query_failed_list = new StringBuilder();

        for (int i = 0; i < print_results.size(); i++) {
            PrintResult result = print_results.get(i);
            // Null entries come from an exception thrown inside Print.
            if(result == null){
                open_failed_list.append(i + 1).append(", ");
            }
            else {
                // 0 = ok, -1 = port not opened, -2 = status query before printing failed, -3 = result query after printing failed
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
            }
        }

        StringBuilder msg = new StringBuilder();
        msg.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");
        if(test_ok_count > 0)
            msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms\r\n");
        // Failure lists are shown only if at least one copy was not OK.
        if(test_ok_count < print_results.size()) {
            msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
        }
        return msg.toString();

    }

    /**
     * Returns a result for every path that reaches its end; the time measured covers only the port
     * open.
     */
    private PrintResult Print() {
        PrintResult result = new PrintResult();
        long beginTime = System.currentTimeMillis();
        Pointer port = OpenPort();
        long endTime = System.currentTimeMillis();
        result.open_ms = endTime - beginTime;
        // Checks the returned pointer rather than comparing it to NULL, so the library's own
        // notion of an open port decides.
        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(port)) {
            // The finally closes the port once it is open, even if a section throws, before the
            // exception reaches SetPrinter.
            try {

            // Real-time status is queried with a 3000 ms timeout; a zero return means no status
            // came back and nothing is printed.
            if (0 != AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(port, 3000)) {

                // Clears whatever is left in the printer buffer before sending this copy.
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(port);
                
                PrintLogo(port);
                
                PrintHeader(port);
                
                PrintBody(port);
                
                PrintFooter(port);
                
                PrintBanner(port);
                
                // Waits up to 10000 ms for the printer to report that the job finished.
                boolean print_result = AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(port, 10000);
                if (print_result) {
                    result.result_code = PrintResult.Result_OK;
                } else {
                    result.result_code = PrintResult.Result_EndQueryFailed;
                }
            } else {
                result.result_code = PrintResult.Result_BeginQueryFailed;
            }
            } finally {
            AutoReplyPrint.INSTANCE.CP_Port_Close(port);
            }
        } else {
            result.result_code = PrintResult.Result_OpenFailed;
        }

        return result;
    }
    
    private void PrintLogo(Pointer port){

        if(printLogo) {
            // The logo is fetched from the host on every copy, since Print runs once per copy.
            Bitmap logo = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
            P2ConnectUtils.PrintImage(port, logo);
        }
        
    }
    
    private void PrintHeader(Pointer port){

        // Without the company block only the centred title is printed.
        if(notPrintHeader){

            P2ConnectUtils.PrintTitle(port, "ESTADO DE\nCUENTA" + "\r\n\n");

        }
        else {

            CompaniesController companyController = new CompaniesModel(_Activity.get()).getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
            SellersController sellerController = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(_DeviceSetting.getDeviceSettingSellerCode());

            String CompanyName;
            // A name of 32 characters or fewer is trimmed and ends with a newline; a longer one is
            // cut to its first 32 characters with no newline added.
            if(companyController.getCompanyName().length() > ChartLength)
                CompanyName = companyController.getCompanyName().substring(0, ChartLength);
            else
                CompanyName = companyController.getCompanyName().trim() + "\n";
            String RNC_Phones = "RNC #: " + companyController.getCompanyRnc() + ", " + companyController.getCompanyPhones() + "\r\n";
            String date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
            String sellerName = "VENDEDOR: " + sellerController.getSellerCode() + " - " + sellerController.getSellerName() + "\r\n";

            // Centres the company lines; these alignment and bold settings apply to the text sent
            // afterwards on this port.
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);

            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, CompanyName);

            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, companyController.getCompanyAddress() + "\r\n");
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, RNC_Phones);

            P2ConnectUtils.PrintNormalText(port, date);

            P2ConnectUtils.PrintTitle(port, "ESTADO DE\nCUENTA\r\n\n");

            P2ConnectUtils.PrintNormalText(port, sellerName);

        }

    }
    
    private void PrintBody(Pointer port){

        String CustomerInfo = "CLIENTE: " + customer.getCustomerCode() + " - " + customer.getCustomerName() + "\r\n";
        // FACTURA (7) plus 9 spaces puts FECHA at column 17, the same column where each invoice
        // date starts.
        String Header = "FACTURA" + ADGString.space(9) + "FECHA" + ADGString.space(4) + "BALANCE\r\n";

        P2ConnectUtils.PrintNormalText(port, CustomerInfo);
        P2ConnectUtils.PrintHorizontalLine(port, 1);
        P2ConnectUtils.PrintDetailsHeader(port, Header);
        P2ConnectUtils.PrintHorizontalLine(port, 1);

        // Summed as a double from the invoice balances and printed once after the loop.
        double total_balance = 0.00;
        for(ReceivableInvoicesController invoice : invoices){

            total_balance += invoice.getInvoiceBalance();

            // Right-aligns the balance in 32 columns; a formatted balance of 8 characters gets 24
            // leading spaces.
            String Balance = ADGString.space(ChartLength - ADGString.DecimalFormat(invoice.getInvoiceBalance()).length()) + ADGString.DecimalFormat(invoice.getInvoiceBalance()) + "\n";

            String invoiceCode;
            // When a payment code is present the code is printed as invoice-payment.
            if(invoice.getPaymentCode() != null && !invoice.getPaymentCode().isEmpty())
                invoiceCode = invoice.getInvoiceCode() + "-" + invoice.getPaymentCode();
            else
                invoiceCode = invoice.getInvoiceCode();
            
            // Pads the code to 16 columns; a 9-character code gets 7 spaces so the date starts at
            // column 17.
            String InvoiceDetails = invoiceCode + ADGString.space(ChartLength - 16 - invoiceCode.length()) + invoice.getInvoiceDate() + "\r\n";

            P2ConnectUtils.PrintNormalText(port, InvoiceDetails);
            P2ConnectUtils.PrintNormalText(port, Balance);

        }

        P2ConnectUtils.PrintHorizontalLine(port, 1);

        // The count is the size of the list given to the constructor, including invoices with a
        // zero balance.
        P2ConnectUtils.PrintNormalText(port, "FACTURAS: " + invoices.size() + "\r\n");
        P2ConnectUtils.PrintNormalText(port, "TOTAL: RD$" + ADGString.DecimalFormat(total_balance) + "\r\n");

        P2ConnectUtils.PrintHorizontalLine(port, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);

    }
    
    private void PrintFooter(Pointer port){

        // Resets alignment and text scale to 0 so the 32 underscores form one full-width signature
        // line.
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);
        P2ConnectUtils.PrintChartLine(port, "_", 32);

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, "Firma Vendedor\r\n\n");

        // The trailing text is printed only when the header is printed.
        if(!notPrintHeader) {
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, "APP - EXAMPLE SOFT");
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port,1);
        }

    }
    
    private void PrintBanner(Pointer port){

        if(printBanner) {
            Bitmap banner = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
            P2ConnectUtils.PrintImage(port, banner);
        }

        // The 3-line feed runs whether or not a banner was printed.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);

    }
    
    private void ShowMessage(String message){

        // Toasts are posted to the UI thread because this class's methods are called from run().
        _Activity.get().runOnUiThread(()->Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());

    }

    private void ShowProgressDialog(String message){
        
        // Reuses one dialog: the message changes on every call and show() runs only the first
        // time.
        _Activity.get().runOnUiThread(() -> {
            progressDialog.setMessage(message);
            if(!progressDialog.isShowing())
                progressDialog.show();
        });
        
    }
    
    private void HideProgressDialog(){

        // Checking isShowing keeps a dialog that is not displayed from being dismissed.
        _Activity.get().runOnUiThread(() -> {
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        });

    }
    
}
