/*
 * Renders each receipt of a deposit as one list row showing customer name, customer code, date and
 * amount. Row views are reused through a ViewHolder kept in the row tag. Rows are striped white
 * and gray by position.
 */
package com.pelranix.sdmv2.updates.bank_deposit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;

import java.util.ArrayList;

public class BankDepositDetailsAdapter extends ArrayAdapter<ReceivablesHeaderController> {
    public BankDepositDetailsAdapter(Context context, ArrayList<ReceivablesHeaderController> receivablesHeaderControllers) {
        super(context, R.layout.list_row_bank_deposit_item, receivablesHeaderControllers);
    }

    /**
     * Caches the four text views of a row so that recycled rows skip findViewById.
     */
    public static class ViewHolder {
        TextView textViewCustomerName;
        TextView textViewCustomerCode;
        TextView textViewDate;
        TextView textViewAmount;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        ReceivablesHeaderController receivablesHeader = getItem(position);
        View row = convertView;
        BankDepositDetailsAdapter.ViewHolder viewHolder;
        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder is created once.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_row_bank_deposit_item, parent, false);
            viewHolder = new BankDepositDetailsAdapter.ViewHolder();

            viewHolder.textViewCustomerName = row.findViewById(R.id.textViewCustomerName);
            viewHolder.textViewCustomerCode = row.findViewById(R.id.textViewCustomerCode);
            viewHolder.textViewDate = row.findViewById(R.id.textViewDate);
            viewHolder.textViewAmount = row.findViewById(R.id.textViewAmount);

            row.setTag(viewHolder);
        } else {
            viewHolder = (BankDepositDetailsAdapter.ViewHolder) row.getTag();
        }

        // A null item leaves a recycled row showing the values it had before.
        if (receivablesHeader != null) {
            viewHolder.textViewCustomerName.setText(receivablesHeader.getCustomerName());
            viewHolder.textViewCustomerCode.setText(receivablesHeader.getCustomerCode());
            // Keeps the first ten characters of the receipt date; a string shorter than ten
            // characters makes substring throw StringIndexOutOfBoundsException.
            viewHolder.textViewDate.setText(receivablesHeader.getReceiptIncomeDate().substring(0, 10));
            viewHolder.textViewAmount.setText(ADGString.DecimalFormat(receivablesHeader.getReceiptIncomeAmount()));
        }

        //Set color to row
        if (position % 2 == 0) {
            row.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.list_item_white));
        } else {
            row.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.list_item_gray));
        }

        return row;
    }
}
