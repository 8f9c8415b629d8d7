/*
 * Renders an HTML string in an off-screen WebView and hands the loaded page to the system print
 * framework. ShareToPdf only packages the rendering as a runnable and passes it to
 * CreateDialog.YesNo with a share prompt. When the page finishes loading, PrintTheWebPage creates
 * the print job from that WebView.
 */
package com.pelranix.sdmv2.utils.mail;

import android.app.Activity;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;

public class PrintPdf {
    private final Context context;
    private final Activity activity;
    /**
     * Holds the last WebView built by ShareToPdf, so the instance keeps a reference to it after
     * the runnable returns.
     */
    private WebView mWebView;

    public PrintPdf(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void ShareToPdf(String srtHtml, String fileName){
        Runnable runnable = () -> {

            WebView myWebView = new WebView(context);
            mWebView = myWebView;
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
                    // Returning false lets the WebView load navigated URLs itself instead of
                    // handing them to another app.
                    return false;
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    if (webView!=null) {
                        PrintTheWebPage(webView, fileName);
                    }else {
                        Toast.makeText(activity, "WebPage not fully loaded", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // With a null base URL, relative links in the HTML resolve against about:blank.
            myWebView.loadDataWithBaseURL(null, srtHtml, "text/html", "US-ASCII", null);
        };
        CreateDialog.YesNo(activity, "Compartir", "¿Desea compartir este documento?", runnable, R.mipmap.ic_share_gray);
    }




    private void PrintTheWebPage(WebView webView, String fileName) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        // Example: fileName "Report" gives a job named after the app name followed by "
        // Report.pdf".
        String jobName = activity.getString(R.string.app_name) + " " + fileName + ".pdf";
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

        if (printManager == null)
            throw new AssertionError();

        // An empty attributes builder leaves media size and margins to the print dialog.
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
    }
}
