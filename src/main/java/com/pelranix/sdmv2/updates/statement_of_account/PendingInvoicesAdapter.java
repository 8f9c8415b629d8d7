/*
 * Binds a list of receivable invoices to list rows, one row per invoice, and reuses inflated rows
 * through a holder of child views stored as each row's tag. Each row shows the invoice and payment
 * codes, dates with a day count, amounts, the payment entered, the discount and the resulting
 * balance. The row colour depends on whether the invoice's company matches the device's configured
 * company, and on whether the invoice is selected. getSelectedInvoices reads the same list the
 * rows display, so each invoice's selection flag drives both the highlight and the returned list.
 */
package com.pelranix.sdmv2.updates.statement_of_account;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.utils.date_time.DateTime;

import java.util.ArrayList;
import java.util.List;

public class PendingInvoicesAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied, so changes to this list show up on the next getCount or
     * getView.
     */
    private final List<ReceivableInvoicesController> invoices;
    private final DeviceSettingsController deviceSettings;
    private final SettingsController settings;

    public PendingInvoicesAdapter(Context context, List<ReceivableInvoicesController> invoices, DeviceSettingsController deviceSettings, SettingsController settings) {
        this.context = context;
        this.invoices = invoices;
        this.deviceSettings = deviceSettings;
        this.settings = settings;
    }

    @Override
    public int getCount() {
        return invoices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; in this class, invoices are reached only through getView and
        // getSelectedInvoices.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private static class ViewHolder {

        TextView TextViewInvoiceNumber;
        TextView TextViewInvoiceDate;
        TextView TextViewInvoiceAmount;
        TextView TextViewInvoiceBalance;
        TextView TextViewReturnedCheck;
        TextView TextViewInvoiceNewBalance;
        TextView TextViewInvoicePaymentAmount;
        TextView TextViewDiscount;
        TextView TextViewInvoiceTotalPayment;
        ImageView imageViewFuturisticCheck;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when the list offers no recycled view; attachToRoot is false
        // because the list itself adds the row to the parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_row_pending_invoice, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.TextViewInvoiceNumber = convertView.findViewById(R.id.TextViewInvoiceNumber);
            viewHolder.TextViewInvoiceDate = convertView.findViewById(R.id.TextViewInvoiceDate);
            viewHolder.TextViewInvoiceAmount = convertView.findViewById(R.id.TextViewInvoiceAmount);
            viewHolder.TextViewInvoiceBalance = convertView.findViewById(R.id.TextViewInvoiceBalance);
            viewHolder.TextViewReturnedCheck = convertView.findViewById(R.id.TextViewReturnedCheck);
            viewHolder.TextViewInvoiceNewBalance = convertView.findViewById(R.id.TextViewInvoiceNewBalance);
            viewHolder.TextViewInvoicePaymentAmount = convertView.findViewById(R.id.TextViewInvoicePaymentAmount);
            viewHolder.TextViewInvoiceTotalPayment = convertView.findViewById(R.id.TextViewInvoiceTotalPayment);
            viewHolder.TextViewDiscount = convertView.findViewById(R.id.TextViewDiscount);
            viewHolder.imageViewFuturisticCheck = convertView.findViewById(R.id.imageViewFuturisticCheck);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder that the branch above set as its tag.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ReceivableInvoicesController invoice = invoices.get(position);
        if (invoice != null) {
            // For example, invoice code FT-10 with payment code R5 shows "FT-10 - R5"; a null or
            // empty payment code shows just FT-10.
            viewHolder.TextViewInvoiceNumber.setText(ADGString.emptyOrNull(invoice.getPaymentCode()) ? invoice.getInvoiceCode() : invoice.getInvoiceCode() + " - " + invoice.getPaymentCode());
            // formatDate returns an array whose first element is shown; the day count runs from
            // the invoice date to today's date, both read as yyyy-MM-dd.
            viewHolder.TextViewInvoiceDate.setText(DateTime.formatDate(invoice.getInvoiceDate())[0] + " (" + DateTime.DaysBetween(invoice.getInvoiceDate(), DateTime.getDate(), "yyyy-MM-dd") +
                    " días/venc. " + DateTime.formatDate(invoice.getExpirationDate())[0] + ")");
            viewHolder.TextViewInvoiceAmount.setText(ADGString.DecimalFormat(invoice.getInvoiceAmount()));
            viewHolder.TextViewInvoiceBalance.setText(ADGString.DecimalFormat(invoice.getInvoiceBalance()));

            // The background is reset on every bind because a recycled row may still hold the
            // selection colour. The company IDs are compared after trimming and ignoring case,
            // giving white on a match and grey otherwise.
            convertView.setBackgroundColor(Color.parseColor(invoice.getCompanyID().trim().equalsIgnoreCase(deviceSettings.getDeviceSettingCompanyCxc().trim()) ? "#ffffff" : "#CFD8DC"));
            // The empty check is needed because startsWith("") is true for every code, which would
            // mark every invoice as a returned check.
            viewHolder.TextViewReturnedCheck.setVisibility(!settings.getReturned_check_doc_type().isEmpty() && invoice.getInvoiceCode().startsWith(settings.getReturned_check_doc_type()) ? View.VISIBLE : View.GONE);
            viewHolder.TextViewInvoicePaymentAmount.setText(context.getString(R.string.currency_rd) + " " + ADGString.DecimalFormat(invoice.getPaymentAmount()));
            // The total is the payment plus the discount, for example 800 + 200 = 1000.
            viewHolder.TextViewInvoiceTotalPayment.setText(ADGString.DecimalFormat(invoice.getPaymentAmount() + invoice.getDiscountAmount()));
            viewHolder.TextViewDiscount.setText(ADGString.DecimalFormat(invoice.getDiscountAmount()));


            // For example, a balance of 1500 with a payment of 800 and a discount of 200 shows
            // 500. With no positive payment, the text is cleared so that a recycled row's old
            // figure does not linger.
            if (invoice.getPaymentAmount() > 0)
                viewHolder.TextViewInvoiceNewBalance.setText(ADGString.DecimalFormat(invoice.getInvoiceBalance() - (invoice.getPaymentAmount() + invoice.getDiscountAmount())));
            else
                viewHolder.TextViewInvoiceNewBalance.setText("");

            // This runs after the company colour is set, so selection overrides it.
            if (invoice.isSelected()) {
                convertView.setBackgroundColor(Color.parseColor("#26A69A"));
            }
            viewHolder.imageViewFuturisticCheck.setVisibility(invoice.getFuturisticCheck() == 1 ? View.VISIBLE : View.GONE);


        }

        return convertView;
    }

    /**
     * Builds a new list of the selected invoices in display order; the list is empty when none are
     * selected.
     */
    public ArrayList<ReceivableInvoicesController> getSelectedInvoices() {

        ArrayList<ReceivableInvoicesController> selectedInvoices = new ArrayList<>();
        for (ReceivableInvoicesController invoice : invoices) {
            if (invoice.isSelected())
                selectedInvoices.add(invoice);
        }

        return selectedInvoices;
    }
}
