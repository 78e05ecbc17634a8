/*
 * Pushes the supports and CRIT records edited offline to the server in a background task, then
 * asks the user whether to leave offline mode. doInBackground goes through the project's supports
 * and then its crits. For each flagged record it posts the project and record JSON, starts a
 * picture upload, applies the old-to-new id pairs the server returns, and clears the flag. A
 * failed attempt retries the same record after a one-second pause, and five failures in a row set
 * the record aside. The set-aside records are returned and listed in an error dialog by
 * onPostExecute. Progress travels as three integers (kind, current, max) from doInBackground to
 * onProgressUpdate, which writes into the dialog built by onPreExecute.
 */
package valraro.netcom.software.activities.offline;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;
import valraro.netcom.software.activities.crits.lib.CritUploadPictures;
import valraro.netcom.software.activities.supports.lib.SupportUploadPictures;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import lib.controller.Parameter;
import lib.database.Aerien;
import lib.database.Alveole;
import lib.database.AlveoleDetail;
import lib.database.CableAlveole;
import lib.database.CableNappe;
import lib.database.CableTube;
import lib.database.Crit;
import lib.database.CritLight;
import lib.database.Database;
import lib.database.Equipement;
import lib.database.Masque;
import lib.database.Nappe;
import lib.database.NappeDetail;
import lib.database.Support;
import lib.database.SupportLight;
import lib.database.Tube;
import lib.form.ListingView;
import lib.form.NewTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.http.HttpClient;
import utils.http.HttpClientParam;
import utils.http.HttpUrl;

public class AsyncOfflineExportDatas extends AsyncTask<Database, Integer, AsyncErrorDatas> {

	/**
	 * Held weakly so the task does not keep the activity alive; each phase reads it again and
	 * stops early when it is gone or finishing.
	 */
	protected WeakReference<ControllerActivity> weakController;
	/**
	 * Built in onPreExecute only when null, updated by onProgressUpdate, then dismissed and set
	 * back to null in onPostExecute.
	 */
	protected ProgressDialog dialog;
	/**
	 * First value of every progress triple; -1 marks a failed attempt that is about to be retried.
	 */
	protected static final int PROGRESS_NO_WEB_ACCESS = -1;
	protected static final int PROGRESS_SUPPORT = 1;
	protected static final int PROGRESS_CRIT = 2;

	public AsyncOfflineExportDatas(ControllerActivity controller) {
		super();
		weakController = new WeakReference<ControllerActivity>(controller);
	}

