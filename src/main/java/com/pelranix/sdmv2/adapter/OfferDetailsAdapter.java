/*
 * Lists the product lines of one offer in the same row layout used for invoice items, filling
 * reference, name, quantity, price and amount. getView caches the five text views in a holder kept
 * as the row's tag and overwrites all five on every bind, so recycled rows carry no earlier
 * values. Unlike the invoice item list, no row background is changed.
 */
package com.pelranix.sdmv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.DetailsDealsController;

import java.util.List;

public class OfferDetailsAdapter extends BaseAdapter {

    private final Context context;
    private final List<DetailsDealsController> details;

    public OfferDetailsAdapter(Context context, List<DetailsDealsController> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so getView is not asked for any row.
        return this.details != null ? this.details.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; row data lives only in the list passed to the
        // constructor.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressWarnings("DuplicatedCode")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder mHolder;

        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.list_row_order_product, viewGroup, false);

            mHolder = new Holder();
            mHolder.TextViewProductReference = view.findViewById(R.id.textViewProductReference);
            mHolder.TextViewProductName = view.findViewById(R.id.textViewProductName);
            mHolder.TextViewProductQuantity = view.findViewById(R.id.textViewProductTotalQty);
            mHolder.TextViewProductPrice = view.findViewById(R.id.textViewProductPrice);
            mHolder.TextViewProductAmount = view.findViewById(R.id.textViewProductAmount);

            view.setTag(mHolder);
        } else mHolder = (Holder) view.getTag();

        // Position indexes straight into the list; quantity goes through String.valueOf while
        // price and amount go through ADGString.DecimalFormat.
        DetailsDealsController detailsDealsController = this.details.get(position);
        mHolder.TextViewProductReference.setText(detailsDealsController.getDetailsDealsProductReference());
        mHolder.TextViewProductName.setText(detailsDealsController.getDetailsDealsProductName());
        mHolder.TextViewProductQuantity.setText(String.valueOf(detailsDealsController.getDetailsDealsProductQuantity()));
        mHolder.TextViewProductPrice.setText(ADGString.DecimalFormat(detailsDealsController.getDetailsDealsProductPrice()));
        mHolder.TextViewProductAmount.setText(ADGString.DecimalFormat(detailsDealsController.getDetailsDealsAmount()));

        return view;
    }

    public static class Holder {
        TextView TextViewProductReference, TextViewProductName, TextViewProductQuantity,
                TextViewProductPrice, TextViewProductAmount;
    }
}
