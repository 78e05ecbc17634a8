/*
 * Represents pole states of the technical survey as an integer id and a name, loaded from server
 * JSON or from its own SQLite table and saved back one row at a time. A third constructor sets
 * only the name and leaves id at 0. toString returns the name in every case.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A state of a pole in the technical survey.
 */
public class PoteauRtEtat {

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();
    public int id;
    public String nom;

    /**
     * Only the name is set; used for the blank entry at the head of a spinner.
     */
    public PoteauRtEtat(String nom) {
        this.nom = nom;
    }

    public String toString() {
        return this.nom;
    }

    public PoteauRtEtat(JSONObject json) {
        this.fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            this.id = json.getInt("id");
            this.nom = json.getString("nom");
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauRtEtat", e);
            e.printStackTrace();
        }
    }

    public PoteauRtEtat(SQLiteResponse reponse) {
        this.fromDatabase(reponse);
    }

    public void fromDatabase(SQLiteResponse reponse) {
        this.id = reponse.getInt("id");
        this.nom = reponse.getString("nom");
    }

    public static PoteauRtEtat[] getAllFromDb() {
        return PoteauRtEtat.getFromDb(null);
    }

    public static PoteauRtEtat[] getFromDb(String where) {
        // Rows come back in the order they were saved, which is the server's order.
        SQLiteResponse response = databaseHelper.getRows(where, "rowid ASC");
        PoteauRtEtat[] listObj = new PoteauRtEtat[response.getCount()];
        int index = 0;
        while (response.moveToNext()) {
            listObj[index] = new PoteauRtEtat(response);
            index++;
        }
        // The response is closed after the loop has filled every slot sized by getCount.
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
            // The table poteau_rt_etats lives in its own database file, PoteauRtEtat.db, separate
            // from the files of the other lists.
            super("PoteauRtEtat.db", "poteau_rt_etats", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }

}
