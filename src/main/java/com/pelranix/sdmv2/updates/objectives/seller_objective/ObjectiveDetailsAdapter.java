/*
 * Shows each objective detail of one seller objective as a list row with readable names and
 * progress figures. getView inflates a row or reuses a recycled one through its cached ViewHolder.
 * Then, for a non-null detail, it turns the product, classification, subclassification, brand and
 * family codes into names, building a new model object for each lookup and keeping the raw code
 * when nothing matches. It asks the order details model how much has been accomplished for the
 * header and detail pair. From that value and the target amount it works out the remaining amount
 * and the percentage. Every lookup uses the device settings given to the constructor.
 */
package com.pelranix.sdmv2.updates.objectives.seller_objective;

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
import com.pelranix.sdmv2.models.inventoryAndBilling.BrandsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.ClassificationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.SubClassificationsModel;
import com.pelranix.sdmv2.models.products.ProductFamiliesModel;
import com.pelranix.sdmv2.models.products.ProductsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class ObjectiveDetailsAdapter extends BaseAdapter {

    //Array and List
    private final ArrayList<ObjectiveDetail> objectiveDetails;

    //Controllers
    private final Activity activity;
    /**
     * Passed unchanged, together with every detail, to the accomplished-amount query in
     * getAccomplished.
     */
    private final ObjectiveHeader objectiveHeader;
    /**
     * Handed to every model built for the name lookups, and supplies the company catalog code for
     * classification lookups.
     */
    private final DeviceSettingsController deviceSettingsController;

    ObjectiveDetailsAdapter(Activity activity, ArrayList<ObjectiveDetail> objectiveDetails, ObjectiveHeader objectiveHeader, DeviceSettingsController deviceSettingsController) {
        this.activity = activity;
        this.objectiveHeader = objectiveHeader;
        this.deviceSettingsController = deviceSettingsController;
        this.objectiveDetails = objectiveDetails;
    }

    @Override
    public int getCount() {
        return objectiveDetails.size();
    }

    @Override
    public ObjectiveDetail getItem(int position) {
        return objectiveDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row, so row ids carry no meaning and only the position identifies a
        // row.
        return 0;
    }

    /**
     * Empties the backing list shared with the caller and refreshes the list view so it shows no
     * rows.
     */
    public void clear() {
        objectiveDetails.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final ObjectiveDetail objectiveDetail = getItem(position);
        View view = convertView;

        // No recycled row, so a new one is inflated and its text views are cached in a ViewHolder
        // stored as the tag. Later reuse of the row skips findViewById.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(R.layout.objective_detail_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.productText = view.findViewById(R.id.productText);
            viewHolder.classificationText = view.findViewById(R.id.classificationText);
            viewHolder.subClassificationText = view.findViewById(R.id.subClassificationText);
            viewHolder.brandText = view.findViewById(R.id.brandText);
            viewHolder.familyText = view.findViewById(R.id.familyText);
            viewHolder.amountText = view.findViewById(R.id.amountText);
            viewHolder.accomplishedText = view.findViewById(R.id.accomplishedText);
            viewHolder.remainingText = view.findViewById(R.id.remainingText);
            viewHolder.percentageText = view.findViewById(R.id.percentageText);

            view.setTag(viewHolder);
        } else {
            // A recycled row carries the ViewHolder tag set when this adapter inflated it.
            viewHolder = (ViewHolder) view.getTag();
        }

        // Each name lookup below builds a model and queries it on every bind. When no record is
        // found, it falls back to the raw code.
        if(objectiveDetail != null){
            viewHolder.productText.setText(getProductName(objectiveDetail.getProduct_reference()));
            viewHolder.classificationText.setText(getClassificationName(objectiveDetail.getClassification_code()));
            viewHolder.subClassificationText.setText(getSubClassificationName(objectiveDetail.getSubclassification_code()));
            viewHolder.brandText.setText(getBrandName(objectiveDetail.getBrand_id()));
            viewHolder.familyText.setText(getFamilyName(objectiveDetail.getFamily_code()));
            // Grouped with two decimals in the device locale, e.g. 12345.5 prints as 12,345.50 in
            // an English locale.
            viewHolder.amountText.setText(String.format(Locale.getDefault(),"%,.2f", objectiveDetail.getAmount() ));

            double accomplished = getAccomplished(objectiveDetail);
            viewHolder.accomplishedText.setText(String.format(Locale.getDefault(),"%,.2f", accomplished ));

            // Not clamped, so a 1000 target with 1200 accomplished shows -200.00.
            double remaining = (objectiveDetail.getAmount() - accomplished);

            viewHolder.remainingText.setText(String.format(Locale.getDefault(),"%,.2f", remaining ));

            double percentage;

            // Both values must be positive before dividing, which keeps a zero target out of the
            // division. For example, 250 of 1000 gives 25.0, shown as 25.0%. The double is not
            // rounded, so 1 of 3 shows 33.333333333333336%.
            if(accomplished > 0 && objectiveDetail.getAmount() > 0){
                percentage = ((accomplished * 100) / objectiveDetail.getAmount());
                viewHolder.percentageText.setText(percentage + "%");
            } else {
                // Zero or negative accomplished, or a non-positive target, all show a fixed 0.0%.
                viewHolder.percentageText.setText("0.0%");
            }
        }

        return view;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns the reference followed by " - " and the first matching product's name, e.g. A100 -
     * Widget. With a null or empty result, it returns the reference alone.
     */
    private String getProductName(String reference){
        String product_name = reference;
        ProductsModel productsModel = new ProductsModel(getActivity(), deviceSettingsController);
        List<ProductsController> productsControllerList = productsModel.getProductsByNameOrReference(reference, true, null, 1);
        if(productsControllerList != null){
            if(!productsControllerList.isEmpty()){
                ProductsController productsController = productsControllerList.get(0);
                if(productsController != null){
                    product_name += " - " + productsController.getProductName();
                }
            }
        }

        return product_name;
    }

    /**
     * Looks the classification up within the company catalog code from device settings. Unlike the
     * product label, a match replaces the code instead of being appended to it.
     */
    private String getClassificationName(String classification_code){
        String classification_name = classification_code;
        ClassificationsModel classificationsModel = new ClassificationsModel(getActivity());
        ClassificationsController classificationsController = classificationsModel.getClassification(classification_code, deviceSettingsController.getDeviceSettingCompanyCatalogCode());
        if(classificationsController != null){
            classification_name = classificationsController.getClassificationName();
        }
        return classification_name;
    }

    private String getSubClassificationName(String sub_classification_code){
        String sub_classification_name = sub_classification_code;
        SubClassificationsModel subClassificationsModel = new SubClassificationsModel(getActivity(), deviceSettingsController);
        SubClassificationsController subClassificationsController = subClassificationsModel.getSubClassification(sub_classification_code);
        if(subClassificationsController != null){
            sub_classification_name = subClassificationsController.getSubClassificationName();
        }
        return sub_classification_name;
    }

    /**
     * With no brand record, the numeric id is shown as text, e.g. 7 becomes "7".
     */
    private String getBrandName(int brand_id){
        String brand_name = String.valueOf(brand_id);
        BrandsModel brandsModel = new BrandsModel(getActivity());
        BrandsController brandsController = brandsModel.get(brand_id);
        if(brandsController != null){
            brand_name = brandsController.getBrandName();
        }
        return brand_name;
    }

    private String getFamilyName(String family_code){
        String family_name = family_code;
        ProductFamiliesModel productFamiliesModel = new ProductFamiliesModel(getActivity(), deviceSettingsController);
        ProductFamiliesController productFamiliesController = productFamiliesModel.getProductFamily(family_code);
        if(productFamiliesController != null){
            family_name = productFamiliesController.getProductFamilyName();
        }
        return family_name;
    }

    /**
     * Builds a fresh order details model on each call. The result depends on both the header and
     * the detail, and getView uses it for the remaining and percentage values.
     */
    private double getAccomplished(ObjectiveDetail objectiveDetail){
        DetailsOfTheOrdersModel detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(getActivity(), deviceSettingsController);
        return detailsOfTheOrdersModel.getObjectiveAccomplished(objectiveHeader, objectiveDetail);
    }

    /**
     * Caches the nine text views of a row so recycled rows are rebound without looking them up
     * again.
     */
    private static class ViewHolder {
        TextView productText;
        TextView classificationText;
        TextView subClassificationText;
        TextView brandText;
        TextView familyText;
        TextView amountText;
        TextView accomplishedText;
        TextView remainingText;
        TextView percentageText;
    }

}
