/*
 * Opens a chooser to send an email built from a Mail object, with a non-cancelable progress
 * spinner shown during the work. execute shows the spinner through the UI thread. It then builds
 * and launches the ACTION_SEND intent on a single-thread executor, and the dismissal is also
 * posted to the UI thread. The activity is held only through a weak reference, so each step
 * fetches it again with get().
 */
package com.pelranix.sdmv2.utils.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.mail.Mail;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareOrder {
    /**
     * Created inside showDialog's UI-thread runnable and dismissed by hideDialog.
     */
    private CustomProgressBarSpinner customProgressBarSpinner;
    private final WeakReference<Activity> activityWeakReference;
    private final Mail mail;

    public ShareOrder(Activity activity, Mail mail) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.mail = mail;
    }

    /*
     * public *
     * */
    public void execute() {
        this.showDialog();

        // Each call creates its own single-thread executor, so building the intent and starting
        // the chooser run off the main thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() -> {
            // An empty source means no attachment: share builds no content URI, and EXTRA_STREAM
            // is put as null.
            this.share("");
            this.hideDialog();

            handler.post(() -> {
            });
        });
    }

    /*
     * private *
     * */
    private void showDialog() {
        this.activityWeakReference.get().runOnUiThread(() -> {
            this.customProgressBarSpinner = new CustomProgressBarSpinner(this.activityWeakReference.get());
            this.customProgressBarSpinner.setMessage(this.activityWeakReference.get().getString(R.string.please_wait_message));
            this.customProgressBarSpinner.setCancelable(false);
            this.customProgressBarSpinner.setNegativeButton(this.customProgressBarSpinner::dismiss);
            this.customProgressBarSpinner.show();
        });
    }

    private void hideDialog() {
        this.activityWeakReference.get().runOnUiThread(() -> this.customProgressBarSpinner.dismiss());
    }

    private void share(String file_source) {
        Intent intentMail = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL expects an array of recipients; here it holds just the one address from
        // getTo().
        intentMail.putExtra(Intent.EXTRA_EMAIL, new String[]{this.mail.getTo()});

        intentMail.putExtra(Intent.EXTRA_SUBJECT, this.mail.getSubject());
        intentMail.putExtra(Intent.EXTRA_TEXT, this.mail.getBody().toString());

        File file = new File(file_source);
        // The authority is the package name plus a fixed suffix. It must match a FileProvider
        // declared for this app, or getUriForFile cannot resolve the file.
        Uri uri = file_source.isEmpty() ? null : FileProvider.getUriForFile(this.activityWeakReference.get(), this.activityWeakReference.get().getPackageName() + ".com.pelranix.autoupdate_library.provider", file);

        intentMail.setType("application/pdf");
        intentMail.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the content URI, when one is attached.
        intentMail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            this.activityWeakReference.get().startActivity(Intent.createChooser(intentMail, "Seleccione la aplicación a utilizar"));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(this.activityWeakReference.get(), "No hay aplicaciones compatibles", Toast.LENGTH_SHORT).show();
        }
    }
}
