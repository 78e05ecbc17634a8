/*
 * Masque models one mask on a support, with its name, block position, photo and alveoles, and maps
 * it to and from JSON and a local SQLite table. Objects are built from arguments, from a
 * JSONObject or from a table row, and the static helpers wrap row reads so that each cursor is
 * closed before returning. saveToDb writes the row and then either saves the parent support or
 * saves the alveoles and deletes the alveole rows of this mask that were not saved. Id changes and
 * deletes always touch the mask rows and the Alveole rows together, so the two tables stay
 * consistent.
 */
package lib.database;

import android.content.ContentValues;

import androidx.collection.ArrayMap;

import valraro.netcom.software.ControllerActivity;

import java.util.ArrayList;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;
import lib.database.utils.IPhotosToJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;

public class Masque implements IPhotosToJson {

    /**
     * Maps to get Masque on the Internal Database
     */

    /**
     * Parrent references
     * @var support
     */
    public SupportLight support;

    /**
     * @var MasqueNom
     */
    public MasqueNom masqueNom;
    /**
     * BalType
     * @var String
     */
    public String balType;
    /**
     * Bloc X
     * @var int
     */
    public int BlocX;
    /**
     * Bloc Y
     * @var int
     */
    public int BlocY;
    /**
     * Position
     * @var int
     */
    public int Position;
    /**
     * Photo
     * @var String
     */
    public String Photo;
    /**
     * Photo
     * @var String
     */
    public String Photo64;
    /**
     * Modifier
     * @var String
     */
    public String Modifier;
    /**
     * Modifier
     * @var Administrateur
     */
    public Administrateur Modificateur;

    public Alveole[] alveoles;

    public int id,Fictif;

    /**
     * Builds a new mask in memory with an empty alveole array and stamps Modifier with the current
     * date-time instead of taking it as an argument.
     */
    public Masque(int id,int fictif,MasqueNom masqueNom,String balType,int blocX,int blocY,String photo,int position,
            Administrateur modificateur) {
        this.id = id;
        this.Fictif = fictif;
        this.masqueNom = masqueNom;
        this.balType = balType;
        this.BlocX = blocX;
        this.BlocY = blocY;
        this.Photo = photo;
        this.Position = position;
        this.Modifier = Function.getDateTime();
        this.Modificateur = modificateur;
        this.alveoles = new Alveole[0];
    }

    public MasqueNom getMasqueNom() {
        return masqueNom;
    }

    public SupportLight getSupport() {
        return support;
    }

    public Alveole[] getAlveoles() {
        return alveoles;
    }

    /**
     * Collects one support id for each alveole that has at least one linked alveole, taken from
     * the first linked alveole's mask. Alveoles without links are skipped, and ids are not
     * de-duplicated, so two alveoles linked to the same support add its id twice.
     */
    public ArrayList<Integer> getSupportsLies(){
        ArrayList<Integer> links = new ArrayList<>();
        for(Alveole alveole:getAlveoles()){
            Alveole[] linkedTo = alveole.getAlveoleDetail().getAveolesLiees();
            if(linkedTo.length>0){
                links.add(linkedTo[0].getMasque().getSupport().id);
            }
        }
        return links;
    }

    public String toString(){
        // With no MasqueNom the label is empty rather than "Masque null".
        if(getMasqueNom()==null) return "";
        return "Masque "+getMasqueNom().nom;
    }

    public String toString(SupportLight support){
        // When the support type id is 5 the label uses the bal type instead of the mask name.
        if(support.getSupportType().id==5) return "Adduction "+this.balType;
        else return this.toString();
    }

    /**
     * For each linked alveole, recomputes the length as the distance between the two supports plus
     * the computed height of each. The saved length is always replaced, but the current length
     * follows it only while the two are equal. Example: Longueur 40 and LongueurSaved 40 with a
     * new distance of 55 gives both 55, while Longueur 42 stays 42 and only LongueurSaved becomes
     * 55.
     */
    public void changeDistance(Support support){

        for (Alveole alv :getAlveoles()) {
            AlveoleDetail alveoleDetail = alv.getAlveoleDetail();
            if(alveoleDetail.getAveolesLiees().length==0) continue;

            SupportLight target = alveoleDetail.getAveolesLiees()[0].getMasque().getSupport();
            double newDistance = support.getDistance(target)+support.computeHeight()+target.computeHeight();

            if(alveoleDetail.Longueur==alveoleDetail.LongueurSaved){
                alveoleDetail.Longueur = newDistance;
            }
            alveoleDetail.LongueurSaved = newDistance;
        }
    }



