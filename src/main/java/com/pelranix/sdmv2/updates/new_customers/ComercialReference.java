/*
 * Mutable holder for a reference's name, address and phone.
 */
package com.pelranix.sdmv2.updates.new_customers;

/**
 * Referencia comercial de un cliente nuevo (type_id 1 en table_customers_new_references).
 */
public class ComercialReference {

    private String name, address, phone;

    /**
     * Leaves all three fields null until setters fill them.
     */
    public ComercialReference() {
    }

    /**
     * Argument order is name, address, phone; BankReference passes its values through in this
     * order.
     */
    public ComercialReference(String name, String address, String phone) {
        this.name = name;
        this.address = address;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
