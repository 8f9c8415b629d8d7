/*
 * Shows one order in a bottom sheet, loading its header and detail lines off the main thread and
 * then offering duplicate, edit and print actions on them. The caller first hands over a customer,
 * a CustomerAction and device settings through the three-argument setData, because onCreateView
 * reads customerAction once to decide whether to wire the buttons and start Load. Load reads both
 * tables on a single-thread executor, stores them in the volatile header and details fields, and
 * posts the no-argument setData to the main looper, which fills the texts and list and swaps the
 * progress bar for the content. Duplicate asks through a YesNo dialog and hands newOrder to it,
 * which copies the loaded order into the temporary order.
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
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.repositories.CustomersRepository;
import com.pelranix.sdmv2.repositories.OrdersRepository;
import com.pelranix.sdmv2.repositories.print.OrdersPrint;
import com.pelranix.sdmv2.utils.adapter.SimpleDividerItemDecoration;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Diálogo modal Bottom Sheet para mostrar información de un pedido (order).
 */
public class BottomSheetOrderDialogFragment extends BottomSheetDialogFragment
        implements OrderDetailAdapter.ActionCallback {

    private TextView id_text;
    private TextView amount_text;
    private TextView quantity_text;
    private RecyclerView detailsRecyclerView;
    private ProgressBar progressBar;
    private LinearLayout content_layout;
    /**
     * Passed to every model built here and supplies the catalog code that filters the detail read,
     * so it has to be set together with customerAction.
     */
    private DeviceSettingsController deviceSettings;
    /**
     * Its transaction id is the key for both the header and the detail read in Load; while it is
     * null the sheet gets no button listeners and loads nothing.
     */
    private CustomerAction customerAction;
    /**
     * header and details belong to this instance and are filled by its own Load; they are what
     * setData, edit, newOrder and print read.
     */
    private volatile OrdersHeaderController header;
    private volatile ArrayList<DetailsOfTheOrderController> details;

    /**
     * Read only by newOrder, which stops after the in-progress check when it is null.
     */
    private CustomersController customer;

    /**
     * Only stores the references and starts nothing; it has to run before the view is created,
     * since onCreateView checks customerAction just once.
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
        View view = inflater.inflate(R.layout.bottom_sheet_order_info, container, false);

        ImageView btnDuplicate = view.findViewById(R.id.btnDuplicate);
        ImageView btnEdit = view.findViewById(R.id.btnEdit);
        ImageView btnPrint = view.findViewById(R.id.btnPrint);
        id_text = view.findViewById(R.id.id_text);
        amount_text = view.findViewById(R.id.amount_text);
        quantity_text = view.findViewById(R.id.quantity_text);
        detailsRecyclerView = view.findViewById(R.id.detailsRecyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        content_layout = view.findViewById(R.id.content_layout);

        // Without a customerAction the progress bar and content keep whatever visibility the
        // layout gives them and the buttons stay inert.
        if (customerAction != null) {
            // Mostrar la información básica del pedido
            showProgressBar();
            btnDuplicate.setOnClickListener(view1 -> duplicate());
            btnEdit.setOnClickListener(view1 -> edit());
            btnPrint.setOnClickListener(view1 -> print());
            // this::setData resolves to the no-argument overload because Runnable takes no
            // parameters; it runs on the main thread after both reads finish.
            Load(getActivity(), customerAction, deviceSettings, this::setData);
        }

        return view;
    }

    /**
     * INVISIBLE rather than GONE keeps content_layout's space in the layout while the spinner
     * shows.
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
            // Mostrar el id del pedido
            id_text.setText(String.valueOf(header.getOrderID()));
            if (!details.isEmpty()) {
                // The amount is the order-item total of the last detail line, not a sum over all
                // lines; Locale.US with %,.2f turns 1234.5 into 1,234.50, and with no lines the
                // layout's text is kept.
                amount_text.setText(String.format(Locale.US, "%,.2f", details.get(details.size() - 1).getOrderItemTotalAmount()));
            }

            // The quantity is the number of detail lines, not the sum of their units.
            quantity_text.setText(String.valueOf(details.size()));

            OrderDetailAdapter adapter = new OrderDetailAdapter(this);

            // Habilitar el uso de un LinearLayoutManager
            detailsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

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
        // newOrder is passed to CreateDialog.YesNo as its callback, so nothing is copied from this
        // method itself.
        CreateDialog.YesNo(getActivity(), "Nuevo pedido", "¿Desea crear un nuevo pedido con estos datos?",
                this::newOrder, R.mipmap.ic_duplicate_gray
        );
    }

    private void edit() {
        // A tap before Load has delivered a header does nothing.
        if (header == null) {
            return;
        }
        // editOrder takes no argument; the order id reaches it only through the static _OrderID,
        // which is why it is set first.
        OrdersRepository._OrderID = header.getOrderID();
        OrdersRepository.editOrder();
    }

    /**
     * Required by OrderDetailAdapter.ActionCallback and left empty, so the adapter's edit callback
     * has no effect in this sheet.
     */
    @Override
    public void onEdit(DetailsOfTheOrderController detailsOfTheOrderController) {

    }

    /**
     * Each call builds its own single-thread executor and a Handler on the main looper, so the two
     * reads run in sequence off the main thread and views are touched only inside the posted
     * callback.
     */
    private void Load(Activity activity, CustomerAction customerAction, DeviceSettingsController deviceSettings, Runnable data) {
        // Crear un ExecutorService con un solo hilo
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Crear un Handler asociado al thread principal
        Handler handler = new Handler(Looper.getMainLooper());
        // Ejecutar tarea en el fondo
        executorService.execute(() -> {
            // The fields are volatile so that the button handlers on the main thread see these
            // writes.
            header = new OrdersHeaderModel(activity, deviceSettings).getOrderHeader(customerAction.getTransaction_id());
            // Filtered by the same transaction id and by the company catalog code from
            // deviceSettings.
            details = new DetailsOfTheOrdersModel(activity, deviceSettings).get(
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
     * First refuses to proceed, with an alert, when CustomersModel reports any customer with an
     * order in progress; then opens the order flow for this customer and copies the loaded header
     * onto the temporary header.
     */
    private void newOrder() {
        CustomersModel customersModel = new CustomersModel(getActivity(), deviceSettings);
        ArrayList<CustomersController> customerController = customersModel.getCustomerOrder();
        if (customerController != null && !customerController.isEmpty()) {
            CreateDialog.MessageAlert(getActivity(), "Pedido en proceso", "Existe un pedido en proceso, debe de finalizarlo o cancelarlo para proceder a realizar lo deseado");
            return;
        }

        if (customer == null) {
            return;
        }

        CustomersRepository.goToOrderOrCreateNewOrderOrInvoice(customer, true);

        OrdersHeaderModel orderModel = new OrdersHeaderModel(getActivity(), deviceSettings);
        OrdersHeaderController ordersHeaderTemporary = orderModel.getOrderHeaderTemporary();
        // Reached after the order flow has been opened above; a missing loaded header or temporary
        // header ends the copy here with nothing written.
        if (header == null || ordersHeaderTemporary == null) {
            return;
        }

        long order_id = orderModel.updateOrderHeaderTemporary(header, ordersHeaderTemporary);
        // A result of 0 is taken as the header copy not happening, so no detail lines are
        // inserted; lines are also skipped when none were loaded.
        if (order_id != 0L) {
            if (details != null && !details.isEmpty()) {
                DetailsOfTheOrdersModel detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(getActivity(), deviceSettings);

                detailsOfTheOrdersModel.insertTempDetailsFromOrder(details, ordersHeaderTemporary);
            }
        }
    }

    private void print() {
        if (header == null) {
            return;
        }
        OrdersHeaderModel orderHeaderModel = new OrdersHeaderModel(getActivity(), deviceSettings);
        // Reloads the order through a filter clause built from its id, e.g. order 42 gives " AND
        // h.order_id = 42", and prints the first match; an empty result prints nothing.
        ArrayList<OrdersHeaderController> orders = orderHeaderModel
                .getAllOrdersHeader(" AND h.order_id = " + header.getOrderID(), false);
        if (!orders.isEmpty()) {
            OrdersPrint.printOrder(orders.get(0), true);
        }
    }

}
