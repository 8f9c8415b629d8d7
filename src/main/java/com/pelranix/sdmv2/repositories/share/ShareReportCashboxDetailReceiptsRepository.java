/*
 * Builds an HTML summary of collected receipts for a date range, renders it in an off-screen
 * WebView and, once the page has loaded, passes it to WebPrintJob with the user's email and a
 * title. Share stores the range in static fields and either runs the rendering step at once or
 * hands it to a yes/no dialog. The rendering step calls CreateHtml, which reads those static
 * fields, so the range must be set before it runs. The report lists each receipt with date,
 * customer and amount, then totals per payment method and a grand total.
 */
package com.pelranix.sdmv2.repositories.share;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.mail.WebPrintJob;

import java.util.ArrayList;

public class ShareReportCashboxDetailReceiptsRepository extends Repository {
    /**
     * Static because CreateHtml runs later from the runnable, possibly after the dialog. A second
     * Share call made before the first runnable runs overwrites the range the first one will use.
     */
    private static String fromDate, toDate;
    /**
     * The static field keeps the off-screen WebView reachable while its page loads and prints.
     * Each run of the runnable replaces it.
     */
    private static WebView printWebView;

    /**
     * With AskConfirmation true, the runnable goes to CreateDialog.YesNo together with the title,
     * message and share icon. Otherwise it runs immediately on the calling thread.
     */
    public static void Share(String fromDate, String toDate, boolean AskConfirmation) {
        ShareReportCashboxDetailReceiptsRepository.fromDate = fromDate;
        ShareReportCashboxDetailReceiptsRepository.toDate = toDate;

        Runnable runnable = () -> {
            // Built from the application context rather than the activity itself. It is never
            // attached to a layout and exists only to render the report for printing.
            WebView myWebView = new WebView(_Activity.get().getApplicationContext());
            printWebView = myWebView;
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new WebViewClient() {
                // Returning false lets the WebView load any navigated URL itself instead of
                // handing it off.
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return false;
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    // Runs after loadDataWithBaseURL finishes rendering, so the print job gets the
                    // complete report. Here _Seller is the inherited field, not the local declared
                    // in CreateHtml. The title is "Cuadre recibos ", the seller code and the
                    // current date.
                    WebPrintJob.createWebPrintJob(
                            _Activity.get(),
                            webView,
                            _User.getUserEmail(),
                            "Cuadre recibos " + _Seller.getSellerCode() + " " + DateTime.getDate()
                    );
                }
            });
            // The HTML is built synchronously before loading starts. There is no base URL, so the
            // page relies only on its inline styles.
            myWebView.loadDataWithBaseURL(null, CreateHtml(), "text/html", "UTF-8", null);
        };

        if (AskConfirmation) CreateDialog.YesNo(_Activity.get(),
                "Compartir",
                "¿Desea compartir el cuadre de recibos?",
                runnable,
                R.mipmap.ic_share_gray);
        else
            runnable.run();
    }

    private static String CreateHtml() {
        ReceivablesHeaderModel mReceivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);

        // Las comillas simples se duplican para no romper el literal SQL
        String sqlWhereIncome=" AND date(ri.receipt_income_date) >= '"+String.valueOf(fromDate).replace("'", "''")+"' AND date(ri.receipt_income_date) <= '"+String.valueOf(toDate).replace("'", "''")+"'";

        // The filter compares only the date part of receipt_income_date, and both bounds are
        // inclusive. Equal from and to values therefore select a single day.
        ArrayList<ReceivablesHeaderController> items=mReceivablesHeaderModel.getAll(sqlWhereIncome,true,false);

        // Company and seller are looked up by codes from the device settings. The local _Seller
        // shadows the inherited field for the rest of this method.
        CompaniesController _Company = new CompaniesModel(_Activity.get()).getCompany(_DeviceSetting.getDeviceSettingCompanyCode());

        SellersController _Seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(_DeviceSetting.getDeviceSettingSellerCode());

        // --- Totales por forma de cobro (y total general) ---
        double totalAmount = 0, totalCash = 0, totalCheques = 0, totalTransfer = 0, totalFuturisticCheques = 0;
        // Each receipt's full amount is added to totalAmount on its own, so the grand total is not
        // the sum of the method totals. Take a receipt of 1000 with cash 600 and check 400 and a
        // futuristic flag of 1: it adds 1000, 600 to totalCash and 400 to totalFuturisticCheques.
        for (ReceivablesHeaderController h : items) {
            totalAmount           += h.getReceiptIncomeAmount();
            totalCash             += h.getCashAmount();
            // Only a flag of exactly 0 counts as a regular check. Any other value puts the check
            // amount in the futuristic bucket.
            if (h.getFuturisticCheck()==0)
                totalCheques          += h.getCheckAmount();
            else
                totalFuturisticCheques+= h.getCheckAmount();
            totalTransfer         += h.getTransferAmount();
        }

        // --- Rango de números incluidos ---
        String consecRow;
        // First and last are taken by list position, not by smallest or largest number. The range
        // shown therefore depends on the order getAll returns.
        if (!items.isEmpty()) {
            String firstNo = String.valueOf(items.get(0).getReceiptIncomeCode());
            String lastNo  = String.valueOf(items.get(items.size()-1).getReceiptIncomeCode());
            consecRow = "Recibos: desde " + firstNo + " hasta " + lastNo;
        } else {
            // The empty string makes the later check skip the range line.
            consecRow = "";
        }

        StringBuilder html = new StringBuilder();

        html.append("<!DOCTYPE html>");
        html.append("<html lang='es'>");
        html.append("<head>");
        html.append("  <meta charset='UTF-8'>");
        html.append("  <meta name='viewport' content='width=device-width, initial-scale=1.0'>");
        html.append("  <style>");
        html.append("    body { font-family: Arial, sans-serif; margin: 0; padding: 20px; color: #333; }");
        html.append("    .company-name { font-size: 22px; font-weight: bold; }");
        html.append("    .company-contact { margin-top: 4px; font-size: 14px; }");
        html.append("    .document-title { text-align: center; font-weight: bold; font-size: 16px; background:#f0f0f0; padding:8px 0; margin: 12px 0; border-radius:4px; }");
        html.append("    .meta { font-size: 14px; margin: 6px 0 14px; }");
        html.append("    .muted { color:#666; font-size: 13px; }");
        html.append("    table { width: 100%; border-collapse: collapse; margin-bottom: 16px; }");
        html.append("    th, td { padding: 8px 10px; border: 1px solid #ddd; }");
        html.append("    th { background-color: #4CAF50; color: #fff; }");
        html.append("    .num { text-align: right; }");
        html.append("    .totals table th { background:#555; }");
        // When printed, table headers and footers repeat on each page and rows are not split
        // across pages.
        html.append("    @media print { thead{display:table-header-group;} tfoot{display:table-footer-group;} tr{page-break-inside:avoid;} }");
        html.append("  </style>");
        html.append("</head>");
        html.append("<body>");

        // --- Encabezado compañía ---
        html.append("  <div class='company-name'>" )
                .append(_Company.getCompanyName())
                .append("</div>");
        // The contact line joins address, town, phones and RNC with non-breaking separators.
        html.append("  <div class='company-contact'>")
                .append(_Company.getCompanyAddress())
                .append(", ")
                .append(_Company.getCompanyTown())
                .append(" &nbsp;|&nbsp; Tel: ")
                .append(_Company.getCompanyPhones())
                .append(" &nbsp;|&nbsp; RNC: ")
                .append(_Company.getCompanyRnc())
                .append("  </div>");
        html.append("  <div class='document-title'>CUADRE DETALLADO COBROS</div>");

        // --- Metadatos del cuadre ---
        html.append("  <div class='meta'>")
                .append("    <div><b>Fecha de impresión:</b> ")
                .append(DateTime.getDateTime("dd-MM-yyyy HH:mm:ss"))
                .append("</div>")
                .append("    <div><b>Rango del cuadre:</b> ")
                .append(fromDate)
                .append(" — ")
                .append(toDate)
                .append("</div>")
                .append("    <div><b>Vendedor:</b> ")
                .append(_Seller.getSellerCode())
                .append(" - ")
                .append(_Seller.getSellerName())
                .append("</div>");
        // The range line appears only when at least one receipt exists.
        if (!consecRow.isEmpty()) {
        html.append("    <div class='muted'>")
            .append(consecRow)
            .append("</div>");
        }
        html.append("  </div>");

        // --- Tabla de recibos (corte) ---
        html.append("  <h3 style='margin-top:10px;'>Recibos</h3>");
        html.append("  <table>")
                .append("    <thead><tr>")
                .append("      <th>No.</th><th>Fecha</th><th>Cliente</th><th class='num'>Monto</th>")
                .append("    </tr></thead>")
                .append("    <tbody>");

        if (!items.isEmpty()) {
            for (ReceivablesHeaderController h : items) {
                String no = "No." + h.getReceiptIncomeCode();
                // Keeps only the first 10 characters, the date part of a longer timestamp. A null
                // date or one shorter than 10 characters leaves the cell empty.
                String fecha = (h.getReceiptIncomeDate()!=null && h.getReceiptIncomeDate().length()>=10)
                        ? h.getReceiptIncomeDate().substring(0,10) : "";
                String code  = String.valueOf(h.getCustomerCode());
                String name  = (h.getCustomerName()!=null ? h.getCustomerName().trim() : "");
                // A null or blank customer name shows only the code. Otherwise the cell reads
                // "code - name".
                String cli   = name.isEmpty() ? code : (code + " - " + name);
                // Receipt amounts use the same ADGString.DecimalFormat as the totals. This row
                // omits the "RD$ " prefix.
                String monto = ADGString.DecimalFormat(h.getReceiptIncomeAmount());
                html.append("      <tr>")
                        .append("        <td>").append(no).append("</td>")
                        .append("        <td>").append(fecha).append("</td>")
                        .append("        <td>").append(cli).append("</td>")
                        .append("        <td class='num'>").append(monto).append("</td>")
                        .append("      </tr>");
            }
        } else {
            // The colspan of 4 spans all four columns, so the table keeps its layout when the
            // range has no receipts.
            html.append("      <tr><td colspan='4' class='muted'>No hay recibos en el rango seleccionado.</td></tr>");
        }

        html.append("    </tbody>")
                .append("  </table>");

        // --- Totales por forma de cobro ---
        html.append("  <div class='muted'><b>Total de recibos:</b> ")
                .append(items.size())
                .append("</div>");
        // The grand total row uses th cells, so it takes the dark .totals header background. The
        // method rows above it do not.
        html.append("  <div class='totals'>")
                .append("    <table>")
                .append("      <thead><tr><th>Forma de pago</th><th class='num'>Monto</th></tr></thead>")
                .append("      <tbody>")
                .append("        <tr><td>Efectivo</td><td class='num'>RD$ ").append(ADGString.DecimalFormat(totalCash)).append("</td></tr>")
                .append("        <tr><td>Cheques</td><td class='num'>RD$ ").append(ADGString.DecimalFormat(totalCheques)).append("</td></tr>")
                .append("        <tr><td>Futuristas</td><td class='num'>RD$ ").append(ADGString.DecimalFormat(totalFuturisticCheques)).append("</td></tr>")
                .append("        <tr><td>Transferencia</td><td class='num'>RD$ ").append(ADGString.DecimalFormat(totalTransfer)).append("</td></tr>")
                .append("        <tr><th>Monto total</th><th class='num'>RD$ ").append(ADGString.DecimalFormat(totalAmount)).append("</th></tr>")
                .append("      </tbody>")
                .append("    </table>")
                .append("  </div>");


        // --- Pie de página ---
        html.append("  <div style='margin-top:24px; font-size:12px; color:#777; text-align:center; border-top:1px solid #ddd; padding-top:10px;'>")
                .append(_Company.getCompanyAddress())
                .append(" &nbsp;|&nbsp; RNC: ")
                .append(_Company.getCompanyRnc())
                .append(" &nbsp;|&nbsp; Tel: ")
                .append(_Company.getCompanyPhones())
                .append("  </div>");

        // The document is returned as a single string, which Share loads into the WebView.
        html.append("</body></html>");
        return html.toString();
    }
}
