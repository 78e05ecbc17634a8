/*
 * Tests the façade and BAL support forms using the FormTestBase helpers. Each test either creates
 * a support from the new-support dialog or opens an existing one, then fills fields, saves through
 * the menu and reads what the stub server stored. A save with a required field still empty is
 * refused. The BAL tests also cover its adductions list, where rows are added and retyped and then
 * saved to the masques and aeriens rows, and check the BAL type shown in the search table.
 */
package valraro.netcom.software.forms;

import android.view.KeyEvent;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import stubserver.StubServer;
import valraro.netcom.software.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The façade Enedis and BAL forms: create and edit each, and the BAL's adductions.
 */
public class FacadeBalFormTest extends FormTestBase {

    @Test
    public void createFacade() {
        createSupport("Façade Enedis", "409");
        assertTrue(activity.getTitle().toString().contains("Façade Enedis N°69266-409 / Façade"));
        // A new façade has no position yet, so the first save is refused and the address button
        // reports the position as unknown.
        assertTrue(save().contains("Les champs munis de * sont obligatoires."));
        click(R.id.facade_address_button);
        assertTrue(dialogText().contains("Position inconnue"));
        tap("Ok");

        click(R.id.facade_enedis_gps_button);
        tap("Utiliser le GPS");
        gpsFix(45.7703, 4.8840);
        // Once the simulated fix fills the latitude, the address can be fetched from the server,
        // and here it fills number 63.
        assertEquals("Lat * : 45.7703", text(R.id.facade_enedis_gps_lat));
        click(R.id.facade_address_button);
        waitForServer();
        assertEquals("63", text(R.id.facade_enedis_num_voie));
        assertSaved();

        JSONObject stored = storedSupport("409");
        assertEquals(4, stored.optInt("supports_type"));
        assertEquals(-2, stored.optInt("poteau_modeles"));
        assertEquals(-2, stored.optInt("proprietaires"));
        assertEquals(45.7703, stored.optDouble("lat"), 1e-9);
        assertEquals("63", stored.optString("num_voie"));
    }

    @Test
    public void editFacade() {
        openSupport("401");
        assertEquals("6.5", text(R.id.facade_enedis_hauteur_mesuree));
        // The measured height is only kept when its field loses focus, hence typeAndLeave rather
        // than type.
        typeAndLeave(R.id.facade_enedis_hauteur_mesuree, "7.2");
        type(R.id.facade_enedis_numero_operateur, "FAC-64");
        click(R.id.facade_enedis_bandeau_vert);
        assertSaved();

        JSONObject stored = storedSupport("401");
        assertEquals(7.2, stored.optDouble("poteau_hauteur_mesuree"), 1e-9);
        assertEquals("FAC-64", stored.optString("numero_operateur"));
        assertEquals(1, stored.optInt("poteau_bandeau_vert"));
    }

    @Test
    public void createBal() {
        createSupport("BAL", "509");
        assertTrue(activity.getTitle().toString().contains("BAL N°69266-509"));
        click(R.id.bal_gps_button);
        tap("Utiliser le GPS");
        gpsFix(45.7705, 4.8844);
        click(R.id.bal_address_button);
        waitForServer();
        assertEquals("Racine", text(R.id.bal_voie));
        // the BAL type is still to choose
        assertTrue(save().contains("Les champs munis de * sont obligatoires."));
        // The refused save sent nothing to the server.
        assertEquals(0, StubServer.requests("support-sync").size());

        choose(R.id.bal_type, "Maison individuelle");
        typeAndLeave(R.id.bal_logements_residenciels, "1");
        // The total follows the residential count once that field loses focus: 1 typed gives a
        // total of 1.
        assertEquals("1", text(R.id.bal_logements_total));
        assertSaved();

        JSONObject stored = storedSupport("509");
        assertEquals(5, stored.optInt("supports_type"));
        assertEquals("Maison individuelle", stored.optString("bal_type"));
        assertEquals(-3, stored.optInt("poteau_modeles"));
        assertEquals(1, stored.optInt("bal_logements_residenciels"));
    }

    @Test
    public void editedBalTypeShowsInTheTable() {
        openSupport("501");
        choose(R.id.bal_type, "Maison individuelle");
        assertSaved();
        // The back key is sent straight to the activity, then OUI confirms leaving the form.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        tap("OUI");
        waitForPage("supports.search.table.SupportSearchTable");
        String table = screenText();
        // The row shows the numero followed by the new BAL type; the table text serves as the
        // failure message.
        assertTrue(table, table.contains("69266-501\nMaison individuelle\n"));
    }

    @Test
    public void balAdductions() {
        openSupport("501");
        // The opened BAL starts with one underground and one aerial adduction, each numbered
        // within its kind.
        assertTrue(adductionsText().contains("Souterraine n°1\nAérienne n°1\n"));

        choose(addSpinner(), "Souterraine");
        tap("Ajouter");
        choose(addSpinner(), "Façade");
        tap("Ajouter");
        // Souterraine becomes underground n°2, while Façade joins the aerial rows as Aérien n°2.
        assertTrue(adductionsText().contains("Souterraine n°1\nSouterraine n°2\nAérienne n°1\nAérienne n°2\n"));
        assertTrue(screenText().contains("Adduction Souterraine\nAdduction Souterraine\nAdduction Aérienne\nAdduction Façade\n"));

        // a row's type is changed in place
        choose(viewsIn(view(R.id.bal_adductions), Spinner.class).get(1), "Colonne montante");
        // Spinner 1 is the second row's type: it changes from Souterraine to Colonne montante
        // while the row keeps its place.
        assertTrue(screenText().contains("Adduction Souterraine\nAdduction Colonne montante\n"));
        assertSaved();

        // Rows saved with supports = 8: the masques hold the two underground rows, and the second
        // one keeps position 2 with its new type.
        List<JSONObject> masques = storedRows("masques", 8);
        assertEquals(2, masques.size());
        assertEquals("Colonne montante", masques.get(1).optString("bal_type"));
        assertEquals(2, masques.get(1).optInt("position"));
        // Façade is chosen from the same list as Souterraine, yet it is saved among the aerial
        // rows.
        List<JSONObject> aeriens = storedRows("aeriens", 8);
        assertEquals(2, aeriens.size());
        assertEquals("Façade", aeriens.get(1).optString("bal_type"));
        // the form comes back from the server with them
        waitForServer();
        assertTrue(adductionsText().contains("Souterraine n°2\nAérienne n°1\nAérienne n°2\n"));
    }

    /**
     * Joins the text of every TextView in the adductions view, in layout order and one per line;
     * viewsIn does not enter spinners, so their item labels are left out.
     */
    private String adductionsText() {
        StringBuilder text = new StringBuilder();
        for (android.widget.TextView view : viewsIn(view(R.id.bal_adductions), android.widget.TextView.class))
            text.append(view.getText()).append('\n');
        return text.toString();
    }

    /**
     * The last spinner in the adductions view is the one that chooses the kind of the row Ajouter
     * adds.
     */
    private Spinner addSpinner() {
        List<Spinner> spinners = viewsIn(view(R.id.bal_adductions), Spinner.class);
        return spinners.get(spinners.size() - 1);
    }
}
