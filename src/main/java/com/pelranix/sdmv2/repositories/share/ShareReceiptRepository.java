/*
 * Builds an HTML income receipt for one receivable receipt and passes the rendered page to a print
 * job once the user goes through a yes/no dialog. Share stores the receipt and the report color in
 * static fields. It then gives the dialog a runnable that creates a WebView, loads the output of
 * CreateHtml and calls WebPrintJob after the page finishes, passing the customer's email and a
 * title. CreateHtml reads those static fields and the company, seller and device settings
 * inherited from Repository. It also looks up the receipt's detail lines and the customer's
 * pending balance.
 */
package com.pelranix.sdmv2.repositories.share;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.ReceivableDetailsController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.models.receivables.ReceivableDetailsModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.mail.WebPrintJob;

import java.util.List;

/**
 * Holds no instance state: Share and CreateHtml share data only through static fields, so a later
 * Share call replaces the receipt and color that an earlier runnable, still waiting on its dialog,
 * would read.
 */
public class ShareReceiptRepository extends Repository {
    /**
     * The receipt whose header, payment fields and code drive the whole document and the print job
     * title.
     */
    private static ReceivablesHeaderController receipt;
    /**
     * The report color from settings. It is inserted as-is into the inline style of every table
     * header cell rather than into the stylesheet.
     */
    private static String color;
    /**
     * Holds the most recently created WebView; nothing in this class reads it.
     */
    private static WebView printWebView;

