/*
 * Sends a copy of the app database to an app the user chooses. SendDatabase copies the live file
 * into the cache directory with ExportDatabase.copyDatabase, wraps it in a content URI, and starts
 * a send chooser. Failures become toasts instead of propagating.
 */
package com.pelranix.sdmv2.repositories.database;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelranix.autoupdate_library.StorageUtils;

import java.io.File;

/**
 * Shares the SDMDB database file through an ACTION_SEND chooser (mail or any other app), with
 * the given subject.
 */
public class DatabaseUtils {

    private final Activity activity;
    private final String subject;

    public DatabaseUtils(Activity activity, String subject) {
        this.activity = activity;
        this.subject = subject;
    }

    /**
     * Copies the database to the cache directory and offers it to the chooser through the app's
     * FileProvider.
     */
    public void SendDatabase() {
        try {
            // The copy is named DBHandler.DATABASE_NAME plus ".db", and each call overwrites the
            // previous copy.
            File copy = new File(StorageUtils.getCacheDirectory(activity), DBHandler.DATABASE_NAME + ".db");
            ExportDatabase.copyDatabase(activity, copy);
            // The authority must match a provider declared for this app, and the file must lie
            // under one of its configured paths. Otherwise getUriForFile throws and the generic
            // error toast appears.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".com.pelranix.autoupdate_library.provider", copy);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/octet-stream");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, "Base de datos " + DBHandler.DATABASE_NAME + ": " + subject);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this flag, the receiving app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, "Seleccione la aplicación a utilizar"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No hay aplicaciones compatibles", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(activity, "Error al enviar la base de datos: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
