/*
 * Shows a bottom sheet describing one deal for a product: the product's name and reference, the
 * deal's validity window and the quantity the deal requires. The device settings, product and deal
 * ID come in through the constructor. onCreateView uses them to load the deal header from
 * HeaderDealsModel and to fill the inflated layout's text views.
 */
package com.pelranix.sdmv2.updates.offers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.HeaderDealsController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.models.inventoryAndBilling.HeaderDealsModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetBonusOfferDialogFragment extends BottomSheetDialogFragment {
    private final ProductsController product;
    private final int deal_id;
    private final DeviceSettingsController deviceSetting;

    /**
     * The framework recreates fragments through this no-argument constructor. It leaves product
     * null, so a recreated sheet keeps whatever text the layout defines.
     */
    public BottomSheetBonusOfferDialogFragment() {
        this(null, null, 0);
    }

    public BottomSheetBonusOfferDialogFragment(DeviceSettingsController deviceSetting, ProductsController product, int deal_id) {
        this.product = product;
        this.deviceSetting = deviceSetting;
        this.deal_id = deal_id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_bonus_offer, container, false);

        TextView name_text = view.findViewById(R.id.name_text);
        TextView reference_text = view.findViewById(R.id.reference_text);
        TextView validity_text = view.findViewById(R.id.validity_text);
        TextView purchase_of_text = view.findViewById(R.id.purchase_of_text);
        ListView offerProductsList = view.findViewById(R.id.OfferProductsList);

        // Only with a product is the deal looked up, by the product's reference plus deal_id. The
        // dates are joined as "Vigencia: <start> al <end>" and the quantity is shown as "Por la
        // compra de: <quantity>".
        if (product != null) {
            HeaderDealsModel headerDealsModel = new HeaderDealsModel(getActivity(), deviceSetting);
            HeaderDealsController headerDeal = headerDealsModel.getHeaderDeal(product.getProductReference(),deal_id);

            String validity = "Vigencia: " + headerDeal.getHeaderDealsStartDate() + " al " + headerDeal.getHeaderDealsEndDate();
            String purchase = "Por la compra de: " + headerDeal.getHeaderDealsQuantity();

            name_text.setText(product.getProductName());
            reference_text.setText(product.getProductReference());
            validity_text.setText(validity);
            purchase_of_text.setText(purchase);
        }
        return view;
    }
}
