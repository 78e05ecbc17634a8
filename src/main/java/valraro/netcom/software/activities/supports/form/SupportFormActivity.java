package valraro.netcom.software.activities.supports.form;

import android.widget.LinearLayout;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;
import valraro.netcom.software.activities.offline.AsyncOfflineLoadSupport;
import valraro.netcom.software.activities.offline.OnOfflineLoadSupport;

import lib.aerien.AerienForm;
import lib.bal.Adductions;
import lib.controller.MyActivity;
import lib.database.Database;
import lib.database.Support;
import lib.database.SupportLight;
import lib.database.sqlite.SQLiteHelper;
import lib.form.ImgView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.form.Onglets;
import lib.masque.MasqueForm;
import lib.rosace.Rosace;
import org.json.JSONObject;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

public class SupportFormActivity extends MyActivity {

	// PROPERTIES

	public static final int CHAMBRE_PHOTOS_IMPLANTATION = 2;
	/**
	 * All photo codes must stay distinct across groups. Each group has its own range: chambre 1 to
	 * 8, masque 101 to 114, poteau 201 to 212, aérien 301 to 314 and flèches 401 to 414.
	 */
	public static final int CHAMBRE_PHOTOS_DESSUS = 1;
	public static final int CHAMBRE_PHOTOS_1 = 3;
	public static final int CHAMBRE_PHOTOS_2 = 4;
	public static final int CHAMBRE_PHOTOS_3 = 5;
	public static final int CHAMBRE_PHOTOS_4 = 6;
	public static final int CHAMBRE_PHOTOS_5 = 7;
	public static final int CHAMBRE_PHOTOS_6 = 8;


	public static final int AERIEN_PHOTOS_1 = 301;
	public static final int AERIEN_PHOTOS_2 = 302;
	public static final int AERIEN_PHOTOS_3 = 303;
	public static final int AERIEN_PHOTOS_4 = 304;
	public static final int AERIEN_PHOTOS_5 = 305;
	public static final int AERIEN_PHOTOS_6 = 306;
	public static final int AERIEN_PHOTOS_7 = 307;
	public static final int AERIEN_PHOTOS_8 = 308;
	public static final int AERIEN_PHOTOS_9 = 309;
	public static final int AERIEN_PHOTOS_10 = 310;
	public static final int AERIEN_PHOTOS_11 = 311;
	public static final int AERIEN_PHOTOS_12 = 312;
	public static final int AERIEN_PHOTOS_13 = 313;
	public static final int AERIEN_PHOTOS_14 = 314;
	public static final int AERIEN_FLECHES_PHOTOS_1 = 401;
	public static final int AERIEN_FLECHES_PHOTOS_2 = 402;
	public static final int AERIEN_FLECHES_PHOTOS_3 = 403;
	public static final int AERIEN_FLECHES_PHOTOS_4 = 404;
	public static final int AERIEN_FLECHES_PHOTOS_5 = 405;
	public static final int AERIEN_FLECHES_PHOTOS_6 = 406;
	public static final int AERIEN_FLECHES_PHOTOS_7 = 407;
	public static final int AERIEN_FLECHES_PHOTOS_8 = 408;
	public static final int AERIEN_FLECHES_PHOTOS_9 = 409;
	public static final int AERIEN_FLECHES_PHOTOS_10 = 410;
	public static final int AERIEN_FLECHES_PHOTOS_11 = 411;
	public static final int AERIEN_FLECHES_PHOTOS_12 = 412;
	public static final int AERIEN_FLECHES_PHOTOS_13 = 413;
	public static final int AERIEN_FLECHES_PHOTOS_14 = 414;

	public static final int MASQUE_PHOTOS_1 = 101;
	public static final int MASQUE_PHOTOS_2 = 102;
	public static final int MASQUE_PHOTOS_3 = 103;
	public static final int MASQUE_PHOTOS_4 = 104;
	public static final int MASQUE_PHOTOS_5 = 105;
	public static final int MASQUE_PHOTOS_6 = 106;
	public static final int MASQUE_PHOTOS_7 = 107;
	public static final int MASQUE_PHOTOS_8 = 108;
	public static final int MASQUE_PHOTOS_9 = 109;
	public static final int MASQUE_PHOTOS_10 = 110;
	public static final int MASQUE_PHOTOS_11 = 111;
	public static final int MASQUE_PHOTOS_12 = 112;
	public static final int MASQUE_PHOTOS_13 = 113;
	public static final int MASQUE_PHOTOS_14 = 114;

