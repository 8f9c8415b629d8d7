/*
 * List adapter that shows one row per deal header, with the validity window, the purchase quantity
 * and the deal ID. Rows are inflated once and reused through a Holder kept in the view's tag.
 */
package com.pelranix.sdmv2.updates.offers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.HeaderDealsController;

import java.util.ArrayList;
import java.util.List;

public class OffersAdapter extends BaseAdapter {
    private final List<HeaderDealsController> headerDeals;
    private final Context context;

    /**
     * The given list is stored without copying, so the row count follows the list's current size.
     */
    public OffersAdapter(Context context, ArrayList<HeaderDealsController> headerDeals) {
        this.context = context;
        this.headerDeals = headerDeals;
    }

    @Override
    public int getCount() {
        return headerDeals.size();
    }

    /**
     * Returns null here, and 0 from getItemId, for every position; the deal at a position is
     * headerDeals.get(position).
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(final int index, View view, ViewGroup parent) {

        Holder holder;
        // A recycled row already carries its Holder, so views are looked up only for new rows.
        // Every row's text is overwritten below, so no values from the row's earlier use remain.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_row_offer, parent, false);

            holder = new Holder();
            holder.textViewValidityOffer = view.findViewById(R.id.textViewValidityOffer);
            holder.textViewForPurchaseOf = view.findViewById(R.id.textViewForPurchaseOf);
            holder.textViewId = view.findViewById(R.id.textViewId);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        HeaderDealsController headerDeal = headerDeals.get(index);
        holder.textViewValidityOffer.setText(headerDeal.getHeaderDealsStartDate() + " al " + headerDeal.getHeaderDealsEndDate());
        holder.textViewForPurchaseOf.setText(String.valueOf(headerDeal.getHeaderDealsQuantity()));
        holder.textViewId.setText(String.valueOf(headerDeal.getHeaderDealsID()));

        return view;
    }

    public static class Holder {
        TextView textViewValidityOffer;
        TextView textViewForPurchaseOf;
        TextView textViewId;
    }
}
