/*
 * Collects a device identifier and a user serial, then has UserSerialApi.CheckSerial check them
 * against the host and opens LoginForm on success. On creation it reads the stored host record,
 * and if that record's validated flag is nonzero it jumps straight to LoginForm. The serial can be
 * typed or scanned with BarcodeScanner, and a scan starts validation at once. The activity shares
 * serialValidated and validating with the two Runnables it hands to the API, which call back into
 * them when the server replies. It also requests a series of runtime permissions and fills the
 * identifier field once phone-state access is granted.
 */
package com.pelranix.sdmv2.updates.user_serial;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.utils.clipboard.Clipboard;
import com.pelranix.sdmv2.utils.device_info.DeviceInfo;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.pelranix.sdmv2.utils.qr_code.BarcodeScanner;
import com.pelranix.sdmv2.views.forms.LoginForm;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.lang.ref.WeakReference;

public class UserSerialActivity extends AppCompatActivity {

    /**
     * Device identifier field, filled by DeviceInfo once READ_PHONE_STATE is granted, whether now
     * or in onRequestPermissionsResult; validateSerial and the copy button read it.
     */
    TextInputEditText editTextImei;
    TextInputEditText editTextUserSerial;
    /**
     * 0 means not validated; loaded from the host record in linkObjectView and reset by
     * runnableNegative; the QR button only scans while it is 0.
     */
    int serialValidated;
    /**
     * Set true when a check starts and cleared again by runnableNegative.
     */
    boolean validating;
    BarcodeScanner barcodeScanner;

    /**
     * Registered in onCreate against this activity's lifecycle; back just finishes the screen.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            finish();
        }
    };

    /**
     * Run after a successful server check or when the stored record is already validated;
     * finishing after startActivity keeps this screen off the back stack.
     */
    Runnable runnablePositive = () -> {
        Intent intent = new Intent(UserSerialActivity.this, LoginForm.class);
        startActivity(intent);
        finish();
    };
    /**
     * Passed to the API for a rejected serial, and run locally when the stored flag is 0, so the
     * user can try again.
     */
    Runnable runnableNegative = new Runnable() {
        @Override
        public void run() {
            serialValidated = 0;
            validating = false;
        }
    };

