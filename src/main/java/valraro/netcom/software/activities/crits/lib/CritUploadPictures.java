/*
 * Uploads the five photos of one crit through the upload routine inherited from
 * AbstractUploadPictures, and refreshes that crit's id from a JSON response. Each field name is
 * matched to a photo value of the same crit.
 */
package valraro.netcom.software.activities.crits.lib;

import valraro.netcom.software.ControllerActivity;

import lib.database.Crit;
import lib.database.Database;
import lib.database.utils.IPhotosToJson;

import org.json.JSONObject;

import utils.sync.events.AbstractOnCompleteSync;
import utils.sync.pictures.AbstractUploadPictures;

public class CritUploadPictures extends AbstractUploadPictures {
  private Crit crit;
  /**
   * The order matters: index i names the field for the i-th value built in start, so "photo_1"
   * goes with photo164.
   */
  private static String[] fields = new String [] {
    "photo_1",
    "photo_2",
    "photo_3",
    "photo_4",
    "photo_5"
  };

  public CritUploadPictures(ControllerActivity controller, Database db, Crit crit) {
    super(controller, db);
    
    this.crit = crit;
  }
  
  @Override
  public CritUploadPictures refreshId(JSONObject jsonObject) {
    // The JSON is turned into a map by the Database helper and handed to the crit, then this
    // instance is returned so calls can be chained.
    crit.refreshId(Database.refreshIdJSONObjectToArrayMap(jsonObject));
    return this;
  }

  @Override
  public CritUploadPictures start(AbstractOnCompleteSync onComplete) {
    IPhotosToJson[] iphotosToJson = new IPhotosToJson[5];
    
    String[] fieldsNames = fields;
    String[] fieldsNamesforLogs = new String[5];
    
    // All five slots hold the same crit, so each photo is tied to that one record.
    for (int i = 0; i < iphotosToJson.length; i++) {
      iphotosToJson[i] = crit;
    }
    
    String[] fieldsValues = {
      crit.photo164,
      crit.photo264,
      crit.photo364,
      crit.photo464,
      crit.photo564
    };
    
    return (CritUploadPictures) upload(
      onComplete,
      iphotosToJson,
      fieldsNames,
      fieldsValues,
      fieldsNamesforLogs,
      0
    );
  }
}
