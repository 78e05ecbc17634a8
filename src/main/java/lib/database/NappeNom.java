/*
 * Maps rows of the nappes_nom table, each an id, a nom, nom_enedis and nom_bal variants and a
 * short initiale, between JSON, the SQLite response wrapper and ContentValues. Objects are filled
 * by fromJson or fromDatabase and written back by saveToDb. The static lookups read rows through
 * one DatabaseHelper shared by every instance. JSON keys, column names and ContentValues keys use
 * the same snake_case strings, so renaming a field means changing all three.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class NappeNom {

    /**
     * Created once when the class loads and shared by every instance and static method; it opens
     * NappeNom.db with the nappes_nom table.
     */
    private static DatabaseHelper databaseHelper = new DatabaseHelper();
    public int id;
    public String nom;
    public String nomEnedis;
    public String nomBal;
    public String initiale;

    public NappeNom(int id, String nom, String nomEnedis, String nomBal, String initiale) {
        this.id = id;
        this.nom = nom;
        this.nomEnedis = nomEnedis;
        this.nomBal = nomBal;
        this.initiale = initiale;
    }

    public String toString() {
        return this.nom;
    }

    public NappeNom(JSONObject json) {
        this.fromJson(json);
    }

    /**
     * On a JSONException the error is logged and the method returns, so fields read before the
     * missing key keep their new values and the rest keep their previous ones.
     */
    public void fromJson(JSONObject json) {
        try {
            this.id = json.getInt("id");
            this.nom = json.getString("nom");
            this.nomEnedis = json.getString("nom_enedis");
            this.nomBal = json.getString("nom_bal");
            this.initiale = json.getString("initiale");
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.NappeNom", e);
            e.printStackTrace();
        }
    }

    public NappeNom(SQLiteResponse reponse) {
        this.fromDatabase(reponse);
    }

    public void fromDatabase(SQLiteResponse reponse) {
        this.id = reponse.getInt("id");
        this.nom = reponse.getString("nom");
        this.nomEnedis = reponse.getString("nom_enedis");
        this.nomBal = reponse.getString("nom_bal");

        this.initiale = reponse.getString("initiale");
    }

    public static NappeNom getByIdFromDb(int id) {
        // For id 7 the condition is id='7'. Only the first matching row is used, and the response
        // is closed on both paths.
        SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if (response.moveToFirst()) {
            NappeNom obj = new NappeNom(response);
            response.close();
            return obj;
        } else {
            response.close();
            return null;
        }
    }

    public static NappeNom[] getAllFromDb() {
        return NappeNom.getFromDb(null);
    }

    public static NappeNom[] getFromDb(String where) {
        SQLiteResponse response = databaseHelper.getRows(where, "id ASC");
        // The array is sized from the row count before reading, and each moveToNext fills the next
        // slot, giving one entry per row in ascending id order.
        NappeNom[] listObj = new NappeNom[response.getCount()];
        int index = 0;
        while (response.moveToNext()) {
            listObj[index] = new NappeNom(response);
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
        values.put("nom_enedis", this.nomEnedis);
        values.put("nom_bal", this.nomBal);
        values.put("initiale", this.initiale);
        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // Every column is NOT NULL and initiale holds at most three characters, so saveToDb
            // expects all four strings to be set.
            super("NappeNom.db", "nappes_nom", "id INT PRIMARY KEY, nom VARCHAR(50) NOT NULL, nom_enedis VARCHAR(50) NOT NULL, nom_bal VARCHAR(50) NOT NULL, initiale VARCHAR(3) NOT NULL", new String[0]);
        }
    }

}
