/*
 * Renders a product list as an HTML report and sends it to a print job once a hidden WebView has
 * loaded it. Share stores the list and the report colour in static fields. When the list is null
 * or empty, it shows a warning toast and does nothing else; otherwise it asks for confirmation
 * before creating the WebView. CreateHtml reads the static fields, so it relies on Share having
 * set them.
 */
package com.pelranix.sdmv2.repositories.share;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.mail.WebPrintJob;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;

public class ShareProductListRepository extends Repository {

    private static ArrayList<ProductsController> products ;

    private static String color;
    private static WebView printWebView;
    /**
     * The emptiness check runs before the dialog, so the row loop in CreateHtml iterates products
     * without its own null check.
     */
    public static void Share(ArrayList<ProductsController> _products){
        products = _products;
        color = _SettingController.getColor_in_reports();
        if (products != null && !products.isEmpty()) {
            CreateDialog.YesNo(_Activity.get(), "Compartir", "¿Desea compartir la lista de productos?", () -> {
                WebView myWebView = new WebView(_Activity.get().getApplicationContext());
                // The static reference keeps the WebView reachable after this callback returns;
                // each share replaces it.
                printWebView = myWebView;
                myWebView.getSettings().setJavaScriptEnabled(true);
                myWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // An empty string is passed where the other share classes pass a customer
                        // email. The title is 'Lista de productos ' followed by the current date.
                        WebPrintJob.createWebPrintJob(_Activity.get(), view, "", "Lista de productos " + DateTime.getDate());
                    }
                });
                myWebView.loadDataWithBaseURL(null, CreateHtml(), "text/html", "UTF-8", null);
            }, R.mipmap.ic_share_gray);
        }
        else{
            // Reached for both a null and an empty list; no dialog is shown and nothing is
            // rendered.
            FancyToast.makeText(_Activity.get(), "Sin productos para compartir", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
        }
    }

    /**
     * Produces a header with logo, title and date, the seller line, one table row per product, a
     * product count and a centred company line. Here the company line is ordinary flowing content,
     * so on a long list it appears after the last row rather than pinned to the page bottom.
     */
    private static String CreateHtml(){
        StringBuilder body = new StringBuilder();
        {
            body.append("<div>");
            body.append("<img style='float:left;' src='" + _Host.getHostID() + "/logo.png' height='120' width='240'>");
            body.append("<div style='float:right ; margin-top:79px ;'>");
            body.append("<b>").append("Lista de Productos").append("</b>");
            body.append("<br>").append(DateTime.getDate());
            body.append("<br>");
            body.append("</div>");
            body.append("</div>");
        }
        body.append("<div style='clear: both; font-size:12px;'>");
        {
            body.append("<hr />");
            // Only the seller is shown; the product list has no customer block.
            body.append("<br>").append("VENDEDOR:").append("&nbsp;&nbsp; ").append(escapeHtml(_Seller.getSellerCode())).append(" - ").append(escapeHtml(_Seller.getSellerName()));
            body.append("<hr />");
        }
        body.append("<div align='center'>");
        {
            body.append("<table width='100%' style='border-spacing:0px; border-width:1px; border-style:solid; border-color:#ddd; font-family: &quot;Helvetica Neue&quot;, Arial, Helvetica, Geneva, sans-serif, serif, EmojiFont; font-size:12px;'><thead><tr><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+color+"; color:white'>Referencia</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+color+"; color:white'>Descripción</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+color+"; color:white'>Unidad</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+color+"; color:white'>Marca</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+color+"; color:white'>Precio</th></tr></thead>");
            body.append("<tbody>");
            {
                for (ProductsController product : products) {
                    // Reference, name, unit and brand are escaped text, so a null value shows as
                    // 'null'. Price is formatted by ADGString.DecimalFormat and right-aligned.
                    body.append("<tr style='background-color:#f9f9f9'><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + escapeHtml(product.getProductReference()) + "</td><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + escapeHtml(product.getProductName()) + "</td><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + escapeHtml(product.getProductUnitName()) + "</td><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + escapeHtml(product.getProductBrandName()) + "</td><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + ADGString.DecimalFormat(product.getProductPrice()) + "</td></tr>");
                }
            }
            body.append("</tbody>");
            body.append("</table>");
            body.append("</div>");
            // The count equals the number of rows emitted, e.g. three products print 'Productos:
            // 3'.
            body.append("<br><br>").append("Productos: ").append(products != null ? products.size() : 0);
            body.append("<hr />");
            body.append("<div align='center'>");
            {
                // Address, town, phones and RNC are joined on one line, with the RNC after a
                // period.
                body.append(escapeHtml(_Company.getCompanyAddress())).append(" ").append(escapeHtml(_Company.getCompanyTown())).append(" ").append(escapeHtml(_Company.getCompanyPhones())).append(". ").append(escapeHtml(_Company.getCompanyRnc()));
            }
            body.append("</div>");
        }
        body.append("</div>");

        return body.toString();
    }

    /**
     * Null becomes the text 'null', then HTML-special characters become entities, as in the other
     * share classes.
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