	@Override
	protected AsyncErrorDatas doInBackground(Database... params) {
		// With no database the result is null, and onPostExecute then shows only the exit question
		// without an error list.
		if (params.length == 0) {
			return null;
		}

		ControllerActivity controller = weakController.get();
		if(controller==null || controller.isFinishing()){
			return null;
		}

		ArrayList<SupportLight> failedExport = new ArrayList<SupportLight>();

		Database db = params[0];
		int nbSupports = db.projet.supports.length;
		// Counts failed attempts in a row on the current record; it is shared by all records and
		// reset whenever a sync succeeds or a record is given up.
		int tryForAnotherSync = 0;

		for (int i = 0; i < nbSupports; i++) {
			// Published before the record is handled, so the bar shows the index of the record in
			// progress.
			publishProgress(PROGRESS_SUPPORT, i, nbSupports);
			SupportLight supportLight = db.projet.supports[i];

			try {
				// Only records flagged as changed locally are sent; this continue, like the one
				// below, jumps straight to the next index and bypasses the retry check after the
				// catch blocks.
				if (!supportLight.isUpdated) {
					continue;
				}
				// A record missing from the local database is skipped silently and is not counted
				// as a failure.
				Support support = Support.getByIdFromDb(supportLight.id);
				if (support == null) {
					continue;
				}

				String url = HttpUrl.syncSupport();
				JSONObject data = new JSONObject()
						.put("projet", db.projet.toJson())
						.put("support", support.toJson());
				HttpClientParam params2 = new HttpClientParam(db, url,
						data);
				JSONObject answer = HttpClient.call(controller, params2);

				// A missing "ids" key throws JSONException, which the catch below turns into a
				// failed attempt.
				JSONObject ids = answer.getJSONObject("ids");
				// The picture upload gets the id object and is started here, before the local ids
				// are rewritten below.
				new SupportUploadPictures(controller, db, support)
						.refreshId(ids).start();
				JSONArray result = null;
				int oldId = -1;
				int newId = -1;
				JSONObject ob = null;

				// Every key holds pairs of "old" and "new" ids, and changeId swaps each local id
				// for the one the server assigned; a pair old 12 / new 4507 gives
				// Support.changeId(12, 4507). Each listed key must be present, since getJSONArray
				// throws when one is absent and the whole attempt fails.
				result = ids.getJSONArray("Support");
				for (int j = 0; j < result.length(); j++) {
					ob = result.getJSONObject(j);
					oldId = ob.getInt("old");
					newId = ob.getInt("new");
					Support.changeId(oldId, newId);
				}

				result = ids.getJSONArray("Masque");
				for (int j = 0; j < result.length(); j++) {
					ob = result.getJSONObject(j);
					oldId = ob.getInt("old");
					newId = ob.getInt("new");
					Masque.changeId(oldId, newId);
				}

				result = ids.getJSONArray("Alveole");
				for (int j = 0; j < result.length(); j++) {
					ob = result.getJSONObject(j);
					oldId = ob.getInt("old");
					newId = ob.getInt("new");
					Alveole.changeId(oldId, newId);
				}

				result = ids.getJSONArray("AlveoleDetail");
				for (int j = 0; j < result.length(); j++) {
					ob = result.getJSONObject(j);
					oldId = ob.getInt("old");
					newId = ob.getInt("new");
					AlveoleDetail.changeId(oldId, newId);
				}

				result = ids.getJSONArray("CableAlveole");
				for (int j = 0; j < result.length(); j++) {
					ob = result.getJSONObject(j);
					oldId = ob.getInt("old");
					newId = ob.getInt("new");
					CableAlveole.changeId(oldId, newId);
				}

				result = ids.getJSONArray("Tube");
				for (int j = 0; j < result.length(); j++) {
					ob = result.getJSONObject(j);
					oldId = ob.getInt("old");
					newId = ob.getInt("new");
					Tube.changeId(oldId, newId);
				}

				result = ids.getJSONArray("CableTube");
				for (int j = 0; j < result.length(); j++) {
					ob = result.getJSONObject(j);
					oldId = ob.getInt("old");
					newId = ob.getInt("new");
					CableTube.changeId(oldId, newId);
				}

				result = ids.getJSONArray("Aerien");
				for (int j = 0; j < result.length(); j++) {
					ob = result.getJSONObject(j);
					oldId = ob.getInt("old");
					newId = ob.getInt("new");
					Aerien.changeId(oldId, newId);
				}

				result = ids.getJSONArray("Nappe");
				for (int j = 0; j < result.length(); j++) {
					ob = result.getJSONObject(j);
					oldId = ob.getInt("old");
					newId = ob.getInt("new");
					Nappe.changeId(oldId, newId);
				}

				result = ids.getJSONArray("NappeDetail");
				for (int j = 0; j < result.length(); j++) {
					ob = result.getJSONObject(j);
					oldId = ob.getInt("old");
					newId = ob.getInt("new");
					NappeDetail.changeId(oldId, newId);
				}

				result = ids.getJSONArray("CableNappe");
				for (int j = 0; j < result.length(); j++) {
					ob = result.getJSONObject(j);
					oldId = ob.getInt("old");
					newId = ob.getInt("new");
					CableNappe.changeId(oldId, newId);
				}

				result = ids.getJSONArray("Equipement");
				for (int j = 0; j < result.length(); j++) {
					ob = result.getJSONObject(j);
					oldId = ob.getInt("old");
					newId = ob.getInt("new");
					Equipement.changeId(oldId, newId);
				}

				// Cleared and saved only after all mappings are applied, so an error at any
				// earlier step leaves the record flagged for the retry.
				supportLight.isUpdated = false;
				supportLight.saveToDb(true);

				tryForAnotherSync = 0;
			} catch (JSONException e) {
				ControllerActivity.createLogFile("AsyncOfflineExportDatas", e);
				e.printStackTrace();
				tryForAnotherSync++;
			} catch (Exception e) {
				ControllerActivity.createLogFile("AsyncOfflineExportDatas", e);
				e.printStackTrace();
				tryForAnotherSync++;
			}

			// Trace: the first failure sets the counter to 1, publishes the warning, and
			// decrements i so the loop's i++ lands on the same index again after a one-second
			// sleep. The fifth failure in a row reaches 5, so the record is added to the failed
			// list, the counter is reset and the loop moves on. Each record thus gets at most five
			// attempts.
			if (tryForAnotherSync >= 5) {
				failedExport.add(supportLight);
				tryForAnotherSync = 0;
			} else if (tryForAnotherSync > 0) {
				publishProgress(PROGRESS_NO_WEB_ACCESS, i, nbSupports);
				i--;
				try {
					// Blocks only the background thread, so the dialog stays responsive between
					// retries.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					ControllerActivity.createLogFile("AsyncOfflineExportDatas",
							e);
					e.printStackTrace();
				}
			}
		}

