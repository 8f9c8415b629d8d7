/*
 * Lets the user type or scan a company serial and sends it to HostApi for checking. When the
 * lookup succeeds, it opens UserSerialActivity and closes this screen. Creation first asks for any
 * runtime permissions that are not yet granted, then wires the validate button and the QR button.
 * Both buttons go through validate(), which checks the input and connectivity before the request
 * runs. The progress bar and validate button are switched here before the request, and HostApi
 * switches them back when the reply or error arrives.
 */
package com.pelranix.sdmv2.updates.company_serial;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.updates.user_serial.UserSerialActivity;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.handle_errors.UnCaughtException;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.pelranix.sdmv2.utils.qr_code.BarcodeScanner;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public class CompanySerialActivity extends AppCompatActivity {

    Activity activity;
    TextInputEditText editTextSerial;
    boolean validating;
    BarcodeScanner barcodeScanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception from locking portrait orientation is ignored, so creation carries on
        // either way.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {}

        setPermissions();

        // Becomes the process-wide default handler for uncaught exceptions, and is replaced each
        // time this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this, this));

        setContentView(R.layout.company_serial_activity);
        // Registered with this activity as owner, so a back press finishes the screen while the
        // activity is alive.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        // Later callbacks reach views and start the next screen through getActivity(), which
        // returns this instance.
        setActivity(this);
        MaterialButton button_validate = findViewById(R.id.button_validate);
        ImageView qrCodeBtn = findViewById(R.id.qrCodeBtn);
        editTextSerial = findViewById(R.id.editTextSerial);

        button_validate.setOnClickListener(view -> validate());
        // The lambda reads barcodeScanner at click time, so the scanner created at the end of
        // onCreate already exists by any click.
        qrCodeBtn.setOnClickListener(view -> barcodeScanner.scan(this::ScanQR));

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        barcodeScanner = new BarcodeScanner(this);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The serial is trimmed, and matches("") is true only for the empty string, so a blank or
     * whitespace-only entry shows the invalid-serial alert. For example, " AB12 " is sent as
     * "AB12".
     */
    private void validate() {
        validating = true;

        if (editTextSerial != null && editTextSerial.getText() != null && !editTextSerial.getText().toString().trim().matches("")) {
            validateConnectivity(editTextSerial.getText().toString().trim());
        } else
            CreateDialog.MessageAlert(this, "Serial inválido", getString(R.string.invalid_serial_message));
    }

    private void validateConnectivity(String serial) {
        // The lambda is passed to Connectivity.isNetworkAvailable; inside it the progress bar
        // shows and the button hides before the host request is queued.
        Connectivity.isNetworkAvailable(this, true, () -> {
            getActivity().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.button_validate).setVisibility(View.INVISIBLE);

            // The success runnable clears the flag and moves on; the negative one only clears it,
            // leaving the user here to try again.
            HostApi.GetHost(getActivity(), serial, () -> {
                validating = false;
                goToUserSerialActivity();
            }, () -> validating = false);
        });
    }

    private void goToUserSerialActivity() {
        final Intent intent = new Intent(getActivity(), UserSerialActivity.class);
        getActivity().startActivity(intent);
        // Finishing removes this screen from the back stack, so back from UserSerialActivity does
        // not return here.
        getActivity().finish();
    }

    /**
     * All listed permissions are requested in one call with request code 1, but only when at least
     * one of them is not granted.
     */
    public void setPermissions() {

        int PERMISSION_ALL = 1;

        String[] PERMISSIONS = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.WAKE_LOCK
        };

        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
    }

    /**
     * Returns false at the first permission not granted; a null context, a null array or an empty
     * array all yield true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            finish();
        }
    };

    @Override
    protected void onPause () {
        super.onPause ();
        // The scanner is released whenever the activity leaves the foreground.
        barcodeScanner.release();
    }

    /**
     * Runs as the scanner's callback and puts the scanned value in the field, then goes through
     * the same trim and emptiness check as the button.
     */
    private void ScanQR() {
        if (barcodeScanner != null) {
            editTextSerial.setText(barcodeScanner.GetBarcode());
            validate();
        }
    }
}
