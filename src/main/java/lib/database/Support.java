/*
 * Models one support record, with its chambre, poteau and bal inspection fields, its photos and
 * its child lists of masques, aeriens, projets and equipements. It converts that record between
 * three forms: a JSON object (fromJson, toJson, toJsonPhoto), a row of the local supports table
 * (fromDatabase, saveToDb, through the static DatabaseHelper), and this in-memory object. Loading
 * and saving cascade into the child arrays, and saveToDb also deletes stored children that are no
 * longer in the arrays. A position change goes through changeLatLng, which recomputes both Lambert
 * coordinate pairs, has the linked masques and aeriens update their distances and angles, and then
 * recomputes the pole orientation from the aerien angles. Defaults, the current user and every
 * reference lookup come from the Database singleton, so it must be loaded before any Support is
 * built, read or written.
 */
package lib.database;

import android.content.ContentValues;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import valraro.netcom.software.ControllerActivity;

import java.util.ArrayList;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;
import lib.database.utils.IPhotosToJson;
import lib.localisation.GeoConverter;
import lib.localisation.LatLng;
import lib.localisation.XYZ;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;

/**
 * Extends SupportLight, which supplies the fields this class reads but does not declare, such as
 * id, numero, lat, lng, aCreer, supportType, poteauModele, balType and the address references. It
 * adds every other column of the supports table and implements IPhotosToJson through toJsonPhoto.
 */
public class Support extends SupportLight implements IPhotosToJson {

	/**
	 * The main constructor never assigns this field, so a new support keeps the int default 0
	 * until fromJson or fromDatabase fills it from the poteau_bandeau_vert key or column.
	 */
	public int PoteauBandeauVert;
	/**
	 * Stored next to PoteauSurimplantation under the poteau_surimplantation_s key and column. Like
	 * PoteauBandeauVert it is only set when loading, so a new support starts at 0.0.
	 */
	public double PoteauSurimplantationSaved;
	/**
	 * Held as the raw JSONArray and never parsed into objects here. It stays null unless the JSON
	 * has a reservations key or the stored column is non-empty, and saveToDb writes its text form
	 * only when it is non-null.
	 */
	public JSONArray Reservations;
	/**
	 * Timestamp text from Function.getDateTime. Loading keeps the Creation value from its source,
	 * but every load from JSON or the database resets ModificationTablet to the current time.
	 */
	public String Creation;
	public String ModificationTablet;
	/**
	 * User ids: Createur is kept from the loaded data, while ModificateurTablet is replaced by the
	 * current Database user on every load.
	 */
	public int Createur;
	public int ModificateurTablet;
	public String NumeroOperateur;
	/**
	 * Exposed through getProprietaire and written under the proprietaires key and column. toJson
	 * and saveToDb both read its id with no null check, so it must be set before either runs.
	 */
	public Operateur operateur;
	public Situation situation;
	public int AnneeConstruction;
	/**
	 * Stored as text. changeLatLng rewrites all four from lat and lng, and every other path copies
	 * them unchanged from the loaded data or the source support.
	 */
	public String LambertX;
	public String LambertY;
	public String Lambert93X;
	public String Lambert93Y;
	public String Observation_1;
	public String Observation_2;
	public ChambreProfondeur chambreProfondeur;
	public String chambreEtat;
	/**
	 * The plain chambre photo fields are filled only by fromJson. The database path reads and
	 * writes the matching ...64 fields instead, so these stay null on a support built from a row.
	 */
	public String ChambrePhotoImplantation;
	/**
	 * Unlike the photo fields themselves, these four texts go through both the JSON and the
	 * database paths.
	 */
	public String ChambrePhotoImplantationText1;
	public String ChambrePhotoImplantationText2;
	public String ChambrePhotoImplantationText3;
	public String ChambrePhotoImplantationText4;
	public String ChambrePhotoDessus;
	public String ChambrePhoto1;
	public String ChambrePhoto2;
	public String ChambrePhoto3;
	public String ChambrePhoto4;
	public String ChambrePhoto5;
	public String ChambrePhoto6;
	public PoteauReseau poteauReseau;
	public String PoteauGespot;
	public int PoteauFtth;
	public int PoteauGravureIllisible;
	public int PoteauCalcule;
	/**
	 * The constructor gives this the fixed text A1-B1-DP1. duplicate copies it, and loading
	 * replaces it from the stored value.
	 */
	public String PoteauHypoteseCalcul;
	public int PoteauBranchementCuivre;
	public int PoteauBranchementCoax;
	public int PoteauBranchementFibre;
	public int PoteauLiaisonSouterraine;
	public int PoteauLiaisonSouterraineBT;
	public int PoteauLiaisonSouterraineTerre;
	public int PoteauCreationAeroSouterrain;	
	public int PoteauInstallationLovage;
	
	public int PoteauBoitierElectrique;
	public int PoteauBoitierCuivre;
	public int PoteauBoitierCoax;
	/**
	 * Holds the nom of an entry of Database.poteauBoitiersOptique, not its index or id.
	 */
	public String PoteauBoitierOptique;
	
	public double PoteauSurimplantation;
	/**
	 * Set by the constructor from the support type id, then saved and loaded like the other poteau
	 * flags.
	 */
	public int PoteauRehausse;
	public int PoteauRtAppuiUtilisable;
	public int PoteauRtErdf;
	public int PoteauRtFlambement;
	public int PoteauRtVerticalite;
	public int PoteauRtEtiquette;
	public int PoteauRtTeteAppui;
	public int PoteauRtPercussion;
	public int PoteauRtSecousses;
	public int PoteauRtPointeCarre;
	public int PoteauRtTetePoteau;
	public int PoteauRtRespectRegle;
	public int PoteauRtProprietePrivee;
	public int PoteauRtSurplomb;
	public int PoteauRtElagage;
	/**
	 * Unlike its sibling Rt text fields, which hold a nom, this one is given the id of an entry of
	 * poteauRtVisuels.
	 */
	public String PoteauRtVisuel;
	public String PoteauRtEtat;
	public String PoteauRtMilieuEnvironnant;
	public String PoteauRtVoisinageElectrique;
	public String PoteauRtAppuiStrategique;
	public String PoteauRtInaccessibiliteVehicule;
	public int PoteauRtRemplacementAppui;
	public int PoteauRtRenforcementAppui;
	public int PoteauRtRecalageAppui;
	public int PoteauRtEclairage;
	public double PoteauRtEclairageHauteur;
	public String PoteauRtForcerCableBranchement;
	/**
	 * A separate reference from the inherited poteauModele, though both are resolved through
	 * getPoteauModeleById. Each is written only when non-null.
	 */
	public PoteauModele poteauRtModele;
	public String PoteauRtCommentaire;
	/**
	 * Holds the nom of a poteauOrientations entry. updateOrientation turns it back into an index
	 * to choose how PoteauOrientationAngle is derived.
	 */
	public String PoteauOrientation;
	/**
	 * Derived by updateOrientation from the aerien angles, but it is also loaded and saved as a
	 * plain value, so a stored angle stays as-is until the next recompute.
	 */
	public int PoteauOrientationAngle;
	/**
	 * Ids of aeriens of this support, looked up with getAerienById. The value 0 stands for no
	 * choice, and loading leaves it at 0 when the source value is empty or 0.
	 */
	public int PoteauOrientationAerien1;
	public int PoteauOrientationAerien2;
	
	public int balLogementsProfessionnels;
	public int balLogementsResidenciels;
	public String balSupport;
	public String balZonePb;
	public String balZonePbe;


	/**
	 * Filled only by fromJson from the poteau_photo_N keys. saveToDb writes the ...64 fields to
	 * those columns, not these.
	 */
	public String PoteauPhoto1;
	public String PoteauPhoto2;
	public String PoteauPhoto3;
	public String PoteauPhoto4;
	public String PoteauPhoto5;
	public String PoteauPhoto6;
	public String PoteauPhoto7;
	public String PoteauPhoto8;
	public String PoteauPhoto9;
	public String PoteauPhoto10;
	public String PoteauPhoto11;
	public String PoteauPhoto12;

	/**
	 * Photo column text read one column at a time by getPhotoBase64FromDb in fromDatabase and
	 * written back by saveToDb. fromJson and the main constructor reset all of them to empty
	 * strings.
	 */
	public String ChambrePhotoImplantation64;
	public String ChambrePhotoDessus64;
	public String ChambrePhoto164;
	public String ChambrePhoto264;
	public String ChambrePhoto364;
	public String ChambrePhoto464;
	public String ChambrePhoto564;
	public String ChambrePhoto664;
	public String PoteauRosace64;
	public String PoteauPhoto164;
	public String PoteauPhoto1Dessin64;
	public String PoteauPhoto264;
	public String PoteauPhoto2Dessin64;
	public String PoteauPhoto364;
	public String PoteauPhoto464;
	public String PoteauPhoto564;
	public String PoteauPhoto664;
	public String PoteauPhoto764;
	public String PoteauPhoto864;
	public String PoteauPhoto964;
	public String PoteauPhoto1064;
	public String PoteauPhoto1164;
	public String PoteauPhoto1264;

	/**
	 * The child lists are arrays that every constructor and fromJson start empty rather than null.
	 * addProjet and the set... methods replace the whole array instead of resizing it.
	 */
	public Masque[] masques;
	public Aerien[] aeriens;
	public Projet[] projets;
	public Equipement[] equipements;

