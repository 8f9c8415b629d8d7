package com.pelranix.sdmv2.repositories;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.pelranix.sdmv2.controllers.UnitDetailController;
import com.pelranix.sdmv2.controllers.UsersWarehousesController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DealsTypesOfAccountsReceivableModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.HeaderDealsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OffersCustomersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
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
import com.pelranix.sdmv2.updates.offers.BottomSheetOffersByQuantityDialogFragment;
import com.pelranix.sdmv2.updates.offers.OffersListActivity;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashModel;
import com.pelranix.sdmv2.updates.sync.OrderSync;
import com.pelranix.sdmv2.updates.sync.SyncBaseModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.pelranix.sdmv2.utils.toast.ToastUtil;
import com.pelranix.sdmv2.views.forms.OrderAddProductExpressForm;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.OrdersList;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.pelranix.sdmv2.views.views.CustomersReadByBarCode;
import com.pelranix.sdmv2.views.views.OrderInProcessViewDemo;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statics used throughout, such as _Activity, _DeviceSetting, _SettingController, _User, _Seller
 * and _showDialog, are inherited from Repository. Each method reads the current activity through
 * _Activity.get() at the moment it runs.
 */
public class OrdersRepository extends Repository {
    /**
     * Id of the saved order that deleteOrder and editOrder act on. Sending and SendingSynchronized
     * overwrite it for each order they serialize, because getOrderDetail,
     * getOrderDetailSynchronized and getCustomerCash load their rows by _OrderID rather than by
     * their parameter.
     */
    public static int _OrderID = 0;
    public static int _OrderType = 0;
    public static int _UnitId = 0;
    /**
     * Id of the offer applied to the current line, with 0 meaning none. When it is positive,
     * addItemToCurrentOrder and checkIfProductCantBeSold load that offer directly instead of
     * searching by quantity. reset does not clear it, so it carries over until one of those
     * methods sets it.
     */
    public static int _DealId = 0;
    public static int _OrderCondition = 0;
    /**
     * While the taxable branch of calculationsOrderItems runs, this holds the per-unit tax. It is
     * then replaced by quantity times _OrderItemPriceNet, so after the call it is always the line
     * total.
     */
    public static double _ItemAmount = 0;
    public static double _ItemListPrice = 0;
    /**
     * _QtyUnit counts loose units and _QtyBox counts boxes as entered. calculationsOrderItems
     * derives _QtyTotal from both, so _QtyTotal is stale until that method runs.
     */
    public static double _QtyUnit = 0;
    public static double _QtyBox = 0;
    public static double _QtyTotal = 0;
    /**
     * Factor applied to _QtyTotal before the minimum, maximum and multiple-of checks. A total of 3
     * with an equivalent of 12 is checked as 36.
     */
    public static double _QuantityEquivalent = 0;
    public static double _OrderItemPriceNet = 0;
    /**
     * Automatic line discount percent. addItemToCurrentOrder sets it from an offer of deal type 3,
     * and calculationsOrderItems takes it from the gross price.
     */
    public static double _OrderItemDiscountPercent = 0;
    public static double _OrderItemDiscountAmount = 0;
    /**
     * Order totals written by recalculateOrderDetail and copied into the header by saveOrder and
     * saveOrderByWarehouse. A recalculation must run before saving, or the header gets whatever
     * figures the statics last held.
     */
    public static double _OrderGrossAmount = 0;
    public static double _OrderDiscountAmount = 0;
    /**
     * Order-wide discount percent as requested. validateDiscount clamps it or sets it to zero
     * against the settings and the customer or seller limit each time totals are recalculated.
     */
    public static double _OrderDiscountPercent = 0;
    public static double _OrderTaxAmount = 0;
    public static double _OrderAmount = 0;
    /**
     * Manual line discount percent. addItemToCurrentOrder refuses the line when this exceeds the
     * seller's discount percent.
     */
    public static double _OrderItemManualDiscountPercent = 0;
    public static double _OrderItemManualDiscountAmount = 0;
    /**
     * Lowest price that checkMinimumPrice accepts for the current line.
     */
    public static double _ItemMinimumPrice = 0;
    public static double _ItemTaxAmount = 0;
    public static double _ItemGrossPrice = 0;
    public static double _ItemDiscountAmount = 0;
    private static double _ItemTaxPercent = 0;
    /**
     * Sum of gross minus line discounts over the taxed lines, saved as the header's taxed amount.
     */
    private static double _OrderTaxableAmount = 0;
    public static String _OrderNote = "";
    /**
     * Warehouse used for the single-warehouse stock check and for the new line. When it is empty,
     * the line takes the device's warehouse code.
     */
    public static String _WarehouseCode = "";
    private static String _ItemTaxFormat = "";
    /**
     * Last value read by customerNCFType. When it is "3", the tax branches handle taxable products
     * as untaxed.
     */
    private static String CustomerNCFType = "";
    /**
     * Customer code and name that checkIfProductCantBeSold puts into its refusal message.
     */
    private static String _Message = "";
    /**
     * Product being added or priced. recalculateOrderDetail and checkIfProductCantBeSold replace
     * it with the product they look up, so a caller that relies on it afterwards must set it
     * again.
     */
    public static ProductsController _ProductController;
    /**
     * Customer whose credit condition drives price-slot selection. No method here assigns it, and
     * while it is null the price helpers act as if the order has no customer.
     */
    public static CustomersController customer;

    /**
     * Clears the item, quantity and order-total statics and the cached strings between orders.
     * _DealId and customer are not touched, so they keep whatever value the last order left.
     */
    public static void reset(){
        _ProductController = null;
        _OrderID = 0;
        _QtyUnit = 0;
        _QtyBox = 0;
        _QtyTotal = 0;
        _OrderType = 0;
        _UnitId = 0;
        _OrderCondition = 0;
        _ItemAmount = 0;
        _ItemTaxPercent = 0;
        _ItemTaxAmount = 0;
        _ItemListPrice = 0;
        _ItemGrossPrice = 0;
        _ItemDiscountAmount = 0;
        _QuantityEquivalent = 0;
        _OrderItemPriceNet = 0;
        _OrderItemDiscountPercent = 0;
        _OrderItemDiscountAmount = 0;
        _OrderItemManualDiscountPercent = 0;
        _OrderItemManualDiscountAmount = 0;
        _OrderGrossAmount = 0;
        _OrderDiscountAmount = 0;
        _OrderDiscountPercent = 0;
        _OrderTaxAmount = 0;
        _OrderTaxableAmount = 0;
        _OrderAmount = 0;
        _ItemTaxFormat = "";
        _OrderNote = "";
        CustomerNCFType = "";
        _Message = "";
        _WarehouseCode = "";
        _ItemMinimumPrice = 0;
    }

    /**
     * Loads the customer attached to the order in process and shows it in a custom dialog. The
     * lambda fills the dialog's view after CustomInfo has inflated the layout.
     */
    public static void displayCustomerInformation(){
        CustomersModel _CustomerModel = new CustomersModel(_Activity.get(), _DeviceSetting);
        ArrayList<CustomersController> customersController = _CustomerModel.getCustomerOrder();
        ADGAlertDialog.setTitle("INFORMACION DEL CLIENTE");
        ADGAlertDialog.setIcon(4);
        ADGAlertDialog.setMessagePositiveButton("OK");
        ADGAlertDialog.CustomInfo(_Activity.get(), R.layout.dialog_customers_info, () -> linksObjectToAlertDialog(customersController));
    }

    private static void linksObjectToAlertDialog(ArrayList<CustomersController> customersController){
        // If the dialog's view is gone or was never set, there is nothing to fill.
        if (ADGAlertDialog.viewObject == null || ADGAlertDialog.viewObject.get() == null)
            return;

        TextView textViewCustomerName = ADGAlertDialog.viewObject.get().findViewById(R.id.textViewCustomerName);
        TextView textViewCustomerPhone = ADGAlertDialog.viewObject.get().findViewById(R.id.textViewCustomerPhone);
        TextView textViewCustomerBalance = ADGAlertDialog.viewObject.get().findViewById(R.id.textViewCustomerBalance);

        // Only the first customer in the list is shown. A null or empty list leaves the fields as
        // the layout defines them.
        if (customersController != null && !customersController.isEmpty()) {
            textViewCustomerName.setText(customersController.get(0).getCustomerName());
            textViewCustomerPhone.setText(customersController.get(0).getCustomerPhone());
            // The pattern forces two decimals and groups thousands: 1234.5 shows as 1,234.50, and
            // 0.5 shows as .50.
            textViewCustomerBalance.setText(new DecimalFormat("#,###.00").format(customersController.get(0).getCustomerBalance()));
        }
    }

    /**
     * Computes the current line from the statics: total quantity, gross price, tax, discounts, net
     * unit price and line amount. Its outputs are reset first so that a product with no tax or no
     * discount doesn't keep old figures. Worked case with tax included: list 118, tax 18%,
     * automatic discount 10% and quantity 27. Gross is 118/1.18 = 100, the discount is 10, the
     * per-unit tax is 90*18/100 = 16.2, the net price is 106.2, the tax amount is 27*16.2 = 437.4,
     * and the line amount is 27*106.2 = 2867.4.
     */
    public static void calculationsOrderItems() {
        _ItemAmount = 0;
        _QtyTotal = 0;
        _ItemTaxFormat = "";
        _ItemTaxAmount = 0;
        _ItemTaxPercent = 0;
        _ItemGrossPrice = 0;
        _OrderItemDiscountAmount = 0;
        _OrderItemManualDiscountAmount = 0;

        if (_ProductController != null) {
            // Boxes count only when the settings enable box orders. Each box becomes its packaging
            // count, so 2 boxes of 12 plus 3 units give 27. A packaging of 0 or less counts each
            // box as one unit.
            if (_QtyBox > 0 && _SettingController.getOrderBoxes() == 1) {
                _QtyTotal = _ProductController.getProductPackaging() > 0 ? _QtyBox * _ProductController.getProductPackaging() : _QtyBox;
            }

            if (_QtyUnit > 0) {
                _QtyTotal += _QtyUnit;
            }

            // These are the values used when no tax or discount branch runs below: the net unit
            // price stays equal to the list price.
            _ItemGrossPrice = _ItemListPrice;
            _OrderItemPriceNet = _ItemListPrice;
            // Refreshes the cached NCF type from the order's customer before the tax decision.
            CustomerNCFType = customerNCFType();

            // When stock control rejects the quantity, a message is shown and the line keeps the
            // list price with no tax or discount. Its amount is still computed at the end.
            if (checkStock()) {
                // Tax applies only to products flagged "S", and only when the customer's NCF type
                // isn't "3".
                if (_ProductController.getProductPaysTax().equalsIgnoreCase("S") && !CustomerNCFType.trim().equalsIgnoreCase("3")) {
                    _ItemTaxPercent = _ProductController.getProductTaxPercent();
                    if (_SettingController.getTaxIsInclude() == 1) {
                        _ItemTaxFormat = "-";
                        // When prices include tax, the tax is backed out of the list price: 118 at
                        // 18% gives 118 / 1.18 = 100.
                        _ItemGrossPrice = ADGMath.roundToDecimals(_ItemListPrice / ((_ItemTaxPercent / 100) + 1));
                    } else {
                        _ItemTaxFormat = "+";
                        // When tax is added on top, the list price itself is the gross, and tax is
                        // added to the net price below.
                        _ItemGrossPrice = ADGMath.roundToDecimals(_ItemListPrice);
                    }

                    // Discounts are per unit and taken from the pre-tax gross: 10% of 100 is 10.
                    if (_OrderItemDiscountPercent > 0)
                        _OrderItemDiscountAmount = (_OrderItemDiscountPercent / 100) * _ItemGrossPrice;

                    if (_OrderItemManualDiscountPercent > 0)
                        _OrderItemManualDiscountAmount = (_OrderItemManualDiscountPercent / 100) * _ItemGrossPrice;

                    // Manual and automatic discounts are summed, so tax and net price reflect
                    // both. An automatic 10% plus a manual 5% of 100 gives 15.
                    _OrderItemDiscountAmount += _OrderItemManualDiscountAmount;

                    // At this point _ItemAmount is the per-unit tax on the discounted gross, e.g.
                    // (100 - 15) * 18 / 100 = 15.3.
                    _ItemAmount = ADGMath.roundToDecimals(((_ItemGrossPrice - _OrderItemDiscountAmount) * _ItemTaxPercent) / 100);
                    _OrderItemPriceNet = (_ItemGrossPrice - _OrderItemDiscountAmount) + _ItemAmount;
                    // Tax for the whole line is the quantity times the per-unit tax: 27 * 15.3 =
                    // 413.1.
                    _ItemTaxAmount = ADGMath.roundToDecimals(_QtyTotal * _ItemAmount);
                } else {
                    // Untaxed case, which includes taxable products sold to a customer of NCF type
                    // "3". It is marked with the "=" format.
                    _ItemTaxFormat = "=";
                    _ItemTaxPercent = 0;
                    _ItemTaxAmount = 0;

                    // An exempt ("N") product gets discounts only when the settings enable
                    // discounts for exempt products. Otherwise, and for an "S" product sold to an
                    // NCF type "3" customer, the net price stays at the list price.
                    if (_ProductController.getProductPaysTax().equalsIgnoreCase("N") && _SettingController.getApply_discount_to_exempt_products() == 1) {
                        _ItemGrossPrice = ADGMath.roundToDecimals(_ItemListPrice);

                        if (_OrderItemDiscountPercent > 0)
                            _OrderItemDiscountAmount = (_OrderItemDiscountPercent / 100) * _ItemGrossPrice;

                        if (_OrderItemManualDiscountPercent > 0)
                            _OrderItemManualDiscountAmount = (_OrderItemManualDiscountPercent / 100) * _ItemGrossPrice;

                        _OrderItemDiscountAmount += _OrderItemManualDiscountAmount;

                        _OrderItemPriceNet = (_ItemGrossPrice - _OrderItemDiscountAmount);
                    }
                }
            }
        }

        // The line amount is quantity times net unit price, overwriting the per-unit tax held in
        // _ItemAmount. With no product set, it is 0 because _QtyTotal was reset above.
        _ItemAmount = (_QtyTotal * _OrderItemPriceNet);
        _ItemAmount = ADGMath.roundToDecimals(_ItemAmount);
    }

