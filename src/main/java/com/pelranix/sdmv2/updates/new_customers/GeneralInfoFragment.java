/*
 * Builds the general-information tab of a customer form. It inflates the layout, binds its views,
 * fills the area, route and day spinners from database models, asks the device for coordinates,
 * and then copies an existing customer's data into the form. A photo can come from the camera or
 * from the gallery. Both result launchers pass the bitmap to SetPhoto, which stores the bytes in
 * _Photo for the preview and delete buttons. Inside linkObjectView the spinner lists must be
 * loaded before SetCustomer reselects entries in them. When the customer's status is non-zero,
 * every edit field, spinner and button is disabled, so the form becomes read-only.
 */
package com.pelranix.sdmv2.updates.new_customers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGSpinner;
import com.pelranix.sdmv2.controllers.AreasController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DaysController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.RoutesController;
import com.pelranix.sdmv2.models.receivables.AreasModel;
import com.pelranix.sdmv2.models.receivables.DaysModel;
import com.pelranix.sdmv2.models.receivables.RoutesModel;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.gps.ADGGPSTracker;
import com.pelranix.sdmv2.utils.image.ImageUtil;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;

public class GeneralInfoFragment extends Fragment {
    View rootView;

    EditText editTextCustomerName;
    EditText editTextCustomerRNC;
    EditText editTextCustomerOwner;
    EditText editTextCustomerOwnerIdentification;
    EditText editTextCustomerPhone;
    EditText editTextCustomerLatitude;
    EditText editTextCustomerLongitude;
    EditText editTextAdministrator;
    EditText editTextCustomerAddress;
    EditText editTextNotes;
    TextView TextViewPhoto;
    ImageButton photoButton;
    ImageButton photoPreviewButton;
    ImageButton photoDeleteButton;
    ImageButton photoStorageButton;

    Spinner spinnerCustomerArea;
    Spinner spinnerCustomerRoute;
    Spinner spinnerCustomerDay;

    Button button_load_geolocation;

    /**
     * Current photo as the bytes returned by ImageUtil.getByteArray, possibly resized. Null means
     * no photo is loaded, and deletePhoto checks for exactly that.
     */
    byte[] _Photo = null;

    DeviceSettingsController deviceSettings;
    CustomersController customer;

    /**
     * Raw records from the models; only their list forms below are handed to the spinners.
     */
    ArrayList<AreasController> areasList;
    ArrayList<RoutesController> routesList;
    ArrayList<DaysController> dayList;

