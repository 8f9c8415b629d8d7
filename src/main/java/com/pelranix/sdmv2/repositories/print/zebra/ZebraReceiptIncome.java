/*
 * Prints an income receipt for a receivables payment on a Zebra printer over Bluetooth.
 * printReceivableIncome starts a worker thread, which connects to the address stored for the
 * session user, checks the printer's control language, builds the receipt text from the header in
 * receivableHeader plus its detail lines, writes it, and closes the connection. The static fields
 * printerConnection and printer carry the open connection and printer between connect,
 * sendTestLabel, getConfigLabel and disconnect, so only one print should run at a time. Every step
 * reports progress through setStatus, which shows a toast and pauses the worker thread.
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
import com.pelranix.sdmv2.controllers.ReceivableDetailsController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.controllers.UsersControllers;
import com.pelranix.sdmv2.models.receivables.ReceivableDetailsModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.system.CollectorsModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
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

public class ZebraReceiptIncome extends Repository {

    /**
     * Receipt header to print; it must be set before printReceivableIncome, because getConfigLabel
     * reads company, collector, customer, amounts and payment details from it without a null
     * check.
     */
    public static ReceivablesHeaderController receivableHeader;
    /**
     * Optional callback run on the worker thread right after the label bytes are written, before
     * the connection is closed; left null, nothing runs.
     */
    public static Runnable afterPrinting;
    /**
     * Connection opened by connect and closed by disconnect; connect resets it to null at the
     * start of each attempt, so a failed attempt leaves no earlier connection in place.
     */
    private static Connection printerConnection;
    /**
     * Printer wrapper returned by connect; getConfigLabel reads its control language, so it must
     * be set before a label is built.
     */
    private static ZebraPrinter printer;

    /**
     * Runs the whole connect, print and disconnect sequence off the UI thread, so the sleeps in
     * setStatus and the Bluetooth I/O do not block the screen.
     */
    public static void printReceivableIncome() {
        new Thread(() -> {

            // Gives the worker thread its own message queue, since code called during the test,
            // such as the alert dialogs in connect, runs on this thread.
            Looper.prepare();
            doConnectionTest();
            // When a connection object was created, a safe quit is queued before loop starts, so
            // loop handles any pending messages and then returns; when it stays null (Bluetooth
            // off or no address), loop keeps serving the queue.
            if (printerConnection != null) Looper.myLooper().quitSafely();
            Looper.loop();
            Looper.myLooper().quit();

        }).start();
    }

    /**
     * Connects and, on success, prints the receipt; when connect returns null it still calls
     * disconnect so any half-open connection is closed.
     */
    private static void doConnectionTest() {
        printer = connect();

        if (printer != null)
            sendTestLabel();
        else
            disconnect();
    }

    /**
     * Same sequence as doConnectionTest: connect, print the receipt label on success, otherwise
     * disconnect.
     */
    private static void doConnectionCuadre() {
        printer = connect();

        if (printer != null)
            sendTestLabel();
        else
            disconnect();
    }

    /**
     * Always returns true, so connect always takes the Bluetooth branch.
     */
    private static boolean isBluetoothSelected() {
        return true;
    }


    /**
     * Returns a verified printer or null. Null is returned when Bluetooth is off, the user has no
     * printer address, the open fails, or the language check fails; each failure shows a message
     * or status first.
     */
    public static ZebraPrinter connect() {

        setStatus("Conectando...", Color.YELLOW);
        printerConnection = null;

        if (isBluetoothSelected()) {
            // The adapter state is checked before anything else, so a disabled radio gives the
            // alert instead of a connection error.
            BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());

            if (!mBluetoothAdapter.isEnabled()) {
                CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El Bluetooth esta apagado, por favor enciendalo...");
                return null;
            }
            // The first two session values are used to find the locally stored user, whose saved
            // Bluetooth address names the printer to use.
            String[] _session = getSessionVars();
            UsersModel userModel = new UsersModel(_Activity.get());
            UsersControllers user = userModel.getLocalUser(_session[0], _session[1]);

            if (ADGString.emptyOrNull(user.getUserBluetoothAddress())) {
                CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El usuario no posee un dispositivo Bluetooth asignado.");
                return null;
            }

            printerConnection = new BluetoothConnection(user.getUserBluetoothAddress());
        }

        try {
            if (printerConnection != null) {
                // Opening can throw ConnectionException; the catch below then reports the error,
                // waits one second and closes the connection.
                printerConnection.open();
            }
            setStatus("Conectado", Color.GREEN);

        } catch (ConnectionException e) {
            setStatus("Comm Error! Desconectando: " + e.getMessage(), Color.RED);
            ADGSleeper.sleep(1000);
            disconnect();
        }

        ZebraPrinter printer = null;

        // The printer is only built and verified when the connection reports it is open; otherwise
        // printer stays null and the caller disconnects.
        if (printerConnection.isConnected()) {
            try {
                // Asking the factory for an instance and then for the control language confirms
                // that the device answers as a Zebra printer; an unknown language is treated like
                // a failed connection.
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
     * Closes the current connection if there is one; a close error is only reported, so callers in
     * finally blocks do not get an exception.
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

    /**
     * Shows the message as a toast on the UI thread and then sleeps one second on the calling
     * thread, so each status call adds a second to the print sequence; the toast type is fixed at
     * SUCCESS whatever color is passed.
     */
    private static void setStatus(final String statusMessage, final int color) {
        _Activity.get().runOnUiThread(() -> {

            FancyToast.makeText(_Activity.get(), statusMessage, FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

        });
        ADGSleeper.sleep(1000);
    }

    /**
     * Builds and writes the receipt and always closes the connection in finally, including when
     * getConfigLabel returns null and the method returns early.
     */
    private static void sendTestLabel() {
        try {
            byte[] configLabel = getConfigLabel();
            // A null label means the printer language was neither ZPL nor CPCL, so nothing is
            // written.
            if (configLabel == null) return;
            printerConnection.write(configLabel);
            // The callback runs as soon as the write returns, before the "sending data" status and
            // the pauses that follow.
            if (afterPrinting != null) afterPrinting.run();
            setStatus("Enviando datos...", Color.BLUE);
            ADGSleeper.sleep(1500);

            // For Bluetooth connections the printer's friendly name is shown as a final status
            // before disconnecting.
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
     * Builds the receipt as printer command text and returns its bytes, or null for any language
     * other than ZPL or CPCL. Company, collector and detail lines are loaded from the local models
     * using the ids in receivableHeader; connect must have set printer first.
     */
    private static byte[] getConfigLabel() {
        PrinterLanguage printerLanguage = printer.getPrinterControlLanguage();

        byte[] configLabel = null;
        String cpclConfigLabel = "";

        CompaniesModel _CompanyModel = new CompaniesModel(_Activity.get());
        CompaniesController _Company = _CompanyModel.getCompany(receivableHeader.getCompanyID());

        CollectorsModel _CollectorModel = new CollectorsModel(_Activity.get());
        CollectorsController _Collector = _CollectorModel.getCollector(receivableHeader.getCollectorCode(), receivableHeader.getCompanyID());

        ReceivableDetailsModel detailModel = new ReceivableDetailsModel(_Activity.get(), _DeviceSetting);
        // Detail lines of this receipt, looked up by the receipt code; each one becomes two
        // printed rows.
        ArrayList<ReceivableDetailsController> listInvoice = detailModel.get(receivableHeader.getReceiptIncomeCode());

        listInvoice.size();
        String _phone = _Company.getCompanyPhones();
        String _collector = "Cobrador: " + _Collector.getCollectorCode() + " - " + _Collector.getCollectorName();
        String _customer = "Cliente: " + receivableHeader.getCustomerCode() + " - " + receivableHeader.getCustomerName();
        String _customer_balance = "";

        // The customer's outstanding balance is fetched and printed only when the setting equals
        // 1; otherwise an empty text row is still emitted at y 300.
        if (_SettingController.getShow_customer_balance_in_print() == 1) {
            _customer_balance = "Balance pendiente: RD$" + ADGString.DecimalFormat(new ReceivableInvoicesModel(_Activity.get(), _DeviceSetting).getCustomerBalance(receivableHeader.getCustomerCode()));
        }

        // Lines are kept within 36 characters, the width of the dashed rules. The check uses the
        // trimmed length but cuts the untrimmed string: a collector with code "15" and a
        // 30-character name gives 10 + 2 + 3 + 30 = 45 characters, cut to the first 36.
        if (!ADGString.emptyOrNull(_Company.getCompanyPhones()) && (_Company.getCompanyPhones().trim().length() > 36)) {
            _phone = ADGString.substring(_Company.getCompanyPhones(), 0, 36);
        }

        if (!ADGString.emptyOrNull(_collector) && (_collector.trim().length() > 36)) {
            _collector = ADGString.substring(_collector, 0, 36);
        }

        if (!ADGString.emptyOrNull(_customer) && (_customer.trim().length() > 36)) {
            _customer = ADGString.substring(_customer, 0, 36);
        }

        // Both language branches build the same layout; text rows use "T font size x y text" and
        // fixed y positions up to 420, after which line tracks the running y coordinate.
        if (printerLanguage == PrinterLanguage.ZPL) {
            cpclConfigLabel = "SETMAG 2 2\r\nCENTER\r\n";
            // The company name, address, tax id and phone are printed unless the setting equals 1
            // and the device's company differs (ignoring case) from the receipt's company.
            if (_SettingController.getNot_print_header_on_receipts() != 1 || _DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(receivableHeader.getCompanyID())) {

                cpclConfigLabel += "SETBOLD 2\r\nT 0 0 0 20 " + _Company.getCompanyName();
                cpclConfigLabel += "\r\nSETBOLD 0\r\nSETMAG 1 2\r\nT 0 0 0 50 " + _Company.getCompanyAddress();
                cpclConfigLabel += "\r\nT 0 0 0 80 " + _Company.getCompanyRnc() + ", " + _phone + "\r\n";

            }
            cpclConfigLabel += "SETMAG 2 3\r\nSETBOLD 2\r\nT 0 0 0 130 RECIBO DE INGRESO";
            cpclConfigLabel += "\r\nSETBOLD 0\r\nSETMAG 2 2\r\nLEFT";
            cpclConfigLabel += "\r\nT 0 0 0 180 Recibo #: " + receivableHeader.getReceiptIncomeCode();
            cpclConfigLabel += "\r\nT 0 0 0 210 Fecha: " + DateTime.formatDateTime(receivableHeader.getReceiptIncomeDate())[0] + " " + DateTime.formatDateTime(receivableHeader.getReceiptIncomeDate())[1];
            cpclConfigLabel += "\r\nT 0 0 0 240 " + _collector;
            cpclConfigLabel += "\r\nT 0 0 0 270 " + _customer + "\r\n";
            cpclConfigLabel += "\nT 0 0 0 300 " + _customer_balance;
            cpclConfigLabel += "\r\nT 0 0 0 330 Monto pago: RD$" + ADGString.DecimalFormat(receivableHeader.getReceiptIncomeAmount());
            cpclConfigLabel += "\r\nT 0 0 0 360 " + ADGString.repeat("-", 36);
            cpclConfigLabel += "\r\nT 0 0 0 390 FACTURA" + ADGString.space(9) + "BALANCE" + ADGString.space(9) + "PAGO\r\n";
            cpclConfigLabel += "\nT 0 0 0 420 " + ADGString.repeat("-", 36) + "\r\n";

            // Starts at the y of the column-heading rule; each detail line adds 30, 30 and then a
            // 10-dot gap, 70 dots per line.
            int line = 420;
            for (ReceivableDetailsController invoice : listInvoice) {
                String _invoice = invoice.getInvoiceCode();
                String _paymentCode = invoice.getPaymentCode();
                String _balance = ADGString.DecimalFormat(invoice.getInvoiceBalance());
                String _payment = ADGString.DecimalFormat(invoice.getPaymentAmount());
                String _newBalance = ADGString.DecimalFormat(invoice.getInvoiceBalance() - invoice.getPaymentAmount());
                // A remaining balance above zero marks a partial payment (ABONO); zero or less
                // marks the invoice as paid (SALDO). Balance 1000 with payment 400 leaves 600 and
                // prints ABONO; a payment of 1000 leaves 0 and prints SALDO.
                String _status = invoice.getInvoiceBalance() - invoice.getPaymentAmount() > 0 ? "ABONO" : "SALDO";

                line += 30;

                // Amounts are right-aligned in 13-character columns by padding with 13 minus their
                // length: a balance "1,500.00" of 8 characters gets 5 leading spaces.
                cpclConfigLabel += "T 0 0 0 " + line + " " + _invoice + ADGString.space(13 - _balance.length()) + _balance + ADGString.space(13 - _payment.length()) + _payment + "\r\n";

                line += 30;

                // Second row: the payment code is padded to 10 characters, then the new balance
                // and the status are right-aligned in 13-character columns like the first row.
                cpclConfigLabel += "T 0 0 0 " + line + " " + _paymentCode + ADGString.space(10 - _paymentCode.length()) + ADGString.space(13 - _newBalance.length()) + _newBalance + ADGString.space(13 - _status.length()) + _status + "\r\n";
                line += 10;
            }

            // With two detail lines, line goes 420 to 450, 480, 490, 520, 550, 560, so this
            // closing rule lands at 590 and the blank row below at 620.
            line += 30;
            cpclConfigLabel += "T 0 0 0 " + line + " " + ADGString.repeat("-", 36) + "\r\n";

            line += 30;
            cpclConfigLabel += "T 0 0 0 " + line + " " + "\r\n";

            // Each payment method gets rows only when its amount is above zero, so a cash-only
            // receipt prints just the Efectivo row here.
            if (receivableHeader.getDiscountAmount() > 0) {
                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " Descuento: RD$" + ADGString.DecimalFormat(receivableHeader.getDiscountAmount()) + "\r\n";
            }

            if (receivableHeader.getCashAmount() > 0) {
                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " Efectivo: RD$" + ADGString.DecimalFormat(receivableHeader.getCashAmount()) + "\r\n";
            }

            // A check adds three rows (amount, bank, number), plus a deposit-date row when the
            // future-check flag equals 1; the bank line is cut to 36 characters like the other
            // text.
            if (receivableHeader.getCheckAmount() > 0) {
                String _bank_name = "Banco: " + receivableHeader.getBankCode() + " - " + receivableHeader.getBankName();
                if (!ADGString.emptyOrNull(_bank_name) && (_bank_name.trim().length() > 36)) {
                    _bank_name = ADGString.substring(_bank_name, 0, 36);
                }

                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " Cheque: RD$" + ADGString.DecimalFormat(receivableHeader.getCheckAmount()) + "\r\n";
                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " " + _bank_name + "\r\n";
                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " Cheque No.: " + receivableHeader.getCheckNumber() + "\r\n";

                if (receivableHeader.getFuturisticCheck() == 1) {
                    line += 30;
                    cpclConfigLabel += "T 0 0 0 " + line + " Fecha deposito: " + receivableHeader.getFuturisticCheckDate() + "\r\n";
                }
            }
            // A transfer adds five rows: amount, origin, account, reference and deposit date.
            if (receivableHeader.getTransferAmount() > 0) {
                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " Transferencia: RD$ " + ADGString.DecimalFormat(receivableHeader.getTransferAmount()) + "\r\n";
                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " Origen: " + receivableHeader.getTransferOrigin() + "\r\n";
                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " Cuenta: " + receivableHeader.getTransferAccount() + "\r\n";
                line += 30;

                cpclConfigLabel += "T 0 0 0 " + line + " Referencia: " + receivableHeader.getTransferReference() + "\r\n";
                line += 30;

                cpclConfigLabel += "T 0 0 0 " + line + " Fecha deposito: " + receivableHeader.getTransferDate() + "\r\n";
            }

            // A 90-dot gap leaves room to sign above the signature rule; the caption below is
            // drawn at x 217 at a smaller magnification.
            line += 90;
            cpclConfigLabel += "T 0 0 0 " + line + " " + ADGString.repeat("-", 36) + "\r\n";

            line += 30;
            cpclConfigLabel += "SETMAG 1 2\r\n";
            cpclConfigLabel += "T 0 0 217 " + line + " " + "Firma cobrador" + "\r\n";

            cpclConfigLabel += "PRINT\r\n";
            // After PRINT the 100 added dots only enlarge the label height written into the
            // header, leaving blank space after the caption.
            line += 100;

            // The CPCL header "! offset 200 200 height qty" gives 200 dpi in both directions, the
            // label height just computed and one copy; ON-FEED IGNORE makes the printer ignore the
            // feed key while printing. getBytes uses the platform default charset.
            configLabel = ("! 0 200 200  " + (line) + " 1\r\n" + "ON-FEED IGNORE\r\n" + cpclConfigLabel).getBytes();
        } else if (printerLanguage == PrinterLanguage.CPCL) {

            cpclConfigLabel = "SETMAG 2 2\r\nCENTER\r\n";
            if (_SettingController.getNot_print_header_on_receipts() != 1 || _DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(receivableHeader.getCompanyID())) {

                cpclConfigLabel += "SETBOLD 2\r\nT 0 0 0 20 " + _Company.getCompanyName();
                cpclConfigLabel += "\r\nSETBOLD 0\r\nSETMAG 1 2\r\nT 0 0 0 50 " + _Company.getCompanyAddress();
                cpclConfigLabel += "\r\nT 0 0 0 80 " + _Company.getCompanyRnc() + ", " + _phone + "\r\n";

            }

            cpclConfigLabel += "SETMAG 2 3\r\nSETBOLD 2\r\nT 0 0 0 130 RECIBO DE INGRESO";
            cpclConfigLabel += "\r\nSETBOLD 0\r\nSETMAG 2 2\r\nLEFT";
            cpclConfigLabel += "\r\nT 0 0 0 180 Recibo #: " + receivableHeader.getReceiptIncomeCode();
            cpclConfigLabel += "\r\nT 0 0 0 210 Fecha: " + DateTime.formatDateTime(receivableHeader.getReceiptIncomeDate())[0] + " " + DateTime.formatDateTime(receivableHeader.getReceiptIncomeDate())[1];
            cpclConfigLabel += "\r\nT 0 0 0 240 " + _collector;
            cpclConfigLabel += "\r\nT 0 0 0 270 " + _customer + "\r\n";
            cpclConfigLabel += "\nT 0 0 0 300 " + _customer_balance;
            cpclConfigLabel += "\r\nT 0 0 0 330 Monto pago: RD$" + ADGString.DecimalFormat(receivableHeader.getReceiptIncomeAmount());
            cpclConfigLabel += "\r\nT 0 0 0 360 " + ADGString.repeat("-", 36);
            cpclConfigLabel += "\r\nT 0 0 0 390 FACTURA" + ADGString.space(9) + "BALANCE" + ADGString.space(9) + "PAGO\r\n";
            cpclConfigLabel += "\nT 0 0 0 420 " + ADGString.repeat("-", 36) + "\r\n";

            // Same y tracking as above: 70 dots per detail line starting from 420.
            int line = 420;
            for (ReceivableDetailsController invoice : listInvoice) {
                String _invoice = invoice.getInvoiceCode();
                String _paymentCode = invoice.getPaymentCode();
                String _balance = ADGString.DecimalFormat(invoice.getInvoiceBalance());
                String _payment = ADGString.DecimalFormat(invoice.getPaymentAmount());
                String _newBalance = ADGString.DecimalFormat(invoice.getInvoiceBalance() - invoice.getPaymentAmount());
                // Above zero remaining means a partial payment (ABONO), otherwise the invoice is
                // settled (SALDO).
                String _status = invoice.getInvoiceBalance() - invoice.getPaymentAmount() > 0 ? "ABONO" : "SALDO";

                line += 30;

                cpclConfigLabel += "T 0 0 0 " + line + " " + _invoice + ADGString.space(13 - _balance.length()) + _balance + ADGString.space(13 - _payment.length()) + _payment + "\r\n";

                line += 30;

                // The payment code is padded to 10 characters and the new balance and status are
                // right-aligned in 13-character columns.
                cpclConfigLabel += "T 0 0 0 " + line + " " + _paymentCode + ADGString.space(10 - _paymentCode.length()) + ADGString.space(13 - _newBalance.length()) + _newBalance + ADGString.space(13 - _status.length()) + _status + "\r\n";
                line += 10;
            }

            line += 30;
            cpclConfigLabel += "T 0 0 0 " + line + " " + ADGString.repeat("-", 36) + "\r\n";

            line += 30;
            cpclConfigLabel += "T 0 0 0 " + line + " " + "\r\n";

            // Discount, cash, check and transfer rows are each added only when that amount is
            // above zero.
            if (receivableHeader.getDiscountAmount() > 0) {
                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " Descuento: RD$" + ADGString.DecimalFormat(receivableHeader.getDiscountAmount()) + "\r\n";
            }

            if (receivableHeader.getCashAmount() > 0) {
                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " Efectivo: RD$" + ADGString.DecimalFormat(receivableHeader.getCashAmount()) + "\r\n";
            }

            if (receivableHeader.getCheckAmount() > 0) {
                String _bank_name = "Banco: " + receivableHeader.getBankCode() + " - " + receivableHeader.getBankName();
                if (!ADGString.emptyOrNull(_bank_name) && (_bank_name.trim().length() > 36)) {
                    _bank_name = ADGString.substring(_bank_name, 0, 36);
                }

                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " Cheque: RD$ " + ADGString.DecimalFormat(receivableHeader.getCheckAmount()) + "\r\n";
                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " " + _bank_name + "\r\n";
                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " Cheque No.: " + receivableHeader.getCheckNumber() + "\r\n";

                if (receivableHeader.getFuturisticCheck() == 1) {
                    line += 30;
                    cpclConfigLabel += "T 0 0 0 " + line + " Fecha deposito: " + receivableHeader.getFuturisticCheckDate() + "\r\n";
                }
            }
            if (receivableHeader.getTransferAmount() > 0) {
                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " Transferencia: RD$ " + ADGString.DecimalFormat(receivableHeader.getTransferAmount()) + "\r\n";
                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " Origen: " + receivableHeader.getTransferOrigin() + "\r\n";
                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " Cuenta: " + receivableHeader.getTransferAccount() + "\r\n";
                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " Referencia: " + receivableHeader.getTransferReference() + "\r\n";
                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " Fecha deposito: " + receivableHeader.getTransferDate() + "\r\n";
            }

            // A 90-dot gap before the signature rule leaves room to sign; the final 100 dots are
            // added only to the label height.
            line += 90;
            cpclConfigLabel += "T 0 0 0 " + line + " " + ADGString.repeat("-", 36) + "\r\n";

            line += 30;
            cpclConfigLabel += "SETMAG 1 2\r\n";
            cpclConfigLabel += "T 0 0 217 " + line + " " + "Firma cobrador" + "\r\n";

            cpclConfigLabel += "PRINT\r\n";
            line += 100;

            // The header's height is the last y value plus 100, so it grows with the number of
            // detail lines and payment rows.
            configLabel = ("! 0 200 200  " + (line) + " 1\r\n" + "ON-FEED IGNORE\r\n" + cpclConfigLabel).getBytes();
        }
        // Null when the language matched neither branch; sendTestLabel then skips the write.
        return configLabel;
    }


}
