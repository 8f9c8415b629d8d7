package com.pelranix.sdmv2.models.system;

/**
 * One row of an options menu: title, detail text and icon resource.
 */
public class MainMenuItem {
    private final String title;
    private final String detail;
    private final int icon;

    public MainMenuItem(String title, String detail, int icon) {
        this.title = title;
        this.detail = detail;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public int getIcon() {
        return icon;
    }
}
