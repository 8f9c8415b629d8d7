/*
 * Backs a list of temporary return line items, building one row per ReturnItem with product name,
 * reference, formatted price and quantity, plus delete and edit buttons. The adapter keeps the
 * caller's list reference, so clear() also empties the caller's list. Delete asks for confirmation
 * and then removes the line from temporary detail storage through ReturnModel. Edit opens
 * ReturnItemDialog. After either one, the caller's runnable runs. Neither handler changes the list
 * held here, so the runnable is how the screen reloads its data.
 */
package com.pelranix.sdmv2.updates.returns;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;

import java.util.ArrayList;
import java.util.Locale;

class ReturnDetailAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<ReturnItem> returnItems;
    private final ReturnModel returnModel;
    /**
     * Called after a confirmed delete or an accepted edit. It may be null, so each call site
     * checks it first.
     */
    private final Runnable runnable;
    private final SettingsController settings;

    ReturnDetailAdapter(Activity activity, ArrayList<ReturnItem> returnItems, Runnable runnable, SettingsController settings) {
        this.activity = activity;
        // Built once per adapter and shared by the delete handlers of every row.
        this.returnModel = new ReturnModel(activity);
        this.runnable = runnable;
        this.settings = settings;
        this.returnItems = returnItems;
    }

   public int getCount() {
        return this.returnItems.size();
    }

    public ReturnItem getItem(int i) {
        return this.returnItems.get(i);
    }

    public long getItemId(int i) {
        // Every row reports id 0, so positions, not ids, are what tell rows apart.
        return 0L;
    }

    /**
     * Empties the same list object the constructor received, then asks the attached view to
     * redraw.
     */
    public void clear() {
        this.returnItems.clear();
        notifyDataSetChanged();
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        final ReturnItem returnItem = getItem(i);
        View rowView = view;
        ViewHolder viewHolder;
        // A holder is built only for freshly inflated rows. Recycled rows bring their holder back
        // through the view tag.
        if (view == null) {
            rowView = LayoutInflater.from(this.activity).inflate(R.layout.return_detail_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewProductName = rowView.findViewById(R.id.textViewProductName);
            viewHolder.textViewProductReference = rowView.findViewById(R.id.textViewProductReference);
            viewHolder.textViewProductPrice = rowView.findViewById(R.id.textViewProductPrice);
            viewHolder.textViewQty = rowView.findViewById(R.id.textViewQty);
            viewHolder.btnDeleteItem = rowView.findViewById(R.id.btnDeleteItem);
            viewHolder.btnEditItem = rowView.findViewById(R.id.btnEditItem);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (returnItem != null) {
            viewHolder.textViewProductName.setText(returnItem.getProduct_name());
            viewHolder.textViewProductReference.setText(returnItem.getProduct_reference());
            // Uses the default locale's grouping and two decimals, e.g. 1234.5 becomes "1,234.50"
            // in an English locale.
            viewHolder.textViewProductPrice.setText(String.format(Locale.getDefault(), "%,.2f", returnItem.getItem_price()));
            viewHolder.textViewQty.setText(String.valueOf(returnItem.getItem_quantity()));
            // Listeners are attached again on each bind, so a recycled row acts on the item now at
            // this position. Deletion is keyed by product reference, not by list position.
            viewHolder.btnDeleteItem.setOnClickListener(v -> CreateDialog.YesNo(getActivity(), "Eliminar producto", "¿Desea eliminar el producto " + returnItem.getProduct_name() + " de la lista?", () -> {
              returnModel.deleteDetailTemp(returnItem.getProduct_reference());
              if (runnable != null) {
                  runnable.run();
              }
          }));
            viewHolder.btnEditItem.setOnClickListener(view2 -> new ReturnItemDialog(getActivity(), settings, returnItem, () -> {
                    if (runnable != null) {
                        runnable.run();
                    }
                }).edit());
            // When the setting equals 1, the price keeps its space in the row but is not drawn.
            if (this.settings.getNot_show_amounts_in_returns() == 1) {
                viewHolder.textViewProductPrice.setVisibility(View.INVISIBLE);
            }
        }
        return rowView;
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Caches the row's child views so each bind avoids repeated findViewById lookups.
     */
    private static class ViewHolder {
        TextView textViewProductName;
        TextView textViewProductReference;
        TextView textViewProductPrice;
        TextView textViewQty;
        ImageButton btnDeleteItem;
        ImageButton btnEditItem;
    }
}
