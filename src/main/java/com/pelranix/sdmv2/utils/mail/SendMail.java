package com.pelranix.sdmv2.utils.mail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

/**
 * Sends a Mail through the device's e-mail app (no SMTP server is used): the message is also
 * written to the log, then a mailto chooser opens with address, subject and body filled in.
 */
public class SendMail {

    private final Activity activity;
    private final Mail mail;

    public SendMail(Activity activity, Mail mail) {
        this.activity = activity;
        this.mail = mail;
    }

    public void execute() {
        Log.i("SendMail", mail.getTo() + " | " + mail.getSubject() + "\n" + mail.getBody());
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail.getTo()});
        intent.putExtra(Intent.EXTRA_SUBJECT, mail.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mail.getBody().toString());
        activity.runOnUiThread(() -> {
            try {
                activity.startActivity(Intent.createChooser(intent, "Enviar correo"));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(activity, "No hay aplicaciones de correo instaladas", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
