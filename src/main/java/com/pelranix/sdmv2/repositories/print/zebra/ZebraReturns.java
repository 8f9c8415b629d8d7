/*
 * Prints a product-return receipt on a Zebra printer over Bluetooth. A caller fills the static
 * returnHeader, returnItems and customer fields, and optionally afterPrinting, then calls
 * printReturn. On a new thread, printReturn connects to the Bluetooth address stored for the
 * logged-in local user, checks the printer's control language, builds a CPCL label from the return
 * data, writes it and closes the connection. The connection and printer sit in static fields that
 * connect, sendTestLabel, getConfigLabel and disconnect all read and write. Each status step is
 * shown as a toast and then pauses the print thread for one second.
 */
package com.pelranix.sdmv2.repositories.print.zebra;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.os.Looper;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGSleeper;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.controllers.UsersControllers;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.models.system.UsersModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewHeader;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewItem;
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

public class ZebraReturns extends Repository {
    /**
     * Read by getConfigLabel on the print thread when it runs, so these fields must be set before
     * printReturn is called.
     */
    public static ReturnNewHeader returnHeader;
    public static ArrayList<ReturnNewItem> returnItems;
    public static CustomersController customer;
    /**
     * Optional callback, run on the print thread right after the label bytes are written and
     * before the connection closes; null skips it.
     */
    public static Runnable afterPrinting;

    public static void printReturn() {
        // The thread prepares its own Looper. If connect left a connection in printerConnection,
        // quitSafely makes loop return once pending messages are handled. If connect returned
        // early, with Bluetooth off or no address, loop keeps this thread processing messages
        // until something quits it.
        Thread printThread = new Thread(() -> {
            Looper.prepare();
            doConnectionTest();
            if (printerConnection != null) Looper.myLooper().quitSafely();
            Looper.loop();
            Looper.myLooper().quit();
        });
        printThread.start();
    }

    /**
     * Null only when connect returned before building a Bluetooth connection, which is the test
     * printReturn uses to decide whether to keep its Looper running.
     */
    private static Connection printerConnection;
    /**
     * Set from connect; getConfigLabel reads its control language to choose the label branch.
     */
    private static ZebraPrinter printer;

    /**
     * With a printer, sendTestLabel prints and then disconnects in its finally block; without one,
     * this method disconnects directly.
     */
    private static void doConnectionTest() {
        printer = connect();
        if (printer != null) {
            sendTestLabel();
        } else {
            disconnect();
        }
    }

    /**
     * Follows exactly the same steps as doConnectionTest.
     */
    private static void doConnectionCuadre() {
        printer = connect();
        if (printer != null) {
            sendTestLabel();
        } else {
            disconnect();
        }
    }

    private static boolean isBluetoothSelected() {
        // A constant true, so connect always takes the Bluetooth path.
        return true;
    }

