/*
 * Shows one customer record from the local database, found by the code passed in the launching
 * intent, and lets the user change and save only its latitude and longitude. onCreate sets up the
 * layout and back handling. linkObjectView then finds the fields, strips key listeners and calls
 * fillObjectsViewFromDatabase, which loads the record into the shared customer field and adds
 * watchers that copy typed coordinates back into it. The GPS button overwrites both coordinates
 * from the tracker. Save asks for confirmation, writes the geolocation through CustomersModel and,
 * when the settings flag is 1, sends customer data to the host after network and serial checks.
 */
package com.pelranix.sdmv2.views.forms;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGViewObjects;
import com.pelranix.sdmv2.controllers.AreasController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DaysController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.controllers.RoutesController;
import com.pelranix.sdmv2.controllers.TypesPriceController;
import com.pelranix.sdmv2.models.receivables.AreasModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.DaysModel;
import com.pelranix.sdmv2.models.receivables.RoutesModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.TypesPriceModel;
import com.pelranix.sdmv2.repositories.CustomersRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.sync.CustomerSendSync;
import com.pelranix.sdmv2.updates.sync.SyncBaseModel;
import com.pelranix.sdmv2.updates.user_serial.UserSerialApi;
import com.pelranix.sdmv2.utils.device_info.DeviceInfo;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.gps.ADGGPSTracker;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.google.android.material.button.MaterialButton;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.text.DecimalFormat;

public class CustomerForm extends SDMActivity {
  /**
   * Customer code taken from the intent extra "customer_code", trimmed; it is the empty string
   * when the extra is absent, and it is the key for the database lookup.
   */
  String CustomerCode;
  /**
   * Loaded record shared by the coordinate watchers, the GPS callback, the map menu item and
   * saveGeolocationData, so a coordinate change made in any of them lands in the object that gets
   * saved; null when the lookup found nothing.
   */
  CustomersController customer;
  //Campos
  EditText editTextCustomerName, editTextCustomerOwnerOrContact, editTextCustomerPhones, editTextCustomerTown, editTextCustomerAddress,
    editTextCustomerLatitude, editTextCustomerLongitude, editTextCustomerRnc, editTextCustomerCreditLimited, editTextCustomerBalance,
    editTextCustomerPercentDiscount, editTextCustomerDay, editTextCustomerArea, editTextCustomerRoute, editTextCustomerTypePrice;

