/*
 * Runs the quotation workflow through static state shared by all of its methods. Callers load a
 * product, quantities and prices into the public fields. calculationsOrderItems prices one line
 * from them, and addItemToCurrentOrder checks that line and stores it in the temporary detail
 * table. recalculateOrderDetail then totals the temporary lines into the _Order* fields, and
 * saveOrder or saveOrderByWarehouse copies the temporary header, details and walk-in customer data
 * into the final tables. Other methods edit, delete and print saved quotations, build the JSON
 * arrays sent during sync, and mark headers as synchronized from the server reply.
 */
package com.pelranix.sdmv2.repositories;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGAlertDialog;
import com.pelranix.sdmv2.adgu.libs.ADGMath;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DealsTypesOfAccountsReceivableController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.HeaderDealsController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.controllers.OffersCustomersController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.ProductWarehousesController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.controllers.UsersWarehousesController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DealsTypesOfAccountsReceivableModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.HeaderDealsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OffersCustomersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.models.products.ProductWarehousesModel;
import com.pelranix.sdmv2.models.products.ProductsFilterModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashQuotationModel;
import com.pelranix.sdmv2.updates.sync.QuotationSync;
import com.pelranix.sdmv2.updates.sync.SyncBaseModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.pelranix.sdmv2.utils.toast.ToastUtil;
import com.pelranix.sdmv2.views.forms.QuotationAddProductExpressForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.pelranix.sdmv2.views.lists.QuotationsList;
import com.pelranix.sdmv2.views.views.CustomersReadByBarCodeQuotation;
import com.pelranix.sdmv2.views.views.QuotationInProcessView;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method here is static, so the class holds exactly one quotation in progress for
 * the whole process. Each step reads values left by the step before it. The activity, device
 * settings, settings controller, user and seller it uses (_Activity, _DeviceSetting,
 * _SettingController, _User, _Seller) are read here but not declared here.
 */
public class QuotationsRepository extends Repository {

    /**
     * The product being priced or checked. Callers set it, but recalculateOrderDetail and
     * checkIfProductCantBeSold replace it with each product they load. After those calls it holds
     * the last product they processed.
     */
    public static ProductsController _ProductController;
    public static CustomersController customer;
    /**
     * Id of the saved quotation that deleteCurrentOrder and editCurrentOrder act on. Sending and
     * SendingSynchronized overwrite it for each header, because getOrderDetail and getCustomerCash
     * read their rows by this field rather than by the header they receive.
     */
    public static int _OrderID = 0;
    /**
     * Copied unchanged into the header that saveOrder and saveOrderByWarehouse create.
     */
    public static int _OrderType = 0;
    /**
     * Unit chosen for the line. It is stored on the detail, and checkPrice uses it to fetch that
     * unit's last cost.
     */
    public static int _UnitId = 0;
    /**
     * Offer applied to the line. When it is above zero, addItemToCurrentOrder and
     * checkIfProductCantBeSold load that deal directly instead of searching for one by quantity
     * and customer. It goes back to 0 when the quantity misses the deal minimum or the customer
     * may not buy the product.
     */
    public static int _DealId = 0;
    /**
     * Reused scratch value. Inside calculationsOrderItems it first holds the per-unit tax and then
     * the final line total, quantity times net price.
     */
    public static double _ItemAmount = 0.0;
    public static double _ItemListPrice = 0.0;
    /**
     * Units typed by the seller, added straight into _QtyTotal.
     */
    public static double _QtyUnit = 0.0;
    /**
     * Boxes typed by the seller. They count only when the boxes setting is 1, and are converted to
     * units through the product packaging.
     */
    public static double _QtyBox = 0.0;
    /**
     * Derived total units for the line, written by calculationsOrderItems. addItemToCurrentOrder
     * rejects a line when this is zero or less.
     */
    public static double _QtyTotal = 0.0;
    /**
     * Equivalent quantity, copied as given onto the stored detail.
     */
    public static double _QuantityEquivalent = 0.0;
    /**
     * Net unit price after the line discounts, with tax added on the taxed path. It is multiplied
     * by _QtyTotal to give the line amount.
     */
    public static double _OrderItemPriceNet = 0.0;
    /**
     * Automatic or offer discount percent for the line. A deal of type 3 sets it in
     * addItemToCurrentOrder, and it is applied to the gross unit price.
     */
    public static double _OrderItemDiscountPercent = 0.0;
    /**
     * Per-unit money value of the discount. After calculationsOrderItems it holds the automatic
     * and the manual discount added together.
     */
    public static double _OrderItemDiscountAmount = 0.0;
    /**
     * Order totals from here to _OrderAmount are filled only by recalculateOrderDetail. saveOrder
     * copies them into the final header, so a recalculation must run first.
     */
    public static double _OrderGrossAmount = 0.0;
    public static double _OrderDiscountAmount = 0.0;
    /**
     * Order-level discount percent entered by the seller. validateDiscount clamps it against the
     * customer, the seller or the range 0 to 100, depending on settings.
     */
    public static double _OrderDiscountPercent = 0.0;
    public static double _OrderTaxAmount = 0.0;
    public static double _OrderAmount = 0.0;
    /**
     * Discount percent typed by the seller for this line. addItemToCurrentOrder rejects it when it
     * is above the seller's maximum discount percent.
     */
    public static double _OrderItemManualDiscountPercent = 0.0;
    /**
     * Per-unit money value of the manual discount. checkMinimumPrice subtracts it from the list
     * price when discounts count toward the minimum price.
     */
    public static double _OrderItemManualDiscountAmount = 0.0;
    /**
     * Lowest unit price allowed for the line. checkMinimumPrice compares it against the list
     * price, with or without the manual discount depending on settings.
     */
    public static double _ItemMinimumPrice = 0.0;
    public static double _ItemTaxAmount = 0.0;
    public static double _ItemGrossPrice = 0.0;
    /**
     * Tax percent of the current line. It stays 0 when the line is exempt or the customer's NCF
     * type is "3".
     */
    private static double _ItemTaxPercent = 0.0;
    /**
     * Per-line discount accumulator used only inside recalculateOrderDetail. It holds the order
     * share plus the line discounts.
     */
    private static double _ItemDiscountAmount = 0.0;
    /**
     * Sum of line bases after line discounts on taxed lines. It is saved as the header's taxed
     * amount.
     */
    private static double _OrderTaxableAmount = 0.0;
    public static String _OrderNote = "";
    public static String _WarehouseCode = "";
    /**
     * Marks how tax was handled for the line, stored on the detail: "-" when the price already
     * includes tax, "+" when tax is added, "=" when no tax applies.
     */
    private static String _ItemTaxFormat = "";
    /**
     * Cached NCF type of the quotation customer, refreshed by customerNCFType() before each
     * calculation.
     */
    private static String CustomerNCFType = "";
    /**
     * Customer label, code and name, used in the "not allowed to sell" dialog of
     * checkIfProductCantBeSold.
     */
    private static String _Message = "";

    /**
     * Returns the working fields to zero or empty and drops the current product. _DealId and the
     * public customer field are not touched here, so a deal id set earlier is still present after
     * a reset.
     */
    public static void reset() {

        _ProductController = null;
        _OrderID = 0;
        _QtyUnit = 0.0;
        _QtyBox = 0.0;
        _QtyTotal = 0.0;
        _OrderType = 0;
        _UnitId = 0;
        _ItemAmount = 0.0;
        _ItemTaxPercent = 0.0;
        _ItemTaxAmount = 0.0;
        _ItemListPrice = 0.0;
        _ItemGrossPrice = 0.0;
        _ItemDiscountAmount = 0.0;
        _QuantityEquivalent = 0.0;
        _OrderItemPriceNet = 0.0;
        _OrderItemDiscountPercent = 0.0;
        _OrderItemDiscountAmount = 0.0;
        _OrderItemManualDiscountPercent = 0.0;
        _OrderItemManualDiscountAmount = 0.0;
        _OrderGrossAmount = 0.0;
        _OrderDiscountAmount = 0.0;
        _OrderDiscountPercent = 0.0;
        _OrderTaxAmount = 0.0;
        _OrderTaxableAmount = 0.0;
        _OrderAmount = 0.0;
        _ItemTaxFormat = "";
        _OrderNote = "";
        CustomerNCFType = "";
        _Message = "";
        _WarehouseCode = "";
        _ItemMinimumPrice = 0.0;
    }



    /**
     * Loads the quotation customer and shows it in a custom dialog built from
     * R.layout.dialog_customers_info, with a single OK button.
     */
    public static void displayCustomerInformation() {

        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);
        ArrayList<CustomersController> customersController = customersModel.getCustomerQuotation();

        // The view filling is wrapped in a runnable and handed to CustomInfo together with the
        // layout id. It reads ADGAlertDialog.viewObject, so it has to run once that reference
        // holds the inflated dialog view.
        Runnable runnableLinksObjectToView = () -> linksObjectToAlertDialog(customersController);

