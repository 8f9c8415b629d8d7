/*
 * Prints a cash-closing summary (the CUADRE report) for a date range on a Zebra printer over
 * Bluetooth. printCuadre starts a background thread with its own Looper and calls
 * doConnectionTest. That calls connect, which opens a BluetoothConnection to the address stored on
 * the logged-in local user and identifies the printer; on success sendCuadre gets the label bytes
 * from getCuadre, writes them and disconnects in a finally block. The connection and the printer
 * live in two static fields shared by these methods, so connect must run before sendCuadre or
 * getCuadre reads them. Each step reports progress through setStatus, which shows a toast and
 * pauses the caller for a second.
 */
package com.pelranix.sdmv2.repositories.print.zebra;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.os.Looper;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGSleeper;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.InventoryController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.controllers.UsersControllers;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.models.system.UsersModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceipt;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewHeader;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import java.util.ArrayList;

/**
 * Static-only helper; _Activity, _DeviceSetting, getBluetoothAdapter and getSessionVars are
 * inherited from Repository and supply the context, device settings and session values used below.
 */
public class ZebraCashBox extends Repository {

    /**
     * Set by doConnectionTest from connect's result; getCuadre reads its control language to
     * choose the command text, so it must hold a printer before getCuadre runs.
     */
    private static ZebraPrinter printer;
    /**
     * Shared by connect, sendCuadre and disconnect; connect resets it to null at the start of each
     * attempt and leaves it null when Bluetooth is off or no address is assigned, which
     * printCuadre checks afterwards.
     */
    private static Connection printerConnection;

    /**
     * Print document
     *
     */
    public static void printCuadre(final String _FromDate, final String _ToDate){
        // Connection, database and sleeping work all run on this new thread, so the one-second
        // status pauses do not block the UI thread.
        new Thread(() -> {
            Looper.prepare(); // This thread needs its own looper
            // Runs the whole connect, print and disconnect sequence synchronously, before the
            // looper starts.
            doConnectionTest(_FromDate, _ToDate);
            // When a connection object was created, quitSafely is requested before loop starts, so
            // Looper.loop() handles any queued messages, returns and lets the thread end; when
            // connect returned early and printerConnection is null, nothing quits the looper and
            // Looper.loop() keeps this thread running.
            if (printerConnection != null) Looper.myLooper().quitSafely();
            Looper.loop();
            // Reached only after loop returns; calling quit on a looper that is already quitting
            // has no further effect.
            Looper.myLooper().quit();
        }).start();
    }

    /**
     * Connects to the printer and sends the report
     *
     */
    private static void doConnectionTest(String _FromDate, String _ToDate) {

        // Kept in the static field because getCuadre reads the printer from there instead of
        // taking it as a parameter.
        printer = connect(); // Connects or null

        // A null printer means the Bluetooth check, the address lookup, opening or printer
        // identification failed; disconnect then closes the connection if one exists and shows the
        // not-connected status.
        if (printer != null) {
            sendCuadre(_FromDate, _ToDate);
        } else {
            disconnect();
        }
    }

    /**
     * @return true if it is set to Bluetooth, false if tcp.
     */
    private static boolean isBluetoothSelected() {
        // Always true, so connect always takes the Bluetooth branch and printerConnection is only
        // ever a BluetoothConnection or null.
        return true;
    }

    /**
     * Connects to the Zebra printer over Bluetooth
     * @return Zebra Printer (Depending on what is connected to the port)
     */
    public static ZebraPrinter connect() {
        // Each setStatus call pauses this thread for a second, so connecting takes several seconds
        // even when every step succeeds.
        setStatus("Conectando...", Color.YELLOW);
        // Cleared first so a connection from an earlier print is never reused and the early
        // returns below leave the field null.
        printerConnection = null;

        if (isBluetoothSelected()) {
            BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());

            // Stops before any connection object exists; the alert is shown and the null result
            // tells doConnectionTest to skip printing.
            if (!mBluetoothAdapter.isEnabled())
            {
                CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El Bluetooth esta apagado, por favor enciendalo...");
                return null;
            }

            // The two session values pick the user row read from the local database; that user's
            // stored Bluetooth address selects the printer.
            String[] _session = Repository.getSessionVars();
            UsersModel userModel = new UsersModel(_Activity.get());
            UsersControllers user = userModel.getLocalUser(_session[0], _session[1]);

            // An empty or null address cannot be matched to a printer, so the attempt ends here
            // with printerConnection still null.
            if (ADGString.emptyOrNull(user.getUserBluetoothAddress())){
                CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El usuario no posee un dispositivo Bluetooth asignado.");
                return null;
            }

            // BluetoothConnection takes the printer's MAC address; nothing is opened until open()
            // is called.
            printerConnection = new BluetoothConnection(user.getUserBluetoothAddress());
        }

