/*
 * Holds a sector's id, its city id and its name, and shows the trimmed name as its text.
 */
package com.pelranix.sdmv2.controllers;

public class SectorsController {
    private int SectorID = 0;
    private int SectorCityID = 0;
    private String SectorName = "";

    public int getSectorID() {
        return SectorID;
    }

    public void setSectorID(int SectorID) {
        this.SectorID = SectorID;
    }

    public int getSectorCityID() {
        return SectorCityID;
    }

    public void setSectorCityID(int SectorCityID) {
        this.SectorCityID = SectorCityID;
    }

    /**
     * Private, so outside code reaches the name only through toString; the trim means a null name
     * makes toString throw NullPointerException.
     */
    private String getSectorName() {
        return SectorName.trim();
    }

    public void setSectorName(String SectorName) {
        this.SectorName = SectorName;
    }

    @Override
    public String toString() {
        return this.getSectorName();
    }
    
    
}
