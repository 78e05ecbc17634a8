/*
 * Prepares offline mode by copying server data into the local database on a background thread,
 * while a non-cancelable progress dialog follows each phase. doInBackground first stores the
 * reference tables and replaces the stored project. It then empties the support and crit tables
 * and refills them one item at a time with full records fetched over HTTP, retrying an item after
 * a one-second pause when its fetch fails. Each publishProgress call sends a phase code, a current
 * count and a maximum, which onProgressUpdate turns into a message and the bar. The project is
 * marked offline only at the very end, and onPostExecute then closes the dialog.
 */
package valraro.netcom.software.activities.offline;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import java.lang.ref.WeakReference;

import lib.database.Crit;
import lib.database.CritLight;
import lib.database.Database;
import lib.database.Projet;
import lib.database.Support;
import lib.database.SupportLight;
import lib.form.NewTextView;

import org.json.JSONException;
import org.json.JSONObject;

import utils.http.HttpClient;
import utils.http.HttpClientParam;
import utils.http.HttpUrl;

/**
 * Takes a Database as its only used parameter, reports progress as Integer triplets (phase code,
 * current, max) and returns no result.
 */
public class AsyncOfflineImportDatas extends AsyncTask<Database, Integer, Void>{

    /**
     * Created in onPreExecute, then dismissed and cleared in onPostExecute; it stays null if the
     * activity was already gone when the task started.
     */
    protected ProgressDialog dialog;
    /**
     * Held weakly so the task does not keep a finished activity alive; each callback reads it
     * again and stops once it is gone.
     */
    protected WeakReference<ControllerActivity> weakController;
    
    /**
     * Phase codes sent as progress[0]. The value -1 reports a failed fetch that is about to be
     * retried; the others pick the message for the current phase.
     */
    protected static final int PROGRESS_NO_WEB_ACCESS = -1;
    protected static final int PROGRESS_GENERAL = 1;
    protected static final int PROGRESS_PROJET = 2;
    protected static final int PROGRESS_SUPPORT = 3;
    protected static final int PROGRESS_CRIT = 4;

    public AsyncOfflineImportDatas(ControllerActivity _controller) {
	weakController = new WeakReference<ControllerActivity>(_controller);
    }

