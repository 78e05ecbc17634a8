/*
 * Tests the poteau FT form using the FormTestBase helpers and the stub server. The creation test
 * walks through the steps in order: a refused save, a GPS fix, the reverse geocoded address, a
 * model, then the reconnaissance fields, and finally a successful save. The edit tests change the
 * main and reconnaissance models separately and check that the stored support comes back from the
 * server. The orientation tests read the angle in grades and the rose level, which is 10000 × (1 −
 * degrees/360), and check how a GPS fix re-aims the aérien linked to another pole.
 */
package valraro.netcom.software.forms;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;
import valraro.netcom.software.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The poteau FT form: create one (required fields, GPS fix, address, model), edit and save one,
 * and its orientation with the rose.
 */
public class PoteauFormTest extends FormTestBase {

    @Test
    public void createFTPoleFromGpsFixAddressAndModel() {
        createSupport("Poteau FT", "209");
        assertTrue(activity.getTitle().toString().contains("Poteau FT N°69266-209"));
        // Before any fix, the latitude label shows 0.0.
        assertEquals("Lat * : 0.0", text(R.id.poteau_gps_lat));

        // Nothing filled in yet: refused, nothing sent
        assertTrue(save().contains("Les champs munis de * sont obligatoires. Pensez à vérifier l'onglet \"Reconnaissance/Travaux\"."));
        click(R.id.poteau_address_button);
        // Without a position the address button refuses, and no reverse geocoding request goes
        // out.
        assertTrue(dialogText().contains("Veuillez localiser la chambre avant de récupérer l'adresse."));
        tap("Ok");
        assertEquals(0, StubServer.requests("support-reversegeocoding").size());

        click(R.id.poteau_gps_button);
        tap("Utiliser le GPS");
        assertTrue(dialogText().contains("Actualisation des Coordonnées GPS en Cours..."));
        gpsFix(45.7712, 4.8855);
        // The fix closes the waiting dialog and fills both coordinate labels.
        assertEquals("", dialogText());
        assertEquals("Lat * : 45.7712", text(R.id.poteau_gps_lat));
        assertEquals("Lng * : 4.8855", text(R.id.poteau_gps_lng));

        click(R.id.poteau_address_button);
        waitForServer();
        // The reverse geocoding request sends the fix's coordinates, and the answer fills the
        // number, voie, voie type and town.
        JSONObject asked = StubServer.requests("support-reversegeocoding").get(0);
        assertEquals(45.7712, asked.optDouble("lat"), 1e-9);
        assertEquals("65", text(R.id.poteau_num_voie));
        assertEquals("Racine", text(R.id.poteau_voie));
        assertEquals("Rue", ((android.widget.Spinner) view(R.id.poteau_type_voie)).getSelectedItem().toString());
        assertTrue(text(R.id.poteau_ville).contains("Villeurbanne"));

        click(R.id.poteau_modele_btn);
        chooseModel("7.0", "Bois", "Simple", "Poteau bois 7 m", "7BS");
        assertEquals("7BS", text(R.id.poteau_modele));

        choose(R.id.poteau_situation, "Trottoir");
        choose(R.id.poteau_reseau, "Fibre");
        choose(R.id.poteau_ftth, "Oui");
        // the milieu's first entry stands for "not filled in"
        assertTrue(save().contains("Reconnaissance/Travaux"));
        // The save is refused for the milieu alone, and still nothing is sent.
        assertEquals(0, StubServer.requests("support-sync").size());
        choose(R.id.poteau_milieu_environnant, "Rural");
        assertSaved();

        JSONObject stored = storedSupport("209");
        assertEquals(2, stored.optInt("supports_type"));
        assertEquals(45.7712, stored.optDouble("lat"), 1e-9);
        assertEquals(4.8855, stored.optDouble("lng"), 1e-9);
        // Lambert 93 and Lambert II étendu of the fix
        assertEquals(846517.2, Double.parseDouble(stored.optString("lambert_93_x")), 1);
        // Each projected coordinate is stored as text and checked to within 1.
        assertEquals(6520814.9, Double.parseDouble(stored.optString("lambert_93_y")), 1);
        assertEquals(798236.6, Double.parseDouble(stored.optString("lambert_x")), 1);
        assertEquals(2088867.6, Double.parseDouble(stored.optString("lambert_y")), 1);
        assertEquals("65", stored.optString("num_voie"));
        assertEquals("Racine", stored.optString("voie"));
        assertEquals(69266, stored.optInt("villes"));
        assertEquals(2, stored.optInt("poteau_modeles"));
        assertEquals(2, stored.optInt("poteau_reseaux"));
        assertEquals("Rural", stored.optString("poteau_rt_milieu_environnant"));
    }

