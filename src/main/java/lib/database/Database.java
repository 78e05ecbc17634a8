/*
 * Keeps one shared session object whose public fields hold the user, the open project, support and
 * crit, and the reference lists. Lists arrive from the login answer through the ...FromArrayJson
 * parsers, which build a fresh array and swap it in. The saveOffline... and getOffline... pairs
 * copy them to and from local tables. The ...ById and by-name lookups and the combined BAL list
 * read only the arrays in memory and never touch storage. One static helper turns the id map of a
 * sync answer into nested ArrayMaps.
 */
package lib.database;

import androidx.collection.ArrayMap;

import valraro.netcom.software.ControllerActivity;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session held in memory, shared by every page and task: the user, the current project,
 * support and crit, and the reference lists of the login answer. Each list can be stored for an
 * offline session (saveOffline...) and read back (getOffline...), in the same order.
 */
public class Database {

    /**
     * Created lazily on the first getInstance call and never cleared in this class, so every
     * caller works on the same object for the life of the process.
     */
    private static Database instance;

    /**
     * Starts as an empty Administrateur, not null, so its fields can be read before any load. In
     * this class only getOfflineAdministrateur replaces it, and only when a stored user exists.
     */
    public Administrateur User = new Administrateur();
    /** null when no project is open. */
    public Projet projet = null;
    /**
     * Like projet, support and crit start null and are never set by this class; callers assign
     * them directly.
     */
    public Support support = null;
    public Crit crit = null;

    // Reference lists, in the server's order
    public Operateur[] operateurs = new Operateur[0];
    /**
     * Every list starts as a zero-length array, never null. Lookups, loops and saveOffline...
     * calls made before any load therefore run without error and find nothing.
     */
    public Situation[] situations = new Situation[0];
    public ComplNumVoie[] complNumVoies = new ComplNumVoie[0];
    public TypeVoie[] typeVoies = new TypeVoie[0];
    public ChambreProfondeur[] chambreProfondeurs = new ChambreProfondeur[0];
    public MasqueNom[] masqueNoms = new MasqueNom[0];
    public Diametre[] diametres = new Diametre[0];
    public DiametreTube[] diametresTube = new DiametreTube[0];
    public TypeCable[] typesCable = new TypeCable[0];
    public Ville[] villes = new Ville[0];
    public ProjetEtat[] projetEtats = new ProjetEtat[0];
    public TypeCommande[] typesCommande = new TypeCommande[0];
    public SupportType[] supportTypes = new SupportType[0];
    public PoteauModeleType[] poteauModeleTypes = new PoteauModeleType[0];
    public PoteauModele[] poteauModeles = new PoteauModele[0];
    public PoteauReseau[] poteauReseaux = new PoteauReseau[0];
    public ReservationType[] reservationTypes = new ReservationType[0];
    public NappeNom[] nappeNoms = new NappeNom[0];
    public ProjetTypeCableType[] projetTypeCableTypes = new ProjetTypeCableType[0];
    public ProjetTypeCable[] projetTypesCable = new ProjetTypeCable[0];
    public ChambreEtat[] chambreEtat = new ChambreEtat[0];
    public PoteauRtEtat[] poteauRtEtats = new PoteauRtEtat[0];
    public PoteauRtVisuel[] poteauRtVisuels = new PoteauRtVisuel[0];
    public PoteauRtMilieuEnvironnant[] poteauRtMilieuxEnvironnant = new PoteauRtMilieuEnvironnant[0];
    public PoteauRtVoisinageElectrique[] poteauRtVoisinagesElectrique = new PoteauRtVoisinageElectrique[0];
    public PoteauRtAppuiStrategique[] poteauRtAppuiStrategique = new PoteauRtAppuiStrategique[0];
    public PoteauRtInaccessibiliteVehicule[] poteauRtInaccessibilitesVehicule = new PoteauRtInaccessibiliteVehicule[0];
    public PoteauRtForcerCableBranchement[] poteauRtForcerCableBranchement = new PoteauRtForcerCableBranchement[0];
    public PoteauBoitierOptique[] poteauBoitiersOptique = new PoteauBoitierOptique[0];
    public PoteauOrientation[] poteauOrientations = new PoteauOrientation[0];
    public PoteauNappeArmement[] poteauNappeArmements = new PoteauNappeArmement[0];
    public EquipementType[] equipementTypes = new EquipementType[0];
    public SupportBalType[] supportBalType = new SupportBalType[0];
    public MasqueBalType[] masqueBalType = new MasqueBalType[0];
    public AerienBalType[] aerienBalType = new AerienBalType[0];
    public CritType[] critType = new CritType[0];

    private Database() {
    }

