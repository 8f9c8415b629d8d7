/*
 * Prints a sales invoice on a Zebra printer over Bluetooth, working on a background thread.
 * Callers fill the static invoice header, the detail list and the optional afterPrinting callback,
 * then call printInvoice. It connects to the Bluetooth address stored for the logged-in user and
 * asks the printer for its control language. It then builds the label text, placing each line at a
 * vertical position it tracks as it goes, writes the bytes and closes the connection. Each step
 * reports progress through a toast that also pauses the worker thread. The connection and printer
 * are static fields shared by every method, so print calls must not overlap.
 */
package com.pelranix.sdmv2.repositories.print.zebra;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.os.Looper;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGSleeper;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.BanksController;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DetailsOfTheInvoiceController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.controllers.UsersControllers;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.BanksModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.models.system.UsersModel;
import com.pelranix.sdmv2.repositories.Repository;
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
 * Every member is static, so the class carries one print job's state at a time.
 */
public class ZebraInvoices extends Repository {

    /**
     * Header of the invoice to print; getConfigLabel reads it for the company, seller, customer,
     * payment and total lines, so it must be set before printInvoice.
     */
    public static InvoiceHeaderController invoiceHeaderController;
    /**
     * Invoice lines; each one becomes two printed rows (amounts, then product). An empty list
     * prints the header and totals with no item rows.
     */
    public static ArrayList<DetailsOfTheInvoiceController> detailsOfTheInvoiceControllers;
    /**
     * Optional callback run on the worker thread right after the label bytes are written, before
     * the connection is closed; it is not run when writing fails.
     */
    public static Runnable afterPrinting;

    /**
     * Open connection to the printer; connect resets it to null and then sets it, and disconnect
     * closes it.
     */
    private static Connection printerConnection;
    /**
     * Printer found by the last connect call; getConfigLabel reads its control language to pick
     * the label branch.
     */
    private static ZebraPrinter printer;


    /**
     * Returns at once; the whole connect, print and disconnect sequence runs on a new thread.
     */
    public static void printInvoice() {
        new Thread(() -> {

            // Gives this worker thread its own Looper, so code it calls can create Handlers or
            // show dialogs from here. Looper.loop then keeps the thread alive for such a dialog;
            // after a print the Looper is quit, so the thread ends.
            Looper.prepare();
            doConnectionTest();
            // printerConnection is non-null whenever connect got as far as creating the
            // connection, including failed opens. In that case quitSafely lets loop handle only
            // the messages already due and then return.
            if (printerConnection != null) Looper.myLooper().quitSafely();
            Looper.loop();
            Looper.myLooper().quit();

        }).start();
    }

    /**
     * Stores the connected printer in the static field before sendTestLabel, because
     * getConfigLabel reads it there. On failure it still calls disconnect, which closes any
     * half-opened connection.
     */
    private static void doConnectionTest() {
        printer = ZebraInvoices.connect();
        if (printer != null) {
            sendTestLabel();
        } else {
            disconnect();
        }
    }

    /**
     * Runs the same connect, print and disconnect steps as doConnectionTest.
     */
    private static void doConnectionCuadre() {
        printer = ZebraInvoices.connect();
        if (printer != null) {
            sendTestLabel();
        } else {
            disconnect();
        }
    }


    /**
     * Always true, so connect always takes the Bluetooth branch.
     */
    private static boolean isBluetoothSelected() {
        return true;
    }


