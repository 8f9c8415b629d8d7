/*
 * Mutable holder for a city, with its province ID, its own ID and its name; toString returns the
 * trimmed name alone.
 */
package com.pelranix.sdmv2.controllers;

public class CitiesController {
    private int CityProvinceID ;
    private int CityID;
    private String CityName;

    public CitiesController(){
        CityProvinceID = 0;
        CityID = 0;
        CityName = "";
    }

    public int getCityProvinceID() {
        return CityProvinceID;
    }

    public void setCityProvinceID(int cityProvinceID) {
        CityProvinceID = cityProvinceID;
    }

    public int getCityID() {
        return CityID;
    }

    public void setCityID(int cityID) {
        CityID = cityID;
    }

    public String getCityName() {
        // Trimming happens on read, so the stored name keeps any padding; a null passed to
        // setCityName makes this and toString throw.
        return CityName.trim();
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    @Override
    public String toString() {
        return getCityName();
    }
}
