/*
 * Formats an order receipt as a CPCL label and sends it to a Zebra printer over Bluetooth, using a
 * background thread. printOrder starts the thread, which connects to the printer address stored
 * for the signed-in user and checks the printer's control language. It then writes the label and
 * closes the connection. The static printer and printerConnection fields carry state between these
 * steps. Callers must set the two public order fields before printOrder, because the label is
 * built from them. Each status update is shown as a toast on the UI thread and then pauses the
 * printing thread.
 */
package com.pelranix.sdmv2.repositories.print.zebra;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.os.Looper;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGSleeper;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.controllers.UsersControllers;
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
 * Members used here but not declared, such as _Activity, _DeviceSetting, getSessionVars and
 * getBluetoothAdapter, are inherited through Repository.
 */
public class ZebraOrders extends Repository {
    /**
     * Order header read by getConfigLabel for the company, seller, customer, date and totals; it
     * must be assigned before printOrder runs.
     */
    public static OrdersHeaderController ordersHeaderController;
    /**
     * Order lines in print order; each entry becomes two label rows, the amounts row and the
     * product row.
     */
    public static ArrayList<DetailsOfTheOrderController> detailsOfTheOrderControllers;

    /**
     * Set by connect and read by getConfigLabel to choose the label format, so getConfigLabel
     * needs a successful connect first.
     */
    private static ZebraPrinter printer;

    /**
     * Left null by connect only when it returns before a connection is created, which is the case
     * printOrder tests for.
     */
    private static Connection printerConnection;

    public static void printOrder() {
        // Printing runs off the UI thread; a Looper is prepared so code on this thread that needs
        // one (alert dialogs, toasts) can run. After a print, quitSafely lets loop() handle the
        // pending messages and return, so the thread ends; an alert shown here keeps the loop.
        new Thread(() -> {
            Looper.prepare();
            doConnectionTest();
            // A null connection means connect returned early and showed an alert, so the loop is
            // left running for that dialog.
            if (printerConnection != null) Looper.myLooper().quitSafely();
            Looper.loop();
            Looper.myLooper().quit();
        }).start();
    }

    //region Conexion a la Impresora
    private static void doConnectionTest() {

        // connect returns null on any failure; disconnect then closes whatever connection was
        // opened, and it tolerates a null connection.
        printer = connect();
        if (printer != null) {
            sendTestLabel();
        } else {
            disconnect();
        }
    }
    //endregion

    //region Conexion a la Impresora
    private static void doConnectionCuadre() {
        // Runs the same connect, print and disconnect steps as doConnectionTest.
        printer = connect();
        if (printer != null) {
            sendTestLabel();
        } else {
            disconnect();
        }
    }
    //endregion

    //region Seleccion de Conexion
    private static boolean isBluetoothSelected() {
        // Always returns true, so connect always takes the Bluetooth branch.
        boolean useBluetoothConection = true;
        return useBluetoothConection;
    }
    //endregion

