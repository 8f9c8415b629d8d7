/*
 * Builds an HTML account statement for one customer and passes it to a print job once a hidden
 * WebView has rendered it. Share stores the customer, the invoice list and the report colour in
 * static fields, then asks the user to confirm. Only on confirmation does it create the WebView
 * and load the markup from CreateHtml. CreateHtml reads those static fields rather than
 * parameters, so it depends on Share having set them first, and a later Share call overwrites them
 * for any render still pending. Text values pass through escapeHtml before entering the markup.
 */
package com.pelranix.sdmv2.repositories.share;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.mail.WebPrintJob;

import java.util.ArrayList;

public class SharePendingInvoiceRepository extends Repository {

    private static CustomersController customer ;
    private static ArrayList<ReceivableInvoicesController > invoices;
    private static String color;
    /**
     * Held in a static field so the WebView stays reachable after the confirmation callback
     * returns and its local variable goes out of scope; each share replaces the previous
     * reference.
     */
    private static WebView printWebView;
    /**
     * _customer must not be null, because its code, email and other fields are read in CreateHtml
     * and again when the page finishes. A null or empty _invoices still produces a statement, with
     * an empty table body and an invoice count of 0.
     */
    public static void Share(CustomersController _customer , ArrayList<ReceivableInvoicesController > _invoices){
        customer = _customer;
        invoices = _invoices;
        color = _SettingController.getColor_in_reports();
        CreateDialog.YesNo(_Activity.get(), "Compartir", "¿Desea compartir este estado de cuenta?", () -> {
            WebView myWebView = new WebView(_Activity.get().getApplicationContext());
            printWebView = myWebView;
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) { return false; }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Printing starts only after the markup has finished loading, so the print job
                    // receives a rendered page. The title joins 'Estado de cuenta', the customer
                    // code and the current date, e.g. code C001 gives 'Estado de cuenta C001 '
                    // followed by the date.
                    WebPrintJob.createWebPrintJob(_Activity.get(), view , customer.getCustomerEmail() , "Estado de cuenta "+_customer.getCustomerCode()+" "+ DateTime.getDate());
                }
            });
            myWebView.loadDataWithBaseURL(null,CreateHtml(),"text/html","UTF-8" , null);
        }, R.mipmap.ic_share_gray);
    }

    /**
     * Assembles the statement from top to bottom: a logo and title header, the customer and seller
     * block, the invoice table, a right-aligned summary table and a footer. It returns a markup
     * fragment without html or body tags.
     */
    private static String CreateHtml(){
        StringBuilder body = new StringBuilder();
        {
            body.append("<div>");
            body.append("<img style='float:left;' src='" + _Host.getHostID() + "/logo.png' height='120' width='240'>");
            body.append("<div style='float:right ; margin-top:79px ;'>");
            body.append("<b>").append("ESTADO DE CUENTA").append("</b>");
            // The header shows date and time, while the print title in Share uses only the date.
            body.append("<br>").append(DateTime.getDateTime());
            body.append("<br>");
            body.append("</div>");
            body.append("</div>");
        }
        body.append("<div style='clear: both; font-size:12px;'>");
        {
            body.append("<hr />");
            // Each customer and seller value goes through escapeHtml, so a null getter result
            // prints as the text 'null' and characters such as < or & cannot break the markup.
            body.append("<b>").append("CLIENTE:").append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; ").append(escapeHtml(customer.getCustomerCode())).append(" - ").append(escapeHtml(customer.getCustomerName())).append("</b>");
            body.append("<br>").append("DIRECCION:").append("&nbsp;&nbsp; ").append(escapeHtml(customer.getCustomerAddress()));
            body.append("<br>").append("TELEFONOS: ").append(escapeHtml(customer.getCustomerPhone()));
            body.append("<br>").append("RNC:").append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; ").append(escapeHtml(customer.getCustomerRNC()));
            body.append("<br>").append("VENDEDOR:").append("&nbsp;&nbsp; ").append(escapeHtml(_Seller.getSellerCode())).append(" - ").append(escapeHtml(_Seller.getSellerName()));
            body.append("<hr />");
        }
        body.append("<div align='center'>");
        {
            body.append("<table width='100%' style='border-spacing:0px; border-width:1px; border-style:solid; border-color:#ddd; font-family: &quot;Helvetica Neue&quot;, Arial, Helvetica, Geneva, sans-serif, serif, EmojiFont; font-size:12px;'><thead><tr><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+color+"; color:white'>Factura</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+color+"; color:white'>Fecha</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+color+"; color:white'>Vencimiento</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+color+"; color:white'>Monto</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+color+"; color:white'>Balance</th></tr></thead>");
            body.append("<tbody>");
            {
                // A null or empty list skips the loop and leaves an empty tbody, while the header
                // row is still emitted.
                if (invoices != null && !invoices.isEmpty()) {
                    for (ReceivableInvoicesController detail : invoices) {
                        body.append("<tr style='background-color:#f9f9f9'><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + escapeHtml(detail.getInvoiceCode()) + "</td><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + escapeHtml(detail.getInvoiceDate()) + "</td><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + escapeHtml(detail.getExpirationDate()) + "</td><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + ADGString.DecimalFormat(detail.getInvoiceAmount()) + "</td><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + ADGString.DecimalFormat(detail.getInvoiceBalance()) + "</td></tr>");
                    }
                }
            }
            body.append("</tbody>");
            body.append("</table>");

            body.append("<table align='right' style='border-spacing:0px; border-width:0px; border-style:solid; border-color:#ddd; font-family: &quot;Helvetica Neue&quot;, Arial, Helvetica, Geneva, sans-serif, serif, EmojiFont; font-size:12px;'>");
            body.append("<tbody>");
            {
                // The four blank white-bordered cells sit before the label cell. The count uses
                // the same null check as the rows, so a null list shows 0.
                body.append("<tr><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><th style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+color+"; color:white'>Facturas:</th><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + (invoices != null ? invoices.size() : 0) + "</td></tr>");
                // The total is the customer's overall balance from getCustomerBalance, not a sum
                // of the listed invoice balances, so it can differ from the rows above.
                body.append("<tr><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><th style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+color+"; color:white'>Total:</th><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'><b>" + "RD$" + ADGString.DecimalFormat(customer.getCustomerBalance())+"</b></td></tr>");
            }
            body.append("</tbody>");
            body.append("</table>");
        }
        body.append("</div>");
        body.append("</div>");

        // Positioned absolutely at the page bottom with a fixed 100-pixel height and hidden
        // overflow, so long company text is clipped instead of pushing the layout.
        body.append("<footer style='position: absolute;left: 0;bottom: 0;height: 100px;width: 100%;overflow: hidden;font-size:11px;'>");
        {
            body.append("<hr />");
            body.append(escapeHtml(_Company.getCompanyAddress()));
            body.append("<br>").append(escapeHtml(_Company.getCompanyRnc()));
            body.append("<br>").append(escapeHtml(_Company.getCompanyPhones()));
        }
        body.append("</footer>");

        return body.toString();
    }

    /**
     * String.valueOf turns null into the text 'null' before TextUtils.htmlEncode replaces <, >, &,
     * and quotes with entities.
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }
}