    /**********************************************************
     ******************** JSON Parser *************************
     **********************************************************/

    /**
     * Constructor by JSONObject
     * @param jsonObject
     */
    public Masque(JSONObject jsonObject) {
        this.fromJson(jsonObject);
    }

    /**
     * Populates itself from a JSONObject
     */

    public void fromJson(JSONObject jsonObject){

        try {
            Database db = Database.getInstance();
            this.id = jsonObject.getInt("id");
            this.Fictif = jsonObject.getInt("fictif");
            this.masqueNom = db.getMasqueNomById(jsonObject.getInt("masques_noms"));
            this.balType = jsonObject.getString("bal_type");
            this.BlocX = jsonObject.getInt("blocx");
            this.BlocY = jsonObject.getInt("blocy");
            this.Position = jsonObject.getInt("position");
            this.Modifier = Function.getDateTime();
            this.Modificateur = db.User;
            // Reset before the optional "alveoles" key is read, so a JSON object without alveoles
            // never keeps an older array.
            this.alveoles = new Alveole[0];
            //optional
            if(jsonObject.has("photo"))
                this.Photo = jsonObject.getString("photo");

            if (jsonObject.has("alveoles")) this.setAlveoles(jsonObject.getJSONArray("alveoles"));

            if(jsonObject.has("supports_object")) this.support = new SupportLight(jsonObject.getJSONObject("supports_object"));

        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Masque",e);e.printStackTrace();
        }

    }

    public void setAlveoles(JSONArray jsonArray){

        try {

            // The array is sized from the JSON length and filled in order.
            this.alveoles = new Alveole[jsonArray.length()];

            for(int i=0;i<jsonArray.length();i++){
                this.alveoles[i] = new Alveole(jsonArray.getJSONObject(i));
            }

        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Masque",e);e.printStackTrace();
        }

    }

    /**
     * childIds maps a class name to an old-id to new-id table. Example: with "Alveole" holding
     * {5→12}, an alveole with id 5 becomes 12 and then updates its own children from the same map.
     */
    public void refreshChildId(ArrayMap<String,ArrayMap<Integer,Integer>> childIds){
        ArrayMap<Integer,Integer> alveoleIds = childIds.get("Alveole");
        for(Alveole alveole:this.getAlveoles()){
            if(alveoleIds.containsKey(alveole.id)){
                alveole.id=alveoleIds.get(alveole.id);
            }
            alveole.refreshChildId(childIds);
        }
    }

    /**
     * return the object itself to JSON
     */

    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("id",this.id);
            jsonObject.put("fictif",this.Fictif);
            jsonObject.put("masques_noms",this.getMasqueNom().id);
            jsonObject.put("bal_type",this.balType);
            jsonObject.put("blocx",this.BlocX);
            jsonObject.put("blocy",this.BlocY);
            jsonObject.put("position",this.Position);
            jsonObject.put("modifier",this.Modifier);
            jsonObject.put("modificateur",this.Modificateur.Id);

            JSONArray alveoles = new JSONArray();

            for(int i=0;i<this.getAlveoles().length;i++){
                alveoles.put(this.getAlveoles()[i].toJson());
            }

