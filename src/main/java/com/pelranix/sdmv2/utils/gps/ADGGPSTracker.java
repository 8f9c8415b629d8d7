/*
 * Takes one location reading when it is constructed and keeps it for later reads. The constructor
 * checks the fine-location permission, then visits the GPS provider and then the network provider.
 * Among the enabled ones it keeps whichever cached fix is newer and asks each one for a single
 * fresh update on the main looper. When that update arrives, onLocationChanged replaces the stored
 * fix. Callers check canGetLocation and may call showSettingsAlert when it is false.
 */
package com.pelranix.sdmv2.utils.gps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.pelranix.sdmv2.utils.dialog.CreateDialog;

/**
 * Reads the device location from LocationManager. canGetLocation is true when location access is
 * granted and the GPS or network provider is on; latitude and longitude are those of the newest
 * last known fix, or 0 when there is none yet. One update is requested so a later read has a fix.
 */
public class ADGGPSTracker implements LocationListener {

    private final Activity activity;
    private boolean canGetLocation;
    private Location location;

    public ADGGPSTracker(Activity activity) {
        this.activity = activity;
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Without the service or the permission the object stays inert: canGetLocation is false
        // and both coordinates read 0.
        if (locationManager == null || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                Location last = locationManager.getLastKnownLocation(provider);
                // Fix timestamps decide the winner: a GPS fix at time 1000 and a network fix at
                // 2000 keep the network one.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
                // The fresh fix arrives later through onLocationChanged on the main thread, so
                // reads made right after construction still see the cached fix.
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    public void showSettingsAlert() {
        // Posted to the UI thread so the prompt can be requested from any thread; the Yes action
        // opens the system location settings.
        activity.runOnUiThread(() -> CreateDialog.YesNo(activity, "GPS desactivado",
                "La ubicación no está disponible. ¿Desea abrir la configuración para activar el GPS?",
                () -> activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))));
    }

    @Override
    public void onLocationChanged(Location location) {
        // Replaces the stored fix whatever its age, so when both providers answer, the one that
        // answers last wins.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Provider changes are ignored, so canGetLocation reflects only the state at construction.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
