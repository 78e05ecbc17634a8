// Stand-in for the company's server, written for this project: the real server can't be had here.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The stand-in server's tables: one JSONArray of rows per table in the state object, read and
 * written by id and by column. Column defaults come from the state's "defauts" object, one per
 * table.
 */
public class Donnees {

    public final JSONObject Etat;

    public Donnees(JSONObject etat) {
        this.Etat = etat;
    }

    /** The rows of a table, created empty when the data has none. */
    public JSONArray table(String nom) {
        JSONArray rows = Etat.optJSONArray(nom);
        if (rows == null) {
            rows = new JSONArray();
            put(Etat, nom, rows);
        }
        return rows;
    }

    /** The row of that id, or null. */
    public JSONObject parId(String table, int id) {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && row.optInt("id") == id)
                return row;
        }
        return null;
    }

    /** The rows whose int column equals the value, in table order. */
    public List<JSONObject> ou(String table, String colonne, int valeur) {
        List<JSONObject> liste = new ArrayList<>();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && row.has(colonne) && !row.isNull(colonne) && row.optInt(colonne, Integer.MIN_VALUE) == valeur)
                liste.add(row);
        }
        return liste;
    }

    /** Every row of a table, in table order. */
    public List<JSONObject> tous(String table) {
        List<JSONObject> liste = new ArrayList<>();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++)
            if (rows.optJSONObject(i) != null)
                liste.add(rows.optJSONObject(i));
        return liste;
    }

    public void ajouter(String table, JSONObject row) {
        table(table).put(row);
    }

    public void supprimer(String table, int id) {
        JSONArray rows = table(table);
        for (int i = rows.length() - 1; i >= 0; i--) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && row.optInt("id") == id)
                rows.remove(i);
        }
    }

    /**
     * The next id of a table, like an auto-increment: above every id the table ever held, kept in
     * the state's "sequences" so that a deleted id is never given again.
     */
    public int nouvelId(String table) {
        JSONObject sequences = Etat.optJSONObject("sequences");
        if (sequences == null) {
            sequences = new JSONObject();
            put(Etat, "sequences", sequences);
        }
        int dernier = sequences.optInt(table, 0);
        for (JSONObject row : tous(table))
            dernier = Math.max(dernier, row.optInt("id"));
        put(sequences, table, dernier + 1);
        return dernier + 1;
    }

    /** A row with the table's column defaults under its own values. */
    public JSONObject avecDefauts(String table, JSONObject row) {
        JSONObject complet = new JSONObject();
        copier(row, complet);
        JSONObject defauts = Etat.optJSONObject("defauts");
        JSONObject colonnes = defauts == null ? null : defauts.optJSONObject(table);
        Iterator<String> keys = colonnes == null ? null : colonnes.keys();
        while (keys != null && keys.hasNext()) {
            String key = keys.next();
            if (!complet.has(key))
                put(complet, key, colonnes.opt(key));
        }
        return complet;
    }

    /** An entry of a reference list (accueil-sync key) by id, or null. */
    public JSONObject reference(String liste, int id) {
        JSONObject listes = Etat.optJSONObject("listes");
        JSONArray entries = listes == null ? null : listes.optJSONArray(liste);
        if (entries == null)
            return null;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null && entry.optInt("id") == id)
                return entry;
        }
        return null;
    }

    /** Copies every key of source into destination, replacing those already there. */
    public static void copier(JSONObject source, JSONObject destination) {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(destination, key, source.opt(key));
        }
    }

    /** JSONObject.put without the checked exception (keys and values here are always valid). */
    public static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Distance in metres between two WGS84 points (haversine, mean earth radius). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Lower case without accents, for searches typed by hand. */
    public static String simple(String texte) {
        return Normalizer.normalize(texte, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
    }

    /** An id sent as a number or as text; 0 when absent or not a number. */
    public static int entier(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Number)
            return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
