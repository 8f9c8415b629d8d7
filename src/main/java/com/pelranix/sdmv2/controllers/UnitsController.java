package com.pelranix.sdmv2.controllers;

/**
 * Plain holder for a unit of measure. The id starts at 0 and the name at "".
 */
public class UnitsController {
    private int UnitID;
    private String UnitName;

    public UnitsController() {
        UnitID = 0;
        UnitName = "";
    }

    public int getUnitID() {
        return UnitID;
    }

    public void setUnitID(int unitID) {
        UnitID = unitID;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitName(String unitName) {
        UnitName = unitName;
    }
}
