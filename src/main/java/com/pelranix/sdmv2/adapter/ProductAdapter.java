/*
 * Binds a product list to list rows, in a compact layout or a full layout chosen by the compact
 * setting, and lets the user build the current order straight from the list. Each bind looks up
 * the product's saved order detail to pick its sale unit and price, then styles the row by order
 * and invoice status, stock and offers. In the full layout, with adding from the list enabled and
 * an order in process, the quantity buttons change a pending quantity kept on the product, and the
 * row shows it added to the saved detail quantity. The add button puts that total into
 * OrdersRepository's static fields, runs the repository's calculation and adds the item. Filtering
 * keeps the first full list and swaps the displayed list for the matches.
 */
package com.pelranix.sdmv2.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.ClassificationDiscountController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.controllers.UnitDetailController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.UnitDetailModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.updates.product_warehouses.ProductWarehouseDialog;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.image.ImageUtil;
import com.pelranix.sdmv2.utils.storage.StorageUtils;
import com.pelranix.sdmv2.utils.toast.ToastUtil;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Each row's listeners are set again on every bind, so on a recycled view they capture the product
 * now shown rather than the one the view last held.
 */
public class ProductAdapter extends BaseAdapter implements Filterable {
    /**
     * Overwritten by every bind and by the add actions, so it holds the unit of whichever product
     * was handled last; the click handlers fetch it again before they use it.
     */
    private UnitDetailController saleUnit;
    private final DetailsOfTheOrdersModel detailsOfTheOrdersModel;
    private final UnitDetailModel unitDetailModel;
    /**
     * Records products whose unit list has already been extended, so that rebinding a recycled row
     * does not append the same units twice.
     */
    private final HashSet<ProductsController> unitsLoaded = new HashSet<>();
    /**
     * Looked up by the product's format index in setSaleUnit, so every format value must be a
     * valid index into this resource array.
     */
    private final String[] productFormats;
    /**
     * products is the list being displayed and can be swapped by the filter; orig is the
     * unfiltered list, captured the first time filtering runs.
     */
    private ArrayList<ProductsController> products, orig;
    private Activity activity;
    private final SettingsController settings;
    private final DeviceSettingsController deviceSettings;
    /**
     * Fixed for the adapter's life; when false, the order controls stay hidden and the saved order
     * quantities are not shown.
     */
    private final boolean orderInProcess;
    /**
     * A single field that lives outside the rows and is shared by every row; its value is added on
     * to the quantity when adding a product whose unit allows fractions.
     */
    private final EditText fractional_quantity_text;

    /**
     * The order-detail and unit models are built from the given activity, so setActivity has to
     * run first, as it does here.
     */
    public ProductAdapter(Activity context, ArrayList<ProductsController> products, SettingsController settings, DeviceSettingsController deviceSettings, boolean orderInProcess,EditText fractional_quantity_text) {
        this.setActivity(context);
        this.detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(this.getActivity(),deviceSettings);
        this.unitDetailModel = new UnitDetailModel(this.getActivity());
        this.products = products;
        this.productFormats = this.getActivity().getResources().getStringArray(R.array.array_products_format);
        this.settings = settings;
        this.deviceSettings = deviceSettings;
        this.orderInProcess = orderInProcess;
        this.fractional_quantity_text = fractional_quantity_text;
    }

    @Override
    public int getCount() {
        // Reports zero rows after a filter that published null values.
        return products != null ? products.size() : 0;
    }

