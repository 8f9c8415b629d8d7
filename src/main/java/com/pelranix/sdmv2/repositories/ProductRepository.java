/*
 * Turns a server JSON reply about products into local records. Each list is first written through
 * its model's create call and then, for most of them, copied to a final table with a save call.
 * Receiving loads products and, when _saveFinal is set, replaces every catalog list, such as
 * classifications, families, types, groups, brands, units, deals and offers.
 * ReceivingClassificationDiscount does the same for classification discounts only. Both show any
 * server error, or any JSON parsing error, in a dialog on the activity from _Activity, titled with
 * the app's large name.
 */
package com.pelranix.sdmv2.repositories;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.models.inventoryAndBilling.BrandsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.ClassificationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DealsTypesOfAccountsReceivableModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.HeaderDealsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OffersCustomersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.SubClassificationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.UnitDetailModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.UnitsModel;
import com.pelranix.sdmv2.models.products.ProductFamiliesModel;
import com.pelranix.sdmv2.models.products.ProductGroupsModel;
import com.pelranix.sdmv2.models.products.ProductTypesModel;
import com.pelranix.sdmv2.models.products.ProductWarehousesModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods. Each reads _Activity and _DeviceSetting from Repository and passes them
 * to the model constructors that take them.
 */
public class ProductRepository extends Repository {
    /**
     * _current is passed unchanged to createNewProduct. _saveFinal decides whether staged products
     * are moved to their final table and whether the catalog lists are rebuilt at all.
     */
    public static void Receiving(String _response, int _current, boolean _saveFinal){
        try {

            // A malformed _response throws JSONException here, so control goes straight to the
            // catch block and nothing is written.
            JSONObject response = new JSONObject(_response);

            // The reply counts as a failure only when "error" is present and reads as true. A
            // missing "error" key, or false, takes the success branch. A value that can't be read
            // as a boolean throws and ends up in the catch dialog.
            if(response.has("error") && response.getBoolean("error")){

                // If "message" is missing, getString throws JSONException, and the catch block
                // shows that exception's text instead.
                CreateDialog.MessageError
                (
                    _Activity.get(),
                    _Activity.get().getString(R.string.app_name_large),
                    response.getString("message")
                );

            } else {

                // Products
                {
                    ProductsModel productModel = new ProductsModel(
                        _Activity.get(),
                        _DeviceSetting
                    );
                    // The "products" key is required: getJSONArray throws if it is absent, and
                    // then no catalog list below is processed. rCount is the count returned by
                    // createNewProduct and gates the final save.
                    long   rCount = productModel.createNewProduct(
                        response.getJSONArray("products"),
                        _current
                    );
                    // Example: with _saveFinal true and rCount 0, products and warehouses stay
                    // where they are, but the catalog block below still runs, because it checks
                    // only _saveFinal.
                    if(rCount > 0 && _saveFinal){
                        productModel.saveProductsInFinalTable();
                        // The delete comes after the save, so the products are cleared only once
                        // saveProductsInFinalTable has returned.
                        productModel.deleteAllProducts();
                        
                        // Warehouses are moved and cleared only under the same condition as the
                        // products.
                        ProductWarehousesModel _productWarehouses = new ProductWarehousesModel(
                            _Activity.get(),
                            _DeviceSetting
                        );
                        _productWarehouses.saveProductWarehousesInFinalTable();
                        _productWarehouses.deleteAllProductWarehouses();
                    }
                }

                // Every block below follows the same order: clear the list, then stage the new
                // rows if the key exists and the array is not empty. If the key is missing or the
                // array is empty, the list is left empty. An exception in one block stops every
                // later block, while earlier blocks have already been applied.
                if(_saveFinal){
                    // Classification
                    {
                        ClassificationsModel classificationsModel = new ClassificationsModel(
                            _Activity.get()
                        );
                        // deleteAll runs before the key check, so a reply without
                        // "classifications" still wipes the existing classifications.
                        classificationsModel.deleteAll();
                        if(response.has("classifications")){
                            JSONArray classifications = response.getJSONArray("classifications");
                            if(classifications.length() > 0){
                                // saveInFinalTable runs only when create reports more than zero
                                // rows.
                                if(classificationsModel.create(classifications) > 0)
                                    classificationsModel.saveInFinalTable();
                            } 
                        }
                    }
                    // Sub Classification
                    {
                        SubClassificationsModel subClassificationsModel = new SubClassificationsModel(
                            _Activity.get(),
                            _DeviceSetting
                        );
                        subClassificationsModel.deleteAll();
                        if(response.has("subclassifications")){
                            JSONArray subClassifications = response.getJSONArray("subclassifications");
                            if(subClassifications.length() > 0){
                                if (subClassificationsModel.create(subClassifications) > 0)
                                    subClassificationsModel.saveInFinalTable();
                            } 
                        }
                    }
                    // Product Familes
                    {
                        ProductFamiliesModel familiesModel = new ProductFamiliesModel(
                            _Activity.get(),
                            _DeviceSetting
                        );
                        familiesModel.deleteAll();
                        if(response.has("product_families")){
                            JSONArray productFamilies = response.getJSONArray("product_families");
                            if (productFamilies.length() > 0) {
                                if(familiesModel.create(productFamilies) > 0L){
                                    familiesModel.saveInFinalTable();
                                }
                            }
                        }
                    }
                    // Product Type
                    {
                        ProductTypesModel productTypesModel = new ProductTypesModel(
                            _Activity.get(),
                            _DeviceSetting
                        );
                        productTypesModel.deleteAll();
                        if(response.has("product_types")){
                            JSONArray productTypes = response.getJSONArray("product_types");
                            if (productTypes.length() > 0) {
                                if(productTypesModel.create(productTypes) > 0)
                                    productTypesModel.saveInFinalTable();
                            }
                        }
                    }
                    // Product Group
                    {
                        ProductGroupsModel productGroupsModel = new ProductGroupsModel(
                            _Activity.get(),
                            _DeviceSetting
                        );
                        productGroupsModel.deleteAll();
                        if(response.has("product_groups")){
                            JSONArray groups = response.getJSONArray("product_groups");
                            if (groups.length() > 0) {
                                if(productGroupsModel.create(groups) > 0L){
                                    productGroupsModel.saveInFinalTable();
                                }
                            }
                        }
                    }
                    // Brands
                    {
                        BrandsModel brandsModel = new BrandsModel(
                            _Activity.get()
                        );
                        brandsModel.deleteAll();
                        if(response.has("brands")){
                            JSONArray brands = response.getJSONArray("brands");
                            if (brands.length() > 0) {
                                // Brands and units use their own create and save methods, but the
                                // clear, stage, then save-if-positive order is the same.
                                if(brandsModel.createNewBrands(brands) > 0L){
                                    brandsModel.saveBrandsInFinalTable();
                                }
                            }
                        }
                    }
                    // Units
                    {
                        UnitsModel unitsModel = new UnitsModel(
                            _Activity.get()
                        );
                        unitsModel.deleteAll();
                        if(response.has("units")){
                            JSONArray units = response.getJSONArray("units");
                            if (units.length() > 0) {
                                if(unitsModel.createNewUnits(units) > 0L){
                                    unitsModel.saveUnitsInFinalTable();
                                }
                            }
                        }
                    }
                    // Units Detail
                    {
                        UnitDetailModel unitDetailModel = new UnitDetailModel(
                            _Activity.get()
                        );
                        unitDetailModel.deleteAll();
                        if(response.has("unit_details")){
                            JSONArray unit_details = response.getJSONArray("unit_details");
                            if(unit_details.length() > 0 ) {
                                if(unitDetailModel.createNewUnitDetails(unit_details) > 0L){
                                    // The unit details are moved to their final table by a method
                                    // named saveUnitsInFinalTable on UnitDetailModel.
                                    unitDetailModel.saveUnitsInFinalTable();
                                }
                            }
                        }
                    }
                    // Deals
                    {
                        HeaderDealsModel headerDealModel = new HeaderDealsModel(
                            _Activity.get(),
                            _DeviceSetting
                        );

                        // Deals are cleared and then created. Unlike the blocks above, no
                        // save-to-final call follows, and the result of createNewHeaderDeals is
                        // not checked.
                        headerDealModel.deleteAll();

                        if(response.has("deals")){
                            JSONArray headerDeals = response.getJSONArray("deals");
                            if (headerDeals.length() > 0) {
                                headerDealModel.createNewHeaderDeals(headerDeals);
                            }
                        }
                    }
                    // Offers Customers
                    {
                        OffersCustomersModel offersCustomerModel = new OffersCustomersModel(
                            _Activity.get(),
                            _DeviceSetting
                        );

                        // Offers are cleared with deleteAllOffersCustomers and then created, with
                        // no later save step in this method.
                        offersCustomerModel.deleteAllOffersCustomers();

                        if(response.has("offers_customers")){
                            JSONArray offers = response.getJSONArray("offers_customers");
                            if (offers.length() > 0) {
                                offersCustomerModel.createNewOffersCustomers(offers);
                            }
                        }
                    }
                    // Deals Type Accounts Receivable
                    {
                        DealsTypesOfAccountsReceivableModel dealsTypeAccountsReceivableModel = new DealsTypesOfAccountsReceivableModel(
                            _Activity.get()
                        );

                        // Same pattern as deals: clear, then create from
                        // "deals_type_accounts_receivable" if the array is not empty, with no
                        // final-table call.
                        dealsTypeAccountsReceivableModel.deleteAll();
                        if(response.has("deals_type_accounts_receivable")){
                            JSONArray _deals_type_accounts_receivable = response.getJSONArray("deals_type_accounts_receivable");
                            if (_deals_type_accounts_receivable.length() > 0) {
                                dealsTypeAccountsReceivableModel.create(
                                    _deals_type_accounts_receivable
                                );
                            }
                        }
                    }
                }
            }
        
    } catch (JSONException e) {
        // Parsing and key errors from any step above end here. The stack trace is printed, and the
        // exception message is shown in the same error dialog as a server error.
        e.printStackTrace();
        CreateDialog.MessageError
        (
            _Activity.get(),
            _Activity.get().getString(R.string.app_name_large),
            e.getMessage()
        );
    }
    }

