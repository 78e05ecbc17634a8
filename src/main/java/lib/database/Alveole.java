/*
 * Models a cell (Alveole) on a masque, placed at X/Y grid coordinates, with an optional
 * AlveoleDetail and, when loaded as a link, the Masque it belongs to. Cells are read from JSON or
 * from the "alveoles" table through the nested DatabaseHelper. Several rows can point to the same
 * alveoles_details id, and the liaison queries find the other cells sharing a detail together with
 * their masques. saveToDb writes the detail before the row. When a third cell still shares the
 * detail, it also saves that cell with a separately saved detail and returns the pair of support
 * ids involved.
 */
package lib.database;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the raw Comparable, so compareTo receives an Object and casts it.
 */
public class Alveole implements Comparable {
    public int id;
    public int Numero;
    public int X;
    public int Y;

    public AlveoleDetail alveoleDetail;
    public Masque masque;

   //********************** Getters **********************

    public AlveoleDetail getAlveoleDetail () {
        return alveoleDetail;
    }

    public Masque getMasque() {
        return masque;
    }

   //********************** Constructor **********************

    public Alveole(int id, int numero, int x, int y) {
        this.id = id;
        Numero = numero;
        X = x;
        Y = y;
    }

    //********************** Trie Functions **********************

    @Override
    public int compareTo(@NonNull Object other) {
        // Sorts by row, then column, matching the "y ASC, x ASC" order of the queries. Example:
        // (x=2, y=1) before (x=0, y=2) gives -1; the same X and Y gives 0. A non-Alveole argument
        // fails the cast.
        Alveole alv = (Alveole) other;
        if(this.Y == alv.Y && this.X < alv.X ) {
            return -1;
        } else if(this.Y == alv.Y && this.X > alv.X ) {
            return 1;
        } else if ( this.Y < alv.Y ) {
            return -1;
        } else if( this.Y > alv.Y) {
            return 1;
        }
        return 0;
    }

    //********************** Data Functions **********************

    @NonNull
    @Override
    public String toString() {
        return "Alvéole N°" + Numero;
    }

    //********************** Json Functions **********************

    public Alveole(JSONObject json_alveole){
        fromJson(json_alveole);
    }

    public void fromJson(JSONObject json_alveole){
        try {
            id = json_alveole.getInt("id");
            Numero = json_alveole.getInt("numero");
            X = json_alveole.getInt("x");
            Y = json_alveole.getInt("y");

            if( json_alveole.has("alveoles_details_object") ) {
                alveoleDetail = new AlveoleDetail(json_alveole.getJSONObject("alveoles_details_object"));
            }

            if( json_alveole.has("masques_object") ) {
                masque = new Masque(json_alveole.getJSONObject("masques_object"));
            }

        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Alveole",e);
            e.printStackTrace();
        }
    }

    public void refreshChildId(ArrayMap<String, ArrayMap<Integer,Integer>> scans_id) {
        ArrayMap<Integer,Integer> alveole_details_id = scans_id.get("AlveoleDetail");
        // Requires alveoleDetail to be set. Its id is renamed only when listed under
        // "AlveoleDetail", but its children are refreshed either way.
        if(alveole_details_id.containsKey(alveoleDetail.id)){
            alveoleDetail.id = alveole_details_id.get(alveoleDetail.id);
        }
        alveoleDetail.refreshChildId(scans_id);
    }

    public JSONObject toJson(){
        JSONObject json_alveole = new JSONObject();
        try {
            json_alveole.put("id", id);
            json_alveole.put("numero", Numero);
            json_alveole.put("x", X);
            json_alveole.put("y", Y);

            // Only the detail is written; the masque read by fromJson under "masques_object" is
            // not serialized back.
            if(getAlveoleDetail() != null) {
                json_alveole.put("alveoles_details_object", getAlveoleDetail().toJson());
            }

        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Alveole", e);
            e.printStackTrace();
        }
        return json_alveole;
    }

    //********************** SQLite Database Functions **********************

    public Alveole(SQLiteResponse alveole_row) {
        fromDatabase(alveole_row);
    }

    /**
     * Sets only the four scalar columns. The detail and masque are attached by the static loaders
     * that need them.
     */
    public void fromDatabase(SQLiteResponse alveole_row) {
        id = alveole_row.getInt("id");
        Numero = alveole_row.getInt("numero");
        X = alveole_row.getInt("x");
        Y = alveole_row.getInt("y");
    }

