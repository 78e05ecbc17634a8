/*
 * Tests the chambre form end to end through AppTestBase's helpers. Each test logs in, opens a
 * project, then opens or creates a support and drives the form by typing, choosing spinner
 * entries, picking menu items and pressing the back key. Results are checked in three places: the
 * form's views together with the activity's Request and History, the rows and recorded requests of
 * StubServer, and the projet and support held by Database. Some tests change StubServer's data in
 * the middle of a test, as another tablet would, to check how the form reacts.
 */
package valraro.netcom.software;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import lib.database.Database;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The chambre form: open one from the table, create one from the new-support dialog, save it to
 * the server, leave it with the back key or the menu.
 */
public class ChambreFormTest extends AppTestBase {

    /**
     * The name is typed into the project search and then tapped in the result list, so it must
     * equal the displayed text exactly.
     */
    static final String PROJET = "Villeurbanne Gratte-Ciel FTTH";

    /// Ouvre le projet puis la chambre (ou le support) touchée dans le tableau
    void openSupport(String numero) {
        // The numero is tapped as table text. waitForServer follows waitForPage because the form
        // is current before the support's data has arrived.
        login();
        openProject(PROJET);
        tap(numero);
        waitForPage("supports.form.SupportForm");
        waitForServer();
    }

    /**
     * view looks in the activity first and then in any open dialog. An unknown id gives a
     * NullPointerException here, not a failed assertion.
     */
    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * String.valueOf turns a spinner with no selection into "null" instead of throwing.
     */
    String spinner(int id) {
        return String.valueOf(((Spinner) view(id)).getSelectedItem());
    }

