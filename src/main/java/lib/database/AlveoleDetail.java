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
 * What an alvéole holds: its diameter, cables, tubes, reservations (type 1), link text and length.
 * Two alvéoles of different masques that share one detail are linked; alveoles holds the other
 * end(s) (see getFullFromDb). Etat, Occupation, OccupationPrev and Couleur are computed by the
 * masque table and not stored.
 */
public class AlveoleDetail {

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();

    public int id;
    public Diametre diametre;
    public String Liaison;
    public double Longueur;
    public double LongueurSaved;
    public int Aiguille;
    public int Etat;
    public int Occupation;
    public int OccupationPrev;
    public int Couleur;
    public Alveole[] alveoles;
    public CableAlveole[] cables;
    public Tube[] tubes;
    public Reservation[] reservations;

    /**
     * The child arrays start empty, never null.
     */
    public AlveoleDetail(int id, Diametre diametre, String liaison, double longueur, double longueurSaved, int aiguille) {
        this.id = id;
        this.diametre = diametre;
        this.Liaison = liaison;
        this.Longueur = longueur;
        this.LongueurSaved = longueurSaved;
        this.Aiguille = aiguille;
        this.alveoles = new Alveole[0];
        this.cables = new CableAlveole[0];
        this.tubes = new Tube[0];
        this.reservations = new Reservation[0];
    }

    public Diametre getDiametre() {
        return diametre;
    }

    public Alveole[] getAveolesLiees() {
        return alveoles;
    }

    public CableAlveole[] getCables() {
        return cables;
    }

