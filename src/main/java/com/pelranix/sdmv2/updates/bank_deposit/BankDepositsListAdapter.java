/*
 * Binds a list of BankDeposit objects to rows for a list view. Each row shows the deposit id, its
 * formatted date, the receipt count with its date range, the account and bank, the total, and
 * icons for payment mix and sync status. Inflated rows are reused through a ViewHolder kept in
 * each view's tag. The adapter keeps the caller's list object itself, so clear() also empties the
 * caller's list.
 */
package com.pelranix.sdmv2.updates.bank_deposit;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.utils.date_time.DateTime;

import java.util.ArrayList;

public class BankDepositsListAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<BankDeposit> bankDeposits;

    public BankDepositsListAdapter(Activity activity, ArrayList<BankDeposit> bankDeposits) {
        this.activity = activity;
        this.bankDeposits = bankDeposits;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return bankDeposits != null ? bankDeposits.size() : 0;
    }

    @Override
    public BankDeposit getItem(int i) {
        return bankDeposits != null ? bankDeposits.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0; rows are identified by position only.
        return 0;
    }

    public void clear() {
        // Clears the same list the caller passed in, then tells the view to redraw.
        bankDeposits.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BankDeposit bankDeposit = getItem(position);
        ViewHolder viewHolder;

        // A new row is inflated and its views looked up only when no recycled view is given.
        // Otherwise the holder saved in the tag is reused.
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.list_row_bank_deposit_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewBankDepositId = view.findViewById(R.id.textViewBankDepositId);
            viewHolder.textViewBankDepositDate = view.findViewById(R.id.textViewBankDepositDate);
            viewHolder.textViewReceiptsQty = view.findViewById(R.id.textViewReceiptsQty);
            viewHolder.textViewTotalAmount = view.findViewById(R.id.textViewTotalAmount);
            viewHolder.textViewAccount = view.findViewById(R.id.textViewAccount);
            viewHolder.ImageViewSync = view.findViewById(R.id.ImageViewSync);
            viewHolder.ImageViewPaymentType = view.findViewById(R.id.ImageViewPaymentType);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (bankDeposit != null) {
            viewHolder.textViewBankDepositId.setText(String.valueOf(bankDeposit.getBank_deposit_id()));
            viewHolder.textViewBankDepositDate.setText(DateTime.getDateFormat(bankDeposit.getBank_deposit_date()));
            // For example, three details with a receipts date of A and a to date of B display as
            // "3 (A a B)".
            viewHolder.textViewReceiptsQty.setText(bankDeposit.getDetails().size() + " (" + bankDeposit.getReceipts_date() + " a " + bankDeposit.getTo_date() + ")");
            viewHolder.textViewAccount.setText(bankDeposit.getBank_account() + " / " + bankDeposit.getBank_name());
            viewHolder.textViewTotalAmount.setText("RD$" + ADGString.DecimalFormat(bankDeposit.getTotal_amount()));

            // Cheque amount only selects the cheque icon, and both amounts positive select the
            // moneybag icon. Every other case, including both amounts zero, gets the cash icon.
            if (bankDeposit.getCheque_amount() > 0 && bankDeposit.getCash_amount() == 0) {
                viewHolder.ImageViewPaymentType.setImageResource(R.drawable.ic_check_money);
            } else if (bankDeposit.getCheque_amount() > 0 && bankDeposit.getCash_amount() > 0) {
                viewHolder.ImageViewPaymentType.setImageResource(R.drawable.ic_moneybag);
            } else {
                viewHolder.ImageViewPaymentType.setImageResource(R.drawable.ic_cash_money);
            }

            // Status 0 shows ic_not_sync_list; every other status value shows ic_sync_list.
            if (bankDeposit.getStatus() == 0) {
                viewHolder.ImageViewSync.setImageResource(R.drawable.ic_not_sync_list);
            } else {
                viewHolder.ImageViewSync.setImageResource(R.drawable.ic_sync_list);
            }
        }

        return view;
    }

    /**
     * Holds the row's looked-up views so getView avoids calling findViewById again on reused rows.
     */
    private static class ViewHolder {
        TextView textViewBankDepositId;
        TextView textViewBankDepositDate;
        TextView textViewReceiptsQty;
        TextView textViewTotalAmount;
        TextView textViewAccount;
        ImageView ImageViewSync;
        ImageView ImageViewPaymentType;
    }
}
