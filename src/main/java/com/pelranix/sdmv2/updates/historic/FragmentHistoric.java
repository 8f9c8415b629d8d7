/*
 * Shows one customer's monthly purchases of one product for one year in an expandable list, plus
 * that product's last purchase. onCreate reads the arguments set by ProductHistoricActivity,
 * builds the month groups with BuildDataHistoricList and loads the last purchase. onViewCreated
 * then fills the views. The grand total is read from BuildDataHistoricList's static field, so it
 * depends on SetData having run in onCreate just before.
 */
package com.pelranix.sdmv2.updates.historic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;

import java.util.ArrayList;

public class FragmentHistoric extends Fragment {
	public ExpandableListView lv;
	public String customerCode;
	public String productReference;
	public String year;
	public DetailsOfTheOrderController detailOrder;
	public String company_catalog_code;
	private ArrayList<ParentExpListHistoric>parents;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();

		// Without arguments all four values stay null and are passed on as null to the queries.
		if (bundle != null) {
			customerCode = bundle.getString("customerCode");
			productReference = bundle.getString("productReference");
			year = bundle.getString("year");
			company_catalog_code = bundle.getString("company_catalog_code");
		}

		parents = BuildDataHistoricList.SetData(getActivity(),customerCode, productReference, year, company_catalog_code);

		DeviceSettingsModel deviceSettingsModel = new DeviceSettingsModel(getActivity());
		DeviceSettingsController deviceSettingsController = deviceSettingsModel.getDeviceSettings();

		DetailsOfTheOrdersModel detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(getActivity(), deviceSettingsController);
		// Order line shown above the list as the last purchase; a null result is handled in
		// onViewCreated by blank fields.
		detailOrder = detailsOfTheOrdersModel.getAllOrdersItemClientLastBuy(customerCode, productReference, company_catalog_code);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.historic_list_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		lv = view.findViewById(R.id.expandableListView);

		TextView total = view.findViewById(R.id.total);
		total.setText(String.valueOf(BuildDataHistoricList.getTotalQuantity()));

		TextView orderNumber = view.findViewById(R.id.orderNumber);
		TextView date = view.findViewById(R.id.date);
		TextView quantity = view.findViewById(R.id.quantity);

		// With no last purchase the three fields are set to empty text instead of keeping whatever
		// the layout holds.
		if (detailOrder != null) {
			orderNumber.setText(String.valueOf(detailOrder.getOrderItemID()));
			date.setText(detailOrder.getOrderItemDate());
			quantity.setText(String.valueOf(detailOrder.getOrderItemQuantity()));
		} else {
			orderNumber.setText("");
			date.setText("");
			quantity.setText("");
		}

		lv.setAdapter(new ExpListAdapterHistoric(getActivity(), parents));

		// Long presses on months and on order lines are consumed with no action, so no further
		// long-click handling runs; other position types are passed on.
		lv.setOnItemLongClickListener((parent, view1, position, id) -> {
			final int itemType = ExpandableListView.getPackedPositionType(id);
			if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				return true;
			} else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
				return true;
			} else {
				return false;
			}
		});

		// Collapses every other month whenever one expands, so at most one month is open at a
		// time.
		lv.setOnGroupExpandListener(groupPosition -> {
			for (int i = 0; i < parents.size(); i++) {
				if (i != groupPosition) {
					lv.collapseGroup(i);
				}
			}
		});

		// Returning false lets the list perform its default expand or collapse on a group click.
		lv.setOnGroupClickListener((parent, v, groupPosition, id) -> false);
	}
}
