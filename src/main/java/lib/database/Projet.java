package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import java.util.ArrayList;
import java.util.List;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A project: its operator, state, towns, planned cables, supports and crits. The selected
 * project of an offline session is the row flagged is_selected; other rows are projects that
 * stored supports or equipments belong to. A row keeps the ids of its towns, supports and crits;
 * its cables are rows of ProjetCable.
 */
public class Projet {

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();
    public int id;
    public String Nom;
    public Operateur operateur;
    private ProjetEtat etat;
    /** "" when the project has no such layer. */
    public String geojsonLineURL = "";
    public String geojsonPolygonURL = "";
    public Ville[] villes = new Ville[0];
    private ProjetCable[] projetCables = new ProjetCable[0];
    public SupportLight[] supports = new SupportLight[0];
    public CritLight[] crits = new CritLight[0];
    /** The equipment types offered in this project, set by setEquipementTypes. */
    public EquipementType[] equipementTypes = new EquipementType[0];
    public boolean isOffline = false;
    public boolean isSelected = false;

    public Operateur getOperateur() {
        return this.operateur;
    }

    public ProjetEtat getEtat() {
        return this.etat;
    }

    public Ville[] getVilles() {
        return this.villes;
    }

    public ProjetCable[] getProjetCables() {
        return this.projetCables;
    }

    public SupportLight[] getSupports() {
        return this.supports;
    }

    public String toString() {
        return this.Nom;
    }

    /**
     * Returns null when no support of the project has this id.
     */
    public SupportLight getSupportById(int id) {
        for (SupportLight support : this.supports) {
            if (support.id == id) {
                return support;
            }
        }
        return null;
    }

    /**
     * Returns null when no crit of the project has this id.
     */
    public CritLight getCritById(int id) {
        for (CritLight crit : this.crits) {
            if (crit.id == id) {
                return crit;
            }
        }
        return null;
    }

    public void insertSupport(SupportLight support) {
        SupportLight[] newSupports = new SupportLight[this.supports.length + 1];
        System.arraycopy(this.supports, 0, newSupports, 0, this.supports.length);
        newSupports[this.supports.length] = support;
        this.supports = newSupports;
    }

    public void insertCrit(CritLight crit) {
        CritLight[] newCrits = new CritLight[this.crits.length + 1];
        System.arraycopy(this.crits, 0, newCrits, 0, this.crits.length);
        newCrits[this.crits.length] = crit;
        this.crits = newCrits;
    }

    /**
     * Keeps the loaded equipment types of the project's operator that can still be used.
     */
    public void setEquipementTypes() {
        Database db = Database.getInstance();
        List<EquipementType> list = new ArrayList<EquipementType>();
        for (EquipementType equipementType : db.equipementTypes) {
            if (equipementType.getOperateur() != null && equipementType.getOperateur().id == this.operateur.id
                    && equipementType.Utilisable == 1) {
                list.add(equipementType);
            }
        }
        this.equipementTypes = list.toArray(new EquipementType[0]);
    }

    /********************************* FOR JSON *************************************/

    public Projet(JSONObject json) {
        this.fromJson(json);
    }

