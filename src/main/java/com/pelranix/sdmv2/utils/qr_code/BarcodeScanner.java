/*
 * Opens a dialog with a camera preview, runs a Google Play services barcode detector over the
 * frames and reports the first decoded value. scan builds the dialog and calls initialize, which
 * ties the camera to the SurfaceView's lifecycle and the detector's results to SetBarcode. On a
 * detection the display value is stored in intentData and shown in the dialog, then the caller's
 * runnable runs and the dialog closes. GetBarcode returns the stored value, so the runnable can
 * read it; release frees the camera source.
 */
package com.pelranix.sdmv2.utils.qr_code;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pelranix.sdmv2.R;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class BarcodeScanner {

    Activity activity;
    /**
     * Starts empty and keeps the last decoded value across scans until a new one is detected.
     */
    String intentData = "";
    SurfaceView surfaceView;
    private CameraSource cameraSource;
    Dialog dialog;
    TextView txtBarcodeValue;
    /**
     * Request code passed to requestPermissions; the activity's permission result callback
     * receives it.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    Runnable runnable;

    public BarcodeScanner(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds a new dialog, detector and camera source and replaces the ones held in the
     * fields.
     */
    public void scan(Runnable runnable){
        this.runnable = runnable;
        dialog  = new Dialog(activity);
        dialog.setContentView(R.layout.barcode_scanner_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.animation;

        ImageButton exitBtn = dialog.findViewById(R.id.exitBtn);
        exitBtn.setOnClickListener(view -> {
            dialog.dismiss();
        });
        txtBarcodeValue = dialog.findViewById(R.id.txtBarcodeValue);
        surfaceView = dialog.findViewById(R.id.surfaceView);
        initialize();
        dialog.show();
    }

    public void release(){
        if (cameraSource!=null)
            cameraSource.release();
    }


    private void initialize() {
        Toast.makeText(activity, "Escáner iniciado", Toast.LENGTH_SHORT).show();
        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(activity)
                        .setBarcodeFormats(Barcode.ALL_FORMATS)
                        .build();

        // The preview size is a request; the camera source picks the closest size the device
        // supports.
        cameraSource = new CameraSource.Builder(activity, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    //Verifica si la app tiene el permiso de cámara
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(activity, new
                                String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }
            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Stops the preview when the surface goes away, such as when the dialog closes;
                // release is still needed to free the camera source itself.
                cameraSource.stop();
            }
        });
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                Toast.makeText(activity, "Para evitar fugas de memoria, el escáner se ha detenido", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Detections arrive off the UI thread, so the UI work is posted to the TextView.
                // Only the first barcode in the frame, valueAt(0), is used.
                if (barcodes.size() != 0) {
                    // Each frame with a detection posts its own update, so the runnable can run
                    // once per such frame until the camera stops.
                    txtBarcodeValue.post(() -> {
                        intentData = barcodes.valueAt(0).displayValue;
                        txtBarcodeValue.setText(intentData);
                        SetBarcode();
                    });
                }
            }
        });

    }
    /**
     * The runnable runs before dismiss, while the dialog and its text are still present.
     */
    private void SetBarcode(){
        if(runnable!=null)
            runnable.run();
        dialog.dismiss();
    }

    /**
     * Returns "" if nothing has been detected yet.
     */
    public String GetBarcode(){
        return intentData;
    }
}
