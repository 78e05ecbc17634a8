/*
 * Ties one numbered photo slot to a tile layout. It loads the slot's stored picture from the
 * Database singleton, offers a menu of actions (camera, gallery, drawing, download, delete), and
 * writes each picture to files named after the id in the app storage directory. Incoming pictures
 * come as Base64 text, from the database or a download response, or as bitmaps from capture or
 * drawing. Each is written to disk by createFile, and Display then rebuilds the tile from those
 * same files. The id range picks the database object: 1–8 and 201–212 the support, 101–114
 * masques, 301–314 aeriens, 401–414 nappe details, and 1001–1005 the crit.
 */
package lib.form;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import lib.database.Database;
import lib.draw.PhotoDraw;

import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

public class ImgView {
	/**
	 * Format codes for createFile. Any other value opens and truncates the file but writes no
	 * image data.
	 */
	public static final int FORMAT_JPG = 1;
	public static final int FORMAT_PNG = 2;
	/**
	 * Slot number. It selects the database fields, the folder and file names, and the local file
	 * base name; slot 3, for example, is stored as "3.jpg".
	 */
	public int id;
	public ControllerActivity Controller;
	public NewRelativeLayout Layout;
	private ListingView Dialog;
	/**
	 * Set when the database holds a non-empty path for the slot; it adds the download item to the
	 * menu.
	 */
	public boolean OnLine = false;
	/**
	 * The constructor sets this for ids 201 and 202. It gates the drawing menu item, newDraw and
	 * the decoding and display of the drawing overlay.
	 */
	public boolean hasDraw = false;
	/**
	 * Marks the photo as a local change. getBase64 returns an empty string unless this is set, and
	 * the delete item is offered only while it is true.
	 */
	public boolean Updated = false;
	/**
	 * Set by newDraw; getDessinBase64 exports the drawing file only when this is true.
	 */
	public boolean UpdatedDraw = false;
	/**
	 * Tell Display whether to look for the drawing file and the photo file on disk.
	 */
	public boolean isDraw = false;
	public boolean isPhoto = false;

