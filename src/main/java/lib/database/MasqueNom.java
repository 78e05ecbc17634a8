/*
 * MasqueNom holds a mask name with its id and initials and maps it to and from JSON and a local
 * SQLite table. Objects come from arguments, a JSONObject or a table row, and the static helpers
 * read rows and close each cursor before returning. The label shown for a name is its initials.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MasqueNom {

    /**
     * Maps to get MasqueNoms on the Internal Database
     */

    /**
     * @var int
     */
    public int id;
    /**
     * @var String
     */
    public String nom;
    /**
     * @var String
     */
    public String initiale;

    public String toString(){
        // Returns the initials, not the full name, so any display that calls toString shows the
        // short form.
        return initiale;
    }

    public MasqueNom(int id, String nom, String initiale) {

        this.id = id;
        this.nom = nom;
        this.initiale = initiale;
    }

    /**********************************************************
     ******************** JSON Parser *************************
     **********************************************************/

    /**
     * Constructor by JSONObject
     * @param jsonObject
     */
    public MasqueNom(JSONObject jsonObject) {
        this.fromJson(jsonObject);
    }

    /**
     * Populates itself from a JSONObject
     */

    public void fromJson(JSONObject jsonObject){

        // All three keys are required; if one is missing the exception is logged and the fields
        // after it keep their previous values.
        try {

            this.id = jsonObject.getInt("id");
            this.nom = jsonObject.getString("nom");
            this.initiale = jsonObject.getString("initiale");

        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.MasqueNom",e);e.printStackTrace();
        }

    }

    /**********************************************************
     ******************* Database Parser **********************
     **********************************************************/

    /**
     * Constructor by SQLiteResponse
     * @param sqLiteResponse
     */
    public MasqueNom(SQLiteResponse sqLiteResponse) {
        this.fromDatabase(sqLiteResponse);
    }

    /**
     * Populates itself from a SQLiteResponse
     */
    public void fromDatabase(SQLiteResponse sqLiteResponse){
        this.id = sqLiteResponse.getInt("id");
        this.nom = sqLiteResponse.getString("nom");
        this.initiale = sqLiteResponse.getString("initiale");
    }

    /**
     * Database helper
     */
    private static DatabaseHelper databaseHelper = new DatabaseHelper();

    /**
     * Get MasqueNom by it's id
     * @param id
     * @return
     */
    public static MasqueNom getByIdFromDb(int id){
        // Returns null when no row has this id, and closes the cursor on both paths.
        SQLiteResponse sqLiteResponse = databaseHelper.getRows("id='"+id+"'","id asc");

        if(!sqLiteResponse.moveToFirst()) {
            sqLiteResponse.close();
            return null;
        }

        MasqueNom masqueNom = new MasqueNom(sqLiteResponse);
        sqLiteResponse.close();
        return masqueNom;
    }

    /**
     * Get all MasqueNoms in DB
     * @return
     */
    public static MasqueNom[] getAllFromDb(){
        return getFromDb(null);
    }

    /**
     * Get MasqueNom with criteria
     * @param filter
     * @return
     */
    public static MasqueNom[] getFromDb(String filter){
        // A null filter reads every row. Rows are ordered by nom, and the array is sized from the
        // cursor count before filling.
        SQLiteResponse sqLiteResponse = databaseHelper.getRows(filter,"nom ASC");
        MasqueNom[] masqueNoms = new MasqueNom[sqLiteResponse.getCount()];

        int i = 0;
        while (sqLiteResponse.moveToNext()){
            masqueNoms[i++] = new MasqueNom(sqLiteResponse);
        }

        sqLiteResponse.close();
        return masqueNoms;
    }

    /**
     * Delete all in DB
     */
    public static void deleteAllFromDb(){
        databaseHelper.truncateTable();
    }

    /**
     * Save MasqueNom in the Database
     */
    public void saveToDb(){
        ContentValues values = new ContentValues();

        // The id is written as given, so the row keeps the same id as the server copy.
        values.put("id",this.id);
        values.put("nom",this.nom);
        values.put("initiale",this.initiale);

        databaseHelper.saveRow(values);
    }


    /****************************************************************************************
     *************************************************** DatabaseHelper *********************
     ***************************************************************************************/

    /**
     * Class for Database querying
     */
    public static class DatabaseHelper extends SQLiteHelper {

        DatabaseHelper(){
            // Table "masques_nom" in MasqueNom.db, with an empty array passed where Masque's
            // helper passes its two column lists.
            super("MasqueNom.db","masques_nom","id INT PRIMARY KEY, nom VARCHAR(15) NOT NULL, initiale VARCHAR(3) NOT NULL",new String[]{});
        }

    }

}
