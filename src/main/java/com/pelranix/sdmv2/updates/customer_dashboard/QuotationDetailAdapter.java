/*
 * Shows order line details in a RecyclerView and reports a tapped row to the caller through
 * ActionCallback. The host supplies rows with setDetails or empties them with clear, and each call
 * redraws the whole list. onCreateViewHolder inflates a row and wires its click once, and
 * onBindViewHolder copies name, reference, quantity, list price and amount into the row's
 * TextViews. get reads one row by index.
 */
package com.pelranix.sdmv2.updates.customer_dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class QuotationDetailAdapter extends RecyclerView.Adapter<QuotationDetailAdapter.ViewHolder> {
    /**
     * Starts empty so getItemCount returns 0 before setDetails; after that it is the caller's own
     * list, not a copy, so clear empties that list too.
     */
    private ArrayList<DetailsOfTheOrderController> details = new ArrayList<>();
    private final ActionCallback callback;

    public QuotationDetailAdapter(ActionCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(v -> {
            // The position is read at click time, not captured at creation, because the holder is
            // reused for other rows; NO_POSITION, as while a removed row animates out, is skipped
            // so get is never called with -1.
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) this.callback.onEdit(this.details.get(position));
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DetailsOfTheOrderController item = details.get(position);
        holder.name_text.setText(item.getOrderItemProductName());
        holder.reference_text.setText(item.getOrderItemProductReference());
        holder.quantity_text.setText(String.valueOf(item.getOrderItemQuantity()));
        // The pattern keeps two decimals and groups thousands with the default locale's symbols,
        // so 1234.5 prints as 1,234.50; with no required integer digit, 0.5 prints as .50.
        holder.price_text.setText(new DecimalFormat("#,###.00").format(item.getOrderItemListPrice()));
        holder.amount_text.setText(new DecimalFormat("#,###.00").format(item.getOrderItemAmount()));
    }

    @Override
    public int getItemCount() {
        return this.details.size();
    }


    public DetailsOfTheOrderController get(int index) {
        return this.details.get(index);
    }

    public void clear() {
        this.details.clear();
        notifyDataSetChanged();
    }

    public void setDetails(ArrayList<DetailsOfTheOrderController> details) {
        this.details = details;
        this.notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name_text, reference_text, quantity_text, price_text, amount_text;

        ViewHolder(View itemView) {
            super(itemView);
            name_text = itemView.findViewById(R.id.name_text);
            reference_text = itemView.findViewById(R.id.reference_text);
            quantity_text = itemView.findViewById(R.id.quantity_text);
            price_text = itemView.findViewById(R.id.price_text);
            amount_text = itemView.findViewById(R.id.amount_text);
        }
    }

    public interface ActionCallback {
        void onEdit(DetailsOfTheOrderController item);
    }
}
