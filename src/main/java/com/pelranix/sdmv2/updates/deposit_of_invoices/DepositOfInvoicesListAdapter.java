/*
 * Adapts a list of invoice deposits to ListView rows, one row layout per deposit. Each row shows
 * the customer, id, date, invoice count, total, optional note, and printed and sync status. A view
 * holder stored in each row's tag caches the child views so recycled rows skip findViewById. The
 * customer name is looked up through a CustomersModel built once in the constructor.
 */
package com.pelranix.sdmv2.updates.deposit_of_invoices;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;

import java.util.ArrayList;

public class DepositOfInvoicesListAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * The caller's list is kept as passed, so clear() also empties the list the caller holds.
     */
    private final ArrayList<DepositOfInvoices> depositOfInvoices;
    private final CustomersModel customersModel;

    public DepositOfInvoicesListAdapter(Activity activity, ArrayList<DepositOfInvoices> depositOfInvoices, DeviceSettingsController deviceSettingsController) {
        this.activity = activity;
        this.depositOfInvoices = depositOfInvoices;
        this.customersModel = new CustomersModel(activity, deviceSettingsController);
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return depositOfInvoices != null ? depositOfInvoices.size() : 0;
    }

    @Override
    public DepositOfInvoices getItem(int i) {
        return depositOfInvoices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The deposit id doubles as the row id.
        return depositOfInvoices.get(i).getDeposit_of_invoices_id();
    }

    public void clear() {
        // Notifies so the ListView drops its rows right away.
        depositOfInvoices.clear();
        notifyDataSetChanged();
    }

    /**
     * Holds one row's child views; created with the row and stored in its tag.
     */
    private static class ViewHolder {
        TextView textViewCustomerName;
        TextView textViewDepositOfInvoicesId;
        TextView textViewDepositOfInvoicesDate;
        TextView textViewInvoicesQty;
        TextView textViewTotalAmount;
        TextView textViewNote;
        TextView textViewNoteLabel;
        ImageView ImageViewPrinted;
        ImageView ImageViewSync;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepositOfInvoices depositOfInvoices = getItem(position);
        View rowView = convertView;
        ViewHolder viewHolder;
        // convertView is null only when no row can be reused, so inflation and lookups happen only
        // then.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            rowView = inflater.inflate(R.layout.list_row_deposit_of_invoices_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewCustomerName = rowView.findViewById(R.id.textViewCustomerName);
            viewHolder.textViewDepositOfInvoicesId = rowView.findViewById(R.id.textViewDepositOfInvoicesId);
            viewHolder.textViewDepositOfInvoicesDate = rowView.findViewById(R.id.textViewDepositOfInvoicesDate);
            viewHolder.textViewInvoicesQty = rowView.findViewById(R.id.textViewInvoicesQty);
            viewHolder.textViewTotalAmount = rowView.findViewById(R.id.textViewTotalAmount);
            viewHolder.textViewNote = rowView.findViewById(R.id.textViewNote);
            viewHolder.textViewNoteLabel = rowView.findViewById(R.id.textViewNoteLabel);
            viewHolder.ImageViewPrinted = rowView.findViewById(R.id.ImageViewPrinted);
            viewHolder.ImageViewSync = rowView.findViewById(R.id.ImageViewSync);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        if (depositOfInvoices != null) {
            // Looks up the customer on every bind. The name is cleared when the customer is not
            // found.
            CustomersController customer = customersModel.getCustomerByCodeNew(depositOfInvoices.getCustomer_code(), true, null);
            if (customer != null) {
                // Shown as "code - name".
                viewHolder.textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
            } else {
                viewHolder.textViewCustomerName.setText("");
            }
            viewHolder.textViewDepositOfInvoicesId.setText(String.valueOf(depositOfInvoices.getDeposit_of_invoices_id()));
            viewHolder.textViewDepositOfInvoicesDate.setText(depositOfInvoices.getDeposit_of_invoices_date());
            // The invoice count is the number of items in the deposit.
            viewHolder.textViewInvoicesQty.setText(String.valueOf(depositOfInvoices.getDepositOfInvoicesItems().size()));
            // The formatted total gets a fixed "RD$" prefix.
            viewHolder.textViewTotalAmount.setText("RD$" + ADGString.DecimalFormat(depositOfInvoices.getDeposit_of_invoices_total_amount()));
            if (!depositOfInvoices.getDeposit_of_invoices_note().isEmpty()) {
                viewHolder.textViewNote.setText(depositOfInvoices.getDeposit_of_invoices_note());
                // Recycled rows may have hidden the note views
                viewHolder.textViewNoteLabel.setVisibility(View.VISIBLE);
                viewHolder.textViewNote.setVisibility(View.VISIBLE);
            } else {
                viewHolder.textViewNoteLabel.setVisibility(View.GONE);
                viewHolder.textViewNote.setVisibility(View.GONE);
            }
            // INVISIBLE, not GONE, so the printed icon keeps its space and rows line up whether
            // printed or not.
            viewHolder.ImageViewPrinted.setVisibility(depositOfInvoices.getPrinted() == 0 ? View.INVISIBLE : View.VISIBLE);
            // Status 0 shows the not-synced icon; any other status shows the synced one.
            viewHolder.ImageViewSync.setImageResource(depositOfInvoices.getStatus() == 0 ? R.drawable.ic_not_sync_list : R.drawable.ic_sync_list);
        }
        return rowView;
    }
}
