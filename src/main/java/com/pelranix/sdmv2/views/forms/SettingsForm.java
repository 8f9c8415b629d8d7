/*
 * Shows the device's stored settings as checkboxes and spinners, lets the user change them in
 * memory, and then either saves them locally or replaces them with a fresh copy pulled from the
 * configured host. onCreate fills three value lists, binds the widgets and their listeners, and
 * finally calls fillObjectsFromDatabase. That method loads settings row 1 into settingsController
 * and copies it onto the widgets. Checkbox clicks and spinner selections write 1/0 flags or list
 * values back into that same settingsController object, and nothing reaches storage until the Save
 * menu item is confirmed. The Load item posts the session credentials to the host, and Receiving
 * imports settings, users and related tables before refreshing the widgets.
 */
package com.pelranix.sdmv2.views.forms;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGSpinner;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.inventoryAndBilling.SequenceModel;
import com.pelranix.sdmv2.models.system.BanksModel;
import com.pelranix.sdmv2.models.system.CollectorsModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.models.system.UsersCompaniesModel;
import com.pelranix.sdmv2.models.system.UsersModel;
import com.pelranix.sdmv2.models.system.UsersWarehousesModel;
import com.pelranix.sdmv2.models.visits.VisitTypeModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.sdm.DashboardSettings;
import com.pelranix.sdmv2.updates.modules.ModulesByUserModel;
import com.pelranix.sdmv2.updates.returns.ReturnModel;
import com.pelranix.sdmv2.updates.versions.VersionApi;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.pelranix.sdmv2.utils.internet.ADGVolley;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity screen for the settings record; it works on the settingsController object and the
 * deviceSetting value without declaring either, and the models it calls do all reads and writes.
 */
public class SettingsForm extends SDMActivity {

    /**
     * Spinner position-to-value tables; each list holds the strings "1", "2" and "3" in that
     * order, so spinner position p maps to the integer p + 1 through Integer.parseInt.
     */
    public List<String> ListDiscountOrigin = new ArrayList<>();
    public List<String> ListTypesPriceToUse = new ArrayList<>();
    public List<String> ListOrdersType = new ArrayList<>();

    /**
     * Checkbox views bound in linkObjectView; each one mirrors a 0/1 integer flag on
     * settingsController, where 1 means checked.
     */
    CheckBox checkBoxAllowChangeSettings, checkBoxRememberProductSearch, checkBoxRememberClientSearch, checkBoxRememberSelectedProduct,checkBoxOrderBoxes, checkBoxInvoiceBoxes,
             checkBoxRememberSelectedCustomer, checkBoxAddOrdersWithClick, checkBoxAddProductWithClick, checkBoxShowExistence, checkBoxTaxIsIncluded,checkBoxShowOnlyCustomersOfTheDay,
             checkBoxRequireActiveGPS, checkBoxShowImgProducts, checkBoxSyncTransaction,checkBoxQuickOrder,checkBoxQuickBill, checkBoxShowProductExistence,checkBoxAllowDiscountOnOrders,
             checkBoxShowProductWithoutExistence,checkBoxAllowPriceChangesInOrders,checkBoxControlExistenceOrders,checkBoxPrintOrders,checkBoxApplyAutomaticDiscountOnOrders,
             checkBoxAllowPriceChangesOnInvoices,checkBoxControlExistenceInvoices,checkBoxGeolocationRequireInvoices,checkBoxAllowDiscountOnInvoices,checkBoxApplyAutomaticDiscountOnInvoices,
             checkBoxPrintInvoices,checkBoxPrintInvoicesAutomatically,checkBoxReprintInvoices,checkBoxCancelBills;

    /**
     * Spinner views whose selected position is turned into a stored integer through one of the
     * three lists above.
     */
    Spinner spinnerDefaultTypeInvoice, spinnerPricingTypeOnInvoices, spinnerTypeProductPricesOnInvoices,spinnerOriginDiscountBills, spinnerDefaultOrderType, spinnerOriginDiscountOrders,spinnerPricingTypeInOrders, spinnerTypeProductPricesInOrders;

