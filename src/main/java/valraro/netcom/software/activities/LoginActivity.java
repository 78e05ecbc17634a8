/*
 * Shows the login form, or skips it when a project was already selected from the local database
 * and restores that session offline instead. On submit, onButtonClick stores the credentials on
 * the shared Database user and starts an asynchronous request whose callback passes the server
 * reply to SyncJson. SyncJson reads auth_error to choose a dialog and checks the app version the
 * server requires. It then fills the Database singleton's reference tables from the reply before
 * opening the project search page.
 */
package valraro.netcom.software.activities;

import android.view.View;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;
import valraro.netcom.software.activities.offline.AsyncOfflineRestoreSession;

import lib.controller.MyActivity;
import lib.controller.Parameter;
import lib.database.Database;
import lib.database.Projet;
import lib.form.NewButton;
import lib.form.NewEditText;

import org.json.JSONObject;

import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

public class LoginActivity extends MyActivity {
	
	/**
	 * Anonymous listeners use this field to reach the activity, because inside them this refers to
	 * the listener itself.
	 */
	public final LoginActivity thiss = this;
	
	public LoginActivity(ControllerActivity act) { super(act); }

	@Override
	public void onCreate() {
		// A project already chosen locally means the login form is never built: the offline
		// restore task takes over and the return ends onCreate here.
		if (Projet.hasSelectedFromDb()) {
			Database database = Database.getInstance();
			new AsyncOfflineRestoreSession(Controller).execute(database);
			return;
		}
		
		Controller.getActionBar().hide();
		// The session counter is set back to zero each time the login form is shown fresh.
		Controller.TimeSession = 0L;
		
		Controller.setContentView(R.layout.connexion_form);
		((NewButton) Controller.findViewById(R.id.connexion_validation)).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { thiss.onButtonClick(); } });
	}
	
	
	/**
	 * Both fields must be non-empty; otherwise an error dialog is shown and no request is sent.
	 */
	public void onButtonClick() {
		NewEditText Login	= (NewEditText) Controller.findViewById(R.id.connexion_login);
		NewEditText Password = (NewEditText) Controller.findViewById(R.id.connexion_password);
		int loginLength = Login.getText().length();
		int passwordLength = Password.getText().length();
		if (loginLength > 0 && passwordLength > 0) {
			Database database = Database.getInstance();
			// The credentials go only into database.User. The params object stays empty, and the
			// database itself is handed to HttpClientAsyncParam along with the login URL.
			database.User.setUserLogin(Login.getText().toString(), Password.getText().toString());
			JSONObject params = new JSONObject();
			// A failure while starting the request is logged and printed, but no dialog is shown
			// to the user.
			try { new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(database, HttpUrl.connexion(), params, new HttpClientOnFinishProcess() { @Override public void OnFinishProcess(JSONObject json) { SyncJson(json); } })); } catch (Exception e) { ControllerActivity.createLogFile("LoginActivity", e); e.printStackTrace(); }
		} else {
			Controller.createErrorDialog("Erreur", "Les Champs Login et Password doivent être complétés.");
		}
	}
	
	public void SyncJson(JSONObject json) {
		try {
			// An auth_error of 1 means wrong credentials, 2 means already connected, and any other
			// value counts as success. A missing key makes get throw, which falls into the catch
			// and shows the generic failure dialog.
			if (json.get("auth_error").toString().equalsIgnoreCase("1")) {
				Controller.wrongUserPasswordDialog();
			} else if (json.get("auth_error").toString().equalsIgnoreCase("2")) {
				Controller.alreadyConnectedDialog();
			} else {
				Database database = Database.getInstance();
				
				// Server requires a newer app version
				if (Controller.getResources().getInteger(R.integer.app_version_code) < json.getInt("app_version")) {
					// For example, a local app_version_code of 5 against a server app_version of 6
					// takes this branch, and nothing from the reply is stored.
					Controller.newAppVersion();
				} else {
					// Each call reads a required key, and getJSONArray throws if that key is
					// absent. Because the calls run in order, the tables filled before the missing
					// key stay loaded, while the page switch at the end is skipped.
					database.User.fromJson(json.getJSONObject("administrateur"));
					database.OperateurFromArrayJson(json.getJSONArray("operateur"));
					database.SituationFromArrayJson(json.getJSONArray("situation"));
					database.ComplNumVoieFromArrayJson(json.getJSONArray("complnumvoie"));
					database.TypeVoieFromArrayJson(json.getJSONArray("typevoie"));
					database.ProfondeurFromArrayJson(json.getJSONArray("profondeur"));
					database.MasqueNomFromArrayJson(json.getJSONArray("masquenom"));
					database.DiametreFromArrayJson(json.getJSONArray("diametre"));
					database.DiametreTubeFromArrayJson(json.getJSONArray("diametretube"));
					database.TypeCableFromArrayJson(json.getJSONArray("typecable"));
					database.VilleFromArrayJson(json.getJSONArray("ville"));
					database.ProjetEtatFromArrayJson(json.getJSONArray("projet_etat"));
					database.TypeCommandeFromArrayJson(json.getJSONArray("type_commande"));
					database.SupportTypeFromArrayJson(json.getJSONArray("support_type"));
					database.PoteauModeleTypeFromArrayJson(json.getJSONArray("poteau_modeles_type"));
					database.PoteauModeleFromArrayJson(json.getJSONArray("poteau_modeles"));
					database.PoteauReseauFromArrayJson(json.getJSONArray("poteau_reseau"));
					database.ReservationTypeFromArrayJson(json.getJSONArray("reservation_type"));
					database.NappeNomFromArrayJson(json.getJSONArray("nappe_nom"));
					database.ProjetTypeCableTypeFromArrayJson(json.getJSONArray("projets_type_cable_type"));
					database.ProjetTypeCableFromArrayJson(json.getJSONArray("projets_type_cable"));
					database.ChambreEtatFromArrayJson(json.getJSONArray("chambre_etat"));
					database.PoteauRtEtatFromArrayJson(json.getJSONArray("poteau_rt_etat"));
					database.PoteauRtVisuelFromArrayJson(json.getJSONArray("poteau_rt_visuel"));
					database.PoteauRtMilieuEnvironnantFromArrayJson(json.getJSONArray("poteau_rt_milieu_environnant"));
					database.PoteauRtVoisinageElectriqueFromArrayJson(json.getJSONArray("poteau_rt_voisinage_electrique"));
					database.PoteauRtAppuiStrategiqueFromArrayJson(json.getJSONArray("poteau_rt_appui_strategique"));
					database.PoteauRtInaccessibiliteVehiculeFromArrayJson(json.getJSONArray("poteau_rt_inaccessible_vehicule"));
					database.PoteauRtForcerCableBranchementFromArrayJson(json.getJSONArray("poteau_rt_forcer_cable_branchement"));
					database.PoteauBoitierOptiqueFromArrayJson(json.getJSONArray("poteau_boitier_optique"));
					database.PoteauOrientationFromArrayJson(json.getJSONArray("poteau_orientation"));
					database.PoteauNappeArmementFromArrayJson(json.getJSONArray("poteau_nappe_armement"));
					database.EquipementTypeFromArrayJson(json.getJSONArray("equipements_type"));
					database.SupportBalTypeFromArrayJson(json.getJSONArray("support_bal_type"));
					database.MasqueBalTypeFromArrayJson(json.getJSONArray("masque_bal_type"));
					database.AerienBalTypeFromArrayJson(json.getJSONArray("aerien_bal_type"));
					database.CritTypeFromArrayJson(json.getJSONArray("crit_type"));
					
					// This is reached only after every table above has loaded. It opens the
					// project search page with an empty parameter array, so no earlier criteria
					// are restored.
					Controller.loadPage(new Parameter("Projet", "default", new String[0], "Rechercher un projet", true));
				}
			}
		} catch (Exception e) { 
			ControllerActivity.createLogFile("LoginActivity", e);
			e.printStackTrace();
			// Any exception from parsing or loading, including a missing key, ends here with the
			// same retry dialog.
			Controller.createErrorDialog("Erreur", "La connexion a échoué. Veuillez réessayer.");
		}
	}
}