	public static final int POTEAU_PHOTOS_1 = 201;
	public static final int POTEAU_PHOTOS_2 = 202;
	public static final int POTEAU_PHOTOS_3 = 203;
	public static final int POTEAU_PHOTOS_4 = 204;
	public static final int POTEAU_PHOTOS_5 = 205;
	public static final int POTEAU_PHOTOS_6 = 206;
	public static final int POTEAU_PHOTOS_7 = 207;
	public static final int POTEAU_PHOTOS_8 = 208;
	public static final int POTEAU_PHOTOS_9 = 209;
	public static final int POTEAU_PHOTOS_10 = 210;
	public static final int POTEAU_PHOTOS_11 = 211;
	public static final int POTEAU_PHOTOS_12 = 212;
	
	public AerienForm AerienForm[];
	public MasqueForm MasqueForm[];
	public Adductions Adductions;
	public Rosace Rosace;
	public ImgView[] Photos;

	public Onglets Onglets;
	public LinearLayout ReservationLinearLayout;
	public LinearLayout EquipementLinearLayout;
	public LinearLayout MasqueLinearLayout;
	private NewTextView VilleNewTextView;
	private NewEditText VoieEditText;
	private NewEditText NumeroEditText;
	private NewSpinner TypeVoieSpinner;
	private NewSpinner ComplNumVoieSpinner;
	private NewEditText NumVoieEditText;
	private NewButton AddressButton;
	private NewImageButton GPSButton;
	private NewTextView GPSLatTextView;
	private NewTextView GPSLngTextView;
	private NewEditText TypeEditText;
	private NewCheckBox GravureIllisibleCheckbox;
	private NewCheckBox ACreerCheckbox;
	private NewEditText AnneeConstruction;
	private NewSpinner SituationSpinner;
	private NewSpinner OperateurSpinner;
	private NewEditText NumeroOperateur;
	private NewSpinner ChambreEtatSpinner;
	private NewEditText ObservationEditText;
	private NewSpinner Masque1Spinner;
	private NewSpinner Masque2Spinner;
	private NewSpinner Masque3Spinner;
	private NewSpinner Masque4Spinner;
	private NewSpinner Masque5Spinner;
	private NewSpinner Masque6Spinner;
	private NewSpinner Masque7Spinner;
	private NewSpinner Masque8Spinner;
	private NewSpinner Masque9Spinner;
	private NewSpinner Masque10Spinner;
	private NewSpinner Masque11Spinner;
	private NewSpinner Masque12Spinner;
	private NewSpinner Masque13Spinner;
	private NewSpinner Masque14Spinner;
	private NewEditText Implantation1EditText;
	private NewEditText Implantation2EditText;
	private NewEditText Implantation3EditText;
	private NewEditText Implantation4EditText;
	private NewSpinner PoteauTeteAppuiSpinner;
	public LinearLayout PoteauOrientationAeriensLayout;
	private NewSpinner PoteauOrientationAerien1Spinner;
	public LinearLayout PoteauOrientationAerien2Layout;
	private NewSpinner PoteauOrientationAerien2Spinner;
	private NewSpinner PoteauOrientationSpinner;
	private NewEditText PoteauOrientationAngle;
	private NewSpinner PoteauRecalageAppuiSpinner;
	private NewSpinner PoteauRenforcementAppuiSpinner;
	private NewSpinner PoteauRemplacementAppuiSpinner;
	private NewSpinner PoteauTeteSpinner;
	private NewCheckBox PoteauRehausseCheckbox;
	private NewSpinner PoteauEtatSpinner;
	private NewSpinner PoteauProprietePriveeSpinner;
	private NewSpinner PoteauPointeCarreeSpinner;
	private NewSpinner PoteauSurplombSpinner;
	private NewSpinner PoteauVerticaliteSpinner;
	private NewSpinner PoteauFlambementSpinner;
	private NewSpinner PoteauFTTHSpinner;
	private NewSpinner PoteauERDFSpinner;
	private NewSpinner PoteauEclairageSpinner;
	private NewEditText PoteauEclairageHauteur;
	private NewSpinner PoteauElagageSpinner;
	private NewSpinner PoteauVisuelSpinner;
	private NewSpinner PoteauReseauSpinner;
	private NewCheckBox PoteauLiaisonCheckbox;
	private NewCheckBox PoteauCalculeCheckbox;
	private NewCheckBox PoteauCreationAeroSouterrainCheckbox;
	private NewCheckBox PoteauInstallationLovageCheckbox;
	private NewEditText PoteauLiaisonSouterraine;
	private NewEditText PoteauLiaisonSouterraineBT;
	private NewEditText PoteauBoitierElectrique;
	private NewEditText PoteauLiaisonSouterraineTerre;
	private NewEditText PoteauBranchementCuivre;
	private NewEditText PoteauBranchementFibre;
	private NewEditText PoteauBoitierCuivre;
	private NewEditText PoteauBoitierCoax;
	private NewEditText PoteauBranchementCoax;
	private NewSpinner PoteauAppuiUtilisableSpinner;
	private NewCheckBox PoteauBandeauVertCheckbox;
	private NewSpinner PoteauSecoussesSpinner;
	private NewSpinner PoteauHypotese1Spinner;
	private NewSpinner PoteauHypotese2Spinner;
	private NewSpinner PoteauHypotese3Spinner;
	private NewSpinner PoteauEtiquetteSpinner;
	private NewSpinner PoteauPercussionSpinner;
	private NewSpinner PoteauRespectRegleSpinner;
	private NewSpinner PoteauForcerCableBranchementSpinner;
	private NewSpinner PoteauRtInaccessibiliteVehiculeSpinner;
	private NewSpinner PoteauRtAppuiStrategiqueSpinner;
	private NewSpinner PoteauRtMilieuEnvironnantSpinner;
	private NewSpinner PoteauRtVoisinageElectriqueSpinner;
	private NewEditText PoteauRtCommentaire;
	private NewEditText PoteauSurimplantation;
	private NewEditText PoteauHauteurMesuree;
	private NewSpinner PoteauBoitierOptiqueSpinner;
	private NewImageButton PoteauModeleButton1;
	private NewTextView PoteauModeleNewTextView1;
	private NewImageButton PoteauModeleButton2;
	private NewTextView PoteauModeleNewTextView2;
	private LinearLayout PoteauAppuiUtilisableLayout;
	private NewSpinner BalTypeSpinner;
	private NewEditText BalSupportEditText;
	private NewEditText BalLogementsResidencielsEditText;
	private NewEditText BalLogementsProfessionnelsEditText;
	private NewEditText BalZonePBEditText;
	private NewEditText BalZonePBEEditText;

