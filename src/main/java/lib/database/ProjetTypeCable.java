/*
 * Holds cable models with their physical ratings (diameter, weight, section, tension, span,
 * conductor count), their category and their network cable type. A model is filled from server
 * JSON or a local SQLite row and saved back to that table. Both loaders resolve the type_cable id
 * through Database.getInstance().getTypeCableById, so Database's TypeCable list has to be loaded
 * before any model. Saving stores only that type's id. getFromDb builds one model per row in rowid
 * order, and deleteAllFromDb empties the table through the shared static helper.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cable model that a project can lay in the aerial nappes. Type names its category (a
 * ProjetTypeCableType name), typeCable its network cable type. The models with the highest order
 * are offered first, and an Invisible one is never offered.
 */
public class ProjetTypeCable {

    /**
     * One helper per class, created at class load and used by every load, save and truncate below.
     */
    private static final DatabaseHelper databaseHelper = new DatabaseHelper();
    public int id;
    public String Nom;
    /** In mm. */
    public int Diametre;
    public String Type;
    /**
     * Held here as an object, but parsed and persisted as the type_cable id.
     */
    public TypeCable typeCable;
    /** Fibres or pairs. */
    public int Capacite;
    /** In g/m. */
    public int Poids;
    /** In mm². */
    public int Section;
    /** In daN. */
    public int Tension;
    /** 1 = never offered in the cable forms. */
    public int Invisible;
    /** -1 = none, 0 = bare, 1 = insulated. */
    public int Isolation;
    /** "" = none. */
    public String Description;
    /** Use count: the five highest head the model lists. */
    public int order;
    /** In m. */
    public int PorteeMax;
    public int NbConducteurs;

    /**
     * Builds a model straight from its values, with no lookup: typeCable is stored as given.
     */
    public ProjetTypeCable(int id, String nom, int diametre, String type, TypeCable typeCable, int capacite, int poids,
            int section, int tension, int invisible, int isolation, String description, int order, int porteeMax,
            int nbConducteurs) {
        this.id = id;
        this.Nom = nom;
        this.Diametre = diametre;
        this.Type = type;
        this.typeCable = typeCable;
        this.Capacite = capacite;
        this.Poids = poids;
        this.Section = section;
        this.Tension = tension;
        this.Invisible = invisible;
        this.Isolation = isolation;
        this.Description = description;
        this.order = order;
        this.PorteeMax = porteeMax;
        this.NbConducteurs = nbConducteurs;
    }

    public TypeCable getTypeCable() {
        return this.typeCable;
    }

    /**
     * The label of an isolation value, shown as the head of a group of Enedis cable models.
     */
    public static String getIsolationString(int isolation) {
        // Only 0 and 1 have labels. -1 (none) and any other value fall through to the empty
        // string, so getIsolationString(-1) returns "".
        switch (isolation) {
            case 0:
                return "Non isolé";
            case 1:
                return "Isolé";
            default:
                return "";
        }
    }

    /**
     * The name is what a printed or listed model shows.
     */
    public String toString() {
        return this.Nom;
    }

    public ProjetTypeCable(JSONObject json) {
        this.fromJson(json);
    }

    /**
     * The cable type is looked up by id, so the TypeCable list must be loaded first.
     */
    public void fromJson(JSONObject json) {
        // Fetched before parsing, so the type_cable id can be resolved inline.
        Database db = Database.getInstance();
        try {
            this.id = json.getInt("id");
            this.Nom = json.getString("nom");
            this.Diametre = json.getInt("diametre");
            this.Type = json.getString("type");
            // Whatever the lookup returns is stored as is, and saveToDb later reads its id.
            this.typeCable = db.getTypeCableById(json.getInt("type_cable"));
            this.Capacite = json.getInt("capacite");
            this.Poids = json.getInt("poids");
            this.Section = json.getInt("section");
            this.Tension = json.getInt("tension");
            this.Invisible = json.getInt("invisible");
            this.Isolation = json.getInt("isolation");
            this.Description = json.getString("description");
            // The JSON key and the SQLite column are both ordre, while the field is named order.
            this.order = json.getInt("ordre");
            this.PorteeMax = json.getInt("portee_max");
            this.NbConducteurs = json.getInt("nb_conducteurs");
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.ProjetTypeCable", e);
            e.printStackTrace();
        }
    }

    public ProjetTypeCable(SQLiteResponse reponse) {
        this.fromDatabase(reponse);
    }

    /**
     * Mirrors fromJson column by column with the same TypeCable lookup, so reading from SQLite
     * needs the same loading order.
     */
    public void fromDatabase(SQLiteResponse reponse) {
        Database db = Database.getInstance();
        this.id = reponse.getInt("id");
        this.Nom = reponse.getString("nom");
        this.Diametre = reponse.getInt("diametre");
        this.Type = reponse.getString("type");
        this.typeCable = db.getTypeCableById(reponse.getInt("type_cable"));
        this.Capacite = reponse.getInt("capacite");
        this.Poids = reponse.getInt("poids");
        this.Section = reponse.getInt("section");
        this.Tension = reponse.getInt("tension");
        this.Invisible = reponse.getInt("invisible");
        this.Isolation = reponse.getInt("isolation");
        this.Description = reponse.getString("description");
        this.order = reponse.getInt("ordre");
        this.PorteeMax = reponse.getInt("portee_max");
        this.NbConducteurs = reponse.getInt("nb_conducteurs");
    }

    public static ProjetTypeCable[] getAllFromDb() {
        return ProjetTypeCable.getFromDb(null);
    }

    public static ProjetTypeCable[] getFromDb(String where) {
        // Rows come back in the order they were saved, which is the server's order.
        SQLiteResponse response = databaseHelper.getRows(where, "rowid ASC");
        // Sized from the row count up front. Each moveToNext fills the next slot, and the cursor
        // is closed before the array is returned.
        ProjetTypeCable[] listObj = new ProjetTypeCable[response.getCount()];
        int index = 0;
        while (response.moveToNext()) {
            listObj[index] = new ProjetTypeCable(response);
            index++;
        }
        response.close();
        return listObj;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * typeCable must be non-null.
     */
    public void saveToDb() {
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("nom", this.Nom);
        values.put("diametre", this.Diametre);
        values.put("type", this.Type);
        // Only the cable type's id is stored. It is turned back into an object on load.
        values.put("type_cable", this.getTypeCable().id);
        values.put("capacite", this.Capacite);
        values.put("poids", this.Poids);
        values.put("section", this.Section);
        values.put("tension", this.Tension);
        values.put("invisible", this.Invisible);
        values.put("isolation", this.Isolation);
        values.put("description", this.Description);
        values.put("ordre", this.order);
        values.put("portee_max", this.PorteeMax);
        values.put("nb_conducteurs", this.NbConducteurs);
        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // Every column is NOT NULL, so SQLite rejects a row whose Description or Nom is null.
            // A model with no description must carry "".
            super("ProjetTypeCable.db", "projets_type_cable",
                    "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL, diametre INT NOT NULL, type VARCHAR(150) NOT NULL, "
                            + "type_cable INT NOT NULL, capacite INT NOT NULL, poids INT NOT NULL, section INT NOT NULL, "
                            + "tension INT NOT NULL, invisible INT(1) NOT NULL, isolation INT NOT NULL, description TEXT NOT NULL, "
                            + "ordre INT NOT NULL, portee_max INT NOT NULL, nb_conducteurs INT NOT NULL",
                    new String[]{"type_cable"});
        }
    }

}
