/*
 * Shows receipt headers in a ListView, one row per receipt with a checkbox, and keeps each row's
 * selection in the receipt object's own selected flag. It holds the caller's list itself, so flags
 * flipped here are what the activity reads later through getSelectedReceipts, which collects them
 * in list order. Rows are recycled through a Holder stored as the view tag, and rows whose company
 * differs from the device's receivables company are tinted.
 */
package com.pelranix.sdmv2.updates.bank_deposit;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.utils.date_time.DateTime;

import java.util.ArrayList;
import java.util.List;

public class ReceiptsForBankDepositAdapter extends BaseAdapter {

    private final Context context;
    private final DeviceSettingsController deviceSettings;
    /**
     * Held as passed in rather than copied, so the adapter and its owner share the same receipt
     * objects and their selected flags.
     */
    private final List<ReceivablesHeaderController> receipts;

    public ReceiptsForBankDepositAdapter(Context context, List<ReceivablesHeaderController> receipts, DeviceSettingsController deviceSettings) {
        this.context = context;
        this.receipts = receipts;
        this.deviceSettings = deviceSettings;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty ListView instead of failing.
        return (this.receipts != null) ? this.receipts.size() : 0;
    }

    @Override
    public ReceivablesHeaderController getItem(int position) {
        return this.receipts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder mHolder;
        // A new row is inflated and its children looked up only when nothing is recycled; a
        // recycled row reuses its Holder. Because rows are reused, every field, the checkbox state
        // and both listeners must be set again on each call, or a row would show the previous
        // receipt's state.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_row_receipts_for_bank_deposit, parent, false);

            mHolder = new Holder();

            mHolder.textViewCustomer = convertView.findViewById(R.id.textViewCustomer);
            mHolder.textViewId = convertView.findViewById(R.id.textViewId);
            mHolder.textViewDate = convertView.findViewById(R.id.textViewDate);
            mHolder.textViewDiscount = convertView.findViewById(R.id.textViewDiscount);
            mHolder.textViewAmount = convertView.findViewById(R.id.textViewAmount);
            mHolder.checkBoxSelectedReceipt = convertView.findViewById(R.id.checkBoxSelectedReceipt);

            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        final ReceivablesHeaderController receipt = this.receipts.get(position);
        // The background is set in both outcomes (match or not), so a recycled row never keeps
        // another receipt's colour; the company comparison trims both IDs and ignores case, so "
        // c1" matches "C1".
        if (receipt != null) {
            // For example code "C01" and name "Store" render as "C01 - Store".
            mHolder.textViewCustomer.setText(String.format("%s - %s", receipt.getCustomerCode(), receipt.getCustomerName()));
            mHolder.textViewId.setText(String.valueOf(receipt.getReceiptIncomeCode()));
            mHolder.textViewDate.setText(DateTime.getDateFormat(receipt.getReceiptIncomeDate()));
            mHolder.textViewDiscount.setText(ADGString.DecimalFormat(receipt.getDiscountAmount()));
            mHolder.textViewAmount.setText(ADGString.DecimalFormat(receipt.getReceiptIncomeAmount()));

            // Receipts from another company get a grey background
            convertView.setBackgroundColor(Color.parseColor(receipt.getCompanyID().trim().equalsIgnoreCase(this.deviceSettings.getDeviceSettingCompanyCxc().trim()) ? "#ffffff" : "#CFD8DC"));
        }

        mHolder.checkBoxSelectedReceipt.setChecked(this.receipts.get(position).isSelected());
        // The checkbox and the whole row both toggle the same receipt; position is final so each
        // listener keeps the row it was bound to.
        mHolder.checkBoxSelectedReceipt.setOnClickListener(v -> markAsSelected(position, mHolder));

        convertView.setOnClickListener(v -> markAsSelected(position, mHolder));

        return convertView;
    }

    /**
     * Flips the flag, asks the list to redraw, then sets the tapped checkbox directly so it shows
     * the new state at once.
     */
    private void markAsSelected(int position, Holder mHolder) {
        boolean result = this.receipts.get(position).isSelected();
        this.receipts.get(position).setSelected(!result);
        notifyDataSetChanged();
        mHolder.checkBoxSelectedReceipt.setChecked(this.receipts.get(position).isSelected());
    }

    /**
     * Returns a new list, empty when nothing is ticked, in the same order as the adapter's list.
     */
    public ArrayList<ReceivablesHeaderController> getSelectedReceipts() {
        ArrayList<ReceivablesHeaderController> selectedReceipts = new ArrayList<>();

        for (ReceivablesHeaderController receipt : this.receipts) {
            if (receipt.isSelected())
                selectedReceipts.add(receipt);
        }

        return selectedReceipts;
    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    public static class Holder {
        TextView textViewCustomer, textViewId, textViewDate, textViewDiscount, textViewAmount;
        CheckBox checkBoxSelectedReceipt;
    }

}
