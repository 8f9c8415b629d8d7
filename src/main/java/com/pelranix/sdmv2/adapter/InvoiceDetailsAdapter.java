/*
 * Binds invoice line items to recycled product rows, formatting price and amount with two decimals
 * and tinting rows that take part in an offer. On inflate getView saves the row's starting
 * background as a constant state. Each bind first rebuilds that background and then applies any
 * offer color, so a recycled row does not keep a tint from a previous item.
 */
package com.pelranix.sdmv2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.DetailsOfTheInvoiceController;

import java.text.DecimalFormat;
import java.util.List;

@SuppressWarnings("all")
public class InvoiceDetailsAdapter extends BaseAdapter {

    private final Context context;
    private final List<DetailsOfTheInvoiceController> invoiceDetails;

    public InvoiceDetailsAdapter(Context context, List<DetailsOfTheInvoiceController> invoiceDetails) {
        this.context = context;
        this.invoiceDetails = invoiceDetails;
    }

    @Override
    public int getCount() {
        return this.invoiceDetails != null ? this.invoiceDetails.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater mInflater;
        Holder mHolder;

        if (view == null) {
            mInflater = LayoutInflater.from(this.context);
            view = mInflater.inflate(R.layout.list_row_order_product, viewGroup, false);

            mHolder = new Holder();
            mHolder.TextViewProductReference = view.findViewById(R.id.textViewProductReference);
            mHolder.TextViewProductName = view.findViewById(R.id.textViewProductName);
            mHolder.TextViewProductQuantity = view.findViewById(R.id.textViewProductTotalQty);
            mHolder.TextViewProductPrice = view.findViewById(R.id.textViewProductPrice);
            mHolder.TextViewProductAmount = view.findViewById(R.id.textViewProductAmount);
            // Stores the shareable state rather than the drawable, so newDrawable can give each
            // bind a fresh copy; null when the layout has no background.
            mHolder.DefaultBackground = view.getBackground() != null ? view.getBackground().getConstantState() : null;

            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }

        DetailsOfTheInvoiceController detailsOfTheInvoiceController = this.invoiceDetails.get(i);
        mHolder.TextViewProductReference.setText(detailsOfTheInvoiceController.getInvoiceItemProductReference());
        mHolder.TextViewProductName.setText(detailsOfTheInvoiceController.getInvoiceItemProductName());
        mHolder.TextViewProductQuantity.setText(String.valueOf(detailsOfTheInvoiceController.getInvoiceItemQuantity()));
        // The pattern always prints two decimals with grouping: 1234.5 gives "1,234.50" in a
        // locale that groups with commas, and 0.5 gives ".50" since no integer digit is required.
        mHolder.TextViewProductPrice.setText(new DecimalFormat("#,###.00").format(detailsOfTheInvoiceController.getInvoiceItemListPrice()));
        mHolder.TextViewProductAmount.setText(new DecimalFormat("#,###.00").format(detailsOfTheInvoiceController.getInvoiceItemAmount()));

        // This reset must come before the tints; without it a row reused from an offer item would
        // keep its color.
        view.setBackground(mHolder.DefaultBackground != null ? mHolder.DefaultBackground.newDrawable() : null);

        // Offer items and the items that belong to an offer get their own background
        if (detailsOfTheInvoiceController.getInvoiceItemOfferID() > 0 && detailsOfTheInvoiceController.getInvoiceItemBelongToAnOffer() == 0)
            view.setBackgroundColor(Color.parseColor("#81BEF7"));

        // Checked after the first rule so it wins: offer ID 5 with a belong value of 0 gets the
        // first color, while any positive belong value gets the second color whatever the offer
        // ID.
        if (detailsOfTheInvoiceController.getInvoiceItemBelongToAnOffer() > 0)
            view.setBackgroundColor(Color.parseColor("#A9E2F3"));

        return view;
    }

    public static class Holder {

        TextView TextViewProductReference, TextViewProductName, TextViewProductQuantity,
                TextViewProductPrice, TextViewProductAmount;
        Drawable.ConstantState DefaultBackground;
    }
}
