package valraro.netcom.software.forms;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import valraro.netcom.software.AppTestBase;
import valraro.netcom.software.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the support form tests share: reaching a form, the dialogs' spinners, a GPS fix, the map
 * dialog, saving, and what the server stored.
 */
public abstract class FormTestBase extends AppTestBase {

    /// Ouvre le support existant du projet par sa ligne du tableau ("69266-<numero>")
    protected void openSupport(String numero) {
        login();
        openProject("Villeurbanne Gratte-Ciel FTTH");
        tap("69266-" + numero);
        waitForPage("supports.form.SupportForm");
        waitForServer();
    }

    /// Nouveau support : type (position dans la liste), première ville du projet, numéro
    protected void createSupport(String type, String numero) {
        login();
        openProject("Villeurbanne Gratte-Ciel FTTH");
        click(R.id.chambre_search_ajout);
        choose(dialogViews(Spinner.class).get(0), type);
        dialogViews(EditText.class).get(0).setText(numero);
        dialogViews(ImageButton.class).get(0).performClick();
        idle();
        waitForPage("supports.form.SupportForm");
        waitForServer();
    }

    /// Enregistre par le menu, attend le message (photos envoyées comprises), le ferme et le rend
    protected String save() {
        menu(R.id.actionbar_synchroniser);
        waitFor("the save's message", () -> dialogText().contains("Ok"));
        String text = dialogText();
        tap("Ok");
        return text;
    }

    /// Enregistre et attend le message de réussite
    protected void assertSaved() {
        String text = save();
        assertTrue(text, text.contains("La synchronisation a été effectuée avec succès."));
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /// Choisit l'entrée affichée sous ce libellé
    protected void choose(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(label)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        throw new AssertionError("no \"" + label + "\" in the list");
    }

    protected void choose(int id, String label) {
        choose((Spinner) view(id), label);
    }

    /// Saisit dans un champ qui n'enregistre qu'à la perte du focus, puis le quitte
    protected void typeAndLeave(int id, String text) {
        View field = view(id);
        field.requestFocus();
        type(id, text);
        field.clearFocus();
        idle();
    }

    /// Les vues d'une classe dans la dernière boîte de dialogue ouverte, dans l'ordre
    protected <T extends View> List<T> dialogViews(Class<T> classe) {
        List<Dialog> dialogs = showingDialogs();
        return viewsIn(dialogs.get(dialogs.size() - 1).getWindow().getDecorView(), classe);
    }

    protected static <T extends View> List<T> viewsIn(View root, Class<T> classe) {
        List<T> found = new ArrayList<>();
        collect(root, classe, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> classe, List<T> found) {
        if (classe.isInstance(view))
            found.add(classe.cast(view));
        if (view instanceof ViewGroup && !(view instanceof Spinner))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), classe, found);
    }

    /// Le sélecteur de modèle ouvert : choisit chaque niveau par son libellé, puis Valider
    protected void chooseModel(String... labels) {
        List<Spinner> spinners = dialogViews(Spinner.class);
        for (int i = 0; i < labels.length; i++)
            choose(spinners.get(i), labels[i]);
        tap("Valider");
    }

    /// Le récepteur GPS de l'appareil donne sa prochaine position
    protected void gpsFix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /// La carte de la boîte "Positionner sur GoogleMaps" ouverte
    protected GoogleMap positionMap() {
        final GoogleMap[] map = new GoogleMap[1];
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            for (Fragment child : fragment.getChildFragmentManager().getFragments())
                if (child instanceof SupportMapFragment)
                    ((SupportMapFragment) child).getMapAsync(m -> map[0] = m);
        idle();
        assertTrue("no map on screen", map[0] != null);
        return map[0];
    }

    /// Dans la boîte de la carte, amène le centre sur ce point et valide
    protected void placeOnMap(double lat, double lng) {
        positionMap().performCameraMove(new LatLng(lat, lng), 18);
        idle();
        tap("Valider la position");
    }

    /// Le niveau de la couche poteau_icone de la rose (0..10000 pour un tour)
    protected int roseLevel(int rosace) {
        return ((LayerDrawable) view(rosace).getBackground()).findDrawableByLayerId(R.id.poteau_icone).getLevel();
    }

    protected JSONObject storedSupport(String numero) {
        JSONObject found = null;
        for (int i = 0; i < StubServer.data().optJSONArray("supports").length(); i++) {
            JSONObject support = StubServer.data().optJSONArray("supports").optJSONObject(i);
            if (support.optString("numero").equals(numero))
                found = support;
        }
        assertTrue("support " + numero + " not on the server", found != null);
        return found;
    }

    protected List<JSONObject> storedRows(String table, int supportId) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < StubServer.data().optJSONArray(table).length(); i++)
            if (StubServer.data().optJSONArray(table).optJSONObject(i).optInt("supports") == supportId)
                rows.add(StubServer.data().optJSONArray(table).optJSONObject(i));
        return rows;
    }
}
