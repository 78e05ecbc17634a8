package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cable laid straight in an alvéole (outside any tube), kept in its own SQLite table under its
 * AlveoleDetail. Its cable type and operator are stored by id and resolved through the Database
 * singleton when loaded.
 */
public class CableAlveole {
    public int id;
    public int diametre;
    public TypeCable typeCable;
    public int a0;
    public Operateur operateur;

    public CableAlveole(int id, int diametre, TypeCable typeCable, int a0, Operateur operateur) {
        this.id = id;
        this.diametre = diametre;
        this.typeCable = typeCable;
        this.a0 = a0;
        this.operateur = operateur;
    }

    public TypeCable getTypeCable() {
        return typeCable;
    }

    public Operateur getOperateur() {
        return operateur;
    }

    // Json Constructor
    public CableAlveole(JSONObject json) {
        fromJson(json);
    }

    /**
     * Same keys as CableTube: "diametres" fills diametre and "ao" fills a0.
     */
    public void fromJson(JSONObject json) {
        try {
            Database db = Database.getInstance();
            id = json.getInt("id");
            diametre = json.getInt("diametres");
            a0 = json.getInt("ao");
            operateur = db.getOperateurById(json.getInt("operateurs"));
            typeCable = db.getTypeCableById(json.getInt("type_cable"));
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.CableAlveole", e);
            e.printStackTrace();
        }
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("diametres", diametre);
            obj.put("type_cable", getTypeCable().id);
            obj.put("ao", a0);
            obj.put("operateurs", getOperateur().id);
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.CableAlveole", e);
            e.printStackTrace();
        }
        return obj;
    }

    // Database Constructor
    public CableAlveole(SQLiteResponse result) {
        fromDatabase(result);
    }

    public void fromDatabase(SQLiteResponse result) {
        Database db = Database.getInstance();
        id = result.getInt("id");
        diametre = result.getInt("diametres");
        a0 = result.getInt("ao");
        operateur = db.getOperateurById(result.getInt("operateurs"));
        typeCable = db.getTypeCableById(result.getInt("type_cable"));
    }

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();

    /**
     * condition is used as the where clause as given; rows come ordered by id.
     */
    public static CableAlveole[] getFromDb(String condition) {
        SQLiteResponse result = databaseHelper.getRows(condition, "id ASC");
        CableAlveole[] objs = new CableAlveole[result.getCount()];
        int index = 0;
        while (result.moveToNext()) {
            objs[index] = new CableAlveole(result);
            index++;
        }
        result.close();
        return objs;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    public static void deleteGroupFromDb(String condition) {
        databaseHelper.deleteRows(condition);
    }

    /**
     * Does nothing without a parent, because the alveoles_details column is NOT NULL.
     */
    public void saveToDb(AlveoleDetail parent) {
        if (parent == null)
            return;

        // Temporary ids (-1 to -1000000) get the next local id
        if (id < 0 && id > -1000001)
            id = databaseHelper.getNextDecrementalId();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("alveoles_details", parent.id);
        values.put("diametres", diametre);
        values.put("type_cable", getTypeCable().id);
        values.put("ao", a0);
        values.put("operateurs", getOperateur().id);
        databaseHelper.saveRow(values);
    }

    public static void changeId(int oldId, int newId) {
        if (oldId == newId)
            return;

        databaseHelper.changeFieldValue("id", oldId, newId);
    }

    /**
     * Moves every cable of one AlveoleDetail to a new parent id.
     */
    public static void changeAlveoleDetailId(int oldId, int newId) {
        databaseHelper.changeFieldValue("alveoles_details", oldId, newId);
    }

    // Database Helper
    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("CableAlveole.db",
                    "cables_alveoles",
                    "id INT PRIMARY KEY, " +
                            "alveoles_details INT NOT NULL, " +
                            "diametres INT(3) NOT NULL, " +
                            "type_cable INT NOT NULL, " +
                            "ao INT(1) NOT NULL, " +
                            "operateurs INT NOT NULL",
                    new String[] {
                            "alveoles_details",
                            "type_cable",
                            "operateurs"
                    });
        }
    }
}
