/*
 * Maps rows of the nappes SQLite table to Nappe objects and back, and converts them to and from
 * JSON. A row read alone fills only scalar fields through fromDatabase. The static loaders then
 * attach a NappeDetail via NappeDetail.getByIdFromDb or an Aerien via Aerien.getLiaisonByIdFromDb,
 * reading the link columns before closing the cursor. NappeDetail loads the nappes that share it
 * back through this class, and the excluded nappe and simplified flag decide how many it loads.
 * saveToDb writes the detail before the nappe row so the detail's final id goes into
 * nappes_details.
 */
package lib.database;

import android.content.ContentValues;

import androidx.collection.ArrayMap;

import valraro.netcom.software.ControllerActivity;

import java.util.Arrays;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Natural ordering used by Arrays.sort in getFromDb and getByAerienFromDb; compareTo casts its
 * argument to Nappe, so only Nappe arrays can be sorted with it.
 */
public class Nappe implements Comparable {

    /**
     * One helper bound to table nappes in Nappe.db, shared by every instance and static method of
     * this class.
     */
    private static final DatabaseHelper databaseHelper = new DatabaseHelper();

    public int id;
    /**
     * Set by fromJson when nappes_details_object is present, or by the static loaders;
     * fromDatabase leaves it null.
     */
    public NappeDetail nappeDetail;
    /**
     * No field constructor sets this; fromJson and the liaison loaders do, and saveToDb writes the
     * aeriens column from its parameter rather than from this field.
     */
    public Aerien aerien;
    public double hauteurAccrochage;
    public int traverseAPoser;
    public int ancrage;
    public String armement;

    public Nappe(int id, NappeDetail nappeDetail, double hauteurAccrochage, int traverseAPoser, int ancrage, String armement) {
        this.id = id;
        this.nappeDetail = nappeDetail;
        this.hauteurAccrochage = hauteurAccrochage;
        this.traverseAPoser = traverseAPoser;
        this.ancrage = ancrage;
        this.armement = armement;
    }

    public NappeDetail getNappeDetail() {
        return this.nappeDetail;
    }

    public Aerien getAerien() {
        return this.aerien;
    }

    @Override
    public int compareTo(Object o) {
        // Higher nappe nom ids sort first and equal ids compare as 0. Nappes without nappeDetail
        // sort after the others. A set nappeDetail needs its nappeNom set.
        boolean hasDetail = getNappeDetail() != null;
        boolean otherHasDetail = ((Nappe) o).getNappeDetail() != null;
        // Reached when either side lacks a detail; example: this without detail against other with
        // one gives Boolean.compare(true, false) = 1, so this sorts after.
        if (!hasDetail || !otherHasDetail) {
            return Boolean.compare(otherHasDetail, hasDetail);
        }

        // Arguments are swapped for descending order: this with nom id 3 against other with 7
        // gives compare(7, 3) = 1, so 7 comes first.
        return Integer.compare(((Nappe) o).getNappeDetail().getNappeNom().id, getNappeDetail().getNappeNom().id);
    }

    @Override
    public String toString() {
        // Needs nappeDetail and its nappeNom set.
        return "Nappe " + getNappeDetail().getNappeNom().nom;
    }

    //# JSON

    public Nappe(JSONObject nappe) {
        this.fromJson(nappe);
    }

    public void fromJson(JSONObject nappe) {
        try {
            this.id = nappe.getInt("id");
            // hauteur_accrochage arrives as a string and is parsed; a non-numeric value throws
            // NumberFormatException, which the JSONException catch below does not cover.
            this.hauteurAccrochage = Double.parseDouble(nappe.getString("hauteur_accrochage"));
            this.traverseAPoser = nappe.getInt("traverse_a_poser");
            this.ancrage = nappe.getInt("ancrage");
            this.armement = nappe.getString("armement");
            if (nappe.has("nappes_details_object")) {
                this.nappeDetail = new NappeDetail(nappe.getJSONObject("nappes_details_object"));
            }
            if (nappe.has("aeriens_object")) {
                this.aerien = new Aerien(nappe.getJSONObject("aeriens_object"));
            }
        } catch (JSONException e) {
            // A missing or mistyped key stops parsing there: fields read before it keep their
            // values, later ones keep defaults, and the error is logged instead of thrown.
            ControllerActivity.createLogFile("Database.Nappe", e);
            e.printStackTrace();
        }
    }

