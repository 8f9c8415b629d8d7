/*
 * Displays one row per warehouse with its name and in-stock quantity inside a RecyclerView. The
 * adapter inflates item_product_warehouse for each row, and its view holder caches the two text
 * views and fills them from the warehouse entry at that position.
 */
package com.pelranix.sdmv2.updates.product_warehouses;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.ProductWarehousesController;

import java.util.ArrayList;

public class ProductWarehouseAdapter extends RecyclerView.Adapter<ProductWarehouseAdapter.WarehousesViewHolder>{
    /**
     * Kept by reference, so the row count follows this list's current size; changes need an
     * adapter notification to be redrawn.
     */
    private final ArrayList<ProductWarehousesController> data;

    public ProductWarehouseAdapter(ArrayList<ProductWarehousesController> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public WarehousesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_warehouse, parent, false);
        return new WarehousesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WarehousesViewHolder holder, int position) {
        // Position indexes straight into the list, so it must be below data.size().
        ProductWarehousesController item = data.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class WarehousesViewHolder extends RecyclerView.ViewHolder {
        private final TextView warehouseNameTxt, warehouseStockTxt;

        public WarehousesViewHolder(@NonNull View itemView) {
            super(itemView);
            warehouseNameTxt = itemView.findViewById(R.id.warehouseNameTxt);
            warehouseStockTxt = itemView.findViewById(R.id.warehouseStockTxt);
        }

        @SuppressLint("SetTextI18n")
        public void bind(ProductWarehousesController productWarehousesController) {
            this.warehouseNameTxt.setText(productWarehousesController.getWarehouseName());
            // The stock value is converted with String.valueOf, so 12 shows as "12" with no unit
            // or formatting.
            this.warehouseStockTxt.setText(String.valueOf(productWarehousesController.getInStock()));
        }
    }
}
