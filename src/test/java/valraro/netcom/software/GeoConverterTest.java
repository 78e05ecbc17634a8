/*
 * Checks GeoConverter's WGS84 to Lambert 93 and Lambert II étendu projections, and its geodesic
 * distance, against reference figures. Each projected coordinate may be off by at most half a
 * metre.
 */
package valraro.netcom.software;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lib.localisation.GeoConverter;
import lib.localisation.LatLng;
import lib.localisation.XYZ;

import static org.junit.Assert.assertEquals;

/**
 * WGS84 to Lambert 93 and Lambert II étendu, and distances, against points computed with PROJ
 * (EPSG:4326 to EPSG:2154 and EPSG:27572; geodesic on the WGS84 ellipsoid).
 */
@RunWith(RobolectricTestRunner.class)
public class GeoConverterTest {

    /**
     * Only x and y are compared; the z of the XYZ result is not checked.
     */
    private static void assertLambert(double x, double y, XYZ actual) {
        assertEquals(x, actual.x, 0.5);
        assertEquals(y, actual.y, 0.5);
    }

    @Test
    public void lambert93() {
        assertLambert(652469.02, 6862035.26, GeoConverter.WGS84ToLambert93(new LatLng(48.8566, 2.3522)));
        // on the central meridian
        assertLambert(700000.00, 6433418.99, GeoConverter.WGS84ToLambert93(new LatLng(45.0, 3.0)));
        assertLambert(892390.22, 6247035.26, GeoConverter.WGS84ToLambert93(new LatLng(43.2965, 5.3698)));
    }

    @Test
    public void lambertIIEtenduThroughTheNtfDatum() {
        // Lambert II étendu goes through the NTF datum, so these figures differ from the Lambert
        // 93 ones for the same points.
        assertLambert(601152.30, 2428695.90, GeoConverter.WGS84ToLambertIIEtendu(new LatLng(48.8566, 2.3522)));
        // The same point as MapTest's new support; its y, 2088495.75, is the lambert_y that test
        // expects.
        assertLambert(797742.72, 2088495.75, GeoConverter.WGS84ToLambertIIEtendu(new LatLng(45.768, 4.879)));
        assertLambert(846499.55, 1815214.13, GeoConverter.WGS84ToLambertIIEtendu(new LatLng(43.2965, 5.3698)));
    }

    @Test
    public void distanceInMetres() {
        assertEquals(391712.7, GeoConverter.getDistance(new LatLng(48.8566, 2.3522), new LatLng(45.7640, 4.8357)), 1);
        // This pair gives the 122.51 m that CritTest stores as the new crit's distance to its
        // source chambre, checked here to 0.05 m.
        assertEquals(122.51, GeoConverter.getDistance(new LatLng(45.7676, 4.8802), new LatLng(45.7687, 4.8801)), 0.05);
    }
}
