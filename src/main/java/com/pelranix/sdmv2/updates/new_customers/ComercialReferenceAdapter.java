/*
 * Shows a list of comercial or bank references in RecyclerView rows inflated from
 * list_row_reference. Each bind fills name, address and phone, and then calls the bindAccount
 * hook. The base hook hides the account view, and BankReferenceAdapter overrides it to show the
 * account. A long press on any row forwards the row view to the listener set through
 * setOnLongClickListener.
 */
package com.pelranix.sdmv2.updates.new_customers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelranix.sdmv2.R;

import java.util.ArrayList;

/**
 * Filas de referencias comerciales (y, con BankReferenceAdapter, bancarias). La pulsación larga entrega la vista de la fila al listener.
 */
public class ComercialReferenceAdapter extends RecyclerView.Adapter<ComercialReferenceAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied, so changes made to the caller's list appear once the adapter
     * is notified.
     */
    private final ArrayList<? extends ComercialReference> comercialReferences;
    private View.OnLongClickListener onLongClickListener;

    public ComercialReferenceAdapter(ArrayList<? extends ComercialReference> comercialReferences) {
        this.comercialReferences = comercialReferences;
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_reference, parent, false);
        // The lambda reads the field when the press happens, so a listener set after rows exist
        // still works; with none set it returns false and the press is not consumed.
        view.setOnLongClickListener(v -> onLongClickListener != null && onLongClickListener.onLongClick(v));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ComercialReference reference = comercialReferences.get(position);
        holder.TextViewReferenceName.setText(reference.getName());
        holder.TextViewReferenceAddress.setText(reference.getAddress());
        holder.TextViewReferencePhone.setText(reference.getPhone());
        // Called last, so a subclass can change the account view after the common fields are set.
        bindAccount(holder.TextViewReferenceAccount, reference);
    }

    /**
     * The default hides the account view because plain comercial references have no account.
     */
    protected void bindAccount(TextView account, ComercialReference reference) {
        account.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return comercialReferences != null ? comercialReferences.size() : 0;
    }

    /**
     * Looks up the four row views once per inflated row, so later binds do not search the view
     * tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView TextViewReferenceName, TextViewReferenceAddress, TextViewReferencePhone, TextViewReferenceAccount;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            TextViewReferenceName = itemView.findViewById(R.id.TextViewReferenceName);
            TextViewReferenceAddress = itemView.findViewById(R.id.TextViewReferenceAddress);
            TextViewReferencePhone = itemView.findViewById(R.id.TextViewReferencePhone);
            TextViewReferenceAccount = itemView.findViewById(R.id.TextViewReferenceAccount);
        }
    }
}
