/*
 * Shares the stock list of the inventory picked by getSessionVars()[0] as a printable HTML page.
 * Share either hands the work to a yes/no dialog or runs it at once. The work creates a WebView
 * that is never added to a layout here and loads the page that CreateHtml builds. When loading
 * ends, the WebView goes to WebPrintJob with the user's email and a title. CreateHtml reads the
 * company, the seller and the stock rows from their models each time the work runs, and it escapes
 * every text value through encode.
 */
package com.pelranix.sdmv2.repositories.share;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.ProductWarehousesController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.products.ProductWarehousesModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.mail.WebPrintJob;

import java.util.ArrayList;

/**
 * Builds the inventory list (stock of the user's warehouse) as HTML and shares it through
 * WebPrintJob once a hidden WebView has rendered it.
 */
public class ShareReportCashboxInventoryRepository extends Repository {
    /**
     * Holds the WebView of the latest Share run, which keeps it strongly reachable while its page
     * loads; each run replaces the previous one.
     */
    private static WebView printWebView;
    /**
     * When param_ask is true, the work goes to CreateDialog.YesNo with the share prompt; when
     * false, it runs on the calling thread, which must be the UI thread because a WebView is
     * created.
     */
    public static void Share(boolean param_ask) {
        Runnable runnable = () -> {
            WebView myWebView = new WebView(_Activity.get().getApplicationContext());
            printWebView = myWebView;
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning false lets the WebView load any navigation itself instead of
                    // handing it to another app.
                    return false;
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    // Runs after the HTML has loaded. The title uses the inherited _Seller, not
                    // the local one in CreateHtml: "Inventario", the seller code, then
                    // DateTime.getDate(), e.g. "Inventario V01 " followed by the date.
                    WebPrintJob.createWebPrintJob(_Activity.get(), webView, _User.getUserEmail(), "Inventario " + _Seller.getSellerCode() + " " + DateTime.getDate());
                }
            });

            // The base URL is null because the page needs no relative resources and all CSS is
            // inline; the string is declared UTF-8 to match the page's meta charset.
            myWebView.loadDataWithBaseURL(null, CreateHtml(), "text/html", "UTF-8", null);
        };

        if (param_ask) {
            CreateDialog.YesNo(_Activity.get(), "Compartir", "¿Desea compartir el listado de inventario?", runnable, R.mipmap.ic_share_gray);
        } else {
            runnable.run();
        }
    }

    /**
     * String.valueOf turns null into the text "null" before escaping, and htmlEncode replaces
     * characters such as < and & with entities, so "A&B" becomes "A&amp;B".
     */
    private static String encode(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Loads the company by the device setting's company code, the seller by its seller code and
     * the stock rows for getSessionVars()[0], then appends the page in reading order: head,
     * header, title, meta block, table, count, footer.
     */
    private static String CreateHtml() {
        CompaniesController _Company = new CompaniesModel(_Activity.get()).getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
        SellersController _Seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(_DeviceSetting.getDeviceSettingSellerCode());
        ArrayList<ProductWarehousesController> inventories = new ProductWarehousesModel(_Activity.get(), _DeviceSetting).getInventoryList(getSessionVars()[0]);

        StringBuilder html = new StringBuilder();
        // The print media rule repeats the table header on each printed page and keeps a row from
        // being split across a page break; .num right-aligns the quantity column.
        html.append("<!DOCTYPE html><html lang='es'><head>")
                .append("  <meta charset='UTF-8'>")
                .append("  <meta name='viewport' content='width=device-width, initial-scale=1.0'>")
                .append("  <style>")
                .append("    body { font-family: Arial, sans-serif; margin: 0; padding: 20px; color: #333; }")
                .append("    .company-name { font-size: 22px; font-weight: bold; }")
                .append("    .company-contact { margin-top: 4px; font-size: 14px; }")
                .append("    .document-title { text-align: center; font-weight: bold; font-size: 16px; background:#f0f0f0; padding:8px 0; margin: 12px 0; border-radius:4px; }")
                .append("    .meta { font-size: 14px; margin: 6px 0 14px; }")
                .append("    .muted { color:#666; font-size: 13px; }")
                .append("    table { width: 100%; border-collapse: collapse; margin-bottom: 16px; }")
                .append("    th, td { padding: 8px 10px; border: 1px solid #ddd; }")
                .append("    th { background-color: #4CAF50; color: #fff; }")
                .append("    .num { text-align: right; }")
                .append("    @media print { thead{display:table-header-group;} tr{page-break-inside:avoid;} }")
                .append("  </style>")
                .append("</head><body>");

        // Header: company name on its own line, then address and town, phones and RNC, separated
        // by non-breaking-space bars.
        html.append("  <div class='company-name'>").append(encode(_Company.getCompanyName())).append("</div>")
                .append("  <div class='company-contact'>")
                .append(encode(_Company.getCompanyAddress())).append(", ").append(encode(_Company.getCompanyTown()))
                .append(" &nbsp;|&nbsp; Tel: ").append(encode(_Company.getCompanyPhones()))
                .append(" &nbsp;|&nbsp; RNC: ").append(encode(_Company.getCompanyRnc()))
                .append("  </div>");

        html.append("  <div class='document-title'>LISTADO DE INVENTARIO</div>");

        // The print timestamp uses day-month-year with 24-hour time, and the seller line shows
        // code and name from the seller loaded above.
        html.append("  <div class='meta'>")
                .append("    <div><b>Fecha de impresión:</b> ").append(DateTime.getDateTime("dd-MM-yyyy HH:mm:ss")).append("</div>")
                .append("    <div><b>Vendedor:</b> ").append(encode(_Seller.getSellerCode())).append(" - ").append(encode(_Seller.getSellerName())).append("</div>")
                .append("  </div>");

        html.append("  <table>")
                .append("    <thead><tr><th>Referencia</th><th>Descripción</th><th class='num'>Existencia</th></tr></thead>")
                .append("    <tbody>");

        // A null or empty list gives one muted row spanning all three columns in place of product
        // rows.
        if (inventories != null && !inventories.isEmpty()) {
            // One row per stock record: reference, name, and the in-stock amount formatted by
            // ADGString.DecimalFormat in the right-aligned column.
            for (ProductWarehousesController inventory : inventories) {
                html.append("      <tr>")
                        .append("        <td>").append(encode(inventory.getProductReference())).append("</td>")
                        .append("        <td>").append(encode(inventory.getProductName())).append("</td>")
                        .append("        <td class='num'>").append(ADGString.DecimalFormat(inventory.getInStock())).append("</td>")
                        .append("      </tr>");
            }
        } else {
            html.append("      <tr><td colspan='3' class='muted'>No hay productos en el inventario.</td></tr>");
        }

        // The total is the number of records, not a sum of stock, and null counts as 0; three
        // records with stock 5, 0 and 2 print "Total de productos: 3".
        html.append("    </tbody>")
                .append("  </table>")
                .append("  <div class='muted'><b>Total de productos:</b> ").append(inventories != null ? inventories.size() : 0).append("</div>");

        // The footer repeats address, RNC and phones in a different order from the header, then
        // closes the body and the document.
        html.append("  <div style='margin-top:24px; font-size:12px; color:#777; text-align:center; border-top:1px solid #ddd; padding-top:10px;'>")
                .append(encode(_Company.getCompanyAddress())).append(" &nbsp;|&nbsp; RNC: ").append(encode(_Company.getCompanyRnc()))
                .append(" &nbsp;|&nbsp; Tel: ").append(encode(_Company.getCompanyPhones()))
                .append("  </div>")
                .append("</body></html>");

        return html.toString();
    }
}