    /**
     * synchronized makes the null check and the creation atomic, so two threads calling first at
     * the same time still get one object. Only creation is guarded: the public fields are read and
     * written with no lock.
     */
    public static synchronized Database getInstance() {
        if (instance == null) {
            instance = new Database();
        }
        return instance;
    }

    /******************************** LOOKUPS ********************************/

    // Each returns null when the list has no entry with this id.

    public Operateur getOperateurById(int id) {
        // A linear scan in list order that returns the first match, so with duplicate ids the
        // earliest entry wins. If operateurs holds ids 3, 7 and 7, asking for 7 returns the entry
        // at position 1 and asking for 9 returns null.
        for (Operateur item : this.operateurs) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public Ville getVilleById(int id) {
        // Nothing is cached or indexed, so every call walks villes again, one comparison per
        // entry, until it finds a match.
        for (Ville item : this.villes) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public TypeVoie getTypeVoieById(int id) {
        // Reads typeVoies as last replaced by TypeVoieFromArrayJson or getOfflineTypeVoie; before
        // either runs it returns null for any id.
        for (TypeVoie item : this.typeVoies) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public ComplNumVoie getComplNumVoieById(int id) {
        // Same scan over complNumVoies; callers must handle null for an id the list lacks.
        for (ComplNumVoie item : this.complNumVoies) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public Situation getSituationById(int id) {
        // Scans situations, the list set by SituationFromArrayJson or by its offline read.
        for (Situation item : this.situations) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public ChambreProfondeur getProfondeurById(int id) {
        // The name drops the Chambre prefix, but the list scanned is chambreProfondeurs, which
        // ProfondeurFromArrayJson and getOfflineProfondeur fill.
        for (ChambreProfondeur item : this.chambreProfondeurs) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public SupportType getSupportTypeById(int id) {
        // Scans supportTypes only; supportBalType is a separate list with no lookup here.
        for (SupportType item : this.supportTypes) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public PoteauModele getPoteauModeleById(int id) {
        // Searches the pole models themselves; poteauModeleTypes is a different list and has no id
        // lookup in this class.
        for (PoteauModele item : this.poteauModeles) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public PoteauReseau getPoteauReseauById(int id) {
        // Scans poteauReseaux in stored order, and the first equal id wins.
        for (PoteauReseau item : this.poteauReseaux) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public TypeCable getTypeCableById(int id) {
        // Searches typesCable, not projetTypesCable, which the next method covers.
        for (TypeCable item : this.typesCable) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public ProjetTypeCable getProjetTypeCableById(int id) {
        // Scans projetTypesCable, the list that ProjetTypeCableFromArrayJson and
        // getOfflineProjetTypeCable replace.
        for (ProjetTypeCable item : this.projetTypesCable) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public MasqueNom getMasqueNomById(int id) {
        // Scans masqueNoms and gives null when no name has this id.
        for (MasqueNom item : this.masqueNoms) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public NappeNom getNappeNomById(int id) {
        // Scans nappeNoms with the same first-match rule.
        for (NappeNom item : this.nappeNoms) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public EquipementType getEquipementTypeById(int id) {
        // Scans equipementTypes and returns null until EquipementTypeFromArrayJson or its offline
        // read has run.
        for (EquipementType item : this.equipementTypes) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public ReservationType getReservationTypeById(int id) {
        // Scans reservationTypes with the same first-match rule.
        for (ReservationType item : this.reservationTypes) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * The position of the orientation with this name, or -1. The position is the orientation
     * mode (see PoteauOrientation).
     */
    public int getPoteauOrientationIndexByName(String nom) {
        // The match uses String.equals, so it is exact and case-sensitive, and a null argument
        // matches nothing. The first match wins: with names A, B, A in that order, A gives 0, B
        // gives 1 and C gives -1. The result is a position, so it shifts if the list is loaded in
        // a different order.
        for (int i = 0; i < this.poteauOrientations.length; i++) {
            if (this.poteauOrientations[i].nom.equals(nom)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The masque BAL types followed by the aerien BAL types, as one list of adduction choices.
     */
    public MasqueAerienBalType[] getMasqueAerienBalType() {
        // Sized to the sum of both lengths so each slot is written once. With 2 masque types and 3
        // aerien types there are 5 slots: the masque types fill 0 and 1 and the aerien types fill
        // 2 to 4. Two empty lists give an empty array.
        MasqueAerienBalType[] items = new MasqueAerienBalType[this.masqueBalType.length + this.aerienBalType.length];
        int index = 0;
        for (MasqueBalType type : this.masqueBalType) {
            items[index++] = new MasqueAerienBalType(type);
        }
        // index is not reset between the loops, so the aerien types follow right after the last
        // masque type. Each call wraps the items anew, so two calls return distinct arrays and
        // wrappers.
        for (AerienBalType type : this.aerienBalType) {
            items[index++] = new MasqueAerienBalType(type);
        }
        return items;
    }

    /**
     * Turns the ids of a sync answer, {"Support": [{"old": -5, "new": 120}], "Masque": [...]},
     * into one map of old id to new id per record kind.
     */
    public static ArrayMap<String, ArrayMap<Integer, Integer>> refreshIdJSONObjectToArrayMap(JSONObject json) {
        // The outer map gets one key per record kind in the answer. The inner map holds that
        // kind's pairs, old id to new id; for the example above, Support maps -5 to 120.
        ArrayMap<String, ArrayMap<Integer, Integer>> map = new ArrayMap<String, ArrayMap<Integer, Integer>>();
        try {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // If a kind's value is not an array, getJSONArray throws and the catch ends the
                // whole parse. Kinds read earlier stay in map, and the later ones are left out.
                JSONArray pairs = json.getJSONArray(key);
                ArrayMap<Integer, Integer> ids = new ArrayMap<Integer, Integer>();
                for (int i = 0; i < pairs.length(); i++) {
                    JSONObject pair = pairs.getJSONObject(i);
                    // A later pair with the same old id overwrites the earlier one. A pair missing
                    // old or new throws before its kind is put, so the whole kind is dropped, not
                    // just the bad pair.
                    ids.put(pair.getInt("old"), pair.getInt("new"));
                }
                map.put(key, ids);
            }
        } catch (JSONException e) {
            // The exception goes to createLogFile and is printed, not rethrown, so callers always
            // receive a map, which may be partial or empty.
            ControllerActivity.createLogFile("Database", e);
            e.printStackTrace();
        }
        // An answer with no keys yields an empty map, never null.
        return map;
    }

    /******************************** FROM JSON (login answer) ********************************/

    public void OperateurFromArrayJson(JSONArray array) {
        try {
            // The new array is filled on its own and assigned only after every entry is read, so
            // if getJSONObject throws partway the previous operateurs list stays whole. An empty
            // JSON array gives a zero-length list, and this code never sets the field to null.
            Operateur[] items = new Operateur[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new Operateur(array.getJSONObject(i));
            }
            // The field is replaced rather than the old array being filled, so anyone holding the
            // previous array keeps its old contents, while getOperateurById sees the new list from
            // its next call.
            this.operateurs = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.OperateurFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void SituationFromArrayJson(JSONArray array) {
        try {
            // Same build-then-swap pattern: a bad entry leaves situations as it was before the
            // call.
            Situation[] items = new Situation[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new Situation(array.getJSONObject(i));
            }
            this.situations = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.SituationFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void ComplNumVoieFromArrayJson(JSONArray array) {
        try {
            // complNumVoies is replaced only after all entries parse.
            ComplNumVoie[] items = new ComplNumVoie[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new ComplNumVoie(array.getJSONObject(i));
            }
            this.complNumVoies = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.ComplNumVoieFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void TypeVoieFromArrayJson(JSONArray array) {
        try {
            // Builds the new typeVoies in JSON order.
            TypeVoie[] items = new TypeVoie[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new TypeVoie(array.getJSONObject(i));
            }
            this.typeVoies = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.TypeVoieFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void ProfondeurFromArrayJson(JSONArray array) {
        try {
            // Fills chambreProfondeurs, the list that getProfondeurById and saveOfflineProfondeur
            // read.
            ChambreProfondeur[] items = new ChambreProfondeur[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new ChambreProfondeur(array.getJSONObject(i));
            }
            this.chambreProfondeurs = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.ProfondeurFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void MasqueNomFromArrayJson(JSONArray array) {
        try {
            // The result lands in masqueNoms, which getMasqueNomById reads.
            MasqueNom[] items = new MasqueNom[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new MasqueNom(array.getJSONObject(i));
            }
            this.masqueNoms = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.MasqueNomFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void DiametreFromArrayJson(JSONArray array) {
        try {
            // diametres has no id lookup in this class; it is only parsed, saved and restored.
            Diametre[] items = new Diametre[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new Diametre(array.getJSONObject(i));
            }
            this.diametres = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.DiametreFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void DiametreTubeFromArrayJson(JSONArray array) {
        try {
            // Fills diametresTube, a list distinct from diametres above.
            DiametreTube[] items = new DiametreTube[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new DiametreTube(array.getJSONObject(i));
            }
            this.diametresTube = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.DiametreTubeFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void TypeCableFromArrayJson(JSONArray array) {
        try {
            // Fills typesCable, which getTypeCableById scans.
            TypeCable[] items = new TypeCable[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new TypeCable(array.getJSONObject(i));
            }
            this.typesCable = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.TypeCableFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void VilleFromArrayJson(JSONArray array) {
        try {
            // Fills villes in the order of the JSON array.
            Ville[] items = new Ville[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new Ville(array.getJSONObject(i));
            }
            this.villes = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.VilleFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void ProjetEtatFromArrayJson(JSONArray array) {
        try {
            // projetEtats has no lookup here and is replaced whole.
            ProjetEtat[] items = new ProjetEtat[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new ProjetEtat(array.getJSONObject(i));
            }
            this.projetEtats = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.ProjetEtatFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void TypeCommandeFromArrayJson(JSONArray array) {
        try {
            // Same pattern for typesCommande.
            TypeCommande[] items = new TypeCommande[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new TypeCommande(array.getJSONObject(i));
            }
            this.typesCommande = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.TypeCommandeFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void SupportTypeFromArrayJson(JSONArray array) {
        try {
            // Fills supportTypes, which getSupportTypeById scans.
            SupportType[] items = new SupportType[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new SupportType(array.getJSONObject(i));
            }
            this.supportTypes = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.SupportTypeFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void PoteauModeleTypeFromArrayJson(JSONArray array) {
        try {
            // poteauModeleTypes is kept apart from the pole models parsed next.
            PoteauModeleType[] items = new PoteauModeleType[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new PoteauModeleType(array.getJSONObject(i));
            }
            this.poteauModeleTypes = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauModeleTypeFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void PoteauModeleFromArrayJson(JSONArray array) {
        try {
            // Fills poteauModeles for getPoteauModeleById.
            PoteauModele[] items = new PoteauModele[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new PoteauModele(array.getJSONObject(i));
            }
            this.poteauModeles = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauModeleFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void PoteauReseauFromArrayJson(JSONArray array) {
        try {
            // Fills poteauReseaux for getPoteauReseauById.
            PoteauReseau[] items = new PoteauReseau[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new PoteauReseau(array.getJSONObject(i));
            }
            this.poteauReseaux = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauReseauFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void ReservationTypeFromArrayJson(JSONArray array) {
        try {
            // Fills reservationTypes for getReservationTypeById.
            ReservationType[] items = new ReservationType[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new ReservationType(array.getJSONObject(i));
            }
            this.reservationTypes = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.ReservationTypeFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void NappeNomFromArrayJson(JSONArray array) {
        try {
            // Fills nappeNoms for getNappeNomById.
            NappeNom[] items = new NappeNom[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new NappeNom(array.getJSONObject(i));
            }
            this.nappeNoms = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.NappeNomFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void ProjetTypeCableTypeFromArrayJson(JSONArray array) {
        try {
            // projetTypeCableTypes is replaced whole and has no lookup here.
            ProjetTypeCableType[] items = new ProjetTypeCableType[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new ProjetTypeCableType(array.getJSONObject(i));
            }
            this.projetTypeCableTypes = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.ProjetTypeCableTypeFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void ProjetTypeCableFromArrayJson(JSONArray array) {
        // Each model looks its cable type up, so the cable types must be loaded first.
        try {
            // projetTypesCable is swapped in only after every model has been built.
            ProjetTypeCable[] items = new ProjetTypeCable[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new ProjetTypeCable(array.getJSONObject(i));
            }
            this.projetTypesCable = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.ProjetTypeCableFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void ChambreEtatFromArrayJson(JSONArray array) {
        try {
            // ChambreEtat catches its own JSONException, so an entry missing id or nom still lands
            // in the list with partial fields. Only an entry that is not an object, which makes
            // getJSONObject throw, stops the parse and keeps the old list.
            ChambreEtat[] items = new ChambreEtat[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new ChambreEtat(array.getJSONObject(i));
            }
            this.chambreEtat = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.ChambreEtatFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void PoteauRtEtatFromArrayJson(JSONArray array) {
        try {
            // poteauRtEtats has no lookup here and is replaced whole.
            PoteauRtEtat[] items = new PoteauRtEtat[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new PoteauRtEtat(array.getJSONObject(i));
            }
            this.poteauRtEtats = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauRtEtatFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void PoteauRtVisuelFromArrayJson(JSONArray array) {
        try {
            // Fills poteauRtVisuels in JSON order.
            PoteauRtVisuel[] items = new PoteauRtVisuel[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new PoteauRtVisuel(array.getJSONObject(i));
            }
            this.poteauRtVisuels = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauRtVisuelFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void PoteauRtMilieuEnvironnantFromArrayJson(JSONArray array) {
        try {
            // Fills poteauRtMilieuxEnvironnant; if an entry cannot be read, the old list is kept.
            PoteauRtMilieuEnvironnant[] items = new PoteauRtMilieuEnvironnant[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new PoteauRtMilieuEnvironnant(array.getJSONObject(i));
            }
            this.poteauRtMilieuxEnvironnant = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauRtMilieuEnvironnantFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void PoteauRtVoisinageElectriqueFromArrayJson(JSONArray array) {
        try {
            // Same build-then-swap pattern for poteauRtVoisinagesElectrique.
            PoteauRtVoisinageElectrique[] items = new PoteauRtVoisinageElectrique[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new PoteauRtVoisinageElectrique(array.getJSONObject(i));
            }
            this.poteauRtVoisinagesElectrique = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauRtVoisinageElectriqueFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void PoteauRtAppuiStrategiqueFromArrayJson(JSONArray array) {
        try {
            // Same pattern for poteauRtAppuiStrategique.
            PoteauRtAppuiStrategique[] items = new PoteauRtAppuiStrategique[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new PoteauRtAppuiStrategique(array.getJSONObject(i));
            }
            this.poteauRtAppuiStrategique = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauRtAppuiStrategiqueFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void PoteauRtInaccessibiliteVehiculeFromArrayJson(JSONArray array) {
        try {
            // Same pattern for poteauRtInaccessibilitesVehicule.
            PoteauRtInaccessibiliteVehicule[] items = new PoteauRtInaccessibiliteVehicule[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new PoteauRtInaccessibiliteVehicule(array.getJSONObject(i));
            }
            this.poteauRtInaccessibilitesVehicule = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauRtInaccessibiliteVehiculeFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void PoteauRtForcerCableBranchementFromArrayJson(JSONArray array) {
        try {
            // Same pattern for poteauRtForcerCableBranchement.
            PoteauRtForcerCableBranchement[] items = new PoteauRtForcerCableBranchement[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new PoteauRtForcerCableBranchement(array.getJSONObject(i));
            }
            this.poteauRtForcerCableBranchement = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauRtForcerCableBranchementFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void PoteauBoitierOptiqueFromArrayJson(JSONArray array) {
        try {
            // Fills poteauBoitiersOptique, which has no lookup in this class.
            PoteauBoitierOptique[] items = new PoteauBoitierOptique[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new PoteauBoitierOptique(array.getJSONObject(i));
            }
            this.poteauBoitiersOptique = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauBoitierOptiqueFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void PoteauOrientationFromArrayJson(JSONArray array) {
        try {
            // Keeps the JSON order, and that order is what getPoteauOrientationIndexByName returns
            // as a position, so an answer in a different order changes those results.
            PoteauOrientation[] items = new PoteauOrientation[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new PoteauOrientation(array.getJSONObject(i));
            }
            this.poteauOrientations = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauOrientationFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void PoteauNappeArmementFromArrayJson(JSONArray array) {
        try {
            // Fills poteauNappeArmements in JSON order.
            PoteauNappeArmement[] items = new PoteauNappeArmement[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new PoteauNappeArmement(array.getJSONObject(i));
            }
            this.poteauNappeArmements = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.PoteauNappeArmementFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void EquipementTypeFromArrayJson(JSONArray array) {
        // Each type looks its operator up, so the operators must be loaded first.
        try {
            EquipementType[] items = new EquipementType[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new EquipementType(array.getJSONObject(i));
            }
            this.equipementTypes = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.EquipementTypeFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void SupportBalTypeFromArrayJson(JSONArray array) {
        try {
            // supportBalType stays out of getMasqueAerienBalType, which combines only the masque
            // and aerien lists.
            SupportBalType[] items = new SupportBalType[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new SupportBalType(array.getJSONObject(i));
            }
            this.supportBalType = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.SupportBalTypeFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void MasqueBalTypeFromArrayJson(JSONArray array) {
        try {
            // masqueBalType forms the first part of getMasqueAerienBalType, so reloading it alone
            // changes that part and shifts the position of every aerien entry after it.
            MasqueBalType[] items = new MasqueBalType[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new MasqueBalType(array.getJSONObject(i));
            }
            this.masqueBalType = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.MasqueBalTypeFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void AerienBalTypeFromArrayJson(JSONArray array) {
        try {
            // aerienBalType forms the tail of getMasqueAerienBalType and is placed after every
            // masque type.
            AerienBalType[] items = new AerienBalType[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new AerienBalType(array.getJSONObject(i));
            }
            this.aerienBalType = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.AerienBalTypeFromArrayJson", e);
            e.printStackTrace();
        }
    }

    public void CritTypeFromArrayJson(JSONArray array) {
        try {
            // As with chamber states, CritType handles its own parse errors, so entries with
            // missing keys are kept with partial fields. Only a non-object entry leaves critType
            // unchanged.
            CritType[] items = new CritType[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new CritType(array.getJSONObject(i));
            }
            this.critType = items;
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.CritTypeFromArrayJson", e);
            e.printStackTrace();
        }
    }

    /******************************** OFFLINE ********************************/

    // Each saveOffline... replaces the stored list with the one in memory; each getOffline...
    // reads it back in the same order.

    public void saveOfflineOperateur() {
        // Clearing first makes the table mirror the current list, and an empty operateurs array
        // leaves it empty.
        Operateur.deleteAllFromDb();
        // Rows are written one by one in array order, the order in which the offline read hands
        // them back.
        for (Operateur item : this.operateurs) {
            item.saveToDb();
        }
    }

    public void getOfflineOperateur() {
        // The list in memory is replaced by whatever the table holds, even when that is nothing,
        // so a read before any save discards the list from the login answer.
        this.operateurs = Operateur.getAllFromDb();
    }

    public void saveOfflineSituation() {
        // Same clear-then-write pattern as the operateur save, here for situations.
        Situation.deleteAllFromDb();
        for (Situation item : this.situations) {
            item.saveToDb();
        }
    }

    public void getOfflineSituation() {
        // Replaces situations with the stored rows in their read order.
        this.situations = Situation.getAllFromDb();
    }

    public void saveOfflineComplNumVoie() {
        ComplNumVoie.deleteAllFromDb();
        for (ComplNumVoie item : this.complNumVoies) {
            item.saveToDb();
        }
    }

    public void getOfflineComplNumVoie() {
        this.complNumVoies = ComplNumVoie.getAllFromDb();
    }

    public void saveOfflineTypeVoie() {
        // The table is emptied first, then refilled from typeVoies.
        TypeVoie.deleteAllFromDb();
        for (TypeVoie item : this.typeVoies) {
            item.saveToDb();
        }
    }

    public void getOfflineTypeVoie() {
        this.typeVoies = TypeVoie.getAllFromDb();
    }

    public void saveOfflineProfondeur() {
        // Writes chambreProfondeurs, the list getProfondeurById reads.
        ChambreProfondeur.deleteAllFromDb();
        for (ChambreProfondeur item : this.chambreProfondeurs) {
            item.saveToDb();
        }
    }

    public void getOfflineProfondeur() {
        this.chambreProfondeurs = ChambreProfondeur.getAllFromDb();
    }

    public void saveOfflineMasqueNom() {
        MasqueNom.deleteAllFromDb();
        for (MasqueNom item : this.masqueNoms) {
            item.saveToDb();
        }
    }

    public void getOfflineMasqueNom() {
        this.masqueNoms = MasqueNom.getAllFromDb();
    }

    public void saveOfflineDiametre() {
        // Stores diametres, the list with no lookup; the tube diameters go through the next pair.
        Diametre.deleteAllFromDb();
        for (Diametre item : this.diametres) {
            item.saveToDb();
        }
    }

    public void getOfflineDiametre() {
        this.diametres = Diametre.getAllFromDb();
    }

    public void saveOfflineDiametreTube() {
        DiametreTube.deleteAllFromDb();
        for (DiametreTube item : this.diametresTube) {
            item.saveToDb();
        }
    }

    public void getOfflineDiametreTube() {
        this.diametresTube = DiametreTube.getAllFromDb();
    }

    public void saveOfflineTypeCable() {
        // Saves typesCable; projetTypesCable is stored separately further down.
        TypeCable.deleteAllFromDb();
        for (TypeCable item : this.typesCable) {
            item.saveToDb();
        }
    }

    public void getOfflineTypeCable() {
        this.typesCable = TypeCable.getAllFromDb();
    }

    public void saveOfflineVille() {
        Ville.deleteAllFromDb();
        for (Ville item : this.villes) {
            item.saveToDb();
        }
    }

    public void getOfflineVille() {
        this.villes = Ville.getAllFromDb();
    }

    public void saveOfflineProjetEtat() {
        ProjetEtat.deleteAllFromDb();
        for (ProjetEtat item : this.projetEtats) {
            item.saveToDb();
        }
    }

    public void getOfflineProjetEtat() {
        this.projetEtats = ProjetEtat.getAllFromDb();
    }

    public void saveOfflineTypeCommande() {
        TypeCommande.deleteAllFromDb();
        for (TypeCommande item : this.typesCommande) {
            item.saveToDb();
        }
    }

    public void getOfflineTypeCommande() {
        this.typesCommande = TypeCommande.getAllFromDb();
    }

    public void saveOfflineSupportType() {
        SupportType.deleteAllFromDb();
        for (SupportType item : this.supportTypes) {
            item.saveToDb();
        }
    }

    public void getOfflineSupportType() {
        this.supportTypes = SupportType.getAllFromDb();
    }

    public void saveOfflinePoteauModeleType() {
        PoteauModeleType.deleteAllFromDb();
        for (PoteauModeleType item : this.poteauModeleTypes) {
            item.saveToDb();
        }
    }

    public void getOfflinePoteauModeleType() {
        this.poteauModeleTypes = PoteauModeleType.getAllFromDb();
    }

    public void saveOfflinePoteauModele() {
        // Stores poteauModeles on their own; poteauModeleTypes has its own pair above.
        PoteauModele.deleteAllFromDb();
        for (PoteauModele item : this.poteauModeles) {
            item.saveToDb();
        }
    }

    public void getOfflinePoteauModele() {
        this.poteauModeles = PoteauModele.getAllFromDb();
    }

    public void saveOfflinePoteauReseau() {
        PoteauReseau.deleteAllFromDb();
        for (PoteauReseau item : this.poteauReseaux) {
            item.saveToDb();
        }
    }

    public void getOfflinePoteauReseau() {
        this.poteauReseaux = PoteauReseau.getAllFromDb();
    }

    public void saveOfflineReservationType() {
        ReservationType.deleteAllFromDb();
        for (ReservationType item : this.reservationTypes) {
            item.saveToDb();
        }
    }

    public void getOfflineReservationType() {
        this.reservationTypes = ReservationType.getAllFromDb();
    }

    public void saveOfflineNappeNom() {
        NappeNom.deleteAllFromDb();
        for (NappeNom item : this.nappeNoms) {
            item.saveToDb();
        }
    }

    public void getOfflineNappeNom() {
        this.nappeNoms = NappeNom.getAllFromDb();
    }

    public void saveOfflineProjetTypeCableType() {
        ProjetTypeCableType.deleteAllFromDb();
        for (ProjetTypeCableType item : this.projetTypeCableTypes) {
            item.saveToDb();
        }
    }

    public void getOfflineProjetTypeCableType() {
        this.projetTypeCableTypes = ProjetTypeCableType.getAllFromDb();
    }

    public void saveOfflineProjetTypeCable() {
        ProjetTypeCable.deleteAllFromDb();
        for (ProjetTypeCable item : this.projetTypesCable) {
            item.saveToDb();
        }
    }

    public void getOfflineProjetTypeCable() {
        this.projetTypesCable = ProjetTypeCable.getAllFromDb();
    }

    public void saveOfflineChambreEtat() {
        // Empties chambres_etat through ChambreEtat.deleteAllFromDb, then adds one row per state
        // with its id and nom. A nom of null does not meet the column's NOT NULL rule.
        ChambreEtat.deleteAllFromDb();
        for (ChambreEtat item : this.chambreEtat) {
            item.saveToDb();
        }
    }

    public void getOfflineChambreEtat() {
        // Rebuilds chambreEtat in rowid order, so the saved order comes back; an empty table gives
        // a zero-length array, not null.
        this.chambreEtat = ChambreEtat.getAllFromDb();
    }

    public void saveOfflinePoteauRtEtat() {
        PoteauRtEtat.deleteAllFromDb();
        for (PoteauRtEtat item : this.poteauRtEtats) {
            item.saveToDb();
        }
    }

    public void getOfflinePoteauRtEtat() {
        this.poteauRtEtats = PoteauRtEtat.getAllFromDb();
    }

    public void saveOfflinePoteauRtVisuel() {
        PoteauRtVisuel.deleteAllFromDb();
        for (PoteauRtVisuel item : this.poteauRtVisuels) {
            item.saveToDb();
        }
    }

    public void getOfflinePoteauRtVisuel() {
        this.poteauRtVisuels = PoteauRtVisuel.getAllFromDb();
    }

    public void saveOfflinePoteauRtMilieuEnvironnant() {
        PoteauRtMilieuEnvironnant.deleteAllFromDb();
        for (PoteauRtMilieuEnvironnant item : this.poteauRtMilieuxEnvironnant) {
            item.saveToDb();
        }
    }

    public void getOfflinePoteauRtMilieuEnvironnant() {
        this.poteauRtMilieuxEnvironnant = PoteauRtMilieuEnvironnant.getAllFromDb();
    }

    public void saveOfflinePoteauRtVoisinageElectrique() {
        PoteauRtVoisinageElectrique.deleteAllFromDb();
        for (PoteauRtVoisinageElectrique item : this.poteauRtVoisinagesElectrique) {
            item.saveToDb();
        }
    }

    public void getOfflinePoteauRtVoisinageElectrique() {
        this.poteauRtVoisinagesElectrique = PoteauRtVoisinageElectrique.getAllFromDb();
    }

    public void saveOfflinePoteauRtAppuiStrategique() {
        PoteauRtAppuiStrategique.deleteAllFromDb();
        for (PoteauRtAppuiStrategique item : this.poteauRtAppuiStrategique) {
            item.saveToDb();
        }
    }

    public void getOfflinePoteauRtAppuiStrategique() {
        this.poteauRtAppuiStrategique = PoteauRtAppuiStrategique.getAllFromDb();
    }

    public void saveOfflinePoteauRtInaccessibiliteVehicule() {
        PoteauRtInaccessibiliteVehicule.deleteAllFromDb();
        for (PoteauRtInaccessibiliteVehicule item : this.poteauRtInaccessibilitesVehicule) {
            item.saveToDb();
        }
    }

    public void getOfflinePoteauRtInaccessibiliteVehicule() {
        this.poteauRtInaccessibilitesVehicule = PoteauRtInaccessibiliteVehicule.getAllFromDb();
    }

    public void saveOfflinePoteauRtForcerCableBranchement() {
        PoteauRtForcerCableBranchement.deleteAllFromDb();
        for (PoteauRtForcerCableBranchement item : this.poteauRtForcerCableBranchement) {
            item.saveToDb();
        }
    }

    public void getOfflinePoteauRtForcerCableBranchement() {
        this.poteauRtForcerCableBranchement = PoteauRtForcerCableBranchement.getAllFromDb();
    }

    public void saveOfflinePoteauBoitierOptique() {
        PoteauBoitierOptique.deleteAllFromDb();
        for (PoteauBoitierOptique item : this.poteauBoitiersOptique) {
            item.saveToDb();
        }
    }

    public void getOfflinePoteauBoitierOptique() {
        this.poteauBoitiersOptique = PoteauBoitierOptique.getAllFromDb();
    }

    public void saveOfflinePoteauOrientation() {
        // Order matters more here than elsewhere, since the positions from
        // getPoteauOrientationIndexByName depend on it.
        PoteauOrientation.deleteAllFromDb();
        for (PoteauOrientation item : this.poteauOrientations) {
            item.saveToDb();
        }
    }

    public void getOfflinePoteauOrientation() {
        // The restored order decides the positions getPoteauOrientationIndexByName returns in an
        // offline session.
        this.poteauOrientations = PoteauOrientation.getAllFromDb();
    }

    public void saveOfflinePoteauNappeArmement() {
        PoteauNappeArmement.deleteAllFromDb();
        for (PoteauNappeArmement item : this.poteauNappeArmements) {
            item.saveToDb();
        }
    }

    public void getOfflinePoteauNappeArmement() {
        this.poteauNappeArmements = PoteauNappeArmement.getAllFromDb();
    }

    public void saveOfflineEquipementType() {
        // Saves equipementTypes in array order after the table is cleared.
        EquipementType.deleteAllFromDb();
        for (EquipementType item : this.equipementTypes) {
            item.saveToDb();
        }
    }

    public void getOfflineEquipementType() {
        this.equipementTypes = EquipementType.getAllFromDb();
    }

    public void saveOfflineSupportBalType() {
        SupportBalType.deleteAllFromDb();
        for (SupportBalType item : this.supportBalType) {
            item.saveToDb();
        }
    }

    public void getOfflineSupportBalType() {
        this.supportBalType = SupportBalType.getAllFromDb();
    }

    public void saveOfflineMasqueBalType() {
        // Stores the masque part of the combined BAL list.
        MasqueBalType.deleteAllFromDb();
        for (MasqueBalType item : this.masqueBalType) {
            item.saveToDb();
        }
    }

    public void getOfflineMasqueBalType() {
        this.masqueBalType = MasqueBalType.getAllFromDb();
    }

    public void saveOfflineAerienBalType() {
        // Stores the aerien part of the combined BAL list.
        AerienBalType.deleteAllFromDb();
        for (AerienBalType item : this.aerienBalType) {
            item.saveToDb();
        }
    }

    public void getOfflineAerienBalType() {
        this.aerienBalType = AerienBalType.getAllFromDb();
    }

    public void saveOfflineCritType() {
        // Same clear-then-save pattern over crits_type, through CritType's shared helper.
        CritType.deleteAllFromDb();
        for (CritType item : this.critType) {
            item.saveToDb();
        }
    }

    public void getOfflineCritType() {
        // Rebuilds critType in rowid order, as a zero-length array if nothing was saved.
        this.critType = CritType.getAllFromDb();
    }

    public void saveOfflineAdministrateur() {
        // Calls Administrateur.deleteAllFromDb before writing, so User is the only row this method
        // writes. If no login has replaced it, the empty default User is what gets saved.
        Administrateur.deleteAllFromDb();
        this.User.saveToDb();
    }

    /**
     * Restores the stored user, login and password included, so requests still authenticate.
     */
    public void getOfflineAdministrateur() {
        Administrateur[] users = Administrateur.getAllFromDb();
        // With no stored user the current User is kept as it is; with several, the first one in
        // the returned array wins.
        if (users.length > 0) {
            this.User = users[0];
        }
    }

}