    @Override
    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        // The orientation lock is wrapped so any exception it throws does not stop the layout from
        // loading.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            // ignored
        }
        setContentView(R.layout.activity_user_serial);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // UserSerialApi builds its HostsModel from Repository._Activity, so this must point here
        // before any validation request is sent.
        Repository._Activity = new WeakReference<>(this);
        linkObjectView();
        barcodeScanner = new BarcodeScanner(this);
    }

    public void linkObjectView() {
        // Start from "not validated" before the stored record is consulted; if no host exists the
        // value stays 0.
        serialValidated = 0;
        final MaterialButton button_validate = (MaterialButton) findViewById(R.id.button_validate);
        final ImageView copyImeiBtn = (ImageView) findViewById(R.id.copyImeiBtn);
        final ImageView qrCodeBtn = (ImageView) findViewById(R.id.qrCodeBtn);
        editTextImei = (TextInputEditText) findViewById(R.id.editTextImei);
        editTextUserSerial = (TextInputEditText) findViewById(R.id.editTextUserSerial);

        button_validate.setOnClickListener(v -> validateSerial(false));
        HostsModel hostsModel = new HostsModel(this);
        HostsController hostsController = hostsModel.getHost();
        if (hostsModel.existsHosts(this)) {
            // matches("") is true only for the empty string, so a stored serial is shown only when
            // it has characters.
            if (!(hostsController.getUserSerial().matches(""))) {
                editTextUserSerial.setText(hostsController.getUserSerial());
            }
            // Example: a stored flag of 1 runs runnablePositive and leaves for LoginForm
            // immediately; 0 runs runnableNegative and the form stays open.
            serialValidated = hostsController.getSerialValidated();
            if (serialValidated == 0) {
                runnableNegative.run();
            } else {
                runnablePositive.run();
            }
        }
        // Runs after editTextImei is bound, because it may write the identifier into that field
        // straight away.
        setPermissions();
        copyImeiBtn.setOnClickListener(v -> {
            TextInputEditText textInputEditText = findViewById(R.id.editTextImei);
            // Trimmed text is copied, so surrounding spaces never reach the clipboard.
            String text = textInputEditText.getText().toString().trim();
            Clipboard.copyToClipboard(this, text);
        });
        qrCodeBtn.setOnClickListener(v -> {
            // Scanning is offered only before validation; the result comes back through ScanQR.
            if (serialValidated == 0) {
                barcodeScanner.scan(this::ScanQR);
            }
        });
    }

    /**
     * Every caller in this class passes false, so validating is set false, the branch runs, and
     * validating is then marked true before the request starts.
     */
    private void validateSerial(boolean value) {
        validating = value;
        if (!validating) {
            validating = true;
            // Both trimmed fields must be non-empty; the request is handed to
            // Connectivity.isNetworkAvailable as a callback, and its result comes back through
            // runnablePositive or runnableNegative.
            if (!editTextImei.getText().toString().trim().matches("") && !editTextUserSerial.getText().toString().trim().matches("")) {
                Connectivity.isNetworkAvailable(this, true, () -> UserSerialApi.CheckSerial(UserSerialActivity.this, editTextImei.getText().toString().trim(), editTextUserSerial.getText().toString().trim(), runnablePositive, runnableNegative));
            } else {
                // An empty field shows an alert and no request is made.
                CreateDialog.MessageAlert(UserSerialActivity.this, "Serial inválido", getString(R.string.invalid_serial_message));
            }
        }
    }

    private void setPermissions() {
        // Request code 1 matches the only branch onRequestPermissionsResult handles; if access is
        // already granted the identifier is filled now.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Permission has not been granted, request it
            ActivityCompat.requestPermissions(UserSerialActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            // Permission has already been granted, show the device id
            editTextImei.setText(DeviceInfo.getImeiOrSerialString(UserSerialActivity.this));
        }
        // The remaining permissions are each requested on their own with codes 2 to 10;
        // onRequestPermissionsResult does nothing for those codes beyond calling super.
        if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UserSerialActivity.this, new String[]{"android.permission.BLUETOOTH"}, 2);
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_ADMIN") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UserSerialActivity.this, new String[]{"android.permission.BLUETOOTH_ADMIN"}, 3);
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UserSerialActivity.this, new String[]{"android.permission.GET_ACCOUNTS"}, 4);
        }
        if (ContextCompat.checkSelfPermission(this, "com.pelranix.sdm.permission.MAPS_RECEIVE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UserSerialActivity.this, new String[]{"com.pelranix.sdm.permission.MAPS_RECEIVE"}, 5);
        }
        if (ContextCompat.checkSelfPermission(this, "com.google.android.providers.gsf.permission.READ_GSERVICES") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UserSerialActivity.this, new String[]{"com.google.android.providers.gsf.permission.READ_GSERVICES"}, 6);
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UserSerialActivity.this, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 7);
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UserSerialActivity.this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 8);
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.USE_CREDENTIALS") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UserSerialActivity.this, new String[]{"android.permission.USE_CREDENTIALS"}, 9);
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UserSerialActivity.this, new String[]{"android.permission.CAMERA"}, 10);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, falls to the denied
        // branch.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, show the device id
                editTextImei.setText(DeviceInfo.getImeiOrSerialString(UserSerialActivity.this));
            } else {
                // Permission denied
                Toast.makeText(UserSerialActivity.this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scanner is released each time the activity leaves the foreground.
        barcodeScanner.release();
    }

    /**
     * Callback from barcodeScanner.scan: puts the scanned text into the serial field and validates
     * it with the same checks the button uses.
     */
    private void ScanQR() {
        String value;
        if (barcodeScanner != null) {
            value = barcodeScanner.GetBarcode();
            editTextUserSerial.setText(value);
            validateSerial(false);
        }
    }

}
