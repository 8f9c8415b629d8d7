/*
 * Prints one or more copies of a product-return receipt on a Bluetooth receipt printer through the
 * AutoReplyPrint library, then reports how the attempts went. The object is built with the return
 * header, its items and the customer, and reads copy count, wait time, header visibility and
 * printer address from shared settings. run() first tries to switch Bluetooth on, then loops over
 * the copies. For each copy it opens the port, checks the printer's status, writes logo, header,
 * body, footer and banner in that order, and confirms the print. After the loop it shows a summary
 * and, if any copy succeeded, runs the two callbacks.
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

/**
 * Work happens on whatever thread calls run(); the blocking printer calls and Thread.sleep stay on
 * it, while toasts and the progress dialog are posted to the UI thread.
 */
public class P58C2ConnectReturn extends Repository implements Runnable
{
    private final String TAG = "P58C2Connect";

    /**
     * Receipt width in characters. It matches the 32-character cut applied to names and the
     * 32-column layout of the item lines.
     */
    private final int ChartLength = 32;

    private final ReturnNewHeader returnHeader;
    private final ArrayList<ReturnNewItem> returnItems;
    private final CustomersController customer;
    private final int copies;
    private final boolean notPrintHeader;
    private final boolean printLogo;
    private final boolean printBanner;
    private final Runnable markAsPrinted;
    private final Runnable cancelPermission;

    private final int interval;
    private final String bluetoothAddress;

    private final CustomProgressBarSpinner progressDialog;

    public P58C2ConnectReturn(ReturnNewHeader returnHeader, ArrayList<ReturnNewItem> returnItems, CustomersController customer, Runnable markAsPrinted, Runnable cancelPermission)
    {
        this.returnHeader = returnHeader;
        this.returnItems = returnItems;
        this.customer = customer;
        // A zero or negative copy setting still gives one copy.
        this.copies = _SettingController.getPrint_copies() > 0 ?
                _SettingController.getPrint_copies() : 1;

        // The header is suppressed only when the setting equals 1 and the return belongs to a
        // company other than the device's own company code. The logo and banner follow the same
        // flag.
        this.notPrintHeader = _SettingController.getNot_print_header_on_receipts() == 1 && !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(returnHeader.getCompany_id());
        this.printLogo = !notPrintHeader;
        this.printBanner = !notPrintHeader;
        this.markAsPrinted = markAsPrinted;
        this.cancelPermission = cancelPermission;
        // Pause after each copy, in milliseconds. With the wait flag set to 1 and a waiting time
        // of 5 this gives 5000; otherwise it is a fixed 1000.
        this.interval = _SettingController.getWait_to_print_copy() == 1 ? 1000 * _SettingController.getWaiting_time_to_print_copy() : 1000;
        // Normalised here once, then passed unchanged to CP_Port_OpenBtSpp for every copy.
        this.bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();
        this.progressDialog = new CustomProgressBarSpinner(_Activity.get());
        // The dialog cannot be dismissed by the user. HideProgressDialog closes it at the end of
        // SetPrinter.
        progressDialog.setCancelable(false);
    }

    @Override
    public void run()
    {
        EnableBluetooth();
        SetPrinter();
    }

