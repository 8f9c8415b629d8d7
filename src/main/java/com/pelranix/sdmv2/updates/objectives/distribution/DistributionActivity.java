/*
 * Builds the filter screen for a distribution report. On creation it loads classifications,
 * families, types, groups, brands, routes, areas and the products of the user's billing warehouse
 * into searchable multi-select spinners. It also seeds a from/to date range with today's date.
 * Every spinner listener, date picker and checkbox writes straight into one shared Distribution
 * object, clearing a list and refilling it from the current selection. Picking products disables
 * the six category spinners, and picking classifications rebuilds the sub-classification choices.
 * The next menu item hands the filled Distribution to DistributionReportActivity as an intent
 * extra.
 */
package com.pelranix.sdmv2.updates.objectives.distribution;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.AreasController;
import com.pelranix.sdmv2.controllers.BrandsController;
import com.pelranix.sdmv2.controllers.ClassificationsController;
import com.pelranix.sdmv2.controllers.ProductFamiliesController;
import com.pelranix.sdmv2.controllers.ProductGroupsController;
import com.pelranix.sdmv2.controllers.ProductTypesController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.RoutesController;
import com.pelranix.sdmv2.controllers.SubClassificationsController;
import com.pelranix.sdmv2.controllers.UsersCompaniesController;
import com.pelranix.sdmv2.models.inventoryAndBilling.BrandsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.ClassificationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.SubClassificationsModel;
import com.pelranix.sdmv2.models.products.ProductFamiliesModel;
import com.pelranix.sdmv2.models.products.ProductGroupsModel;
import com.pelranix.sdmv2.models.products.ProductTypesModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.AreasModel;
import com.pelranix.sdmv2.models.receivables.RoutesModel;
import com.pelranix.sdmv2.models.system.UsersCompaniesModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The activity is its own click listener for the two filter checkboxes, while every spinner
 * reports through a lambda passed to setItems.
 */
public class DistributionActivity extends SDMActivity implements MultiSelectionSpinner.OnMultipleItemsSelectedListener, View.OnClickListener {
    /**
     * Holds this same activity, assigned in onCreate and returned by getActivity() as the Context
     * for models, dialogs and intents.
     */
    Activity activity;

    /**
     * Shared filter state that every listener writes into and that openDistributionReportActivity
     * passes on whole; it must be created before any set* method runs, since each one dereferences
     * it.
     */
    Distribution distributionController;
    /**
     * These six spinners are fields because enableDisableFilters toggles them from the product
     * listener, whereas the product, route and area spinners stay local to their set* methods.
     */
    MultiSpinnerSearch classificationMultiSpinner;
    MultiSpinnerSearch subClassificationMultiSpinner;
    MultiSpinnerSearch familyMultiSpinner;
    MultiSpinnerSearch typeMultiSpinner;
    MultiSpinnerSearch groupMultiSpinner;
    MultiSpinnerSearch brandMultiSpinner;

    /**
     * Text of the chosen range in year-month-day form, kept in step with the two date TextViews
     * and the controller.
     */
    String fromDate, toDate;

    /**
     * Kept as a field so the single-choice click lambda can dismiss the dialog; the lambda reads
     * it at click time, after create() has assigned it.
     */
    AlertDialog sortDialog;

