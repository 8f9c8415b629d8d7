/*
 * Fills rows of list_row_deposit_of_invoices_item from a list of DepositOfInvoicesItem through
 * ArrayAdapter, showing invoice number, date and balance. getView reuses views through a
 * ViewHolder stored in the tag and stripes the rows by position.
 */
package com.pelranix.sdmv2.updates.deposit_of_invoices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;

import java.util.ArrayList;

public class DepositOfInvoicesDetailsAdapter extends ArrayAdapter<DepositOfInvoicesItem> {

    public DepositOfInvoicesDetailsAdapter(Context context, ArrayList<DepositOfInvoicesItem> depositOfInvoicesItems) {
        super(context, R.layout.list_row_deposit_of_invoices_item, depositOfInvoicesItems);
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepositOfInvoicesItem depositOfInvoicesItem = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_row_deposit_of_invoices_item, parent, false);
            viewHolder.textViewInvoiceNumber = convertView.findViewById(R.id.textViewInvoiceNumber);
            viewHolder.textViewInvoiceDate = convertView.findViewById(R.id.textViewInvoiceDate);
            viewHolder.textViewInvoiceBalance = convertView.findViewById(R.id.textViewInvoiceBalance);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // A null item skips the text updates, so a recycled row keeps the texts it showed before.
        if (depositOfInvoicesItem != null) {
            // With a payment code that is neither null nor empty, invoice 1001 and payment 7 show
            // as 1001-7, joined by a bare hyphen; otherwise only the invoice code is shown.
            viewHolder.textViewInvoiceNumber.setText((depositOfInvoicesItem.getPayment_code() != null && !depositOfInvoicesItem.getPayment_code().isEmpty()) ? depositOfInvoicesItem.getInvoice_code() +"-"+depositOfInvoicesItem.getPayment_code() : depositOfInvoicesItem.getInvoice_code());
            // The date string is shown exactly as stored, with no DateTime formatting.
            viewHolder.textViewInvoiceDate.setText(depositOfInvoicesItem.getInvoice_date());
            viewHolder.textViewInvoiceBalance.setText(ADGString.DecimalFormat(depositOfInvoicesItem.getInvoice_balance()));
        }

        // Even positions get the white drawable and odd ones the gray, so rows 0, 2, 4 are white
        // and 1, 3 gray; it is set on every call because a recycled view may have held a row of
        // the other parity.
        if (position%2==0)
            convertView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.list_item_white));
        else
            convertView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.list_item_gray));

        return convertView;
    }

    public static class ViewHolder {
        TextView  textViewInvoiceNumber, textViewInvoiceDate, textViewInvoiceBalance;
    }

}
