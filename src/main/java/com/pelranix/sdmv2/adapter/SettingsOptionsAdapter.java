/*
 * Adapter that shows rows from list_row_menu_option filled from three parallel arrays. The number
 * of rows comes only from the titles array, so details and icons must be at least as long. Row ids
 * are positions, and recycled rows are filled in again on every call.
 */
package com.pelranix.sdmv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranix.sdmv2.R;

/**
 * List adapter for settings options given as three parallel arrays: titles, details and icons.
 * Row i uses entry i of each array.
 */
public class SettingsOptionsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Sets the number of rows; null means no rows.
     */
    private final String[] options;
    /**
     * Needs an entry for each title, or getView throws ArrayIndexOutOfBoundsException.
     */
    private final String[] details;
    /**
     * Drawable resource ids, one for each title.
     */
    private final int[] icons;

    public SettingsOptionsAdapter(Context context, String[] options, String[] details, int[] icons) {
        this.context = context;
        this.options = options;
        this.details = details;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return options != null ? options.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // The item is the title string itself.
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when there is one; all three views are reset below.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.list_row_menu_option, parent, false);

        ((ImageView) convertView.findViewById(R.id.imageViewMenuIcon)).setImageResource(icons[position]);
        ((TextView) convertView.findViewById(R.id.textViewMenuTitle)).setText(options[position]);
        ((TextView) convertView.findViewById(R.id.textViewMenuDetail)).setText(details[position]);
        return convertView;
    }
}