        try {
            // Because isBluetoothSelected returns true and the early returns leave before this
            // point, printerConnection is set whenever execution gets here.
            if(printerConnection != null){
                printerConnection.open();
            }
            // Shown only when open() returned without throwing.
            setStatus("Conectado", Color.GREEN);
        } catch (ConnectionException e) {
            // On a failed open the error text is toasted and disconnect closes the connection;
            // execution then falls through to the isConnected check, which yields no printer when
            // the connection is not open.
            setStatus("Comm Error! Desconectando: " + e.getMessage(), Color.RED);
            ADGSleeper.sleep(1000);
            disconnect();
        }

        ZebraPrinter printer = null;

        // Only an open connection is queried; otherwise null is returned and doConnectionTest
        // disconnects again.
        if (printerConnection.isConnected()) {
            try {
                // The factory talks to the printer over the open connection to detect its control
                // language, which is why it can throw ConnectionException as well as
                // ZebraPrinterLanguageUnknownException.
                printer = ZebraPrinterFactory.getInstance(printerConnection);
                setStatus("Verificando Printer...", Color.YELLOW);
                // The detected language is shown to the user; getCuadre asks for it again to
                // choose between the ZPL and CPCL command texts.
                PrinterLanguage pl= printer.getPrinterControlLanguage();
                setStatus("Printer Verificado " + pl, Color.BLUE);
            } catch (ConnectionException e) {
                // Either failure discards the printer, pauses a second and closes the connection,
                // so the caller sees null just as when Bluetooth was off.
                e.printStackTrace();
                setStatus("Printer no pudo ser verificado", Color.RED);
                printer = null;
                ADGSleeper.sleep(1000);
                disconnect();
            } catch (ZebraPrinterLanguageUnknownException e) {
                e.printStackTrace();
                setStatus("Unknown Printer Language", Color.RED);
                printer = null;
                ADGSleeper.sleep(1000);
                disconnect();
            }
        }

