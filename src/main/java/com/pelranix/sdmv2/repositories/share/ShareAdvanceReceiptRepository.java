/*
 * Builds a one-row HTML receipt for an advance payment. After the user confirms a share prompt, it
 * renders the receipt in an off-screen WebView and hands the loaded page to WebPrintJob. Share
 * stores the receipt and the report colour in static fields and looks up the customer by the
 * receipt's customer code. CreateHtml reads those fields, also looks up the check's bank, and
 * prints blanks for a missing customer or bank. The customer lookup happens before the prompt,
 * while the bank lookup and the HTML build happen only when the confirmed runnable runs.
 */
package com.pelranix.sdmv2.repositories.share;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.BanksController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.BanksModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceipt;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.mail.WebPrintJob;

import java.util.List;

public class ShareAdvanceReceiptRepository extends Repository {

    private static AdvanceReceipt advanceReceipt;
    /**
     * May be null when the lookup finds nothing; each use below checks for that.
     */
    private static CustomersController customer;
    private static String color;
    private static WebView printWebView;

    public static void Share(AdvanceReceipt advanceReceipt) {
        // The qualified name is required because the parameter shadows the field.
        ShareAdvanceReceiptRepository.advanceReceipt = advanceReceipt;
        color = _SettingController.getColor_in_reports();
        // Resolved once per Share call from the receipt's customer code. The result supplies both
        // the name in the HTML and the email in the print job.
        customer = new CustomersModel(_Activity.get(), _DeviceSetting)
                .getCustomerByCodeNew(advanceReceipt.getCustomer_code(), true, null);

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
                    // A missing customer sends a null email. The title joins a fixed label, the
                    // customer code and the receipt's own date rather than today's.
                    WebPrintJob.createWebPrintJob(_Activity.get(), webView, customer != null ? customer.getCustomerEmail() : null,
                            "Pago adelantado " + advanceReceipt.getCustomer_code() + " " + advanceReceipt.getDate());
                }
            });
            // The HTML is built here, at load time, so the bank lookup inside CreateHtml also
            // waits for confirmation.
            myWebView.loadDataWithBaseURL(null,
                    CreateHtml(), "text/html", "UTF-8", null);
        };
        CreateDialog.YesNo(_Activity.get(), "Compartir", "¿Desea compartir éste pago adelantado?", runnable, R.mipmap.ic_share_gray);
    }

    private static String CreateHtml() {
        StringBuilder body = new StringBuilder();
        // Banks are matched by the receipt's check bank and the device's company code; only the
        // first match is used.
        List<BanksController> banks = new BanksModel(_Activity.get())
                .getBank(advanceReceipt.getCheck_bank(), _DeviceSetting.getDeviceSettingCompanyCode());
        String bank_name;
        String check_number;
        // reference starts as empty, so unlike bank_name and check_number it needs no else branch.
        String reference = "";
        String concept;

        if (banks != null && !banks.isEmpty()) {
            bank_name = banks.get(0).getBankName();
        } else {
            bank_name = "";
        }
        // A null or empty check number becomes empty, so escapeHtml does not print "null" in the
        // table.
        if (advanceReceipt.getCheck_number() != null && !advanceReceipt.getCheck_number().isEmpty()) {
            check_number = advanceReceipt.getCheck_number();
        } else {
            check_number = "";
        }
        if (advanceReceipt.getReference() != null && !advanceReceipt.getReference().isEmpty()) {
            reference = advanceReceipt.getReference();
        }
        // When a second concept part exists, the two parts are joined with no separator, so "AB"
        // and "CD" give "ABCD". Otherwise only the first part is used, and a null first part
        // prints as "null".
        if (advanceReceipt.getConcept_two() != null && !advanceReceipt.getConcept_two().isEmpty()) {
            concept = advanceReceipt.getConcept_one() + advanceReceipt.getConcept_two();
        } else {
            concept = advanceReceipt.getConcept_one();
        }

        body.append("<div style='font-size:12px;'>");
        body.append("<div align='center'>");
        body.append("<br><b>").append(escapeHtml(_Company.getCompanyName())).append("</b>");
        body.append("<br>").append(escapeHtml(_Company.getCompanyAddress()));
        body.append("<br>").append(escapeHtml(_Company.getCompanyRnc())).append(", ").append(escapeHtml(_Company.getCompanyPhones()));
        body.append("<br><br>").append("<b>PAGO ADELANTADO</b>");
        body.append("</div>");
        body.append("<br><br>").append("Vendedor: ").append(escapeHtml(_Seller.getSellerCode())).append(" - ").append(escapeHtml(_Seller.getSellerName()));
        body.append("<br>").append("ID Transacción: ").append(escapeHtml(advanceReceipt.getAdvance_receipt_id()));
        body.append("<br>").append("Fecha: ").append(escapeHtml(advanceReceipt.getDate()));
        // The customer name falls back to empty when the lookup returned null; the code itself
        // always comes from the receipt.
        body.append("<br><br><b>").append("Cliente: ").append(escapeHtml(advanceReceipt.getCustomer_code())).append(" - ").append(escapeHtml(customer != null ? customer.getCustomerName() : "")).append("</b>");
        body.append("<br>").append("Concepto: ").append(escapeHtml(concept));
        body.append("<br><br>");
        body.append("<div align='center'>");
        body.append("<table style='border-spacing:0px; border-width:1px; border-style:solid; border-color:#ddd; font-family: &quot;Helvetica Neue&quot;, Arial, Helvetica, Geneva, sans-serif, serif, EmojiFont; font-size:12px;'><thead><tr><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+ color +"; color:white'>Referencia</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+ color +"; color:white'>Efectivo</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+ color +"; color:white'>Cheque</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+ color +"; color:white'>Cheque No</th><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+ color +"; color:white'>Banco</th></tr></thead>");
        body.append("<tbody>");
        // Single data row: cash and check amounts go through DecimalFormat unescaped, and the text
        // cells are escaped.
        body.append("<tr style='background-color:#f9f9f9'><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + escapeHtml(reference) + "</td><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + ADGString.DecimalFormat(advanceReceipt.getCash_amount()) + "</td><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + ADGString.DecimalFormat(advanceReceipt.getCheck_amount()) + "</td><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + escapeHtml(check_number) + "</td><td style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>" + escapeHtml(bank_name) + "</td></tr>");
        // Three blank cells put Monto: under the Cheque No column and the amount under Banco,
        // matching the five header columns. The figure is the receipt's amount field, not cash
        // plus check.
        body.append("<tr><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><td style='border-width:1px; border-style:solid; border-color:white'></td><th style='border-width:1px; padding:3px; border-style:solid; border-color:#ddd; background-color:"+ color +"; color:white'>Monto:</th><td style='text-align:right; border-width:1px; padding:3px; border-style:solid; border-color:#ddd'>RD$" + ADGString.DecimalFormat(advanceReceipt.getAmount()) + "</td></tr>");
        body.append("</tbody>");
        body.append("</table>");
        body.append("</div>");
        // The note line is added only for a non-null, non-empty note.
        if (advanceReceipt.getPayment_note() != null && !advanceReceipt.getPayment_note().isEmpty()) {
            body.append("<br><br>").append("Nota: ").append(escapeHtml(advanceReceipt.getPayment_note()));
        }
        body.append("</div>");

        return body.toString();
    }

    /**
     * null becomes the literal text "null" before encoding, so callers blank out missing values
     * themselves first.
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
