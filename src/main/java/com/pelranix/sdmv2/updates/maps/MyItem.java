/*
 * Adapts a point with an optional title and snippet to ClusterItem, so a ClusterManager can place
 * and group it on the map.
 */
package com.pelranix.sdmv2.updates.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Cliente mostrado en el mapa agrupado (ClusterManager).
 */
public class MyItem implements ClusterItem {

    private final LatLng position;
    private String title, snippet;

    /**
     * The two-argument form leaves title and snippet null; the position is final and cannot change
     * after construction.
     */
    public MyItem(double lat, double lng) {
        position = new LatLng(lat, lng);
    }

    public MyItem(double lat, double lng, String title, String snippet) {
        this(lat, lng);
        this.title = title;
        this.snippet = snippet;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }
}
