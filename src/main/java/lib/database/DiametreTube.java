/*
 * Maps a tube diameter record, an id plus a numeric nom, between JSON, an SQLite table of those
 * two columns and a Java object. The static methods read one row by id, read a filtered list
 * sorted by nom, or empty the table through one shared helper. saveToDb writes both fields back,
 * and toString shows the number as text.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DiametreTube {

    /**
     * One helper per class, created at class load and used by all static and instance methods.
     */
    private static DatabaseHelper databaseHelper = new DatabaseHelper();

    public int id;
    public int nom;


    public DiametreTube(int id, int nom) {
        this.id = id;
        this.nom = nom;
    }

    @Override
    public String toString() {
        // String.valueOf turns the int nom into its decimal text; for example, 32 becomes "32".
        return String.valueOf(nom);
    }

    // For JSON
    public DiametreTube(JSONObject json) {
        fromJson(json);
    }

    /**
     * Both keys are read as ints. If either is missing or not numeric, the exception is logged and
     * printed, and a field set before the failure keeps its new value.
     */
    public void fromJson(JSONObject json) {
        try {
            this.id = json.getInt("id");
            this.nom = json.getInt("nom");
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.DiametreTube", e);
            e.printStackTrace();
        }
    }

    // For SQLite
    public DiametreTube(SQLiteResponse response) {
        fromDatabase(response);
    }

    public void fromDatabase(SQLiteResponse response) {
        this.id = response.getInt("id");
        this.nom = response.getInt("nom");
    }

    public static DiametreTube getByIdFromDb(int id) {
        SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        DiametreTube item;

        // Returns null when no row has this id; the response is closed either way.
        if (response.moveToFirst()) {
            item = new DiametreTube(response);
        } else {
            item = null;
        }
        response.close();

        return item;
    }

    public static DiametreTube[] getAllFromDb() {
        return DiametreTube.getFromDb(null);
    }

    public static DiametreTube[] getFromDb(String condition) {
        SQLiteResponse response = DiametreTube.databaseHelper.getRows(condition, "nom ASC");
        // The array is sized from the row count, so each row read fills one slot. A null condition
        // returns every row, ordered by nom.
        DiametreTube items[] = new DiametreTube[response.getCount()];

        int i = 0;
        while (response.moveToNext()) {
            items[i++] = new DiametreTube(response);
        }
        response.close();

        return items;
    }

    public static void deleteAllFromDb() {
        DiametreTube.databaseHelper.truncateTable();
    }

    public void saveToDb() {
        ContentValues values = new ContentValues();

        values.put("id", this.id);
        values.put("nom", this.nom);

        DiametreTube.databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("DiametreTube.db", "diametres_tubes",
                    "id INT PRIMARY KEY, " +
                            "nom INT(3) NOT NULL",
                    new String[]{});
        }
    }
}
