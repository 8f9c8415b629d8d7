/*
 * Screen that shows the installed version, checks for a newer build and displays download
 * progress. onCreate finds the views, reads the optional "search_update" extra into the download
 * flag, registers a receiver for "action.DOWNLOAD_PROGRESS" broadcasts and then calls setData,
 * which starts the first search. CheckUpdates reports back through appAlreadyUpdated or
 * updateFound, and each of these toggles the result layouts and the buttons. While the download
 * flag is set, back and toolbar navigation do nothing, and the receiver is unregistered in
 * onDestroy.
 */
package com.pelranix.sdmv2.updates.update;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.utils.InsetsUtils;
import com.pelranix.sdmv2.utils.apk_updates.CheckUpdates;
import com.pelranix.sdmv2.utils.internet.Connectivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UpdateActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * True only when the "search_update" extra parses to 1. It is passed to the first search and
     * makes closeWindow a no-op.
     */
    private boolean download;
    private BroadcastReceiver DownloadProgressReceiver;
    private Button btnDownloadUpdate, btnSearchUpdate;
    private TextView actual_version_name, new_update_tittle, new_update_message, progress_percent, progress_value;
    private ProgressBar progressBarDownload, progressBarSearch;

    /**
     * Enabled from the start, so system back always goes through closeWindow instead of finishing
     * the activity directly.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception from locking the orientation is swallowed, so the layout is still set.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.activity_update);

        InsetsUtils.applyAutoInsets(this);

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationOnClickListener(v -> closeWindow());

        TextView textViewAdgWeb = findViewById(R.id.textViewAdgWeb);
        textViewAdgWeb.setMovementMethod(LinkMovementMethod.getInstance());

        actual_version_name = findViewById(R.id.actual_version_name);
        new_update_tittle = findViewById(R.id.new_update_tittle);
        new_update_message = findViewById(R.id.new_update_message);

        progress_percent = findViewById(R.id.progress_percent);
        progress_value = findViewById(R.id.progress_value);

        btnSearchUpdate = findViewById(R.id.btnSearchUpdate);
        btnDownloadUpdate = findViewById(R.id.btnDownloadUpdate);

        progressBarSearch = findViewById(R.id.progressBarSearch);
        progressBarDownload = findViewById(R.id.progressBarDownload);

        btnSearchUpdate.setOnClickListener(this);

        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("search_update")) {
                // The value is a string: "1 " trims to 1 and sets the flag, while "0" or "2" leave
                // it false. A missing or null value falls back to "0", but non-numeric text makes
                // parseInt throw.
                int download = Integer.parseInt(bundle.getString("search_update", "0").trim());
                if (download == 1)
                    this.download = true;
            }
        }

        // The views are already found and the receiver is registered before setData starts the
        // search, so the callbacks and any progress broadcasts have their targets.
        setDownloadProgressReceiver();
        setPermissions();
        hideSearchProgress();
        hideNewUpdateLayout();
        setData();

    }

    public void closeWindow() {
        // When download is true this does nothing, so the user stays on this screen.
        if (!download) {
            new ADGCloseAndStartActivity(this, false, DashboardActivity.class, R.string.app_name_large);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearchUpdate) {
            searchUpdate(false);
        }
    }

    private void hideSearchProgress() {
        progressBarSearch.setVisibility(View.INVISIBLE);
    }

    private void showSearchProgress() {
        progressBarSearch.setVisibility(View.VISIBLE);
    }

    private void hideNewUpdateLayout() {
        findViewById(R.id.new_update_layout).setVisibility(View.INVISIBLE);
    }

    private void showNewUpdateLayout() {
        findViewById(R.id.new_update_layout).setVisibility(View.VISIBLE);
    }

    private void hideNewUpdateDownloadLayout() {
        findViewById(R.id.new_update_download_layout).setVisibility(View.INVISIBLE);
    }

    private void showNewUpdateDownloadLayout() {
        findViewById(R.id.new_update_download_layout).setVisibility(View.VISIBLE);
    }

    private void enableSearchButton() {
        btnSearchUpdate.setEnabled(true);
    }

    private void disableSearchButton() {
        btnSearchUpdate.setEnabled(false);
    }

    private void enableDownloadButton() {
        btnDownloadUpdate.setEnabled(true);
    }

    private void disableDownloadButton() {
        btnDownloadUpdate.setEnabled(false);
    }

    private void setDownloadProgressReceiver() {
        DownloadProgressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without "value" resets the progress to 0.
                int value = intent.getIntExtra("value", 0);
                setDownloadProgress(value);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.DOWNLOAD_PROGRESS");
        // From API 33 registering needs an explicit export flag; RECEIVER_EXPORTED lets broadcasts
        // from outside the app reach it. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(DownloadProgressReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(DownloadProgressReceiver, filter);
        }
    }

    private void setData() {

        @SuppressLint("SimpleDateFormat")
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // The build date comes from a fixed epoch-millisecond constant, formatted as yyyy-MM-dd.
        String build_date = formatter.format(new Date(1791231636593L));
        // An empty date shows only the version; otherwise the date follows it in parentheses.
        actual_version_name.setText(build_date.matches("") ? "3.2.7" : ("3.2.7" + " (" + build_date + ")"));
        searchUpdate(download);

    }

    private void searchUpdate(boolean download) {
        // The UI changes happen only inside the callback handed to
        // Connectivity.isNetworkAvailable, so the button and spinner change only when that
        // callback runs.
        Connectivity.isNetworkAvailable(this, true, () -> {
            disableSearchButton();
            hideNewUpdateLayout();
            showSearchProgress();
            // Manual button clicks pass false here, while setData passes the flag taken from the
            // intent.
            CheckUpdates.checkForUpdates(UpdateActivity.this, this::appAlreadyUpdated, this::updateFound, new_update_message, btnDownloadUpdate, download);
        });
    }

    private void appAlreadyUpdated() {
        new_update_tittle.setText(getString(R.string.app_already_updated));
        // Clears any earlier message and hides the download section so that only the up-to-date
        // title remains.
        new_update_message.setText("");
        hideSearchProgress();
        showNewUpdateLayout();
        hideNewUpdateDownloadLayout();
        enableSearchButton();
    }

    private void updateFound() {
        new_update_tittle.setText(getString(R.string.update_found_tittle));
        hideSearchProgress();
        showNewUpdateLayout();
        showNewUpdateDownloadLayout();
        enableSearchButton();
        enableDownloadButton();
        // Resets the bar and both labels to 0 each time an update is found.
        setDownloadProgress(0);
    }

    /**
     * Each view is null-checked on its own and the value is not clamped; 42 shows "42%" and
     * "42/100".
     */
    private void setDownloadProgress(int progress) {
        if (progressBarDownload != null) {
            progressBarDownload.setProgress(progress);
        }
        if (progress_percent != null) {
            progress_percent.setText(progress + "%");
        }
        if (progress_value != null) {
            progress_value.setText(progress + "/100");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only a receiver that onCreate registered, which avoids an exception for an
        // unknown receiver.
        if (DownloadProgressReceiver != null)
            unregisterReceiver(DownloadProgressReceiver);
    }

    public void setPermissions() {
        final int PERMISSION_ALL = 1;
        final String[] PERMISSIONS = {
                Manifest.permission.REQUEST_INSTALL_PACKAGES
        };
        // Asks at runtime with request code 1 only when the permission is not yet granted.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
    }

    public boolean hasPermissions(Context context, String... permissions) {
        // Returns true when the context or array is null or empty, and false at the first
        // permission that is not granted.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
