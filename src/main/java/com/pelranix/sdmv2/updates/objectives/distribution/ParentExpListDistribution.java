/*
 * Plain holder for one group row of the distribution list: a product name and reference, a
 * customer quantity, its child rows and a child count. Several getters and setters are
 * package-private, so only code in this package can read or change those fields.
 */
package com.pelranix.sdmv2.updates.objectives.distribution;

import java.util.ArrayList;

public class ParentExpListDistribution {

    private String product_name;
    private String product_reference;
    private int customer_quantity;
    /**
     * setChildren stores the caller's list reference, so later changes to that list are seen
     * through getChildren.
     */
    private ArrayList<ChildExpListDistribution> children;
    /**
     * Set on its own and never derived from children, so nothing keeps it equal to
     * children.size().
     */
    private int total_child;


    String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_reference() {
        return product_reference;
    }

    public void setProduct_reference(String product_reference) {
        this.product_reference = product_reference;
    }

    int getCustomer_quantity() {
        return customer_quantity;
    }

    void setCustomer_quantity(int customer_quantity) {
        this.customer_quantity = customer_quantity;
    }

    ArrayList<ChildExpListDistribution> getChildren() {
        return children;
    }

    void setChildren(ArrayList<ChildExpListDistribution> children) {
        this.children = children;
    }

    int getTotal_child() {
        return total_child;
    }

    public void setTotal_child(int total_child) {
        this.total_child = total_child;
    }

}
