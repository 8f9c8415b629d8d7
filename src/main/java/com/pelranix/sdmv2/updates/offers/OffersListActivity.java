/*
 * Shows one product and the deals attached to its reference, and lets the user open a chosen deal.
 * onCreate reads the product reference and transaction from the intent extras. linkObjectView then
 * binds the views, and fillObjectFromDatabase loads the first matching product, its deals and the
 * list adapter. Tapping a deal sends the product reference, transaction and deal id to OfferView
 * through ADGCloseAndStartActivity. System back and the toolbar's navigation button both return to
 * ProductsList, and the transaction read at creation is passed on unchanged to every screen opened
 * from here.
 */
package com.pelranix.sdmv2.updates.offers;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.HeaderDealsController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.models.inventoryAndBilling.HeaderDealsModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.views.lists.ProductsList;

import java.util.ArrayList;
import java.util.List;

public class OffersListActivity extends SDMActivity {

    ListView OffersProductsList;

    /**
     * Stays empty when the intent has no product_reference extra, otherwise holds the trimmed
     * extra; it is the key for both the product lookup and the deals lookup.
     */
    String ProductReference="";
    /**
     * Defaults to 1 when the extra is missing, and is forwarded as a string in every extras list
     * built below.
     */
    int transaction = 1;
    TextView textViewProductName, textViewProductReference, textViewProductPrice;

    ProductsController product;

    ArrayList<HeaderDealsController> headerDeals;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_offers);

        // Registered with this activity as owner and enabled from the start, so system back runs
        // closeWindows instead of the default behaviour.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        // Set up the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Ofertas");
        setSupportActionBar(toolbar);

        // Add back button functionality
        toolbar.setNavigationOnClickListener(view -> closeWindows());


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("product_reference"))
                ProductReference = bundle.getString("product_reference", "").trim();
            // The transaction extra arrives as a string and is parsed; a non-numeric value makes
            // parseInt throw NumberFormatException.
            if (bundle.containsKey("transaction"))
                transaction = Integer.parseInt(bundle.getString("transaction", "1"));
        }

        // Runs after the extras are read, because the database lookups in fillObjectFromDatabase
        // depend on ProductReference and transaction.
        linkObjectView();

    }

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindows();
        }
    };

    private void linkObjectView() {
        OffersProductsList = findViewById(R.id.OffersProductsList);
        textViewProductName = findViewById(R.id.textViewProductName);
        textViewProductReference = findViewById(R.id.textViewProductReference);
        textViewProductPrice = findViewById(R.id.textViewProductPrice);

        fillObjectFromDatabase();
    }


    private void fillObjectFromDatabase() {
        ProductsModel productModel = new ProductsModel(this, deviceSetting);

        List<ProductsController> ListProduct = productModel.getProductsByNameOrReference(ProductReference, true, null, transaction);

        // With no match, the header views keep their layout text and the list gets no adapter and
        // no click listener.
        if (!ListProduct.isEmpty()) {

            // Only the first product returned is used, and it is kept in a field because the click
            // listener reads it later.
            product = ListProduct.get(0);

            textViewProductName.setText(product.getProductName());
            textViewProductReference.setText(product.getProductReference());
            textViewProductPrice.setText("RD$"+product.getProductPrice());

            HeaderDealsModel headerDealsModel = new HeaderDealsModel(this, deviceSetting);
            // Deals are looked up by the reference taken from the intent, while the click extras
            // below use the reference of the loaded product.
            headerDeals = headerDealsModel.getHeaderDealsList(ProductReference);

            OffersAdapter offersAdapter = new OffersAdapter(this, headerDeals);
            OffersProductsList.setAdapter(offersAdapter);


            OffersProductsList.setOnItemClickListener((adapterView, view, position, id) -> {

                String[] keysOffer = new String[3];
                String[] valuesOffer = new String[3];

                // position indexes headerDeals, the same list handed to the adapter, so the
                // clicked row and the chosen deal stay in step.
                HeaderDealsController headerDeal = headerDeals.get(position);

                // Extras travel as two parallel arrays, keys first and values second, matched by
                // index.
                keysOffer[0] = "product_reference";
                keysOffer[1] = "transaction";
                keysOffer[2] = "deal_id";

                valuesOffer[0] = product.getProductReference();
                valuesOffer[1] = String.valueOf(transaction) ;
                valuesOffer[2] = String.valueOf(headerDeal.getHeaderDealsID());

                ArrayList<String[]> putExtras = new ArrayList<String[]>();
                putExtras.add(keysOffer);
                putExtras.add(valuesOffer);

                // The flag is set to true before the check and cleared only when the check returns
                // true and OfferView is opened; otherwise it stays true.
                OrdersRepository._showDialog = true;
                if (OrdersRepository.checkIfProductCantBeSold(product.getProductReference())) {

                    OrdersRepository._showDialog = false;
                    new ADGCloseAndStartActivity(this, false, (Class<?>) OfferView.class, R.string.app_name_large, putExtras);
                }

            });

        }
    }


    private void closeWindows() {

        String[] keys = new String[2];
        String[] values = new String[2];

        // ProductsList receives order set to "1" and the current transaction, in the same
        // two-array form as the offer extras.
        keys[0] = "order";
        keys[1] = "transaction";

        values[0] = "1";
        values[1] = Integer.toString(transaction);

        ArrayList<String[]> putExtras = new ArrayList<String[]>();
        putExtras.add(keys);
        putExtras.add(values);

        new ADGCloseAndStartActivity(this, false, (Class<?>) ProductsList.class, R.string.app_name_large, putExtras);
    }

    // Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_offers, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the order-in-process item is handled here; any other item goes to the superclass.
        if (item.getItemId() == R.id.item_order_in_process) {
            OrdersRepository.goToOrderInProcess();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
