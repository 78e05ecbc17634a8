package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of project cable types. Entry 0 is the category the FT cable form leaves out, entry
 * 1 the one the Enedis cable form leaves out.
 */
public class ProjetTypeCableType {

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();
    public int id;
    public String nom;

    /**
     * Only the name is set; used for the blank entry at the head of a spinner.
     */
    public ProjetTypeCableType(String nom) {
        this.nom = nom;
    }

    public String toString() {
        return this.nom;
    }

    public ProjetTypeCableType(JSONObject json) {
        this.fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            this.id = json.getInt("id");
            this.nom = json.getString("nom");
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.ProjetTypeCableType", e);
            e.printStackTrace();
        }
    }

    public ProjetTypeCableType(SQLiteResponse reponse) {
        this.fromDatabase(reponse);
    }

    public void fromDatabase(SQLiteResponse reponse) {
        this.id = reponse.getInt("id");
        this.nom = reponse.getString("nom");
    }

    public static ProjetTypeCableType[] getAllFromDb() {
        return ProjetTypeCableType.getFromDb(null);
    }

    public static ProjetTypeCableType[] getFromDb(String where) {
        // Rows come back in the order they were saved, which is the server's order.
        SQLiteResponse response = databaseHelper.getRows(where, "rowid ASC");
        ProjetTypeCableType[] listObj = new ProjetTypeCableType[response.getCount()];
        int index = 0;
        while (response.moveToNext()) {
            listObj[index] = new ProjetTypeCableType(response);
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
            super("ProjetTypeCableType.db", "projets_type_cable_type", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }

}
