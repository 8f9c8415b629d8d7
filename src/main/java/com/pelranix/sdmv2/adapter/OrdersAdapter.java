/*
 * Binds a list of order headers to list rows, one row per order, and reuses inflated rows through
 * a Holder kept in each view's tag. getView fills the customer name, order type, date, amount, id
 * and the sync, print and editing icons for the order at that position. The customer name comes
 * from the order itself, or from a cash-customer record looked up by order id when the order has
 * no customer code. The settings object decides whether the print icon shows, and tapping it
 * passes the row's order to OrdersRepository.printOrder.
 */
package com.pelranix.sdmv2.adapter;

import android.annotation.SuppressLint;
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
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;

import java.util.List;

public class OrdersAdapter extends BaseAdapter {

    /**
     * Read on every bind to decide whether the print icon is shown.
     */
    private final SettingsController setting;
    private final Activity activity;
    /**
     * Held by reference, so changes to the caller's list appear after the list is redrawn; a null
     * list gives a count of 0.
     */
    private final List<OrdersHeaderController> orders;

    public OrdersAdapter(Activity activity, List<OrdersHeaderController> orders, SettingsController setting) {
        this.orders = orders;
        this.setting = setting;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return orders != null ? orders.size() : 0;
    }

    @Override
    public OrdersHeaderController getItem(int i) {
        return orders != null ? orders.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so row ids cannot tell orders apart.
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Holder viewHolder;

        // A null view means no row can be recycled: the layout is inflated and its child views are
        // looked up once, then cached in the tag so later binds skip findViewById.
        if (view == null) {

            view = LayoutInflater.from(activity).inflate(R.layout.list_row_orders, viewGroup, false);

            viewHolder = new Holder();
            viewHolder.TextViewCustomerName = view.findViewById(R.id.textViewCustomerName);
            viewHolder.TextViewOrderType = view.findViewById(R.id.textViewOrderType);
            viewHolder.TextViewOrderId = view.findViewById(R.id.textViewOrderId);
            viewHolder.TextViewOrderDate = view.findViewById(R.id.textViewOrderDate);
            viewHolder.TextViewOrderAmount = view.findViewById(R.id.textViewOrderAmount);
            viewHolder.ImageViewSync = view.findViewById(R.id.ImageViewSync);
            viewHolder.ImageViewPrint = view.findViewById(R.id.ImageViewPrint);
            viewHolder.ImageViewEditing = view.findViewById(R.id.ImageViewEditing);
            view.setTag(viewHolder);

        } else {

            viewHolder = (Holder) view.getTag();
        }

        OrdersHeaderController order = orders.get(position);

        // With a code, the row shows the code and name joined, for example code "C001" gives "C001
        // - " followed by the name.
        if(order.getOrderCustomerCode() != null && !order.getOrderCustomerCode().isEmpty()){

            viewHolder.TextViewCustomerName.setText(order.getOrderCustomerCode() + " - " + order.getOrderCustomerName());

        }else{

            // Without a customer code the name comes from the cash-customer record stored under
            // this order id. If no record exists, the name view is cleared.
            CustomerCashModel customerCashModel = new CustomerCashModel(activity);
            CustomerCash customerCash = customerCashModel.get(order.getOrderID());

            if(customerCash != null){

                viewHolder.TextViewCustomerName.setText(customerCash.getCustomer_name() + " " + activity.getString(R.string.customer_cash_label));

            }else{

                viewHolder.TextViewCustomerName.setText("");

            }

        }

        // An order type of 1 shows the credit label; any other value, including 0, shows the cash
        // label.
        viewHolder.TextViewOrderType.setText(activity.getString(order.getOrderType() == 1 ? R.string.credito_hint : R.string.contado_hint));
        viewHolder.TextViewOrderDate.setText(DateTime.getDateFormat(order.getOrderDate()));
        viewHolder.TextViewOrderAmount.setText(ADGString.DecimalFormat(order.getOrderAmount()));
        viewHolder.TextViewOrderId.setText(String.valueOf(order.getOrderID()));
        // The icon is reset to "not synced" on every bind so a recycled row cannot keep the synced
        // icon from an earlier order. The status check below only switches it on.
        viewHolder.ImageViewSync.setImageResource(R.drawable.ic_not_sync_list);
        // A print setting of 0 removes the print icon from the layout; any other value shows it.
        viewHolder.ImageViewPrint.setVisibility(setting.getPrintOrders() == 0 ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not the
        // order is being modified.
        viewHolder.ImageViewEditing.setVisibility(order.getOrderModifying() == 0 ? View.INVISIBLE : View.VISIBLE);

        // Any status above 0 counts as synced and replaces the default icon set just above.
        if(order.getOrderStatus() > 0){
            viewHolder.ImageViewSync.setImageResource(R.drawable.ic_sync_list);
        }

        // The listener is replaced on every bind and captures this row's order, so a recycled row
        // prints the order it now shows.
        viewHolder.ImageViewPrint.setOnClickListener(view1 -> OrdersRepository.printOrder(order));

        return view;
    }

    /**
     * Caches a row's child views; one instance is stored in each inflated row's tag.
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
}