        ADGAlertDialog.setTitle("INFORMACION DEL CLIENTE");
        ADGAlertDialog.setIcon(4);
        ADGAlertDialog.setMessagePositiveButton("OK");
        ADGAlertDialog.CustomInfo(_Activity.get(), R.layout.dialog_customers_info, runnableLinksObjectToView);

    }

    /**
     * Copies name, phone and balance of the first customer in the list into the dialog. With a
     * null or empty list, or no dialog view, the text views keep whatever the layout defines.
     */
    private static void linksObjectToAlertDialog(ArrayList<CustomersController> customersController) {

        if (ADGAlertDialog.viewObject != null && ADGAlertDialog.viewObject.get() != null) {
            TextView textViewCustomerName = ADGAlertDialog.viewObject.get().findViewById(R.id.textViewCustomerName);
            TextView textViewCustomerPhone = ADGAlertDialog.viewObject.get().findViewById(R.id.textViewCustomerPhone);
            TextView textViewCustomerBalance = ADGAlertDialog.viewObject.get().findViewById(R.id.textViewCustomerBalance);

            if (customersController != null && !customersController.isEmpty()) {
                textViewCustomerName.setText(customersController.get(0).getCustomerName());
                textViewCustomerPhone.setText(customersController.get(0).getCustomerPhone());
                // The balance is shown with a thousands separator and two decimals, so 1234.5
                // becomes "1,234.50".
                textViewCustomerBalance.setText(new DecimalFormat("#,###.00").format(customersController.get(0).getCustomerBalance()));
            }
        }


    }


    /**
     * Prices one line from the public fields _QtyUnit, _QtyBox, _ItemListPrice,
     * _ProductController, _OrderItemDiscountPercent and _OrderItemManualDiscountPercent. It leaves
     * the total units, gross unit price, per-unit discount, net unit price, line tax and line
     * amount in the static fields. Traced example: 3 boxes of 12 plus 4 units at a tax-included
     * price of 118 with 18% tax, a 10% offer and a 5% manual discount. That gives 40 units, gross
     * 100, discount 15, unit tax 15.3, net 100.3, line tax 612 and amount 4012.
     */
    public static void calculationsOrderItems() {
        //SE RECIBEN VALORES DENTRO DE LOS PARAMETROS PUBLICOS:
        //QtyUnit = CANTIDAD DE UNIDADES A LA VENTA
        //QtyBox = CANTIDAD DE CAJAS A LA VENTA
        //ItemListPrice = PRECIO DE LA UNIDAD SELECCIONADA
        //ProductController = EL PRODUCTO QUE SE ESTA UTILIZANDO EN LA FACTURACION.

        //INICIAR VALORES DE CALCULO PARA ITEM DE FACTURACION.
        _ItemAmount = 0.0;
        // The line outputs are cleared first so that values from a previous product cannot leak
        // into this one. _OrderItemPriceNet is not cleared here and only gets a new value when a
        // product is set.
        _QtyTotal = 0.0;
        _ItemTaxFormat = "";
        _ItemTaxAmount = 0.0;
        _ItemTaxPercent = 0.0;
        _ItemGrossPrice = 0.0;

        _OrderItemDiscountAmount = 0.0;
        _OrderItemManualDiscountAmount = 0.0;

        if (_ProductController != null) {
            //PRIMERO CHEQUEAR SI LA CANTIDAD DE CAJAS A LA VENTA SI ES MAYOR A 0, LUEGO CALCULAR SU VALOR
            //CON LA CANTIDAD DE UNIDADES QUE TIENE EL PRODUCTO EN SU EMPAQUE.
            if (_QtyBox > 0 && _SettingController.getOrderBoxes() == 1) {
                //SI EL PRODUCTO NO POSEE EMPAQUE TOMARA COMO CONSTANTE DEL EMPAQUE "1"
                //Y LA CANTIDAD DE CAJAS SERA IGUAL AL DE UNIDADES.
                _QtyTotal = _ProductController.getProductPackaging() > 0 ? _QtyBox * _ProductController.getProductPackaging() : _QtyBox;
            }

            //SI LA CANTIDAD DE UNIDADES ES MAYOR A 0, SE SUMARAN AL VALOR TOTAL.
            if (_QtyUnit > 0) {
                // Loose units add to the box units, so 36 + 4 = 40.
                _QtyTotal = _QtyTotal + _QtyUnit;
            }

            //EL BRUTO Y EL NETO INICIAN CON EL PRECIO DE LISTA DE LA UNIDAD.
            _ItemGrossPrice = _ItemListPrice;
            // These starting values are the result whenever the stock check fails, or when the
            // line is untaxed and no discount applies. In those cases the line is charged at list
            // price with no discount and no tax.
            _OrderItemPriceNet = _ItemListPrice;

            //CADA ITEM POSEE IMPUESTO DE ACUERDO AL PRODUCTO Y SI ESTA EXONERADO O NO
            //EL IMPUESTO EXENTO = N, ESTA GRABADO = S
            CustomerNCFType = customerNCFType();

            // A failed stock check shows its dialog and skips all tax and discount work. The final
            // two statements still run, so _ItemAmount becomes quantity times list price.
            if (checkStock()) {
                //EL CALCULO DE IMPUESTOS Y DESCUENTOS SE HACE SOLAMENTE CUANDO EL IMPUESTO DEL PRODUCTO
                //ES GRABADO. (S)
                if (_ProductController.getProductPaysTax().equalsIgnoreCase("S") && !CustomerNCFType.trim().equalsIgnoreCase("3")) {
                    _ItemTaxPercent = _ProductController.getProductTaxPercent();

                    if (_SettingController.getTaxIsInclude() == 1) {
                        //EL IMPUESTO YA ESTA INCLUIDO EN ESTE CASO DEBEREMOS DE CALCULAR EL BRUTO SEGUN EL IMPUESTO TOTAL DE ACUERDO AL PRECIO COLOCADO
                        _ItemTaxFormat = "-";

                        //PARA SABER EL BRUTO, DEBEMOS DIVIDIR EL PRECIO SOLICITADO ENTRE EL PORCIENTO DEL ITBIS + 1
                        //PRECIO COLOCADO POR EL VENTADOR / 1 + VALOR DE ITBIS POR FORMA (1.18)
                        _ItemGrossPrice = ADGMath.roundToDecimals(_ItemListPrice / ((_ItemTaxPercent / 100) + 1));


                    } else {
                        _ItemTaxFormat = "+";
                        //EN ESTE CASO EL BRUTO ES EL PRECIO SOLICITADO, EL CALCULO DE ITBIS SE REALIZA SOBRE EL PRECIO SELECCIONADO
                        _ItemGrossPrice = ADGMath.roundToDecimals(_ItemListPrice);
                    }

                    if (_OrderItemDiscountPercent > 0) {
                        // Discounts are worked out per unit on the gross price. 10% of 100 gives
                        // 10.
                        _OrderItemDiscountAmount = (_OrderItemDiscountPercent / 100) * _ItemGrossPrice;
                    }

                    if (_OrderItemManualDiscountPercent > 0) {
                        _OrderItemManualDiscountAmount = (_OrderItemManualDiscountPercent / 100) * _ItemGrossPrice;
                    }

                    // The manual discount is added into the automatic one, so 10 + 5 = 15 per
                    // unit. From here on _OrderItemDiscountAmount holds both.
                    _OrderItemDiscountAmount += _OrderItemManualDiscountAmount;
                    //EL ITBIS SE REALIZA DE LO SIGUIENTE MANERA:
                    //BRUTO DEL PRODUCTO (EN UNIDADES) * PORCENTAJE DE IMPUESTOS ACEPTADO DEL PRODUCTO / 100 * CANTIDAD TOTAL
                    //AL CALCULAR EL BRUTO QUE SERIA EL PRECIO COLOCADO DEVIDIDO ENTRE EL ITBIS DEL PRODUCTO + 1, ESTO DESCONTARA
                    //AUTOMATICAMENTE EL VALOR DEL ITBIS COMO CORRESPONDE CUANDO SE RESTA EL BRUTO DEL PRODUCTO.
                    _ItemAmount = ADGMath.roundToDecimals((_ItemGrossPrice - _OrderItemDiscountAmount) * _ItemTaxPercent / 100);

                    //EL PRECIO NETO, INCLUYENDO EL ITBIS.
                    _OrderItemPriceNet = (_ItemGrossPrice - _OrderItemDiscountAmount) + _ItemAmount;
                    // Line tax is the per-unit tax times all units: 40 * 15.3 = 612.
                    _ItemTaxAmount = ADGMath.roundToDecimals(_QtyTotal * _ItemAmount);

                } else {
                    //LA FORMA DE IMPUESTOS NO DEBE EJECUTARSE CUANDO EL CLIENTE ES SIN RNC.
                    _ItemTaxFormat = "=";
                    // This branch covers products marked "N" and taxed products sold to a customer
                    // of NCF type "3". Both get no tax.
                    _ItemTaxPercent = 0;
                    _ItemTaxAmount = 0.0;

                    // Only products marked "N" can take discounts here, and only when the
                    // exempt-discount setting is 1. A taxed product skipped because of the
                    // customer type keeps the undiscounted list price.
                    if (_ProductController.getProductPaysTax().equalsIgnoreCase("N")) {
                        if (_SettingController.getApply_discount_to_exempt_products() == 1) {
                            _ItemGrossPrice = ADGMath.roundToDecimals(_ItemListPrice);

                            if (_OrderItemDiscountPercent > 0) {
                                _OrderItemDiscountAmount = (_OrderItemDiscountPercent / 100) * _ItemGrossPrice;
                            }

                            if (_OrderItemManualDiscountPercent > 0) {
                                _OrderItemManualDiscountAmount = (_OrderItemManualDiscountPercent / 100) * _ItemGrossPrice;
                            }

                            _OrderItemDiscountAmount += _OrderItemManualDiscountAmount;
                            // Exempt net price has no tax part. With list 100 and 15 off per unit
                            // it is 85.
                            _OrderItemPriceNet = (_ItemGrossPrice - _OrderItemDiscountAmount);
                        }
                    }
                }
            }
        }

        // The line amount is units times net price, computed on every path. For the taxed example
        // that is 40 * 100.3 = 4012, then rounded by ADGMath.
        _ItemAmount = _QtyTotal * _OrderItemPriceNet;
        _ItemAmount = ADGMath.roundToDecimals(_ItemAmount);
    }

    /**
     * Checks the current _QtyTotal against the stock row of _ProductController in the warehouse
     * _WarehouseCode, used as given even when empty. Control is skipped, returning true, when
     * settings row 1 is missing or its existence control is 0.
     */
    private static boolean checkStock() {
        SettingsModel settingsModel = new SettingsModel(_Activity.get(), _DeviceSetting);
        SettingsController settingsController = settingsModel.getSettings(1);

        if (settingsController == null) {
            return true;
        } else if (settingsController.getControlExistenceOrder() == 0) {
            return true;
        }

        ProductWarehousesModel productWarehousesModel = new ProductWarehousesModel(_Activity.get(), _DeviceSetting);
        ProductWarehousesController productWarehousesController = productWarehousesModel.get(_ProductController.getProductReference(), _WarehouseCode);

        // More units than stock in that warehouse fails with a dialog. For example, 40 requested
        // against 5 in stock returns false.
        if (_QtyTotal > productWarehousesController.getInStock()) {
            showingDiscountMessage("El producto [" + _ProductController.getProductReference() + " - " + _ProductController.getProductName() + "] no posee existencia [" + productWarehousesController.getInStock() + "] para suplir la cantidad especificada [" + _QtyTotal + "]: ");
            return false;
        }

        return true;
    }

    /**
     * Public variant used when choosing a product. It adds up stock over every warehouse row
     * returned for the product and fails only when that sum is zero or below. It does not compare
     * against any requested quantity, so rows of 3 and 0 give 3 and pass.
     */
    public static boolean checkStock(ProductsController product) {
        SettingsModel settingsModel = new SettingsModel(_Activity.get(), _DeviceSetting);
        SettingsController settingsController = settingsModel.getSettings(1);

        if (settingsController == null) {
            return true;
        } else if (settingsController.getControlExistenceOrder() == 0) {
            return true;
        }

        ProductWarehousesModel productWarehousesModel = new ProductWarehousesModel(_Activity.get(), _DeviceSetting);
        ArrayList<ProductWarehousesController> productWarehouses = productWarehousesModel.get(product);
        double inStock = 0;

        for (ProductWarehousesController productWarehousesController : productWarehouses) {
            inStock += productWarehousesController.getInStock();
        }

        if (inStock <= 0) {
            showingDiscountMessage("El producto [" + product.getProductReference() + " - " + product.getProductName() + "] no posee existencia [" + inStock + "].");
            return false;
        }

        return true;
    }

    /**
     * Blocks prices under cost only when price changes are allowed both in settings and for the
     * user. If either is off, the price was not typed by the seller and the check returns true.
     * Below-cost sales can also be allowed globally or per product.
     */
    private static boolean checkPrice() {

        if (_SettingController.getAllowPriceChangeInOrders() == 1 && _User.getAllow_price_changes() != 0) {
            if (_SettingController.getOrder_below_cost() == 1) {
                return true;
            }

            if (_ProductController.getOrderBelowCost() == 1) {
                return true;
            }

            double cost = _ProductController.getUnitLastCost(_UnitId);

            // The unit's last cost is the floor. A cost of 50 with a price of 49.99 returns false.
            if (_ItemListPrice < cost) {
                return false;
            }
        }

        return true;
    }

    /**
     * With the setting at 1 only the list price must reach the minimum. Otherwise the per-unit
     * manual discount is subtracted first, so list 100, manual 12 and minimum 90 gives 88 and
     * fails. The manual discount amount is the one left by the last calculation.
     */
    private static boolean checkMinimumPrice() {
        if (_SettingController.getMinimum_price_with_discount() == 1) {
            return !(_ItemListPrice < _ItemMinimumPrice);
        }

        return !(_ItemListPrice - _OrderItemManualDiscountAmount < _ItemMinimumPrice);
    }

    /**
     * Checks the line, resolves its offer, prices it, writes it to the temporary detail table and
     * moves to the next screen. Each failed check shows a message and returns false before
     * anything is stored. A false result from checkStock, checkPrice or checkMinimumPrice is
     * final.
     */
    public static boolean addItemToCurrentOrder() {
        if (_ProductController == null) {
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "Aun no se han especificado ningún producto para agregar a la cotización.");
            return false;
        }

        // This stock check runs before calculationsOrderItems, so it tests the _QtyTotal left by
        // the previous calculation of this line.
        if (!checkStock()) {
            return false;
        }

        if (_QtyTotal <= 0) {
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "Aun no se han especificado cantidad del producto para agregarlo a la cotización.");
            return false;
        }

        // A temporary quotation header must already exist. Without one, existsOrderInProcess shows
        // its own toast.
        if (!existsOrderInProcess(true)) {
            return false;
        }

        if (!checkPrice()) {
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "No está permitido utilizar precios que estén por debajo del costo.");
            return false;
        }

        if (!checkMinimumPrice()) {
            CreateDialog.MessageAlert(_Activity.get(), "Precio mínimo configurado", "El precio es menor al precio mínimo configurado.");
            return false;
        }

        // The manual line discount is capped by the seller's discount percent. A 12% manual
        // discount against a 10% seller limit is rejected.
        if (_OrderItemManualDiscountPercent > _Seller.getSellerDiscountPercent()) {
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "Descuento mayor al descuento máximo permitido.");
            return false;
        }

        QuotationsHeaderModel _OrdersHeaderModel = new QuotationsHeaderModel(_Activity.get(), _DeviceSetting);
        // The temporary header supplies the customer code used for the deal search and the order
        // id given to the new line.
        OrdersHeaderController _OrdersHeader = _OrdersHeaderModel.getOrderHeaderTemporary();

        CustomersModel customerModel = new CustomersModel(_Activity.get(), _DeviceSetting);
        // This local customer is separate from the static customer field, which is left unchanged.
        CustomersController customer = customerModel.getCustomerByCodeNew(_OrdersHeader.getOrderCustomerCode(), true, null);

        //VALIDAR SI EL ARTICULO TIENE OFERTA, DE SER ASI VALIDAR SI CUMPLE LA CANTIDAD, SI LA CUMPLE SE PROCEDE A
        //PONERLO EN LA FACTURA.
        if (_ProductController.getProductOffer() > 0) {
            HeaderDealsModel headerDealsModel = new HeaderDealsModel(_Activity.get(), _DeviceSetting);
            HeaderDealsController header = null;

            // A preset _DealId is loaded directly. Otherwise a deal is searched by product
            // reference, total quantity and customer.
            if (_DealId > 0) {
                header = headerDealsModel.getHeaderDeal(_ProductController.getProductReference(), _DealId);
            } else {
                header = headerDealsModel.getDeal(_ProductController.getProductReference(), _QtyTotal, customer);
            }

            // The line must reach the deal's quantity. A deal for 12 units with 10 units ordered
            // sets _DealId to 0 and applies no deal discount.
            if (_QtyTotal >= header.getHeaderDealsQuantity()) {
                // This call returns true when the sale is allowed. It also reloads
                // _ProductController from the database by reference.
                if (checkIfProductCantBeSold(_ProductController.getProductReference())) {
                    _DealId = header.getHeaderDealsID();

                    // Only deal type 3 changes the price, by supplying the discount percent. Other
                    // deal types keep only the id on the line.
                    if (header.getHeaderDealType() == 3) {
                        _OrderItemDiscountPercent = header.getDiscountPercent();
                    }


                } else {
                    _DealId = 0;
                }

            } else {
                _DealId = 0;
            }

        } else {
            _DealId = 0;
        }

        // Pricing runs after the deal step so that a type 3 discount is already in
        // _OrderItemDiscountPercent.
        calculationsOrderItems();

        DetailsOfTheOrderController detailsOrder = new DetailsOfTheOrderController();
        detailsOrder.setOrderItemCompanyID(_SettingController.getCompanyID());
        detailsOrder.setOrderItemCostCenterCode(_DeviceSetting.getDeviceSettingCostCenterCode());
        detailsOrder.setOrderItemProductReference(_ProductController.getProductReference());
        detailsOrder.setOrderItemProductCode(_ProductController.getProductCode());
        // An empty _WarehouseCode falls back to the device's default warehouse.
        detailsOrder.setOrderItemWarehouseCode(_WarehouseCode.isEmpty() ? _DeviceSetting.getDeviceSettingWarehouseCode() : _WarehouseCode);
        // The line is tied to the temporary header's order id. saveOrder later assigns the final
        // id.
        detailsOrder.setOrderItemID(_OrdersHeader.getOrderID());
        detailsOrder.setOrderItemUniteID(_UnitId);
        detailsOrder.setOrderItemQuantityUnit(_QtyUnit);
        detailsOrder.setOrderItemQuantityBox(_QtyBox);
        detailsOrder.setOrderItemQuantity(_QtyTotal);
        // The sale price stored is the gross unit price, which has tax removed when the
        // tax-included setting is on. The list price is stored next to it as typed.
        detailsOrder.setOrderItemSalePrice(_ItemGrossPrice);
        detailsOrder.setOrderItemListPrice(_ItemListPrice);
        detailsOrder.setOrderItemTaxAmount(_ItemTaxAmount);
        detailsOrder.setOrderItemTaxPercent(_ItemTaxPercent);
        detailsOrder.setOrderItemTaxFormat(_ItemTaxFormat);
        detailsOrder.setOrderItemAmount(_ItemAmount);
        detailsOrder.setOrderItemDate(DateTime.getDateTime24());
        detailsOrder.setOrderItemStatus(0);
        detailsOrder.setQuantityEquivalent(_QuantityEquivalent);
        detailsOrder.setOrderItemDiscountPercent(_OrderItemDiscountPercent);
        detailsOrder.setOrderItemDiscountAmount(_OrderItemDiscountAmount);
        detailsOrder.setOrderItemPriceNet(_OrderItemPriceNet);
        detailsOrder.setOrderItemManualDiscountPercent(_OrderItemManualDiscountPercent);
        detailsOrder.setOrderItemManualDiscountAmount(_OrderItemManualDiscountAmount);
        detailsOrder.setOrderItemOfferID(_DealId);

        DetailsOfTheQuotationsModel detailsModel = new DetailsOfTheQuotationsModel(_Activity.get(), _DeviceSetting);
        long order_item_id = detailsModel.addItemToOrder(detailsOrder);


        // An insert id of zero or less shows an error toast and returns false without leaving the
        // screen.
        if (order_item_id <= 0) {
            FancyToast.makeText(_Activity.get(), _Activity.get().getString(R.string.toast_error_item_add_to_order), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
            return false;
        }

        ProductsModel productsModel = new ProductsModel(_Activity.get(), _DeviceSetting);
        // Marks the product with flag 1 as part of the quotation. A failure only warns; the line
        // is already saved and the method still returns true.
        if (productsModel.addOrRemoveProductToQuotation(_ProductController.getProductReference(), 1) <= 0 ) {

            FancyToast.makeText(_Activity.get(), "El producto no pudo marcarse para la cotización", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }

        // Quick-order mode goes back to the express add form. Otherwise the product list opens
        // with the extra "order" = "2".
        if (_SettingController.getQuickOrder() == 1) {
            new ADGCloseAndStartActivity(_Activity.get(), false, QuotationAddProductExpressForm.class, R.string.app_name_large);
        } else {
            String[] keysOffer = {"order"};
            String[] valuesOffer = {"2"};
            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keysOffer);
            putExtras.add(valuesOffer);
            new ADGCloseAndStartActivity(_Activity.get(), false, ProductsList.class, R.string.app_name_large, putExtras);
        }
        return true;
    }

    /**
     * Rebuilds the order totals from every temporary line, using each line's stored list price,
     * quantity and discount percents. It works on line totals (price times quantity) rather than
     * unit prices, and adds the order-level discount on top of the line discounts. Example taxed
     * line: list 118, 10 units, 18% tax included, 10% line discount and 5% order discount. That
     * gives gross 1000, discount 145, tax 162 and amount 1017.
     */
    public static void recalculateOrderDetail() {
        // Passed unchanged to the product search as its transaction argument.
        int _Transaction = 1;
        //SETEAR VALORES INCIALES ANTES DE PROCESAR LA FACTURA
        _OrderDiscountAmount = 0.0;
        _OrderTaxAmount = 0.0;
        _OrderTaxableAmount = 0.0;
        _OrderGrossAmount = 0.0;
        _OrderAmount = 0.0;

        _OrderItemDiscountAmount = 0.0;
        _OrderItemManualDiscountAmount = 0.0;

        //VALIDAR DESCUENTO DE LA FACTURA.
        validateDiscount();

        DetailsOfTheQuotationsModel detailsOrderModel = new DetailsOfTheQuotationsModel(_Activity.get(), _DeviceSetting);
        ArrayList<DetailsOfTheOrderController> ListDetailsOrder = detailsOrderModel.getAllOrdersItemsTemporary(_DeviceSetting.getDeviceSettingCompanyCatalogCode());
        ProductsModel productModel = new ProductsModel(_Activity.get(), _DeviceSetting);

        int ListSize = ListDetailsOrder.size();
        // The customer type is read once and used for every line.
        CustomerNCFType = customerNCFType();
        //RECALCULAR TODOS LOS PRODUCTOS PARA PODER INCLUIR EL PORCIENTO DE DESCUENTO SI ESTA HABILITADO PARA LOS PEDIDOS.
        //Y PROCEDER A PONER EL DESCUENTO ASIGNADO POR EL VENDEDOR O EL PORCIENTO POR EL CLIENTE
        for (int i = 0; i < ListSize; i++) {
            // The per-line fields are cleared for each line. After the loop they hold values of
            // the last line, and _ItemListPrice ends at 0.
            _ItemAmount = 0.0;
            _ItemDiscountAmount = 0.0;
            _ItemGrossPrice = 0.0;
            _ItemListPrice = 0.0;
            _ItemTaxAmount = 0.0;
            _ItemTaxFormat = "";
            _ItemTaxPercent = 0.0;
            _OrderItemDiscountAmount = 0.0;
            _OrderItemDiscountPercent = 0.0;
            _OrderItemPriceNet = 0.0;
            _OrderItemManualDiscountAmount = 0.0;
            _OrderItemManualDiscountPercent = 0.0;

            DetailsOfTheOrderController detail = ListDetailsOrder.get(i);
            ArrayList<ProductsController> ListProducts = productModel.getProductsByNameOrReference(detail.getOrderItemProductReference(), true, null, _Transaction);

            // The default gross is list price times quantity, so 118 * 10 = 1180. The taxed branch
            // replaces it.
            _ItemGrossPrice = ADGMath.roundToDecimals(detail.getOrderItemListPrice() * detail.getOrderItemQuantity());
            // A line whose product no longer matches a search is added to gross and total at face
            // value, with no tax and no discount.
            if (ListProducts.isEmpty()) {
                _OrderGrossAmount += _ItemGrossPrice;
                _OrderAmount += _ItemGrossPrice;
                continue;
            }
            // The first search match becomes _ProductController and stays set after the method
            // ends.
            _ProductController = ListProducts.get(0);

            //CADA ITEM POSEE IMPUESTO DE ACUERDO AL PRODUCTO Y SI ESTA EXONERADO O NO
            //EL IMPUESTO EXENTO = N, ESTA GRABADO = S
            if (_ProductController.getProductPaysTax().equalsIgnoreCase("S") && !CustomerNCFType.trim().equalsIgnoreCase("3")) {
                //SI EL IMPUESTO ESTA INCLUIDO, SIEMPRE SE CALCULAN LOS DESCUENTOS EN BASE AL PRECIO INICAL REGISTRADO.
                _ItemGrossPrice = (_SettingController.getTaxIsInclude() == 1) ? ADGMath.roundToDecimals((detail.getOrderItemListPrice() / ((_ProductController.getProductTaxPercent() / 100) + 1) * detail.getOrderItemQuantity())) : ADGMath.roundToDecimals((detail.getOrderItemListPrice() * detail.getOrderItemQuantity()));

                //APLICA DESCUENTOS SOLO SI FUE INTRODUCIDO ANTERIORMENTE.
                if (detail.getOrderItemDiscountPercent() > 0) {
                    // Line discounts use the percents stored on the detail: 10% of 1000 = 100.
                    // Manual percents are added the same way.
                    _OrderItemDiscountAmount = (detail.getOrderItemDiscountPercent() / 100) * _ItemGrossPrice;
                }

                if (detail.getOrderItemManualDiscountPercent() > 0) {
                    _OrderItemManualDiscountAmount = (detail.getOrderItemManualDiscountPercent() / 100) * _ItemGrossPrice;
                }

                _OrderItemDiscountAmount += _OrderItemManualDiscountAmount;

                // The order discount applies only when the product accepts discounts (any value
                // other than "N") and order discounts are allowed. It is taken from what is left
                // after line discounts: 5% of 900 = 45.
                if (!_ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N") && _SettingController.getAllowDiscountOnOrders() == 1) {
                    _ItemDiscountAmount = ADGMath.roundToDecimals((_ItemGrossPrice - _OrderItemDiscountAmount) * _OrderDiscountPercent / 100);
                }

                //EL ITBIS SE REALIZA DE LO SIGUIENTE MANERA:
                //BRUTO DEL PRODUCTO (EN UNIDADES) * PORCENTAJE DE IMPUESTOS ACEPTADO DEL PRODUCTO / 100 * CANTIDAD TOTAL
                //AL CALCULAR EL BRUTO QUE SERIA EL PRECIO COLOCADO DEVIDIDO ENTRE EL ITBIS DEL PRODUCTO + 1, ESTO DESCONTARA
                //AUTOMATICAMENTE EL VALOR DEL ITBIS COMO CORRESPONDE CUANDO SE RESTA EL BRUTO DEL PRODUCTO.
                _ItemTaxAmount = ADGMath.roundToDecimals((_ItemGrossPrice - _OrderItemDiscountAmount) * _ProductController.getProductTaxPercent() / 100);
                // The taxed base grows by 900 for this line.
                _OrderTaxableAmount += _ItemGrossPrice - _OrderItemDiscountAmount;

            } else if (_ProductController.getProductPaysTax().equalsIgnoreCase("N") && _SettingController.getApply_discount_to_exempt_products() == 1) {
                _ItemGrossPrice = ADGMath.roundToDecimals((detail.getOrderItemListPrice() * detail.getOrderItemQuantity()));

                if (detail.getOrderItemDiscountPercent() > 0) {
                    _OrderItemDiscountAmount = (detail.getOrderItemDiscountPercent() / 100) * _ItemGrossPrice;
                }

                if (detail.getOrderItemManualDiscountPercent() > 0) {
                    _OrderItemManualDiscountAmount = (detail.getOrderItemManualDiscountPercent() / 100) * _ItemGrossPrice;
                }

                _OrderItemDiscountAmount += _OrderItemManualDiscountAmount;

                if (!_ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N") && _SettingController.getAllowDiscountOnOrders() == 1) {
                    _ItemDiscountAmount = ADGMath.roundToDecimals((_ItemGrossPrice - _OrderItemDiscountAmount) * _OrderDiscountPercent / 100);
                }
            }

            // The line's total discount is the order share plus the line discounts: 45 + 100 =
            // 145.
            _ItemDiscountAmount += _OrderItemDiscountAmount;

            _OrderDiscountAmount += _ItemDiscountAmount;
            _OrderTaxAmount += _ItemTaxAmount;
            _OrderGrossAmount += _ItemGrossPrice;
            // Line total is base minus all discounts plus tax: (1000 - 145) + 162 = 1017.
            _OrderAmount += (_ItemGrossPrice - _ItemDiscountAmount) + _ItemTaxAmount;
        }

        // If an order percent was entered but no line took any discount, the percent is dropped to
        // 0 and a warning is shown. For example, every product may refuse discounts.
        if (_OrderDiscountPercent > 0 && _OrderDiscountAmount == 0) {
            _OrderDiscountPercent = 0.0;
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _Activity.get().getString(R.string.alert_dialog_warning_discount));
        }
    }

    /**
     * Same totals as the overload above, but only over temporary lines of warehouse_code.
     * saveOrderByWarehouse calls it once per warehouse before creating that warehouse's header.
     * The taxed branch writes the tax-included and tax-added cases separately, and both apply the
     * same discount steps.
     */
    public static void recalculateOrderDetail(String warehouse_code) {

        int _Transaction = 1;

        //SETEAR VALORES INCIALES ANTES DE PROCESAR LA FACTURA
        _OrderDiscountAmount = 0.0;
        _OrderTaxableAmount = 0.0;
        _OrderTaxAmount = 0.0;
        _OrderGrossAmount = 0.0;
        _OrderAmount = 0.0;

        _OrderItemDiscountAmount = 0.0;
        _OrderItemManualDiscountAmount = 0.0;

        //VALIDAR DESCUENTO DE LA FACTURA.
        validateDiscount();

        DetailsOfTheQuotationsModel detailsOrderModel = new DetailsOfTheQuotationsModel(_Activity.get(), _DeviceSetting);
        // Only the given warehouse's lines are loaded, so the totals describe that warehouse
        // alone.
        ArrayList<DetailsOfTheOrderController> ListDetailsOrder = detailsOrderModel.getAllOrdersItemsTemporary(_DeviceSetting.getDeviceSettingCompanyCatalogCode(), warehouse_code);
        ProductsModel productModel = new ProductsModel(_Activity.get(), _DeviceSetting);

        int ListSize = ListDetailsOrder.size();
        CustomerNCFType = customerNCFType();
        //RECALCULAR TODOS LOS PRODUCTOS PARA PODER INCLUIR EL PORCIENTO DE DESCUENTO SI ESTA HABILITADO PARA LOS PEDIDOS.
        //Y PROCEDER A PONER EL DESCUENTO ASIGNADO POR EL VENDEDOR O EL PORCIENTO POR EL CLIENTE
        for (int i = 0; i < ListSize; i++) {
            _ItemAmount = 0.0;
            _ItemDiscountAmount = 0.0;
            _ItemGrossPrice = 0.0;
            _ItemListPrice = 0.0;
            _ItemTaxAmount = 0.0;
            _ItemTaxFormat = "";
            _ItemTaxPercent = 0.0;
            _OrderItemDiscountAmount = 0.0;
            _OrderItemDiscountPercent = 0.0;
            _OrderItemPriceNet = 0.0;
            _OrderItemManualDiscountAmount = 0.0;
            _OrderItemManualDiscountPercent = 0.0;

            DetailsOfTheOrderController detail = ListDetailsOrder.get(i);
            ArrayList<ProductsController> ListProducts = productModel.getProductsByNameOrReference(detail.getOrderItemProductReference(), true, null, _Transaction);

            // Default gross is list price times quantity. It is kept for lines that get neither
            // branch below.
            _ItemGrossPrice = ADGMath.roundToDecimals(detail.getOrderItemListPrice() * detail.getOrderItemQuantity());
            // Unmatched products count at face value with no tax or discount.
            if (ListProducts.isEmpty()) {
                _OrderGrossAmount += _ItemGrossPrice;
                _OrderAmount += _ItemGrossPrice;
                continue;
            }
            _ProductController = ListProducts.get(0);

            //LA FORMA DE IMPUESTOS NO DEBE EJECUTARSE CUANDO EL CLIENTE ES SIN RNC.
            if (_ProductController.getProductPaysTax().equalsIgnoreCase("S") && !CustomerNCFType.trim().equalsIgnoreCase("3")) {
                //SI EL IMPUESTO ESTA INCLUIDO, SIEMPRE SE CALCULAN LOS DESCUENTOS EN BASE AL PRECIO INICAL REGISTRADO.
                if (_SettingController.getTaxIsInclude() == 1) {
                    // Tax-included base: list / (1 + rate) * quantity. For example 118 / 1.18 * 10
                    // = 1000.
                    _ItemGrossPrice = ADGMath.roundToDecimals(detail.getOrderItemListPrice() / ((_ProductController.getProductTaxPercent() / 100) + 1) * detail.getOrderItemQuantity());
                    //APLICA DESCUENTOS SOLO SI FUE INTRODUCIDO ANTERIORMENTE.
                    if (detail.getOrderItemDiscountPercent() > 0) {
                        _OrderItemDiscountAmount = (detail.getOrderItemDiscountPercent() / 100) * _ItemGrossPrice;
                    }

                    if (detail.getOrderItemManualDiscountPercent() > 0) {
                        _OrderItemManualDiscountAmount = (detail.getOrderItemManualDiscountPercent() / 100) * _ItemGrossPrice;
                    }

                    _OrderItemDiscountAmount += _OrderItemManualDiscountAmount;

                    if (!_ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N") && _SettingController.getAllowDiscountOnOrders() == 1) {
                        _ItemDiscountAmount = ADGMath.roundToDecimals((_ItemGrossPrice - _OrderItemDiscountAmount) * _OrderDiscountPercent / 100);
                    }
                } else {
                    // Tax-added base: list times quantity, rounded.
                    _ItemGrossPrice = ADGMath.roundToDecimals((detail.getOrderItemListPrice() * detail.getOrderItemQuantity()));

                    if (detail.getOrderItemDiscountPercent() > 0) {
                        _OrderItemDiscountAmount = (detail.getOrderItemDiscountPercent() / 100) * _ItemGrossPrice;
                    }

                    if (detail.getOrderItemManualDiscountPercent() > 0) {
                        _OrderItemManualDiscountAmount = (detail.getOrderItemManualDiscountPercent() / 100) * _ItemGrossPrice;
                    }

                    _OrderItemDiscountAmount += _OrderItemManualDiscountAmount;

                    if (!_ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N") && _SettingController.getAllowDiscountOnOrders() == 1) {
                        _ItemDiscountAmount = ADGMath.roundToDecimals((_ItemGrossPrice - _OrderItemDiscountAmount) * _OrderDiscountPercent / 100);
                    }
                }

                //EL ITBIS SE REALIZA DE LO SIGUIENTE MANERA:
                //BRUTO DEL PRODUCTO (EN UNIDADES) * PORCENTAJE DE IMPUESTOS ACEPTADO DEL PRODUCTO / 100 * CANTIDAD TOTAL
                //AL CALCULAR EL BRUTO QUE SERIA EL PRECIO COLOCADO DEVIDIDO ENTRE EL ITBIS DEL PRODUCTO + 1, ESTO DESCONTARA
                //AUTOMATICAMENTE EL VALOR DEL ITBIS COMO CORRESPONDE CUANDO SE RESTA EL BRUTO DEL PRODUCTO.
                _ItemTaxAmount = ADGMath.roundToDecimals((_ItemGrossPrice - _OrderItemDiscountAmount) * _ProductController.getProductTaxPercent() / 100);
                _OrderTaxableAmount += _ItemGrossPrice - _OrderItemDiscountAmount;
            } else if (_ProductController.getProductPaysTax().equalsIgnoreCase("N") && _SettingController.getApply_discount_to_exempt_products() == 1) {
                _ItemGrossPrice = ADGMath.roundToDecimals((detail.getOrderItemListPrice() * detail.getOrderItemQuantity()));

                //APLICA DESCUENTOS SOLO SI FUE INTRODUCIDO ANTERIORMENTE.
                if (detail.getOrderItemDiscountPercent() > 0) {
                    _OrderItemDiscountAmount = (detail.getOrderItemDiscountPercent() / 100) * _ItemGrossPrice;
                }

                if (detail.getOrderItemManualDiscountPercent() > 0) {
                    _OrderItemManualDiscountAmount = (detail.getOrderItemManualDiscountPercent() / 100) * _ItemGrossPrice;
                }

                _OrderItemDiscountAmount += _OrderItemManualDiscountAmount;

                if (!_ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N") && _SettingController.getAllowDiscountOnOrders() == 1) {
                    _ItemDiscountAmount = ADGMath.roundToDecimals((_ItemGrossPrice - _OrderItemDiscountAmount) * _OrderDiscountPercent / 100);
                }
            }

            // Order share plus line discounts give the discount for this line.
            _ItemDiscountAmount += _OrderItemDiscountAmount;

            _OrderDiscountAmount += _ItemDiscountAmount;
            _OrderTaxAmount += _ItemTaxAmount;
            _OrderGrossAmount += _ItemGrossPrice;
            // Adds (base - discounts) + tax to the order total.
            _OrderAmount += (_ItemGrossPrice - _ItemDiscountAmount) + _ItemTaxAmount;

        }

        // An order percent that no line could take is reset to 0, with a warning.
        if (_OrderDiscountPercent > 0 && _OrderDiscountAmount == 0) {
            _OrderDiscountPercent = 0.0;
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _Activity.get().getString(R.string.alert_dialog_warning_discount));
        }
    }

    /**
     * Asks for confirmation before discarding the quotation in progress. On yes it removes the
     * temporary cash customer data, optionally clears product filters, clears the modifying flag
     * and deletes the temporary header.
     */
    public static void cancelTemporaryOrder() {
        CreateDialog.YesNo(_Activity.get(),
                _Activity.get().getString(R.string.app_name_large),
                _Activity.get().getString(R.string.quotation_cancel), () -> {
                    //AL ESTAR EN PROCESO DE ELIMINAR UNA FACTURA, SE PROCEDE A BORRAR INMEDIATAMENTE
                    //TODAS LAS TABLAS TEMPORALES.
                    CustomerCashQuotationModel customerCashModel = new CustomerCashQuotationModel(_Activity.get());
                    customerCashModel.deleteAllTemp();

                    if (_SettingController.getDelete_filters_in_new_order() == 1) {
                        ProductsFilterModel productsFilterModel = new ProductsFilterModel(_Activity.get(), _DeviceSetting);
                        productsFilterModel.deleteProductsFilter();
                    }

                    QuotationsHeaderModel ordersModel = new QuotationsHeaderModel(_Activity.get(), _DeviceSetting);
                    //SI LA CANCELACION FUE DESPUES DE INICAR UNA MODIFICACION QUITAMOS
                    //EL ESTATUS DE MODIFICANDO.
                    ordersModel.setModifying(0);

                    // A result of zero or less ends the callback and keeps the current screen.
                    // Only a positive result opens the customer list.
                    long deleting_id = ordersModel.deleteOrdersHeaderTemporary();

                    if (deleting_id <= 0) {
                        return;
                    } else {
                        new ADGCloseAndStartActivity(_Activity.get(), false, CustomersList.class, R.string.app_name_large);
                    }

                });
    }

    /**
     * Opens the in-process quotation screen only when a temporary header exists. Otherwise the
     * user sees the toast from existsOrderInProcess.
     */
    public static void goToOrderInProcess() {
        if (existsOrderInProcess(true)) {
            new ADGCloseAndStartActivity(_Activity.get(), false, QuotationInProcessView.class, R.string.app_name_large);
        }
    }

    /**
     * A positive value from existsOrderInProcess means a temporary quotation exists. The toast is
     * shown only when none exists and the caller asked for it.
     */
    public static boolean existsOrderInProcess(boolean _showingMessage) {
        boolean response;
        QuotationsHeaderModel ordersModel = new QuotationsHeaderModel(_Activity.get(), _DeviceSetting);
        long exists = ordersModel.existsOrderTemporary();

        if (exists > 0) {
            response = true;
        } else {
            response = false;
        }

        //PREGUNTARA SI NO EXISTE ORDEN EN PROCESO Y EL DIALOGO DEBE DE SER VISIBLE.
        if (!response && _showingMessage) {
            FancyToast.makeText(_Activity.get(), _Activity.get().getString(R.string.toast_not_exists_quotation), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
        return response;
    }

    /**
     * Uses the activity passed in rather than the shared _Activity.
     */
    public static void orderNoHasProducts(Activity activity) {
        CreateDialog.MessageAlert(activity, activity.getString(R.string.app_name_large), activity.getString(R.string.quotation_dialog_question_products));
    }

    /**
     * Sets _OrderDiscountPercent to the range the settings allow. Origin 1 caps it at the
     * quotation customer's discount, origin 2 at the device seller's, and any other origin at 0 to
     * 100. A percent of zero or less, or discounts turned off, forces 0.
     */
    private static void validateDiscount() {
        if (_SettingController.getAllowDiscountOnOrders() == 0) {
            _OrderDiscountPercent = 0.0;
            return;
        } else {
            if (_OrderDiscountPercent <= 0) {
                _OrderDiscountPercent = 0.0;
                return;
            }

            switch (_SettingController.getOriginDiscountOrders()) {
                case 1: {
                    CustomersModel customerModel;
                    CustomersController customer;

                    QuotationsHeaderModel orderHeaderModel = new QuotationsHeaderModel(_Activity.get(), _DeviceSetting);
                    OrdersHeaderController headerOC = orderHeaderModel.getOrderHeaderTemporary();

                    customerModel = new CustomersModel(_Activity.get(), _DeviceSetting);
                    customer = customerModel.getCustomerByCodeNew(headerOC.getOrderCustomerCode(), true, null);

                    if (customer != null) {
                        // Customer origin: a request of 10 against a customer limit of 8 becomes 8
                        // with a message. A customer limit of 0 forces 0. If the customer is not
                        // found, the percent is left as entered.
                        if (customer.getCustomerPercentDiscount() > 0 && _OrderDiscountPercent > 0) {
                            if (_OrderDiscountPercent > customer.getCustomerPercentDiscount()) {
                                _OrderDiscountPercent = customer.getCustomerPercentDiscount();
                                showingDiscountMessage("El dispositivo esta configurado para que el descuento se aplique con porciento de descuento del cliente, pero el descuento especificado es mayor al que se le permite al cliente. El porciento de descuento especificado será el porciento maximo permitido al cliente.");
                            }

                        } else {
                            _OrderDiscountPercent = 0.0;
                            showingDiscountMessage("El dispositivo esta configurado para que el descuento se aplique con porciento de descuento del cliente, pero el cliente no posee un porciento de descuento.");
                        }
                    }

                    break;
                }

                case 2: {
                    SellersModel sellerModel = new SellersModel(_Activity.get(), _DeviceSetting);
                    SellersController seller = sellerModel.getSeller(_DeviceSetting.getDeviceSettingSellerCode());

                    // Seller origin works the same way, using the seller of the device's seller
                    // code.
                    if (seller.getSellerDiscountPercent() > 0 && _OrderDiscountPercent > 0) {
                        if (_OrderDiscountPercent > seller.getSellerDiscountPercent()) {
                            _OrderDiscountPercent = seller.getSellerDiscountPercent();
                            showingDiscountMessage("El dispositivo esta configurado para que el descuento se aplique con porciento de descuento del vendedor, pero el descuento especificado es mayor al que se le permite al vendedor. El porciento de descuento especificado será el porciento maximo permitido al vendedor.");
                        }
                    } else {
                        _OrderDiscountPercent = 0.0;
                        showingDiscountMessage("El dispositivo esta configurado para que el descuento se aplique con porciento de descuento del vendedor, pero el vendedor no posee un porciento de descuento.");
                    }

                    break;
                }

                default: {
                    // Without a customer or seller origin only the upper bound applies, so 120
                    // becomes 100.
                    if (_OrderDiscountPercent > 100) {
                        _OrderDiscountPercent = 100.0;
                    }

                    if (_OrderDiscountPercent < 0) {
                        _OrderDiscountPercent = 0.0;
                    }
                    break;
                }
            }

        }
    }

    /**
     * Saves the temporary quotation as a final one. It takes the header from the temporary row and
     * the totals from the _Order* fields, so recalculateOrderDetail must have run just before.
     * Details and walk-in cash data are then copied under the new id, temporary data is removed,
     * and the app either syncs or moves to the next screen.
     */
    public static void saveOrder() {
        long order_item_id = 0;
        OrdersHeaderController headerController;
        DetailsOfTheQuotationsModel detailModel;
        QuotationsHeaderModel orderHeaderModel;
        OrdersHeaderController headerOC;

        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);
        ArrayList<CustomersController> customersController = customersModel.getCustomerQuotation();

        //BARRAS
        if (_DeviceSetting.getUpdating() == 0 && (_Seller.getSellerRequiredBarCode() == 3 || _Seller.getSellerRequiredBarCode() == 4)&& customersController != null && !customersController.isEmpty() && customersController.get(0).getCustomerBarCodeClose() == 0 ) {

            String[] keysCustomer = {"customer_code", "action", "event"};
            String[] valuesCustomer = {customersController.get(0).getCustomerCode(), "2", "2"};

            //putExtras - LOS DATOS QUE LE SERAN ENVIADOS A LA OTRA VISTA
            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keysCustomer);
            putExtras.add(valuesCustomer);

            new ADGCloseAndStartActivity(_Activity.get(), false, CustomersReadByBarCodeQuotation.class, R.string.app_name_large, putExtras);
        } else {
            orderHeaderModel = new QuotationsHeaderModel(_Activity.get(), _DeviceSetting);
            detailModel = new DetailsOfTheQuotationsModel(_Activity.get(), _DeviceSetting);

            headerOC = orderHeaderModel.getOrderHeaderTemporary();
            headerController = new OrdersHeaderController();
            headerController.setOrderCompanyID(headerOC.getOrderCompanyID());
            headerController.setOrderCostCenterCode(headerOC.getOrderCostCenterCode());
            headerController.setOrderCustomerCode(headerOC.getOrderCustomerCode());
            // Setting 0 keeps the date the quotation was started. Any other value stamps the time
            // of saving.
            headerController.setOrderDate(_SettingController.getSave_order_with_final_date() == 0 ? headerOC.getOrderDate() : DateTime.getDateTime24());
            headerController.setOrderDateFinish(DateTime.getDateTime24());
            headerController.setOrderDiscountAmount(_OrderDiscountAmount);
            headerController.setOrderDiscountPercent(_OrderDiscountPercent);
            headerController.setOrderGrossAmount(_OrderGrossAmount);
            headerController.setOrderID(headerOC.getOrderID());
            headerController.setOrderNote(_OrderNote);
            headerController.setOrderSellerCode(headerOC.getOrderSellerCode());
            headerController.setOrderStatus(0);
            headerController.setOrderTaxAmount(_OrderTaxAmount);
            headerController.setOrderTaxedAmount(_OrderTaxableAmount);
            headerController.setOrderType(_OrderType);
            headerController.setLatitude(headerOC.getLatitude());
            headerController.setLongitude(headerOC.getLongitude());
            headerController.setOrderModifying(headerOC.getOrderModifying());
            // The header records how many temporary lines exist for the company catalog.
            headerController.setOrderDetailsCount(detailModel.getAllOrdersItemsTemporary(_DeviceSetting.getDeviceSettingCompanyCatalogCode()).size());
            long inserted = orderHeaderModel.createNewOrder(headerController);

            // If the header insert fails, the method returns with the temporary data left in
            // place.
            if (inserted <= 0) {
                return;
            }

            // Quotations without a customer code get the tax step setDetailsItbis on their
            // temporary details before they are copied.
            if (headerController.getOrderCustomerCode() == null || headerController.getOrderCustomerCode().isEmpty()) {
                detailModel.setDetailsItbis(_DeviceSetting.getDeviceSettingCompanyCatalogCode());
            }

            // Temporary lines take the id the model stored in inserted_id after createNewOrder. A
            // result of zero or less stops here with an error.
            order_item_id = detailModel.setOrderItemID(orderHeaderModel.inserted_id);

            if (order_item_id <= 0) {
                customersModel.showingErrorMessage("Ha ocurrido un error al asignar el No. de la cotización.");
                return;
            }

            // Copies the lines into the final detail table under the new id. The temporary header
            // is deleted only after this succeeds.
            long saved_order_id = detailModel.saveOrderItemInFinalTable(orderHeaderModel.inserted_id, _DeviceSetting.getDeviceSettingCompanyCatalogCode());

            if (saved_order_id <= 0) {
                customersModel.showingErrorMessage("Ha ocurrido un error al guardar la cotización.");
                return;
            }

            //RUNNABLE PARA CERRAR LA ACTIVIDAD.
            Runnable closeActivity = () -> {

                // Quotations without a customer code go to the quotation list, adding a "print"
                // extra when the print setting is on. Quotations with a customer open the customer
                // dashboard with print flags.
                if (headerController.getOrderCustomerCode() == null || headerController.getOrderCustomerCode().isEmpty()) {

                    //PREGUNTAR SI SE DESEA IMPRIMIR EL TICKET AL COMPLETARSE LA TRANSACCION.
                    if (_SettingController.getPrint_transaction_completed() == 0) {
                        new ADGCloseAndStartActivity(_Activity.get(), false, QuotationsList.class, R.string.app_name_large);
                    } else {
                        //CODIGO AL MOMENTO DE QUERER IMPRIMIR LA FACTURA AL COMPLETAR UNA TRANSACCION.
                        String[] keys = {"print"};
                        // The print extra carries the value returned by createNewOrder, not
                        // inserted_id.
                        String[] values = {String.valueOf(inserted)};

                        //putExtras - LOS DATOS QUE LE SERAN ENVIADOS A LA OTRA VISTA
                        ArrayList<String[]> putExtras = new ArrayList<>();
                        putExtras.add(keys);
                        putExtras.add(values);
                        new ADGCloseAndStartActivity(_Activity.get(), false, QuotationsList.class, R.string.app_name_large, putExtras);
                    }
                } else {

                    //CODIGO AL MOMENTO DE QUERER IMPRIMIR FACTURA, HAY QUE PASAR EL CODIGO
                    //DEL CLIENTE
                    Bundle bundle = new Bundle();
                    bundle.putString("customer_code", headerController.getOrderCustomerCode());
                    bundle.putLong("print", inserted);
                    bundle.putBoolean("print_quotation", true);

                    new ADGCloseAndStartActivity(_Activity.get(), false, CustomerDashActivity.class, R.string.app_name_large, bundle);
                }
            };

            // Cash customer data moves from the temporary table to the final one under the new id,
            // and then the temporary copies are removed.
            CustomerCashQuotationModel customerCashModel = new CustomerCashQuotationModel(_Activity.get());
            customerCashModel.setOrderID(orderHeaderModel.inserted_id);
            customerCashModel.insertFromTemp(orderHeaderModel.inserted_id);
            customerCashModel.deleteAllTemp();
            orderHeaderModel.deleteOrdersHeaderTemporary();


            //PREGUNTAR SI SE DEBEN ELIMINAR LA SELECCION DE FILTROS AL CREAR UNA NUEVA FACTURA: SI: 1, NO: 0
            if (_SettingController.getDelete_filters_in_new_order() == 1) {
                ProductsFilterModel productsFilterModel = new ProductsFilterModel(_Activity.get(), _DeviceSetting);
                productsFilterModel.deleteProductsFilter();
            }

            FancyToast.makeText(_Activity.get(), _Activity.get().getString(R.string.toast_success_quotation), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

            //VERIFICA SI SE SINCRONIZA UNA VEZ SE COMPLETE UNA TRANSACCION, NO. 0, SI. 1
            if (_SettingController.getSyncTransactionCompleted() == 0) {
                closeActivity.run();
            } else {


                //VERIFICA SI HAY CONEXION AL INTERNET
                Connectivity.isNetworkAvailable(_Activity.get(), false, false, () -> {

                    //OBTENEMOS LOS DATOS DE CONEXION AL WEB SERVICE.
                    HostsModel hm = new HostsModel(_Activity.get());

                    HostsController hc = hm.getHost();

                    //EL LOG ES NULO CUANDO SE SINCRONIZA CADA VEZ QUE SALVA LA FACTURA
                    SyncBaseModel.syncLog = null;

                    new QuotationSync(_Activity.get(), hc.getHostID(), null, closeActivity);

                }, () -> {
                    FancyToast.makeText(_Activity.get(), "No existe conexión a Internet o Plan de datos para el dispositivo.", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    closeActivity.run();
                });

            }
        }

    }

    /**
     * Saves one final quotation per warehouse in usersWarehouses, each with only that warehouse's
     * lines and its own cost center. The base header is built once from the temporary header, and
     * the totals are replaced in each pass.
     */
    public static void saveOrderByWarehouse(ArrayList<UsersWarehousesController> usersWarehouses) {

        long inserted_order_id = 0;

        //RUNNABLE PARA CERRAR LA ACTIVIDAD.
        Runnable closeActivity = () -> new ADGCloseAndStartActivity(_Activity.get(), false, QuotationsList.class, R.string.app_name_large);

        DetailsOfTheQuotationsModel detailModel;
        QuotationsHeaderModel orderHeaderModel;
        OrdersHeaderController headerTemporary;

        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);
        ArrayList<CustomersController> customersController = customersModel.getCustomerQuotation();

        CustomerCashQuotationModel customerCashModel = new CustomerCashQuotationModel(_Activity.get());

        //BARRAS
        if (_DeviceSetting.getUpdating() == 0 && (_Seller.getSellerRequiredBarCode() == 3 || _Seller.getSellerRequiredBarCode() == 4) && customersController != null && !customersController.isEmpty() && customersController.get(0).getCustomerBarCodeClose() == 0) {

            String[] keysCustomer = {"customer_code", "action", "event"};
            String[] valuesCustomer = {customersController.get(0).getCustomerCode(), "2", "2"};

            //putExtras - LOS DATOS QUE LE SERAN ENVIADOS A LA OTRA VISTA
            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keysCustomer);
            putExtras.add(valuesCustomer);

            new ADGCloseAndStartActivity(_Activity.get(), false, CustomersReadByBarCodeQuotation.class, R.string.app_name_large, putExtras);

        } else {

            orderHeaderModel = new QuotationsHeaderModel(_Activity.get(), _DeviceSetting);
            detailModel = new DetailsOfTheQuotationsModel(_Activity.get(), _DeviceSetting);

            headerTemporary = orderHeaderModel.getOrderHeaderTemporary();

            OrdersHeaderController headerController = new OrdersHeaderController();

            headerController.setOrderCompanyID(headerTemporary.getOrderCompanyID());
            headerController.setOrderCostCenterCode(headerTemporary.getOrderCostCenterCode());
            headerController.setOrderCustomerCode(headerTemporary.getOrderCustomerCode());
            if (_SettingController.getSave_order_with_final_date() == 0) {
                headerController.setOrderDate(headerTemporary.getOrderDate());
            } else {
                headerController.setOrderDate(DateTime.getDateTime24());
            }
            headerController.setOrderDateFinish(DateTime.getDateTime24());
            headerController.setOrderDiscountAmount(_OrderDiscountAmount);
            headerController.setOrderDiscountPercent(_OrderDiscountPercent);
            headerController.setOrderGrossAmount(_OrderGrossAmount);
            headerController.setOrderID(headerTemporary.getOrderID());
            headerController.setOrderNote(_OrderNote);
            headerController.setOrderSellerCode(headerTemporary.getOrderSellerCode());
            headerController.setOrderStatus(0);
            headerController.setOrderTaxAmount(_OrderTaxAmount);
            headerController.setOrderTaxedAmount(_OrderTaxableAmount);
            headerController.setOrderType(_OrderType);
            headerController.setLatitude(headerTemporary.getLatitude());
            headerController.setLongitude(headerTemporary.getLongitude());
            headerController.setOrderModifying(headerTemporary.getOrderModifying());

            // The loop keeps going after a failed warehouse. inserted_order_id ends up holding the
            // result of the last warehouse only, and that result alone decides whether cleanup
            // runs below.
            for (UsersWarehousesController usersWarehouse : usersWarehouses) {

                // Recalculating for this warehouse overwrites the _Order* totals that the header
                // copies next.
                recalculateOrderDetail(usersWarehouse.getWarehouseCode());

                headerController.setOrderCostCenterCode(usersWarehouse.getCostCenterCode());
                headerController.setOrderDiscountAmount(_OrderDiscountAmount);
                headerController.setOrderDiscountPercent(_OrderDiscountPercent);
                headerController.setOrderGrossAmount(_OrderGrossAmount);
                headerController.setOrderTaxAmount(_OrderTaxAmount);
                headerController.setOrderTaxedAmount(_OrderTaxableAmount);
                headerController.setOrderDetailsCount(detailModel.getAllOrdersItemsTemporary(_DeviceSetting.getDeviceSettingCompanyCatalogCode(), usersWarehouse.getWarehouseCode()).size());

                // The same header object is inserted once per warehouse, each time with that
                // warehouse's cost center, totals and line count.
                inserted_order_id = orderHeaderModel.createNewOrder(headerController);

                if (inserted_order_id > 0) {
                    if (headerController.getOrderCustomerCode() == null || headerController.getOrderCustomerCode().isEmpty()) {
                        detailModel.setDetailsItbis(_DeviceSetting.getDeviceSettingCompanyCatalogCode());
                    }

                    // Only the lines of this warehouse get the new id and are copied to the final
                    // table.
                    if (detailModel.setOrderItemID(orderHeaderModel.inserted_id, usersWarehouse) > 0) {
                        long saved_order_id = detailModel.saveOrderItemInFinalTable(orderHeaderModel.inserted_id, _DeviceSetting.getDeviceSettingCompanyCatalogCode(), usersWarehouse.getWarehouseCode());

                        if (saved_order_id > 0) {
                            // Cash customer data is copied from the temporary table for each
                            // created quotation. The temporary copy is deleted only after the
                            // loop.
                            customerCashModel.setOrderID(orderHeaderModel.inserted_id);
                            customerCashModel.insertFromTemp(orderHeaderModel.inserted_id);
                            continue;
                        }

                        // A failed copy or id assignment sets the result to 0 and shows an error,
                        // then moves on to the next warehouse.
                        inserted_order_id = 0;
                        customersModel.showingErrorMessage("Ha ocurrido un error al guardar la cotización.");
                    } else {
                        inserted_order_id = 0;
                        customersModel.showingErrorMessage("Ha ocurrido un error al asignar el No. de la cotización.");
                    }
                }
            }

            // A zero result keeps every temporary table, so the quotation can be saved again.
            if (inserted_order_id <= 0) {
                return;
            }

            customerCashModel.deleteAllTemp();
            orderHeaderModel.deleteOrdersHeaderTemporary();

            //PREGUNTAR SI SE DEBEN ELIMINAR LA SELECCION DE FILTROS AL CREAR UNA NUEVA FACTURA: SI: 1, NO: 0
            if (_SettingController.getDelete_filters_in_new_order() == 1) {
                ProductsFilterModel productsFilterModel = new ProductsFilterModel(_Activity.get(), _DeviceSetting);
                productsFilterModel.deleteProductsFilter();
            }

            FancyToast.makeText(_Activity.get(), _Activity.get().getString(R.string.toast_success_quotation), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

            //VERIFICA SI SE SINCRONIZA UNA VEZ SE COMPLETE UNA TRANSACCION, NO. 0, SI. 1
            if (_SettingController.getSyncTransactionCompleted() == 1) {
                //VERIFICA SI HAY CONEXION AL INTERNET
                Connectivity.isNetworkAvailable(_Activity.get(), false, false, () -> {

                    //OBTENEMOS LOS DATOS DE CONEXION AL WEB SERVICE.
                    HostsModel hm = new HostsModel(_Activity.get());

                    HostsController hc = hm.getHost();

                    //EL LOG ES NULO CUANDO SE SINCRONIZA CADA VEZ QUE SALVA LA FACTURA
                    SyncBaseModel.syncLog = null;

                    new QuotationSync(_Activity.get(), hc.getHostID(), null, () -> new ADGCloseAndStartActivity(_Activity.get(), false, QuotationsList.class, R.string.app_name_large));

                }, () -> {
                    FancyToast.makeText(_Activity.get(), "No existe conexión a Internet o Plan de datos para el dispositivo.", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    closeActivity.run();
                });

            } else {
                closeActivity.run();
            }
        }

    }

    /**
     * Shared alert, used for stock and discount messages alike, titled with the app name.
     */
    public static void showingDiscountMessage(String _message) {
        CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _message);
    }

    /**
     * Asks for confirmation, then deletes the saved quotation whose id is in _OrderID.
     */
    public static void deleteOrder() {
        CreateDialog.YesNo(_Activity.get(),
                _Activity.get().getString(R.string.app_name_large),
                _Activity.get().getString(R.string.alert_dialog_message_delete_order),
                QuotationsRepository::deleteCurrentOrder);
    }

    /**
     * The header is deleted first, and its details are deleted only if that worked. The success
     * toast and the return to the list need both deletes to report more than zero rows.
     */
    private static void deleteCurrentOrder() {
        QuotationsHeaderModel orderHeader = new QuotationsHeaderModel(_Activity.get(), _DeviceSetting);
        long headerDeleting = orderHeader.deleteOrdersHeader(_OrderID);

        if (headerDeleting > 0) {
            DetailsOfTheQuotationsModel detailOrder = new DetailsOfTheQuotationsModel(_Activity.get(), _DeviceSetting);
            long detailDeleting = detailOrder.deleteDetailsOfTheOrders(_OrderID, _DeviceSetting.getDeviceSettingCompanyCatalogCode());

            if (detailDeleting > 0) {
                FancyToast.makeText(_Activity.get(), "Pedido No. " + _OrderID + " eliminado de manera satisfactoria.", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                new ADGCloseAndStartActivity(_Activity.get(), false, QuotationsList.class, R.string.app_name_large);
            }
        }
    }

    /**
     * Asks for confirmation, then loads the saved quotation in _OrderID back into the temporary
     * tables for editing.
     */
    public static void editOrder() {
        CreateDialog.YesNo(_Activity.get(),
                _Activity.get().getString(R.string.app_name_large),
                _Activity.get().getString(R.string.alert_dialog_message_edit_quotation),
                QuotationsRepository::editCurrentOrder);
    }

    /**
     * Editing is refused for a quotation already synchronized (status 1), while another quotation
     * is in progress, or when this one is already being modified. Otherwise the header, its
     * details and any walk-in cash data are copied to the temporary tables. The quotation customer
     * is then set and the in-process screen opens.
     */
    private static void editCurrentOrder() {
        String message;
        QuotationsHeaderModel quotationsHeaderModel = new QuotationsHeaderModel(_Activity.get(), _DeviceSetting);
        OrdersHeaderController order = quotationsHeaderModel.getOrderHeader(_OrderID);

        CustomerCashQuotationModel customerCashModel;

        if (order.getOrderStatus() == 1) {
            message = "La cotización no puede ser modificada, porque ha sido sincronizada previamente.";
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), message);
            return;
        }

        long existsOrder = quotationsHeaderModel.existsOrderTemporary();

        if (existsOrder > 0) {
            message = "Existe una cotización en proceso, debe de finalizarla o cancelarla para proceder a modificar la deseada.";
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), message);
            return;
        }

        if (order.getOrderModifying() > 0) {
            message = "Esta cotización ya se está modificando.";
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), message);
            return;
        }

        //PONER LA ORDEN EN PROCESO DE EDICION.
        quotationsHeaderModel.setModifying(order);

        long headerID = quotationsHeaderModel.putOrderHeaderInTemporaryTable(_OrderID);

        // Only a result of exactly 0 counts as a failed header copy here.
        if (headerID == 0) {
            message = "Ha ocurrido un error al preparar la cotización para modificarla";
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), message);
            return;
        }

        DetailsOfTheQuotationsModel detailOrder = new DetailsOfTheQuotationsModel(_Activity.get(), _DeviceSetting);
        long insertDetail = detailOrder.putOrderDetailsInTemporaryTable(_OrderID, _DeviceSetting.getDeviceSettingCompanyCatalogCode());

        if (insertDetail == 0) {
            message = "Ha ocurrido un error al preparar los productos para modificarlos.";
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), message);
            return;
        } else {

            //SI NO HUBO ERROR ALGUNO, VAMOS A OBTENER LOS CASH SI EXISTEN, AL OBTENERLO
            //SETEAR EL CODIGO GENERADO DEL CLIENTE.
            if (order.getOrderCustomerCode().isEmpty()) {
                customerCashModel = new CustomerCashQuotationModel(_Activity.get());
                customerCashModel.putInTemporaryTable(_OrderID);
            }

            CustomersModel customerModel = new CustomersModel(_Activity.get(), _DeviceSetting);
            CustomersController customer = new CustomersController();
            customer.setCustomerCode(order.getOrderCustomerCode());
            customer.setCustomerCompanyID(order.getOrderCompanyID());

            // The quotation customer is set from the order's code and company, with the location
            // from CustomersRepository._getLocation(true).
            customerModel.setCustomerQuotation(customer, false, CustomersRepository._getLocation(true));

            DeviceSettingsModel dsm = new DeviceSettingsModel(_Activity.get());
            //LOCALIZAR QUE HAY UN PEDIDO EN ESTADO DE MODIFICAR
            dsm.updateUpdatingDeviceSettings(1);

            new ADGCloseAndStartActivity(_Activity.get(), false, QuotationInProcessView.class, R.string.app_name_large);
        }


    }

    /**
     * Asks for confirmation before removing the given line from the quotation in progress.
     */
    public static void removeProductFromOrder(DetailsOfTheOrderController detail) {

        CreateDialog.YesNo(_Activity.get(),
                _Activity.get().getString(R.string.app_name_large),
                _Activity.get().getString(R.string.alert_dialog_message_delete_product_from_order), () -> removeCurrentProductFromOrder(detail));
    }

    private static void removeCurrentProductFromOrder(DetailsOfTheOrderController detail) {
        DetailsOfTheQuotationsModel detailModel = new DetailsOfTheQuotationsModel(_Activity.get(), _DeviceSetting);
        // A result above zero counts as removed. The in-process view is then started again;
        // otherwise only an error toast appears.
        long removing = detailModel.removeItemFromCurrentOrder(detail, _DeviceSetting);

        if (removing > 0) {
            ToastUtil.show(_Activity.get(), "El producto fue removido de la cotización correctamente", Toast.LENGTH_SHORT, FancyToast.SUCCESS, Gravity.TOP);

            //PROCEDER A VOLVER A LLAMAR EL ACTIVITY PARA POSICIONAR LOS CALCULOS DEL ORDER HEADER.
            new ADGCloseAndStartActivity(_Activity.get(), false, QuotationInProcessView.class, R.string.app_name_large);
        } else {
            ToastUtil.show(_Activity.get(), "El producto no pudo ser eliminado de la cotización en proceso.", Toast.LENGTH_SHORT, FancyToast.ERROR, Gravity.TOP);
        }
    }

    /**
     * Asks for confirmation before printing the given saved quotation.
     */
    public static void printOrder(OrdersHeaderController ordersHeader) {
        CreateDialog.YesNo(_Activity.get(),
                _Activity.get().getString(R.string.app_name_large),
                _Activity.get().getString(R.string.alert_dialog_message_print_order), () -> printOrEnabledPrinter(ordersHeader));
    }

    /**
     * Without a connected printer this sets restart and waits for a connection, and nothing is
     * printed in this call. With a connection the ticket is printed.
     */
    private static void printOrEnabledPrinter(OrdersHeaderController ordersHeader) {
        if (!PrinterRepository.BLUETOOTH_IS_CONNECTED) {
            PrinterRepository.restart = true;
            PrinterRepository.waitForConnection();
        } else {
            printCurrentProductFromOrder(ordersHeader);
        }
    }

    /**
     * Builds a tagged-text ticket from the company, the device seller and the saved lines of
     * ordersHeader, then sends it through PrinterRepository.doJob. When the user's printer flag is
     * set the layout has 45 columns and a reference column. Otherwise it has 32 columns with an
     * amount column. Totals come from the stored header, not from a recalculation.
     */
    public static void printCurrentProductFromOrder(OrdersHeaderController ordersHeader) {

        CompaniesModel _CompanyModel = new CompaniesModel(_Activity.get());
        CompaniesController _Company = _CompanyModel.getCompany(_DeviceSetting.getDeviceSettingCompanyCode());

        SellersModel _SellerModel = new SellersModel(_Activity.get(), _DeviceSetting);
        // This local _Seller is the device seller loaded here, not the shared seller field.
        SellersController _Seller = _SellerModel.getSeller(_DeviceSetting.getDeviceSettingSellerCode());

        DetailsOfTheQuotationsModel detailModel = new DetailsOfTheQuotationsModel(_Activity.get(), _DeviceSetting);
        ArrayList<DetailsOfTheOrderController> details = detailModel.getAllOrdersItems(ordersHeader.getOrderID(), _DeviceSetting.getDeviceSettingCompanyCatalogCode());
        int length = details.size();

        if (_User.isDatecs350()) {
            PrinterRepository.doJob(() -> {
                StringBuilder sb = new StringBuilder();
                sb.append("{reset}{left}").append(_Company.getCompanyName()).append("{br}");
                sb.append("{reset}{left}").append(_Company.getCompanyAddress()).append("{br}");
                sb.append("{reset}{left}").append(_Company.getCompanyRnc()).append("{br}");
                sb.append("{reset}{left}").append(_Company.getCompanyPhones()).append("{br}{br}");
                sb.append("{reset}{center}{b}{h}PEDIDO{/h}{/b}{br}");
                sb.append("{reset}{left}ID TRANSACCION: ").append(ordersHeader.getOrderID()).append("{br}");
                sb.append("{reset}{left}Fecha: ").append(DateTime.formatDateTime(ordersHeader.getOrderDate())[0]).append(" Hora: ").append(DateTime.formatDateTime(ordersHeader.getOrderDate())[1]).append("{br}");
                sb.append("{reset}{left}Cliente: ").append(ordersHeader.getOrderCustomerCode()).append("{br}");
                // Long customer names are cut to 45 characters so they fit the wide layout.
                if (ordersHeader.getOrderCustomerName().length() > 45) {
                    sb.append("{reset}{left}").append(ADGString.substring(ordersHeader.getOrderCustomerName(), 0, 45)).append("{br}");
                } else {
                    sb.append("{reset}{left}").append(ordersHeader.getOrderCustomerName()).append("{br}");
                }
                sb.append("{reset}{left}Vendedor: ").append(_Seller.getSellerCode()).append("{br}");
                if (_Seller.getSellerName().length() > 45) {
                    sb.append("{reset}{left}").append(ADGString.substring(_Seller.getSellerName(), 0, 45)).append("{br}");
                } else {
                    sb.append("{reset}{left}").append(_Seller.getSellerName()).append("{br}");
                }
                sb.append("{reset}").append(ADGString.repeat("-", 45)).append("{br}");
                sb.append("{reset}{left}CANT.").append(ADGString.space(7)).append("REFERENCIA").append(ADGString.space(15)).append("PRECIO").append("{br}");
                sb.append("{reset}").append(ADGString.repeat("-", 45)).append("{br}");

                for (int i = 0; i < length; i++) {
                    String _value = "";
                    // Quantity is padded to 5 characters from its double text, so 2.0 ("2.0", 3
                    // characters) gets 2 leading spaces.
                    _value += ADGString.space((5 - Double.toString(details.get(i).getOrderItemQuantity()).trim().length()));
                    _value += details.get(i).getOrderItemQuantity();

                    _value += ADGString.space(7);

                    // Reference is padded to 13 characters before it and to 18 after it. For
                    // example, "AB123" (5 characters) gets 8 spaces before and 13 after.
                    _value += ADGString.space((13 - details.get(i).getOrderItemProductReference().trim().length()));
                    _value += details.get(i).getOrderItemProductReference();
                    if (details.get(i).getOrderItemProductReference().trim().length() < 18) {
                        _value += ADGString.space((18 - details.get(i).getOrderItemProductReference().trim().length()));
                    }

                    // List price is padded to 14 characters from its plain double text, for
                    // example "118.0".
                    _value += ADGString.space(14 - String.valueOf(details.get(i).getOrderItemListPrice()).trim().length());
                    _value += details.get(i).getOrderItemListPrice();

                    sb.append("{reset}{left}").append(_value).append("{br}");

                    if (details.get(i).getOrderItemProductName().length() > 45) {
                        sb.append("{reset}{left}").append(ADGString.substring(details.get(i).getOrderItemProductName(), 0, 45)).append("{br}");
                    } else {
                        sb.append("{reset}{left}").append(details.get(i).getOrderItemProductName()).append("{br}");
                    }
                }

                sb.append("{reset}").append(ADGString.repeat("-", 45)).append("{br}");
                // Sub-total, tax and total come from the stored header and are padded to 11 or 13
                // characters inside the wide-text tags.
                sb.append("{reset}{left}SUB-TOTAL {w}").append(ADGString.space(11 - ADGString.DecimalFormat(ordersHeader.getOrderGrossAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderGrossAmount())).append("{/w}{br}");
                sb.append("{reset}{left}ITBIS {w}").append(ADGString.space(13 - ADGString.DecimalFormat(ordersHeader.getOrderTaxAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderTaxAmount())).append("{/w}{br}");
                sb.append("{reset}{left}TOTAL {w}").append(ADGString.space(13 - ADGString.DecimalFormat(ordersHeader.getOrderAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderAmount())).append("{/w}{br}");

                try {

                    // The printer is reset, the ticket printed, the paper fed by 110 and the
                    // buffer flushed. An IOException at any step is passed to
                    // PrinterRepository.error with the restart flag.
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printTaggedText(sb.toString());
                    PrinterRepository.printer.feedPaper(110);
                    PrinterRepository.printer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);
                }
            });
        } else {
            PrinterRepository.doJob(() -> {
                StringBuilder sb = new StringBuilder();
                sb.append("{reset}{left}").append(_Company.getCompanyName()).append("{br}");
                sb.append("{reset}{left}").append(_Company.getCompanyAddress()).append("{br}");
                sb.append("{reset}{left}").append(_Company.getCompanyRnc()).append("{br}");
                sb.append("{reset}{left}").append(_Company.getCompanyPhones()).append("{br}{br}");
                sb.append("{reset}{center}{b}{h}PEDIDO{/h}{/b}{br}");
                sb.append("{reset}{left}ID TRANSACCION: ").append(ordersHeader.getOrderID()).append("{br}");
                sb.append("{reset}{left}Fecha: ").append(DateTime.formatDateTime(ordersHeader.getOrderDate())[0]).append(" Hora: ").append(DateTime.formatDateTime(ordersHeader.getOrderDate())[1]).append("{br}");
                sb.append("{reset}{left}Cliente: ").append(ordersHeader.getOrderCustomerCode()).append("{br}");
                // The narrow layout always cuts the customer and seller names to 31 characters
                // through ADGString.substring.
                sb.append("{reset}{left}").append(ADGString.substring(ordersHeader.getOrderCustomerName(), 0, 31)).append("{br}");
                sb.append("{reset}{left}Vendedor: ").append(_Seller.getSellerCode()).append("{br}");
                sb.append("{reset}{left}").append(ADGString.substring(_Seller.getSellerName(), 0, 31)).append("{br}");
                sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
                sb.append("{reset}{left}CANT.").append(ADGString.space(7)).append("PRECIO").append(ADGString.space(7)).append("IMPORTE").append("{br}");
                sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

                for (int i = 0; i < length; i++) {
                    String _value = "";
                    _value += ADGString.space((5 - Double.toString(details.get(i).getOrderItemQuantity()).trim().length()));
                    _value += details.get(i).getOrderItemQuantity();

                    // Narrow line: quantity in 5 columns, list price padded to 13 and the
                    // formatted line amount padded to 14.
                    _value += ADGString.space((13 - String.valueOf(details.get(i).getOrderItemListPrice()).trim().length()));
                    _value += details.get(i).getOrderItemListPrice();

                    _value += ADGString.space(14 - ADGString.DecimalFormat(details.get(i).getOrderItemAmount()).trim().length());
                    _value += ADGString.DecimalFormat(details.get(i).getOrderItemAmount());

                    sb.append("{reset}{left}").append(_value).append("{br}");
                    sb.append("{reset}{left}").append(ADGString.substring(details.get(i).getOrderItemProductName(), 0, 31)).append("{br}");
                }

                sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
                sb.append("{reset}{left}SUB-TOTAL {w}").append(ADGString.space(11 - ADGString.DecimalFormat(ordersHeader.getOrderGrossAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderGrossAmount())).append("{/w}{br}");
                sb.append("{reset}{left}ITBIS {w}").append(ADGString.space(13 - ADGString.DecimalFormat(ordersHeader.getOrderTaxAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderTaxAmount())).append("{/w}{br}");
                sb.append("{reset}{left}TOTAL {w}").append(ADGString.space(13 - ADGString.DecimalFormat(ordersHeader.getOrderAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderAmount())).append("{/w}{br}");

                try {
                    PrinterRepository.printer.reset();
                    PrinterRepository.printer.printTaggedText(sb.toString());
                    PrinterRepository.printer.feedPaper(110);
                    PrinterRepository.printer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    PrinterRepository.error(_Activity.get().getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), PrinterRepository.restart);
                }
            });
        }
    }

    /**
     * Returns true when the product may be sold, despite its name. Only products with an offer, in
     * a quotation in progress, with enough quantity for the resolved deal are checked. The
     * customer's receivable type must be in the deal's type list when that list has entries. The
     * customer must also be in the deal's customer list when that list has entries. It also
     * replaces _ProductController with the first product found by the reference.
     */
    public static boolean checkIfProductCantBeSold(String _ProductReference) {
        int _Transaction = 1;
        boolean _return = true;
        // _Message is cleared for this call and filled with the customer's code and name once a
        // customer is found.
        _Message = "";
        // A null or empty reference starts the result at false.
        if (ADGString.emptyOrNull(_ProductReference)) {
            _return = false;
        }

        if (existsOrderInProcess(true)) {
            ProductsModel productModel = new ProductsModel(_Activity.get(), _DeviceSetting);
            ArrayList<ProductsController> ListProducts = productModel.getProductsByNameOrReference(_ProductReference, true, null, _Transaction);
            // Takes the first search match, so the reference must match at least one product.
            _ProductController = ListProducts.get(0);

            //VALIDAR SI EL ARTICULO TIENE OFERTA, DE SER ASI REALIZAR PROCESOS.
            if (_ProductController.getProductOffer() > 0) {
                QuotationsHeaderModel orderHeaderModel = new QuotationsHeaderModel(_Activity.get(), _DeviceSetting);
                OrdersHeaderController headerOC = orderHeaderModel.getOrderHeaderTemporary();

                CustomersModel customerModel = new CustomersModel(_Activity.get(), _DeviceSetting);
                CustomersController customer = customerModel.getCustomerByCodeNew(headerOC.getOrderCustomerCode(), true, null);

                HeaderDealsModel headerDealsModel = new HeaderDealsModel(_Activity.get(), _DeviceSetting);
                HeaderDealsController headerDeals = null;

                // Deal lookup follows the same rule as in addItemToCurrentOrder: the preset
                // _DealId first, otherwise a search by quantity and customer.
                if (_DealId > 0) {
                    headerDeals = headerDealsModel.getHeaderDeal(_ProductController.getProductReference(), _DealId);
                } else {
                    headerDeals = headerDealsModel.getDeal(_ProductController.getProductReference(), _QtyTotal, customer);
                }

                // Below the deal quantity nothing else is checked and the result stays as it was.
                if (_QtyTotal >= headerDeals.getHeaderDealsQuantity()) {
                    //LA OFERTA SE PERMITE SI EL TIPO DE CUENTA POR COBRAR DEL CLIENTE ESTA EN LA OFERTA
                    //Y SI EL CLIENTE PUEDE COMPRARLA.
                    if (customer != null) {
                        _Message = customer.getCustomerCode() + " - " + customer.getCustomerName();

                        DealsTypesOfAccountsReceivableModel dealsTypesOfAccountsReceivableModel = new DealsTypesOfAccountsReceivableModel(_Activity.get());
                        ArrayList<DealsTypesOfAccountsReceivableController> dealsType = dealsTypesOfAccountsReceivableModel.get(headerDeals.getHeaderDealsID(), _DeviceSetting.getDeviceSettingCompanyCode());

                        // A null type list skips the type check and goes straight to the customer
                        // list. An empty list skips both checks.
                        if (dealsType != null) {
                            if (!dealsType.isEmpty()) {
                                // The first matching type id sets true and stops. Types [2, 5]
                                // with a customer type of 5 gives true, and a customer type of 7
                                // gives false.
                                for (int i = 0; i < dealsType.size(); i++) {
                                    if (dealsType.get(i).getTypesAccountsReceivableID() == customer.getCustomerTypesAccountsReceivableID()) {
                                        _return = true;
                                        break;
                                    } else {
                                        _return = false;
                                    }
                                }

                                if (_return) {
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

        // A refusal resets _DealId to 0 and shows the dialog, but only when the _showDialog flag
        // is on.
        if (!_return && _showDialog) {
            _DealId = 0;
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El producto [" + _ProductReference + " - " + _ProductController.getProductName() + "] no esta permitido para ser vendido al cliente [" + _Message + "]");
        }
        return _return;
    }

    /**
     * An empty customer list for the deal means any customer may buy. Otherwise the code must be
     * in the list, compared without regard to case, so "C001" matches "c001".
     */
    private static boolean checkIfProductCanPurchaseToCustomer(int deal_id, String customerCode) {
        boolean _return = true;

        OffersCustomersModel offersCustomerModel = new OffersCustomersModel(_Activity.get(), _DeviceSetting);
        ArrayList<OffersCustomersController> offersCustomer = offersCustomerModel.getOffersCustomers(deal_id);

        if (!offersCustomer.isEmpty()) {
            for (int i = 0; i < offersCustomer.size(); i++) {
                _return = false;
                if (offersCustomer.get(i).getCustomerCode().equalsIgnoreCase(customerCode)) {
                    _return = true;
                    break;
                }
            }
        }
        return _return;
    }

    /**
     * Builds the upload array of saved quotation headers. With onlySync, only headers with status
     * 0 that are not being modified are included; otherwise every header is sent. Each object also
     * carries the send time, the line count and the lines and cash data as JSON strings.
     */
    public static JSONArray Sending(boolean onlySync) {

        String _whereArg = "";

        //GUARDAR AQUI LO QUE SE UTILIZARA, EN CASO DE QUE VAYA A SUBIR TODO, QUITAR EL "AND H.STATUS = 0"
        if (onlySync) {
            // The clause is appended to the model's query, so it starts with " AND".
            _whereArg = " AND h.status = 0 AND h.order_modifying = 0";
        }

        OrdersHeaderController order;
        QuotationsHeaderModel _OrdersHeaderModel = new QuotationsHeaderModel(_Activity.get(), _DeviceSetting);
        ArrayList<OrdersHeaderController> _ListOrdersHeader = _OrdersHeaderModel.getAllOrdersHeader(_whereArg, false);
        int length = _ListOrdersHeader.size();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;

        for (int i = 0; i < length; i++) {
            order = _ListOrdersHeader.get(i);

            try {
                jsonObject = new JSONObject();
                jsonObject.put(CommonModel.getKeyCompanyId(), order.getOrderCompanyID());
                jsonObject.put(CommonModel.getKeyCostCenterCode(), order.getOrderCostCenterCode());
                jsonObject.put(CommonModel.getKeyOrderId(), order.getOrderID());
                jsonObject.put(CommonModel.getKeyCustomerCode(), order.getOrderCustomerCode());
                jsonObject.put(CommonModel.getKeySellerCode(), order.getOrderSellerCode());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderDate(), order.getOrderDate());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderDateFinish(), order.getOrderDateFinish());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderGrossAmount(), order.getOrderGrossAmount());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderDiscountAmount(), order.getOrderDiscountAmount());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderDiscountPercent(), order.getOrderDiscountPercent());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderTaxAmount(), order.getOrderTaxAmount());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderTaxedAmount(), order.getOrderTaxedAmount());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderType(), order.getOrderType());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderNote(), order.getOrderNote());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderLatitude(), order.getLatitude());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderLongitude(), order.getLongitude());
                jsonObject.put(CommonModel.getKeyDateSent(), DateTime.getDateTime24());
                jsonObject.put(OrdersHeaderModel.getKeyOrderDetailsCount(), order.getOrderDetailsCount());

                // _OrderID must be set before the two calls below, because they read their rows by
                // this field.
                _OrderID = order.getOrderID();

                //OBTENER EL DETALLE DE LOS PEDIDOS.
                jsonObject.put("order_detail", getOrderDetail(order));
                jsonObject.put("customer_cash", getCustomerCash(order));

                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                _OrdersHeaderModel.showingErrorMessage(e.getMessage());
            }
        }

        return jsonArray;
    }


    /**
     * Builds the same header array for quotations already synchronized (status 1). It has no
     * send-time or line-count keys.
     */
    public static JSONArray SendingSynchronized() {

        String _whereArg = " AND h.status = 1";

        OrdersHeaderController _OrdersHeader;
        QuotationsHeaderModel _OrdersHeaderModel = new QuotationsHeaderModel(_Activity.get(), _DeviceSetting);
        ArrayList<OrdersHeaderController> _ListOrdersHeader = _OrdersHeaderModel.getAllOrdersHeader(_whereArg, false);
        int length = _ListOrdersHeader.size();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;

        for (int i = 0; i < length; i++) {
            _OrdersHeader = _ListOrdersHeader.get(i);

            try {
                jsonObject = new JSONObject();
                jsonObject.put(CommonModel.getKeyCompanyId(), _OrdersHeader.getOrderCompanyID());
                jsonObject.put(CommonModel.getKeyCostCenterCode(), _OrdersHeader.getOrderCostCenterCode());
                jsonObject.put(CommonModel.getKeyOrderId(), _OrdersHeader.getOrderID());
                jsonObject.put(CommonModel.getKeyCustomerCode(), _OrdersHeader.getOrderCustomerCode());
                jsonObject.put(CommonModel.getKeySellerCode(), _OrdersHeader.getOrderSellerCode());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderDate(), _OrdersHeader.getOrderDate());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderDateFinish(), _OrdersHeader.getOrderDateFinish());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderGrossAmount(), _OrdersHeader.getOrderGrossAmount());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderDiscountAmount(), _OrdersHeader.getOrderDiscountAmount());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderDiscountPercent(), _OrdersHeader.getOrderDiscountPercent());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderTaxAmount(), _OrdersHeader.getOrderTaxAmount());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderTaxedAmount(), _OrdersHeader.getOrderTaxedAmount());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderType(), _OrdersHeader.getOrderType());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderNote(), _OrdersHeader.getOrderNote());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderLatitude(), _OrdersHeader.getLatitude());
                jsonObject.put(QuotationsHeaderModel.getKeyOrderLongitude(), _OrdersHeader.getLongitude());

                _OrderID = _OrdersHeader.getOrderID();

                //OBTENER EL DETALLE DE LOS PEDIDOS.
                jsonObject.put("order_detail", getOrderDetail(_OrdersHeader));
                jsonObject.put("customer_cash", getCustomerCash(_OrdersHeader));

                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                _OrdersHeaderModel.showingErrorMessage(e.getMessage());
            }
        }

        return jsonArray;
    }


    /**
     * Serializes the lines of the saved quotation in _OrderID as {"detail": [...]} and returns the
     * text. Company, cost center and order id come from the header passed in.
     */
    private static String getOrderDetail(OrdersHeaderController _OrdersHeader) {

        DetailsOfTheOrderController detail;
        DetailsOfTheQuotationsModel _DetailsOrdersModel = new DetailsOfTheQuotationsModel(_Activity.get(), _DeviceSetting);
        ArrayList<DetailsOfTheOrderController> _ListDetailsOrders = _DetailsOrdersModel.getAllOrdersItems(_OrderID, _DeviceSetting.getDeviceSettingCompanyCatalogCode());
        int length = _ListDetailsOrders.size();
        JSONObject parent = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;

        for (int i = 0; i < length; i++) {
            detail = _ListDetailsOrders.get(i);

            try {
                jsonObject = new JSONObject();
                jsonObject.put(CommonModel.getKeyCompanyId(), _OrdersHeader.getOrderCompanyID());
                jsonObject.put(CommonModel.getKeyCostCenterCode(), _OrdersHeader.getOrderCostCenterCode());
                jsonObject.put(CommonModel.getKeyOrderId(), _OrdersHeader.getOrderID());
                jsonObject.put(CommonModel.getKeyProductReference(), detail.getOrderItemProductReference());
                jsonObject.put(CommonModel.getKeyProductCode(), detail.getOrderItemProductCode());
                jsonObject.put(CommonModel.getKeyWarehouseCode(), detail.getOrderItemWarehouseCode());
                jsonObject.put(CommonModel.getKeyUnitId(), detail.getOrderItemUniteID());
                jsonObject.put(DetailsOfTheQuotationsModel.getKeyOrderItemQuantityUnit(), detail.getOrderItemQuantityUnit());
                jsonObject.put(DetailsOfTheQuotationsModel.getKeyOrderItemQuantityBox(), detail.getOrderItemQuantityBox());
                jsonObject.put(DetailsOfTheQuotationsModel.getKeyOrderItemQuantity(), detail.getOrderItemQuantity());
                jsonObject.put(DetailsOfTheQuotationsModel.getKeyOrderItemSalePrice(), detail.getOrderItemSalePrice());
                jsonObject.put(DetailsOfTheQuotationsModel.getKeyOrderItemListPrice(), detail.getOrderItemListPrice());
                jsonObject.put(DetailsOfTheQuotationsModel.getKeyOrderItemTaxAmount(), detail.getOrderItemTaxAmount());
                jsonObject.put(DetailsOfTheQuotationsModel.getKeyOrderItemTaxPercent(), detail.getOrderItemTaxPercent());
                jsonObject.put(DetailsOfTheQuotationsModel.getKeyOrderItemTaxFormat(), detail.getOrderItemTaxFormat());
                jsonObject.put(DetailsOfTheQuotationsModel.getKeyOrderItemAmount(), detail.getOrderItemAmount());
                jsonObject.put(DetailsOfTheQuotationsModel.getKeyOrderItemDate(), detail.getOrderItemDate());
                jsonObject.put(CommonModel.getKeyDealId(), detail.getOrderItemOfferID());
                jsonObject.put(DetailsOfTheQuotationsModel.getKeyQuantityEquivalent(), detail.getQuantityEquivalent());

                double discountPercent;
                double discountAmount;

                // The manual discount keys carry the manual values when they are above zero, and
                // the automatic ones otherwise. Manual 0 with automatic 10 sends 10.
                if (detail.getOrderItemManualDiscountPercent() > 0) {
                    discountPercent = detail.getOrderItemManualDiscountPercent();
                } else {
                    discountPercent = detail.getOrderItemDiscountPercent();
                }

                if (detail.getOrderItemManualDiscountAmount() > 0) {
                    discountAmount = detail.getOrderItemManualDiscountAmount();
                } else {
                    discountAmount = detail.getOrderItemDiscountAmount();
                }

                jsonObject.put(DetailsOfTheQuotationsModel.getKeyOrderItemManualDiscountPercent(), discountPercent);
                jsonObject.put(DetailsOfTheQuotationsModel.getKeyOrderItemManualDiscountAmount(), discountAmount);

                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                _DetailsOrdersModel.showingErrorMessage(e.getMessage());
            }
        }

        try {
            parent.put("detail", jsonArray);
        } catch (JSONException e) {
            _DetailsOrdersModel.showingErrorMessage(" Mi Error: " + e.getMessage());
        }
        return parent.toString();
    }

    /**
     * Serializes the cash customer data stored for _OrderID. When there is none it returns "{}".
     * The product price setting is added to the data.
     */
    private static String getCustomerCash(OrdersHeaderController _OrdersHeader) {
        JSONObject jsonObject = new JSONObject();
        CustomerCashQuotationModel customerCashModel = new CustomerCashQuotationModel(_Activity.get());
        CustomerCash customerCash = customerCashModel.get(_OrderID);

        if (customerCash != null) {
            try {
                jsonObject.put("company_id", _OrdersHeader.getOrderCompanyID());
                jsonObject.put("order_id", customerCash.getOrder_id());
                jsonObject.put("customer_name", customerCash.getCustomer_name());
                jsonObject.put("customer_rnc", customerCash.getCustomer_rnc());
                jsonObject.put("customer_owner", customerCash.getCustomer_owner());
                jsonObject.put("owner_id", customerCash.getOwner_id());
                jsonObject.put("customer_phone", customerCash.getCustomer_phone());
                jsonObject.put("customer_city", customerCash.getCustomer_city());
                jsonObject.put("customer_address", customerCash.getCustomer_address());
                jsonObject.put("ncf_type", customerCash.getNcf_type());
                jsonObject.put("product_price", _SettingController.getProductPrice());
            } catch (JSONException e) {
                customerCashModel.showingErrorMessage(" Mi Error: " + e.getMessage());
            }
        }

        return jsonObject.toString();
    }

    /**
     * Reads the sync reply. When "error" is true its message is shown and 0 is returned. Otherwise
     * the ids in "orders" are marked as synchronized and the model's result is returned. Any
     * exception, such as bad JSON or a missing key, shows its message and returns 0.
     */
    public static long getResponse(String _response) {
        long _return = 0;

        try {
            JSONObject response = new JSONObject(_response);

            if (response.has("error") && response.getBoolean("error")) {
                CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), response.getString("message"));
            } else {
                QuotationsHeaderModel _OrdersHeaderModel = new QuotationsHeaderModel(_Activity.get(), _DeviceSetting);
                _return = _OrdersHeaderModel.markOrdersAsSynchronized(response.getJSONArray("orders"));
            }
        } catch (Exception e) {
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), e.getMessage());
        }

        return _return;

    }

    /**
     * True when the header model reports quotations not yet synchronized.
     */
    public static boolean verifyOrdersUnsynchronized() {
        boolean _return = false;

        QuotationsHeaderModel _OrdersHeaderModel = new QuotationsHeaderModel(_Activity.get(), _DeviceSetting);
        _return = _OrdersHeaderModel.unsynchronized();

        return _return;
    }

    /**
     * True when the header model reports quotations already synchronized.
     */
    public static boolean verifyOrdersSynchronized() {
        boolean _return = false;

        QuotationsHeaderModel _OrdersHeaderModel = new QuotationsHeaderModel(_Activity.get(), _DeviceSetting);
        _return = _OrdersHeaderModel.Synchronized();

        return _return;
    }

    /**
     * Returns the trimmed NCF type of the first customer from getCustomerQuotation and also stores it
     * in CustomerNCFType. With no customer it stays empty.
     */
    private static String customerNCFType() {
        CustomerNCFType = "";

        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);
        // Reads the quotation customer every time it is called; nothing is kept between calls
        // except the field it returns.
        ArrayList<CustomersController> customersController = customersModel.getCustomerQuotation();

        if (customersController != null) {
            if (!customersController.isEmpty()) {
                CustomerNCFType = customersController.get(0).getCustomerNCFType().trim();
            }
        }
        return CustomerNCFType;
    }

}
