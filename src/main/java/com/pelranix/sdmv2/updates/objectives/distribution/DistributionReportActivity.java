/*
 * Shows a distribution report for the filters carried in the Distribution extra
 * "distributionModel". onCreate renders the chosen filters and then loads the rows. For data
 * origin 0 they come synchronously from BuildDataDistribution; otherwise they are fetched through
 * DistributionApi after a connectivity check. The rows and total pass through the static fields
 * parents and totalQuantity: they are set first, and addDistributionFragment then reads them into
 * a new FragmentDistribution. Both the toolbar navigation button and the back press close the
 * screen.
 */
package com.pelranix.sdmv2.updates.objectives.distribution;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.utils.InsetsUtils;
import com.pelranix.sdmv2.utils.internet.Connectivity;

import java.util.ArrayList;

public class DistributionReportActivity extends AppCompatActivity {

    /**
     * Static so DistributionApi can fill it without an activity instance. It keeps the last value
     * set, even across activity instances.
     */
    static ArrayList<ParentExpListDistribution> parents;
    Activity activity;
    /**
     * Total shown by the fragment; it is set together with parents and follows the same static
     * lifetime.
     */
    static double totalQuantity;
    Distribution distributionController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from locking portrait is ignored, so the layout setup still runs.
        try { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }catch (Exception e){ }
        setContentView(R.layout.activity_distribution_report);
        InsetsUtils.applyAutoInsets(this);
        // The callback is registered enabled, so back always finishes this activity.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Reporte");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        DeviceSettingsModel deviceSettingsModel=new DeviceSettingsModel(this);
        DeviceSettingsController deviceSettingsController=deviceSettingsModel.getDeviceSettings();
        activity=this;
        // Without the extra, only the toolbar and layout are shown and nothing is loaded.
        if (getIntent().getExtras()!=null && getIntent().hasExtra("distributionModel")) {
            // On API 33 and above, the typed getSerializable overload is used; older versions use
            // the untyped call with a cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                distributionController = getIntent().getExtras().getSerializable("distributionModel", Distribution.class);
            } else {
                distributionController = (Distribution) getIntent().getExtras().getSerializable("distributionModel");
            }
            // Filters are rendered before any data is loaded, so they are visible while a network
            // fetch is still running.
            setFilters();
            if (distributionController != null) {
                // The local path sets the static fields and adds the fragment in the same pass.
                if (distributionController.getDataOrigin()==0) { //Local
                    setParents(BuildDataDistribution.SetData(getActivity(),distributionController,deviceSettingsController));
                    setTotalQuantity(BuildDataDistribution.getTotalQuantity());
                    addDistributionFragment();
                } else {  //WS
                    // On the network path, the fragment is added only when DistributionApi calls
                    // back, which happens only if the server returned at least one parent.
                    final Runnable runnableConnectivity = () -> {
                        Runnable runnable = this::addDistributionFragment;
                        DistributionApi.GetDistribution(getActivity(),distributionController,runnable);
                    };
                    Connectivity.isNetworkAvailable(getActivity(), true, runnableConnectivity);
                }
            }
        }
    }

    /**
     * Returns the activity stored in onCreate; it is null if called before onCreate sets it.
     */
    public Activity getActivity(){
        return  activity;
    }

    /**
     * Each list filter shows its layout with a comma-joined text when the list is non-empty;
     * otherwise the layout is hidden and its text cleared. The two flag filters are hidden when
     * their value is 0 and shown for any other value.
     */
    private void setFilters(){
        if (distributionController.getDataOrigin()==0) { //Local
            ((TextView)findViewById(R.id.dataOriginTxt)).setText(getString(R.string.data_origin_local));
        }else{
            ((TextView)findViewById(R.id.dataOriginTxt)).setText(getString(R.string.data_origin_webservices));
        }
        ((TextView)findViewById(R.id.fromDateText)).setText(distributionController.getFromDate());
        ((TextView)findViewById(R.id.toDateText)).setText(distributionController.getToDate());

        if (distributionController.getOnlyCustomersOfTheDay()==0){
            findViewById(R.id.onlyCustomersOfTheDayFilterText).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.onlyCustomersOfTheDayFilterText)).setText("");
        }else{
            findViewById(R.id.onlyCustomersOfTheDayFilterText).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.onlyCustomersOfTheDayFilterText)).setText(getActivity().getString(R.string.only_customers_of_the_day_label));
        }
        if (distributionController.getOnlyCustomersNotBuy()==0){
            findViewById(R.id.noBuyFilterText).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.noBuyFilterText)).setText("");
        }else{
            findViewById(R.id.noBuyFilterText).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.noBuyFilterText)).setText(getActivity().getString(R.string.customers_not_buy));
        }

        if (distributionController.getProductReferences().size()>0){
            findViewById(R.id.productFilterLayout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.productFilterText)).setText(getFiltersText(distributionController.getProductReferences()));
        }else{
            findViewById(R.id.productFilterLayout).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.productFilterText)).setText("");
        }

        if (distributionController.getClassificationCodes().size()>0){
            findViewById(R.id.classificationFilterLayout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.classificationFilterText)).setText(getFiltersText(distributionController.getClassificationCodes()));
        }else{
            findViewById(R.id.classificationFilterLayout).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.classificationFilterText)).setText("");
        }

        if (distributionController.getSubClassificationCodes().size()>0){
            findViewById(R.id.subClassificationFilterLayout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.subClassificationFilterText)).setText(getFiltersText(distributionController.getSubClassificationCodes()));
        }else{
            findViewById(R.id.subClassificationFilterLayout).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.subClassificationFilterText)).setText("");
        }

        if (distributionController.getFamilyCodes().size()>0){
            findViewById(R.id.familyFilterLayout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.familyFilterText)).setText(getFiltersText(distributionController.getFamilyCodes()));
        }else{
            findViewById(R.id.familyFilterLayout).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.familyFilterText)).setText("");
        }

        if (distributionController.getProductTypeCodes().size()>0){
            findViewById(R.id.typeFilterLayout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.typeFilterText)).setText(getFiltersText(distributionController.getProductTypeCodes()));
        }else{
            findViewById(R.id.typeFilterLayout).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.typeFilterText)).setText("");
        }

        if (distributionController.getGroupCodes().size()>0){
            findViewById(R.id.groupFilterLayout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.groupFilterText)).setText(getFiltersText(distributionController.getGroupCodes()));
        }else{
            findViewById(R.id.groupFilterLayout).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.groupFilterText)).setText("");
        }

        // Brand ids are integers, so they use the integer variant of the joiner.
        if (distributionController.getBrandId().size()>0){
            findViewById(R.id.brandFilterLayout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.brandFilterText)).setText(getFiltersTextInt(distributionController.getBrandId()));
        }else{
            findViewById(R.id.brandFilterLayout).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.brandFilterText)).setText("");
        }

        if (distributionController.getRouteCodes().size()>0){
            findViewById(R.id.routeFilterLayout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.routeFilterText)).setText(getFiltersText(distributionController.getRouteCodes()));
        }else{
            findViewById(R.id.routeFilterLayout).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.routeFilterText)).setText("");
        }

        if (distributionController.getAreaCodes().size()>0){
            findViewById(R.id.areaFilterLayout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.areaFilterText)).setText(getFiltersText(distributionController.getAreaCodes()));
        }else{
            findViewById(R.id.areaFilterLayout).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.areaFilterText)).setText("");
        }
    }

    /**
     * Always builds a new fragment from the current static data. It adds the fragment when none is
     * tagged "distribution_fragment" and replaces the existing one otherwise, so repeated loads do
     * not stack fragments.
     */
    private void addDistributionFragment(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FragmentDistribution fragmentDistribution = (FragmentDistribution) getSupportFragmentManager().findFragmentByTag("distribution_fragment");
        if (fragmentDistribution == null) {
            fragmentDistribution = new FragmentDistribution();
            fragmentDistribution.setParents(getParents());
            fragmentDistribution.setTotal(getTotalQuantity());
            transaction.add(R.id.expandableList_fragment, fragmentDistribution, "distribution_fragment");
        } else {
            fragmentDistribution = new FragmentDistribution();
            fragmentDistribution.setParents(getParents());
            fragmentDistribution.setTotal(getTotalQuantity());
            transaction.replace(R.id.expandableList_fragment, fragmentDistribution, "distribution_fragment");
        }
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws if the
        // network callback arrives after the activity state was saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Joins values with ", ", e.g. ["R1","R2","R3"] gives "R1, R2, R3", and an empty list gives
     * "". Unlike DistributionApi's helpers, it adds no quotes or parentheses.
     */
    private String getFiltersText(ArrayList<String> Filter){
        StringBuilder text=new StringBuilder();
        for (int x=0; x<Filter.size(); x++){
            text.append(Filter.get(x));
            if (Filter.size()>1 && x<(Filter.size()-1)){
                text.append(", ");
            }
        }
        return text.toString();
    }

    /**
     * Integer twin of getFiltersText, e.g. [5,9] gives "5, 9".
     */
    private String getFiltersTextInt(ArrayList<Integer> Filter){
        StringBuilder text=new StringBuilder();
        for (int x=0; x<Filter.size(); x++){
            text.append(Filter.get(x));
            if (Filter.size()>1 && x<(Filter.size()-1)){
                text.append(", ");
            }
        }
        return text.toString();
    }

    /**
     * An instance getter over the static field, so it returns whatever was last set by either load
     * path.
     */
    public ArrayList<ParentExpListDistribution> getParents() {
        return parents;
    }

    /**
     * Static so DistributionApi and the local path can publish rows before the fragment is
     * created.
     */
    public static void setParents(ArrayList<ParentExpListDistribution> parentsW) {
        parents = parentsW;
    }

    public double getTotalQuantity() {
        return totalQuantity;
    }
    public static void setTotalQuantity(double totalQuantityW) {
        totalQuantity = totalQuantityW;
    }

    /**
     * Enabled from construction, so it takes over the system back press and just finishes.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            finish();
        }
    };
}
