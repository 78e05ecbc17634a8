/*
 * Exercises offline mode end to end against StubServer and the device's SQLite tables. goOffline
 * logs in, opens the project and confirms the offline menu; tests then edit supports and CRITs
 * through the UI, read the results back through the lib.database getters, simulate a restart by
 * clearing the Database singleton and relaunching, and export or leave offline mode from the menu.
 * Server effects are checked through StubServer request counts and its data tables. The map
 * helpers receive the GoogleMap asynchronously from a SupportMapFragment into the shared map
 * field, so they reset it and poll until it arrives.
 */
package valraro.netcom.software;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.database.Administrateur;
import lib.database.Crit;
import lib.database.CritLight;
import lib.database.CritType;
import lib.database.Database;
import lib.database.Projet;
import lib.database.Support;
import lib.database.SupportLight;
import lib.database.Ville;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline mode: take a project offline, work on it from the local tables, restart the app,
 * export the changes, leave offline mode.
 */
public class OfflineTest extends AppTestBase {

    /**
     * Set by the getMapAsync callbacks in openMap and createChambre and read by tapMarker and
     * openCrit; each wait resets it to null so a map from an earlier page is not taken.
     */
    private GoogleMap map;

    /// Choisit une entrée du menu affiché par la page (elle doit y être)
    private void shownMenu(int itemId) {
        // The assertion checks that the item is offered in the current mode before it is chosen.
        assertTrue("menu item shown", hasMenu(itemId));
        menu(itemId);
    }

    private boolean hasMenu(int itemId) {
        // Robolectric keeps the options menu the activity last built; null means the page has none
        // yet.
        Menu shown = shadowOf(activity).getOptionsMenu();
        return shown != null && shown.findItem(itemId) != null;
    }

    /// Attend la fin d'une tâche hors-connexion (sa boîte de progression fermée)
    private void waitForTask(String title) {
        // The condition only asks that the title be absent from the dialogs, so it also holds
        // before the progress box appears.
        waitFor(title, () -> !dialogText().contains(title));
    }

    private void goOffline() {
        login();
        openProject("Villeurbanne Gratte-Ciel FTTH");
        shownMenu(R.id.actionbar_offline);
        tap("OUI");
        // Going offline copies the project to the device and locks the account, as the first test
        // checks.
        waitForTask("Mise en place du mode hors-connexion...");
    }

    /// Ouvre un support de la table (hors-connexion, depuis SQLite)
    private void openSupport(String nom) {
        tap(nom);
        waitForPage("supports.form.SupportForm");
        // Offline the form loads from SQLite behind a progress box, awaited by its title.
        waitForTask("Chargement du support...");
    }

    /// Enregistre le formulaire ouvert, ferme le message puis revient à la recherche
    private void saveAndBack() {
        shownMenu(R.id.actionbar_synchroniser);
        // The stored-on-memory message shows the save went to the device, not to the server.
        assertTrue(dialogText(), dialogText().contains("Les données ont été stockées sur la mémoire"));
        // le formulaire se recharge depuis SQLite
        waitForTask("Chargement du support...");
        tap("Ok");
        shownMenu(R.id.actionbar_chambre);
        tap("OUI");
        // Either search page, table or map, ends the wait, since only the page class prefix is
        // checked.
        waitFor("the search page", () -> activity.Request.Classe.startsWith("supports.search."));
    }

