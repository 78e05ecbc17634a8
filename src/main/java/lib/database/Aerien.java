/*
 * Models an aerial span (Aerien) hung from a support, holding its number, type, angle, saved angle
 * and an array of Nappe entries. An instance is built in one of three ways: fresh with six empty
 * nappes, from JSON with an optional linked support object, or from a row of the "aeriens" table
 * through the nested DatabaseHelper. saveToDb writes the row first, then does one of two things.
 * It either saves the linked support and stops, or it saves every nappe and deletes the stored
 * nappes of this span that are no longer in the array. Static id-change methods rewrite ids in
 * this table and pass span id changes on to the nappe rows.
 */
package lib.database;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import valraro.netcom.software.ControllerActivity;

import java.util.ArrayList;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;

public class Aerien {
    public int id;
    public int Numero;
    public String balType;
    public int Angle;
    public int AngleSaved;

    /**
     * Every constructor and loader sets this to the current date-time from Function.getDateTime();
     * it is never read back from JSON or from the table.
     */
    public String Modifier;
    public Administrateur Modificateur;

    public Nappe[] nappes;
    public SupportLight support; // Support lié, renseigné en mode transfert (Json) ou pour les liaisons

    //********************** Constructor **********************

    public Aerien(int id, int numero, String bal_type, int angle, int angle_saved, Administrateur modificateur) {
        Database database = Database.getInstance();
        this.id = id;
        Numero = numero;
        balType = bal_type;
        Angle = angle;
        AngleSaved = angle_saved;

        Modifier = Function.getDateTime();
        Modificateur = modificateur;

        // Six nappes vides par défaut, noms des nappes 6 à 1
        int[] nappes_id = new int[6];
        // Each slot gets its own random id, and the NappeDetail is built with that same id, so a
        // nappe and its detail share one id.
        for(int i=0; i < nappes_id.length; i++)
            nappes_id[i] = SQLiteHelper.getRandomId();
        nappes = new Nappe[6];
        for(int i=0; i < nappes.length; i++) {
            // Names are looked up in reverse, so index 0 gets nappe name 6 and index 5 gets name
            // 1; every nappe starts with the first entry of database.poteauNappeArmements.
            nappes[i] = new Nappe(nappes_id[i],
                    new NappeDetail(nappes_id[i], database.getNappeNomById(6 - i), "", 0, 0, 0.0, 0.0, 0, 0, ""), 0.0, 0, 0,
                    database.poteauNappeArmements[0].nom);
        }
    }

    //********************** Getters **********************

    public SupportLight getSupport() {
        return support;
    }

    public Nappe[] getNappes() {
        return nappes;
    }

    /**
     * Adds one id for each nappe that has at least one linked nappe, taken from the support of
     * that first linked nappe's span. Nothing removes duplicates, so two nappes linked to the same
     * support add its id twice.
     */
    public ArrayList<Integer> getSupportsLies(){
        ArrayList<Integer> supports_id = new ArrayList<>();
        for(Nappe nappe : getNappes()) {
            Nappe[] nappes_liees = nappe.getNappeDetail().getNappesLiees();
            if(nappes_liees.length > 0) { // Récuperer ce qui vient du support lié
                supports_id.add(nappes_liees[0].getAerien().getSupport().id);
            }
        }
        return supports_id;
    }

    @NonNull
    @Override
    public String toString() {
        // A span numbered 0 shows as an empty string; Numero 3 gives "Aérien 3".
        if(Numero == 0)
            return "";
        else
            return "Aérien " + Numero;
    }

    public String toString(SupportLight support) {
        // A support whose type id is 5 labels the span by its type instead of its number, e.g.
        // "Adduction " followed by balType.
        if(support.getSupportType().id == 5){
            return "Adduction " + balType;
        }
        else{
            return toString();
        }
    }

    public void changeAngle(SupportLight support) {
        // Requires nappe 0 to have at least one linked nappe whose span has a support; the angle
        // is measured from the given support toward that one.
        Angle = support.getAngle(getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport());
    }