    public static ZebraPrinter connect() {
        setStatus("Conectando...", Color.YELLOW);
        // Cleared first so a connection from an earlier print is not reused.
        printerConnection = null;
        if (isBluetoothSelected()) {
            BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
            // Bluetooth off, or no address stored for the user, makes connect return null before
            // any connection exists, leaving printerConnection null.
            if (!mBluetoothAdapter.isEnabled()) {
                CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El Bluetooth esta apagado, por favor enciendalo...");
                return null;
            }
            // The first two session values identify the local user whose stored Bluetooth address
            // is used as the printer's address.
            String[] _session = getSessionVars();
            UsersControllers user = new UsersModel(_Activity.get()).getLocalUser(_session[0], _session[1]);
            if (ADGString.emptyOrNull(user.getUserBluetoothAddress())) {
                CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El usuario no posee un dispositivo Bluetooth asignado.");
                return null;
            }
            printerConnection = new BluetoothConnection(user.getUserBluetoothAddress());
        }
        try {
            if (printerConnection != null)
                printerConnection.open();
            setStatus("Conectado", Color.GREEN);
        } catch (ConnectionException e) {
            // After an open failure the method waits a second and closes the link, so the
            // isConnected check below fails and connect returns null.
            setStatus("Comm Error! Desconectando: " + e.getMessage(), Color.RED);
            ADGSleeper.sleep(1000);
            disconnect();
        }
        ZebraPrinter printer = null;
        if (printerConnection.isConnected()) {
            try {
                // The factory asks the connected device for its language. A link failure or an
                // unknown language clears printer and disconnects, so callers only ever get a
                // verified printer or null.
                printer = ZebraPrinterFactory.getInstance(printerConnection);
                setStatus("Verificando Printer...", Color.YELLOW);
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
     * A failure while closing is shown as a status and swallowed, so callers always continue after
     * disconnect.
     */
    private static void disconnect() {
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

    private static void setStatus(final String statusMessage, final int color) {
        // The toast always uses the success style and is posted to the UI thread. The calling
        // thread then sleeps one second, so every status call adds a second to the print run.
        _Activity.get().runOnUiThread(() -> FancyToast.makeText(_Activity.get(), statusMessage, FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show());
        ADGSleeper.sleep(1000);
    }

    private static void sendTestLabel() {
        try {
            byte[] configLabel = getConfigLabel();
            // The label is null when the printer speaks neither ZPL nor CPCL; nothing is sent, and
            // the finally block still disconnects.
            if (configLabel == null) return;
            printerConnection.write(configLabel);
            if (afterPrinting != null) afterPrinting.run();
            setStatus("Enviando datos...", Color.BLUE);
            // Adds 1.5 s on top of the status pause before the connection is closed in finally.
            ADGSleeper.sleep(1500);
            if (printerConnection instanceof BluetoothConnection) {
                String friendlyName = ((BluetoothConnection) printerConnection).getFriendlyName();
                setStatus(friendlyName, Color.MAGENTA);
                ADGSleeper.sleep(500);
            }
        } catch (ConnectionException e) {
            setStatus(e.getMessage(), Color.RED);
        } finally {
            // Runs on success, on a write failure and on the null-label return, so the link is
            // always closed once sendTestLabel starts.
            disconnect();
        }
    }

    /**
     * Builds one CPCL text block, tracking a y coordinate that grows as item rows are added, then
     * prefixes the label height computed from that final y.
     */
    private static byte[] getConfigLabel() {
        PrinterLanguage printerLanguage = printer.getPrinterControlLanguage();
        byte[] configLabel = null;
        // Company and seller are looked up from ids in the return header; the customer comes from
        // the static field.
        CompaniesController _Company = (new CompaniesModel(_Activity.get())).getCompany(returnHeader.getCompany_id());
        SellersController _Seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(returnHeader.getSeller_code());
        String _phone = _Company.getCompanyRnc() + ", " + _Company.getCompanyPhones();
        String _seller = "Vendedor: " + _Seller.getSellerCode() + " - " + _Seller.getSellerName();
        String _customer = "Cliente: " + customer.getCustomerCode() + " - " + customer.getCustomerName();
        // Header lines are cut to the 36-column paper width
        if (!ADGString.emptyOrNull(_phone) && _phone.trim().length() > 36)
            _phone = ADGString.substring(_phone, 0, 36);
        // For example, a 41-character customer line keeps its first 36 characters. The trim only
        // feeds the length test, so leading spaces stay in the kept text.
        if (!ADGString.emptyOrNull(_customer) && _customer.trim().length() > 36)
            _customer = ADGString.substring(_customer, 0, 36);
        if (!ADGString.emptyOrNull(_seller) && _seller.trim().length() > 36)
            _seller = ADGString.substring(_seller, 0, 36);

        // The ZPL and CPCL branches build identical CPCL text; any other language leaves
        // configLabel null.
        if (printerLanguage == PrinterLanguage.ZPL) {
            // Each T line is font, size, x, y, text. The header rows sit 30 dots apart, starting
            // at y 20, with magnification and bold switched between blocks.
            String cpclConfigLabel = "SETMAG 2 2\r\n" +
                    "CENTER\r\nSETBOLD 2\r\n" +
                    "T 0 0 0 20 " + _Company.getCompanyName() + "\r\n" +
                    "SETBOLD 0\r\nSETMAG 1 2\r\n" +
                    "T 0 0 0 50 " + _Company.getCompanyAddress() + "\r\n" +
                    "T 0 0 0 80 " + _phone + "\r\n" +
                    "SETMAG 2 3\r\nSETBOLD 2\r\n" +
                    "T 0 0 0 140 DEVOLUCION\r\n" +
                    "SETBOLD 0\r\nSETMAG 2 2\r\n" +
                    "LEFT\r\n" +
                    "T 0 0 0 200 ID TRANSACCION: " + returnHeader.getReturn_id() + "\r\n" +
                    "T 0 0 0 230 Fecha: " + returnHeader.getReturn_date() + "\r\n" +
                    "T 0 0 0 260 " + _seller + "\r\n" +
                    "T 0 0 0 290 " + ADGString.repeat("-", 36) + "\r\n" +
                    "T 0 0 0 320 " + _customer + "\r\n" +
                    "\nT 0 0 0 350 Factura: " + returnHeader.getInvoice_code() + "\r\n" +
                    "T 0 0 0 380 Fecha factura: " + returnHeader.getInvoice_date() + "\r\n";

            // The reason is split into 30-character rows under an indent: 45 characters give 30 at
            // y 410 and 15 at y 440. A reason over 90 characters adds no reason row.
            if (returnHeader.getReason().length() <= 30) {
                cpclConfigLabel = cpclConfigLabel + "T 0 0 0 410 Razon: " + returnHeader.getReason() + "\r\n";
            } else if (returnHeader.getReason().length() <= 60) {
                cpclConfigLabel = cpclConfigLabel +
                        "T 0 0 0 410 Razon:" + returnHeader.getReason().substring(0, 30) + "\r\n" +
                        "T 0 0 0 440       " + returnHeader.getReason().substring(30) + "\r\n";
            } else if (returnHeader.getReason().length() <= 90) {
                cpclConfigLabel = cpclConfigLabel +
                        "T 0 0 0 410 Razon:" + returnHeader.getReason().substring(0, 30) + "\r\n" +
                        "T 0 0 0 440       " + returnHeader.getReason().substring(30, 60) + "\r\n" +
                        "T 0 0 0 470       " + returnHeader.getReason().substring(60) + "\r\n";
            }

            // The column header is 36 characters wide: REFERENCIA (10), 22 spaces, then CANT (4).
            cpclConfigLabel = cpclConfigLabel +
                    "T 0 0 0 470 " + ADGString.repeat("-", 36) + "\r\n" +
                    "T 0 0 0 500 REFERENCIA" + ADGString.space(10) + ADGString.space(12) + "CANT\r\n" +
                    "\nT 0 0 0 530 " + ADGString.repeat("-", 36) + "\r\n"
            ;

            // The y position of the last row drawn; each item adds two 30-dot rows below it.
            int line = 530;
            for (ReturnNewItem returnNewItem : returnItems) {
                // The reference is padded to 20 columns and the formatted quantity is
                // right-aligned in 16. A 4-character quantity gets 12 leading spaces, filling the
                // 36-column width.
                final String _reference = returnNewItem.getProduct_reference() + ADGString.space(20 - returnNewItem.getProduct_reference().length());
                final String _quantity = ADGString.space(16 - ADGString.DecimalFormat(returnNewItem.getReturn_quantity()).length()) + ADGString.DecimalFormat(returnNewItem.getReturn_quantity());
                line = line + 30;
                cpclConfigLabel = cpclConfigLabel + "T 0 0 0 " + line + " " + _reference + _quantity + "\r\n";
                line = line + 30;
                // Product names of 36 characters or more are cut to their first 36.
                if (returnNewItem.getProduct_name().length() < 36)
                    cpclConfigLabel = cpclConfigLabel + "T 0 0 0 " + line + " " + returnNewItem.getProduct_name() + "\r\n";
                else
                    cpclConfigLabel = cpclConfigLabel + "T 0 0 0 " + line + " " + returnNewItem.getProduct_name().substring(0, 36) + "\r\n";

            }
            // With two items, the rows sit at 560, 590, 620 and 650. The closing dashes fall at
            // 680, the signature line at 770 and "Firma vendedor" at 800, giving a label height of
            // 900.
            line = line + 30;
            cpclConfigLabel = cpclConfigLabel + "T 0 0 0 " + line + " " + ADGString.repeat("-", 36) + "\r\n";

            cpclConfigLabel = cpclConfigLabel + "LEFT\r\n";
            line = line + 90;
            cpclConfigLabel = cpclConfigLabel +
                    "T 0 0 0 " + line + " " + ADGString.repeat("-", 36) + "\r\n";
            line = line + 30;
            cpclConfigLabel = cpclConfigLabel + "SETMAG 1 2" + "\r\n";
            cpclConfigLabel = cpclConfigLabel +
                    "T 0 0 217 " + line + " " + "Firma vendedor" + "\r\n" +
                    "PRINT\r\n"
            ;
            line = line + 100;
            // The CPCL header sets offset 0, 200 dpi both ways, the label height from the final y,
            // and a quantity of 1. ON-FEED IGNORE makes the printer ignore its feed key.
            configLabel = ("! 0 200 200  " + line + " 1\r\n" + "ON-FEED IGNORE\r\n" + cpclConfigLabel).getBytes();

        } else if (printerLanguage == PrinterLanguage.CPCL) {
            // Same text as the ZPL branch above, so any layout change must be made in both places.
            String cpclConfigLabel = "SETMAG 2 2\r\n" +
                    "CENTER\r\nSETBOLD 2\r\n" +
                    "T 0 0 0 20 " + _Company.getCompanyName() + "\r\n" +
                    "SETBOLD 0\r\nSETMAG 1 2\r\n" +
                    "T 0 0 0 50 " + _Company.getCompanyAddress() + "\r\n" +
                    "T 0 0 0 80 " + _phone + "\r\n" +
                    "SETMAG 2 3\r\nSETBOLD 2\r\n" +
                    "T 0 0 0 140 DEVOLUCION\r\n" +
                    "SETBOLD 0\r\nSETMAG 2 2\r\n" +
                    "LEFT\r\n" +
                    "T 0 0 0 200 ID TRANSACCION: " + returnHeader.getReturn_id() + "\r\n" +
                    "T 0 0 0 230 Fecha: " + returnHeader.getReturn_date() + "\r\n" +
                    "T 0 0 0 260 " + _seller + "\r\n" +
                    "T 0 0 0 290 " + ADGString.repeat("-", 36) + "\r\n" +
                    "T 0 0 0 320 " + _customer + "\r\n" +
                    "\nT 0 0 0 350 Factura: " + returnHeader.getInvoice_code() + "\r\n" +
                    "T 0 0 0 380 Fecha factura: " + returnHeader.getInvoice_date() + "\r\n";

            if (returnHeader.getReason().length() <= 30) {
                cpclConfigLabel = cpclConfigLabel + "T 0 0 0 410 Razon: " + returnHeader.getReason() + "\r\n";
            } else if (returnHeader.getReason().length() <= 60) {
                cpclConfigLabel = cpclConfigLabel +
                        "T 0 0 0 410 Razon:" + returnHeader.getReason().substring(0, 30) + "\r\n" +
                        "T 0 0 0 440       " + returnHeader.getReason().substring(30) + "\r\n";
            } else if (returnHeader.getReason().length() <= 90) {
                cpclConfigLabel = cpclConfigLabel +
                        "T 0 0 0 410 Razon:" + returnHeader.getReason().substring(0, 30) + "\r\n" +
                        "T 0 0 0 440       " + returnHeader.getReason().substring(30, 60) + "\r\n" +
                        "T 0 0 0 470       " + returnHeader.getReason().substring(60) + "\r\n";
            }

            cpclConfigLabel = cpclConfigLabel +
                    "T 0 0 0 470 " + ADGString.repeat("-", 36) + "\r\n" +
                    "T 0 0 0 500 REFERENCIA" + ADGString.space(10) + ADGString.space(12) + "CANT\r\n" +
                    "\nT 0 0 0 530 " + ADGString.repeat("-", 36) + "\r\n"
            ;

            int line = 530;
            // Same item layout as the ZPL loop: 20 columns of reference and 16 of right-aligned
            // quantity, then the name row.
            for (ReturnNewItem returnNewItem : returnItems) {
                final String _reference = returnNewItem.getProduct_reference() + ADGString.space(20 - returnNewItem.getProduct_reference().length());
                final String _quantity = ADGString.space(16 - ADGString.DecimalFormat(returnNewItem.getReturn_quantity()).length()) + ADGString.DecimalFormat(returnNewItem.getReturn_quantity());
                line = line + 30;
                cpclConfigLabel = cpclConfigLabel + "T 0 0 0 " + line + " " + _reference + _quantity + "\r\n";
                line = line + 30;
                if (returnNewItem.getProduct_name().length() < 36)
                    cpclConfigLabel = cpclConfigLabel + "T 0 0 0 " + line + " " + returnNewItem.getProduct_name() + "\r\n";
                else
                    cpclConfigLabel = cpclConfigLabel + "T 0 0 0 " + line + " " + returnNewItem.getProduct_name().substring(0, 36) + "\r\n";

            }
            line = line + 30;
            cpclConfigLabel = cpclConfigLabel + "T 0 0 0 " + line + " " + ADGString.repeat("-", 36) + "\r\n";

            cpclConfigLabel = cpclConfigLabel + "LEFT\r\n";
            line = line + 90;
            cpclConfigLabel = cpclConfigLabel +
                    "T 0 0 0 " + line + " " + ADGString.repeat("-", 36) + "\r\n";
            line = line + 30;
            cpclConfigLabel = cpclConfigLabel + "SETMAG 1 2" + "\r\n";
            cpclConfigLabel = cpclConfigLabel +
                    "T 0 0 217 " + line + " " + "Firma vendedor" + "\r\n" +
                    "PRINT\r\n"
            ;
            line = line + 100;
            // The height is again the last y plus 100 dots, covering the signature text.
            configLabel = ("! 0 200 200  " + line + " 1\r\n" + "ON-FEED IGNORE\r\n" + cpclConfigLabel).getBytes();

        }
        // Null when the printer's language matched neither branch, which sendTestLabel treats as
        // nothing to print.
        return configLabel;
    }
}