	public ImgView(ControllerActivity c, NewRelativeLayout layout, int id) {
		Controller = c;
		this.id = id;
		this.OnLine = false;

		Database db = Database.getInstance();
		String img = null;
		String img64 = null;
		String draw64 = null;
		// Each case reads the stored path and the Base64 content; ids 201 and 202 also read a
		// drawing.
		switch(this.id){
			case 1:
				img = db.support.ChambrePhotoDessus;
				img64 = db.support.ChambrePhotoDessus64;
			break;
			case 1001:
				img = db.crit.photo1;
				img64 = db.crit.photo164;
			break;
			case 2:
				img = db.support.ChambrePhotoImplantation;
				img64 = db.support.ChambrePhotoImplantation64;
			break;
			case 1002:
				img = db.crit.photo2;
				img64 = db.crit.photo264;
			break;
			case 3:
				img = db.support.ChambrePhoto1;
				img64 = db.support.ChambrePhoto164;
			break;
			case 1003:
				img = db.crit.photo3;
				img64 = db.crit.photo364;
			break;
			case 4:
				img = db.support.ChambrePhoto2;
				img64 = db.support.ChambrePhoto264;
			break;
			case 1004:
				img = db.crit.photo4;
				img64 = db.crit.photo464;
			break;
			case 5:
				img = db.support.ChambrePhoto3;
				img64 = db.support.ChambrePhoto364;
			break;
			case 1005:
				img = db.crit.photo5;
				img64 = db.crit.photo564;
			break;
			case 6:
				img = db.support.ChambrePhoto4;
				img64 = db.support.ChambrePhoto464;
			break;
			case 7:
				img = db.support.ChambrePhoto5;
				img64 = db.support.ChambrePhoto564;
			break;
			case 8:
				img = db.support.ChambrePhoto6;
				img64 = db.support.ChambrePhoto664;
			break;
			case 201:
				this.hasDraw = true;
				img = db.support.PoteauPhoto1;
				img64 = db.support.PoteauPhoto164;
				draw64 = db.support.PoteauPhoto1Dessin64;
			break;
			case 202:
				this.hasDraw = true;
				img = db.support.PoteauPhoto2;
				img64 = db.support.PoteauPhoto264;
				draw64 = db.support.PoteauPhoto2Dessin64;
			break;
			case 203:
				img = db.support.PoteauPhoto3;
				img64 = db.support.PoteauPhoto364;
			break;
			case 204:
				img = db.support.PoteauPhoto4;
				img64 = db.support.PoteauPhoto464;
			break;
			case 205:
				img = db.support.PoteauPhoto5;
				img64 = db.support.PoteauPhoto564;
			break;
			case 206:
				img = db.support.PoteauPhoto6;
				img64 = db.support.PoteauPhoto664;
			break;
			case 207:
				img = db.support.PoteauPhoto7;
				img64 = db.support.PoteauPhoto764;
			break;
			case 208:
				img = db.support.PoteauPhoto8;
				img64 = db.support.PoteauPhoto864;
			break;
			case 209:
				img = db.support.PoteauPhoto9;
				img64 = db.support.PoteauPhoto964;
			break;
			case 210:
				img = db.support.PoteauPhoto10;
				img64 = db.support.PoteauPhoto1064;
			break;
			case 211:
				img = db.support.PoteauPhoto11;
				img64 = db.support.PoteauPhoto1164;
			break;
			case 212:
				img = db.support.PoteauPhoto12;
				img64 = db.support.PoteauPhoto1264;
			break;
			default:
				// cas des masques && des nappes
				if(this.id >= 101 && this.id <= 114){
					// Maps the id to a masque position, e.g. 103 gives 3. If no masque has that
					// position, img stays null and the tile gets the empty background.
					int position = (this.id + 1) - 101;
					for(int i = 0; i < db.support.getMasques().length; i++){
						if(db.support.getMasques()[i].Position == position){
							img = db.support.getMasques()[i].Photo;
							img64 = db.support.getMasques()[i].Photo64;
							break;
						}
					}
				} else if(this.id >= 401 && this.id <= 414){
					// Maps the id to an aerien number, e.g. 402 gives 2. The picture comes from
					// the detail of that aerien's first nappe.
					int numero = (this.id + 1) - 401;
					for(int i = 0; i < db.support.getAeriens().length; i++){
						if(db.support.getAeriens()[i].Numero == numero){
							img = db.support.getAeriens()[i].getNappes()[0].getNappeDetail().PhotoFleches;
							img64 = db.support.getAeriens()[i].getNappes()[0].getNappeDetail().PhotoFleches64;
							break;
						}
					}
				} else {
					img = "";
					img64 = "";
				}
			break;
		}
		this.Layout = layout;
		this.Layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImgView.this.onClick();
			}
		});
		// A non-empty path switches to the second background and enables the download item.
		if(img != null && !img.equals("")){
			this.OnLine = true;
			this.Layout.setBackgroundResource(R.drawable.img_layout_2);
		} else {
			this.Layout.setBackgroundResource(R.drawable.img_layout);
		}

		// Writes the content to local files and displays it. Because noSave defaults to false,
		// Updated stays false, so pictures loaded this way are not exported again by getBase64.
		if(img64 != null && !img64.equals("")){
			this.base64ToFile(img64, draw64);
		}
	}

	public void onClick(){
		// A new dialog is built on each click, so the items always reflect the current flags.
		Dialog = new ListingView(this.Controller);
		if(this.hasDraw){
			Dialog.addItem("Dessiner sur la photo", android.R.drawable.ic_menu_edit, new View.OnClickListener() {
				public void onClick(View v) {
					ImgView.this.DessinerImage();
				}
			});
		}
		Dialog.addItem("Lancer l'appareil photos",  android.R.drawable.ic_menu_camera, new View.OnClickListener() {
			public void onClick(View v) {    // Create the File where the photo should go
				// The camera writes into an empty "<id>.jpg" created in the storage directory
				// first, so FileProvider can hand out a URI for it. If creating the folder or file
				// fails, an error dialog is shown but execution continues.
				String path = ControllerActivity.getStorageDirectory();
				String name = id + ".jpg";
				try {
					File dir = new File(path);
					if (!dir.exists()) {
						if(!dir.mkdirs()) {
							Controller.createErrorDialog("Erreur !", "Impossible de créer le dossier : " + path);
						}
					}
					File file = new File(path, name);
					if (!file.exists()) {
						if(!file.createNewFile()) {
							Controller.createErrorDialog("Erreur !", "Impossible de créer le dossier : " + path + name);
						}
					}

					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Ensure that there's a camera activity to handle the intent
					if (takePictureIntent.resolveActivity(Controller.getPackageManager()) != null) {
						Uri photoURI = FileProvider.getUriForFile(Controller, Controller.getString(R.string.app_package_fileprovider), file);
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
						// The request code carries the slot, e.g. id 3 gives 10003, so the result
						// can be routed back to this slot. The gallery branch uses id + 20000 the
						// same way.
						Controller.startActivityForResult(takePictureIntent, id + 10000);
					}
				} catch (IOException e) {
					ControllerActivity.createLogFile("ImgView",e);
					e.printStackTrace();
				}
			}
		}).addItem("Parcourir la gallerie", android.R.drawable.ic_menu_gallery, new View.OnClickListener() {
			public void onClick(View v) {
				// To open up a gallery browser
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				Controller.startActivityForResult(intent, id + 20000);
			}
		});
		if(this.OnLine){
			Dialog.addItem("Télécharger la photo", R.drawable.ic_menu_download, new View.OnClickListener() {
				public void onClick(View v) {
					ImgView.this.Download();
				}
			});
		}
		if(this.Updated){
			Dialog.addItem("Supprimer la photo", android.R.drawable.ic_menu_delete, new View.OnClickListener() {
				public void onClick(View v) {
					ImgView.this.DeleteImage();
				}
			});
		}
		Dialog.show("Quelle opération voulez vous effectuer?");
	}

	public void DessinerImage(){
		PhotoDraw DrawView = new PhotoDraw(this);
		DrawView.show("Dessin");
	}
	/**
	 * Clears the tile and the photo flags; the files on disk are left in place. Once Updated is
	 * false, getBase64 returns an empty string.
	 */
	public void DeleteImage(){
		this.Controller.clearFocus();
		this.Layout.removeAllViewsInLayout();
		this.isDraw = false;
		this.isPhoto = false;
		this.Updated = false;
	}
	/**
	 * Remote and raw-copy file name per slot. Several ids share a name, e.g. 3 and 203 both give
	 * "photo_complementaire_1.jpg". Masques 101–114 fall through to "vue.jpg".
	 */
	public String getNameFile(boolean checkGravure){
		switch(this.id){
			case 1:
				return "chambre_dessus.jpg";
			case 2:
				return "chambre_implantation.jpg";
			case 3:
			case 203:
				return "photo_complementaire_1.jpg";
			case 4:
			case 204:
				return "photo_complementaire_2.jpg";
			case 5:
			case 205:
				return "photo_complementaire_3.jpg";
			case 6:
			case 206:
				return "photo_complementaire_4.jpg";
			case 7:
			case 207:
				return "photo_complementaire_5.jpg";
			case 8:
				return "photo_complementaire_6.jpg";
			case 201:
				return "poteau_vue_ensemble.jpg";
			case 202:
				return "poteau_vue_tete.jpg";
			case 208:
				Database db = Database.getInstance();
				// With checkGravure true and support type id 3, slot 208 becomes
				// "photo_gravure.jpg". Download passes false, so it always requests
				// "photo_complementaire_6.jpg"; createRawFile passes true.
				return (checkGravure && db.support != null && db.support.supportType != null && db.support.supportType.id == 3) ? "photo_gravure.jpg" : "photo_complementaire_6.jpg";
			case 209:
				return "poteau_vue_portee.jpg";
			case 210:
				return "photo_complementaire_7.jpg";
			case 211:
				return "photo_complementaire_8.jpg";
			case 212:
				return "photo_complementaire_9.jpg";
			case 401:
			case 402:
			case 403:
			case 404:
			case 405:
			case 406:
			case 407:
			case 408:
			case 409:
			case 410:
			case 411:
			case 412:
			case 413:
			case 414:
				return "photo_fleches.jpg";
			case 1001:
				return "photo_1.jpg";
			case 1002:
				return "photo_2.jpg";
			case 1003:
				return "photo_3.jpg";
			case 1004:
				return "photo_4.jpg";
			case 1005:
				return "photo_5.jpg";
			default:
				return "vue.jpg";
		}
	}
	/**
	 * Folder segment of the download URL. createRawFile also uses it to choose the crit folder
	 * over the supports folder. An unknown id gives "unknow", which createRawFile treats as a
	 * support.
	 */
	public String getNameDir(){
		switch(this.id){
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				return "support";
			case 1001:
			case 1002:
			case 1003:
			case 1004:
			case 1005:
				return "crit";
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
			case 109:
			case 110:
			case 111:
			case 112:
			case 113:
			case 114:
				return "masque";
			case 201:
			case 202:
			case 203:
			case 204:
			case 205:
			case 206:
			case 207:
			case 208:
			case 209:
			case 210:
			case 211:
			case 212:
				return "support";
			case 301:
			case 302:
			case 303:
			case 304:
			case 305:
			case 306:
			case 307:
			case 308:
			case 309:
			case 310:
			case 311:
			case 312:
			case 313:
			case 314:
				return "aerien";
			case 401:
			case 402:
			case 403:
			case 404:
			case 405:
			case 406:
			case 407:
			case 408:
			case 409:
			case 410:
			case 411:
			case 412:
			case 413:
			case 414:
				return "nappedetail";
			default:
				return "unknow";
		}
	}

	/**
	 * Prefix for the raw copy's file name, so masques and aeriens that share a file name stay
	 * apart in one support folder. For example, 402 with an aerien numbered 2 gives "aerien_2-".
	 * If no object matches, the prefix is empty.
	 */
	public String getRawPrefix(){
		Database db = Database.getInstance();
		switch(this.id){
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 201:
			case 202:
			case 203:
			case 204:
			case 205:
			case 206:
			case 207:
			case 208:
			case 209:
			case 210:
			case 211:
			case 212:
			case 1001:
			case 1002:
			case 1003:
			case 1004:
			case 1005:
				return "";
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
			case 109:
			case 110:
			case 111:
			case 112:
			case 113:
			case 114:
				int position = (this.id + 1) - 101;
				for(int i = 0; i < db.support.getMasques().length; i++){
					if(db.support.getMasques()[i].Position == position){
						return "masque_" + db.support.getMasques()[i].masqueNom.nom + "-";
					}
				}
				return "";
			case 301:
			case 302:
			case 303:
			case 304:
			case 305:
			case 306:
			case 307:
			case 308:
			case 309:
			case 310:
			case 311:
			case 312:
			case 313:
			case 314:
				int numero = (this.id + 1) - 301;
				for(int i = 0; i < db.support.getAeriens().length; i++){
					if(db.support.getAeriens()[i].Numero == numero){
						return "aerien_" + db.support.getAeriens()[i].Numero + "-";
					}
				}
				return "";
			case 401:
			case 402:
			case 403:
			case 404:
			case 405:
			case 406:
			case 407:
			case 408:
			case 409:
			case 410:
			case 411:
			case 412:
			case 413:
			case 414:
				int numero2 = (this.id + 1) - 401;
				for(int i = 0; i < db.support.getAeriens().length; i++){
					if(db.support.getAeriens()[i].Numero == numero2){
						return "aerien_" + db.support.getAeriens()[i].Numero + "-";
					}
				}
				return "";
			};

			return "";
	}
	/**
	 * Database id placed in the download URL. Slots 401–414 return the nappe detail's id, matching
	 * the "nappedetail" folder. When no object matches or the id is unknown, the result is 0.
	 */
	public int getObjectId() {
		Database db = Database.getInstance();
		switch(this.id){
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				return db.support.id;
			case 201:
			case 202:
			case 203:
			case 204:
			case 205:
			case 206:
			case 207:
			case 208:
			case 209:
			case 210:
			case 211:
			case 212:
				return db.support.id;
			case 1001:
			case 1002:
			case 1003:
			case 1004:
			case 1005:
				return db.crit.id;
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
			case 109:
			case 110:
			case 111:
			case 112:
			case 113:
			case 114:
				int position = (this.id + 1) - 101;
				for (int i = 0; i < db.support.getMasques().length; i++) {
					if (db.support.getMasques()[i].Position == position) {
						return db.support.getMasques()[i].id;
					}
				}
				return 0;
			case 301:
			case 302:
			case 303:
			case 304:
			case 305:
			case 306:
			case 307:
			case 308:
			case 309:
			case 310:
			case 311:
			case 312:
			case 313:
			case 314:
				int numero = (this.id + 1) - 301;
				for (int i = 0; i < db.support.getAeriens().length; i++) {
					if (db.support.getAeriens()[i].Numero == numero) {
						return db.support.getAeriens()[i].id;
					}
				}
				return 0;
			case 401:
			case 402:
			case 403:
			case 404:
			case 405:
			case 406:
			case 407:
			case 408:
			case 409:
			case 410:
			case 411:
			case 412:
			case 413:
			case 414:
				int numero2 = (this.id + 1) - 401;
				for (int i = 0; i < db.support.getAeriens().length; i++) {
					if (db.support.getAeriens()[i].Numero == numero2) {
						return db.support.getAeriens()[i].getNappes()[0].getNappeDetail().id;
					}
				}
				return 0;
		}
		return 0;
	}
	public void Download() {
		Database db = Database.getInstance();
		String nameDir = this.getNameDir();
		int objectId = this.getObjectId();
		String fileName = this.getNameFile(false);
		// For example, id 1001 gives "/upload/<app_url>/crit/<crit id>/photo_1.jpg", sent as JSON
		// to the file download endpoint. The reply is handled asynchronously by SyncJson.
		String url = "/upload/" + Controller.getString(R.string.app_url) + "/" + nameDir + "/" + objectId + "/" + fileName;
		try {
			JSONObject obj = new JSONObject();
			obj.put("url", url);
			new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(db, HttpUrl.fileDownload(), obj,
					new HttpClientOnFinishProcess() {
				public void OnFinishProcess(JSONObject result) {
					ImgView.this.SyncJson(result);
				}
			}));
		} catch (final Exception e) {
			ControllerActivity.createLogFile("ImgView",e);
			e.printStackTrace();
		}
	}
	public void SyncJson(JSONObject json){
		try {
			// Si l'utilisateur est déconnecté
			if(json.get("auth_error").toString().equalsIgnoreCase("1")){
				Controller.expireDialog();
				return;
			// Si l'utilisateur est déjà connecté ailleurs
			} else if(json.get("auth_error").toString().equalsIgnoreCase("2")){
				Controller.alreadyConnectedDialog();
				return;
			} else {
				// The "file" key is required, and its absence is logged as an exception;
				// "file_dessin" is optional.
				String file = json.getString("file");
				String dessin = json.has("file_dessin") ? json.getString("file_dessin"): null;
				// Called with noSave false, so Updated is reset to false even if a local capture
				// was pending.
				base64ToFile(file, dessin);
			}
		} catch (Exception e) {
			ControllerActivity.createLogFile("ImgView",e);
			e.printStackTrace();
		}
	}
	public void base64ToFile(String file, String dessin){
		this.base64ToFile(file, dessin, false);
	}
	/**
	 * If the bytes don't decode, the bitmap is null. createFile then logs the resulting exception
	 * and leaves an empty file, but isPhoto is still set. Display only shows the photo if reading
	 * the file back yields a bitmap.
	 */
	public void base64ToFile(String file, String dessin, boolean noSave){
		if(file != null && !file.equals("")) {
			// Create a Bitmap
			byte[] photoBytes = Base64.decode(file, Base64.DEFAULT);
			Bitmap photoBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
			this.createFile(photoBitmap, this.id + ".jpg", this.FORMAT_JPG);
			this.isPhoto = true;
		}
		if(this.hasDraw && dessin != null && !dessin.equals("")) {
			// Create a Bitmap
			byte[] dessinBytes = Base64.decode(dessin, Base64.DEFAULT);
			Bitmap dessinBitmap = BitmapFactory.decodeByteArray(dessinBytes, 0, dessinBytes.length);
			this.createFile(dessinBitmap, this.id + "-dessin.png", this.FORMAT_PNG);
			this.isDraw = true;
		}
		// The noSave argument is stored as Updated: true marks the pictures as local changes to
		// export, false treats them as already stored. UpdatedDraw is not touched here.
		this.Updated = noSave;
		this.Display();
	}
	public void onResponse(Uri data) {
		// The file at the URI's path is decoded with the bounds 2048 and 1536 before being stored.
		Bitmap bitmap = Function.decodeFile(new File(data.getPath()), 2048, 1536);
		this.createFilesFromBitmap(bitmap);
	}
	public void createFilesFromBitmap(Bitmap bitmap) {
		if(bitmap == null){
			Controller.createErrorDialog("Erreur", "Une erreur est survenue lors de l'importation de l'image.");
			return;
		}
		// A full-size JPEG copy goes into the project folder first; the scaled copy below is what
		// the tile and export use.
		this.createRawFile(bitmap);
		// Calcul la nouvelle taille
		int nouvelleLargeur = 1024;
		// Width is fixed at 1024 and height follows the ratio, e.g. 4000x3000 gives 1024x768. In
		// portrait, 3000x4000 first gives 1365, so height is capped at 1024 and width becomes 768.
		// Smaller images are scaled up.
		int nouvelleHauteur = (int) Math.round(((double) 1024 * (double) bitmap.getHeight()) / ((double) bitmap.getWidth()));
		if(nouvelleHauteur > 1024) {
			nouvelleHauteur = 1024;
			nouvelleLargeur = (int) Math.round(((double) 1024 * (double) bitmap.getWidth()) / (double) bitmap.getHeight());
		}

		Bitmap b = Bitmap.createScaledBitmap(bitmap, nouvelleLargeur, nouvelleHauteur, true);
		this.createFile(b, this.id + ".jpg", this.FORMAT_JPG);

		this.isPhoto = true;
		this.Updated = true;
		this.Display();
	}
	public void newDraw(Bitmap bitmap) {
		// Dessin sur une image qui n'a pas la possibilité d'avoir un dessin
		if(!this.hasDraw) return;

		// The drawing is forced to 320x240 whatever its ratio; Display stretches it to 480x360 dp
		// over the photo.
		Bitmap b = Bitmap.createScaledBitmap(bitmap, 320, 240, true);
		this.createFile(b, this.id + "-dessin.png", this.FORMAT_PNG);

		this.isDraw = true;
		this.UpdatedDraw = true;
		this.Display();
	}

	/**
	 * The path is base/<project slug>/crit/<address-postcode commune slug>_<type slug>/ for crit
	 * slots, or base/<project slug>/supports/<support name>/ for the rest. If a directory can't be
	 * made, the method returns silently; exceptions such as a missing project are logged.
	 */
	public void createRawFile(Bitmap bitmap) {
		Database dbase = Database.getInstance();
		try {
			// Si la dir de base n'existe pas, on la créé
			String baseDir = ControllerActivity.getStorageDirectory();
			if(!this.createDir(baseDir)){
				return;
			}

			// Si la dir du projet n'existe pas, on la créé
			String projectDir = baseDir + Function.slugify(dbase.projet.Nom) + "/";
			if(!this.createDir(projectDir)){
				return;
			}

			// Si la dir de fonction du projet n'existe pas, on la créé
			String funcDir;

			// si on est dans un crit
			if(this.getNameDir().equals("crit")){
				funcDir = projectDir + "crit/";
				if(!this.createDir(funcDir)){
					return;
				}

				// Si la dir de crit du projet n'existe pas, on la créé
				funcDir += Function.slugify(dbase.crit.getAdresse() + "-" + dbase.crit.ville.Codepos + " " + dbase.crit.ville.Commune) + "_" + Function.slugify(dbase.crit.type) + "/";

			// si on est dans un support
			} else {
				funcDir = projectDir + "supports/";
				if (!this.createDir(funcDir)) {
					return;
				}

				// Si la dir de support du projet n'existe pas, on la créé
				funcDir += dbase.support.getNom() + "/";
			}

			if(!this.createDir(funcDir)){
				return;
			}

			 //Create a file to write bitmap data
			String nomFichier = this.getRawPrefix() + this.getNameFile(true);
			File f = new File(funcDir, nomFichier);
			if (!f.exists()) {
				if(!f.createNewFile()) {
					return;
				}
			}

			//Write the bitmap data in the file
			OutputStream fos = new FileOutputStream(f);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
				fos.flush();
			} finally {
				fos.close();
			}

		} catch (Exception e) {
			ControllerActivity.createLogFile("ImgView",e);
			e.printStackTrace();
		}
	}

	/**
	 * True if the path already exists or every missing directory was created.
	 */
	public boolean createDir(String dirName) {
		File dir = new File(dirName);
		return dir.exists() || dir.mkdirs();
	}

	/**
	 * Writes into the base storage directory, which Display and getBase64 read from, overwriting
	 * any earlier file of that name. JPEG uses quality 80; PNG is lossless, so its quality value
	 * has no effect.
	 */
	public void createFile(Bitmap bitmap, String fileName, int format) {
		try {
			// Si la dir de base n'existe pas, on la créé
			String baseDir = ControllerActivity.getStorageDirectory();
			if(!this.createDir(baseDir)){
				return;
			}

			 //Create a file to write bitmap data
			File f = new File(baseDir, fileName);
			if (!f.exists()) {
				if(!f.createNewFile()) {
					return;
				}
			}

			//Write the bitmap data in the file
			OutputStream fos = new FileOutputStream(f);
			try {
				if(format == this.FORMAT_JPG){
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				} else if(format == this.FORMAT_PNG){
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				}
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			ControllerActivity.createLogFile("ImgView",e);
			e.printStackTrace();
		}
	}

	/**
	 * Only local changes are exported; pictures loaded from the database or downloaded return an
	 * empty string.
	 */
	public String getBase64(){
		if(!this.Updated){
			return "";
		}
		String PathHolder = ControllerActivity.getStorageDirectory();
		String ImageName = this.id + ".jpg";
		return this.getBase64(PathHolder, ImageName);
	}
	public String getDessinBase64(){
		if(!this.UpdatedDraw){
			return "";
		}
		String PathHolder = ControllerActivity.getStorageDirectory();
		String ImageName = this.id + "-dessin.png";
		return this.getBase64(PathHolder, ImageName);
	}
	/**
	 * Returns an empty string when the folder or file is missing or reading fails. Otherwise it
	 * reads the file in one call into an array sized from its length and encodes it with
	 * Base64.DEFAULT.
	 */
	public static String getBase64(String dirPath, String imageName){
		String outputString = "";

		File dir = new File(dirPath);
		if(!dir.exists()){
			return outputString;
		}

		File imageFile = new File(dirPath, imageName);
		if(!imageFile.exists()){
			return outputString;
		}

		byte[] byteArray = null;
		try {
			byteArray = new byte[(int) imageFile.length()];
			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(imageFile));
			try {
				buf.read(byteArray, 0, byteArray.length);
			} finally {
				buf.close();
			}
			outputString = Base64.encodeToString(byteArray, Base64.DEFAULT);

		} catch (FileNotFoundException e1) {
			ControllerActivity.createLogFile("ImgView",e1);
			e1.printStackTrace();
		} catch (IOException e) {
			ControllerActivity.createLogFile("ImgView",e);
			e.printStackTrace();
		}
		return outputString;
	}

    /**
     * Child views are removed and rebuilt from disk on every call, so the tile reflects the latest
     * files.
     */
    private void Display() {
    	this.Controller.clearFocus();
    	this.Layout.removeAllViewsInLayout();

    	if(this.isPhoto){
    		String path = ControllerActivity.getStorageDirectory() + this.id + ".jpg";
			File f = new File(path);
			if(f.exists()){
				Bitmap b = Function.getBitmapWithString(path);
				if(b != null){
					int newWidth = 480;
					// Fits the photo in a 480x360 dp box. For example, 1024x768 gives 480x360.
					// 768x1024 first gives 640, so it becomes 270x360 with a left margin of 105 to
					// center it. Integer division truncates before Math.round.
					int newHeight = Math.round((480 * b.getHeight()) / b.getWidth());
					if(newHeight > 360){
						newWidth = Math.round((360 * b.getWidth()) / b.getHeight());
						newHeight = 360;
					}

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Function.convertDp2Px(newWidth), Function.convertDp2Px(newHeight));
		    		lp.leftMargin = Function.convertDp2Px((480 - newWidth) / 2);
					lp.topMargin = 0;
					ImageView imgView = new ImageView(this.Controller);
					imgView.setImageBitmap(b);
					this.Layout.addView(imgView, lp);
				}
			}
		}
		// The drawing is added after the photo so it lies on top, covering the full 480x360 dp
		// box.
		if(this.hasDraw && this.isDraw){
			String path = ControllerActivity.getStorageDirectory() + this.id + "-dessin.png";
			File f = new File(path);
			if(f.exists()){
				Bitmap b = Function.getBitmapWithString(path);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Function.convertDp2Px(480), Function.convertDp2Px(360));
	    		lp.leftMargin = 0;
				lp.topMargin = 0;
				ImageView imgView = new ImageView(this.Controller);
				imgView.setImageBitmap(b);
				this.Layout.addView(imgView, lp);
			}
		}
    }
}
