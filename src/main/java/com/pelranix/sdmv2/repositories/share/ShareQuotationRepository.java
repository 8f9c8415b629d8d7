/*
 * Produces a printable HTML quotation for one order and passes it to a print job after a hidden
 * WebView renders it. Share stores the order in a static field; once the user confirms, it creates
 * the WebView, whose page-finished callback starts printing. CreateHtml first fills in walk-in
 * customer details when the order has no customer code. It then loads the order's line items and
 * writes a full HTML document with a company header, customer panel, item table, totals and fixed
 * footer. An optional brand column, switched by a setting, adds a product lookup for every line.
 */
package com.pelranix.sdmv2.repositories.share;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.UnitsController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.UnitsModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashQuotationModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.mail.WebPrintJob;

import java.util.List;

public class ShareQuotationRepository extends Repository {

    /**
     * Shared by Share, CreateHtml and the page-finished callback; CreateHtml also writes customer
     * fields into this object.
     */
    private static OrdersHeaderController order ;

    private static String color;
    private static WebView printWebView;
    /**
     * _order must not be null, and neither may its customer code, because CreateHtml calls isEmpty
     * on it.
     */
    public static void Share(OrdersHeaderController _order){
        order = _order;
        color = _SettingController.getColor_in_reports();
        // Rendering and printing begin only inside this callback, after the user confirms.
        CreateDialog.YesNo(_Activity.get(), "Compartir", "¿Desea compartir esta cotización?", () -> {
            WebView myWebView = new WebView(_Activity.get().getApplicationContext());
            // Kept in a static field so the WebView stays reachable after this callback ends; each
            // share replaces it.
            printWebView = myWebView;
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) { return false; }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The recipient is read from the static order, which CreateHtml may already
                    // have updated. The title is 'Cotización ' plus the order ID and the current
                    // date.
                    WebPrintJob.createWebPrintJob(_Activity.get(), view , order.getCustomerEmail() , "Cotización "+_order.getOrderID() + " " + DateTime.getDate());
                }
            });
            myWebView.loadDataWithBaseURL(null,CreateHtml(),"text/html","UTF-8" , null);
        }, R.mipmap.ic_share_gray);
    }

    /**
     * Reads three sources: the order header, any walk-in customer record stored under the order
     * ID, and the order's detail lines. It returns a complete HTML document with its own style
     * sheet.
     */
    private static String CreateHtml() {

        // An empty customer code marks an order without a registered customer, and a walk-in
        // record, if found, supplies the customer fields. Setting the code to '(AL CONTADO)' makes
        // it non-empty, so sharing the same order object again skips this lookup.
        if (order.getOrderCustomerCode().isEmpty()){
            CustomerCash customerCash = new CustomerCashQuotationModel(_Activity.get()).get(order.getOrderID());
            // With no walk-in record, the customer fields stay as they are and the panel shows an
            // empty code between the brackets.
            if (customerCash != null){
                order.setOrderCustomerCode("(AL CONTADO)");
                order.setOrderCustomerName(customerCash.getCustomer_name());
                // City and address are merged into one field, e.g. city 'Santiago' and address
                // 'Calle 1' give 'Santiago, Calle 1'.
                order.setOrderCustomerAddress(customerCash.getCustomer_city()+", "+customerCash.getCustomer_address());
                order.setOrderCustomerPhone(customerCash.getCustomer_phone());
                order.setOrderCustomerRNC(customerCash.getCustomer_rnc());
            }
        }


        DetailsOfTheQuotationsModel detailsModel = new DetailsOfTheQuotationsModel(_Activity.get(), _DeviceSetting);
        // An empty list yields an item table with only its header row, while the totals still come
        // from the order header.
        List<DetailsOfTheOrderController> listDetailsController = detailsModel.getAllOrdersItems(order.getOrderID(), _DeviceSetting.getDeviceSettingCompanyCatalogCode());

        // Construcción del cuerpo del HTML
        StringBuilder html = new StringBuilder();
        // The style sheet shades even rows, floats the totals table to the right and fixes the
        // footer to the page bottom.
        html.append("<!DOCTYPE html>")
                .append("<html lang='es'>")
                .append("<head>")
                .append("  <meta charset='UTF-8'>")
                .append("  <style>")
                .append("    body { font-family: Arial, sans-serif; margin: 0; padding: 20px; color: #333; }")
                .append("    .header { display: flex; justify-content: space-between; align-items: center; }")
                .append("    .company-name { font-size: 24px; font-weight: bold; }")
                .append("    .quotation-info { text-align: right; font-size: 14px; }")
                .append("    .company-contact { margin-top: 5px; font-size: 14px; }")
                .append("    .document-title { text-align: center; font-size: 16px; font-weight: bold; background-color: #f0f0f0; padding: 8px 0; margin: 10px 0; border-radius: 4px; }")
                .append("    .client-section { margin: 20px 0; font-size: 14px; }")
                .append("    .client-section b { display: inline-block; width: 100px; }")
                .append("    table { width: 100%; border-collapse: collapse; margin-bottom: 20px; }")
                .append("    th, td { padding: 8px 12px; border: 1px solid #ddd; }")
                .append("    th { background-color: #4CAF50; color: white; }")
                .append("    tr:nth-child(even) { background-color: #f9f9f9; }")
                .append("    .detail-table { font-size: 12px; }")
                .append("    .totals { width: auto; float: right; margin-top: 10px; }")
                .append("    .totals th { background-color: #555; color: white; }")
                .append("    .totals td, .totals th { text-align: right; padding: 8px 12px; border: 1px solid #ddd; }")
                .append("    footer { position: fixed; bottom: 0; left: 0; width: 100%; border-top: 1px solid #ddd; padding: 10px 0; font-size: 12px; text-align: center; color: #777; }")
                .append("  </style>")
                .append("</head>")
                .append("<body>")
                // Header con datos de la empresa y cotización
                .append("  <div class='header'>")
                .append("    <div class='company-name'>").append(escapeHtml(_Company.getCompanyName())).append("</div>")
                .append("    <div class='quotation-info'>")
                .append("      <div><b>ID Cotización:</b> ").append(escapeHtml(order.getOrderID())).append("</div>")
                .append("      <div>").append(escapeHtml(order.getOrderDate())).append("</div>")
                .append("    </div>")
                .append("  </div>")
                .append("  <div class='company-contact'>")
                .append(escapeHtml(_Company.getCompanyAddress())).append(", ").append(escapeHtml(_Company.getCompanyTown()))
                .append(" | Tel: ").append(escapeHtml(_Company.getCompanyPhones()))
                .append(" | RNC: ").append(escapeHtml(_Company.getCompanyRnc()))
                .append("</div>")
                .append("  <div class='document-title'>COTIZACIÓN</div>")
                // Panel de información del cliente
                .append("  <div class='client-section'>")
                .append("    <div><b>Cliente:</b> [").append(escapeHtml(order.getOrderCustomerCode())).append("] ").append(escapeHtml(order.getOrderCustomerName())).append("</div>")
                .append("    <div><b>Dirección:</b> ").append(escapeHtml(order.getOrderCustomerAddress())).append("</div>")
                .append("    <div><b>Teléfono:</b> ").append(escapeHtml(order.getOrderCustomerPhone())).append("</div>")
                .append("    <div><b>RNC:</b> ").append(escapeHtml(order.getOrderCustomerRNC())).append("</div>")
                .append("    <div><b>Vendedor:</b> [").append(escapeHtml(_Seller.getSellerCode())).append("] ").append(escapeHtml(_Seller.getSellerName()))
                .append(" (TEL: ").append(escapeHtml(_Seller.getSellerPhone())).append(")</div>")
                .append("  </div>")
                // Tabla detallada de los ítems
                .append("  <table class='detail-table'>")
                .append("    <thead><tr>")
                .append("      <th>Cant.</th>")
                .append("      <th>Unidad</th>")
                .append("      <th>Referencia</th>")
                .append("      <th>Descripción</th>");

        // The header here and each row below test the same setting; both must include or omit the
        // brand cell together, or the columns shift.
        if (_SettingController.getShow_brand_in_quotation_sharing() == 1)
            html.append("      <th>Marca</th>");

                html.append("      <th>Precio C/ITBIS</th>")
                .append("      <th>Desc.</th>")
                .append("      <th>Importe</th>")
                .append("    </tr></thead>")
                .append("    <tbody>");

        // Recorrer cada ítem y generar una fila
        for (DetailsOfTheOrderController d : listDetailsController) {
            ProductsController product = null;
            // A new UnitsModel is created and queried for every line; a missing unit or unit name
            // leaves the cell empty.
            UnitsController unit = new UnitsModel(_Activity.get()).get(d.getOrderItemUniteID());
            String unit_name = ( unit != null && unit.getUnitName() != null ) ? unit.getUnitName() : "";
            String brand = "";

            // The product is looked up by reference only when brands are shown, and the first
            // result supplies the brand; with no match the cell falls back to the empty brand
            // string.
            if (_SettingController.getShow_brand_in_quotation_sharing() == 1) {
               ProductsModel pm = new ProductsModel(_Activity.get(), _DeviceSetting);
               List<ProductsController> products = pm.getProductsByNameOrReference(d.getOrderItemProductReference(), true,null, 1);
                if (!products.isEmpty())
                    product = products.get(0);
            }


            double qty = d.getOrderItemQuantity();
            // The line amount is list price times quantity with no discount applied, e.g. price
            // 150.00 and quantity 2 give 300.00 even when the discount column shows 20.00.
            double importe = d.getOrderItemListPrice() * qty;
            // Quantity uses ADGString.DecimalWithoutZeros while the price columns use
            // DecimalFormat; only the text columns are escaped.
            html.append("    <tr>")
                    .append("      <td style='text-align:right;'>").append(ADGString.DecimalWithoutZeros(qty)).append("</td>")
                    .append("      <td>").append(escapeHtml(unit_name)).append("</td>")
                    .append("      <td>").append(escapeHtml(d.getOrderItemProductReference())).append("</td>")
                    .append("      <td>").append(escapeHtml(d.getOrderItemProductName())).append("</td>");

            if (_SettingController.getShow_brand_in_quotation_sharing() == 1)
                    html.append("      <td>").append(escapeHtml( product != null ? product.getProductBrandName() : brand)).append("</td>");

            html.append("      <td style='text-align:right;'>").append(ADGString.DecimalFormat(d.getOrderItemListPrice())).append("</td>")
                    .append("      <td style='text-align:right;'>").append(ADGString.DecimalFormat(d.getOrderItemDiscountAmount())).append("</td>")
                    .append("      <td style='text-align:right;'>").append(ADGString.DecimalFormat(importe)).append("</td>")
                    .append("    </tr>");

        }
        // The totals that follow are read from the order header rather than summed from the rows,
        // so subtotal, discount, ITBIS and net total match the stored order.
        html.append("    </tbody></table>");

        // Totales de la cotización
        html.append("  <table class='totals'><tbody>")
                .append("    <tr><th>Subtotal</th><td>").append(ADGString.DecimalFormat(order.getOrderGrossAmount())).append("</td></tr>")
                .append("    <tr><th>- Descuento</th><td>").append(ADGString.DecimalFormat(order.getOrderDiscountAmount())).append("</td></tr>")
                .append("    <tr><th>+ Itbis</th><td>").append(ADGString.DecimalFormat(order.getOrderTaxAmount())).append("</td></tr>")
                .append("    <tr><th>Total neto</th><td><b>RD$ ").append(ADGString.DecimalFormat(order.getOrderAmount())).append("</b></td></tr>")
                .append("  </tbody></table>");

        // Pie de página
        html.append("  <footer>")
                .append(escapeHtml(_Company.getCompanyAddress())).append(" | ")
                .append(escapeHtml(_Company.getCompanyTown())).append(" | Tel: ")
                .append(escapeHtml(_Company.getCompanyPhones())).append(" | RNC: ")
                .append(escapeHtml(_Company.getCompanyRnc()))
                .append("</footer>")
                .append("</body></html>");

        return html.toString();
    }

    /**
     * String.valueOf accepts numeric IDs as well as text, and a null prints as 'null' after
     * encoding.
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
