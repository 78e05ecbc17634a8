/*
 * Drives the support form as a user would, through the base-class helpers and the local ones
 * below, with one support per test: open it, work the aérien rose and its dialogs, then save with
 * a sync. Each scenario checks the in-memory Database objects and the rows StubServer keeps, read
 * back with rows(). Widgets are found by label text. flatten lists the visible views of the front
 * window depth first, and after, before and all pick views by their position relative to an
 * exactly matching label. A changed label text or layout order therefore breaks the lookups.
 */
package valraro.netcom.software;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import lib.database.Aerien;
import lib.database.Database;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Aériens of a pole: added from the rose, aimed, deleted; their FT and Enedis cables; reset and
 * récupération; a nappe's reservation; the équipements; what the server (or the device) keeps.
 */
public class AerienTest extends AppTestBase {

    @Test
    public void roseAddsAnAerienThatIsAimedThenTheOtherIsDeletedAndItBecomesNumberOne() throws Exception {
        // openSupport waits for both the form page and the server, so the form is filled before
        // the rose is touched.
        openSupport("69266-201");
        tapRose(R.id.poteau_rosace);
        // The rose dialog offers no Modifier entry for aérien 1, which is linked.
        assertFalse("aérien 1 is linked: its arrow is not editable", dialogText().contains("Modifier l'aerien n°1"));
        tap("Ajouter un aerien");
        tap("Aérien 2");
        // the rose was touched up-left of its centre: 138°, shown in grades
        assertEquals("153", after("Angle:", EditText.class, 0).getText().toString());
        // The 153 shown is 138 × 400 / 360 = 153.3 rounded. Typing 100 grades stores 100 × 360 /
        // 400 = 90 degrees, as aeriens[1].Angle shows below.
        enter(after("Angle:", EditText.class, 0), "100");
        enter(after("Longueur:", EditText.class, 0), "42.5");
        enter(after("Liaison:", EditText.class, 0), "Immeuble 12");
        // getAeriens reads the live model, so the edits are visible without a save.
        Aerien[] aeriens = Database.getInstance().support.getAeriens();
        assertEquals(2, aeriens.length);
        assertEquals(90, aeriens[1].Angle);
        // A new aérien starts with six nappes.
        assertEquals(6, aeriens[1].getNappes().length);
        tapRose(R.id.poteau_rosace);
        // Modifier re-aims aérien 2 at the touched point, bringing its angle back to 138 degrees
        // and its field back to 153.
        tap("Modifier l'aerien n°2");
        assertEquals(138, aeriens[1].Angle);
        assertEquals("153", after("Angle:", EditText.class, 0).getText().toString());

        // After aérien 1 is deleted, the other is renumbered. There is no Aérien 2 tab any more,
        // and Aérien 1 now shows angle 153, the former aérien 2.
        tap("Aérien 1");
        tap("Supprimer l'aérien");
        tap("OUI");
        assertFalse(screenText().contains("Aérien 2"));
        tap("Aérien 1");
        assertEquals("153", after("Angle:", EditText.class, 0).getText().toString());
        aeriens = Database.getInstance().support.getAeriens();
        assertEquals(1, aeriens.length);
        assertEquals(1, aeriens[0].Numero);
        // the rose renumbers its arrows too
        tapRose(R.id.poteau_rosace);
        assertTrue(dialogText().contains("Modifier l'aerien n°1") && !dialogText().contains("n°2"));
        // closeDialog backs out of the rose dialog so the form is in front again before saving.
        closeDialog();

        save();
        // rows filters one table of StubServer.data(); support row 4 is where this form's saves
        // land.
        List<JSONObject> stored = rows("aeriens", "supports", 4);
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).getInt("numero"));
        assertEquals(138, stored.get(0).getInt("angle"));
        List<JSONObject> nappes = rows("nappes", "aeriens", stored.get(0).getInt("id"));
        assertEquals(6, nappes.size());
        // The length and liaison typed once for the aérien show up in the detail row of each of
        // its six nappes.
        for (JSONObject nappe : nappes) {
            JSONObject detail = rows("nappes_details", "id", nappe.getInt("nappes_details")).get(0);
            assertEquals(42.5, detail.getDouble("longueur"), 0);
            assertEquals("Immeuble 12", detail.getString("liaison"));
        }
        // the pole was oriented on the deleted aérien: it no longer names it
        assertEquals(0, rows("supports", "id", 4).get(0).getInt("poteau_orientation_aeriens_1"));
    }

    @Test
    public void enedisAndFtCablesWithHeightsAndTemperatureThenOneDeleted() throws Exception {
        openSupport("69266-301");
        // The second rose (poteau_enedis_rosace) adds aérien 3, stored below as the third aérien
        // row of support 6.
        tapRose(R.id.poteau_enedis_rosace);
        tap("Ajouter un aerien");
        tap("Aérien 3");
        // Ticking Relevé de flèches is what every detail row later carries as releve_fleches = 1,
        // and it makes the measured-height fields appear.
        after("Relevé de flèches:", CheckBox.class, 0).performClick();
        // The first Gérer les câbles leads to the nappe saved as nappes_nom 6; the second one,
        // used further down, leads to the telecom nappes.
        all("Gérer les câbles").get(0).performClick();
        idle();
        // Réseau HTA: the header of the model list is no cable
        choose(after("Isolation:", Spinner.class, 0), "Isolé");
        after("Modèle:", ImageButton.class, 0).performClick();
        idle();
        // Adding while the header is still selected is refused with a message, which Ok dismisses.
        assertTrue(dialogText().contains("Veuillez sélectionner un câble."));
        tap("Ok");
        // an insulated cable, then a bare one: a bare cable asks for the armement
        assertTrue(all("Armement:").isEmpty());
        // Position 1 is the first real model, past the header at 0. The Armement row only appears
        // once a bare cable is in.
        for (String isolation : new String[]{"Isolé", "Non isolé"}) {
            choose(after("Isolation:", Spinner.class, 0), isolation);
            pick(after("Modèle:", Spinner.class, 0), 1);
            after("Modèle:", ImageButton.class, 0).performClick();
            idle();
        }
        choose(after("Armement:", Spinner.class, 0), "Pince de suspension");
        // the insulated one goes
        after("Torsadé BT 3x35+54", ImageButton.class, 1).performClick();
        idle();
        enter(after("Hauteur d'accrochage:", EditText.class, 0), "8.5");
        enter(after("Hauteur mesurée:", EditText.class, 0), "7.25");
        // The arrow height is derived as 8.5 hook height − 7.25 measured = 1.25.
        assertEquals("1.25", after("Hauteur de flèches:", TextView.class, 0).getText().toString());
        enter(after("Temp. de mesure:", EditText.class, 0), "21");
        tap("Valider");

        all("Gérer les câbles").get(1).performClick();
        idle();
        // a height typed on the upper telecom nappe sets the empty ones below, 0.2 m apart
        enter(after("Hauteur d'accrochage:", EditText.class, 0), "8");
        // With 8 typed on the top telecom nappe, the next two fields get 8 − 0.2 = 7.8 and 7.8 −
        // 0.2 = 7.6.
        assertEquals("7.8", after("Hauteur d'accrochage:", EditText.class, 1).getText().toString());
        assertEquals("7.6", after("Hauteur d'accrochage:", EditText.class, 2).getText().toString());
        // Operator position 3 is what the save stores as operateurs = 3.
        pick(after("Opérateur:", Spinner.class, 0), 3);
        pick(after("Type:", Spinner.class, 0), 1);
        pick(after("Modèle:", Spinner.class, 0), 1);
        after("Modèle:", ImageButton.class, 0).performClick();
        idle();
        enter(after("Hauteur mesurée:", EditText.class, 0), "5.5");
        tap("Valider");
        // Only the bare copper cable remains from the first dialog, and the telecom cable shows
        // its operator's name.
        String screen = screenText();
        assertTrue(screen, screen.contains("Cuivre nu 4x29") && !screen.contains("Torsadé BT 3x35+54") && screen.contains("Free"));

        save();
        // get(2) is the third aérien row of support 6, the one just added.
        JSONObject aerien = rows("aeriens", "supports", 6).get(2);
        assertEquals(3, aerien.getInt("numero"));
        List<JSONObject> cables = new ArrayList<>();
        // Each cable row is tagged with its nappe's name, hook height and armement, so one object
        // carries everything checked below.
        for (JSONObject nappe : rows("nappes", "aeriens", aerien.getInt("id"))) {
            JSONObject detail = rows("nappes_details", "id", nappe.getInt("nappes_details")).get(0);
            assertEquals(1, detail.getInt("releve_fleches"));
            for (JSONObject cable : rows("cables_nappes", "nappes_details", detail.getInt("id")))
                cables.add(cable.put("nappes_nom", detail.getInt("nappes_nom")).put("accrochage", nappe.getDouble("hauteur_accrochage"))
                        .put("armement", nappe.getString("armement")));
        }
        // Only two cables are stored, because the insulated one was removed before Valider.
        assertEquals(2, cables.size());
        JSONObject enedis = cables.get(0), ft = cables.get(1);
        assertEquals(6, enedis.getInt("nappes_nom"));
        assertEquals(25, enedis.getInt("projets_type_cable"));
        // The power-network cable has no operator and is stored with -1.
        assertEquals(-1, enedis.getInt("operateurs"));
        assertEquals(8.5, enedis.getDouble("accrochage"), 0);
        assertEquals("Pince de suspension", enedis.getString("armement"));
        assertEquals(7.25, enedis.getDouble("hauteur_mesuree"), 0);
        // This is the 1.25 derived in the dialog.
        assertEquals(1.25, enedis.getDouble("hauteur_fleche"), 0);
        assertEquals(21, enedis.getDouble("temperature_mesuree"), 0);
        assertEquals(3, ft.getInt("nappes_nom"));
        assertEquals(1, ft.getInt("projets_type_cable"));
        assertEquals(3, ft.getInt("operateurs"));
        assertEquals(5.5, ft.getDouble("hauteur_mesuree"), 0);
        assertEquals(8, ft.getDouble("accrochage"), 0);
        // The telecom arrow height was never shown, but it is saved as 8 − 5.5 = 2.5.
        assertEquals(2.5, ft.getDouble("hauteur_fleche"), 0);
        // the form comes back from the server with them
        tap("Aérien 3");
        screen = screenText();
        assertTrue(screen, screen.contains("Cuivre nu 4x29") && screen.contains("Fibre 12 FO\nFree"));
    }

    @Test
    public void ftCableOfAOneModelTypeIsItsFirstEntryAndALoneDecimalPointCountsAsZero() throws Exception {
        openSupport("69266-301");
        tapRose(R.id.poteau_enedis_rosace);
        tap("Ajouter un aerien");
        tap("Aérien 3");
        after("Relevé de flèches:", CheckBox.class, 0).performClick();
        all("Gérer les câbles").get(1).performClick();
        idle();
        pick(after("Opérateur:", Spinner.class, 0), 3);
        // choose matches by prefix, so it selects the first entry starting with Coaxial.
        choose(after("Type:", Spinner.class, 0), "Coaxial");
        // a type with fewer than five models lists them without a header
        after("Modèle:", ImageButton.class, 0).performClick();
        idle();
        // A lone point can't be read as a number, and the save stores it as 0, as hauteur_mesuree
        // shows.
        enter(after("Hauteur mesurée:", EditText.class, 0), ".");
        tap("Valider");
        assertTrue(screenText().contains("Coaxial 11"));

        save();
        JSONObject aerien = rows("aeriens", "supports", 6).get(2);
        List<JSONObject> cables = new ArrayList<>();
        for (JSONObject nappe : rows("nappes", "aeriens", aerien.getInt("id")))
            cables.addAll(rows("cables_nappes", "nappes_details", nappe.getInt("nappes_details")));
        assertEquals(1, cables.size());
        assertEquals(12, cables.get(0).getInt("projets_type_cable"));
        assertEquals(0, cables.get(0).getDouble("hauteur_mesuree"), 0);
    }

    @Test
    public void resetCutsTheLinkThenRecuperationLinksToAnAerienOfTheNextPole() throws Exception {
        openSupport("69266-201");
        tap("Aérien 1");
        assertTrue(screenText().contains("Aérien 1 Poteau FT 69266-202"));
        // Reset asks for confirmation; OUI clears the link and the cables it brought.
        tap("Réinitialiser l'aérien");
        tap("OUI");
        String screen = screenText();
        assertFalse(screen, screen.contains("Poteau FT 69266-202") || screen.contains("Fibre 72 FO"));
        assertEquals(0, Database.getInstance().support.getAeriens()[0].getSupportsLies().size());
        // the length of the reset aérien is gone from its field too, so leaving the field keeps it at 0
        EditText longueur = after("Longueur:", EditText.class, 0);
        // Typing the field's own text back and leaving the field goes through the same path as a
        // user edit.
        enter(longueur, longueur.getText().toString());
        assertEquals(0, Database.getInstance().support.getAeriens()[0].getNappes()[0].getNappeDetail().Longueur, 0);

        tap("Récupération Auto");
        // The pole and aérien lists and the preview come from the server, so each choice waits for
        // it.
        waitForServer();
        choose(after("Poteau :", Spinner.class, 0), "Poteau FT 69266-202");
        waitForServer();
        choose(after("Aérien :", Spinner.class, 0), "Aérien 2");
        waitForServer();
        String preview = dialogText();
        // The preview warns that the source aérien is already linked to an aérien of another pole.
        assertTrue(preview, preview.contains("Fibre 72 FO") && preview.contains("Cet aérien est déjà lié à : Aérien 1 - Poteau Enedis 69266-301"));
        tap("Récupérer");
        screen = screenText();
        assertTrue(screen, screen.contains("Aérien 2 Poteau FT 69266-202") && screen.contains("Fibre 72 FO"));

        save();
        JSONObject aerien = rows("aeriens", "supports", 4).get(0);
        // each of its nappes shares its detail with a nappe of 202's aérien 2 (id 3)
        for (JSONObject nappe : rows("nappes", "aeriens", aerien.getInt("id"))) {
            List<JSONObject> partage = rows("nappes", "nappes_details", nappe.getInt("nappes_details"));
            assertEquals(2, partage.size());
            // Exactly two nappes share each detail, so ids summing to own id + 3 make the other
            // one aérien row 3. For example, own id 1 gives 1 + 3 = 4.
            assertEquals(aerien.getInt("id") + 3, partage.get(0).getInt("aeriens") + partage.get(1).getInt("aeriens"));
        }
        // Each nappe of aérien row 2 again owns its detail alone; no other nappe shares it.
        for (JSONObject nappe : rows("nappes", "aeriens", 2))
            assertEquals(1, rows("nappes", "nappes_details", nappe.getInt("nappes_details")).size());

        // the link label leads to the other pole, which shows the link from its side
        tap("Aérien 1");
        // Tapping the link label asks whether to open the other support; after OUI the page's
        // title carries 69266-202.
        tap("Aérien 2 Poteau FT 69266-202");
        tap("OUI");
        waitForServer();
        assertTrue(activity.getTitle().toString().contains("69266-202"));
        tap("Aérien 2");
        assertTrue(screenText().contains("Aérien 1 Poteau FT 69266-201"));
    }

    @Test
    public void recuperationFromTheSamePoleCopiesTheCablesWithoutLinkButNotFromItself() throws Exception {
        openSupport("69266-202");
        tapRose(R.id.poteau_rosace);
        tap("Ajouter un aerien");
        tap("Aérien 3");
        tap("Récupération Auto");
        waitForServer();
        // The list includes this pole too, with its distance (0 m), so one of its own aériens can
        // be picked as the source.
        choose(after("Poteau :", Spinner.class, 0), "Poteau FT 69266-202 (0 m)");
        choose(after("Aérien :", Spinner.class, 0), "Aérien 3");
        assertTrue(dialogText().contains("L'aérien source et l'aérien de destination ne peuvent pas être identiques."));
        tap("Ok");
        // After the error, Récupérer is not offered.
        assertFalse(dialogText().contains("Récupérer"));
        choose(after("Aérien :", Spinner.class, 0), "Aérien 1");
        assertTrue(dialogText().contains("Cet import ne créera pas de liaison mais simplement la duplication des câbles."));
        tap("Récupérer");
        String screen = screenText();
        // The copied cables and their operators show in the same order as on the source.
        assertTrue(screen, screen.contains("Fibre 72 FO\nOrange\nCuivre 14 paires\nOrange"));
        Aerien[] aeriens = Database.getInstance().support.getAeriens();
        // A copy makes no link: the new aérien has no linked supports, while aérien 1 keeps its
        // six.
        assertEquals(0, aeriens[2].getSupportsLies().size());
        assertEquals(6, aeriens[0].getSupportsLies().size());

        save();
        JSONObject copie = rows("aeriens", "supports", 5).get(2);
        int cables = 0;
        for (JSONObject nappe : rows("nappes", "aeriens", copie.getInt("id"))) {
            // Each copied nappe has a detail of its own that no other nappe shares.
            assertEquals(1, rows("nappes", "nappes_details", nappe.getInt("nappes_details")).size());
            for (JSONObject cable : rows("cables_nappes", "nappes_details", nappe.getInt("nappes_details"))) {
                // Measured heights are not carried over, so each copied cable has 0.
                assertEquals(0, cable.getDouble("hauteur_mesuree"), 0);
                cables++;
            }
        }
        assertEquals(2, cables);
        // Detail row 5 still has its two cable rows after the copy.
        assertEquals(2, rows("cables_nappes", "nappes_details", 5).size());
    }

    @Test
    public void nappeReservedForAProjectCable() throws Exception {
        openSupport("69266-201");
        tap("Aérien 1");
        // get(1) is the second nappe's Réserver button; the reservation is checked after the save
        // on detail row 5.
        all("Réserver").get(1).performClick();
        idle();
        choose(after("Câble du projet :", Spinner.class, 0), "CDI-01");
        // Picking the project cable loads its route from the server, and the dialog shows it.
        waitForServer();
        assertTrue(dialogText().contains("Masque B Alv. 1 : Chambre 69266-101 vers Chambre 69266-102"));
        tap("Enregistrer");
        // Enregistrer closes every dialog.
        assertTrue(showingDialogs().isEmpty());
        // The label's grandparent is the nappe's title bar, whose background colour changes once
        // the nappe is reserved.
        View titre = (View) all("Nappe principale").get(0).getParent().getParent();
        assertEquals(0xFF50B0D0, ((android.graphics.drawable.ColorDrawable) titre.getBackground()).getColor());

        save();
        List<JSONObject> reservations = rows("reservations", "nappes_details", 5);
        assertEquals(1, reservations.size());
        assertEquals(3, reservations.get(0).getInt("reservations_type"));
        assertEquals(1, reservations.get(0).getInt("projets_cables"));
    }

    @Test
    public void equipementAddedThenEditedIsListedAndSaved() throws Exception {
        openSupport("69266-201");
        tap("Equipements");
        tap("Ajouter un équipement");
        enter(after("Nom :", EditText.class, 0), "PBO-201-B");
        // no type yet: nothing is saved
        tap("Sauvegarder");
        // The refused save leaves the dialog open and the support with only its one existing
        // équipement.
        assertTrue(dialogText().contains("Nouvel équipement"));
        assertEquals(1, Database.getInstance().support.getEquipements().length);
        choose(after("Type :", Spinner.class, 0), "PBO 6 fibres");
        // before returns the check box just ahead of the cable's label.
        before("CTR-02", CheckBox.class).performClick();
        tap("Sauvegarder");
        // The list shows each équipement as its name, type, checked cables and a Modifier button,
        // one line each in tree order.
        assertTrue(screenText().contains("PBO-201\nPBO 12 fibres\nCBR-03\nModifier\nPBO-201-B\nPBO 6 fibres\nCTR-02\n"));

        // get(1) is the Modifier of the new équipement, the second in the list.
        all("Modifier").get(1).performClick();
        idle();
        assertEquals("PBO-201-B", after("Nom :", EditText.class, 0).getText().toString());
        assertEquals("PBO 6 fibres", String.valueOf(after("Type :", Spinner.class, 0).getSelectedItem()));
        assertTrue(before("CTR-02", CheckBox.class).isChecked());
        enter(after("Nom :", EditText.class, 0), "PBO-201-C");
        choose(after("Type :", Spinner.class, 0), "Boîtier d'épissure 144");
        before("CDI-01", CheckBox.class).performClick();
        tap("Sauvegarder");
        // Several checked cables are joined with a comma and a space.
        assertTrue(screenText().contains("PBO-201-C\nBoîtier d'épissure 144\nCDI-01, CTR-02\n"));
        // a second new équipement in the same save
        tap("Ajouter un équipement");
        enter(after("Nom :", EditText.class, 0), "PBO-201-D");
        choose(after("Type :", Spinner.class, 0), "PBO 6 fibres");
        tap("Sauvegarder");

        save();
        List<JSONObject> equipements = rows("equipements", "supports", 4);
        // There are three rows for support 4: the existing one, the edited one and the one added
        // in the same save.
        assertEquals(3, equipements.size());
        assertEquals("PBO-201", equipements.get(0).getString("nom"));
        JSONObject nouveau = equipements.get(1);
        assertEquals("PBO-201-C", nouveau.getString("nom"));
        assertEquals(3, nouveau.getInt("equipements_type"));
        // The two checked cables are saved as one JSON array of their ids.
        assertEquals("[1,2]", nouveau.getJSONArray("projets_cables").toString());
        assertEquals("PBO-201-D", equipements.get(2).getString("nom"));
        // The list reopened after the save shows the rows read back.
        tap("Equipements");
        assertTrue(screenText().contains("PBO-201-C\nBoîtier d'épissure 144\nCDI-01, CTR-02\nModifier\nPBO-201-D\nPBO 6 fibres\n"));
    }

    @Test
    public void offlineTheRecuperatedLinkTheNewCableAndTheEquipementAreKeptOnTheDevice() {
        login();
        openProject("Villeurbanne Gratte-Ciel FTTH");
        // The offline action copies the project to the device; the wait ends once the project is
        // flagged offline and no dialog is showing.
        menu(R.id.actionbar_offline);
        tap("OUI");
        waitFor("the offline copy", () -> Database.getInstance().projet.isOffline && showingDialogs().isEmpty());
        tap("69266-202");
        waitForPage("supports.form.SupportForm");
        waitFor("the form", () -> screenText().contains("Aérien 2"));
        tapRose(R.id.poteau_rosace);
        tap("Ajouter un aerien");
        tap("Aérien 3");
        tap("Récupération Auto");
        choose(after("Poteau :", Spinner.class, 0), "Poteau FT 69266-201");
        choose(after("Aérien :", Spinner.class, 0), "Aérien 1");
        // The source is already linked to aérien 1 of this pole.
        assertTrue(dialogText().contains("Cet aérien est déjà lié à : Aérien 1 - Poteau FT 69266-202"));
        tap("Récupérer");
        all("Gérer les câbles").get(0).performClick();
        idle();
        // The three spinners after the Nappe basse label are set by position, and the first image
        // button after it adds the cable.
        pick(after("Nappe basse", Spinner.class, 0), 3);
        pick(after("Nappe basse", Spinner.class, 1), 1);
        pick(after("Nappe basse", Spinner.class, 2), 1);
        after("Nappe basse", ImageButton.class, 0).performClick();
        idle();
        tap("Valider");
        tap("Equipements");
        tap("Ajouter un équipement");
        enter(after("Nom :", EditText.class, 0), "PBO-202");
        choose(after("Type :", Spinner.class, 0), "PBO 6 fibres");
        tap("Sauvegarder");

        save();
        assertTrue(dialogText().contains("Les données ont été stockées sur la mémoire du smartphone/tablette."));
        // Offline, nothing reaches support-sync, and the final dialog says the data is kept on the
        // device.
        assertEquals(0, StubServer.requests("support-sync").size());
        // the form is read back from the device
        tap("Aérien 3");
        String screen = screenText();
        assertTrue(screen, screen.contains("Aérien 1 Poteau FT 69266-201") && screen.contains("Fibre 72 FO\nOrange\nCuivre 14 paires\nOrange")
                && screen.contains("Nappe basse\nRéserver\nCâble\nOpérateur\nFibre 12 FO\nFree"));
        tap("Aérien 1");
        // The recuperation took the link over, so aérien 1 no longer names 201.
        assertFalse(screenText().contains("Poteau FT 69266-201"));
        tap("Equipements");
        assertTrue(screenText().contains("PBO-202\nPBO 6 fibres"));
    }

    /********************************* helpers *********************************/

    private void openSupport(String numero) {
        // Each test starts from the login and the project list; waitForServer lets the form's data
        // arrive before any tap.
        login();
        openProject("Villeurbanne Gratte-Ciel FTTH");
        tap(numero);
        waitForPage("supports.form.SupportForm");
        waitForServer();
    }

    /** Un appui sur la rose des aériens */
    private void tapRose(int id) {
        ViewGroup rose = view(id);
        // The touch goes to the rose's last child, the one drawn on top.
        touch(rose.getChildAt(rose.getChildCount() - 1));
    }

    /** Enregistre le support, les champs obligatoires vides choisis comme par l'utilisateur */
    private void save() {
        // Each of these required spinners still at position 0 is set to position 1; a spinner the
        // form lacks (view returns null) is skipped.
        for (int id : new int[]{R.id.poteau_situation, R.id.poteau_reseau, R.id.poteau_ftth, R.id.poteau_milieu_environnant,
                R.id.poteau_enedis_milieu_environnant}) {
            Spinner spinner = view(id);
            if (spinner != null && spinner.getSelectedItemPosition() == 0)
                select(id, 1);
        }
        // The sync starts from the action bar, and the waits below follow its dialogs.
        menu(R.id.actionbar_synchroniser);
        // the photos go up after the support; the success dialog ends it, then the form reloads
        waitFor("the end of the save", () -> dialogText().contains("Félicitation") || dialogText().contains("Erreur"));
        // Fails with the dialog text as the message when the save ended on Erreur.
        assertTrue(dialogText(), dialogText().contains("Félicitation"));
        waitForServer();
        waitFor("the form again", () -> !dialogText().contains("Chargement du support..."));
        // Online, exactly one support-sync request must have reached StubServer; offline, the test
        // checks that count itself.
        if (!Database.getInstance().projet.isOffline)
            assertEquals(1, StubServer.requests("support-sync").size());
    }

    private List<JSONObject> rows(String table, String column, int value) {
        List<JSONObject> found = new ArrayList<>();
        org.json.JSONArray rows = StubServer.data().optJSONArray(table);
        // Scans one table of StubServer.data() linearly. optInt gives 0 for a missing column, so a
        // value of 0 also matches rows that lack it.
        for (int i = 0; i < rows.length(); i++)
            if (rows.optJSONObject(i).optInt(column) == value)
                found.add(rows.optJSONObject(i));
        return found;
    }

    /** Ferme la boîte ouverte par la touche retour */
    private void closeDialog() {
        List<Dialog> dialogs = showingDialogs();
        // Only the topmost dialog gets the back press.
        dialogs.get(dialogs.size() - 1).onBackPressed();
        idle();
    }

    /** Choisit dans la liste l'entrée qui commence par ce texte */
    private void choose(Spinner spinner, String text) {
        // Takes the first entry whose text starts with the given one, so an entry with a suffix
        // such as a distance still matches.
        for (int i = 0; i < spinner.getCount(); i++)
            if (String.valueOf(spinner.getItemAtPosition(i)).startsWith(text)) {
                pick(spinner, i);
                return;
            }
        throw new AssertionError("no \"" + text + "\" in the list");
    }

    /** Choisit une entrée : la liste ne prévient qu'une fois, comme sur l'appareil (sans le rappel direct de l'ombre Robolectric de setSelection(int)) */
    private void pick(Spinner spinner, int position) {
        spinner.setSelection(position, false);
        // idle runs the selection callback the spinner posts, before the next step reads the form.
        idle();
    }

    /** Saisit un texte comme au clavier puis quitte le champ */
    private void enter(EditText field, String text) {
        // Taking focus first and clearing it afterwards makes the form see a field being left, as
        // with a keyboard.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
        idle();
    }

    /** La vue de premier plan : la dernière boîte ouverte, ou la page */
    private View top() {
        List<Dialog> dialogs = showingDialogs();
        // Lookups only see the front window, since a dialog hides the page behind it.
        return dialogs.isEmpty() ? activity.getWindow().getDecorView() : dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
    }

    /** Les vues visibles du premier plan qui portent ce texte */
    private List<View> all(String text) {
        List<View> all = new ArrayList<>(), found = new ArrayList<>();
        flatten(top(), all);
        // The match is on the whole text, exact and case-sensitive.
        for (View v : all)
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
                found.add(v);
        return found;
    }

    /** La n-ième vue visible du type donné qui suit le texte au premier plan */
    private <T extends View> T after(String label, Class<T> type, int n) {
        List<View> all = new ArrayList<>();
        flatten(top(), all);
        // Scans in flatten's depth-first order. For each view whose text equals the label, it
        // counts the following views of the type across the rest of the tree, not just siblings,
        // and returns the n-th. If one label has too few followers, a later label is tried. So n =
        // 1 after the first Hauteur d'accrochage: is the next nappe's field.
        for (int i = 0; i < all.size(); i++)
            if (all.get(i) instanceof TextView && label.equals(((TextView) all.get(i)).getText().toString()))
                for (int j = i + 1, k = 0; j < all.size(); j++)
                    if (type.isInstance(all.get(j)) && k++ == n)
                        return type.cast(all.get(j));
        throw new AssertionError("nothing after \"" + label + "\"");
    }

    /** La dernière vue visible du type donné qui précède le texte au premier plan */
    private <T extends View> T before(String label, Class<T> type) {
        List<View> all = new ArrayList<>();
        flatten(top(), all);
        // Keeps the latest view of the type seen so far and returns it at the first matching label
        // that has one before it.
        T found = null;
        for (View v : all) {
            if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && found != null)
                return found;
            if (type.isInstance(v))
                found = type.cast(v);
        }
        throw new AssertionError("nothing before \"" + label + "\"");
    }

    private static void flatten(View view, List<View> all) {
        // Invisible views and their subtrees are left out, and a Spinner's children are not
        // entered, so dropdown rows never match.
        if (view.getVisibility() != View.VISIBLE)
            return;
        all.add(view);
        if (view instanceof ViewGroup && !(view instanceof Spinner))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                flatten(((ViewGroup) view).getChildAt(i), all);
    }
}