    @Override
    protected Void doInBackground(Database... params) {
	// With no Database there is nothing to save, and onPostExecute still runs and closes the
	// dialog.
	if(params.length == 0){
	    return null;
	}

	ControllerActivity controller = weakController.get();
	// The activity is needed below as the context for every HTTP call.
	if(controller == null || controller.isFinishing()){
	    return null;
	}

	Database db = params[0];

	// General
	int count = 0;
	// Each of the 37 reference tables below is preceded by one progress step, and the extra step
	// after the last one brings the bar to 37 / 37.
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineOperateur();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineSituation();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineComplNumVoie();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineTypeVoie();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineProfondeur();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineMasqueNom();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineDiametre();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineDiametreTube();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineTypeCable();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineVille();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineProjetEtat();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineTypeCommande();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineSupportType();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflinePoteauReseau();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineReservationType();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineNappeNom();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineEquipementType();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflinePoteauModeleType();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflinePoteauModele();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineProjetTypeCableType();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineProjetTypeCable();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflinePoteauRtEtat();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflinePoteauRtVisuel();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflinePoteauRtForcerCableBranchement();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflinePoteauOrientation();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflinePoteauNappeArmement();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflinePoteauRtMilieuEnvironnant();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflinePoteauRtVoisinageElectrique();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflinePoteauRtAppuiStrategique();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflinePoteauRtInaccessibiliteVehicule();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflinePoteauBoitierOptique();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineCritType();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineChambreEtat();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineSupportBalType();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineMasqueBalType();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineAerienBalType();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.saveOfflineAdministrateur();
	publishProgress(PROGRESS_GENERAL, count++, 37);

	// Projet
	count = 0;
	// The stored project is replaced, not merged: every project row is removed before db.projet is
	// written.
	Projet.deleteAllFromDb();
	publishProgress(PROGRESS_PROJET, count++, 1);
	db.projet.saveToDb(true);
	publishProgress(PROGRESS_PROJET, count++, 1);

	// Support
	SupportLight.deleteAllFromDb();
	// Together with the SupportLight rows just above, all support and crit rows are cleared, so
	// the two loops below refill empty tables.
	Support.deleteAllFromDb();
	CritLight.deleteAllFromDb();
	Crit.deleteAllFromDb();

	int i = 0;
	// Progress for this phase is the index of the support about to be fetched out of the total,
	// e.g. 3 / 10 while the fourth of ten is processed.
	int end = db.projet.supports.length;
	for(i = 0; i < end; i++){
	    publishProgress(PROGRESS_SUPPORT, i, end);
	    SupportLight supportLight = db.projet.supports[i];
	    // The light row is written before the fetch, so a retry writes it again.
	    supportLight.saveToDb(true);
	    try {
		// Requests the full support for this project id and support id. The reply must hold a
		// "support" object; otherwise a JSONException sends the loop to the retry path.
		Support support = new Support(HttpClient.call(controller, new HttpClientParam(db, HttpUrl.getSupport(), 
		new JSONObject()
		    .put("projet", db.projet.id)
		    .put("support", supportLight.id)
		)).getJSONObject("support"));
		support.saveToDb();
		// Success skips the retry code below and moves on to the next index.
		continue;
	    }
	    catch (JSONException e) {
		ControllerActivity.createLogFile("AsyncOfflineImportDatas", e);
		e.printStackTrace();
	    }
	    catch (Exception e) {
		ControllerActivity.createLogFile("AsyncOfflineImportDatas", e);
		e.printStackTrace();
	    }

	    // On failure, retry the same support after a pause
	    publishProgress(PROGRESS_NO_WEB_ACCESS, i--, end);
	    // The i-- in the call above reports the current index and then steps back one, so after
	    // this one-second pause the loop's i++ returns to the same support. With no retry limit,
	    // this phase ends only once every support has been fetched.
	    try {
		Thread.sleep(1000);
	    } catch (InterruptedException e) {
		ControllerActivity.createLogFile("AsyncOfflineImportDatas", e);
		e.printStackTrace();
	    }
	}
	publishProgress(PROGRESS_SUPPORT, end, end);

	// CRIT
	end = db.projet.crits.length;
	for(i = 0; i < end; i++){
	    publishProgress(PROGRESS_CRIT, i, end);
	    CritLight light = db.projet.crits[i];
	    // Crits flagged as deleted are neither stored nor fetched.
	    if(!light.isDeleted){
		light.saveToDb(true);
		try {
		    // Same request pattern as for supports, reading the "crit" object. Here only a
		    // JSONException triggers the pause and the retry of the same index.
		    Crit crit =  new Crit(HttpClient.call(controller,
		    new HttpClientParam(db, HttpUrl.getCrit(), new JSONObject()
			.put("projet", db.projet.id)
			.put("crit", light.id)
		    )).getJSONObject("crit"));
		    crit.saveToDb();
		} 
		catch (JSONException e) {
		    ControllerActivity.createLogFile("AsyncOfflineImportDatas", e);
		    e.printStackTrace();
		    publishProgress(PROGRESS_NO_WEB_ACCESS, i--, end);
		    try {
			Thread.sleep(1000);
		    } catch (InterruptedException ie) {
			ControllerActivity.createLogFile("AsyncOfflineImportDatas", ie);
			ie.printStackTrace();
		    }
		}
	    }
	}

	// Sent with an empty body once every support and crit has been stored; its reply is not used.
	HttpClient.call(controller, new HttpClientParam(db, HttpUrl.lockuser(), new JSONObject()));

	publishProgress(PROGRESS_CRIT, end, end);

	// Reached only after every phase has finished; the early returns at the top leave this flag
	// untouched.
	db.projet.isOffline = true;
	return null;
    }

    @Override
    protected void onPreExecute() {
	if(dialog == null){
	    ControllerActivity controller = weakController.get();
	    if(controller == null || controller.isFinishing()){
		return;
	    }

	    TextView viewTitle = (NewTextView) controller.getLayoutInflater().inflate(R.layout.dialog_title_bar, null);
	    viewTitle.setText("Mise en place du mode hors-connexion...");
	    dialog = new ProgressDialog(controller, android.R.style.Theme_DeviceDefault_Light_Dialog);
	    dialog.setCustomTitle(viewTitle);
	    dialog.setMessage("Synchronisation et sauvegarde...");
	    dialog.setProgressNumberFormat("%1d / %2d");
	    dialog.setCancelable(false);
	    dialog.setIndeterminate(false);
	    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    dialog.show();
	}
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
	// progress[0] only chooses the message; in this file every call also passes the current step
	// and the maximum as progress[1] and progress[2].
	switch(progress[0]){
	case PROGRESS_NO_WEB_ACCESS :
	    dialog.setMessage("Vous avez perdu votre connexion Internet...");
	    break;
	case PROGRESS_GENERAL :
	    dialog.setMessage("Synchronisation et sauvegarde des donn\u00e9es de l'application...");
	    break;
	case PROGRESS_PROJET :
	    dialog.setMessage("Synchronisation et sauvegarde du projet...");
	    break;
	case PROGRESS_SUPPORT :
	    dialog.setMessage("Synchronisation et sauvegarde des supports...");
	    break;
	case PROGRESS_CRIT :
	    dialog.setMessage("Synchronisation et sauvegarde des CRIT...");
	    break;
	}
	dialog.setProgress(progress[1]);
	dialog.setMax(progress[2]);
    }

    @Override
    protected void onPostExecute(Void result) {
	if(dialog != null){
	    dialog.dismiss();
	}
	dialog = null;
	// The page's menu is rebuilt, now for the offline project
	ControllerActivity controller = weakController.get();
	if(controller != null){
	    controller.invalidateOptionsMenu();
	}
    }
}
