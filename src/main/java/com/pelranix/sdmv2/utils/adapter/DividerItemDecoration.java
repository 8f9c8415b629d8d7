package com.pelranix.sdmv2.utils.adapter;

import android.content.Context;

/**
 * Divider between RecyclerView rows; orientation 0 horizontal, 1 vertical.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
