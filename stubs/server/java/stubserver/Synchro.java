// Stand-in for the company's server, written for this project: the real server can't be had here.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static stubserver.Donnees.entier;
import static stubserver.Donnees.put;

/**
 * support-sync and crit-sync: stores what the app sends, in the shape it reads back, hands out
 * server ids for the new (negative) ones and tells the app which ids changed. Two cells (or two
 * nappes) sharing one detail are a link between their supports; a link the app makes or drops can
 * cut the link another support had, and those cut links go back in "cut_links".
 */
public class Synchro {

    /** The id classes of support-sync's "ids", in the order the app reads them. */
    public static final String[] CLASSES = {"Support", "Masque", "Alveole", "AlveoleDetail", "CableAlveole", "Tube",
            "CableTube", "Aerien", "Nappe", "NappeDetail", "CableNappe", "Equipement"};

    /** Keys of the support JSON that are not columns of its row. */
    private static final Set<String> ENFANTS = Set.of("masques", "aeriens", "equipements", "projets", "is_offline");

    /** Reference columns the app leaves out when empty; the row keeps them as "". */
    private static final String[] VIDES_SUPPORT = {"compl_num_voie", "chambre_profondeur", "chambre_situation",
            "poteau_modeles", "poteau_reseaux", "poteau_rt_modeles"};

    private final Donnees Base;
    private final Formes Formes;
    private final int UserId;
    private final Map<String, Map<Integer, Integer>> Ids = new LinkedHashMap<>();

    /** Per detail (new id): the cells (or nappes) of this sync that share it, so they stay linked. */
    private final Map<Integer, Set<Integer>> MembresAlveoles = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> MembresNappes = new LinkedHashMap<>();

    public Synchro(Donnees base, Formes formes, int userId) {
        this.Base = base;
        this.Formes = formes;
        this.UserId = userId;
        for (String classe : CLASSES)
            Ids.put(classe, new LinkedHashMap<>());
    }

    /********************************* SUPPORT *********************************/

    public JSONObject support(JSONObject json) {
        // a support deleted on the server meanwhile (a server id it no longer has) is refused
        if (entier(json, "id") > 0 && Base.parId("supports", entier(json, "id")) == null)
            return Points.erreur("Support introuvable.");
        Set<String> avant = paires(Formes.liens());

        int oldId = entier(json, "id");
        int id = identifiant("supports", "Support", oldId);
        JSONObject row = Base.parId("supports", id);
        if (row == null) {
            row = new JSONObject();
            put(row, "id", id);
            Base.ajouter("supports", row);
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!ENFANTS.contains(key) && !key.equals("id"))
                put(row, key, json.opt(key));
        }
        for (String key : VIDES_SUPPORT)
            if (!json.has(key))
                put(row, key, "");
        put(row, "projets", listeIds(json.optJSONArray("projets")));
        // a support sent from the field has been surveyed
        put(row, "releve", 1);

        // Masques and their cells
        Set<Integer> masquesGardes = new HashSet<>();
        Set<Integer> alveolesGardees = new HashSet<>();
        JSONArray masques = json.optJSONArray("masques");
        for (int i = 0; masques != null && i < masques.length(); i++) {
            JSONObject masque = masques.optJSONObject(i);
            int masqueId = masque(masque, id);
            masquesGardes.add(masqueId);
            JSONArray alveoles = masque.optJSONArray("alveoles");
            for (int j = 0; alveoles != null && j < alveoles.length(); j++)
                alveolesGardees.add(alveole(alveoles.optJSONObject(j), masqueId));
        }
        for (JSONObject masque : Base.ou("masques", "supports", id)) {
            for (JSONObject alveole : Base.ou("alveoles", "masques", masque.optInt("id")))
                if (!alveolesGardees.contains(alveole.optInt("id")))
                    Base.supprimer("alveoles", alveole.optInt("id"));
            if (!masquesGardes.contains(masque.optInt("id")))
                Base.supprimer("masques", masque.optInt("id"));
        }

