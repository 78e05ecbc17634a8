/*
 * Gathers every photo of one support, its masks and the first layer detail of each aerial entry
 * into parallel arrays, then hands them to the inherited upload routine. For each slot, start
 * builds the object that owns the photo, the server field name, the photo value and an optional
 * drawing. refreshId is how identifiers returned as JSON are applied back to the same support. The
 * support given to the constructor is the only state the two methods share.
 */
package valraro.netcom.software.activities.supports.lib;

import valraro.netcom.software.ControllerActivity;

import lib.database.Aerien;
import lib.database.Database;
import lib.database.Masque;
import lib.database.Support;
import lib.database.utils.IPhotosToJson;

import org.json.JSONObject;

import utils.sync.events.AbstractOnCompleteSync;
import utils.sync.pictures.AbstractUploadPictures;

public class SupportUploadPictures extends AbstractUploadPictures
{
	
	/*************
	 ** ATTRIBUT
	 *************/
	static private String[] fieldsSupport = {"chambre_photo_implantation","chambre_photo_dessus","chambre_photo_1","chambre_photo_2","chambre_photo_3","chambre_photo_4","chambre_photo_5","chambre_photo_6","poteau_photo_1","poteau_photo_2","poteau_photo_3","poteau_photo_4","poteau_photo_5","poteau_photo_6","poteau_photo_7","poteau_photo_8","poteau_photo_9","poteau_photo_10","poteau_photo_11","poteau_photo_12"};

	private Support support;



	/**********************
	 ** CONSTRUCTEUR PUBLIC
	 **********************/	
	public SupportUploadPictures(final ControllerActivity c, final Database db, final Support s)
	{
		super(c,db);		
		this.support = s;
	}


	
	/****************************
	 ** OVERRIDE METHODES PUBLIQUES
	 ****************************/
	@Override
	public SupportUploadPictures refreshId(final JSONObject jsonObject)
	{
		// Support.refreshId is given a map built from the JSON rather than the JSON object itself.
		this.support.refreshId(Database.refreshIdJSONObjectToArrayMap(jsonObject));
		return this;		
	}


	@Override
	public SupportUploadPictures start(final AbstractOnCompleteSync onComplete)
	{
		int i = 0;
		
		// Slots 0-19 hold the support fields, then one slot per mask, then aerial entries.
		// Example: 2 masks and 3 aerial entries give 25 slots, and the masks fill slots 20 and 21.
		final IPhotosToJson[] jsonPhotos = new IPhotosToJson[20+this.support.masques.length+this.support.aeriens.length];
		final String[] names = new String[jsonPhotos.length];
		final String[] photos = new String[jsonPhotos.length];
		final String[] dessins = new String[jsonPhotos.length];

		for(i=0; i<fieldsSupport.length; i++)
		{
			// All twenty support fields share the support itself as owner; only the field name
			// differs.
			jsonPhotos[i] = this.support;
			names[i] = fieldsSupport[i];
		}
		
		photos[0] = this.support.ChambrePhotoImplantation64;
		photos[1] = this.support.ChambrePhotoDessus64;
		photos[2] = this.support.ChambrePhoto164;
		photos[3] = this.support.ChambrePhoto264;
		photos[4] = this.support.ChambrePhoto364;
		photos[5] = this.support.ChambrePhoto464;
		photos[6] = this.support.ChambrePhoto564;
		photos[7] = this.support.ChambrePhoto664;
		photos[8] = this.support.PoteauPhoto164;
		photos[9] = this.support.PoteauPhoto264;
		photos[10] = this.support.PoteauPhoto364;
		photos[11] = this.support.PoteauPhoto464;
		photos[12] = this.support.PoteauPhoto564;
		photos[13] = this.support.PoteauPhoto664;
		photos[14] = this.support.PoteauPhoto764;
		photos[15] = this.support.PoteauPhoto864;
		photos[16] = this.support.PoteauPhoto964;
		photos[17] = this.support.PoteauPhoto1064;
		photos[18] = this.support.PoteauPhoto1164;
		photos[19] = this.support.PoteauPhoto1264;
		
		// Only the first two pole photos carry a drawing; every other dessins slot stays null.
		dessins[8] = this.support.PoteauPhoto1Dessin64;
		dessins[9] = this.support.PoteauPhoto2Dessin64;

		// Set to 19 so that the pre-increment places the first mask at index 20, straight after
		// the support fields, and so that masks and aerial entries continue from one running
		// index.
		i=19;
		for(Masque m:this.support.masques)
		{
			jsonPhotos[++i] = m;
			names[i] = "photo";
			photos[i] = m.Photo64;
		}
				    
		for(Aerien a:this.support.aeriens)
		{
			// Only aerial entries with at least one layer take a slot, and only the detail of
			// their first layer is uploaded.
			if(a.nappes.length>0)
			{
				jsonPhotos[++i] = a.nappes[0].nappeDetail;
				names[i] = "photo_fleches";
				photos[i] = a.nappes[0].nappeDetail.PhotoFleches64;
			}
		}

		return (SupportUploadPictures) this.upload(onComplete, jsonPhotos, names, photos, dessins, 0);
	}
}