    /**
     * Constructed enabled (true), so the dispatcher routes every system back press here instead of
     * the default finish, giving back the same exit path as the toolbar arrow.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {

        @Override
        public void handleOnBackPressed() {
            closeActivity();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_settings);
        // Registering with this activity as the lifecycle owner ties the callback to the activity,
        // so it stops receiving back presses once the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(SettingsForm.this, onBackPressedCallback);
        //Buttons Toolbar Back
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation arrow uses the same closeActivity path as the system back button, so both
        // leave the screen the same way.
        toolbar.setNavigationOnClickListener(view -> closeActivity());
        // Must run before linkObjectView, because linkObjectView ends in fillObjectsFromDatabase,
        // which looks up spinner positions in these lists; with empty lists the spinner selection
        // and the listeners' get(position) would have nothing to map.
        fillListsArray();
        // Binds views, attaches listeners and then loads the stored settings, so
        // settingsController is set by the time onCreate returns.
        linkObjectView();
    }

    /**
     * Leaves the screen by handing this activity, the DashboardSettings class and the long
     * app-name string to ADGCloseAndStartActivity; unsaved in-memory edits are not written on this
     * path.
     */
    private void closeActivity(){
        new ADGCloseAndStartActivity(SettingsForm.this,true, DashboardSettings.class, R.string.app_name_large);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // The options menu inflated from menu_settings supplies two items; unknown item ids fall
        // through to the superclass so that it can handle them.
        switch(id){
            case R.id.item_load:
                load(); return true;
            case R.id.item_save:
                save(); return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks for confirmation and hands makeWebServicesRequest to the dialog as the action to run,
     * so the network load starts only from that callback.
     */
    private void load(){
        CreateDialog.YesNo(
                SettingsForm.this,
                getString(R.string.app_name_large),
                getString(R.string.alert_dialog_confirm_load_settings),
                this::makeWebServicesRequest);
    }

    /**
     * Same confirmation pattern as load, but the action is saveHost, which writes the current
     * in-memory settings to local storage.
     */
    private void save(){
        CreateDialog.YesNo(
                SettingsForm.this,
                getString(R.string.app_name_large),
                getString(R.string.dialog_cofirm_message_save),
                this::saveHost);
    }

    /**
     * Shared click handler for all checkboxes. Android toggles a CheckBox before calling its click
     * listener, so isChecked() already holds the new state; each case writes 1 for checked and 0
     * for unchecked into settingsController. These writes only change memory until save() is
     * confirmed.
     */
    View.OnClickListener buttonClickEvent = v -> {
        switch(v.getId()){
            case R.id.checkBoxAddOrdersWithClick:
                // Example: a user ticks the box, isChecked() returns true, and
                // setAddOrdersWithClick(1) is stored on settingsController; unticking stores 0.
                if (checkBoxAddOrdersWithClick.isChecked()) settingsController.setAddOrdersWithClick(1); else settingsController.setAddOrdersWithClick(0); break;
            case R.id.checkBoxAddProductWithClick:
                if (checkBoxAddProductWithClick.isChecked()) settingsController.setAddProductWithClick(1); else settingsController.setAddProductWithClick(0); break;
            case R.id.checkBoxAllowDiscountOnInvoices:
                if (checkBoxAllowDiscountOnInvoices.isChecked()) settingsController.setAllowDiscountOnInvoices(1); else settingsController.setAllowDiscountOnInvoices(0); break;
            case R.id.checkBoxAllowDiscountOnOrders:
                if (checkBoxAllowDiscountOnOrders.isChecked()) settingsController.setAllowDiscountOnOrders(1); else settingsController.setAllowDiscountOnOrders(0); break;
            case R.id.checkBoxAllowPriceChangesInOrders:
                if (checkBoxAllowPriceChangesInOrders.isChecked()) settingsController.setAllowPriceChangeInOrders(1); else settingsController.setAllowPriceChangeInOrders(0); break;
            case R.id.checkBoxAllowPriceChangesOnInvoices:
                if (checkBoxAllowPriceChangesOnInvoices.isChecked()) settingsController.setAllowPriceChangeOnInvoices(1); else settingsController.setAllowPriceChangeOnInvoices(0); break;
            case R.id.checkBoxApplyAutomaticDiscountOnInvoices:
                if (checkBoxApplyAutomaticDiscountOnInvoices.isChecked()) settingsController.setApplyAutomaticDiscountOnInvoices(1); else settingsController.setApplyAutomaticDiscountOnInvoices(0); break;
            case R.id.checkBoxApplyAutomaticDiscountOnOrders:
                if (checkBoxApplyAutomaticDiscountOnOrders.isChecked()) settingsController.setApplyAutomaticDiscountOnOrders(1); else settingsController.setApplyAutomaticDiscountOnOrders(0); break;
            case R.id.checkBoxCancelBills:
                if (checkBoxCancelBills.isChecked()) settingsController.setCancelBills(1); else settingsController.setCancelBills(0); break;
            case R.id.checkBoxControlExistenceInvoices:
                if (checkBoxControlExistenceInvoices.isChecked()) settingsController.setControlExistenceInvoices(1); else settingsController.setControlExistenceInvoices(0); break;
            case R.id.checkBoxControlExistenceOrders:
                if (checkBoxControlExistenceOrders.isChecked()) settingsController.setControlExistenceOrder(1); else settingsController.setControlExistenceOrder(0); break;
            case R.id.checkBoxGeolocationRequireInvoices:
                if (checkBoxGeolocationRequireInvoices.isChecked()) settingsController.setGeolocationRequiredInvoices(1); else settingsController.setGeolocationRequiredInvoices(0); break;
            case R.id.checkBoxInvoiceBoxes:
                if (checkBoxInvoiceBoxes.isChecked()) settingsController.setInvoiceBoxes(1); else settingsController.setInvoiceBoxes(0); break;
            case R.id.checkBoxOrderBoxes:
                if (checkBoxOrderBoxes.isChecked()) settingsController.setOrderBoxes(1); else settingsController.setOrderBoxes(0); break;
            case R.id.checkBoxPrintInvoices:
                if (checkBoxPrintInvoices.isChecked()) settingsController.setPrintInvoices(1); else settingsController.setPrintInvoices(0); break;
            case R.id.checkBoxPrintInvoicesAutomatically:
                if (checkBoxPrintInvoicesAutomatically.isChecked()) settingsController.setPrintInvoicesAutomatically(1); else settingsController.setPrintInvoicesAutomatically(0); break;
            case R.id.checkBoxPrintOrders:
                if (checkBoxPrintOrders.isChecked()) settingsController.setPrintOrders(1); else settingsController.setPrintOrders(0); break;
            case R.id.checkBoxQuickBill:
                if (checkBoxQuickBill.isChecked()) settingsController.setQuickBill(1); else settingsController.setQuickBill(0); break;
            case R.id.checkBoxQuickOrder:
                if (checkBoxQuickOrder.isChecked()) settingsController.setQuickOrder(1); else settingsController.setQuickOrder(0); break;
            case R.id.checkBoxRememberClientSearch:
                // The ternary form used in these four cases stores exactly the same 1/0 values as
                // the if/else form used in the others.
                settingsController.setRememberClientSearch(checkBoxRememberClientSearch.isChecked() ? 1 : 0); break;
            case R.id.checkBoxRememberProductSearch:
                settingsController.setRememberProductSearch(checkBoxRememberProductSearch.isChecked() ? 1 : 0); break;
            case R.id.checkBoxRememberSelectedCustomer:
                settingsController.setRememberSelectedCustomer(checkBoxRememberSelectedCustomer.isChecked() ? 1 : 0); break;
            case R.id.checkBoxRememberSelectedProduct:
                settingsController.setRememberSelectedProduct(checkBoxRememberSelectedProduct.isChecked() ? 1 : 0); break;
            case R.id.checkBoxReprintInvoices:
                if (checkBoxReprintInvoices.isChecked()) settingsController.setReprintInvoices(1); else settingsController.setReprintInvoices(0); break;
            case R.id.checkBoxRequireActiveGPS:
                if (checkBoxRequireActiveGPS.isChecked()) settingsController.setRequiredActiveGPS(1); else settingsController.setRequiredActiveGPS(0); break;
            case R.id.checkBoxShowExistence:
                if (checkBoxShowExistence.isChecked()) settingsController.setShowExistence(1); else settingsController.setShowExistence(0); break;
            case R.id.checkBoxShowImgProducts:
                if (checkBoxShowImgProducts.isChecked()) settingsController.setShowImgProducts(1); else settingsController.setShowImgProducts(0); break;
            case R.id.checkBoxShowOnlyCustomersOfTheDay:
                if (checkBoxShowOnlyCustomersOfTheDay.isChecked()) settingsController.setShowOnlyCustomerOfDay(1); else settingsController.setShowOnlyCustomerOfDay(0); break;
            case R.id.checkBoxShowProductExistence:
                // The snake_case setter name is the one settingsController exposes; the checkbox
                // name differs from it but maps to that setter.
                if (checkBoxShowProductExistence.isChecked()) settingsController.setShow_product_existence(1); else settingsController.setShow_product_existence(0); break;
            case R.id.checkBoxShowProductWithoutExistence:
                if (checkBoxShowProductWithoutExistence.isChecked()) settingsController.setShow_product_without_existence(1); else settingsController.setShow_product_without_existence(0); break;
            case R.id.checkBoxSyncTransaction:
                if (checkBoxSyncTransaction.isChecked()) settingsController.setSyncTransactionCompleted(1); else settingsController.setSyncTransactionCompleted(0); break;
            case R.id.checkBoxTaxIsIncluded:
                if (checkBoxTaxIsIncluded.isChecked()) settingsController.setTaxIsInclude(1); else settingsController.setTaxIsInclude(0); break;
        }
    };


    /**
     * Appends, it does not replace, so a second call would leave six entries per list and repeat
     * the position mapping; onCreate calls it once.
     */
    public void fillListsArray(){
        ListDiscountOrigin.add("1");
        ListDiscountOrigin.add("2");
        ListDiscountOrigin.add("3");
        ListTypesPriceToUse.add("1");
        ListTypesPriceToUse.add("2");
        ListTypesPriceToUse.add("3");
        ListOrdersType.add("1");
        ListOrdersType.add("2");
        ListOrdersType.add("3");
    }

    /**
     * Must run after setContentView, since findViewById resolves ids against the inflated
     * form_settings layout; a missing id would leave a field null and the setOnClickListener calls
     * below would then throw.
     */
    public void linkObjectView(){
        checkBoxAllowChangeSettings = findViewById(R.id.checkBoxAllowChangeSettings);
        checkBoxRememberProductSearch = findViewById(R.id.checkBoxRememberProductSearch);
        checkBoxRememberClientSearch = findViewById(R.id.checkBoxRememberClientSearch);
        checkBoxRememberSelectedProduct = findViewById(R.id.checkBoxRememberSelectedProduct);
        checkBoxRememberSelectedCustomer = findViewById(R.id.checkBoxRememberSelectedCustomer);
        checkBoxAddOrdersWithClick = findViewById(R.id.checkBoxAddOrdersWithClick);
        checkBoxAddProductWithClick = findViewById(R.id.checkBoxAddProductWithClick);
        checkBoxShowExistence = findViewById(R.id.checkBoxShowExistence);
        checkBoxTaxIsIncluded = findViewById(R.id.checkBoxTaxIsIncluded);
        checkBoxShowOnlyCustomersOfTheDay = findViewById(R.id.checkBoxShowOnlyCustomersOfTheDay);
        checkBoxRequireActiveGPS = findViewById(R.id.checkBoxRequireActiveGPS);
        checkBoxShowImgProducts = findViewById(R.id.checkBoxShowImgProducts);
        checkBoxSyncTransaction = findViewById(R.id.checkBoxSyncTransaction);
        checkBoxShowProductExistence = findViewById(R.id.checkBoxShowProductExistence);
        checkBoxShowProductWithoutExistence = findViewById(R.id.checkBoxShowProductWithoutExistence);
        checkBoxOrderBoxes = findViewById(R.id.checkBoxOrderBoxes);
        checkBoxAllowPriceChangesInOrders = findViewById(R.id.checkBoxAllowPriceChangesInOrders);
        checkBoxQuickOrder = findViewById(R.id.checkBoxQuickOrder);
        checkBoxControlExistenceOrders = findViewById(R.id.checkBoxControlExistenceOrders);
        checkBoxPrintOrders = findViewById(R.id.checkBoxPrintOrders);
        checkBoxAllowDiscountOnOrders = findViewById(R.id.checkBoxAllowDiscountOnOrders);
        checkBoxApplyAutomaticDiscountOnOrders = findViewById(R.id.checkBoxApplyAutomaticDiscountOnOrders);
        checkBoxInvoiceBoxes = findViewById(R.id.checkBoxInvoiceBoxes);
        checkBoxAllowPriceChangesOnInvoices = findViewById(R.id.checkBoxAllowPriceChangesOnInvoices);
        checkBoxQuickBill = findViewById(R.id.checkBoxQuickBill);
        checkBoxControlExistenceInvoices = findViewById(R.id.checkBoxControlExistenceInvoices);
        checkBoxGeolocationRequireInvoices = findViewById(R.id.checkBoxGeolocationRequireInvoices);
        checkBoxAllowDiscountOnInvoices = findViewById(R.id.checkBoxAllowDiscountOnInvoices);
        checkBoxApplyAutomaticDiscountOnInvoices = findViewById(R.id.checkBoxApplyAutomaticDiscountOnInvoices);
        checkBoxPrintInvoices = findViewById(R.id.checkBoxPrintInvoices);
        checkBoxPrintInvoicesAutomatically = findViewById(R.id.checkBoxPrintInvoicesAutomatically);
        checkBoxReprintInvoices = findViewById(R.id.checkBoxReprintInvoices);
        checkBoxCancelBills = findViewById(R.id.checkBoxCancelBills);
        // One listener instance serves every checkbox; it tells them apart by view id in its
        // switch.
        checkBoxAllowChangeSettings.setOnClickListener(buttonClickEvent);
        checkBoxRememberProductSearch.setOnClickListener(buttonClickEvent);
        checkBoxRememberClientSearch.setOnClickListener(buttonClickEvent);
        checkBoxRememberSelectedProduct.setOnClickListener(buttonClickEvent);
        checkBoxRememberSelectedCustomer.setOnClickListener(buttonClickEvent);
        checkBoxAddOrdersWithClick.setOnClickListener(buttonClickEvent);
        checkBoxAddProductWithClick.setOnClickListener(buttonClickEvent);
        checkBoxShowExistence.setOnClickListener(buttonClickEvent);
        checkBoxTaxIsIncluded.setOnClickListener(buttonClickEvent);
        checkBoxShowOnlyCustomersOfTheDay.setOnClickListener(buttonClickEvent);
        checkBoxRequireActiveGPS.setOnClickListener(buttonClickEvent);
        checkBoxShowImgProducts.setOnClickListener(buttonClickEvent);
        checkBoxSyncTransaction.setOnClickListener(buttonClickEvent);
        checkBoxShowProductExistence.setOnClickListener(buttonClickEvent);
        checkBoxShowProductWithoutExistence.setOnClickListener(buttonClickEvent);
        checkBoxOrderBoxes.setOnClickListener(buttonClickEvent);
        checkBoxAllowPriceChangesInOrders.setOnClickListener(buttonClickEvent);
        checkBoxQuickOrder.setOnClickListener(buttonClickEvent);
        checkBoxControlExistenceOrders.setOnClickListener(buttonClickEvent);
        checkBoxPrintOrders.setOnClickListener(buttonClickEvent);
        checkBoxAllowDiscountOnOrders.setOnClickListener(buttonClickEvent);
        checkBoxApplyAutomaticDiscountOnOrders.setOnClickListener(buttonClickEvent);
        checkBoxInvoiceBoxes.setOnClickListener(buttonClickEvent);
        checkBoxAllowPriceChangesOnInvoices.setOnClickListener(buttonClickEvent);
        checkBoxQuickBill.setOnClickListener(buttonClickEvent);
        checkBoxControlExistenceInvoices.setOnClickListener(buttonClickEvent);
        checkBoxGeolocationRequireInvoices.setOnClickListener(buttonClickEvent);
        checkBoxAllowDiscountOnInvoices.setOnClickListener(buttonClickEvent);
        checkBoxApplyAutomaticDiscountOnInvoices.setOnClickListener(buttonClickEvent);
        checkBoxPrintInvoices.setOnClickListener(buttonClickEvent);
        checkBoxPrintInvoicesAutomatically.setOnClickListener(buttonClickEvent);
        checkBoxReprintInvoices.setOnClickListener(buttonClickEvent);
        checkBoxCancelBills.setOnClickListener(buttonClickEvent);
        // The spinners are bound after the checkboxes, and their adapters come from the layout;
        // each spinner's positions must stay within 0..2, because its list has three entries and
        // get(position) would throw IndexOutOfBoundsException for a fourth item.
        spinnerDefaultOrderType = findViewById(R.id.spinnerDefaultOrderType);
        spinnerOriginDiscountOrders = findViewById(R.id.spinnerOriginDiscountOrders);
        spinnerPricingTypeInOrders = findViewById(R.id.spinnerPricingTypeInOrders);
        spinnerTypeProductPricesInOrders = findViewById(R.id.spinnerTypeProductPricesInOrders);
        spinnerOriginDiscountBills = findViewById(R.id.spinnerOriginDiscountBills);
        spinnerDefaultTypeInvoice = findViewById(R.id.spinnerDefaultTypeInvoice);
        spinnerPricingTypeOnInvoices = findViewById(R.id.spinnerPricingTypeOnInvoices);
        spinnerTypeProductPricesOnInvoices = findViewById(R.id.spinnerTypeProductPricesOnInvoices);

        // Listeners are attached before fillObjectsFromDatabase sets the selections, so the
        // selection change made during loading may call onItemSelected and write the same value
        // straight back to settingsController.
        spinnerDefaultOrderType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                // Example: choosing the second entry gives position 1, ListOrdersType.get(1) is
                // "2", and the stored default order type becomes 2.
                settingsController.setDefaultOrderType(Integer.parseInt(ListOrdersType.get(position)));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        spinnerOriginDiscountOrders.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                settingsController.setOriginDiscountOrders(Integer.parseInt(ListDiscountOrigin.get(position)));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        spinnerPricingTypeInOrders.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                settingsController.setPricingTypeInOrders(Integer.parseInt(ListTypesPriceToUse.get(position)));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        spinnerTypeProductPricesInOrders.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                // Position is mapped through ListDiscountOrigin here; because it holds the same
                // "1".."3" strings as ListTypesPriceToUse, position 0 still yields the value 1.
                settingsController.setTypeProductPricesInOrders(Integer.parseInt(ListDiscountOrigin.get(position)));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        spinnerDefaultTypeInvoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                // The invoice type spinner shares ListOrdersType with the order type spinner, so
                // both use the same 1..3 value scale.
                settingsController.setDefaultTypeInvoices(Integer.parseInt(ListOrdersType.get(position)));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        spinnerOriginDiscountBills.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                settingsController.setOriginDiscountBills(Integer.parseInt(ListDiscountOrigin.get(position)));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        spinnerPricingTypeOnInvoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                settingsController.setPricingTypeOnInvoices(Integer.parseInt(ListTypesPriceToUse.get(position)));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        spinnerTypeProductPricesOnInvoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                settingsController.setTypeProductPricesOnInvoices(Integer.parseInt(ListDiscountOrigin.get(position)));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });


        // Runs last so that every field used by the load, both views and lists, is already set.
        fillObjectsFromDatabase();
    }