	// CONSTRUCT

	public SupportFormActivity(ControllerActivity controller) {
		super(controller);
	}

	// METHODS

	@Override
	public void onCreate() {
    // Load Support
    final Database db = Database.getInstance();

	  // Offline projects read the support locally and skip the server round trip and its auth
	  // checks.
	  if (db.projet != null && db.projet.isOffline) {
	    AsyncOfflineLoadSupport loadSupport = new AsyncOfflineLoadSupport(Controller);
	    loadSupport.execute(new OnOfflineLoadSupport(Controller.Request.Params) {
	      @Override
	      public void onComplete(Support support) {
          // loadForm reads the support from the Database singleton, so it must be stored there
          // before the call.
          db.support = support;
          SupportFormActivity.this.loadForm();
	      }
	    });
	  }
	  else {
  		JSONObject params = new JSONObject();

  		try {
  			if (db.projet != null) {
  				params.put("projet", db.projet.id);
  			}

  			// One parameter is an existing support id. Three are a support type index, a ville
  			// index and a numero. Other counts send only the projet, if there is one.
  			if (Controller.Request.Params.length == 1) {
  				params.put("support", Controller.Request.Params[0]);
  			} else if (Controller.Request.Params.length == 3) {
  				// The indexes are parsed base 10 and used directly in the arrays. A bad index
  				// throws before the request is sent, so the form is never loaded.
  				params.put("type", db.supportTypes[Integer.parseInt(Controller.Request.Params[0], 10)].id);
  				params.put("ville", db.projet.getVilles()[Integer.parseInt(Controller.Request.Params[1], 10)].id);
  				params.put("numero", Controller.Request.Params[2]);
  			}

  			HttpClientAsync syncJson = new HttpClientAsync(Controller);
  			syncJson.execute(new HttpClientAsyncParam(db, HttpUrl.getSupport(), params, new HttpClientOnFinishProcess() {
  				@Override
  				public void OnFinishProcess(JSONObject result) {
  					SupportFormActivity.this.SyncJson(result);
  				}

  			}));

  		} catch (Exception e) {
  			// On any failure here no request goes out and loadForm is never called.
  			ControllerActivity.createLogFile("SupportFormActivity", e);
  			e.printStackTrace();
  		}
	  }
	}

