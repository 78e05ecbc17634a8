/*
 * Maps a row of the nappes_details table, together with its cables, reservations and the nappes
 * that share it, to a NappeDetail and back, and converts it to and from JSON. fromDatabase reads
 * the scalar columns and fetches the photo column with a separate query. getFullFromDb then
 * attaches cables, top-level reservations and linked nappes, and the excluded nappe and simplified
 * flag choose which linked nappes. saveToDb writes the row, then each linked nappe, then each
 * cable while deleting cable rows no longer listed, then each reservation. changeId carries an id
 * change into the nappe, cable and reservation tables that store it.
 */
package lib.database;

import android.content.ContentValues;

import androidx.collection.ArrayMap;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;
import lib.database.utils.IPhotosToJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * toJsonPhoto builds a separate per-photo payload; toJson leaves both photo fields out.
 */
public class NappeDetail implements IPhotosToJson {

    /**
     * One helper bound to table nappes_details in NappeDetail.db, shared by every instance and
     * static method.
     */
    private static final DatabaseHelper databaseHelper = new DatabaseHelper();

    public int id;
    public NappeNom nappeNom;
    /**
     * Other nappes sharing this detail; getName, toJson and Nappe.saveToDb read only index 0.
     */
    public Nappe[] nappes;
    public int Branchement;
    public int Sature;
    public String Liaison;
    public double Longueur;
    public double LongueurSaved;
    public int TraverseeRoute;
    public int ReleveFleches;
    /**
     * PhotoFleches is set from JSON or the constructor, PhotoFleches64 only from the database, and
     * saveToDb writes only PhotoFleches64 to photo_fleches.
     */
    public String PhotoFleches;
    public String PhotoFleches64;
    public CableNappe[] cables;
    public Reservation[] reservations;

    public NappeDetail(int id, NappeNom nappeNom, String liaison, int branchement, int sature, double longueur, double longueurSaved, int traverseeRoute, int releveFleches, String photoFleches) {
        this.id = id;
        this.nappeNom = nappeNom;
        this.Liaison = liaison;
        this.Branchement = branchement;
        this.Sature = sature;
        this.Longueur = longueur;
        this.LongueurSaved = longueurSaved;
        this.TraverseeRoute = traverseeRoute;
        this.ReleveFleches = releveFleches;
        this.PhotoFleches = photoFleches;
        // Empty arrays, not null, so the getters and the loops over children work before anything
        // is attached.
        this.cables = new CableNappe[0];
        this.nappes = new Nappe[0];
        this.reservations = new Reservation[0];
    }

    public NappeNom getNappeNom() {
        return this.nappeNom;
    }

    public Nappe[] getNappesLiees() {
        return this.nappes;
    }

    public CableNappe[] getCables() {
        return this.cables;
    }

    public Reservation[] getReservations() {
        return this.reservations;
    }

    /**
     * Walks the current support's aeriens and their nappes for one whose detail is this very
     * object, since equals is not overridden here and so compares identity. Example: aerien Numero
     * 2, nom initiale T and a support printing S1 give "A2T : S1". Returns an empty string when no
     * nappe holds this detail.
     */
    public String getName() {
        Database db = Database.getInstance();
        for (int ia = 0; ia < db.support.getAeriens().length; ia++) {
            Aerien aerien = db.support.getAeriens()[ia];
            for (int in = 0; in < aerien.getNappes().length; in++) {
                Nappe nappe = aerien.getNappes()[in];
                if (this.equals(nappe.getNappeDetail())) {
                    String name = "A" + aerien.Numero + nappe.getNappeDetail().getNappeNom().initiale +
                            " : " + db.support.toString();
                    if (this.getNappesLiees().length > 0) {
                        // Needs the first linked nappe's aerien and its support set, which the
                        // liaison loaders in Nappe provide.
                        name += " vers " + this.getNappesLiees()[0].getAerien().getSupport().toString();
                    }

                    return name;
                }
            }
        }

        return "";
    }

    /**
     * Copies into an array one longer and appends at the end; the field then points at the new
     * array, so a reference to the old array does not see the addition.
     */
    public void addReservation(Reservation reservation) {
        Reservation[] reservations = new Reservation[this.getReservations().length + 1];

        for (int i = 0; i < this.getReservations().length; i++) {
            reservations[i] = this.getReservations()[i];
        }

        reservations[this.getReservations().length] = reservation;

        this.reservations = reservations;
    }