		// Fills the bar before the CRIT phase switches the message and the maximum.
		publishProgress(PROGRESS_SUPPORT, nbSupports, nbSupports);
		// Starts the CRIT phase with a fresh count of failures in a row.
		tryForAnotherSync = 0;

		ArrayList<CritLight> failedExportCrits = new ArrayList<CritLight>();

		int nbCrits = db.projet.crits.length;

		// Same send, retry and give-up scheme as the support loop, but only the "Crit" id pairs
		// are applied.
		for (int i = 0; i < nbCrits; i++) {
			publishProgress(PROGRESS_CRIT, i, nbCrits);
			CritLight critLight = db.projet.crits[i];

			try {
				if (!critLight.isUpdated) {
					continue;
				}
				Crit crit = Crit.getByIdFromDb(critLight.id);
				if (crit == null) {
					continue;
				}

				String url = HttpUrl.syncCrit();
				JSONObject data = new JSONObject()
						.put("projet", db.projet.toJson())
						.put("crit", crit.toJson());
				HttpClientParam params2 = new HttpClientParam(db, url,
						data);
				JSONObject answer = HttpClient.call(controller, params2);

				JSONObject ids = answer.getJSONObject("ids");
				new CritUploadPictures(controller, db, crit).refreshId(
						ids).start();
				JSONArray result = null;
				int oldId = -1;
				int newId = -1;
				JSONObject ob = null;

				result = ids.getJSONArray("Crit");
				for (int j = 0; j < result.length(); j++) {
					ob = result.getJSONObject(j);
					oldId = ob.getInt("old");
					newId = ob.getInt("new");
					Crit.changeId(oldId, newId);
				}

				critLight.isUpdated = false;
				critLight.saveToDb(true);

				tryForAnotherSync = 0;
			} catch (JSONException e) {
				ControllerActivity.createLogFile("AsyncOfflineExportDatas", e);
				e.printStackTrace();
				tryForAnotherSync++;
			} catch (Exception e) {
				ControllerActivity.createLogFile("AsyncOfflineExportDatas", e);
				e.printStackTrace();
				tryForAnotherSync++;
			}

			if (tryForAnotherSync >= 5) {
				failedExportCrits.add(critLight);
				tryForAnotherSync = 0;
			} else if (tryForAnotherSync > 0) {
				publishProgress(PROGRESS_NO_WEB_ACCESS, i, nbCrits);
				i--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					ControllerActivity.createLogFile("AsyncOfflineExportDatas",
							e);
					e.printStackTrace();
				}
			}
		}

		publishProgress(PROGRESS_CRIT, nbCrits, nbCrits);

		// Saves the project once both loops are done, including records that failed.
		db.projet.saveToDb(true);
		// Turns the failed lists into arrays for the result; they are empty when every record
		// synced.
		SupportLight[] supportLightError = failedExport.toArray(new SupportLight[0]);
		CritLight[] critLightError = failedExportCrits.toArray(new CritLight[0]);
		return new AsyncErrorDatas(supportLightError, critLightError);
	}

	@Override
	protected void onPreExecute() {
		// The dialog is built only once, cannot be cancelled, and shows a horizontal bar whose
		// numbers come from onProgressUpdate.
		if (dialog == null) {
			ControllerActivity controller = weakController.get();
			if(controller==null || controller.isFinishing()){
				return ;
			}

			@SuppressLint("InflateParams") TextView view = (NewTextView) controller
					.getLayoutInflater().inflate(R.layout.dialog_title_bar, null);
			view.setText("Syncronisation des données hors-connexion...");

			dialog = new ProgressDialog(controller,	android.R.style.Theme_DeviceDefault_Light_Dialog);

			dialog.setCustomTitle(view);
			dialog.setMessage("Synchronisation et sauvegarde...");
			// Shows the progress as "current / max", e.g. "3 / 10".
			dialog.setProgressNumberFormat("%1d / %2d");
			dialog.setCancelable(false);
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// An unknown kind keeps the previous message but still updates the bar's numbers.
		switch (progress[0]) {
		case PROGRESS_CRIT:
			dialog.setMessage("Synchronisation et sauvegarde des CRIT sur le serveur...");
			break;
		case PROGRESS_SUPPORT:
			dialog.setMessage("Synchronisation et sauvegarde des supports sur le serveur...");
			break;
		case PROGRESS_NO_WEB_ACCESS:
			dialog.setMessage("Problème de synchronisation (Perte de connexion, support corrompu...)");
			break;
		}

		dialog.setProgress(progress[1]);
		dialog.setMax(progress[2]);

	}

	@Override
	protected void onPostExecute(AsyncErrorDatas list) {
		// Dismiss is guarded because Android can throw IllegalArgumentException when the dialog's
		// window is no longer attached.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		dialog = null;
		// If the activity is gone, neither the question nor the error dialog is shown.
		final ControllerActivity controller = weakController.get();
		if(controller==null || controller.isFinishing()){
			return ;
		}

		// Asked whatever the outcome. OUI starts AsyncOfflineExit on the current Database
		// instance. NON opens the support search page, titled with the project name and operator
		// name, and only does so while a project is loaded.
		new ListingView(controller)
		.addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Database db = Database.getInstance();
				new AsyncOfflineExit(controller).execute(db);
			}
		})
		.addItem("NON", android.R.drawable.ic_menu_close_clear_cancel,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Database db = Database.getInstance();
						if (db.projet != null) {
							controller
							.loadPage(new Parameter(
									"supports.search.table.SupportSearchTable",
									"default",
									new String[] {},
									""
											+ db.projet.Nom
											+ ", "
											+ db.projet
											.getOperateur().nom
											+ " > Rechercher un support", false));
						}
					}
				})
				.show("La synchronisation a été effectuée ! Vos modifications de supports ont été sauvegardées sur le serveur ! Voulez-vous quitter le mode hors-connexion ?");

		// Null only when doInBackground returned early.
		if (list != null) {
			SupportLight[] slight = list.getSupportsLight();
			CritLight[] clight = list.getCritsLight();
			StringBuilder builder = new StringBuilder();
			if (slight.length > 0) {
				StringBuilder msg = new StringBuilder();
				for (SupportLight sl : slight) {
					// Each label is preceded by ", " and substring(2) later drops the leading two
					// characters, so labels X and Y become ", X, Y" and then "X, Y". The block
					// runs only when the array is non-empty, so the string is never shorter than
					// two characters.
					msg.append(", ");
					if (sl == null) {
						msg.append("SUPPORT INTROUVABLE");
					} else {
						if (sl.supportType == null) {
							msg.append("TYPE INCONNU ");
						} else {
							msg.append(sl.supportType.nom);
							msg.append(" ");
						}
						if (sl.ville == null) {
							msg.append("VILLE INCONNU");
						} else {
							msg.append(sl.ville.id);
						}
						msg.append("-");
						msg.append(sl.numero);
					}
				}
				builder.append("/!\\ ATTENTION /!\\ Impossible de synchroniser les supports suivant : ");
				builder.append(msg.toString().substring(2));
				builder.append(".");
			}

			if (clight.length > 0) {
				StringBuilder msg = new StringBuilder();
				for (CritLight cl : clight) {
					msg.append(", ");
					if (cl == null) {
						msg.append("CRIT INTROUVABLE");
					} else {
						// CRIT label is its type, " : ", then the city id, or a placeholder when
						// the city is missing.
						msg.append(cl.type);
						msg.append(" : ");
						if (cl.ville == null) {
							msg.append("VILLE INCONNU");
						} else {
							msg.append(cl.ville.id);
						}
					}
				}
				builder.append("/!\\ ATTENTION /!\\ Impossible de synchroniser les CRIT suivant : ");
				builder.append(msg.toString().substring(2));
				builder.append(".");
			}

			// The support and CRIT sections are appended one after the other into a single
			// message.
			if (slight.length > 0 || clight.length > 0) {
				controller.createErrorDialog(
						"/!\\ ATTENTION /!\\ Des erreurs sont survenues !",
						builder.toString());
			}

		}

	}

}
