/*
 * Builds and shows a dialog with a product's name, reference and total stock plus a list of its
 * stock per warehouse. The warehouse rows come from ProductWarehousesModel and are filtered by a
 * settings flag. When rows exist, they are handed to ProductWarehouseAdapter in a vertical
 * RecyclerView. The close icon dismisses the dialog that show() creates.
 */
package com.pelranix.sdmv2.updates.product_warehouses;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ProductWarehousesController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.models.products.ProductWarehousesModel;

import java.util.ArrayList;

public class ProductWarehouseDialog {
    SettingsController settings;
    DeviceSettingsController deviceSettings;
    ProductsController product;
    Activity activity;

    public ProductWarehouseDialog(Activity activity, SettingsController settings, DeviceSettingsController deviceSettings, ProductsController product) {
        this.activity = activity;
        this.settings = settings;
        this.deviceSettings = deviceSettings;
        this.product = product;
    }

    public void show() {
        View dialogOptionsLayout = activity.getLayoutInflater().inflate(R.layout.product_warehouses_layout, activity.findViewById(R.id.parent_layout));

        ImageView btnClose = dialogOptionsLayout.findViewById(R.id.btnClose);

        TextView general_stock_txt = dialogOptionsLayout.findViewById(R.id.general_stock_txt);
        TextView product_name_txt = dialogOptionsLayout.findViewById(R.id.product_name_txt);
        TextView product_reference_txt = dialogOptionsLayout.findViewById(R.id.product_reference_txt);

        RecyclerView generalRecView = dialogOptionsLayout.findViewById(R.id.generalRecView);
        generalRecView.setHasFixedSize(true);

        // With a null product, the header texts and list keep their layout defaults, but the
        // dialog is still shown.
        if(product != null) {
            String productReferenceText = "Referencia: " + product.getProductReference();
            // Stock and unit are joined by a space, so a stock of 12 with unit "UND" reads "12
            // UND".
            String productStock = product.getProductInStock() +" "+ product.getProductUnitName();

            general_stock_txt.setText(productStock);
            product_name_txt.setText(product.getProductName());
            product_reference_txt.setText(productReferenceText);

            ProductWarehousesModel productWarehousesModel = new ProductWarehousesModel(activity, deviceSettings);
            ArrayList<ProductWarehousesController> warehouses;
            // A flag of 0 lists every warehouse for the product; any other value limits the list
            // to the warehouse code configured on this device.
            if(settings.getShow_existence_just_assigned_warehouse() == 0)
                warehouses = productWarehousesModel.get(product);
            else
                warehouses = productWarehousesModel.getByWarehouse(product, deviceSettings.getDeviceSettingWarehouseCode());
            // An empty result sets no adapter or layout manager, so the list area stays blank
            // rather than showing an empty-state row.
            if(!warehouses.isEmpty()) {
                ProductWarehouseAdapter productWarehouseAdapter = new ProductWarehouseAdapter(warehouses);
                generalRecView.setAdapter(productWarehouseAdapter);
                generalRecView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                generalRecView.setItemAnimator(new DefaultItemAnimator());
            }
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity).setView(dialogOptionsLayout);

        final AlertDialog dialog = alertDialog.show();

        // The listener is attached after show() because it needs the AlertDialog instance that
        // show() returns.
        btnClose.setOnClickListener(v -> dialog.dismiss());
    }
}