	/**
	 * Builds a new support from its base fields and gives every other field a default. Createur,
	 * ModificateurTablet and the list-based defaults are read from the Database singleton, so its
	 * User and reference lists must already be loaded.
	 */
	public Support(int id, String numero, SupportType supportType,
			String chambreType, PoteauModele poteauModele, String balType,
			String numVoie, ComplNumVoie complNumVoie, TypeVoie typeVoie,
			String voie, Ville ville, double lat, double lng, boolean w_aCreer) {

		super(id, numero, supportType, chambreType, poteauModele, balType,
				numVoie, complNumVoie, typeVoie, voie, ville, lat, lng, w_aCreer);

		Database database = Database.getInstance();

		// Both timestamps get the same current time, since the record is created and modified in
		// the same step.
		this.Creation = Function.getDateTime();
		this.ModificationTablet = Function.getDateTime();
		this.Createur = database.User.Id;
		this.ModificateurTablet = database.User.Id;
		this.NumeroOperateur = "";
		this.operateur = null;
		this.situation = null;
		this.AnneeConstruction = 0;
		this.LambertX = "";
		this.LambertY = "";
		this.Lambert93X = "";
		this.Lambert93Y = "";
		this.Observation_1 = "";
		this.Observation_2 = "";
		this.chambreProfondeur = null;
		this.chambreEtat = "";
		this.ChambrePhotoImplantation = "";
		this.ChambrePhotoImplantationText1 = "";
		this.ChambrePhotoImplantationText2 = "";
		this.ChambrePhotoImplantationText3 = "";
		this.ChambrePhotoImplantationText4 = "";
		this.ChambrePhotoDessus = "";
		this.ChambrePhoto1 = "";
		this.ChambrePhoto2 = "";
		this.ChambrePhoto3 = "";
		this.ChambrePhoto4 = "";
		this.ChambrePhoto5 = "";
		this.ChambrePhoto6 = "";
		this.poteauReseau = null;
		this.PoteauGespot = "";
		this.PoteauFtth = 0;
		this.PoteauGravureIllisible = 0;
		this.PoteauCalcule = 0;
		this.PoteauHypoteseCalcul = "A1-B1-DP1";
		this.PoteauBranchementCuivre = 0;
		this.PoteauBranchementCoax = 0;
		this.PoteauBranchementFibre = 0;
		this.PoteauLiaisonSouterraine = 0;
		this.PoteauLiaisonSouterraineBT = 0;
		this.PoteauLiaisonSouterraineTerre = 0;
		this.PoteauCreationAeroSouterrain = 0;
		this.PoteauInstallationLovage = 0;
		
		this.PoteauBoitierElectrique = 0;
		this.PoteauBoitierCuivre = 0;
		this.PoteauBoitierCoax = 0;
		// Index 0 of this list must exist. The same holds for every ...[0] lookup below.
		this.PoteauBoitierOptique = database.poteauBoitiersOptique[0].nom;
		
		this.PoteauSurimplantation = 0;
		// Support type 2 starts with PoteauRehausse at 0 and types 3 to 5 start at 1. Any other
		// type id matches no case, so the field keeps the int default 0.
		switch (getSupportType().id) {
			case 2:
				this.PoteauRehausse = 0;
				break;
			case 3:
			case 4:
			case 5:
				this.PoteauRehausse = 1;
				break;
		}
		this.PoteauRtAppuiUtilisable = 2;
		this.PoteauRtErdf = 2;
		this.PoteauRtFlambement = 2;
		this.PoteauRtVerticalite = 2;
		this.PoteauRtEtiquette = 2;
		this.PoteauRtTeteAppui = 2;
		this.PoteauRtPercussion = 2;
		this.PoteauRtSecousses = 2;
		this.PoteauRtPointeCarre = 2;
		this.PoteauRtTetePoteau = 2;
		this.PoteauRtRespectRegle = 2;
		this.PoteauRtProprietePrivee = 1;
		this.PoteauRtSurplomb = 1;
		this.PoteauRtElagage = 1;
		// This reads index 1, so poteauRtVisuels must hold at least two entries or construction
		// throws ArrayIndexOutOfBoundsException.
		this.PoteauRtVisuel = database.poteauRtVisuels[1].id;
		this.PoteauRtEtat = database.poteauRtEtats[0].nom;
		this.PoteauRtMilieuEnvironnant = database.poteauRtMilieuxEnvironnant[0].nom;
		this.PoteauRtVoisinageElectrique = database.poteauRtVoisinagesElectrique[0].nom;
		this.PoteauRtAppuiStrategique = database.poteauRtAppuiStrategique[0].nom;
		this.PoteauRtInaccessibiliteVehicule = database.poteauRtInaccessibilitesVehicule[0].nom;
		this.PoteauRtRemplacementAppui = 0;
		this.PoteauRtRenforcementAppui = 0;
		this.PoteauRtRecalageAppui = 0;
		this.PoteauRtEclairage = 0;
		this.PoteauRtEclairageHauteur = 0;
		this.PoteauRtForcerCableBranchement = database.poteauRtForcerCableBranchement[0].nom;
		this.poteauRtModele = null;
		this.PoteauRtCommentaire = "";
		this.PoteauOrientation = database.poteauOrientations[0].nom;
		this.PoteauOrientationAngle = 0;
		this.PoteauOrientationAerien1 = 0;
		this.PoteauOrientationAerien2 = 0;
		this.balLogementsProfessionnels = 0;
		this.balLogementsResidenciels = 0;
		this.balSupport = "";
		this.balZonePb = "";
		this.balZonePbe = "";
		this.PoteauPhoto1 = "";
		this.PoteauPhoto2 = "";
		this.PoteauPhoto3 = "";
		this.PoteauPhoto4 = "";
		this.PoteauPhoto5 = "";
		this.PoteauPhoto6 = "";
		this.PoteauPhoto7 = "";
		this.PoteauPhoto8 = "";
		this.PoteauPhoto9 = "";
		this.PoteauPhoto10 = "";
		this.PoteauPhoto11 = "";
		this.PoteauPhoto12 = "";

		this.ChambrePhotoImplantation64 = "";
		this.ChambrePhotoDessus64 = "";
		this.ChambrePhoto164 = "";
		this.ChambrePhoto264 = "";
		this.ChambrePhoto364 = "";
		this.ChambrePhoto464 = "";
		this.ChambrePhoto564 = "";
		this.ChambrePhoto664 = "";
		this.PoteauRosace64 = "";
		this.PoteauPhoto164 = "";
		this.PoteauPhoto1Dessin64 = "";
		this.PoteauPhoto264 = "";
		this.PoteauPhoto2Dessin64 = "";
		this.PoteauPhoto364 = "";
		this.PoteauPhoto464 = "";
		this.PoteauPhoto564 = "";
		this.PoteauPhoto664 = "";
		this.PoteauPhoto764 = "";
		this.PoteauPhoto864 = "";
		this.PoteauPhoto964 = "";
		this.PoteauPhoto1064 = "";
		this.PoteauPhoto1164 = "";
		this.PoteauPhoto1264 = "";

		// Empty arrays, never null, so the getters and the for-each loops in getSupportsLies,
		// changeLatLng, toJson and saveToDb work on a fresh support.
		this.masques = new Masque[0];
		this.aeriens = new Aerien[0];
		this.projets = new Projet[0];
		this.equipements = new Equipement[0];
	}

	/**
	 * Returns the operateur field. The different name matches the proprietaires key and column it
	 * is written under.
	 */
	public Operateur getProprietaire() {
		return this.operateur;
	}

	public Situation getSituation() {
		return this.situation;
	}

	public ChambreProfondeur getChambreProfondeur() {
		return this.chambreProfondeur;
	}

	public PoteauReseau getPoteauReseau() {
		return this.poteauReseau;
	}

	public PoteauModele getPoteauRtModele() {
		return this.poteauRtModele;
	}

	/*
	 * Ids of the supports linked directly through Aériens and Masques relations
	 */
	public int[] getSupportsLies()
	{
		// Collects the ids in first-seen order, masques first and then aeriens, and skips repeats
		// with a linear contains check. For example, masques giving 5 and 7 and aeriens giving 7
		// and 9 yield [5, 7, 9].
		ArrayList<Integer> result = new ArrayList<>();

		for (Masque masque : this.getMasques())
			for (Integer idSupport : masque.getSupportsLies())
				if (!result.contains(idSupport))
					result.add(idSupport);

		for (Aerien aerien : this.getAeriens())
			for (Integer idSupport: aerien.getSupportsLies())
				if (! result.contains(idSupport))
					result.add(idSupport);

		// Unboxes into a primitive array sized to the number of distinct ids. With no masques or
		// aeriens the result is an empty array, not null.
		int[] array = new int[result.size()];

		for (int i = 0, l = array.length; i < l; i++)
			array[i] = result.get(i);

		return array;
	}

	public Masque[] getMasques() {
		return this.masques;
	}

	public Aerien[] getAeriens() {
		return this.aeriens;
	}

	public Projet[] getProjets() {
		return this.projets;
	}

	public Equipement[] getEquipements() {
		return this.equipements;
	}

	/**
	 * Appends a projet unless one with the same id is already present. A null projet is ignored.
	 */
	public void addProjet(Projet projet) {

		if (projet == null)
			return;

		Projet[] oldProjets = this.getProjets();
		boolean projetExist = false;

		// Scans the whole array without stopping early. Only the id is compared, so a different
		// Projet object with an existing id is not added.
		for (int i = 0; i < oldProjets.length; i++)
			if (oldProjets[i].id == projet.id)
				projetExist = true;

		if (!projetExist) {
			// Grows by one: for example, two projets are copied into a new array of length 3 and
			// the new projet takes index 2. Callers holding the old array from getProjets do not
			// see the addition.
			this.projets = new Projet[oldProjets.length + 1];

			System.arraycopy(oldProjets, 0, this.projets, 0, oldProjets.length);

			this.projets[oldProjets.length] = projet;
		}
	}

    /**
     * Find an aerien of this support by its id.
     * @param aerienId uniq id of the aerien
     * @return The found aerien, or null if none matches
     */
    public Aerien getAerienById(int aerienId) {

		// A linear scan that returns the first aerien whose id matches. getAerienById(0) returns
		// null unless an aerien has id 0, which is what updateOrientation relies on for an unset
		// choice.
		for (int i = 0; i < this.getAeriens().length; i++)
			if (this.getAeriens()[i].id == aerienId)
				return this.getAeriens()[i];

        return null;
    }

	/**
	 * Change support position and recalculate positions for aérien and masque linked items.
	 * @param lat Latitude
	 * @param lng Longitude
	 */
	public void changeLatLng(double lat, double lng) {
		// lat and lng must be set first, because the masque and aerien updates below receive this
		// support and can read its new position.
		this.lat = lat;
		this.lng = lng;

		LatLng coord = new LatLng(lat, lng);

		// GeoConverter projects the WGS84 point into Lambert II étendu and then into Lambert 93.
		// Each x and y is stored through String.valueOf, so the text is the full double form.
		XYZ l2 = GeoConverter.WGS84ToLambertIIEtendu(coord);
	
		this.LambertX = String.valueOf(l2.x);
		this.LambertY = String.valueOf(l2.y);

		XYZ l93 = GeoConverter.WGS84ToLambert93(coord);
	
		this.Lambert93X = String.valueOf(l93.x);
		this.Lambert93Y = String.valueOf(l93.y);

		// Only masques that have at least one alveole get their distance recomputed from this
		// support's new position. The others are left unchanged.
		for (Masque m : this.getMasques())
		{
			if (m.getAlveoles().length != 0)			
				m.changeDistance(this);
		}

		for (Aerien a : this.getAeriens())
		{
			// The first nappe of each aerien decides whether it is linked to other nappes. Only
			// then are its angle and distance recomputed. Each aerien must have at least one nappe
			// here, since index 0 is read without a check.
			if (a.getNappes()[0].getNappeDetail().getNappesLiees().length != 0)
			{
				// The angle is updated before the distance, and both are updated before
				// updateOrientation, which reads the new aerien angles.
				a.changeAngle(this);
				a.changeDistance(this);
			}
		}
		
		this.updateOrientation();
	}
	
	/**
	 * Recomputes PoteauOrientationAngle from the chosen aeriens, according to the index of
	 * PoteauOrientation in the Database orientation list. Index 0 copies one aerien's angle, index
	 * 1 takes a bisector of two angles, and any other index leaves the stored angle as it is.
	 */
	public void updateOrientation() {
		Database database = Database.getInstance();
		int choiceIndex = database.getPoteauOrientationIndexByName(this.PoteauOrientation);
		Aerien aerien1;
		Aerien aerien2;
		
		switch (choiceIndex) {
			case 0:
				// Single-aerien mode: the angle is copied from the aerien with id
				// PoteauOrientationAerien1, or set to 0 when no aerien of this support has that
				// id.
				aerien1 = this.getAerienById(this.PoteauOrientationAerien1);

                if (aerien1 == null)
                	this.PoteauOrientationAngle = 0;
                else
                	this.PoteauOrientationAngle = aerien1.Angle;
                
				break;
			case 1:
				aerien1 = this.getAerienById(this.PoteauOrientationAerien1);
				aerien2 = this.getAerienById(this.PoteauOrientationAerien2);
				
				// Both aeriens must be found. If either id is 0 or no longer belongs to this
				// support, the angle drops to 0.
				if (aerien1 == null || aerien2 == null)
					this.PoteauOrientationAngle = 0;
				else
				{
					int angleAerien1 = aerien1.Angle;
					int angleAerien2 = aerien2.Angle;
					// The sign and size of the difference pick which of the two bisectors is kept,
					// so swapping the two aeriens can move the result by 180 degrees.
					int angleDiff = (angleAerien1 - angleAerien2);
					
					// Starts from the midpoint of the two angles. For example, with aerien1 at 30
					// and aerien2 at 90, the difference is -60 and the midpoint is round(-30 + 90)
					// = 60. Neither check below applies, so the result is 60.
					this.PoteauOrientationAngle = Function.degres0to360(Math.round(angleDiff / 2.0F + angleAerien2));
					
					// A gap of more than 180 degrees means the plain midpoint lies on the far
					// side, so it is turned half a circle. For example, with 350 and 10 the
					// difference is 340, the midpoint is 180, and this step gives 0.
					if (Math.abs(angleDiff) > 180)
						this.PoteauOrientationAngle = Function.degres0to360(this.PoteauOrientationAngle - 180);
					
					// A positive difference turns the result by another half circle. In the 350
					// and 10 example, 0 becomes 180, and with 90 and 30 the midpoint 60 becomes
					// 240. Negative differences, such as 30 and 90, keep their value.
					if (angleDiff > 0)
						this.PoteauOrientationAngle = Function.degres0to360(this.PoteauOrientationAngle + 180);
				}
				
				break;
		}
	}
	
