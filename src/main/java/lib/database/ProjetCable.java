/*
 * Holds a planned cable of a project, with its length, model, number, ends and comment, and moves
 * it between server JSON, a local SQLite table and spinner text. All instances share one static
 * DatabaseHelper on projets_cables. The cable object does not hold its project: saveToDb receives
 * the Projet and writes its id into the projets column, and readers find a project's cables with a
 * where clause on that column, as Projet.fromDatabase does with "projets=" plus the project id.
 * The model is resolved through Database.getInstance when reading, so the cable types must be
 * loaded first.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cable that a project plans to lay, from De to Vers, of a given model. Reservations and
 * equipments point at it; its row keeps the id of its project.
 */
public class ProjetCable {

    /**
     * Created when the class loads and shared by every instance and static method.
     */
    private static final DatabaseHelper databaseHelper = new DatabaseHelper();
    public int id;
    /** In m. */
    public int Longueur;
    /**
     * Null when the loaded cable types had no entry for the stored id.
     */
    public ProjetTypeCable projetTypeCable;
    public String Numero;
    public String De;
    public String Vers;
    public String Commentaire;

    /**
     * Builds a cable directly from values, without JSON or a database row.
     */
    public ProjetCable(int id, int longueur, ProjetTypeCable projetTypeCable, String numero, String de, String vers,
            String commentaire) {
        this.id = id;
        this.Longueur = longueur;
        this.projetTypeCable = projetTypeCable;
        this.Numero = numero;
        this.De = de;
        this.Vers = vers;
        this.Commentaire = commentaire;
    }

    public ProjetTypeCable getProjetTypeCable() {
        return this.projetTypeCable;
    }

    public String toString() {
        return this.Numero;
    }

    public ProjetCable(JSONObject json) {
        this.fromJson(json);
    }

    /**
     * The model is looked up by id among the loaded project cable types.
     */
    public void fromJson(JSONObject json) {
        // Fetched before the try block so the type lookup below can use the already loaded lists.
        Database db = Database.getInstance();
        try {
            this.id = json.getInt("id");
            // Read second, so a missing id key throws before the type is looked up; any
            // JSONException stops the remaining fields from being set, and it is logged rather
            // than rethrown.
            this.projetTypeCable = db.getProjetTypeCableById(json.getInt("projets_type_cable"));
            this.Longueur = json.getInt("longueur");
            this.Numero = json.getString("numero");
            this.De = json.getString("de");
            this.Vers = json.getString("vers");
            this.Commentaire = json.getString("commentaire");
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.ProjetCable", e);
            e.printStackTrace();
        }
    }

    public ProjetCable(SQLiteResponse reponse) {
        this.fromDatabase(reponse);
    }

    public void fromDatabase(SQLiteResponse reponse) {
        Database db = Database.getInstance();
        this.id = reponse.getInt("id");
        // The row keeps only the type id; the object comes from the list already loaded in
        // Database, not from another table query.
        this.projetTypeCable = db.getProjetTypeCableById(reponse.getInt("projets_type_cable"));
        this.Longueur = reponse.getInt("longueur");
        this.Numero = reponse.getString("numero");
        this.De = reponse.getString("de");
        this.Vers = reponse.getString("vers");
        this.Commentaire = reponse.getString("commentaire");
    }

    public static ProjetCable[] getFromDb(String where) {
        // Rows come back in the order they were saved, which is the server's order.
        SQLiteResponse response = databaseHelper.getRows(where, "rowid ASC");
        // One slot per row from getCount, filled in cursor order; a project with no cables gets an
        // empty array, not null.
        ProjetCable[] listObj = new ProjetCable[response.getCount()];
        int index = 0;
        while (response.moveToNext()) {
            listObj[index] = new ProjetCable(response);
            index++;
        }
        // The cursor is closed only after every cable has been built.
        response.close();
        return listObj;
    }

    /**
     * Empties every project's cables at once; Projet.deleteAllFromDb calls this after clearing its
     * own table.
     */
    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * Writes the cable under the given project, replacing a row with the same id.
     * projetTypeCable must be non-null.
     */
    public void saveToDb(Projet projet) {
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        // The only link from a cable back to its project; getFromDb filters on this column.
        values.put("projets", projet.id);
        // getProjetTypeCable().id throws a NullPointerException when the type lookup found
        // nothing.
        values.put("projets_type_cable", this.getProjetTypeCable().id);
        values.put("longueur", this.Longueur);
        values.put("numero", this.Numero);
        values.put("de", this.De);
        values.put("vers", this.Vers);
        values.put("commentaire", this.Commentaire);
        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // The last array lists the projets and projets_type_cable columns, which hold ids of
            // projects and cable types.
            super("ProjetCable.db", "projets_cables",
                    "id INT PRIMARY KEY, projets INT NOT NULL, projets_type_cable INT NOT NULL, longueur INT NOT NULL, "
                            + "numero VARCHAR(50) NOT NULL, de VARCHAR(200) NOT NULL, vers VARCHAR(200) NOT NULL, commentaire TEXT NOT NULL",
                    new String[]{"projets", "projets_type_cable"});
        }
    }

}
