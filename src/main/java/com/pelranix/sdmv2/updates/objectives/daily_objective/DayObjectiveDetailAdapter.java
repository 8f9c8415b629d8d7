/*
 * Renders each ObjectiveDetail of one objective as a row with its filter fields, the day's target,
 * the amount accomplished that day, the remainder, a percentage and a pie chart. getView recycles
 * row views through a ViewHolder tag. On each bind it shows only the filter sections the detail
 * sets (product, classification, subclassification, brand, family) and turns each code into a
 * display name through its model class. The daily target is the detail amount divided by the
 * header's work days, and the accomplished value comes from DetailsOfTheOrdersModel for the
 * adapter's date. The date, header and device settings are fixed at construction; only the detail
 * list can change, through clear.
 */
package com.pelranix.sdmv2.updates.objectives.daily_objective;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.BrandsController;
import com.pelranix.sdmv2.controllers.ClassificationsController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ProductFamiliesController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.SubClassificationsController;
import com.pelranix.sdmv2.graphics.PieChartClass;
import com.pelranix.sdmv2.models.inventoryAndBilling.BrandsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.ClassificationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.SubClassificationsModel;
import com.pelranix.sdmv2.models.products.ProductFamiliesModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.updates.objectives.seller_objective.ObjectiveDetail;
import com.pelranix.sdmv2.updates.objectives.seller_objective.ObjectiveHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class DayObjectiveDetailAdapter extends BaseAdapter {

    /**
     * Context used for inflation and for every model lookup; it is the only field with a setter.
     */
    private Activity activity;
    /**
     * Stored as the caller's own list, not a copy, so clear empties the list the screen passed in
     * as well.
     */
    private final ArrayList<ObjectiveDetail> objectiveDetails;
    /**
     * Supplies getWork_days, the divisor for each row's daily target.
     */
    private final ObjectiveHeader objectiveHeader;
    /**
     * The day the accomplished totals are computed for. It is fixed when the adapter is built, so
     * a different date needs a new adapter.
     */
    private final String date;
    /**
     * Passed into the product, subclassification, family and order models. It also supplies the
     * company catalog code for classification lookups.
     */
    private final DeviceSettingsController deviceSettingsController;

    DayObjectiveDetailAdapter(Activity activity, ArrayList<ObjectiveDetail> objectiveDetails, ObjectiveHeader objectiveHeader, String date, DeviceSettingsController deviceSettingsController){
        this.setActivity(activity);
        this.objectiveHeader = objectiveHeader;
        this.date = date;
        this.deviceSettingsController = deviceSettingsController;

        this.objectiveDetails = objectiveDetails;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return objectiveDetails != null ? objectiveDetails.size() : 0;
    }

    @Override
    public ObjectiveDetail getItem(int position) {
        return objectiveDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // Delete all details from the listview
    public void clear(){
        // Requires a non-null list, unlike getCount. It empties the list and notifies the view in
        // one step.
        objectiveDetails.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ObjectiveDetail objectiveDetail = getItem(position);

        ViewHolder viewHolder;
        View view = convertView;

        // A new row is inflated and its views are cached in a ViewHolder stored as the row's tag;
        // a recycled row reuses that holder. Because rows are reused, the binding below must set
        // every text and visibility again.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            view = inflater.inflate(R.layout.daily_objective_detail_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.productText = view.findViewById(R.id.productText);
            viewHolder.classificationText = view.findViewById(R.id.classificationText);
            viewHolder.subClassificationText = view.findViewById(R.id.subClassificationText);
            viewHolder.brandText = view.findViewById(R.id.brandText);
            viewHolder.familyText = view.findViewById(R.id.familyText);
            viewHolder.dayAmountText = view.findViewById(R.id.dayAmountText);
            viewHolder.dayAccomplishedText = view.findViewById(R.id.dayAccomplishedText);
            viewHolder.dayRemainingText = view.findViewById(R.id.dayRemainingText);
            viewHolder.percentageText = view.findViewById(R.id.percentageText);
            viewHolder.objectiveDetailPieChart = view.findViewById(R.id.objectiveDetailPieChart);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (objectiveDetail != null) {

            // Product
            if (objectiveDetail.getProduct_reference() != null && !objectiveDetail.getProduct_reference().isEmpty()) {
                // Section containers are looked up on each bind and are not cached in the holder.
                // Each section is set to visible or gone on every bind, so a recycled row never
                // keeps a section from a previous detail.
                view.findViewById(R.id.productLayout).setVisibility(View.VISIBLE);
                viewHolder.productText.setText(getProductName(objectiveDetail.getProduct_reference()));
            } else {
                view.findViewById(R.id.productLayout).setVisibility(View.GONE);
            }

            // Classification
            if (objectiveDetail.getClassification_code() != null && !objectiveDetail.getClassification_code().isEmpty()) {
                view.findViewById(R.id.classificationLayout).setVisibility(View.VISIBLE);
                viewHolder.classificationText.setText(getClassificationName(objectiveDetail.getClassification_code()));
            } else {
                view.findViewById(R.id.classificationLayout).setVisibility(View.GONE);
            }

            // SubClassification
            if (objectiveDetail.getSubclassification_code() != null && !objectiveDetail.getSubclassification_code().isEmpty()) {
                view.findViewById(R.id.subClassificationLayout).setVisibility(View.VISIBLE);
                viewHolder.subClassificationText.setText(getSubClassificationName(objectiveDetail.getSubclassification_code()));
            } else {
                view.findViewById(R.id.subClassificationLayout).setVisibility(View.GONE);
            }

            // Brand
            if (objectiveDetail.getBrand_id() != 0) {
                // Brand uses an int id in which 0 means none is set, unlike the string codes,
                // which are skipped when null or empty.
                view.findViewById(R.id.brandLayout).setVisibility(View.VISIBLE);
                viewHolder.brandText.setText(getBrandName(objectiveDetail.getBrand_id()));
            } else {
                view.findViewById(R.id.brandLayout).setVisibility(View.GONE);
            }

            // Family
            if (objectiveDetail.getFamily_code() != null && !objectiveDetail.getFamily_code().isEmpty()) {
                view.findViewById(R.id.familyLayout).setVisibility(View.VISIBLE);
                viewHolder.familyText.setText(getFamilyName(objectiveDetail.getFamily_code()));
            } else {
                view.findViewById(R.id.familyLayout).setVisibility(View.GONE);
            }

            // Day Amount
            double dayAmount = objectiveDetail.getAmount() / objectiveHeader.getWork_days();
            // Example: an amount of 3000 over 20 work days gives a day target of 150.00, and with
            // 90 accomplished the remainder is 60.00 and the percentage 60.00%. Values are
            // formatted with two decimals and the device locale's digit grouping.
            viewHolder.dayAmountText.setText(String.format(Locale.getDefault(), "%,.2f", dayAmount));

            // Day Accomplished
            double dayAccomplished = getAccomplished(objectiveDetail);
            viewHolder.dayAccomplishedText.setText(String.format(Locale.getDefault(), "%,.2f", dayAccomplished));

            // Day Remaining
            double dayRemaining = dayAmount - dayAccomplished;
            // Becomes negative when the day's sales exceed the target.
            viewHolder.dayRemainingText.setText(String.format(Locale.getDefault(), "%,.2f", dayRemaining));

            // Percentage
            if (dayAccomplished > 0 && dayAmount > 0) {
                // Both values must be positive, so a zero target never reaches the division. Any
                // zero or negative case shows the fixed text 0.0%.
                double percentage = (100 * dayAccomplished) / dayAmount;
                viewHolder.percentageText.setText(new StringBuilder().append(String.format(Locale.getDefault(), "%,.2f", percentage)).append("%").toString());
            } else
                viewHolder.percentageText.setText("0.0%");

            // Pie Chart
            float[] pieData = new float[]{(float)dayAccomplished, (float)dayRemaining};
            // The two slices are accomplished and remaining, labelled Logrado and Restante. Empty
            // strings are passed for the chart's other two text parameters.
            String[] labelData = new String[]{"Logrado", "Restante"};
            viewHolder.objectiveDetailPieChart.setPieChart("", pieData, labelData, "");

        }

        return view;
    }

    /**
     ***************************************************************
     * Properties
     ***************************************************************
     */
    public String getDate() {
        return date;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     ***************************************************************
     * Methods
     ***************************************************************
     */
    private String getProductName(final String reference) {
        // Takes the first match of a product search by reference and shows "reference - name", for
        // example "A1 - Soap". Without a match, or when the first match is null, only the bare
        // reference is shown.
        String productName = reference;
        List<ProductsController> productsControllerList;
        ProductsModel productsModel = new ProductsModel(getActivity(), this.deviceSettingsController);
        productsControllerList = productsModel.getProductsByNameOrReference(reference, true, null, 1);
        if (productsControllerList != null && !productsControllerList.isEmpty()) {
            ProductsController productsController = productsControllerList.get(0);
            if (productsController != null)
                productName = reference + " - " + productsController.getProductName();
        }
        return productName;
    }

    /**
     * Falls back to the raw code when the model finds nothing, like the other name lookups.
     * Classification lookups are scoped by the device's company catalog code.
     */
    private String getClassificationName(String classification_code) {
        String classification_name = classification_code;
        ClassificationsModel classificationsModel = new ClassificationsModel(getActivity());
        ClassificationsController classificationsController = classificationsModel.getClassification(classification_code, this.deviceSettingsController.getDeviceSettingCompanyCatalogCode());
        if(classificationsController != null) {
            classification_name = classificationsController.getClassificationName();
        }
        return classification_name;
    }

    /**
     * Returns the subclassification's name, or the code itself when the model finds no match.
     */
    private String getSubClassificationName(String sub_classification_code) {
        String sub_classification_name = sub_classification_code;
        SubClassificationsModel subClassificationsModel = new SubClassificationsModel(getActivity(), deviceSettingsController);
        SubClassificationsController subClassificationsController = subClassificationsModel.getSubClassification(sub_classification_code);
        if(subClassificationsController != null) {
            sub_classification_name = subClassificationsController.getSubClassificationName();
        }
        return sub_classification_name;
    }

    /**
     * A brand the model cannot find is shown as its numeric id in text form.
     */
    private String getBrandName(int brand_id) {
        String brand_name = String.valueOf(brand_id);
        BrandsModel brandsModel= new BrandsModel(getActivity());
        BrandsController brandsController = brandsModel.get(brand_id);
        if(brandsController != null) {
            brand_name = brandsController.getBrandName();
        }
        return brand_name;
    }

    /**
     * Returns the product family's name, or the family code itself when the model finds no match.
     */
    private String getFamilyName(String family_code) {
        String family_name = family_code;
        ProductFamiliesModel productFamiliesModel = new ProductFamiliesModel(getActivity(), deviceSettingsController);
        ProductFamiliesController productFamiliesController = productFamiliesModel.getProductFamily(family_code);
        if(productFamiliesController != null) {
            family_name = productFamiliesController.getProductFamilyName();
        }
        return family_name;
    }

    /**
     * Asks the stored order details how much counts toward this detail on the adapter's date. It
     * is called on every bind, so each time a row scrolls into view the query runs again.
     */
    private double getAccomplished(ObjectiveDetail objectiveDetail) {
        DetailsOfTheOrdersModel detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(getActivity(), this.deviceSettingsController);
        return detailsOfTheOrdersModel.getDayObjectiveAccomplished(objectiveDetail, getDate());
    }

    /**
     * Caches the row's text views and pie chart so recycled rows do not look them up again.
     */
    private static class ViewHolder {
        TextView productText;
        TextView classificationText;
        TextView subClassificationText;
        TextView brandText;
        TextView familyText;
        TextView dayAmountText;
        TextView dayAccomplishedText;
        TextView dayRemainingText;
        TextView percentageText;
        PieChartClass objectiveDetailPieChart;
    }

}
