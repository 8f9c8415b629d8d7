/*
 * Screen for resending data that was already synchronized. The user can toggle a log panel and
 * pick categories with radio buttons. The sync button asks for confirmation through
 * CreateDialog.YesNo, handing it a runnable that checks that a host exists and starts one task per
 * checked category. The back gesture and the exit button both finish the activity.
 */
package com.pelranix.sdmv2.updates.sync;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.async_task.TaskCustomerSynchronized;
import com.pelranix.sdmv2.async_task.TaskCustomersNewSynchronized;
import com.pelranix.sdmv2.async_task.TaskInvoiceSynchronized;
import com.pelranix.sdmv2.async_task.TaskOrderSynchronized;
import com.pelranix.sdmv2.async_task.TaskReceivableIncomeSynchronized;
import com.pelranix.sdmv2.async_task.TaskVisitSynchronized;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SendSynchronizedForm extends SDMActivity implements View.OnClickListener{
    Button buttonLog;
    ScrollView scrollViewLog;
    RadioButton radioButtonCustomers;
    RadioButton radioButtonCustomersNew;
    RadioButton radioButtonOrders;
    RadioButton radioButtonReceiptIncome;
    RadioButton radioButtonVisits;
    RadioButton radioButtonInvoices;
    /**
     * Public static and wrapped in a WeakReference, so it can be reached without an instance of
     * this screen but does not keep the view alive once the screen is gone.
     */
    public static WeakReference<TextView> textViewSyncLog;
    /**
     * Holds the state the next toggle switches to: true means the next call shows the log.
     */
    boolean showLog;
    Activity activity;
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_send_synchronized);

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        // Kept so the runnable and the tasks get this activity through getActivity.
        activity = this;
        textViewSyncLog = new WeakReference<>(findViewById(R.id.textViewSyncLog));
        scrollViewLog = findViewById(R.id.scrollViewLog);
        buttonLog = findViewById(R.id.buttonLog);
        Button button_sync = findViewById(R.id.button_sync);
        Button button_exit = findViewById(R.id.button_exit);

        button_sync.setOnClickListener(this);
        button_exit.setOnClickListener(this);
        buttonLog.setOnClickListener(this);

        radioButtonCustomers = findViewById(R.id.radioButtonCustomers);
        radioButtonCustomersNew = findViewById(R.id.radioButtonCustomersNew);
        radioButtonOrders = findViewById(R.id.radioButtonOrders);
        radioButtonReceiptIncome = findViewById(R.id.radioButtonReceiptIncome);
        radioButtonVisits = findViewById(R.id.radioButtonVisits);
        radioButtonInvoices = findViewById(R.id.radioButtonInvoices);

        // showLog starts false, so this first call hides the log and sets showLog to true; the
        // first press of the log button then shows it.
        showOrHideLog();
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonLog:
                showOrHideLog();
                break;
            case R.id.button_sync:
                sync();
                break;
            case R.id.button_exit:
                finish();
                break;
            default:
                break;
        }
    }

    private void showOrHideLog() {
        if (showLog) {
            scrollViewLog.setVisibility(View.VISIBLE);
            buttonLog.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_up_gray, 0, 0, 0);
            buttonLog.setText(getString(R.string.hide_log));
            showLog = false;
        } else {
            // INVISIBLE keeps the panel's space in the layout, unlike GONE.
            scrollViewLog.setVisibility(View.INVISIBLE);
            buttonLog.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_down_gray, 0, 0, 0);
            buttonLog.setText(getString(R.string.show_log));
            showLog = true;
        }
    }

    private void sync() {
        Runnable runnable = () -> {
            // The host is read before existsHosts is checked; with no host, nothing is sent and no
            // message is shown.
            HostsModel hostsModel = new HostsModel(getActivity());
            HostsController hostsController = hostsModel.getHost();

            if (hostsModel.existsHosts(getActivity())) {
                // Session values are read at confirmation time; index 0 is sent as user_name and
                // index 1 as user_password, and only the customer, new customer and invoice tasks
                // take these params.
                String[] session_vars = getSessionVars();
                HashMap<String, String> postDataParams = new HashMap<>();
                postDataParams.put("user_name", session_vars[0]);
                postDataParams.put("user_password", session_vars[1]);

                // Each checked button starts its own task, in the order listed, without waiting
                // here for the previous one.
                if(radioButtonCustomers.isChecked()){
                    TaskCustomerSynchronized taskCustomerSynchronized = new TaskCustomerSynchronized(getActivity(), hostsController.getHostID(), postDataParams);
                    // receiving is set to false before execute so the value is in place when the
                    // task starts.
                    taskCustomerSynchronized.receiving = false;
                    taskCustomerSynchronized.execute();
                }

                if(radioButtonCustomersNew.isChecked()){
                    TaskCustomersNewSynchronized taskCustomersNewSynchronized = new TaskCustomersNewSynchronized(getActivity(), hostsController.getHostID(), postDataParams);
                    taskCustomersNewSynchronized.execute();
                }

                if(radioButtonOrders.isChecked()){
                    TaskOrderSynchronized taskOrderSynchronizedTest  = new TaskOrderSynchronized(getActivity(), hostsController.getHostID());
                    taskOrderSynchronizedTest.execute();
                }

                if(radioButtonReceiptIncome.isChecked()){
                    TaskReceivableIncomeSynchronized taskReceivableIncomeSynchronized = new TaskReceivableIncomeSynchronized(getActivity(), hostsController.getHostID());
                    taskReceivableIncomeSynchronized.execute();
                }

                if(radioButtonVisits.isChecked()){
                    TaskVisitSynchronized taskVisitSynchronized = new TaskVisitSynchronized(getActivity(), hostsController.getHostID());
                    taskVisitSynchronized.execute();
                }

                if(radioButtonInvoices.isChecked()){
                    TaskInvoiceSynchronized taskInvoiceSynchronized = new TaskInvoiceSynchronized(getActivity(), hostsController.getHostID(), postDataParams);
                    taskInvoiceSynchronized.execute();
                }
            }
        };

        // Calling sync sends nothing by itself; the runnable holds all the work and is handed to
        // the dialog with the confirmation prompt.
        CreateDialog.YesNo(
                getActivity(),
                "Enviar datos sincronizados",
                "¿Está seguro de reenviar los datos ya sincronizados?",
                runnable
        );
    }
}
