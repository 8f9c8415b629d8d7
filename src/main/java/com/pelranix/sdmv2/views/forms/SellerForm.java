/*
 * Shows the device's assigned seller in a read-only form. onCreate sends both the system back
 * press and the toolbar navigation to closeActivity, then calls linkObjectView. linkObjectView
 * locks every field and, only when the sellers model reports at least one seller, attaches the
 * selection listener and calls getSellers. getSellers fills the seller spinner from the sellers
 * list and hands the selected seller to getWareHouses, which fills the warehouse spinner. Each
 * seller selection then flows through the listener into fillViewObjects, which writes phone, price
 * and discount.
 */
package com.pelranix.sdmv2.views.forms;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGKeyBoard;
import com.pelranix.sdmv2.adgu.libs.ADGSpinner;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.inventoryAndBilling.WarehousesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.sdm.DashboardSettings;

import java.util.ArrayList;

public class SellerForm extends SDMActivity {
    EditText editTextSellerPhones;
    EditText editTextSellerPrice;
    EditText editTextSellerDiscountPercent;
    Spinner spinner_sellers, spinner_warehouse;
    /**
     * Loaded by getSellers and indexed by spinner position in the listener and in getSellers.
     */
    ArrayList<SellersController> sellers;
    SellersModel sellerModel;

    /**
     * Enabled from creation, so a back press runs closeActivity instead of the default finish.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_seller);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeActivity());
        linkObjectView();
    }

    private void closeActivity() {
        // Back press and toolbar navigation both end here, leaving through the helper toward
        // DashboardSettings.
        new ADGCloseAndStartActivity(this, false, DashboardSettings.class, R.string.app_name_large);
    }

    public void linkObjectView() {
        ADGKeyBoard.hide(this);

        editTextSellerPhones = findViewById(R.id.editTextSellerPhones);
        editTextSellerPrice = findViewById(R.id.editTextSellerPrice);
        editTextSellerDiscountPercent = findViewById(R.id.editTextSellerDiscountPercent);
        spinner_sellers = findViewById(R.id.spinnerSeller);
        spinner_warehouse = findViewById(R.id.spinnerWareHouse);


        // A null key listener stops keyboard input but still lets setText show values, so these
        // fields only display seller data.
        editTextSellerPhones.setKeyListener(null);
        editTextSellerPrice.setKeyListener(null);
        editTextSellerDiscountPercent.setKeyListener(null);
        // The warehouse comes from the seller's record in getWareHouses, so the user cannot change
        // it here.
        spinner_warehouse.setEnabled(false);

        AdapterView.OnItemSelectedListener spn_OnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SellersController seller;

                // Spinner positions index straight into sellers, because the spinner rows are
                // built from that same list in the same order. The last row is the "Todos" that
                // addListsToList appends; it names no one seller, so it empties the fields.
                if (position >= sellers.size()) {
                    editTextSellerPhones.setText("");
                    editTextSellerPrice.setText("");
                    editTextSellerDiscountPercent.setText("");
                    return;
                }
                seller = sellers.get(position);

                fillViewObjects(seller);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };

        // deviceSetting is inherited from SDMActivity; with zero sellers no listener is set and
        // both spinners stay empty.
        sellerModel = new SellersModel(this, deviceSetting);
        if (sellerModel.sellersExists() > 0) {
            // Registered before getSellers fills the spinner, so the listener is already in place
            // when the spinner reports its first selection.
            spinner_sellers.setOnItemSelectedListener(spn_OnItemSelectedListener);
            getSellers();
        }
    }

    public void getSellers() {
        ArrayList<ArrayList<String>> listsSellers;

        /*
         * obtenemos todos los vendedores lista
         * */
        sellers = sellerModel.getAllSellers();
        listsSellers = sellerModel.getAllSellersLists(sellers);
        /*
         * llenamos el spinner
         * */
        ADGSpinner.FillAndSelectedSpinner(this, spinner_sellers, listsSellers, deviceSetting.getDeviceSettingSellerCode());
        // The count is checked again before the selected position is used to index sellers.
        if (sellerModel.sellersExists() > 0) {
            getWareHouses(sellers.get(spinner_sellers.getSelectedItemPosition()));
        }

    }

    public void getWareHouses(SellersController seller) {
        ArrayList<ArrayList<String>> whsList;

        /*
         * obtenemos el modelo de almacenes
         * */
        WarehousesModel warehouseModel = new WarehousesModel(this);

        // Only warehouses of the seller's company are listed, and the seller's warehouse code
        // picks the preselected row.
        whsList = warehouseModel.getAllWarehousesLists(seller.getSellerCompanyID());

        /*
         * llenamos el spinner
         * */
        ADGSpinner.FillAndSelectedSpinner(this, spinner_warehouse, whsList, seller.getSellerWarehouseCode());
    }

    public void fillViewObjects(SellersController seller) {
        /*
         * llenamos objetos con datos
         * */
        editTextSellerPhones.setText(seller.getSellerPhone());
        // String.valueOf turns the price and discount percent into text for the read-only fields.
        editTextSellerPrice.setText(String.valueOf(seller.getSellerPrice()));
        editTextSellerDiscountPercent.setText(String.valueOf(seller.getSellerDiscountPercent()));
    }
}
