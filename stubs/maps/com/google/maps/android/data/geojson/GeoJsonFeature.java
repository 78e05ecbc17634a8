// Stand-in for the Google Maps SDK (android-maps-utils) class of this name, written for this
// project: the real SDK needs Google Play services on the device, which the Robolectric host lacks.
package com.google.maps.android.data.geojson;

import androidx.collection.ArrayMap;

import org.json.JSONObject;

/**
 * One feature of a GeoJsonLayer: its geometry (kept as the GeoJSON object), its properties as
 * strings and the styles set on it.
 */
public class GeoJsonFeature {
    private final JSONObject geometry;
    private final ArrayMap<String, String> properties;
    private GeoJsonPolygonStyle polygonStyle = new GeoJsonPolygonStyle();
    private GeoJsonLineStringStyle lineStringStyle = new GeoJsonLineStringStyle();

    public GeoJsonFeature(JSONObject geometry, ArrayMap<String, String> properties) {
        this.geometry = geometry;
        this.properties = properties;
    }

    /** The GeoJSON geometry object, or null for a feature without one. */
    public JSONObject getGeometry() {
        return geometry;
    }

    /** "Point", "LineString", "Polygon", ... or null without a geometry. */
    public String getGeometryType() {
        return geometry == null ? null : geometry.optString("type", null);
    }

    public Iterable<String> getPropertyKeys() {
        return properties.keySet();
    }

    public boolean hasProperty(String key) {
        return properties.containsKey(key);
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public void setPolygonStyle(GeoJsonPolygonStyle style) {
        polygonStyle = style;
    }

    public GeoJsonPolygonStyle getPolygonStyle() {
        return polygonStyle;
    }

    public void setLineStringStyle(GeoJsonLineStringStyle style) {
        lineStringStyle = style;
    }

    public GeoJsonLineStringStyle getLineStringStyle() {
        return lineStringStyle;
    }
}
