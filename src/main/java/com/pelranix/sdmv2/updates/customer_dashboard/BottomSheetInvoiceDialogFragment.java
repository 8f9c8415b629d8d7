/*
 * Shows one invoice in a bottom sheet, with its ID, an amount, the number of detail rows and a
 * list of its items. On creation, Load reads the header and items for the transaction in
 * customerAction on a background thread. It then posts back to the main thread, which fills the
 * views and hides the progress bar. The edit and print buttons pass the loaded header's invoice ID
 * to InvoiceRepository, and both do nothing until a header has been loaded.
 */
package com.pelranix.sdmv2.updates.customer_dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.DetailsOfTheInvoiceController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.repositories.InvoiceRepository;
import com.pelranix.sdmv2.utils.adapter.SimpleDividerItemDecoration;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BottomSheetInvoiceDialogFragment extends BottomSheetDialogFragment implements InvoiceDetailAdapter.ActionCallback {

    /**
     * When null, onCreateView loads nothing and the edit and print buttons get no listeners.
     */
    private CustomerAction customerAction;
    private DeviceSettingsController deviceSettings;

    /**
     * These belong to this instance and hold what its own Load wrote.
     */
    private volatile InvoiceHeaderController header;
    /**
     * Written on the executor thread and read on the main thread; setData assumes details is
     * non-null whenever header is.
     */
    private volatile ArrayList<DetailsOfTheInvoiceController> details;

    private TextView id_text, amount_text, quantity_text;
    private RecyclerView detailsRecyclerView;

    private ProgressBar progressBar;

    private LinearLayout content_layout;
    public BottomSheetInvoiceDialogFragment() {
    }

    public void setData(CustomerAction customerAction, DeviceSettingsController deviceSettings) {
        this.customerAction = customerAction;
        this.deviceSettings = deviceSettings;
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
        View view = inflater.inflate(R.layout.bottom_sheet_invoice_info, container, false);

        ImageView btnEdit = view.findViewById(R.id.btnEdit);
        ImageView btnPrint = view.findViewById(R.id.btnPrint);
        id_text = view.findViewById(R.id.id_text);
        amount_text = view.findViewById(R.id.amount_text);
        quantity_text = view.findViewById(R.id.quantity_text);

        detailsRecyclerView = view.findViewById(R.id.detailsRecyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        content_layout = view.findViewById(R.id.content_layout);

        if (customerAction != null) {

            // Content stays hidden behind the progress bar until Load posts back.
            showProgressBar();

            btnEdit.setOnClickListener(v -> edit());
            btnPrint.setOnClickListener(v -> print());

            // this::setData resolves to the no-argument setData as a Runnable, not the public
            // two-argument one.
            Load(getActivity(), customerAction, deviceSettings, this::setData);
        }

        return view;
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        content_layout.setVisibility(View.INVISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        content_layout.setVisibility(View.VISIBLE);
    }

    /**
     * hideProgressBar runs even when header is null, so the sheet always leaves the loading state
     * once Load posts back.
     */
    private void setData() {
        if (header != null) {
            id_text.setText(String.valueOf(header.getInvoiceID()));
            // The amount comes from the last detail row's total amount.
            if (!details.isEmpty()) {
                // Locale.US fixes the separators, e.g. 1234.5 shows as "1,234.50". With no rows the
                // amount text keeps its layout value.
                amount_text.setText(String.format(Locale.US, "%,.2f", details.get(details.size() - 1).getInvoiceItemTotalAmount()));
            }
            // Shows the count of detail rows, not a sum of item quantities.
            quantity_text.setText(String.valueOf(details.size()));

            // This adapter and its divider are set up once for each Load that completes.
            InvoiceDetailAdapter adapter = new InvoiceDetailAdapter(this);
            detailsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            detailsRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(detailsRecyclerView.getContext()));
            detailsRecyclerView.setAdapter(adapter);
            adapter.setDetails(details);
        }

        hideProgressBar();
    }

    private void edit() {
        if (header == null) {
            return;
        }
        // The ID is passed through the static field _InvoiceID, which is set just before
        // editInvoice(), a call that takes no arguments.
        InvoiceRepository._InvoiceID = header.getInvoiceID();
        InvoiceRepository.editInvoice();
    }

    /**
     * Each call makes a new single-thread executor and a Handler on the main looper. The database
     * reads run off the main thread, then the runnable is posted back. If getInvoiceHeader returns
     * an empty list, get(0) throws on the executor thread, nothing is posted, and the progress bar
     * stays visible.
     */
    private void Load(Activity activity, CustomerAction customerAction, DeviceSettingsController deviceSettings, Runnable runnable) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executorService.execute(() -> {
            header = (InvoiceHeaderController) new InvoiceHeaderModel(activity, deviceSettings).getInvoiceHeader(customerAction.getTransaction_id()).get(0);
            details = new DetailsOfTheInvoiceModel(activity, deviceSettings).getAllInvoiceItems(customerAction.getTransaction_id());
            handler.post(() -> {
                if (runnable != null) {
                    runnable.run();
                }
            });
        });
    }

    /**
     * Detail rows report taps here because this fragment is passed as the adapter's callback.
     */
    @Override
    public void onEdit(DetailsOfTheInvoiceController detail) {
        // Clicking a detail row does nothing
    }

    private void print() {
        if (header == null) {
            return;
        }
        // The full invoice is looked up again by the header's ID before it is printed.
        InvoiceRepository.printInvoice(InvoiceRepository.getInvoice(header.getInvoiceID()), true);
    }
}