    public void changeDistance(SupportLight support) {
        // The distance comes from the same linked support that changeAngle uses, and it is applied
        // to all nappes.
        double distance = support.getDistance(getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport());
        for( Nappe nappe :  getNappes()){
            NappeDetail nappe_detail = nappe.getNappeDetail();
            // A length is overwritten only while it still equals its saved value. Example:
            // Longueur 40, saved 40, distance 55 gives 55 and 55. Longueur 42, saved 40 keeps 42
            // and only the saved value becomes 55.
            if(nappe_detail.Longueur == nappe_detail.LongueurSaved) {
                nappe_detail.Longueur = distance;
            }
            nappe_detail.LongueurSaved = distance;
        }

    }

    //********************** Json Functions **********************

    public Aerien(JSONObject json_aerien){
        fromJson(json_aerien);
    }

    public void fromJson(JSONObject json_aerien){
        Database database = Database.getInstance();
        try {
            id = json_aerien.getInt("id");
            Numero = json_aerien.getInt("numero");
            balType  = json_aerien.getString("bal_type");
            Angle = json_aerien.getInt("angle");
            AngleSaved = json_aerien.getInt("angle_s");

            Modifier = Function.getDateTime();
            // The modifier is always the current database user, not anything carried in the JSON.
            Modificateur = database.User;

            // Reset before the optional "nappes" key, so JSON without that key leaves zero nappes
            // instead of keeping the previous array.
            nappes = new Nappe[0];
            if(json_aerien.has("nappes"))
                setNappes(json_aerien.getJSONArray("nappes"));
            if(json_aerien.has("supports_object"))
                support = new SupportLight(json_aerien.getJSONObject("supports_object"));
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Aerien",e);
            e.printStackTrace();
        }
    }

    public void setNappes(JSONArray json_nappes) {
        try {
            // If an element fails to parse, the exception is logged and the slots from that index
            // onward stay null.
            nappes = new Nappe[json_nappes.length()];
            for(int i=0; i < json_nappes.length(); i++)
                nappes[i] = new Nappe(json_nappes.getJSONObject(i));
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Aerien",e);
            e.printStackTrace();
        }
    }

    /**
     * scans_id maps a type name to old-to-new id pairs. Only ids present under "Nappe" are
     * renamed, but every nappe is still asked to refresh its own children.
     */
    public void refreshChildId(ArrayMap<String,ArrayMap<Integer,Integer>> scans_id) {
        ArrayMap<Integer,Integer> nappes_id = scans_id.get("Nappe");
        for(Nappe nappe : nappes){
            if(nappes_id.containsKey(nappe.id)){
                nappe.id = nappes_id.get(nappe.id);
            }
            nappe.refreshChildId(scans_id);
        }
    }

    public JSONObject toJson(){
        JSONObject json_aerien = new JSONObject();
        try {
            json_aerien.put("id", id);
            json_aerien.put("numero", Numero);
            json_aerien.put("bal_type", balType);
            json_aerien.put("angle", Angle);
            json_aerien.put("angle_s", AngleSaved);

            json_aerien.put("modifier", Modifier);
            // Only the user's Id is stored, and the linked support is not written, so toJson and
            // fromJson are not symmetric.
            json_aerien.put("modificateur", Modificateur.Id);

            JSONArray json_nappes = new JSONArray();
            for(Nappe nappe : getNappes())
                json_nappes.put(nappe.toJson());
            json_aerien.put("nappes", json_nappes);
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Aerien",e);
            e.printStackTrace();
        }
        return json_aerien;
    }

    //********************** SQLite Database Functions **********************

    public Aerien( SQLiteResponse aerien_row) {
        fromDatabase(aerien_row);
    }

