/*
 * Describes one pole model row of poteau_modeles: an id, text attributes such as modele, type,
 * classe and nature, and two numeric values, hauteur and effortNominal, held as doubles. Rows come
 * in from JSON or the SQLite response, go out through saveToDb as ContentValues, and are queried
 * through a static helper shared by every instance. The numeric pair is where the two input paths
 * differ: JSON supplies them as text that is parsed, while the database supplies FLOAT columns
 * that are read directly.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PoteauModele {

    /**
     * A single helper is shared across the class; it opens PoteauModele.db with the poteau_modeles
     * table.
     */
    private static DatabaseHelper databaseHelper = new DatabaseHelper();
    public int id;
    public String modele;
    public String type;
    public String gespot;
    public double hauteur;
    public double effortNominal;
    public String classe;
    public String nature;
    public String natureEnedis;
    public String type_1;
    public String type_2;
    public String description;

    /**
     * Takes every column in table order with no checks, so null strings are accepted here but
     * conflict with the NOT NULL columns when saved.
     */
    public PoteauModele(int id, String modele, String type, String gespot, double hauteur, double effortNominal, String classe, String nature, String natureEnedis, String type_1, String type_2, String description) {
        this.id = id;
        this.modele = modele;
        this.type = type;
        this.gespot = gespot;
        this.hauteur = hauteur;
        this.effortNominal = effortNominal;
        this.classe = classe;
        this.nature = nature;
        this.natureEnedis = natureEnedis;
        this.type_1 = type_1;
        this.type_2 = type_2;
        this.description = description;
    }

    public String toString() {
        return this.modele;
    }

    public PoteauModele(JSONObject json) {
        this.fromJson(json);
    }

    /**
     * On a JSONException the error is logged and the fields read before the failing key keep their
     * new values, while the later ones keep their previous values.
     */
    public void fromJson(JSONObject json) {
        try {
            this.id = json.getInt("id");
            this.modele = json.getString("modele");
            this.type = json.getString("type");
            this.gespot = json.getString("gespot");
            // hauteur and effort_nominal are read as strings and then parsed, so "9.5" gives 9.5.
            // Text that is not a number throws NumberFormatException, which the JSONException
            // catch does not handle.
            this.hauteur = Double.parseDouble(json.getString("hauteur"));
            this.effortNominal = Double.parseDouble(json.getString("effort_nominal"));
            this.classe = json.getString("classe");
            this.nature = json.getString("nature");
            this.natureEnedis = json.getString("nature_enedis");
            this.type_1 = json.getString("type_1");
            this.type_2 = json.getString("type_2");
            this.description = json.getString("description");
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauModele", e);
            e.printStackTrace();
        }
    }

    public PoteauModele(SQLiteResponse reponse) {
        this.fromDatabase(reponse);
    }

    public static PoteauModele getByIdFromDb(int id) {
        SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if (response.moveToFirst()) {
            PoteauModele obj = new PoteauModele(response);
            response.close();
            return obj;
        } else {
            response.close();
            return null;
        }
    }

    /**
     * The FLOAT columns are read with getDouble, so no string parsing happens on this path.
     */
    public void fromDatabase(SQLiteResponse reponse) {
        this.id = reponse.getInt("id");
        this.modele = reponse.getString("modele");
        this.type = reponse.getString("type");
        this.gespot = reponse.getString("gespot");
        this.hauteur = reponse.getDouble("hauteur");
        this.effortNominal = reponse.getDouble("effort_nominal");
        this.classe = reponse.getString("classe");
        this.nature = reponse.getString("nature");
        this.natureEnedis = reponse.getString("nature_enedis");
        this.type_1 = reponse.getString("type_1");
        this.type_2 = reponse.getString("type_2");
        this.description = reponse.getString("description");
    }

    public static PoteauModele[] getAllFromDb() {
        return PoteauModele.getFromDb(null);
    }

    public static PoteauModele[] getFromDb(String where) {
        // Rows are sorted by height, then nature, then model name; for example two 10.0 rows are
        // ordered by nature before modele.
        SQLiteResponse response = databaseHelper.getRows(where, "hauteur ASC, nature ASC, modele ASC");
        PoteauModele[] listObj = new PoteauModele[response.getCount()];
        int index = 0;
        while (response.moveToNext()) {
            listObj[index] = new PoteauModele(response);
            index++;
        }
        response.close();
        return listObj;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    public void saveToDb() {
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("modele", this.modele);
        values.put("type", this.type);
        values.put("gespot", this.gespot);
        // The doubles go into FLOAT columns, which fromDatabase reads back with getDouble.
        values.put("hauteur", this.hauteur);
        values.put("effort_nominal", this.effortNominal);
        values.put("classe", this.classe);
        values.put("nature", this.nature);
        values.put("nature_enedis", this.natureEnedis);
        values.put("type_1", this.type_1);
        values.put("type_2", this.type_2);
        values.put("description", this.description);
        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // classe holds at most five characters and nature_enedis at most two, and every column
            // is NOT NULL.
            super("PoteauModele.db", "poteau_modeles", "id INT PRIMARY KEY, modele VARCHAR(100) NOT NULL, type VARCHAR(20) NOT NULL, gespot VARCHAR(50) NOT NULL, hauteur FLOAT NOT NULL, effort_nominal FLOAT NOT NULL, classe VARCHAR(5) NOT NULL, nature VARCHAR(50) NOT NULL, nature_enedis VARCHAR(2) NOT NULL, type_1 VARCHAR(50) NOT NULL, type_2 VARCHAR(50) NOT NULL, description VARCHAR(200) NOT NULL", new String[0]);
        }
    }

}