    @Override
    public ProductsController getItem(int i) {
        // No bounds check; the position has to come from the list now displayed.
        return products.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so callers cannot tell rows apart by id.
        return 0;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Caches the row's views. The compact layout fills only the name, reference, use, price, offer
     * icon and card fields; the rest stay null, so any code that uses them must first check that
     * the compact setting is 0.
     */
    public static class Holder {
        TextView TextViewProductName, TextViewProductReference, TextViewProductPrice, TextViewProductUse, TextViewProductFormat, TextViewProductBrand,
                quantity_text, TextViewProductSecondReference, TextViewProductPriceDemo;
        ImageView ImageViewProduct, ImageViewOffer;
        ImageButton subtractQtyBtn, addQtyBtn, deleteItemBtn;
        MaterialButton addBtn, btnWarehouses, plusPointTwoFiveBtn, plusPointFiveZeroBtn, plusPointSevenFiveBtn, plusOneBtn;
        RelativeLayout card_content_layout, bottom_layout, fractional_layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            // A setting of 0 inflates the full layout; any other value inflates the compact one.
            convertView = (settings.getCompact_product_list() == 0) ? LayoutInflater.from(getActivity()).inflate(R.layout.list_row_product_demo, parent, false) :
                    LayoutInflater.from(getActivity()).inflate(R.layout.list_row_product_compact, parent, false);
            holder = new Holder();
            holder.TextViewProductName = convertView.findViewById(R.id.TextViewProductName);
            holder.TextViewProductReference = convertView.findViewById(R.id.TextViewProductReference);
            holder.TextViewProductUse = convertView.findViewById(R.id.TextViewProductUse);
            holder.TextViewProductPrice = convertView.findViewById(R.id.TextViewProductPrice);
            holder.ImageViewOffer = convertView.findViewById(R.id.imageViewOffer);
            holder.card_content_layout = convertView.findViewById(R.id.card_content_layout);
            if (settings.getCompact_product_list() == 0) {
                holder.TextViewProductBrand = convertView.findViewById(R.id.TextViewProductBrand);
                holder.TextViewProductFormat = convertView.findViewById(R.id.TextViewProductFormat);
                holder.ImageViewProduct = convertView.findViewById(R.id.imageViewProduct);
                holder.btnWarehouses = convertView.findViewById(R.id.btnWarehouses);
                holder.TextViewProductSecondReference = convertView.findViewById(R.id.TextViewProductSecondReference);
                holder.bottom_layout = convertView.findViewById(R.id.bottom_layout);
                holder.TextViewProductPriceDemo = convertView.findViewById(R.id.TextViewProductPriceDemo);
                holder.quantity_text = convertView.findViewById(R.id.quantity_text);
                holder.subtractQtyBtn = convertView.findViewById(R.id.subtractQtyBtn);
                holder.addQtyBtn = convertView.findViewById(R.id.addQtyBtn);
                holder.addBtn = convertView.findViewById(R.id.addBtn);
                holder.deleteItemBtn = convertView.findViewById(R.id.deleteItemBtn);
                holder.plusPointTwoFiveBtn = convertView.findViewById(R.id.plusPointTwoFiveBtn);
                holder.plusPointFiveZeroBtn = convertView.findViewById(R.id.plusPointFiveZeroBtn);
                holder.plusPointSevenFiveBtn = convertView.findViewById(R.id.plusPointSevenFiveBtn);
                holder.plusOneBtn = convertView.findViewById(R.id.plusOneBtn);
                holder.fractional_layout = convertView.findViewById(R.id.fractional_layout);

                // In a ListView, focusable child views stop the row's own item click, so every
                // order button is made non-focusable.
                holder.subtractQtyBtn.setFocusable(false);
                holder.addQtyBtn.setFocusable(false);
                holder.addBtn.setFocusable(false);
                holder.deleteItemBtn.setFocusable(false);

                holder.subtractQtyBtn.setFocusableInTouchMode(false);
                holder.addQtyBtn.setFocusableInTouchMode(false);
                holder.addBtn.setFocusableInTouchMode(false);
                holder.deleteItemBtn.setFocusableInTouchMode(false);

                holder.plusPointTwoFiveBtn.setFocusable(false);
                holder.plusPointFiveZeroBtn.setFocusable(false);
                holder.plusPointSevenFiveBtn.setFocusable(false);
                holder.plusOneBtn.setFocusable(false);

                holder.plusPointTwoFiveBtn.setFocusableInTouchMode(false);
                holder.plusPointFiveZeroBtn.setFocusableInTouchMode(false);
                holder.plusPointSevenFiveBtn.setFocusableInTouchMode(false);
                holder.plusOneBtn.setFocusableInTouchMode(false);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Recycled views still hold the previous product's text, image and offer icon, so
        // everything is reset before the new values are set.
        clearAllObjectView(holder);

        final ProductsController product = products.get(position);

        // Units are added to the product's list (which already holds its base unit) on its first
        // bind only. Products with a null unit list get no sale unit, so in the full layout the
        // price stays blank.
        if (product.getUnitDetails() != null) {
            if (unitsLoaded.add(product))
                product.getUnitDetails().addAll(unitDetailModel.getAllUnits(product.getProductReference(), this.settings));
            // Runs before the layout branches, so in the compact layout the unit price it writes
            // is replaced by the product's base price a few lines further down.
            setSaleUnit(holder, product);
        }

        if (this.settings.getCompact_product_list() == 1) {
            holder.TextViewProductName.setText(product.getProductName());
            holder.TextViewProductReference.setText(product.getProductReference());
            holder.TextViewProductUse.setText(product.getProductUse());
            holder.TextViewProductPrice.setText("RD$" + ADGString.DecimalFormat(product.getProductPrice()));
        } else {
            // If no image is found, the placeholder set by clearAllObjectView stays in place.
            if (this.settings.getShowImgProducts() == 1) {
                Bitmap bitmap = getProductImage(product);
                if (bitmap != null)
                    holder.ImageViewProduct.setImageBitmap(bitmap);
                holder.ImageViewProduct.setVisibility(View.VISIBLE);
            } else
                holder.ImageViewProduct.setVisibility(View.GONE);

            holder.TextViewProductName.setText(product.getProductCode() + " - " + product.getProductName());
            holder.TextViewProductReference.setText(getActivity().getString(R.string.product_order_reference_label_short) + " " + product.getProductReference());
            holder.TextViewProductBrand.setText(product.getProductBrandName());
            // A setting of 0 selects the general-stock label; any other value selects the plain
            // stock label. Both show the same stock figure followed by the unit name.
            holder.btnWarehouses.setText(this.settings.getShow_existence_just_assigned_warehouse() == 0 ? getActivity().getString(R.string.products_in_general_stock_label) + " " + ADGString.DecimalFormat(product.getProductInStock()) + " " + product.getProductUnitName() :
                    getActivity().getString(R.string.products_in_stock_label) + " " + ADGString.DecimalFormat(product.getProductInStock()) + " " + product.getProductUnitName());

            holder.TextViewProductUse.setVisibility((product.getProductUse().isEmpty()) ? View.GONE : View.VISIBLE);
            // When the use is empty the view is hidden and keeps the blank text it was given
            // during clearing.
            holder.TextViewProductUse.setText((product.getProductUse().isEmpty()) ? holder.TextViewProductUse.getText().toString() : getActivity().getString(R.string.product_order_use_label) + " " + product.getProductUse());

            // The second reference appears only when the setting is 1 and the value is not empty;
            // otherwise it is hidden and blanked.
            holder.TextViewProductSecondReference.setVisibility((settings.getShow_product_second_reference() == 1 && !product.getProductSecondReference().isEmpty()) ? View.VISIBLE : View.GONE);
            holder.TextViewProductSecondReference.setText((settings.getShow_product_second_reference() == 1 && !product.getProductSecondReference().isEmpty()) ?
                    getActivity().getString(R.string.product_order_second_reference_label_short) + " " + product.getProductSecondReference() : "");
        }

        // The offer icon is shown for a non-zero offer or for any offer by quantity, and stays
        // INVISIBLE from clearing otherwise.
        holder.ImageViewOffer.setVisibility((product.getProductOffer() != 0 || product.hasOfferByQuantity()) ? View.VISIBLE : View.GONE);
        // The order of these calls matters: the base styling first, then the in-order green, then
        // the invoice blue, which overrides green on the text colors but leaves in-order's orange
        // button and visible delete button in place.
        SetProductInit(holder);
        if (product.getProductInOrder() == 1)
            SetProductInOrder(holder);
        if (product.getProductInInvoice() == 1)
            SetProductInInvoice(holder);

        if (this.settings.getCompact_product_list() == 0) {
            // Set after all the status styling, so red wins for out-of-stock products even when
            // they are in the order or invoiced.
            if (product.getProductInStock() == 0)
                holder.btnWarehouses.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));

            // INVISIBLE rather than GONE, so the layout keeps the space the button takes.
            holder.btnWarehouses.setVisibility(this.settings.getShow_product_existence() == 0 ? View.INVISIBLE : View.VISIBLE);
            holder.bottom_layout.setVisibility(this.settings.getAdd_products_from_list() == 1 && this.orderInProcess ? View.VISIBLE : View.GONE);

            if (this.settings.getAdd_products_from_list() == 1) {
                // This resets the button to green even when it was styled as in-order;
                // setProductFromOrder turns it orange again only when the saved detail has a
                // quantity.
                holder.addBtn.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.green));
                if (this.orderInProcess)
                    setProductFromOrder(holder, product);
            }
        }

        // A stock of 10 or less, zero and negative included, gives the highlight color; anything
        // above 10 gives white.
        holder.card_content_layout.setBackgroundColor(Color.parseColor((product.getProductInStock() <= 10) ? "#FFCDD2" : "#ffffff"));

        if (this.settings.getCompact_product_list() == 0 && this.settings.getShow_existence_just_assigned_warehouse() == 0) {
            // Zero or negative stock only shows a snackbar; otherwise a warehouse dialog opens for
            // this product.
            holder.btnWarehouses.setOnClickListener(v -> {
                if (product.getProductInStock() <= 0) {
                    Snackbar.make(v, "Este producto no posee existencia.", BaseTransientBottomBar.LENGTH_SHORT).show();
                } else {
                    ProductWarehouseDialog dialog = new ProductWarehouseDialog(this.getActivity(), this.settings, this.deviceSettings, product);
                    dialog.show();
                }
            });
        }

        // The quarter-step buttons pass fractional factors that addToQuantity ignores for units
        // without fractions; plus-one and the add-quantity button both pass 1.0.
        if (this.settings.getCompact_product_list() == 0 && this.settings.getAdd_products_from_list() == 1) {
            holder.subtractQtyBtn.setOnClickListener(v -> subtractToQuantity(holder, product));
            holder.addQtyBtn.setOnClickListener(v -> addToQuantity(holder, product, 1.0));
            holder.addBtn.setOnClickListener(v -> addItemToCurrentOrder(holder, product));
            holder.deleteItemBtn.setOnClickListener(v -> removeOrderDetail(holder, product));
            holder.plusPointTwoFiveBtn.setOnClickListener(v -> addToQuantity(holder, product, 0.25));
            holder.plusPointFiveZeroBtn.setOnClickListener(v -> addToQuantity(holder, product, 0.50));
            holder.plusPointSevenFiveBtn.setOnClickListener(v -> addToQuantity(holder, product, 0.75));
            holder.plusOneBtn.setOnClickListener(v -> addToQuantity(holder, product, 1.0));
        }

        return convertView;
    }

    /**
     * The full-layout fields are touched only when the compact setting is 0, because in the
     * compact layout they are null.
     */
    private void clearAllObjectView(Holder holder) {
        holder.TextViewProductName.setText("");
        holder.TextViewProductReference.setText("");
        holder.TextViewProductPrice.setText("");
        holder.TextViewProductUse.setText("");

        if (this.settings.getCompact_product_list() == 0) {
            holder.TextViewProductFormat.setText("");
            holder.ImageViewProduct.setImageResource(R.drawable.ic_no_image_24);
            holder.TextViewProductBrand.setText("");
            holder.btnWarehouses.setText("");
            holder.TextViewProductSecondReference.setText("");
            holder.TextViewProductPriceDemo.setText("");
        }

        holder.ImageViewOffer.setVisibility(View.INVISIBLE);
    }

    @Override
    public Filter getFilter() {
        // Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
        // the products list is replaced only on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                final List<ProductsController> results = new ArrayList<>();
                // Captured only once, so later searches always run against the first full list and
                // not against an earlier filtered result.
                if (orig == null)
                    orig = products;
                // With a null constraint, values stays null, so publishResults sets products to
                // null and getCount reports zero. An empty string matches every product, because
                // contains("") is true.
                if (constraint != null) {
                    if (orig != null && !orig.isEmpty()) {
                        for (final ProductsController g : orig) {
                            // Case-insensitive substring match on the name, reference, code or
                            // second reference, using the default locale. For example, "ab"
                            // matches the code "XAB1".
                            if (g.getProductName().toLowerCase().contains(constraint.toString().toLowerCase()) || g.getProductReference().toLowerCase().contains(constraint.toString().toLowerCase()) || g.getProductCode().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                    g.getProductSecondReference().toLowerCase().contains(constraint.toString().toLowerCase()))
                                results.add(g);
                        }
                    }
                    oReturn.values = results;
                }
                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed list with the result list; orig keeps the full one.
                products = (ArrayList<ProductsController>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Returns the live displayed list, which may be the filtered result or null.
     */
    public List<ProductsController> getProducts() {
        return this.products;
    }

    /**
     * The baseline style for every bind: the default text colors, plus, in the full layout, a
     * green add button, a hidden delete button and a quantity of "0", all of which the later
     * status and order steps may change.
     */
    private void SetProductInit(Holder holder) {
        holder.TextViewProductName.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text));
        holder.TextViewProductReference.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondary_text));
        holder.TextViewProductPrice.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
        holder.TextViewProductUse.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondary_text));

        if (this.settings.getCompact_product_list() == 0) {
            holder.TextViewProductFormat.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondary_text));
            holder.TextViewProductBrand.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondary_text));
            holder.btnWarehouses.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
            holder.TextViewProductSecondReference.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondary_text));
            holder.TextViewProductPriceDemo.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            holder.addBtn.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.green));
            holder.quantity_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text));
            holder.deleteItemBtn.setVisibility(View.INVISIBLE);
            holder.quantity_text.setText(String.valueOf(0));
        }
    }

    /**
     * Marks the product as in the order: green text, and in the full layout an orange add button
     * and a visible delete button.
     */
    private void SetProductInOrder(Holder holder) {
        holder.TextViewProductName.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
        holder.TextViewProductReference.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
        holder.TextViewProductPrice.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
        holder.TextViewProductUse.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));

        if (this.settings.getCompact_product_list() == 0) {
            holder.TextViewProductFormat.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            holder.TextViewProductBrand.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            holder.btnWarehouses.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            holder.TextViewProductSecondReference.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            holder.TextViewProductPriceDemo.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            holder.addBtn.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.orange_500));
            holder.deleteItemBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the product as invoiced with blue text; it leaves the button state alone.
     */
    private void SetProductInInvoice(Holder holder) {
        holder.TextViewProductName.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
        holder.TextViewProductReference.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
        holder.TextViewProductPrice.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
        holder.TextViewProductUse.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));

        if (this.settings.getCompact_product_list() == 0) {
            holder.TextViewProductFormat.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
            holder.TextViewProductBrand.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
            holder.btnWarehouses.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
            holder.TextViewProductSecondReference.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
            holder.TextViewProductPriceDemo.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
        }
    }

    /**
     * The sale unit comes from the unit id stored on the product's saved order detail for the
     * device's catalog and warehouse. The unit price goes in the main price field, and in the full
     * layout the product's base price goes in the second price field.
     */
    private void setSaleUnit(Holder holder, ProductsController product) {
        DetailsOfTheOrderController detail = detailsOfTheOrdersModel.get(product.getProductReference(), this.deviceSettings.getDeviceSettingCompanyCatalogCode(), this.deviceSettings.getDeviceSettingWarehouseCode());
        saleUnit = product.getSaleUnit(detail.getOrderItemUniteID());
        if (this.settings.getCompact_product_list() == 0) {
            // The format text is built as the unit name, " - ", then the format label taken from
            // the resource array by index.
            holder.TextViewProductFormat.setText(saleUnit.getUnit_name() + " - " + this.productFormats[product.getProductFormat()]);
            holder.fractional_layout.setVisibility(View.GONE);
        }
        holder.TextViewProductPrice.setText(getActivity().getString(R.string.currency_rd) + " " + ADGString.DecimalFormat(saleUnit.getUnit_price()));
        if (this.settings.getCompact_product_list() == 0)
            holder.TextViewProductPriceDemo.setText(getActivity().getString(R.string.currency_rd) + " " + ADGString.DecimalFormat(product.getProductPrice()));
    }

    /**
     * Shows the saved quantity plus the pending one, e.g. saved 2 plus pending 1.5 shows "3.5".
     * The format "0.##" drops trailing zeros, so 3.0 shows "3". Only a saved quantity above 0
     * brings the orange button and the delete button.
     */
    private void setProductFromOrder(Holder holder, ProductsController product) {
        DetailsOfTheOrderController detail = detailsOfTheOrdersModel.get(product.getProductReference(), this.deviceSettings.getDeviceSettingCompanyCatalogCode(), this.deviceSettings.getDeviceSettingWarehouseCode());
        if ((detail.getOrderItemQuantity() + product.getOrderQuantity()) > 0) {
            holder.quantity_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
            holder.quantity_text.setText(new DecimalFormat("0.##").format(detail.getOrderItemQuantity() + product.getOrderQuantity()));
            if (detail.getOrderItemQuantity() > 0) {
                holder.addBtn.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.orange_500));
                holder.deleteItemBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the pending quantity goes down, so the saved detail quantity is a floor. With saved 2
     * and pending 0, the display stays at "2".
     */
    private void subtractToQuantity(Holder holder, ProductsController product) {
        DetailsOfTheOrderController detail = detailsOfTheOrdersModel.get(product.getProductReference(), this.deviceSettings.getDeviceSettingCompanyCatalogCode(), this.deviceSettings.getDeviceSettingWarehouseCode());
        if ((detail.getOrderItemQuantity() + product.getOrderQuantity()) > 0) {
            // Clamped at 0. For example, a pending 0.5 minus 1 becomes 0, not -0.5.
            product.setOrderQuantity((product.getOrderQuantity() - 1 < 0) ? 0 : product.getOrderQuantity() - 1);
            holder.quantity_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
            holder.quantity_text.setText(new DecimalFormat("0.##").format(detail.getOrderItemQuantity() + product.getOrderQuantity()));
        }
    }

    /**
     * Adds factor to the pending quantity on the product; nothing is written to the order here.
     */
    private void addToQuantity(Holder holder, ProductsController product, double factor) {
        DetailsOfTheOrderController detail = detailsOfTheOrdersModel.get(product.getProductReference(), this.deviceSettings.getDeviceSettingCompanyCatalogCode(), this.deviceSettings.getDeviceSettingWarehouseCode());
        // A factor counts as fractional when its stripped decimal scale is above 0. For 0.25 the
        // scale is 2, so it is fractional; 1.0 strips to 1 with scale 0, so it is not.
        boolean hasFractional = BigDecimal.valueOf(factor).stripTrailingZeros().scale() > 0;
        saleUnit = product.getSaleUnit(detail.getOrderItemUniteID());
        // Units whose fractional flag is 0 ignore the quarter-step buttons, and the click does
        // nothing.
        if (saleUnit.getFractional() == 0 && hasFractional)
            return;
        // When the repository's stock check returns false, the pending quantity stays as it was.
        if (!OrdersRepository.checkStock(product)) return;

        product.setOrderQuantity(product.getOrderQuantity() + factor);
        holder.quantity_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
        holder.quantity_text.setText(new DecimalFormat("0.##").format(detail.getOrderItemQuantity() + product.getOrderQuantity()));
    }

    /**
     * Sums the saved quantity, the pending quantity and, for units that allow fractions, the
     * shared fractional field. A positive total fills OrdersRepository's static fields and asks it
     * to add the item; a total of exactly zero with a saved quantity offers to remove it. Any
     * other total only updates the displayed quantity.
     */
    private void addItemToCurrentOrder(Holder holder, ProductsController product) {
        DetailsOfTheOrderController detail = detailsOfTheOrdersModel.get(product.getProductReference(), this.deviceSettings.getDeviceSettingCompanyCatalogCode(), this.deviceSettings.getDeviceSettingWarehouseCode());
        saleUnit = product.getSaleUnit(detail.getOrderItemUniteID());
        if (!OrdersRepository.checkStock(product)) return;

        // For example, saved 2 plus pending 1 gives 3, and a fractional entry of 0.5 then makes it
        // 3.5.
        double quantity = (detail.getOrderItemQuantity() + product.getOrderQuantity());

        // The fractional field is cleared once it has been read, so the same entry is not counted
        // on the next add.
        if (saleUnit.getFractional() == 1) {
            quantity += (saleUnit.getFractional() == 1) ? GetFractionalQuantity() : 0D;
            ClearFractionalQuantity();
        }

        holder.quantity_text.setTextColor(ContextCompat.getColor(getActivity(), (quantity > 0) ? R.color.blue : R.color.primary_text));
        holder.quantity_text.setText(new DecimalFormat("0.##").format(quantity));

        // Every static field is cleared and then set again for this product before any
        // calculation, because the repository state is shared across calls.
        if (quantity > 0) {
            OrdersRepository.reset();

            OrdersRepository._QtyTotal = 0;
            OrdersRepository._ItemAmount = 0;
            OrdersRepository._QtyBox = 0;
            OrdersRepository._QtyUnit = 0;

            OrdersRepository._ProductController = product;
            OrdersRepository._QtyUnit = quantity;
            OrdersRepository._WarehouseCode = this.deviceSettings.getDeviceSettingWarehouseCode();
            // A list price already saved on the detail wins; otherwise the sale unit's price is
            // used.
            OrdersRepository._ItemListPrice = (detail.getOrderItemListPrice() > 0) ? detail.getOrderItemListPrice() : saleUnit.getUnit_price();
            OrdersRepository._OrderItemManualDiscountPercent = detail.getOrderItemManualDiscountPercent();
            OrdersRepository._UnitId = saleUnit.getUnit_id();

            UnitDetailController unit = saleUnit;

            // "x" makes the equivalent equal to the factor, and "/" makes it the reciprocal. For
            // example, "x" with factor 12 gives 12 and "/" with factor 4 gives 0.25; any other
            // value leaves the equivalent as it stood after reset.
            if (unit != null)
                OrdersRepository._QuantityEquivalent = "x".equals(unit.getUnit_add_subtract()) ? unit.getUnit_factor() : "/".equals(unit.getUnit_add_subtract()) ? 1.0 / unit.getUnit_factor() : OrdersRepository._QuantityEquivalent;

            int minimumPrice = OrdersRepository.getMinimumPrice();

            // The minimum price is read from the unit or product at the price level the repository
            // reports.
            OrdersRepository._ItemMinimumPrice = (unit != null) ? unit.getPrice(minimumPrice) : product.getPrice(minimumPrice);

            // Sets the discount percent before calculationsOrderItems runs, so that the
            // calculation sees it.
            setClassificationDiscount();

            OrdersRepository.calculationsOrderItems();

            // Quantity offers work on the total converted by the equivalent. For example,
            // _QtyTotal 3 with equivalent 12 looks up the offer for 36. An offer price of 5 is
            // then scaled by 12, giving a list price of 60.
            if (OrdersRepository._ProductController.hasOfferByQuantity()) {
                double offerQuantity = (OrdersRepository._QtyTotal * OrdersRepository._QuantityEquivalent);

                double productPriceByQuantityOffer = OrdersRepository._ProductController.getOfferByQuantityPrice(offerQuantity);

                double listPrice;

                if (productPriceByQuantityOffer > 0) {
                    // After scaling, the ternary below always yields the scaled offer price.
                    productPriceByQuantityOffer *= OrdersRepository._QuantityEquivalent;
                    listPrice = (productPriceByQuantityOffer != OrdersRepository._ItemListPrice) ? productPriceByQuantityOffer : OrdersRepository._ItemListPrice;
                } else {
                    // When there is no quantity offer price, the repository's unit price is used,
                    // or the product's base price if that is not positive.
                    productPriceByQuantityOffer = OrdersRepository.getUnitPrice(unit);
                    listPrice = (productPriceByQuantityOffer > 0) ? productPriceByQuantityOffer : OrdersRepository._ProductController.getProductPrice();
                }

                OrdersRepository._ItemListPrice = listPrice;
            }

            // Reads the state built above; the pending quantity is cleared only when the add
            // succeeds, so on failure the user's quantity stays on screen.
            boolean success = OrdersRepository.addItemToCurrentOrder(false);

            if (success) {
                product.setOrderQuantity(0);
                ToastUtil.show(this.activity, "Producto agregado!", Toast.LENGTH_SHORT, FancyToast.SUCCESS, Gravity.TOP);
                this.SetProductInOrder(holder);
            }
        } else if (detail.getOrderItemQuantity() > 0 && quantity == 0)
            this.removeOrderDetail(holder, product, detail);
    }

    /**
     * Needs a customer and a product whose accepts-discount value is not "N", compared ignoring
     * case. A classification discount wins over the customer's own percent, which is used only
     * when it is above 0; otherwise the percent stays as reset left it.
     */
    private void setClassificationDiscount() {
        if (OrdersRepository.customer != null) {
            ClassificationDiscountController classificationDiscount = new ProductsModel(getActivity(), this.deviceSettings).getClassificationDiscount(this.settings.getCompanyID(), OrdersRepository.customer.getCustomerCode(), OrdersRepository._ProductController.getProductClassificationCode());
            if (!OrdersRepository._ProductController.getProductAcceptsDiscount().equalsIgnoreCase("N")) {
                if (classificationDiscount != null) {
                    OrdersRepository._OrderItemDiscountPercent = classificationDiscount.getPercent_discount();
                } else if (OrdersRepository.customer.getCustomerPercentDiscount() > 0) {
                    OrdersRepository._OrderItemDiscountPercent = OrdersRepository.customer.getCustomerPercentDiscount();
                }
            }
        }
    }

    /**
     * Removal runs only after the user confirms in the dialog. On success the product is flagged
     * as not in the order and the row gets the baseline style.
     */
    private void removeOrderDetail(Holder holder, ProductsController product, DetailsOfTheOrderController detail) {
        CreateDialog.YesNo(this.getActivity(), this.getActivity().getString(R.string.app_name_large), this.getActivity().getString(R.string.alert_dialog_message_delete_product_from_order), () -> {
            boolean success = OrdersRepository.removeCurrentProductFromOrder(detail, false);
            if (success) {
                product.setProductInOrder(0);
                this.SetProductInit(holder);
            }
        });
    }

    /**
     * Looks up the saved detail for the device's catalog and warehouse, then hands it to the
     * confirming overload.
     */
    private void removeOrderDetail(Holder holder, ProductsController product) {
        DetailsOfTheOrderController detail = this.detailsOfTheOrdersModel.get(product.getProductReference(), this.deviceSettings.getDeviceSettingCompanyCatalogCode(), this.deviceSettings.getDeviceSettingWarehouseCode());
        this.removeOrderDetail(holder, product, detail);
    }

    /**
     * Looks for files in the album directory, then falls back to the product's base64 image.
     * Returns null when neither gives an image, and the row keeps its placeholder.
     */
    private Bitmap getProductImage(ProductsController product) {
        File path = StorageUtils.getSpecificAlbumStorageDir(this.activity.getApplicationContext(), "SDMPICS");
        Bitmap bitmap = null;
        // The base64 image is used only when the directory does not exist. If the directory exists
        // but holds no match, the result is null.
        if (path.exists()) {
            String[] files = path.list();

            if (files != null) {
                for (String file : files) {
                    // String.matches tests the whole name as a regular expression, so the dot
                    // before the extension matches any single character. The loop goes on after a
                    // match, so the last matching file in the listing is the one decoded.
                    if (file.matches(product.getProductCode() + ".jpg") || file.matches(product.getProductCode() + ".png") || file.matches(product.getProductCode() + ".jpeg")
                            || file.matches(product.getProductCode() + ".JPG") || file.matches(product.getProductCode() + ".PNG") || file.matches(product.getProductCode() + ".JPEG"))
                        bitmap = BitmapFactory.decodeFile(path.getPath() + "/" + file);
                }
            }
        } else if (!product.getImage().isEmpty())
            bitmap = ImageUtil.base64ToBitmap(product.getImage());

        return bitmap;
    }

    /**
     * A missing field or blank text gives 0, and so does text that does not parse. For example,
     * "1.5" gives 1.5 and "abc" gives 0.
     */
    private double GetFractionalQuantity() {
        String text = (this.fractional_quantity_text != null) ? this.fractional_quantity_text.getText().toString().trim() : "";
        if (text.isEmpty()) return 0D;

        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Resets the shared field to "0" rather than empty; GetFractionalQuantity reads that back as 0
     * as well.
     */
    private void ClearFractionalQuantity() {
        if (this.fractional_quantity_text != null)
            this.fractional_quantity_text.setText(String.valueOf(0));
    }
}
