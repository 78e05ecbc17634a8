package lib.googlemap.landregistration;

import com.google.android.gms.maps.GoogleMap;

import lib.googlemap.remotegeojson.GoogleMapRemoteGeoJsonLayers;

import utils.http.HttpUrl;

/**
 * The land registration (cadastre) layers wanted on one map, one per town. Each is the remote
 * GeoJSON file of its town id.
 */
public class GoogleMapLandRegistrationLayers {
    private GoogleMapRemoteGeoJsonLayers layers;

    public GoogleMapLandRegistrationLayers(GoogleMap map) {
        this.layers = new GoogleMapRemoteGeoJsonLayers(map);
    }

    public GoogleMapLandRegistrationLayers add(int villeId) {
        layers.add(getURL(villeId));
        return this;
    }

    public GoogleMapLandRegistrationLayers remove(int villeId) {
        layers.remove(getURL(villeId));
        return this;
    }

    private static String getURL(int villeId) {
        return HttpUrl.landRegistration() + villeId + ".json";
    }
}
