/*
 * Shows the invoices covered by one receipt in rows of list_row_receipt_income_details, one
 * ReceivableDetailsController per row. For each invoice it builds a label, shows the discount and
 * payment, and works out the balance left after both. That balance is drawn in red while something
 * is still owed. Rows reuse cached child views through a Holder kept in the row's tag.
 */
package com.pelranix.sdmv2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.ReceivableDetailsController;

import java.util.List;

public class ReceiptIncomeDetailsAdapter extends BaseAdapter {

    public static class Holder{

        TextView TextViewInvoiceNumber;
        TextView TextViewDiscount;
        TextView TextViewInvoiceBalance;
        TextView TextViewInvoicePaymentAmountLabel;
        TextView TextViewPaymentAmount;

    }

    private final Context context;
    /**
     * Kept as passed; a null list gives a count of 0.
     */
    private final List<ReceivableDetailsController> receiptDetails;

    public ReceiptIncomeDetailsAdapter(Context context, List<ReceivableDetailsController> receiptDetails){

        this.context = context;
        this.receiptDetails = receiptDetails;

    }

    @Override
    public int getCount() {
        return receiptDetails != null ? receiptDetails.size() : 0;
    }

    @Override
    public ReceivableDetailsController getItem(int i) {
        // Returns the detail at position i straight from the list, so i must be a valid index.
        return receiptDetails.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Holder mHolder;
        View rowView = view;

        if (rowView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.list_row_receipt_income_details, viewGroup, false);

            mHolder = new Holder();

            mHolder.TextViewInvoiceNumber                = rowView.findViewById(R.id.TextViewInvoiceNumber);
            mHolder.TextViewDiscount                     = rowView.findViewById(R.id.TextViewDiscount);
            mHolder.TextViewInvoiceBalance               = rowView.findViewById(R.id.TextViewInvoiceBalance);
            mHolder.TextViewInvoicePaymentAmountLabel    = rowView.findViewById(R.id.TextViewInvoicePaymentAmountLabel);
            mHolder.TextViewPaymentAmount                = rowView.findViewById(R.id.TextViewInvoicePaymentAmount);

            rowView.setTag(mHolder);

        } else {

            mHolder = (Holder) rowView.getTag();

        }

        ReceivableDetailsController invoice = receiptDetails.get(i);

        // A payment code is appended when ADGString.emptyOrNull does not report it absent. Invoice
        // "F100" with payment code "2" shows "F100 - 2"; otherwise the row shows "F100" alone.
        String invoiceNumber = !ADGString.emptyOrNull(invoice.getPaymentCode()) ? invoice.getInvoiceCode() + " - " + invoice.getPaymentCode() : invoice.getInvoiceCode();

        mHolder.TextViewInvoiceNumber.setText(invoiceNumber);

        // The payment and discount both reduce the balance: balance 1000, payment 600 and discount
        // 50 leave 350. A payment larger than the balance makes the result negative.
        double _new_balance = invoice.getInvoiceBalance() - (invoice.getPaymentAmount() + invoice.getDiscountAmount());

        mHolder.TextViewDiscount.setText(ADGString.DecimalFormat(invoice.getDiscountAmount()));
        // The balance shown is the remainder just computed, prefixed with the currency_rd string,
        // not the invoice's stored balance.
        mHolder.TextViewInvoiceBalance.setText(context.getString(R.string.currency_rd) + " " + ADGString.DecimalFormat(_new_balance));
        mHolder.TextViewPaymentAmount.setText(ADGString.DecimalFormat(invoice.getPaymentAmount()));
        mHolder.TextViewInvoicePaymentAmountLabel.setText(context.getString(R.string.payment_amount));

        // Red only when something remains, such as 350 in the example above; 0 or a negative
        // remainder uses the primary text color. The color is set on each bind because a recycled
        // row keeps its previous color.
        mHolder.TextViewInvoiceBalance.setTextColor(_new_balance > 0 ? Color.RED : ContextCompat.getColor(context, R.color.primary_text));

        return rowView;
    }
}
