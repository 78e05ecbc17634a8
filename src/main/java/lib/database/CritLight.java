/*
 * Holds the light form of a crit: address parts, city, position and the is_updated and is_deleted
 * flags, as kept in the current project's list of crits. It fills itself from JSON or from its own
 * crits table in CritLight.db, and Crit reuses these readers before reading its own fields. update
 * copies the crit being edited in Database into the project list, adding it when it is absent, and
 * writes it to the table when the project is offline. Ordering and display both go through getNom.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;
import lib.localisation.GeoConverter;
import lib.localisation.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class CritLight implements Comparable {
	public int         id;
	public String      type;
	public String      numVoie;
	public ComplNumVoie complNumVoie;
	public TypeVoie    typeVoie;
	public String      voie;
	public Ville       ville;
	public double      lat;
	public double      lng;
	public boolean       isUpdated;
	public boolean       isDeleted;
	
	public CritLight(int id, String type, String numVoie, ComplNumVoie complNumVoie, TypeVoie typeVoie, String voie, Ville ville, double lat, double lng) {
		this.id = id;
		this.type = type;
		this.numVoie = numVoie;
		this.complNumVoie = complNumVoie;
		this.typeVoie = typeVoie;
		this.voie = voie;
		this.ville = ville;
		this.lat = lat;
		this.lng = lng;
		this.isUpdated = false;
		this.isDeleted = false;
	}
	
	public Ville getVille() {
		return this.ville;
	}
	public ComplNumVoie getComplNumVoie() {
		return this.complNumVoie;
	}
	public TypeVoie getTypeVoie() {
		return this.typeVoie;
	}
	
	/**
	 * Distance from this crit to the support, with both positions given to GeoConverter as lat/lng
	 * points.
	 */
	public double getDistance(SupportLight supportLight) {
		return GeoConverter.getDistance(new LatLng(this.lat, this.lng), new LatLng(supportLight.lat, supportLight.lng));
	}
	/**
	 * Joins the parts with single spaces and skips a missing complement or street type: 12, bis,
	 * rue, X gives "12 bis rue X", and with no complement "12 rue X". numVoie and voie are always
	 * added, even when empty.
	 */
	public String getAdresse() {
		String adresse = this.numVoie;
		if (this.getComplNumVoie() != null) adresse += " " + this.getComplNumVoie().nom;
		if (this.getTypeVoie() != null) adresse += " " + this.getTypeVoie().nom;
		adresse += " " + this.voie;
		return adresse;
	}
	/**
	 * Uses the city id rather than its name, e.g. "75 : T" for city 75 and type T; ville must be
	 * non-null.
	 */
	public String getNom() {
		return this.getVille().id + " : " + type;
	}
	public String toString() {
		return this.getNom();
	}
	/**
	 * Copies the fields of db.crit, the crit being edited, into the project's entry with this id.
	 * A missing entry is created and inserted; with no current project the new object is built but
	 * stored nowhere. isUpdated is set in both cases. In offline mode the row is forced into the
	 * table, and a new crit also re-saves the project.
	 */
	public static void update(int critId) {
		Database db = Database.getInstance();
		CritLight crit = db.projet != null ? db.projet.getCritById(critId) : null;
		if (crit == null) {
			crit = new CritLight(critId, db.crit.type, db.crit.numVoie, db.crit.getComplNumVoie(), db.crit.typeVoie, db.crit.voie,
			                    db.crit.getVille(), db.crit.lat, db.crit.lng);
			crit.isUpdated = true;
			if (db.projet != null) {
				db.projet.insertCrit(crit);
				if (db.projet.isOffline) {
					crit.saveToDb(true);
					db.projet.saveToDb(true);
				}
			}
		} else {
			crit.type = db.crit.type;
			crit.numVoie = db.crit.numVoie;
			crit.complNumVoie = db.crit.getComplNumVoie();
			crit.typeVoie = db.crit.typeVoie;
			crit.voie = db.crit.voie;
			crit.ville = db.crit.getVille();
			crit.lat = db.crit.lat;
			crit.lng = db.crit.lng;
			crit.isUpdated = true;
			if (db.projet != null && db.projet.isOffline) {
				crit.saveToDb(true);
			}
		}
	}

	/**
	 * Names are compared as text, so city ids sort by character: "10 : A" comes before "9 : A".
	 * Passing anything that is not a CritLight throws ClassCastException.
	 */
	@Override
	public int compareTo(Object ob) {
		CritLight c = (CritLight) ob;
		return this.getNom().compareTo(c.getNom());
	}
	
	public CritLight(JSONObject json) {
		this.fromJson(json);
	}
	/**
	 * compl_num_voie is read as a string first, so an empty value leaves complNumVoie untouched. A
	 * missing key throws and stops the parse at that point. Both flags are reset to false whatever
	 * the JSON holds, so the is_deleted sent by Crit.toJson is not read back.
	 */
	public void fromJson(JSONObject json) {
		Database db = Database.getInstance();
		try {
			this.id = json.getInt("id");
			this.type = json.getString("type");
			this.numVoie = json.getString("num_voie");
			if (!json.getString("compl_num_voie").equals(""))
				this.complNumVoie = db.getComplNumVoieById(json.getInt("compl_num_voie"));
			this.typeVoie = db.getTypeVoieById(json.getInt("type_voie"));
			this.voie = json.getString("voie");
			this.lat = json.getDouble("lat");
			this.lng = json.getDouble("lng");
			this.ville = db.getVilleById(json.getInt("villes"));
			this.isUpdated = false;
			this.isDeleted = false;
		} catch (JSONException e) {
			ControllerActivity.createLogFile("Database.CritLight", e);
			e.printStackTrace();
		}
	}
	private static final DatabaseHelper databaseHelper = new DatabaseHelper();
	public static class DatabaseHelper extends SQLiteHelper {
		DatabaseHelper() {
			// Same table name as Crit's helper, but in CritLight.db, with only the light columns
			// and no column list.
			super("CritLight.db", "crits"
					, "id INT PRIMARY KEY, type VARCHAR(50) NOT NULL, num_voie VARCHAR(6) NOT NULL, compl_num_voie INT NULL, type_voie INT NOT NULL, voie VARCHAR(200) NOT NULL, villes INT NOT NULL, lng VARCHAR(40) NOT NULL, lat VARCHAR(40) NOT NULL, is_updated INT(1) NOT NULL,is_deleted INT(1) NOT NULL"
					, new String[]{"compl_num_voie", "type_voie", "villes"});
		}
	}
	public CritLight(SQLiteResponse response) {
		this.fromDatabase(response);
	}
	/**
	 * A compl_num_voie of 0 means no complement and leaves the field as it was.
	 */
	public void fromDatabase(SQLiteResponse response) {
		Database db = Database.getInstance();
		this.id = response.getInt("id");
		this.type = response.getString("type");
		this.numVoie = response.getString("num_voie");
		this.typeVoie = db.getTypeVoieById(response.getInt("type_voie"));
		this.voie = response.getString("voie");
		this.ville = db.getVilleById(response.getInt("villes"));
		if (response.getInt("compl_num_voie") != 0)
			this.complNumVoie = db.getComplNumVoieById(response.getInt("compl_num_voie"));
		this.lat = response.getDouble("lat");
		this.lng = response.getDouble("lng");
		this.isUpdated = response.getInt("is_updated") == 1;
		this.isDeleted = response.getInt("is_deleted") == 1;
	}
	public static CritLight getByIdFromDb(int id) {
		SQLiteResponse response = databaseHelper.getRows("id='"+String.valueOf(id)+"'", "id asc");
		if (!response.moveToFirst()) {
			response.close();
			return null;
		}
		CritLight element = new CritLight(response);
		response.close();
		return element;
	}
	public static CritLight[] getAllFromDb() {
		return getFromDb(null);
	}
	public static CritLight[] getFromDb(String where) {
		SQLiteResponse response = databaseHelper.getRows(where, "villes ASC, type ASC");
		CritLight[] elements = new CritLight[response.getCount()];
		int n = 0;
		while (response.moveToNext()) {
			elements[n] = new CritLight(response);
			n++;
		}
		response.close();
		return elements;
	}
	public static void deleteAllFromDb() {
		databaseHelper.truncateTable();
	}
	/**
	 * Without force, a row whose id already exists is left alone; with force it is written again.
	 * Unlike Crit.saveToDb, negative ids are stored exactly as given.
	 */
	public void saveToDb(boolean force) {
		if (!force && databaseHelper.isRowIdExists(String.valueOf(this.id))) return;

		ContentValues row = new ContentValues();
		row.put("id", this.id);
		row.put("type", this.type);
		row.put("num_voie", this.numVoie);
		if (this.getComplNumVoie() != null) row.put("compl_num_voie", this.getComplNumVoie().id);
		row.put("type_voie", this.getTypeVoie().id);
		row.put("voie", this.voie);
		row.put("villes", this.getVille().id);
		row.put("lng", this.lng);
		row.put("lat", this.lat);
		row.put("is_updated", this.isUpdated ? 1 : 0);
		row.put("is_deleted", this.isDeleted ? 1 : 0);
		databaseHelper.saveRow(row);
	}

	/**
	 * Updates the table and each crit with that id in the current project's list, so db.projet
	 * must be set.
	 */
	public static void changeId(int fromId, int toId) {
		if (fromId != toId) {
			Database db = Database.getInstance();
			databaseHelper.changeFieldValue("id", fromId, toId);
			for (CritLight crit : db.projet.crits) {
				if (crit.id == fromId) crit.id = toId;
			}
		}
	}
}
