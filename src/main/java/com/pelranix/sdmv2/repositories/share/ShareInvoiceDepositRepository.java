/*
 * Builds an HTML summary of a deposit of invoices, with a numbered row per deposited invoice and a
 * total. After the user confirms a share prompt, it renders the summary in an off-screen WebView
 * and hands the loaded page to WebPrintJob. Share stores the deposit and the report colour in
 * static fields and resolves the customer from the deposit's customer code before prompting.
 * CreateHtml reads those fields when the confirmed runnable runs. A missing customer leaves the
 * name blank and sends an empty email string.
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
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoices;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesItem;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.mail.WebPrintJob;

public class ShareInvoiceDepositRepository extends Repository {

    private static DepositOfInvoices depositOfInvoices;
    private static CustomersController customer;
    private static String color;
    private static WebView printWebView;

    public static void Share(DepositOfInvoices depositOfInvoices) {
        // The qualified name is required because the parameter shadows the field.
        ShareInvoiceDepositRepository.depositOfInvoices = depositOfInvoices;
        color = _SettingController.getColor_in_reports();
        // Looked up before the prompt; a null result is handled both in the HTML and in the print
        // job call.
        customer = new CustomersModel(_Activity.get(), _DeviceSetting)
                .getCustomerByCodeNew(depositOfInvoices.getCustomer_code(), true, null);

        Runnable runnable = () -> {
            WebView myWebView = new WebView(_Activity.get().getApplicationContext());
            printWebView = myWebView;
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning false lets the WebView follow navigation itself.
                    return false;
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    // A missing customer gives an empty string as the email rather than null. The
                    // title joins a fixed label, the customer code and the deposit date.
                    WebPrintJob.createWebPrintJob(_Activity.get(), webView, customer != null ? customer.getCustomerEmail() : "",
                            "Depósito de facturas " + depositOfInvoices.getCustomer_code() + " " + depositOfInvoices.getDeposit_of_invoices_date());
                }
            });
            // Built at load time from the static fields, so it reflects the latest Share call.
            myWebView.loadDataWithBaseURL(null,
                    CreateHtml(), "text/html", "UTF-8", null);
        };
        CreateDialog.YesNo(_Activity.get(), "Compartir", "¿Desea compartir éste depósito de facturas?", runnable, R.mipmap.ic_share_gray);
    }

    private static String CreateHtml() {
        StringBuilder body = new StringBuilder();

        body.append("<div style='font-size:12px;'>");
        body.append("<div align='center'>");
        // The centred logo's src comes from the host id because the page is loaded with a null
        // base URL.
        body.append("<img src='" + _Host.getHostID() + "/logo.png' height='120' width='240'>");
        body.append("<br><b>").append(escapeHtml(_Company.getCompanyName())).append("</b>");
        body.append("<br>").append(escapeHtml(_Company.getCompanyAddress()));
        body.append("<br>").append(escapeHtml(_Company.getCompanyRnc())).append(", ").append(escapeHtml(_Company.getCompanyPhones()));
        body.append("<br><br>").append("<b>DEPOSITO DE FACTURAS</b>");
        body.append("</div>");
        body.append("<br><br>").append("Vendedor: ").append(escapeHtml(_Seller.getSellerCode())).append(" - ").append(escapeHtml(_Seller.getSellerName()));
        body.append("<br>").append("ID Transacción: ").append(escapeHtml(depositOfInvoices.getDeposit_of_invoices_id()));
        body.append("<br>").append("Fecha: ").append(escapeHtml(depositOfInvoices.getDeposit_of_invoices_date()));
        // Both branches print the deposit's customer code; only the name depends on the lookup
        // succeeding.
        if (customer != null) {
            body.append("<br><br><b>").append("Cliente: ").append(escapeHtml(depositOfInvoices.getCustomer_code())).append(" - ").append(escapeHtml(customer.getCustomerName())).append("</b>");
        } else {
            body.append("<br><br><b>").append("Cliente: ").append(escapeHtml(depositOfInvoices.getCustomer_code())).append(" - ").append("").append("</b>");
        }
        body.append("<br><br>");
        body.append("<div align='center'>");
        // The first header cell is blank; it heads the running row number.
        body.append("<table style='border-spacing:0px; border-width:1px; border-style:solid; border-color:#ddd; font-family: &quot;Helvetica Neue&quot;, Arial, Helvetica, Geneva, sans-serif, serif, EmojiFont; font-size:12px;'><thead><tr><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+ color +"; color:white'></th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+ color +"; color:white'>Factura</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+ color +"; color:white'>Fecha</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+ color +"; color:white'>Vencimiento</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+ color +"; color:white'>Balance</th></tr></thead>");
        body.append("<tbody>");
        // A null or empty item list produces no data rows, leaving only the total row.
        if (depositOfInvoices.getDepositOfInvoicesItems() != null && !depositOfInvoices.getDepositOfInvoicesItems().isEmpty()) {
            // count numbers the rows from 1 in list order.
            int count = 0;
            for (DepositOfInvoicesItem detail : depositOfInvoices.getDepositOfInvoicesItems()) {
                count += 1;
                String invoice_code = detail.getInvoice_code();
                // A non-empty payment code prefixes the invoice code with a hyphen: payment R12
                // and invoice F100 show as R12-F100. Otherwise the invoice code is shown alone.
                if (!detail.getPayment_code().isEmpty()) {
                    invoice_code = detail.getPayment_code() + "-" + detail.getInvoice_code();
                }
                // The balance goes through DecimalFormat unescaped; the code and date cells are
                // escaped.
                body.append("<tr style='background-color:#f9f9f9'><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + count + "</td><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + escapeHtml(invoice_code) + "</td><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + escapeHtml(detail.getInvoice_date()) + "</td><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + escapeHtml(detail.getInvoice_expiration_date()) + "</td><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + ADGString.DecimalFormat(detail.getInvoice_balance()) + "</td></tr>");
            }
        }
        // Three blank cells put Total: under Vencimiento and the amount under Balance. The figure
        // is the deposit's stored total, not a sum of the row balances shown.
        body.append("<tr><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+ color +"; color:white'>Total:</th><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>RD$" + ADGString.DecimalFormat(depositOfInvoices.getDeposit_of_invoices_total_amount()) + "</td></tr>");
        body.append("</tbody>");
        body.append("</table>");
        body.append("</div>");
        // The note line is added only for a non-null, non-empty note.
        if (depositOfInvoices.getDeposit_of_invoices_note() != null && !depositOfInvoices.getDeposit_of_invoices_note().isEmpty()) {
            body.append("<br><br>").append("Nota: ").append(escapeHtml(depositOfInvoices.getDeposit_of_invoices_note()));
        }
        body.append("</div>");

        return body.toString();
    }

    /**
     * null becomes the literal text "null" before encoding, which is why the customer branch above
     * avoids passing a null name.
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
