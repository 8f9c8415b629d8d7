/*
 * Shows the products of one return invoice in a RecyclerView and narrows them with a text filter.
 * Two lists are held: the full list given to setReturnInvoiceProducts, and a filtered list that
 * row counts, binding and clicks all read. The Filter from getFilter builds a new filtered list
 * from the full one, and publishResults swaps it in and redraws. A tap on a row passes the product
 * at that filtered position to the ActionCallback given to the constructor.
 */
package com.pelranix.sdmv2.updates.returns_new;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelranix.sdmv2.R;

import java.util.ArrayList;

public class ReturnInvoiceProductsAdapter extends RecyclerView.Adapter<ReturnInvoiceProductsAdapter.ViewHolder> implements Filterable {

    /**
     * Source list that the filter always searches; it is never narrowed by the filter itself.
     */
    private ArrayList<ReturnInvoiceProduct> returnInvoiceProducts;
    /**
     * List the RecyclerView reads, so every adapter position indexes this list and not the source
     * list.
     */
    private ArrayList<ReturnInvoiceProduct> filteredReturnInvoiceProducts;
    private final ActionCallback callback;

    public interface ActionCallback {
        void onEdit(ReturnInvoiceProduct returnInvoiceProduct);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView product_name;
        TextView product_unit;
        TextView product_quantity;
        RelativeLayout content_layout;

        ViewHolder(View itemView) {
            super(itemView);

            product_name = itemView.findViewById(R.id.product_name);
            product_unit = itemView.findViewById(R.id.product_unit);
            product_quantity = itemView.findViewById(R.id.product_quantity);
            content_layout = itemView.findViewById(R.id.content_layout);
        }
    }

    public ReturnInvoiceProductsAdapter(ActionCallback callback) {
        this.returnInvoiceProducts = new ArrayList<>();
        this.filteredReturnInvoiceProducts = new ArrayList<>();
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_return_product, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(v -> {
            // The position is read at click time because holders are reused for other rows; it is
            // NO_POSITION while a row is being removed or layout is pending, and indexing with it
            // would throw.
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                callback.onEdit(filteredReturnInvoiceProducts.get(position));
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReturnInvoiceProduct returnInvoiceProduct = filteredReturnInvoiceProducts.get(position);

        holder.product_name.setText(returnInvoiceProduct.getProduct_reference() + " - " + returnInvoiceProduct.getProduct_name());
        holder.product_unit.setText(returnInvoiceProduct.getUnit_name());
        // Selected products show the quantity to return against the invoiced quantity, such as 2 /
        // 5, on a highlight color. Unselected rows show only the invoiced quantity on white. Both
        // branches set the color because a recycled holder keeps the last one it was given.
        if (returnInvoiceProduct.isSelected()) {
            holder.content_layout.setBackgroundColor(Color.parseColor("#C8E6C9"));
            holder.product_quantity.setText(returnInvoiceProduct.getReturn_quantity() + " / " + returnInvoiceProduct.getProduct_quantity());
        } else {
            holder.content_layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.product_quantity.setText(String.valueOf(returnInvoiceProduct.getProduct_quantity()));
        }
    }

    @Override
    public int getItemCount() {
        return filteredReturnInvoiceProducts.size();
    }

    public ReturnInvoiceProduct getReturnInvoiceProduct(int position) {
        return filteredReturnInvoiceProducts.get(position);
    }

    public void setReturnInvoiceProducts(ArrayList<ReturnInvoiceProduct> returnInvoiceProducts) {
        // After this call both fields refer to the same list object, so until a filter publishes a
        // new list, clear() also empties the source list and the caller's list.
        this.returnInvoiceProducts = returnInvoiceProducts;
        this.filteredReturnInvoiceProducts = returnInvoiceProducts;
        notifyDataSetChanged();
    }

    public void clear() {
        if (this.filteredReturnInvoiceProducts != null) {
            int size = this.filteredReturnInvoiceProducts.size();
            this.filteredReturnInvoiceProducts.clear();
            // The size is read before clearing because afterwards it is zero and the removal
            // notice would cover no rows.
            notifyItemRangeRemoved(0, size);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on a worker thread. Matching is a case-insensitive substring test: the
                // query "AB" becomes "ab" and matches a reference such as "ABC-1".
                String charString = charSequence.toString().toLowerCase();
                ArrayList<ReturnInvoiceProduct> shownList;
                if (charString.isEmpty()) {
                    // An empty query restores the source list object itself, not a copy.
                    shownList = returnInvoiceProducts;
                } else {
                    ArrayList<ReturnInvoiceProduct> filteredList = new ArrayList<>();
                    for (ReturnInvoiceProduct returnInvoiceProduct : returnInvoiceProducts) {
                        // A product is kept when the query appears in its reference, name or unit
                        // name, and it is added at most once because the tests are joined with or.
                        if (returnInvoiceProduct.getProduct_reference().toLowerCase().contains(charString) ||
                                returnInvoiceProduct.getProduct_name().toLowerCase().contains(charString) ||
                                returnInvoiceProduct.getUnit_name().toLowerCase().contains(charString)) {
                            filteredList.add(returnInvoiceProduct);
                        }
                    }
                    shownList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread, where the RecyclerView reads the list, so the swap and
                // the redraw happen together.
                filteredReturnInvoiceProducts = (ArrayList<ReturnInvoiceProduct>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