    private void openMap() {
        click(R.id.chambre_search_diplay_maps);
        waitForPage("supports.search.map.SupportSearchMap");
        map = null;
        // The map arrives through a callback, so each poll asks the SupportMapFragment again until
        // one answers; the wait also requires markers so they are placed before use.
        waitFor("the map", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof SupportMapFragment && map == null)
                    ((SupportMapFragment) f).getMapAsync(m -> map = m);
            return map != null && !map.getMarkers().isEmpty();
        });
    }

    private void tapMarker(double lat, double lng) {
        // Positions are compared exactly, so only markers at those very coordinates with a title
        // starting with 1- are clicked; several matches are all clicked.
        for (Marker marker : map.getMarkers())
            if (marker.getTitle().startsWith("1-") && marker.getPosition().latitude == lat && marker.getPosition().longitude == lng)
                map.performMarkerClick(marker);
        idle();
    }

    /// Ouvre le CRIT n° index depuis la carte
    private void openCrit(int index) {
        openMap();
        // CRIT markers are found by the title 2- followed by the index.
        for (Marker marker : map.getMarkers())
            if (marker.getTitle().equals("2-" + index))
                map.performMarkerClick(marker);
        idle();
        // The edit button clicked after the marker opens the CRIT form.
        click(R.id.supports_search_map_crit_button_edit);
        waitForPage("crits.CritForm");
        waitForTask("Chargement du support...");
    }

    /// Nouveau support (chambre) par la boîte "Nouveau support", rempli et enregistré
    private void createChambre(String numero) {
        tap("Ajouter");
        // The number goes into the first NewEditText of the dialog, and the first NewImageButton
        // confirms it.
        inDialog(NewEditText.class).setText(numero);
        inDialog(NewImageButton.class).performClick();
        idle();
        waitForPage("supports.form.SupportForm");
        waitForTask("Chargement du support...");
        // Type, address, situation, depth and street type are set before the position; each
        // selection takes entry 1 of its list.
        type(R.id.chambre_type, "L1T");
        type(R.id.chambre_num_voie, "3");
        type(R.id.chambre_voie, "Racine");
        select(R.id.chambre_situation, 1);
        select(R.id.chambre_profondeur, 1);
        select(R.id.chambre_type_voie, 1);
        click(R.id.chambre_gps_button);
        tap("Positionner sur GoogleMaps");
        map = null;
        waitFor("the map", () -> {
            // The position picker is a dialog fragment tagged fragment_gmapsloc whose map fragment
            // is a child, so the map is looked for in its child manager.
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("fragment_gmapsloc");
            if (dialog != null && map == null)
                for (Fragment f : dialog.getChildFragmentManager().getFragments())
                    if (f instanceof SupportMapFragment)
                        ((SupportMapFragment) f).getMapAsync(m -> map = m);
            return map != null;
        });
        // The camera is moved to 45.7671, 4.8812 at zoom 18; the export test later taps the new
        // chambre's marker at this spot.
        map.performCameraMove(new LatLng(45.7671, 4.8812), 18);
        idle();
        // The picker's button is clicked before saveAndBack stores and leaves the form.
        click(R.id.gpsloc_gmaps_button);
        saveAndBack();
    }

    private <T extends View> T inDialog(Class<T> type) {
        List<Dialog> dialogs = showingDialogs();
        // The topmost showing dialog is searched; with no view of the class, null comes back and
        // the caller fails on use.
        return find(dialogs.get(dialogs.size() - 1).getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The root itself counts, and children are tried in order, so the first match in
        // depth-first order is returned.
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /// Une photo prise avec l'appareil photo dans l'emplacement touché
    private void takePhoto(int slot) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        // Registering a camera activity for ACTION_IMAGE_CAPTURE lets the capture intent resolve
        // under Robolectric.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(slot);
        tap("Lancer l'appareil photos");
        // The intent is not run; Robolectric records it with its request code, which the test
        // reads back.
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        // L'appareil écrit la photo dans le fichier préparé pour elle
        File file = new File(ControllerActivity.getStorageDirectory(), (shot.requestCode - 10000) + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // A 64 by 48 ARGB bitmap is written as JPEG at quality 90.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, the photo being in the file written above.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        idle();
    }

    /// L'application relancée : un nouveau processus, puis une nouvelle ControllerActivity
    private void restart() throws Exception {
        Field instance = Database.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static singleton mimics a new process; the new ControllerActivity's restore
        // task is then awaited.
        instance.set(null, null);
        activity = launch();
        waitForTask("Restauration du mode hors-connexion...");
    }

    private static SupportLight[] supportsNumbered(String numero) {
        List<SupportLight> found = new ArrayList<>();
        // Only the in-memory project list is searched, not SQLite.
        for (SupportLight support : Database.getInstance().projet.supports)
            if (support.numero.equals(numero))
                found.add(support);
        return found.toArray(new SupportLight[0]);
    }

    private static void removeOnServer(String table, int id) {
        JSONArray rows = StubServer.data().optJSONArray(table);
        // Rows with that id are removed from the stub server's table in place.
        for (int i = 0; i < rows.length(); i++)
            if (rows.optJSONObject(i).optInt("id") == id)
                rows.remove(i);
    }

    /// Chaque liste de Database : les ids de ses éléments
    private static List<String> lists() throws Exception {
        List<String> lists = new ArrayList<>();
        // Only public fields of array type are read, each element by its public id field.
        for (Field field : Database.class.getFields())
            if (field.getType().isArray()) {
                List<String> ids = new ArrayList<>();
                for (Object item : (Object[]) field.get(Database.getInstance()))
                    ids.add(String.valueOf(item.getClass().getField("id").get(item)));
                // relues dans l'ordre de chaque table (nom, hauteur...)
                Collections.sort(ids);
                lists.add(field.getName() + ":" + ids);
            }
        return lists;
    }

    @Test
    public void takeProjectOfflineStoresItAndLocksTheAccount() throws Exception {
        goOffline();

        // Going offline keeps 9 supports and 2 CRITs in SQLite, in both full and light forms, and
        // as many villes and CRIT types as memory holds.
        assertTrue(Database.getInstance().projet.isOffline);
        assertTrue(Projet.hasSelectedFromDb());
        assertEquals(9, Support.getAllFromDb().length);
        assertEquals(9, SupportLight.getAllFromDb().length);
        assertEquals(2, Crit.getAllFromDb().length);
        assertEquals(2, CritLight.getAllFromDb().length);
        assertEquals(Database.getInstance().villes.length, Ville.getAllFromDb().length);
        assertEquals(Database.getInstance().critType.length, CritType.getAllFromDb().length);
        // L'appareil garde le compte
        assertEquals(1, StubServer.requests("administrateur-lock").size());
        // The lock request carries the device id, which the stub server writes as the user's
        // terminal.
        String device = StubServer.requests("administrateur-lock").get(0).getJSONObject("user").getString("client_uniq_id");
        assertEquals(device, StubServer.data().getJSONArray("users").getJSONObject(0).getString("terminal"));
        // Le menu hors-connexion remplace celui du projet en ligne
        assertTrue(hasMenu(R.id.actionbar_online_sync));
        assertFalse(hasMenu(R.id.actionbar_offline));
    }

    @Test
    public void offlineSupportAndCritAreReadAndSavedLocally() {
        goOffline();
        // Request counts are taken after going offline, so fetches made by that step are not
        // counted; equal counts later show the edits fetched nothing.
        int supportGets = StubServer.requests("support-getjson").size();
        int critGets = StubServer.requests("crit-get").size();

        openSupport("69266-101");
        assertTrue(screenText().contains("Henri Barbusse"));
        type(R.id.chambre_type, "L4T");
        saveAndBack();
        // The edit reaches both tables: the full support row holds the new type and the light row
        // is flagged isUpdated, the flag the export test sees cleared once a support is
        // synchronised.
        assertEquals("L4T", Support.getByIdFromDb(1).chambreType);
        assertTrue(SupportLight.getByIdFromDb(1).isUpdated);

        openCrit(0);
        assertTrue(screenText().contains("Trottoir en enrobé"));
        type(R.id.crit_commentaires, "Reprise du trottoir");
        saveAndBack();
        // The CRIT follows the same path: comment in the full row, isUpdated on the light row.
        assertEquals("Reprise du trottoir", Crit.getByIdFromDb(1).commentaire);
        assertTrue(CritLight.getByIdFromDb(1).isUpdated);

        // Rien n'est parti au serveur, rien n'en est venu
        assertEquals(supportGets, StubServer.requests("support-getjson").size());
        assertEquals(critGets, StubServer.requests("crit-get").size());
        assertEquals(0, StubServer.requests("support-sync").size());
        assertEquals(0, StubServer.requests("crit-sync").size());
    }

    @Test
    public void newOfflineSupportKeepsOneLocalId() {
        goOffline();
        createChambre("150");

        SupportLight[] created = supportsNumbered("150");
        assertEquals(1, created.length);
        int id = created[0].id;
        // A new support gets a local id of -1000001 or below, apart from the server ids.
        assertTrue("local id " + id, id <= -1000001);
        assertEquals("150", Support.getByIdFromDb(id).numero);

        // Enregistré une seconde fois : toujours le même support
        openSupport("69266-150");
        type(R.id.chambre_type, "L2T");
        saveAndBack();
        // The second save updates the same row: one support numbered 150 and 10 in all, the 9
        // copied plus this one.
        assertEquals(1, supportsNumbered("150").length);
        assertEquals(10, SupportLight.getAllFromDb().length);
        assertEquals("L2T", Support.getByIdFromDb(id).chambreType);
    }

    @Test
    public void restartBringsTheOfflineSessionBack() throws Exception {
        goOffline();
        createChambre("150");
        // The id lists and the login count are taken before the restart to be compared after it.
        List<String> before = lists();
        int logins = StubServer.requests("accueil-sync").size();

        restart();

        // The app reopens on the search table with no login form, no login request and the offline
        // menu.
        assertEquals("supports.search.table.SupportSearchTable", activity.Request.Classe);
        assertNull(view(R.id.connexion_login));
        assertEquals(logins, StubServer.requests("accueil-sync").size());
        assertTrue(hasMenu(R.id.actionbar_online_sync));
        Database db = Database.getInstance();
        assertTrue(db.projet.isOffline);
        assertEquals(10, db.projet.supports.length);
        assertEquals(2, db.projet.crits.length);
        // Every Database list comes back with the same ids, the local id of the new chambre
        // included.
        assertEquals(before, lists());
        openSupport("69266-150");
        // The new chambre reloads with the type set by createChambre.
        assertEquals("L1T", db.support.chambreType);
    }

    @Test
    public void exportSendsTheChangesAndTakesTheServerIds() throws Exception {
        goOffline();
        // 69029-110 appartient aux projets 1 et 2
        openSupport("69029-110");
        type(R.id.chambre_type, "L5T");
        select(R.id.chambre_profondeur, 1);
        saveAndBack();
        // createChambre places the new chambre at 45.7671, 4.8812, the first marker tapped below.
        createChambre("150");
        int local = supportsNumbered("150")[0].id;
        openCrit(0);
        type(R.id.crit_commentaires, "Reprise du trottoir");
        takePhoto(R.id.crit_photo_2);
        saveAndBack();
        // Un nouveau CRIT entre la nouvelle chambre et 69266-101
        openMap();
        click(R.id.supports_search_map_button_add_crit);
        // The two marker taps pick the new chambre and then the support at 45.7687, 4.8801, saved
        // as chambre_src and chambre_dst.
        tapMarker(45.7671, 4.8812);
        tapMarker(45.7687, 4.8801);
        click(R.id.supports_search_map_new_crit_add);
        waitForServer();
        assertTrue(dialogText(), dialogText().contains("Les données ont été stockées sur la mémoire"));
        tap("Ok");
        // The new CRIT is the third in the project list and holds a local id until export.
        int localCrit = Database.getInstance().projet.crits[2].id;
        assertTrue("local id " + localCrit, localCrit <= -1000001);

        // Exporting is the online sync entry, confirmed with OUI and awaited by its progress
        // title.
        shownMenu(R.id.actionbar_online_sync);
        tap("OUI");
        waitForTask("Syncronisation des données hors-connexion...");

        assertTrue(dialogText().contains("La synchronisation a été effectuée"));
        assertFalse(dialogText().contains("ATTENTION"));
        assertEquals(2, StubServer.requests("support-sync").size());
        assertEquals(2, StubServer.requests("crit-sync").size());
        JSONObject photo = StubServer.requests("file-upload").get(0);
        assertEquals(1, StubServer.requests("file-upload").size());
        // The photo goes up once, tagged with the Crit class, the photo_2 field and CRIT id 1, and
        // the server row then names photo_2.jpg.
        assertEquals("Crit photo_2 1", photo.getString("class") + " " + photo.getString("field") + " " + photo.getInt("id"));
        assertEquals("photo_2.jpg", StubServer.data().getJSONArray("crits").getJSONObject(0).getString("photo_2"));
        JSONObject edited = null, created = null;
        JSONArray supports = StubServer.data().getJSONArray("supports");
        for (int i = 0; i < supports.length(); i++) {
            JSONObject row = supports.getJSONObject(i);
            if (row.getInt("id") == 9) edited = row;
            if (row.getString("numero").equals("150")) created = row;
        }
        assertEquals("L5T", edited.getString("chambre_type"));
        JSONArray projets = edited.getJSONArray("projets");
        assertEquals(2, projets.length());
        // The two project ids sum to 3, so the edited support still belongs to projects 1 and 2 in
        // either order.
        assertEquals(3, projets.getInt(0) + projets.getInt(1));
        assertEquals("Reprise du trottoir", StubServer.data().getJSONArray("crits").getJSONObject(0).getString("commentaires"));
        // L'id local du nouveau support remplacé par celui du serveur, en mémoire et dans SQLite
        int server = created.getInt("id");
        SupportLight light = Database.getInstance().projet.getSupportById(server);
        assertEquals("150", light.numero);
        // Synchronised rows lose their isUpdated flag, and the rows under the local id are gone
        // from SQLite.
        assertFalse(light.isUpdated);
        assertNotNull(Support.getByIdFromDb(server));
        assertNull(Support.getByIdFromDb(local));
        assertNull(SupportLight.getByIdFromDb(local));
        assertFalse(SupportLight.getByIdFromDb(9).isUpdated);
        assertFalse(CritLight.getByIdFromDb(1).isUpdated);
        // Le nouveau CRIT : envoyé avec l'id serveur de sa chambre, puis sous son id serveur
        JSONObject crit = StubServer.data().getJSONArray("crits").getJSONObject(2);
        assertEquals(server, crit.getInt("chambre_src"));
        assertEquals(1, crit.getInt("chambre_dst"));
        assertEquals(crit.getInt("id"), Database.getInstance().projet.crits[2].id);
        assertNotNull(Crit.getByIdFromDb(crit.getInt("id")));
        assertNull(Crit.getByIdFromDb(localCrit));
    }

    @Test
    public void exportListsWhatTheServerRefuses() {
        goOffline();
        openSupport("69266-101");
        type(R.id.chambre_type, "L4T");
        saveAndBack();
        openCrit(0);
        type(R.id.crit_commentaires, "Reprise du trottoir");
        saveAndBack();
        // Supprimés au bureau pendant ce temps
        removeOnServer("supports", 1);
        removeOnServer("crits", 1);

        shownMenu(R.id.actionbar_online_sync);
        tap("OUI");
        waitForTask("Syncronisation des données hors-connexion...");

        assertEquals(5, StubServer.requests("support-sync").size());
        assertEquals(5, StubServer.requests("crit-sync").size());
        String errors = dialogText();
        assertTrue(errors, errors.contains("Impossible de synchroniser les supports suivant : Chambre 69266-101."));
        assertTrue(errors, errors.contains("Impossible de synchroniser les CRIT suivant : Micro-tranchée : 69266."));
        // Refused items stay flagged isUpdated, so their changes remain on the device.
        assertTrue(SupportLight.getByIdFromDb(1).isUpdated);
        assertTrue(CritLight.getByIdFromDb(1).isUpdated);
    }

    @Test
    public void leaveOfflineUnlocksAndEmptiesTheTables() throws Exception {
        goOffline();
        // Leaving offline is done after a restart, so it runs from a restored session.
        restart();

        shownMenu(R.id.actionbar_online);
        tap("OUI");
        waitForTask("Traitement des données hors-connexion...");

        assertTrue(dialogText().contains("Le mode hors-connexion a été désactivé avec succès."));
        // One unlock request clears the user's terminal, and every offline table checked is empty,
        // administrateurs included.
        assertEquals(1, StubServer.requests("administrateur-unlock").size());
        assertEquals("", StubServer.data().getJSONArray("users").getJSONObject(0).getString("terminal"));
        assertFalse(Projet.hasSelectedFromDb());
        assertEquals(0, Support.getAllFromDb().length);
        assertEquals(0, SupportLight.getAllFromDb().length);
        assertEquals(0, Crit.getAllFromDb().length);
        assertEquals(0, Ville.getAllFromDb().length);
        assertEquals(0, CritType.getAllFromDb().length);
        assertEquals(0, Administrateur.getAllFromDb().length);
        // The app stays on the search table, back in online mode with the offline entry offered.
        assertEquals("supports.search.table.SupportSearchTable", activity.Request.Classe);
        assertFalse(Database.getInstance().projet.isOffline);
        assertTrue(hasMenu(R.id.actionbar_offline));
    }

    @Test
    public void leaveOfflineKeepsEverythingWhenTheUnlockFails() throws Exception {
        goOffline();
        // Le mot de passe changé au bureau : le serveur ne reconnaît plus l'appareil
        StubServer.data().getJSONArray("users").getJSONObject(0).put("password", "nouveau");

        shownMenu(R.id.actionbar_online);
        tap("OUI");
        waitForTask("Traitement des données hors-connexion...");

        // A refused unlock leaves the selected project, the device tables and the offline menu as
        // they were.
        assertTrue(dialogText().contains("Impossible de quitter le mode hors connexion."));
        assertTrue(Projet.hasSelectedFromDb());
        assertEquals(9, Support.getAllFromDb().length);
        assertEquals(Database.getInstance().villes.length, Ville.getAllFromDb().length);
        assertTrue(Database.getInstance().projet.isOffline);
        assertTrue(hasMenu(R.id.actionbar_online_sync));
    }
}
