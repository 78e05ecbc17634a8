/*
 * Drives the support search page against the stub server and checks the rows shown in the results
 * table. Inside a project, the project's supports are listed with no "support-show" request, and
 * every criterion filters them on the device. With no project open, a search needs at least one
 * criterion and goes to the server. Each test logs in and opens a project, or opens the search
 * page from the menu, then acts and reads the table through numeros. The form and map tests check
 * the page's requests through activity.Request and activity.History.
 */
package valraro.netcom.software;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import lib.database.Database;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The support search table: local filter in a project, pages, search on the server without a
 * project, opening a support, the new-support dialog, the switch to the map and the menu.
 */
public class SupportSearchTableTest extends SearchTestBase {

    /**
     * Project opened by most tests; it lists nine supports, including 69029-110 in Bron.
     */
    private static final String PROJET = "Villeurbanne Gratte-Ciel FTTH";

    /// The "ville-numero" cells of the table
    private List<String> numeros() {
        // Column 1 is read as text in display order, so the lists compared below also check the
        // order of the rows.
        return column(R.id.chambre_search_resultat, 1);
    }

    /**
     * Waiting for the server after the click means the table is read only once any server answer
     * has arrived.
     */
    private void search() {
        click(R.id.chambre_search_validation);
        waitForServer();
    }

    @Test
    public void projectSupportsAreListedAtOnceAndFilteredLocally() {
        login();
        openProject(PROJET);
        assertEquals(Arrays.asList("69266-101", "69266-102", "69266-103", "69266-201", "69266-202",
                "69266-301", "69266-401", "69266-501", "69029-110"), numeros());
        // The nine rows come from the project already loaded on the device, not from a search
        // request.
        assertEquals(0, StubServer.requests("support-show").size());

        // the numero ends with the text typed
        type(R.id.chambre_search_numero, "10");
        search();
        // Only 69029-110 ends in "10": 69266-101 contains "10" but ends in "01", so the match is
        // on the end of the numero, not anywhere in it.
        assertEquals(Arrays.asList("69029-110"), numeros());

        type(R.id.chambre_search_numero, "");
        type(R.id.chambre_search_voie, "racine");
        select(R.id.chambre_search_type, 2); // Poteau FT
        search();
        // Voie and type combine, so only rows matching both remain.
        assertEquals(Arrays.asList("69266-201", "69266-202"), numeros());

        type(R.id.chambre_search_voie, "");
        // Position 0 of each criterion spinner clears that criterion, so the town filter below
        // acts alone.
        select(R.id.chambre_search_type, 0);
        select(R.id.chambre_search_ville, 2); // Bron, the project's second town
        search();
        assertEquals(Arrays.asList("69029-110"), numeros());

        select(R.id.chambre_search_ville, 0);
        select(R.id.chambre_search_a_creer, 2); // Oui
        search();
        // Even after four searches, all filtering was local and no server request was made.
        assertEquals(Arrays.asList("69266-103"), numeros());
        assertEquals(0, StubServer.requests("support-show").size());
    }

    @Test
    public void voieIgnoresCaseAndAccents() {
        login();
        openProject("Bron Parilly fibre");
        type(R.id.chambre_search_voie, "République");
        search();
        assertEquals(Arrays.asList("69029-220"), numeros());
        // "République" and "REPUBLIQUE" find the same single row, so the voie match ignores both
        // case and accents.
        type(R.id.chambre_search_voie, "REPUBLIQUE");
        search();
        assertEquals(Arrays.asList("69029-220"), numeros());
    }

    @Test
    public void fiftyRowsAPageWithPageButtons() throws Exception {
        // Adds 52 supports to the stub data before login, with numeros 9100 to 9151 and project 1
        // in their projets, so the project lists 61 supports.
        JSONArray supports = StubServer.data().getJSONArray("supports");
        for (int i = 0; i < 52; i++)
            supports.put(new JSONObject().put("id", 1000 + i).put("numero", "9" + (100 + i)).put("supports_type", 1)
                    .put("villes", 69266).put("voie", "Léon Blum").put("lat", 45.77).put("lng", 4.88)
                    .put("projets", new JSONArray().put(1)));
        login();
        openProject(PROJET);
        List<String> page1 = numeros();
        // 61 supports at 50 a page: page 1 shows 50 rows, starting with the project's own
        // 69266-101, and page 2 shows the remaining 11.
        assertEquals(50, page1.size());
        assertEquals("69266-101", page1.get(0));
        assertTrue(screenText().contains("1 / 2"));

        tap(">");
        List<String> page2 = numeros();
        assertEquals(11, page2.size());
        // Index 10, the last row of page 2, is the last support added: i = 51 gives numero "9" +
        // 151.
        assertEquals("69266-9151", page2.get(10));
        assertTrue(screenText().contains("2 / 2"));
        // On the last page the ">" button is gone, so its label no longer appears alone on a line.
        assertFalse(screenText().contains("\n>\n"));

        // a support opened from page 2 brings the search back on page 2
        tap("69266-9150");
        waitForPage("supports.form.SupportForm");
        waitForServer();
        back();
        // Leaving the form asks for confirmation, and OUI goes back to the search.
        tap("OUI");
        waitForPage("supports.search.table.SupportSearchTable");
        assertEquals(page2, numeros());
        assertTrue(screenText().contains("2 / 2"));

        tap("<");
        assertEquals(page1, numeros());

        // a narrower search, run from page 2, starts again on its first page, without pages
        type(R.id.chambre_search_voie, "Barbusse");
        // Moves to page 2 before searching, so that the search can be seen resetting the page.
        tap(">");
        search();
        assertEquals(Arrays.asList("69266-101", "69266-102"), numeros());
        // Two rows fit on one page, so no page counter is shown.
        assertFalse(screenText().contains(" / 2"));
    }