    /**
     * Compares _QtyTotal with the stock in _WarehouseCode only. It re-reads settings record 1 on
     * each call; if there are no settings or stock control is off, any quantity passes. On failure
     * it shows a message and returns false: a quantity of 12 with 10 in stock fails.
     */
    private static boolean checkStock() {
        SettingsController settingsController = new SettingsModel(_Activity.get(), _DeviceSetting).getSettings(1);

        if (settingsController == null)
            return true;

        if (settingsController.getControlExistenceOrder() == 0)
            return true;

        ProductWarehousesModel productWarehousesModel = new ProductWarehousesModel(_Activity.get(), _DeviceSetting);
        // Looks up the product's row for _WarehouseCode, passing an empty code as is.
        ProductWarehousesController productWarehouse = productWarehousesModel.get(_ProductController.getProductReference(), _WarehouseCode);

        if (_QtyTotal > productWarehouse.getInStock()) {
            showingDiscountMessage("El producto [" + _ProductController.getProductReference() + " - " + _ProductController.getProductName() + "] no posee existencia [" + productWarehouse.getInStock() + "] para suplir la cantidad especificada [" + _QtyTotal + "]: ");
            return false;
        }
        return true;
    }

    /**
     * Sums the stock over every warehouse row the model returns for the product. It fails only
     * when that sum is 0 or less and compares no quantity, so rows of 5 and -5 add to 0 and fail.
     */
    public static boolean checkStock(ProductsController product) {
        SettingsController settingsController = new SettingsModel(_Activity.get(), _DeviceSetting).getSettings(1);

        if (settingsController == null)
            return true;

        if (settingsController.getControlExistenceOrder() == 0)
            return true;

        ProductWarehousesModel productWarehousesModel = new ProductWarehousesModel(_Activity.get(), _DeviceSetting);
        ArrayList<ProductWarehousesController> productWarehouses = productWarehousesModel.get(product);
        double InStock = 0;

        for (ProductWarehousesController productWarehousesController : productWarehouses) {
            InStock += productWarehousesController.getInStock();
        }

        if (InStock <= 0) {
            showingDiscountMessage("El producto [" + product.getProductReference() + " - " + product.getProductName() + "] no posee existencia [" + InStock + "].");
            return false;
        }
        return true;
    }

    /**
     * Same rule as the product overload, with the warehouse rows looked up from an order line.
     */
    public static boolean checkStock(DetailsOfTheOrderController detail) {
        SettingsController settingsController = new SettingsModel(_Activity.get(), _DeviceSetting).getSettings(1);

        if (settingsController == null)
            return true;

        if (settingsController.getControlExistenceOrder() == 0)
            return true;

        ProductWarehousesModel productWarehousesModel = new ProductWarehousesModel(_Activity.get(), _DeviceSetting);
        ArrayList<ProductWarehousesController> productWarehouses = productWarehousesModel.get(detail);
        double InStock = 0;

        for (ProductWarehousesController productWarehousesController : productWarehouses) {
            InStock += productWarehousesController.getInStock();
        }

        if (InStock <= 0) {
            showingDiscountMessage("El producto [" + detail.getOrderItemProductReference() + " - " + detail.getOrderItemProductName() + "] no posee existencia [" + InStock + "].");
            return false;
        }
        return true;
    }

    /**
     * Prices below cost are blocked only when both the settings and the user allow price changes;
     * otherwise any price passes. The settings' below-cost flag or the product's own flag also
     * lets any price through. Otherwise the list price must reach the last cost of the line's
     * unit: with a cost of 50, a price of 49.99 fails and 50 passes.
     */
    private static boolean checkPrice() {
        if (_SettingController.getAllowPriceChangeInOrders() == 1 && _User.getAllow_price_changes() != 0) {

            if (_SettingController.getOrder_below_cost() == 1)
                return true;

            if (_ProductController.getOrderBelowCost() == 1) {
                return true;
            }

            double unit_last_cost = _ProductController.getUnitLastCost(_UnitId);
            return _ItemListPrice >= unit_last_cost;
        }
        return true;
    }

    /**
     * With minimum_price_with_discount set to 1, the list price alone is compared with the
     * minimum; otherwise the manual discount amount is subtracted first. List 100, manual discount
     * 10 and minimum 95 pass the first way and fail the second (90 < 95). The discount amount is
     * whatever the last calculationsOrderItems run left.
     */
    private static boolean checkMinimumPrice() {
        if (_SettingController.getMinimum_price_with_discount() == 1) {
            return !(_ItemListPrice < _ItemMinimumPrice);
        }

        return !(_ItemListPrice - _OrderItemManualDiscountAmount < _ItemMinimumPrice);
    }

    /**
     * A minimum of 0 or less disables this rule. Otherwise the equivalent quantity must reach the
     * minimum: 3 at an equivalent of 6 gives 18, which fails against 20.
     */
    private static boolean checkMinimumSale() {
        if (_ProductController.getMinimumSale() <= 0)
            return true;

        return !(_QtyTotal * _QuantityEquivalent < _ProductController.getMinimumSale());
    }

    /**
     * Applies only when the line uses the product's own unit and a maximum above 0 is set. The
     * equivalent quantity must not exceed the maximum, so 24 against a maximum of 24 passes.
     */
    private static boolean checkMaximumSale() {
        if (_ProductController.getProductUnitID() != _UnitId)
            return true;

        double max = _ProductController.getMaximumSale();
        double qty = _QtyTotal * _QuantityEquivalent;

        if (max <= 0)
            return true;

        return qty <= max;
    }

    /**
     * Applies only for the product's own unit, a minimum above 0, and a multiple-sale flag of 1.
     * The minimum sale doubles as the step.
     */
    private static boolean checkMultipleSale() {
        if (_ProductController.getProductUnitID() != _UnitId)
            return true;

        double min = _ProductController.getMinimumSale();
        double qty = _QtyTotal * _QuantityEquivalent;

        if (min <= 0 || _ProductController.getSalesControlByMultiple() != 1)
            return true;

        // The floating-point remainder must be exactly zero: with a step of 6, 18 passes and 20
        // fails.
        return qty % min == 0.0;
    }

    /**
     * Checks the current line and, when every check passes, writes it into the temporary order and
     * marks the product as in the order. The checks use quantities and discount amounts from the
     * caller's last calculationsOrderItems run. calculationsOrderItems runs again after the offer
     * is resolved, so the saved figures include any offer discount. Returns true for quick orders
     * and when goToActivity is false, and false after opening the product list. Each failure shows
     * a dialog or toast and returns false with nothing saved.
     */
    public static boolean addItemToCurrentOrder(boolean goToActivity) {
        if (_ProductController == null) {
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "Aun no se han especificado ning\u00fan producto para agregar al pedido.");
            return false;
        }

        // Stock is checked before the quantity test, so a quantity above stock gets the stock
        // message first.
        if (!checkStock()) {
            return false;
        }

