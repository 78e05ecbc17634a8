/*
 * Stores the optical box choices for poles in their own SQLite table and converts between that
 * table, server JSON and objects holding an integer id and a name. fromJson reads the keys id and
 * nom, and saveToDb writes the same two columns. getFromDb rebuilds objects row by row through the
 * cursor-style response before closing it.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An optical box choice for a pole.
 */
public class PoteauBoitierOptique {

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();
    public int id;
    public String nom;

    public String toString() {
        return this.nom;
    }

    public PoteauBoitierOptique(JSONObject json) {
        this.fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            this.id = json.getInt("id");
            this.nom = json.getString("nom");
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauBoitierOptique", e);
            e.printStackTrace();
        }
    }

    public PoteauBoitierOptique(SQLiteResponse reponse) {
        this.fromDatabase(reponse);
    }

    public void fromDatabase(SQLiteResponse reponse) {
        this.id = reponse.getInt("id");
        this.nom = reponse.getString("nom");
    }

    public static PoteauBoitierOptique[] getAllFromDb() {
        return PoteauBoitierOptique.getFromDb(null);
    }

    public static PoteauBoitierOptique[] getFromDb(String where) {
        // Rows come back in the order they were saved, which is the server's order.
        SQLiteResponse response = databaseHelper.getRows(where, "rowid ASC");
        // The array is sized from the row count before iterating, and each successful moveToNext
        // fills the next slot, so a count of 0 yields an empty array rather than null.
        PoteauBoitierOptique[] listObj = new PoteauBoitierOptique[response.getCount()];
        int index = 0;
        while (response.moveToNext()) {
            listObj[index] = new PoteauBoitierOptique(response);
            index++;
        }
        // The response is closed only once every row has been turned into an object, since each
        // constructor reads its row through it.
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
        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("PoteauBoitierOptique.db", "poteau_boitiers_optique", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }

}
