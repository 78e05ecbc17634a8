/*
 * Models a network support (type, pole model, address, coordinates, linked supports) and moves it
 * between JSON, the in-memory project list and a local SQLite table. An instance is built from
 * explicit values, from a JSON object or from a query row. The static update copies the edited
 * Database.getInstance().support into the matching project entry. Links are id arrays that
 * checkSupportsLies and deleteSupportLie keep mirrored on both supports, writing each touched
 * support to the table when the project is offline. One static DatabaseHelper serves every
 * instance for the "supports" table.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import java.util.ArrayList;
import java.util.List;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;
import lib.localisation.GeoConverter;
import lib.localisation.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportLight implements Comparable {	
	/**
	 * Shared by all instances and static queries; every read and write below goes through this one
	 * "supports" table.
	 */
	private static final DatabaseHelper databaseHelper = new DatabaseHelper();
	public int id;
	public SupportType supportType;
	public String chambreType;
	public PoteauModele poteauModele;
	public String balType;
	public double poteauHauteurMesuree;
	public String numero;
    public String numVoie;
    public ComplNumVoie complNumVoie;
    public TypeVoie typeVoie;
    public String voie;
    public Ville ville;
    public double lat;
    public double lng;
    public boolean aCreer;
    /**
     * Ids of linked supports, stored in the table as a comma-separated string; checkSupportsLies
     * keeps the other side of each link in step.
     */
    public int[] supportsLies;
    /**
     * Both flags are persisted as is_updated and is_releve (1 or 0), and update sets both to true.
     */
    public boolean isUpdated = false;
    public boolean isReleve;
    
    public SupportLight(int id, String numero, SupportType supportType, String chambreType, PoteauModele poteauModele,
			String balType, String numVoie, ComplNumVoie complNumVoie, TypeVoie typeVoie, String voie, Ville ville,
			double lat, double lng, boolean aCreer) {
		super();
		Database db = Database.getInstance();
		this.id = id;
		this.numero = numero;
		this.supportType = supportType;
		this.chambreType = chambreType;
		// Support type ids 4 and 5 ignore the passed model and load models -2 and -3 instead; any
		// other type, or no type, keeps the argument.
		if (this.supportType != null) {
			switch(this.supportType.id) {
			case 4:
				this.poteauModele = db.getPoteauModeleById(-2);
				break;
			case 5:
				this.poteauModele = db.getPoteauModeleById(-3);
				break;
			default:
				this.poteauModele = poteauModele;
			}
		}else {
			this.poteauModele = poteauModele;
		}
		this.balType = balType;
		// This constructor has no height parameter, so the measured height starts at 0 and must be
		// set afterwards.
		this.poteauHauteurMesuree = 0;
		this.numVoie = numVoie;
		this.complNumVoie = complNumVoie;
		this.typeVoie = typeVoie;
		this.voie = voie;
		this.ville = ville;
		this.lat = lat;
		this.lng = lng;
		this.aCreer = aCreer;
		// Start with no links so loops over supportsLies never meet null.
		this.supportsLies = new int[0];
	}
	
	public SupportLight(JSONObject json) {
		this.fromJson(json);
	}
	
	public SupportLight(SQLiteResponse res) {
		this.fromDatabase(res);
	}
	
    public Ville getVille() {
    	if(this.ville == null)	return null;
    	return this.ville;
    }
    
    public ComplNumVoie getComplNumVoie() {
    	if(this.complNumVoie == null)	return null;
    	return this.complNumVoie;
    }
    
    public TypeVoie getTypeVoie() {
    	if(this.typeVoie == null)	return null;
    	return this.typeVoie;
    }
	
	public SupportType getSupportType() {
		if(this.supportType == null)	return null;
		return this.supportType;
	}
	
	public PoteauModele getPoteauModele() {
		return this.poteauModele;
	}
    
    public SupportLight[] getSupportsLightLies() {
    	Database db = Database.getInstance();
    	List<SupportLight> list = new ArrayList<SupportLight>();
    	// Ids that do not resolve to a support in the current project are skipped, so the result
    	// can be shorter than supportsLies.
    	for (int i=0; i < this.supportsLies.length; i++) {
    		SupportLight s = db.projet.getSupportById(this.supportsLies[i]);
    		if(s != null)	list.add(s);
    	}
    	return list.toArray(new SupportLight[]{});
    }
	
	public double computeHeight() {
		// Type 2 uses the model's height, or 0 when it has no model; type 3 is fixed at 5; type 4
		// uses the measured height; every other type gives 0.
		switch(this.supportType.id) {
			case 2:
				PoteauModele modele = this.poteauModele;
				if(modele != null) return modele.hauteur;
				break;
			case 3:
				return 5;
			case 4:
				return this.poteauHauteurMesuree;
		}
		return 0.0;
	}
    
    
    public double getDistance(SupportLight s2) {
    	return GeoConverter.getDistance(new LatLng(this.lat, this.lng), new LatLng(s2.lat, s2.lng));
    }
    
	public int getAngle(SupportLight s2) {
		// bearing from this support to s2, in degrees
		double lat1 = this.lat * Math.PI / 180;
		double lng1 = this.lng * Math.PI / 180;
		double lat2 = s2.lat * Math.PI / 180;
		double lng2 = s2.lng * Math.PI / 180;
		double y = Math.sin(lng2-lng1) * Math.cos(lat2);
		double x = Math.cos(lat1)*Math.sin(lat2) - Math.sin(lat1)*Math.cos(lat2)*Math.cos(lng2-lng1);
		double brng = Math.atan2(y, x)*180 / Math.PI;
		// atan2 gives a compass bearing (0 north, 90 east, -90 west); this step turns it into an
		// angle counterclockwise from east in (0, 360]: north 0 becomes 360 - 270 = 90, east 90
		// becomes 360 - 0 = 360, west -90 becomes 360 - 180 = 180.
		brng = (360 - ((brng + 630) % 360));
		
		return (int)Math.round(brng);
    }
    
    public String getAdresse() {
    	// Parts are joined with single spaces and optional parts are left out, e.g. numVoie "12",
    	// no complement, a type named T and voie V give "12 T V".
    	String adresse = this.numVoie;
    	if(this.getComplNumVoie() != null) {
    		adresse += " "+this.getComplNumVoie().nom;
    	}
    	if(this.getTypeVoie() != null) {
    		adresse += " "+this.getTypeVoie().nom;
    	}
    	adresse += " "+this.voie;
    	return adresse;
    }
    
    public String getTypeOuModele() {
    	// Type 5 answers with balType, types 2 to 4 with the pole model name (empty when there is
    	// none), and any other type with chambreType.
    	switch(this.getSupportType().id) {
    		case 5:
    			return this.balType;
    		case 2:
    		case 3:
			case 4:
    			if(this.getPoteauModele() == null)	return "";
    			return this.getPoteauModele().modele;
    		default:
    			return this.chambreType;
    	}
    }
    
    public boolean canContainMasque() {
    	switch(this.getSupportType().id) {
    		case 2:
    		case 3:
    		case 1:
    		case 4:
    		case 5:
    			return true;
    	}
    	return false;
    }
    
    public boolean canContainNappe() {
    	switch(this.getSupportType().id) {
    		case 4:
    		case 2:
    		case 5:
    		case 3:
    			return true;
    	}
    	return false;
    }
    
	public String getNom() {
		if(this.getVille() == null)	return "";
    	// Built as villeId-numero, e.g. ville id 75 and numero "A3" give "75-A3"; compareTo sorts
    	// on this string.
    	return String.valueOf(this.getVille().id)+"-"+this.numero;
    }
	
	public String toString() {
    	if(this.getSupportType() == null)	return "";
    	return this.getSupportType().nom+" "+this.getNom();
    }
	
	public static void update(int supportId){
		Database db = Database.getInstance();
		
		// An existing project entry is updated in place; otherwise a new entry is built from the
		// edited support and inserted.
		SupportLight support = db.projet.getSupportById(supportId);
		if(support == null) {
			support = new SupportLight(supportId, db.support.numero, db.support.getSupportType(), db.support.chambreType,
					db.support.getPoteauModele() ,db.support.balType,db.support.numVoie,
					db.support.getComplNumVoie(), db.support.typeVoie, db.support.voie, db.support.getVille(), db.support.lat,
					db.support.lng, db.support.aCreer);
			support.isReleve = true;
			support.isUpdated = true;
			// Links must be assigned before checkSupportsLies, which reads them to mirror added or
			// removed links onto the other supports.
			support.supportsLies = db.support.getSupportsLies();
			support.checkSupportsLies();
			if(db.projet != null) {
				db.projet.insertSupport(support);
				// Only an offline project writes the support and the project to the local tables
				// right away.
				if(db.projet.isOffline) {
					support.saveToDb(true);
					db.projet.saveToDb(true);
				}
			}
		}else {
			support.numero = db.support.numero;
			support.supportType = db.support.getSupportType();
			support.chambreType = db.support.chambreType;
			support.poteauModele = db.support.getPoteauModele();
			support.balType = db.support.balType;
			support.numVoie = db.support.numVoie;
			support.complNumVoie = db.support.getComplNumVoie();
			support.typeVoie = db.support.typeVoie;
			support.voie = db.support.voie;
			support.ville = db.support.getVille();
			support.lat = db.support.lat;
			support.lng = db.support.lng;
			support.aCreer = db.support.aCreer;
			support.isReleve = true;
			support.isUpdated = true;
			support.supportsLies = db.support.getSupportsLies();
			support.checkSupportsLies();
			if(db.projet != null) {
				if(db.projet.isOffline) {
					support.saveToDb(true);
				}
			}
		}
	}
	
	public void checkSupportsLies() {
		Database db = Database.getInstance();
		// For each other support, compares "this lists s" with "s lists this"; when they differ, s
		// is changed to match this support's view.
		for(SupportLight s : db.projet.supports) {
			if(s.id != this.id) {	// ignore le meme support !!
				// va checker si le Support s est lié à ce support
				boolean check = false;
				for(int l : this.supportsLies) {
					if(l == s.id) {
						check = true;
						break;
					}
				}
				// va checker si s est lié à this
				boolean check2 = false;
				for (int l : s.supportsLies) {
					if(l == this.id) {
						check2 = true;
						break;
					}
				}
				// si les 2 checks sont pas réciproques alors on agit
				if(check != check2) {
					// si check est bon alors on ajoute le support s á la liste des supports liés.
					if(check) {
						// instancie un nouveau tableau avec taille de plus une case.
						int[] newSupportsLies = new int[s.supportsLies.length+1];
						// va remplir le nouveau tableau avec les ids des supports de s.
						System.arraycopy(s.supportsLies, 0, newSupportsLies, 0, s.supportsLies.length);
						// ajoute le dernier element avec l'id du support manquant.
						newSupportsLies[s.supportsLies.length] = this.id;
						// penser à assigner soit même après :
						s.supportsLies = newSupportsLies;
					}else {	// lors de la suppression d'un lien
						// Reached when s lists this support but this support no longer lists s, so
						// the link is removed from s.
						s.deleteSupportLie(this.id);
					}
					
					if(db.projet != null) {
						if(db.projet.isOffline) {
							s.saveToDb(true);
						}
					}
				}
			}
		}
	}
	
	public void deleteSupportLie(int id) {
		// Expects id to appear exactly once: the new array is one shorter and every other id is
		// copied in order, e.g. [3, 5, 8] without 5 gives [3, 8].
		int[] newSupportsLies = new int[this.supportsLies.length -1];
		int j = 0;
		for(int i : this.supportsLies) {
			if(id != i) {
				newSupportsLies[j++] = i;
			}
		}
		this.supportsLies = newSupportsLies;
	}
	
	public static void deleteSupportLie(int id1, int id2) {
		Database db = Database.getInstance();
		for(SupportLight s : db.projet.supports) {
			if(s.id == id1 || s.id == id2) {
				// Each of the two supports drops the other's id, so the link disappears on both
				// sides.
				s.deleteSupportLie((s.id == id1)?id2:id1);
				if(db.projet != null) {
					if(db.projet.isOffline) {
						s.saveToDb(true);
					}
				}
			}
		}
	}
	
	public static void deleteSupportsLies(int[][] toDelete) {
		for(int i=0; i < toDelete.length; i++) {
			// Each row of toDelete is one pair of support ids.
			Support.deleteSupportLie(toDelete[i][0], toDelete[i][1]);
		}
	}
	
	/******************************** FOR COMPARABLE ********************************/
	
	@Override
	public int compareTo(Object other) {
		SupportLight otherSupport = (SupportLight) other;
		// Plain string order of names, so "12-10" sorts before "12-9".
		return this.getNom().compareTo(otherSupport.getNom());
	}
	
	/********************************* FOR JSON *************************************/
    public void fromJson(JSONObject json){
    	Database db = Database.getInstance();
        try {
        	this.id = json.getInt("id");
        	this.numero = json.getString("numero");
            this.supportType = db.getSupportTypeById(json.getInt("supports_type"));
            this.numVoie = json.getString("num_voie");
            // An empty string means no complement and gives null; any other value is read as an
            // id.
            this.complNumVoie = (json.getString("compl_num_voie").equals("")) ? null : db.getComplNumVoieById(json.getInt("compl_num_voie"));
            this.typeVoie = db.getTypeVoieById(json.getInt("type_voie"));
            this.voie = json.getString("voie");
            this.ville = db.getVilleById(json.getInt("villes"));
            this.lat = json.getDouble("lat");
            this.lng = json.getDouble("lng");
            this.aCreer = (json.getInt("a_creer") == 1) ? true : false;
            this.chambreType = json.getString("chambre_type");
            this.poteauModele = (!json.getString("poteau_modeles").equals("")) ? db.getPoteauModeleById(json.getInt("poteau_modeles")) : null;
            this.balType = json.getString("bal_type");
            // The measured height arrives as a string and is parsed to a double.
            this.poteauHauteurMesuree = Double.parseDouble(json.getString("poteau_hauteur_mesuree"));
            if(json.has("releve"))
            	this.isReleve = (json.getInt("releve") == 1);
            // Links are reset before parsing so a missing "supports_lies" key leaves an empty
            // array.
            this.supportsLies = new int[0];
        	if(json.has("supports_lies")) {
        		JSONArray array = json.getJSONArray("supports_lies");
        		this.supportsLies = new int[array.length()];
        		for(int i=0; i < array.length(); i++) {
        			this.supportsLies[i] = array.getInt(i);
        		}
        	}
        } catch (JSONException e) {
        	// On a JSON error the fields read before the failing key keep their values, the rest
        	// keep their defaults, and the error is logged instead of thrown.
        	ControllerActivity.createLogFile("Database.SupportLight", e);
            e.printStackTrace();
        }
    }
    
    // from database
	public void fromDatabase(SQLiteResponse res) {
		Database db = Database.getInstance();
		this.id = res.getInt("id");
		this.numero = res.getString("numero");
		this.supportType = db.getSupportTypeById(res.getInt("supports_type"));
		this.chambreType = res.getString("chambre_type");
		// 0 is taken as no pole model, which leaves the field null; the same rule applies to
		// compl_num_voie below.
		if(res.getInt("poteau_modeles") != 0)
			this.poteauModele = db.getPoteauModeleById(res.getInt("poteau_modeles"));
		this.balType = res.getString("bal_type");
		this.poteauHauteurMesuree = res.getDouble("poteau_hauteur_mesuree");
		this.numVoie = res.getString("num_voie");
		this.typeVoie = db.getTypeVoieById(res.getInt("type_voie"));
		this.voie = res.getString("voie");
		this.ville = db.getVilleById(res.getInt("villes"));
		if(res.getInt("compl_num_voie") != 0)
			this.complNumVoie = db.getComplNumVoieById(res.getInt("compl_num_voie"));
		this.lat = res.getDouble("lat");
		this.lng = res.getDouble("lng");
		this.aCreer = (res.getInt("a_creer") == 1);
		this.isReleve = (res.getInt("is_releve") == 1);
		this.isUpdated = (res.getInt("is_updated") == 1);
		this.supportsLies = new int[0];
		String strLies = res.getString("supports_lies");
		if(!strLies.equals("")) {
			// Parses the stored comma-separated form, e.g. "12,7" gives [12, 7]; an empty string
			// keeps the empty array.
			String[] parts = strLies.split(",");
			this.supportsLies = new int[parts.length];
			for(int i=0; i < parts.length; i++) {
				this.supportsLies[i] = Integer.parseInt(parts[i]);
			}
		}
	}
	
	/************************************ FOR DATABASE USAGES *******************************/
	
	public static class DatabaseHelper extends SQLiteHelper{
		DatabaseHelper() {
			super("SupportLight.db", // database name
					"supports", // table name
					"id INT PRIMARY KEY, numero VARCHAR(15) NOT NULL, supports_type INT NOT NULL, chambre_type VARCHAR(15) NOT NULL, poteau_modeles INT NULL, bal_type VARCHAR(30) NULL, poteau_hauteur_mesuree FLOAT NOT NULL, num_voie VARCHAR(6) NOT NULL, compl_num_voie INT NULL, type_voie INT NOT NULL, voie VARCHAR(200) NOT NULL, villes INT NOT NULL, lng VARCHAR(40) NOT NULL, lat VARCHAR(40) NOT NULL, a_creer INT(1) NOT NULL, supports_lies TEXT NULL, is_releve INT(1) NOT NULL, is_updated INT(1) NOT NULL", // table fields
					new String[]{"compl_num_voie", "type_voie", "villes", "supports_type", "poteau_modeles"}	// foreign keys fields
					);
		}
	}
	
	public static SupportLight getByIdFromDb(int id) {
		SQLiteResponse cursor = databaseHelper.getRows(new StringBuilder().append("id='").append(String.valueOf(id)).append("'").toString(),	// where
				"id asc");	// order by
		// if result
		if(cursor.moveToFirst()) {
			SupportLight support = new SupportLight(cursor);
			cursor.close();
			return support;
		}
		cursor.close();
		return null;
	}
	
	public static SupportLight[] getAllFromDb() {
		return getFromDb(null);
	}
	
	public static SupportLight[] getFromDb(String where) {
		SQLiteResponse cursor = databaseHelper.getRows(where,	// where
				"villes ASC, numero ASC");	// order by
		SupportLight[] arraySupports = new SupportLight[cursor.getCount()];
		int i=0;
		while(cursor.moveToNext()) {
			arraySupports[i++] = new SupportLight(cursor);
		}
		cursor.close();
		return arraySupports;
	}
	
	public static void deleteAllFromDb() {
		databaseHelper.truncateTable();
	}
	
	public void saveToDb(boolean update) {
		// With update false the row is written only when its id is not already in the table; with
		// true it is always written.
		if(update || !databaseHelper.isRowIdExists(String.valueOf(id))) {
			StringBuilder tab = new StringBuilder();
			for(int i : supportsLies) {
				// Each id is prefixed with a comma, e.g. [12, 7] gives ",12,7", and substring(1)
				// below stores "12,7".
				tab.append(",");
				tab.append(i);
			}
			
			ContentValues values = new ContentValues();
			values.put("id", this.id);
			values.put("numero", this.numero);
			values.put("supports_type", this.getSupportType().id);
			values.put("chambre_type", this.chambreType);
			// Nullable references are left out of the row when absent, matching the NULL columns
			// in the table definition.
			if(this.getPoteauModele() != null)
				values.put("poteau_modeles", this.getPoteauModele().id);
			values.put("bal_type", this.balType);
			values.put("poteau_hauteur_mesuree", this.poteauHauteurMesuree);
			values.put("num_voie", this.numVoie);
			if(this.getComplNumVoie() != null)
				values.put("compl_num_voie", this.getComplNumVoie().id);
			values.put("type_voie", this.getTypeVoie().id);
			values.put("voie", this.voie);
			values.put("villes", this.getVille().id);
			values.put("lng", this.lng);
			values.put("lat", this.lat);
			values.put("a_creer", this.aCreer ? 1 : 0);
			values.put("is_releve", this.isReleve ? 1 : 0);
			values.put("is_updated", this.isUpdated ? 1 : 0);
			// With no links the column is left out, and fromDatabase then expects an empty string
			// back.
			if(tab.length() > 0)
				values.put("supports_lies", tab.substring(1));
			databaseHelper.saveRow(values);
		}
	}
	
	public static void changeId(int oldSupportId, int newSupportId) {
		if(oldSupportId != newSupportId) {
			Database db = Database.getInstance(); // database instance.
			// Renames the row in the table first, then updates every in-memory reference to the
			// old id.
			databaseHelper.changeFieldValue("id", oldSupportId, newSupportId); // change id in database.
																					// change id in other objects.
			for(SupportLight s : db.projet.supports) {
				if(s.id != oldSupportId) {
					for(int i=0; i < s.supportsLies.length; i++) {
						// Only the first matching link of each support is renamed, and that
						// support is saved at once.
						if(s.supportsLies[i] == oldSupportId) {
							s.supportsLies[i] = newSupportId;
							s.saveToDb(true);
							break;
						}
					}
				}else {
					// The support being renamed only gets its in-memory id changed, since its
					// table row was renamed above.
					s.id = newSupportId;
				}
			}
		}
	}

}
