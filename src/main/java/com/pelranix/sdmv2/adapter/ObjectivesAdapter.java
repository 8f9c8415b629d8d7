package com.pelranix.sdmv2.adapter;

import android.content.Context;

/**
 * Options list of the objectives menu; rows are drawn as in SettingsOptionsAdapter.
 */
public class ObjectivesAdapter extends SettingsOptionsAdapter {

    public ObjectivesAdapter(Context context, String[] titles, String[] details, int[] icons) {
        super(context, titles, details, icons);
    }
}
