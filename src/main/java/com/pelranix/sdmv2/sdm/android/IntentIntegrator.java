package com.pelranix.sdmv2.sdm.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * Lanza el escáner de códigos de barras por intent (acción estándar SCAN) y lee su respuesta.
 */
public class IntentIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;
    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    private final Activity activity;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    public void initiateScan() {
        Intent intent = new Intent(ACTION_SCAN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No hay una aplicación de escaneo de códigos de barras instalada.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * null si la respuesta no es del escáner; sin contenido si se canceló.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE)
            return null;
        if (resultCode == Activity.RESULT_OK && intent != null)
            return new IntentResult(intent.getStringExtra("SCAN_RESULT"), intent.getStringExtra("SCAN_RESULT_FORMAT"));
        return new IntentResult(null, null);
    }
}
