package com.pelranix.sdmv2.updates.new_customers;

/**
 * Referencia bancaria de un cliente nuevo (type_id 2 en table_customers_new_references).
 */
public class BankReference {

    private String name, address, account, phone;

    public BankReference() {
    }

    public BankReference(String name, String address, String account, String phone) {
        this.name = name;
        this.address = address;
        this.account = account;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
