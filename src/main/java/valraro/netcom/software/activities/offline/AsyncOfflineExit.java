/*
 * Leaves offline mode on a background thread. It asks the server to unlock the user, then empties
 * the local tables one by one and clears the current project's offline flag. onPreExecute shows a
 * horizontal progress dialog. doInBackground reports each step with publishProgress as (phase,
 * current, max), and onProgressUpdate applies those values to the dialog. onPostExecute closes the
 * dialog and turns the returned status code into a success or error dialog. The activity is held
 * weakly and checked before each use.
 */
package valraro.netcom.software.activities.offline;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import java.lang.ref.WeakReference;

import lib.controller.Parameter;
import lib.database.Administrateur;
import lib.database.AerienBalType;
import lib.database.ChambreEtat;
import lib.database.ChambreProfondeur;
import lib.database.ComplNumVoie;
import lib.database.Crit;
import lib.database.CritType;
import lib.database.Database;
import lib.database.Diametre;
import lib.database.DiametreTube;
import lib.database.EquipementType;
import lib.database.MasqueBalType;
import lib.database.MasqueNom;
import lib.database.NappeNom;
import lib.database.Operateur;
import lib.database.PoteauBoitierOptique;
import lib.database.PoteauModele;
import lib.database.PoteauModeleType;
import lib.database.PoteauNappeArmement;
import lib.database.PoteauOrientation;
import lib.database.PoteauReseau;
import lib.database.PoteauRtAppuiStrategique;
import lib.database.PoteauRtEtat;
import lib.database.PoteauRtForcerCableBranchement;
import lib.database.PoteauRtInaccessibiliteVehicule;
import lib.database.PoteauRtMilieuEnvironnant;
import lib.database.PoteauRtVoisinageElectrique;
import lib.database.Projet;
import lib.database.ProjetEtat;
import lib.database.ProjetTypeCable;
import lib.database.ProjetTypeCableType;
import lib.database.ReservationType;
import lib.database.Situation;
import lib.database.Support;
import lib.database.SupportBalType;
import lib.database.SupportLight;
import lib.database.SupportType;
import lib.database.TypeCable;
import lib.database.TypeCommande;
import lib.database.TypeVoie;
import lib.database.Ville;
import lib.form.NewTextView;

import org.json.JSONObject;

import utils.http.HttpClient;
import utils.http.HttpClientParam;
import utils.http.HttpUrl;

public class AsyncOfflineExit extends AsyncTask<Database, Integer, Integer> {
  /**
   * Weak, so the task does not keep the activity alive. Each phase re-reads it and stops if it is
   * null or finishing.
   */
  protected WeakReference<ControllerActivity> weakController;
  /**
   * Built once in onPreExecute and set back to null in onPostExecute.
   */
  protected ProgressDialog dialog;
  
  /**
   * Status codes returned by doInBackground and matched in onPostExecute.
   */
  protected static final int SUCCESS = 1;
  protected static final int ERROR_DATABASE = 2;
  protected static final int ERROR_CONTROLLER = 3;
  protected static final int ERROR_UNLOCK_USER = 4;
  
  /**
   * First value of each progress triple; it picks the message shown in the dialog.
   */
  protected static final int PROGRESS_SUPPORT = 1;
  protected static final int PROGRESS_DELETE = 2;
  
  public AsyncOfflineExit(ControllerActivity controller) {
    this.weakController = new WeakReference<ControllerActivity>(controller);
  }
  
