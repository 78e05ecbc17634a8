// Stand-in for the company's server, written for this project: the real server can't be had here.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Donnees.put;

/**
 * Builds the answers' objects from the stored rows, in the shapes the app reads back (the
 * fromJson of each class): projects, supports light and full, masques, alvéoles and their
 * details, aériens and nappes, équipements, réservations, crits.
 */
public class Formes {

    /** How a detail lists the cells (or nappes) that share it. */
    public static final int LIES_AUTRES = 1;    // only the other end (support JSON)
    public static final int LIES_TOUS = 2;      // every one, itself first (alveole-show, nappe-show)

    private final Donnees Base;
    private final String UrlJson;
    private Map<Integer, Set<Integer>> Liens;

    public Formes(Donnees base, String urlJson) {
        this.Base = base;
        this.UrlJson = urlJson;
    }

    /********************************* PROJETS *********************************/

    public JSONObject projet(JSONObject row) {
        JSONObject json = new JSONObject();
        put(json, "id", row.optInt("id"));
        put(json, "nom", row.optString("nom"));
        put(json, "operateurs", row.optInt("operateurs"));
        put(json, "projets_etat", row.optInt("projets_etat"));
        put(json, "geojson_line", url(row.optString("geojson_line")));
        put(json, "geojson_polygon", url(row.optString("geojson_polygon")));
        return json;
    }

    /** A file under /json/ as the full URL the app loads, "" for none. */
    private String url(String fichier) {
        return fichier.isEmpty() ? "" : UrlJson + fichier;
    }

    public JSONObject projetCable(JSONObject row) {
        JSONObject json = ligne("projets_cables", row);
        json.remove("projets");
        return json;
    }

    /********************************* SUPPORTS *********************************/

    /** Support ids linked to each support through a shared alvéole or nappe detail. */
    public Map<Integer, Set<Integer>> liens() {
        if (Liens != null)
            return Liens;
        Liens = new LinkedHashMap<>();
        // alvéoles first, like the app's Support.getSupportsLies
        Map<Integer, List<Integer>> parDetail = new LinkedHashMap<>();
        for (JSONObject alveole : Base.tous("alveoles")) {
            JSONObject masque = Base.parId("masques", alveole.optInt("masques"));
            if (masque != null && alveole.has("alveoles_details") && !alveole.isNull("alveoles_details"))
                parDetail.computeIfAbsent(alveole.optInt("alveoles_details"), k -> new ArrayList<>()).add(masque.optInt("supports"));
        }
        relier(parDetail);
        parDetail = new LinkedHashMap<>();
        for (JSONObject nappe : Base.tous("nappes")) {
            JSONObject aerien = Base.parId("aeriens", nappe.optInt("aeriens"));
            if (aerien != null && nappe.has("nappes_details") && !nappe.isNull("nappes_details"))
                parDetail.computeIfAbsent(nappe.optInt("nappes_details"), k -> new ArrayList<>()).add(aerien.optInt("supports"));
        }
        relier(parDetail);
        return Liens;
    }

    private void relier(Map<Integer, List<Integer>> parDetail) {
        for (List<Integer> supports : parDetail.values())
            for (int a : supports)
                for (int b : supports)
                    if (a != b)
                        Liens.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
    }

    /** The light support (SupportLight.fromJson). */
    public JSONObject supportLight(JSONObject row) {
        JSONObject complet = Base.avecDefauts("supports", row);
        JSONObject json = new JSONObject();
        for (String key : new String[]{"id", "numero", "supports_type", "chambre_type", "poteau_modeles", "bal_type",
                "poteau_hauteur_mesuree", "num_voie", "compl_num_voie", "type_voie", "voie", "villes", "lat", "lng", "a_creer", "releve"})
            put(json, key, complet.opt(key));
        put(json, "supports_lies", new JSONArray(liens().getOrDefault(row.optInt("id"), new LinkedHashSet<>())));
        return json;
    }

