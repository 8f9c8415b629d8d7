/*
 * Binds a list of return headers to rows. Each row shows the customer, return id, invoice code,
 * return and invoice dates, an optional reason, a sync icon and a printed marker. The adapter
 * keeps the caller's list by reference, so clear() empties that same list and then refreshes the
 * view. A CustomersModel built once in the constructor is queried for the customer name each time
 * a row is bound. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.pelranix.sdmv2.updates.returns_new;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;

import java.util.ArrayList;

public class ReturnNewListAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<ReturnNewHeader> returnHeaders;
    /**
     * Created once here and reused for the customer lookup on every row bind.
     */
    private final CustomersModel customersModel;

    public ReturnNewListAdapter(Activity activity, ArrayList<ReturnNewHeader> returnHeaders, DeviceSettingsController deviceSettingsController) {
        this.activity = activity;
        this.returnHeaders = returnHeaders;
        this.customersModel = new CustomersModel(activity, deviceSettingsController);
    }

    @Override
    public int getCount() {
        // A null or empty list both give 0 rows, so the list view never reads a null list through
        // getCount.
        return returnHeaders != null && !returnHeaders.isEmpty() ? returnHeaders.size() : 0;
    }

    @Override
    public ReturnNewHeader getItem(int position) {
        return returnHeaders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * This empties the list object passed to the constructor, not a copy, and then tells the list
     * view to redraw.
     */
    public void clear() {
        this.returnHeaders.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ReturnNewHeader returnNewHeader = getItem(position);
        View rowView = convertView;

        // A new row view is inflated only when nothing can be recycled; its child lookups are
        // cached in the holder so that reused rows skip findViewById.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            rowView = inflater.inflate(R.layout.list_row_return, parent, false);
            holder = new ViewHolder();
            holder.textViewCustomerName = rowView.findViewById(R.id.textViewCustomerName);
            holder.textViewReturnId = rowView.findViewById(R.id.textViewReturnId);
            holder.textViewInvoice = rowView.findViewById(R.id.textViewInvoice);
            holder.textViewReturnDate = rowView.findViewById(R.id.textViewReturnDate);
            holder.textViewInvoiceDate = rowView.findViewById(R.id.textViewInvoiceDate);
            holder.textViewReason = rowView.findViewById(R.id.textViewReason);
            holder.ImageViewSync = rowView.findViewById(R.id.ImageViewSync);
            holder.ImageViewPrinted = rowView.findViewById(R.id.ImageViewPrinted);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        if (returnNewHeader != null) {
            // The customer name is looked up by code on each bind, and the name text is set only
            // when a customer is found.
            CustomersController customer = customersModel.getCustomerByCodeNew(returnNewHeader.getCustomer_code(), true, null);
            if (customer != null) {
                holder.textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
            }
            holder.textViewReturnId.setText(String.valueOf(returnNewHeader.getReturn_id()));
            holder.textViewInvoice.setText(returnNewHeader.getInvoice_code());
            holder.textViewReturnDate.setText(returnNewHeader.getReturn_date());
            holder.textViewInvoiceDate.setText(returnNewHeader.getInvoice_date());
            // A null or empty reason hides the reason line with GONE, so it takes no space in the
            // row.
            if (returnNewHeader.getReason() != null && !returnNewHeader.getReason().isEmpty()) {
                holder.textViewReason.setVisibility(View.VISIBLE);
                holder.textViewReason.setText("Razón: " + returnNewHeader.getReason());
            } else {
                holder.textViewReason.setVisibility(View.GONE);
            }
            // Status 0 shows the not-synced icon; any other value shows the synced icon.
            if (returnNewHeader.getStatus() == 0) {
                holder.ImageViewSync.setImageResource(R.drawable.ic_not_sync_list);
            } else {
                holder.ImageViewSync.setImageResource(R.drawable.ic_sync_list);
            }

            // Printed 0 hides the printer icon with INVISIBLE, which keeps its space so the row
            // layout stays the same size.
            if (returnNewHeader.getPrinted() == 0) {
                holder.ImageViewPrinted.setVisibility(View.INVISIBLE);
            } else {
                holder.ImageViewPrinted.setVisibility(View.VISIBLE);
            }
        }
        return rowView;
    }

    /**
     * Caches the row's child views so a recycled row can be rebound without searching the view
     * tree again.
     */
    private static class ViewHolder {
        TextView textViewCustomerName, textViewReturnId, textViewInvoice, textViewReturnDate, textViewInvoiceDate, textViewReason;
        ImageView ImageViewSync, ImageViewPrinted;
    }
}
