/*
 * Shows a product's details and its purchase history for the customer of the temporary order, with
 * a spinner to pick the year. onCreate sets up the toolbar and back handling and reads the product
 * reference from the intent. Each onResume reloads the customer, product and available years and
 * refills the views, which in turn places a FragmentHistoric for the chosen year. The save menu
 * item sends the product to the manual add form when a temporary order exists. Back presses and
 * the toolbar's navigation button both leave through closeWindow to the products list.
 */
package com.pelranix.sdmv2.updates.historic;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.views.forms.OrderAddProductManualForm;
import com.pelranix.sdmv2.views.lists.ProductsList;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.List;

public class ProductHistoricActivity extends SDMActivity {

	TextView TextViewCustomerName, TextViewProductName, TextViewProductReference, TextViewProductUnit;
	TextView TextViewProductBrand, TextViewProductFormat, TextViewProductPrice;
	ImageView ImageViewOffer;
	Spinner spinnerYears;

	CustomersController customer;
	ProductsController product;
	String productReference;
	List<String> years;
	String[] _ProductFormats;
	/**
	 * Set by getCustomer during onResume and later used by addProductToOrder to check whether a
	 * temporary order exists.
	 */
	OrdersHeaderModel orderHeaderTemporary;

	/**
	 * Always enabled, so the system back action is replaced by closeWindow.
	 */
	private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			closeWindow();
		}
	};

	@Override
	protected void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);

		setContentView(R.layout.historic_layout);

		getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("Historial");
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(view -> closeWindow());

		// Takes the product_reference extra trimmed, or an empty string when there are no extras
		// or the key is absent; every later query uses this value.
		productReference = getIntent().getExtras() != null && getIntent().getExtras().containsKey("product_reference") ?
				getIntent().getExtras().getString("product_reference", "").trim() : "";

		// Format names, indexed by the product's format number in setValueToObjectView.
		_ProductFormats = getResources().getStringArray(R.array.array_products_format);

		linkObjectView();
	}

	private void linkObjectView() {
		TextViewCustomerName = findViewById(R.id.TextViewCustomerName);
		TextViewProductName = findViewById(R.id.TextViewProductName);
		TextViewProductReference = findViewById(R.id.TextViewProductReference);
		TextViewProductUnit = findViewById(R.id.TextViewProductUnit);
		TextViewProductBrand = findViewById(R.id.TextViewProductBrand);
		TextViewProductFormat = findViewById(R.id.TextViewProductFormat);
		TextViewProductPrice = findViewById(R.id.TextViewProductPrice);
		ImageViewOffer = findViewById(R.id.imageViewOffer);
		spinnerYears = findViewById(R.id.spinnerYears);
	}

	public void closeWindow() {
		new ADGCloseAndStartActivity(this, false, ProductsList.class, R.string.app_name_large);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading here rather than in onCreate refreshes the screen each time it returns to the
		// front and also places a new history fragment.
		displayData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_list_product_historic, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.item_save) {
			addProductToOrder();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void displayData() {
		customer = getCustomer();
		product = getProduct();
		// Customer and product must be loaded before setValueToObjectView, which dereferences
		// both.
		years = getYears();

		setValueToObjectView();
	}

	private void setValueToObjectView() {
		TextViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
		TextViewProductName.setText(product.getProductCode() + " - " + product.getProductName());
		TextViewProductReference.setText(product.getProductReference());
		TextViewProductUnit.setText(product.getProductUnitName());
		TextViewProductBrand.setText(product.getProductBrandName());
		// The format number must be a valid index into _ProductFormats, for example 0 for its
		// first entry.
		TextViewProductFormat.setText(_ProductFormats[product.getProductFormat()]);
		TextViewProductPrice.setText("RD$ " + ADGString.DecimalFormat(product.getProductFourthPrice()));
		// INVISIBLE rather than GONE keeps the icon's space in the layout when there is no offer.
		ImageViewOffer.setVisibility(product.getProductOffer() == 0 ? View.INVISIBLE : View.VISIBLE);

		// When years are on record the spinner drives the fragment; otherwise the current year
		// from DateTime is shown directly.
		if (years != null && years.size() > 0) {
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, years);

			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerYears.setAdapter(dataAdapter);
			spinnerYears.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Runs for every selection, including the initial one the Spinner reports once
					// laid out, so the first listed year loads without user input.
					addFragmentHistoric(
							customer.getCustomerCode(),
							productReference,
							parent.getItemAtPosition(position).toString()
					);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			addFragmentHistoric(
					customer.getCustomerCode(),
					productReference,
					DateTime.getYear()
			);
		}
	}

	private CustomersController getCustomer() {
		orderHeaderTemporary = new OrdersHeaderModel(this, deviceSetting);
		// The customer code comes from the temporary order header, not from the intent.
		OrdersHeaderController ordersHeaderController = orderHeaderTemporary.getOrderHeaderTemporary();

		CustomersModel customerModel = new CustomersModel(this, deviceSetting);
		return customerModel.getCustomerByCodeNew(ordersHeaderController.getOrderCustomerCode(), true, null);
	}

	private ProductsController getProduct() {
		ProductsModel productsModel = new ProductsModel(this, deviceSetting);
		List<ProductsController> products = productsModel.getProductsByNameOrReference(productReference, true, null, 1);

		// Takes the first match, so the query must return at least one product or get(0) throws
		// IndexOutOfBoundsException.
		return products.get(0);
	}

	private List<String> getYears(){
		DetailsOfTheOrdersModel detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(this, deviceSetting);
		// Only the product reference is passed, so the year list is not narrowed by customer here.
		return detailsOfTheOrdersModel.getOrdersYearsList(productReference);
	}

	private void addProductToOrder() {
		// Keys and values travel as two parallel arrays in the extras list, paired by index.
		String[] keysOrder = new String[]{"product_reference"};
		String[] valuesOrder = new String[]{productReference};
		ArrayList<String[]> putExtras = new ArrayList<>();
		putExtras.add(keysOrder);
		putExtras.add(valuesOrder);

		// A count above zero means a temporary order exists; only then is the product checked and
		// possibly sent to the form.
		if (orderHeaderTemporary.existsOrderTemporary() > 0) {
			// The form opens only when this check returns true; when it returns false nothing
			// happens here.
			if (OrdersRepository.checkIfProductCantBeSold(productReference)) {
				new ADGCloseAndStartActivity(this, false, OrderAddProductManualForm.class, R.string.app_name_large, putExtras);
			}
		} else {
			FancyToast.makeText(this, getString(R.string.toast_not_exists), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
		}
	}

	/**
	 * Each call builds fresh arguments, including the company catalog code from the inherited
	 * deviceSetting, and a new FragmentHistoric, so the history is queried again.
	 */
	private void addFragmentHistoric(String customerCode, String productReference, String year){
		Bundle bundle = new Bundle();
		bundle.putString("customerCode", customerCode);
		bundle.putString("productReference", productReference);
		bundle.putString("year", year);
		bundle.putString("company_catalog_code", deviceSetting.getDeviceSettingCompanyCatalogCode());

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		FragmentHistoric fragmentHistoric = (FragmentHistoric) getSupportFragmentManager().findFragmentByTag("expandableList_fragment");

		// Adds the fragment the first time; later calls replace the tagged one, so the container
		// never holds two history lists.
		if (fragmentHistoric == null) {
			fragmentHistoric = new FragmentHistoric();
			fragmentHistoric.setArguments(bundle);
			fragmentTransaction.add(R.id.expandableList_fragment, fragmentHistoric, "expandableList_fragment");
		}else {
			fragmentHistoric = new FragmentHistoric();
			fragmentHistoric.setArguments(bundle);
			fragmentTransaction.replace(R.id.expandableList_fragment, fragmentHistoric, "expandableList_fragment");
		}

		// Commit only schedules the transaction; the new fragment runs its queries in onCreate
		// once the transaction executes.
		fragmentTransaction.commit();
	}
}
