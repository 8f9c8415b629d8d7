/*
 * Static helpers that connect server replies, the local receivables models and the screens that
 * follow them. Invoice JSON from the server is stored through ReceivableInvoicesModel, and
 * selected invoices are marked before a payment screen opens. A receipt of income is saved with
 * its location, then it is either uploaded at once or the app goes straight to the customer
 * dashboard. Stored receipts and their details are turned into JSON for upload, and the upload
 * reply marks them as synchronized. Printing applies a reprint limit that needs a server
 * permission. All methods share the inherited _Activity, _DeviceSetting and _SettingController,
 * and saveReceiptOfIncome shares receipt_id with a deferred callback.
 */
package com.pelranix.sdmv2.repositories;

import android.os.Bundle;
import android.util.Base64;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.controllers.ReceivableDetailsController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.models.receivables.ReceivableDetailsModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.repositories.print.ReceiptIncomePrint;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.print.ReprintPermissionApi;
import com.pelranix.sdmv2.updates.statement_of_account.PendingInvoicesPaymentForm;
import com.pelranix.sdmv2.updates.sync.ReceiptIncomeSync;
import com.pelranix.sdmv2.updates.sync.SyncBaseModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.pelranix.sdmv2.views.lists.ReceiptIncomeList;
import com.pelranix.sdmv2.views.lists.UnpaidBillsList;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class holds no per-call state beyond the static fields below and
 * the context it inherits from Repository.
 */
public class ReceivablesRepository extends Repository {

    public static String start_date;
    /**
     * Id of the receipt header created by the most recent saveReceiptOfIncome call. The navigation
     * lambda in that method reads this field when it runs rather than capturing a copy, so it
     * passes whatever value the field holds at that moment.
     */
    private static long receipt_id = 0;

