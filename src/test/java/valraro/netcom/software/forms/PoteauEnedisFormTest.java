/*
 * Tests the poteau Enedis form using the FormTestBase helpers. One test creates a pole, places it
 * through the map dialog, fetches its address and picks a model in five levels. The other edits an
 * existing pole, changes its model and checks that the rose keeps its turn. Each save is checked
 * against the support stored on the stub server.
 */
package valraro.netcom.software.forms;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;
import valraro.netcom.software.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The poteau Enedis form: create one placed on the map, edit one and its Enedis model.
 */
public class PoteauEnedisFormTest extends FormTestBase {

    @Test
    public void createEnedisPolePlacedOnTheMap() {
        createSupport("Poteau Enedis", "309");
        assertTrue(activity.getTitle().toString().contains("Poteau Enedis N°69266-309"));
        assertTrue(save().contains("Les champs munis de * sont obligatoires."));

        click(R.id.poteau_enedis_gps_button);
        tap("Positionner sur GoogleMaps");
        assertTrue(dialogText().contains("Positionnez le support sur Google Maps :"));
        // the other supports of the project are on the map
        assertEquals(lib.database.Database.getInstance().projet.getSupports().length, positionMap().getMarkers().size());
        placeOnMap(45.7698, 4.8828);
        // Validating the position closes the dialog and copies the map centre into both labels.
        assertEquals("", dialogText());
        assertEquals("Lat * : 45.7698", text(R.id.poteau_enedis_gps_lat));
        assertEquals("Lng * : 4.8828", text(R.id.poteau_enedis_gps_lng));

        click(R.id.poteau_enedis_address_button);
        waitForServer();
        assertEquals("51", text(R.id.poteau_enedis_num_voie));
        click(R.id.poteau_enedis_modele_btn);
        // The five labels are the model selector's levels in order, and the last one is the model
        // shown on the form.
        chooseModel("9.0", "Béton", "A", "400.0", "9BA400");
        assertEquals("9BA400", text(R.id.poteau_enedis_modele));
        assertSaved();

        JSONObject stored = storedSupport("309");
        assertEquals(3, stored.optInt("supports_type"));
        assertEquals(45.7698, stored.optDouble("lat"), 1e-9);
        assertEquals(4.8828, stored.optDouble("lng"), 1e-9);
        assertEquals("Racine", stored.optString("voie"));
        assertEquals(20, stored.optInt("poteau_modeles"));
    }

    @Test
    public void editEnedisPoleAndItsModel() {
        openSupport("301");
        assertEquals("9BA400", text(R.id.poteau_enedis_modele));
        assertEquals("ENE-4471", text(R.id.poteau_enedis_numero_operateur));

        type(R.id.poteau_enedis_numero_operateur, "ENE-4472");
        type(R.id.poteau_enedis_annee_construction, "1998");
        // oriented on its aérien 1 (213°): the rose keeps the turn after a model change
        assertEquals(4083, roseLevel(R.id.poteau_enedis_rosace));
        click(R.id.poteau_enedis_modele_btn);
        chooseModel("10.0", "Béton", "B", "630.0", "10BB630");
        assertEquals("10BB630", text(R.id.poteau_enedis_modele));
        // A rose level is 10000 × (1 − angle/360): 213° gives about 4083, and that value survives
        // the model swap.
        assertEquals(4083, roseLevel(R.id.poteau_enedis_rosace));

        tap("Informations poteau");
        type(R.id.poteau_enedis_rt_commentaires, "Fissure en pied");
        // With the voie emptied the save is refused, and no "support-sync" request is sent.
        type(R.id.poteau_enedis_voie, "");
        assertTrue(save().contains("Les champs munis de * sont obligatoires."));
        assertEquals(0, StubServer.requests("support-sync").size());
        type(R.id.poteau_enedis_voie, "Racine");
        assertSaved();

        JSONObject stored = storedSupport("301");
        assertEquals("ENE-4472", stored.optString("numero_operateur"));
        assertEquals(1998, stored.optInt("annee_construction"));
        assertEquals(21, stored.optInt("poteau_modeles"));
        assertEquals("Fissure en pied", stored.optString("poteau_rt_commentaires"));
        // The state was not touched here, so it keeps the value it already had on the server.
        assertEquals("Usé", stored.optString("poteau_rt_etat"));
    }
}
