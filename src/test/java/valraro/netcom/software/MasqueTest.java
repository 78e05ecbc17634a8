/*
 * Drives the support form of a chambre in the Villeurbanne project through its UI to exercise
 * masques, then checks what the stub server stored. Each test calls start, which logs in, opens
 * the project, optionally confirms offline mode and opens the chambre from the search table. It
 * then taps, picks spinner entries, fills fields and sends touch events to the masque drawing, and
 * ends with save, which synchronises or stores the support and waits for the reloaded form. The
 * field helpers share one lookup, after, which takes the view that follows a label in the topmost
 * dialog or the page, and row reads the resulting JSON rows from StubServer by key and value.
 */
package valraro.netcom.software;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import lib.masque.MasqueGraphique;
import stubserver.StubServer;
import utils.Function;
import valraro.netcom.software.activities.supports.form.SupportFormActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The masques of a chambre: add, name and size a masque; place, edit and delete alvéoles with
 * their tubes and cables; reset and delete; the occupation table and link distances;
 * réservations; récupération online and offline.
 */
public class MasqueTest extends AppTestBase {

    /// Ouvre une chambre du projet de Villeurbanne depuis le tableau de recherche
    private void openChambre(String numero) {
        // The result is tapped by its full label, the prefix 69266- followed by the number; the
        // last wait lets the form's dialogs close before the test touches it.
        type(R.id.chambre_search_numero, numero);
        click(R.id.chambre_search_validation);
        waitForServer();
        tap("69266-" + numero);
        waitForPage("supports.form.SupportForm");
        waitFor("the support", () -> showingDialogs().isEmpty());
    }

    private void start(String numero, boolean offline) {
        login();
        openProject("Villeurbanne Gratte-Ciel FTTH");
        // Offline mode is set up before the chambre opens, and the wait for every dialog to close
        // lets that set-up finish first.
        if (offline) {
            menu(R.id.actionbar_offline);
            tap("OUI");
            waitFor("the offline mode", () -> showingDialogs().isEmpty());
        }
        openChambre(numero);
    }