        // Aériens and their nappes
        Set<Integer> aeriensGardes = new HashSet<>();
        Set<Integer> nappesGardees = new HashSet<>();
        JSONArray aeriens = json.optJSONArray("aeriens");
        for (int i = 0; aeriens != null && i < aeriens.length(); i++) {
            JSONObject aerien = aeriens.optJSONObject(i);
            int aerienId = aerien(aerien, id);
            aeriensGardes.add(aerienId);
            JSONArray nappes = aerien.optJSONArray("nappes");
            for (int j = 0; nappes != null && j < nappes.length(); j++)
                nappesGardees.add(nappe(nappes.optJSONObject(j), aerienId));
        }
        for (JSONObject aerien : Base.ou("aeriens", "supports", id)) {
            for (JSONObject nappe : Base.ou("nappes", "aeriens", aerien.optInt("id")))
                if (!nappesGardees.contains(nappe.optInt("id")))
                    Base.supprimer("nappes", nappe.optInt("id"));
            if (!aeriensGardes.contains(aerien.optInt("id")))
                Base.supprimer("aeriens", aerien.optInt("id"));
        }

        // Équipements
        Set<Integer> equipementsGardes = new HashSet<>();
        JSONArray equipements = json.optJSONArray("equipements");
        for (int i = 0; equipements != null && i < equipements.length(); i++)
            equipementsGardes.add(equipement(equipements.optJSONObject(i), id));
        for (JSONObject equipement : Base.ou("equipements", "supports", id))
            if (!equipementsGardes.contains(equipement.optInt("id")))
                Base.supprimer("equipements", equipement.optInt("id"));

        // The orientation names aériens by id: follow their new ids
        for (String key : new String[]{"poteau_orientation_aeriens_1", "poteau_orientation_aeriens_2"}) {
            Integer nouveau = Ids.get("Aerien").get(entier(row, key));
            if (nouveau != null)
                put(row, key, nouveau);
        }

        // Cells (nappes) left on a detail beside the ones this sync put there lose the link
        couper("alveoles", "alveoles_details", MembresAlveoles);
        couper("nappes", "nappes_details", MembresNappes);
        nettoyer();

        Set<String> apres = paires(new Formes(Base, "").liens());
        JSONArray coupes = new JSONArray();
        for (String paire : avant) {
            String[] ids = paire.split(",");
            int a = Integer.parseInt(ids[0]), b = Integer.parseInt(ids[1]);
            // links of the synced support itself are the app's own: it recomputes them
            if (!apres.contains(paire) && a != id && b != id && a != oldId && b != oldId)
                coupes.put(new JSONArray().put(a).put(b));
        }

