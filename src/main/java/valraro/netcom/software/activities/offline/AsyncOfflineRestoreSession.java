/*
 * Rebuilds the in-memory session from data saved earlier for offline use. On a background thread
 * it reloads the reference tables into the given Database from local storage, then restores the
 * selected project and clears the current support and crit. A non-cancelable progress dialog
 * follows the two phases through Integer triplets of phase code, current step and maximum. When
 * the work is done and the activity is still alive, it opens the support search page for the
 * restored project; with no project restored, no page is opened.
 */
package valraro.netcom.software.activities.offline;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import java.lang.ref.WeakReference;

import lib.controller.Parameter;
import lib.database.Database;
import lib.database.Projet;
import lib.form.NewTextView;

/**
 * Input is the Database to fill; progress is reported as (phase, current, max), and there is no
 * result.
 */
public class AsyncOfflineRestoreSession extends AsyncTask<Database, Integer, Void>{

    /**
     * Built in onPreExecute only when the activity is alive, which is why onProgressUpdate checks
     * it for null before use.
     */
    protected ProgressDialog dialog;
    /**
     * Held weakly so a closed activity can be collected while the task runs; each step checks it
     * again.
     */
    protected WeakReference<ControllerActivity> weakController;
    
    /**
     * Phase codes sent as progress[0] to choose the dialog message.
     */
    protected static final int PROGRESS_GENERAL = 1;
    protected static final int PROGRESS_PROJET = 2;
    
    public AsyncOfflineRestoreSession(ControllerActivity _controller) {
	weakController = new WeakReference<ControllerActivity>(_controller);
    }

    @Override
    protected Void doInBackground(Database... params) {
	if(params.length == 0){
	    return null;
	}

	ControllerActivity controller = weakController.get();
	// With the activity gone or finishing, nothing is loaded, and onPostExecute would skip opening
	// the page as well.
	if(controller == null || controller.isFinishing()){
	    return null;
	}

	Database db = params[0];

	// General
	int count = 0;
	// The same 37 reference tables saved when offline mode is set up are read back here, the
	// administrateur first. One step before each load and a final step take the bar from 0 / 37 to
	// 37 / 37.
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineAdministrateur();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineOperateur();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineSituation();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineComplNumVoie();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineTypeVoie();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineProfondeur();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineMasqueNom();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineDiametre();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineDiametreTube();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineTypeCable();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineVille();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineProjetEtat();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineTypeCommande();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineSupportType();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflinePoteauReseau();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineReservationType();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineNappeNom();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineEquipementType();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflinePoteauModeleType();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflinePoteauModele();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineProjetTypeCableType();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineProjetTypeCable();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflinePoteauRtEtat();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflinePoteauRtVisuel();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflinePoteauRtForcerCableBranchement();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflinePoteauOrientation();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflinePoteauNappeArmement();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflinePoteauRtMilieuEnvironnant();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflinePoteauRtVoisinageElectrique();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflinePoteauRtAppuiStrategique();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflinePoteauRtInaccessibiliteVehicule();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflinePoteauBoitierOptique();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineCritType();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineChambreEtat();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineSupportBalType();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineMasqueBalType();
	publishProgress(PROGRESS_GENERAL, count++, 37);
	db.getOfflineAerienBalType();
	publishProgress(PROGRESS_GENERAL, count++, 37);

	// Projet
	count = 0;
	publishProgress(PROGRESS_PROJET, count++, 1);
	// The current support and crit are cleared before the project is replaced, so no selection
	// from an earlier session stays attached to the restored project.
	db.support = null;
	db.crit = null;
	// onPostExecute opens the search page only when db.projet is non-null after this call.
	db.projet = Projet.getSelectedFromDb();
	publishProgress(PROGRESS_PROJET, count++, 1);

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
	    viewTitle.setText("Restauration du mode hors-connexion...");
	    dialog = new ProgressDialog(controller, android.R.style.Theme_DeviceDefault_Light_Dialog);
	    dialog.setCustomTitle(viewTitle);
	    dialog.setMessage("R\u00e9cup\u00e9ration des donn\u00e9es...");
	    dialog.setProgressNumberFormat("%1d / %2d");
	    dialog.setCancelable(false);
	    dialog.setIndeterminate(false);
	    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    dialog.show();
	}
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
	if(dialog == null){
	    return;
	}
	switch(progress[0]){
	case PROGRESS_GENERAL :
	    dialog.setMessage("R\u00e9cup\u00e9ration des donn\u00e9es de l'application...");
	    break;
	case PROGRESS_PROJET :
	    dialog.setMessage("R\u00e9cup\u00e9ration du projet...");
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
	// Cleared even when no dialog was created, so the field is null after the task in both cases.
	dialog = null;

	ControllerActivity controller = weakController.get();
	if(controller == null || controller.isFinishing()){
	    return;
	}
	// Reads the singleton and builds the page title from the project's Nom and its operateur's
	// nom. For example, project "P1" with operateur "Op" gives "P1, Op > Rechercher un support".
	Database db = Database.getInstance();
	if(db.projet != null){
	    controller.loadPage(new Parameter(
	    "supports.search.table.SupportSearchTable",
	    "default",
	    new String[0],
	    db.projet.Nom + ", " +
	    db.projet.getOperateur().nom + " > Rechercher un support",
	    true));
	}
    }
}