            jsonObject.put("alveoles",alveoles);

        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Masque",e);e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public JSONObject toJsonPhoto(String field, String photo, String draw) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("class","Masque");
            jsonObject.put("field",field);
            jsonObject.put("id",this.id);
            jsonObject.put("photo",photo);

        } catch (JSONException e) {
            ControllerActivity.createLogFile("Database.Masque",e);e.printStackTrace();
        }
        return jsonObject;
    }



    /**********************************************************
     ******************* Database Parser **********************
     **********************************************************/

    /**
     * Constructor by SQLiteResponse
     * @param sqLiteResponse
     */
    public Masque(SQLiteResponse sqLiteResponse) {
        this.fromDatabase(sqLiteResponse);
    }

    /**
     * Populates itself from a SQLiteResponse
     */
    public void fromDatabase(SQLiteResponse sqLiteResponse){
        Database db = Database.getInstance();
        this.id = sqLiteResponse.getInt("id");
        this.Fictif = sqLiteResponse.getInt("fictif");
        this.masqueNom = db.getMasqueNomById(sqLiteResponse.getInt("masques_noms"));
        this.balType = sqLiteResponse.getString("bal_type");
        this.BlocX = sqLiteResponse.getInt("blocx");
        this.BlocY = sqLiteResponse.getInt("blocy");
        this.Position = sqLiteResponse.getInt("position");
        this.Photo64 = this.getPhotoBase64FromDb(this.id,"photo");
        this.Modifier = Function.getDateTime();
        this.Modificateur = db.User;


        this.alveoles = new Alveole[0];
    }

    /**
     * Database helper
     */
    private final static DatabaseHelper databaseHelper = new DatabaseHelper();

    /**
     * Gets Masque with its alveoles
     * @param sqLiteResponse
     * @return
     */
    private static Masque getFullFromDb(SQLiteResponse sqLiteResponse){
        // Reads the row first, because Alveole.getByMasqueFromDb takes the built mask.
        Masque masque = new Masque(sqLiteResponse);
        masque.alveoles = Alveole.getByMasqueFromDb(masque,true);
        return masque;
    }

    /**
     * Get Masque by it's id
     * @param id
     * @param full
     * @return
     */
    public static Masque getByIdFromDb(int id,boolean full){
        // Returns null when no row matches. With full set, the alveoles are loaded as well.
        SQLiteResponse sqLiteResponse = databaseHelper.getRows("id='"+id+"'","id ASC");

        if(!sqLiteResponse.moveToFirst()){
            sqLiteResponse.close();
            return null;
        }

        Masque masque = full?getFullFromDb(sqLiteResponse):new Masque(sqLiteResponse);
        sqLiteResponse.close();
        return masque;
    }

    public static String getPhotoBase64FromDb(int id,String field){
        // Reads only the requested column of the row; the result is null when no row has this id.
        SQLiteResponse sqLiteResponse = databaseHelper.getRows("id='"+id+"'", new String[]{field},
                "id asc",0,0);
        if(!sqLiteResponse.moveToFirst()){
            sqLiteResponse.close();
            return null;
        }
        String value = sqLiteResponse.getString(field);
        sqLiteResponse.close();
        return value;
    }

    /**
     * Get all Masques in DB
     * @param full
     * @return
     */
    public static Masque[] getAllFromDb(boolean full){
        return getFromDb(null,full);
    }

    /**
     * Get Masque with criteria
     * @param filter
     * @param full
     * @return
     */
    public static Masque[] getFromDb(String filter,boolean full){
        // A null filter reads every row. Results are ordered by masques_noms, and the array is
        // sized from the cursor count before iterating.
        SQLiteResponse sqLiteResponse = databaseHelper.getRows(filter,"masques_noms ASC");
        Masque[] masques = new Masque[sqLiteResponse.getCount()];

        int i = 0;
        while (sqLiteResponse.moveToNext()){
            masques[i++] = full?getFullFromDb(sqLiteResponse):new Masque(sqLiteResponse);
        }

        sqLiteResponse.close();
        return masques;
    }


    /**
     * Get last edit
     * @return
     */
    public static Masque getLastEditFromDb(){
        // Takes the row with the highest edit_time, the value saveToDb stamps in seconds, and
        // attaches its support from the supports column.
        SQLiteResponse sqLiteResponse = databaseHelper.getRows(null,"edit_time DESC",1);

        if(!sqLiteResponse.moveToFirst()) {
            sqLiteResponse.close();
            return null;
        }

        Masque masque = new Masque(sqLiteResponse);
        masque.support = SupportLight.getByIdFromDb(sqLiteResponse.getInt("supports"));
        sqLiteResponse.close();
        
        return masque;

    }

    /**
     * Get a Masque with its support by its id
     * @param id    Masque Id
     * @return
     */
    public static Masque getLiaisonByIdFromDb(int id){

        // Loads the mask row and then its support by the stored supports id. Alveoles are not
        // loaded.
        SQLiteResponse sqLiteResponse = databaseHelper.getRows("id='" + id + "'", "id ASC");

        if(!sqLiteResponse.moveToFirst()) {
            sqLiteResponse.close();
            return null;
        }

        Masque masque = new Masque(sqLiteResponse);
        masque.support =  SupportLight.getByIdFromDb(sqLiteResponse.getInt("supports"));
        sqLiteResponse.close();

        return masque;
    }

    /**
     * Delete group of masques in DB by criteres
     * @param filter
     */
    public static void deleteGroupFromDb(String filter) {
        // Loads the matching masks without alveoles, then deletes each one so that its alveole
        // rows are removed too.
        Masque[] masques = getFromDb(filter,false);
        for(Masque masque:masques) masque.deleteFromDb();
    }

    /**
     * Delete current in DB
     */
    public void deleteFromDb(){
        //Deletes alveoles first
        Alveole.deleteByMasqueFromDb(this);
        // Runs after the alveole rows are deleted, so no alveole is left pointing at a removed
        // mask.
        databaseHelper.deleteRowById(this.id);
    }

    /**
     * Delete all in DB
     */
    public static void deleteAllFromDb(){
        databaseHelper.truncateTable();
        Alveole.deleteAllFromDb();
    }

    /**
     * Save Masque in the Database
     */
    public ArrayMap<String,int[]> saveToDb(SupportLight support){
        ArrayMap<String,int[]> cutLinks = new ArrayMap<>();

        if(support==null)   return cutLinks;

        // Only ids from -1 down to -1000000 are swapped for the helper's next decremental id.
        // Example: -3 is replaced, while 7 and -2000000 are kept.
        if(this.id<0 && this.id>-1000001){
            this.id = databaseHelper.getNextDecrementalId();
        }

        ContentValues values = new ContentValues();

        values.put("id",this.id);
        values.put("fictif",this.Fictif);
        values.put("masques_noms",this.getMasqueNom().id);
        values.put("bal_type",this.balType);
        values.put("blocx",this.BlocX);
        values.put("blocy",this.BlocY);
        values.put("supports",support.id);
        values.put("position",this.Position);

        values.put("photo", this.Photo64);


        // edit_time is in seconds and drives getLastEditFromDb.
        values.put("edit_time",System.currentTimeMillis()/1000);

        databaseHelper.saveRow(values);
        //on fais pareil des enfants
        if(this.support!=null){
            this.support.saveToDb(false);
            return cutLinks;
        }

        // Without alveoles the filter matches every alveole of this mask, so all of them are
        // deleted.
        String filter = "masques='" + this.id + "'";
        if(this.getAlveoles().length>0){
            StringBuilder sb = new StringBuilder();
            for(Alveole alveole:this.getAlveoles()){
                int[] cutLink = alveole.saveToDb(this);
                if(cutLink!=null) cutLinks.put(cutLink[0]+"_"+cutLink[1],cutLink);
                sb.append(",");
                // The id is appended after the alveole is saved, so the NOT IN list uses the id as
                // it stands after saving.
                sb.append(alveole.id);
            }
            filter+=" AND id NOT IN ("+sb.substring(1)+")";
        }

        // Removes the alveole rows of this mask that are not in the current array.
        Alveole.deleteGroupFromDb(filter);
        return cutLinks;

    }

    /**
     * Change id on the Master table and its slaves
     * Use only in sync activities;
     * @param oldId
     * @param newId
     */
    public static void changeId(int oldId,int newId){
        // Equal ids are a no-op. Otherwise the mask row id is changed first, then the mask
        // reference held by its alveoles.
        if(oldId==newId) return;
        databaseHelper.changeFieldValue("id",oldId,newId);
        //On change ses enfants
        Alveole.changeMasqueId(oldId,newId);
    }

    /**
     * Change the support id referenced by Masques
     * Use only in sync activities;
     * @param oldId
     * @param newId
     */
    public static void changeSupportId(int oldId,int newId){
        // Rewrites the supports column of every mask row that holds oldId.
        databaseHelper.changeFieldValue("supports",oldId,newId);
    }

    /****************************************************************************************
     *************************************************** DatabaseHelper *********************
     ***************************************************************************************/

    /**
     * Class for Database querying
     */
    public static class DatabaseHelper extends SQLiteHelper {

        DatabaseHelper(){
            // Table "masques" in Masque.db. The first array names masques_noms and supports, and
            // the second lists every column except photo.
            super("Masque.db","masques","id INT PRIMARY KEY, fictif INT(1) NOT NULL, masques_noms INT NOT NULL, bal_type VARCHAR(30) NOT NULL" +
                    ", blocx INT(3) NOT NULL, blocy INT(3) NOT NULL, supports INT NOT NULL, position INT(2) NOT NULL, photo TEXT NULL" +
                    ", edit_time INT NOT NULL",new String[]{"masques_noms","supports"},new String[]{"id","fictif","masques_noms","bal_type","blocx","blocy","supports","position","edit_time"});
        }

    }

}
