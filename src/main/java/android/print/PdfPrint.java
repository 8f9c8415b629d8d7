/*
 * Exports a print adapter's document to a PDF file and hands that file to a share chooser. print
 * runs the adapter's two steps itself: first layout with the stored attributes, then, inside the
 * layout callback, it opens the target file and writes all pages into it. The write callback
 * closes the descriptor and then either shares the file or reports the error. Each failure
 * (opening the file, layout or write) ends in failed, which logs the message and shows a long
 * toast.
 */
package android.print;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Writes a print adapter's document (a WebView's) as a PDF file without the print dialog, then
 * shares the file with an e-mail or other app, addressed to "to" when it is not empty. It lives in
 * android.print because the layout and write callbacks have package-private constructors.
 */
public class PdfPrint {

    /**
     * Given to onLayout as the new attributes, so they decide the page layout of the PDF.
     */
    private final PrintAttributes printAttributes;
    /**
     * Context for the FileProvider URI, the chooser and every toast.
     */
    private final Activity activity;
    /**
     * share calls isEmpty on this, so it must not be null; an empty string only leaves out
     * EXTRA_EMAIL.
     */
    private final String to;
    private final String subject;

    public PdfPrint(PrintAttributes printAttributes, Activity activity, String to, String subject) {
        this.printAttributes = printAttributes;
        this.activity = activity;
        this.to = to;
        this.subject = subject;
    }

    public void print(PrintDocumentAdapter printAdapter, File path, String fileName) {
        // Passes null for the old attributes, the cancellation signal and the extras; the rest of
        // the export runs inside this callback.
        printAdapter.onLayout(null, printAttributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                File file = new File(path, fileName);
                ParcelFileDescriptor descriptor;
                try {
                    // Creates missing parent directories, because opening with MODE_CREATE does
                    // not create them.
                    path.mkdirs();
                    // MODE_TRUNCATE empties an existing file of the same name, so no bytes from an
                    // earlier, longer PDF remain after the new content.
                    descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (IOException ex) {
                    // Returns before onWrite, since there is no descriptor to write into.
                    failed(ex.toString());
                    return;
                }
                // ALL_PAGES asks for every page of the laid-out document.
                printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        // The descriptor is closed before sharing, so it is released before
                        // another app reads the file.
                        close(descriptor);
                        share(file);
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        // Closed on failure as well; the file itself is left where it is.
                        close(descriptor);
                        failed(String.valueOf(error));
                    }
                });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                failed(String.valueOf(error));
            }
        }, null);
    }

    private void share(File file) {
        // The authority is the package name plus a fixed suffix; it must match a provider declared
        // by the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".com.pelranix.autoupdate_library.provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (!to.isEmpty()) {
            // EXTRA_EMAIL expects a String array, even for one address.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        }
        // Lets the chosen app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, "Compartir"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "No hay aplicaciones compatibles", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A close error is only logged, so share or failed still runs after it.
     */
    private void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException ex) {
            Log.e("PdfPrint", ex.toString());
        }
    }

    private void failed(String error) {
        Log.e("PdfPrint", error);
        Toast.makeText(activity, "No se pudo crear el PDF: " + error, Toast.LENGTH_LONG).show();
    }
}