	// PROCESS SUPPORT
	public void SyncJson(JSONObject result) {
		Database db = Database.getInstance();

		try {
			// A missing "auth_error" or "status" key throws and is caught below, so the form is
			// still loaded with whatever db.support holds.
			if (result.get("auth_error").toString().equalsIgnoreCase("1")) {
				Controller.expireDialog();
				Controller.historyBack();
				// On an expired session the form is never loaded; the controller goes back
				// instead.
				return;

			} else if (result.get("auth_error").toString().equalsIgnoreCase("2")) {
				Controller.alreadyConnectedDialog();
				// Already-connected stops here without loading the form and without going back.
				return;
			}

			// GET EXISTING SUPPORT OR CREATE A NEW ONE
			if (result.get("status").toString().equalsIgnoreCase("1")) {
				Support t_support = new Support(result.getJSONObject("support"));

				// Same id with a different numero means a support created locally was given a
				// number that already exists on the server. The server copy wins and the light
				// record is refreshed from it.
				if (db.support != null
					&& t_support.id == db.support.id
					&& !t_support.numero.equals(db.support.numero)) {
						// The warning is built before db.support is replaced, so it quotes the
						// locally entered number (ville id 12 and numero "345" give "12-345"), not
						// the server's.
						Controller.createErrorDialog(
								"Numéro de support existant !",
								"! Attention ! Le numéro de support " + db.support.getVille().id + "-" + db.support.numero + " que vous aviez saisi est déjà existant sur le serveur ! Merci de voir avec votre bureau d'étude pour gérer ce conflit.");
						db.support = t_support;
						SupportLight.update(db.support.id);
				} else {
					db.support = t_support;
				}


			} else if (result.get("status").toString().equalsIgnoreCase("2")) {
				// Status 2 means the server has no such support, so a new one is built locally
				// with a random id and 0.0, 0.0 coordinates. This reads Params[0..2], so it only
				// works for the three-parameter lookup. With one parameter the index throws and is
				// caught, and db.support keeps its previous value.
				db.support = new Support(
					SQLiteHelper.getRandomId(),
					Controller.Request.Params[2],
					db.supportTypes[Integer.parseInt(Controller.Request.Params[0], 10)],
					"",
					null,
					"",
					"",
					null,
					null,
					"",
					db.projet.getVilles()[Integer.parseInt(Controller.Request.Params[1], 10)],
					0.0,
					0.0,
					false);
			}
		} catch (Exception e) {
			ControllerActivity.createLogFile("SupportFormActivity", e);
			e.printStackTrace();
		}

		// This runs after any status, including unknown ones and caught exceptions. loadForm sends
		// the user back to search when db.support is null.
		loadForm();
	}

	public void loadForm() {
		Controller.clearFocus();
		Database db = Database.getInstance();

		// A null support can come from a failed sync or an offline load that found nothing. The
		// user is returned to the support search screen matched by this pattern.
		if(db.support == null) {
			Controller.HistoryBackToSearch("supports.search.([a-z]+).SupportSearch([a-zA-Z]+)");
			return;
		}

		db.support.addProjet(db.projet);

		// The title shows the support as ville id, a dash, then numero, the same form as the
		// conflict message.
		Controller.setTitle(Controller.getString(R.string.app_name)
				+ " > "
				+ db.support.getSupportType().nom
				+ " N°"
				+ String.valueOf(db.support.getVille().id) + "-" + db.support.numero
				+ " / "
				+ db.support.getTypeOuModele()
				+ " / "
				+ db.support.getAdresse() + " "
				+ String.valueOf(db.support.getVille().Codepos)
				+ " "
				+ db.support.getVille().Commune);

		// Type ids 1 to 5 each pick one form builder. Any other id leaves the form unbuilt.
		switch(db.support.getSupportType().id) {
			case 1:
				ChambreForm();
				break;

			case 2:
				PoteauForm();
				break;

			case 3:
				PoteauEnedisForm();
				break;

			case 4:
			  FacadeEnedisForm();
				break;

			case 5:
				BALForm();
				break;
		}
	}
}
