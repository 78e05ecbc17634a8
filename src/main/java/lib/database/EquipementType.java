/*
 * Maps an equipment type, with name, capacity and volume as text, a numeric usable flag and an
 * operator, between JSON, an SQLite table and a Java object. Both loaders resolve the operator
 * from its id through the Database singleton. toJson and saveToDb write back only that operator's
 * id, so the reference travels as an id in both formats. Static methods fetch one type by id,
 * fetch a list ordered by name, or empty the table through one shared helper.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EquipementType {

    /**
     * Built once in the static initializer and shared by all instances and static methods.
     */
    private static final DatabaseHelper databaseHelper;

    static {
        databaseHelper = new DatabaseHelper();
    }

    public int id;

    public String Nom;
    public String Capacite;
    public String Volume;

    public int Utilisable;

    public Operateur operateur;

    public EquipementType(int id, String nom, String capacite, String volume, Operateur operateur, int utilisable) {
        this.id = id;

        this.Nom = nom;
        this.Capacite = capacite;
        this.Volume = volume;

        this.operateur = operateur;
        this.Utilisable = utilisable;
    }

    public Operateur getOperateur() {
        return this.operateur;
    }

    @Override
    public String toString() {
        return Nom;
    }

    // For JSON
    public EquipementType(JSONObject json) {
        fromJson(json);
    }

    /**
     * Keys are lowercase ("nom", "capacite") even though the fields are capitalised, and
     * "operateurs" holds an operator id rather than an object. On a missing key the exception is
     * logged and printed, and fields set before it keep their new values.
     */
    public void fromJson(JSONObject json) {
        try {
            Database database = Database.getInstance();

            this.id = json.getInt("id");
            this.Nom = json.getString("nom");

            this.Capacite = json.getString("capacite");
            this.Volume = json.getString("volume");

            this.operateur = database.getOperateurById(json.getInt("operateurs"));
            this.Utilisable = json.getInt("utilisable");
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.EquipementType", e);
            e.printStackTrace();
        }
    }

    /**
     * getOperateur must return a non-null operator, because only its id is written under
     * "operateurs".
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("id", this.id);

            json.put("nom", this.Nom);
            json.put("capacite", this.Capacite);
            json.put("volume", this.Volume);

            json.put("operateurs", this.getOperateur().id);
            json.put("utilisable", this.Utilisable);
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.EquipementType", e);
            e.printStackTrace();
        }

        return json;
    }

    // For SQLite
    public EquipementType(SQLiteResponse response) {
        fromDatabase(response);
    }

    public void fromDatabase(SQLiteResponse response) {
        Database database = Database.getInstance();

        this.id = response.getInt("id");
        this.Nom = response.getString("nom");

        this.Capacite = response.getString("capacite");
        this.Volume = response.getString("volume");

        // Resolves the stored id through the Database singleton, the same way fromJson does.
        this.operateur = database.getOperateurById(response.getInt("operateurs"));
        this.Utilisable = response.getInt("utilisable");
    }

    public static EquipementType getByIdFromDb(int id) {
        SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        EquipementType item;

        // Returns null when no row has this id; the response is closed in both cases.
        if (response.moveToFirst()) {
            item = new EquipementType(response);
        } else {
            item = null;
        }
        response.close();

        return item;
    }

    public static EquipementType[] getAllFromDb() {
        return EquipementType.getFromDb(null);
    }

    public static EquipementType[] getFromDb(String condition) {
        SQLiteResponse response = EquipementType.databaseHelper.getRows(condition, "nom ASC");
        // The array is sized by the row count and filled in name order. A null condition reads
        // every row.
        EquipementType items[] = new EquipementType[response.getCount()];

        int i = 0;
        while (response.moveToNext()) {
            items[i++] = new EquipementType(response);
        }
        response.close();

        return items;
    }

    public static void deleteAllFromDb() {
        EquipementType.databaseHelper.truncateTable();
    }

    public void saveToDb() {
        ContentValues values = new ContentValues();

        values.put("id", this.id);

        values.put("nom", this.Nom);
        values.put("capacite", this.Capacite);
        values.put("volume", this.Volume);

        // Needs a non-null operator. The id written here is the value fromDatabase later resolves
        // back to an operator.
        values.put("operateurs", this.getOperateur().id);
        values.put("utilisable", this.Utilisable);

        EquipementType.databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("EquipementType.db", "equipements_type",
                    "id INT PRIMARY KEY, " +
                            "nom VARCHAR(100) NOT NULL, " +
                            "capacite VARCHAR(20) NOT NULL, " +
                            "volume VARCHAR(20) NOT NULL, " +
                            "operateurs INT NOT NULL, " +
                            "utilisable INT(1) NOT NULL",
                    new String[]{"operateurs"});
        }
    }
}
