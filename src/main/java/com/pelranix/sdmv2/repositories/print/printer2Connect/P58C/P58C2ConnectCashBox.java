/*
 * Prints a "CUADRE" closing report for a date range to a Bluetooth receipt printer through the
 * AutoReplyPrint library. run() first tries to switch the Bluetooth adapter on and then calls
 * SetPrinter(), which loops over the copies. For each copy, Print() opens the SPP port, checks
 * printer status, and writes logo, header, body, footer and banner in that order, then confirms
 * the print and closes the port. The body pulls counts and money totals from several data models
 * for the same fromDate/toDate pair and pads them into fixed 32-character columns. Progress and
 * results reach the user through toasts and a progress dialog, which are always posted to the UI
 * thread, so the printing itself can run on a worker thread.
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect.P58C;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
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

/**
 * Runnable so it can be handed to a thread; run() blocks on Thread.sleep, network image downloads
 * and port I/O. _User, _Activity, _Host and _DeviceSetting are not declared here and come from
 * Repository.
 */
public class P58C2ConnectCashBox extends Repository implements Runnable {
    private final String TAG = "P58C2Connect";
    /**
     * Character width of one printed line; the column padding in PrintBody also adds up to 32
     * (label plus padded values).
     */
    private final int ChartLength = 32;

    /**
     * Both dates are passed to every model query in PrintBody, and the header prints the range
     * only when neither is null.
     */
    private final String fromDate;
    private final String toDate;
    /**
     * Number of times the whole report is printed; SetPrinter runs one Print() per copy.
     */
    private final int copies;
    private final boolean printLogo;
    private final boolean printBanner;
    /**
     * Pause between copies in milliseconds, passed to Thread.sleep; 0 or less skips the pause.
     */
    private final int interval;
    /**
     * Upper-cased and trimmed in the constructor before it is handed to CP_Port_OpenBtSpp.
     */
    private final String bluetoothAddress;
    /**
     * Built once and reused for every status message. It is shown and hidden only on the UI
     * thread.
     */
    private final CustomProgressBarSpinner progressDialog;

    /**
     * Fixes one copy, logo and banner on, and a 1000 ms pause. The Bluetooth address is read from
     * _User at construction, so a later change to it is not picked up by this instance.
     */
    public P58C2ConnectCashBox(String fromDate, String toDate)
    {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.copies = 1;
        this.printLogo = true;
        this.printBanner = true;
        this.interval = 1000;
        this.bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();
        this.progressDialog = new CustomProgressBarSpinner(_Activity.get());
        // Not cancelable, so the user cannot dismiss the dialog while the worker thread is still
        // printing.
        this.progressDialog.setCancelable(false);
    }

    @Override
    public void run()
    {
        // SetPrinter runs even when enabling fails or permissions are missing; in that case the
        // failure shows up later as an open failure.
        EnableBluetooth();
        SetPrinter();
    }

