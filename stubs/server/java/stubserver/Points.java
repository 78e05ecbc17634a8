// Stand-in for the company's server, written for this project: the real server can't be had here.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import static stubserver.Donnees.entier;
import static stubserver.Donnees.put;
import static stubserver.Donnees.simple;

/**
 * The answers of the application's endpoints (POST /application/<name>), once the caller is
 * known: each one reads the stored data and what the app sent, and answers in the shape the
 * app's caller reads.
 */
public class Points {

    private final Donnees Base;
    private final Formes Formes;
    /** The caller's row in "users". */
    private final JSONObject User;
    private final String Client;

    public Points(Donnees base, Formes formes, JSONObject user, String client) {
        this.Base = base;
        this.Formes = formes;
        this.User = user;
        this.Client = client;
    }

    /** The answer of an endpoint, or null for a name the server does not know. */
    public JSONObject repondre(String nom, JSONObject json) {
        switch (nom) {
            case "accueil-sync": return accueil();
            case "administrateur-deauth": return liberer(false);
            case "administrateur-lock": return verrouiller();
            case "administrateur-unlock": return liberer(true);
            case "projet-show": return projetShow(json);
            case "projet-sync": return projetSync(json);
            case "support-show": return supportShow(json);
            case "support-getjson": return supportGetjson(json);
            case "support-sync": return new Synchro(Base, Formes, User.optInt("id")).support(json.optJSONObject("support"));
            case "support-reversegeocoding": return adresse(json);
            case "masque-lastupdate": return dernier("masques", "masque", entier(json, "support"));
            case "aerien-lastupdate": return dernier("aeriens", "aerien", entier(json, "support"));
            case "masque-show": return masqueShow(json);
            case "alveole-show": return alveoleShow(json);
            case "aerien-show": return aerienShow(json);
            case "nappe-show": return nappeShow(json);
            case "reservation-edit": return reservationEdit(json);
            case "file-upload": return fichierUpload(json);
            case "file-download": return fichierDownload(json);
            case "crit-get": return critGet(json);
            case "crit-sync": return new Synchro(Base, Formes, User.optInt("id")).crit(json.optJSONObject("crit"));
        }
        return null;
    }

    /** An answer with status 1 and no auth error. */
    public static JSONObject ok() {
        JSONObject json = new JSONObject();
        put(json, "status", 1);
        put(json, "auth_error", "0");
        return json;
    }

    /********************************* CONNEXION *********************************/

