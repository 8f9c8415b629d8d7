/*
 * Shows a map with the device's position as an orange marker and each customer as a red marker,
 * and can narrow to one customer passed in the "customer_code" extra. onCreate reads that code and
 * requests the map; onMapReady stores it, sets its controls and then loads the markers. The GPS
 * position and the customer list live in fields, with 0 meaning no fix. Leaving the screen returns
 * to that customer's dashboard when a code was given, and to the main screen otherwise.
 */
package com.pelranix.sdmv2.updates.maps;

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
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.repositories.CustomersRepository;
import com.pelranix.sdmv2.repositories.MainRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.utils.gps.ADGGPSTracker;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MapView  extends AppCompatActivity implements OnMapReadyCallback {
    GoogleMap googleMap;
    /**
     * Remains 0 when no GPS fix is obtained; the marker and zoom code treat a zero coordinate as
     * missing.
     */
    double myLatitude = 0;
    double myLongitude = 0;
    ArrayList<CustomersController> customers=new ArrayList<>();;
    /**
     * Trimmed extra value or "", never null once onCreate has run.
     */
    String customerCode;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        try{
            // A rejected orientation request is ignored so the map still loads.
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch (Exception ignored){}
        setContentView(R.layout.view_map);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());
        Bundle extras = getIntent().getExtras();
        customerCode = extras != null && extras.containsKey("customer_code")?extras.getString("customer_code","").trim():"";
        // A weak reference, so this shared field does not keep the activity from being collected.
        Repository._Activity = new WeakReference<>(this);
        SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Markers are loaded only through onMapReady, so no fragment means no markers.
        if (map != null) map.getMapAsync(this);
    }

    /**
     * Active from creation, routing every back press to closeWindow.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {

        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }

    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try{
            this.googleMap = googleMap;
            setMapUi();
            // The map must be assigned before markers load, because addMarker and zoomToLocation
            // do nothing while googleMap is null.
            initializeMarkerOptions();
        }catch (Exception e){
            new HandleTryCatchException(this,this,e);
        }
    }

    //menu superior
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_map, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.item_return:
                MainRepository.goToMain();
                return true;
            case R.id.item_map_type:
                changeMapType();
                return true;
            case R.id.item_list_customers:
                CustomersRepository.goToCustomerList();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public  void closeWindow(){
        // With a customer code, the dashboard for that customer is reopened instead of going to
        // the main screen.
        if(customerCode != null && !customerCode.isEmpty()){
            ArrayList<String[]> extras = new ArrayList<>();
            extras.add(new String[]{"customer_code"});
            extras.add(new String[]{customerCode});
            // The first array holds the key and the second the value, at matching positions.
            new ADGCloseAndStartActivity(this,false, CustomerDashActivity.class, R.string.app_name_large, extras);
        }else{
            MainRepository.goToMain();
        }
    }
    private void setMapUi() {
        if(googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Either fine or coarse location is enough to enable the location layer, which
            // requires one of them; otherwise the map keeps its default controls.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setRotateGesturesEnabled(true);
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
            }
        }
    }

    private void initializeMarkerOptions() {
        try{
            //Get current position
            getCurrentLocation();
            if(myLatitude !=0 && myLongitude !=0){
                // Hue 30 draws the device's own pin in orange, which sets it apart from the
                // customer pins.
                addMarker(new LatLng(myLatitude, myLongitude),"Aquí estoy yo","",30);
            }else{
                FancyToast.makeText(this,"No se pudo obtener tu localización", FancyToast.LENGTH_LONG, FancyToast.WARNING,false).show();
            }

            //Recorrer cada uno de los clientes obtenido
            getCustomers();
            if(customers != null && !customers.isEmpty()){
                for(CustomersController customer : customers){
                    // parseDouble throws on a null, empty or non-numeric coordinate. That customer
                    // is then skipped and the loop goes on with the next one.
                    try{
                    // Hue 0 gives a red pin, with the customer's name as the title and the address
                    // as the snippet.
                    addMarker(new LatLng(Double.parseDouble(customer.getCustomerLatitudeString()),Double.parseDouble(customer.getCustomerLongitudeString())), customer.getCustomerName(),customer.getCustomerAddress(),0);
                    // equals compares the codes exactly while the query compared trimmed values,
                    // so a stored code that differs only by spaces takes the else branch. Each
                    // parsed row moves the camera, so it ends wherever the last row sent it.
                    if(!customerCode.isEmpty() && customerCode.equals(customer.getCustomerCode())){
                        zoomToLocation(Double.parseDouble(customer.getCustomerLatitudeString()),Double.parseDouble(customer.getCustomerLongitudeString()));
                    }else{
                        zoomToLocation(myLatitude, myLongitude);
                    }
                    }catch (NumberFormatException | NullPointerException ignored){}
                }
            }else{
                // With no customers, only the device's position is used, and that only if a fix
                // exists.
                zoomToLocation(myLatitude, myLongitude);
            }
        }catch (Exception e){
            new HandleTryCatchException(this,this,e);
        }
    }
    private void addMarker(LatLng markerLocation, String tittle,String snippet,float color) {
        if(googleMap != null) {
            MarkerOptions markerOptions = new MarkerOptions().position(markerLocation).title(tittle).snippet(snippet).icon(BitmapDescriptorFactory.defaultMarker(color));
            googleMap.addMarker(markerOptions);
        }
    }
    private void zoomToLocation(double latitude,double longitude) {
        // Zero in either coordinate counts as unknown: (4.6, 0) leaves the camera where it is.
        if(googleMap != null && latitude !=0 && longitude!= 0) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude))
                    .zoom(15).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    private void getCustomers(){
        DeviceSettingsController deviceSettingsController = new DeviceSettingsModel(this).getDeviceSettings();
        // Single quotes in the code are doubled before it is placed in the condition, so AB'7
        // yields TRIM('AB''7'); an empty code sends "" and fetches all map customers.
        customers = new CustomersModel(this,deviceSettingsController).getCustomerForMap(!customerCode.isEmpty()?" AND TRIM(c."+CustomersModel.getKeyCustomerCode()+") = TRIM('"+customerCode.replace("'","''")+"')":"");
    }

    private void getCurrentLocation(){
        ADGGPSTracker gps = new ADGGPSTracker(this);
        // When location is unavailable, the user is prompted through the settings alert and the
        // coordinates stay at their earlier values.
        if (!gps.canGetLocation()){
            gps.showSettingsAlert();
        }else{
            myLatitude = gps.getLatitude();
            myLongitude = gps.getLongitude();
        }
    }

    private void changeMapType(){
        if(googleMap != null) {
            // Each call moves one step through normal, hybrid, satellite and terrain and then back
            // to normal; other types are not changed.
            switch (googleMap.getMapType()){
                case GoogleMap.MAP_TYPE_NORMAL:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                case GoogleMap.MAP_TYPE_SATELLITE:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                case GoogleMap.MAP_TYPE_TERRAIN:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case GoogleMap.MAP_TYPE_HYBRID:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
            }
        }
    }
}
