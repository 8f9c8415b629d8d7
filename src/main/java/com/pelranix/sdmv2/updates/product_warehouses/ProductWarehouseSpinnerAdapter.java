/*
 * ArrayAdapter that binds the spinner's closed view and its drop-down rows through one method.
 * That method inflates item_product_warehouse and fills the name and stock texts from the
 * warehouse at that position.
 */
package com.pelranix.sdmv2.updates.product_warehouses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.ProductWarehousesController;

import java.util.ArrayList;

/**
 * Backs the warehouse spinner of the add-product forms. The closed view and the drop-down rows
 * show the warehouse name and its stock, as the warehouse dialog does.
 */
public class ProductWarehouseSpinnerAdapter extends ArrayAdapter<ProductWarehousesController> {

    /**
     * Cached on the row through setTag so a recycled row skips the two findViewById lookups.
     */
    private static class ViewHolder {
        TextView warehouseNameTxt, warehouseStockTxt;
    }

    public ProductWarehouseSpinnerAdapter(Context context, ArrayList<ProductWarehousesController> warehouses) {
        super(context, R.layout.item_product_warehouse, warehouses);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * A null convertView means a fresh row is inflated and its holder attached; otherwise the
     * holder is read back from the tag set when that row was made.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        ProductWarehousesController warehouse = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_product_warehouse, parent, false);
            viewHolder.warehouseNameTxt = convertView.findViewById(R.id.warehouseNameTxt);
            viewHolder.warehouseStockTxt = convertView.findViewById(R.id.warehouseStockTxt);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        // A null item leaves the row's texts as they were.
        if (warehouse != null) {
            viewHolder.warehouseNameTxt.setText(warehouse.getWarehouseName());
            // The stock is turned into text with String.valueOf before it is shown.
            viewHolder.warehouseStockTxt.setText(String.valueOf(warehouse.getInStock()));
        }

        return convertView;
    }
}
