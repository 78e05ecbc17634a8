/*
 * Keeps the id and name of a pole network entry and moves it between JSON, the poteau_reseau table
 * and ContentValues through one shared DatabaseHelper. Lookups by id return one object or null,
 * and getFromDb and getAllFromDb return every matching row ordered by nom.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PoteauReseau {

    private static DatabaseHelper databaseHelper = new DatabaseHelper();
    public int id;
    public String nom;

    public PoteauReseau(int id, String nom) {
        this.id = id;
        this.nom = nom;
    }

    public String toString() {
        return this.nom;
    }

    public PoteauReseau(JSONObject json) {
        this.fromJson(json);
    }

    /**
     * On a JSONException the error is logged; if "id" was read but "nom" was missing, nom keeps
     * its previous value.
     */
    public void fromJson(JSONObject json) {
        try {
            this.id = json.getInt("id");
            this.nom = json.getString("nom");
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauReseau", e);
            e.printStackTrace();
        }
    }

    public PoteauReseau(SQLiteResponse reponse) {
        this.fromDatabase(reponse);
    }

    public void fromDatabase(SQLiteResponse reponse) {
        this.id = reponse.getInt("id");
        this.nom = reponse.getString("nom");
    }

    public static PoteauReseau getByIdFromDb(int id) {
        // For id 3 the condition is id='3'. When no row matches, null is returned after the
        // response is closed.
        SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if (response.moveToFirst()) {
            PoteauReseau obj = new PoteauReseau(response);
            response.close();
            return obj;
        } else {
            response.close();
            return null;
        }
    }

    public static PoteauReseau[] getAllFromDb() {
        return PoteauReseau.getFromDb(null);
    }

    public static PoteauReseau[] getFromDb(String where) {
        SQLiteResponse response = databaseHelper.getRows(where, "nom ASC");
        // The array is sized from the row count, and each moveToNext fills the next index, so the
        // array has no gaps.
        PoteauReseau[] listObj = new PoteauReseau[response.getCount()];
        int index = 0;
        while (response.moveToNext()) {
            listObj[index] = new PoteauReseau(response);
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
            // The table has two columns, and the name holds at most 150 characters and may not be
            // NULL.
            super("PoteauReseau.db", "poteau_reseau", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }

}
