/*
 * Builds an HTML receipt for a stored product return and, once the user confirms, hands it to a
 * print job addressed to the customer's email. Share fills the static fields (header, customer,
 * report colour) that CreateHtml and the WebView callback later read. So Share must run before
 * CreateHtml, and a later Share call replaces what a pending callback sees. Flow: the customer
 * lookup, then a yes/no dialog, then an off-screen WebView loading the generated HTML, then the
 * print job started when the page finishes loading.
 */
package com.pelranix.sdmv2.repositories.share;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.returns.ReturnHeader;
import com.pelranix.sdmv2.updates.returns.ReturnItem;
import com.pelranix.sdmv2.updates.returns.ReturnModel;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.mail.WebPrintJob;

import java.util.List;

public class ShareReturnRepository extends Repository {
    /**
     * Return being shared; CreateHtml and onPageFinished read it when they run, not when Share was
     * called.
     */
    private static ReturnHeader returnHeader;
    /**
     * Customer looked up for the return; null means confirming the dialog does nothing.
     */
    private static CustomersController customer;
    /**
     * Report colour taken from settings, used as the background of every header cell and of the
     * total label.
     */
    private static String color;
    /**
     * Keeps a reference to the WebView being rendered while the local variable goes out of scope.
     */
    private static WebView printWebView;

    public static void Share(ReturnHeader rh) {
        returnHeader = rh;
        color = _SettingController.getColor_in_reports();

        // Looked up before the dialog opens, so a missing customer is known when the user answers.
        customer = new CustomersModel(_Activity.get(), _DeviceSetting).getCustomerByCodeNew(rh.getCustomer_code(), true, null);

        CreateDialog.YesNo(_Activity.get(), "Compartir", "¿Desea compartir ésta devolución?", () -> {
            // CreateHtml dereferences customer without a check, so this guard also protects the
            // HTML build.
            if (customer != null) {
                // Built from the application context because the view is never shown, only
                // rendered for printing.
                WebView myWebView = new WebView(_Activity.get().getApplicationContext());
                printWebView = myWebView;
                myWebView.getSettings().setJavaScriptEnabled(true);
                myWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // Returning false lets the WebView itself load any navigation in the page.
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Runs only after loadDataWithBaseURL has finished rendering, so the print
                        // job receives a complete page; the job title is "Devolución", the
                        // customer code and the return date.
                        WebPrintJob.createWebPrintJob(_Activity.get(), view, customer.getCustomerEmail(), "Devolución " +
                                returnHeader.getCustomer_code() + " " + returnHeader.getReturn_date());
                    }
                });

                // A null base URL loads the generated string directly, with nothing fetched from a
                // site.
                myWebView.loadDataWithBaseURL(null, CreateHtml(), "text/html", "UTF-8", null);
            }
        }, R.mipmap.ic_share_gray);
    }

    /**
     * Builds a fixed-layout HTML page: company and seller header, customer and invoice block, then
     * an item table with a total row, then the optional note.
     */
    private static String CreateHtml() {
        double total_amount = 0;

        // Lines are read fresh from storage by return id; a null or empty result yields a table
        // holding only the total row, which shows zero.
        List<ReturnItem> returnItems = new ReturnModel(_Activity.get()).getDetails(returnHeader.getReturn_id());
        ProductsModel productsModel = new ProductsModel(_Activity.get(), _DeviceSetting);

        StringBuilder body = new StringBuilder();

        body.append("<div style='font-size:12px;'>");
        body.append("<div align='center'>");
        body.append("<br><b>").append(_Company.getCompanyName()).append("</b>");
        body.append("<br>").append(_Company.getCompanyAddress());
        body.append("<br>").append(_Company.getCompanyRnc()).append(", ").append(_Company.getCompanyPhones());
        body.append("<br><br>").append("<b>DEVOLUCION</b>");
        body.append("</div>");
        body.append("<br><br>").append("Vendedor: ").append(_Seller.getSellerCode()).append(" - ").append(_Seller.getSellerName());
        body.append("<br>").append("ID Transacción: ").append(returnHeader.getReturn_id());
        body.append("<br>").append("Fecha: ").append(returnHeader.getReturn_date());

        body.append("<br><br><b>").append("Cliente: ").append(returnHeader.getCustomer_code()).append(" - ").append(customer.getCustomerName()).append("</b>");
        body.append("<br><b>").append("Factura: ").append(returnHeader.getInvoice_code()).append(" (").append(returnHeader.getInvoice_date()).append(")").append("</b>");
        body.append("<br>").append("Razón: ").append(returnHeader.getReason());

        body.append("<br><br>");
        body.append("<div align='center'>");
        body.append("<table style='border-spacing:0px; border-width:1px; border-style:solid; border-color:#ddd; font-family: &quot;Helvetica Neue&quot;, Arial, Helvetica, Geneva, sans-serif, serif, EmojiFont; font-size:12px;'>");
        body.append("<thead><tr><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:")
                .append(color).append("; color:white'>Producto</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:")
                .append(color).append("; color:white'>Referencia</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:")
                .append(color).append("; color:white'>Cantidad</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:")
                .append(color).append("; color:white'>Precio</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:")
                .append(color).append("; color:white'>Importe</th></tr></thead>");
        body.append("<tbody>");

        if (returnItems != null && !returnItems.isEmpty()) {
            for (ReturnItem det : returnItems) {
                // Each line's product is fetched by reference to get its name and price.
                ProductsController product = productsModel.getProductByReferenceWithoutExistence(det.getProduct_reference(), true, null, 1);
                // Uses the product's current price, not a price stored on the return line;
                // quantity 3 at 150.00 gives 450.00 added to the total.
                double amount = det.getItem_quantity() * product.getProductPrice();
                total_amount += amount;

                body.append("<tr style='background-color:#f9f9f9'><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>")
                        .append(product.getProductName()).append("</td><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>")
                        .append(product.getProductReference()).append("</td><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>")
                        .append(det.getItem_quantity()).append("</td><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>")
                        .append(ADGString.DecimalFormat(product.getProductPrice())).append("</td><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>")
                        .append(ADGString.DecimalFormat(amount)).append("</td></tr>");
            }
        }
        // Three blank cells with white borders push the label and the amount under the Precio and
        // Importe columns.
        body.append("<tr><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:")
                .append(color).append("; color:white'>Total:</th><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>RD$")
                .append(ADGString.DecimalFormat(total_amount)).append("</td></tr>");
        body.append("</tbody>");
        body.append("</table>");
        body.append("</div>");

        // The note section is added only when the note is present and not empty.
        if (returnHeader.getNote() != null && !returnHeader.getNote().isEmpty()) {
            body.append("<br><br>").append("Nota: ").append(returnHeader.getNote());
        }
        body.append("</div>");

        return body.toString();
    }
}