    /**
     * index must lie in 0..length-1 and the array must be non-empty. Example: length 3 and index 1
     * keep entries 0 and 2. An out-of-range index skips nothing and the last copy throws
     * ArrayIndexOutOfBoundsException, and an empty array throws NegativeArraySizeException.
     */
    public void removeReservation(int index) {
        Reservation[] reservations = new Reservation[this.getReservations().length - 1];

        int iOff = 0;
        for (int i = 0; i < this.getReservations().length; i++) {
            if (i == index) {
                continue;
            }

            reservations[iOff] = this.getReservations()[i];
            iOff++;
        }

        this.reservations = reservations;
    }

    //# JSON

    public NappeDetail(JSONObject nd) {
        this.fromJson(nd);
    }

    public void fromJson(JSONObject nd) {
        try {
            Database db = Database.getInstance();
            this.id = nd.getInt("id");
            // nappes_nom is resolved through the Database singleton, so its nappe noms must be
            // loaded before parsing.
            this.nappeNom = db.getNappeNomById(nd.getInt("nappes_nom"));
            this.Liaison = nd.getString("liaison");
            this.Branchement = nd.getInt("branchement");
            this.Sature = nd.getInt("sature");
            this.Longueur = Double.parseDouble(nd.getString("longueur"));
            this.LongueurSaved = Double.parseDouble(nd.getString("longueur_s"));
            this.TraverseeRoute = nd.getInt("traversee_route");
            this.ReleveFleches = nd.getInt("releve_fleches");
            this.PhotoFleches = nd.getString("photo_fleches");
            // Children are reset before the optional arrays, so an absent key leaves an empty
            // array rather than an earlier value.
            this.cables = new CableNappe[0];
            this.nappes = new Nappe[0];
            this.reservations = new Reservation[0];

            if (nd.has("nappes")) {
                this.setNappes(nd.getJSONArray("nappes"));
            }

            if (nd.has("cables_nappes")) {
                this.setCables(nd.getJSONArray("cables_nappes"));
            }

            if (nd.has("reservations")) {
                this.setReservations(nd.getJSONArray("reservations"));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.NappeDetail", e);
            e.printStackTrace();
        }
    }

    public void setCables(JSONArray cables) {
        try {
            // If an element fails to parse, the slots from that index on stay null and the error
            // is only logged; setNappes and setReservations behave the same.
            this.cables = new CableNappe[cables.length()];
            for (int i = 0; i < cables.length(); i++) {
                this.cables[i] = new CableNappe(cables.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.NappeDetail", e);
            e.printStackTrace();
        }
    }

    public void setNappes(JSONArray nappes) {
        try {
            this.nappes = new Nappe[nappes.length()];
            for (int i = 0; i < nappes.length(); i++) {
                this.nappes[i] = new Nappe(nappes.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.NappeDetail", e);
            e.printStackTrace();
        }
    }

    public void setReservations(JSONArray reservations) {
        try {
            this.reservations = new Reservation[reservations.length()];
            for (int i = 0; i < reservations.length(); i++) {
                this.reservations[i] = new Reservation(reservations.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.NappeDetail", e);
            e.printStackTrace();
        }
    }

    /**
     * Needs a CableNappe entry in reference; cable ids missing from that map keep their value.
     */
    public void refreshChildId(ArrayMap<String, ArrayMap<Integer, Integer>> reference) {
        ArrayMap<Integer, Integer> referenceCabNappOldCabNappNew = reference.get("CableNappe");
        for (CableNappe cable: this.cables) {
            if (referenceCabNappOldCabNappNew.containsKey(cable.id)) {
                cable.id = referenceCabNappOldCabNappNew.get(cable.id);
            }
        }
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("id", this.id);
            data.put("nappes_nom", this.getNappeNom().id);
            data.put("branchement", this.Branchement);
            data.put("sature", this.Sature);
            data.put("liaison", this.Liaison);
            data.put("longueur", this.Longueur);
            data.put("longueur_s", this.LongueurSaved);
            data.put("traversee_route", this.TraverseeRoute);
            data.put("releve_fleches", this.ReleveFleches);
            // Only the first linked nappe is written, as a single object under nappes.
            if (this.getNappesLiees().length > 0) {
                data.put("nappes", this.getNappesLiees()[0].toJson());
            }

            JSONArray cables = new JSONArray();
            for (int i = 0; i < this.getCables().length; i++) {
                cables.put(this.getCables()[i].toJson());
            }
            data.put("cables", cables);

            JSONArray reservations = new JSONArray();
            for (int i = 0; i < this.getReservations().length; i++) {
                // Reservations are serialised with toJson(true), cables with their plain toJson.
                reservations.put(this.getReservations()[i].toJson(true));
            }
            data.put("reservations", reservations);

        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.NappeDetail", e);
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public JSONObject toJsonPhoto(String field, String photo, String draw) {
        // The payload names class NappeDetail, the field and this id next to the photo.
        JSONObject data = new JSONObject();

        try {
            data.put("class", "NappeDetail");
            data.put("field", field);
            data.put("id", this.id);
            data.put("photo", photo);
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.NappeDetail", e);
            e.printStackTrace();
        }

        return data;
    }

    //# SQLITE

    public NappeDetail(SQLiteResponse item) {
        this.fromDatabase(item);
    }

    public void fromDatabase(SQLiteResponse item) {
        Database db = Database.getInstance();
        this.id = item.getInt("id");
        this.nappeNom = db.getNappeNomById(item.getInt("nappes_nom"));
        this.Liaison = item.getString("liaison");
        this.Branchement = item.getInt("branchement");
        this.Sature = item.getInt("sature");
        this.Longueur = item.getDouble("longueur");
        this.LongueurSaved = item.getDouble("longueur_s");
        this.TraverseeRoute = item.getInt("traversee_route");
        this.ReleveFleches = item.getInt("releve_fleches");
        // The column list given to DatabaseHelper leaves photo_fleches out, so the photo comes
        // from its own query naming that field.
        this.PhotoFleches64 = getPhotoBase64FromDb(this.id, "photo_fleches");
        this.cables = new CableNappe[0];
        this.nappes = new Nappe[0];
        this.reservations = new Reservation[0];
    }

    /**
     * Cases: null excluded and simplified loads no nappes; null excluded and full loads every
     * sharer; with an excluded nappe, simplified keeps only the other sharer, while full loads the
     * other sharer plus a second lookup.
     */
    private static NappeDetail getFullFromDb(SQLiteResponse results, Nappe excludedNappeA, boolean simplified) {
        NappeDetail item = new NappeDetail(results);

        item.cables = CableNappe.getFromDb("nappes_details='" + item.id + "'");
        // Only top-level reservations: type 3, this detail, and reservations_parent NULL.
        item.reservations = Reservation.getFromDb("reservations_type='3' AND nappes_details='" + item.id + "' AND reservations_parent IS NULL", false);

        if (excludedNappeA == null) {
            if (!simplified) {
                item.nappes = Nappe.getLiaisonsFromDb(item);
            }
        } else {
            Nappe other = Nappe.getLiaisonFromDb(item, excludedNappeA);
            if (simplified) {
                if (other != null) {
                    item.nappes = new Nappe[]{other};
                } else {
                    item.nappes = new Nappe[0];
                }
            } else {
                if (other != null) {
                    // Example: nappes 4 and 9 share the detail and 4 is excluded; other is 9, the
                    // lookup skipping 9 returns 4, giving {4, 9}.
                    item.nappes = new Nappe[]{Nappe.getLiaisonFromDb(item, other), other};
                } else {
                    // With only nappe 4 sharing it and 4 excluded, other is null and the
                    // unfiltered lookup returns 4 itself, giving {4}.
                    item.nappes = new Nappe[]{Nappe.getLiaisonFromDb(item, null)};
                }
            }
        }

        return item;
    }

    public static NappeDetail getByIdFromDb(int id, Nappe excludedNappeA, boolean simplified) {
        SQLiteResponse results = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if (!results.moveToFirst()) {
            results.close();
            return null;
        }
        NappeDetail item = getFullFromDb(results, excludedNappeA, simplified);
        results.close();

        return item;
    }

    public static String getPhotoBase64FromDb(int id, String field) {
        // Selects only the requested field; returns null when no row has this id.
        SQLiteResponse results = databaseHelper.getRows("id='" + String.valueOf(id) + "'", new String[]{field}, "id asc", 0, 0);

        if (!results.moveToFirst()) {
            results.close();
            return null;
        }

        String photoBase64 = results.getString(field);
        results.close();

        return photoBase64;
    }

    public static NappeDetail[] getAllFromDb(Nappe excludedNappeA, boolean simplified) {
        return getFromDb(null, excludedNappeA, simplified);
    }

    /**
     * Unsorted, in id ASC order; each row costs extra queries for cables, reservations and linked
     * nappes.
     */
    public static NappeDetail[] getFromDb(String where, Nappe excludedNappeA, boolean simplified) {
        SQLiteResponse results = databaseHelper.getRows(where, "id ASC");
        NappeDetail[] items = new NappeDetail[results.getCount()];
        int i = 0;
        while (results.moveToNext()) {
            items[i] = getFullFromDb(results, excludedNappeA, simplified);
            i++;
        }
        results.close();

        return items;
    }

    /**
     * Also truncates the cable table; reservation and nappe tables are not touched here.
     */
    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();

        CableNappe.deleteAllFromDb();
    }

    public void saveToDb() {
        // Ids from -1 down to -1000000 get a fresh id from getNextDecrementalId; other ids are
        // kept, which is how Nappe.saveToDb forces a copy by setting -1.
        if (this.id < 0 && this.id > -1000001) {
            this.id = databaseHelper.getNextDecrementalId();
        }

        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("nappes_nom", this.getNappeNom().id);
        values.put("branchement", this.Branchement);
        values.put("sature", this.Sature);
        values.put("liaison", this.Liaison);
        values.put("longueur", this.Longueur);
        values.put("longueur_s", this.LongueurSaved);
        values.put("traversee_route", this.TraverseeRoute);
        values.put("releve_fleches", this.ReleveFleches);
        values.put("photo_fleches", this.PhotoFleches64);
        databaseHelper.saveRow(values);

        for (Nappe nappe: this.getNappesLiees()) {
            if (nappe != null) {
                // Uses each nappe's own aerien; Nappe.saveToDb writes nothing when that aerien is
                // null.
                nappe.saveToDb(nappe.getAerien());
            }
        }

        // Delete the cables of this detail that are no longer in the list
        CableNappe[] cables = this.getCables();
        String where = "nappes_details='" + this.id + "'";
        // Each cable is saved before its id is read, so the list holds the ids after saving.
        // Example: detail 7 with cables 5 and 8 deletes by "nappes_details='7' AND id NOT IN
        // (5,8)"; with no cables every cable row of detail 7 is deleted.
        if (cables.length > 0) {
            StringBuilder ids = new StringBuilder();
            for (CableNappe cn: cables) {
                cn.saveToDb(this);
                ids.append(",").append(cn.id);
            }
            where += " AND id NOT IN (" + ids.substring(1) + ")";
        }
        CableNappe.deleteGroupFromDb(where);

        Reservation[] reservations = this.getReservations();
        if (reservations.length > 0) {
            for (Reservation reservation: reservations) {
                // This detail goes in the third argument; the other three are null.
                reservation.saveToDb(null, null, this, null);
            }
        }
    }

    public static void changeId(int oldId, int newId) {
        // Equal ids cause no writes; otherwise this row's id and the nappes_details column in the
        // nappe, cable and reservation tables are moved together so links keep matching.
        if (oldId != newId) {
            databaseHelper.changeFieldValue("id", oldId, newId);
            Nappe.changeNappeDetailId(oldId, newId);
            CableNappe.changeNappeDetailId(oldId, newId);
            Reservation.changeNappeDetailId(oldId, newId);
        }
    }

    /**
     * Schema of nappes_details; the last array lists every column except photo_fleches.
     */
    public static class DatabaseHelper extends SQLiteHelper {

        DatabaseHelper() {
            super(
                    "NappeDetail.db",
                    "nappes_details",
                    "id INT PRIMARY KEY, " +
                            "nappes_nom INT NOT NULL, " +
                            "branchement INT(1) NOT NULL, " +
                            "sature INT(1) NOT NULL, " +
                            "liaison VARCHAR(100) NOT NULL, " +
                            "longueur FLOAT NOT NULL, " +
                            "longueur_s FLOAT NOT NULL, " +
                            "traversee_route INT(1) NOT NULL, " +
                            "releve_fleches INT(1) NOT NULL, " +
                            "photo_fleches TEXT NULL",

                    new String[] {"nappes_nom"},

                    new String[] {"id", "nappes_nom", "branchement", "sature", "liaison", "longueur", "longueur_s", "traversee_route", "releve_fleches"}
            );
        }
    }
}
