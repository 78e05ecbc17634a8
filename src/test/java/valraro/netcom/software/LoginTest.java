/*
 * Covers the login page: its fields on start, and a refusal that reaches no server when the
 * password is empty. It also covers a successful login, which loads reference lists into Database
 * and opens the Projet page.
 */
package valraro.netcom.software;

import org.junit.Test;

import lib.database.Database;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Start, log in, log out and about.
 */
public class LoginTest extends AppTestBase {

    @Test
    public void startShowsTheLoginForm() {
        assertEquals("Login", activity.Request.Classe);
        assertTrue(view(R.id.connexion_login) != null && view(R.id.connexion_password) != null);
        assertTrue(view(R.id.connexion_validation).isShown());
    }

    @Test
    public void emptyFieldIsRefused() {
        // Only the login is typed, so validation refuses locally and no accueil-sync request
        // reaches the stub server.
        type(R.id.connexion_login, "jmartin");
        click(R.id.connexion_validation);
        assertTrue(dialogText().contains("Les Champs Login et Password doivent être complétés."));
        assertEquals(0, StubServer.requests("accueil-sync").size());
    }

    @Test
    public void loginLoadsTheListsAndAsksForTheProjectSearch() {
        type(R.id.connexion_login, "jmartin");
        type(R.id.connexion_password, "terrain");
        click(R.id.connexion_validation);
        waitForPage("Projet");
        Database database = Database.getInstance();
        // The lists and the user come from the login sync, so they are read only once the Projet
        // page has opened.
        assertTrue(database.villes.length > 0 && database.critType.length > 0);
        assertEquals("jmartin", database.User.Login);
    }
}