	/**
	 * Creates a new support at the same place and of the same type, with a new random id and the
	 * given numero. Only selected descriptive fields are copied. Photos, masques, aeriens and
	 * equipements are not copied, so the copy starts with the constructor's empty values for them.
	 */
	public Support duplicate(String numero) {
		// Runs the main constructor, so every field not copied below gets the same defaults as a
		// brand-new support, including PoteauRehausse chosen from the type.
		Support support = new Support(SQLiteHelper.getRandomId(), numero, this.supportType, this.chambreType, this.poteauModele, this.balType, this.numVoie, this.complNumVoie, this.typeVoie, this.voie, this.ville, this.lat, this.lng, this.aCreer);
		Database database = Database.getInstance();
		
		// The copy is recorded as created and modified now by the current user, not with the
		// source's timestamps or creator.
		support.Creation = Function.getDateTime();
		support.ModificationTablet = Function.getDateTime();
		support.Createur = database.User.Id;
		support.ModificateurTablet = database.User.Id;
		support.NumeroOperateur = this.NumeroOperateur;
		support.AnneeConstruction = this.AnneeConstruction;
		support.situation = this.situation;
		support.operateur = this.operateur;
		support.LambertX = this.LambertX;
		support.LambertY = this.LambertY;
		support.Lambert93X = this.Lambert93X;
		support.Lambert93Y = this.Lambert93Y;
		
		// The copy belongs only to the Database's current projet, whatever projets the source
		// belonged to.
		support.projets = new Projet[]{database.projet};
		
		support.chambreProfondeur = this.chambreProfondeur;
		support.chambreEtat = this.chambreEtat;

		support.poteauReseau = this.poteauReseau;
		support.PoteauGespot = this.PoteauGespot;
		support.PoteauFtth = this.PoteauFtth;
		support.PoteauHypoteseCalcul = this.PoteauHypoteseCalcul;

		// Reference fields such as situation, operateur and poteauReseau are shared with the
		// source, not cloned. Only the field assignments are copied.
		return support;
	}

	/**
	 * Delegates to SupportLight's JSON constructor. The fields declared here are filled by
	 * fromJson.
	 */
	public Support(JSONObject json) {
		super(json);
	}

	/**
	 * Fills the inherited fields through super.fromJson, then every field declared here from the
	 * keys of the given object. Any JSONException stops the assignments where it happens, gets
	 * logged, and leaves the fields that follow with their earlier values.
	 */
	@Override
	public void fromJson(JSONObject json) {

		super.fromJson(json);

		Database database = Database.getInstance();

		try {

			this.Creation = json.getString("creation");
			// The modification stamp and modifier are never read from the JSON. They are set to
			// now and to the current Database user, so a loaded record counts as touched on this
			// device.
			this.ModificationTablet = Function.getDateTime();
			this.Createur = json.getInt("createur");
			this.ModificateurTablet = database.User.Id;
			this.NumeroOperateur = json.getString("numero_operateur");
			this.AnneeConstruction = json.getInt("annee_construction");
			this.LambertX = json.getString("lambert_x");
			this.LambertY = json.getString("lambert_y");
			this.Lambert93X = json.getString("lambert_93_x");
			this.Lambert93Y = json.getString("lambert_93_y");
			// Looked up by id in the Database reference lists. This key must hold an int, unlike
			// the optional references below.
			this.operateur = database.getOperateurById(json.getInt("proprietaires"));
			this.Observation_1 = json.getString("observation_1");
			this.Observation_2 = json.getString("observation_2");

			// An empty string means no value. The check is needed because getInt on an empty
			// string throws JSONException and would abort the rest of the load. When empty, the
			// field keeps its previous value.
			if (!json.getString("chambre_profondeur").equalsIgnoreCase(""))
				this.chambreProfondeur = database.getProfondeurById(json.getInt("chambre_profondeur"));

			if (!json.getString("chambre_situation").equalsIgnoreCase(""))
				this.situation = database.getSituationById(json.getInt("chambre_situation"));

			this.chambreEtat = json.getString("chambre_etat");
			this.ChambrePhotoImplantation = json.getString("chambre_photo_implantation");
			this.ChambrePhotoImplantationText1 = json.getString("chambre_photo_implantation_1");
			this.ChambrePhotoImplantationText2 = json.getString("chambre_photo_implantation_2");
			this.ChambrePhotoImplantationText3 = json.getString("chambre_photo_implantation_3");
			this.ChambrePhotoImplantationText4 = json.getString("chambre_photo_implantation_4");
			this.ChambrePhotoDessus = json.getString("chambre_photo_dessus");
			this.ChambrePhoto1 = json.getString("chambre_photo_1");
			this.ChambrePhoto2 = json.getString("chambre_photo_2");
			this.ChambrePhoto3 = json.getString("chambre_photo_3");
			this.ChambrePhoto4 = json.getString("chambre_photo_4");
			this.ChambrePhoto5 = json.getString("chambre_photo_5");
			this.ChambrePhoto6 = json.getString("chambre_photo_6");
			this.PoteauGespot = json.getString("poteau_gespot");
	
			if (!json.getString("poteau_reseaux").equalsIgnoreCase(""))
				this.poteauReseau = database.getPoteauReseauById(json.getInt("poteau_reseaux"));

			this.PoteauFtth = json.getInt("poteau_ftth");
			this.PoteauHypoteseCalcul = json.getString("poteau_hypotese_calcul");
			this.PoteauBandeauVert = json.getInt("poteau_bandeau_vert");
			this.PoteauGravureIllisible = json.getInt("poteau_gravure_illisible");
			// These doubles arrive as text and go through Double.parseDouble, so the keys must
			// hold numeric text. The catch below handles only JSONException.
			this.PoteauSurimplantation = Double.parseDouble(json.getString("poteau_surimplantation"));
			this.PoteauSurimplantationSaved = Double.parseDouble(json.getString("poteau_surimplantation_s"));
			this.PoteauCalcule = json.getInt("poteau_calcule");
			this.PoteauBranchementCuivre = json.getInt("poteau_branchement_cuivre");
			this.PoteauBranchementCoax = json.getInt("poteau_branchement_coax");
			this.PoteauBranchementFibre = json.getInt("poteau_branchement_fibre");
			this.PoteauLiaisonSouterraine = json.getInt("poteau_liaison_souterraine");
			this.PoteauLiaisonSouterraineBT = json.getInt("poteau_liaison_souterraine_bt");
			this.PoteauLiaisonSouterraineTerre = json.getInt("poteau_liaison_souterraine_terre");
			this.PoteauRehausse = json.getInt("poteau_rehausse");
			this.PoteauCreationAeroSouterrain = json.getInt("poteau_creation_aero_souterrain");
			this.PoteauInstallationLovage = json.getInt("poteau_installation_lovage");
			this.PoteauRtEtat = json.getString("poteau_rt_etat");
			this.PoteauRtEclairage = json.getInt("poteau_rt_eclairage");
			this.PoteauRtEclairageHauteur = Double.parseDouble(json.getString("poteau_rt_eclairage_hauteur"));
			
			this.PoteauBoitierElectrique = json.getInt("poteau_boitier_electrique");
			this.PoteauBoitierCuivre = json.getInt("poteau_boitier_cuivre");
			this.PoteauBoitierCoax = json.getInt("poteau_boitier_coaxial");
			this.PoteauBoitierOptique = json.getString("poteau_boitier_optique");
			
			this.PoteauRtProprietePrivee = json.getInt("poteau_rt_propriete_privee");
			this.PoteauRtSurplomb = json.getInt("poteau_rt_surplomb");
			this.PoteauRtElagage = json.getInt("poteau_rt_elagage");
			this.PoteauRtErdf = json.getInt("poteau_rt_erdf");
			this.PoteauRtFlambement = json.getInt("poteau_rt_flambement");
			this.PoteauRtVerticalite = json.getInt("poteau_rt_verticalite");
			this.PoteauRtEtiquette = json.getInt("poteau_rt_etiquette");
			this.PoteauRtTeteAppui = json.getInt("poteau_rt_tete_appui");
			this.PoteauRtVisuel = json.getString("poteau_rt_visuel");
			this.PoteauRtPercussion = json.getInt("poteau_rt_percussion");
			this.PoteauRtSecousses = json.getInt("poteau_rt_secousses");
			this.PoteauRtPointeCarre = json.getInt("poteau_rt_pointe_carree");
			this.PoteauRtTetePoteau = json.getInt("poteau_rt_tete_poteau");
			this.PoteauRtAppuiUtilisable = json.getInt("poteau_rt_appui_utilisable");
			this.PoteauRtMilieuEnvironnant = json.getString("poteau_rt_milieu_environnant");
			this.PoteauRtVoisinageElectrique = json.getString("poteau_rt_voisinage_electrique");
			this.PoteauRtAppuiStrategique = json.getString("poteau_rt_appui_strategique");
			this.PoteauRtInaccessibiliteVehicule = json.getString("poteau_rt_inaccessible_vehicule");
			this.PoteauRtRemplacementAppui = json.getInt("poteau_rt_remplacement_appui");
			this.PoteauRtRenforcementAppui = json.getInt("poteau_rt_renforcement_appui");
			this.PoteauRtRecalageAppui = json.getInt("poteau_rt_recalage_appui");

			if (!json.getString("poteau_rt_modeles").equalsIgnoreCase(""))
				this.poteauRtModele = database.getPoteauModeleById(json.getInt("poteau_rt_modeles"));

			this.PoteauRtCommentaire = json.getString("poteau_rt_commentaires");
			this.PoteauRtForcerCableBranchement = json.getString("poteau_rt_forcer_cable_branchement");
			this.PoteauRtRespectRegle = json.getInt("poteau_rt_respect_regle");
			this.PoteauOrientation = json.getString("poteau_orientation");
			this.PoteauOrientationAngle = json.getInt("poteau_orientation_angle");

			// An empty string keeps the earlier aerien choice, which is 0 on a freshly built
			// object.
			if (!json.getString("poteau_orientation_aeriens_1").equalsIgnoreCase(""))
				this.PoteauOrientationAerien1 = json.getInt("poteau_orientation_aeriens_1");

			if (!json.getString("poteau_orientation_aeriens_2").equalsIgnoreCase(""))
				this.PoteauOrientationAerien2 = json.getInt("poteau_orientation_aeriens_2");

			this.balLogementsResidenciels = json.getInt("bal_logements_residenciels");
			this.balLogementsProfessionnels = json.getInt("bal_logements_professionnels");
			this.balZonePb = json.getString("bal_zone_pb");
			this.balZonePbe = json.getString("bal_zone_pbe");
			this.balSupport = json.getString("bal_support");
			
			this.PoteauPhoto1 = json.getString("poteau_photo_1");
			this.PoteauPhoto2 = json.getString("poteau_photo_2");
			this.PoteauPhoto3 = json.getString("poteau_photo_3");
			this.PoteauPhoto4 = json.getString("poteau_photo_4");
			this.PoteauPhoto5 = json.getString("poteau_photo_5");
			this.PoteauPhoto6 = json.getString("poteau_photo_6");
			this.PoteauPhoto7 = json.getString("poteau_photo_7");
			this.PoteauPhoto8 = json.getString("poteau_photo_8");
			this.PoteauPhoto9 = json.getString("poteau_photo_9");
			this.PoteauPhoto10 = json.getString("poteau_photo_10");
			this.PoteauPhoto11 = json.getString("poteau_photo_11");
			this.PoteauPhoto12 = json.getString("poteau_photo_12");

			// JSON never carries the photo column text, so all ...64 fields are cleared. A later
			// saveToDb would therefore write empty photo columns unless they are filled again.
			this.ChambrePhotoImplantation64 = "";
			this.ChambrePhotoDessus64 = "";
			this.ChambrePhoto164 = "";
			this.ChambrePhoto264 = "";
			this.ChambrePhoto364 = "";
			this.ChambrePhoto464 = "";
			this.ChambrePhoto564 = "";
			this.ChambrePhoto664 = "";
			this.PoteauRosace64 = "";
			this.PoteauPhoto164 = "";
			this.PoteauPhoto1Dessin64 = "";
			this.PoteauPhoto264 = "";
			this.PoteauPhoto2Dessin64 = "";
			this.PoteauPhoto364 = "";
			this.PoteauPhoto464 = "";
			this.PoteauPhoto564 = "";
			this.PoteauPhoto664 = "";
			this.PoteauPhoto764 = "";
			this.PoteauPhoto864 = "";
			this.PoteauPhoto964 = "";
			this.PoteauPhoto1064 = "";
			this.PoteauPhoto1164 = "";
			this.PoteauPhoto1264 = "";


			// The child arrays are reset before the optional keys are read, so a missing key
			// leaves an empty array rather than children from an earlier load.
			this.masques = new Masque[0];
			this.aeriens = new Aerien[0];
			this.projets = new Projet[0];
			this.equipements = new Equipement[0];

			// Each set... call replaces its array with new objects built from the nested JSON
			// objects.
			if (json.has("masques"))
				this.setMasques(json.getJSONArray("masques"));

			if (json.has("aeriens"))
				this.setAeriens(json.getJSONArray("aeriens"));

			if (json.has("projets"))
				this.setProjets(json.getJSONArray("projets"));
			
			if (json.has("equipements"))
				this.setEquipements(json.getJSONArray("equipements"));
			
			// Without the key, Reservations keeps whatever value it had before, since it is not
			// reset above.
			if (json.has("reservations"))
				this.Reservations = json.getJSONArray("reservations");
		
		} catch (JSONException e) {
			// Errors are written to the app log file under the Database.Support tag and also
			// printed, and the method returns normally.
			ControllerActivity.createLogFile("Database.Support", e);
			e.printStackTrace();
		}

	}