    /**
     * Loads only the scalar columns; nappes start empty and the support stays unset unless a
     * caller such as getFullFromDb or getLiaisonByIdFromDb fills them.
     */
    public void fromDatabase(SQLiteResponse aerien_row) {
        Database database = Database.getInstance();

        id = aerien_row.getInt("id");
        Numero = aerien_row.getInt("numero");
        balType  = aerien_row.getString("bal_type");
        Angle = aerien_row.getInt("angle");
        AngleSaved = aerien_row.getInt("angle_s");

        Modifier = Function.getDateTime();
        Modificateur = database.User;

        nappes = new Nappe[0];
    }

    /**
     * The span is built first so Nappe.getByAerienFromDb can receive it as the parent of the
     * loaded nappes.
     */
    private static Aerien getFullFromDb(SQLiteResponse aerien_row) {
        Aerien aerien = new Aerien(aerien_row);
        // Nappes
        aerien.nappes = Nappe.getByAerienFromDb(aerien, true);
        return aerien;
    }

    /**
     * The cursor is closed on both paths; an id with no row returns null.
     */
    public static Aerien getByIdFromDb(int id, boolean full) {
        SQLiteResponse aerien_rows;
        aerien_rows = databaseHelper.getRows("id='"+String.valueOf(id)+"'",  "id asc");
        if (aerien_rows.moveToFirst()) {
            Aerien aerien;
            if(full){
                aerien = getFullFromDb(aerien_rows);
            }else{
                aerien = new Aerien(aerien_rows);
            }
            aerien_rows.close();
            return aerien;
        }
        aerien_rows.close();
        return null;
    }

    public static Aerien[] getAllFromDb(boolean full) {
        return getFromDb(null, full);
    }

    public static Aerien[] getFromDb(String condition, boolean full) {
        SQLiteResponse aerien_rows;
        // A null condition loads every row, ordered by numero; the array is sized from the row
        // count before iterating.
        aerien_rows = databaseHelper.getRows(condition,  "numero ASC");
        Aerien[] aeriens = new Aerien[aerien_rows.getCount()];
        int i=0;
        while (aerien_rows.moveToNext()) {
            if(full) {
                aeriens[i] = getFullFromDb(aerien_rows);
            }else{
                aeriens[i] = new Aerien(aerien_rows);
            }
            i++;
        }
        aerien_rows.close();
        return aeriens;
    }

    public static Aerien getLastEditFromDb() {
        SQLiteResponse aerien_rows;
        // Takes the single row with the highest edit_time and attaches its support, but leaves
        // nappes empty.
        aerien_rows = databaseHelper.getRows(null, "edit_time DESC", 1);
        if (aerien_rows.moveToFirst()) {
            Aerien aerien = new Aerien(aerien_rows);
            aerien.support = SupportLight.getByIdFromDb(aerien_rows.getInt("supports"));
            aerien_rows.close();
            return aerien;
        }
        aerien_rows.close();
        return null;
    }

    /**
     * Same light load as by id, plus the support from the "supports" column, for use as the far
     * end of a link.
     */
    public static Aerien getLiaisonByIdFromDb(int id_aerien){
        SQLiteResponse aerien_rows;
        aerien_rows = databaseHelper.getRows("id='"+String.valueOf(id_aerien)+"'", "id ASC");
        if (aerien_rows.moveToFirst()) {
            Aerien aerien = new Aerien(aerien_rows);
            aerien.support = SupportLight.getByIdFromDb(aerien_rows.getInt("supports"));
            aerien_rows.close();
            return aerien;
        }
        aerien_rows.close();
        return null;
    }

    /**
     * Nappes go first, while this span's id still identifies them.
     */
    public void deleteFromDb() {
        Nappe.deleteByAerienFromDb(this);
        databaseHelper.deleteRowById(id);
    }

    public static void deleteGroupFromDb(String condition) {
        // Loads light objects only to call deleteFromDb on each, so the nappes of every matching
        // span are also removed.
        Aerien[] aeriens = getFromDb(condition, false);
        for(Aerien aerien : aeriens){
            aerien.deleteFromDb();
        }
    }

