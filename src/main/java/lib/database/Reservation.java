/*
 * Models one cable reservation in three forms: server JSON, local SQLite rows, and the JSON sent
 * back to the server. A reservation links a ReservationType and a ProjetCable, both resolved
 * through Database.getInstance() while loading. It may also carry an update list of other
 * reservations it replaces. Saving writes this row against the element column it is given, then
 * writes each update entry as a child row pointing at it; getFromDb rebuilds the list by querying
 * those children. The change…Id methods rewrite element ids in the table when an element's id
 * changes, as Tube.changeId does for tubes.
 */
package lib.database;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import valraro.netcom.software.ControllerActivity;

import java.util.UUID;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A project cable reserved on an alvéole, a tube or a nappe. Reservations made on the device are
 * "nouvelles" (Nouveau 1) and carry in their update list the existing reservations they remove or
 * cancel. In SQLite the update list is stored as rows whose reservations_parent is this id.
 */
public class Reservation {
    /**
     * A random UUID string for reservations made on the device; otherwise the id read from the
     * server or the row.
     */
    public String id;
    public ReservationType reservationType;
    public ProjetCable projetCable;
    public String Description;
    /**
     * 1 for a reservation made on the device, 0 for one the server already holds. getFromDb with
     * savedOnly filters on it.
     */
    public int Nouveau;
    /**
     * Sent as "delete" in JSON but stored in the supprime column.
     */
    public int Delete;
    public int Annule;
    public int Sature;
    public Reservation[] updateReservations;

    /**
     * A new reservation of projetCable on one element (the others are null). It gets a unique
     * text id, Nouveau 1, and the element's name as Description.
     */
    public Reservation(ReservationType reservationType, AlveoleDetail alveoleDetail, Tube tube, NappeDetail nappeDetail,
            ProjetCable projetCable, int annule, int sature) {
        this.id = UUID.randomUUID().toString();
        this.reservationType = reservationType;
        this.projetCable = projetCable;
        this.Nouveau = 1;
        this.Delete = 0;
        this.Annule = annule;
        this.Sature = sature;
        this.updateReservations = new Reservation[0];

        // The tube is checked first, then the alvéole, then the nappe. If a tube and an alvéole
        // are both passed, the tube's name wins, and with all three null the description is empty.
        if (tube != null) {
            this.Description = tube.getName();
        } else if (alveoleDetail != null) {
            this.Description = alveoleDetail.getName();
        } else if (nappeDetail != null) {
            this.Description = nappeDetail.getName();
        } else {
            this.Description = "";
        }
    }

    public ReservationType getReservationType() {
        return reservationType;
    }

    public ProjetCable getProjetCable() {
        return projetCable;
    }

    public Reservation[] getUpdateReservations() {
        return updateReservations;
    }

    public void addUpdateReservation(Reservation reservation) {
        // Copies into an array one longer and appends at the end. There is no duplicate check, so
        // adding the same reservation twice lists it twice.
        Reservation[] reservations = new Reservation[this.updateReservations.length + 1];
        System.arraycopy(this.updateReservations, 0, reservations, 0, this.updateReservations.length);
        reservations[this.updateReservations.length] = reservation;
        this.updateReservations = reservations;
    }

    /**
     * Among the open project's cables first, then in the local table; null when unknown.
     */
    private static ProjetCable findProjetCable(int id) {
        Database db = Database.getInstance();
        // With no open project, the search goes straight to the local table.
        if (db.projet != null) {
            for (ProjetCable cable : db.projet.getProjetCables()) {
                if (cable.id == id) {
                    return cable;
                }
            }
        }
        // Runs one SQLite query per id not found in the project, and uses the first row returned.
        ProjetCable[] cables = ProjetCable.getFromDb("id=" + id);
        return cables.length > 0 ? cables[0] : null;
    }

    //# JSON