    public static Alveole getByIdFromDb(int id) {
        SQLiteResponse alveole_rows;
        alveole_rows = databaseHelper.getRows("id='"+String.valueOf(id)+"'",  "id asc");
        if (alveole_rows.moveToFirst()) {
            Alveole alveole = new Alveole(alveole_rows);
            alveole_rows.close();
            return alveole;
        }
        alveole_rows.close();
        return null;
    }

    public static Alveole[] getAllFromDb() {
        return getFromDb(null);
    }

    public static Alveole[] getFromDb(String condition) {
        SQLiteResponse alveole_rows;
        // A null condition returns every cell, in grid order.
        alveole_rows = databaseHelper.getRows(condition, "y ASC, x ASC");
        Alveole[] alveoles = new Alveole[alveole_rows.getCount()];
        int i = 0;
        while (alveole_rows.moveToNext()) {
            alveoles[i] = new Alveole(alveole_rows);
            i++;
        }
        alveole_rows.close();
        return alveoles;
    }

    public static Alveole[] getByMasqueFromDb(Masque masque, boolean full) {
        SQLiteResponse alveoles_rows;
        alveoles_rows = databaseHelper.getRows("masques='"+String.valueOf(masque.id)+"'", "y ASC, x ASC");
        Alveole[] alveoles = new Alveole[alveoles_rows.getCount()];
        int i=0;
        while (alveoles_rows.moveToNext()) {
            alveoles[i] = new Alveole(alveoles_rows);
            // The cell is passed to the detail loader along with the full flag.
            alveoles[i].alveoleDetail = AlveoleDetail.getByIdFromDb(alveoles_rows.getInt("alveoles_details"), alveoles[i], full);
            i++;
        }
        alveoles_rows.close();
        return alveoles;
    }

    /**
     * Finds one other cell sharing the same detail, skipping exclude when it is non-null. Its
     * masque is loaded, but its detail is not.
     */
    public static Alveole getLiaisonFromDb(AlveoleDetail alveole_detail, Alveole exclude) {
        SQLiteResponse alveole_rows;
        String condition = "alveoles_details='" + alveole_detail.id + "'";
        if(exclude != null)
            condition += " AND id!='" + exclude.id + "'";
        // The limit of 1 with "id ASC" picks the lowest matching id.
        alveole_rows = databaseHelper.getRows(condition, "id ASC", 1);
        if (alveole_rows.moveToFirst()) {
            Alveole alveole = new Alveole(alveole_rows);
            alveole.masque = Masque.getLiaisonByIdFromDb(alveole_rows.getInt("masques"));
            alveole_rows.close();
            return alveole;
        }
        alveole_rows.close();
        return null;
    }

    public static Alveole[] getLiaisonsFromDb(AlveoleDetail alveole_detail) {
        SQLiteResponse alveole_rows;
        // No cell is excluded, so this returns every cell sharing the detail, each with its
        // masque.
        alveole_rows = databaseHelper.getRows("alveoles_details='" + alveole_detail.id + "'", "id ASC");
        Alveole[] alveoles = new Alveole[alveole_rows.getCount()];
        int i=0;
        while (alveole_rows.moveToNext()) {
            alveoles[i] = new Alveole(alveole_rows);
            alveoles[i].masque = Masque.getLiaisonByIdFromDb(alveole_rows.getInt("masques"));
            i++;
        }
        alveole_rows.close();
        return alveoles;
    }

    public static Alveole getLiaisonCoupeeFromDb(AlveoleDetail alveole_detail, Alveole alveole, Alveole alveole_new){
        SQLiteResponse alveole_rows;
        // Looks for a third cell still sharing the detail, other than this cell and its new link.
        // That cell is loaded with its full detail and its masque so it can be saved on its own.
        String condition = "alveoles_details='" + alveole_detail.id + "' AND id!='" + alveole.id + "' AND id!='" + alveole_new.id + "'";
        alveole_rows = databaseHelper.getRows(condition, "id ASC", 1);
        if (alveole_rows.moveToFirst()) {
            Alveole alveole_liee = new Alveole(alveole_rows);
            alveole_liee.alveoleDetail = AlveoleDetail.getByIdFromDb(alveole_rows.getInt("alveoles_details"), null, true);
            alveole_liee.masque = Masque.getLiaisonByIdFromDb(alveole_rows.getInt("masques"));
            alveole_rows.close();
            return alveole_liee;
        }
        alveole_rows.close();
        return null;
    }

    public void deleteFromDb() {
        // Removes only this row; the detail it points to is left in place.
        databaseHelper.deleteRowById(id);
    }

    public static void deleteByMasqueFromDb(Masque masque) {
        // Deletes every cell row of the masque in one statement, without touching details.
        databaseHelper.deleteRows("masques='" + masque.id + "'");
    }

