/*
 * Adapter that shows one MainMenuItem per row, using rows inflated from list_row_menu_option. The
 * count treats a null list as empty, and the id of each row is its position. getView reuses
 * recycled rows and fills in every field again on each call.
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
import com.pelranix.sdmv2.models.system.MainMenuItem;

import java.util.ArrayList;

/**
 * List adapter for menu options: one row per item with its icon, title and detail.
 */
public class MainMenuAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<MainMenuItem> items;

    public MainMenuAdapter(Context context, ArrayList<MainMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, so getItem and getView are never asked for a position.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to reuse; attachToRoot is false because the
        // list adds the row itself.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.list_row_menu_option, parent, false);

        // All three views are set each time, because a recycled row still shows the item it last
        // held.
        MainMenuItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.imageViewMenuIcon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.textViewMenuTitle)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.textViewMenuDetail)).setText(item.getDetail());
        return convertView;
    }
}
