/*
 * Binds the line items of an order to list rows, showing reference, name, quantity, list price and
 * amount. Rows alternate white and gray backgrounds, and items tied to an offer get a solid blue
 * background instead. Inflated rows are reused through a Holder stored in the view tag.
 */
package com.pelranix.sdmv2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;

import java.text.DecimalFormat;
import java.util.List;

public class OrdersDetailsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference; a null list gives a count of 0.
     */
    private final List<DetailsOfTheOrderController> details;

    public OrdersDetailsAdapter(Context context, List<DetailsOfTheOrderController> details) {

        this.context = context;
        this.details = details;

    }

    @Override
    public int getCount() {
        return details != null ? details.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so callers cannot fetch a line item through the
        // adapter.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder viewHolder;

        // First bind of a row: inflate, look up the text views once and keep them in the tag for
        // recycling.
        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.list_row_order_product, viewGroup, false);

            viewHolder = new Holder();
            viewHolder.TextViewProductReference = view.findViewById(R.id.textViewProductReference);
            viewHolder.TextViewProductName = view.findViewById(R.id.textViewProductName);
            viewHolder.TextViewProductQuantity = view.findViewById(R.id.textViewProductTotalQty);
            viewHolder.TextViewProductPrice = view.findViewById(R.id.textViewProductPrice);
            viewHolder.TextViewProductAmount = view.findViewById(R.id.textViewProductAmount);

            view.setTag(viewHolder);

        } else {

            viewHolder = (Holder)view.getTag();
        }

        DetailsOfTheOrderController details = this.details.get(position);

        viewHolder.TextViewProductReference.setText(details.getOrderItemProductReference());
        viewHolder.TextViewProductName.setText(details.getOrderItemProductName());
        viewHolder.TextViewProductQuantity.setText(String.valueOf(details.getOrderItemQuantity()));
        // The pattern groups thousands and always prints two decimals, so 1234.5 becomes
        // "1,234.50"; no integer digit is forced, so 0.5 becomes ".50".
        viewHolder.TextViewProductPrice.setText(new DecimalFormat("#,###.00").format(details.getOrderItemListPrice()));
        viewHolder.TextViewProductAmount.setText(new DecimalFormat("#,###.00").format(details.getOrderItemAmount()));

        // Even positions get the white background and odd positions the gray one.
        int mod = position % 2;

        if (mod == 0) {
            view.setBackground(ContextCompat.getDrawable(context, R.drawable.list_item_white));
        } else {
            view.setBackground(ContextCompat.getDrawable(context, R.drawable.list_item_gray));
        }

        // Runs after the stripe so offer rows override it; since the stripe is set again on every
        // bind, a recycled row does not keep an earlier offer color.
        if(details.getOrderItemOfferID() > 0){

            view.setBackgroundColor(Color.parseColor("#81BEF7"));

        }

        return view;
    }

    public static class Holder {

        TextView TextViewProductReference;
        TextView TextViewProductName;
        TextView TextViewProductQuantity;
        TextView TextViewProductPrice;
        TextView TextViewProductAmount;

    }
}
