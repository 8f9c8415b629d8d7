/*
 * Shows an expandable list of distribution rows and a total figure inside a fragment. The host
 * must call setParents and setTotal before the view is created, because onViewCreated reads both
 * fields only once, when it binds the adapter and the total text. If parents is still null, no
 * adapter is attached and the list stays empty, and total shows its default 0.0. Long clicks on
 * groups and children are consumed, while taps on groups fall through to the list's own expand and
 * collapse.
 */
package com.pelranix.sdmv2.updates.objectives.distribution;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelranix.sdmv2.R;

import java.util.ArrayList;

public class FragmentDistribution extends Fragment {

    private ArrayList<ParentExpListDistribution> parents;
    private double total;

    public FragmentDistribution() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.distribution_list_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ExpandableListView lv = view.findViewById(R.id.expandableListView);
        TextView totalTxt = view.findViewById(R.id.total);

        // String.valueOf gives the raw double with no grouping or rounding, so 1234.5 shows as
        // "1234.5".
        totalTxt.setText(String.valueOf(total));
        if (parents != null) {
            ExpListAdapterDistribution adapter = new ExpListAdapterDistribution(getActivity(), parents);
            lv.setAdapter(adapter);
        }

        // Long clicks on children (1) and groups (0) are consumed
        lv.setOnItemLongClickListener((adapterView, view1, position, id) -> {
            int itemType = ExpandableListView.getPackedPositionType(id);
            // Both branches return true only for child (1) or group (0) positions; any other
            // packed type returns false so the list's default long-click handling still runs.
            if (itemType == 1) {
                return true;
            } else return itemType == 0;
        });

        lv.setOnGroupExpandListener(groupPosition -> {

        });

        // Returning false leaves group taps to the default handler, which expands or collapses the
        // group.
        lv.setOnGroupClickListener((parent, v, groupPosition, id) -> false);
    }

    public void setParents(ArrayList<ParentExpListDistribution> parents) {
        this.parents = parents;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
