/*
 * Maps a piece of equipment, linked to a project, an equipment type and a list of project cables,
 * between JSON, an SQLite table and a Java object. Loading from JSON builds the project from a
 * nested object and resolves the type through the Database singleton. Loading from SQLite fetches
 * the project and the cables from their own tables, with the cables found through a
 * comma-separated id list kept in one column. Saving stores the project and each cable first, then
 * writes this row with its support, so the ids recorded are those left after those saves. Static
 * helpers rename ids and support ids in the table.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Equipement {

    /**
     * Assigned in the static initializer at class load and shared by all instances and static
     * methods.
     */
    private static final DatabaseHelper databaseHelper;

    static {
        databaseHelper = new DatabaseHelper();
    }

    public int id;
    public String nom;

    public Projet projet;
    public EquipementType equipementType;
    public ProjetCable[] projetCables;

    public Equipement(int id, String nom, Projet projet, EquipementType equipementType) {
        this.id = id;
        this.nom = nom;

        this.projet = projet;
        this.equipementType = equipementType;
        // Starts as an empty array rather than null, so getProjetCables, toJson and saveToDb can
        // loop over it when there are no cables.
        this.projetCables = new ProjetCable[0];
    }

    public Projet getProjet() {
        return this.projet;
    }

    public EquipementType getEquipementType() {
        return this.equipementType;
    }

    public ProjetCable[] getProjetCables() {
        return this.projetCables;
    }

    @Override
    public String toString() {
        return nom;
    }

    // For JSON
    public Equipement(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            Database database = Database.getInstance();

            this.id = json.getInt("id");
            this.nom = json.getString("nom");

            this.projet = new Projet(json.getJSONObject("projets_object"));
            this.equipementType = database.getEquipementTypeById(json.getInt("equipements_type"));

            // Reset to empty first, so JSON without a "projets_cables" key leaves no cables
            // instead of keeping earlier ones.
            this.projetCables = new ProjetCable[0];
            if (json.has("projets_cables")) {
                this.setProjetsCables(json.getJSONArray("projets_cables"));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Equipement", e);
            e.printStackTrace();
        }
    }

    /**
     * Replaces the cable array with one ProjetCable per JSON element, in order. If an element
     * fails, the exception is logged and the slots after it stay null.
     */
    public void setProjetsCables(JSONArray json) {
        try {
            this.projetCables = new ProjetCable[json.length()];
            for (int i = 0; i < json.length(); i++) {
                this.projetCables[i] = new ProjetCable(json.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Equipement", e);
            e.printStackTrace();
        }
    }

    /**
     * Linked objects are written as ids only: projets, equipements_type, and an array of cable
     * ids. fromJson instead reads a nested "projets_object". getProjet and getEquipementType must
     * be non-null here.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("id", this.id);
            json.put("nom", this.nom);

            json.put("projets", this.getProjet().id);
            json.put("equipements_type", this.getEquipementType().id);

            JSONArray jsonCables = new JSONArray();
            for (int i = 0; i < this.getProjetCables().length; i++) {
                jsonCables.put(this.getProjetCables()[i].id);
            }
            json.put("projets_cables", jsonCables);
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Equipement", e);
            e.printStackTrace();
        }

        return json;
    }

    // For SQLite
    public Equipement(SQLiteResponse response) {
        fromDatabase(response);
    }

    public void fromDatabase(SQLiteResponse response) {
        Database database = Database.getInstance();

        this.id = response.getInt("id");
        this.nom = response.getString("nom");

        this.projet = Projet.getByIdFromDb(response.getInt("projets"));
        this.equipementType = database.getEquipementTypeById(response.getInt("equipements_type"));

        // The column holds ids such as "4,9", so the condition becomes "id IN (4,9)" and returns
        // those cables.
        this.projetCables = ProjetCable.getFromDb("id IN (" + response.getString("projets_cables") + ")");
    }

    public static Equipement getByIdFromDb(int id) {
        SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        Equipement item;

        if (response.moveToFirst()) {
            item = new Equipement(response);
        } else {
            item = null;
        }
        response.close();

        return item;
    }

    public static Equipement[] getAllFromDb() {
        return Equipement.getFromDb(null);
    }

    public static Equipement[] getFromDb(String condition) {
        SQLiteResponse response = databaseHelper.getRows(condition, "nom ASC");
        Equipement items[] = new Equipement[response.getCount()];

        int i = 0;
        while (response.moveToNext()) {
            items[i++] = new Equipement(response);
        }
        response.close();

        return items;
    }

    public static void deleteGroupFromDb(String condition) {
        Equipement.databaseHelper.deleteRows(condition);
    }

    public static void deleteAllFromDb() {
        Equipement.databaseHelper.truncateTable();
    }

    /**
     * Nothing is written without a support, because the row records support.id.
     */
    public void saveToDb(Support support) {
        if (support == null) {
            return;
        }

        // Only ids from -1 down to -1000000 are replaced with the helper's next decremental id.
        // Zero, positive ids and ids below -1000000 are kept as they are.
        if (this.id < 0 && this.id > -1000001) {
            this.id = databaseHelper.getNextDecrementalId();
        }

        Projet projet = this.getProjet();
        projet.saveToDb(false);

        ProjetCable[] projetCables = this.getProjetCables();

        StringBuilder projetCablesIds = new StringBuilder();
        // Each cable is saved before its id is read, so the list holds the id as it stands after
        // that save.
        for (ProjetCable projetCable : projetCables) {
            // save projetCable first
            projetCable.saveToDb(projet);

            // Append id to ids list
            projetCablesIds.append(",").append(projetCable.id);
        }

        ContentValues values = new ContentValues();

        values.put("id", this.id);
        values.put("nom", this.nom);

        values.put("projets", projet.id);
        values.put("equipements_type", this.getEquipementType().id);
        values.put("supports", support.id);

        // Each id is prefixed with a comma, and substring(1) drops the first one. For example,
        // cables 4 and 9 build ",4,9" and store "4,9". With no cables the column is left out of
        // the values.
        if (projetCablesIds.length() > 0) {
            values.put("projets_cables", projetCablesIds.substring(1));
        }

        Equipement.databaseHelper.saveRow(values);
    }

    public static void changeId(int oldId, int newId) {
        // Skips the helper call when both ids are equal. changeSupportId has no such check.
        if (oldId != newId) {
            Equipement.databaseHelper.changeFieldValue("id", oldId, newId);
        }
    }

    public static void changeSupportId(int oldSupportId, int newSupportId) {
        Equipement.databaseHelper.changeFieldValue("supports", oldSupportId, newSupportId);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("Equipement.db", "equipements",
                    "id INT PRIMARY KEY, " +
                            "nom VARCHAR(100) NOT NULL, " +
                            "projets INT NOT NULL, " +
                            "equipements_type INT NOT NULL, " +
                            "projets_cables TEXT NULL, " +
                            "supports INT NOT NULL",
                    new String[]{"projets", "equipements_type", "supports"});
        }
    }
}
