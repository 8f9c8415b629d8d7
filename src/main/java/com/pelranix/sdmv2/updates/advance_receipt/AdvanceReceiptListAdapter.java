/*
 * Turns a list of advance receipts into rows of list_row_advance_receipt for the activity's
 * ListView, reusing recycled row views through a ViewHolder kept in each view's tag. Binding a row
 * looks up the customer through CustomersModel, joins up to two concept lines, formats three
 * amounts for the device locale and sets the sync and printed indicators. clear() empties the same
 * list the caller passed in.
 */
package com.pelranix.sdmv2.updates.advance_receipt;

import android.annotation.SuppressLint;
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
import com.pelranix.sdmv2.utils.date_time.DateTime;

import java.util.ArrayList;
import java.util.Locale;

public class AdvanceReceiptListAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Kept by reference, so clear() also empties the caller's list.
     */
    private final ArrayList<AdvanceReceipt> advanceReceipts;
    private final CustomersModel customersModel;

    public AdvanceReceiptListAdapter(Activity activity, ArrayList<AdvanceReceipt> advanceReceipts, DeviceSettingsController deviceSetting) {
        this.activity = activity;
        this.advanceReceipts = advanceReceipts;
        // Built once per adapter and reused for the customer lookup on every row.
        customersModel = new CustomersModel(activity, deviceSetting);
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return (advanceReceipts != null) ? advanceReceipts.size() : 0;
    }

    @Override
    public AdvanceReceipt getItem(int position) {
        return advanceReceipts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row returns 0; the activity finds rows by position instead.
        return 0;
    }

    /**
     * Holds the row's child views so a recycled row skips the findViewById calls.
     */
    private static class ViewHolder {
        TextView textViewCustomerName, textViewId, textViewConcept, textViewReference, textViewDate, textViewAmount, textViewCheckAmount, textViewCashAmount;
        ImageView ImageViewSync, ImageViewPrinted;
    }

    public void clear() {
        advanceReceipts.clear();
        notifyDataSetChanged();
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AdvanceReceipt advanceReceipt = getItem(position);

        AdvanceReceiptListAdapter.ViewHolder viewHolder;

        View view = convertView;

        // A row is inflated only when no recycled view is offered; otherwise its stored holder is
        // reused.
        if (view == null) {

            LayoutInflater lInflater = LayoutInflater.from(activity);

            // The parent is passed with attach set to false, so the row gets the parent's layout
            // params without being added to it here.
            view = lInflater.inflate(R.layout.list_row_advance_receipt, parent, false);

            viewHolder = new AdvanceReceiptListAdapter.ViewHolder();
            viewHolder.textViewCustomerName = view.findViewById(R.id.textViewCustomerName);
            viewHolder.textViewId = view.findViewById(R.id.textViewId);
            viewHolder.textViewConcept = view.findViewById(R.id.textViewConcept);
            viewHolder.textViewReference = view.findViewById(R.id.textViewReference);
            viewHolder.textViewDate = view.findViewById(R.id.textViewDate);
            viewHolder.textViewAmount = view.findViewById(R.id.textViewAmount);
            viewHolder.textViewCashAmount = view.findViewById(R.id.textViewCashAmount);
            viewHolder.textViewCheckAmount = view.findViewById(R.id.textViewCheckAmount);
            viewHolder.ImageViewSync = view.findViewById(R.id.ImageViewSync);
            viewHolder.ImageViewPrinted = view.findViewById(R.id.ImageViewPrinted);

            view.setTag(viewHolder);

        } else {
            viewHolder = (AdvanceReceiptListAdapter.ViewHolder) view.getTag();
        }

        if (advanceReceipt != null) {

            // The customer lookup runs on every bind. An unknown customer sets empty text so a
            // recycled row does not keep the previous name.
            CustomersController customer = customersModel.getCustomerByCodeNew(advanceReceipt.getCustomer_code(), true, null);

            if (customer != null) {
                viewHolder.textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
            } else {
                viewHolder.textViewCustomerName.setText("");
            }

            viewHolder.textViewId.setText(String.valueOf(advanceReceipt.getAdvance_receipt_id()));

            viewHolder.textViewReference.setText(advanceReceipt.getReference());

            viewHolder.textViewDate.setText(DateTime.getDateFormat(advanceReceipt.getDate()));

            // Both concepts non-empty are joined with a newline, only one non-empty shows that
            // one, and neither sets empty text so recycled text is cleared.
            if (advanceReceipt.getConcept_one() != null && !advanceReceipt.getConcept_one().isEmpty()) {
                if (advanceReceipt.getConcept_two() != null && !advanceReceipt.getConcept_two().isEmpty()) {
                    viewHolder.textViewConcept.setText(advanceReceipt.getConcept_one() + "\n" + advanceReceipt.getConcept_two());
                } else {
                    viewHolder.textViewConcept.setText(advanceReceipt.getConcept_one());
                }
            } else {
                if (advanceReceipt.getConcept_two() != null && !advanceReceipt.getConcept_two().isEmpty()) {
                    viewHolder.textViewConcept.setText(advanceReceipt.getConcept_two());
                } else {
                    viewHolder.textViewConcept.setText("");
                }
            }

            // The format "%,.2f" adds grouping and two decimals for the default locale; 1234.5
            // shows as "1,234.50" in an English locale.
            viewHolder.textViewAmount.setText(String.format(Locale.getDefault(),"%,.2f",advanceReceipt.getAmount()));
            viewHolder.textViewCashAmount.setText(String.format(Locale.getDefault(),"%,.2f",advanceReceipt.getCash_amount()));
            viewHolder.textViewCheckAmount.setText(String.format(Locale.getDefault(),"%,.2f",advanceReceipt.getCheck_amount()));

            // Status 0 shows the not-synced icon, and any other value shows the synced icon.
            viewHolder.ImageViewSync.setImageResource((advanceReceipt.getStatus() == 0) ? R.drawable.ic_not_sync_list : R.drawable.ic_sync_list);

            // INVISIBLE rather than GONE keeps the icon's space, so the rows stay aligned whether
            // or not the receipt was printed.
            viewHolder.ImageViewPrinted.setVisibility((advanceReceipt.getPrinted() == 0)?View.INVISIBLE:View.VISIBLE);

        }

        return view;

    }

}
