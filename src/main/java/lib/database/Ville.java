/*
 * Holds one town: its id, its name and its postal code. It converts the town between server JSON,
 * a row of its own local SQLite table, and a Java object, and formats the postal line of an
 * address. The table is opened at the first query. A refresh is deleteAllFromDb then saveToDb for
 * each town, and getFromDb returns the rows in the order they were saved.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A town. Its id is the INSEE code, which also prefixes the name of each support ("id-numero").
 */
public class Ville {

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();
    public int id;
    public String Commune;
    public int Codepos;

    public Ville(int id, String commune, int codepos) {
        this.id = id;
        this.Commune = commune;
        this.Codepos = codepos;
    }

    /**
     * The town part of an address, for example "75001 Paris".
     */
    public String getAdresse() {
        // Postal code 1000 and Commune "Bourg" give "01000 Bourg".
        return getCodePostal() + " " + this.Commune;
    }

    /**
     * The postal code on five digits, with its leading zero, for example "01000".
     */
    public String getCodePostal() {
        // Locale.ROOT keeps ASCII digits whatever the device language is. A code of 75001 already
        // has five digits and is left unchanged.
        return String.format(Locale.ROOT, "%05d", this.Codepos);
    }

    public String toString() {
        return this.Commune;
    }

    public Ville(JSONObject json) {
        this.fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            this.id = json.getInt("id");
            // The JSON keys are lowercase, like the column names, while the fields are
            // capitalised. If "codepos" is missing, a new object keeps Codepos 0, so getCodePostal
            // gives "00000".
            this.Commune = json.getString("commune");
            this.Codepos = json.getInt("codepos");
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Ville", e);
            e.printStackTrace();
        }
    }

    public Ville(SQLiteResponse reponse) {
        this.fromDatabase(reponse);
    }

    public void fromDatabase(SQLiteResponse reponse) {
        this.id = reponse.getInt("id");
        // Absent or NULL columns read as 0 or "", never as an error.
        this.Commune = reponse.getString("commune");
        this.Codepos = reponse.getInt("codepos");
    }

    public static Ville[] getAllFromDb() {
        return Ville.getFromDb(null);
    }

    public static Ville[] getFromDb(String where) {
        // Rows come back in the order they were saved, which is the server's order.
        SQLiteResponse response = databaseHelper.getRows(where, "rowid ASC");
        // The array length is the row count, and moveToNext starts before the first row. A where
        // such as "codepos = 75001" with no match returns an empty array.
        Ville[] listObj = new Ville[response.getCount()];
        int index = 0;
        while (response.moveToNext()) {
            listObj[index] = new Ville(response);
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
        values.put("commune", this.Commune);
        values.put("codepos", this.Codepos);
        // If a row with this id exists, its commune and codepos are updated; otherwise the row is
        // inserted.
        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // Codepos is stored as an INT, so its leading zero is lost and is put back only by
            // getCodePostal.
            super("Ville.db", "villes", "id INT PRIMARY KEY, commune VARCHAR(150) NOT NULL, codepos INT NOT NULL", new String[0]);
        }
    }

}