    public Tube[] getTubes() {
        return tubes;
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
     * Looks for this exact detail in the current support's masques. Alvéole 2 of masque A reads
     * "Masque A Alv. 2 : " then the support, plus " vers " and the far support when linked.
     * Returns "" when the detail is not found.
     */
    public String getName() {
        Database db = Database.getInstance();
        for (Masque masque : db.support.getMasques()) {
            for (int i = 0; i < masque.getAlveoles().length; i++) {
                if (this.equals(masque.getAlveoles()[i].getAlveoleDetail())) {
                    String name = masque.toString(db.support) + " Alv. " + (i + 1) + " : " + db.support.toString();
                    if (this.getAveolesLiees().length > 0) {
                        name += " vers " + this.getAveolesLiees()[0].getMasque().getSupport().toString();
                    }
                    return name;
                }
            }
        }
        return "";
    }

    /**
     * The diameter of that id in the reference list, or null.
     */
    private static Diametre getDiametreById(int id) {
        for (Diametre diametre : Database.getInstance().diametres) {
            if (diametre.id == id) {
                return diametre;
            }
        }
        return null;
    }

    //# JSON

    public AlveoleDetail(JSONObject json) {
        fromJson(json);
    }

    /**
     * The arrays are reset before the optional keys are read, so an absent key leaves an empty
     * array.
     */
    public void fromJson(JSONObject json) {
        try {
            this.id = json.getInt("id");
            this.diametre = getDiametreById(json.getInt("diametres"));
            this.Liaison = json.getString("liaison");
            this.Longueur = Double.parseDouble(json.getString("longueur"));
            this.LongueurSaved = Double.parseDouble(json.getString("longueur_s"));
            this.Aiguille = json.getInt("aiguille");
            this.alveoles = new Alveole[0];
            this.cables = new CableAlveole[0];
            this.tubes = new Tube[0];
            this.reservations = new Reservation[0];

            if (json.has("alveoles")) {
                JSONArray alveoles = json.getJSONArray("alveoles");
                this.alveoles = new Alveole[alveoles.length()];
                for (int i = 0; i < alveoles.length(); i++) {
                    this.alveoles[i] = new Alveole(alveoles.getJSONObject(i));
                }
            }

            if (json.has("cables_alveoles")) {
                JSONArray cables = json.getJSONArray("cables_alveoles");
                this.cables = new CableAlveole[cables.length()];
                for (int i = 0; i < cables.length(); i++) {
                    this.cables[i] = new CableAlveole(cables.getJSONObject(i));
                }
            }

            if (json.has("tubes")) {
                JSONArray tubes = json.getJSONArray("tubes");
                this.tubes = new Tube[tubes.length()];
                for (int i = 0; i < tubes.length(); i++) {
                    this.tubes[i] = new Tube(tubes.getJSONObject(i));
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
            ControllerActivity.createLogFile("Database.AlveoleDetail", e);
            e.printStackTrace();
        }
    }

    /**
     * Requires "CableAlveole", "Tube" and "CableTube" maps in reference. The detail's own id is
     * remapped by its Alveole.
     */
    public void refreshChildId(ArrayMap<String, ArrayMap<Integer, Integer>> reference) {
        ArrayMap<Integer, Integer> cablesId = reference.get("CableAlveole");
        for (CableAlveole cable : this.getCables()) {
            if (cablesId.containsKey(cable.id)) {
                cable.id = cablesId.get(cable.id);
            }
        }

        ArrayMap<Integer, Integer> tubesId = reference.get("Tube");
        for (Tube tube : this.getTubes()) {
            if (tubesId.containsKey(tube.id)) {
                tube.id = tubesId.get(tube.id);
            }
            tube.refreshChildId(reference);
        }
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("id", this.id);
            data.put("diametres", this.getDiametre().id);
            data.put("liaison", this.Liaison);
            data.put("longueur", this.Longueur);
            data.put("longueur_s", this.LongueurSaved);
            data.put("aiguille", this.Aiguille);
            // Only the first linked alvéole is written, as a single object.
            if (this.getAveolesLiees().length > 0) {
                data.put("alveoles", this.getAveolesLiees()[0].toJson());
            }

            JSONArray cables = new JSONArray();
            for (CableAlveole cable : this.getCables()) {
                cables.put(cable.toJson());
            }
            data.put("cables", cables);

            JSONArray tubes = new JSONArray();
            for (Tube tube : this.getTubes()) {
                tubes.put(tube.toJson());
            }
            data.put("tubes", tubes);

            JSONArray reservations = new JSONArray();
            for (Reservation reservation : this.getReservations()) {
                reservations.put(reservation.toJson(true));
            }
            data.put("reservations", reservations);
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.AlveoleDetail", e);
            e.printStackTrace();
        }
        return data;
    }

    //# SQLITE

    public AlveoleDetail(SQLiteResponse item) {
        fromDatabase(item);
    }

    /**
     * The row alone; getFullFromDb fills the child arrays.
     */
    public void fromDatabase(SQLiteResponse item) {
        this.id = item.getInt("id");
        this.diametre = getDiametreById(item.getInt("diametres"));
        this.Liaison = item.getString("liaison");
        this.Longueur = item.getDouble("longueur");
        this.LongueurSaved = item.getDouble("longueur_s");
        this.Aiguille = item.getInt("aiguille");
        this.alveoles = new Alveole[0];
        this.cables = new CableAlveole[0];
        this.tubes = new Tube[0];
        this.reservations = new Reservation[0];
    }

    /**
     * Same shapes as NappeDetail: with no excluded alvéole, every alvéole sharing the detail, or
     * none when simplified. With an excluded alvéole and simplified, the other end or none.
     * Otherwise the alvéole itself first, then the other end when there is one.
     */
    private static AlveoleDetail getFullFromDb(SQLiteResponse results, Alveole excludedAlveole, boolean simplified) {
        AlveoleDetail item = new AlveoleDetail(results);

        item.cables = CableAlveole.getFromDb("alveoles_details=" + item.id);
        item.tubes = Tube.getFromDb("alveoles_details=" + item.id);
        // Only the type 1 reservations of this detail that are not in an update list
        item.reservations = Reservation.getFromDb("reservations_type=1 AND alveoles_details=" + item.id + " AND reservations_parent IS NULL", false);

        if (excludedAlveole == null) {
            if (!simplified) {
                item.alveoles = Alveole.getLiaisonsFromDb(item);
            }
        } else {
            Alveole other = Alveole.getLiaisonFromDb(item, excludedAlveole);
            if (simplified) {
                item.alveoles = other != null ? new Alveole[]{other} : new Alveole[0];
            } else if (other != null) {
                item.alveoles = new Alveole[]{Alveole.getLiaisonFromDb(item, other), other};
            } else {
                item.alveoles = new Alveole[]{Alveole.getLiaisonFromDb(item, null)};
            }
        }

        return item;
    }

    public static AlveoleDetail getByIdFromDb(int id, Alveole excludedAlveole, boolean simplified) {
        SQLiteResponse results = databaseHelper.getRows("id=" + id, "id ASC");
        if (!results.moveToFirst()) {
            results.close();
            return null;
        }
        AlveoleDetail item = getFullFromDb(results, excludedAlveole, simplified);
        results.close();

        return item;
    }

    /**
     * Cables and tubes are cleared too. Reservations are not.
     */
    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();

        CableAlveole.deleteAllFromDb();
        Tube.deleteAllFromDb();
    }

    /**
     * Saves the row, each linked alvéole under its own masque, the cables and tubes (deleting the
     * ones no longer in the lists) and the reservations.
     */
    public void saveToDb() {
        if (this.id < 0 && this.id > -1000001) {
            this.id = databaseHelper.getNextDecrementalId();
        }

        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("diametres", this.getDiametre().id);
        values.put("liaison", this.Liaison);
        values.put("longueur", this.Longueur);
        values.put("longueur_s", this.LongueurSaved);
        values.put("aiguille", this.Aiguille);
        databaseHelper.saveRow(values);

        for (Alveole alveole : this.getAveolesLiees()) {
            alveole.saveToDb(alveole.getMasque());
        }

        String where = "alveoles_details=" + this.id;
        if (this.getCables().length > 0) {
            StringBuilder ids = new StringBuilder();
            for (CableAlveole cable : this.getCables()) {
                cable.saveToDb(this);
                ids.append(",").append(cable.id);
            }
            where += " AND id NOT IN (" + ids.substring(1) + ")";
        }
        CableAlveole.deleteGroupFromDb(where);

        where = "alveoles_details=" + this.id;
        if (this.getTubes().length > 0) {
            StringBuilder ids = new StringBuilder();
            for (Tube tube : this.getTubes()) {
                tube.saveToDb(this);
                ids.append(",").append(tube.id);
            }
            where += " AND id NOT IN (" + ids.substring(1) + ")";
        }
        Tube.deleteGroupFromDb(where);

        for (Reservation reservation : this.getReservations()) {
            reservation.saveToDb(this, null, null, null);
        }
    }

    /**
     * The new id is also applied to every alvéole, cable, tube and reservation row that refers to
     * this detail.
     */
    public static void changeId(int oldId, int newId) {
        if (oldId != newId) {
            databaseHelper.changeFieldValue("id", oldId, newId);
            Alveole.changeAlveoleDetailId(oldId, newId);
            CableAlveole.changeAlveoleDetailId(oldId, newId);
            Tube.changeAlveoleDetailId(oldId, newId);
            Reservation.changeAlveoleDetailId(oldId, newId);
        }
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("AlveoleDetail.db",
                    "alveoles_details",
                    "id INT PRIMARY KEY, " +
                            "diametres INT NOT NULL, " +
                            "liaison VARCHAR(100) NOT NULL, " +
                            "longueur FLOAT NOT NULL, " +
                            "longueur_s FLOAT NOT NULL, " +
                            "aiguille INT(1) NOT NULL",
                    new String[] {"diametres"});
        }
    }
}
