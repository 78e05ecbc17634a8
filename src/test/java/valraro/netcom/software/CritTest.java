/*
 * Runs the crit workflow on the support-search map end to end against the stub server. Each test
 * opens the project map through openMap and drives the screen by tapping markers and buttons. It
 * then reads the server's "crits" table back through rows to check what was stored. The helpers
 * find a crit row by id and tap the marker at the position the server holds, so the drawn markers
 * and the server coordinates must agree to within markerAt's 1e-7 degrees. Assertions on server
 * rows come only after waitForSuccess or waitForServer has let the request finish.
 */
package valraro.netcom.software;

import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Crits: created between two chambres on the map, opened, edited and saved in their form, moved
 * and deleted from the map.
 */
public class CritTest extends MapTestBase {

    /**
     * Picks the first row whose "id" equals the argument. With no match, get(0) throws
     * IndexOutOfBoundsException, so a missing crit fails at the lookup.
     */
    private JSONObject crit(int id) throws Exception {
        return rows("crits", "id", id).get(0);
    }

    /**
     * The id must name a TextView, or the cast throws ClassCastException. A view that is not on
     * screen gives null and a NullPointerException.
     */
    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /// Touche le marqueur du crit (d'après sa position sur le serveur)
    private void tapCrit(int id) throws Exception {
        JSONObject crit = crit(id);
        // markerAt matches on the crit's stored lat and lng, so the marker must sit at the server
        // position to within 1e-7 degrees. Otherwise a null marker is clicked.
        map.performMarkerClick(markerAt(crit.getDouble("lat"), crit.getDouble("lng")));
        idle();
    }

    /**
     * Order matters here: the type comes first, then the source chambre, then the destination
     * chambre, and last the map centre, which becomes the crit's position.
     */
    @Test
    public void newCritBetweenTwoTappedChambres() throws Exception {
        openMap(MapTest.PROJET);
        click(R.id.supports_search_map_button_add_crit);
        select(R.id.supports_search_map_new_crit_type, 2);
        tapSupport("101");
        // After only one chambre has been tapped, the add button is still GONE, so a crit cannot
        // be sent with a single end.
        assertEquals(android.view.View.GONE, view(R.id.supports_search_map_new_crit_add).getVisibility());
        tapSupport("102");
        // Tap order decides the ends: the first tapped support fills the source field and the
        // second fills the destination field.
        assertEquals("Chambre 69266-101", text(R.id.supports_search_map_new_crit_chambre_src));
        assertEquals("Chambre 69266-102", text(R.id.supports_search_map_new_crit_chambre_dst));
        // centre moves the camera to zoom 18 at this point. The new crit takes that centre as its
        // latitude, as the next assertions show.
        centre(45.7676, 4.8802);
        click(R.id.supports_search_map_new_crit_add);
        waitForSuccess();

        // The new crit is taken to be the last row of the table. Each rows call reads the table
        // afresh from StubServer.data().
        JSONObject crit = rows("crits").get(rows("crits").size() - 1);
        assertEquals("Fonçage", crit.getString("type"));
        assertEquals(1, crit.getInt("projets"));
        // 1 and 2 are the server ids of supports 101 and 102. MapTest sees the same id 1 passed to
        // the form of 101.
        assertEquals(1, crit.getInt("chambre_src"));
        assertEquals(2, crit.getInt("chambre_dst"));
        assertEquals(45.7676, crit.getDouble("lat"), 1e-9);
        assertEquals("30 Henri Barbusse", crit.getString("num_voie") + " " + crit.getString("voie"));
        // metres to each chambre along the ellipsoid
        assertEquals(122.51, crit.getDouble("distance_chambre_src_median"), 0.1);
        assertEquals(111.42, crit.getDouble("distance_chambre_dst_median"), 0.1);
        // The stored zoom is 20, not the 18 that centre gave the camera.
        assertEquals(20, crit.getInt("map_zoom"));
        // Like GeoConverterTest, the projected x is allowed half a metre of error.
        assertEquals(846114.94, crit.getDouble("lambert_93_x"), 0.5);
        // 12 markers: the 11 that MapTest counts on opening, plus this crit.
        assertEquals(12, map.getMarkers().size());
        // The new marker sits exactly at the point given to centre. Tapping it opens the crit bar,
        // whose title is "69266 : " followed by the chosen type name.
        map.performMarkerClick(markerAt(45.7676, 4.8802));
        idle();
        assertEquals("69266 : Fonçage", text(R.id.supports_search_map_edit_crit_title));
    }