        // Non-null only when the connection is open and the printer's language was identified.
        return printer;
    }

    /**
     * Disconnect from zebra printer.
     */
    private static void disconnect() {
        // The null guard covers the early returns in connect that never create a connection; a
        // close failure is toasted but not rethrown, so the finally block in sendCuadre never
        // throws.
        try {
            setStatus("Desconectando...", Color.RED);
            if (printerConnection != null) {
                printerConnection.close();
            }
            setStatus("No conectado", Color.RED);
        } catch (ConnectionException e) {
            e.printStackTrace();
            setStatus("COMM Error! Desconectando...", Color.RED);
        }
    }

    /**
     * Shows the status message as a toast on the UI thread
     * @param statusMessage - Message
     * @param color - Status color (not used)
     */
    private static void setStatus(final String statusMessage, final int color) {
        // Toasts must be shown on the UI thread, so the message is posted there; the color
        // argument is ignored and every toast uses the success style.
        _Activity.get().runOnUiThread(() -> {
            FancyToast.makeText(_Activity.get(), statusMessage,FancyToast.LENGTH_LONG, FancyToast.SUCCESS,false).show();
        });
        // Sleeps the calling thread, not the UI thread, giving each toast time to be read and
        // spacing the printer steps one second apart.
        ADGSleeper.sleep(1000);
    }

    /**
     * Builds the report for the given dates and sends it to the printer
     * @param _FromDate - Start date
     * @param _ToDate - End date
     */
    private static void sendCuadre(String _FromDate, String _ToDate) {
        try {
            // Send CPCL Data
            byte[] configLabel = getCuadre(_FromDate, _ToDate);
            // A null label means the printer language is neither ZPL nor CPCL; this return still
            // passes through finally, so the connection is closed.
            if (configLabel == null) return;
            // The whole report goes out in a single write.
            printerConnection.write(configLabel);
            setStatus("Enviando datos...", Color.BLUE);

            // Waits before finally closes the connection, giving the printer time to take in the
            // bytes.
            ADGSleeper.sleep(1500);

            // Always true with the Bluetooth-only connect, so the printer's friendly name is
            // toasted as confirmation.
            if (printerConnection instanceof BluetoothConnection) {
                setStatus(((BluetoothConnection)printerConnection).getFriendlyName(), Color.MAGENTA);
                ADGSleeper.sleep(500);
            }
        } catch (ConnectionException e1) {
            // Write errors are shown but not rethrown.
            setStatus(e1.getMessage(), Color.RED);
        } finally {
            // Runs on success, on a null label and on a ConnectionException, so each call to
            // sendCuadre ends with the connection closed.
            disconnect();
        }
    }

    /**
     * @return CPCL label bytes, or null for other printer languages
     */
    private static byte[] getCuadre(String _FromDate, String _ToDate) {
        // Gathers every figure first, the same way for either language, then lays the report out
        // as text rows at fixed vertical dot positions.
        String data_to_print;
        // Read from the static printer that connect produced; this method relies on connect having
        // succeeded first.
        PrinterLanguage printerLanguage = printer.getPrinterControlLanguage();

        InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        // The call fills public total fields on the model instead of returning them, so it must
        // come before the field reads that follow.
        _InvoiceHeaderModel.getAllInvoiceHeader(true, _FromDate, _ToDate);

        // _InvoiceAmount feeds Total Ingresos, _InvoiceAmountCash feeds Efectivo, and
        // _InvoiceAmountCredit and _InvoiceAmountCash_ fill the Credito and Contado columns of the
        // Facturas row.
        double _InvoiceAmount = _InvoiceHeaderModel._InvoiceAmount;
        double _InvoiceAmountCash = _InvoiceHeaderModel._InvoiceAmountCash;
        double _InvoiceAmountCash_ = _InvoiceHeaderModel._InvoiceAmountCash_;
        double _InvoiceAmountCredit = _InvoiceHeaderModel._InvoiceAmountCredit;
        // Feeds the Cheques line together with the receivables and advance-receipt check totals.
        double _InvoiceAmountCheck = _InvoiceHeaderModel._InvoiceAmountCheck;
        // Counts printed in the Validos and Nulos columns of the Facturas row.
        int _InvoiceValid = _InvoiceHeaderModel._InvoiceValid;
        int _InvoiceNull = _InvoiceHeaderModel._InvoiceNull;

        OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
        // As with invoices, the order totals and count are read from fields filled by this call.
        ordersHeaderModel.getAllOrdersHeader(_FromDate, _ToDate);

        double _OrderAmountCredit = ordersHeaderModel._OrderAmountCredit;
        double _OrderAmountCash = ordersHeaderModel._OrderAmountCash;
        int _OrderQty = ordersHeaderModel._OrderQty;

        VisitModel visitModel = new VisitModel(_Activity.get(), _DeviceSetting);
        visitModel.getAllVisit(_FromDate, _ToDate);
        // Printed as the NO Ventas count under Visitas.
        int _VisitQty = visitModel._VisitQty;

        DetailsOfTheInvoiceModel detailsModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);
        // Each entry supplies a product name, reference and quantity for the Productos Vendidos
        // section; the list size is the TOTAL DE PRODUCTOS figure.
        ArrayList<InventoryController> ListInventoryController = detailsModel.getRestocking(_FromDate, _ToDate);

        ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);
        // The count and receipt-range lines check this list for null, while the receivable amounts
        // are read from the model's own fields.
        ArrayList<ReceivablesHeaderController> receivablesHeaderControllers = receivablesHeaderModel.getAll(_FromDate, _ToDate);

        ReturnNewModel returnModel = new ReturnNewModel(_Activity.get());
        // The list sizes fill the Dev/Vtas and Adelantos count rows.
        ArrayList<ReturnNewHeader> returnHeaders = returnModel.get(_FromDate, _ToDate);

        AdvanceReceiptModel advanceReceiptModel = new AdvanceReceiptModel(_Activity.get());
        // After this call the model also exposes cash, check and total amounts through its fields.
        ArrayList<AdvanceReceipt> advanceReceipts = advanceReceiptModel.get(_FromDate, _ToDate);

        // Company and seller are looked up by the codes stored in the device settings.
        CompaniesController _Company = new CompaniesModel(_Activity.get()).getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
        SellersController _Seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(_DeviceSetting.getDeviceSettingSellerCode());

        String _phones;
        // 36 characters is the report's line width, as the 36-dash separators show; a 40-character
        // phone list keeps its first 36 characters. Only the ZPL branch prints this cut value.
        if(_Company.getCompanyPhones().length() > 36){
            _phones =  _Company.getCompanyPhones().substring(0,36);
        } else {
            _phones =  _Company.getCompanyPhones();
        }

        // Stays empty when there are no receipts, which prints a blank row in the ZPL layout;
        // otherwise it names the codes of the first and last receipts in list order, such as
        // 'Recibos: desde 101 hasta 115'.
        String receiptsFromTo = "";
        if(receivablesHeaderControllers != null && !receivablesHeaderControllers.isEmpty() ){
            receiptsFromTo = "Recibos: desde " + receivablesHeaderControllers.get(0).getReceiptIncomeCode() + " hasta " + receivablesHeaderControllers.get(receivablesHeaderControllers.size() - 1).getReceiptIncomeCode();
        }

        String company_address = "";
        // Trimmed before measuring, so surrounding spaces do not count toward the 36-character
        // limit.
        if( _Company.getCompanyAddress().trim().length() > 36 ){
            company_address = ADGString.substring(_Company.getCompanyAddress().trim(), 0, 36);
        } else {
            company_address = _Company.getCompanyAddress().trim();
        }

        // Both branches produce the same kind of command text (SETMAG, T and PRINT lines under a
        // '!' header); they differ in vertical positions, in printing the cut or full phone list,
        // and in whether the receipt-range row appears.
        if(printerLanguage == PrinterLanguage.ZPL){
            // Each T line places text in font 6, size 0, at x 0 and the given y dot row; SETMAG 2
            // 3 and 2 2 set the magnification for title and body rows. Columns are right-aligned
            // by padding with space(width minus value length): with _InvoiceValid 7 the Facturas
            // row is 'Facturas: ' plus 12 spaces plus '7', ending at column 23, and the Nulos
            // count follows after 12 more spaces.
            data_to_print = "SETMAG 2 3\r\nT 0 6 0 30 " + _Company.getCompanyName() +
                            "\r\nSETMAG 2 2\r\nT 0 6 0 78 " + company_address +
                            "\r\nT 0 6 0 118 " + _Company.getCompanyRnc() +
                            "\r\nT 0 6 0 160 " + _phones +
                            "\r\nSETMAG 2 3\r\nT 0 6 0 220 CUADRE" +
                            "\r\nSETMAG 2 2\r\nT 0 6 0 280 Fecha: " + DateTime.getDateTime("dd-MM-yyyy HH:mm:ss") +
                            "\r\nT 0 6 0 310 Vendedor: " + _Seller.getSellerCode() +
                            "\r\nT 0 6 0 340 " + _Seller.getSellerName() +
                            "\r\nT 0 6 0 370 " + receiptsFromTo +
                            "\r\nT 0 6 0 400 " +   ADGString.repeat("-",36) +
                            "\r\nT 0 6 0 430 Documentos" + ADGString.space(6) + "Validos" + ADGString.space(8) + "Nulos" +
                            "\r\nT 0 6 0 460 " + ADGString.repeat("-",36) +
                            "\r\nT 0 6 0 490 Facturas: " + ADGString.space(13 - String.valueOf(_InvoiceValid).trim().length()) + _InvoiceValid + ADGString.space(12) + _InvoiceNull +
                            "\r\nT 0 6 0 520 Pedidos: " + ADGString.space(14 - String.valueOf(_OrderQty).trim().length()) + String.valueOf(_OrderQty).trim() + ADGString.space(12) + "0" +
                            "\r\nT 0 6 0 550 Recibos: " + ADGString.space(14 - String.valueOf((receivablesHeaderControllers != null ? receivablesHeaderControllers.size() : 0)).trim().length()) + String.valueOf((receivablesHeaderControllers != null ? receivablesHeaderControllers.size() : 0)).trim() + ADGString.space(12) + "0" +
                            "\r\nT 0 6 0 580 Dev/Vtas:" + ADGString.space(13 - String.valueOf(returnHeaders.size()).trim().length()) + String.valueOf(returnHeaders.size()).trim() + ADGString.space(12) + "0" +
                            "\r\nT 0 6 0 610 Adelantos:" + ADGString.space(12 - String.valueOf(advanceReceipts.size()).trim().length()) + String.valueOf(advanceReceipts.size()).trim() + ADGString.space(12) + "0" +
                            "\r\nT 0 6 0 640 Visitas " +
                            "\r\nT 0 6 0 670 NO Ventas: " + ADGString.space(12 - String.valueOf(_VisitQty).trim().length()) + String.valueOf(_VisitQty).trim() +
                            "\r\nT 0 6 0 700 " +   ADGString.repeat("-",36) +
                            "\r\nT 0 6 0 730 Documentos" + ADGString.space(6) + "Credito" + ADGString.space(6) + "Contado" +
                            "\r\nT 0 6 0 760 " + ADGString.repeat("-",36)  +
                            "\r\nT 0 6 0 790 Facturas: " + ADGString.space(13 - ADGString.DecimalFormat(_InvoiceAmountCredit).trim().length()) + ADGString.DecimalFormat(_InvoiceAmountCredit) + ADGString.space(13 - ADGString.DecimalFormat(_InvoiceAmountCash_).trim().length()) + ADGString.DecimalFormat(_InvoiceAmountCash_) +
                            "\r\nT 0 6 0 820 Pedidos: " + ADGString.space(14 - ADGString.DecimalFormat(_OrderAmountCredit).trim().length()) + ADGString.DecimalFormat(_OrderAmountCredit) + ADGString.space(13 - ADGString.DecimalFormat(_OrderAmountCash).trim().length()) + ADGString.DecimalFormat(_OrderAmountCash) +
                            "\r\nT 0 6 0 850 Recibos: " + ADGString.space(13) + "0" + ADGString.space(13 - ADGString.DecimalFormat(receivablesHeaderModel.get_TotalAmount()).trim().length()) + ADGString.DecimalFormat(receivablesHeaderModel.get_TotalAmount()) +
                            "\r\nT 0 6 0 880 Adelantos:" + ADGString.space(11) + "0" + ADGString.space(13 - ADGString.DecimalFormat(advanceReceiptModel.get_TotalAmount()).trim().length()) + ADGString.DecimalFormat(advanceReceiptModel.get_TotalAmount()) +
                            "\r\nT 0 6 0 910 " + ADGString.repeat("-",36) +
                            "\r\nT 0 6 0 970 Efectivo: " + ADGString.space(22 - ADGString.DecimalFormat(_InvoiceAmountCash + receivablesHeaderModel._ReceivablesAmountCash + advanceReceiptModel._AdvanceReceiptAmountCash ).trim().length()) + "RD$ " + ADGString.DecimalFormat(_InvoiceAmountCash + receivablesHeaderModel._ReceivablesAmountCash + advanceReceiptModel._AdvanceReceiptAmountCash )+
                            "\r\nT 0 6 0 1000 Cheques: " + ADGString.space(23 - ADGString.DecimalFormat(_InvoiceAmountCheck + receivablesHeaderModel._ReceivablesAmountCheck + advanceReceiptModel._AdvanceReceiptAmountCheck ).trim().length()) + "RD$ " + ADGString.DecimalFormat(_InvoiceAmountCheck + receivablesHeaderModel._ReceivablesAmountCheck + advanceReceiptModel._AdvanceReceiptAmountCheck ) +
                            "\r\nT 0 6 0 1030 Futuristas:" + ADGString.space(20 - ADGString.DecimalFormat(receivablesHeaderModel._ReceivablesAmountFuturisticCheck).trim().length()) + "RD$ " + ADGString.DecimalFormat(receivablesHeaderModel._ReceivablesAmountFuturisticCheck) +
                            "\r\nT 0 6 0 1060 " + ADGString.repeat("-",36) +
                            "\r\nT 0 6 0 1110 Total Ingresos: " + ADGString.space(16 - ADGString.DecimalFormat(_InvoiceAmount + receivablesHeaderModel.get_TotalAmount() + advanceReceiptModel.get_TotalAmount()).trim().length()) + "RD$ " + ADGString.DecimalFormat(_InvoiceAmount + receivablesHeaderModel.get_TotalAmount() + advanceReceiptModel.get_TotalAmount() ) +
                            "\r\nT 0 6 0 1140 Productos Vendidos" +
                            "\r\nT 0 6 0 1170 Referencia" + ADGString.space(18) + "Cantidad" + "\r\n";
                            // len is the product count; line starts at the y position of the last
                            // header row, and each product below takes two 30-dot rows.
                            int len = ListInventoryController.size();
                            int line = 1170;
                            // With no products the loop is skipped and only the footer follows the
                            // header.
                            if(len > 0){
                                for(int i = 0; i < len; i++){
                                    line += 30;
                                    // First row of a product: its name passed through
                                    // ADGString.substring with bounds 0 and 31.
                                    data_to_print += "T 0 6 0 " + line + " " + ADGString.substring(ListInventoryController.get(i).getProductName(),0,31) + "\r\n";
                                    line += 30;

                                    // Second row: the reference padded to 18 characters, then the
                                    // quantity right-aligned in 14 more, so the quantity ends at
                                    // column 32 when the reference is at most 18 characters long.
                                    data_to_print += "T 0 6 0 " + line + " " + ListInventoryController.get(i).getProductReference() +
                                                                         ADGString.space(18 - ListInventoryController.get(i).getProductReference().trim().length()) +
                                                                         ADGString.space(14 - String.valueOf(ListInventoryController.get(i).getProductQuantity()).trim().length()) + ListInventoryController.get(i).getProductQuantity() + "\r\n";
                                }
                            }

                            // Footer rows continue 30 dots apart after the last product:
                            // separator, product total, separator, a blank row and the two
                            // app-name rows.
                            line += 30;
                            data_to_print += "T 0 6 0 " + line + " " + ADGString.repeat("-",36) + "\r\n";
                            line += 30;
                            // Counts list entries, not units; two products with quantities 5 and 3
                            // print 2.
                            data_to_print += "T 0 6 0 " + line + " TOTAL DE PRODUCTOS: " + len + "\r\n";
                            line += 30;
                            data_to_print += "T 0 6 0 " + line + " " + ADGString.repeat("-",36) + "\r\n";
                            line += 30;
                            data_to_print += "T 0 6 0 " + line + " \r\n";
                            line += 30;
                            data_to_print += "T 0 6 0 " + line + " " + _Activity.get().getString(R.string.app_name) + "\r\n";
                            line += 30;
                            data_to_print += "T 0 6 0 " + line + " " + _Activity.get().getString(R.string.app_name_large_print) + "\r\n";
                            // PRINT ends the label; the header is prepended afterwards because the
                            // label height is only known once every row has been placed.
                            data_to_print += "PRINT\r\n";
                            // The extra 100 dots leave room below the last row. With two products:
                            // 1170 plus four steps of 30 is 1290, six footer steps make 1470, and
                            // the height becomes 1570; with no products it is 1450.
                            line += 100;
                            // The header '! 0 200 200 height 1' sets offset 0, 200 dpi in both
                            // directions, the computed label height and one copy; ON-FEED IGNORE
                            // tells the printer to ignore its feed key.
                            data_to_print = "! 0 200 200  " + line + " 1\r\nON-FEED IGNORE\r\n" + data_to_print;
        } else if (printerLanguage == PrinterLanguage.CPCL) {
                            // Money rows pad against the 36-character width: on Efectivo,
                            // 'Efectivo: ' is 10 characters, the pad is 22 minus the amount's
                            // length and 'RD$ ' adds 4, so an 8-character amount gets 14 spaces
                            // and ends at column 36. Efectivo sums invoice, receivable and advance
                            // cash; Total Ingresos sums the invoice amount and the receivable and
                            // advance totals. Rows sit 30 dots higher than in the ZPL layout
                            // because the receipt-range row is absent.
                            data_to_print = "SETMAG 2 3\r\nT 0 6 0 30 " + _Company.getCompanyName() +
                                            "\r\nSETMAG 2 2\r\nT 0 6 0 78 " + company_address +
                                            "\r\nT 0 6 0 118 " + _Company.getCompanyRnc() +
                                            "\r\nT 0 6 0 160 " + _Company.getCompanyPhones() +
                                            "\r\nSETMAG 2 3\r\nT 0 6 0 220 CUADRE" +
                                            "\r\nSETMAG 2 2\r\nT 0 6 0 280 Fecha: " + DateTime.getDateTime("dd-MM-yyyy HH:mm:ss") +
                                            "\r\nT 0 6 0 310 Vendedor: " + _Seller.getSellerCode() +
                                            "\r\nT 0 6 0 340 " + _Seller.getSellerName() +
                                            "\r\nT 0 6 0 370 " +   ADGString.repeat("-",36) +
                                            "\r\nT 0 6 0 400 Documentos" + ADGString.space(6) + "Validos" + ADGString.space(8) + "Nulos" +
                                            "\r\nT 0 6 0 430 " + ADGString.repeat("-",36) +
                                            "\r\nT 0 6 0 460 Facturas: " + ADGString.space(13 - String.valueOf(_InvoiceValid).trim().length()) + _InvoiceValid + ADGString.space(12) + String.valueOf(_InvoiceNull) +
                                            "\r\nT 0 6 0 490 Pedidos: " + ADGString.space(14 - String.valueOf(_OrderQty).trim().length()) + String.valueOf(_OrderQty).trim() + ADGString.space(12) + "0" +
                                            "\r\nT 0 6 0 520 Recibos: " + ADGString.space(14 - String.valueOf((receivablesHeaderControllers != null ? receivablesHeaderControllers.size() : 0)).trim().length()) + String.valueOf((receivablesHeaderControllers != null ? receivablesHeaderControllers.size() : 0)).trim() + ADGString.space(12) + "0" +
                                            "\r\nT 0 6 0 550 Dev/Vtas: " + ADGString.space(13 - String.valueOf(returnHeaders.size()).trim().length()) + String.valueOf(returnHeaders.size()).trim() + ADGString.space(12) + "0" +
                                            "\r\nT 0 6 0 580 Adelantos: " + ADGString.space(12 - String.valueOf(advanceReceipts.size()).trim().length()) + String.valueOf(advanceReceipts.size()).trim() + ADGString.space(12) + "0" +
                                            "\r\nT 0 6 0 610 Visitas " +
                                            "\r\nT 0 6 0 640 NO Ventas: " + ADGString.space(12 - String.valueOf(_VisitQty).trim().length()) + String.valueOf(_VisitQty).trim() +
                                            "\r\nT 0 6 0 670 " +   ADGString.repeat("-",36) +
                                            "\r\nT 0 6 0 700 Documentos" + ADGString.space(6) + "Credito" + ADGString.space(6) + "Contado" +
                                            "\r\nT 0 6 0 730 " + ADGString.repeat("-",36)  +
                                            "\r\nT 0 6 0 760 Facturas: " + ADGString.space(13 - ADGString.DecimalFormat(_InvoiceAmountCredit).trim().length()) + ADGString.DecimalFormat(_InvoiceAmountCredit) + ADGString.space(13 - ADGString.DecimalFormat(_InvoiceAmountCash_).trim().length()) + ADGString.DecimalFormat(_InvoiceAmountCash_) +
                                            "\r\nT 0 6 0 790 Pedidos: " + ADGString.space(14 - ADGString.DecimalFormat(_OrderAmountCredit).trim().length()) + ADGString.DecimalFormat(_OrderAmountCredit) + ADGString.space(13 - ADGString.DecimalFormat(_OrderAmountCash).trim().length()) + ADGString.DecimalFormat(_OrderAmountCash) +
                                            "\r\nT 0 6 0 820 Recibos: " + ADGString.space(13) + "0" + ADGString.space(13 - ADGString.DecimalFormat(receivablesHeaderModel.get_TotalAmount()).trim().length()) + ADGString.DecimalFormat(receivablesHeaderModel.get_TotalAmount()) +
                                            "\r\nT 0 6 0 850 Adelantos: " + ADGString.space(11) + "0" + ADGString.space(13 - ADGString.DecimalFormat(advanceReceiptModel.get_TotalAmount()).trim().length()) + ADGString.DecimalFormat(advanceReceiptModel.get_TotalAmount()) +
                                            "\r\nT 0 6 0 880 " + ADGString.repeat("-",36) +
                                            "\r\nT 0 6 0 910 Efectivo: " + ADGString.space(22 - ADGString.DecimalFormat(_InvoiceAmountCash + receivablesHeaderModel._ReceivablesAmountCash + advanceReceiptModel._AdvanceReceiptAmountCash ).trim().length()) + "RD$ " + ADGString.DecimalFormat(_InvoiceAmountCash + receivablesHeaderModel._ReceivablesAmountCash + advanceReceiptModel._AdvanceReceiptAmountCash )+
                                            "\r\nT 0 6 0 970 Cheques: " + ADGString.space(23 - ADGString.DecimalFormat(_InvoiceAmountCheck + receivablesHeaderModel._ReceivablesAmountCheck + advanceReceiptModel._AdvanceReceiptAmountCheck ).trim().length()) + "RD$ " + ADGString.DecimalFormat(_InvoiceAmountCheck + receivablesHeaderModel._ReceivablesAmountCheck + advanceReceiptModel._AdvanceReceiptAmountCheck ) +
                                            "\r\nT 0 6 0 1000 Futuristas: " + ADGString.space(20 - ADGString.DecimalFormat(receivablesHeaderModel._ReceivablesAmountFuturisticCheck).trim().length()) + "RD$ " + ADGString.DecimalFormat(receivablesHeaderModel._ReceivablesAmountFuturisticCheck) +
                                            "\r\nT 0 6 0 1030 " + ADGString.repeat("-",36) +
                                            "\r\nT 0 6 0 1060 Total Ingresos: " + ADGString.space(16 - ADGString.DecimalFormat(_InvoiceAmount + receivablesHeaderModel.get_TotalAmount() + advanceReceiptModel.get_TotalAmount()).trim().length()) + "RD$ " + ADGString.DecimalFormat(_InvoiceAmount + receivablesHeaderModel.get_TotalAmount() + advanceReceiptModel.get_TotalAmount() ) +
                                            "\r\nT 0 6 0 1110 Productos Vendidos" +
                                            "\r\nT 0 6 0 1140 Referencia" + ADGString.space(18) + "Cantidad" + "\r\n";
                                            // Same product and footer layout as the ZPL branch,
                                            // starting from this branch's last header row.
                                            int len = ListInventoryController.size();
                                            // Starts 30 dots above the ZPL value; with no products
                                            // the label height works out to 1140 + 180 + 100 =
                                            // 1420.
                                            int line = 1140;
                                            if(len > 0){
                                                // Each product again takes two 30-dot rows: the
                                                // name, then the reference and right-aligned
                                                // quantity.
                                                for(int i = 0; i < len; i++){
                                                    line += 30;
                                                    data_to_print += "T 0 6 0 " + line + " " + ADGString.substring(ListInventoryController.get(i).getProductName(),0,31) + "\r\n";
                                                    line += 30;

                                                    data_to_print += "T 0 6 0 " + line + " " + ListInventoryController.get(i).getProductReference() +
                                                                     ADGString.space(18 - ListInventoryController.get(i).getProductReference().trim().length()) +
                                                                     ADGString.space(14 - String.valueOf(ListInventoryController.get(i).getProductQuantity()).trim().length()) + ListInventoryController.get(i).getProductQuantity() + "\r\n";
                                                }
                                            }
                                            // Footer rows match the ZPL branch: separator, product
                                            // total, separator, blank row and the two app-name
                                            // rows.
                                            line += 30;
                                            data_to_print += "T 0 6 0 " + line + " " + ADGString.repeat("-",36) + "\r\n";
                                            line += 30;
                                            data_to_print += "T 0 6 0 " + line + " TOTAL DE PRODUCTOS: " + len + "\r\n";
                                            line += 30;
                                            data_to_print += "T 0 6 0 " + line + " " + ADGString.repeat("-",36) + "\r\n";
                                            line += 30;
                                            data_to_print += "T 0 6 0 " + line + " \r\n";
                                            line += 30;
                                            data_to_print += "T 0 6 0 " + line + " " + _Activity.get().getString(R.string.app_name) + "\r\n";
                                            line += 30;
                                            data_to_print += "T 0 6 0 " + line + " " + _Activity.get().getString(R.string.app_name_large_print) + "\r\n";
                                            // PRINT closes the label before the header is
                                            // prepended.
                                            data_to_print += "PRINT\r\n";
                                            line += 100;
                                            // Same header as the ZPL branch; with three products
                                            // the height is 1140 + 180 + 180 + 100 = 1600.
                                            data_to_print = "! 0 200 200  " + line + " 1\r\nON-FEED IGNORE\r\n" + data_to_print;
        } else {
                                            // Any other printer language yields null, which
                                            // sendCuadre treats as nothing to print.
                                            data_to_print = null;
        }

        // String.getBytes uses the platform default charset, so names with accents reach the
        // printer in that encoding.
        return data_to_print != null ? data_to_print.getBytes() : null;
    }
}
