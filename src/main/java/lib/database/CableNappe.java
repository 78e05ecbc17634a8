/*
 * Moves one measured cable record, owned by a NappeDetail, between object fields, a JSON object
 * and a row of the cables_nappes table in its own SQLite file. Both readers turn the type-cable
 * and operator ids into objects through the Database singleton, and toJson and saveToDb write
 * those objects back out as ids. A single static DatabaseHelper serves every query, delete and
 * save. Each read closes its SQLiteResponse once the rows are copied. Only saveToDb stores the
 * parent's id, which neither the readers nor toJson carry.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CableNappe {
    public int id;
    public ProjetTypeCable typeCable;
    public Operateur operateur;
    public double hauteurMesuree;
    public double hauteurFleche;
    public double temperatureMesuree;

    public CableNappe(int id, ProjetTypeCable typeCable, Operateur operateur, double hauteurMesuree, double hauteurFleche, double temperatureMesuree)
    {
        this.id = id;
        this.typeCable = typeCable;
        this.operateur = operateur;
        this.hauteurMesuree = hauteurMesuree;
        this.hauteurFleche = hauteurFleche;
        this.temperatureMesuree = temperatureMesuree;
    }

    public Operateur getOperateur(){
        return operateur;
    }

    public ProjetTypeCable getTypeCable(){
        return typeCable;
    }

    // Json Constructor
    public CableNappe(JSONObject json){
        fromJson(json);
    }

    /**
     * Keys are read in order, and a missing or ill-typed key raises JSONException, which is logged
     * and swallowed. Fields read before that key are filled, and the rest keep their previous
     * values, or defaults when this is called from the constructor.
     */
    public void fromJson(JSONObject json){
        try {
            Database db = Database.getInstance();
            id = json.getInt("id");
            typeCable = db.getProjetTypeCableById(json.getInt("projets_type_cable"));
            operateur = db.getOperateurById(json.getInt("operateurs"));
            // The measures are read with getString and then parsed, so the JSON may hold them as
            // numbers or as quoted decimals: 4.2 and "4.2" both give 4.2.
            hauteurMesuree = Double.parseDouble(json.getString("hauteur_mesuree"));
            hauteurFleche = Double.parseDouble(json.getString("hauteur_fleche"));
            temperatureMesuree = Double.parseDouble(json.getString("temperature_mesuree"));
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.CableNappe", e);
            e.printStackTrace();
        }
    }

    /**
     * Linked objects are written as their ids under the keys fromJson reads, so the output reads
     * back in. Both getters must return non-null objects here.
     */
    public JSONObject toJson(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("projets_type_cable", getTypeCable().id);
            obj.put("operateurs", getOperateur().id);
            obj.put("hauteur_mesuree", hauteurMesuree);
            obj.put("hauteur_fleche", hauteurFleche);
            obj.put("temperature_mesuree", temperatureMesuree);
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.CableNappe", e);
            e.printStackTrace();
        }
        return obj;
    }

    // Database Constructor
    public CableNappe(SQLiteResponse result){
        fromDatabase(result);
    }

    public void fromDatabase(SQLiteResponse result){
        final Database db = Database.getInstance();

        id = result.getInt("id");
        typeCable = db.getProjetTypeCableById(result.getInt("projets_type_cable"));
        operateur = db.getOperateurById(result.getInt("operateurs"));
        hauteurMesuree = result.getDouble("hauteur_mesuree");
        hauteurFleche = result.getDouble("hauteur_fleche");
        temperatureMesuree = result.getDouble("temperature_mesuree");
    }

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();

    /**
     * Returns the first row matching the quoted id condition as an object, or null when none
     * match. The response is closed on both paths.
     */
    public static CableNappe getByIdFromDb(int id){
        SQLiteResponse result = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if(result.moveToFirst()){
            CableNappe obj = new CableNappe(result);
            result.close();
            return obj;
        } else {
            result.close();
            return null;
        }
    }

    public static CableNappe[] getAllFromDb() {
        return getFromDb(null);
    }

    /**
     * The condition reaches getRows unchanged, and getAllFromDb passes null. The array is sized by
     * getCount before the loop and filled in id order, so no match gives an empty array, not null.
     */
    public static CableNappe[] getFromDb(String condition) {
        SQLiteResponse result = databaseHelper.getRows(condition, "id ASC");
        CableNappe[] objs = new CableNappe[result.getCount()];
        int index = 0;
        while(result.moveToNext()) {
            objs[index] = new CableNappe(result);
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

    public void saveToDb(NappeDetail parent) {
        if(parent == null)
            return;

        // Only ids from -1 down to -1000000 are swapped for the helper's next decremental id. For
        // example, -5 is replaced, while 42, 0 and -1000001 are kept.
        if (id < 0 && id > -1000001)
            id = databaseHelper.getNextDecrementalId();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nappes_details", parent.id);
        values.put("projets_type_cable", getTypeCable().id);
        values.put("operateurs", getOperateur().id);
        values.put("hauteur_mesuree", hauteurMesuree);
        values.put("hauteur_fleche", hauteurFleche);
        values.put("temperature_mesuree", temperatureMesuree);

        databaseHelper.saveRow(values);
    }

    /**
     * Equal ids return without touching the table. changeNappeDetailId has no such check.
     */
    public static void changeId(int oldId, int newId) {
        if(oldId == newId)
            return;

        databaseHelper.changeFieldValue("id", oldId, newId);
    }

    public static void changeNappeDetailId(int oldId, int newId) {
        databaseHelper.changeFieldValue("nappes_details", oldId, newId);
    }

    // Database Helper
    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("CableNappe.db",
                    "cables_nappes",
                    "id INT PRIMARY KEY, " +
                            "nappes_details INT NOT NULL, " +
                            "projets_type_cable INT NOT NULL, " +
                            "operateurs INT NOT NULL, " +
                            "hauteur_mesuree FLOAT NOT NULL, " +
                            "hauteur_fleche FLOAT NOT NULL, " +
                            "temperature_mesuree FLOAT NOT NULL",
                    new String[]{
                            "nappes_details",
                            "projets_type_cable",
                            "operateurs"
                    });
        }
    }
}
