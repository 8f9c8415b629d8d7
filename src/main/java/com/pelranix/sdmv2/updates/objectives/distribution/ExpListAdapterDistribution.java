/*
 * Backs an ExpandableListView where each group is a product and each child is a customer. A group
 * row shows "reference - name" and "customers_quantity/total_child". A child row shows customer
 * code, name, amount with grouping and two decimals, and quantity. Rows alternate between gray and
 * white backgrounds by position parity. Every row view is inflated fresh, and the recycled view
 * passed in is not reused.
 */
package com.pelranix.sdmv2.updates.objectives.distribution;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelranix.sdmv2.R;

import java.util.ArrayList;
import java.util.Locale;

class ExpListAdapterDistribution extends BaseExpandableListAdapter  {

    /**
     * Stored by reference from the constructor, so changes to that list followed by
     * notifyDataSetChanged show up here.
     */
    private final ArrayList<ParentExpListDistribution> parents;
    private final LayoutInflater layoutInflater;
    private int ChildClickStatus = -1;
    public Activity activity;

    ExpListAdapterDistribution(Activity activity, ArrayList<ParentExpListDistribution> parents) {
        this.activity=activity;
        this.parents = parents;
        layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getGroupCount() {
        return parents.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A parent whose children were never set counts as having 0 children, rather than failing.
        int size = 0;
        if (parents.get(groupPosition).getChildren() != null) {
            if (parents.get(groupPosition).getChildren().size() > 0)
                size = parents.get(groupPosition).getChildren().size();
        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parents.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only called for positions below getChildrenCount, which is 0 when children is null.
        return parents.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which hasStableIds reports as stable.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        if (ChildClickStatus!=childPosition)
            ChildClickStatus = childPosition;
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parentView) {
        final ParentExpListDistribution parent = parents.get(groupPosition);
        // Inflates a new view on every call instead of reusing the passed-in view.
        view = layoutInflater.inflate(R.layout.distribution_explistview_header, parentView, false);
        ((TextView)view.findViewById(R.id.productTextView)).setText(parent.getProduct_reference()+" - "+parent.getProduct_name());
        ((TextView)view.findViewById(R.id.totalQuantity)).setText(parent.getCustomer_quantity()+"/"+parent.getTotal_child());

        // Groups alternate backgrounds: group 0 is gray, group 1 white, group 2 gray, and so on.
        if ((groupPosition % 2) == 0) {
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
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parentView) {
        final ParentExpListDistribution parent = parents.get(groupPosition);
        final ChildExpListDistribution child = parent.getChildren().get(childPosition);
        // The amount uses the default locale with grouping and two decimals, e.g. 1234.5 shows as
        // 1,234.50 in an English locale. The quantity uses String.valueOf on a double, so 3 shows
        // as 3.0.
        view = layoutInflater.inflate(R.layout.distribution_explistview_item, parentView, false);
        ((TextView)view.findViewById(R.id.customerCodeText)).setText(child.getCustomer_code());
        ((TextView)view.findViewById(R.id.customerNameText)).setText(child.getCustomer_name());
        ((TextView)view.findViewById(R.id.amount)).setText(String.format(Locale.getDefault(), "%,.2f", child.getAmount()));
        ((TextView)view.findViewById(R.id.quantity)).setText(String.valueOf(child.getQuantity()));

        // Child parity restarts in each group, so the first child of every group is gray.
        if ((childPosition % 2) == 0) {
            view.setBackground(ContextCompat.getDrawable(activity, R.drawable.list_item_gray));
        } else {
            view.setBackground(ContextCompat.getDrawable(activity, R.drawable.list_item_white));
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        // A null or empty parent list both count as empty.
        return parents == null || parents.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }
}