    /**
     * Clears this table and then every nappe in the nappe table, not only those of existing spans.
     */
    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
        // Delete all Nappes
        Nappe.deleteAllFromDb();
    }

    /**
     * With no support nothing is written and an empty map is returned, because the row needs a
     * supports value.
     */
    public ArrayMap<String, int[]> saveToDb(SupportLight support) {
        if(support == null)
            return new ArrayMap<>();

        // Ids from -1 down to -1000000 are replaced with the helper's next decremental id; other
        // ids, including positive ones, are saved as they are.
        if(id < 0 && id > -1000001)
            id = databaseHelper.getNextDecrementalId();
        // Row
        ContentValues aerien_row = new ContentValues();
        aerien_row.put("id", id);
        aerien_row.put("numero", Numero);
        aerien_row.put("bal_type", balType);
        aerien_row.put("angle", Angle);
        aerien_row.put("angle_s", AngleSaved);
        aerien_row.put("supports", support.id);
        // edit_time is in whole seconds and drives getLastEditFromDb.
        aerien_row.put("edit_time", System.currentTimeMillis() / 1000);
        // Database
        databaseHelper.saveRow(aerien_row);

        // Supports Liaisons
        if(getSupport() != null){
            // A span carrying a linked support only saves that support and returns early, so its
            // nappes are neither saved nor pruned.
            getSupport().saveToDb(false);
            return new ArrayMap<>();
        }

        // Nappes
        ArrayMap<String, int[]> nappes_scan = new ArrayMap<>();
        int[] nappe_result;

        // Delete old Nappes
        String condition_nappes = "aeriens='" + id + "'";
        if(getNappes().length > 0) {
            StringBuilder id_list = new StringBuilder();
            for (Nappe nappe : getNappes()) {
                // Each nappe is saved before its id is appended, so the list holds the id the save
                // may have assigned. A non-null result is keyed by its first two values, e.g. {3,
                // 8, ...} gives "3_8".
                nappe_result = nappe.saveToDb(this);
                if(nappe_result != null){
                    nappes_scan.put(nappe_result[0] + "_" + nappe_result[1], nappe_result);
                }
                id_list.append(",").append(nappe.id);
            }
            // substring(1) drops the leading comma. With nappe ids 12 and 15 on span 7 the
            // condition becomes "aeriens='7' AND id NOT IN (12,15)".
            condition_nappes += " AND id NOT IN (" + id_list.substring(1) + ")";
        }
        // With no nappes the condition stays "aeriens='<id>'", so all stored nappes of this span
        // are deleted.
        Nappe.deleteGroupFromDb(condition_nappes);

        return nappes_scan;
    }

    public static void changeId(int id_old, int id_new) {
        // Nappes are updated with the new span id so they stay attached after the rename.
        if(id_old != id_new) {
            databaseHelper.changeFieldValue("id", id_old, id_new);
            Nappe.changeAerienId(id_old, id_new);
        }
    }

    public static void changeSupportId(int id_old, int id_new) {
        // Every span row pointing to the old support id is moved to the new one.
        databaseHelper.changeFieldValue("supports", id_old, id_new);
    }
    //********************** SQLite Helper **********************

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();

    /**
     * A single static instance serves all queries on the "aeriens" table in "Aerien.db";
     * "supports" is declared as its foreign-table column.
     */
    public static class DatabaseHelper extends SQLiteHelper {

        DatabaseHelper(){
            super("Aerien.db", "aeriens",
                    "id INT PRIMARY KEY, " +
                            "numero INT(2) NOT NULL, " +
                            "bal_type VARCHAR(30) NOT NULL, " +
                            "angle INT(3) NOT NULL, " +
                            "angle_s INT(3) NOT NULL, " +
                            "supports INT NOT NULL, " +
                            "edit_time INT NOT NULL",
                    // Foreign tables
                    new String[]{"supports"});
        }
    }
}
