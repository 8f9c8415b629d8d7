/*
 * Adapter that keeps the platform spinner layouts but writes each type's return_type_name into the
 * row instead of the toString text ArrayAdapter would show.
 */
package com.pelranix.sdmv2.updates.returns;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Spinner adapter over return types; each row shows the type name.
 */
public class ReturnTypeAdapter extends ArrayAdapter<ReturnType> {

    public ReturnTypeAdapter(Context context, ArrayList<ReturnType> returnTypes) {
        super(context, android.R.layout.simple_spinner_item, returnTypes);
        // Gives the open list the platform drop-down row; otherwise it would reuse the closed-view
        // layout.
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
     * Shared by both views; the cast holds because both platform layouts are a single TextView.
     */
    private View setName(View view, int position) {
        ((TextView) view).setText(getItem(position).getReturn_type_name());
        return view;
    }
}
