/*
 * Requests one high-accuracy location fix as soon as the object is built and, when a non-null fix
 * arrives, hands it to LocationUtils to store and upload. The constructor creates the fused client
 * from the given context and then calls getCurrentLocation, so the request starts as a side effect
 * of construction. Each lookup path first requires both fine and coarse location permission and
 * does nothing otherwise. Results arrive later through Task listeners, and a null fix or a failure
 * is only logged.
 */
package com.pelranix.sdmv2.repositories.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnTokenCanceledListener;

public class ADGLocation {

    /**
     * Created once in the constructor and reused by both lookup methods.
     */
    private final FusedLocationProviderClient fusedLocationProviderClient;
    private final Context context;

    public ADGLocation(Context _context) {
        this.context = _context;
        this.fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(_context);

        // Must come after both fields are assigned, because getCurrentLocation reads the context
        // and the client.
        getCurrentLocation();

    }

    @SuppressLint("MissingPermission")
    private void getCurrentLocation() {

        try {

            // Both permissions must be granted. If either one is missing, no request is made and
            // no listener ever fires, so nothing is saved.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


                // isCancellationRequested always returns false, and registering a cancel listener
                // only logs and keeps no listener. The request therefore runs until the provider
                // succeeds or fails.
                CancellationToken cancellationToken = new CancellationToken() {
                    @Override
                    public CancellationToken onCanceledRequested(OnTokenCanceledListener onTokenCanceledListener) {

                        Log.d("CurrentLocation", "CancelRequest");
                        return this;
                    }

                    @Override
                    public boolean isCancellationRequested() {
                        return false;
                    }
                };

                // The call returns at once. The listeners below run later, when the provider
                // finishes.
                fusedLocationProviderClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, cancellationToken)
                        .addOnCanceledListener(() ->
                                Toast.makeText(context, "Couldn\'t get the location: canceled", Toast.LENGTH_LONG).show()
                        )
                        .addOnSuccessListener(location -> {

                            // Null comes back when no fix can be obtained, for example when device
                            // location is turned off.
                            if (location != null) {

                                // Each fix gets a new LocationUtils, which keeps no state of its
                                // own between calls.
                                new LocationUtils().saveLocation(location);
                            } else {

                                Log.d("Location", "Couldn\'t get the location. Make sure location is enabled on the device");
                            }
                        })
                        .addOnFailureListener(e ->
                                Log.d("Location", "Couldn\'t get the location: " + e.getMessage())
                        );

            }
        }catch (Exception e){
            // Only catches exceptions thrown while starting the request. Asynchronous failures
            // reach the failure listener instead.
            e.printStackTrace();
        }
    }

    /**
     * Returns the provider's last known fix rather than requesting a fresh one. The result is
     * handled like getCurrentLocation, except that cancellation is logged instead of shown as a
     * toast.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        try{

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


                fusedLocationProviderClient.getLastLocation()
                        .addOnSuccessListener(location -> {


                            if (location != null) {

                                new LocationUtils().saveLocation(location);
                            }else{

                                Log.d("Location", "Couldn't get the location. Make sure location is enabled on the device");
                            }


                        })
                        .addOnFailureListener(e ->
                                Log.d("Location", "Couldn't get the location: " + e.getMessage()))
                        .addOnCanceledListener(() -> {
                            Log.d("Location", "Couldn't get the location: canceled");
                        });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
