/*
 * Shows the return in progress, meaning the header and items that the model returns from getTemp
 * and getDetailsTemp, and lets the user finish it. Every resume reloads in two background stages:
 * the header comes first, then the items. Both results go back to the main thread before the
 * labels, the reason controls and the list are filled. Swiping a row deletes or edits that item,
 * and the next-action menu item inserts the header. After a successful insert the temporary data
 * is cleared, and the screen either starts a return sync or goes straight to the customer
 * dashboard with print extras. The header field is shared by the loader, the reason spinner
 * listener and the save step.
 */
package com.pelranix.sdmv2.updates.returns_new;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.returns.ReturnModel;
import com.pelranix.sdmv2.updates.returns.ReturnType;
import com.pelranix.sdmv2.updates.returns.ReturnTypeAdapter;
import com.pelranix.sdmv2.updates.sync.ReturnSync;
import com.pelranix.sdmv2.updates.sync.SyncBaseModel;
import com.pelranix.sdmv2.utils.adapter.DividerItemDecoration;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives item edit callbacks from the details adapter through ActionCallback.
 */
public class ReturnSummaryActivity extends SDMActivity implements ReturnNewDetailsAdapter.ActionCallback {
    //Objects
    private ReturnNewModel returnNewModel;
    /**
     * Null until the first load posts its result; the spinner listener and saveReturn then change
     * it in place before it is inserted.
     */
    private ReturnNewHeader returnNewHeader;
    /**
     * Holds the id returned by insert; closeActivity sends it on as the "print" extra, so it only
     * has meaning after a successful save.
     */
    private long return_id;
    private ReturnNewDetailsAdapter returnNewDetailsAdapter;
    //Views
    private ProgressBar progressBar;
    private TextView customer_name;
    private TextView invoice_number;
    private TextView invoice_date;
    private Spinner reasonTypeSpinner;
    private EditText editTextNote;
    private EditText editTextReason;
    /**
     * -1 means no reason type chosen yet; the field outlives reloads so setReasonTypes can restore
     * the same spinner row.
     */
    private int selectedReasonPosition = -1;

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_summary);
        // Add back button action
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        // Kept so that lambdas and runnables can reach the activity through getActivity.
        this.activity = this;

        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation arrow, the add button and back all return to the product list without
        // saving anything.
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        FloatingActionButton btnAddProduct = findViewById(R.id.btnAddProduct);
        btnAddProduct.setOnClickListener(view -> closeWindow());

        progressBar = findViewById(R.id.progressBar);

        customer_name = findViewById(R.id.customer_name);
        invoice_number = findViewById(R.id.invoice_number);
        invoice_date = findViewById(R.id.invoice_date);

        reasonTypeSpinner = findViewById(R.id.reasonTypeSpinner);
        editTextNote = findViewById(R.id.editTextNote);
        editTextReason = findViewById(R.id.editTextReason);

        //Recycler
        returnNewDetailsAdapter = new ReturnNewDetailsAdapter(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(returnNewDetailsAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //Swiped
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                // The row is not removed here; every action in swipedAction, including cancel,
                // reloads the list, which puts the swiped row back if it still exists.
                swipedAction(returnNewDetailsAdapter.getReturnNewItem(viewHolder.getAdapterPosition()));
            }
        };
        ItemTouchHelper touchHelper = new ItemTouchHelper(simpleCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        //Objects
        returnNewModel = new ReturnNewModel(this);
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up items added or changed on other screens.
        load();
    }

    /**
     * Reads returnNewHeader and return_id, so it must only run after a save has set both; it is
     * run directly or passed to ReturnSync.
     */
    Runnable closeActivity = new Runnable() {
        @Override
        public void run() {
            Bundle extras = new Bundle();
            extras.putString("customer_code", returnNewHeader.getCustomer_code());
            extras.putLong("print", return_id);
            extras.putBoolean("print_return", true);
            new ADGCloseAndStartActivity(getActivity(), false, CustomerDashActivity.class, R.string.app_name_large, extras);
        }
    };

    public void closeWindow() {
        // Leaves this screen for the product list, keeping the temporary return as it is.
        new ADGCloseAndStartActivity(this, false, ReturnNewProductListActivity.class, R.string.app_name_large);
    }
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        // INVISIBLE rather than GONE, so the layout does not shift when loading ends.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onEdit(ReturnNewItem returnNewItem) {
        // Only shows the item's reference and name in a message dialog; real editing goes through
        // the swipe dialog.
        CreateDialog.MessageSuccess(this, returnNewItem.getProduct_reference(), returnNewItem.getProduct_name());
    }

    /**
     * Stage one of the reload: fetch the header off the main thread, then post it back and chain
     * loadDetails, so the header is set before the items are shown.
     */
    private void load() {
        showProgressBar();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            ReturnNewHeader returnNewHeader = returnNewModel.getTemp();
            handler.post(() -> {
                // The field is written on the main thread, the only thread that later reads it.
                this.returnNewHeader = returnNewHeader;
                loadDetails();
            });
        });
    }

    private void loadDetails() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            // Items are read on the worker thread; setReturn, including its customer lookup, then
            // runs on the main thread.
            ArrayList<ReturnNewItem> returnItems = returnNewModel.getDetailsTemp();
            handler.post(() -> {
                setReturn();
                // Clearing first keeps a reload from adding the fresh list on top of the old rows.
                returnNewDetailsAdapter.clear();
                returnNewDetailsAdapter.setReturnItems(returnItems);
                hideProgressBar();
            });
        });
    }

    private void setReturn() {
        // With no temporary header the labels and reason controls keep their layout defaults, but
        // the items are still loaded.
        if (returnNewHeader != null) {
            CustomersController customersController = new CustomersModel(this, deviceSetting).getCustomerByCodeNew(returnNewHeader.getCustomer_code(), true, null);
            // Shows "code - name" when the customer is found, otherwise the bare customer code
            // from the header.
            customer_name.setText(customersController != null ? customersController.getCustomerCode() + " - " + customersController.getCustomerName() : returnNewHeader.getCustomer_code());
            invoice_number.setText(returnNewHeader.getInvoice_code());
            invoice_date.setText(returnNewHeader.getInvoice_date());

            setReasonTypes();
        }
    }

    /**
     * Setting 0 hides the spinner and keeps the free-text reason field. Setting 1 with types
     * available hides the free-text field and uses the spinner. Setting 1 with no types hides
     * the spinner and keeps the free-text field. Any other value changes nothing.
     */
    public void setReasonTypes() {
        if (settingsController.getUse_default_return_types() == 0) {
            reasonTypeSpinner.setVisibility(View.GONE);
        } else if (settingsController.getUse_default_return_types() == 1) {
            ArrayList<ReturnType> returnTypes = new ReturnModel(this).getReturnTypes();
            if (returnTypes.isEmpty()) {
                reasonTypeSpinner.setVisibility(View.GONE);
            } else {
                findViewById(R.id.inputLayout).setVisibility(View.GONE);
                ReturnTypeAdapter returnTypeAdapter = new ReturnTypeAdapter(getApplicationContext(), returnTypes);
                reasonTypeSpinner.setAdapter(returnTypeAdapter);
                // Restores the earlier choice only while it is in range; a saved position 4 is
                // ignored if just three types now exist.
                if (selectedReasonPosition >= 0 && selectedReasonPosition < returnTypes.size()) {
                    reasonTypeSpinner.setSelection(selectedReasonPosition);
                }
                // A Spinner reports its current selection after layout, so the header takes a type
                // even if the user never opens the list.
                reasonTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        ReturnType item = (ReturnType) parent.getItemAtPosition(position);
                        if (item != null) {
                            // The note text is replaced only when the position really changes, so
                            // a reload that reports the same row keeps what the user typed.
                            if (position != selectedReasonPosition) {
                                editTextNote.setText(item.getReturn_type_note());
                                selectedReasonPosition = position;
                            }
                            // The header's reason is the type name; its note is overwritten again
                            // from the text field at save time.
                            returnNewHeader.setReturn_type_id(item.getReturn_type_id());
                            returnNewHeader.setReason(item.getReturn_type_name());
                            returnNewHeader.setNote(item.getReturn_type_note());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_return_new_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The next action is the only way to finish the return from this screen.
        if (item.getItemId() == R.id.action_next) {
            saveReturn();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog offers delete, edit or cancel; delete unmarks the product for the invoice and
     * then removes the temporary item, reloading afterwards.
     */
    private void swipedAction(ReturnNewItem returnNewItem) {
        Runnable runnableLoad = this::load;
        CreateDialog.DeleteEditCancel(this, "Seleccione la acción", returnNewItem.getProduct_name() + "\n" + returnNewItem.getProduct_reference(), R.mipmap.ic_editing_order, () -> {
            new ReturnInvoiceProductModel(getActivity()).markAsNotSelected(returnNewItem);
            returnNewModel.deleteDetailTemp(returnNewItem, runnableLoad);
        }, () -> editProduct(returnNewItem), runnableLoad);
    }

    private void editProduct(ReturnNewItem returnNewItem) {
        // Both dialog outcomes reload; only the success path also shows a snackbar naming the
        // product reference.
        ReturnNewItemDialog returnNewItemDialog = new ReturnNewItemDialog(this, returnNewItem, () -> {
            Snackbar.make(findViewById(android.R.id.content), "Producto [" + returnNewItem.getProduct_reference() + "] editado!", Snackbar.LENGTH_SHORT).show();
            load();
        }, this::load);
        returnNewItemDialog.edit();
    }

    private void saveReturn() {
        // With no items, only an alert is shown and nothing is saved.
        if (returnNewDetailsAdapter.getItemCount() > 0) {
            CreateDialog.YesNo(this, "Finalizar devolución", "¿Desea finalizar la devolución en proceso?", () -> {
                // The reason is typed in by hand when the types spinner is hidden (types off or
                // none stored). Otherwise the spinner listener has already set it.
                if (reasonTypeSpinner.getVisibility() == View.GONE) {
                    returnNewHeader.setReason(editTextReason.getText().toString());
                }
                // The note always comes from the text field, which overrides the type note the
                // spinner set.
                returnNewHeader.setNote(editTextNote.getText().toString());
                // An id of 0 or less counts as failure: the temporary data stays and the screen
                // does not move.
                return_id = returnNewModel.insert(returnNewHeader);
                if (return_id > 0) {
                    // Temporary items, then the temporary header, then every product selection are
                    // cleared, so a later return starts empty.
                    returnNewModel.deleteDetailsTemp();
                    returnNewModel.deleteTemp();
                    new ReturnInvoiceProductModel(getActivity()).markAsNotSelected();
                    // Syncing happens only when the setting is exactly 1; any other value leaves
                    // straight away.
                    if (settingsController.getSyncTransactionCompleted() == 1) {
                        syncTransaction();
                    } else {
                        goToReturnList();
                    }
                }
            }, R.mipmap.ic_accept_green);
        } else {
            CreateDialog.MessageAlert(this, getString(R.string.return_empty_product_list_tittle), getString(R.string.return_empty_product_list_message));
        }
    }

    private void goToReturnList() {
        closeActivity.run();
    }

    private void syncTransaction() {
        Connectivity.isNetworkAvailable(getActivity(), false, false, () -> {
            // The shared static sync log is reset before a new ReturnSync is built with
            // closeActivity.
            SyncBaseModel.syncLog = null;
            new ReturnSync(getActivity(), this.host.getHostID(), null, closeActivity);
        }, () -> {
            // Without a connection the saved return stays stored and the screen still moves on
            // after the toast.
            FancyToast.makeText(getActivity(), "No existe conexión a Internet o Plan de datos para el dispositivo.", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
            goToReturnList();
        });
    }
}