    @Test
    public void searchWithoutProjectAsksTheServer() throws Exception {
        login();
        // With no project open, the menu opens the search page directly, and its searches go to
        // the server.
        pick(R.id.actionbar_chambre);
        waitForPage("supports.search.table.SupportSearchTable");
        search();
        // With every criterion empty the page refuses the search, and no request is sent.
        assertTrue(dialogText().contains("Au moins un des critères doit être renseigné."));
        assertEquals(0, StubServer.requests("support-show").size());

        type(R.id.chambre_search_numero, "01");
        select(R.id.chambre_search_ville, 1); // Villeurbanne, among every town
        search();
        JSONObject sent = StubServer.requests("support-show").get(0);
        // The request carries the chosen town's code and the numero text exactly as typed.
        assertEquals("69266", sent.optString("ville"));
        assertEquals("01", sent.optString("numero"));
        // Each of the five numeros returned ends in "01".
        assertEquals(Arrays.asList("69266-101", "69266-201", "69266-301", "69266-401", "69266-501"), numeros());

        // a support of no project is found too
        type(R.id.chambre_search_numero, "");
        type(R.id.chambre_search_voie, "coste");
        select(R.id.chambre_search_ville, 0);
        search();
        assertEquals(Arrays.asList("69034-140"), numeros());

        // Changing the stub user's password makes the server reject the session on the next
        // search.
        user("jmartin").put("password", "change-ailleurs");
        search();
        assertTrue(dialogText().contains("Votre session a expiré."));
        // The failed search leaves the previous results in the table.
        assertEquals(Arrays.asList("69034-140"), numeros());
    }

    @Test
    public void tappingARowAsksForThatSupportsForm() {
        login();
        openProject(PROJET);
        type(R.id.chambre_search_voie, "Servet");
        search();
        tap("69266-103");
        assertEquals("supports.form.SupportForm", activity.Request.Classe);
        // The row's support is requested by its id, "3" here, as the only parameter.
        assertArrayEquals(new String[]{"3"}, activity.Request.Params);
        // the search left behind keeps its criteria for the way back
        assertEquals("Servet", activity.History[activity.History.length - 2].Params[3]);
    }

    @Test
    public void newSupportDialogAsksForTheFormWithTypeTownAndNumero() {
        login();
        openProject(PROJET);
        click(R.id.chambre_search_ajout);
        assertTrue(dialogText().contains("Type, ville et N° de votre nouveau support :"));
        List<Spinner> spinners = all(topDialog(), Spinner.class);
        spinners.get(0).setSelection(1); // Poteau FT: these lists have no blank entry
        spinners.get(1).setSelection(1); // Bron
        find(topDialog(), EditText.class).setText("230");
        find(topDialog(), ImageButton.class).performClick();
        // idle lets the form request made by the validate button go out before it is checked.
        idle();
        assertEquals("supports.form.SupportForm", activity.Request.Classe);
        // The parameters are the type, the town and the typed numero, in that order.
        assertArrayEquals(new String[]{"1", "1", "230"}, activity.Request.Params);
    }

    @Test
    public void tableAndMapButtonsSwitchWithTheSameCriteria() {
        login();
        openProject(PROJET);
        type(R.id.chambre_search_numero, "02");
        search();
        // The history length is saved so the test can check that the map and the way back add no
        // pages.
        int pages = activity.History.length;
        click(R.id.chambre_search_diplay_maps);
        assertEquals("supports.search.map.SupportSearchMap", activity.Request.Classe);
        assertEquals("02", activity.Request.Params[1]);
        // The map replaces the table in the history instead of stacking on it, and the numero
        // field still holds "02".
        assertEquals(pages, activity.History.length);
        assertEquals("02", ((EditText) view(R.id.chambre_search_numero)).getText().toString());

        click(R.id.chambre_search_diplay_table);
        waitForPage("supports.search.table.SupportSearchTable");
        assertEquals(pages, activity.History.length);
        // The table rebuilt from the same criteria lists the two numeros ending in "02".
        assertEquals(Arrays.asList("69266-102", "69266-202"), numeros());
    }

    @Test
    public void menuFollowsThePageStateAndGoesBackToTheProjectSearch() {
        login();
        openProject(PROJET);
        // Inside a project, the menu offers going offline and logging out, but neither online
        // entry.
        assertTrue(menuOffers(R.id.actionbar_offline) && menuOffers(R.id.actionbar_deconnexion));
        assertFalse(menuOffers(R.id.actionbar_online) || menuOffers(R.id.actionbar_online_sync));

        pick(R.id.actionbar_projet);
        waitForPage("Projet");
        waitForServer();
        // Going back to the project search leaves the project: the database holds none, and the
        // history is back to two pages.
        assertNull(Database.getInstance().projet);
        assertEquals(2, activity.History.length);
        // The project search is refilled with the name of the project just left, and lists only
        // that project.
        assertEquals(PROJET, ((EditText) view(R.id.projet_search_projet)).getText().toString());
        assertEquals(Arrays.asList(PROJET), column(R.id.projet_search_resultat, 0));

        pick(R.id.actionbar_chambre);
        waitForPage("supports.search.table.SupportSearchTable");
        // Without a project, the search page offers neither the offline nor the online entry.
        assertFalse(menuOffers(R.id.actionbar_offline) || menuOffers(R.id.actionbar_online));
        pick(R.id.actionbar_projet);
        waitForPage("Projet");
    }
}
