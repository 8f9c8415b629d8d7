/*
 * Shows a map with the device's own position as one orange marker and the customers as clustered
 * items, and can centre on a single customer whose code arrives in the "customer_code" extra.
 * onCreate reads that code and requests the map asynchronously. onMapReady then stores the map,
 * sets its controls, builds the cluster manager and loads the markers, in that order, because
 * loading adds items to the cluster manager. The GPS fix and the customer list are held in fields,
 * with 0 standing for an unknown coordinate. Back, toolbar navigation and the return menu item all
 * lead to the main screen.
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
import com.pelranix.sdmv2.utils.InsetsUtils;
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
import com.google.maps.android.clustering.ClusterManager;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MapClusterActivity extends AppCompatActivity implements OnMapReadyCallback {
    GoogleMap googleMap;
    /**
     * Stays 0 until getCurrentLocation gets a fix; a zero in either coordinate is later read as
     * "unknown" both by the own-marker check and by zoomToLocation.
     */
    double myLatitude = 0;
    double myLongitude = 0;
    ArrayList<CustomersController> customers=new ArrayList<>();;
    /**
     * Trimmed code from the launching intent, or "" when the extra is absent, so it is never null
     * after onCreate and later isEmpty calls need no null check.
     */
    String customerCode;
    /**
     * Created in setUpCluster once the map is ready; addItem dereferences it, so it must exist
     * before customers are loaded.
     */
    private ClusterManager<MyItem> clusterManager;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        try{
            // Any failure to lock portrait is swallowed so the screen still opens.
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch (Exception ignored){}
        setContentView(R.layout.view_map);
        InsetsUtils.applyAutoInsets(this);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());
        Bundle extras = getIntent().getExtras();
        customerCode = extras != null && extras.containsKey("customer_code")?extras.getString("customer_code","").trim():"";
        // Held weakly, so the shared reference does not keep this activity alive after it
        // finishes.
        Repository._Activity = new WeakReference<>(this);
        SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Loading happens later in onMapReady; if the fragment is missing, no markers are ever
        // loaded.
        if (map != null) map.getMapAsync(this);
    }

    /**
     * Enabled from the start, so every back press goes to closeWindow instead of the default
     * finish.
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
            // setUpCluster needs googleMap assigned first, and initializeMarkerOptions needs the
            // cluster manager, so these three calls cannot be reordered.
            setMapUi();
            setUpCluster();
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
        MainRepository.goToMain();
    }

    private void setMapUi() {
        if(googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // setMyLocationEnabled needs fine or coarse location permission, so it and the control
            // settings run only when one is granted; otherwise the map keeps its default controls.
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
                // Hue 30 gives an orange pin; it goes straight onto the map, outside the cluster
                // manager, so it is never merged into a cluster.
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
                    addItem(Double.parseDouble(customer.getCustomerLatitudeString()),Double.parseDouble(customer.getCustomerLongitudeString()),customer.getCustomerName(),customer.getCustomerAddress());
                    // When a code was given the query already filtered to it, so this normally
                    // matches the one row and centres on that customer at zoom 15; if the
                    // coordinates fail to parse, the camera does not move.
                    if(!customerCode.isEmpty() && customerCode.equals(customer.getCustomerCode())){
                        zoomToLocation(Double.parseDouble(customer.getCustomerLatitudeString()),Double.parseDouble(customer.getCustomerLongitudeString()));
                    }
                    }catch (NumberFormatException | NullPointerException ignored){}
                }
            }
            // Without a code the view centres on the device; when no fix was obtained,
            // zoomToLocation ignores the zeros and the camera stays put.
            if(customerCode.isEmpty()){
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
        // Zero in either coordinate means "no position", so for example (0, -74.1) returns without
        // moving the camera.
        if(googleMap != null && latitude !=0 && longitude!= 0) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude))
                    .zoom(15).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    private void getCustomers(){
        DeviceSettingsController deviceSettingsController = new DeviceSettingsModel(this).getDeviceSettings();
        // Extra SQL condition handed to CustomersModel; single quotes are doubled, so a code AB'7
        // becomes TRIM('AB''7'), and an empty code passes "" for no filter.
        customers = new CustomersModel(this,deviceSettingsController).getCustomerForMap(!customerCode.isEmpty()?" AND TRIM(c."+CustomersModel.getKeyCustomerCode()+") = TRIM('"+customerCode.replace("'","''")+"')":"");
    }

    private void getCurrentLocation(){
        ADGGPSTracker gps = new ADGGPSTracker(this);
        // Without a fix the settings alert is shown and the coordinates keep their previous
        // values, which are 0 on the first load.
        if (!gps.canGetLocation()){
            gps.showSettingsAlert();
        }else{
            myLatitude = gps.getLatitude();
            myLongitude = gps.getLongitude();
        }
    }

    private void changeMapType(){
        if(googleMap != null) {
            // Cycles normal to hybrid to satellite to terrain and back to normal; any other type,
            // such as none, is left as it is.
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

    private void setUpCluster() {
        clusterManager = new ClusterManager<>(this, googleMap);
        // The cluster manager reclusters when the camera stops, so queued items appear after the
        // zoom animation or after the user's next pan.
        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnMarkerClickListener(clusterManager);
    }

    private void addItem(double latitude, double longitude) {
        MyItem offsetItem = new MyItem( latitude, longitude);
        clusterManager.addItem(offsetItem);
    }
    /**
     * The title and snippet travel with the position into MyItem; the item is queued in the
     * cluster manager rather than drawn directly.
     */
    private void addItem(double latitude, double longitude,String title, String snipped) {
        MyItem offsetItem = new MyItem( latitude, longitude,title,snipped);
        clusterManager.addItem(offsetItem);
    }
}
