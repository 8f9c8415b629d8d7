/*
 * Shows the lines of a return being built, each with its reference, name and quantity to return,
 * and filters them by text. As in the other adapters, the full list from setReturnItems is kept
 * apart from a separately published filtered list. Unlike them, this one tolerates a null list:
 * getItemCount reports zero and the filter searches an empty list instead. Tapping a row passes
 * the item at its filtered position to the ActionCallback.
 */
package com.pelranix.sdmv2.updates.returns_new;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelranix.sdmv2.R;

import java.util.ArrayList;

public class ReturnNewDetailsAdapter extends RecyclerView.Adapter<ReturnNewDetailsAdapter.ViewHolder> implements Filterable {

    /**
     * Full list of return lines; it may be null if setReturnItems was given null.
     */
    private ArrayList<ReturnNewItem> returnNewItems;
    /**
     * Filtered list the view reads; it can become null when an empty query publishes a null source
     * list.
     */
    private ArrayList<ReturnNewItem> filteredReturnNewItems;
    private final ActionCallback callback;

    public interface ActionCallback {
        void onEdit(ReturnNewItem returnNewItem);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView product_name;
        TextView product_reference;
        TextView product_quantity;

        ViewHolder(View itemView) {
            super(itemView);

            product_name = itemView.findViewById(R.id.product_name);
            product_reference = itemView.findViewById(R.id.product_reference);
            product_quantity = itemView.findViewById(R.id.product_quantity);
        }
    }

    public ReturnNewDetailsAdapter(ActionCallback callback) {
        this.returnNewItems = new ArrayList<>();
        this.filteredReturnNewItems = new ArrayList<>();
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_return_detail, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(v -> {
            // NO_POSITION appears while the row is being removed or layout is pending, so the
            // callback is skipped rather than indexing with it.
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                callback.onEdit(filteredReturnNewItems.get(position));
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReturnNewItem returnNewItem = filteredReturnNewItems.get(position);

        holder.product_reference.setText(returnNewItem.getProduct_reference());
        holder.product_name.setText(returnNewItem.getProduct_name());
        // Only the quantity to return is shown, not the invoiced quantity.
        holder.product_quantity.setText(String.valueOf(returnNewItem.getReturn_quantity()));
    }

    @Override
    public int getItemCount() {
        // The null check covers the list passed to setReturnItems and the one published after an
        // empty query, both of which can be null.
        if (filteredReturnNewItems != null) {
            return filteredReturnNewItems.size();
        } else {
            return 0;
        }
    }

    public ReturnNewItem getReturnNewItem(int position) {
        return filteredReturnNewItems.get(position);
    }

    public void setReturnItems(ArrayList<ReturnNewItem> returnNewItems) {
        this.returnNewItems = returnNewItems;
        // Both fields share one list object afterwards, so clear() also empties the source list.
        this.filteredReturnNewItems = returnNewItems;
        notifyDataSetChanged();
    }

    public void clear() {
        if (this.filteredReturnNewItems != null) {
            int size = this.filteredReturnNewItems.size();
            this.filteredReturnNewItems.clear();
            // The size is captured before clearing so the removal notice covers every row that was
            // shown.
            notifyItemRangeRemoved(0, size);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString().toLowerCase();
                ArrayList<ReturnNewItem> result;
                if (charString.isEmpty()) {
                    // An empty query publishes the source list as it is, including null.
                    result = returnNewItems;
                } else {
                    ArrayList<ReturnNewItem> filteredList = new ArrayList<>();
                    // A null source list is replaced by an empty one, so a non-empty query on no
                    // data gives an empty result instead of throwing.
                    for (ReturnNewItem returnInvoiceProduct : returnNewItems != null ? returnNewItems : new ArrayList<ReturnNewItem>()) {
                        // The unit name is searched even though the row does not display it.
                        if (returnInvoiceProduct.getProduct_reference().toLowerCase().contains(charString) ||
                                returnInvoiceProduct.getProduct_name().toLowerCase().contains(charString) ||
                                returnInvoiceProduct.getUnit_name().toLowerCase().contains(charString)) {
                            filteredList.add(returnInvoiceProduct);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread; the new list replaces the filtered one and the view
                // redraws.
                filteredReturnNewItems = (ArrayList<ReturnNewItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
