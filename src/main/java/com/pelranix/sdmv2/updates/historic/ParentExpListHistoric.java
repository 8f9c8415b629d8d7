package com.pelranix.sdmv2.updates.historic;

import java.util.ArrayList;

/**
 * One month of the product history: its name, the quantity bought and the order lines.
 */
public class ParentExpListHistoric {

    private String month;
    private double quantity;
    private ArrayList<ChildExpListHistoric> children;

    String getMonth() {
        return month;
    }

    void setMonth(String month) {
        this.month = month;
    }

    double getQuantity() {
        return quantity;
    }

    void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    ArrayList<ChildExpListHistoric> getChildren() {
        return children;
    }

    void setChildren(ArrayList<ChildExpListHistoric> children) {
        this.children = children;
    }
}
