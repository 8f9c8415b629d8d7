/*
 * Shows one pending receivable invoice in a bottom sheet from an invoice, device settings and
 * general settings handed in through the three-argument setData before the view is created. Unlike
 * the order and quotation sheets there is no background work: onCreateView calls setData directly,
 * so the progress bar is shown and hidden within the same call. The sheet shows the invoice number
 * with any payment code, its date and age in days, expiry, amount and balance, a background that
 * depends on the company, a returned-check marker and an optional pending or future-dated check
 * amount.
 */
package com.pelranix.sdmv2.updates.customer_dashboard;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ReceivableDetailsController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetPendingInvoiceDialogFragment extends BottomSheetDialogFragment
        implements ReceiptDetailAdapter.ActionCallback {

    private TextView TextViewInvoiceNumber;
    private TextView TextViewInvoiceDate;
    private TextView TextViewInvoiceDateExpiration;
    private TextView TextViewInvoiceAmount;
    private TextView TextViewInvoiceBalance;
    private TextView TextViewReturnedCheck;
    private TextView FuturisticCheckAmount;
    /**
     * The label, amount and futuristicCheckLayout form one block that is shown only when the
     * invoice has a pending amount.
     */
    private TextView FuturisticCheckAmountLabel;
    private ProgressBar progressBar;
    private RelativeLayout content_layout;
    private RelativeLayout futuristicCheckLayout;
    /**
     * Its receivables company code decides the background colour of the content.
     */
    private DeviceSettingsController deviceSettings;
    private ReceivableInvoicesController invoice;
    /**
     * Supplies the returned-check document-type prefix; setData reads it whenever invoice is set,
     * so both must be handed in together.
     */
    private SettingsController settings;

    /**
     * Only stores the references; it has to run before onCreateView, which fills the views only
     * when invoice is non-null.
     */
    public void setData(ReceivableInvoicesController invoice, DeviceSettingsController deviceSettings, SettingsController settings) {
        this.invoice = invoice;
        this.deviceSettings = deviceSettings;
        this.settings = settings;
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
        View view = inflater.inflate(R.layout.bottom_sheet_pending_invoice_info, container, false);

        TextViewInvoiceNumber = view.findViewById(R.id.TextViewInvoiceNumber);
        TextViewInvoiceDate = view.findViewById(R.id.TextViewInvoiceDate);
        TextViewInvoiceDateExpiration = view.findViewById(R.id.TextViewInvoiceDateExpiration);
        TextViewInvoiceAmount = view.findViewById(R.id.TextViewInvoiceAmount);
        TextViewInvoiceBalance = view.findViewById(R.id.TextViewInvoiceBalance);
        TextViewReturnedCheck = view.findViewById(R.id.TextViewReturnedCheck);
        FuturisticCheckAmount = view.findViewById(R.id.FuturisticCheckAmount);
        FuturisticCheckAmountLabel = view.findViewById(R.id.FuturisticCheckAmountLabel);
        futuristicCheckLayout = view.findViewById(R.id.futuristicCheckLayout);
        progressBar = view.findViewById(R.id.progressBar);
        content_layout = view.findViewById(R.id.content_layout);

        if (invoice != null) {
            // Mostrar la información básica de la factura
            showProgressBar();
            // Runs synchronously on the main thread, so showProgressBar just before it has no
            // visible effect beyond the layout pass.
            setData();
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

    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
    private void setData() {
        if (invoice != null) {
            TextViewInvoiceNumber.setText(invoice.getInvoiceCode());
            if (!ADGString.emptyOrNull(invoice.getPaymentCode())) {
                // With a payment code the number reads as code, dash and payment code, e.g. A12
                // and P3 give "A12 - P3"; otherwise the plain code set just above stays.
                TextViewInvoiceNumber.setText(invoice.getInvoiceCode() + " - " + invoice.getPaymentCode());
            }

            // Age in days from the invoice date to today's date, both given with the yyyy-MM-dd
            // pattern; an invoice dated ten days ago shows its formatted date followed by " (10
            // días)".
            String lb_days = String.valueOf(DateTime.DaysBetween(invoice.getInvoiceDate(), DateTime.getDate(), "yyyy-MM-dd"));
            TextViewInvoiceDate.setText(DateTime.formatDate(invoice.getInvoiceDate())[0] + " (" + lb_days + " días)");

            TextViewInvoiceDateExpiration.setText(DateTime.formatDate(invoice.getExpirationDate())[0]);

            TextViewInvoiceAmount.setText(ADGString.DecimalFormat(invoice.getInvoiceAmount()));
            // The balance shown adds the pending amount to the invoice balance, e.g. 500.00 and
            // 200.00 show as "RD$ " followed by 700 formatted by DecimalFormat.
            TextViewInvoiceBalance.setText("RD$ " + ADGString.DecimalFormat(invoice.getInvoiceBalance() + invoice.getPendingAmount()));

            // White when the invoice's company id matches the device's receivables company after
            // trimming and ignoring case, #CFD8DC grey otherwise.
            content_layout.setBackgroundColor(Color.parseColor(invoice.getCompanyID().trim().equalsIgnoreCase(deviceSettings.getDeviceSettingCompanyCxc().trim()) ? "#ffffff" : "#CFD8DC"));

            // The marker shows only when a prefix is configured and the invoice code starts with
            // it; without the isEmpty test an unset prefix would match every code, because
            // startsWith of an empty string is true.
            TextViewReturnedCheck.setVisibility(!this.settings.getReturned_check_doc_type().isEmpty() && invoice.getInvoiceCode().startsWith(this.settings.getReturned_check_doc_type()) ? View.VISIBLE : View.GONE );

            // A pending amount of zero or less hides the whole block; above zero the label reads
            // "Cheque futurista:" when the invoice also has a future-dated check amount above
            // zero, else "Monto pendiente:".
            if (invoice.getPendingAmount() > 0) {
                FuturisticCheckAmountLabel.setText(invoice.getFuturisticCheck() > 0 ? "Cheque futurista:" : "Monto pendiente:");
                FuturisticCheckAmount.setText(ADGString.DecimalFormat(invoice.getPendingAmount()));
                futuristicCheckLayout.setVisibility(View.VISIBLE);
            } else {
                futuristicCheckLayout.setVisibility(View.GONE);
            }
        }
        hideProgressBar();
    }

    /**
     * Required by ReceiptDetailAdapter.ActionCallback and left empty.
     */
    @Override
    public void onEdit(ReceivableDetailsController receivableDetailsController) {

    }
}
