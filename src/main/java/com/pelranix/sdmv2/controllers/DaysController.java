/*
 * Holds a day's id and name; the name is trimmed on read, and toString returns that trimmed name,
 * so " Monday " shows as "Monday".
 */
package com.pelranix.sdmv2.controllers;

public class DaysController {
    private int DayID = 0;
    private String DayName = "";

    public int getDayID() {
        return DayID;
    }

    public void setDayID(int dayID) {
        DayID = dayID;
    }

    public String getDayName() {
        return DayName.trim();
    }

    public void setDayName(String dayName) {
        DayName = dayName;
    }

    @Override
    public String toString() {
        return this.getDayName();
    }
}
