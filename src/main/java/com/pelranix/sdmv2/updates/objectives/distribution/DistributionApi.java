/*
 * Fetches a product-by-customer distribution report from the configured host and publishes it to
 * DistributionReportActivity. GetDistribution shows a blocking spinner and queues a POST built
 * from the filters in a Distribution object. On success, receivingDistribution parses the JSON
 * into parent rows, each holding customer child rows, and stores them with the summed quantity in
 * the activity's static fields. It then runs the caller's Runnable. The static request and the
 * static running total are shared by every call, so totalQuantity is reset at the start of each
 * fetch.
 */
package com.pelranix.sdmv2.updates.objectives.distribution;

import android.app.Activity;
import android.widget.Toast;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DistributionApi {
    /**
     * Holds the most recently queued request so the spinner's cancel button can cancel it; each
     * new call overwrites it.
     */
    public static StringRequest jsonArrayRequest;
    /**
     * Running sum of customers_quantity over all parsed parents. It is static, so it is reset in
     * GetDistribution and grows while a response is parsed.
     */
    public static double totalQuantity =0;

    /**
     * Builds and queues the report request, then returns immediately. The Runnable runs later on
     * the response path, and only when the server returns at least one parent.
     */
    static void GetDistribution(final Activity activity, final Distribution distributionController,final Runnable runnable){
        // Without this reset, a second report would add its totals onto the previous one.
        totalQuantity=0;
        final CustomProgressBarSpinner customProgressBarSpinner= new CustomProgressBarSpinner(activity);
        customProgressBarSpinner.setMessage(activity.getString(R.string.getting_distribution_waiting_message));
        // The spinner cannot be dismissed by tapping outside it, so the negative button is the
        // only way out; that button also cancels the pending request.
        customProgressBarSpinner.setCancelable(false);
        customProgressBarSpinner.setNegativeButton(()->{
            if (jsonArrayRequest!=null)jsonArrayRequest.cancel();
            customProgressBarSpinner.dismiss();
        });
        customProgressBarSpinner.show();
        HostsModel hostsModel = new HostsModel(Repository._Activity.get());
        final HostsController hostsController=hostsModel.getHost();
        DeviceSettingsModel deviceSettingsModel = new DeviceSettingsModel(activity);
        DeviceSettingsController deviceSettingsController = deviceSettingsModel.getDeviceSettings();
        // With no host configured, the spinner is closed and no request is made, so the Runnable
        // never runs.
        if (hostsController != null) {
            // The URL is the host id with the endpoint path appended directly.
            jsonArrayRequest = new StringRequest(Request.Method.POST, hostsController.getHostID() + "/objectives/distribution/",
                    response -> {
                        try {
                            receivingDistribution(activity,response,runnable);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new HandleTryCatchException(activity,activity,e);
                        }
                        // The spinner is dismissed after parsing whether or not a JSONException
                        // was thrown.
                        customProgressBarSpinner.dismiss();
                    }, error -> {
                if (error != null) {
                    CreateDialog.MessageError(activity, "Error", error.getMessage()+"\n"+String.valueOf(error));
                }
                customProgressBarSpinner.dismiss();
            }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    final Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    // The host password is sent as the apikey header.
                    headers.put("apikey", hostsController.getHostPassword());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // List filters go through the helpers below; the two flag filters are sent as
                    // the decimal text of their int values.
                    final Map<String, String> params = new HashMap<>();
                    params.put("company_id", deviceSettingsController.getDeviceSettingCompanyCode());
                    params.put("seller_code", deviceSettingsController.getDeviceSettingSellerCode());
                    params.put("from_date", distributionController.getFromDate());
                    params.put("to_date", distributionController.getToDate());
                    params.put("only_customers_of_the_day", String.valueOf(distributionController.getOnlyCustomersOfTheDay()));
                    params.put("only_customers_not_buy", String.valueOf(distributionController.getOnlyCustomersNotBuy()));
                    params.put("route_codes", getCodesString(distributionController.getRouteCodes()));
                    params.put("area_codes", getCodesString(distributionController.getAreaCodes()));
                    params.put("product_references", getCodesString(distributionController.getProductReferences()));
                    params.put("classification_codes", getCodesString(distributionController.getClassificationCodes()));
                    params.put("sub_classification_codes", getCodesString(distributionController.getSubClassificationCodes()));
                    params.put("family_codes", getCodesString(distributionController.getFamilyCodes()));
                    params.put("product_type_codes", getCodesString(distributionController.getProductTypeCodes()));
                    params.put("group_codes", getCodesString(distributionController.getGroupCodes()));
                    params.put("brand_id", getCodesInteger(distributionController.getBrandId()));
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        }else {
            customProgressBarSpinner.dismiss();
        }
    }
    /**
     * Wraps each code in single quotes and joins them inside parentheses, e.g. ["A","B"] gives
     * "('A','B')" and ["A"] gives "('A')". An empty list gives "", with no parentheses.
     */
    private static String getCodesString(ArrayList<String> Codes){
        StringBuilder text= new StringBuilder();

        if (Codes.size() > 0){
            text.append("(");
        }

        for (int x = 0 ; x < Codes.size() ; x++) {
            text.append("'").append(Codes.get(x)).append("'");
            // Adds a comma after every element except the last.
            if (Codes.size()>1 && x<(Codes.size()-1)){
                text.append(",");
            }
        }

        if (Codes.size() > 0){
            text.append(")");
        }
        return text.toString();
    }

    /**
     * Same shape as getCodesString but without quotes, e.g. [3,7] gives "(3,7)". An empty list
     * gives "".
     */
    private static String getCodesInteger(ArrayList<Integer> Codes){
        StringBuilder text= new StringBuilder();

        if (Codes.size() > 0){
            text.append("(");
        }

        for (int x = 0 ; x < Codes.size() ; x++) {
            text.append(Codes.get(x));
            if (Codes.size()>1 && x<(Codes.size()-1)){
                text.append(",");
            }
        }

        if (Codes.size() > 0){
            text.append(")");
        }
        return text.toString();
    }

    /**
     * Expects either {"error":true,"message":...} or {"distribution":{"parents":[...]}}. Missing
     * keys or wrong types raise JSONException, which the caller reports.
     */
    private static void receivingDistribution(final Activity activity, String response, final Runnable runnable) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // A response without an "error" key is treated as success.
        if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
            CreateDialog.MessageError(activity, "Error", jsonObject.getString("message"));
        } else {
            JSONObject jsonObjectDistribution = jsonObject.getJSONObject("distribution");
            JSONArray jarrayParent = jsonObjectDistribution.getJSONArray("parents");
            // An empty parents array shows a toast instead, and neither the activity fields nor
            // the Runnable are touched.
            if (jarrayParent.length() > 0){
                final ArrayList<ParentExpListDistribution> parents = new ArrayList<>();
                for (int i = 0; i < jarrayParent.length(); i++) {
                    JSONObject parentObj = (JSONObject) jarrayParent.get(i);
                    ParentExpListDistribution parentExpListDistribution =new ParentExpListDistribution();
                    parentExpListDistribution.setProduct_reference(parentObj.getString("product_reference"));
                    parentExpListDistribution.setProduct_name(parentObj.getString("product_name"));
                    parentExpListDistribution.setTotal_child(parentObj.getInt("total_child"));
                    parentExpListDistribution.setCustomer_quantity(parentObj.getInt("customers_quantity"));
                    JSONArray jarrayChild = parentObj.getJSONArray("child");
                    // For an empty child array setChildren is not called, so the adapter's null
                    // check decides how many children are counted.
                    if (jarrayChild.length()>0){
                        final ArrayList<ChildExpListDistribution> children = new ArrayList<>();
                        for (int x = 0; x < jarrayChild.length(); x++) {
                            JSONObject childObj = (JSONObject) jarrayChild.get(x);
                            ChildExpListDistribution childExpListDistribution =  new ChildExpListDistribution();
                            childExpListDistribution.setCustomer_code(childObj.getString("customer_code"));
                            childExpListDistribution.setCustomer_name(childObj.getString("customer_name"));
                            childExpListDistribution.setAmount(childObj.getDouble("order_item_amount"));
                            childExpListDistribution.setQuantity(childObj.getDouble("order_item_quantity"));
                            children.add(childExpListDistribution);
                        }
                        parentExpListDistribution.setChildren(children);
                    }
                    // Example: parents with customers_quantity 4 and 6 leave totalQuantity at 10.
                    totalQuantity+=parentExpListDistribution.getCustomer_quantity();
                    parents.add(parentExpListDistribution);
                }
                // These static setters must run before the Runnable, because
                // addDistributionFragment reads the same fields.
                DistributionReportActivity.setParents(parents);
                DistributionReportActivity.setTotalQuantity(totalQuantity);
                if (runnable!=null)runnable.run();
            }else{
                Toast.makeText(activity, activity.getString(R.string.drop_size_no_data_message), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
