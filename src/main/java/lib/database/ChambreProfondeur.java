/*
 * Holds one named depth entry for a chamber, as an id and a name, and loads it from JSON or from a
 * row of the chambre_profondeurs table. Lists come back sorted by name, and single lookups go by
 * id. Saving writes the id as given, with no parent and no renumbering. The class keeps one shared
 * DatabaseHelper.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ChambreProfondeur {
    public int id;
    public String nom;

    public ChambreProfondeur(int id, String nom) {
        this.id = id;
        this.nom = nom;
    }

    /**
     * Returns only the name, so anything that prints the object shows the name rather than the id.
     */
    @Override
    public String toString(){
        return nom;
    }

    // Json Constructor
    public ChambreProfondeur(JSONObject json){
        fromJson(json);
    }

    /**
     * A missing "id" or "nom" is logged and swallowed. If "nom" fails, id is already set and nom
     * keeps its previous value.
     */
    public void fromJson(JSONObject json){
        try {
            id = json.getInt("id");
            nom = json.getString("nom");
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.ChambreProfondeur", e);
            e.printStackTrace();
        }
    }

    // Database Constructor
    public ChambreProfondeur(SQLiteResponse result){
        fromDatabase(result);
    }

    public void fromDatabase(SQLiteResponse result) {
        id = result.getInt("id");
        nom = result.getString("nom");
    }

    private static DatabaseHelper databaseHelper = new DatabaseHelper();

    public static ChambreProfondeur[] getAllFromDb() {
        return getFromDb(null);
    }

    /**
     * Sorted by name, not id. The array is sized from getCount, so no rows yield an empty array.
     */
    public static ChambreProfondeur[] getFromDb(String condition) {
        SQLiteResponse result = databaseHelper.getRows(condition, "nom ASC");
        ChambreProfondeur[] objs = new ChambreProfondeur[result.getCount()];
        int index = 0;
        while(result.moveToNext()) {
            objs[index] = new ChambreProfondeur(result);
            index++;
        }
        result.close();
        return objs;
    }

    /**
     * The id is quoted inside the condition string. The method returns null when no row matches
     * and closes the response either way.
     */
    public static ChambreProfondeur getByIdFromDb(int id){
        SQLiteResponse result = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if(result.moveToFirst()){
            ChambreProfondeur obj = new ChambreProfondeur(result);
            result.close();
            return obj;
        } else {
            result.close();
            return null;
        }
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * The id is used exactly as held, so new entries need their id chosen before saving.
     */
    public void saveToDb() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nom", nom);
        databaseHelper.saveRow(values);
    }

    // Database Helper
    public static class DatabaseHelper extends SQLiteHelper {
        /**
         * Sets up a table with just an id key and a name of up to 150 characters, and no columns
         * that point to other records.
         */
        DatabaseHelper() {
            super("ChambreProfondeur.db",
                    "chambre_profondeurs",
                    "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL",
                    new String[] {});
        }
    }
}
