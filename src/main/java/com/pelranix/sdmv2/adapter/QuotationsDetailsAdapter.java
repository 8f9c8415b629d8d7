/*
 * Shows an order's product lines in rows of list_row_order_product, one
 * DetailsOfTheOrderController per row. Rows are inflated once and reused through a Holder kept in
 * the view's tag. Each bind fills the reference, name, quantity, list price and line amount. It
 * then paints the row with a white or gray background by position, and replaces that with a solid
 * blue when the line carries an offer.
 */
package com.pelranix.sdmv2.adapter;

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

public class QuotationsDetailsAdapter extends BaseAdapter {

    public static class Holder{

        TextView TextViewProductReference;
        TextView TextViewProductName;
        TextView TextViewProductQuantity;
        TextView TextViewProductPrice;
        TextView TextViewProductAmount;

    }

    /**
     * Used both to inflate rows and to load the striped background drawables.
     */
    private final Context context;
    private final List<DetailsOfTheOrderController> details;

    public QuotationsDetailsAdapter(Context context, List<DetailsOfTheOrderController> details){

        this.context = context;
        this.details = details;

    }

    @Override
    public int getCount() {
        return details != null ? details.size() : 0;
    }

    @Override
    public DetailsOfTheOrderController getItem(int i) {
        // Returns the line at position i straight from the list, so i must lie between 0 and
        // getCount() - 1.
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

            Holder mHolder;
            View rowView = view;

            if (rowView == null) {

                LayoutInflater inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(R.layout.list_row_order_product, viewGroup, false);

                mHolder = new Holder();

                mHolder.TextViewProductReference       = rowView.findViewById(R.id.textViewProductReference);
                mHolder.TextViewProductName     = rowView.findViewById(R.id.textViewProductName);
                mHolder.TextViewProductQuantity    = rowView.findViewById(R.id.textViewProductTotalQty);
                mHolder.TextViewProductPrice    = rowView.findViewById(R.id.textViewProductPrice);
                mHolder.TextViewProductAmount   = rowView.findViewById(R.id.textViewProductAmount);

                rowView.setTag(mHolder);

            } else {

                mHolder = (Holder) rowView.getTag();

            }

            DetailsOfTheOrderController detail = details.get(i);

            mHolder.TextViewProductReference.setText(detail.getOrderItemProductReference());
            mHolder.TextViewProductName.setText(detail.getOrderItemProductName());
            mHolder.TextViewProductQuantity.setText(String.valueOf(detail.getOrderItemQuantity()));
            // The pattern groups thousands and always prints two decimals, using the default
            // locale's separators. So 1234.5 shows "1,234.50" and 0.5 shows ".50", because the
            // integer part has no required digit.
            mHolder.TextViewProductPrice.setText(new DecimalFormat("#,###.00").format(detail.getOrderItemListPrice()));
            mHolder.TextViewProductAmount.setText(new DecimalFormat("#,###.00").format(detail.getOrderItemAmount()));

            // Positions 0, 2, 4 get the white drawable and odd positions get the gray one. The
            // background is set on every bind so a recycled row loses its old stripe or offer
            // color.
            int mod = (i % 2);

            rowView.setBackground((mod == 0) ? ContextCompat.getDrawable(context, R.drawable.list_item_white) : ContextCompat.getDrawable(context, R.drawable.list_item_gray));

            // Runs after the stripe so the solid color replaces it on offer lines. An offer ID of
            // 0 or less keeps the stripe.
            if (detail.getOrderItemOfferID() > 0) {
                rowView.setBackgroundColor(Color.parseColor("#81BEF7"));
            }

        return rowView;
    }
}
