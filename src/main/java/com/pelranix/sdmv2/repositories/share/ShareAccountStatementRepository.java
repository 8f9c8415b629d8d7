/*
 * Builds an HTML account statement for one customer and their receivable invoices. Once the user
 * confirms a share prompt, it renders the page in an off-screen WebView and hands the loaded page
 * to WebPrintJob. Share stores the customer, the invoice list and the report colour in static
 * fields. CreateHtml takes no arguments and reads those fields back when the confirmed runnable
 * loads the page. Because the state is static, the values rendered are those of the latest Share
 * call at the moment the runnable runs.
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

public class ShareAccountStatementRepository extends Repository {

    /**
     * Static so the parameterless CreateHtml can reach it; Share sets it before the prompt is
     * shown.
     */
    private static CustomersController customer;
    private static ArrayList<ReceivableInvoicesController> invoices;
    /**
     * Report colour from settings, inserted unescaped into the background-color style of every
     * header cell.
     */
    private static String color;
    private static WebView printWebView;

    public static void Share(CustomersController customer, ArrayList<ReceivableInvoicesController> invoices) {
        // The qualified name is required because the parameter shadows the field; a bare customer
        // here would mean the parameter.
        ShareAccountStatementRepository.customer = customer;
        ShareAccountStatementRepository.invoices = invoices;
        color = _SettingController.getColor_in_reports();

        // Nothing is built or loaded until this runnable runs; it is passed to the yes/no prompt
        // below.
        Runnable runnable = () -> {
            // The WebView is created with the application context, while onPageFinished still
            // fetches the activity for the print job.
            WebView myWebView = new WebView(_Activity.get().getApplicationContext());
            printWebView = myWebView;
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning false lets the WebView follow any navigation itself instead of the
                    // app intercepting it.
                    return false;
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    // Runs only after the HTML has finished loading, so the page handed on is
                    // complete. The title joins a fixed label, the customer code and today's date.
                    // This customer is the captured parameter, not the static field.
                    WebPrintJob.createWebPrintJob(_Activity.get(), webView, customer.getCustomerEmail(),
                            "Estado de cuenta " + customer.getCustomerCode() + " " + DateTime.getDate());
                }
            });
            // With a null base URL, relative references have no base to resolve against, so the
            // logo's src below is built from _Host.getHostID().
            myWebView.loadDataWithBaseURL(null,
                    CreateHtml(), "text/html", "UTF-8", null);
        };
        CreateDialog.YesNo(_Activity.get(), "Compartir", "¿Desea compartir este estado de cuenta?", runnable, R.mipmap.ic_share_gray);
    }

    private static String CreateHtml() {
        StringBuilder body = new StringBuilder();

        body.append("<div>");
        // The logo floats left and the title block floats right with a top margin, so the two sit
        // on one line.
        body.append("<img style='float:left;' src='" + _Host.getHostID() + "/logo.png' height='120' width='240'>");
        body.append("<div style='float:right ; margin-top:79px ;'>");
        body.append("<b>").append("ESTADO DE CUENTA").append("</b>");
        body.append("<br>").append(DateTime.getDateTime());
        body.append("<br>");
        body.append("</div>");
        body.append("</div>");
        // clear: both starts the customer block below both floats.
        body.append("<div style='clear: both; font-size:12px;'>");
        body.append("<hr />");
        // Customer and seller values go through escapeHtml, so markup characters in them print as
        // text.
        body.append("<b>").append("CLIENTE:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; ").append(escapeHtml(customer.getCustomerCode())).append(" - ").append(escapeHtml(customer.getCustomerName())).append("</b>");
        body.append("<br>").append("DIRECCION:&nbsp;&nbsp; ").append(escapeHtml(customer.getCustomerAddress()));
        body.append("<br>").append("TELEFONOS: ").append(escapeHtml(customer.getCustomerPhone()));
        body.append("<br>").append("RNC:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; ").append(escapeHtml(customer.getCustomerRNC()));
        body.append("<br>").append("VENDEDOR:&nbsp;&nbsp; ").append(escapeHtml(_Seller.getSellerCode())).append(" - ").append(escapeHtml(_Seller.getSellerName()));
        body.append("<hr />");
        body.append("<div align='center'>");
        // Five header columns; each invoice row below fills the same five cells in the same order.
        body.append("<table width='100%' style='border-spacing:0px; border-width:1px; border-style:solid; border-color:#ddd; font-family: &quot;Helvetica Neue&quot;, Arial, Helvetica, Geneva, sans-serif, serif, EmojiFont; font-size:12px;'><thead><tr><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:" + color + "; color:white'>Factura</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:" + color + "; color:white'>Fecha</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:" + color + "; color:white'>Vencimiento</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:" + color + "; color:white'>Monto</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:" + color + "; color:white'>Balance</th></tr></thead>");
        body.append("<tbody>");
        // A null or empty list yields an empty tbody, and the summary table still renders with a
        // count of 0.
        if (invoices != null && !invoices.isEmpty()) {
            for (ReceivableInvoicesController detail : invoices) {
                // Amounts go through ADGString.DecimalFormat and are not escaped; the code and
                // date text fields are.
                body.append("<tr style='background-color:#f9f9f9'><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + escapeHtml(detail.getInvoiceCode()) + "</td><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + escapeHtml(detail.getInvoiceDate()) + "</td><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + escapeHtml(detail.getExpirationDate()) + "</td><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + ADGString.DecimalFormat(detail.getInvoiceAmount()) + "</td><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + ADGString.DecimalFormat(detail.getInvoiceBalance()) + "</td></tr>");
            }
        }
        body.append("</tbody>");
        body.append("</table>");
        body.append("<table align='right' style='border-spacing:0px; border-width:0px; border-style:solid; border-color:#ddd; font-family: &quot;Helvetica Neue&quot;, Arial, Helvetica, Geneva, sans-serif, serif, EmojiFont; font-size:12px;'>");
        body.append("<tbody>");
        // The four empty white-bordered cells pad the row so the label and value sit at the right.
        // The count is the list size, or 0 when the list is null.
        body.append("<tr><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><th style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:" + color + "; color:white'>Facturas:</th><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + (invoices != null ? invoices.size() : 0) + "</td></tr>");
        // Total shows the customer's balance field, not a sum of the listed invoice balances, so
        // the two figures can differ.
        body.append("<tr><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><th style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:" + color + "; color:white'>Total:</th><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'><b>RD$" + ADGString.DecimalFormat(customer.getCustomerBalance()) + "</b></td></tr>");
        body.append("</tbody>");
        body.append("</table>");
        body.append("</div>");
        body.append("</div>");
        // The footer is absolutely positioned at the page bottom, 100px tall with overflow hidden,
        // so longer company details are clipped.
        body.append("<footer style='position: absolute;left: 0;bottom: 0;height: 100px;width: 100%;overflow: hidden;font-size:11px;'>");
        body.append("<hr />");
        body.append(escapeHtml(_Company.getCompanyAddress()));
        body.append("<br>").append(escapeHtml(_Company.getCompanyRnc()));
        body.append("<br>").append(escapeHtml(_Company.getCompanyPhones()));
        body.append("</footer>");

        return body.toString();
    }

    /**
     * String.valueOf turns null into the text "null", which then appears in the page.
     * TextUtils.htmlEncode escapes &, <, >, quotes and apostrophes, so "A&B <Co>" becomes "A&amp;B
     * &lt;Co&gt;".
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
