/*
 * Holds one row of the operateurs table, with an id, a nom and a couleur string. Each time the
 * object is filled by the constructor, JSON or the database, the couleur string is turned into an
 * Android color int, ColorRef. ColorRef is never stored: saveToDb writes only id, nom and couleur,
 * and every loader recomputes it. Static methods read and write rows through one shared
 * DatabaseHelper, and getFromDb orders by nom rather than by id.
 */
package lib.database;

import android.content.ContentValues;
import android.graphics.Color;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Operateur {

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();
    /**
     * ColorRef is Color.BLACK when couleur is empty and Color.parseColor(couleur) otherwise; for
     * example "#FF0000" gives opaque red.
     */
    public int id, ColorRef;
    public String nom;
    public String couleur;

    public Operateur(int id, String nom, String couleur) {
        this.id = id;
        this.nom = nom;
        this.couleur = couleur;
        // couleur must be non-null here. A non-empty value must be in a form Color.parseColor
        // accepts, or it throws IllegalArgumentException, which nothing here catches.
        if (this.couleur.equalsIgnoreCase("")) {
            this.ColorRef = Color.BLACK;
        }
        else {
            this.ColorRef = Color.parseColor(this.couleur);
        }
    }

    public String toString() {
        return this.nom;
    }

    public Operateur(JSONObject json) {
        this.fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            this.id = json.getInt("id");
            this.nom = json.getString("nom");
            this.couleur = json.getString("couleur");
            // An IllegalArgumentException from parseColor is not a JSONException, so it escapes
            // this catch and reaches the caller.
            if (this.couleur.equalsIgnoreCase("")) {
                this.ColorRef = Color.BLACK;
            }
            else {
                this.ColorRef = Color.parseColor(this.couleur);
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Operateur", e);
            e.printStackTrace();
        }
    }

    public Operateur(SQLiteResponse reponse) {
        this.fromDatabase(reponse);
    }

    public void fromDatabase(SQLiteResponse reponse) {
        this.id = reponse.getInt("id");
        this.nom = reponse.getString("nom");
        this.couleur = reponse.getString("couleur");
        if (this.couleur.equalsIgnoreCase("")) {
            this.ColorRef = Color.BLACK;
        }
        else {
            this.ColorRef = Color.parseColor(this.couleur);
        }
    }

    public static Operateur getByIdFromDb(int id) {
        SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if (response.moveToFirst()) {
            Operateur obj = new Operateur(response);
            response.close();
            return obj;
        } else {
            response.close();
            return null;
        }
    }

    public static Operateur[] getAllFromDb() {
        return Operateur.getFromDb(null);
    }

    public static Operateur[] getFromDb(String where) {
        // Rows come back ordered by name, so callers receive operators alphabetically rather than
        // by id.
        SQLiteResponse response = databaseHelper.getRows(where, "nom ASC");
        Operateur[] listObj = new Operateur[response.getCount()];
        int index = 0;
        while (response.moveToNext()) {
            listObj[index] = new Operateur(response);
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
        values.put("nom", this.nom);
        values.put("couleur", this.couleur);
        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // couleur is limited to seven characters, exactly the length of a "#RRGGBB" string
            // such as "#00A0E0".
            super("Operateur.db", "operateurs", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL, couleur VARCHAR(7) NOT NULL", new String[0]);
        }
    }

}