    /**
     * Reloads the settings and redraws every widget from them; Receiving calls it again after an
     * import so the screen shows what is now stored.
     */
    public void fillObjectsFromDatabase() {
        SettingsModel settingModel = new SettingsModel(SettingsForm.this, deviceSetting);
        // Replaces the object that the listeners write into; any unsaved checkbox or spinner edits
        // are dropped whenever this runs.
        settingsController = settingModel.getSettings(1);
        // Any stored value other than 1, including 0 or an unexpected number, shows as unchecked.
        checkBoxAllowChangeSettings.setChecked(settingsController.getChangeSettings() == 1);
        checkBoxRememberProductSearch.setChecked(settingsController.getRememberProductSearch() == 1);
        checkBoxRememberClientSearch.setChecked(settingsController.getRememberClientSearch() == 1);
        checkBoxRememberSelectedProduct.setChecked(settingsController.getRememberSelectedProduct() == 1);
        checkBoxRememberSelectedCustomer.setChecked(settingsController.getRememberSelectedCustomer() == 1);
        checkBoxAddOrdersWithClick.setChecked(settingsController.getAddOrdersWithClick() == 1);
        checkBoxAddProductWithClick.setChecked(settingsController.getAddProductWithClick() == 1);
        checkBoxShowExistence.setChecked(settingsController.getShowExistence() == 1);
        checkBoxTaxIsIncluded.setChecked(settingsController.getTaxIsInclude() == 1);
        checkBoxShowOnlyCustomersOfTheDay.setChecked(settingsController.getShowOnlyCustomerOfDay() == 1);
        checkBoxRequireActiveGPS.setChecked(settingsController.getRequiredActiveGPS() == 1);
        checkBoxShowImgProducts.setChecked(settingsController.getShowImgProducts() == 1);
        checkBoxSyncTransaction.setChecked(settingsController.getSyncTransactionCompleted() == 1);
        checkBoxShowProductExistence.setChecked(settingsController.getShow_product_existence() == 1);
        checkBoxShowProductWithoutExistence.setChecked(settingsController.getShow_product_without_existence() == 1);
        checkBoxOrderBoxes.setChecked(settingsController.getOrderBoxes() == 1);
        // Checked only if the setting is 1 and the current user's allow_price_changes is also 1; a
        // click still writes just the setting, so the user flag affects display only.
        checkBoxAllowPriceChangesInOrders.setChecked(settingsController.getAllowPriceChangeInOrders() == 1 && Repository._User.getAllow_price_changes() == 1);
        checkBoxQuickOrder.setChecked(settingsController.getQuickOrder() == 1);
        checkBoxControlExistenceOrders.setChecked(settingsController.getControlExistenceOrder() == 1);
        checkBoxPrintOrders.setChecked(settingsController.getPrintOrders() == 1);
        checkBoxAllowDiscountOnOrders.setChecked(settingsController.getAllowDiscountOnOrders() == 1);
        checkBoxApplyAutomaticDiscountOnOrders.setChecked(settingsController.getApplyAutomaticDiscountOnOrders() == 1);
        checkBoxInvoiceBoxes.setChecked(settingsController.getInvoiceBoxes() == 1);
        checkBoxAllowPriceChangesOnInvoices.setChecked(settingsController.getAllowPriceChangeOnInvoices() == 1);
        checkBoxQuickBill.setChecked(settingsController.getQuickBill() == 1);
        checkBoxControlExistenceInvoices.setChecked(settingsController.getControlExistenceInvoices() == 1);
        checkBoxGeolocationRequireInvoices.setChecked(settingsController.getGeolocationRequiredInvoices() == 1);
        checkBoxAllowDiscountOnInvoices.setChecked(settingsController.getAllowDiscountOnInvoices() == 1);
        checkBoxApplyAutomaticDiscountOnInvoices.setChecked(settingsController.getApplyAutomaticDiscountOnInvoices() == 1);
        checkBoxPrintInvoices.setChecked(settingsController.getPrintInvoices() == 1);
        checkBoxPrintInvoicesAutomatically.setChecked(settingsController.getPrintInvoicesAutomatically() == 1);
        checkBoxReprintInvoices.setChecked(settingsController.getReprintInvoices() == 1);
        checkBoxCancelBills.setChecked(settingsController.getCancelBills() == 1);
        // The stored integer is turned into its string, for example 2 into "2", and the helper
        // receives it with a copy of the matching list; the position the helper returns is passed
        // to setSelection.
        spinnerDefaultOrderType.setSelection(ADGSpinner.SelectSpinnerItemByValue(spinnerDefaultOrderType, String.valueOf(settingsController.getDefaultOrderType()), new ArrayList<>(ListOrdersType)));
        spinnerOriginDiscountOrders.setSelection(ADGSpinner.SelectSpinnerItemByValue(spinnerOriginDiscountOrders, String.valueOf(settingsController.getOriginDiscountOrders()), new ArrayList<>(ListDiscountOrigin)));
        spinnerPricingTypeInOrders.setSelection(ADGSpinner.SelectSpinnerItemByValue(spinnerPricingTypeInOrders, String.valueOf(settingsController.getPricingTypeInOrders()), new ArrayList<>(ListTypesPriceToUse)));
        spinnerTypeProductPricesInOrders.setSelection(ADGSpinner.SelectSpinnerItemByValue(spinnerTypeProductPricesInOrders, String.valueOf(settingsController.getTypeProductPricesInOrders()), new ArrayList<>(ListDiscountOrigin)));
        spinnerDefaultTypeInvoice.setSelection(ADGSpinner.SelectSpinnerItemByValue(spinnerDefaultTypeInvoice, String.valueOf(settingsController.getDefaultTypeInvoices()), new ArrayList<>(ListOrdersType)));
        spinnerOriginDiscountBills.setSelection(ADGSpinner.SelectSpinnerItemByValue(spinnerOriginDiscountBills, String.valueOf(settingsController.getOriginDiscountBills()), new ArrayList<>(ListDiscountOrigin)));
        spinnerPricingTypeOnInvoices.setSelection(ADGSpinner.SelectSpinnerItemByValue(spinnerPricingTypeOnInvoices, String.valueOf(settingsController.getPricingTypeOnInvoices()), new ArrayList<>(ListTypesPriceToUse)));
        spinnerTypeProductPricesOnInvoices.setSelection(ADGSpinner.SelectSpinnerItemByValue(spinnerTypeProductPricesOnInvoices, String.valueOf(settingsController.getTypeProductPricesOnInvoices()), new ArrayList<>(ListDiscountOrigin)));
        // The change-settings flag decides whether everything else can be edited; 1 enables the
        // other widgets and any other value locks them.
        setObjectsEnabled(settingsController.getChangeSettings() == 1);

    }

