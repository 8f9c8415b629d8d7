/*
 * Reuses every row binding of ComercialReferenceAdapter and only replaces how the account view is
 * filled.
 */
package com.pelranix.sdmv2.updates.new_customers;

import android.widget.TextView;

import java.util.ArrayList;

/**
 * Filas de referencias bancarias: las de ComercialReferenceAdapter con la cuenta.
 */
public class BankReferenceAdapter extends ComercialReferenceAdapter {

    public BankReferenceAdapter(ArrayList<BankReference> bankReferences) {
        super(bankReferences);
    }

    @Override
    protected void bindAccount(TextView account, ComercialReference reference) {
        // The cast holds because the constructor only accepts a list of BankReference.
        account.setText(((BankReference) reference).getAccount());
    }
}