        JSONObject reponse = new JSONObject();
        put(reponse, "status", 1);
        put(reponse, "auth_error", "0");
        put(reponse, "ids", ids());
        put(reponse, "cut_links", coupes);
        return reponse;
    }

    private int masque(JSONObject json, int supportId) {
        int id = identifiant("masques", "Masque", entier(json, "id"));
        JSONObject row = ligne("masques", id);
        for (String key : new String[]{"fictif", "masques_noms", "bal_type", "blocx", "blocy", "position", "modifier", "modificateur"})
            if (json.has(key))
                put(row, key, json.opt(key));
        put(row, "supports", supportId);
        return id;
    }

    private int alveole(JSONObject json, int masqueId) {
        // the cells a récupération adds are all sent as -1: each one is a new cell of its own
        if (entier(json, "id") < 0)
            Ids.get("Alveole").remove(entier(json, "id"));
        int id = identifiant("alveoles", "Alveole", entier(json, "id"));
        JSONObject row = ligne("alveoles", id);
        for (String key : new String[]{"numero", "x", "y"})
            put(row, key, json.opt(key));
        put(row, "masques", masqueId);
        JSONObject detail = json.optJSONObject("alveoles_details_object");
        if (detail == null) {
            put(row, "alveoles_details", JSONObject.NULL);
            return id;
        }
        int detailId = identifiant("alveoles_details", "AlveoleDetail", entier(detail, "id"));
        JSONObject detailRow = ligne("alveoles_details", detailId);
        for (String key : new String[]{"diametres", "liaison", "longueur", "longueur_s", "aiguille"})
            if (detail.has(key))
                put(detailRow, key, detail.opt(key));
        put(row, "alveoles_details", detailId);
        Set<Integer> membres = MembresAlveoles.computeIfAbsent(detailId, k -> new LinkedHashSet<>());
        membres.add(id);

        // the other end of the link moves onto this detail
        JSONObject liee = detail.optJSONObject("alveoles");
        if (liee != null) {
            JSONObject lieeRow = Base.parId("alveoles", entier(liee, "id"));
            Integer nouveau = Ids.get("Alveole").get(entier(liee, "id"));
            if (lieeRow == null && nouveau != null)
                lieeRow = Base.parId("alveoles", nouveau);
            if (lieeRow != null) {
                put(lieeRow, "alveoles_details", detailId);
                membres.add(lieeRow.optInt("id"));
            }
        }

        // cables laid in the cell
        Set<Integer> gardes = new HashSet<>();
        JSONArray cables = detail.optJSONArray("cables");
        for (int i = 0; cables != null && i < cables.length(); i++) {
            JSONObject cable = cables.optJSONObject(i);
            int cableId = identifiant("cables_alveoles", "CableAlveole", entier(cable, "id"));
            JSONObject cableRow = ligne("cables_alveoles", cableId);
            for (String key : new String[]{"diametres", "ao", "operateurs", "type_cable"})
                put(cableRow, key, cable.opt(key));
            put(cableRow, "alveoles_details", detailId);
            gardes.add(cableId);
        }
        supprimerSauf("cables_alveoles", "alveoles_details", detailId, gardes);

        // tubes and their cables
        Set<Integer> tubesGardes = new HashSet<>();
        JSONArray tubes = detail.optJSONArray("tubes");
        for (int i = 0; tubes != null && i < tubes.length(); i++) {
            JSONObject tube = tubes.optJSONObject(i);
            int tubeId = identifiant("tubes", "Tube", entier(tube, "id"));
            JSONObject tubeRow = ligne("tubes", tubeId);
            for (String key : new String[]{"diametres_tubes", "souple", "aiguille"})
                put(tubeRow, key, tube.opt(key));
            put(tubeRow, "alveoles_details", detailId);
            tubesGardes.add(tubeId);
            Set<Integer> cablesGardes = new HashSet<>();
            JSONArray cablesTube = tube.optJSONArray("cables");
            for (int j = 0; cablesTube != null && j < cablesTube.length(); j++) {
                JSONObject cable = cablesTube.optJSONObject(j);
                int cableId = identifiant("cables_tubes", "CableTube", entier(cable, "id"));
                JSONObject cableRow = ligne("cables_tubes", cableId);
                for (String key : new String[]{"diametres", "ao", "operateurs", "type_cable"})
                    put(cableRow, key, cable.opt(key));
                put(cableRow, "tubes", tubeId);
                cablesGardes.add(cableId);
            }
            supprimerSauf("cables_tubes", "tubes", tubeId, cablesGardes);
            reservations(tube.optJSONArray("reservations"), 2, "tubes", tubeId);
        }
        for (JSONObject tube : Base.ou("tubes", "alveoles_details", detailId))
            if (!tubesGardes.contains(tube.optInt("id")))
                supprimerTube(tube.optInt("id"));

        reservations(detail.optJSONArray("reservations"), 1, "alveoles_details", detailId);
        return id;
    }

    private int aerien(JSONObject json, int supportId) {
        int id = identifiant("aeriens", "Aerien", entier(json, "id"));
        JSONObject row = ligne("aeriens", id);
        for (String key : new String[]{"numero", "bal_type", "angle", "angle_s", "modifier", "modificateur"})
            if (json.has(key))
                put(row, key, json.opt(key));
        put(row, "supports", supportId);
        return id;
    }

    private int nappe(JSONObject json, int aerienId) {
        int id = identifiant("nappes", "Nappe", entier(json, "id"));
        JSONObject row = ligne("nappes", id);
        for (String key : new String[]{"hauteur_accrochage", "traverse_a_poser", "ancrage", "armement"})
            put(row, key, json.opt(key));
        put(row, "aeriens", aerienId);
        JSONObject detail = json.optJSONObject("nappes_details_object");
        if (detail == null) {
            put(row, "nappes_details", JSONObject.NULL);
            return id;
        }
        int detailId = identifiant("nappes_details", "NappeDetail", entier(detail, "id"));
        JSONObject detailRow = ligne("nappes_details", detailId);
        for (String key : new String[]{"nappes_nom", "liaison", "branchement", "sature", "longueur", "longueur_s",
                "traversee_route", "releve_fleches"})
            if (detail.has(key))
                put(detailRow, key, detail.opt(key));
        put(row, "nappes_details", detailId);
        Set<Integer> membres = MembresNappes.computeIfAbsent(detailId, k -> new LinkedHashSet<>());
        membres.add(id);

        // the linked nappe moves onto this detail
        JSONObject liee = detail.optJSONObject("nappes");
        if (liee != null) {
            JSONObject lieeRow = Base.parId("nappes", entier(liee, "id"));
            Integer nouveau = Ids.get("Nappe").get(entier(liee, "id"));
            if (lieeRow == null && nouveau != null)
                lieeRow = Base.parId("nappes", nouveau);
            if (lieeRow != null) {
                put(lieeRow, "nappes_details", detailId);
                membres.add(lieeRow.optInt("id"));
            }
        }

        // the app writes the cables under "cables" and reads them under "cables_nappes"
        Set<Integer> gardes = new HashSet<>();
        JSONArray cables = detail.optJSONArray("cables");
        for (int i = 0; cables != null && i < cables.length(); i++) {
            JSONObject cable = cables.optJSONObject(i);
            // every cable the app adds online is sent with id -1: each one is a new row
            if (entier(cable, "id") == -1)
                Ids.get("CableNappe").remove(-1);
            int cableId = identifiant("cables_nappes", "CableNappe", entier(cable, "id"));
            JSONObject cableRow = ligne("cables_nappes", cableId);
            for (String key : new String[]{"projets_type_cable", "operateurs", "hauteur_mesuree", "hauteur_fleche", "temperature_mesuree"})
                put(cableRow, key, cable.opt(key));
            put(cableRow, "nappes_details", detailId);
            gardes.add(cableId);
        }
        supprimerSauf("cables_nappes", "nappes_details", detailId, gardes);
        reservations(detail.optJSONArray("reservations"), 3, "nappes_details", detailId);
        return id;
    }

    private int equipement(JSONObject json, int supportId) {
        // every équipement the app adds is sent with id -1: each one is a new row
        if (entier(json, "id") == -1)
            Ids.get("Equipement").remove(-1);
        int id = identifiant("equipements", "Equipement", entier(json, "id"));
        JSONObject row = ligne("equipements", id);
        put(row, "nom", json.optString("nom"));
        put(row, "projets", json.opt("projets"));
        put(row, "equipements_type", json.opt("equipements_type"));
        put(row, "projets_cables", listeIds(json.optJSONArray("projets_cables")));
        put(row, "supports", supportId);
        return id;
    }

    /**
     * The reservations of an element: a new one (made on the device, "nouveau" 1) is created on
     * it, and the stored reservations listed in its "update_reservations" are deleted or
     * cancelled.
     */
    private void reservations(JSONArray json, int type, String colonne, int elementId) {
        for (int i = 0; json != null && i < json.length(); i++) {
            JSONObject reservation = json.optJSONObject(i);
            if (reservation.optInt("nouveau") != 1)
                continue;
            JSONObject row = new JSONObject();
            put(row, "id", Base.nouvelId("reservations"));
            put(row, "reservations_type", type);
            put(row, "projets_cables", reservation.optInt("projets_cables"));
            put(row, colonne, elementId);
            put(row, "annule", 0);
            put(row, "sature", 0);
            put(row, "createur", UserId);
            Base.ajouter("reservations", row);

            JSONArray updates = reservation.optJSONArray("update_reservations");
            for (int j = 0; updates != null && j < updates.length(); j++) {
                JSONObject update = updates.optJSONObject(j);
                JSONObject stored = Base.parId("reservations", entier(update, "id"));
                if (stored == null)
                    continue;
                if (update.optInt("delete") == 1) {
                    Base.supprimer("reservations", stored.optInt("id"));
                } else if (update.optInt("annule") == 1) {
                    put(stored, "annule", 1);
                    put(stored, "sature", update.optInt("sature"));
                }
            }
        }
    }

    /**
     * Gives a cell (or nappe) left alone on a detail a copy of it, so that only the members this
     * sync put on the detail share it.
     */
    private void couper(String table, String colonne, Map<Integer, Set<Integer>> membres) {
        for (Map.Entry<Integer, Set<Integer>> entry : membres.entrySet())
            for (JSONObject row : Base.ou(table, colonne, entry.getKey()))
                if (!entry.getValue().contains(row.optInt("id")))
                    put(row, colonne, table.equals("alveoles") ? copieDetailAlveole(entry.getKey()) : copieDetailNappe(entry.getKey()));
    }

    private int copieDetailAlveole(int detailId) {
        int copie = copie("alveoles_details", detailId);
        for (JSONObject cable : Base.ou("cables_alveoles", "alveoles_details", detailId))
            put(Base.parId("cables_alveoles", copie("cables_alveoles", cable.optInt("id"))), "alveoles_details", copie);
        for (JSONObject tube : Base.ou("tubes", "alveoles_details", detailId)) {
            int tubeCopie = copie("tubes", tube.optInt("id"));
            put(Base.parId("tubes", tubeCopie), "alveoles_details", copie);
            for (JSONObject cable : Base.ou("cables_tubes", "tubes", tube.optInt("id")))
                put(Base.parId("cables_tubes", copie("cables_tubes", cable.optInt("id"))), "tubes", tubeCopie);
        }
        return copie;
    }

    private int copieDetailNappe(int detailId) {
        int copie = copie("nappes_details", detailId);
        for (JSONObject cable : Base.ou("cables_nappes", "nappes_details", detailId))
            put(Base.parId("cables_nappes", copie("cables_nappes", cable.optInt("id"))), "nappes_details", copie);
        return copie;
    }

    /** A copy of the row under a new id; returns that id. */
    private int copie(String table, int id) {
        JSONObject row = new JSONObject();
        Donnees.copier(Base.parId(table, id), row);
        int nouveau = Base.nouvelId(table);
        put(row, "id", nouveau);
        Base.ajouter(table, row);
        return nouveau;
    }

    /** Removes the details no cell (nappe) uses any more, with what hangs on them. */
    private void nettoyer() {
        Set<Integer> utilises = new HashSet<>();
        for (JSONObject alveole : Base.tous("alveoles"))
            utilises.add(alveole.optInt("alveoles_details"));
        for (JSONObject detail : Base.tous("alveoles_details")) {
            int id = detail.optInt("id");
            if (utilises.contains(id))
                continue;
            for (JSONObject cable : Base.ou("cables_alveoles", "alveoles_details", id))
                Base.supprimer("cables_alveoles", cable.optInt("id"));
            for (JSONObject tube : Base.ou("tubes", "alveoles_details", id))
                supprimerTube(tube.optInt("id"));
            supprimerReservations("alveoles_details", id);
            Base.supprimer("alveoles_details", id);
        }
        utilises.clear();
        for (JSONObject nappe : Base.tous("nappes"))
            utilises.add(nappe.optInt("nappes_details"));
        for (JSONObject detail : Base.tous("nappes_details")) {
            int id = detail.optInt("id");
            if (utilises.contains(id))
                continue;
            for (JSONObject cable : Base.ou("cables_nappes", "nappes_details", id))
                Base.supprimer("cables_nappes", cable.optInt("id"));
            supprimerReservations("nappes_details", id);
            Base.supprimer("nappes_details", id);
        }
    }

    private void supprimerTube(int id) {
        for (JSONObject cable : Base.ou("cables_tubes", "tubes", id))
            Base.supprimer("cables_tubes", cable.optInt("id"));
        supprimerReservations("tubes", id);
        Base.supprimer("tubes", id);
    }

    private void supprimerReservations(String colonne, int id) {
        for (JSONObject reservation : Base.ou("reservations", colonne, id))
            Base.supprimer("reservations", reservation.optInt("id"));
    }

    private void supprimerSauf(String table, String colonne, int parent, Set<Integer> gardes) {
        for (JSONObject row : Base.ou(table, colonne, parent))
            if (!gardes.contains(row.optInt("id")))
                Base.supprimer(table, row.optInt("id"));
    }

    /********************************* CRIT *********************************/

    public JSONObject crit(JSONObject json) {
        int oldId = entier(json, "id");
        if (oldId > 0 && Base.parId("crits", oldId) == null)
            return Points.erreur("CRIT introuvable.");
        int id = identifiant("crits", "Crit", oldId);
        JSONObject row = ligne("crits", id);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("id"))
                put(row, key, json.opt(key));
        }
        if (!json.has("compl_num_voie"))
            put(row, "compl_num_voie", "");

        JSONObject reponse = new JSONObject();
        put(reponse, "status", 1);
        put(reponse, "auth_error", "0");
        JSONObject ids = new JSONObject();
        put(ids, "Crit", paires("Crit"));
        put(reponse, "ids", ids);
        if (json.optInt("is_deleted") == 1)
            put(reponse, "deleted", new JSONArray().put(oldId));
        return reponse;
    }

    /********************************* IDS *********************************/

    /**
     * The server id of an object the app sent: its own when the server has it (or it is
     * positive), a new one for a negative id; the same negative id twice gets the same new id.
     */
    private int identifiant(String table, String classe, int id) {
        Map<Integer, Integer> map = Ids.computeIfAbsent(classe, k -> new LinkedHashMap<>());
        if (map.containsKey(id))
            return map.get(id);
        int nouveau = id > 0 ? id : Base.nouvelId(table);
        map.put(id, nouveau);
        return nouveau;
    }

    /** The row of that id, created empty when the table has none. */
    private JSONObject ligne(String table, int id) {
        JSONObject row = Base.parId(table, id);
        if (row == null) {
            row = new JSONObject();
            put(row, "id", id);
            Base.ajouter(table, row);
        }
        return row;
    }

    private JSONObject ids() {
        JSONObject json = new JSONObject();
        for (String classe : CLASSES)
            put(json, classe, paires(classe));
        return json;
    }

    private JSONArray paires(String classe) {
        JSONArray json = new JSONArray();
        for (Map.Entry<Integer, Integer> entry : Ids.get(classe).entrySet()) {
            JSONObject paire = new JSONObject();
            put(paire, "old", entry.getKey());
            put(paire, "new", entry.getValue());
            json.put(paire);
        }
        return json;
    }

    /** A copy of a list of ids (the request keeps its own). */
    private static JSONArray listeIds(JSONArray array) {
        JSONArray ids = new JSONArray();
        for (int i = 0; array != null && i < array.length(); i++)
            ids.put(array.optInt(i));
        return ids;
    }

    /** The linked pairs of supports as "a,b" with a < b. */
    private static Set<String> paires(Map<Integer, Set<Integer>> liens) {
        Set<String> paires = new LinkedHashSet<>();
        for (Map.Entry<Integer, Set<Integer>> entry : liens.entrySet())
            for (int autre : entry.getValue())
                paires.add(Math.min(entry.getKey(), autre) + "," + Math.max(entry.getKey(), autre));
        return paires;
    }
}