    /**
     * Sets enabled state on every checkbox and spinner except checkBoxAllowChangeSettings, which
     * is not in this list and keeps its current state.
     */
    public void setObjectsEnabled(boolean response){
        checkBoxRememberProductSearch.setEnabled(response);
        checkBoxRememberClientSearch.setEnabled(response);
        checkBoxRememberSelectedProduct.setEnabled(response);
        checkBoxRememberSelectedCustomer.setEnabled(response);
        checkBoxAddOrdersWithClick.setEnabled(response);
        checkBoxAddProductWithClick.setEnabled(response);
        checkBoxShowExistence.setEnabled(response);
        checkBoxTaxIsIncluded.setEnabled(response);
        checkBoxShowOnlyCustomersOfTheDay.setEnabled(response);
        checkBoxRequireActiveGPS.setEnabled(response);
        checkBoxShowImgProducts.setEnabled(response);
        checkBoxSyncTransaction.setEnabled(response);
        checkBoxShowProductExistence.setEnabled(response);
        checkBoxShowProductWithoutExistence.setEnabled(response);
        checkBoxOrderBoxes.setEnabled(response);
        checkBoxAllowPriceChangesInOrders.setEnabled(response);
        checkBoxQuickOrder.setEnabled(response);
        checkBoxControlExistenceOrders.setEnabled(response);
        checkBoxPrintOrders.setEnabled(response);
        checkBoxAllowDiscountOnOrders.setEnabled(response);
        checkBoxApplyAutomaticDiscountOnOrders.setEnabled(response);
        checkBoxInvoiceBoxes.setEnabled(response);
        checkBoxAllowPriceChangesOnInvoices.setEnabled(response);
        checkBoxQuickBill.setEnabled(response);
        checkBoxControlExistenceInvoices.setEnabled(response);
        checkBoxGeolocationRequireInvoices.setEnabled(response);
        checkBoxAllowDiscountOnInvoices.setEnabled(response);
        checkBoxApplyAutomaticDiscountOnInvoices.setEnabled(response);
        checkBoxPrintInvoices.setEnabled(response);
        checkBoxPrintInvoicesAutomatically.setEnabled(response);
        checkBoxReprintInvoices.setEnabled(response);
        checkBoxCancelBills.setEnabled(response);
        spinnerOriginDiscountOrders.setEnabled(response);
        spinnerDefaultOrderType.setEnabled(response);
        spinnerPricingTypeInOrders.setEnabled(response);
        spinnerOriginDiscountBills.setEnabled(response);
        spinnerDefaultTypeInvoice.setEnabled(response);
        spinnerPricingTypeOnInvoices.setEnabled(response);
        spinnerTypeProductPricesInOrders.setEnabled(response);
        spinnerTypeProductPricesOnInvoices.setEnabled(response);

    }


