/*
 * Holds a support type as an id and a name, loaded from JSON or from a row of the local
 * "supports_type" table and written back to it. Other classes look types up by id, e.g.
 * SupportLight resolves its supports_type column into one of these objects.
 */
package lib.database;

import android.content.ContentValues;

import valraro.netcom.software.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportType {
	/**
	 * Shared by every instance and static query on the "supports_type" table.
	 */
	private static DatabaseHelper databaseHelper = new DatabaseHelper();
	public int id;
	public String nom;
	
	public SupportType(int id, String nom) {
		super();
		this.id = id;
		this.nom = nom;
	}
	
	public String toString() {
		return this.nom;
	}
	
	public SupportType(JSONObject json) {
		this.fromJson(json);
	}
	
	public void fromJson(JSONObject json){
        try {
        	this.id = json.getInt("id");
        	this.nom = json.getString("nom");
        } catch (JSONException e) {
        	// On a JSON error the error is logged and fields not yet read keep their defaults.
        	ControllerActivity.createLogFile("Database.SupportType", e);
            e.printStackTrace();
        }
    }
	
	public SupportType(SQLiteResponse res) {
		this.fromDatabase(res);
	}
	
	public void fromDatabase(SQLiteResponse res) {
		this.id   = res.getInt("id");
		this.nom = res.getString("nom");
	}
	
	public static class DatabaseHelper extends SQLiteHelper{
		DatabaseHelper() {
			super("SupportType.db", // database name
					"supports_type", // table name
					"id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", // table fields
					new String[]{}	// foreign keys fields
					);
		}
	}
	
	public static SupportType getByIdFromDb(int id) {
		// Builds a where clause such as id='4' and returns the first matching row, or null when
		// none matches; the cursor is closed on both paths.
		SQLiteResponse cursor = databaseHelper.getRows(new StringBuilder().append("id='").append(String.valueOf(id)).append("'").toString(),	// where
				"id asc");	// order by
		// if result
		if(cursor.moveToFirst()) {
			SupportType supportType = new SupportType(cursor);
			cursor.close();
			return supportType;
		}
		cursor.close();
		return null;
	}
	
	public static SupportType[] getAllFromDb() {
		return getFromDb(null);
	}
	
	public static SupportType[] getFromDb(String where) {
		// A null where returns every row; rows come sorted by name and fill an array sized from
		// the row count.
		SQLiteResponse cursor = databaseHelper.getRows(where,	// where
				"nom ASC");	// order by
		SupportType[] arraySupportType = new SupportType[cursor.getCount()];
		int i=0;
		while(cursor.moveToNext()) {
			arraySupportType[i++] = new SupportType(cursor);
		}
		cursor.close();
		return arraySupportType;
	}
	
	public static void deleteAllFromDb() {
		databaseHelper.truncateTable();
	}
	
	public void saveToDb() {
		ContentValues values = new ContentValues();
		values.put("id", this.id);
		values.put("nom", this.nom);
		// Writes the row with no existence check, unlike SupportLight.saveToDb.
		databaseHelper.saveRow(values);
	}
	
}
