/*
 * Lists the product lines of one order in a RecyclerView using the order_item row layout. Each row
 * shows name, reference, quantity, list price and line amount. A tap on a row passes that
 * DetailsOfTheOrderController to the ActionCallback given in the constructor. Rows start empty and
 * are replaced as a whole through setDetails.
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

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.ViewHolder> {

    private final ActionCallback callback;
    /**
     * Starts empty so getItemCount returns 0 before setDetails.
     */
    private ArrayList<DetailsOfTheOrderController> details = new ArrayList<>();

    public OrderDetailAdapter(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        // The position is read at tap time, so recycled holders report their current row.
        // NO_POSITION, seen during pending layout changes, is ignored.
        view.setOnClickListener(v -> {
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) callback.onEdit(details.get(position));
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DetailsOfTheOrderController detail = details.get(position);

        holder.name_text.setText(detail.getOrderItemProductName());
        holder.reference_text.setText(detail.getOrderItemProductReference());
        holder.quantity_text.setText(String.valueOf(detail.getOrderItemQuantity()));
        // Price and amount use the #,###.00 pattern, so 1234.5 shows as 1,234.50 and 0.5 shows as
        // .50 with no leading digit.
        holder.price_text.setText(new DecimalFormat("#,###.00").format(detail.getOrderItemListPrice()));
        holder.amount_text.setText(new DecimalFormat("#,###.00").format(detail.getOrderItemAmount()));
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as ArrayList.get does.
     */
    public DetailsOfTheOrderController get(int position) {
        return details.get(position);
    }

    /**
     * Clears the held list in place. After setDetails, that is the caller's list.
     */
    public void clear() {
        details.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list by reference and redraws all rows.
     */
    public void setDetails(ArrayList<DetailsOfTheOrderController> details) {
        this.details = details;
        notifyDataSetChanged();
    }

    public interface ActionCallback {
        void onEdit(DetailsOfTheOrderController details);
    }

    /**
     * Looks up the five text views once per inflated row, so binding only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name_text, reference_text, quantity_text, price_text, amount_text;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            name_text = itemView.findViewById(R.id.name_text);
            reference_text = itemView.findViewById(R.id.reference_text);
            quantity_text = itemView.findViewById(R.id.quantity_text);
            price_text = itemView.findViewById(R.id.price_text);
            amount_text = itemView.findViewById(R.id.amount_text);
        }
    }

}
