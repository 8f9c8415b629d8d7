/*
 * Holds one line of a sales return: an id, a unit id, quantity, price, amount, warehouse id,
 * product reference and product name, each with a getter and setter.
 */
package com.pelranix.sdmv2.controllers;

public class SalesReturnsDetailController {
    private int ID;
    private int UniteID;
    private double Quantity;
    private double Price;
    private double Amount;
    private String WarehouseID;
    private String ProductReference;
    private String ProductName;

    /**
     * Sets every field explicitly, so a new line reads as zero numbers and empty strings, and no
     * getter returns null until a setter is given null.
     */
    public SalesReturnsDetailController() {
        ID = 0;
        UniteID = 0;
        Quantity = 0;
        Price = 0;
        Amount = 0;
        WarehouseID = "";
        ProductReference = "";
        ProductName = "";
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * The name UniteID is used as it stands; its accessors follow it exactly.
     */
    public int getUniteID() {
        return UniteID;
    }

    public void setUniteID(int UniteID) {
        this.UniteID = UniteID;
    }

    public double getQuantity() {
        return Quantity;
    }

    public void setQuantity(double Quantity) {
        this.Quantity = Quantity;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double Price) {
        this.Price = Price;
    }

    public double getAmount() {
        return Amount;
    }

    /**
     * Amount is stored as given and is not computed from Quantity times Price; with quantity 3 and
     * price 2.5 it stays 0 until setAmount(7.5) is called.
     */
    public void setAmount(double Amount) {
        this.Amount = Amount;
    }

    public String getWarehouseID() {
        return WarehouseID;
    }

    public void setWarehouseID(String WarehouseID) {
        this.WarehouseID = WarehouseID;
    }

    public String getProductReference() {
        return ProductReference;
    }

    public void setProductReference(String ProductReference) {
        this.ProductReference = ProductReference;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String ProductName) {
        this.ProductName = ProductName;
    }
    
    
}
