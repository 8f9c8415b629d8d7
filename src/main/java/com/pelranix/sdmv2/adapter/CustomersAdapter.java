/*
 * Binds a list of customer records to recycled card rows and filters them by a text query. getView
 * fills a view holder cached in each row's tag. It then sets every text, icon visibility, text
 * color and card background on each bind, so a recycled row never keeps values from an earlier
 * customer. The filter searches originalList, which is the list held when filtering first runs,
 * and publishResults swaps the displayed customers list for the result and refreshes the view.
 * getCount and getCustomers both read that displayed list, so after filtering they reflect only
 * the matching subset.
 */
package com.pelranix.sdmv2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

public class CustomersAdapter extends BaseAdapter implements Filterable {

    /**
     * Displayed list; it is replaced by each filter result, so it may hold a subset of
     * originalList or be null.
     */
    private ArrayList<CustomersController> customers;
    private final Context context;
    /**
     * Full unfiltered list, captured from customers the first time performFiltering runs and not
     * reassigned afterwards; every later query searches it.
     */
    private ArrayList<CustomersController> originalList;

    public CustomersAdapter(Context context, ArrayList<CustomersController> customers) {
        this.context = context;
        this.customers = customers;
    }

    @Override
    public int getCount() {
        // Zero when the list is null, which happens after a filter run with a null query, so
        // getView is then not asked for any row.
        return this.customers != null ? this.customers.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so getItemAtPosition on the hosting list view yields
        // null; row data is read through getCustomers instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater mInflater;
        Holder mHolder;

        // Inflate and look up child views only when no recycled view is offered; the holder stored
        // as the tag saves the findViewById calls on later binds.
        if (view == null) {
            mInflater = LayoutInflater.from(this.context);
            view = mInflater.inflate(R.layout.list_row_customers, viewGroup, false);

            mHolder = new Holder();
            mHolder.TextViewCustomerName = view.findViewById(R.id.TextViewCustomerName);
            mHolder.TextViewCustomerOwnerOrContact = view.findViewById(R.id.TextViewCustomerOwnerOrContact);
            mHolder.TextViewCustomerAddress = view.findViewById(R.id.TextViewCustomerAddress);
            mHolder.TextViewCustomerBalance = view.findViewById(R.id.TextViewCustomerBalance);
            mHolder.TextViewCustomerPhone = view.findViewById(R.id.TextViewCustomerPhone);
            mHolder.ImageViewCustomerVisitedByOrder = view.findViewById(R.id.imageViewCustomerVisitedByOrder);
            mHolder.ImageViewCustomerVisitedByInvoice = view.findViewById(R.id.imageViewCustomerVisitedByInvoice);
            mHolder.ImageViewCustomerVisitedByVisitNotSale = view.findViewById(R.id.imageViewCustomerVisitedByVisitNotSale);
            mHolder.ImageViewCustomerVisitedByReceiptIncome = view.findViewById(R.id.imageViewCustomerVisitedByReceiptIncome);
            mHolder.ImageViewCustomerVisitedByOrder = view.findViewById(R.id.imageViewCustomerVisitedByOrder);
            mHolder.TextViewCustomerVisitDay = view.findViewById(R.id.TextViewCustomerVisitDay);
            mHolder.ImageViewCustomerLocation = view.findViewById(R.id.imageViewCustomerLocation);
            mHolder.ImageViewCustomerHasBalance = view.findViewById(R.id.imageViewCustomerHasBalance);
            mHolder.imageViewOrderTemp = view.findViewById(R.id.imageViewOrderTemp);
            mHolder.content_material_card_view = view.findViewById(R.id.content_material_card_view);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }

        // Indexes the displayed list, which after filtering is the filtered subset, so position i
        // is the i-th match and not the i-th customer overall.
        CustomersController customersController = this.customers.get(i);

        /// Customer Name
        mHolder.TextViewCustomerName.setText(customersController.getCustomerCode() + " - " + customersController.getCustomerName());
        /// Balance
        mHolder.TextViewCustomerBalance.setText(ADGString.DecimalFormat(customersController.getCustomerBalance()));
        /// Visit Day
        mHolder.TextViewCustomerVisitDay.setText(customersController.getCustomerDayVisitName());
        /// Owner or Contact
        mHolder.TextViewCustomerOwnerOrContact.setText(customersController.getCustomerOwnerOrContact() != null && !customersController.getCustomerOwnerOrContact().isEmpty() ? customersController.getCustomerOwnerOrContact() : "");
        /// Address
        mHolder.TextViewCustomerAddress.setText(customersController.getCustomerAddress() != null && !customersController.getCustomerAddress().isEmpty() ? customersController.getCustomerAddress() : "");
        /// Phone
        mHolder.TextViewCustomerPhone.setText(customersController.getCustomerPhone() != null && !customersController.getCustomerPhone().isEmpty() ? customersController.getCustomerPhone() : "");
        /// Flags
        mHolder.ImageViewCustomerVisitedByOrder.setVisibility(customersController.getCustomerVisitedByOrder() == 0 ? View.GONE : View.VISIBLE);
        // Each visit flag icon shows for any non-zero value and is removed from layout with GONE
        // for zero.
        mHolder.ImageViewCustomerVisitedByVisitNotSale.setVisibility(customersController.getCustomerVisitedByVisit() == 0 ? View.GONE : View.VISIBLE);
        mHolder.ImageViewCustomerVisitedByReceiptIncome.setVisibility(customersController.getCustomerVisitedByReceiptIncome() == 0 ? View.GONE : View.VISIBLE);
        mHolder.ImageViewCustomerVisitedByInvoice.setVisibility(customersController.getCustomerVisitedByInvoice() == 0 ? View.GONE : View.VISIBLE);
        // Location icon is hidden only when both coordinates are exactly zero; a customer at
        // latitude 0 and longitude -70 still shows it.
        mHolder.ImageViewCustomerLocation.setVisibility(customersController.getCustomerLatitude() == 0 && customersController.getCustomerLongitude() == 0 ? View.GONE : View.VISIBLE);
        // Balance icon needs a strictly positive balance; zero or negative balances hide it.
        mHolder.ImageViewCustomerHasBalance.setVisibility(customersController.getCustomerBalance() > 0 ? View.VISIBLE : View.GONE);
        mHolder.imageViewOrderTemp.setVisibility(customersController.getCustomerTempOrder() == 0 ? View.GONE : View.VISIBLE);
        /// Texts Collapsible
        mHolder.TextViewCustomerOwnerOrContact.setVisibility(customersController.getCustomerOwnerOrContact() != null && !customersController.getCustomerOwnerOrContact().isEmpty() ? View.VISIBLE : View.GONE);
        // Null or empty texts are hidden with GONE so the card collapses around them, using the
        // same test that chose their text above.
        mHolder.TextViewCustomerAddress.setVisibility(customersController.getCustomerAddress() != null && !customersController.getCustomerAddress().isEmpty() ? View.VISIBLE : View.GONE);
        mHolder.TextViewCustomerPhone.setVisibility(customersController.getCustomerPhone() != null && !customersController.getCustomerPhone().isEmpty() ? View.VISIBLE : View.GONE);
        /// Foreground colors
        mHolder.TextViewCustomerName.setTextColor(ContextCompat.getColor(this.context, R.color.primary_text));
        // Colors are set on every bind rather than once at inflate time. The card background below
        // follows a priority: an order flag of 1 gives the green shade even when the invoice flag
        // is also 1, an invoice flag of 1 alone gives blue, and anything else resets to white,
        // which also clears a shade left by a recycled row.
        mHolder.TextViewCustomerAddress.setTextColor(ContextCompat.getColor(this.context, R.color.secondary_text));
        mHolder.TextViewCustomerBalance.setTextColor(ContextCompat.getColor(this.context, R.color.primary_text));
        mHolder.TextViewCustomerPhone.setTextColor(ContextCompat.getColor(this.context, R.color.secondary_text));
        mHolder.TextViewCustomerOwnerOrContact.setTextColor(ContextCompat.getColor(this.context, R.color.secondary_text));
        mHolder.TextViewCustomerVisitDay.setTextColor(ContextCompat.getColor(this.context, R.color.secondary_text));
        /// Background color
        if (customersController.getCustomerOrder() == 1)
            mHolder.content_material_card_view.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.green_100));
        else if (customersController.getCustomerInvoice() == 1)
            mHolder.content_material_card_view.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.blue_100));
        else
            mHolder.content_material_card_view.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.white));

        return view;
    }

    /**
     * Caches the child views of one row; the package-private fields are filled only in getView.
     */
    public static class Holder {
        TextView TextViewCustomerName, TextViewCustomerOwnerOrContact, TextViewCustomerAddress, TextViewCustomerBalance, TextViewCustomerPhone, TextViewCustomerVisitDay;
        ImageView ImageViewCustomerVisitedByOrder, ImageViewCustomerVisitedByInvoice,
                ImageViewCustomerVisitedByVisitNotSale, ImageViewCustomerVisitedByReceiptIncome,
                ImageViewCustomerLocation, ImageViewCustomerHasBalance, imageViewOrderTemp;
        MaterialCardView content_material_card_view;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter; the framework runs performFiltering on a worker thread
        // and publishResults on the UI thread.
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Null when the query was null, since performFiltering leaves values unset then;
                // getCount then returns zero.
                customers = (ArrayList<CustomersController>) filterResults.values;
                notifyDataSetChanged();
            }

            @SuppressLint("DefaultLocale")
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                ArrayList<CustomersController> filteredArrayList = new ArrayList<>();

                // The snapshot is whatever customers holds at the first query; a list handed over
                // later through the constructor is not re-read by this adapter.
                if (originalList == null) {
                    originalList = customers; // saves the original data in originalList
                }

                // A non-null query, even an empty one, yields a list: the empty string is
                // contained in every field, so "" brings back all of originalList. A null query
                // returns results with no values.
                if (charSequence != null) {
                    if (originalList != null && !originalList.isEmpty()) {
                        // Matches case-insensitive substrings; for query "st", a customer whose
                        // name contains "Store" or whose address contains "Street" is kept, and
                        // each customer is added at most once because the checks are joined with
                        // OR.
                        for (CustomersController g : originalList) {
                            // Each field and the query are lowercased before the contains
                            // check. All five getters must return non-null
                            // strings here.
                            if (g.getCustomerCode().toLowerCase().contains(charSequence.toString().toLowerCase())
                                    || g.getCustomerName().toLowerCase().contains(charSequence.toString().toLowerCase())
                                    || g.getCustomerOwnerOrContact().toLowerCase().contains(charSequence.toString().toLowerCase())
                                    || g.getCustomerPhone().toLowerCase().contains(charSequence.toString().toLowerCase())
                                    || g.getCustomerAddress().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                filteredArrayList.add(g);
                            }
                        }
                    }

                    // set the Filtered result to return
                    filterResults.values = filteredArrayList;
                }

                return filterResults;
            }
        };
    }

    /**
     * Only delegates to the base class; observers such as the list view then re-read getCount and
     * getView.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Returns the displayed list itself: the filtered subset once a filter has published, or null
     * after a null query.
     */
    public ArrayList<CustomersController> getCustomers() {
        return this.customers;
    }
}
