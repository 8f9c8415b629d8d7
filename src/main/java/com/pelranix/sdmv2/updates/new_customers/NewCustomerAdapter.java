/*
 * Shows new customers in a list and narrows them with a text filter. getView reuses rows through a
 * Holder and fills in the name, RNC, contact, address, phone and a sync icon chosen by status. The
 * first filter call keeps the current list in orig, and every later query searches that snapshot.
 * publishResults then swaps the displayed list for the matches.
 */
package com.pelranix.sdmv2.updates.new_customers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.CustomersController;

import java.util.ArrayList;

public class NewCustomerAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private ArrayList<CustomersController> customerControllers;
    /**
     * Unfiltered list captured on the first filter call. Each later query searches it, so widening
     * a search brings back rows that an earlier query had hidden.
     */
    private ArrayList<CustomersController> orig;


    public NewCustomerAdapter(Context activity, ArrayList<CustomersController> customerControllers) {
        this.context = activity;
        this.customerControllers = customerControllers;
    }

    @Override
    public int getCount() {
        return customerControllers != null ? customerControllers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned here; the displayed customers are reachable through
        // getCustomerControllers().
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final Holder mHolder;

        // A recycled row already carries its Holder in the tag, so views are looked up only when a
        // row is first inflated.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_row_new_customer, parent, false);
            mHolder = new Holder();

            mHolder.TextViewCustomerName = view.findViewById(R.id.TextViewCustomerName);
            mHolder.TextViewCustomerOwnerOrContact = view.findViewById(R.id.TextViewCustomerOwnerOrContact);
            mHolder.TextViewCustomerAddress = view.findViewById(R.id.TextViewCustomerAddress);
            mHolder.TextViewCustomerPhone = view.findViewById(R.id.TextViewCustomerPhone);
            mHolder.rnc_text = view.findViewById(R.id.rnc_text);
            mHolder.ImageViewSync = view.findViewById(R.id.ImageViewSync);

            view.setTag(mHolder);

        } else {
            mHolder = (Holder) view.getTag();
        }

        CustomersController s = customerControllers.get(position);

        mHolder.TextViewCustomerName.setText(s.getCustomerName());
        mHolder.rnc_text.setText(s.getCustomerRNC());
        // A null or empty contact, address or phone shows as an empty string.
        mHolder.TextViewCustomerOwnerOrContact.setText(s.getCustomerOwnerOrContact() != null && !s.getCustomerOwnerOrContact().isEmpty() ? s.getCustomerOwnerOrContact() : "");
        mHolder.TextViewCustomerAddress.setText(s.getCustomerAddress() != null && !s.getCustomerAddress().isEmpty() ? s.getCustomerAddress() : "");
        mHolder.TextViewCustomerPhone.setText(s.getCustomerPhone() != null && !s.getCustomerPhone().isEmpty() ? s.getCustomerPhone() : "");

        // Status 0 shows the not-synced icon, and any other status shows the synced icon.
        mHolder.ImageViewSync.setImageResource(s.getCustomerStatus() == 0 ? R.drawable.ic_not_sync_list : R.drawable.ic_sync_list);

        return view;
    }

    public static class Holder {
        TextView
                TextViewCustomerName,
                TextViewCustomerOwnerOrContact,
                TextViewCustomerAddress,
                TextViewCustomerPhone,
                rnc_text;
        ImageView ImageViewSync;
    }

    /**
     * Empties the currently displayed list in place. Before the first filter that list becomes the
     * snapshot, so later searches would find nothing. After a filter, only the results list is
     * cleared.
     */
    public void clear() {
        this.customerControllers.clear();
        notifyDataSetChanged();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                final ArrayList<CustomersController> results = new ArrayList<>();

                // The snapshot is taken once; orig is never updated afterwards.
                if (orig == null) {
                    orig = customerControllers;
                }


                // With a null constraint, values stays null. publishResults then stores null, and
                // getCount reports 0.
                if (constraint != null) {
                    if (orig != null && !orig.isEmpty()) {
                        // A query such as "ana" matches the name "Mariana". An empty query is
                        // contained in every string, so it returns every snapshot row.
                        final String query = constraint.toString().toLowerCase();
                        for (final CustomersController g : orig) {
                            // Fields and the constraint are both lowercased, so a match ignores
                            // case. Contact, phone and address may be null and are then skipped.
                            if (g.getCustomerCode().toLowerCase().contains(query)
                                    || g.getCustomerName().toLowerCase().contains(query)
                                    || (g.getCustomerOwnerOrContact() != null && g.getCustomerOwnerOrContact().toLowerCase().contains(query))
                                    || (g.getCustomerPhone() != null && g.getCustomerPhone().toLowerCase().contains(query))
                                    || (g.getCustomerAddress() != null && g.getCustomerAddress().toLowerCase().contains(query)))
                                results.add(g);
                        }
                    }
                    oReturn.values = results;
                }

                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the displayed list is replaced; orig keeps the full snapshot for the next
                // query.
                customerControllers = (ArrayList<CustomersController>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Returns the list currently shown, which is the filtered results once a filter has run.
     */
    public ArrayList<CustomersController> getCustomerControllers() {
        return customerControllers;
    }
}
