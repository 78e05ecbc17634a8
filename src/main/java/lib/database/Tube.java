package lib.database;

import android.content.ContentValues;

import androidx.collection.ArrayMap;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tube laid in an alvéole, with its cables and its reservations (type 2), kept in its own SQLite
 * table under its AlveoleDetail. Etat, Occupation and OccupationPrev are computed by the masque
 * table and not stored.
 */
public class Tube {
    public int id;
    public DiametreTube diametre;
    public int Souple;
    public int Aiguille;
    public int Etat;
    public int Occupation;
    public int OccupationPrev;
    public CableTube[] cables;
    public Reservation[] reservations;

    /**
     * The child arrays start empty, never null.
     */
    public Tube(int id, DiametreTube diametre, int souple, int aiguille) {
        this.id = id;
        this.diametre = diametre;
        this.Souple = souple;
        this.Aiguille = aiguille;
        this.cables = new CableTube[0];
        this.reservations = new Reservation[0];
    }

    public DiametreTube getDiametre() {
        return diametre;
    }

    public CableTube[] getCables() {
        return cables;
    }

    public Reservation[] getReservations() {
        return reservations;
    }

    /**
     * Copies into an array one element longer.
     */
    public void addReservation(Reservation reservation) {
        Reservation[] reservations = new Reservation[this.getReservations().length + 1];
        System.arraycopy(this.getReservations(), 0, reservations, 0, this.getReservations().length);
        reservations[this.getReservations().length] = reservation;
        this.reservations = reservations;
    }

    /**
     * Looks for this exact tube in the current support's masques. Alvéole 2, tube 1 of masque A
     * reads "Masque A Alv. 2T1 : " then the support, plus " vers " and the far support when the
     * alvéole is linked. Returns "" when the tube is not found.
     */
    public String getName() {
        Database db = Database.getInstance();
        for (Masque masque : db.support.getMasques()) {
            for (int i = 0; i < masque.getAlveoles().length; i++) {
                AlveoleDetail detail = masque.getAlveoles()[i].getAlveoleDetail();
                for (int j = 0; j < detail.getTubes().length; j++) {
                    if (this.equals(detail.getTubes()[j])) {
                        String name = masque.toString(db.support) + " Alv. " + (i + 1) + "T" + (j + 1) + " : " + db.support.toString();
                        if (detail.getAveolesLiees().length > 0) {
                            name += " vers " + detail.getAveolesLiees()[0].getMasque().getSupport().toString();
                        }
                        return name;
                    }
                }
            }
        }
        return "";
    }

    /**
     * The tube diameter of that id in the reference list, or null.
     */
    private static DiametreTube getDiametreTubeById(int id) {
        for (DiametreTube diametreTube : Database.getInstance().diametresTube) {
            if (diametreTube.id == id) {
                return diametreTube;
            }
        }
        return null;
    }

    //# JSON

