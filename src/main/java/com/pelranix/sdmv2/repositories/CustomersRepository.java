/*
 * Runs the customer side of a mobile sales app. It parses server replies into customer and lookup
 * tables, builds JSON payloads of customers (existing and newly registered) for upload, and marks
 * them synchronized from the server's answer. It also routes a chosen customer into order, invoice
 * or quotation entry after sales-policy and geolocation checks. Every method is static and works
 * through the shared context inherited from Repository: _Activity, _DeviceSetting,
 * _SettingController, _User and _Seller. The usual chain for a sale is setCustomerToOrderOrInvoice
 * or setCustomerToQuotation, then goToOrderOrCreateNewOrderOrInvoice or goToQuotationOrCreateNew,
 * then the underscore-prefixed worker that opens the entry screen.
 */
package com.pelranix.sdmv2.repositories;

import android.app.Activity;
import android.util.Base64;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersTempModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsTempModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderTempModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderTempModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.AreasModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.CustomersNewModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.receivables.RoutesModel;
import com.pelranix.sdmv2.models.receivables.TypesAccountReceivableModel;
import com.pelranix.sdmv2.models.system.CitiesModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.CountriesModel;
import com.pelranix.sdmv2.models.system.ProvincesModel;
import com.pelranix.sdmv2.models.system.SectorsModel;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesUnpaidListActivity;
import com.pelranix.sdmv2.updates.maps.MapView;
import com.pelranix.sdmv2.updates.new_customers.BankReference;
import com.pelranix.sdmv2.updates.new_customers.ComercialReference;
import com.pelranix.sdmv2.updates.statement_of_account.PendingInvoicesList;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.forms.InvoiceAddProductExpressForm;
import com.pelranix.sdmv2.views.forms.OrderAddProductExpressForm;
import com.pelranix.sdmv2.views.forms.QuotationAddProductExpressForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.pelranix.sdmv2.views.lists.ReceivablesInvoicesList;
import com.pelranix.sdmv2.views.views.CustomersReadByBarCode;
import com.pelranix.sdmv2.views.views.CustomersReadByBarCodeQuotation;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state of its own; each method builds the model objects it needs from the
 * inherited static context on each call. Every method except the two mark methods at the end
 * therefore needs that context set up first.
 */
public class CustomersRepository extends Repository {

