/*
 * Prints a WebView's content as A4 at 600 dpi with no margins, in two ways. The four-argument
 * overload turns the recipient into an empty string when null or rejected by EmailValidation,
 * deletes any older PDF named after the subject in the public Documents folder, and passes the
 * WebView's adapter to PdfPrint with that folder and file name. The five-argument overload sends
 * the adapter straight to the system PrintManager under a fixed job name.
 */
package com.pelranix.sdmv2.utils.mail;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;

import com.pelranix.sdmv2.R;

import java.io.File;

public class WebPrintJob {
    public static void createWebPrintJob(Activity activity,
                                         WebView webView,
                                         String to_email,
                                         String subject) {


        EmailValidation emailValidation = new EmailValidation();
        // A null address and one failing isValidate both become "", so PdfPrint never receives
        // null as the recipient.
        if (to_email != null) {
            if (!emailValidation.isValidate(to_email)) {
                to_email = "";
            }
        }else
            to_email = "";


        final String path = Environment.DIRECTORY_DOCUMENTS;

        File folder = Environment.getExternalStoragePublicDirectory(path);
        // Example: subject " Report " gives Documents/Report.pdf; the adapter name and file name
        // passed below are trimmed the same way, while PdfPrint itself receives the untrimmed
        // subject.
        File file = new File(folder.getPath() + "/" + subject.trim() + ".pdf");
        if (file.exists()){
            file.delete();
        }

        int dpi = 600;
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", dpi, dpi))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

        PdfPrint pdfPrint = new PdfPrint(attributes, activity, to_email, subject);
        pdfPrint.print(webView.createPrintDocumentAdapter(subject.trim()), folder, subject.trim() + ".pdf");

    }

    public static void createWebPrintJob(Activity activity,
                                         WebView webView,
                                         String to_email,
                                         String subject,
                                         String date) {

        PrintManager printManager = (PrintManager)activity
                .getSystemService(Context.PRINT_SERVICE);

        // The job name is the app name plus " Document", the same for every call whatever the
        // subject.
        String jobName = activity.getString(R.string.app_name) + " Document";

        EmailValidation emailValidation = new EmailValidation();
        if (emailValidation.isValidate(to_email) == false) {
        }

        int dpi = 600;
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", dpi, dpi))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        // Nothing is written to a file here; the system print UI takes over, starting from these
        // attributes.
        printManager.print(jobName, printAdapter, attributes);

    }
}
