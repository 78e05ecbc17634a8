/*
 * Holds the full record of a crit, extending the address fields of CritLight with project, Lambert
 * coordinates, source and destination chambers, trench measures, saved map view, comment, photos
 * and a drawing. Data comes in from JSON through the JSON constructor and fromJson, or from the
 * local crits table through the SQLiteResponse constructor and fromDatabase. It goes out through
 * toJson, toJsonPhoto and saveToDb. Photos live in two sets of fields: photo1 to photo5 take the
 * JSON values, the fields ending in 64 take what the table stores, and each load path empties the
 * set it does not fill. Project, chambers, street type and city are resolved through the Database
 * singleton, whose projet must be set before a Crit is read from JSON or the table.
 */
package lib.database;

import android.content.ContentValues;

import androidx.collection.ArrayMap;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;
import lib.database.utils.IPhotosToJson;
import lib.localisation.GeoConverter;
import lib.localisation.LatLng;
import lib.localisation.XYZ;

import org.json.JSONException;
import org.json.JSONObject;

public class Crit extends CritLight implements IPhotosToJson {
	public Projet       projet;
	public double       lambertX;
	public double       lambertY;
	public double       lambert93X;
	public double       lambert93Y;
	public SupportLight chambreSrc;
	public SupportLight chambreDst;
	public double       longueurTranchee;
	public double       distanceChambreSrcMedian;
	public double       distanceChambreDstMedian;
	public double       mapLat;
	public double       mapLng;
	public int          mapZoom;
	public String       commentaire;
	public String photo1;
	public String photo2;
	public String photo3;
	public String photo4;
	public String photo5;
	public String photo164;
	public String photo264;
	public String photo364;
	public String photo464;
	public String photo564;
	public String draw64;
	
