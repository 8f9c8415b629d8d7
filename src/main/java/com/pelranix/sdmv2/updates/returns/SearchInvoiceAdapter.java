/*
 * Backs a searchable dialog list of invoices, where each entry wraps a receivable invoice and a
 * selected flag. Each row shows the invoice code, date, amount and balance. A long press selects
 * that entry alone and runs the dialog-closing runnable. The filter narrows rows by a
 * case-insensitive match on the entry's name, and the first filtering saves a snapshot of the full
 * list so an empty query restores it. The constructor hands the initial list to the listener at
 * once.
 */
package com.pelranix.sdmv2.updates.returns;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;

import java.util.ArrayList;
import java.util.List;

public class SearchInvoiceAdapter extends BaseAdapter implements Filterable {

    /**
     * Must be assigned before any row is long-pressed, because the long-click handler calls run()
     * on it without a null check.
     */
    public Runnable runnableCloseDialog;
    public MultiSearchListener listener;
    private final Context context;
    private List<KeyPairBoolDataInvoice> arrayList;
    /**
     * Stays null until the first filtering, which fills it with a copy of the list shown then.
     * Entries are shared with arrayList, so selection flags set on filtered rows show up here too.
     */
    private List<KeyPairBoolDataInvoice> mOriginalValues; // Original Values

    public SearchInvoiceAdapter(Context context, List<KeyPairBoolDataInvoice> arrayList,
                                MultiSearchListener listener) {
        this.arrayList = arrayList;
        this.listener = listener;
        // Runs during construction, so a null listener throws here.
        this.listener.onItemsSelected(arrayList);
        this.context = context;
    }

    @Override
    public int getCount() {
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the entry. Callers must read the entry from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_listview_search_invoice_subview, parent, false);
            holder.invoiceNumber = convertView.findViewById(R.id.invoiceNumber);
            holder.invoiceDate = convertView.findViewById(R.id.invoiceDate);
            holder.invoiceAmount = convertView.findViewById(R.id.invoiceAmount);
            holder.invoiceBalance = convertView.findViewById(R.id.invoiceBalance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final KeyPairBoolDataInvoice data = arrayList.get(position);
        String invoice_code = data.getReceivableInvoice().getInvoiceCode();
        // A non-empty payment code is trimmed and appended after a dash. For example, code "F100"
        // with payment code " 2" shows "F100-2".
        if (!data.getReceivableInvoice().getPaymentCode().isEmpty()) {
            invoice_code += "-" + data.getReceivableInvoice().getPaymentCode().trim();
        }
        holder.invoiceNumber.setText(invoice_code);
        holder.invoiceDate.setText(data.getReceivableInvoice().getInvoiceDate());
        holder.invoiceAmount.setText(ADGString.DecimalFormat(data.getReceivableInvoice().getInvoiceAmount()));
        holder.invoiceBalance.setText(ADGString.DecimalFormat(data.getReceivableInvoice().getInvoiceBalance()));
        convertView.setOnLongClickListener(view -> {
            // Toggles the pressed entry and clears every other entry in the list currently shown,
            // so at most one entry in it stays selected. Returning false leaves the long click
            // unconsumed.
            for (int i = 0; i < arrayList.size(); i++) {
                if (i == position) {
                    data.setSelected(!data.isSelected());
                } else {
                    arrayList.get(i).setSelected(false);
                }
            }
            runnableCloseDialog.run();
            return false;
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Now we have to inform the adapter about the new list filtered
                arrayList = (List<KeyPairBoolDataInvoice>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<KeyPairBoolDataInvoice> FilteredArrList = new ArrayList<>();

                // The snapshot is taken only once. Later filterings search that copy rather than
                // the already narrowed arrayList.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(arrayList);
                }

                /********
                 *
                 * If constraint(CharSequence that is received) is null returns the
                 * mOriginalValues(Original) values else does the Filtering and
                 * returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // The query and each name are lowercased, so matching is a case-insensitive
                    // substring test. For example, "ana" matches "Mariana".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        Log.i("TAG", "Filter : " + mOriginalValues.get(i).getName() + " -> " + mOriginalValues.get(i).isSelected());
                        String data = mOriginalValues.get(i).getName();
                        if (data.toLowerCase().contains(constraint.toString())) {
                            FilteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
    }

    interface MultiSearchListener {
        void onItemsSelected(List<KeyPairBoolDataInvoice> list);
    }

    private static class ViewHolder {
        TextView invoiceNumber, invoiceDate, invoiceAmount, invoiceBalance;

    }
}
