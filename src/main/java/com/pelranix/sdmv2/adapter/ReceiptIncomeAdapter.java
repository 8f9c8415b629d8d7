/*
 * Lists receipt headers in rows of list_row_receipt_income, one ReceivablesHeaderController per
 * row. Each bind fills the customer, receipt code, date, amount and discount text. It then sets
 * the sync, printed and voucher indicators and picks a single payment-type icon from the check,
 * cash and transfer amounts. Rows are inflated once, and their child views are cached in a Holder
 * stored as the row's tag so recycled rows reuse them.
 */
package com.pelranix.sdmv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.utils.date_time.DateTime;

import java.util.List;

public class ReceiptIncomeAdapter extends BaseAdapter {

    /**
     * Created once per inflated row and kept in its tag, so findViewById runs only when a row is
     * first built.
     */
    public static class Holder {

        TextView TextViewCustomerName;
        TextView TextViewReceiptIncomeId;
        TextView TextViewReceiptIncomeDate;
        TextView TextViewReceiptIncomeAmount;
        TextView textViewReceiptIncomeDiscount;
        ImageView ImageViewSync;
        ImageView ImageViewPaymentType;
        ImageView ImageViewPrinted;
        ImageView ImageViewVoucher;

    }

    private final Context context;
    /**
     * Kept as passed; getCount reports 0 for a null list, so no rows are requested then.
     */
    private final List<ReceivablesHeaderController> receipts;

    public ReceiptIncomeAdapter(Context context, List<ReceivablesHeaderController> receipts) {

        this.context = context;
        this.receipts = receipts;

    }

    @Override
    public int getCount() {
        return receipts != null ? receipts.size() : 0;
    }

    @Override
    public ReceivablesHeaderController getItem(int i) {
        // Reads position i straight from the list; valid positions run from 0 to getCount() - 1.
        return receipts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Holder mHolder;
        View rowView = view;

        // With no recycled view, the layout is inflated with attachToRoot false so the list view
        // can attach the row itself.
        if (rowView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.list_row_receipt_income, viewGroup, false);

            mHolder = new Holder();

            mHolder.TextViewCustomerName            = rowView.findViewById(R.id.textViewCustomerName);
            mHolder.TextViewReceiptIncomeId         = rowView.findViewById(R.id.textViewReceiptIncomeId);
            mHolder.TextViewReceiptIncomeDate       = rowView.findViewById(R.id.textViewReceiptIncomeDate);
            mHolder.TextViewReceiptIncomeAmount     = rowView.findViewById(R.id.textViewReceiptIncomeAmount);
            mHolder.textViewReceiptIncomeDiscount   = rowView.findViewById(R.id.textViewReceiptIncomeDiscount);
            mHolder.ImageViewPaymentType            = rowView.findViewById(R.id.ImageViewPaymentType);
            mHolder.ImageViewSync                   = rowView.findViewById(R.id.ImageViewSync);
            mHolder.ImageViewPrinted                = rowView.findViewById(R.id.ImageViewPrinted);
            mHolder.ImageViewVoucher                = rowView.findViewById(R.id.ImageViewVoucher);

            rowView.setTag(mHolder);

        } else {

            mHolder = (Holder) rowView.getTag();

        }

        ReceivablesHeaderController _receivableHeader = receipts.get(i);

        // Built as "code - name", so code "C01" and name "Store" give "C01 - Store". Java string
        // concatenation prints a null part as "null".
        String customerName = _receivableHeader.getCustomerCode() + " - " + _receivableHeader.getCustomerName();

        mHolder.TextViewCustomerName.setText(customerName);
        mHolder.TextViewReceiptIncomeId.setText(String.valueOf(_receivableHeader.getReceiptIncomeCode()));
        mHolder.TextViewReceiptIncomeDate.setText(DateTime.getDateFormat(_receivableHeader.getReceiptIncomeDate()));
        mHolder.TextViewReceiptIncomeAmount.setText(ADGString.DecimalFormat(_receivableHeader.getReceiptIncomeAmount()));
        mHolder.textViewReceiptIncomeDiscount.setText(ADGString.DecimalFormat(_receivableHeader.getDiscountAmount()));

        // A status above 0 shows the synced icon; 0 or below shows the not-synced icon.
        mHolder.ImageViewSync.setImageResource((_receivableHeader.getReceiptIncomeStatus() > 0) ? R.drawable.ic_sync_list : R.drawable.ic_not_sync_list);
        // A printed flag of 0 hides the icon but keeps its space; any other value shows it.
        mHolder.ImageViewPrinted.setVisibility((_receivableHeader.getPrinted() == 0) ? View.INVISIBLE : View.VISIBLE);
        // Depends only on whether a voucher value exists, not on the transfer amount, so an empty
        // but non-null voucher still shows the icon.
        mHolder.ImageViewVoucher.setVisibility((_receivableHeader.getTransferVoucher() == null) ? View.INVISIBLE : View.VISIBLE);

        // The branches are tested in order, so check payments win over transfers. Check 100 with
        // cash 0 shows the check icon, and check 100 with cash 50 shows the money bag. Check 0
        // with transfer 30 shows the transfer icon, even when cash is also above 0.
        if (_receivableHeader.getCheckAmount() > 0 && _receivableHeader.getCashAmount() == 0){

            mHolder.ImageViewPaymentType.setImageResource(R.drawable.ic_check_money);

        }
        else if (_receivableHeader.getCheckAmount() > 0 && _receivableHeader.getCashAmount() > 0){

            mHolder.ImageViewPaymentType.setImageResource(R.drawable.ic_moneybag);

        }
        else if (_receivableHeader.getTransferAmount() > 0){

            mHolder.ImageViewPaymentType.setImageResource(R.drawable.ic_mobile_transfer_24);

        }
        else{

            // Reached for cash-only receipts and also when the check, cash and transfer amounts
            // are all 0.
            mHolder.ImageViewPaymentType.setImageResource(R.drawable.ic_cash_money);

        }

        return rowView;
    }
}
