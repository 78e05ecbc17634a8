/*
 * Moves one cable record, owned by a Tube, between object fields, JSON and a row of the
 * cables_tubes table in its own SQLite file. Operator and cable-type ids are resolved into objects
 * through the Database singleton on both reads, and are turned back into ids by toJson and
 * saveToDb. Several storage names differ from the fields: a0 is stored under "ao" and diametre
 * under "diametres". All static queries and saves go through one shared DatabaseHelper.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CableTube {
    public int id;
    public int diametre;
    public TypeCable typeCable;
    /**
     * Read from and written to the "ao" key and column, an INT(1) in the table.
     */
    public int a0;
    public Operateur operateur;

    public CableTube(int id, int diametre, TypeCable typeCable, int a0, Operateur o)
    {
        this.id = id;
        this.diametre = diametre;
        this.typeCable = typeCable;
        this.a0 = a0;
        operateur = o;
    }

    public TypeCable getTypeCable(){
        return typeCable;
    }

    public Operateur getOperateur(){
        return operateur;
    }

    // Json Constructor
    public CableTube(JSONObject json){
        fromJson(json);
    }

    /**
     * A JSONException from any key is logged and swallowed, so fields read before the bad key keep
     * their new values and the others are left unchanged.
     */
    public void fromJson(JSONObject json){
        try {
            Database db = Database.getInstance();
            id = json.getInt("id");
            diametre = json.getInt("diametres");
            a0 = json.getInt("ao");
            operateur = db.getOperateurById(json.getInt("operateurs"));
            // The type is resolved with getTypeCableById into a TypeCable, and it is written back
            // under "type_cable".
            typeCable = db.getTypeCableById(json.getInt("type_cable"));
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.CableTube", e);
            e.printStackTrace();
        }
    }

    /**
     * The owning tube's id is not part of the output. Only saveToDb records it, so a JSON round
     * trip loses the link to the parent.
     */
    public JSONObject toJson(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("diametres", diametre);
            obj.put("type_cable", getTypeCable().id);
            obj.put("ao", a0);
            obj.put("operateurs", getOperateur().id);
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.CableTube", e);
            e.printStackTrace();
        }
        return obj;
    }

    // Database Constructor
    public CableTube(SQLiteResponse result){
        fromDatabase(result);
    }

    public void fromDatabase(SQLiteResponse result){
        final Database db = Database.getInstance();

        id = result.getInt("id");
        diametre = result.getInt("diametres");
        a0 = result.getInt("ao");
        operateur = db.getOperateurById(result.getInt("operateurs"));
        typeCable = db.getTypeCableById(result.getInt("type_cable"));
    }

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();

    public static CableTube getByIdFromDb(int id){
        SQLiteResponse result = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if(result.moveToFirst()){
            CableTube obj = new CableTube(result);
            result.close();
            return obj;
        } else {
            result.close();
            return null;
        }
    }

    public static CableTube[] getAllFromDb() {
        return getFromDb(null);
    }

    /**
     * The array is sized from getCount before iterating and filled in id order, so an empty result
     * gives a zero-length array.
     */
    public static CableTube[] getFromDb(String condition) {
        SQLiteResponse result = databaseHelper.getRows(condition, "id ASC");
        CableTube[] objs = new CableTube[result.getCount()];
        int index = 0;
        while(result.moveToNext()) {
            objs[index] = new CableTube(result);
            index++;
        }
        result.close();
        return objs;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    public static void deleteGroupFromDb(String query) {
        databaseHelper.deleteRows(query);
    }

    /**
     * A null parent makes this a no-op. The getters must return non-null objects, because their
     * ids are written.
     */
    public void saveToDb(Tube parent) {
        if(parent == null)
            return;

        // Ids -1 through -1000000 are replaced by the helper's next decremental id, for example
        // -3. Ids of 0 and above, and -1000001 and below, are saved unchanged.
        if (id < 0 && id > -1000001)
            id = databaseHelper.getNextDecrementalId();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("tubes", parent.id);
        values.put("diametres", diametre);
        values.put("type_cable", getTypeCable().id);
        values.put("ao", a0);
        values.put("operateurs", getOperateur().id);
        databaseHelper.saveRow(values);
    }

    /**
     * Returns early when both ids are equal, unlike changeTubeId.
     */
    public static void changeId(int oldId, int newId) {
        if(oldId == newId)
            return;

        databaseHelper.changeFieldValue("id", oldId, newId);
    }

    public static void changeTubeId(int oldId, int newId) {
        databaseHelper.changeFieldValue("tubes", oldId, newId);
    }

    // Database Helper
    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("CableTube.db",
                    "cables_tubes",
                    "id INT PRIMARY KEY, " +
                            "tubes INT NOT NULL, " +
                            "diametres INT(3) NOT NULL, " +
                            "type_cable INT NOT NULL, " +
                            "ao INT(1) NOT NULL, " +
                            "operateurs INT NOT NULL",
                    new String[] {
                            "tubes",
                            "type_cable",
                            "operateurs"
                    });
        }
    }
}
