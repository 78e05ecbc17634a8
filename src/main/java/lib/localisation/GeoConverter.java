package lib.localisation;

import android.location.Location;

/**
 * Conversions from WGS84 positions: to NTF Lambert II étendu (EPSG:27572), through the NTF datum
 * shift, and to RGF93 Lambert 93 (EPSG:2154); and the distance between two points. The formulas
 * are IGN's for the Lambert conformal conic projection and the geocentric datum change.
 */
public class GeoConverter {

    // Ellipsoïdes : demi grand axe et carré de l'excentricité
    private static final double WGS84_A = 6378137.0;
    private static final double WGS84_E2 = eccentricity2(1 / 298.257223563);
    private static final double GRS80_A = 6378137.0;
    private static final double GRS80_E2 = eccentricity2(1 / 298.257222101);
    private static final double CLARKE_A = 6378249.2;
    private static final double CLARKE_E2 = (CLARKE_A * CLARKE_A - 6356515.0 * 6356515.0) / (CLARKE_A * CLARKE_A);

    // Translation WGS84 -> NTF, in metres
    private static final double NTF_TX = 168, NTF_TY = 60, NTF_TZ = -320;

    // Lambert II étendu: tangent cone at 52 grades, Paris meridian (2°20'14.025" E)
    private static final double L2E_LAT0 = Math.toRadians(46.8);
    private static final double L2E_LNG0 = Math.toRadians(2 + 20 / 60.0 + 14.025 / 3600.0);
    private static final double L2E_K0 = 0.99987742;
    private static final double L2E_X0 = 600000, L2E_Y0 = 2200000;

    // Lambert 93: secant cone at 44° and 49°, origin 46°30' N, 3° E
    private static final double L93_LAT1 = Math.toRadians(44), L93_LAT2 = Math.toRadians(49);
    private static final double L93_LAT0 = Math.toRadians(46.5);
    private static final double L93_LNG0 = Math.toRadians(3);
    private static final double L93_X0 = 700000, L93_Y0 = 6600000;

    public static XYZ WGS84ToLambertIIEtendu(LatLng latLng) {
        // WGS84 geographic -> geocentric, shifted to NTF, then NTF geographic on Clarke 1880 IGN
        double[] xyz = geographicToCartesian(Math.toRadians(latLng.lat), Math.toRadians(latLng.lng), 0, WGS84_A, WGS84_E2);
        double[] ntf = cartesianToGeographic(xyz[0] + NTF_TX, xyz[1] + NTF_TY, xyz[2] + NTF_TZ, CLARKE_A, CLARKE_E2);

        double e = Math.sqrt(CLARKE_E2);
        double n = Math.sin(L2E_LAT0);
        double r0 = L2E_K0 * grandeNormale(L2E_LAT0, CLARKE_A, CLARKE_E2) / Math.tan(L2E_LAT0);
        double c = r0 * Math.exp(n * latitudeIsometrique(L2E_LAT0, e));
        return lambert(ntf[0], ntf[1], ntf[2], e, n, c, L2E_LNG0, L2E_X0, L2E_Y0 + r0);
    }

    public static XYZ WGS84ToLambert93(LatLng latLng) {
        // RGF93 and WGS84 agree to within a metre: the coordinates are used as they are
        double e = Math.sqrt(GRS80_E2);
        double m1 = Math.cos(L93_LAT1) / Math.sqrt(1 - GRS80_E2 * Math.pow(Math.sin(L93_LAT1), 2));
        double m2 = Math.cos(L93_LAT2) / Math.sqrt(1 - GRS80_E2 * Math.pow(Math.sin(L93_LAT2), 2));
        double l1 = latitudeIsometrique(L93_LAT1, e);
        double l2 = latitudeIsometrique(L93_LAT2, e);
        double n = Math.log(m1 / m2) / (l2 - l1);
        double c = GRS80_A * m1 / n * Math.exp(n * l1);
        double ys = L93_Y0 + c * Math.exp(-n * latitudeIsometrique(L93_LAT0, e));
        return lambert(Math.toRadians(latLng.lat), Math.toRadians(latLng.lng), 0, e, n, c, L93_LNG0, L93_X0, ys);
    }

    /**
     * Distance in metres along the WGS84 ellipsoid.
     */
    public static double getDistance(LatLng a, LatLng b) {
        float[] results = new float[1];
        Location.distanceBetween(a.lat, a.lng, b.lat, b.lng, results);
        return results[0];
    }

    /**
     * Projection conique conforme de Lambert (IGN ALG0003): n the cone constant, c the projection
     * constant, lng0 the central meridian, (xs, ys) the pole's coordinates.
     */
    private static XYZ lambert(double lat, double lng, double h, double e, double n, double c, double lng0, double xs, double ys) {
        double r = c * Math.exp(-n * latitudeIsometrique(lat, e));
        double gamma = n * (lng - lng0);
        return new XYZ(xs + r * Math.sin(gamma), ys - r * Math.cos(gamma), h);
    }

    /** Latitude isométrique (IGN ALG0001). */
    private static double latitudeIsometrique(double lat, double e) {
        double esin = e * Math.sin(lat);
        return Math.log(Math.tan(Math.PI / 4 + lat / 2) * Math.pow((1 - esin) / (1 + esin), e / 2));
    }

    /** Grande normale: the radius of curvature in the prime vertical. */
    private static double grandeNormale(double lat, double a, double e2) {
        return a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
    }

    /** Geographic to geocentric coordinates (IGN ALG0009). */
    private static double[] geographicToCartesian(double lat, double lng, double h, double a, double e2) {
        double nu = grandeNormale(lat, a, e2);
        return new double[] {
            (nu + h) * Math.cos(lat) * Math.cos(lng),
            (nu + h) * Math.cos(lat) * Math.sin(lng),
            (nu * (1 - e2) + h) * Math.sin(lat)
        };
    }

    /** Geocentric to geographic coordinates {lat, lng, h}, by iteration (IGN ALG0012). */
    private static double[] cartesianToGeographic(double x, double y, double z, double a, double e2) {
        double p = Math.sqrt(x * x + y * y);
        double lng = Math.atan2(y, x);
        double lat = Math.atan2(z, p * (1 - e2));
        double h = 0;
        for (int i = 0; i < 10; i++) {
            double nu = grandeNormale(lat, a, e2);
            h = p / Math.cos(lat) - nu;
            lat = Math.atan2(z, p * (1 - e2 * nu / (nu + h)));
        }
        return new double[] {lat, lng, h};
    }

    private static double eccentricity2(double f) {
        return f * (2 - f);
    }
}
