/*
 * Prints an inventory list on a Bluetooth receipt printer through the AutoReplyPrint library, as a
 * Runnable that does its blocking work off the UI thread. run first tries to switch the Bluetooth
 * adapter on and then calls SetPrinter, which calls Print once for each copy. Each Print opens a
 * serial port to the user's printer address, checks the printer status and clears its buffer. It
 * then prints the logo, header, body, footer and banner in that order, waits for the print result
 * and closes the port. Each copy yields a PrintResult, and CalculateResults turns the list into a
 * summary toast, while the progress dialog and toasts are posted to the UI thread.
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

public class P58C2ConnectInventoryList extends Repository implements Runnable {

    private final String TAG = "P58C2Connect";

    /**
     * Character limit used to cut the company name and product names. The body's columns are also
     * sized to add up to this many characters.
     */
    private final int ChartLength = 32;
    private final String fromDate;
    private final String toDate;
    private final int copies;
    private final boolean printLogo;
    private final boolean printBanner;
    /**
     * Milliseconds to sleep after each copy, giving time to take the paper before the next copy
     * starts.
     */
    private final int interval;
    private final String bluetoothAddress;

    private final CustomProgressBarSpinner progressDialog;

    /**
     * Either date may be null, in which case the header omits the date range. The user's Bluetooth
     * address must be non-null, because it is upper-cased and trimmed here. The dialog is
     * non-cancelable so it stays up until HideProgressDialog runs.
     */
    public P58C2ConnectInventoryList(String FromDate, String ToDate) {

        this.fromDate = FromDate;
        this.toDate = ToDate;

        copies = 1;
        printLogo = true;
        printBanner = true;
        interval = 1000;
        bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();

        progressDialog = new CustomProgressBarSpinner(_Activity.get());
        progressDialog.setCancelable(false);
    }

    @Override
    public void run() {
        // The adapter is enabled before any port is opened, since every copy connects over
        // Bluetooth.
        EnableBluetooth();
        SetPrinter();
    }

    /**
     * Acts only when an adapter exists and is switched off. If either Bluetooth permission is
     * missing it returns without a message, and printing still goes ahead.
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

    private void SetPrinter() {
        ShowProgressDialog("Iniciando");
        List<PrintResult> results = new ArrayList<>();
        for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++) {
            Log.i(TAG, "Imprimiendo copia " + (nTestIndex + 1));
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));
            // A result stays null if Print throws, and CalculateResults counts a null result as an
            // open failure.
            PrintResult result = null;
            try {
                result = Print();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
            results.add(result);
            Log.i(TAG, "No." + (nTestIndex + 1) + " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));
            ShowMessage("No." + (nTestIndex + 1) + " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));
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
    }

    /**
     * Returns Pointer.NULL when the port cannot be opened. Print does not test for null itself but
     * asks CP_Port_IsOpened instead.
     */
    private Pointer OpenPort() {
        Pointer pointer = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);
        Log.i(TAG, pointer == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto");
        ShowMessage(pointer != Pointer.NULL ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión");
        return pointer;
    }

    /**
     * Builds the summary text. For example, results [OK with open_ms 400, null, BeginQueryFailed]
     * give "Impresión aprobada: 1" and an average of 400/1 = 400ms, with open failures "2, " and
     * pre-print query failures "3,". The average uses integer division and is skipped when nothing
     * passed, which avoids dividing by zero. The three failure lists appear only when fewer
     * results passed than were collected. A result code outside the four cases is left out of
     * every list.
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
                    case PrintResult.Result_OpenFailed:
                        open_failed_list.append(i + 1).append(", ");
                        break;
                    case PrintResult.Result_BeginQueryFailed:
                        begin_query_failed_list.append(i + 1).append(",");
                        break;
                    case PrintResult.Result_EndQueryFailed:
                        end_query_failed_list.append(i + 1).append(",");
                        break;
                    case PrintResult.Result_OK:
                        test_ok_count++;
                        test_ok_open_ms += result.open_ms;
                        break;
                    default:
                        break;
                }
            } else {
                open_failed_list.append(i + 1).append(", ");
            }
        }
        StringBuilder msg = new StringBuilder();
        msg.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");
        if (test_ok_count > 0) {
            msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms\r\n");
        }
        if (test_ok_count < results.size()) {
            msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
        }
        return msg.toString();
    }

    /**
     * open_ms covers only OpenPort, including posting its toast, and not the printing itself.
     */
    private PrintResult Print() {

        PrintResult result = new PrintResult();
        long beginTime = System.currentTimeMillis();
        Pointer pointer = OpenPort();
        long endTime = System.currentTimeMillis();
        result.open_ms = endTime - beginTime;

        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(pointer)) {
            try {
            // A nonzero return means a real-time status reply arrived within 3000 ms. Only then is
            // the buffer cleared and the receipt sent.
            if (AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(pointer, 3000) != 0) {
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(pointer);

                PrintLogo(pointer);
                PrintHeader(pointer);
                PrintBody(pointer);
                PrintFooter(pointer);
                PrintBanner(pointer);

                // Waits up to 10000 ms for the printer to report that the job finished.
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

    /**
     * The logo image is loaded from the host address while this worker thread blocks, and only
     * when printLogo is set.
     */
    private void PrintLogo(Pointer pointer) {
        if (printLogo) {
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
            P2ConnectUtils.PrintImage(pointer, bitmap);
        }
    }

    private void PrintHeader(Pointer pointer) {

        CompaniesModel companiesModel = new CompaniesModel(_Activity.get());
        CompaniesController company = companiesModel.getCompany(_DeviceSetting.getDeviceSettingCompanyCode());

        SellersModel sellersModel = new SellersModel(_Activity.get(), _DeviceSetting);
        SellersController seller = sellersModel.getSeller(_DeviceSetting.getDeviceSettingSellerCode());

        // A name longer than ChartLength is cut to exactly 32 characters and gets no newline. A
        // shorter name is trimmed and ends with a newline.
        String companyName;
        if (company.getCompanyName().length() > ChartLength) {
            companyName = company.getCompanyName().substring(0, ChartLength);
        } else {
            companyName = company.getCompanyName().trim() + "\n";
        }

        String rnc = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
        // A 12-hour clock with an AM/PM marker. The extra newline leaves a blank line before the
        // title.
        String date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
        String sellerName = "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        // Bold is on only for the company name and is turned off before the address.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, companyName);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, company.getCompanyAddress() + "\r\n");
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, rnc);
        P2ConnectUtils.PrintNormalText(pointer, date);
        P2ConnectUtils.PrintTitle(pointer, "LISTADO DE INV.\r\n\n");
        P2ConnectUtils.PrintNormalText(pointer, sellerName);

        if (this.fromDate != null && this.toDate != null) {
            P2ConnectUtils.PrintNormalText(pointer, "Desde: " + this.fromDate + "\r\n");
            P2ConnectUtils.PrintNormalText(pointer, "Hasta: " + this.toDate + "\r\n");
        }
    }

    /**
     * The first session value selects which inventory list is loaded. Each product takes two
     * lines: its name cut by ChartLength - 1, then its reference and stock.
     */
    private void PrintBody(Pointer pointer) {

        final String[] _session = getSessionVars();
        final ProductWarehousesModel productWarehousesModel = new ProductWarehousesModel(_Activity.get(), _DeviceSetting);
        final ArrayList<ProductWarehousesController> productWarehouses = productWarehousesModel.getInventoryList(_session[0]);

        P2ConnectUtils.PrintHorizontalLine(pointer, 1);
        // "Referencia" (10) plus 12 spaces plus "Existencia" (10) makes 32 characters, matching
        // ChartLength.
        P2ConnectUtils.PrintDetailsHeader(pointer, "Referencia" + ADGString.space(12) + "Existencia\r\n");
        P2ConnectUtils.PrintHorizontalLine(pointer, 1);

        if (!productWarehouses.isEmpty()) {
            for (ProductWarehousesController productWarehouse : productWarehouses) {
                P2ConnectUtils.PrintNormalText(pointer, ADGString.substring(productWarehouse.getProductName(), 0, ChartLength - 1) + "\r\n");
                // The reference is padded to 18 characters using its trimmed length, and the stock
                // is right-aligned within 14. For example, reference "AB12" gets 14 spaces, and a
                // formatted stock of 8 characters gets 6 spaces, so 4 + 14 + 6 + 8 = 32.
                P2ConnectUtils.PrintNormalText(pointer,
                        productWarehouse.getProductReference()
                                + ADGString.space(18 - productWarehouse.getProductReference().trim().length())
                                + ADGString.space(14 - ADGString.DecimalFormat(productWarehouse.getInStock()).trim().length())
                                + ADGString.DecimalFormat(productWarehouse.getInStock()) + "\r\n\n");
            }
        }

        P2ConnectUtils.PrintHorizontalLine(pointer, 1);
        // An empty list still prints the line rule and a total of 0.
        P2ConnectUtils.PrintNormalText(pointer, "TOTAL DE PRODUCTOS: " + productWarehouses.size() + "\r\n\n");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 3);
    }

    private void PrintFooter(Pointer pointer) {
        // Scale and alignment are set again so the footer does not depend on what earlier helpers
        // left set.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "SDM - ACMESOFT");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

    }

    /**
     * The three-line feed runs even when the banner is off, pushing the last printed line past the
     * cutter.
     */
    private void PrintBanner(Pointer pointer) {
        if (printBanner) {
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
            P2ConnectUtils.PrintImage(pointer, bitmap);
        }
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 3);
    }

    /**
     * Called from the worker thread, so the toast is posted to the UI thread. The activity
     * reference is read again inside the lambda.
     */
    private void ShowMessage(final String message) {
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * The message is updated on every call, but the dialog is shown only on the first one, so
     * repeated calls reuse the same dialog.
     */
    private void ShowProgressDialog(final String message) {
        _Activity.get().runOnUiThread(() -> {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        });
    }

    /**
     * Dismisses the dialog only if it is showing, so calling this twice does no harm.
     */
    private void HideProgressDialog() {
        _Activity.get().runOnUiThread(() -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }

}
