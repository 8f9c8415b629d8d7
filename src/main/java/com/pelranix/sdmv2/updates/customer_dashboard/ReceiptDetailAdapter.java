/*
 * Lists receivable payment details in a RecyclerView and hands a tapped row to
 * ActionCallback.onEdit. The host fills it through setDetails or empties it with clear, each
 * redrawing the full list, and get reads a row by index. Each bound row shows the invoice code,
 * joined with the payment code when there is one, then the discount, the payment and the balance
 * left after both, all formatted by ADGString.DecimalFormat.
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
import com.pelranix.sdmv2.controllers.ReceivableDetailsController;

import java.util.ArrayList;

public class ReceiptDetailAdapter extends RecyclerView.Adapter<ReceiptDetailAdapter.ViewHolder> {
    /**
     * Empty until setDetails; then it holds the caller's list itself, so clear also empties the
     * caller's list.
     */
    private ArrayList<ReceivableDetailsController> details = new ArrayList<>();
    private final ActionCallback callback;

    public ReceiptDetailAdapter(ActionCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.receipt_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(v -> {
            // Read at click time since holders are recycled; NO_POSITION is ignored so no lookup
            // with -1 happens.
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) this.callback.onEdit(this.details.get(position));
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReceivableDetailsController item = details.get(position);
        // When ADGString.emptyOrNull returns false for the payment code the text is "invoice -
        // payment", otherwise only the invoice code.
        holder.invoice_text.setText(!ADGString.emptyOrNull(item.getPaymentCode()) ? item.getInvoiceCode() + " - " + item.getPaymentCode() : item.getInvoiceCode());
        holder.discount_text.setText(ADGString.DecimalFormat(item.getDiscountAmount()));
        holder.amount_text.setText(ADGString.DecimalFormat(item.getPaymentAmount()));
        // The shown balance is worked out here, not stored: an invoice balance of 1000 with a
        // payment of 600 and a discount of 50 shows the formatted result of 1000 - 650 = 350.
        holder.balance_text.setText(ADGString.DecimalFormat(item.getInvoiceBalance() - (item.getPaymentAmount() + item.getDiscountAmount())));
    }

    @Override
    public int getItemCount() {
        return this.details.size();
    }


    public ReceivableDetailsController get(int index) {
        return this.details.get(index);
    }

    public void clear() {
        this.details.clear();
        notifyDataSetChanged();
    }

    public void setDetails(ArrayList<ReceivableDetailsController> details) {
        this.details = details;
        this.notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView invoice_text, discount_text, amount_text, balance_text;

        ViewHolder(View itemView) {
            super(itemView);
            invoice_text = itemView.findViewById(R.id.invoice_text);
            discount_text = itemView.findViewById(R.id.discount_text);
            amount_text = itemView.findViewById(R.id.amount_text);
            balance_text = itemView.findViewById(R.id.balance_text);
        }
    }

    public interface ActionCallback {
        void onEdit(ReceivableDetailsController item);
    }
}