    /**
     * A message appears only when an adapter exists, is off, both permissions are granted, and it
     * cannot be switched on. A missing permission returns silently, and printing goes ahead anyway.
     */
    private void EnableBluetooth()
    {
        BluetoothAdapter bluetoothAdapter = this.getBluetoothAdapter(_Activity.get().getApplicationContext());
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled())
        {
            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED)
                return;

            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED)
                return;

            if (!bluetoothAdapter.enable())
                ShowMessage("Error al habilitar el adaptador bluetooth");
        }
    }

    /**
     * Runs one attempt per copy and never stops early, so a failed copy does not prevent the later
     * ones. The callbacks run only if at least one copy reports Result_OK.
     */
    private void SetPrinter()
    {
        ShowProgressDialog("Iniciando");
        List<PrintResult> results = new ArrayList<>();
        boolean printed = false;
        for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++)
        {
            Log.i(TAG, "Imprimiendo copia " + (nTestIndex + 1));
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));
            PrintResult result = null;
            // Any Throwable from Print, including one raised while writing sections, leaves result
            // null. CalculateResults then counts that copy as an open failure.
            try
            {
                result = Print();
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();
            }
            results.add(result);
            Log.i(TAG, "No." + (nTestIndex + 1) + " Impresión " + ((result != null && result.result_code == PrintResult.Result_OK) ? "exitosa" : "fallida"));
            ShowMessage("No." + (nTestIndex + 1) + " Impresión " + ((result != null && result.result_code == PrintResult.Result_OK) ? "exitosa" : "fallida"));
            if (result != null && result.result_code == PrintResult.Result_OK)
                printed = true;
            ShowProgressDialog("Retire la copia " + (nTestIndex + 1));
            // The pause also follows the last copy, giving the user time to remove the paper
            // before the summary appears.
            if (interval > 0)
            {
                try
                {
                    Thread.sleep(interval);
                }
                catch (Throwable tr)
                {
                    tr.printStackTrace();
                }
            }
        }
        HideProgressDialog();
        ShowMessage("Fin de la impresión\r\n" + CalculateResults(results));
        // cancelPermission always runs before markAsPrinted. Either one is skipped when it is
        // null.
        if (printed)
        {
            if(cancelPermission != null)
                cancelPermission.run();
            if(markAsPrinted != null)
                markAsPrinted.run();
        }
    }

    /**
     * Opening the port also posts a toast, so its time on the calling thread is included in the
     * open_ms measured by Print.
     */
    private Pointer OpenPort()
    {
        Pointer pointer = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);
        Log.i(TAG, pointer == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto");
        ShowMessage(pointer != Pointer.NULL ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión");
        return pointer;
    }

    /**
     * Builds the summary text from one entry per copy, with copies numbered from 1.
     */
    private String CalculateResults(List<PrintResult> results)
    {
        long test_ok_count = 0, test_ok_open_ms = 0;
        StringBuilder open_failed_list = new StringBuilder();
        StringBuilder begin_query_failed_list = new StringBuilder();
        StringBuilder end_query_failed_list = new StringBuilder();

        for (int i = 0; i < results.size(); ++i)
        {
            PrintResult result = results.get(i);
            if (result != null)
            {
                // 0: success, -1: port not opened, -2: status query before printing failed, -3: print result query failed
                switch (result.result_code)
                {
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
                    // Any other code is counted in no list, but it still makes the failure block
                    // below appear.
                    default:
                        break;
                }
            }
            else
            {
                // A null entry means Print threw, and it is reported under the open failures.
                open_failed_list.append(i + 1).append(", ");
            }
        }
        StringBuilder msg = new StringBuilder();
        msg.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");
        if (test_ok_count > 0)
        {
            // Integer division is used. Two good copies that took 120 ms and 181 ms give 301 / 2 =
            // 150 ms.
            msg.append("Tiempo promedio para abrir puertos: ").append((test_ok_open_ms / test_ok_count)).append("ms\r\n");
        }
        // When any copy failed, all three failure lines are written, including those whose lists
        // are empty.
        if (test_ok_count < results.size())
        {
            msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
        }
        return msg.toString();
    }

    /**
     * Returns a result whose code tells which stage stopped the copy. open_ms covers only the
     * port-opening call.
     */
    private PrintResult Print()
    {
        PrintResult result = new PrintResult();

        long beginTime = System.currentTimeMillis();
        Pointer pointer = OpenPort();
        long endTime = System.currentTimeMillis();

        result.open_ms = (endTime - beginTime);

        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(pointer))
        {
            try
            {
            // The status query waits up to 3000 ms. A non-zero return lets printing go ahead; zero
            // is recorded as Result_BeginQueryFailed.
            if (AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(pointer, 3000) != 0)
            {
                // The buffer is cleared before the first section, so leftover data from an earlier
                // attempt is not mixed into this copy.
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(pointer);

                PrintLogo(pointer);
                PrintHeader(pointer);
                PrintBody(pointer);
                PrintFooter(pointer);
                PrintBanner(pointer);

                // Waits up to 10000 ms for the printer to confirm the job. Without that
                // confirmation the copy counts as Result_EndQueryFailed even though the data was
                // sent.
                if (AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(pointer, 10000))
                    result.result_code = PrintResult.Result_OK;
                else
                    result.result_code = PrintResult.Result_EndQueryFailed;
            }
            else
                result.result_code = PrintResult.Result_BeginQueryFailed;
            }
            finally
            {
                // The port is closed whenever it was reported open, even if a section throws. The
                // exception then still reaches SetPrinter.
                AutoReplyPrint.INSTANCE.CP_Port_Close(pointer);
            }
        }
        else
            result.result_code = PrintResult.Result_OpenFailed;
        return result;
    }

    private void PrintLogo(Pointer pointer)
    {
        if (printLogo)
        {
            // The logo is fetched from the host again for every copy, because Print runs once per
            // copy.
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
            P2ConnectUtils.PrintImage(pointer, bitmap);
        }
    }

    private void PrintHeader(Pointer pointer)
    {
        // With the header suppressed, only the title is printed. No company or seller lookup is
        // done.
        if (notPrintHeader)
        {
            P2ConnectUtils.PrintTitle(pointer, "DEVOLUCION\r\n\n");
        }
        else
        {
            CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(returnHeader.getCompany_id());
            SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(returnHeader.getSeller_code());

            final String name = company.getCompanyName().length() > 32 ? company.getCompanyName().substring(0, 32) : company.getCompanyName().trim() + "\n";
            final String rnc = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
            // This is the time of printing, not the return date; the return date is printed in the
            // body. The pattern uses a 12-hour clock with an AM/PM marker.
            final String date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
            final String sellerName = "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";

            // Alignment, bold and scale are printer state that carries over to later text, so each
            // block sets what it needs before printing.
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, name);

            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, company.getCompanyAddress() + "\r\n");
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, rnc);
            P2ConnectUtils.PrintNormalText(pointer, date);

            P2ConnectUtils.PrintTitle(pointer, "DEVOLUCION\r\n");

            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "DOCUMENTO TEMPORAL\r\n\n");

            P2ConnectUtils.PrintNormalText(pointer, sellerName);
            P2ConnectUtils.PrintHorizontalLine(pointer, 1);
        }
    }

    private void PrintBody(Pointer pointer)
    {
        final String returnId = "ID TRANSACCION: " + returnHeader.getReturn_id() + "\r\n";
        final String returnDate = "FECHA: " + returnHeader.getReturn_date() + "\r\n";
        final String customerName = "CLIENTE: " + customer.getCustomerCode() + " - " + customer.getCustomerName() + "\r\n\n";
        final String invoiceCode = "FACTURA: " + returnHeader.getInvoice_code() + "\r\n";
        final String invoiceDate = "Fecha: " + returnHeader.getInvoice_date() + "\r\n";
        final String reason = (returnHeader.getReason() != null && !returnHeader.getReason().isEmpty()) ? "Razon: " + returnHeader.getReason() + "\r\n" : "";
        // "REFERENCIA" (10 characters), 18 spaces and "CANT" (4 characters) fill exactly the 32
        // columns.
        final String detailsHeader = "REFERENCIA" + ADGString.space(18) + "CANT\r\n";

        P2ConnectUtils.PrintNormalText(pointer, returnId);
        P2ConnectUtils.PrintNormalText(pointer, returnDate);
        P2ConnectUtils.PrintNormalText(pointer, customerName);
        P2ConnectUtils.PrintNormalText(pointer, invoiceCode);
        P2ConnectUtils.PrintNormalText(pointer, invoiceDate);
        // The reason line is printed only when the header has a non-null, non-empty reason.
        if(!reason.isEmpty())
            P2ConnectUtils.PrintNormalText(pointer, reason);
        P2ConnectUtils.PrintHorizontalLine(pointer, 1);
        P2ConnectUtils.PrintDetailsHeader(pointer, detailsHeader);
        P2ConnectUtils.PrintHorizontalLine(pointer, 1);

        for (ReturnNewItem detail : returnItems)
        {
            // Each item's product is looked up by reference on every copy, to get its printed
            // reference and name.
            ProductsController product = new ProductsModel(_Activity.get(), _DeviceSetting).getProductByReferenceWithoutExistence(detail.getProduct_reference(), true, null, 1);
            // The reference is padded to 18 columns and the quantity is right-aligned in the next
            // 14. For reference "AB123" with a quantity formatted as "12", that gives 5 + 13
            // spaces + 12 spaces + 2 = 32 characters.
            final String returnDetails = product.getProductReference() + ADGString.space(18 - product.getProductReference().length()) + ADGString.space(14 - ADGString.DecimalFormat(detail.getReturn_quantity()).length()) + ADGString.DecimalFormat(detail.getReturn_quantity()) + "\r\n";
            final String productName = product.getProductName().length() > 32 ? product.getProductName().substring(0, 32) : product.getProductName() + "\r\n";
            P2ConnectUtils.PrintNormalText(pointer, returnDetails);
            P2ConnectUtils.PrintNormalText(pointer, productName);
        }
        P2ConnectUtils.PrintHorizontalLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 3);
    }

    private void PrintFooter(Pointer pointer)
    {
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);
        // A row of 32 underscores forms the seller's signature line.
        P2ConnectUtils.PrintChartLine(pointer, "_", ChartLength);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "Firma Vendedor\r\n\n");

        // The closing tagline appears only on receipts that also carry the company header.
        if (!notPrintHeader)
        {
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "TPV - NORTHWIND SOFT");
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        }
    }

    private void PrintBanner(Pointer pointer)
    {
        if (printBanner)
        {
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
            P2ConnectUtils.PrintImage(pointer, bitmap);
        }
        // The final three-line feed runs whether or not the banner prints, so every copy ends with
        // the same paper advance.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 3);
    }

    private void ShowMessage(String message)
    {
        // The toast is posted to the UI thread, so this can be called from the printing thread.
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * One dialog instance is reused for every step. It is shown on the first call, and later calls
     * only change its text.
     */
    private void ShowProgressDialog(String message)
    {
        _Activity.get().runOnUiThread(() ->
        {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing())
                progressDialog.show();
        });
    }

    private void HideProgressDialog()
    {
        _Activity.get().runOnUiThread(() ->
        {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        });
    }
}
