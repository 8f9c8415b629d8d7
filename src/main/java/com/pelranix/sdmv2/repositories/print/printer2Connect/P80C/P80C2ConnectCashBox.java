/*
 * Prints a cash-box balance report for a date range on a Bluetooth receipt printer through the
 * AutoReplyPrint library, and runs as a Runnable. run() first tries to switch the Bluetooth
 * adapter on. SetPrinter then loops over the copies, calls Print for each one and collects
 * PrintResult values, which CalculateResults turns into a summary toast. Print opens an SPP port,
 * checks status and writes logo, header, body, footer and banner in that order, then queries the
 * print result and closes the port. Toasts and the progress dialog are always posted to the UI
 * thread.
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect.P80C;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.InventoryController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P2ConnectUtils;
import com.pelranix.sdmv2.repositories.print.printer2Connect.PrintResult;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceipt;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewHeader;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.image.ImageUtil;
import com.caysn.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.List;

public class P80C2ConnectCashBox extends Repository implements Runnable {

    /**
     * Date bounds passed to every model query in PrintBody; the header prints them only when both
     * are non-null.
     */
    private final String fromDate;
    private final String toDate;
    private final String TAG = "P80C2Connect";
    /**
     * Fixed to 1 by the constructor, so SetPrinter's loop prints a single copy.
     */
    private final int copies;
    /**
     * Pause in milliseconds after each copy in SetPrinter; a value of 0 or less skips the sleep.
     */
    private final int interval;
    private final boolean printLogo;
    private final boolean printBanner;
    private final String bluetoothAddress;
    /**
     * Created in the constructor, so _Activity.get() must return an activity at construction time;
     * it is shown and hidden only through UI-thread posts.
     */
    private final CustomProgressBarSpinner progressDialog;
    /**
     * Maximum number of company-name characters printed in the header; longer names are cut to
     * this length.
     */
    private final int ChartLength = 48;


    /**
     * Fixes one copy, logo and banner on, and a one-second pause; only the date range comes from
     * the caller.
     */
    public P80C2ConnectCashBox(String fromDate, String toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.copies = 1;
        this.printLogo = true;
        this.printBanner = true;
        this.interval = 1000;
        // A null address from _User would throw here, before any printing starts, since
        // toUpperCase is called on the value directly.
        this.bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();
        this.progressDialog = new CustomProgressBarSpinner(_Activity.get());
        // Not cancelable, so the user cannot dismiss it while copies print; HideProgressDialog
        // closes it after the loop.
        progressDialog.setCancelable(false);
    }

    @Override
    public void run() {
        // EnableBluetooth returns silently unless an enable attempt fails, so SetPrinter still
        // tries to print when the adapter stays off or permissions are missing.
        EnableBluetooth();
        SetPrinter();
    }

    /**
     * Checks the adapter and its permissions, then switches the adapter on.
     */
    private void EnableBluetooth() {
        //Inicializo el adaptador bluetooth
        Context context = _Activity.get().getApplicationContext();
        BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter(context);
        //Si no existe el bluetooth o ya esta activado no hago nada
        if (mBluetoothAdapter == null || mBluetoothAdapter.isEnabled()) {
            return;
        }
        //Valido que se tengan los permisos necesarios
        if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        //Activo el bluetooth y aviso si no se pudo
        if (!mBluetoothAdapter.enable()) {
            // Reached only when an adapter exists, it is off, both BLUETOOTH and
            // BLUETOOTH_ADMIN are granted, and it cannot be switched on.
            ShowMessage("Error al habilitar el adaptador bluetooth");
        }
    }

    /**
     * Drives the copy loop. Each copy's result, or null when Print threw, is collected so that
     * CalculateResults can report per-copy outcomes once all copies finish.
     */
    private void SetPrinter() {
        ShowProgressDialog("Iniciando");

        List<PrintResult> results = new ArrayList<>();

        for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++) {
            Log.i(TAG, "Imprimiendo copia " + (nTestIndex + 1));
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));

            PrintResult result = null;
            try {
                // Any Throwable from Print, including one raised after the port was opened, leaves
                // result null.
                result = Print();
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }

            // Null entries are kept so list positions stay aligned with copy numbers: index 0 is
            // copy 1.
            results.add(result);
            Log.i(TAG, "No." + (nTestIndex + 1) + " Impresión " + ((result != null && result.result_code == PrintResult.Result_OK)?"exitosa":"fallida"));
            ShowMessage("No." + (nTestIndex + 1) + " Impresión " + ((result != null && result.result_code == PrintResult.Result_OK)?"exitosa":"fallida"));

            // While the thread sleeps below, the dialog text asks for the copy to be removed.
            ShowProgressDialog("Retire la copia " + (nTestIndex + 1));

            // sleep some interval
            if (interval > 0) {
                try {
                    // Blocks the thread running run(); the dialog and toast calls do not need that
                    // thread to be the UI thread because they post to it.
                    Thread.sleep(interval);
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
            }
        }

        // The dialog stays up for the whole loop and is closed only before the summary toast.
        HideProgressDialog();

        ShowMessage("Fin de la impresión\r\n" + CalculateResults(results));
    }

    /**
     * Opens a Bluetooth SPP port to bluetoothAddress and reports the outcome in the log and a
     * toast; Print checks the pointer with CP_Port_IsOpened before using it.
     */
    private Pointer OpenPort() {
        Pointer port = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);
        Log.i("P80C2Connect", port == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto");
        ShowMessage(port != Pointer.NULL ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión");
        return port;
    }

    /**
     * Builds the summary text from the per-copy results, numbering copies by 1-based list
     * position. Example: with two copies, the first OK with open_ms 240 and the second null, the
     * text shows "Impresión aprobada: 1", an average of 240ms, and "2, " in the open-failure list.
     */
    private String CalculateResults(List<PrintResult> results) {
        long test_ok_count = 0;
        long test_ok_open_ms = 0;
        StringBuilder open_failed_list = new StringBuilder();
        StringBuilder begin_query_failed_list = new StringBuilder();
        StringBuilder end_query_failed_list = new StringBuilder();

        for (int i = 0; i < results.size(); i++) {
            PrintResult result = results.get(i);
            // A null entry means Print threw, and it is reported with the open failures.
            if (result == null) {
                open_failed_list.append(i + 1).append(", ");
                continue;
            }

            // A code that matches no case lands in no list, but it still keeps test_ok_count below
            // results.size().
            switch (result.result_code) {
                case PrintResult.Result_OK:
                    test_ok_count++;
                    // Open time is summed only for successful copies, so the average below ignores
                    // failed ones.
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

        StringBuilder msg = new StringBuilder();
        msg.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");
        // Guards the division; with no successful copy, no average line is printed.
        if (test_ok_count > 0) {
            msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms\r\n");
        }
        // All three failure lines appear when at least one copy was not OK, even if some of those
        // lists are empty.
        if (test_ok_count < results.size()) {
            msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
        }

        return msg.toString();
    }

    /**
     * Produces the result for one copy; open_ms measures only the OpenPort call. Once the port is
     * open, finally closes it even when a print step throws, and that exception then reaches
     * SetPrinter's catch.
     */
    private PrintResult Print() {
        PrintResult result = new PrintResult();
        long beginTime = System.currentTimeMillis();
        Pointer port = OpenPort();
        long endTime = System.currentTimeMillis();
        result.open_ms = endTime - beginTime;

        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(port)) {
            try {
            int nCheckStatus = AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(port, 3000);
            // A zero status skips all printing and records Result_BeginQueryFailed; any nonzero
            // value goes on to print.
            if (nCheckStatus != 0) {

                // Clear printer buffer
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(port);

                // Print logo
                PrintLogo(port);

                // Print header
                PrintHeader(port);

                // Print body
                PrintBody(port);

                // Print footer
                PrintFooter(port);

                //Print banner
                PrintBanner(port);

                // Asked only after every section has been sent; false becomes
                // Result_EndQueryFailed.
                boolean query_result = AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(port, 10000);
                if (query_result) {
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

    /**
     * Fetches logo.png under the host ID through ImageUtil and hands the bitmap to P2ConnectUtils;
     * it is skipped only when printLogo is false, which the constructor never sets.
     */
    private void PrintLogo(Pointer port) {
        if (printLogo) {
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
            P2ConnectUtils.PrintImage(port, bitmap);
        }
    }

    /**
     * Looks up the company and seller by the device setting codes and prints the name, address,
     * RNC and phones, the current date and time, the CUADRE title, the seller and, when both
     * bounds are set, the date range.
     */
    private void PrintHeader(Pointer port) {
        CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
        SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(_DeviceSetting.getDeviceSettingSellerCode());

        String CompanyName;
        // Names over 48 characters are cut to 48 and get no line break, so the address text
        // follows directly; shorter names are trimmed and end with a newline.
        if (company.getCompanyName().length() > ChartLength) {
            CompanyName = company.getCompanyName().substring(0, ChartLength);
        } else {
            CompanyName = company.getCompanyName().trim() + "\n";
        }
        String CompanyRNCPhone = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
        String CompanyTitleAndDateTime = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
        String SellerName = "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";

        // Print the company name
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, CompanyName);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 0);
        // Print the company address
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, company.getCompanyAddress() + "\r\n");
        // Print the company RNC and company phone/s
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, CompanyRNCPhone);
        // Print date and time
        P2ConnectUtils.PrintNormalText(port, CompanyTitleAndDateTime);
        // Print title
        P2ConnectUtils.PrintTitle(port, "CUADRE\r\n" + "\n");
        // Print seller details
        P2ConnectUtils.PrintNormalText(port, SellerName);
        // Print date range
        if (fromDate != null && toDate != null) {
            P2ConnectUtils.PrintNormalText(port, "Desde: " + fromDate + "\r\n");
            P2ConnectUtils.PrintNormalText(port, "Hasta: " + toDate + "\r\n");
        }
    }

    /**
     * Queries the invoice, order, visit, restocking, receivables, return and advance-receipt
     * models for the date range. It then prints document counts, credit and cash amounts, net
     * totals by payment method and a grand total, followed by sold products when any exist. Each
     * model's totals are read from its fields after its query call.
     */
    private void PrintBody(Pointer port) {
        InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        _InvoiceHeaderModel.getAllInvoiceHeader(true, fromDate, toDate);
        double _InvoiceAmount = _InvoiceHeaderModel._InvoiceAmount;
        double _InvoiceAmountCash = _InvoiceHeaderModel._InvoiceAmountCash;
        // Two invoice cash totals are read: _InvoiceAmountCash_ feeds the CONTADO column and
        // _InvoiceAmountCash feeds the Efectivo net line.
        double _InvoiceAmountCash_ = _InvoiceHeaderModel._InvoiceAmountCash_;
        double _InvoiceAmountCredit = _InvoiceHeaderModel._InvoiceAmountCredit;
        double _InvoiceAmountCheck = _InvoiceHeaderModel._InvoiceAmountCheck;
        int _InvoiceValid = _InvoiceHeaderModel._InvoiceValid;
        int _InvoiceNull = _InvoiceHeaderModel._InvoiceNull;

        OrdersHeaderModel _OrdersHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
        _OrdersHeaderModel.getAllOrdersHeader(fromDate, toDate);
        double _OrderAmountCredit = _OrdersHeaderModel._OrderAmountCredit;
        double _OrderAmountCash = _OrdersHeaderModel._OrderAmountCash;
        int _OrderQty = _OrdersHeaderModel._OrderQty;

        VisitModel _VisitModel = new VisitModel(_Activity.get(), _DeviceSetting);
        _VisitModel.getAllVisit(fromDate, toDate);
        int _VisitQty = _VisitModel._VisitQty;

        DetailsOfTheInvoiceModel getRestockingModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);
        ArrayList<InventoryController> ListInventoryController = getRestockingModel.getRestocking(fromDate, toDate);

        ReceivablesHeaderModel _ReceivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);
        ArrayList<ReceivablesHeaderController> _ReceivablesHeaderControllers = _ReceivablesHeaderModel.getAll(fromDate, toDate);

        ReturnNewModel _ReturnNewModel = new ReturnNewModel(_Activity.get());
        ArrayList<ReturnNewHeader> returnNewHeaders = _ReturnNewModel.get(fromDate, toDate);

        AdvanceReceiptModel _AdvanceReceiptModel = new AdvanceReceiptModel(_Activity.get());
        ArrayList<AdvanceReceipt> advanceReceipts = _AdvanceReceiptModel.get(fromDate, toDate);

        //Recibos
        if (_ReceivablesHeaderControllers != null && _ReceivablesHeaderControllers.size() > 0) {
            P2ConnectUtils.PrintNormalText(port, "Recibos: desde " + _ReceivablesHeaderControllers.get(0).getReceiptIncomeCode() + " hasta " + _ReceivablesHeaderControllers.get((_ReceivablesHeaderControllers.size() - 1)).getReceiptIncomeCode() + "\r\n");
        }

        //Documentos valido y nulo
        P2ConnectUtils.PrintHorizontalLine(port, 1);
        P2ConnectUtils.PrintDetailsHeader(port, "DOCUMENTOS" + ADGString.space(4) + "VALIDOS" + ADGString.space(6) + "NULOS\r\n");
        P2ConnectUtils.PrintHorizontalLine(port, 1);
        // Values are right-aligned by padding with 11 minus their length. Example: 7 valid
        // invoices get 10 spaces, so the digit ends at column 21 after the 10-character label; 3
        // null invoices then get 10 more spaces and end at column 32.
        P2ConnectUtils.PrintNormalText(port, "Facturas: " + ADGString.space(11 - String.valueOf(_InvoiceValid).trim().length()) + _InvoiceValid + ADGString.space(11 - String.valueOf(_InvoiceNull).trim().length()) + _InvoiceNull + "\r\n");
        // Rows other than Facturas print a fixed 0 after 10 spaces in the NULOS column, which also
        // ends at column 32.
        P2ConnectUtils.PrintNormalText(port, "Pedidos:  " + ADGString.space(11 - String.valueOf(_OrderQty).trim().length()) + String.valueOf(_OrderQty).trim() + ADGString.space(10) + 0 + "\r\n");
        // A null or empty receivables list is printed as a count of 0.
        P2ConnectUtils.PrintNormalText(port, "Recibos:  " + ADGString.space(11 - String.valueOf(_ReceivablesHeaderControllers != null && !_ReceivablesHeaderControllers.isEmpty() ? _ReceivablesHeaderControllers.size() : 0).trim().length()) + String.valueOf(_ReceivablesHeaderControllers != null && !_ReceivablesHeaderControllers.isEmpty() ? _ReceivablesHeaderControllers.size() : 0).trim() + ADGString.space(10) + 0 + "\r\n");
        // Requires ReturnNewModel.get and AdvanceReceiptModel.get to return non-null lists, since
        // size() is called directly.
        P2ConnectUtils.PrintNormalText(port, "Dev/Vtas: " + ADGString.space(11 - String.valueOf(returnNewHeaders.size()).trim().length()) + String.valueOf(returnNewHeaders.size()).trim() + ADGString.space(10) + 0 + "\r\n");
        P2ConnectUtils.PrintNormalText(port, "Adelantos:" + ADGString.space(11 - String.valueOf(advanceReceipts.size()).trim().length()) + String.valueOf(advanceReceipts.size()).trim() + ADGString.space(10) + 0 + "\r\n");
        // The NO Venta row has no second column.
        P2ConnectUtils.PrintNormalText(port, "NO Venta: " + ADGString.space(11 - String.valueOf(_VisitQty).trim().length()) + String.valueOf(_VisitQty).trim() + "\r\n");

        //Documentos asignado
        P2ConnectUtils.PrintHorizontalLine(port, 1);
        P2ConnectUtils.PrintDetailsHeader(port, "DOCUMENTOS" + ADGString.space(4) + "CREDITO" + ADGString.space(4) + "CONTADO\r\n");
        P2ConnectUtils.PrintHorizontalLine(port, 1);
        P2ConnectUtils.PrintNormalText(port, "Facturas: " + ADGString.space(11 - ADGString.DecimalFormat(_InvoiceAmountCredit).trim().length()) + ADGString.DecimalFormat(_InvoiceAmountCredit) + ADGString.space(11 - ADGString.DecimalFormat(_InvoiceAmountCash_).trim().length()) + ADGString.DecimalFormat(_InvoiceAmountCash_) + "\r\n");
        P2ConnectUtils.PrintNormalText(port, "Pedidos:  " + ADGString.space(11 - ADGString.DecimalFormat(_OrderAmountCredit).trim().length()) + ADGString.DecimalFormat(_OrderAmountCredit) + ADGString.space(11 - ADGString.DecimalFormat(_OrderAmountCash).trim().length()) + ADGString.DecimalFormat(_OrderAmountCash) + "\r\n");
        // Receipts and advances show 0.00 as credit, and their total amount goes in the cash
        // column.
        P2ConnectUtils.PrintNormalText(port, "Recibos:  " + ADGString.space(11 - ADGString.DecimalFormat(0.00).trim().length()) + ADGString.DecimalFormat(0.00) + ADGString.space(11 - ADGString.DecimalFormat(_ReceivablesHeaderModel.get_TotalAmount()).trim().length()) + ADGString.DecimalFormat(_ReceivablesHeaderModel.get_TotalAmount()) + "\r\n");
        P2ConnectUtils.PrintNormalText(port, "Adelantos:" + ADGString.space(11 - ADGString.DecimalFormat(0.00).trim().length()) + ADGString.DecimalFormat(0.00) + ADGString.space(11 - ADGString.DecimalFormat(_AdvanceReceiptModel.get_TotalAmount()).trim().length()) + ADGString.DecimalFormat(_AdvanceReceiptModel.get_TotalAmount()) + "\r\n");

        //Neto
        P2ConnectUtils.PrintHorizontalLine(port, 1);
        // Net lines pad to 22, so the 10-character label plus 22 puts the amount's right edge at
        // column 32, matching the tables above. Efectivo sums invoice, receivable and advance
        // cash.
        P2ConnectUtils.PrintNormalText(port, "Efectivo: " + ADGString.space(22 - ADGString.DecimalFormat(_InvoiceAmountCash + _ReceivablesHeaderModel._ReceivablesAmountCash + _AdvanceReceiptModel._AdvanceReceiptAmountCash).trim().length()) + ADGString.DecimalFormat(_InvoiceAmountCash + _ReceivablesHeaderModel._ReceivablesAmountCash + _AdvanceReceiptModel._AdvanceReceiptAmountCash) + "\r\n");
        P2ConnectUtils.PrintNormalText(port, "Cheques:  " + ADGString.space(22 - ADGString.DecimalFormat(_InvoiceAmountCheck + _ReceivablesHeaderModel._ReceivablesAmountCheck + _AdvanceReceiptModel._AdvanceReceiptAmountCheck).trim().length()) + ADGString.DecimalFormat(_InvoiceAmountCheck + _ReceivablesHeaderModel._ReceivablesAmountCheck + _AdvanceReceiptModel._AdvanceReceiptAmountCheck) + "\r\n");
        // Shows only _ReceivablesAmountFuturisticCheck, with no invoice or advance part.
        P2ConnectUtils.PrintNormalText(port, "Futurista:" + ADGString.space(22 - ADGString.DecimalFormat(_ReceivablesHeaderModel._ReceivablesAmountFuturisticCheck).trim().length()) + ADGString.DecimalFormat(_ReceivablesHeaderModel._ReceivablesAmountFuturisticCheck) + "\r\n");

        //Total
        P2ConnectUtils.PrintHorizontalLine(port, 1);
        // The grand total is the invoice total plus the receivables and advance totals, and the
        // pad subtracts the length of the "RD$ " prefix. Example: an 8-character amount gets 26 −
        // 12 = 14 spaces, and 6 + 14 + 4 + 8 ends the line at column 32.
        P2ConnectUtils.PrintNormalText(port, "TOTAL:" + ADGString.space(26 - (ADGString.DecimalFormat(_InvoiceAmount + _ReceivablesHeaderModel.get_TotalAmount() + _AdvanceReceiptModel.get_TotalAmount()).trim().length() + "RD$ ".length())) + "RD$ " + ADGString.DecimalFormat(_InvoiceAmount + _ReceivablesHeaderModel.get_TotalAmount() + _AdvanceReceiptModel.get_TotalAmount()) + "\r\n\n");

        // The restocking list must be non-null because size() is called directly; an empty list
        // skips the whole product section.
        if (ListInventoryController.size() > 0) {
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, "PRODUCTOS VENDIDOS");

            P2ConnectUtils.PrintHorizontalLine(port, 1);
            P2ConnectUtils.PrintDetailsHeader(port, "REFERENCIA" + ADGString.space(14) + "CANTIDAD\r\n");
            P2ConnectUtils.PrintHorizontalLine(port, 1);
            for (int i = 0; i < ListInventoryController.size(); i++) {
                P2ConnectUtils.PrintNormalText(port, ListInventoryController.get(i).getProductName() + "\r\n");
                // Each product takes two lines: the name, then the reference padded to 18
                // characters and the quantity right-aligned in 14, ending at column 32. Example:
                // reference "AB12" gets 14 spaces and quantity 25 gets 12.
                P2ConnectUtils.PrintNormalText(port, ListInventoryController.get(i).getProductReference() + ADGString.space(18 - ListInventoryController.get(i).getProductReference().trim().length()) + ADGString.space(14 - String.valueOf(ListInventoryController.get(i).getProductQuantity()).trim().length()) + ListInventoryController.get(i).getProductQuantity() + "\r\n");
            }
            // The closing total that follows counts product rows, not the sum of quantities.
            P2ConnectUtils.PrintHorizontalLine(port, 1);
            //Total
            P2ConnectUtils.PrintNormalText(port, "TOTAL DE PRODUCTOS: " + ListInventoryController.size() + "\r\n");
        }

        P2ConnectUtils.PrintHorizontalLine(port, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
    }

    /**
     * Sets text scale to 0, 0 before the fixed footer line, then feeds one line.
     */
    private void PrintFooter(Pointer port) {
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, "SDM - PELRANIX");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 1);
    }

    /**
     * Fetches the banner as PrintLogo fetches the logo; the three line feeds are sent even when
     * printBanner is false.
     */
    private void PrintBanner(Pointer port) {
        if (printBanner) {
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
            P2ConnectUtils.PrintImage(port, bitmap);
        }
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
    }

    /**
     * Posts the toast to the UI thread, so it can be called from the printing thread.
     */
    private void ShowMessage(String message) {
        _Activity.get().runOnUiThread(() ->
                Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show()
        );
    }

    /**
     * Updates the text and calls show only when the dialog is not already visible, so repeated
     * calls during the loop reuse one dialog.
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
     * The isShowing check runs on the UI thread, after any show posted earlier in the same queue.
     */
    private void HideProgressDialog() {
        _Activity.get().runOnUiThread(() -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }
}
