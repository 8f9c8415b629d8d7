/*
 * Binds a list of receivable invoices to the rows of an Android list, one row per invoice, and
 * collects the ones marked selected. getView inflates a row layout only when the list supplies no
 * recycled view, stores the row's views in a Holder set as the view's tag, and on reuse reads that
 * Holder back. Each invoice's amounts are then written into the row, including a derived new
 * balance that also decides the text color. getSelectedInvoices reads the same list the adapter
 * was built with, so selection flags set on the invoice objects elsewhere show up there.
 */
package com.pelranix.sdmv2.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.utils.date_time.DateTime;

import java.util.ArrayList;
import java.util.List;

public class UnpaidBillsAdapter extends BaseAdapter {

    private final Context context;
    private final List<ReceivableInvoicesController> invoices;

    public UnpaidBillsAdapter(Context context, List<ReceivableInvoicesController> invoices) {
        this.context = context;
        this.invoices = invoices;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        return invoices != null ? invoices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent) {

        Holder holder;

        // Views are looked up only once per inflated row; a recycled row reuses the Holder from
        // its tag, so every field below must be rewritten for each position.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_row_unpaid_bills, parent, false);

            holder.TextViewInvoiceNumber            = convertView.findViewById(R.id.TextViewInvoiceNumber);
            holder.TextViewInvoiceAmount            = convertView.findViewById(R.id.TextViewInvoiceAmount);
            holder.TextViewInvoiceBalance           = convertView.findViewById(R.id.TextViewInvoiceBalance);
            holder.TextViewPaymentAmount            = convertView.findViewById(R.id.TextViewInvoicePaymentAmount);
            holder.TextViewInvoiceNewBalance        = convertView.findViewById(R.id.TextViewInvoiceNewBalance);
            // The layout's own colors are captured at inflation, before any recolor, so the else
            // branch below can restore them when a recycled row previously shown in red now has
            // nothing owed.
            holder.newBalanceDefaultColors          = holder.TextViewInvoiceNewBalance.getTextColors();
            holder.TextViewDiscount                 = convertView.findViewById(R.id.TextViewDiscount);
            holder.TextViewTotalAmount              = convertView.findViewById(R.id.TextViewTotalAmount);
            holder.TextViewInvoiceDate              = convertView.findViewById(R.id.TextViewInvoiceDate);
            holder.TextViewInvoiceDateExpiration    = convertView.findViewById(R.id.TextViewInvoiceDateExpiration);
            holder.creditNoteAmountText             = convertView.findViewById(R.id.creditNoteAmountText);
            holder.creditNoteLayout                 = convertView.findViewById(R.id.creditNoteLayout);

            convertView.setTag(holder);
        } else{
            holder = (Holder) convertView.getTag();
        }

        ReceivableInvoicesController invoice = invoices.get(position);

        // The payment code is appended after " - " unless ADGString.emptyOrNull reports it empty
        // or null; otherwise only the invoice code is shown.
        holder.TextViewInvoiceNumber.setText(!ADGString.emptyOrNull(invoice.getPaymentCode()) ? invoice.getInvoiceCode() + " - " + invoice.getPaymentCode() :  invoice.getInvoiceCode());

        // New balance is the balance minus everything applied to it; for a balance of 1000, a
        // payment of 600 and a discount of 50 it is 1000 - 650 = 350.
        double _new_balance                         = invoice.getInvoiceBalance() - (invoice.getPaymentAmount() + invoice.getDiscountAmount());

        holder.TextViewInvoiceAmount.setText(ADGString.DecimalFormat(invoice.getInvoiceAmount()));
        holder.TextViewInvoiceBalance.setText(ADGString.DecimalFormat(invoice.getInvoiceBalance()));
        // Only the payment amount gets the currency prefix from the string resource; the other
        // amounts show the bare formatted number.
        holder.TextViewPaymentAmount.setText(context.getString(R.string.currency_rd)+" "+ADGString.DecimalFormat(invoice.getPaymentAmount()));
        holder.TextViewInvoiceNewBalance.setText(ADGString.DecimalFormat(_new_balance));
        holder.TextViewDiscount.setText(ADGString.DecimalFormat(invoice.getDiscountAmount()));
        // Total applied is payment plus discount, 650 in the example above.
        holder.TextViewTotalAmount.setText(ADGString.DecimalFormat(invoice.getPaymentAmount()+ invoice.getDiscountAmount()));

        // Days from the invoice date to the current date, both read with the pattern yyyy-MM-dd,
        // shown in parentheses after the formatted date.
        String days_between = String.valueOf(DateTime.DaysBetween(invoice.getInvoiceDate(), DateTime.getDate(), "yyyy-MM-dd"));
        // formatDate returns an array and only its first element is shown.
        holder.TextViewInvoiceDate.setText(DateTime.formatDate(invoice.getInvoiceDate())[0] + " (" + days_between + " días)" );
        holder.TextViewInvoiceDateExpiration.setText(DateTime.formatDate(invoice.getExpirationDate())[0]);

        // The new-balance text is recolored when something is still owed, and keeps the layout color otherwise.
        if( _new_balance > 0 ) {
            holder.TextViewInvoiceNewBalance.setTextColor(Color.RED);
        } else {
            holder.TextViewInvoiceNewBalance.setTextColor(holder.newBalanceDefaultColors);
        }

        holder.creditNoteAmountText.setText(ADGString.DecimalFormat(invoice.getCreditNoteAmount()));
        // Visibility is set both ways because rows are recycled; a zero or negative credit note
        // hides the row section entirely, taking no space.
        holder.creditNoteLayout.setVisibility(invoice.getCreditNoteAmount() > 0 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Builds a new list on each call, in the adapter's order, holding only invoices whose
     * isSelected is true; an empty result means nothing is selected.
     */
    public List<ReceivableInvoicesController> getSelectedInvoices() {

        List<ReceivableInvoicesController> selected = new ArrayList<>();

        for( ReceivableInvoicesController Invoice : invoices ) {
            if (Invoice.isSelected())
                selected.add(Invoice);
        }

        return selected;
    }

    /**
     * One Holder is created per inflated row and kept as that row's tag, so findViewById runs only
     * once per row view.
     */
    public static class Holder {
        TextView TextViewInvoiceNumber, TextViewInvoiceAmount, TextViewInvoiceBalance, TextViewPaymentAmount, TextViewInvoiceNewBalance, TextViewDiscount, TextViewTotalAmount, TextViewInvoiceDate, TextViewInvoiceDateExpiration, creditNoteAmountText;
        RelativeLayout creditNoteLayout;
        ColorStateList newBalanceDefaultColors;
    }
}