    /**
     * Opens a Bluetooth connection, then asks the Zebra SDK for a printer object and its control
     * language. Returns null if Bluetooth is off, the user has no stored address, the open fails
     * or the language check fails. Each status call blocks for a second, so a successful connect
     * takes at least four seconds.
     */
    public static ZebraPrinter connect() {

        setStatus("Conectando...", Color.YELLOW);
        // Cleared first so that a stale connection from an earlier job is never reused, and so
        // printInvoice can tell that connect returned before a connection was made.
        printerConnection = null;
        if (isBluetoothSelected()) {

            BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());

            if (mBluetoothAdapter.isEnabled()) {
                String[] _session = getSessionVars();
                UsersModel userModel = new UsersModel(_Activity.get());
                // The first two session values identify the local user whose stored Bluetooth
                // address is used as the printer's address.
                UsersControllers user = userModel.getLocalUser(_session[0], _session[1]);
                // With no stored address there is nothing to connect to; an alert is shown and
                // null is returned while printerConnection is still null.
                if (ADGString.emptyOrNull(user.getUserBluetoothAddress())) {
                    CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El Bluetooth esta apagado, por favor enciendalo...");
                    return null;
                } else {
                    String BTMacAddress = user.getUserBluetoothAddress();
                    printerConnection = new BluetoothConnection(BTMacAddress);
                }

            } else {
                CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El Bluetooth esta apagado, por favor enciendalo...");
                return null;
            }

        }

        try {
            if (printerConnection != null) {
                printerConnection.open();
            }
            // Reached only when open did not throw.
            setStatus("Conectado", Color.GREEN);

        } catch (ConnectionException e) {
            // The pause keeps this message on screen before disconnect posts its own statuses.
            setStatus("Comm Error! Desconectando: " + e.getMessage(), Color.RED);
            ADGSleeper.sleep(1000);
            disconnect();
        }

        // This local shadows the static printer field; the caller stores the returned value there.
        ZebraPrinter printer = null;

