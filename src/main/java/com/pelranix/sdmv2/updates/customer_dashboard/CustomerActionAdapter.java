/*
 * Lists CustomerAction entries in a RecyclerView. Each row shows the short start date, the
 * transaction name and a sync-state icon. A tap on a row hands the entry at that position to the
 * ActionCallback given in the constructor. The list starts empty and is replaced as a whole
 * through setCustomerActions.
 */
package com.pelranix.sdmv2.updates.customer_dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.utils.date_time.DateTime;

import java.util.ArrayList;

public class CustomerActionAdapter extends RecyclerView.Adapter<CustomerActionAdapter.ViewHolder> {

    private final ActionCallback callback;
    /**
     * Starts as an empty list so getItemCount returns 0 before any data is set.
     */
    private ArrayList<CustomerAction> customerActions = new ArrayList<>();

    public CustomerActionAdapter(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_last_action_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        // The listener is attached once per holder and reads the position at tap time, so a
        // recycled holder reports the row it currently shows. NO_POSITION is skipped, so taps
        // during pending layout changes do nothing.
        view.setOnClickListener(v -> {
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                callback.onEdit(customerActions.get(position));
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CustomerAction customerAction = customerActions.get(position);

        holder.date_text.setText(DateTime.getDateInShortFormat(customerAction.getStart_date()));
        holder.action_text.setText(customerAction.getTransaction_name());

        // A status of 0 shows the not-synced icon; every other value shows the synced icon.
        holder.syncIcon.setImageResource(customerAction.getStatus() == 0 ? R.drawable.ic_not_sync_list : R.drawable.ic_sync_list);
    }

    @Override
    public int getItemCount() {
        return customerActions.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() minus 1, as
     * ArrayList.get does.
     */
    public CustomerAction getCustomerAction(int position) {
        return customerActions.get(position);
    }

    /**
     * Empties the list the adapter holds. After setCustomerActions, that is the caller's own list,
     * which is emptied too.
     */
    public void clear() {
        customerActions.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list reference rather than a copy and redraws every row.
     */
    public void setCustomerActions(ArrayList<CustomerAction> customerActions) {
        this.customerActions = customerActions;
        notifyDataSetChanged();
    }

    public interface ActionCallback {
        void onEdit(CustomerAction customerActions);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView date_text, action_text;
        ImageView syncIcon;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            date_text = itemView.findViewById(R.id.date_text);
            action_text = itemView.findViewById(R.id.action_text);
            syncIcon = itemView.findViewById(R.id.syncIcon);
        }
    }

}
