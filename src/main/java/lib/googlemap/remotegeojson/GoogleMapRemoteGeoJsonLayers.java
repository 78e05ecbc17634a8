package lib.googlemap.remotegeojson;

import androidx.collection.ArrayMap;

import com.google.android.gms.maps.GoogleMap;

/**
 * The remote GeoJSON layers wanted on one map, one per URL. A layer still loading is kept too,
 * so that a URL removed meanwhile can be taken off again as soon as it lands on the map.
 */
public class GoogleMapRemoteGeoJsonLayers {
    private GoogleMap map;
    private ArrayMap<String, GoogleMapRemoteGeoJsonLayer> layers = new ArrayMap<String, GoogleMapRemoteGeoJsonLayer>();

    public GoogleMapRemoteGeoJsonLayers(GoogleMap map) {
        this.map = map;
    }

    /**
     * Loads the URL's layer the first time (it goes on the map when loaded); puts a loaded one
     * back on the map afterwards.
     */
    public GoogleMapRemoteGeoJsonLayers add(String url) {
        GoogleMapRemoteGeoJsonLayer layer = layers.get(url);
        if (layer == null) {
            layers.put(url, new GoogleMapRemoteGeoJsonLayer(map, url, new GoogleMapRemoteGeoJsonLayerOnLoad() {
                @Override
                public void onLoad(GoogleMapRemoteGeoJsonLayer loaded) {
                    // Removed (or replaced) while it was loading: take it off again.
                    if (layers.get(loaded.getURL()) != loaded) {
                        loaded.removeFromMap();
                    }
                }
            }));
        } else if (layer.isValid()) {
            layer.addToMap();
        }
        return this;
    }

    /** Takes the URL's layer off the map and forgets it; an unknown URL does nothing. */
    public GoogleMapRemoteGeoJsonLayers remove(String url) {
        GoogleMapRemoteGeoJsonLayer layer = layers.remove(url);
        if (layer != null) {
            layer.removeFromMap();
        }
        return this;
    }
}
