/*
 * Adapter that keeps two lists: arrayList holds the rows now shown, and mOriginalValues holds a
 * copy of the full list made on the first filter run. Filtering always searches that copy and
 * swaps arrayList for the result. A row tap flips the selected flag on the shared item itself, so
 * selections survive any change of filter.
 */
package com.pelranix.sdmv2.updates.returns;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.updates.objectives.distribution.KeyPairBoolData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows with a checkbox for a search dialog: a tap toggles the entry's selected flag, getFilter
 * narrows the rows by name. The listener gets the whole list when the dialog applies the choice.
 */
public class SearchAdapter extends BaseAdapter implements Filterable {

    public MultiSearchListener listener;
    private final Context context;
    private List<KeyPairBoolData> arrayList;
    /**
     * Null until the first filter run; after that it is the fixed base for every search.
     */
    private List<KeyPairBoolData> mOriginalValues;

    public SearchAdapter(Context context, List<KeyPairBoolData> arrayList, MultiSearchListener listener) {
        this.context = context;
        this.arrayList = arrayList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current list, so the same item gets a different id after
        // filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so only a missing view is inflated, and every field below is set
            // again each time.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_multiple, parent, false);
        }
        final KeyPairBoolData data = arrayList.get(position);
        final CheckBox checkBox = convertView.findViewById(R.id.alertCheckbox);
        ((TextView) convertView.findViewById(R.id.alertTextView)).setText(data.getName());
        checkBox.setChecked(data.isSelected());
        // The click listener is replaced on each bind so a recycled row toggles the item it now
        // shows, not the one it held before.
        convertView.setOnClickListener(view -> {
            data.setSelected(!data.isSelected());
            checkBox.setChecked(data.isSelected());
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces only the shown list reference; its items are the same objects as in the
                // original.
                arrayList = (List<KeyPairBoolData>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Copied once, so later runs never search an already filtered list.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(arrayList);
                }
                List<KeyPairBoolData> filtered = new ArrayList<>();
                if (constraint == null || constraint.length() == 0) {
                    // An empty or null query shows the full copy again.
                    filtered = mOriginalValues;
                } else {
                    // Case-insensitive substring match: the query "ana" keeps "Mariana", and items
                    // with a null name never match.
                    String text = constraint.toString().toLowerCase();
                    for (KeyPairBoolData data : mOriginalValues) {
                        if (data.getName() != null && data.getName().toLowerCase().contains(text)) {
                            filtered.add(data);
                        }
                    }
                }
                results.count = filtered.size();
                results.values = filtered;
                return results;
            }
        };
    }

    public interface MultiSearchListener {
        void onItemsSelected(List<KeyPairBoolData> list);
    }
}
