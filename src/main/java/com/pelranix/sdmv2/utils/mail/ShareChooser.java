/*
 * Sends a fixed PDF from external storage through an ACTION_SEND chooser while a non-cancelable
 * progress dialog is shown. The work runs on a single-thread executor, and every dialog and toast
 * call goes back to the UI thread through runOnUiThread. The spinner is created in the first UI
 * post and dismissed in a later one; both are queued on the main looper in order, so the dismiss
 * runs after the creation.
 */
package com.pelranix.sdmv2.utils.mail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareChooser {

    private final Activity activity;
    /**
     * Assigned only inside the first UI-thread post; the later dismiss post depends on that post
     * having already run.
     */
    private CustomProgressBarSpinner customProgressBarSpinner;

    public ShareChooser(Activity activity) {
        this.activity = activity;
    }

    public void execute(){
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() -> {

            activity.runOnUiThread(()-> {
                customProgressBarSpinner = new CustomProgressBarSpinner(activity);
                customProgressBarSpinner.setMessage(activity.getString(R.string.please_wait_message));
                customProgressBarSpinner.setCancelable(false);
                // With back and outside taps disabled, this button is the user's way to close the
                // spinner early.
                customProgressBarSpinner.setNegativeButton(()->customProgressBarSpinner.dismiss());
                customProgressBarSpinner.show();
            });

            Intent intentMail = new Intent(Intent.ACTION_SEND);
            intentMail.putExtra(Intent.EXTRA_EMAIL, new String[] {"logs@mail.example"});
            intentMail.putExtra(Intent.EXTRA_SUBJECT, "Mail de prueba");
            intentMail.putExtra(Intent.EXTRA_TEXT, "Este es el contenido de la prueba.");
            File file = new File(Environment.getExternalStorageDirectory()+"/PDFTest.pdf");
            // getUriForFile throws IllegalArgumentException when the file lies outside the roots
            // configured for that provider authority.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".com.pelranix.autoupdate_library.provider", file);

            intentMail.setType("application/pdf");
            intentMail.putExtra(Intent.EXTRA_STREAM, uri);
            // Grants the receiving app read access to the content URI in EXTRA_STREAM.
            intentMail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // If no activity can handle the chooser, the toast is posted to the UI thread,
                // since this code runs on the executor thread.
                activity.startActivity(Intent.createChooser( intentMail, "Message to User to do what next"));
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
                activity.runOnUiThread(() -> Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show());
            }

            activity.runOnUiThread(()-> customProgressBarSpinner.dismiss());

            handler.post(() -> {
            });
        });
    }

}
