/*
 * Prints an inventory restocking report over Bluetooth to a 58 mm receipt printer through the
 * AutoReplyPrint library. run first tries to switch the Bluetooth adapter on, then SetPrinter
 * prints the set number of copies. For each copy, Print opens an SPP port, checks the printer
 * status, and writes the logo, header, body, footer and banner in that order before closing the
 * port. Each result goes into a list that CalculateResults sums up. UI feedback (toasts and one
 * shared progress dialog) is posted with runOnUiThread, so the job can run off the main thread.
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
import com.pelranix.sdmv2.controllers.InventoryController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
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

public class P58C2ConnectRestocking extends Repository implements Runnable {

    private final String TAG = "P58C2Connect";
    /**
     * Characters per printed line. It is used to cut the company and product names, and the body
     * columns (18 + 14) add up to it.
     */
    private final int ChartLength = 32;
    private final String fromDate, toDate;
    private final int copies;
    private final int interval;
    private final String bluetoothAddress;

    /**
     * Both flags are always true here. PrintBanner feeds three lines whether or not the banner
     * prints.
     */
    private final boolean printLogo, printBanner;

    private final CustomProgressBarSpinner progressDialog;

    /**
     * Copies and the pause between copies are fixed at 1 and 1000 ms. fromDate and toDate are
     * passed unchanged to the restocking query, and they appear on the ticket only when both are
     * non-null.
     */
    public P58C2ConnectRestocking(String fromDate, String toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.copies = 1;
        this.printLogo = true;
        this.printBanner = true;
        this.interval = 1000;
        // Reads the address once from the inherited user, so a change made after construction is
        // not seen. Upper-casing and trimming give the form passed to CP_Port_OpenBtSpp.
        this.bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();
        // One dialog is shared by every copy. ShowProgressDialog only changes its text while it is
        // already visible.
        this.progressDialog = new CustomProgressBarSpinner(_Activity.get());
        progressDialog.setCancelable(false);
    }

    @Override
    public void run() {
        // SetPrinter runs whatever the Bluetooth check finds.
        EnableBluetooth();
        SetPrinter();
    }

    /**
     * Esto verifica si el adaptador bluetooth, del dispositivo, está encendido,
     * si no lo está y se tienen los permisos, lo enciende o muestra un mensaje de error
     */
    private void EnableBluetooth() {
        // A null adapter or one that is already on skips the block entirely, and printing still
        // goes ahead.
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            // If either permission is missing, the method returns without a message. The printer
            // is then used with the adapter still off.
            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED)
                return;

            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED)
                return;

            // enable() only starts the switch-on. Any failure reported here is shown as a toast
            // and does not stop printing.
            if (!bluetoothAdapter.enable())
                ShowMessage("Error al habilitar el adaptador bluetooth");
        }
    }

    private void SetPrinter() {
        ShowProgressDialog("Iniciando");

        List<PrintResult> testResultList = new ArrayList<>();

        // With copies fixed at 1, the loop runs once. Each pass opens and closes its own port
        // inside Print.
        for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++) {

            Log.i(TAG, "Imprimiendo copia " + (nTestIndex + 1));
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));
            // A Throwable from Print leaves this null. CalculateResults then counts the null as an
            // open failure.
            PrintResult testResult = null;
            try {
                testResult = Print();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            testResultList.add(testResult);
            Log.i(TAG, "No." + (nTestIndex + 1) + " Impresión " + (((testResult != null) && (testResult.result_code == PrintResult.Result_OK)) ? "exitosa" : "fallida"));
            ShowMessage("No." + (nTestIndex + 1) + " Impresión " + (((testResult != null) && (testResult.result_code == PrintResult.Result_OK)) ? "exitosa" : "fallida"));

            ShowProgressDialog("Retire la copia " + (nTestIndex + 1));

            // The pause gives time to tear off the copy announced in the dialog before the next
            // one starts. It also runs after the last copy, so the summary appears about one
            // second later.
            if (interval > 0) {
                try {
                    Thread.sleep(interval);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        HideProgressDialog();

        String testResultString = CalculateResults(testResultList);
        ShowMessage("Fin de la impresión\r\n" + testResultString);
    }

    /**
     * Returns Pointer.NULL when the port cannot be opened. Print checks the handle with
     * CP_Port_IsOpened instead of comparing it to null.
     */
    private Pointer OpenPort() {
        AutoReplyPrint lib = AutoReplyPrint.INSTANCE;

        Pointer hPort;

        //Abrir el puerto
        hPort = lib.CP_Port_OpenBtSpp(this.bluetoothAddress, 0);
        Log.i(TAG, ((hPort == Pointer.NULL) ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto"));
        ShowMessage(((hPort == Pointer.NULL) ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto"));

        return hPort;
    }

    /**
     * Builds the text summary from the per-copy results, where position i is reported as copy i +
     * 1. For example, results OK(open 300 ms), null, OK(open 500 ms) give "aprobada: 2", an
     * average of 800 / 2 = 400 ms, and "Falló al abrir: 2, ".
     */
    private String CalculateResults(List<PrintResult> printResultList) {
        long test_ok_count = 0;

        long test_ok_open_ms = 0;
        StringBuilder test_open_failed_list = new StringBuilder();
        StringBuilder test_begin_query_failed_list = new StringBuilder();
        StringBuilder test_end_query_failed_list = new StringBuilder();

        for (int i = 0; i < printResultList.size(); i++) {
            PrintResult printResult = printResultList.get(i);

            if (printResult != null) {
                switch (printResult.result_code) {
                    case PrintResult.Result_OK:
                        test_ok_count += 1;
                        test_ok_open_ms += printResult.open_ms;
                        break;
                    case PrintResult.Result_OpenFailed:
                        test_open_failed_list.append(i + 1).append(", ");
                        break;
                    case PrintResult.Result_BeginQueryFailed:
                        test_begin_query_failed_list.append(i + 1).append(",");
                        break;
                    case PrintResult.Result_EndQueryFailed:
                        test_end_query_failed_list.append(i + 1).append(",");
                        break;
                    default:
                        break;
                }
            } else {
                // A null entry comes from an exception in Print, and it is reported in the
                // open-failure list.
                test_open_failed_list.append(i + 1).append(", ");
            }
        }

        StringBuilder testResultStringBuilder = new StringBuilder();
        testResultStringBuilder.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");
        // The guard avoids division by zero when no copy succeeded. The average is integer
        // division, so fractions of a millisecond are dropped.
        if (test_ok_count > 0) {
            testResultStringBuilder.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms").append("\r\n");
        }

        // The three failure lines appear only when some copy was not OK, and an empty list still
        // prints its label.
        if (test_ok_count < printResultList.size()) {
            testResultStringBuilder.append("Falló al abrir: ").append(test_open_failed_list).append("\r\n");
            testResultStringBuilder.append("Consulta fallida antes de imprimir: ").append(test_begin_query_failed_list).append("\r\n");
            testResultStringBuilder.append("Consulta fallida después de imprimir: ").append(test_end_query_failed_list).append("\r\n");
        }

        return testResultStringBuilder.toString();
    }

    /**
     * Imprimir
     *
     * @return PrintResult: código de retorno de la impresión
     */
    private PrintResult Print() {
        PrintResult printResult = new PrintResult();

        // Only the port opening is timed. This includes posting the toast in OpenPort but none of
        // the printing.
        long timer_begin = System.currentTimeMillis();

        Pointer hPrinter = OpenPort();

        long timer_end = System.currentTimeMillis();
        printResult.open_ms = timer_end - timer_begin;
        // Print returns Result_OpenFailed without ever closing the port when it did not open.
        // Every other path goes through the finally block.
        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(hPrinter)) {
            try {
            /* Printer Query First (if printer is not busy) */
            int qrtStatus = AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(hPrinter, 3000/*millis*/);
            // A nonzero status within the 3000 ms wait is the go-ahead. The buffer is then cleared
            // so leftover data is not printed ahead of the ticket.
            if (qrtStatus != 0) {
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(hPrinter);

                PrintLogo(hPrinter);

                PrintHeader(hPrinter);

                PrintBody(hPrinter);

                PrintFooter(hPrinter);

                PrintBanner(hPrinter);

                /* Pending Waiting, Print Result Query (if printer is ok and with paper) */
                if (AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(hPrinter, 10000/*millis*/)) {
                    // OK needs the printer to confirm the whole job within 10000 ms. Any other
                    // outcome is recorded as a failed end query.
                    printResult.result_code = PrintResult.Result_OK;
                } else {
                    printResult.result_code = PrintResult.Result_EndQueryFailed;
                }
            } else {
                printResult.result_code = PrintResult.Result_BeginQueryFailed;
            }
            } finally {
                // The close also runs when a print step throws. The exception then goes on to the
                // catch in SetPrinter.
                AutoReplyPrint.INSTANCE.CP_Port_Close(hPrinter);
            }
        } else {
            printResult.result_code = PrintResult.Result_OpenFailed;
        }

        return printResult;
    }

    /**
     * The logo is downloaded from the host at each print, on the calling thread, before it is sent
     * as an image.
     */
    private void PrintLogo(Pointer hPrinter) {
        if (this.printLogo) {
            Bitmap imagenAPrint = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
            P2ConnectUtils.PrintImage(hPrinter, imagenAPrint);
        }
    }

    /**
     * Looks up the company and seller from the device setting's codes. The getters are called on
     * the results without a null check.
     */
    private void PrintHeader(Pointer hPrinter) {
        //región compañía
        CompaniesModel companiesModel = new CompaniesModel(_Activity.get());
        CompaniesController company = companiesModel.getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
        //endregión compañía

        //región vendedor
        SellersModel sellersModel = new SellersModel(_Activity.get(), _DeviceSetting);
        SellersController seller = sellersModel.getSeller(_DeviceSetting.getDeviceSettingSellerCode());
        //endregión vendedor

        String companyName, companyRNC, date, sellerName;

        // A name longer than 32 characters is cut to 32, which fills the line, and gets no newline
        // appended. A shorter name is trimmed and followed by "\n".
        if (company.getCompanyName().length() > ChartLength) {
            companyName = company.getCompanyName().substring(0, ChartLength);
        } else {
            companyName = company.getCompanyName().trim() + "\n";
        }

        companyRNC = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
        date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
        sellerName = "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPrinter, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hPrinter, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPrinter, companyName);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hPrinter, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPrinter, company.getCompanyAddress() + "\r\n");
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPrinter, companyRNC);

        P2ConnectUtils.PrintNormalText(hPrinter, date);

        P2ConnectUtils.PrintTitle(hPrinter, "REPOSICION INV.\r\n\n");

        P2ConnectUtils.PrintNormalText(hPrinter, sellerName);

        // The date range lines print only when both bounds are present.
        if (fromDate != null && toDate != null) {
            P2ConnectUtils.PrintNormalText(hPrinter, "Desde: " + fromDate + "\r\n");
            P2ConnectUtils.PrintNormalText(hPrinter, "Hasta: " + toDate + "\r\n");
        }
    }

    private void PrintBody(Pointer hPrinter) {
        // This is the width of the quantity column, right-aligned. It is also the gap between
        // "Referencia" (10) and "Cantidad" (8) in the header: 10 + 14 + 8 = 32.
        int referenceLength = 14;
        //recuperar producto
        DetailsOfTheInvoiceModel detailsOfTheInvoiceModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);
        // The same fromDate and toDate passed to the constructor filter the rows. An empty list
        // still prints the lines and a total of 0.
        ArrayList<InventoryController> inventoryRestockingList = detailsOfTheInvoiceModel.getRestocking(fromDate, toDate);

        StringBuilder productReference;

        P2ConnectUtils.PrintHorizontalLine(hPrinter, 1);
        P2ConnectUtils.PrintDetailsHeader(hPrinter, "Referencia" + ADGString.space(referenceLength) + "Cantidad\r\n");
        P2ConnectUtils.PrintHorizontalLine(hPrinter, 1);

        if (!inventoryRestockingList.isEmpty()) {
            for (InventoryController inventory : inventoryRestockingList) {
                //Nombre Producto
                P2ConnectUtils.PrintNormalText(hPrinter, ADGString.substring(inventory.getProductName(), 0, this.ChartLength - 1) + "\r\n");

                //Referencia
                int spaceLength = 18 - inventory.getProductReference().trim().length();
                // The padding is counted from the trimmed reference, which pads it to an
                // 18-character column. For example, "ABC123" (6 characters) gets 12 spaces.
                productReference = new StringBuilder().append(inventory.getProductReference()).append(ADGString.space(spaceLength));

                //Cantidad
                int quantitySpace = referenceLength - ADGString.DecimalFormat(inventory.getProductQuantity()).trim().length();
                // Right-aligns the quantity in 14 characters. For example, a formatted quantity of
                // 5 characters gets 9 spaces, so the row is 18 + 14 = 32 wide.
                productReference.append(ADGString.space(quantitySpace)).append(ADGString.DecimalFormat(inventory.getProductQuantity())).append("\r\n");

                P2ConnectUtils.PrintNormalText(hPrinter, productReference.toString() + "\n");
            }
        }

        P2ConnectUtils.PrintHorizontalLine(hPrinter, 1);
        // The total counts list rows, that is product lines, not the sum of quantities.
        P2ConnectUtils.PrintNormalText(hPrinter, "TOTAL DE PRODUCTOS: " + inventoryRestockingList.size() + "\r\n\n");

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hPrinter, 3);
    }

    /**
     * Resets the text scale and uses the same alignment value as the header, so the footer line is
     * centered the same way.
     */
    private void PrintFooter(Pointer hPrinter) {
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hPrinter, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPrinter, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPrinter, "SDM - ACME SOFT");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hPrinter, 1);
    }

    private void PrintBanner(Pointer hPrinter) {
        if (this.printBanner) {
            Bitmap imagenAPrint = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
            P2ConnectUtils.PrintImage(hPrinter, imagenAPrint);
        }
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hPrinter, 3);
    }

    /**
     * Posts the toast to the UI thread, which lets any thread, including the print loop, call it.
     */
    private void ShowMessage(String message) {
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * Reuses the visible dialog and only replaces its text, so repeated calls during a copy do not
     * stack dialogs.
     */
    private void ShowProgressDialog(String mensaje) {
        _Activity.get().runOnUiThread(() -> {
            progressDialog.setMessage(mensaje);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        });
    }

    /**
     * The isShowing check makes a second call, or a call before any show, harmless.
     */
    private void HideProgressDialog() {
        _Activity.get().runOnUiThread(() -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }
}
