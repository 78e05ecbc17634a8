package lib.googlemap.remotegeojson;

/**
 * Callback of GoogleMapRemoteGeoJsonLayer, run once its GeoJSON is parsed and put on the map.
 */
public abstract class GoogleMapRemoteGeoJsonLayerOnLoad {

    public abstract void onLoad(GoogleMapRemoteGeoJsonLayer layer);
}
