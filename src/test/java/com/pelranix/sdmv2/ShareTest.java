/*
 * Robolectric tests share each kind of document from its own screen and check the result. Each
 * test seeds data through helpers inherited from PrintShareBase, picks the share action, and
 * confirms it. It then calls shared with the document's title followed by texts the document
 * should contain, and receives the share Intent back. Two shadows make PDF output possible under
 * Robolectric. RenderingWebView keeps the last loaded HTML in a static field and writes it as a
 * one-page text PDF, and ClosingIoBridge turns a failing descriptor close into a no-op. sentPdf
 * covers the mail paths, which must hand the chooser a content URI with a read grant, or no file
 * at all.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptListActivity;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptModel;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashQuotationModel;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesListActivity;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnsNewListActivity;
import com.pelranix.sdmv2.updates.statement_of_account.PendingInvoicesList;
import com.pelranix.sdmv2.utils.mail.Mail;
import com.pelranix.sdmv2.utils.mail.ShareChooser;
import com.pelranix.sdmv2.utils.share.ShareOrder;
import com.pelranix.sdmv2.views.lists.OrdersList;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.pelranix.sdmv2.views.lists.QuotationsList;
import com.pelranix.sdmv2.views.lists.ReceiptIncomeList;
import com.pelranix.sdmv2.views.lists.ReceivablesInvoicesList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Each kind of document shared as a PDF from its screen: the page built, the file written and the share intent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShareTest.RenderingWebView.class, ShareTest.ClosingIoBridge.class})
public class ShareTest extends PrintShareBase {

    @Test
    public void receiptIsSharedAsPdfWithTheCustomersAddress() throws Exception {
        customersWithEmail();
        int id = receipt(0);
        ReceiptIncomeList list = Robolectric.buildActivity(ReceiptIncomeList.class).setup().get();
        context(list, R.id.item_view_share, 0);
        yes();
        Intent send = shared("Recibo de ingreso " + id, "Colmado La Esperanza", "FT-000101", "2,500.00");
        // The first EXTRA_EMAIL recipient must equal the base class's EMAIL constant.
        assertEquals(EMAIL, ((String[]) send.getExtras().get(Intent.EXTRA_EMAIL))[0]);
    }

    @Test
    public void orderIsSharedAsPdf() throws Exception {
        customersWithEmail();
        int id = order();
        OrdersList list = Robolectric.buildActivity(OrdersList.class).setup().get();
        context(list, R.id.item_view_share, 0);
        yes();
        Intent send = shared("Pedido " + id, "PEDIDO", "Colmado La Esperanza", "Refresco de naranja 2 L", "1,003.00");
        assertEquals(EMAIL, ((String[]) send.getExtras().get(Intent.EXTRA_EMAIL))[0]);
    }

    @Test
    public void quotationIsSharedAsPdf() throws Exception {
        long id = quotation();
        QuotationsList list = Robolectric.buildActivity(QuotationsList.class).setup().get();
        context(list, R.id.item_view_share, 0);
        yes();
        Intent send = shared("Cotización " + id, "Colmado La Esperanza", "Refresco de naranja 2 L", "1,003.00");
        // This test seeds no customer email, so the share Intent must carry no recipient at all.
        assertNull("sin correo válido no hay destinatario", send.getExtras().get(Intent.EXTRA_EMAIL));
        set(QuotationsHeaderModel.getTableOrdersHeader(), QuotationsHeaderModel.getKeyCustomerCode(), "");   // a cash quotation: its customer from the quotation's cash table
        // The cash-customer row is keyed by the quotation's id, cast to int, which ties the name
        // to this quotation.
        CustomerCash cash = new CustomerCash(); cash.setOrder_id((int) id); cash.setCustomer_name("MARÍA GÓMEZ");
        new CustomerCashQuotationModel(dash).insert(cash);
        // Clearing the stored page before sharing again keeps the first share's HTML from being
        // left over for the second check.
        RenderingWebView.html = null;
        context(Robolectric.buildActivity(QuotationsList.class).setup().get(), R.id.item_view_share, 0);
        yes();
        shared("Cotización " + id, "MARÍA GÓMEZ");
    }

    @Test
    public void returnIsSharedAsPdf() throws Exception {
        customersWithEmail();
        returnOfGoods();
        ReturnsNewListActivity list = Robolectric.buildActivity(ReturnsNewListActivity.class).setup().get();
        context(list, R.id.item_view_share, 0);
        yes();
        shared("Devolución CL0001 " + TODAY, "Colmado La Esperanza", "FT-000101", "Refresco de naranja 2 L");
    }

    @Test
    public void statementOfAccountIsSharedAsPdfFromBothScreens() throws Exception {
        customersWithEmail();
        Intent forCustomer = new Intent(dash, ReceivablesInvoicesList.class).putExtra("customer_code", "CL0001");
        shadowOf(Robolectric.buildActivity(ReceivablesInvoicesList.class, forCustomer).setup().get()).clickMenuItem(R.id.item_share);
        yes();
        shared("Estado de cuenta CL0001", "Colmado La Esperanza", "FT-000101", "FT-000118", "18,500.00");
        // The same Intent, with its customer_code extra, is retargeted to the pending-invoices
        // screen, which must produce the same statement.
        forCustomer.setClass(dash, PendingInvoicesList.class);
        shadowOf(Robolectric.buildActivity(PendingInvoicesList.class, forCustomer).setup().get()).clickMenuItem(R.id.item_share);
        yes();
        shared("Estado de cuenta CL0001", "Colmado La Esperanza", "FT-000101", "FT-000118", "18,500.00");
    }

    @Test
    public void depositOfInvoicesIsSharedAsPdf() throws Exception {
        customersWithEmail();
        depositOfInvoices();
        DepositOfInvoicesListActivity list = Robolectric.buildActivity(DepositOfInvoicesListActivity.class).setup().get();
        context(list, R.id.item_view_share, 0);
        yes();
        shared("Depósito de facturas CL0001", "DEPOSITO DE FACTURAS", "Colmado La Esperanza", "FT-000118", "8,000.00");
    }

    @Test
    public void advanceReceiptIsSharedAsPdf() throws Exception {
        customersWithEmail();
        advanceReceipt();
        AdvanceReceiptListActivity list = Robolectric.buildActivity(AdvanceReceiptListActivity.class).setup().get();
        context(list, R.id.item_view_share, 0);
        yes();
        shared("Pago adelantado CL0001 " + TODAY, "Colmado La Esperanza", "Anticipo pedido navidad", "3,000.00");
    }

    @Test
    public void productListIsSharedAsPdf() throws Exception {
        // No seeding is needed; the products asserted are expected from the fresh data alone.
        ProductsList list = Robolectric.buildActivity(ProductsList.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.item_share);
        yes();
        shared("Lista de productos", "Refresco de naranja 2 L", "Arroz selecto 10 lb", "Detergente en polvo 1 kg");
    }

    /** A file:// URI in a share intent crashes the app from Android 7 on: the PDF goes out as a content:// URI the chosen app may read. */
    @Test
    public void mailAttachesItsPdfAsAContentUri() throws Exception {
        // Writes a minimal file that only starts with a PDF header under the name PDFTest.pdf in
        // external storage, for the chooser to attach.
        Files.write(Paths.get(Environment.getExternalStorageDirectory().getPath(), "PDFTest.pdf"), "%PDF-1.4\n".getBytes(StandardCharsets.UTF_8));
        new ShareChooser(dash).execute();
        // Reading through the content resolver proves the content URI resolves back to the file's
        // bytes.
        try (InputStream in = dash.getContentResolver().openInputStream(sentPdf())) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("%PDF"));
        }
    }

    /** The order's mail goes out without a file:// URI, which would crash its worker from Android 7 on; it has no file to attach. */
    @Test
    public void orderMailIsSharedWithoutAFileUri() throws Exception {
        // The order mail carries no attachment, so sentPdf must return null, which its scheme
        // check allows.
        new ShareOrder(dash, new Mail(EMAIL, "Pedido 1", new StringBuilder("Adjunto el pedido."))).execute();
        assertNull(sentPdf());
    }

    /** The PDF of the share intent the chooser got, a content:// URI the chosen app is granted to read, or null when none. */
    private Uri sentPdf() throws Exception {
        // A one-element array lets the polling lambda store the Intent it finds, since a lambda
        // cannot assign a local variable.
        Intent[] chooser = new Intent[1];
        // Each poll takes the next activity started on the application and stops only at a
        // chooser, so other started intents are consumed and skipped.
        assertTrue("no se abrió el menú de compartir", await(() -> (chooser[0] = shadowOf(dash.getApplication()).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction())));
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A null stream passes; any other stream must use the content scheme, and the URI itself
        // is the failure message.
        assertTrue(String.valueOf(pdf), pdf == null || "content".equals(pdf.getScheme()));
        // The read grant flag is required even when there is no stream.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return pdf;
    }

    /** Stand-in for the WebView's renderer, which Robolectric lacks: keeps the page, reports it loaded and prints it as a one-page PDF of its text. */
    @Implements(WebView.class)
    public static class RenderingWebView extends ShadowWebView {
        /**
         * Static, so it is shared by all WebViews and persists between shares in the same test
         * until something resets it.
         */
        static String html;

        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            html = data;
            // Page-load callbacks fire right away, before the superclass load, so code waiting for
            // the page to finish moves on without a renderer.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
            // The page is captured when the adapter is created, so a later load cannot change what
            // this adapter writes.
            String page = html;
            return new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal, LayoutResultCallback callback, Bundle extras) {
                    // Layout always reports one page, and true marks the layout as changed.
                    callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName).setPageCount(1).build(), true);
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal signal, WriteResultCallback callback) {
                    try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                        // Each tag is replaced by a space, so the file holds the visible text; for
                        // example "<b>1,003.00</b>" becomes " 1,003.00 " between the header and
                        // the end marker.
                        out.write(("%PDF-1.4\n" + page.replaceAll("<[^>]*>", " ") + "\n%%EOF\n").getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        // Returning here keeps onWriteFinished from also being called after a
                        // failure.
                        callback.onWriteFailed(e.toString());
                        return;
                    }
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                }
            };
        }
    }

    /**
     * Closing a ParcelFileDescriptor under Robolectric ends in libcore's IoBridge, which reaches into java.io.FileDescriptor by
     * reflection and is refused on Java 17 (java.io is not opened); Robolectric's own descriptor has closed the file already.
     */
    @Implements(className = "libcore.io.IoBridge", isInAndroidSdk = false)
    public static class ClosingIoBridge {
        /**
         * The empty body makes the close a no-op, which the note above says is enough because the
         * file is already closed.
         */
        @Implementation
        protected static void closeAndSignalBlockedThreads(java.io.FileDescriptor fd) { }
    }

    @Test
    public void advanceReceiptOfACustomerNotOnTheDeviceIsSharedAsPdf() throws Exception {
        // No customer is seeded here, and the receipt is moved to a code that has no customer row.
        advanceReceipt();
        set(AdvanceReceiptModel.getTableAdvanceReceipt(), AdvanceReceiptModel.getKeyCustomerCode(), "CL0099");
        AdvanceReceiptListActivity list = Robolectric.buildActivity(AdvanceReceiptListActivity.class).setup().get();
        context(list, R.id.item_view_share, 0);
        yes();
        // Without a customer row, the document must still be built and must show the bare code
        // CL0099.
        shared("Pago adelantado CL0099 " + TODAY, "CL0099", "3,000.00");
    }

    @Test
    public void depositOfInvoicesOfACustomerNotOnTheDeviceIsSharedAsPdf() throws Exception {
        // The deposit is moved to a customer code with no row on the device, and its document must
        // still list the invoice and amount.
        depositOfInvoices();
        set(DepositOfInvoicesModel.getTableDepositOfInvoices(), DepositOfInvoicesModel.getKeyCustomerCode(), "CL0099");
        DepositOfInvoicesListActivity list = Robolectric.buildActivity(DepositOfInvoicesListActivity.class).setup().get();
        context(list, R.id.item_view_share, 0);
        yes();
        shared("Depósito de facturas CL0099", "CL0099", "FT-000118", "8,000.00");
    }
}