    /**
     * Método que recibe las facturas del endpoint
     *
     * @param _response respuesta obtenida desde el Webserver
     */
    public static void Receiving(String _response, int _current, boolean _saveFinal) {

        ReceivableInvoicesModel objReceivableInvoicesModel;

        try {

            // A malformed body throws JSONException here. The catch below then shows the parser
            // message in an error dialog and stores nothing.
            JSONObject response = new JSONObject(_response);

            // The error branch runs only when the key exists and holds boolean true, so a reply
            // with error false, or with no error key, goes on to store invoices. A missing
            // "message" key throws and ends in the catch.
            if (response.has("error") && response.getBoolean("error")) {
                // Shows the server's own message, with the long app name as the dialog title.
                CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), response.getString("message"));
            }
            else {

                // Se instancia el Modelo de Facturas de Ventas
                objReceivableInvoicesModel = new ReceivableInvoicesModel(_Activity.get(), _DeviceSetting);

                // Se crean los Registros recibidos
                objReceivableInvoicesModel.create(response.getJSONArray("receivables_invoices"), _current);
            }

        } catch (JSONException e) {
            // Also reached when "receivables_invoices" is missing or is not an array, because
            // getJSONArray throws in that case.
            e.printStackTrace();
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), e.getMessage());
        }

    }

    /**
     * Metodo para eliminar las facturas de clientes
     */
    public static void DeleteAll() {

        ReceivableInvoicesModel objReceivableInvoicesModel;

        // Catches any Exception rather than only JSON errors, so a failure while building the
        // model or deleting rows becomes a dialog with its message and is not passed to the
        // caller.
        try
        {
            // Se instancia el Modelo de Facturas de Ventas
            objReceivableInvoicesModel = new ReceivableInvoicesModel(_Activity.get(), _DeviceSetting);

            // Se eliminan todos los registros
            objReceivableInvoicesModel.deleteAll();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), e.getMessage());
        }
    }

    /**
     * Método que recibe las facturas del endpoint
     *
     * @param _response respuesta obtenida desde el Webserver
     */
    public static void Receiving(String _response, int _current) {

        ReceivableInvoicesModel objReceivableInvoicesModel;

        // Same parsing, storage and error handling as the three-argument overload above. The
        // invoice array and _current go to create unchanged.
        try {

            JSONObject response = new JSONObject(_response);

            // As above, only an explicit error set to true stops the invoices from being stored.
            if (response.has("error") && response.getBoolean("error")) {

                CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), response.getString("message"));
            }
            else {
                // Se instancia el Modelo de Facturas de Ventas
                objReceivableInvoicesModel = new ReceivableInvoicesModel(_Activity.get(), _DeviceSetting);

                // Se crean los Registros recibidos
                objReceivableInvoicesModel.create(response.getJSONArray("receivables_invoices"), _current);
            }

        } catch (JSONException e) {

            // Covers a malformed body, a missing message on an error reply, and a missing or
            // non-array "receivables_invoices".
            e.printStackTrace();
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), e.getMessage());
        }

    }

    /**
     * Método que Marca las facturas que han sido Seleccionadas
     */
    public static void markInvoicesAsSelected(ArrayList<ReceivableInvoicesController> _ListInvoices) {

        // The model marks the rows and reports how many were changed. That count is the only
        // signal of success used here.
        ReceivableInvoicesModel objReceivableInvoicesModel = new ReceivableInvoicesModel(_Activity.get(), _DeviceSetting);

        // Continues only when at least one invoice was marked. A count of zero shows a warning
        // toast and leaves the user on the current screen.
        if (objReceivableInvoicesModel.markInvoicesAsSelected(_ListInvoices) > 0) {

            // Se colocan todos los importes a cero e igualmente el total de pago
            objReceivableInvoicesModel.changePaymentAmount(_ListInvoices, 0, 0, 0);

            // The customer code is taken from the first invoice only, so the next screen is opened
            // for that one customer whatever the other entries hold.
            String[] keys = {"customer_code"};
            String[] values = {_ListInvoices.get(0).getCustomerCode()};
            // putExtras is a two-element list: element 0 holds the keys and element 1 the values
            // at matching indexes. Here it carries the single pair customer_code → code.
            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keys);
            putExtras.add(values);
            // Closes the current screen and opens UnpaidBillsList with the customer code as its
            // extra.
            new ADGCloseAndStartActivity(_Activity.get(), false, UnpaidBillsList.class, R.string.app_name_large, putExtras);
        }
        else {
            FancyToast.makeText(_Activity.get(),
                    "Las facturas seleccionadas no pudieron ser marcadas para pago.",
                    FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }

    }

    /**
     * Método que marca las facturas pendientes Seleccionadas
     */
    public static void markPendingInvoicesAsSelected(ArrayList<ReceivableInvoicesController> _ListInvoices) {

        ReceivableInvoicesModel objReceivableInvoicesModel = new ReceivableInvoicesModel(_Activity.get(), _DeviceSetting);

        // Same marking step as markInvoicesAsSelected, but the amounts are then updated with the
        // one-argument changePaymentAmount instead of being set to zero.
        if (objReceivableInvoicesModel.markInvoicesAsSelected(_ListInvoices) > 0) {

            // Se actualizan los importes
            if (objReceivableInvoicesModel.changePaymentAmount(_ListInvoices) > 0) {

                String[] keys = {"customer_code"};
                // Only the first invoice's customer code is forwarded, as in
                // markInvoicesAsSelected.
                String[] values = {_ListInvoices.get(0).getCustomerCode()};
                ArrayList<String[]> putExtras = new ArrayList<>();
                putExtras.add(keys);
                putExtras.add(values);
                // Opens PendingInvoicesPaymentForm instead of UnpaidBillsList.
                new ADGCloseAndStartActivity(_Activity.get(), false, PendingInvoicesPaymentForm.class, R.string.app_name_large, putExtras);
            }
            else {
                // Marking succeeded but no payment amount was updated.
                FancyToast.makeText(_Activity.get(),
                        "Las facturas seleccionadas no pudieron ser marcadas para pago.",
                        FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            }

        }
        else {
            // No invoice could be marked, so the amounts are never touched.
            FancyToast.makeText(_Activity.get(),
                    "Las facturas seleccionadas no pudieron ser marcadas para pago.",
                    FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }

    }

    // metodo que guarda el recibo de ingresos
    public static boolean saveReceiptOfIncome(ReceivablesHeaderController receivablesHeaderController, Runnable runnable){


        // Holds latitude at index 0 and longitude at index 1, as the checks and setters below read
        // them.
        double[] _locations;
        // A setting of exactly 1 makes location mandatory and asks _getLocation with true. Any
        // other value takes the optional path below.
        if (_SettingController.getGeolocationRequiredInReceipts() == 1) {
            _locations = _getLocation(true);
            // Only the pair (0.0, 0.0) counts as no location. For example, (18.47, 0.0) passes
            // because only one coordinate is zero.
            if (_locations[0] == 0.000000 && _locations[1] == 0.000000) {
                CreateDialog.MessageAlert(_Activity.get(),
                        "Geolocalización requerida",
                        "No es posible determinar su ubicación para realizar el recibo.");
                // The caller's runnable is run only on this rejection path. A successful save or a
                // failed save never calls it.
                if (runnable != null)
                    runnable.run();
                return false;
            }
        } else {
            // When location is optional, the result is stored as returned, zeros included.
            _locations = _getLocation(false);
        }

        receivablesHeaderController.setLatitude(_locations[0]);
        receivablesHeaderController.setLongitude(_locations[1]);
        // Cleared before the insert so that, if creating the header throws, the field does not
        // still hold an earlier receipt's id.
        receipt_id = 0L;

        ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);

        // The model inserts the header and returns its new id.
        receipt_id = receivablesHeaderModel.createNewReceivableHeader(receivablesHeaderController);

        // A positive id means the header was stored. Zero or a negative value leads to the error
        // toast and a false return.
        if (receipt_id > 0) {
            FancyToast.makeText(_Activity.get(), "Recibo de ingresos realizado correctamente!",
                    1, FancyToast.SUCCESS, false).show();

            // A single navigation step reused by all three outcomes: sync turned off, sync
            // finished, or no network. It sends the dashboard the customer code, the receipt id
            // under "print", and print_receipt true.
            Runnable closeActivity = () -> {
                Bundle bundle = new Bundle();
                bundle.putString("customer_code", receivablesHeaderController.getCustomerCode());
                bundle.putLong("print", receipt_id);
                bundle.putBoolean("print_receipt", true);

                // redireccionan al usuario en el dashboard del cliente
                new ADGCloseAndStartActivity(_Activity.get(), false, CustomerDashActivity.class, R.string.app_name_large, bundle);
            };

            // A setting of 0 skips the immediate upload and navigates at once. Any other value
            // first checks the network.
            if (_SettingController.getSyncTransactionCompleted() == 0) {
                closeActivity.run();
                return  true;
            } else {
                // This call only starts the check, and the method returns true right after it. So
                // the return value reports the local save, not the upload, and navigation happens
                // later inside the callbacks.
                Connectivity.isNetworkAvailable(_Activity.get(),
                        false,
                        false,

                        () -> {

                            // The sync targets the host returned by HostsModel.getHost().
                            HostsModel hm = new HostsModel(_Activity.get());
                            HostsController hc = hm.getHost();

                            // Clears the shared static log before starting, so this sync does not
                            // begin with entries left by an earlier sync.
                            SyncBaseModel.syncLog = null;
                            // closeActivity is passed as the completion callback, so the dashboard
                            // opens only after ReceiptIncomeSync invokes it.
                            new ReceiptIncomeSync(_Activity.get(),
                                    hc.getHostID(),
                                    null,
                                    closeActivity);

                        },

                        () -> {

                            // Without a connection the user is told, but the flow still continues
                            // to the dashboard. Nothing is uploaded from this branch.
                            FancyToast.makeText(_Activity.get(),
                                    "No existe conexión a Internet o Plan de datos para el dispositivo.",
                                    FancyToast.LENGTH_LONG,
                                    FancyToast.ERROR,
                                    false).show();

                            closeActivity.run();

                        });
                return true;
            }
        }
        else {
            FancyToast.makeText(_Activity.get(), "No se guardó el recibo de ingresos.",
                    1, FancyToast.ERROR, false).show();
        }
        // Reached only after a failed insert, because the rejected-location path and both success
        // paths return earlier.
        return false;
    }

    /*
     * Colocar los recibos de ingresos en formato JSON
     */
    public static JSONArray SendingReceiptIncome() {

        ReceivablesHeaderModel objReceivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);
        // The middle flag is false here and true in SendingReceiptIncomeSynchronized. That flag is
        // the only difference in which headers the two methods read.
        ArrayList<ReceivablesHeaderController> ListHeader = objReceivablesHeaderModel.getAll(null, false, false);

        JSONArray jsonArray = new JSONArray();

        // A single JSONException ends the whole loop. Headers already added stay in the array, and
        // that partial array is still returned after the error message.
        try {

            for (ReceivablesHeaderController receivablesHeaderController : ListHeader) {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put(CommonModel.getKeyCompanyId(), receivablesHeaderController.getCompanyID());
                jsonObject.put(CommonModel.getKeyCostCenterCode(), receivablesHeaderController.getCostCenterCode());
                jsonObject.put(CommonModel.getKeyReceiptIncomeCode(), receivablesHeaderController.getReceiptIncomeCode());
                jsonObject.put(ReceivablesHeaderModel.getKeyReceiptIncomeDate(), receivablesHeaderController.getReceiptIncomeDate());
                jsonObject.put(CommonModel.getKeyCustomerCode(), receivablesHeaderController.getCustomerCode());
                jsonObject.put(CommonModel.getKeySellerCode(), receivablesHeaderController.getSellerCode());
                jsonObject.put(ReceivablesHeaderModel.getKeyReceiptIncomeAmount(), receivablesHeaderController.getReceiptIncomeAmount());
                jsonObject.put(ReceivablesHeaderModel.getKeyCashAmount(), receivablesHeaderController.getCashAmount());
                jsonObject.put(ReceivablesHeaderModel.getKeyCheckAmount(), receivablesHeaderController.getCheckAmount());
                jsonObject.put(ReceivablesHeaderModel.getKeyCheckNumber(), receivablesHeaderController.getCheckNumber());
                jsonObject.put(ReceivablesHeaderModel.getKeyCheckAccount(), receivablesHeaderController.getCheckAccount());
                jsonObject.put(ReceivablesHeaderModel.getKeyStatus(), receivablesHeaderController.getReceiptIncomeStatus());
                jsonObject.put(CommonModel.getKeyBankCode(), receivablesHeaderController.getBankCode());
                jsonObject.put(CommonModel.getKeyCollectorCode(), receivablesHeaderController.getCollectorCode());
                jsonObject.put(ReceivablesHeaderModel.getKeyFuturisticCheck(), receivablesHeaderController.getFuturisticCheck());
                jsonObject.put(ReceivablesHeaderModel.getKeyFuturisticCheckDate(), receivablesHeaderController.getFuturisticCheckDate());
                jsonObject.put(ReceivablesHeaderModel.getKeyPaymentNote(), receivablesHeaderController.getPaymentNote());
                // The sent date is the time of serialization, not a stored value, so sending the
                // same receipt twice gives two different dates.
                jsonObject.put(CommonModel.getKeyDateSent(), DateTime.getDateTime24());
                jsonObject.put(ReceivablesHeaderModel.getKeyBankDepositId(), receivablesHeaderController.getBankDepositId());
                jsonObject.put(ReceivablesHeaderModel.getKeyDiscountAmount(), receivablesHeaderController.getDiscountAmount());
                jsonObject.put(ReceivablesHeaderModel.getKeyLatitude(), receivablesHeaderController.getLatitude());
                jsonObject.put(ReceivablesHeaderModel.getKeyLongitude(), receivablesHeaderController.getLongitude());
                jsonObject.put(ReceivablesHeaderModel.getKeyStartDate(), receivablesHeaderController.getStartDate());
                jsonObject.put(ReceivablesHeaderModel.getKeyEndDate(), receivablesHeaderController.getEndDate());
                jsonObject.put(ReceivablesHeaderModel.getKeyTransferOrigin(), receivablesHeaderController.getTransferOrigin());
                jsonObject.put(ReceivablesHeaderModel.getKeyTransferAccount(), receivablesHeaderController.getTransferAccount());
                jsonObject.put(ReceivablesHeaderModel.getKeyTransferDate(), receivablesHeaderController.getTransferDate());
                jsonObject.put(ReceivablesHeaderModel.getKeyTransferReference(), receivablesHeaderController.getTransferReference());
                jsonObject.put(ReceivablesHeaderModel.getKeyTransferAmount(), receivablesHeaderController.getTransferAmount());

                // A null voucher is sent as an empty string.
                String transferVoucher = "";
                if (receivablesHeaderController.getTransferVoucher() != null) {
                    // Base64.DEFAULT wraps the output into lines and ends it with a newline. For
                    // example, three bytes encode to four characters plus "\n".
                    transferVoucher = Base64.encodeToString(receivablesHeaderController.getTransferVoucher(), Base64.DEFAULT);
                }
                jsonObject.put(ReceivablesHeaderModel.getKeyTransferVoucher(), transferVoucher);
                // The value is a JSON string, not a nested object. It is the text of an object of
                // the form {"details":[...]}, so the receiver must parse it a second time.
                jsonObject.put("details", getReceiptIncomeDetails(receivablesHeaderController.getReceiptIncomeCode()));

                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            objReceivablesHeaderModel.showingErrorMessage(e.getMessage());
        }
        return jsonArray;
    }

    /*
     * Colocar los recibos de ingresos en formato JSON
     */
    public static JSONArray SendingReceiptIncomeSynchronized() {

        ReceivablesHeaderModel objReceivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);
        // Reads the headers selected with the middle flag set to true. Unlike
        // SendingReceiptIncome, this payload omits the sent date, bank deposit id, discount
        // amount, latitude, longitude and transfer voucher.
        ArrayList<ReceivablesHeaderController> ListHeader = objReceivablesHeaderModel.getAll(null, true, false);

        JSONArray jsonArray = new JSONArray();

        try {

            for (ReceivablesHeaderController receivablesHeaderController : ListHeader) {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put(CommonModel.getKeyCompanyId(), receivablesHeaderController.getCompanyID());
                jsonObject.put(CommonModel.getKeyCostCenterCode(), receivablesHeaderController.getCostCenterCode());
                jsonObject.put(CommonModel.getKeyReceiptIncomeCode(), receivablesHeaderController.getReceiptIncomeCode());
                jsonObject.put(ReceivablesHeaderModel.getKeyReceiptIncomeDate(), receivablesHeaderController.getReceiptIncomeDate());
                jsonObject.put(CommonModel.getKeyCustomerCode(), receivablesHeaderController.getCustomerCode());
                jsonObject.put(CommonModel.getKeySellerCode(), receivablesHeaderController.getSellerCode());
                jsonObject.put(ReceivablesHeaderModel.getKeyReceiptIncomeAmount(), receivablesHeaderController.getReceiptIncomeAmount());
                jsonObject.put(ReceivablesHeaderModel.getKeyCashAmount(), receivablesHeaderController.getCashAmount());
                jsonObject.put(ReceivablesHeaderModel.getKeyCheckAmount(), receivablesHeaderController.getCheckAmount());
                jsonObject.put(ReceivablesHeaderModel.getKeyCheckNumber(), receivablesHeaderController.getCheckNumber());
                jsonObject.put(ReceivablesHeaderModel.getKeyCheckAccount(), receivablesHeaderController.getCheckAccount());
                jsonObject.put(ReceivablesHeaderModel.getKeyStatus(), receivablesHeaderController.getReceiptIncomeStatus());
                jsonObject.put(CommonModel.getKeyBankCode(), receivablesHeaderController.getBankCode());
                jsonObject.put(CommonModel.getKeyCollectorCode(), receivablesHeaderController.getCollectorCode());
                jsonObject.put(ReceivablesHeaderModel.getKeyFuturisticCheck(), receivablesHeaderController.getFuturisticCheck());
                jsonObject.put(ReceivablesHeaderModel.getKeyFuturisticCheckDate(), receivablesHeaderController.getFuturisticCheckDate());
                jsonObject.put(ReceivablesHeaderModel.getKeyPaymentNote(), receivablesHeaderController.getPaymentNote());
                jsonObject.put(ReceivablesHeaderModel.getKeyStartDate(), receivablesHeaderController.getStartDate());
                jsonObject.put(ReceivablesHeaderModel.getKeyEndDate(), receivablesHeaderController.getEndDate());
                jsonObject.put(ReceivablesHeaderModel.getKeyTransferOrigin(), receivablesHeaderController.getTransferOrigin());
                jsonObject.put(ReceivablesHeaderModel.getKeyTransferAccount(), receivablesHeaderController.getTransferAccount());
                jsonObject.put(ReceivablesHeaderModel.getKeyTransferDate(), receivablesHeaderController.getTransferDate());
                jsonObject.put(ReceivablesHeaderModel.getKeyTransferReference(), receivablesHeaderController.getTransferReference());
                jsonObject.put(ReceivablesHeaderModel.getKeyTransferAmount(), receivablesHeaderController.getTransferAmount());

                // The details are embedded as a string, in the same form as in
                // SendingReceiptIncome.
                jsonObject.put("details", getReceiptIncomeDetails(receivablesHeaderController.getReceiptIncomeCode()));

                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            objReceivablesHeaderModel.showingErrorMessage(e.getMessage());
        }
        return jsonArray;
    }

    /**
     * Método que recibe las confirmación de la creacion del código de recibo de ingreso en el WEsbserver
     *
     * @param _response respuesta obtenida desde el Webserver
     */
    public static long getReceiptIncomeResponse(String _response) {

        // Stays 0 when parsing or marking fails, so callers get 0 for both a failure and a reply
        // that marked nothing.
        long _return = 0;

        try {

            JSONObject response = new JSONObject(_response);

            // Se instancia el Modelo de Recibos de Ingreso
            ReceivablesHeaderModel objReceivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);

            // Se Marcan el/los Recibos de ingresos que se enviaron en el Registros
            _return = objReceivablesHeaderModel.markReceiptIncomeAsSynchronized(response.getJSONArray("receipt_income_inserted"));

        } catch (Exception e) {

            // Unlike the Receiving methods, a failure here shows no dialog. It only prints the
            // stack trace, and the caller sees 0.
            e.printStackTrace();
        }

        return _return;
    }

    // Obtener el detalle de los recibos de ingresos
    private static String getReceiptIncomeDetails(int IncomeCode) {

        ReceivableDetailsModel detailsModel = new ReceivableDetailsModel(_Activity.get(), _DeviceSetting);
        // Loads the detail rows stored under the given receipt income code.
        ArrayList<ReceivableDetailsController> ListDetails = detailsModel.get(IncomeCode);

        // The array is wrapped in an object under "details", which is then turned into text.
        JSONObject parent = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {

            for (ReceivableDetailsController receivableDetailsController : ListDetails) {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put(CommonModel.getKeyCompanyId(), receivableDetailsController.getCompanyID());
                jsonObject.put(CommonModel.getKeyCostCenterCode(), receivableDetailsController.getCostCenterCode());
                jsonObject.put(CommonModel.getKeyReceiptIncomeCode(), receivableDetailsController.getReceiptIncomeCode());
                jsonObject.put(ReceivableDetailsModel.getKeyInvoiceCode(), receivableDetailsController.getInvoiceCode());
                jsonObject.put(ReceivableDetailsModel.getKeyPaymentCode(), receivableDetailsController.getPaymentCode());
                jsonObject.put(ReceivableDetailsModel.getKeyInvoiceBalance(), receivableDetailsController.getInvoiceBalance());
                // The payment amount uses the header model's key constant, while the other detail
                // fields use ReceivableDetailsModel keys.
                jsonObject.put(ReceivablesHeaderModel.getKeyPaymentAmount(), receivableDetailsController.getPaymentAmount());
                jsonObject.put(ReceivableDetailsModel.getKeyDiscountAmount(), receivableDetailsController.getDiscountAmount());
                jsonObject.put(ReceivableDetailsModel.getKeyDiscountPercent(), receivableDetailsController.getDiscountPercent());
                jsonObject.put(ReceivableDetailsModel.getKeyNewBalance(), receivableDetailsController.getNewBalance());
                jsonArray.put(jsonObject);
            }

            parent.put("details", jsonArray);
        } catch (JSONException e) {
            // If a put fails inside the loop, "details" is never added to parent, so the method
            // returns "{}" after the error message.
            detailsModel.showingErrorMessage(e.getMessage());
        }

        // With no detail rows, the result is {"details":[]}.
        return parent.toString();

    }

    /**
     * Método que verifica si hay recibos de ingresos sin sincronizar...
     */
    public static boolean verifyReceiptIncomeUnsynchronized() {

        ReceivablesHeaderModel objReceivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);

        return objReceivablesHeaderModel.unsynchronized();
    }

    /**
     * Método que verifica si hay recibos de ingresos sincronizados...
     */
    public static boolean verifyReceiptIncomeSynchronized() {

        ReceivablesHeaderModel objReceivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);

        return objReceivablesHeaderModel.Synchronized();
    }

    // Impresion del recibo de ingresos
    public static void printReceipt(ReceivablesHeaderController receivableHeader, SettingsController settingsController, boolean ask){

        ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);

        // Raises the stored print count by one from the header's current value, then reopens
        // ReceiptIncomeList. It runs only when a print path or CancelPermission invokes it.
        Runnable markAsPrinted = () -> {

            receivablesHeaderModel.setPrinted(receivableHeader, receivableHeader.getPrinted() + 1);
            new ADGCloseAndStartActivity(_Activity.get(), false, ReceiptIncomeList.class, R.string.app_name_large);

        };

        // The lambda above dereferences receivableHeader only when run, so building it before this
        // null check does not fail.
        if (receivableHeader == null) return;

        /*
        * =====================================================================================
        * Si el control de reimpresiones esta desactivado, entonces se imprime directamente.
        * =====================================================================================
        * */
        if (settingsController.getControl_reprint() == 0) {
            // With reprint control at 0, every print goes through directly and is counted by
            // markAsPrinted.
            ReceiptIncomePrint.printReceivableIncome(receivableHeader, markAsPrinted, null, ask);
        /*
        * Si el recibo está impreso, pero es menor que el número de reimpresiones sin control, también
        * se imprime directamente.
        * */
        }
        else if (!(receivableHeader.getPrinted() == 0 || receivableHeader.getPrinted() < settingsController.getUnauthorized_print_copies())){
            /*
            * En caso de que no se cumpla ninguno de los dos escenarios anteriores se mostrará
            * otro diálogo para preguntar si quiere imprimir.
            */
            CreateDialog.YesNo(_Activity.get(), "Recibo impreso", "Este recibo de ingreso ya ha" +
                "" +
                " sido impreso, desea verificar si existe un permiso?", () -> {

                // After the user answers yes, the permission check starts only once the network
                // check passes.
                Connectivity.isNetworkAvailable(_Activity.get(), true, () -> {

                    // Looks up a reprint permission of type "RI" for this receipt's reference. The
                    // first callback prints when it is granted, and the second shows a denial
                    // alert.
                    ReprintPermissionApi.CheckPermission(_Activity.get(),
                            "RI",
                            receivableHeader.getReceiptIncomeReference(),
                            () -> ReceiptIncomePrint.printReceivableIncome(receivableHeader, null, () -> {

                                // Moves the network check and the permission cancel onto the UI
                                // thread before running them.
                                _Activity.get().runOnUiThread(() -> {

                                    Connectivity.isNetworkAvailable(_Activity.get(), true, () -> {

                                        ReprintPermissionApi.CancelPermission(_Activity.get(), "RI", receivableHeader.getReceiptIncomeReference(), markAsPrinted, null);

                                    });

                                });

                            }, ask),
                            () -> CreateDialog.MessageAlert(_Activity.get(), "Permiso denegado", "No se encontraron permisos de reimpresión para ésta transacción."));

                });

            }, R.mipmap.ic_print);
        }
        else {
            // Reached when the receipt has never been printed or its count is below the
            // unauthorized copies setting. For example, with the setting at 2, counts 0 and 1
            // print here, while a count of 2 goes to the permission dialog.
            ReceiptIncomePrint.printReceivableIncome(receivableHeader, markAsPrinted, null, ask);
        }
    }

}
