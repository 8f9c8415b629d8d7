/*
 * Adapter that reuses the platform spinner layouts but sets each row's text to the objective name
 * instead of the toString text ArrayAdapter would show.
 */
package com.pelranix.sdmv2.updates.objectives.seller_objective;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Spinner adapter over objective headers; each row shows the objective name.
 */
public class ObjectiveAdapter extends ArrayAdapter<ObjectiveHeader> {

    public ObjectiveAdapter(Context context, ArrayList<ObjectiveHeader> objectives) {
        super(context, android.R.layout.simple_spinner_item, objectives);
        // Without this the open list would reuse the compact closed-view layout.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return setName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return setName(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Both the closed view and the drop-down rows go through here; the cast relies on the platform
     * layouts having a TextView as root.
     */
    private View setName(View view, int position) {
        ((TextView) view).setText(getItem(position).getObjective_name());
        return view;
    }
}
