package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user. Login and the typed password authenticate every request; the server sends
 * back the id and names but never the password, so the one typed at login is kept. The local row
 * keeps both, so that a session restored offline can still reach the server.
 */
public class Administrateur {

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();
    public int Id;
    public String Login;
    public String Nom;
    public String Prenom;
    private String Password;

    /**
     * An empty user, before login.
     */
    public Administrateur() {
        this.Id = 0;
        this.Login = "";
        this.Nom = "";
        this.Prenom = "";
        this.Password = "";
    }

    /**
     * Stores the typed credentials, before the login request is sent.
     */
    public void setUserLogin(String login, String password) {
        this.Login = login;
        this.Password = password;
    }

    public String getHttpPassword() {
        return this.Password;
    }

    /**
     * Reads the id and names of the login answer; the password typed at login stays.
     */
    public void fromJson(JSONObject json) {
        try {
            this.Id = json.getInt("id");
            this.Login = json.getString("login");
            this.Nom = json.getString("nom");
            this.Prenom = json.getString("prenom");
        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Administrateur", e);
            e.printStackTrace();
        }
    }

    public Administrateur(SQLiteResponse reponse) {
        this.fromDatabase(reponse);
    }

    public void fromDatabase(SQLiteResponse reponse) {
        this.Id = reponse.getInt("id");
        this.Login = reponse.getString("login");
        this.Password = reponse.getString("password");
        this.Nom = reponse.getString("nom");
        this.Prenom = reponse.getString("prenom");
    }

    public static Administrateur[] getAllFromDb() {
        SQLiteResponse response = databaseHelper.getRows(null, "id ASC");
        Administrateur[] listObj = new Administrateur[response.getCount()];
        int index = 0;
        while (response.moveToNext()) {
            listObj[index] = new Administrateur(response);
            index++;
        }
        response.close();
        return listObj;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    public void saveToDb() {
        ContentValues values = new ContentValues();
        values.put("id", this.Id);
        values.put("login", this.Login);
        values.put("password", this.Password);
        values.put("nom", this.Nom);
        values.put("prenom", this.Prenom);
        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("Administrateur.db", "administrateurs",
                    "id INT PRIMARY KEY, login VARCHAR(150) NOT NULL, password VARCHAR(150) NOT NULL, nom VARCHAR(150) NOT NULL, prenom VARCHAR(150) NOT NULL",
                    new String[0]);
        }
    }

}
