/*
 * Shows a customer's owner, RNC, area, route, credit limit, price type and discount in a bottom
 * sheet. The data is passed by setData and read only when the view is created, so setData must
 * come before the sheet is shown. A null customer leaves every field at its layout value. A null
 * area, route or price type shows an empty string.
 */
package com.pelranix.sdmv2.updates.customer_dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.AreasController;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.RoutesController;
import com.pelranix.sdmv2.controllers.TypesPriceController;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetCustomerInfoDialogFragment extends BottomSheetDialogFragment {

    private CustomersController customer;
    private AreasController area;
    private RoutesController route;
    private TypesPriceController typePrice;

    /**
     * The framework recreates fragments through this constructor. Data from setData is not kept in
     * arguments, so a recreated sheet has a null customer and shows the layout defaults.
     */
    public BottomSheetCustomerInfoDialogFragment() {
    }

    /**
     * Only references are stored; calling this after the view exists does not update the shown
     * text.
     */
    public void setData(CustomersController customer, AreasController area, RoutesController route, TypesPriceController typePrice) {
        this.customer = customer;
        this.area = area;
        this.route = route;
        this.typePrice = typePrice;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.bottom_sheet_customer_info, container, false);

        TextView owner_text = view.findViewById(R.id.owner_text);
        TextView rnc_text = view.findViewById(R.id.rnc_text);
        TextView area_text = view.findViewById(R.id.area_text);
        TextView route_text = view.findViewById(R.id.route_text);
        TextView credit_limit_text = view.findViewById(R.id.credit_limit_text);
        TextView price_type_text = view.findViewById(R.id.price_type_text);
        TextView discount_percent_text = view.findViewById(R.id.discount_percent_text);

        if (customer != null) {
            owner_text.setText(customer.getCustomerOwnerOrContact());
            rnc_text.setText(customer.getCustomerRNC());
            // Area and route show as "code - name", e.g. "01 - Norte".
            area_text.setText(area != null ? area.getAreaCode() + " - " + area.getAreaName() : "");
            route_text.setText(route != null ? route.getRouteCode() + " - " + route.getRouteName() : "");
            // Credit limit and discount percent both go through ADGString.DecimalFormat.
            credit_limit_text.setText(ADGString.DecimalFormat(customer.getCustomerCreditLimited()));
            price_type_text.setText(typePrice != null ? typePrice.getTypePricePriceName() : "");
            discount_percent_text.setText(ADGString.DecimalFormat(customer.getCustomerPercentDiscount()));
        }

        return view;
    }

}