    /** The whole support with its children (Support.fromJson), for support-getjson. */
    public JSONObject supportComplet(JSONObject row) {
        int id = row.optInt("id");
        JSONObject json = Base.avecDefauts("supports", row);
        Donnees.copier(supportLight(row), json);

        JSONArray projets = new JSONArray();
        JSONArray ids = row.optJSONArray("projets");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject projet = Base.parId("projets", ids.optInt(i));
            if (projet != null)
                projets.put(projet(projet));
        }
        put(json, "projets", projets);

        JSONArray masques = new JSONArray();
        for (JSONObject masque : Base.ou("masques", "supports", id))
            masques.put(masque(masque, true));
        put(json, "masques", masques);

        JSONArray aeriens = new JSONArray();
        for (JSONObject aerien : Base.ou("aeriens", "supports", id))
            aeriens.put(aerien(aerien, true));
        put(json, "aeriens", aeriens);

        JSONArray equipements = new JSONArray();
        for (JSONObject equipement : Base.ou("equipements", "supports", id))
            equipements.put(equipement(equipement));
        put(json, "equipements", equipements);

        put(json, "reservations", reservationsDuSupport(id));
        return json;
    }

    /** "Chambre 75056-12": the support's type and its ville-numero name, as the app labels it. */
    public String nomSupport(JSONObject row) {
        JSONObject type = Base.reference("support_type", row.optInt("supports_type"));
        return (type == null ? "" : type.optString("nom") + " ") + row.optInt("villes") + "-" + row.optString("numero");
    }

    /********************************* MASQUES *********************************/

    public JSONObject masque(JSONObject row, boolean avecAlveoles) {
        JSONObject json = ligne("masques", row);
        json.remove("supports");
        if (avecAlveoles) {
            JSONArray alveoles = new JSONArray();
            for (JSONObject alveole : alveolesDuMasque(row.optInt("id")))
                alveoles.put(alveole(alveole, LIES_AUTRES));
            put(json, "alveoles", alveoles);
        }
        return json;
    }

    /** The masque of a linked cell: no alvéoles, with its support. */
    public JSONObject masqueLie(JSONObject row) {
        JSONObject json = masque(row, false);
        JSONObject support = Base.parId("supports", row.optInt("supports"));
        if (support != null)
            put(json, "supports_object", supportLight(support));
        return json;
    }

    /** The cells of a masque, row by row (y then x), as the app orders them. */
    public List<JSONObject> alveolesDuMasque(int masqueId) {
        List<JSONObject> alveoles = Base.ou("alveoles", "masques", masqueId);
        alveoles.sort(Comparator.comparingInt((JSONObject a) -> a.optInt("y")).thenComparingInt(a -> a.optInt("x")));
        return alveoles;
    }

    public JSONObject alveole(JSONObject row, int lies) {
        JSONObject json = alveoleSeule(row);
        JSONObject detail = row.isNull("alveoles_details") ? null : Base.parId("alveoles_details", row.optInt("alveoles_details"));
        if (detail != null)
            put(json, "alveoles_details_object", detailAlveole(detail, row, lies));
        return json;
    }

    private JSONObject alveoleSeule(JSONObject row) {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"id", "numero", "x", "y"})
            put(json, key, row.optInt(key));
        return json;
    }

    public JSONObject detailAlveole(JSONObject row, JSONObject alveole, int lies) {
        int id = row.optInt("id");
        JSONObject json = ligne("alveoles_details", row);

        List<JSONObject> cellules = Base.ou("alveoles", "alveoles_details", id);
        cellules.sort(Comparator.comparingInt(a -> a.optInt("id")));
        JSONArray liees = new JSONArray();
        if (lies == LIES_TOUS)
            liees.put(alveoleLiee(alveole));
        for (JSONObject cellule : cellules)
            if (cellule.optInt("id") != alveole.optInt("id"))
                liees.put(alveoleLiee(cellule));
        put(json, "alveoles", liees);

        JSONArray cables = new JSONArray();
        for (JSONObject cable : Base.ou("cables_alveoles", "alveoles_details", id)) {
            JSONObject c = ligne("cables_alveoles", cable);
            c.remove("alveoles_details");
            cables.put(c);
        }
        put(json, "cables_alveoles", cables);

        JSONArray tubes = new JSONArray();
        for (JSONObject tube : Base.ou("tubes", "alveoles_details", id))
            tubes.put(tube(tube));
        put(json, "tubes", tubes);

        put(json, "reservations", reservations("alveoles_details", id));
        return json;
    }

    private JSONObject alveoleLiee(JSONObject row) {
        JSONObject json = alveoleSeule(row);
        JSONObject masque = Base.parId("masques", row.optInt("masques"));
        if (masque != null)
            put(json, "masques_object", masqueLie(masque));
        return json;
    }

    public JSONObject tube(JSONObject row) {
        int id = row.optInt("id");
        JSONObject json = ligne("tubes", row);
        json.remove("alveoles_details");
        JSONArray cables = new JSONArray();
        for (JSONObject cable : Base.ou("cables_tubes", "tubes", id)) {
            JSONObject c = ligne("cables_tubes", cable);
            c.remove("tubes");
            cables.put(c);
        }
        put(json, "cables_tubes", cables);
        put(json, "reservations", reservations("tubes", id));
        return json;
    }

    /********************************* AERIENS *********************************/

    public JSONObject aerien(JSONObject row, boolean avecNappes) {
        JSONObject json = ligne("aeriens", row);
        json.remove("supports");
        if (avecNappes) {
            JSONArray nappes = new JSONArray();
            for (JSONObject nappe : nappesDeLAerien(row.optInt("id")))
                nappes.put(nappe(nappe, LIES_AUTRES));
            put(json, "nappes", nappes);
        }
        return json;
    }

    /** The nappes of an aérien, highest nappe name id first, as the app sorts them. */
    public List<JSONObject> nappesDeLAerien(int aerienId) {
        List<JSONObject> nappes = Base.ou("nappes", "aeriens", aerienId);
        nappes.sort(Comparator.comparingInt((JSONObject n) -> {
            JSONObject detail = Base.parId("nappes_details", n.optInt("nappes_details"));
            return detail == null ? 0 : -detail.optInt("nappes_nom");
        }).thenComparingInt(n -> n.optInt("id")));
        return nappes;
    }

    public JSONObject nappe(JSONObject row, int lies) {
        JSONObject json = nappeSeule(row);
        JSONObject detail = row.isNull("nappes_details") ? null : Base.parId("nappes_details", row.optInt("nappes_details"));
        if (detail != null)
            put(json, "nappes_details_object", detailNappe(detail, row, lies));
        return json;
    }

    private JSONObject nappeSeule(JSONObject row) {
        JSONObject json = ligne("nappes", row);
        json.remove("aeriens");
        json.remove("nappes_details");
        return json;
    }

    public JSONObject detailNappe(JSONObject row, JSONObject nappe, int lies) {
        int id = row.optInt("id");
        JSONObject json = ligne("nappes_details", row);

        List<JSONObject> nappes = Base.ou("nappes", "nappes_details", id);
        nappes.sort(Comparator.comparingInt(n -> n.optInt("id")));
        JSONArray liees = new JSONArray();
        if (lies == LIES_TOUS)
            liees.put(nappeLiee(nappe));
        for (JSONObject autre : nappes)
            if (autre.optInt("id") != nappe.optInt("id"))
                liees.put(nappeLiee(autre));
        put(json, "nappes", liees);

        JSONArray cables = new JSONArray();
        for (JSONObject cable : Base.ou("cables_nappes", "nappes_details", id)) {
            JSONObject c = ligne("cables_nappes", cable);
            c.remove("nappes_details");
            cables.put(c);
        }
        put(json, "cables_nappes", cables);
        put(json, "reservations", reservations("nappes_details", id));
        return json;
    }

    private JSONObject nappeLiee(JSONObject row) {
        JSONObject json = nappeSeule(row);
        JSONObject aerien = Base.parId("aeriens", row.optInt("aeriens"));
        if (aerien != null) {
            JSONObject a = aerien(aerien, false);
            JSONObject support = Base.parId("supports", aerien.optInt("supports"));
            if (support != null)
                put(a, "supports_object", supportLight(support));
            put(json, "aeriens_object", a);
        }
        return json;
    }

    /********************************* EQUIPEMENTS *********************************/

    public JSONObject equipement(JSONObject row) {
        JSONObject json = new JSONObject();
        put(json, "id", row.optInt("id"));
        put(json, "nom", row.optString("nom"));
        JSONObject projet = Base.parId("projets", row.optInt("projets"));
        if (projet != null)
            put(json, "projets_object", projet(projet));
        put(json, "equipements_type", row.optInt("equipements_type"));
        JSONArray cables = new JSONArray();
        JSONArray ids = row.optJSONArray("projets_cables");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject cable = Base.parId("projets_cables", ids.optInt(i));
            if (cable != null)
                cables.put(projetCable(cable));
        }
        put(json, "projets_cables", cables);
        return json;
    }

    /********************************* RESERVATIONS *********************************/

    /** A reservation is active until it is cancelled (deleted ones are gone). */
    public static boolean active(JSONObject row) {
        return row.optInt("annule") == 0;
    }

    /** The active reservations held by an element (alvéole detail, tube or nappe detail). */
    public JSONArray reservations(String colonne, int elementId) {
        JSONArray json = new JSONArray();
        for (JSONObject row : Base.ou("reservations", colonne, elementId))
            if (active(row))
                json.put(reservation(row));
        return json;
    }

    public JSONObject reservation(JSONObject row) {
        JSONObject json = new JSONObject();
        put(json, "id", String.valueOf(row.optInt("id")));
        put(json, "reservations_type", row.optInt("reservations_type"));
        put(json, "projets_cables", row.optInt("projets_cables"));
        JSONObject cable = Base.parId("projets_cables", row.optInt("projets_cables"));
        if (cable != null)
            put(json, "projets_cables_object", projetCable(cable));
        put(json, "description", description(row));
        put(json, "nouveau", 0);
        put(json, "delete", 0);
        put(json, "annule", row.optInt("annule"));
        put(json, "sature", row.optInt("sature"));
        return json;
    }

    /** Where a reservation is: "Masque A Alv. 2 : Chambre 75056-12 vers Chambre 75056-13". */
    public String description(JSONObject row) {
        switch (row.optInt("reservations_type")) {
            case 1:
                return descriptionAlveole(row.optInt("alveoles_details"));
            case 2: {
                JSONObject tube = Base.parId("tubes", row.optInt("tubes"));
                if (tube == null)
                    return "";
                List<JSONObject> tubes = Base.ou("tubes", "alveoles_details", tube.optInt("alveoles_details"));
                return "Tube " + (tubes.indexOf(tube) + 1) + " de " + descriptionAlveole(tube.optInt("alveoles_details"));
            }
            case 3: {
                List<JSONObject> nappes = Base.ou("nappes", "nappes_details", row.optInt("nappes_details"));
                nappes.sort(Comparator.comparingInt(n -> n.optInt("id")));
                JSONObject detail = Base.parId("nappes_details", row.optInt("nappes_details"));
                JSONObject nom = detail == null ? null : Base.reference("nappe_nom", detail.optInt("nappes_nom"));
                String texte = "";
                for (JSONObject nappe : nappes) {
                    JSONObject aerien = Base.parId("aeriens", nappe.optInt("aeriens"));
                    JSONObject support = aerien == null ? null : Base.parId("supports", aerien.optInt("supports"));
                    if (support == null)
                        continue;
                    texte += texte.isEmpty()
                            ? "A" + aerien.optInt("numero") + (nom == null ? "" : nom.optString("initiale")) + " : " + nomSupport(support)
                            : " vers " + nomSupport(support);
                }
                return texte;
            }
        }
        return "";
    }

    private String descriptionAlveole(int detailId) {
        List<JSONObject> cellules = Base.ou("alveoles", "alveoles_details", detailId);
        cellules.sort(Comparator.comparingInt(a -> a.optInt("id")));
        String texte = "";
        for (JSONObject cellule : cellules) {
            JSONObject masque = Base.parId("masques", cellule.optInt("masques"));
            JSONObject support = masque == null ? null : Base.parId("supports", masque.optInt("supports"));
            if (support == null)
                continue;
            if (texte.isEmpty()) {
                JSONObject nom = Base.reference("masquenom", masque.optInt("masques_noms"));
                texte = "Masque " + (nom == null ? "" : nom.optString("initiale")) + " Alv. " + cellule.optInt("numero") + " : " + nomSupport(support);
            } else {
                texte += " vers " + nomSupport(support);
            }
        }
        return texte;
    }

    /** The support's elements: its alvéole details, their tubes and its nappe details. */
    public Map<String, Set<Integer>> elementsDuSupport(int supportId) {
        Map<String, Set<Integer>> elements = new LinkedHashMap<>();
        elements.put("alveoles_details", new LinkedHashSet<>());
        elements.put("tubes", new LinkedHashSet<>());
        elements.put("nappes_details", new LinkedHashSet<>());
        for (JSONObject masque : Base.ou("masques", "supports", supportId))
            for (JSONObject alveole : Base.ou("alveoles", "masques", masque.optInt("id")))
                if (!alveole.isNull("alveoles_details") && alveole.has("alveoles_details")) {
                    int detail = alveole.optInt("alveoles_details");
                    elements.get("alveoles_details").add(detail);
                    for (JSONObject tube : Base.ou("tubes", "alveoles_details", detail))
                        elements.get("tubes").add(tube.optInt("id"));
                }
        for (JSONObject aerien : Base.ou("aeriens", "supports", supportId))
            for (JSONObject nappe : Base.ou("nappes", "aeriens", aerien.optInt("id")))
                if (!nappe.isNull("nappes_details") && nappe.has("nappes_details"))
                    elements.get("nappes_details").add(nappe.optInt("nappes_details"));
        return elements;
    }

    /** Is the reservation on one of these elements? */
    public static boolean sur(JSONObject reservation, Map<String, Set<Integer>> elements) {
        for (Map.Entry<String, Set<Integer>> entry : elements.entrySet())
            if (reservation.has(entry.getKey()) && !reservation.isNull(entry.getKey())
                    && entry.getValue().contains(reservation.optInt(entry.getKey())))
                return true;
        return false;
    }

    /** The support's active reservations by project cable, as the support form lists them. */
    public JSONArray reservationsDuSupport(int supportId) {
        Map<String, Set<Integer>> elements = elementsDuSupport(supportId);
        Map<Integer, JSONArray> parCable = new LinkedHashMap<>();
        for (JSONObject row : Base.tous("reservations"))
            if (active(row) && sur(row, elements)) {
                JSONObject texte = new JSONObject();
                put(texte, "texte", description(row) + (row.optInt("sature") == 1 ? " (saturée)" : ""));
                parCable.computeIfAbsent(row.optInt("projets_cables"), k -> new JSONArray()).put(texte);
            }
        JSONArray json = new JSONArray();
        for (Map.Entry<Integer, JSONArray> entry : parCable.entrySet()) {
            JSONObject cable = Base.parId("projets_cables", entry.getKey());
            JSONObject groupe = new JSONObject();
            put(groupe, "nom", cable == null ? "Câble " + entry.getKey()
                    : "Câble " + cable.optString("numero") + " (" + cable.optString("de") + " - " + cable.optString("vers") + ")");
            put(groupe, "reservations", entry.getValue());
            json.put(groupe);
        }
        return json;
    }

    /********************************* CRITS *********************************/

    public JSONObject critLight(JSONObject row) {
        JSONObject complet = Base.avecDefauts("crits", row);
        JSONObject json = new JSONObject();
        for (String key : new String[]{"id", "type", "num_voie", "compl_num_voie", "type_voie", "voie", "villes", "lat", "lng"})
            put(json, key, complet.opt(key));
        return json;
    }

    public JSONObject crit(JSONObject row) {
        JSONObject json = Base.avecDefauts("crits", row);
        json.remove("projets");
        json.remove("is_deleted");
        return json;
    }

    /********************************* OUTILS *********************************/

    /** A copy of the row with the table's defaults. */
    private JSONObject ligne(String table, JSONObject row) {
        return Base.avecDefauts(table, row);
    }
}
