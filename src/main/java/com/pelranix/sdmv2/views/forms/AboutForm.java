/*
 * Shows the about screen: a version label, a list of version change notes in reversed order, and a
 * menu entry that opens UpdateActivity. The system back action and the toolbar arrow both go
 * through closeWindow, which returns to DashboardActivity. onCreate inflates the layout, wires
 * these controls and calls setData. setData loads version records from VersionModel and falls back
 * to a built-in entry when none exist. The location helpers check or request permission and show
 * the last known coordinates in a Snackbar. They rely on mFusedLocationClient, which is assigned
 * at the end of onCreate.
 */
package com.pelranix.sdmv2.views.forms;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.update.UpdateActivity;
import com.pelranix.sdmv2.updates.versions.VersionChangeController;
import com.pelranix.sdmv2.updates.versions.VersionChangesListAdapter;
import com.pelranix.sdmv2.updates.versions.VersionController;
import com.pelranix.sdmv2.updates.versions.VersionModel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class AboutForm extends SDMActivity {
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Constructed enabled, so once registered every back press runs closeWindow instead of the
     * default finish.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };
    TextView textViewVersionName;
    ListView versionChangesListView;

    @Override
    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        this.setContentView(R.layout.form_about);

        // Passing this activity as lifecycle owner ties the callback's registration to the
        // activity's lifecycle.
        this.getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        this.textViewVersionName = findViewById(R.id.versionName);
        this.versionChangesListView = findViewById(R.id.versionChangesListView);
        TextView textViewAppWeb = findViewById(R.id.textViewAppWeb);
        // LinkMovementMethod makes links inside this text clickable.
        textViewAppWeb.setMovementMethod(LinkMovementMethod.getInstance());

        this.setData();

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    /**
     * private
     */

    private void closeWindow() {
        new ADGCloseAndStartActivity(this, false, DashboardActivity.class, R.string.app_name_large);
    }

    private void setData() {
        try {
            VersionModel versionModel = new VersionModel(this);
            ArrayList<VersionController> versionControllerList = versionModel.get();

            // When no records are stored, a single default version is added, so the adapter never
            // gets an empty list. Any exception while loading is printed, and no adapter is set.
            if (versionControllerList.isEmpty()) {
                versionControllerList.add(this.getDefaultVersionChanges());
            }

            this.displayData(versionControllerList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds version code 217 named "3.2.7", with three change notes numbered 1 to 3, each tagged
     * with code 217.
     */
    private VersionController getDefaultVersionChanges() {
        ArrayList<VersionChangeController> versionChangesList = new ArrayList<>();
        versionChangesList.add(new VersionChangeController(1, 217, "Configuración para bloquear la aplicación si hay transacciones por enviar o descarga pendientes."));
        versionChangesList.add(new VersionChangeController(2, 217, "Reajustes de diseño en pantallas de inicio."));
        versionChangesList.add(new VersionChangeController(3, 217, "Configuración para traer monto de recibos y cheques futuristas sin aplicar para restarlo al balance de la factura."));

        return new VersionController(217, "3.2.7", versionChangesList);
    }

    private void displayData(ArrayList<VersionController> versionChangesList) {
        // Formats a fixed millisecond timestamp as dd/MM/yyyy in the default locale, to show
        // beside the version name.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String build_date = dateFormat.format(new Date(1791231636593L));

        // matches("") is true only for an empty string; otherwise the label reads "3.2.7
        // (dd/MM/yyyy)" with the formatted date inside the parentheses.
        this.textViewVersionName.setText(build_date.matches("") ? "3.2.7" : "3.2.7" + " (" + build_date + ")");

        // Reverses the list in place, so the last record returned by VersionModel is listed first.
        // With the single fallback entry, the order is unchanged.
        Collections.reverse(versionChangesList);

        VersionChangesListAdapter versionChangesListAdapter = new VersionChangesListAdapter(this.getApplicationContext(), versionChangesList);
        this.versionChangesListView.setAdapter(versionChangesListAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_about_form, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the update item is handled here; any other item goes to the superclass.
        if (menuItem.getItemId() == R.id.item_list_update) {
            new ADGCloseAndStartActivity(this, false, UpdateActivity.class, R.string.app_name_large);
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Starts the permission flow when checkPermissions fails; otherwise it reads the last location
     * directly.
     */
    private void getLocation() {
        if (!this.checkPermissions()) {
            this.requestPermissions();
        } else {
            this.getLastLocation();
        }
    }

    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        // Registering the listener with this activity scopes it to the activity, so Play Services
        // removes it when the activity stops.
        this.mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(this, task -> {
                    View container = findViewById(R.id.LinearLayout);

                    // A successful task can still hold a null result when no location is cached,
                    // so both conditions are checked before the coordinates are read.
                    if (task.isSuccessful() && task.getResult() != null) {
                        Location mLastLocation = task.getResult();
                        // %f under Locale.ENGLISH gives six decimals with a dot separator, e.g.
                        // 12.5 becomes "Latitud: 12.500000".
                        String text = "" + String.format(Locale.ENGLISH, "%s: %f", "Latitud", mLastLocation.getLatitude())
                                + " / " + String.format(Locale.ENGLISH, "%s: %f", "Longitud", mLastLocation.getLongitude());

                        Snackbar.make(container, text, Snackbar.LENGTH_LONG).show();
                    } else {
                        Log.w(AboutForm.class.getSimpleName(), "getLastLocation:exception", task.getException());

                        if (container != null) {
                            Snackbar.make(container, "No location detected. Make sure location is enabled on the device.", Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void showSnackbar(final int mainTextStringId, final int actionStringId, View.OnClickListener listener) {
        // LENGTH_INDEFINITE keeps the Snackbar on screen until its action is tapped or it is
        // dismissed. It is anchored to the activity's content view.
        Snackbar.make(findViewById(android.R.id.content), getString(mainTextStringId), Snackbar.LENGTH_INDEFINITE).setAction(getString(actionStringId), listener).show();
    }

    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Grants only count as PERMISSION_GRANTED; any other state returns false.
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void startLocationPermissionRequest() {
        int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
        // The request code 34 must equal the value tested in onRequestPermissionsResult, or the
        // result is ignored there.
        ActivityCompat.requestPermissions(AboutForm.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    private void requestPermissions() {
        // True when the user has declined before without blocking further prompts. In that case a
        // Snackbar explains the request and its OK action sends it; otherwise the request goes out
        // at once.
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (shouldProvideRationale) {
            Log.i(AboutForm.class.getSimpleName(), "Displaying permission rationale to provide additional context.");

            this.showSnackbar(R.string.permission_rationale, android.R.string.ok, view -> AboutForm.this.startLocationPermissionRequest());
        } else {
            Log.i(AboutForm.class.getSimpleName(), "Requesting permission");

            this.startLocationPermissionRequest();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // An empty result array means the request was interrupted. Only the first entry is
            // read because one permission was requested.
            if (grantResults.length == 0) {
                Log.i(AboutForm.class.getSimpleName(), "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.getLastLocation();
            } else {
                // On denial, the Snackbar's Settings action opens the system details page for this
                // package, built with the "package" scheme, in a new task.
                this.showSnackbar(R.string.permission_denied_explanation, R.string.settings, view -> {
                    Intent intent = new Intent();

                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", "com.pelranix.sdmv2", null);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                });
            }
        }
    }
}
