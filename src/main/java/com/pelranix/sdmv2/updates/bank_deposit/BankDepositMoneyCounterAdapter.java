/*
 * Fills list rows from BankDepositMoneyCounter entries, showing the denomination, the count, their
 * product as a currency amount, and a coin or bill icon. Rows are recycled through a ViewHolder
 * kept in each view's tag, so findViewById runs only when a row is first inflated.
 */
package com.pelranix.sdmv2.updates.bank_deposit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;

import java.util.ArrayList;

public class BankDepositMoneyCounterAdapter extends ArrayAdapter<BankDepositMoneyCounter> {

    public BankDepositMoneyCounterAdapter (Context context, ArrayList<BankDepositMoneyCounter> bankDepositMoneyCounters) {
        super(context, R.layout.money_counter_row, bankDepositMoneyCounters);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BankDepositMoneyCounter bankDepositMoneyCounter = getItem(position);

        ViewHolder viewHolder;

        // With no recycled view, the row is inflated with the parent for layout params but not
        // attached, since the list adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.money_counter_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.denominationLabel = convertView.findViewById(R.id.denominationLabel);
            viewHolder.counterLabel = convertView.findViewById(R.id.counterLabel);
            viewHolder.totalLabel = convertView.findViewById(R.id.totalLabel);
            viewHolder.icon = convertView.findViewById(R.id.icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (bankDepositMoneyCounter != null) {

            // The denomination is a double, so String.valueOf shows it as, for example, 2000.0.
            // The total is denomination times count; for example, 25.0 × 4 = 100 before
            // formatting.
            viewHolder.denominationLabel.setText(String.valueOf(bankDepositMoneyCounter.getDenomination()));
            viewHolder.counterLabel.setText(String.valueOf(bankDepositMoneyCounter.getCounter()));
            viewHolder.totalLabel.setText("RD$ " + ADGString.DecimalFormat(bankDepositMoneyCounter.getDenomination()*bankDepositMoneyCounter.getCounter()));

            // Both branches set an image, so a recycled row never keeps the previous entry's icon.
            if (bankDepositMoneyCounter.isCoin()) {
                viewHolder.icon.setImageResource(R.drawable.ic_coin_gray);
            }else {
                viewHolder.icon.setImageResource(R.drawable.ic_cash_gray);
            }

        }

        return convertView;
    }

    private static class ViewHolder {

        TextView denominationLabel;
        TextView counterLabel;
        TextView totalLabel;
        ImageView icon;

    }

}