    //region Connect
    public static ZebraPrinter connect() {
        // Every setStatus call pauses for a second, so a successful connect spends several seconds
        // on status messages alone.
        setStatus("Conectando...", Color.YELLOW);
        // Cleared first so that an early return leaves the field null rather than holding an
        // earlier connection.
        printerConnection = null;
        ZebraPrinter printer = null;
        if (isBluetoothSelected()) {
            BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
            if (mBluetoothAdapter.isEnabled()) {
                String[] _session = getSessionVars();
                UsersModel userModel = new UsersModel(_Activity.get());
                // The first two session values are passed to the local user lookup; the printer
                // address is stored on that user record.
                UsersControllers user = userModel.getLocalUser(_session[0], _session[1]);

                // With no stored printer address, no connection is made: an alert is shown and
                // null is returned.
                if (ADGString.emptyOrNull(user.getUserBluetoothAddress())) {
                    CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large),
                            "El Bluetooth esta apagado, por favor enciendalo...");
                    return null;
                } else {
                    // The Zebra SDK Bluetooth connection is built from the stored address; it is
                    // not opened until the try block below.
                    printerConnection = new BluetoothConnection(user.getUserBluetoothAddress());
                }
            } else {
                CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large),
                        "El Bluetooth esta apagado, por favor enciendalo...");
                return null;
            }
        }
        try {
            // Both early returns above happen before this point, so the connection is set whenever
            // this block runs.
            if (printerConnection != null) {
                printerConnection.open();
            }
            setStatus("Conectado", Color.GREEN);

        } catch (ConnectionException e) {
            setStatus("Comm Error! Desconectando: " + e.getMessage(), Color.RED);
            ADGSleeper.sleep(1000);
            // After a failed open, the connection is closed, isConnected below is false, and
            // connect returns null.
            disconnect();
        }

        if (printerConnection.isConnected()) {
            try {
                // The factory talks to the open connection to work out the printer's language and
                // returns a matching ZebraPrinter.
                printer = ZebraPrinterFactory.getInstance(printerConnection);
                setStatus("Verificando Printer...", Color.YELLOW);
                PrinterLanguage pl = printer.getPrinterControlLanguage();
                setStatus("Printer Verificado " + pl, Color.BLUE);
            } catch (ConnectionException e) {
                e.printStackTrace();
                setStatus("Printer no pudo ser verificado", Color.RED);
                // Returning null makes the caller treat the verification failure the same way as a
                // failed open.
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
    //endregion

    //region Disconnect
    private static void disconnect() {
        try {
            setStatus("Desconectando...", Color.RED);

            if (printerConnection != null) {
                // A null connection is skipped, so disconnect can be called after any early exit.
                printerConnection.close();
            }

            setStatus("No conectado", Color.RED);

        } catch (ConnectionException e) {
            e.printStackTrace();
            setStatus("COMM Error! Desconectando...", Color.RED);

        }
    }
    //endregion

    //region Mensaje de Error
    private static void setStatus(final String statusMessage, final int color) {
        // Called from the printing thread, so the toast is posted to the UI thread; the sleep then
        // holds the printing thread for a second per message.
        _Activity.get().runOnUiThread(() -> FancyToast.makeText(_Activity.get(), statusMessage, FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show());
        ADGSleeper.sleep(1000);
    }
    //endregion

    //region Impresion
    private static void sendTestLabel() {
        try {
            byte[] configLabel = getConfigLabel();
            // A null label means the printer language is neither ZPL nor CPCL; the return still
            // runs the finally block, so the connection is closed.
            if (configLabel == null) return;
            printerConnection.write(configLabel);
            setStatus("Enviando datos...", Color.BLUE);
            ADGSleeper.sleep(1500);

            if (printerConnection instanceof BluetoothConnection) {
                String friendlyName = ((BluetoothConnection) printerConnection).getFriendlyName();
                setStatus(friendlyName, Color.MAGENTA);
                ADGSleeper.sleep(500);
            }

        } catch (ConnectionException e) {
            setStatus(e.getMessage(), Color.RED);
        } finally {
            // The connection is closed whether the write succeeded, failed or was skipped.
            disconnect();
        }
    }

    private static byte[] getConfigLabel() {
        byte[] configLabel = null;
        // Needs printer to be set, which only happens after a successful connect.
        PrinterLanguage printerLanguage = printer.getPrinterControlLanguage();

        CompaniesModel _CompanyModel = new CompaniesModel(_Activity.get());
        CompaniesController _Company = _CompanyModel.getCompany(
                ordersHeaderController.getOrderCompanyID());

        SellersModel _SellerModel = new SellersModel(_Activity.get(), _DeviceSetting);
        SellersController _Seller = _SellerModel.getSeller(
                ordersHeaderController.getOrderSellerCode());

        int length;
        String _seller;
        String _customer;
        String _phone;

        length = detailsOfTheOrderControllers.size();
        _phone = _Company.getCompanyPhones();
        _seller = "Vendedor: " + _Seller.getSellerCode() + "-" + _Seller.getSellerName();
        _customer = "Cliente: " + ordersHeaderController.getOrderCustomerCode() + "-" +
                ordersHeaderController.getOrderCustomerName();

        // The line is cut only when its trimmed length exceeds 36, the width of the dashed rules.
        // For example, seller code V01 with a 30-character name gives 10 + 3 + 1 + 30 = 44
        // characters, so it is cut to 36.
        if (!ADGString.emptyOrNull(_Company.getCompanyPhones()) && (_Company.getCompanyPhones().trim().length() > 36))
            _phone = ADGString.substring(_Company.getCompanyPhones(), 0, 36);

        if (!ADGString.emptyOrNull(_seller) && (_seller.trim().length() > 36))
            _seller = ADGString.substring(_seller, 0, 36);

        if (!ADGString.emptyOrNull(_customer) && (_customer.trim().length() > 36))
            _customer = ADGString.substring(_customer, 0, 36);

        // Invoice: ZPL and CPCL printers both receive the same CPCL label
        if (printerLanguage == PrinterLanguage.ZPL || printerLanguage == PrinterLanguage.CPCL) {
            // CPCL text commands take the form T font size x y text, with y counted down the
            // label. The header ends with a rule at y 390. The column heading widths add up to 36:
            // CANT 5, PRECIO 13, DESC 11 and IMPORTE 7.
            String cpclConfigLabel = "SETMAG 2 2\r\n" +
                    "CENTER\r\n" +
                    "SETBOLD 2\r\n" +
                    "T 0 0 0 20 " + _Company.getCompanyName() + "\r\n" +
                    "SETBOLD 0\r\n" +
                    "SETMAG 1 2\r\n" +
                    "T 0 0 0 50 " + _Company.getCompanyAddress() + "\r\n" +
                    "T 0 0 0 80 " + _Company.getCompanyRnc() + ", " + _phone + "\r\n" +
                    "SETMAG 2 3\r\n" +
                    "SETBOLD 2\r\n" +
                    "T 0 0 0 130 " + "PEDIDO" + "\r\n" +
                    "SETBOLD 0\r\n" +
                    "SETMAG 2 2\r\n" +
                    "LEFT\r\n" +
                    "T 0 0 0 180 " + "Pedido #: " + ordersHeaderController.getOrderID() + "\r\n" +
                    "T 0 0 0 210 " + "Fecha: " + DateTime.formatDateTime(ordersHeaderController.getOrderDate())[0] + " " + DateTime.formatDateTime(ordersHeaderController.getOrderDate())[1] + "\r\n" +
                    "T 0 0 0 240 " + _seller + "\r\n" +
                    "T 0 0 0 270 " + _customer + "\r\n\n" +
                    "T 0 0 0 330 " + ADGString.repeat("-", 36) + "\r\n" +
                    "T 0 0 0 360 " +
                    "CANT" + ADGString.space(1) +
                    "PRECIO" + ADGString.space(7) +
                    "DESC" +
                    ADGString.space(7) +
                    "IMPORTE\r\n\n" +
                    "T 0 0 0 390 " + ADGString.repeat("-", 36) + "\r\n";

            // Starts at the y of the last header rule; every row below it is placed 30 dots
            // further down.
            int line = 390;
            for (int i = 0; i < length; i++) {
                // This is list price times quantity, with no discount applied. For example, 12.5 ×
                // 4 gives 50.
                double amount = detailsOfTheOrderControllers.get(i).getOrderItemListPrice() * detailsOfTheOrderControllers.get(i).getOrderItemQuantity();
                // The item row is padded into widths of 5, 13, 5 and 13, totalling 36, with the
                // amount right-aligned in the last field.
                String _quantity = ADGString.DecimalFormat(detailsOfTheOrderControllers.get(i).getOrderItemQuantity()) + ADGString.space(5 - ADGString.DecimalFormat(detailsOfTheOrderControllers.get(i).getOrderItemQuantity()).length());
                // The price is printed from the double's own string form, not through
                // DecimalFormat like the other numbers.
                String _price = detailsOfTheOrderControllers.get(i).getOrderItemListPrice() + ADGString.space(13 - String.valueOf(detailsOfTheOrderControllers.get(i).getOrderItemListPrice()).length());
                String _discount = detailsOfTheOrderControllers.get(i).getOrderItemDiscountPercent() + "%" + ADGString.space(5 - (detailsOfTheOrderControllers.get(i).getOrderItemDiscountPercent() + "%").length());
                String _importe = ADGString.space(13 - ADGString.DecimalFormat(amount).length()) + ADGString.DecimalFormat(amount);

                line += 30;
                cpclConfigLabel += "T 0 0 0 " + line + " " +
                        _quantity +
                        _price +
                        _discount +
                        _importe +
                        "\r\n";

                line += 30;
                String _product = detailsOfTheOrderControllers.get(i).getOrderItemProductReference() +
                        " - " + detailsOfTheOrderControllers.get(i).getOrderItemProductName();
                // Names shorter than 36 characters print whole; longer ones are cut to the first
                // 36.
                if (_product.length() < 36) {
                    cpclConfigLabel += ("T 0 0 0 " + line + " " + _product + "\r\n");
                } else {
                    cpclConfigLabel += ("T 0 0 0 " + line + " " + _product.substring(0, 36) + "\r\n");
                }

            }

            line += 30;
            cpclConfigLabel += "T 0 0 0 " + line + " " + ADGString.repeat("-", 36) + "\r\n";

            // Each total is a 10-character label plus an amount right-aligned in 13 characters,
            // and the block is right-justified.
            cpclConfigLabel += "RIGHT\r\n";
            line += 30;
            cpclConfigLabel += "T 0 0 0 " + line + " " +
                    "SUBTOTAL: " + ADGString.space(13 - ADGString.DecimalFormat(ordersHeaderController.getOrderGrossAmount()).length()) + ADGString.DecimalFormat(ordersHeaderController.getOrderGrossAmount()) + "\r\n";
            line += 30;
            cpclConfigLabel += "T 0 0 0 " + line + " " +
                    "DESCUENTO:" + ADGString.space(13 - ADGString.DecimalFormat(ordersHeaderController.getOrderDiscountAmount()).length()) + ADGString.DecimalFormat(ordersHeaderController.getOrderDiscountAmount()) + "\r\n";
            line += 30;
            cpclConfigLabel += "T 0 0 0 " + line + " " +
                    "ITBIS:    " + ADGString.space(13 - ADGString.DecimalFormat(ordersHeaderController.getOrderTaxAmount()).length()) + ADGString.DecimalFormat(ordersHeaderController.getOrderTaxAmount()) + "\r\n";
            line += 30;
            cpclConfigLabel += "T 0 0 0 " + line + " " +
                    "TOTAL:    " + ADGString.space(13 - ADGString.DecimalFormat(ordersHeaderController.getOrderAmount()).length()) + ADGString.DecimalFormat(ordersHeaderController.getOrderAmount()) + "\r\n";

            cpclConfigLabel += "LEFT\r\n";
            // The 90-dot gap leaves room for a signature above the rule. With two items, rows fall
            // at 420 to 510, the rule at 540, and totals at 570 to 660. The signature rule then
            // lands at 750 and its caption at 780.
            line += 90;
            cpclConfigLabel += "T 0 0 0 " + line + " " + ADGString.repeat("-", 36) + "\r\n";
            line += 30;
            cpclConfigLabel += "SETMAG 1 2\r\n";
            // The caption starts at x 217 instead of 0.
            cpclConfigLabel += "T 0 0 217 " + line +
                    " " + "Firma vendedor" + "\r\n";
            cpclConfigLabel += "PRINT\r\n";

            line += 100;
            // The session header is prepended last because the label height depends on the row
            // count; with two items it is 880. It also sets 200 by 200 resolution and one copy.
            // The bytes use the default charset.
            configLabel = ("! 0 200 200  " + line + " 1\r\n" +
                    "ON-FEED IGNORE\r\n" +
                    cpclConfigLabel).getBytes();
        }
        return configLabel;
    }
    //endregion
}