    public Reservation(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            Database db = Database.getInstance();
            this.id = json.getString("id");
            this.reservationType = db.getReservationTypeById(json.getInt("reservations_type"));
            // A nested projets_cables_object is parsed into a new ProjetCable and takes
            // precedence. Otherwise the id in projets_cables is looked up.
            if (json.has("projets_cables_object")) {
                this.projetCable = new ProjetCable(json.getJSONObject("projets_cables_object"));
            } else {
                this.projetCable = findProjetCable(json.getInt("projets_cables"));
            }
            this.Description = json.getString("description");
            this.Nouveau = json.getInt("nouveau");
            this.Delete = json.getInt("delete");
            this.Annule = json.getInt("annule");
            this.Sature = json.getInt("sature");
            // Reset before the optional array, so a reservation without update_reservations gets
            // an empty list.
            this.updateReservations = new Reservation[0];

            if (json.has("update_reservations")) {
                JSONArray updates = json.getJSONArray("update_reservations");
                this.updateReservations = new Reservation[updates.length()];
                for (int i = 0; i < updates.length(); i++) {
                    // Each entry is parsed by this same constructor, so a nested entry may carry
                    // its own update list.
                    this.updateReservations[i] = new Reservation(updates.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Reservation", e);
            e.printStackTrace();
        }
    }

    /**
     * With withUpdates, the update list is written too (its entries without their own list).
     */
    public JSONObject toJson(boolean withUpdates) {
        JSONObject data = new JSONObject();
        try {
            data.put("id", this.id);
            // Requires a non-null reservation type and project cable, since their ids are read
            // directly.
            data.put("reservations_type", this.getReservationType().id);
            data.put("projets_cables", this.getProjetCable().id);
            data.put("description", this.Description);
            data.put("nouveau", this.Nouveau);
            data.put("delete", this.Delete);
            data.put("annule", this.Annule);
            data.put("sature", this.Sature);

            if (withUpdates) {
                JSONArray updates = new JSONArray();
                for (Reservation reservation : this.getUpdateReservations()) {
                    // Entries are written with toJson(false), so the output goes only one level
                    // deep even when an entry has updates of its own.
                    updates.put(reservation.toJson(false));
                }
                data.put("update_reservations", updates);
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Reservation", e);
            e.printStackTrace();
        }
        return data;
    }

    //# SQLITE

    public Reservation(SQLiteResponse item) {
        fromDatabase(item);
    }

    /**
     * The update list starts empty; getFromDb fills it.
     */
    public void fromDatabase(SQLiteResponse item) {
        Database db = Database.getInstance();
        this.id = item.getString("id");
        // Columns are read under their SQLite names. These match the JSON keys except supprime,
        // which is delete in JSON.
        this.reservationType = db.getReservationTypeById(item.getInt("reservations_type"));
        this.projetCable = findProjetCable(item.getInt("projets_cables"));
        this.Description = item.getString("description");
        this.Nouveau = item.getInt("nouveau");
        this.Delete = item.getInt("supprime");
        this.Annule = item.getInt("annule");
        this.Sature = item.getInt("sature");
        this.updateReservations = new Reservation[0];
    }

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();

    /**
     * Each reservation comes with its update list (the rows whose parent it is). With savedOnly,
     * only the reservations the server already holds are kept, as reservation-edit answers: rows
     * made on the device (nouveau 1) and rows in an update list are left out.
     */
    public static Reservation[] getFromDb(String where, boolean savedOnly) {
        if (savedOnly) {
            where = (where == null ? "" : "(" + where + ") AND ") + "reservations_parent IS NULL AND nouveau=0";
        }
        Reservation[] items = getRowsFromDb(where);
        for (Reservation item : items) {
            // Children come from getRowsFromDb, so only one level is rebuilt. The text id is
            // escaped and quoted for the VARCHAR column. Without savedOnly the where does not
            // exclude child rows, which is why Tube.getFromDb adds reservations_parent IS NULL
            // itself.
            item.updateReservations = getRowsFromDb("reservations_parent=" + DatabaseUtils.sqlEscapeString(item.id));
        }
        return items;
    }

    /**
     * Returns rows only, each with an empty update list, in rowid order.
     */
    private static Reservation[] getRowsFromDb(String where) {
        SQLiteResponse results = databaseHelper.getRows(where, "rowid ASC");
        Reservation[] items = new Reservation[results.getCount()];
        int i = 0;
        while (results.moveToNext()) {
            items[i] = new Reservation(results);
            i++;
        }
        results.close();
        return items;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * Saved on the one element given (the others null), or, with a parent, as one of the parent's
     * updates. The update list is saved after the row, each entry under this reservation.
     */
    public void saveToDb(AlveoleDetail alveoleDetail, Tube tube, NappeDetail nappeDetail, Reservation parent) {
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("reservations_type", this.getReservationType().id);
        values.put("projets_cables", this.getProjetCable().id);
        // Only the element columns that were given are put. The others are left out of the values,
        // so a child row saved with all three null is linked only through reservations_parent.
        if (alveoleDetail != null) {
            values.put("alveoles_details", alveoleDetail.id);
        }
        if (tube != null) {
            values.put("tubes", tube.id);
        }
        if (nappeDetail != null) {
            values.put("nappes_details", nappeDetail.id);
        }
        if (parent != null) {
            values.put("reservations_parent", parent.id);
        }
        values.put("description", this.Description);
        values.put("nouveau", this.Nouveau);
        values.put("supprime", this.Delete);
        values.put("annule", this.Annule);
        values.put("sature", this.Sature);
        databaseHelper.saveRow(values);

        // Children are saved after this row. Each one recurses into its own update list with
        // itself as the parent.
        for (Reservation reservation : this.getUpdateReservations()) {
            reservation.saveToDb(null, null, null, this);
        }
    }

    /**
     * Moves every reservation from one alvéole detail id to another by rewriting the
     * alveoles_details column.
     */
    public static void changeAlveoleDetailId(int oldId, int newId) {
        databaseHelper.changeFieldValue("alveoles_details", oldId, newId);
    }

    /**
     * Called by Tube.changeId so that a tube's reservations follow its new id.
     */
    public static void changeTubeId(int oldId, int newId) {
        databaseHelper.changeFieldValue("tubes", oldId, newId);
    }

    public static void changeNappeDetailId(int oldId, int newId) {
        databaseHelper.changeFieldValue("nappes_details", oldId, newId);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // id is text so it can hold UUIDs. The element columns and reservations_parent are
            // nullable because saveToDb fills only those it is given.
            super("Reservation.db",
                    "reservations",
                    "id VARCHAR(64) PRIMARY KEY, " +
                            "reservations_type INT NOT NULL, " +
                            "projets_cables INT NOT NULL, " +
                            "alveoles_details INT NULL, " +
                            "tubes INT NULL, " +
                            "nappes_details INT NULL, " +
                            "reservations_parent VARCHAR(64) NULL, " +
                            "description TEXT NOT NULL, " +
                            "nouveau INT(1) NOT NULL, " +
                            "supprime INT(1) NOT NULL, " +
                            "annule INT(1) NOT NULL, " +
                            "sature INT(1) NOT NULL",
                    new String[] {"projets_cables", "alveoles_details", "tubes", "nappes_details", "reservations_parent"});
        }
    }
}
