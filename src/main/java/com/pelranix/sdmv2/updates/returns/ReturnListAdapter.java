/*
 * Backs a list of return headers, one row each, showing customer, return number, invoice, both
 * dates, an optional reason, and sync and printed markers. The customer name is not stored on the
 * header. It is looked up through CustomersModel each time a row is bound, so every bind of a
 * visible row queries the model. The adapter keeps the caller's list reference, and clear()
 * empties that list and triggers a redraw. getCount treats a null list as empty, while getItem and
 * clear use the list directly.
 */
package com.pelranix.sdmv2.updates.returns;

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

public class ReturnListAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<ReturnHeader> returnHeaders;
    /**
     * Created once from the device settings and reused for the customer lookup in every getView
     * call.
     */
    private final CustomersModel customersModel;

    /**
     * Constructor general
     */
    public ReturnListAdapter( Activity activity, ArrayList<ReturnHeader> returnHeaders, DeviceSettingsController deviceSettingsController) {
        this.activity = activity;
        this.returnHeaders = returnHeaders;
        customersModel = new CustomersModel(activity, deviceSettingsController);
    }


    @Override
    public int getCount() {
        // Returns 0 for both a null list and an empty one. Otherwise it returns the list size.
        return returnHeaders != null && !returnHeaders.isEmpty() ? returnHeaders.size() : 0;
    }

    @Override
    public ReturnHeader getItem(int i) {
        return returnHeaders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All rows report id 0, so only position identifies a header.
        return 0;
    }

    public void clear() {
        returnHeaders.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ReturnHeader returnHeader = getItem(i);
        ViewHolder viewHolder;
        // Builds and tags a holder only for newly inflated rows. Recycled rows reuse the holder
        // stored in their tag.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_row_return, viewGroup, false);
            viewHolder = new ViewHolder();

            viewHolder.textViewCustomerName = view.findViewById(R.id.textViewCustomerName);
            viewHolder.textViewReturnId = view.findViewById(R.id.textViewReturnId);
            viewHolder.textViewInvoice = view.findViewById(R.id.textViewInvoice);
            viewHolder.textViewReturnDate = view.findViewById(R.id.textViewReturnDate);
            viewHolder.textViewInvoiceDate = view.findViewById(R.id.textViewInvoiceDate);
            viewHolder.textViewReason = view.findViewById(R.id.textViewReason);
            viewHolder.ImageViewSync = view.findViewById(R.id.ImageViewSync);
            viewHolder.ImageViewPrinted = view.findViewById(R.id.ImageViewPrinted);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (returnHeader != null) {
            // Looks up the customer by the header's customer code on every bind, passing true and
            // null as given.
            CustomersController customer = customersModel.getCustomerByCodeNew(returnHeader.getCustomer_code(), true, null);

            // The name text is set only when the lookup returns a customer, as the customer code,
            // a spaced hyphen, then the name.
            if(customer != null)
                viewHolder.textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());

            viewHolder.textViewReturnId.setText(String.valueOf(returnHeader.getReturn_id()));
            viewHolder.textViewInvoice.setText(returnHeader.getInvoice_code());
            viewHolder.textViewReturnDate.setText(returnHeader.getReturn_date());
            viewHolder.textViewInvoiceDate.setText(returnHeader.getInvoice_date());

            // Visibility is set on both branches so a recycled row never keeps the reason of a
            // previous header. GONE collapses the space when there is no reason.
            if (returnHeader.getReason() != null && !returnHeader.getReason().isEmpty()) {
                viewHolder.textViewReason.setVisibility(View.VISIBLE);
                viewHolder.textViewReason.setText("Razón: " + returnHeader.getReason());
            } else {
                viewHolder.textViewReason.setVisibility(View.GONE);
            }

            // A status of 0 shows the not-synced icon. Any other value shows the synced icon.
            if (returnHeader.getStatus() == 0) {
                viewHolder.ImageViewSync.setImageResource(R.drawable.ic_not_sync_list);
            } else {
                viewHolder.ImageViewSync.setImageResource(R.drawable.ic_sync_list);
            }

            // A printed value of 0 hides the marker but keeps its space. Any nonzero value shows
            // it.
            if (returnHeader.getPrinted() == 0) {
                viewHolder.ImageViewPrinted.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.ImageViewPrinted.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    private static class ViewHolder {
        TextView textViewCustomerName;
        TextView textViewReturnId;
        TextView textViewInvoice;
        TextView textViewReturnDate;
        TextView textViewInvoiceDate;
        TextView textViewReason;
        ImageView ImageViewSync;
        ImageView ImageViewPrinted;
    }

}
