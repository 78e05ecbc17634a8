/*
 * Holds one BAL type for aerial adductions, loaded from a server JSON object or from the local
 * SQLite table aeriens_bal_type, and saved back by id. toString returns the name, so any view that
 * shows the object as text shows that name.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The BAL type of an aerial adduction (an aerien of a BAL). An empty name means none.
 */
public class AerienBalType {

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();
    public int id;
    public String nom;

    public String toString() {
        return this.nom;
    }

    public AerienBalType(JSONObject json) {
        this.fromJson(json);
    }

    /**
     * If a key is missing, the error is logged and fields read before it keep their new values
     * while the rest keep their old ones.
     */
    public void fromJson(JSONObject json) {
        try {
            this.id = json.getInt("id");
            this.nom = json.getString("nom");
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.AerienBalType", e);
            e.printStackTrace();
        }
    }

    public AerienBalType(SQLiteResponse reponse) {
        this.fromDatabase(reponse);
    }

    public void fromDatabase(SQLiteResponse reponse) {
        this.id = reponse.getInt("id");
        this.nom = reponse.getString("nom");
    }

    public static AerienBalType[] getAllFromDb() {
        return AerienBalType.getFromDb(null);
    }

    /**
     * The where text is used as a raw SQL condition; null selects every row.
     */
    public static AerienBalType[] getFromDb(String where) {
        // Rows come back in the order they were saved, which is the server's order.
        SQLiteResponse response = databaseHelper.getRows(where, "rowid ASC");
        // The array is sized from the row count before the cursor is read, so it is filled exactly
        // once per row.
        AerienBalType[] listObj = new AerienBalType[response.getCount()];
        int index = 0;
        while (response.moveToNext()) {
            listObj[index] = new AerienBalType(response);
            index++;
        }
        response.close();
        return listObj;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * Writes the row under its id; saveRow decides whether that means an insert or an update.
     */
    public void saveToDb() {
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("nom", this.nom);
        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // No column is listed for indexing, since the table has only the id and the name.
            super("AerienBalType.db", "aeriens_bal_type", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }

}
