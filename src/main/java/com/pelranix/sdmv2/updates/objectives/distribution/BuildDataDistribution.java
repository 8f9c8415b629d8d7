/*
 * Builds the two-level list for the distribution view: product rows come from
 * DetailsOfTheOrdersModel, and each is filled with customer rows from CustomersModel. The
 * onlyCustomersNotBuy flag chooses both queries, so products and customers always come from the
 * same side, bought or not bought. SetData also recomputes the static total that getTotalQuantity
 * returns.
 */
package com.pelranix.sdmv2.updates.objectives.distribution;

import android.app.Activity;

import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;

import java.util.ArrayList;

class BuildDataDistribution {
    /**
     * Customer rows summed over all products by the last SetData call.
     */
    public static double totalQuantity = 0d;

    static ArrayList<ParentExpListDistribution> SetData(Activity context, Distribution distribution, DeviceSettingsController deviceSettingsController) {
        ArrayList<ParentExpListDistribution> list = new ArrayList<>();

        // Reset here so that totals from an earlier call are not carried over.
        totalQuantity = 0;

        CustomersModel customerModel         = new CustomersModel(context,deviceSettingsController);
        DetailsOfTheOrdersModel detailModel = new DetailsOfTheOrdersModel(context,deviceSettingsController);

        if (distribution != null) {
            if (distribution.getOnlyCustomersNotBuy() == 0)
            {
                //get all items purchased by the customer
                list = detailModel.get(distribution);
            }
            else
            {
                //Get the items that the customer did not buy
                list = detailModel.getItemsNotBuyToDistribution(distribution);
            }
        }
        // With a null distribution the list stays empty, so the loop below never dereferences it.
        if (list != null) {
            for (ParentExpListDistribution dist : list) {
                dist.setChildren(new ArrayList<ChildExpListDistribution>());

                ArrayList<ChildExpListDistribution> customersList;

                if (distribution.getOnlyCustomersNotBuy() == 0)
                {
                    customersList = customerModel.getCustomersToDistribution(dist,distribution);
                }
                else
                {
                    customersList = customerModel.getCustomersNotBuyToDistribution(dist,distribution);
                }

                // Products with no customers keep the empty list set above and add nothing to the
                // total; for example, customer lists of 3 and 0 give a total of 3.
                if (customersList != null && customersList.size()>0) {
                    dist.setChildren(customersList);
                    dist.setCustomer_quantity(customersList.size());

                    totalQuantity +=dist.getCustomer_quantity();
                }
            }
        }

        return list;
    }

    public static double getTotalQuantity(){return totalQuantity;}
}