    /// Le dessin du masque d'index i du support ouvert
    private MasqueGraphique drawing(int i) {
        try {
            // The form activity is read from the InstActivity field by reflection, with
            // setAccessible so its visibility does not matter; the cast fails unless the support
            // form is the page shown, and i must be a valid index into MasqueForm.
            Field field = ControllerActivity.class.getDeclaredField("InstActivity");
            field.setAccessible(true);
            return ((SupportFormActivity) field.get(activity)).MasqueForm[i].MasqueGraphique;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /// Un doigt posé en (x, y) puis levé en (x + dx, y), en unités du masque
    private void drag(View target, int x, int y, int dx) {
        long now = SystemClock.uptimeMillis();
        // Masque units become pixels through Function.FinalDensity: with a density of 2, the tap
        // at (305, 35) is sent at (610, 70).
        float d = Function.FinalDensity;
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * d, y * d, 0));
        // With dx of 0 no move is sent, so the gesture is a plain tap; all three events share the
        // down time now, with the move and the lift 20 and 50 ms later.
        if (dx != 0)
            target.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (x + dx) * d, y * d, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (x + dx) * d, y * d, 0));
        // idle runs before returning so the effects of the gesture are in place for the next step.
        idle();
    }

    /// Le champ qui suit la n-ième occurrence du libellé, dans la dernière boîte ouverte ou la page
    @SuppressWarnings("unchecked")
    private <T extends View> T after(String label, int n) {
        List<Dialog> dialogs = showingDialogs();
        // The search root is the topmost showing dialog when any is open, otherwise the activity's
        // window, so labels behind a dialog are not matched.
        View root = dialogs.isEmpty() ? activity.getWindow().getDecorView() : dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
        List<View> found = new ArrayList<>();
        find(root, label, found);
        // n counts matches from 0 in depth-first layout order, so it must be below the number
        // found; the cable fields of a tube use n 1 because the cable labels repeat there.
        assertTrue("no " + label, found.size() > n);
        ViewGroup parent = (ViewGroup) found.get(n).getParent();
        // The field is taken as the next sibling of the label in its parent; getChildAt yields
        // null when the label is the last child, and the unchecked cast fails only where the
        // caller uses the result.
        return (T) parent.getChildAt(parent.indexOfChild(found.get(n)) + 1);
    }

    private static void find(View view, String text, List<View> found) {
        // Views that are not visible are skipped with their whole subtree, so hidden forms do not
        // shift the count n.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            found.add(view);
        // A Spinner is not searched inside, so the text of its selected item is never taken for a
        // label.
        if (view instanceof ViewGroup && !(view instanceof Spinner))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), text, found);
    }

    /**
     * Selects by adapter index, not by text; choose is the text-based variant.
     */
    private void pick(String label, int n, int position) {
        ((Spinner) after(label, n)).setSelection(position);
        idle();
    }

    /// Choisit l'entrée de la liste qui commence par ce texte
    private void choose(String label, String text) {
        // Only the first spinner after the label is searched, and the first item whose text starts
        // with the given prefix is selected; none matching ends the test with an AssertionError.
        Spinner spinner = after(label, 0);
        for (int i = 0; i < spinner.getCount(); i++)
            if (String.valueOf(spinner.getItemAtPosition(i)).startsWith(text)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        throw new AssertionError("no " + text + " in the list");
    }

    /**
     * setText replaces the whole content of the field that follows the nth occurrence of the
     * label.
     */
    private void fill(String label, int n, String text) {
        ((EditText) after(label, n)).setText(text);
        idle();
    }

    /// Synchronise le support (en ligne) ou l'enregistre sur l'appareil (hors connexion), puis attend
    /// que la fiche soit rechargée : le rechargement part avec la boîte de succès, derrière sa boîte d'attente
    private void save(boolean offline) {
        menu(R.id.actionbar_synchroniser);
        // The expected success message tells which path ran: device storage offline, server
        // synchronisation online.
        String ok = offline ? "La sauvegarde a été effectuée avec succès." : "La synchronisation a été effectuée avec succès.";
        waitFor("the end of the save", () -> dialogText().contains(ok));
        tap("Ok");
        waitFor("the reloaded support", () -> showingDialogs().isEmpty());
    }

    /// Revient au tableau de recherche et rouvre la chambre
    private void reopen(String numero) {
        menu(R.id.actionbar_chambre);
        // Leaving the form asks for confirmation; the search field is awaited before openChambre
        // types into it.
        tap("OUI");
        waitForPage("supports.search.table.SupportSearchTable");
        waitFor("the search", () -> view(R.id.chambre_search_numero) != null);
        openChambre(numero);
    }

    /// La ligne de la table du serveur qui a ces valeurs (clé, valeur, clé, valeur...)
    private static JSONObject row(String table, Object... values) {
        // values holds key and value in turn; an odd count throws on values[k + 1], and a table
        // missing from the stub data throws at rows.length().
        JSONArray rows = StubServer.data().optJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            boolean ok = true;
            // Values are compared as strings against optString, so the number 1 matches a stored 1
            // or "1"; with no pairs at all the first row is returned.
            for (int k = 0; k < values.length; k += 2)
                ok &= String.valueOf(values[k + 1]).equals(rows.optJSONObject(i).optString((String) values[k]));
            // The first row matching every pair wins; null means no row matches.
            if (ok)
                return rows.optJSONObject(i);
        }
        return null;
    }

    private static String lines(String... cells) {
        // The trailing newline closes the last cell, so lines("4", "32") gives "4\n32\n" and
        // cannot match a longer value such as 320; empty strings stand for blank cells.
        return String.join("\n", cells) + "\n";
    }

    @Test
    public void addRenameAndSizeAMasque() {
        start("101", false);
        // Each selection in the masque count list adds tabs; after the second, Masque D exists and
        // is opened.
        select(R.id.chambre_masque_2, 4);
        assertTrue(screenText().contains("Masque C"));
        select(R.id.chambre_masque_2, 5);
        tap("Masque D");
        pick("Case Horizontale :", 0, 2);
        pick("Case Verticale :", 0, 1);
        save(false);
        // The masque saved at position 2 of support 1 carries masques_noms 4 and the cell sizes 20
        // by 15 chosen by the two picks.
        JSONObject masque = row("masques", "supports", 1, "position", 2);
        assertEquals(4, masque.optInt("masques_noms"));
        assertEquals(20, masque.optInt("blocx"));
        assertEquals(15, masque.optInt("blocy"));
    }

    @Test
    public void placeAnAlveoleWithACableAndATube() {
        start("101", false);
        tap("Masque A");
        // A tap at (305, 35) on the grid opens the form for a new alvéole; it is stored at x 300,
        // y 30, as checked after the save.
        drag(drawing(0).Grille, 305, 35, 0);
        pick("Diamètre * :", 0, 2);
        tap("Ajouter un câble");
        fill("Câble - Diamètre (mm) * :", 0, "12");
        pick("Type * :", 0, 1);
        pick("Opérateur * :", 0, 3);
        tap("Ajouter un tube");
        pick("Tube - Diamètre * :", 0, 1);
        tap("Ajouter un câble au tube");
        // Index 1 targets the cable fields repeated under the tube, the first set being the
        // alvéole's own cable.
        fill("Câble - Diamètre (mm) * :", 1, "6");
        pick("Type * :", 1, 1);
        pick("Opérateur * :", 1, 4);
        tap("Valider");
        // row by row: the new one at (300, 30) comes before the alvéole at (30, 120)
        assertTrue(screenText(), screenText().contains(lines("4", "32", "1*12", "Fibre optique", "Free", "24%", "", "", "0.0m",
                "4T1", "10", "1*6", "Fibre optique", "Bouygues Telecom", "36%", "", "", "5", "100")));
        save(false);
        JSONObject alveole = row("alveoles", "masques", 1, "x", 300, "y", 30);
        assertEquals(4, alveole.optInt("numero"));
        // The alvéole stored as id 4 is renumbered 5 because the new one, earlier in reading
        // order, takes number 4.
        assertEquals(5, row("alveoles", "id", 4).optInt("numero"));
        int detail = alveole.optInt("alveoles_details");
        assertEquals(2, row("alveoles_details", "id", detail).optInt("diametres"));
        // The cable row carries the values picked above: diameter 12, operator 3, cable type 1.
        assertTrue(row("cables_alveoles", "alveoles_details", detail, "diametres", 12, "operateurs", 3, "type_cable", 1) != null);
        JSONObject tube = row("tubes", "alveoles_details", detail, "diametres_tubes", 1);
        assertTrue(row("cables_tubes", "tubes", tube.optInt("id"), "diametres", 6, "operateurs", 4) != null);
    }

    @Test
    public void editMoveAndDeleteAlveoles() {
        start("101", false);
        tap("Masque A");
        MasqueGraphique masque = drawing(0);
        // a new alvéole needs a diameter, a cable its diameter
        drag(masque.Grille, 305, 35, 0);
        tap("Ajouter un câble");
        tap("Valider");
        assertTrue(dialogText().contains("Veuillez choisir le diamètre de l'alvéole."));
        tap("Ok");
        pick("Diamètre * :", 0, 1);
        tap("Valider");
        assertTrue(dialogText().contains("Veuillez saisir le diamètre de chaque câble."));
        tap("Ok");
        // Retour drops the unsaved alvéole, so masque A keeps its four stored ones.
        tap("Retour");
        assertEquals(4, masque.Alveole.length);

        // alvéole 1 grows to 100: its frame now covers 2 and 4, not 3
        touch(masque.Alveole[0].Cadre);
        // Entry 6 of the diameter list is saved as diametres 6, as checked at the end.
        pick("Diamètre * :", 0, 6);
        tap("Valider");
        assertTrue(masque.Alveole[0].Colision && masque.Alveole[1].Colision && masque.Alveole[3].Colision);
        assertFalse(masque.Alveole[2].Colision);

        // alvéole 3 moves three cells right, alvéole 2 goes
        drag(masque.Alveole[2].Cadre, 5, 5, 90);
        touch(masque.Alveole[1].Cadre);
        tap("Supprimer l'alvéole");
        tap("OUI");
        // Deleting shifts later alvéoles down the array: the moved one goes from index 2 to 1, is
        // renumbered 2 and no longer collides.
        assertEquals(3, masque.Alveole.length);
        assertEquals("2", masque.Alveole[1].Numero.getText().toString());
        assertFalse(masque.Alveole[1].Colision);
        save(false);
        assertEquals(6, row("alveoles_details", "id", 1).optInt("diametres"));
        assertEquals(300, row("alveoles", "id", 3).optInt("x"));
        assertEquals(2, row("alveoles", "id", 3).optInt("numero"));
        // The deleted alvéole's row is gone from the server after the save.
        assertNull(row("alveoles", "id", 2));
    }

    @Test
    public void resetThenDeleteAMasque() {
        start("101", false);
        tap("Masque A");
        // Reset empties masque A but keeps the masque itself, as the row checks after the save
        // show; the link label of its alvéoles leaves the table.
        tap("Réinitialiser le Masque");
        tap("OUI");
        assertEquals(0, drawing(0).Alveole.length);
        assertFalse(screenText().contains("Vers immeuble 10"));
        tap("Masque B");
        // Deleting masque B removes its tab and, after the save, its masque row.
        tap("Supprimer le Masque");
        tap("OUI");
        assertFalse(screenText().contains("Masque B"));
        save(false);
        assertNull(row("alveoles", "masques", 1));
        assertNull(row("masques", "id", 2));
        assertTrue(row("masques", "id", 1) != null);
    }

    @Test
    public void occupationTableAndLinkDistance() {
        start("101", false);
        tap("Masque B");
        // 14 and 9 mm in 45: 14 %, and the reserved 11 mm cable: 20 %; tube of 25 with a 15 mm cable
        assertTrue(screenText(), screenText().contains(lines("1", "45", "1*14;1*9", "Fibre optique", "Orange;SFR", "14%", "20%",
                "Masque A Chambre 69266-102", "234.0m", "2", "60", "", "", "", "17%", "17%", "Masque A Chambre 69266-102", "234.0m",
                "2T1", "25", "1*15", "Cuivre", "Orange", "36%", "46%")));
        // The distance set here is saved on both detail rows 5 and 6, the two alvéoles that showed
        // the same link at 234.0m.
        fill("Distance :", 0, "250.5");
        tap("Valider");
        assertTrue(screenText().contains(lines("Masque A Chambre 69266-102", "250.5m", "2")));
        save(false);
        assertEquals(250.5, row("alveoles_details", "id", 5).optDouble("longueur"), 0);
        assertEquals(250.5, row("alveoles_details", "id", 6).optDouble("longueur"), 0);
    }

    @Test
    public void reserveAnAlveoleAndATube() {
        start("101", false);
        tap("Masque A");
        MasqueGraphique masque = drawing(0);
        // Alvéole 2 already holds project cable 1, so picking that cable only reports the
        // duplicate; Retour leaves without changes.
        touch(masque.Alveole[1].Cadre);
        tap("Réserver l'alvéole");
        pick("Câble du projet :", 0, 1);
        assertTrue(dialogText().contains("Cette réservation est déjà présente sur cette alvéole."));
        tap("Retour");

        // the same cable on alvéole 3, dropping its reservation on alvéole 2
        touch(masque.Alveole[2].Cadre);
        tap("Réserver l'alvéole");
        pick("Câble du projet :", 0, 1);
        // Once the cable is chosen its existing reservations are loaded from the server and
        // listed, each with a box to drop it.
        waitForServer();
        assertTrue(dialogText().contains(lines("Masque B Alv. 1 : Chambre 69266-101 vers Chambre 69266-102")));
        tick("Masque A Alv. 2 : Chambre 69266-101");
        tap("Enregistrer");
        // After Enregistrer the reserved column of alvéole 2 is empty and alvéole 3 shows 6%.
        assertTrue(screenText().contains(lines("2", "45", "", "", "", "0%", "", "Vers immeuble 10", "0.0m", "3", "45", "", "", "", "0%", "6%")));

        touch(masque.Alveole[3].Cadre);
        tap("Réserver le tube");
        pick("Câble du projet :", 0, 3);
        waitForServer();
        tap("Enregistrer");
        assertTrue(screenText().contains(lines("4T1", "20", "1*10", "Fibre optique", "Orange", "25%", "31%")));
        save(false);
        // reservations_type 1 goes with an alvéole detail and 2 with a tube, as the keys of each
        // row show.
        assertTrue(row("reservations", "reservations_type", 1, "projets_cables", 1, "alveoles_details", 3) != null);
        assertTrue(row("reservations", "reservations_type", 2, "projets_cables", 3, "tubes", 1) != null);
        assertNull(row("reservations", "id", 4));
        // The reservations page groups places under each project cable.
        tap("Réservations/Observations");
        assertTrue(screenText().contains(lines("Câble CDI-01 (NRO Villeurbanne - PM 12)",
                "Masque B Alv. 1 : Chambre 69266-101 vers Chambre 69266-102", "Masque A Alv. 3 : Chambre 69266-101")));
        assertTrue(screenText().contains(lines("Câble CBR-03 (PBO 201 - BAL 501)", "Tube 1 de Masque A Alv. 4 : Chambre 69266-101")));
    }

    /// Coche la case "Suppr. résa" de la ligne de réservation qui porte ce texte
    private void tick(String text) {
        // Only the first matching line in the topmost dialog is used; the box is the first child
        // of the line's first child, and text not found throws when found is empty.
        List<View> found = new ArrayList<>();
        find(showingDialogs().get(showingDialogs().size() - 1).getWindow().getDecorView(), text, found);
        ViewGroup ligne = (ViewGroup) found.get(0).getParent();
        ((ViewGroup) ligne.getChildAt(0)).getChildAt(0).performClick();
    }

    @Test
    public void recuperationOnline() {
        start("103", false);
        select(R.id.chambre_masque_1, 2);
        select(R.id.chambre_profondeur, 1);
        tap("Masque A");
        // the masque changed last on another support comes first: chambre 110, masque A
        tap("Récupération Automatique");
        waitForServer();
        tap("Tout Sélectionner");
        // Tout Sélectionner then Récupérer copies the selected alvéoles, here all of them, into
        // masque A.
        tap("Récupérer");
        // mirrored: the alvéole at x 120 comes first
        assertTrue(screenText().contains(lines("1", "45", "", "", "", "0%", "", "Masque A Chambre 69029-110")));
        assertTrue(screenText().contains(lines("2", "45", "1*12", "Fibre optique", "SFR", "7%", "", "Masque A Chambre 69029-110")));
        save(false);
        JSONObject masque = row("masques", "supports", 3);
        // Each copied alvéole is saved with a link to an alvéole detail, told apart by x: 180
        // links to 10 and 270 to 9.
        assertEquals(10, row("alveoles", "masques", masque.optInt("id"), "x", 180).optInt("alveoles_details"));
        assertEquals(9, row("alveoles", "masques", masque.optInt("id"), "x", 270).optInt("alveoles_details"));
    }

    @Test
    public void recuperationFromASupportWithoutMasqueSaysSo() {
        start("103", false);
        select(R.id.chambre_masque_1, 2);
        select(R.id.chambre_profondeur, 1);
        tap("Masque A");
        tap("Récupération Automatique");
        waitForServer();
        // Choosing another support asks the server for its masques; for this poteau the answer is
        // that none exist.
        choose("Support :", "Poteau FT 69266-202");
        waitForServer();
        assertTrue(dialogText().contains("Aucun masque trouvé."));
    }

    @Test
    public void recuperationAndReservationOffline() {
        start("103", true);
        select(R.id.chambre_masque_1, 2);
        select(R.id.chambre_profondeur, 1);
        tap("Masque A");
        tap("Récupération Automatique");
        // Offline no waitForServer follows these choices; support and masque are chosen by their
        // text prefixes.
        choose("Support :", "Chambre 69029-110");
        choose("Masque :", "Masque A");
        tap("Tout Sélectionner");
        tap("Récupérer");
        save(true);
        // Reopening after the device save reads the form back from the device, so the check proves
        // the récupération was stored.
        reopen("103");
        tap("Masque A");
        assertTrue(screenText().contains(lines("2", "45", "1*12", "Fibre optique", "SFR", "7%", "", "Masque A Chambre 69029-110")));

        // a reservation kept on the device is listed once beside the pending one
        touch(drawing(0).Alveole[0].Cadre);
        tap("Réserver l'alvéole");
        pick("Câble du projet :", 0, 1);
        tap("Enregistrer");
        save(true);
        reopen("103");
        tap("Masque A");
        touch(drawing(0).Alveole[1].Cadre);
        tap("Réserver l'alvéole");
        pick("Câble du projet :", 0, 1);
        // The expected text ends with Retour, so no further reservation may follow the three
        // listed.
        String liste = dialogText();
        assertTrue(liste, liste.contains(lines("Masque A Alv. 2 : Chambre 69266-101", "", "Masque B Alv. 1 : Chambre 69266-101 vers Chambre 69266-102",
                "", "Masque A Alv. 1 : Chambre 69266-103 vers Chambre 69029-110", "Retour")));
    }
}
