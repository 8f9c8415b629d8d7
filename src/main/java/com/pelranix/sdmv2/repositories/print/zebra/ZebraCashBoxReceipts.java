/*
 * Prints a cash receipt summary ("cuadre") for a date range on a Bluetooth printer. printCuadre
 * starts a worker thread that calls connect, which opens a BluetoothConnection to the address
 * stored on the local user found from the session variables and checks the printer's control
 * language. sendCuadre then writes the bytes built by getCuadre and disconnects afterwards. The
 * connection and printer live in static fields shared by these methods, so connect must run before
 * getCuadre reads the printer language. Progress is reported to the user through toasts from
 * setStatus.
 */
package com.pelranix.sdmv2.repositories.print.zebra;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.os.Looper;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGSleeper;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.controllers.UsersControllers;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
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

public class ZebraCashBoxReceipts extends Repository {
    /**
     * Set by connect and read by sendCuadre and disconnect; connect resets it to null first, so it
     * stays null when Bluetooth is off or the user has no device address.
     */
    private static Connection printerConnection;
    /**
     * Assigned in doConnectionTest from connect's result; getCuadre reads its control language to
     * choose a layout branch, so it must be set before getCuadre runs.
     */
    private static ZebraPrinter printer;

    /**
     * Runs the whole job on a new thread that has its own Looper. FROM_DATE and TO_DATE are
     * compared as text against date(ri.receipt_income_date) in the receipts query.
     */
    public static void printCuadre(String FROM_DATE, String TO_DATE) {
        new Thread(() -> {
            Looper.prepare();
            doConnectionTest(FROM_DATE, TO_DATE);
            // When a connection object exists, quitSafely is requested before loop starts, so loop
            // returns once the queued messages are handled; when connect returned early with a
            // null connection after showing a dialog, the loop keeps running to serve this
            // thread's messages.
            if (printerConnection != null) Looper.myLooper().quitSafely();
            Looper.loop();
            Looper.myLooper().quit();
        }).start();
    }

    /**
     * Stores the printer in the shared field before sending; a null printer means connect failed,
     * and disconnect closes any connection that was created.
     */
    private static void doConnectionTest(String FROM_DATE, String TO_DATE) {
        printer = connect();
        if (printer != null) {
            sendCuadre(FROM_DATE, TO_DATE);
        } else {
            disconnect();
        }
    }

    /**
     * Always true, so connect only ever takes the Bluetooth path.
     */
    private static boolean isBluetoothSelected() {
        return true;
    }

    /**
     * Returns a printer whose language check passed, or null when Bluetooth is disabled, the user
     * has no device address, opening fails, or the language check throws. Each failure after a
     * connection object exists also calls disconnect. Every status toast is followed by a sleep,
     * so connecting spans several of those pauses.
     */
    public static ZebraPrinter connect() {
        setStatus("Conectando...", Color.YELLOW);
        printerConnection = null;
        if (isBluetoothSelected()) {
            BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
            if (!mBluetoothAdapter.isEnabled()) {
                CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El Bluetooth esta apagado, por favor enciendalo...");
                return null;
            }
            // Elements 0 and 1 of the session variables are passed as the keys for the local user
            // lookup.
            String[] _session = getSessionVars();
            UsersModel userModel = new UsersModel(_Activity.get());
            UsersControllers user = userModel.getLocalUser(_session[0], _session[1]);
            if (ADGString.emptyOrNull(user.getUserBluetoothAddress())) {
                CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El usuario no posee un dispositivo Bluetooth asignado.");
                return null;
            }

            String selectedDevice = user.getUserBluetoothAddress();
            printerConnection = new BluetoothConnection(selectedDevice);
        }

        try {
            // If open throws, disconnect is called but the field still holds the connection, so
            // the isConnected check below decides whether the printer check runs.
            if (printerConnection != null) printerConnection.open();
            setStatus("Conectado", Color.GREEN);
        } catch (ConnectionException e) {
            setStatus("Comm Error! Desconectando: " + e.getMessage(), Color.RED);
            ADGSleeper.sleep(1000);
            disconnect();
        }

        ZebraPrinter zPrinter = null;
        // The printer check runs only when open succeeded; otherwise zPrinter stays null and is
        // returned as such.
        if (printerConnection.isConnected()) {
            try {
                zPrinter = ZebraPrinterFactory.getInstance(printerConnection);
                setStatus("Verificando Printer...", Color.YELLOW);
                // Querying the control language checks that the printer answers, and the same
                // value is what getCuadre later switches on.
                PrinterLanguage pl = zPrinter.getPrinterControlLanguage();
                setStatus("Printer Verificado " + pl, Color.BLUE);

            } catch (ConnectionException e) {
                e.printStackTrace();
                setStatus("Printer no pudo ser verificado", Color.RED);
                zPrinter = null;
                ADGSleeper.sleep(1000);
                disconnect();

            } catch (ZebraPrinterLanguageUnknownException e) {
                e.printStackTrace();
                setStatus("Unknown Printer Language", Color.RED);
                zPrinter = null;
                ADGSleeper.sleep(1000);
                disconnect();

            }
        }
        return zPrinter;
    }

