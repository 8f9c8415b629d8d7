/*
 * Spinner adapter that shows each UnitDetailController as its unit name followed by one of its
 * four prices. Both the closed spinner view and the drop-down rows go through getCustomView, which
 * reuses recycled rows through a ViewHolder kept in the view tag. Settings are loaded once in the
 * constructor and only decide whether a price is appended. Which of the four prices is shown comes
 * from the static OrdersRepository.getPriceToUse on every bind.
 */
package com.pelranix.sdmv2.updates.unit_details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.controllers.UnitDetailController;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.repositories.OrdersRepository;

import java.util.ArrayList;
import java.util.Locale;

public class UnitDetailAdapter extends ArrayAdapter<UnitDetailController> {
    // View lookup cache
    private static class ViewHolder {
        TextView textViewUnitDetailName;
    }

    private final CustomersController customer;
    private final SettingsController settingsController;

    public UnitDetailAdapter(Context context, ArrayList<UnitDetailController> unitDetails, Activity activity, DeviceSettingsController deviceSettingsController, CustomersController customer) {
        super(context, R.layout.unit_detail_item, unitDetails);
        // Settings id 1 is read once here; if it yields null, every row shows the bare unit name
        // with no price.
        SettingsModel model = new SettingsModel(activity, deviceSettingsController);
        settingsController = model.getSettings(1);
        this.customer = customer;


    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // Translates a particular `UnitDetailController`
    // given a position
    @SuppressLint("DefaultLocale")
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        UnitDetailController unitDetail = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view; its TextView is cached in the
        // tag so reused rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.unit_detail_item, parent, false);
            viewHolder.textViewUnitDetailName = convertView.findViewById(R.id.textViewUnitDetailName);

            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        // For a null item the recycled view keeps whatever text it showed before.
        if (unitDetail != null) {

            String unit_name = unitDetail.getUnit_name();

            // The settings object is only tested for null; the price choice itself does not come
            // from it.
            if (settingsController != null) {

                int priceToUse = OrdersRepository.getPriceToUse(); //1. Precio 1, 2. Precio 2, 3. Precio 3, 4. Precio 4

                // Example: priceToUse 3, name "Box", third price 1234.5 gives "Box (1,234.50)" in
                // a locale using comma grouping and a dot decimal. Value 1, and any value other
                // than 2, 3 or 4 such as 0, falls to the first price.
                switch (priceToUse) {
                    case 2:
                        unit_name = unitDetail.getUnit_name() + " (" + String.format(Locale.getDefault(), "%,.2f", unitDetail.getUnit_second_price()) + ")";
                        break;
                    case 3:
                        unit_name = unitDetail.getUnit_name() + " (" + String.format(Locale.getDefault(), "%,.2f", unitDetail.getUnit_third_price()) + ")";
                        break;
                    case 4:
                        unit_name = unitDetail.getUnit_name() + " (" + String.format(Locale.getDefault(), "%,.2f", unitDetail.getUnit_fourth_price()) + ")";
                        break;
                    default:
                        unit_name = unitDetail.getUnit_name() + " (" + String.format(Locale.getDefault(), "%,.2f", unitDetail.getUnit_first_price()) + ")";
                        break;
                }

            }
            viewHolder.textViewUnitDetailName.setText(unit_name);
        }

        return convertView;
    }
}