	/**
	 * Replaces masques with one Masque per JSON object, in array order. The array is assigned
	 * before the loop, so if an element fails, the slots from that index onward stay null.
	 */
	public void setMasques(JSONArray aJSONArray) {

		JSONObject aJSONObject;

		try {

			this.masques = new Masque[aJSONArray.length()];

			for (int i = 0; i < aJSONArray.length(); i++) {
				aJSONObject = aJSONArray.getJSONObject(i);
				this.masques[i] = new Masque(aJSONObject);
			}

		} catch (JSONException e) {
			ControllerActivity.createLogFile("Database.Support", e);
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as setMasques, building Aerien objects.
	 */
	public void setAeriens(JSONArray aJSONArray) {

		JSONObject aJSONObject;

		try {

			this.aeriens = new Aerien[aJSONArray.length()];

			for (int i = 0; i < aJSONArray.length(); i++) {
				aJSONObject = aJSONArray.getJSONObject(i);
				this.aeriens[i] = new Aerien(aJSONObject);
			}

		} catch (JSONException e) {
			ControllerActivity.createLogFile("Database.Support", e);
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as setMasques, building Projet objects from full JSON objects, unlike toJson,
	 * which writes only projet ids.
	 */
	public void setProjets(JSONArray aJSONArray) {

		JSONObject aJSONObject;

		try {

			this.projets = new Projet[aJSONArray.length()];

			for (int i = 0; i < aJSONArray.length(); i++) {
				aJSONObject = aJSONArray.getJSONObject(i);
				this.projets[i] = new Projet(aJSONObject);
			}

		} catch (JSONException e) {
			ControllerActivity.createLogFile("Database.Support", e);
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as setMasques, building Equipement objects.
	 */
	public void setEquipements(JSONArray aJSONArray) {

		JSONObject aJSONObject;

		try {

			this.equipements = new Equipement[aJSONArray.length()];

			for (int i = 0; i < aJSONArray.length(); i++) {
				aJSONObject = aJSONArray.getJSONObject(i);
				this.equipements[i] = new Equipement(aJSONObject);
			}

		} catch (JSONException e) {
			ControllerActivity.createLogFile("Database.Support", e);
			e.printStackTrace();
		}
	}

	/**
	 * Replaces ids using a map from table name to a map of old id to new id. Ids not in a map are
	 * kept. The map must contain the keys Support, Masque, Aerien and Equipement, since each
	 * lookup is used without a null check.
	 */
	public void refreshId(ArrayMap<String, ArrayMap<Integer, Integer>> map) {
		
		ArrayMap<Integer, Integer> mapId;
		
		// For example, if the Support map holds -3 to 412, a support with id -3 becomes 412, while
		// a support with id 57 keeps it.
		mapId = map.get("Support");
		if (mapId.containsKey(this.id))
			this.id = mapId.get(this.id);
		
		mapId = map.get("Masque");
		for (Masque subRecord : this.getMasques())
		{
			if (mapId.containsKey(subRecord.id))
				subRecord.id = mapId.get(subRecord.id);
			// Called for every masque, whether or not its own id changed, so the masque's children
			// are remapped through the same map.
			subRecord.refreshChildId(map);
		}
		
		mapId = map.get("Aerien");
		for (Aerien subRecord : this.getAeriens())
		{
			if (mapId.containsKey(subRecord.id))
				subRecord.id = mapId.get(subRecord.id);
			subRecord.refreshChildId(map);
		}
		
		// Equipements get only their own id remapped. No child call is made for them, and projets
		// are not remapped here.
		mapId = map.get("Equipement");
		for (Equipement subRecord : this.getEquipements())
			if (mapId.containsKey(subRecord.id))
				subRecord.id = mapId.get(subRecord.id);
	}

	/**
	 * Builds the JSON form of this support with its inherited and declared fields, nested masques,
	 * aeriens and equipements, and projets as plain ids. Photo column text is not included;
	 * toJsonPhoto builds a separate object for one photo field. A JSONException is logged and the
	 * partly built object is still returned.
	 */
	public JSONObject toJson() {

		Database database = Database.getInstance();
		JSONObject json = new JSONObject();

		try {

			// False when no projet is currently selected in the Database. Otherwise it is that
			// projet's isOffline flag.
			json.put("is_offline", database.projet == null ? false : database.projet.isOffline);
			json.put("id", this.id);
			json.put("creation", this.Creation);
			json.put("modification_tablet", this.ModificationTablet);
			json.put("createur", this.Createur);
			json.put("modificateur_tablet", this.ModificateurTablet);
			json.put("numero", this.numero);
			json.put("numero_operateur", this.NumeroOperateur);
			json.put("annee_construction", this.AnneeConstruction);
			// The owner, type voie, ville and support type are read without null checks, so they
			// must be set. The optional references below are left out when null, instead of being
			// written as null.
			json.put("proprietaires", this.getProprietaire().id);
			json.put("num_voie", this.numVoie);

			if (this.getComplNumVoie() != null)
				json.put("compl_num_voie", this.getComplNumVoie().id);

			json.put("type_voie", this.getTypeVoie().id);
			json.put("voie", this.voie);
			json.put("villes", this.getVille().id);
			json.put("lng", this.lng);
			json.put("lat", this.lat);
			json.put("lambert_x", this.LambertX);
			json.put("lambert_y", this.LambertY);
			json.put("lambert_93_x", this.Lambert93X);
			json.put("lambert_93_y", this.Lambert93Y);
			json.put("observation_2", this.Observation_2);
			json.put("a_creer", (this.aCreer ? 1 : 0));
			json.put("supports_type", this.getSupportType().id);
			json.put("chambre_type", this.chambreType);
			json.put("chambre_etat", this.chambreEtat);

			if (this.getChambreProfondeur() != null)
				json.put("chambre_profondeur", this.getChambreProfondeur().id);

			if (this.getSituation() != null)
				json.put("chambre_situation", this.getSituation().id);

			json.put("chambre_photo_implantation_1", this.ChambrePhotoImplantationText1);
			json.put("chambre_photo_implantation_2", this.ChambrePhotoImplantationText2);
			json.put("chambre_photo_implantation_3", this.ChambrePhotoImplantationText3);
			json.put("chambre_photo_implantation_4", this.ChambrePhotoImplantationText4);

			if (this.getPoteauModele() != null)
				json.put("poteau_modeles", this.getPoteauModele().id);

			if (this.getPoteauReseau() != null)
				json.put("poteau_reseaux", this.getPoteauReseau().id);

			json.put("poteau_ftth", this.PoteauFtth);
			json.put("poteau_hypotese_calcul", this.PoteauHypoteseCalcul);
			json.put("poteau_gravure_illisible", this.PoteauGravureIllisible);
			json.put("poteau_bandeau_vert", this.PoteauBandeauVert);
			json.put("poteau_hauteur_mesuree", this.poteauHauteurMesuree);
			json.put("poteau_surimplantation", this.PoteauSurimplantation);
			json.put("poteau_surimplantation_s", this.PoteauSurimplantationSaved);
			json.put("poteau_calcule", this.PoteauCalcule);
			json.put("poteau_branchement_cuivre", this.PoteauBranchementCuivre);
			json.put("poteau_branchement_coax", this.PoteauBranchementCoax);
			json.put("poteau_branchement_fibre", this.PoteauBranchementFibre);
			json.put("poteau_liaison_souterraine", this.PoteauLiaisonSouterraine);
			json.put("poteau_liaison_souterraine_bt", this.PoteauLiaisonSouterraineBT);
			json.put("poteau_liaison_souterraine_terre", this.PoteauLiaisonSouterraineTerre);
			json.put("poteau_rehausse", this.PoteauRehausse);
			json.put("poteau_creation_aero_souterrain", this.PoteauCreationAeroSouterrain);
			json.put("poteau_installation_lovage", this.PoteauInstallationLovage);
	
			json.put("poteau_boitier_electrique", this.PoteauBoitierElectrique);
			json.put("poteau_boitier_cuivre", this.PoteauBoitierCuivre);
			json.put("poteau_boitier_coaxial", this.PoteauBoitierCoax);
			json.put("poteau_boitier_optique", this.PoteauBoitierOptique);
	
			json.put("poteau_rt_etat", this.PoteauRtEtat);
			json.put("poteau_rt_eclairage", this.PoteauRtEclairage);
			json.put("poteau_rt_eclairage_hauteur", this.PoteauRtEclairageHauteur);

			json.put("poteau_rt_propriete_privee", this.PoteauRtProprietePrivee);
			json.put("poteau_rt_surplomb", this.PoteauRtSurplomb);
			json.put("poteau_rt_elagage", this.PoteauRtElagage);
			json.put("poteau_rt_erdf", this.PoteauRtErdf);
			json.put("poteau_rt_flambement", this.PoteauRtFlambement);
			json.put("poteau_rt_verticalite", this.PoteauRtVerticalite);
			json.put("poteau_rt_etiquette", this.PoteauRtEtiquette);
			json.put("poteau_rt_tete_appui", this.PoteauRtTeteAppui);
			json.put("poteau_rt_visuel", this.PoteauRtVisuel);
			json.put("poteau_rt_percussion", this.PoteauRtPercussion);
			json.put("poteau_rt_secousses", this.PoteauRtSecousses);
			json.put("poteau_rt_pointe_carree", this.PoteauRtPointeCarre);
			json.put("poteau_rt_tete_poteau", this.PoteauRtTetePoteau);
			json.put("poteau_rt_appui_utilisable", this.PoteauRtAppuiUtilisable);
			json.put("poteau_rt_milieu_environnant", this.PoteauRtMilieuEnvironnant);
			json.put("poteau_rt_voisinage_electrique", this.PoteauRtVoisinageElectrique);
			json.put("poteau_rt_appui_strategique", this.PoteauRtAppuiStrategique);
			json.put("poteau_rt_inaccessible_vehicule", this.PoteauRtInaccessibiliteVehicule);
			json.put("poteau_rt_forcer_cable_branchement", this.PoteauRtForcerCableBranchement);
			json.put("poteau_rt_respect_regle", this.PoteauRtRespectRegle);
			json.put("poteau_rt_commentaires", this.PoteauRtCommentaire);

			json.put("poteau_rt_remplacement_appui", this.PoteauRtRemplacementAppui);
			json.put("poteau_rt_renforcement_appui", this.PoteauRtRenforcementAppui);
			json.put("poteau_rt_recalage_appui", this.PoteauRtRecalageAppui);

			if (this.getPoteauRtModele() != null)
				json.put("poteau_rt_modeles", this.getPoteauRtModele().id);
			
			json.put("poteau_orientation", this.PoteauOrientation);
			json.put("poteau_orientation_aeriens_1", this.PoteauOrientationAerien1);
			json.put("poteau_orientation_aeriens_2", this.PoteauOrientationAerien2);
			json.put("poteau_orientation_angle", this.PoteauOrientationAngle);
			json.put("bal_type", this.balType);
			json.put("bal_logements_residenciels", this.balLogementsResidenciels);
			json.put("bal_logements_professionnels", this.balLogementsProfessionnels);
			json.put("bal_zone_pb", this.balZonePb);
			json.put("bal_zone_pbe", this.balZonePbe);
			json.put("bal_support", this.balSupport);
			
			// Children are written through their own toJson, in array order. An empty array still
			// produces an empty JSON array under its key.
			JSONArray masquesArray = new JSONArray();
	
			for (Masque masque : this.getMasques())
				masquesArray.put(masque.toJson());
	
			json.put("masques", masquesArray);

			JSONArray aeriensArray = new JSONArray();

			for (Aerien aerien : this.getAeriens())
				aeriensArray.put(aerien.toJson());

			json.put("aeriens", aeriensArray);

			JSONArray projetsArray = new JSONArray();

			// Only the projet ids are written, while fromJson expects full objects under the same
			// key.
			for (Projet projet : this.getProjets())
				projetsArray.put(projet.id);

			json.put("projets", projetsArray);
			
			JSONArray equipementsArray = new JSONArray();
			
			for (Equipement equipement : this.getEquipements())
				equipementsArray.put(equipement.toJson());
			
			json.put("equipements", equipementsArray);
			
		} catch (JSONException e) {
			ControllerActivity.createLogFile("Database.Support", e);
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Builds the small object used to send one photo: the class name Support, the field it belongs
	 * to, this support's id, and the photo and drawing values as given.
	 */
	@Override
	public JSONObject toJsonPhoto(String field, String photo, String draw) {

		JSONObject json = new JSONObject();

		try {
			json.put("class", "Support");
			json.put("field", field);
			json.put("id", this.id);
			json.put("photo", photo);
			json.put("draw", draw);
		} catch (JSONException e) {
			ControllerActivity.createLogFile("Database.Support", e);
			e.printStackTrace();
		}

		return json;
	}
	
	/**
	 * Builds a support from the current row of a query result. The superclass gets -1, empty
	 * texts, nulls and zero coordinates, and fromDatabase then assigns the values from the row.
	 * The main constructor's body does not run here, so fields that fromDatabase skips, such as
	 * ChambrePhoto1 and PoteauPhoto1, keep Java defaults.
	 */
	public Support(SQLiteResponse aSQLiteResponse) {
		super(-1, "", null, "", null, "", "", null, null, "", null, 0.0, 0.0, false);

		this.fromDatabase(aSQLiteResponse);
	}

	/**
	 * Assigns the inherited and declared fields from the current row. For optional references, a
	 * stored 0 leaves the field unset. It then runs separate queries for each photo column, the
	 * projets and the child rows. ModificationTablet and ModificateurTablet are reset to now and
	 * the current user, as in fromJson.
	 */
	@Override
	public void fromDatabase(SQLiteResponse aSQLiteResponse) {

		Database database = Database.getInstance();

		// The id is assigned first because every photo and child query below uses this.id.
		this.id = aSQLiteResponse.getInt("id");
		this.Creation = aSQLiteResponse.getString("creation");
		this.ModificationTablet = Function.getDateTime();
		this.Createur = aSQLiteResponse.getInt("createur");
		this.ModificateurTablet = database.User.Id;
		this.numero = aSQLiteResponse.getString("numero");
		this.NumeroOperateur = aSQLiteResponse.getString("numero_operateur");
		this.supportType = database.getSupportTypeById(aSQLiteResponse.getInt("supports_type"));
		this.chambreType = aSQLiteResponse.getString("chambre_type");
		this.AnneeConstruction = aSQLiteResponse.getInt("annee_construction");
		// Reference columns use 0 for none. The lookup runs only for non-zero ids, so the field
		// keeps its earlier value, null on this constructor path, when the stored id is 0.
		if (aSQLiteResponse.getInt("poteau_modeles") != 0)
			this.poteauModele = database.getPoteauModeleById(aSQLiteResponse.getInt("poteau_modeles"));
		this.numVoie = aSQLiteResponse.getString("num_voie");
		this.typeVoie = database.getTypeVoieById(aSQLiteResponse.getInt("type_voie"));
		this.voie = aSQLiteResponse.getString("voie");
		this.ville = database.getVilleById(aSQLiteResponse.getInt("villes"));

		if (aSQLiteResponse.getInt("compl_num_voie") != 0)
			this.complNumVoie = database.getComplNumVoieById(aSQLiteResponse.getInt("compl_num_voie"));

		this.lat = aSQLiteResponse.getDouble("lat");
		this.lng = aSQLiteResponse.getDouble("lng");
		this.LambertX = aSQLiteResponse.getString("lambert_x");
		this.LambertY = aSQLiteResponse.getString("lambert_y");
		this.Lambert93X = aSQLiteResponse.getString("lambert_93_x");
		this.Lambert93Y = aSQLiteResponse.getString("lambert_93_y");
		this.operateur = database.getOperateurById(aSQLiteResponse.getInt("proprietaires"));
		this.Observation_1 = aSQLiteResponse.getString("observation_1");
		this.Observation_2 = aSQLiteResponse.getString("observation_2");
		// Stored as an integer flag. Only the value 1 counts as true.
		this.aCreer = aSQLiteResponse.getInt("a_creer") == 1;
		this.chambreEtat = aSQLiteResponse.getString("chambre_etat");

		if (aSQLiteResponse.getInt("chambre_profondeur") != 0)
			this.chambreProfondeur = database.getProfondeurById(aSQLiteResponse.getInt("chambre_profondeur"));

		if (aSQLiteResponse.getInt("chambre_situation") != 0)
			this.situation = database.getSituationById(aSQLiteResponse.getInt("chambre_situation"));

		this.ChambrePhotoImplantationText1 = aSQLiteResponse.getString("chambre_photo_implantation_1");
		this.ChambrePhotoImplantationText2 = aSQLiteResponse.getString("chambre_photo_implantation_2");
		this.ChambrePhotoImplantationText3 = aSQLiteResponse.getString("chambre_photo_implantation_3");
		this.ChambrePhotoImplantationText4 = aSQLiteResponse.getString("chambre_photo_implantation_4");
		this.PoteauGespot = aSQLiteResponse.getString("poteau_gespot");

		if (aSQLiteResponse.getInt("poteau_reseaux") != 0)
			this.poteauReseau = database.getPoteauReseauById(aSQLiteResponse.getInt("poteau_reseaux"));

		this.PoteauFtth = aSQLiteResponse.getInt("poteau_ftth");
		this.PoteauHypoteseCalcul = aSQLiteResponse.getString("poteau_hypotese_calcul");
		this.PoteauBandeauVert = aSQLiteResponse.getInt("poteau_bandeau_vert");
		this.PoteauGravureIllisible = aSQLiteResponse.getInt("poteau_gravure_illisible");
		this.poteauHauteurMesuree = aSQLiteResponse.getDouble("poteau_hauteur_mesuree");
		this.PoteauSurimplantation = aSQLiteResponse.getDouble("poteau_surimplantation");
		this.PoteauSurimplantationSaved = aSQLiteResponse.getDouble("poteau_surimplantation_s");
		this.PoteauCalcule = aSQLiteResponse.getInt("poteau_calcule");
		this.PoteauBranchementCuivre = aSQLiteResponse.getInt("poteau_branchement_cuivre");
		this.PoteauBranchementCoax = aSQLiteResponse.getInt("poteau_branchement_coax");
		this.PoteauBranchementFibre = aSQLiteResponse.getInt("poteau_branchement_fibre");
		this.PoteauLiaisonSouterraine = aSQLiteResponse.getInt("poteau_liaison_souterraine");
		this.PoteauLiaisonSouterraineBT = aSQLiteResponse.getInt("poteau_liaison_souterraine_bt");
		this.PoteauLiaisonSouterraineTerre = aSQLiteResponse.getInt("poteau_liaison_souterraine_terre");
		this.PoteauRehausse = aSQLiteResponse.getInt("poteau_rehausse");
		this.PoteauCreationAeroSouterrain = aSQLiteResponse.getInt("poteau_creation_aero_souterrain");
		this.PoteauInstallationLovage = aSQLiteResponse.getInt("poteau_installation_lovage");
		this.PoteauRtEtat = aSQLiteResponse.getString("poteau_rt_etat");
		this.PoteauRtEclairage = aSQLiteResponse.getInt("poteau_rt_eclairage");
		this.PoteauRtEclairageHauteur = aSQLiteResponse.getDouble("poteau_rt_eclairage_hauteur");
		this.PoteauBoitierElectrique = aSQLiteResponse.getInt("poteau_boitier_electrique");
		this.PoteauBoitierCuivre = aSQLiteResponse.getInt("poteau_boitier_cuivre");
		this.PoteauBoitierCoax = aSQLiteResponse.getInt("poteau_boitier_coaxial");
		this.PoteauBoitierOptique = aSQLiteResponse.getString("poteau_boitier_optique");
		this.PoteauRtProprietePrivee = aSQLiteResponse.getInt("poteau_rt_propriete_privee");
		this.PoteauRtSurplomb = aSQLiteResponse.getInt("poteau_rt_surplomb");
		this.PoteauRtElagage = aSQLiteResponse.getInt("poteau_rt_elagage");
		this.PoteauRtErdf = aSQLiteResponse.getInt("poteau_rt_erdf");
		this.PoteauRtFlambement = aSQLiteResponse.getInt("poteau_rt_flambement");
		this.PoteauRtVerticalite = aSQLiteResponse.getInt("poteau_rt_verticalite");
		this.PoteauRtEtiquette = aSQLiteResponse.getInt("poteau_rt_etiquette");
		this.PoteauRtTeteAppui = aSQLiteResponse.getInt("poteau_rt_tete_appui");
		this.PoteauRtVisuel = aSQLiteResponse.getString("poteau_rt_visuel");
		this.PoteauRtPercussion = aSQLiteResponse.getInt("poteau_rt_percussion");
		this.PoteauRtSecousses = aSQLiteResponse.getInt("poteau_rt_secousses");
		this.PoteauRtPointeCarre = aSQLiteResponse.getInt("poteau_rt_pointe_carree");
		this.PoteauRtTetePoteau = aSQLiteResponse.getInt("poteau_rt_tete_poteau");
		this.PoteauRtAppuiUtilisable = aSQLiteResponse.getInt("poteau_rt_appui_utilisable");
		this.PoteauRtMilieuEnvironnant = aSQLiteResponse.getString("poteau_rt_milieu_environnant");
		this.PoteauRtVoisinageElectrique = aSQLiteResponse.getString("poteau_rt_voisinage_electrique");
		this.PoteauRtAppuiStrategique = aSQLiteResponse.getString("poteau_rt_appui_strategique");
		this.PoteauRtInaccessibiliteVehicule = aSQLiteResponse.getString("poteau_rt_inaccessible_vehicule");
		this.PoteauRtRemplacementAppui = aSQLiteResponse.getInt("poteau_rt_remplacement_appui");
		this.PoteauRtRenforcementAppui = aSQLiteResponse.getInt("poteau_rt_renforcement_appui");
		this.PoteauRtRecalageAppui = aSQLiteResponse.getInt("poteau_rt_recalage_appui");

		if (aSQLiteResponse.getInt("poteau_rt_modeles") != 0)
			this.poteauRtModele = database.getPoteauModeleById(aSQLiteResponse.getInt("poteau_rt_modeles"));

		this.PoteauRtCommentaire = aSQLiteResponse.getString("poteau_rt_commentaires");
		this.PoteauRtForcerCableBranchement = aSQLiteResponse.getString("poteau_rt_forcer_cable_branchement");
		this.PoteauRtRespectRegle = aSQLiteResponse.getInt("poteau_rt_respect_regle");
		this.PoteauOrientation = aSQLiteResponse.getString("poteau_orientation");
		this.PoteauOrientationAngle = aSQLiteResponse.getInt("poteau_orientation_angle");

		// A stored 0 leaves the aerien choice at its earlier value, 0 on a new object, matching
		// what getAerienById treats as unset.
		if (aSQLiteResponse.getInt("poteau_orientation_aeriens_1") != 0)
			this.PoteauOrientationAerien1 = aSQLiteResponse.getInt("poteau_orientation_aeriens_1");

		if (aSQLiteResponse.getInt("poteau_orientation_aeriens_2") != 0)
			this.PoteauOrientationAerien2 = aSQLiteResponse.getInt("poteau_orientation_aeriens_2");

		this.balType = aSQLiteResponse.getString("bal_type");
		this.balLogementsResidenciels = aSQLiteResponse.getInt("bal_logements_residenciels");
		this.balLogementsProfessionnels = aSQLiteResponse.getInt("bal_logements_professionnels");
		this.balZonePb = aSQLiteResponse.getString("bal_zone_pb");
		this.balZonePbe = aSQLiteResponse.getString("bal_zone_pbe");
		this.balSupport = aSQLiteResponse.getString("bal_support");

		// The helper's column list omits the photo columns, so each one is read by its own
		// single-column query: 23 queries for each support loaded. The result is null when no row
		// with this id is found.
		this.ChambrePhotoImplantation64 = Support.getPhotoBase64FromDb(this.id, "chambre_photo_implantation");
		this.ChambrePhotoDessus64 = Support.getPhotoBase64FromDb(this.id, "chambre_photo_dessus");
		this.ChambrePhoto164 = Support.getPhotoBase64FromDb(this.id, "chambre_photo_1");
		this.ChambrePhoto264 = Support.getPhotoBase64FromDb(this.id, "chambre_photo_2");
		this.ChambrePhoto364 = Support.getPhotoBase64FromDb(this.id, "chambre_photo_3");
		this.ChambrePhoto464 = Support.getPhotoBase64FromDb(this.id, "chambre_photo_4");
		this.ChambrePhoto564 = Support.getPhotoBase64FromDb(this.id, "chambre_photo_5");
		this.ChambrePhoto664 = Support.getPhotoBase64FromDb(this.id, "chambre_photo_6");
		this.PoteauRosace64 = Support.getPhotoBase64FromDb(this.id, "poteau_rosace");
		this.PoteauPhoto164 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_1");
		this.PoteauPhoto1Dessin64 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_1_dessin");
		this.PoteauPhoto264 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_2");
		this.PoteauPhoto2Dessin64 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_2_dessin");
		this.PoteauPhoto364 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_3");
		this.PoteauPhoto464 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_4");
		this.PoteauPhoto564 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_5");
		this.PoteauPhoto664 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_6");
		this.PoteauPhoto764 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_7");
		this.PoteauPhoto864 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_8");
		this.PoteauPhoto964 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_9");
		this.PoteauPhoto1064 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_10");
		this.PoteauPhoto1164 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_11");
		this.PoteauPhoto1264 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_12");

		// Only non-empty text is parsed. If parsing fails, the error is logged and Reservations
		// keeps its earlier value.
		if (aSQLiteResponse.getString("reservations").length() > 0)
			try {
                this.Reservations = new JSONArray(aSQLiteResponse.getString("reservations"));
            } catch (JSONException e) {
				ControllerActivity.createLogFile("Database.Support", e);
				e.printStackTrace();
			}

		// The projets column holds a comma-separated id list, such as 12,15, which is placed
		// straight into an IN clause, so the projets are loaded with one query.
		this.projets = Projet.getFromDb("id IN ("
				+ aSQLiteResponse.getString("projets") + ")");

		// Children are loaded by the supports column matching this id. The true argument is passed
		// through to Masque.getFromDb and Aerien.getFromDb.
		this.masques = Masque.getFromDb("supports='" + this.id + "'", true);
		this.aeriens = Aerien.getFromDb("supports='" + this.id + "'", true);
		this.equipements = Equipement.getFromDb("supports='" + this.id + "'");
	}

	/**
	 * A single helper shared by every static and instance method here, created when the class is
	 * loaded.
	 */
	private static final DatabaseHelper databaseHelper = new DatabaseHelper();

	/**
	 * Configures the SQLite storage for supports: the Support.db file, the supports table, its
	 * column definitions, then two column lists.
	 */
	public static class DatabaseHelper extends SQLiteHelper {

		DatabaseHelper() {
			
			// The first array names the columns that hold ids of other records. The second lists
			// every column except the photo columns, so reading those needs getPhotoBase64FromDb.
			super("Support.db",
					"supports",
					"id INT PRIMARY KEY, "
					+ "creation VARCHAR(10) NOT NULL, "
					+ "modification_tablet VARCHAR(10) NOT NULL, "
					+ "createur INT NOT NULL, "
					+ "modificateur_tablet INT NOT NULL, "
					+ "projets TEXT NULL, "
					+ "numero VARCHAR(15) NOT NULL, "
					+ "numero_operateur VARCHAR(30) NOT NULL, "
					+ "annee_construction INT(4) NOT NULL, "
					+ "proprietaires INT NOT NULL, "
					+ "a_creer INT(1) NOT NULL, "
					+ "num_voie VARCHAR(6) NOT NULL, "
					+ "compl_num_voie INT NULL, "
					+ "type_voie INT NOT NULL, "
					+ "voie VARCHAR(200) NOT NULL, "
					+ "villes INT NOT NULL, "
					+ "lng VARCHAR(40) NOT NULL, "
					+ "lat VARCHAR(40) NOT NULL, "
					+ "lambert_x VARCHAR(20) NOT NULL, "
					+ "lambert_y VARCHAR(20) NOT NULL, "
					+ "lambert_93_x VARCHAR(20) NOT NULL, "
					+ "lambert_93_y VARCHAR(20) NOT NULL, "
					+ "observation_2 TEXT NOT NULL, "
					+ "supports_type INT NOT NULL, "
					+ "chambre_type VARCHAR(15) NOT NULL, "
					+ "chambre_etat VARCHAR(25) NOT NULL, "
					+ "chambre_situation INT NULL, "
					+ "chambre_profondeur INT NULL, "
					+ "chambre_photo_implantation TEXT NULL, "
					+ "chambre_photo_implantation_1 VARCHAR(10) NOT NULL, "
					+ "chambre_photo_implantation_2 VARCHAR(10) NOT NULL, "
					+ "chambre_photo_implantation_3 VARCHAR(10) NOT NULL, "
					+ "chambre_photo_implantation_4 VARCHAR(10) NOT NULL, "
					+ "chambre_photo_dessus TEXT NULL, "
					+ "chambre_photo_1 TEXT NULL, "
					+ "chambre_photo_2 TEXT NULL, "
					+ "chambre_photo_3 TEXT NULL, "
					+ "chambre_photo_4 TEXT NULL, "
					+ "chambre_photo_5 TEXT NULL, "
					+ "chambre_photo_6 TEXT NULL, "
					+ "poteau_modeles INT NULL, "
					+ "poteau_reseaux INT NULL, "
					+ "poteau_ftth INT(1) NOT NULL, "
					+ "poteau_hypotese_calcul VARCHAR(15) NOT NULL, "
					+ "poteau_gravure_illisible INT(1) NOT NULL, "
					+ "poteau_hauteur_mesuree FLOAT NOT NULL, "
					+ "poteau_surimplantation FLOAT NOT NULL, "
					+ "poteau_surimplantation_s FLOAT NOT NULL, "
					+ "poteau_bandeau_vert INT(1) NOT NULL, "
					+ "poteau_calcule INT(1) NOT NULL, "
					+ "poteau_branchement_cuivre INT(2) NOT NULL, "
					+ "poteau_branchement_coax INT(2) NOT NULL, "
					+ "poteau_branchement_fibre INT(2) NOT NULL, "
					
					+ "poteau_boitier_electrique INT(1) NOT NULL, "
					+ "poteau_boitier_cuivre INT(1) NOT NULL, "
					+ "poteau_boitier_coaxial INT(1) NOT NULL, "
					+ "poteau_boitier_optique VARCHAR(10) NOT NULL, "
					
					+ "poteau_liaison_souterraine INT(1) NOT NULL, "
					+ "poteau_liaison_souterraine_bt INT(1) NOT NULL, "
					+ "poteau_liaison_souterraine_terre INT(1) NOT NULL, "
					+ "poteau_rehausse INT(1) NOT NULL, "
					+ "poteau_creation_aero_souterrain INT(1) NOT NULL, "
					+ "poteau_installation_lovage INT(1) NOT NULL, "
					+ "poteau_rt_etat VARCHAR(20) NOT NULL, "
					+ "poteau_rt_eclairage INT(1) NOT NULL, "
					+ "poteau_rt_eclairage_hauteur FLOAT NOT NULL, "
					+ "poteau_rt_propriete_privee INT(1) NOT NULL, "
					+ "poteau_rt_surplomb INT(1) NOT NULL, "
					+ "poteau_rt_elagage INT(1) NOT NULL, "
					+ "poteau_rt_erdf INT(1) NOT NULL, "
					+ "poteau_rt_flambement INT(1) NOT NULL, "
					+ "poteau_rt_verticalite INT(1) NOT NULL, "
					+ "poteau_rt_etiquette INT(1) NOT NULL, "
					+ "poteau_rt_tete_appui INT(1) NOT NULL, "
					+ "poteau_rt_visuel VARCHAR(10) NOT NULL, "
					+ "poteau_rt_percussion INT(1) NOT NULL, "
					+ "poteau_rt_secousses INT(1) NOT NULL, "
					+ "poteau_rt_pointe_carree INT(1) NOT NULL, "
					+ "poteau_rt_tete_poteau INT(1) NOT NULL, "
					+ "poteau_rt_appui_utilisable INT(1) NOT NULL, "
					+ "poteau_rt_milieu_environnant VARCHAR(10) NOT NULL, "
					+ "poteau_rt_voisinage_electrique VARCHAR(10) NOT NULL, "
					+ "poteau_rt_appui_strategique VARCHAR(10) NOT NULL, "
					+ "poteau_rt_inaccessible_vehicule VARCHAR(10) NOT NULL, "
					+ "poteau_rt_remplacement_appui INT(1) NOT NULL, "
					+ "poteau_rt_renforcement_appui INT(1) NOT NULL, "
					+ "poteau_rt_recalage_appui INT(1) NOT NULL, "
					+ "poteau_rt_modeles INT NULL, "
					+ "poteau_rt_commentaires TEXT NOT NULL, "
					+ "poteau_rt_forcer_cable_branchement VARCHAR(10) NOT NULL, "
					+ "poteau_rt_respect_regle INT(1) NOT NULL, "
					+ "poteau_orientation VARCHAR(25) NOT NULL, "
					+ "poteau_orientation_aeriens_1 INT NOT NULL, "
					+ "poteau_orientation_aeriens_2 INT NOT NULL, "
					+ "poteau_orientation_angle INT(3) NOT NULL, "
					+ "bal_type VARCHAR(30) NOT NULL, "
					+ "bal_logements_residenciels INT(3) NOT NULL, "
					+ "bal_logements_professionnels INT(3) NOT NULL, "
					+ "bal_zone_pb VARCHAR(255) NOT NULL, "
					+ "bal_zone_pbe VARCHAR(255) NOT NULL, "
					+ "bal_support VARCHAR(255) NOT NULL, "
					+ "poteau_rosace TEXT NOT NULL, "
					+ "poteau_photo_1 TEXT NULL, "
					+ "poteau_photo_1_dessin TEXT NULL, "
					+ "poteau_photo_2 TEXT NULL, "
					+ "poteau_photo_2_dessin TEXT NULL, "
					+ "poteau_photo_3 TEXT NULL, "
					+ "poteau_photo_4 TEXT NULL, "
					+ "poteau_photo_5 TEXT NULL, "
					+ "poteau_photo_6 TEXT NULL, "
					+ "poteau_photo_7 TEXT NULL, "
					+ "poteau_photo_8 TEXT NULL, "
					+ "poteau_photo_9 TEXT NULL,"
					+ "poteau_photo_10 TEXT NULL,"
					+ "poteau_photo_11 TEXT NULL,"
					+ "poteau_photo_12 TEXT NULL,"
					+ "reservations TEXT NULL",

					new String []{"proprietaires", "compl_num_voie", "type_voie",
							"villes", "supports_type", "chambre_situation",
							"chambre_profondeur", "poteau_modeles",
							"poteau_reseaux", "poteau_rt_modeles",
							"poteau_orientation_aeriens_1",
							"poteau_orientation_aeriens_2"},

					new String []{"id", "creation", "modification_tablet",
							"createur", "modificateur_tablet", "projets",
							"numero", "numero_operateur", "annee_construction",
							"proprietaires", "a_creer", "num_voie",
							"compl_num_voie", "type_voie", "voie", "villes",
							"lng", "lat", "lambert_x", "lambert_y",
							"lambert_93_x", "lambert_93_y", "observation_2", 
							"supports_type",
							"chambre_type", "chambre_etat", "chambre_situation",
							"chambre_profondeur",
							"chambre_photo_implantation_1",
							"chambre_photo_implantation_2",
							"chambre_photo_implantation_3",
							"chambre_photo_implantation_4", "poteau_modeles",
							"poteau_reseaux",
							"poteau_ftth", "poteau_hypotese_calcul",
							"poteau_gravure_illisible",
							"poteau_hauteur_mesuree", "poteau_surimplantation",
							"poteau_surimplantation_s","poteau_bandeau_vert",
							"poteau_calcule",
							"poteau_branchement_cuivre",
							"poteau_branchement_coax",
							"poteau_branchement_fibre",
							
							"poteau_boitier_electrique",
							"poteau_boitier_cuivre",
							"poteau_boitier_coaxial",
							"poteau_boitier_optique",
							
							"poteau_liaison_souterraine",
							"poteau_liaison_souterraine_bt",
							"poteau_liaison_souterraine_terre",
							"poteau_rehausse",
							"poteau_creation_aero_souterrain",
							"poteau_installation_lovage",
							"poteau_rt_etat",
							"poteau_rt_eclairage",
							"poteau_rt_eclairage_hauteur",
							"poteau_rt_propriete_privee",
							"poteau_rt_surplomb",
							"poteau_rt_elagage",
							"poteau_rt_erdf",
							"poteau_rt_flambement",
							"poteau_rt_verticalite",
							"poteau_rt_etiquette",
							"poteau_rt_tete_appui",
							"poteau_rt_visuel",
							"poteau_rt_percussion",
							"poteau_rt_secousses",
							"poteau_rt_pointe_carree",
							"poteau_rt_tete_poteau",
							"poteau_rt_appui_utilisable",
							"poteau_rt_milieu_environnant",
							"poteau_rt_voisinage_electrique",
							"poteau_rt_appui_strategique",
							"poteau_rt_inaccessible_vehicule",
							"poteau_rt_remplacement_appui",
							"poteau_rt_renforcement_appui",
							"poteau_rt_recalage_appui", "poteau_rt_modeles",
							"poteau_rt_commentaires",
							"poteau_rt_forcer_cable_branchement",
							"poteau_rt_respect_regle",
							"poteau_orientation",
							"poteau_orientation_aeriens_1",
							"poteau_orientation_aeriens_2",
							"poteau_orientation_angle",
							"bal_type",
							"bal_logements_residenciels",
							"bal_logements_professionnels",
							"bal_zone_pb", "bal_zone_pbe", "bal_support",
							"reservations" });
		}
	}

	/**
	 * Loads one support by id, or returns null when no row matches. The response is closed in both
	 * cases.
	 */
	public static Support getByIdFromDb(int aId) {

		SQLiteResponse aSQLiteResponse = null;
		Support aSupport = null;

		// The id is written as a quoted literal in the where clause, and rows are ordered by id,
		// so the first row is taken when several match.
		aSQLiteResponse = Support.databaseHelper.getRows(
				"id='" + String.valueOf(aId) + "'", "id asc");

		if (aSQLiteResponse.moveToFirst())
			aSupport = new Support(aSQLiteResponse);

		aSQLiteResponse.close();

		return aSupport;
	}

	/**
	 * Reads a single column for one support id and returns its text, or null when no row has that
	 * id. The response is closed before returning.
	 */
	public static String getPhotoBase64FromDb(int aId, String aColumn) {

		SQLiteResponse aSQLiteResponse = null;
		String photo = null;

		// The explicit column array selects only the requested photo column. The 0, 0 arguments
		// are passed on to the helper's getRows as given.
		aSQLiteResponse = Support.databaseHelper.getRows(
				"id='" + String.valueOf(aId) + "'", new String[] { aColumn },
				"id asc", 0, 0);

		if (aSQLiteResponse.moveToFirst())
			photo = aSQLiteResponse.getString(aColumn);

		aSQLiteResponse.close();

		return photo;
	}
	
	/**
	 * A null clause is passed straight to getFromDb, which returns every support row.
	 */
	public static Support[] getAllFromDb() {

		return Support.getFromDb(null);
	}

	/**
	 * Returns every support matching the where clause, ordered by villes and then numero. Each one
	 * is fully loaded, with photos, projets and children, so large result sets run many queries.
	 */
	public static Support[] getFromDb(String aClause) {

		SQLiteResponse aSQLiteResponse = Support.databaseHelper.getRows(
				aClause, "villes ASC, numero ASC");
		
		// The array is sized from the row count before iterating, so every slot is filled once the
		// loop has visited each row.
		Support[] array = new Support[aSQLiteResponse.getCount()];
		
		// moveToNext is first called on a response positioned before the first row, so the first
		// call lands on row 0. With no rows the loop body never runs and an empty array is
		// returned.
		for (int i = 0; aSQLiteResponse.moveToNext(); i++)
			array[i] = new Support(aSQLiteResponse);
		
		aSQLiteResponse.close();
		
		return array;
	}
	
	/**
	 * Empties the supports table, then the reservation, masque, aerien and equipement tables, in
	 * that order.
	 */
	public static void deleteAllFromDb() {
		
		Support.databaseHelper.truncateTable();
		
		Reservation.deleteAllFromDb();
		Masque.deleteAllFromDb();
		Aerien.deleteAllFromDb();
		Equipement.deleteAllFromDb();
	}
	
	/**
	 * Writes this support as one row, then writes each masque, aerien and equipement, and deletes
	 * stored children of this support that are no longer in the arrays. It returns the int arrays
	 * collected from the masque and aerien saves.
	 */
	public int[][] saveToDb() {

		ContentValues aContentValues = null;
		
		// Only ids from -1 to -1000000 are replaced with the helper's next decremental id.
		// Positive ids, 0 and ids below -1000000 are kept. This must happen first, because the row
		// and every child clause below use this.id.
		if (this.id < 0 && this.id > -1000001)
			this.id = Support.databaseHelper.getNextDecrementalId();

		// Save linked projets

		StringBuilder _projetsBuilder = new StringBuilder();

		// Each projet is saved first, with false passed to its saveToDb, and its id is appended
		// after a comma. For example, projets 12 and 15 build ,12,15.
		for (Projet projet : this.getProjets()) {
			projet.saveToDb(false);
			_projetsBuilder.append(",");
			_projetsBuilder.append(projet.id);
		}

		aContentValues = new ContentValues();
		aContentValues.put("id", this.id);
		aContentValues.put("creation", this.Creation);
		aContentValues.put("modification_tablet", this.ModificationTablet);
		aContentValues.put("createur", this.Createur);
		aContentValues.put("modificateur_tablet", this.ModificateurTablet);
		
		// substring(1) drops the leading comma, so 12,15 is stored. With no projets nothing is put
		// for this column.
		if (_projetsBuilder.length() > 0)
			aContentValues.put("projets", _projetsBuilder.substring(1));
		
		aContentValues.put("numero", this.numero);
		aContentValues.put("numero_operateur", this.NumeroOperateur);
		aContentValues.put("annee_construction", this.AnneeConstruction);
		// Like toJson, the owner, type voie, ville and support type are read without null checks
		// and must be set.
		aContentValues.put("proprietaires", this.getProprietaire().id);
		aContentValues.put("num_voie", this.numVoie);

		if (this.getComplNumVoie() != null)
			aContentValues.put("compl_num_voie", this.getComplNumVoie().id);

		aContentValues.put("type_voie", this.getTypeVoie().id);
		aContentValues.put("voie", this.voie);
		aContentValues.put("villes", this.getVille().id);
		aContentValues.put("lng", this.lng);
		aContentValues.put("lat", this.lat);
		aContentValues.put("lambert_x", this.LambertX);
		aContentValues.put("lambert_y", this.LambertY);
		aContentValues.put("lambert_93_x", this.Lambert93X);
		aContentValues.put("lambert_93_y", this.Lambert93Y);
		aContentValues.put("observation_2", this.Observation_2);
		aContentValues.put("a_creer", (this.aCreer ? 1 : 0));
		aContentValues.put("supports_type", this.getSupportType().id);
		aContentValues.put("chambre_type", this.chambreType);
		aContentValues.put("chambre_etat", this.chambreEtat);

		if (this.getSituation() != null)
			aContentValues.put("chambre_situation", this.getSituation().id);

		if (this.getChambreProfondeur() != null)
			aContentValues.put("chambre_profondeur", this.getChambreProfondeur().id);

		// The photo columns are written from the ...64 fields, which fromDatabase fills. A support
		// loaded from JSON has those fields cleared, so it writes empty photos.
		aContentValues.put("chambre_photo_implantation", this.ChambrePhotoImplantation64);
		aContentValues.put("chambre_photo_implantation_1", this.ChambrePhotoImplantationText1);
		aContentValues.put("chambre_photo_implantation_2", this.ChambrePhotoImplantationText2);
		aContentValues.put("chambre_photo_implantation_3", this.ChambrePhotoImplantationText3);
		aContentValues.put("chambre_photo_implantation_4", this.ChambrePhotoImplantationText4);
		aContentValues.put("chambre_photo_dessus", this.ChambrePhotoDessus64);
		aContentValues.put("chambre_photo_1", this.ChambrePhoto164);
		aContentValues.put("chambre_photo_2", this.ChambrePhoto264);
		aContentValues.put("chambre_photo_3", this.ChambrePhoto364);
		aContentValues.put("chambre_photo_4", this.ChambrePhoto464);
		aContentValues.put("chambre_photo_5", this.ChambrePhoto564);
		aContentValues.put("chambre_photo_6", this.ChambrePhoto664);

		if (this.getPoteauModele() != null)
			aContentValues.put("poteau_modeles", this.getPoteauModele().id);

		if (this.getPoteauReseau() != null)
			aContentValues.put("poteau_reseaux", this.getPoteauReseau().id);

		aContentValues.put("poteau_ftth", this.PoteauFtth);
		aContentValues.put("poteau_hypotese_calcul", this.PoteauHypoteseCalcul);
		aContentValues.put("poteau_gravure_illisible", this.PoteauGravureIllisible);
		aContentValues.put("poteau_bandeau_vert", this.PoteauBandeauVert);
		aContentValues.put("poteau_hauteur_mesuree", this.poteauHauteurMesuree);
		aContentValues.put("poteau_surimplantation", this.PoteauSurimplantation);
		aContentValues.put("poteau_surimplantation_s", this.PoteauSurimplantationSaved);
		aContentValues.put("poteau_calcule", this.PoteauCalcule);
		aContentValues.put("poteau_branchement_cuivre", this.PoteauBranchementCuivre);
		aContentValues.put("poteau_branchement_coax", this.PoteauBranchementCoax);
		aContentValues.put("poteau_branchement_fibre", this.PoteauBranchementFibre);
		aContentValues.put("poteau_liaison_souterraine", this.PoteauLiaisonSouterraine);
		aContentValues.put("poteau_liaison_souterraine_bt", this.PoteauLiaisonSouterraineBT);
		aContentValues.put("poteau_liaison_souterraine_terre", this.PoteauLiaisonSouterraineTerre);
		aContentValues.put("poteau_rehausse", this.PoteauRehausse);
		aContentValues.put("poteau_creation_aero_souterrain", this.PoteauCreationAeroSouterrain);
		aContentValues.put("poteau_installation_lovage", this.PoteauInstallationLovage);
		
		aContentValues.put("poteau_boitier_electrique", this.PoteauBoitierElectrique);
		aContentValues.put("poteau_boitier_cuivre", this.PoteauBoitierCuivre);
		aContentValues.put("poteau_boitier_coaxial", this.PoteauBoitierCoax);
		aContentValues.put("poteau_boitier_optique", this.PoteauBoitierOptique);
		
		aContentValues.put("poteau_rt_etat", this.PoteauRtEtat);

		aContentValues.put("poteau_rt_eclairage", this.PoteauRtEclairage);
		aContentValues.put("poteau_rt_eclairage_hauteur", this.PoteauRtEclairageHauteur);

		aContentValues.put("poteau_rt_propriete_privee", this.PoteauRtProprietePrivee);
		aContentValues.put("poteau_rt_surplomb", this.PoteauRtSurplomb);
		aContentValues.put("poteau_rt_elagage", this.PoteauRtElagage);
		aContentValues.put("poteau_rt_erdf", this.PoteauRtErdf);
		aContentValues.put("poteau_rt_flambement", this.PoteauRtFlambement);
		aContentValues.put("poteau_rt_verticalite", this.PoteauRtVerticalite);
		aContentValues.put("poteau_rt_etiquette", this.PoteauRtEtiquette);
		aContentValues.put("poteau_rt_tete_appui", this.PoteauRtTeteAppui);
		aContentValues.put("poteau_rt_visuel", this.PoteauRtVisuel);
		aContentValues.put("poteau_rt_percussion", this.PoteauRtPercussion);
		aContentValues.put("poteau_rt_secousses", this.PoteauRtSecousses);
		aContentValues.put("poteau_rt_pointe_carree", this.PoteauRtPointeCarre);
		aContentValues.put("poteau_rt_tete_poteau", this.PoteauRtTetePoteau);
		aContentValues.put("poteau_rt_appui_utilisable", this.PoteauRtAppuiUtilisable);
		aContentValues.put("poteau_rt_milieu_environnant", this.PoteauRtMilieuEnvironnant);
		aContentValues.put("poteau_rt_voisinage_electrique", this.PoteauRtVoisinageElectrique);
		aContentValues.put("poteau_rt_appui_strategique", this.PoteauRtAppuiStrategique);
		aContentValues.put("poteau_rt_inaccessible_vehicule", this.PoteauRtInaccessibiliteVehicule);
		aContentValues.put("poteau_rt_forcer_cable_branchement", this.PoteauRtForcerCableBranchement);
		aContentValues.put("poteau_rt_respect_regle", this.PoteauRtRespectRegle);
		aContentValues.put("poteau_rt_commentaires", this.PoteauRtCommentaire);
		aContentValues.put("poteau_rt_remplacement_appui", this.PoteauRtRemplacementAppui);
		aContentValues.put("poteau_rt_renforcement_appui", this.PoteauRtRenforcementAppui);
		aContentValues.put("poteau_rt_recalage_appui", this.PoteauRtRecalageAppui);

		if (this.getPoteauRtModele() != null)
			aContentValues.put("poteau_rt_modeles", this.getPoteauRtModele().id);

		aContentValues.put("poteau_orientation", this.PoteauOrientation);
		aContentValues.put("poteau_orientation_aeriens_1", this.PoteauOrientationAerien1);
		aContentValues.put("poteau_orientation_aeriens_2", this.PoteauOrientationAerien2);
		aContentValues.put("poteau_orientation_angle", this.PoteauOrientationAngle);
		aContentValues.put("bal_type", this.balType);
		aContentValues.put("bal_logements_residenciels", this.balLogementsResidenciels);
		aContentValues.put("bal_logements_professionnels", this.balLogementsProfessionnels);
		aContentValues.put("bal_zone_pb", this.balZonePb);
		aContentValues.put("bal_zone_pbe", this.balZonePbe);
		aContentValues.put("bal_support", this.balSupport);

		aContentValues.put("poteau_rosace", this.PoteauRosace64);
		aContentValues.put("poteau_photo_1", this.PoteauPhoto164);
		aContentValues.put("poteau_photo_1_dessin", this.PoteauPhoto1Dessin64);
		aContentValues.put("poteau_photo_2", this.PoteauPhoto264);
		aContentValues.put("poteau_photo_2_dessin", this.PoteauPhoto2Dessin64);
		aContentValues.put("poteau_photo_3", this.PoteauPhoto364);
		aContentValues.put("poteau_photo_4", this.PoteauPhoto464);
		aContentValues.put("poteau_photo_5", this.PoteauPhoto564);
		aContentValues.put("poteau_photo_6", this.PoteauPhoto664);
		aContentValues.put("poteau_photo_7", this.PoteauPhoto764);
		aContentValues.put("poteau_photo_8", this.PoteauPhoto864);
		aContentValues.put("poteau_photo_9", this.PoteauPhoto964);
		aContentValues.put("poteau_photo_10", this.PoteauPhoto1064);
		aContentValues.put("poteau_photo_11", this.PoteauPhoto1164);
		aContentValues.put("poteau_photo_12", this.PoteauPhoto1264);

		// When Reservations is null, nothing is put for this column.
		if (Reservations != null)
			aContentValues.put("reservations", Reservations.toString());

		// The support row is written before any child, so the children are saved with this
		// support's final id.
		Support.databaseHelper.saveRow(aContentValues);

		// Raw ArrayMap that gathers the maps returned by masque and aerien saves. A key returned
		// by a later child replaces the same key from an earlier one.
		ArrayMap cutLinks = new ArrayMap<>();
		StringBuilder _linkedTableBuilder;
		
		// The default clauses match every stored child of this support, so an empty array deletes
		// all of that kind below.
		String clause_masques = "supports='" + this.id + "'";
		String clause_aeriens = "supports='" + this.id + "'";
		String clause_equipements = "supports='" + this.id + "'";

		if (this.getMasques().length > 0) {
			
			_linkedTableBuilder = new StringBuilder();

			for (Masque masque : this.getMasques()) {
				// Each masque is saved with this support passed in. The map it returns is cast to
				// SimpleArrayMap so it can be merged through putAll.
				cutLinks.putAll((SimpleArrayMap) masque.saveToDb(this));
				_linkedTableBuilder.append(",");
				_linkedTableBuilder.append(masque.id);
			}
			
			// With masques 3 and 8 and support 40, the clause becomes supports='40' AND id NOT IN
			// (3,8). Only stored masques of support 40 that were removed from the array are
			// deleted.
			clause_masques = clause_masques + " AND id NOT IN ("
					+ _linkedTableBuilder.substring(1) + ")";
		}

		// The delete runs after every masque is saved, so the saved ids are already in the table
		// and the NOT IN list protects them.
		Masque.deleteGroupFromDb(clause_masques);

		if (this.getAeriens().length > 0) {

			_linkedTableBuilder = new StringBuilder();

			for (Aerien aerien : this.getAeriens()) {
				cutLinks.putAll((SimpleArrayMap) aerien.saveToDb(this));
				_linkedTableBuilder.append(",");
				_linkedTableBuilder.append(aerien.id);
			}

			clause_aeriens = clause_aeriens + " AND id NOT IN ("
					+ _linkedTableBuilder.substring(1) + ")";
		}

		Aerien.deleteGroupFromDb(clause_aeriens);

		// Equipements follow the same save-then-delete pattern, but their saveToDb result is not
		// collected.
		if (this.getEquipements().length > 0) {

			_linkedTableBuilder = new StringBuilder();

			for (Equipement equipement : this.getEquipements()) {
				equipement.saveToDb(this);
				_linkedTableBuilder.append(",");
				_linkedTableBuilder.append(equipement.id);
			}

			clause_equipements = clause_equipements + " AND id NOT IN ("
					+ _linkedTableBuilder.substring(1) + ")";
		}

		Equipement.deleteGroupFromDb(clause_equipements);

		// Only the values of the merged map are returned, as an int[][] in the map's order. With
		// no masques and no aeriens the result is an empty array.
		return (int[][]) cutLinks.values().toArray(new int[0][]);
	}

	/**
	 * Moves a support from one id to another in the supports table and in every table that refers
	 * to it. Equal ids do nothing.
	 */
	public static void changeId(int aIdOld, int aIdNew) {

		if (aIdOld != aIdNew) {
			
			// The support row's own id is changed first, then the SupportLight records and the
			// support references held by masques, aeriens, equipements and Crit records, so all of
			// them point to the new id.
			Support.databaseHelper.changeFieldValue("id", aIdOld, aIdNew);
			SupportLight.changeId(aIdOld, aIdNew);
			Masque.changeSupportId(aIdOld, aIdNew);
			Aerien.changeSupportId(aIdOld, aIdNew);
			Equipement.changeSupportId(aIdOld, aIdNew);
			Crit.changeSupportId(aIdOld, aIdNew);
		}
	}
}
