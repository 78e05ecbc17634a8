/*
 * Keeps project states as id and name pairs, filled from server JSON or from a row of a local
 * SQLite table, and written back to that table. getFromDb reads the rows and builds one object per
 * row through the SQLiteResponse constructor. saveToDb writes one row, and deleteAllFromDb empties
 * the table. All of them go through the one static helper.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A project state (id and name). In states 2 and 3 a removed reservation is cancelled (and may be
 * marked saturated) instead of deleted.
 */
public class ProjetEtat {

    /**
     * Created once when the class loads, then shared by every static and instance method below.
     */
    private static final DatabaseHelper databaseHelper = new DatabaseHelper();
    public int id;
    public String nom;

    public ProjetEtat(int id, String nom) {
        this.id = id;
        this.nom = nom;
    }

    /**
     * Returns the name alone, so anything that prints or lists a state shows its name.
     */
    public String toString() {
        return this.nom;
    }

    public ProjetEtat(JSONObject json) {
        this.fromJson(json);
    }

    /**
     * A missing or mistyped key makes getInt or getString throw, and the error is only logged. A
     * field set before the failure keeps its value, and the rest stay 0 or null.
     */
    public void fromJson(JSONObject json) {
        try {
            this.id = json.getInt("id");
            this.nom = json.getString("nom");
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.ProjetEtat", e);
            e.printStackTrace();
        }
    }

    public ProjetEtat(SQLiteResponse reponse) {
        this.fromDatabase(reponse);
    }

    public void fromDatabase(SQLiteResponse reponse) {
        this.id = reponse.getInt("id");
        this.nom = reponse.getString("nom");
    }

    public static ProjetEtat[] getAllFromDb() {
        return ProjetEtat.getFromDb(null);
    }

    public static ProjetEtat[] getFromDb(String where) {
        // Rows come back in the order they were saved, which is the server's order.
        SQLiteResponse response = databaseHelper.getRows(where, "rowid ASC");
        // The array is sized from the row count before the loop, so each moveToNext fills exactly
        // the next slot.
        ProjetEtat[] listObj = new ProjetEtat[response.getCount()];
        int index = 0;
        while (response.moveToNext()) {
            listObj[index] = new ProjetEtat(response);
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
        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // The table keys on id and requires a name.
            super("ProjetEtat.db", "projets_etat", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }

}
