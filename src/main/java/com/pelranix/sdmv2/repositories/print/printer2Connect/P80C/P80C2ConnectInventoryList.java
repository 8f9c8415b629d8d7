/*
 * Prints an inventory list report on a Bluetooth receipt printer through the AutoReplyPrint native
 * library and reports the outcome to the user. run first tries to switch on the Bluetooth adapter,
 * then SetPrinter calls Print once per copy. Each Print opens an SPP port, checks printer status,
 * sends logo, header, body, footer and banner in that order, waits for the print result and closes
 * the port. Each outcome is collected as a PrintResult and summarised by CalculateResults. Toasts
 * and the shared progress dialog are updated through runOnUiThread, so the printing work itself
 * can run on a worker thread.
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect.P80C;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.ProductWarehousesController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.products.ProductWarehousesModel;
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

public class P80C2ConnectInventoryList extends Repository implements Runnable {
    private final String TAG = "P48C2Connect"; //$NON-NLS-1$
    /**
     * Column width for the header's company name: longer names are cut to this many characters.
     */
    private final int ChartLength = 48;

    private final String fromDate, toDate;
    private final String bluetoothAddress;
    private final int interval;
    private final int copies;
    private final boolean printLogo;
    private final boolean printBanner;

    private final CustomProgressBarSpinner progressDialog;

    /**
     * Copies, interval and both image flags are fixed here, so one copy is printed with logo and
     * banner. The progress dialog is built at construction and made non-cancelable, so the user
     * cannot dismiss it while printing runs.
     */
    public P80C2ConnectInventoryList(String fromDate, String toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;

        copies = 1;
        printLogo = true;
        printBanner = true;
        interval = 1000;
        // Trimmed and upper-cased before it is passed to CP_Port_OpenBtSpp in OpenPort.
        bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();

        progressDialog = new CustomProgressBarSpinner(_Activity.get());
        progressDialog.setCancelable(false);
    }

    @Override
    public void run() {
        // On Android, enable() only starts switching the adapter on, and run does not wait for it
        // to finish before SetPrinter tries to open the port.
        EnableBluetooth();
        SetPrinter();
    }

    /**
     * The adapter is switched on here. Missing permissions return silently, and the error
     * shows only when both permissions are granted and the adapter cannot be switched on.
     */
    private void EnableBluetooth() {
        BluetoothAdapter adapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
        // A null adapter skips this whole step without a message, and printing is still attempted.
        if (adapter != null) {
            if (!adapter.isEnabled()) {
                if (ActivityCompat.checkSelfPermission(_Activity.get(), android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (ActivityCompat.checkSelfPermission(_Activity.get(), android.Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (!adapter.enable()) {
                    ShowMessage("Error al habilitar el adaptador bluetooth");
                }
            }
        }
    }

    private void SetPrinter() {
        ShowProgressDialog("Iniciando");
        List<PrintResult> results = new ArrayList<>();
        // With copies fixed at 1 the loop runs once, but the sleep below still follows the last
        // copy before the dialog is hidden.
        for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++) {
            Log.i(TAG, "Imprimiendo copia " + (nTestIndex + 1)); //$NON-NLS-1$
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1)); //$NON-NLS-1$
            PrintResult result = null;
            try {
                // Any Throwable from Print is swallowed, leaving result null; CalculateResults
                // then counts that copy as a port-open failure.
                result = Print();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
            results.add(result);
            Log.i(TAG, "No." + (nTestIndex + 1) + " Impresión " + ((result != null && result.result_code == PrintResult.Result_OK) ? "exitosa" : "fallida")); //$NON-NLS-1$
            ShowMessage("No." + (nTestIndex + 1) + " Impresión " + ((result != null && result.result_code == PrintResult.Result_OK) ? "exitosa" : "fallida")); //$NON-NLS-1$
            ShowProgressDialog("Retire la copia " + (nTestIndex + 1)); //$NON-NLS-1$
            // Pause of interval milliseconds (1000) so the user can take the copy shown in the
            // previous progress message.
            if (interval > 0) {
                try {
                    Thread.sleep(interval);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        }
        HideProgressDialog();
        ShowMessage("Fin de la impresión\r\n" + CalculateResults(results)); //$NON-NLS-1$
    }

    /**
     * On failure the library returns Pointer.NULL, which is only logged and toasted here; Print
     * decides success through CP_Port_IsOpened instead.
     */
    private Pointer OpenPort() {
        Pointer port = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);
        Log.i(TAG, port == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto"); //$NON-NLS-1$
        ShowMessage(port != Pointer.NULL ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión"); //$NON-NLS-1$
        return port;
    }

    /**
     * Builds the summary shown after all copies. Copy numbers are 1-based positions in results.
     * Example: results [OK with open_ms 200, null, OK with open_ms 400] gives "Impresión aprobada:
     * 2", an average of (200+400)/2 = 300ms, and copy 2 in the open-failure list. The failure
     * lines appear only when fewer copies passed than were attempted.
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
        msg.append("Impresión aprobada: ").append(test_ok_count).append("\r\n"); //$NON-NLS-1$
        if (test_ok_count > 0) {
            // Integer division; the count > 0 guard keeps it from dividing by zero when no copy
            // passed.
            msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms\r\n");
        }
        if (test_ok_count < results.size()) {
            msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n"); //$NON-NLS-1$
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n"); //$NON-NLS-1$
            msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n"); //$NON-NLS-1$
        }
        return msg.toString();
    }

    private PrintResult Print() {
        PrintResult result = new PrintResult();

        // Only the port opening is timed, so open_ms is recorded even when opening fails.
        long beginTime = System.currentTimeMillis();
        Pointer port = OpenPort();
        long endTime = System.currentTimeMillis();

        result.open_ms = endTime - beginTime;

        // result codes: 0 ok, -1 port not opened, -2 status query failed, -3 print result query failed
        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(port)) {
            // Everything below runs only while the port is open, and the finally block closes it
            // on every path out of this block.
            try {
            // A non-zero real-time status is taken to mean the printer answered; zero skips all
            // printing and records a begin-query failure.
            if (AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(port, 3000) != 0) {
                // Any data already in the printer buffer is cleared before this copy is sent.
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(port);

                PrintLogo(port);

                PrintHeader(port);

                PrintBody(port);

                PrintFooter(port);

                PrintBanner(port);

                // Sets the final code by whether the printer confirms the job finished.
                if (AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(port, 10000)) {
                    result.result_code = PrintResult.Result_OK;
                } else {
                    result.result_code = PrintResult.Result_EndQueryFailed;
                }
            } else {
                result.result_code = PrintResult.Result_BeginQueryFailed;
            }
            } finally {
            // Only reached when the port opened, so the port is closed after both status outcomes
            // and when printing throws.
            AutoReplyPrint.INSTANCE.CP_Port_Close(port);
            }
        } else {
            result.result_code = PrintResult.Result_OpenFailed;
        }

        return result;
    }

    private void PrintLogo(Pointer port) {
        if (printLogo) {
            // The logo is fetched from the host on every copy, between the status query and the
            // text.
            Bitmap logo = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png"); //$NON-NLS-1$
            P2ConnectUtils.PrintImage(port, logo);
        }
    }

    private void PrintHeader(Pointer port) {
        // Company and seller are looked up by the codes held in _DeviceSetting each time a header
        // is printed.
        CompaniesController Company = new CompaniesModel(_Activity.get()).getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
        SellersController Seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(_DeviceSetting.getDeviceSettingSellerCode());

        String CompanyName;
        // Example: a 60-character name is cut to its first 48 characters and gets no newline. A
        // shorter name is trimmed and gets a newline.
        if (Company.getCompanyName().length() > ChartLength) {
            CompanyName = Company.getCompanyName().substring(0, ChartLength);
        } else {
            CompanyName = Company.getCompanyName().trim() + "\n";
        }

        String company_rnc = "RNC #: " + Company.getCompanyRnc() + ", " + Company.getCompanyPhones() + "\r\n";
        String date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
        String seller = "VENDEDOR: " + Seller.getSellerCode() + " - " + Seller.getSellerName() + "\r\n";

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        // Bold is switched on only for the company name and switched off again before the address.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, CompanyName);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, Company.getCompanyAddress() + "\r\n");
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, company_rnc);
        P2ConnectUtils.PrintNormalText(port, date);
        P2ConnectUtils.PrintTitle(port, "LISTADO DE INV.\r\n\n");
        P2ConnectUtils.PrintNormalText(port, seller);

        // The date range is printed only when both bounds were given; if either is null, both
        // lines are omitted.
        if (fromDate != null && toDate != null) {
            P2ConnectUtils.PrintNormalText(port, "Desde: " + fromDate + "\r\n");
            P2ConnectUtils.PrintNormalText(port, "Hasta: " + toDate + "\r\n");
        }
    }

    private void PrintBody(Pointer port) {
        String[] _session = getSessionVars();
        ProductWarehousesModel productWarehousesModel = new ProductWarehousesModel(_Activity.get(), _DeviceSetting);
        // The inventory rows come from getInventoryList, keyed by the first element of the session
        // variables.
        ArrayList<ProductWarehousesController> productWarehouses = productWarehousesModel.getInventoryList(_session[0]);

        P2ConnectUtils.PrintHorizontalLine(port, 1);
        // Column header row between two horizontal rules. The rows below use the same two-column
        // layout: reference on the left, stock on the right.
        P2ConnectUtils.PrintDetailsHeader(port, "Referencia" + ADGString.space(28) + "Existencia\r\n");
        P2ConnectUtils.PrintHorizontalLine(port, 1);

        if (!productWarehouses.isEmpty()) {
            for (ProductWarehousesController productWarehouse : productWarehouses) {
                // Each product takes a name line followed by a reference and stock line, with a
                // blank line after.
                P2ConnectUtils.PrintNormalText(port, productWarehouse.getProductName() + "\r\n");

                // The counts passed to ADGString.space are 18 minus the trimmed reference length
                // and 30 minus the trimmed formatted stock length. For example, reference "AB1234"
                // (6) and stock "1,250.00" (8) give 12 and 22. A reference over 18 characters
                // gives a negative count.
                P2ConnectUtils.PrintNormalText(port, productWarehouse.getProductReference()
                        + ADGString.space(18 - productWarehouse.getProductReference().trim().length())
                        + ADGString.space(30 - ADGString.DecimalFormat(productWarehouse.getInStock()).trim().length())
                        + ADGString.DecimalFormat(productWarehouse.getInStock()) + "\r\n\n");
            }
        }

        P2ConnectUtils.PrintHorizontalLine(port, 1);
        // The total is the number of rows returned, not a sum of stock.
        P2ConnectUtils.PrintNormalText(port, "TOTAL DE PRODUCTOS: " + productWarehouses.size() + "\r\n\n");

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
    }

    private void PrintFooter(Pointer port) {
        // Text scale and alignment are set explicitly here, so the footer does not depend on
        // formatting left by the body helpers.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, "SDM - NORTHWINDSOFT");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 1);
    }

    private void PrintBanner(Pointer port) {
        if (printBanner) {
            Bitmap banner = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png"); //$NON-NLS-1$
            P2ConnectUtils.PrintImage(port, banner);
        }

        // The three feed lines run even when printBanner is false, so the report always ends with
        // the same trailing feed.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
    }

    private void ShowMessage(String message) {
        // Toasts must be created on the UI thread, so the message is posted there from whichever
        // thread calls this.
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * A single dialog instance is reused. Later calls only replace its message, and show is called
     * only when it is not already visible.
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
     * Posted to the UI thread like the other dialog updates, so it runs after any earlier queued
     * message changes.
     */
    private void HideProgressDialog() {
        _Activity.get().runOnUiThread(() -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }
}
