/*
 * Shows a list of receivable invoices as compact rows. Each row gives the invoice code (with the
 * payment code when there is one), the invoice date with its age in days, and the balance. A tap
 * passes the tapped invoice to the ActionCallback given at construction. set() swaps in the
 * caller's list without copying, and clear() empties whatever list is currently held.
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
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.utils.date_time.DateTime;

import java.util.ArrayList;

public class AccountStatementAdapter extends RecyclerView.Adapter<AccountStatementAdapter.ViewHolder> {

    /**
     * Starts empty, so the adapter reports zero items until set() is called.
     */
    private ArrayList<ReceivableInvoicesController> invoices = new ArrayList<>();

    private final ActionCallback callback;

    public AccountStatementAdapter(ActionCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_account_statement_item_compact, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // One listener is attached per holder and reads the position at tap time, so a recycled
        // holder reports its current row. NO_POSITION, such as a row being removed, is ignored.
        view.setOnClickListener(v -> {
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) callback.onEdit(invoices.get(position));
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ReceivableInvoicesController invoice = invoices.get(position);

        holder.TextViewInvoiceNumber.setText(invoice.getInvoiceCode());
        // A non-empty payment code is appended, e.g. "F-100" and "P-7" show as "F-100 - P-7".
        if (!ADGString.emptyOrNull(invoice.getPaymentCode())) {
            holder.TextViewInvoiceNumber.setText(invoice.getInvoiceCode() + " - " + invoice.getPaymentCode());
        }

        // Age in days from the invoice date to today, with both dates read in yyyy-MM-dd. The text
        // shows as the first part of formatDate followed by "(N días)".
        String days_between = String.valueOf(DateTime.DaysBetween(invoice.getInvoiceDate(), DateTime.getDate(), "yyyy-MM-dd"));
        holder.TextViewInvoiceDate.setText(DateTime.formatDate(invoice.getInvoiceDate())[0] + " (" + days_between + " días)");

        // The shown amount is the balance plus the pending amount, e.g. 100.00 + 25.50 is
        // formatted from 125.5 after "RD$ ".
        holder.TextViewInvoiceBalance.setText("RD$ " + ADGString.DecimalFormat(invoice.getInvoiceBalance() + invoice.getPendingAmount()));
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    public ReceivableInvoicesController get(int position) {
        return invoices.get(position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView TextViewInvoiceNumber, TextViewInvoiceDate, TextViewInvoiceBalance;

        ViewHolder(View itemView) {
            super(itemView);
            TextViewInvoiceNumber = itemView.findViewById(R.id.TextViewInvoiceNumber);
            TextViewInvoiceDate = itemView.findViewById(R.id.TextViewInvoiceDate);
            TextViewInvoiceBalance = itemView.findViewById(R.id.TextViewInvoiceBalance);
        }
    }

    /**
     * After set() this empties the caller's own list, since the adapter holds that same reference.
     */
    public void clear() {
        invoices.clear();
        notifyDataSetChanged();
    }

    /**
     * The reference is kept, not copied, so later changes by the caller show up after the next
     * notify.
     */
    public void set(ArrayList<ReceivableInvoicesController> invoices) {
        this.invoices = invoices;
        notifyDataSetChanged();
    }

    public interface ActionCallback {
        void onEdit(ReceivableInvoicesController invoice);
    }

}