    /**
     * Builds and queues a form-encoded POST to the host's settings endpoint; the response is
     * handled asynchronously in Receiving, so this method returns before any data arrives.
     */
    public void makeWebServicesRequest() {
        HostsModel hostsModel = new HostsModel(SettingsForm.this);
        // Read before the existence check; its fields are used only inside the branch below, which
        // runs only when a host record exists.
        final HostsController host = hostsModel.getHost();

        // With no host configured nothing is sent and no message is shown, so the confirmed Load
        // action simply does nothing.
        if (hostsModel.existsHosts(SettingsForm.this)) {
            // The endpoint is the stored host id with "/settings/index/" appended.
            String url = host.getHostID() + "/settings/index/";

            CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(SettingsForm.this);
            // Shown before the request is queued and dismissed after Receiving finishes or when
            // the request fails.
            customProgressBarSpinner.show(getString(R.string.setting_progress_dialog_message), false);

            // Volley calls the success and error lambdas on the main thread, so Receiving may
            // touch the widgets directly.
            StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, url,
                    _response -> {
                        // Receiving runs before dismiss, so the progress spinner stays up while
                        // the imported tables are written and the widgets are refreshed.
                        Receiving(_response);
                        customProgressBarSpinner.dismiss();
                    },
                    error -> {
                        // On failure the spinner is dismissed first, and then ADGVolley reports
                        // the Volley error under the app-name title.
                        customProgressBarSpinner.dismiss();
                        ADGVolley.onErrorResponse(SettingsForm.this,error,getString(R.string.app_name_large));
                    }
            ){
                // The host password field is sent as the apikey header on every request.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("apikey", host.getHostPassword());
                    return headers;
                }
                // Volley turns this map into the form-encoded POST body; it is built when the
                // request is sent, so it uses the session values current at that moment.
                @Override
                protected Map<String, String> getParams() {
                    // Index 0 is sent as user_name and index 1 as user_password, so getSessionVars
                    // must return at least two entries or the lookup throws
                    // ArrayIndexOutOfBoundsException.
                    String[] sessionVars = getSessionVars();
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", sessionVars[0]);
                    params.put("user_password", sessionVars[1]);
                    return params;
                }
            };