  @Override
  protected Integer doInBackground(Database... dbs) {
    // With no Database argument the task ends here, before any network call.
    if (dbs.length == 0) {
      return ERROR_DATABASE;
    }
    
    Database db = dbs[0];
    // The activity is needed by HttpClient.call, so a missing or finishing one ends the task with
    // ERROR_CONTROLLER.
    ControllerActivity controller = this.weakController.get();
    if (controller == null || controller.isFinishing()) {
      return ERROR_CONTROLLER;
    }
    
    // On déverrouille son utilisateur
    JSONObject result = HttpClient.call(
      controller,
      new HttpClientParam(
        db,
        HttpUrl.unlockuser(),
        new JSONObject()
      )
    );
    
    int currentTable = 0;
    // Equals the 40 tables deleted below. currentTable goes from 0 to 40: the first report is
    // 0/40, the one just before AerienBalType is 39/40, and the final one after it is 40/40.
    int deleteMax = 40;
    
    // Only the presence of the "success" key is checked, not its value. On failure nothing has
    // been deleted yet, so the local offline data stays intact.
    if (result == null || !result.has("success")) {
      return ERROR_UNLOCK_USER;
    }
    
    // DELETE OFFLINE
    this.publishProgress(PROGRESS_DELETE, currentTable, deleteMax);
    Projet.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    SupportLight.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    Support.deleteAllFromDb();
    
    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    Crit.deleteAllFromDb();
    
    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    Operateur.deleteAllFromDb();
    
    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    Administrateur.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    Situation.deleteAllFromDb();
    
    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    ComplNumVoie.deleteAllFromDb();
    
    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    TypeVoie.deleteAllFromDb();
    
    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    ChambreProfondeur.deleteAllFromDb();
    
    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    MasqueNom.deleteAllFromDb();
    
    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    Diametre.deleteAllFromDb();
    
    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    DiametreTube.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    TypeCable.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    Ville.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    ProjetEtat.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    TypeCommande.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    SupportType.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    PoteauReseau.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    ReservationType.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    NappeNom.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    EquipementType.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    PoteauModeleType.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    PoteauModele.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    ProjetTypeCableType.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    ProjetTypeCable.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    PoteauRtEtat.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    PoteauRtForcerCableBranchement.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    PoteauOrientation.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    PoteauNappeArmement.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    PoteauRtMilieuEnvironnant.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax); 
    PoteauRtVoisinageElectrique.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    PoteauRtAppuiStrategique.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    PoteauRtInaccessibiliteVehicule.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    PoteauBoitierOptique.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    CritType.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    ChambreEtat.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);  
    SupportBalType.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    MasqueBalType.deleteAllFromDb();

    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    AerienBalType.deleteAllFromDb();
    
    this.publishProgress(PROGRESS_DELETE, ++currentTable, deleteMax);
    // The flag is on the in-memory project and is cleared only after every table is emptied. The
    // null check lets the task finish when no project is loaded.
    if (db.projet != null) {
      db.projet.isOffline = false;
    }
    
    
    return SUCCESS;
  }
  
  @Override
  protected void onPreExecute() {
    // If a dialog already exists, it is reused instead of stacking a second one.
    if (this.dialog != null) {
      return;
    }
    
    ControllerActivity controller = this.weakController.get();
    // No dialog is built for a missing or finishing activity.
    if (controller == null || controller.isFinishing()) {
      return;
    }
    
    // The custom title is inflated from a layout and cast to NewTextView, so that layout's root
    // must be a NewTextView.
    NewTextView newDialogTitle = (NewTextView) controller.getLayoutInflater().inflate(R.layout.dialog_title_bar, null);
    newDialogTitle.setText("Traitement des donn\u00e9es hors-connexion...");
    
    this.dialog = new ProgressDialog(controller, android.R.style.Theme_DeviceDefault_Light_Dialog);
    this.dialog.setCustomTitle(newDialogTitle);
    this.dialog.setMessage("Traitement en cours...");
    // Shows the counts as, for example, "12 / 40".
    this.dialog.setProgressNumberFormat("%1d / %2d");
    // The dialog cannot be dismissed by the user; only onPostExecute closes it.
    this.dialog.setCancelable(false);
    this.dialog.setIndeterminate(false);
    this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    
    this.dialog.show();
  }
  
  @Override
  protected void onProgressUpdate(Integer... progress) {
    // Any other phase value leaves the current message unchanged.
    switch (progress[0]) {
      case PROGRESS_DELETE:
        this.dialog.setMessage("Suppression des donn\u00e9es hors-connexion...");
        break;
      case PROGRESS_SUPPORT:
        this.dialog.setMessage("Synchronisation et sauvegarde des supports...");
        break;
    }
    
    // progress[1] is the current count and progress[2] the maximum.
    this.dialog.setProgress(progress[1]);
    this.dialog.setMax(progress[2]);
  }
  
  @Override
  protected void onPostExecute(Integer status) {
    // Dismissed before the activity check, so the dialog closes even when the activity is
    // finishing.
    if (this.dialog != null) {
      this.dialog.dismiss();
    }
    this.dialog = null;
    
    ControllerActivity controller = this.weakController.get();
    if (controller == null || controller.isFinishing()) {
      return;
    }
    
    switch (status) {
      case SUCCESS:
        Database db = Database.getInstance();
        
        controller.createSuccessDialog("Succ\u00e8s !",
          "Le mode hors-connexion a \u00e9t\u00e9 d\u00e9sactiv\u00e9 avec succ\u00e8s."
        );
        
        // The search page opens only when a project is loaded. Its title is built from the project
        // name and the operator name.
        if (db.projet != null) {
            controller.loadPage(new Parameter(
              "supports.search.table.SupportSearchTable",
              "default",
              new String[0],
              db.projet.Nom + ", " + db.projet.getOperateur().nom + " > Rechercher un support",
              false
            ));
        }
        break;
        
      // Both codes share one message. ERROR_CONTROLLER can still reach here when the activity came
      // back before onPostExecute.
      case ERROR_DATABASE:
      case ERROR_CONTROLLER:
        controller.createErrorDialog("Erreur !",
          "Un probl\u00e8me est survenu. Impossible de quitter le mode connexion. Veuillez r\u00e9essayer."
        );
        break;
        
      // Reached when the unlock request gives no usable answer; the local data was not touched.
      case ERROR_UNLOCK_USER:
        controller.createErrorDialog("Impossible de quitter le mode hors connexion.",
          "L'application ne parvient pas \u00e0 communiquer avec le serveur. Impossible de quitter le mode hors connexion, veuillez r\u00e9essayer."
        );
    }
  }
}
