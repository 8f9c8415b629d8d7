/*
 * Shows one receivable receipt in a bottom sheet. The host calls setData with a CustomerAction and
 * the two settings controllers before the view is created. onCreateView then shows a progress bar
 * and starts Load, which reads the header and its detail rows on a background thread. Load posts
 * the no-argument setData back to the main thread, which fills the texts and the list. The print
 * button reloads the receipt by its code and passes it to ReceivablesRepository.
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
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ReceivableDetailsController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.models.receivables.ReceivableDetailsModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.repositories.ReceivablesRepository;
import com.pelranix.sdmv2.utils.adapter.SimpleDividerItemDecoration;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BottomSheetReceiptDialogFragment extends BottomSheetDialogFragment implements ReceiptDetailAdapter.ActionCallback {

    /**
     * Only the print call uses this controller.
     */
    private SettingsController settingsController;
    /**
     * These belong to this instance and are filled by its own Load.
     */
    private volatile ArrayList<ReceivableDetailsController> details;
    private RecyclerView detailsRecyclerView;
    private LinearLayout content_layout;
    private ProgressBar progressBar;
    /**
     * Kept beside header because setData reads the total amount from this model, while the
     * discount comes from the header.
     */
    private volatile ReceivablesHeaderModel headerModel;
    private volatile ReceivablesHeaderController header;
    private TextView id_text, amount_text, quantity_text;

    private CustomerAction customerAction;
    private DeviceSettingsController deviceSettings;

    /**
     * Must run before the view is created. onCreateView reads customerAction once; when it is
     * null, nothing loads and the print button gets no listener.
     */
    public void setData(CustomerAction customerAction, DeviceSettingsController deviceSettings, SettingsController settingsController) {
        this.customerAction = customerAction;
        this.deviceSettings = deviceSettings;
        this.settingsController = settingsController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_receipt_info, container, false);

        ImageView btnPrint = view.findViewById(R.id.btnPrint);

        id_text = view.findViewById(R.id.id_text);
        amount_text = view.findViewById(R.id.amount_text);
        quantity_text = view.findViewById(R.id.quantity_text);
        detailsRecyclerView = view.findViewById(R.id.detailsRecyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        content_layout = view.findViewById(R.id.content_layout);

        if (customerAction != null) {
            showProgressBar();

            btnPrint.setOnClickListener(view1 -> print());

            // this::setData resolves to the no-argument overload, because Load expects a Runnable.
            Load(getActivity(), customerAction, deviceSettings, this::setData);
        }

        return view;
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the content's space in the layout while loading.
        content_layout.setVisibility(View.INVISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        content_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the main thread after Load has filled the fields. With no header, only the spinner
     * is swapped out, so the content area shows its layout defaults.
     */
    private void setData() {
        if (header != null) {
            id_text.setText(String.valueOf(header.getReceiptIncomeCode()));
            // The shown amount is the model total plus the header discount. A total of 1000 and a
            // discount of 50 show as 1,050.00. Because of the #,###.00 pattern, a value below one
            // has no leading digit, so 0.5 shows as .50.
            amount_text.setText(new DecimalFormat("#,###.00").format(headerModel.get_TotalAmount() + header.getDiscountAmount()));
            // This is the number of detail rows, not the sum of their quantities.
            quantity_text.setText(String.valueOf(details.size()));

            ReceiptDetailAdapter adapter = new ReceiptDetailAdapter(this);
            detailsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // setData runs once per Load and Load runs once per created view, so each view gets a
            // single divider decoration.
            detailsRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(detailsRecyclerView.getContext()));
            detailsRecyclerView.setAdapter(adapter);
            adapter.setDetails(details);
        }

        hideProgressBar();
    }

    @Override
    public void onEdit(ReceivableDetailsController detail) {

    }

    /**
     * Reads on a new single-thread executor. The Handler on the main looper brings the callback
     * back to the UI thread, where views may be touched. The three fields are volatile because
     * this worker writes them and the main thread reads them.
     */
    private void Load(Activity activity, CustomerAction customerAction, DeviceSettingsController deviceSettings, Runnable runnable) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() -> {
            headerModel = new ReceivablesHeaderModel(activity, deviceSettings);
            // Both queries use the action's transaction id. The header may come back null, but the
            // details are still read.
            header = headerModel.getReceipt(customerAction.getTransaction_id());
            details = new ReceivableDetailsModel(activity, deviceSettings).get(customerAction.getTransaction_id());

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
        // Reads the receipt again through a new model, keyed by receipt income code rather than
        // transaction id, so the printed copy reflects the data at click time.
        ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(getActivity(), deviceSettings);
        ReceivablesRepository.printReceipt(receivablesHeaderModel.getReceipt(header.getReceiptIncomeCode()), settingsController, true);
    }

}
