/*
 * Shows a searchable product list in a RecyclerView, binding each ProductsController to a full or
 * a compact row layout chosen by the shared settings' compact flag. set supplies the source list,
 * and getFilter narrows it into filteredProducts, which the count, bind, click and get methods all
 * read instead of products. Binding first resets a recycled row, then fills text and visibility
 * from the product and settings, then applies color overrides for products already in an order or
 * invoice and for stock levels. Row taps go to the ActionCallback, and the stock button can open a
 * ProductWarehouseDialog. While an order is in process, the full row also shows the quantity
 * already recorded for the product in that order.
 */
package com.pelranix.sdmv2.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.updates.product_warehouses.ProductWarehouseDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductDemoAdapter extends RecyclerView.Adapter<ProductDemoAdapter.ViewHolder> implements Filterable {
    /**
     * Receives each row tap with the tapped item and its position in the filtered list, not in the
     * full source list.
     */
    private final ProductDemoAdapter.ActionCallback callback;
    private final DeviceSettingsController deviceSettings;
    /**
     * Fixed at construction; in the full layout, with adding from the list enabled, it decides
     * whether the quantity bar replaces the plain price and whether the order detail lookup runs.
     */
    private final boolean orderInProcess;
    /**
     * Loaded once from a string array resource and indexed by each product's format code while
     * binding.
     */
    private final String[] productFormats;
    /**
     * Static so the static ViewHolder can read the compact flag; it holds whatever settings the
     * most recently built adapter passed in, so an adapter must be constructed before any
     * ViewHolder is created.
     */
    private static SettingsController settings;
    /**
     * Full source list that filtering searches; right after set it is the same object as
     * filteredProducts.
     */
    private ArrayList<ProductsController> products = new ArrayList<>();
    /**
     * Visible subset that the adapter counts, binds and hands to the callback.
     */
    private ArrayList<ProductsController> filteredProducts = new ArrayList<>();
    private Activity activity;

    public interface ActionCallback {
        void onEdit(ProductsController item, int position);
    }

    public ProductDemoAdapter(ProductDemoAdapter.ActionCallback callback, Activity activity, SettingsController settings, DeviceSettingsController deviceSettings, boolean orderInProcess) {
        this.callback = callback;
        setActivity(activity);
        this.settings = settings;
        this.deviceSettings = deviceSettings;
        this.orderInProcess = orderInProcess;
        // Reads resources through the activity, so the activity must not be null here.
        this.productFormats = activity.getResources().getStringArray(R.array.array_products_format);
    }

    /**
     * Looks up only the views the chosen layout contains; in compact mode the full-only fields
     * stay null, so any code touching them must check the compact flag first.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView TextViewProductName, TextViewProductReference, TextViewProductPrice,
                TextViewProductUse, TextViewProductBrand, TextViewProductFormat,
                TextViewProductSecondReference, TextViewProductPriceDemo, quantity_text;
        MaterialButton btnWarehouses, addBtn;
        ImageView ImageViewProduct, ImageViewOffer;
        RelativeLayout card_content_layout, bottom_layout;
        ImageButton subtractQtyBtn, addQtyBtn;

        ViewHolder(View row) {
            super(row);
            TextViewProductName = row.findViewById(R.id.TextViewProductName);
            TextViewProductReference = row.findViewById(R.id.TextViewProductReference);
            TextViewProductUse = row.findViewById(R.id.TextViewProductUse);
            TextViewProductPrice = row.findViewById(R.id.TextViewProductPrice);
            ImageViewOffer = row.findViewById(R.id.imageViewOffer);
            card_content_layout = row.findViewById(R.id.card_content_layout);
            // Must agree with the layout choice in onCreateViewHolder, since the full-only ids
            // exist only in the full row layout.
            if (settings.getCompact_product_list() == 0) {
                TextViewProductBrand = row.findViewById(R.id.TextViewProductBrand);
                TextViewProductFormat = row.findViewById(R.id.TextViewProductFormat);
                ImageViewProduct = row.findViewById(R.id.imageViewProduct);
                btnWarehouses = row.findViewById(R.id.btnWarehouses);
                TextViewProductSecondReference = row.findViewById(R.id.TextViewProductSecondReference);
                bottom_layout = row.findViewById(R.id.bottom_layout);
                TextViewProductPriceDemo = row.findViewById(R.id.TextViewProductPriceDemo);
                quantity_text = row.findViewById(R.id.quantity_text);
                subtractQtyBtn = row.findViewById(R.id.subtractQtyBtn);
                addQtyBtn = row.findViewById(R.id.addQtyBtn);
                addBtn = row.findViewById(R.id.addBtn);
                // Keeps focus on the row itself rather than letting the three quantity buttons
                // take it.
                subtractQtyBtn.setFocusable(false);
                addQtyBtn.setFocusable(false);
                addBtn.setFocusable(false);
                subtractQtyBtn.setFocusableInTouchMode(false);
                addQtyBtn.setFocusableInTouchMode(false);
                addBtn.setFocusableInTouchMode(false);
            }
        }
    }

    @Override
    public ProductDemoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // A compact flag of 0 inflates the full demo row; any other value inflates the compact
        // row.
        if (settings.getCompact_product_list() == 0)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_product_demo, parent, false);
        else
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_products_compact, parent, false);
        final ProductDemoAdapter.ViewHolder viewHolder = new ProductDemoAdapter.ViewHolder(v);
        // Reads the position at click time because the row may have moved since it was bound;
        // NO_POSITION occurs while the item is being removed or a rebind is pending.
        v.setOnClickListener(v1 -> {
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) callback.onEdit(filteredProducts.get(position), position);
        });
        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ProductDemoAdapter.ViewHolder holder, final int position) {
        // Recycled holders keep text from their previous product, and several later steps set text
        // only conditionally, so everything is blanked first.
        clearAllObjectView(holder);
        ProductsController product = filteredProducts.get(position);
        boolean compactProductList = settings.getCompact_product_list() == 1;

        // Basic view population for compact mode
        if (compactProductList) {
            holder.TextViewProductName.setText(product.getProductName());
            holder.TextViewProductReference.setText(product.getProductReference());
            holder.TextViewProductUse.setText(product.getProductUse());
            // The compact row prefixes the price with a literal currency string, while the full
            // row takes its prefix from a string resource.
            holder.TextViewProductPrice.setText("RD$" + ADGString.DecimalFormat(product.getProductPrice()));
        } else {
            // Full view mode
            holder.ImageViewProduct.setVisibility(settings.getShowImgProducts() == 1 ? View.VISIBLE : View.GONE);
            holder.TextViewProductName.setText(product.getProductCode() + " - " + product.getProductName());
            holder.TextViewProductReference.setText(getActivity().getString(R.string.product_order_reference_label_short) + " " + product.getProductReference());
            holder.TextViewProductBrand.setText(product.getProductBrandName());

            String priceStr = getActivity().getString(R.string.currency_rd) + " " + ADGString.DecimalFormat(product.getProductPrice());
            holder.TextViewProductPrice.setText(priceStr);
            holder.TextViewProductPriceDemo.setText(priceStr);

            // The format code is used directly as an array index; for example, code 2 picks the
            // third entry, so the code must lie within the array's bounds.
            holder.TextViewProductFormat.setText(product.getProductUnitName() + " - " + productFormats[product.getProductFormat()]);

            String stockLabel = settings.getShow_existence_just_assigned_warehouse() == 0
                    ? getActivity().getString(R.string.products_in_general_stock_label)
                    : getActivity().getString(R.string.products_in_stock_label);
            holder.btnWarehouses.setText(stockLabel + " " + ADGString.DecimalFormat(product.getProductInStock()));

            // With an empty use, the view becomes INVISIBLE and keeps its layout space, and its
            // text stays as the empty string set by clearAllObjectView.
            boolean hasUse = !product.getProductUse().isEmpty();
            holder.TextViewProductUse.setVisibility(hasUse ? View.VISIBLE : View.INVISIBLE);
            holder.TextViewProductUse.setText(hasUse
                    ? getActivity().getString(R.string.product_order_use_label) + " " + product.getProductUse()
                    : holder.TextViewProductUse.getText().toString());

            // The second reference appears only when its setting is 1 and the value is non-empty;
            // GONE removes its space from the layout.
            boolean showSecondRef = settings.getShow_product_second_reference() == 1 && !product.getProductSecondReference().isEmpty();
            holder.TextViewProductSecondReference.setVisibility(showSecondRef ? View.VISIBLE : View.GONE);
            holder.TextViewProductSecondReference.setText(showSecondRef
                    ? getActivity().getString(R.string.product_order_second_reference_label_short) + " " + product.getProductSecondReference()
                    : "");

            holder.TextViewProductBrand.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondary_text));
            holder.TextViewProductFormat.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondary_text));
            holder.btnWarehouses.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
        }

        // Offer icon
        holder.ImageViewOffer.setVisibility((product.getProductOffer() != 0 || product.hasOfferByQuantity()) ? View.VISIBLE : View.GONE);

        // Text color logic
        int primary = ContextCompat.getColor(getActivity(), R.color.primary_text);
        int secondary = ContextCompat.getColor(getActivity(), R.color.secondary_text);
        int green = ContextCompat.getColor(getActivity(), R.color.green);

        holder.TextViewProductName.setTextColor(primary);
        holder.TextViewProductReference.setTextColor(secondary);
        holder.TextViewProductPrice.setTextColor(green);
        holder.TextViewProductUse.setTextColor(secondary);

        int greenTint = Color.rgb(0, 128, 0);
        int blueTint = Color.rgb(66, 139, 202);

        // The order tint is applied first and the invoice tint after it, so a product flagged in
        // both ends up with blueTint.
        if (product.getProductInOrder() == 1) {
            int tint = greenTint;
            holder.TextViewProductName.setTextColor(tint);
            holder.TextViewProductReference.setTextColor(tint);
            holder.TextViewProductPrice.setTextColor(tint);
            holder.TextViewProductUse.setTextColor(tint);
            if (!compactProductList) {
                holder.TextViewProductFormat.setTextColor(tint);
                holder.TextViewProductBrand.setTextColor(tint);
                holder.btnWarehouses.setTextColor(tint);
                holder.TextViewProductSecondReference.setTextColor(tint);
                holder.TextViewProductPriceDemo.setTextColor(tint);
            }
        }

        if (product.getProductInInvoice() == 1) {
            int tint = blueTint;
            holder.TextViewProductName.setTextColor(tint);
            holder.TextViewProductReference.setTextColor(tint);
            holder.TextViewProductPrice.setTextColor(tint);
            holder.TextViewProductUse.setTextColor(tint);
            if (!compactProductList) {
                holder.TextViewProductFormat.setTextColor(tint);
                holder.TextViewProductBrand.setTextColor(tint);
                holder.btnWarehouses.setTextColor(tint);
                holder.TextViewProductSecondReference.setTextColor(tint);
                holder.TextViewProductPriceDemo.setTextColor(tint);
            }
        }

        if (!compactProductList) {
            // Zero stock turns the stock button text red, overriding any order or invoice tint
            // applied above.
            if (product.getProductInStock() == 0) {
                holder.btnWarehouses.setTextColor(Color.rgb(255, 0, 0));
            }

            // INVISIBLE rather than GONE, so the row layout does not shift when stock is hidden.
            holder.btnWarehouses.setVisibility(settings.getShow_product_existence() != 0 ? View.VISIBLE : View.INVISIBLE);

            holder.TextViewProductPriceDemo.setTextColor(green);
            holder.quantity_text.setTextColor(primary);

            // With adding from the list enabled, an order in process shows the quantity bar and
            // hides the plain price; with no order in process, the bar is hidden and the price
            // shows.
            if (settings.getAdd_products_from_list() == 1) {
                holder.bottom_layout.setVisibility(orderInProcess ? View.VISIBLE : View.GONE);
                holder.TextViewProductPrice.setVisibility(orderInProcess ? View.GONE : View.VISIBLE);
                if (orderInProcess) getProductFromOrder(holder, product);
            }
        }

        // Set background color for low stock
        holder.card_content_layout.setBackgroundColor(Color.parseColor(product.getProductInStock() <= 10 ? "#FFCDD2" : "#ffffff"));

        // Click listeners
        if (!compactProductList && settings.getShow_existence_just_assigned_warehouse() == 0) {
            holder.btnWarehouses.setOnClickListener(v -> {
                if (product.getProductInStock() <= 0) {
                    Snackbar.make(v, "Este producto no posee existencia.", Snackbar.LENGTH_SHORT).show();
                } else {
                    new ProductWarehouseDialog(getActivity(), settings, deviceSettings, product).show();
                }
            });
        }

        // The quantity buttons exist only in the full layout, so they are wired only there, and
        // only when adding from the list is enabled.
        if (!compactProductList && settings.getAdd_products_from_list() == 1) {
            holder.subtractQtyBtn.setOnClickListener(view -> subtractToQuantity(holder, product));
            holder.addQtyBtn.setOnClickListener(view -> addToQuantity(holder, product));
            holder.addBtn.setOnClickListener(view -> addItemToCurrentOrder(holder, product));
        }
    }


    @Override
    public int getItemCount() {
        return filteredProducts.size();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Indexes the filtered list, so a position taken from the callback maps back to the same item.
     */
    public ProductsController get(int position) {
        return filteredProducts.get(position);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void set(ArrayList<ProductsController> list) {
        this.products = list;
        this.filteredProducts = list;
        notifyDataSetChanged();
    }

    /**
     * Empties filteredProducts in place; right after set it is the same object as products and the
     * caller's list, so those become empty too. The old size, say 5, is captured before clearing
     * so rows 0 to 4 are reported as removed.
     */
    public void clear() {
        if (this.filteredProducts != null) {
            int size = this.filteredProducts.size();
            this.filteredProducts.clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    @SuppressLint("SetTextI18n")
    private void clearAllObjectView(ProductDemoAdapter.ViewHolder mHolder) {
        mHolder.TextViewProductName.setText("");
        mHolder.TextViewProductReference.setText("");
        mHolder.TextViewProductPrice.setText("");
        mHolder.TextViewProductUse.setText("");
        if (settings.getCompact_product_list() == 0) {
            mHolder.TextViewProductFormat.setText("");
            mHolder.ImageViewProduct.setImageResource(R.drawable.ic_no_image_24);
            mHolder.TextViewProductBrand.setText("");
            mHolder.btnWarehouses.setText("");
            mHolder.TextViewProductSecondReference.setText("");
            mHolder.TextViewProductPriceDemo.setText("");
            mHolder.quantity_text.setText(String.valueOf(0));
        }
        mHolder.ImageViewOffer.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a new Filter on each call; its results replace filteredProducts only when published.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on the Filter's worker thread, so it builds a local result and only
                // publishResults assigns filteredProducts, on the UI thread.
                ArrayList<ProductsController> result;
                // An empty query returns the source list object itself, so the visible list and
                // products become the same object again.
                if (charString.isEmpty()) {
                    result = products;
                } else {
                    ArrayList<ProductsController> filteredList = new ArrayList<>();
                    for (ProductsController filteredItem : products) {
                        // Case-insensitive substring match over seven fields; for example, the
                        // query "abc" keeps a product whose reference is "XABC-1".
                        if (filteredItem.getProductName().toLowerCase().contains(charString.toLowerCase()) || filteredItem.getProductReference().toLowerCase().contains(charString.toLowerCase()) || filteredItem.getProductCode().toLowerCase().contains(charString.toLowerCase()) || filteredItem.getProductSecondReference().toLowerCase().contains(charString.toLowerCase()) || filteredItem.getProductUse().toLowerCase().contains(charString.toLowerCase()) || filteredItem.getProductUnitName().toLowerCase().contains(charString.toLowerCase()) || filteredItem.getProductBrandName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(filteredItem);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            @SuppressLint("NotifyDataSetChanged")
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the visible list and redraws all rows; a later clear acts on this
                // published list.
                filteredProducts = (ArrayList<ProductsController>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Returns the live visible list, not a copy, so changes made through it affect what the
     * adapter shows.
     */
    public List<ProductsController> getProducts() {
        return filteredProducts;
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void getProductFromOrder(final ProductDemoAdapter.ViewHolder mHolder, final ProductsController product) {
        DetailsOfTheOrdersModel detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(getActivity(), deviceSettings);
        DetailsOfTheOrderController detailsOfTheOrderController = detailsOfTheOrdersModel.get(product.getProductReference(),
                deviceSettings.getDeviceSettingCompanyCatalogCode(), deviceSettings.getDeviceSettingWarehouseCode());
        if (!ADGString.emptyOrNull(detailsOfTheOrderController.getOrderItemProductReference())) {
            mHolder.quantity_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
            mHolder.quantity_text.setText(new DecimalFormat("0.#").format(detailsOfTheOrderController.getOrderItemQuantity()));
        }
    }

    private void subtractToQuantity(final ProductDemoAdapter.ViewHolder mHolder, final ProductsController product) {
        Toast.makeText(getActivity(), "subtractToQuantity", Toast.LENGTH_SHORT).show();

    }

    private void addToQuantity(final ProductDemoAdapter.ViewHolder mHolder, final ProductsController product) {
        // Shows its message only when OrdersRepository.checkStock accepts the product.
        if (OrdersRepository.checkStock(product))
            Toast.makeText(getActivity(), "addToQuantity", Toast.LENGTH_SHORT).show();
    }

    private void addItemToCurrentOrder(final ProductDemoAdapter.ViewHolder mHolder, final ProductsController product) {
        Toast.makeText(getActivity(), "addItemToCurrentOrder", Toast.LENGTH_SHORT).show();
    }
}