    @Test
    public void critFormShowsItsValuesAndSavesTheMeasurements() throws Exception {
        openMap(MapTest.PROJET);
        tapCrit(2);
        click(R.id.supports_search_map_crit_button_edit);
        // The page opens first and its values arrive afterwards, so both waits are needed before
        // any field is read.
        waitForPage("crits.CritForm");
        waitForServer();
        // The activity title ends with the crit's type followed by its full address.
        assertTrue(activity.getTitle().toString().endsWith("Tranchée traditionnelle - 1 Rue Michel Servet 69100 Villeurbanne"));
        assertEquals("69266-102", text(R.id.crit_chambre_src));
        assertEquals("69266-103", text(R.id.crit_chambre_dst));
        assertEquals("201.8", text(R.id.crit_longueur_tranchee));
        assertEquals("100.9", text(R.id.crit_distance_chambre_src_median));

        // the small map: the crit, A and B, the line A-B, framed as saved
        GoogleMap small = map(R.id.crit_map);
        assertEquals(3, small.getMarkers().size());
        Polyline line = small.getPolylines().get(0);
        // The line runs from the source chambre to the destination chambre, in that order.
        assertEquals(new LatLng(45.7666, 4.8803), line.getPoints().get(0));
        assertEquals(new LatLng(45.7659, 4.8779), line.getPoints().get(1));
        // 45.76625 is the midpoint of the two chambre latitudes: (45.7666 + 45.7659) / 2. The
        // longitude midpoint, 4.8791, is where crit 2's marker is tapped in MapTest.
        assertEquals(45.76625, small.getCameraPosition().target.latitude, 1e-9);
        assertEquals(19, small.getCameraPosition().zoom, 0);

        // With a required field emptied, the sync is refused by the "*" dialog, and the stub
        // server receives no crit-sync request.
        type(R.id.crit_distance_chambre_dst_median, "");
        menu(R.id.actionbar_synchroniser);
        assertTrue(dialogText().contains("Les champs munis de * sont obligatoires."));
        tap("Ok");
        assertEquals(0, StubServer.requests("crit-sync").size());

        type(R.id.crit_longueur_tranchee, "215.5");
        type(R.id.crit_distance_chambre_src_median, "110");
        type(R.id.crit_distance_chambre_dst_median, "105.5");
        type(R.id.crit_commentaires, "Enrobé à refaire");
        // Moving the small map's camera is saved as well. The 18.4 zoom reads back as 18 through
        // getInt.
        small.performCameraMove(new LatLng(45.7663, 4.8790), 18.4f);
        menu(R.id.actionbar_synchroniser);
        waitForSuccess();
        JSONObject crit = crit(2);
        assertEquals(215.5, crit.getDouble("longueur_tranchee"), 0);
        assertEquals(110, crit.getDouble("distance_chambre_src_median"), 0);
        assertEquals(105.5, crit.getDouble("distance_chambre_dst_median"), 0);
        assertEquals("Enrobé à refaire", crit.getString("commentaires"));
        // map_latitude holds the small map's camera target, not the crit's own position.
        assertEquals(45.7663, crit.getDouble("map_latitude"), 1e-9);
        assertEquals(18, crit.getInt("map_zoom"));
        // the form comes back with what was saved
        waitForPage("crits.CritForm");
        waitForServer();
        assertEquals("215.5", text(R.id.crit_longueur_tranchee));
    }

    /**
     * Moving a crit sends it to the main map's centre, and the new position replaces the old one
     * both on the server and on the map.
     */
    @Test
    public void movedCritGoesToTheMapCentre() throws Exception {
        openMap(MapTest.PROJET);
        tapCrit(2);
        click(R.id.supports_search_map_crit_button_move);
        waitForServer();
        centre(45.7665, 4.8795);
        click(R.id.supports_search_map_edit_move_submit);
        waitForSuccess();
        JSONObject crit = crit(2);
        assertEquals(45.7665, crit.getDouble("lat"), 1e-9);
        assertEquals(4.8795, crit.getDouble("lng"), 1e-9);
        // The Lambert 93 x is worked out again from the new position.
        assertEquals(846063.46, crit.getDouble("lambert_93_x"), 0.5);
        assertNotNull(markerAt(45.7665, 4.8795));
        // The old position, the midpoint of the two chambres, has no marker left, so the marker
        // was moved and not copied.
        assertNull(markerAt(45.76625, 4.8791));
    }

    @Test
    public void deletedCritLeavesTheMapOnlyAfterYes() throws Exception {
        openMap(MapTest.PROJET);
        // Crit 1 is the micro-tranchée at 45.76765, 4.8802 that MapTest taps.
        tapCrit(1);
        click(R.id.supports_search_map_crit_button_delete);
        waitForServer();
        // Answering NON sends nothing: there are no crit-sync requests and the marker stays.
        tap("NON");
        assertEquals(0, StubServer.requests("crit-sync").size());
        assertNotNull(markerAt(45.76765, 4.8802));

        click(R.id.supports_search_map_crit_button_delete);
        waitForServer();
        assertTrue(dialogText().contains("Etes-vous sur de vouloir supprimer ce CRIT ?"));
        tap("OUI");
        waitForServer();
        // Deleting sets is_deleted to 1 on the row. The row itself stays in the table, since
        // crit(1) still finds it.
        assertEquals(1, crit(1).getInt("is_deleted"));
        assertNull(markerAt(45.76765, 4.8802));
        // 10 markers: the 11 present on opening, less the deleted crit.
        assertEquals(10, map.getMarkers().size());
        // the other crit's marker still opens that crit
        tapCrit(2);
        assertEquals("69266 : Tranchée traditionnelle", text(R.id.supports_search_map_edit_crit_title));
    }
}