	/**
	 * The Lambert fields start at zero here and get values only through changeLatLng, fromJson or
	 * fromDatabase, so until changeLatLng runs, saveToDb writes zero Lambert coordinates.
	 */
	public Crit(int id, String type, String numVoie, ComplNumVoie complNumVoie, TypeVoie typeVoie, String voie, Ville ville, double lat, double lng) {
		super(id, type, numVoie, complNumVoie, typeVoie, voie, ville, lat, lng);
		this.projet = Database.getInstance().projet;
		this.lambertX = 0.0;
		this.lambertY = 0.0;
		this.lambert93X = 0.0;
		this.lambert93Y = 0.0;
		this.chambreSrc = null;
		this.chambreDst = null;
		this.longueurTranchee = 0.0;
		this.distanceChambreSrcMedian = 0.0;
		this.distanceChambreDstMedian = 0.0;
		this.mapLat = 0.0;
		this.mapLng = 0.0;
		this.mapZoom = 0;
		this.commentaire = "";
		this.photo1 = "";
		this.photo2 = "";
		this.photo3 = "";
		this.photo4 = "";
		this.photo5 = "";
		this.photo164 = "";
		this.photo264 = "";
		this.photo364 = "";
		this.photo464 = "";
		this.photo564 = "";
		this.draw64 = "";
	}
	/**
	 * Keeps the position and both projections in step: each call recomputes Lambert II étendu and
	 * Lambert 93 from the new lat and lng.
	 */
	public void changeLatLng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
		LatLng latlng = new LatLng(lat, lng);
		XYZ lambert = GeoConverter.WGS84ToLambertIIEtendu(latlng);
		this.lambertX = lambert.x;
		this.lambertY = lambert.y;
		lambert = GeoConverter.WGS84ToLambert93(latlng);
		this.lambert93X = lambert.x;
		this.lambert93Y = lambert.y;
	}
	
	/**
	 * super(json) calls fromJson, which dispatches to the override below, so every Crit field is
	 * filled while the CritLight constructor runs. The values survive because the Crit fields have
	 * no initializers that would reset them afterwards.
	 */
	public Crit(JSONObject json) {
		super(json);
	}
	
	/**
	 * CritLight.fromJson catches its own JSONException, so this part still runs if the shared part
	 * stops early. Here a missing key ends the block at that point: earlier fields keep their new
	 * values and later ones keep what they had. JSON photos go into photo1 to photo5 and the 64
	 * fields are emptied, the reverse of fromDatabase.
	 */
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		Database db = Database.getInstance();
		try {
			this.projet = db.projet;
			this.lambertX = json.getDouble("lambert_x");
			this.lambertY = json.getDouble("lambert_y");
			this.lambert93X = json.getDouble("lambert_93_x");
			this.lambert93Y = json.getDouble("lambert_93_y");
			// Chambers arrive as ids and are looked up in the current project's supports.
			this.chambreSrc = db.projet.getSupportById(json.getInt("chambre_src"));
			this.chambreDst = db.projet.getSupportById(json.getInt("chambre_dst"));
			this.longueurTranchee = json.getDouble("longueur_tranchee");
			this.distanceChambreSrcMedian = json.getDouble("distance_chambre_src_median");
			this.distanceChambreDstMedian = json.getDouble("distance_chambre_dst_median");
			this.mapLat = json.getDouble("map_latitude");
			this.mapLng = json.getDouble("map_longitude");
			this.mapZoom = json.getInt("map_zoom");
			this.commentaire = json.getString("commentaires");
			this.photo1 = json.getString("photo_1");
			this.photo2 = json.getString("photo_2");
			this.photo3 = json.getString("photo_3");
			this.photo4 = json.getString("photo_4");
			this.photo5 = json.getString("photo_5");
			this.photo164 = "";
			this.photo264 = "";
			this.photo364 = "";
			this.photo464 = "";
			this.photo564 = "";
			this.draw64 = json.getString("draw");
		} catch (JSONException e) {
			ControllerActivity.createLogFile("Database.Crit", e);
			e.printStackTrace();
		}
	}
	/**
	 * linksId maps a class name to pairs of old and new ids; only the "Crit" entry is read, and it
	 * must be present. An id with no pair is kept: with -3 mapped to 57, id -3 becomes 57 and id
	 * 12 stays 12.
	 */
	public void refreshId(ArrayMap<String, ArrayMap<Integer, Integer>> linksId) {
		ArrayMap<Integer, Integer> links = linksId.get("Crit");
		if (links.containsKey(this.id)) {
			this.id = links.get(this.id);
		}
	}
	/**
	 * Related objects are sent as their ids, and is_updated and the photos are left out.
	 * compl_num_voie is omitted when null. projet, typeVoie, ville and both chambers must be
	 * non-null, since the catch below handles only JSONException.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("projets", projet.id);
			json.put("type", type);
			json.put("num_voie", numVoie);
			if (this.getComplNumVoie() != null) json.put("compl_num_voie", this.getComplNumVoie().id);
			json.put("type_voie", this.getTypeVoie().id);
			json.put("voie", voie);
			json.put("villes", this.getVille().id);
			json.put("lng", lng);
			json.put("lat", lat);
			json.put("lambert_x", lambertX);
			json.put("lambert_y", lambertY);
			json.put("lambert_93_x", lambert93X);
			json.put("lambert_93_y", lambert93Y);
			json.put("chambre_src", chambreSrc.id);
			json.put("chambre_dst", chambreDst.id);
			json.put("longueur_tranchee", longueurTranchee);
			json.put("distance_chambre_src_median", distanceChambreSrcMedian);
			json.put("distance_chambre_dst_median", distanceChambreDstMedian);
			json.put("map_latitude", mapLat);
			json.put("map_longitude", mapLng);
			json.put("map_zoom", mapZoom);
			json.put("commentaires", commentaire);
			json.put("draw", draw64);
			json.put("is_deleted", isDeleted ? 1 : 0);
		} catch (JSONException e) {
			ControllerActivity.createLogFile("Database.Crit", e);
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * Tags a single photo with the class name, the column it belongs to and this crit's id.
	 */
	public JSONObject toJsonPhoto(String field, String photo, String draw) {
		JSONObject json = new JSONObject();
		try {
			json.put("class", "Crit");
			json.put("field", field);
			json.put("id", id);
			json.put("photo", photo);
		} catch (JSONException e) {
			ControllerActivity.createLogFile("Database.Crit", e);
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * One shared helper for the crits table of Crit.db, separate from the table of the same name
	 * in CritLight.db.
	 */
	private static final DatabaseHelper databaseHelper = new DatabaseHelper();
	public static class DatabaseHelper extends SQLiteHelper {
		DatabaseHelper() {
			// Coordinates and measures are stored as VARCHAR(40) and read back with getDouble. The
			// final column list names every column except photo_1 to photo_5 and draw, which
			// fromDatabase fetches through getPhotoBase64FromDb, one query per column.
			super("Crit.db", "crits"
					, "id INT PRIMARY KEY, projets INT NOT NULL, type VARCHAR(50) NOT NULL, num_voie VARCHAR(6) NOT NULL, compl_num_voie INT NULL, type_voie INT NOT NULL, voie VARCHAR(200) NOT NULL, villes INT NOT NULL, lng VARCHAR(40) NOT NULL, lat VARCHAR(40) NOT NULL, lambert_x VARCHAR(40) NOT NULL, lambert_y VARCHAR(40) NOT NULL, lambert_93_x VARCHAR(40) NOT NULL, lambert_93_y VARCHAR(40) NOT NULL, chambre_src INT NOT NULL, chambre_dst INT NOT NULL, longueur_tranchee VARCHAR(40) NOT NULL, distance_chambre_src_median VARCHAR(40) NOT NULL, distance_chambre_dst_median VARCHAR(40) NOT NULL, map_latitude VARCHAR(40) NOT NULL, map_longitude VARCHAR(40) NOT NULL, map_zoom INT(3) NOT NULL, commentaires TEXT NOT NULL, photo_1 TEXT NOT NULL, photo_2 TEXT NOT NULL, photo_3 TEXT NOT NULL, photo_4 TEXT NOT NULL, photo_5 TEXT NOT NULL, draw TEXT NOT NULL, is_updated INT(1) NOT NULL,is_deleted INT(1) NOT NULL"
					, new String[]{"projets", "compl_num_voie", "type_voie", "villes", "chambre_src", "chambre_dst"}
					, new String[]{"id", "projets", "type", "num_voie", "compl_num_voie", "type_voie", "voie", "villes", "lng", "lat", "lambert_x", "lambert_y", "lambert_93_x", "lambert_93_y", "chambre_src", "chambre_dst", "longueur_tranchee", "distance_chambre_src_median", "distance_chambre_dst_median", "map_latitude", "map_longitude", "map_zoom", "commentaires", "is_updated", "is_deleted"});
		}
	}
	/**
	 * The superclass placeholder leaves id at -1 and the references null until fromDatabase
	 * replaces them.
	 */
	public Crit(SQLiteResponse response) {
		super(-1,"","",null,null,"",null,0,0);
		fromDatabase(response);
	}
	/**
	 * Reads the row at the response's current position, so the caller must have moved the response
	 * onto a row. Each of the six picture columns costs another query by id. Those values fill the
	 * 64 fields, and photo1 to photo5 are emptied.
	 */
	public void fromDatabase(SQLiteResponse response) {
		Database db = Database.getInstance();
		this.id = response.getInt("id");
		this.projet = db.projet;
		this.type = response.getString("type");
		this.numVoie = response.getString("num_voie");
		// A stored 0 means no complement. complNumVoie then keeps its current value, null after
		// the placeholder constructor above.
		if (response.getInt("compl_num_voie") != 0) this.complNumVoie = db.getComplNumVoieById(response.getInt("compl_num_voie"));
		this.typeVoie = db.getTypeVoieById(response.getInt("type_voie"));
		this.voie = response.getString("voie");
		this.ville = db.getVilleById(response.getInt("villes"));
		this.lng = response.getDouble("lng");
		this.lat = response.getDouble("lat");
		this.lambertX = response.getDouble("lambert_x");
		this.lambertY = response.getDouble("lambert_y");
		this.lambert93X = response.getDouble("lambert_93_x");
		this.lambert93Y = response.getDouble("lambert_93_y");
		this.chambreSrc = db.projet.getSupportById(response.getInt("chambre_src"));
		this.chambreDst = db.projet.getSupportById(response.getInt("chambre_dst"));
		this.longueurTranchee = response.getDouble("longueur_tranchee");
		this.distanceChambreSrcMedian = response.getDouble("distance_chambre_src_median");
		this.distanceChambreDstMedian = response.getDouble("distance_chambre_dst_median");
		this.mapLat = response.getDouble("map_latitude");
		this.mapLng = response.getDouble("map_longitude");
		this.mapZoom = response.getInt("map_zoom");
		this.commentaire = response.getString("commentaires");
		this.photo164 = getPhotoBase64FromDb(this.id, "photo_1");
		this.photo264 = getPhotoBase64FromDb(this.id, "photo_2");
		this.photo364 = getPhotoBase64FromDb(this.id, "photo_3");
		this.photo464 = getPhotoBase64FromDb(this.id, "photo_4");
		this.photo564 = getPhotoBase64FromDb(this.id, "photo_5");
		this.photo1 = "";
		this.photo2 = "";
		this.photo3 = "";
		this.photo4 = "";
		this.photo5 = "";
		this.draw64 = getPhotoBase64FromDb(this.id, "draw");
		this.isUpdated = response.getInt("is_updated") == 1;
		this.isDeleted = response.getInt("is_deleted") == 1;
	}
	/**
	 * Returns null when no row has this id; the response is closed on both paths.
	 */
	public static Crit getByIdFromDb(int id) {
		SQLiteResponse response = databaseHelper.getRows("id='"+String.valueOf(id)+"'", "id asc");
		if (!response.moveToFirst()) {
			response.close();
			return null;
		}
		Crit element = new Crit(response);
		response.close();
		return element;
	}
	/**
	 * Reads only the named column of the row with this id, or returns null when no row matches.
	 */
	public static String getPhotoBase64FromDb(int id, String field) {
		SQLiteResponse response = databaseHelper.getRows("id='"+String.valueOf(id)+"'", new String[]{field}, "id asc", 0, 0);
		if (!response.moveToFirst()) {
			response.close();
			return null;
		}
		String value = response.getString(field);
		response.close();
		return value;
	}
	public static Crit[] getAllFromDb() {
		return getFromDb(null);
	}
	/**
	 * where is passed on as raw SQL text, and getAllFromDb passes null. The array is sized from
	 * getCount before the loop, then filled in villes ASC, type ASC order.
	 */
	public static Crit[] getFromDb(String where) {
		SQLiteResponse response = databaseHelper.getRows(where, "villes ASC, type ASC");
		Crit[] elements = new Crit[response.getCount()];
		int n = 0;
		while (response.moveToNext()) {
			elements[n] = new Crit(response);
			n++;
		}
		response.close();
		return elements;
	}
	public static void deleteAllFromDb() {
		databaseHelper.truncateTable();
	}
	/**
	 * Ids from -1 down to -1000000 get the next decremental id from the helper; zero, positive ids
	 * and ids below -1000000 are written unchanged. A Crit created with id -1 gets a fresh id,
	 * while id 42 stays 42. This method takes no argument, so it overloads rather than overrides
	 * CritLight.saveToDb(boolean): calling saveToDb(true) on a Crit writes the light row to
	 * CritLight.db.
	 */
	public void saveToDb() {
		if (this.id < 0 && this.id > -1000001) this.id = databaseHelper.getNextDecrementalId();
		ContentValues row = new ContentValues();
		row.put("id", this.id);
		row.put("projets", this.projet.id);
		row.put("type", this.type);
		row.put("num_voie", this.numVoie);
		if (this.getComplNumVoie() != null) row.put("compl_num_voie", this.getComplNumVoie().id);
		row.put("type_voie", this.getTypeVoie().id);
		row.put("voie", this.voie);
		row.put("villes", this.getVille().id);
		row.put("lng", this.lng);
		row.put("lat", this.lat);
		row.put("lambert_x", this.lambertX);
		row.put("lambert_y", this.lambertY);
		row.put("lambert_93_x", this.lambert93X);
		row.put("lambert_93_y", this.lambert93Y);
		row.put("chambre_src", this.chambreSrc.id);
		row.put("chambre_dst", this.chambreDst.id);
		row.put("longueur_tranchee", this.longueurTranchee);
		row.put("distance_chambre_src_median", this.distanceChambreSrcMedian);
		row.put("distance_chambre_dst_median", this.distanceChambreDstMedian);
		row.put("map_latitude", this.mapLat);
		row.put("map_longitude", this.mapLng);
		row.put("map_zoom", this.mapZoom);
		row.put("commentaires", this.commentaire);
		// The stored photo columns come from the 64 fields, so photos loaded by fromJson into
		// photo1 to photo5 are not written.
		row.put("photo_1", this.photo164);
		row.put("photo_2", this.photo264);
		row.put("photo_3", this.photo364);
		row.put("photo_4", this.photo464);
		row.put("photo_5", this.photo564);
		row.put("draw", this.draw64);
		row.put("is_updated", isUpdated ? 1 : 0);
		row.put("is_deleted", isDeleted ? 1 : 0);
		databaseHelper.saveRow(row);
	}

	/**
	 * Renames the row in this table, then calls CritLight.changeId, which renames it in
	 * CritLight.db and in the current project's in-memory list; equal ids do nothing.
	 */
	public static void changeId(int fromId, int toId) {
		if (fromId != toId) {
			databaseHelper.changeFieldValue("id", fromId, toId);
			CritLight.changeId(fromId, toId);
		}
	}
	/**
	 * Moves every reference from fromId to toId in both chamber columns, so a crit follows the
	 * change whether it uses the support as source or destination. In-memory Crit objects are not
	 * changed here.
	 */
	public static void changeSupportId(int fromId, int toId) {
		databaseHelper.changeFieldValue("chambre_src", fromId, toId);
		databaseHelper.changeFieldValue("chambre_dst", fromId, toId);
	}
}