    /**
     * Replaces the detail id through the old-to-new map under key NappeDetail, then lets the
     * detail do the same for its cables; needs nappeDetail set and that key present.
     */
    public void refreshChildId(ArrayMap<String, ArrayMap<Integer, Integer>> reference) {
        ArrayMap<Integer, Integer> referenceNappOldNappNew = reference.get("NappeDetail");
        if (referenceNappOldNappNew.containsKey(this.nappeDetail.id)) {
            this.nappeDetail.id = referenceNappOldNappNew.get(this.nappeDetail.id);
        }
        this.nappeDetail.refreshChildId(reference);
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("id", this.id);
            if (this.getNappeDetail() != null) {
                data.put("nappes_details_object", this.getNappeDetail().toJson());
            }
            if (this.getAerien() != null) {
                // Only the aerien id is written, under aeriens, whereas fromJson reads a whole
                // object under aeriens_object.
                data.put("aeriens", this.getAerien().id);
            }
            data.put("hauteur_accrochage", this.hauteurAccrochage);
            data.put("traverse_a_poser", this.traverseAPoser);
            data.put("ancrage", this.ancrage);
            data.put("armement", this.armement);
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Nappe", e);
            e.printStackTrace();
        }

        return data;
    }

    //# SQLITE

    public Nappe(SQLiteResponse item) {
        this.fromDatabase(item);
    }

    /**
     * Scalar columns only; callers link nappeDetail and aerien from the nappes_details and aeriens
     * columns of the same row.
     */
    public void fromDatabase(SQLiteResponse item) {
        this.id = item.getInt("id");
        this.hauteurAccrochage = item.getDouble("hauteur_accrochage");
        this.traverseAPoser = item.getInt("traverse_a_poser");
        this.ancrage = item.getInt("ancrage");
        this.armement = item.getString("armement");
    }

    public static Nappe getByIdFromDb(int id) {
        // Returns the first matching row, without detail or aerien.
        SQLiteResponse results = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if (!results.moveToFirst()) {
            results.close();
            return null;
        }
        Nappe item = new Nappe(results);
        results.close();

        return item;
    }

    public static Nappe[] getAllFromDb() {
        return getFromDb(null);
    }

    public static Nappe[] getFromDb(String where) {
        SQLiteResponse results = databaseHelper.getRows(where, "id ASC");
        // The array is sized from the row count, and moveToNext fills each slot once.
        Nappe[] items = new Nappe[results.getCount()];
        int i = 0;
        while (results.moveToNext()) {
            items[i] = new Nappe(results);
            i++;
        }
        results.close();

        // Rows here have no nappeDetail, so every compareTo returns 0, and because Arrays.sort on
        // objects is stable the id ASC order stays.
        Arrays.sort(items);

        return items;
    }

    public static Nappe[] getByAerienFromDb(Aerien aerien, boolean simplified) {
        SQLiteResponse results = databaseHelper.getRows("aeriens='" + aerien.id + "'", "id ASC");
        Nappe[] items = new Nappe[results.getCount()];
        int i = 0;
        while (results.moveToNext()) {
            items[i] = new Nappe(results);
            // Passes the nappe itself as excluded, so its detail loads the other nappes sharing it
            // rather than this one.
            items[i].nappeDetail = NappeDetail.getByIdFromDb(results.getInt("nappes_details"), items[i], simplified);
            i++;
        }
        results.close();

        // Orders by nappe nom id, highest first, with detail-less nappes last.
        Arrays.sort(items);

        return items;
    }

    /**
     * Returns the lowest-id nappe sharing the detail other than exlcudedNappe; with null it may
     * return any sharer, the caller included.
     */
    public static Nappe getLiaisonFromDb(NappeDetail nappeDetail, Nappe exlcudedNappe) {
        String where = "nappes_details='" + nappeDetail.id + "'";

        if (exlcudedNappe != null) {
            where += " AND id!='" + exlcudedNappe.id + "'";
        }

        SQLiteResponse results = databaseHelper.getRows(where, "id ASC");
        if (!results.moveToFirst()) {
            results.close();
            return null;
        }
        Nappe item = new Nappe(results);
        // Read from the aeriens column before results is closed.
        item.aerien = Aerien.getLiaisonByIdFromDb(results.getInt("aeriens"));
        results.close();

        return item;
    }

    public static Nappe[] getLiaisonsFromDb(NappeDetail nappeDetail) {
        SQLiteResponse results = databaseHelper.getRows("nappes_details='" + nappeDetail.id + "'", "id ASC");
        Nappe[] items = new Nappe[results.getCount()];
        int i = 0;
        while (results.moveToNext()) {
            items[i] = new Nappe(results);
            items[i].aerien = Aerien.getLiaisonByIdFromDb(results.getInt("aeriens"));
            i++;
        }
        results.close();

        // Left in id ASC order, unsorted.
        return items;
    }

    public static Nappe getLiaisonCoupeeFromDb(NappeDetail nappeDetail, Nappe exlcudedNappeA, Nappe exlcudedNappeB) {
        // Limit 1 picks the lowest-id third nappe sharing the detail; both excluded nappes must be
        // non-null.
        SQLiteResponse results = databaseHelper.getRows("nappes_details='" + nappeDetail.id + "' AND id!='" + exlcudedNappeA.id + "' AND id!='" + exlcudedNappeB.id + "'", "id ASC", 1);
        if (!results.moveToFirst()) {
            results.close();
            return null;
        }

        Nappe item = new Nappe(results);
        // Loaded with null excluded and simplified true, so getFullFromDb leaves its nappes empty.
        item.nappeDetail = NappeDetail.getByIdFromDb(results.getInt("nappes_details"), null, true);
        item.aerien = Aerien.getLiaisonByIdFromDb(results.getInt("aeriens"));
        results.close();

        return item;
    }

    public void deleteFromDb() {
        databaseHelper.deleteRowById(this.id);
    }

    public static void deleteByAerienFromDb(Aerien aerien) {
        databaseHelper.deleteRows("aeriens='" + aerien.id + "'");
    }

    public static void deleteGroupFromDb(String group) {
        databaseHelper.deleteRows(group);
    }

    /**
     * Also empties nappes_details and, through NappeDetail, the cable table.
     */
    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();

        NappeDetail.deleteAllFromDb();
    }

    /**
     * Returns null when aerienA is null or no third nappe shares the detail; otherwise the two
     * support ids of the split link, smallest first.
     */
    public int[] saveToDb(Aerien aerienA) {
        if (aerienA == null) {
            return null;
        }

        int[] cutLink = null;

        // Ids from -1 down to -1000000 are replaced by getNextDecrementalId; zero, positive ids
        // and ids at or below -1000001 are written unchanged.
        if (this.id < 0 && this.id > -1000001) {
            this.id = databaseHelper.getNextDecrementalId();
        }

        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("aeriens", aerienA.id);
        values.put("hauteur_accrochage", this.hauteurAccrochage);
        values.put("traverse_a_poser", this.traverseAPoser);
        values.put("ancrage", this.ancrage);
        values.put("armement", this.armement);
        // The detail is saved first so that an id newly assigned by its own range check is the one
        // written into nappes_details; without a detail the aerien is saved instead and
        // nappes_details stays out of values.
        if (this.getNappeDetail() != null) {
            this.getNappeDetail().saveToDb();
            values.put("nappes_details", this.getNappeDetail().id);
        } else if (this.getAerien() != null) {
            this.getAerien().saveToDb(this.getAerien().getSupport());
        }
        databaseHelper.saveRow(values);

        // When the detail links a nappe B and a third nappe C also points at it, C gets its own
        // copy of the detail and is saved against it.
        if (this.getNappeDetail() != null && this.getNappeDetail().getNappesLiees().length > 0) {
            Nappe nappeB = this.getNappeDetail().getNappesLiees()[0];
            Nappe nappeC = getLiaisonCoupeeFromDb(this.getNappeDetail(), this, nappeB);
            if (nappeC != null) {
                NappeDetail tmpND = nappeC.getNappeDetail();
                // Force to create new NappeDetail ID && cables
                tmpND.id = -1;
                for (CableNappe cn: tmpND.getCables()) {
                    cn.id = -1;
                }
                tmpND.saveToDb();
                // C's detail was loaded with no linked nappes, so this nested save skips the split
                // check and returns null. Example: supports 12 for C and 5 for B give cutLink {5,
                // 12}.
                nappeC.saveToDb(nappeC.getAerien());
                // Support ids of the split liaison, smallest first
                cutLink = new int[]{
                        Math.min(nappeC.getAerien().support.id, nappeB.getAerien().support.id),
                        Math.max(nappeC.getAerien().support.id, nappeB.getAerien().support.id)};
            }
        }

        return cutLink;
    }

    public static void changeId(int oldId, int newId) {
        if (oldId != newId) {
            // Equal ids cause no write.
            databaseHelper.changeFieldValue("id", oldId, newId);
        }
    }

    public static void changeAerienId(int oldId, int newId) {
        databaseHelper.changeFieldValue("aeriens", oldId, newId);
    }

    public static void changeNappeDetailId(int oldId, int newId) {
        databaseHelper.changeFieldValue("nappes_details", oldId, newId);
    }

    /**
     * Schema of table nappes; the trailing array names the link columns aeriens and
     * nappes_details.
     */
    public static class DatabaseHelper extends SQLiteHelper {

        DatabaseHelper() {
            super(
                    "Nappe.db",
                    "nappes",
                    "id INT PRIMARY KEY, " +
                            "aeriens INT NOT NULL, " +
                            "nappes_details INT NULL, " +
                            "hauteur_accrochage FLOAT NOT NULL, " +
                            "traverse_a_poser INT(1) NOT NULL, " +
                            "ancrage INT(1) NOT NULL, " +
                            "armement VARCHAR(30) NOT NULL",

                    new String[] {"aeriens", "nappes_details"}
            );
        }
    }
}