    /**
     * Skips close when no connection object was created; a close failure is only reported through
     * a status toast and never rethrown.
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
     * Posts a long toast on the UI thread, then calls ADGSleeper.sleep(1000) on the caller, so
     * every status adds that pause to the job. The toast always uses the SUCCESS style whatever
     * the message.
     */
    private static void setStatus(final String statusMessage, final int color) {
        _Activity.get().runOnUiThread(() -> FancyToast.makeText(_Activity.get(), statusMessage, FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show());
        ADGSleeper.sleep(1000);
    }

    /**
     * Writes the whole label in one call. The early return on a null label still runs the finally
     * block, so disconnect is called on every path, including write failures.
     */
    private static void sendCuadre(String FROM_DATE, String TO_DATE) {
        try {
            byte[] cuadre = getCuadre(FROM_DATE, TO_DATE);
            // getCuadre returns null when the printer language is neither ZPL nor CPCL.
            if (cuadre == null) return;

            printerConnection.write(cuadre);
            setStatus("Enviando datos...", Color.BLUE);
            ADGSleeper.sleep(1500);

            // The friendly name can only be read from a BluetoothConnection, so only those
            // connections show it as a last status.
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
     * Loads the receipts in the date range plus the company and seller, sums payment totals, and
     * lays out a label 36 characters wide. Both language branches emit the same command text,
     * except that the ZPL branch cuts the phone line to 36 characters while the CPCL branch prints
     * it whole. The header carrying the label height is built last and prepended, because the
     * height is only known once every row is placed.
     */
    private static byte[] getCuadre(String FROM_DATE, String TO_DATE) {
        String cpclConfigLabel = null;
        PrinterLanguage printerLanguage = printer.getPrinterControlLanguage();
        byte[] configLabel = null;

        ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);
        // The dates are concatenated into the SQL fragment and act as inclusive bounds on each
        // receipt's calendar date.
        String where = " AND date(ri.receipt_income_date) >= '" + FROM_DATE + "' AND date(ri.receipt_income_date) <= '" + TO_DATE + "'";
        ArrayList<ReceivablesHeaderController> receipts = receivablesHeaderModel.getAll(where, true, false);

        CompaniesModel companiesModel = new CompaniesModel(_Activity.get());
        CompaniesController _Company = companiesModel.getCompany(_DeviceSetting.getDeviceSettingCompanyCode());

        SellersModel sellersModel = new SellersModel(_Activity.get(), _DeviceSetting);
        SellersController _Seller = sellersModel.getSeller(_DeviceSetting.getDeviceSettingSellerCode());

        double total_amount = 0;
        double total_cash = 0;
        double total_check = 0;
        double total_futuristic_check = 0;
        double total_transfer = 0;
        String receipt_number;
        String customer_name;
        String receipt_code;
        String receipt_amount;

        String _phones = "";
        // Phones and the trimmed address are cut to 36 characters, the width every row of this
        // label is padded to.
        if (_Company.getCompanyPhones().length() > 36) {
            _phones = _Company.getCompanyPhones().substring(0, 36);
        } else {
            _phones = _Company.getCompanyPhones();
        }

        String company_address;
        if (_Company.getCompanyAddress().trim().length() > 36) {
            company_address = ADGString.substring(_Company.getCompanyAddress().trim(), 0, 36);
        } else {
            company_address = _Company.getCompanyAddress().trim();
        }

        // Cash, transfer and receipt totals are summed for every receipt; a check amount counts as
        // ordinary when getFuturisticCheck is 0 and goes to the futuristic total for any other
        // value.
        for (ReceivablesHeaderController receipt : receipts) {
            total_amount += receipt.getReceiptIncomeAmount();
            total_cash += receipt.getCashAmount();
            total_transfer += receipt.getTransferAmount();

            if (receipt.getFuturisticCheck() == 0) {
                total_check += receipt.getCheckAmount();

            } else {
                total_futuristic_check += receipt.getCheckAmount();
            }
        }

        String recibos = "";
        // The range uses the first and last codes in the order getAll returned them, and stays
        // empty when there are no receipts.
        if (!receipts.isEmpty()) {
            recibos = "Recibos: desde " + receipts.get(0).getReceiptIncomeCode() + " hasta " + receipts.get(receipts.size() - 1).getReceiptIncomeCode();
        }

        if (printerLanguage == PrinterLanguage.ZPL) {
            cpclConfigLabel = "SETMAG 2 3\r\nT 0 6 0 30 " + _Company.getCompanyName() +"\r\n" +
                    "SETMAG 2 2\r\nT 0 6 0 78 " + company_address + "\r\n" +
                    "T 0 6 0 118 " + _Company.getCompanyRnc() + "\r\n" +
                    "T 0 6 0 160 " + _phones + "\r\n" +
                    "SETMAG 2 3\r\nT 0 6 0 220 CUADRE DETALLADO COBROS\r\n" +
                    "SETMAG 2 2\r\nT 0 6 0 280 Fecha: " + DateTime.getDateTime("dd-MM-yyyy HH:mm:ss") + "\r\n" +
                    "T 0 6 0 310 Vendedor: " + _Seller.getSellerCode() + "\r\n" +
                    "T 0 6 0 340 " + _Seller.getSellerName() + "\r\n" +
                    "T 0 6 0 370 " + recibos + "\r\n\n" +
                    "T 0 6 0 400 " + ADGString.repeat("-", 36) + "\r\n" +
                    "T 0 6 0 430 Cliente" + ADGString.space(24) + "Monto\r\n"
            ;

            // The column titles sit at 430 in this branch. The first separator is at 460, and
            // every later row steps down from there.
            int _num = 430 + 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " " + ADGString.repeat("-", 36) + "\r\n";

            for (ReceivablesHeaderController receipt : receipts) {
                receipt_number = "No." + receipt.getReceiptIncomeCode();
                receipt_amount = ADGString.DecimalFormat(receipt.getReceiptIncomeAmount());
                // Pads the receipt number to 26 characters and appends the first 10 characters of
                // the date, giving a 36-character row; e.g. "No.1234" (7 characters) gets 19
                // spaces. The date must have at least 10 characters or substring throws.
                receipt_code = receipt_number + ADGString.space((26 - receipt_number.length())) + receipt.getReceiptIncomeDate().substring(0, 10);

                // Customer code is padded to 6 columns and the amount right-aligned in the
                // remaining 30, so code "C12" gets 3 spaces and an 8-character amount gets 22
                // spaces before it. The layout assumes codes of at most 6 characters.
                customer_name = receipt.getCustomerCode() + ADGString.space((6 - receipt.getCustomerCode().length())) + ADGString.space((30 - receipt_amount.length())) + receipt_amount;
                // Each receipt takes two rows 30 units apart, so the loop advances _num by 60 per
                // receipt.
                _num += 30;
                cpclConfigLabel += "T 0 6 0 " + _num + " " + receipt_code + "\r\n";
                _num += 30;
                cpclConfigLabel += "T 0 6 0 " + _num + " " + customer_name + "\r\n\n";
            }

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " " + ADGString.repeat("-", 36) + "\r\n\n";

            _num += 30;
            // Every total line pairs a label with a right-aligned value whose label length plus
            // pad count is 36; e.g. "Total de recibos:" is 17 characters, leaving 19 columns for
            // the count.
            cpclConfigLabel += "T 0 6 0 " + _num + " Total de recibos:" + ADGString.space((19 - String.valueOf(receipts.size()).length())) + receipts.size() + "\r\n";

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " Efectivo:" + ADGString.space((27 - ADGString.DecimalFormat(total_cash).length())) + ADGString.DecimalFormat(total_cash) + "\r\n";

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " Cheque:" + ADGString.space((29 - ADGString.DecimalFormat(total_check).length())) + ADGString.DecimalFormat(total_check) + "\r\n";

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " Futurista:" + ADGString.space((26 - ADGString.DecimalFormat(total_futuristic_check).length())) + ADGString.DecimalFormat(total_futuristic_check) + "\r\n";

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " Transferencia:" + ADGString.space((22 - ADGString.DecimalFormat(total_transfer).length())) + ADGString.DecimalFormat(total_transfer) + "\r\n";

            _num += 30;
            // The "RD$" prefix is counted in the pad, so the prefixed total right-aligns in the 24
            // columns after the 12-character label.
            cpclConfigLabel += "T 0 6 0 " + _num + " Monto total:" + ADGString.space((24 - ("RD$" + ADGString.DecimalFormat(total_amount)).length())) + "RD$" + ADGString.DecimalFormat(total_amount) + "\r\n";

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " " + ADGString.repeat("-", 36) + "\r\n";

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " \r\n";

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " " + _Activity.get().getString(R.string.app_name) + "\r\n";

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " " + _Activity.get().getString(R.string.app_name_large_print) + "\r\n";

            // PRINT closes the label body; the header line still has to be placed before all of
            // it.
            cpclConfigLabel += "PRINT\r\n";

            // Adds a 100-unit margin below the last row to get the label height. With two
            // receipts: 460 + 2 × 60 = 580 after the loop, 11 more rows bring it to 910, and the
            // header gets 1010; with no receipts it gets 890.
            _num += 100;
            String cpclConfigLabel1 = "! 0 200 200 " + " " + _num + " 1\r\n";
            String cpclConfigLabel2 = cpclConfigLabel1 + "ON-FEED IGNORE\r\n" + cpclConfigLabel;
            // getBytes uses the platform default charset, so any non-ASCII characters in names and
            // addresses are encoded with it.
            configLabel = cpclConfigLabel2.getBytes();
        } else if (printerLanguage == PrinterLanguage.CPCL) {
            String _line = "\r\n";
            cpclConfigLabel = "SETMAG 2 3\r\nT 0 6 0 30 " + _Company.getCompanyName() +"\r\n" +
                    "SETMAG 2 2\r\nT 0 6 0 78 " + company_address + "\r\n" +
                    "T 0 6 0 118 " + _Company.getCompanyRnc() + "\r\n" +
                    "T 0 6 0 160 " + _Company.getCompanyPhones() + "\r\n" +
                    "SETMAG 2 3\r\nT 0 6 0 220 CUADRE DETALLADO COBROS\r\n" +
                    "SETMAG 2 2\r\nT 0 6 0 280 Fecha: " + DateTime.getDateTime("dd-MM-yyyy HH:mm:ss") + "\r\n" +
                    "T 0 6 0 310 Vendedor: " + _Seller.getSellerCode() + "\r\n" +
                    "T 0 6 0 340 " + _Seller.getSellerName() + "\r\n" +
                    "T 0 6 0 370 " + recibos + "\r\n\n" +
                    "T 0 6 0 400 " + ADGString.repeat("-", 36) + "\r\n" +
                    "T 0 6 0 430 Cliente" + ADGString.space(24) + "Monto\r\n"
            ;

            int _num = 430 + 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " " + ADGString.repeat("-", 36) + _line;

            for (ReceivablesHeaderController receipt : receipts) {
                receipt_number = "No." + receipt.getReceiptIncomeCode();
                receipt_amount = ADGString.DecimalFormat(receipt.getReceiptIncomeAmount());
                receipt_code = receipt_number + ADGString.space((26 - receipt_number.length())) + receipt.getReceiptIncomeDate().substring(0, 10);

                customer_name = receipt.getCustomerCode() + ADGString.space((6 - receipt.getCustomerCode().length())) + ADGString.space((30 - receipt_amount.length())) + receipt_amount;
                _num += 30;
                cpclConfigLabel += "T 0 6 0 " + _num + " " + receipt_code + _line;
                _num += 30;
                cpclConfigLabel += "T 0 6 0 " + _num + " " + customer_name + "\r\n\n";
            }

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " " + ADGString.repeat("-", 36) + "\r\n\n";

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " Total de recibos:" + ADGString.space((19 - String.valueOf(receipts.size()).length())) + receipts.size() + _line;

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " Efectivo:" + ADGString.space((27 - ADGString.DecimalFormat(total_cash).length())) + ADGString.DecimalFormat(total_cash) + _line;

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " Cheque:" + ADGString.space((29 - ADGString.DecimalFormat(total_check).length())) + ADGString.DecimalFormat(total_check) + _line;

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " Futurista:" + ADGString.space((26 - ADGString.DecimalFormat(total_futuristic_check).length())) + ADGString.DecimalFormat(total_futuristic_check) + _line;

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " Transferencia:" + ADGString.space((22 - ADGString.DecimalFormat(total_transfer).length())) + ADGString.DecimalFormat(total_transfer) + _line;

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " Monto total:" + ADGString.space((24 - ("RD$" + ADGString.DecimalFormat(total_amount)).length())) + "RD$" + ADGString.DecimalFormat(total_amount) + _line;

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " " + ADGString.repeat("-", 36) + _line;

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " \r\n";

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " " + _Activity.get().getString(R.string.app_name) + _line;

            _num += 30;
            cpclConfigLabel += "T 0 6 0 " + _num + " " + _Activity.get().getString(R.string.app_name_large_print) + _line;

            cpclConfigLabel += "PRINT\r\n";

            _num += 100;
            String cpclConfigLabel1 = "! 0 200 200 " + " " + _num + " 1\r\n";
            String cpclConfigLabel2 = cpclConfigLabel1 + "ON-FEED IGNORE\r\n" + cpclConfigLabel;
            // configLabel stays null when the language is neither ZPL nor CPCL, and sendCuadre
            // then writes nothing.
            configLabel = cpclConfigLabel2.getBytes();
        }
        return configLabel;
    }
}