    /**
     * Searches depth first in child order and checks the view itself first, so it returns the
     * first match. Unlike AppTestBase's findText, it neither skips hidden views nor stops at
     * Spinners.
     */
    static <T> T find(View view, Class<T> classe) {
        if (classe.isInstance(view))
            return classe.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), classe);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Compares string forms, so the value 1 matches an id stored as a number or as "1". It returns
     * the first match, or null if no row matches. Rows come straight from StubServer.data(), so
     * putting into the result changes what the server holds, as done in the refused-save test.
     */
    static JSONObject row(String table, String key, Object value) {
        for (int i = 0; i < StubServer.data().optJSONArray(table).length(); i++) {
            JSONObject row = StubServer.data().optJSONArray(table).optJSONObject(i);
            if (String.valueOf(value).equals(row.optString(key)))
                return row;
        }
        return null;
    }

    @After
    public void forgetFileProviderRoots() throws Exception {
        PhotoTest.forgetFileProviderCache();
    }

    /**
     * Only an ACTION_DOWN is sent, and it goes straight to onKeyDown. idle lets the confirmation
     * dialog appear.
     */
    void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /// Nouveau support : type, ville (positions dans les listes) et numéro, puis le bouton +
    void newSupport(int type, String numero) {
        // The dialog opened by Ajouter is the last shown one. Its first Spinner, EditText and
        // ImageButton are taken as type, numero and add button, so this depends on their child
        // order.
        tap("Ajouter");
        View dialog = showingDialogs().get(showingDialogs().size() - 1).getWindow().getDecorView();
        ((Spinner) find(dialog, Spinner.class)).setSelection(type);
        find(dialog, EditText.class).setText(numero);
        find(dialog, ImageButton.class).performClick();
        idle();
        waitForPage("supports.form.SupportForm");
        waitForServer();
    }

    /**
     * Checks the title, the six tab labels and the fields loaded from the server for support 101.
     */
    @Test
    public void openAnExistingChambreFromTheTable() {
        openSupport("69266-101");
        assertEquals("Valraro Netcom > Chambre N°69266-101 / L2T / 12 Avenue Henri Barbusse 69100 Villeurbanne", activity.getTitle().toString());
        String screen = screenText();
        // screenText ends each TextView's text with a newline, so appending one matches a whole
        // label, not a part of a longer text.
        for (String tab : new String[]{"Informations", "Vues", "Equipements", "Réservations/Observations", "Masque A", "Masque B"})
            assertTrue(tab, screen.contains(tab + "\n"));
        assertEquals("101", text(R.id.chambre_numero));
        assertEquals("L2T", text(R.id.chambre_type));
        assertEquals("Henri Barbusse", text(R.id.chambre_voie));
        assertEquals("Tampon fonte, accès libre.", text(R.id.chambre_observations_2));
        assertEquals("Trottoir", spinner(R.id.chambre_situation));
        assertEquals("De 60 à 100 cm", spinner(R.id.chambre_profondeur));
        assertEquals("Avenue", spinner(R.id.chambre_type_voie));
        assertEquals("A", spinner(R.id.chambre_masque_1));
        assertEquals("B", spinner(R.id.chambre_masque_3));
        // collect skips views that aren't visible, so the equipment only shows up once its tab is
        // selected.
        assertFalse(screen.contains("PBO-101"));
        tap("Equipements");
        assertTrue(screenText().contains("PBO-101"));
    }

    @Test
    public void editAndSaveAChambre() throws Exception {
        openSupport("69266-101");
        type(R.id.chambre_type, "L4T");
        type(R.id.chambre_observations_2, "Tampon remplacé.");
        // Position 3 is then expected as the stored value 3. The label read next is compared after
        // the reload.
        select(R.id.chambre_profondeur, 3);
        String profondeur = spinner(R.id.chambre_profondeur);
        menu(R.id.actionbar_synchroniser);
        // The save runs off the main thread, so waitFor keeps idling the looper until the success
        // text appears.
        waitFor("the success dialog", () -> dialogText().contains("La synchronisation a été effectuée avec succès."));
        waitForServer();

        // A single sync and two support-getjson requests: one for the first opening and one for
        // the reload after the save.
        assertEquals(1, StubServer.requests("support-sync").size());
        JSONObject stored = row("supports", "id", 1);
        assertEquals("L4T", stored.getString("chambre_type"));
        assertEquals("Tampon remplacé.", stored.getString("observation_2"));
        assertEquals(3, stored.getInt("chambre_profondeur"));
        assertEquals("[1]", stored.getJSONArray("projets").toString());
        // reloaded from the server in place of the page, not stacked on it
        assertEquals("1", activity.Request.Params[0]);
        assertEquals("supports.search.table.SupportSearchTable", activity.History[activity.History.length - 2].Classe);
        assertEquals(2, StubServer.requests("support-getjson").size());
        assertEquals("L4T", text(R.id.chambre_type));
        assertEquals(profondeur, spinner(R.id.chambre_profondeur));

        // a required field left empty: nothing goes to the server
        type(R.id.chambre_numero, "");
        menu(R.id.actionbar_synchroniser);
        assertTrue(dialogText(), dialogText().contains("Les champs munis de * sont obligatoires."));
        assertEquals(1, StubServer.requests("support-sync").size());
        assertEquals("101", row("supports", "id", 1).getString("numero"));
        tap("Ok");

        // the project's list holds the saved chambre
        back();
        tap("OUI");
        waitForPage("supports.search.table.SupportSearchTable");
        String table = screenText();
        // Numero and type are adjacent cells of the row, so they appear one after the other in the
        // text.
        assertTrue(table, table.contains("69266-101\nL4T\n"));
    }

    @Test
    public void createAChambreFromTheNewSupportDialog() throws Exception {
        login();
        openProject(PROJET);
        // The count is taken before creation so that exactly one added support can be checked at
        // the end.
        int supports = Database.getInstance().projet.getSupports().length;
        newSupport(0, "104");

        assertTrue(activity.getTitle().toString().startsWith("Valraro Netcom > Chambre N°69266-104 / "));
        assertEquals("104", text(R.id.chambre_numero));
        assertEquals("", text(R.id.chambre_type));
        assertEquals("Villeurbanne", text(R.id.chambre_ville));
        // The new support has a negative id until the server gives it one.
        assertTrue(Database.getInstance().support.id < 0);
        JSONObject asked = StubServer.requests("support-getjson").get(0);
        assertEquals(1, asked.getInt("type"));
        assertEquals(69266, asked.getInt("ville"));

        // no position yet, nor the other starred fields
        menu(R.id.actionbar_synchroniser);
        assertTrue(dialogText().contains("Les champs munis de * sont obligatoires."));
        tap("Ok");
        assertTrue(StubServer.requests("support-sync").isEmpty());

        // Sets the position through the map screen of the GPS dialog. Its nonzero latitude is
        // checked after the save.
        click(R.id.chambre_gps_button);
        tap("Positionner sur GoogleMaps");
        click(R.id.gpsloc_gmaps_button);
        type(R.id.chambre_type, "L1T");
        type(R.id.chambre_num_voie, "7");
        type(R.id.chambre_voie, "Racine");
        select(R.id.chambre_type_voie, 1);
        select(R.id.chambre_situation, 1);
        select(R.id.chambre_profondeur, 1);
        // The cache is cleared before the photo is taken, as after each test.
        PhotoTest.forgetFileProviderCache();
        PhotoTest.takePhoto(this, view(R.id.chambre_dessus), PhotoTest.image(64, 48, Color.BLUE));
        menu(R.id.actionbar_synchroniser);
        waitFor("the success dialog", () -> dialogText().contains("La synchronisation a été effectuée avec succès."));
        waitForServer();

        JSONObject stored = row("supports", "numero", "104");
        int id = stored.getInt("id");
        assertTrue(id > 0);
        assertEquals(1, stored.getInt("supports_type"));
        assertEquals("L1T", stored.getString("chambre_type"));
        assertEquals("Racine", stored.getString("voie"));
        assertEquals(1, stored.getJSONArray("projets").getInt(0));
        assertTrue(stored.getDouble("lat") != 0);
        // its photo goes under the server's id too
        JSONObject photo = StubServer.requests("file-upload").get(0);
        assertEquals("chambre_photo_dessus", photo.getString("field"));
        assertEquals(id, photo.getInt("id"));
        assertEquals("chambre_dessus.jpg", stored.getString("chambre_photo_dessus"));
        // the form is reloaded with the server's id, and the project lists the new chambre
        assertEquals(String.valueOf(id), activity.Request.Params[0]);
        assertEquals(id, Database.getInstance().support.id);
        assertEquals("L1T", text(R.id.chambre_type));
        assertEquals(supports + 1, Database.getInstance().projet.getSupports().length);
    }

    /**
     * NON keeps the form and the typed value. OUI leaves without syncing, so the server keeps L3T.
     */
    @Test
    public void backKeyAsksBeforeLeavingUnsavedChanges() throws Exception {
        openSupport("69266-102");
        type(R.id.chambre_type, "L9T");
        back();
        assertTrue(dialogText().contains("Les modifications non synchronisées de ce support seront perdues ! Voulez-vous continuer ?"));
        tap("NON");
        assertEquals("supports.form.SupportForm", activity.Request.Classe);
        assertEquals("L9T", text(R.id.chambre_type));

        back();
        tap("OUI");
        waitForPage("supports.search.table.SupportSearchTable");
        assertTrue(screenText().contains("69266-102"));
        assertTrue(StubServer.requests("support-sync").isEmpty());
        assertEquals("L3T", row("supports", "numero", "102").getString("chambre_type"));
    }

    /**
     * Going back to the support table pops one history entry, and going to the project search pops
     * two, counted from the form's depth.
     */
    @Test
    public void menuGoesBackToTheSupportSearchOrTheProjects() {
        openSupport("69266-101");
        int depth = activity.History.length;
        menu(R.id.actionbar_chambre);
        tap("OUI");
        waitForPage("supports.search.table.SupportSearchTable");
        assertEquals(depth - 1, activity.History.length);

        tap("69266-103");
        waitForPage("supports.form.SupportForm");
        waitForServer();
        menu(R.id.actionbar_projet);
        assertTrue(dialogText().contains("Les modifications non synchronisées"));
        tap("OUI");
        waitForPage("Projet");
        assertEquals(depth - 2, activity.History.length);
        assertTrue(activity.getTitle().toString().endsWith("Rechercher un projet"));
    }

    /**
     * Changing the user's terminal on the server makes the sync fail. Afterwards the form keeps
     * the unsaved L4T, is not reloaded (support-getjson stays at 1) and the server row is
     * unchanged.
     */
    @Test
    public void aSaveRefusedByTheServerLeavesTheFormAsItIs() throws Exception {
        openSupport("69266-101");
        type(R.id.chambre_type, "L4T");
        // the account is taken by another tablet meanwhile
        row("users", "login", "jmartin").put("terminal", "autre-tablette");
        menu(R.id.actionbar_synchroniser);
        waitForServer();
        assertTrue(dialogText(), dialogText().contains("Un autre terminal utilise ce compte."));
        assertFalse(dialogText().contains("Félicitation"));
        assertEquals("L2T", row("supports", "id", 1).getString("chambre_type"));
        assertEquals(1, StubServer.requests("support-getjson").size());
        assertEquals("L4T", text(R.id.chambre_type));
    }

    /**
     * Removes the second stored support before it is tapped. The app stays on the support search,
     * whose table was loaded before the removal.
     */
    @Test
    public void aChambreGoneFromTheServerSendsBackToTheSearch() throws Exception {
        login();
        openProject(PROJET);
        // deleted from the server by another tablet meanwhile
        StubServer.data().getJSONArray("supports").remove(1);
        tap("69266-102");
        waitForServer();
        assertEquals("supports.search.table.SupportSearchTable", activity.Request.Classe);
        assertTrue(screenText().contains("69266-102"));
    }
}
