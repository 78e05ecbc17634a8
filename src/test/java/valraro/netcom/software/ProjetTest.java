/*
 * Logs in and opens a named project, then checks that it becomes the database's current project,
 * that it has supports, and that the title ends with its name, its operator and the support
 * search.
 */
package valraro.netcom.software;

import org.junit.Test;

import lib.database.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Project search and opening a project.
 */
public class ProjetTest extends AppTestBase {

    @Test
    public void openProjectAsksForTheSupportSearch() {
        login();
        openProject("Villeurbanne Gratte-Ciel FTTH");
        Database database = Database.getInstance();
        assertEquals("Villeurbanne Gratte-Ciel FTTH", database.projet.Nom);
        assertTrue(database.projet.getSupports().length > 0);
        assertTrue(activity.getTitle().toString().endsWith("Villeurbanne Gratte-Ciel FTTH, " + database.projet.getOperateur().nom + " > Rechercher un support"));
    }
}
