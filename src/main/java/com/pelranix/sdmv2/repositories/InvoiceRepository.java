/*
 * Runs the whole sales-invoice flow through static methods that share the static fields declared
 * below, plus _Activity, _DeviceSetting, _SettingController, _User and _Seller from Repository.
 * While a line is being entered, calculationsInvoiceItems turns box and unit quantities, list
 * price and tax settings into item fields. addItemToCurrentInvoice then writes those fields as
 * temporary detail rows, adding gift rows when a deal applies. recalculateInvoiceDetail rebuilds
 * the invoice totals from the temporary rows. _saveInvoice or markInvoiceConfirmed copies the
 * temporary header and rows into the final tables. Later methods print finished invoices, export
 * them as JSON for sync and read the server's reply.
 */
package com.pelranix.sdmv2.repositories;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGAlertDialog;
import com.pelranix.sdmv2.adgu.libs.ADGMath;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DealsTypesOfAccountsReceivableController;
import com.pelranix.sdmv2.controllers.DetailsDealsController;
import com.pelranix.sdmv2.controllers.DetailsOfTheInvoiceController;
import com.pelranix.sdmv2.controllers.HeaderDealsController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.controllers.OffersCustomersController;
import com.pelranix.sdmv2.controllers.ProductWarehousesController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.controllers.UsersCompaniesController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DealsTypesOfAccountsReceivableModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsDeals;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.HeaderDealsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OffersCustomersModel;
import com.pelranix.sdmv2.models.products.ProductWarehousesModel;
import com.pelranix.sdmv2.models.products.ProductsFilterModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.NCFSequenceModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.models.system.UsersCompaniesModel;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.ncf_sequence.UpdateNcfSequenceTask;
import com.pelranix.sdmv2.updates.sync.InvoiceSync;
import com.pelranix.sdmv2.updates.sync.SyncBaseModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.image.ImageUtil;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.pelranix.sdmv2.views.forms.InvoiceAddProductExpressForm;
import com.pelranix.sdmv2.views.forms.InvoicePaymentMethodForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.InvoiceList;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.pelranix.sdmv2.views.views.CustomersReadByBarCode;
import com.pelranix.sdmv2.views.views.InvoiceInProcessView;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the invoice being built lives in these fields between screens. A
 * method that reads a field sees whatever the last caller left there; for example,
 * addItemToCurrentInvoice stores the values calculationsInvoiceItems left behind.
 */
public class InvoiceRepository extends Repository {
    /**
     * Product of the line being entered. addItemToCurrentInvoice refuses to run while it is null,
     * and both recalculateInvoiceDetail and checkIfProductCantBeSold overwrite it with the product
     * they look up.
     */
    public static ProductsController _ProductController;
    public static CustomersController customer;
    /**
     * _InvoiceType 1 takes the direct-save path in _saveInvoice and prints as "A CREDITO". A value
     * of 3 is rejected as "not chosen", and any other value goes through the payment form.
     * _InvoiceNull 1 blocks editing and voiding. _DealId picks the deal checked for the current
     * product, and _OfferQuantity multiplies each gift quantity of that deal.
     */
    public static int _InvoiceID = 0, _InvoiceNull = 0, _InvoiceType = 0, _UnitId = 0, _DealId = 0, _OfferQuantity = 0;
    /**
     * The _Item fields describe the line being entered and the _Invoice fields hold the totals of
     * the temporary invoice. Inside calculationsInvoiceItems, _ItemAmount briefly holds the
     * per-unit tax before it is overwritten with quantity times list price.
     */
    public static double _ItemAmount = 0,
            _ItemListPrice = 0,
            _QtyUnit = 0,
            _QtyBox = 0,
            _QtyTotal = 0,
            _QuantityEquivalent = 0,
            _InvoiceGrossAmount = 0,
            _InvoiceDiscountAmount = 0,
            _InvoiceDiscountPercent = 0,
            _InvoiceTaxAmount = 0,
            _InvoiceAmount = 0,
            _ItemTaxPercent = 0,
            _ItemTaxAmount = 0,
            _ItemGrossPrice = 0,
            _ItemDiscountAmount = 0,
            _InvoiceTaxableAmount = 0;
    /**
     * Tax marker stored on each line: "+" when tax is charged; "=" when the product is exempt, or
     * when its tax is in the price and the customer type is "14"; "-" when its tax is added on top
     * and the customer type is "14". Printing appends " E" to lines marked "=".
     */
    private static String _ItemTaxFormat = "";

    /**
     * CustomerNCFType "14" stops tax from being computed on lines. _InvoiceNCFType must be neither
     * empty nor "-1" for _saveInvoice to continue, unless the user's NCF-generation setting is 2.
     */
    public static String _InvoiceNote = "", CustomerNCFType = "", _InvoiceNCFType = "";

    /**
     * Clears the line and total fields before a new invoice or line. _InvoiceNull, _DealId,
     * _InvoiceNCFType and customer keep their values.
     */
    public static void reset() {
        _ProductController = null;
        _InvoiceID = 0;
        _QtyUnit = 0;
        _QtyBox = 0;
        _QtyTotal = 0;
        _InvoiceType = 0;
        _UnitId = 0;
        _OfferQuantity = 0;
        _ItemAmount = 0;
        _ItemTaxPercent = 0;
        _ItemTaxAmount = 0;
        _ItemListPrice = 0;
        _ItemGrossPrice = 0;
        _ItemDiscountAmount = 0;
        _QuantityEquivalent = 0;
        _InvoiceGrossAmount = 0;
        _InvoiceDiscountAmount = 0;
        _InvoiceDiscountPercent = 0;
        _InvoiceTaxAmount = 0;
        _InvoiceTaxableAmount = 0;
        _InvoiceAmount = 0;
        _ItemTaxFormat = "";
        _InvoiceNote = "";
        CustomerNCFType = "";
    }

