/*
 * Shows open invoices as selectable rows of list_row_statement_of_account and tracks which ones
 * the user picks. A tap on a row or its checkbox toggles the isSelected flag stored on the invoice
 * object itself, with a warning when the futuristic check value is 1. getSelectedInvoices later
 * collects the flagged invoices in list order. Each bind also shows the invoice's age in days, its
 * expiry date, a balance that includes the pending amount, a returned-check marker and a
 * pending-amount panel. Rows whose company differs from the device's receivables company are
 * shaded grey.
 */
package com.pelranix.sdmv2.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;

import java.util.ArrayList;
import java.util.List;

public class ReceivablesInvoicesAdapter extends BaseAdapter {

    /**
     * Created once per inflated row and kept in its tag; the click handlers also receive it to
     * update the checkbox.
     */
    public static class Holder {

        TextView TextViewInvoiceNumber;
        TextView TextViewInvoiceDate;
        TextView TextViewInvoiceDateExpiration;
        TextView TextViewInvoiceAmount;
        TextView TextViewInvoiceBalance;
        TextView TextViewReturnedCheck;
        CheckBox CheckBoxSelectedInvoice;
        TextView FuturisticCheckAmount;
        RelativeLayout futuristicCheckLayout;
        TextView FuturisticCheckAmountLabel;

    }

    private final Activity activity;
    /**
     * The selection state lives on these objects, so toggles made here are visible to anyone
     * holding the same list.
     */
    private final List<ReceivableInvoicesController> invoices;
    /**
     * Its receivables company code is compared with each invoice's company ID to pick the row
     * background.
     */
    private final DeviceSettingsController deviceSettings;
    /**
     * Supplies the document-type prefix that marks returned-check invoices.
     */
    private final SettingsController settings;

    public ReceivablesInvoicesAdapter(Activity activity, List<ReceivableInvoicesController> invoices, DeviceSettingsController deviceSettings, SettingsController settings) {

        this.activity = activity;
        this.invoices = invoices;
        this.deviceSettings = deviceSettings;
        this.settings = settings;

    }

    @Override
    public int getCount() {
        return invoices != null ? invoices.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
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

            LayoutInflater inflater = LayoutInflater.from(activity);
            rowView = inflater.inflate(R.layout.list_row_statement_of_account, viewGroup, false);

            mHolder = new Holder();

            mHolder.TextViewInvoiceNumber           = rowView.findViewById(R.id.TextViewInvoiceNumber);
            mHolder.TextViewInvoiceDate             = rowView.findViewById(R.id.TextViewInvoiceDate);
            mHolder.TextViewInvoiceDateExpiration   = rowView.findViewById(R.id.TextViewInvoiceDateExpiration);
            mHolder.TextViewInvoiceAmount           = rowView.findViewById(R.id.TextViewInvoiceAmount);
            mHolder.TextViewInvoiceBalance          = rowView.findViewById(R.id.TextViewInvoiceBalance);
            mHolder.TextViewReturnedCheck           = rowView.findViewById(R.id.TextViewReturnedCheck);
            mHolder.CheckBoxSelectedInvoice         = rowView.findViewById(R.id.checkBoxSelectedInvoice);
            mHolder.FuturisticCheckAmount           = rowView.findViewById(R.id.FuturisticCheckAmount);
            mHolder.futuristicCheckLayout           = rowView.findViewById(R.id.futuristicCheckLayout);
            mHolder.FuturisticCheckAmountLabel      = rowView.findViewById(R.id.FuturisticCheckAmountLabel);

            rowView.setTag(mHolder);

        } else {

            mHolder = (Holder) rowView.getTag();

        }

        ReceivableInvoicesController invoice = invoices.get(i);

        // Set first on every bind so a recycled row never keeps the previous invoice's suffixed
        // number. It is overwritten below when a payment code exists.
        mHolder.TextViewInvoiceNumber.setText(invoice.getInvoiceCode());

        if (!ADGString.emptyOrNull(invoice.getPaymentCode())) {

            mHolder.TextViewInvoiceNumber.setText(invoice.getInvoiceCode() + " - " + invoice.getPaymentCode());
        }

        // Counted by DateTime.DaysBetween from the invoice date to DateTime.getDate(), with the
        // pattern yyyy-MM-dd passed for parsing the dates.
        String days_between = String.valueOf(DateTime.DaysBetween(invoice.getInvoiceDate(), DateTime.getDate(), "yyyy-MM-dd"));

