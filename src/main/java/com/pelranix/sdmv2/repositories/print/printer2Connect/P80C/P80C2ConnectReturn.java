/*
 * Prints a product-return receipt on a Bluetooth printer through the AutoReplyPrint library, once
 * for each configured copy. run first tries to switch Bluetooth on, then SetPrinter loops over the
 * copies. For each copy, Print opens a Bluetooth SPP port to the user's saved address and checks
 * the printer's status. It then writes the logo, header, body, footer and banner in that order,
 * waits for the print result and closes the port. The constructor fixes the copy count, the delay
 * and whether company branding is shown. Once all copies are done, two callbacks run if at least
 * one copy succeeded.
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
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P2ConnectUtils;
import com.pelranix.sdmv2.repositories.print.printer2Connect.PrintResult;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewHeader;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewItem;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.image.ImageUtil;
import com.caysn.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.List;

public class P80C2ConnectReturn extends Repository implements Runnable {
    private final String TAG = "P80C2Connect";
    private final int ChartLength = 48;

    private final ReturnNewHeader returnHeader;
    private final ArrayList<ReturnNewItem> returnItems;
    private final CustomersController customer;
    private final int copies;
    private final Runnable markAsPrinted, cancelPermission;
    private final boolean notPrintHeader, printLogo, printBanner;
    private final String bluetoothAddress;
    private final CustomProgressBarSpinner progressDialog;
    private final int interval;

    public P80C2ConnectReturn(ReturnNewHeader returnHeader, ArrayList<ReturnNewItem> returnItems, CustomersController customer, Runnable markAsPrinted, Runnable cancelPermission) {
        this.returnHeader = returnHeader;
        this.returnItems = returnItems;
        this.customer = customer;
        // A copy setting of zero or less still prints one copy, so the loop in SetPrinter always
        // runs at least once.
        this.copies = _SettingController.getPrint_copies() > 0 ? _SettingController.getPrint_copies() : 1;
        // The short layout is used only when the setting equals 1 and the device's company code
        // differs from the return's company, compared case-insensitively. Logo, banner, full
        // header and footer branding all follow this flag.
        this.notPrintHeader = _SettingController.getNot_print_header_on_receipts() == 1 && !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(returnHeader.getCompany_id());
        this.printLogo = !notPrintHeader;
        this.printBanner = !notPrintHeader;
        this.markAsPrinted = markAsPrinted;
        this.cancelPermission = cancelPermission;
        // With the wait option on, the delay is the configured seconds times 1000; for example, 3
        // gives 3000 ms. Otherwise it is a fixed 1000 ms. A configured wait of 0 yields 0, and
        // SetPrinter then skips the sleep.
        this.interval = _SettingController.getWait_to_print_copy() == 1 ? (_SettingController.getWaiting_time_to_print_copy() * 1000) : 1000;
        // The address is normalised once here and passed unchanged to CP_Port_OpenBtSpp for every
        // copy.
        this.bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();
        // One dialog is reused for all progress messages; making it non-cancelable keeps the user
        // from dismissing it while copies are still printing.
        this.progressDialog = new CustomProgressBarSpinner(_Activity.get());
        this.progressDialog.setCancelable(false);
    }

    @Override
    public void run() {
        EnableBluetooth();
        SetPrinter();
    }

    /**
     * An adapter that is off is switched on when both BLUETOOTH and BLUETOOTH_ADMIN are granted;
     * an error is shown only if that fails. A missing adapter or permission returns silently, and
     * printing still goes ahead.
     */
    private void EnableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED)
                    return;
                if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED)
                    return;
                boolean enabled = mBluetoothAdapter.enable();
                if (!enabled) {
                    ShowMessage("Error al habilitar el adaptador bluetooth");
                }
            }
        }
    }

    private void SetPrinter() {
        // The dialog stays up across all copies; only its text changes until HideProgressDialog
        // runs after the loop.
        ShowProgressDialog("Iniciando");
        List<PrintResult> resultList = new ArrayList<PrintResult>();
        boolean isPrinted = false;
        for (int i = 0; i < copies; i++) {
            Log.i(TAG, "Imprimiendo copia " + (i + 1));
            ShowProgressDialog("Imprimiendo copia " + (i + 1));
            PrintResult result = null;
            try {
                // Any Throwable from printing leaves result null. The null is still added to the
                // list so that copy numbers keep matching list positions in CalculateResults.
                result = Print();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            resultList.add(result);
            Log.i(TAG, "No." + (i + 1) + " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));
            ShowMessage("No." + (i + 1) + " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));
            // One successful copy is enough to trigger the callbacks below, even if later copies
            // fail.
            if(result != null && result.result_code == PrintResult.Result_OK){
                isPrinted = true;
            }
            ShowProgressDialog("Retire la copia " + (i + 1));
            // The sleep also follows the last copy, so the end message is delayed by one interval.
            if (interval > 0) {
                try {
                    Thread.sleep(interval);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        HideProgressDialog();
        ShowMessage("Fin de la impresión\r\n" + CalculateResults(resultList));
        if(isPrinted){
            // cancelPermission runs before markAsPrinted; each is skipped if null, and neither
            // runs when no copy succeeded.
            if(cancelPermission != null){
                cancelPermission.run();
            }
            if(markAsPrinted != null){
                markAsPrinted.run();
            }
        }
    }

    /**
     * This returns Pointer.NULL on failure rather than throwing; Print then tests the handle with
     * CP_Port_IsOpened.
     */
    private Pointer OpenPort() {
        Pointer hPort = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);
        Log.i(TAG, (hPort == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto"));
        ShowMessage((hPort == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto"));
        return hPort;
    }

    /**
     * Builds the end-of-job summary from the list of results, where position i is copy i+1.
     */
    private String CalculateResults(List<PrintResult> results) {
        long test_ok_count = 0;
        long test_ok_open_ms = 0;
        StringBuilder open_failed_list = new StringBuilder();
        StringBuilder begin_query_failed_list = new StringBuilder();
        StringBuilder end_query_failed_list = new StringBuilder();

        for (int i = 0; i < results.size(); i++) {
            PrintResult result = results.get(i);
            // A null result (an exception thrown during Print) is listed under open failures.
            if (result != null) {
                switch (result.result_code) {
                    case PrintResult.Result_OK: {
                        ++test_ok_count;
                        test_ok_open_ms += result.open_ms;
                    }
                    break;
                    case PrintResult.Result_OpenFailed: {
                        open_failed_list.append(i + 1).append(", ");
                    }
                    break;
                    case PrintResult.Result_BeginQueryFailed: {
                        begin_query_failed_list.append(i + 1).append(",");
                    }
                    break;
                    case PrintResult.Result_EndQueryFailed: {
                        end_query_failed_list.append(i + 1).append(",");
                    }
                    break;
                }
            }else{
                open_failed_list.append(i + 1).append(", ");
            }
        }

        StringBuilder msg = new StringBuilder();

        msg.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");
        // The average covers successful copies only, and this guard avoids dividing by zero. For
        // example, successes taking 200 ms and 400 ms plus one null give "aprobada: 2", 300 ms,
        // and "Falló al abrir: 3, ".
        if (test_ok_count > 0) {
            msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms\r\n");
        }

        // The three failure lines appear only when some copy did not succeed, and each line
        // appears even when its own list is empty.
        if (test_ok_count < results.size()) {
            msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
        }

        return msg.toString();
    }

    private PrintResult Print() {
        PrintResult result = new PrintResult();

        // Only the open call is timed, including the toast posted inside OpenPort; printing time
        // is not included.
        long beginTime = System.currentTimeMillis();
        Pointer hPort = OpenPort();
        long endTime = System.currentTimeMillis();
        result.open_ms = endTime - beginTime;

        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(hPort)) {
            try {
            // A status query that returns 0 within 3000 ms stops the copy before anything is sent,
            // and it is recorded as BeginQueryFailed.
            if (AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(hPort, 3000) != 0) {
                // The buffer is cleared before each copy, and the sections are sent in the order
                // they appear on paper.
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(hPort);
                PrintLogo(hPort);
                PrintHeader(hPort);
                PrintBody(hPort);
                PrintFooter(hPort);
                PrintBanner(hPort);
                // Waits up to 10000 ms for the printer to confirm the job; a false here marks the
                // copy EndQueryFailed even though the data was already sent.
                boolean queryPrintResultResult = AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(hPort, 10000);
                if (queryPrintResultResult) {
                    result.result_code = PrintResult.Result_OK;
                } else {
                    result.result_code = PrintResult.Result_EndQueryFailed;
                }
            } else {
                result.result_code = PrintResult.Result_BeginQueryFailed;
            }
            } finally {
                // The finally block closes an opened port even if a section throws; the exception
                // still reaches SetPrinter's catch.
                AutoReplyPrint.INSTANCE.CP_Port_Close(hPort);
            }
        } else {
            result.result_code = PrintResult.Result_OpenFailed;
        }

        return result;
    }

    private void PrintLogo(Pointer hPort) {
        if (printLogo) {
            String imageLocation = "logo.png";
            // The logo is fetched from the host on every copy by appending "/logo.png" to the host
            // ID.
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/" + imageLocation);
            P2ConnectUtils.PrintImage(hPort, bitmap);
        }
    }

    private void PrintHeader(Pointer hPort) {
        // Under the short layout only the title is printed, with no company, date or seller lines.
        if (notPrintHeader) {
            P2ConnectUtils.PrintTitle(hPort, "DEVOLUCION\r\n\n");
        } else {
            CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(returnHeader.getCompany_id());
            SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(returnHeader.getSeller_code());
            // Names longer than 48 characters, the paper width used throughout, are cut to 48;
            // shorter names are trimmed and followed by a newline.
            String companyName = company.getCompanyName().length() > 48 ? company.getCompanyName().substring(0, 48) : company.getCompanyName().trim() + "\n";
            String rnc = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
            // The date is the device's current time when each copy is printed, in 12-hour form
            // with an AM/PM marker, not the date of the return.
            String date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
            String sellerName = "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";


            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPort, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hPort, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, companyName);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hPort, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, company.getCompanyAddress() + "\r\n");
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, rnc);
            P2ConnectUtils.PrintNormalText(hPort, date);
            P2ConnectUtils.PrintTitle(hPort, "DEVOLUCION\r\n");
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPort, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hPort, 0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hPort, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, "DOCUMENTO TEMPORAL\r\n\n");
            P2ConnectUtils.PrintNormalText(hPort, sellerName);
            P2ConnectUtils.PrintHorizontalLine(hPort, 1);
        }
    }

    private void PrintBody(Pointer hPort) {
        String returnId = "ID TRANSACCION: " + returnHeader.getReturn_id() + "\r\n";
        String returnDate = "FECHA: " + returnHeader.getReturn_date() + "\r\n";
        String customerName = "CLIENTE: " + customer.getCustomerCode() + " - " + customer.getCustomerName() + "\r\n\n";
        String invoiceCode = "FACTURA: " + returnHeader.getInvoice_code() + "\r\n";
        String invoiceDate = "Fecha: " + returnHeader.getInvoice_date() + "\r\n";
        String reason = "";
        if (returnHeader.getReason() != null) {
            if (!returnHeader.getReason().isEmpty()) {
                reason = "Razon: " + returnHeader.getReason() + "\r\n";
            }
        }

        // The widths add up to the 48-column line: 10 for "REFERENCIA", 34 spaces and 4 for
        // "CANT".
        String detailsHeader = "REFERENCIA" + ADGString.space(34) + "CANT" + "\r\n";

        P2ConnectUtils.PrintNormalText(hPort, returnId);
        P2ConnectUtils.PrintNormalText(hPort, returnDate);
        P2ConnectUtils.PrintNormalText(hPort, customerName);
        P2ConnectUtils.PrintNormalText(hPort, invoiceCode);
        P2ConnectUtils.PrintNormalText(hPort, invoiceDate);
        // The reason line is printed only when the header's reason is neither null nor empty.
        if(!reason.isEmpty()){
            P2ConnectUtils.PrintNormalText(hPort, reason);
        }

        P2ConnectUtils.PrintHorizontalLine(hPort, 1);
        P2ConnectUtils.PrintDetailsHeader(hPort, detailsHeader);
        P2ConnectUtils.PrintHorizontalLine(hPort, 1);

        for (ReturnNewItem detail : returnItems) {
            // The product is looked up again for every item on every copy, using the item's
            // reference.
            ProductsController product = new ProductsModel(_Activity.get(), _DeviceSetting).getProductByReferenceWithoutExistence(detail.getProduct_reference(), true, null, 1);
            // The reference is padded to 18 columns and the quantity is right-aligned in the next
            // 30, ending at column 48. For example, a 6-character reference gets 12 spaces, and a
            // 4-character quantity gets 26 leading spaces.
            String returnDetails = product.getProductReference() +
                    ADGString.space(18 - product.getProductReference().length()) + ADGString.space(30 - ADGString.DecimalFormat(detail.getReturn_quantity()).length()) +
                    ADGString.DecimalFormat(detail.getReturn_quantity()) + "\r\n";
            // Product names longer than 48 characters are cut to that width; shorter names get a
            // line break.
            String productName = product.getProductName().length() > 48 ? product.getProductName().substring(0, 48) : product.getProductName() + "\r\n";
            P2ConnectUtils.PrintNormalText(hPort, returnDetails);
            P2ConnectUtils.PrintNormalText(hPort, productName);
        }

        P2ConnectUtils.PrintHorizontalLine(hPort, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hPort, 3);
    }

    private void PrintFooter(Pointer hPort) {
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPort, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hPort, 0, 0);
        // The 48 underscores form a signature line, with the caption centred below it.
        P2ConnectUtils.PrintChartLine(hPort, "_", 48);

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPort, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, "Firma Vendedor\r\n\n");

        // The branding line is printed only with the full layout.
        if (!notPrintHeader) {
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hPort, 0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPort, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, "SDM - ACME SOFT");
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hPort, 1);
        }
    }

    private void PrintBanner(Pointer hPort) {
        if (printBanner) {
            String imagen = "banner.png";
            Bitmap banner = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/" + imagen);
            P2ConnectUtils.PrintImage(hPort, banner);
        }

        // The three-line feed runs whether or not the banner is printed, so there is always blank
        // paper after the last section.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hPort, 3);
    }

    private void ShowMessage(final String message) {
        // Toasts are posted to the UI thread because this method is called from the printing
        // thread.
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    private void ShowProgressDialog(final String message) {
        _Activity.get().runOnUiThread(() -> {
            progressDialog.setMessage(message);
            // Calling show only when the dialog is hidden lets repeated calls update the text
            // without opening it again.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        });
    }

    private void HideProgressDialog() {
        _Activity.get().runOnUiThread(() -> {
            // The isShowing check makes hiding a no-op if the dialog was never shown.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }
}