  /**
   * Sends the system back gesture through closeWindow, so leaving the form always reopens the
   * customer list rather than just finishing this activity.
   */
  private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
    @Override
    public void handleOnBackPressed() {closeWindow();}
  }; // onBackPressedCallback

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.form_customer);
    getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    //------------------------------------------------------------
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    //------------------------------------------------------------
    //Volver atras con para icono de inicio
    toolbar.setNavigationOnClickListener(view -> closeWindow());
    //Obtiene los valores desde otros activitys
    Bundle bundle = getIntent().getExtras();
    // The containsKey test and the "" default keep CustomerCode non-null, so the trim call cannot
    // fail and the lookup always receives a string.
    CustomerCode = bundle != null && bundle.containsKey("customer_code") ? bundle.getString("customer_code", "").trim() : "";
    //------------------------------------------------------------
    linkObjectView();
  }

  private void closeWindow() {
    // Returns to CustomersList through ADGCloseAndStartActivity; the same helper is called with
    // false when the customer is missing.
    new ADGCloseAndStartActivity(this, true, CustomersList.class, R.string.app_name_large);
  }

  //region Menu

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_view_customers, menu);
    return true;
  } //onCreateOptionsMenu

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    //Verificama si el modulo de mapas esta disponible.
    if (!Repository.showModule(Modules.getMaps_module_code())) menu.getItem(0).setEnabled(false);
    return true;
  } // onPrepareOptionsMenu

  //Evento para cualquier MenuItem seleccionado en el action bar
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.item_save: save();return true;
      // Passes the current customer field, so the map shows the coordinates as last edited or
      // loaded from GPS, even before they are saved.
      case R.id.item_map: CustomersRepository.viewCustomerInMap(this, this.customer);return true;
    }
    return(super.onOptionsItemSelected(item));
  } //onOptionsItemSelected
  //endregion.

  //region Methods

  private void save() {
    // saveGeolocationData runs only when the user answers yes; declining leaves the database
    // untouched while the edited coordinates stay in memory.
    CreateDialog.YesNo(this, getString(R.string.app_name_large), getString(R.string.dialog_cofirm_message_save), this::saveGeolocationData);
  } // save

  /**
   * Every field must be found before fillObjectsViewFromDatabase runs, because that method writes
   * text into all of them and attaches watchers to the two coordinate fields.
   */
  public void linkObjectView() {
    editTextCustomerName = findViewById(R.id.editTextCustomerName);
    editTextCustomerOwnerOrContact = findViewById(R.id.editTextCustomerOwnerOrContact);
    editTextCustomerPhones = findViewById(R.id.editTextCustomerPhones);
    editTextCustomerTown = findViewById(R.id.editTextCustomerTown);
    editTextCustomerAddress = findViewById(R.id.editTextCustomerAddress);
    editTextCustomerLatitude = findViewById(R.id.editTextCustomerLatitude);
    editTextCustomerLongitude = findViewById(R.id.editTextCustomerLongitude);
    editTextCustomerRnc = findViewById(R.id.editTextCustomerRnc);
    editTextCustomerArea = findViewById(R.id.editTextCustomerArea);
    editTextCustomerRoute = findViewById(R.id.editTextCustomerRoute);
    editTextCustomerCreditLimited = findViewById(R.id.editTextCustomerCreditLimited);
    editTextCustomerBalance = findViewById(R.id.editTextCustomerBalance);
    editTextCustomerPercentDiscount = findViewById(R.id.editTextCustomerPercentDiscount);
    editTextCustomerDay = findViewById(R.id.editTextCustomerDay);
    editTextCustomerTypePrice = findViewById(R.id.editTextCustomerTypePrice);
    MaterialButton button_load_geolocation = findViewById(R.id.button_load_geolocation);
    button_load_geolocation.setOnClickListener(buttonClickEvent);
    //--------------------------------------------------------------------------------------------
    //Elimina el listener a los object EditText
    setKeyListenerNull();
    //--------------------------------------------------------------------------------------------
    fillObjectsViewFromDatabase();
  } // linkObjectView

  public void setKeyListenerNull() {
    int[] objects_not_include = {R.id.editTextCustomerLatitude, R.id.editTextCustomerLongitude};
    // Works on every view under LinearLayoutCustomers except the two ids listed, which keeps
    // latitude and longitude as the only fields that take typing.
    ADGViewObjects.setKeyListenerNull((ViewGroup) findViewById(R.id.LinearLayoutCustomers), objects_not_include);
  } // setKeyListenerNull

  public void fillObjectsViewFromDatabase() {
    // The result decides the whole form: non-null fills the fields, null sends the user back to
    // the list.
    this.customer = new CustomersModel(this, this.deviceSetting).getCustomerByCodeNew(CustomerCode, true, null);
    //----------------------------------------------------------------------------
    if (this.customer != null) {
      // Shows code and name together, e.g. code "C01" and name "Shop" give "C01 - Shop".
      this.editTextCustomerName.setText(this.customer.getCustomerCode() + " - " + this.customer.getCustomerName());
      this.editTextCustomerOwnerOrContact.setText(this.customer.getCustomerOwnerOrContact());
      this.editTextCustomerPhones.setText(this.customer.getCustomerPhone());
      // The town field shows the numeric city ID as text, not a city name.
      this.editTextCustomerTown.setText(String.valueOf(this.customer.getCustomerCityID()));
      this.editTextCustomerAddress.setText(this.customer.getCustomerAddress());
      this.editTextCustomerRnc.setText(this.customer.getCustomerRNC());
      this.editTextCustomerLatitude.setText(String.valueOf(this.customer.getCustomerLatitude()));
      this.editTextCustomerLongitude.setText(String.valueOf(this.customer.getCustomerLongitude()));
      // The pattern "#,###.00" always gives two decimals and grouping, e.g. 1234.5 becomes
      // "1,234.50" and 0.5 becomes ".50" with no leading zero; separators follow the default
      // locale.
      this.editTextCustomerBalance.setText(new DecimalFormat("#,###.00").format(this.customer.getCustomerBalance()));
      this.editTextCustomerCreditLimited.setText(new DecimalFormat("#,###.00").format(this.customer.getCustomerCreditLimited()));
      this.editTextCustomerPercentDiscount.setText(new DecimalFormat("#,###.00").format(this.customer.getCustomerPercentDiscount()));
      // Area and route are looked up by the customer's codes and shown as "code - name", like the
      // customer name.
      AreasController area = new AreasModel(this, this.deviceSetting).getArea(this.customer.getCustomerAreaCode());
      this.editTextCustomerArea.setText(area.getAreaCode() + " - " + area.getAreaName());
      RoutesController route = new RoutesModel(this, this.deviceSetting).getRoute(this.customer.getCustomerRouteCode());
      this.editTextCustomerRoute.setText(route.getRouteCode() + " - " + route.getRouteName());
      DaysController daysController = new DaysModel(this).getDay(customer.getCustomerDayID());
      this.editTextCustomerDay.setText(daysController.getDayName());
      //----------------------------------------------------------------------------
      TypesPriceController typePrice = new TypesPriceModel(this).getTypePrice(this.customer.getCustomerCompanyID(), this.customer.getCustomerTypePriceID());
      this.editTextCustomerTypePrice.setText(typePrice.getTypePricePriceName());
      //----------------------------------------------------------------------------
      //Listener para capturar los cambios por incripcion de usuario.
      //----------------------------------------------------------------------------
      this.editTextCustomerLatitude.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
          try {
            // Text that does not parse, such as "" or "-" while typing, throws
            // NumberFormatException, which is caught; the customer then keeps its previous
            // latitude.
            customer.setCustomerLatitude(Double.parseDouble(s.toString().trim()));
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
        }
      });
      //----------------------------------------------------------------------------
      this.editTextCustomerLongitude.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
          try {
            // Same rule as latitude: text that does not parse leaves the stored longitude
            // unchanged.
            customer.setCustomerLongitude(Double.parseDouble(s.toString().trim()));
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
        }
      });
    } else {
      // No record for the code: the form reopens the list and shows a warning toast instead of
      // showing empty fields.
      new ADGCloseAndStartActivity(this, false, CustomersList.class, R.string.app_name_large);
      FancyToast.makeText(this, getString(R.string.customer_toast_not_exists), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
    }
  } // fillObjectsViewFromDatabase

  public void saveGeolocationData() {
    // A result above 0 counts as success; 0 or below shows the error toast and skips any sync.
    long result = new CustomersModel(this, this.deviceSetting).updateCustomerGeolocation(this.customer);
    if (result > 0) {
      FancyToast.makeText(this, getString(R.string.toast_geolocation_saved_sucess), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
      // Automatic sending happens only when the setting equals exactly 1; any other value saves
      // locally only.
      if (this.settingsController.getSyncTransactionCompleted() == 1) sync(); //Verificar si se pueden sincronizar las transacciones.
    } else FancyToast.makeText(this, getString(R.string.toast_geolocation_saved_error), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
  } // saveGeolocationData

  private void sync() {
    // The first callback runs when a network is available; the second only shows the no-connection
    // toast.
    Connectivity.isNetworkAvailable(CustomerForm.this, false, false, () -> {
      HostsController host = new HostsModel(this).getHost();
      // Both the device IMEI-or-serial string and the host's user serial must be non-empty, since
      // matches("") is true only for an empty string; otherwise the method ends without any
      // message.
      if(!DeviceInfo.getImeiOrSerialString(this).trim().matches("") && !host.getUserSerial().trim().matches("")) {
        UserSerialApi.CheckSerial(this, DeviceInfo.getImeiOrSerialString(this).trim(), host.getUserSerial().trim(), () -> {
          // Clears the static SyncBaseModel.syncLog before CustomerSendSync starts for this host,
          // so the send starts with a fresh log.
          SyncBaseModel.syncLog = null;
          new CustomerSendSync(this, host.getHostID(), null);
        }, null);
      }
    },
      () -> FancyToast.makeText(this, "No existe conexi\u00f3n a Internet o Plan de datos para el dispositivo.", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show());
  } // sync

  /**
   * One listener dispatches on view id; only the geolocation button is registered with it.
   */
  View.OnClickListener buttonClickEvent = v -> {
    if (v.getId() == R.id.button_load_geolocation) loadGeolocation();
  }; // buttonClickEvent

  private void loadGeolocation() {
    // Uses the one-flag, one-callback overload of isNetworkAvailable, so nothing here handles the
    // no-network case.
    Connectivity.isNetworkAvailable(CustomerForm.this, true, () -> {
      ADGGPSTracker gps = new ADGGPSTracker(CustomerForm.this);
      // When the tracker cannot get a location, the user is sent to the settings alert and the
      // coordinates stay as they were.
      if(!gps.canGetLocation()) {
        gps.showSettingsAlert();
      } else {
        customer.setCustomerLatitude(gps.getLatitude());
        customer.setCustomerLongitude(gps.getLongitude());
        // setText also fires the watchers, which parse the same values back into customer, so the
        // object and the fields stay equal.
        editTextCustomerLatitude.setText(String.valueOf(customer.getCustomerLatitude()));
        editTextCustomerLongitude.setText(String.valueOf(customer.getCustomerLongitude()));
      }
    });
  } // loadGeolocation

  //endregion
} //CustomerForm
