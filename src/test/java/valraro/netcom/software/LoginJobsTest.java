/*
 * Drives the login page through its refusal cases against the stub server, then through logging
 * out and quitting. Each refusal test checks the dialog text and that the page is still "Login".
 * It also checks that the Database lists stay empty and whether the stub's user row had its
 * terminal claimed. The quitting tests count administrateur-deauth requests to show the account is
 * freed only after OUI.
 */
package valraro.netcom.software;

import org.junit.Test;

import lib.database.Database;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Login refused (wrong password, account held elsewhere, app too old, server down), log out and
 * about.
 */
public class LoginJobsTest extends SearchTestBase {

    /**
     * Fills both fields, presses validate and waits for the server, so the dialog or the next page
     * can be checked right after the call.
     */
    private void submit(String login, String password) {
        type(R.id.connexion_login, login);
        type(R.id.connexion_password, password);
        click(R.id.connexion_validation);
        waitForServer();
    }

    @Test
    public void wrongPasswordIsRefused() {
        submit("jmartin", "mauvais");
        assertTrue(dialogText().contains("Vos identifiants sont incorrects. Merci de réessayer."));
        assertEquals("Login", activity.Request.Classe);
        // No villes loaded shows the refused login pulled no reference lists.
        assertEquals(0, Database.getInstance().villes.length);
        // the account was not taken
        assertEquals("", user("jmartin").optString("terminal"));
    }

    @Test
    public void accountHeldByAnotherDeviceIsRefused() throws Exception {
        // Giving the stub user a terminal before submitting makes the account look taken by
        // another device. The value is still there afterwards.
        user("jmartin").put("terminal", "tablette-du-collegue");
        submit("jmartin", "terrain");
        assertTrue(dialogText().contains("Un autre terminal utilise ce compte."));
        assertEquals("Login", activity.Request.Classe);
        assertEquals(0, Database.getInstance().villes.length);
        assertEquals("tablette-du-collegue", user("jmartin").optString("terminal"));
    }

    @Test
    public void tooOldAppAsksForTheUpdateAndLoadsNothing() throws Exception {
        // Raising app_version in the stub data makes the installed app count as too old. Neither
        // villes nor operateurs get loaded.
        StubServer.data().put("app_version", 2);
        submit("jmartin", "terrain");
        assertTrue(dialogText().contains("Une nouvelle version de l'application est disponible"));
        assertEquals("Login", activity.Request.Classe);
        assertEquals(0, Database.getInstance().villes.length);
        assertEquals(0, Database.getInstance().operateurs.length);
    }

    @Test
    public void serverDownShowsTheSynchronisationError() {
        // The stub server is shared, so the finally block restarts it even when an assertion
        // fails, for the tests that follow.
        StubServer.stop();
        try {
            submit("jmartin", "terrain");
            assertTrue(dialogText().contains("Une erreur est survenue lors de la synchronisation avec serveur."));
            assertEquals("Login", activity.Request.Classe);
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void logOutFromTheMenuFreesTheAccountAndQuits() {
        login();
        // A successful login claims the account, leaving a non-empty terminal on the user row.
        assertFalse(user("jmartin").optString("terminal").isEmpty());
        pick(R.id.actionbar_deconnexion);
        assertTrue(dialogText().contains("Etes-vous sur de vouloir quitter l'application ?"));
        tap("OUI");
        // Quitting finishes the activity only after the deauth call, and waitFor polls until
        // isFinishing is true.
        waitFor("the app to close", () -> activity.isFinishing());
        assertEquals(1, StubServer.requests("administrateur-deauth").size());
        assertEquals("", user("jmartin").optString("terminal"));
    }

    @Test
    public void backOnTheFirstPageAsksBeforeQuitting() {
        login();
        // The first back goes from the project search to Login. A second back on Login asks before
        // quitting.
        back();
        assertEquals("Login", activity.Request.Classe);
        back();
        // NON closes the dialog and sends no deauth, so the account stays held.
        tap("NON");
        assertFalse(dialogText().contains("Etes-vous sur"));
        assertFalse(activity.isFinishing());
        assertEquals(0, StubServer.requests("administrateur-deauth").size());

        back();
        tap("OUI");
        waitFor("the app to close", () -> activity.isFinishing());
        assertEquals(1, StubServer.requests("administrateur-deauth").size());
        assertEquals("", user("jmartin").optString("terminal"));
    }

    @Test
    public void aboutShowsTheVersion() {
        login();
        pick(R.id.actionbar_propos);
        assertTrue(dialogText().contains("Version du Logiciel : " + activity.getString(R.string.app_version)));
    }
}
