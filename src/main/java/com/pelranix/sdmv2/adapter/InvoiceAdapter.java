/*
 * Binds invoice headers to recycled rows showing customer, payment type, NCF type and number,
 * date, amounts, and print and sync state. On first inflate getView caches the row's text views in
 * a holder together with their starting text colors. Each later bind either paints voided invoices
 * red or restores those saved colors. getNCFTypeName maps a two-digit type code to a label, and
 * whether that label is empty decides if it shows.
 */
package com.pelranix.sdmv2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.utils.date_time.DateTime;

import java.util.List;

public class InvoiceAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not replaced by this adapter; getCount treats null as empty.
     */
    private final List<InvoiceHeaderController> invoices;

    public InvoiceAdapter(Context context, List<InvoiceHeaderController> invoices) {
        this.context = context;
        this.invoices = invoices;
    }

    @Override
    public int getCount() {
        return this.invoices != null ? this.invoices.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; row data is only reachable through the list given to
        // the constructor.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater mInflater;
        Holder mHolder;
        String NCFTypeName;

        if (view == null) {
            mInflater = LayoutInflater.from(this.context);
            view = mInflater.inflate(R.layout.list_row_invoice, viewGroup, false);

            mHolder = new Holder();
            mHolder.TextViewCustomerName = view.findViewById(R.id.textViewCustomerName);
            mHolder.TextViewInvoiceType = view.findViewById(R.id.textViewInvoiceType);
            mHolder.TextViewInvoiceNCFTypeLabel = view.findViewById(R.id.textViewInvoiceNCFTypeLabel);
            mHolder.TextViewInvoiceNCFType = view.findViewById(R.id.textViewInvoiceNCFType);
            mHolder.TextViewInvoiceDate = view.findViewById(R.id.textViewInvoiceDate);
            mHolder.TextViewInvoiceAmount = view.findViewById(R.id.textViewInvoiceAmount);
            mHolder.TextViewInvoiceDiscountAmount = view.findViewById(R.id.textViewInvoiceDiscountAmount);
            mHolder.ImageViewSync = view.findViewById(R.id.ImageViewSync);
            mHolder.ImageViewPrint = view.findViewById(R.id.ImageViewPrint);
            mHolder.TextViewAmountDiscountLabel = view.findViewById(R.id.textViewAmountDiscountLabel);
            mHolder.currency_label = view.findViewById(R.id.currency_label);
            mHolder.TextViewInvoiceTypeLabel = view.findViewById(R.id.textViewInvoiceTypeLabel);
            // Groups the ten text views in a fixed order that defaultTextColors mirrors index for
            // index; the voided branch below paints exactly these ten.
            mHolder.allTextViews = new TextView[]{mHolder.TextViewCustomerName, mHolder.TextViewInvoiceType,
                    mHolder.TextViewInvoiceNCFTypeLabel, mHolder.TextViewInvoiceNCFType, mHolder.TextViewInvoiceDate,
                    mHolder.TextViewInvoiceAmount, mHolder.TextViewInvoiceDiscountAmount,
                    mHolder.TextViewAmountDiscountLabel, mHolder.currency_label, mHolder.TextViewInvoiceTypeLabel};
            // Colors are captured right after inflation, before any bind can turn them red, so the
            // saved values are the layout's own; without them a row recycled from a voided invoice
            // would stay red.
            mHolder.defaultTextColors = new ColorStateList[mHolder.allTextViews.length];
            for (int i = 0; i < mHolder.allTextViews.length; i++) {
                mHolder.defaultTextColors[i] = mHolder.allTextViews[i].getTextColors();
            }

            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }

        // Position indexes directly into the list. An invoice type of 1 selects the credito_hint
        // string below, and any other value selects contado_hint.
        InvoiceHeaderController invoiceHeaderController = this.invoices.get(position);
        // getInvoiceNCFType must not return null, because switching on a null String throws
        // NullPointerException. An unknown code gives an empty name, which hides the type label; a
        // known code such as "02" is shown in parentheses.
        NCFTypeName = getNCFTypeName(invoiceHeaderController.getInvoiceNCFType());

        /// Customer Name
        mHolder.TextViewCustomerName.setText(invoiceHeaderController.getInvoiceCustomerCode() + " - " + invoiceHeaderController.getInvoiceCustomerName());
        /// Invoice Type
        mHolder.TextViewInvoiceType.setText(invoiceHeaderController.getInvoiceType() == 1 ? context.getString(R.string.credito_hint) : context.getString(R.string.contado_hint));
        ///NCF Type Label
        mHolder.TextViewInvoiceNCFTypeLabel.setText(!NCFTypeName.isEmpty() ? "(" + NCFTypeName + ")" : mHolder.TextViewInvoiceNCFTypeLabel.getText().toString());
        /// NCF
        mHolder.TextViewInvoiceNCFType.setText(invoiceHeaderController.getInvoiceNCF().isEmpty() ? mHolder.TextViewInvoiceNCFType.getText().toString() : ("NCF: " + invoiceHeaderController.getInvoiceNCF()));
        ///Date
        mHolder.TextViewInvoiceDate.setText(DateTime.getDateFormat(invoiceHeaderController.getInvoiceDate()));
        /// Amount
        mHolder.TextViewInvoiceAmount.setText(ADGString.DecimalFormat(invoiceHeaderController.getInvoiceAmount()));
        /// Discount Amount
        mHolder.TextViewInvoiceDiscountAmount.setText(ADGString.DecimalFormat(invoiceHeaderController.getInvoiceDiscountAmount()));
        /// Visibility
        mHolder.TextViewInvoiceNCFTypeLabel.setVisibility(NCFTypeName.isEmpty() ? View.GONE : View.VISIBLE);
        // When the NCF is empty the view keeps its old text, possibly from a recycled row, but is
        // hidden, so that text never shows. getInvoiceNCF must be non-null since isEmpty is called
        // on it.
        mHolder.TextViewInvoiceNCFType.setVisibility(invoiceHeaderController.getInvoiceNCF().isEmpty() ? View.GONE : View.VISIBLE);
        // INVISIBLE keeps the icon's space, so the row layout does not shift between printed and
        // unprinted invoices.
        mHolder.ImageViewPrint.setVisibility(invoiceHeaderController.getInvoicePrinted() == 0 ? View.INVISIBLE : View.VISIBLE);
        /// Sync status
        mHolder.ImageViewSync.setImageResource(invoiceHeaderController.getInvoiceStatus() == 1 ? R.drawable.ic_sync_list : R.drawable.ic_not_sync_list);

        // If Invoice Anulada
        if (invoiceHeaderController.getInvoiceNull() == 1) {
            // A voided flag of 1 paints every text view red and removes the print icon with GONE,
            // overriding the visibility set above.
            mHolder.TextViewCustomerName.setTextColor(Color.rgb(255, 0, 0));
            mHolder.TextViewInvoiceType.setTextColor(Color.rgb(255, 0, 0));
            mHolder.TextViewInvoiceNCFTypeLabel.setTextColor(Color.rgb(255, 0, 0));
            mHolder.TextViewInvoiceNCFType.setTextColor(Color.rgb(255, 0, 0));
            mHolder.TextViewInvoiceDate.setTextColor(Color.rgb(255, 0, 0));
            mHolder.TextViewInvoiceAmount.setTextColor(Color.rgb(255, 0, 0));
            mHolder.TextViewInvoiceDiscountAmount.setTextColor(Color.rgb(255, 0, 0));
            mHolder.TextViewAmountDiscountLabel.setTextColor(Color.rgb(255, 0, 0));
            mHolder.currency_label.setTextColor(Color.rgb(255, 0, 0));
            mHolder.TextViewInvoiceTypeLabel.setTextColor(Color.rgb(255, 0, 0));
            mHolder.ImageViewPrint.setVisibility(View.GONE);
        } else {
            // Non-voided rows get back the colors saved at inflate time, undoing red left by a
            // recycled voided row.
            for (int i = 0; i < mHolder.allTextViews.length; i++) {
                mHolder.allTextViews[i].setTextColor(mHolder.defaultTextColors[i]);
            }
        }

        return view;
    }

    /**
     * Returns a label for four codes and an empty string for any other code; the caller tests
     * isEmpty to decide visibility.
     */
    private String getNCFTypeName(String codeType) {
        String NCFTypeName = "";
        switch (codeType) {
            case "01":
                NCFTypeName = "VALIDA P/CREDITO FISCAL";
                break;
            case "02":
                NCFTypeName = "CONSUMIDOR FINAL";
                break;
            case "14":
                NCFTypeName = "REGIMEN ESPECIAL";
                break;
            case "15":
                NCFTypeName = "GUBERNAMENTAL";
                break;
        }
        return NCFTypeName;
    }

    public static class Holder {

        TextView TextViewCustomerName, TextViewInvoiceType, TextViewInvoiceNCFTypeLabel, TextViewInvoiceNCFType,
                TextViewInvoiceDate, TextViewInvoiceAmount, TextViewInvoiceDiscountAmount, TextViewAmountDiscountLabel,
                currency_label, TextViewInvoiceTypeLabel;
        ImageView ImageViewSync, ImageViewPrint;
        /**
         * allTextViews and defaultTextColors are parallel arrays of equal length, filled once per
         * inflated row.
         */
        TextView[] allTextViews;
        ColorStateList[] defaultTextColors;
    }
}