        if (_QtyTotal <= 0) {
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "Aun no se han especificado cantidad del producto para agregarlo al pedido.");
            return false;
        }

        // A line can only join an existing temporary order; without one, a toast is shown.
        if (!existsOrderInProcess(true)) {
            return false;
        }

        if (!checkPrice()) {
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "No est\u00e1 permitido utilizar precios que est\u00e9n por debajo del costo.");
            return false;
        }

        if (!checkMinimumPrice()) {
            CreateDialog.MessageAlert(_Activity.get(), "Precio m\u00ednimo configurado", "El precio es menor al precio m\u00ednimo configurado.");
            return false;
        }

        if (!checkMinimumSale()) {
            CreateDialog.MessageAlert(_Activity.get(), "Venta m\u00ednima", "La cantidad [" + (_QtyTotal * _QuantityEquivalent) + "] es menor a la venta m\u00ednima permitida [" + _ProductController.getMinimumSale() + "] para este producto.");
            return false;
        }

        // These are read only to build the message text; the check methods decide.
        double max = _ProductController.getMaximumSale();
        double min = _ProductController.getMinimumSale();
        double qty = _QtyTotal * _QuantityEquivalent;

        boolean isMultipleValid = checkMultipleSale();
        boolean isMaxValid = checkMaximumSale();

        // When both rules fail, the multiple-of message is shown. With a step of 6, it lists 6.0,
        // 12.0 and 18.0 as examples.
        if (!isMultipleValid || !isMaxValid) {
            String message = (!isMultipleValid)
                    ? "La cantidad [" + qty + "] no es v\u00e1lida. Este producto debe venderse en m\u00faltiplos de [" + min + "]. Ejemplos: " + min + ", " + (2 * min) + ", " + (3 * min) + "..."
                    : "La cantidad [" + qty + "] supera la venta m\u00e1xima permitida [" + max + "] para este producto.";

            CreateDialog.MessageAlert(_Activity.get(), "Cantidad inv\u00e1lida", message);
            return false;
        }

        // The manual discount is capped by the seller's discount percent, so 8 against a seller
        // limit of 5 is refused.
        if (_OrderItemManualDiscountPercent > _Seller.getSellerDiscountPercent()) {
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "Descuento mayor al descuento m\u00e1ximo permitido.");
            return false;
        }

        OrdersHeaderModel _OrdersHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
        OrdersHeaderController _OrdersHeader = _OrdersHeaderModel.getOrderHeaderTemporary();
        CustomersModel customerModel = new CustomersModel(_Activity.get(), _DeviceSetting);
        // A local lookup of the order's customer, used for the offer search; the static customer
        // field is not changed.
        CustomersController customer = customerModel.getCustomerByCodeNew(_OrdersHeader.getOrderCustomerCode(), true, null);

        // A product with an offer flag above 0 uses the chosen _DealId, or with none, the offer
        // matching the quantity and customer. The offer holds only when the quantity reaches the
        // offer's quantity and checkIfProductCantBeSold allows it; otherwise _DealId drops to 0.
        if (_ProductController.getProductOffer() > 0) {
            HeaderDealsModel headerDealsModel = new HeaderDealsModel(_Activity.get(), _DeviceSetting);
            HeaderDealsController header;

            if (_DealId > 0) {
                header = headerDealsModel.getHeaderDeal(_ProductController.getProductReference(), _DealId);
            } else {
                header = headerDealsModel.getDeal(_ProductController.getProductReference(), _QtyTotal, customer);
            }

            if (_QtyTotal >= header.getHeaderDealsQuantity()) {
                if (checkIfProductCantBeSold(_ProductController.getProductReference())) {
                    _DealId = header.getHeaderDealsID();
                    // Deal type 3 turns the offer into a line discount percent; other types keep
                    // only the offer id on the line.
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

        // Runs again here so the line figures include any discount percent the offer just set.
        calculationsOrderItems();

        DetailsOfTheOrderController detailsOrder = new DetailsOfTheOrderController();

        detailsOrder.setOrderItemCompanyID(_SettingController.getCompanyID());
        detailsOrder.setOrderItemCostCenterCode(_DeviceSetting.getDeviceSettingCostCenterCode());
        detailsOrder.setOrderItemProductReference(_ProductController.getProductReference());
        detailsOrder.setOrderItemProductCode(_ProductController.getProductCode());
        // An empty _WarehouseCode falls back to the device's warehouse.
        detailsOrder.setOrderItemWarehouseCode(_WarehouseCode.isEmpty() ? _DeviceSetting.getDeviceSettingWarehouseCode() : _WarehouseCode);
        // The line carries the temporary header's id for now; saving later assigns the saved
        // order's id through the detail model.
        detailsOrder.setOrderItemID(_OrdersHeader.getOrderID());
        detailsOrder.setOrderItemUniteID(_UnitId);
        detailsOrder.setOrderItemQuantityUnit(_QtyUnit);
        detailsOrder.setOrderItemQuantityBox(_QtyBox);
        detailsOrder.setOrderItemQuantity(_QtyTotal);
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

        DetailsOfTheOrdersModel detailsModel = new DetailsOfTheOrdersModel(_Activity.get(), _DeviceSetting);

        // A result of 0 or less from add counts as failure.
        if (detailsModel.add(detailsOrder) <= 0) {
            FancyToast.makeText(_Activity.get(), _Activity.get().getString(R.string.toast_error_item_add_to_order), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
            return false;
        }

        ProductsModel productsModel = new ProductsModel(_Activity.get(), _DeviceSetting);
        // Marking the product is best effort: a failure only warns, and the line stays added.
        if (productsModel.addOrRemoveProductToOrder(_ProductController.getProductReference(), 1) == 0) {
            FancyToast.makeText(_Activity.get(), "El producto no pudo marcarse para la orden", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }

        // Quick-order mode returns to the express add form instead of the product list.
        if (_SettingController.getQuickOrder() == 1) {
            if (goToActivity)
                new ADGCloseAndStartActivity(_Activity.get(), false, OrderAddProductExpressForm.class, R.string.app_name_large);
            return true;
        }

        if (!goToActivity)
            return true;

        String[] keysOffer = {"order"};
        String[] valuesOffer = {"1"};

        ArrayList<String[]> putExtras = new ArrayList<>();
        putExtras.add(keysOffer);
        putExtras.add(valuesOffer);

        // Reopens the product list with the extra order=1.
        new ADGCloseAndStartActivity(_Activity.get(), false, ProductsList.class, R.string.app_name_large, putExtras);
        return false;
    }

    /**
     * Rebuilds every order total from the temporary lines of the device's catalog. Each line is
     * recomputed from its stored list price, quantity and discount percents rather than its stored
     * amounts. Worked taxable line with tax included: list 118, quantity 2, tax 18%, line discount
     * 10%, order discount 5%. Gross is 200, the line discount 20, the order discount 9, the tax
     * 32.4, and 200 - 29 + 32.4 = 203.4 is added to _OrderAmount. The method overwrites
     * _ProductController and the item statics as it goes.
     */
    public static void recalculateOrderDetail() {
        int _Transaction = 1;
        _OrderDiscountAmount = 0;
        _OrderTaxAmount = 0;
        _OrderTaxableAmount = 0;
        _OrderGrossAmount = 0;
        _OrderAmount = 0;
        _OrderItemDiscountAmount = 0;
        _OrderItemManualDiscountAmount = 0;

        // Clamping runs first so that every line uses the final order discount percent.
        validateDiscount();

        DetailsOfTheOrdersModel detailsOrderModel = new DetailsOfTheOrdersModel(_Activity.get(), _DeviceSetting);

        ArrayList<DetailsOfTheOrderController> ListDetailsOrder = detailsOrderModel.getTemporary(_DeviceSetting.getDeviceSettingCompanyCatalogCode());
        ProductsModel productModel = new ProductsModel(_Activity.get(), _DeviceSetting);

        int ListSize = ListDetailsOrder.size();
        // The NCF type is read once for the whole loop.
        CustomerNCFType = customerNCFType();

        for (int i = 0; i < ListSize; i++) {
            // Per-line statics are cleared so that one line's figures never leak into the next.
            _ItemAmount = 0;
            _ItemDiscountAmount = 0;
            _ItemGrossPrice = 0;
            _ItemListPrice = 0;
            _ItemTaxAmount = 0;
            _ItemTaxFormat = "";
            _ItemTaxPercent = 0;
            _OrderItemDiscountAmount = 0;
            _OrderItemDiscountPercent = 0;
            _OrderItemPriceNet = 0;
            _OrderItemManualDiscountAmount = 0;
            _OrderItemManualDiscountPercent = 0;

            DetailsOfTheOrderController detail = ListDetailsOrder.get(i);
            ArrayList<ProductsController> ListProducts = productModel.getProductsByNameOrReference(detail.getOrderItemProductReference(), true, null, _Transaction);

            // List price times quantity, e.g. 118 * 2 = 236. This stays the line's gross when the
            // product is missing or falls into neither tax branch.
            _ItemGrossPrice = ADGMath.roundToDecimals(detail.getOrderItemListPrice() * detail.getOrderItemQuantity());

            // Takes the first product that matches the reference. A line whose product is no
            // longer found keeps its gross, with no discount and no tax.
            if (ListProducts.isEmpty()) {
                _OrderGrossAmount += _ItemGrossPrice;
                _OrderAmount += _ItemGrossPrice;
                continue;
            }
            _ProductController = ListProducts.get(0);

            if (_ProductController.getProductPaysTax().equalsIgnoreCase("S") && !CustomerNCFType.trim().equalsIgnoreCase("3")) {
                // When prices include tax, the line gross is taken without tax: 118 / 1.18 * 2 =
                // 200. Otherwise it is list price times quantity.
                _ItemGrossPrice = _SettingController.getTaxIsInclude() == 1 ? ADGMath.roundToDecimals((detail.getOrderItemListPrice() / ((_ProductController.getProductTaxPercent() / 100) + 1) * detail.getOrderItemQuantity())) : ADGMath.roundToDecimals(detail.getOrderItemListPrice() * detail.getOrderItemQuantity());

                // Line discounts here are taken from the whole line gross, not per unit: 10% of
                // 200 is 20.
                if (detail.getOrderItemDiscountPercent() > 0)
                    _OrderItemDiscountAmount = (detail.getOrderItemDiscountPercent() / 100) * _ItemGrossPrice;

                if (detail.getOrderItemManualDiscountPercent() > 0)
                    _OrderItemManualDiscountAmount = (detail.getOrderItemManualDiscountPercent() / 100) * _ItemGrossPrice;

                _OrderItemDiscountAmount += _OrderItemManualDiscountAmount;

                if (!_ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N") && _SettingController.getAllowDiscountOnOrders() == 1) {
                    // The order-wide percent is taken from gross minus line discounts: a gross of
                    // 300, no line discount and 5% give 15.00. It applies only when the product
                    // isn't flagged "N" for discounts and the settings allow order discounts.
                    _ItemDiscountAmount = ADGMath.roundToDecimals((_ItemGrossPrice - _OrderItemDiscountAmount) * _OrderDiscountPercent / 100);
                }

                // Tax is on gross minus line discounts and ignores the order-wide discount: (200 -
                // 20) * 18% = 32.4.
                _ItemTaxAmount = ADGMath.roundToDecimals(((_ItemGrossPrice - _OrderItemDiscountAmount) * _ProductController.getProductTaxPercent() / 100));
                _OrderTaxableAmount += _ItemGrossPrice - _OrderItemDiscountAmount;
            } else if (_ProductController.getProductPaysTax().equalsIgnoreCase("N") && _SettingController.getApply_discount_to_exempt_products() == 1) {
                _ItemGrossPrice = ADGMath.roundToDecimals(detail.getOrderItemListPrice() * detail.getOrderItemQuantity());

                if (detail.getOrderItemDiscountPercent() > 0)
                    _OrderItemDiscountAmount = (detail.getOrderItemDiscountPercent() / 100) * _ItemGrossPrice;

                if (detail.getOrderItemManualDiscountPercent() > 0)
                    _OrderItemManualDiscountAmount = (detail.getOrderItemManualDiscountPercent() / 100) * _ItemGrossPrice;

                _OrderItemDiscountAmount += _OrderItemManualDiscountAmount;

                if (!_ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N") && _SettingController.getAllowDiscountOnOrders() == 1) {
                    _ItemDiscountAmount = ADGMath.roundToDecimals((_ItemGrossPrice - _OrderItemDiscountAmount) * _OrderDiscountPercent / 100);
                }
            }

            // The item discount becomes the order discount plus the line discounts, which is the
            // total subtracted from the line.
            _ItemDiscountAmount += _OrderItemDiscountAmount;

            _OrderDiscountAmount += _ItemDiscountAmount;
            _OrderTaxAmount += _ItemTaxAmount;
            _OrderGrossAmount += _ItemGrossPrice;
            // The line's contribution is gross minus all discounts plus tax.
            _OrderAmount += (_ItemGrossPrice - _ItemDiscountAmount) + _ItemTaxAmount;

        }

        // An order discount that reached no line, for example because every product is flagged "N"
        // for discounts, is cleared and the user is warned.
        if (_OrderDiscountPercent > 0 && _OrderDiscountAmount == 0) {
            _OrderDiscountPercent = 0;
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _Activity.get().getString(R.string.alert_dialog_warning_discount));
        }
    }

    /**
     * The same recalculation, limited to the temporary lines of one warehouse;
     * saveOrderByWarehouse uses it to total each warehouse's order. Taxable lines use the same
     * formulas. Tax on prices without included tax is left unrounded here, and the exempt branch
     * rounds neither the gross nor the order discount.
     */
    public static void recalculateOrderDetail(String warehouse_code) {
        int _Transaction = 1;
        _OrderDiscountAmount = 0;
        _OrderTaxAmount = 0;
        _OrderTaxableAmount = 0;
        _OrderGrossAmount = 0;
        _OrderAmount = 0;
        _OrderItemDiscountAmount = 0;
        _OrderItemManualDiscountAmount = 0;

        validateDiscount();

        DetailsOfTheOrdersModel detailsOrderModel = new DetailsOfTheOrdersModel(_Activity.get(), _DeviceSetting);
        ArrayList<DetailsOfTheOrderController> ListDetailsOrder = detailsOrderModel.getTemporary(_DeviceSetting.getDeviceSettingCompanyCatalogCode(), warehouse_code);
        ProductsModel productModel = new ProductsModel(_Activity.get(), _DeviceSetting);

        int ListSize = ListDetailsOrder.size();
        CustomerNCFType = customerNCFType();

        for (int i = 0; i < ListSize; i++) {
            _ItemAmount = 0;
            _ItemDiscountAmount = 0;
            _ItemGrossPrice = 0;
            _ItemListPrice = 0;
            _ItemTaxAmount = 0;
            _ItemTaxFormat = "";
            _ItemTaxPercent = 0;
            _OrderItemDiscountAmount = 0;
            _OrderItemDiscountPercent = 0;
            _OrderItemPriceNet = 0;
            _OrderItemManualDiscountAmount = 0;
            _OrderItemManualDiscountPercent = 0;

            DetailsOfTheOrderController detail = ListDetailsOrder.get(i);
            ArrayList<ProductsController> ListProducts = productModel.getProductsByNameOrReference(detail.getOrderItemProductReference(), true, null, _Transaction);

            _ItemGrossPrice = ADGMath.roundToDecimals(detail.getOrderItemListPrice() * detail.getOrderItemQuantity());

            if (ListProducts.isEmpty()) {
                _OrderGrossAmount += _ItemGrossPrice;
                _OrderAmount += _ItemGrossPrice;
                continue;
            }
            _ProductController = ListProducts.get(0);

            if (_ProductController.getProductPaysTax().equalsIgnoreCase("S") && !CustomerNCFType.trim().equalsIgnoreCase("3")) {
                if (_SettingController.getTaxIsInclude() == 1) {
                    _ItemGrossPrice = ADGMath.roundToDecimals((detail.getOrderItemListPrice() / ((_ProductController.getProductTaxPercent() / 100) + 1) * detail.getOrderItemQuantity()));

                    if (detail.getOrderItemDiscountPercent() > 0)
                        _OrderItemDiscountAmount = (detail.getOrderItemDiscountPercent() / 100) * _ItemGrossPrice;

                    if (detail.getOrderItemManualDiscountPercent() > 0)
                        _OrderItemManualDiscountAmount = (detail.getOrderItemManualDiscountPercent() / 100) * _ItemGrossPrice;

                    _OrderItemDiscountAmount += _OrderItemManualDiscountAmount;

                    if (!_ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N") && _SettingController.getAllowDiscountOnOrders() == 1) {
                        _ItemDiscountAmount = ADGMath.roundToDecimals((_ItemGrossPrice - _OrderItemDiscountAmount) * _OrderDiscountPercent / 100);
                    }

                    _ItemTaxAmount = ADGMath.roundToDecimals(((_ItemGrossPrice - _OrderItemDiscountAmount) * _ProductController.getProductTaxPercent() / 100));
                    _OrderTaxableAmount += _ItemGrossPrice - _OrderItemDiscountAmount;
                } else {
                    _ItemGrossPrice = ADGMath.roundToDecimals(detail.getOrderItemListPrice() * detail.getOrderItemQuantity());

                    if (detail.getOrderItemDiscountPercent() > 0)
                        _OrderItemDiscountAmount = (detail.getOrderItemDiscountPercent() / 100) * _ItemGrossPrice;

                    if (detail.getOrderItemManualDiscountPercent() > 0)
                        _OrderItemManualDiscountAmount = (detail.getOrderItemManualDiscountPercent() / 100) * _ItemGrossPrice;

                    _OrderItemDiscountAmount += _OrderItemManualDiscountAmount;

                    if (!_ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N") && _SettingController.getAllowDiscountOnOrders() == 1) {
                        _ItemDiscountAmount = ADGMath.roundToDecimals((_ItemGrossPrice - _OrderItemDiscountAmount) * _OrderDiscountPercent / 100);
                    }

                    _ItemTaxAmount = ((_ItemGrossPrice - _OrderItemDiscountAmount) * _ProductController.getProductTaxPercent() / 100);
                    _OrderTaxableAmount += _ItemGrossPrice - _OrderItemDiscountAmount;
                }
            } else if (_ProductController.getProductPaysTax().equalsIgnoreCase("N") && _SettingController.getApply_discount_to_exempt_products() == 1) {
                _ItemGrossPrice = (detail.getOrderItemListPrice() * detail.getOrderItemQuantity());

                if (detail.getOrderItemDiscountPercent() > 0)
                    _OrderItemDiscountAmount = (detail.getOrderItemDiscountPercent() / 100) * _ItemGrossPrice;

                if (detail.getOrderItemManualDiscountPercent() > 0)
                    _OrderItemManualDiscountAmount = (detail.getOrderItemManualDiscountPercent() / 100) * _ItemGrossPrice;

                _OrderItemDiscountAmount += _OrderItemManualDiscountAmount;

                if (!_ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N") && _SettingController.getAllowDiscountOnOrders() == 1) {
                    _ItemDiscountAmount = ((_ItemGrossPrice - _OrderItemDiscountAmount) * _OrderDiscountPercent / 100);
                }
            }

            _ItemDiscountAmount += _OrderItemDiscountAmount;

            _OrderDiscountAmount += _ItemDiscountAmount;
            _OrderTaxAmount += _ItemTaxAmount;
            _OrderGrossAmount += _ItemGrossPrice;
            _OrderAmount += ((_ItemGrossPrice - _ItemDiscountAmount) + _ItemTaxAmount);

        }

        if (_OrderDiscountPercent > 0 && _OrderDiscountAmount == 0) {
            _OrderDiscountPercent = 0;
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _Activity.get().getString(R.string.alert_dialog_warning_discount));
        }
    }

    /**
     * After confirmation, discards the order in process: the temporary cash-customer data, the
     * product filters when the settings ask, the modifying mark, and the temporary header.
     */
    public static void cancelTemporaryOrder() {
        CreateDialog.YesNo(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _Activity.get().getString(R.string.order_cancel), () -> {
            new CustomerCashModel(_Activity.get()).deleteAllTemp();

            if (_SettingController.getDelete_filters_in_new_order() == 1)
                new ProductsFilterModel(_Activity.get(), _DeviceSetting).deleteProductsFilter();

            OrdersHeaderModel ordersModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
            // The modifying mark is set to 0 before the temporary header is deleted.
            ordersModel.setModifying(0);

            // Navigation to the customer list happens only when the delete removed at least one
            // row.
            if (ordersModel.deleteOrdersHeaderTemporary() > 0)
                new ADGCloseAndStartActivity(_Activity.get(), false, CustomersList.class, R.string.app_name_large);
        });
    }

    /**
     * Opens the order-in-process screen only when a temporary order exists; otherwise
     * existsOrderInProcess shows its toast.
     */
    public static void goToOrderInProcess() {
        if (existsOrderInProcess(true))
            new ADGCloseAndStartActivity(_Activity.get(), false, OrderInProcessViewDemo.class, R.string.app_name_large);
    }

    /**
     * True when the model reports at least one temporary order. With _showingMessage set, a
     * missing order also shows a warning toast.
     */
    public static boolean existsOrderInProcess(boolean _showingMessage) {
        OrdersHeaderModel ordersModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
        boolean response = ordersModel.existsOrderTemporary() > 0;

        if (!response && _showingMessage) {
            FancyToast.makeText(_Activity.get(), _Activity.get().getString(R.string.toast_not_exists), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
        return response;
    }

    /**
     * Tells the user the order has no products, using the activity passed in rather than
     * _Activity.
     */
    public static void orderNoHasProducts(Activity activity) {
        CreateDialog.MessageAlert(activity, activity.getString(R.string.app_name_large), activity.getString(R.string.order_dialog_question_products));
    }

    /**
     * Normalises _OrderDiscountPercent before totals are recalculated. If order discounts are off,
     * or the requested percent is 0 or less, the result is 0. Otherwise the settings' discount
     * origin picks the limit: 1 uses the order customer's percent, 2 uses the device seller's
     * percent, and any other value clamps to 0 to 100, so 120 becomes 100.
     */
    private static void validateDiscount() {
        if (_SettingController.getAllowDiscountOnOrders() == 0) {
            _OrderDiscountPercent = 0;
            return;
        }

        if (_OrderDiscountPercent <= 0) {
            _OrderDiscountPercent = 0;
            return;
        }

        switch (_SettingController.getOriginDiscountOrders()) {
            case 1: {
                OrdersHeaderModel orderHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
                OrdersHeaderController headerOC = orderHeaderModel.getOrderHeaderTemporary();
                CustomersModel customerModel = new CustomersModel(_Activity.get(), _DeviceSetting);
                CustomersController customer = customerModel.getCustomerByCodeNew(headerOC.getOrderCustomerCode(), true, null);

                if (customer != null) {
                    // A customer with no discount percent of their own cancels the order discount
                    // with a message. A missing customer leaves the requested percent unchanged.
                    if (customer.getCustomerPercentDiscount() <= 0 || _OrderDiscountPercent <= 0) {
                        _OrderDiscountPercent = 0;
                        showingDiscountMessage("El dispositivo esta configurado para que el descuento se aplique con porciento de descuento del cliente, pero el cliente no posee un porciento de descuento.");
                    } else if (_OrderDiscountPercent > customer.getCustomerPercentDiscount()) {
                        _OrderDiscountPercent = customer.getCustomerPercentDiscount();
                        showingDiscountMessage("El dispositivo esta configurado para que el descuento se aplique con porciento de descuento del cliente, pero el descuento especificado es mayor al que se le permite al cliente. El porciento de descuento especificado ser\u00e1 el porciento m\u00e1ximo permitido al cliente.");
                    }
                }
                break;
            }
            // Same rule, with the device seller's discount percent as the limit.
            case 2: {
                SellersModel sellerModel = new SellersModel(_Activity.get(), _DeviceSetting);
                SellersController seller = sellerModel.getSeller(_DeviceSetting.getDeviceSettingSellerCode());

                if (seller.getSellerDiscountPercent() <= 0 || _OrderDiscountPercent <= 0) {
                    _OrderDiscountPercent = 0;
                    showingDiscountMessage("El dispositivo esta configurado para que el descuento se aplique con porciento de descuento del vendedor, pero el vendedor no posee un porciento de descuento.");
                } else if (_OrderDiscountPercent > seller.getSellerDiscountPercent()) {
                    _OrderDiscountPercent = seller.getSellerDiscountPercent();
                    showingDiscountMessage("El dispositivo esta configurado para que el descuento se aplique con porciento de descuento del vendedor, pero el descuento especificado es mayor al que se le permite al vendedor. El porciento de descuento especificado ser\u00e1 el porciento m\u00e1ximo permitido al vendedor.");
                }
                break;
            }
            default:
                if (_OrderDiscountPercent > 100) {
                    _OrderDiscountPercent = 100;
                } else if (_OrderDiscountPercent < 0) {
                    _OrderDiscountPercent = 0;
                }
                break;
        }
    }

    /**
     * Turns the order in process into a saved order, using the totals from the last
     * recalculateOrderDetail. When bar-code confirmation applies, it opens the bar-code screen
     * instead and saves nothing. Otherwise it creates the final header, assigns its id to the
     * temporary lines, moves the lines and cash-customer data to final tables, deletes the
     * temporary header and navigates, syncing first when the settings ask. runnableError runs when
     * assigning the id or moving the lines fails.
     */
    public static void saveOrder(Runnable runnableError) {
        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);
        ArrayList<CustomersController> customersController = customersModel.getCustomerOrder();

        // The bar-code gate applies when the device isn't in updating mode, the seller's bar-code
        // requirement is 3 or 4, and the order's customer has a bar-code close value of 0.
        // editCurrentOrder turns updating mode on, so edited orders skip this gate.
        if (_DeviceSetting.getUpdating() == 0 && (_Seller.getSellerRequiredBarCode() == 3 || _Seller.getSellerRequiredBarCode() == 4) && customersController != null && !customersController.isEmpty() && customersController.get(0).getCustomerBarCodeClose() == 0) {
            String[] keysCustomer = {"customer_code", "action", "event"};
            String[] valuesCustomer = {customersController.get(0).getCustomerCode(), "2", "2"};

            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keysCustomer);
            putExtras.add(valuesCustomer);

            // The extras customer_code, action=2 and event=2 go to the bar-code screen, and the
            // order stays in the temporary tables.
            new ADGCloseAndStartActivity(_Activity.get(), false, CustomersReadByBarCode.class, R.string.app_name_large, putExtras);
        } else {
            OrdersHeaderModel orderHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
            DetailsOfTheOrdersModel detailModel = new DetailsOfTheOrdersModel(_Activity.get(), _DeviceSetting);
            OrdersHeaderController headerOC = orderHeaderModel.getOrderHeaderTemporary();
            // The new header takes identity, customer, seller and location from the temporary
            // header, and totals, note, type and condition from the statics.
            OrdersHeaderController headerController = new OrdersHeaderController();

            headerController.setOrderCompanyID(headerOC.getOrderCompanyID());
            headerController.setOrderCostCenterCode(headerOC.getOrderCostCenterCode());
            headerController.setOrderCustomerCode(headerOC.getOrderCustomerCode());
            // The order date keeps the date the order was started unless the settings ask for the
            // final date; the finish date is always now.
            if (_SettingController.getSave_order_with_final_date() == 0) {
                headerController.setOrderDate(headerOC.getOrderDate());
            } else {
                headerController.setOrderDate(DateTime.getDateTime24());
            }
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
            headerController.setOrderCondition(_OrderCondition);
            // The detail count is the number of temporary lines for the device's catalog.
            headerController.setOrderDetailsCount(detailModel.getTemporary(_DeviceSetting.getDeviceSettingCompanyCatalogCode()).size());

            // A result of 0 or less ends the method with no message and without running
            // runnableError.
            long order_id = orderHeaderModel.createNewOrder(headerController);

            if (order_id > 0) {
                // Orders with no customer code get their lines' ITBIS set through the detail model
                // before the ids are assigned.
                if (headerController.getOrderCustomerCode() == null || headerController.getOrderCustomerCode().isEmpty()) {
                    detailModel.setDetailsItbis(_DeviceSetting.getDeviceSettingCompanyCatalogCode());
                }

                // Lines are tied to the new header through the model's inserted_id, which is read
                // after createNewOrder.
                if (detailModel.setOrderItemID(orderHeaderModel.inserted_id) <= 0) {
                    customersModel.showingErrorMessage("Ha ocurrido un error al asignar el No. del pedido.");
                    if (runnableError != null)
                        runnableError.run();
                    return;
                }

                if (detailModel.saveOrderItemInFinalTable(orderHeaderModel.inserted_id, _DeviceSetting.getDeviceSettingCompanyCatalogCode()) > 0) {
                    CustomerCashModel customerCashModel = new CustomerCashModel(_Activity.get());

                    // The cash-customer data is stamped with the new id, copied into its final
                    // table, and then removed from the temporary table.
                    customerCashModel.setOrderID(orderHeaderModel.inserted_id);
                    customerCashModel.insertFromTemp(orderHeaderModel.inserted_id);
                    customerCashModel.deleteAllTemp();

                    // The temporary header is removed only after the lines and the cash data have
                    // been saved.
                    orderHeaderModel.deleteOrdersHeaderTemporary();

                    if (_SettingController.getDelete_filters_in_new_order() == 1)
                        new ProductsFilterModel(_Activity.get(), _DeviceSetting).deleteProductsFilter();

                    FancyToast.makeText(_Activity.get(), _Activity.get().getString(R.string.toast_success_order), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

                    // Chooses where to go after saving. An order with a customer opens the
                    // customer dashboard with the order id to print. A cash order opens the order
                    // list, passing the id under "print" only when the settings ask to print
                    // completed transactions.
                    Runnable closeActivity = () -> {
                        if (headerController.getOrderCustomerCode() != null && !headerController.getOrderCustomerCode().isEmpty()) {
                            Bundle bundle = new Bundle();

                            bundle.putString("customer_code", headerController.getOrderCustomerCode());
                            bundle.putLong("print", order_id);
                            bundle.putBoolean("print_order", true);
                            new ADGCloseAndStartActivity(_Activity.get(), false, CustomerDashActivity.class, R.string.app_name_large, bundle);
                        } else {
                            if (_SettingController.getPrint_transaction_completed() == 0) {
                                new ADGCloseAndStartActivity(_Activity.get(), false, OrdersList.class, R.string.app_name_large);
                            } else {
                                String[] keys = {"print"};
                                String[] values = {String.valueOf(order_id)};

                                ArrayList<String[]> putExtras = new ArrayList<>();
                                putExtras.add(keys);
                                putExtras.add(values);

                                new ADGCloseAndStartActivity(_Activity.get(), false, OrdersList.class, R.string.app_name_large, putExtras);
                            }
                        }
                    };

                    // With sync-after-completion on, the order is sent to the stored host and
                    // navigation waits for OrderSync to finish. With no network, a toast is shown
                    // and navigation happens at once.
                    if (_SettingController.getSyncTransactionCompleted() == 1) {
                        Connectivity.isNetworkAvailable(_Activity.get(), false, false, () -> {
                            HostsModel hm = new HostsModel(_Activity.get());
                            HostsController hc = hm.getHost();

                            // The shared sync log is cleared before a new sync starts.
                            SyncBaseModel.syncLog = null;

                            new OrderSync(_Activity.get(), hc.getHostID(), null, closeActivity);
                        }, () -> {
                            FancyToast.makeText(_Activity.get(), "No existe conexi\u00f3n a Internet o Plan de datos para el dispositivo.", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                            closeActivity.run();
                        });
                    } else {
                        closeActivity.run();
                    }
                } else {
                    customersModel.showingErrorMessage("Ha ocurrido un error al guardar el pedido.");
                    if (runnableError != null)
                        runnableError.run();
                }
            }
        }
    }

    /**
     * Saves the order in process as one order per user warehouse, each holding only that
     * warehouse's temporary lines and that warehouse's cost center. recalculateOrderDetail(String)
     * recomputes the totals for each warehouse, and the same cash-customer data is copied to each
     * order. The same bar-code gate as in saveOrder applies first.
     */
    public static void saveOrderByWarehouse(ArrayList<UsersWarehousesController> usersWarehouses) {
        // Holds only the outcome for the last warehouse processed; the cleanup and navigation
        // below depend on it.
        long order_id = 0;

        Runnable closeActivity = () ->
                new ADGCloseAndStartActivity(_Activity.get(), false, OrdersList.class, R.string.app_name_large);
        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);
        ArrayList<CustomersController> customersController = customersModel.getCustomerOrder();
        CustomerCashModel customerCashModel = new CustomerCashModel(_Activity.get());

        if (_DeviceSetting.getUpdating() == 0 && (_Seller.getSellerRequiredBarCode() == 3 || _Seller.getSellerRequiredBarCode() == 4) && customersController != null && !customersController.isEmpty() && customersController.get(0).getCustomerBarCodeClose() == 0) {
            String[] keysCustomer = {"customer_code", "action", "event"};
            String[] valuesCustomer = {customersController.get(0).getCustomerCode(), "2", "2"};

            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keysCustomer);
            putExtras.add(valuesCustomer);

            new ADGCloseAndStartActivity(_Activity.get(), false, CustomersReadByBarCode.class, R.string.app_name_large, putExtras);
        } else {
            OrdersHeaderModel orderHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
            DetailsOfTheOrdersModel detailModel = new DetailsOfTheOrdersModel(_Activity.get(), _DeviceSetting);
            OrdersHeaderController headerTemporary = orderHeaderModel.getOrderHeaderTemporary();
            OrdersHeaderController headerController = new OrdersHeaderController();

            headerController.setOrderCompanyID(headerTemporary.getOrderCompanyID());
            headerController.setOrderCostCenterCode(headerTemporary.getOrderCostCenterCode());
            headerController.setOrderCustomerCode(headerTemporary.getOrderCustomerCode());
            headerController.setOrderDate(_SettingController.getSave_order_with_final_date() == 0 ? headerTemporary.getOrderDate() : DateTime.getDateTime24());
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
            headerController.setOrderCondition(_OrderCondition);

            for (UsersWarehousesController usersWarehouse : usersWarehouses) {
                // Each pass overwrites the order-total statics with one warehouse's figures before
                // they are copied into the header.
                recalculateOrderDetail(usersWarehouse.getWarehouseCode());
                // The header object is reused across passes; only the cost center, totals and
                // detail count change from one warehouse to the next.
                headerController.setOrderCostCenterCode(usersWarehouse.getCostCenterCode());
                headerController.setOrderDiscountAmount(_OrderDiscountAmount);
                headerController.setOrderDiscountPercent(_OrderDiscountPercent);
                headerController.setOrderGrossAmount(_OrderGrossAmount);
                headerController.setOrderTaxAmount(_OrderTaxAmount);
                headerController.setOrderTaxedAmount(_OrderTaxableAmount);
                headerController.setOrderDetailsCount(detailModel.getTemporary(_DeviceSetting.getDeviceSettingCompanyCatalogCode(), usersWarehouse.getWarehouseCode()).size());

                order_id = orderHeaderModel.createNewOrder(headerController);

                // A failed createNewOrder leaves order_id at 0 without a message, and the loop
                // moves on to the next warehouse.
                if (order_id > 0) {
                    if (headerController.getOrderCustomerCode() == null || headerController.getOrderCustomerCode().isEmpty()) {
                        detailModel.setDetailsItbis(_DeviceSetting.getDeviceSettingCompanyCatalogCode());
                    }

                    // Only this warehouse's lines get the new id and move to the final table.
                    if (detailModel.setOrderItemID(orderHeaderModel.inserted_id, usersWarehouse) > 0) {
                        if (detailModel.saveOrderItemInFinalTable(orderHeaderModel.inserted_id, _DeviceSetting.getDeviceSettingCompanyCatalogCode(), usersWarehouse.getWarehouseCode()) > 0) {
                            customerCashModel.setOrderID(orderHeaderModel.inserted_id);
                            customerCashModel.insertFromTemp(orderHeaderModel.inserted_id);
                        } else {
                            // A failure resets order_id to 0. If it happens on the last warehouse,
                            // the temporary header and cash data are kept even though earlier
                            // warehouses were saved.
                            order_id = 0;
                            customersModel.showingErrorMessage("Ha ocurrido un error al guardar el pedido.");
                        }
                    } else {
                        order_id = 0;
                        customersModel.showingErrorMessage("Ha ocurrido un error al asignar el No. del pedido.");
                    }
                }
            }

            // With warehouses A and B, where only B's save succeeds, order_id is positive: the
            // temporary header and cash data are deleted, while A's lines stay in the temporary
            // table. With an empty warehouse list, nothing is cleaned up or opened.
            if (order_id > 0) {
                customerCashModel.deleteAllTemp();
                orderHeaderModel.deleteOrdersHeaderTemporary();

                if (_SettingController.getDelete_filters_in_new_order() == 1)
                    new ProductsFilterModel(_Activity.get(), _DeviceSetting).deleteProductsFilter();

                FancyToast.makeText(_Activity.get(), _Activity.get().getString(R.string.toast_success_order), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

                if (_SettingController.getSyncTransactionCompleted() == 1) {
                    Connectivity.isNetworkAvailable(_Activity.get(), false, false, () -> {
                        HostsModel hm = new HostsModel(_Activity.get());
                        HostsController hc = hm.getHost();

                        SyncBaseModel.syncLog = null;

                        new OrderSync(_Activity.get(), hc.getHostID(), null,
                                () -> new ADGCloseAndStartActivity(_Activity.get(), false, OrdersList.class, R.string.app_name_large));
                    }, () -> {
                        FancyToast.makeText(_Activity.get(), "No existe conexi\u00f3n a Internet o Plan de datos para el dispositivo.", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                        closeActivity.run();
                    });
                } else {
                    closeActivity.run();
                }
            }
        }
    }

    /**
     * Shows a plain alert titled with the app name. The stock, discount and deal checks also use
     * it for their messages.
     */
    public static void showingDiscountMessage(String _message) {
        CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _message);
    }

    /**
     * After confirmation, deletes the saved order whose id is in _OrderID.
     */
    public static void deleteOrder() {
        CreateDialog.YesNo(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _Activity.get().getString(R.string.alert_dialog_message_delete_order), () -> deleteCurrentOrder(false));
    }

    /**
     * Deletes the header first, and the lines only if the header delete removed a row. The toast
     * and navigation need both deletes to succeed, and hidden only suppresses the success toast.
     */
    private static void deleteCurrentOrder(boolean hidden) {
        OrdersHeaderModel orderHeader = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);

        if (orderHeader.deleteOrdersHeader(_OrderID) > 0) {
            DetailsOfTheOrdersModel detailOrder = new DetailsOfTheOrdersModel(_Activity.get(), _DeviceSetting);

            if (detailOrder.delete(_OrderID, _DeviceSetting.getDeviceSettingCompanyCatalogCode()) > 0) {
                if (!hidden) {
                    FancyToast.makeText(_Activity.get(), "Pedido No. " + _OrderID + " eliminado de manera satisfactoria.", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                }
                new ADGCloseAndStartActivity(_Activity.get(), false, OrdersList.class, R.string.app_name_large);
            }
        }
    }

    public static void editOrder() {
        CreateDialog.YesNo(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _Activity.get().getString(R.string.alert_dialog_message_edit_order), OrdersRepository::editCurrentOrder);
    }

    /**
     * Moves a saved order back into the temporary tables so it can be edited as the order in
     * process. It refuses synchronized orders (status 1), any existing order in process, and
     * orders already being modified, showing an error dialog in each case.
     */
    private static void editCurrentOrder() {
        OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
        OrdersHeaderController order = ordersHeaderModel.getOrderHeader(_OrderID);
        String message;

        if (order.getOrderStatus() == 1) {
            message = "El pedido no puede ser modificado, porque ha sido sincronizado previamente.";
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), message);
            return;
        }

        if (ordersHeaderModel.existsOrderTemporary() > 0) {
            message = "Existe un pedido en proceso, debe de finalizarlo o cancelarlo para proceder a modificar el deseado.";
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), message);
            return;
        }

        if (order.getOrderModifying() > 0) {
            message = "Este pedido ya se est\u00e1 modificando.";
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), message);
            return;
        }

        // The order is marked as modifying before copying, so a second edit attempt hits the check
        // above.
        ordersHeaderModel.setModifying(order);

        if (ordersHeaderModel.putOrderHeaderInTemporaryTable(_OrderID) == 0) {
            message = "Ha ocurrido un error al preparar el pedido para modificarlo";
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), message);
            return;
        }

        DetailsOfTheOrdersModel detailOrder = new DetailsOfTheOrdersModel(_Activity.get(), _DeviceSetting);

        if (detailOrder.putInTemporary(_OrderID, _DeviceSetting.getDeviceSettingCompanyCatalogCode()) == 0) {
            message = "Ha ocurrido un error al preparar los productos para modificarlos.";
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), message);
            return;
        }

        // Only orders without a customer code have cash-customer data to bring back.
        if (order.getOrderCustomerCode().isEmpty()) {
            CustomerCashModel customerCashModel = new CustomerCashModel(_Activity.get());
            customerCashModel.putInTemporaryTable(_OrderID);
        }

        CustomersModel customerModel = new CustomersModel(_Activity.get(), _DeviceSetting);
        CustomersController customer = new CustomersController();
        customer.setCustomerCode(order.getOrderCustomerCode());
        customer.setCustomerCompanyID(order.getOrderCompanyID());
        // The order's customer becomes the current order customer, with the current location.
        customerModel.setCustomerOrder(customer, false, CustomersRepository._getLocation(true));

        DeviceSettingsModel dsm = new DeviceSettingsModel(_Activity.get());
        // Updating mode on the device makes saveOrder and saveOrderByWarehouse skip the bar-code
        // gate for this order.
        dsm.updateUpdatingDeviceSettings(1);

        new ADGCloseAndStartActivity(_Activity.get(), false, OrderInProcessViewDemo.class, R.string.app_name_large);
    }

    /**
     * Removes one line from the order in process. Returns true only when the removal succeeds and
     * goToActivity is false. It returns false after navigating back to the order screen, and also
     * when the removal fails.
     */
    public static boolean removeCurrentProductFromOrder(DetailsOfTheOrderController detail, boolean goToActivity) {
        DetailsOfTheOrdersModel detailModel = new DetailsOfTheOrdersModel(_Activity.get(), _DeviceSetting);

        if (detailModel.remove(detail, _DeviceSetting) > 0) {
            ToastUtil.show(_Activity.get(), "El producto fue removido de la orden correctamente", Toast.LENGTH_SHORT, FancyToast.SUCCESS, Gravity.TOP);

            if (!goToActivity)
                return true;
            new ADGCloseAndStartActivity(_Activity.get(), false, OrderInProcessViewDemo.class, R.string.app_name_large);
        } else {
            ToastUtil.show(_Activity.get(), "El producto no pudo ser eliminado de la orden en proceso.", Toast.LENGTH_SHORT, FancyToast.ERROR, Gravity.TOP);
        }

        return false;
    }

    /**
     * After confirmation, prints the saved order, or starts waiting for the printer if it isn't
     * connected.
     */
    public static void printOrder(OrdersHeaderController ordersHeader) {
        CreateDialog.YesNo(_Activity.get(), _Activity.get().getString(R.string.app_name_large), _Activity.get().getString(R.string.alert_dialog_message_print_order), () -> printOrEnabledPrinter(ordersHeader));
    }

    private static void printOrEnabledPrinter(OrdersHeaderController ordersHeader) {
        if (!PrinterRepository.BLUETOOTH_IS_CONNECTED) {
            // Sets restart and waits for a connection; this path doesn't print the order itself.
            PrinterRepository.restart = true;
            PrinterRepository.waitForConnection();
        } else {
            printCurrentProductFromOrder(ordersHeader);
        }
    }

    /**
     * Builds the order as tagged printer text and queues it through PrinterRepository.doJob.
     * Company and seller are loaded from the device settings, and the local _Seller hides the
     * inherited field. Lines are the saved details for the order's id. The first branch, chosen by
     * a flag on _User, uses a 45-column layout showing quantity, reference and list price; the
     * other uses 32 columns with quantity, list price and line amount.
     */
    public static void printCurrentProductFromOrder(OrdersHeaderController ordersHeader) {
        CompaniesModel _CompanyModel = new CompaniesModel(_Activity.get());
        CompaniesController _Company = _CompanyModel.getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
        SellersModel _SellerModel = new SellersModel(_Activity.get(), _DeviceSetting);
        SellersController _Seller = _SellerModel.getSeller(_DeviceSetting.getDeviceSettingSellerCode());
        DetailsOfTheOrdersModel detailModel = new DetailsOfTheOrdersModel(_Activity.get(), _DeviceSetting);
        ArrayList<DetailsOfTheOrderController> details = detailModel.get(ordersHeader.getOrderID(), _DeviceSetting.getDeviceSettingCompanyCatalogCode());
        int length = details.size();

        if (_User.isDatecs350()) {
            PrinterRepository.doJob(() -> {
                StringBuilder sb = new StringBuilder();

                sb.append("{reset}").append("{left}").append(_Company.getCompanyName()).append("{br}");
                sb.append("{reset}").append("{left}").append(_Company.getCompanyAddress()).append("{br}");
                sb.append("{reset}").append("{left}").append(_Company.getCompanyRnc()).append("{br}");
                sb.append("{reset}").append("{left}").append(_Company.getCompanyPhones()).append("{br}{br}");
                sb.append("{reset}").append("{center}").append("{b}{h}PEDIDO{/h}{/b}").append("{br}");
                sb.append("{reset}").append("{left}").append("ID TRANSACCION: ").append(ordersHeader.getOrderID()).append("{br}");
                sb.append("{reset}").append("{left}").append("Fecha: ").append(DateTime.formatDateTime(ordersHeader.getOrderDate())[0]).append(" Hora: ").append(DateTime.formatDateTime(ordersHeader.getOrderDate())[1]).append("{br}");
                sb.append("{reset}").append("{left}").append("Cliente: ").append(ordersHeader.getOrderCustomerCode()).append("{br}");
                if (ordersHeader.getOrderCustomerName().length() > 45) {
                    sb.append("{reset}").append("{left}").append(ADGString.substring(ordersHeader.getOrderCustomerName(), 0, 45)).append("{br}");
                } else {
                    sb.append("{reset}").append("{left}").append(ordersHeader.getOrderCustomerName()).append("{br}");
                }
                sb.append("{reset}").append("{left}").append("Vendedor: ").append(_Seller.getSellerCode()).append("{br}");
                if (_Seller.getSellerName().length() > 45) {
                    sb.append("{reset}").append("{left}").append(ADGString.substring(_Seller.getSellerName(), 0, 45)).append("{br}");
                } else {
                    sb.append("{reset}").append("{left}").append(_Seller.getSellerName()).append("{br}");
                }
                sb.append("{reset}").append(ADGString.repeat("-", 45)).append("{br}");
                sb.append("{reset}").append("{left}").append("CANT.").append(ADGString.space(7)).append("REFERENCIA").append(ADGString.space(15)).append("PRECIO").append("{br}");
                sb.append("{reset}").append(ADGString.repeat("-", 45)).append("{br}");

                for (int i = 0; i < length; i++) {
                    String _value = "";

                    // The quantity is right-aligned in 5 columns: "2.0" is three characters, so
                    // two spaces are added.
                    _value += ADGString.space(5 - Double.toString(details.get(i).getOrderItemQuantity()).trim().length()) + details.get(i).getOrderItemQuantity();
                    _value += ADGString.space(7);
                    // The reference is right-aligned in 13 columns, then padded with 18 minus its
                    // length when it is shorter than 18. The list price follows, right-aligned in
                    // 14.
                    _value += ADGString.space(13 - details.get(i).getOrderItemProductReference().trim().length()) + details.get(i).getOrderItemProductReference();
                    if (details.get(i).getOrderItemProductReference().trim().length() < 18) {
                        _value += ADGString.space(18 - details.get(i).getOrderItemProductReference().trim().length());
                    }
                    _value += ADGString.space(14 - String.valueOf(details.get(i).getOrderItemListPrice()).trim().length()) + details.get(i).getOrderItemListPrice();
                    sb.append("{reset}").append("{left}").append(_value).append("{br}");
                    // Product names longer than 45 characters are cut to 45.
                    if (details.get(i).getOrderItemProductName().length() > 45) {
                        sb.append("{reset}").append("{left}").append(ADGString.substring(details.get(i).getOrderItemProductName(), 0, 45)).append("{br}");
                    } else {
                        sb.append("{reset}").append("{left}").append(details.get(i).getOrderItemProductName()).append("{br}");
                    }
                }

                sb.append("{reset}").append(ADGString.repeat("-", 45)).append("{br}");
                // Totals come from the header's stored amounts, not from the lines. After its
                // label, the SUB-TOTAL value is padded to 11 columns, and the ITBIS and TOTAL
                // values to 13.
                sb.append("{reset}").append("{left}SUB-TOTAL ").append("{w}").append(ADGString.space(11 - ADGString.DecimalFormat(ordersHeader.getOrderGrossAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderGrossAmount())).append("{/w}").append("{br}");
                sb.append("{reset}").append("{left}ITBIS ").append("{w}").append(ADGString.space(13 - ADGString.DecimalFormat(ordersHeader.getOrderTaxAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderTaxAmount())).append("{/w}").append("{br}");
                sb.append("{reset}").append("{left}TOTAL ").append("{w}").append(ADGString.space(13 - ADGString.DecimalFormat(ordersHeader.getOrderAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderAmount())).append("{/w}").append("{br}");

                // The printer is reset, sent the tagged text, fed and flushed. An IOException is
                // reported through PrinterRepository.error with the current restart flag.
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
        } else {
            PrinterRepository.doJob(() -> {
                StringBuilder sb = new StringBuilder();

                sb.append("{reset}").append("{left}").append(_Company.getCompanyName()).append("{br}");
                sb.append("{reset}").append("{left}").append(_Company.getCompanyAddress()).append("{br}");
                sb.append("{reset}").append("{left}").append(_Company.getCompanyRnc()).append("{br}");
                sb.append("{reset}").append("{left}").append(_Company.getCompanyPhones()).append("{br}{br}");
                sb.append("{reset}").append("{center}").append("{b}{h}PEDIDO{/h}{/b}").append("{br}");
                sb.append("{reset}").append("{left}").append("ID TRANSACCION: ").append(ordersHeader.getOrderID()).append("{br}");
                sb.append("{reset}").append("{left}").append("Fecha: ").append(DateTime.formatDateTime(ordersHeader.getOrderDate())[0]).append(" Hora: ").append(DateTime.formatDateTime(ordersHeader.getOrderDate())[1]).append("{br}");
                sb.append("{reset}").append("{left}").append("Cliente: ").append(ordersHeader.getOrderCustomerCode()).append("{br}");
                sb.append("{reset}").append("{left}").append(ADGString.substring(ordersHeader.getOrderCustomerName(), 0, 31)).append("{br}");
                sb.append("{reset}").append("{left}").append("Vendedor: ").append(_Seller.getSellerCode()).append("{br}");
                sb.append("{reset}").append("{left}").append(ADGString.substring(_Seller.getSellerName(), 0, 31)).append("{br}");
                sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
                // In the 32-column layout, quantity takes 5 columns, the list price 13 and the
                // formatted line amount 14: 5 + 13 + 14 = 32.
                sb.append("{reset}").append("{left}").append("CANT.").append(ADGString.space(7)).append("PRECIO").append(ADGString.space(7)).append("IMPORTE").append("{br}");
                sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");

                for (int i = 0; i < length; i++) {
                    String _value = "";

                    _value += ADGString.space(5 - Double.toString(details.get(i).getOrderItemQuantity()).trim().length()) + details.get(i).getOrderItemQuantity();
                    _value += ADGString.space(13 - String.valueOf(details.get(i).getOrderItemListPrice()).trim().length()) + details.get(i).getOrderItemListPrice();
                    _value += ADGString.space(14 - ADGString.DecimalFormat(details.get(i).getOrderItemAmount()).trim().length()) + ADGString.DecimalFormat(details.get(i).getOrderItemAmount());
                    sb.append("{reset}").append("{left}").append(_value).append("{br}");
                    sb.append("{reset}").append("{left}").append(ADGString.substring(details.get(i).getOrderItemProductName(), 0, 31)).append("{br}");
                }

                sb.append("{reset}").append(ADGString.repeat("-", 32)).append("{br}");
                sb.append("{reset}").append("{left}SUB-TOTAL ").append("{w}").append(ADGString.space(11 - ADGString.DecimalFormat(ordersHeader.getOrderGrossAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderGrossAmount())).append("{/w}").append("{br}");
                sb.append("{reset}").append("{left}ITBIS ").append("{w}").append(ADGString.space(13 - ADGString.DecimalFormat(ordersHeader.getOrderTaxAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderTaxAmount())).append("{/w}").append("{br}");
                sb.append("{reset}").append("{left}TOTAL ").append("{w}").append(ADGString.space(13 - ADGString.DecimalFormat(ordersHeader.getOrderAmount()).trim().length())).append(ADGString.DecimalFormat(ordersHeader.getOrderAmount())).append("{/w}").append("{br}");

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
     * Returns true when the product may be sold under its offer to the order's customer, and false
     * when not. The offer checks run only with an order in process, a product whose offer flag is
     * above 0, a quantity that reaches the offer's quantity, and a known customer; in every other
     * case the result stays as set before them. It also replaces _ProductController with the
     * product it looks up.
     */
    public static boolean checkIfProductCantBeSold(String _ProductReference) {
        int _Transaction = 1;
        boolean _return = true;
        _Message = "";

        // An empty reference starts as refused, but the offer checks below can still set the
        // result to true.
        if (ADGString.emptyOrNull(_ProductReference))
            _return = false;

        if (existsOrderInProcess(true)) {
            ArrayList<ProductsController> ListProducts = new ProductsModel(_Activity.get(), _DeviceSetting).getProductsByNameOrReference(_ProductReference, true, null, _Transaction);

            // The first product found for the reference is used.
            _ProductController = ListProducts.get(0);

            if (_ProductController.getProductOffer() > 0) {
                OrdersHeaderModel orderHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
                OrdersHeaderController headerOC = orderHeaderModel.getOrderHeaderTemporary();

                CustomersModel customerModel = new CustomersModel(_Activity.get(), _DeviceSetting);
                CustomersController customer = customerModel.getCustomerByCodeNew(headerOC.getOrderCustomerCode(), true, null);
                HeaderDealsModel headerDealsModel = new HeaderDealsModel(_Activity.get(), _DeviceSetting);
                HeaderDealsController headerDeals;

                // A chosen _DealId loads that offer; otherwise the offer is searched by quantity
                // and customer.
                if (_DealId > 0) {
                    headerDeals = headerDealsModel.getHeaderDeal(_ProductController.getProductReference(), _DealId);
                } else {
                    headerDeals = headerDealsModel.getDeal(_ProductController.getProductReference(), _QtyTotal, customer);
                }

                if (_QtyTotal >= headerDeals.getHeaderDealsQuantity() && customer != null) {
                    _Message = customer.getCustomerCode() + " - " + customer.getCustomerName();

                    DealsTypesOfAccountsReceivableModel dealsTypesOfAccountsReceivableModel = new DealsTypesOfAccountsReceivableModel(_Activity.get());
                    ArrayList<DealsTypesOfAccountsReceivableController> dealsType = dealsTypesOfAccountsReceivableModel.get(headerDeals.getHeaderDealsID(), _DeviceSetting.getDeviceSettingCompanyCode());

                    // A non-empty account-type list allows only customers whose account type id is
                    // listed, and then also checks the offer's customer list. An empty list
                    // changes nothing. A null list skips the type check and goes straight to the
                    // customer list.
                    if (dealsType != null) {
                        if (!dealsType.isEmpty()) {
                            for (int i = 0; i < dealsType.size(); i++) {
                                _return = false;
                                if (dealsType.get(i).getTypesAccountsReceivableID() == customer.getCustomerTypesAccountsReceivableID()) {
                                    _return = true;
                                    break;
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

        // When the sale is refused and the inherited _showDialog is set, _DealId is cleared and an
        // alert names the product and the customer.
        if (!_return && _showDialog) {
            _DealId = 0;
            CreateDialog.MessageAlert(_Activity.get(), _Activity.get().getString(R.string.app_name_large), "El producto [" + _ProductReference + " - " + _ProductController.getProductName() + "] no esta permitido para ser vendido al cliente [" + _Message + "]");
        }

        return _return;
    }

    /**
     * An offer with no customer list is open to every customer. Otherwise the customer code must
     * match one entry, ignoring case.
     */
    private static boolean checkIfProductCanPurchaseToCustomer(int deal_id, String customerCode) {
        boolean _return = true;
        OffersCustomersModel offersCustomerModel = new OffersCustomersModel(_Activity.get(), _DeviceSetting);
        ArrayList<OffersCustomersController> offersCustomer = offersCustomerModel.getOffersCustomers(deal_id);

        if (offersCustomer.isEmpty())
            return _return;

        for (int i = 0; i < offersCustomer.size(); i++) {
            _return = false;
            if (offersCustomer.get(i).getCustomerCode().equalsIgnoreCase(customerCode)) {
                _return = true;
                break;
            }
        }

        return _return;
    }

    /**
     * Serializes saved orders for upload. With onlySync, only orders with status 0 that aren't
     * being modified are included; otherwise the filter is empty. Orders without detail lines are
     * left out. The lines and the cash-customer data are embedded as JSON strings under
     * order_detail and customer_cash. A JSONException stops the loop, shows the error, and returns
     * the orders built so far.
     */
    public static JSONArray Sending(boolean onlySync) {
        String whereArgs;

        if (onlySync) {
            // The fragment is appended to the model's query, which is why it starts with AND.
            whereArgs = " AND h.status = 0 AND h.order_modifying = 0";
        } else {
            whereArgs = "";
        }

        OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
        ArrayList<OrdersHeaderController> orders = ordersHeaderModel.getAllOrdersHeader(whereArgs, false);
        JSONArray jsonArray = new JSONArray();

        try {
            for (OrdersHeaderController order : orders) {
                // Must be set before getOrderDetail and getCustomerCash run, because both read
                // _OrderID.
                _OrderID = order.getOrderID();

                int orderDetailCount = getOrderDetailCount(order);

                if (orderDetailCount > 0) {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put(CommonModel.getKeyCompanyId(), order.getOrderCompanyID());
                    jsonObject.put(CommonModel.getKeyCostCenterCode(), order.getOrderCostCenterCode());
                    jsonObject.put(CommonModel.getKeyOrderId(), order.getOrderID());
                    jsonObject.put(CommonModel.getKeyCustomerCode(), order.getOrderCustomerCode());
                    jsonObject.put(CommonModel.getKeySellerCode(), order.getOrderSellerCode());
                    jsonObject.put(OrdersHeaderModel.getKeyOrderDate(), order.getOrderDate());
                    jsonObject.put(OrdersHeaderModel.getKeyOrderDateFinish(), order.getOrderDateFinish());
                    jsonObject.put(OrdersHeaderModel.getKeyOrderGrossAmount(), order.getOrderGrossAmount());
                    jsonObject.put(OrdersHeaderModel.getKeyOrderDiscountAmount(), order.getOrderDiscountAmount());
                    jsonObject.put(OrdersHeaderModel.getKeyOrderDiscountPercent(), order.getOrderDiscountPercent());
                    jsonObject.put(OrdersHeaderModel.getKeyOrderTaxAmount(), order.getOrderTaxAmount());
                    jsonObject.put(OrdersHeaderModel.getKeyOrderTaxedAmount(), order.getOrderTaxedAmount());
                    jsonObject.put(OrdersHeaderModel.getKeyOrderType(), order.getOrderType());
                    jsonObject.put(OrdersHeaderModel.getKeyOrderNote(), order.getOrderNote());
                    jsonObject.put(OrdersHeaderModel.getKeyOrderLatitude(), order.getLatitude());
                    jsonObject.put(OrdersHeaderModel.getKeyOrderLongitude(), order.getLongitude());
                    jsonObject.put(CommonModel.getKeyDateSent(), DateTime.getDateTime24());
                    jsonObject.put(OrdersHeaderModel.getKeyOrderDetailsCount(), orderDetailCount);
                    jsonObject.put(OrdersHeaderModel.getKeyOrderCondition(), order.getOrderCondition());
                    jsonObject.put("order_detail", getOrderDetail(order));
                    jsonObject.put("customer_cash", getCustomerCash(order));

                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            ordersHeaderModel.showingErrorMessage(e.getMessage());
        }

        return jsonArray;
    }

    /**
     * Counts the saved lines for the order in the device's catalog; a null list counts as 0.
     */
    private static int getOrderDetailCount(OrdersHeaderController order) {
        DetailsOfTheOrdersModel detailModel = new DetailsOfTheOrdersModel(_Activity.get(), _DeviceSetting);
        ArrayList<DetailsOfTheOrderController> details = detailModel.get(order.getOrderID(), _DeviceSetting.getDeviceSettingCompanyCatalogCode());

        return details != null ? details.size() : 0;
    }

    /**
     * Builds {"detail": [...]} as a string with one object per saved line. Header fields come from
     * the order passed in, while the lines are loaded by _OrderID.
     */
    private static String getOrderDetail(OrdersHeaderController order) {
        DetailsOfTheOrdersModel detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(_Activity.get(), _DeviceSetting);
        ArrayList<DetailsOfTheOrderController> orderDetails = detailsOfTheOrdersModel.getDetails(_OrderID, _DeviceSetting.getDeviceSettingCompanyCatalogCode());

        JSONObject parent = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();

            for (DetailsOfTheOrderController detail : orderDetails) {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put(CommonModel.getKeyCompanyId(), order.getOrderCompanyID());
                jsonObject.put(CommonModel.getKeyCostCenterCode(), order.getOrderCostCenterCode());
                jsonObject.put(CommonModel.getKeyOrderId(), order.getOrderID());
                jsonObject.put(CommonModel.getKeyProductReference(), detail.getOrderItemProductReference());
                jsonObject.put(CommonModel.getKeyProductCode(), detail.getOrderItemProductCode());
                jsonObject.put(CommonModel.getKeyWarehouseCode(), detail.getOrderItemWarehouseCode());
                jsonObject.put(CommonModel.getKeyUnitId(), detail.getOrderItemUniteID());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemQuantityUnit(), detail.getOrderItemQuantityUnit());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemQuantityBox(), detail.getOrderItemQuantityBox());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemQuantity(), detail.getOrderItemQuantity());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemSalePrice(), detail.getOrderItemSalePrice());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemListPrice(), detail.getOrderItemListPrice());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemTaxAmount(), detail.getOrderItemTaxAmount());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemTaxPercent(), detail.getOrderItemTaxPercent());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemTaxFormat(), detail.getOrderItemTaxFormat());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemAmount(), detail.getOrderItemAmount());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemDate(), detail.getOrderItemDate());
                jsonObject.put(CommonModel.getKeyDealId(), detail.getOrderItemOfferID());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyQuantityEquivalent(), detail.getQuantityEquivalent());

                // Each line sends one discount under the manual-discount keys: the manual one when
                // it is above 0, otherwise the automatic one. A line with a manual 0 and an
                // automatic 10 sends 10.
                double discountPercent = detail.getOrderItemManualDiscountPercent() > 0
                        ? detail.getOrderItemManualDiscountPercent()
                        : detail.getOrderItemDiscountPercent();

                double discountAmount = detail.getOrderItemManualDiscountAmount() > 0
                        ? detail.getOrderItemManualDiscountAmount()
                        : detail.getOrderItemDiscountAmount();

                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemManualDiscountPercent(), discountPercent);
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemManualDiscountAmount(), discountAmount);

                jsonArray.put(jsonObject);
            }

            parent.put("detail", jsonArray);
        } catch (JSONException e) {
            detailsOfTheOrdersModel.showingErrorMessage(" Mi Error: " + e.getMessage());
        }

        return parent.toString();
    }

    /**
     * Serializes orders with status 1 so they can be sent again, including the modifying mark.
     * Unlike Sending, it doesn't skip orders without lines and sends no detail count.
     */
    public static JSONArray SendingSynchronized() {
        String _whereArg = " AND h.status = 1";

        OrdersHeaderModel _OrdersHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
        ArrayList<OrdersHeaderController> _ListOrdersHeader = _OrdersHeaderModel.getAllOrdersHeader(_whereArg, false);

        JSONArray jsonArray = new JSONArray();

        try {
            for (OrdersHeaderController _OrdersHeader : _ListOrdersHeader) {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put(CommonModel.getKeyCompanyId(), _OrdersHeader.getOrderCompanyID());
                jsonObject.put(CommonModel.getKeyCostCenterCode(), _OrdersHeader.getOrderCostCenterCode());
                jsonObject.put(CommonModel.getKeyOrderId(), _OrdersHeader.getOrderID());
                jsonObject.put(CommonModel.getKeyCustomerCode(), _OrdersHeader.getOrderCustomerCode());
                jsonObject.put(CommonModel.getKeySellerCode(), _OrdersHeader.getOrderSellerCode());
                jsonObject.put(OrdersHeaderModel.getKeyOrderDate(), _OrdersHeader.getOrderDate());
                jsonObject.put(OrdersHeaderModel.getKeyOrderDateFinish(), _OrdersHeader.getOrderDateFinish());
                jsonObject.put(OrdersHeaderModel.getKeyOrderGrossAmount(), _OrdersHeader.getOrderGrossAmount());
                jsonObject.put(OrdersHeaderModel.getKeyOrderDiscountAmount(), _OrdersHeader.getOrderDiscountAmount());
                jsonObject.put(OrdersHeaderModel.getKeyOrderDiscountPercent(), _OrdersHeader.getOrderDiscountPercent());
                jsonObject.put(OrdersHeaderModel.getKeyOrderTaxAmount(), _OrdersHeader.getOrderTaxAmount());
                jsonObject.put(OrdersHeaderModel.getKeyOrderTaxedAmount(), _OrdersHeader.getOrderTaxedAmount());
                jsonObject.put(OrdersHeaderModel.getKeyOrderType(), _OrdersHeader.getOrderType());
                jsonObject.put(OrdersHeaderModel.getKeyOrderNote(), _OrdersHeader.getOrderNote());
                jsonObject.put(OrdersHeaderModel.getKeyOrderLatitude(), _OrdersHeader.getLatitude());
                jsonObject.put(OrdersHeaderModel.getKeyOrderLongitude(), _OrdersHeader.getLongitude());
                jsonObject.put(OrdersHeaderModel.getKeyOrderModifying(), _OrdersHeader.getOrderModifying());
                jsonObject.put(OrdersHeaderModel.getKeyOrderCondition(), _OrdersHeader.getOrderCondition());

                // Set before the helpers below, which read _OrderID.
                _OrderID = _OrdersHeader.getOrderID();

                jsonObject.put("order_detail", getOrderDetailSynchronized(_OrdersHeader));
                jsonObject.put("customer_cash", getCustomerCash(_OrdersHeader));

                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            _OrdersHeaderModel.showingErrorMessage(e.getMessage());
        }
        return jsonArray;
    }

    private static String getOrderDetailSynchronized(OrdersHeaderController _OrdersHeader) {
        DetailsOfTheOrdersModel _DetailsOrdersModel = new DetailsOfTheOrdersModel(_Activity.get(), _DeviceSetting);
        // Lines are loaded with get(), and both discount pairs are sent as stored, unlike
        // getOrderDetail.
        ArrayList<DetailsOfTheOrderController> _ListDetailsOrders = _DetailsOrdersModel.get(_OrderID, _DeviceSetting.getDeviceSettingCompanyCatalogCode());
        int length = _ListDetailsOrders.size();
        JSONObject parent = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < length; i++) {
            DetailsOfTheOrderController _DetailsOrders = _ListDetailsOrders.get(i);

            // Each line has its own try, so a JSONException drops only that line after showing the
            // error.
            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put(CommonModel.getKeyCompanyId(), _OrdersHeader.getOrderCompanyID());
                jsonObject.put(CommonModel.getKeyCostCenterCode(), _OrdersHeader.getOrderCostCenterCode());
                jsonObject.put(CommonModel.getKeyOrderId(), _OrdersHeader.getOrderID());
                jsonObject.put(CommonModel.getKeyProductReference(), _DetailsOrders.getOrderItemProductReference());
                jsonObject.put(CommonModel.getKeyProductCode(), _DetailsOrders.getOrderItemProductCode());
                jsonObject.put(CommonModel.getKeyWarehouseCode(), _DetailsOrders.getOrderItemWarehouseCode());
                jsonObject.put(CommonModel.getKeyUnitId(), _DetailsOrders.getOrderItemUniteID());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemQuantityUnit(), _DetailsOrders.getOrderItemQuantityUnit());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemQuantityBox(), _DetailsOrders.getOrderItemQuantityBox());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemQuantity(), _DetailsOrders.getOrderItemQuantity());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemSalePrice(), _DetailsOrders.getOrderItemSalePrice());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemListPrice(), _DetailsOrders.getOrderItemListPrice());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemTaxAmount(), _DetailsOrders.getOrderItemTaxAmount());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemTaxPercent(), _DetailsOrders.getOrderItemTaxPercent());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemTaxFormat(), _DetailsOrders.getOrderItemTaxFormat());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemAmount(), _DetailsOrders.getOrderItemAmount());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemDate(), _DetailsOrders.getOrderItemDate());
                jsonObject.put(CommonModel.getKeyDealId(), _DetailsOrders.getOrderItemOfferID());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyQuantityEquivalent(), _DetailsOrders.getQuantityEquivalent());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemManualDiscountPercent(), _DetailsOrders.getOrderItemManualDiscountPercent());
                jsonObject.put(DetailsOfTheOrdersModel.getKeyOrderItemManualDiscountAmount(), _DetailsOrders.getOrderItemManualDiscountAmount());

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
     * Returns the cash-customer data for _OrderID as a JSON string, or "{}" when there is none.
     * product_price carries the settings' product price value.
     */
    private static String getCustomerCash(OrdersHeaderController _OrdersHeader) {
        JSONObject jsonObject = new JSONObject();
        CustomerCashModel customerCashModel = new CustomerCashModel(_Activity.get());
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
     * Reads the "orders" array from the server reply and marks those orders as synchronized,
     * returning the model's count. Any failure, including a malformed reply or a missing key,
     * shows the error and returns 0.
     */
    public static long getResponse(String _response) {
        long _return = 0;

        try {
            JSONObject response = new JSONObject(_response);
            OrdersHeaderModel _OrdersHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);

            _return = _OrdersHeaderModel.markOrdersAsSynchronized(response.getJSONArray("orders"));
        } catch (Exception e) {
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), e.getMessage());
        }

        return _return;
    }

    public static boolean verifyOrdersUnsynchronized() {
        OrdersHeaderModel _OrdersHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
        return _OrdersHeaderModel.unsynchronized();
    }

    public static boolean verifyOrdersSynchronized() {
        OrdersHeaderModel _OrdersHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
        return _OrdersHeaderModel.Synchronized();
    }

    /**
     * Returns the trimmed NCF type of the order's customer and also stores it in CustomerNCFType;
     * the value is "" when there is no order customer.
     */
    private static String customerNCFType() {
        CustomerNCFType = "";
        CustomersModel customersModel = new CustomersModel(_Activity.get(), _DeviceSetting);
        ArrayList<CustomersController> customersController = customersModel.getCustomerOrder();

        if (customersController != null && !customersController.isEmpty()) {
            CustomerNCFType = customersController.get(0).getCustomerNCFType().trim();
        }
        return CustomerNCFType;
    }

    /**
     * Copies a saved order into a new saved order without any dialogs. The same guards as
     * editCurrentOrder apply but return silently, and any failed step stops quietly. Amounts,
     * dates and location come from the temporary copy of the source header, and note, type and
     * condition from the source itself; totals aren't recalculated. This method doesn't delete the
     * source order, and an id of 0 or less does nothing.
     */
    public static void modifyInvalidOrder(int order_id_to_modify) {

        if (order_id_to_modify <= 0)
            return;

        OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
        DetailsOfTheOrdersModel detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(_Activity.get(), _DeviceSetting);
        CustomerCashModel customerCashModel = new CustomerCashModel(_Activity.get());

        OrdersHeaderController orderToDuplicate = ordersHeaderModel.getOrderHeader(order_id_to_modify);

        // Skips synchronized orders, cases where an order is already in process, and orders
        // already being modified.
        if (orderToDuplicate.getOrderStatus() == 1) {
            return;
        }

        if (ordersHeaderModel.existsOrderTemporary() > 0) {
            return;
        }

        if (orderToDuplicate.getOrderModifying() > 0) {
            return;
        }

        ordersHeaderModel.setModifying(orderToDuplicate);

        if (ordersHeaderModel.putOrderHeaderInTemporaryTable(order_id_to_modify) == 0) {
            return;
        }

        if (detailsOfTheOrdersModel.putInTemporary(order_id_to_modify, _DeviceSetting.getDeviceSettingCompanyCatalogCode()) == 0) {
            return;
        }

        if (orderToDuplicate.getOrderCustomerCode().isEmpty()) {
            customerCashModel.putInTemporaryTable(order_id_to_modify);
        }

        // The temporary header read back after the copy supplies most of the new header's fields.
        OrdersHeaderController orderTemporary = ordersHeaderModel.getOrderHeaderTemporary();
        OrdersHeaderController newOrder = new OrdersHeaderController();

        newOrder.setOrderCompanyID(orderTemporary.getOrderCompanyID());
        newOrder.setOrderCostCenterCode(orderTemporary.getOrderCostCenterCode());
        newOrder.setOrderCustomerCode(orderTemporary.getOrderCustomerCode());
        newOrder.setOrderDate(orderTemporary.getOrderDate());
        newOrder.setOrderDateFinish(orderTemporary.getOrderDateFinish());
        newOrder.setOrderDiscountAmount(orderTemporary.getOrderDiscountAmount());
        newOrder.setOrderDiscountPercent(orderTemporary.getOrderDiscountPercent());
        newOrder.setOrderGrossAmount(orderTemporary.getOrderGrossAmount());
        newOrder.setOrderID(orderTemporary.getOrderID());
        newOrder.setOrderNote(orderToDuplicate.getOrderNote());
        newOrder.setOrderSellerCode(orderTemporary.getOrderSellerCode());
        newOrder.setOrderStatus(0);
        newOrder.setOrderTaxAmount(orderTemporary.getOrderTaxAmount());
        newOrder.setOrderTaxedAmount(orderTemporary.getOrderTaxedAmount());
        newOrder.setOrderType(orderToDuplicate.getOrderType());
        newOrder.setLatitude(orderTemporary.getLatitude());
        newOrder.setLongitude(orderTemporary.getLongitude());
        newOrder.setOrderModifying(orderTemporary.getOrderModifying());
        newOrder.setOrderCondition(orderToDuplicate.getOrderCondition());
        newOrder.setOrderDetailsCount(detailsOfTheOrdersModel.getTemporary(_DeviceSetting.getDeviceSettingCompanyCatalogCode()).size());

        long new_order_id = ordersHeaderModel.createNewOrder(newOrder);

        if (new_order_id <= 0)
            return;

        if (newOrder.getOrderCustomerCode() == null || newOrder.getOrderCustomerCode().isEmpty()) {
            detailsOfTheOrdersModel.setDetailsItbis(_DeviceSetting.getDeviceSettingCompanyCatalogCode());
        }

        // From here the steps follow saveOrder: tie the lines to the new id, move them and the
        // cash data to final tables, then drop the temporary header.
        if (detailsOfTheOrdersModel.setOrderItemID(new_order_id) <= 0)
            return;

        if (detailsOfTheOrdersModel.saveOrderItemInFinalTable(new_order_id, _DeviceSetting.getDeviceSettingCompanyCatalogCode()) <= 0)
            return;

        customerCashModel.setOrderID(new_order_id);
        customerCashModel.insertFromTemp(new_order_id);
        customerCashModel.deleteAllTemp();

        ordersHeaderModel.deleteOrdersHeaderTemporary();
    }

    /**
     * Price of the unit in the slot chosen by getPriceToUse. A null unit gives 0, and slot 1 or
     * any unknown slot gives the first price.
     */
    public static double getUnitPrice(UnitDetailController unitDetail) {
        if (unitDetail == null)
            return 0;

        switch (getPriceToUse()) {
            case 2:
                return unitDetail.getUnit_second_price();
            case 3:
                return unitDetail.getUnit_third_price();
            case 4:
                return unitDetail.getUnit_fourth_price();
            case 1:
            default:
                return unitDetail.getUnit_first_price();
        }
    }

    /**
     * Offers the product's promotions. With both a bonus offer (flag 1) and quantity offers, a
     * chooser lists them: item 0 opens the bonus list and item 1 the quantity sheet. With only one
     * kind it opens directly; with none, a toast says so. With no current product it does nothing.
     */
    public static void showProductOffers() {
        if (_ProductController == null) {
            return;
        }

        if (_ProductController.getProductOffer() == 1 && _ProductController.hasOfferByQuantity()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(_Activity.get());

            builder.setTitle("Ofertas")
                    .setItems(R.array.array_offer_types, (dialog, which) -> {
                        if (which == 0) {
                            ProductBonusOffer();
                        } else if (which == 1) {
                            showOfferByQuantity();
                        }
                    });

            builder.create();
            builder.show();
        } else {
            if (_ProductController.getProductOffer() == 1) {
                ProductBonusOffer();
            } else {
                if (_ProductController.hasOfferByQuantity()) {
                    showOfferByQuantity();
                } else {
                    FancyToast.makeText(_Activity.get(), _Activity.get().getString(R.string.toast_not_marked_for_offer), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                }
            }
        }
    }

    /**
     * Opens the offers list for the product with transaction=1.
     */
    private static void ProductBonusOffer() {
        if (_ProductController.getProductOffer() == 1) {
            String[] keysOffer = {"product_reference", "transaction"};
            String[] valuesOffer = {_ProductController.getProductReference(), String.valueOf(1)};

            ArrayList<String[]> putExtras = new ArrayList<>();
            putExtras.add(keysOffer);
            putExtras.add(valuesOffer);

            new ADGCloseAndStartActivity(_Activity.get(), false, OffersListActivity.class, R.string.app_name_large, putExtras);
        }
    }

    private static void showOfferByQuantity() {
        if (_ProductController.hasOfferByQuantity()) {
            BottomSheetOffersByQuantityDialogFragment bottomSheetOffersByQuantity = new BottomSheetOffersByQuantityDialogFragment(_ProductController);

            // The activity is cast to AppCompatActivity for its fragment manager, so this needs an
            // AppCompatActivity.
            bottomSheetOffersByQuantity.show(((AppCompatActivity) _Activity.get()).getSupportFragmentManager(), bottomSheetOffersByQuantity.getTag());
        }
    }

    /**
     * Lowest allowed price slot, taken from the settings or, when per-user minimums are on and a
     * user is loaded, from the user. getPrices compares it with slot numbers 1 to 4.
     */
    public static int getMinimumPrice() {
        int minimum_price = _SettingController.getMinimum_price();

        if (_SettingController.getMinimum_price_by_user() == 1 && _User != null) {
            minimum_price = _User.getMinimum_price();
        }

        return minimum_price;
    }

    /**
     * Unlike getMinimumPrice, a customer with credit of 30 days or more takes the user's 30-day
     * minimum when it is above 0.
     */
    private static int GetMinimumPrice() {
        int minimum_price = _SettingController.getMinimum_price();

        if (_SettingController.getMinimum_price_by_user() == 1 && _User != null)
            minimum_price = _User.getMinimum_price();

        if (customer != null && customer.getCreditCondition() >= 30 && _User.getMinimum_price_credit_greater_or_equal_30_days() > 0)
            minimum_price = _User.getMinimum_price_credit_greater_or_equal_30_days();
        return minimum_price;
    }

    /**
     * Lists the unit's prices as strings for each slot from 1 to 4 that is enabled (per user when
     * the settings say so, otherwise per settings), is at or above the minimum slot, and passes
     * shouldAddPrice. With slots 1 to 3 enabled and a minimum of 2, slots 2 and 3 are listed. A
     * zero-credit customer with the zero-days setting at 3 sees only slot 3.
     */
    public static ArrayList<String> getPrices(UnitDetailController unitDetail) {
        int minimumPrice = GetMinimumPrice();
        ArrayList<String> prices = new ArrayList<>();

        boolean byUser = _SettingController.getPrice_selection_by_user() == 1 && _User != null;

        for (int i = 1; i <= 4; i++) {
            boolean enabled = byUser ? isUserPriceEnabled(i) : isSettingPriceEnabled(i);

            if (enabled && (minimumPrice <= i) && shouldAddPrice(i)) {
                prices.add(String.valueOf(getUnitPrice(unitDetail, i)));
            }
        }
        return prices;
    }

    /**
     * Slot switches from the settings; any index outside 1 to 4 counts as disabled.
     */
    private static boolean isSettingPriceEnabled(int index) {
        switch (index) {
            case 1:
                return _SettingController.getPrice_one() == 1;
            case 2:
                return _SettingController.getPrice_two() == 1;
            case 3:
                return _SettingController.getPrice_three() == 1;
            case 4:
                return _SettingController.getPrice_four() == 1;
            default:
                return false;
        }
    }

    /**
     * Any slot outside 1 to 4 gives 0.
     */
    private static double getUnitPrice(UnitDetailController unitDetail, int index) {
        switch (index) {
            case 1:
                return unitDetail.getUnit_first_price();
            case 2:
                return unitDetail.getUnit_second_price();
            case 3:
                return unitDetail.getUnit_third_price();
            case 4:
                return unitDetail.getUnit_fourth_price();
            default:
                return 0;
        }
    }

    /**
     * When Price_zero_days_credit_condition is above 0, a customer with no credit days sees only
     * that slot; for example, a value of 3 shows only price 3. Customers with credit see every
     * slot, and so does a cash order, which has no customer.
     */
    private static boolean shouldAddPrice(int index) {
        if (customer == null) {
            return true;
        }

        int zeroDaysCondition = _SettingController.getPrice_zero_days_credit_condition();
        int credit = customer.getCreditCondition();

        if (zeroDaysCondition > 0) {
            if (credit > 0) {
                return true;
            } else {
                return zeroDaysCondition == index;
            }
        } else {
            return true;
        }
    }

    /**
     * Picks the price slot for new lines. In per-user mode with a user loaded, the first slot the
     * user enables that shouldUsePrice accepts wins; otherwise, or when no slot qualifies,
     * Repository.getUserFirstActivePriceOrDefault decides from the settings' product price. User
     * slots 1 and 3, with a 45-day customer and a 30-day minimum of 2, give slot 3.
     */
    public static int getPriceToUse() {
        int productPrice = _SettingController.getProductPrice();

        if (_SettingController.getPrice_selection_by_user() == 1 && _User != null) {
            for (int i = 1; i <= 4; i++) {
                if (isUserPriceEnabled(i) && shouldUsePrice(i)) {
                    return i;
                }
            }
        }

        return Repository.getUserFirstActivePriceOrDefault(productPrice);
    }

    private static boolean isUserPriceEnabled(int index) {
        switch (index) {
            case 1:
                return _User.getPrice_one() == 1;
            case 2:
                return _User.getPrice_two() == 1;
            case 3:
                return _User.getPrice_three() == 1;
            case 4:
                return _User.getPrice_four() == 1;
            default:
                return false;
        }
    }

    /**
     * Filters slots by the customer's credit days. With no customer, any slot is allowed. At 0
     * days, only the slot named by the zero-days setting is allowed, so a setting of 0 allows
     * none. At 30 days or more, slots at or above the user's 30-day minimum are allowed; from 1 to
     * 29 days, any slot is.
     */
    private static boolean shouldUsePrice(int index) {
        if (customer == null) {
            return true;
        }

        int credit = customer.getCreditCondition();

        if (credit == 0) {
            return _SettingController.getPrice_zero_days_credit_condition() == index;
        } else if (credit >= 30) {
            return !(index < _User.getMinimum_price_credit_greater_or_equal_30_days());
        } else {
            return true;
        }
    }
}
