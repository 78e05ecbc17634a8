// Stand-in for the Google Maps SDK (android-maps-utils) class of this name, written for this
// project: the real SDK needs Google Play services on the device, which the Robolectric host lacks.
package com.google.maps.android.data.geojson;

/**
 * How a feature's polygons look: ARGB fill and stroke colours and the stroke width in pixels.
 */
public class GeoJsonPolygonStyle {
    private int fillColor = 0x00000000;
    private int strokeColor = 0xff000000;
    private float strokeWidth = 10;

    public GeoJsonPolygonStyle() {}

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
