/*
 * Prints a customer statement of account on a Zebra printer over Bluetooth. The caller fills the
 * static invoices and customer fields, then calls printStatementOfAccount. That starts a
 * background thread which connects through the logged-in user's assigned Bluetooth address, builds
 * CPCL label text from company, collector, customer and invoice data, writes it, and closes the
 * connection. The connection and printer live in static fields shared by connect, sendTestLabel,
 * getConfigLabel and disconnect, so connect must succeed before getConfigLabel runs. Every status
 * message is posted as a toast on the UI thread and followed by a one-second pause on the calling
 * thread.
 */
package com.pelranix.sdmv2.repositories.print.zebra;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.os.Looper;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGSleeper;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CollectorsController;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.controllers.UsersControllers;
import com.pelranix.sdmv2.models.system.CollectorsModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.UsersModel;
import com.pelranix.sdmv2.repositories.Repository;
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

public class ZebraStatementOfAccount extends Repository
{

    /**
     * Set by connect and read by sendTestLabel and disconnect; connect resets it to null at the
     * start of each attempt.
     */
    private static Connection printerConnection;
    /**
     * Holds the result of connect; getConfigLabel reads its control language, so it must be
     * non-null by then.
     */
    private static ZebraPrinter printer;
    /**
     * Must be set before printing: each entry becomes one row of the statement and adds to the
     * printed total, and a null list would throw inside getConfigLabel.
     */
    public static ArrayList<ReceivableInvoicesController> invoices;
    /**
     * Supplies the code and name on the "Cliente" line and must be set before printing.
     */
    public static CustomersController customer;

    public static void printStatementOfAccount()
    {
        // Runs on a new thread so the Bluetooth I/O and the sleeps in setStatus stay off the UI
        // thread; a Looper is prepared for that thread first.
        new Thread(() ->
        {
            Looper.prepare();
            doConnectionTest();
            // When a connection object was created, quitSafely is requested before loop() starts,
            // so loop() returns once already-due messages are handled; when connect returned
            // early, printerConnection is null and loop() keeps the thread running until its
            // looper is quit.
            if (printerConnection != null) Looper.myLooper().quitSafely();
            Looper.loop();
            Looper.myLooper().quit();
        }).start();
    }

    /**
     * Connects and, only on success, sends the statement; sendTestLabel closes the connection
     * itself, and on failure disconnect closes any connection that was opened.
     */
    private static void doConnectionTest()
    {
        printer = connect();
        if (printer != null)
            sendTestLabel();
        else
            disconnect();
    }

    /**
     * Performs the same connect, send and disconnect sequence as doConnectionTest.
     */
    private static void doConnectionCuadre()
    {
        printer = connect();
        if (printer != null)
            sendTestLabel();
        else
            disconnect();
    }

    /**
     * Returns true, so connect always takes the Bluetooth branch.
     */
    private static boolean isBluetoothSelected()
    {
        return true;
    }