    public static void deleteGroupFromDb(String condition) {
        databaseHelper.deleteRows(condition);
    }

    public static void deleteAllFromDb() {
        // Clears this table and then the whole detail table.
        databaseHelper.truncateTable();
        AlveoleDetail.deleteAllFromDb();
    }

    public int[] saveToDb(Masque masque) {
        // Without a masque nothing is written and null is returned, because the row needs a
        // masques value.
        if(masque == null)
            return null;

        // Ids from -1 down to -1000000 get the helper's next decremental id; any other id is kept.
        if(id < 0 && id > -1000001)
            id = databaseHelper.getNextDecrementalId();
        // Row
        ContentValues alveole_row = new ContentValues();
        alveole_row.put("id", id);
        alveole_row.put("numero", Numero);
        alveole_row.put("x", X);
        alveole_row.put("y", Y);
        alveole_row.put("masques", masque.id);

        // AlveoleDetail
        if(getAlveoleDetail() != null){
            // The detail is saved before its id is put in the row, so the row stores the id after
            // saving.
            getAlveoleDetail().saveToDb();
            alveole_row.put("alveoles_details", getAlveoleDetail().id);
        }else if(getMasque() != null){ // Masque lié
            // A cell without a detail but with a linked masque saves that masque with its own
            // support; its alveoles_details column is left unset, which the schema allows.
            getMasque().saveToDb(getMasque().getSupport());
        }

        // The row is written before the link checks, so a cell with no detail or no linked cells
        // is still saved.
        databaseHelper.saveRow(alveole_row);

        if(getAlveoleDetail() == null || getAlveoleDetail().getAveolesLiees().length == 0)
            return null;

        // Get Liaison
        Alveole alveole_liee = getAlveoleDetail().getAveolesLiees()[0];
        // Searched with this cell and the first linked cell excluded, so any match is a third cell
        // on the same detail.
        Alveole alveole_coupee = getLiaisonCoupeeFromDb(getAlveoleDetail(), this, alveole_liee);
        if(alveole_coupee != null){
            AlveoleDetail alveole_detail = alveole_coupee.getAlveoleDetail();
            // The detail and all its cable, tube and tube-cable ids are reset to -1 before saving.
            alveole_detail.id = -1;
            for (CableAlveole cable : alveole_detail.getCables())
                cable.id = -1;
            for (Tube tube : alveole_detail.getTubes()) {
                tube.id = -1;
                for (CableTube cable_tube : tube.getCables())
                    cable_tube.id = -1;
            }
            alveole_detail.saveToDb();
            // Save Masque
            Masque masque_coupee = alveole_coupee.getMasque();
            // Saving the third cell stores the detail's id after it was saved into its row. The
            // result is the two support ids in ascending order, e.g. supports 42 and 17 give {17,
            // 42}.
            alveole_coupee.saveToDb(masque_coupee);
            // Scan ID
            return new int[]{Math.min(masque_coupee.support.id, alveole_liee.getMasque().support.id),Math.max(masque_coupee.support.id, alveole_liee.getMasque().support.id)};
        }
        return null;
    }

    public static void changeId(int id_old, int id_new) {
        // Only the id column is rewritten; rows referencing the cell are not touched here.
        if(id_old != id_new)
            databaseHelper.changeFieldValue("id", id_old, id_new);
    }

    public static void changeMasqueId(int id_old, int id_new) {
        // Moves every cell of the old masque to the new masque id.
        databaseHelper.changeFieldValue("masques", id_old, id_new);
    }

    public static void changeAlveoleDetailId(int id_old, int id_new) {
        // Every cell sharing the old detail id is pointed at the new one, so shared links are
        // kept.
        databaseHelper.changeFieldValue("alveoles_details", id_old, id_new);
    }

    //********************** SQLite Helper **********************

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();

    /**
     * A single static instance serves the "alveoles" table in "Alveole.db". alveoles_details is
     * the only nullable column, and both masques and alveoles_details are declared as
     * foreign-table columns.
     */
    public static class DatabaseHelper extends SQLiteHelper {

        DatabaseHelper(){
            super("Alveole.db", "alveoles",
                    "id INT PRIMARY KEY, " +
                            "numero INT(4) NOT NULL, " +
                            "x INT(4) NOT NULL, " +
                            "y INT(4) NOT NULL, " +
                            "masques INT NOT NULL, " +
                            "alveoles_details INT NULL",
                    // Foreign tables
                    new String[]{"masques", "alveoles_details"});
        }
    }
}
