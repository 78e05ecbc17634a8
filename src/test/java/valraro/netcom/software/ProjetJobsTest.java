/*
 * Runs project searches through the criteria form and checks both the request sent to the stub
 * server and the result table, which is read column by column with column(). Other tests open a
 * project and come back, open the support search from the menu without a project, and break the
 * session by changing the user's password in the stub data.
 */
package valraro.netcom.software;

import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import lib.database.Database;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Project search: criteria, the table of projects, coming back to it, the support search without
 * a project and the expired session.
 */
public class ProjetJobsTest extends SearchTestBase {

    private List<String> projets() {
        // Column 0 of the result table holds the project names, with the header row left out.
        return column(R.id.projet_search_resultat, 0);
    }

    @Test
    public void searchWithOneCriterionListsTheMatchingProjects() {
        login();
        select(R.id.projet_search_etats, 2); // "Commandé", after the blank entry
        click(R.id.projet_search_validation);
        waitForServer();
        JSONObject sent = StubServer.requests("projet-show").get(0);
        // Spinner position 2 is sent as projet-etat "2", and only one project matches it.
        assertEquals("2", sent.optString("projet-etat"));
        assertEquals(Arrays.asList("Bron Parilly fibre"), projets());
        assertEquals(Arrays.asList("SFR"), column(R.id.projet_search_resultat, 1));
        assertEquals(Arrays.asList("Commandé"), column(R.id.projet_search_resultat, 2));
    }

    @Test
    public void searchByTownOrTypedInseeCode() {
        login();
        select(R.id.projet_search_villes, 2); // Bron (69029)
        click(R.id.projet_search_validation);
        waitForServer();
        assertEquals("69029", StubServer.requests("projet-show").get(0).optString("projet-ville"));
        assertEquals(Arrays.asList("Villeurbanne Gratte-Ciel FTTH", "Bron Parilly fibre"), projets());

        // Position 0 clears the town, so the typed code becomes the criterion. The second
        // projet-show request carries that code.
        select(R.id.projet_search_villes, 0);
        type(R.id.projet_search_insee, "69256");
        click(R.id.projet_search_validation);
        waitForServer();
        assertEquals("69256", StubServer.requests("projet-show").get(1).optString("projet-ville"));
        assertEquals(Arrays.asList("Vaulx-en-Velin centre"), projets());
    }

    @Test
    public void searchWithoutCriterionIsRefused() {
        login();
        click(R.id.projet_search_validation);
        assertTrue(dialogText().contains("Au moins un des critères doit être renseigné."));
        // The search is refused before any request, so no projet-show reaches the server.
        assertEquals(0, StubServer.requests("projet-show").size());
    }

    @Test
    public void comingBackRefillsTheCriteriaAndSearchesAgain() {
        login();
        select(R.id.projet_search_operateurs, 1); // Orange, after the blank entry
        openProject("Villeurbanne Gratte-Ciel FTTH");
        assertEquals(1, StubServer.requests("projet-sync").get(0).optInt("projet"));

        back();
        waitForPage("Projet");
        waitForServer();
        // Back on the search page, the open project is cleared, the name field holds the project
        // that was opened, and the operator stays at position 1. The search also runs again by
        // itself: the second projet-show request carries projet-operateur "1".
        assertNull(Database.getInstance().projet);
        assertEquals("Villeurbanne Gratte-Ciel FTTH", ((EditText) view(R.id.projet_search_projet)).getText().toString());
        assertEquals(1, ((Spinner) view(R.id.projet_search_operateurs)).getSelectedItemPosition());
        assertEquals(2, StubServer.requests("projet-show").size());
        assertEquals("1", StubServer.requests("projet-show").get(1).optString("projet-operateur"));
        assertEquals(Arrays.asList("Villeurbanne Gratte-Ciel FTTH"), projets());

        // the refilled list opens a project again
        tap("Villeurbanne Gratte-Ciel FTTH");
        waitForPage("supports.search.table.SupportSearchTable");
        assertEquals("Villeurbanne Gratte-Ciel FTTH", Database.getInstance().projet.Nom);
    }

    @Test
    public void menuOpensTheSupportSearchWithoutProject() {
        login();
        pick(R.id.actionbar_chambre);
        waitForPage("supports.search.table.SupportSearchTable");
        assertNull(Database.getInstance().projet);
        assertTrue(activity.getTitle().toString().endsWith(" > Rechercher un support"));
        // Without a project, the add and map buttons are hidden and no support list is requested.
        assertFalse(view(R.id.chambre_search_ajout).isShown() || view(R.id.chambre_search_diplay_maps).isShown());
        assertEquals(0, StubServer.requests("support-show").size());
    }

    @Test
    public void expiredSessionShowsTheExpiryDialog() throws Exception {
        login();
        // Changing the password stored on the server makes the next search fail as an expired
        // session.
        user("jmartin").put("password", "change-ailleurs");
        type(R.id.projet_search_projet, "Bron");
        click(R.id.projet_search_validation);
        waitForServer();
        assertTrue(dialogText().contains("Votre session a expiré. Veuillez vous reconnecter."));
    }
}