    /**
     * Returns a printer whose control language was read over an open connection, or null after
     * showing an alert or status and closing the connection.
     */
    public static ZebraPrinter connect()
    {
        setStatus("Conectando...", Color.YELLOW);
        // Cleared first so a connection from an earlier print is not reused, and so
        // printStatementOfAccount can tell whether a connection object was created.
        printerConnection = null;
        if (isBluetoothSelected())
        {
            BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
            // With Bluetooth off, an alert is shown and null is returned with printerConnection
            // still null.
            if (!mBluetoothAdapter.isEnabled())
            {
                CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El Bluetooth esta apagado, por favor enciendalo...");
                return null;
            }

            // The first two session values select the local user whose assigned Bluetooth address
            // is used as the printer's address.
            String[] _session = getSessionVars();
            UsersModel userModel = new UsersModel(_Activity.get());
            UsersControllers user = userModel.getLocalUser(_session[0], _session[1]);

            if (ADGString.emptyOrNull(user.getUserBluetoothAddress()))
            {
                CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El usuario no posee un dispositivo Bluetooth asignado.");
                return null;
            }
            printerConnection = new BluetoothConnection(user.getUserBluetoothAddress());
        }
        try
        {
            if (printerConnection != null)
                printerConnection.open();
            setStatus("Conectado", Color.GREEN);
        }
        catch (ConnectionException e)
        {
            // After a failed open, the status is shown and the connection closed; the isConnected
            // check below is then false, so null is returned.
            setStatus("Comm Error! Desconectando: " + e.getMessage(), Color.RED);
            ADGSleeper.sleep(1000);
            disconnect();
        }

        ZebraPrinter printer = null;
        // Only an open connection gets a printer instance; the factory identifies the printer
        // language, and either failure nulls the printer and closes the connection.
        if (printerConnection.isConnected())
        {
            try
            {
                printer = ZebraPrinterFactory.getInstance(printerConnection);
                setStatus("Verificando Printer...", Color.YELLOW);
                PrinterLanguage pl = printer.getPrinterControlLanguage();
                setStatus("Printer Verificado " + pl, Color.BLUE);
            }
            catch (ConnectionException e)
            {
                e.printStackTrace();
                setStatus("Printer no pudo ser verificado", Color.RED);
                printer = null;
                ADGSleeper.sleep(1000);
                disconnect();
            }
            catch (ZebraPrinterLanguageUnknownException e)
            {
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
     * Closes the connection when one exists but leaves the field set, so printStatementOfAccount
     * still sees a non-null, closed connection.
     */
    private static void disconnect()
    {
        try
        {
            setStatus("Desconectando...", Color.RED);
            if (printerConnection != null)
                printerConnection.close();
            setStatus("No conectado", Color.RED);
        }
        catch (ConnectionException e)
        {
            e.printStackTrace();
            setStatus("COMM Error! Desconectando...", Color.RED);
        }
    }

    /**
     * The toast must be posted through runOnUiThread because callers run on the background thread;
     * the sleep then blocks the caller, so each call adds one second to the print run.
     */
    private static void setStatus(final String statusMessage, final int color)
    {
        _Activity.get().runOnUiThread(() ->
        {
            FancyToast.makeText(_Activity.get(),
                    statusMessage,
                    FancyToast.LENGTH_LONG,
                    FancyToast.SUCCESS,
                    false).show();
        });
        ADGSleeper.sleep(1000);
    }

    /**
     * Writes the label bytes, pauses 1.5 seconds, and shows the printer's friendly name; the
     * finally block closes the connection on every path, including the early return when no label
     * was built.
     */
    private static void sendTestLabel()
    {
        try
        {
            byte[] configLabel = getConfigLabel();
            if (configLabel == null)
                return;
            printerConnection.write(configLabel);
            setStatus("Enviando datos...", Color.BLUE);

            ADGSleeper.sleep(1500);
            if (printerConnection instanceof BluetoothConnection)
            {
                String friendlyName = ((BluetoothConnection) printerConnection).getFriendlyName();
                setStatus(friendlyName, Color.MAGENTA);
                ADGSleeper.sleep(500);
            }
        }
        catch (ConnectionException e)
        {
            setStatus(e.getMessage(), Color.RED);
        }
        finally
        {
            disconnect();
        }
    }

    /**
     * Builds the statement as CPCL text with a computed label height; both language branches
     * produce identical text, so any layout change must be made in both.
     */
    private static byte[] getConfigLabel()
    {
        PrinterLanguage printerLanguage = printer.getPrinterControlLanguage();
        byte[] configLabel = null;
        CompaniesModel _CompanyModel = new CompaniesModel(_Activity.get());
        CompaniesController _Company = _CompanyModel.getCompany(_DeviceSetting.getDeviceSettingCompanyCode());

        CollectorsModel _CollectorModel = new CollectorsModel(_Activity.get());
        CollectorsController _Collector = _CollectorModel.getCollector(_DeviceSetting.getDeviceSettingCollectorCode(), _DeviceSetting.getDeviceSettingCompanyCode());

        String _phone = _Company.getCompanyRnc() + ", " + _Company.getCompanyPhones();
        String _collector = "Cobrador: " + _Collector.getCollectorCode() + " - " + _Collector.getCollectorName();
        String _customer = "Cliente: " + customer.getCustomerCode() + " - " + customer.getCustomerName();

        // Each header line is cut to its first 36 characters when its trimmed length exceeds 36,
        // matching the 36-dash rule lines; a 40-character customer line loses its last four
        // characters.
        if (!ADGString.emptyOrNull(_phone) && _phone.trim().length() > 36)
            _phone = ADGString.substring(_phone, 0, 36);

        if (!ADGString.emptyOrNull(_collector) && _collector.trim().length() > 36)
            _collector = ADGString.substring(_collector, 0, 36);

        if (!ADGString.emptyOrNull(_customer) && _customer.trim().length() > 36)
            _customer = ADGString.substring(_customer, 0, 36);

        String additionalText;
        // Vertical positions are in printer dots: addition spaces each row by 30, and extra adds
        // 40 below the last line when the label height is computed.
        int initHeight = 200;
        int extra = 40;
        int addition = 30;


        if (printerLanguage == PrinterLanguage.ZPL)
        {
            String cpclConfigLabel = "SETMAG 2 2\r\nCENTER\r\n";
            // The company header is skipped only when that setting equals 1 and the device's
            // company code differs, ignoring case, from the company ID; otherwise name, address
            // and phone print at y 20, 50 and 80.
            if (_SettingController.getNot_print_header_on_receipts() == 1 && !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(_Company.getCompanyID()))
            {
                cpclConfigLabel += "";
            }
            else
            {
                cpclConfigLabel += "SETBOLD 2\r\n" +
                        "T 0 0 0 20 " + _Company.getCompanyName() + "\r\n" +
                        "SETBOLD 0\r\n" +
                        "SETMAG 1 2\r\n" +
                        "T 0 0 0 50 " + _Company.getCompanyAddress() + "\r\n" +
                        "T 0 0 0 80 " + _phone + "\r\n";
            }

            // Title, collector, customer, rules and column headings use fixed y positions from 130
            // to 300, so invoice rows start below 300.
            cpclConfigLabel += "SETMAG 2 3\r\n" +
                    "SETBOLD 2\r\n" +
                    "T 0 0 0 130 ESTADO DE CUENTA\r\n" +
                    "SETBOLD 0\r\n" +
                    "SETMAG 2 2\r\n" +
                    "LEFT\r\n" +
                    "T 0 0 0 180 " + _collector + "\r\n" +
                    "T 0 0 0 210 " + _customer + "\r\n\n" +
                    "T 0 0 0 240 " + ADGString.repeat("-", 36) + "\r\n" +
                    "T 0 0 0 270 " + "FACTURA" + ADGString.space(8) + "FECHA"+ ADGString.space(6) + ADGString.space(3) + "BALANCE\r\n\n" +
                    "T 0 0 0 300 " + ADGString.repeat("-", 36) + "\r\n";


            // line tracks the y of the last text written; each invoice adds 30 before its row is
            // placed.
            int line = 300;
            double totalBalance = 0.0;

            for (ReceivableInvoicesController invoice : invoices)
            {

                totalBalance += invoice.getInvoiceBalance();
                line += addition;
                String _invoice = invoice.getInvoiceCode();
                String _date = invoice.getInvoiceDate() + ADGString.space(1);
                String _balance = invoice.getInvoiceBalance() + "";

                // With a payment code the invoice column becomes code, dash, payment code and one
                // space; without one, five spaces are appended.
                if (!ADGString.emptyOrNull(invoice.getPaymentCode()))
                    _invoice = _invoice + "-" + invoice.getPaymentCode() + ADGString.space(1);
                else
                    _invoice += ADGString.space(5);

                // The balance is right-aligned in ten columns: a balance of 1500.0 is six
                // characters long, so four spaces precede it.
                cpclConfigLabel += "T 0 0 0 " + line + " " + _invoice + _date + ADGString.space(10 - _balance.trim().length()) + _balance + "\r\n";
            }

            String total_invoices = "TOTAL FACTURAS: " + invoices.size();
            String total_balance = "TOTAL: RD$" + ADGString.DecimalFormat(totalBalance);

            // With two invoices, rows sit at 330 and 360, then the rule at 390, the count at 420,
            // the total at 450, the signature rule at 540 and "Firma cobrador" at 570.
            line += addition;
            cpclConfigLabel += "T 0 0 0 " + line + " " + ADGString.repeat("-", 36) + "\r\n";

            line += addition;
            cpclConfigLabel += "T 0 0 0 " + line + " " + total_invoices + "\r\n";
            line += addition;
            cpclConfigLabel += "T 0 0 0 " + line + " " + total_balance + "\r\n";

            line += addition * 3;
            cpclConfigLabel += "T 0 0 0 " + line + " " + ADGString.repeat("-", 36) + "\r\n";

            line += addition;
            cpclConfigLabel += "SETMAG 1 2\r\n";
            cpclConfigLabel += "T 0 0 217 " + line + " Firma cobrador\r\n";

            cpclConfigLabel += "PRINT\r\n";
            // The two additions below take line from the last text position to the label height,
            // 570 + 30 + 70 = 670 in the two-invoice example.
            initHeight = 200;
            line += addition;
            line += addition + extra;

            // CPCL requires this header as the first line: offset 0, 200 by 200 resolution, the
            // computed height, and one copy; ON-FEED IGNORE makes the printer ignore its feed key.
            additionalText = "! 0 " + initHeight + " " + initHeight + "  " + line + " 1\r\n";
            additionalText = additionalText + "ON-FEED IGNORE\r\n";

            // The header is prepended only now because the height is known only after every row
            // has been placed; getBytes uses the default charset.
            configLabel = (additionalText + cpclConfigLabel).getBytes();
        }
        else if (printerLanguage == PrinterLanguage.CPCL)
        {
            // Same text as the ZPL branch, line for line.
            String cpclConfigLabel = "SETMAG 2 2\r\nCENTER\r\n";
            if (_SettingController.getNot_print_header_on_receipts() == 1 && !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(_Company.getCompanyID()))
            {
                cpclConfigLabel += "";
            }
            else
            {
                cpclConfigLabel += "SETBOLD 2\r\n" +
                        "T 0 0 0 20 " + _Company.getCompanyName() + "\r\n" +
                        "SETBOLD 0\r\n" +
                        "SETMAG 1 2\r\n" +
                        "T 0 0 0 50 " + _Company.getCompanyAddress() + "\r\n" +
                        "T 0 0 0 80 " + _phone + "\r\n";
            }

            cpclConfigLabel += "SETMAG 2 3\r\n" +
                    "SETBOLD 2\r\n" +
                    "T 0 0 0 130 ESTADO DE CUENTA\r\n" +
                    "SETBOLD 0\r\n" +
                    "SETMAG 2 2\r\n" +
                    "LEFT\r\n" +
                    "T 0 0 0 180 " + _collector + "\r\n" +
                    "T 0 0 0 210 " + _customer + "\r\n\n" +
                    "T 0 0 0 240 " + ADGString.repeat("-", 36) + "\r\n" +
                    "T 0 0 0 270 " + "FACTURA" + ADGString.space(8) + "FECHA"+ ADGString.space(6) + ADGString.space(3) + "BALANCE\r\n\n" +
                    "T 0 0 0 300 " + ADGString.repeat("-", 36) + "\r\n";


            int line = 300;
            double totalBalance = 0.0;

            for (ReceivableInvoicesController invoice : invoices)
            {

                totalBalance += invoice.getInvoiceBalance();
                line += addition;
                String _invoice = invoice.getInvoiceCode();
                String _date = invoice.getInvoiceDate() + ADGString.space(1);
                String _balance = invoice.getInvoiceBalance() + "";

                if (!ADGString.emptyOrNull(invoice.getPaymentCode()))
                    _invoice = _invoice + "-" + invoice.getPaymentCode() + ADGString.space(1);
                else
                    _invoice += ADGString.space(5);

                cpclConfigLabel += "T 0 0 0 " + line + " " + _invoice + _date + ADGString.space(10 - _balance.trim().length()) + _balance + "\r\n";
            }

            String total_invoices = "TOTAL FACTURAS: " + invoices.size();
            String total_balance = "TOTAL: RD$" + ADGString.DecimalFormat(totalBalance);

            line += addition;
            cpclConfigLabel += "T 0 0 0 " + line + " " + ADGString.repeat("-", 36) + "\r\n";

            line += addition;
            cpclConfigLabel += "T 0 0 0 " + line + " " + total_invoices + "\r\n";
            line += addition;
            cpclConfigLabel += "T 0 0 0 " + line + " " + total_balance + "\r\n";

            line += addition * 3;
            cpclConfigLabel += "T 0 0 0 " + line + " " + ADGString.repeat("-", 36) + "\r\n";

            line += addition;
            cpclConfigLabel += "SETMAG 1 2\r\n";
            cpclConfigLabel += "T 0 0 217 " + line + " Firma cobrador\r\n";

            cpclConfigLabel += "PRINT\r\n";
            initHeight = 200;
            line += addition;
            line += addition + extra;

            additionalText = "! 0 " + initHeight + " " + initHeight + "  " + line + " 1\r\n";
            additionalText = additionalText + "ON-FEED IGNORE\r\n";

            configLabel = (additionalText + cpclConfigLabel).getBytes();
        }
        // Stays null when the printer reports a language other than ZPL or CPCL, and sendTestLabel
        // then sends nothing.
        return configLabel;
    }
}
