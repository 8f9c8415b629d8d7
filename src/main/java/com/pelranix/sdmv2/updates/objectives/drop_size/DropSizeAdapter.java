/*
 * Renders each DropSizeChild as a drop_size_item row showing classification code and name, orders
 * amount, orders quantity and drop-size amount. The first inflation of a row looks up the five
 * TextViews once and stores them in a ViewHolder set as the view's tag. Recycled rows read the
 * holder back from the tag, which saves repeated findViewById calls. Amounts use two decimals with
 * grouping in the default locale.
 */
package com.pelranix.sdmv2.updates.objectives.drop_size;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelranix.sdmv2.R;

import java.util.ArrayList;
import java.util.Locale;

class DropSizeAdapter extends ArrayAdapter<DropSizeChild> {

    DropSizeAdapter(Context context, ArrayList<DropSizeChild> dropSizeChild) {
        // ArrayAdapter works on the given list directly, so clear() on this adapter empties that
        // same list.
        super(context, R.layout.drop_size_item, dropSizeChild);
    }

    private static class ViewHolder {
        TextView classificationCode;
        TextView classificationName;
        TextView ordersAmount;
        TextView ordersQuantity;
        TextView dropSizeAmount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DropSizeChild dropSizeChild = getItem(position);
        ViewHolder viewHolder;

        // A null convertView means no recycled row is available, so the layout is inflated and a
        // holder is built; otherwise the holder comes from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.drop_size_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.classificationCode = convertView.findViewById(R.id.classificationCodeText);
            viewHolder.classificationName = convertView.findViewById(R.id.classificationNameText);
            viewHolder.ordersAmount = convertView.findViewById(R.id.ordersAmountText);
            viewHolder.ordersQuantity = convertView.findViewById(R.id.ordersQuantityText);
            viewHolder.dropSizeAmount = convertView.findViewById(R.id.dropSizeText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null item skips binding, so a recycled row would keep showing its previous values.
        if (dropSizeChild != null) {
            viewHolder.classificationCode.setText(dropSizeChild.getClassification_code());
            viewHolder.classificationName.setText(dropSizeChild.getClassification_name());
            // "%,.2f" turns 1234.5 into "1,234.50" in an English locale; other locales change the
            // separators.
            viewHolder.ordersAmount.setText(String.format(Locale.getDefault(), "%,.2f", dropSizeChild.getOrders_amount()));
            viewHolder.ordersQuantity.setText(String.valueOf(dropSizeChild.getOrders_quantity()));
            viewHolder.dropSizeAmount.setText(String.format(Locale.getDefault(), "%,.2f", dropSizeChild.getDrop_size_amount()));
        }

        return convertView;
    }
}
