/*
 * Holds one customer record for a cash order: the order id, and the customer's name, RNC, owner,
 * owner id, phone, city, address and NCF type, kept as plain fields with getters and setters.
 * Every getter is public, but only the order id and name setters are public. The other setters are
 * package-private, so only code in this package, such as CustomerCashDialog, can fill those
 * fields.
 */
package com.pelranix.sdmv2.updates.order_cash;

public class CustomerCash {

    private int order_id;
    private String customer_name;
    private String customer_rnc;
    private String customer_owner;
    private String owner_id;
    private String customer_phone;
    private String customer_city;
    private String customer_address;
    private String ncf_type;

    /**
     * Leaves order_id at 0 and every string field null until the setters fill them, as
     * CustomerCashDialog does.
     */
    public CustomerCash() {
    }

    /**
     * Sets all nine fields at once, taking them in the order they are declared.
     */
    public CustomerCash(int order_id, String customer_name, String customer_rnc, String customer_owner,
                        String owner_id, String customer_phone, String customer_city, String customer_address,
                        String ncf_type) {
        this.order_id = order_id;
        this.customer_name = customer_name;
        this.customer_rnc = customer_rnc;
        this.customer_owner = customer_owner;
        this.owner_id = owner_id;
        this.customer_phone = customer_phone;
        this.customer_city = customer_city;
        this.customer_address = customer_address;
        this.ncf_type = ncf_type;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_rnc() {
        return customer_rnc;
    }

    /**
     * Package-private, like the setters after it, so callers outside this package can read the
     * value but not change it.
     */
    void setCustomer_rnc(String customer_rnc) {
        this.customer_rnc = customer_rnc;
    }

    public String getOwner_id() {
        return owner_id;
    }

    void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public String getCustomer_owner() {
        return customer_owner;
    }

    void setCustomer_owner(String customer_owner) {
        this.customer_owner = customer_owner;
    }

    public String getCustomer_phone() {
        return customer_phone;
    }

    void setCustomer_phone(String customer_phone) {
        this.customer_phone = customer_phone;
    }

    public String getCustomer_city() {
        return customer_city;
    }

    void setCustomer_city(String customer_city) {
        this.customer_city = customer_city;
    }

    public String getCustomer_address() {
        return customer_address;
    }

    void setCustomer_address(String customer_address) {
        this.customer_address = customer_address;
    }

    public String getNcf_type() {
        return ncf_type;
    }

    void setNcf_type(String ncf_type) {
        this.ncf_type = ncf_type;
    }
}
