/*
 * A fragment form that collects commercial and bank references for a new customer and shows each
 * kind in its own RecyclerView, with at most three of each. The customer field must be assigned
 * before the view is created, because linkObjectView reads its status and reference lists at once.
 * Each add button validates its fields, appends a reference to the list behind its adapter and
 * clears the form. A long press offers delete, or edit, which copies the entry back into the
 * fields and removes it so it can be added again. When the customer's status is not 0, the inputs
 * and both add buttons are disabled.
 */
package com.pelranix.sdmv2.updates.new_customers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.utils.adapter.DividerItemDecoration;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Objects;

public class ReferencesFragment extends Fragment {

    /**
     * Kept so that linkObjectView can look up the child views after inflation.
     */
    View rootView;
    TextInputEditText companyNameEditText;
    TextInputEditText companyAddressEditText;
    EditText companyPhoneEditText;
    TextInputEditText bankNameEditText;
    TextInputEditText bankAddressEditText;
    EditText bankPhoneEditText;
    TextInputEditText bankAccountEditText;
    FloatingActionButton btnComercialReference;
    FloatingActionButton btnBankReference;
    /**
     * Supplied from outside the fragment. Its status decides whether anything can be edited, and
     * its reference lists, when present, become the lists this fragment edits.
     */
    CustomersController customer;
    /**
     * Backing list for comercialReferenceAdapter; every add, remove and edit changes this list and
     * then notifies the adapter.
     */
    ArrayList<ComercialReference> comercialReferences;
    RecyclerView comercialRecView;
    ComercialReferenceAdapter comercialReferenceAdapter;
    /**
     * Backing list for bankReferenceAdapter, handled the same way as the commercial list.
     */
    ArrayList<BankReference> bankReferences;
    RecyclerView bankRecView;
    BankReferenceAdapter bankReferenceAdapter;

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.new_customer_references, container, false);
        // linkObjectView runs before the view is returned, so every listener and adapter is in
        // place when the fragment appears.
        linkObjectView();
        return rootView;
    }

    public void linkObjectView() {
        // The lookups must come first, because the enable calls, listeners and adapters below all
        // use these views.
        btnComercialReference = rootView.findViewById(R.id.btnComercialReference);
        btnBankReference = rootView.findViewById(R.id.btnBankReference);
        companyNameEditText = rootView.findViewById(R.id.companyNameEditText);
        companyAddressEditText = rootView.findViewById(R.id.companyAddressEditText);
        bankNameEditText = rootView.findViewById(R.id.bankNameEditText);
        bankAddressEditText = rootView.findViewById(R.id.bankAddressEditText);
        bankAccountEditText = rootView.findViewById(R.id.bankAccountEditText);
        companyPhoneEditText = rootView.findViewById(R.id.companyPhoneEditText);
        bankPhoneEditText = rootView.findViewById(R.id.bankPhoneEditText);
        comercialRecView = rootView.findViewById(R.id.comercialRecView);
        bankRecView = rootView.findViewById(R.id.bankRecView);

        // Set the view state based on the customer status
        btnComercialReference.setEnabled(customer.getCustomerStatus() == 0);
        btnBankReference.setEnabled(customer.getCustomerStatus() == 0);
        companyNameEditText.setEnabled(customer.getCustomerStatus() == 0);
        companyAddressEditText.setEnabled(customer.getCustomerStatus() == 0);
        bankNameEditText.setEnabled(customer.getCustomerStatus() == 0);
        bankAddressEditText.setEnabled(customer.getCustomerStatus() == 0);
        bankAccountEditText.setEnabled(customer.getCustomerStatus() == 0);
        companyPhoneEditText.setEnabled(customer.getCustomerStatus() == 0);
        bankPhoneEditText.setEnabled(customer.getCustomerStatus() == 0);

        // Tells each RecyclerView that adapter changes do not change its own size, so it can skip
        // a full relayout when items change.
        comercialRecView.setHasFixedSize(true);
        bankRecView.setHasFixedSize(true);

        // Add new comercial reference
        btnComercialReference.setOnClickListener(view -> {
            // Check if the limit of 3 comercial references is reached
            if (comercialReferenceAdapter.getItemCount() >= 3) {
                // The count comes from the adapter, whose list is the one addComercialReference
                // appends to, so a fourth add is refused. Editing an entry removes it, which
                // lowers the count and lets it be added back.
                if (getActivity() != null) {
                    // Show alert
                    getActivity().runOnUiThread(
                        () ->
                            CreateDialog.MessageAlert(
                                getActivity(),
                                "Límite alcanzado",
                                "Solo se permite agregar 3 referencias comerciales por solicitud."
                            )
                    );
                }
                // Returning here skips validation, so a full list produces only the limit alert.
                return;
            }
            // checkComercialData shows its own alert listing the empty fields, so a false result
            // needs no further handling here.
            if (checkComercialData()) {
                if (getActivity() != null) {
                    // Add the comercial reference
                    getActivity().runOnUiThread(() -> {
                        addComercialReference();
                        // Clear the fields
                        clearComercialFields();
                        // Focus returns to the first field so the next reference can be typed
                        // straight away.
                        companyNameEditText.requestFocus();
                    });
                }
                Snackbar.make(view, "Referencia agregada", Snackbar.LENGTH_SHORT).show();
            }
        });

        // Add new bank reference
        btnBankReference.setOnClickListener(view -> {
            // Check if the limit of 3 bank references is reached
            if (bankReferenceAdapter.getItemCount() >= 3) {
                // The bank button follows the same limit, validation and add order as the
                // commercial button.
                if (getActivity() != null) {
                    // Show alert
                    getActivity().runOnUiThread(
                        () ->
                            CreateDialog.MessageAlert(
                                getActivity(),
                                "Límite alcanzado",
                                "Solo se permite agregar 3 referencias bancarias por solicitud."
                            )
                    );
                }
                return;
            }
            if (checkBankData()) {
                if (getActivity() != null) {
                    // Add the bank reference
                    getActivity().runOnUiThread(() -> {
                        addBankReference();
                        // Clear the fields
                        clearBankFields();
                        bankNameEditText.requestFocus();
                    });
                }
                Snackbar.make(view, "Referencia agregada", Snackbar.LENGTH_SHORT).show();
            }
        });

        // Inicializar lista de referencias comerciales
        comercialReferences =
            customer.getComercialReferences() != null
                ? customer.getComercialReferences()
                : new ArrayList<>();
        // When the customer has no list yet, a new empty one is used; either way the adapter and
        // the add, remove and edit methods share this one list object.
        comercialReferenceAdapter = new ComercialReferenceAdapter(comercialReferences);
        comercialRecView.setAdapter(comercialReferenceAdapter);
        // Set the layout manager
        comercialRecView.setLayoutManager(
            new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false)
        );
        // Set the divider
        comercialRecView.addItemDecoration(
            new DividerItemDecoration(requireContext(), 1)
        );
        // Set item animator
        DefaultItemAnimator comercialRecViewItemAnimator = new DefaultItemAnimator();
        comercialRecView.setItemAnimator(comercialRecViewItemAnimator);

        // On longclick event for comercial reference
        comercialReferenceAdapter.setOnLongClickListener(view -> {
            // disable long click if customer is already in database
            if (customer.getCustomerStatus() == 1) {
                // Only a status of exactly 1 blocks the menu, while the fields above are enabled
                // only for status 0. Returning true consumes the long press so nothing else reacts
                // to it.
                return true;
            }
            // The position is captured when the menu opens and is used later by both dialog
            // actions.
            int position = comercialRecView.getChildAdapterPosition(view);
            // Delete option click
            Runnable runnablePositive = () -> {
                // Deleting removes the entry from the backing list, and the whole list is redrawn.
                removeComercialReference(position);
                Snackbar.make(view, "Referencia eliminada", Snackbar.LENGTH_SHORT).show();
            };
            // Edit option click
            Runnable runnableNeutral = () -> editComercialReference(position);
            requireActivity()
                .runOnUiThread(() ->
                    CreateDialog.DeleteEditCancel(
                        getActivity(),
                        "Referencia comercial",
                        "Seleccione la acción a realizar",
                        R.mipmap.ic_app_icon_new,
                        runnablePositive,
                        runnableNeutral
                    )
                );

            return true;
        });

        // Inicializar lista de referencias bancarias
        bankReferences =
            customer.getBankReferences() != null ? customer.getBankReferences() : new ArrayList<>();
        bankReferenceAdapter = new BankReferenceAdapter(bankReferences);
        bankRecView.setAdapter(bankReferenceAdapter);
        // Set the layout manager
        bankRecView.setLayoutManager(
            new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false)
        );
        // Set the divider
        bankRecView.addItemDecoration(
            new DividerItemDecoration(requireContext(), 1)
        );
        // Set item animator
        DefaultItemAnimator bankRecViewItemAnimator = new DefaultItemAnimator();
        bankRecView.setItemAnimator(bankRecViewItemAnimator);

        // On longclick event for bank reference
        bankReferenceAdapter.setOnLongClickListener(view -> {
            // disable long click if customer is already in database
            if (customer.getCustomerStatus() == 1) {
                return true;
            }
            // Same long-press handling as for commercial references, using the bank list and this
            // view's position.
            int position = bankRecView.getChildAdapterPosition(view);
            // Delete option click
            Runnable runnablePositive = () -> {
                removeBankReference(position);
                Snackbar.make(view, "Referencia eliminada", Snackbar.LENGTH_SHORT).show();
            };
            // Edit option click
            Runnable runnableNeutral = () -> editBankReference(position);
            requireActivity()
                .runOnUiThread(() ->
                    CreateDialog.DeleteEditCancel(
                        getActivity(),
                        "Referencia bancaria",
                        "Seleccione la acción a realizar",
                        R.mipmap.ic_app_icon_new,
                        runnablePositive,
                        runnableNeutral
                    )
                );

            return true;
        });
    }

    public void addComercialReference() {
        // Values are trimmed before storing, matching the trimmed checks in checkComercialData;
        // requireNonNull throws if a field returns null text.
        comercialReferences.add(
            new ComercialReference(
                Objects
                    .requireNonNull(companyNameEditText.getText())
                    .toString()
                    .trim(),
                Objects
                    .requireNonNull(companyAddressEditText.getText())
                    .toString()
                    .trim(),
                Objects.requireNonNull(companyPhoneEditText.getText()).toString().trim()
            )
        );
        // notifyDataSetChanged redraws every row; appending to the list alone would not update the
        // RecyclerView.
        comercialReferenceAdapter.notifyDataSetChanged();
    }

    public void removeComercialReference(int position) {
        comercialReferences.remove(position);
        comercialReferenceAdapter.notifyDataSetChanged();
    }

    public void editComercialReference(int position) {
        // ArrayList.get throws for a position outside the list, and a null entry is skipped
        // without any change.
        ComercialReference comercialReference = comercialReferences.get(position);
        if (comercialReference != null) {
            companyNameEditText.setText(comercialReference.getName());
            companyAddressEditText.setText(comercialReference.getAddress());
            companyPhoneEditText.setText(comercialReference.getPhone());
            // The fields are filled before removal, so the entry's values stay in the form after
            // it leaves the list.
            removeComercialReference(position);
        }
    }

    public void addBankReference() {
        // Built from the four trimmed bank fields, the same ones checkBankData requires.
        bankReferences.add(
            new BankReference(
                Objects
                    .requireNonNull(bankNameEditText.getText())
                    .toString()
                    .trim(),
                Objects
                    .requireNonNull(bankAddressEditText.getText())
                    .toString()
                    .trim(),
                Objects.requireNonNull(bankAccountEditText.getText()).toString().trim(),
                Objects.requireNonNull(bankPhoneEditText.getText()).toString().trim()
            )
        );
        bankReferenceAdapter.notifyDataSetChanged();
    }

    public void removeBankReference(int position) {
        bankReferences.remove(position);
        bankReferenceAdapter.notifyDataSetChanged();
    }

    public void editBankReference(int position) {
        BankReference bankReference = bankReferences.get(position);
        if (bankReference != null) {
            bankNameEditText.setText(bankReference.getName());
            bankAddressEditText.setText(bankReference.getAddress());
            bankAccountEditText.setText(bankReference.getAccount());
            bankPhoneEditText.setText(bankReference.getPhone());
            removeBankReference(position);
        }
    }

    public void clearComercialFields() {
        // Clearing each Editable in place empties the field without replacing its text object.
        Objects.requireNonNull(companyNameEditText.getText()).clear();
        Objects.requireNonNull(companyAddressEditText.getText()).clear();
        Objects.requireNonNull(companyPhoneEditText.getText()).clear();
    }

    public void clearBankFields() {
        Objects.requireNonNull(bankNameEditText.getText()).clear();
        Objects.requireNonNull(bankAddressEditText.getText()).clear();
        Objects.requireNonNull(bankAccountEditText.getText()).clear();
        Objects.requireNonNull(bankPhoneEditText.getText()).clear();
    }

    private boolean checkComercialData() {
        boolean value = true;
        // The message starts with a header and gains one dash line per empty field; for example, a
        // blank name and a blank phone add "- Nombre de compañía" and "- Teléfono", and the method
        // returns false.
        String message = "Favor completar los siguientes datos:\n";
        if (
            Objects
                .requireNonNull(companyNameEditText.getText())
                .toString()
                .trim()
                .isEmpty()
        ) {
            value = false;
            message += "- Nombre de compañía\n";
        }
        // Each check runs even after an earlier one has failed, so the alert names every missing
        // field at once.
        if (
            Objects
                .requireNonNull(companyAddressEditText.getText())
                .toString()
                .trim()
                .isEmpty()
        ) {
            value = false;
            message += "- Dirección\n";
        }
        // Trimming means a field that holds only spaces counts as empty.
        if (companyPhoneEditText.getText().toString().trim().isEmpty()) {
            value = false;
            message += "- Teléfono\n";
        }
        if (!value) {
            CreateDialog.MessageAlert(getActivity(), "Campos obligatorios", message);
        }
        return value;
    }

    private boolean checkBankData() {
        boolean value = true;
        String message = "Favor completar los siguientes datos:\n";
        if (
            Objects.requireNonNull(bankNameEditText.getText()).toString().trim().isEmpty()
        ) {
            value = false;
            message += "- Nombre de banco\n";
        }
        if (
            Objects
                .requireNonNull(bankAddressEditText.getText())
                .toString()
                .trim()
                .isEmpty()
        ) {
            value = false;
            message += "- Dirección\n";
        }
        if (bankPhoneEditText.getText().toString().trim().isEmpty()) {
            value = false;
            message += "- Teléfono\n";
        }
        if (Objects.requireNonNull(bankAccountEditText.getText()).toString().isEmpty()) {
            value = false;
            message += "- Número de cuenta\n";
        }
        if (!value) {
            // The alert is shown from inside the check, so callers act only on the returned
            // boolean.
            CreateDialog.MessageAlert(getActivity(), "Campos obligatorios", message);
        }
        return value;
    }
}
