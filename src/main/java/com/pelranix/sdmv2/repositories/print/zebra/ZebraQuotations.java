/*
 * Prints an order as a quotation on a Zebra printer over Bluetooth. The work runs on a background
 * thread: connect opens a Bluetooth connection to the address stored for the session user and asks
 * the printer for its control language. sendTestLabel then builds the receipt with getConfigLabel
 * and writes it, and always disconnects afterwards. The static fields are shared state: callers
 * must set ordersHeaderController and detailsOfTheOrderControllers before calling printOrder, and
 * connect fills printer and printerConnection for the later steps. Each status step shows a toast
 * on the UI thread and blocks the worker for about a second.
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

public class ZebraQuotations extends Repository {

    /**
     * Order header read by getConfigLabel on the worker thread; it must be assigned before
     * printOrder is called, or the company, seller and totals lookups fail.
     */
    public static OrdersHeaderController ordersHeaderController;
    /**
     * Order lines, printed in list order; each one adds two text rows (60 dots) to the label
     * height.
     */
    public static ArrayList<DetailsOfTheOrderController> detailsOfTheOrderControllers;
    /**
     * Printer handle set by connect; getConfigLabel reads its control language to choose the label
     * branch.
     */
    private static ZebraPrinter printer;
    /**
     * Open connection shared by connect, sendTestLabel and disconnect; connect resets it to null
     * at the start of every attempt.
     */
    private static Connection printerConnection;

    /**
     * Returns right away; the connection, printing and disconnect all happen on a new thread, so
     * results are reported only through the toasts and alert dialogs.
     */
    public static void printOrder(){
        Thread thread = new Thread(() -> {
            // Gives the worker thread a message queue, so that calls made during the print run
            // that need a Looper on the current thread can work.
            Looper.prepare();
            doConnectionTest();
            // When a connection object was created, quitSafely is requested before loop starts, so
            // loop handles any pending messages and then returns. When connect stopped early
            // (Bluetooth off or no address), the loop keeps running and the thread stays alive to
            // handle messages.
            if (printerConnection != null) Looper.myLooper().quitSafely();
            Looper.loop();
            Looper.myLooper().quit();
        });
        thread.start();
    }

    /**
     * Prints only when connect returned a printer; otherwise it closes whatever connection is
     * left. On the success path, sendTestLabel does its own disconnect in its finally block.
     */
    private static void doConnectionTest() {
        printer = connect();
        if (printer != null) {
            sendTestLabel();
        } else {
            disconnect();
        }
    }

    private static void doConnectionCuadre() {
        printer = connect();
        if (printer != null) {
            sendTestLabel();
        } else {
            disconnect();
        }
    }

    // Only Bluetooth connections are supported.
    private static boolean isBluetoothSelected(){
        return true;
    }

    /**
     * Returns null when Bluetooth is off, when the user has no printer address, when opening fails
     * or when the printer cannot be verified. In the last two cases the connection is already
     * closed before returning. Must run off the UI thread, because every setStatus call sleeps.
     */
    public static ZebraPrinter connect() {
        setStatus("Conectando...", Color.YELLOW);
        printerConnection = null;
        if (isBluetoothSelected()) {
            BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
            // A disabled adapter stops the attempt before any connection object exists, so
            // printerConnection stays null.
            if (!mBluetoothAdapter.isEnabled()) {
                CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El Bluetooth esta apagado, por favor enciendalo...");
                return null;
            } else {
                String[] _session = getSessionVars();
                UsersModel userModel = new UsersModel(_Activity.get());
                // The printer address is stored per user; the two session values identify the
                // local user record.
                UsersControllers user = userModel.getLocalUser(_session[0], _session[1]);
                // An empty or null address shows the same alert text as the disabled-adapter case
                // and returns null.
                if (ADGString.emptyOrNull(user.getUserBluetoothAddress())){
                    CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El Bluetooth esta apagado, por favor enciendalo...");
                    return null;
                }
                printerConnection = new BluetoothConnection(user.getUserBluetoothAddress());
            }
        }

        try {
            if (printerConnection != null) {
                printerConnection.open();
            }
            setStatus("Conectado", Color.GREEN);
        } catch (ConnectionException e) {
            setStatus("Comm Error! Desconectando: " + e.getMessage(), Color.RED);
            // The pause keeps the error toast visible before the disconnect toast replaces it.
            // After disconnect, isConnected is false below, so the method returns null.
            ADGSleeper.sleep(1000);
            disconnect();
        }

        ZebraPrinter printer = null;

        // Only a connection that really opened is probed; a failed open skips straight to
        // returning null.
        if (printerConnection.isConnected()) {
            try {
                printer = ZebraPrinterFactory.getInstance(printerConnection);
                setStatus("Verificando Printer...", Color.YELLOW);

                // Querying the control language is the round trip that proves the printer answers;
                // either exception resets printer to null so callers treat it as a failed
                // connection.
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
     * Closing is skipped when no connection was created. A close failure is reported but not
     * rethrown, so callers always continue.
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
     * The color argument is not passed to the toast; every message uses the same toast style. The
     * toast is posted to the UI thread, while the one-second sleep blocks the calling worker
     * thread, so it must not be called on the UI thread.
     */
    private static void setStatus(final String statusMessage, final int color) {
        _Activity.get().runOnUiThread(() -> {
            FancyToast.makeText(_Activity.get(), statusMessage, FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
        });
        ADGSleeper.sleep(1000);
    }

    /**
     * A null label, returned for languages other than ZPL and CPCL, sends nothing, but the finally
     * block still closes the connection. Write errors are shown as a toast instead of propagating.
     */
    private static void sendTestLabel() {
        try {
            byte[] configLabel = getConfigLabel();
            if (configLabel == null) return;
            printerConnection.write(configLabel);
            setStatus("Enviando datos...", Color.BLUE);
            // The pause gives the printer time to take in the bytes before the finally block
            // closes the link.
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
     * Builds a CPCL label: header rows at fixed y positions, then two rows per item, then totals
     * and a signature line. The height is summed in line as rows are added, so the "! 0 200 200
     * height 1" header can only be prefixed at the end. Returns null when the printer language is
     * neither ZPL nor CPCL.
     */
    private static byte[] getConfigLabel() {
        byte[] configLabel = null;
        PrinterLanguage printerLanguage = printer.getPrinterControlLanguage();

        CompaniesModel _CompanyModel = new CompaniesModel(_Activity.get());
        // Company and seller are loaded by the IDs stored on the order header; the code does not
        // check for a null result.
        CompaniesController _Company = _CompanyModel.getCompany(ordersHeaderController.getOrderCompanyID());

        SellersModel _SellerModel = new SellersModel(_Activity.get(), _DeviceSetting);
        SellersController _Seller = _SellerModel.getSeller(ordersHeaderController.getOrderSellerCode());

        int line = 0;
        String cpclConfigLabel;
        int _numberOfItems = detailsOfTheOrderControllers.size();

        double _importe;
        String _quantity;
        String _price;
        String _discount;
        String _product;
        String _importeFormat;
        String _phone = _Company.getCompanyPhones();
        String _seller =  "Vendedor: " + _Seller.getSellerCode() + "-" +  _Seller.getSellerName();
        String _customer = "Cliente: " + ordersHeaderController.getOrderCustomerCode() + "-" +  ordersHeaderController.getOrderCustomerName();

        // Company phones, the seller line and the customer line are cut to 36 characters, the
        // width of the dashed rules. The length test uses the trimmed text, but the cut is made on
        // the untrimmed text.
        if (!ADGString.emptyOrNull(_Company.getCompanyPhones()) && _Company.getCompanyPhones().trim().length() > 36){
            _phone =  ADGString.substring(_Company.getCompanyPhones(), 0, 36);
        }
        if(!ADGString.emptyOrNull(_seller) && _seller.trim().length() > 36){
            _seller =  ADGString.substring(_seller, 0, 36);
        }
        if(!ADGString.emptyOrNull(_customer) && _customer.trim().length() > 36){
            _customer =  ADGString.substring(_customer, 0, 36);
        }

        // Both language branches build the same CPCL command text; the printer's control language
        // only decides whether a label is produced at all.
        if (printerLanguage == PrinterLanguage.ZPL) {
            cpclConfigLabel = "SETMAG 2 2\r\n" +
                    "CENTER\r\n" +
                    "SETBOLD 2\r\n" +
                    "T 0 0 0 20 " + _Company.getCompanyName() + "\r\n" +
                    "SETBOLD 0\r\n" +
                    "SETMAG 1 2\r\n" +
                    "T 0 0 0 50 " + _Company.getCompanyAddress() + "\r\n" +
                    "T 0 0 0 80 " + _Company.getCompanyRnc() + ", " + _phone + "\r\n" +
                    "SETMAG 2 3\r\n" +
                    "SETBOLD 2\r\n" +
                    "T 0 0 0 130 COTIZACION\r\n" +
                    "SETBOLD 0\r\n" +
                    "SETMAG 2 2\r\n" +
                    "LEFT\r\n" +
                    "T 0 0 0 180 Cotizacion #: " + ordersHeaderController.getOrderID() + "\r\n" +
                    "T 0 0 0 210 Fecha: " + DateTime.formatDateTime(ordersHeaderController.getOrderDate())[0] + " " +
                    DateTime.formatDateTime(ordersHeaderController.getOrderDate())[1] + "\r\n" +
                    "T 0 0 0 240 " + _seller + "\r\n" +
                    "T 0 0 0 270 " + _customer + "\r\n" +
                    "\n" +
                    "T 0 0 0 330 " + ADGString.repeat("-", 36) + "\r\n" +
                    "T 0 0 0 360 " + "CANT" + ADGString.space(1) + "PRECIO" + ADGString.space(7) + "DESC" + ADGString.space(7) + "IMPORTE" + "\r\n" +
                    "\n" +
                    "T 0 0 0 390 " + ADGString.repeat("-", 36) + "\r\n";

            // Resets to the y of the last header rule (390); every printed row below adds 30 dots.
            line = 390;
            for (int i = 0; i < _numberOfItems; i++) {
                // The amount is list price times quantity; the line discount is printed in its own
                // column and not subtracted here.
                _importe = detailsOfTheOrderControllers.get(i).getOrderItemListPrice() * detailsOfTheOrderControllers.get(i).getOrderItemQuantity();
                line += 30;
                // The columns are padded to 5, 13, 5 and 13 characters, 36 in all, so they line up
                // under the 36-dash rule. For example, a price whose String.valueOf is "125.5"
                // gets 8 spaces to fill 13 columns. The amount is padded on the left, so it is
                // right-aligned.
                _quantity = ADGString.DecimalFormat(detailsOfTheOrderControllers.get(i).getOrderItemQuantity()) + ADGString.space(5 - ADGString.DecimalFormat(detailsOfTheOrderControllers.get(i).getOrderItemQuantity()).length());
                _price = detailsOfTheOrderControllers.get(i).getOrderItemListPrice() + ADGString.space(13 - String.valueOf(detailsOfTheOrderControllers.get(i).getOrderItemListPrice()).length());
                _discount = detailsOfTheOrderControllers.get(i).getOrderItemDiscountPercent() + "%" + ADGString.space(5 - (detailsOfTheOrderControllers.get(i).getOrderItemDiscountPercent() + "%").length());
                _importeFormat = ADGString.space(13 - ADGString.DecimalFormat(_importe).length()) + ADGString.DecimalFormat(_importe);
                cpclConfigLabel += "T 0 0 0 " + (line) + " " + _quantity + _price + _discount + _importeFormat + "\r\n";

                line += 30;
                _product = detailsOfTheOrderControllers.get(i).getOrderItemProductReference() + " - " + detailsOfTheOrderControllers.get(i).getOrderItemProductName() ;
                // Names of 36 or more characters are cut to their first 36; shorter names print
                // unchanged.
                if (_product.length() < 36) {
                    cpclConfigLabel += "T 0 0 0 " + (line) + " " + _product + "\r\n";
                } else {
                    cpclConfigLabel += "T 0 0 0 " + (line) + " " + _product.substring(0, 36) + "\r\n";
                }
            }

            // With two items, line is 510 after the loop; the rule goes at 540, then subtotal 570,
            // discount 600, tax 630 and total 660.
            line += 30;
            cpclConfigLabel += "T 0 0 0 " + (line) + " " + ADGString.repeat("-", 36) + "\r\n";
            cpclConfigLabel += "RIGHT\r\n";

            line += 30;
            cpclConfigLabel += "T 0 0 0 " + (line) + " " + "SUBTOTAL: " + ADGString.space(13 - ADGString.DecimalFormat(ordersHeaderController.getOrderGrossAmount()).length()) + ADGString.DecimalFormat(ordersHeaderController.getOrderGrossAmount()) + "\r\n";
            line += 30;
            cpclConfigLabel += "T 0 0 0 " + (line) + " " + "DESCUENTO:" + ADGString.space(13 - ADGString.DecimalFormat(ordersHeaderController.getOrderDiscountAmount()).length()) + ADGString.DecimalFormat(ordersHeaderController.getOrderDiscountAmount()) + "\r\n";
            line += 30;
            cpclConfigLabel += "T 0 0 0 " + (line) + " " + "ITBIS:    " + ADGString.space(13 - ADGString.DecimalFormat(ordersHeaderController.getOrderTaxAmount()).length()) + ADGString.DecimalFormat(ordersHeaderController.getOrderTaxAmount()) + "\r\n";
            line += 30;
            cpclConfigLabel += "T 0 0 0 " + (line) + " " + "TOTAL:    " + ADGString.space(13 - ADGString.DecimalFormat(ordersHeaderController.getOrderAmount()).length()) + ADGString.DecimalFormat(ordersHeaderController.getOrderAmount()) + "\r\n";
            cpclConfigLabel += "LEFT\r\n";
            // The 90-dot jump leaves blank space for a signature above the rule (750 in the
            // two-item example); the caption follows 30 dots lower at x 217.
            line += 90;
            cpclConfigLabel += "T 0 0 0 " + (line) + " " + ADGString.repeat("-", 36) + "\r\n";
            line += 30;
            cpclConfigLabel += "SETMAG 1 2\r\n";
            cpclConfigLabel += "T 0 0 217 " + (line) + " Firma vendedor\r\n";
            cpclConfigLabel += "PRINT\r\n";
            // A 100-dot bottom margin makes the label height 880 in the two-item example.
            line += 100;

            // Uses the platform default charset for getBytes. ON-FEED IGNORE makes the printer
            // ignore its feed key while printing this label.
            configLabel = ("! 0 200 200  " + line + " 1\r\n" + "ON-FEED IGNORE\r\n" + cpclConfigLabel).getBytes();

        } else if (printerLanguage == PrinterLanguage.CPCL) {

            cpclConfigLabel = "SETMAG 2 2\r\n" +
                    "CENTER\r\n" +
                    "SETBOLD 2\r\n" +
                    "T 0 0 0 20 " + _Company.getCompanyName() + "\r\n" +
                    "SETBOLD 0\r\n" +
                    "SETMAG 1 2\r\n" +
                    "T 0 0 0 50 " + _Company.getCompanyAddress() + "\r\n" +
                    "T 0 0 0 80 " + _Company.getCompanyRnc() + ", " + _phone + "\r\n" +
                    "SETMAG 2 3\r\n" +
                    "SETBOLD 2\r\n" +
                    "T 0 0 0 130 COTIZACION\r\n" +
                    "SETBOLD 0\r\n" +
                    "SETMAG 2 2\r\n" +
                    "LEFT\r\n" +
                    "T 0 0 0 180 Cotizacion #: " + ordersHeaderController.getOrderID() + "\r\n" +
                    "T 0 0 0 210 Fecha: " + DateTime.formatDateTime(ordersHeaderController.getOrderDate())[0] + " " +
                    DateTime.formatDateTime(ordersHeaderController.getOrderDate())[1] + "\r\n" +
                    "T 0 0 0 240 " + _seller + "\r\n" +
                    "T 0 0 0 270 " + _customer + "\r\n" +
                    "\n" +
                    "T 0 0 0 330 " + ADGString.repeat("-", 36) + "\r\n" +
                    "T 0 0 0 360 " + "CANT" + ADGString.space(1) + "PRECIO" + ADGString.space(7) + "DESC" + ADGString.space(7) + "IMPORTE" + "\r\n" +
                    "\n" +
                    "T 0 0 0 390 " + ADGString.repeat("-", 36) + "\r\n";

            // Same layout as the ZPL branch: header rows end at y 390 and each item adds two
            // 30-dot rows.
            line = 390;
            for (int i = 0; i < _numberOfItems; i++) {
                _importe = detailsOfTheOrderControllers.get(i).getOrderItemListPrice() * detailsOfTheOrderControllers.get(i).getOrderItemQuantity();
                line += 30;
                // Same column padding as above: 5 + 13 + 5 + 13 = 36 characters, with the amount
                // right-aligned.
                _quantity = ADGString.DecimalFormat(detailsOfTheOrderControllers.get(i).getOrderItemQuantity()) + ADGString.space(5 - ADGString.DecimalFormat(detailsOfTheOrderControllers.get(i).getOrderItemQuantity()).length());
                _price = detailsOfTheOrderControllers.get(i).getOrderItemListPrice() + ADGString.space(13 - String.valueOf(detailsOfTheOrderControllers.get(i).getOrderItemListPrice()).length());
                _discount = detailsOfTheOrderControllers.get(i).getOrderItemDiscountPercent() + "%" + ADGString.space(5 - (detailsOfTheOrderControllers.get(i).getOrderItemDiscountPercent() + "%").length());
                _importeFormat = ADGString.space(13 - ADGString.DecimalFormat(_importe).length()) + ADGString.DecimalFormat(_importe);
                cpclConfigLabel += "T 0 0 0 " + (line) + " " + _quantity + _price + _discount + _importeFormat + "\r\n";

                line += 30;
                _product = detailsOfTheOrderControllers.get(i).getOrderItemProductReference() + " - " + detailsOfTheOrderControllers.get(i).getOrderItemProductName() ;
                // Product text is reference, " - " and name, kept within 36 characters.
                if (_product.length() < 36) {
                    cpclConfigLabel += "T 0 0 0 " + (line) + " " + _product + "\r\n";
                } else {
                    cpclConfigLabel += "T 0 0 0 " + (line) + " " + _product.substring(0, 36) + "\r\n";
                }
            }

            // The totals block starts 30 dots below the last item row and is right-justified by
            // the RIGHT command until LEFT restores it.
            line += 30;
            cpclConfigLabel += "T 0 0 0 " + (line) + " " + ADGString.repeat("-", 36) + "\r\n";
            cpclConfigLabel += "RIGHT\r\n";

            line += 30;
            cpclConfigLabel += "T 0 0 0 " + (line) + " " + "SUBTOTAL: " + ADGString.space(13 - ADGString.DecimalFormat(ordersHeaderController.getOrderGrossAmount()).length()) + ADGString.DecimalFormat(ordersHeaderController.getOrderGrossAmount()) + "\r\n";
            line += 30;
            cpclConfigLabel += "T 0 0 0 " + (line) + " " + "DESCUENTO:" + ADGString.space(13 - ADGString.DecimalFormat(ordersHeaderController.getOrderDiscountAmount()).length()) + ADGString.DecimalFormat(ordersHeaderController.getOrderDiscountAmount()) + "\r\n";
            line += 30;
            cpclConfigLabel += "T 0 0 0 " + (line) + " " + "ITBIS:    " + ADGString.space(13 - ADGString.DecimalFormat(ordersHeaderController.getOrderTaxAmount()).length()) + ADGString.DecimalFormat(ordersHeaderController.getOrderTaxAmount()) + "\r\n";
            line += 30;
            cpclConfigLabel += "T 0 0 0 " + (line) + " " + "TOTAL:    " + ADGString.space(13 - ADGString.DecimalFormat(ordersHeaderController.getOrderAmount()).length()) + ADGString.DecimalFormat(ordersHeaderController.getOrderAmount()) + "\r\n";
            cpclConfigLabel += "LEFT\r\n";
            line += 90;
            cpclConfigLabel += "T 0 0 0 " + (line) + " " + ADGString.repeat("-", 36) + "\r\n";
            line += 30;
            cpclConfigLabel += "SETMAG 1 2\r\n";
            cpclConfigLabel += "T 0 0 217 " + (line) + " Firma vendedor\r\n";
            cpclConfigLabel += "PRINT\r\n";
            line += 100;

            // The header height equals the final line value, so the label is sized to fit the
            // number of items.
            configLabel = ("! 0 200 200  " + line + " 1\r\n" + "ON-FEED IGNORE\r\n" + cpclConfigLabel).getBytes();
        }
        return configLabel;
    }
}
