/*
 * Prints one sales order as a receipt on a Bluetooth printer through the AutoReplyPrint library,
 * and reports how each printed copy went. run() first turns the Bluetooth adapter on when it may,
 * then SetPrinter repeats Print once per copy. Each Print opens an SPP port to the stored address,
 * checks that the printer answers, clears its buffer, sends logo, header, body, footer and banner
 * in that order, waits for the print result and always closes the port. The outcome of each copy
 * is kept as a PrintResult, and CalculateResults turns the list into the closing summary. Progress
 * and messages are posted to the UI thread through _Activity, so run can work on a worker thread.
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect.P58C;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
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
import java.util.Locale;

public class P58C2ConnectOrder extends Repository implements Runnable {
    private final String TAG = "P58C2Connect";

    private final boolean printLogo;
    private final boolean printBanner;

    private final OrdersHeaderController orderHeader;
    private final ArrayList<DetailsOfTheOrderController> orderDetails;

    private final String bluetoothAddress;

    /**
     * Characters per printed line, used to cut long names and to draw the signature line; the
     * column layouts in PrintBody also add up to 32.
     */
    private final int ChartLength = 32;

    private final CustomProgressBarSpinner progressDialog;

    /**
     * Number of copies SetPrinter prints, and the pause in milliseconds after each one.
     */
    private final int copies;
    private final int interval;



    public P58C2ConnectOrder(
            OrdersHeaderController orderHeader,
            ArrayList<DetailsOfTheOrderController> orderDetails
    ) {

        this.orderHeader = orderHeader;
        this.orderDetails = orderDetails;

        this.copies = 1;

        /* ---- Formatos ---- */
        this.printLogo = true;
        this.printBanner = true;

        this.interval = 1000;

        /* ---- Otros ---- */
        this.bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();

        this.progressDialog = new CustomProgressBarSpinner(_Activity.get());
        // Not cancelable, so the spinner stays up until HideProgressDialog runs at the end of
        // SetPrinter.
        this.progressDialog.setCancelable(false);

    }

    @Override
    public void run() {

        // Enabling comes first so the adapter has been asked to turn on before the first port is
        // opened.
        this.EnableBluetooth();
        this.SetPrinter();

    }

    @SuppressLint("MissingPermission")
    private void EnableBluetooth() {

        // The adapter comes from the superclass; when it is null or already on, nothing is done.
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());

        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {

            // Both BLUETOOTH and BLUETOOTH_ADMIN must be granted; if either is missing the method
            // returns without a message and printing goes ahead anyway.
            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED)
                return;

            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED)
                return;

            // A false return from enable() only shows a toast and does not stop SetPrinter.
            if (!bluetoothAdapter.enable())
                this.ShowMessage("Error al habilitar el adaptador bluetooth");

        }

    }

    private void SetPrinter() {

        this.ShowProgressDialog("Iniciando");

        List<PrintResult> results = new ArrayList<>();

        // With copies set to 1 this loop runs once, but the summary logic works for any count.
        for (int nTestIndex = 0; nTestIndex < this.copies; nTestIndex++) {

            Log.i(this.TAG, "Ejecutando" + (nTestIndex + 1) + "prueba de carrera ");
            this.ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));

            PrintResult print = null;

            // Any Throwable from Print, including one from a print step after the port opened,
            // leaves print as null; CalculateResults counts a null entry as an open failure.
            try {
                print = this.Print();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }

            results.add(print);

            Log.i(TAG, "No." + (nTestIndex + 1) + " Impresión " + ((print != null && (print.result_code == PrintResult.Result_OK)) ? "exitosa" : "fallida"));
            this.ShowMessage("No." + (nTestIndex + 1) + " Impresión " + ((print != null && (print.result_code == PrintResult.Result_OK)) ? "exitosa" : "fallida"));

            // The pause also follows the last copy, so the final summary appears about one second
            // after the last result.
            if (this.interval > 0) {

                try {
                    Thread.sleep(this.interval);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }

            }

        }

        this.HideProgressDialog();
        this.ShowMessage("Fin de la impresión" + "\r\n" + CalculateResults(results));

    }

    @SuppressLint("MissingPermission")
    private Pointer OpenPort() {

        // The Bluetooth SPP port is opened on the stored address; the Pointer.NULL checks below
        // only set the log text and the toast, while Print decides success with CP_Port_IsOpened.
        Pointer hPort = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(this.bluetoothAddress, 0);
        Log.i(TAG, (hPort == Pointer.NULL) ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto");
        ShowMessage((hPort != Pointer.NULL) ? "Puerto de impresión abierto"  : "Error al abrir el puerto de impresión");

        return hPort;

    }

    /**
     * Builds the summary text. Each copy is counted by its position starting at 1, so a null or
     * open-failed third copy adds "3, " to the open-failure list.
     */
    private String CalculateResults(List<PrintResult> results) {

        long test_ok_count = 0;
        long test_ok_open_ms = 0;
        StringBuilder open_failed_list = new StringBuilder();
        StringBuilder begin_query_failed_list = new StringBuilder();
        StringBuilder end_query_failed_list = new StringBuilder();

        for (int i = 0; i < results.size(); i++) {

            PrintResult result = results.get(i);

            if (result == null) {

                open_failed_list.append(i + 1).append(", ");
                continue;

            }

            // Only the four listed result codes are counted; any other code is skipped and appears
            // in no list.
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

        }

        StringBuilder message = new StringBuilder();

        message.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");

        // The guard keeps the division from running with zero successes. The average is a long
        // division: two good copies opening in 800 and 901 ms give 1701 / 2 = 850 ms.
        if (test_ok_count > 0)
            message.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms").append("\r\n");

        // The three failure lines are added only when some copy did not succeed, and each line is
        // written even when its own list is empty.
        if (test_ok_count < results.size()) {

            message.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            message.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            message.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");

        }

        return message.toString();

    }

    private PrintResult Print() {

        PrintResult result = new PrintResult();

        // open_ms covers only the OpenPort call and is stored even when opening fails, but
        // CalculateResults averages it over successful copies only.
        long begin_ms = System.currentTimeMillis();

        Pointer hPort = OpenPort();

        long end_ms = System.currentTimeMillis();
        result.open_ms = end_ms - begin_ms;

        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(hPort)) {
            try {

            // A zero status from the real-time query, with timeout argument 3000, means the
            // printer did not answer, and nothing is sent.
            if (AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(hPort, 3000) != 0) {

                // The printer buffer is cleared before any content so leftover data from an
                // earlier job is not printed with this order.
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(hPort);

                this.PrintLogo(hPort);
                this.PrintHeader(hPort);
                this.PrintBody(hPort);
                this.PrintFooter(hPort);
                this.PrintBanner(hPort);

                // The result waits for the printer to report that the job finished, with timeout
                // argument 10000; if it does not, the copy is marked as failing after printing
                // even though the content was sent.
                if (AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(hPort, 10000))
                    result.result_code = PrintResult.Result_OK;
                else result.result_code = PrintResult.Result_EndQueryFailed;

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

            // The logo is fetched from the host for every copy, on the thread that runs Print.
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
            P2ConnectUtils.PrintImage(hPort, bitmap);

        }

    }

    private void PrintHeader(Pointer hPort) {

        CompaniesModel company_db = new CompaniesModel(_Activity.get());
        CompaniesController company = company_db.getCompany(this.orderHeader.getOrderCompanyID());

        SellersModel seller_db = new SellersModel(_Activity.get(), _DeviceSetting);
        SellersController seller = seller_db.getSeller(this.orderHeader.getOrderSellerCode());

        String companyName;
        String rncStr;
        String dateStr;
        String sellerStr;

        // Names longer than 32 characters are cut to the first 32 and get no line break; shorter
        // names are trimmed and end with a newline.
        if (company.getCompanyName().length() > this.ChartLength) {
            companyName = company.getCompanyName().substring(0, this.ChartLength);
        } else {
            companyName = company.getCompanyName().trim() + "\n";
        }

        rncStr = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
        dateStr = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
        sellerStr =  "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";

        // Alignment 1 and bold are set before the company name; bold is turned off straight after
        // it, while the alignment stays in effect for the address and RNC line.
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPort, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hPort, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, companyName);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hPort, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, company.getCompanyAddress() + "\r\n");
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, rncStr);

        P2ConnectUtils.PrintNormalText(hPort, dateStr);
        P2ConnectUtils.PrintTitle(hPort,"PEDIDO\r\n\n");
        P2ConnectUtils.PrintNormalText(hPort, sellerStr);
        P2ConnectUtils.PrintHorizontalLine(hPort, 1);

    }

    private void PrintBody(Pointer hPort) {

        String transactionIDStr = "ID TRANSACCION: " + this.orderHeader.getOrderID() + "\r\n";
        // Only the first two elements of the formatted order date are printed, joined by a space.
        String dateStr = "FECHA: " + DateTime.formatDateTime(this.orderHeader.getOrderDate())[0] + " " + DateTime.formatDateTime(this.orderHeader.getOrderDate())[1] + "\r\n";
        String customerStr = "CLIENTE: " + this.orderHeader.getOrderCustomerCode() + " - " + this.orderHeader.getOrderCustomerName() + "\r\n";
        // The column headers fill 32 characters: 4 + 6 + 6 + 1 + 4 + 4 + 7.
        String detailsHeaderStr = "CANT" + ADGString.space(6) + "PRECIO" + ADGString.space(1) + "DESC" + ADGString.space(4) + "IMPORTE" + "\r\n";

        P2ConnectUtils.PrintNormalText(hPort, transactionIDStr);
        P2ConnectUtils.PrintNormalText(hPort, dateStr);
        P2ConnectUtils.PrintNormalText(hPort, customerStr);
        P2ConnectUtils.PrintHorizontalLine(hPort, 1);

        P2ConnectUtils.PrintNormalText(hPort, detailsHeaderStr);
        P2ConnectUtils.PrintHorizontalLine(hPort, 1);

        for (DetailsOfTheOrderController detail : this.orderDetails) {

            // The amount is list price times quantity; the discount is shown in its column but is
            // not taken off this figure.
            double importe = (detail.getOrderItemListPrice() * detail.getOrderItemQuantity());
            String discountStr;
            String quantityStr;

            // Whole values print without decimals, so 10.0 becomes "10%" and 7.5 stays "7.5%"; the
            // quantity below follows the same rule.
            if (detail.getOrderItemDiscountPercent() % 1 == 0) {
                discountStr = (int) detail.getOrderItemDiscountPercent() + "%";
            } else {
                discountStr = detail.getOrderItemDiscountPercent() + "%";
            }

            if (detail.getOrderItemQuantity() % 1 == 0) {
                quantityStr = String.valueOf((int)detail.getOrderItemQuantity());
            } else {
                quantityStr = String.valueOf(detail.getOrderItemQuantity());
            }

            // The pad widths 6, 10, 5 and 11 add up to 32 characters. For quantity 3, price 12.5,
            // discount 10 and amount 37.50, the pads are 5, 6, 2 and 6, and the line is
            // 1+5+6+4+2+3+6+5 = 32 characters. Locale.US keeps a dot as the decimal separator
            // whatever the device locale is.
            String detailsStr = quantityStr + ADGString.space(6 - quantityStr.length()) +
                    ADGString.space(10-String.valueOf(detail.getOrderItemListPrice()).length()) +
                    detail.getOrderItemListPrice() +
                    ADGString.space(5 - discountStr.length()) +
                    discountStr +
                    ADGString.space(11-String.format(Locale.US, "%.2f", importe).length()) +
                    String.format(Locale.US, "%.2f", importe) + "\n";

            String productNameStr = detail.getOrderItemProductReference() + " - " + detail.getOrderItemProductName();

            // The reference and name go on their own line under the figures, cut to 32 characters.
            if (productNameStr.length() > this.ChartLength) {
                productNameStr = productNameStr.substring(0, this.ChartLength);
            }

            P2ConnectUtils.PrintNormalText(hPort, detailsStr);
            P2ConnectUtils.PrintNormalText(hPort, productNameStr + "\r\n");

        }

        P2ConnectUtils.PrintHorizontalLine(hPort, 1);

        // Each total is padded to 12 minus the trimmed length of its formatted value, and
        // alignment 2 then places the label and value together on the line.
        String subTotalStr = "SUB-TOTAL " + ADGString.space(12 - ADGString.DecimalFormat(this.orderHeader.getOrderGrossAmount()).trim().length()) + ADGString.DecimalFormat(this.orderHeader.getOrderGrossAmount()) + "\r\n";
        String discountStr = "DESCUENTO " + ADGString.space(12 - ADGString.DecimalFormat(this.orderHeader.getOrderDiscountAmount()).trim().length()) + ADGString.DecimalFormat(this.orderHeader.getOrderDiscountAmount()) + "\r\n";
        String itbisStr = "ITBIS " + ADGString.space(12 - ADGString.DecimalFormat(this.orderHeader.getOrderTaxAmount()).trim().length()) + ADGString.DecimalFormat(this.orderHeader.getOrderTaxAmount()) + "\r\n";
        String totalStr = "TOTAL " + ADGString.space(12-ADGString.DecimalFormat(this.orderHeader.getOrderAmount()).trim().length()) + ADGString.DecimalFormat(this.orderHeader.getOrderAmount()) + "\r\n";

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPort, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hPort,1);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, subTotalStr);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, discountStr);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, itbisStr);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, totalStr);

        // Bold is turned off before the footer so its text prints in normal weight.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hPort, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hPort,3);

    }

    private void PrintFooter(Pointer hPort) {

        // Alignment and text scale are reset here because the body left alignment 2 in effect;
        // alignment 1 applies to the signature block and the closing line.
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPort, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hPort, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPort, 1);

        // A 32-character underscore line gives the seller a place to sign above the caption.
        P2ConnectUtils.PrintChartLine(hPort,"_", this.ChartLength);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, "Firma Vendedor\r\n\n");

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hPort, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPort, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPort, "SDM - PELRANIX");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hPort,1);

    }

    private void PrintBanner(Pointer hPort) {

        // The banner is fetched the same way as the logo, from the host for every copy.
        if (this.printBanner) {

            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
            P2ConnectUtils.PrintImage(hPort, bitmap);

        }

        // Three blank lines are fed even when the banner is off, which moves the last printed
        // lines past the print head.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hPort, 3);

    }

    private void ShowMessage(final String message) {
        // Toasts are posted to the UI thread because SetPrinter and OpenPort may run on a worker
        // thread; the message is captured as final for the lambda.
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * One dialog is reused: each call only changes its text, and show() is called only when it is
     * not already showing, so repeated calls never stack dialogs.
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
     * The isShowing check makes a call with no dialog on screen do nothing.
     */
    private void HideProgressDialog() {
        _Activity.get().runOnUiThread(() -> {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        });
    }

}
