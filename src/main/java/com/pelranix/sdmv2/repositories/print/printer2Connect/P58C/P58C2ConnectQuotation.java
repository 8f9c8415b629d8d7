/*
 * Prints a sales quotation for one order on a Bluetooth receipt printer through the AutoReplyPrint
 * native library, run as a Runnable. run() first tries to turn the Bluetooth adapter on, then
 * SetPrinter makes one attempt per copy. Each attempt calls Print, which opens an SPP port to the
 * user's printer address, checks the real-time status, and sends logo, header, body, footer and
 * banner in that order. It then queries the print result and closes the port. Each attempt yields
 * a PrintResult that CalculateResults folds into a summary toast. The work blocks on port timeouts
 * and sleeps, while every dialog and toast change is posted to the UI thread.
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect.P58C;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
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

public class P58C2ConnectQuotation extends Repository implements Runnable {
    private final String TAG = "P58C2Connect";
    private final OrdersHeaderController orderHeader;
    private final ArrayList<DetailsOfTheOrderController> orderDetails;
    /**
     * Width in characters of the underscore signature line drawn by PrintFooter; the header and
     * body also cut text at a literal 32.
     */
    private final int ChartLength = 32;
    private final int copies;
    private final boolean printLogo;
    private final boolean printBanner;
    /**
     * Milliseconds slept after every copy, including the last one.
     */
    private final int interval;
    private final String bluetoothAddress;
    private final CustomProgressBarSpinner progressDialog;

    // Constructor
    public P58C2ConnectQuotation(OrdersHeaderController orderHeader, ArrayList<DetailsOfTheOrderController> orderDetails) {
        this.orderHeader = orderHeader;
        this.orderDetails = orderDetails;
        // Copies, logo, banner and interval are fixed here with no other way to set them, so
        // SetPrinter makes exactly one print attempt.
        this.copies = 1;
        this.printLogo = true;
        this.printBanner = true;
        this.interval = 1000;
        // The address is read, upper-cased and trimmed once, so a later change to the user's
        // setting does not affect this job.
        this.bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();
        this.progressDialog = new CustomProgressBarSpinner(_Activity.get());
        this.progressDialog.setCancelable(false);
    }

    // Run
    @Override
    public void run() {
        // Enable Bluetooth
        EnableBluetooth();

        // Set Printer
        SetPrinter();
    }

    // Enable Bluetooth
    private void EnableBluetooth() {
        // The null check below covers the case where no adapter is returned.
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());

        // Only an existing adapter that is switched off needs work; an adapter that is already on
        // is left alone.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            // If either permission is missing, the method returns without a message and run()
            // still goes on to SetPrinter.
            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != android.content.pm.PackageManager.PERMISSION_GRANTED) return;

            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) != android.content.pm.PackageManager.PERMISSION_GRANTED) return;

            // Adapter could not be enabled
            if (!bluetoothAdapter.enable()) ShowMessage("Error al habilitar el adaptador bluetooth");
        }
    }

    // Set Printer
    private void SetPrinter() {
        // Show Progress Dialog
        ShowProgressDialog("Iniciando");

        // Holds one entry per attempt, in copy order; an entry is null when Print threw.
        List<PrintResult> results = new ArrayList<>(copies);

        // Print
        for (int nTestIndex = 0; nTestIndex < copies; ++nTestIndex) {
            Log.i(TAG, "Ejecutando" + (nTestIndex + 1) + "prueba de carrera ");
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));

            // Stays null if Print throws, and CalculateResults then reports that copy as an open
            // failure.
            PrintResult result = null;
            try {
                // Print
                result = Print();
            }
            catch (Throwable tr) {
                tr.printStackTrace();
            }

            results.add(result);
            Log.i(TAG, "No." + (nTestIndex + 1) + " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));
            ShowMessage("No." + (nTestIndex + 1) + " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));

            // With the defaults, the dialog stays up at least one second after the single copy
            // finishes.
            if (interval > 0) {
                try {
                    Thread.sleep(interval);
                }
                catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        }

        // HIDE progress dialog
        HideProgressDialog();

        // Show final message
        ShowMessage("Fin de la impresión\r\n" + CalculateResults(results));
    }

    // Open printer Port
    private Pointer OpenPort() {
        // Open Bluetooth SPP port
        Pointer port = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);

        // Log result open port
        Log.i(TAG, port == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto");

        // Show message
        ShowMessage(port != Pointer.NULL ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión");

        // On failure this is Pointer.NULL; Print tests it with CP_Port_IsOpened rather than
        // comparing it.
        return port;
    }

    // Calculate the final result
    private String CalculateResults(List<PrintResult> results) {
        // Open time is summed over successful attempts only, so the average below ignores failed
        // ones.
        long test_ok_count = 0;
        long test_ok_open_ms = 0;

        StringBuilder open_failed_list = new StringBuilder();
        StringBuilder begin_query_failed_list = new StringBuilder();
        StringBuilder end_query_failed_list = new StringBuilder();

        // Copy numbers in the lists are 1-based, i + 1.
        for (int i = 0; i < results.size(); ++i) {
            PrintResult result = results.get(i);
            if (result != null) {
                switch (result.result_code) {
                    case PrintResult.Result_OK: {
                        ++test_ok_count;
                        test_ok_open_ms += result.open_ms;
                        break;
                    }
                    case PrintResult.Result_OpenFailed: {
                        // Open failures are joined with ", " and the two query lists with ",", and
                        // every list keeps a trailing separator.
                        open_failed_list.append(i + 1);
                        open_failed_list.append(", ");
                        break;
                    }
                    case PrintResult.Result_BeginQueryFailed: {
                        begin_query_failed_list.append(i + 1);
                        begin_query_failed_list.append(",");
                        break;
                    }
                    case PrintResult.Result_EndQueryFailed: {
                        end_query_failed_list.append(i + 1);
                        end_query_failed_list.append(",");
                        break;
                    }
                }
            }
            else {
                // A null result means Print threw, even after the port had opened, yet it is still
                // listed as an open failure.
                open_failed_list.append(i + 1);
                open_failed_list.append(", ");
            }
        }

        StringBuilder msg = new StringBuilder();

        msg.append("Impresión aprobada: "); msg.append(test_ok_count); msg.append("\r\n");

        if (test_ok_count > 0) {
            // This uses integer division: successful opens of 120 ms and 135 ms give 255 / 2 = 127
            // ms.
            msg.append("Tiempo promedio para abrir puertos: "); msg.append(test_ok_open_ms / test_ok_count); msg.append("ms");msg.append("\r\n");
        }

        // The failure block appears only if at least one attempt did not succeed, and all three
        // lines print even when their list is empty.
        if (test_ok_count < results.size()) {
            msg.append("Falló al abrir: "); msg.append(open_failed_list); msg.append("\r\n");
            msg.append("Consulta fallida antes de imprimir: "); msg.append(begin_query_failed_list); msg.append("\r\n");
            msg.append("Consulta fallida después de imprimir: "); msg.append(end_query_failed_list); msg.append("\r\n");
        }

        return msg.toString();
    }

    // Print
    private PrintResult Print() {
        PrintResult result = new PrintResult();
        // The timing covers only OpenPort, including posting its toast, and not the printing
        // itself.
        long beginTime = System.currentTimeMillis();

        // Open port
        Pointer port = OpenPort();
        long endTime = System.currentTimeMillis();
        result.open_ms = endTime - beginTime;

        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(port)) {
            try {
            // Query RT status
            int rt_status = AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(port, 3000);
            if (rt_status != 0) {
                // Clean the printer buffer
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(port);

                // Print logo
                PrintLogo(port);

                // Print Header
                PrintHeader(port);

                // Print Body
                PrintBody(port);

                // Print Footer
                PrintFooter(port);

                // Print Banner
                PrintBanner(port);

                // Query print result
                boolean print_query_ret = AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(port, 10000);
                if (print_query_ret) {
                    // Print successfully
                    result.result_code = PrintResult.Result_OK;
                } else {
                    // Print result query failed
                    result.result_code = PrintResult.Result_EndQueryFailed;
                }
            } else {
                // Query RT status failed
                result.result_code = PrintResult.Result_BeginQueryFailed;
            }

            // Close port
            } finally {
                // The port is closed even when a print step throws; the exception then reaches
                // SetPrinter, which records null.
                AutoReplyPrint.INSTANCE.CP_Port_Close(port);
            }
        } else {
            // Open port failed
            result.result_code = PrintResult.Result_OpenFailed;
        }

        return result;
    }

    // Print Logo
    private void PrintLogo(Pointer port) {
        if (printLogo) {
            // The logo is fetched from the host on each print, on the worker thread.
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
            P2ConnectUtils.PrintImage(port, bitmap);
        }
    }

    // Print Header
    private void PrintHeader(Pointer port) {
        // Get details company
        CompaniesController infoCompany = new CompaniesModel(_Activity.get()).getCompany(orderHeader.getOrderCompanyID());
        // Get seller
        SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(orderHeader.getOrderSellerCode());
        // Company Address Full
        String companyAddressFull = infoCompany.getCompanyAddress();

        String companyName;
        // Names longer than 32 characters are cut to 32 with no trailing newline, while shorter
        // names are trimmed and get "\n".
        if (infoCompany.getCompanyName().length() > 32) {
            companyName = infoCompany.getCompanyName().substring(0, 32);
        }
        else {
            companyName = infoCompany.getCompanyName().trim() + "\n";
        }

        String rncCompany = "RNC #: " + infoCompany.getCompanyRnc() + ", " + infoCompany.getCompanyPhones() + "\r\n";
        // This line uses the device's current time at printing; the order's own date is printed
        // later in PrintBody.
        String orderDate = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
        String sellerInfo = "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";

        // Company Name
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        // Bold is turned on only for the company name and cleared right after it.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 1); // Bold
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, companyName);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 0); // Not bold
        // Company Address
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, companyAddressFull + "\r\n");

        // Print RNC
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, rncCompany);

        // Print date
        P2ConnectUtils.PrintNormalText(port, orderDate);

        // Title quotation
        P2ConnectUtils.PrintTitle(port, "COTIZACION\r\n\n");

        // Seller name
        P2ConnectUtils.PrintNormalText(port, sellerInfo);

        // Horizontal Line
        P2ConnectUtils.PrintHorizontalLine(port, 1);
    }

    // Print Body
    private void PrintBody(Pointer port) {
        // Header Cart
        String orderID = "ID TRANSACCION: "  + orderHeader.getOrderID() + "\r\n";
        // formatDateTime is called twice, and its parts 0 and 1 are joined with a space.
        String orderDate = "FECHA: " + DateTime.formatDateTime(orderHeader.getOrderDate())[0] + " " + DateTime.formatDateTime(orderHeader.getOrderDate())[1] + "\r\n";
        String customerName = "CLIENTE: " + orderHeader.getOrderCustomerCode() + " - " + orderHeader.getOrderCustomerName() + "\r\n";
        // The fixed gaps make columns of 10, 7, 8 and 7 characters, 32 in all, lining up with the
        // detail rows built below.
        String headerOrderDetails = "CANT" + ADGString.space(6) + "PRECIO" + ADGString.space(1) + "DESC" + ADGString.space(4) + "IMPORTE" + "\r\n";

        // Print order header
        P2ConnectUtils.PrintNormalText(port, orderID);
        P2ConnectUtils.PrintNormalText(port, orderDate);
        P2ConnectUtils.PrintNormalText(port, customerName);

        // Horizontal Line
        P2ConnectUtils.PrintHorizontalLine(port, 1);

        // Print order details
        P2ConnectUtils.PrintNormalText(port, headerOrderDetails);

        // Horizontal Line
        P2ConnectUtils.PrintHorizontalLine(port, 1);

        //Body Cart
        for (DetailsOfTheOrderController orderDetail : orderDetails) {
            String details;
            String productIdAndName;
            String discountPercent;
            String orderQuantity;

            // The amount is list price times quantity before any discount; the discount appears
            // only as a percent column.
            double amount = orderDetail.getOrderItemListPrice() * orderDetail.getOrderItemQuantity();

            // Whole values drop the decimal part: 10.0 prints as "10%", while 2.5 stays "2.5%".
            if ((orderDetail.getOrderItemDiscountPercent() % 1) == 0) {
                discountPercent = (int) orderDetail.getOrderItemDiscountPercent() + "%";
            }
            else {
                discountPercent = orderDetail.getOrderItemDiscountPercent() + "%";
            }

            // The same rule applies to quantity: 3.0 prints as "3" and 1.5 stays "1.5".
            if ((orderDetail.getOrderItemQuantity() % 1) == 0) {
                orderQuantity = String.valueOf((int) orderDetail.getOrderItemQuantity());
            }
            else {
                orderQuantity = String.valueOf(orderDetail.getOrderItemQuantity());
            }

            // The row pads to widths 6, 10, 5 and 11, 32 in all. Example: quantity "3" gets 5
            // spaces, price "125.5" gets 5 spaces, "10%" gets 2 spaces, and the amount "376.50"
            // gets 5 spaces. The price uses Double's plain string form, while the amount always
            // has two decimals in US format.
            details = orderQuantity + ADGString.space(6 - orderQuantity.length()) + ADGString.space(10 - String.valueOf(orderDetail.getOrderItemListPrice()).length()) + orderDetail.getOrderItemListPrice() + ADGString.space(5 - discountPercent.length()) + discountPercent + ADGString.space(11 - String.format(Locale.US, "%.2f", amount).length()) + (String.format(Locale.US, "%.2f", amount)) + "\n";

            productIdAndName = orderDetail.getOrderItemProductReference() + " - " + orderDetail.getOrderItemProductName();

            // The reference-and-name line is cut to 32 characters, with no wrapping.
            if (productIdAndName.length() > 32) {
                productIdAndName = productIdAndName.substring(0, 32);
            }

            P2ConnectUtils.PrintNormalText(port, details);
            P2ConnectUtils.PrintNormalText(port, productIdAndName + "\r\n");

        }

        P2ConnectUtils.PrintHorizontalLine(port, 1);

        // Padding is 12 minus the trimmed length of the formatted amount, but the untrimmed
        // formatted text is appended.
        String orderSubtotal = "SUB-TOTAL " + ADGString.space(12 - ADGString.DecimalFormat(orderHeader.getOrderGrossAmount()).trim().length()) + ADGString.DecimalFormat(orderHeader.getOrderGrossAmount()) + "\r\n";
        String orderDiscount = "DESCUENTO " + ADGString.space(12 - ADGString.DecimalFormat(orderHeader.getOrderDiscountAmount()).trim().length()) + ADGString.DecimalFormat(orderHeader.getOrderDiscountAmount()) + "\r\n";
        String orderTax =  "ITBIS " + ADGString.space(12 - ADGString.DecimalFormat(orderHeader.getOrderTaxAmount()).trim().length()) + ADGString.DecimalFormat(orderHeader.getOrderTaxAmount()) + "\r\n";
        String orderAmount = "TOTAL " + ADGString.space(12 - ADGString.DecimalFormat(orderHeader.getOrderAmount()).trim().length()) + ADGString.DecimalFormat(orderHeader.getOrderAmount()) + "\r\n";

        // Alignment 2 and bold apply to the four total lines only; bold is cleared after them.
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, orderSubtotal);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, orderDiscount);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, orderTax);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, orderAmount);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
    }

    // Print Footer
    private void PrintFooter(Pointer port) {
        // Alignment and scale are reset first, so the signature line is not drawn with the right
        // alignment and bold of the totals.
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);

        // Draw a horizontal line
        P2ConnectUtils.PrintChartLine(port, "_", ChartLength);

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);

        String middleText = "Firma Vendedor" + "\r\n\n";
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, middleText);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        String footerText = "SDM - ACME SOFTWARE";
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, footerText);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 1);
    }

    // Print Banner
    private void PrintBanner(Pointer port) {
        if (printBanner) {
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
            P2ConnectUtils.PrintImage(port, bitmap);
        }

        // These three feed lines are sent even when printBanner is false.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
    }

    // Show messages
    private void ShowMessage(String message) {
        // Posting through runOnUiThread lets the worker thread raise toasts, and the activity is
        // looked up again on the UI thread.
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    // Show Progress dialog
    private void ShowProgressDialog(String message) {
        // The message is updated on every call, and show() runs only the first time, so repeated
        // calls reuse one dialog.
        _Activity.get().runOnUiThread(() -> {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) progressDialog.show();
        });
    }

    // Hide progress dialog
    private void HideProgressDialog() {
        _Activity.get().runOnUiThread(() -> {
            // Dismissal is guarded by isShowing, so calling this when the dialog was never shown
            // does nothing.
            if (progressDialog.isShowing()) progressDialog.dismiss();
        });
    }
}