    /**
     * Row lists given to ADGSpinner, kept as fields so SetCustomer can refill the same spinners
     * with a different selected code.
     */
    ArrayList<ArrayList<String>> areasLists;
    ArrayList<ArrayList<String>> routesLists;
    ArrayList<ArrayList<String>> daysLists;


    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started. Launching it from inside a click handler works because the
     * registration already exists.
     */
    ActivityResultLauncher<Intent> activityResultLauncherCamera = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // There are no request codes
                    Intent data = result.getData();
                    if (data != null) {
                        // Without an output URI in the intent, the camera app returns only a small
                        // thumbnail bitmap under the "data" extra, so that thumbnail is what gets
                        // stored.
                        SetPhoto((Bitmap) data.getExtras().get("data"));

                    }
                }
            });

    ActivityResultLauncher<Intent> activityResultLauncherStorage = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Uri image_uri = data.getData();
                        if (image_uri != null) {
                            // uriToBitmap may yield null; SetPhoto then shows an error toast
                            // instead of storing anything.
                            SetPhoto(ImageUtil.uriToBitmap(getActivity(), image_uri));
                        }
                    }
                }
            });


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.new_customer_general_info, container, false);

        linkObjectView();

        return rootView;
    }

    public void linkObjectView() {
        editTextCustomerName = rootView.findViewById(R.id.editTextCustomerName);
        editTextCustomerRNC = rootView.findViewById(R.id.editTextCustomerRNC);
        editTextCustomerOwner = rootView.findViewById(R.id.editTextCustomerOwner);
        editTextCustomerOwnerIdentification = rootView.findViewById(R.id.editTextCustomerOwnerIdentification);
        editTextCustomerPhone = rootView.findViewById(R.id.editTextCustomerPhone);
        editTextCustomerLatitude = rootView.findViewById(R.id.editTextCustomerLatitude);
        editTextCustomerLongitude = rootView.findViewById(R.id.editTextCustomerLongitude);
        editTextAdministrator = rootView.findViewById(R.id.editTextAdministrator);
        editTextCustomerAddress = rootView.findViewById(R.id.editTextCustomerAddress);
        editTextNotes = rootView.findViewById(R.id.editTextNotes);
        spinnerCustomerArea = rootView.findViewById(R.id.spinnerCustomerArea);
        spinnerCustomerRoute = rootView.findViewById(R.id.spinnerCustomerRoute);
        spinnerCustomerDay= rootView.findViewById(R.id.spinnerCustomerDay);
        TextViewPhoto= rootView.findViewById(R.id.TextViewPhoto);
        photoDeleteButton= rootView.findViewById(R.id.photoDeleteButton);
        photoButton= rootView.findViewById(R.id.photoButton);
        photoPreviewButton= rootView.findViewById(R.id.photoPreviewButton);
        photoStorageButton= rootView.findViewById(R.id.photoStorageButton);

        photoDeleteButton.setOnClickListener(view->{deletePhoto();});
        photoButton.setOnClickListener(view->{getPhotoFromCamera();});
        photoPreviewButton.setOnClickListener(view->{CreateDialog.previewImage(getActivity(),_Photo);});
        photoStorageButton.setOnClickListener(view->{getPhotoFromStorage();});

        button_load_geolocation = rootView.findViewById(R.id.button_load_geolocation);
        button_load_geolocation.setOnClickListener(view -> {SetLocation();});


        // Order matters: the spinners are filled with default selections first, a location lookup
        // is started, and only then does SetCustomer overwrite fields for an existing customer.
        fillObjectsViewFromDatabase();
        SetLocation();
        SetCustomer();
    }

    public void fillObjectsViewFromDatabase() {
        AreasModel areasModel = new AreasModel(getActivity(), deviceSettings);
        areasList = areasModel.getAllAreas();
        areasLists = areasModel.getAllAreasList(areasList);
        // "0" is the code passed as the initial selection; SetCustomer later reselects using the
        // customer's own codes.
        ADGSpinner.FillAndSelectedSpinner(getActivity(), spinnerCustomerArea, areasLists, "0");


        RoutesModel routesModel = new RoutesModel(getActivity(), deviceSettings);
        routesList = routesModel.getAllRoutes();
        routesLists = routesModel.getAllRoutesLists(routesList);
        ADGSpinner.FillAndSelectedSpinner(getActivity(), spinnerCustomerRoute, routesLists, "0");

        // Unlike the area and route models, the days model is built without device settings.
        DaysModel daysModel = new DaysModel(getActivity());
        dayList = daysModel.getAllDays();
        daysLists = daysModel.getAllDaysLists(dayList);
        ADGSpinner.FillAndSelectedSpinner(getActivity(), spinnerCustomerDay, daysLists, "0");
    }

    /**
     * Shows the progress bar, checks network availability, and on success reads the GPS tracker
     * into the latitude and longitude fields. Every exit path hides the progress bar again through
     * runnableNegative.
     */
    private void SetLocation() {
        if(getActivity()!=null){
            getActivity().runOnUiThread(()->{
                rootView.findViewById(R.id.progressBarGeolocation).setVisibility(View.VISIBLE);
            });
        }

        // Shared "finish" action that hides the progress bar. It is the negative callback for the
        // connectivity check, and it also runs after the GPS branch either fails or succeeds.
        Runnable runnableNegative=()->{
            rootView.findViewById(R.id.progressBarGeolocation).setVisibility(View.INVISIBLE);
        };

        Runnable runnableConnectivity = () -> {
            ADGGPSTracker gps;
            gps = new ADGGPSTracker(getActivity());

            // check if GPS enabled
            if (!gps.canGetLocation()) {
                // The bar is hidden before the settings alert opens so it does not keep spinning
                // behind the dialog.
                runnableNegative.run();
                // GPS or Network is not enabled
                gps.showSettingsAlert();

            } else {
                // Coordinates are written as String.valueOf of the tracker values, so a latitude
                // of 18.47 becomes the text "18.47".
                editTextCustomerLatitude.setText(String.valueOf(gps.getLatitude()));
                editTextCustomerLongitude.setText(String.valueOf(gps.getLongitude()));
                runnableNegative.run();
            }
        };

        Connectivity.isNetworkAvailable(getActivity(), true, false, runnableConnectivity,runnableNegative);
    }


    private void deletePhoto(){
        // Clearing requires a yes/no confirmation; with no photo loaded, the user only gets a
        // warning toast.
        if(_Photo != null)
            CreateDialog.YesNo(getActivity(),"Eliminar foto","¿Desea eliminar la foto?",()->{
                _Photo=null;
                // Resets the label to the "not loaded" string so the text matches _Photo being
                // null.
                TextViewPhoto.setText(R.string.transfer_voucher_not_loaded);
            });
        else{
            FancyToast.makeText(getContext(), "Foto no cargada.", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
        }
    }

    private void getPhotoFromCamera(){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activityResultLauncherCamera.launch(cameraIntent);
    }

    private void getPhotoFromStorage(){
        // ACTION_PICK on the external images collection lets the user choose an existing picture;
        // the chosen URI arrives in activityResultLauncherStorage.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activityResultLauncherStorage.launch(galleryIntent);
    }

    /**
     * Converts the bitmap to bytes, shrinks large results, and updates the label. It is also
     * reused by SetCustomer to load a stored photo, so that path shows the same success toast.
     */
    private void SetPhoto(Bitmap bitmap){
        if(bitmap != null){
            _Photo= ImageUtil.getByteArray(bitmap);

            // Only arrays over 500000 bytes are resized. For example, a 1200000-byte array goes
            // through ImageUtil.resize once and the result is not checked again, while a
            // 400000-byte array is kept unchanged.
            if(_Photo.length > 500000){
                _Photo= ImageUtil.resize(_Photo);
            }
            TextViewPhoto.setText(R.string.photo_loaded);
            FancyToast.makeText(getActivity(), "Foto cargada.", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
        }
        else{
            FancyToast.makeText(getActivity(), "Foto no pudo ser cargada.", FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
        }
    }

    private void SetCustomer(){

        // An ID of 0 leaves the form with the defaults from fillObjectsViewFromDatabase and the
        // location lookup, and leaves every control enabled.
        if(customer.getCustomerID()==0)
            return;

        editTextCustomerName.setText(customer.getCustomerName());
        editTextCustomerRNC.setText(customer.getCustomerRNC());
        // The administrator field is filled from the customer's city name.
        editTextAdministrator.setText(customer.getCustomerCityName());
        editTextCustomerOwner.setText(customer.getCustomerOwnerOrContact());
        editTextCustomerOwnerIdentification.setText(customer.getCustomerOwnerIdentification());
        editTextCustomerPhone.setText(customer.getCustomerPhone());
        editTextCustomerAddress.setText(customer.getCustomerAddress());
        // Refills each spinner with the same lists but selects the customer's code. The day ID is
        // converted to a String so it can be compared with the list codes in the same way as the
        // area and route codes.
        ADGSpinner.FillAndSelectedSpinner(getActivity(), spinnerCustomerArea, areasLists, customer.getCustomerAreaCode());
        ADGSpinner.FillAndSelectedSpinner(getActivity(), spinnerCustomerRoute, routesLists, customer.getCustomerRouteCode());
        ADGSpinner.FillAndSelectedSpinner(getActivity(), spinnerCustomerDay, daysLists,String.valueOf(customer.getCustomerDayID()));
        editTextNotes.setText(customer.getNotes());
        // These stored coordinates replace whatever the location lookup has written, as long as
        // that lookup has already finished.
        editTextCustomerLatitude.setText(String.valueOf(customer.getCustomerLatitude()));
        editTextCustomerLongitude.setText(String.valueOf(customer.getCustomerLongitude()));
        // Only a non-empty stored photo is decoded. An empty array leaves _Photo null and the
        // label unchanged.
        if(customer.getPhoto()!=null && customer.getPhoto().length>0)
            SetPhoto(ImageUtil.getFromByteArray(customer.getPhoto()));
        // Status 0 keeps the customer editable; any other status disables every field and button,
        // including the photo preview button.
        editTextCustomerName.setEnabled(customer.getCustomerStatus()==0);
        editTextCustomerRNC.setEnabled(customer.getCustomerStatus()==0);
        editTextAdministrator.setEnabled(customer.getCustomerStatus()==0);
        editTextCustomerOwner.setEnabled(customer.getCustomerStatus()==0);
        editTextCustomerOwnerIdentification.setEnabled(customer.getCustomerStatus()==0);
        editTextCustomerPhone.setEnabled(customer.getCustomerStatus()==0);
        editTextCustomerAddress.setEnabled(customer.getCustomerStatus()==0);
        spinnerCustomerArea.setEnabled(customer.getCustomerStatus()==0);
        spinnerCustomerRoute.setEnabled(customer.getCustomerStatus()==0);
        spinnerCustomerDay.setEnabled(customer.getCustomerStatus()==0);
        editTextNotes.setEnabled(customer.getCustomerStatus()==0);
        editTextCustomerLatitude.setEnabled(customer.getCustomerStatus()==0);
        editTextCustomerLongitude.setEnabled(customer.getCustomerStatus()==0);
        photoDeleteButton.setEnabled(customer.getCustomerStatus()==0);
        photoButton.setEnabled(customer.getCustomerStatus()==0);
        photoPreviewButton.setEnabled(customer.getCustomerStatus()==0);
        photoStorageButton.setEnabled(customer.getCustomerStatus()==0);
        button_load_geolocation.setEnabled(customer.getCustomerStatus()==0);

    }
}
