/*
 * Holds one visual check result for a pole, keyed by a text id rather than a number, and copies it
 * between server JSON, a local SQLite table and spinner display. One static DatabaseHelper on
 * poteau_rt_visuels serves every instance. Both fromJson and fromDatabase read the id with
 * getString, and saveToDb puts it back as a String.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visual check result of a pole in the technical survey. Its id is a short text code, which is
 * what a support stores.
 */
public class PoteauRtVisuel {

    /**
     * Created once when the class loads and shared by all reads and writes.
     */
    private static final DatabaseHelper databaseHelper = new DatabaseHelper();
    /**
     * Text rather than int, so lookups compare strings.
     */
    public String id;
    public String nom;

    public String toString() {
        return this.nom;
    }

    public PoteauRtVisuel(JSONObject json) {
        this.fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            // A missing key throws and leaves both fields null; the error is logged and not
            // rethrown.
            this.id = json.getString("id");
            this.nom = json.getString("nom");
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauRtVisuel", e);
            e.printStackTrace();
        }
    }

    public PoteauRtVisuel(SQLiteResponse reponse) {
        this.fromDatabase(reponse);
    }

    public void fromDatabase(SQLiteResponse reponse) {
        // Read as a string to match the VARCHAR column.
        this.id = reponse.getString("id");
        this.nom = reponse.getString("nom");
    }

    public static PoteauRtVisuel[] getAllFromDb() {
        return PoteauRtVisuel.getFromDb(null);
    }

    public static PoteauRtVisuel[] getFromDb(String where) {
        // Rows come back in the order they were saved, which is the server's order.
        SQLiteResponse response = databaseHelper.getRows(where, "rowid ASC");
        // Holds one object per row, filled in cursor order; no rows gives an empty array.
        PoteauRtVisuel[] listObj = new PoteauRtVisuel[response.getCount()];
        int index = 0;
        while (response.moveToNext()) {
            listObj[index] = new PoteauRtVisuel(response);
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
        // Stored as text, so a where clause passed to getFromDb has to quote the id.
        values.put("id", this.id);
        values.put("nom", this.nom);
        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // VARCHAR(20) PRIMARY KEY is not a rowid alias in SQLite, so the rowid order in
            // getFromDb is separate from the ids.
            super("PoteauRtVisuel.db", "poteau_rt_visuels", "id VARCHAR(20) PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }

}