    /**
     * Both fields must be set before the runnable exists, because CreateHtml runs later inside it
     * and reads them instead of taking parameters.
     */
    public static void Share(ReceivablesHeaderController param_receipt) {
        receipt = param_receipt;
        color = _SettingController.getColor_in_reports();

        Runnable runnable = () -> {
            WebView myWebView;
            // The WebView is built on the application context obtained through _Activity, while
            // the print job below receives the activity itself.
            myWebView = new WebView(_Activity.get().getApplicationContext());
            printWebView = myWebView;
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Aquí podrías analizar request.getUrl() para manejar links custom
                    return false; // false = deja que el WebView cargue la URL normalmente
                }

                // Runs after loadDataWithBaseURL has rendered the string, so the print job
                // receives a fully loaded page rather than an empty view.
                @Override
                public void onPageFinished(WebView webView, String url) {
                    // The title joins "Recibo de ingreso", the receipt code and the current date,
                    // e.g. code 120 gives "Recibo de ingreso 120 " followed by DateTime.getDate().
                    WebPrintJob.createWebPrintJob(_Activity.get(), webView, receipt.getCustomerEmail(), "Recibo de ingreso " + receipt.getReceiptIncomeCode() + " " + DateTime.getDate());
                }
            });

            // The HTML is built here, inside the runnable, so it reflects the data at the moment
            // the runnable runs. Base and history URLs are null, and the page needs nothing
            // external because all styles are inline.
            myWebView.loadDataWithBaseURL(null, CreateHtml(), "text/html", "UTF-8", null);
        };

        // The runnable is not run here; it is handed to the dialog together with the title, the
        // question and the share icon.
        CreateDialog.YesNo(_Activity.get(),
                "Compartir", "¿Desea compartir este recibo?",
                runnable, R.mipmap.ic_share_gray);
    }

    /**
     * String.valueOf turns null into the text "null" before escaping, so this never fails on null.
     * htmlEncode escapes ampersands, angle brackets and quotes, e.g. "A&B" becomes "A&amp;B".
     */
    private static String encode(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    private static String CreateHtml() {
        // This model is used only for the customer's pending balance in the client section.
        ReceivableInvoicesModel _Invoices = new ReceivableInvoicesModel(_Activity.get(), _DeviceSetting);

        ReceivableDetailsModel _DetailsModel = new ReceivableDetailsModel(_Activity.get(), _DeviceSetting);
        // Detail lines are fetched by receipt code; an empty list leaves the detail table with its
        // header row only.
        List<ReceivableDetailsController> listDetailsController = _DetailsModel.get(receipt.getReceiptIncomeCode());

        StringBuilder html = new StringBuilder();

        // The stylesheet is fixed text; the only varying style is the header color, applied inline
        // per cell further down.
        html.append("<!DOCTYPE html>")
                .append("<html lang='es'>")
                .append("<head>")

                .append("  <meta charset='UTF-8'>")
                .append("  <style>")
                .append("    body { font-family: Arial, sans-serif; margin: 0; padding: 20px; color: #333; }")
                .append("    .header { display: flex; justify-content: space-between; align-items: center; }")
                .append("    .company-name { font-size: 24px; font-weight: bold; }")
                .append("    .order-info { text-align: right; font-size: 12px; }")
                .append("    .company-contact { margin-top: 5px; font-size: 12px; }")

                .append("    .document-title {")
                .append("      text-align: center;")
                .append("      font-size: 16px;")
                .append("      font-weight: bold;")
                .append("      background-color: #f0f0f0;")
                .append("      padding: 8px 0;")
                .append("      margin: 10px 0;")
                .append("      border-radius: 4px;")
                .append("    }")
                .append("    .client-section { margin: 20px 0; font-size: 12px; }")
                .append("    .client-section b { display: inline-block; width: 100px; }")

                .append("    table { width: 100%; border-collapse: collapse; margin-bottom: 20px; }")
                .append("    th, td { padding: 8px 12px; border: 1px solid #ddd; }")
                .append("    tr:nth-child(even) { background-color: #f9f9f9; }")
                .append("    .detail-table { font-size: 12px; }")

                .append("    .payment-table { font-size: 12px; }")

                .append("    .totals { width: auto; float: right; margin-top: 10px; }")
                .append("    .totals th { background-color: #555; color: white; }")
                .append("    .totals td, .totals th { text-align: right; padding: 8px 12px; border: 1px solid #ddd; }")

                .append("    footer { position: fixed; bottom: 0; left: 0; width: 100%;")
                .append("             border-top: 1px solid #ddd; padding: 10px 0;")
                .append("             font-size: 11px; text-align: center; color: #777; }")


                .append("  </style>")
                .append("</head>")
                .append("<body>");


        // Text values from the company and the receipt pass through encode. Amounts pass through
        // ADGString.DecimalFormat instead and are appended unescaped.
        html.append("  <div class='header'>")
                .append("    <div class='company-name'>").append(encode(_Company.getCompanyName())).append("</div>")
                .append("    <div class='order-info'>")
                .append("      <div><b>ID Recibo:</b> ").append(encode(receipt.getReceiptIncomeCode())).append("</div>")
                .append("      <div>").append(encode(receipt.getReceiptIncomeDate())).append("</div>")
                .append("    </div>")
                .append("  </div>");

        html.append("  <div class='company-contact'>")
                .append(encode(_Company.getCompanyAddress())).append(", ")
                .append(encode(_Company.getCompanyTown())).append(" | Tel: ")
                .append(encode(_Company.getCompanyPhones())).append(" | RNC: ")
                .append(encode(_Company.getCompanyRnc()))
                .append("</div>");

        html.append("  <div class='document-title'>RECIBO DE INGRESO</div>");

        // The seller line comes from the inherited _Seller, not from the receipt.
        html.append("  <div class='client-section'>")
                .append("    <div><b>Cliente:</b> ").append(encode(receipt.getCustomerCode())).append(" - ").append(encode(receipt.getCustomerName())).append("</div>")
                .append("    <div><b>Dirección:</b> ").append(encode(receipt.getCustomerAddress())).append("</div>")
                .append("    <div><b>Teléfono:</b> ").append(encode(receipt.getCustomerPhone())).append("</div>")
                .append("    <div><b>RNC:</b> ").append(encode(receipt.getCustomerRNC())).append("</div>")
                .append("    <div><b>Vendedor:</b> ").append(encode(_Seller.getSellerCode())).append(" - ").append(encode(_Seller.getSellerName())).append("</div>")
                .append("    <div><b>Balance pendiente:</b> RD$ ").append(ADGString.DecimalFormat(_Invoices.getCustomerBalance(receipt.getCustomerCode()))).append("</div>")
                .append("  </div>");

        // There are six header cells here, so each detail row below must emit exactly six cells in
        // the same order.
        html.append("  <table class='detail-table'>")
                .append("    <thead><tr>")
                .append("      <th style='background-color:").append(color).append("; color:white'>Factura</th>")
                .append("      <th style='background-color:").append(color).append("; color:white'>Balance</th>")
                .append("      <th style='background-color:").append(color).append("; color:white'>Monto</th>")
                .append("      <th style='background-color:").append(color).append("; color:white'>Descuento</th>")
                .append("      <th style='background-color:").append(color).append("; color:white'>Pago</th>")
                .append("      <th style='background-color:").append(color).append("; color:white'>Estado</th>")
                .append("    </tr></thead>")
                .append("    <tbody>");

        for (ReceivableDetailsController d : listDetailsController) {
            String invoice_code;

            // A non-empty payment code prefixes the invoice code, e.g. payment "P7" and invoice
            // "F100" give "P7-F100". Otherwise the invoice code is shown alone.
            if (!d.getPaymentCode().isEmpty()) {
                invoice_code = d.getPaymentCode() + "-" + d.getInvoiceCode();
            } else {
                invoice_code = d.getInvoiceCode();
            }

            String invoice_status;
            // The remainder is balance minus (payment plus discount). Balance 1000, payment 600
            // and discount 100 leave 300, so the row reads ABONO. Payment 900 and discount 100
            // leave 0, so it reads SALDO, as does any overpayment.
            if ((d.getInvoiceBalance() - (d.getPaymentAmount() + d.getDiscountAmount())) > 0) {
                invoice_status = "ABONO";
            } else {
                invoice_status = "SALDO";
            }

            // The Monto column shows payment plus discount combined, split into the Descuento and
            // Pago columns. The status is one of two literals, so it skips encode.
            html.append("      <tr>")
                    .append("        <td>").append(encode(invoice_code)).append("</td>")
                    .append("        <td style='text-align:right;'>").append(ADGString.DecimalFormat(d.getInvoiceBalance())).append("</td>")
                    .append("        <td style='text-align:right;'>").append(ADGString.DecimalFormat((d.getPaymentAmount() + d.getDiscountAmount()))).append("</td>")
                    .append("        <td style='text-align:right;'>").append(ADGString.DecimalFormat(d.getDiscountAmount())).append("</td>")
                    .append("        <td style='text-align:right;'>").append(ADGString.DecimalFormat(d.getPaymentAmount())).append("</td>")
                    .append("        <td style='text-align:right;'>").append(invoice_status).append("</td>")
                    .append("      </tr>");
        }

        html.append("    </tbody>")
                .append("  </table>");


        // Cash and check share one table, shown when either amount is positive. A non-positive
        // amount leaves its cell blank, e.g. cash 500 and check 0 fill only the cash cell. The
        // deposit date appears only when getFuturisticCheck() is 1.
        if (receipt.getCashAmount() > 0 || receipt.getCheckAmount() > 0) {
            html.append("  <table class='payment-table'>")
                    .append("    <thead><tr>")
                    .append("      <th style='background-color:").append(color).append("; color:white'>Efectivo</th>")
                    .append("      <th style='background-color:").append(color).append("; color:white'>Cheque</th>")
                    .append("      <th style='background-color:").append(color).append("; color:white'>Banco</th>")
                    .append("      <th style='background-color:").append(color).append("; color:white'>Cheque No</th>")
                    .append("      <th style='background-color:").append(color).append("; color:white'>Cuenta</th>")
                    .append("      <th style='background-color:").append(color).append("; color:white'>Fecha depósito</th>")
                    .append("    </tr></thead>")
                    .append("    <tbody>")
                    .append("      <tr>")
                    .append("        <td style='text-align:right;'>").append(receipt.getCashAmount() > 0 ? ADGString.DecimalFormat(receipt.getCashAmount()) : "").append("</td>")
                    .append("        <td style='text-align:right;'>").append(receipt.getCheckAmount() > 0 ? ADGString.DecimalFormat(receipt.getCheckAmount()) : "").append("</td>")
                    .append("        <td>").append(encode(receipt.getBankName())).append("</td>")
                    .append("        <td>").append(encode(receipt.getCheckNumber())).append("</td>")
                    .append("        <td>").append(encode(receipt.getCheckAccount())).append("</td>")
                    .append("        <td>").append(encode(receipt.getFuturisticCheck() == 1 ? receipt.getFuturisticCheckDate() : "")).append("</td>")
                    .append("      </tr>")
                    .append("    </tbody>")
                    .append("  </table>");
        }

        // The transfer table appears only for a positive transfer amount, independent of the
        // cash/check table, so a receipt can show both, one or neither.
        if (receipt.getTransferAmount() > 0) {
            html.append("  <table class='payment-table'>")
                    .append("    <thead><tr>")
                    .append("      <th style='background-color:").append(color).append("; color:white'>Transferencia</th>")
                    .append("      <th style='background-color:").append(color).append("; color:white'>Origen</th>")
                    .append("      <th style='background-color:").append(color).append("; color:white'>Cuenta</th>")
                    .append("      <th style='background-color:").append(color).append("; color:white'>Referencia No</th>")
                    .append("      <th style='background-color:").append(color).append("; color:white'>Fecha</th>")
                    .append("    </tr></thead>")
                    .append("    <tbody>")
                    .append("      <tr>")
                    .append("        <td style='text-align:right;'>").append(ADGString.DecimalFormat(receipt.getTransferAmount())).append("</td>")
                    .append("        <td>").append(encode(receipt.getTransferOrigin())).append("</td>")
                    .append("        <td>").append(encode(receipt.getTransferAccount())).append("</td>")
                    .append("        <td>").append(encode(receipt.getTransferReference())).append("</td>")
                    .append("        <td>").append(encode(receipt.getTransferDate())).append("</td>")
                    .append("      </tr>")
                    .append("    </tbody>")
                    .append("  </table>");
        }

        // Sub-total adds the discount back onto the receipt amount: amount 900 with discount 100
        // shows 1000, 100 and RD$ 900. The footer after this table is pinned to the page bottom by
        // the fixed-position footer rule in the stylesheet.
        html.append("  <table class='totals'>")
                .append("    <tbody>")
                .append("      <tr>")
                .append("        <th>Sub-total:</th>")
                .append("        <td>").append(ADGString.DecimalFormat(receipt.getReceiptIncomeAmount() + receipt.getDiscountAmount())).append("</td>")
                .append("      </tr>")
                .append("      <tr>")
                .append("        <th>Descuento:</th>")
                .append("        <td>").append(ADGString.DecimalFormat(receipt.getDiscountAmount())).append("</td>")
                .append("      </tr>")
                .append("      <tr>")
                .append("        <th>Total:</th>")
                .append("        <td><b>RD$ ").append(ADGString.DecimalFormat(receipt.getReceiptIncomeAmount())).append("</b></td>")
                .append("      </tr>")
                .append("    </tbody>")
                .append("  </table>")

                .append("  <footer>")
                .append(encode(_Company.getCompanyAddress())).append(" | RNC: ").append(encode(_Company.getCompanyRnc())).append(" | Tel: ").append(encode(_Company.getCompanyPhones()))
                .append("</footer>")

                .append("</body>")
                .append("</html>");

        return html.toString();
    }
}
