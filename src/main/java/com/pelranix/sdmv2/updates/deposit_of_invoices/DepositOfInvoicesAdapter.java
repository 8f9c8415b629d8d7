/*
 * Shows receivable invoices as list rows, each with a checkbox, and tracks which ones the user
 * picked. The selection lives on each ReceivableInvoicesController through isSelected and
 * setSelected rather than in the adapter; tapping the row or its checkbox flips it via
 * markAsSelected, and getSelectedInvoices later collects the flagged ones. getView recycles rows
 * through a Holder kept in the view tag and tints rows whose company differs from the device's
 * configured one.
 */
package com.pelranix.sdmv2.updates.deposit_of_invoices;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;

import java.util.ArrayList;
import java.util.List;

public class DepositOfInvoicesAdapter extends BaseAdapter {

    private final Activity activity;

    private final List<ReceivableInvoicesController> receivablesInvoicesControllers;
    private final DeviceSettingsController deviceSettingsController;

    public DepositOfInvoicesAdapter(Activity activity, List<ReceivableInvoicesController> receivableInvoicesControllers) {
        this.activity = activity;
        this.receivablesInvoicesControllers= receivableInvoicesControllers;
        // Device settings are loaded once here and reused for every row's background test, so a
        // later settings change is not seen until a new adapter is made.
        this.deviceSettingsController = new DeviceSettingsModel(activity).getDeviceSettings();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows instead of throwing.
        return (this.receivablesInvoicesControllers != null) ? this.receivablesInvoicesControllers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.activity);
            convertView = inflater.inflate(R.layout.list_row_deposit_of_invoices, parent, false);
            mHolder = new Holder();
            mHolder.TextViewInvoiceNumber = convertView.findViewById(R.id.TextViewInvoiceNumber);
            mHolder.TextViewInvoiceDate = convertView.findViewById(R.id.TextViewInvoiceDate);
            mHolder.TextViewInvoiceDateExpiration = convertView.findViewById(R.id.TextViewInvoiceDateExpiration);
            mHolder.TextViewInvoiceAmount = convertView.findViewById(R.id.TextViewInvoiceAmount);
            mHolder.TextViewInvoiceBalance = convertView.findViewById(R.id.TextViewInvoiceBalance);
            mHolder.CheckBoxSelectedInvoice = convertView.findViewById(R.id.checkBoxSelectedInvoice);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        ReceivableInvoicesController receivablesInvoicesController = receivablesInvoicesControllers.get(position);
        mHolder.TextViewInvoiceNumber.setText(!ADGString.emptyOrNull(receivablesInvoicesController.getPaymentCode()) ? receivablesInvoicesController.getInvoiceCode() + " - " + receivablesInvoicesController.getPaymentCode() : receivablesInvoicesController.getInvoiceCode());
        // Shows the first element of DateTime.formatDate's result, then in parentheses what
        // DateTime.DaysBetween returns for the invoice date and today under the pattern
        // yyyy-MM-dd, followed by the word días.
        mHolder.TextViewInvoiceDate.setText(DateTime.formatDate(receivablesInvoicesController.getInvoiceDate())[0]+ " ("+DateTime.DaysBetween(receivablesInvoicesController.getInvoiceDate(),DateTime.getDate(),"yyyy-MM-dd")+" días)"  );
        mHolder.TextViewInvoiceDateExpiration.setText(DateTime.formatDate(receivablesInvoicesController.getExpirationDate())[0]);
        mHolder.TextViewInvoiceAmount.setText(ADGString.DecimalFormat(receivablesInvoicesController.getInvoiceAmount()));
        mHolder.TextViewInvoiceBalance.setText(this.activity.getString(R.string.currency_rd) +" " + ADGString.DecimalFormat(receivablesInvoicesController.getInvoiceBalance()));
        // Set on every bind because a recycled row still holds the checkbox state of the invoice
        // it showed before.
        mHolder.CheckBoxSelectedInvoice.setChecked(receivablesInvoicesControllers.get(position).isSelected());

        Holder finalMHolder = mHolder;
        // Listeners are replaced on each bind so a recycled row toggles the invoice now at this
        // position, not the one it held earlier.
        mHolder.CheckBoxSelectedInvoice.setOnClickListener(v -> markAsSelected(position, finalMHolder));

        convertView.setOnClickListener(v -> markAsSelected(position, finalMHolder));

        // Both company codes are trimmed and compared ignoring case, so "A1 " matches "a1"; a
        // match paints the row white and any other company a gray-blue. Both values must be
        // non-null because trim is called on them.
        convertView.setBackgroundColor(Color.parseColor(receivablesInvoicesController.getCompanyID().trim().equalsIgnoreCase(deviceSettingsController.getDeviceSettingCompanyCxc().trim()) ? "#ffffff" : "#CFD8DC"));
        return convertView;
    }

    private void markAsSelected(int position, Holder mHolder) {
        // Flips the model flag first; notifyDataSetChanged then rebinds visible rows, and the
        // direct setChecked lines this row's box up with the flag at once. Example: tapping an
        // unselected invoice makes it selected and leaves its box checked.
        receivablesInvoicesControllers.get(position).setSelected(!receivablesInvoicesControllers.get(position).isSelected());
        notifyDataSetChanged();
        mHolder.CheckBoxSelectedInvoice.setChecked(receivablesInvoicesControllers.get(position).isSelected());
    }

    public ArrayList<ReceivableInvoicesController> getSelectedInvoices(){
        // Builds a new list in adapter order holding only the flagged invoices, empty when none
        // are picked; the entries are the same objects the adapter shows.
        ArrayList<ReceivableInvoicesController> invoices = new ArrayList<>();
        for (ReceivableInvoicesController receivablesInvoicesController : receivablesInvoicesControllers)
            if (receivablesInvoicesController.isSelected())
                invoices.add(receivablesInvoicesController);
        return invoices;
    }

    public static class Holder
    {
        TextView TextViewInvoiceNumber, TextViewInvoiceDate, TextViewInvoiceDateExpiration, TextViewInvoiceAmount, TextViewInvoiceBalance;
        CheckBox CheckBoxSelectedInvoice;
    }
}
