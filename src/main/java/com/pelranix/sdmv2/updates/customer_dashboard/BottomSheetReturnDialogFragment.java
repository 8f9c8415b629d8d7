/*
 * Shows one product return in a bottom sheet. The host calls setData with a CustomerAction before
 * the view is created. onCreateView then shows a progress bar and starts Load, which reads the
 * return header on a background thread and takes its item list from it. The no-argument setData is
 * then posted back to the main thread to fill the invoice, reason and item list views. The print
 * button reloads the return by its id and passes it to ReturnRepository.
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
import com.pelranix.sdmv2.repositories.ReturnRepository;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewHeader;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewItem;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.utils.adapter.SimpleDividerItemDecoration;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BottomSheetReturnDialogFragment extends BottomSheetDialogFragment implements ReturnDetailAdapter.ActionCallback {

    /**
     * These belong to this instance and are filled by its own Load.
     */
    private volatile ArrayList<ReturnNewItem> details;
    private RecyclerView detailsRecyclerView;
    private LinearLayout content_layout;
    private ProgressBar progressBar;
    /**
     * volatile because Load writes this field on a worker thread and setData and print read it on
     * the main thread.
     */
    private volatile ReturnNewHeader header;

    private TextView id_text, quantity_text, invoice_text, invoice_date_text, reason_text;

    private CustomerAction customerAction;

    /**
     * Must run before the view is created. onCreateView reads customerAction once; when it is
     * null, nothing loads and the print button gets no listener.
     */
    public void setData(CustomerAction customerAction) {
        this.customerAction = customerAction;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_return_info, container, false);

        ImageView btnPrint = view.findViewById(R.id.btnPrint);

        id_text = view.findViewById(R.id.id_text);
        quantity_text = view.findViewById(R.id.quantity_text);
        invoice_text = view.findViewById(R.id.invoice_text);
        invoice_date_text = view.findViewById(R.id.invoice_date_text);
        reason_text = view.findViewById(R.id.reason_text);
        detailsRecyclerView = view.findViewById(R.id.detailsRecyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        content_layout = view.findViewById(R.id.content_layout);

        if (customerAction != null) {
            showProgressBar();

            btnPrint.setOnClickListener(view1 -> print());

            // this::setData resolves to the no-argument overload, because Load expects a Runnable.
            Load(getActivity(), customerAction, this::setData);
        }

        return view;
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the content's space while loading.
        content_layout.setVisibility(View.INVISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        content_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the main thread after Load. When no return was found, only the spinner is swapped
     * out, so the content area shows its layout defaults.
     */
    private void setData() {
        if (header != null) {
            id_text.setText(String.valueOf(header.getReturn_id()));

            // This is the number of returned item rows, not the sum of their quantities.
            quantity_text.setText(String.valueOf(details.size()));

            invoice_text.setText(header.getInvoice_code());
            // The invoice date is wrapped in parentheses, so a date d shows as (d).
            invoice_date_text.setText("(" + header.getInvoice_date() + ")");
            // Both a null and an empty reason show as an empty text.
            reason_text.setText(header.getReason() != null && !header.getReason().isEmpty() ? header.getReason() : "");

            ReturnDetailAdapter adapter = new ReturnDetailAdapter(this);
            detailsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Load runs once per created view, so only one divider decoration is added.
            detailsRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(detailsRecyclerView.getContext()));
            detailsRecyclerView.setAdapter(adapter);
            adapter.setDetails(details);
        }

        hideProgressBar();
    }

    @Override
    public void onEdit(ReturnNewItem detail) {

    }

    /**
     * Runs the database read on a new single-thread executor and posts the callback through a
     * main-looper Handler, so setData may touch views.
     */
    private void Load(Activity activity, CustomerAction customerAction, Runnable runnable) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() -> {
            header = new ReturnNewModel(activity).get(customerAction.getTransaction_id());
            // The items come from the header itself, so they are null exactly when no header was
            // found. setData only reads them inside its header check.
            details = header != null ? header.getReturnItems() : null;

            handler.post(() -> {
                if (runnable != null) {
                    runnable.run();
                }
            });
        });
    }

    private void print() {
        // Nothing can be printed until Load has found a header.
        if (header == null) {
            return;
        }
        // Fetches the return again through a new model, keyed by return id, so the printed copy
        // reflects the data at click time.
        ReturnNewModel returnModel = new ReturnNewModel(getActivity());
        ReturnRepository.printReturn(returnModel.get(header.getReturn_id()), true);
    }

}