    /**
     * Opens the map screen for one customer, passing only its code. The screen is opened from the
     * activity argument, while the warning toast uses the shared _Activity.
     */
    public static void viewCustomerInMap(Activity activity, CustomersController customer) {
        // A coordinate of exactly 0 on either axis counts as "no location". For example, latitude
        // 18.4 with longitude 0 still shows the warning instead of the map.
        if (customer.getCustomerLatitude() != 0 && customer.getCustomerLongitude() != 0 ) {

            String[] keysMap = {"customer_code"};
            String[] valuesMap = {customer.getCustomerCode()};

            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keysMap);
            putExtras.add(valuesMap);

            // Extras are passed as two parallel arrays, keys first and values second, so index i
            // of one matches index i of the other; both arrays must stay the same length.
            new ADGCloseAndStartActivity(activity,  false, MapView.class, R.string.app_name_large, putExtras);
        } else {
            // The message tells the user the customer has no geolocation data; nothing else
            // happens.
            FancyToast.makeText(_Activity.get(), "El Cliente no posee datos de geolocalización", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
    }

    /**
     * Opens the customer list screen from the shared activity with no extras.
     */
    public static void goToCustomerList() {
        new ADGCloseAndStartActivity(_Activity.get(), false, CustomersList.class, R.string.app_name_large);
    }

    /**
     * Loads one downloaded customer batch into local storage. When _saveFinal is true, it also
     * promotes customers to the final table and reloads the areas, routes, countries, provinces,
     * cities, sectors and receivable account types. _current is handed unchanged to
     * createNewCustomers. A missing "customers" key throws before anything is written and ends in
     * the error dialog.
     */
    public static void Receiving(String _response, int _current, boolean _saveFinal) {

        try
        {
            JSONObject response = new JSONObject(_response);

            // A reply without an "error" key is treated as success. Only a present and true flag
            // shows the server's "message" and skips every write.
            if (response.has("error") && response.getBoolean("error"))
            {
                CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), response.getString("message"));
            }
            else
            {
                CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);
                // The first final save happens only when the batch produced at least one row. With
                // an empty array, the count is 0 and only the later unconditional save in the
                // _saveFinal block runs.
                if (customersModel.createNewCustomers(response.getJSONArray("customers"), _current) > 0 && _saveFinal)
                {
                    customersModel.saveCustomersInFinalTable();
                }

                // Lookup tables are only refreshed on the final call. Each one follows the same
                // steps: delete all rows, create from the reply's array, and promote to the final
                // table only when create reports more than 0 rows.
                if (_saveFinal)
                {
                    customersModel.saveCustomersInFinalTable();

                    AreasModel areasModel = new AreasModel(_Activity.get(), _DeviceSetting);
                    // deleteAll runs before the key test, so a final reply that lacks "areas"
                    // leaves the areas table empty rather than keeping the old rows. The same
                    // holds for every lookup below.
                    areasModel.deleteAll();
                    if (response.has("areas"))
                    {
                        JSONArray areas = response.getJSONArray("areas");
                        // An empty array skips create entirely. Because of the deleteAll above,
                        // the table still ends up empty.
                        if (areas.length() > 0 && areasModel.create(areas) > 0)
                        {
                            areasModel.saveInFinalTable();
                        }
                    }

                    RoutesModel routesModel = new RoutesModel(_Activity.get(), _DeviceSetting);
                    routesModel.deleteAll();
                    if (response.has("routes"))
                    {
                        JSONArray routes = response.getJSONArray("routes");
                        if (routes.length() > 0 && routesModel.create(routes) > 0)
                        {
                            routesModel.saveInFinalTable();
                        }

                    }

                    // The country, province and city models are built with the activity alone,
                    // while areas, routes, sectors and account types take the device settings too.
                    // Keep these constructor shapes when adding another lookup.
                    CountriesModel countriesModel = new CountriesModel(_Activity.get());
                    countriesModel.deleteAll();
                    if (response.has("countries"))
                    {
                        JSONArray countries = response.getJSONArray("countries");
                        if (countries.length() > 0 && countriesModel.create(countries) > 0)
                        {
                            countriesModel.saveInFinalTable();
                        }
                    }

                    ProvincesModel provincesModel = new ProvincesModel(_Activity.get());
                    provincesModel.deleteAll();
                    if (response.has("provinces"))
                    {
                        JSONArray provinces = response.getJSONArray("provinces");
                        if (provinces.length() > 0 && provincesModel.create(provinces) > 0)
                        {
                            provincesModel.saveInFinalTable();
                        }
                    }

                    CitiesModel citiesModel = new CitiesModel(_Activity.get());
                    citiesModel.deleteAll();
                    if (response.has("cities"))
                    {
                        JSONArray cities = response.getJSONArray("cities");
                        if (cities.length() > 0 && citiesModel.create(cities) > 0)
                        {
                            citiesModel.saveInFinalTable();
                        }
                    }

                    SectorsModel sectorsModel = new SectorsModel(_Activity.get());
                    sectorsModel.deleteAll();
                    if (response.has("sectors"))
                    {
                        JSONArray sectors = response.getJSONArray("sectors");
                        if (sectors.length() > 0 && sectorsModel.create(sectors) > 0)
                        {
                            sectorsModel.saveInFinalTable();
                        }
                    }

                    TypesAccountReceivableModel typeAccountModel = new TypesAccountReceivableModel(_Activity.get(), _DeviceSetting);
                    typeAccountModel.deleteAll();
                    // The reply key is read exactly as spelled here and must match the server's
                    // key character for character.
                    if (response.has("types_acounts_receivable"))
                    {

                        JSONArray typesAccountsReceivables = response.getJSONArray("types_acounts_receivable");
                        if (typesAccountsReceivables.length() > 0 && typeAccountModel.create(typesAccountsReceivables) > 0)
                        {
                            typeAccountModel.saveInFinalTable();
                        }
                    }
                }

            }

        }
        catch(JSONException e)
        {
            // The exception can arrive partway through the lookups. Tables handled earlier are
            // already replaced, the table whose array failed to parse has been emptied, and later
            // tables are untouched.
            e.printStackTrace();
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), e.getMessage());
        }
    }


    // Customer - seller Brands
    public static void ReceivingCustomerSellerBrands(String _response, int _current, boolean _saveFinal) {

        try
        {
            // Same error-flag handling as Receiving, but only for the "customer_seller_brands"
            // array; a missing key ends in the error dialog through the catch.
            JSONObject response = new JSONObject(_response);

            if (response.has("error") && response.getBoolean("error"))
            {
                CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), response.getString("message"));
            }
            else {
                CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);

                // The final save needs both at least one created row and _saveFinal. An empty
                // batch on the final call promotes nothing.
                if (customersModel.createNewCustomerSellerBrands(response.getJSONArray("customer_seller_brands"), _current) > 0 && _saveFinal) {
                    customersModel.saveCustomerSellerBrandsInFinalTable();
                }
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), e.getMessage());
        }
    }


    /**
     * Builds one small JSON object per customer selected by the " AND c.status = 1" filter:
     * company id, seller code, customer code, latitude and longitude. Key names come from the
     * model getters, so the server field names live in CommonModel and CustomersModel.
     */
    public static JSONArray Sending()
    {
        // The filter text is appended by getAllCustomers to its own query, so it must start with "
        // AND" and use the "c" alias. The two null arguments are passed through unchanged.
        ArrayList<CustomersController> ListCustomers = new CustomersModel(_Activity.get(), _DeviceSetting).getAllCustomers(" AND c.status = 1", null, null);

        int length = ListCustomers.size();
        JSONArray jsonArray = new JSONArray();

        for(int i = 0; i < length; i++)
        {
            CustomersController customer = ListCustomers.get(i);

            // A JSONException on one customer shows an error and skips only that record. The loop
            // continues, so the returned array can be shorter than the customer list.
            try
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(CommonModel.getKeyCompanyId(), customer.getCustomerCompanyID());
                jsonObject.put(CommonModel.getKeySellerCode(), customer.getCustomerSellerCode());
                jsonObject.put(CommonModel.getKeyCustomerCode(), customer.getCustomerCode());
                jsonObject.put(CustomersModel.getKeyCustomerLatitude(), customer.getCustomerLatitude());
                jsonObject.put(CustomersModel.getKeyCustomerLongitude(), customer.getCustomerLongitude());

                jsonArray.put(jsonObject);
            }
            catch (JSONException e)
            {
                CommonModel commonModel = new CommonModel(_Activity.get());
                commonModel.showingErrorMessage(e.getMessage());
            }
        }

        return jsonArray;
    }


    /**
     * Same payload as Sending, but for customers matching " AND c.status = 0". The two methods
     * differ only in that filter.
     */
    public static JSONArray SendingSynchronized()
    {
        ArrayList<CustomersController> ListCustomers = new CustomersModel(_Activity.get(), _DeviceSetting).getAllCustomers(" AND c.status = 0", null, null);

        int length = ListCustomers.size();
        JSONArray jsonArray = new JSONArray();

        for(int i = 0; i < length; i++)
        {
            CustomersController customer = ListCustomers.get(i);

            try
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(CommonModel.getKeyCompanyId(), customer.getCustomerCompanyID());
                jsonObject.put(CommonModel.getKeySellerCode(), customer.getCustomerSellerCode());
                jsonObject.put(CommonModel.getKeyCustomerCode(), customer.getCustomerCode());
                jsonObject.put(CustomersModel.getKeyCustomerLatitude(), customer.getCustomerLatitude());
                jsonObject.put(CustomersModel.getKeyCustomerLongitude(), customer.getCustomerLongitude());

                jsonArray.put(jsonObject);
            }
            catch (JSONException e)
            {
                CommonModel commonModel = new CommonModel(_Activity.get());
                commonModel.showingErrorMessage(e.getMessage());
            }
        }

        return jsonArray;
    }

    /**
     * Applies the server's answer to an upload. It returns the count from
     * markCustomersAsSynchronized over the reply's "customers" array, or 0 when the reply carries
     * an error flag or anything throws. For example, {"error":true,"message":"x"} shows "x" and
     * returns 0.
     */
    public static long getResponse(String _response) {

        long result = 0;

        try {
            JSONObject response = new JSONObject(_response);

            if (response.has("error") && response.getBoolean("error"))
            {
                CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), response.getString("message"));
            }
            else
            {
                CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);
                // The server's echoed array drives which local customers get marked, so rows
                // missing from it keep their current state.
                result = customersModel.markCustomersAsSynchronized(response.getJSONArray("customers"));
            }
        } catch (Exception e) {
            // This catches any Exception, not only JSON errors, so a null or non-JSON reply also
            // ends here with the dialog and a result of 0.
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), e.getMessage());
        }

        return result;
    }


    /**
     * Builds the full upload record for newly registered customers matching " AND c.status = 0".
     * It adds identity, contact, seller, route, area, address, tax id, city, visit day,
     * coordinates, notes, date, photo and references. Failures are per record, as in Sending.
     */
    public static JSONArray SendingNew()
    {
        ArrayList<CustomersController> ListCustomers = new CustomersNewModel(_Activity.get(), _DeviceSetting).getCustomersNew(" AND c.status = 0");

        int length = ListCustomers.size();
        JSONArray jsonArray = new JSONArray();

        for(int i = 0; i < length; i++)
        {
            CustomersController customer = ListCustomers.get(i);

            try
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(CommonModel.getKeyCompanyId(), customer.getCustomerCompanyID());
                jsonObject.put(CustomersNewModel.getKeyCustomerId(), customer.getCustomerID());
                jsonObject.put(CustomersNewModel.getKeyCustomerName(), customer.getCustomerName());
                jsonObject.put(CustomersNewModel.getKeyCustomerOwner(), customer.getCustomerOwnerOrContact());
                jsonObject.put(CustomersNewModel.getKeyCustomerOwnerIdentification(), customer.getCustomerOwnerIdentification());
                jsonObject.put(CustomersNewModel.getKeyCustomerPhone(), customer.getCustomerPhone());
                jsonObject.put(CommonModel.getKeySellerCode(), customer.getCustomerSellerCode());
                jsonObject.put(CommonModel.getKeyRouteCode(), customer.getCustomerRouteCode());
                jsonObject.put(CommonModel.getKeyAreaCode(), customer.getCustomerAreaCode());
                jsonObject.put(CustomersNewModel.getKeyCustomerAddress(), customer.getCustomerAddress());
                jsonObject.put(CustomersNewModel.getKeyCustomerRnc(), customer.getCustomerRNC());
                jsonObject.put(CitiesModel.getKeyCityName(), customer.getCustomerCityName());
                jsonObject.put(CustomersNewModel.getKeyDayId(), customer.getCustomerDayID());
                jsonObject.put(CustomersNewModel.getKeyCustomerContact(), customer.getCustomerContact());
                jsonObject.put(CustomersModel.getKeyCustomerLatitude(), customer.getCustomerLatitude());
                jsonObject.put(CustomersModel.getKeyCustomerLongitude(), customer.getCustomerLongitude());

                jsonObject.put(CustomersNewModel.getKeyNotes(), customer.getNotes());
                jsonObject.put(CustomersNewModel.getKeyDate(), customer.getDate());
                // A customer without a photo sends an empty string rather than omitting the key,
                // so the server always receives the photo field.
                String encoded = "";
                if (customer.getPhoto() != null) {
                    // Base64.DEFAULT breaks the encoded text into lines, so the string contains
                    // newline characters; the receiver has to accept that format.
                    encoded = Base64.encodeToString(customer.getPhoto(), Base64.DEFAULT);
                }
                jsonObject.put(CustomersNewModel.getKeyPhoto(), encoded);

                // References are embedded as a JSON string produced by sendingReferences, not as a
                // nested object, so the receiver must parse this field a second time.
                jsonObject.put("customer_references", sendingReferences(customer));

                jsonArray.put(jsonObject);
            }
            catch (JSONException e)
            {
                CommonModel commonModel = new CommonModel(_Activity.get());
                commonModel.showingErrorMessage(e.getMessage());
            }
        }

        return jsonArray;
    }

    /**
     * Merges a customer's commercial references and bank references into one array under
     * "reference", each tagged with a type id. Both the commercial and bank lists are iterated, so
     * neither getter may return null for a customer being uploaded.
     */
    static String sendingReferences(CustomersController customer)
    {
        JSONObject parent = new JSONObject();
        try
        {
            JSONArray jsonArray = new JSONArray();
            for (ComercialReference comercialReference : customer.getComercialReferences()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(CommonModel.getKeyCompanyId(), customer.getCustomerCompanyID());
                jsonObject.put(CustomersNewModel.getKeyCustomerId(), customer.getCustomerID());
                // Commercial references use type id 1 and always send an empty account. Bank
                // references below use type id 2 and send their account.
                jsonObject.put(CustomersNewModel.getKeyTypeId(), 1);
                jsonObject.put(CustomersNewModel.getKeyReferenceName(), comercialReference.getName());
                jsonObject.put(CustomersNewModel.getKeyReferenceAddress(), comercialReference.getAddress());
                jsonObject.put(CustomersNewModel.getKeyReferencePhone(), comercialReference.getPhone());
                jsonObject.put(CustomersNewModel.getKeyReferenceAccount(), "");

                jsonArray.put(jsonObject);
            }

            for (BankReference bankReference : customer.getBankReferences()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(CommonModel.getKeyCompanyId(), customer.getCustomerCompanyID());
                jsonObject.put(CustomersNewModel.getKeyCustomerId(), customer.getCustomerID());
                jsonObject.put(CustomersNewModel.getKeyTypeId(), 2);
                jsonObject.put(CustomersNewModel.getKeyReferenceName(), bankReference.getName());
                jsonObject.put(CustomersNewModel.getKeyReferenceAddress(), bankReference.getAddress());
                jsonObject.put(CustomersNewModel.getKeyReferencePhone(), bankReference.getPhone());
                jsonObject.put(CustomersNewModel.getKeyReferenceAccount(), bankReference.getAccount());

                jsonArray.put(jsonObject);
            }

            // If any put or iteration fails, the exception skips this line and the method returns
            // "{}", an object without "reference". The customer record is still sent with that
            // empty value.
            parent.put("reference", jsonArray);

        } catch (Exception e) {
            CommonModel commonModel = new CommonModel(_Activity.get());
            commonModel.showingErrorMessage(e.getMessage());
        }
        return parent.toString();
    }

    /**
     * Sends the same identity and location fields as SendingNew, but for new customers matching "
     * AND c.status = 1", without notes, date, photo or references.
     */
    public static JSONArray SendingNewSynchronized()
    {
        ArrayList<CustomersController> ListCustomers = new CustomersNewModel(_Activity.get(), _DeviceSetting).getCustomersNew(" AND c.status = 1");

        int length = ListCustomers.size();
        JSONArray jsonArray = new JSONArray();

        for(int i = 0; i < length; i++)
        {
            CustomersController customer = ListCustomers.get(i);

            try
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(CommonModel.getKeyCompanyId(), customer.getCustomerCompanyID());
                jsonObject.put(CustomersNewModel.getKeyCustomerId(), customer.getCustomerID());
                jsonObject.put(CustomersNewModel.getKeyCustomerName(), customer.getCustomerName());
                jsonObject.put(CustomersNewModel.getKeyCustomerOwner(), customer.getCustomerOwnerOrContact());
                jsonObject.put(CustomersNewModel.getKeyCustomerOwnerIdentification(), customer.getCustomerOwnerIdentification());
                jsonObject.put(CustomersNewModel.getKeyCustomerPhone(), customer.getCustomerPhone());
                jsonObject.put(CommonModel.getKeySellerCode(), customer.getCustomerSellerCode());
                jsonObject.put(CommonModel.getKeyRouteCode(), customer.getCustomerRouteCode());
                jsonObject.put(CommonModel.getKeyAreaCode(), customer.getCustomerAreaCode());
                jsonObject.put(CustomersNewModel.getKeyCustomerAddress(), customer.getCustomerAddress());
                jsonObject.put(CustomersNewModel.getKeyCustomerRnc(), customer.getCustomerRNC());
                jsonObject.put(CitiesModel.getKeyCityName(), customer.getCustomerCityName());
                jsonObject.put(CustomersNewModel.getKeyDayId(), customer.getCustomerDayID());
                jsonObject.put(CustomersNewModel.getKeyCustomerContact(), customer.getCustomerContact());
                jsonObject.put(CustomersModel.getKeyCustomerLatitude(), customer.getCustomerLatitude());
                jsonObject.put(CustomersModel.getKeyCustomerLongitude(), customer.getCustomerLongitude());

                jsonArray.put(jsonObject);
            }
            catch (JSONException e)
            {
                CommonModel commonModel = new CommonModel(_Activity.get());
                commonModel.showingErrorMessage(e.getMessage());
            }
        }

        return jsonArray;
    }

    /**
     * Same pattern as getResponse, but marks new customers from the reply's "customers_new" array.
     * It returns that count, or 0 on an error flag or any exception.
     */
    public static long getResponseNew(String _response) {
        long _return = 0;

        try {
            JSONObject response = new JSONObject(_response);

            if (response.has("error") && response.getBoolean("error"))
            {
                CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), response.getString("message"));
            }
            else
            {
                CustomersNewModel customersNewModel = new CustomersNewModel(_Activity.get(), _DeviceSetting);

                _return = customersNewModel.markCustomersNewAsSynchronized(response.getJSONArray("customers_new"));
            }

        } catch (Exception e) {
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), e.getMessage());
        }

        return _return;
    }

    /**
     * Delegates to CustomersModel.unsynchronized and returns its answer; a new model is built on
     * each call.
     */
    public static boolean verifyCustomersUnsynchronized()
    {
        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);

        return customersModel.unsynchronized();
    }

    /**
     * Delegates to CustomersModel.Synchronized with a freshly built model.
     */
    public static boolean verifyCustomersSynchronized()
    {
        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);

        return customersModel.Synchronized();
    }


    /**
     * Delegates to CustomersNewModel.unsynchronized with a freshly built model.
     */
    public static boolean verifyCustomerNewUnsynchronized()
    {
        CustomersNewModel customersNewModel = new CustomersNewModel(_Activity.get(), _DeviceSetting);

        return customersNewModel.unsynchronized();
    }

    /**
     * Delegates to CustomersNewModel.Synchronized with a freshly built model.
     */
    public static boolean verifyCustomerNewSynchronized()
    {
        CustomersNewModel customersNewModel = new CustomersNewModel(_Activity.get(), _DeviceSetting);

        return customersNewModel.Synchronized();
    }

    // Deposito
    public static void viewInvoicesToDeposit(CustomersController customer) {
        // Opens the unpaid-invoices deposit screen only when the customer has receivable invoices.
        // The fetched list serves only as that emptiness test; only the customer code travels as
        // an extra.
        ReceivableInvoicesModel receivableInvoiceModel = new ReceivableInvoicesModel(_Activity.get(), _DeviceSetting);

        ArrayList<ReceivableInvoicesController> ListReceivablesInvoice = receivableInvoiceModel.getAll(customer.getCustomerCode(), false);

        if (! ListReceivablesInvoice.isEmpty()) {
            String[] keys = {"customer_code"};
            String[] values = {customer.getCustomerCode()};
            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keys);
            putExtras.add(values);

            new ADGCloseAndStartActivity(_Activity.get(), false, DepositOfInvoicesUnpaidListActivity.class, R.string.app_name_large, putExtras);

        } else {
            // Aviso
            FancyToast.makeText(_Activity.get(), "El cliente [" + customer.getCustomerName() + "]. No posee facturas pendiente.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
    }

    /**
     * Chooses the receivables screen by the payment_by_oldest_invoice setting: 0 opens the
     * statement list, 1 opens the pending-invoice list, and any other value opens nothing. With no
     * settings loaded, it falls back to the statement list.
     */
    public static void statementOfAccount(CustomersController customer) {
        if (_SettingController != null) {

            if (_SettingController.getPayment_by_oldest_invoice() == 0) {
                viewStatementOfAccount(customer);
            }  else if (_SettingController.getPayment_by_oldest_invoice() == 1) {
                viewPendingInvoices(customer);
            }
        } else {
            viewStatementOfAccount(customer);
        }
    }

    /**
     * Opens the receivable invoices list for the customer, or warns that there are no pending
     * invoices. As in viewInvoicesToDeposit, only the customer code is passed on.
     */
    public static void viewStatementOfAccount(CustomersController customer) {
        ReceivableInvoicesModel receivableInvoiceModel = new ReceivableInvoicesModel(_Activity.get(), _DeviceSetting);

        ArrayList<ReceivableInvoicesController> ListReceivablesInvoice = receivableInvoiceModel.getAll(customer.getCustomerCode(), false);

        if (! ListReceivablesInvoice.isEmpty()) {
            String[] keys = {"customer_code"};
            String[] values = {customer.getCustomerCode()};
            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keys);
            putExtras.add(values);

            new ADGCloseAndStartActivity(_Activity.get(), false, ReceivablesInvoicesList.class, R.string.app_name_large, putExtras);

        } else {
            // Aviso
            FancyToast.makeText(_Activity.get(), "El cliente [" + customer.getCustomerName() + "]. No posee facturas pendientes.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
    }

    /**
     * Same emptiness test and extras as viewStatementOfAccount, but opens the pending-invoice
     * screen used when payment must start from the oldest invoice.
     */
    public static void viewPendingInvoices(CustomersController customer) {
        ReceivableInvoicesModel receivableInvoiceModel = new ReceivableInvoicesModel(_Activity.get(), _DeviceSetting);

        ArrayList<ReceivableInvoicesController> ListReceivablesInvoice = receivableInvoiceModel.getAll(customer.getCustomerCode(), false);

        if (! ListReceivablesInvoice.isEmpty()) {

            String[] keys = {"customer_code"};
            String[] values = {customer.getCustomerCode()};

            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keys);
            putExtras.add(values);

            new ADGCloseAndStartActivity(_Activity.get(), false, PendingInvoicesList.class, R.string.app_name_large, putExtras);

        } else {
            // Aviso
            FancyToast.makeText(_Activity.get(), "El cliente [" + customer.getCustomerName() + "]. No posee facturas pendientes.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
    }

    /**
     * Returns true as soon as one receivable invoice's day count exceeds the configured
     * expired_invoices_days. When message is true, it shows the blocking alert first. An empty
     * invoice list returns false without touching _SettingController; a non-empty one reads it
     * with no null check.
     */
    public static boolean HasExpiredInvoices(CustomersController customer, boolean message) {
        ReceivableInvoicesModel receivableInvoiceModel = new ReceivableInvoicesModel(_Activity.get(), _DeviceSetting);

        ArrayList<ReceivableInvoicesController> invoices = receivableInvoiceModel.getAll(customer.getCustomerCode(), false);

        if (invoices.isEmpty()) {
            return false;
        }

        for (ReceivableInvoicesController invoice : invoices) {
            // The count comes from DateTime.DaysBetween with the expiration date first and today
            // second, both in yyyy-MM-dd.
            long daysBetween = DateTime.DaysBetween(invoice.getExpirationDate(), DateTime.getDate(), "yyyy-MM-dd");

            // The comparison is strict. With a limit of 30, a count of 30 passes and 31 blocks.
            // Only the first offending invoice is reported.
            if (daysBetween > _SettingController.getExpired_invoices_days()) {
                if (message) {
                    CreateDialog.MessageAlert(_Activity.get(), "Facturas vencidas", "Acción NO permitida: cliente posee facturas con más de " + _SettingController.getExpired_invoices_days() + " días, comuníquese con el departamento de crédito.");
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false and shows an alert when the current hour has reached the order cut-off hour;
     * otherwise it returns true. A cut-off of 0 disables the check.
     */
    public static boolean checkCutOffTimeForPlacingOrders()
    {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        int cut_off_time;

        // A global setting of 0 means the company-wide hour applies. Any other value means the
        // logged-in user's own hour from _User applies.
        if (_SettingController.getCut_off_time_for_placing_orders_by_user() == 0)
        {
            cut_off_time = _SettingController.getCut_off_time_for_placing_orders();
        }
        else
        {
            cut_off_time = _User.getCut_off_time_for_placing_orders();
        }

        // HOUR_OF_DAY runs 0 to 23 and the test is inclusive. With a cut-off of 17, orders are
        // blocked from 17:00 onward, and 16:59 still passes.
        if (cut_off_time > 0 && hour >= cut_off_time)
        {
            String cut_off_time_srt;
            // Converts the hour to a 12-hour label for the alert. For example, 9 gives "9 AM", 12
            // gives "12 PM", and 17 becomes 17 - 12 = 5, giving "5 PM".
            if (cut_off_time < 12)
            {
                cut_off_time_srt = cut_off_time + " AM";
            }
            else
            {
                cut_off_time_srt = ((cut_off_time == 12 ? cut_off_time : cut_off_time - 12) + " PM");
            }

            CreateDialog.MessageAlert(_Activity.get(), "Hora límite excedida", "Se ha superado la hora límite configurada para realizar pedidos (" + cut_off_time_srt + ").");
            return false;
        }
        return true;
    }

    /**
     * Blocks only when the company setting and the customer's closed-credit flag are both exactly
     * 1. Either value being anything else lets the transaction proceed.
     */
    public static boolean checkClosedCredit(CustomersController customer)
    {
        if (_SettingController.getBlock_transactions_on_closed_credit() == 1 && customer.getClosedCredit() == 1)
        {
            CreateDialog.MessageAlert(_Activity.get(), "Crédito cerrado", "No está permitido realizar transacciones a clientes con crédito cerrado.");
            return false;
        }
        return true;
    }

    /**
     * Entry point when a customer is picked for an order (order true) or an invoice (order false).
     * For orders it first applies the cut-off, expired-invoice and closed-credit gates. It then
     * resolves any work already in progress before moving on. The method returns true on every
     * path, including when a gate blocks, so the result cannot tell a blocked start from a started
     * one.
     */
    public static boolean setCustomerToOrderOrInvoice(CustomersController _customer, boolean order)
    {
        if (order)
        {
            // The gate order matters because each failing gate shows its own dialog and stops. An
            // order after the cut-off never reaches the expired-invoice or credit dialogs.
            if (! checkCutOffTimeForPlacingOrders())
                return true;

            // The expired-invoice check runs only when not_sell_to_customers_with_expired_invoices
            // is 1, and it is asked to show its own alert.
            if (_SettingController.getNot_sell_to_customers_with_expired_invoices() == 1 && HasExpiredInvoices(_customer, true))
                return true;

            if (! checkClosedCredit(_customer))
                return true;
        }

        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);

        // The first element of this list is the customer whose order or invoice is currently open.
        // An empty or null list means none is open.
        ArrayList<CustomersController> customerController = order ? customersModel.getCustomerOrder() : customersModel.getCustomerInvoice();

        if (customerController != null && ! customerController.isEmpty())
        {
            // A different customer already has work open, so the user must choose between the two.
            // Choosing the same customer again skips the dialog and continues directly.
            if (! customerController.get(0).getCustomerCode().equals(_customer.getCustomerCode()))
            {
                // Resumes the open transaction for the customer that already has it, ignoring the
                // newly picked one.
                Runnable positiveFunction = () -> goToOrderOrCreateNewOrderOrInvoice(customerController.get(0), order);

                // Discards the open temporary header for the current kind, clearing the modifying
                // flag for orders only, and then starts over with the newly picked customer.
                Runnable negativeFunction = () -> {
                    if (order)
                    {
                        OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
                        ordersHeaderModel.deleteOrdersHeaderTemporary();
                        ordersHeaderModel.setModifying(0);
                    }
                    else
                    {
                        InvoiceHeaderModel invoiceHeader = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
                        invoiceHeader.deleteInvoiceHeaderTemporary();
                    }
                    goToOrderOrCreateNewOrderOrInvoice(_customer, order);
                };

                // Order and invoice differ only in the title and message resource. The first
                // runnable passed is the discard path and the second is the resume path; the third
                // choice gets no action.
                if (order) {
                    CreateDialog.YesNoNeutral(_Activity.get(), "Pedido en proceso!", _Activity.get().getString(R.string.customer_alert_order_options), negativeFunction, positiveFunction, null);
                }
                else {
                    CreateDialog.YesNoNeutral(_Activity.get(), "Factura en proceso!", _Activity.get().getString(R.string.customer_alert_invoice_options), negativeFunction, positiveFunction, null);
                }
            }
            else
            {
                goToOrderOrCreateNewOrderOrInvoice(_customer, order);
            }
        }
        else
        {
            // This branch runs when no customer transaction is open. It still checks for an open
            // order header without a customer, and then for an order held for this customer.
            OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
            DetailsOfTheOrdersModel detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(_Activity.get(), _DeviceSetting);

            // Only orders look at this temporary header. When one exists, the user can delete it
            // and start; declining leaves everything as it is.
            if (order && ordersHeaderModel.existsOrderTemporary() > 0)
            {
                Runnable runnable = () -> {
                    ordersHeaderModel.deleteOrdersHeaderTemporary();
                    goToOrderOrCreateNewOrderOrInvoice(_customer, true);
                };

                CreateDialog.YesNo(_Activity.get(), "Pedido en proceso", "Hay un pedido al contado en proceso, ¿Desea eliminarlo?", runnable);

            } else {

                OrdersHeaderTempModel ordersHeaderTempModel = new OrdersHeaderTempModel(_Activity.get(), _DeviceSetting);

                // A held order exists for this customer. The user can delete it and start fresh,
                // or restore it into the working order. Invoices never take this path.
                if (order && ordersHeaderTempModel.exist(_customer.getCustomerCode())) {
                    ProductsModel productsModel = new ProductsModel(_Activity.get(), _DeviceSetting);
                    DetailsOfTheOrdersTempModel detailsOfTheOrdersTempModel = new DetailsOfTheOrdersTempModel(_Activity.get(), _DeviceSetting);
                    OrdersHeaderController tempOrder = ordersHeaderTempModel.get(_customer.getCustomerCode());

                    // Deletes the held header and its details, clears the customer's held-order
                    // flag to 0, and then starts a brand-new order through the location checks.
                    Runnable runnablePositive = () -> {
                        ordersHeaderTempModel.delete(_customer.getCustomerCode());
                        detailsOfTheOrdersTempModel.delete(tempOrder.getOrderID());
                        customersModel.setCustomerTempOrder(_customer, 0);
                        goToOrderOrCreateNewOrderOrInvoice(_customer, true);
                    };

                    // Restores the held order into the working tables. The customer is first set
                    // on the order without locations, and the held header is copied to obtain a
                    // new order id.
                    Runnable runnableNeutral = () -> {
                        customersModel.setCustomerOrder(_customer, false, null);
                        long order_id = ordersHeaderModel.setCustomerToOrder(tempOrder);
                        // Details are read from the held tables by the old id and inserted under
                        // the new order_id. Each line is then applied to the product's order state
                        // with 1. This must happen before the deletes below, which remove the held
                        // rows.
                        ArrayList<DetailsOfTheOrderController> details = detailsOfTheOrdersTempModel.get(tempOrder.getOrderID());
                        detailsOfTheOrdersModel.insertFromTemp(details, order_id);
                        for (DetailsOfTheOrderController detail : details) {
                            productsModel.addOrRemoveProductToOrder(detail, 1);
                        }
                        // Cleanup uses the held header captured before the dialog, so it removes
                        // exactly the rows that were just copied. The held-order flag is cleared
                        // last.
                        ordersHeaderTempModel.delete(_customer.getCustomerCode());
                        detailsOfTheOrdersTempModel.delete(tempOrder.getOrderID());
                        customersModel.setCustomerTempOrder(_customer, 0);

                        // A restored order opens the express entry form when quick ordering is on,
                        // and otherwise opens the product list. Unlike a new order, it skips the
                        // location and bar code checks.
                        if (_SettingController.getQuickOrder() == 1)
                        {
                            new ADGCloseAndStartActivity(_Activity.get(), false, OrderAddProductExpressForm.class, R.string.app_name_large);
                        }
                        else
                        {
                            // Product list extras are order "1" and transaction "1". These are the
                            // same values _goToOrderOrCreateNewOrderOrInvoice sends for a new
                            // order.
                            String _order = "1";
                            String transaction = "1";

                            // Multiples parametros
                            String[] keysOffer = {"order", "transaction"};
                            String[] valuesOffer = {_order, transaction};

                            ArrayList<String[]> putExtras = new ArrayList<>();
                            putExtras.add(keysOffer);
                            putExtras.add(valuesOffer);

                            new ADGCloseAndStartActivity(_Activity.get(), false, ProductsList.class, R.string.app_name_large, putExtras);
                        }
                    };

                    CreateDialog.YesNoNeutral(_Activity.get(), "Pedido en espera", "Existe un pedido en espera para este cliente, ¿Desea eliminarlo?", runnablePositive, runnableNeutral, null);
                } else {
                    goToOrderOrCreateNewOrderOrInvoice(_customer, order);
                }
            }
        }
        return true;
    }

    /**
     * Quotation counterpart of setCustomerToOrderOrInvoice, with no cut-off, expired-invoice or
     * credit gates. It resolves an open quotation for another customer, an open quotation header
     * without a customer, or a held quotation for this customer. It also returns true on every
     * path.
     */
    public static boolean setCustomerToQuotation(CustomersController _customer, boolean quotation)
    {
        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);

        ArrayList<CustomersController> customerController = customersModel.getCustomerQuotation();

        if (customerController != null && ! customerController.isEmpty())
        {
            if (! customerController.get(0).getCustomerCode().equals(_customer.getCustomerCode())) {

                Runnable positiveFunction = () -> goToQuotationOrCreateNew(customerController.get(0), quotation);

                Runnable negativeFunction = () -> {
                    QuotationsHeaderModel quotationsHeaderModel = new QuotationsHeaderModel(_Activity.get(), _DeviceSetting);
                    quotationsHeaderModel.deleteOrdersHeaderTemporary();
                    quotationsHeaderModel.setModifying(0);
                    goToQuotationOrCreateNew(_customer, quotation);
                };

                // The dialog body reuses the order options string resource, with a quotation
                // title.
                CreateDialog.YesNoNeutral(_Activity.get(), "Cotización en proceso!", _Activity.get().getString(R.string.customer_alert_order_options), negativeFunction, positiveFunction, null);

            } else {
                goToQuotationOrCreateNew(_customer, quotation);
            }
        }
        else
        {
            QuotationsHeaderModel quotationsHeaderModel = new QuotationsHeaderModel(_Activity.get(), _DeviceSetting);
            DetailsOfTheOrdersModel detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(_Activity.get(), _DeviceSetting);

            // The quotation flag gates both this temporary-header check and the held-quotation
            // check below. With quotation false, the method goes straight to
            // goToQuotationOrCreateNew.
            if (quotation && quotationsHeaderModel.existsOrderTemporary() > 0)
            {
                Runnable runnable = () -> {
                    quotationsHeaderModel.deleteOrdersHeaderTemporary();
                    goToQuotationOrCreateNew(_customer, true);
                };

                CreateDialog.YesNo(_Activity.get(), "Cotización en proceso", "Hay una cotización al contado en proceso, ¿Desea eliminarla?", runnable);

            } else {

                QuotationsHeaderTempModel quotationsHeaderTempModel = new QuotationsHeaderTempModel(_Activity.get(), _DeviceSetting);

                if (quotation && quotationsHeaderTempModel.exist(_customer.getCustomerCode())) {
                    ProductsModel productsModel = new ProductsModel(_Activity.get(), _DeviceSetting);
                    DetailsOfTheQuotationsTempModel detailsOfTheQuotationsTempModel = new DetailsOfTheQuotationsTempModel(_Activity.get(), _DeviceSetting);
                    OrdersHeaderController tempOrder = quotationsHeaderTempModel.get(_customer.getCustomerCode());

                    Runnable runnablePositive = () -> {
                        quotationsHeaderTempModel.delete(_customer.getCustomerCode());
                        detailsOfTheQuotationsTempModel.delete(tempOrder.getOrderID());
                        customersModel.setCustomerTempQuotation(_customer, 0);
                        goToQuotationOrCreateNew(_customer, true);
                    };

                    // Restores a held quotation the same way as a held order: set the customer,
                    // copy the header for a new id, copy its details, and apply each line to the
                    // product's quotation state with 1. Then it deletes the held rows and clears
                    // the flag.
                    Runnable runnableNeutral = () -> {
                        customersModel.setCustomerQuotation(_customer, false, null);
                        long order_id = quotationsHeaderModel.setCustomerToOrder(tempOrder);
                        ArrayList<DetailsOfTheOrderController> details = detailsOfTheQuotationsTempModel.get(tempOrder.getOrderID());
                        new DetailsOfTheQuotationsModel(_Activity.get(), _DeviceSetting).insertFromTemp(details, order_id);
                        for (DetailsOfTheOrderController detail : details) {
                            productsModel.addOrRemoveProductToQuotation(detail, 1);
                        }
                        quotationsHeaderTempModel.delete(_customer.getCustomerCode());
                        detailsOfTheQuotationsTempModel.delete(tempOrder.getOrderID());
                        customersModel.setCustomerTempQuotation(_customer, 0);

                        if (_SettingController.getQuickOrder() == 1)
                        {
                            new ADGCloseAndStartActivity(_Activity.get(), false, QuotationAddProductExpressForm.class, R.string.app_name_large);
                        }
                        else
                        {
                            // A restored quotation opens the product list with order "2" and
                            // transaction "2". A new quotation in _goToQuotationOrCreateNew sends
                            // order "2" with transaction "1".
                            String _order = "2";
                            String transaction = "2";

                            // Multiples parametros
                            String[] keysOffer = {"order", "transaction"};
                            String[] valuesOffer = {_order, transaction};

                            ArrayList<String[]> putExtras = new ArrayList<>();
                            putExtras.add(keysOffer);
                            putExtras.add(valuesOffer);

                            new ADGCloseAndStartActivity(_Activity.get(), false, ProductsList.class, R.string.app_name_large, putExtras);
                        }
                    };

                    CreateDialog.YesNoNeutral(_Activity.get(), "Cotización en espera", "Existe una cotización en espera para este cliente, ¿Desea eliminarla?", runnablePositive, runnableNeutral, null);
                } else {
                    goToQuotationOrCreateNew(_customer, quotation);
                }
            }
        }
        return true;
    }

    /**
     * When the settings require a customer location and the customer has none, asks first. The
     * first runnable captures and saves the device location, then continues only if saving
     * succeeded. The second continues without a location. In every other case it continues at
     * once.
     */
    public static void goToOrderOrCreateNewOrderOrInvoice(CustomersController _customer, boolean order)  {
        if (_SettingController.getCustomerRequiredLocation() == 1) {
            if (! checkIfExistsLocation(_customer)) {
                CreateDialog.YesNoNeutral(_Activity.get(),
                        "Coordenadas GPS",
                        _Activity.get().getString(R.string.customer_dialog_not_exists_location),
                        () -> getLocation(_customer, () -> _goToOrderOrCreateNewOrderOrInvoice(_customer, order)),
                        () -> _goToOrderOrCreateNewOrderOrInvoice(_customer, order),
                        null);
            } else {
                _goToOrderOrCreateNewOrderOrInvoice(_customer, order);
            }
        } else {
            _goToOrderOrCreateNewOrderOrInvoice(_customer, order);
        }
    }

    /**
     * Same location prompt as the order path, but continues into quotation creation.
     */
    public static void goToQuotationOrCreateNew(CustomersController _customer, boolean quotation)  {
        if (_SettingController.getCustomerRequiredLocation() == 1) {
            if (! checkIfExistsLocation(_customer)) {
                Runnable positiveFunction = () -> getLocation(_customer, () -> _goToQuotationOrCreateNew(_customer, quotation));
                Runnable negativeFunction = () -> _goToQuotationOrCreateNew(_customer, quotation);
                CreateDialog.YesNoNeutral(_Activity.get(), "Coordenadas GPS", _Activity.get().getString(R.string.customer_dialog_not_exists_location), positiveFunction, negativeFunction, null);
            } else {
                _goToQuotationOrCreateNew(_customer, quotation);
            }
        } else {
            _goToQuotationOrCreateNew(_customer, quotation);
        }
    }

    /**
     * Does the actual start of an order or invoice. It obtains device coordinates as the settings
     * require, may divert to the bar code scan screen, creates the header with the coordinates,
     * and opens the entry screen. It returns false only when a required location could not be
     * read; the callers in this class ignore the result.
     */
    public static boolean _goToOrderOrCreateNewOrderOrInvoice(CustomersController _customer, boolean order) {
        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);

        double[] _locations;

        // A strict location read is needed when active GPS is required globally, or when
        // geolocation is required for the current kind (orders for order true, invoices for order
        // false). Otherwise _getLocation(false) is used and a zero result is accepted.
        if ( _SettingController.getRequiredActiveGPS() != 1
                && ! (order && _SettingController.getGeolocationRequiredInOrder() == 1)
                && ! (!order && _SettingController.getGeolocationRequiredInvoices() == 1)) {
            _locations = _getLocation(false);
        } else {
            _locations = _getLocation(true);
            // Only both coordinates being 0 counts as failure here. A reading with one zero axis
            // passes this test and is caught by the customer-location test below.
            if (_locations[0] == 0 && _locations[1] == 0) {
                CreateDialog.MessageAlert(_Activity.get(), "Geolocalización requerida", "No es posible determinar su ubicación para realizar el pedido.");
                return false;
            }
        }

        // A required customer location forces a fresh strict reading, which replaces whatever the
        // earlier branch obtained.
        if (_SettingController.getCustomerRequiredLocation() == 1) {
            _locations = _getLocation(true);
        }

        // This proceeds when both coordinates are non-zero or when customer location is not
        // required. For example, a (0, 0) reading with the requirement on returns true silently,
        // without any dialog.
        if ((_locations[0] != 0 && _locations[1] != 0)
                || _SettingController.getCustomerRequiredLocation() != 1) {

            // Bar code gate. With a customer present, no update running, seller bar code mode 2 or
            // 4, and the customer's bar code not yet opened (0), the flow goes to the scan screen
            // instead of creating the order or invoice. The extras are customer_code, action "1"
            // for an order or "3" for an invoice, and event "1".
            if (_customer != null &&
                    _DeviceSetting.getUpdating() == 0 &&
                    (_Seller.getSellerRequiredBarCode() == 2 || _Seller.getSellerRequiredBarCode() == 4) && _customer.getCustomerBarCodeOpen() == 0) {
                String[] keysCustomer = {"customer_code", "action", "event"};
                String[] valuesCustomer = {_customer.getCustomerCode(), order ? "1" : "3", "1"};
                ArrayList<String[]> putExtras = new ArrayList<>();
                putExtras.add(keysCustomer);
                putExtras.add(valuesCustomer);

                new ADGCloseAndStartActivity(_Activity.get(), false, CustomersReadByBarCode.class, R.string.app_name_large, putExtras);

                return true;
            }

            long returns;

            // With a customer, the header is created through CustomersModel for the matching kind
            // and stamped with the coordinates. A positive return means the header was created.
            if (_customer != null) {
                if (order) {
                    returns = customersModel.setCustomerOrder(_customer, true, _locations);
                } else {
                    returns = customersModel.setCustomerInvoice(_customer, true, _locations);
                }
            } else {
                // With no customer, the header is created through OrdersHeaderModel with a null
                // customer, whichever kind was requested.
                returns = new OrdersHeaderModel(_Activity.get(), _DeviceSetting).setCustomerToOrder(null, _locations);
            }

            // A return of 0 or less shows the order or invoice error instead of opening any
            // screen.
            if (returns > 0) {
                if (order) {
                    if (_SettingController.getQuickOrder() == 1) {
                        new ADGCloseAndStartActivity(_Activity.get(), false, OrderAddProductExpressForm.class, R.string.app_name_large);
                    } else {
                        // New order extras are order "1" and transaction "1". New invoice extras
                        // below are order "0" and transaction "2"; the receiving screen tells the
                        // two apart by these values.
                        String _order = "1";
                        String transaction = "1";
                        String[] keysOffer = {"order", "transaction"};
                        String[] valuesOffer = {_order, transaction};

                        ArrayList<String[]> putExtras = new ArrayList<>();
                        putExtras.add(keysOffer);
                        putExtras.add(valuesOffer);

                        new ADGCloseAndStartActivity(_Activity.get(), false, ProductsList.class, R.string.app_name_large, putExtras);
                    }
                } else {
                    // Invoices use the quick-bill setting, while orders and quotations use
                    // quick-order.
                    if (_SettingController.getQuickBill() == 1) {
                        new ADGCloseAndStartActivity(_Activity.get(), false, InvoiceAddProductExpressForm.class, R.string.app_name_large);
                    } else {
                        String _order = "0";
                        String transaction = "2";
                        String[] keysOffer = {"order", "transaction"};
                        String[] valuesOffer = {_order, transaction};

                        ArrayList<String[]> putExtras = new ArrayList<>();
                        putExtras.add(keysOffer);
                        putExtras.add(valuesOffer);

                        new ADGCloseAndStartActivity(_Activity.get(), false, ProductsList.class, R.string.app_name_large, putExtras);
                    }
                }
            } else {
                if (order) {
                    CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _Activity.get().getString(R.string.customer_alert_order_error));
                } else {
                    CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _Activity.get().getString(R.string.customer_alert_invoice_error));
                }
            }
            // Both outcomes of the location test return true, so only the earlier strict-location
            // failure yields false.
            return true;
        } else {
            return true;
        }
    }

    /**
     * Quotation counterpart of _goToOrderOrCreateNewOrderOrInvoice. It uses the order geolocation
     * setting when quotation is true and the invoice setting when it is false, and sends the bar
     * code scan to the quotation scan screen.
     */
    public static boolean _goToQuotationOrCreateNew(CustomersController _customer, boolean quotation) {
        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);

        double[] _locations;

        if ( _SettingController.getRequiredActiveGPS() != 1
                && ! (quotation && _SettingController.getGeolocationRequiredInOrder() == 1)
                && ! (!quotation && _SettingController.getGeolocationRequiredInvoices() == 1)) {
            _locations = _getLocation(false);
        } else {
            _locations = _getLocation(true);
            if (_locations[0] == 0 && _locations[1] == 0) {
                CreateDialog.MessageAlert(_Activity.get(), "Geolocalización requerida", "No es posible determinar su ubicación para realizar la cotización.");
                return false;
            }
        }

        if (_SettingController.getCustomerRequiredLocation() == 1) {
            _locations = _getLocation(true);
        }

        if ((_locations[0] != 0 && _locations[1] != 0)
                || _SettingController.getCustomerRequiredLocation() != 1) {

            if (_customer != null &&
                    _DeviceSetting.getUpdating() == 0 &&
                    (_Seller.getSellerRequiredBarCode() == 2 || _Seller.getSellerRequiredBarCode() == 4) && _customer.getCustomerBarCodeOpen() == 0) {
                String[] keysCustomer = {"customer_code", "action", "event"};
                // The scan screen receives action "1" and event "1" for quotations.
                String[] valuesCustomer = {_customer.getCustomerCode(), "1", "1"};
                ArrayList<String[]> putExtras = new ArrayList<>();
                putExtras.add(keysCustomer);
                putExtras.add(valuesCustomer);

                new ADGCloseAndStartActivity(_Activity.get(), false, CustomersReadByBarCodeQuotation.class, R.string.app_name_large, putExtras);

                return true;
            }

            // returns starts at 0. With a customer and quotation false, nothing is created, and
            // the error branch below also needs quotation, so the method shows nothing and returns
            // true.
            long returns = 0;

            if (_customer != null) {
                if (quotation) {
                    returns = customersModel.setCustomerQuotation(_customer, true, _locations);
                }
            } else {
                // With no customer, the header is created with an empty string as the customer,
                // where the order path passes null.
                returns = new QuotationsHeaderModel(_Activity.get(), _DeviceSetting).setCustomerToOrder("", _locations);
            }

            if (returns > 0) {
                if (quotation) {
                    if (_SettingController.getQuickOrder() == 1)
                    {
                        new ADGCloseAndStartActivity(_Activity.get(), false, QuotationAddProductExpressForm.class, R.string.app_name_large);
                    }
                    else {
                        String _order = "2";
                        String transaction = "1";
                        String[] keysOffer = {"order", "transaction"};
                        String[] valuesOffer = {_order, transaction};

                        ArrayList<String[]> putExtras = new ArrayList<>();
                        putExtras.add(keysOffer);
                        putExtras.add(valuesOffer);

                        new ADGCloseAndStartActivity(_Activity.get(), false, ProductsList.class, R.string.app_name_large, putExtras);
                    }
                }

            } else {
                if (quotation) {
                    CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _Activity.get().getString(R.string.customer_alert_quotation_error));
                }
            }
            return true;
        } else {
            return true;
        }
    }

    // c.customer_latitude != 0 AND c.customer_longitude != 0
    private static boolean checkIfExistsLocation(CustomersController customer) {
        // Mirrors the zero test in viewCustomerInMap: exactly 0 on either axis means the customer
        // has no saved location.
        if (customer.getCustomerLongitude() != 0 && customer.getCustomerLatitude() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Captures the device location strictly, stores it on the customer object and in the database,
     * and runs next only after a successful update. next is the continuation into creating the
     * transaction.
     */
    private static void getLocation(CustomersController _customers, Runnable next) {
        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);
        double[] _locations = _getLocation(true);

        // With the customer-location requirement on, a reading with either axis at 0 aborts
        // silently: no toast, no save, and next never runs, so the user stays on the current
        // screen. With the requirement off, a zero reading is saved as is.
        if ((_locations[0] == 0 || _locations[1] == 0) && _SettingController.getCustomerRequiredLocation() == 1) {
            return;
        }

        // Index 0 is the latitude and index 1 the longitude.
        _customers.setCustomerLatitude(_locations[0]);
        _customers.setCustomerLongitude(_locations[1]);

        // Only a successful update continues into the transaction being started. A failed update
        // shows an error toast and stays put.
        if (customersModel.updateCustomerGeolocation(_customers) > 0) {
            FancyToast.makeText(_Activity.get(), _Activity.get().getString(R.string.toast_geolocation_saved_sucess), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
            next.run();
        } else {
            FancyToast.makeText(_Activity.get(), _Activity.get().getString(R.string.toast_geolocation_saved_error), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
        }
    }

    /**
     * Sets the held-order flag to 1 on every customer that has a held order, keyed by the order's
     * company id and customer code. It takes its activity and settings as arguments instead of the
     * shared context. It never clears flags, and any failure is printed and otherwise ignored.
     */
    public static void markCustomersWithTempOrders(Activity activity, DeviceSettingsController deviceSettings)
    {
        try
        {
            OrdersHeaderTempModel ordersHeaderTempModel = new OrdersHeaderTempModel(activity, deviceSettings);
            ArrayList<OrdersHeaderController> ordersHeaderControllers = ordersHeaderTempModel.get();

            if (ordersHeaderControllers != null && ! ordersHeaderControllers.isEmpty())
            {
                CustomersModel customersModel = new CustomersModel(activity, deviceSettings);

                for (OrdersHeaderController order : ordersHeaderControllers)
                {
                    // Several held orders for one customer simply set the same flag again.
                    // Customers without held orders keep whatever flag they already had.
                    customersModel.setCustomerTempOrder(order.getOrderCompanyID(), order.getOrderCustomerCode(), 1);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Quotation counterpart: flags with 1 every customer that has a held quotation, using the same
     * company id and customer code pair. Errors are printed and swallowed.
     */
    public static void markCustomersWithTempQuotations(Activity activity, DeviceSettingsController deviceSettings)
    {
        try
        {
            QuotationsHeaderTempModel quotationsHeaderTempModel = new QuotationsHeaderTempModel(activity, deviceSettings);
            ArrayList<OrdersHeaderController> ordersHeaderControllers = quotationsHeaderTempModel.get();

            if (ordersHeaderControllers != null && ! ordersHeaderControllers.isEmpty())
            {
                CustomersModel customersModel = new CustomersModel(activity, deviceSettings);

                for (OrdersHeaderController order : ordersHeaderControllers)
                {
                    customersModel.setCustomerTempQuotation(order.getOrderCompanyID(), order.getOrderCustomerCode(), 1);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
