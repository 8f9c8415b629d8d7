/*
 * RecyclerView adapter for editing the line items of the current order in place. Each row shows
 * product data and, when the add-products-from-list setting is 1, minus, plus and delete buttons.
 * A quantity change goes through updateDetail: it loads the product, fills OrdersRepository's
 * static working fields, applies the discount, minimum price and quantity-offer rules, saves the
 * line with addItemToCurrentOrder, then reloads the saved line into the row. Removal asks for
 * confirmation and calls OrdersRepository. After either change, runnableTotals lets the host
 * refresh its totals; a row tap goes to ActionCallback.onEdit, and a long press records the row
 * position for the context menu.
 */
package com.pelranix.sdmv2.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.ClassificationDiscountController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.controllers.UnitDetailController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrdersDetailsAdapterDemo extends RecyclerView.Adapter<OrdersDetailsAdapterDemo.ViewHolder> {

    /**
     * Receives the line item of a tapped row.
     */
    private final ActionCallback callback;
    private final Activity activity;
    private final SettingsController settings;
    private final DeviceSettingsController deviceSettings;
    private final ProductsModel productsModel;
    private final DetailsOfTheOrdersModel detailsOfTheOrdersModel;
    /**
     * Replaced by set, which keeps the caller's list, or emptied by clear; removals and updates
     * change that same list object.
     */
    private ArrayList<DetailsOfTheOrderController> details = new ArrayList<>();
    /**
     * Set by a long press so the host can call getPosition to learn which row opened the context
     * menu.
     */
    private int position;
    /**
     * May be null; every call site checks it before running it.
     */
    private final Runnable runnableTotals;

    public OrdersDetailsAdapterDemo(ActionCallback action, Activity activity, SettingsController settings, DeviceSettingsController deviceSettings, Runnable runnableTotals) {

        this.callback = action;
        this.activity = activity;
        this.settings = settings;
        this.deviceSettings = deviceSettings;
        this.runnableTotals = runnableTotals;

        // Both models are built once per adapter and reused for every lookup and reload in
        // updateDetail.
        this.productsModel = new ProductsModel(activity, deviceSettings);
        this.detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(activity, deviceSettings);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_order_product_demo, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        // Set once per holder and reads getAdapterPosition at click time, so the index matches the
        // current list; NO_POSITION, seen while a row is being removed or rebound, is ignored.
        view.setOnClickListener(v -> {
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) callback.onEdit(details.get(position));
        });

        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final DetailsOfTheOrderController detail = details.get(position);

        // Prices get the "RD$ " prefix and two decimals with grouping, for example 1500 becomes
        // "RD$ 1,500.00".
        DecimalFormat decimalFormat = new DecimalFormat("#,###.00");

        String productPrice = "RD$ " + decimalFormat.format(detail.getOrderItemListPrice());
        String productAmount = "RD$ " + decimalFormat.format(detail.getOrderItemAmount());
        holder.textViewProductReference.setText(detail.getOrderItemProductReference());
        holder.textViewProductName.setText(detail.getOrderItemProductName());
        holder.textViewProductTotalQty.setText(String.valueOf(detail.getOrderItemQuantity()));
        // Both quantity views get the same value; the settings check at the end of this method
        // decides which one is visible.
        holder.textViewProductTotalQtyDemo.setText(String.valueOf(detail.getOrderItemQuantity()));
        holder.textViewProductPrice.setText(productPrice);
        holder.textViewProductAmount.setText(productAmount);
        holder.textViewUnitName.setText(detail.getOrderItemUnitName());

        holder.imageViewOffer.setVisibility(detail.getOrderItemOfferID() > 0 ? View.VISIBLE : View.GONE);

        // Returning false leaves the long press unconsumed, so the context menu registered by the
        // ViewHolder still opens.
        holder.itemView.setOnLongClickListener(v -> {
            setPosition(position);
            return false;
        });

        // A quantity of 1 asks for removal instead of an update; otherwise the quantity is
        // decremented and updated.
        holder.subtractQtyBtn.setOnClickListener(v -> {

            // The position captured here is the index at bind time; each change ends in
            // notifyDataSetChanged, which rebinds every row with its current index. A quantity of
            // 0 or below does nothing.
            if(detail.getOrderItemQuantity() > 0){

                if(detail.getOrderItemQuantity() == 1){

                    removeOrderDetail(detail, position);

                }else{

                    // The detail is changed in place before updateDetail runs; if the product
                    // lookup or the save fails, the raised quantity stays in memory but the row is
                    // not refreshed.
                    detail.setOrderItemQuantity(detail.getOrderItemQuantity() - 1);

                    updateDetail(detail, position);

                }
            }
        });

        holder.addQtyBtn.setOnClickListener(v -> {
            // When checkStock returns false, the quantity is left as it is.
            if(OrdersRepository.checkStock(detail)){
                detail.setOrderItemQuantity(detail.getOrderItemQuantity() + 1);
                updateDetail(detail, position);
            }
        });

        // Asks for confirmation whatever the current quantity is.
        holder.deleteItemBtn.setOnClickListener(v -> removeOrderDetail(detail, position));

        // A setting of 1 shows the editing controls and hides the plain quantity view; any other
        // value does the reverse.
        holder.order_layout.setVisibility(settings.getAdd_products_from_list() == 1 ? View.VISIBLE : View.GONE);
        holder.textViewProductTotalQtyDemo.setVisibility(settings.getAdd_products_from_list() == 1 ? View.GONE : View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return details != null ? details.size() : 0;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
    
    /**
     * Indexes the held list directly, so a position outside its range throws.
     */
    public DetailsOfTheOrderController get(int position){

        return this.details.get(position);

    }

    public void clear(){

        this.details.clear();
        // notifyDataSetChanged redraws every row, since the adapter reports no finer changes.
        this.notifyDataSetChanged();

    }

    public void set(ArrayList<DetailsOfTheOrderController> details){

        this.details = details;
        this.notifyDataSetChanged();

    }

    private void removeOrderDetail(final DetailsOfTheOrderController detail, int position){

        // The removal runs inside the callback handed to CreateDialog.YesNo, and the list changes
        // only when removeCurrentProductFromOrder returns true.
        CreateDialog.YesNo(activity, activity.getString(R.string.app_name_large), activity.getString(R.string.alert_dialog_message_delete_product_from_order), () -> {

            boolean value = OrdersRepository.removeCurrentProductFromOrder(detail, false);

            if(value){

                // Removes by the bind-time index; the full redraw that follows gives the remaining
                // rows new indices.
                details.remove(position);

                notifyDataSetChanged();

                if(runnableTotals != null){
                    runnableTotals.run();
                }

            }

        });

    }

    private void updateDetail(final DetailsOfTheOrderController detail, int position){

        // A positive quantity is recalculated and saved, exactly 0 is routed to removal, and a
        // negative value does nothing.
        if(detail.getOrderItemQuantity() > 0){

            final ArrayList<ProductsController> products;
            // The first product found for the line's reference is used; if none is found, nothing
            // is saved and the row stays as it is.
            products = productsModel.getProductsByNameOrReference(detail.getOrderItemProductReference(), true, null, 1);

            if(products != null && !products.isEmpty()){

                ProductsController product = products.get(0);

                // OrdersRepository keeps the item being edited in static fields, so they are reset
                // and the quantities zeroed before being filled; otherwise values from an earlier
                // item would reach the calculation.
                OrdersRepository.reset();

                OrdersRepository._QtyTotal = OrdersRepository._ItemAmount = OrdersRepository._QtyBox = OrdersRepository._QtyUnit = 0;

                OrdersRepository._ProductController = product;
                // The whole line quantity goes into the unit count, while the box count stays 0.
                OrdersRepository._QtyUnit = detail.getOrderItemQuantity();
                OrdersRepository._WarehouseCode = this.deviceSettings.getDeviceSettingWarehouseCode();
                // A stored list price is kept when positive; otherwise the product's current price
                // is used.
                OrdersRepository._ItemListPrice = detail.getOrderItemListPrice() > 0 ? detail.getOrderItemListPrice() : product.getProductPrice();
                OrdersRepository._OrderItemManualDiscountPercent = detail.getOrderItemManualDiscountPercent();
                OrdersRepository._UnitId = detail.getOrderItemUniteID();

                final ArrayList<UnitDetailController> units = product.getUnitDetails();
                UnitDetailController unit = null;

                if(units != null && !units.isEmpty()){

                    // The loop does not break, so if several units match the product's unit id the
                    // last one wins; with no match, unit stays null and the product's own price is
                    // used.
                    for(final UnitDetailController unitDetail : units){

                        if(unitDetail.getUnit_id() == product.getProductUnitID()){

                            unit = unitDetail;

                        }

                    }

                }

                OrdersRepository._QuantityEquivalent = detail.getQuantityEquivalent();
                final int minimumPrice = OrdersRepository.getMinimumPrice();
                // getMinimumPrice picks which price is requested, from the matched unit if there
                // is one, otherwise from the product.
                OrdersRepository._ItemMinimumPrice = (unit != null) ? unit.getPrice(minimumPrice) : product.getPrice(minimumPrice);

                // Must run after _ProductController is set, because the discount lookup reads its
                // classification code.
                setClassificationDiscount();

                //Calculation
                OrdersRepository.calculationsOrderItems();

                //Volume of products
                if (product.hasOfferByQuantity()) {
                    // The offer tier is looked up by the quantity times its equivalent, for
                    // example a total of 3 with an equivalent of 12 asks for the price at 36.
                    final double qty = OrdersRepository._QtyTotal * OrdersRepository._QuantityEquivalent;
                    final double offerPrice = product.getOfferByQuantityPrice(qty);

                    if (offerPrice > 0) {

                        // The offer price is scaled by the equivalent, for example an offer price
                        // of 50 with an equivalent of 12 gives a list price of 600.
                        final double newItemListPrice = OrdersRepository._QuantityEquivalent * offerPrice;

                        if (newItemListPrice != OrdersRepository._ItemListPrice) {

                            OrdersRepository._ItemListPrice = newItemListPrice;

                        }

                    } else {

                        // With no offer at this quantity, the price falls back to a positive unit
                        // price, or else the product price, so a line that drops below an offer
                        // tier gets its normal price back.
                        final double price;
                        final double unitPrice = OrdersRepository.getUnitPrice(unit);

                        if (unitPrice > 0) {
                            price = unitPrice;
                        } else {
                            price = product.getProductPrice();
                        }

                        if (price != OrdersRepository._ItemListPrice) {
                            OrdersRepository._ItemListPrice = price;
                        }

                    }

                }

                // On a successful save, the line is read back by product reference, catalog code
                // and warehouse code, so the row shows the stored values; the product name is then
                // set from the product.
                if(OrdersRepository.addItemToCurrentOrder(false)){

                    DetailsOfTheOrderController detailsOfTheOrderController = detailsOfTheOrdersModel.get(product.getProductReference(), deviceSettings.getDeviceSettingCompanyCatalogCode(), deviceSettings.getDeviceSettingWarehouseCode());
                    detailsOfTheOrderController.setOrderItemProductName(product.getProductName());
                    details.set(position, detailsOfTheOrderController);

                    notifyDataSetChanged();

                    if(runnableTotals != null){
                        runnableTotals.run();
                    }

                }

            }

        }else if(detail.getOrderItemQuantity() == 0){

            // Only reached when the quantity is already 0; the user still has to confirm.
            removeOrderDetail(detail, position);

        }

    }

    private void setClassificationDiscount(){
        // Without a current customer the discount fields keep their reset values.
        if(OrdersRepository.customer != null){

            final ClassificationDiscountController classificationDiscountController = productsModel.getClassificationDiscount(settings.getCompanyID(), OrdersRepository.customer.getCustomerCode(), OrdersRepository._ProductController.getProductClassificationCode());

            // A product whose accepts-discount flag is "N" in any case gets no discount. Otherwise
            // a classification discount for this customer takes priority, and the customer's
            // general percentage applies only when it is above 0.
            if (!OrdersRepository._ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N")) {
                if (classificationDiscountController != null) {
                    OrdersRepository._OrderItemDiscountPercent = classificationDiscountController.getPercent_discount();
                }else if(OrdersRepository.customer.getCustomerPercentDiscount() > 0){
                    OrdersRepository._OrderItemDiscountPercent = OrdersRepository.customer.getCustomerPercentDiscount();
                }
            }

        }

    }

    /**
     * Sums the amounts of the lines the adapter holds, for example 100.00 and 250.50 give 350.50;
     * an empty or null list gives 0.
     */
    public double getOrderTotal(){

        double total = 0;

        if(details != null && !details.isEmpty()){

            for(final DetailsOfTheOrderController detail : details){

                total += detail.getOrderItemAmount();

            }

        }

        return total;

    }

    /**
     * Lets the host open an editor for a line when its row is tapped.
     */
    public interface ActionCallback{

        public void onEdit(DetailsOfTheOrderController detailsOfTheOrderController);

    }

    /**
     * Holds a row's views and registers itself to build that row's context menu.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener{

        TextView textViewProductName;
        TextView textViewProductReference;
        TextView textViewProductPrice;
        TextView textViewProductTotalQty;
        TextView textViewProductTotalQtyDemo;
        TextView textViewProductAmount;
        TextView textViewUnitName;

        ImageView imageViewOffer;
        ImageButton subtractQtyBtn;
        ImageButton addQtyBtn;
        ImageButton deleteItemBtn;

        RelativeLayout order_layout;

        ViewHolder(View view){

            super(view);

            this.textViewProductName = view.findViewById(R.id.textViewProductName);
            this.textViewProductReference = view.findViewById(R.id.textViewProductReference);
            this.textViewProductPrice = view.findViewById(R.id.textViewProductPrice);
            this.textViewProductTotalQty = view.findViewById(R.id.textViewProductTotalQty);
            this.textViewProductTotalQtyDemo = view.findViewById(R.id.textViewProductTotalQtyDemo);
            this.textViewProductAmount = view.findViewById(R.id.textViewProductAmount);
            this.textViewUnitName = view.findViewById(R.id.textViewUnitName);
            this.imageViewOffer = view.findViewById(R.id.imageViewOffer);

            this.subtractQtyBtn = view.findViewById(R.id.subtractQtyBtn);
            this.addQtyBtn = view.findViewById(R.id.addQtyBtn);
            this.deleteItemBtn = view.findViewById(R.id.deleteItemBtn);

            this.order_layout = view.findViewById(R.id.order_layout);

            // The buttons cannot take focus, so focus stays with the row and its click and
            // long-press handling.
            this.subtractQtyBtn.setFocusable(false);
            this.addQtyBtn.setFocusable(false);
            this.deleteItemBtn.setFocusable(false);

            this.subtractQtyBtn.setFocusableInTouchMode(false);
            this.addQtyBtn.setFocusableInTouchMode(false);
            this.deleteItemBtn.setFocusableInTouchMode(false);

            view.setOnCreateContextMenuListener(this);

        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {

            // Both entries use group 0 and the row view's id as item id, so only their titles tell
            // them apart.
            contextMenu.setHeaderTitle("Opciones del producto:\n");
            contextMenu.add(0, view.getId(), 0, "Modificar");
            contextMenu.add(0, view.getId(), 0, "Eliminar");

        }
    }



}
