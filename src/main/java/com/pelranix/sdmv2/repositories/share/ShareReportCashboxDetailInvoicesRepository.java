/*
 * Builds an HTML invoice summary for the configured seller over a date range, then passes the
 * page, once rendered in a WebView, to WebPrintJob with the user's email. Share stores the range
 * in static fields and either asks first through a yes/no dialog or runs immediately. CreateHtml
 * loads the company, the seller and the invoice headers for that range. It tallies totals and
 * counts in one pass, then writes an invoice table and a summary table.
 */
package com.pelranix.sdmv2.repositories.share;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.mail.WebPrintJob;

import java.util.ArrayList;

public class ShareReportCashboxDetailInvoicesRepository extends Repository {
    /**
     * The range is set by Share and read by CreateHtml, both for the invoice query and for the
     * printed range line; a later Share call replaces it.
     */
    private static String fromDate, toDate;
    private static WebView printWebView;

    /**
     * With param_ask false there is no dialog: the WebView is built, loaded and printed
     * immediately on the calling thread.
     */
    public static void Share(String param_fromDate, String param_toDate, boolean param_ask) {
        fromDate = param_fromDate;
        toDate = param_toDate;

        Runnable runnable = () -> {
            WebView myWebView;
            myWebView = new WebView(_Activity.get().getApplicationContext());
            printWebView = myWebView;
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Aquí podrías analizar request.getUrl() para manejar links custom
                    return false; // false = deja que el WebView cargue la URL normalmente
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    // The recipient is the inherited user's email. The title joins "Cuadre
                    // facturas", the inherited seller's code and the current date.
                    WebPrintJob.createWebPrintJob(_Activity.get(), webView, _User.getUserEmail(), "Cuadre facturas " + _Seller.getSellerCode() + " " + DateTime.getDate());
                }
            });

            // CreateHtml runs here, when the runnable runs, so the invoice query happens only
            // after the dialog step, not when Share is called.
            myWebView.loadDataWithBaseURL(null, CreateHtml(), "text/html", "UTF-8", null);
        };

        if (param_ask) {
            CreateDialog.YesNo(_Activity.get(),
                    "Compartir", "¿Desea compartir el cuadre de facturas?",
                    runnable, R.mipmap.ic_share_gray);
        } else {
            runnable.run();
        }
    }

    private static String encode(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    private static String CreateHtml() {
        // Company and seller are reloaded from the device setting codes into locals. For the rest
        // of this method these locals shadow the inherited _Company and _Seller.
        CompaniesController _Company = new CompaniesModel(_Activity.get()).getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
        SellersController _Seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(_DeviceSetting.getDeviceSettingSellerCode());
        InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        // The flag and the two date strings go straight to the model; the same date strings are
        // echoed unchanged into the header.
        ArrayList<InvoiceHeaderController> listInvoices = _InvoiceHeaderModel.getAllInvoiceHeader(true, fromDate, toDate);

        double invoicesTotal = 0;
        int invoicesValid = 0, invoicesNull = 0;

        // Only a null flag of 0 counts as valid and adds to the total, and a flag of 1 counts as
        // null. Any other flag counts in neither, yet stays in the list size. Flags 0, 0, 1, 2
        // with amounts 100, 50, 30, 20 give total 150, valid 2, null 1 and count 4.
        for (InvoiceHeaderController invoice : listInvoices) {
            if (invoice.getInvoiceNull() == 0) {
                double amount = invoice.getInvoiceAmount();
                invoicesTotal += amount;
                invoicesValid++;
            } else {
                if (invoice.getInvoiceNull() == 1) {
                    invoicesNull++;
                }
            }
        }

        // The stylesheet colors every header cell green. Its print rule repeats table headers on
        // each printed page and keeps rows from splitting across pages.
        StringBuilder html = new StringBuilder();

        // Documento
        html.append("<!DOCTYPE html>")
                .append("<html lang='es'>")
                .append("<head>")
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
                .append("    .totals table th { background:#555; }")
                .append("    @media print { thead{display:table-header-group;} tfoot{display:table-footer-group;} tr{page-break-inside:avoid;} }")
                .append("  </style>")
                .append("</head>")
                .append("<body>");

        // Encabezado empresa
        html.append("  <div class='company-name'>").append(encode(_Company.getCompanyName())).append("</div>")
                .append("  <div class='company-contact'>")
                .append(encode(_Company.getCompanyAddress())).append(", ").append(encode(_Company.getCompanyTown()))
                .append(" &nbsp;|&nbsp; Tel: ").append(encode(_Company.getCompanyPhones()))
                .append(" &nbsp;|&nbsp; RNC: ").append(encode(_Company.getCompanyRnc()))
                .append("  </div>");

        // Título
        html.append("  <div class='document-title'>CUADRE FACTURAS</div>");

        // Metadatos
        html.append("  <div class='meta'>")
                .append("    <div><b>Fecha de impresión:</b> ").append(DateTime.getDateTime("dd-MM-yyyy HH:mm:ss")).append("</div>")
                .append("    <div><b>Rango del cuadre:</b> ").append(encode(fromDate)).append(" — ").append(encode(toDate)).append("</div>")
                .append("    <div><b>Vendedor:</b> ").append(encode(_Seller.getSellerCode())).append(" - ").append(encode(_Seller.getSellerName())).append("</div>")
                .append("  </div>");

        // Tabla de facturas
        html.append("  <h3 style='margin-top:10px;'>Facturas</h3>")
                .append("  <table>")
                .append("    <thead><tr>")
                .append("      <th>NCF</th><th>Cliente</th><th class='num'>Monto</th>")
                .append("    </tr></thead>")
                .append("    <tbody>");

        // An empty result prints one muted row spanning all three columns instead of leaving the
        // body empty.
        if (listInvoices != null && !listInvoices.isEmpty()) {
            for (InvoiceHeaderController invoice : listInvoices) {
                // Only a flag of exactly 1 shows 0.0 in its row; every other row shows its stored
                // amount.
                boolean isNull = (invoice.getInvoiceNull() == 1);
                double amount = isNull ? 0.0 : invoice.getInvoiceAmount();

                // String.valueOf renders a null NCF or customer code as "null". A null name
                // becomes empty and other names are trimmed, e.g. code "C15" and name " Tienda "
                // give "[C15] Tienda".
                String ncf = String.valueOf(invoice.getInvoiceNCF());
                String code = String.valueOf(invoice.getInvoiceCustomerCode());
                String name = invoice.getInvoiceCustomerName() != null ? invoice.getInvoiceCustomerName().trim() : "";
                String cliente = "[" + code + "] " + name;

                // The formatted amount is appended without encode; only the text cells are
                // escaped.
                String monto = ADGString.DecimalFormat(amount);

                html.append("      <tr>")
                        .append("        <td>").append(encode(ncf)).append("</td>")
                        .append("        <td>").append(encode(cliente)).append("</td>")
                        .append("        <td class='num'>RD$ ").append(monto).append("</td>")
                        .append("      </tr>");
            }
        } else {
            html.append("      <tr><td colspan='3' class='muted'>No hay facturas en el rango seleccionado.</td></tr>");
        }

        html.append("    </tbody>")
                .append("  </table>");

        // The count is the full list size, so valid plus null can be less than it when other flag
        // values appear.
        html.append("  <div class='totals'>")
                .append("    <table>")
                .append("      <thead><tr><th>Resumen de facturas</th><th class='num'>Valor</th></tr></thead>")
                .append("      <tbody>")
                .append("        <tr><td>Cantidad de facturas</td><td class='num'>").append(listInvoices.size()).append("</td></tr>")
                .append("        <tr><td>Facturas válidas</td><td class='num'>").append(invoicesValid).append("</td></tr>")
                .append("        <tr><td>Facturas nulas</td><td class='num'>").append(invoicesNull).append("</td></tr>")
                .append("        <tr><th>Monto total</th><th class='num'>RD$ ").append(ADGString.DecimalFormat(invoicesTotal)).append("</th></tr>")
                .append("      </tbody>")
                .append("    </table>")
                .append("  </div>");

        // Footer
        html.append("  <div style='margin-top:24px; font-size:12px; color:#777; text-align:center; border-top:1px solid #ddd; padding-top:10px;'>")
                .append(encode(_Company.getCompanyAddress())).append(" &nbsp;|&nbsp; RNC: ").append(encode(_Company.getCompanyRnc()))
                .append(" &nbsp;|&nbsp; Tel: ").append(encode(_Company.getCompanyPhones()))
                .append("  </div>")
                .append("</body></html>");

        return html.toString();
    }
}
