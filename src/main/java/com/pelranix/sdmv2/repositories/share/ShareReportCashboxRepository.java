/*
 * Builds a cash reconciliation report for a date range as an HTML page, and starts a print job
 * once an off-screen WebView has rendered it. Share stores the range in static fields, then either
 * asks the user through a yes/no dialog or runs the render step at once. The render step creates
 * the WebView, loads the markup from CreateHtml, and calls WebPrintJob from onPageFinished.
 * CreateHtml queries several models for the range and combines their totals into payment-method
 * sums. It then writes company, seller, document-count, credit/cash, payment and sold-product
 * sections, passing the text values it takes from records through htmlText first.
 */
package com.pelranix.sdmv2.repositories.share;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.InventoryController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceipt;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewHeader;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.mail.WebPrintJob;

import java.util.ArrayList;

public class ShareReportCashboxRepository extends Repository
{
    /**
     * CreateHtml reads these fields when the render step runs; they are not passed to it. A second
     * Share call made before an open dialog is answered changes the range that dialog's report
     * will use.
     */
    private static String fromDate;
    private static String toDate;
    /**
     * Holds the WebView created by the most recent render; each render replaces it.
     */
    private static WebView printWebView;

    /**
     * With showDialog false the render runs immediately on the calling thread. Android requires
     * WebViews to be created on the main thread, so the caller must be on it.
     */
    public static void Share(String fromDate, String toDate, boolean showDialog)
    {
        // These are stored before the runnable is built because CreateHtml reads them only when
        // the runnable runs, which with the dialog may be later.
        ShareReportCashboxRepository.fromDate = fromDate;
        ShareReportCashboxRepository.toDate = toDate;

        Runnable _runnable = () ->
        {
            // The view is built on the application context and never attached to a layout; it
            // exists only to lay out the HTML for printing.
            WebView myWebView = new WebView(_Activity.get().getApplicationContext());
            printWebView = myWebView;
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url)
                {
                    // Returning false lets the WebView load a navigated URL itself instead of
                    // handing it to another app.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    // Printing waits for onPageFinished so the job sees the laid-out page. The
                    // recipient is the logged-in user's email. The title uses the inherited
                    // _Seller, not the local seller looked up inside CreateHtml, plus today's
                    // date.
                    WebPrintJob.createWebPrintJob(_Activity.get(), view, _User.getUserEmail(), "Cuadre " + _Seller.getSellerCode() + " " + DateTime.getDate());
                }
            });

            // Code to print
            myWebView.loadDataWithBaseURL(null, CreateHtml(), "text/html", "UTF-8", null);
        };

        if (showDialog)
        {
            // The render step is handed to the dialog rather than run here, so with showDialog
            // true nothing is built or printed unless the dialog runs it.
            CreateDialog.YesNo(_Activity.get(), "Compartir", "¿Desea compartir el cuadre?", _runnable, R.mipmap.ic_share_gray);
        }
        else
        {
            _runnable.run();
        }
    }

    private static String CreateHtml()
    {
        /* ================= (1) Documentos / valores ================= */

        InvoiceHeaderModel _InvoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
        // getAllInvoiceHeader fills public fields on the model object, so the amounts and counts
        // below can only be read after this call for the same range.
        _InvoiceHeaderModel.getAllInvoiceHeader(true, fromDate, toDate);
        final double _InvoiceAmount = _InvoiceHeaderModel._InvoiceAmount;               // total facturas
        final double _InvoiceAmountCash = _InvoiceHeaderModel._InvoiceAmountCash;       // efectivo (facturas)
        // _InvoiceAmountCash_ (contado) and _InvoiceAmountCash (efectivo) are separate figures.
        // The first fills the Contado column of the credit/cash card; the second feeds the cash
        // payment total.
        final double _InvoiceAmountCash_ = _InvoiceHeaderModel._InvoiceAmountCash_;     // contado (facturas)
        final double _InvoiceAmountCredit = _InvoiceHeaderModel._InvoiceAmountCredit;   // crédito (facturas)
        final double _InvoiceAmountCheck = _InvoiceHeaderModel._InvoiceAmountCheck;     // cheque (facturas)
        final int _InvoiceValid = _InvoiceHeaderModel._InvoiceValid;
        final int _InvoiceNull = _InvoiceHeaderModel._InvoiceNull;

        OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(_Activity.get(), _DeviceSetting);
        // As with invoices, the order amounts and count are fields filled by this call and read
        // right after it.
        ordersHeaderModel.getAllOrdersHeader(fromDate, toDate);

        final double _OrderAmountCredit = ordersHeaderModel._OrderAmountCredit;
        final double _OrderAmountCash = ordersHeaderModel._OrderAmountCash;
        final int _OrderQty = ordersHeaderModel._OrderQty;

        VisitModel visitModel = new VisitModel(_Activity.get(), _DeviceSetting);
        visitModel.getAllVisit(fromDate, toDate);

        final int _VisitQty = visitModel._VisitQty;

        DetailsOfTheInvoiceModel detailsModel = new DetailsOfTheInvoiceModel(_Activity.get(), _DeviceSetting);
        // Each entry becomes one row of the sold-products table, and the list's size is what the
        // product total line shows.
        ArrayList<InventoryController> ListInventoryController = detailsModel.getRestocking(fromDate, toDate);

        ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(_Activity.get(), _DeviceSetting);
        // The list gives the receipt count and the first and last receipt codes. The same model
        // object supplies the cash, check, futuristic-check and total amounts read later, so this
        // call must come before those reads.
        ArrayList<ReceivablesHeaderController> receivablesHeaderControllers = receivablesHeaderModel.getAll(fromDate, toDate);

        ReturnNewModel returnModel = new ReturnNewModel(_Activity.get());
        ArrayList<ReturnNewHeader> returnHeaders = returnModel.get(fromDate, toDate);

        AdvanceReceiptModel advanceReceiptModel = new AdvanceReceiptModel(_Activity.get());
        // _AdvanceReceiptAmountCash, _AdvanceReceiptAmountCheck and get_TotalAmount are read from
        // this object later, after get has filled it.
        ArrayList<AdvanceReceipt> advanceReceipts = advanceReceiptModel.get(fromDate, toDate);

        /* ================== Compañía / Vendedor ================== */
        CompaniesController _Company = new CompaniesModel(_Activity.get()).getCompany(_DeviceSetting.getDeviceSettingCompanyCode());
        // Company and seller are looked up by the codes in the device settings. The company
        // supplies both the page header and the footer.
        SellersController _Seller = new SellersModel(_Activity.get(), _DeviceSetting).getSeller(_DeviceSetting.getDeviceSettingSellerCode());

        /* ================= Rangos auxiliares ================= */
        String receiptsFromTo = "";
        // The range comes from the first and last list entries, so it depends on the order getAll
        // returns. With one receipt both ends show the same code. With a null or empty list the
        // string stays empty and the line is left out below.
        if (receivablesHeaderControllers != null && !receivablesHeaderControllers.isEmpty())
        {
            receiptsFromTo = "Recibos: " + "desde " + htmlText(receivablesHeaderControllers.get(0).getReceiptIncomeCode()) +
                    " hasta " + htmlText(receivablesHeaderControllers.get(receivablesHeaderControllers.size() - 1).getReceiptIncomeCode());
        }

        /* ================= Totales forma de pago ================= */
        final double totalEfectivo = _InvoiceAmountCash + receivablesHeaderModel._ReceivablesAmountCash + advanceReceiptModel._AdvanceReceiptAmountCash;
        // The check total adds receivable, invoice and advance-receipt checks. Futuristic checks
        // from receivables stay apart in totalFuturistas and are not added here.
        final double totalCheques = receivablesHeaderModel._ReceivablesAmountCheck + _InvoiceAmountCheck + advanceReceiptModel._AdvanceReceiptAmountCheck;
        final double totalFuturistas = receivablesHeaderModel._ReceivablesAmountFuturisticCheck;
        // Total income adds the three document totals rather than the payment lines, so it need
        // not equal Efectivo plus Cheques plus Futuristas. Example: invoices 1,000, receipts 300
        // and advances 200 give 1,500 whatever their payment split.
        final double totalIngresos = _InvoiceAmount + receivablesHeaderModel.get_TotalAmount() + advanceReceiptModel.get_TotalAmount();

        /* ================= Render HTML ================= */
        StringBuilder html = new StringBuilder();

        // The print media rule repeats table headers and footers on each printed page and keeps a
        // row from splitting across pages.
        html.append("<!DOCTYPE html>")
                .append("<html lang='es'>")
                .append("<head>")
                .append("  <meta charset='UTF-8'>")
                .append("  <meta name='viewport' content='width=device-width, initial-scale=1.0'>")
                .append("  <style>")
                .append("    body { font-family: Arial, sans-serif; margin: 0; padding: 20px; color: #333; }")
                .append("    .header { }")
                .append("    .company-name { font-size: 22px; font-weight: bold; }")
                .append("    .company-contact { margin-top: 4px; font-size: 14px; }")
                .append("    .document-title { text-align: center; font-weight: bold; font-size: 16px; background:#f0f0f0; padding:8px 0; margin: 12px 0; border-radius:4px; }")
                .append("    .meta { font-size: 14px; margin: 6px 0 14px; }")
                .append("    .muted { color:#666; font-size: 13px; }")
                .append("    table { width: 100%; border-collapse: collapse; margin-bottom: 16px; }")
                .append("    th, td { padding: 8px 10px; border: 1px solid #ddd; }")
                .append("    th { background-color: #4CAF50; color: #fff; }")
                .append("    .num { text-align: right; }")
                .append("    .grid { display: grid; grid-template-columns: repeat(auto-fit, minmax(260px, 1fr)); gap: 12px; }")
                .append("    .card { border:1px solid #ddd; border-radius:6px; }")
                .append("    .card h3 { margin:0; padding:8px 10px; font-size:14px; background:#fafafa; border-bottom:1px solid #eee; }")
                .append("    .card table { margin:0; }")
                .append("    .totals table th { background:#555; }")
                .append("    @media print { thead{display:table-header-group;} tfoot{display:table-footer-group;} tr{page-break-inside:avoid;} }")
                .append("  </style>")
                .append("</head>")
                .append("<body>");

        html.append("  <div class='header'>")
                .append("    <div class='company-name'>").append(htmlText(_Company.getCompanyName())).append("</div>")
                .append("    <div class='company-contact'>").append(htmlText(_Company.getCompanyAddress())).append(", ").append(htmlText(_Company.getCompanyTown()))
                .append(" &nbsp;|&nbsp; Tel: ").append(htmlText(_Company.getCompanyPhones()))
                .append(" &nbsp;|&nbsp; RNC: ").append(htmlText(_Company.getCompanyRnc()))
                .append("    </div>")
                .append("  </div>");

        html.append("  <div class='document-title'>CUADRE</div>");

        // The print time is taken from the device clock at the moment the HTML is built; the range
        // shows fromDate and toDate as stored by Share.
        html.append("  <div class='meta'>")
                .append("    <div><b>Fecha de impresión:</b> ").append(DateTime.getDateTime("dd-MM-yyyy HH:mm:ss")).append("</div>")
                .append("    <div><b>Rango del cuadre:</b> ").append(htmlText(fromDate)).append(" — ").append(htmlText(toDate)).append("</div>")
                .append("    <div><b>Vendedor:</b> ").append(htmlText(_Seller.getSellerCode())).append(" - ").append(htmlText(_Seller.getSellerName())).append("</div>");
        if (!receiptsFromTo.isEmpty())
        {
            // receiptsFromTo is appended without htmlText because its codes were escaped when the
            // string was built; escaping twice would print entities such as &amp; literally.
            html.append("    <div class='muted'>").append(receiptsFromTo).append("</div>");
        }
        html.append("  </div>");

        // Only invoices can have a non-zero Nulos value; every other row writes a literal 0. The
        // receipt count falls back to 0 when the list is null.
        html.append("  <div class='grid'>")
                .append("    <div class='card'>")
                .append("      <h3>Documentos — Válidos / Nulos</h3>")
                .append("      <table>")
                .append("        <thead><tr><th>Tipo</th><th class='num'>Válidos</th><th class='num'>Nulos</th></tr></thead>")
                .append("        <tbody>")
                .append("          <tr><td>Facturas</td><td class='num'>").append(_InvoiceValid).append("</td><td class='num'>").append(_InvoiceNull).append("</td></tr>")
                .append("          <tr><td>Pedidos</td><td class='num'>").append(_OrderQty).append("</td><td class='num'>0</td></tr>")
                .append("          <tr><td>Recibos</td><td class='num'>").append(receivablesHeaderControllers != null ? receivablesHeaderControllers.size() : 0).append("</td><td class='num'>0</td></tr>")
                .append("          <tr><td>Dev/Vtas</td><td class='num'>").append(returnHeaders.size()).append("</td><td class='num'>0</td></tr>")
                .append("          <tr><td>Adelantos</td><td class='num'>").append(advanceReceipts.size()).append("</td><td class='num'>0</td></tr>")
                .append("          <tr><td>Visitas (No Ventas)</td><td class='num'>").append(_VisitQty).append("</td><td class='num'>0</td></tr>")
                .append("        </tbody>")
                .append("      </table>")
                .append("    </div>");

        // Receipts and advances show 0 credit and put their whole total under Contado. This card's
        // closing tags also close the grid div opened by the previous card.
        html.append("    <div class='card'>")
                .append("      <h3>Documentos — Crédito / Contado</h3>")
                .append("      <table>")
                .append("        <thead><tr><th>Tipo</th><th class='num'>Crédito</th><th class='num'>Contado</th></tr></thead>")
                .append("        <tbody>")
                .append("          <tr><td>Facturas</td><td class='num'>").append(ADGString.DecimalFormat(_InvoiceAmountCredit)).append("</td><td class='num'>").append(ADGString.DecimalFormat(_InvoiceAmountCash_)).append("</td></tr>")
                .append("          <tr><td>Pedidos</td><td class='num'>").append(ADGString.DecimalFormat(_OrderAmountCredit)).append("</td><td class='num'>").append(ADGString.DecimalFormat(_OrderAmountCash)).append("</td></tr>")
                .append("          <tr><td>Recibos</td><td class='num'>0</td><td class='num'>").append(ADGString.DecimalFormat(receivablesHeaderModel.get_TotalAmount())).append("</td></tr>")
                .append("          <tr><td>Adelantos</td><td class='num'>0</td><td class='num'>").append(ADGString.DecimalFormat(advanceReceiptModel.get_TotalAmount())).append("</td></tr>")
                .append("        </tbody>")
                .append("      </table>")
                .append("    </div>")
                .append("  </div>");

        // Amounts go through ADGString.DecimalFormat with an RD$ prefix. The total row uses th
        // cells, so the darker .totals header style applies to it too.
        html.append("  <div class='totals'>")
                .append("    <table>")
                .append("      <thead><tr><th>Forma de pago</th><th class='num'>Monto</th></tr></thead>")
                .append("      <tbody>")
                .append("        <tr><td>Efectivo</td><td class='num'>RD$ ").append(ADGString.DecimalFormat(totalEfectivo)).append("</td></tr>")
                .append("        <tr><td>Cheques</td><td class='num'>RD$ ").append(ADGString.DecimalFormat(totalCheques)).append("</td></tr>")
                .append("        <tr><td>Futuristas</td><td class='num'>RD$ ").append(ADGString.DecimalFormat(totalFuturistas)).append("</td></tr>")
                .append("        <tr><th>Total Ingresos</th><th class='num'>RD$ ").append(ADGString.DecimalFormat(totalIngresos)).append("</th></tr>")
                .append("      </tbody>")
                .append("    </table>")
                .append("  </div>");

        html.append("  <h3 style='margin-top:18px;'>Productos Vendidos</h3>")
                .append("  <table>")
                .append("    <thead><tr><th>Referencia</th><th>Descripción</th><th class='num'>Cantidad</th></tr></thead>")
                .append("    <tbody>");

        // With null or empty data a single spanning placeholder row is written instead, so the
        // table body is never empty.
        if (ListInventoryController != null && !ListInventoryController.isEmpty())
        {
            for (InventoryController it : ListInventoryController)
            {
                String ref = htmlText(it.getProductReference());
                String name = htmlText(it.getProductName());
                // The quantity is converted with String.valueOf and is not escaped, unlike the
                // reference and name.
                String qty = String.valueOf(it.getProductQuantity());
                html.append("      <tr>")
                        .append("        <td>").append(ref).append("</td>")
                        .append("        <td>").append(name).append("</td>")
                        .append("        <td class='num'>").append(qty).append("</td>")
                        .append("      </tr>");
            }
        }
        else
        {
            html.append("      <tr><td colspan='3' class='muted'>No hay productos vendidos en el rango seleccionado.</td></tr>");
        }

        // The total counts list entries, not units: three products sold 5, 2 and 1 times show 3.
        html.append("    </tbody>")
                .append("  </table>")
                .append("  <div class='muted'><b>Total de productos:</b> ")
                .append(ListInventoryController != null ? ListInventoryController.size() : 0)
                .append("</div>");

        // The footer repeats the company address, RNC and phones below all sections.
        html.append("  <div style='margin-top:24px; font-size:12px; color:#777; text-align:center; border-top:1px solid #ddd; padding-top:10px;'>")
                .append(htmlText(_Company.getCompanyAddress()))
                .append(" &nbsp;|&nbsp; RNC: ").append(htmlText(_Company.getCompanyRnc()))
                .append(" &nbsp;|&nbsp; Tel: ").append(htmlText(_Company.getCompanyPhones()))
                .append("  </div>");

        html.append("</body></html>");

        return html.toString();
    }

    /**
     * Escapes <, >, &, and quotes, so "A&B" becomes "A&amp;B". A null value prints as the text
     * "null".
     */
    private static String htmlText(Object value)
    {
        return TextUtils.htmlEncode(String.valueOf(value));
    }
}
