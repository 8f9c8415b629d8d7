/*
 * Shares one product return as an HTML document printed through an off-screen WebView. Share
 * stores the return header, the report colour and the customer looked up by the return's customer
 * code in static fields, then asks through a yes/no dialog. When confirmed, the step renders
 * CreateHtmlNew and starts WebPrintJob once the page finishes loading. CreateHtmlNew reads those
 * static fields plus the inherited seller, company and host. It loads the return lines by return
 * id and writes a header, a customer block, an item table, an optional note and a footer.
 */
package com.pelranix.sdmv2.repositories.share;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewHeader;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewItem;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.mail.WebPrintJob;

import java.util.List;

public class ShareReturnNewRepository extends Repository
{
    /**
     * Static state read by CreateHtmlNew and the print callback, so Share must set it first. A
     * later Share call replaces it for any dialog still open.
     */
    private static ReturnNewHeader returnHeader;
    private static CustomersController customer;
    private static String color;
    private static WebView printWebView;

    public static void Share(ReturnNewHeader returnHeader)
    {
        ShareReturnNewRepository.returnHeader = returnHeader;

        //Config
        color = _SettingController.getColor_in_reports();

        // Get Customer.
        customer = new CustomersModel(_Activity.get(), _DeviceSetting).getCustomerByCodeNew(returnHeader.getCustomer_code(),true, null);

        // The customer is looked up before the dialog opens. When the lookup gives null,
        // confirming builds and prints nothing.
        CreateDialog.YesNo(_Activity.get(), "Compartir", "¿Desea compartir ésta devolución?", () ->
        {
            if (customer != null)
            {
                WebView myWebView = new WebView(_Activity.get().getApplicationContext());
                printWebView = myWebView;
                myWebView.getSettings().setJavaScriptEnabled(true);
                myWebView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url)
                    {
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        // The print job is addressed to the customer's email and titled with the
                        // customer code and the return date.
                        WebPrintJob.createWebPrintJob(_Activity.get(), view, customer.getCustomerEmail(), "Devolución " + returnHeader.getCustomer_code() + " " + returnHeader.getReturn_date());
                    }
                });

                //code to print
                myWebView.loadDataWithBaseURL(null, CreateHtmlNew(), "text/html", "UTF-8", null);
            }
        }, R.mipmap.ic_share_gray);

    }

    private static String CreateHtmlNew()
    {
        // Lines are fetched by the stored header's return id each time the HTML is built.
        List<ReturnNewItem> returnItems = new ReturnNewModel(_Activity.get()).getDetails(returnHeader.getReturn_id());

        StringBuilder _Details = new StringBuilder();
        _Details.append("<div>");

        // The logo URL is the host id followed by /logo.png, inserted without escaping.
        _Details.append("<img style='float:left;' src='" + _Host.getHostID() + "/logo.png' height='120' width='240'>");
        _Details.append("<div style='float:right ; margin-top:79px ;'>");
        _Details.append("<b>ID Devolución: ").append(htmlText(returnHeader.getReturn_id())).append("</b>");
        _Details.append("<br>").append(htmlText(returnHeader.getReturn_date()));
        _Details.append("<br>");
        _Details.append("</div>");

        _Details.append("</div>");

        _Details.append("<div style='clear: both; font-size:12px;'>");
        _Details.append("<hr />");

        _Details.append("<b>").append("CLIENTE:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; ").append(htmlText(customer.getCustomerCode())).append(" - ").append(htmlText(customer.getCustomerName())).append("</b>");
        _Details.append("<br>").append("DIRECCION:&nbsp;&nbsp; ").append(htmlText(customer.getCustomerAddress()));
        _Details.append("<br>").append("TELEFONOS: ").append(htmlText(customer.getCustomerPhone()));
        _Details.append("<br>").append("RNC:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; ").append(htmlText(customer.getCustomerRNC()));
        _Details.append("<br>").append("VENDEDOR:&nbsp;&nbsp; ").append(htmlText(_Seller.getSellerCode())).append(" - ").append(htmlText(_Seller.getSellerName()));
        _Details.append("<br><br><b>").append("FACTURA: ").append(htmlText(returnHeader.getInvoice_code())).append(" (").append(htmlText(returnHeader.getInvoice_date())).append(")").append("</b>");
        _Details.append("<br>").append("Razón: ").append(htmlText(returnHeader.getReason()));
        _Details.append("<hr />");

        _Details.append("<div align='center'>");
        // The header colour from settings goes straight into each th style attribute without
        // escaping.
        _Details.append("<table width='100%' style='border-spacing:0px; border-width:1px; border-style:solid; border-color:#ddd; font-family: &quot;Helvetica Neue&quot;, Arial, Helvetica, Geneva, sans-serif, serif, EmojiFont; font-size:12px;'>" +
                "<thead>" +
                "<tr>" +
                "<th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:" + color + "; color:white'>Cant.</th>" +
                "<th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:" + color + "; color:white'>Referencia</th>" +
                "<th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:" + color + "; color:white'>Descripción</th>" +
                "</tr>" +
                "</thead>");

        _Details.append("<tbody>");

        // With no lines the tbody stays empty; no placeholder row is written here, unlike the
        // cashbox report.
        if (returnItems != null && !returnItems.isEmpty())
        {
            for (ReturnNewItem detail : returnItems)
            {
                // Quantities go through ADGString.DecimalWithoutZeros, while the reference and
                // name are escaped.
                _Details.append("<tr style='background-color:#f9f9f9'>" +
                        "<td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + ADGString.DecimalWithoutZeros(detail.getReturn_quantity()) + "</td>" +
                        "<td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + htmlText(detail.getProduct_reference()) + "</td>" +
                        "<td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + htmlText(detail.getProduct_name()) + "</td>" +
                        "</tr>");
            }
        }

        _Details.append("</tbody>");

        _Details.append("</table>");
        _Details.append("</div>");

        // The note block is written only when the note text is non-empty.
        if (!returnHeader.getNote().isEmpty())
        {
            _Details.append("<br><br>").append("Nota: ").append(htmlText(returnHeader.getNote()));
        }

        _Details.append("</div>");
        // The footer is absolutely positioned at the page bottom with a fixed 100px height and
        // hidden overflow, so long company details are clipped.
        _Details.append("<footer style='position: absolute;left: 0;bottom: 0;height: 100px;width: 100%;overflow: hidden;font-size:11px;'>");
        _Details.append("<hr />");
        _Details.append(htmlText(_Company.getCompanyAddress()));
        _Details.append("<br>").append(htmlText(_Company.getCompanyRnc()));
        _Details.append("<br>").append(htmlText(_Company.getCompanyPhones()));
        _Details.append("</footer>");

        return (_Details.toString());
    }

    /**
     * String.valueOf lets non-string values such as the return id pass through, and the result is
     * then encoded with TextUtils.htmlEncode.
     */
    private static String htmlText(Object value)
    {
        return TextUtils.htmlEncode(String.valueOf(value));
    }
}
