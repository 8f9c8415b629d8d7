/*
 * Holds a province's id, its country id and its name, all starting at 0 or an empty string. When
 * converted to text, an instance shows only its trimmed name.
 */
package com.pelranix.sdmv2.controllers;

public class ProvincesController {
    private int ProvinceCountryID;
    private int ProvinceID;
    private String ProvinceName;

    public ProvincesController() {
        super();
        ProvinceCountryID = 0;
        ProvinceID = 0;
        ProvinceName = "";
    }

    public int getProvinceCountryID() {
        return ProvinceCountryID;
    }

    public void setProvinceCountryID(int provinceCountryID) {
        ProvinceCountryID = provinceCountryID;
    }

    public int getProvinceID() {
        return ProvinceID;
    }

    public void setProvinceID(int provinceID) {
        ProvinceID = provinceID;
    }

    /**
     * Private, so the name is readable only through toString. The trim keeps stored padding out of
     * the text it produces.
     */
    private String getProvinceName() {
        return ProvinceName.trim();
    }
    public void setProvinceName(String provinceName) {
        ProvinceName = provinceName;
    }
    @Override
    public String toString(){ return getProvinceName(); }

}
