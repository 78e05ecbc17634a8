// Stand-in for the company's server, written for this project: the real server can't be had here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static stubserver.Donnees.put;

/**
 * The stand-in for the company's server: HTTPS on localhost, POST /application/<name> for each
 * endpoint of the app's HttpUrl, and GET /json/... for the GeoJSON and land-registration files.
 * It answers from its data (the JSON file of system property stub.server.data, default
 * stubs/server/data.json) and from what the app sends, and keeps what the app stores in memory.
 *
 * Data keys: "users" (id, login, password, nom, prenom; "terminal" = client_uniq_id of the device
 * holding the account, "" when free), "app_version", "listes" (the reference lists of accueil-sync,
 * by key), "defauts" (column defaults per table), the tables "projets", "projets_cables",
 * "supports", "masques", "alveoles", "alveoles_details", "cables_alveoles", "tubes",
 * "cables_tubes", "aeriens", "nappes", "nappes_details", "cables_nappes", "equipements",
 * "reservations", "crits", "adresses", "fichiers" (photos by "<dir>/<id>/<file>") and "json"
 * (files served under /json/, by path).
 */
public class StubServer {

    private static final Object Verrou = new Object();
    private static HttpServer Serveur;
    private static int Port;
    private static JSONObject Etat;
    private static final Map<String, List<JSONObject>> Requetes = new LinkedHashMap<>();

    /** Starts the server once per JVM (a later call does nothing). */
    public static void start() {
        synchronized (Verrou) {
            if (Serveur != null)
                return;
            try {
                Port = Integer.parseInt(System.getProperty("stub.server.port", "48443"));
                reset();

                KeyStore cles = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("stub.server.keystore"))) {
                    cles.load(in, "changeit".toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(cles, "changeit".toCharArray());
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);

                HttpsServer serveur = HttpsServer.create(new InetSocketAddress("localhost", Port), 0);
                serveur.setHttpsConfigurator(new HttpsConfigurator(ssl));
                serveur.createContext("/application/", StubServer::application);
                serveur.createContext("/json/", StubServer::json);
                serveur.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                serveur.start();
                Serveur = serveur;
            } catch (Exception e) {
                throw new IllegalStateException("Stand-in server: cannot start on port " + Port, e);
            }
        }
    }

    /** Reloads the data file, forgets the requests and frees the accounts. */
    public static void reset() {
        synchronized (Verrou) {
            try {
                String fichier = System.getProperty("stub.server.data", "stubs/server/data.json");
                Etat = new JSONObject(new String(Files.readAllBytes(Paths.get(fichier)), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Stand-in server: cannot read its data", e);
            }
            Requetes.clear();
        }
    }

    /** The live data: what the app stored can be read here, and a case set up. */
    public static JSONObject data() {
        synchronized (Verrou) {
            return Etat;
        }
    }

    /** The JSON bodies received for an endpoint (e.g. "support-sync"), in order. */
    public static List<JSONObject> requests(String name) {
        synchronized (Verrou) {
            return Collections.unmodifiableList(new ArrayList<>(Requetes.getOrDefault(name, new ArrayList<>())));
        }
    }

    /** The port the server listens on. */
    public static int port() {
        return Port;
    }

    /** Stops the server (server down); start() brings it back. */
    public static void stop() {
        synchronized (Verrou) {
            if (Serveur != null)
                Serveur.stop(0);
            Serveur = null;
        }
    }

    /********************************* HTTP *********************************/

    private static void application(HttpExchange echange) throws IOException {
        String nom = echange.getRequestURI().getPath().substring("/application/".length());
        int code = 200;
        String texte;
        try {
            String corps = new String(echange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject json = corps.trim().isEmpty() ? new JSONObject() : new JSONObject(corps);
            synchronized (Verrou) {
                Requetes.computeIfAbsent(nom, k -> new ArrayList<>()).add(json);
                JSONObject reponse = repondre(nom, json);
                if (reponse == null) {
                    code = 404;
                    reponse = Points.erreur("Inconnu : " + nom);
                }
                // written while no other request changes the data it holds
                texte = reponse.toString();
            }
        } catch (JSONException e) {
            texte = Points.erreur("Requête illisible.").toString();
        } catch (RuntimeException e) {
            // a request the server can't handle: the app shows its synchronisation error
            e.printStackTrace();
            code = 500;
            texte = Points.erreur("Erreur du serveur : " + e).toString();
        }
        envoyer(echange, code, texte);
    }

    /** Checks the caller, then answers the endpoint. */
    private static JSONObject repondre(String nom, JSONObject json) {
        Donnees base = new Donnees(Etat);
        JSONObject user = json.optJSONObject("user");
        String login = user == null ? "" : user.optString("login");
        String password = user == null ? "" : user.optString("password");
        String client = user == null ? "" : user.optString("client_uniq_id");

        JSONObject compte = null;
        for (JSONObject row : base.tous("users"))
            if (row.optString("login").equals(login) && row.optString("password").equals(password))
                compte = row;
        if (compte == null) {
            JSONObject reponse = Points.ok();
            put(reponse, "auth_error", "1");
            put(reponse, "message", nom.equals("accueil-sync") ? "Identifiant ou mot de passe incorrect." : "Session expirée.");
            return reponse;
        }
        String terminal = compte.optString("terminal");
        if (!terminal.isEmpty() && !terminal.equals(client)) {
            JSONObject reponse = Points.ok();
            put(reponse, "auth_error", "2");
            put(reponse, "message", "Ce compte est déjà utilisé sur un autre terminal.");
            return reponse;
        }
        Formes formes = new Formes(base, "https://localhost:" + Port + "/json/");
        return new Points(base, formes, compte, client).repondre(nom, json);
    }

    /** GET /json/<path>: a file of the data's "json" object. */
    private static void json(HttpExchange echange) throws IOException {
        String chemin = echange.getRequestURI().getPath().substring("/json/".length());
        String texte = null;
        synchronized (Verrou) {
            JSONObject fichiers = Etat.optJSONObject("json");
            if (fichiers != null && fichiers.optJSONObject(chemin) != null)
                texte = fichiers.optJSONObject(chemin).toString();
        }
        if (texte != null)
            envoyer(echange, 200, texte);
        else
            envoyer(echange, 404, Points.erreur("Fichier introuvable.").toString());
    }

    private static void envoyer(HttpExchange echange, int code, String texte) throws IOException {
        byte[] corps = texte.getBytes(StandardCharsets.UTF_8);
        echange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        echange.sendResponseHeaders(code, corps.length);
        try (OutputStream out = echange.getResponseBody()) {
            out.write(corps);
        }
    }
}
