/*
 * Holds pole model types as id and name pairs, filled from server JSON or from rows of a dedicated
 * SQLite table and written back with saveToDb. Besides the JSON and row constructors, a name-only
 * constructor builds an entry that never went through either source. getFromDb and deleteAllFromDb
 * act on the whole table through the shared static helper.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pole model type, used to narrow the list of pole models.
 */
public class PoteauModeleType {

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();
    public int id;
    public String nom;

    /**
     * Only the name is set; used for the blank entry at the head of a spinner.
     */
    public PoteauModeleType(String nom) {
        // id is left at 0 here, so saveToDb on such an entry would write id 0 with this name.
        this.nom = nom;
    }

    public String toString() {
        return this.nom;
    }

    public PoteauModeleType(JSONObject json) {
        this.fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            this.id = json.getInt("id");
            this.nom = json.getString("nom");
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauModeleType", e);
            e.printStackTrace();
        }
    }

    public PoteauModeleType(SQLiteResponse reponse) {
        this.fromDatabase(reponse);
    }

    public void fromDatabase(SQLiteResponse reponse) {
        this.id = reponse.getInt("id");
        this.nom = reponse.getString("nom");
    }

    public static PoteauModeleType[] getAllFromDb() {
        return PoteauModeleType.getFromDb(null);
    }

    public static PoteauModeleType[] getFromDb(String where) {
        // Rows come back in the order they were saved, which is the server's order.
        SQLiteResponse response = databaseHelper.getRows(where, "rowid ASC");
        PoteauModeleType[] listObj = new PoteauModeleType[response.getCount()];
        int index = 0;
        while (response.moveToNext()) {
            listObj[index] = new PoteauModeleType(response);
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
            // The schema makes id the primary key and forbids a null nom, so SQLite refuses a row
            // whose name was never set, such as one built from a JSON object lacking "nom".
            super("PoteauModeleType.db", "poteau_modeles_type", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }

}
