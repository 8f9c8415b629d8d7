/*
 * Lists the invoices that a return can be made against, one row per invoice showing its code and
 * date, and filters them by text. Each row is a ReturnInvoiceProduct that acts as an invoice
 * header, and its getItems() holds the product lines, which the filter also searches. The full
 * list from setReturnInvoiceProducts is kept apart from the filtered list that counts, binding and
 * clicks read. A click passes the invoice at the filtered position to the ActionCallback.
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

public class ReturnInvoicesAdapter extends RecyclerView.Adapter<ReturnInvoicesAdapter.ViewHolder> implements Filterable {

    /**
     * Full invoice list that every filter pass starts from.
     */
    private ArrayList<ReturnInvoiceProduct> returnInvoiceProducts;
    /**
     * Filtered invoices; all positions used by the RecyclerView and by getReturnInvoiceProduct
     * index this list.
     */
    private ArrayList<ReturnInvoiceProduct> filteredReturnInvoiceProducts;
    private final ActionCallback callback;

    public interface ActionCallback {
        void onEdit(ReturnInvoiceProduct returnInvoiceProduct);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView invoice_number;
        TextView date;

        ViewHolder(View itemView) {
            super(itemView);

            invoice_number = itemView.findViewById(R.id.invoice_number);
            date = itemView.findViewById(R.id.date);
        }
    }

    public ReturnInvoicesAdapter(ActionCallback callback) {
        this.returnInvoiceProducts = new ArrayList<>();
        this.filteredReturnInvoiceProducts = new ArrayList<>();
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_return_invoice, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(v -> {
            // The position is read when the click happens because holders are reused; NO_POSITION
            // means the row is being removed or is not laid out yet.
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
        holder.invoice_number.setText(returnInvoiceProduct.getInvoice_code());
        holder.date.setText(returnInvoiceProduct.getInvoice_date());
    }

    @Override
    public int getItemCount() {
        return filteredReturnInvoiceProducts.size();
    }

    public ReturnInvoiceProduct getReturnInvoiceProduct(int position) {
        return filteredReturnInvoiceProducts.get(position);
    }

    public void setReturnInvoiceProducts(ArrayList<ReturnInvoiceProduct> returnInvoiceProducts) {
        this.returnInvoiceProducts = returnInvoiceProducts;
        // Both fields then share one list object, so clear() empties the list that was passed in
        // as well.
        this.filteredReturnInvoiceProducts = returnInvoiceProducts;
        notifyDataSetChanged();
    }

    public void clear() {
        if (this.filteredReturnInvoiceProducts != null) {
            int size = this.filteredReturnInvoiceProducts.size();
            this.filteredReturnInvoiceProducts.clear();
            // The count is taken before clear(), since afterwards it would be zero.
            notifyItemRangeRemoved(0, size);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on a worker thread. Both the query and each searched field are lowercased,
                // so the match ignores case.
                String charString = charSequence.toString().toLowerCase();
                ArrayList<ReturnInvoiceProduct> result;
                if (charString.isEmpty()) {
                    result = returnInvoiceProducts;
                } else {
                    ArrayList<ReturnInvoiceProduct> filteredList = new ArrayList<>();
                    for (ReturnInvoiceProduct returnInvoiceProduct : returnInvoiceProducts) {
                        // Header fields are tested first: customer code, invoice code, invoice
                        // date and seller code. The date is compared as its stored text, so any
                        // part of that string can match.
                        if (returnInvoiceProduct.getCustomer_code().toLowerCase().contains(charString) ||
                                returnInvoiceProduct.getInvoice_code().toLowerCase().contains(charString) ||
                                returnInvoiceProduct.getInvoice_date().toLowerCase().contains(charString) ||
                                returnInvoiceProduct.getSeller_code().toLowerCase().contains(charString)) {
                            // A header match adds the invoice at once and skips the product
                            // search.
                            filteredList.add(returnInvoiceProduct);
                        } else {
                            // Also match the invoice when any of its products matches
                            for (ReturnInvoiceProduct item : returnInvoiceProduct.getItems()) {
                                if (item.getProduct_reference().toLowerCase().contains(charString) ||
                                        item.getProduct_name().toLowerCase().contains(charString) ||
                                        item.getUnit_name().toLowerCase().contains(charString)) {
                                    filteredList.add(returnInvoiceProduct);
                                    // Stops at the first matching product, so an invoice with
                                    // several matching products is still added only once.
                                    break;
                                }
                            }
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
                // Runs on the main thread; the published list replaces the filtered list and the
                // whole view redraws.
                filteredReturnInvoiceProducts = (ArrayList<ReturnInvoiceProduct>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
