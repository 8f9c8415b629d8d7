/*
 * Shows a bottom sheet with a product's five quantity-and-price offer tiers. The product arrives
 * through the constructor. onCreateView inflates the layout, finds a quantity view and a price
 * view for each tier, and writes the product's matching getter values into them, each formatted
 * through ADGString.DecimalFormat.
 */
package com.pelranix.sdmv2.updates.offers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetOffersByQuantityDialogFragment extends BottomSheetDialogFragment {
    private final ProductsController product;

    /**
     * The framework recreates fragments through this no-argument constructor. It leaves product
     * null, so the recreated sheet keeps whatever text the layout defines.
     */
    public BottomSheetOffersByQuantityDialogFragment() {
        this(null);
    }

    /**
     * Keeps the given product as is; it is read only when the view is created.
     */
    public BottomSheetOffersByQuantityDialogFragment(ProductsController product) {
        this.product = product;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_offers_by_quantity, container, false);

        // Views come in pairs for tiers one to five, each quantity view beside its price view. A
        // tier added to the layout needs both ids found here and a matching pair of getters below.
        TextView offer_one_quantity_text = view.findViewById(R.id.offer_one_quantity_text);
        TextView offer_one_price_text = view.findViewById(R.id.offer_one_price_text);

        TextView offer_two_quantity_text = view.findViewById(R.id.offer_two_quantity_text);
        TextView offer_two_price_text = view.findViewById(R.id.offer_two_price_text);

        TextView offer_three_quantity_text = view.findViewById(R.id.offer_three_quantity_text);
        TextView offer_three_price_text = view.findViewById(R.id.offer_three_price_text);

        TextView offer_four_quantity_text = view.findViewById(R.id.offer_four_quantity_text);
        TextView offer_four_price_text = view.findViewById(R.id.offer_four_price_text);

        TextView offer_five_quantity_text = view.findViewById(R.id.offer_five_quantity_text);
        TextView offer_five_price_text = view.findViewById(R.id.offer_five_price_text);

        // Without a product nothing is written. Each tier is formatted on its own, so tier two
        // shows its own quantity and price even when tier one is zero; no tier is skipped or
        // hidden.
        if (product != null) {
            offer_one_quantity_text.setText(ADGString.DecimalFormat(product.getOfferByQuantityOne()));
            offer_one_price_text.setText(ADGString.DecimalFormat(product.getOfferByQuantityPriceOne()));

            offer_two_quantity_text.setText(ADGString.DecimalFormat(product.getOfferByQuantityTwo()));
            offer_two_price_text.setText(ADGString.DecimalFormat(product.getOfferByQuantityPriceTwo()));

            offer_three_quantity_text.setText(ADGString.DecimalFormat(product.getOfferByQuantityThree()));
            offer_three_price_text.setText(ADGString.DecimalFormat(product.getOfferByQuantityPriceThree()));

            offer_four_quantity_text.setText(ADGString.DecimalFormat(product.getOfferByQuantityFour()));
            offer_four_price_text.setText(ADGString.DecimalFormat(product.getOfferByQuantityPriceFour()));

            offer_five_quantity_text.setText(ADGString.DecimalFormat(product.getOfferByQuantityFive()));
            offer_five_price_text.setText(ADGString.DecimalFormat(product.getOfferByQuantityPriceFive()));
        }
        return view;
    }
}
