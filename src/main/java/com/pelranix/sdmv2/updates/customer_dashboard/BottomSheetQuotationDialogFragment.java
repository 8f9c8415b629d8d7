/*
 * Shows one quotation in a bottom sheet, loading its header and item lines off the main thread and
 * offering duplicate, edit and print actions on them. The quotation models return the same order
 * header and order-detail controller types the order sheet uses, so the fields and adapter feed
 * work alike. The caller must pass a customer, a CustomerAction and device settings through the
 * three-argument setData before the view exists, because onCreateView checks customerAction once
 * to wire the buttons and start Load. Load stores both results in volatile fields and posts the
 * no-argument setData to the main looper, which fills the sheet, and duplicate's confirmed
 * callback newQuotation copies the loaded data into the temporary quotation.
 */
package com.pelranix.sdmv2.updates.customer_dashboard;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.CustomersRepository;
import com.pelranix.sdmv2.repositories.QuotationsRepository;
import com.pelranix.sdmv2.repositories.print.QuotationsPrint;
import com.pelranix.sdmv2.utils.adapter.SimpleDividerItemDecoration;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Diálogo modal Bottom Sheet para mostrar información de una cotizacion (quotation).
 */
public class BottomSheetQuotationDialogFragment extends BottomSheetDialogFragment
        implements QuotationDetailAdapter.ActionCallback {

    private TextView id_text;
    private TextView amount_text;
    private TextView quantity_text;
    private RecyclerView detailsRecyclerView;
    private ProgressBar progressBar;
    private LinearLayout content_layout;
    /**
     * Given to every quotation model built here and provides the catalog code that filters the
     * item read.
     */
    private DeviceSettingsController deviceSettings;
    /**
     * Its transaction id keys both reads in Load; while null, no listeners are attached and
     * nothing loads.
     */
    private CustomerAction customerAction;
    /**
     * header and details belong to this instance and are filled by its own Load; they are what
     * setData, edit, newQuotation and print use.
     */
    private volatile OrdersHeaderController header;
    private volatile ArrayList<DetailsOfTheOrderController> details;

    /**
     * Used only by newQuotation, which stops early without it.
     */
    private CustomersController customer;

    /**
     * Just assigns the three references; it must precede view creation, since onCreateView reads
     * customerAction only once.
     */
    public void setData(CustomersController customer, CustomerAction transaction, DeviceSettingsController deviceSettings) {
        this.customer = customer;
        this.customerAction = transaction;
        this.deviceSettings = deviceSettings;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_quotation_info, container, false);

        ImageView btnDuplicate = view.findViewById(R.id.btnDuplicate);
        ImageView btnEdit = view.findViewById(R.id.btnEdit);
        ImageView btnPrint = view.findViewById(R.id.btnPrint);
        id_text = view.findViewById(R.id.id_text);
        amount_text = view.findViewById(R.id.amount_text);
        quantity_text = view.findViewById(R.id.quantity_text);
        detailsRecyclerView = view.findViewById(R.id.detailsRecyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        content_layout = view.findViewById(R.id.content_layout);

        // With no customerAction the sheet keeps the layout's own visibility for the spinner and
        // content and the buttons do nothing.
        if (customerAction != null) {
            // Mostrar la información básica de la cotización
            showProgressBar();
            btnDuplicate.setOnClickListener(view1 -> duplicate());
            btnEdit.setOnClickListener(view1 -> edit());
            btnPrint.setOnClickListener(view1 -> print());
            // this::setData binds to the no-argument overload, as Runnable takes no parameters,
            // and runs on the main thread after both reads.
            Load(getActivity(), customerAction, deviceSettings, this::setData);
        }

        return view;
    }

    /**
     * INVISIBLE keeps content_layout's space in the layout, unlike GONE, while loading.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        content_layout.setVisibility(View.INVISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        content_layout.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setData() {
        if (header != null) {
            // Mostrar el id de la cotizacion
            id_text.setText(String.valueOf(header.getOrderID()));

            if (!details.isEmpty()) {
                // Shows the total of the last item line only, formatted with Locale.US and %,.2f,
                // so 98765.4 becomes 98,765.40; with no lines the amount keeps the layout's text.
                amount_text.setText(String.format(Locale.US, "%,.2f", details.get(details.size() - 1).getOrderItemTotalAmount()));
            }

            // Counts item lines, not units.
            quantity_text.setText(String.valueOf(details.size()));

            QuotationDetailAdapter adapter = new QuotationDetailAdapter(this);

            // Habilitar el uso de un LinearLayoutManager
            detailsRecyclerView.setLayoutManager(new LinearLayoutManager(detailsRecyclerView.getContext()));

            // Agregar un divisor personalizado
            detailsRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(detailsRecyclerView.getContext()));

            // Asignar el adaptador al RecyclerView
            detailsRecyclerView.setAdapter(adapter);

            // Cargar los datos al adaptador
            adapter.setDetails(details);
        }
        hideProgressBar();
    }

    private void duplicate() {
        // Passes newQuotation to CreateDialog.YesNo as its callback; no copying happens in this
        // method.
        CreateDialog.YesNo(getActivity(), "Cotización nueva", "¿Desea crear una nueva cotización con estos datos?",
                this::newQuotation, R.mipmap.ic_add_gray
        );
    }

    private void edit() {
        // Ignores taps until Load has produced a header.
        if (header == null) {
            return;
        }
        // The quotation id travels to editOrder only through the static _OrderID, so it is
        // assigned before the call.
        QuotationsRepository._OrderID = header.getOrderID();
        QuotationsRepository.editOrder();
    }

    /**
     * Needed for QuotationDetailAdapter.ActionCallback; empty, so edits from the item list do
     * nothing here.
     */
    @Override
    public void onEdit(DetailsOfTheOrderController detailsOfTheOrderController) {

    }

    /**
     * A fresh single-thread executor and main-looper Handler per call: the header and item reads
     * run one after the other in the background, and only the posted callback touches views.
     */
    private void Load(Activity activity, CustomerAction customerAction, DeviceSettingsController deviceSettings, Runnable data) {
        // Crear un ExecutorService con un solo hilo
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Crear un Handler asociado al thread principal
        Handler handler = new Handler(Looper.getMainLooper());
        // Ejecutar tarea en el fondo
        executorService.execute(() -> {
            // The volatile fields make these background writes visible to the button handlers on
            // the main thread.
            header = new QuotationsHeaderModel(activity, deviceSettings).getOrderHeader(customerAction.getTransaction_id());
            // Items are filtered by the transaction id and the company catalog code.
            details = new DetailsOfTheQuotationsModel(activity, deviceSettings).getAllOrdersItems(
                    customerAction.getTransaction_id(),
                    deviceSettings.getDeviceSettingCompanyCatalogCode()
            );
            // Después de cargar los datos, actualizar la UI en el thread principal
            handler.post(() -> {
                // Actualiza la UI aquí
                if (data != null) {
                    data.run();
                }
            });
        });
    }

    /**
     * Stops with an alert when CustomersModel reports any customer with a quotation in progress;
     * otherwise opens the quotation flow for this customer and copies the loaded header and items
     * into the temporary quotation.
     */
    private void newQuotation() {
        CustomersModel customersModel = new CustomersModel(getActivity(), deviceSettings);
        ArrayList<CustomersController> customerController = customersModel.getCustomerQuotation();
        if (customerController != null && !customerController.isEmpty()) {
            CreateDialog.MessageAlert(getActivity(), "Cotización en proceso", "Existe una cotización en proceso, debe de finalizarla o cancelarla para proceder a realizar lo deseado");
            return;
        }

        if (customer == null) {
            return;
        }

        CustomersRepository._goToQuotationOrCreateNew(customer, true);

        QuotationsHeaderModel orderModel = new QuotationsHeaderModel(getActivity(), deviceSettings);
        OrdersHeaderController ordersHeaderTemporary = orderModel.getOrderHeaderTemporary();
        // Checked only after the quotation flow was opened above, so a missing loaded or temporary
        // header leaves that flow open with nothing copied.
        if (header == null || ordersHeaderTemporary == null) {
            return;
        }

        long order_id = orderModel.updateOrderHeaderTemporary(header, ordersHeaderTemporary);
        // A zero result means the header copy did not take, so the items are not inserted; they
        // are skipped too when no items were loaded.
        if (order_id != 0L) {
            if (details != null && !details.isEmpty()) {
                DetailsOfTheQuotationsModel detailsOfTheOrdersModel = new DetailsOfTheQuotationsModel(getActivity(), deviceSettings);

                detailsOfTheOrdersModel.insertTempDetailsFromOrder(details, ordersHeaderTemporary);
            }
        }
    }

    private void print() {
        if (header == null) {
            return;
        }
        QuotationsHeaderModel quotationHeaderModel = new QuotationsHeaderModel(getActivity(), deviceSettings);
        // Fetches the quotation again through a filter clause on its id, e.g. id 7 gives " AND
        // h.order_id = 7".
        ArrayList<OrdersHeaderController> orders = quotationHeaderModel
                .getAllOrdersHeader(" AND h.order_id = " + header.getOrderID(), false);

        // A null or empty result ends here without printing; otherwise the first match is printed.
        if (orders == null || orders.isEmpty()) {
            return;
        }
        QuotationsPrint.printOrder(orders.get(0), true);
    }

}