    /**
     * Back press closes this screen with no confirmation, the same as the toolbar navigation icon.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            DistributionActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution);

        // Registering with this activity as lifecycle owner lets the dispatcher drop the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());

        activity = this;
        // The origin starts at index 0, the Local entry of the data-origin dialog, and the label
        // below is set to match.
        distributionController = new Distribution();
        distributionController.setDataOrigin(0);
        ((TextView) findViewById(R.id.dataOriginTxt)).setText(getString(R.string.data_origin_local));

        // Dates go first so the controller holds a default range of today to today even if the
        // user never opens a picker; each later set* call queries its model and fills a spinner
        // before the screen shows.
        setDate();
        // setProduct runs before the category spinners are assigned, which works because its
        // listener, the only caller of enableDisableFilters, fires on user selection after
        // onCreate has returned.
        setProduct();
        setClassification();
        setFamily();
        setType();
        setGroup();
        setBrand();

        setRoute();
        setArea();

        // Both checkboxes route to onClick; their initial state is not copied into the controller
        // here, only read on each click.
        findViewById(R.id.onlyCustomersOfTheDayCheckBox).setOnClickListener(this);
        findViewById(R.id.onlyCustomersNotBuyCheckBox).setOnClickListener(this);
    }

    public Activity getActivity () {
        return this.activity;
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater().inflate(R.menu.menu_distribution, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Both handled items return true to consume the event; any other item falls through to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.item_data_origin:
                showOptionsDataOrigin();
                return true;
            case R.id.item_next:
                openDistributionReportActivity();
                return true;
        }

        return super.onOptionsItemSelected (item);
    }

    /**
     * Shows the two origins with the current getDataOrigin() value pre-checked; the shown code
     * only ever stores 0 or 1, the two item indices. Picking an item stores its index, updates the
     * label and closes the dialog at once, so no confirm button is needed.
     */
    public void showOptionsDataOrigin () {
        AlertDialog.Builder builder = new AlertDialog.Builder (this);
        builder.setCancelable (true);
        builder.setTitle ("Origen de datos:");
        builder.setSingleChoiceItems (new CharSequence[]{"Local", "WebServices"}, distributionController.getDataOrigin (), (dialog, item) -> {
            switch (item) {
                case 0:
                    distributionController.setDataOrigin(0);
                    ((TextView) findViewById(R.id.dataOriginTxt)).setText(getString(R.string.data_origin_local));
                    break;
                case 1:
                    distributionController.setDataOrigin(1);
                    ((TextView) findViewById(R.id.dataOriginTxt)).setText(getString(R.string.data_origin_webservices));
                    break;
            }
            // Dismissing inside the click callback makes a single tap both choose and close.
            sortDialog.dismiss();
        });

        sortDialog = builder.create ();
        sortDialog.show ();
    }

    @Override
    public void selectedIndices(ArrayList<Integer> indices) {

    }

    @Override
    public void selectedStrings(ArrayList<String> strings) {
        // Shows the selected strings as two toasts: the whole list, then its first entry.
        Toast.makeText(this, strings.toString(), Toast.LENGTH_LONG).show();
        Toast.makeText(this, strings.get(0), Toast.LENGTH_LONG).show();
    }

