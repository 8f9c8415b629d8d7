/*
 * Pairs each dashboard page's title string resource with the layout resource for its content; the
 * declaration order DASH1 to DASH5 fixes what values() and ordinal() return, so reordering the
 * constants changes that order.
 */
package com.pelranix.sdmv2.updates.dashboard_activity;

import com.pelranix.sdmv2.R;

public enum DashPagerEnum {
    DASH1(R.string.dash1, R.layout.content_dash_main),
    DASH2(R.string.dash2, R.layout.content_dash_orders),
    DASH3(R.string.dash3, R.layout.content_dash_quotations),
    DASH4(R.string.dash4, R.layout.content_dash_receipts),
    DASH5(R.string.dash5, R.layout.content_dash_invoices);

    private final int mTitleResId;
    private final int mLayoutResId;

    DashPagerEnum(int titleResId, int layoutResId) {
        mTitleResId  = titleResId;
        mLayoutResId = layoutResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }
    public int getLayoutResId() {
        return mLayoutResId;
    }
}
