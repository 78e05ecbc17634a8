/*
 * Loads one support into Database.getInstance().support, shows it on one of five layouts chosen by
 * its support type id, and saves the edits. onCreate gets the support from local storage for an
 * offline project, or from the server through SyncJson. Both paths end in loadForm, which picks
 * ChambreForm, PoteauForm, PoteauEnedisForm, FacadeEnedisForm or BALForm. Each builder binds
 * views, fills them from the support and, only while a project is open, attaches listeners that
 * change the support, adding or removing masks and aerials in step with their form arrays. The
 * sync menu action calls SyncJsonUpload, which runs the per-type SyncJson… method to validate,
 * copy and upload, then supportRefresh updates the local list and reloads the page with the saved
 * id.
 */
package valraro.netcom.software.activities.supports.form;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;
import valraro.netcom.software.activities.offline.AsyncOfflineLoadSupport;
import valraro.netcom.software.activities.offline.OnOfflineLoadSupport;
import valraro.netcom.software.activities.supports.lib.OnCompleteSyncSupport;
import valraro.netcom.software.activities.supports.lib.SupportUploadPictures;

import java.io.File;
import lib.aerien.AerienForm;
import lib.bal.Adductions;
import lib.controller.MyActivity;
import lib.controller.Parameter;
import lib.database.Aerien;
import lib.database.Database;
import lib.database.Masque;
import lib.database.MasqueNom;
import lib.database.Support;
import lib.database.SupportLight;
import lib.database.sqlite.SQLiteHelper;
import lib.equipement.EquipementShow;
import lib.form.ImgView;
import lib.form.ListingView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewLinearLayout;
import lib.form.NewRelativeLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.form.Onglets;
import lib.localisation.GMapsPosition;
import lib.localisation.GPSManager;
import lib.localisation.GeoConverter;
import lib.localisation.LatLng;
import lib.localisation.XYZ;
import lib.masque.MasqueForm;
import lib.modele.ModeleEnedisSelecteur;
import lib.modele.ModeleSelecteur;
import lib.reservation.ReservationShow;
import lib.rosace.Rosace;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

/**
 * Edit form for the current support in Database. Mask and aerial forms are kept index-aligned with
 * the support's masks and aerials, and it syncs either to local storage (offline project) or to
 * the server.
 *
 * Form screens for one support, read from and written to Database.getInstance().support. The
 * MasqueForm and AerienForm arrays mirror the support's masques and aeriens by index.
 *
 * Pole form screen. EquipementShow, ReservationShow, MasqueForm, AerienForm, Rosace and
 * ModeleSelecteur all receive this instance, and its public fields are the ones they can reach.
 *
 * Form screen for a support of type poteau. Fields are filled from Database.getInstance().support,
 * and edits are written back to that same object.
 */
public class SupportFormActivity extends MyActivity {

	// PROPERTIES

	public static final int CHAMBRE_PHOTOS_IMPLANTATION = 2;
	/**
	 * Chamber photo slot ids 1 to 8. ChambreForm gives each one to an ImgView, and SyncJsonChambre
	 * reads each back through getImgBase64ById. Every id here stays below 10000, so
	 * onActivityResult can still split a request code into 10000 + id or 20000 + id.
	 */
	public static final int CHAMBRE_PHOTOS_DESSUS = 1;
	public static final int CHAMBRE_PHOTOS_1 = 3;
	public static final int CHAMBRE_PHOTOS_2 = 4;
	public static final int CHAMBRE_PHOTOS_3 = 5;
	public static final int CHAMBRE_PHOTOS_4 = 6;
	public static final int CHAMBRE_PHOTOS_5 = 7;
	public static final int CHAMBRE_PHOTOS_6 = 8;


	/**
	 * Ids 301 to 314 follow the same layout as the other groups: a base of a multiple of 100 plus
	 * a number from 1 to 14.
	 */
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
	/**
	 * Arrow-photo ids 401 to 414. Each sync method loops over this range and maps id i to the
	 * aerial whose Numero is i - 400. For example, 403 goes to the aerial numbered 3.
	 */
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

	/**
	 * Mask photo ids 101 to 114. The sync loops map id i to the mask with Position i - 100, so 101
	 * belongs to the mask chosen on Masque1Spinner and 114 to the one on Masque14Spinner.
	 */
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

	/**
	 * Pole photo ids 201 to 212. PoteauEnedisForm, FacadeEnedisForm and BALForm give them to their
	 * ImgView slots, and the pole, façade and BAL sync methods read them back.
	 */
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
	
	/**
	 * addAerien and DeleteAerien replace this array and support.aeriens together, at the same
	 * moment. That keeps index i pointing to the same aerial in both, as changeGPSCoord and
	 * changePoteauOrientation expect.
	 */
	public AerienForm AerienForm[];
	/**
	 * Replaced as a whole, each time together with support.masques, by MasqueSelectedItemSpinner,
	 * DeleteMasque and the underground-link listeners. Code indexes it with a mask's array index,
	 * never with the mask's Position.
	 */
	public MasqueForm MasqueForm[];
	/**
	 * Only BALForm assigns this. addAerien and DeleteMasque refresh the adduction table, and
	 * addAerien switches to tab 2, only when it is set.
	 */
	public Adductions Adductions;
	/**
	 * Built by PoteauForm, PoteauEnedisForm, FacadeEnedisForm and BALForm. addAerien, DeleteAerien
	 * and changePoteauOrientation call it without a null check, so one of these builders must have
	 * run first.
	 */
	public Rosace Rosace;
	/**
	 * Photo slots of the current layout. getImgPositionById scans this array by ImgView id and
	 * returns the first match, so a repeated id would always resolve to its earliest slot.
	 */
	public ImgView[] Photos;

	/**
	 * Tab strip of the current layout. The fixed tabs use ids 1 to 5. DeleteMasque removes a mask
	 * tab at Position + 50 and DeleteAerien an aerial tab at Numero + 100, so the three ranges
	 * stay apart.
	 */
	public Onglets Onglets;
	/**
	 * Each form builder rebinds these containers to its own layout. EquipementShow,
	 * ReservationShow, MasqueForm and AerienForm are handed this instance and reach them from
	 * there.
	 */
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
	private NewSpinner ProfondeurSpinner;
	private NewSpinner ChambreEtatSpinner;
	private NewEditText ObservationEditText;
	/**
	 * Masque1Spinner to Masque14Spinner are bound only by ChambreForm. Spinner n stands for mask
	 * Position n; MasqueSelectedItemSpinner, SpinnerMasqueNomSetSelection and DeleteMasque all
	 * rely on that pairing.
	 */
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
	/**
	 * changePoteauOrientation shows or hides this according to the orientation mode. It is public,
	 * so classes handed this instance can reach it.
	 */
	public LinearLayout PoteauOrientationAeriensLayout;
	private NewSpinner PoteauOrientationAerien1Spinner;
	public LinearLayout PoteauOrientationAerien2Layout;
	private NewSpinner PoteauOrientationAerien2Spinner;
	/**
	 * Orientation mode: position 0 uses one aerial, 1 uses two aerials, 2 uses a typed angle.
	 * changePoteauOrientation returns at once while no pole layout has bound this field.
	 */
	private NewSpinner PoteauOrientationSpinner;
	/**
	 * Shows the orientation as Function.degToGrad of the stored degrees. In manual mode
	 * changePoteauOrientation converts it back with Function.gradToDeg.
	 */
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
	/**
	 * Underground-link checkbox on the PoteauForm and FacadeEnedisForm layouts. PoteauEnedisForm
	 * edits the same support value through the PoteauLiaisonSouterraine text field instead.
	 */
	private NewCheckBox PoteauLiaisonCheckbox;
	private NewCheckBox PoteauCalculeCheckbox;
	private NewCheckBox PoteauCreationAeroSouterrainCheckbox;
	private NewCheckBox PoteauInstallationLovageCheckbox;
	/**
	 * Count field for support.PoteauLiaisonSouterraine, on the PoteauEnedisForm layout only.
	 * DeleteMasque sets it back to "0" when that pole's mask is removed.
	 */
	private NewEditText PoteauLiaisonSouterraine;
	private NewEditText PoteauLiaisonSouterraineBT;
	private NewEditText PoteauBoitierElectrique;
	private NewEditText PoteauLiaisonSouterraineTerre;
	private NewEditText PoteauBranchementCuivre;
	private NewEditText PoteauBranchementFibre;
	private NewEditText PoteauBoitierCuivre;
	private NewEditText PoteauBoitierCoax;
	private NewEditText PoteauBranchementCoax;
	/**
	 * Boolean-adapter spinner. Position 2 colours PoteauAppuiUtilisableLayout green; positions 0
	 * and 1 colour it red, both on load and when the user changes it.
	 */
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
	/**
	 * Fields bound only by BALForm. SyncJsonBAL copies them back, and a dwelling count that does
	 * not parse is stored as 0.
	 */
	private NewSpinner BalTypeSpinner;
	private NewEditText BalSupportEditText;
	private NewEditText BalLogementsResidencielsEditText;
	private NewEditText BalLogementsProfessionnelsEditText;
	private NewEditText BalZonePBEditText;
	private NewEditText BalZonePBEEditText;

	// CONSTRUCT

	public SupportFormActivity(ControllerActivity controller) {
		// Only hands the controller to MyActivity, which supplies the Controller field used
		// throughout. No view field is bound until onCreate leads to loadForm.
		super(controller);
	}

	// METHODS