        // Only element 0 of the array from formatDate is shown, followed by the day count in
        // parentheses.
        mHolder.TextViewInvoiceDate.setText(DateTime.formatDate(invoice.getInvoiceDate())[0] + " (" + days_between + " d\u00edas)");
        mHolder.TextViewInvoiceDateExpiration.setText(DateTime.formatDate(invoice.getExpirationDate())[0]);
        mHolder.TextViewInvoiceAmount.setText(ADGString.DecimalFormat(invoice.getInvoiceAmount()));
        // The pending amount is added to the balance, so a balance of 500 with 200 pending shows
        // 700.
        mHolder.TextViewInvoiceBalance.setText(activity.getString(R.string.currency_rd) + " " + ADGString.DecimalFormat(invoice.getInvoiceBalance() + invoice.getPendingAmount()));
        mHolder.CheckBoxSelectedInvoice.setChecked(invoices.get(i).isSelected());

        // Both the checkbox and the whole row toggle the selection. Their listeners are replaced
        // on each bind, so they capture this call's position and Holder rather than those of a row
        // shown earlier.
        mHolder.CheckBoxSelectedInvoice.setOnClickListener(view1 -> markAsSelected(i, mHolder));

        rowView.setOnClickListener(view1 -> markAsSelected(i, mHolder));

        // The row is white when the invoice's company matches the device's receivables company,
        // ignoring case and surrounding spaces, and blue-grey otherwise.
        rowView.setBackgroundColor(Color.parseColor( invoice.getCompanyID().trim().equalsIgnoreCase(deviceSettings.getDeviceSettingCompanyCxc().trim()) ? "#ffffff" : "#CFD8DC"));

        // The marker shows only when a returned-check prefix is configured and the invoice code
        // starts with it. The isEmpty test is needed because every code starts with an empty
        // prefix.
        mHolder.TextViewReturnedCheck.setVisibility(!settings.getReturned_check_doc_type().isEmpty() && invoice.getInvoiceCode().startsWith(settings.getReturned_check_doc_type()) ? View.VISIBLE : View.GONE);

        // A positive pending amount opens the panel. The label reads as a futuristic check when
        // getFuturisticCheck() is above 0, and as a pending amount otherwise.
        if (invoice.getPendingAmount() > 0.00){

            mHolder.FuturisticCheckAmountLabel.setText((invoice.getFuturisticCheck() > 0) ? "Cheque futurista:" : "Monto pendiente:");
            mHolder.FuturisticCheckAmount.setText(ADGString.DecimalFormat(invoice.getPendingAmount()));
            mHolder.futuristicCheckLayout.setVisibility(View.VISIBLE);

        }
        else{

            // GONE takes the panel's height out of the row, so invoices with nothing pending, and
            // recycled rows, show no panel.
            mHolder.futuristicCheckLayout.setVisibility(View.GONE);

        }

        return rowView;
    }

    /**
     * Flips the invoice's selection flag. The dialog for a futuristic check value of 1 is shown
     * without stopping the toggle, so such an invoice still changes state. notifyDataSetChanged
     * asks the list to redraw, and the checkbox in the given Holder is set to the new flag right
     * away.
     */
    private void markAsSelected(int i, Holder mHolder) {

        boolean result = invoices.get(i).isSelected();

        if (invoices.get(i).getFuturisticCheck() == 1){

            CreateDialog.MessageAlert(activity, "Factura con cheque futurista", "La factura [" + invoices.get(i).getInvoiceCode()+ "] tiene un cheque futurista sin aplicar");

        }

        invoices.get(i).setSelected(!result);
        notifyDataSetChanged();

        mHolder.CheckBoxSelectedInvoice.setChecked(invoices.get(i).isSelected());

    }

    /**
     * Walks the whole list in order and returns a new list of the invoices whose flag is set,
     * which is empty when none are. Because the flags live on the invoice objects, the result also
     * includes any flags the caller set before handing over the list.
     */
    public ArrayList<ReceivableInvoicesController> getSelectedInvoices(){

        ArrayList<ReceivableInvoicesController> selectedInvoices = new ArrayList<>();

        for(ReceivableInvoicesController invoice : invoices){

            if (invoice.isSelected()) {

                selectedInvoices.add(invoice);

            }

        }

        return selectedInvoices;

    }

}