    /**
     * The operator and state are looked up by id in the loaded lists. villes is optional.
     */
    public void fromJson(JSONObject json) {
        Database db = Database.getInstance();
        try {
            this.id = json.getInt("id");
            this.Nom = json.getString("nom");
            this.operateur = db.getOperateurById(json.getInt("operateurs"));
            this.etat = Projet.findEtat(json.getInt("projets_etat"));
            this.geojsonLineURL = json.getString("geojson_line");
            this.geojsonPolygonURL = json.getString("geojson_polygon");
            if (json.has("villes")) {
                this.setVilles(json.getJSONArray("villes"));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Projet", e);
            e.printStackTrace();
        }
    }

    public void setVilles(JSONArray array) {
        try {
            this.villes = new Ville[array.length()];
            for (int i = 0; i < array.length(); i++) {
                this.villes[i] = new Ville(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Projet", e);
            e.printStackTrace();
        }
    }

    public void setProjetCables(JSONArray array) {
        try {
            this.projetCables = new ProjetCable[array.length()];
            for (int i = 0; i < array.length(); i++) {
                this.projetCables[i] = new ProjetCable(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Projet", e);
            e.printStackTrace();
        }
    }

    public void setSupports(JSONArray array) {
        try {
            this.supports = new SupportLight[array.length()];
            for (int i = 0; i < array.length(); i++) {
                this.supports[i] = new SupportLight(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Projet", e);
            e.printStackTrace();
        }
    }

    public void setCrits(JSONArray array) {
        try {
            this.crits = new CritLight[array.length()];
            for (int i = 0; i < array.length(); i++) {
                this.crits[i] = new CritLight(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Projet", e);
            e.printStackTrace();
        }
    }

    /**
     * The keys fromJson reads, without the towns. operateur and etat must be non-null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("nom", this.Nom);
            json.put("operateurs", this.getOperateur().id);
            json.put("projets_etat", this.getEtat().id);
            json.put("geojson_line", this.geojsonLineURL);
            json.put("geojson_polygon", this.geojsonPolygonURL);
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Projet", e);
            e.printStackTrace();
        }
        return json;
    }

    private static ProjetEtat findEtat(int id) {
        Database db = Database.getInstance();
        for (ProjetEtat projetEtat : db.projetEtats) {
            if (projetEtat.id == id) {
                return projetEtat;
            }
        }
        return null;
    }

    /********************************* FOR DATABASE *************************************/

    public Projet(SQLiteResponse reponse) {
        this.fromDatabase(reponse);
    }

    /**
     * Rebuilds the project with its towns (from the loaded town list) and its cables. Supports,
     * crits and equipment types are only rebuilt for the selected project (getSelectedFromDb).
     */
    public void fromDatabase(SQLiteResponse reponse) {
        Database db = Database.getInstance();
        this.id = reponse.getInt("id");
        this.Nom = reponse.getString("nom");
        this.operateur = db.getOperateurById(reponse.getInt("operateurs"));
        this.etat = Projet.findEtat(reponse.getInt("projets_etat"));
        this.geojsonLineURL = reponse.getString("geojson_line");
        this.geojsonPolygonURL = reponse.getString("geojson_polygon");
        this.isSelected = (reponse.getInt("is_selected") == 1);
        List<Ville> list = new ArrayList<Ville>();
        for (int villeId : Projet.parseIds(reponse.getString("villes"))) {
            Ville ville = db.getVilleById(villeId);
            if (ville != null) {
                list.add(ville);
            }
        }
        this.villes = list.toArray(new Ville[0]);
        this.projetCables = ProjetCable.getFromDb("projets=" + this.id);
    }

    /**
     * "3,7" gives {3, 7}; "" gives an empty array.
     */
    private static int[] parseIds(String ids) {
        if (ids.equals("")) {
            return new int[0];
        }
        String[] parts = ids.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i]);
        }
        return result;
    }

    public static boolean hasSelectedFromDb() {
        SQLiteResponse response = databaseHelper.getRows("is_selected=1", "id ASC", 1);
        boolean found = response.getCount() > 0;
        response.close();
        return found;
    }

    /**
     * The project of the offline session, with its supports, crits and equipment types, marked
     * offline; null when no row is selected.
     */
    public static Projet getSelectedFromDb() {
        SQLiteResponse response = databaseHelper.getRows("is_selected=1", "id ASC", 1);
        if (!response.moveToFirst()) {
            response.close();
            return null;
        }
        Projet projet = new Projet(response);
        String supportsIds = response.getString("supports");
        String critsIds = response.getString("crits");
        response.close();
        // The ids were written by saveToDb from our own int ids.
        if (!supportsIds.equals("")) {
            projet.supports = SupportLight.getFromDb("id IN (" + supportsIds + ")");
        }
        if (!critsIds.equals("")) {
            projet.crits = CritLight.getFromDb("id IN (" + critsIds + ")");
        }
        projet.setEquipementTypes();
        projet.isOffline = true;
        return projet;
    }

    /**
     * Returns null when no row has this id.
     */
    public static Projet getByIdFromDb(int id) {
        SQLiteResponse response = databaseHelper.getRows("id=" + id, "id ASC");
        Projet projet = null;
        if (response.moveToFirst()) {
            projet = new Projet(response);
        }
        response.close();
        return projet;
    }

    public static Projet[] getFromDb(String where) {
        SQLiteResponse response = databaseHelper.getRows(where, "nom ASC");
        Projet[] listObj = new Projet[response.getCount()];
        int index = 0;
        while (response.moveToNext()) {
            listObj[index] = new Projet(response);
            index++;
        }
        response.close();
        return listObj;
    }

    /**
     * Also clears the project cables, which belong to the projects.
     */
    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
        ProjetCable.deleteAllFromDb();
    }

    /**
     * With force, the row and the cables are written over. Without force, they are written only
     * when no row has this id yet, and the row is never flagged selected: a support or an
     * equipment saving its projects must not change the selected one.
     */
    public void saveToDb(boolean force) {
        if (!force && databaseHelper.isRowIdExists(String.valueOf(this.id))) {
            return;
        }
        // Ids {3, 7} build ",3,7", stored as "3,7".
        StringBuilder villesIds = new StringBuilder();
        for (Ville ville : this.villes) {
            villesIds.append(",").append(ville.id);
        }
        StringBuilder supportsIds = new StringBuilder();
        for (SupportLight support : this.supports) {
            supportsIds.append(",").append(support.id);
        }
        StringBuilder critsIds = new StringBuilder();
        for (CritLight crit : this.crits) {
            critsIds.append(",").append(crit.id);
        }

        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("nom", this.Nom);
        values.put("operateurs", this.getOperateur().id);
        values.put("projets_etat", this.getEtat().id);
        values.put("geojson_line", this.geojsonLineURL);
        values.put("geojson_polygon", this.geojsonPolygonURL);
        values.put("villes", villesIds.length() > 0 ? villesIds.substring(1) : "");
        values.put("supports", supportsIds.length() > 0 ? supportsIds.substring(1) : "");
        values.put("crits", critsIds.length() > 0 ? critsIds.substring(1) : "");
        values.put("is_selected", (force && this.isSelected) ? 1 : 0);
        databaseHelper.saveRow(values);

        for (ProjetCable projetCable : this.projetCables) {
            projetCable.saveToDb(this);
        }
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("Projet.db", "projets",
                    "id INT PRIMARY KEY, nom VARCHAR(200) NOT NULL, operateurs INT NOT NULL, projets_etat INT NOT NULL, "
                            + "geojson_line TEXT NOT NULL, geojson_polygon TEXT NOT NULL, villes TEXT NOT NULL, "
                            + "supports TEXT NOT NULL, crits TEXT NOT NULL, is_selected INT(1) NOT NULL",
                    new String[]{"operateurs", "projets_etat"});
        }
    }

}