        // After a failed open, disconnect has closed the connection, so isConnected is false and
        // null is returned.
        if (printerConnection.isConnected()) {
            try {
                printer = ZebraPrinterFactory.getInstance(printerConnection);
                setStatus("Verificando Printer...", Color.YELLOW);
                // Asking for the language makes a round trip over the connection, so a printer
                // that is not responding fails here rather than later.
                PrinterLanguage pl = printer.getPrinterControlLanguage();
                setStatus("Printer Verificado " + pl, Color.BLUE);

            } catch (ConnectionException e) {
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

        return printer;
    }

    /**
     * Shows its statuses and closes the connection if one exists; a close error is only reported,
     * never thrown.
     */
    private static void disconnect() {
        try {
            setStatus("Desconectando...", Color.RED);
            if (printerConnection != null) printerConnection.close();
            setStatus("No conectado", Color.RED);

        } catch (ConnectionException e) {
            e.printStackTrace();
            setStatus("COMM Error! Desconectando...", Color.RED);
        }
    }

    /**
     * The color is passed in but not used by the toast. Because of the one-second sleep on the
     * calling thread, every status adds a second to the job; it must run off the UI thread, as it
     * does from printInvoice's worker.
     */
    private static void setStatus(final String statusMessage, final int color) {
        _Activity.get().runOnUiThread(() -> {
            FancyToast.makeText(_Activity.get(), statusMessage, FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
        });
        ADGSleeper.sleep(1000);
    }

    /**
     * Writes the invoice label and then reports the device's friendly name. The finally block
     * closes the connection on every path, including the early return when no label could be
     * built.
     */
    private static void sendTestLabel() {

        try {
            byte[] configLabel = getConfigLabel();
            // Null means the printer language was neither ZPL nor CPCL; nothing is sent.
            if (configLabel == null) return;
            printerConnection.write(configLabel);
            // The callback runs after write returns, which means the bytes were handed to the
            // connection, not that the paper has finished printing.
            if (afterPrinting != null) afterPrinting.run();
            setStatus("Enviando datos...", Color.BLUE);
            // The connection is not closed until this pause and the friendly-name status that
            // follows have finished.
            ADGSleeper.sleep(1500);

            if (printerConnection instanceof BluetoothConnection) {
                String friendlyName = ((BluetoothConnection) printerConnection).getFriendlyName();
                setStatus(friendlyName, Color.MAGENTA);
                ADGSleeper.sleep(500);

            }
        } catch (ConnectionException e) {
            setStatus(e.getMessage(), Color.RED);
        } finally {
            disconnect();
        }
    }

    /**
     * Builds the full invoice as a text job of SETMAG, T, CENTER/LEFT/RIGHT and PRINT commands in
     * a 36-character-wide layout. _Y tracks the next vertical position, and its final value
     * becomes the label height in the header line, which is prepended at the end. Returns null
     * when the printer language matches neither branch.
     */
    private static byte[] getConfigLabel() {

        byte[] configLabel = null;
        // Relies on the static printer set by the preceding connect.
        PrinterLanguage printerLanguage = printer.getPrinterControlLanguage();

        BanksModel banksModel = new BanksModel(_Activity.get());
        CompaniesModel _CompaniesModel = new CompaniesModel(_Activity.get());
        // The company, seller and customer lookups use codes from the header; a missing record
        // would surface as an exception when its fields are read below.
        CompaniesController _Company = _CompaniesModel.getCompany(invoiceHeaderController.getInvoiceCompanyID());

        SellersModel sellersModel = new SellersModel(_Activity.get(), _DeviceSetting);
        SellersController _Seller = sellersModel.getSeller(invoiceHeaderController.getInvoiceSellerCode());

        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);
        CustomersController customer = customersModel.getCustomerByCodeNew(invoiceHeaderController.getInvoiceCustomerCode(), true, null);





        // Date and time come from two parts of formatDateTime's result, joined with a space.
        int total_records = detailsOfTheInvoiceControllers.size();

        String _fullDateTime = "Fecha: " +DateTime.formatDateTime(invoiceHeaderController.getInvoiceDate())[0] + " " + DateTime.formatDateTime(invoiceHeaderController.getInvoiceDate())[1] ;
        String _seller = "Vendedor: " + _Seller.getSellerCode() + "-" + _Seller.getSellerName();
        String _customer = "Cliente: " + customer.getCustomerCode() + "-" + customer.getCustomerName();
        String _from = _seller;
        String _to = _customer;
        String _phones;
        // Lines are limited to 36 characters, the width of the dashed rules. Phones, seller and
        // customer text longer than 36 after trimming are cut with ADGString.substring to 36
        // characters.
        if (!ADGString.emptyOrNull(_Company.getCompanyPhones()) && _Company.getCompanyPhones().trim().length() > 36) {
            _phones = ADGString.substring(_Company.getCompanyPhones(),0,36);
        } else {
            _phones = _Company.getCompanyPhones() ;
        }

        if (!ADGString.emptyOrNull(_from) && _from.trim().length() > 36) {
            _from = ADGString.substring(_from,0,36);
        }

        if (!ADGString.emptyOrNull(_to) && _to.trim().length() > 36) {
            _to = ADGString.substring(_to,0,36);
        }

        // Type 1 prints as a credit invoice; any other value prints as cash.
        String _invoceType ;
        if (invoiceHeaderController.getInvoiceType() == 1)
            _invoceType = "A CREDITO";
        else
            _invoceType = "DE CONTADO";

        // The ZPL and CPCL branches emit the same command text. They differ only in that this
        // branch cuts each bank line to 36 characters.
        if (printerLanguage == PrinterLanguage.ZPL) {
            int _Y = 20;

            // _Y trace for the header: company 20, address 50, RNC and phones 80, invoice title
            // 130, invoice number 180, NCF 210, date 240, seller 270, customer 300, rule 360,
            // column titles 390, rule 420.
            String cpclConfigLabel = "SETMAG 2 2\r\n" +
                    "CENTER\r\n" +
                    "SETBOLD 2\r\n" +
                    "T 0 0 0 " + _Y + " " + _Company.getCompanyName() + "\r\n" +
                    "SETBOLD 0\r\n" +
                    "SETMAG 1 2\r\n" +
                    "T 0 0 0 " + (_Y += 30) + " " + _Company.getCompanyAddress() + "\r\n" +
                    "T 0 0 0 " + (_Y += 30) + " " + _Company.getCompanyRnc() + ", " + _phones + "\r\n" +
                    "SETMAG 2 3\r\n" +
                    "SETBOLD 2\r\n" +
                    "T 0 0 0 " + (_Y += 50) + " FACTURA " + _invoceType + "\r\n" +
                    "SETBOLD 0\r\n" +
                    "SETMAG 2 2\r\n" +
                    "LEFT\r\n" +
                    "T 0 0 0 " + (_Y = _Y + 50) + " Factura #: " + invoiceHeaderController.getInvoiceID() + "\r\n" +
                    "T 0 0 0 " + (_Y += 30) + " NCF: " + invoiceHeaderController.getInvoiceNCF() + "\r\n" +
                    "T 0 0 0 " + (_Y += 30) + " " + _fullDateTime + "\r\n" +
                    "T 0 0 0 " + (_Y += 30) + " " + _from + "\r\n" +
                    "T 0 0 0 " + (_Y += 30) + " " + _to + "\r\n" +
                    "\n" +
                    "T 0 0 0 " + (_Y += 60) + " " + ADGString.repeat("-", 36) + "\r\n" +
                    "T 0 0 0 " + (_Y += 30) + " CANT" + ADGString.space(3) + "PRECIO" + ADGString.space(8) + ADGString.space(9) + "IMPORTE\r\n" +
                    "\n" +
                    "T 0 0 0 " + (_Y += 30) + " " + ADGString.repeat("-", 36) + "\r\n";


            // Each item adds two rows, 30 apart, so n items push _Y down by 60n.
            for (int i = 0; i < total_records; i++) {

                // _itbis is list price times quantity, the line amount shown in the right-hand
                // column.
                double _itbis = detailsOfTheInvoiceControllers.get(i).getInvoiceItemListPrice() * detailsOfTheInvoiceControllers.get(i).getInvoiceItemQuantity();
                String invoice_item_qty = ADGString.DecimalFormat(detailsOfTheInvoiceControllers.get(i).getInvoiceItemQuantity());
                double invoice_item_price = detailsOfTheInvoiceControllers.get(i).getInvoiceItemListPrice();

                // The row is 7 + 14 + 15 = 36 characters. Quantity is left-aligned in 7 columns;
                // for example "2" is followed by 6 spaces.
                String _qty = invoice_item_qty + ADGString.space(7 - ADGString.DecimalFormat(detailsOfTheInvoiceControllers.get(i).getInvoiceItemQuantity()).length());
                // The price is printed with Java's default double text, so 125.5 appears as
                // "125.5" followed by 9 spaces, and 100 appears as "100.0".
                String _price = invoice_item_price + ADGString.space(14 - String.valueOf(detailsOfTheInvoiceControllers.get(i).getInvoiceItemListPrice()).length());
                // The line amount is right-aligned in 15 columns by padding its formatted text on
                // the left.
                String _value = ADGString.space(15 - ADGString.DecimalFormat(_itbis).length()) + ADGString.DecimalFormat(_itbis);

                cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + _qty + _price +  _value + "\r\n";

                // Reference and name are joined with " - "; anything from the 37th character on is
                // dropped.
                String _product = detailsOfTheInvoiceControllers.get(i).getInvoiceItemProductReference() + " - " + detailsOfTheInvoiceControllers.get(i).getInvoiceItemProductName();

                if (_product.length() < 36) {
                    cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + _product + "\r\n";
                } else {
                    cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + _product.substring(0, 36) + "\r\n";
                }
            }

            cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + ADGString.repeat("-", 36) + "\r\n";



            // Each payment method with an amount above zero adds its own rows; a zero or negative
            // amount prints nothing for it.
            if(invoiceHeaderController.getCashAmount()>0){
                cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " EFECTIVO: " + ADGString.DecimalFormat(invoiceHeaderController.getCashAmount()) + "\r\n";
            }

            if(invoiceHeaderController.getCheckAmount()>0 ){
                // Expects at least one bank for this account and the device's company code; an
                // empty result makes get(0) throw and aborts the whole label.
                ArrayList<BanksController> banks = banksModel.getBank(invoiceHeaderController.getBankAccount(), _DeviceSetting.getDeviceSettingCompanyCode());
                String _banco = "BANCO: " + invoiceHeaderController.getBankAccount() + " - " + banks.get(0).getBankName();

                cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " CHEQUE: RD$ " + ADGString.DecimalFormat(invoiceHeaderController.getCheckAmount()) + "\r\n";
                cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " CHEQUE No.: " + invoiceHeaderController.getCheckNumber() + "\r\n";
                // For example, a 40-character bank line keeps its first 36 characters.
                cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + _banco.substring(0, Math.min(36, _banco.length())) + "\r\n";

                // The deposit date is printed only when the flag is exactly 1.
                if(invoiceHeaderController.getFuturisticCheck()==1){
                    cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " FECHA DEPOSITO: " + invoiceHeaderController.getFuturisticCheckDate() + "\r\n";
                }

            }


            if(invoiceHeaderController.getCardAmount()>0){
                ArrayList<BanksController> banks = banksModel.getBank(invoiceHeaderController.getCardBank(), _DeviceSetting.getDeviceSettingCompanyCode());
                String _banco = "BANCO: " + invoiceHeaderController.getCardBank() + " - " + banks.get(0).getBankName();

                cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " TARJETA: RD$ " + ADGString.DecimalFormat(invoiceHeaderController.getCardAmount()) + "\r\n";
                cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " TARJETA No.: " + invoiceHeaderController.getCardNumber() + "\r\n";
                cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + _banco.substring(0, Math.min(36, _banco.length())) + "\r\n";
            }

            cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + ADGString.repeat("-", 36) + "\r\n";
            // The totals are right-justified. Each is a 10-character label plus an amount
            // left-padded to 13 characters, 23 in all.
            cpclConfigLabel += "RIGHT\r\n";

            double tempNumber = invoiceHeaderController.getInvoiceGrossAmount();
            cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + "SUBTOTAL: " + ADGString.space(13 - ADGString.DecimalFormat(tempNumber).length()) + ADGString.DecimalFormat(tempNumber) + "\r\n";
            tempNumber = invoiceHeaderController.getInvoiceDiscountAmount();
            cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + "DESCUENTO:" + ADGString.space(13 - ADGString.DecimalFormat(tempNumber).length()) + ADGString.DecimalFormat(tempNumber) + "\r\n";
            tempNumber = invoiceHeaderController.getInvoiceTaxAmount();
            cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + "ITBIS:    " + ADGString.space(13 - ADGString.DecimalFormat(tempNumber).length()) + ADGString.DecimalFormat(tempNumber) + "\r\n";
            tempNumber = invoiceHeaderController.getInvoiceAmount();
            cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + "TOTAL:    " + ADGString.space(13 - ADGString.DecimalFormat(tempNumber).length()) + ADGString.DecimalFormat(tempNumber) + "\r\n";
            cpclConfigLabel += "LEFT\r\n";

            // The 90-unit gap leaves room to sign above this rule; the caption below is drawn at x
            // 217.
            cpclConfigLabel += "T 0 0 0 " + (_Y += 90) + " " + ADGString.repeat("-", 36) + "\r\n";

            cpclConfigLabel += "SETMAG 1 2\r\n";
            cpclConfigLabel += "T 0 0 217 " + (_Y += 30) + " " + "Firma vendedor\r\n";

            cpclConfigLabel += "PRINT\r\n";

            _Y += 100;
            // The header goes in front only now, because the height depends on every line placed.
            // For example, 2 items and cash only: rows end at 540, rule 570, cash 600, rule 630,
            // totals 660–750, signature rule 840, caption 870, plus 100 gives a height of 970.
            cpclConfigLabel = "! 0 200 200  " + _Y + " 1\r\n" +
                    "ON-FEED IGNORE\r\n" +
                    cpclConfigLabel;

            // getBytes uses the platform default charset, which is UTF-8 on Android, so accented
            // text becomes multi-byte sequences.
            configLabel = cpclConfigLabel.getBytes();

        } else if (printerLanguage == PrinterLanguage.CPCL) {

            // Same layout and _Y steps as the ZPL branch; see the trace there.
            int _Y = 20;

            String cpclConfigLabel = "SETMAG 2 2\r\n" +
                    "CENTER\r\n" +
                    "SETBOLD 2\r\n" +
                    "T 0 0 0 " + _Y + " " + _Company.getCompanyName() + "\r\n" +
                    "SETBOLD 0\r\n" +
                    "SETMAG 1 2\r\n" +
                    "T 0 0 0 " + (_Y += 30) + " " + _Company.getCompanyAddress() + "\r\n" +
                    "T 0 0 0 " + (_Y += 30) + " " + _Company.getCompanyRnc() + ", " + _phones + "\r\n" +
                    "SETMAG 2 3\r\n"+
                    "SETBOLD 2\r\n" +
                    "T 0 0 0 " + (_Y += 50) + " FACTURA " + _invoceType + "\r\n" +
                    "SETBOLD 0\r\n" +
                    "SETMAG 2 2\r\n" +
                    "LEFT\r\n" +
                    "T 0 0 0 " + (_Y = _Y + 50) + " Factura #: " + invoiceHeaderController.getInvoiceID() + "\r\n" +
                    "T 0 0 0 " + (_Y += 30) + " NCF: " + invoiceHeaderController.getInvoiceNCF() + "\r\n" +
                    "T 0 0 0 " + (_Y += 30) + " " + _fullDateTime + "\r\n" +
                    "T 0 0 0 " + (_Y += 30) + " " + _from + "\r\n" +
                    "T 0 0 0 " + (_Y += 30) + " " + _to + "\r\n" +
                    "\n" +
                    "T 0 0 0 " + (_Y += 60) + " " + ADGString.repeat("-", 36) + "\r\n" +
                    "T 0 0 0 " + (_Y += 30) + " CANT" + ADGString.space(3) + "PRECIO" + ADGString.space(8) + ADGString.space(9) + "IMPORTE\r\n" +
                    "\n" +
                    "T 0 0 0 " + (_Y += 30) + " " + ADGString.repeat("-", 36) + "\r\n";


            for (int i = 0; i < total_records; i++) {

                double _itbis = detailsOfTheInvoiceControllers.get(i).getInvoiceItemListPrice() * detailsOfTheInvoiceControllers.get(i).getInvoiceItemQuantity();
                String invoice_item_qty = ADGString.DecimalFormat(detailsOfTheInvoiceControllers.get(i).getInvoiceItemQuantity());
                double invoice_item_price = detailsOfTheInvoiceControllers.get(i).getInvoiceItemListPrice();

                String _qty = invoice_item_qty + ADGString.space(7 - ADGString.DecimalFormat(detailsOfTheInvoiceControllers.get(i).getInvoiceItemQuantity()).length());
                String _price = invoice_item_price + ADGString.space(14 - String.valueOf(detailsOfTheInvoiceControllers.get(i).getInvoiceItemListPrice()).length());
                String _value = ADGString.space(15 - ADGString.DecimalFormat(_itbis).length()) + ADGString.DecimalFormat(_itbis);

                cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + _qty + _price +  _value + "\r\n";

                String _product = detailsOfTheInvoiceControllers.get(i).getInvoiceItemProductReference() + " - " + detailsOfTheInvoiceControllers.get(i).getInvoiceItemProductName();

                if (_product.length() < 36) {
                    cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + _product + "\r\n";
                } else {
                    cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + _product.substring(0, 36) + "\r\n";
                }
            }

            cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + ADGString.repeat("-", 36) + "\r\n";


            if(invoiceHeaderController.getCashAmount()>0){
                cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " EFECTIVO: " + ADGString.DecimalFormat(invoiceHeaderController.getCashAmount()) + "\r\n";
            }

            if(invoiceHeaderController.getCheckAmount()>0 ){
                ArrayList<BanksController> banks = banksModel.getBank(invoiceHeaderController.getBankAccount(), _DeviceSetting.getDeviceSettingCompanyCode());

                cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " CHEQUE: RD$ " + ADGString.DecimalFormat(invoiceHeaderController.getCheckAmount()) + "\r\n";
                cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " CHEQUE No.: " + invoiceHeaderController.getCheckNumber() + "\r\n";
                // Unlike the ZPL branch, the bank line is not cut to 36 characters here, so a long
                // bank name runs past the rule width.
                cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " BANCO: " + invoiceHeaderController.getBankAccount() + " - " + banks.get(0).getBankName() + "\r\n";

                if(invoiceHeaderController.getFuturisticCheck()==1){
                    cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " FECHA DEPOSITO: " + invoiceHeaderController.getFuturisticCheckDate() + "\r\n";
                }

            }


            if(invoiceHeaderController.getCardAmount()>0){
                // As with checks, at least one bank must match the card bank code, or get(0)
                // throws.
                ArrayList<BanksController> banks = banksModel.getBank(invoiceHeaderController.getCardBank(), _DeviceSetting.getDeviceSettingCompanyCode());

                cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " TARJETA: RD$ " + ADGString.DecimalFormat(invoiceHeaderController.getCardAmount()) + "\r\n";
                cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " TARJETA No.: " + invoiceHeaderController.getCardNumber() + "\r\n";
                cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " BANCO: " + invoiceHeaderController.getCardBank() + " - " + banks.get(0).getBankName() + "\r\n";
            }

            cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + ADGString.repeat("-", 36) + "\r\n";
            cpclConfigLabel += "RIGHT\r\n";

            double tempNumber = invoiceHeaderController.getInvoiceGrossAmount();
            cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + "SUBTOTAL: " + ADGString.space(13 - ADGString.DecimalFormat(tempNumber).length()) + ADGString.DecimalFormat(tempNumber) + "\r\n";
            tempNumber = invoiceHeaderController.getInvoiceDiscountAmount();
            cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + "DESCUENTO:" + ADGString.space(13 - ADGString.DecimalFormat(tempNumber).length()) + ADGString.DecimalFormat(tempNumber) + "\r\n";
            tempNumber = invoiceHeaderController.getInvoiceTaxAmount();
            cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + "ITBIS:    " + ADGString.space(13 - ADGString.DecimalFormat(tempNumber).length()) + ADGString.DecimalFormat(tempNumber) + "\r\n";
            tempNumber = invoiceHeaderController.getInvoiceAmount();
            cpclConfigLabel += "T 0 0 0 " + (_Y += 30) + " " + "TOTAL:    " + ADGString.space(13 - ADGString.DecimalFormat(tempNumber).length()) + ADGString.DecimalFormat(tempNumber) + "\r\n";
            cpclConfigLabel += "LEFT\r\n";

            cpclConfigLabel += "T 0 0 0 " + (_Y += 90) + " " + ADGString.repeat("-", 36) + "\r\n";

            cpclConfigLabel += "SETMAG 1 2\r\n";
            cpclConfigLabel += "T 0 0 217 " + (_Y += 30) + " " + "Firma vendedor\r\n";

            cpclConfigLabel += "PRINT\r\n";

            _Y += 100;
            // Height is the final _Y plus 100, worked out the same way as in the ZPL branch.
            cpclConfigLabel = "! 0 200 200  " + _Y + " 1\r\n" +
                    "ON-FEED IGNORE\r\n" +
                    cpclConfigLabel;

            configLabel = cpclConfigLabel.getBytes();
        }

        // Null when the language matched neither branch.
        return configLabel;
    }

}