    /**
     * Reads the customer attached to the current invoice up front. The dialog's callback then
     * fills the custom layout from that list once the view exists.
     */
    public static void displayCustomerInformation() {
        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);
        ArrayList<CustomersController> customersController = customersModel.getCustomerInvoice();
        ADGAlertDialog.setTitle("INFORMACION DEL CLIENTE");
        ADGAlertDialog.setIcon(4);
        ADGAlertDialog.setMessagePositiveButton("OK");
        ADGAlertDialog.CustomInfo(_Activity.get(), R.layout.dialog_customers_info, () -> linksObjectToAlertDialog(customersController));
    }

    /**
     * Called back by the dialog after its layout is inflated. It returns quietly when the view is
     * gone, so a dialog closed early does not crash.
     */
    private static void linksObjectToAlertDialog(ArrayList<CustomersController> customersController) {
        if (ADGAlertDialog.viewObject == null || ADGAlertDialog.viewObject.get() == null) {
            return;
        }

        TextView textViewCustomerName = ADGAlertDialog.viewObject.get().findViewById(R.id.textViewCustomerName);
        TextView textViewCustomerPhone = ADGAlertDialog.viewObject.get().findViewById(R.id.textViewCustomerPhone);
        TextView textViewCustomerBalance = ADGAlertDialog.viewObject.get().findViewById(R.id.textViewCustomerBalance);

        // Only the first customer is shown, and a null or empty list leaves the layout's default
        // texts.
        if (customersController != null && !customersController.isEmpty()) {
            textViewCustomerName.setText(customersController.get(0).getCustomerName());
            textViewCustomerPhone.setText(customersController.get(0).getCustomerPhone());
            // The pattern shows two decimals with grouping: 1234.5 prints as "1,234.50", and
            // because the integer part is optional, 0.5 prints as ".50".
            textViewCustomerBalance.setText(new DecimalFormat("#,###.00").format(customersController.get(0).getCustomerBalance()));
        }
    }

    /**
     * Works out quantity, gross price, tax and amount for one line from _QtyBox, _QtyUnit,
     * _ItemListPrice and _ProductController. It must run before addItemToCurrentInvoice, which
     * stores these fields as they are.
     */
    public static void calculationsInvoiceItems() {
        // Output fields are cleared first, so no value from an earlier line survives an early
        // return.
        _ItemAmount = 0;

        _QtyTotal = 0;
        _ItemTaxFormat = "";
        _ItemTaxAmount = 0;
        _ItemTaxPercent = 0;
        _ItemGrossPrice = 0;
        // Since _QtyTotal was just zeroed, this gives an amount of 0 when no product is selected.
        if (_ProductController == null) {
            _ItemAmount = ADGMath.roundToDecimals(_QtyTotal * _ItemListPrice);
            return;
        }

        // Boxes count only when the box setting is 1; each box counts as the product's packaging
        // size, or as 1 when no packaging is set. For example, 2 boxes of 12 plus 5 units give 29.
        if (_QtyBox > 0 && _SettingController.getInvoiceBoxes() == 1)
            _QtyTotal = _ProductController.getProductPackaging() > 0 ? _QtyBox * _ProductController.getProductPackaging() : _QtyBox;
        if (_QtyUnit > 0)
            _QtyTotal += _QtyUnit;

        // Starts from the list price, so an untaxed product keeps a gross price equal to its list
        // price.
        _ItemGrossPrice = _ItemListPrice;
        // Refreshes the customer type on every calculation, because a type of "14" controls
        // whether tax is computed below.
        CustomerNCFType = customerNCFType();

        // When stock is short the line keeps its quantity and amount but gets no tax values; the
        // stock check has already shown its message.
        if (!checkStock()) {
            _ItemAmount = ADGMath.roundToDecimals(_QtyTotal * _ItemListPrice);
            return;
        }

        // Products flagged "S" pay tax at their own percent.
        if (_ProductController.getProductPaysTax().equalsIgnoreCase("S")) {
            _ItemTaxPercent = _ProductController.getProductTaxPercent();
            // With tax already in the price, the gross price is taken out of it: a list price of
            // 118 at 18% gives 118 / 1.18 = 100, and the unit tax is 100 × 18 / 100 = 18.
            if (_SettingController.getTaxIsInclude() == 1) {
                _ItemTaxFormat = "=";
                _ItemGrossPrice = ADGMath.roundToDecimals(_ItemListPrice / ((_ItemTaxPercent / 100) + 1));
                // Customer type "14" keeps the "=" marker and gets no unit tax.
                if (!CustomerNCFType.equalsIgnoreCase("14")) {
                    _ItemAmount = ADGMath.roundToDecimals((_ItemGrossPrice * _ItemTaxPercent) / 100);
                    _ItemTaxFormat = "-";
                }
            } else {
                // With tax charged on top, the unit tax is taken from the list price: 100 at 18%
                // gives 18, and the gross price stays 100.
                _ItemTaxFormat = "-";
                _ItemAmount = ADGMath.roundToDecimals((_ItemListPrice * _ItemTaxPercent) / 100);
                _ItemGrossPrice = ADGMath.roundToDecimals(_ItemListPrice);
            }
            // Tax amount is quantity times the unit tax: the difference between list and gross price
            // when the list price includes it, 3 × (118 − 100) = 54, else the unit tax above.
            if (!CustomerNCFType.equalsIgnoreCase("14")) {
                _ItemTaxAmount = ADGMath.roundToDecimals(_QtyTotal * (_SettingController.getTaxIsInclude() == 1 ? _ItemListPrice - _ItemGrossPrice : _ItemAmount));
                _ItemTaxFormat = "+";
            }
        } else {
            // Untaxed products are marked exempt, with a percent and amount of zero.
            _ItemTaxFormat = "=";
            _ItemTaxPercent = 0;
            _ItemTaxAmount = 0;
        }
        // The final amount is always quantity × list price, which overwrites any unit tax stored
        // above. For example, 3 × 118 = 354.
        _ItemAmount = ADGMath.roundToDecimals(_QtyTotal * _ItemListPrice);
    }

    /**
     * Checks _QtyTotal against stock in the user's billing warehouse. It returns true whenever
     * stock control is off or the settings are missing, and shows a message before it returns
     * false.
     */
    private static boolean checkStock() {
        SettingsModel settingsModel = new SettingsModel(_Activity.get(), _DeviceSetting);
        // Reads settings row 2 from the database instead of _SettingController, so the
        // stock-control flag is the value stored there.
        SettingsController settingsController = settingsModel.getSettings(2);
        if (settingsController == null) {
            return true;
        }

        if (settingsController.getControlExistenceInvoices() == 0) {
            return true;
        }
        // The user's company row is looked up with the device's company code and the first session
        // value; it supplies the billing warehouse.
        String[] _session = getSessionVars();
        UsersCompaniesModel userCompanyModel = new UsersCompaniesModel(_Activity.get());
        UsersCompaniesController userCompany = userCompanyModel.getUsersCompanies(_DeviceSetting.getDeviceSettingCompanyCode(), _session[0]);

        ProductWarehousesModel productWarehousesModel = new ProductWarehousesModel(_Activity.get(), _DeviceSetting);

        ProductWarehousesController productWarehouse = productWarehousesModel.get(_ProductController.getProductReference(), userCompany.getWarehouseBillingCode());

        // Stock only blocks the line when the requested quantity is larger than the stock, so
        // asking for exactly the stock on hand is allowed.
        if (_QtyTotal > productWarehouse.getInStock()) {
            showingDiscountMessage("El producto [" +
                    _ProductController.getProductReference() + " - " + _ProductController.getProductName() +
                    "] no posee existencia [" + productWarehouse.getInStock() +
                    "] para suplir la cantidad especificada [" + _QtyTotal + "]: ");
            return false;
        }


        return true;
    }

    /**
     * Checks whether a product has any stock at all, summed over every warehouse the model returns
     * for it. It does not compare against a quantity.
     */
    public static boolean checkStock(ProductsController product) {
        SettingsModel settingsModel = new SettingsModel(_Activity.get(), _DeviceSetting);
        SettingsController settingsController = settingsModel.getSettings(2);
        if (settingsController == null) {
            return true;
        }

        if (settingsController.getControlExistenceInvoices() == 0) {
            return true;
        }

        ProductWarehousesModel productWarehousesModel = new ProductWarehousesModel(_Activity.get(), _DeviceSetting);

        ArrayList<ProductWarehousesController> productWarehouses = productWarehousesModel.get(product);

        // Warehouses are summed, so stock of 3 and -3 gives 0, and the product is rejected.
        double inStock = 0;
        for (ProductWarehousesController productWarehousesController : productWarehouses) {
            inStock += productWarehousesController.getInStock();
        }

        // Zero or negative total stock blocks the product, with a message.
        if (inStock <= 0) {
            showingDiscountMessage("El producto [" +
                    product.getProductReference() + " - " + product.getProductName() +
                    "] no posee existencia [" + inStock + "].");
            return false;
        }

        return true;
    }

    /**
     * Turns the current line fields into temporary invoice rows: one for the product and one for
     * each gift item of a deal that applies. It then marks those products as being on the invoice
     * and moves to the next entry screen.
     */
    public static void addItemToCurrentInvoice() {
        if (_ProductController == null) {
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "No se han especificado ningún producto para agregar a la factura.");
            return;
        }

        // Stock is checked before quantity, so a short-stock message can appear even for a
        // quantity of zero.
        if (!checkStock())
            return;

        if (_QtyTotal <= 0) {
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "No se ha especificado cantidad del producto para agregarlo a la factura.");
            return;
        }

        // Rows need a temporary header to attach to, and its ID becomes each row's invoice item
        // ID.
        if (!existsInvoiceInProcess(true)) {
            return;
        }
        InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        InvoiceHeaderController _InvoiceHeader = _InvoiceHeaderModel.getInvoiceHeaderTemporary();

        String[] _session = getSessionVars();
        UsersCompaniesModel userCompanyModel = new UsersCompaniesModel(_Activity.get());
        UsersCompaniesController userCompany = userCompanyModel.getUsersCompanies(_SettingController.getCompanyID(), _session[0]);

        ArrayList<DetailsOfTheInvoiceController> ListDetailsInvoice = new ArrayList<>();

        // offerID is stored on the product row. belongToAnOffer is stored on gift rows and links
        // them back to that deal.
        int offerID = 0, belongToAnOffer = 0;

        DetailsDeals detailModel = new DetailsDeals(_Activity.get());
        ArrayList<DetailsDealsController> detailDeals = new ArrayList<>();
        // A deal applies only when the product has an offer, a deal was chosen and the quantity
        // reaches the deal's minimum.
        if (_ProductController.getProductOffer() > 0 && _DealId > 0) {
            HeaderDealsModel headerDeal = new HeaderDealsModel(_Activity.get(), _DeviceSetting);
            HeaderDealsController header = headerDeal.getHeaderDeal(_ProductController.getProductReference(), _DealId);
            // For example, a deal that needs 10 units is applied at 10 or 12 units, but not at 9.
            if (_QtyTotal >= header.getHeaderDealsQuantity()) {
                offerID = _DealId;
                detailDeals = detailModel.get(header.getHeaderDealsID(), _DeviceSetting.getDeviceSettingCompanyCode());
            }
        }
        String reference = _ProductController.getProductReference();
        String product_code = _ProductController.getProductCode();
        ArrayList<String> products = new ArrayList<>();
        // len is the number of gift items; it stays 0 when no deal applies, and then only the
        // product row is written.
        int i = 0, len = detailDeals.size();
        // The loop runs len + 1 times. Each pass writes a row from the current static fields, then
        // loads the next gift item into them. A deal with 2 gift items therefore writes 3 rows.
        do {
            products.add(reference);
            DetailsOfTheInvoiceController detailsInvoice = new DetailsOfTheInvoiceController();
            detailsInvoice.setInvoiceItemCompanyID(_SettingController.getCompanyID());
            detailsInvoice.setInvoiceItemCostCenterCode(_DeviceSetting.getDeviceSettingCostCenterCode());
            detailsInvoice.setInvoiceItemProductReference(reference);
            detailsInvoice.setInvoiceItemWarehouseCode(userCompany.getWarehouseBillingCode());
            detailsInvoice.setInvoiceItemUniteID(_UnitId);
            detailsInvoice.setInvoiceItemID(_InvoiceHeader.getInvoiceID());
            detailsInvoice.setInvoiceItemOfferID(offerID);
            detailsInvoice.setInvoiceItemQuantityUnit(_QtyUnit);
            detailsInvoice.setInvoiceItemQuantityBox(_QtyBox);
            detailsInvoice.setInvoiceItemQuantity(_QtyTotal);
            detailsInvoice.setInvoiceItemSalePrice(_ItemGrossPrice);
            detailsInvoice.setInvoiceItemListPrice(_ItemListPrice);
            detailsInvoice.setInvoiceItemTaxAmount(_ItemTaxAmount);
            detailsInvoice.setInvoiceItemTaxPercent(_ItemTaxPercent);
            detailsInvoice.setInvoiceItemTaxFormat(_ItemTaxFormat);
            detailsInvoice.setInvoiceItemAmount(_ItemAmount);
            detailsInvoice.setInvoiceItemDate(DateTime.getDateTime24());
            detailsInvoice.setInvoiceItemStatus(0);
            detailsInvoice.setInvoiceItemBelongToAnOffer(belongToAnOffer);
            detailsInvoice.setQuantityEquivalent(_QuantityEquivalent);
            detailsInvoice.setInvoiceItemProductCode(product_code);
            ListDetailsInvoice.add(detailsInvoice);
            // The guard stops loading after the last gift item, so the final pass only writes the
            // row already prepared.
            if (len > 0 && i < len) {
                reference = detailDeals.get(i).getDetailsDealsProductReference();
                _UnitId = detailDeals.get(i).getDetailsDealsUnitID();
                _QtyBox = 0;
                // Gift quantity is the deal's per-item quantity times _OfferQuantity; gift rows
                // have zero price, tax and amount. These statics keep the last gift's values after
                // the method returns.
                _QtyUnit = detailDeals.get(i).getDetailsDealsProductQuantity() * _OfferQuantity;
                _QtyTotal = _QtyUnit;
                _ItemGrossPrice = 0;
                _ItemListPrice = 0;
                _ItemTaxAmount = 0;
                _ItemTaxPercent = 0;
                _ItemAmount = 0;
                // Only the rows after the product row carry the deal link, and offerID is cleared
                // so that only the product row records it.
                if (offerID > 0) {
                    belongToAnOffer = offerID;
                }
                offerID = 0;
            }
        } while (++i <= len);
        DetailsOfTheInvoiceModel detailsModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);
        // All rows go in with one insert call; a result of 0 or less counts as failure and shows
        // the error toast.
        long invoiceItemID = detailsModel.insert(ListDetailsInvoice);
        if (invoiceItemID > 0) {
            ProductsModel productModel = new ProductsModel(_Activity.get(), _DeviceSetting);
            // Every reference that was written, gifts included, is flagged as being on the
            // invoice. If the flag fails, a warning toast appears, but the rows stay saved.
            long result = productModel.addOrRemoveProductToInvoice(products, 1);
            if (result <= 0) {
                FancyToast.makeText(_Activity.get(), "El producto no pudo marcarse para la factura", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            }
            // Quick billing returns to the express add form; otherwise the product list opens with
            // "order" = "0" and "transaction" = "2".
            if (_SettingController.getQuickBill() == 1) {
                new ADGCloseAndStartActivity(_Activity.get(), false, InvoiceAddProductExpressForm.class, R.string.app_name_large);
            } else {
                String[] customerRequestKeys = {"order", "transaction"};
                String[] customerRequestValues = {"0", "2"};
                ArrayList<String[]> putExtras = new ArrayList<>();
                putExtras.add(customerRequestKeys);
                putExtras.add(customerRequestValues);
                new ADGCloseAndStartActivity(_Activity.get(), false, ProductsList.class, R.string.app_name_large, putExtras);
            }
        } else {
            FancyToast.makeText(_Activity.get(), _Activity.get().getString(R.string.toast_error_item_add_to_invoice), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
        }
    }

    /**
     * Recomputes discount, tax, taxable base and totals from the temporary rows, using each row's
     * list price and quantity and the current product flags. It uses the CustomerNCFType value
     * left by the last customerNCFType call.
     */
    public static void recalculateInvoiceDetail() {
        _InvoiceDiscountAmount = 0;
        _InvoiceTaxAmount = 0;
        _InvoiceGrossAmount = 0;
        _InvoiceAmount = 0;
        _InvoiceTaxableAmount = 0;
        // The discount percent is checked and capped before any row uses it.
        validateDiscount();

        DetailsOfTheInvoiceModel detailsOfTheInvoiceModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);
        // A line whose product is no longer found keeps its gross, with no discount and no tax.
        ArrayList<DetailsOfTheInvoiceController> ListDetailsInvoice = detailsOfTheInvoiceModel.getTemporary(null);

        ProductsModel productModel = new ProductsModel(_Activity.get(), _DeviceSetting);

        DetailsOfTheInvoiceController detail;

        // Each row's product is looked up by reference; the last product found stays in
        // _ProductController.
        int i, ListSize = ListDetailsInvoice.size();
        // reset variables
        for (i = 0; i < ListSize; i++) {
            _ItemAmount = 0;
            _ItemDiscountAmount = 0;
            _ItemGrossPrice = 0;
            _ItemListPrice = 0;
            _ItemTaxAmount = 0;
            _ItemTaxFormat = "";
            _ItemTaxPercent = 0;

            detail = ListDetailsInvoice.get(i);

            ArrayList<ProductsController> ListProducts = productModel.getProductsByNameOrReference(detail.getInvoiceItemProductReference(), true, null, 2);

            // The starting gross is list price × quantity, for example 118 × 2 = 236.
            _ItemGrossPrice = ADGMath.roundToDecimals(detail.getInvoiceItemListPrice() * detail.getInvoiceItemQuantity());
            if (ListProducts.isEmpty()) {
                _InvoiceGrossAmount += _ItemGrossPrice;
                _InvoiceAmount += _ItemGrossPrice;
                continue;
            }
            _ProductController = ListProducts.get(0);
            // Products flagged "N" never get a discount. Others get one only when invoice
            // discounts are allowed.
            if (!_ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N")) {
                if (_SettingController.getAllowDiscountOnInvoices() == 1) {
                    _ItemDiscountAmount = ADGMath.roundToDecimals((_ItemGrossPrice * _InvoiceDiscountPercent) / 100);
                }
            }

            // When tax is already in the price, the gross is taken back out of it and the discount
            // is computed again on that lower base.
            if (_ProductController.getProductPaysTax().equalsIgnoreCase("S")) {
                if (_SettingController.getTaxIsInclude() == 1) {
                    // For example, a list price of 118 at 18% with quantity 2 gives a gross of
                    // 200.
                    _ItemGrossPrice = ADGMath.roundToDecimals((detail.getInvoiceItemListPrice() / ((_ProductController.getProductTaxPercent() / 100) + 1)) * detail.getInvoiceItemQuantity());
                }
                if (!_ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N")) {
                    if (_SettingController.getAllowDiscountOnInvoices() == 1) {
                        _ItemDiscountAmount = ADGMath.roundToDecimals((_ItemGrossPrice * _InvoiceDiscountPercent) / 100);
                    }
                }
                // For any customer type but "14", tax is charged on gross minus discount. At 10%
                // off a gross of 200 that is 180 × 18% = 32.4, and 180 is added to the taxable
                // amount.
                if (!CustomerNCFType.equalsIgnoreCase("14")) {
                    _ItemTaxAmount = ADGMath.roundToDecimals(((_ItemGrossPrice - _ItemDiscountAmount) * _ProductController.getProductTaxPercent()) / 100);
                    _InvoiceTaxableAmount += _ItemGrossPrice - _ItemDiscountAmount;
                }
            }
            // The invoice amount adds gross minus discount plus tax, so the example row adds
            // 212.4.
            _InvoiceDiscountAmount += _ItemDiscountAmount;
            _InvoiceTaxAmount += _ItemTaxAmount;
            _InvoiceGrossAmount += _ItemGrossPrice;
            _InvoiceAmount += (_ItemGrossPrice - _ItemDiscountAmount) + _ItemTaxAmount;
        }

        // A percent that no row could use is set back to zero, and the user is warned.
        if (_InvoiceDiscountPercent > 0 && _InvoiceDiscountAmount == 0) {
            _InvoiceDiscountPercent = 0;
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _Activity.get().getString(R.string.alert_dialog_warning_discount));
        }
    }

    /**
     * After a yes, this deletes the temporary header and returns to the customer list. Product
     * filters are also cleared when the setting asks for it.
     */
    public static void cancelTemporaryInvoice() {
        CreateDialog.YesNo(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _Activity.get().getString(R.string.invoice_cancel), () -> {
            InvoiceHeaderModel invoiceModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
            if (_SettingController.getDelete_filters_in_new_order() == 1) {
                ProductsFilterModel productsFilterModel = new ProductsFilterModel(_Activity.get(), _DeviceSetting);
                productsFilterModel.deleteProductsFilter();
            }

            // Navigation happens only when at least one header row was deleted.
            if (invoiceModel.deleteInvoiceHeaderTemporary() > 0) {
                new ADGCloseAndStartActivity(_Activity.get(), false, CustomersList.class, R.string.app_name_large);
            }
        });
    }

    /**
     * Opens the in-process invoice screen only when a temporary invoice exists; otherwise
     * existsInvoiceInProcess shows its warning.
     */
    public static void goToInvoiceInProcess() {
        if (existsInvoiceInProcess(true)) {
            new ADGCloseAndStartActivity(_Activity.get(), false, InvoiceInProcessView.class, R.string.app_name_large);
        }
    }

    /**
     * Returns whether a temporary invoice header exists. With _showingMessage true, a missing
     * invoice also shows a warning toast.
     */
    public static boolean existsInvoiceInProcess(boolean _showingMessage) {
        InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        boolean response = _InvoiceHeaderModel.existsInvoiceTemporary() > 0;
        if (!response && _showingMessage) {
            FancyToast.makeText(_Activity.get(), _Activity.get().getString(R.string.toast_not_exists_invoice), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
        return response;
    }

    /**
     * Shows the alert about an invoice that has no products, using the given activity instead of
     * _Activity.
     */
    public static void invoiceNoHasProducts(Activity activity) {
        CreateDialog.MessageAlert(activity, activity.getString(R.string.app_name_large), activity.getString(R.string.invoice_dialog_question_products));
    }

    /**
     * Adjusts _InvoiceDiscountPercent in place, following the settings and the source of the
     * discount limit.
     */
    private static void validateDiscount() {
        if (_SettingController.getAllowDiscountOnInvoices() == 0) {
            _InvoiceDiscountPercent = 0;
            return;
        };

        if (_InvoiceDiscountPercent <= 0) {
            _InvoiceDiscountPercent = 0;
            return;
        };

        // Setting 1 limits the percent to the invoice customer's own percent, setting 2 to the
        // device seller's percent; any other value only keeps it between 0 and 100.
        switch (_SettingController.getOriginDiscountBills()) {
            // The customer comes from the temporary header, so a temporary invoice must exist
            // here.
            case 1:
                // Descuentos por cliente:
                InvoiceHeaderModel invoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
                InvoiceHeaderController headerOC = invoiceHeaderModel.getInvoiceHeaderTemporary();
                CustomersModel customerModel = new CustomersModel(_Activity.get(), _DeviceSetting);
                CustomersController customer = customerModel.getCustomerByCodeNew(headerOC.getInvoiceCustomerCode(), true, null);

                // When the customer is not found, the requested percent passes through unchanged.
                if (customer != null) {
                    if (customer.getCustomerPercentDiscount() <= 0 || _InvoiceDiscountPercent <= 0) {
                        _InvoiceDiscountPercent = 0;

                        showingDiscountMessage("El dispositivo esta configurado para que el descuento se aplique con porciento de descuento del cliente, pero el cliente no posee un porciento de descuento.");

                        return;
                    }

                    // For example, asking for 15% when the customer allows 10% stores 10% and
                    // explains why.
                    if (_InvoiceDiscountPercent > customer.getCustomerPercentDiscount()) {
                        _InvoiceDiscountPercent = customer.getCustomerPercentDiscount();

                        showingDiscountMessage("El dispositivo esta configurado para que el descuento se aplique con porciento de descuento del cliente, pero el descuento especificado es mayor al que se le permite al cliente. El porciento de descuento especificado será el porciento máximo permitido al cliente.");
                    }
                }
                break;
            case 2:
                // Descuentos por vendedor:
                SellersModel sellerModel = new SellersModel(_Activity.get(), _DeviceSetting);
                SellersController seller = sellerModel.getSeller(_DeviceSetting.getDeviceSettingSellerCode());

                // A seller with no percent of their own sets the discount to zero and explains
                // why.
                if (seller.getSellerDiscountPercent() <= 0 || _InvoiceDiscountPercent <= 0) {
                    _InvoiceDiscountPercent = 0;

                    showingDiscountMessage("El dispositivo esta configurado para que el descuento se aplique con porciento de descuento del vendedor, pero el vendedor no posee un porciento de descuento.");

                    return;
                }

                if (_InvoiceDiscountPercent > seller.getSellerDiscountPercent()) {
                    _InvoiceDiscountPercent = seller.getSellerDiscountPercent();

                    showingDiscountMessage("El dispositivo esta configurado para que el descuento se aplique con porciento de descuento del vendedor, pero el descuento especificado es mayor al que se le permite al vendedor. El porciento de descuento especificado será el porciento máximo permitido al vendedor.");
                }
                break;
            // Outside the customer and seller modes, 150 becomes 100.
            default:
                if (_InvoiceDiscountPercent > 100) {
                    _InvoiceDiscountPercent = 100;
                } else if (_InvoiceDiscountPercent < 0) {
                    _InvoiceDiscountPercent = 0;
                }
                break;
        }
    }

    /**
     * Checks the invoice's choices and then either commits the temporary invoice or sends it on to
     * the payment form. runnableError is called after each failure reported here, so the caller
     * can re-enable its controls.
     */
    public static void _saveInvoice(Runnable runnableError) {
        // getUser() runs first because the NCF checks below read _User.
        getUser();

        // An NCF type is required unless the user's NCF setting is 2; both an empty value and the
        // "-1" placeholder count as missing.
        if (ADGString.emptyOrNull(_InvoiceNCFType) && _User.getUserGenerateNCF() != 2) {
            showingDiscountMessage("Favor seleccionar el tipo de Comprobante Fiscal");

            if (runnableError != null) {
                runnableError.run();
            }

            return;
        }
        if (_InvoiceNCFType.equalsIgnoreCase("-1") && _User.getUserGenerateNCF() != 2) {
            showingDiscountMessage("Favor seleccionar el tipo de Comprobante Fiscal");

            if (runnableError != null) {
                runnableError.run();
            }

            return;
        }

        // Type 3 stands for "no credit or cash choice made yet".
        if (_InvoiceType == 3) {
            showingDiscountMessage("Favor seleccionar el tipo de Factura Credito/Contado");

            if (runnableError != null) {
                runnableError.run();
            }

            return;
        }

        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);
        ArrayList<CustomersController> customersController = customersModel.getCustomerInvoice();

        // Outside edit mode, a seller setting of 3 or 4 makes the customer's barcode be read first
        // when the customer's close flag is 0. Edit mode sets updating to 1, which skips this
        // step.
        if (_DeviceSetting.getUpdating() == 0 && (_Seller.getSellerRequiredBarCode() == 3 || _Seller.getSellerRequiredBarCode() == 4) && customersController.get(0).getCustomerBarCodeClose() == 0) {
            String[] customerRequestKeys = {"customer_code", "action", "event"};
            String[] customerRequestValues = {customersController.get(0).getCustomerCode(), "3", "2"};
            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(customerRequestKeys);
            putExtras.add(customerRequestValues);
            new ADGCloseAndStartActivity(_Activity.get(), false, CustomersReadByBarCode.class, R.string.app_name_large, putExtras);
        } else {
            // The user's company row supplies the cash box code stored on the header.
            String[] _session = getSessionVars();
            UsersCompaniesModel userCompanyModel = new UsersCompaniesModel(_Activity.get());
            UsersCompaniesController userCompany = userCompanyModel.getUsersCompanies(_SettingController.getCompanyID(), _session[0]);
            // Instances
            InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
            DetailsOfTheInvoiceModel detailModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);

            // The final header copies its identity, customer, seller, date and location from the
            // temporary header, and takes its totals from the fields recalculateInvoiceDetail
            // computed.
            InvoiceHeaderController headerIC = _InvoiceHeaderModel.getInvoiceHeaderTemporary();
            InvoiceHeaderController headerController = new InvoiceHeaderController();
            headerController.setInvoiceCompanyID(headerIC.getInvoiceCompanyID());
            headerController.setInvoiceCostCenterCode(headerIC.getInvoiceCostCenterCode());
            headerController.setInvoiceCustomerCode(headerIC.getInvoiceCustomerCode());
            headerController.setInvoiceDate(headerIC.getInvoiceDate());
            headerController.setInvoiceDateFinish(DateTime.getDateTime24());
            headerController.setInvoiceDiscountAmount(_InvoiceDiscountAmount);
            headerController.setInvoiceDiscountPercent(_InvoiceDiscountPercent);
            headerController.setInvoiceGrossAmount(_InvoiceGrossAmount);
            headerController.setInvoiceID(headerIC.getInvoiceID());
            headerController.setInvoiceNote(_InvoiceNote);
            headerController.setInvoiceSellerCode(headerIC.getInvoiceSellerCode());
            // 0=En Proceso, 1=Sincronizada
            headerController.setInvoiceStatus(0);
            headerController.setInvoiceTaxAmount(_InvoiceTaxAmount);
            headerController.setInvoiceTaxedAmount(_InvoiceTaxableAmount);
            headerController.setInvoiceType(_InvoiceType);
            headerController.setLatitude(headerIC.getLatitude());
            headerController.setLongitude(headerIC.getLongitude());
            headerController.setInvoiceNCFType(_InvoiceNCFType);
            headerController.setInvoiceBox(userCompany.getBoxCode());
            headerController.setInvoiceConfirmed(0);
            headerController.setInvoiceNull(0);
            // A fixed placeholder date is stored for the postdated-check date.
            headerController.setFuturisticCheckDate("1000-01-01");
            // Type 1 is committed here. Any other type saves the header back to the temporary
            // table and opens the payment form, where markInvoiceConfirmed finishes the job.
            if (_InvoiceType == 1) {
                headerController.setInvoiceConfirmed(1);
                // The row count is taken from the temporary rows before they are moved.
                headerController.setInvoiceDetailsCount(detailModel.getTemporary(null).size());
                long create = _InvoiceHeaderModel.createNewInvoice(headerController);
                if (create > 0) {
                    // The order matters. The header insert gives inserted_id, the rows are tied to
                    // that ID, then moved to the final table, and only then is the temporary
                    // header deleted. Failing earlier leaves the temporary data in place.
                    long setItemID = detailModel.setInvoiceItemID(_InvoiceHeaderModel.inserted_id);
                    if (setItemID > 0) {
                        long saved = detailModel.saveInvoiceItemInFinalTable(_InvoiceHeaderModel.inserted_id, _session[0]);
                        if (saved > 0) {
                            _InvoiceHeaderModel.deleteInvoiceHeaderTemporary();
                            // With automatic printing, the new ID is stored as the invoice waiting
                            // to be printed.
                            if (_SettingController.getPrintInvoicesAutomatically() == 1) {
                                markInvoiceForPrinted(_InvoiceHeaderModel.inserted_id);
                            }
                            if (_SettingController.getDelete_filters_in_new_order() == 1) {
                                ProductsFilterModel productsFilterModel = new ProductsFilterModel(_Activity.get(), _DeviceSetting);
                                productsFilterModel.deleteProductsFilter();
                            }

                            // Sets the screen to open after the commit. A customer invoice opens
                            // the customer dashboard with the new ID to print. Otherwise the
                            // invoice list opens, with "print" = "1" only when automatic printing
                            // is on.
                            Runnable closeActivity = () -> {
                                if (headerController.getInvoiceCustomerCode() != null && !headerController.getInvoiceCustomerCode().isEmpty()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("customer_code", headerController.getInvoiceCustomerCode());
                                    bundle.putLong("print", _InvoiceHeaderModel.inserted_id);
                                    bundle.putBoolean("print_invoice", true);
                                    new ADGCloseAndStartActivity(_Activity.get(), false, CustomerDashActivity.class, R.string.app_name_large, bundle);
                                } else {
                                    String[] invoiceRequestKeys = {"print"};
                                    String[] invoiceRequestValues = {"1"};
                                    ArrayList<String[]> putExtras = new ArrayList<>();
                                    putExtras.add(invoiceRequestKeys);
                                    putExtras.add(invoiceRequestValues);
                                    if (_SettingController.getPrintInvoicesAutomatically() == 0) {
                                        new ADGCloseAndStartActivity(_Activity.get(), false, InvoiceList.class, R.string.app_name_large);
                                    } else {
                                        new ADGCloseAndStartActivity(_Activity.get(), false, InvoiceList.class, R.string.app_name_large, putExtras);
                                    }
                                }
                            };

                            // When instant sync is on and the network is up, the log is cleared
                            // and the NCF sequence update starts. InvoiceSync then runs
                            // closeActivity when it finishes. With no network, a toast appears and
                            // navigation goes on anyway.
                            if (_SettingController.getSyncTransactionCompleted() == 1) {
                                Connectivity.isNetworkAvailable(_Activity.get(), false, false, () -> {
                                    HostsModel hm = new HostsModel(_Activity.get());
                                    HostsController hc = hm.getHost();
                                    SyncBaseModel.syncLog = null;
                                    new UpdateNcfSequenceTask(new NCFSequenceModel(_Activity.get(), _DeviceSetting), new HostsModel(_Activity.get())).Update();
                                    new InvoiceSync(_Activity.get(), hc.getHostID(), null, closeActivity);
                                }, () -> {
                                    FancyToast.makeText(_Activity.get(), "No existe conexión a Internet o Plan de datos para el dispositivo.", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();

                                    closeActivity.run();
                                });
                            } else {
                                closeActivity.run();
                            }
                        } else {
                            // Row-move and numbering failures show an error and call
                            // runnableError. The header stays inserted.
                            CommonModel commonModel = new CommonModel(_Activity.get());
                            commonModel.showingErrorMessage("Ha ocurrido un error al guardar la factura.");
                            if (runnableError != null) {
                                runnableError.run();
                            }
                        }
                    } else {
                        CommonModel commonModel = new CommonModel(_Activity.get());
                        commonModel.showingErrorMessage("Ha ocurrido un error al asignar el No. de la factura.");
                        if (runnableError != null) {
                            runnableError.run();
                        }
                    }
                }
            } else {
                // Non-credit invoices keep the computed header in the temporary table so the
                // payment form can complete it.
                _InvoiceHeaderModel.updateTempInvoice(headerController);
                new ADGCloseAndStartActivity(_Activity.get(), false, InvoicePaymentMethodForm.class, R.string.app_name_large);
            }
        }
    }

    /**
     * Shows a plain alert with the app's long name as title. Despite its name, it is used for
     * every kind of warning in this class.
     */
    private static void showingDiscountMessage(final String _message) {
        CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _message);
    }

    /**
     * Voided invoices cannot be edited; otherwise, after a yes, editCurrentInvoice copies
     * _InvoiceID back into the temporary tables.
     */
    public static void editInvoice() {
        if (_InvoiceNull == 1) {
            showingDiscountMessage("La Factura No. [" + _InvoiceID + "] está NULA, la misma NO puede ser modificada.");
        } else {
            CreateDialog.YesNo(_Activity.get(), _Activity.get().getString(R.string.app_name_large),
                    _Activity.get().getString(R.string.alert_dialog_message_edit_invoice),
                    InvoiceRepository::editCurrentInvoice);
        }
    }

    /**
     * Puts the finished invoice _InvoiceID back into the temporary tables for editing. Each check
     * stops with an error dialog, and they run in order.
     */
    private static void editCurrentInvoice() {
        // Mensajes
        String message = "";
        // Instances
        InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        // The first header for _InvoiceID is used, so the invoice must exist.
        InvoiceHeaderController invoice = _InvoiceHeaderModel.getInvoiceHeader(_InvoiceID).get(0);
        //  Si la factura actual ha sido sincronizada, no se permite modificarla
        if (invoice.getInvoiceStatus() == 1) {
            message = "La factura no puede ser modificada, porque ha sido sincronizada previamente.";
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), message);
            return;
        }
        // No existir una factura en proceso
        if (_InvoiceHeaderModel.existsInvoiceTemporary() > 0) {
            message = "Existe una factura en proceso, debe de finalizarla o cancelarlo para proceder a modificar la deseada.";
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), message);
            return;
        }
        // Colocar enzabezado de factura en tabla temporal
        if (_InvoiceHeaderModel.putInvoiceHeaderInTemporaryTable(_InvoiceID) <= 0) {
            message = "Ha ocurrido un error al preparar la factura para modificarlo";
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), message);
            return;
        }
        // Colocar detalles de la factura en tabla temporal
        DetailsOfTheInvoiceModel detailInvoice = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);
        // The header is copied before the details. If the detail copy fails, the header copy has
        // already been made.
        if (detailInvoice.putDetailsInTemporary(_InvoiceID) <= 0) {
            message = "Ha ocurrido un error al preparar los productos para modificarlos.";
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), message);
            return;
        }
        // ir al cliente de la factura a modificar actual
        CustomersModel customerModel = new CustomersModel(_Activity.get(), _DeviceSetting);
        CustomersController customer = new CustomersController();
        customer.setCustomerCode(invoice.getInvoiceCustomerCode());
        customer.setCustomerCompanyID(invoice.getInvoiceCompanyID());
        // Makes the invoice's customer the current invoice customer, so customer lookups during
        // editing return them.
        customerModel.setCustomerInvoice(customer, false, CustomersRepository._getLocation(true));
        //  Actualizar configuración
        DeviceSettingsModel dsm = new DeviceSettingsModel(_Activity.get());
        // Updating = 1 marks edit mode, which _saveInvoice reads to skip the barcode step.
        dsm.updateUpdatingDeviceSettings(1);
        //  Ir a la pantalla de factura en proceso
        new ADGCloseAndStartActivity(_Activity.get(), false, InvoiceInProcessView.class, R.string.app_name_large);
    }

    /**
     * Asks before removing the given temporary row.
     */
    public static void removeProductFromInvoice(DetailsOfTheInvoiceController detail) {
        CreateDialog.YesNo(_Activity.get(), _Activity.get().getString(R.string.app_name_large),
                _Activity.get().getString(R.string.alert_dialog_message_delete_product_from_invoice),
                () -> removeCurrentProductFromInvoice(detail));
    }

    /**
     * On success, the in-process screen is opened again so it shows the invoice without the row.
     */
    private static void removeCurrentProductFromInvoice(DetailsOfTheInvoiceController detail) {
        DetailsOfTheInvoiceModel detailModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);
        long removed = detailModel.remove(detail);
        if (removed > 0) {
            FancyToast.makeText(_Activity.get(), "El producto fue removido de la factura correctamente", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
            new ADGCloseAndStartActivity(_Activity.get(), false, InvoiceInProcessView.class, R.string.app_name_large);
        } else {
            FancyToast.makeText(_Activity.get(), "El producto no pudo ser eliminado de la factura en proceso.", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
        }
    }

    /**
     * With ask true, the user confirms first; either way the printer is set up before the ticket
     * is built.
     */
    public static void printInvoice(InvoiceHeaderController invoiceHeader, boolean ask) {
        if (ask) {
            CreateDialog.YesNo(_Activity.get(), _Activity.get().getString(R.string.app_name_large),
                    _Activity.get().getString(R.string.alert_dialog_message_print_invoice),
                    () -> printOrEnabledPrinter(invoiceHeader));
        } else {
            printOrEnabledPrinter(invoiceHeader);
        }
    }

    /**
     * Starts the printer through PrinterRepository.init, then picks the wide layout when
     * _User.isDatecs350() is true and the 32-column layout otherwise.
     */
    private static void printOrEnabledPrinter(InvoiceHeaderController invoiceHeader) {
        PrinterRepository.init(() -> {
            if (_User.isDatecs350()) {
                printInvoice350(invoiceHeader);
            } else {
                printInvoice(invoiceHeader);
            }
        });
    }

    /**
     * Builds a 32-column tagged-text ticket for a saved invoice and prints it as one or more
     * printer jobs.
     */
    private static void printInvoice(InvoiceHeaderController invoiceHeader) {
        // Company
        CompaniesModel _CompanyModel = new CompaniesModel(_Activity.get());
        CompaniesController _Company = _CompanyModel.getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
        // Seller
        SellersModel _SellerModel = new SellersModel(_Activity.get(), _DeviceSetting);
        SellersController _Seller = _SellerModel.getSeller(_DeviceSetting.getDeviceSettingSellerCode());
        // Detail
        DetailsOfTheInvoiceModel detailModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);
        ArrayList<DetailsOfTheInvoiceController> details = detailModel.getAllInvoiceItems(invoiceHeader.getInvoiceID());
        int length = details.size();

        // Type 1 prints as "A CREDITO"; any other type prints as "DE CONTADO".
        String _invoiceType = invoiceHeader.getInvoiceType() == 1 ? "A CREDITO" : "DE CONTADO";

        // A credit invoice that is not void prints 2 copies, for example one for the customer;
        // anything else prints 1.
        final int _print = invoiceHeader.getInvoiceType() == 1 && invoiceHeader.getInvoiceNull() == 0 ? 2 : 1;

        // Each copy is a separate job, and each successful job marks the invoice printed and opens
        // the invoice list.
        for (int j = 0; j < _print; j++) {
            PrinterRepository.doJob(() -> {
                StringBuilder sb = new StringBuilder();
                sb.append("{reset}{left}").append(_Company.getCompanyName()).append("{br}");
                sb.append("{reset}{left}").append(_Company.getCompanyAddress()).append("{br}");
                sb.append("{reset}{left}").append(_Company.getCompanyRnc()).append("{br}");
                sb.append("{reset}{left}").append(_Company.getCompanyPhones()).append("{br}{br}");
                // The NCF block is printed only when the invoice has an NCF; unknown type codes
                // print an empty name.
                if (!ADGString.emptyOrNull(invoiceHeader.getInvoiceNCF())) {
                    sb.append("{reset}{left}TIPO NCF: {b}").append(getNCFTypeName(invoiceHeader.getInvoiceNCFType())).append("{/b}{br}");
                    sb.append("{reset}{left}NCF: {b}").append(invoiceHeader.getInvoiceNCF()).append("{/b}{br}{br}");
                }
                sb.append("{reset}{left}Fecha: ").append(DateTime.formatDateTime(invoiceHeader.getInvoiceDate())[0]).append(" Hora: ").append(DateTime.formatDateTime(invoiceHeader.getInvoiceDate())[1]).append("{br}");
                sb.append("{reset}{left}Cliente: ").append(invoiceHeader.getInvoiceCustomerCode()).append("{br}");
                // Long names and addresses are cut to 31 characters so each fits on one 32-column
                // line.
                sb.append("{reset}{left}").append(ADGString.substring(invoiceHeader.getInvoiceCustomerName(), 0, 31)).append("{br}");
                sb.append("{reset}{left}").append(ADGString.substring(invoiceHeader.getInvoiceCustomerAddress(), 0, 31)).append("{br}");
                sb.append("{reset}{left}Vendedor: ").append(_Seller.getSellerCode()).append("{br}");
                sb.append("{reset}{left}").append(ADGString.substring(_Seller.getSellerName(), 0, 31)).append("{br}{br}");
                sb.append("{reset}{center}{b}*** FACTURA ").append(_invoiceType).append(" ***{/b}{br}");
                sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
                sb.append("{reset}{left}CANT.").append(ADGString.space(7)).append("PRECIO").append(ADGString.space(7)).append("IMPORTE{br}");
                sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
                for (int i = 0; i < length; i++) {
                    String _value = "";
                    // Quantity is right-aligned in a 5-character field from its text. 3.0 has 3
                    // characters, so 2 spaces come first.
                    _value += ADGString.space(5 - Double.toString(details.get(i).getInvoiceItemQuantity()).trim().length()) + details.get(i).getInvoiceItemQuantity();
                    // Lines with a zero price or amount, such as deal gift rows, print
                    // "**OFERTA**" instead of price and amount.
                    if (details.get(i).getInvoiceItemListPrice() > 0 && details.get(i).getInvoiceItemAmount() > 0) {
                        _value += ADGString.space(13 - String.valueOf(details.get(i).getInvoiceItemListPrice()).trim().length()) + details.get(i).getInvoiceItemListPrice();
                        _value += ADGString.space(12 - ADGString.DecimalFormat(details.get(i).getInvoiceItemAmount()).trim().length()) + ADGString.DecimalFormat(details.get(i).getInvoiceItemAmount());
                    } else {
                        _value += ADGString.space(14) + "{b}**OFERTA{/b}**";
                    }

                    // Exempt lines ("=") get an " E" suffix.
                    if (details.get(i).getInvoiceItemTaxFormat().equals("=")) {
                        _value += " E";
                    }
                    sb.append("{reset}{left}").append(ADGString.substring(details.get(i).getInvoiceItemProductName(), 0, 31)).append("{br}");
                    sb.append("{reset}{left}").append(_value).append("{br}");
                }
                sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
                // Void invoices still print, with a large "DOCUMENTO NULO" mark above the totals.
                if (invoiceHeader.getInvoiceNull() == 1) {
                    sb.append("{reset}{center}{b}{w}{h}DOCUMENTO NULO{/h}{/w}{/b}{br}{br}{br}");
                }
                // Totals are right-aligned by padding to 11 or 13 characters after their labels.
                sb.append("{reset}{left}SUB-TOTAL {w}").append(ADGString.space(11 - ADGString.DecimalFormat(invoiceHeader.getInvoiceGrossAmount()).trim().length())).append(ADGString.DecimalFormat(invoiceHeader.getInvoiceGrossAmount())).append("{/w}{br}");
                sb.append("{reset}{left}DESCUENTO {w}").append(ADGString.space(11 - ADGString.DecimalFormat(invoiceHeader.getInvoiceDiscountAmount()).trim().length())).append(ADGString.DecimalFormat(invoiceHeader.getInvoiceDiscountAmount())).append("{/w}{br}");
                sb.append("{reset}{left}ITBIS {w}").append(ADGString.space(13 - ADGString.DecimalFormat(invoiceHeader.getInvoiceTaxAmount()).trim().length())).append(ADGString.DecimalFormat(invoiceHeader.getInvoiceTaxAmount())).append("{/w}{br}");
                sb.append("{reset}{left}TOTAL {w}").append(ADGString.space(13 - ADGString.DecimalFormat(invoiceHeader.getInvoiceAmount()).trim().length())).append(ADGString.DecimalFormat(invoiceHeader.getInvoiceAmount())).append("{/w}{br}{br}");
                // Credit invoices get a signature line.
                if (invoiceHeader.getInvoiceType() == 1) {
                    sb.append("{reset}{br}{br}").append(ADGString.repeat("-", 32)).append("{br}");
                    sb.append("{reset}{center}{s}Firma Cliente{/s} {w}{br}");
                }
                if (!ADGString.emptyOrNull(invoiceHeader.getInvoiceNote())) {
                    sb.append("{reset}{b}NOTAS:{/b}{br}");
                    sb.append("{reset}").append(invoiceHeader.getInvoiceNote()).append("{br}{br}");
                }
                if (_SettingController.getTaxIsInclude() == 1) {
                    sb.append("{reset}{center}{s}IMPUESTOS INCLUIDOS!{/s} {w}{br}");
                }
                sb.append("{reset}{center}").append(_Activity.get().getString(R.string.app_name_large_print)).append("{br}{br}");

                // The printer is reset, sent the text, fed 110 and flushed; an IOException reports
                // the failure and passes PrinterRepository.restart along with it.
                try {
                    System.out.println(PrinterRepository.printerInformation.getName());
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printTaggedText(sb.toString());
                    PrinterRepository.printer.feedPaper(110);

                    PrinterRepository.printer.flush();

                    // Marking happens only after a flush without errors.
                    markInvoiceAsPrinted(invoiceHeader.getInvoiceID());
                } catch (IOException e) {
                    e.printStackTrace();
                    PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);
                }
            });
        }
    }

    /**
     * Builds the 48-column ticket: centered company header, full names without cutting, and
     * optional logo and banner images around the text. It is always a single copy.
     */
    private static void printInvoice350(InvoiceHeaderController invoiceHeader) {
        // Company
        CompaniesModel _CompanyModel = new CompaniesModel(_Activity.get());
        CompaniesController _Company = _CompanyModel.getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
        // Seller
        SellersModel _SellerModel = new SellersModel(_Activity.get(), _DeviceSetting);
        SellersController _Seller = _SellerModel.getSeller(_DeviceSetting.getDeviceSettingSellerCode());
        // Detail
        DetailsOfTheInvoiceModel detailModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);
        ArrayList<DetailsOfTheInvoiceController> details = detailModel.getAllInvoiceItems(invoiceHeader.getInvoiceID());
        int length = details.size();

        String _invoiceType = invoiceHeader.getInvoiceType() == 1 ? "A CREDITO" : "DE CONTADO";
        // Column widths here are 48 characters: quantity padded to 12, price and amount
        // right-aligned in 18 each.
        PrinterRepository.doJob(() -> {
            StringBuilder sb = new StringBuilder();
            sb.append("{reset}{center}").append(_Company.getCompanyName()).append("{br}");
            sb.append("{reset}{center}").append(_Company.getCompanyAddress()).append("{br}");
            sb.append("{reset}{center}").append(_Company.getCompanyRnc()).append("{br}");
            sb.append("{reset}{center}").append(_Company.getCompanyPhones()).append("{br}{br}");
            if (!ADGString.emptyOrNull(invoiceHeader.getInvoiceNCF())) {
                sb.append("{reset}{left}TIPO NCF: {b}").append(getNCFTypeName(invoiceHeader.getInvoiceNCFType())).append("{/b}{br}");
                sb.append("{reset}{left}NCF: {b}").append(invoiceHeader.getInvoiceNCF()).append("{/b}{br}{br}");
            }
            sb.append("{reset}{center}{b}{w}{h}").append("FACTURA ").append(_invoiceType).append("{/h}{/w}{/b}{br}{br}");
            sb.append("{reset}{left}ID TRANSACCION: ").append(invoiceHeader.getInvoiceID()).append("{br}");
            sb.append("{reset}{left}FECHA: ").append(DateTime.formatDateTime(invoiceHeader.getInvoiceDate())[0]).append(" Hora: ").append(DateTime.formatDateTime(invoiceHeader.getInvoiceDate())[1]).append("{br}");
            sb.append("{reset}{left}CLIENTE: ").append(invoiceHeader.getInvoiceCustomerCode()).append(" - ").append(invoiceHeader.getInvoiceCustomerName()).append("{br}");
            sb.append("{reset}{left}VENDEDOR: ").append(_Seller.getSellerCode()).append(" - ").append(_Seller.getSellerName()).append("{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
            sb.append("{reset}{left}CANT.").append(ADGString.space(7)).append(ADGString.space(12)).append("PRECIO").append(ADGString.space(11)).append("IMPORTE{br}");
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
            for (int i = 0; i < length; i++) {
                sb.append("{reset}{left}").append(details.get(i).getInvoiceItemProductName()).append("{br}");
                sb.append("{reset}{left}")
                        .append(ADGString.DecimalFormat(details.get(i).getInvoiceItemQuantity())).append(ADGString.space(12 - ADGString.DecimalFormat(details.get(i).getInvoiceItemQuantity()).length()))
                        .append(ADGString.space(18 - ADGString.DecimalFormat(details.get(i).getInvoiceItemListPrice()).trim().length())).append(ADGString.DecimalFormat(details.get(i).getInvoiceItemListPrice()))
                        .append(ADGString.space(18 - ADGString.DecimalFormat(details.get(i).getInvoiceItemAmount()).trim().length())).append(ADGString.DecimalFormat(details.get(i).getInvoiceItemAmount()))
                        .append("{br}");
            }
            sb.append("{reset}").append(ADGString.repeat("-", 48)).append("{br}");
            if (invoiceHeader.getInvoiceNull() == 1) {
                sb.append("{reset}{center}{b}{w}{h}DOCUMENTO NULO{/h}{/w}{/b}{br}{br}{br}");
            }
            sb.append("{reset}{right}SUB-TOTAL {w}").append(ADGString.space(11 - ADGString.DecimalFormat(invoiceHeader.getInvoiceGrossAmount()).trim().length())).append(ADGString.DecimalFormat(invoiceHeader.getInvoiceGrossAmount())).append("{/w}{br}");
            sb.append("{reset}{right}DESCUENTO {w}").append(ADGString.space(11 - ADGString.DecimalFormat(invoiceHeader.getInvoiceDiscountAmount()).trim().length())).append(ADGString.DecimalFormat(invoiceHeader.getInvoiceDiscountAmount())).append("{/w}{br}");
            sb.append("{reset}{right}ITBIS {w}").append(ADGString.space(13 - ADGString.DecimalFormat(invoiceHeader.getInvoiceTaxAmount()).trim().length())).append(ADGString.DecimalFormat(invoiceHeader.getInvoiceTaxAmount())).append("{/w}{br}");
            sb.append("{reset}{right}TOTAL {w}").append(ADGString.space(13 - ADGString.DecimalFormat(invoiceHeader.getInvoiceAmount()).trim().length())).append(ADGString.DecimalFormat(invoiceHeader.getInvoiceAmount())).append("{/w}{br}{br}");
            if (invoiceHeader.getInvoiceType() == 1) {
                sb.append("{reset}{br}{br}").append(ADGString.repeat("-", 48)).append("{br}");
                sb.append("{reset}{center}{s}Firma Cliente{/s} {w}{br}");
            }
            if (!ADGString.emptyOrNull(invoiceHeader.getInvoiceNote())) {
                sb.append("{reset}{b}NOTAS:{/b}{br}");
                sb.append("{reset}").append(invoiceHeader.getInvoiceNote()).append("{br}{br}");
            }
            if (_SettingController.getTaxIsInclude() == 1) {
                sb.append("{reset}{center}{s}IMPUESTOS INCLUIDOS!{/s} {w}{br}");
            }
            sb.append("{reset}{center}").append(_Activity.get().getString(R.string.app_name_large_print)).append("{br}{br}");

            try {
                // The logo is read from the "SDMPICS" folder. Its pixels are copied into an array
                // of width × height and printed before the text; a missing image is skipped.
                Bitmap bitmap = ImageUtil.getImageFromSD("SDMPICS", "logo");
                if (bitmap != null) {
                    int x = bitmap.getWidth();
                    int y = bitmap.getHeight();
                    int[] intArray = new int[x * y];
                    bitmap.getPixels(intArray, 0, x, 0, 0, x, y);
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(intArray, x, y, 1, false);
                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.printTaggedText(sb.toString());

                // The banner is read the same way and printed after the text.
                Bitmap bitmapImageBanner = ImageUtil.getImageFromSD("SDMPICS", "banner");

                if (bitmapImageBanner != null) {
                    int x = bitmapImageBanner.getWidth();
                    int y = bitmapImageBanner.getHeight();
                    int[] intArray = new int[x * y];
                    bitmapImageBanner.getPixels(intArray, 0, x, 0, 0, x, y);
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printImage(intArray, x, y, 1, false);
                }

                PrinterRepository.printer.reset();
                PrinterRepository.printer.feedPaper(110);

                PrinterRepository.printer.flush();

                // A successful print marks the invoice and opens the invoice list.
                markInvoiceAsPrinted(invoiceHeader.getInvoiceID());
            } catch (IOException e) {
                e.printStackTrace();
                PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);
            }
        });
    }

    /**
     * Sets the printed flag on the invoice, clears the stored pending print ID to 0 and opens the
     * invoice list. A failed flag shows an error but still continues.
     */
    private static void markInvoiceAsPrinted(int invoice) {
        InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        if (_InvoiceHeaderModel.markInvoiceAsPrinted(invoice) <= 0) {
            _InvoiceHeaderModel.showingErrorMessage("La Factura no ha podido marcarse como impresa");
        }

        markInvoiceForPrinted(0);

        new ADGCloseAndStartActivity(_Activity.get(), false, InvoiceList.class, R.string.app_name_large);
    }

    /**
     * Returns true when the product may be sold to the invoice's customer. When a deal applies,
     * the customer's account type and the deal's customer list decide.
     */
    public static boolean checkIfProductCantBeSold(String _ProductReference) {
        boolean _return = true;
        String _Message = "";
        if (ADGString.emptyOrNull(_ProductReference)) {
            _return = false;
        }
        // Products are only checked while a temporary invoice exists; the first product found for
        // the reference becomes _ProductController.
        if (existsInvoiceInProcess(true)) {
            ProductsModel _ProductModel = new ProductsModel(_Activity.get(), _DeviceSetting);
            _ProductController = _ProductModel.getProductsByNameOrReference(_ProductReference, true, null, 2).get(0);
            // Only products with an offer whose minimum quantity is reached by _QtyTotal are
            // limited; every other product stays allowed.
            if (_ProductController.getProductOffer() > 0) {
                HeaderDealsModel headerDealsModel = new HeaderDealsModel(_Activity.get(), _DeviceSetting);
                HeaderDealsController headerDeals = headerDealsModel.getHeaderDeal(_ProductReference, _DealId);
                if (_QtyTotal >= headerDeals.getHeaderDealsQuantity()) {
                    InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
                    InvoiceHeaderController _InvoiceHeader = _InvoiceHeaderModel.getInvoiceHeaderTemporary();

                    CustomersModel customerModel = new CustomersModel(_Activity.get(), _DeviceSetting);
                    CustomersController customer = customerModel.getCustomerByCodeNew(_InvoiceHeader.getInvoiceCustomerCode(), true, null);

                    // An unknown customer leaves the product allowed.
                    if (customer != null) {
                        _Message = customer.getCustomerCode() + " - " + customer.getCustomerName();

                        DealsTypesOfAccountsReceivableModel dealsTypeAccountReceivableModel = new DealsTypesOfAccountsReceivableModel(_Activity.get());
                        ArrayList<DealsTypesOfAccountsReceivableController> dealsType = dealsTypeAccountReceivableModel.get(headerDeals.getHeaderDealsID(), _DeviceSetting.getDeviceSettingCompanyCode());

                        // A null type list skips the account-type check. An empty list allows
                        // everyone. A non-empty list allows only customers whose account type
                        // matches one entry.
                        if (dealsType != null) {
                            if (!dealsType.isEmpty()) {
                                // _return is set to false before each comparison, so it ends true
                                // only if a match breaks the loop.
                                for (int i = 0; i < dealsType.size(); i++) {
                                    _return = false;
                                    if (dealsType.get(i).getTypesAccountsReceivableID() == customer.getCustomerTypesAccountsReceivableID()) {
                                        _return = true;
                                        break;
                                    }
                                }
                                // Passing the type check still requires the deal's customer list
                                // to allow this customer.
                                if (_return) { // Customer puede comprar la Oferta
                                    _return = checkIfProductCanPurchaseToCustomer(headerDeals.getHeaderDealsID(), customer.getCustomerCode());
                                }
                            }
                        } else {
                            _return = checkIfProductCanPurchaseToCustomer(headerDeals.getHeaderDealsID(), customer.getCustomerCode());
                        }
                    }
                }
            }
        }
        // The dialog uses _Message, which holds the customer code and name when a customer was
        // found; otherwise it is empty.
        if (!_return && _showDialog) {
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El producto [" + _ProductReference + " - " + _ProductController.getProductName() + "] no esta permitido para ser vendido al cliente [" + _Message + "]");
        }
        return _return;
    }

    /**
     * An empty customer list for the deal allows everyone; otherwise the code must match one
     * entry, ignoring case.
     */
    private static boolean checkIfProductCanPurchaseToCustomer(int deal_id, String customerCode) {
        boolean _return = true;
        OffersCustomersModel offersCustomerModel = new OffersCustomersModel(_Activity.get(), _DeviceSetting);
        ArrayList<OffersCustomersController> offersCustomer = offersCustomerModel.getOffersCustomers(deal_id);
        if (!offersCustomer.isEmpty()) {
            _return = false;
            for (int i = 0; i < offersCustomer.size(); i++) {
                if (offersCustomer.get(i).getCustomerCode().equalsIgnoreCase(customerCode)) {
                    _return = true;
                    break;
                }
            }
        }
        return _return;
    }

    /**
     * Builds one JSON object per invoice header for upload, with payment fields and a details
     * string. With onlySync, only headers with status 0 are included.
     */
    public static JSONArray Sending(boolean onlySync) {
        String _whereArg = "";
        if (onlySync) {
            _whereArg = " AND h.status = 0";
        }
        InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        // The where clause is added to the model's query as is, so it must begin with " AND".
        ArrayList<InvoiceHeaderController> _ListInvoiceHeader = _InvoiceHeaderModel.getAllInvoiceHeader(_whereArg, false, true);
        int length = _ListInvoiceHeader.size();
        JSONObject jsonObject;

        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < length; i++) {
            InvoiceHeaderController _InvoiceHeader = _ListInvoiceHeader.get(i);
            try {
                jsonObject = new JSONObject();
                jsonObject.put(CommonModel.getKeyCompanyId(), _InvoiceHeader.getInvoiceCompanyID());
                jsonObject.put(CommonModel.getKeyCostCenterCode(), _InvoiceHeader.getInvoiceCostCenterCode());
                jsonObject.put(CommonModel.getKeyInvoiceId(), _InvoiceHeader.getInvoiceID());
                jsonObject.put(CommonModel.getKeyCustomerCode(), _InvoiceHeader.getInvoiceCustomerCode());
                jsonObject.put(CommonModel.getKeySellerCode(), _InvoiceHeader.getInvoiceSellerCode());
                jsonObject.put(CommonModel.getKeyBoxCode(), _InvoiceHeader.getInvoiceBox());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceNcfType(), _InvoiceHeader.getInvoiceNCFType());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceNcf(), _InvoiceHeader.getInvoiceNCF());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceNcfExpirationDate(), _InvoiceHeader.getInvoiceNCFExpirationDate());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceDate(), _InvoiceHeader.getInvoiceDate());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceDateFinish(), _InvoiceHeader.getInvoiceDateFinish());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceGrossAmount(), _InvoiceHeader.getInvoiceGrossAmount());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceDiscountAmount(), _InvoiceHeader.getInvoiceDiscountAmount());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceDiscountPercent(), _InvoiceHeader.getInvoiceDiscountPercent());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceTaxAmount(), _InvoiceHeader.getInvoiceTaxAmount());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceTaxedAmount(), _InvoiceHeader.getInvoiceTaxedAmount());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceType(), _InvoiceHeader.getInvoiceType());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceNote(), _InvoiceHeader.getInvoiceNote());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceLatitude(), _InvoiceHeader.getLatitude());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceLongitude(), _InvoiceHeader.getLongitude());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceNull(), _InvoiceHeader.getInvoiceNull());
                jsonObject.put(InvoiceHeaderModel.getKeyPrinted(), _InvoiceHeader.getInvoicePrinted());
                jsonObject.put(InvoiceHeaderModel.getKeyCashAmount(), _InvoiceHeader.getCashAmount());
                jsonObject.put(InvoiceHeaderModel.getKeyCheckAmount(), _InvoiceHeader.getCheckAmount());
                jsonObject.put(InvoiceHeaderModel.getKeyCheckAccount(), _InvoiceHeader.getCheckAccount());
                jsonObject.put(InvoiceHeaderModel.getKeyCheckNumber(), _InvoiceHeader.getCheckNumber());
                jsonObject.put(InvoiceHeaderModel.getKeyBankCode(), _InvoiceHeader.getBankAccount());
                jsonObject.put(InvoiceHeaderModel.getKeyFuturisticCheck(), _InvoiceHeader.getFuturisticCheck());
                jsonObject.put(InvoiceHeaderModel.getKeyFuturisticCheckDate(), _InvoiceHeader.getFuturisticCheckDate());
                jsonObject.put(InvoiceHeaderModel.getKeyCardAmount(), _InvoiceHeader.getCardAmount());
                jsonObject.put(InvoiceHeaderModel.getKeyCardNumber(), _InvoiceHeader.getCardNumber());
                jsonObject.put(InvoiceHeaderModel.getKeyCardBank(), _InvoiceHeader.getCardBank());
                // Every payload is sent with status 0 and the current time as the send date,
                // whatever its local status.
                jsonObject.put(CommonModel.getKeyStatus(), 0);
                jsonObject.put(CommonModel.getKeyDateSent(), DateTime.getDateTime24());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceDetailsCount(), _InvoiceHeader.getInvoiceDetailsCount());
                // getInvoiceDetail reads its rows by the static _InvoiceID, so it must be set to
                // this header's ID just before the call.
                _InvoiceID = _InvoiceHeader.getInvoiceID();
                jsonObject.put("invoice_detail", getInvoiceDetail(_InvoiceHeader));

                // When building one header throws, a message is shown and only that invoice is
                // left out; the loop goes on.
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                _InvoiceHeaderModel.showingErrorMessage(e.getMessage());
            }
        }

        return jsonArray;
    }

    /**
     * Same export for headers with status 1 when onlySync is set. This payload carries fewer
     * payment fields and no send date or row count.
     */
    public static JSONArray SendingSynchronized(boolean onlySync) {
        String _whereArg = "";
        if (onlySync) {
            _whereArg = " AND h.status = 1";
        }
        InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        ArrayList<InvoiceHeaderController> _ListInvoiceHeader = _InvoiceHeaderModel.getAllInvoiceHeader(_whereArg, false, true);
        int length = _ListInvoiceHeader.size();
        JSONObject jsonObject;

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < length; i++) {
            InvoiceHeaderController _InvoiceHeader = _ListInvoiceHeader.get(i);
            try {
                jsonObject = new JSONObject();
                jsonObject.put(CommonModel.getKeyCompanyId(), _InvoiceHeader.getInvoiceCompanyID());
                jsonObject.put(CommonModel.getKeyCostCenterCode(), _InvoiceHeader.getInvoiceCostCenterCode());
                jsonObject.put(CommonModel.getKeyInvoiceId(), _InvoiceHeader.getInvoiceID());
                jsonObject.put(CommonModel.getKeyCustomerCode(), _InvoiceHeader.getInvoiceCustomerCode());
                jsonObject.put(CommonModel.getKeySellerCode(), _InvoiceHeader.getInvoiceSellerCode());
                jsonObject.put(CommonModel.getKeyBoxCode(), _InvoiceHeader.getInvoiceBox());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceNcfType(), _InvoiceHeader.getInvoiceNCFType());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceNcf(), _InvoiceHeader.getInvoiceNCF());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceNcfExpirationDate(), _InvoiceHeader.getInvoiceNCFExpirationDate());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceDate(), _InvoiceHeader.getInvoiceDate());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceDateFinish(), _InvoiceHeader.getInvoiceDateFinish());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceGrossAmount(), _InvoiceHeader.getInvoiceGrossAmount());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceDiscountAmount(), _InvoiceHeader.getInvoiceDiscountAmount());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceDiscountPercent(), _InvoiceHeader.getInvoiceDiscountPercent());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceTaxAmount(), _InvoiceHeader.getInvoiceTaxAmount());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceTaxedAmount(), _InvoiceHeader.getInvoiceTaxedAmount());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceType(), _InvoiceHeader.getInvoiceType());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceNote(), _InvoiceHeader.getInvoiceNote());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceLatitude(), _InvoiceHeader.getLatitude());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceLongitude(), _InvoiceHeader.getLongitude());
                jsonObject.put(InvoiceHeaderModel.getKeyInvoiceNull(), _InvoiceHeader.getInvoiceNull());
                jsonObject.put(InvoiceHeaderModel.getKeyPrinted(), _InvoiceHeader.getInvoicePrinted());
                jsonObject.put(InvoiceHeaderModel.getKeyCashAmount(), _InvoiceHeader.getCashAmount());
                jsonObject.put(InvoiceHeaderModel.getKeyCheckAmount(), _InvoiceHeader.getCheckAmount());
                jsonObject.put(InvoiceHeaderModel.getKeyCheckAccount(), _InvoiceHeader.getCheckAccount());
                jsonObject.put(InvoiceHeaderModel.getKeyCheckNumber(), _InvoiceHeader.getCheckNumber());
                jsonObject.put(InvoiceHeaderModel.getKeyBankCode(), _InvoiceHeader.getBankAccount());
                jsonObject.put(CommonModel.getKeyStatus(), 0);
                _InvoiceID = _InvoiceHeader.getInvoiceID();
                jsonObject.put("invoice_detail", getInvoiceDetail(_InvoiceHeader));

                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                _InvoiceHeaderModel.showingErrorMessage(e.getMessage());
            }
        }
        return jsonArray;
    }

    /**
     * Returns the rows of invoice _InvoiceID as a JSON string of the form {"detail":[...]}. The
     * caller stores it as a string value, not as a nested object.
     */
    private static String getInvoiceDetail(InvoiceHeaderController _InvoiceHeader) {
        DetailsOfTheInvoiceModel _DetailsInvoiceModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);
        ArrayList<DetailsOfTheInvoiceController> _ListDetailsInvoices = _DetailsInvoiceModel.getAllInvoiceItems(_InvoiceID);
        int length = _ListDetailsInvoices.size();
        DetailsOfTheInvoiceController _DetailsInvoice;
        JSONObject jsonObject, parent = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < length; i++) {
            _DetailsInvoice = _ListDetailsInvoices.get(i);
            try {
                jsonObject = new JSONObject();
                jsonObject.put(CommonModel.getKeyCompanyId(), _InvoiceHeader.getInvoiceCompanyID());
                jsonObject.put(CommonModel.getKeyCostCenterCode(), _InvoiceHeader.getInvoiceCostCenterCode());
                // The order-ID key carries the invoice ID, and the deal-ID key carries the row's
                // offer ID.
                jsonObject.put(CommonModel.getKeyOrderId(), _InvoiceHeader.getInvoiceID());
                jsonObject.put(CommonModel.getKeyProductReference(), _DetailsInvoice.getInvoiceItemProductReference());
                jsonObject.put(CommonModel.getKeyWarehouseCode(), _DetailsInvoice.getInvoiceItemWarehouseCode());
                jsonObject.put(CommonModel.getKeyUnitId(), _DetailsInvoice.getInvoiceItemUniteID());
                jsonObject.put(DetailsOfTheInvoiceModel.getKeyInvoiceItemQuantityUnit(), _DetailsInvoice.getInvoiceItemQuantityUnit());
                jsonObject.put(DetailsOfTheInvoiceModel.getKeyInvoiceItemQuantityBox(), _DetailsInvoice.getInvoiceItemQuantityBox());
                jsonObject.put(DetailsOfTheInvoiceModel.getKeyInvoiceItemQuantity(), _DetailsInvoice.getInvoiceItemQuantity());
                jsonObject.put(DetailsOfTheInvoiceModel.getKeyInvoiceItemSalePrice(), _DetailsInvoice.getInvoiceItemSalePrice());
                jsonObject.put(DetailsOfTheInvoiceModel.getKeyInvoiceItemListPrice(), _DetailsInvoice.getInvoiceItemListPrice());
                jsonObject.put(DetailsOfTheInvoiceModel.getKeyInvoiceItemTaxAmount(), _DetailsInvoice.getInvoiceItemTaxAmount());
                jsonObject.put(DetailsOfTheInvoiceModel.getKeyInvoiceItemTaxPercent(), _DetailsInvoice.getInvoiceItemTaxPercent());
                jsonObject.put(DetailsOfTheInvoiceModel.getKeyInvoiceItemTaxFormat(), _DetailsInvoice.getInvoiceItemTaxFormat());
                jsonObject.put(DetailsOfTheInvoiceModel.getKeyInvoiceItemAmount(), _DetailsInvoice.getInvoiceItemAmount());
                jsonObject.put(DetailsOfTheInvoiceModel.getKeyInvoiceItemDate(), _DetailsInvoice.getInvoiceItemDate());
                jsonObject.put(CommonModel.getKeyDealId(), _DetailsInvoice.getInvoiceItemOfferID());
                jsonObject.put(DetailsOfTheInvoiceModel.getKeyQuantityEquivalent(), _DetailsInvoice.getQuantityEquivalent());
                jsonObject.put(DetailsOfTheInvoiceModel.getKeyProductCode(), _DetailsInvoice.getInvoiceItemProductCode());

                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                _DetailsInvoiceModel.showingErrorMessage(e.getMessage());
            }
        }
        // A failure here is shown as an error, and the returned string then has no "detail" key.
        try {
            parent.put("detail", jsonArray);
        } catch (JSONException e) {
            _DetailsInvoiceModel.showingErrorMessage(" Mi Error: " + e.getMessage());
        }
        return parent.toString();
    }

    /**
     * Reads the server's reply to an upload and returns how many invoices the model marked as
     * synchronized, or 0 on any problem.
     */
    public static long getResponse(String _response) {
        long _return = 0;
        try {
            JSONObject response = new JSONObject(_response);
            // An "error": true reply shows the server's message and marks nothing.
            if (response.has("error") && response.getBoolean("error")) {
                CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), response.getString("message"));
            } else {
                InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
                // The "invoices" array of the reply is handed to the model, which marks those
                // invoices.
                _return = _InvoiceHeaderModel.markInvoiceAsSynchronized(response.getJSONArray("invoices"));
            }
        } catch (Exception e) {
            // Bad JSON or a missing key lands here and shows the exception message.
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), e.getMessage());
        }
        return _return;
    }

    /**
     * Asks the header model whether unsynchronized invoices remain.
     */
    public static boolean verifyInvoiceUnsynchronized() {
        InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        return _InvoiceHeaderModel.unsynchronized();
    }

    /**
     * Asks the header model whether any synchronized invoice exists.
     */
    public static boolean verifyInvoiceSynchronized() {
        InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        return _InvoiceHeaderModel.Synchronized();
    }

    /**
     * Reads the customer of the current invoice, trims the type and also stores it in
     * CustomerNCFType. It gives "" when there is no customer.
     */
    private static String customerNCFType() {
        CustomerNCFType = "";
        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);
        ArrayList<CustomersController> customersController = customersModel.getCustomerInvoice();
        if (customersController != null && !customersController.isEmpty()) {
            // The type is trimmed so that a padded value still matches "14" in the tax checks.
            CustomerNCFType = customersController.get(0).getCustomerNCFType().trim();
        }

        return CustomerNCFType;
    }

    /**
     * Maps the NCF type code to the text printed on tickets; any code not listed gives "".
     */
    private static String getNCFTypeName(String codeType) {
        String _return = "";
        switch (codeType) {
            case "01":
                _return = "VALIDA P/CREDITO FISCAL";
                break;
            case "02":
                _return = "CONSUMIDOR FINAL";
                break;
            case "14":
                _return = "REGIMEN ESPECIAL";
                break;
            case "15":
                _return = "GUBERNAMENTAL";
                break;
        }
        return _return;
    }

    /**
     * Voided invoices report that they are void; otherwise, after a yes, _markInvoiceAsNull voids
     * _InvoiceID.
     */
    public static void markInvoiceAsNull() {
        if (_InvoiceNull == 1) {
            showingDiscountMessage("La Factura No. [" + _InvoiceID + "] ya esta NULA.");
        } else {
            CreateDialog.YesNo(_Activity.get(), _Activity.get().getString(R.string.app_name_large),
                    _Activity.get().getString(R.string.invoice_null) + ". Factura No. [" + _InvoiceID + "]",
                    InvoiceRepository::_markInvoiceAsNull);
        }
    }

    /**
     * Opens the invoice list only when the model reports that a row was changed.
     */
    private static void _markInvoiceAsNull() {
        InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        if (_InvoiceHeaderModel.markInvoiceAsNull(_InvoiceID) > 0) {
            new ADGCloseAndStartActivity(_Activity.get(), false, InvoiceList.class, R.string.app_name_large);
        }
    }

    /**
     * Commits a header built elsewhere, following the same steps as the credit path of
     * _saveInvoice: insert, tie rows, move rows, delete the temporary header, mark for printing,
     * then sync or navigate.
     */
    public static void markInvoiceConfirmed(InvoiceHeaderController invoiceHeader, final Runnable runnableError) {
        String[] _session = getSessionVars();
        InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        DetailsOfTheInvoiceModel detailModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);

        // The row count is taken from the temporary rows while they still exist.
        invoiceHeader.setInvoiceDetailsCount(detailModel.getTemporary(null).size());

        long create = _InvoiceHeaderModel.createNewInvoice(invoiceHeader);

        // A failed header insert returns without a message and without calling runnableError.
        if (create <= 0) return;

        // Rows are tied to inserted_id before they are moved. A failure stops the commit here, and
        // the temporary rows stay in place.
        long setItemID = detailModel.setInvoiceItemID(_InvoiceHeaderModel.inserted_id);
        if (setItemID <= 0) {
            CommonModel commonModel = new CommonModel(_Activity.get());
            commonModel.showingErrorMessage("Ha ocurrido un error al asignar el No. de la factura.");
            if (runnableError != null) {
                runnableError.run();
            }

            return;
        }
        long saved = detailModel.saveInvoiceItemInFinalTable(_InvoiceHeaderModel.inserted_id, _session[0]);
        if (saved <= 0) {
            CommonModel commonModel = new CommonModel(_Activity.get());
            commonModel.showingErrorMessage("Ha ocurrido un error al guardar la factura.");
            if (runnableError != null) {
                runnableError.run();
            }

            return;
        }

        // The temporary header is deleted only after the rows reached the final table.
        _InvoiceHeaderModel.deleteInvoiceHeaderTemporary();

        // Unlike _saveInvoice, product filters are not cleared here.
        if (_SettingController.getPrintInvoicesAutomatically() == 1) {
            markInvoiceForPrinted(_InvoiceHeaderModel.inserted_id);
        }

        Runnable closeActivity = () -> {
            if (invoiceHeader.getInvoiceCustomerCode() != null && !invoiceHeader.getInvoiceCustomerCode().isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putString("customer_code", invoiceHeader.getInvoiceCustomerCode());
                bundle.putLong("print", _InvoiceHeaderModel.inserted_id);
                bundle.putBoolean("print_invoice", true);
                new ADGCloseAndStartActivity(_Activity.get(), false, CustomerDashActivity.class, R.string.app_name_large, bundle);
            } else {
                String[] invoiceRequestKeys = {"print"};
                String[] invoiceRequestValues = {"1"};
                ArrayList<String[]> putExtras = new ArrayList<>();
                putExtras.add(invoiceRequestKeys);
                putExtras.add(invoiceRequestValues);
                if (_SettingController.getPrintInvoicesAutomatically() == 0) {
                    new ADGCloseAndStartActivity(_Activity.get(), false, InvoiceList.class, R.string.app_name_large);
                } else {
                    new ADGCloseAndStartActivity(_Activity.get(), false, InvoiceList.class, R.string.app_name_large, putExtras);
                }
            }
        };

        // With instant sync off, navigation happens at once. Otherwise InvoiceSync calls
        // closeActivity after the upload, and a missing network shows a toast before navigating.
        if (_SettingController.getSyncTransactionCompleted() == 0) {
            closeActivity.run();
        } else {
            Connectivity.isNetworkAvailable(_Activity.get(), false, false, () -> {
                HostsModel hm = new HostsModel(_Activity.get());
                HostsController hc = hm.getHost();
                SyncBaseModel.syncLog = null;
                new UpdateNcfSequenceTask(new NCFSequenceModel(_Activity.get(), _DeviceSetting), new HostsModel(_Activity.get())).Update();
                new InvoiceSync(_Activity.get(), hc.getHostID(), null, closeActivity);
            }, () -> {
                FancyToast.makeText(_Activity.get(), "No existe conexión a Internet o Plan de datos para el dispositivo.", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();

                closeActivity.run();
            });
        }
    }

    /**
     * Stores the invoice waiting to be printed in the "invoice_for_print" preferences. Passing 0
     * clears it, as markInvoiceAsPrinted does.
     */
    public static void markInvoiceForPrinted(long invoiceID) {
        sharedPreference = _Activity.get().getSharedPreferences("invoice_for_print", Context.MODE_PRIVATE);
        SharedPreferences.Editor _edit = sharedPreference.edit();
        _edit.putLong("invoice", invoiceID);
        _edit.apply();
    }

    /**
     * Returns the stored pending invoice ID, or 0 when none was stored.
     */
    public static long getInvoiceForPrinted() {
        sharedPreference = _Activity.get().getSharedPreferences("invoice_for_print", Context.MODE_PRIVATE);
        return sharedPreference.getLong("invoice", 0);
    }

    /**
     * Returns the first header for the ID, so the invoice must exist.
     */
    public static InvoiceHeaderController getInvoice(long invoiceID) {
        InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);

        return _InvoiceHeaderModel.getInvoiceHeader(invoiceID).get(0);
    }
}