            // Access the RequestQueue through your singleton class.
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        }
    }

    /**
     * Imports the host's JSON reply. The "settings" array is required and decides the outcome: if
     * it creates at least one row, settings are promoted and the other arrays are imported,
     * otherwise only an error toast is shown. A missing required key or malformed JSON raises
     * JSONException and goes to the catch block.
     */
    protected void Receiving(String _response) {
        try{
            // Throws JSONException if the body is not a JSON object, for example an HTML error
            // page, and that goes to the catch block.
            JSONObject response = new JSONObject(_response);

            SettingsModel settingsModel = new SettingsModel(SettingsForm.this, deviceSetting);
            // A count of 0, such as an empty "settings" array, skips every import below and leads
            // to the error toast.
            if(settingsModel.createNewSetting(response.getJSONArray("settings")) > 0){
                // Promotes the newly created settings rows into the final table; the later
                // fillObjectsFromDatabase reads from there.
                settingsModel.saveSettingsInFinalTable();


                UsersModel userModel = new UsersModel(SettingsForm.this);
                // Unlike the keys below, "users" is read without a has() check, so a reply without
                // it throws JSONException after settings have already been saved; the earlier
                // steps are not undone here.
                if(userModel.createNewUsers(response.getJSONArray("users")) > 0){
                    userModel.saveUsersInFinalTable();
                }

                // Optional sections follow one pattern: present and non-empty means import, absent
                // or empty means leave the local data as it is.
                if(response.has("users_companies")) {
                    if (response.getJSONArray("users_companies").length() > 0) {
                        UsersCompaniesModel companies = new UsersCompaniesModel(SettingsForm.this);
                        companies.createNewUsersCompanies(response.getJSONArray("users_companies"));
                    }
                }

                if(response.has("users_warehouses")) {
                    if (response.getJSONArray("users_warehouses").length() > 0) {
                        UsersWarehousesModel warehouses = new UsersWarehousesModel(SettingsForm.this);
                        warehouses.createNewUsersWarehouses(response.getJSONArray("users_warehouses"));
                    }
                }

                if(response.has("banks")) {
                    if (response.getJSONArray("banks").length() > 0) {
                        BanksModel banks = new BanksModel(SettingsForm.this);
                        banks.createNewBanks(response.getJSONArray("banks"));
                    }
                }

                if(response.has("bank_accounts")) {
                    if (response.getJSONArray("bank_accounts").length() > 0) {
                        BanksModel bank_account = new BanksModel(SettingsForm.this);
                        bank_account.createNewBankAccounts(response.getJSONArray("bank_accounts"));
                    }
                }

                if(response.has("modules_by_user")) {
                    if (response.getJSONArray("modules_by_user").length() > 0) {
                        ModulesByUserModel models = new ModulesByUserModel(SettingsForm.this);
                        models.create(response.getJSONArray("modules_by_user"));
                    }
                }

                if(response.has("sequences")) {
                    if (response.getJSONArray("sequences").length() > 0) {
                        SequenceModel seqModel = new SequenceModel(SettingsForm.this);
                        seqModel.create(response.getJSONArray("sequences"));
                    }
                }

                if(response.has("visit_types")) {
                    if (response.getJSONArray("visit_types").length() > 0) {
                        VisitTypeModel visitModel = new VisitTypeModel(SettingsForm.this, deviceSetting);
                        visitModel.createNewVisitType(response.getJSONArray("visit_types"));
                    }
                }

                if(response.has("return_types")) {
                    if (response.getJSONArray("return_types").length() > 0) {
                        ReturnModel returnModel = new ReturnModel(SettingsForm.this);
                        returnModel.createNewReturnTypes(response.getJSONArray("return_types"));
                    }
                }


                // Sellers and collectors are staged first and promoted to their final tables only
                // when at least one row was created, the same two-step pattern used for settings
                // and users.
                if(response.has("sellers")) {
                    if (response.getJSONArray("sellers").length() > 0) {
                        SellersModel sellers = new SellersModel(SettingsForm.this, deviceSetting);
                        if(sellers.createNewSeller(response.getJSONArray("sellers")) > 0) {
                            sellers.saveSellersInFinalTable();
                        }
                    }
                }

                if (response.has("collectors")) {
                    if (response.getJSONArray("collectors").length() > 0) {
                        CollectorsModel colector = new CollectorsModel(SettingsForm.this);
                        if(colector.createNewCollector(response.getJSONArray("collectors")) > 0){
                            colector.saveCollectorsInFinalTable();
                        }
                    }
                }

                // Called only after a successful settings import, before the success toast is
                // shown.
                VersionApi.GetVersions(SettingsForm.this, true);

                FancyToast.makeText(SettingsForm.this,getString(R.string.setting_toast_saved_success),FancyToast.LENGTH_LONG,FancyToast.SUCCESS,false).show();
            }else{
                // Shown when the settings array produced no rows; none of the other sections are
                // imported in that case.
                FancyToast.makeText(SettingsForm.this,getString(R.string.setting_toast_saved_error),FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();
            }

            // Runs after either outcome, as long as no exception was thrown, so the widgets and
            // settingsController reflect the stored settings again.
            fillObjectsFromDatabase();

        } catch (JSONException e) {
            // The exception is handed to the error handler with this activity, and the user is
            // also shown its message in an error dialog; the widgets are not refreshed on this
            // path.
            new HandleTryCatchException(SettingsForm.this,SettingsForm.this, e, getExceptionSubject(), getExceptionBody());
            CreateDialog.MessageError(SettingsForm.this,getString(R.string.app_name_large), e.getMessage());
        }
    }

    /**
     * Writes the in-memory settingsController, with all checkbox and spinner edits made since the
     * last load, through the settings model.
     */
    private void saveHost(){
        SettingsModel settingsModel = new SettingsModel(SettingsForm.this, deviceSetting);
        // A positive return shows the success toast; zero or a negative value shows the error
        // toast, and the in-memory edits stay on screen either way.
        if(settingsModel.updateSetting(settingsController) > 0){
            FancyToast.makeText(SettingsForm.this, getString(R.string.setting_toast_saved_success), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
        }else{
            FancyToast.makeText(SettingsForm.this,getString(R.string.setting_toast_saved_error),FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();
        }
    }

}