    /** Logs in: the account is now held by this device; answers the user and every list. */
    private JSONObject accueil() {
        put(User, "terminal", Client);
        JSONObject json = ok();
        put(json, "app_version", Base.Etat.optInt("app_version"));
        JSONObject administrateur = new JSONObject();
        for (String key : new String[]{"id", "login", "nom", "prenom"})
            put(administrateur, key, User.opt(key));
        put(json, "administrateur", administrateur);
        JSONObject listes = Base.Etat.optJSONObject("listes");
        Iterator<String> keys = listes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(json, key, listes.opt(key));
        }
        return json;
    }

    /** The device taking a project offline keeps the account until it unlocks it. */
    private JSONObject verrouiller() {
        put(User, "terminal", Client);
        return ok();
    }

    /** Log out (deauth) or end of the offline mode (unlock): the account is free again. */
    private JSONObject liberer(boolean unlock) {
        put(User, "terminal", "");
        JSONObject json = ok();
        if (unlock)
            put(json, "success", 1);
        return json;
    }

    /********************************* PROJETS *********************************/

    private JSONObject projetShow(JSONObject json) {
        String nom = simple(json.optString("projet-nom"));
        String operateur = json.optString("projet-operateur");
        String ville = json.optString("projet-ville").trim();
        String etat = json.optString("projet-etat");
        JSONArray projets = new JSONArray();
        for (JSONObject projet : Base.tous("projets")) {
            if (!simple(projet.optString("nom")).contains(nom))
                continue;
            if (!operateur.isEmpty() && entier(json, "projet-operateur") != projet.optInt("operateurs"))
                continue;
            if (!etat.isEmpty() && entier(json, "projet-etat") != projet.optInt("projets_etat"))
                continue;
            // a ville id, or the INSEE code typed by hand (its beginning is enough)
            if (!ville.isEmpty()) {
                boolean trouve = false;
                JSONArray villes = projet.optJSONArray("villes");
                for (int i = 0; villes != null && i < villes.length(); i++)
                    trouve |= String.valueOf(villes.optInt(i)).startsWith(ville);
                if (!trouve)
                    continue;
            }
            projets.put(Formes.projet(projet));
        }
        JSONObject reponse = ok();
        put(reponse, "projet", projets);
        return reponse;
    }

    private JSONObject projetSync(JSONObject json) {
        int id = entier(json, "projet");
        JSONObject projet = Base.parId("projets", id);
        if (projet == null)
            return erreur("Projet introuvable.");
        JSONObject reponse = ok();

        JSONArray villes = new JSONArray();
        JSONArray ids = projet.optJSONArray("villes");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject ville = Base.reference("ville", ids.optInt(i));
            if (ville != null)
                villes.put(ville);
        }
        put(reponse, "villes", villes);

        JSONArray cables = new JSONArray();
        for (JSONObject cable : Base.ou("projets_cables", "projets", id))
            cables.put(Formes.projetCable(cable));
        put(reponse, "projets_cables", cables);

        JSONArray supports = new JSONArray();
        for (JSONObject support : Base.tous("supports"))
            if (dansProjet(support, id))
                supports.put(Formes.supportLight(support));
        put(reponse, "supports", supports);

        JSONArray crits = new JSONArray();
        for (JSONObject crit : Base.ou("crits", "projets", id))
            if (crit.optInt("is_deleted") == 0)
                crits.put(Formes.critLight(crit));
        put(reponse, "crits", crits);
        return reponse;
    }

    private static boolean dansProjet(JSONObject support, int projetId) {
        JSONArray projets = support.optJSONArray("projets");
        for (int i = 0; projets != null && i < projets.length(); i++)
            if (projets.optInt(i) == projetId)
                return true;
        return false;
    }

    /********************************* SUPPORTS *********************************/

    /**
     * Search without a project: numero ends with the text, voie contains it (case and accents
     * ignored), ville and type by id, creer "1" = not to create, "2" = to create.
     */
    private JSONObject supportShow(JSONObject json) {
        String numero = simple(json.optString("numero"));
        String voie = simple(json.optString("voie"));
        int ville = entier(json, "ville");
        int type = entier(json, "type");
        int creer = entier(json, "creer");
        JSONArray supports = new JSONArray();
        for (JSONObject support : Base.tous("supports")) {
            if (!simple(support.optString("numero")).endsWith(numero))
                continue;
            if (!simple(support.optString("voie")).contains(voie))
                continue;
            if (ville != 0 && support.optInt("villes") != ville)
                continue;
            if (type != 0 && support.optInt("supports_type") != type)
                continue;
            if (creer != 0 && support.optInt("a_creer") != creer - 1)
                continue;
            supports.put(Formes.supportLight(support));
        }
        JSONObject reponse = ok();
        put(reponse, "supports", supports);
        return reponse;
    }

    /** A support by id, or by type, ville and numero; status 2 when there is none. */
    private JSONObject supportGetjson(JSONObject json) {
        JSONObject trouve = null;
        if (json.has("support")) {
            trouve = Base.parId("supports", entier(json, "support"));
        } else {
            for (JSONObject support : Base.tous("supports"))
                if (support.optInt("supports_type") == entier(json, "type") && support.optInt("villes") == entier(json, "ville")
                        && support.optString("numero").equalsIgnoreCase(json.optString("numero").trim()))
                    trouve = support;
        }
        JSONObject reponse = ok();
        if (trouve == null) {
            put(reponse, "status", 2);
            return reponse;
        }
        put(reponse, "support", Formes.supportComplet(trouve));
        return reponse;
    }

    /** The address of the data nearest to the point. */
    private JSONObject adresse(JSONObject json) {
        double lat = json.optDouble("lat"), lng = json.optDouble("lng");
        JSONObject proche = null;
        double min = Double.MAX_VALUE;
        for (JSONObject adresse : Base.tous("adresses")) {
            double d = Donnees.distance(lat, lng, adresse.optDouble("lat"), adresse.optDouble("lng"));
            if (d < min) {
                min = d;
                proche = adresse;
            }
        }
        if (proche == null)
            return erreur("Aucune adresse connue.");
        JSONObject adresse = new JSONObject();
        put(adresse, "num_voie", proche.optString("num_voie"));
        put(adresse, "type_voie", proche.optInt("type_voie"));
        put(adresse, "voie", proche.optString("voie"));
        put(adresse, "ville", proche.optInt("ville"));
        JSONObject reponse = ok();
        put(reponse, "address", adresse);
        return reponse;
    }

    /********************************* RECUPERATION *********************************/

    /**
     * The masque (aérien) changed last on another support than the one being edited, to
     * preselect the source of a récupération; 0 and 0 when there is none.
     */
    private JSONObject dernier(String table, String cle, int supportId) {
        JSONObject dernier = null;
        for (JSONObject row : Base.tous(table)) {
            if (row.optInt("supports") == supportId)
                continue;
            if (dernier == null || row.optString("modifier").compareTo(dernier.optString("modifier")) > 0
                    || (row.optString("modifier").equals(dernier.optString("modifier")) && row.optInt("id") > dernier.optInt("id")))
                dernier = row;
        }
        JSONObject reponse = ok();
        put(reponse, "support", dernier == null ? 0 : dernier.optInt("supports"));
        put(reponse, cle, dernier == null ? 0 : dernier.optInt("id"));
        return reponse;
    }

    private JSONObject masqueShow(JSONObject json) {
        JSONArray masques = new JSONArray();
        List<JSONObject> rows = Base.ou("masques", "supports", entier(json, "support"));
        rows.sort(Comparator.comparingInt(m -> m.optInt("position")));
        for (JSONObject masque : rows)
            masques.put(Formes.masque(masque, false));
        JSONObject reponse = ok();
        put(reponse, "masques", masques);
        return reponse;
    }

    private JSONObject alveoleShow(JSONObject json) {
        JSONArray alveoles = new JSONArray();
        for (JSONObject alveole : Formes.alveolesDuMasque(entier(json, "masque")))
            alveoles.put(Formes.alveole(alveole, Formes.LIES_TOUS));
        JSONObject reponse = ok();
        put(reponse, "alveoles", alveoles);
        return reponse;
    }

    private JSONObject aerienShow(JSONObject json) {
        JSONArray aeriens = new JSONArray();
        List<JSONObject> rows = Base.ou("aeriens", "supports", entier(json, "support"));
        rows.sort(Comparator.comparingInt(a -> a.optInt("numero")));
        for (JSONObject aerien : rows)
            aeriens.put(Formes.aerien(aerien, false));
        JSONObject reponse = ok();
        put(reponse, "aeriens", aeriens);
        return reponse;
    }

    private JSONObject nappeShow(JSONObject json) {
        JSONArray nappes = new JSONArray();
        for (JSONObject nappe : Formes.nappesDeLAerien(entier(json, "aerien")))
            nappes.put(Formes.nappe(nappe, Formes.LIES_TOUS));
        JSONObject reponse = ok();
        put(reponse, "nappes", nappes);
        return reponse;
    }

    /** The project cable's active reservations on the project's supports. */
    private JSONObject reservationEdit(JSONObject json) {
        int projetId = entier(json, "projet");
        int cable = entier(json, "reservation_cable");
        JSONArray reservations = new JSONArray();
        for (JSONObject reservation : Base.ou("reservations", "projets_cables", cable)) {
            if (!Formes.active(reservation))
                continue;
            for (JSONObject support : Base.tous("supports"))
                if (dansProjet(support, projetId) && Formes.sur(reservation, Formes.elementsDuSupport(support.optInt("id")))) {
                    reservations.put(Formes.reservation(reservation));
                    break;
                }
        }
        JSONObject reponse = ok();
        put(reponse, "reservations", reservations);
        return reponse;
    }

    /********************************* FICHIERS *********************************/

    /** The folder, table and file name of an uploaded photo, as the app asks for it back. */
    private static String[] rangement(String classe, String champ) {
        switch (classe) {
            case "Masque": return new String[]{"masque", "masques", "vue.jpg"};
            case "NappeDetail": return new String[]{"nappedetail", "nappes_details", "photo_fleches.jpg"};
            case "Crit": return new String[]{"crit", "crits", champ + ".jpg"};
            case "Support":
                switch (champ) {
                    case "chambre_photo_implantation": return new String[]{"support", "supports", "chambre_implantation.jpg"};
                    case "chambre_photo_dessus": return new String[]{"support", "supports", "chambre_dessus.jpg"};
                    case "poteau_photo_1": return new String[]{"support", "supports", "poteau_vue_ensemble.jpg"};
                    case "poteau_photo_2": return new String[]{"support", "supports", "poteau_vue_tete.jpg"};
                    case "poteau_photo_9": return new String[]{"support", "supports", "poteau_vue_portee.jpg"};
                }
                if (champ.startsWith("chambre_photo_"))
                    return new String[]{"support", "supports", "photo_complementaire_" + champ.substring(14) + ".jpg"};
                if (champ.startsWith("poteau_photo_")) {
                    int n = Integer.parseInt(champ.substring(13));
                    return new String[]{"support", "supports", "photo_complementaire_" + (n <= 8 ? n - 2 : n - 3) + ".jpg"};
                }
        }
        return null;
    }

    /** Stores the photo (and its drawing) and names the file in the object's field. */
    private JSONObject fichierUpload(JSONObject json) {
        String champ = json.optString("field");
        String[] rangement = rangement(json.optString("class"), champ);
        int id = entier(json, "id");
        JSONObject row = rangement == null ? null : Base.parId(rangement[1], id);
        JSONObject fichiers = Base.Etat.optJSONObject("fichiers");
        if (fichiers == null) {
            fichiers = new JSONObject();
            put(Base.Etat, "fichiers", fichiers);
        }
        String chemin = rangement == null ? "" : rangement[0] + "/" + id + "/" + rangement[2];
        // a drawing alone goes onto the photo already stored
        JSONObject fichier = json.optString("photo").isEmpty() ? fichiers.optJSONObject(chemin) : new JSONObject();
        if (row == null || fichier == null)
            return erreur("Photo refusée.");
        if (!json.optString("photo").isEmpty())
            put(fichier, "file", json.optString("photo"));
        if (!json.optString("draw").isEmpty())
            put(fichier, "file_dessin", json.optString("draw"));
        put(fichiers, chemin, fichier);
        put(row, champ, rangement[2]);
        return ok();
    }

    /** url = /upload/<app_url>/<folder>/<id>/<file>. */
    private JSONObject fichierDownload(JSONObject json) {
        String[] parties = json.optString("url").split("/");
        JSONObject fichiers = Base.Etat.optJSONObject("fichiers");
        JSONObject fichier = null;
        if (parties.length >= 3 && fichiers != null)
            fichier = fichiers.optJSONObject(parties[parties.length - 3] + "/" + parties[parties.length - 2] + "/" + parties[parties.length - 1]);
        if (fichier == null)
            return erreur("Fichier introuvable.");
        JSONObject reponse = ok();
        Donnees.copier(fichier, reponse);
        return reponse;
    }

    /********************************* CRITS *********************************/

    private JSONObject critGet(JSONObject json) {
        JSONObject crit = Base.parId("crits", entier(json, "crit"));
        JSONObject reponse = ok();
        if (crit == null || crit.optInt("is_deleted") == 1) {
            put(reponse, "status", 2);
            return reponse;
        }
        put(reponse, "crit", Formes.crit(crit));
        return reponse;
    }

    /********************************* OUTILS *********************************/

    /** A failure: status 0, which the app shows as its synchronisation error. */
    public static JSONObject erreur(String message) {
        JSONObject json = new JSONObject();
        put(json, "status", 0);
        put(json, "auth_error", "0");
        put(json, "message", message);
        return json;
    }
}