    /**
     * Sets both ends of the range to today in the views and the controller, then wires each date
     * button to a picker that rewrites one end.
     */
    private void setDate () {
        fromDate = DateTime.getDate();
        toDate = DateTime.getDate();
        ((TextView) findViewById(R.id.fromDateText)).setText(fromDate);
        ((TextView) findViewById(R.id.toDateText)).setText(toDate);
        distributionController.setFromDate(fromDate);
        distributionController.setToDate(toDate);

        findViewById(R.id.fromDateBtn).setOnClickListener(view -> {
            // The picker reports a zero-based month, so month + 1 is formatted; month 2 and day 5
            // give text ending in -03-05, each part padded to two digits.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, dayOfMonth) -> {
                fromDate = year + "-" + String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
                ((TextView) findViewById(R.id.fromDateText)).setText(fromDate);
                distributionController.setFromDate(fromDate);
            },
                (Integer.parseInt(DateTime.getYear())),
                (Integer.parseInt(DateTime.getMonth()) - 1),
                (Integer.parseInt(DateTime.getDay())));

            datePickerDialog.show();
        });

        // Same flow as the from-date button, but it writes toDate, its TextView and the
        // controller's to-date.
        findViewById(R.id.toDateBtn).setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, dayOfMonth) -> {
                toDate = year + "-" + String.format(Locale.getDefault(), "%02d", (month + 1)) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
                ((TextView) findViewById(R.id.toDateText)).setText(toDate);
                distributionController.setToDate(toDate);
            },
                (Integer.parseInt(DateTime.getYear())),
                (Integer.parseInt(DateTime.getMonth()) - 1),
                (Integer.parseInt(DateTime.getDay())));

            datePickerDialog.show();
        });
    }

    /**
     * Lists only the products for the warehouse billing code of the current user's company record,
     * then wires their selection into the controller's product references.
     */
    private void setProduct () {
        final ProductsModel productsModel = new ProductsModel(this.getActivity(), deviceSetting);
        final String [] _session = getSessionVars();
        UsersCompaniesModel userCompanyModel = new UsersCompaniesModel(getActivity());
        // The user-company record is looked up by the device's company code and the first session
        // value; its warehouse billing code then narrows the product query.
        UsersCompaniesController userCompany  = userCompanyModel.getUsersCompanies(deviceSetting.getDeviceSettingCompanyCode(), _session[0]);
        ArrayList <ProductsController> ListProductsController = productsModel.getAllProducts("", null, null, userCompany.getWarehouseBillingCode(), 1);

        MultiSpinnerSearch productMultiSpinner = findViewById(R.id.productMultiSpinner);
        ArrayList <KeyPairBoolData> listArray = new ArrayList<>();

        // Ids are list positions plus one, the product reference goes in code, and the visible
        // label reads reference - name, so a search matches either part.
        for (int i = 0; i < ListProductsController.size(); i++) {
            KeyPairBoolData h = new KeyPairBoolData ();
            h.setId (i + 1);
            h.setCode (ListProductsController.get (i).getProductReference ());
            h.setName (h.getCode () + " - " + ListProductsController.get (i).getProductName ());
            h.setSelected (false);
            listArray.add (h);
        }

        // Each change rewrites the product references from scratch, then turns the category
        // filters off when at least one product is selected and back on when none is.
        productMultiSpinner.setItems (listArray, "Seleccione los productos", -1, items -> {
            distributionController.getProductReferences().clear();
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).isSelected()) {
                    distributionController.getProductReferences().add(items.get(j).getCode());
                }
            }

            // Selecting two products gives size 2, so false is passed and the six category
            // spinners are disabled; clearing the selection gives 0 and enables them again.
            enableDisableFilters(distributionController.getProductReferences().size() == 0);
        });
    }

    private void setClassification () {
        ClassificationsModel classificationsModel = new ClassificationsModel(this);
        // Classifications are read for the company catalog code from the device settings, not the
        // company code used for products.
        ArrayList<ClassificationsController> classificationsControllers = classificationsModel.get(deviceSetting.getDeviceSettingCompanyCatalogCode());

        classificationMultiSpinner = findViewById(R.id.classificationMultiSpinner);
        // The sub-classification spinner is bound here because the classification listener must
        // reach it through setSubClassification.
        subClassificationMultiSpinner = findViewById(R.id.subClassificationMultiSpinner);
        ArrayList <KeyPairBoolData> listArray = new ArrayList<>();

        for (int i = 0; i < classificationsControllers.size(); i++) {
            KeyPairBoolData h = new KeyPairBoolData ();
            h.setId (i + 1);
            h.setName (classificationsControllers.get(i).getClassificationCode() + " - " + classificationsControllers.get(i).getClassificationName());
            h.setCode (classificationsControllers.get (i).getClassificationCode());
            h.setSelected (false);
            listArray.add (h);
        }

        // The listener fills the controller's classification codes and, in parallel, a separate
        // local list that is handed to setSubClassification to query the matching
        // sub-classifications.
        classificationMultiSpinner.setItems (listArray, "Seleccione la clasificación", -1, items -> {
            ArrayList<String> classifications = new ArrayList<>();
            distributionController.getClassificationCodes().clear();
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).isSelected()) {
                    distributionController.getClassificationCodes().add(items.get(j).getCode());
                    classifications.add(items.get(j).getCode());
                }
            }
            // Every classification change rebuilds the sub-classification items, all unselected.
            // The stored sub-classification codes are cleared to match.
            distributionController.getSubClassificationCodes().clear();
            setSubClassification(classifications);
        });
    }

    /**
     * Called only from the classification listener, so the sub-classification spinner has no items
     * until the classification selection first changes; each call passes setItems a fresh list for
     * the given codes, all unselected.
     */
    private void setSubClassification (ArrayList<String> classifications) {
        SubClassificationsModel subClassificationsModel = new SubClassificationsModel(this, deviceSetting);
        ArrayList<SubClassificationsController> subClassificationsControllers = subClassificationsModel.getAllSubClassifications(classifications);

        ArrayList <KeyPairBoolData> listArray = new ArrayList<>();

        for (int i = 0; i < subClassificationsControllers.size(); i++) {
            KeyPairBoolData h = new KeyPairBoolData ();
            h.setId (i + 1);
            // The label prefixes the parent classification code, since sub-classification codes
            // from several selected classifications appear in one list.
            h.setName (subClassificationsControllers.get(i).getClassificationCode() + " - " + subClassificationsControllers.get (i).getSubClassificationCode() + " - " + subClassificationsControllers.get (i).getSubClassificationName());
            h.setCode (subClassificationsControllers.get (i).getSubClassificationCode());
            h.setSelected (false);
            listArray.add (h);
        }

        subClassificationMultiSpinner.setItems (listArray, "Seleccione la sub-clasificación", -1, items -> {
            // As with the other spinners, clearing before re-adding keeps the stored codes equal
            // to the current selection rather than accumulating earlier picks.
            distributionController.getSubClassificationCodes().clear();
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).isSelected()) {
                    distributionController.getSubClassificationCodes().add(items.get(j).getCode());
                }
            }
        });
    }

    /**
     * Families come from the device-scoped model; their codes are collected into getFamilyCodes()
     * on every selection change.
     */
    private void setFamily () {
        ProductFamiliesModel productFamiliesModel = new ProductFamiliesModel(this, deviceSetting);
        ArrayList<ProductFamiliesController> productFamiliesControllers = productFamiliesModel.getAllProductFamilies();

        familyMultiSpinner = findViewById(R.id.familyMultiSpinner);
        ArrayList <KeyPairBoolData> listArray = new ArrayList<>();

        for (int i = 0; i < productFamiliesControllers.size(); i++) {
            KeyPairBoolData h = new KeyPairBoolData ();
            h.setId (i + 1);
            h.setName (productFamiliesControllers.get(i).getProductFamilyCode() + " - " + productFamiliesControllers.get(i).getProductFamilyName());
            h.setCode (productFamiliesControllers.get (i).getProductFamilyCode());
            h.setSelected (false);
            listArray.add (h);
        }

        // An empty selection leaves getFamilyCodes() empty, since the list is cleared before the
        // loop adds anything.
        familyMultiSpinner.setItems (listArray, "Seleccione la familia", -1, items -> {
            distributionController.getFamilyCodes().clear();
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).isSelected()) {
                    distributionController.getFamilyCodes().add(items.get(j).getCode());
                }
            }
        });
    }

    /**
     * Product types follow the same load, label and clear-then-refill pattern, writing into
     * getProductTypeCodes().
     */
    private void setType () {
        ProductTypesModel productTypesModel = new ProductTypesModel(this, deviceSetting);
        ArrayList<ProductTypesController> productTypesControllers = productTypesModel.getAllProductTypes();

        typeMultiSpinner = findViewById(R.id.typeMultiSpinner);
        ArrayList <KeyPairBoolData> listArray = new ArrayList<>();

        for (int i = 0; i < productTypesControllers.size(); i++) {
            KeyPairBoolData h = new KeyPairBoolData ();
            h.setId (i + 1);
            h.setName (productTypesControllers.get(i).getProductTypeCode() + " - " + productTypesControllers.get (i).getProductTypeName());
            h.setCode (productTypesControllers.get (i).getProductTypeCode());
            h.setSelected (false);
            listArray.add (h);
        }

        typeMultiSpinner.setItems (listArray, "Seleccione el tipo de producto", -1, items -> {
            distributionController.getProductTypeCodes().clear();
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).isSelected()) {
                    distributionController.getProductTypeCodes().add(items.get(j).getCode());
                }
            }
        });
    }

    /**
     * Product groups follow the same pattern, writing into getGroupCodes().
     */
    private void setGroup () {
        ProductGroupsModel productGroupsModel = new ProductGroupsModel(this, deviceSetting);
        ArrayList<ProductGroupsController> productGroupsControllers = productGroupsModel.getAllProductGroups();

        groupMultiSpinner = findViewById(R.id.groupMultiSpinner);
        ArrayList <KeyPairBoolData> listArray = new ArrayList<>();

        for (int i = 0; i < productGroupsControllers.size(); i++) {
            KeyPairBoolData h = new KeyPairBoolData ();
            h.setId (i + 1);
            h.setName (productGroupsControllers.get(i).getProductGroupCode() + " - " + productGroupsControllers.get (i).getProductGroupName());
            h.setCode (productGroupsControllers.get (i).getProductGroupCode());
            h.setSelected (false);
            listArray.add (h);
        }

        groupMultiSpinner.setItems (listArray, "Seleccione el grupo", -1, items -> {
            distributionController.getGroupCodes().clear();
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).isSelected()) {
                    distributionController.getGroupCodes().add(items.get(j).getCode());
                }
            }
        });
    }

    /**
     * Brands are keyed by getBrandID() stored through setMyId instead of setCode, so the listener
     * collects getMyId() values into getBrandId().
     */
    private void setBrand () {
        BrandsModel brandsModel = new BrandsModel(this);
        ArrayList<BrandsController> brandsControllers = brandsModel.get();

        brandMultiSpinner = findViewById(R.id.brandMultiSpinner);
        ArrayList <KeyPairBoolData> listArray = new ArrayList<>();

        for (int i = 0; i < brandsControllers.size(); i++) {
            KeyPairBoolData h = new KeyPairBoolData ();
            h.setId (i + 1);
            h.setName (brandsControllers.get(i).getBrandID() + " - " + brandsControllers.get (i).getBrandName());
            h.setMyId (brandsControllers.get (i).getBrandID());
            h.setSelected (false);
            listArray.add (h);
        }

        brandMultiSpinner.setItems (listArray, "Seleccione la marca", -1, items -> {
            distributionController.getBrandId().clear();
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).isSelected()) {
                    distributionController.getBrandId().add(items.get(j).getMyId());
                }
            }
        });
    }

    /**
     * Routes and areas are not touched by enableDisableFilters, so they stay selectable while
     * products are chosen.
     */
    private void setRoute () {
        RoutesModel routesModel = new RoutesModel(this, deviceSetting);
        ArrayList<RoutesController> routesControllers = routesModel.getAllRoutes();

        MultiSpinnerSearch routeMultiSpinner = findViewById(R.id.routeMultiSpinner);
        ArrayList <KeyPairBoolData> listArray = new ArrayList<>();

        for (int i = 0; i < routesControllers.size(); i++) {
            KeyPairBoolData h = new KeyPairBoolData ();
            h.setId (i + 1);
            h.setName (routesControllers.get(i).getRouteCode() + " - " + routesControllers.get (i).getRouteName());
            h.setCode (routesControllers.get (i).getRouteCode());
            h.setSelected (false);
            listArray.add (h);
        }

        // Route codes are rewritten on each change, leaving an empty list when nothing is
        // selected.
        routeMultiSpinner.setItems (listArray, "Seleccione la ruta", -1, items -> {
            distributionController.getRouteCodes().clear();
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).isSelected()) {
                    distributionController.getRouteCodes().add(items.get(j).getCode());
                }
            }
        });
    }

    /**
     * Areas follow the route pattern, writing into getAreaCodes().
     */
    private void setArea () {
        AreasModel areasModel = new AreasModel(this, deviceSetting);
        ArrayList<AreasController> areasControllers = areasModel.getAllAreas();

        MultiSpinnerSearch areaMultiSpinner = findViewById(R.id.areaMultiSpinner);
        ArrayList <KeyPairBoolData> listArray = new ArrayList<>();

        for (int i = 0; i < areasControllers.size(); i++) {
            KeyPairBoolData h = new KeyPairBoolData ();
            h.setId (i + 1);
            h.setName (areasControllers.get(i).getAreaCode() + " - " + areasControllers.get (i).getAreaName());
            h.setCode (areasControllers.get (i).getAreaCode());
            h.setSelected (false);
            listArray.add (h);
        }

        areaMultiSpinner.setItems (listArray, "Seleccione la zona", -1, items -> {
            distributionController.getAreaCodes().clear();
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).isSelected()) {
                    distributionController.getAreaCodes().add(items.get(j).getCode());
                }
            }
        });
    }

    /**
     * Stores the day number of today's date while checked and 0 when not; the day is taken at
     * click time, so it reflects when the box was ticked, not the chosen date range.
     */
    private void setOnlyCustomersOfTheDay () {
        boolean checked = ((CheckBox)findViewById(R.id.onlyCustomersOfTheDayCheckBox)).isChecked();

        if (checked) {
            distributionController.setOnlyCustomersOfTheDay(DateTime.getDayNumber(DateTime.getDate()));
        } else {
            distributionController.setOnlyCustomersOfTheDay(0);
        }
    }

    /**
     * Stores 1 while checked and 0 when not; openDistributionReportActivity treats any non-zero
     * value as requiring at least one product.
     */
    private void setOnlyCustomersNotBuy () {
        boolean checked = ((CheckBox)findViewById(R.id.onlyCustomersNotBuyCheckBox)).isChecked();

        if (checked) {
            distributionController.setOnlyCustomersNotBuy(1);
        } else {
            distributionController.setOnlyCustomersNotBuy(0);
        }
    }

    @Override
    public void onClick(View view) {
        // The click arrives after the checkbox has toggled, so isChecked() in each handler already
        // reflects the new state.
        switch (view.getId()) {
            case R.id.onlyCustomersOfTheDayCheckBox:
                setOnlyCustomersOfTheDay();
                break;
            case R.id.onlyCustomersNotBuyCheckBox:
                setOnlyCustomersNotBuy();
                break;
        }
    }

    /**
     * Blocks the report with an alert when the not-bought filter is on but no product is chosen;
     * otherwise the whole controller goes into the intent under the key distributionModel. For
     * that putExtra call to compile, Distribution must be Serializable or Parcelable.
     */
    private void openDistributionReportActivity () {
        if (distributionController != null) {
            if (distributionController.getOnlyCustomersNotBuy() != 0 && distributionController.getProductReferences().size() == 0) {
                CreateDialog.MessageAlert(getActivity(),"Seleccione los productos", "Aún no ha seleccionado ningún producto");
            } else {
                Intent intent = new Intent(getActivity(), DistributionReportActivity.class);
                intent.putExtra("distributionModel", distributionController);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * true enables and false disables the six category spinners together; product selection is the
     * only caller, so category filters and product picks are not offered at the same time.
     */
    private void enableDisableFilters (boolean value) {
        classificationMultiSpinner.setEnabled(value);
        subClassificationMultiSpinner.setEnabled(value);
        familyMultiSpinner.setEnabled(value);
        typeMultiSpinner.setEnabled(value);
        groupMultiSpinner.setEnabled(value);
        brandMultiSpinner.setEnabled(value);
    }
}
