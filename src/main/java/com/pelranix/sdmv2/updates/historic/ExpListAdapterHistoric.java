/*
 * Feeds the month groups built by BuildDataHistoricList to an ExpandableListView. Each group row
 * shows a month and its quantity, and each child row shows one order line with its order id, date
 * and quantity. The adapter reads the list it was given directly, so changes to that list show
 * after notifyDataSetChanged. Rows alternate gray and white backgrounds by position, starting with
 * gray at position 0.
 */
package com.pelranix.sdmv2.updates.historic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelranix.sdmv2.R;

import java.util.ArrayList;

class ExpListAdapterHistoric extends BaseExpandableListAdapter{
	private final LayoutInflater layoutInflater;
	private final ArrayList<ParentExpListHistoric> parents;
	public Activity activity;
	private int ChildClickStatus = -1;

	ExpListAdapterHistoric(Activity context, ArrayList<ParentExpListHistoric> parentExpListHistorics){
		this.activity = context;
		this.parents = parentExpListHistorics;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		// A null list is treated as having no groups.
		return parents != null ? parents.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Null and empty children both count as zero, so a month without orders expands to
		// nothing.
		return (parents.get(groupPosition).getChildren() != null && parents.get(groupPosition).getChildren().size() > 0) ? parents.get(groupPosition).getChildren().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parents.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return parents.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions double as ids, which the list treats as stable because hasStableIds returns
		// true.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		if (ChildClickStatus != childPosition)
		{
			ChildClickStatus = childPosition;
		}
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ParentExpListHistoric parentExpListHistoric = parents.get(groupPosition);
		ChildExpListHistoric childExpListHistoric = parentExpListHistoric.getChildren().get(childPosition);

		// A fresh row is inflated on every call and convertView is not reused, so the texts and
		// the background are always set on a new view.
		View view =layoutInflater.inflate(R.layout.historic_explistview_item, parent, false);
		TextView orderID = view.findViewById(R.id.orderNumber);
		TextView date =  view.findViewById(R.id.date);
		TextView quantity = view.findViewById(R.id.quantity);

		orderID.setText(String.valueOf(childExpListHistoric.getOrder_id()));
		date.setText(childExpListHistoric.getDate());
		quantity.setText(String.valueOf(childExpListHistoric.getQuantity()));


		// Even positions get the gray drawable and odd ones white, so rows 0, 1 and 2 show gray,
		// white and gray within each month.
		if (childPosition % 2 == 0) {
			view.setBackground(ContextCompat.getDrawable(activity, R.drawable.list_item_gray));
		} else {
			view.setBackground(ContextCompat.getDrawable(activity, R.drawable.list_item_white));
		}

		return view;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ParentExpListHistoric parentExpListHistoric = parents.get(groupPosition);

		View view =layoutInflater.inflate(R.layout.historic_explistview_header, parent, false);
		TextView month = view.findViewById(R.id.monthTextView);
		TextView totalQuantity = view.findViewById(R.id.totalQuantity);

		month.setText(parentExpListHistoric.getMonth());
		// Shows the month sum already computed in SetData, for example 6.5, rather than counting
		// the children here.
		totalQuantity.setText(String.valueOf(parentExpListHistoric.getQuantity()));

		if (groupPosition % 2 == 0) {
			view.setBackground(ContextCompat.getDrawable(activity, R.drawable.list_header_gray));
		} else {
			view.setBackground(ContextCompat.getDrawable(activity, R.drawable.list_header_white));
		}

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public boolean isEmpty(){
		// Reports empty when there is no list or it holds no months.
		return (parents == null || parents.isEmpty());
	}

	@Override
	public boolean areAllItemsEnabled(){
		return true;
	}
}
