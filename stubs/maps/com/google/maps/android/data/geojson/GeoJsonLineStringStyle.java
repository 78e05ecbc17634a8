// Stand-in for the Google Maps SDK (android-maps-utils) class of this name, written for this
// project: the real SDK needs Google Play services on the device, which the Robolectric host lacks.
package com.google.maps.android.data.geojson;

/**
 * How a feature's lines look: ARGB colour and width in pixels.
 */
public class GeoJsonLineStringStyle {
    private int color = 0xff000000;
    private float width = 10;

    public GeoJsonLineStringStyle() {}

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }
}
