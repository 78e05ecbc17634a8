package valraro.netcom.software;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;

/**
 * What the map tests share: open a project's map, find its markers and lines, pan the map and
 * read what the server holds.
 */
public abstract class MapTestBase extends AppTestBase {

    protected GoogleMap map;

    /// Ouvre le projet, passe à la carte et attend ses marqueurs
    protected void openMap(String projet) {
        login();
        openProject(projet);
        click(R.id.chambre_search_diplay_maps);
        waitForPage("supports.search.map.SupportSearchMap");
        map = map(R.id.supports_search_map);
    }

    /// La carte du fragment posé dans ce conteneur, une fois ses marqueurs dessinés
    protected GoogleMap map(int container) {
        GoogleMap[] found = new GoogleMap[1];
        waitFor("the map", () -> {
            SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(container);
            if (fragment != null && found[0] == null)
                fragment.getMapAsync(m -> found[0] = m);
            return found[0] != null && !found[0].getMarkers().isEmpty();
        });
        return found[0];
    }

    protected Marker marker(String title) {
        for (Marker marker : map.getMarkers())
            if (title.equals(marker.getTitle()))
                return marker;
        return null;
    }

    /// Le marqueur posé à cette position, ou null
    protected Marker markerAt(double lat, double lng) {
        for (Marker marker : map.getMarkers())
            if (Math.abs(marker.getPosition().latitude - lat) < 1e-7 && Math.abs(marker.getPosition().longitude - lng) < 1e-7)
                return marker;
        return null;
    }

    /// Touche le marqueur du support de ce numéro
    protected void tapSupport(String numero) throws Exception {
        JSONObject support = support(numero);
        Marker marker = markerAt(support.getDouble("lat"), support.getDouble("lng"));
        assertNotNull("marker of " + numero, marker);
        map.performMarkerClick(marker);
        idle();
    }

    /// Amène le centre de la carte à ce point, comme un glissé du doigt
    protected void centre(double lat, double lng) {
        map.performCameraMove(new LatLng(lat, lng), 18);
        idle();
    }

    /// Attend la boîte de succès (les photos partent après la réponse) et la ferme
    protected void waitForSuccess() {
        waitForServer();
        waitFor("the success dialog", () -> dialogText().contains("Félicitation !"));
        tap("Ok");
    }

    /// Les liaisons dessinées, "numéro-numéro" triées, d'après les positions des supports du serveur
    protected List<String> lines() throws Exception {
        List<String> lines = new ArrayList<>();
        for (Polyline line : map.getPolylines()) {
            String a = numeroAt(line.getPoints().get(0)), b = numeroAt(line.getPoints().get(1));
            lines.add(a.compareTo(b) < 0 ? a + "-" + b : b + "-" + a);
        }
        Collections.sort(lines);
        return lines;
    }

    private String numeroAt(LatLng position) throws Exception {
        for (JSONObject support : rows("supports"))
            if (support.getDouble("lat") == position.latitude && support.getDouble("lng") == position.longitude)
                return support.getString("numero");
        return "?";
    }

    protected JSONObject support(String numero) throws Exception {
        for (JSONObject support : rows("supports"))
            if (support.getString("numero").equals(numero))
                return support;
        return null;
    }

    protected List<JSONObject> rows(String table) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = StubServer.data().getJSONArray(table);
        for (int i = 0; i < array.length(); i++)
            rows.add(array.getJSONObject(i));
        return rows;
    }

    /// Les lignes d'une table dont la colonne vaut cet id
    protected List<JSONObject> rows(String table, String column, int id) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(table))
            if (row.optInt(column, Integer.MIN_VALUE) == id)
                found.add(row);
        return found;
    }

    /// La case à cocher posée juste avant ce libellé (une case par ville du cadastre)
    protected View checkBoxBefore(String label) {
        return find(activity.getWindow().getDecorView(), label);
    }

    private static View find(View view, String label) {
        if (!(view instanceof ViewGroup))
            return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 1; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof android.widget.TextView && label.equals(((android.widget.TextView) group.getChildAt(i)).getText().toString()))
                return group.getChildAt(i - 1);
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = find(group.getChildAt(i), label);
            if (found != null)
                return found;
        }
        return null;
    }
}
