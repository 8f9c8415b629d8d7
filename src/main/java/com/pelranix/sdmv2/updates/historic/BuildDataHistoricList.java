/*
 * Builds one customer's purchase history of one product for one year as twelve month groups. Each
 * group holds the order lines found for that month and their summed quantity. SetData queries the
 * order details once per month. As a side effect it resets and fills the static totalQuantity,
 * which getTotalQuantity returns afterwards, so callers must read the total after SetData and
 * before any other call to it.
 */
package com.pelranix.sdmv2.updates.historic;

import android.app.Activity;

import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;

import java.util.ArrayList;
import java.util.List;

class BuildDataHistoricList {
	/**
	 * Yearly sum of the month quantities from the latest SetData call, shared by every caller
	 * because it is static.
	 */
	public static double totalQuantity;

	static ArrayList<ParentExpListHistoric> SetData(Activity activity, String customerCode, String productReference, String year, String company_catalog_code){
		String[] months = {"Enero","Febrero","Marzo","Abril","Mayo","Junio","Julio","Agosto","Septiembre","Octubre","Noviembre","Diciembre"};
		// Two-digit month numbers sent to the query, aligned by index with months, so index 0
		// pairs Enero with 01.
		String[] monthsNumber = {"01","02","03","04","05","06","07","08","09","10","11","12"};
		ArrayList<ParentExpListHistoric> list = new ArrayList<>();

		try {
			// Reset so the total covers only this call's months.
			totalQuantity = 0.00;

			for (int x=0; x < months.length; x++){
				// Every month gets a group, even one without orders, so a run with no exception
				// yields twelve entries in calendar order.
				ParentExpListHistoric parentExpListHistoric = new ParentExpListHistoric();
				parentExpListHistoric.setMonth(months[x]);
				parentExpListHistoric.setQuantity(0.00);
				parentExpListHistoric.setChildren(new ArrayList());

				DeviceSettingsModel deviceSettingsModel = new DeviceSettingsModel(activity);
				DeviceSettingsController deviceSettingsController = deviceSettingsModel.getDeviceSettings();
				DetailsOfTheOrdersModel detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(activity, deviceSettingsController);
				List<DetailsOfTheOrderController> detailsOfTheOrderController = detailsOfTheOrdersModel.getAllOrdersItemClient(customerCode, productReference, year, monthsNumber[x], company_catalog_code);

				if (detailsOfTheOrderController != null && detailsOfTheOrderController.size() > 0) {
					double monthQuantity = 0.00;

					for (int i=0; i < detailsOfTheOrderController.size(); i++){
						ChildExpListHistoric childExpListHistoric = new ChildExpListHistoric();
						childExpListHistoric.setOrder_id(detailsOfTheOrderController.get(i).getOrderItemID());
						childExpListHistoric.setDate(detailsOfTheOrderController.get(i).getOrderItemDate());
						childExpListHistoric.setQuantity(detailsOfTheOrderController.get(i).getOrderItemQuantity());

						// Example: lines of 2, 3.5 and 1 give a month quantity of 6.5, which is
						// then also added to totalQuantity.
						monthQuantity += childExpListHistoric.getQuantity();

						parentExpListHistoric.getChildren().add(childExpListHistoric);
					}

					parentExpListHistoric.setQuantity(monthQuantity);

					totalQuantity += parentExpListHistoric.getQuantity();
				}

				list.add(parentExpListHistoric);
			}

		} catch (Exception e){
			// A failure ends the loop early; the months already added are still returned and
			// totalQuantity keeps their partial sum.
			e.printStackTrace();
		}

		return list;
	}

	public static double getTotalQuantity() {
		return totalQuantity;
	}
}
