/*
 * Activity that draws today's route on a map. onCreate fixes the day number and subtitle, then
 * asks the map fragment for its map. onMapReady stores the map, enables the location layer when
 * permitted and calls showRoute. showRoute places the device marker and one numbered marker per
 * customer, then centres the camera. Markers and camera moves happen only from that callback, and
 * back, the toolbar arrow and the return menu item all go to the main screen.
 */
package com.pelranix.sdmv2.updates.routes;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.DaysModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.repositories.CustomersRepository;
import com.pelranix.sdmv2.repositories.MainRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.utils.InsetsUtils;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.gps.ADGGPSTracker;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Ruta del día: los clientes del día de hoy en el orden de ruta (route_order), numerados en el mapa.
 * Rojo = pendiente, verde = visitado hoy; naranja = posición del dispositivo.
 */
public class RouteActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Null until onMapReady; changeMapType checks it because the menu can be used before the map
     * arrives.
     */
    GoogleMap googleMap;
    /**
     * A zero coordinate is read as no fix, so a position with latitude or longitude exactly 0 gets
     * no marker or zoom.
     */
    double myLatitude = 0;
    double myLongitude = 0;
    int dayId;
    ArrayList<CustomersController> customers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If locking the orientation throws, the exception is ignored and the activity carries on.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {}
        setContentView(R.layout.view_map);
        InsetsUtils.applyAutoInsets(this);
        // The callback is tied to this activity's lifecycle, and back calls closeWindow instead of
        // the default finish.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());
        // The static field holds this activity only through a weak reference, so it does not keep
        // the activity from being collected.
        Repository._Activity = new WeakReference<>(this);
        dayId = DateTime.getDayOfWeekByNumber();
        toolbar.setSubtitle("Ruta: " + new DaysModel(this).getDay(dayId).getDayName());
        SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // If the fragment is missing, onMapReady never runs and no markers are drawn.
        if (map != null) map.getMapAsync(this);
    }

    /**
     * Field initialisers run before onCreate, so this callback already exists when onCreate
     * registers it.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            this.googleMap = googleMap;
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            // Either fine or coarse permission is enough for the location layer; none is requested
            // here, so without one the layer stays off.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                googleMap.setMyLocationEnabled(true);
            // Runs after the map is stored because addMarker and zoomToLocation use that field.
            showRoute();
        } catch (Exception e) {
            new HandleTryCatchException(this, this, e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_return) {
            MainRepository.goToMain();
            return true;
        } else if (id == R.id.item_map_type) {
            changeMapType();
            return true;
        } else if (id == R.id.item_list_customers) {
            CustomersRepository.goToCustomerList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // NORMAL → HYBRID → SATELLITE → TERRAIN → NORMAL, como en MapView.
    private void changeMapType() {
        if (googleMap == null) return;
        int type = googleMap.getMapType();
        googleMap.setMapType(type == GoogleMap.MAP_TYPE_NORMAL ? GoogleMap.MAP_TYPE_HYBRID
                : type == GoogleMap.MAP_TYPE_HYBRID ? GoogleMap.MAP_TYPE_SATELLITE
                : type == GoogleMap.MAP_TYPE_SATELLITE ? GoogleMap.MAP_TYPE_TERRAIN : GoogleMap.MAP_TYPE_NORMAL);
    }

    public void closeWindow() {
        // No finish() here; leaving goes through MainRepository.goToMain.
        MainRepository.goToMain();
    }

    private void showRoute() {
        ADGGPSTracker gps = new ADGGPSTracker(this);
        if (gps.canGetLocation()) {
            myLatitude = gps.getLatitude();
            myLongitude = gps.getLongitude();
        }
        // Both values must be non-zero; for example a fix of 18.5, 0.0 adds no own marker.
        if (myLatitude != 0 && myLongitude != 0)
            addMarker(new LatLng(myLatitude, myLongitude), "Aquí estoy yo", "", 30);

        customers = new CustomersModel(this, new DeviceSettingsModel(this).getDeviceSettings()).getCustomersForRoute(dayId);
        // With no customers the camera goes to the device position, which zoomToLocation skips
        // when it is zero.
        if (customers.isEmpty()) {
            FancyToast.makeText(this, "No hay clientes con ubicación en la ruta de hoy", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            zoomToLocation(myLatitude, myLongitude);
            return;
        }
        // The post-increment numbers stops from 1: the first customer's title is "1. " plus its
        // name, the second "2. " plus its name.
        int stop = 1;
        for (CustomersController customer : customers) {
            // Only visited == 1 gives a green marker; 0 or any other value gives red.
            addMarker(new LatLng(customer.getCustomerLatitude(), customer.getCustomerLongitude()),
                    stop++ + ". " + customer.getCustomerName(), customer.getCustomerAddress(),
                    customer.getVisited() == 1 ? BitmapDescriptorFactory.HUE_GREEN : BitmapDescriptorFactory.HUE_RED);
        }
        CustomersController first = customers.get(0);
        // The camera centres at zoom 15 on the first customer in list order.
        zoomToLocation(first.getCustomerLatitude(), first.getCustomerLongitude());
    }

    private void addMarker(LatLng markerLocation, String tittle, String snippet, float color) {
        googleMap.addMarker(new MarkerOptions().position(markerLocation).title(tittle).snippet(snippet).icon(BitmapDescriptorFactory.defaultMarker(color)));
    }

    private void zoomToLocation(double latitude, double longitude) {
        // Skipped when either coordinate is 0, which leaves the camera where it was.
        if (latitude != 0 && longitude != 0)
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
    }
}