    @Test
    public void editFTPoleAndItsReplacementModel() {
        openSupport("201");
        assertEquals("8BS", text(R.id.poteau_modele));
        assertEquals("Racine", text(R.id.poteau_voie));

        // a coupled pole: the rose changes, the pole keeps its orientation (32°)
        assertEquals(9111, roseLevel(R.id.poteau_rosace));
        click(R.id.poteau_modele_btn);
        chooseModel("8.0", "Bois", "Couple", "Poteau bois couplé 8 m", "8BC");
        assertEquals("8BC", text(R.id.poteau_modele));
        // 9111 is 10000 × (1 − 32/360), the turn the pole had before the model change.
        assertEquals(9111, roseLevel(R.id.poteau_rosace));

        type(R.id.poteau_voie, "Jean Jaurès");
        type(R.id.poteau_branchement_cuivre, "4");
        tap("Reconnaissance/Travaux");
        click(R.id.poteau_rt_modele_btn);
        // The reconnaissance model is chosen in its own tab and leaves the main model, 8BC,
        // untouched.
        chooseModel("8.0", "Bois", "Moisé", "Poteau bois moisé 8 m", "8BM");
        assertEquals("8BM", text(R.id.poteau_rt_modele));
        assertEquals("8BC", text(R.id.poteau_modele));

        type(R.id.poteau_numero, "");
        // An empty numero blocks the save, and no "support-sync" request is made.
        assertTrue(save().contains("Les champs munis de * sont obligatoires."));
        assertEquals(0, StubServer.requests("support-sync").size());
        type(R.id.poteau_numero, "201");
        assertSaved();

        JSONObject stored = storedSupport("201");
        assertEquals("Jean Jaurès", stored.optString("voie"));
        assertEquals(4, stored.optInt("poteau_branchement_cuivre"));
        assertEquals(4, stored.optInt("poteau_modeles"));
        assertEquals(6, stored.optInt("poteau_rt_modeles"));
        // the form comes back from the server with them
        waitForServer();
        assertEquals("8BM", text(R.id.poteau_rt_modele));
        assertEquals("Jean Jaurès", text(R.id.poteau_voie));
    }

    @Test
    public void orientationModesTurnTheRose() {
        openSupport("202");
        // bisector of aériens 1 (212°) and 2 (33°), shown in grades
        assertEquals("Bissectrice de deux aériens", ((android.widget.Spinner) view(R.id.poteau_orientation)).getSelectedItem().toString());
        // 336 grades is about 302°, which gives the rose level 1611.
        assertEquals("336", text(R.id.poteau_orientation_angle));
        assertEquals(1611, roseLevel(R.id.poteau_rosace));

        choose(R.id.poteau_orientation, "Sur un aérien");
        // Aérien 1 at 212° is shown as 236 grades (212 × 400/360 ≈ 235.6), with level 4111.
        assertEquals("236", text(R.id.poteau_orientation_angle));
        assertEquals(4111, roseLevel(R.id.poteau_rosace));
        choose(R.id.poteau_orientation_aeriens_1, "Aérien 2");
        // Aérien 2 at 33° is shown as 37 grades, with level 9083.
        assertEquals("37", text(R.id.poteau_orientation_angle));
        assertEquals(9083, roseLevel(R.id.poteau_rosace));

        choose(R.id.poteau_orientation, "Angle saisi");
        // The typed angle is only read when the field loses focus.
        typeAndLeave(R.id.poteau_orientation_angle, "100");
        assertEquals(7500, roseLevel(R.id.poteau_rosace));
        assertSaved();
        JSONObject stored = storedSupport("202");
        assertEquals("Angle saisi", stored.optString("poteau_orientation"));
        // 100 grades typed are stored as 90°, and level 7500 is 10000 × (1 − 90/360).
        assertEquals(90, stored.optInt("poteau_orientation_angle"));
        assertEquals(3, stored.optInt("poteau_orientation_aeriens_1"));
    }

    @Test
    public void gpsFixReaimsTheLinkedAerienAndTheOrientation() {
        openSupport("201");
        // oriented on aérien 1, linked to an aérien of pole 202
        assertEquals("36", text(R.id.poteau_orientation_angle));
        click(R.id.poteau_gps_button);
        tap("Utiliser le GPS");
        gpsFix(45.7712, 4.8855);
        // 202 now lies south-west: 216° (240 grades)
        assertEquals("240", text(R.id.poteau_orientation_angle));
        // 216° gives 10000 × (1 − 216/360) = 4000.
        assertEquals(4000, roseLevel(R.id.poteau_rosace));
        assertSaved();

        JSONObject aerien = StubServer.data().optJSONArray("aeriens").optJSONObject(0);
        // The first aérien row takes the new bearing as both of its angles, and the pole's stored
        // orientation follows in degrees.
        assertEquals(216, aerien.optInt("angle"));
        assertEquals(216, aerien.optInt("angle_s"));
        assertEquals(216, storedSupport("201").optInt("poteau_orientation_angle"));
        JSONObject portee = StubServer.data().optJSONArray("nappes_details").optJSONObject(0);
        // The span's length is recomputed from the new position and checked to within 0.5.
        assertEquals(353.7, portee.optDouble("longueur"), 0.5);
    }
}
