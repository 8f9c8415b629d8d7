/*
 * Binds a list of quotation order headers to rows of the list_row_orders layout. getView inflates
 * a row only when no recycled view is given, caches its child views in a Holder stored as the
 * row's tag, and then rewrites every field from the order at that position. The customer line
 * comes either from the order's own code and name or, when the code is missing, from a
 * cash-customer record looked up by order ID. The shared SettingsController decides whether the
 * print icon is shown, and a tap on that icon passes the row's order to
 * QuotationsRepository.printOrder.
 */
package com.pelranix.sdmv2.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.repositories.QuotationsRepository;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashQuotationModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;

import java.util.List;

public class QuotationsAdapter extends BaseAdapter {

    /**
     * One Holder is created per inflated row and kept in that row's tag, so a recycled row can
     * skip findViewById.
     */
    public static class Holder {

        TextView TextViewCustomerName;
        TextView TextViewOrderType;
        TextView TextViewOrderId;
        TextView TextViewOrderDate;
        TextView TextViewOrderAmount;
        ImageView ImageViewSync;
        ImageView ImageViewPrint;
        ImageView ImageViewEditing;

    }

    /**
     * The list passed in is kept as is, and each call reads its count and rows from it; a null
     * list yields zero rows.
     */
    private final List<OrdersHeaderController> orders;
    private final Activity activity;
    /**
     * Supplies the print flag: getPrintOrders() equal to 0 hides the print icon on every row.
     */
    private final SettingsController setting;

    public QuotationsAdapter(Activity activity, List<OrdersHeaderController> orders, SettingsController setting) {

        this.orders = orders;
        this.setting = setting;
        this.activity = activity;

    }

    @Override
    public int getCount() {
        return orders != null ? orders.size() : 0;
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

        // A null view means there is no row to recycle, so the layout is inflated with
        // attachToRoot false and the list view attaches it itself.
        if (rowView == null) {

            LayoutInflater inflater = LayoutInflater.from(activity);
            rowView = inflater.inflate(R.layout.list_row_orders, viewGroup, false);

            mHolder = new Holder();

            mHolder.TextViewCustomerName    = rowView.findViewById(R.id.textViewCustomerName);
            mHolder.TextViewOrderType       = rowView.findViewById(R.id.textViewOrderType);
            mHolder.TextViewOrderId         = rowView.findViewById(R.id.textViewOrderId);
            mHolder.TextViewOrderDate       = rowView.findViewById(R.id.textViewOrderDate);
            mHolder.TextViewOrderAmount     = rowView.findViewById(R.id.textViewOrderAmount);
            mHolder.ImageViewSync           = rowView.findViewById(R.id.ImageViewSync);
            mHolder.ImageViewPrint          = rowView.findViewById(R.id.ImageViewPrint);
            mHolder.ImageViewEditing        = rowView.findViewById(R.id.ImageViewEditing);

            rowView.setTag(mHolder);

        } else {

            // A recycled row was inflated by the branch above, so its tag is the Holder stored
            // there.
            mHolder = (Holder) rowView.getTag();

        }

        // Every field below is set on each call, so no value from an order this row showed before
        // remains on it.
        OrdersHeaderController order = orders.get(i);

        // With no customer code, the name comes from the CustomerCash record stored under this
        // order ID, followed by the cash-customer label. The name view is cleared when no such
        // record exists.
        if (order.getOrderCustomerCode() == null || order.getOrderCustomerCode().isEmpty()){

            // A new model is built for each row bound without a customer code, and the lookup key
            // is this order's ID.
            CustomerCashQuotationModel customerCashModel = new CustomerCashQuotationModel(activity);
            CustomerCash customerCash = customerCashModel.get(order.getOrderID());

            if (customerCash != null){

                mHolder.TextViewCustomerName.setText(customerCash.getCustomer_name() + " " + activity.getString(R.string.customer_cash_label));

            } else {

                mHolder.TextViewCustomerName.setText("");

            }

        }else {

            // A code of "C01" with the name "Store" shows as "C01 - Store".
            mHolder.TextViewCustomerName.setText(order.getOrderCustomerCode() + " - " + order.getOrderCustomerName());

        }

        // Type 1 shows the credit label, and any other value, such as 0 or 2, shows the cash
        // label.
        mHolder.TextViewOrderType.setText((order.getOrderType() == 1) ? activity.getString(R.string.credito_hint) : activity.getString(R.string.contado_hint));
        mHolder.TextViewOrderDate.setText(DateTime.getDateFormat(order.getOrderDate()));
        mHolder.TextViewOrderAmount.setText(ADGString.DecimalFormat(order.getOrderAmount()));
        mHolder.TextViewOrderId.setText(String.valueOf(order.getOrderID()));
        // A status above 0 picks the synced icon, and 0 or a negative value picks the not-synced
        // icon.
        mHolder.ImageViewSync.setImageResource((order.getOrderStatus() > 0) ? R.drawable.ic_sync_list : R.drawable.ic_not_sync_list);
        // INVISIBLE keeps the icon's space in the row when the modifying flag is 0, so the other
        // views do not shift. Any nonzero value shows the icon.
        mHolder.ImageViewEditing.setVisibility((order.getOrderModifying() == 0) ? View.INVISIBLE : View.VISIBLE);
        // GONE, unlike INVISIBLE above, takes the print icon out of the layout altogether while
        // printing is off.
        mHolder.ImageViewPrint.setVisibility((setting.getPrintOrders() == 0) ? View.GONE : View.VISIBLE);

        // The listener is replaced on each bind and captures this call's order, so a recycled row
        // prints the order it now shows.
        mHolder.ImageViewPrint.setOnClickListener(view1 -> QuotationsRepository.printOrder(order));

        return rowView;

    }

}
