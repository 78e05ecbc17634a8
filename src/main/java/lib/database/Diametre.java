/*
 * Maps a diameter record between its JSON form, an SQLite table and a Java object, and derives
 * display measurements from its width. The direct constructor, fromJson and fromDatabase each call
 * PaddingCalcul after setting largeur, so once they finish, Cadre, Padding and BorderRadius match
 * that width. saveToDb stores only id, nom and largeur, because the other three values are
 * recomputed on load. Static methods query, read and clear the table through one shared helper.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Diametre {

    /**
     * Created at class load and shared by every static and instance method of the class.
     */
    private static DatabaseHelper databaseHelper = new DatabaseHelper();

    public int id;

    public String nom;

    public int largeur;
    public int Cadre;
    public int Padding;

    public int BorderRadius;

    public Diametre(int id, String nom, int largeur) {
        this.id = id;
        this.nom = nom;
        this.largeur = largeur;

        PaddingCalcul();
    }

    /**
     * Rounds the width up to the next multiple of 30 for Cadre, splits the leftover space evenly
     * for Padding, and halves the width for BorderRadius. For example, largeur 45 gives Cadre 60,
     * Padding floor(15/2) = 7 and BorderRadius 22, while largeur 60 gives Cadre 60 and Padding 0.
     */
    private void PaddingCalcul() {
        Cadre = (int) Math.ceil(largeur / 30.0) * 30;
        Padding = (int) Math.floor((Cadre - largeur) / 2.0);
        BorderRadius = (int) Math.floor(largeur / 2.0);
    }

    @Override
    public String toString() {
        return String.valueOf(nom);
    }

    // For JSON
    public Diametre(JSONObject json) {
        fromJson(json);
    }

    /**
     * If a key is missing or has the wrong type, the exception is logged and printed, fields set
     * before it keep their new values, and PaddingCalcul is not reached.
     */
    public void fromJson(JSONObject json) {
        try {
            this.id = json.getInt("id");
            this.nom = json.getString("nom");
            this.largeur = json.getInt("largeur");

            PaddingCalcul();
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Diametre", e);
            e.printStackTrace();
        }
    }

    // For SQLite
    public Diametre(SQLiteResponse response) {
        fromDatabase(response);
    }

    public void fromDatabase(SQLiteResponse response) {
        this.id = response.getInt("id");
        this.nom = response.getString("nom");
        this.largeur = response.getInt("largeur");

        PaddingCalcul();
    }

    public static Diametre getByIdFromDb(int id) {
        SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        Diametre item;

        // Returns null when no row has this id; the response is closed in both cases.
        if (response.moveToFirst()) {
            item = new Diametre(response);
        } else {
            item = null;
        }
        response.close();

        return item;
    }

    public static Diametre[] getAllFromDb() {
        return Diametre.getFromDb(null);
    }

    public static Diametre[] getFromDb(String condition) {
        SQLiteResponse response = Diametre.databaseHelper.getRows(condition, "largeur ASC, nom ASC");
        // The array is sized from the row count before reading. The first moveToNext must land on
        // the first row so every slot is filled. A null condition reads all rows, ordered by width
        // then by name.
        Diametre items[] = new Diametre[response.getCount()];

        int i = 0;
        while (response.moveToNext()) {
            items[i++] = new Diametre(response);
        }
        response.close();

        return items;
    }

    public static void deleteAllFromDb() {
        Diametre.databaseHelper.truncateTable();
    }

    public void saveToDb() {
        ContentValues values = new ContentValues();

        values.put("id", this.id);
        values.put("nom", this.nom);
        values.put("largeur", this.largeur);

        Diametre.databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("Diametre.db", "diametres",
                    "id INT PRIMARY KEY, " +
                            "nom VARCHAR(4) NOT NULL, " +
                            "largeur INT(3) NOT NULL",
                    new String[]{});
        }
    }
}
