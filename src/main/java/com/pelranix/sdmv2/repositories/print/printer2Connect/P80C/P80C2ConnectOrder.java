/*
 * Prints a sales order to a Bluetooth SPP receipt printer through the AutoReplyPrint native
 * library and reports the outcome with toasts. run() tries to switch the Bluetooth adapter on,
 * then SetPrinter prints the configured number of copies. Each copy goes through Print, which
 * opens the port, queries the printer status, clears its buffer and emits logo, header, body,
 * footer and banner in that order, then waits for a print result and closes the port. The
 * PrintResult of every attempt is collected and summarised by CalculateResults. Toasts and the
 * progress dialog are posted through runOnUiThread, so they reach the UI thread from whatever
 * thread runs this object.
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

public class P80C2ConnectOrder extends Repository implements Runnable
{
    private final String TAG = "P80C2Connect";
    /**
     * Characters per printed line; the column widths in the detail header and item rows are
     * derived from it and add up to exactly 48.
     */
    private final int ChartLength = 48;
    private final OrdersHeaderController orderHeader;
    private final ArrayList<DetailsOfTheOrderController> orderDetails;
    private final String bluetoothAddress;
    /**
     * The copy count, the logo and banner flags and the pause are fixed in the constructor, so
     * every instance prints one copy with logo and banner.
     */
    private final int copies;
    /**
     * Milliseconds to sleep after each copy, the last one included.
     */
    private final int interval;
    private final boolean printLogo;
    private final boolean printBanner;
    private final CustomProgressBarSpinner progressDialog;

    public P80C2ConnectOrder(OrdersHeaderController orderHeader, ArrayList<DetailsOfTheOrderController> orderDetails)
    {
        this.orderHeader        = orderHeader;
        this.orderDetails       = orderDetails;

        this.copies             = 1;
        this.printLogo          = true;
        this.printBanner        = true;
        this.interval           = 1000;
        // The user's printer address is upper-cased and trimmed once here and reused by every
        // OpenPort call.
        this.bluetoothAddress   = _User.getUserBluetoothAddress().toUpperCase().trim();

        this.progressDialog     = new CustomProgressBarSpinner(_Activity.get());

        // Not cancelable, so the dialog stays up until HideProgressDialog dismisses it after the
        // last copy.
        this.progressDialog.setCancelable(false);
    }

    @Override
    public void run()
    {
        // The adapter step runs first so the port open in SetPrinter has a chance of finding
        // Bluetooth on; a failure there does not stop printing from being attempted.
        EnableBluetooth();
        SetPrinter();
    }

    /**
     * If the adapter is disabled and both permissions are granted, it is switched on, with an
     * error toast if that fails. A missing permission or a null adapter returns silently.
     */
    private void EnableBluetooth()
    {
        BluetoothAdapter localBTAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());

        if(localBTAdapter != null && !localBTAdapter.isEnabled())
        {
            // Both permissions are checked before enable() is called; either one missing skips
            // enabling without any message.
            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED)
                return;

            if(ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN)  != PackageManager.PERMISSION_GRANTED)
                return;

            if(!localBTAdapter.enable())
                ShowMessage("Error al habilitar el adaptador bluetooth");
        }
    }

    private void SetPrinter()
    {
        ShowProgressDialog("Iniciando");

        List<PrintResult> results = new ArrayList<>();

        // One pass per copy; with copies fixed at 1 the loop body runs once.
        for(int nTestIndex = 0; nTestIndex < copies; nTestIndex++)
        {
            Log.i(TAG, "Ejecutando"  + (nTestIndex + 1) + "prueba de carrera ");

            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));

            // Stays null when Print throws; the null is still recorded and CalculateResults counts
            // it as an open failure.
            PrintResult result = null;

            try {
                result = Print();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }

            results.add(result);

            Log.i(TAG, "No." + (nTestIndex + 1) + " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));

            ShowMessage("No." + (nTestIndex + 1) + " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));

            // The sleep runs on the calling thread and any interruption is only printed, not
            // rethrown.
            if (interval > 0)
                try { Thread.sleep(interval); } catch (Throwable tr) { tr.printStackTrace();}
        }

        HideProgressDialog();

        // The dialog is hidden before the summary toast, which carries the per-result counts from
        // CalculateResults.
        ShowMessage("Fin de la impresión" + "\r\n" + CalculateResults(results));
    }

    private Pointer OpenPort()
    {
        // Returns Pointer.NULL when the Bluetooth SPP connection cannot be opened; Print then
        // reports Result_OpenFailed via CP_Port_IsOpened.
        Pointer pointer = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);

        Log.i(TAG, pointer == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto");
        ShowMessage(pointer != Pointer.NULL ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión");

        return pointer;
    }

    /**
     * Builds the end-of-job summary from the per-copy results, where a result's 1-based position
     * is its copy number. For example, results of OK with open_ms 800, null, and OK with open_ms
     * 1200 give a pass count of 2, an average open time of 1000ms and an open-failure list of "2,
     * ". Failure lists keep their trailing separator.
     */
    private String CalculateResults(List<PrintResult> results)
    {
        long test_ok_count      = 0;
        long test_ok_open_ms    = 0;

        StringBuilder open_failed_list              = new StringBuilder();
        StringBuilder begin_query_failed_list       = new StringBuilder();
        StringBuilder end_query_failed_list         = new StringBuilder();

        for (int i = 0; i < results.size(); i++)
        {
            PrintResult result = results.get(i);

            // A null entry comes from Print throwing, and is listed with the open failures.
            if(result != null)
            {
                switch (result.result_code)
                {
                    case PrintResult.Result_OK:
                    {
                        test_ok_count += 1;
                        test_ok_open_ms += result.open_ms;
                    }
                    break;
                    case PrintResult.Result_OpenFailed:
                    {
                        open_failed_list.append(i + 1).append(", ");
                    }
                    break;
                    case PrintResult.Result_BeginQueryFailed:
                    {
                        begin_query_failed_list.append(i + 1).append(",");
                    }
                    break;
                    case PrintResult.Result_EndQueryFailed:
                    {
                        end_query_failed_list.append(i + 1).append(",");
                    }
                    break;
                }
            }
            else open_failed_list.append(i + 1).append(", ");
        }

        StringBuilder msg = new StringBuilder();

        msg.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");

        // Guarded so the average is never computed by dividing by zero when no copy passed.
        if(test_ok_count > 0)
            msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms").append("\r\n");

        // All three failure lines appear together as soon as any copy failed, even when some of
        // the lists are empty.
        if(test_ok_count < results.size())
        {
            msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
        }

        return msg.toString();
    }

    private PrintResult Print()
    {
        PrintResult result = new PrintResult();
        // Only the port open is timed, so open_ms excludes status queries and printing.
        long beginTime  = System.currentTimeMillis();
        Pointer port    = OpenPort();
        long endTime    = System.currentTimeMillis();

        result.open_ms = endTime - beginTime;

        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(port))
        {
            try {
            // The status query waits up to 3000 ms; a zero reply marks the copy as failed before
            // anything is sent to the printer.
            if (AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(port, 3000) != 0)
            {
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(port);

                // The section order here is the order on paper: logo, header, body, footer,
                // banner.
                PrintLogo(port);
                PrintHeader(port);
                PrintBody(port);
                PrintFooter(port);
                PrintBanner(port);

                // Waits up to 10000 ms for the printer to report the job finished; a false return
                // marks the copy Result_EndQueryFailed.
                if (AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(port, 10000))
                    result.result_code = PrintResult.Result_OK;
                else
                    result.result_code = PrintResult.Result_EndQueryFailed;
            }
            else result.result_code = PrintResult.Result_BeginQueryFailed;
            } finally {
            // The port is closed even when a section throws; the exception then reaches
            // SetPrinter, which records a null result.
            AutoReplyPrint.INSTANCE.CP_Port_Close(port);
            }
        }
        else result.result_code = PrintResult.Result_OpenFailed;

        return result;
    }

    private void PrintLogo(Pointer port)
    {
        /* Print logo if the flag variable is true... */
        if (printLogo)
        {
            // The logo is fetched from the host on every copy, not cached between copies.
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");

            P2ConnectUtils.PrintImage(port, bitmap);
        }
    }

    private void PrintHeader(Pointer port)
    {
        // Company and seller are loaded from their models using the IDs stored on the order
        // header.
        CompaniesController company  = new CompaniesModel(_Activity.get()).getCompany(this.orderHeader.getOrderCompanyID());
        SellersController seller    = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(this.orderHeader.getOrderSellerCode());

        //Reducir el nombre de la empresa a un máximo de 48 caracteres...
        String companyName  = company.getCompanyName().length() > 48 ? company.getCompanyName().substring(0, 48) : company.getCompanyName().trim() + "\n";
        String rnc          = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
        // This is the time of printing, while PrintBody prints the order's own date.
        String date         = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n" + "\n";
        String sellerName   = "VENDEDOR: " + seller.getSellerCode()+ " - " + seller.getSellerName()  + "\r\n";

        /* Print company name... */
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        // Bold is turned on only for the company name and switched off before the address and RNC
        // lines.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, companyName);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, company.getCompanyAddress() + "\r\n");
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, rnc);

        P2ConnectUtils.PrintNormalText(port, date);
        P2ConnectUtils.PrintTitle(port, "PEDIDO" + "\r\n\n");
        P2ConnectUtils.PrintNormalText(port, sellerName);
        P2ConnectUtils.PrintHorizontalLine(port, 1);
    }

    private void PrintBody(Pointer port)
    {
        String transactionId  = "ID TRANSACCION: " + this.orderHeader.getOrderID() + "\r\n";
        String date           = "FECHA: " + DateTime.formatDateTime(this.orderHeader.getOrderDate())[0] + " " + DateTime.formatDateTime(this.orderHeader.getOrderDate())[1] + "\r\n";
        String customer       = "CLIENTE: " + this.orderHeader.getOrderCustomerCode()+ " - " + this.orderHeader.getOrderCustomerName()  + "\r\n";
        // The header fills exactly 48 characters: REFERENCIA (10), 9 spaces (48 - 39), CANT (4), 4
        // spaces, PRECIO (6), 1 space, DESC (4), 3 spaces, IMPORTE (7).
        String detailsHeader  = "REFERENCIA" + ADGString.space(ChartLength - 39) + "CANT" + ADGString.space(4) + "PRECIO" + ADGString.space(1) + "DESC" + ADGString.space(3) + "IMPORTE" + "\r\n";

        P2ConnectUtils.PrintNormalText(port, transactionId);
        P2ConnectUtils.PrintNormalText(port, date);
        P2ConnectUtils.PrintNormalText(port, customer);
        P2ConnectUtils.PrintHorizontalLine(port, 1);
        P2ConnectUtils.PrintDetailsHeader(port, detailsHeader);
        P2ConnectUtils.PrintHorizontalLine(port, 1);

        for (DetailsOfTheOrderController detail : orderDetails)
        {
            // The line amount is list price times quantity; the discount percent is printed beside
            // it but not subtracted.
            double amount           = detail.getOrderItemListPrice() * detail.getOrderItemQuantity();
            // Whole percentages drop the decimal part, so 10.0 prints as "10%" while 12.5 prints
            // as "12.5%"; quantity follows the same rule.
            String discountPercent  = detail.getOrderItemDiscountPercent() % 1 == 0 ? (int) detail.getOrderItemDiscountPercent() + "%" : detail.getOrderItemDiscountPercent() + "%";
            String quantity         = detail.getOrderItemQuantity() % 1 == 0 ? String.valueOf((int) detail.getOrderItemQuantity()) : String.valueOf(detail.getOrderItemQuantity());

            // The row uses columns of 19, 5, 9, 5 and 10 characters, with the text left-aligned in
            // the first two and right-aligned in the rest. Example: reference "A123" plus 15
            // spaces, quantity "3" plus 4 spaces, 4 spaces before price "125.5", 2 spaces before
            // "10%", and 4 spaces before amount "376.50", totalling 48.
            String productDetails   = detail.getOrderItemProductReference() + ADGString.space(ChartLength - 29 - detail.getOrderItemProductReference().length()) +
                                      quantity + ADGString.space(9 - 4 - quantity.length()) +
                                      ADGString.space( 9 - String.valueOf(detail.getOrderItemListPrice()).length()) + detail.getOrderItemListPrice() +
                                      ADGString.space(9 - 4 - discountPercent.length()) + discountPercent +
                                      ADGString.space(ChartLength - 38 - String.format(Locale.US, "%.2f", amount).length()) + String.format(Locale.US, "%.2f", amount) + "\n";

            // The product name is cut to 48 characters and printed on its own line below the
            // numeric row.
            String productName  = detail.getOrderItemProductName().length() > ChartLength ? detail.getOrderItemProductName().substring(0, ChartLength) : detail.getOrderItemProductName();

            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, productDetails);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, productName + "\r\n");
        }

        P2ConnectUtils.PrintHorizontalLine(port, 1);

        // Each total is padded so that the label's space plus the trimmed value take 12
        // characters, and the untrimmed formatted value is appended.
        String subtotal = "SUB-TOTAL " + ADGString.space(12 - ADGString.DecimalFormat(this.orderHeader.getOrderGrossAmount()).trim().length()) +  ADGString.DecimalFormat(this.orderHeader.getOrderGrossAmount()) + "\r\n";
        String discount = "DESCUENTO " + ADGString.space(12 - ADGString.DecimalFormat(this.orderHeader.getOrderDiscountAmount()).trim().length()) + ADGString.DecimalFormat(this.orderHeader.getOrderDiscountAmount()) + "\r\n";
        String tax      = "ITBIS " + ADGString.space(12 - ADGString.DecimalFormat(this.orderHeader.getOrderTaxAmount()).trim().length())              + ADGString.DecimalFormat(this.orderHeader.getOrderTaxAmount()) + "\r\n";
        String total    = "TOTAL " + ADGString.space(12 - ADGString.DecimalFormat(this.orderHeader.getOrderAmount()).trim().length())                   + ADGString.DecimalFormat(this.orderHeader.getOrderAmount()) + "\r\n";

        // Alignment and text scale change here for the totals block and are not restored until
        // PrintFooter sets them back to 0.
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, subtotal);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, discount);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, tax);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, total);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
    }

    private void PrintFooter(Pointer port)
    {
        String footerLine = "SDM - PELRANIX";

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);
        // A 48-character underscore line forms the signature line, with the caption printed below
        // it.
        P2ConnectUtils.PrintChartLine(port, "_", ChartLength);

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, "Firma Vendedor" + "\r\n\n");

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, footerLine);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 1);
    }

    private void PrintBanner(Pointer port)
    {
        /* Print banner if the flag variable is true... */
        if (printBanner)
        {
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");

            P2ConnectUtils.PrintImage(port, bitmap);
        }

        // The three-line feed runs even when the banner flag is false, so the paper always
        // advances past the last printed line.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
    }

    private void ShowMessage(String message)
    {
        // Toasts are posted to the UI thread because this method is called from the thread running
        // run().
        _Activity.get().runOnUiThread(()-> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    private void ShowProgressDialog(String message)
    {
        // Each call only updates the text once the dialog is showing, so the per-copy messages
        // reuse a single dialog.
        _Activity.get().runOnUiThread(()-> {
            progressDialog.setMessage(message);

            if(!progressDialog.isShowing())
                progressDialog.show();
        });
    }

    private void HideProgressDialog()
    {
        // Dismissing is skipped when the dialog is not showing, so a repeated call does nothing.
        _Activity.get().runOnUiThread(()-> {
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        });
    }
}
