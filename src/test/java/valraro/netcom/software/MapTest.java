/*
 * Tests the support-search map of one project against the stub server. It covers what is drawn on
 * opening, the bar that a marker tap opens, and supports created, moved and duplicated at the map
 * centre. It also covers the map type and the GeoJSON layers. Each test starts from openMap and
 * finds markers by the positions the server stores. Results are checked in the server tables
 * through rows and support, so marker positions and table contents must stay in step.
 */
package valraro.netcom.software;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonLayer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The support search map: markers, lines and camera, selection, new / moved / duplicated
 * supports, map type and layers.
 */
public class MapTest extends MapTestBase {

    /**
     * The project that openMap searches for; CritTest opens the same one.
     */
    static final String PROJET = "Villeurbanne Gratte-Ciel FTTH";

    /**
     * Needs a TextView id; the cast fails on any other view.
     */
    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void mapShowsSupportsCritsAndLinksFramed() throws Exception {
        openMap(PROJET);
        // 11 markers on opening. Adding one gives 12 and deleting one gives 10, in this file and
        // in CritTest.
        assertEquals(11, map.getMarkers().size());
        // Support markers carry titles starting "1-" and crit markers "2-". A row with no marker
        // at its position makes markerAt return null, and getTitle then throws.
        for (JSONObject support : rows("supports"))
            if (support.getJSONArray("projets").toString().contains("1"))
                assertTrue(support.getString("numero"), markerAt(support.getDouble("lat"), support.getDouble("lng")).getTitle().startsWith("1-"));
        // rows with a column filter uses optInt, so only crits whose projets is the int 1 are
        // checked.
        for (JSONObject crit : rows("crits", "projets", 1))
            assertTrue(markerAt(crit.getDouble("lat"), crit.getDouble("lng")).getTitle().startsWith("2-"));
        // each link drawn from both ends: cells shared by 101, 102 and 201, nappes along the poles
        assertEquals(Arrays.asList("101-102", "101-102", "101-201", "101-201", "201-202", "201-202",
                "202-301", "202-301", "301-401", "301-401", "401-501", "401-501"), lines());
        // centre of the supports' box (Villeurbanne to Bron), zoom 14
        assertEquals(45.75525, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(4.8937, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(14, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void tappedMarkerShowsItsBarUntilTheMapIsTapped() throws Exception {
        openMap(PROJET);
        map.performMarkerClick(markerAt(45.76765, 4.8802));
        idle();
        assertEquals("69266 : Micro-tranchée", text(R.id.supports_search_map_edit_crit_title));
        assertEquals("26 Avenue Henri Barbusse", text(R.id.supports_search_map_edit_crit_address));
        // Tapping empty map closes the crit bar. The title view can no longer be found, and the
        // default bar with "Nouveau CRIT" is back.
        map.performMapClick(new LatLng(45.7690, 4.8780));
        idle();
        assertNull(view(R.id.supports_search_map_edit_crit_title));
        assertTrue(screenText().contains("Nouveau CRIT"));

        tapSupport("101");
        assertEquals("Chambre 69266-101", text(R.id.supports_search_map_edit_title));
        assertEquals("12 Avenue Henri Barbusse", text(R.id.supports_search_map_edit_address));
        // The marker's info window repeats the bar title in its first child view.
        assertEquals("Chambre 69266-101", ((TextView) ((ViewGroup) map.getInfoWindowView()).getChildAt(0)).getText().toString());
        click(R.id.supports_search_map_button_edit);
        waitForPage("supports.form.SupportForm");
        // The form receives the support's server id as a string; for 101 that is "1".
        assertEquals("1", activity.Request.Params[0]);
    }

    @Test
    public void newSupportAtTheMapCentre() throws Exception {
        openMap(PROJET);
        click(R.id.supports_search_map_button_add);
        centre(45.7680, 4.8790);
        // With neither type nor number chosen, the dialog refuses and nothing is created.
        click(R.id.supports_search_map_new_add);
        assertTrue(dialogText().contains("Type ou numéro non saisi."));
        tap("Ok");

        select(R.id.supports_search_map_new_type, 1);
        type(R.id.supports_search_map_new_numero, "199");
        click(R.id.supports_search_map_new_add);
        waitForSuccess();
        JSONObject support = support("199");
        // Spinner position 1 gives supports_type 1.
        assertEquals(1, support.getInt("supports_type"));
        assertEquals(45.768, support.getDouble("lat"), 1e-9);
        assertEquals(4.879, support.getDouble("lng"), 1e-9);
        // the address nearest to the centre, from support-reversegeocoding
        assertEquals("1 4 Lazare Goujon 69266", support.getString("num_voie") + " " + support.getInt("type_voie")
                + " " + support.getString("voie") + " " + support.getInt("villes"));
        // The new support is attached to the opened project only.
        assertEquals("[1]", support.getJSONArray("projets").toString());
        // Both projections are stored. lambert_y matches GeoConverterTest's Lambert II étendu y
        // for 45.768, 4.879.
        assertEquals(846020.64, support.getDouble("lambert_93_x"), 0.5);
        assertEquals(2088495.75, support.getDouble("lambert_y"), 0.5);
        // 11 markers plus the new support make 12.
        assertEquals(12, map.getMarkers().size());
        map.performMarkerClick(markerAt(45.768, 4.879));
        idle();
        assertEquals("Chambre 69266-199", text(R.id.supports_search_map_edit_title));
    }

    @Test
    public void movedSupportGoesToTheMapCentre() throws Exception {
        openMap(PROJET);
        // Support 103 starts at 45.7659, 4.8779, the position checked below to be empty after the
        // move.
        tapSupport("103");
        click(R.id.supports_search_map_button_move);
        waitForServer();
        centre(45.7661, 4.8781);
        click(R.id.supports_search_map_edit_move_submit);
        waitForSuccess();
        JSONObject support = support("103");
        assertEquals(45.7661, support.getDouble("lat"), 1e-9);
        assertEquals(4.8781, support.getDouble("lng"), 1e-9);
        // The projected x is worked out again from the new centre.
        assertEquals(845955.74, support.getDouble("lambert_93_x"), 0.5);
        assertNotNull(markerAt(45.7661, 4.8781));
        assertNull(markerAt(45.7659, 4.8779));
    }

    @Test
    public void duplicatedChambreTakesTheFreeCellsOfItsMasque() throws Exception {
        openMap(PROJET);
        tapSupport("101");
        click(R.id.supports_search_map_button_duplicate);
        waitForServer();
        // With no number typed, the duplicate is refused before any request.
        click(R.id.supports_search_map_duplicate);
        assertTrue(dialogText().contains("Aucun numéro saisi."));
        tap("Ok");
        // Position 1 of the recovery spinner takes over the free cells of the source's masque.
        select(R.id.supports_search_map_duplicate_recup, 1);
        type(R.id.supports_search_map_duplicate_numero, "105");
        centre(45.7690, 4.8795);
        click(R.id.supports_search_map_duplicate);
        waitForSuccess();

        JSONObject copy = support("105");
        assertEquals(1, copy.getInt("supports_type"));
        // The copy keeps support 101's number and street, not an address looked up at its new
        // centre.
        assertEquals("12 Henri Barbusse", copy.getString("num_voie") + " " + copy.getString("voie"));
        List<JSONObject> masques = rows("masques", "supports", copy.getInt("id"));
        assertEquals(1, masques.size());
        // cells 2 to 4 of masque 1 were free and now run to the copy; cell 1 stays linked to 201
        StringBuilder details = new StringBuilder();
        // The alveoles_details ids of the copy's masque are joined in table order, so "234" means
        // cells 2, 3 and 4, in that order.
        for (JSONObject alveole : rows("alveoles", "masques", masques.get(0).getInt("id")))
            details.append(alveole.getInt("alveoles_details"));
        assertEquals("234", details.toString());
        List<String> lines = lines();
        // Both links must show: 101-105 for the moved cells and 101-201 for the cell that stayed.
        assertTrue(lines.toString(), lines.contains("101-105") && lines.contains("101-201"));
        assertNotNull(markerAt(45.769, 4.8795));
    }

    @Test
    public void duplicatedPoteauTakesTheNappesOfItsAerienAndACopy() throws Exception {
        openMap(PROJET);
        tapSupport("202");
        click(R.id.supports_search_map_button_duplicate);
        waitForServer();
        // Position 2 together with the copy box makes two aériens: one that takes 202's nappes and
        // one holding fresh copies.
        select(R.id.supports_search_map_duplicate_recup, 2);
        click(R.id.supports_search_map_duplicate_copy);
        type(R.id.supports_search_map_duplicate_numero, "205");
        centre(45.7696, 4.8822);
        click(R.id.supports_search_map_duplicate);
        waitForSuccess();

        JSONObject copy = support("205");
        List<JSONObject> aeriens = rows("aeriens", "supports", copy.getInt("id"));
        assertEquals(2, aeriens.size());
        // aérien 1 takes the nappes of 202's second aérien (details 13-18, towards 301)
        List<JSONObject> linked = rows("nappes", "aeriens", aeriens.get(0).getInt("id"));
        assertEquals(6, linked.size());
        assertEquals(13, linked.get(0).getInt("nappes_details"));
        // aérien 2 gets fresh details with the same nappe names and cables
        List<JSONObject> copied = rows("nappes", "aeriens", aeriens.get(1).getInt("id"));
        assertEquals(6, copied.size());
        JSONObject detail = rows("nappes_details", "id", copied.get(0).getInt("nappes_details")).get(0);
        JSONObject original = rows("nappes_details", "id", 13).get(0);
        // The copy is a new nappes_details row, not the original 13 reused.
        assertFalse(detail.getInt("id") == 13);
        assertEquals(original.getInt("nappes_nom"), detail.getInt("nappes_nom"));
        // Each copied detail gets as many cables_nappes rows as detail 13 has.
        assertEquals(rows("cables_nappes", "nappes_details", 13).size(), rows("cables_nappes", "nappes_details", detail.getInt("id")).size());
        assertTrue(lines().contains("202-205"));
    }

    @Test
    public void mapTypeAndLayersComeAndGoAndSurviveAVisitToAForm() throws Exception {
        openMap(PROJET);
        // The spinner sets the map type: 1 is hybrid and 0 is normal. It is left on hybrid so the
        // return trip at the end can check it is kept.
        select(R.id.supports_search_map_layers, 1);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        select(R.id.supports_search_map_layers, 0);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        select(R.id.supports_search_map_layers, 1);

        // The line layer loads asynchronously, so the test polls for it before reading its
        // features.
        click(R.id.supports_search_map_geojson_line);
        waitFor("the line layer", () -> map.getGeoJsonLayers().size() == 1);
        List<GeoJsonFeature> lines = features(map.getGeoJsonLayers().get(0));
        assertEquals(3, lines.size());
        // "#FF7900" at opacity 0.9, weight 3 doubled
        assertEquals(0xE6FF7900, lines.get(0).getLineStringStyle().getColor());
        assertEquals(6, lines.get(0).getLineStringStyle().getWidth(), 0);
        // Each button toggles its own layer. A second click on the line button removes that layer
        // and leaves only the polygon layer.
        click(R.id.supports_search_map_geojson_polygon);
        waitFor("the polygon layer", () -> map.getGeoJsonLayers().size() == 2);
        click(R.id.supports_search_map_geojson_line);
        assertEquals(1, map.getGeoJsonLayers().size());
        assertEquals("Polygon", features(map.getGeoJsonLayers().get(0)).get(0).getGeometryType());

        // Each city's cadastre checkbox adds a layer. Villeurbanne's brings 3 features, at index 1
        // after the polygon layer.
        checkBoxBefore("Villeurbanne").performClick();
        waitFor("the land registration", () -> map.getGeoJsonLayers().size() == 2);
        assertEquals(3, features(map.getGeoJsonLayers().get(1)).size());
        checkBoxBefore("Bron").performClick();
        waitFor("Bron's land registration", () -> map.getGeoJsonLayers().size() == 3);
        checkBoxBefore("Bron").performClick();
        assertEquals(2, map.getGeoJsonLayers().size());
        // unchecked again while it loads: it does not stay on the map
        checkBoxBefore("Bron").performClick();
        checkBoxBefore("Bron").performClick();
        // Once the loading dialog is gone, the layer for the unchecked city must not have been
        // added.
        waitFor("the load", () -> !dialogText().contains("Veuillez patienter"));
        assertEquals(2, map.getGeoJsonLayers().size());

        // to a crit's form and back: same camera, map type and layers
        centre(45.7700, 4.8800);
        // This is crit 2's marker, at the midpoint of its two chambres.
        map.performMarkerClick(markerAt(45.76625, 4.8791));
        idle();
        click(R.id.supports_search_map_crit_button_edit);
        waitForPage("crits.CritForm");
        waitForServer();
        // The chambre menu, confirmed with OUI, goes back to the map page.
        menu(R.id.actionbar_chambre);
        tap("OUI");
        waitForPage("supports.search.map.SupportSearchMap");
        // map is fetched again from the rebuilt page's fragment; markerAt and the other helpers
        // read this field.
        map = map(R.id.supports_search_map);
        waitFor("the layers back", () -> map.getGeoJsonLayers().size() == 2);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        // The camera returns at the tapped crit's latitude and zoom 18, not at the 45.7700 given
        // to centre.
        assertEquals(45.76625, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(18, map.getCameraPosition().zoom, 0);
        // Four features in the two restored layers. With Villeurbanne's three, that leaves one for
        // the polygon layer.
        assertTrue(features(map.getGeoJsonLayers().get(0)).size() + features(map.getGeoJsonLayers().get(1)).size() == 4);
    }

    /**
     * Copies the layer's Iterable of features into a list, in iteration order, so tests can take
     * its size and index into it.
     */
    private static List<GeoJsonFeature> features(GeoJsonLayer layer) {
        List<GeoJsonFeature> list = new java.util.ArrayList<>();
        for (GeoJsonFeature feature : layer.getFeatures())
            list.add(feature);
        return list;
    }
}
