package lib.localisation;

/**
 * Point WGS84 en degrés décimaux, latitude d'abord. Only GeoConverter reads it.
 */
public class LatLng {
    public double lat;
    public double lng;

    public LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
