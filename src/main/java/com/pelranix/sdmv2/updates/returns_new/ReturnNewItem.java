/*
 * Plain data holder for one line of a return, tying a product and unit to its invoice, its return
 * and a warehouse. Getters return exactly what the setters stored.
 */
package com.pelranix.sdmv2.updates.returns_new;

/**
 * One returned invoice line: item_quantity is the invoiced quantity, return_quantity the part returned.
 */
public class ReturnNewItem {
    private int return_id;
    private String company_id;
    private String invoice_code;
    private String product_reference;
    private String product_name;
    /**
     * Nothing here keeps return_quantity within item_quantity; any bound has to be checked by the
     * caller.
     */
    private double item_quantity;
    /**
     * Plain int status with no range check.
     */
    private int status;
    /**
     * Unit id and unit name are stored separately and are not kept in step by this class.
     */
    private int unit_id;
    private String unit_name;
    private String warehouse_code;
    /**
     * Both quantities are doubles, so fractional amounts are kept; each is 0.0 when unset.
     */
    private double return_quantity;

    public int getReturn_id() { return return_id; }
    public void setReturn_id(int return_id) { this.return_id = return_id; }
    public String getCompany_id() { return company_id; }
    public void setCompany_id(String company_id) { this.company_id = company_id; }
    public String getInvoice_code() { return invoice_code; }
    public void setInvoice_code(String invoice_code) { this.invoice_code = invoice_code; }
    public String getProduct_reference() { return product_reference; }
    public void setProduct_reference(String product_reference) { this.product_reference = product_reference; }
    public String getProduct_name() { return product_name; }
    public void setProduct_name(String product_name) { this.product_name = product_name; }
    public double getItem_quantity() { return item_quantity; }
    public void setItem_quantity(double item_quantity) { this.item_quantity = item_quantity; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getUnit_id() { return unit_id; }
    public void setUnit_id(int unit_id) { this.unit_id = unit_id; }
    public String getUnit_name() { return unit_name; }
    public void setUnit_name(String unit_name) { this.unit_name = unit_name; }
    public String getWarehouse_code() { return warehouse_code; }
    public void setWarehouse_code(String warehouse_code) { this.warehouse_code = warehouse_code; }
    public double getReturn_quantity() { return return_quantity; }
    public void setReturn_quantity(double return_quantity) { this.return_quantity = return_quantity; }
}
