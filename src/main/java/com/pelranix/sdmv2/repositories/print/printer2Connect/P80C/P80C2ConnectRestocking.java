/*
 * Prints a restocking report for a date range on a Bluetooth SPP receipt printer through the
 * AutoReplyPrint library. run() first tries to switch the Bluetooth adapter on and then calls
 * SetPrinter(), which prints the set number of copies. For each copy, Print() opens the port,
 * checks the printer status, clears its buffer and sends the logo, header, body, footer and banner
 * in that order, then waits for the print result and closes the port. Each copy's PrintResult is
 * collected and summarised by CalculateResults() into a final toast. The work runs on the calling
 * thread, and every toast and progress-dialog change is posted to the UI thread through
 * runOnUiThread.
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect.P80C;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.InventoryController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P2ConnectUtils;
import com.pelranix.sdmv2.repositories.print.printer2Connect.PrintResult;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.image.ImageUtil;
import com.caysn.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.List;

public class P80C2ConnectRestocking extends Repository implements Runnable{

    private final String TAG = "P80C2Connect";
    /**
     * Line width in characters: company names longer than this are cut to it, and the table header
     * and each product row add up to exactly 48 characters.
     */
    private final int ChartLength = 48;
    /**
     * Either date may be null; the header prints the range only when both are set, and both are
     * passed unchanged to getRestocking().
     */
    private final String fromDate, toDate;
    /**
     * Fixed at one copy, with a 1000 ms pause after each copy, including the last.
     */
    private final int copies, interval;
    private final boolean printLogo, printBanner;
    private final String bluetoothAddress;
    private final CustomProgressBarSpinner progressDialog;

    //true = habilitar el logo
    //false = deshabilitar el logo

    public P80C2ConnectRestocking(String fromDate, String toDate){
        this.fromDate = fromDate;
        this.toDate = toDate;

        this.copies = 1;
        this.printLogo = true;
        this.printBanner = true;
        this.interval = 1000;

        // Normalised once here and reused by every OpenPort() call.
        this.bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();
        this.progressDialog = new CustomProgressBarSpinner(_Activity.get());
        // Not cancelable, so it stays up through all copies until HideProgressDialog() dismisses
        // it at the end of SetPrinter().
        progressDialog.setCancelable(false);
    }

    /**
     * SetPrinter() uses Thread.sleep and blocking port calls, so calling run() on the UI thread
     * would freeze the UI; UI work is posted back separately.
     */
    @Override
    public void run() {
        EnableBluetooth();
        SetPrinter();
    }

    /**
     * Switches the adapter on if it is off. It returns quietly when there is no adapter or a
     * permission is missing. run() calls SetPrinter() either way, so a port that cannot open shows
     * up as result code -1.
     */
    private void EnableBluetooth(){
        BluetoothAdapter adapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
        if(adapter == null)
            return;
        if (!adapter.isEnabled()) {
            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (!adapter.enable()) {
                ShowMessage("Error al habilitar el adaptador bluetooth");
            }
        }
    }

    /**
     * Every copy adds exactly one entry to results; if Print() throws, the entry stays null, and
     * CalculateResults() counts it as an open failure.
     */
    private void SetPrinter(){
        ShowProgressDialog("Iniciando");

        List<PrintResult> results = new ArrayList<>();
        for(int nTestIndex = 0; nTestIndex < copies; nTestIndex++){
            Log.i(TAG, "Imprimiendo copia " + (nTestIndex+1));
            ShowProgressDialog("Imprimiendo copia " + (nTestIndex+1));
            PrintResult result = null;
            try {
                result = Print();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            results.add(result);
            Log.i(TAG, "No."+(nTestIndex+1)+" Impresión "+(result != null && result.result_code == PrintResult.Result_OK ? "exitosa":"fallida"));
            ShowMessage("No."+(nTestIndex+1)+" Impresión "+(result != null && result.result_code == PrintResult.Result_OK ? "exitosa":"fallida"));
            // The dialog then shows this prompt during the interval pause before the next copy
            // starts or the summary is shown.
            ShowProgressDialog("Retire la copia " + (nTestIndex+1));

            //delay para que el usuario tenga tiempo de retirar su impresion
            if(interval > 0){
                try {
                    Thread.sleep(interval);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        //aqui mirar los resultados
        HideProgressDialog();
        ShowMessage("Fin de la impresión\r\n" + CalculateResults(results));
    }

    /**
     * Success is not tested here; Print() checks the returned pointer with CP_Port_IsOpened and
     * only then uses and closes it.
     */
    private Pointer OpenPort()
    {
        Pointer pointer = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);
        Log.i(TAG, pointer == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto");
        ShowMessage(pointer != Pointer.NULL ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión");
        return pointer;
    }

    /**
     * Builds the summary text from one entry per copy. Example: results OK with open_ms 200, null,
     * and OK with open_ms 400 give approved 2, average (200+400)/2 = 300 ms, and "2, " in the
     * open-failure list. The average uses integer division, so fractions of a millisecond are
     * dropped.
     */
    private String CalculateResults(List<PrintResult> results){
        long test_ok_count = 0;
        long test_ok_open_ms = 0;
        StringBuilder open_failed_list = new StringBuilder();
        StringBuilder begin_query_failed_list = new StringBuilder();
        StringBuilder end_query_failed_list = new StringBuilder();
        for(int nTestIndex = 0; nTestIndex < results.size(); nTestIndex++) {
            PrintResult a_result = results.get(nTestIndex);
            if (a_result != null) {
                switch (a_result.result_code)
                {
                    case PrintResult.Result_OK:
                    {
                        test_ok_count++;
                        test_ok_open_ms += a_result.open_ms;
                    }
                    break;
                    case PrintResult.Result_OpenFailed:
                        open_failed_list.append(nTestIndex+1).append(", ");
                        break;
                    case PrintResult.Result_BeginQueryFailed:
                        begin_query_failed_list.append(nTestIndex+1).append(",");
                        break;
                    case PrintResult.Result_EndQueryFailed:
                        end_query_failed_list.append(nTestIndex+1).append(",");
                        break;
                }
            }else{ open_failed_list.append(nTestIndex+1).append(", "); }
        }
        StringBuilder msg = new StringBuilder();
        msg.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");
        // Guards the division: with no successful copy there is no average to print.
        if (test_ok_count > 0) {
            msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms/test_ok_count).append("ms\r\n");
        }
        // The three failure lines appear only when at least one copy did not succeed, even if some
        // of their lists are empty.
        if (test_ok_count < results.size()) {
            msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
            msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
            msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
        }
        return msg.toString();
    }

    private PrintResult Print(){
        PrintResult result = new PrintResult();
        // open_ms covers only the OpenPort() call, which includes posting its toast, and not the
        // printing itself.
        long beginTime = System.currentTimeMillis();
        Pointer pointer = OpenPort();
        long endTime = System.currentTimeMillis();
        result.open_ms = endTime - beginTime;

        if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(pointer)){
            try {
            // Status query with a 3000 ms timeout; only a non-zero return goes on to printing,
            // otherwise the copy is marked Result_BeginQueryFailed.
            if(AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(pointer, 3000) != 0){
                AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(pointer);

                PrintLogo(pointer);
                PrintHeader(pointer);
                PrintBody(pointer);
                PrintFooter(pointer);
                PrintBanner(pointer);

                // Waits up to 10000 ms for the printer to report the job; false marks the copy
                // Result_EndQueryFailed, although the content was already sent.
                if(AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(pointer, 10000)){
                    result.result_code = PrintResult.Result_OK;
                } else{
                    result.result_code = PrintResult.Result_EndQueryFailed;
                }
            }else{ result.result_code = PrintResult.Result_BeginQueryFailed; }
            } finally {
            // Reached for codes 0, -2 and -3, and also when printing throws. It only runs when the port actually opened.
            AutoReplyPrint.INSTANCE.CP_Port_Close(pointer);
            }
        }else{ result.result_code = PrintResult.Result_OpenFailed; }

        return result;
    }

    private void PrintLogo(Pointer pointer){
        if(printLogo){
            //logo
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID()+"/logo.png");
            P2ConnectUtils.PrintImage(pointer, bitmap);
        }
    }

    private void PrintHeader(Pointer pointer){
        //obtener nombre de la compañia
        CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
        //obtener informacion del vendedor
        SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(_DeviceSetting.getDeviceSettingSellerCode());
        //valida longitud del nombre de la compañia
        String companyName; if(company.getCompanyName().length() > ChartLength) companyName = company.getCompanyName().substring(0, ChartLength); else companyName = company.getCompanyName().trim() + "\n";
        //datos de la compañia
        String rnc = "RNC #: " + company.getCompanyRnc() + ", "+ company.getCompanyPhones() + "\r\n";
        //fecha de impresion
        String date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
        //informacion del vendedor
        String sellerName = "VENDEDOR: " + seller.getSellerCode() + " - " +  seller.getSellerName() + "\r\n";

        //imprimir nombre de la compañia
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, companyName);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 0);
        //direccion
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, company.getCompanyAddress() + "\r\n");
        //rnc y telefonos
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, rnc);
        //fecha
        P2ConnectUtils.PrintNormalText(pointer, date);
        //Titulo
        P2ConnectUtils.PrintTitle(pointer, "REPOSICION INV.\r\n\n");
        //nombre del vendedor
        P2ConnectUtils.PrintNormalText(pointer, sellerName);

        if(fromDate != null && toDate != null){
            P2ConnectUtils.PrintNormalText(pointer, "Desde: " +fromDate + "\r\n");
            P2ConnectUtils.PrintNormalText(pointer, "Hasta: " +toDate + "\r\n");
        }
    }

    private void PrintBody(Pointer pointer){
        //total de productos y tabla con los detalles
        DetailsOfTheInvoiceModel detailsOfTheInvoiceModel;
        ArrayList<InventoryController> inventories;
        detailsOfTheInvoiceModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);
        // Loads the restocking lines for the same date range the header shows.
        inventories = detailsOfTheInvoiceModel.getRestocking(fromDate, toDate);

        //imprimir encabezado de la tabla
        P2ConnectUtils.PrintHorizontalLine(pointer, 1);
        // "Referencia" (10) + 30 spaces + "Cantidad" (8) gives 48 columns.
        P2ConnectUtils.PrintDetailsHeader(pointer, "Referencia" + ADGString.space(30) +  "Cantidad\r\n");
        P2ConnectUtils.PrintHorizontalLine(pointer, 1);
        //imprimir productos
        if(!inventories.isEmpty()){
            for (InventoryController inventory: inventories) {
                //imprimir nombre del producto
                P2ConnectUtils.PrintNormalText(pointer,inventory.getProductName() + "\r\n");
                //imprimir detalles del producto
                P2ConnectUtils.PrintNormalText(pointer, inventory.getProductReference() + ADGString.space(18-inventory.getProductReference().trim().length()) + ADGString.space(30-ADGString.DecimalFormat(inventory.getProductQuantity()).trim().length()) + ADGString.DecimalFormat(inventory.getProductQuantity()) + "\r\n\n");
            }
        }

        //imprimir linea
        P2ConnectUtils.PrintHorizontalLine(pointer, 1);
        //imprimir total de productos
        P2ConnectUtils.PrintNormalText(pointer, "TOTAL DE PRODUCTOS: " + (inventories.size()) + "\r\n\n");
        //Print Feed
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 3);
    }

    private void PrintFooter(Pointer pointer){
        //imprimir footer
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "SDM - PELRANIX");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
    }

    private void PrintBanner(Pointer pointer){
        if(printBanner){
            Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID()+"/banner.png");
            P2ConnectUtils.PrintImage(pointer, bitmap);
        }
        // The three-line feed runs even when the banner is switched off.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 3);
    }

    private void ShowMessage(String message){
        // The lambda runs later on the UI thread and reads _Activity again at that point.
        _Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * A single dialog is reused: each call replaces its message and shows it only if it is not
     * already visible.
     */
    private void ShowProgressDialog(String message){
        _Activity.get().runOnUiThread(() -> {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing())
                progressDialog.show();
        });
    }

    private void HideProgressDialog(){
        // This is queued after any earlier ShowProgressDialog posts, so those updates run before
        // the dismissal.
        _Activity.get().runOnUiThread(() -> {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        });
    }

}
