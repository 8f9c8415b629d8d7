/*
 * Spinner whose closed view is a one-row adapter holding the selected names joined by commas, or
 * the hint when nothing is selected. setItems stores the caller's list and refreshes that label. A
 * click opens a dialog whose SearchAdapter toggles flags on the same objects. Closing the dialog
 * redraws the label and passes the full list to the listener.
 */
package com.pelranix.sdmv2.updates.objectives.distribution;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.updates.returns.SearchAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner that opens a searchable list of checkboxes. It shows the selected names (or the hint)
 * and hands the whole list to the listener each time the dialog closes.
 */
public class MultiSpinnerSearch extends AppCompatSpinner {

    /**
     * Starts empty, so a click before setItems opens an empty dialog.
     */
    private List<KeyPairBoolData> items = new ArrayList<>();
    private String hint = "";
    private SpinnerListener listener;

    public MultiSpinnerSearch(Context context) {
        super(context);
    }

    public MultiSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinnerSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * position >= 0 preselects that item; -1 preselects none.
     */
    public void setItems(List<KeyPairBoolData> items, String hint, int position, SpinnerListener listener) {
        // The list is kept by reference, so the preselection below and every later toggle change
        // the caller's own objects.
        this.items = items;
        this.hint = hint;
        this.listener = listener;
        // An out-of-range position, including -1, selects nothing, and selections already set on
        // the items are not cleared.
        if (position >= 0 && position < items.size()) {
            items.get(position).setSelected(true);
        }
        showSelection();
    }

    private void showSelection() {
        StringBuilder text = new StringBuilder();
        for (KeyPairBoolData item : items) {
            if (item.isSelected()) {
                // Example: with A and C selected out of A, B, C the label becomes "A, C".
                text.append(text.length() > 0 ? ", " : "").append(item.getName());
            }
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                new String[]{text.length() > 0 ? text.toString() : hint}));
    }

    @Override
    public boolean performClick() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_listview_search, null);
        ListView listView = view.findViewById(R.id.alertSearchListView);
        EditText editText = view.findViewById(R.id.alertSearchEditText);
        // The adapter gets a null listener; the result reaches this spinner's listener through the
        // cancel handler instead.
        SearchAdapter adapter = new SearchAdapter(getContext(), items, null);
        listView.setAdapter(adapter);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // OK only cancels the dialog, so OK, back and a tap outside all end in the cancel
        // listener, which relabels and reports.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(hint)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (d, which) -> d.cancel())
                .setOnCancelListener(d -> {
                    showSelection();
                    if (listener != null) listener.onItemsSelected(items);
                })
                .show();
        // Set after show() because the handler needs the dialog reference; the search button also
        // closes through cancel.
        view.findViewById(R.id.btnSearch).setOnClickListener(v -> dialog.cancel());
        // super.performClick is not called, so the default spinner drop-down never opens.
        return true;
    }

    public interface SpinnerListener {
        void onItemsSelected(List<KeyPairBoolData> items);
    }
}