	@Override
	public void onCreate() {
    // Load Support
    final Database db = Database.getInstance();

	  // Offline projects read the support from local storage and pass the page parameters on
	  // unchanged. The callback sets db.support before calling loadForm, because loadForm reads
	  // it.
	  if (db.projet != null && db.projet.isOffline) {
	    AsyncOfflineLoadSupport loadSupport = new AsyncOfflineLoadSupport(Controller);
	    loadSupport.execute(new OnOfflineLoadSupport(Controller.Request.Params) {
	      @Override
	      public void onComplete(Support support) {
          // Must come before loadForm. A null support makes loadForm go back to the search screen
          // instead of building a form.
          db.support = support;
          SupportFormActivity.this.loadForm();
	      }
	    });
	  }
	  else {
  		// Request body: the project id when a project is open, then either a support id or a type,
  		// ville and numero triple taken from the page parameters.
  		JSONObject params = new JSONObject();

  		try {
  			if (db.projet != null) {
  				params.put("projet", db.projet.id);
  			}

  			// A single parameter is an existing support id. supportRefresh reloads the page this
  			// way with the id just saved.
  			if (Controller.Request.Params.length == 1) {
  				params.put("support", Controller.Request.Params[0]);
  			} else if (Controller.Request.Params.length == 3) {
  				params.put("type", db.supportTypes[Integer.parseInt(Controller.Request.Params[0], 10)].id);
  				params.put("ville", db.projet.getVilles()[Integer.parseInt(Controller.Request.Params[1], 10)].id);
  				params.put("numero", Controller.Request.Params[2]);
  			}

  			// SyncJson handles the reply on completion. Nothing else in onCreate waits for it.
  			new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(db, HttpUrl.getSupport(), params, new HttpClientOnFinishProcess() {
  				@Override
  				public void OnFinishProcess(JSONObject result) {
  					SupportFormActivity.this.SyncJson(result);
  				}

  			}));

  		} catch (Exception e) {
  			// A number that does not parse, an index out of range or a JSON failure is logged
  			// here. No request is sent, so the page stays without a form.
  			ControllerActivity.createLogFile("SupportFormActivity", e);
  			e.printStackTrace();
  		}
	  }
	}

	// PROCESS SUPPORT
	public void SyncJson(JSONObject result) {
		Database db = Database.getInstance();

		try {
			// auth_error 1 shows the expiry dialog and goes back in history; 2 shows the
			// already-connected dialog and stays. Both return before loadForm, so no form is
			// built.
			if (result.get("auth_error").toString().equalsIgnoreCase("1")) {
				Controller.expireDialog();
				Controller.historyBack();
				return;

			} else if (result.get("auth_error").toString().equalsIgnoreCase("2")) {
				Controller.alreadyConnectedDialog();
				return;
			}

			// GET EXISTING SUPPORT OR CREATE A NEW ONE
			if (result.get("status").toString().equalsIgnoreCase("1")) {
				// Status 1: the server has this support. Its JSON becomes a new Support object.
				Support t_support = new Support(result.getJSONObject("support"));

				// A reply with the same id as the current support but a different numero means the
				// number typed locally already exists on the server. The user is warned with the
				// old ville-numero, the server copy replaces the local one, and the SupportLight
				// entry for that id is refreshed.
				if (db.support != null
					&& t_support.id == db.support.id
					&& !t_support.numero.equals(db.support.numero)) {
						Controller.createErrorDialog(
								"Numéro de support existant !",
								"! Attention ! Le numéro de support " + db.support.getVille().id + "-" + db.support.numero + " que vous aviez saisi est déjà existant sur le serveur ! Merci de voir avec votre bureau d'étude pour gérer ce conflit.");
						db.support = t_support;
						SupportLight.update(db.support.id);
				} else {
					db.support = t_support;
				}


			} else if (result.get("status").toString().equalsIgnoreCase("2")) {
				// Status 2 creates a new support from the three page parameters: numero Params[2],
				// type supportTypes[Params[0]] and ville villes[Params[1]], with a random local
				// id, empty text fields and 0.0 coordinates. Every sync method rejects 0.0
				// coordinates, so it cannot be saved before it is located.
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
			// A JSON or lookup failure is logged. loadForm still runs with whatever db.support
			// already holds, which may be an earlier support or null.
			ControllerActivity.createLogFile("SupportFormActivity", e);
			e.printStackTrace();
		}

		// Also reached for a status other than 1 or 2. db.support then keeps its earlier value.
		loadForm();
	}

	public void loadForm() {
		Controller.clearFocus();
		Database db = Database.getInstance();

		// With no support there is nothing to show. History goes back to the latest page whose
		// class matches the support-search pattern.
		if(db.support == null) {
			Controller.HistoryBackToSearch("supports.search.([a-z]+).SupportSearch([a-zA-Z]+)");
			return;
		}

		// Links the support to the open project. db.projet is null when no project is open, and
		// the call is made anyway.
		db.support.addProjet(db.projet);

		// Title layout: app name > type name N°<ville id>-<numero> / type or model / support
		// address and ville address. The ville is read twice, so getVille() must not be null here.
		Controller.setTitle(Controller.getString(R.string.app_name)
				+ " > "
				+ db.support.getSupportType().nom
				+ " N°"
				+ String.valueOf(db.support.getVille().id) + "-" + db.support.numero
				+ " / "
				+ db.support.getTypeOuModele()
				+ " / "
				+ db.support.getAdresse() + " "
				+ db.support.getVille().getAdresse());

		// Support type ids 1 to 5 pick the layout, and SyncJsonUpload uses the same ids to pick
		// the save method. Any other id builds no layout and binds no view field.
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

    /**
     * Builds the chamber layout. Views are bound first, then adapters, then selections and texts
     * from the support, then one MasqueForm per mask. Listeners come last and only inside a
     * project, followed by the equipment and reservation panels.
     */
    public void ChambreForm() {
        Database database = Database.getInstance();
        // Must come before every findViewById below. Those calls only find views of the layout set
        // here.
        Controller.setContentView(R.layout.chambre_form);

        // The four fixed chamber tabs. Mask tabs are kept apart at Position + 50, as DeleteMasque
        // shows.
        this.Onglets = new Onglets(Controller, (LinearLayout) Controller.findViewById(R.id.chambre_onglets_layout));

        this.Onglets
                .addOnglet(1, "Informations", (LinearLayout) Controller.findViewById(R.id.chambre_informations))
                .addOnglet(2, "Vues", (LinearLayout) Controller.findViewById(R.id.chambre_vues))
                .addOnglet(3, "Equipements", (LinearLayout) Controller.findViewById(R.id.chambre_equipements))
                .addOnglet(4, "Réservations/Observations", (LinearLayout) Controller.findViewById(R.id.chambre_observations));

        SituationSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_situation);
        OperateurSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_proprietaire);
        ComplNumVoieSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_compl_num_voie);
        TypeVoieSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_type_voie);

        ProfondeurSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_profondeur);
        ChambreEtatSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_etat);
        Masque1Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_1);
        Masque2Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_2);
        Masque3Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_3);
        Masque4Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_4);
        Masque5Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_5);
        Masque6Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_6);
        Masque7Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_7);
        Masque8Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_8);
        Masque9Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_9);
        Masque10Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_10);
        Masque11Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_11);
        Masque12Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_12);
        Masque13Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_13);
        Masque14Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_14);

        ACreerCheckbox = (NewCheckBox) Controller.findViewById(R.id.chambre_a_creer);
        NumVoieEditText = (NewEditText) Controller.findViewById(R.id.chambre_num_voie);
        TypeEditText = (NewEditText) Controller.findViewById(R.id.chambre_type);
        VoieEditText = (NewEditText) Controller.findViewById(R.id.chambre_voie);
        Implantation1EditText = (NewEditText) Controller.findViewById(R.id.chambre_implantation_text_1);
        Implantation2EditText = (NewEditText) Controller.findViewById(R.id.chambre_implantation_text_2);
        Implantation3EditText = (NewEditText) Controller.findViewById(R.id.chambre_implantation_text_3);
        Implantation4EditText = (NewEditText) Controller.findViewById(R.id.chambre_implantation_text_4);
        ObservationEditText = (NewEditText) Controller.findViewById(R.id.chambre_observations_2);

        EquipementLinearLayout = (LinearLayout) Controller.findViewById(R.id.chambre_equipements);
        ReservationLinearLayout = (LinearLayout) Controller.findViewById(R.id.chambre_reservations);

        MasqueLinearLayout = (LinearLayout) Controller.findViewById(R.id.chambre_parent_linearlayout);

        NumeroEditText = (NewEditText) Controller.findViewById(R.id.chambre_numero);
        VilleNewTextView = (NewTextView) Controller.findViewById(R.id.chambre_ville);
        AddressButton = (NewButton) Controller.findViewById(R.id.chambre_address_button);
        GPSLatTextView = (NewTextView) Controller.findViewById(R.id.chambre_gps_lat);
        GPSLngTextView = (NewTextView) Controller.findViewById(R.id.chambre_gps_lng);
        GPSButton = (NewImageButton) Controller.findViewById(R.id.chambre_gps_button);

        // Eight slots whose array index equals id - 1 for the chamber ids. Lookups still go
        // through getImgPositionById, which scans by id.
        Photos = new ImgView[8];
        Photos[0] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.chambre_dessus), CHAMBRE_PHOTOS_DESSUS);
        Photos[1] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.chambre_implantation), CHAMBRE_PHOTOS_IMPLANTATION);
        Photos[2] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_1), CHAMBRE_PHOTOS_1);
        Photos[3] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_2), CHAMBRE_PHOTOS_2);
        Photos[4] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_3), CHAMBRE_PHOTOS_3);
        Photos[5] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_4), CHAMBRE_PHOTOS_4);
        Photos[6] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_5), CHAMBRE_PHOTOS_5);
        Photos[7] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_6), CHAMBRE_PHOTOS_6);

        // Adapters must be in place before the setSelectionBy… calls below, which pick entries
        // from these lists.
        SituationSpinner.setSituationAdapter(Controller);
        OperateurSpinner.setOperateurAdapter(Controller);
        ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
        TypeVoieSpinner.setTypeVoieAdapter(Controller);

        ProfondeurSpinner.setProfondeurAdapter(Controller);
        ChambreEtatSpinner.setChambreEtatAdapter(Controller);
        Masque1Spinner.setMasqueNomAdapter(Controller);
        Masque2Spinner.setMasqueNomAdapter(Controller);
        Masque3Spinner.setMasqueNomAdapter(Controller);
        Masque4Spinner.setMasqueNomAdapter(Controller);
        Masque5Spinner.setMasqueNomAdapter(Controller);
        Masque6Spinner.setMasqueNomAdapter(Controller);
        Masque7Spinner.setMasqueNomAdapter(Controller);
        Masque8Spinner.setMasqueNomAdapter(Controller);
        Masque9Spinner.setMasqueNomAdapter(Controller);
        Masque10Spinner.setMasqueNomAdapter(Controller);
        Masque11Spinner.setMasqueNomAdapter(Controller);
        Masque12Spinner.setMasqueNomAdapter(Controller);
        Masque13Spinner.setMasqueNomAdapter(Controller);
        Masque14Spinner.setMasqueNomAdapter(Controller);

        // 0.0 means the support has no position yet. getAddress and SyncJsonChambre both treat
        // that as not located.
        GPSLatTextView.setText("Lat * : " + database.support.lat);
        GPSLngTextView.setText("Lng * : " + database.support.lng);

        // Optional references are selected only when the support has them. Otherwise the spinner
        // keeps the selection its adapter gave it.
        if (database.support.getProprietaire() != null) {
            OperateurSpinner.setSelectionByIdOperateur(Controller, database.support.getProprietaire().id);
        }

        if (database.support.getSituation() != null) {
            SituationSpinner.setSelectionByIdSituation(Controller, database.support.getSituation().id);
        }

        if (database.support.getTypeVoie() != null) {
            TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, database.support.getTypeVoie().id);
        }

        if (database.support.getVille() != null) {
            VilleNewTextView.setText(database.support.getVille().toString());
        }

        if (database.support.getChambreProfondeur() != null) {
            ProfondeurSpinner.setSelectionByIdProfondeur(Controller, database.support.getChambreProfondeur().id);
        }

        if (database.support.getComplNumVoie() != null) {
            ComplNumVoieSpinner.setSelectionByIdComplNumVoie(Controller, database.support.getComplNumVoie().id);
        }

        // The chamber state is stored as a name string. SyncJsonChambre writes back
        // db.chambreEtat[position].nom from the raw spinner position.
        ChambreEtatSpinner.setSelectionByChambreEtat(Controller, database.support.chambreEtat);
        NumeroEditText.setText(database.support.numero);
        NumVoieEditText.setText(database.support.numVoie);
        TypeEditText.setText(database.support.chambreType);
        VoieEditText.setText(database.support.voie);
        Implantation1EditText.setText(database.support.ChambrePhotoImplantationText1);
        Implantation2EditText.setText(database.support.ChambrePhotoImplantationText2);
        Implantation3EditText.setText(database.support.ChambrePhotoImplantationText3);
        Implantation4EditText.setText(database.support.ChambrePhotoImplantationText4);
        ObservationEditText.setText(database.support.Observation_2);
        ACreerCheckbox.setChecked(database.support.aCreer);

        // The array is sized from the support's masks, so MasqueForm[i] pairs with
        // getMasques()[i].
        MasqueForm = new MasqueForm[database.support.getMasques().length];

        // Each mask's spinner is set before its MasqueForm is built. Spinner n then shows the name
        // of the mask whose Position is n; a Position outside 1..14 sets no spinner.
        for (int i = 0; i < MasqueForm.length; i++) {
            SpinnerMasqueNomSetSelection(database.support.getMasques()[i]);
            MasqueForm[i] = new MasqueForm(this, i);
        }

        // The chamber layout shows no aerial forms, so the aerial form array starts empty.
        this.AerienForm = new AerienForm[0];

        // Editing listeners are attached only inside a project. Every sync method also refuses to
        // save when db.projet is null.
        if (database.projet != null) {
            GPSButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGPSDialog();
                }
            });

            AddressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAddress();
                }
            });

            // Spinner n reports mask Position n together with the adapter index from
            // getTrueSelectedItemPosition, where -1 means nothing real is chosen.
            // MasqueSelectedItemSpinner then renames, restores or adds the mask at that position.
            // The same handler is repeated for spinners 2 to 14.
            Masque1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(1, Masque1Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            Masque2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(2, Masque2Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            Masque3Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(3, Masque3Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            Masque4Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(4, Masque4Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            Masque5Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(5, Masque5Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            Masque6Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(6, Masque6Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            Masque7Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(7, Masque7Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            Masque8Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(8, Masque8Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            Masque9Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(9, Masque9Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });


            Masque10Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(10, Masque10Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            Masque11Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(11, Masque11Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            Masque12Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(12, Masque12Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            Masque13Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(13, Masque13Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            Masque14Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(14, Masque14Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }

        // Opens tab 1. EquipementShow and ReservationShow come after EquipementLinearLayout and
        // ReservationLinearLayout are bound above, because they receive this instance and use
        // those containers.
        Onglets.setSelected(1);

        new EquipementShow(this);

        new ReservationShow(this);
    }

        /**
         * Builds the pole form screen: binds its views, fills them from the current
         * support and, when a project is open, attaches their listeners.
         */
        public void PoteauForm()
        {
                // Every read below uses database.support. loadForm only calls this builder after
                // checking that support is not null.
                final Database database = Database.getInstance();
                Controller.setContentView(R.layout.poteau_form);
                Onglets = new Onglets(Controller,(LinearLayout)Controller.findViewById(R.id.poteau_onglets_layout));
                Onglets.addOnglet(1, "Informations",(LinearLayout)Controller.findViewById(R.id.poteau_informations))
                                .addOnglet(2, "Vues",(LinearLayout)Controller.findViewById(R.id.poteau_vues))
                                .addOnglet(3, "Reconnaissance/Travaux",(LinearLayout)Controller.findViewById(R.id.poteau_reconnaissance))
                                .addOnglet(4, "Equipements",(LinearLayout)Controller.findViewById(R.id.poteau_equipements))
                                .addOnglet(5, "R\u00e9servations/Observations",(LinearLayout)Controller.findViewById(R.id.poteau_observations));
                // Spinners are bound by id from the pole layout. PoteauOrientationAerien1Spinner
                // and PoteauOrientationAerien2Spinner must be bound before refreshSpinnerAerien,
                // which returns early while they are null.
                SituationSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_situation);
                OperateurSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_proprietaire);
                ComplNumVoieSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_compl_num_voie);
                TypeVoieSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_type_voie);
                PoteauReseauSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_reseau);
                PoteauFTTHSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_ftth);
                PoteauHypotese1Spinner =(NewSpinner)Controller.findViewById(R.id.poteau_hypotese_1);
                PoteauHypotese2Spinner =(NewSpinner)Controller.findViewById(R.id.poteau_hypotese_2);
                PoteauHypotese3Spinner =(NewSpinner)Controller.findViewById(R.id.poteau_hypotese_3);
                PoteauBoitierOptiqueSpinner =(NewSpinner)Controller.findViewById(R.id.poteau_boitier_optique);
                PoteauAppuiUtilisableLayout = (LinearLayout)Controller.findViewById(R.id.poteau_appui_utilisable_layout);
                PoteauAppuiUtilisableSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_appui_utilisable);
                PoteauProprietePriveeSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_propriete_privee);
                PoteauSurplombSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_surplomb);
                PoteauElagageSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_elagage);
                PoteauRtInaccessibiliteVehiculeSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_inaccessibilite_vehicule);
                PoteauRtVoisinageElectriqueSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_voisinage_electrique);
                PoteauERDFSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_erdf);
                PoteauFlambementSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_flambement);
                PoteauVerticaliteSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_verticalite);
                PoteauEtiquetteSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_etiquette);
                PoteauTeteAppuiSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_tete_appui);
                PoteauVisuelSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_visuel);
                PoteauPercussionSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_percussion);
                PoteauSecoussesSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_secousses);
                PoteauPointeCarreeSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_pointe_carree);
                PoteauTeteSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_tete_poteau);
                PoteauRemplacementAppuiSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_remplacement_appui);
                PoteauRenforcementAppuiSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_renforcement_appui);
                PoteauRecalageAppuiSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_recalage_appui);
                PoteauRtMilieuEnvironnantSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_milieu_environnant);
                PoteauRtAppuiStrategiqueSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_appui_strategique);
                ACreerCheckbox = (NewCheckBox)Controller.findViewById(R.id.poteau_a_creer);
                PoteauRehausseCheckbox = (NewCheckBox)Controller.findViewById(R.id.poteau_rehausse);
                PoteauCreationAeroSouterrainCheckbox = (NewCheckBox)Controller.findViewById(R.id.poteau_creation_aero_souterrain);
                PoteauInstallationLovageCheckbox = (NewCheckBox)Controller.findViewById(R.id.poteau_installation_lovage);
                PoteauLiaisonCheckbox = (NewCheckBox)Controller.findViewById(R.id.poteau_liaison);
                PoteauOrientationAeriensLayout=(LinearLayout)Controller.findViewById(R.id.poteau_orientation_aeriens_layout);
                PoteauOrientationAerien2Layout=(LinearLayout)Controller.findViewById(R.id.poteau_orientation_aerien_2_layout);
                PoteauOrientationSpinner=(NewSpinner)Controller.findViewById(R.id.poteau_orientation);
                PoteauOrientationAerien1Spinner=(NewSpinner)Controller.findViewById(R.id.poteau_orientation_aeriens_1);
                PoteauOrientationAerien2Spinner=(NewSpinner)Controller.findViewById(R.id.poteau_orientation_aeriens_2);
                PoteauOrientationAngle=(NewEditText)Controller.findViewById(R.id.poteau_orientation_angle);
                NumVoieEditText = (NewEditText)Controller.findViewById(R.id.poteau_num_voie);
                VoieEditText = (NewEditText)Controller.findViewById(R.id.poteau_voie);
                PoteauBranchementCuivre =(NewEditText)Controller.findViewById(R.id.poteau_branchement_cuivre);
                PoteauBranchementFibre =(NewEditText)Controller.findViewById(R.id.poteau_branchement_fibre);
                ObservationEditText = (NewEditText)Controller.findViewById(R.id.poteau_observations_2);
                EquipementLinearLayout = (LinearLayout)Controller.findViewById(R.id.poteau_equipements);
                ReservationLinearLayout = (LinearLayout)Controller.findViewById(R.id.poteau_reservations);
                MasqueLinearLayout = (LinearLayout)Controller.findViewById(R.id.poteau_parent_linearlayout);
                NumeroEditText = (NewEditText)Controller.findViewById(R.id.poteau_numero);
                VilleNewTextView = (NewTextView)Controller.findViewById(R.id.poteau_ville);
                AddressButton = (NewButton)Controller.findViewById(R.id.poteau_address_button);
                PoteauModeleNewTextView1 = (NewTextView)Controller.findViewById(R.id.poteau_modele);
                PoteauModeleNewTextView2 = (NewTextView)Controller.findViewById(R.id.poteau_rt_modele);
                PoteauModeleButton1 = (NewImageButton)Controller.findViewById(R.id.poteau_modele_btn);
                PoteauModeleButton2 = (NewImageButton)Controller.findViewById(R.id.poteau_rt_modele_btn);
                PoteauRtCommentaire = (NewEditText)Controller.findViewById(R.id.poteau_rt_commentaires);
                GPSLatTextView = (NewTextView)Controller.findViewById(R.id.poteau_gps_lat);
                GPSLngTextView = (NewTextView)Controller.findViewById(R.id.poteau_gps_lng);
                GPSButton = (NewImageButton)Controller.findViewById(R.id.poteau_gps_button);
                // Twelve pole slots, each ImgView given its own id. onActivityResult and
                // getImgPositionById find a slot by that id.
                Photos = new ImgView[12];
                Photos[0]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_1),  0x000000C9);
                Photos[1]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_2),  0x000000CA);
                Photos[2]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_3),  0x000000CB);
                Photos[3]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_4),  0x000000CC);
                Photos[4]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_5),  0x000000CD);
                Photos[5]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_6),  0x000000CE);
                Photos[6]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_7),  0x000000CF);
                Photos[7]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_8),  0x000000D0);
                Photos[8]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_9),  0x000000D1);
                Photos[9]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_10), 0x000000D2);
                Photos[10] = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_11), 0x000000D3);
                Photos[11] = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_12), 0x000000D4);

                // Adapters first, selections afterwards. The boolean adapter serves every yes/no
                // answer, which is then stored as its position 0, 1 or 2.
                SituationSpinner.setSituationAdapter(Controller);
                OperateurSpinner.setOperateurAdapter(Controller);
                ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
                TypeVoieSpinner.setTypeVoieAdapter(Controller);
                PoteauReseauSpinner.setPoteauReseauAdapter(Controller);
                PoteauAppuiUtilisableSpinner.setBooleanAdapter(Controller);
                PoteauFTTHSpinner.setBooleanAdapter(Controller);
                PoteauProprietePriveeSpinner.setBooleanAdapter(Controller);
                PoteauSurplombSpinner.setBooleanAdapter(Controller);
                PoteauElagageSpinner.setBooleanAdapter(Controller);
                PoteauERDFSpinner.setBooleanAdapter(Controller);
                PoteauFlambementSpinner.setBooleanAdapter(Controller);
                PoteauVerticaliteSpinner.setBooleanAdapter(Controller);
                PoteauEtiquetteSpinner.setBooleanAdapter(Controller);
                PoteauTeteAppuiSpinner.setBooleanAdapter(Controller);
                PoteauPercussionSpinner.setBooleanAdapter(Controller);
                PoteauSecoussesSpinner.setBooleanAdapter(Controller);
                PoteauPointeCarreeSpinner.setBooleanAdapter(Controller);
                PoteauTeteSpinner.setBooleanAdapter(Controller);
                PoteauRemplacementAppuiSpinner.setBooleanAdapter(Controller);
                PoteauRenforcementAppuiSpinner.setBooleanAdapter(Controller);
                PoteauRecalageAppuiSpinner.setBooleanAdapter(Controller);
                PoteauVisuelSpinner.setPoteauRtVisuelAdapter(Controller);
                PoteauRtMilieuEnvironnantSpinner.setPoteauRtMilieuEnvironnantAdapter(Controller);
                PoteauRtVoisinageElectriqueSpinner.setPoteauRtVoisinageElectriqueAdapter(Controller);
                PoteauRtAppuiStrategiqueSpinner.setPoteauRtAppuiStrategiqueAdapter(Controller);
                PoteauRtInaccessibiliteVehiculeSpinner.setPoteauRtInaccessibiliteVehiculeAdapter(Controller);
                PoteauBoitierOptiqueSpinner.setPoteauBoitierOptiqueAdapter(Controller);
                PoteauOrientationSpinner.setPoteauOrientationAdapter(Controller);
                PoteauHypotese1Spinner.setHypotese1Adapter(Controller);
                PoteauHypotese2Spinner.setHypotese2Adapter(Controller);
                PoteauHypotese3Spinner.setHypotese3Adapter(Controller);

                // Stored 0/1 ints become checkbox states; only 1 checks the box.
                PoteauRehausseCheckbox.setChecked(database.support.PoteauRehausse==1   ?true:false);
                PoteauLiaisonCheckbox.setChecked(database.support.PoteauLiaisonSouterraine==1   ?true:false);
                PoteauCreationAeroSouterrainCheckbox.setChecked(database.support.PoteauCreationAeroSouterrain==1   ?true:false);
                PoteauInstallationLovageCheckbox.setChecked(database.support.PoteauInstallationLovage==1   ?true:false);
                ACreerCheckbox.setChecked(database.support.aCreer);
                GPSLatTextView.setText("Lat * : "+database.support.lat);
                GPSLngTextView.setText("Lng * : "+database.support.lng);
                if(database.support.getProprietaire() != null)
                        OperateurSpinner.setSelectionByIdOperateur(Controller, database.support.getProprietaire().id);
                if(database.support.getSituation() != null)
                        SituationSpinner.setSelectionByIdSituation(Controller, database.support.getSituation().id);
                if(database.support.getTypeVoie() != null)
                        TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, database.support.getTypeVoie().id);
                if(database.support.getVille() != null)
                        VilleNewTextView.setText(database.support.getVille().toString());
                if(database.support.getComplNumVoie() != null)
                        ComplNumVoieSpinner.setSelectionByIdComplNumVoie(Controller, database.support.getComplNumVoie().id);
                if(database.support.getPoteauReseau() != null)
                        PoteauReseauSpinner.setSelectionByIdPoteauReseau(Controller, database.support.getPoteauReseau().id);
                // Boolean answers are stored as adapter positions. PoteauRtAppuiUtilisable 2 gives
                // cell_separateur_green; 0 or 1 give cell_separateur_red, the same rule the
                // listener applies later.
                PoteauAppuiUtilisableSpinner.setSelectionByIdBoolean(database.support.PoteauRtAppuiUtilisable);
                if(database.support.PoteauRtAppuiUtilisable==2)
                        PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_green);
                else
                        PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_red);
                PoteauFTTHSpinner.setSelectionByIdBoolean(database.support.PoteauFtth);
                PoteauProprietePriveeSpinner.setSelectionByIdBoolean(database.support.PoteauRtProprietePrivee);
                PoteauSurplombSpinner.setSelectionByIdBoolean(database.support.PoteauRtSurplomb);
                PoteauElagageSpinner.setSelectionByIdBoolean(database.support.PoteauRtElagage);
                PoteauERDFSpinner.setSelectionByIdBoolean(database.support.PoteauRtErdf);
                PoteauFlambementSpinner.setSelectionByIdBoolean(database.support.PoteauRtFlambement);
                PoteauVerticaliteSpinner.setSelectionByIdBoolean(database.support.PoteauRtVerticalite);
                PoteauEtiquetteSpinner.setSelectionByIdBoolean(database.support.PoteauRtEtiquette);
                PoteauTeteAppuiSpinner.setSelectionByIdBoolean(database.support.PoteauRtTeteAppui);
                PoteauPercussionSpinner.setSelectionByIdBoolean(database.support.PoteauRtPercussion);
                PoteauSecoussesSpinner.setSelectionByIdBoolean(database.support.PoteauRtSecousses);
                PoteauPointeCarreeSpinner.setSelectionByIdBoolean(database.support.PoteauRtPointeCarre);
                PoteauTeteSpinner.setSelectionByIdBoolean(database.support.PoteauRtTetePoteau);
                PoteauRemplacementAppuiSpinner.setSelectionByIdBoolean(database.support.PoteauRtRemplacementAppui);
                PoteauRenforcementAppuiSpinner.setSelectionByIdBoolean(database.support.PoteauRtRenforcementAppui);
                PoteauRecalageAppuiSpinner.setSelectionByIdBoolean(database.support.PoteauRtRecalageAppui);
                PoteauRtCommentaire.setText(database.support.PoteauRtCommentaire);
                // Calculation hypotheses are kept as one string "h1-h2-h3", which SyncJsonPoteauFT
                // writes back in the same form. split with limit -1 keeps empty trailing parts, so
                // "A--" gives {"A", "", ""}. A non-empty value therefore needs at least two dashes
                // for the three reads below.
                String Hypothese[]={"","",""};
                if(!database.support.PoteauHypoteseCalcul.equalsIgnoreCase(""))
                        Hypothese = database.support.PoteauHypoteseCalcul.split("-", -1);
                PoteauHypotese1Spinner.setSelectionByHypotese1(Hypothese[0]);
                PoteauHypotese2Spinner.setSelectionByHypotese2(Hypothese[1]);
                PoteauHypotese3Spinner.setSelectionByHypotese3(Hypothese[2]);
                PoteauVisuelSpinner.setSelectionByPoteauRtVisuel(Controller, database.support.PoteauRtVisuel);
                PoteauRtMilieuEnvironnantSpinner.setSelectionByPoteauRtMilieuEnvironnant(Controller, database.support.PoteauRtMilieuEnvironnant);
                PoteauRtVoisinageElectriqueSpinner.setSelectionByPoteauRtVoisinageElectrique(Controller, database.support.PoteauRtVoisinageElectrique);
                PoteauRtAppuiStrategiqueSpinner.setSelectionByPoteauRtAppuiStrategique(Controller, database.support.PoteauRtAppuiStrategique);
                PoteauRtInaccessibiliteVehiculeSpinner.setSelectionByPoteauRtInaccessibiliteVehicule(Controller, database.support.PoteauRtInaccessibiliteVehicule);
                PoteauBoitierOptiqueSpinner.setSelectionByPoteauBoitierOptique(Controller, database.support.PoteauBoitierOptique);
                PoteauOrientationSpinner.setSelectionByPoteauOrientation(Controller, database.support.PoteauOrientation);
                // The support keeps degrees, and the field shows Function.degToGrad of that value.
                // changePoteauOrientation reads the field back with gradToDeg.
                PoteauOrientationAngle.setText(String.valueOf(Function.degToGrad(database.support.PoteauOrientationAngle)));
                NumeroEditText.setText(database.support.numero);
                NumVoieEditText.setText(database.support.numVoie);
                VoieEditText.setText(database.support.voie);
                // Counts show as numbers, so a stored 0 appears as "0" rather than an empty field.
                PoteauBranchementCuivre.setText(String.valueOf(database.support.PoteauBranchementCuivre));
                PoteauBranchementFibre.setText(String.valueOf(database.support.PoteauBranchementFibre));
                ObservationEditText.setText(database.support.Observation_2);
                // Either model text stays as the layout set it when the support has no model of
                // that kind.
                if(database.support.getPoteauModele()   != null)
                        PoteauModeleNewTextView1.setText(database.support.getPoteauModele().modele);
                if(database.support.getPoteauRtModele() != null)
                        PoteauModeleNewTextView2.setText(database.support.getPoteauRtModele().modele);

                // One MasqueForm per mask, then one AerienForm per aerial. Each form gets its
                // index, which must equal its entry's index in the support arrays.
                MasqueForm = new MasqueForm[database.support.getMasques().length];
                for(int i=0; i<MasqueForm.length; i++)
                        MasqueForm[i] = new MasqueForm(this,i);
                AerienForm = new AerienForm[database.support.getAeriens().length];
                for(int i=0; i<AerienForm.length;i++)
                        AerienForm[i] = new AerienForm(this,i);

                Onglets.setSelected(1);
                new EquipementShow(this);
                new ReservationShow(this);
                // Rosace must exist before the next line. refreshSpinnerAerien ends in
                // changePoteauOrientation, which calls Rosace.RefreshAnglePoteau.
                Rosace = new Rosace(this,(NewLinearLayout)Controller.findViewById(R.id.poteau_rosace));
                // Fills both aerial spinners, restores the stored orientation aerials, then
                // recomputes the orientation and writes it into the support.
                refreshSpinnerAerien();
                if(database.projet != null){
                        GPSButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                        showGPSDialog();
                                }
                        });
                        AddressButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                        getAddress();
                                }
                        });
                        // Captured for the anonymous listeners, where this would name the listener
                        // instead of the form.
                        final SupportFormActivity supportForm=this;
                        // Selector 1 picks the pole model and selector 2 the RT model. Each is
                        // given the text view that shows its model.
                        PoteauModeleButton1.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                        new ModeleSelecteur(supportForm,PoteauModeleNewTextView1,1).show("Selectionnez un mod\u00e8le de poteau :");
                                }
                        });
                        PoteauModeleButton2.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                        new ModeleSelecteur(supportForm,PoteauModeleNewTextView2,2).show("Selectionnez un mod\u00e8le de poteau :");
                                }
                        });
                        // Writes the flag into the support at once. It then rebuilds the FT table
                        // of every aerial form so each reflects the new value.
                        PoteauRehausseCheckbox.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                        NewCheckBox checkBox = (NewCheckBox)v;
                                        Database.getInstance().support.PoteauRehausse = checkBox.isChecked()?1:0;
                                        for(int i=0; i<AerienForm.length; i++){
                                                AerienForm[i].RefreshFTTableau();
                                        }; //rafraichir si modif du status
                                }
                        });
                        // Works one way only: if a link already exists, the box is forced back to
                        // checked. Otherwise the value becomes 1 and one mask is appended with
                        // MasqueNom id -1, using the constructor MasqueSelectedItemSpinner uses,
                        // with 1 where that method passes the spinner position. MasqueForm grows
                        // in step, so a pole with 2 masks ends with 3 of each and the new pair at
                        // index 2.
                        PoteauLiaisonCheckbox.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                        NewCheckBox checkBox = (NewCheckBox)v;
                                        Database database = Database.getInstance();
                                        if (database.support.PoteauLiaisonSouterraine > 0){
                                                checkBox.setChecked(true);
                                                return;
                                        }
                                        database.support.PoteauLiaisonSouterraine=1;
                                        Masque masques[] = database.support.getMasques();
                                        database.support.masques = new Masque[masques.length+1];
                                        System.arraycopy(masques, 0, database.support.masques, 0, masques.length);
                                        database.support.masques[masques.length] =  new Masque(SQLiteHelper.getRandomId(),0,database.getMasqueNomById(-1),"",12,10,"",1,database.User);
                                        MasqueForm masqueForms[]=MasqueForm;
                                        MasqueForm=new MasqueForm[database.support.masques.length];
                                        System.arraycopy(masqueForms, 0, MasqueForm, 0, masqueForms.length);
                                        MasqueForm[masqueForms.length]=new MasqueForm(supportForm,masqueForms.length);
                                        Onglets.setSelected(1);
                                }
                        });
                        // Every orientation input recomputes the orientation. The angle field does
                        // so on both focus gain and focus loss.
                        PoteauOrientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                        changePoteauOrientation();
                                }
                                public void onNothingSelected(AdapterView<?> arg0) {}
                        });
                        
                        PoteauOrientationAerien1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                        changePoteauOrientation();
                                }
                                public void onNothingSelected(AdapterView<?> arg0) {}
                        });
                        
                        PoteauOrientationAerien2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                        changePoteauOrientation();
                                }
                                public void onNothingSelected(AdapterView<?> arg0) {}
                        });
                        PoteauOrientationAngle.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                                public void onFocusChange(View v, boolean hasFocus) {
                                        changePoteauOrientation();
                                }
                        });

                        // The flag lets the first callback pass without changes; later choices
                        // recolour the strip. Choosing position 2 also presets the reconnaissance
                        // answers: nine checks to position 2, private property, overhang and
                        // pruning to position 1, and the visual check to db.poteauRtVisuels[1].
                        PoteauAppuiUtilisableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { //gerer le compte rendu
                                private boolean initPoteauAppuiUtilisableSpinner = false;
                                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                        if(initPoteauAppuiUtilisableSpinner == true){//pas au moment de l'initialisation
                                                switch (PoteauAppuiUtilisableSpinner.getSelectedItemPosition()) {
                                                case 0:
                                                case 1:
                                                        PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_red);
                                                        break;
                                                case 2:
                                                        PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_green);//poteau utilisable
                                                        PoteauERDFSpinner.setSelectionByIdBoolean(2);
                                                        PoteauFlambementSpinner.setSelectionByIdBoolean(2);
                                                        PoteauVerticaliteSpinner.setSelectionByIdBoolean(2);
                                                        PoteauEtiquetteSpinner.setSelectionByIdBoolean(2);
                                                        PoteauTeteAppuiSpinner.setSelectionByIdBoolean(2);
                                                        PoteauPercussionSpinner.setSelectionByIdBoolean(2);
                                                        PoteauSecoussesSpinner.setSelectionByIdBoolean(2);
                                                        PoteauPointeCarreeSpinner.setSelectionByIdBoolean(2);
                                                        PoteauTeteSpinner.setSelectionByIdBoolean(2);
                                                        PoteauProprietePriveeSpinner.setSelectionByIdBoolean(1);
                                                        PoteauSurplombSpinner.setSelectionByIdBoolean(1);
                                                        PoteauElagageSpinner.setSelectionByIdBoolean(1);
                                                        PoteauVisuelSpinner.setSelectionByPoteauRtVisuel(Controller, database.poteauRtVisuels[1].id);
                                                        break;
                                                }
                                        }
                                        initPoteauAppuiUtilisableSpinner=true;
                                }
                                public void onNothingSelected(AdapterView<?> arg0) {}
                        });
                }
        }

    /**
     * Builds the PoteauEnedisForm layout. It shares the binding, selection and orientation steps
     * of PoteauForm but has its own fields, and it adds tab 3 only for a calculated pole.
     */
    public void PoteauEnedisForm()
    {
        Database database = Database.getInstance();
        Controller.setContentView(R.layout.poteau_enedis_form);

        // Tabs 1, 2 and 4 only. Tab 3 is added below when PoteauCalcule is 1, and by the checkbox
        // listener later.
        Onglets = new Onglets(Controller, (LinearLayout) Controller.findViewById(R.id.poteau_enedis_onglets_layout));
        Onglets.addOnglet(1, "Informations", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_informations))
               .addOnglet(2, "Vues", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_vues))
               .addOnglet(4, "Réservations", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_observations));

        // This layout always sets the operator with id -1, replacing whatever the support had.
        // FacadeEnedisForm and BALForm use id -2.
        database.support.operateur = database.getOperateurById(-1);
        NumeroOperateur = (NewEditText) Controller.findViewById(R.id.poteau_enedis_numero_operateur);
        AnneeConstruction = (NewEditText) Controller.findViewById(R.id.poteau_enedis_annee_construction);
        PoteauBandeauVertCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_enedis_bandeau_vert);
        GravureIllisibleCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_enedis_gravure_illisible);
        PoteauCalculeCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_enedis_calcule);
        PoteauCreationAeroSouterrainCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_enedis_creation_aero_souterrain);
        PoteauInstallationLovageCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_enedis_installation_lovage);
        NumVoieEditText = (NewEditText) Controller.findViewById(R.id.poteau_enedis_num_voie);
        VoieEditText = (NewEditText) Controller.findViewById(R.id.poteau_enedis_voie);
        SituationSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_situation);
        ComplNumVoieSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_compl_num_voie);
        TypeVoieSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_type_voie);
        PoteauBoitierOptiqueSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_boitier_optique);
        PoteauAppuiUtilisableLayout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_appui_utilisable_layout);
        PoteauAppuiUtilisableSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_appui_utilisable);
        PoteauEtatSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_etat);
        PoteauElagageSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_elagage);
        PoteauEclairageSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_eclairage_public);
        PoteauRespectRegleSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_respect_regle);
        PoteauForcerCableBranchementSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_forcer_cable_branchement);
        PoteauRtInaccessibiliteVehiculeSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_inaccessibilite_vehicule);
        PoteauRtMilieuEnvironnantSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_milieu_environnant);
        PoteauOrientationAeriensLayout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_orientation_aeriens_layout);
        PoteauOrientationAerien2Layout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_orientation_aerien_2_layout);
        PoteauOrientationSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_orientation);
        PoteauOrientationAerien1Spinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_orientation_aeriens_1);
        PoteauOrientationAerien2Spinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_orientation_aeriens_2);
        PoteauOrientationAngle = (NewEditText) Controller.findViewById(R.id.poteau_enedis_orientation_angle);
        PoteauLiaisonSouterraine = (NewEditText) Controller.findViewById(R.id.poteau_enedis_liaison_souterraine);
        PoteauLiaisonSouterraineBT = (NewEditText) Controller.findViewById(R.id.poteau_enedis_liaison_souterraine_bt);
        PoteauLiaisonSouterraineTerre = (NewEditText) Controller.findViewById(R.id.poteau_enedis_liaison_souterraine_terre);
        PoteauBranchementCuivre = (NewEditText) Controller.findViewById(R.id.poteau_enedis_branchement_cuivre);
        PoteauBranchementCoax = (NewEditText) Controller.findViewById(R.id.poteau_enedis_branchement_coax);
        PoteauBranchementFibre = (NewEditText) Controller.findViewById(R.id.poteau_enedis_branchement_fibre);
        PoteauBoitierElectrique = (NewEditText) Controller.findViewById(R.id.poteau_enedis_boitier_electrique);
        PoteauBoitierCuivre = (NewEditText) Controller.findViewById(R.id.poteau_enedis_boitier_cuivre);
        PoteauBoitierCoax = (NewEditText) Controller.findViewById(R.id.poteau_enedis_boitier_coax);
        PoteauEclairageHauteur = (NewEditText) Controller.findViewById(R.id.poteau_enedis_eclairage_hauteur);
        PoteauSurimplantation = (NewEditText) Controller.findViewById(R.id.poteau_enedis_surimplantation);
        ReservationLinearLayout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_reservations);
        MasqueLinearLayout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_parent_linearlayout);
        NumeroEditText = (NewEditText) Controller.findViewById(R.id.poteau_enedis_numero);
        VilleNewTextView = (NewTextView) Controller.findViewById(R.id.poteau_enedis_ville);
        AddressButton = (NewButton) Controller.findViewById(R.id.poteau_enedis_address_button);
        PoteauModeleNewTextView1 = (NewTextView) Controller.findViewById(R.id.poteau_enedis_modele);
        PoteauModeleButton1 = (NewImageButton) Controller.findViewById(R.id.poteau_enedis_modele_btn);
        PoteauRtCommentaire = (NewEditText) Controller.findViewById(R.id.poteau_enedis_rt_commentaires);
        GPSLatTextView = (NewTextView) Controller.findViewById(R.id.poteau_enedis_gps_lat);
        GPSLngTextView = (NewTextView) Controller.findViewById(R.id.poteau_enedis_gps_lng);
        GPSButton = (NewImageButton) Controller.findViewById(R.id.poteau_enedis_gps_button);
        // Ten slots with ids 201 to 208, 210 and 211, the same set SyncJsonPoteauEnedis reads
        // back.
        Photos = new ImgView[10];
        Photos[0] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_1), POTEAU_PHOTOS_1);
        Photos[1] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_2), POTEAU_PHOTOS_2);
        Photos[2] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_3), POTEAU_PHOTOS_3);
        Photos[3] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_4), POTEAU_PHOTOS_4);
        Photos[4] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_5), POTEAU_PHOTOS_5);
        Photos[5] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_6), POTEAU_PHOTOS_6);
        Photos[6] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_8), POTEAU_PHOTOS_8);
        Photos[7] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_9), POTEAU_PHOTOS_7);
        Photos[8] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_10), POTEAU_PHOTOS_10);
        Photos[9] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_11), POTEAU_PHOTOS_11);

        SituationSpinner.setSituationAdapter(Controller);
        ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
        TypeVoieSpinner.setTypeVoieAdapter(Controller);
        PoteauEtatSpinner.setPoteauRtEtatAdapter(Controller);
        PoteauRtMilieuEnvironnantSpinner.setPoteauRtMilieuEnvironnantAdapter(Controller);
        PoteauRtInaccessibiliteVehiculeSpinner.setPoteauRtInaccessibiliteVehiculeAdapter(Controller);
        PoteauBoitierOptiqueSpinner.setPoteauBoitierOptiqueAdapter(Controller);
        PoteauForcerCableBranchementSpinner.setPoteauRtForcerCableBranchementAdapter(Controller);
        PoteauOrientationSpinner.setPoteauOrientationAdapter(Controller);
        PoteauAppuiUtilisableSpinner.setBooleanAdapter(Controller);
        PoteauElagageSpinner.setBooleanAdapter(Controller);
        PoteauEclairageSpinner.setBooleanAdapter(Controller);
        PoteauRespectRegleSpinner.setBooleanAdapter(Controller);
        GPSLatTextView.setText("Lat * : " + database.support.lat);
        GPSLngTextView.setText("Lng * : " + database.support.lng);
        GravureIllisibleCheckbox.setChecked(database.support.PoteauGravureIllisible == 1);
        PoteauBandeauVertCheckbox.setChecked(database.support.PoteauBandeauVert == 1);
        PoteauCreationAeroSouterrainCheckbox.setChecked(database.support.PoteauCreationAeroSouterrain == 1);
        PoteauInstallationLovageCheckbox.setChecked(database.support.PoteauInstallationLovage == 1);
        // With PoteauCalcule 1 the box is checked and tab 3 is added. Otherwise the tab's panel is
        // hidden.
        if (database.support.PoteauCalcule == 1)
        {
            PoteauCalculeCheckbox.setChecked(true);
            Onglets.addOnglet(3, "Informations poteau", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_reconnaissance));
        }
        else
        {
            LinearLayout PoteauInformationsLinearLayout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_reconnaissance);
            PoteauInformationsLinearLayout.setVisibility(LinearLayout.GONE);
        }
        
        if(database.support.getSituation() != null)
            SituationSpinner.setSelectionByIdSituation(Controller, database.support.getSituation().id);
        if(database.support.getTypeVoie() != null)
            TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, database.support.getTypeVoie().id);
        if(database.support.getVille() != null)
            VilleNewTextView.setText(database.support.getVille().toString());
        if(database.support.getComplNumVoie() != null)
            ComplNumVoieSpinner.setSelectionByIdComplNumVoie(Controller, database.support.getComplNumVoie().id);
        PoteauAppuiUtilisableSpinner.setSelectionByIdBoolean(database.support.PoteauRtAppuiUtilisable);
        // Same colour rule as PoteauForm: only a stored 2 gives the green strip.
        if(database.support.PoteauRtAppuiUtilisable == 2)
            PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_green);
        else
            PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_red);
        PoteauEtatSpinner.setSelectionByPoteauRtEtat(Controller, database.support.PoteauRtEtat);
        PoteauElagageSpinner.setSelectionByIdBoolean(database.support.PoteauRtElagage);
        PoteauEclairageSpinner.setSelectionByIdBoolean(database.support.PoteauRtEclairage);
        PoteauRespectRegleSpinner.setSelectionByIdBoolean(database.support.PoteauRtRespectRegle);
        PoteauRtMilieuEnvironnantSpinner.setSelectionByPoteauRtMilieuEnvironnant(Controller, database.support.PoteauRtMilieuEnvironnant);
        PoteauRtInaccessibiliteVehiculeSpinner.setSelectionByPoteauRtInaccessibiliteVehicule(Controller, database.support.PoteauRtInaccessibiliteVehicule);
        PoteauBoitierOptiqueSpinner.setSelectionByPoteauBoitierOptique(Controller, database.support.PoteauBoitierOptique);
        PoteauForcerCableBranchementSpinner.setSelectionByPoteauRtForcerCableBranchement(Controller, database.support.PoteauRtForcerCableBranchement);
        PoteauOrientationSpinner.setSelectionByPoteauOrientation(Controller, database.support.PoteauOrientation);
        // Degrees stored, grads shown. This is the same conversion pair PoteauForm uses.
        PoteauOrientationAngle.setText(String.valueOf(Function.degToGrad(database.support.PoteauOrientationAngle)));
        NumeroEditText.setText(database.support.numero);
        NumeroOperateur.setText(database.support.NumeroOperateur);
        // A year or a lighting height of 0 leaves its field empty, and an empty field saves back
        // as 0.
        if(database.support.AnneeConstruction != 0)
            AnneeConstruction.setText(String.valueOf(database.support.AnneeConstruction));
        NumVoieEditText.setText(database.support.numVoie);
        VoieEditText.setText(database.support.voie);
        // Link counts always show as numbers, so 0 shows as "0".
        PoteauLiaisonSouterraine.setText(String.valueOf(database.support.PoteauLiaisonSouterraine));
        PoteauLiaisonSouterraineBT.setText(String.valueOf(database.support.PoteauLiaisonSouterraineBT));
        PoteauLiaisonSouterraineTerre.setText(String.valueOf(database.support.PoteauLiaisonSouterraineTerre));
        if(database.support.PoteauRtEclairageHauteur != 0)
            PoteauEclairageHauteur.setText(String.valueOf(database.support.PoteauRtEclairageHauteur));
        PoteauSurimplantation.setText(String.valueOf(database.support.PoteauSurimplantation));
        PoteauBranchementCuivre.setText(String.valueOf(database.support.PoteauBranchementCuivre));
        PoteauBranchementCoax.setText(String.valueOf(database.support.PoteauBranchementCoax));
        PoteauBranchementFibre.setText(String.valueOf(database.support.PoteauBranchementFibre));
        PoteauBoitierElectrique.setText(String.valueOf(database.support.PoteauBoitierElectrique));
        PoteauBoitierCuivre.setText(String.valueOf(database.support.PoteauBoitierCuivre));
        PoteauBoitierCoax.setText(String.valueOf(database.support.PoteauBoitierCoax));
        PoteauRtCommentaire.setText(database.support.PoteauRtCommentaire);
        if(database.support.getPoteauModele() != null)
            PoteauModeleNewTextView1.setText(database.support.getPoteauModele().modele);
        
        // Forms are built from the support arrays by index, as in the other builders.
        MasqueForm = new MasqueForm[database.support.getMasques().length];
        for(int i = 0 ; i < database.support.getMasques().length ; i++)
            MasqueForm[i] = new MasqueForm(this, i);
        
        AerienForm = new AerienForm[database.support.getAeriens().length];
        for(int i = 0 ; i < database.support.getAeriens().length ; i++)
            AerienForm[i] = new AerienForm(this, i);
        
        Onglets.setSelected(1);
        
        // The PoteauEnedisForm layout has no equipment panel, so only the reservation panel is
        // built.
        new ReservationShow(this);
        
        // Created before refreshSpinnerAerien, which ends in Rosace.RefreshAnglePoteau.
        Rosace = new Rosace(this, (NewLinearLayout) Controller.findViewById(R.id.poteau_enedis_rosace));
        
        refreshSpinnerAerien();
        
        /* Event onClick */
        if(database.projet != null)
        {
            GPSButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showGPSDialog();
                }
            });

            AddressButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getAddress();
                }
            });

            // Captured for the listeners below, where this would name the listener.
            final SupportFormActivity activity = this;
            PoteauModeleButton1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // ModeleEnedisSelecteur.MODELE_ACTUEL chooses the selector mode for the
                    // current model. The selector gets the text view that shows it.
                    final ModeleEnedisSelecteur modeleEnedisSelecteur = new ModeleEnedisSelecteur(activity, PoteauModeleNewTextView1, ModeleEnedisSelecteur.MODELE_ACTUEL);
                    modeleEnedisSelecteur.show("Selectionnez un modèle de poteau :");
                }
            });

            // Stores 1 and adds tab 3 when checked, stores 0 and removes the tab when unchecked.
            // SyncJsonPoteauEnedis requires the milieu environnant answer only while the box is
            // checked.
            PoteauCalculeCheckbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    NewCheckBox box = (NewCheckBox) v;
                    Database database = Database.getInstance();

                    if(box.isChecked())
                    {
                        database.support.PoteauCalcule = 1;
                        Onglets.addOnglet(3, "Informations poteau", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_reconnaissance));
                    }
                    else
                    {
                        database.support.PoteauCalcule = 0;
                        Onglets.removeOnglet(3);
                    }
                }
            });

            // Runs on focus gain and loss, and an empty field counts as 0. Once the stored count
            // is above 0 this listener changes nothing. From 0, a non-zero entry stores the count,
            // appends one mask as the PoteauForm checkbox does and selects tab 3; an entry of 0
            // stores 0 and adds nothing. For example, stored 0 and "2" gives a count of 2 and one
            // new mask, and a later "3" leaves 2 until SyncJsonPoteauEnedis reads the field.
            PoteauLiaisonSouterraine.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    Editable editable = ((NewEditText) v).getText();
                    Database database = Database.getInstance();
                    String str = editable.toString();
                    int value = 0;

                    if (str.length() > 0)
                        value = Integer.parseInt(str, 10);

                    if(database.support.PoteauLiaisonSouterraine > 0)
                        return;

                    database.support.PoteauLiaisonSouterraine = value;
                    if(database.support.PoteauLiaisonSouterraine == 0)
                        return;

                    Masque masques[] = database.support.getMasques();

                    database.support.masques = new Masque[masques.length + 1];
                    System.arraycopy(masques, 0, database.support.masques, 0, masques.length);
                    database.support.masques[masques.length] = new Masque(SQLiteHelper.getRandomId(),
                                                                          0,
                                                                          database.getMasqueNomById(-1),
                                                                          "",
                                                                          12,
                                                                          10,
                                                                          "",
                                                                          1,
                                                                          database.User);
                    // Keeps the old forms so the grown array holds them at the same indexes, with
                    // the new form at index form.length.
                    MasqueForm form[] = MasqueForm;

                    MasqueForm = new MasqueForm[database.support.masques.length];
                    System.arraycopy(form, 0, MasqueForm, 0, form.length);
                    MasqueForm[form.length] = new MasqueForm(activity, form.length);
                    Onglets.setSelected(3);
                }
            });

            PoteauOrientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    changePoteauOrientation();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            PoteauOrientationAerien1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    changePoteauOrientation();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            PoteauOrientationAerien2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    changePoteauOrientation();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            PoteauOrientationAngle.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    changePoteauOrientation();
                }
            });
            PoteauAppuiUtilisableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                // Android's first callback (the stored answer, when the tab is laid out) passes
                // untouched, as in the FT form.
                private boolean initPoteauAppuiUtilisableSpinner = false;
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    if (!initPoteauAppuiUtilisableSpinner) { initPoteauAppuiUtilisableSpinner = true; return; }
                    switch (PoteauAppuiUtilisableSpinner.getSelectedItemPosition())
                    {
                        case 0: // Si c'est vide
                        case 1: // Si c'est non
                            PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_red);
                            break;

                        case 2: // Si c'est oui
                            PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_green);
                            // Presets for a usable pole: rule respect to position 2, pruning to
                            // position 1, and the state to the first entry of db.poteauRtEtats,
                            // chosen by name.
                            PoteauRespectRegleSpinner.setSelectionByIdBoolean(2);
                            PoteauElagageSpinner.setSelectionByIdBoolean(1);
                            PoteauEtatSpinner.setSelectionByPoteauRtEtat(Controller, database.poteauRtEtats[0].nom);
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });
        }
    }

	/**
	 * Builds the FacadeEnedisForm layout. It has address, GPS, measured height and the
	 * underground-link checkbox, shares the mask, aerial and rosace forms, and binds no
	 * orientation spinners.
	 */
	public void FacadeEnedisForm()
	{
		final Database database = Database.getInstance();
		Controller.setContentView(R.layout.facade_enedis_form);
		
		Onglets = new Onglets(Controller, (LinearLayout)Controller.findViewById(R.id.facade_enedis_onglets_layout));
		Onglets
		.addOnglet(1, "Informations", (LinearLayout)Controller.findViewById(R.id.facade_enedis_informations))
		.addOnglet(2, "Vues", (LinearLayout)Controller.findViewById(R.id.facade_enedis_vues))
		.addOnglet(4, "Réservations", (LinearLayout)Controller.findViewById(R.id.facade_enedis_observations));
		
		// The façade always takes the operator with id -2, replacing the stored one.
		database.support.operateur = database.getOperateurById(-2);
		
		NumeroOperateur = (NewEditText)Controller.findViewById(R.id.facade_enedis_numero_operateur);
		PoteauBandeauVertCheckbox = (NewCheckBox)Controller.findViewById(R.id.facade_enedis_bandeau_vert);
		PoteauHauteurMesuree = (NewEditText)Controller.findViewById(R.id.facade_enedis_hauteur_mesuree);
		PoteauLiaisonCheckbox = (NewCheckBox)Controller.findViewById(R.id.facade_enedis_liaison);
		NumVoieEditText = (NewEditText)Controller.findViewById(R.id.facade_enedis_num_voie);
		VoieEditText = (NewEditText)Controller.findViewById(R.id.facade_enedis_voie);
		ComplNumVoieSpinner = (NewSpinner)Controller.findViewById(R.id.facade_enedis_compl_num_voie);
		TypeVoieSpinner = (NewSpinner)Controller.findViewById(R.id.facade_enedis_type_voie);
		ReservationLinearLayout = (LinearLayout)Controller.findViewById(R.id.facade_enedis_reservations);
		MasqueLinearLayout = (LinearLayout)Controller.findViewById(R.id.facade_enedis_parent_linearlayout);
		NumeroEditText = (NewEditText)Controller.findViewById(R.id.facade_enedis_numero);
		VilleNewTextView = (NewTextView)Controller.findViewById(R.id.facade_enedis_ville);
		AddressButton = (NewButton)Controller.findViewById(R.id.facade_address_button);
		GPSLatTextView = (NewTextView)Controller.findViewById(R.id.facade_enedis_gps_lat);
		GPSLngTextView = (NewTextView)Controller.findViewById(R.id.facade_enedis_gps_lng);
		GPSButton = (NewImageButton)Controller.findViewById(R.id.facade_enedis_gps_button);
		// Eight slots with ids 202 to 208 and 210, the same set SyncJsonFacadeEnedis reads back.
		Photos = new ImgView[8];
		Photos[0] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.facade_enedis_photos_2), POTEAU_PHOTOS_2);
		Photos[1] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.facade_enedis_photos_3), POTEAU_PHOTOS_3);
		Photos[2] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.facade_enedis_photos_4), POTEAU_PHOTOS_4);
		Photos[3] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.facade_enedis_photos_5), POTEAU_PHOTOS_5);
		Photos[4] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.facade_enedis_photos_6), POTEAU_PHOTOS_6);
		Photos[5] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.facade_enedis_photos_7), POTEAU_PHOTOS_7);
		Photos[6] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.facade_enedis_photos_8), POTEAU_PHOTOS_8);
		Photos[7] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.facade_enedis_photos_9), POTEAU_PHOTOS_10);
		
		ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
		TypeVoieSpinner.setTypeVoieAdapter(Controller);
		GPSLatTextView.setText("Lat * : " + database.support.lat);
		GPSLngTextView.setText("Lng * : " + database.support.lng);
		PoteauBandeauVertCheckbox.setChecked(database.support.PoteauBandeauVert == 1 ? true : false);
		if (database.support.getTypeVoie()!=null)TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, database.support.getTypeVoie().id);
		if (database.support.getVille()!=null)VilleNewTextView.setText(database.support.getVille().toString());
		if (database.support.getComplNumVoie()!=null)ComplNumVoieSpinner.setSelectionByIdComplNumVoie(Controller, database.support.getComplNumVoie().id);
		NumeroEditText.setText(database.support.numero);
		NumeroOperateur.setText(database.support.NumeroOperateur);
		NumVoieEditText.setText(database.support.numVoie);
		VoieEditText.setText(database.support.voie);
		
		// Shows the stored height as a number, so 0.0 shows rather than an empty field.
		PoteauHauteurMesuree.setText(String.valueOf(database.support.poteauHauteurMesuree));
		PoteauLiaisonCheckbox.setChecked(database.support.PoteauLiaisonSouterraine == 1 ? true : false);
		
		MasqueForm = new MasqueForm[database.support.getMasques().length];
		for (int i = 0; i < MasqueForm.length; i++)
		{
			MasqueForm[i] = new MasqueForm(this, i);
		}
		AerienForm = new AerienForm[database.support.getAeriens().length];
		for (int i = 0; i < database.support.getAeriens().length; i++)
		{
			AerienForm[i] = new AerienForm(this, i);
		}
		Onglets.setSelected(1);
		new ReservationShow(this);
		// No refreshSpinnerAerien call follows here; this layout binds no orientation spinners for
		// it to fill.
		Rosace = new Rosace(this, (NewLinearLayout)Controller.findViewById(R.id.facade_enedis_rosace));

		if (database.projet!=null)
		{
			GPSButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0)
				{
					showGPSDialog();
				}
			});
			AddressButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0)
				{
					getAddress();
				}
			});
			
			// Stores the measured height on every focus change, both gain and loss. An empty or
			// non-numeric entry becomes 0 through parseOrZero.
			PoteauHauteurMesuree.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				public void onFocusChange(View arg0,boolean arg1)
				{
					Database database = Database.getInstance();
					database.support.poteauHauteurMesuree = Function.parseOrZero(PoteauHauteurMesuree.getText());
				}
			});
			
			final SupportFormActivity activity = this;
			// Same one-way switch as in PoteauForm. An existing link keeps the box checked;
			// otherwise the value becomes 1 and one mask is appended.
			PoteauLiaisonCheckbox.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					NewCheckBox checkBox = (NewCheckBox) v;
					Database database = Database.getInstance();
					
					if(database.support.PoteauLiaisonSouterraine > 0)
					{
						checkBox.setChecked(true);
					}
					else
					{
						database.support.PoteauLiaisonSouterraine = 1;
		
						// Adds a new masque for the underground link
						Masque[] oldMasques = database.support.getMasques();
						// Grows the masque array by one and keeps the existing entries in order.
						// The new masque goes at index oldMasques.length. For example, 2 existing
						// masques give a new array of 3, with the new masque at index 2.
						database.support.masques = new Masque[oldMasques.length+1];
						System.arraycopy(oldMasques, 0, database.support.masques, 0, oldMasques.length);
						database.support.masques[oldMasques.length] = new Masque(
							SQLiteHelper.getRandomId(), 0, database.getMasqueNomById(-1),
							"", 12, 10,
							"", 1, 
							database.User
						);
						
						// The new forms array takes the same length as support.masques, so index i
						// still pairs each form with its mask.
						MasqueForm[] oldMasqueForms = MasqueForm;
						MasqueForm = new MasqueForm[database.support.masques.length];
						System.arraycopy(oldMasqueForms, 0, MasqueForm, 0, oldMasqueForms.length);
						MasqueForm[oldMasqueForms.length] = new MasqueForm(activity, oldMasqueForms.length);
						
						Onglets.setSelected(1);
					}
				}
			});
		}
	}
	
	/**
	 * Builds the BAL layout with five tabs. Besides the shared address, GPS, photo, mask, aerial
	 * and rosace parts, it shows building data with a computed dwelling total, an adductions table
	 * and the equipment panel.
	 */
	public void BALForm()
	{
		final Database database = Database.getInstance();
		Controller.setContentView(R.layout.bal_form);
		
		Onglets = new Onglets(Controller, (LinearLayout)Controller.findViewById(R.id.bal_onglets_layout));
		Onglets
		.addOnglet(1, "Informations", (LinearLayout)Controller.findViewById(R.id.bal_informations))
		.addOnglet(2, "Données bâtiments", (LinearLayout)Controller.findViewById(R.id.bal_batiments))
		.addOnglet(3, "Vues", (LinearLayout)Controller.findViewById(R.id.bal_vues))
		.addOnglet(4, "Equipements", (LinearLayout)Controller.findViewById(R.id.bal_equipements))
		.addOnglet(5, "Réservations/Observations", (LinearLayout)Controller.findViewById(R.id.bal_observations));
		
		// BAL supports take the operator with id -2, like the façade.
		database.support.operateur = database.getOperateurById(-2);
		
		NumVoieEditText = (NewEditText)Controller.findViewById(R.id.bal_num_voie);
		VoieEditText = (NewEditText)Controller.findViewById(R.id.bal_voie);
		ComplNumVoieSpinner = (NewSpinner)Controller.findViewById(R.id.bal_compl_num_voie);
		TypeVoieSpinner = (NewSpinner)Controller.findViewById(R.id.bal_type_voie);
		ReservationLinearLayout = (LinearLayout)Controller.findViewById(R.id.bal_reservations);
		MasqueLinearLayout = (LinearLayout)Controller.findViewById(R.id.bal_parent_linearlayout);
		NumeroEditText = (NewEditText)Controller.findViewById(R.id.bal_numero);
		NumeroOperateur = (NewEditText)Controller.findViewById(R.id.bal_numero_operateur);
		VilleNewTextView = (NewTextView)Controller.findViewById(R.id.bal_ville);
		AddressButton = (NewButton)Controller.findViewById(R.id.bal_address_button);
		GPSLatTextView = (NewTextView)Controller.findViewById(R.id.bal_gps_lat);
		GPSLngTextView = (NewTextView)Controller.findViewById(R.id.bal_gps_lng);
		GPSButton = (NewImageButton)Controller.findViewById(R.id.bal_gps_button);
		BalTypeSpinner = (NewSpinner)Controller.findViewById(R.id.bal_type);
		BalLogementsResidencielsEditText = (NewEditText)Controller.findViewById(R.id.bal_logements_residenciels);
		BalLogementsProfessionnelsEditText = (NewEditText)Controller.findViewById(R.id.bal_logements_professionnels);
		BalZonePBEditText = (NewEditText)Controller.findViewById(R.id.bal_zone_pb);
		BalZonePBEEditText = (NewEditText)Controller.findViewById(R.id.bal_zone_pbe);
		BalSupportEditText = (NewEditText)Controller.findViewById(R.id.bal_support);
		// Local to this method: the total is computed for display and never stored in the support.
		final NewEditText balLogementsTotalEditText = (NewEditText)Controller.findViewById(R.id.bal_logements_total);
		EquipementLinearLayout = (LinearLayout)Controller.findViewById(R.id.bal_equipements);
		ObservationEditText = (NewEditText)Controller.findViewById(R.id.bal_observations_2);
		// Same eight slot ids as the façade layout, which SyncJsonBAL reads back.
		Photos = new ImgView[8];
		Photos[0] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.bal_photos_2), POTEAU_PHOTOS_2);
		Photos[1] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.bal_photos_3), POTEAU_PHOTOS_3);
		Photos[2] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.bal_photos_4), POTEAU_PHOTOS_4);
		Photos[3] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.bal_photos_5), POTEAU_PHOTOS_5);
		Photos[4] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.bal_photos_6), POTEAU_PHOTOS_6);
		Photos[5] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.bal_photos_7), POTEAU_PHOTOS_7);
		Photos[6] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.bal_photos_8), POTEAU_PHOTOS_8);
		Photos[7] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.bal_photos_9), POTEAU_PHOTOS_10);
		
		BalTypeSpinner.setSupportBalTypeAdapter(Controller);
		ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
		TypeVoieSpinner.setTypeVoieAdapter(Controller);
		GPSLatTextView.setText("Lat * : " + database.support.lat);
		GPSLngTextView.setText("Lng * : " + database.support.lng);
		if (database.support.getTypeVoie()!=null)TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, database.support.getTypeVoie().id);
		if (database.support.getVille()!=null)VilleNewTextView.setText(database.support.getVille().toString());
		if (database.support.getComplNumVoie()!=null)ComplNumVoieSpinner.setSelectionByIdComplNumVoie(Controller, database.support.getComplNumVoie().id);
		NumeroEditText.setText(database.support.numero);
		NumeroOperateur.setText(database.support.NumeroOperateur);
		NumVoieEditText.setText(database.support.numVoie);
		VoieEditText.setText(database.support.voie);
		BalTypeSpinner.setSelectionBySupportBalType(Controller, database.support.balType);
		BalLogementsResidencielsEditText.setText(String.valueOf(database.support.balLogementsResidenciels));
		BalLogementsProfessionnelsEditText.setText(String.valueOf(database.support.balLogementsProfessionnels));
		BalZonePBEditText.setText(database.support.balZonePb);
		BalZonePBEEditText.setText(database.support.balZonePbe);
		BalSupportEditText.setText(database.support.balSupport);
		// Recomputes the total number of dwellings when a count field loses or gains focus
		final View.OnFocusChangeListener listener = new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View arg0, boolean arg1)
			{
				// Each count is parsed on its own, so one count that does not parse does not hide
				// the other. For example, 12 and 3 give 15, and "abc" with 3 gives 3.
				int total = 0;
				try 
				{
					total += Integer.parseInt(BalLogementsResidencielsEditText.getText().toString());
				}
				catch (NumberFormatException e){}
				try 
				{
					total += Integer.parseInt(BalLogementsProfessionnelsEditText.getText().toString());
				}
				catch (NumberFormatException e){}
				balLogementsTotalEditText.setText(String.valueOf(total));
			}
		
		};
		
		BalLogementsResidencielsEditText.setOnFocusChangeListener(listener);
		BalLogementsProfessionnelsEditText.setOnFocusChangeListener(listener);
		// Called once by hand so the total is filled before any focus change happens.
		listener.onFocusChange(BalLogementsResidencielsEditText, false);


		ObservationEditText.setText(database.support.Observation_2);
		MasqueForm = new MasqueForm[database.support.getMasques().length];
		for (int i = 0; i < MasqueForm.length; i++)
		{
			MasqueForm[i] = new MasqueForm(this, i);
		}
		AerienForm = new AerienForm[database.support.getAeriens().length];
		for (int i = 0; i < database.support.getAeriens().length; i++)
		{
			AerienForm[i] = new AerienForm(this, i);
		}
		Onglets.setSelected(1);
		new ReservationShow(this);
		Rosace = new Rosace(this, (NewLinearLayout)Controller.findViewById(R.id.bal_rosace));
		// The only place Adductions is set. addAerien, DeleteMasque and DeleteAerien check it to
		// refresh the table.
		Adductions = new Adductions(this, R.id.bal_adductions);
		new EquipementShow(this);
		
		// Only the GPS and address buttons get listeners. The other BAL fields are read when
		// saving.
		if (database.projet!=null)
		{
			GPSButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0)
				{
					showGPSDialog();
				}
			});
			AddressButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0)
				{
					getAddress();
				}
			});
		}
	}
	
	/**
	 * Offers two ways to set the position: the GPS manager, or a map fragment titled for placing
	 * the support. Both are given this form, and the dialog closes after either choice.
	 */
	public void showGPSDialog()
	{
	final ListingView GPSDialog = new ListingView(Controller);
	final SupportFormActivity activity = this;
		GPSDialog.addItem("Utiliser le GPS", android.R.drawable.ic_menu_mylocation, new View.OnClickListener(){
			public void onClick(View arg0)
			{
				new GPSManager(activity).onGPSButtonClick();
				GPSDialog.dismiss();
			}
		}).addItem("Positionner sur GoogleMaps", android.R.drawable.ic_dialog_map, new View.OnClickListener(){
			public void onClick(View arg0)
			{
				new GMapsPosition()
				.init(activity)
				.setTitle("Positionnez le support sur Google Maps :")
				.show(Controller.getSupportFragmentManager(), "fragment_gmapsloc");
				GPSDialog.dismiss();
			}
		}).show("Options de localisation");
	}
	
	/**
	 * Asks the server to reverse-geocode the support's position. The reply fills the ville, street
	 * number, street and street type.
	 */
	public void getAddress()
	{
		final Database database = Database.getInstance();
		// A latitude or longitude of 0 counts as an unknown position, which gets the error dialog
		// instead of a request.
		if (database.support.lat != 0 && database.support.lng != 0)
		{
			try
			{
				JSONObject params = new JSONObject();
				params.put("lat", database.support.lat);
				params.put("lng", database.support.lng);
				// Auth errors in the reply stop before anything changes. Fields the reply does not
				// carry, such as the number complement, keep their values.
				new HttpClientAsync(Controller).execute(new HttpClientAsyncParam[]{new HttpClientAsyncParam(
					database,
					HttpUrl.reverseGeocoding(),
					params,
					new HttpClientOnFinishProcess(){
						public void OnFinishProcess(JSONObject json)
						{
							try 
							{
								if (json.getInt("auth_error")==1)
								{
									Controller.expireDialog(); 
									return;
								}
								else if (json.getInt("auth_error")==2)
								{
									Controller.alreadyConnectedDialog();
									return;
								}
								// success
								JSONObject address = json.getJSONObject("address");
								// The support's ville is replaced first, then the label is
								// refreshed from it.
								database.support.ville = database.getVilleById(address.getInt("ville"));
								VilleNewTextView.setText(database.support.getVille().toString());
								NumVoieEditText.setText(address.getString("num_voie"));
								VoieEditText.setText(address.getString("voie"));
								TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, address.getInt("type_voie"));
							} 
							catch (JSONException e1)
							{
								ControllerActivity.createLogFile("SupportSearchMapActivity", e1);
								e1.printStackTrace();
							}
						}
					}
				)});
			}
			catch (JSONException e)
			{
				ControllerActivity.createLogFile("SupportSearchMapActivity", e);
				e.printStackTrace();
			}
		}
		else
		{
			Controller.createErrorDialog("Position inconnue", "Veuillez localiser la chambre avant de récupérer l'adresse.");
		}
	}
	
	/**
	 * Sets a new position and keeps every derived value in line with it: the projected
	 * coordinates, the GPS labels, mask distances, and the angles and distances of linked aerials.
	 */
	public void changeGPSCoord(double lat, double lng)
	{
		Database database = Database.getInstance();
		// Stores WGS84 degrees, then the Lambert II étendu and Lambert 93 projections as strings
		// of their x and y.
		database.support.lat = lat;
		database.support.lng = lng;
		LatLng latlng = new LatLng(lat, lng);
		XYZ tempxyz = GeoConverter.WGS84ToLambertIIEtendu(latlng);
		database.support.LambertX = String.valueOf(tempxyz.x);
		database.support.LambertY = String.valueOf(tempxyz.y);
		tempxyz = GeoConverter.WGS84ToLambert93(latlng);
		database.support.Lambert93X = String.valueOf(tempxyz.x);
		database.support.Lambert93Y = String.valueOf(tempxyz.y);
		
		GPSLatTextView.setText("Lat * : " + database.support.lat);
		GPSLngTextView.setText("Lng * : " + database.support.lng);
		
		// Only masks with at least one alvéole recompute their distance. MasqueForm[i] pairs with
		// mask i.
		for (int i = 0; i < database.support.getMasques().length; i++)
		{
			Masque Masque = database.support.getMasques()[i];
			if (Masque.getAlveoles().length != 0)
				MasqueForm[i].changeDistance();
		}
		for (int i = 0; i < database.support.getAeriens().length; i++)
		{
			Aerien Aerien = database.support.getAeriens()[i];
			if (Aerien.getNappes()[0].getNappeDetail().getNappesLiees().length != 0)
			{
				// Applies only to aerials whose first nappe is linked. The far end is the support
				// of the first linked nappe's aerial. For example, Angle 40 with AngleSaved 40 and
				// a new azimuth of 55 calls changeAngle(55), while a hand-set Angle of 70 with
				// AngleSaved 40 is left alone; AngleSaved becomes 55 in both cases. Every aerial
				// needs at least one nappe for this test.
				int azimut = database.support.getAngle(
					Aerien.getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport()
				);
				double distance = database.support.getDistance(
					Aerien.getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport()
				);
				// The angle is only updated if the user has not changed it manually
				if (Aerien.Angle == Aerien.AngleSaved)AerienForm[i].changeAngle(azimut);
				Aerien.AngleSaved = azimut;
				// The distance is always updated, whatever happened to the angle.
				AerienForm[i].changeDistance(distance);
			}
		}
	}

    /**
     * Computes the pole orientation from the chosen mode. It shows the matching rows, stores the
     * mode, angle and aerial ids in the support, rewrites the angle field and redraws the rosace.
     */
    public void changePoteauOrientation() {
        if(PoteauOrientationSpinner == null) return;

        final Database db = Database.getInstance();
        int orientation = 0;

        switch(PoteauOrientationSpinner.getSelectedItemPosition()) {
            case 0:
                PoteauOrientationAeriensLayout.setVisibility(View.VISIBLE);
                PoteauOrientationAerien2Layout.setVisibility(View.GONE);
                // No real selection leaves the orientation at 0. Otherwise the orientation is the
                // selected aerial's angle.
                if(PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition() != -1) {
                    Aerien aerien = db.support.getAeriens()[PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition()];
                    if(aerien != null) {
                        orientation = aerien.Angle;
                    }
                }
                break;
            case 1:
                PoteauOrientationAeriensLayout.setVisibility(View.VISIBLE);
                PoteauOrientationAerien2Layout.setVisibility(View.VISIBLE);
                if(PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition() != -1 && PoteauOrientationAerien2Spinner.getTrueSelectedItemPosition() != -1) {
                    Aerien aerien1 = db.support.getAeriens()[PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition()];
                    Aerien aerien2 = db.support.getAeriens()[PoteauOrientationAerien2Spinner.getTrueSelectedItemPosition()];
                    if(aerien1 != null && aerien2 != null) {
                        // orientation opposite to the bisector of the two aerial angles
                        int angle = aerien1.Angle - aerien2.Angle;
                        // angle / 2 is integer division, so an odd difference loses half a degree:
                        // 61 gives 30. With a1 = 90 and a2 = 30, angle is 60 and 30 + 30 gives 60;
                        // since angle > 0, adding 180 gives 240.
                        orientation = Function.degres0to360(Math.round(angle / 2 + aerien2.Angle));
                        // A difference above 180 means the other bisector. For a1 = 350 and a2 =
                        // 10, angle is 340, 170 + 10 gives 180, subtracting 180 gives 0, and then
                        // angle > 0 adds 180 back, giving 180.
                        if(Math.abs(angle) > 180) {
                            orientation = Function.degres0to360(orientation - 180);
                        }
                        if(angle > 0) {
                            orientation = Function.degres0to360(orientation + 180);
                        }
                    }
                }
                break;
            case 2:
                PoteauOrientationAeriensLayout.setVisibility(View.GONE);
                PoteauOrientationAerien2Layout.setVisibility(View.VISIBLE);
                // Manual mode: an empty field counts as 0 grads.
                String angle = PoteauOrientationAngle.getText().toString();
                int degres = 0;
                if(angle.length() > 0)
                    degres = Integer.parseInt(angle, 10);
                orientation = Function.gradToDeg(degres);
                break;
        }

        // Mode and angle are written on every call. An aerial id is written only when its spinner
        // has a real selection; otherwise the stored id is kept.
        db.support.PoteauOrientation = PoteauOrientationSpinner.getPoteauOrientation(Controller);

        db.support.PoteauOrientationAngle = orientation;

        if(PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition() != -1)
            db.support.PoteauOrientationAerien1 = db.support.getAeriens()[PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition()].id;

        if(PoteauOrientationAerien2Spinner.getTrueSelectedItemPosition() != -1)
            db.support.PoteauOrientationAerien2 = db.support.getAeriens()[PoteauOrientationAerien2Spinner.getTrueSelectedItemPosition()].id;

        // The field is rewritten from the computed degrees, so a manual value goes through
        // gradToDeg and back through degToGrad.
        PoteauOrientationAngle.setText(String.valueOf(Function.degToGrad(orientation)));
        Rosace.RefreshAnglePoteau();

    }

    /**
     * Rebuilds both aerial spinners from the support's current aerials, restores the stored
     * orientation aerials and recomputes the orientation. addAerien and DeleteAerien call it after
     * the aerial array changes.
     */
    public void refreshSpinnerAerien() {
        final Database db = Database.getInstance();
        // Returns at once while either spinner is unbound, which is the case on layouts that lack
        // them.
        if(PoteauOrientationAerien1Spinner == null || PoteauOrientationAerien2Spinner == null) return;

        PoteauOrientationAerien1Spinner.setPoteauAerienAdapter(Controller);
        PoteauOrientationAerien2Spinner.setPoteauAerienAdapter(Controller);

        Aerien orientationAerien1 = db.support.getAerienById(db.support.PoteauOrientationAerien1);
        Aerien orientationAerien2 = db.support.getAerienById(db.support.PoteauOrientationAerien2);
        // A stored aerial id that no longer exists, for example after DeleteAerien, is reset to 0.
        // Otherwise the spinner is set to that aerial.
        if (orientationAerien1 == null)
            db.support.PoteauOrientationAerien1 = 0;
        else
            PoteauOrientationAerien1Spinner.setSelectionByAerien(Controller, orientationAerien1);

        if (orientationAerien2 == null)
            db.support.PoteauOrientationAerien2 = 0;
        else
            PoteauOrientationAerien2Spinner.setSelectionByAerien(Controller, orientationAerien2);

        changePoteauOrientation();
    }
    //END onglet : orientation poteau




    //SYNC
    public void SyncJsonUpload()
    {
        // Same type ids as loadForm. Each method validates, copies the form into db.support and
        // calls uploadSync, so the layout built must match the support's type.
        switch (Database.getInstance().support.getSupportType().id)
        {
            case 1:
                SyncJsonChambre();
                break;
            case 2:
                SyncJsonPoteauFT();
                break;
            case 3:
                SyncJsonPoteauEnedis();
                break;
            case 4:
                SyncJsonFacadeEnedis();
                break;
            case 5:
                SyncJsonBAL();
                break;
        }
    }

    /**
     * Saves the chamber form. Any empty required field shows one error and changes nothing.
     * Otherwise it copies texts, spinners, the checkbox and non-empty photos into the support and
     * uploads it.
     */
    public void SyncJsonChambre() {
        Database db = Database.getInstance();
        // Required: an open project, a non-zero position, numero, type, street number and street,
        // plus situation, street type and depth chosen.
        if(db.projet == null || db.support.lat == 0.0d || db.support.lng == 0.0d || NumeroEditText.getText().length() == 0 || TypeEditText.getText().length() == 0 || NumVoieEditText.getText().length() == 0 || VoieEditText.getText().length() == 0 || SituationSpinner.getTrueSelectedItemPosition() == -1 || TypeVoieSpinner.getTrueSelectedItemPosition() == -1 || ProfondeurSpinner.getTrueSelectedItemPosition() == -1) {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
        }else {
            // None of the copying runs for a rejected save, so these support fields keep their
            // earlier values then.
            db.support.numero = NumeroEditText.getText().toString();
            db.support.chambreType = TypeEditText.getText().toString();
            db.support.numVoie = NumVoieEditText.getText().toString();
            db.support.voie = VoieEditText.getText().toString();
            db.support.operateur = OperateurSpinner.getOperateurSelected();

            db.support.ChambrePhotoImplantationText1 = Implantation1EditText.getText().toString();
            db.support.ChambrePhotoImplantationText2 = Implantation2EditText.getText().toString();
            db.support.ChambrePhotoImplantationText3 = Implantation3EditText.getText().toString();
            db.support.ChambrePhotoImplantationText4 = Implantation4EditText.getText().toString();

            db.support.Observation_2 = ObservationEditText.getText().toString();
            db.support.aCreer = ACreerCheckbox.isChecked();

            // The number complement is optional: it is cleared first and set only when a real
            // entry is chosen.
            db.support.complNumVoie = null;
            if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1)
                db.support.complNumVoie = db.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];

            // Spinner positions index the matching Database lists directly. The checks above make
            // sure none of these three is -1.
            db.support.typeVoie = db.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
            db.support.situation = db.situations[SituationSpinner.getTrueSelectedItemPosition()];
            db.support.chambreProfondeur = db.chambreProfondeurs[ProfondeurSpinner.getTrueSelectedItemPosition()];
            // Reads the raw position, so the first entry is kept as a real state here.
            db.support.chambreEtat = db.chambreEtat[ChambreEtatSpinner.getSelectedItemPosition()].nom;

            // A slot only overwrites a stored photo when its Base64 text is not empty. An empty
            // result, including for an id with no slot, keeps the current value.
            String img_base64 = getImgBase64ById(CHAMBRE_PHOTOS_IMPLANTATION);
            if (!img_base64.equals("")) db.support.ChambrePhotoImplantation64 = img_base64;

            img_base64 = getImgBase64ById(CHAMBRE_PHOTOS_DESSUS);
            if (!img_base64.equals("")) db.support.ChambrePhotoDessus64 = img_base64;

            img_base64 = getImgBase64ById(CHAMBRE_PHOTOS_1);
            if (!img_base64.equals("")) db.support.ChambrePhoto164 = img_base64;
            img_base64 = getImgBase64ById(CHAMBRE_PHOTOS_2);
            if (!img_base64.equals("")) db.support.ChambrePhoto264 = img_base64;
            img_base64 = getImgBase64ById(CHAMBRE_PHOTOS_3);
            if (!img_base64.equals("")) db.support.ChambrePhoto364 = img_base64;
            img_base64 = getImgBase64ById(CHAMBRE_PHOTOS_4);
            if (!img_base64.equals("")) db.support.ChambrePhoto464 = img_base64;
            img_base64 = getImgBase64ById(CHAMBRE_PHOTOS_5);
            if (!img_base64.equals("")) db.support.ChambrePhoto564 = img_base64;
            img_base64 = getImgBase64ById(CHAMBRE_PHOTOS_6);
            if (!img_base64.equals("")) db.support.ChambrePhoto664 = img_base64;

            // mask photos: ids 101..114 map to positions 1..14
            for (int i = MASQUE_PHOTOS_1; i <= MASQUE_PHOTOS_14; i++) {
                // Id i maps to Position i - 100; for example 103 goes to the mask at Position 3.
                // Only the first mask with that Position gets the photo, because of the break.
                img_base64 = getImgBase64ById(i);
                if (!img_base64.equals("")) {
                    final int pos = i - MASQUE_PHOTOS_1 + 1;
                    for (int j = 0; j < db.support.getMasques().length; j++) {
                        if (db.support.getMasques()[j].Position == pos) {
                            db.support.getMasques()[j].Photo64 = img_base64;
                            break;
                        }
                    }
                }
            }

            // No callback: the success or error dialogs are all the user gets.
            this.uploadSync(null);
        }
    }

    /**
     * Saves the PoteauForm layout. It validates required fields, copies identity, address,
     * reconnaissance answers, counts, the rosace image and photos into the support, then uploads.
     */
    public void SyncJsonPoteauFT() {
        Database db = Database.getInstance();
        // Required: an open project, a position, a pole model, numero, street number and street, a
        // chosen situation, street type, network and FTTH answer, and a milieu environnant other
        // than the first entry.
        if(db.projet == null || db.support.lat == 0.0d || db.support.lng == 0.0d || db.support.getPoteauModele() == null || NumeroEditText.getText().length() == 0 ||  NumVoieEditText.getText().length() == 0 || VoieEditText.getText().length() == 0
                || SituationSpinner.getTrueSelectedItemPosition() == -1 || TypeVoieSpinner.getTrueSelectedItemPosition() == -1 || PoteauReseauSpinner.getTrueSelectedItemPosition() == -1 || PoteauFTTHSpinner.getTrueSelectedItemPosition() == -1
                || PoteauRtMilieuEnvironnantSpinner.getSelectedItemPosition() == 0) {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires. Pensez à vérifier l'onglet \"Reconnaissance/Travaux\".");
        }
        else {
            db.support.numero = NumeroEditText.getText().toString();
            db.support.poteauReseau = db.poteauReseaux[PoteauReseauSpinner.getTrueSelectedItemPosition()];
            // The FTTH answer is stored as its raw position 0, 1 or 2, like the other yes/no
            // answers below.
            db.support.PoteauFtth = PoteauFTTHSpinner.getSelectedItemPosition();
            // Rebuilds "h1-h2-h3", the form PoteauForm splits on "-" when loading.
            db.support.PoteauHypoteseCalcul = PoteauHypotese1Spinner.getHypotese1() + "-" + PoteauHypotese2Spinner.getHypotese2() + "-" + PoteauHypotese3Spinner.getHypotese3();

            // An empty count becomes 0; any other text is parsed as base-10.
            db.support.PoteauBranchementCuivre = PoteauBranchementCuivre.getText().toString().length() > 0 ? Integer.parseInt(PoteauBranchementCuivre.getText().toString(), 10): 0;
            db.support.PoteauBranchementFibre = PoteauBranchementFibre.getText().toString().length() > 0 ? Integer.parseInt(PoteauBranchementFibre.getText().toString(), 10): 0;

            db.support.operateur = OperateurSpinner.getOperateurSelected();
            db.support.situation = db.situations[SituationSpinner.getTrueSelectedItemPosition()];

            db.support.numVoie = NumVoieEditText.getText().toString();
            db.support.complNumVoie = null;
            if(ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1)
                db.support.complNumVoie = db.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];
            db.support.typeVoie = db.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
            db.support.voie = VoieEditText.getText().toString();


            db.support.Observation_2 = ObservationEditText.getText().toString();
            db.support.aCreer = ACreerCheckbox.isChecked();

            db.support.PoteauCreationAeroSouterrain = PoteauCreationAeroSouterrainCheckbox.isChecked() ? 1 : 0;
            db.support.PoteauInstallationLovage = PoteauInstallationLovageCheckbox.isChecked() ? 1: 0;

            // The reconnaissance answers are stored as raw positions, the same encoding PoteauForm
            // reads back with setSelectionByIdBoolean.
            db.support.PoteauRtProprietePrivee = PoteauProprietePriveeSpinner.getSelectedItemPosition();
            db.support.PoteauRtSurplomb = PoteauSurplombSpinner.getSelectedItemPosition();
            db.support.PoteauRtElagage = PoteauElagageSpinner.getSelectedItemPosition();
            db.support.PoteauRtErdf = PoteauERDFSpinner.getSelectedItemPosition();
            db.support.PoteauRtFlambement = PoteauFlambementSpinner.getSelectedItemPosition();
            db.support.PoteauRtVerticalite = PoteauVerticaliteSpinner.getSelectedItemPosition();
            db.support.PoteauRtEtiquette = PoteauEtiquetteSpinner.getSelectedItemPosition();
            db.support.PoteauRtTeteAppui = PoteauTeteAppuiSpinner.getSelectedItemPosition();

            db.support.PoteauRtPercussion = PoteauPercussionSpinner.getSelectedItemPosition();
            db.support.PoteauRtSecousses = PoteauSecoussesSpinner.getSelectedItemPosition();
            db.support.PoteauRtPointeCarre = PoteauPointeCarreeSpinner.getSelectedItemPosition();
            db.support.PoteauRtTetePoteau = PoteauTeteSpinner.getSelectedItemPosition();

            db.support.PoteauRtAppuiUtilisable = PoteauAppuiUtilisableSpinner.getSelectedItemPosition();
            db.support.PoteauRtRemplacementAppui = PoteauRemplacementAppuiSpinner.getSelectedItemPosition();
            db.support.PoteauRtRenforcementAppui = PoteauRenforcementAppuiSpinner.getSelectedItemPosition();
            db.support.PoteauRtRecalageAppui = PoteauRecalageAppuiSpinner.getSelectedItemPosition();

            db.support.PoteauRtVisuel = PoteauVisuelSpinner.getPoteauRtVisuel(Controller);
            db.support.PoteauRtMilieuEnvironnant = PoteauRtMilieuEnvironnantSpinner.getPoteauRtMilieuEnvironnant(Controller);
            db.support.PoteauRtVoisinageElectrique = PoteauRtVoisinageElectriqueSpinner.getPoteauRtVoisinageElectrique(Controller);
            db.support.PoteauRtAppuiStrategique = PoteauRtAppuiStrategiqueSpinner.getPoteauRtAppuiStrategique(Controller);
            db.support.PoteauRtInaccessibiliteVehicule = PoteauRtInaccessibiliteVehiculeSpinner.getPoteauRtInaccessibiliteVehicule(Controller);
            db.support.PoteauBoitierOptique = PoteauBoitierOptiqueSpinner.getPoteauBoitierOptique(Controller);

            db.support.PoteauRtCommentaire = PoteauRtCommentaire.getText().toString();

            // The rosace is read as a file named rosace.png in the storage directory, not from a
            // view. A missing or empty file leaves PoteauRosace64 as it was.
            String img_base64 = ImgView.getBase64(ControllerActivity.getStorageDirectory(), "rosace.png");
            if(!img_base64.equals("")) db.support.PoteauRosace64 = img_base64;

            // Slots 1 and 2 also send their drawing layer; the other slots send the photo only.
            img_base64 = getImgBase64ById(POTEAU_PHOTOS_1);
            if(!img_base64.equals("")) db.support.PoteauPhoto164 = img_base64;
            img_base64 = getDessinBase64ById(POTEAU_PHOTOS_1);
            if(!img_base64.equals("")) db.support.PoteauPhoto1Dessin64 = img_base64;

            img_base64 = getImgBase64ById(POTEAU_PHOTOS_2);
            if(!img_base64.equals("")) db.support.PoteauPhoto264 = img_base64;
            img_base64 = getDessinBase64ById(POTEAU_PHOTOS_2);
            if(!img_base64.equals("")) db.support.PoteauPhoto2Dessin64 = img_base64;

            img_base64 = getImgBase64ById(POTEAU_PHOTOS_3);
            if(!img_base64.equals("")) db.support.PoteauPhoto364 = img_base64;
            img_base64 = getImgBase64ById(POTEAU_PHOTOS_4);
            if(!img_base64.equals("")) db.support.PoteauPhoto464 = img_base64;
            img_base64 = getImgBase64ById(POTEAU_PHOTOS_5);
            if(!img_base64.equals("")) db.support.PoteauPhoto564 = img_base64;
            img_base64 = getImgBase64ById(POTEAU_PHOTOS_6);
            if(!img_base64.equals("")) db.support.PoteauPhoto664 = img_base64;
            img_base64 = getImgBase64ById(POTEAU_PHOTOS_7);
            if(!img_base64.equals("")) db.support.PoteauPhoto764 = img_base64;
            img_base64 = getImgBase64ById(POTEAU_PHOTOS_8);
            if(!img_base64.equals("")) db.support.PoteauPhoto864 = img_base64;
            img_base64 = getImgBase64ById(POTEAU_PHOTOS_9);
            if(!img_base64.equals("")) db.support.PoteauPhoto964 = img_base64;

            img_base64 = getImgBase64ById(POTEAU_PHOTOS_10);
            if(!img_base64.equals("")) db.support.PoteauPhoto1064 = img_base64;
            img_base64 = getImgBase64ById(POTEAU_PHOTOS_11);
            if(!img_base64.equals("")) db.support.PoteauPhoto1164 = img_base64;
            img_base64 = getImgBase64ById(POTEAU_PHOTOS_12);
            if(!img_base64.equals("")) db.support.PoteauPhoto1264 = img_base64;

            // mask photos: ids 101..114 map to positions 1..14
            for (int i = MASQUE_PHOTOS_1; i <= MASQUE_PHOTOS_14; i++) {
                img_base64 = getImgBase64ById(i);
                if (!img_base64.equals("")) {
                    final int pos = i - MASQUE_PHOTOS_1 + 1;
                    for (int j = 0; j < db.support.getMasques().length; j++) {
                        if (db.support.getMasques()[j].Position == pos) {
                            db.support.getMasques()[j].Photo64 = img_base64;
                            break;
                        }
                    }
                }
            }

            // arrow photos of aerials: ids 401..414 map to aerial numbers 1..14
            for(int i = AERIEN_FLECHES_PHOTOS_1; i <= AERIEN_FLECHES_PHOTOS_14; i++) {
                // Id i maps to aerial Numero i - 400; for example 403 goes to the aerial numbered
                // 3. The photo lands on the detail of that aerial's first nappe.
                img_base64 = getImgBase64ById(i);
                if(!img_base64.equals("")) {
                    final int pos = i - AERIEN_FLECHES_PHOTOS_1 + 1;
                    for (int j = 0; j < db.support.getAeriens().length; j++) {
                        if(db.support.getAeriens()[j].Numero == pos) {
                            db.support.getAeriens()[j].getNappes()[0].getNappeDetail().PhotoFleches64 = img_base64;
                            break;
                        }
                    }
                }
            }
            // Sent without a callback, like the other save paths.
            this.uploadSync(null);
        }
    }
    //END SYNC

    /**
     * Sauve le formulaire POTEAU pour ENEDIS
     */
    public void SyncJsonPoteauEnedis() {

        Database db=Database.getInstance();

        // Required: an open project, a position, a pole model, numero, street number, street and
        // street type. The milieu environnant answer is required only while the calculated-pole
        // box is checked.
        if(
                (db.projet==null)
                        || (db.support.lat==0.0||db.support.lng==0.0||db.support.getPoteauModele()==null
                ||NumeroEditText.getText().length()==0
                ||NumVoieEditText.getText().length()==0
                ||VoieEditText.getText().length()==0
                ||TypeVoieSpinner.getTrueSelectedItemPosition()==-1
                ||
                (PoteauCalculeCheckbox.isChecked()&&PoteauRtMilieuEnvironnantSpinner.getSelectedItemPosition()==0)
        )
                )
        {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
            return;
        }

        // Same singleton as db. Both names refer to one Database.
        Database database = Database.getInstance();
        database.support.numero = NumeroEditText.getText().toString();
        database.support.NumeroOperateur = this.NumeroOperateur.getText().toString();
        // Reset first so an empty year saves as 0.
        database.support.AnneeConstruction=0;
        if (AnneeConstruction.getText().length()>0)
            database.support.AnneeConstruction = Integer.parseInt(AnneeConstruction.getText().toString(), 10);

        database.support.numVoie = NumVoieEditText.getText().toString();
        database.support.typeVoie = database.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
        database.support.voie = VoieEditText.getText().toString();

        // Situation and number complement are optional here: cleared, then set only from a real
        // selection.
        database.support.situation = null;
        if (SituationSpinner.getTrueSelectedItemPosition() != -1) {
            database.support.situation = database.situations[SituationSpinner.getTrueSelectedItemPosition()];
        }

        database.support.complNumVoie = null;
        if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1) {
            database.support.complNumVoie = database.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];
        }


        database.support.PoteauBandeauVert = PoteauBandeauVertCheckbox.isChecked() ? 1 : 0;
        database.support.PoteauGravureIllisible = GravureIllisibleCheckbox.isChecked() ? 1 : 0;
        database.support.PoteauCalcule = PoteauCalculeCheckbox.isChecked() ? 1 : 0;
        database.support.PoteauCreationAeroSouterrain = PoteauCreationAeroSouterrainCheckbox.isChecked() ? 1 : 0;
        database.support.PoteauInstallationLovage = PoteauInstallationLovageCheckbox.isChecked() ? 1 : 0;
        // Stored as a raw position, and 2 is the value that turns the strip green on the next
        // load.
        database.support.PoteauRtAppuiUtilisable = PoteauAppuiUtilisableSpinner.getSelectedItemPosition();

        database.support.PoteauRtEtat = PoteauEtatSpinner.getPoteauRtEtat(Controller);
        database.support.PoteauRtElagage = PoteauElagageSpinner.getSelectedItemPosition();
        database.support.PoteauRtEclairage = PoteauEclairageSpinner.getSelectedItemPosition();
        database.support.PoteauRtRespectRegle = PoteauRespectRegleSpinner.getSelectedItemPosition();

        database.support.PoteauRtForcerCableBranchement = PoteauForcerCableBranchementSpinner.getPoteauRtForcerCableBranchement(Controller);
        database.support.PoteauRtCommentaire = PoteauRtCommentaire.getText().toString();
        database.support.PoteauRtMilieuEnvironnant = PoteauRtMilieuEnvironnantSpinner.getPoteauRtMilieuEnvironnant(Controller);
        database.support.PoteauRtInaccessibiliteVehicule = PoteauRtInaccessibiliteVehiculeSpinner.getPoteauRtInaccessibiliteVehicule(Controller);
        database.support.PoteauBoitierOptique = PoteauBoitierOptiqueSpinner.getPoteauBoitierOptique(Controller);

        // Overwrites the underground-link count with the field's value. Unlike the focus listener,
        // this sets it even when a count is already stored.
        database.support.PoteauLiaisonSouterraine = PoteauLiaisonSouterraine.getText().length()>0 ? Integer.parseInt(PoteauLiaisonSouterraine.getText().toString(), 10) : 0;
        database.support.PoteauLiaisonSouterraineBT = PoteauLiaisonSouterraineBT.getText().length()>0 ? Integer.parseInt(PoteauLiaisonSouterraineBT.getText().toString(), 10) : 0;
        database.support.PoteauLiaisonSouterraineTerre = PoteauLiaisonSouterraineTerre.getText().length()>0 ? Integer.parseInt(PoteauLiaisonSouterraineTerre.getText().toString(), 10) : 0;

        // A dot decimal is needed: "4.5" gives 4.5, while "4,5" counts as 0 like an empty field.
        database.support.PoteauRtEclairageHauteur = Function.parseOrZero(PoteauEclairageHauteur.getText());

        // Same parse rule as the lighting height above.
        database.support.PoteauSurimplantation = Function.parseOrZero(PoteauSurimplantation.getText());

        database.support.PoteauBranchementCuivre = PoteauBranchementCuivre.getText().length()>0 ? Integer.parseInt(PoteauBranchementCuivre.getText().toString(), 10) : 0;
        database.support.PoteauBranchementCoax = PoteauBranchementCoax.getText().length()>0 ? Integer.parseInt(PoteauBranchementCoax.getText().toString(), 10) : 0;
        database.support.PoteauBranchementFibre = PoteauBranchementFibre.getText().length()>0 ?Integer.parseInt(PoteauBranchementFibre.getText().toString(), 10) : 0;

        database.support.PoteauBoitierElectrique = PoteauBoitierElectrique.getText().length()>0 ?Integer.parseInt(PoteauBoitierElectrique.getText().toString(), 10) : 0;
        database.support.PoteauBoitierCuivre = PoteauBoitierCuivre.getText().length()>0 ?Integer.parseInt(PoteauBoitierCuivre.getText().toString(), 10) : 0;
        database.support.PoteauBoitierCoax = PoteauBoitierCoax.getText().length()>0 ?Integer.parseInt(PoteauBoitierCoax.getText().toString(), 10) : 0;

        String rosace64 = ImgView.getBase64(ControllerActivity.getStorageDirectory(), "rosace.png");
        if (!rosace64.equals(""))
            database.support.PoteauRosace64 = rosace64;

        // Ten slots, matching the ids PoteauEnedisForm created, with a drawing layer for slots 1
        // and 2.
        String photo1 = getImgBase64ById(POTEAU_PHOTOS_1);
        if (!photo1.equals(""))
            database.support.PoteauPhoto164 = photo1;

        String Dessin1 = getDessinBase64ById(POTEAU_PHOTOS_1);
        if (!Dessin1.equals(""))
            database.support.PoteauPhoto1Dessin64 = Dessin1;
        String photo2 = getImgBase64ById(POTEAU_PHOTOS_2);
        if (!photo2.equals(""))
            database.support.PoteauPhoto264 = photo2;

        String Dessin2 = getDessinBase64ById(POTEAU_PHOTOS_2);
        if (!Dessin2.equals(""))
            database.support.PoteauPhoto2Dessin64 = Dessin2;

        String photo3 = getImgBase64ById(POTEAU_PHOTOS_3);
        if (!photo3.equals(""))
            database.support.PoteauPhoto364 = photo3;

        String photo4 = getImgBase64ById(POTEAU_PHOTOS_4);
        if (!photo4.equals(""))
            database.support.PoteauPhoto464 = photo4;

        String photo5 = getImgBase64ById(POTEAU_PHOTOS_5);
        if (!photo5.equals(""))
            database.support.PoteauPhoto564 = photo5;

        String photo6 = getImgBase64ById(POTEAU_PHOTOS_6);
        if (!photo6.equals(""))
            database.support.PoteauPhoto664 = photo6;

        String photo8 = getImgBase64ById(POTEAU_PHOTOS_8);
        if (!photo8.equals(""))
            database.support.PoteauPhoto864 = photo8;

        String photo7 = getImgBase64ById(POTEAU_PHOTOS_7);
        if (!photo7.equals(""))
            database.support.PoteauPhoto764 = photo7;

        String photo10 = getImgBase64ById(POTEAU_PHOTOS_10);
        if (!photo10.equals(""))
            database.support.PoteauPhoto1064 = photo10;

        String photo11 = getImgBase64ById(POTEAU_PHOTOS_11);
        if (!photo11.equals(""))
            database.support.PoteauPhoto1164 = photo11;

        // Masque N°1 à 14
        for (int i = MASQUE_PHOTOS_1; i <= MASQUE_PHOTOS_14; i++) {
            String photo = getImgBase64ById(i);
            if (!photo.equals("")) {
                // Same mapping as in the other sync methods: 101 goes to Position 1.
                final int position = i + 1 - MASQUE_PHOTOS_1;
                for (int ii = 0; ii < db.support.getMasques().length; ii++) {
                    if (db.support.getMasques()[ii].Position == position) {
                        db.support.getMasques()[ii].Photo64 = photo;
                        break;
                    }
                }
            }
        }


        // AERIEN N°1 à 14
        for (int i = AERIEN_FLECHES_PHOTOS_1; i <= AERIEN_FLECHES_PHOTOS_14; i++) {
            String photo = getImgBase64ById(i);
            if (!photo.equals("")) {
                // 401 goes to aerial Numero 1, and only the first aerial with that number is used.
                final int numero = i + 1 - AERIEN_FLECHES_PHOTOS_1;
                for (int ii = 0; ii < db.support.getAeriens().length; ii++) {
                    if (db.support.getAeriens()[ii].Numero == numero) {
                        db.support.getAeriens()[ii].getNappes()[0].getNappeDetail().PhotoFleches64 = photo;
                        break;
                    }
                }
            }
        }

        uploadSync(null);
    }


    /**
     * Sauve le formulaire Facade pour ENEDIS
     */
    public void SyncJsonFacadeEnedis() {

        Database db=Database.getInstance();

        // Required: an open project, a position, a pole model, numero, street number, street and
        // street type.
        if(
                (db.projet==null)
                        || (db.support.lat==0.0||db.support.lng==0.0||db.support.getPoteauModele()==null
                ||NumeroEditText.getText().length()==0
                ||NumVoieEditText.getText().length()==0
                ||VoieEditText.getText().length()==0
                || TypeVoieSpinner.getTrueSelectedItemPosition() == -1
        )
                )
        {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
            return;
        }

        Database database = Database.getInstance();
        database.support.numero = NumeroEditText.getText().toString();
        database.support.NumeroOperateur = this.NumeroOperateur.getText().toString();
        database.support.numVoie = NumVoieEditText.getText().toString();
        database.support.typeVoie = database.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
        database.support.voie = VoieEditText.getText().toString();

        database.support.complNumVoie = null;
        if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1) {
            database.support.complNumVoie = database.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];
        }

        // Only the bandeau flag is copied from the checkboxes here. The underground-link flag is
        // already written by its listener.
        database.support.PoteauBandeauVert = PoteauBandeauVertCheckbox.isChecked() ? 1 : 0;
        // An empty height stores 0.0. The value needs a dot decimal, and a non-numeric entry
        // counts as 0 too.
        database.support.poteauHauteurMesuree = Function.parseOrZero(PoteauHauteurMesuree.getText());

        String rosace64 = ImgView.getBase64(ControllerActivity.getStorageDirectory(), "rosace.png");
        if (!rosace64.equals(""))
            database.support.PoteauRosace64 = rosace64;

        // Eight slots, ids 202 to 208 and 210, matching FacadeEnedisForm; slot 2 also sends its
        // drawing.
        String photo2 = getImgBase64ById(POTEAU_PHOTOS_2);
        if (!photo2.equals(""))
            database.support.PoteauPhoto264 = photo2;

        String Dessin2 = getDessinBase64ById(POTEAU_PHOTOS_2);
        if (!Dessin2.equals(""))
            database.support.PoteauPhoto2Dessin64 = Dessin2;

        String photo3 = getImgBase64ById(POTEAU_PHOTOS_3);
        if (!photo3.equals(""))
            database.support.PoteauPhoto364 = photo3;

        String photo4 = getImgBase64ById(POTEAU_PHOTOS_4);
        if (!photo4.equals(""))
            database.support.PoteauPhoto464 = photo4;

        String photo5 = getImgBase64ById(POTEAU_PHOTOS_5);
        if (!photo5.equals(""))
            database.support.PoteauPhoto564 = photo5;

        String photo6 = getImgBase64ById(POTEAU_PHOTOS_6);
        if (!photo6.equals(""))
            database.support.PoteauPhoto664 = photo6;

        String photo7 = getImgBase64ById(POTEAU_PHOTOS_7);
        if (!photo7.equals(""))
            database.support.PoteauPhoto764 = photo7;

        String photo8 = getImgBase64ById(POTEAU_PHOTOS_8);
        if (!photo8.equals(""))
            database.support.PoteauPhoto864 = photo8;

        String photo10 = getImgBase64ById(POTEAU_PHOTOS_10);
        if (!photo10.equals(""))
            database.support.PoteauPhoto1064 = photo10;


        // Masque N°1 à 14
        for (int i = MASQUE_PHOTOS_1; i <= MASQUE_PHOTOS_14; i++) {
            String photo = getImgBase64ById(i);
            if (!photo.equals("")) {
                // Maps 101 to 114 to mask Positions 1 to 14.
                final int position = i + 1 - MASQUE_PHOTOS_1;
                for (int ii = 0; ii < db.support.getMasques().length; ii++) {
                    if (db.support.getMasques()[ii].Position == position) {
                        db.support.getMasques()[ii].Photo64 = photo;
                        break;
                    }
                }
            }
        }


        // AERIEN N°1 à 14
        for (int i = AERIEN_FLECHES_PHOTOS_1; i <= AERIEN_FLECHES_PHOTOS_14; i++) {
            String photo = getImgBase64ById(i);
            if (!photo.equals("")) {
                // Maps 401 to 414 to aerial Numero 1 to 14.
                final int numero = i + 1 - AERIEN_FLECHES_PHOTOS_1;
                for (int ii = 0; ii < db.support.getAeriens().length; ii++) {
                    if (db.support.getAeriens()[ii].Numero == numero) {
                        db.support.getAeriens()[ii].getNappes()[0].getNappeDetail().PhotoFleches64 = photo;
                        break;
                    }
                }
            }
        }

        uploadSync(null);
    }

    public void SyncJsonBAL() {

        Database db=Database.getInstance();

        // Required: an open project, a position, a pole model, a BAL type, numero, street number,
        // street and street type.
        if(
                (db.projet==null)
                        || (db.support.lat==0.0||db.support.lng==0.0||db.support.getPoteauModele()==null
                ||BalTypeSpinner.getSupportBalType().length()==0
        ||NumeroEditText.getText().length()==0
                ||NumVoieEditText.getText().length()==0
                ||VoieEditText.getText().length()==0
                ||TypeVoieSpinner.getTrueSelectedItemPosition()==-1
                )
    )
        {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
            return;
        }

        // Every mask and every aerial also needs a BAL type; the first one missing stops the save
        // with its own message. These loops read the support's array fields directly.
        for(Masque masque:db.support.masques){
            if (masque.balType.equals("")){
                Controller.createErrorDialog("Erreur", "Un type d'adduction n'a pas été renseigné sur une adduction souterraine.");
                return;
            }
        }

        for(Aerien aerien:db.support.aeriens) {
            if (aerien.balType.equals("")) {
                Controller.createErrorDialog("Erreur", "Un type d'adduction n'a pas été renseigné sur une adduction aérienne.");
                return;
            }
        }




        Database database = Database.getInstance();
        database.support.numero = NumeroEditText.getText().toString();
        database.support.NumeroOperateur = this.NumeroOperateur.getText().toString();
        database.support.numVoie = NumVoieEditText.getText().toString();
        database.support.typeVoie = database.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
        database.support.voie = VoieEditText.getText().toString();
        database.support.balType = BalTypeSpinner.getSupportBalType();
        database.support.balZonePb = BalZonePBEditText.getText().toString();
        database.support.balZonePbe = BalZonePBEEditText.getText().toString();
        database.support.balSupport = BalSupportEditText.getText().toString();
        // A count that does not parse, including an empty field, is stored as 0, the same rule the
        // on-screen total uses.
        try {
            database.support.balLogementsResidenciels = Integer.valueOf(BalLogementsResidencielsEditText.getText().toString());
        } catch (NumberFormatException e) {
            database.support.balLogementsResidenciels = 0;
        }
        try {
            database.support.balLogementsProfessionnels = Integer.valueOf(BalLogementsProfessionnelsEditText.getText().toString());
        } catch (NumberFormatException e) {
            database.support.balLogementsProfessionnels = 0;
        }
        database.support.complNumVoie = null;
        if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1) {
            database.support.complNumVoie = database.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];
        }
        database.support.Observation_2 = ObservationEditText.getText().toString();

        // Same rosace file and the same eight slots as the façade save.
        String rosace64 = ImgView.getBase64(ControllerActivity.getStorageDirectory(), "rosace.png");
        if (!rosace64.equals(""))
            database.support.PoteauRosace64 = rosace64;

        String photo2 = getImgBase64ById(POTEAU_PHOTOS_2);
        if (!photo2.equals(""))
            database.support.PoteauPhoto264 = photo2;

        String Dessin2 = getDessinBase64ById(POTEAU_PHOTOS_2);
        if (!Dessin2.equals(""))
            database.support.PoteauPhoto2Dessin64 = Dessin2;

        String photo3 = getImgBase64ById(POTEAU_PHOTOS_3);
        if (!photo3.equals(""))
            database.support.PoteauPhoto364 = photo3;

        String photo4 = getImgBase64ById(POTEAU_PHOTOS_4);
        if (!photo4.equals(""))
            database.support.PoteauPhoto464 = photo4;

        String photo5 = getImgBase64ById(POTEAU_PHOTOS_5);
        if (!photo5.equals(""))
            database.support.PoteauPhoto564 = photo5;

        String photo6 = getImgBase64ById(POTEAU_PHOTOS_6);
        if (!photo6.equals(""))
            database.support.PoteauPhoto664 = photo6;

        String photo7 = getImgBase64ById(POTEAU_PHOTOS_7);
        if (!photo7.equals(""))
            database.support.PoteauPhoto764 = photo7;

        String photo8 = getImgBase64ById(POTEAU_PHOTOS_8);
        if (!photo8.equals(""))
            database.support.PoteauPhoto864 = photo8;

        String photo10 = getImgBase64ById(POTEAU_PHOTOS_10);
        if (!photo10.equals(""))
            database.support.PoteauPhoto1064 = photo10;


        // Masque N°1 à 14
        for (int i = MASQUE_PHOTOS_1; i <= MASQUE_PHOTOS_14; i++) {
            String photo = getImgBase64ById(i);
            if (!photo.equals("")) {
                final int position = i + 1 - MASQUE_PHOTOS_1;
                for (int ii = 0; ii < db.support.getMasques().length; ii++) {
                    if (db.support.getMasques()[ii].Position == position) {
                        db.support.getMasques()[ii].Photo64 = photo;
                        break;
                    }
                }
            }
        }


        // AERIEN N°1 à 14
        for (int i = AERIEN_FLECHES_PHOTOS_1; i <= AERIEN_FLECHES_PHOTOS_14; i++) {
            String photo = getImgBase64ById(i);
            if (!photo.equals("")) {
                final int numero = i + 1 - AERIEN_FLECHES_PHOTOS_1;
                for (int ii = 0; ii < db.support.getAeriens().length; ii++) {
                    if (db.support.getAeriens()[ii].Numero == numero) {
                        db.support.getAeriens()[ii].getNappes()[0].getNappeDetail().PhotoFleches64 = photo;
                        break;
                    }
                }
            }
        }

        uploadSync(null);
    }

    /**
     * Saves the current support either locally or to the server. The optional callback hears
     * onSuccess once the whole chain ends, or onError on a failure in the online path.
     */
    public void uploadSync(final OnCompleteSyncSupport onCompleteSyncSupport) {

        Database db = Database.getInstance();

        //Si le projet est en Offline
        if(db.projet != null && db.projet.isOffline){

            // The offline save returns cut links as pairs of ints. supportRefresh then removes the
            // matching linked supports from the local list.
            int[][] cut_links = db.support.saveToDb();
            Controller.createSuccessDialog("Félicitation !", "La sauvegarde a été effectuée avec succès. Les données ont été stockées sur la mémoire du smartphone/tablette.");

            // The local id is kept, because no server assigns a new one offline.
            supportRefresh(db.support.id, cut_links, onCompleteSyncSupport);

        }
        else{//Si le projet est en Online

            try {
                // Sends both the project and the support as JSON. With no project, toJson throws,
                // the catch calls onError and the error is logged.
                JSONObject data = new JSONObject();
                data.put("projet", db.projet.toJson());
                data.put("support", db.support.toJson());
                new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(db, HttpUrl.syncSupport(), data, new HttpClientOnFinishProcess() {
                    @Override
                    public void OnFinishProcess(JSONObject result) {
                        UploadResult(result, onCompleteSyncSupport);
                    }
                }));
            } catch (Exception e) {
                if (onCompleteSyncSupport != null)
                    onCompleteSyncSupport.onError();
                ControllerActivity.createLogFile("SupportFormActivity", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the server's answer to a support sync. Auth errors end with their dialog and onError;
     * status 1 or 2 goes on to the picture upload. Anything else, or a JSON failure, ends with the
     * generic error dialog.
     */
    public void UploadResult(JSONObject result, OnCompleteSyncSupport onCompleteSyncSupport) {
        try {

            if (result.get("auth_error").toString().equalsIgnoreCase("1")) {
                Controller.expireDialog();
                if(onCompleteSyncSupport != null)
                    onCompleteSyncSupport.onError();
                return;
            }
            else if(result.get("auth_error").toString().equalsIgnoreCase("2")) {
                    Controller.alreadyConnectedDialog();
                    if(onCompleteSyncSupport != null)
                        onCompleteSyncSupport.onError();
                    return;
                }
                else if (result.get("status").toString().equalsIgnoreCase("1") || result.get("status").toString().equalsIgnoreCase("2")){
                        JSONArray cut_links_json = result.getJSONArray("cut_links");
                        // Each cut link is an array whose first two ints are kept;
                        // [[12,34],[56,78]] becomes {{12,34},{56,78}}. The ids object carries the
                        // server ids that SupportUploadPictures maps onto the support.
                        int[][] cut_links = new int[cut_links_json.length()][];
                        for(int i=0; i<cut_links_json.length(); i++) {
                            JSONArray link = cut_links_json.getJSONArray(i);
                            cut_links[i] = new int[]{link.getInt(0), link.getInt(1)};
                        }
                        uploadPictures(result.getJSONObject("ids"), cut_links, onCompleteSyncSupport); //Syncroniser les photos puis callback onCompleteSyncSupport()
                        // Returns so the generic error below is skipped. A JSON failure calls
                        // onError and still reaches that dialog.
                        return;
                    }

        } catch (JSONException e) {
            if(onCompleteSyncSupport != null)
                onCompleteSyncSupport.onError();
            ControllerActivity.createLogFile("SupportFormActivity", e);
            e.printStackTrace();
        }

        Controller.createErrorDialog("Erreur", "Une erreur est survenue lors de la synchronisation des données. Veuillez réessayer.");
    }

    /**
     * Uploads the support's pictures after the server ids are mapped in. Only when they all
     * succeed does the chain continue to supportRefresh with the server id.
     */
    public void uploadPictures(final JSONObject ids, final int[][] cut_links, final OnCompleteSyncSupport onCompleteSyncSupport){

        final Database db = Database.getInstance();

        new SupportUploadPictures(Controller, db, db.support).refreshId(ids).start(new OnCompleteSyncSupport() {
            @Override
            public void onSuccess() {
                try {
                    Controller.createSuccessDialog("Félicitation !", "La synchronisation a été effectuée avec succès. Les données ont été transférées sur le serveur web.");
                    // The saved id is ids.Support[0].new. A missing key is only printed, and then
                    // no refresh or callback follows.
                    supportRefresh(ids.getJSONArray("Support").getJSONObject(0).getInt("new"), cut_links, onCompleteSyncSupport);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                // A failed picture upload shows an error and leaves the form as it is, so the
                // photos can be sent again.
                Controller.createErrorDialog("Erreur", "Une erreur est survenue lors de la synchronisation des photos. Veuillez réessayer.");
                if (onCompleteSyncSupport != null)
                    onCompleteSyncSupport.onError();
            }
        });


    }

    /**
     * Updates the local support list after a save, reloads this form with the saved id when it is
     * still the current page, then reports success.
     */
    public void supportRefresh(final int id, final int[][] cut_links, final OnCompleteSyncSupport onCompleteSyncSupport) {
        // Cut links are removed before the support's own entry is updated.
        SupportLight.deleteSupportsLies(cut_links);
        SupportLight.update(id);

        // Reloads only when the last history entry is this form. The single parameter makes
        // onCreate request the support by id.
        if(Controller.History[Controller.History.length-1].Classe.equals("supports.form.SupportForm"))
            Controller.loadPage(new Parameter("supports.form.SupportForm", "default", new String[]{String.valueOf(id)}, "", false));

        if(onCompleteSyncSupport != null)
            onCompleteSyncSupport.onSuccess();
    }

    /*************************************************************************************************************
     ** MASQUE MODIFICATION
     *************************************************************************************************************/

    @SuppressWarnings("Duplicates")
    public void MasqueSelectedItemSpinner(int position, int masqueNomIndex){

        // Called from spinner n with position n and the chosen adapter index, -1 when nothing real
        // is chosen.
        Database db = Database.getInstance();

        MasqueNom masqueNom = null;
        // -1 leaves masqueNom null. Any other index selects that entry of db.masqueNoms.
        if(masqueNomIndex != -1){
            masqueNom = db.masqueNoms[masqueNomIndex];
        }

        boolean found = false;

        //si on modifie le label d'un masque existant
        for(int i=0; i<db.support.getMasques().length; i++){
            // Matches on Position, the spinner number, and uses the array index i to reach the
            // paired MasqueForm.
            if(db.support.getMasques()[i].Position == position){

                //On remet le spinner sur le nom du masque existant
                if(masqueNom == null){
                    // Clearing the spinner of an existing mask does not delete it; the spinner is
                    // put back on the mask's current name.
                    SpinnerMasqueNomSetSelection(db.support.getMasques()[i]);
                }
                //On modifie le nom
                else{
                    MasqueForm[i].ChangeNom(masqueNom);
                }
                found = true;
                break;
            }
        }

        // Nothing to add when a mask already matched or no name was chosen.
        if(found || masqueNom == null)
            return;
        else{

            //On ajoute un masque
            MasqueForm[] TempMasqueForm = this.MasqueForm;
            Masque[] TempMasques = db.support.getMasques();

            // Both arrays grow by one with the old entries at the same indexes.
            this.MasqueForm = new MasqueForm[TempMasqueForm.length+1];
            db.support.masques = new Masque[this.MasqueForm.length];

            for(int i=0; i<TempMasqueForm.length; i++){
                db.support.masques[i] = TempMasques[i];
                this.MasqueForm[i] = TempMasqueForm[i];
            }

            // The new mask takes the spinner's position as its Position. That is what the photo
            // loops and DeleteMasque match on.
            db.support.masques[TempMasqueForm.length] = new Masque(SQLiteHelper.getRandomId(), 0, masqueNom, "", 12, 10, "", position, db.User);
            this.MasqueForm[TempMasqueForm.length] = new MasqueForm(this, TempMasqueForm.length);
            // Switches to tab 2 after adding the mask.
            Onglets.setSelected(2);

            return;
        }
    }

    /**
     * Appends one aerial pointing at the given angle, and its form, then updates the rosace arrow,
     * the orientation spinners and the adductions table when the BAL form has one.
     */
    public void addAerien(int position){

        Database db = Database.getInstance();

        AerienForm[] TempAerienForm = this.AerienForm;
        Aerien[] TempAeriens = db.support.getAeriens();

        // Both arrays grow by one with the old entries at the same indexes.
        this.AerienForm = new AerienForm[TempAerienForm.length+1];
        db.support.aeriens = new Aerien[this.AerienForm.length];

        for(int i=0; i<TempAerienForm.length; i++){
            db.support.aeriens[i] = TempAeriens[i];
            this.AerienForm[i] = TempAerienForm[i];
        }

        // The new aerial's Numero is the new count: 2 existing aerials give Numero 3. Both angle
        // arguments receive the arrow position in degrees.
        db.support.aeriens[TempAerienForm.length] = new Aerien(SQLiteHelper.getRandomId(), this.AerienForm.length, "", position, position, db.User);
        this.AerienForm[TempAerienForm.length] = new AerienForm(this, TempAerienForm.length);

        // Draws the new arrow at the same angle.
        Rosace.NewArrowDegres(position, true);

        refreshSpinnerAerien();

        // Only the BAL form has an adductions table; it then opens tab 2, while the other layouts
        // open tab 1.
        if(Adductions != null){
            Adductions.refreshTable();
            Onglets.setSelected(2);
        }
        else{
            Onglets.setSelected(1);
        }

    }

    /**
     * Removes the mask at array index MasquePos together with its form, view and tab, then resets
     * the field that created it, according to the support type. It needs at least one mask and a
     * valid index.
     */
    public void DeleteMasque(int MasquePos){

        Database db = Database.getInstance();

        // Focus is cleared first, before any view is removed.
        Controller.clearFocus();

        MasqueForm[] OldMasqueForm = this.MasqueForm;
        Masque[] OldMasques = db.support.getMasques();

        // Both arrays shrink by one. With no masks the size would be -1, so callers pass an
        // existing index.
        this.MasqueForm = new MasqueForm[this.MasqueForm.length-1];
        db.support.masques = new Masque[this.MasqueForm.length];

        int CountMasque = 0;

        for (int i=0; i<OldMasqueForm.length; i++) {
            //On ajoute dans la nouvelle liste, seulement si c'est différent du masque que l'on supprime
            if(i != MasquePos) {
                db.support.masques[CountMasque] = OldMasques[i];
                this.MasqueForm[CountMasque] = OldMasqueForm[i];
                // The form's own Position is its new array index, so forms after the removed one
                // move down by one. The mask's Position, the spinner number, is left as it was.
                this.MasqueForm[CountMasque].Position = CountMasque;
                CountMasque++;

            }
            else {
                // Mask tabs use the mask's Position + 50 as their id.
                Onglets.removeOnglet(OldMasques[i].Position+50);
                MasqueLinearLayout.removeView(OldMasqueForm[i].Layout);

                //Remise à zéro du champ lié au masque selon le type de support
                switch (db.support.getSupportType().id) {
                    case 1:
                        switch (OldMasques[i].Position) {
                            case 1:
                                Masque1Spinner.setSelection(0);
                                break;
                            case 2:
                                Masque2Spinner.setSelection(0);
                                break;
                            case 3:
                                Masque3Spinner.setSelection(0);
                                break;
                            case 4:
                                Masque4Spinner.setSelection(0);
                                break;
                            case 5:
                                Masque5Spinner.setSelection(0);
                                break;
                            case 6:
                                Masque6Spinner.setSelection(0);
                                break;
                            case 7:
                                Masque7Spinner.setSelection(0);
                                break;
                            case 8:
                                Masque8Spinner.setSelection(0);
                                break;
                            case 9:
                                Masque9Spinner.setSelection(0);
                                break;
                            case 10:
                                Masque10Spinner.setSelection(0);
                                break;
                            case 11:
                                Masque11Spinner.setSelection(0);
                                break;
                            case 12:
                                Masque12Spinner.setSelection(0);
                                break;
                            case 13:
                                Masque13Spinner.setSelection(0);
                                break;
                            case 14:
                                Masque14Spinner.setSelection(0);
                                break;
                        }
                        break;
                    // PoteauEnedisForm edits the link through a text field, so the field is reset
                    // to "0".
                    case 3:
                        db.support.PoteauLiaisonSouterraine = 0;
                        PoteauLiaisonSouterraine.setText("0");
                        break;
                    // PoteauForm and FacadeEnedisForm use the checkbox, which is unchecked. BAL
                    // supports have no reset here.
                    case 2:
                    case 4:
                        db.support.PoteauLiaisonSouterraine = 0;
                        PoteauLiaisonCheckbox.setChecked(false);
                        break;
                }
            }
        }

        Onglets.setSelected(1);

        if(Adductions != null){
            Adductions.refreshTable();
        }

    }

    /**
     * Removes the aerial at array index AerienPos with its tab, rosace arrow and view, renumbers
     * the rest from 1, and refreshes the orientation spinners and any adductions table.
     */
    public void DeleteAerien(int AerienPos){

        Database db = Database.getInstance();

        Controller.clearFocus();

        // Aerial tabs use the aerial's Numero + 100 as their id. The tab is removed before
        // renumbering changes Numero.
        Onglets.removeOnglet(db.support.getAeriens()[AerienPos].Numero+100);

        Rosace.DeleteArrowByPos(AerienPos);

        MasqueLinearLayout.removeView(AerienForm[AerienPos].Layout);

        Aerien[] NewAeriens = new Aerien[db.support.getAeriens().length-1];
        AerienForm[] NewAerienForm = new AerienForm[db.support.getAeriens().length-1];

        int CountAerien = 0;

        for (int i=0; i<db.support.getAeriens().length; i++) {
            //On ajoute dans la nouvelle liste, seulement si c'est différent de l'aérien que l'on supprime
            if(i != AerienPos) {
                NewAeriens[CountAerien] = db.support.getAeriens()[i];
                NewAerienForm[CountAerien] = this.AerienForm[i];
                // Survivors are renumbered 1, 2, … in order. Deleting index 1 of three aerials
                // renames the forms at 0 and 2 to 1 and 2.
                NewAerienForm[CountAerien].ChangeNom(++CountAerien);
            }
        }

        db.support.aeriens = NewAeriens;
        this.AerienForm = NewAerienForm;

        // Orientation aerial ids that pointed at the deleted aerial are reset to 0 there.
        refreshSpinnerAerien();

        Onglets.setSelected(1);

        if(Adductions != null){
            Adductions.refreshTable();
        }
    }

    /*************************************************************************************************************
     ** LES SPINNERS MASQUES CHOICE
     *************************************************************************************************************/

    public void SpinnerMasqueNomSetSelection(Masque masque){

        // Positions 1 to 14 select Masque1Spinner to Masque14Spinner; other positions set nothing.
        // Only the chamber layout binds these spinners.
        switch(masque.Position){
            case 1:
                Masque1Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 2:
                Masque2Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 3:
                Masque3Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 4:
                Masque4Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 5:
                Masque5Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 6:
                Masque6Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 7:
                Masque7Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 8:
                Masque8Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 9:
                Masque9Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 10:
                Masque10Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 11:
                Masque11Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 12:
                Masque12Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 13:
                Masque13Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 14:
                Masque14Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
        }
    }

    /*************************************************************************************************************
     ** LISTENER KEYDOWN
     *************************************************************************************************************/
    @Override
    public boolean onKeyDownBack(KeyEvent event){
        // Going back happens only through "OUI"; "NON" does nothing. Returning false leaves the
        // decision to the dialog.
        new ListingView(Controller).addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Controller.historyBack();
                    }
                }
        ).addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
            }
        }).show("Les modifications non synchronisées de ce support seront perdues ! Voulez-vous continuer ?");

        return false;
    }

    /*************************************************************************************************************
     ** PHOTOS
     *************************************************************************************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //10000 + id : photo enregistrée dans le stockage, 20000 + id : image choisie via le ContentResolver
        if(requestCode > 10000 && requestCode < 30000 && resultCode == Activity.RESULT_OK){

            Uri uri;
            int position;

            // Below 20000 the picture was taken into the storage directory as "<id>.jpg"; for
            // example code 10203 gives id 203 and the file 203.jpg.
            if(requestCode < 20000){
                position = getImgPositionById(requestCode - 10000);
                // The id must belong to a slot of the current layout, since a position of -1 would
                // index outside Photos.
                uri = Uri.fromFile(new File(ControllerActivity.getStorageDirectory(), Photos[position].id + ".jpg"));

            }
            else{
                position = getImgPositionById(requestCode - 20000);

                // Gallery picks are resolved to a file path through the MediaStore DATA column.
                Uri selectedImage = data.getData();
                String[] filePath = { MediaStore.Images.Media.DATA };
                Cursor c = Controller.getContentResolver().query( selectedImage,filePath, null, null, null );
                // A null cursor, an empty result or a missing column ends without touching the
                // photo.
                if (c == null) return;
                String picturePath = null;
                try {
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex( filePath[0] );
                        if (columnIndex != -1) picturePath = c.getString( columnIndex );
                    }
                } finally {
                    c.close();
                }
                if (picturePath == null) return;
                uri = Uri.fromFile(new File(picturePath));

            }

            // The chosen slot loads the picture from the resolved file.
            Photos[position].onResponse(uri);

        }

    }

    public int getImgPositionById(int id){
        // Linear scan by ImgView id; the first match wins and -1 means this layout has no such
        // slot.
        for(int i=0; i<Photos.length; i++){
            if(Photos[i].id == id)
                return i;
        }

        return -1;
    }

    public String getImgBase64ById(int id){
        // An id with no slot gives "", which every sync method treats as nothing to send.
        int position = getImgPositionById(id);
        if(position != -1){
            return Photos[position].getBase64();
        }
        return "";
    }

    public String getDessinBase64ById(int id){
        // Same rule for a slot's drawing layer.
        int position = getImgPositionById(id);
        if(position != -1){
            return Photos[position].getDessinBase64();
        }
        return "";
    }

    public int countImgToUpload(){
        int count = 0;
        // Counts the slots flagged as changed. The sync menu action asks for confirmation above 7.
        for(int i=0; i<Photos.length; i++){
            if(Photos[i].Updated)
                count++;
        }

        return count;
    }

    /*************************************************************************************************************
     ** ACTION BAR
     *************************************************************************************************************/

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        Database db = Database.getInstance();

        // No project gives the menu without a project; offline and online projects each get their
        // own menu.
        if(db.projet == null)
            Controller.getMenuInflater().inflate(R.menu.menu_chambre_sansprojet, menu);
        else if(db.projet.isOffline)
            Controller.getMenuInflater().inflate(R.menu.menu_chambre_offline, menu);
        else
            Controller.getMenuInflater().inflate(R.menu.menu_chambre, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // Leaving to the project search asks first. It goes back to an earlier project page if
            // there is one, or loads a new one.
            case R.id.actionbar_projet:
                new ListingView(Controller).addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            if(!Controller.HistoryBackToSearch("Projet"))
                                Controller.loadPage(new Parameter("Projet", "default", new String[0], "Rechercher un projet", true));
                        }
                }).addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                    }}).show("Les modifications non synchronisées de ce support seront perdues ! Voulez-vous continuer ?");

                break;
            case R.id.actionbar_chambre:
                new ListingView(Controller).addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                // Returns to the latest support search page after confirmation.
                                Controller.HistoryBackToSearch("supports.search.([a-z]+).SupportSearch([a-zA-Z]+)");
                            }
                        }
                ).addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                    }}).show("Les modifications non synchronisées de ce support seront perdues ! Voulez-vous continuer ?");
                break;
            case R.id.actionbar_synchroniser:
                // More than 7 changed photos, 8 or above, needs a confirmation; 7 or fewer syncs
                // at once.
                if(countImgToUpload() > 7){
                    new ListingView(Controller).addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener(){
                                @Override
                                public void onClick(View view) {
                                    SyncJsonUpload();
                                }
                            }
                    ).addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                        }}).show("Attention vous allez synchroniser plus de 7 photos. Il peut en résulter un crash de l'application. Etes vous sur de vouloir continuer ?");
                }
                else{
                    SyncJsonUpload();
                }
                break;
            case R.id.actionbar_deconnexion:
                // Exits through the controller without asking about unsaved changes.
                Controller.exit();
                break;
            case R.id.actionbar_propos:
                Controller.Propos();
                break;
        }

        return true;
    }
}
