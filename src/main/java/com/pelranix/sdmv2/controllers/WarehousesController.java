/*
 * Describes one warehouse of a company by ID, code and name, and formats it as "code - name"
 * through toString, so code "B01" and name "Main" give "B01 - Main". The code and name getters
 * trim the stored text, so toString shows the trimmed values.
 */
package com.pelranix.sdmv2.controllers;

public class WarehousesController {

    private int WarehouseID = 0;
    private String WarehouseCompanyID = "";
    private String WarehouseCode = ""; //Codigo de Identificacion de la Bodega
    private String WarehouseName=""; //Descripcion de la bodega

    /**
     * A new instance already has WarehouseID 0 from its initializer, so this check passes and
     * initializeVariables resets all four fields on every construction.
     */
    public WarehousesController(){

        if (getWarehouseID() == 0){

            initializeVariables();
        }
    }

    private void initializeVariables(){

        setWarehouseCode("");
        setWarehouseCompanyID("");
        setWarehouseName("");
        setWarehouseID(0);

    }

    public int getWarehouseID() {
        return WarehouseID;
    }

    public void setWarehouseID(int warehouseID) {
        WarehouseID = warehouseID;
    }

    public String getWarehouseCompanyID() {
        return WarehouseCompanyID;
    }

    public void setWarehouseCompanyID(String warehouseCompanyID) {
        WarehouseCompanyID = warehouseCompanyID;
    }

    public String getWarehouseCode() {
        // Trims on each read; if null was stored through setWarehouseCode, this call, and toString
        // after it, throws a NullPointerException.
        return this.WarehouseCode.trim();
    }

    public void setWarehouseCode(String wareHoseCode) {
        WarehouseCode = wareHoseCode;
    }

    public String getWarehouseName() {
        return this.WarehouseName.trim();
    }

    public void setWarehouseName(String warehouseName) {
        WarehouseName = warehouseName;
    }

    @Override
    public String toString() {
        return this.getWarehouseCode() + " " + "-" + " " + this.getWarehouseName();
    }
}