    /**
     * Only acts when an adapter exists and is currently off; an already enabled adapter or a
     * device without Bluetooth leaves it as a no-op.
     */
    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void EnableBluetooth() {
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());

        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            // If either BLUETOOTH or BLUETOOTH_ADMIN is not granted, the method returns silently
            // without a toast.
            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // enable() returns false when the request to turn the adapter on is refused; a true
            // result does not wait for the adapter to be fully on.
            if (!bluetoothAdapter.enable()) {
                ShowMessage("Error al habilitar el adaptador bluetooth");
            }
        }
    }

    /**
     * Collects one PrintResult per copy, including null for a copy whose Print() threw, and
     * summarises them at the end.
     */
    private void SetPrinter()
    {
        ShowProgressDialog("Iniciando");

        List<PrintResult> results = new ArrayList<>();

        for (int nTestIndex = 0; nTestIndex < this.copies; nTestIndex++) {
            Log.i(this.TAG, "Imprimiendo copia " + (nTestIndex + 1));
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));

            // Stays null if Print() throws; CalculateResults then counts that copy under "Falló al
            // abrir".
            PrintResult result = null;
            try {
                result = Print();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }

            results.add(result);

            // A copy counts as successful only when the result is non-null and its code is
            // Result_OK.
            Log.i(this.TAG, "No." + (nTestIndex + 1) + " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));
            ShowMessage("No." + (nTestIndex + 1) + " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));
            // Leaves the dialog prompting the user to tear off the copy during the interval sleep
            // that follows.
            ShowProgressDialog("Retire la copia " + (nTestIndex + 1));

            // The sleep also runs after the last copy, so the summary appears one interval after
            // the final print.
            if (this.interval > 0) {
                try {
                    Thread.sleep(this.interval);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        }

        HideProgressDialog();

        // The summary is built by CalculateResults and shown as a long toast after the dialog is
        // dismissed.
        ShowMessage("Fin de la impresión\r\n" + CalculateResults(results));
    }

    /**
     * Opens a Bluetooth SPP port to the stored address. On failure the library returns
     * Pointer.NULL, which is logged and toasted here but still returned; Print() checks it again
     * with CP_Port_IsOpened.
     */
    private Pointer OpenPort()
    {
        Pointer p = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(this.bluetoothAddress, 0);

        Log.i(this.TAG, p == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto");
        ShowMessage(p != Pointer.NULL ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión");

        return p;
    }

    /**
     * Groups copy numbers (1-based) by outcome. Example: results [OK with open_ms 200, null,
     * EndQueryFailed] give "Impresión aprobada: 1", an average of 200ms, open failures "2, ", an
     * empty before-print list and after-print list "3,".
     */
    private String CalculateResults(List<PrintResult> results)
    {
        long test_ok_count = 0;
        long test_ok_open_ms = 0;
        StringBuilder open_failed_list = new StringBuilder();
        StringBuilder begin_query_failed_list = new StringBuilder();
        StringBuilder end_query_failed_list = new StringBuilder();
        // A result code outside the four handled cases is counted nowhere.
        for (int i = 0; i < results.size(); i++) {
            PrintResult result = results.get(i);
            if (result == null) {
                open_failed_list.append(i + 1).append(", ");
            } else {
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
        // Integer division on longs, so open times 250 and 251 average to 250; the guard avoids
        // dividing by zero when nothing succeeded.
        if (test_ok_count > 0) msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms\r\n");
        // The three failure lines are printed only when at least one copy did not succeed, and an
        // empty category still prints its label.
        if (test_ok_count < results.size()) {
            msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
        }

        return msg.toString();
    }

    /**
     * Measures only the time spent opening the port and stores it in open_ms, whatever the final
     * outcome.
     */
    private PrintResult Print()
    {
        PrintResult result = new PrintResult();

        long begin_tick = System.currentTimeMillis();

        Pointer p = OpenPort();

        long end_tick = System.currentTimeMillis();

        result.open_ms = (end_tick - begin_tick);

        // The port is closed in the finally block only on this branch, after the status query and
        // all print steps, even if one of them throws.
        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(p)) {
            try {
            // 3000 is passed as the timeout argument. A return of 0 is treated as the status query
            // failing, and then nothing is printed.
            if (AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(p, 3000) == 0) {
                result.result_code = PrintResult.Result_BeginQueryFailed;
            } else {
                // Clears the printer buffer before any section is sent, so the report starts from
                // an empty buffer.
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(p);

                // The section order fixes the layout on paper: logo, header, body, footer, banner.
                PrintLogo(p);
                PrintHeader(p);
                PrintBody(p);
                PrintFooter(p);
                PrintBanner(p);

                // Waits for the printer to confirm the job, with 10000 as the timeout argument.
                // Only a true result marks the copy Result_OK.
                if (AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(p, 10000)) {
                    result.result_code = PrintResult.Result_OK;
                } else {
                    result.result_code = PrintResult.Result_EndQueryFailed;
                }
            }

            } finally {
                AutoReplyPrint.INSTANCE.CP_Port_Close(p);
            }
        } else {
            // The port did not open, so nothing was sent and there is nothing to close.
            result.result_code = PrintResult.Result_OpenFailed;
        }

        return result;
    }

    /**
     * Downloads logo.png from the host on the calling thread each time a copy is printed, then
     * prints it as an image.
     */
    private void PrintLogo(Pointer p)
    {
        if (this.printLogo)
        {
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
            P2ConnectUtils.PrintImage(p, bitmap);
        }
    }

    /**
     * Looks up the company and seller from the device settings codes, then prints them centred
     * with the current time and the date range.
     */
    private void PrintHeader(Pointer p)
    {
        CompaniesModel _companiesModel = new CompaniesModel(_Activity.get());
        CompaniesController _CompaniesController = _companiesModel.getCompany(_DeviceSetting.getDeviceSettingCompanyCode());

        SellersModel _SellersModel = new SellersModel(_Activity.get(), _DeviceSetting);
        SellersController _SellersController = _SellersModel.getSeller(_DeviceSetting.getDeviceSettingSellerCode());

        // A name longer than ChartLength is cut to its first 32 characters with no line break
        // added. A shorter name is trimmed and gets "\n". Example: a 40-character name keeps
        // characters 0 to 31.
        String companyName = _CompaniesController.getCompanyName().length() > ChartLength ? _CompaniesController.getCompanyName().substring(0, ChartLength) : _CompaniesController.getCompanyName().trim() + "\n";
        String companyRnc = "RNC #: " + _CompaniesController.getCompanyRnc() + ", " + _CompaniesController.getCompanyPhones() + "\r\n";
        // The 12-hour pattern with aa adds an AM/PM marker; the extra "\n" leaves a blank line
        // before the title.
        String dateTime = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
        String seller = "VENDEDOR: " + _SellersController.getSellerCode() + " - " + _SellersController.getSellerName() + "\r\n";

        // Print Company Name
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(p, 1);
        // Bold is switched on only for the company name and turned off before the address is
        // printed.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(p, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(p, companyName);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(p, 0);

        // Print Company Address
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(p, _CompaniesController.getCompanyAddress() + "\r\n");

        // Print Company Rnc and Phones
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(p, companyRnc);

        // DateTime
        P2ConnectUtils.PrintNormalText(p, dateTime);

        // Report Title
        P2ConnectUtils.PrintTitle(p, "CUADRE" + "\r\n\n");

        // Seller Information
        P2ConnectUtils.PrintNormalText(p, seller);

        // Date Range
        if (fromDate != null && toDate != null) {
            // The dates are printed exactly as they were passed in, without reformatting.
            P2ConnectUtils.PrintNormalText(p, "Desde: " + fromDate + "\r\n");
            P2ConnectUtils.PrintNormalText(p, "Hasta: " + toDate + "\r\n");
        }
    }

    /**
     * Gathers invoice, order, visit, product, receivable, return and advance figures for the date
     * range, then prints count, amount, payment-type and product tables.
     */
    private void PrintBody(Pointer p)
    {
        // Get Invoice Header
        InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        // The invoice totals and counts below are read from the model's public fields once this
        // query has run for the same range.
        _InvoiceHeaderModel.getAllInvoiceHeader(true, fromDate, toDate);

        // Invoice Header Amount
        double _InvoiceAmount = _InvoiceHeaderModel._InvoiceAmount;
        // Two separate cash fields are used: _InvoiceAmountCash_ fills the CONTADO column and
        // _InvoiceAmountCash feeds the Efectivo line.
        double _InvoiceAmountCash = _InvoiceHeaderModel._InvoiceAmountCash;
        double _InvoiceAmountCash_ = _InvoiceHeaderModel._InvoiceAmountCash_;
        double _InvoiceAmountCredit = _InvoiceHeaderModel._InvoiceAmountCredit;
        double _InvoiceAmountCheck = _InvoiceHeaderModel._InvoiceAmountCheck;

        // Invoice Header Qty
        int _InvoiceValid = _InvoiceHeaderModel._InvoiceValid;
        int _InvoiceNull = _InvoiceHeaderModel._InvoiceNull;


        // Get Orders Header
        OrdersHeaderModel _OrdersHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
        // Order amounts and quantity are read from the model's fields after this call.
        _OrdersHeaderModel.getAllOrdersHeader(fromDate, toDate);

        // Orders Header Amount
        double _OrderAmountCredit = _OrdersHeaderModel._OrderAmountCredit;
        double _OrderAmountCash = _OrdersHeaderModel._OrderAmountCash;

        // Orders Header Qty
        int _OrderQty = _OrdersHeaderModel._OrderQty;


        // Get Visit Qty
        VisitModel _VisitModel = new VisitModel(_Activity.get(), _DeviceSetting);
        _VisitModel.getAllVisit(fromDate, toDate);

        // Visit Qty
        int _VisitQty = _VisitModel._VisitQty;


        // Get List Inventory Controller
        DetailsOfTheInvoiceModel detailsOfTheInvoiceModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);
        // Each returned entry becomes one product row in the PRODUCTOS VENDIDOS table.
        ArrayList<InventoryController> ListInventoryController = detailsOfTheInvoiceModel.getRestocking(fromDate, toDate);


        // Get Receivables Header
        ReceivablesHeaderModel _ReceivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);
        // The list is checked for null and emptiness before use below, both for the receipt range
        // and for the receipt count.
        ArrayList<ReceivablesHeaderController> ListReceivablesHeaderController = _ReceivablesHeaderModel.getAll(fromDate, toDate);


        // Get Return
        ReturnNewModel _ReturnNewModel = new ReturnNewModel(_Activity.get());
        ArrayList<ReturnNewHeader> ListReturnNewHeader = _ReturnNewModel.get(fromDate, toDate);


        // Get Advance Receipt
        AdvanceReceiptModel _AdvanceReceiptModel = new AdvanceReceiptModel(_Activity.get());
        ArrayList<AdvanceReceipt> ListAdvanceReceipt = _AdvanceReceiptModel.get(fromDate, toDate);

        // Print Receipts Numbers
        if (ListReceivablesHeaderController != null && !ListReceivablesHeaderController.isEmpty()) {
            // Takes the first and last receipt codes in list order as the range, which is exact
            // only if the list is sorted by receipt code.
            P2ConnectUtils.PrintNormalText(p, "Recibos: desde " + ListReceivablesHeaderController.get(0).getReceiptIncomeCode() + " hasta " + ListReceivablesHeaderController.get(ListReceivablesHeaderController.size() - 1).getReceiptIncomeCode() + "\r\n");
        }

        // Horizontal Line
        P2ConnectUtils.PrintHorizontalLine(p, 1);

        // Print Documents Names - Quantity
        P2ConnectUtils.PrintDetailsHeader(p, "DOCUMENTOS" + ADGString.space(4) + "VALIDOS" + ADGString.space(6) + "NULOS" + "\r\n");

        // Horizontal Line
        P2ConnectUtils.PrintHorizontalLine(p, 1);

        // Print Invoices - Qty
        P2ConnectUtils.PrintNormalText(p, "Facturas: " + ADGString.space(11 - String.valueOf(_InvoiceValid).trim().length()) + _InvoiceValid + ADGString.space(11 - String.valueOf(_InvoiceNull).trim().length()) + _InvoiceNull + "\r\n");

        // Print Orders - Qty
        P2ConnectUtils.PrintNormalText(p, "Pedidos:  " + ADGString.space(11 - String.valueOf(_OrderQty).trim().length()) + String.valueOf(_OrderQty).trim() + ADGString.space(10) + "0" + "\r\n");

        // Print Receipts - Qty
        P2ConnectUtils.PrintNormalText(p, "Recibos:  " + ADGString.space(11 - String.valueOf(ListReceivablesHeaderController != null && !ListReceivablesHeaderController.isEmpty() ? ListReceivablesHeaderController.size() : 0).trim().length()) + String.valueOf(ListReceivablesHeaderController != null && !ListReceivablesHeaderController.isEmpty() ? ListReceivablesHeaderController.size() : 0).trim() + ADGString.space(10) + "0" + "\r\n");

        // Print Returns - Qty
        P2ConnectUtils.PrintNormalText(p, "Dev/Vtas: " + ADGString.space(11 - String.valueOf(ListReturnNewHeader.size()).trim().length()) + String.valueOf(ListReturnNewHeader.size()).trim() + ADGString.space(10) + "0" + "\r\n");

        // Print Advance Receipts - Qty
        P2ConnectUtils.PrintNormalText(p, "Adelantos:" + ADGString.space(11 - String.valueOf(ListAdvanceReceipt.size()).trim().length()) + String.valueOf(ListAdvanceReceipt.size()).trim() + ADGString.space(10) + "0" + "\r\n");

        // Print Vendors NO Sale - Qty
        P2ConnectUtils.PrintNormalText(p, "NO Venta: " + ADGString.space(11 - String.valueOf(_VisitQty).trim().length()) + String.valueOf(_VisitQty).trim() + "\r\n");

        // Horizontal Line
        P2ConnectUtils.PrintHorizontalLine(p, 1);

        // Print Documents Names - Amount
        P2ConnectUtils.PrintDetailsHeader(p, "DOCUMENTOS" + ADGString.space(4) + "CREDITO" + ADGString.space(4) + "CONTADO" + "\r\n");

        // Horizontal Line
        P2ConnectUtils.PrintHorizontalLine(p, 1);

        // Print Invoices - Amount
        P2ConnectUtils.PrintNormalText(p, "Facturas: " + ADGString.space(11 - ADGString.DecimalFormat(_InvoiceAmountCredit).trim().length()) + ADGString.DecimalFormat(_InvoiceAmountCredit) + ADGString.space(11 - ADGString.DecimalFormat(_InvoiceAmountCash_).trim().length()) + ADGString.DecimalFormat(_InvoiceAmountCash_) + "\r\n");

        // Print Orders - Amount
        P2ConnectUtils.PrintNormalText(p, "Pedidos:  " + ADGString.space(11 - ADGString.DecimalFormat(_OrderAmountCredit).trim().length()) + ADGString.DecimalFormat(_OrderAmountCredit) + ADGString.space(11 - ADGString.DecimalFormat(_OrderAmountCash).trim().length()) + ADGString.DecimalFormat(_OrderAmountCash) + "\r\n");

        // Print Receipts - Amount
        P2ConnectUtils.PrintNormalText(p, "Recibos:  " + ADGString.space(11 - ADGString.DecimalFormat(0.0).trim().length()) + ADGString.DecimalFormat(0.0) + ADGString.space(11 - ADGString.DecimalFormat(_ReceivablesHeaderModel.get_TotalAmount()).trim().length()) + ADGString.DecimalFormat(_ReceivablesHeaderModel.get_TotalAmount()) + "\r\n");

        // Print Advance Receipts - Amount
        P2ConnectUtils.PrintNormalText(p, "Adelantos:" + ADGString.space(11 - ADGString.DecimalFormat(0.0).trim().length()) + ADGString.DecimalFormat(0.0) + ADGString.space(11 - ADGString.DecimalFormat(_AdvanceReceiptModel.get_TotalAmount()).trim().length()) + ADGString.DecimalFormat(_AdvanceReceiptModel.get_TotalAmount()) + "\r\n");

        // Horizontal Line
        P2ConnectUtils.PrintHorizontalLine(p, 1);

        // Print Cash
        P2ConnectUtils.PrintNormalText(p, "Efectivo: " + ADGString.space(22 - ADGString.DecimalFormat(_InvoiceAmountCash + _ReceivablesHeaderModel._ReceivablesAmountCash + _AdvanceReceiptModel._AdvanceReceiptAmountCash).trim().length()) + ADGString.DecimalFormat(_InvoiceAmountCash + _ReceivablesHeaderModel._ReceivablesAmountCash + _AdvanceReceiptModel._AdvanceReceiptAmountCash) + "\r\n");

        // Amount Checks
        P2ConnectUtils.PrintNormalText(p, "Cheques:  " + ADGString.space(22 - ADGString.DecimalFormat(_InvoiceAmountCheck + _ReceivablesHeaderModel._ReceivablesAmountCheck + _AdvanceReceiptModel._AdvanceReceiptAmountCheck).trim().length()) + ADGString.DecimalFormat(_InvoiceAmountCheck + _ReceivablesHeaderModel._ReceivablesAmountCheck + _AdvanceReceiptModel._AdvanceReceiptAmountCheck) + "\r\n");

        // Amount Futuristic Cheques
        P2ConnectUtils.PrintNormalText(p, "Futurista:" + ADGString.space(22 - ADGString.DecimalFormat(_ReceivablesHeaderModel._ReceivablesAmountFuturisticCheck).trim().length()) + ADGString.DecimalFormat(_ReceivablesHeaderModel._ReceivablesAmountFuturisticCheck) + "\r\n");

        // Horizontal Line
        P2ConnectUtils.PrintHorizontalLine(p, 1);

        // Total Amount
        P2ConnectUtils.PrintNormalText(p, "TOTAL:" + ADGString.space(26 - (ADGString.DecimalFormat(_InvoiceAmount + _ReceivablesHeaderModel.get_TotalAmount() + _AdvanceReceiptModel.get_TotalAmount()).trim().length() + ("RD$ ").length())) + "RD$ " + ADGString.DecimalFormat(_InvoiceAmount + _ReceivablesHeaderModel.get_TotalAmount() + _AdvanceReceiptModel.get_TotalAmount()) + "\r\n\n");

        // Sold Products
        if (ListInventoryController.size() > 0)
        {
            // Products Sold Text
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(p, 1);
            // Centred bold title for the sold-products table, printed only when there is at least
            // one row.
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(p, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(p, "PRODUCTOS VENDIDOS");

            // Horizontal Line
            P2ConnectUtils.PrintHorizontalLine(p, 1);
            // The column header follows the product rows below: reference on the left, quantity
            // right-aligned at the line end.
            P2ConnectUtils.PrintDetailsHeader(p, "REFERENCIA" + ADGString.space(14) + "CANTIDAD" + "\r\n");

            // Horizontal Line
            P2ConnectUtils.PrintHorizontalLine(p, 1);

            // Each product takes two lines: the name on its own line, then the reference and
            // quantity.
            for(int i = 0; i < ListInventoryController.size(); i++)
            {
                P2ConnectUtils.PrintNormalText(p, ListInventoryController.get(i).getProductName() + "\r\n");
                // The reference is padded to 18 characters and the quantity right-aligned in 14,
                // which fills 32. Example: reference "A12" and quantity 5 give "A12", 15 spaces,
                // 13 spaces, then "5".
                P2ConnectUtils.PrintNormalText(p, ListInventoryController.get(i).getProductReference() + ADGString.space(18 - ListInventoryController.get(i).getProductReference().trim().length()) + ADGString.space(14 - String.valueOf(ListInventoryController.get(i).getProductQuantity()).trim().length()) + (ListInventoryController.get(i).getProductQuantity()) + "\r\n");
            }

            // Horizontal Line
            P2ConnectUtils.PrintHorizontalLine(p, 1);
            // Counts product rows, not the sum of their quantities.
            P2ConnectUtils.PrintNormalText(p, "TOTAL DE PRODUCTOS: " + ListInventoryController.size() + "\r\n");
        }

        // Horizontal Line
        P2ConnectUtils.PrintHorizontalLine(p, 1);

        // Feeds three blank lines after the last rule, before the footer.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(p, 3);
    }

    /**
     * Resets text scale to 0,0 and centres the fixed closing text, then feeds one line.
     */
    private void PrintFooter(Pointer p)
    {
        // Resets the text scale before the footer so it prints at scale 0,0.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(p, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(p, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(p, "SDM - PELRANIX");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(p, 1);
    }

    /**
     * The three-line feed after the banner runs even when printBanner is false.
     */
    private void PrintBanner(Pointer p)
    {
        if (this.printBanner)
        {
            // Like the logo, this is a download from the host on the calling thread for every
            // copy.
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
            P2ConnectUtils.PrintImage(p, bitmap);
        }

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(p, 3);
    }

    /**
     * Posts a long toast to the UI thread, so it is safe to call from the printing thread; str is
     * final so the lambda can capture it.
     */
    private void ShowMessage(final String str)
    {
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), str, Toast.LENGTH_LONG).show());
    }

    /**
     * Repeated calls only change the text, because show() runs only when the dialog is not already
     * visible.
     */
    private void ShowProgressDialog(String message)
    {
        _Activity.get().runOnUiThread(() -> {
            progressDialog.setMessage(message);

            if (!progressDialog.isShowing())
            {
                progressDialog.show();
            }
        });
    }

    /**
     * Dismisses only if the dialog is showing, so a second call, or a call before any show, does
     * nothing.
     */
    private void HideProgressDialog()
    {
        _Activity.get().runOnUiThread(() -> {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        });
    }
}
