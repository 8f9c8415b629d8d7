/*
 * Runs the screen for editing a product return that is still in progress, kept as a temporary
 * header and temporary detail rows in ReturnModel. Each onResume rebuilds the models and loads the
 * header, the warehouse product list, the customer, the reason types and the customer's invoices,
 * then fills the form. Text watchers copy every edit of invoice code, date, reason and note into
 * returnModel. Products picked in a multi-select search dialog become ReturnItems with quantity 1,
 * saved as temporary details, and the list and totals are then redrawn. Finalizing inserts the
 * header, deletes the temporary data, optionally syncs, and opens the customer dashboard with the
 * new return id; cancelling deletes the temporary data and goes back to the returns list.
 */
package com.pelranix.sdmv2.updates.returns;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.controllers.UsersCompaniesController;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.system.UsersCompaniesModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.objectives.distribution.KeyPairBoolData;
import com.pelranix.sdmv2.updates.sync.ReturnSync;
import com.pelranix.sdmv2.updates.sync.SyncBaseModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReturnActivity extends SDMActivity implements View.OnClickListener {

    /**
     * Enabled from the start, so the system back gesture goes through closeActivity and opens
     * ReturnsListActivity instead of just finishing this screen.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeActivity();
        }
    };
    /**
     * Assigned only in onResume through setActivity(this), so getActivity() returns null before
     * the first resume; every helper that passes getActivity() depends on that order.
     */
    Activity activity;
    TextView textViewCustomerName,
            textViewProductsTotal,
            textViewPriceTotal,
            textViewQtyTotal;
    EditText editTextInvoiceCode,
            editTextInvoiceDate,
            editTextReason,
            editTextNote;
    ListView returnDetailsList;
    ProductsModel productsModel;
    /**
     * Recreated on every onResume, so the watchers and dialogs always write through the instance
     * built on the latest resume.
     */
    ReturnModel returnModel;
    ReturnDetailAdapter returnDetailAdapter;
    ReturnTypeAdapter returnTypeAdapter;
    ReturnHeader returnHeader;
    CustomersController customer;
    ArrayList<ProductsController> products;
    ArrayList<ReceivableInvoicesController> receivableInvoicesControllers;
    /**
     * Invoice chosen in the invoice search dialog. It survives later resumes, and each setReturn
     * call copies its code and date over the header's values.
     */
    ReceivableInvoicesController invoice;
    Spinner reasonTypeSpinner;
    /**
     * Set by the date picker, and recomputed from the invoice date field each time products are
     * added, whatever the source of that date.
     */
    long invoiceDays;
    /**
     * Id returned by returnModel.insert when the return is finalized; the dashboard bundle sends
     * it under the "print" key.
     */
    long return_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return);

        // Registered with this activity as lifecycle owner, so the callback is removed
        // automatically when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeActivity());

        textViewCustomerName = findViewById(R.id.textViewCustomerName);
        textViewProductsTotal = findViewById(R.id.textViewProductsTotal);
        textViewPriceTotal = findViewById(R.id.textViewPriceTotal);
        textViewQtyTotal = findViewById(R.id.textViewQtyTotal);

        ImageButton btnAddProduct = findViewById(R.id.btnAddProduct);
        ImageButton btnInvoiceDate = findViewById(R.id.btnInvoiceDate);

        editTextInvoiceDate = findViewById(R.id.editTextInvoiceDate);
        editTextInvoiceCode = findViewById(R.id.editTextInvoiceCode);
        editTextReason = findViewById(R.id.editTextReason);
        editTextNote = findViewById(R.id.editTextNote);

        returnDetailsList = findViewById(R.id.returnDetailsList);
        reasonTypeSpinner = findViewById(R.id.reasonTypeSpinner);

        Button buttonExit = findViewById(R.id.buttonExit);
        Button buttonCancel = findViewById(R.id.buttonCancel);
        Button buttonFinalize = findViewById(R.id.buttonFinalize);

        btnAddProduct.setOnClickListener(this);
        btnInvoiceDate.setOnClickListener(this);
        buttonExit.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        buttonFinalize.setOnClickListener(this);

        // When the setting equals 1, the price total and the price column header are hidden;
        // INVISIBLE keeps their space, so the layout does not shift.
        if (settingsController.getNot_show_amounts_in_returns() == 1) {
            textViewPriceTotal.setVisibility(View.INVISIBLE);
            findViewById(R.id.textViewProductPrice).setVisibility(View.INVISIBLE);
        }

        // returnModel does not exist yet in onCreate. These watchers only fire once onResume has
        // built it, and the first time is the setText calls in setReturn, which copy the loaded
        // header values back into the model, trimmed.
        editTextInvoiceCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                returnModel.setInvoiceCode(s.toString().trim());
            }
        });

        editTextInvoiceDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                returnModel.setInvoiceDate(s.toString().trim());
            }
        });

        editTextReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                returnModel.setReturnReason(s.toString().trim());
            }
        });

        editTextNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                returnModel.setReturnNote(s.toString().trim());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_return, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the invoice search item is handled here; any other item goes to the superclass.
        if (item.getItemId() == R.id.item_search_invoice) {
            searchInvoices();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Order matters. The activity must be set before the models are built because they receive
        // getActivity(), productsModel must exist before setProducts, and returnHeader must be
        // loaded before setCustomerDetails and setReturn read it.
        setActivity(this);
        returnModel = new ReturnModel(getActivity());
        returnHeader = returnModel.getHeaderTemp();
        productsModel = new ProductsModel(getActivity(), deviceSetting);

        setProducts();
        setCustomerDetails();
        setReasonTypes();
        setReturn();

        ReceivableInvoicesModel receivableInvoicesModel = new ReceivableInvoicesModel(getActivity(), deviceSetting);
        // Starts as an empty list so that, with no customer, searchInvoices finds nothing and
        // shows the "Sin facturas" message instead of failing on null.
        receivableInvoicesControllers = new ArrayList<>();
        // Uses the customer that setCustomerDetails just resolved, so this query must run after
        // that call.
        if (customer != null) {
            receivableInvoicesControllers = receivableInvoicesModel.getAllArrayList(customer.getCustomerCode(), false);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void setCustomerDetails() {
        // With no temporary header, customer stays as it was, so on a first resume it is null and
        // no invoices are loaded.
        if (returnHeader != null) {
            CustomersModel customerModel = new CustomersModel(getActivity(), deviceSetting);
            customer = customerModel.getCustomerByCodeNew(returnHeader.getCustomer_code(), true, null);

            if (customer != null) {
                textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
            }
        }
    }

    private void setProducts() {
        // The first session value and the device's company code select the user-company record;
        // its warehouse code limits which products the search dialog offers.
        String[] session = getSessionVars();
        UsersCompaniesModel userCompanyModel = new UsersCompaniesModel(getActivity());
        UsersCompaniesController userCompany = userCompanyModel.getUsersCompanies(deviceSetting.getDeviceSettingCompanyCode(), session[0]);
        products = productsModel.getAllProductsArrayList("", null, null, userCompany.getWarehouseCode(), 1);
    }

    @Override
    public void onClick(View v) {
        // Each of the five buttons registered in onCreate maps to one action; other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.btnAddProduct:
                openSearchDialog();
                break;
            case R.id.btnInvoiceDate:
                setInvoiceDate();
                break;
            case R.id.buttonCancel:
                cancelReturnInProcess();
                break;
            case R.id.buttonExit:
                closeActivity();
                break;
            case R.id.buttonFinalize:
                finalizeReturnInProcess();
                break;
            default:
                break;
        }
    }

    private void setInvoiceDate() {
        // DatePicker months are zero-based, so the initial month is lowered by one and the picked
        // month is raised by one. For example, month index 2 and day 5 become "03" and "05",
        // giving a year-03-05 string in the yyyy-MM-dd form that DaysBetween parses.
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                activity,
                (datePicker, year, month, dayOfMonth) -> {
                    editTextInvoiceDate.setText(
                            year
                                    + "-"
                                    + String.format(Locale.getDefault(), "%02d", (month + 1))
                                    + "-"
                                    + String.format(Locale.getDefault(), "%02d", dayOfMonth)
                    );
                    // Invoices older than 30 days are returned without ITBIS
                    invoiceDays = DateTime.DaysBetween(editTextInvoiceDate.getText().toString().trim(), DateTime.getDate(), "yyyy-MM-dd");
                    // Both flags switch at the same boundary: 30 days sets both to 1, and 31 days
                    // sets both to 0.
                    returnModel.setItemsItbis((invoiceDays > 30) ? 0 : 1);
                    returnModel.setHeaderItbis((invoiceDays <= 30) ? 1 : 0);
                },
                Integer.parseInt(DateTime.getYear()),
                (Integer.parseInt(DateTime.getMonth()) - 1),
                Integer.parseInt(DateTime.getDay())
        );
        datePickerDialog.show();

    }

    private void openSearchDialog() {
        // Both fields are required before searching. The date is needed because
        // insertProductsBySearch computes the invoice age from it, and the code is copied into
        // every new item.
        if (editTextInvoiceCode.getText().toString().trim().isEmpty()) {
            CreateDialog.MessageAlert(getActivity(), "Factura inválida", "Se debe especificar la factura.");
        } else if (editTextInvoiceDate.getText().toString().trim().isEmpty()) {
            CreateDialog.MessageAlert(getActivity(), "Fecha inválida", "Se debe especificar la fecha de la factura.");
        } else {
            search();
        }
    }

    public void search() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.alert_dialog_listview_search, (ViewGroup) getActivity().findViewById(R.id.parent_layout));
        builder.setView(view);

        ListView listView = view.findViewById(R.id.alertSearchListView);
        ImageButton btnSearch = view.findViewById(R.id.btnSearch);
        EditText editText = view.findViewById(R.id.alertSearchEditText);

        // Several products can be ticked in one visit; the adapter records each choice in the
        // item's selected flag.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setFastScrollEnabled(false);

        KeyPairBoolData keyPairBoolData;
        List<KeyPairBoolData> listArray = new ArrayList<>();

        // Each product becomes a row whose code is the product reference. insertProductsBySearch
        // later uses that reference for both the duplicate check and the product lookup.
        for (int i = 0; i < products.size(); i++) {
            keyPairBoolData = new KeyPairBoolData();

            keyPairBoolData.setId(i + 1);
            keyPairBoolData.setProduct_code(products.get(i).getProductCode());
            keyPairBoolData.setCode(products.get(i).getProductReference());
            keyPairBoolData.setName(products.get(i).getProductReference() + " - " + products.get(i).getProductName());
            keyPairBoolData.setSelected(false);

            listArray.add(keyPairBoolData);
        }

        // The adapter's listener is insertProductsBySearch. It always receives the whole listArray
        // and relies on each row's selected flag.
        SearchAdapter searchAdapter = new SearchAdapter(getApplicationContext(), listArray, this::insertProductsBySearch);
        listView.setAdapter(searchAdapter);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // OK cancels the dialog, and cancelling (including back or a touch outside) runs the
        // cancel listener, which hands the selections to insertProductsBySearch.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.cancel());

        builder.setOnCancelListener(dialog -> searchAdapter.listener.onItemsSelected(listArray));

        AlertDialog alertDialog = builder.show();
        // The search button delivers the selections itself and then calls dismiss, which does not
        // fire the cancel listener, so the rows are not handed over twice.
        btnSearch.setOnClickListener((View view1) -> {
            searchAdapter.listener.onItemsSelected(listArray);

            if (alertDialog != null) alertDialog.dismiss();
        });
    }

    /**
     * Recomputes the invoice age, then builds one ReturnItem for each selected product that is not
     * yet a detail row and that the product lookup finds. The batch is saved, and the list is
     * redrawn only if the insert reports success. A null or empty list does nothing.
     */
    public void insertProductsBySearch(List<KeyPairBoolData> items) {
        if (items != null && !items.isEmpty()) {
            ArrayList<ReturnItem> returnItems = new ArrayList<>();
            ReturnItem returnItem;
            ProductsController product;

            // Recomputed here because the date may have been typed or restored from the header
            // rather than picked, so the ITBIS flags follow the date field as it is now.
            invoiceDays = DateTime.DaysBetween(editTextInvoiceDate.getText().toString().trim(), DateTime.getDate(), "yyyy-MM-dd");
            returnModel.setItemsItbis((invoiceDays > 30) ? 0 : 1);
            returnModel.setHeaderItbis((invoiceDays <= 30) ? 1 : 0);

            for (int i = 0; i < items.size(); i++) {
                // The check against existing temporary details by reference keeps each product to
                // a single row, so picking an already added product again adds nothing.
                if (items.get(i).isSelected() && returnModel.getDetailTemp(items.get(i).getCode()) == null) {
                    product = productsModel.getProductByReferenceWithoutExistence(items.get(i).getCode(), true, null, 1);

                    if (product != null) {
                        returnItem = new ReturnItem();
                        // Depends on returnHeader being non-null; the item takes its return id and
                        // company id from the header loaded on resume.
                        returnItem.setReturn_id(returnHeader.getReturn_id());
                        returnItem.setCompany_id(returnHeader.getCompany_id());
                        returnItem.setInvoice_code(editTextInvoiceCode.getText().toString().trim());
                        returnItem.setProduct_reference(product.getProductReference());
                        returnItem.setProduct_name(product.getProductName());
                        // New rows start at quantity 1, with the product's current price and tax
                        // percent.
                        returnItem.setItem_quantity(1);
                        returnItem.setItem_price(product.getProductPrice());

                        // For example, an invoice 45 days old gives the item ITBIS flag 0, and one
                        // 10 days old gives 1.
                        if (invoiceDays > 30) {
                            returnItem.setItbis(0);
                        } else {
                            returnItem.setItbis(1);
                        }

                        returnItem.setItem_tax_percent(product.getProductTaxPercent());
                        returnItems.add(returnItem);
                    }
                }
            }

            if (returnModel.insertDetailsTemp(returnItems)) {
                setList();
            }
        }
    }

    /**
     * A selected invoice overrides the header's invoice code and date before the fields are
     * filled. The setText calls then trigger the watchers, so the model receives the same values.
     */
    private void setReturn() {
        if (returnHeader != null) {
            if (invoice != null) {
                returnHeader.setInvoice_code(invoice.getInvoiceCode());
                returnHeader.setInvoice_date(invoice.getInvoiceDate());
            }

            editTextInvoiceCode.setText(returnHeader.getInvoice_code());
            editTextInvoiceDate.setText(returnHeader.getInvoice_date());
            editTextReason.setText(returnHeader.getReason());
            editTextNote.setText(returnHeader.getNote());

            setList();
        }
    }

    /**
     * Builds a fresh adapter from the temporary details on every call and passes itself as the
     * adapter's refresh callback. When the details are empty and an adapter exists, the adapter is
     * cleared and the totals drop to zero; when no adapter was ever made, the views are left
     * untouched.
     */
    private void setList() {
        ArrayList<ReturnItem> returnItems = returnModel.getDetailsTemp();

        if (returnItems != null && !returnItems.isEmpty()) {
            returnDetailAdapter = new ReturnDetailAdapter(getActivity(), returnItems, this::setList, settingsController);
            returnDetailsList.setAdapter(returnDetailAdapter);

            setTotals(returnItems);
        } else if (returnDetailAdapter != null) {
            returnDetailAdapter.clear();
            returnDetailAdapter.notifyDataSetChanged();

            setTotals(returnItems);
        }
    }

    private void cancelReturnInProcess() {
        CreateDialog.YesNo(
                getActivity(),
                "Cancelar devolución",
                "¿Desea cancelar la devolución en proceso?",
                () -> {
                    // Header and details are both deleted before leaving, so the next visit to
                    // this screen finds no return in progress.
                    returnModel.deleteAllHeaderTemp();
                    returnModel.deleteAllDetailsTemp();
                    closeActivity();
                }
        );
    }

    private void closeActivity() {
        new ADGCloseAndStartActivity(this, false, ReturnsListActivity.class, R.string.app_name_large);
    }

    private void finalizeReturnInProcess() {
        // Deferred so that it reads return_id when it runs, after the confirmation lambda has
        // stored the inserted id. The customer code comes from the header loaded on resume.
        Runnable closeActivity = () -> {
            Bundle bundle = new Bundle();
            bundle.putString("customer_code", returnHeader.getCustomer_code());
            bundle.putLong("print", return_id);
            bundle.putBoolean("print_return", true);

            new ADGCloseAndStartActivity(getActivity(), false, CustomerDashActivity.class, R.string.app_name_large, bundle);
        };

        // The checks run in this order: invoice code, then invoice date, then at least one detail
        // row. Only the first failing check shows its message.
        if (editTextInvoiceCode.getText().toString().trim().isEmpty()) {
            CreateDialog.MessageAlert(getActivity(), "Factura inválida", "Se debe especificar la factura.");
        } else if (editTextInvoiceDate.getText().toString().trim().isEmpty()) {
            CreateDialog.MessageAlert(getActivity(), "Fecha inválida", "Se debe especificar la fecha de la factura.");
        } else if (returnModel.getDetailsTemp() != null && !returnModel.getDetailsTemp().isEmpty()) {
            CreateDialog.YesNo(
                    getActivity(),
                    "Finalizar devolución",
                    "¿Desea finalizar la devolución en proceso?",
                    () -> {
                        return_id = 0;
                        // getHeaderTemp is read again here, so the insert uses the header as the
                        // watchers last updated it. The temporary rows are deleted right after,
                        // whatever id comes back.
                        return_id = returnModel.insert(returnModel.getHeaderTemp());
                        returnModel.deleteAllDetailsTemp();
                        returnModel.deleteAllHeaderTemp();

                        // With sync enabled, an available network runs ReturnSync with
                        // closeActivity as its completion; with no network, a toast is shown and
                        // the screen closes anyway. With sync disabled, it closes at once.
                        if (settingsController.getSyncTransactionCompleted() == 1) {
                            Connectivity.isNetworkAvailable(
                                    getActivity(),
                                    false,
                                    false,
                                    () -> {
                                        // The shared static sync log is reset before this sync
                                        // starts.
                                        SyncBaseModel.syncLog = null;
                                        new ReturnSync(
                                                getActivity(),
                                                host.getHostID(),
                                                null,
                                                closeActivity
                                        );
                                    },
                                    () -> {
                                        FancyToast.makeText(getActivity(), "No existe conexión a Internet o Plan de datos para el dispositivo.", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                                        closeActivity.run();
                                    }
                            );
                        } else {
                            closeActivity.run();
                        }
                    },
                    R.mipmap.ic_accept_green
            );
        } else {
            CreateDialog.MessageAlert(getActivity(), "Sin productos", "Debe agregar productos a la devolución.");
        }
    }

    /**
     * Counts rows, adds up quantities, and adds each row's price once, without multiplying by
     * quantity. For example, a row priced 10.00 with quantity 3 and a row priced 5.50 with
     * quantity 1 give 2 products, quantity 4 and a price total of 15.50. Null or empty input shows
     * zeros.
     */
    private void setTotals(ArrayList<ReturnItem> returnItems) {
        int productsTotal = 0, qtyTotal = 0;
        double priceTotal = 0;

        if (returnItems != null && !returnItems.isEmpty()) {
            productsTotal = returnItems.size();

            for (ReturnItem returnItem : returnItems) {
                priceTotal += returnItem.getItem_price();
                qtyTotal += returnItem.getItem_quantity();
            }
        }

        textViewProductsTotal.setText(String.valueOf(productsTotal));
        // The grouped two-decimal format follows the default locale; for example, 1234.5 shows as
        // "1,234.50" in an English locale.
        textViewPriceTotal.setText(String.format(Locale.getDefault(), "%,.2f", priceTotal));
        textViewQtyTotal.setText(String.valueOf(qtyTotal));
    }

    /**
     * Lists the invoices loaded for the customer on resume, each row carrying its full invoice
     * object. Picking one replaces the invoice field and refreshes the form through setReturn.
     */
    private void searchInvoices() {
        if (receivableInvoicesControllers != null && !receivableInvoicesControllers.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.alert_dialog_listview_search_invoice, (ViewGroup) getActivity().findViewById(R.id.parent_layout));
            builder.setView(view);

            ListView listView = view.findViewById(R.id.alertSearchListView);
            EditText editText = view.findViewById(R.id.alertSearchEditText);

            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setFastScrollEnabled(false);

            KeyPairBoolDataInvoice keyPairBoolDataInvoice;
            List<KeyPairBoolDataInvoice> listArrayInvoices = new ArrayList<>();

            for (int i = 0; i < receivableInvoicesControllers.size(); i++) {
                keyPairBoolDataInvoice = new KeyPairBoolDataInvoice();

                keyPairBoolDataInvoice.setId(i + 1);
                keyPairBoolDataInvoice.setCode(receivableInvoicesControllers.get(i).getInvoiceCode());
                keyPairBoolDataInvoice.setName(receivableInvoicesControllers.get(i).getCustomerCode() + " - " + receivableInvoicesControllers.get(i).getInvoiceCode());
                keyPairBoolDataInvoice.setReceivableInvoice(receivableInvoicesControllers.get(i));
                keyPairBoolDataInvoice.setSelected(false);

                listArrayInvoices.add(keyPairBoolDataInvoice);
            }

            SearchInvoiceAdapter searchInvoiceAdapter = new SearchInvoiceAdapter(getApplicationContext(), listArrayInvoices,
                    (List<KeyPairBoolDataInvoice> items) -> {
                        for (KeyPairBoolDataInvoice invoiceItem : items) {
                            if (invoiceItem.isSelected()) {
                                invoice = invoiceItem.getReceivableInvoice();
                                setReturn();
                            }
                        }
                    }
            );
            listView.setAdapter(searchInvoiceAdapter);

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    searchInvoiceAdapter.getFilter().filter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // The "Aceptar" button cancels the dialog, which runs the cancel listener and applies
            // the selections.
            builder.setNegativeButton("Aceptar", (dialog, which) -> dialog.cancel());

            builder.setOnCancelListener(dialog -> searchInvoiceAdapter.listener.onItemsSelected(listArrayInvoices));

            AlertDialog alertDialog = builder.show();
            // Assigned after show() so that it can dismiss the existing dialog. It applies the
            // selections directly, because dismiss does not run the cancel listener.
            searchInvoiceAdapter.runnableCloseDialog = () -> {
                searchInvoiceAdapter.listener.onItemsSelected(listArrayInvoices);

                if (alertDialog != null) alertDialog.dismiss();
            };
        } else {
            CreateDialog.MessageAlert(getActivity(), "Sin facturas", "No hay facturas disponibles para este cliente.");
        }
    }

    /**
     * A setting of 0 hides the spinner and keeps the free-text reason; a setting of 1 loads the
     * return types and, if any exist, hides the reason input and uses the spinner instead. Any
     * other value leaves both views as the layout defines them.
     */
    public void setReasonTypes() {
        if (settingsController.getUse_default_return_types() == 0) {
            reasonTypeSpinner.setVisibility(View.GONE);
        } else if (settingsController.getUse_default_return_types() == 1) {
            ArrayList<ReturnType> returnTypes = returnModel.getReturnTypes();

            // With no types configured, the spinner is hidden and the free-text reason stays
            // visible as a fallback.
            if (returnTypes.isEmpty()) {
                reasonTypeSpinner.setVisibility(View.GONE);
            } else {
                findViewById(R.id.inputLayout).setVisibility(View.GONE);
                returnTypeAdapter = new ReturnTypeAdapter(getApplicationContext(), returnTypes);
                reasonTypeSpinner.setAdapter(returnTypeAdapter);
                reasonTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The choice goes to returnModel and also to returnHeader. A later
                        // setReturn, such as after picking an invoice, then refills the hidden
                        // reason field with this type's name rather than an older value. Setting
                        // editTextNote also runs its watcher, which writes the same note again.
                        ReturnType returnType = (ReturnType) parent.getItemAtPosition(position);

                        if (returnType != null) {
                            returnModel.setReturnReason(returnType.getReturn_type_name());
                            returnModel.setReturnNote(returnType.getReturn_type_note());

                            editTextNote.setText(returnType.getReturn_type_note());

                            returnHeader.setReason(returnType.getReturn_type_name());
                            returnHeader.setNote(returnType.getReturn_type_note());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }
    }
}