    /**
     * Stages the classification discounts from the reply, passing _current through to the model
     * unchanged. They are moved to their final table only when _saveFinal is true and at least one
     * row was created.
     */
    public static void ReceivingClassificationDiscount(String _response, int _current, boolean _saveFinal){
        try {

            JSONObject response = new JSONObject(_response);

            // Same error check as in Receiving: "error" must be present and true for the message
            // dialog to show.
            if(response.has("error") && response.getBoolean("error")){

                CreateDialog.MessageError
                        (
                                _Activity.get(),
                                _Activity.get().getString(R.string.app_name_large),
                                response.getString("message")
                        );

            } else {

                // Products
                {
                    ProductsModel productsModel = new ProductsModel(
                        _Activity.get(),
                        _DeviceSetting
                    );
                    // A missing "classification_discount" key throws JSONException, which the
                    // catch below handles. _r is the count that createNewClassificationDiscount
                    // returns.
                    long _r = productsModel.createNewClassificationDiscount(
                        response.getJSONArray("classification_discount"),
                        _current
                    );
                    // Example: _saveFinal false with _r 5 leaves the five rows staged. _saveFinal
                    // true with _r 0 moves nothing. This method has no delete step after the save.
                    if(_r > 0 && _saveFinal){
                        productsModel.saveClassificationDiscountInFinalTable();
                    }
                }
            }

        } catch (JSONException e) {
            // Shows JSON failures the same way as in Receiving: the stack trace is printed, and
            // the message appears in a dialog titled with the app's large name.
            e.printStackTrace();
            CreateDialog.MessageError
            (
                _Activity.get(),
                _Activity.get().getString(R.string.app_name_large),
                e.getMessage()
            );
        }
    }
}
