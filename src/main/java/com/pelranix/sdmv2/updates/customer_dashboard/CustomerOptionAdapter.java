/*
 * Shows a grid or list of CustomerOption entries, each with an icon and a title. Tapping a row
 * passes the option at that position to the ActionCallback given in the constructor. The options
 * start empty and are replaced as a whole through setCustomerOptions.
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

import java.util.ArrayList;

public class CustomerOptionAdapter extends RecyclerView.Adapter<CustomerOptionAdapter.ViewHolder> {

    private final ActionCallback callback;
    /**
     * Starts empty so the adapter reports zero items until options are set.
     */
    private ArrayList<CustomerOption> customerOptions = new ArrayList<>();

    public CustomerOptionAdapter(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_option_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        // Reads the holder's position at tap time rather than binding time, so recycled holders
        // stay correct. NO_POSITION, seen during pending layout updates, is ignored.
        view.setOnClickListener(v -> {
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) callback.onEdit(customerOptions.get(position));
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CustomerOption customerOption = customerOptions.get(position);

        // getImage must return a drawable resource id, because it goes straight to
        // setImageResource.
        holder.option_icon.setImageResource(customerOption.getImage());
        holder.option_tittle.setText(customerOption.getTittle());
    }

    @Override
    public int getItemCount() {
        return customerOptions.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list, as ArrayList.get
     * does.
     */
    public CustomerOption getCustomerOption(int position) {
        return customerOptions.get(position);
    }

    /**
     * Clears the held list in place. After setCustomerOptions, that is the caller's list.
     */
    public void clear() {
        customerOptions.clear();
        notifyDataSetChanged();
    }

    /**
     * Stores the caller's list by reference and redraws every row.
     */
    public void setCustomerOptions(ArrayList<CustomerOption> customerOptions) {
        this.customerOptions = customerOptions;
        notifyDataSetChanged();
    }

    public interface ActionCallback {
        void onEdit(CustomerOption customerOptions);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView option_icon;
        TextView option_tittle;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            option_icon = itemView.findViewById(R.id.option_icon);
            option_tittle = itemView.findViewById(R.id.option_tittle);
        }
    }

}