    public Tube(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            this.id = json.getInt("id");
            this.diametre = getDiametreTubeById(json.getInt("diametres_tubes"));
            this.Souple = json.getInt("souple");
            this.Aiguille = json.getInt("aiguille");
            this.cables = new CableTube[0];
            this.reservations = new Reservation[0];

            if (json.has("cables_tubes")) {
                JSONArray cables = json.getJSONArray("cables_tubes");
                this.cables = new CableTube[cables.length()];
                for (int i = 0; i < cables.length(); i++) {
                    this.cables[i] = new CableTube(cables.getJSONObject(i));
                }
            }

            if (json.has("reservations")) {
                JSONArray reservations = json.getJSONArray("reservations");
                this.reservations = new Reservation[reservations.length()];
                for (int i = 0; i < reservations.length(); i++) {
                    this.reservations[i] = new Reservation(reservations.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Tube", e);
            e.printStackTrace();
        }
    }

    /**
     * Requires a "CableTube" map in reference.
     */
    public void refreshChildId(ArrayMap<String, ArrayMap<Integer, Integer>> reference) {
        ArrayMap<Integer, Integer> cablesId = reference.get("CableTube");
        for (CableTube cable : this.getCables()) {
            if (cablesId.containsKey(cable.id)) {
                cable.id = cablesId.get(cable.id);
            }
        }
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("id", this.id);
            data.put("diametres_tubes", this.getDiametre().id);
            data.put("souple", this.Souple);
            data.put("aiguille", this.Aiguille);

            JSONArray cables = new JSONArray();
            for (CableTube cable : this.getCables()) {
                cables.put(cable.toJson());
            }
            data.put("cables", cables);

            JSONArray reservations = new JSONArray();
            for (Reservation reservation : this.getReservations()) {
                reservations.put(reservation.toJson(true));
            }
            data.put("reservations", reservations);
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Tube", e);
            e.printStackTrace();
        }
        return data;
    }

    //# SQLITE

    public Tube(SQLiteResponse item) {
        fromDatabase(item);
    }

    /**
     * The row alone; getFromDb adds the cables and reservations.
     */
    public void fromDatabase(SQLiteResponse item) {
        this.id = item.getInt("id");
        this.diametre = getDiametreTubeById(item.getInt("diametres_tubes"));
        this.Souple = item.getInt("souple");
        this.Aiguille = item.getInt("aiguille");
        this.cables = new CableTube[0];
        this.reservations = new Reservation[0];
    }

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();

    /**
     * Each tube comes with its cables and its own active reservations (type 2, top level).
     */
    public static Tube[] getFromDb(String where) {
        SQLiteResponse results = databaseHelper.getRows(where, "id ASC");
        Tube[] items = new Tube[results.getCount()];
        int i = 0;
        while (results.moveToNext()) {
            items[i] = new Tube(results);
            i++;
        }
        results.close();

        for (Tube item : items) {
            item.cables = CableTube.getFromDb("tubes=" + item.id);
            item.reservations = Reservation.getFromDb("reservations_type=2 AND tubes=" + item.id + " AND reservations_parent IS NULL", false);
        }
        return items;
    }

    /**
     * The cables of the deleted tubes go with them; their reservations stay.
     */
    public static void deleteGroupFromDb(String where) {
        SQLiteResponse results = databaseHelper.getRows(where, new String[]{"id"}, "id ASC", 0, 0);
        while (results.moveToNext()) {
            CableTube.deleteGroupFromDb("tubes=" + results.getInt("id"));
        }
        results.close();
        databaseHelper.deleteRows(where);
    }

    /**
     * Cables are cleared too. Reservations are not.
     */
    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
        CableTube.deleteAllFromDb();
    }

    /**
     * Saves the row under parent, then its cables (deleting the ones no longer in the list) and
     * its reservations. Does nothing without a parent.
     */
    public void saveToDb(AlveoleDetail parent) {
        if (parent == null) {
            return;
        }

        // Temporary ids (-1 to -1000000) get the next local id
        if (this.id < 0 && this.id > -1000001) {
            this.id = databaseHelper.getNextDecrementalId();
        }

        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("alveoles_details", parent.id);
        values.put("diametres_tubes", this.getDiametre().id);
        values.put("souple", this.Souple);
        values.put("aiguille", this.Aiguille);
        databaseHelper.saveRow(values);

        String where = "tubes=" + this.id;
        if (this.getCables().length > 0) {
            StringBuilder ids = new StringBuilder();
            for (CableTube cable : this.getCables()) {
                cable.saveToDb(this);
                ids.append(",").append(cable.id);
            }
            where += " AND id NOT IN (" + ids.substring(1) + ")";
        }
        CableTube.deleteGroupFromDb(where);

        for (Reservation reservation : this.getReservations()) {
            reservation.saveToDb(null, this, null, null);
        }
    }

    /**
     * The new id is also applied to the cables and reservations of the tube.
     */
    public static void changeId(int oldId, int newId) {
        if (oldId != newId) {
            databaseHelper.changeFieldValue("id", oldId, newId);
            CableTube.changeTubeId(oldId, newId);
            Reservation.changeTubeId(oldId, newId);
        }
    }

    public static void changeAlveoleDetailId(int oldId, int newId) {
        databaseHelper.changeFieldValue("alveoles_details", oldId, newId);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("Tube.db",
                    "tubes",
                    "id INT PRIMARY KEY, " +
                            "alveoles_details INT NOT NULL, " +
                            "diametres_tubes INT NOT NULL, " +
                            "souple INT(1) NOT NULL, " +
                            "aiguille INT(1) NOT NULL",
                    new String[] {"alveoles_details", "diametres_tubes"});
        }
    }
}
