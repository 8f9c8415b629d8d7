/*
 * Lists returned products in a RecyclerView, showing each ReturnNewItem's product name, product
 * reference and return quantity, and passes a tapped row to ActionCallback.onEdit. setDetails
 * swaps in a new list and clear empties it, both redrawing every row; get reads one row by index.
 */
package com.pelranix.sdmv2.updates.customer_dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewItem;

import java.util.ArrayList;

public class ReturnDetailAdapter extends RecyclerView.Adapter<ReturnDetailAdapter.ViewHolder> {
    /**
     * Starts empty so no rows show before setDetails; after that it is the caller's list itself,
     * so clear empties it for the caller as well.
     */
    private ArrayList<ReturnNewItem> details = new ArrayList<>();
    private final ActionCallback callback;

    public ReturnDetailAdapter(ActionCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.return_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(v -> {
            // The position is looked up when the row is tapped because recycled holders move
            // between rows; NO_POSITION is skipped so details is never indexed with -1.
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) this.callback.onEdit(this.details.get(position));
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReturnNewItem item = details.get(position);
        holder.name_text.setText(item.getProduct_name());
        holder.reference_text.setText(item.getProduct_reference());
        // The quantity goes through ADGString.DecimalFormat rather than String.valueOf, unlike the
        // quotation rows.
        holder.quantity_text.setText(ADGString.DecimalFormat(item.getReturn_quantity()));
    }

    @Override
    public int getItemCount() {
        return this.details.size();
    }


    public ReturnNewItem get(int index) {
        return this.details.get(index);
    }

    public void clear() {
        this.details.clear();
        notifyDataSetChanged();
    }

    public void setDetails(ArrayList<ReturnNewItem> details) {
        this.details = details;
        this.notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name_text, reference_text, quantity_text;

        ViewHolder(View itemView) {
            super(itemView);
            name_text = itemView.findViewById(R.id.name_text);
            reference_text = itemView.findViewById(R.id.reference_text);
            quantity_text = itemView.findViewById(R.id.quantity_text);
        }
    }

    public interface ActionCallback {
        void onEdit(ReturnNewItem item);
    }
}
