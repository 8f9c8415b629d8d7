/*
 * Extends a comercial reference with an account field; name, address and phone live in the parent.
 */
package com.pelranix.sdmv2.updates.new_customers;

/**
 * Referencia bancaria de un cliente nuevo (type_id 2 en table_customers_new_references).
 */
public class BankReference extends ComercialReference {

    private String account;

    public BankReference() {
    }

    /**
     * Argument order is name, address, account, phone, while the parent receives name, address,
     * phone.
     */
    public BankReference(String name, String address, String account, String phone) {
        super(name, address, phone);
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
