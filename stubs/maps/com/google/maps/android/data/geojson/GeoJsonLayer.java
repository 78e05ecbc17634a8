// Stand-in for the Google Maps SDK (android-maps-utils) class of this name, written for this
// project: the real SDK needs Google Play services on the device, which the Robolectric host lacks.
package com.google.maps.android.data.geojson;

import androidx.collection.ArrayMap;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The features of a GeoJSON document (a FeatureCollection, a single Feature or a bare geometry),
 * which can be put on and taken off a GoogleMap.
 */
public class GeoJsonLayer {
    private final GoogleMap map;
    private final ArrayList<GeoJsonFeature> features = new ArrayList<>();

    public GeoJsonLayer(GoogleMap map, JSONObject geoJson) {
        this.map = map;
        String type = geoJson.optString("type");
        if (type.equals("FeatureCollection")) {
            JSONArray list = geoJson.optJSONArray("features");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject feature = list.optJSONObject(i);
                if (feature != null) {
                    features.add(readFeature(feature));
                }
            }
        } else if (type.equals("Feature")) {
            features.add(readFeature(geoJson));
        } else if (!type.equals("")) {
            features.add(new GeoJsonFeature(geoJson, new ArrayMap<String, String>()));
        }
    }

    /** Properties are kept as their text; null ones are left out. */
    private static GeoJsonFeature readFeature(JSONObject feature) {
        ArrayMap<String, String> properties = new ArrayMap<>();
        JSONObject json = feature.optJSONObject("properties");
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!json.isNull(key)) {
                    properties.put(key, json.opt(key).toString());
                }
            }
        }
        return new GeoJsonFeature(feature.optJSONObject("geometry"), properties);
    }

    public Iterable<GeoJsonFeature> getFeatures() {
        return new ArrayList<>(features);
    }

    public void addLayerToMap() {
        map.addGeoJsonLayer(this);
    }

    public void removeLayerFromMap() {
        map.removeGeoJsonLayer(this);
    }

    /** False once the map has been cleared. */
    public boolean isLayerOnMap() {
        return map.getGeoJsonLayers().contains(this);
    }
}
